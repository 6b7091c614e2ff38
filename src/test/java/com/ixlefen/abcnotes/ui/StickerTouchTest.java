/*
 * Drives MainActivity with synthetic touch events under Robolectric and checks the results in the
 * sticker table and the views. Each test starts the activity with startMain, finds a sticker on
 * desktop 0 by its title, sends taps, drags or two-finger gestures to the desktop's root view, and
 * then reads columns back through stored or queryString. The screen qualifier gives a 720 by 1280
 * pixel display at xhdpi. Stored positions use desktop units in which 720 px is one unit on both
 * axes. tearDown resets the paid flag that one test turns on.
 */
package com.ixlefen.abcnotes.ui;

import static com.ixlefen.abcnotes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixlefen.abcnotes.R;
import com.ixlefen.abcnotes.billing.util.PaidStore;
import com.ixlefen.abcnotes.model.PointG;
import com.ixlefen.abcnotes.util.Common;
import com.ixlefen.abcnotes.view.CustomTextView;
import com.ixlefen.abcnotes.view.sticker.StickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Touch on the desktop: new sticker, editor, move/rotate/resize, drops on the buttons, checklist boxes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickerTouchTest {
    /**
     * Query template for one column of one sticker row: the column name is formatted in and the id
     * is bound to the placeholder.
     */
    private static final String ROW = "select %s from sticker where id = ?";

    /**
     * Runs after every test so that the paid state set by the full-access drop test does not carry
     * into the next test.
     */
    @After
    public void tearDown() {
        PaidStore.setPaid(false);
    }

    /**
     * Reads a numeric column as text and parses it; a null or non-numeric value makes
     * Float.parseFloat throw, which fails the test.
     */
    private static float stored(String column, long id) {
        return Float.parseFloat(queryString(String.format(ROW, column), id));
    }

    /**
     * Takes the next activity started for a result, so each call consumes one start, and checks
     * that it targets StickerEditorActivity with the sticker's content URI in URI_EXTRA.
     */
    private static void assertStartedEditor(MainActivity activity, Uri uri) {
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(StickerEditorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(uri, intent.getParcelableExtra("URI_EXTRA"));
    }

    @Test
    public void doubleTapOnEmptyDesktopInsertsDefaultStickerThereAndOpensEditor() {
        MainActivity activity = startMain();
        // (360, 1000) is on the horizontal centre and 360 px below the vertical centre of 640, so
        // the stored point should be x = 0 and y = 360 / 720 = 0.5.
        doubleTap(root(activity, 0), 360, 1000);
        // The largest id is taken as the row that the double tap just inserted.
        long id = queryInt("select max(id) from sticker");
        PointG g = Common.toPointG(new PointF(360, 1000), 720, 1280);
        assertEquals(g.getX(), stored("x", id), 1e-4);
        assertEquals(g.getY(), stored("y", id), 1e-4);
        // Joins six columns with spaces so that one assertion checks every default: background,
        // text style, size, font, colour and desktop 0.
        assertEquals("0 STYLE_LEFT 40 DejaVuSans #000000 0", queryString("select style_background || ' ' || text_style"
                + " || ' ' || text_size || ' ' || text_font || ' ' || text_color || ' ' || desktop_id from sticker where id = ?", id));
        assertStartedEditor(activity, Uri.parse("content://com.ixlefen.abcnotes.provider/sticker/" + id));
    }

    @Test
    public void doubleTapOnStickerOpensItInEditor() {
        MainActivity activity = startMain();
        StickerView welcome = sticker(activity, "Welcome");
        float[] c = centreOf(welcome);
        // The tap goes to the root at the sticker's centre, so the root's hit testing must pick
        // Welcome.
        doubleTap(root(activity, 0), c[0], c[1]);
        assertStartedEditor(activity, welcome.getUri());
    }

    @Test
    public void dragMovesStickerAndPlaceSurvivesRestart() {
        MainActivity activity = startMain();
        StickerView welcome = sticker(activity, "Welcome");
        long id = stickerId(welcome);
        float x = stored("x", id), y = stored("y", id);
        float[] c = centreOf(welcome);
        drag(root(activity, 0), c[0], c[1], c[0] + 100, c[1] + 50);
        // Both axes divide by 720, the screen width, so 100 px right is about 0.139 units and 50
        // px down is about 0.069.
        assertEquals(x + 100 / 720f, stored("x", id), 1e-3);
        assertEquals(y + 50 / 720f, stored("y", id), 1e-3);
        // A second startMain builds a fresh activity from the stored row, and its centre must land
        // within 1.5 px of where the drag left the sticker.
        float[] again = centreOf(sticker(startMain(), "Welcome"));
        assertEquals(c[0] + 100, again[0], 1.5);
        assertEquals(c[1] + 50, again[1], 1.5);
    }

    @Test
    public void twoFingerTurnStoresNewAngle() {
        MainActivity activity = startMain();
        StickerView welcome = sticker(activity, "Welcome");
        ViewGroup root = root(activity, 0);
        float[] c = centreOf(welcome);
        // Second finger 150 px right of the first, then turned about it in 10 degree steps.
        touch(root, MotionEvent.ACTION_DOWN, c[0], c[1]);
        for (int deg = 0; deg <= 40; deg += 10) {
            double a = Math.toRadians(deg);
            // The first step puts pointer index 1 down at 0 degrees; later steps move it to 10,
            // 20, 30 and 40 degrees on a 150 px circle around the first finger.
            touch2(root, deg == 0 ? pointerAction(MotionEvent.ACTION_POINTER_DOWN) : MotionEvent.ACTION_MOVE,
                    c[0], c[1], c[0] + 150 * (float) Math.cos(a), c[1] + 150 * (float) Math.sin(a));
        }
        // (115, 96) is about 150 px from the first finger at about 39.9 degrees, close to where
        // the last move put it, so the lift adds almost no turn.
        touch2(root, pointerAction(MotionEvent.ACTION_POINTER_UP), c[0], c[1], c[0] + 115, c[1] + 96);
        touch(root, MotionEvent.ACTION_UP, c[0], c[1]);
        assertEquals(-3 + 30, stored("angle", stickerId(welcome)), 0.5);
    }

    @Test
    public void pinchStoresSmallerSize() {
        MainActivity activity = startMain();
        StickerView welcome = sticker(activity, "Welcome");
        ViewGroup root = root(activity, 0);
        float[] c = centreOf(welcome);
        // Fingers 560 px apart (over the 340 px minimum span) close by 200 px.
        touch(root, MotionEvent.ACTION_DOWN, c[0] - 60, c[1]);
        touch2(root, pointerAction(MotionEvent.ACTION_POINTER_DOWN), c[0] - 60, c[1], c[0] + 500, c[1]);
        for (int i = 1; i <= 10; i++) {
            // Each step moves both fingers 10 px inward, so the span falls from 560 px to 360 px
            // after ten steps.
            touch2(root, MotionEvent.ACTION_MOVE, c[0] - 60 + 10 * i, c[1], c[0] + 500 - 10 * i, c[1]);
        }
        // The lift positions match the last move at a 360 px span, so the lift itself changes
        // nothing.
        touch2(root, pointerAction(MotionEvent.ACTION_POINTER_UP), c[0] + 40, c[1], c[0] + 400, c[1]);
        touch(root, MotionEvent.ACTION_UP, c[0] + 40, c[1]);
        long id = stickerId(welcome);
        // The stored width and height must equal the view's pixel size divided by the 720 px
        // screen width, the same unit that positions use.
        assertEquals(welcome.getStickerWidth() / 720f, stored("width", id), 1e-4);
        assertEquals(welcome.getStickerHeight() / 720f, stored("height", id), 1e-4);
        assertTrue(stored("width", id) < 0.25f);
    }

    /**
     * Sets the pointer index bits to 1 so that the action applies to the second finger;
     * ACTION_POINTER_INDEX_SHIFT is 8, so ACTION_POINTER_DOWN (5) becomes 0x105.
     */
    private static int pointerAction(int action) {
        return action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    /**
     * Sends one event that carries both fingers with pointer ids 0 and 1, recycles it, then idles
     * 20 ms so that work posted by the touch handlers runs before the next event.
     */
    private void touch2(View target, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        long now = SystemClock.uptimeMillis();
        // The down time is 100 ms before the event time, the pointer count is 2, the precision is
        // 1 and every other field is zero.
        MotionEvent event = MotionEvent.obtain(now - 100, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
        idleFor(20);
    }

    /**
     * Hit rectangle of the desktops button in its parent's coordinates, used as the drop target.
     */
    private static Rect fabRect(MainActivity activity) {
        Rect rect = new Rect();
        activity.findViewById(R.id.fab_desktops).getHitRect(rect);
        return rect;
    }

    @Test
    public void dropOnNewStickerButtonDuplicatesAndKeepsOriginal() {
        MainActivity activity = startMain();
        idleFor(1100);
        StickerView welcome = sticker(activity, "Welcome");
        long id = stickerId(welcome);
        float x = stored("x", id), y = stored("y", id);
        float[] c = centreOf(welcome);
        Rect fab = fabRect(activity);
        // Drops at half the button's width from the parent's left edge, not at the button's centre
        // that the next two tests use.
        drag(root(activity, 0), c[0], c[1], fab.width() / 2f, fab.centerY());
        // The copy has the same title, so the highest id with that title is the new row.
        long copy = queryInt("select max(id) from sticker where title = 'Welcome'");
        assertNotEquals(id, copy);
        // The original must stay in place; only the copy is offset, by 0.1 desktop units on each
        // axis.
        assertEquals(x, stored("x", id), 1e-6);
        assertEquals(y, stored("y", id), 1e-6);
        assertEquals(x + 0.1f, stored("x", copy), 1e-5);
        assertEquals(y + 0.1f, stored("y", copy), 1e-5);
        assertEquals(queryString("select text from sticker where id = ?", id), queryString("select text from sticker where id = ?", copy));
        // Desktop 0 must now hold five sticker views, the copy included.
        assertEquals(5, stickers(activity, 0).size());
    }

    @Test
    public void dropOnDesktopsButtonWithFullAccessMovesToChosenDesktop() {
        PaidStore.setPaid(true);
        MainActivity activity = startMain();
        idleFor(1100);
        StickerView welcome = sticker(activity, "Welcome");
        float[] c = centreOf(welcome);
        Rect fab = fabRect(activity);
        drag(root(activity, 0), c[0], c[1], fab.centerX(), fab.centerY());
        // Waits until the chooser dialog lists its 15 desktop entries before clicking one.
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.desks) != null
                && ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.desks)).getChildCount() == 15);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.desks)).getChildAt(2).performClick();
        idleFor(100);
        assertEquals(2, queryInt("select desktop_id from sticker where id = ?", stickerId(welcome)));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void dropOnDesktopsButtonInTrialMovesNothing() {
        MainActivity activity = startMain();
        idleFor(1100);
        StickerView welcome = sticker(activity, "Welcome");
        float[] c = centreOf(welcome);
        Rect fab = fabRect(activity);
        drag(root(activity, 0), c[0], c[1], fab.centerX(), fab.centerY());
        // Lets pending work run so that any dialog would already exist when the null check runs.
        settle();
        // Without full access the sticker stays on desktop 0 and no dialog is created.
        assertEquals(0, queryInt("select desktop_id from sticker where id = ?", stickerId(welcome)));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tappingFirstBoxOfChecklistTogglesAndStoresIt() {
        MainActivity activity = startMain();
        StickerView shopping = sticker(activity, "Shopping");
        View note = shopping.findViewById(R.id.sticker);
        View content = shopping.findViewById(R.id.content);
        // A drawn frame lays out the checklist's boxes; the tap lands in the box column of row 1.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        float size = ((CustomTextView) content).getTextPaintContent().getTextSize();
        // One text size in from the content's left and a quarter of a text size down from its top,
        // in the note's own coordinates.
        float[] p = {content.getLeft() + size, content.getTop() + size / 4};
        // Applies the note's rotation and scale; adding the note's left and top afterwards gives
        // root coordinates.
        note.getMatrix().mapPoints(p);
        tap(root(activity, 0), p[0] + note.getLeft(), p[1] + note.getTop());
        // Reading the row back proves that the toggle was stored and not only drawn.
        assertEquals("\u2612milk\n\u2612bread\n\u2610eggs", queryString("select text from sticker where id = ?", stickerId(shopping)));
    }
}
