package com.ixlefen.abcnotes.util;

/**
 * Shared text drawing values: the default text colour and the StaticLayout spacing arguments.
 */
public class Constants {
    public static final String COLOR_BLACK = "#000000";
    public static final float LINE_SPACING_MULTIPLIER = 1.0f;
    public static final float LINE_ADDITIONAL_VERTICAL_PADDING = 0.0f;
}
