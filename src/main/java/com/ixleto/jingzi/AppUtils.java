/*
 * Static helpers for screen size in pixels and dp, a fixed banner height, an in-memory
 * privacy-consent flag that picks which policy screen to open, a tap debounce, and date-based
 * checks backed by PrefStore. shouldShowOnSpecialDay and saveInstallDate read the current local
 * date from Calendar. They store a counter or the date through the PrefStore passed in, and
 * InstallDateChecker later compares against that stored date.
 */
package com.ixleto.jingzi;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import java.util.Calendar;

public class AppUtils {

    public static int getScreenHeightDp(Context context) {
        DisplayMetrics metrics = context.getResources()
                .getDisplayMetrics();
        float density = metrics.density; // 获取像素密度
        // Dividing pixels by density and truncating gives dp, e.g. 1920 px at density 3.0 gives
        // 640.
        return (int) (metrics.heightPixels / density);
    }

    public static int getScreenHeightPx(Context context) {
        DisplayMetrics metrics = context.getResources()
                .getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources()
                .getDisplayMetrics();
        float density = metrics.density; // 获取像素密度
        return (int) (metrics.widthPixels / density);
    }

    public static int getScreenWidthPx(Context context) {
        DisplayMetrics metrics = context.getResources()
                .getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getBannerHeightPx(Context context) {
        DisplayMetrics metrics = context.getResources()
                .getDisplayMetrics();
        // The banner is 126 dp tall; at density 2.75 this is 346.5 px, truncated to 346.
        float px = 126f * metrics.density; // 获取像素密度
        return (int) px;
    }

    public static int getBannerHeightDp(Context context) {
        return 126;
    }

    /**
     * Held only in memory, so it is false at each process start until setPrivacyAgreed is called.
     */
    public static boolean privacyAgreed; // 用户协议标志位


    public static boolean isPrivacyAgreed() {
        return privacyAgreed;
    }

    public static void openPolicyPage(Context ctx) {
        Intent intent;
        if (isPrivacyAgreed()) {
            intent = new Intent(ctx, PolicyActivity.class);
        } else {
            intent = new Intent(ctx, PrivacyYZActivity.class);
        }
        ctx.startActivity(intent);
    }

    public static void setPrivacyAgreed(boolean privacyAgreed) {
        AppUtils.privacyAgreed = privacyAgreed;
    }

    private static long lastClickTime; // 记录上次点击时间

    /**
     * Only a non-rapid click moves lastClickTime, so taps at 0, 500 and 1000 ms give false, true,
     * false; a zero or negative gap also counts as not rapid.
     */
    public static boolean isRapidClick() { // 判断是否快速连续点击
        long now = System.currentTimeMillis();
        long diffTime = now - lastClickTime;
        if (0 < diffTime && diffTime < 800) { // 间隔时长在800毫秒以内的
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * 节假日及凌晨时段隔次返回true
     */
    public static boolean shouldShowOnSpecialDay(PrefStore prs) {
        int categoryCount = prs.getCpCount();
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // Calendar.MONTH is zero-based, so 0 == month with 1 == day means January 1; each listed
        // date bumps CpCount and returns true on every other call.
        if (0 == month && 1 == day || 1 == month && (16 == day || 17 == day)
                || 4 == month && 31 == day || 5 == month
                && (1 == day || 17 == day || 18 == day) || 7 == month
                && 8 == day || 9 == month && (24 == day || 31 == day)
                || 10 == month && (1 == day || 10 == day || 11 == day)
                || 11 == month && 12 == day) { // 节假日
            prs.setCpCount(categoryCount + 1);
            if (0 == categoryCount % 2) {
                return true;
            }
            // The local copy is bumped to match the stored value, so if the early-hour check also
            // runs it stores the next count and tests that, e.g. CpCount 1 is stored as 2 here,
            // then 3 is stored below and 2 is even, giving true.
            categoryCount++;
        }
        if (hour == 0 || hour == 1 || hour == 2 || hour == 3) {// 凌晨0-3点
            prs.setCpCount(categoryCount + 1);
            if (0 == categoryCount % 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将当前日期（年月日）记录为安装日期
     * @param prs
     */
    public static void saveInstallDate(PrefStore prs)
    {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // The month is stored zero-based, as Calendar gives it.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);


        prs.setInstallYear(year);
        prs.setInstallMonth(month);
        prs.setInstallDay(day);
    }
}
