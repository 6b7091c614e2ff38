/*
 * Holds the SQL and column names for the sticker table: CREATE_TABLE defines it, the constants
 * name each column, and two SELECT strings read stickers directly from the table without a join,
 * listing columns in the same order.
 */
package com.ixlefen.abcnotes.db.sql;

public class StickerCommand {
    public static final String TABLE_NAME = "sticker";

    /**
     * desktop_id matches desktop.id in the joins of DesktopCommand, which is how a sticker belongs
     * to a desktop. The two badge columns default to -1 when an insert leaves them out; flags is
     * REAL.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +" " +
            "( id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "desktop_id INTEGER, " +
            "angle INTEGER, " +
            "width REAL, " +
            "height REAL, " +
            "x REAL, " +
            "y REAL, " +
            "last_selection_time INTEGER, " +
            "last_update_time INTEGER, " +
            "style_background INTEGER, " +
            "style_badge_icon INTEGER DEFAULT -1, " +
            "style_badge_background INTEGER DEFAULT -1, " +
            "title TEXT, " +
            "guid TEXT, " +
            "text TEXT, " +
            "text_size INTEGER, " +
            "text_font TEXT, " +
            "text_color TEXT, " +
            "text_style TEXT, " +
            "flags REAL);";

    /**
     * Renaming one of these changes the table and the sticker.column references in
     * DesktopCommand's joins, but not the literal sticker_ alias strings there.
     */
    public static final String ID = "id";
    public static final String DESKTOP_ID = "desktop_id";
    public static final String ANGLE = "angle";
    public static final String GUID = "guid";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String X = "x";
    public static final String Y = "y";
    public static final String LAST_SELECTION_TIME = "last_selection_time";
    public static final String LAST_UPDATE_TIME = "last_update_time";
    public static final String STYLE_BACKGROUND = "style_background";
    public static final String STYLE_BADGE_ICON = "style_badge_icon";
    public static final String STYLE_BADGE_BACKGROUND = "style_badge_background";
    public static final String TITLE = "title";
    public static final String TEXT = "text";
    public static final String TEXT_SIZE = "text_size";
    public static final String TEXT_FONT = "text_font";
    public static final String TEXT_COLOR = "text_color";
    public static final String TEXT_STYLE = "text_style";
    public static final String FLAGS = "flags";

    /**
     * Reads the stickers of all desktops under their plain column names, in no stated order.
     */
    public static final String SELECT_STICKERS = "SELECT " +
            ID + ", " +
            DESKTOP_ID + ", " +
            ANGLE +", " +
            WIDTH + ", " +
            HEIGHT + ", " +
            X +", " +
            Y + ", " +
            LAST_SELECTION_TIME +", " +
            LAST_UPDATE_TIME + ", " +
            STYLE_BACKGROUND + ", " +
            STYLE_BADGE_ICON +", " +
            STYLE_BADGE_BACKGROUND +", " +
            TITLE +", " +
            GUID +", " +
            TEXT +", " +
            TEXT_SIZE + ", " +
            TEXT_FONT + ", " +
            TEXT_COLOR + ", " +
            TEXT_STYLE + ", " +
            FLAGS +
            " from sticker";

    /**
     * Same columns as SELECT_STICKERS for one sticker; %s is a format placeholder for the id, so
     * 12 gives "where id = 12", and an unknown id gives an empty result.
     */
    public static final String SELECT_STICKER_BY_ID = "SELECT " +
            ID + ", " +
            DESKTOP_ID + ", " +
            ANGLE +", " +
            WIDTH + ", " +
            HEIGHT + ", " +
            X +", " +
            Y + ", " +
            LAST_SELECTION_TIME +", " +
            LAST_UPDATE_TIME + ", " +
            STYLE_BACKGROUND + ", " +
            STYLE_BADGE_ICON +", " +
            STYLE_BADGE_BACKGROUND +", " +
            TITLE +", " +
            GUID +", " +
            TEXT +", " +
            TEXT_SIZE + ", " +
            TEXT_FONT + ", " +
            TEXT_COLOR + ", " +
            TEXT_STYLE + ", " +
            FLAGS +
            " from sticker where id = %s";
}
