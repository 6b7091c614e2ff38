/*
 * Static helpers that drive MainActivity under Robolectric. They start the activity and wait for
 * its stickers, find a desktop fragment and its sticker views, build touch gestures from
 * MotionEvents, pick items in MaterialDialog lists, and read the app database directly. Waiting
 * alternates main-looper idling with short real sleeps, because loading runs on background threads
 * that post their results to the main looper. Every wait has a limit, so a condition that never
 * holds just ends the loop and leaves the caller's assertion to report it.
 */
package com.ixlefen.abcnotes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixlefen.abcnotes.ui.MainActivity;
import com.ixlefen.abcnotes.ui.fragment.DesktopFragment;
import com.ixlefen.abcnotes.view.sticker.StickerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app under Robolectric as a user would: start, touch, pick dialog items. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper, letting Glide's and AsyncTask's threads post back, until done. */
    public static void settle(BooleanSupplier done) {
        // At most 200 rounds of 10 ms looper time plus 10 ms real time, about two seconds. The
        // final idle runs whatever the last round posted, even when done became true early.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work finish for a while, for results that cannot be polled. */
    public static void settle() {
        // A fixed 30 rounds, about 300 ms of real time, with no condition to stop early.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep(10);
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the launcher activity and waits until the given desktop shows its stickers. */
    public static MainActivity startMain() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // This waits only for desktop 0. If no sticker appears, the activity is still returned
        // once the wait runs out.
        settle(() -> !stickers(activity, 0).isEmpty());
        return activity;
    }

    public static DesktopFragment desktop(MainActivity activity, int desktopId) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof DesktopFragment && f.getView() != null
                    && f.getArguments().getInt("desktopId") == desktopId) {
                return (DesktopFragment) f;
            }
        }
        return null;
    }

    public static ViewGroup root(MainActivity activity, int desktopId) {
        DesktopFragment fragment = desktop(activity, desktopId);
        // Null when that desktop's fragment does not exist or has no view. stickers treats this as
        // an empty desktop.
        return fragment == null ? null : (ViewGroup) fragment.getView().findViewById(R.id.root);
    }

    public static List<StickerView> stickers(MainActivity activity, int desktopId) {
        List<StickerView> result = new ArrayList<>();
        ViewGroup root = root(activity, desktopId);
        // A null root ends the loop at once, giving an empty list.
        for (int i = 0; root != null && i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof StickerView) {
                result.add((StickerView) root.getChildAt(i));
            }
        }
        return result;
    }

    /** The view on desktop 0 of the sticker with this title. */
    public static StickerView sticker(MainActivity activity, String title) {
        for (StickerView view : stickers(activity, 0)) {
            // Returns the first match in child order when titles repeat. title must not be null.
            if (title.equals(textOf(view, R.id.sticker_title))) {
                return view;
            }
        }
        return null;
    }

    public static String textOf(View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    /** Centre of the note (not the whole-desktop StickerView) in its parent's coordinates. */
    public static float[] centreOf(StickerView view) {
        View note = view.findViewById(R.id.sticker);
        // Example: left 100, right 300, top 40 and bottom 240 give (200, 140).
        return new float[]{(note.getLeft() + note.getRight()) / 2f, (note.getTop() + note.getBottom()) / 2f};
    }

    public static long stickerId(StickerView view) {
        // The id is the last segment of the view's content URI, so sticker/7 gives 7. A segment
        // that is not a number throws NumberFormatException.
        return Long.parseLong(view.getUri().getLastPathSegment());
    }

    public static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time equals the event time and metaState is 0. The event is recycled after
        // dispatch, so the target must not keep it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void tap(View target, float x, float y) {
        touch(target, MotionEvent.ACTION_DOWN, x, y);
        // 50 ms of looper time between down and up keeps the press short of a long press.
        idleFor(50);
        touch(target, MotionEvent.ACTION_UP, x, y);
    }

    public static void doubleTap(View target, float x, float y) {
        tap(target, x, y);
        // The 100 ms gap keeps both taps within the double-tap timeout. The trailing 400 ms lets
        // any delayed gesture callbacks run.
        idleFor(100);
        tap(target, x, y);
        idleFor(400);
    }

    public static void longPress(View target, float x, float y) {
        touch(target, MotionEvent.ACTION_DOWN, x, y);
        // 1000 ms is longer than the platform's long-press timeout, so the long-press callback
        // fires before the up event.
        idleFor(1000);
        touch(target, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags from one point to another in small steps, then lifts. */
    public static void drag(View target, float x0, float y0, float x1, float y1) {
        touch(target, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            idleFor(20);
            // Ten equal steps 20 ms apart, with step i at fraction i/10. From (0, 0) to (100, 50),
            // step 3 lands at (30, 15).
            touch(target, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(target, MotionEvent.ACTION_UP, x1, y1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MaterialDialog latestMaterialDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the item at this position in the latest list dialog, as a tap on it does. */
    public static void chooseItem(int position) {
        MaterialDialog dialog = latestMaterialDialog();
        ListView list = dialog.getListView();
        // Builds the row view from the adapter and calls the dialog's item click handler directly
        // instead of dispatching touches. The position is also passed as the row id.
        dialog.onItemClick(list, list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void pressPositive() {
        latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reads one value of the database with a parameterised query. */
    public static String queryString(String sql, Object... args) {
        String[] params = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // Every argument is bound as its String.valueOf text, because rawQuery takes only
            // strings.
            params[i] = String.valueOf(args[i]);
        }
        try (Cursor cursor = App.getInstance().getDbHelper().getReadableDatabase().rawQuery(sql, params)) {
            // Reads column 0 of the first row, or gives null when the query returns no rows.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public static int queryInt(String sql, Object... args) {
        String value = queryString(sql, args);
        // No row reads as 0. A value that is not a number throws NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it. The wait simply ends early.
            Thread.currentThread().interrupt();
        }
    }
}
