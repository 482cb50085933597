/*
 * Wraps one named SharedPreferences file with typed getters and setters for flags, counters and
 * the install date. Each getter supplies its own default, with most counters defaulting to -1 to
 * mean never set. Each setter writes through a single reused Editor and commits at once, so the
 * value is on disk before the setter returns.
 */
package com.ixleto.jingzi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class PrefStore {
	/**
	 * Static and not persisted, so these are shared by all PrefStore instances and emptied when
	 * the process ends.
	 */
	public static HashMap<Integer, Long> sessionTimes = new HashMap();
	public static HashMap<Integer, Long> sessionStamps = new HashMap();
	public static ArrayList<Long> timeLogA = new ArrayList();
	public static ArrayList<Long> timeLogB = new ArrayList();
	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;

	public PrefStore(Context context, String name) {
		this.prefs = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		// One Editor is kept for the object's lifetime; each setter puts one key and commits,
		// blocking on the disk write.
		this.editor = this.prefs.edit();
	}

	public boolean isBtn1() {
		// Both button flags default to true until set false.
		return this.prefs.getBoolean("btn1", true);
	}

	public boolean isBtn2() {
		return this.prefs.getBoolean("btn2", true);
	}

	public long getCameraDenyTime() {
		// 0 means no deny time is stored.
		return this.prefs.getLong("camera_denytime", 0L);
	}

	public int getCount() {
		// -1 means the count was never stored.
		return this.prefs.getInt("count", -1);
	}

	public int getCountdownSize() {
		return this.prefs.getInt("countdownsize", 4);
	}

	public int getCpCount() {
		// Defaults to 0, not -1, so AppUtils.shouldShowOnSpecialDay treats the first call as even
		// and returns true.
		return this.prefs.getInt("CpCount", 0);
	}

	public boolean isDeny() {
		return this.prefs.getBoolean("deny", false);
	}

	public int getDetailCount() {
		return this.prefs.getInt("detailcount", -1);
	}

	public int getInstallDay() {
		// The three install fields default to -1, which isInstallDateMissing reads as unset.
		return this.prefs.getInt("InstallDay", -1);
	}

	public int getInstallMonth() {
		return this.prefs.getInt("InstallMonth", -1);
	}

	public int getInstallYear() {
		return this.prefs.getInt("InstallYear", -1);
	}

	public boolean isShownInNineGrid() {
		return this.prefs.getBoolean("isshowninegrid", false);
	}

	public boolean isShown() {
		return this.prefs.getBoolean("ishown", true);
	}

	public int getListCount() {
		return this.prefs.getInt("listcount", -1);
	}

	public int getRsplashCount() {
		return this.prefs.getInt("rsplashcount", -1);
	}

	public boolean isSound() {
		return this.prefs.getBoolean("sound", true);
	}

	public int getTxCount() {
		return this.prefs.getInt("txcount", -1);
	}

	public boolean isAgreePrivacy() {
		return this.prefs.getBoolean("isAgreePrivacy", false);
	}

	public boolean isInstallDateMissing() {
		boolean yearOrMonthMissing;
		// Missing when any of year, month or day is -1, e.g. year and month set but day at -1
		// still returns true.
		if (-1 == getInstallYear()) {
			yearOrMonthMissing = true;
		} else if (-1 == getInstallMonth()) {
			yearOrMonthMissing = true;
		} else {
			yearOrMonthMissing = false;
		}
		if (yearOrMonthMissing) {
		} else {
			if (-1 != getInstallDay())
				return false;
		}
		return true;
	}

	public void setBtn1(boolean value) {
		this.editor.putBoolean("btn1", value);
		this.editor.commit();
	}

	public void setBtn2(boolean value) {
		this.editor.putBoolean("btn2", value);
		this.editor.commit();
	}

	public void setCameraDenyTime(long value) {
		this.editor.putLong("camera_denytime", value);
		this.editor.commit();
	}

	public void setCameraPermission(boolean value) {
		this.editor.putBoolean("camera_permission", value);
		this.editor.commit();
	}

	public void setCount(int value) {
		this.editor.putInt("count", value);
		this.editor.commit();
	}

	public void setCountdownSize(int value) {
		this.editor.putInt("countdownsize", value);
		this.editor.commit();
	}

	/**
	 * Counter for the alternating check in AppUtils.shouldShowOnSpecialDay; it can be written
	 * twice in one call there.
	 */
	public void setCpCount(int value) {
		this.editor.putInt("CpCount", value);
		this.editor.commit();
	}

	public void setDeny(boolean value) {
		this.editor.putBoolean("deny", value);
		this.editor.commit();
	}

	public void setDenyTime(long value) {
		this.editor.putLong("denytime", value);
		this.editor.commit();
	}

	public void setDetailCount(int value) {
		this.editor.putInt("detailcount", value);
		this.editor.commit();
	}

	public void setInstallDay(int value) {
		this.editor.putInt("InstallDay", value);
		this.editor.commit();
	}

	/**
	 * Expects the zero-based month from Calendar.MONTH.
	 */
	public void setInstallMonth(int value) {
		this.editor.putInt("InstallMonth", value);
		this.editor.commit();
	}

	public void setInstallYear(int value) {
		this.editor.putInt("InstallYear", value);
		this.editor.commit();
	}

	public void setAgreePrivacy(boolean value) {
		this.editor.putBoolean("isAgreePrivacy", value);
		this.editor.commit();
	}

	public void setShownInNineGrid(boolean value) {
		this.editor.putBoolean("isshowninegrid", value);
		this.editor.commit();
	}

	public void setShown(boolean value) {
		this.editor.putBoolean("ishown", value);
		this.editor.commit();
	}

	public void setListCount(int value) {
		this.editor.putInt("listcount", value);
		this.editor.commit();
	}

	public void setPermission(boolean value) {
		this.editor.putBoolean("permission", value);
		this.editor.commit();
	}

	public void setRsplashCount(int value) {
		this.editor.putInt("rsplashcount", value);
		this.editor.commit();
	}

	public void setSound(boolean value) {
		this.editor.putBoolean("sound", value);
		this.editor.commit();
	}

	public void setTxCount(int value) {
		this.editor.putInt("txcount", value);
		this.editor.commit();
	}
}
