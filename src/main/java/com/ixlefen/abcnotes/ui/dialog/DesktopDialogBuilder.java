/*
 * Shows the caller's desktop preview bitmaps in a three-column grid and reports which one was
 * tapped. Cells are built in onShow and share one size taken from the first bitmap's aspect ratio.
 * A tap reports its index to onDeskClick and dismisses the dialog, while cancelling calls
 * onCancel. Both closing paths recycle every bitmap, so the array cannot be drawn again once the
 * dialog closes.
 */
package com.ixlefen.abcnotes.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.ixlefen.abcnotes.App;
import com.ixlefen.abcnotes.R;
import com.ixlefen.abcnotes.view.FlowLayout;

public class DesktopDialogBuilder implements View.OnClickListener {

    /**
     * Once passed in, these bitmaps belong to this dialog: they are recycled when it closes.
     */
    private final Bitmap[] bitmaps;
    private DesktopDialogBuilder builder = this;
    private DesksDialogListener listener;
    private AlertDialog dialog;
    /**
     * Read once at construction and used as padding on every cell.
     */
    private int margin;

    public DesktopDialogBuilder(DesksDialogListener listener, Bitmap[] bitmaps) {
        this.listener = listener;
        this.bitmaps = bitmaps;
        margin = (int) App.getInstance().getResources().getDimension(R.dimen.margin_a);
    }

    public void showDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(activity.getLayoutInflater().inflate(R.layout.dialog_desktops, null));
        dialog = builder.create();
        setDialogAction(dialog);
        dialog.show();
        // Registered after show; cancel and dismiss both end in clearBitmaps, and cancel also
        // leads to dismiss.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
                clearBitmaps();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clearBitmaps();
            }
        });
    }

    private void setDialogAction(final Dialog dialog) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                FlowLayout layoutDesks = (FlowLayout) dialog.findViewById(R.id.desks);
                int specBg = layoutDesks.getWidth() / 3;
                FlowLayout.LayoutParams layoutParamsBg = null;
                for (int i = 0; i < bitmaps.length; i++) {
                    Bitmap bitmap = bitmaps[i];
                    // Size comes from the first bitmap only: a 300 px cell and a 1080×1920 bitmap
                    // give a scale of about 0.278 and a height of 533, used for every cell, and
                    // FIT_XY stretches any other aspect ratio to fit.
                    if (layoutParamsBg == null) {
                        float scaleFactor = (float) specBg / bitmap.getWidth();
                        int scaledHeight = (int) (bitmap.getHeight() * scaleFactor);
                        layoutParamsBg = new FlowLayout.LayoutParams(0, 0);
                        layoutParamsBg.width = specBg;
                        layoutParamsBg.height = scaledHeight;
                    }
                    ImageView deskImage = new ImageView(App.getInstance());
                    deskImage.setPadding(margin, margin, margin, margin);
                    deskImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    deskImage.setLayoutParams(layoutParamsBg);
                    deskImage.setTag(i);
                    deskImage.setOnClickListener(builder);
                    deskImage.setImageBitmap(bitmap);
                    layoutDesks.addView(deskImage);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        ImageView currentDeskImage = (ImageView) v;
        int id = (int) currentDeskImage.getTag();
        if (id < 0) {
            id = 0;
        }
        if (listener != null) {
            listener.onDeskClick(id);
        }
        // Uses dismiss rather than cancel, so onCancel is not called for a selection, but the
        // dismiss listener still recycles the bitmaps.
        dialog.dismiss();
    }

    private void clearBitmaps() {
        // Null entries are skipped; recycle frees the pixel memory, after which the ImageViews can
        // no longer draw these bitmaps.
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    public interface DesksDialogListener {
        void onDeskClick(int id);

        void onCancel();
    }

}
