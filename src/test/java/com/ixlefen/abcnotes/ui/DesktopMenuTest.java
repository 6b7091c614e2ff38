/*
 * Robolectric tests of the menu that the settings button opens on desktop 0, both in the trial
 * state and with the unlock purchase owned. Each test starts the activity in the chosen state,
 * opens the menu, picks an item by position, and then checks the started intent, the toast, the
 * saved image file, the database or the drawn background. The positions differ by state. In the
 * trial list, 0 sends, 1 saves an image, 2 opens the background grid and 3 opens the about page.
 * The full list runs send this desktop, send all, save image, select image, rename and about.
 */
package com.ixlefen.abcnotes.ui;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.ixlefen.abcnotes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.afollestad.materialdialogs.DialogAction;
import com.ixlefen.abcnotes.R;
import com.ixlefen.abcnotes.billing.util.PaidStore;
import com.ixlefen.abcnotes.util.AccessUtils;
import com.ixlefen.abcnotes.util.Common;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 and 12: the settings button's desktop menu, trial and full. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DesktopMenuTest {
    /**
     * Desktop 0's stored background: either a built-in id such as 5, or the picked image's URI as
     * text.
     */
    private static final String BG_SQL = "SELECT background FROM desktop WHERE id = 0";

    @After
    public void tearDown() {
        // The owned purchase lives in static state, so it is cleared here to keep it out of the
        // next test.
        PaidStore.setPaid(false);
    }

    @Test
    public void trialMenuSendsDesktopAndOpensAbout() {
        MainActivity a = start(false);
        a.findViewById(R.id.fab_settings).performClick();
        idle();
        assertEquals(4, latestMaterialDialog().getListView().getAdapter().getCount());
        chooseItem(0);
        // Trial item 0 starts a chooser that wraps the send intent.
        Intent chooser = started(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = sentText(chooser);
        // Each of desktop 0's seeded stickers must appear as its title, a newline, then its stored
        // text, exactly as the database holds it.
        for (String title : new String[]{"Welcome", "How to", "Shopping", "Badge"}) {
            assertTrue(title, text.contains(title + "\n" + queryString("SELECT text FROM sticker WHERE title = ?", title)));
        }
        // Trial position 3 opens the about page through ACTION_VIEW.
        menu(a, 3);
        Intent about = started(a);
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals("http://www.notes-support.example/help.html", about.getDataString());
    }

    @Test
    public void fullMenuSendsAllDesktopsOrOnlyThisOne() {
        MainActivity a = start(true);
        ContentResolver cr = a.getContentResolver();
        ContentValues name = new ContentValues();
        name.put("name", "Work");
        // Names desktop 2 and adds a sticker to it through the provider, so the send-all text
        // holds a second, named desktop.
        cr.update(Common.getDesktopUriById(2), name, null, null);
        ContentValues sticker = new ContentValues();
        sticker.put("desktop_id", 2);
        sticker.put("title", "Plan");
        sticker.put("text", "call Bob");
        cr.insert(Uri.parse("content://com.ixlefen.abcnotes.provider/sticker/all"), sticker);
        menu(a, 1);
        String all = sentText(started(a));
        // A named desktop's block is a header with the name framed by twelve = signs on each side,
        // a line of 24 dashes, then each sticker's title and text.
        assertTrue(all, all.contains("============Work============\n------------------------\nPlan\ncall Bob\n"));
        assertTrue(all.contains("Welcome\n" + queryString("SELECT text FROM sticker WHERE title = 'Welcome'")));
        // desktop 0 has the only bare header: the twelve desktops without stickers are left out
        assertEquals(1, Arrays.stream(all.split("\n")).filter("========================"::equals).count());
        // Full position 0 sends only the current desktop, so the sticker on desktop 2 must not
        // appear.
        menu(a, 0);
        String one = sentText(started(a));
        assertTrue(one.contains("Welcome") && !one.contains("call Bob"));
    }

    @Test
    public void saveImageWritesDesktopPngOnMountedStorage() {
        MainActivity a = start(false);
        // Permission is granted up front, so only the storage state can block the save. Storage is
        // not yet mounted, so the first attempt shows the check-storage toast and writes nothing.
        shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        menu(a, 1);
        assertEquals(a.getString(R.string.check_external_storage), ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved().length);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        menu(a, 1);
        String done = a.getString(R.string.desktop_saved_as_image);
        settle(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved().length);
        Bitmap png = BitmapFactory.decodeFile(saved()[0].getPath());
        // 720x1280 is the 360x640dp screen at xhdpi, two pixels per dp.
        assertEquals(720, png.getWidth());
        assertEquals(1280, png.getHeight());
    }

    @Test
    public void saveImageWaitsForPermissionAnswer() {
        MainActivity a = start(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Full position 2 is save image. Here the activity asks for write permission with its
        // save-desktop request code and saves nothing until an answer comes.
        menu(a, 2);
        PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(MainActivity.PERMISSIONS_REQUEST_SAVE_DESKTOP_IMAGE, req.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, req.requestedPermissions);
        settle();
        assertEquals(0, saved().length);
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PERMISSION_DENIED});
        // Neither a denial nor an empty result array, which means the request was cancelled, may
        // start the save.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[0]);
        settle();
        assertEquals(0, saved().length);
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PERMISSION_GRANTED});
        String done = a.getString(R.string.desktop_saved_as_image);
        settle(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, saved().length);
    }

    @Test
    public void gridCellStoresAndDrawsBuiltInBackground() {
        MainActivity a = start(false);
        menu(a, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup grid = dialog.findViewById(R.id.desktop_bg);
        // The grid of built-in backgrounds fills in asynchronously and holds 15 cells.
        settle(() -> grid.getChildCount() == 15);
        assertEquals(15, grid.getChildCount());
        // Tapping cell 5 must close the dialog, store "5" as the background and redraw the root
        // with desktop_bg_5.
        grid.getChildAt(5).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("5", queryString(BG_SQL));
        int want = BitmapFactory.decodeResource(a.getResources(), R.drawable.desktop_bg_5).getPixel(45, 80);
        // Waits for the background to load before comparing pixels.
        settle(() -> centre(a) == want);
        assertEquals(want, centre(a));
    }

    @Test
    public void selectImageAsksPermissionThenPicksAndStoresIt() throws Exception {
        MainActivity a = start(true);
        menu(a, 3);
        // Full position 3 opens the select-image dialog. Its done button asks for permission with
        // the external-image request code.
        ShadowDialog.getLatestDialog().findViewById(R.id.done_button).performClick();
        idle();
        PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(MainActivity.PERMISSIONS_REQUEST_EXTERNAL_DESKTOP_IMAGE, req.requestCode);
        // Drops earlier started intents, so the null check below sees only what the permission
        // answers start.
        shadowOf(a).clearNextStartedActivities();
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PERMISSION_DENIED});
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[0]);
        idle();
        // Neither the denial nor the cancellation may start a picker.
        assertNull(shadowOf(a).peekNextStartedActivity());
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PERMISSION_GRANTED});
        Intent chooser = started(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File file = new File(a.getCacheDir(), "picked.png");
        // A 40x60 solid red PNG in the cache folder serves as the picked image, so every pixel of
        // the drawn background should be red.
        Bitmap red = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(file);
        // Returns this file URI as the chooser's result. The desktop row must then hold the URI
        // text, a file must appear at Common.getDesktopBg(0), and the root must draw red.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        File local = new File(Common.getDesktopBg(0));
        settle(() -> local.exists() && centre(a) == Color.RED);
        assertEquals(uri.toString(), queryString(BG_SQL));
        assertTrue(local.exists());
        assertEquals(Color.RED, centre(a));
    }

    @Test
    public void fullMenuRenamesAndClearsTitleAndOpensAbout() {
        MainActivity a = start(true);
        // Full position 4 is rename. Pressing the positive button saves the typed name and shows
        // the title bar.
        menu(a, 4);
        latestMaterialDialog().getInputEditText().setText("Work");
        pressPositive();
        View page = desktop(a, 0).getView();
        View bar = page.findViewById(R.id.dt_title_container);
        settle(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Work", textOf(page, R.id.dt_title));
        assertEquals("Work", queryString("SELECT name FROM desktop WHERE id = 0"));
        menu(a, 4);
        // Reopening the rename dialog must show the current name.
        assertEquals("Work", latestMaterialDialog().getInputEditText().getText().toString());
        // The neutral button clears the name, so the stored name becomes an empty string and the
        // title bar is hidden.
        latestMaterialDialog().getActionButton(DialogAction.NEUTRAL).performClick();
        settle(() -> bar.getVisibility() == View.GONE);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("", queryString("SELECT name FROM desktop WHERE id = 0"));
        // Full position 5 opens the about page.
        menu(a, 5);
        assertEquals(Intent.ACTION_VIEW, started(a).getAction());
    }

    private static MainActivity start(boolean paid) {
        PaidStore.setPaid(paid);
        MainActivity a = startMain();
        // Also waits until full access matches the wanted state, because the menu's items depend
        // on it.
        settle(() -> AccessUtils.isFullAccess() == paid && !stickers(a, 0).isEmpty());
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void menu(MainActivity a, int item) {
        a.findViewById(R.id.fab_settings).performClick();
        idle();
        // Opens the menu again on every call, so one test can pick several items in turn.
        chooseItem(item);
    }

    private static Intent started(MainActivity a) {
        // The shadow records started intents. This waits within the settle limit, then takes and
        // removes the next one, so a later call sees the intent after it.
        settle(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static String sentText(Intent chooser) {
        // The chooser wraps the real send intent in EXTRA_INTENT, and that intent's EXTRA_TEXT is
        // the text being sent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static File[] saved() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "abcNotes").listFiles();
        // listFiles gives null when the folder does not exist yet, which is treated here as no
        // files.
        return files == null ? new File[0] : files;
    }

    /** The centre pixel of desktop 0's drawn background. */
    private static int centre(MainActivity a) {
        Drawable bg = root(a, 0).getBackground();
        // (360, 640) is the centre pixel of the 720x1280 root. A background that is not a
        // BitmapDrawable, or no background at all, reads as 0.
        return bg instanceof BitmapDrawable ? ((BitmapDrawable) bg).getBitmap().getPixel(360, 640) : 0;
    }
}
