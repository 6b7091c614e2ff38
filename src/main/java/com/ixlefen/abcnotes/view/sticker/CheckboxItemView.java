/*
 * Builds a horizontal row by inflating the checkbox_view layout into itself and binding its
 * checkbox and content views into package-visible fields.
 */
package com.ixlefen.abcnotes.view.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlefen.abcnotes.R;

public class CheckboxItemView extends LinearLayout {

	@Bind(R.id.checkbox)
	CheckBox checkBox;
	@Bind(R.id.content)
	TextView content;

	public CheckboxItemView(Context context) {
		super(context);
		init();
	}

	public CheckboxItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CheckboxItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Every constructor ends here, and inflating must come before ButterKnife.bind, because
	 * binding looks up the ids among the children that were just inflated.
	 */
	private void init() {
		setOrientation(HORIZONTAL);
		inflate(getContext(), R.layout.checkbox_view, this);
		ButterKnife.bind(this);
	}

}
