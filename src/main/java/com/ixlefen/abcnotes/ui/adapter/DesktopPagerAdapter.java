/*
 * Supplies one DesktopFragment per page to a pager, passing the page position as the fragment's
 * "desktopId" argument, with the page count taken from DesktopUtils.
 */
package com.ixlefen.abcnotes.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.ixlefen.abcnotes.ui.fragment.DesktopFragment;
import com.ixlefen.abcnotes.util.DesktopUtils;

public class DesktopPagerAdapter extends FragmentStatePagerAdapter {

    public DesktopPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The desktop id handed to each fragment is the page position itself, e.g. the third page
     * receives desktopId 2.
     */
    @Override
    public Fragment getItem(int position) {
        DesktopFragment dFragment = new DesktopFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("desktopId", position);
        dFragment.setArguments(bundle);
        return dFragment;
    }

    @Override
    public int getCount() {
        return DesktopUtils.getDesktopsCount();
    }
}
