/*
 * Robolectric tests that start MainActivity on a 360x640dp xhdpi screen with native graphics,
 * check the seeded database and desktop 0, and compare trial access with full access. PaidStore's
 * static paid flag picks the access mode, either before startMain or before a PURCHASES_UPDATED
 * broadcast, and tearDown clears it so every test begins in trial. TestSupport helpers start the
 * activity, wait with settle or idleFor, and find desktops, stickers and dialogs. The private
 * helpers here read fab margins, drawable resource ids and reference background colours, and
 * colours are compared within a per-channel tolerance.
 */
package com.ixlefen.abcnotes.ui;

import static com.ixlefen.abcnotes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlefen.abcnotes.App;
import com.ixlefen.abcnotes.R;
import com.ixlefen.abcnotes.billing.util.PaidStore;
import com.ixlefen.abcnotes.util.AccessUtils;
import com.ixlefen.abcnotes.util.Common;
import com.ixlefen.abcnotes.view.sticker.StickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Start, trial and full access, and the purchases-updated broadcast. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAndAccessTest {
    /**
     * The three floating buttons whose visibility and bottom margin are checked against the ad
     * banner.
     */
    private static final int[] FABS = {R.id.fab_new_sticker, R.id.fab_desktops, R.id.fab_settings};

    @After
    public void tearDown() {
        // The paid flag is static and outlives a test, so a full-access test would otherwise leave
        // the next test in full mode.
        PaidStore.setPaid(false);
    }

    @Test
    public void startCreatesDatabaseAndShowsDesktop0() {
        MainActivity activity = startMain();
        // Each of the 15 desktop rows, ids 0 to 14, must store its own id as text in background;
        // for example, desktop 7 has background "7".
        assertEquals(15, queryInt("SELECT COUNT(*) FROM desktop WHERE id BETWEEN 0 AND 14 AND background = CAST(id AS TEXT)"));
        assertEquals(4, queryInt("SELECT COUNT(*) FROM sticker WHERE desktop_id = 0"));
        ViewGroup root = root(activity, 0);
        // The background bitmap and the sticker views arrive asynchronously, so the test waits
        // until both are ready and all four seeded stickers are shown.
        settle(() -> root.getBackground() instanceof BitmapDrawable && stickers(activity, 0).size() == 4);
        Bitmap bg = ((BitmapDrawable) root.getBackground()).getBitmap();
        // The pixel at (2,2) of the desktop must match, within tolerance, the top-left pixel of
        // the resource for background 0.
        assertNear(bgColour(0), bg.getPixel(2, 2));
        for (StickerView view : stickers(activity, 0)) {
            long id = stickerId(view);
            assertEquals(queryString("SELECT title FROM sticker WHERE id = ?", id), textOf(view, R.id.sticker_title));
            Object content = view.findViewById(R.id.content);
            // The shown body is read by reflection from the content view's currentContent field
            // and must equal the stored text column.
            assertEquals(queryString("SELECT text FROM sticker WHERE id = ?", id),
                    ReflectionHelpers.getField(content, "currentContent").toString());
        }
        Object list = sticker(activity, "Shopping").findViewById(R.id.content);
        // The sticker titled Shopping is drawn in checklist style.
        assertEquals("STYLE_CHECKBOX", ReflectionHelpers.getField(list, "textStyle"));
        StickerView badge = sticker(activity, "Badge");
        // Badge must show background index 3 and icon index 5, both resolved through Common to
        // resource ids.
        assertEquals(Common.getBadgeBgResource(activity, 3), resOf(badge, R.id.badge_background));
        assertEquals(Common.getBadgeResource(activity, 5), resOf(badge, R.id.badge_foreground));
        // Welcome's badge background differs, which shows that the badge resource is chosen per
        // sticker.
        assertNotEquals(Common.getBadgeBgResource(activity, 3), resOf(sticker(activity, "Welcome"), R.id.badge_background));
        for (int fab : FABS) {
            assertEquals(View.VISIBLE, activity.findViewById(fab).getVisibility());
        }
    }

    @Test
    public void trialShowsAdBlocksPagingAndOffersPurchase() {
        // The desktop is named before start, so the hidden title container below shows that trial
        // hides titles even for a named desktop.
        nameDesktop(0, "Home");
        MainActivity activity = startMain();
        View ad = activity.findViewById(R.id.adView);
        settle(() -> ad.getVisibility() == View.VISIBLE);
        int margin = (int) activity.getResources().getDimension(R.dimen.margin_h);
        // Advances 1.1 s of looper time so the ad has a measured height before the margins are
        // read.
        idleFor(1100);
        assertTrue(ad.getHeight() > 0);
        for (int fab : FABS) {
            // Each fab is raised by margin_h plus the ad height; for example, a 32 px margin and a
            // 100 px ad give 132.
            assertEquals(margin + ad.getHeight(), bottomMargin(activity, fab));
        }
        assertEquals(View.GONE, desktop(activity, 0).getView().findViewById(R.id.dt_title_container).getVisibility());
        swipe(activity);
        // In trial, paging is blocked and the pager stays on page 0.
        assertEquals(0, pager(activity).getCurrentItem());

        // In trial, the desktops button opens the purchase dialog instead of the desktop picker.
        clickFab(activity, R.id.fab_desktops);
        assertEquals(activity.getString(R.string.purchase_title), latestMaterialDialog().getTitleView().getText().toString());
        pressPositive();
        idleFor(100);
        // The purchase attempt ends with an "Error purchasing" log entry under MainActivity.TAG,
        // and access and the ad stay as they are in trial.
        assertTrue(ShadowLog.getLogsForTag(MainActivity.TAG).stream().anyMatch(l -> l.msg.startsWith("Error purchasing")));
        assertFalse(AccessUtils.isFullAccess());
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void fullHidesAdPagesAndPicksDesktopFromPreviews() {
        // Desktop 1 is named so that its page can show a title once full access is active.
        nameDesktop(1, "Work");
        PaidStore.setPaid(true);
        MainActivity activity = startMain();
        // Full access is settled after start, so the test waits until AccessUtils reports it.
        settle(() -> AccessUtils.isFullAccess());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        swipe(activity);
        assertEquals(1, pager(activity).getCurrentItem());
        // Page 1 is built only after the swipe, so the test waits for its root and its background.
        settle(() -> root(activity, 1) != null && root(activity, 1).getBackground() != null);
        View page1 = desktop(activity, 1).getView();
        settle(() -> page1.findViewById(R.id.dt_title_container).getVisibility() == View.VISIBLE);
        assertEquals("Work", textOf(page1, R.id.dt_title));

        clickFab(activity, R.id.fab_desktops);
        settle(() -> ShadowDialog.getLatestDialog().findViewById(R.id.desks) != null);
        ViewGroup desks = ShadowDialog.getLatestDialog().findViewById(R.id.desks);
        // The picker fills its 15 previews asynchronously.
        settle(() -> desks.getChildCount() == 15);
        assertEquals(15, desks.getChildCount());
        for (int i = 0; i < 15; i++) {
            Bitmap preview = ((BitmapDrawable) ((ImageView) desks.getChildAt(i)).getDrawable()).getBitmap();
            // One column in and two rows above the bottom edge, every preview must show its
            // desktop's background colour.
            int bottom = preview.getPixel(1, preview.getHeight() - 2);
            assertNear(bgColour(i), bottom);
            // Only the preview of desktop 1, the named one, has a top-centre pixel unlike its
            // bottom colour.
            assertEquals(i == 1, !near(bottom, preview.getPixel(preview.getWidth() / 2, 1)));
        }
        // Tapping the fourth preview moves the pager to page 3 and closes the picker.
        desks.getChildAt(3).performClick();
        idleFor(100);
        assertEquals(3, pager(activity).getCurrentItem());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void purchasesUpdatedBroadcastSwitchesAccessBothWays() {
        MainActivity activity = startMain();
        View ad = activity.findViewById(R.id.adView);
        settle(() -> ad.getVisibility() == View.VISIBLE);
        // Lets the ad finish its layout before access changes.
        idleFor(1100);
        PaidStore.setPaid(true);
        // The flag is set before the broadcast so that the access check it triggers sees the new
        // value.
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        settle(() -> AccessUtils.isFullAccess());
        assertEquals(View.GONE, ad.getVisibility());
        // With the ad gone, the fab margin falls back to margin_h alone.
        assertEquals((int) activity.getResources().getDimension(R.dimen.margin_h), bottomMargin(activity, R.id.fab_desktops));
        swipe(activity);
        assertEquals(1, pager(activity).getCurrentItem());

        PaidStore.setPaid(false);
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        // Losing full access returns the pager to page 0 and shows the ad again.
        settle(() -> !AccessUtils.isFullAccess());
        assertEquals(0, pager(activity).getCurrentItem());
        assertEquals(View.VISIBLE, ad.getVisibility());
        // A later swipe still stays on page 0, so paging is blocked again rather than just reset.
        idleFor(300);
        swipe(activity);
        assertEquals(0, pager(activity).getCurrentItem());
    }

    private static void nameDesktop(int id, String name) {
        App.getInstance().getDbHelper().getWritableDatabase()
                .execSQL("UPDATE desktop SET name = ? WHERE id = ?", new Object[]{name, id});
    }

    private static com.ixlefen.abcnotes.view.CustomViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.pager);
    }

    /** Drags across an empty strip of the desktop from right to left. */
    private static void swipe(MainActivity activity) {
        // Coordinates are in pixels: at xhdpi the 360dp width is 720 px, so the drag runs from
        // near the right edge to near the left at y 900 of 1280. The 500 ms idle lets the page
        // scroll settle.
        drag(pager(activity), 650, 900, 100, 900);
        idleFor(500);
    }

    private static void clickFab(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // The 100 ms idle lets click handlers post their dialogs or page changes.
        idleFor(100);
    }

    private static int bottomMargin(MainActivity activity, int id) {
        // The cast requires the fab's parent to be a RelativeLayout.
        return ((RelativeLayout.LayoutParams) activity.findViewById(id).getLayoutParams()).bottomMargin;
    }

    private static int resOf(View parent, int id) {
        // Robolectric's shadow records which resource id the drawable was made from, so badges can
        // be compared without reading pixels.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int bgColour(int i) {
        App app = App.getInstance();
        // Decodes the background resource for desktop i and uses its top-left pixel as the
        // reference colour.
        return BitmapFactory.decodeResource(app.getResources(), Common.getDesktopBgResource(app, i)).getPixel(0, 0);
    }

    private static boolean near(int a, int b) {
        // Red, green and blue must each differ by less than 10, and alpha is ignored; for example,
        // 0xFF102030 and 0xFF192938 are near, but 0xFF1A2030 is not, because red differs by 10.
        return Math.abs(Color.red(a) - Color.red(b)) < 10 && Math.abs(Color.green(a) - Color.green(b)) < 10
                && Math.abs(Color.blue(a) - Color.blue(b)) < 10;
    }

    private static void assertNear(int expected, int actual) {
        // The failure message shows both colours in hex.
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), near(expected, actual));
    }
}
