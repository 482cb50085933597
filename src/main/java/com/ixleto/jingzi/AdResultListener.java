/*
 * Callbacks FallbackAdLoader sends for its splash ad: on load failure, on display and on close.
 */
package com.ixleto.jingzi;

/**
 * What FallbackAdLoader reports about its splash ad.
 */
public interface AdResultListener {
    /** The ad is over and the next screen may open. */
    void onReady();

    void onFailed(String error);

    void onPresent();

    void onDismissed();
}
