package com.ixlefen.abcnotes.util.event;

/**
 * Carries the text size as a percent 0..100; it is 0 until setPercent is called.
 */
public class TextSizeChangeEvent {
    private int percent;

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
