/*
 * Runs the sticker editing screen. The host activity supplies the Sticker through setSticker and
 * receives the user's choices through EditorFragmentListener, which it must implement or attaching
 * fails. While resumed, the fragment listens on the app-wide event bus and turns style events into
 * changes on both the StickerEditorLayout and the Sticker model. The badge dialog reports back
 * through the DialogListener callbacks, and the background image is fetched with Glide only after
 * the editor view has been laid out and has a size.
 */
package com.ixlefen.abcnotes.ui.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.abcnotes.App;
import com.ixlefen.abcnotes.R;
import com.ixlefen.abcnotes.model.Sticker;
import com.ixlefen.abcnotes.ui.dialog.BadgeDialogBuilder;
import com.ixlefen.abcnotes.ui.dialog.StyleDialog;
import com.ixlefen.abcnotes.util.Common;
import com.ixlefen.abcnotes.util.event.DefaultStyleChanged;
import com.ixlefen.abcnotes.util.event.FontChangeEvent;
import com.ixlefen.abcnotes.util.event.StickerBgChangeEvent;
import com.ixlefen.abcnotes.util.event.TextCheckboxStyleEvent;
import com.ixlefen.abcnotes.util.event.TextColorChangeEvent;
import com.ixlefen.abcnotes.util.event.TextGravityChangeEvent;
import com.ixlefen.abcnotes.util.event.TextSizeChangeBeginEvent;
import com.ixlefen.abcnotes.util.event.TextSizeChangeEndEvent;
import com.ixlefen.abcnotes.util.event.TextSizeChangeEvent;
import com.ixlefen.abcnotes.view.sticker.StickerEditorLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.List;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class EditorFragment extends Fragment implements BadgeDialogBuilder.DialogListener, StickerEditorLayout.Listener {

    /**
     * Passed to the style dialog as its target request code; onActivityResult matches on it to
     * restore the button colours.
     */
    private static final int REQUEST_CODE = 0;

    public interface EditorFragmentListener {
        void onFabDefStyleClick();

        void onFabDoneClick(Sticker sticker);

        void onFabReturnClick();

        void onFabDeleteClick();

        void onTitleClick();
    }

    private static final String DIALOG_TAG = "dialog";

    @Bind(R.id.sticker)
    StickerEditorLayout stickerView;
    @Nullable
    @Bind(R.id.fab_style)
    FloatingActionButton fabStyle;
    /**
     * The five main buttons, which colorFabs recolours as a group.
     */
    @Nullable
    @Bind({R.id.fab_done, R.id.fab_return, R.id.fab_delete, R.id.fab_style, R.id.fab_badge})
    List<FloatingActionButton> fabViews;

    @BindColor(R.color.fab_tint_transparent)
    int fabTintTransparent;
    @BindColor(R.color.color_accent)
    int colorAccent;

    EditorFragmentListener mListener;

    /**
     * The model being edited. Most handlers dereference it, so setSticker must run before any
     * click, bus event or first layout.
     */
    private Sticker sticker;
    /**
     * Created anew in each onResume and unsubscribed in onPause, so bus events are handled only
     * while the fragment is resumed.
     */
    private CompositeSubscription subscriptions;
    /**
     * The last style dialog shown, kept so onPause can dismiss it.
     */
    private DialogFragment styleDialog;

    @Override
    public void onResume() {
        super.onResume();
        stickerView.showKeyboard();
        // A fresh CompositeSubscription is needed on every resume: once unsubscribed, an RxJava
        // CompositeSubscription immediately unsubscribes anything added to it.
        subscriptions = new CompositeSubscription();
        subscriptions.add(App.getInstance().getBus().toObserverable()
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object event) {
                        // Dispatch is by runtime type, and an event matching several instanceof
                        // tests goes only to the first matching branch. DefaultStyleChanged reuses
                        // the save-current-style click path.
                        if (event instanceof StickerBgChangeEvent) {
                            onStickerBgChangeEvent((StickerBgChangeEvent) event);
                        } else if (event instanceof TextSizeChangeBeginEvent) {
                            onTextSizeChangeBeginEvent((TextSizeChangeBeginEvent) event);
                        } else if (event instanceof TextSizeChangeEndEvent) {
                            onTextSizeChangeEndEvent((TextSizeChangeEndEvent) event);
                        } else if (event instanceof TextSizeChangeEvent) {
                            onTextSizeChangeEvent((TextSizeChangeEvent) event);
                        } else if (event instanceof TextGravityChangeEvent) {
                            onTextGravityChangeEvent((TextGravityChangeEvent) event);
                        } else if (event instanceof TextColorChangeEvent) {
                            onTextColorChangeEvent((TextColorChangeEvent) event);
                        } else if (event instanceof FontChangeEvent) {
                            onTextFontChangeEvent((FontChangeEvent) event);
                        } else if (event instanceof TextCheckboxStyleEvent) {
                            onTextCheckboxStyleEvent((TextCheckboxStyleEvent) event);
                        } else if (event instanceof DefaultStyleChanged) {
                            onFabSaveCurrentStyleClick();
                        }
                    }
                }));
    }

    @Override
    public void onPause() {
        super.onPause();
        stickerView.hideKeyboard();
        // Stops bus delivery while paused, so no handler touches the view when it is not in front.
        subscriptions.unsubscribe();
        // Closes any open style dialog so it is not left over the paused screen.
        if (styleDialog != null) {
            styleDialog.dismiss();
        }
    }

    /**
     * Both attach overloads funnel into onAttachSupport, so the listener cast happens whichever
     * overload the platform version calls. If both run, the same reference is simply assigned
     * twice.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onAttachSupport(activity);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        onAttachSupport(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_fragment,
                container, false);
        // Binding must come before setListener and init, because both use stickerView.
        ButterKnife.bind(this, view);
        stickerView.setListener(this);
        init();
        return view;
    }

    private void onAttachSupport(Context activity) {
        try {
            // A host that does not implement the interface fails here with a message naming the
            // host, instead of failing later at the first callback.
            mListener = (EditorFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement EditorFragmentListener");
        }
    }

    /**
     * Defers the background load to the first global layout, because loadStickerBg sizes its
     * request by stickerView's width and height, which are zero before layout. The listener
     * removes itself so it runs only once; the pre-Jelly Bean branch uses the older method name.
     */
    private void init(){
        ViewTreeObserver stickerViewVo = stickerView.getViewTreeObserver();
        stickerViewVo.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = stickerView.getViewTreeObserver();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeGlobalOnLayoutListener(this);
                } else {
                    obs.removeOnGlobalLayoutListener(this);
                }
                loadStickerBg(sticker.getStyleBg());
            }
        });
    }

    @Nullable
    @OnClick(R.id.fab_style)
    public void onFabStyleClick() {
        showStyleDialog();
    }

    /**
     * Does nothing when the layout has no style button. Otherwise it replaces any dialog under
     * DIALOG_TAG, records the transaction on the back stack, and passes the button's screen
     * position plus the sticker's text size and style. The buttons then take the transparent tint
     * until a REQUEST_CODE result restores the accent colour.
     */
    void showStyleDialog() {
        if (fabStyle != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_TAG);
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            // getLocationOnScreen fills the array with the x and y of the button's top-left corner
            // in screen pixels.
            int[] location = new int[2];
            fabStyle.getLocationOnScreen(location);
            int sourceX = location[0];
            int sourceY = location[1];
            styleDialog = new StyleDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("EXTRA_X", sourceX);
            bundle.putInt("EXTRA_Y", sourceY);
            bundle.putInt("STICKER_TEXT_SIZE", sticker.getTextSize());
            bundle.putString("STICKER_TEXT_STYLE", sticker.getTextStyle());
            styleDialog.setArguments(bundle);
            styleDialog.setTargetFragment(this, REQUEST_CODE);
            styleDialog.show(ft, DIALOG_TAG);
            colorFabs(fabTintTransparent);
        }
    }

    @OnClick(R.id.fab_badge)
    public void onFabBadgeClick() {
        // Opens the badge dialog preset with the sticker's current badge background and icon
        // indices. This fragment is the listener, so the choice returns through onDoneClick or
        // onDeleteClick.
        BadgeDialogBuilder dialogBuilder = new BadgeDialogBuilder(this, sticker.getStyleBadgeBg(), sticker.getStyleBadgeIcon(), null);
        dialogBuilder.showDialog(getActivity());
    }

    @OnClick(R.id.fab_done)
    public void onFabDoneClick() {
        // The typed text is copied from the view into the model before the sticker is handed to
        // the listener.
        sticker.setText(stickerView.getText());
        mListener.onFabDoneClick(sticker);
    }

    @OnClick(R.id.fab_return)
    public void onFabReturnClick() {
        mListener.onFabReturnClick();
    }

    @OnClick(R.id.fab_delete)
    public void onFabDeleteClick() {
        mListener.onFabDeleteClick();
    }

    @Nullable
    @OnClick(R.id.fab_save_current_style)
    public void onFabSaveCurrentStyleClick() {
        mListener.onFabDefStyleClick();
    }

    /**
     * Fills the editor from the model. A null sticker is stored but leaves the view untouched.
     * Every ☐ character is removed from the converted text before it is shown. The badge is loaded
     * only when both indices are non-negative: a background of 3 with an icon of -1 loads nothing,
     * which matches the -1 that onDeleteClick writes.
     */
    public void setSticker(Sticker sticker) {
        this.sticker = sticker;
        if (sticker != null) {
            String stickerText = Common.convertStickerText(sticker).toString().replaceAll("☐", "");
            stickerView.setText(stickerText);
            stickerView.setTextSize(sticker.getTextSize());
            stickerView.setTextGravity(sticker.getTextStyle());
            stickerView.setTextColor(sticker.getTextColor());
            stickerView.setTextFont(sticker.getTextFont());
            stickerView.setTitle(sticker.getTitle());

            if (sticker.getStyleBadgeBg() >= 0  && sticker.getStyleBadgeIcon() >= 0) {
                int idBadgeBg = Common.getBadgeBgResource(getActivity(), sticker.getStyleBadgeBg());
                int idBadgeBgIcon = Common.getBadgeResource(getActivity(), sticker.getStyleBadgeIcon());
                stickerView.loadBadgeBg(idBadgeBg);
                stickerView.loadBadgeIcon(idBadgeBgIcon);
            }
        }
    }

    /**
     * Records the new background index on the model first, so a later getSticker carries it, then
     * reloads the image.
     */
    public void onStickerBgChangeEvent(StickerBgChangeEvent event) {
        sticker.setStyleBg(event.getId());
        loadStickerBg(event.getId());
    }

    /**
     * Builds a link sized to the current view and loads it as a bitmap at that size. onLoadStarted
     * passes the placeholder drawable for bgId to the view at once. The view then receives either
     * the decoded bitmap or, on failure, whatever error drawable Glide supplies.
     */
    private void loadStickerBg(int bgId){
        String link = Common.getStickerBgResourceLink(bgId, stickerView.getWidth(), stickerView.getHeight());
        Glide.with(getActivity())
                .load(link)
                .asBitmap()
                .placeholder(Common.getStickerBgResource(getActivity(), bgId))
                .override(stickerView.getWidth(), stickerView.getHeight())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        stickerView.onResourceReady(resource);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        stickerView.onResourceReady(placeholder);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        stickerView.onResourceReady(errorDrawable);
                    }
                });
    }

    private void onTextSizeChangeEvent(TextSizeChangeEvent event){
        stickerView.updateTextSize(sticker, event.getPercent());
    }

    /**
     * Begin and end events bracket a run of size events, letting the view treat a continuous drag
     * as one change.
     */
    private void onTextSizeChangeBeginEvent(TextSizeChangeBeginEvent event){
        stickerView.onTextSizeChangeBegins();
    }

    private void onTextSizeChangeEndEvent(TextSizeChangeEndEvent event){
        stickerView.onTextSizeChangeEnds();
    }

    private void onTextGravityChangeEvent(TextGravityChangeEvent event){
        stickerView.updateTextGravity(sticker, event.getGravity());
    }

    private void onTextColorChangeEvent(TextColorChangeEvent event){
        stickerView.updateTextColor(sticker, event.getColor());
    }

    private void onTextFontChangeEvent(FontChangeEvent event){
        stickerView.updateTextFont(sticker, event.getFont());
    }

    /**
     * The checkbox style goes through the gravity update with the fixed value STYLE_CHECKBOX; the
     * event's own contents are not read.
     */
    private void onTextCheckboxStyleEvent(TextCheckboxStyleEvent event){
        stickerView.updateTextGravity(sticker, "STYLE_CHECKBOX");
    }

    /**
     * Clears both badge images from the view and sets both indices to -1, the value that
     * setSticker's non-negative check skips.
     */
    @Override
    public void onDeleteClick(Uri uri) {
        stickerView.clearBadgeBg();
        stickerView.clearBadgeIcon();
        sticker.setStyleBadgeBg(-1);
        sticker.setStyleBadgeIcon(-1);
    }

    @Override
    public void onDoneClick(Uri uri, int badgeBgId, int badgeId) {
        sticker.setStyleBadgeBg(badgeBgId);
        sticker.setStyleBadgeIcon(badgeId);

        int idBadgeBg = Common.getBadgeBgResource(getActivity(), sticker.getStyleBadgeBg());
        int idBadgeBgIcon = Common.getBadgeResource(getActivity(), sticker.getStyleBadgeIcon());
        stickerView.loadBadgeBg(idBadgeBg);
        stickerView.loadBadgeIcon(idBadgeBgIcon);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for REQUEST_CODE restore the accent tint; that is the style dialog's target
        // request, which set the transparent tint.
        if (requestCode == REQUEST_CODE) {
            colorFabs(colorAccent);
        }
    }

    /**
     * The colour is applied as a single tint for every state.
     */
    private void colorFabs(int color) {
        for (FloatingActionButton fabView : fabViews) {
            fabView.setBackgroundTintList(ColorStateList.valueOf(color));
        }
    }

    /**
     * More than a plain getter: every call first writes the editor's current text into the model,
     * so callers see the latest edits.
     */
    public Sticker getSticker() {
        sticker.setText(stickerView.getText());
        return sticker;
    }

    @Override
    public void onTitleClick() {
        mListener.onTitleClick();
    }

    public void updateStickerTitle(String title) {
        // Going through getSticker also syncs the typed text before the title is set on the model,
        // and then the view shows the same title.
        getSticker().setTitle(title);
        stickerView.setTitle(title);
    }
}
