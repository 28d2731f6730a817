/*
 * Serves a fixed list of fragments to a pager by position. getItemPosition always returns
 * POSITION_NONE, so every notifyDataSetChanged makes the pager re-resolve all pages. getItemId
 * uses the fragment's hashCode, so replacing the fragment at a position gives it a new id instead
 * of reusing the cached fragment.
 */
package com.zalletra.miandian.uitls;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> mlist;
    private FragmentManager mfragmentManager;

    public TabFragmentPagerAdapter(FragmentManager fm, List<Fragment> mlist) {
        super(fm);
        this.mlist = mlist;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public long getItemId(int position) {
        // The id depends on the fragment object, not on the position, so the same fragment keeps
        // its id if it moves in the list.
        return mlist.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
