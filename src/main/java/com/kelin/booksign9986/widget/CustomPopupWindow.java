/*
 * Wraps a PopupWindow tied to an anchor view. Callers or subclasses supply the content view, and
 * showDropDown applies the shared settings before showing the window just below the anchor.
 */
package com.kelin.booksign9986.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 以某个视图为锚点的弹出窗口基类
 */
public class CustomPopupWindow {
	protected final View anchor;
	protected final PopupWindow window;
	protected final WindowManager windowManager;

	public CustomPopupWindow(View anchor) {
		this.anchor = anchor;
		window = new PopupWindow(anchor.getContext());
		windowManager = (WindowManager) anchor.getContext().getSystemService(
				Context.WINDOW_SERVICE);
	}

	public void setContentView(View root) {
		window.setContentView(root);
	}

	/**
	 * 显示前设置窗口属性，点击窗口外部时关闭
	 */
	protected void preShow() {
		// Color 0 is fully transparent, so the window draws no frame of its own. With focus and
		// outside touch on, a tap outside the window closes it.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	/**
	 * 在锚点下方显示
	 */
	public void showDropDown() {
		preShow();
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}
}
