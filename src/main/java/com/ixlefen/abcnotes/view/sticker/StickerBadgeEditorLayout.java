/*
 * Same badge as StickerBadgeLayout: each constructor only forwards its arguments, and the parent
 * constructor inflates the badge views and binds them.
 */
package com.ixlefen.abcnotes.view.sticker;

import android.content.Context;
import android.util.AttributeSet;

public class StickerBadgeEditorLayout extends StickerBadgeLayout {
	public StickerBadgeEditorLayout(Context context) {
		super(context);
	}

	public StickerBadgeEditorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickerBadgeEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public StickerBadgeEditorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
}
