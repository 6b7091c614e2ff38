/*
 * Connects a StickerView to its inflated layout: bind finds the sticker and sticker_badge children
 * in the source, casts them into the target's fields, and reads the note maximum and minimum text
 * sizes from the source's resources. unbind clears only the two view fields.
 */
package com.ixlefen.abcnotes.view.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;

import com.ixlefen.abcnotes.R;

public class StickerView$$ViewBinder<T extends StickerView> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails instead of returning null when the id is missing; the string
        // names the field in that failure.
        view = finder.findRequiredView(source, R.id.sticker, "field 'sticker'");
        target.sticker = finder.castView(view, R.id.sticker, "field 'sticker'");
        view = finder.findRequiredView(source, R.id.sticker_badge, "field 'stickerBadge'");
        target.stickerBadge = finder.castView(view, R.id.sticker_badge, "field 'stickerBadge'");
        Context context = finder.getContext(source);
        Resources res = context.getResources();
        target.noteMaxTextSize = res.getDimension(R.dimen.note_max_text_size);
        target.noteMinTextSize = res.getDimension(R.dimen.note_min_text_size);
    }

    @Override public void unbind(T target) {
        target.sticker = null;
        target.stickerBadge = null;
    }
}
