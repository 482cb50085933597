/*
 * Process-wide debounce: tryEnter returns false for the first call and true for any call in the
 * next 500 ms. After that, a Handler bound to the thread that first called it clears the flag.
 */
package com.ixleto.jingzi;

import android.os.Handler;

public class ClickGuard {

	private static ClickGuard instance;

	public static synchronized boolean tryEnter() { // 单例方法，加锁
		if (instance == null)
			instance = new ClickGuard();
		return instance.tryAcquire();
	}

	private boolean busy; // 一个布尔变量，标记按键是否被屏蔽
	private Handler handler; // Handler方法

	public ClickGuard() {
		busy = false;
		handler = new Handler();
	}

	public boolean tryAcquire() { // 获取busy变量的值
		boolean wasBusy = busy; // 保存busy变量的值
		if (!busy) { // 如果busy值为假，将其更新为真，500毫秒后恢复为假
			busy = true;
			handler.postDelayed(new Runnable() {
				public void run() {
					busy = false;
				}
			}, 500);
		}
		return wasBusy; // 返回busy变量的值
	}

}
