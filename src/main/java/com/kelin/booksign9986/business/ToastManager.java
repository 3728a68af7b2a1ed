/*
 * Shows a short-duration Toast from any context.
 */
package com.kelin.booksign9986.business;

import android.content.Context;
import android.widget.Toast;

/**
 * 统一Toast工具类
 */
public class ToastManager {

	/**
	 * 显示提示信息
	 * 
	 * @param ctx
	 * @param msg
	 */
	public static final void tip(Context ctx, CharSequence msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
}
