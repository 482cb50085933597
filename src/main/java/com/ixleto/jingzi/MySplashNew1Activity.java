/*
 * Runs the launch splash screen: after the privacy prompt, it either goes straight to the camera
 * screen or requests a full-screen ad and moves on when the ad closes, fails or times out. Control
 * flows from onCreate to showPrivacyDialogIfNeeded, countAndJump, ensurePermissions and
 * requestSplashAd, which picks the GDT or TT network from a stored request count. When one network
 * fails, the other is tried once. A 5-second timeoutRunnable posted on handler covers the case
 * where no ad appears, and a shown ad cancels it by clearing handler. The flags canJump, isPaused,
 * resumed and delayJump are shared by the lifecycle methods and the ad callbacks, so a GDT
 * dismissal or a timeout that fires while the activity is paused waits for onResume before
 * jumping.
 */
package com.ixleto.jingzi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.AdManagerHolder;

/**
 * 启屏页面
 */
public class MySplashNew1Activity extends Activity implements SplashADListener{

	private SplashAD gdtSplashAd;
	/**
	 * Wall-clock millis of the latest GDT fetch, written by fetchGdtSplash.
	 */
	private long adRequestTime = 0;
	/**
	 * Becomes true in onResume and is cleared by onPause; an ad dismissal or timeout that finds it
	 * false only sets it, so the next onResume performs the jump.
	 */
	public boolean canJump = false;	// 判断广告页是否可以跳转了。防止未获取到广告，打开页面。
	/**
	 * resumed gates the timeout's direct jump; paused is only written by onPause and logged, while
	 * isPaused is the flag the jump logic reads.
	 */
	public boolean resumed = false;
	public boolean paused = false;
	/**
	 * Created in onCreate to post the timeout, and set to null once an ad shows or the timeout
	 * runs, so the removal happens at most once.
	 */
	Handler handler = null;
	/**
	 * Set when either network reports its ad shown; the timeout does nothing once this is true.
	 */
	private boolean hasAd = false;
	/**
	 * Set when the timeout has taken over, so onADDismissed ignores a later GDT close.
	 */
	private boolean timeouted = false;
	/**
	 * True between onPause and the next onResume; jumps requested in that span are deferred.
	 */
	private boolean isPaused = false;

	/**
	 * Armed at the end of onResume and, when jumpImmediatelyEnabled is on, cleared by onPause;
	 * jumpWhenCanClick reads it.
	 */
	public boolean canJumpImmediately = false;

	/**
	 * GDT ads are shown into this view; loadTtSplash looks up the same id for the TT ad.
	 */
	private ViewGroup splashContainer;

	private TextView loadingText;

	/**
	 * Background picture behind the ad, made invisible as soon as an ad shows.
	 */
	private ImageView bgImage;

	/**
	 * Fallback for when no splash ad shows within 5 s of the request. It cancels itself and sets
	 * timeouted so a later onADDismissed is ignored. If the activity is in front it jumps now;
	 * otherwise it arms canJump so the next resume jumps.
	 */
	Runnable timeoutRunnable = new Runnable() {

		@Override
		public void run() {
			// 如果没有广告展示，则跳转到主界面
			Log.i("splash_debug", "Runnable, canJump is " + canJump + ", hasAd is " + hasAd);
			if (!MySplashNew1Activity.this.hasAd){
				if (handler != null) {
					handler.removeCallbacks(timeoutRunnable);
					handler = null;
				}
				timeouted = true;
				Log.i("splash_debug", "runnable, startActivity, isPaused is " + isPaused + ", pauseBeCalled is " + paused);
				if (!isPaused && resumed) {
					jumpToMain();
					return;
				}
				Log.i("splash_debug", "runnable, canJump is set to true");
				canJump = true;
			}
		}
	};
	/**
	 * Records that a GDT dismissal, not the timeout, ended the splash.
	 */
	private boolean dismissedByAd = false;
	/**
	 * onNoAD refetches while this is 0 to 3, so GDT gets four refetches before falling back.
	 */
	private int adRetryCount = 0;
	/**
	 * True when the stored request count has passed AppFlags.DEFAULT_LIMIT; it makes TT the first
	 * network and decides which fallback onNoAD and onSplashLoadFail take.
	 */
	private boolean adQuotaExceeded = false;

	/**
	 * Gates the canJumpImmediately path in onResume and onPause.
	 */
	private boolean jumpImmediatelyEnabled = false;

	/**
	 * Inside the promo window, a launch whose stored splash count is at most 5 bumps the count and
	 * goes straight to the main screen with no ad. For example, a stored 5 becomes 6 and skips,
	 * while a stored 6 falls through to the ad path. Outside the window, a count of 0 or less is
	 * raised to 1. The ad path arms the 5-second timeout before asking for permissions and ads.
	 */
	private void countAndJump() {
		final PrefStore prefStore = new PrefStore(
				MySplashNew1Activity.this, "lvjing");
		if (isInPromoWindow(prefStore)) {
			int count = prefStore.getRsplashCount();
			if (count <= 5) {
				count += 1;
				prefStore.setRsplashCount(count);
				jumpToMain();
				return;
			}
		} else {
			int count = prefStore.getRsplashCount();
			if (count <= 0) {
				count += 1;
				prefStore.setRsplashCount(count);
			}
		}
		// handler is still non-null here because no ad has been requested yet; posting first makes
		// the timeout also cover permission prompts and SDK start-up.
		handler.postDelayed(timeoutRunnable, 5000);
		ensurePermissions();
	}

	/**
	 * True only on a fixed two-day range in one month of one year by the device clock, and only
	 * when InstallDateChecker agrees for that date. Calendar.MONTH counts from zero, so the month
	 * literal is one less than the calendar month.
	 */
	private boolean isInPromoWindow(PrefStore prefStore) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return 2025 == year && 7 == month && day >= 19 && day <= 20
				&& InstallDateChecker.isInstallDateMatch(prefStore, year, month, day);
	}

	/**
	 * Turns off the GDT SDK's reading of the listed device identifiers and its installed-app
	 * collection before any ad call, then asks for consent only if PrefStore has none stored. The
	 * dialog cannot be cancelled, so it closes only through Agree, which stores consent and
	 * continues to countAndJump, or through Disagree, which finishes the activity. With consent
	 * already stored, countAndJump runs at once.
	 */
	private void showPrivacyDialogIfNeeded() {
		AppUtils.setPrivacyAgreed(true);
		Map<String, Boolean> map = new HashMap<String, Boolean>();
		// 关闭mac地址信息读取
		map.put("mac_address", false);
		//关闭ANDROID_ID信息读取
		map.put("android_id", false);
		//关闭设备标识符（包括IMEI/MEID等）信息读取
		map.put("device_id", false);
		//关闭已连接的WIFI SSID信息读取
		map.put("ssid", false);
		//关闭已连接WIFI的BSSID信息读取
		map.put("bssid", false);
		GlobalSetting.setAgreeReadPrivacyInfo(map);
		// 不开启安装列表信息采集功能
		GlobalSetting.setEnableCollectAppInstallStatus(false);

		final PrefStore prefStore = new PrefStore(
				MySplashNew1Activity.this, "lvjing");
		if (!prefStore.isAgreePrivacy()) {
			new DialogBuilder(MySplashNew1Activity.this).create()
					.setCancelable(false).setTitle("服务条款和隐私政策提示")
					.setMessage("欢迎使用本软件！\n"
							+ "在您使用本软件前，请您认真阅读并了解相应的隐私政策和服务协议，以了解我们的服务内容和对您相关个人信息的处理规则。我们将严格的按照隐私政策和服务协议为您提供服务，保护您的个人信息。\n"
							+ "另外为了更好地使用产品功能，需征求您的允许，获得以下权限：\n" +
							 "设备信息。记录用户装机量，匿名的行为数据，便于优化产品体验。\n")
					.setPositiveButton("同意", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 阅读了法律协议
							prefStore.setAgreePrivacy(true);
							countAndJump();
						}
					})
					.setNegativeButton("不同意并退出>>", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					}).show();
		} else {
			countAndJump();
		}
	}

	/**
	 * Each call counts one request while the stored count (-1 when unset) is at most
	 * DEFAULT_LIMIT; the request after that is over quota. Over quota uses the TT splash;
	 * otherwise GDT. With AppFlags.enabled off, adQuotaExceeded keeps its last value.
	 */
	private void requestSplashAd() {
		if (AppFlags.enabled) {
			final PrefStore prefStore = new PrefStore(MySplashNew1Activity.this, "lvjing");
			int count = prefStore.getTxCount();
			if (count <= AppFlags.DEFAULT_LIMIT) {
				count+=1;
				prefStore.setTxCount(count);
				adQuotaExceeded = false;
			} else {
				adQuotaExceeded = true;
			}
		}

		if (AppFlags.valueOrFalse(adQuotaExceeded)) {
			// The TT flag guards the one-time AdManagerHolder init; onNoAD uses the same guard.
			if (!AppFlags.isTtInitialized()) {
				AdManagerHolder.init(this);
				AppFlags.setTtInitialized(true);
			}
			createTtAdNative();
			loadTtSplash();
		} else {
			initGdtAndFetch();
		}
	}

	/**
	 * Runtime permission prompts exist only from Android 6.0 (API 23, M); older versions go
	 * straight to the ad request.
	 */
	private void ensurePermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions();
		} else {
			requestSplashAd();
		}
	}

	@SuppressLint("NewApi")
	private void requestPermissions() {
		List<String> permissionLists = new ArrayList<String>();
		if (permissionLists.size() == 0) {
			requestSplashAd();
		} else {
			String[] permissions = new String[permissionLists.size()];
			permissionLists.toArray(permissions);
			requestPermissions(permissions, 1024);
		}
	}

	/**
	 * Builds a GDT SplashAD with this activity as listener; fetchAdOnly only downloads, and
	 * onADLoaded shows the ad into splashContainer. onNoAD refetches by calling this again, which
	 * replaces gdtSplashAd.
	 */
	private void fetchGdtSplash(Activity activity, ViewGroup adContainer, String positionId, SplashADListener adListener, int fetchDelay) {
		adRequestTime = System.currentTimeMillis();
		gdtSplashAd = new SplashAD(activity, positionId, adListener, fetchDelay);
		gdtSplashAd.fetchAdOnly(); // 仅拉取，加载完成后再展示
	}

	private void initGdtAndFetch() {
		// The GDT flag is set as soon as start is requested, not on success, so later calls fetch
		// directly.
		if (!AppFlags.isGdtStarted()) {
			GDTAdSdk.initWithoutStart(this, "YOUR_GDT_APP_ID");
			// A start failure is only logged; the screen then moves on through the timeout posted
			// in countAndJump.
			GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
				@Override
				public void onStartFailed(Exception e) {
					Log.e("gdt onStartFailed:", e.toString());
				}

				@Override
				public void onStartSuccess() {
					fetchGdtSplash(MySplashNew1Activity.this, splashContainer, getGdtPosId(), MySplashNew1Activity.this, 0);
				}
			});
			AppFlags.setGdtStarted(true);
		} else {
			fetchGdtSplash(MySplashNew1Activity.this, splashContainer, getGdtPosId(), MySplashNew1Activity.this, 0);
		}
	}

	private String getGdtPosId() {
		return "YOUR_GDT_POS_ID";
	}

	/**
	 * Picks the target by the camera permission at this moment, ActivityGPUNewCamera when granted
	 * and EmptyActivity otherwise, then finishes so the splash leaves the back stack.
	 */
	private void jumpToMain() {
		Intent intent = null;
		if (!hasCameraPermission()) {
			intent = new Intent(MySplashNew1Activity.this, EmptyActivity.class);
		} else {
			intent = new Intent(MySplashNew1Activity.this, ActivityGPUNewCamera.class);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Returns false at the first denied result; an empty array gives true.
	 */
	private boolean allGranted(int[] grantResults) {
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	@SuppressLint("NewApi")
    private boolean hasCameraPermission() {
        return checkSelfPermission(android.Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED;
    }

	@SuppressLint("NewApi")
	private boolean hasPhoneStatePermission() {
		return checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) ==
				PackageManager.PERMISSION_GRANTED;
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		Intent intent;
		if (requestCode == 1024) {
			final PrefStore prefStore = new PrefStore(
					MySplashNew1Activity.this, "lvjing");
			// These branches query the current permission state rather than reading grantResults.
			if (permissions.length == 2) {
				if (hasCameraPermission()) {
					prefStore.setCameraPermission(true);
					if (!hasPhoneStatePermission()) {
						prefStore.setPermission(false);
						prefStore.setDenyTime(System.currentTimeMillis());
					} else {
						prefStore.setPermission(true);
					}
					loadTtSplash();
				} else {
					prefStore.setCameraPermission(false);
					prefStore.setCameraDenyTime(System.currentTimeMillis());
					if (!hasPhoneStatePermission()) {
						prefStore.setPermission(false);
						prefStore.setDenyTime(System.currentTimeMillis());
					} else {
						prefStore.setPermission(true);
					}
					intent = new Intent(MySplashNew1Activity.this, EmptyActivity.class);
					startActivity(intent);
					finish();
				}
			} else if (permissions.length == 1) {
				if (permissions[0].equals(android.Manifest.permission.CAMERA)) {
					if (hasCameraPermission()) {
						prefStore.setCameraPermission(true);
						loadTtSplash();
					} else {
						prefStore.setCameraPermission(false);
						prefStore.setCameraDenyTime(System.currentTimeMillis());
						intent = new Intent(MySplashNew1Activity.this, EmptyActivity.class);
						startActivity(intent);
						finish();
					}
				} else {
					if (!hasPhoneStatePermission()) {
						prefStore.setPermission(false);
						prefStore.setDenyTime(System.currentTimeMillis());
					} else {
						prefStore.setPermission(true);
					}
					loadTtSplash();
					return;
				}
			}
		} else if (requestCode == 1025) {
			final PrefStore prefStore = new PrefStore(
					MySplashNew1Activity.this, "lvjing");
			// Unlike 1024, this branch decides from grantResults.
			if (allGranted(grantResults)) {
				prefStore.setCameraPermission(true);
				jumpToMain();
			} else {
				prefStore.setCameraPermission(false);
				prefStore.setCameraDenyTime(System.currentTimeMillis());
				intent = new Intent(MySplashNew1Activity.this, EmptyActivity.class);
				startActivity(intent);
				finish();
			}
		} else {
			intent = new Intent(MySplashNew1Activity.this, EmptyActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
    public void onADDismissed() {
		// 超时跳转后不再处理关闭回调
		 if (!timeouted) {
	        	dismissedByAd = true;
	        	tryJumpAfterAd();
	      }
    }

    @Override
    public void onADPresent() {
    	hasAd = true;
        if (handler != null){
    		handler.removeCallbacks(timeoutRunnable);
    		handler = null;
    	}
        bgImage.setVisibility(View.INVISIBLE);
    }


	@Override
	public void onNoAD(AdError adError) {
		if (adRetryCount <= 3) {
			adRetryCount += 1;
			fetchGdtSplash(MySplashNew1Activity.this, splashContainer, getGdtPosId(), MySplashNew1Activity.this, 0);
		} else {
			if (AppFlags.valueOrFalse(adQuotaExceeded)) {
				jumpToMain();
			} else {
				if (!AppFlags.isTtInitialized()) {
					AdManagerHolder.init(this);
					AppFlags.setTtInitialized(true);
				}
				createTtAdNative();
				loadTtSplash();
			}
		}
	}

    
	@Override
	public void onADExposure() {
	}

	
	@Override
	public void onADLoaded(long expireTimestamp) {
		gdtSplashAd.showAd(splashContainer);
	}
	

	/**
	 * Works as a two-step gate: the first call only arms canJumpImmediately. A call made while
	 * armed jumps now, or, if paused, sets delayJump so the next onResume jumps before anything
	 * else.
	 */
	private void jumpWhenCanClick() {
		Log.i("splash_debug", "canJumpImmediately2 is " + canJumpImmediately);
		if(this.canJumpImmediately){
			Log.i("splash_debug", "jumpWhenCanClick, startActivity, isPaused " + isPaused);
			if (isPaused){
				delayJump = true;
			} else {
				jumpToMain();
			}
		}else{
			Log.i("splash_debug", "canJumpImmediately is set to true1");
			this.canJumpImmediately = true;
		}
	}
	/**
	 * Needs AdManagerHolder.init to have run first; both callers guard that with the TT flag.
	 * loadTtSplash uses the ttAdNative made here.
	 */
	private void createTtAdNative() {
		//创建TTAdNative对象
		ttAdNative = AdManagerHolder.get().createAdNative(this);
	}

	private FrameLayout ttSplashContainer;

	/**
	 * Requests a TT splash sized to the screen minus the banner height, in pixels for image ads
	 * and dp for express ads, with a 3500 ms load timeout. createTtAdNative must have run first. A
	 * render failure or an ad close goes to main.
	 */
	private void loadTtSplash() {
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId("YOUR_TT_CODE_ID")
				.setImageAcceptedSize(AppUtils.getScreenWidthPx(this), AppUtils.getScreenHeightPx(this) - AppUtils.getBannerHeightPx(this))
				.setExpressViewAcceptedSize(AppUtils.getScreenWidthDp(this), AppUtils.getScreenHeightDp(this) - AppUtils.getBannerHeightDp(this))
				.build();
		ttSplashContainer = findViewById(R.id.splash_container);
		//调用loadSplashAd请求开屏广告
		ttAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
			@Override
			public void onSplashRenderSuccess(CSJSplashAd ad) {
				loadingText.setVisibility(View.GONE);

				// A null ad returns without jumping, which leaves moving on to the timeout if it
				// is still pending.
				if (ad == null) {
					return;
				}
				//获取SplashView
				if (ttSplashContainer != null && !isFinishing()) {
					// Old views are cleared so the container holds only this ad. When the
					// container is missing or the activity is finishing, the ad is skipped and
					// main opens.
					ttSplashContainer.setVisibility(View.VISIBLE);
					//把SplashView 添加到ViewGroup中
					ttSplashContainer.removeAllViews();
					ad.showSplashView(ttSplashContainer);
				} else {
					//直接跳过
					jumpToMain();
				}

				//设置SplashView的交互监听器
				ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
					@Override
					public void onSplashAdClick(CSJSplashAd ad) {
					}

					@Override
					public void onSplashAdClose(CSJSplashAd ad, int closeType) {
						// A TT close jumps directly, without the pause check that tryJumpAfterAd
						// applies.
						jumpToMain();
					}

					@Override
					public void onSplashAdShow(CSJSplashAd ad) {
						// Mirrors onADPresent: it marks an ad as shown, cancels the timeout and
						// hides the background.
						hasAd = true;
						if (handler != null) {
							handler.removeCallbacks(timeoutRunnable);
							handler = null;
						}
						bgImage.setVisibility(View.INVISIBLE);
					}
				});
			}

			@Override
			public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
				jumpToMain();
			}

			@Override
			public void onSplashLoadSuccess(CSJSplashAd ad) {
			}

			@Override
			public void onSplashLoadFail(CSJAdError error) {
				// adQuotaExceeded true means TT was the first choice, so GDT is tried next; when
				// TT was already GDT's fallback, it stops and goes to main.
				if (AppFlags.valueOrFalse(adQuotaExceeded)) {
					initGdtAndFetch();
				} else {
					jumpToMain();
				}
			}
		}, 3500);
	}


	TTAdNative ttAdNative;
	/**
	 * Set by jumpWhenCanClick while paused; onResume then jumps before any other check.
	 */
	public boolean delayJump = false;

	@Override
	public void onADTick(long millisUntilFinished) {
	}

	@Override
	public void onADClicked() { }

	/**
	 * If the ad closes while the splash is in front, canJump is already true from onResume, so the
	 * jump happens now. If it closes while paused, onPause has cleared canJump, so this call only
	 * sets it; the next onResume sees it and calls back here, now unpaused, to jump.
	 */
	private void tryJumpAfterAd() {
		Log.i("splash_debug", "next, canJump is " + canJump);
		if (canJump){
			Log.i("splash_debug", "next, startActivity, isPaused is " + isPaused);
			if (!isPaused) {
				jumpToMain();
			}
		} else {
			Log.i("AD_DEMO", "pppppppppppppppppppp");
			canJump = true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		splashContainer = findViewById(R.id.splash_container);
		loadingText = findViewById(R.id.loading_text);
		loadingText.setVisibility(View.GONE);
		bgImage = findViewById(R.id.splashBg);

		handler = new Handler();
		// 隐私政策以及关联问题
		this.showPrivacyDialogIfNeeded();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back and Home key events, so the splash cannot be left by these
		// keys; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		Log.i("splash_debug", "onResume, canJump is " + canJump + ", canJumpImmediately is " + canJumpImmediately+ ", delayJump is " + delayJump);
		super.onResume();
		resumed = true;
		isPaused = false;
		if (delayJump) {
			jumpToMain();
			return;
		}
		if (canJump) {
			tryJumpAfterAd();
		}
		canJump = true;

		if(canJumpImmediately && jumpImmediatelyEnabled){
			Log.i("splash_debug", "here ");
			jumpWhenCanClick();
		}

		Log.i("splash_debug", "canJumpImmediately is set to true2");
		this.canJumpImmediately = true;
	}


	@Override
	protected void onPause() {
		Log.i("splash_debug", "onPause, canJump is " + canJump);
		super.onPause();
		paused = true;
		isPaused = true;
		this.canJump = false;
		if (jumpImmediatelyEnabled) {
			Log.i("splash_debug", "onPause canJumpImmediately is set to false");
			this.canJumpImmediately = false;
		}

	}
}
