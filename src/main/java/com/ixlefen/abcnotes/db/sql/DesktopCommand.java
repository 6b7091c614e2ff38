/*
 * Holds the SQL and column names for the desktop table, plus the alias names used when desktops
 * are read together with their stickers. CREATE_TABLE defines the table; the three SELECT strings
 * left-join desktop to sticker on desktop.id = sticker.desktop_id and rename each selected column
 * with a desktop_ or sticker_ prefix, so the id columns of both tables don't clash in one cursor.
 * Code reading these queries must look columns up by the alias constants, not by the plain table
 * column names.
 */
package com.ixlefen.abcnotes.db.sql;

public class DesktopCommand {
    public static final String TABLE_NAME = "desktop";

    /**
     * The table has only id, name, desktop_last_update_time, desktop_guid and background;
     * DESKTOP_ID, DESKTOP_NAME and DESKTOP_BG are not columns of it but aliases used in the
     * SELECTs.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +" " +
            "( id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "name TEXT, " +
            "desktop_last_update_time INTEGER, " +
            "desktop_guid TEXT, " +
            "background TEXT);";

    /**
     * ID, NAME, DESKTOP_LAST_UPDATE_TIME, DESKTOP_GUID and BACKGROUND are real table columns;
     * DESKTOP_LAST_UPDATE_TIME and DESKTOP_GUID also serve as their own aliases, since the queries
     * select them under the same name.
     */
    public static final String ID = "id";
    /**
     * Alias for desktop.id in joined results, needed because sticker.id is selected too and both
     * would otherwise be named id.
     */
    public static final String DESKTOP_ID = "desktop_id";
    public static final String NAME = "name";
    public static final String DESKTOP_NAME = "desktop_name";
    public static final String DESKTOP_LAST_UPDATE_TIME = "desktop_last_update_time";
    public static final String DESKTOP_GUID = "desktop_guid";
    public static final String BACKGROUND = "background";
    /**
     * Alias for desktop.background, a TEXT column into which DatabaseHelper writes the numbers 0
     * to 14 as strings.
     */
    public static final String DESKTOP_BG = "desktop_background";

    /**
     * Each sticker_ alias is the sticker table's column name with a sticker_ prefix (x becomes
     * sticker_x), so a cursor over the join can tell sticker fields from desktop fields.
     */
    public static final String STICKER_ID = "sticker_id";
    public static final String STICKER_GUID = "sticker_guid";
    public static final String STICKER_TITLE = "sticker_title";
    public static final String STICKER_TEXT = "sticker_text";
    public static final String STICKER_ANGLE = "sticker_angle";
    public static final String STICKER_WIDTH = "sticker_width";
    public static final String STICKER_HEIGHT = "sticker_height";
    public static final String STICKER_X = "sticker_x";
    public static final String STICKER_Y = "sticker_y";
    public static final String STICKER_LAST_SELECTION_TIME = "sticker_last_selection_time";
    public static final String STICKER_LAST_UPDATE_TIME = "sticker_last_update_time";
    public static final String STICKER_STYLE_BADGE_ICON = "sticker_style_badge_icon";
    public static final String STICKER_STYLE_BADGE_BACKGROUND = "sticker_style_badge_background";
    public static final String STICKER_STYLE_BACKGROUND = "sticker_style_background";
    public static final String STICKER_TEXT_SIZE = "sticker_text_size";
    public static final String STICKER_TEXT_STYLE = "sticker_text_style";
    public static final String STICKER_TEXT_FONT = "sticker_text_font";
    public static final String STICKER_TEXT_COLOR = "sticker_text_color";
    /**
     * Aliases sticker.flags; only SELECT_DESKTOPS and SELECT_DESKTOP_BY_ID select it.
     */
    public static final String STICKER_FLAGS = "sticker_flags";

    /**
     * Returns each desktop with all its sticker columns, one row per sticker. Because of the LEFT
     * JOIN, a desktop with no stickers still gives one row whose sticker_ columns are all null, so
     * a reader must check sticker_id for null before building a sticker. Each line builds
     * "table.column as alias, " and the last item drops the comma before " from". Rows sort by
     * sticker_last_selection_time ascending across all desktops; SQLite puts nulls first, so
     * sticker-less desktops come first, and rows of different desktops can be interleaved.
     */
    public static final String SELECT_DESKTOPS = "SELECT " +
            "desktop.background as ".concat(DESKTOP_BG).concat(", ") +
            "desktop.name as ".concat(DESKTOP_NAME).concat(", ") +
            "desktop.desktop_guid as ".concat(DESKTOP_GUID).concat(", ") +
            "desktop.id as ".concat(DESKTOP_ID).concat(", ") +
            "desktop.desktop_last_update_time as ".concat(DESKTOP_LAST_UPDATE_TIME).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.ID).concat(" as ").concat(STICKER_ID).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.ANGLE).concat(" as ").concat(STICKER_ANGLE).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.WIDTH).concat(" as ").concat(STICKER_WIDTH).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.HEIGHT).concat(" as ").concat(STICKER_HEIGHT).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.X).concat(" as ").concat(STICKER_X).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.Y).concat(" as ").concat(STICKER_Y).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.LAST_SELECTION_TIME).concat(" as ").concat(STICKER_LAST_SELECTION_TIME).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.LAST_UPDATE_TIME).concat(" as ").concat(STICKER_LAST_UPDATE_TIME).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.STYLE_BACKGROUND).concat(" as ").concat(STICKER_STYLE_BACKGROUND).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.STYLE_BADGE_ICON).concat(" as ").concat(STICKER_STYLE_BADGE_ICON).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.STYLE_BADGE_BACKGROUND).concat(" as ").concat(STICKER_STYLE_BADGE_BACKGROUND).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.TITLE).concat(" as ").concat(STICKER_TITLE).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.GUID).concat(" as ").concat(STICKER_GUID).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.TEXT).concat(" as ").concat(STICKER_TEXT).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.TEXT_SIZE).concat(" as ").concat(STICKER_TEXT_SIZE).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.TEXT_FONT).concat(" as ").concat(STICKER_TEXT_FONT).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.TEXT_COLOR).concat(" as ").concat(STICKER_TEXT_COLOR).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.TEXT_STYLE).concat(" as ").concat(STICKER_TEXT_STYLE).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.FLAGS).concat(" as ").concat(STICKER_FLAGS) +
            " from desktop LEFT JOIN sticker ON desktop.id = sticker.desktop_id " +
            "ORDER BY "+ STICKER_LAST_SELECTION_TIME +" ASC";

    /**
     * Lighter variant of SELECT_DESKTOPS: from the desktop only background, name and id, and from
     * a sticker only id, angle, size, position, selection time and background style. It has no
     * GUID, title, text, badge or flags aliases, so a reader shared with SELECT_DESKTOPS must not
     * expect them. The same null rows and ordering apply.
     */
    public static final String SELECT_DESKTOPS_PREVIEW = "SELECT " +
            "desktop.background as ".concat(DESKTOP_BG).concat(", ") +
            "desktop.name as ".concat(DESKTOP_NAME).concat(", ") +
            "desktop.id as ".concat(DESKTOP_ID).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.ID).concat(" as ").concat(STICKER_ID).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.ANGLE).concat(" as ").concat(STICKER_ANGLE).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.WIDTH).concat(" as ").concat(STICKER_WIDTH).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.HEIGHT).concat(" as ").concat(STICKER_HEIGHT).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.X).concat(" as ").concat(STICKER_X).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.Y).concat(" as ").concat(STICKER_Y).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.LAST_SELECTION_TIME).concat(" as ").concat(STICKER_LAST_SELECTION_TIME).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.STYLE_BACKGROUND).concat(" as ").concat(STICKER_STYLE_BACKGROUND) +
            " from desktop LEFT JOIN sticker ON desktop.id = sticker.desktop_id " +
            "ORDER BY "+ STICKER_LAST_SELECTION_TIME +" ASC";

    /**
     * Same columns as SELECT_DESKTOPS for one desktop: %s is a format placeholder for the desktop
     * id, so formatting with 3 gives "where id = 3", and the subquery aliased A narrows desktop to
     * that row before the join. An id with no desktop gives no rows; a desktop without stickers
     * gives one row with null sticker_ columns. The value is inserted as raw text and must be a
     * plain number.
     */
    public static final String SELECT_DESKTOP_BY_ID = "SELECT " +
            "A.background as ".concat(DESKTOP_BG).concat(", ") +
            "A.name as ".concat(DESKTOP_NAME).concat(", ") +
            "A.desktop_guid as ".concat(DESKTOP_GUID).concat(", ") +
            "A.id as ".concat(DESKTOP_ID).concat(", ") +
            "A.desktop_last_update_time as ".concat(DESKTOP_LAST_UPDATE_TIME).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.ID).concat(" as ").concat(STICKER_ID).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.ANGLE).concat(" as ").concat(STICKER_ANGLE).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.WIDTH).concat(" as ").concat(STICKER_WIDTH).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.HEIGHT).concat(" as ").concat(STICKER_HEIGHT).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.X).concat(" as ").concat(STICKER_X).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.Y).concat(" as ").concat(STICKER_Y).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.LAST_SELECTION_TIME).concat(" as ").concat(STICKER_LAST_SELECTION_TIME).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.LAST_UPDATE_TIME).concat(" as ").concat(STICKER_LAST_UPDATE_TIME).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.STYLE_BACKGROUND).concat(" as ").concat(STICKER_STYLE_BACKGROUND).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.STYLE_BADGE_ICON).concat(" as ").concat(STICKER_STYLE_BADGE_ICON).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.STYLE_BADGE_BACKGROUND).concat(" as ").concat(STICKER_STYLE_BADGE_BACKGROUND).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.TITLE).concat(" as ").concat(STICKER_TITLE).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.GUID).concat(" as ").concat(STICKER_GUID).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.TEXT).concat(" as ").concat(STICKER_TEXT).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.TEXT_SIZE).concat(" as ").concat(STICKER_TEXT_SIZE).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.TEXT_FONT).concat(" as ").concat(STICKER_TEXT_FONT).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.TEXT_COLOR).concat(" as ").concat(STICKER_TEXT_COLOR).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.TEXT_STYLE).concat(" as ").concat(STICKER_TEXT_STYLE).concat(", ") +
            StickerCommand.TABLE_NAME.concat(".").concat(StickerCommand.FLAGS).concat(" as ").concat(STICKER_FLAGS) +
            " FROM ( SELECT * FROM desktop where id = %s) AS A LEFT JOIN sticker ON A.id = sticker.desktop_id " +
            "ORDER BY "+ STICKER_LAST_SELECTION_TIME +" ASC";
}
