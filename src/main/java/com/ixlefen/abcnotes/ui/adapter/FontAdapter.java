/*
 * Lists the fonts returned by Common.getAssetFonts() in a RecyclerView, drawing each font's name
 * in that font itself. The list is read once in the constructor and afterwards only indexed by
 * this class, so positions map to the same Font for the adapter's life. getItem lets a caller turn
 * a chosen position back into its Font.
 */
package com.ixlefen.abcnotes.ui.adapter;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlefen.abcnotes.R;
import com.ixlefen.abcnotes.model.Font;
import com.ixlefen.abcnotes.util.Common;

import java.util.List;

public class FontAdapter extends RecyclerView.Adapter {
    private List<Font> fontList;

    public FontAdapter() {
        fontList = Common.getAssetFonts();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.font_item, parent, false);
        return new FontHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A Typeface is created from the font's asset path on each bind; that path must name an
        // asset file or createFromAsset throws.
        Font font = fontList.get(position);
        AssetManager am = holder.itemView.getContext().getAssets();
        Typeface aFace = Typeface.createFromAsset(am, font.getPath());
        FontHolder fontHolder = (FontHolder) holder;
        fontHolder.fontTitle.setText(font.getName());
        fontHolder.fontTitle.setTypeface(aFace);
    }

    @Override
    public int getItemCount() {
        return fontList.size();
    }

    public Font getItem(int position) {
        return fontList.get(position);
    }

    /**
     * Holds the row's title view, filled in by ButterKnife.bind through the matching ViewBinder.
     */
    static class FontHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.font_title)
        TextView fontTitle;

        FontHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
