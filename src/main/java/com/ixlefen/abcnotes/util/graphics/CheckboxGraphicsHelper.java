/*
 * Draws one checkbox glyph to the left of one text block and records where it went. Callers set it
 * up through the with* setters, call draw, and then call getCheckboxGraphics. draw both paints the
 * glyph and moves the canvas down by the block's height, so successive helpers on one canvas stack
 * their glyphs, and the caller must save and restore the canvas.
 */
package com.ixlefen.abcnotes.util.graphics;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;

import com.ixlefen.abcnotes.model.TextLayout;

public class CheckboxGraphicsHelper {
    private TextLayout layout;
    private Rect checkboxBoundsRectangle;
    private int xPosition;
    private int yPosition;
    private Canvas canvas;
    private TextPaint mSystemTextPaint;

    public static CheckboxGraphicsHelper newInstance() {
        return new CheckboxGraphicsHelper();
    }

    public CheckboxGraphicsHelper withCanvas(Canvas canvas) {
        this.canvas = canvas;
        return this;
    }

    public CheckboxGraphicsHelper withTextLayout(TextLayout layout) {
        this.layout = layout;
        return this;
    }

    public CheckboxGraphicsHelper withCheckboxBounds(Rect checkboxBoundsRectangle) {
        this.checkboxBoundsRectangle = checkboxBoundsRectangle;
        return this;
    }

    public CheckboxGraphicsHelper withSystemTextPaint(TextPaint textPaint) {
        this.mSystemTextPaint = textPaint;
        return this;
    }

    public CheckboxGraphicsHelper draw() {
        if (canvas == null) {
            throw new RuntimeException("Canvas must be not null");
        }
        if (layout == null) {
            throw new RuntimeException("Content layout must be not null");
        }
        if (mSystemTextPaint == null) {
            throw new RuntimeException("Paint for system symbols must be not null");
        }
        if (checkboxBoundsRectangle == null) {
            throw new RuntimeException("Checkbox bounds must be not null");
        }
        int checkboxOffset = checkboxBoundsRectangle.width() * 2;
        // The glyph mirrors the block's first character: text starting with U+2610 draws U+2610,
        // and any other first character draws U+2612. The text must be non-empty for charAt(0) to
        // succeed.
        String checkboxString = (layout.getText().charAt(0) == "\u2610".charAt(0))
                ? "\u2610"
                : "\u2612";
        // x centres the glyph in a column twice its width: a glyph width of 15 gives an offset of
        // 30 and x = 15 - 7 = 8.
        xPosition = checkboxOffset / 2 - checkboxBoundsRectangle.width() / 2;
        // y is a text baseline centred on the block: a block height of 60 and a glyph height of 22
        // give 30 - 11 + 22 = 41, measured from the block's top.
        yPosition = layout.getLayout().getHeight() / 2 - checkboxBoundsRectangle.height() / 2 + checkboxBoundsRectangle.height();
        canvas.drawText(checkboxString, xPosition, yPosition, mSystemTextPaint);
        canvas.translate(0, layout.getLayout().getHeight());
        return this;
    }

    /**
     * Valid only after draw, which sets the positions. commonHeightOffset, the summed height of
     * earlier blocks, turns the block-relative y into one measured from the first block.
     */
    public CheckboxGraphics getCheckboxGraphics(int commonHeightOffset) {
        CheckboxGraphics checkboxGraphics = new CheckboxGraphics();
        checkboxGraphics.setCheckboxBoundsRectangle(checkboxBoundsRectangle);
        checkboxGraphics.setxPosition(xPosition);
        checkboxGraphics.setyPosition(yPosition + commonHeightOffset);
        return checkboxGraphics;
    }
}
