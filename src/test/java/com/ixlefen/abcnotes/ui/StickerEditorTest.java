/*
 * Robolectric tests of StickerEditorActivity, reached through MainActivity's new-sticker button.
 * newSticker clicks that button and returns the intent that main started for result; its URI_EXTRA
 * ends in the new row's id, and row reads columns of that row. open builds the editor from the
 * intent and waits for its layout. After editing, the editor's result is handed back to main with
 * receiveResult so the desktop reloads. The main field must be assigned by startMain before
 * newSticker is called.
 */
package com.ixlefen.abcnotes.ui;

import static com.ixlefen.abcnotes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.ixlefen.abcnotes.R;
import com.ixlefen.abcnotes.view.CustomTextView;
import com.ixlefen.abcnotes.view.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickerEditorTest {
    /**
     * SQLite concatenation of the five style columns with '|', so a single string compare checks
     * all of them.
     */
    private static final String STYLE =
            "style_background || '|' || text_font || '|' || text_size || '|' || text_style || '|' || text_color";
    private MainActivity main;

    /** Jobs 2 and 3: new sticker, every editor field, done, desktop redraw, saved default style. */
    @Test
    public void newStickerEditedInEveryFieldIsSavedAndRedrawn() throws Exception {
        main = startMain();
        Intent started = newSticker();
        String id = idOf(started);
        // A new sticker on desktop 0 receives "0" as its background extra.
        assertEquals("0", started.getStringExtra("BG_EXTRA"));
        // Default style of a fresh row: background 0, DejaVuSans, size 40, STYLE_LEFT, black.
        assertEquals("0|DejaVuSans|40|STYLE_LEFT|#000000", row(STYLE, id));
        StickerEditorActivity editor = open(started);

        ((EditText) editor.findViewById(R.id.sticker_content)).setText("Buy paint");
        // Clicking the title opens an input dialog, and pressing positive stores the typed title.
        editor.findViewById(R.id.sticker_title).performClick();
        latestMaterialDialog().getInputEditText().setText("Paint");
        pressPositive();

        Dialog style = stylePanel(editor);
        int[] fab = new int[2];
        editor.findViewById(R.id.fab_style).getLocationOnScreen(fab);
        WindowManager.LayoutParams at = style.getWindow().getAttributes();
        Resources res = editor.getResources();
        // The style panel is placed with START|TOP gravity, relative to the style button's screen
        // position.
        assertEquals("panel beside the style button", Gravity.START | Gravity.TOP, at.gravity);
        // x is the button's left edge minus popup_width and margin_d; for example, 600 − 400 − 16
        // gives 184.
        assertEquals(fab[0] - res.getDimensionPixelSize(R.dimen.popup_width)
                - res.getDimensionPixelSize(R.dimen.margin_d), at.x);
        // y centres the panel vertically on the button's top; for example, 1000 − 300/2 gives 850.
        assertEquals(fab[1] - res.getDimensionPixelSize(R.dimen.popup_height) / 2, at.y);
        // The chosen values are background index 3, font index 2, size 70 from the seek bar, and
        // right alignment.
        tapItem(style.findViewById(R.id.stickers_bg), 3);
        tapItem(style.findViewById(R.id.fonts), 2);
        SeekBar seekBar = style.findViewById(R.id.seekBar);
        // The listener is called directly with fromUser true instead of simulating a drag.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 70, true);
        style.findViewById(R.id.text_type_style_right).performClick();
        idle();
        style.findViewById(R.id.choose_color).performClick();
        idle();
        // The colour chooser is found by its primary tag among the editor's fragments.
        ColorChooserDialog chooser = ColorChooserDialog.findVisible(editor, ColorChooserDialog.TAG_PRIMARY);
        GridView grid = findGrid(chooser.getDialog().getWindow().getDecorView());
        // Grid cells appear only after layout, so the test waits until at least three exist.
        settle(() -> grid.getChildCount() > 2);
        grid.getChildAt(2).performClick();
        pressPositive();
        // Back on the panel closes it and keeps the choices made in it.
        style.onBackPressed();
        idle();

        editor.findViewById(R.id.fab_badge).performClick();
        idle();
        // In the badge dialog, the test picks background index 4 and icon index 7.
        Dialog badge = ShadowDialog.getLatestDialog();
        ((ViewGroup) badge.findViewById(R.id.badge_bg)).getChildAt(4).performClick();
        ((ViewGroup) badge.findViewById(R.id.badge_icon)).getChildAt(7).performClick();
        badge.findViewById(R.id.done_button).performClick();
        idle();
        // Saving the current style makes it the default for later new stickers, which the last
        // assertion checks.
        editor.findViewById(R.id.fab_save_current_style).performClick();
        idle();
        editor.findViewById(R.id.fab_done).performClick();
        idle();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The row now holds every edit: the font at index 2 is stored as DejaVuSerif, the
        // alignment as "STYLE_RIGHT =", and the picked colour as #FFC62828.
        assertEquals("Buy paint|Paint|70|3|DejaVuSerif|STYLE_RIGHT =|#FFC62828|4|7", row(
                "text || '|' || title || '|' || text_size || '|' || style_background || '|' || text_font"
                        + " || '|' || text_style || '|' || text_color || '|' || style_badge_background"
                        + " || '|' || style_badge_icon", id));

        // The editor was built on its own, so its result reaches main only through receiveResult,
        // which triggers the desktop reload.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        settle(() -> sticker(main, "Paint") != null);
        StickerView view = sticker(main, "Paint");
        assertNotNull("desktop shows no sticker titled Paint", view);
        assertEquals(id, view.getUri().getLastPathSegment());
        // currentContent is a private field of CustomTextView, so reflection opens it.
        Field content = CustomTextView.class.getDeclaredField("currentContent");
        content.setAccessible(true);
        assertEquals("Buy paint", String.valueOf(content.get(view.findViewById(R.id.content))));

        String next = idOf(newSticker());
        // The next new sticker starts with the style saved above rather than the defaults checked
        // earlier.
        assertEquals("3|DejaVuSerif|70|STYLE_RIGHT =|#FFC62828", row(STYLE, next));
    }

    /** Job 3: return leaves the row as it was; delete removes it and the desktop drops the view. */
    @Test
    public void returnKeepsRowAndDeleteRemovesSticker() {
        main = startMain();
        Intent first = newSticker();
        String id = idOf(first);
        StickerEditorActivity editor = open(first);
        ((EditText) editor.findViewById(R.id.sticker_content)).setText("Lost");
        // Return finishes the editor without RESULT_OK and does not write the typed text, so the
        // text column stays empty.
        editor.findViewById(R.id.fab_return).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("", row("text", id));

        // Whatever result code the editor set is passed back unchanged.
        shadowOf(main).receiveResult(first, shadowOf(editor).getResultCode(), null);
        Intent second = newSticker();
        // Four seeded stickers plus two new rows make 6; the unsaved first sticker stays on the
        // desktop because no reload has happened.
        assertEquals("the returned sticker stays until reload", 6, stickers(main, 0).size());
        editor = open(second);
        editor.findViewById(R.id.fab_delete).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Delete removes the row itself and reports RESULT_OK.
        assertEquals(0, queryInt("SELECT count(*) FROM sticker WHERE id = ?", idOf(second)));
        shadowOf(main).receiveResult(second, Activity.RESULT_OK, null);
        // After the OK result the desktop reloads and shows 5: the four seeded stickers plus the
        // first new one, without the deleted one.
        settle(() -> stickers(main, 0).size() == 5);
        assertEquals(5, stickers(main, 0).size());
    }

    private Intent newSticker() {
        main.findViewById(R.id.fab_new_sticker).performClick();
        idle();
        // getNextStartedActivityForResult takes the intent off the queue, so each call returns the
        // one just started.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static String idOf(Intent editorIntent) {
        return ((Uri) editorIntent.getParcelableExtra("URI_EXTRA")).getLastPathSegment();
    }

    private static StickerEditorActivity open(Intent intent) {
        // setup() drives the editor through create, start, resume and making it visible.
        StickerEditorActivity editor = Robolectric.buildActivity(StickerEditorActivity.class, intent).setup().get();
        View sticker = editor.findViewById(R.id.sticker);
        // The sticker view is usable only once it is measured and has a background.
        settle(() -> sticker.getWidth() > 0 && sticker.getBackground() != null);
        return editor;
    }

    private static Dialog stylePanel(StickerEditorActivity editor) {
        editor.findViewById(R.id.fab_style).performClick();
        idle();
        // The panel is a DialogFragment tagged "dialog" in the framework fragment manager.
        Dialog dialog = ((DialogFragment) editor.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        RecyclerView fonts = dialog.findViewById(R.id.fonts);
        RecyclerView bgs = dialog.findViewById(R.id.stickers_bg);
        // Both lists must already bind the positions tapped later: 2 in fonts and 3 in
        // backgrounds.
        settle(() -> fonts.getChildCount() > 2 && bgs.getChildCount() > 3);
        return dialog;
    }

    /** Taps the item at this adapter position as a finger does. */
    private static void tapItem(RecyclerView list, int position) {
        // findViewByPosition returns null for a position that is not laid out, which stylePanel's
        // wait rules out for the positions used here.
        View child = list.getLayoutManager().findViewByPosition(position);
        // Taps the child's centre in the list's own coordinates, so the touch goes through the
        // list's normal dispatch.
        tap(list, (child.getLeft() + child.getRight()) / 2f, (child.getTop() + child.getBottom()) / 2f);
        idle();
    }

    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        // Depth-first search; for a view that is not a group, the loop condition fails at once and
        // the method returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
            if (grid != null) {
                return grid;
            }
        }
        return null;
    }

    private static String row(String column, String id) {
        // column is pasted into the SQL so it can be an expression such as STYLE, while id is
        // bound as a parameter.
        return queryString("SELECT " + column + " FROM sticker WHERE id = ?", id);
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
