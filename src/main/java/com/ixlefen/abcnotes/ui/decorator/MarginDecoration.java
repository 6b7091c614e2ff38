/*
 * Insets every RecyclerView item by the margin_a dimension, read once in pixels when the
 * decoration is built.
 */
package com.ixlefen.abcnotes.ui.decorator;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixlefen.abcnotes.R;

/**
 * Puts a margin_a gap on every side of each list item.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {

    private final int margin;

    public MarginDecoration(Context context) {
        margin = context.getResources().getDimensionPixelSize(R.dimen.margin_a);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring items each add their own inset, so two items are 2 * margin_a apart while
        // the list edges get one margin_a.
        outRect.set(margin, margin, margin, margin);
    }
}
