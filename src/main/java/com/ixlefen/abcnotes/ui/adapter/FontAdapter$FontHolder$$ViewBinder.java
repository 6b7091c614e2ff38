/*
 * Binds a FontHolder's fontTitle field to the R.id.font_title view found in the source, failing
 * when that view is absent, and clears the field again on unbind.
 */
package com.ixlefen.abcnotes.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixlefen.abcnotes.R;

public class FontAdapter$FontHolder$$ViewBinder<T extends FontAdapter.FontHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.font_title, "field 'fontTitle'");
    target.fontTitle = finder.castView(view, R.id.font_title, "field 'fontTitle'");
  }

  @Override public void unbind(T target) {
    target.fontTitle = null;
  }
}
