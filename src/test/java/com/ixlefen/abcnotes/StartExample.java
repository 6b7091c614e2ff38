/*
 * Launches MainActivity on a fixed 360x640dp xhdpi screen and polls the main looper until desktop
 * 0's fragment holds at least one StickerView. It then renders the window's decor view into a
 * bitmap and writes it out as a PNG. The test fails only when no sticker appears within the
 * polling limit, and the check comes after the file is written, so the image is there to inspect
 * either way.
 */
package com.ixlefen.abcnotes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.ixlefen.abcnotes.ui.MainActivity;
import com.ixlefen.abcnotes.ui.fragment.DesktopFragment;
import com.ixlefen.abcnotes.view.sticker.StickerView;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as the launcher does and saves its first screen to target/start-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        int stickers = 0;
        // Up to 100 rounds of idling plus a real 50 ms sleep, about five seconds in all, because
        // the stickers load on other threads that post back to the main looper. The loop ends as
        // soon as one sticker is counted.
        for (int i = 0; i < 100 && stickers == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            stickers = stickersOnDesktop0(activity);
        }
        // The ad is requested a second after start; once it loads the buttons are lifted above it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Runs the tasks queued during that timed step, so the drawn frame includes them.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out pixel size. At xhdpi each dp is two pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The assertion comes after the save, so a failing run still leaves the screenshot behind.
        assertTrue("desktop 0 shows no stickers", stickers > 0);
    }

    private static int stickersOnDesktop0(MainActivity activity) {
        int count = 0;
        // Only a DesktopFragment that has a view and a desktopId argument of 0 counts. Only direct
        // StickerView children of R.id.root are counted.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof DesktopFragment && f.getView() != null
                    && f.getArguments().getInt("desktopId") == 0) {
                ViewGroup root = f.getView().findViewById(R.id.root);
                for (int i = 0; i < root.getChildCount(); i++) {
                    if (root.getChildAt(i) instanceof StickerView) count++;
                }
            }
        }
        return count;
    }
}
