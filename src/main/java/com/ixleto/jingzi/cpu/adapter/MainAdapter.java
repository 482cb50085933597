/*
 * Supplies the main pager with one web page per tab. The constructor fills a fixed, ordered list
 * of title and URL pairs, and each pager position maps to the same index in that list for both its
 * fragment and its tab title. The tab bar reads the titles through getPageTitle, and each page
 * receives its URL as a fragment argument.
 */
package com.ixleto.jingzi.cpu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ixleto.jingzi.cpu.fragment.WebFragment;

import java.util.ArrayList;
import java.util.List;

public class MainAdapter extends FragmentAdapter {

    /**
     * Order here is page order: position i in getItem and getPageTitle both read entry i, so
     * titles and pages stay matched.
     */
    private List<TabInfo> tabs = new ArrayList<>();

    /**
     * Each entry adds one page, so adding or removing an entry changes getCount and the tab bar's
     * tab count together.
     */
    public MainAdapter(FragmentManager fm) {
        super(fm);
        tabs.add(new TabInfo("娱乐", "https://cpu.baidu.com/1001/YOUR_APP_ID?scid=79694"));
        tabs.add(new TabInfo("女人", "https://cpu.baidu.com/1034/YOUR_APP_ID?scid=79705"));
        tabs.add(new TabInfo("本地", "https://cpu.baidu.com/1080/YOUR_APP_ID?scid=79702"));
        tabs.add(new TabInfo("热点", "https://cpu.baidu.com/1021/YOUR_APP_ID?scid=79695"));
        tabs.add(new TabInfo("母婴", "https://cpu.baidu.com/1042/YOUR_APP_ID?scid=79704"));
        tabs.add(new TabInfo("萌萌哒", "https://cpu.baidu.com/1065/YOUR_APP_ID?scid=79706"));
        tabs.add(new TabInfo("搞笑", "https://cpu.baidu.com/1025/YOUR_APP_ID?scid=79699"));
        tabs.add(new TabInfo("小说", "https://cpu.baidu.com/1097/YOUR_APP_ID?scid=93861"));
        tabs.add(new TabInfo("美女", "https://cpu.baidu.com/1024/YOUR_APP_ID?scid=79697"));
        tabs.add(new TabInfo("视频", "https://cpu.baidu.com/1033/YOUR_APP_ID?scid=79698"));
        tabs.add(new TabInfo("体育", "https://cpu.baidu.com/1002/YOUR_APP_ID?scid=79696"));
        tabs.add(new TabInfo("时尚", "https://cpu.baidu.com/1009/YOUR_APP_ID?scid=79700"));
        tabs.add(new TabInfo("财经", "https://cpu.baidu.com/1006/YOUR_APP_ID?scid=79701"));
        tabs.add(new TabInfo("房产", "https://cpu.baidu.com/1008/YOUR_APP_ID?scid=79707"));
        tabs.add(new TabInfo("健康", "https://cpu.baidu.com/1043/YOUR_APP_ID?scid=79703"));
        tabs.add(new TabInfo("科技", "https://cpu.baidu.com/1013/YOUR_APP_ID?scid=79711"));
        tabs.add(new TabInfo("生活", "https://cpu.baidu.com/1035/YOUR_APP_ID?scid=79709"));
        tabs.add(new TabInfo("游戏", "https://cpu.baidu.com/1040/YOUR_APP_ID?scid=79710"));
        tabs.add(new TabInfo("动漫", "https://cpu.baidu.com/1055/YOUR_APP_ID?scid=79712"));
        tabs.add(new TabInfo("汽车", "https://cpu.baidu.com/1007/YOUR_APP_ID?scid=79708"));
        tabs.add(new TabInfo("手机", "https://cpu.baidu.com/1005/YOUR_APP_ID?scid=79713"));
        tabs.add(new TabInfo("猎奇", "https://cpu.baidu.com/1089/YOUR_APP_ID?scid=79714"));
        tabs.add(new TabInfo("旅游", "https://cpu.baidu.com/1093/YOUR_APP_ID?scid=79715"));
    }

    @Override
    protected Fragment[] getFragments() {
        // Builds a new array of new WebFragment instances on every call, each holding its tab's
        // URL in its arguments. The pager framework only calls getItem when it has no fragment yet
        // for that position, so only that one copy is kept.
        int len = tabs.size();
        Fragment[] fragments = new Fragment[len];
        for (int i = 0; i < len; i++) {
            fragments[i] = WebFragment.newInstance(tabs.get(i).getUrl());
        }
        return fragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position must be from 0 to size minus one, or the list throws.
        return tabs.get(position).getTitle();
    }

    /**
     * Pair of tab label and page URL, both set only in the constructor.
     */
    public class TabInfo {

        private String title;
        private String url;

        public TabInfo(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }
}
