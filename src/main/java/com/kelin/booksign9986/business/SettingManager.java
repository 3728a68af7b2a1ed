/*
 * A process-wide singleton that reads and writes typed values in one private SharedPreferences
 * file. The file name comes from Constants. Overloaded getParam/saveParam methods choose the
 * boolean, int, long or String accessor from the static type of the value or default passed in.
 * Each call fetches the preferences object again and logs the key and value.
 */
package com.kelin.booksign9986.business;

import android.content.Context;
import android.content.SharedPreferences;

import com.kelin.booksign9986.Constants;
import com.kelin.booksign9986.util.LogUtil;

public class SettingManager {

	private static final String TAG = SettingManager.class.getSimpleName();
	private SharedPreferences mSettings;
	/**
	 * The context given to the first getInstance call is kept for the life of the singleton.
	 */
	private Context mCtx;

	private static SettingManager INSTANCE = null;

	/**
	 * Later calls ignore their ctx argument and return the instance built by the first call.
	 */
	public static synchronized SettingManager getInstance(Context ctx) {
		if (INSTANCE == null) {
			INSTANCE = new SettingManager(ctx);
		}
		return INSTANCE;
	}

	private SettingManager(Context ctx) {
		LogUtil.d(TAG, "SettingManager()");

		mCtx = ctx;
	}

	public boolean getParam(String key, boolean defValue) {
		LogUtil.d(TAG, "getParam()");
		
		// Fetched again on every call and stored in the shared field, which each method overwrites
		// before use.
		mSettings = mCtx.getSharedPreferences(Constants.KELINK_PREFS_NAME,
				Context.MODE_PRIVATE);
		boolean retValue = mSettings.getBoolean(key, defValue);
		LogUtil.d(TAG, "key:" + key + ", value:" + retValue);
		return retValue;
	}

	/**
	 * The overload follows the literal's type: getParam(k, 0) reads an int, while getParam(k, 0L)
	 * reads a long. Reading a key with a different stored type makes SharedPreferences throw
	 * ClassCastException.
	 */
	public int getParam(String key, int defValue) {
		LogUtil.d(TAG, "getParam()");
		
		mSettings = mCtx.getSharedPreferences(Constants.KELINK_PREFS_NAME,
				Context.MODE_PRIVATE);
		int retValue = mSettings.getInt(key, defValue);
		LogUtil.d(TAG, "key:" + key + ", value:" + retValue);
		return retValue;
	}

	public long getParam(String key, long defValue) {
		LogUtil.d(TAG, "getParam()");
		
		mSettings = mCtx.getSharedPreferences(Constants.KELINK_PREFS_NAME,
				Context.MODE_PRIVATE);
		long retValue = mSettings.getLong(key, defValue);
		LogUtil.d(TAG, "key:" + key + ", value:" + retValue);
		return retValue;
	}

	public String getParam(String key, String defValue) {
		LogUtil.d(TAG, "getParam()");
		
		mSettings = mCtx.getSharedPreferences(Constants.KELINK_PREFS_NAME,
				Context.MODE_PRIVATE);
		String retValue = mSettings.getString(key, defValue);
		LogUtil.d(TAG, "key:" + key + ", value:" + retValue);
		return retValue;
	}

	/**
	 * Writes synchronously with commit(), which returns whether the value reached disk.
	 */
	public boolean saveParam(String key, boolean value) {
		LogUtil.d(TAG, "saveParam()");
		LogUtil.d(TAG, "key:" + key + ", value:" + value);
		
		mSettings = mCtx.getSharedPreferences(Constants.KELINK_PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public boolean saveParam(String key, int value) {
		LogUtil.d(TAG, "saveParam()");
		LogUtil.d(TAG, "key:" + key + ", value:" + value);
		
		mSettings = mCtx.getSharedPreferences(Constants.KELINK_PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public boolean saveParam(String key, long value) {
		LogUtil.d(TAG, "saveParam()");
		LogUtil.d(TAG, "key:" + key + ", value:" + value);
		
		mSettings = mCtx.getSharedPreferences(Constants.KELINK_PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	/**
	 * Also logs the commit result, unlike the other savers.
	 */
	public boolean saveParam(String key, String value) {
		LogUtil.d(TAG, "saveParam()");
		LogUtil.d(TAG, "key:" + key + ", value:" + value);
		
		mSettings = mCtx.getSharedPreferences(Constants.KELINK_PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(key, value);
		boolean ret = editor.commit();
		LogUtil.d(TAG, "ret:" + ret);
		return ret;
	}
	
	/**
	 * Preference keys used with the getters and savers above.
	 */
	public static final String KEY_IMSI = "key_imsi";
	
	/**
	 * 是否第一次访问
	 */
	public static final String KEY_IS_FIRST_ACCESS = "key_is_first_access";
}
