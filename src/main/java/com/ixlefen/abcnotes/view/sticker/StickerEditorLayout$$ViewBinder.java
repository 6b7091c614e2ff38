/*
 * Connects a StickerEditorLayout to its inflated children and dimension resources. bind looks up
 * five required views by id and stores them in the layout's fields. It attaches a debounced click
 * handler to the title that calls onStickerTitleClick, and it reads three dimensions. unbind
 * clears only the view fields and leaves the dimension values set.
 */
package com.ixlefen.abcnotes.view.sticker;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlefen.abcnotes.R;

public class StickerEditorLayout$$ViewBinder<T extends StickerEditorLayout> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sticker_title, "field 'stickerTitle' and method 'onStickerTitleClick'");
    target.stickerTitle = finder.castView(view, R.id.sticker_title, "field 'stickerTitle'");
    // DebouncingOnClickListener ignores repeat clicks that arrive before it is re-enabled on the
    // main thread, so a quick double tap runs the title action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStickerTitleClick();
      }
    });
    view = finder.findRequiredView(source, R.id.delimiter, "field 'delimiter'");
    target.delimiter = view;
    view = finder.findRequiredView(source, R.id.sticker_content, "field 'editText'");
    target.editText = finder.castView(view, R.id.sticker_content, "field 'editText'");
    view = finder.findRequiredView(source, R.id.badge_background, "field 'badgeBackground'");
    target.badgeBackground = finder.castView(view, R.id.badge_background, "field 'badgeBackground'");
    view = finder.findRequiredView(source, R.id.badge_foreground, "field 'badgeForeground'");
    target.badgeForeground = finder.castView(view, R.id.badge_foreground, "field 'badgeForeground'");
    // getDimension keeps the two text-size bounds as fractional pixels, while
    // getDimensionPixelSize rounds delimiterHeight to whole pixels, matching the float and int
    // field types.
    Resources res = finder.getContext(source).getResources();
    target.noteMaxTextSize = res.getDimension(R.dimen.note_max_text_size);
    target.noteMinTextSize = res.getDimension(R.dimen.note_min_text_size);
    target.delimiterHeight = res.getDimensionPixelSize(R.dimen.delimiter_height);
  }

  @Override public void unbind(T target) {
    target.stickerTitle = null;
    target.delimiter = null;
    target.editText = null;
    target.badgeBackground = null;
    target.badgeForeground = null;
  }
}
