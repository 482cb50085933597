/*
 * Stand-in for the GDT (Tencent) ad SDK, which cannot be had here: only the members the app calls.
 * It serves a plain placeholder ad and calls its listeners in the order the SDK does, on the main
 * looper; GDTAdSdk.answerNoAd (set by tests only) makes every request answer "no ad", and
 * GDTAdSdk.failStart (tests only) makes start fail as on a network or config error.
 */
package com.qq.e.comm.managers;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class GDTAdSdk {
    /** Every ad request answers "no ad" while this is set. */
    public static boolean answerNoAd = false;
    /** start answers onStartFailed while this is set. */
    public static boolean failStart = false;
    private static String appId;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String appId) {
        GDTAdSdk.appId = appId;
    }

    public static void start(final OnStartListener listener) {
        final boolean initialised = appId != null && !failStart;
        post(new Runnable() {
            @Override
            public void run() {
                if (initialised) {
                    listener.onStartSuccess();
                } else {
                    listener.onStartFailed(new IllegalStateException("initWithoutStart was not called"));
                }
            }
        }, 0);
    }

    /**
     * Answers an ad request on the main looper after delayMs: with the ad, or with "no ad" when
     * answerNoAd was set at the request.
     */
    public static void answer(Runnable ad, Runnable noAd, long delayMs) {
        final boolean none = answerNoAd;
        post(() -> (none ? noAd : ad).run(), delayMs);
    }

    /** Runs task on the main looper after delayMs. */
    public static void post(Runnable task, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }

    /** The placeholder ad: a solid block with a word on it. */
    public static TextView placeholder(Context context, String word) {
        TextView view = new TextView(context);
        view.setText(word);
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
        return view;
    }
}
