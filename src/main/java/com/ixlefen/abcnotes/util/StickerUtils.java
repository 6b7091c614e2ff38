package com.ixlefen.abcnotes.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.ixlefen.abcnotes.model.Sticker;

/**
 * Reads a whole sticker from the provider and turns it into plain text.
 */
public class StickerUtils {

    /**
     * Loads every column of the provider's sticker/<id> row. Returns null when there is no cursor
     * or no row.
     */
    public static Sticker loadSticker(ContentResolver contentResolver, Uri stickerUri) {
        Cursor c = contentResolver.query(stickerUri, null, null, null, null);
        if (c == null) {
            return null;
        }
        Sticker sticker = null;
        if (c.moveToFirst()) {
            sticker = new Sticker();
            sticker.setId(c.getInt(c.getColumnIndex("id")));
            sticker.setDesktopId(c.getInt(c.getColumnIndex("desktop_id")));
            sticker.setAngle(c.getInt(c.getColumnIndex("angle")));
            sticker.setWidth(c.getFloat(c.getColumnIndex("width")));
            sticker.setHeight(c.getFloat(c.getColumnIndex("height")));
            sticker.setX(c.getFloat(c.getColumnIndex("x")));
            sticker.setY(c.getFloat(c.getColumnIndex("y")));
            sticker.setLastSelectionTime(c.getInt(c.getColumnIndex("last_selection_time")));
            sticker.setLastUpdateTime(c.getInt(c.getColumnIndex("last_update_time")));
            sticker.setStyleBg(c.getInt(c.getColumnIndex("style_background")));
            sticker.setStyleBadgeIcon(c.getInt(c.getColumnIndex("style_badge_icon")));
            sticker.setStyleBadgeBg(c.getInt(c.getColumnIndex("style_badge_background")));
            sticker.setTitle(c.getString(c.getColumnIndex("title")));
            sticker.setGuid(c.getString(c.getColumnIndex("guid")));
            sticker.setText(c.getString(c.getColumnIndex("text")));
            sticker.setTextSize(c.getInt(c.getColumnIndex("text_size")));
            sticker.setTextFont(c.getString(c.getColumnIndex("text_font")));
            sticker.setTextColor(c.getString(c.getColumnIndex("text_color")));
            sticker.setTextStyle(c.getString(c.getColumnIndex("text_style")));
        }
        c.close();
        return sticker;
    }

    /**
     * The text sent by e-mail: the title on its own line when it is not empty, then the text as
     * stored (checklist boxes kept, null as ""). A null sticker gives "".
     */
    public static String stickerToText(Sticker sticker) {
        StringBuilder builder = new StringBuilder();
        if (sticker != null) {
            if (sticker.getTitle() != null && !sticker.getTitle().isEmpty()) {
                builder.append(sticker.getTitle()).append("\n");
            }
            if (sticker.getText() != null) {
                builder.append(sticker.getText());
            }
        }
        return builder.toString();
    }
}
