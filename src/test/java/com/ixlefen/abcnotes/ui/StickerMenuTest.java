/*
 * Robolectric tests of the menu opened by long-pressing a sticker on desktop 0. menu presses the
 * sticker's centre on the desktop root and returns the item count, which depends on access and on
 * whether the sticker is a checklist: 7 for trial plain, 8 for trial checklist, 8 for full plain
 * and 9 for full checklist. Each test then picks an item with chooseItem and checks the stored
 * row, a started intent, the clipboard, a dialog or a written image. The paid flag is set before
 * startMain for full access and is cleared in tearDown.
 */
package com.ixlefen.abcnotes.ui;

import static com.ixlefen.abcnotes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;


import com.ixlefen.abcnotes.R;
import com.ixlefen.abcnotes.billing.util.PaidStore;
import com.ixlefen.abcnotes.view.sticker.StickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The long-press menu of a sticker: its four variants and what each action does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickerMenuTest {
    /**
     * The single permission that image saving asks for; the tests use it both to grant and to
     * check the request.
     */
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @After
    public void tearDown() {
        // Clears the static paid flag so the next test starts in trial.
        PaidStore.setPaid(false);
    }

    /** Long-presses the sticker and returns the number of items in its menu. */
    private static int menu(MainActivity activity, String title) {
        // The press lands on the desktop root at the sticker's centre, so the root's hit test
        // selects the sticker.
        float[] c = centreOf(sticker(activity, title));
        longPress(root(activity, 0), c[0], c[1]);
        // The count comes from the adapter of the newest material dialog's list.
        return latestMaterialDialog().getListView().getAdapter().getCount();
    }

    /** Picks a menu item with its row view (TestSupport.chooseItem passes null, which material-dialogs rejects). */
    private static String text(long id) {
        // Reads the stored text column of a sticker by its id.
        return queryString("select text from sticker where id = ?", id);
    }

    private static File[] images() {
        // Images go to abcNotes under the public Pictures directory; listFiles gives null when
        // that folder does not exist, and that becomes an empty array so counts read 0.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "abcNotes").listFiles();
        return files == null ? new File[0] : files;
    }

    /** Waits for the "saved" toast and decodes the one image written. */
    private static Bitmap saved(MainActivity activity) {
        String done = activity.getString(R.string.sticker_saved_as_image);
        // Saving runs asynchronously, and the toast marks that it has finished.
        settle(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one file must exist, so the decode below reads the one just written.
        assertEquals(1, images().length);
        return BitmapFactory.decodeFile(images()[0].getPath());
    }

    @Test
    public void trialPlainMenuHasSevenItemsAndSendsStickerByEmail() {
        MainActivity activity = startMain();
        assertEquals(7, menu(activity, "Welcome"));
        // Item 0 starts a chooser that wraps the send intent, so the body is read from
        // EXTRA_INTENT.
        chooseItem(0);
        settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The body must contain the title, a newline, then the stored text.
        assertTrue(body, body.contains("Welcome\n" + text(stickerId(sticker(activity, "Welcome")))));
    }

    @Test
    public void trialChecklistMenuHasEightItemsAndDeletesCompletedItems() {
        MainActivity activity = startMain();
        assertEquals(8, menu(activity, "Shopping"));
        // Item 3 of the trial checklist menu removes completed lines, leaving only the milk and
        // eggs lines with their leading mark.
        chooseItem(3);
        assertEquals("\u2610milk\n\u2610eggs\n", text(stickerId(sticker(activity, "Shopping"))));
    }

    @Test
    public void fullPlainMenuHasEightItemsAndMovesStickerToChosenDesktop() {
        PaidStore.setPaid(true);
        MainActivity activity = startMain();
        long id = stickerId(sticker(activity, "Welcome"));
        assertEquals(8, menu(activity, "Welcome"));
        // In the full plain menu, item 3 opens the desktop picker; tapping preview 2 moves both
        // the row and the pager.
        chooseItem(3);
        // The test waits for the picker and for all 15 of its previews.
        settle(() -> ShadowDialog.getLatestDialog().findViewById(R.id.desks) != null
                && ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.desks)).getChildCount() == 15);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.desks)).getChildAt(2).performClick();
        idleFor(100);
        assertEquals(2, queryInt("select desktop_id from sticker where id = ?", id));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void fullChecklistMenuHasNineItemsAndDeletesStickerOnlyAfterConfirmation() {
        PaidStore.setPaid(true);
        MainActivity activity = startMain();
        StickerView shopping = sticker(activity, "Shopping");
        assertEquals(9, menu(activity, "Shopping"));
        // Item 8 only asks for confirmation, so the row still exists until positive is pressed.
        chooseItem(8);
        assertEquals(1, queryInt("select count(*) from sticker where id = ?", stickerId(shopping)));
        pressPositive();
        assertEquals(0, queryInt("select count(*) from sticker where id = ?", stickerId(shopping)));
        // After confirmation, the view is also removed from desktop 0.
        assertFalse(stickers(activity, 0).contains(shopping));
    }

    @Test
    public void editOpensEditorAndDuplicateAddsShiftedCopy() {
        MainActivity activity = startMain();
        StickerView welcome = sticker(activity, "Welcome");
        long id = stickerId(welcome);
        menu(activity, "Welcome");
        // Item 1 starts the editor for result, passing the sticker's URI.
        chooseItem(1);
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(StickerEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(welcome.getUri(), editor.getParcelableExtra("URI_EXTRA"));
        menu(activity, "Welcome");
        // Item 2 adds a duplicate, and the highest Welcome id is taken as the copy.
        chooseItem(2);
        long copy = queryInt("select max(id) from sticker where title = 'Welcome'");
        assertNotEquals(id, copy);
        assertEquals(text(id), text(copy));
        // The copy is shifted by 0.1 in both x and y; rounding to 4 places hides floating-point
        // error, so 0.30000001 − 0.2 reads as 0.1.
        assertEquals("0.1 0.1", queryString("select round(c.x - o.x, 4) || ' ' || round(c.y - o.y, 4)"
                + " from sticker o, sticker c where o.id = ? and c.id = ?", id, copy));
    }

    @Test
    public void badgeDialogStoresPickedBadgeAndDeleteClearsIt() {
        MainActivity activity = startMain();
        long id = stickerId(sticker(activity, "Badge"));
        String badge = "select style_badge_background || '/' || style_badge_icon from sticker where id = ?";
        menu(activity, "Badge");
        // For the Badge sticker in trial, item 3 opens the badge dialog.
        chooseItem(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup backgrounds = dialog.findViewById(R.id.badge_bg), icons = dialog.findViewById(R.id.badge_icon);
        // The dialog holds one child per choice: 27 backgrounds and 115 icons.
        assertEquals(27, backgrounds.getChildCount());
        assertEquals(115, icons.getChildCount());
        backgrounds.getChildAt(4).performClick();
        icons.getChildAt(7).performClick();
        dialog.findViewById(R.id.done_button).performClick();
        // Picks are stored as indexes, so background 4 and icon 7 read as "4/7".
        assertEquals("4/7", queryString(badge, id));
        // Lets the dialog close and the desktop redraw before the menu is opened again.
        settle();
        menu(activity, "Badge");
        chooseItem(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();
        // Delete stores -1 in both badge columns.
        assertEquals("-1/-1", queryString(badge, id));
    }

    @Test
    public void copyTextPutsStickerTextOnClipboard() {
        MainActivity activity = startMain();
        menu(activity, "Welcome");
        // Item 4 puts the sticker's stored text on the clipboard.
        chooseItem(4);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(stickerId(sticker(activity, "Welcome"))), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void saveAsImageWritesPngOfStickerTurnedByItsAngle() {
        // External storage must report as mounted, or the image cannot be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = startMain();
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        StickerView welcome = sticker(activity, "Welcome");
        menu(activity, "Welcome");
        // Item 5 saves the sticker as an image; with the permission already granted, it writes at
        // once.
        chooseItem(5);
        Bitmap png = saved(activity);
        // The expected size is the axis-aligned box of the sticker turned by −3°; for example, a
        // 300x200 sticker gives about 310x215, from 300·cos3° + 200·sin3° and 300·sin3° +
        // 200·cos3°.
        RectF turned = new RectF(0, 0, welcome.findViewById(R.id.sticker).getWidth(), welcome.findViewById(R.id.sticker).getHeight());
        Matrix matrix = new Matrix();
        matrix.postRotate(-3);
        matrix.mapRect(turned);
        assertEquals(Math.round(turned.width()), png.getWidth());
        assertEquals(Math.round(turned.height()), png.getHeight());
        // >>> 24 extracts alpha: the corner lies outside the turned sticker and is fully
        // transparent, while the centre is fully opaque.
        assertEquals(0, png.getPixel(0, 0) >>> 24);
        assertEquals(255, png.getPixel(png.getWidth() / 2, png.getHeight() / 2) >>> 24);
    }

    @Test
    public void saveAsImageWithoutPermissionAsksAndWritesOnlyWhenGranted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = startMain();
        menu(activity, "Welcome");
        chooseItem(5);
        // Without the permission, item 5 requests it with request code 0 instead of saving.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(WRITE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // A denied result must write no file.
        activity.onRequestPermissionsResult(0, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        assertEquals(0, images().length);
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        // The grant comes first so that the save triggered by the granted result is allowed to
        // write.
        activity.onRequestPermissionsResult(0, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(saved(activity));
    }
}
