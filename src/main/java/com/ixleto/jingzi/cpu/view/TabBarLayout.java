/*
 * Horizontally scrolling tab strip kept in step with a ViewPager. setViewPager reads one title per
 * adapter page, builds equal-width tabs with equal left margins, and registers a page listener.
 * Swiping slides a bottom indicator under the tabs, selecting a page marks its tab and scrolls the
 * strip, and tapping a tab selects its page. All positions come from one step, tab width plus
 * interval, which tabs and indicator share.
 */
package com.ixleto.jingzi.cpu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixleto.jingzi.cpu.R;

import widget.TabTextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TabBarLayout extends HorizontalScrollView {

    /**
     * Pager that tab clicks drive; it is assigned in setViewPager before the tabs are built.
     */
    private ViewPager viewPager;
    private LinearLayout tabLayout;
    private RelativeLayout tabContainer;
    private View indicator;
    private Paint linePaint;

    public TabBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void attachPageListener(ViewPager viewPager) {
        // Width of one tab slot. Each tab and the indicator share the same width and left margin,
        // so slot i starts at i times this value. Example: width 80 px and interval 10 px give 90,
        // and halfway from page 2 to page 3 the indicator moves 90 × 2.5 = 225 px.
        final int offset = getResources().getDimensionPixelOffset(R.dimen.tab_bar_item_width) + getResources()
                .getDimensionPixelOffset(R.dimen.tab_bar_item_interval);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.setTranslationX(offset * (position + positionOffset));
            }

            @Override
            public void onPageSelected(final int position) {
                setSelected(position);
                // Scrolls so the selected tab's slot begins at the left edge; the scroll view
                // clamps the target near the end of the strip.
                smoothScrollTo(offset * position, 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initViews() {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        tabLayout = new LinearLayout(getContext());
        // Right padding leaves empty space after the last tab, which widens the scrollable
        // content.
        tabLayout.setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.tab_bar_right_padding), 0);
        tabContainer = new RelativeLayout(getContext());
        tabContainer.addView(tabLayout, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicator = new View(getContext());
        // The indicator matches a tab's width, sits at the bottom and uses the same left margin,
        // so at zero translation it lies under the first tab.
        RelativeLayout.LayoutParams indicatorLayoutParams = new RelativeLayout.LayoutParams(getResources()
                .getDimensionPixelOffset(R.dimen.tab_bar_item_width), getResources().getDimensionPixelOffset
                (R.dimen.tab_bar_indicator_height));
        indicatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        indicatorLayoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.tab_bar_item_interval);

        indicator.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        tabContainer.addView(indicator, indicatorLayoutParams);
        // The content wraps its width so it can grow wider than the view and scroll.
        addView(tabContainer, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false); // 确保 onDraw() 会被调用
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0xffaaaaaa);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws a 1 px grey line along the bottom edge under the visible part of the bar.
        canvas.drawLine(getScrollX(), getMeasuredHeight(), getScrollX() + getMeasuredWidth(), getMeasuredHeight(), linePaint);
    }

    /**
     * Marks only the tab at position as selected; a position outside the range clears every tab.
     */
    public void setSelected(final int position) {
        int tabSize = tabLayout.getChildCount();
        for (int i = 0; i < tabSize; i++) {
            View tab = tabLayout.getChildAt(i);
            tab.setSelected(i == position);
        }
    }

    public void setTabs(final List<String> titles) {
        // Clears earlier tabs so the method can be called again with a new title list.
        tabLayout.removeAllViews();
        for (final String title : titles) {
            final TabTextView tab = new TabTextView(getContext());
            tab.setText(title);
            LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(getResources()
                    .getDimensionPixelOffset(R.dimen.tab_bar_item_width), LinearLayout.LayoutParams.MATCH_PARENT);
            tabParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.tab_bar_item_interval);
            tabLayout.addView(tab, tabParams);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the title up in the list on each click; if titles repeat, every tab
                    // among them selects the first matching page.
                    int pos = titles.indexOf(title);
                    viewPager.setCurrentItem(pos);
                }
            });
        }
        // The first tab starts selected until the pager reports a page.
        setSelected(0);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Reads the adapter at call time, so the adapter must already be set on the pager. Tabs
        // are not rebuilt if the page count changes later.
        PagerAdapter adapter = viewPager.getAdapter();
        int tabCount = adapter.getCount();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabCount; i++) {
            titles.add(adapter.getPageTitle(i).toString());
        }
        setTabs(titles);
        attachPageListener(viewPager);
    }
}
