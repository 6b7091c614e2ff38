/*
 * Serves the app's sticker and desktop tables through content URIs under one authority. A shared
 * UriMatcher turns each incoming URI into an integer code, and query, getType, delete and update
 * switch on that code to pick fixed SQL, a MIME type or a target table. Every read and write
 * reaches the database through the helper held by App.getInstance(). Queries register the request
 * URI on the returned cursor for change notification, and insert notifies on the new sticker's
 * item URI. Desktop queries left-join stickers, so a desktop with no stickers still appears as one
 * row whose sticker columns are null.
 */
package com.ixlefen.abcnotes.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixlefen.abcnotes.App;

public class StickerProvider extends ContentProvider {

    /**
     * Authority part of every URI the matcher accepts and of the URI that insert builds.
     */
    public static final String AUTHORITY = "com.ixlefen.abcnotes.provider";

    public static final String SCHEME = "content://";
    public static final String DELIMITER = "/";

    /**
     * PART_ALL names the collection segment; PART_ID is UriMatcher's wildcard for a segment made
     * only of digits, so sticker/12 matches but sticker/abc matches nothing.
     */
    public static final String PART_ALL = "all";
    public static final String PART_ID = "#";

    /**
     * Root segments; desktoppreview reads the same desktop and sticker tables as desktop but
     * returns fewer sticker columns.
     */
    public static final String PATH_DESKTOP_ROOT = "desktop";
    public static final String PATH_DESKTOP_PREVIEW_ROOT = "desktoppreview";
    public static final String PATH_STICKER_ROOT = "sticker";

    /**
     * MIME types handed out by getType: single rows use the vnd.android.cursor.item base and
     * collections vnd.android.cursor.dir, giving for example
     * vnd.android.cursor.dir/vnd.com.ixlefen.abcnotes.provider.sticker/all.
     */
    static final String DESKTOP_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd." + AUTHORITY + "." + PATH_DESKTOP_ROOT;

    static final String DESKTOP_PREVIEW_ALL_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd."+ AUTHORITY + "." + PATH_DESKTOP_PREVIEW_ROOT + DELIMITER + PART_ALL;

    static final String STICKER_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd."+ AUTHORITY + "." + PATH_STICKER_ROOT;

    static final String DESKTOP_ALL_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd."+ AUTHORITY + "." + PATH_DESKTOP_ROOT + DELIMITER + PART_ALL;

    static final String STICKER_ALL_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd."+ AUTHORITY + "." + PATH_STICKER_ROOT + DELIMITER + PART_ALL;


    /**
     * Shared by every method; match() returns NO_MATCH, which is -1, for any URI not registered
     * below, and no switch in this class has a case for that value.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // The URI_* codes are declared below this block, so they are named through the class.
    static {
        uriMatcher.addURI(AUTHORITY, PATH_DESKTOP_ROOT + DELIMITER + PART_ALL, StickerProvider.URI_DESKTOP_ALL);
        uriMatcher.addURI(AUTHORITY, PATH_DESKTOP_PREVIEW_ROOT + DELIMITER + PART_ALL, StickerProvider.URI_DESKTOP_PREVIEW_ALL);
        uriMatcher.addURI(AUTHORITY, PATH_STICKER_ROOT + DELIMITER + PART_ALL, StickerProvider.URI_STICKER_ALL);

        // Only desktop and sticker have an item form taking a numeric id; desktoppreview/3, for
        // example, is unmatched.
        uriMatcher.addURI(AUTHORITY, PATH_DESKTOP_ROOT + DELIMITER + PART_ID, StickerProvider.URI_DESKTOP_ID);
        uriMatcher.addURI(AUTHORITY, PATH_STICKER_ROOT + DELIMITER + PART_ID, StickerProvider.URI_STICKER_ID);
    }

    /**
     * The codes only need to be distinct, since each switch relies on them to tell the five URI
     * shapes apart.
     */
    private static final int URI_DESKTOP_ALL = 0;
    private static final int URI_STICKER_ALL = 1;
    private static final int URI_DESKTOP_ID = 2;
    private static final int URI_STICKER_ID = 3;
    private static final int URI_DESKTOP_PREVIEW_ALL = 4;


    /**
     * Nothing is opened here because each operation fetches the database from App when it runs.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The projection, selection, selectionArgs and sortOrder arguments are not used; each URI
     * shape has fixed SQL with its own column list and ordering.
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String sqlQuery = null;

        switch (uriMatcher.match(uri)) {
            case URI_STICKER_ALL:
                sqlQuery = "SELECT id, desktop_id, angle, width, height, x, y, last_selection_time, last_update_time, style_background, style_badge_icon, style_badge_background, title, guid, text, text_size, text_font, text_color, text_style, flags from sticker";
                break;
            case URI_STICKER_ID:
                // The matcher accepted only digits for this segment, so for sticker/7 the id is
                // "7" and the clause becomes id = 7.
                String id = uri.getLastPathSegment();
                sqlQuery = String.format("SELECT id, desktop_id, angle, width, height, x, y, last_selection_time, last_update_time, style_background, style_badge_icon, style_badge_background, title, guid, text, text_size, text_font, text_color, text_style, flags from sticker where id = %s",id);
                break;
            case URI_DESKTOP_ALL:
                // Columns are aliased with desktop_ or sticker_ prefixes because both tables have
                // an id column. The LEFT JOIN keeps a desktop without stickers as one row with
                // null sticker columns, and since SQLite puts nulls first in ascending order those
                // rows come first. Stickers of different desktops are interleaved by selection
                // time, not grouped by desktop.
                sqlQuery = "SELECT desktop.background as desktop_background, desktop.name as desktop_name, desktop.desktop_guid as desktop_guid, desktop.id as desktop_id, desktop.desktop_last_update_time as desktop_last_update_time, " +
                        "sticker.id as sticker_id, sticker.angle as sticker_angle, " +
                        "sticker.width as sticker_width, sticker.height as sticker_height, " +
                        "sticker.x as sticker_x, sticker.y as sticker_y, " +
                        "sticker.last_selection_time as sticker_last_selection_time, "+
                        "sticker.last_update_time as sticker_last_update_time, "+
                        "sticker.style_background as sticker_style_background, " +
                        "sticker.style_badge_icon as sticker_style_badge_icon, " +
                        "sticker.style_badge_background as sticker_style_badge_background, " +
                        "sticker.title as sticker_title, " +
                        "sticker.guid as sticker_guid, " +
                        "sticker.text as sticker_text, " +
                        "sticker.text_size as sticker_text_size, " +
                        "sticker.text_font as sticker_text_font, " +
                        "sticker.text_color as sticker_text_color, " +
                        "sticker.text_style as sticker_text_style, " +
                        "sticker.flags as sticker_flags " +
                        "from desktop " +
                        "LEFT JOIN sticker " +
                        "ON desktop.id = sticker.desktop_id " +
                        "ORDER BY sticker_last_selection_time ASC";
                break;
            case URI_DESKTOP_PREVIEW_ALL:
                // Same join and ordering as the full desktop query, but each sticker carries only
                // its geometry, selection time and background, with no text, title, guid, badge or
                // update times.
                sqlQuery = "SELECT desktop.background as desktop_background, desktop.name as desktop_name, desktop.id as desktop_id, " +
                        "sticker.id as sticker_id, sticker.angle as sticker_angle, " +
                        "sticker.width as sticker_width, sticker.height as sticker_height, " +
                        "sticker.x as sticker_x, sticker.y as sticker_y, " +
                        "sticker.last_selection_time as sticker_last_selection_time, " +
                        "sticker.style_background as sticker_style_background " +
                        "from desktop LEFT JOIN sticker ON desktop.id = sticker.desktop_id " +
                        "ORDER BY sticker_last_selection_time ASC";
                break;
            case URI_DESKTOP_ID:
                String desktopId = uri.getLastPathSegment();
                // The subquery narrows desktop to one row before the join, so the result is that
                // desktop's stickers, or one row with null sticker columns if it has none; an id
                // with no desktop gives an empty cursor.
                sqlQuery = String.format("SELECT A.background as desktop_background, A.name as desktop_name, A.desktop_guid as desktop_guid, A.id as desktop_id, A.desktop_last_update_time as desktop_last_update_time, " +
                        "sticker.id as sticker_id, sticker.angle as sticker_angle, " +
                        "sticker.width as sticker_width, sticker.height as sticker_height, " +
                        "sticker.x as sticker_x, sticker.y as sticker_y, " +
                        "sticker.last_selection_time as sticker_last_selection_time, "+
                        "sticker.last_update_time as sticker_last_update_time, "+
                        "sticker.style_background as sticker_style_background, " +
                        "sticker.style_badge_icon as sticker_style_badge_icon, " +
                        "sticker.style_badge_background as sticker_style_badge_background, " +
                        "sticker.title as sticker_title, " +
                        "sticker.guid as sticker_guid, " +
                        "sticker.text as sticker_text, " +
                        "sticker.text_size as sticker_text_size, " +
                        "sticker.text_font as sticker_text_font, " +
                        "sticker.text_color as sticker_text_color, " +
                        "sticker.text_style as sticker_text_style, " +
                        "sticker.flags as sticker_flags " +
                        "FROM ( SELECT * FROM desktop where id = %s) AS A " +
                        "LEFT JOIN sticker " +
                        "ON A.id = sticker.desktop_id " +
                        "ORDER BY sticker_last_selection_time ASC", desktopId);
                break;
        }

        SQLiteDatabase db = App.getInstance().getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlQuery, null);
        // getContext() is null only before the provider is attached, in which case the cursor is
        // returned without change tracking.
        if (getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Unmatched URIs leave contentType null, which getType returns as an unknown type.
        String contentType = null;
        switch (uriMatcher.match(uri)) {
            case URI_DESKTOP_ALL:
                contentType = DESKTOP_ALL_CONTENT_TYPE;
                break;
            case URI_STICKER_ALL:
                contentType = STICKER_ALL_CONTENT_TYPE;
                break;
            case URI_DESKTOP_ID:
                contentType = DESKTOP_CONTENT_ITEM_TYPE;
                break;
            case URI_STICKER_ID:
                contentType = STICKER_CONTENT_ITEM_TYPE;
                break;
            case URI_DESKTOP_PREVIEW_ALL:
                contentType = DESKTOP_PREVIEW_ALL_CONTENT_TYPE;
                break;
        }

        return contentType;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        SQLiteDatabase db = App.getInstance().getDbHelper().getWritableDatabase();
        long resultNewRowId = db.insert("sticker", null, values);
        Uri resultUri = Uri.parse(SCHEME + AUTHORITY + DELIMITER + PATH_STICKER_ROOT);
        Uri result = ContentUris.withAppendedId(resultUri, resultNewRowId);
        if(getContext() != null) {
            // Observers of the new row's own URI, including a cursor queried through that same
            // item URI, are told of the insert.
            getContext().getContentResolver().notifyChange(result, null);
        }
        return result;
    }

    /**
     * Only a single sticker URI deletes anything; desktop and collection URIs return 0 and leave
     * the database alone. The id is bound as a selection argument, and an id with no row also
     * yields 0.
     */
    @Override
    public int delete(@NonNull Uri uri,  String selection, String[] selectionArgs) {
        int delCount = 0;
        switch (uriMatcher.match(uri)) {
            case URI_STICKER_ID:
                String id = uri.getLastPathSegment();
                SQLiteDatabase db = App.getInstance().getDbHelper().getWritableDatabase();
                delCount = db.delete("sticker", "id=?", new String[]{id});
                break;
        }
        return delCount;
    }

    /**
     * Updates one sticker or one desktop row chosen by the numeric last segment, binding it as the
     * id argument; selection and selectionArgs are ignored and any other URI returns 0.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String id = uri.getLastPathSegment();
        SQLiteDatabase db = App.getInstance().getDbHelper().getWritableDatabase();
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case URI_STICKER_ID:
                count = db.update("sticker", values, "id=?", new String[]{id});
                break;
            case URI_DESKTOP_ID:
                count = db.update("desktop", values, "id=?", new String[]{id});
                break;
        }
        return count;
    }
}
