package com.ixleto.jingzi;

// 焦点监听
public abstract interface FocusListener {
	/**
	 * FaceFocusView handles all four by redrawing, and clear also drops its faces.
	 */
	public abstract void onFocusStart(boolean success);

	public abstract void onFocusEnd(boolean success);

	public abstract void clear();

	public abstract void onFocusUpdate();
}
