/*
 * Shows string-resource messages as toasts. One long toast and one centered short toast are
 * reused, so a new message replaces the text of the visible one. Nothing is shown until init
 * stores an application Context.
 */
package com.ixleto.jingzi;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    private static Context appContext;
    private static Toast toast;
    private static Toast centeredToast;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static void showToast(Context context, String text,
            int duration) {
        // Calls made before init are dropped here without effect.
        if (appContext == null) { // 引用为空
            return;
        }
        if (toast == null) { // toast对象为空
            // Created once with the first text; later calls only change duration and text.
            toast = Toast.makeText(context, text, duration);
        }
        toast.setDuration(duration);
        toast.setText(text);
        toast.show();
    }

    /** 显示延时较长的Toast（LENGTH_LONG） */
    public static void showLongToast(int resId) { // resId是R.string文件中的一个索引
        if (appContext == null) { // 引用为空 直接返回
            return;
        }
        String content = appContext.getString(resId);
        showToast(appContext, content, Toast.LENGTH_LONG);
    }

    /** 显示延时较短的居中Toast（LENGTH_SHORT） */
    public static void showCenteredToast(int resId) {
        if (appContext == null) { // 引用为空 直接返回
            return;
        }
        if (centeredToast == null) { // 短居中自定义toast
            Context context = appContext.getApplicationContext();
            centeredToast = Toast.makeText(context,
                    appContext.getString(resId), Toast.LENGTH_SHORT);
        }
        // Gravity and duration are set again on every call before showing.
        centeredToast.setGravity(Gravity.CENTER, 0, 0);
        centeredToast.setDuration(Toast.LENGTH_SHORT);
        centeredToast.setText(appContext.getString(resId));
        centeredToast.show();
    }

}
