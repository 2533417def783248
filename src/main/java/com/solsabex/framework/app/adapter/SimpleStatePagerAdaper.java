/*
 * List-backed pager like SimplePagerAdapter, built on FragmentStatePagerAdapter, which saves
 * off-screen fragments' state and removes them.
 */
package com.solsabex.framework.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class SimpleStatePagerAdaper<T extends Fragment> extends FragmentStatePagerAdapter {

    private List<T> fragments;

    public SimpleStatePagerAdaper(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<T> fragments) {
        // Stored as given, without notifying the pager; getItem indexes it directly, so it must be
        // set before paging.
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        if (fragments == null) {
            return 0;
        }
        return fragments.size();
    }

    @Override
    public T getItem(int position) {
        return fragments.get(position);
    }

}
