/*
 * onCreate loads the sticker from the intent URI, paints the desktop background behind the editor,
 * and finds or adds the EditorFragment. onStart then hands the fragment the loaded sticker. The
 * fragment reports its buttons through the listener methods. Done writes the style and content
 * columns back to the provider, delete removes the row, return just closes, and the title opens an
 * input dialog. Colour picks from ColorChooserDialog travel as an event on the app bus rather than
 * as a direct fragment call.
 */
package com.ixlefen.abcnotes.ui;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.ixlefen.abcnotes.App;
import com.ixlefen.abcnotes.R;
import com.ixlefen.abcnotes.model.DefaultStyle;
import com.ixlefen.abcnotes.model.Sticker;
import com.ixlefen.abcnotes.ui.fragment.EditorFragment;
import com.ixlefen.abcnotes.util.Common;
import com.ixlefen.abcnotes.util.StickerUtils;
import com.ixlefen.abcnotes.util.event.TextColorChangeEvent;

/**
 * Hosts EditorFragment for the sticker in URI_EXTRA over the desktop's background (BG_EXTRA).
 * Done saves the sticker, delete removes it; both return RESULT_OK so the desktop reloads.
 */
public class StickerEditorActivity extends AppCompatActivity implements EditorFragment.EditorFragmentListener,
        ColorChooserDialog.ColorCallback {

    /**
     * The sticker row URI, used by both update and delete.
     */
    private Uri uri;
    private EditorFragment fragment;
    // Handed to the fragment in onStart, once its view exists and before the first layout.
    private Sticker pendingSticker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_editor);
        uri = getIntent().getParcelableExtra("URI_EXTRA");
        // This must come before showDesktopBg, because the picked-image branch reads
        // pendingSticker.getDesktopId().
        pendingSticker = StickerUtils.loadSticker(getContentResolver(), uri);
        showDesktopBg(getIntent().getStringExtra("BG_EXTRA"));

        // After recreation the fragment manager already holds the fragment, so a new one is added
        // only when none is found.
        fragment = (EditorFragment) getFragmentManager().findFragmentById(R.id.editor_container);
        if (fragment == null) {
            fragment = new EditorFragment();
            getFragmentManager().beginTransaction().add(R.id.editor_container, fragment).commit();
            // commit is asynchronous. Running it now attaches the fragment within onCreate rather
            // than later.
            getFragmentManager().executePendingTransactions();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because of the null check, the sticker is handed over once only. A later onStart, after
        // a stop, keeps the fragment's edits instead of resetting them.
        if (pendingSticker != null) {
            fragment.setSticker(pendingSticker);
            pendingSticker = null;
        }
    }

    /**
     * A number is a built-in background id; anything else means the desktop's stored picture.
     */
    private void showDesktopBg(String bg) {
        View container = findViewById(R.id.editor_container);
        try {
            // "3" gives desktop_bg_3. A URL or null makes parseInt throw NumberFormatException,
            // which selects the stored picture.
            container.setBackgroundResource(Common.getDesktopBgResource(this, Integer.parseInt(bg)));
        } catch (NumberFormatException e) {
            Bitmap bitmap = Common.loadImageFromStorage(pendingSticker.getDesktopId());
            // With no stored copy, the container keeps its own background.
            if (bitmap != null) {
                container.setBackground(new BitmapDrawable(getResources(), bitmap));
            }
        }
    }

    @Override
    public void onFabDefStyleClick() {
        Sticker sticker = fragment.getSticker();
        // Only the style fields are copied, not the text, title, badges or position.
        Common.saveDefaultStyle(new DefaultStyle(sticker.getStyleBg(), sticker.getTextColor(),
                sticker.getTextFont(), sticker.getTextSize(), sticker.getTextStyle()));
    }

    @Override
    public void onFabDoneClick(Sticker sticker) {
        // Position, size and angle are not put here, so this update leaves them as stored.
        ContentValues cv = new ContentValues();
        cv.put("text", sticker.getText());
        cv.put("title", sticker.getTitle());
        cv.put("text_size", sticker.getTextSize());
        cv.put("text_style", sticker.getTextStyle());
        cv.put("text_color", sticker.getTextColor());
        cv.put("text_font", sticker.getTextFont());
        cv.put("style_background", sticker.getStyleBg());
        cv.put("style_badge_background", sticker.getStyleBadgeBg());
        cv.put("style_badge_icon", sticker.getStyleBadgeIcon());
        // Seconds since the epoch, as a long.
        cv.put("last_update_time", Common.getUnixTimestamp());
        getContentResolver().update(uri, cv, null, null);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFabReturnClick() {
        // No result is set, so the caller sees RESULT_CANCELED and does not reload.
        finish();
    }

    @Override
    public void onFabDeleteClick() {
        getContentResolver().delete(uri, null, null);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onTitleClick() {
        // The input starts with the current title. The new title goes only into the fragment's
        // sticker and reaches the database through onFabDoneClick.
        new MaterialDialog.Builder(this)
                .title(R.string.sticker_title)
                .input(null, fragment.getSticker().getTitle(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        fragment.updateStickerTitle(input.toString());
                    }
                })
                .positiveText(R.string.done_btn_text)
                .negativeText(R.string.cancel_btn_text)
                .show();
    }

    @Override
    public void onColorSelection(ColorChooserDialog dialog, int color) {
        // color is an ARGB int. It is passed on the app bus as a TextColorChangeEvent, not through
        // the fragment field.
        TextColorChangeEvent event = new TextColorChangeEvent();
        event.setColor(color);
        App.getInstance().getBus().send(event);
    }
}
