/*
 * Overlays a small square badge, a background image with an icon on top, near the lower-right
 * corner of a vertical layout inflated from sticker_badge. Every layout pass calls positionBadge,
 * which sizes the badge from the view's current size and moves it into place with margins. The
 * load and clear methods swap the images by resource id.
 */
package com.ixlefen.abcnotes.view.sticker;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlefen.abcnotes.R;

public class StickerBadgeLayout extends LinearLayout {

	private static final String TAG = "StickerBadgeLayout";
	@Bind(R.id.badge_background)
	ImageView badgeBackground;
	@Bind(R.id.badge_foreground)
	ImageView badgeForeground;
	/**
	 * False until the first onLayout finishes; it decides whether positionBadge runs before or
	 * after the children are placed.
	 */
	private boolean isInitialised = false;

	public StickerBadgeLayout(Context context) {
		super(context);
		init();
	}

	public StickerBadgeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StickerBadgeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public StickerBadgeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		inflate(getContext(), R.layout.sticker_badge, this);
		ButterKnife.bind(this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// After the first pass, margins are written before super.onLayout, so this pass places the
		// children with them; on the first pass they are written only after placement.
		if (isInitialised) {
			positionBadge();
		}
		super.onLayout(changed, l, t, r, b);
		if (!isInitialised) {
			positionBadge();
			isInitialised = true;
		}
	}

	// Places a square badge of a fifth of the smaller side near the bottom-right corner
	private void positionBadge() {
		int badgeWidth = getWidth() / 5;
		int badgeHeight = getHeight() / 5;

		// Both sides take the smaller fifth. For example, a 500 by 300 view gives 100 and 60, so
		// the badge is 60 by 60.
		if (badgeWidth > badgeHeight) {
			badgeWidth = badgeHeight;
		} else if (badgeWidth < badgeHeight) {
			badgeHeight = badgeWidth;
		}

		// Continuing the example: x = 500 * 0.87 - 60 = 375 and y = 300 * 0.87 - 60 = 201, so the
		// badge ends at 87 percent of the width and height.
		float badgeNewX = getWidth() * 0.87F - badgeWidth;
		float badgeNewY = getHeight() * 0.87F - badgeHeight;
		Log.d("positionBadge", badgeWidth + " badgeNewX:" + badgeNewX + " badgeNewY:" + badgeNewY);
		LayoutParams layoutBadgeIconParams = (LayoutParams) badgeForeground.getLayoutParams();
		layoutBadgeIconParams.width = badgeWidth;
		layoutBadgeIconParams.height = badgeHeight;
		layoutBadgeIconParams.leftMargin = (int) (badgeNewX);
		// The icon's top margin is one badge height less, 141 in the example. The negative right
		// and bottom margins offset the left and top margins, so the shift does not enlarge the
		// vertical stack.
		layoutBadgeIconParams.topMargin = (int) badgeNewY - badgeHeight;
		layoutBadgeIconParams.rightMargin = -(int) badgeNewX;
		layoutBadgeIconParams.bottomMargin = -(int) badgeNewY;
		LayoutParams layoutBadgeParams = (LayoutParams) badgeBackground.getLayoutParams();
		layoutBadgeParams.width = badgeWidth;
		layoutBadgeParams.height = badgeHeight;
		layoutBadgeParams.leftMargin = (int) badgeNewX;
		layoutBadgeParams.topMargin = (int) badgeNewY;
		layoutBadgeParams.rightMargin = -(int) badgeNewX;
		layoutBadgeParams.bottomMargin = -(int) badgeNewY;
		badgeBackground.setVisibility(View.VISIBLE);
		badgeForeground.setVisibility(View.VISIBLE);
	}

	public void loadBadgeBg(int idBadgeBg) {
		badgeBackground.setImageResource(idBadgeBg);
	}

	public void loadBadgeIcon(int idBadgeBgIcon) {
		badgeForeground.setImageResource(idBadgeBgIcon);
	}

	public void clearBadgeBg() {
		// Setting the transparent color hides the background image without changing the badge's
		// size or position.
		badgeBackground.setImageResource(android.R.color.transparent);
	}

	public void clearBadgeIcon() {
		badgeForeground.setImageResource(android.R.color.transparent);
	}
}
