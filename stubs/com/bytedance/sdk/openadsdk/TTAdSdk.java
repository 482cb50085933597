/*
 * Stand-in for the Pangle (ByteDance) ad SDK, which cannot be had here: only the members the app
 * calls. It serves a plain placeholder ad and calls its listeners in the order the SDK does, on
 * the main looper; TTAdSdk.answerNoAd (set by tests only) makes every request answer "no ad".
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class TTAdSdk {
    /** Every ad request answers "no ad" while this is set. */
    public static boolean answerNoAd = false;
    private static TTAdConfig config;

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    /** The manager, once init has run; null before. */
    public static TTAdManager getAdManager() {
        return config == null ? null : new TTAdManager();
    }

    /**
     * Answers an ad request on the main looper: with the ad, or with "no ad" when answerNoAd was
     * set at the request.
     */
    static void answer(Runnable ad, Runnable noAd) {
        final boolean none = answerNoAd;
        post(() -> (none ? noAd : ad).run(), 0);
    }

    /** Runs task on the main looper after delayMs. */
    static void post(Runnable task, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }

    /** The placeholder ad: a solid block with a word on it. */
    static TextView placeholder(Context context, String word) {
        TextView view = new TextView(context);
        view.setText(word);
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0xe5, 0x39, 0x35));
        return view;
    }
}
