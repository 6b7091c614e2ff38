/*
 * Unit checks for the static helpers in Common: checklist boxes on text lines, splitting text into
 * one layout per line, the mapping between desktop units and screen pixels, colour hex strings,
 * PNG files and the bundled stickers. Runs under Robolectric on a 720 by 1280 pixel screen.
 */
package com.ixlefen.abcnotes.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.Layout;
import android.text.TextPaint;
import android.widget.EditText;

import com.ixlefen.abcnotes.App;
import com.ixlefen.abcnotes.model.PointG;
import com.ixlefen.abcnotes.model.Sticker;
import com.ixlefen.abcnotes.model.TextLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommonTest {
    private static final String OPEN = "\u2610";
    private static final String TICKED = "\u2612";

    @Test
    public void checklistLinesToggleAndGetBoxes() {
        String list = OPEN + "milk\n" + TICKED + "bread\n" + OPEN + "eggs";
        // updateCheckbox takes a zero-based line index and flips that line's box: index 2 ticks
        // eggs and index 1 opens bread.
        assertEquals(OPEN + "milk\n" + TICKED + "bread\n" + TICKED + "eggs", Common.updateCheckbox(2, list).toString());
        assertEquals(OPEN + "milk\n" + OPEN + "bread\n" + OPEN + "eggs", Common.updateCheckbox(1, list).toString());
        // updateCheckboxes gives an open box to a line that has none and keeps any box already
        // present.
        assertEquals(OPEN + "milk\n" + TICKED + "bread\n" + OPEN + "tea",
                Common.updateCheckboxes("milk\n" + TICKED + "bread\n" + OPEN + "tea").toString());

        // With a 200 px width there is one TextLayout per line; its getText keeps the box, while
        // the Layout's own text drops it.
        List<TextLayout> layouts = Common.stringToLayouts(list, new TextPaint(), 200,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f);
        assertEquals(3, layouts.size());
        assertEquals(TICKED + "bread", layouts.get(1).getText());
        assertEquals("bread", layouts.get(1).getLayout().getText().toString());
    }

    @Test
    public void editorFormsOfChecklistText() {
        Sticker sticker = new Sticker();
        sticker.setTextStyle("STYLE_CHECKBOX");
        sticker.setText("milk\n" + TICKED + "bread");
        // For the checkbox style, lines without a box gain an open one; other styles return the
        // text as stored, and null text yields an empty string.
        assertEquals(OPEN + "milk\n" + TICKED + "bread", Common.convertStickerText(sticker).toString());
        sticker.setTextStyle("STYLE_LEFT");
        assertEquals("milk\n" + TICKED + "bread", Common.convertStickerText(sticker).toString());
        sticker.setText(null);
        assertEquals("", Common.convertStickerText(sticker).toString());

        EditText editText = new EditText(App.getInstance());
        editText.setText("milk\n" + TICKED + "bread\n" + OPEN + "eggs");
        // On an EditText the open box on eggs is removed and the ticked box is kept;
        // clearUnusedCheckboxes then strips the ticked box as well.
        Common.updateCheckboxes(editText);
        assertEquals("milk\n" + TICKED + "bread\neggs", editText.getText().toString());
        Common.clearUnusedCheckboxes(editText);
        assertEquals("milk\nbread\neggs", editText.getText().toString());
    }

    @Test
    public void desktopCoordinatesAndColoursRoundTrip() {
        // The desktop origin is the screen centre and both axes scale by the 720 px width: x = 360
        // + 0.25 * 720 = 540 and y = 640 - 0.6 * 720 = 208; toPointG reverses this.
        PointF centre = Common.toPointF(new PointG(0, 0), 720, 1280);
        assertEquals(360f, centre.x, 0.001f);
        assertEquals(640f, centre.y, 0.001f);
        PointF p = Common.toPointF(new PointG(0.25f, -0.6f), 720, 1280);
        assertEquals(540f, p.x, 0.001f);
        assertEquals(208f, p.y, 0.001f);
        PointG back = Common.toPointG(p, 720, 1280);
        assertEquals(0.25f, back.getX(), 0.0001f);
        assertEquals(-0.6f, back.getY(), 0.0001f);

        int colour = Color.argb(0x80, 0x12, 0xAB, 0x05);
        // The hex form keeps the alpha channel, so a half-transparent colour parses back to the
        // same int.
        assertEquals(colour, Color.parseColor(Common.intColorToHex(colour)));
        assertEquals(0xFFC62828, Color.parseColor(Common.intColorToHex(0xFFC62828)));
    }

    @Test
    public void bitmapFilesAndAssetStickers() {
        File folder = App.getInstance().getCacheDir();
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // Each call writes a new file, as two calls give two abcNotes_*.png files; that count
        // holds only if the cache folder had none before. A null bitmap returns false.
        assertTrue(Common.saveBitmapToFolder(folder, bitmap));
        assertTrue(Common.saveBitmapToFolder(folder, bitmap));
        File[] files = folder.listFiles((dir, name) -> name.startsWith("abcNotes_") && name.endsWith(".png"));
        assertEquals(2, files.length);
        assertEquals(30, BitmapFactory.decodeFile(files[0].getPath()).getWidth());
        assertFalse(Common.saveBitmapToFolder(folder, null));

        // The assets hold four stickers in a fixed order: Welcome first, a checklist third and
        // badge settings on the fourth, and the first two GUIDs differ.
        List<Sticker> stickers = Common.getAssetStickers();
        assertEquals(4, stickers.size());
        assertEquals("Welcome", stickers.get(0).getTitle());
        assertEquals("STYLE_CHECKBOX", stickers.get(2).getTextStyle());
        assertEquals(OPEN + "milk\n" + TICKED + "bread\n" + OPEN + "eggs", stickers.get(2).getText());
        assertEquals(3, stickers.get(3).getStyleBadgeBg());
        assertEquals(5, stickers.get(3).getStyleBadgeIcon());
        assertNotEquals(stickers.get(0).getGuid(), stickers.get(1).getGuid());
    }
}
