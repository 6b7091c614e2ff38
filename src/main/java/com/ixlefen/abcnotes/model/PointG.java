package com.ixlefen.abcnotes.model;

/**
 * A point relative to the desktop centre, in desktop-size units: (0, 0) is the centre, and 0.5
 * is half the smaller desktop side (see Common.toPointF and Common.toPointG).
 */
public class PointG {
    private final float x;
    private final float y;

    public PointG(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
