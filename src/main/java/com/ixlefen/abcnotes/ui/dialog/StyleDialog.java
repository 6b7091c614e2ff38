/*
 * Shows a small floating panel next to a point on screen, where the user picks a font, a sticker
 * background, a text size, a text alignment or a checkbox style, and saves the current style. Each
 * choice goes out at once as an event on the app-wide bus. Nothing is returned to the caller
 * except a cancel result on detach. onCreateView reads the arguments, inflates and binds the
 * layout, then init sets up the lists and preselects the incoming size and alignment. onResume
 * then sizes the window and moves it beside the anchor point.
 */
package com.ixlefen.abcnotes.ui.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.SeekBar;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.ixlefen.abcnotes.App;
import com.ixlefen.abcnotes.R;
import com.ixlefen.abcnotes.model.Font;
import com.ixlefen.abcnotes.ui.StickerEditorActivity;
import com.ixlefen.abcnotes.ui.adapter.FontAdapter;
import com.ixlefen.abcnotes.ui.adapter.StickerBgAdapter;
import com.ixlefen.abcnotes.ui.decorator.MarginDecoration;
import com.ixlefen.abcnotes.util.AccessUtils;
import com.ixlefen.abcnotes.util.RecyclerItemClickListener;
import com.ixlefen.abcnotes.util.event.DefaultStyleChanged;
import com.ixlefen.abcnotes.util.event.FontChangeEvent;
import com.ixlefen.abcnotes.util.event.StickerBgChangeEvent;
import com.ixlefen.abcnotes.util.event.TextCheckboxStyleEvent;
import com.ixlefen.abcnotes.util.event.TextGravityChangeEvent;
import com.ixlefen.abcnotes.util.event.TextSizeChangeEvent;

public class StyleDialog extends DialogFragment {

    /**
     * Argument keys: the X/Y anchor point in pixels, the incoming seek bar progress, and the
     * incoming alignment string.
     */
    public static final String EXTRA_X = "EXTRA_X";
    public static final String EXTRA_Y = "EXTRA_Y";
    public static final String STICKER_TEXT_SIZE = "STICKER_TEXT_SIZE";
    public static final String STICKER_TEXT_STYLE = "STICKER_TEXT_STYLE";
    @Bind(R.id.stickers_bg)
    RecyclerView stickersBg;
    @Bind(R.id.fonts)
    RecyclerView fonts;
    @Bind(R.id.seekBar)
    SeekBar seekBar;
    @Bind(R.id.text_type_style_left)
    RadioButton drawTextLeft;
    @Bind(R.id.text_type_style_center)
    RadioButton drawTextCenter;
    @Bind(R.id.text_type_style_right)
    RadioButton drawTextRight;
    @Bind(R.id.text_type_checkbox)
    RadioButton drawTextCheckbox;

    /**
     * Set in pixels by StyleDialog$$ViewBinder; used both for the window size and for the
     * placement offsets in setDialogPosition.
     */
    @BindDimen(R.dimen.popup_width)
    int width;
    @BindDimen(R.dimen.popup_height)
    int height;
    @BindDimen(R.dimen.margin_d)
    int marginD;


    /**
     * Both are -1 when the argument is missing, which turns off the custom placement.
     */
    private int positionX;
    private int positionY;

    /**
     * -1 leaves the seek bar at its layout default; null leaves every alignment button unchecked.
     */
    private int stickerInitTextSize;
    private String stickerInitTextStyle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must be called before the dialog's content is set, which is why it is
        // here. The transparent background and zero dim keep the editor visible around and under
        // the panel.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setDimAmount(0.f);
        // getArguments() must return a bundle, so the dialog has to be shown with one.
        positionX = getArguments().getInt(EXTRA_X, -1);
        positionY = getArguments().getInt(EXTRA_Y, -1);
        stickerInitTextSize = getArguments().getInt(STICKER_TEXT_SIZE, -1);
        stickerInitTextStyle = getArguments().getString(STICKER_TEXT_STYLE);
        // Inflated without a parent, so the panel's final size comes only from setLayout in
        // onResume.
        View view = inflater.inflate(R.layout.dialog_style_fragment, null);
        // Binding must come before init, because init uses every bound field.
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    @Override
    public void onResume() {
        // Sizing and the position beside the caller's point are set each time the fragment
        // resumes, once the dialog window exists; width and height are the bound pixel dimensions.
        getDialog().getWindow().setLayout(width,height);
        setDialogPosition();
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Sends RESULT_CANCELED with the activity's own intent on every detach, whatever was
        // picked. The caller must have set a target fragment before showing the dialog.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
    }

    private void init() {
        // The checkbox style option only appears when AccessUtils reports it as enabled.
        if (AccessUtils.isCheckboxStyleActivated()){
            drawTextCheckbox.setVisibility(View.VISIBLE);
        }else {
            drawTextCheckbox.setVisibility(View.GONE);
        }
        final FontAdapter fontAdapter = new FontAdapter();
        fonts.addItemDecoration(new MarginDecoration(getActivity()));
        fonts.setHasFixedSize(true);
        fonts.setLayoutManager(new LinearLayoutManager(getActivity()));
        fonts.setAdapter(fontAdapter);
        // A tapped row is sent as the adapter's Font at that position.
        fonts.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Font font = fontAdapter.getItem(position);
                FontChangeEvent event = new FontChangeEvent();
                event.setFont(font);
                App.getInstance().getBus().send(event);
            }
        }));

        stickersBg.addItemDecoration(new MarginDecoration(getActivity()));
        stickersBg.setHasFixedSize(true);
        stickersBg.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        stickersBg.setAdapter(new StickerBgAdapter());
        // The background event carries only the tapped position, so receivers must read ids in
        // StickerBgAdapter's order. The grid has two columns, so position 3 is row 2, column 2.
        stickersBg.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                StickerBgChangeEvent sticker = new StickerBgChangeEvent();
                sticker.setId(position);
                App.getInstance().getBus().send(sticker);
            }
        }));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("onProgressChanged",progress+"");
                // Only drags by the user send a size event. The raw progress value is passed on as
                // the percent.
                if (fromUser){
                    TextSizeChangeEvent textResizeEvent = new TextSizeChangeEvent();
                    textResizeEvent.setPercent(progress);
                    App.getInstance().getBus().send(textResizeEvent);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // This runs after the listener is attached. Because setProgress makes fromUser false,
        // restoring the incoming size does not send a size event back.
        if (stickerInitTextSize>=0){
            seekBar.setProgress(stickerInitTextSize);
        }
        if (stickerInitTextStyle != null){
            // Each case must match exactly the string its click handler sends. For example,
            // "STYLE_RIGHT =" is both sent by onClickTextStyleRight and checked here, so a
            // right-aligned sticker reopens with the right button checked. Any other value leaves
            // all buttons unchecked.
            switch (stickerInitTextStyle){
                case "STYLE_LEFT":
                    drawTextLeft.setChecked(true);
                    break;
                case "STYLE_RIGHT =":
                    drawTextRight.setChecked(true);
                    break;
                case "STYLE_CENTER":
                    drawTextCenter.setChecked(true);
                    break;
                case "STYLE_CHECKBOX":
                    drawTextCheckbox.setChecked(true);
                    break;
            }
        }
    }

    /**
     * With START|TOP gravity, x and y are offsets from the top-left corner. For example, positionX
     * 800, width 300 and marginD 16 give x = 484, so the panel's right edge sits 16 px left of the
     * anchor. positionY 500 and height 400 give y = 300, which centres the panel vertically on the
     * anchor. If either value is negative, the window keeps its default placement.
     */
    private void setDialogPosition() {
        if (positionX >= 0 && positionY >= 0) {
            Window window = getDialog().getWindow();
            window.setGravity(Gravity.START | Gravity.TOP);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = positionX - width - marginD;
            params.y = positionY - height / 2;
            window.setAttributes(params);
        }
    }

    @OnClick(R.id.choose_color)
    public void onColorClick() {
        // The cast requires the dialog to be hosted by StickerEditorActivity, and the chosen
        // colour goes to that activity rather than to this dialog. Passing null sub-colours gives
        // a flat palette, and disabling user input limits the choice to the sticker_text_colors
        // array.
        int[] textColors = getActivity().getResources().getIntArray(R.array.sticker_text_colors);
        new ColorChooserDialog.Builder((StickerEditorActivity) getActivity(), R.string.text_colors)
                .doneButton(R.string.done_label)
                .cancelButton(R.string.cancel_label)
                .dynamicButtonColor(false)
                .customColors(textColors, null)
                .allowUserColorInput(false)
                .show();
    }

    @OnClick(R.id.text_type_checkbox)
    public void onClickTextTypeCheckbox(View view) {
        // The event carries no data; receivers decide what the checkbox style means for the
        // sticker.
        TextCheckboxStyleEvent textStyleChangeEvent = new TextCheckboxStyleEvent();
        App.getInstance().getBus().send(textStyleChangeEvent);
    }

    @OnClick(R.id.text_type_style_left)
    public void onClickTextStyleLeft(View view) {
        // The three alignment handlers differ only in the string they send, and each string is one
        // that init recognises.
        TextGravityChangeEvent textStyleChangeEvent = new TextGravityChangeEvent();
        textStyleChangeEvent.setGravity("STYLE_LEFT");
        App.getInstance().getBus().send(textStyleChangeEvent);
    }
    @OnClick(R.id.text_type_style_center)
    public void onClickTextStyleCenter(View view) {
        TextGravityChangeEvent textStyleChangeEvent = new TextGravityChangeEvent();
        textStyleChangeEvent.setGravity("STYLE_CENTER");
        App.getInstance().getBus().send(textStyleChangeEvent);
    }
    @OnClick(R.id.text_type_style_right)
    public void onClickTextStyleRight(View view) {
        TextGravityChangeEvent textStyleChangeEvent = new TextGravityChangeEvent();
        textStyleChangeEvent.setGravity("STYLE_RIGHT =");
        App.getInstance().getBus().send(textStyleChangeEvent);
    }

    @OnClick(R.id.save_current_style)
    public void onSaveCurrentStyleClick() {
        // The event carries no style values, so receivers must use whatever style they currently
        // hold.
        DefaultStyleChanged defaultStyleChangedEvent = new DefaultStyleChanged();
        App.getInstance().getBus().send(defaultStyleChangedEvent);
    }
}
