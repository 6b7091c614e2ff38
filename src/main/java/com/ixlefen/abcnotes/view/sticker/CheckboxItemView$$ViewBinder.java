/*
 * Wires a CheckboxItemView's checkBox and content fields to the views with ids checkbox and
 * content inside source, and sets both back to null on unbind.
 */
package com.ixlefen.abcnotes.view.sticker;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixlefen.abcnotes.R;

public class CheckboxItemView$$ViewBinder<T extends CheckboxItemView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: if the id is absent from source, binding stops with an error that
    // quotes this field name, so the layout must be inflated first.
    view = finder.findRequiredView(source, R.id.checkbox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.checkbox, "field 'checkBox'");
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
  }

  @Override public void unbind(T target) {
    target.checkBox = null;
    target.content = null;
  }
}
