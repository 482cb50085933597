/*
 * Hosts the tab bar and the pager of web pages. It sets the adapter on the pager before handing
 * the pager to the tab bar, which reads its titles from that adapter.
 */
package com.ixleto.jingzi.cpu.fragment;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.ixleto.jingzi.cpu.R;
import com.ixleto.jingzi.cpu.adapter.MainAdapter;
import com.ixleto.jingzi.cpu.view.TabBarLayout;

public class MainFragment extends BaseFragment {
    TabBarLayout tabBar;
    ViewPager viewPager;
    MainAdapter adapter;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    protected void initView(View contentView) {
        viewPager = contentView.findViewById(R.id.main_view_pager);
        tabBar = contentView.findViewById(R.id.main_tab_bar);
        adapter = new MainAdapter(getActivity().getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The limit equals the page count, so pages already created are kept alive when the user
        // moves to another tab.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        tabBar.setViewPager(viewPager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    public WebFragment getCurrentWebFragment() {
        final int pos = viewPager.getCurrentItem();
        Log.i("user01", "pos is " + pos);
        // instantiateItem returns the fragment already added for that position when one exists,
        // instead of creating a new one.
        return (WebFragment) adapter.instantiateItem(viewPager, pos);
    }
}
