/*
 * Opens plain GET streams with 15-second connect and read timeouts. getInputStream first checks
 * the active network and returns null when there is none. Both public entry points return null on
 * a non-200 status or any exception, so callers need only a null check. On success the caller
 * receives the open response stream and must close it.
 */
package com.kelin.booksign9986.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.kelin.booksign9986.Constants;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络访问工具类
 */
public class HttpUtils {

	private static final String TAG = HttpUtils.class.getSimpleName();

	private static final int TIMEOUT_MS = 15 * 1000;

	/**
	 * 判断网络是否连接
	 */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * GET 请求
	 * 
	 * @return 响应内容流；没有网络或状态码不是200时为null
	 */
	public static InputStream getInputStream(Context context, String url) {
		if (!isNetWorkConnected(context)) {
			LogUtil.i(TAG, "getInputStream(), network is not connected.");
			return null;
		}
		return get(url);
	}

	/**
	 * 首次启动时向服务器请求应用数据
	 */
	public static InputStream getInputStream_in(int id) {
		// Appends the id as decimal text to Constants.URL_GET_DATA, with no network check and no
		// Context needed.
		return get(Constants.URL_GET_DATA + id);
	}

	private static InputStream get(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT_MS);
			con.setReadTimeout(TIMEOUT_MS);
			int statusCode = con.getResponseCode();
			if (statusCode == HttpURLConnection.HTTP_OK) {
				return con.getInputStream();
			}
			LogUtil.i(TAG, "get(), url: " + url + ", status code: " + statusCode);
			con.disconnect();
		} catch (Exception e) {
			LogUtil.e(TAG, "get(), url: " + url + ", error: " + e);
		}
		return null;
	}
}
