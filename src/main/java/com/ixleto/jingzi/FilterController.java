/*
 * Builds a horizontal strip of buttons from a fixed list of eight FilterItems and tracks which one
 * is selected. Selecting an item creates its Filter through FilterFactory, highlights and scrolls
 * to its view, notifies the listener and saves the item's index in the default SharedPreferences.
 * The constructor must run loadFilters, setupViews and restoreSelection in that order, because the
 * views are keyed by the items' keys and restoring needs both. nextFilter and previousFilter cycle
 * through the list with wraparound, and setOrientation rotates the buttons when
 * FeatureFlags.rotationEnabled is set. release clears both collections and drops the scroll view
 * and listener references.
 */
package com.ixleto.jingzi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import device.FeatureFlags;
import filter.FilterFactory;
import gpu.filter.Filter;

public class FilterController {
    private Context context;
    private FilterHorizontalScrollView scrollView;
    private FilterSelectListener listener;
    private FilterItem selectedFilter;
    private List<FilterItem> filters;
    private Map<String, FilterView> filterViews;
    /**
     * An even value counts as portrait and (orientation % 4) * 90 gives the rotation, so the start
     * value 4 means portrait at 0 degrees.
     */
    private int orientation = 4;
    /**
     * True when the last setOrientation switched between an even and an odd value; only then does
     * updateRotation rewrite the margins.
     */
    private boolean orientationChanged = false;
    private boolean enabled = true;
    /**
     * When true, the saved choice is ignored and the first item is marked selected without going
     * through selectFilter.
     */
    private boolean useDefault;

    public FilterController(Context context, FilterHorizontalScrollView scrollView, FilterSelectListener listener) {
        this(false, context, scrollView, listener);
    }

    public FilterController(boolean useDefault, Context context, FilterHorizontalScrollView scrollView,
                            FilterSelectListener listener) {
        this.useDefault = useDefault;
        this.context = context;
        this.scrollView = scrollView;
        this.listener = listener;
        loadFilters(context);
        setupViews(scrollView);
        restoreSelection();
    }

    /**
     * Does nothing while disabled. Otherwise it builds a fresh Filter for the item on every call,
     * replaces the selection, highlights it (scrolling with onScreen true for even orientations),
     * notifies the listener and stores the index with a synchronous commit.
     */
    private void selectFilter(final FilterItem item) {
        if (!isEnabled()) {
            return;
        }
        item.filter = createFilter(context, item.key);
        selectedFilter = item;
        highlightSelected(orientation % 2 == 0);
        if (listener != null) {
            listener.onFilterSelected(item);
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // FilterItem does not override equals, so indexOf matches by identity and yields -1 for an
        // item that is not in the list.
        pref.edit().putInt("saved_camera_filter", filters.indexOf(selectedFilter)).commit();
    }

    private void clearSelection() {
        for (Map.Entry<String, FilterView> entry : filterViews.entrySet()) {
            entry.getValue().setSelected(false);
        }
    }

    /**
     * Every known key is passed to FilterFactory unchanged, while null and unknown keys fall back
     * to "original"; for example, "sepia" yields the original filter.
     */
    public static Filter createFilter(Context context, String key) {
        if (key == null || key.equals("original")) {
            return FilterFactory.createFilter(context, "original");
        } else if (key.equals("qiu_se")) {
            return FilterFactory.createFilter(context, "qiu_se");
        } else if (key.equals("SmoothSpeedup")) {
            return FilterFactory.createFilter(context, "SmoothSpeedup");
        } else if (key.equals("cmeibai_smooth_speedup")) {
            return FilterFactory.createFilter(context, "cmeibai_smooth_speedup");
        } else if (key.equals("cqingxin_smooth_speedup")) {
            return FilterFactory.createFilter(context, "cqingxin_smooth_speedup");
        } else if (key.equals("clrixi_smooth_speedup")) {
            return FilterFactory.createFilter(context, "clrixi_smooth_speedup");
        } else if (key.equals("clweimei_smooth_speedup")) {
            return FilterFactory.createFilter(context, "clweimei_smooth_speedup");
        } else if (key.equals("clvivid_smooth_speedup")) {
            return FilterFactory.createFilter(context, "clvivid_smooth_speedup");
        } else {
            return FilterFactory.createFilter(context, "original");
        }
    }

    private void setupViews(FilterHorizontalScrollView scrollView) {
        ViewGroup layout = scrollView.getLinearLayout();
        filterViews = new HashMap<String, FilterView>();
        LayoutInflater layoutInflater = (LayoutInflater) scrollView.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The loop index i serves as both tag and index of the view and equals the item's position
        // in filters, which the scroll view uses to locate it.
        for (int i = 0; i < filters.size(); i++) {
            final FilterItem item = filters.get(i);
            FilterView view = (FilterView) layoutInflater.inflate(R.layout.filter_item, null);
            view.setIcon(item.iconResId);
            view.setText(item.label);
            view.setTag(i);
            view.setIndex(i);
            layout.addView(view);
            // Views are stored by key, so a second item with the same key would replace the first
            // one's entry.
            filterViews.put(item.key, view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A true result from ClickGuard.tryEnter drops the click.
                    if (ClickGuard.tryEnter()) {
                        return;
                    }
                    // Tapping the item that is already selected does nothing, so its filter is not
                    // rebuilt and the preference is not rewritten.
                    if (selectedFilter == null || item == null || !selectedFilter.key.equals(item.key)) {
                        selectFilter(item);
                    }
                }
            });
        }
        scrollView.showBar(false);
    }

    private void loadFilters(Context context) {
        filters = new ArrayList<FilterItem>();
        // List order sets both the saved index and the cycling order, so reordering changes which
        // filter a stored index restores.
        filters.add(new FilterItem("original", context.getString(R.string.normal_magic),
                R.drawable.magic_normal, null));
        filters.add(new FilterItem("clweimei_smooth_speedup", context.getString(R.string.weimei_magic),
                R.drawable.magic_weimei, null));
        filters.add(new FilterItem("clvivid_smooth_speedup", context.getString(R.string.lvsefendian_magic),
                R.drawable.magic_lvsefendian, null));
        filters.add(new FilterItem("clrixi_smooth_speedup", context.getString(R.string.rixi_magic),
                R.drawable.magic_rixi, null));
        filters.add(new FilterItem("qiu_se", context.getString(R.string.lvsequxian_magic),
                R.drawable.filter_icon_sequxian, null));
        filters.add(new FilterItem("SmoothSpeedup", context.getString(R.string.hanxu_magic),
                R.drawable.filter_icon_hanxu, null));
        filters.add(new FilterItem("cmeibai_smooth_speedup", context.getString(R.string.meibai_magic),
                R.drawable.magic_meibai, null));
        filters.add(new FilterItem("cqingxin_smooth_speedup", context.getString(R.string.qingxin_magic),
                R.drawable.magic_qingxin, null));
    }

    @SuppressLint("NewApi")
    private void updateRotation() {
        if (!FeatureFlags.rotationEnabled) {
            return;
        }
        boolean isPortrait = (orientation % 2 == 0);
        scrollView.setPortrait(isPortrait);
        // For example, orientation 1 gives 90 degrees in landscape and orientation 6 gives 180
        // degrees in portrait.
        float rotation = (orientation % 4) * 90;
        int defaultMargin = DisplayUtil.dpToPx(8f);
        // Landscape uses twice the 8 dp margin on both sides of each button.
        int landscapeMargin = (isPortrait ? defaultMargin : defaultMargin * 2);
        for (String key : filterViews.keySet()) {
            View view = filterViews.get(key);
            view.setRotation(rotation);
            // Margins are rewritten only when portrait and landscape swap, so a turn from 0 to 2
            // only rotates the views.
            if (orientationChanged) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                params.leftMargin = landscapeMargin;
                params.rightMargin = landscapeMargin;
                view.setLayoutParams(params);
            }
        }
    }

    private void restoreSelection() {
        if (!useDefault) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing preference reads -1 and maps to the first item, so a stored index must
            // stay below the list size.
            int index = pref.getInt("saved_camera_filter", -1);
            index = (index == -1 ? 0 : index);
            selectedFilter = filters.get(index);
            // This runs through selectFilter, so it also notifies the listener and rewrites the
            // preference; enabled is still true at construction.
            selectFilter(selectedFilter);
        } else {
            // In this branch no Filter is created, no listener is called and nothing is saved.
            selectedFilter = filters.get(0);
        }
        FilterView filterView = filterViews.get(selectedFilter.key);
        // Tells the scroll view the starting position of the selected button.
        scrollView.setDefaultIndex(filterView.getIndex());
    }

    private void highlightSelected(boolean onScreen) {
        if (selectedFilter == null) {
            return;
        }
        clearSelection();
        FilterView view = filterViews.get(selectedFilter.key);
        view.setSelected(true);
        // onScreen comes from the caller, which passes true for even orientations.
        scrollView.scrollToItem(view.getIndex(), onScreen);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return scrollView.isShown();
    }

    public void show() {
        scrollView.setVisibility(View.VISIBLE);
    }

    public void release() {
        scrollView = null;
        listener = null;
        filters.clear();
        filterViews.clear();
    }

    public void nextFilter() {
        // With 8 items, index 7 wraps to 0; an unselected state gives -1 from indexOf and so picks
        // the first item.
        int index = filters.indexOf(selectedFilter);
        if (index == filters.size() - 1) {
            index = 0;
        } else {
            index++;
        }
        // The bar calls bracket the change: hideBar(false) before selecting and scheduleAutoHide
        // after it.
        scrollView.hideBar(false);
        selectFilter(filters.get(index));
        scrollView.scheduleAutoHide();
    }

    public void previousFilter() {
        int index = filters.indexOf(selectedFilter);
        // Index 0 becomes 8 and then 7 after the decrement, so stepping back from the first item
        // lands on the last.
        if (index == 0) {
            index = filters.size();
        }
        index--;
        scrollView.hideBar(false);
        selectFilter(filters.get(index));
        scrollView.scheduleAutoHide();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    public void setOrientation(int orientation) {
        if (!FeatureFlags.rotationEnabled) {
            return;
        }
        // True only if the parity differs, e.g. 0 to 1 sets it, while 0 to 2 clears it.
        orientationChanged = (this.orientation % 2 == orientation % 2) ? false : true;
        this.orientation = orientation;
        updateRotation();
    }

    /**
     * Toggle the filter scrollView.
     *
     * @return true if the filter scrollView is shown. Returns false otherwise.
     */
    public boolean toggle() {
        // Returns the new visibility; both dismiss and show get true as their argument.
        if (scrollView.isShown()) {
            scrollView.dismiss(true);
            return false;
        } else {
            scrollView.show(true);
            return true;
        }
    }

    /**
     * Called from selectFilter after the view is highlighted and before the index is saved.
     */
    public interface FilterSelectListener {
        void onFilterSelected(FilterItem item);
    }
}
