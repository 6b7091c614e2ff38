/*
 * Connects an EditorFragment to its inflated layout. It looks up the sticker editor view and the
 * floating action buttons, stores them in the fragment's fields, sends each button's click to the
 * matching fragment method, and reads two colours from resources. bind must run once the view
 * exists and before those fields are used. unbind clears the view fields again but leaves the
 * colour ints in place.
 */
package com.ixlefen.abcnotes.ui.fragment;

import android.content.res.Resources;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlefen.abcnotes.R;
import com.ixlefen.abcnotes.view.sticker.StickerEditorLayout;

public class EditorFragment$$ViewBinder<T extends EditorFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup: if the layout lacks R.id.sticker, the finder fails with a message naming
    // the field rather than leaving stickerView null.
    view = finder.findRequiredView(source, R.id.sticker, "field 'stickerView'");
    target.stickerView = finder.castView(view, R.id.sticker, "field 'stickerView'");
    // The style button is optional, so layouts without it still bind. fabStyle may then be null,
    // and the click listener is attached only when the view exists.
    view = finder.findOptionalView(source, R.id.fab_style, null);
    target.fabStyle = finder.castView(view, R.id.fab_style, "field 'fabStyle'");
    if (view != null) {
      // DebouncingOnClickListener filters rapid repeated clicks, so a quick double tap runs the
      // handler once.
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.onFabStyleClick();
          }
        });
    }
    // Badge, done, return and delete are required here because their click methods must be wired.
    // The same ids are looked up again as optional below, for the list field.
    view = finder.findRequiredView(source, R.id.fab_badge, "method 'onFabBadgeClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onFabBadgeClick();
        }
      });
    view = finder.findRequiredView(source, R.id.fab_done, "method 'onFabDoneClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onFabDoneClick();
        }
      });
    view = finder.findRequiredView(source, R.id.fab_return, "method 'onFabReturnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onFabReturnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.fab_delete, "method 'onFabDeleteClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onFabDeleteClick();
        }
      });
    // This button has a click method but no field, so nothing is stored for it, and a layout
    // without it binds normally.
    view = finder.findOptionalView(source, R.id.fab_save_current_style, null);
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.onFabSaveCurrentStyleClick();
          }
        });
    }
    // Gathers five buttons so the fragment can recolour them together; fab_save_current_style is
    // not in this list.
    target.fabViews = ButterKnife.Finder.listOf(
        finder.<FloatingActionButton>findOptionalView(source, R.id.fab_done, "field 'fabViews'"), 
        finder.<FloatingActionButton>findOptionalView(source, R.id.fab_return, "field 'fabViews'"), 
        finder.<FloatingActionButton>findOptionalView(source, R.id.fab_delete, "field 'fabViews'"), 
        finder.<FloatingActionButton>findOptionalView(source, R.id.fab_style, "field 'fabViews'"), 
        finder.<FloatingActionButton>findOptionalView(source, R.id.fab_badge, "field 'fabViews'"));
    // The colours are read once, at bind time, from the resources of the source's context.
    Resources res = finder.getContext(source).getResources();
    target.fabTintTransparent = res.getColor(R.color.fab_tint_transparent);
    target.colorAccent = res.getColor(R.color.color_accent);
  }

  @Override public void unbind(T target) {
    target.stickerView = null;
    target.fabStyle = null;
    target.fabViews = null;
  }
}
