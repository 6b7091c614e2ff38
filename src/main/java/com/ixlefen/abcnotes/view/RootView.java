package com.ixlefen.abcnotes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Desktop root that holds the sticker views. A double tap that no sticker takes is reported to the
 * click listener with the touched point.
 */
public class RootView extends FrameLayout {

    public interface ClickListener {
        void onDoubleTouch(float x, float y);
    }

    private ClickListener clickListener;
    private GestureDetector gestureDetector;

    public RootView(Context context) {
        super(context);
        init();
    }

    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claims the gesture so the second tap reaches this view too.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onDoubleTouch(e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Only touches that no sticker has taken arrive here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
