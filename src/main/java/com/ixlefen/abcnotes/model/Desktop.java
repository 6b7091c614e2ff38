package com.ixlefen.abcnotes.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One desktop and its stickers. id stays -1 until setId is called, which loaders use to fill the
 * desktop fields from the first cursor row only. bg is a built-in background id as text ("3") or
 * the URL of a picked image.
 */
public class Desktop {
    private int id = -1;
    private String name;
    private String bg;
    private String guid;
    private final List<Sticker> stickers = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * The live list: removing from it removes the sticker from this desktop.
     */
    public List<Sticker> getStickers() {
        return stickers;
    }

    public void addSticker(Sticker sticker) {
        stickers.add(sticker);
    }
}
