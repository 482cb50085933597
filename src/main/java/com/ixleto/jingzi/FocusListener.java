/*
 * Callbacks a focus indicator receives as focusing starts, updates, ends or is cleared.
 */
package com.ixleto.jingzi;

// 焦点监听
public interface FocusListener {
	void onFocusStart(boolean success);

	void onFocusEnd(boolean success);

	void clear();

	void onFocusUpdate();
}
