/*
 * Text helpers that read a whole stream into a string (UTF-8 unless a charset is given) and cut
 * file names and phone numbers out of addresses.
 */
package com.kelin.booksign9986.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

/**
 * 字符串工具类
 */
public class StringUtil {

	public static String convertStream2String(InputStream is) throws IOException {
		return convertStream2String(is, "UTF-8");
	}

	/**
	 * 读完整个流并按给定字符集转为字符串
	 */
	public static String convertStream2String(InputStream is, String charset)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4 * 1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toString(charset);
	}

	/**
	 * 取URL路径的最后一段作为文件名
	 */
	public static String getFileNameFromUrl(String url) {
		// With no slash the index is -1, so the whole string is returned, and a trailing slash
		// gives an empty name.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * 解析 sms:号码?body=内容 形式的链接
	 * 
	 * @return {号码, 内容}，没有内容时为空字符串
	 */
	public static String[] parseSms(String url) {
		String rest = url.substring(url.indexOf(':') + 1);
		String number = rest;
		String body = "";
		// For example, sms:123?body=hi%20there gives {"123", "hi there"}. Without a '?' the whole
		// rest is the number, and if body appears twice the last one wins.
		int query = rest.indexOf('?');
		if (query >= 0) {
			number = rest.substring(0, query);
			for (String param : rest.substring(query + 1).split("&")) {
				if (param.startsWith("body=")) {
					try {
						body = URLDecoder.decode(param.substring(5), "UTF-8");
					} catch (Exception e) {
						body = param.substring(5);
					}
				}
			}
		}
		return new String[] { number, body };
	}

	/**
	 * 解析 wtai://wp/mc;号码 或 tel:号码 形式的链接
	 * 
	 * @return 号码
	 */
	public static String parseWtai(String url) {
		int start = url.indexOf(';');
		if (start < 0) {
			start = url.indexOf(':');
		}
		return url.substring(start + 1);
	}
}
