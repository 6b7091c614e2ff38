/*
 * Shows a dialog for choosing a sticker badge as a pair of indices, a background and an icon, and
 * reports that pair or a delete request to a listener along with the Uri given at construction.
 * showDialog inflates the layout, and the grids are filled in onShow. Each of the 27 background
 * cells is a StickerBadgeDialogLayout stored in badgeBgViews by index, and the 115 icons are plain
 * images, all sized from the measured grid widths. Taps on either grid come back to this object's
 * onClick, which updates badgeBgId and badgeId and redraws the icon on the selected background,
 * while prepareBadges draws the starting selection.
 */
package com.ixlefen.abcnotes.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixlefen.abcnotes.App;
import com.ixlefen.abcnotes.R;
import com.ixlefen.abcnotes.util.Common;
import com.ixlefen.abcnotes.view.FlowLayout;
import com.ixlefen.abcnotes.view.sticker.StickerBadgeDialogLayout;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

public class BadgeDialogBuilder implements View.OnClickListener {

    /**
     * Columns per row: the cell side is the grid width divided by these, so a 900 px background
     * grid gives 100 px cells and an 880 px icon grid gives 80 px cells.
     */
    private static final int BADGES_IN_LINE = 9;
    private static final int BADGES_ICONS_IN_LINE = 11;
    /**
     * Loop bounds; indices 0 to 26 and 0 to 114 become the view tags and the resource lookup
     * indices.
     */
    private static final int BADGE_BG_AMOUNT = 27;
    private static final int BADGE_ICON_AMOUNT = 115;

    /**
     * Holds the outer instance so the anonymous classes in setDialogAction can register it as the
     * click listener, where this would mean the anonymous class instead.
     */
    private BadgeDialogBuilder builder = this;
    private final Uri uri;
    private DialogListener listener;
    /**
     * Current selections; a negative value means nothing chosen yet, which onClick and
     * prepareBadges check.
     */
    private int badgeId;
    private int badgeBgId;
    /**
     * Maps a background index to its cell, so onClick and prepareBadges can find the cell to draw
     * the icon on or clear.
     */
    private Map<Integer, StickerBadgeDialogLayout> badgeBgViews;

    public BadgeDialogBuilder(DialogListener listener, int badgeBgId, int badgeId, Uri uri) {
        this.listener = listener;
        badgeBgViews = new HashMap<>();
        this.badgeBgId = badgeBgId;
        this.badgeId = badgeId;
        this.uri = uri;
    }

    public void showDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(activity.getLayoutInflater().inflate(R.layout.dialog_badge, null));
        AlertDialog dialog = builder.create();
        setDialogAction(dialog);
        dialog.show();
    }

    private void setDialogAction(final Dialog dialog) {
        // The grids are filled on show, so the widths used for cell sizes are read from the
        // dialog's own views.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                FlowLayout layoutBadgeBg = (FlowLayout) dialog.findViewById(R.id.badge_bg);
                FlowLayout layoutBadgeIc = (FlowLayout) dialog.findViewById(R.id.badge_icon);
                ImageButton deleteButton = (ImageButton) dialog.findViewById(R.id.delete_button);
                ImageButton doneButton = (ImageButton) dialog.findViewById(R.id.done_button);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDeleteClick(uri);
                            // The dialog closes only when a listener is set; without one both
                            // buttons do nothing.
                            dialog.cancel();
                        }
                    }
                });
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDoneClick(uri, badgeBgId, badgeId);
                            dialog.cancel();
                        }
                    }
                });

                final int specBadgeBg = layoutBadgeBg.getWidth() / BADGES_IN_LINE;
                final int specBadgeIcon = layoutBadgeIc.getWidth() / BADGES_ICONS_IN_LINE;

                // One LayoutParams instance is shared by every background cell, so all cells get
                // the same size.
                FlowLayout.LayoutParams layoutParamsBadgeBg = new FlowLayout.LayoutParams(0, 0);
                layoutParamsBadgeBg.height = specBadgeBg;
                layoutParamsBadgeBg.width = specBadgeBg;
                int i;
                for (i = 0; i < BADGE_BG_AMOUNT; i++) {
                    int res = Common.getBadgeBgResource(App.getInstance(), i);
                    StickerBadgeDialogLayout stickerBadge = new StickerBadgeDialogLayout(App.getInstance());
                    stickerBadge.setLayoutParams(layoutParamsBadgeBg);
                    stickerBadge.setSpecBadge(specBadgeBg);
                    stickerBadge.loadBadgeBg(res);
                    stickerBadge.setTag(i);
                    stickerBadge.setOnClickListener(builder);
                    layoutBadgeBg.addView(stickerBadge);
                    badgeBgViews.put(i, stickerBadge);
                }

                FlowLayout.LayoutParams layoutParamsBadgeIcon = new FlowLayout.LayoutParams(0, 0);
                layoutParamsBadgeIcon.height = specBadgeIcon;
                layoutParamsBadgeIcon.width = specBadgeIcon;
                for (i = 0; i < BADGE_ICON_AMOUNT; i++) {
                    int res = Common.getBadgeResource(App.getInstance(), i);
                    ImageView badgeImage = new ImageView(App.getInstance());
                    // Glide decodes each icon at cell size instead of at the resource's full size.
                    Glide.with(App.getInstance())
                            .load(res)
                            .override(specBadgeIcon, specBadgeIcon)
                            .into(badgeImage);
                    badgeImage.setLayoutParams(layoutParamsBadgeIcon);
                    badgeImage.setTag(i);
                    badgeImage.setOnClickListener(builder);
                    layoutBadgeIc.addView(badgeImage);
                }

                // This must run after badgeBgViews is filled, or the lookup would find no cell.
                prepareBadges();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Icon taps arrive as plain ImageView and background taps as StickerBadgeDialogLayout; in
        // both cases the tag holds the index.
        if (v instanceof ImageView) {
            ImageView currentBadgeImage = (ImageView) v;
            badgeId = (int) currentBadgeImage.getTag();
            // Choosing an icon before any background places it on background 0, so a badgeBgId of
            // -1 becomes 0.
            if (badgeBgId < 0) {
                badgeBgId = 0;
            }
            StickerBadgeDialogLayout currentBadge = badgeBgViews.get(badgeBgId);
            int res = Common.getBadgeResource(App.getInstance(), badgeId);
            currentBadge.loadBadgeIcon(res);
        } else if (v instanceof StickerBadgeDialogLayout) {
            // The icon moves: it is cleared from the old background before being drawn on the
            // tapped one, so only one cell shows it at a time.
            StickerBadgeDialogLayout oldBadge = badgeBgViews.get(badgeBgId);
            if (oldBadge != null) {
                oldBadge.clearBadgeIcon();
            }
            StickerBadgeDialogLayout currentBadge = (StickerBadgeDialogLayout) v;
            badgeBgId = (int) currentBadge.getTag();
            // Choosing a background before any icon defaults the icon to index 0.
            if (badgeId < 0) {
                badgeId = 0;
            }
            int res = Common.getBadgeResource(App.getInstance(), badgeId);
            currentBadge.loadBadgeIcon(res);
        }
    }

    private void prepareBadges() {
        // The starting selection is drawn only when both given indices are non-negative; otherwise
        // the grid opens with no icon shown.
        if (badgeId >= 0 && badgeBgId >= 0) {
            StickerBadgeDialogLayout currentBadge = badgeBgViews.get(badgeBgId);
            if (currentBadge != null) {
                int res = Common.getBadgeResource(App.getInstance(), badgeId);
                currentBadge.loadBadgeIcon(res);
            }
        }
    }

    public interface DialogListener {
        void onDeleteClick(Uri uri);

        void onDoneClick(Uri uri, int badgeBgId, int badgeId);
    }
}
