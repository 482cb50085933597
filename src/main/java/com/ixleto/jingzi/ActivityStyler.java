/*
 * Colours the activity's status bar with a colour resource, resolved through the activity's own
 * resources.
 */
package com.ixleto.jingzi;

import android.app.Activity;

/**
 * Window styling shared by the page screens.
 */
public class ActivityStyler {

    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
    }
}
