/*
 * Item view inflated from a layout that must contain filter_icon and filter_name; both children
 * are looked up once inflation finishes, so setIcon and setText work only after that. The index is
 * a plain value the caller sets to map a tapped item back to its filter.
 */
package com.ixleto.jingzi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One item of the filter strip: the filter's icon over its name, highlighted while selected.
 */
public class FilterView extends LinearLayout {
    private ImageView iconView;
    private TextView nameView;
    private int index;

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = findViewById(R.id.filter_icon);
        nameView = findViewById(R.id.filter_name);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setText(String text) {
        nameView.setText(text);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
