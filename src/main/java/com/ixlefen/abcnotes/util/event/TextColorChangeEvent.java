package com.ixlefen.abcnotes.util.event;

/**
 * Carries the chosen colour as an ARGB int; it is 0 until setColor is called.
 */
public class TextColorChangeEvent {
    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
