package com.ixlefen.abcnotes.model;

/**
 * A font from the assets: name is the file name without ".ttf", path the asset path
 * (for example "DejaVuSerif" and "fonts/DejaVuSerif.ttf").
 */
public class Font {
    private final String name;
    private final String path;

    public Font(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
