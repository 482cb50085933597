/*
 * Holds a view and an enabled flag set true at construction; setListener, onLayout and
 * applyOptions perform no work.
 */
package com.ixleto.jingzi;

import android.view.View;

public class ViewHolder {
    private View view;

    private boolean enabled;

    public ViewHolder(View view) {
        this.view = view;
        enabled = true;
    }

    public void setListener(Listener listener) {
    }

    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public void applyOptions(boolean animation, int hintId, int left, int top, int right) {
    }

}
