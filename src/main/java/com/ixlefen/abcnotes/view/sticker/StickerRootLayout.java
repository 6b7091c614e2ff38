/*
 * A vertical, display-only sticker that inflates sticker into itself and binds a title TextView
 * and a CustomTextView for the content. It passes text, size, style, colour, font and callback
 * settings on to those views. On each layout pass the title copies its colour and typeface from
 * the content's paint, and both views are placed by hand inside the band from 13% to 87%. An empty
 * title is hidden and the content takes the whole band; otherwise the content starts marginB below
 * one title line.
 */
package com.ixlefen.abcnotes.view.sticker;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.ixlefen.abcnotes.R;
import com.ixlefen.abcnotes.util.Constants;
import com.ixlefen.abcnotes.view.CustomTextView;

public class StickerRootLayout extends LinearLayout {
    private static final String TAG = "StickerRootLayout";

    @Bind(R.id.content) CustomTextView textView;
    @Bind(R.id.sticker_title) TextView stickerTitle;

    @BindDimen(R.dimen.margin_b) int marginB;
    @BindDimen(R.dimen.note_min_text_size) float noteMinTextSize;

    public StickerRootLayout(Context context) {
        super(context);
        init();
    }

    public StickerRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StickerRootLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * bind must follow inflate so the children exist when it looks them up by id.
     */
    private void init(){
        setOrientation(LinearLayout.VERTICAL);

        inflate(getContext(), R.layout.sticker, this);
        ButterKnife.bind(this);
    }

    public void setTitleText(String titleText){
        stickerTitle.setText(titleText);
    }

    public void setText(String text){
        textView.setText(text);
    }

    public void setTextSize(float size){
        textView.setTextSize(size);
    }

    /**
     * The title size is taken as raw pixels, while the content size goes through CustomTextView's
     * own setTextSize.
     */
    public void setTitleTextSize(float size){
        stickerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextStyle(String txtStyle){
        textView.setTextStyle(txtStyle);
    }

    public void setTextColor(String textColor){
        textView.setTextColor(textColor);
    }

    public void setTextFont(String fontName){
        textView.setTextFont(fontName);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The title follows the content's paint, so a colour or font set through setTextColor or
        // setTextFont reaches the title only at the next layout.
        TextPaint textPaint = textView.getTextPaintContent();
        stickerTitle.setTextColor(textPaint.getColor());
        stickerTitle.setTypeface(textPaint.getTypeface());
        positionText();
    }

    public void setCallback(StickerView callback){
        textView.setCallback(callback);
    }

    /**
     * Returns the bottom of the first line plus its descent when the title is laid out at full
     * width, which is the height of one title line.
     */
    private int getTitleLineHeight(){
        Layout layout = new StaticLayout( stickerTitle.getText(), stickerTitle.getPaint(),
                getMeasuredWidth(), Layout.Alignment.ALIGN_CENTER, Constants.LINE_SPACING_MULTIPLIER,
                Constants.LINE_ADDITIONAL_VERTICAL_PADDING, false);

        Bitmap myBitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.RGB_565);
        Canvas myCanvas = new Canvas(myBitmap);
        myCanvas.drawColor(Color.WHITE);
        layout.draw(myCanvas);
        myBitmap.recycle();
        return layout.getLineBottom(0) + layout.getLineDescent(0);
    }

    private void positionText(){
        // With no title, a 300 x 300 sticker gives the content the range 39 to 261 on both axes.
        if(stickerTitle.getText().length() == 0) {
            stickerTitle.setVisibility(GONE);
            textView.setLeft((int) (getWidth() * 0.13));
            textView.setTop((int) (getHeight() * 0.13));
            textView.setRight((int) (getWidth() * 0.87));
            textView.setBottom((int) (getHeight() * 0.87));
            textView.invalidate();
        } else {
            stickerTitle.setVisibility(VISIBLE);
            stickerTitle.setLeft((int)(getMeasuredWidth()*0.13));
            stickerTitle.setRight((int)(getMeasuredWidth()*0.87));
            stickerTitle.setTop((int)(getMeasuredHeight()*0.13));
            stickerTitle.setBottom(stickerTitle.getTop() + getTitleLineHeight());
            stickerTitle.getLayoutParams().width = (int)(getMeasuredWidth()*0.74);
            stickerTitle.getLayoutParams().height = getTitleLineHeight();

            textView.setLeft((int) (getWidth() * 0.13));
            // marginB keeps a gap between the title's bottom and the content's top, while the
            // content's bottom stays at 87% of the height.
            textView.setTop(stickerTitle.getBottom()+marginB);
            textView.setRight((int) (getWidth() * 0.87));
            textView.setBottom((int) (getHeight() * 0.87));
            textView.invalidate();
        }
    }

    public void onResourceReady(Bitmap bitmap) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
        }else {
            setBackground(new BitmapDrawable(getContext().getResources(), bitmap));
        }
        // Each overload shows both children after setting the background, so they can stay hidden
        // until a background has been applied.
        stickerTitle.setVisibility(VISIBLE);
        textView.setVisibility(VISIBLE);
    }

    public void onResourceReady(Drawable drawable){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            setBackgroundDrawable(drawable);
        }else {
            setBackground(drawable);
        }
        stickerTitle.setVisibility(VISIBLE);
        textView.setVisibility(VISIBLE);
    }
}
