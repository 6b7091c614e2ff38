package com.ixlefen.abcnotes.util.event;

/**
 * Carries the chosen sticker background id; it is 0 until setId is called.
 */
public class StickerBgChangeEvent {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
