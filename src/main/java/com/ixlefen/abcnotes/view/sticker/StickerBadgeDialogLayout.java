/*
 * Shows a badge made of two image views inflated from sticker_badge into a vertical layout, with
 * the foreground drawn over the background. Callers set specBadge, then load drawables by resource
 * id through Glide, and each drawable is sized to a square with that side. After each layout pass,
 * positionBadge moves the foreground up by the view's height and makes both images visible.
 */
package com.ixlefen.abcnotes.view.sticker;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlefen.abcnotes.App;
import com.ixlefen.abcnotes.R;
import com.bumptech.glide.Glide;

public class StickerBadgeDialogLayout extends LinearLayout {

	private static final String TAG = "StickerBadgeLayout";
	@Bind(R.id.badge_background)
	ImageView badgeBackground;
	@Bind(R.id.badge_foreground)
	ImageView badgeForeground;
	/**
	 * Side of the square that Glide loads into both images. Each load reads the current value, so
	 * set it first; until setSpecBadge is called it stays 0.
	 */
	private int specBadge;

	public StickerBadgeDialogLayout(Context context) {
		super(context);
		init();
	}

	public StickerBadgeDialogLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StickerBadgeDialogLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public StickerBadgeDialogLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public void setSpecBadge(int specBadge) {
		this.specBadge = specBadge;
	}

	private void init() {
		setOrientation(VERTICAL);
		inflate(getContext(), R.layout.sticker_badge, this);
		ButterKnife.bind(this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The margin is written after the children have already been placed, so the new offset is
		// only used by the next layout pass.
		super.onLayout(changed, l, t, r, b);
		positionBadge();
	}

	// Pulls the foreground up by the full height so it overlaps the background
	private void positionBadge() {
		int badgeHeight = getHeight();
		LayoutParams layoutBadgeIconParams = (LayoutParams) badgeForeground.getLayoutParams();
		layoutBadgeIconParams.topMargin = -badgeHeight;
		badgeBackground.setVisibility(View.VISIBLE);
		badgeForeground.setVisibility(View.VISIBLE);
	}

	public void loadBadgeBg(int idBadgeBg) {
		Glide.with(App.getInstance()).load(idBadgeBg).override(specBadge, specBadge).into(badgeBackground);
	}

	public void loadBadgeIcon(int idBadgeBgIcon) {
		Glide.with(App.getInstance()).load(idBadgeBgIcon).override(specBadge, specBadge).into(badgeForeground);
	}

	public void clearBadgeIcon() {
		// Loading the transparent color at 1x1 blanks only the foreground, so the background keeps
		// its image.
		Glide.with(App.getInstance()).load(android.R.color.transparent).override(1, 1).into(badgeForeground);
	}
}
