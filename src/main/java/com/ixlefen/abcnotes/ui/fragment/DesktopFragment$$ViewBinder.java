/*
 * Connects the fragment's three view fields to views found in a source: bind looks up each
 * required id, casts the view to the field's type and assigns it, and unbind sets the same fields
 * back to null.
 */
package com.ixlefen.abcnotes.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixlefen.abcnotes.R;
import com.ixlefen.abcnotes.view.RootView;

public class DesktopFragment$$ViewBinder<T extends com.ixlefen.abcnotes.ui.fragment.DesktopFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The third argument names the field, and ButterKnife uses it in the error message when the id
    // is missing.
    view = finder.findRequiredView(source, R.id.root, "field 'rootLayout'");
    target.rootLayout = finder.castView(view, R.id.root, "field 'rootLayout'");
    view = finder.findRequiredView(source, R.id.dt_title_container, "field 'dtTitleContainer'");
    target.dtTitleContainer = finder.castView(view, R.id.dt_title_container, "field 'dtTitleContainer'");
    view = finder.findRequiredView(source, R.id.dt_title, "field 'dtTitle'");
    target.dtTitle = finder.castView(view, R.id.dt_title, "field 'dtTitle'");
  }

  @Override
  public void unbind(T target) {
    target.rootLayout = null;
    target.dtTitleContainer = null;
    target.dtTitle = null;
  }
}
