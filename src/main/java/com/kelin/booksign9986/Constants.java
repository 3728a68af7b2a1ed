/*
 * Shared constants: three server query prefixes, the preferences file name, a debug flag and the
 * SD card folder path.
 */
package com.kelin.booksign9986;

public class Constants {
	
	/**
	 * Each prefix ends in "id=", so callers append the id value directly.
	 */
	public static final String URL_DATA_UPDATE_TIME = "http://sms.appdata.example/APP/GetAPPUpdateTime.aspx?id=";
	public static final String URL_GET_DATA = "http://sms.appdata.example/APP/GetAppData.aspx?id=";
	public static final String URL_ADVERTISEMENT = "http://sms.appdata.example/app/GetAPPPush.aspx?id=";
	
	public static final String KELINK_PREFS_NAME = "kelink_prefs_name";
	public static final boolean DEBUG = true;
	
	/**
	 * sd卡下面为kelin目录
	 */
	public static final String SD_ADDRESS_OF_KELIN = "/sdcard/kelin";
}
