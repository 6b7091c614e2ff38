/*
 * Assigns StickerBadgeLayout's badgeBackground and badgeForeground from the badge_background and
 * badge_foreground views in source, and sets both to null on unbind.
 */
package com.ixlefen.abcnotes.view.sticker;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.ixlefen.abcnotes.R;

public class StickerBadgeLayout$$ViewBinder<T extends StickerBadgeLayout> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so an absent id or a view of another type stops bind with an error
    // naming the field.
    view = finder.findRequiredView(source, R.id.badge_background, "field 'badgeBackground'");
    target.badgeBackground = finder.castView(view, R.id.badge_background, "field 'badgeBackground'");
    view = finder.findRequiredView(source, R.id.badge_foreground, "field 'badgeForeground'");
    target.badgeForeground = finder.castView(view, R.id.badge_foreground, "field 'badgeForeground'");
  }

  @Override public void unbind(T target) {
    target.badgeBackground = null;
    target.badgeForeground = null;
  }
}
