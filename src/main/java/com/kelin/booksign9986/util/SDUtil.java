/*
 * External storage helpers: one checks the mount state, one writes an input stream to a file path,
 * and one opens a file at a path. Both I/O methods check the mount state first and show a toast
 * when storage is not mounted.
 */
package com.kelin.booksign9986.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * @Description: SD卡操作相关的工具类  
 */
public class SDUtil {

	private static final String TAG = SDUtil.class.getSimpleName();

	/**
	 * 判断SD卡是否存在
	 * @return true 存在, false 不存在
	 */
	public static boolean isSDExist() {

		String sd = Environment.getExternalStorageState(); // 获取sd卡状态  
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        if (sd.equals(Environment.MEDIA_MOUNTED)) { // 判断sd卡是否存在  
            return true;
		}
        
		return false;

	}

	// 通过输入流把数据写入指定路径的文件
	public static void copyInputStream2SD(final Context context, InputStream in,
			String path) {
		// Toast needs a Looper thread. SplashActivity calls this from a worker thread, so the
		// toast is shown on the main thread.
		boolean sdExist = isSDExist();

		if (!sdExist) {
			
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "sdcard 不存在!", Toast.LENGTH_SHORT).show();
				}
			});
			
			return;
		}
		
		BufferedInputStream inBuff = null;
		FileOutputStream outBuff = null;
		try {
			File file = new File(path);

			if (!file.exists()) {
				// createNewFile does not make parent folders, so callers create them first, as
				// copyImageToSD does. FileOutputStream replaces any earlier contents.
				file.createNewFile();
			}
			outBuff = new FileOutputStream(file);
			// Copies in 2 KB chunks until read returns -1.
			byte[] buffer = new byte[2 * 1024];
			int len = 0;
			inBuff = new BufferedInputStream(in);
			while ((len = inBuff.read(buffer)) != -1) {
				outBuff.write(buffer, 0, len);
			}
		} catch (Exception e) {
			Log.e(TAG, "error. " + e);
		} finally {

			try {
				// Closes the caller's stream too, on success and on failure.
				if (in != null) {
					in.close();
					in = null;
				}
				if (inBuff != null) {
					inBuff.close();
					inBuff = null;
				}
				if (outBuff != null) {
					outBuff.close();
					outBuff = null;
				}
			} catch (Exception e2) {

			}

		}

	}
   
	/**
	 * Returns an open stream that the caller must close, or null when storage is not mounted, the
	 * file is missing or opening fails. The toast here runs on the calling thread, so that thread
	 * needs a Looper.
	 */
	public static InputStream getIconFromSD(Context context, String path) {
		boolean sdExist = isSDExist();

		if (!sdExist) {
			
			Toast.makeText(context, "sdcard 不存在!", Toast.LENGTH_SHORT).show();
			
		} else {
			FileInputStream in = null;
			
			try {
				
				File file = new File(path);
				
				if (!file.exists()) {
					return null;
				}

				in = new FileInputStream(file);
				
				return in;
				
			} catch (Exception e) {
				Log.e(TAG, "error. " + e);
			} finally {
				// Runs on every path, including the early returns.
				LogUtil.d(TAG, "getIconFromSD(), finally block!");
			}
		}

		return null;
	}
}
