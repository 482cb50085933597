/*
 * Caches display figures in static fields: initDisplayMetrics fills density, full screen size and
 * aspect ratio, and initVisibleFrame fills status bar height and visible window size from an
 * Activity. dpToPx uses the cached density, which stays 1.0 until initDisplayMetrics runs, so that
 * call must come first.
 */
package com.ixleto.jingzi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.Field;

public class DisplayUtil {
    public static float sDensity = 1.0f;
    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;
    public static int visibleWidth;
    public static int visibleHeight;
    public static double aspectRatio;//屏幕高度/宽度

    public static int dpToPx(float dp) {
        Log.i("liumiao02", "sDensity is " + sDensity);
        // E.g. 2 dp at density 3.0 gives 6 px.
        return Math.round(dp * sDensity);
    }

    public static void initDisplayMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        DisplayUtil.sDensity = dm.density;
        DisplayUtil.screenWidth = dm.widthPixels;
        DisplayUtil.screenHeight = dm.heightPixels;
        // Height over width as a double, e.g. 1920 / 1080 gives about 1.78.
        DisplayUtil.aspectRatio = DisplayUtil.screenHeight * 1.0 / DisplayUtil.screenWidth;
    }

    /**
     * 初始化窗口可见区域大小
     */
    public static void initVisibleFrame(Activity ctx) {
        Rect frame = new Rect();
        ctx.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        DisplayUtil.statusBarHeight = frame.top;
        DisplayUtil.visibleWidth = frame.width();
        DisplayUtil.visibleHeight = frame.height();
        boolean mustSetByInvoke = false;
        // A top of zero means the frame gave no status bar offset, so the height is read by
        // reflection from the platform's internal dimension resource; any failure just leaves it
        // at zero.
        if (DisplayUtil.statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int resId = Integer.parseInt(field.get(o).toString());
                DisplayUtil.statusBarHeight = ctx.getResources().getDimensionPixelSize(resId);
                mustSetByInvoke = true;
            } catch (ClassNotFoundException | NumberFormatException
                    | IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException | SecurityException | NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        if (DisplayUtil.statusBarHeight == 0) {
            DisplayUtil.statusBarHeight = 38; // 若反射得到状态栏高度为0，则直接设其为38
            mustSetByInvoke = true;
        }
        // Only when the height came from reflection or the 38 px default is it subtracted, since
        // otherwise frame.top already excluded the status bar from frame.height().
        if (mustSetByInvoke) {
            DisplayUtil.visibleHeight = frame.height() - DisplayUtil.statusBarHeight;
        }
    }
}
