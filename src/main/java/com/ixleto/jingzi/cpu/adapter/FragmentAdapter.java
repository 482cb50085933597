/*
 * Pager adapter whose page count and pages both come from one array supplied by a subclass; each
 * call to getCount or getItem asks the subclass for that array again.
 */
package com.ixleto.jingzi.cpu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class FragmentAdapter extends FragmentPagerAdapter {

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    protected abstract Fragment[] getFragments();

    @Override
    public int getCount() {
        return getFragments().length;
    }

    @Override
    public Fragment getItem(int position) {
        return getFragments()[position];
    }

}
