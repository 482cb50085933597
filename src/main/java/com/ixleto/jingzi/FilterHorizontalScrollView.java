/*
 * Wraps one horizontal LinearLayout that callers fill through getLinearLayout, and keeps a current
 * index so the chosen item can be centred again after layout or orientation changes. Set the
 * default index before setupListeners, which waits for the first layout in which the default item
 * has a width and then jumps to it once. Showing and hiding slide the strip vertically by its own
 * height over 200 ms.
 */
package com.ixleto.jingzi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * The filter strip: a horizontal row of filter items that slides in and out, scrolls the selected
 * item to the middle and shows its scroll bar while it moves.
 */
public class FilterHorizontalScrollView extends HorizontalScrollView {
    private final LinearLayout linearLayout;
    private int defaultIndex;
    /**
     * Updated on every scrollToItem call, even for an index outside the items, so setPortrait
     * centres the last requested item again.
     */
    private int currentIndex;
    private boolean portrait = true;

    public FilterHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(linearLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    /** Scrolls to the default item as soon as the items have their sizes. */
    public void setupListeners() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Items have zero width until laid out, so the listener stays registered until the
                // default item exists and has been measured.
                if (linearLayout.getChildCount() > defaultIndex && linearLayout.getChildAt(defaultIndex).getWidth() > 0) {
                    // Removed before scrolling so the one-time jump does not repeat on later
                    // layouts.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scrollToItem(defaultIndex, false);
                }
            }
        });
    }

    public void setDefaultIndex(int index) {
        defaultIndex = index;
        currentIndex = index;
    }

    public void setPortrait(boolean portrait) {
        if (this.portrait != portrait) {
            this.portrait = portrait;
            // Only a real change of orientation centres the item again, and without animation.
            scrollToItem(currentIndex, false);
        }
    }

    /** Brings item index to the middle of the strip; smoothly while the strip is on screen. */
    public void scrollToItem(int index, boolean onScreen) {
        currentIndex = index;
        if (index < 0 || index >= linearLayout.getChildCount()) {
            return;
        }
        View item = linearLayout.getChildAt(index);
        // The item's centre minus half the strip width, floored at 0: an item at left 600 with
        // width 200 in a 1080-wide strip gives 700 - 540 = 160.
        int x = Math.max(0, item.getLeft() + item.getWidth() / 2 - getWidth() / 2);
        if (onScreen) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
    }

    public void showBar(boolean animate) {
        setHorizontalScrollBarEnabled(true);
        if (animate) {
            // awakenScrollBars shows the bar and lets it fade after the view's default delay.
            awakenScrollBars();
        }
    }

    public void hideBar(boolean animate) {
        setHorizontalScrollBarEnabled(false);
    }

    /** Shows the scroll bar for a moment; it fades out by itself. */
    public void scheduleAutoHide() {
        showBar(true);
    }

    /** Slides the strip out. */
    public void dismiss(boolean animate) {
        if (animate) {
            startAnimation(slide(0, 1));
        }
        setVisibility(View.GONE);
    }

    /** Slides the strip in. */
    public void show(boolean animate) {
        setVisibility(View.VISIBLE);
        if (animate) {
            startAnimation(slide(1, 0));
        }
    }

    /**
     * Offsets are fractions of the strip's own height: 0 is in place and 1 is one full height
     * below it.
     */
    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(200);
        return animation;
    }
}
