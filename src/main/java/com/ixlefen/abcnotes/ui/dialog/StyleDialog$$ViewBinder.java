/*
 * Attaches the views of an inflated StyleDialog layout to the dialog's fields and click handlers,
 * and loads three pixel sizes from resources. bind looks up each view by id through the Finder,
 * casts it to the field's type and, where the dialog has a handler, sets a click listener that
 * forwards to it. Four radio buttons get both a field and a listener, two plain views get only a
 * listener, and three views get only a field. unbind clears the seven view fields. bind must run
 * on the inflated view before any handler or field is used.
 */
package com.ixlefen.abcnotes.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlefen.abcnotes.R;

public class StyleDialog$$ViewBinder<T extends StyleDialog> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // A single local is reused for every lookup; each cast stores the result in the dialog
        // before the variable is overwritten.
        View view;
        view = finder.findRequiredView(source, R.id.stickers_bg, "field 'stickersBg'");
        target.stickersBg = finder.castView(view, R.id.stickers_bg, "field 'stickersBg'");
        view = finder.findRequiredView(source, R.id.fonts, "field 'fonts'");
        target.fonts = finder.castView(view, R.id.fonts, "field 'fonts'");
        view = finder.findRequiredView(source, R.id.seekBar, "field 'seekBar'");
        target.seekBar = finder.castView(view, R.id.seekBar, "field 'seekBar'");
        // The description names both the field and the method because this one lookup serves both;
        // required lookups report this text if the id is absent from the layout.
        view = finder.findRequiredView(source, R.id.text_type_style_left, "field 'drawTextLeft' and method 'onClickTextStyleLeft'");
        target.drawTextLeft = finder.castView(view, R.id.text_type_style_left, "field 'drawTextLeft'");
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // sends one alignment event rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickTextStyleLeft(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.text_type_style_center, "field 'drawTextCenter' and method 'onClickTextStyleCenter'");
        target.drawTextCenter = finder.castView(view, R.id.text_type_style_center, "field 'drawTextCenter'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickTextStyleCenter(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.text_type_style_right, "field 'drawTextRight' and method 'onClickTextStyleRight'");
        target.drawTextRight = finder.castView(view, R.id.text_type_style_right, "field 'drawTextRight'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickTextStyleRight(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.text_type_checkbox, "field 'drawTextCheckbox' and method 'onClickTextTypeCheckbox'");
        target.drawTextCheckbox = finder.castView(view, R.id.text_type_checkbox, "field 'drawTextCheckbox'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickTextTypeCheckbox(p0);
            }
        });
        // These two views get listeners but no field, so nothing keeps a reference to them and
        // unbind has nothing to clear for them.
        view = finder.findRequiredView(source, R.id.choose_color, "method 'onColorClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onColorClick();
            }
        });
        view = finder.findRequiredView(source, R.id.save_current_style, "method 'onSaveCurrentStyleClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onSaveCurrentStyleClick();
            }
        });
        // getDimensionPixelSize converts each dimension to whole pixels for the current display,
        // so width, height and marginD can be used directly as window sizes and offsets.
        Context context = finder.getContext(source);
        Resources res = context.getResources();
        target.width = res.getDimensionPixelSize(R.dimen.popup_width);
        target.height = res.getDimensionPixelSize(R.dimen.popup_height);
        target.marginD = res.getDimensionPixelSize(R.dimen.margin_d);
    }

    /**
     * Only the view references are cleared; the listeners stay on the views, and the three pixel
     * sizes keep their values.
     */
    @Override public void unbind(T target) {
        target.stickersBg = null;
        target.fonts = null;
        target.seekBar = null;
        target.drawTextLeft = null;
        target.drawTextCenter = null;
        target.drawTextRight = null;
        target.drawTextCheckbox = null;
    }
}
