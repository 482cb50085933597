/*
 * Runs the launch screen. After a one-time privacy consent, it either asks for camera permission
 * and opens ActivityGPUCamera directly, or asks for permissions and fetches a splash ad into the
 * container, with a 5000 ms timeout posted on the handler. The ad callbacks, the timeout runnable
 * and the lifecycle methods share the flags canFinish, isPaused, timerExpired, dismissed and
 * fallbackReady. Together these ensure the jump happens only while the activity is visible, and an
 * event that arrives while paused is replayed by onResume. After repeated ad failures a fallback
 * ad is loaded through FallbackAdLoader.
 */
package com.ixleto.jingzi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MySplashActivity extends Activity implements SplashADListener {
    private SplashAD splashAd;
    private ViewGroup splashContainer;
    private TextView skipView;
    private ImageView splashHolder;
    /**
     * Set each time an ad fetch starts.
     */
    private long startTime = 0;

    /**
     * This is a two-step latch: the first event (a resume, a dismissal or the timeout) sets it,
     * and the next event that finds it set performs the jump. onPause clears it so a jump never
     * starts while the activity is hidden.
     */
    public boolean canFinish = false;
    public boolean hasResumed = false;
    public boolean wasPaused = false;
    /**
     * Set to null once the timeout is cancelled or has fired, which is why every use is
     * null-checked.
     */
    Handler handler = null;

    /**
     * 是否已经加载完成
     */
    private boolean adPresented = false;
    /**
     * 是否已到达倒计时
     */
    private boolean timerExpired = false;
    /**
     * 是否中途关闭过页面
     */
    private boolean isPaused = false;
    /**
     * 是否切换到自己广告
     */
    private boolean noAdFallback = false;
    /**
     * 备份广告是否就绪
     */
    public boolean fallbackReady = false;

    private boolean dismissed = false;

    /**
     * Counts refetches started by onNoAD.
     */
    private int retryCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        splashContainer = findViewById(R.id.splash_container);
        skipView = findViewById(R.id.skip_view);
        splashHolder = findViewById(R.id.splashBg);

        handler = new Handler();
        // Everything else waits for privacy consent, given either now or on an earlier launch and
        // stored in PrefStore.
        showPrivacyDialog();
    }

    private void showPrivacyDialog() {
        final PrefStore preference = new PrefStore(this, "lvjing");
        if (!preference.isAgreePrivacy()) {
            new DialogBuilder(this)
                    .create()
                    .setCancelable(false)
                    .setTitle("服务条款和隐私政策提示")
                    .setMessage("欢迎使用本软件！\n" +
                            "在您使用本软件前，请您认真阅读并了解相应的隐私政策和服务协议，以了解我们的服务内容和对您相关个人信息的处理规则。我们将严格的按照隐私政策和服务协议为您提供服务，保护您的个人信息。\n" +
                            "另外为了更好地使用产品功能，需征求您的允许，获得以下权限：\n" +
                            "设备信息。用户根据不同的设备及系统版本来提供不同的功能和体验，获取产品的使用情况及bug信息，帮助我们不断改进产品功能和体验。\n")
                    .setPositiveButton("同意", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Consent is saved before the flow starts, so later launches skip the
                            // dialog.
                            preference.setAgreePrivacy(true);
                            startSplashFlow();
                        }
                    }).setNegativeButton("不同意并退出>>", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining calls onBackPressed directly, so the back-key blocking in
                    // onKeyDown does not stop it.
                    onBackPressed();
                }
            }).show();
        } else {
            startSplashFlow();
        }

    }

    private void startSplashFlow() {
        Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);
        // Calendar.MONTH is zero-based. Outside this one year, month and day range the normal ad
        // path runs; inside it the stored launch count decides.
        if (2021 != year || 5 != month || (day < 7 || day > 8)) {
            PrefStore preference = new PrefStore(this, "lvjing");
            int count = preference.getRsplashCount();

            // On this path the stored count is only raised from 0 or below to 1, so it never grows
            // past 1 here.
            if (count <= 0) {
                count++;
                preference.setRsplashCount(count);
            }
            loadSplash();
            // The timeout is posted after the fetch starts; onADPresent or the fallback's
            // onPresent cancels it if an ad appears first.
            handler.postDelayed(timeoutRunnable, 5000);
        } else {
            PrefStore preference = new PrefStore(this, "lvjing");
            int count = preference.getRsplashCount();

            // The ad is skipped while the stored count is at most 5. For example, a stored 5
            // becomes 6 and takes the camera path, and the next launch, reading 6, loads the ad.
            if (count <= 5) {
                count++;
                preference.setRsplashCount(count);
                requestCameraPermission();
            } else {
                loadSplash();
                handler.postDelayed(timeoutRunnable, 5000);
            }
        }
    }

    @SuppressLint("NewApi")
    private void requestCameraPermission() {
        // Below API 23 permissions are granted at install, so the camera screen opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedPermissions = new ArrayList<String>();
            if (PackageManager.PERMISSION_GRANTED != MySplashActivity.this.checkSelfPermission(Manifest.permission.CAMERA)) {
                deniedPermissions.add(Manifest.permission.CAMERA);
            }

            if (deniedPermissions.size() == 0) {
                MySplashActivity.this.startActivity(new Intent(MySplashActivity.this, ActivityGPUCamera.class));
                MySplashActivity.this.finish();
                return;
            }

            String[] permissions = new String[deniedPermissions.size()];
            deniedPermissions.toArray(permissions);
            requestPermissions(permissions, 1025);
        } else {
            MySplashActivity.this.startActivity(new Intent(MySplashActivity.this, ActivityGPUCamera.class));
            MySplashActivity.this.finish();
            return;
        }
    }

    private void loadSplash() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestSplashPermissions();
        } else {
            fetchSplashAd(this, splashContainer, skipView, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID", this, 0);
        }
    }


    /**
     * 拉取开屏广告
     *
     * @param activity        展示广告的activity
     * @param adContainer     展示广告的容器
     * @param skipContainer   自定义的跳过按钮
     * @param appid           应用ID
     * @param posId           广告位ID
     * @param adListener      广告状态监听器
     * @param fetchDelay      拉取广告的超时时长
     */
    private void fetchSplashAd(Activity activity, ViewGroup adContainer, View
            skipContainer,
                               String appid, String posId, SplashADListener adListener, int fetchDelay) {
        startTime = System.currentTimeMillis();
        splashAd = new SplashAD(activity, skipContainer, posId, adListener, fetchDelay);
        // The SDK reports back through this activity's SplashADListener methods; each retry
        // replaces the SplashAD held in splashAd.
        splashAd.fetchAndShowIn(adContainer);
    }

    @SuppressLint("NewApi")
    private void requestSplashPermissions() {

        List<String> deniedPermissions = new ArrayList<String>();
        if (PackageManager.PERMISSION_GRANTED != MySplashActivity.this.checkSelfPermission(Manifest.permission.CAMERA)) {
            deniedPermissions.add(Manifest.permission.CAMERA);
        }
        if (PackageManager.PERMISSION_GRANTED != MySplashActivity.this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)) {
            deniedPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        // With camera and phone-state access both granted, the ad is fetched at once; otherwise
        // code 1024 is requested and the fetch moves to onRequestPermissionsResult.
        if (deniedPermissions.size() == 0) {
            fetchSplashAd(MySplashActivity.this, splashContainer, skipView, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID", MySplashActivity.this, 0);
            return;
        }

        String[] permissions = new String[deniedPermissions.size()];
        deniedPermissions.toArray(permissions);
        requestPermissions(permissions, 1024);
    }

    /**
     * 开屏广告成功展示
     */
    @Override
    public void onADPresent() {
        adPresented = true;
        // Cancelling here keeps timeoutRunnable from leaving while the ad is on screen; nulling
        // the handler also turns the runnable's own cancel step into a no-op.
        if(null != handler) {
            handler.removeCallbacks(this.timeoutRunnable);
            handler = null;
        }
        // Hides the preset background once the ad is shown.
        splashHolder.setVisibility(View.INVISIBLE); // 广告展示后一定要把预设的开屏图片隐藏起来
    }


    /**
     * This runs once, 5000 ms after the ad is requested. It leaves at once if the activity is in
     * the foreground. Otherwise it sets canFinish so that the next resume does the jump.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Once an ad is on screen it owns the exit, so the timeout does nothing.
            if(adPresented) {
                return;
            }
            if(null != handler) {
                handler.removeCallbacks(timeoutRunnable);
                handler = null;
            }
            timerExpired = true;
            // Jumps only if the activity has been resumed at least once and is not paused;
            // otherwise canFinish lets the next onResume do it.
            if(!isPaused && hasResumed) {
                Intent intent = new Intent(MySplashActivity.this, ActivityGPUCamera.class);
                startActivity(intent);
                finish();
            } else {
                canFinish = true;
            }
        }
    };


    /**
     * 显示倒计时时间
     */
    @Override
    public void onADTick(long millisUntilFinished) {
        // After a dismissal or a timeout, the label is left as it is and no jump starts from here.
        if(dismissed || timerExpired) return;
        // The last 2000 ms are hidden from the label. For example, millisUntilFinished = 4600
        // gives (4600 - 2000) / 1000 = 2.6, which is shown as 3.
        if (millisUntilFinished >= 2000) {
            skipView.setText(String.format("点击跳过 %d", Math.round((millisUntilFinished - 2000) / 1000f)));
        } else {
            skipView.setText(String.format("点击跳过 %d", 0));
        }
        // Ends the ad early once under 2000 ms remain, if a resume has set canFinish and the
        // activity is visible. For example, a tick at 1500 shows 0 and opens the camera screen.
        if(millisUntilFinished<2000 && canFinish && !isPaused) {
            Intent intent = new Intent(MySplashActivity.this, ActivityGPUCamera.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 广告被点击
     */
    @Override
    public void onADClicked() {
    }

    /**
     * 广告倒计时结束
     */
    @Override
    public void onADDismissed() {
        // Once the timeout has fired it owns the exit, so a late dismissal is ignored.
        if(timerExpired) {
            return;
        }
        dismissed = true;
        // After a resume canFinish is already set, so this jumps; a dismissal while paused only
        // sets the flag for onResume.
        jumpIfCanFinish();
    }

    /**
     * 加载广告出错
     *
     * @param adError 加载广告出错
     */
    @Override
    public void onNoAD(AdError adError) {
        // Refetches while retryCount is 0 to 3, so four retries run. The fifth failure switches to
        // the fallback ad, unless the activity is paused, in which case nothing more loads.
        if(retryCount<=3) {
            retryCount++;
            fetchSplashAd(MySplashActivity.this, splashContainer, skipView, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID", this, 0);
        } else {
            if(!isPaused) {
                noAdFallback = true;
                showFallbackAd();
            }
        }
    }

    /**
     * 展示备份广告
     */
    private void showFallbackAd() {
        // This listener decides the exit for the fallback ad. A failure jumps straight on,
        // presenting shows the skip button wired to jumpToMain, and onReady goes through the
        // fallbackReady latch.
        AdResultListener adResultListener = new AdResultListener() {
            @Override
            public void onReady() {
                jumpIfFallbackReady();
            }

            @Override
            public void onFailed(String error) {
                jumpToMain();
            }

            @Override
            public void onPresent() {
                adPresented = true;
                if(null != handler) {
                    handler.removeCallbacks(MySplashActivity.this.timeoutRunnable);
                    handler = null;
                }
                splashHolder.setVisibility(View.INVISIBLE);
                skipView.setVisibility(View.VISIBLE);
                skipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToMain();
                    }
                });
            }

            @Override
            public void onDismissed() {
            }
        };
        // The loader is not kept; it reports only through adResultListener.
        new FallbackAdLoader(this,splashContainer,adResultListener,"YOUR_FALLBACK_APP_ID","YOUR_FALLBACK_POS_ID", true);
    }

    /**
     * 广告曝光
     */
    @Override
    public void onADExposure() {

    }

    /**
     * 广告加载成功的回调
     */
    @Override
    public void onADLoaded(long expireTimestamp) {

    }

    /**
     * 屏蔽返回键和Home键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed, so the screen is left only through the jump methods, the privacy
        // dialog or the permission paths.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For code 1024 only the current camera status counts, not the phone-state result; for
        // code 1025 every result must be granted.
        if (requestCode == 1024 && MySplashActivity.this.isCameraGranted(grantResults)) {
            fetchSplashAd(MySplashActivity.this, splashContainer, skipView, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID", MySplashActivity.this, 0);
        } else if ((requestCode == 1025) && allPermissionsGranted(grantResults)) {
            MySplashActivity.this.startActivity(new Intent(MySplashActivity.this, ActivityGPUCamera.class));
            MySplashActivity.this.finish();
        } else {
            // Any other outcome opens this app's system settings page and finishes the splash.
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            MySplashActivity.this.finish();
        }
    }

    @SuppressLint("NewApi")
    private boolean isCameraGranted(int[] grantResults) {
        // Reads the live permission state instead of the array passed in.
        return PackageManager.PERMISSION_GRANTED == MySplashActivity.this.checkSelfPermission(Manifest.permission.CAMERA);
    }

    private boolean allPermissionsGranted(int[] grantResults) {
        // An empty array counts as all granted.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Works like jumpIfCanFinish but on fallbackReady: an onReady after a resume jumps, while an
     * onReady during a pause arms the flag for the next resume.
     */
    private void jumpIfFallbackReady() {
        if(fallbackReady) {
            if(!isPaused) {
                startActivity(new Intent(MySplashActivity.this, ActivityGPUCamera.class));
                finish();
            }
        } else {
            fallbackReady = true;
        }
    }

    /**
     * Leaves only while visible; a call made while paused is dropped and nothing retries it.
     */
    private  void jumpToMain() {
        if(!isPaused) {
            startActivity(new Intent(MySplashActivity.this, ActivityGPUCamera.class));
            finish();
        }
    }

    private void jumpIfCanFinish() {
        if(canFinish) {
            if(!isPaused) {
                startActivity(new Intent(MySplashActivity.this, ActivityGPUCamera.class));
                finish();
            }
        } else {
            canFinish = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
        isPaused = true;
        // Cleared so that a dismissal or timeout during the pause re-arms the latch, and onResume
        // then performs the jump.
        canFinish = false;
        // fallbackReady is reset only once the fallback ad is in use; the loader's onReady must
        // then arrive again for the latch to jump.
        if(noAdFallback) {
            fallbackReady = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hasResumed = true;
        isPaused = false;
        // Replays a pending event that arrived while paused.
        if(canFinish) {
            jumpIfCanFinish();
        }
        // Set after the check, so the first resume arms the latch and the next dismissal or a tick
        // below 2000 ms can jump.
        canFinish = true;
        // Replays a fallback onReady that arrived while paused; the flag is then armed for a later
        // onReady.
        if(fallbackReady && noAdFallback) {
            jumpIfFallbackReady();
        }
        fallbackReady = true;
    }
}
