package com.ixlefen.abcnotes.model;

import android.text.Layout;

/**
 * One checklist row: text is the whole line with its box first, layout the line without its box.
 */
public class TextLayout {
    private final String text;
    private final Layout layout;

    public TextLayout(String text, Layout layout) {
        this.text = text;
        this.layout = layout;
    }

    public String getText() {
        return text;
    }

    public Layout getLayout() {
        return layout;
    }
}
