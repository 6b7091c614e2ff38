/*
 * Shows one note on a desktop as a pair of child views, the sticker body and its badge, which are
 * given the same layout params and rotation by every method here that sets them. positionSticker
 * must run before touches are handled, because it sets the desktop rectangle, the size and its
 * limits that dragging and scaling read, then places both views and loads the background.
 * onTouchEvent feeds a GestureDetector (double tap) and a ScaleGestureDetector (resize), schedules
 * a long-press runnable, and itself handles one-finger drags and two-finger rotation. The
 * isRotating and isScaling flags keep rotation and resizing apart. Results go out through
 * StickerActions, and text edits are written back through the content resolver at the stored uri.
 */
package com.ixlefen.abcnotes.view.sticker;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.ixlefen.abcnotes.App;
import com.ixlefen.abcnotes.R;
import com.ixlefen.abcnotes.util.Common;
import com.ixlefen.abcnotes.view.CustomTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * {@link StickerView} represents a view for the certain ABC note(sticker) on desktop.
 * This view enables to position sticky note, change size, move and rotate
 *
 * @see StickerRootLayout
 * @see StickerBadgeLayout
 */
public class StickerView extends RelativeLayout implements CustomTextView.CustomTextViewActions {
    private final static String TAG = "StickerView";
    private static final int PERCENTAGE = 100;
    /**
     * A two-finger angle change must exceed this many degrees before a rotation starts.
     */
    private static final float MIN_ROTATION_ANGLE = 5f;
    /**
     * Rotation is clamped to plus or minus this many degrees.
     */
    private static final float MAX_ROTATION_ANGLE = 90f;
    /**
     * Degrees that count as one percent in scaleView, here 0.9, so a 90 degree tilt maps to 100
     * percent.
     */
    private static final float MAX_ANGLE_ONE_PERCENT = MAX_ROTATION_ANGLE / PERCENTAGE;
    /**
     * Fraction of the sticker's width and height that accepts touches; the other 20 percent is
     * split evenly between opposite sides.
     */
    private static final double CLICKABLE_SCALE_OFFSET = 0.80;
    /**
     * A one-finger move larger than this many pixels on either axis cancels the pending long
     * press.
     */
    private static final float PIXEL_OFFSET = 10f;
    /**
     * Two-finger travel needed before isScaling lets the scale detector begin; read once from the
     * App resources when the class is loaded.
     */
    private static final float MIN_SCALE_DISTANCE = App.getInstance().getResources().getDimension(R.dimen.scale_gesture_offset);

    // The ‘active pointer’ is the one currently moving our object.
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * Value of mActivePointerId while no pointer is tracked.
     */
    private static final int INVALID_POINTER_ID = -1;

    /**
     * Filled in by ButterKnife.bind in init, so these views must not be used before init has run.
     */
    @Bind(R.id.sticker)
    StickerRootLayout sticker;

    @Bind(R.id.sticker_badge)
    StickerBadgeLayout stickerBadge;

    @BindDimen(R.dimen.note_max_text_size)
    float noteMaxTextSize;

    @BindDimen(R.dimen.note_min_text_size)
    float noteMinTextSize;

    /**
     * Content uri of the note; onTextUpdated writes to it, so it must be set before the text is
     * edited.
     */
    private Uri uri;
    /**
     * Set once a two-finger move turns past MIN_ROTATION_ANGLE; while it is true neither detector
     * receives events. Cleared on ACTION_POINTER_UP and ACTION_CANCEL.
     */
    private boolean isRotating;
    /**
     * Set once two fingers travel past MIN_SCALE_DISTANCE without rotating; onScaleBegin returns
     * it. Cleared on ACTION_POINTER_UP and ACTION_CANCEL.
     */
    private boolean isScaling;

    /**
     * Center of the sticker in this view's coordinates; applyPositionSticker turns it into
     * margins.
     */
    private float positionX;
    private float positionY;
    /**
     * Current size in pixels; only scaleView clamps it to the min and max values below.
     */
    private int stickerWidth;
    private int stickerHeight;
    private int minStickerWidth;
    private int minStickerHeight;
    private int maxStickerWidth;
    private int maxStickerHeight;
    /**
     * Rectangle from the origin to the desktop size; a drag is accepted only while the touch-area
     * center stays inside it.
     */
    private Rect desktopRect;
    /**
     * Holds the last measured two-finger angle during a gesture, not the sticker's rotation, which
     * lives on the child views.
     */
    private float initialDegrees;

    /**
     * Style indices resolved to resources through Common when the background or badge is loaded.
     */
    private int styleBg;
    private int styleBadgeBg;
    private int styleBadgeIcon;

    /**
     * Last pointer position, used to compute per-event drag deltas.
     */
    private float mLastTouchX;
    private float mLastTouchY;

    private StickerActions stickerActions;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector gestureDetector;

    /**
     * Sum of first-pointer travel over two-finger moves while not rotating; reset on up, pointer
     * up and cancel.
     */
    private float touchDistance;

    /**
     * Runs mLongPressed after the long-press timeout; one-finger moves past PIXEL_OFFSET,
     * multi-finger moves, a running scale, up and cancel remove it.
     */
    final Handler handler = new Handler();
    /**
     * Reference to this view for the runnable and listeners below, where this means the inner
     * object.
     */
    private StickerView stickerView;

    Runnable mLongPressed = new Runnable() {
        public void run() {
            if (stickerActions != null) {
                stickerActions.onLongPress(stickerView);
            }
        }
    };

    /**
     * Each constructor ends in init, so the children and detectors exist however the view is
     * created.
     */
    public StickerView(Context context) {
        super(context);
        init();
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Sets {@link StickerActions} for user gestures reactions
     *
     * @param stickerActions custom interface
     */
    public void setStickerActions(StickerActions stickerActions) {
        this.stickerActions = stickerActions;
    }

    /**
     * Draws badge in the left top corner of sticker
     */
    public void drawStickerBadge() {
        // Both styles must be non-negative for a badge to show; otherwise background and icon are
        // both cleared.
        if (styleBadgeBg >= 0 && styleBadgeIcon >= 0) {
            final int idBadgeBg = Common.getBadgeBgResource(getContext(), styleBadgeBg);
            final int idBadgeBgIcon = Common.getBadgeResource(getContext(), styleBadgeIcon);
            stickerBadge.loadBadgeBg(idBadgeBg);
            stickerBadge.loadBadgeIcon(idBadgeBgIcon);
        } else {
            stickerBadge.clearBadgeBg();
            stickerBadge.clearBadgeIcon();
        }
    }

    private void init() {
        // The layout is inflated into this view first because bind looks up sticker and
        // sticker_badge among its children.
        inflate(getContext(), R.layout.view_sticker_tape, this);
        ButterKnife.bind(this);
        // The drawing cache is what getStickerDrawingCache and getBadgeDrawingCache turn into
        // bitmaps.
        sticker.setDrawingCacheEnabled(true);
        stickerBadge.setDrawingCacheEnabled(true);
        // initialDegrees still holds its default 0 here, so both children start unrotated.
        sticker.setRotation(initialDegrees);
        stickerBadge.setRotation(initialDegrees);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        stickerView = this;
        // Registers this view so onTextUpdated receives edits.
        sticker.setCallback(this);
    }

    /**
     * Centers both children on (positionX, positionY): the left and top margins are the center
     * minus half the size, and the right and bottom margins are their negatives. Example: size 175
     * by 175 at (500, 300); 175 / 2 is integer division, giving 87, so the left margin is 413 and
     * the top margin 213.
     */
    private void applyPositionSticker() {
        final float currentX = stickerWidth / 2;
        final float currentY = stickerHeight / 2;
        final float newX = positionX - currentX;
        final float newY = positionY - currentY;
        final LayoutParams layoutParams = new LayoutParams(stickerWidth, stickerHeight);
        layoutParams.leftMargin = (int) newX;
        layoutParams.topMargin = (int) newY;
        layoutParams.rightMargin = -(int) (newX);
        layoutParams.bottomMargin = -(int) newY;
        sticker.setLayoutParams(layoutParams);
        stickerBadge.setLayoutParams(layoutParams);
    }

    /**
     * Requests the background at the current stickerWidth and stickerHeight with the local style
     * resource as placeholder; since the size is part of the request, the end of a scale calls
     * this again.
     */
    private void loadStickerBackground() {
        final String link = Common.getStickerBgResourceLink(styleBg, stickerWidth, stickerHeight);
        Glide
                .with(getContext())
                .load(link)
                .asBitmap()
                .placeholder(Common.getStickerBgResource(getContext(), styleBg))
                .override(stickerWidth, stickerHeight)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        sticker.onResourceReady(resource);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        // The placeholder is shown as soon as loading starts, and the badge
                        // becomes visible at that point.
                        sticker.onResourceReady(placeholder);
                        stickerBadge.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        sticker.onResourceReady(errorDrawable);
                    }
                });
    }

    /**
     * Positions {@link StickerView} on desktop relative to the {@link StickerView} center
     *
     * @param x          relative horizontal position from 0 to measured desktop width
     * @param y          relative vertical position from 0 to measured desktop height
     * @param desktopW   desktop width
     * @param desktopH   total desktop height
     * @param widthCoef  coefficient for width: 0.0-1.0
     * @param heightCoef coefficient for height: 0.0-1.0
     */
    public void positionSticker(float x, float y, int desktopW, int desktopH, float widthCoef, float heightCoef) {
        // Zero coefficients fall back to 0.175, and the limits are 11 and 30 percent of the
        // desktop size. Example: if Common.getDesktopSize returns 1000, a zero widthCoef gives
        // width 175, minimum 110 and maximum 300. The starting size is not clamped to these
        // limits.
        positionX = x;
        positionY = y;
        desktopRect = new Rect(0, 0, desktopW, desktopH);
        final float desktopSize = Common.getDesktopSize(desktopW, desktopH);
        if (heightCoef == 0) {
            heightCoef = 0.175F;
        }
        if (widthCoef == 0) {
            widthCoef = 0.175F;
        }
        stickerWidth = (int) (desktopSize * widthCoef);
        stickerHeight = (int) (desktopSize * heightCoef);
        minStickerWidth = (int) (desktopSize * 0.11);
        minStickerHeight = (int) (desktopSize * 0.11);
        maxStickerWidth = (int) (desktopSize * 0.3);
        maxStickerHeight = (int) (desktopSize * 0.3);
        applyPositionSticker();
        loadStickerBackground();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int count = ev.getPointerCount();
        if (count <= 1) {
            return super.onInterceptTouchEvent(ev);
        }
        return true;
    }

    /**
     * User gestures handler includes long press, double tap, multi-touch for rotating and scaling
     *
     * @param ev incoming touch event
     * @return false if the touch started outside the sticker, true otherwise
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final ViewParent parent = getParent();
        // The gesture detector sees events only while neither rotation nor scaling runs, so a
        // double tap cannot fire mid-gesture; the scale detector is fed unless rotating, which
        // keeps rotation and scaling apart.
        if (!isRotating && !mScaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(ev);
        }
        if (!isRotating) {
            mScaleDetector.onTouchEvent(ev);
        }
        final int action = MotionEventCompat.getActionMasked(ev);
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        // For move events the action index is 0, so x and y follow the first pointer.
        final float x = MotionEventCompat.getX(ev, pointerIndex);
        final float y = MotionEventCompat.getY(ev, pointerIndex);
        final int offsetY = getTouchOffsetY();
        final int offsetX = getTouchOffsetX();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Only a press inside the central 80 percent of the sticker's unrotated bounds
                // starts a gesture. Example: width 200 gives offsetX 20, so x must lie between
                // left + 20 and right - 20. Returning false here means this view gets no further
                // events of that stream.
                if (x > sticker.getLeft() + offsetX && x < sticker.getRight() - offsetX &&
                        y > sticker.getTop() + offsetY && y < sticker.getBottom() - offsetY) {
                    // Keeps the parent from intercepting while the sticker is pressed, and raises
                    // this view above sibling views.
                    parent.requestDisallowInterceptTouchEvent(true);
                    bringToFront();

                    mLastTouchX = x;
                    mLastTouchY = y;

                    mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                    // The long press fires only if nothing removes the runnable before the system
                    // long-press timeout.
                    handler.postDelayed(mLongPressed, ViewConfiguration.getLongPressTimeout());
                } else {
                    return false;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                Log.d(TAG, "mScaleDetector.isInProgress(): " + mScaleDetector.isInProgress());
                // While a scale runs, its listener resizes the sticker and this method only
                // cancels the long press.
                if (mScaleDetector.isInProgress()) {
                    handler.removeCallbacks(mLongPressed);
                } else {
                    if (ev.getPointerCount() >= 2) {
                        handler.removeCallbacks(mLongPressed);
                        MotionEvent.PointerCoords c0 = new MotionEvent.PointerCoords();
                        ev.getPointerCoords(0, c0);
                        MotionEvent.PointerCoords c1 = new MotionEvent.PointerCoords();
                        ev.getPointerCoords(1, c1);
                        // degrees is the angle Common.toDegrees reports for the first two
                        // pointers.
                        final float degrees = Common.toDegrees(c0, c1);
                        if (isRotating) {
                            // Applies only the change since the previous move. Example: previous
                            // angle 30, now 35, current rotation 10 gives 15, and initialDegrees
                            // becomes 35 for the next step.
                            float resultDegrees = -(initialDegrees - degrees);
                            resultDegrees += sticker.getRotation();
                            initialDegrees = degrees;
                            // Past 90 degrees either way the rotation is held at the limit with
                            // the sign of the result.
                            if (Math.abs(resultDegrees) > MAX_ROTATION_ANGLE) {
                                if (resultDegrees < 0) {
                                    sticker.setRotation(-MAX_ROTATION_ANGLE);
                                    stickerBadge.setRotation(-MAX_ROTATION_ANGLE);
                                } else {
                                    sticker.setRotation(MAX_ROTATION_ANGLE);
                                    stickerBadge.setRotation(MAX_ROTATION_ANGLE);
                                }
                            } else {
                                sticker.setRotation(resultDegrees);
                                stickerBadge.setRotation(resultDegrees);
                            }
                        } else {
                            // Compares magnitudes. Example: start angle 20 and now 27 gives 7,
                            // more than 5, so rotation begins and the next move measures from 27.
                            float resultDegrees = Math.abs(Math.abs(initialDegrees) - Math.abs(degrees));
                            Log.d(TAG, "resultDegrees: " + resultDegrees);
                            if (resultDegrees > MIN_ROTATION_ANGLE) {
                                isRotating = true;
                                initialDegrees = degrees;
                            } else {
                                // Without enough turn, travel accumulates until it passes
                                // MIN_SCALE_DISTANCE, after which onScaleBegin can return true on
                                // a later event.
                                final float dx = x - mLastTouchX;
                                final float dy = y - mLastTouchY;
                                touchDistance += Math.sqrt((dx * dx) + (dy * dy));

                                Log.d("touchDistance", "touchDistance = " + touchDistance);
                                if (touchDistance > MIN_SCALE_DISTANCE) {
                                    isScaling = true;
                                }
                            }
                        }
                    } else {
                        // A one-finger drag always moves the sticker; only a step over 10 pixels
                        // on an axis cancels the long press.
                        final float dx = x - mLastTouchX;
                        final float dy = y - mLastTouchY;
                        if (Math.abs(dx) > PIXEL_OFFSET || Math.abs(dy) > PIXEL_OFFSET) {
                            handler.removeCallbacks(mLongPressed);
                        }
                        invalidateView(dx, dy);
                    }
                }
                // Updated after every move so each delta covers one event.
                mLastTouchX = x;
                mLastTouchY = y;
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                handler.removeCallbacks(mLongPressed);

                touchDistance = 0;
                mActivePointerId = INVALID_POINTER_ID;

                // Reports the lift point; position, size and rotation are available from the
                // getters.
                if (stickerActions != null) {
                    stickerActions.onUpdate(stickerView, x, y);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // A cancelled stream drops the pending long press and the gesture state, so the
                // next gesture starts clean.
                handler.removeCallbacks(mLongPressed);
                touchDistance = 0;
                isScaling = false;
                isRotating = false;
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // Records the starting angle when the second finger lands, which the rotation
                // threshold compares against; a third finger leaves it unchanged.
                if (ev.getPointerCount() == 2) {
                    MotionEvent.PointerCoords c0 = new MotionEvent.PointerCoords();
                    ev.getPointerCoords(0, c0);
                    MotionEvent.PointerCoords c1 = new MotionEvent.PointerCoords();
                    ev.getPointerCoords(1, c1);
                    initialDegrees = Common.toDegrees(c0, c1);
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting any finger ends rotation and scaling. If it was the tracked pointer,
                // tracking moves to the other of the first two indices so the next drag delta does
                // not jump; lifting index 0 switches to index 1.
                touchDistance = 0;
                isScaling = false;
                isRotating = false;
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                if (pointerId == mActivePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mLastTouchX = MotionEventCompat.getX(ev, newPointerIndex);
                    mLastTouchY = MotionEventCompat.getY(ev, newPointerIndex);
                    mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }
                break;
            }
        }
        // Reached only after a press inside the touch area, so the rest of the stream keeps coming
        // here.
        return true;
    }

    private int getTouchOffsetY() {
        // Half of the 20 percent margin. Example: height 200 gives (200 - 160) / 2 = 20 pixels.
        return (int) (sticker.getHeight() - sticker.getHeight() * CLICKABLE_SCALE_OFFSET) / 2;
    }

    private int getTouchOffsetX() {
        return (int) (sticker.getWidth() - sticker.getWidth() * CLICKABLE_SCALE_OFFSET) / 2;
    }

    /**
     * Maps the inset touch area through the sticker's transform matrix, which includes its
     * rotation, then shifts it by the sticker's position in this view.
     */
    private Rect getStickerHitRect(StickerRootLayout sticker) {
        final RectF src = new RectF();
        src.set(getTouchOffsetX(), getTouchOffsetY(), sticker.getWidth() - getTouchOffsetX(), sticker.getHeight() - getTouchOffsetY());
        sticker.getMatrix().mapRect(src);
        final Rect outRect = new Rect();
        outRect.set((int) src.left + sticker.getLeft(), (int) src.top + sticker.getTop(), (int) src.right + sticker.getLeft(), (int) src.bottom + sticker.getTop());
        return outRect;
    }

    @Override
    public void bringToFront() {
        // After the reorder, the parent is also asked to lay out again.
        super.bringToFront();
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestLayout();
        }
    }

    /**
     * Accepts the step only if the touch-area center stays inside desktopRect; otherwise the whole
     * step is dropped, so the sticker stops at the edge. Deltas are truncated to whole pixels.
     */
    private void invalidateView(float dx, float dy) {
        if (isStickerCenterOnScreen(dx, dy)) {
            final int deltaX = (int) dx;
            final int deltaY = (int) dy;
            positionX += deltaX;
            positionY += deltaY;
            applyPositionSticker();
        }
    }

    /**
     * Works from the unrotated layout bounds; since the inset is symmetric, the center equals the
     * layout center. Example: center (500, 300) with delta (12, -4) tests (512, 296).
     */
    private boolean isStickerCenterOnScreen(float outX, float outY) {
        final RectF rectF = new RectF();
        final int offsetY = getTouchOffsetY();
        final int offsetX = getTouchOffsetX();
        rectF.set(sticker.getLeft() + offsetX, sticker.getTop() + offsetY, sticker.getRight() - offsetX, sticker.getBottom() - offsetY);
        int currentX = (int) (rectF.centerX() + outX);
        int currentY = (int) (rectF.centerY() + outY);
        return desktopRect.contains(currentX, currentY);
    }

    /**
     * Shrinks by positive span changes and grows by negative ones, moving part of each axis's
     * change to the other axis in proportion to the tilt. Example: rotation 45 gives 50 percent;
     * outY 10 and outX 0 reduce height by 5 and width by 5. At 90 degrees the axes fully swap. The
     * result is clamped, then recentered.
     */
    private void scaleView(float outX, float outY) {
        final float angle = Math.abs(sticker.getRotation());
        final float percentage = angle / MAX_ANGLE_ONE_PERCENT;
        final float onePercentY = outY / PERCENTAGE;
        final float giftValueY = percentage * onePercentY;
        final float onePercentX = outX / PERCENTAGE;
        final float giftValueX = percentage * onePercentX;
        stickerHeight = (int) (stickerHeight - (outY - giftValueY + giftValueX));
        stickerWidth = (int) (stickerWidth - (outX - giftValueX + giftValueY));
        if (stickerHeight < minStickerHeight) {
            stickerHeight = minStickerHeight;
        }
        if (stickerHeight > maxStickerHeight) {
            stickerHeight = maxStickerHeight;
        }
        if (stickerWidth < minStickerWidth) {
            stickerWidth = minStickerWidth;
        }
        if (stickerWidth > maxStickerWidth) {
            stickerWidth = maxStickerWidth;
        }
        applyPositionSticker();
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void setTitleText(String title) {
        sticker.setTitleText(title);
    }

    public void setText(String text) {
        sticker.setText(text);
    }

    public void setTextSize(int noteSize) {
        sticker.setTextSize(Common.getContentTextSize(noteSize));
        sticker.setTitleTextSize(Common.getTitleTextSize(noteSize));
    }

    /**
     * Takes effect on the next loadStickerBackground, from positionSticker or the end of a scale.
     */
    public void setStyleBg(int styleBg) {
        this.styleBg = styleBg;
    }

    public void setTextStyle(String textStyle) {
        sticker.setTextStyle(textStyle);
    }

    public void setTextColor(String textColor) {
        sticker.setTextColor(textColor);
    }

    public void setTextFont(String textFont) {
        sticker.setTextFont(textFont);
    }

    @Override
    public void onTextUpdated(String text) {
        // Writes the edited text to the note's text column; uri must already be set.
        final ContentValues cv = new ContentValues();
        cv.put("text", text);
        getContext().getContentResolver().update(uri, cv, null, null);
    }

    public void setStyleBadgeBg(int styleBadgeBg) {
        // Both badge styles take effect on the next drawStickerBadge call.
        this.styleBadgeBg = styleBadgeBg;
    }

    public void setStyleBadgeIcon(int styleBadgeIcon) {
        this.styleBadgeIcon = styleBadgeIcon;
    }

    public Bitmap getStickerDrawingCache() {
        // Invalidates first, then makes a bitmap from the drawing cache enabled in init.
        sticker.invalidate();
        return Bitmap.createBitmap(sticker.getDrawingCache());
    }

    public Bitmap getBadgeDrawingCache() {
        stickerBadge.invalidate();
        return Bitmap.createBitmap(stickerBadge.getDrawingCache());
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getInitialDegrees() {
        // Returns the child's actual rotation, not the field initialDegrees, which only tracks
        // gesture angles.
        return sticker.getRotation();
    }

    public void setInitialDegrees(float initialDegrees) {
        // Sets both children directly; the field initialDegrees is left unchanged.
        sticker.setRotation(initialDegrees);
        stickerBadge.setRotation(initialDegrees);
    }

    public int getStickerHeight() {
        return stickerHeight;
    }

    public void setStickerHeight(int stickerHeight) {
        // Only stores the value; it takes effect at the next applyPositionSticker, from a drag or
        // a scale, and positionSticker overwrites it.
        this.stickerHeight = stickerHeight;
    }

    public int getStickerWidth() {
        return stickerWidth;
    }

    public void setStickerWidth(int stickerWidth) {
        this.stickerWidth = stickerWidth;
    }

    /**
     * {@link StickerView} actions
     */
    public interface StickerActions {
        /**
         * Fires when tape was double-touched or clicked
         *
         * @param stickerView pressed sticker
         */
        void onDoubleTouch(StickerView stickerView);

        /**
         * Fires when tape was long-pressed
         *
         * @param stickerView pressed sticker
         */
        void onLongPress(StickerView stickerView);

        /**
         * Notifies when sticker position and rotation is changed
         *
         * @param stickerView pressed sticker
         * @param x           x where the finger lifted, the drop point
         * @param y           y where the finger lifted, the drop point
         */
        void onUpdate(StickerView stickerView, float x, float y);
    }

    /**
     * Span deltas are previous minus current, so pinching in gives positive values and shrinks the
     * sticker.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            final float outY = detector.getPreviousSpanY() - detector.getCurrentSpanY();
            final float outX = detector.getPreviousSpanX() - detector.getCurrentSpanX();
            scaleView(outX, outY);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Log.d(TAG, "onScaleBegin: width->" + stickerWidth + " height->" + stickerHeight);
            // Returning isScaling means a scale can start only after the two-finger travel
            // threshold in onTouchEvent has been met.
            return isScaling;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Reloads the background at the final size once, rather than on every scale step.
            loadStickerBackground();
            Log.d(TAG, "onScaleEnd: width->" + stickerWidth + " height->" + stickerHeight);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Notifies the listener, if one is set, of the double tap.
            if (stickerActions != null) {
                stickerActions.onDoubleTouch(stickerView);
            }
            return false;
        }
    }
}
