/*
 * Connects MainActivity to its layout. bind looks up five views by resource id in the source and
 * casts them into the activity's fields. It also gives the three floating buttons click listeners
 * that call the activity method of the same name. unbind clears those fields. bind must run after
 * the layout is set, because each lookup is required.
 */
package com.ixlefen.abcnotes.ui;

import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlefen.abcnotes.R;
import com.ixlefen.abcnotes.view.CustomViewPager;
import com.google.android.gms.ads.AdView;

public class MainActivity$$ViewBinder<T extends com.ixlefen.abcnotes.ui.MainActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string names the field and method for the error the finder reports when
        // the id is missing from the layout.
        view = finder.findRequiredView(source, R.id.fab_new_sticker, "field 'fabNewSticker' and method 'fabNewSticker'");
        target.fabNewSticker = finder.castView(view, R.id.fab_new_sticker, "field 'fabNewSticker'");
        // DebouncingOnClickListener sends clicks through doClick and suppresses repeats that
        // arrive too quickly, so a fast double tap calls the target method once.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fabNewSticker();
            }
        });
        view = finder.findRequiredView(source, R.id.fab_desktops, "field 'fabDesktops' and method 'fabDesktops'");
        target.fabDesktops = finder.castView(view, R.id.fab_desktops, "field 'fabDesktops'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fabDesktops();
            }
        });
        view = finder.findRequiredView(source, R.id.fab_settings, "field 'fabSettings' and method 'fabSettings'");
        target.fabSettings = finder.castView(view, R.id.fab_settings, "field 'fabSettings'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fabSettings();
            }
        });
        // The ad view and the pager are bound only as fields and get no listener here.
        view = finder.findRequiredView(source, R.id.adView, "field 'mAdView'");
        target.mAdView = finder.castView(view, R.id.adView, "field 'mAdView'");
        view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
    }

    @Override
    public void unbind(T target) {
        // Nulling each field drops the activity's references to views from the torn-down layout.
        target.fabNewSticker = null;
        target.fabDesktops = null;
        target.fabSettings = null;
        target.mAdView = null;
        target.viewPager = null;
    }
}
