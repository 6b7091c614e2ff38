/*
 * A mutable bean that carries one sticker row between the database and the editor.
 * Common.getAssetStickers fills it from JSON, and StickerUtils.loadSticker supplies it to
 * StickerEditorActivity. On Done, only the content, style and badge fields, plus a fresh update
 * time, are written back; position, size and angle are left untouched.
 */
package com.ixlefen.abcnotes.model;

/**
 * One sticker as stored in the sticker table. x and y are a PointG (desktop centre, desktop-size
 * units), width and height fractions of the desktop size, textSize a percent 0..100, textStyle
 * a style name ("STYLE_CHECKBOX" marks a checklist), and a negative badge field means no badge.
 */
public class Sticker {
    /**
     * Row id. The editor addresses the row by its URI and never by this field.
     */
    private int id;
    /**
     * Desktop row the sticker belongs to. StickerEditorActivity uses it to find
     * desktop_bg_<id>.png when the desktop's background is a picked image.
     */
    private int desktopId;
    /**
     * Seconds since the epoch, narrowed to int. getAssetStickers sets this and lastUpdateTime to
     * the same value.
     */
    private int lastSelectionTime;
    /**
     * onFabDoneClick writes the update time straight to the last_update_time column, not through
     * this field.
     */
    private int lastUpdateTime;
    /**
     * On an 800 x 600 desktop the size is 600, so x = 0.25 gives screen x 400 + 0.25 * 600 = 550.
     */
    private float x;
    private float y;
    /**
     * Whole degrees.
     */
    private int angle;
    /**
     * On a 1000 x 2000 desktop the size is 1000, so width 0.5 is 500 px.
     */
    private float width;
    private float height;
    private String title;
    private String text;
    private int textSize;
    /**
     * Index of sticker_bg_<n>, one of the AccessUtils.getStickerBgCount() bundled backgrounds.
     */
    private int styleBg;
    private String textStyle;
    private String textColor;
    /**
     * A font name without ".ttf". Common.getAssetFontByName returns null when no asset matches.
     */
    private String textFont;
    /**
     * Resolved through Common.getBadgeBgResource.
     */
    private int styleBadgeBg;
    /**
     * Resolved through Common.getBadgeResource.
     */
    private int styleBadgeIcon;
    /**
     * getAssetStickers gives each default sticker a new random UUID.
     */
    private String guid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDesktopId() {
        return desktopId;
    }

    public void setDesktopId(int desktopId) {
        this.desktopId = desktopId;
    }

    public int getLastSelectionTime() {
        return lastSelectionTime;
    }

    public void setLastSelectionTime(int lastSelectionTime) {
        this.lastSelectionTime = lastSelectionTime;
    }

    public int getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(int lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getStyleBg() {
        return styleBg;
    }

    public void setStyleBg(int styleBg) {
        this.styleBg = styleBg;
    }

    public String getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(String textStyle) {
        this.textStyle = textStyle;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getTextFont() {
        return textFont;
    }

    public void setTextFont(String textFont) {
        this.textFont = textFont;
    }

    public int getStyleBadgeBg() {
        return styleBadgeBg;
    }

    public void setStyleBadgeBg(int styleBadgeBg) {
        this.styleBadgeBg = styleBadgeBg;
    }

    public int getStyleBadgeIcon() {
        return styleBadgeIcon;
    }

    public void setStyleBadgeIcon(int styleBadgeIcon) {
        this.styleBadgeIcon = styleBadgeIcon;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
