/*
 * Plain data for one filter choice: key, label, icon resource id, and the Filter that selectFilter
 * builds.
 */
package com.ixleto.jingzi;

import gpu.filter.Filter;

public class FilterItem {
    public String key;
    public String label;
    public int iconResId;
    public Filter filter;

    public FilterItem(String key, String label, int iconResId, Filter filter) {
        this.key = key;
        this.label = label;
        this.iconResId = iconResId;
        this.filter = filter;
    }
}
