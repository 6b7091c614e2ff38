/*
 * Tests the sticker content provider through the application's ContentResolver against the seeded
 * database. One test inserts, reads, updates and deletes a sticker. The others query one desktop
 * joined with its stickers, rename a desktop, and list every desktop through the preview and
 * desktop/all URIs. The row counts depend on the seed: desktop 0 holds four stickers and fourteen
 * other desktops hold none.
 */
package com.ixlefen.abcnotes.provider;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ixlefen.abcnotes.App;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickerProviderTest {
    /**
     * BASE is the provider's content URI prefix. TYPE is the shared MIME subtype prefix that
     * getType puts after vnd.android.cursor.dir or vnd.android.cursor.item.
     */
    private static final String BASE = "content://com.ixlefen.abcnotes.provider/";
    private static final String TYPE = "/vnd.com.ixlefen.abcnotes.provider.";
    private final ContentResolver resolver = App.getInstance().getContentResolver();

    @Test
    public void stickerInsertQueryUpdateDelete() {
        ContentValues cv = new ContentValues();
        cv.put("desktop_id", 2);
        cv.put("title", "Note");
        Uri uri = resolver.insert(Uri.parse(BASE + "sticker/all"), cv);
        // The insert returns sticker/ followed by the new numeric row id.
        assertTrue(uri.toString().matches(BASE + "sticker/\\d+"));
        assertEquals("vnd.android.cursor.dir" + TYPE + "sticker/all", resolver.getType(Uri.parse(BASE + "sticker/all")));
        assertEquals("vnd.android.cursor.item" + TYPE + "sticker", resolver.getType(uri));

        cv.put("title", "Changed");
        assertEquals(1, resolver.update(uri, cv, null, null));
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(uri.getLastPathSegment(), c.getString(c.getColumnIndex("id")));
            assertEquals("Changed", c.getString(c.getColumnIndex("title")));
            // style_badge_icon was never set in the insert, yet it must read back as -1.
            assertEquals(-1, c.getInt(c.getColumnIndex("style_badge_icon")));
        }
        assertEquals(1, resolver.delete(uri, null, null));
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            // After the delete, the same URI gives an empty cursor, not null.
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void desktopQueryJoinsItsStickersAndUpdatesName() {
        Uri desktop0 = Uri.parse(BASE + "desktop/0");
        Uri desktop1 = Uri.parse(BASE + "desktop/1");
        assertEquals("vnd.android.cursor.item" + TYPE + "desktop", resolver.getType(desktop0));
        try (Cursor c = resolver.query(desktop0, null, null, null, "null")) {
            // Four rows, one per sticker on desktop 0. Each row repeats the desktop's columns.
            assertEquals(4, c.getCount());
            while (c.moveToNext()) {
                assertEquals(0, c.getInt(c.getColumnIndex("desktop_id")));
                assertEquals("0", c.getString(c.getColumnIndex("desktop_background")));
                assertFalse(c.isNull(c.getColumnIndex("sticker_title")));
            }
        }
        ContentValues cv = new ContentValues();
        cv.put("name", "Work");
        assertEquals(1, resolver.update(desktop1, cv, null, null));
        try (Cursor c = resolver.query(desktop1, null, null, null, "null")) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Work", c.getString(c.getColumnIndex("desktop_name")));
            // Desktop 1 has no stickers but still gives one row, and its sticker columns are null.
            assertTrue(c.isNull(c.getColumnIndex("sticker_id")));
        }
    }

    @Test
    public void desktopPreviewListsEveryDesktopWithItsStickers() {
        Uri preview = Uri.parse(BASE + "desktoppreview/all");
        assertEquals("vnd.android.cursor.dir" + TYPE + "desktoppreview/all", resolver.getType(preview));
        try (Cursor c = resolver.query(preview, null, null, null, "null")) {
            // Eighteen rows: four for desktop 0, one per sticker, plus one row for each of the
            // fourteen desktops without stickers.
            assertEquals(14 + 4, c.getCount());
            Set<Integer> desktops = new HashSet<>();
            int stickers = 0;
            while (c.moveToNext()) {
                int desktop = c.getInt(c.getColumnIndex("desktop_id"));
                desktops.add(desktop);
                // A non-null sticker_x marks a row that carries a sticker, and every such row must
                // belong to desktop 0.
                if (!c.isNull(c.getColumnIndex("sticker_x"))) {
                    assertEquals(0, desktop);
                    stickers++;
                }
            }
            assertEquals(15, desktops.size());
            assertEquals(4, stickers);
        }
        Uri all = Uri.parse(BASE + "desktop/all");
        assertEquals("vnd.android.cursor.dir" + TYPE + "desktop/all", resolver.getType(all));
        try (Cursor c = resolver.query(all, null, null, null, "null")) {
            assertEquals(14 + 4, c.getCount());
        }
    }
}
