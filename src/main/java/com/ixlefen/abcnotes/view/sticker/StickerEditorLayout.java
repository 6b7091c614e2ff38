/*
 * A square sticker editor that inflates sticker_editor into itself and binds a title, a thin
 * delimiter, an EditText and two stacked badge images. On every layout pass it places these by
 * hand as fractions of its own measured size, overriding the positions FrameLayout chose. Callers
 * push a Sticker's title, text, size, gravity, colour and font through the set methods for display
 * only, while the update methods also write the chosen value back into the Sticker. Title clicks
 * go to an optional Listener, and background images arrive through onResourceReady.
 */
package com.ixlefen.abcnotes.view.sticker;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.abcnotes.App;
import com.ixlefen.abcnotes.R;
import com.ixlefen.abcnotes.model.Font;
import com.ixlefen.abcnotes.model.Sticker;
import com.ixlefen.abcnotes.util.Common;
import com.ixlefen.abcnotes.util.Constants;

public class StickerEditorLayout extends FrameLayout {
    public static final String TAG = "StickerEditorLayout";

    /**
     * ButterKnife.bind in init fills these views and dimensions, so each constructor calls init
     * before any other method can touch them.
     */
    @Bind(R.id.delimiter) View delimiter;
    @BindDimen(R.dimen.delimiter_height) int delimiterHeight;
    @Bind(R.id.sticker_content) EditText editText;
    @Bind(R.id.badge_background) ImageView badgeBackground;
    @Bind(R.id.badge_foreground) ImageView badgeForeground;
    @Bind(R.id.sticker_title) TextView stickerTitle;


    /**
     * These are pixel bounds: the size methods add noteMinTextSize to the mapped size, and
     * setTextSize also clamps the content size into this range.
     */
    @BindDimen(R.dimen.note_max_text_size) float noteMaxTextSize;
    @BindDimen(R.dimen.note_min_text_size) float noteMinTextSize;
    /**
     * Optional; while it is null, title clicks do nothing.
     */
    private Listener listener;

    public StickerEditorLayout(Context context) {
        super(context);
        init();
    }

    public StickerEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, so callers on older
     * devices must not use this overload.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StickerEditorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Focus moves to editText first so the forced soft keyboard serves the text field rather than
     * whichever view held focus before.
     */
    public void showKeyboard(){
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)App.getInstance().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) App.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses this view's window token, so the keyboard is hidden for this window whichever child
        // has focus.
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }

    public interface Listener{
        void onTitleClick();
    }

    /**
     * Inflation must come before bind because bind looks the children up inside this view.
     * Top-start gravity is the starting alignment and matches STYLE_LEFT.
     */
    private void init(){
        inflate(getContext(), R.layout.sticker_editor, this);
        ButterKnife.bind(this);
        editText.setGravity(Gravity.TOP | Gravity.START);
    }

    /**
     * The sticker is sized from the sum of the offered width and height. For example, 400 x 600
     * gives (400 + 600) * 0.3 = 300, so the sticker is 300 x 300. It grows with the offered space
     * but keeps its measured size when a later pass offers less.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int stickerSize = desiredWidth + desiredHeight;
        desiredWidth = (int) (stickerSize * 0.3);
        desiredHeight = (int) (stickerSize * 0.3);

        // getMeasuredHeight is the result of the previous pass and is 0 on the first, so the first
        // pass takes the computed square. On later passes an old side of 300 against a new value
        // of 240 keeps the sticker at 300 x 300.
        if(getMeasuredHeight() < desiredWidth || getMeasuredHeight() < desiredHeight){
            setMeasuredDimension(desiredWidth, desiredHeight);
        }else {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super places the children first, then positionText and positionBadge overwrite their
        // bounds, so the hand placement wins on every pass.
        super.onLayout(changed, l, t, r, b);
        positionText();
        positionBadge();
    }

    @OnClick(R.id.sticker_title)
    public void onStickerTitleClick(){
        if(listener != null){
            listener.onTitleClick();
        }
    }

    /**
     * Lays the title out at the full measured width with the shared spacing constants and returns
     * the bottom of the first line plus its descent. This gives the height of one title line even
     * when the text wraps.
     */
    private int getTitleLineHeight(){
        Layout layout = new StaticLayout( stickerTitle.getText(), stickerTitle.getPaint(),
                getMeasuredWidth(), Layout.Alignment.ALIGN_CENTER, Constants.LINE_SPACING_MULTIPLIER,
                Constants.LINE_ADDITIONAL_VERTICAL_PADDING, false);

        Bitmap myBitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.RGB_565);
        Canvas myCanvas = new Canvas(myBitmap);
        myCanvas.drawColor(Color.WHITE);
        layout.draw(myCanvas);
        return layout.getLineBottom(0) + layout.getLineDescent(0);
    }

    private void positionText(){
        // The title, delimiter and text share a column from 13% to 87% of the width, which is a
        // 74% band. For a 300-pixel sticker that band runs from x 39 to x 261.
        stickerTitle.setLeft((int)(getMeasuredWidth()*0.13));
        stickerTitle.setRight((int)(getMeasuredWidth()*0.87));
        stickerTitle.setTop((int)(getMeasuredHeight()*0.13));
        stickerTitle.setBottom(stickerTitle.getTop() + getTitleLineHeight());
        // The LayoutParams sizes take effect only on a later measure; the set calls above are what
        // move the view now.
        stickerTitle.getLayoutParams().width = (int)(getMeasuredWidth()*0.74);
        stickerTitle.getLayoutParams().height = getTitleLineHeight();
        delimiter.setLeft((int) (getMeasuredWidth() * 0.13));
        delimiter.setRight((int)(getMeasuredWidth()*0.87));
        // Each view starts where the previous one ends, so the title, delimiter and text stack
        // with no gaps, and editText always ends at 87% of the height.
        delimiter.setTop(stickerTitle.getBottom());
        delimiter.setBottom(delimiter.getTop() + delimiterHeight);
        delimiter.getLayoutParams().width = (int)(getMeasuredWidth()*0.74);
        delimiter.getLayoutParams().height = delimiterHeight;

        editText.setLeft((int) (getMeasuredWidth() * 0.13));
        editText.setTop(delimiter.getBottom());
        editText.setRight((int)(getMeasuredWidth()*0.87));
        editText.setBottom((int)(getMeasuredHeight()*0.87));
        editText.getLayoutParams().width = (int)(getMeasuredWidth()*0.74);
        editText.getLayoutParams().height = (int)(getMeasuredHeight()*0.74);
    }

    private void positionBadge(){
        // The badge is a square one fifth of the smaller side, rounded down, with its corner at
        // the 87% bottom-right. For 300 x 300 it is 60 pixels and spans 201 to 261 on both axes.
        int badgeWidth = getMeasuredWidth() / 5;
        int badgeHeight = getMeasuredHeight() / 5;

        if(badgeWidth>badgeHeight){
            badgeWidth = badgeHeight;
        } else if(badgeWidth<badgeHeight){
            badgeHeight = badgeWidth;
        }

        float bottom = getMeasuredHeight() * 0.87f;
        float right = getMeasuredWidth() * 0.87f;
        float left = right - badgeWidth;
        float top = bottom - badgeHeight;

        badgeForeground.setLeft((int)left);
        badgeForeground.setTop((int)top);
        badgeForeground.setRight((int)right);
        badgeForeground.setBottom((int)bottom);

        badgeBackground.setLeft((int)left);
        badgeBackground.setTop((int)top);
        badgeBackground.setRight((int)right);
        badgeBackground.setBottom((int)bottom);

        // These casts to FrameLayout.LayoutParams hold only while both badges are direct children
        // of this layout.
        LayoutParams layoutBadgeIconParams = (LayoutParams) badgeForeground.getLayoutParams();
        layoutBadgeIconParams.width = badgeWidth;
        layoutBadgeIconParams.height = badgeHeight;

        LayoutParams layoutBadgeParams = (LayoutParams) badgeBackground.getLayoutParams();
        layoutBadgeParams.width = badgeWidth;
        layoutBadgeParams.height = badgeHeight;

        // Both badges become visible on every layout pass, so hiding them from outside lasts only
        // until the next layout.
        badgeBackground.setVisibility(VISIBLE);
        badgeForeground.setVisibility(VISIBLE);
    }

    /**
     * A null title leaves the current title unchanged. An empty title shows the sticker_title
     * string at 30% alpha as a placeholder. Both branches copy editText's current colour, so set
     * the text colour before calling this.
     */
    public void setTitle(CharSequence title){
        if(title != null) {
            if(title.length() > 0) {
                stickerTitle.setText(title);
                stickerTitle.setTextColor(editText.getCurrentTextColor());
            }else{
                stickerTitle.setText(R.string.sticker_title);
                stickerTitle.setTextColor(Common.adjustAlpha(editText.getCurrentTextColor(), 0.3f));
            }
        }
    }

    public void setText(CharSequence text){
        if(text != null){
            editText.setText(text);
            // Puts the cursor at the end of the new text.
            editText.setSelection(text.length());
        }
    }

    public String getText(){
        return editText.getText().toString();
    }

    /**
     * Maps the level through Common's content and title functions, offsets both by
     * noteMinTextSize, stores the raw level in the sticker and applies the sizes in pixels.
     * Neither size is clamped here.
     */
    public void updateTextSize(Sticker sticker, int textSize){
        float newTextSize = Common.getContentTextSize(textSize);
        float newTitleTextSize = Common.getTitleTextSize(textSize);
        newTextSize = newTextSize + noteMinTextSize;
        newTitleTextSize = newTitleTextSize + noteMinTextSize;
        sticker.setTextSize(textSize);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
        stickerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTitleTextSize);
        requestLayout();
    }

    public void setTextSize(int textSize){
        float newTextSize = Common.getContentTextSize(textSize);
        float newTitleTextSize = Common.getTitleTextSize(textSize);
        newTextSize = newTextSize + noteMinTextSize;
        newTitleTextSize = newTitleTextSize + noteMinTextSize;

        // Only the content size is clamped, and the title keeps its offset size. Because the
        // offset already adds noteMinTextSize, the lower clamp applies only when the mapping
        // returns a negative value.
        if (newTextSize< noteMinTextSize){
            newTextSize = noteMinTextSize;
        } else if(newTextSize> noteMaxTextSize){
            newTextSize = noteMaxTextSize;
        }

        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
        stickerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTitleTextSize);
        requestLayout();
    }

    /**
     * The sticker stores gravityType before the switch, even a value that matches no case; such a
     * value leaves the gravity and checkboxes as they were. gravityType must not be null, because
     * a string switch throws on null. The alignment cases call clearUnusedCheckboxes, and
     * STYLE_CHECKBOX left-aligns the text and calls updateCheckboxes.
     */
    public void updateTextGravity(Sticker sticker, String gravityType){
        sticker.setTextStyle(gravityType);
        switch (gravityType){
            case "STYLE_LEFT":editText.setGravity(Gravity.TOP | Gravity.START);
                Common.clearUnusedCheckboxes(editText);
                break;
            case "STYLE_CENTER": editText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                Common.clearUnusedCheckboxes(editText);
                break;
            case "STYLE_RIGHT =": editText.setGravity(Gravity.TOP | Gravity.END);
                Common.clearUnusedCheckboxes(editText);
                break;
            case "STYLE_CHECKBOX":  editText.setGravity(Gravity.TOP | Gravity.START);
                Common.updateCheckboxes(editText);
                break;
        }
    }

    /**
     * This version only changes the display: it does no checkbox handling and writes nothing back.
     * A null or unmatched value keeps the current gravity.
     */
    public void setTextGravity(String gravityType){
        if(gravityType != null) {
            switch (gravityType) {
                case "STYLE_LEFT":
                    editText.setGravity(Gravity.TOP | Gravity.START);
                    break;
                case "STYLE_CENTER":
                    editText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    break;
                case "STYLE_RIGHT =":
                    editText.setGravity(Gravity.TOP | Gravity.END);
                    break;
            }
        }
    }

    /**
     * Stores the colour as hex text, recolours the content and gives the delimiter the same colour
     * at 30% alpha. It then reruns setTitle so the title or its faded placeholder picks up the new
     * colour from editText.
     */
    public void updateTextColor(Sticker sticker, int textColor){
        sticker.setTextColor(Common.intColorToHex(textColor));
        editText.setTextColor(textColor);
        delimiter.setBackgroundColor(Common.adjustAlpha(textColor, 0.3f));
        setTitle(sticker.getTitle());
    }

    public void setTextColor(String textColor){
        if(textColor != null){
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            int color = Color.parseColor(textColor);
            editText.setTextColor(color);
            delimiter.setBackgroundColor(Common.adjustAlpha(color, 0.3f));
        }
    }

    public void setTextFont(String fontName){
        // When no Font comes back for the name, both typefaces stay unchanged.
        Font font = Common.getAssetFontByName(fontName);
        if(font != null){
            android.content.res.AssetManager mgr = App.getInstance().getAssets();
            Typeface tf = Typeface.createFromAsset(mgr, font.getPath());
            editText.setTypeface(tf);
            stickerTitle.setTypeface(tf);
        }
    }

    /**
     * font must not be null. Each call loads the typeface again from the app assets and applies it
     * to both the title and the content.
     */
    public void updateTextFont(Sticker sticker, Font font){
        sticker.setTextFont(font.getName());
        android.content.res.AssetManager mgr = App.getInstance().getAssets();
        Typeface tf = Typeface.createFromAsset(mgr, font.getPath());
        editText.setTypeface(tf);
        stickerTitle.setTypeface(tf);
    }

    /**
     * The bitmap is wrapped with this context's resources so it scales for the screen density.
     * Below API 16 setBackground does not exist, so setBackgroundDrawable is used.
     */
    public void onResourceReady(Bitmap bitmap) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
        }else {
            setBackground(new BitmapDrawable(getContext().getResources(), bitmap));
        }
    }

    public void onResourceReady(Drawable drawable){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            setBackgroundDrawable(drawable);
        }else {
            setBackground(drawable);
        }
    }

    public void loadBadgeBg(int badgeBgRes){
        badgeBackground.setBackgroundResource(badgeBgRes);
    }

    public void loadBadgeIcon(int badgeBgIconRes){
        badgeForeground.setBackgroundResource(badgeBgIconRes);
    }

    /**
     * A transparent resource clears a badge's image without changing its visibility.
     */
    public void clearBadgeBg(){
        badgeBackground.setBackgroundResource( android.R.color.transparent);
    }

    public void clearBadgeIcon(){
        badgeForeground.setBackgroundResource(android.R.color.transparent);
    }

    /**
     * Puts the cursor at the start and hides it while the size changes. onTextSizeChangeEnds moves
     * it to the end and shows it again, so the two calls come in pairs.
     */
    public void onTextSizeChangeBegins(){
        editText.setSelection(0);
        editText.setCursorVisible(false);
    }

    public void onTextSizeChangeEnds(){
        editText.setSelection(editText.getText().length());
        editText.setCursorVisible(true);
    }
}
