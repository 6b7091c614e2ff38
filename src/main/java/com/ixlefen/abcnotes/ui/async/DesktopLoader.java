/*
 * Loads one desktop and its stickers from the content resolver and returns them through the Loader
 * framework as a single Desktop. Starting the loader forces a load. onForceLoad puts in a fresh
 * Desktop and queries synchronously on the calling thread, and loadDesktop fills that instance row
 * by row before passing it to deliverResult. The desktop field is the shared state. It is replaced
 * before each load and whenever a result arrives after reset, so a load never adds stickers to an
 * object built by an earlier load.
 */
package com.ixlefen.abcnotes.ui.async;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;

import com.ixlefen.abcnotes.model.Desktop;
import com.ixlefen.abcnotes.model.Sticker;
import com.ixlefen.abcnotes.util.Common;

public class DesktopLoader extends Loader<Desktop> {

    private final int desktopId;
    /**
     * Result under construction; because releaseResources swaps in a new instance instead of
     * clearing this one, a Desktop already handed to a receiver keeps its contents.
     */
    private Desktop desktop;

    public DesktopLoader(Context context, int desktopId) {
        super(context);
        this.desktopId = desktopId;
        desktop = new Desktop();
    }

    @Override
    protected void onStartLoading() {
        // Every start runs a full query; no earlier result is redelivered from a cache.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {

        super.onStopLoading();
    }

    @Override
    protected void onReset() {
        super.onReset();
    }

    @Override
    public void onForceLoad() {
        super.onForceLoad();
        // The fresh Desktop must be in place before loadDesktop runs, otherwise its id check would
        // see the previous desktop's id and new stickers would be appended to the old list.
        releaseResources();
        loadDesktop();
    }

    @Override
    public void deliverResult(Desktop desktop) {
        // After reset the result is discarded; while stopped but not reset it is neither delivered
        // nor released.
        if (isReset()) {
            releaseResources();
        } else if (isStarted()) {
            super.deliverResult(desktop);
        }
    }

    private void releaseResources() {
        desktop = new Desktop();
    }

    private void loadDesktop() {
        Uri desktopUri = Common.getDesktopUriById(desktopId);
        // Every row returned becomes one sticker, and the desktop's own columns are read from the
        // same rows.
        Cursor desktopCursor = getContext().getContentResolver().query(desktopUri, null, null, null, "null");
        // With a null cursor nothing is delivered at all, while a cursor with zero rows still
        // delivers an empty Desktop.
        if (desktopCursor != null) {
            while (desktopCursor.moveToNext()) {
                // Desktop columns are copied only while getId() is still negative, so in practice
                // from the first row; once that row sets a non-negative id, later rows add only
                // stickers.
                if (desktop.getId() < 0) {
                    int desktopId = desktopCursor.getInt(desktopCursor.getColumnIndex("desktop_id"));
                    String desktopName = desktopCursor.getString(desktopCursor.getColumnIndex("desktop_name"));
                    String desktopBg = desktopCursor.getString(desktopCursor.getColumnIndex("desktop_background"));
                    String guid = desktopCursor.getString(desktopCursor.getColumnIndex("desktop_guid"));
                    desktop.setId(desktopId);
                    desktop.setName(desktopName);
                    desktop.setBg(desktopBg);
                    desktop.setGuid(guid);
                }
                int stickerId = desktopCursor.getInt(desktopCursor.getColumnIndex("sticker_id"));
                int stickerLastSelTime = desktopCursor.getInt(desktopCursor.getColumnIndex("sticker_last_selection_time"));
                float stickerX = desktopCursor.getFloat(desktopCursor.getColumnIndex("sticker_x"));
                float stickerY = desktopCursor.getFloat(desktopCursor.getColumnIndex("sticker_y"));
                int stickerAngle = desktopCursor.getInt(desktopCursor.getColumnIndex("sticker_angle"));
                float stickerWidthFactor = desktopCursor.getFloat(desktopCursor.getColumnIndex("sticker_width"));
                float stickerHeightFactor = desktopCursor.getFloat(desktopCursor.getColumnIndex("sticker_height"));
                String stickerTitle = desktopCursor.getString(desktopCursor.getColumnIndex("sticker_title"));
                String stickerText = desktopCursor.getString(desktopCursor.getColumnIndex("sticker_text"));
                int stickerTextSize = desktopCursor.getInt(desktopCursor.getColumnIndex("sticker_text_size"));
                int stickerBg = desktopCursor.getInt(desktopCursor.getColumnIndex("sticker_style_background"));
                String stickerTextStyle = desktopCursor.getString(desktopCursor.getColumnIndex("sticker_text_style"));
                String stickerTextColor = desktopCursor.getString(desktopCursor.getColumnIndex("sticker_text_color"));
                String stickerTextFont = desktopCursor.getString(desktopCursor.getColumnIndex("sticker_text_font"));
                String stickerGuid = desktopCursor.getString(desktopCursor.getColumnIndex("sticker_guid"));
                int idBadgeBg = desktopCursor.getInt(desktopCursor.getColumnIndex("sticker_style_badge_background"));
                int idBadgeBgIcon = desktopCursor.getInt(desktopCursor.getColumnIndex("sticker_style_badge_icon"));

                Sticker sticker = new Sticker();
                sticker.setId(stickerId);
                sticker.setLastSelectionTime(stickerLastSelTime);
                sticker.setX(stickerX);
                sticker.setY(stickerY);
                sticker.setAngle(stickerAngle);
                sticker.setWidth(stickerWidthFactor);
                sticker.setHeight(stickerHeightFactor);
                sticker.setTitle(stickerTitle);
                sticker.setText(stickerText);
                sticker.setTextSize(stickerTextSize);
                sticker.setStyleBg(stickerBg);
                sticker.setTextStyle(stickerTextStyle);
                sticker.setTextColor(stickerTextColor);
                sticker.setTextFont(stickerTextFont);
                sticker.setStyleBadgeBg(idBadgeBg);
                sticker.setStyleBadgeIcon(idBadgeBgIcon);
                sticker.setGuid(stickerGuid);
                // The sticker's desktop id comes from the Desktop set by the first row, not from a
                // column of this row.
                sticker.setDesktopId(desktop.getId());
                desktop.addSticker(sticker);
            }
            // The cursor is closed before delivery, so it is released whatever the receiver does
            // with the result.
            desktopCursor.close();
            deliverResult(desktop);
        }
    }

}
