/*
 * Custom view that paints a string either as one aligned StaticLayout or, in checkbox style, as a
 * checklist drawn by CheckboxHelper, and toggles checklist entries on tap. setText converts the
 * raw text through Common according to the current style and stores it. onDraw renders the stored
 * content, and in checkbox style it keeps the helper so its recorded hit areas last until the next
 * draw. A single-finger ACTION_DOWN inside one of those areas rewrites the text through
 * Common.updateCheckbox, redraws the view and reports the new text to the registered callback.
 */
package com.ixlefen.abcnotes.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixlefen.abcnotes.App;
import com.ixlefen.abcnotes.model.Font;
import com.ixlefen.abcnotes.util.Common;
import com.ixlefen.abcnotes.util.Constants;
import com.ixlefen.abcnotes.util.graphics.CheckboxGraphics;
import com.ixlefen.abcnotes.util.graphics.CheckboxHelper;
import com.ixlefen.abcnotes.view.sticker.StickerView;

public class CustomTextView extends View {

    private static final String TAG = CustomTextView.class.getSimpleName();
    /**
     * Style is a string compared by value: STYLE_CHECKBOX switches drawing, conversion and touch
     * handling, and the other values choose alignment.
     */
    private String textStyle = "STYLE_LEFT";
    private String textColor = Constants.COLOR_BLACK;
    /**
     * Content after conversion in updateTextResult; it is null until setText, and onDraw draws
     * nothing while it is null.
     */
    private CharSequence currentContent;
    private TextPaint mTextPaintContent;
    /**
     * Separate paint for checkbox glyphs; it shares colour and size with the content paint but
     * keeps its own typeface.
     */
    private TextPaint mSystemTextPaint;
    private Font font;
    /**
     * Replaced on each checkbox-style draw. onTouchEvent reads its hit areas, so taps before the
     * first such draw do nothing.
     */
    private CheckboxHelper checkboxHelper;
    private CustomTextViewActions callback;
    private Layout contentLayout;

    public CustomTextView(Context context) {
        super(context);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    public void setText(String text) {
        updateTextResult(text);
        invalidate();
    }

    private void init() {
        initTextPaint();
    }

    public TextPaint getTextPaintContent() {
        return mTextPaintContent;
    }

    private void initTextPaint() {
        // Runs from init, when textColor still holds its default and font is null, so the content
        // paint starts with SANS_SERIF.
        int color = Color.parseColor(textColor);

        // paint for the main content
        mTextPaintContent = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaintContent.setColor(color);
        mTextPaintContent.setStyle(Paint.Style.FILL);
        mTextPaintContent.setTypeface(getTypeface());

        // paint for system fonts (checkboxes)
        mSystemTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mSystemTextPaint.setColor(color);
        mSystemTextPaint.setStyle(Paint.Style.FILL);
        // The system paint always uses the bundled DejaVuSans asset, whatever font is selected.
        mSystemTextPaint.setTypeface(getSystemTypeface());
    }

    private Typeface getTypeface() {
        if (font != null) {
            // A new Typeface is created from the asset path on every call; a null font falls back
            // to SANS_SERIF.
            AssetManager assetManager = App.getInstance().getAssets();
            return Typeface.createFromAsset(assetManager, font.getPath());
        }
        return Typeface.SANS_SERIF;
    }

    private Typeface getSystemTypeface() {
        return Typeface.createFromAsset(App.getInstance().getAssets(), "fonts/system/DejaVuSans.ttf");
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentContent != null) {
            drawText(canvas);
        }
    }


    private void drawText(Canvas canvas) {
        // Checkbox style builds a new helper each frame at the view's current width;
        // CheckboxHelper throws if that width is 0.
        if (textStyle.equals("STYLE_CHECKBOX")) {
            checkboxHelper = CheckboxHelper.newInstance()
                    .withContentTextPaint(mTextPaintContent)
                    .withSystemTextPaint(mSystemTextPaint)
                    .withCanvas(canvas)
                    .withData(currentContent.toString())
                    .withContainerWidth(this.getWidth())
                    .draw();
        } else {
            // Other styles lay out the whole content as one block sized to the view width.
            contentLayout = createContentLayout(currentContent, mTextPaintContent);
            contentLayout.draw(canvas);
        }
    }

    private void updateTextResult(String text) {
        // The conversion chosen depends on the style at the time of the call. setTextStyle does
        // not redo it, so the stored content keeps the form from the last setText.
        if (textStyle.equals("STYLE_CHECKBOX")) {
            currentContent = Common.updateCheckboxes(text);
        } else {
            currentContent = Common.convertToCheckboxSpannable(text);
        }
    }

    private StaticLayout createContentLayout(CharSequence workingText, TextPaint workingTextPaint) {
        Layout.Alignment textViewAlignment;
        // Any style not matched by a case falls back to ALIGN_NORMAL.
        switch (textStyle) {
            case "STYLE_LEFT":
                textViewAlignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case "STYLE_CENTER":
                textViewAlignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case "STYLE_RIGHT =":
                textViewAlignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            default:
                textViewAlignment = Layout.Alignment.ALIGN_NORMAL;
        }

        return new StaticLayout(workingText, workingTextPaint, this.getWidth(),
                textViewAlignment, Constants.LINE_SPACING_MULTIPLIER, Constants.LINE_ADDITIONAL_VERTICAL_PADDING, false /* include padding */);
    }

    /**
     * Size goes to both paints so glyphs and text scale together; CheckboxHelper measures the
     * glyph column from the system paint at draw time.
     */
    public void setTextSize(float size) {
        mTextPaintContent.setTextSize(size);
        mSystemTextPaint.setTextSize(size);
        invalidate();
    }

    public void setTextStyle(String style) {
        if (style != null) {
            this.textStyle = style;
            invalidate();
        }
    }

    /**
     * textColor is assigned before parsing. If Color.parseColor throws IllegalArgumentException on
     * an unrecognised string, the field holds that string while both paints keep their old colour.
     */
    public void setTextColor(String color) {
        if (color != null) {
            this.textColor = color;
            int parsedColor = Color.parseColor(textColor);
            mTextPaintContent.setColor(parsedColor);
            mSystemTextPaint.setColor(parsedColor);
            invalidate();
        }
    }

    /**
     * Only the content paint gets the new typeface; if the lookup yields null, getTypeface falls
     * back to SANS_SERIF.
     */
    public void setTextFont(String fontName) {
        if (fontName != null) {
            font = Common.getAssetFontByName(fontName);
            mTextPaintContent.setTypeface(getTypeface());
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, event.getAction() + " PC:" + event.getPointerCount());
        // ACTION_UP and ACTION_CANCEL are not consumed; every other action goes on to the checks
        // below.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                int i = 0;
                boolean found = false;
                // Multi-touch gestures and non-checkbox styles are declined at once.
                if (event.getPointerCount() > 1) {
                    return false;
                }
                if (!textStyle.equals("STYLE_CHECKBOX")) {
                    return false;
                }
                // checkbox bounds exist only after the checkbox layout has been drawn
                if (event.getAction() == MotionEvent.ACTION_DOWN && checkboxHelper != null) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // i ends as the index of the first rectangle containing the point, in the same
                    // order as the checklist blocks; for example, a tap in the second rectangle
                    // gives i = 1.
                    for (CheckboxGraphics checkboxGraphics : checkboxHelper.getCheckboxList()) {
                        if (checkboxGraphics.getBoundsRectangle().contains(x, y)) {
                            Log.d("CONTAINS", "" + i);
                            found = true;
                            break;
                        }
                        i++;
                    }
                    if (found) {
                        // setText reconverts the text and invalidates the view, so the next draw
                        // rebuilds checkboxHelper and its hit areas from the updated text. The
                        // callback receives the content after that conversion.
                        String newText = Common.updateCheckbox(i, currentContent.toString()).toString();
                        setText(newText);
                        if (callback != null) {
                            callback.onTextUpdated(currentContent.toString());
                        }
                        // Consuming ACTION_DOWN keeps the rest of the gesture coming to this view;
                        // on a miss the method returns false, and Android then stops sending that
                        // gesture's later events here.
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Only a StickerView can be registered; the assignment compiles because StickerView is a
     * CustomTextViewActions.
     */
    public void setCallback(StickerView callback) {
        this.callback = callback;
    }

    /**
     * Called from onTouchEvent after a tap toggles a checkbox, with the full updated content.
     */
    public interface CustomTextViewActions {
        void onTextUpdated(String content);
    }
}
