/*
 * Creates a UnifiedBannerView for one ad slot, starts loading it and adds it to the given
 * container at full screen width. The listener retries a failed load up to three more times and
 * resets the count on success. It clears the container after the fourth straight failure.
 */
package com.ixleto.jingzi;

import android.app.Activity;
import android.graphics.Point;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

public class BannerAdHelper {

    Activity activity;
    String posId;

    RelativeLayout container; // 广告承载容器
    UnifiedBannerView bannerView; // 横幅广告对象
    int failCount;

    public BannerAdHelper(Activity activity, String posId, RelativeLayout container) {
        this.activity = activity;
        this.posId = posId; // 广告位id
        this.container = container; // 广告承载容器
    }

    public void destroyBanner() {
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    public void loadBanner() {
        // Reset so each fresh load gets its own three retries.
        failCount = 0;
        bannerView = new UnifiedBannerView(activity, posId,
                new UnifiedBannerADListener() {
                    public void onADReceive() {
                        failCount = 0;
                    }

                    public void onNoAD(AdError error) {
                        // Pre-increment: failures 1 to 3 retry, so the fourth consecutive failure
                        // empties the container.
                        if (++failCount <= 3) {
                            bannerView.loadAD();
                        } else { // 超过3次不展示广告
                            container.removeAllViews();
                        }
                    }

                    public void onADExposure() {}

                    public void onADClosed() {}

                    public void onADClicked() {}

                    public void onADLeftApplication() {}
                });
        bannerView.loadAD();
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size); // 得到屏幕尺寸
        int width = size.x;
        // Height keeps a 6.4:1 width-to-height ratio, e.g. 1080 px wide gives round(168.75) = 169
        // px.
        int height = Math.round(width / 6.4f);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,
                height);
        container.addView(bannerView, lp);
    }

}
