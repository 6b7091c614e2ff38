/*
 * Connects a StickerRootLayout to its title and content views by id and loads two dimensions from
 * resources. unbind clears the two view references but leaves the dimension values in place.
 */
package com.ixlefen.abcnotes.view.sticker;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;

import com.ixlefen.abcnotes.R;

public class StickerRootLayout$$ViewBinder<T extends StickerRootLayout> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sticker_title, "field 'stickerTitle'");
    target.stickerTitle = finder.castView(view, R.id.sticker_title, "field 'stickerTitle'");
    view = finder.findRequiredView(source, R.id.content, "field 'textView'");
    target.textView = finder.castView(view, R.id.content, "field 'textView'");
    // The values come from the bound source's context, so they follow that context's screen
    // density.
    Resources res = finder.getContext(source).getResources();
    target.noteMinTextSize = res.getDimension(R.dimen.note_min_text_size);
    target.marginB = res.getDimensionPixelSize(R.dimen.margin_b);
  }

  @Override public void unbind(T target) {
    target.stickerTitle = null;
    target.textView = null;
  }
}
