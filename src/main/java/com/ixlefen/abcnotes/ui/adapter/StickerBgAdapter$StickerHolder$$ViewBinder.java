/*
 * Binds a StickerHolder's stickerBg field to the R.id.sticker_bg view in the source, failing when
 * that view is missing, and nulls the field on unbind so the view is no longer referenced.
 */
package com.ixlefen.abcnotes.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.ixlefen.abcnotes.R;

public class StickerBgAdapter$StickerHolder$$ViewBinder<T extends StickerBgAdapter.StickerHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sticker_bg, "field 'stickerBg'");
    target.stickerBg = finder.castView(view, R.id.sticker_bg, "field 'stickerBg'");
  }

  @Override public void unbind(T target) {
    target.stickerBg = null;
  }
}
