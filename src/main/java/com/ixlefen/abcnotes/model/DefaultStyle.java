/*
 * An immutable value holding the five sticker style fields.
 * StickerEditorActivity.onFabDefStyleClick copies them from the edited sticker, and Common keeps
 * each one under its own preference key.
 */
package com.ixlefen.abcnotes.model;

/**
 * The style new stickers get. Stored by Common.saveDefaultStyle and read by
 * Common.getDefaultStyle.
 */
public class DefaultStyle {
    /**
     * Index of a sticker_bg_<n> drawable, which Common.getStickerBgResource resolves. The stored
     * fallback is 0.
     */
    private final int styleBg;
    private final String textColor;
    private final String textFont;
    /**
     * A percent like Sticker.textSize. The stored fallback is 40.
     */
    private final int textSize;
    private final String textStyle;

    public DefaultStyle(int styleBg, String textColor, String textFont, int textSize, String textStyle) {
        this.styleBg = styleBg;
        this.textColor = textColor;
        this.textFont = textFont;
        this.textSize = textSize;
        this.textStyle = textStyle;
    }

    public int getStyleBg() {
        return styleBg;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getTextFont() {
        return textFont;
    }

    public int getTextSize() {
        return textSize;
    }

    public String getTextStyle() {
        return textStyle;
    }
}
