/*
 * Stand-in for the Pangle (ByteDance) ad SDK, which cannot be had here: only the members the app
 * calls. It serves a plain placeholder ad and calls its listeners in the order the SDK does, on
 * the main looper; TTAdSdk.answerNoAd (set by tests only) makes every request answer "no ad".
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.Arrays;

/**
 * An express banner: render() answers with the placeholder view, and a tap on it asks why the
 * user dislikes the ad, through the app's own dislike dialog when one is set.
 */
public class TTNativeExpressAd {
    /** The interaction type of an ad that opens a page in the browser. */
    public static final int INTERACTION_TYPE_BROWSER = 2;
    private final Context context;
    private final DislikeInfo dislikeInfo = new DislikeInfo(
            Arrays.asList(new FilterWord("1", "不感兴趣"), new FilterWord("2", "内容重复")),
            new PersonalizationPrompt("个性化推荐"));
    private ExpressAdInteractionListener interactionListener;
    private Dialog dislikeDialog;
    private Activity dislikeActivity;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private View view;

    TTNativeExpressAd(Context context) {
        this.context = context;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        interactionListener = listener;
    }

    /**
     * Always 2 in this stub, while the Pangle SDK returns each ad's own interaction type.
     */
    public int getInteractionType() {
        return INTERACTION_TYPE_BROWSER;
    }

    /**
     * Dropped in this stub, so download callbacks never come, unlike the Pangle SDK for
     * app-download ads.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public DislikeInfo getDislikeInfo() {
        return dislikeInfo;
    }

    public void setDislikeDialog(Dialog dialog) {
        dislikeDialog = dialog;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeActivity = activity;
        dislikeCallback = callback;
    }

    /** A single placeholder never slides, so the interval changes nothing. */
    public void setSlideIntervalTime(int intervalMs) {
    }

    public void render() {
        view = TTAdSdk.placeholder(context, "广告");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interactionListener.onAdClicked(v, getInteractionType());
                showDislike();
            }
        });
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                if (interactionListener != null && view != null) {
                    // The size is always 320 by 50 in this stub, whereas the Pangle SDK reports
                    // the size it rendered.
                    interactionListener.onRenderSuccess(view, 320, 50);
                    interactionListener.onAdShow(view, getInteractionType());
                }
            }
        }, 0);
    }

    private void showDislike() {
        if (dislikeDialog != null) {
            dislikeDialog.show();
            return;
        }
        if (dislikeCallback == null) {
            return;
        }
        final String[] words = new String[dislikeInfo.getFilterWords().size()];
        for (int i = 0; i < words.length; i++) {
            words[i] = dislikeInfo.getFilterWords().get(i).getName();
        }
        dislikeCallback.onShow();
        new AlertDialog.Builder(dislikeActivity)
                .setItems(words, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dislikeCallback.onSelected(which, words[which], false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dislikeCallback.onCancel();
                    }
                })
                .show();
    }

    public void destroy() {
        view = null;
        interactionListener = null;
    }
}
