/*
 * Renders text as a checklist: the text is laid out beside a left column, and one checkbox glyph
 * for each layout block is drawn in that column. draw validates its inputs, measures the glyph,
 * paints all blocks in one pass and all glyphs in a second, each pass inside its own canvas save
 * and restore so the caller's canvas state is unchanged. It also fills the list of hit areas that
 * getCheckboxList returns. Null blocks are skipped in both passes, so an index into the list names
 * the same block in each.
 */
package com.ixlefen.abcnotes.util.graphics;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextPaint;

import com.ixlefen.abcnotes.model.TextLayout;
import com.ixlefen.abcnotes.util.Common;
import com.ixlefen.abcnotes.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class CheckboxHelper {
    private Canvas canvas;
    private String content;
    private TextPaint mSystemTextPaint;
    private TextPaint mContentTextPaint;
    private int width;

    private List<CheckboxGraphics> checkboxList = new ArrayList<>();

    public static CheckboxHelper newInstance() {
        return new CheckboxHelper();
    }

    public CheckboxHelper withCanvas(Canvas canvas) {
        this.canvas = canvas;
        return this;
    }

    public CheckboxHelper withData(String textContent) {
        this.content = textContent;
        return this;
    }

    public CheckboxHelper withSystemTextPaint(TextPaint textPaint) {
        this.mSystemTextPaint = textPaint;
        return this;
    }

    public CheckboxHelper withContentTextPaint(TextPaint textPaint) {
        this.mContentTextPaint = textPaint;
        return this;
    }

    public CheckboxHelper withContainerWidth(int width) {
        this.width = width;
        return this;
    }


    public CheckboxHelper draw() {
        // A fresh list on every draw stops hit areas from earlier frames piling up; before any
        // draw the list is empty.
        this.checkboxList = new ArrayList<>();
        if (canvas == null) {
            throw new RuntimeException("Canvas must be not null");
        }
        if (content == null) {
            throw new RuntimeException("Content must be not null");
        }
        if (mSystemTextPaint == null) {
            throw new RuntimeException("Paint for system symbols must be not null");
        }
        if (mContentTextPaint == null) {
            throw new RuntimeException("Paint for content symbols must be not null");
        }
        // Width is checked only against zero; width minus the checkbox column becomes the wrap
        // width for the text.
        if (width == 0) {
            throw new RuntimeException("Width must be more than 0");
        }

        Rect boundsRectangle = new Rect();
        // The empty-box glyph, measured with the system paint, sizes the column for every row:
        // offset = 2 × glyph width. For example, a 15 px glyph gives a 30 px column, so text wraps
        // at width - 30.
        mSystemTextPaint.getTextBounds("\u2610", 0, 1, boundsRectangle);
        int checkboxOffset = boundsRectangle.width() * 2;
        List<TextLayout> contentLayoutList = Common.stringToLayouts(content, mContentTextPaint, width - checkboxOffset,
                Layout.Alignment.ALIGN_NORMAL,
                Constants.LINE_SPACING_MULTIPLIER, Constants.LINE_ADDITIONAL_VERTICAL_PADDING);


        canvas.save();
        // Blocks are drawn to the right of the column and stacked by translating down by each
        // block's height.
        canvas.translate(checkboxOffset, 0);
        if (contentLayoutList != null) {
            for (TextLayout contentLayout : contentLayoutList) {
                if (contentLayout != null) {
                    contentLayout.getLayout().draw(canvas);
                    canvas.translate(0, contentLayout.getLayout().getHeight());
                }
            }
        }
        canvas.restore();


        canvas.save();
        if (contentLayoutList != null) {
            // commonHeight sums the heights of blocks already handled: heights 60 and 45 give
            // offsets 0 and 60, and then 105 for a third block.
            int commonHeight = 0;
            CheckboxGraphicsHelper checkboxGraphicsHelper;
            CheckboxGraphics checkboxGraphics;
            for (TextLayout contentLayout : contentLayoutList) {
                if (contentLayout != null) {
                    // Each helper translates the canvas down by its block's height, which keeps
                    // each glyph aligned with the block drawn for it in the first pass.
                    checkboxGraphicsHelper = CheckboxGraphicsHelper.newInstance()
                            .withCanvas(canvas)
                            .withTextLayout(contentLayout)
                            .withCheckboxBounds(boundsRectangle)
                            .withSystemTextPaint(mSystemTextPaint)
                            .draw();

                    checkboxGraphics = checkboxGraphicsHelper.getCheckboxGraphics(commonHeight);
                    checkboxList.add(checkboxGraphics);
                    commonHeight += contentLayout.getLayout().getHeight();
                }
            }
        }
        canvas.restore();
        return this;
    }

    public List<CheckboxGraphics> getCheckboxList() {
        return checkboxList;
    }
}
