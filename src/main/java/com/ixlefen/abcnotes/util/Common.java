package com.ixlefen.abcnotes.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ixlefen.abcnotes.App;
import com.ixlefen.abcnotes.R;
import com.ixlefen.abcnotes.model.DefaultStyle;
import com.ixlefen.abcnotes.model.Font;
import com.ixlefen.abcnotes.model.PointG;
import com.ixlefen.abcnotes.model.Sticker;
import com.ixlefen.abcnotes.model.TextLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

/**
 * Shared helpers: desktop coordinates, bundled resources, background bitmaps and their local
 * copies, the default style, checklist text, e-mail and file output, ids and times, fonts and the
 * default stickers from the assets.
 */
public class Common {
    private static final String PREFS = "abcnotes";
    private static final String PROVIDER = "content://com.ixlefen.abcnotes.provider/";
    private static final String OPEN_BOX = "\u2610";
    private static final String TICKED_BOX = "\u2612";
    private static final String CHECKBOX_STYLE = "STYLE_CHECKBOX";
    /**
     * Previews and stored preview files are one fifth of the desktop size in each direction.
     */
    private static final int PREVIEW_FACTOR = 5;

    /**
     * Stored sticker sizes and positions are fractions of this: the smaller desktop side.
     */
    public static float getDesktopSize(float width, float height) {
        return Math.min(width, height);
    }

    /**
     * Screen point of a PointG on a desktop of width x height: the centre plus g times the desktop
     * size. On 1000 x 2000, (0.1, -0.2) gives (600, 800).
     */
    public static PointF toPointF(PointG g, float width, float height) {
        float size = getDesktopSize(width, height);
        return new PointF(width / 2 + g.getX() * size, height / 2 + g.getY() * size);
    }

    /**
     * Inverse of toPointF.
     */
    public static PointG toPointG(PointF p, float width, float height) {
        float size = getDesktopSize(width, height);
        return new PointG((p.x - width / 2) / size, (p.y - height / 2) / size);
    }

    /**
     * Angle in degrees (-180..180) of the line from c0 to c1; screen y grows downward, so a
     * positive angle turns clockwise.
     */
    public static float toDegrees(MotionEvent.PointerCoords c0, MotionEvent.PointerCoords c1) {
        return (float) Math.toDegrees(Math.atan2(c1.y - c0.y, c1.x - c0.x));
    }

    /**
     * Drawable id by name, 0 when there is no such drawable.
     */
    private static int getDrawable(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
    }

    public static int getDesktopBgResource(Context ctx, int id) {
        return getDrawable(ctx, "desktop_bg_" + id);
    }

    public static int getStickerBgResource(Context ctx, int id) {
        return getDrawable(ctx, "sticker_bg_" + id);
    }

    public static int getBadgeBgResource(Context ctx, int id) {
        return getDrawable(ctx, "badge_bg_" + id);
    }

    public static int getBadgeResource(Context ctx, int id) {
        return getDrawable(ctx, "badge_icon_" + id);
    }

    /**
     * An android.resource URI string of the bundled desktop background for Glide. The size is not
     * needed for a local resource; Glide scales to its target.
     */
    public static String getDesktopBgResourceLink(int id, int width, int height) {
        return getResourceLink(getDesktopBgResource(App.getInstance(), id));
    }

    /**
     * Same as getDesktopBgResourceLink, for a sticker background.
     */
    public static String getStickerBgResourceLink(int id, int width, int height) {
        return getResourceLink(getStickerBgResource(App.getInstance(), id));
    }

    private static String getResourceLink(int resId) {
        return "android.resource://" + App.getInstance().getPackageName() + "/" + resId;
    }

    /**
     * The preview size for a desktop: one fifth in each direction, at least 1 x 1.
     */
    public static Point getDesktopBgPoint(int width, int height) {
        return new Point(Math.max(1, width / PREVIEW_FACTOR), Math.max(1, height / PREVIEW_FACTOR));
    }

    /**
     * A cheap, soft stand-in shown while the full background loads: the resource cropped to the
     * preview size, then scaled up to the desktop size. Returns a new bitmap.
     */
    public static Bitmap preparePreview(Point desktop, int resId, Point preview) {
        Bitmap small = preparePreview(preview, resId);
        Bitmap result = cropScale(small, desktop.x, desktop.y);
        small.recycle();
        return result;
    }

    /**
     * The resource centre-cropped and scaled to size. Returns a new bitmap.
     */
    public static Bitmap preparePreview(Point size, int resId) {
        Bitmap src = BitmapFactory.decodeResource(App.getInstance().getResources(), resId);
        Bitmap result = cropScale(src, size.x, size.y);
        src.recycle();
        return result;
    }

    /**
     * bitmap centre-cropped and scaled to the desktop size. Returns a new bitmap; bitmap is left
     * as it is.
     */
    public static Bitmap prepareBg(Point desktop, Bitmap bitmap) {
        return cropScale(bitmap, desktop.x, desktop.y);
    }

    /**
     * As prepareBg; a null bitmap (no stored copy) gives a plain white bitmap of that size.
     */
    public static Bitmap prepareUrlBg(Point desktop, Bitmap bitmap) {
        if (bitmap == null) {
            Bitmap white = Bitmap.createBitmap(desktop.x, desktop.y, Bitmap.Config.ARGB_8888);
            white.eraseColor(Color.WHITE);
            return white;
        }
        return cropScale(bitmap, desktop.x, desktop.y);
    }

    /**
     * Draws the centre of src that has the aspect of width x height into a new bitmap of that size,
     * so the result is always a new bitmap that callers may recycle on their own.
     */
    private static Bitmap cropScale(Bitmap src, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
        int cropW = Math.round(width / scale);
        int cropH = Math.round(height / scale);
        int left = (src.getWidth() - cropW) / 2;
        int top = (src.getHeight() - cropH) / 2;
        new Canvas(result).drawBitmap(src, new Rect(left, top, left + cropW, top + cropH),
                new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Stores the local copy of a picked background in the app's files: desktop_bg_<id>.png at
     * width x height (the bitmap as it is when either is 0) and desktop_bg_preview_<id>.png at a
     * fifth of that. bitmap itself is not recycled.
     */
    public static void storeDesktopBg(Bitmap bitmap, int desktopId, int width, int height) {
        Bitmap full = (width == 0 || height == 0) ? bitmap : prepareBg(new Point(width, height), bitmap);
        Point previewSize = getDesktopBgPoint(full.getWidth(), full.getHeight());
        Bitmap preview = cropScale(full, previewSize.x, previewSize.y);
        writePng(full, new File(getDesktopBg(desktopId)));
        writePng(preview, new File(getDesktopBgPreview(desktopId)));
        preview.recycle();
        if (full != bitmap) {
            full.recycle();
        }
    }

    /**
     * Absolute path of the stored full-size background of a desktop.
     */
    public static String getDesktopBg(int desktopId) {
        return new File(App.getInstance().getFilesDir(), "desktop_bg_" + desktopId + ".png").getAbsolutePath();
    }

    /**
     * Absolute path of the stored preview of a desktop's background.
     */
    public static String getDesktopBgPreview(int desktopId) {
        return new File(App.getInstance().getFilesDir(), "desktop_bg_preview_" + desktopId + ".png")
                .getAbsolutePath();
    }

    /**
     * The stored full-size background, or null when there is none.
     */
    public static Bitmap loadImageFromStorage(int desktopId) {
        File file = new File(getDesktopBg(desktopId));
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    private static boolean writePng(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The app's preferences: the default style here, the access flag in AccessUtils.
     */
    static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The stored default style, or background 0, black, DejaVuSans, size 40, left aligned.
     */
    public static DefaultStyle getDefaultStyle() {
        SharedPreferences p = prefs();
        return new DefaultStyle(p.getInt("default_style_bg", 0),
                p.getString("default_text_color", Constants.COLOR_BLACK),
                p.getString("default_text_font", "DejaVuSans"),
                p.getInt("default_text_size", 40),
                p.getString("default_text_style", "STYLE_LEFT"));
    }

    public static void saveDefaultStyle(DefaultStyle style) {
        prefs().edit()
                .putInt("default_style_bg", style.getStyleBg())
                .putString("default_text_color", style.getTextColor())
                .putString("default_text_font", style.getTextFont())
                .putInt("default_text_size", style.getTextSize())
                .putString("default_text_style", style.getTextStyle())
                .apply();
    }

    // A checklist line starts with U+2610 (open) or U+2612 (ticked), directly followed by its text.

    /**
     * Lines of text ("" for null). Trailing empty lines are dropped, but at least one line is
     * kept, so "milk\n" is one line and "" is one empty line.
     */
    private static String[] lines(String text) {
        String[] lines = (text == null ? "" : text).split("\n");
        return lines.length == 0 ? new String[]{""} : lines;
    }

    private static boolean hasBox(String line) {
        return line.startsWith(OPEN_BOX) || line.startsWith(TICKED_BOX);
    }

    /**
     * Every line gets an open box if it has none: "milk\n\u2612bread" gives
     * "\u2610milk\n\u2612bread".
     */
    public static CharSequence updateCheckboxes(String text) {
        String[] lines = lines(text);
        for (int i = 0; i < lines.length; i++) {
            if (!hasBox(lines[i])) {
                lines[i] = OPEN_BOX + lines[i];
            }
        }
        return TextUtils.join("\n", lines);
    }

    /**
     * Toggles the box of line i (0-based); a line without a box counts as open and gets ticked.
     */
    public static CharSequence updateCheckbox(int i, String text) {
        String[] lines = lines(text);
        String line = lines[i];
        if (line.startsWith(TICKED_BOX)) {
            lines[i] = OPEN_BOX + line.substring(1);
        } else {
            lines[i] = TICKED_BOX + (line.startsWith(OPEN_BOX) ? line.substring(1) : line);
        }
        return TextUtils.join("\n", lines);
    }

    /**
     * Editor form of a checklist: the edit text with a box on every line, open boxes then removed,
     * so only ticked lines show their box.
     */
    public static void updateCheckboxes(EditText editText) {
        String text = updateCheckboxes(editText.getText().toString()).toString().replace(OPEN_BOX, "");
        editText.setText(text);
        editText.setSelection(text.length());
    }

    /**
     * Removes every box character from the edit text (for the plain text styles).
     */
    public static void clearUnusedCheckboxes(EditText editText) {
        String text = editText.getText().toString().replace(OPEN_BOX, "").replace(TICKED_BOX, "");
        editText.setText(text);
        editText.setSelection(text.length());
    }

    /**
     * The text ("" for null) with every ticked line struck through.
     */
    public static CharSequence convertToCheckboxSpannable(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        int start = 0;
        for (String line : builder.toString().split("\n", -1)) {
            if (line.startsWith(TICKED_BOX)) {
                builder.setSpan(new StrikethroughSpan(), start, start + line.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start += line.length() + 1;
        }
        return builder;
    }

    /**
     * A checklist sticker's text with a box on every line; other stickers' text as it is ("" for
     * null).
     */
    public static CharSequence convertStickerText(Sticker sticker) {
        if (CHECKBOX_STYLE.equals(sticker.getTextStyle())) {
            return updateCheckboxes(sticker.getText());
        }
        return sticker.getText() == null ? "" : sticker.getText();
    }

    /**
     * One TextLayout per line of content: its text is the whole line, its layout a StaticLayout of
     * the line without its leading box, wrapped at width (at least 1).
     */
    public static List<TextLayout> stringToLayouts(String content, TextPaint paint, int width,
                                                   Layout.Alignment alignment, float spacingMult,
                                                   float spacingAdd) {
        List<TextLayout> layouts = new ArrayList<>();
        for (String line : lines(content)) {
            String body = hasBox(line) ? line.substring(1) : line;
            layouts.add(new TextLayout(line, new StaticLayout(body, paint, Math.max(1, width),
                    alignment, spacingMult, spacingAdd, false)));
        }
        return layouts;
    }

    public static Intent getEmailIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "abcNotes");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The named folder in the public Pictures directory, created if missing.
     */
    public static File getAlbumStorageDir(String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes bitmap as abcNotes_<millis>.png (a _n suffix when that name is taken) into folder.
     * True only when the file was written; false for a null bitmap or an IO error.
     */
    public static boolean saveBitmapToFolder(File folder, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        String name = "abcNotes_" + System.currentTimeMillis();
        File file = new File(folder, name + ".png");
        for (int n = 1; file.exists(); n++) {
            file = new File(folder, name + "_" + n + ".png");
        }
        return writePng(bitmap, file);
    }

    public static String getGuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * The same key always gives the same guid (a name-based UUID).
     */
    public static String getGuidDesktop(String key) {
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * Seconds since the epoch.
     */
    public static long getUnixTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * color with its alpha multiplied by factor.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * "#AARRGGBB", which Color.parseColor reads back to the same int.
     */
    public static String intColorToHex(int color) {
        return String.format("#%08X", color);
    }

    /**
     * Content text size in px for a size percent 0..100: note_max_text_size * percent / 150 (two
     * thirds of the max at 100), at least half of note_min_text_size. Used as is on the desktop;
     * the editor adds note_min_text_size.
     */
    public static float getContentTextSize(int percent) {
        Resources res = App.getInstance().getResources();
        float max = res.getDimension(R.dimen.note_max_text_size);
        float min = res.getDimension(R.dimen.note_min_text_size);
        return Math.max(min * 0.5f, max * percent / 150f);
    }

    /**
     * Title text size in px: 1.2 times the content size.
     */
    public static float getTitleTextSize(int percent) {
        return getContentTextSize(percent) * 1.2f;
    }

    public static Uri getDesktopUriById(int desktopId) {
        return Uri.parse(PROVIDER + "desktop/" + desktopId);
    }

    public static Uri getDesktopsPreviewUri() {
        return Uri.parse(PROVIDER + "desktoppreview/all");
    }

    /**
     * The *.ttf files directly under assets/fonts, sorted by file name.
     */
    public static List<Font> getAssetFonts() {
        List<Font> fonts = new ArrayList<>();
        try {
            String[] names = App.getInstance().getAssets().list("fonts");
            Arrays.sort(names);
            for (String name : names) {
                // Only files directly under fonts (Robolectric also lists "system/DejaVuSans.ttf").
                if (name.endsWith(".ttf") && !name.contains("/")) {
                    fonts.add(new Font(name.substring(0, name.length() - 4), "fonts/" + name));
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return fonts;
    }

    /**
     * The asset font with that name, null when there is none (or name is null).
     */
    public static Font getAssetFontByName(String name) {
        for (Font font : getAssetFonts()) {
            if (font.getName().equals(name)) {
                return font;
            }
        }
        return null;
    }

    /**
     * The default stickers from assets/stickers.json, each with a new guid and the current time.
     */
    public static List<Sticker> getAssetStickers() {
        List<Sticker> stickers = new ArrayList<>();
        try (InputStream in = App.getInstance().getAssets().open("stickers.json")) {
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            int now = (int) getUnixTimestamp();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Sticker sticker = new Sticker();
                sticker.setX((float) o.getDouble("x"));
                sticker.setY((float) o.getDouble("y"));
                sticker.setAngle(o.getInt("angle"));
                sticker.setWidth((float) o.getDouble("width"));
                sticker.setHeight((float) o.getDouble("height"));
                sticker.setTitle(o.optString("title"));
                sticker.setText(o.optString("text"));
                sticker.setTextSize(o.getInt("textSize"));
                sticker.setStyleBg(o.getInt("styleBg"));
                sticker.setTextStyle(o.getString("textStyle"));
                sticker.setTextColor(o.getString("textColor"));
                sticker.setTextFont(o.getString("textFont"));
                sticker.setStyleBadgeBg(o.getInt("badgeBg"));
                sticker.setStyleBadgeIcon(o.getInt("badgeIcon"));
                sticker.setGuid(getGuid());
                sticker.setLastSelectionTime(now);
                sticker.setLastUpdateTime(now);
                stickers.add(sticker);
            }
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
        return stickers;
    }
}
