/*
 * Builds a Baidu search URL for a query string encoded with a given charset.
 */
package com.kelin.booksign9986.util;

import java.net.URL;
import java.net.URLEncoder;

public class UrlUtil {

	/**
	 * Returns null after printing the exception, for example when the charset name is unsupported.
	 */
	public static String getBaiduSearchUrl(String str, String code)
	{
		String s = null;
		try
		{
			String tmp = URLEncoder.encode(str, code);
			
			URL u = new URL("http://www.baidu.com.cn/s?wd=" + tmp + "&cl=3");
			
			s = u.toString();
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		
		return s;
	}
	
	/**
	 * Prints the URL for a sample query.
	 */
	public static void main(String[] args)
	{
		String srcString = "我们的";
		System.out.println(getBaiduSearchUrl(srcString,"utf-8"));
	}

}
