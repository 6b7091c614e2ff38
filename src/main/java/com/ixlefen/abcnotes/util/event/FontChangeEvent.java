/*
 * Event carrying a single Font, which stays null until setFont assigns one.
 */
package com.ixlefen.abcnotes.util.event;

import com.ixlefen.abcnotes.model.Font;

public class FontChangeEvent {
    private Font font;

    public void setFont(Font font) {
        this.font = font;
    }

    public Font getFont() {
        return font;
    }
}
