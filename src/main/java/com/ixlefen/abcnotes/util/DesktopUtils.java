/*
 * Turns stored sticker and desktop rows from the app's content provider into views and bitmaps,
 * and writes sticker changes back to it. An instance is bound to one root view, two button hit
 * rectangles and a resolver. It builds StickerView objects and adds them to the root view. Their
 * touch callbacks go through one lazily created listener. When a drag ends, that listener does one
 * of three things: it redraws and duplicates the dropped sticker, hands it to the host to move to
 * another desktop, or saves its new position, size and angle. Static helpers load whole desktops
 * from joined desktop and sticker rows, render small preview bitmaps of each desktop, and decode
 * downscaled thumbnails. Positions are stored in desktop units and converted to and from root-view
 * pixels through Common, so every instance result depends on the root view's current width and
 * height.
 */
package com.ixlefen.abcnotes.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.ixlefen.abcnotes.R;
import com.ixlefen.abcnotes.model.DefaultStyle;
import com.ixlefen.abcnotes.model.Desktop;
import com.ixlefen.abcnotes.model.PointG;
import com.ixlefen.abcnotes.model.Sticker;
import com.ixlefen.abcnotes.view.RootView;
import com.ixlefen.abcnotes.view.sticker.StickerView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DesktopUtils {

    /**
     * Amount added to both stored x and y of a duplicate, in the same desktop units the sticker
     * rows hold, so the copy lands shifted from the original.
     */
    private static final float OFFSET = 0.1f;
    /**
     * Target edge in pixels for getThumbnail; images whose longer side exceeds it are decoded with
     * a power-of-two sample size.
     */
    private static final int THUMBNAIL_SIZE = 100;

    private static ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    private final Context context;
    private final RootView rootLayout;
    private final DesktopUtilsActions utilsActions;
    /**
     * Rectangle of the new-sticker button; a sticker released inside it is duplicated. onUpdate
     * tests it against the truncated release coordinates, so both must be in the same coordinate
     * space.
     */
    private final Rect fabNewStickerRect;
    /**
     * Rectangle of the desktops button; a release inside it asks the host to pick another desktop,
     * but only when fabNewStickerRect, which is tested first, does not also contain the point.
     */
    private final Rect fabDesktopsRect;
    private final ContentResolver contentResolver;
    /**
     * One listener shared by every StickerView this instance creates, built on first use by
     * getStickerActions.
     */
    private StickerView.StickerActions stickerActions;

    /**
     * Host callbacks; every call site checks utilsActions for null, so a null host just turns off
     * editing, long-press handling and desk choice.
     */
    public interface DesktopUtilsActions {
        void openStickerEditor(StickerView stickerView);

        void onStickerLongPress(StickerView stickerView);

        void onStickerChooseDesk(RootView rootView, StickerView stickerView);
    }

    /**
     * Only stores references; nothing is queried or drawn until a method runs.
     */
    public DesktopUtils(Context context, RootView rootLayout, Rect fabNewStickerRect, Rect fabDesktopsRect,
                        ContentResolver contentResolver, DesktopUtilsActions utilsActions) {
        this.context = context;
        this.rootLayout = rootLayout;
        this.fabNewStickerRect = fabNewStickerRect;
        this.fabDesktopsRect = fabDesktopsRect;
        this.contentResolver = contentResolver;
        this.utilsActions = utilsActions;
    }

    /**
     * Builds a fully styled view for a stored sticker without adding it to the root layout,
     * leaving that to drawStickers. Unlike drawSticker, it does not skip stickers whose stored
     * width or height is zero.
     */
    public StickerView stickerToView(Sticker sticker) {
        // Convert Sticker position to screen coordinates
        PointG pointG = new PointG(sticker.getX(), sticker.getY());
        // Stored coordinates are desktop units; converting them with the root view's current width
        // and height gives the pixel position passed to positionSticker below.
        PointF pointF = Common.toPointF(pointG, rootLayout.getWidth(), rootLayout.getHeight());

        // Each view keeps a per-sticker content URI, the provider's sticker path plus the row id;
        // later saves, duplication and badge edits all address the row through it.
        Uri stickerUri = Uri.parse("content://com.ixlefen.abcnotes.provider/sticker"
                + "/" + sticker.getId());

        StickerView stickerView = new StickerView(context);
        stickerView.setStickerActions(getStickerActions());
        stickerView.setInitialDegrees(sticker.getAngle());
        stickerView.setUri(stickerUri);
        stickerView.setTextSize(sticker.getTextSize());
        stickerView.setTextStyle(sticker.getTextStyle());
        stickerView.setStyleBg(sticker.getStyleBg());
        stickerView.setTextColor(sticker.getTextColor());
        stickerView.setTextFont(sticker.getTextFont());
        stickerView.setTitleText(sticker.getTitle());
        stickerView.setText(sticker.getText());
        stickerView.setStyleBadgeBg(sticker.getStyleBadgeBg());
        stickerView.setStyleBadgeIcon(sticker.getStyleBadgeIcon());
        // Runs after all style setters and receives the stored width and height factors together
        // with the root dimensions, so the view can size itself against the desktop.
        stickerView.positionSticker(pointF.x, pointF.y, rootLayout.getWidth(), rootLayout.getHeight(),
                sticker.getWidth(), sticker.getHeight());
        // Called after setStyleBadgeBg and setStyleBadgeIcon, so those values are already in place
        // when the badge is drawn.
        stickerView.drawStickerBadge();

        return stickerView;
    }

    /**
     * Adds prepared views, for example from stickerToView, in list order; index -1 appends each to
     * the end of the child list, so later entries follow earlier ones in the child order.
     */
    public void drawStickers(List<StickerView> views) {
        // MATCH_PARENT in both directions; this one params object is shared by all views added in
        // the call.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        for (StickerView stickerView : views) {
            rootLayout.addView(stickerView, -1, params);
        }
    }

    /**
     * Converts the sticker's stored point and draws it only if both stored size factors are
     * positive, so a row saved with width or height 0 adds no view.
     */
    public void drawSticker(Sticker sticker) {
        PointG pointG = new PointG(sticker.getX(), sticker.getY());
        PointF pointF = Common.toPointF(pointG, rootLayout.getWidth(), rootLayout.getHeight());

        if (sticker.getWidth() > 0 && sticker.getHeight() > 0) {
            drawStickerView(sticker, pointF);
        }
    }

    /**
     * Same construction as stickerToView, but the view is added immediately, appended after
     * existing children and without explicit layout params.
     */
    public void drawStickerView(Sticker sticker, PointF pointF) {

        Uri stickerUri = Uri.parse("content://com.ixlefen.abcnotes.provider/sticker"
                + "/" + sticker.getId());

        StickerView stickerView = new StickerView(context);
        stickerView.setStickerActions(getStickerActions());
        stickerView.setInitialDegrees(sticker.getAngle());
        stickerView.setUri(stickerUri);
        stickerView.setTextSize(sticker.getTextSize());
        stickerView.setTextStyle(sticker.getTextStyle());
        stickerView.setStyleBg(sticker.getStyleBg());
        stickerView.setTextColor(sticker.getTextColor());
        stickerView.setTextFont(sticker.getTextFont());
        stickerView.setTitleText(sticker.getTitle());
        stickerView.setText(sticker.getText());
        stickerView.setStyleBadgeBg(sticker.getStyleBadgeBg());
        stickerView.setStyleBadgeIcon(sticker.getStyleBadgeIcon());
        stickerView.positionSticker(pointF.x, pointF.y, rootLayout.getWidth(), rootLayout.getHeight(),
                sticker.getWidth(), sticker.getHeight());
        stickerView.drawStickerBadge();
        rootLayout.addView(stickerView, -1);
    }

    /**
     * Creates the listener once and reuses it, so every sticker view shares callbacks that read
     * this instance's rectangles, resolver and root view.
     */
    private StickerView.StickerActions getStickerActions() {
        if (stickerActions == null) {
            stickerActions = new StickerView.StickerActions() {

                @Override
                public void onDoubleTouch(StickerView stickerView) {
                    if (utilsActions != null) {
                        utilsActions.openStickerEditor(stickerView);
                    }
                }

                // Called when a drag ends at (x0, y0). The float coordinates are truncated to
                // whole pixels before the rectangle tests, so 99.9 is tested as 99.
                @Override
                public void onUpdate (StickerView stickerView, float x0, float y0) {
                    int x = (int) x0;
                    int y = (int) y0;
                    // Check if Sticker should be duplicate
                    Log.d("fabNewStickerRect", fabNewStickerRect.toString() +
                            " contains: " + fabNewStickerRect.contains(x, y));
                    // Order matters here. The original is first redrawn from its stored row, which
                    // still holds the pre-drag position because nothing was saved. Then an offset
                    // copy is inserted and drawn, and finally the dragged view is removed, leaving
                    // two fresh views in its place.
                    if (fabNewStickerRect.contains(x, y)) {
                        // Show Sticker
                        showStickerView(stickerView.getUri());
                        // Duplicate Sticker
                        duplicateSticker(stickerView.getUri());
                        // Clear DropSticker
                        rootLayout.removeView(stickerView);
                    } else if (fabDesktopsRect.contains(x, y)) {
                        // Choose Sticker Desktop
                        if (utilsActions != null) {
                            // The view is handed over unchanged; nothing is written to the
                            // provider in this branch.
                            utilsActions.onStickerChooseDesk(rootLayout, stickerView);
                        }
                    } else {
                        // Any other drop saves the sticker. Pixel sizes are divided by the desktop
                        // unit from Common; for example, if that unit were 1000 px for this root
                        // view, a 175 px wide sticker would store width 0.175, the same factor
                        // insertSticker gives new stickers.
                        float gSize = Common.getDesktopSize(rootLayout.getWidth(),
                                rootLayout.getHeight());
                        float gWidth = stickerView.getStickerWidth() / gSize;
                        float gHeight = stickerView.getStickerHeight() / gSize;
                        // The view's pixel position is converted back to desktop units with the
                        // same root dimensions used for drawing, the reverse direction of the
                        // toPointF step in stickerToView.
                        PointG pointG = Common.toPointG(new PointF(
                                stickerView.getPositionX(), stickerView.getPositionY()),
                                rootLayout.getWidth(), rootLayout.getHeight());
                        ContentValues cv = new ContentValues();
                        cv.put("x", pointG.getX());
                        cv.put("y", pointG.getY());
                        cv.put("angle", stickerView.getInitialDegrees());
                        cv.put("width", gWidth);
                        cv.put("height", gHeight);
                        cv.put("last_selection_time",
                                Common.getUnixTimestamp());
                        // No selection arguments are passed; the row is chosen by the view's URI
                        // alone.
                        contentResolver.update(stickerView.getUri(),
                                cv, null, null);
                    }
                }

                @Override
                public void onLongPress(StickerView stickerView) {
                    if (utilsActions != null) {
                        utilsActions.onStickerLongPress(stickerView);
                    }
                }
            };
        }
        return stickerActions;
    }

    /**
     * Thin wrapper; the result is whatever StickerUtils.loadSticker returns for the URI.
     */
    public Sticker getSticker(Uri newUri) {
        return StickerUtils.loadSticker(contentResolver, newUri);
    }

    /**
     * Loads the row and draws it through drawSticker, so a zero-size row still adds no view.
     */
    public void showStickerView(Uri newUri) {
        Sticker sticker = StickerUtils.loadSticker(contentResolver, newUri);
        // Show Sticker
        drawSticker(sticker);
    }

    /**
     * Copies every styled field of an existing row into a new row on the same desktop, with x and
     * y each raised by OFFSET, a fresh guid and the current time. If the source row loads as null,
     * nothing happens. Example: a sticker at (0.30, 0.50) is copied to (0.40, 0.60).
     */
    public void duplicateSticker(Uri uri) {
        Sticker sticker = StickerUtils.loadSticker(contentResolver, uri);
        if (sticker != null) {
            ContentValues cv = new ContentValues();
            cv.put("desktop_id", sticker.getDesktopId());
            cv.put("x", sticker.getX() + OFFSET);
            cv.put("y", sticker.getY() + OFFSET);
            cv.put("angle", sticker.getAngle());
            cv.put("title", sticker.getTitle());
            cv.put("text", sticker.getText());
            cv.put("text_size", sticker.getTextSize());
            cv.put("style_background", sticker.getStyleBg());
            cv.put("text_style", sticker.getTextStyle());
            cv.put("text_color", sticker.getTextColor());
            cv.put("text_font", sticker.getTextFont());
            cv.put("style_badge_background", sticker.getStyleBadgeBg());
            cv.put("style_badge_icon", sticker.getStyleBadgeIcon());
            cv.put("width", sticker.getWidth());
            cv.put("height", sticker.getHeight());
            cv.put("last_selection_time", Common.getUnixTimestamp());
            cv.put("guid", Common.getGuid());

            // Inserts go to the provider's collection URI, not a per-sticker one; the returned URI
            // identifies the new row and is used to draw it.
            Uri initUri = Uri.parse("content://com.ixlefen.abcnotes.provider/sticker/all");
            Uri newUri = contentResolver.insert(initUri, cv);
            // A null result from insert means no row was created, so no copy is drawn.
            if (newUri != null) {
                Log.d("testInsert", "insert, result Uri : " + newUri.toString());
                // Show Sticker
                showStickerView(newUri);
            }
        }
    }

    /**
     * Entry point for screen coordinates: (x, y) in root-view pixels is first converted to desktop
     * units, then the desktop-unit overload does the work.
     */
    public void createStickerView(DefaultStyle defaultStyle, float x, float y, int desktopId) {
        PointG pointG = Common.toPointG(new PointF(x, y), rootLayout.getWidth(), rootLayout.getHeight());
        createStickerView(defaultStyle, pointG, desktopId);
    }

    /**
     * Inserts the row first so the new view can carry its URI. It then adds a bare view that has
     * only the default background and a 0x0 size passed to positionSticker, and opens the editor
     * on it at once.
     */
    public void createStickerView(DefaultStyle defaultStyle, PointG pointG, int desktopId) {
        Uri result = insertSticker(defaultStyle, pointG.getX(), pointG.getY(), desktopId);
        PointF pointF = Common.toPointF(pointG, rootLayout.getWidth(), rootLayout.getHeight());
        StickerView stickerView = new StickerView(context);
        stickerView.setStyleBg(defaultStyle.getStyleBg());
        stickerView.positionSticker(pointF.x, pointF.y, rootLayout.getWidth(), rootLayout.getHeight(), 0, 0);
        stickerView.setStickerActions(getStickerActions());
        stickerView.setUri(result);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(stickerView, -1, params);
        if (utilsActions != null) {
            utilsActions.openStickerEditor(stickerView);
        }
    }

    /**
     * Writes a new row from the default style at desktop point (x, y) with angle 0, empty text and
     * width and height factors of 0.175. It returns the new row's URI, or null when the insert
     * yields none. Badge columns are not set here.
     */
    public Uri insertSticker(DefaultStyle defaultStyle, float x, float y, int desktopId) {
        int styleBg = defaultStyle.getStyleBg();
        String textColor = defaultStyle.getTextColor();
        String textFont = defaultStyle.getTextFont();
        int textSize = defaultStyle.getTextSize();
        String textStyle = defaultStyle.getTextStyle();

        ContentValues cv = new ContentValues();
        cv.put("style_background", styleBg);
        cv.put("text_color", textColor);
        cv.put("text_font", textFont);
        cv.put("text_size", textSize);
        cv.put("text_style", textStyle);

        cv.put("desktop_id", desktopId);
        cv.put("x", x);
        cv.put("y", y);
        cv.put("angle", 0);
        cv.put("text", "");
        cv.put("width", 0.175f);
        cv.put("height", 0.175f);
        cv.put("last_selection_time", Common.getUnixTimestamp());
        cv.put("guid", Common.getGuid());

        Uri initUri = Uri.parse("content://com.ixlefen.abcnotes.provider/sticker/all");
        Uri newUri = contentResolver.insert(initUri, cv);
        if (newUri != null) {
            Log.d("testInsert", "insert, result Uri : " + newUri.toString());
        }
        return newUri;
    }


    /**
     * Reads only the id and badge columns from the first row. It returns null when the query gives
     * no cursor, and an otherwise empty Sticker when the cursor has no rows; the cursor is closed
     * in both non-null cases.
     */
    public Sticker loadStickerBadge(Uri stickerUri) {
        Cursor stickerCursor = contentResolver.query(stickerUri, null, null, null, "null");
        Sticker sticker = null;
        if (stickerCursor != null) {
            sticker = new Sticker();
            if (stickerCursor.getCount() > 0) {
                stickerCursor.moveToFirst();
                // Fill Sticker properties
                int stickerId = stickerCursor.getInt(stickerCursor
                        .getColumnIndex("id"));
                int idBadgeBg = stickerCursor.getInt(stickerCursor
                        .getColumnIndex("style_badge_background"));
                int idBadgeBgIcon = stickerCursor.getInt(stickerCursor
                        .getColumnIndex("style_badge_icon"));
                sticker.setId(stickerId);
                sticker.setStyleBadgeBg(idBadgeBg);
                sticker.setStyleBadgeIcon(idBadgeBgIcon);
            }
            stickerCursor.close();
        }
        return sticker;
    }

    /**
     * Writes -1 into both badge columns, the same pair updateStickerBadge sets and
     * loadStickerBadge reads back.
     */
    public void deleteStickerBadge(Uri stickerUri) {
        ContentValues cv = new ContentValues();
        cv.put("style_badge_background", -1);
        cv.put("style_badge_icon", -1);
        contentResolver.update(stickerUri, cv, null, null);
    }

    public void updateStickerBadge(Uri stickerUri, int badgeBgId, int badgeId) {
        ContentValues cv = new ContentValues();
        cv.put("style_badge_background", badgeBgId);
        cv.put("style_badge_icon", badgeId);
        contentResolver.update(stickerUri, cv, null, null);
    }

    /**
     * Returns the text column of the first row, or an empty string when the query yields no cursor
     * or no rows.
     */
    public String loadStickerContent(Uri stickerUri) {
        Cursor stickerCursor = contentResolver.query(stickerUri, null, null, null, "null");
        StringBuilder builder = new StringBuilder();
        if (stickerCursor == null) {
            return builder.toString();
        }

        if (stickerCursor.getCount() > 0) {
            stickerCursor.moveToFirst();
            // Fill Sticker properties
            builder.append(stickerCursor.getString(stickerCursor
                    .getColumnIndex("text")));
        }

        stickerCursor.close();
        return builder.toString();
    }

    /**
     * Both input bitmaps are recycled inside this method, so callers must not draw them again
     * afterwards. The badge is drawn unscaled at the top-left onto a canvas the size of the
     * sticker bitmap, so any part of it beyond that size is cut off.
     */
    public Bitmap getStickerBitmap(Bitmap bitmapSticker, Bitmap bitmapBadge, Uri stickerUri) {
        // Create the new Bitmap which will hold the sticker and its badge,
        // with the width/height of the sticker bitmap.
        Bitmap result = Bitmap.createBitmap(bitmapSticker.getWidth(),
                bitmapSticker.getHeight(), Bitmap.Config.ARGB_8888);
        // Now create a Canvas instance for the combined image.
        Canvas comboImage = new Canvas(result);
        // Then draw Bitmaps on Canvas at position (0, 0)
        comboImage.drawBitmap(bitmapSticker, 0f, 0f, null);
        comboImage.drawBitmap(bitmapBadge, 0f, 0f, null);
        bitmapSticker.recycle();
        bitmapBadge.recycle();

        // Rotation Sticker
        Sticker sticker = loadStickerAngle(stickerUri);
        Matrix matrix = new Matrix();
        // Passing a rotation matrix to createBitmap yields a bitmap sized to the rotated bounds;
        // for example, a 100x100 image at 45 degrees comes back about 141x141, and the filter flag
        // smooths the edges.
        matrix.postRotate(sticker.getAngle());
        return Bitmap.createBitmap(result, 0, 0, result.getWidth(),
                result.getHeight(), matrix, true);
    }

    /**
     * Like loadStickerBadge, but fills only id and angle. It returns null without a cursor and an
     * empty Sticker when there are no rows.
     */
    public Sticker loadStickerAngle(Uri stickerUri) {
        Sticker sticker = null;
        Cursor stickerCursor = contentResolver.query(stickerUri, null, null, null, "null");
        if (stickerCursor != null) {
            sticker = new Sticker();
            if (stickerCursor.getCount() > 0) {
                stickerCursor.moveToFirst();
                // Fill Sticker properties
                int stickerId = stickerCursor.getInt(stickerCursor
                        .getColumnIndex("id"));
                int angle = stickerCursor.getInt(stickerCursor
                        .getColumnIndex("angle"));
                sticker.setId(stickerId);
                sticker.setAngle(angle);
            }
            stickerCursor.close();
        }
        return sticker;
    }

    /**
     * Builds a map from desktop id to a Desktop carrying lightweight stickers for previews. The
     * cursor holds one row per sticker with the desktop columns repeated. The first row seen for a
     * desktop_id creates the Desktop and reads its name and background; later rows with that id
     * reuse it and only append stickers.
     */
    public static Map<Integer, Desktop> getDesktopsPreview(Context ctx) {
        Uri desktopUri = Common.getDesktopsPreviewUri();

        Cursor desktopCursor = ctx.getContentResolver().query(desktopUri,
                null, null, null, "null");
        Map<Integer, Desktop> desktopMap = new HashMap<>();
        if (desktopCursor != null) {
            while (desktopCursor.moveToNext()) {
                // Fill Desktop properties
                int desktopId = desktopCursor.getInt(desktopCursor
                        .getColumnIndex("desktop_id"));
                Desktop desktop;
                if (desktopMap.keySet().contains(desktopId)) {
                    desktop = desktopMap.get(desktopId);
                } else {
                    desktop = new Desktop();
                    String desktopName = desktopCursor.getString(desktopCursor
                            .getColumnIndex("desktop_name"));
                    String desktopBg = desktopCursor.getString(desktopCursor
                            .getColumnIndex("desktop_background"));
                    desktop.setId(desktopId);
                    desktop.setName(desktopName);
                    desktop.setBg(desktopBg);
                    desktopMap.put(desktopId, desktop);
                }

                //Fill Sticker properties
                int stickerId = desktopCursor.getInt(desktopCursor
                        .getColumnIndex("sticker_id"));
                // Only id, selection time, position, angle, size factors and background are read;
                // text and badge columns stay unset on these stickers.
                int stickerLastSelTime = desktopCursor.getInt(desktopCursor
                        .getColumnIndex("sticker_last_selection_time"));
                float stickerX = desktopCursor.getFloat(desktopCursor
                        .getColumnIndex("sticker_x"));
                float stickerY = desktopCursor.getFloat(desktopCursor
                        .getColumnIndex("sticker_y"));
                int stickerAngle = desktopCursor.getInt(desktopCursor
                        .getColumnIndex("sticker_angle"));
                float stickerWidthFactor = desktopCursor.getFloat(desktopCursor
                        .getColumnIndex("sticker_width"));
                float stickerHeightFactor = desktopCursor.getFloat(desktopCursor
                        .getColumnIndex("sticker_height"));
                int stickerBg = desktopCursor.getInt(desktopCursor
                        .getColumnIndex("sticker_style_background"));
                Sticker sticker  = new Sticker();
                sticker.setId(stickerId);
                sticker.setLastSelectionTime(stickerLastSelTime);
                sticker.setX(stickerX);
                sticker.setY(stickerY);
                sticker.setAngle(stickerAngle);
                sticker.setWidth(stickerWidthFactor);
                sticker.setHeight(stickerHeightFactor);
                sticker.setStyleBg(stickerBg);
                // Each sticker points back at the id of the desktop it was added to, which equals
                // the row's desktop_id.
                sticker.setDesktopId(desktop.getId());
                desktop.addSticker(sticker);
            }
            desktopCursor.close();
        }
        return desktopMap;
    }

    /**
     * Renders one bitmap per index from 0 to getDesktopsCount() minus 1, each a fifth of the root
     * size. Each page gets the background, then every sticker's background image scaled, rotated
     * and placed, then an optional title bar. Index i is looked up as a desktop id in the map, so
     * array position i holds the desktop whose id is i.
     */
    public static Bitmap[] getDesktopPreviews(Context ctx, int rootWidth, int rootHeight) {
        Map<Integer, Desktop> desktopMap = getDesktopsPreview(ctx);
        Bitmap[] bitmaps = new Bitmap[DesktopUtils.getDesktopsCount()];
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Example: a 1080x1920 root gives 216x384 previews; integer division drops remainders, so
        // a width of 1084 also gives 216.
        Point desktopSize = new Point(rootWidth, rootHeight);
        desktopSize.x = desktopSize.x / 5;
        desktopSize.y = desktopSize.y / 5;

        // One working bitmap and canvas are reused for every desktop; each finished page is copied
        // into the array at the end of the loop.
        Bitmap pageBmp = Bitmap.createBitmap(desktopSize.x, desktopSize.y,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(pageBmp);
        // Source and destination rectangles keep their top-left at 0,0; only right and bottom are
        // reset for each sticker.
        Rect imageSrc = new Rect();
        imageSrc.left = 0;
        imageSrc.top = 0;
        Rect imageDst = new Rect();
        imageDst.left = 0;
        imageDst.top = 0;
        for (int i = 0; i < DesktopUtils.getDesktopsCount(); i++) {
            Desktop desktop = desktopMap.get(i);
            // Process Desktop Background
            try {
                // A background string that parses as an integer is resolved through Common as a
                // built-in resource; any other string throws NumberFormatException and is handled
                // as an image file in the catch block.
                int preview = Common.getDesktopBgResource(ctx,
                        Integer.parseInt(desktop.getBg()));
                Bitmap previewBm = Common.preparePreview(desktopSize, preview);
                canvas.drawBitmap(previewBm, 0, 0, null);
                previewBm.recycle();
            } catch (NumberFormatException ex) {
                // The desktop's own picked image, from its stored preview
                String url = Common.getDesktopBgPreview(i);
                final BitmapFactory.Options options =
                        new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = BitmapFactory.decodeFile(url, options);
                Bitmap previewBm = Common.prepareUrlBg(desktopSize, bitmap);
                canvas.drawBitmap(previewBm, 0, 0, null);
                previewBm.recycle();
                bitmap.recycle();
            }

            // Process Sticker
            float desktopSizeSf = Common.getDesktopSize(desktopSize.x, desktopSize.y);
            for (Sticker sticker : desktop.getStickers()) {
                Log.d("getDesktopPreviews", "Sticker_START");
                // Bitmap Sticker
                int stickerWidth = (int) (sticker.getWidth() * desktopSizeSf);
                int stickerHeight = (int) (sticker.getHeight() * desktopSizeSf);
                if (stickerWidth == 0 || stickerHeight == 0) {
                    // A sticker that truncates to 0 px in either direction is skipped; the
                    // stickers after it on the same desktop are still drawn.
                    continue;
                }
                // Integer division happens before widening, so a 35 px width gives a half of 17,
                // not 17.5. The stored point is treated as the sticker's centre, so its top-left
                // sits half a size up and to the left.
                float currentX = stickerWidth/2;
                float currentY = stickerHeight/2;
                PointG pointG = new PointG(sticker.getX(), sticker.getY());
                PointF pointF = Common.toPointF(pointG, desktopSize.x, desktopSize.y);
                float newX = pointF.x - currentX;
                float newY = pointF.y - currentY;
                int stickerBg = Common.getStickerBgResource(ctx, sticker.getStyleBg());
                Bitmap resourceBitmap = BitmapFactory.decodeResource(ctx.getResources(),
                        stickerBg);

                imageSrc.right = resourceBitmap.getWidth();
                imageSrc.bottom = resourceBitmap.getHeight();
                imageDst.right = stickerWidth;
                imageDst.bottom = stickerHeight;
                canvas.save();
                // Translate to the top-left, then rotate about the sticker's own centre in the
                // translated frame; save and restore keep these transforms from reaching the next
                // sticker or the title.
                canvas.translate(newX, newY);
                canvas.rotate(sticker.getAngle(), currentX, currentY);
                // The whole resource image is scaled into a stickerWidth by stickerHeight box
                // using the antialiasing, filtering and dithering paint set up above.
                canvas.drawBitmap(resourceBitmap,
                        imageSrc, imageDst, paint);
                canvas.restore();
                resourceBitmap.recycle();
                Log.d("getDesktopPreviews", "Sticker_END");
            }

            // The title bar is drawn only for a non-null, non-empty name, spanning the full page
            // width at the top.
            if (desktop.getName() != null && !desktop.getName().isEmpty()) {
                Paint p = new Paint();
                p.setColor(ContextCompat.getColor(ctx, R.color.title_bg_color));

                float height = ctx.getResources().getDimension(R.dimen.title_bg_height_preview);

                canvas.drawRect(0, 0, canvas.getWidth(), height, p);

                int textSize = (int) ctx.getResources()
                        .getDimension(R.dimen.dt_text_size_preview);

                TextPaint textPaint = new TextPaint();
                textPaint.setColor(Color.WHITE);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setAntiAlias(true);
                textPaint.setTextSize(textSize);
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setLinearText(true);
                int x = 5;
                // The name is ellipsized to the page width minus 10 px, leaving 5 px on each side.
                int width = canvas.getWidth() - 10;
                CharSequence txt = TextUtils.ellipsize(desktop.getName(), textPaint, width,
                        TextUtils.TruncateAt.END);

                float measuredText = textPaint.measureText(txt.toString());
                // The value is used as the text baseline y. Example: a 30 px bar with 18 px text
                // gives (30 - 18) / 1.5 = 8, so the baseline sits at 30 - 8 = 22.
                float textXPos = (height - textSize) / (1.5f);
                textXPos = height - textXPos;
                // Centres the text horizontally; for example, a 100 px wide text on a 216 px page
                // starts at (216 - 100) / 2 = 58. Otherwise it starts at x = 5.
                if (measuredText < canvas.getWidth()) {
                    float result = (canvas.getWidth() - measuredText) / 2;
                    canvas.drawText(txt, 0, txt.length(),
                            result, textXPos, textPaint);
                } else {
                    canvas.drawText(txt, 0, txt.length(),
                            x, textXPos, textPaint);
                }
            }

            // An immutable copy is stored because pageBmp is redrawn for the next desktop; storing
            // pageBmp itself would leave every slot referring to the same bitmap.
            bitmaps[i] = pageBmp.copy(pageBmp.getConfig(), false);
            Log.d("getDesktopPreviews", "bitmaps");
        }
        return bitmaps;
    }

    /**
     * Decodes a thumbnail in two passes over two separately opened streams. The first pass reads
     * only dimensions, and the second decodes with a power-of-two sample size. It returns null
     * when the bounds pass reports -1 for width or height, which marks an image that could not be
     * decoded.
     */
    public static Bitmap getThumbnail(Uri uri, Context ctx) throws FileNotFoundException, IOException {
        InputStream input = ctx.getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
            return null;
        }

        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
                : onlyBoundsOptions.outWidth;

        // The division is integer arithmetic and is done before the result becomes a double. A 450
        // px longest side gives 450 / 100 = 4, and a 350 px side gives 3; sides of up to 100 px
        // keep a ratio of 1.0.
        double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE) : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Example: ratio 4 gives a sample size of 4, so a 450 px image decodes at about 112 px;
        // ratio 3 gives 2, so a 350 px image decodes at 175 px.
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true; //optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        input = ctx.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }

    /**
     * Rounds the ratio down to a power of two through highestOneBit on its floor: 3.0 becomes 2,
     * 4.0 stays 4 and 7.0 becomes 4. Ratios below 1 floor to 0, whose highest bit is 0, so 1 is
     * returned instead.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio){
        int k = Integer.highestOneBit((int)Math.floor(ratio));
        if(k==0) return 1;
        else return k;
    }

    /**
     * Fixed count that sizes both the preview array and the render loop in getDesktopPreviews.
     */
    public static int getDesktopsCount() {
        return 15;
    }

    /**
     * Loads desktops with ids 0 to desktopCount minus 1 in order, with one query each, so list
     * position equals desktop id.
     */
    public static List<Desktop> getAllDesktops(Context ctx, int desktopCount) {
        List<Desktop> desktops = new ArrayList<>();
        for (int i = 0; i < desktopCount; i++) {
            desktops.add(loadDesktop(ctx, i));
        }
        return desktops;
    }

    /**
     * Loads one desktop and all its stickers with every styled field from a joined cursor holding
     * one row per sticker. With no cursor or no rows, the returned Desktop is a fresh object
     * carrying its default values.
     */
    public static Desktop loadDesktop(Context context,
                                      int desktopId) {
        Desktop desktop = new Desktop();
        Uri desktopUri = Common.getDesktopUriById(desktopId);
        Cursor desktopCursor = context.getContentResolver().query(desktopUri, null,
                null, null, "null");
        if (desktopCursor != null) {
            while (desktopCursor.moveToNext()) {
                // Fill Desktop properties
                if (desktop.getId() < 0) {
                    String desktopName = desktopCursor
                            .getString(desktopCursor
                                    .getColumnIndex("desktop_name"));
                    String desktopBg = desktopCursor
                            .getString(desktopCursor
                                    .getColumnIndex("desktop_background"));
                    String guid = desktopCursor
                            .getString(desktopCursor
                                    .getColumnIndex("desktop_guid"));
                    desktop.setId(desktopId);
                    desktop.setName(desktopName);
                    desktop.setBg(desktopBg);
                    desktop.setGuid(guid);
                }
                int stickerId = desktopCursor
                        .getInt(desktopCursor
                                .getColumnIndex("sticker_id"));
                int stickerLastSelTime = desktopCursor
                        .getInt(desktopCursor
                                .getColumnIndex("sticker_last_selection_time"));
                float stickerX = desktopCursor
                        .getFloat(desktopCursor
                                .getColumnIndex("sticker_x"));
                float stickerY = desktopCursor
                        .getFloat(desktopCursor
                                .getColumnIndex("sticker_y"));
                int stickerAngle = desktopCursor
                        .getInt(desktopCursor
                                .getColumnIndex("sticker_angle"));
                float stickerWidthFactor = desktopCursor
                        .getFloat(desktopCursor
                                .getColumnIndex("sticker_width"));
                float stickerHeightFactor = desktopCursor
                        .getFloat(desktopCursor
                                .getColumnIndex("sticker_height"));
                String stickerTitle = desktopCursor
                        .getString(desktopCursor
                                .getColumnIndex("sticker_title"));
                String stickerText = desktopCursor
                        .getString(desktopCursor
                                .getColumnIndex("sticker_text"));
                int stickerTextSize = desktopCursor
                        .getInt(desktopCursor
                                .getColumnIndex("sticker_text_size"));
                int stickerBg = desktopCursor
                        .getInt(desktopCursor
                                .getColumnIndex("sticker_style_background"));
                String stickerTextStyle = desktopCursor
                        .getString(desktopCursor
                                .getColumnIndex("sticker_text_style"));
                String stickerTextColor = desktopCursor
                        .getString(desktopCursor
                                .getColumnIndex("sticker_text_color"));
                String stickerTextFont = desktopCursor
                        .getString(desktopCursor
                                .getColumnIndex("sticker_text_font"));
                String stickerGuid = desktopCursor
                        .getString(desktopCursor
                                .getColumnIndex("sticker_guid"));
                int idBadgeBg = desktopCursor
                        .getInt(desktopCursor
                                .getColumnIndex("sticker_style_badge_background"));
                int idBadgeBgIcon = desktopCursor
                        .getInt(desktopCursor
                                .getColumnIndex("sticker_style_badge_icon"));
                Sticker sticker  = new Sticker();
                sticker.setId(stickerId);
                sticker.setLastSelectionTime(stickerLastSelTime);
                sticker.setX(stickerX);
                sticker.setY(stickerY);
                sticker.setAngle(stickerAngle);
                sticker.setWidth(stickerWidthFactor);
                sticker.setHeight(stickerHeightFactor);
                sticker.setTitle(stickerTitle);
                sticker.setText(stickerText);
                sticker.setTextSize(stickerTextSize);
                sticker.setStyleBg(stickerBg);
                sticker.setTextStyle(stickerTextStyle);
                sticker.setTextColor(stickerTextColor);
                sticker.setTextFont(stickerTextFont);
                sticker.setStyleBadgeBg(idBadgeBg);
                sticker.setStyleBadgeIcon(idBadgeBgIcon);
                sticker.setGuid(stickerGuid);
                // Each sticker points back at the desktop id set in the header block above.
                sticker.setDesktopId(desktop.getId());
                desktop.addSticker(sticker);
            }
            desktopCursor.close();
        }
        return desktop;
    }
}
