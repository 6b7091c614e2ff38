/*
 * Shows a grid of desktop background images and reports the tapped index for the Uri given at
 * construction. In onShow the grid gets one padded image per background counted by AccessUtils,
 * three to a row. Each image sends its tap to this object's onClick, which reports the uri and
 * index to the listener and closes the dialog. The done button instead calls onBgSelectClick with
 * no index. The AlertDialog is kept in a field because onClick runs outside setDialogAction and
 * needs it to cancel.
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
import com.ixlefen.abcnotes.util.AccessUtils;
import com.ixlefen.abcnotes.util.Common;
import com.ixlefen.abcnotes.view.FlowLayout;
import com.bumptech.glide.Glide;

public class DesktopBgDialogBuilder implements View.OnClickListener {

    /**
     * Lets the anonymous listener classes register the outer instance as the click handler.
     */
    private DesktopBgDialogBuilder builder = this;
    private final Uri uri;
    private DialogListener listener;
    private int imageId;
    private AlertDialog dialog;

    public DesktopBgDialogBuilder(DialogListener listener, Uri uri) {
        this.listener = listener;
        this.uri = uri;
    }

    public void showDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(activity.getLayoutInflater().inflate(R.layout.dialog_desktop_bg, null));
        dialog = builder.create();
        setDialogAction(dialog);
        dialog.show();
    }

    private void setDialogAction(final Dialog dialog) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                FlowLayout layoutDesktopBg = (FlowLayout) dialog.findViewById(R.id.desktop_bg);
                ImageButton doneButton = (ImageButton) dialog.findViewById(R.id.done_button);
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onBgSelectClick();
                            dialog.cancel();
                        }
                    }
                });

                // Three columns: a 900 px grid gives 300 px square cells, and the margin_a padding
                // is taken out of each cell.
                final int specBg = layoutDesktopBg.getWidth() / 3;

                FlowLayout.LayoutParams layoutParamsBg = new FlowLayout.LayoutParams(0, 0);
                layoutParamsBg.height = specBg;
                layoutParamsBg.width = specBg;

                final int margin = (int) App.getInstance().getResources().getDimension(R.dimen.margin_a);
                // The loop index serves as both tag and resource index, so onClick reports the
                // same number that chose the image.
                for (int i = 0; i < AccessUtils.getDesktopBgCount(); i++) {
                    int res = Common.getDesktopBgResource(App.getInstance(), i);
                    ImageView bgImage = new ImageView(App.getInstance());
                    bgImage.setPadding(margin,margin,margin,margin);
                    Glide.with(App.getInstance())
                            .load(res)
                            .override(specBg, specBg)
                            .into(bgImage);
                    bgImage.setLayoutParams(layoutParamsBg);
                    bgImage.setTag(i);
                    bgImage.setOnClickListener(builder);
                    layoutDesktopBg.addView(bgImage);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the background images register this listener, so the cast holds.
        ImageView currentBgImage = (ImageView) v;
        imageId = (int) currentBgImage.getTag();
        if (imageId < 0) {
            imageId = 0;
        }
        // Without a listener a tap still records imageId, but the dialog stays open.
        if (listener != null) {
            listener.onBgDoneClick(uri, imageId);
            dialog.cancel();
        }
    }

    public interface DialogListener {
        void onBgSelectClick();

        void onBgDoneClick(Uri desktop, int id);
    }

}
