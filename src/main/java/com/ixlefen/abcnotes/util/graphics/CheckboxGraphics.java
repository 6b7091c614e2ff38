/*
 * Holds a checkbox glyph's measured bounds and its drawing position, and turns them into a hit
 * rectangle in view coordinates. getBoundsRectangle needs setCheckboxBoundsRectangle to have been
 * called first.
 */
package com.ixlefen.abcnotes.util.graphics;

import android.graphics.Rect;

public class CheckboxGraphics {
    private Rect checkboxBoundsRectangle;
    private int xPosition;
    private int yPosition;

    public CheckboxGraphics() {
    }

    /**
     * Each edge of the glyph rectangle is doubled and then offset by the position. For example,
     * bounds left 1, top -20, right 15, bottom 2 at x 8, y 41 give left 10, top 1, right 38,
     * bottom 45.
     */
    public Rect getBoundsRectangle() {
        Rect boundsRectangle = new Rect();
        boundsRectangle.top = yPosition + checkboxBoundsRectangle.top * 2;
        boundsRectangle.bottom = yPosition + checkboxBoundsRectangle.bottom * 2;
        boundsRectangle.left = xPosition + checkboxBoundsRectangle.left * 2;
        boundsRectangle.right = xPosition + checkboxBoundsRectangle.right * 2;
        return boundsRectangle;
    }

    public void setCheckboxBoundsRectangle(Rect checkboxBoundsRectangle) {
        this.checkboxBoundsRectangle = checkboxBoundsRectangle;
    }

    public void setxPosition(int xPosition) {
        this.xPosition = xPosition;
    }

    public void setyPosition(int yPosition) {
        this.yPosition = yPosition;
    }
}
