/*
 * Starts the ad SDK on the first init call and serves its ad manager afterwards; the static flag
 * lives per process, so later init calls do nothing.
 */
package ads;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Starts the Pangle ad SDK once per process and hands out its manager.
 */
public class AdManagerHolder {
    private static boolean initialised;

    public static void init(Context context) {
        if (!initialised) {
            // The application context is passed so the SDK gets a context that outlives the
            // calling activity.
            TTAdSdk.init(context.getApplicationContext(), new TTAdConfig.Builder().appId("YOUR_TT_APP_ID").build());
            initialised = true;
        }
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
