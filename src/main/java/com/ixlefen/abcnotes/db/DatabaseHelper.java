/*
 * Creates the SQLite schema the first time the database is opened and seeds it with fifteen
 * desktop rows and a set of default stickers on desktop 0. onCreate runs the table DDL from the
 * two command classes, inserts desktops with explicit ids 0 to 14, then copies each sticker from
 * Common.getAssetStickers into the sticker table.
 */
package com.ixlefen.abcnotes.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlefen.abcnotes.db.sql.DesktopCommand;
import com.ixlefen.abcnotes.db.sql.StickerCommand;
import com.ixlefen.abcnotes.model.Sticker;
import com.ixlefen.abcnotes.util.Common;

import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "abcNotes.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DesktopCommand.CREATE_TABLE);
        db.execSQL(StickerCommand.CREATE_TABLE);

        // Ids are set explicitly, so desktop ids run 0 to 14 instead of starting at 1 as
        // AUTOINCREMENT would; the default stickers below point at id 0.
        createDesktop(db, 0);
        createDesktop(db, 1);
        createDesktop(db, 2);
        createDesktop(db, 3);
        createDesktop(db, 4);
        createDesktop(db, 5);
        createDesktop(db, 6);
        createDesktop(db, 7);
        createDesktop(db, 8);
        createDesktop(db, 9);
        createDesktop(db, 10);
        createDesktop(db, 11);
        createDesktop(db, 12);
        createDesktop(db, 13);
        createDesktop(db, 14);

        insertDefaultStickers(db, 0);
    }

    /**
     * Uses bg as the row id and, as text, as the background value: bg 3 gives id 3, background "3"
     * and a GUID built from "03", while bg 10 builds it from "010". Name and last update time stay
     * null.
     */
    private void createDesktop(SQLiteDatabase db, int bg) {
        ContentValues values = new ContentValues();
        values.put(DesktopCommand.ID, bg);
        values.put(DesktopCommand.BACKGROUND, ""+ bg);
        values.put(DesktopCommand.DESKTOP_GUID, Common.getGuidDesktop("0" + bg));
        db.insert(DesktopCommand.TABLE_NAME, null, values);
    }

    private void insertDefaultStickers(SQLiteDatabase db, int desktopId) {
        List<Sticker> stickers = Common.getAssetStickers();
        for (Sticker sticker : stickers) {
            insertSticker(sticker, db, desktopId);
        }
    }

    /**
     * Copies every sticker field except id and flags: id comes from AUTOINCREMENT and flags stays
     * null. db.insert reports failure by returning -1, not by throwing.
     */
    private void insertSticker(Sticker sticker, SQLiteDatabase db, int desktopId) {
        ContentValues values = new ContentValues();
        values.put(StickerCommand.DESKTOP_ID, desktopId);
        values.put(StickerCommand.ANGLE, sticker.getAngle());
        values.put(StickerCommand.WIDTH, sticker.getWidth());
        values.put(StickerCommand.HEIGHT, sticker.getHeight());
        values.put(StickerCommand.X, sticker.getX());
        values.put(StickerCommand.Y, sticker.getY());
        values.put(StickerCommand.LAST_SELECTION_TIME, sticker.getLastSelectionTime());
        values.put(StickerCommand.LAST_UPDATE_TIME, sticker.getLastUpdateTime());
        values.put(StickerCommand.STYLE_BACKGROUND, sticker.getStyleBg());
        values.put(StickerCommand.TITLE, sticker.getTitle());
        values.put(StickerCommand.TEXT, sticker.getText());
        values.put(StickerCommand.TEXT_SIZE, sticker.getTextSize());
        values.put(StickerCommand.TEXT_FONT, sticker.getTextFont());
        values.put(StickerCommand.TEXT_COLOR, sticker.getTextColor());
        values.put(StickerCommand.TEXT_STYLE, sticker.getTextStyle());
        values.put(StickerCommand.STYLE_BADGE_BACKGROUND, sticker.getStyleBadgeBg());
        values.put(StickerCommand.STYLE_BADGE_ICON, sticker.getStyleBadgeIcon());
        values.put(StickerCommand.GUID, sticker.getGuid());
        db.insert(StickerCommand.TABLE_NAME, null, values);
    }

    /**
     * Raising DATABASE_VERSION calls this with the old and new versions; it changes nothing, so
     * the schema stays as onCreate built it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
