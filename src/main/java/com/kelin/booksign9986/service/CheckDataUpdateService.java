/*
 * Background service that periodically asks the server when the app data last changed and, if that
 * is newer than the local copy, downloads and installs the new data and images. onCreate queues
 * the first check on mHandler and reads the stored data.txt for the app id, check interval and
 * last update time. execTask runs a CheckUpdateTask whose doInBackground compares the server time
 * with mLastUpdateTime and calls update, and whose onPostExecute queues the next check. update
 * stages images under a tmp folder on the SD card, rewrites data.txt, moves the staged files into
 * place, reloads bitmaps into the application and, through the handler, broadcasts
 * action_show_data_updated_dialog. mAppId and mLastUpdateTime are read and written by both the
 * main thread and the background task.
 */
package com.kelin.booksign9986.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.kelin.booksign9986.BookSignApplication;
import com.kelin.booksign9986.business.SettingManager;
import com.kelin.booksign9986.model.DataObject;
import com.kelin.booksign9986.model.IconLink;
import com.kelin.booksign9986.model.UpdateTimeBean;
import com.kelin.booksign9986.util.FileUtil;
import com.kelin.booksign9986.util.HttpUtils;
import com.kelin.booksign9986.util.LogUtil;
import com.kelin.booksign9986.util.SDUtil;
import com.kelin.booksign9986.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 后台检测数据是否已经更新了
 */
public class CheckDataUpdateService extends Service {
	private static final String TAG = CheckDataUpdateService.class.getSimpleName();
	
	private static final String SEPARATOR = File.separator;
	private static final String DIR_TMP = "tmp";
	
	private static final int MSG_EXEC_CHECK_UPDATE_TASK = 0;
	private static final int MSG_DATA_UPDATED = 1;
	/**
	 * Static, so it is shared by every instance; onCreate overwrites it from the stored data, and
	 * the 20 second value applies only when none was read.
	 */
	private static long DELAY_MS = 20 * 1000;
	
	// 检测是否更新数据的url地址
	private String mCheckUpdateUrl;
	// 更新数据的url地址
	private String mGetDataUrl;
	
	private int mAppId;
	
	private List<InputStream> mWelcomeInputStreamList = new ArrayList<InputStream>();
	private List<InputStream> mLinkInputStreamList = new ArrayList<InputStream>();
	
	/**
	 * Last data parsed by update; it is reset to null when an update fails.
	 */
	private DataObject mDataObj = null;
	
	//上次更新时间
	private long mLastUpdateTime;
	
	/**
	 * The running or most recent check; execTask uses it to avoid overlapping runs, and onDestroy
	 * uses it to stop rescheduling.
	 */
	private CheckUpdateTask mTask = null;
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_EXEC_CHECK_UPDATE_TASK :
				execTask();
				break;
			case MSG_DATA_UPDATED :
				Intent intent = new Intent("action_show_data_updated_dialog");
				sendBroadcast(intent);
				break;
			}
		}
		
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Queued now but handled only after onCreate returns on the same looper, so the fields set
		// below are ready before the first check runs.
		mHandler.sendEmptyMessage(MSG_EXEC_CHECK_UPDATE_TASK);
		
		DataObject dataObj = getDataObj();
		// If data.txt is absent or unreadable, the check runs with mAppId 0 and mLastUpdateTime 0,
		// so any server time after the epoch counts as newer. For example, update_time_url "5"
		// gives 5 * 60 * 1000 = 300000 ms between checks.
		if(dataObj != null) {
			//取得appId
			mAppId = dataObj.getId();
			// 设置检测更新时间间隔
			DELAY_MS = Integer.valueOf(dataObj.getUpdate_time_url()) * 60 * 1000;
			// 设置上次数据更新时间
			String lastDate = dataObj.getUpdate_time_ms();
			// The stored yyyy-MM-dd HH:mm:ss string becomes epoch milliseconds, which is the form
			// compared against the server time.
			Date date = toDate(lastDate);
			mLastUpdateTime = date.getTime();
		}
	}
	
	/**
	 * Reads and parses the private data.txt written by update or AdverService; any read or parse
	 * failure, including an absent file, returns null.
	 */
	private DataObject getDataObj() {
		DataObject object = null;
		try {
			InputStream is = CheckDataUpdateService.this.openFileInput("data.txt");
			String json = StringUtil.convertStream2String(is);
			if(is != null)
				is.close();
			Gson gson = new Gson();
			object = gson.fromJson(json, DataObject.class);
		} catch (Exception e) {
			LogUtil.e(TAG, "getDataObj(), error. " + e);
		}
		return object;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 服务停止后不再检测：移除待执行的检测，正在执行的任务完成后也不再安排下一次
		mHandler.removeMessages(MSG_EXEC_CHECK_UPDATE_TASK);
		if(mTask != null) {
			mTask.cancel(false);
		}
	}
	
	/**
	 * 执行更新数据异步任务
	 */
	private void execTask() {
		// Starts a task only when none is running, so a message that arrives mid-check cannot
		// start a parallel download. A new object is created each time because an AsyncTask
		// instance executes only once.
		if(mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask = new CheckUpdateTask();
			mTask.execute();
		}
	}

	/**
	 * One check-and-maybe-update pass off the main thread, followed by rescheduling on the main
	 * thread.
	 */
	private class CheckUpdateTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				//首先，检测是否要更新数据
				if(mCheckUpdateUrl == null || mAppId <= 0) {
					// Falls back to the application's id when onCreate found no stored id; the URL
					// is then built once and reused.
					BookSignApplication application = (BookSignApplication)getApplication();
					mAppId = application.getAppId();
					mCheckUpdateUrl = "http://sms.booksign.example/APP/GetAPPUpdateTime.aspx?id=" + mAppId;
				}
				LogUtil.i(TAG, "CheckUpdateTask.doInBackground(), " + "mCheckUpdateUrl: " + mCheckUpdateUrl);
				InputStream is = HttpUtils.getInputStream(CheckDataUpdateService.this, mCheckUpdateUrl);
				if(is != null) {
					String jsonStr = StringUtil.convertStream2String(is);
					LogUtil.i(TAG, "CheckUpdateTask.doInBackground(), jsonStr: " + jsonStr);
					Gson gson = new Gson();
					// The reply must carry a time in the same yyyy-MM-dd HH:mm:ss form. A null
					// time makes toDate return null and skips the update, while a null bean ends
					// in the catch below.
					UpdateTimeBean bean = gson.fromJson(jsonStr, UpdateTimeBean.class);
					String dateStr = bean.getTime();
					Date date = toDate(dateStr);
					if(date != null) {
						long time = date.getTime();
						LogUtil.i(TAG, "local last update time: " + mLastUpdateTime + ", server update time: " + time);
						// Only a strictly later server time triggers update; an equal time leaves
						// the installed data alone.
						if(time > mLastUpdateTime) {
							LogUtil.i(TAG, "server data changed. update it!!!");
							update(time);
						}
						
						LogUtil.d(TAG, "handleMessage(), time: " + dateStr);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "error. handleMessage(), " + e.getMessage());
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Runs after every pass, whether or not it succeeded, so polling continues every
			// DELAY_MS; a cancelled task skips this, so no further check is queued.
			mHandler.sendEmptyMessageDelayed(MSG_EXEC_CHECK_UPDATE_TASK, DELAY_MS);
			
		}
		
	}
	
	/**
	 * 更新数据和图片
	 * @param time				更新时间
	 */
	private void update(long time) {
		// Runs on the background thread; like the check URL, the data URL is built once.
		if(mGetDataUrl == null || mAppId <= 0) {
			BookSignApplication application = (BookSignApplication)getApplication();
			mAppId = application.getAppId();
			mGetDataUrl = "http://sms.booksign.example/APP/GetAppData.aspx?id=" + mAppId;
		}
		LogUtil.i(TAG, "update(), mGetDataUrl = " + mGetDataUrl);
		InputStream is = null;
		try {
			is = HttpUtils.getInputStream(CheckDataUpdateService.this, mGetDataUrl);
			if(is != null) {
				// 更新dataObj
				String jsonStr = StringUtil.convertStream2String(is, "utf-8");
				LogUtil.i(TAG, "json str: " + jsonStr);
				Gson gson = new Gson();
				// Parsed before any file is touched, so a bad body fails here and leaves the
				// installed files untouched.
				mDataObj = gson.fromJson(jsonStr, DataObject.class);
				
				//下载数据到临时目录tmp中
				String tmpDirPath = "/sdcard/kelin" + SEPARATOR + mAppId + SEPARATOR + DIR_TMP;
				// For appId 12 this is /sdcard/kelin/12/tmp.
				File tmpDir = new File(tmpDirPath);
				// Clears what an earlier run left behind, so only this update's files get moved.
				if(tmpDir.exists()) {
					LogUtil.i(TAG, "clear tmp dir.");
					File[] children = tmpDir.listFiles();
					for(File child : children) {
						FileUtil.clearDir(child);
					}
				} else {
					LogUtil.i(TAG, "mk tmp dir.");
					tmpDir.mkdirs();
				}
				
				// 各种tmp临时目录
				String welcomeDirPath = tmpDirPath + SEPARATOR + "welcome";
				ensureDirExist(welcomeDirPath);
				List<String> welcomeImages = mDataObj.getWelcome_images();
				// A null welcome list is treated as empty.
				for( String welcomeImgUrl : welcomeImages != null ? welcomeImages : new ArrayList<String>() ) {
					InputStream welcomeIs = HttpUtils.getInputStream(CheckDataUpdateService.this, welcomeImgUrl);
					if(welcomeIs != null) {
						String fileName = StringUtil.getFileNameFromUrl(welcomeImgUrl);
						// Names that resolve outside the welcome folder, or empty names, are
						// skipped and their stream closed.
						if(!isInsideDir(welcomeDirPath, fileName)) {
							LogUtil.e(TAG, "skip welcome img file: " + fileName);
							welcomeIs.close();
							continue;
						}
						SDUtil.copyInputStream2SD(CheckDataUpdateService.this, welcomeIs, tmpDirPath + "/welcome/" + fileName);
						LogUtil.i(TAG, "save welcome img file: " + fileName + " to tmp.");
						welcomeIs.close();
					}
				}
				
				String linkDirPath = tmpDirPath + SEPARATOR + "link";
				ensureDirExist(linkDirPath);
				// getContents is iterated directly, so a null list ends the update in the catch
				// below before data.txt is rewritten.
				for(IconLink iconLink : mDataObj.getContents()) {
					String iconUrl = iconLink.getIcon();
					InputStream iconIs = HttpUtils.getInputStream(CheckDataUpdateService.this, iconUrl);
					if(iconIs != null) {
						String fileName = StringUtil.getFileNameFromUrl(iconUrl);
						if(!isInsideDir(linkDirPath, fileName)) {
							LogUtil.e(TAG, "skip icon link img file: " + fileName);
							iconIs.close();
							continue;
						}
						SDUtil.copyInputStream2SD(CheckDataUpdateService.this, iconIs, tmpDirPath + "/link/" + fileName);
						LogUtil.i(TAG, "save icon link img file: " + fileName + " to tmp.");
						iconIs.close();
					}
				}
				
				LogUtil.i(TAG, "update data.txt to /data/data");
				// data.txt is rewritten only after every image is staged, so a download that
				// throws leaves the old data in place.
				FileOutputStream fos = openFileOutput("data.txt", Context.MODE_PRIVATE);
				fos.write(jsonStr.getBytes());
				fos.flush();
				fos.close();
				
				//把数据从临时目录移到正常目录
				String from = tmpDirPath;
				String to = "/sdcard/kelin" + SEPARATOR + mAppId;
				LogUtil.i(TAG, "move tmp dir's children to on a. from: " + from + ", to: " + to);
				// Moves the staged welcome and link folders from tmp into /sdcard/kelin/<appId>,
				// where loadImageFromLocal reads them.
				FileUtil.move(from, to);
				LogUtil.i(TAG, "move success.");
				
				BookSignApplication application = (BookSignApplication)getApplication();
				// The application gets the new data and freshly decoded bitmaps before
				// mLastUpdateTime advances.
				application.setDataObj(mDataObj);
				// 重新更新本地Image
				loadImageFromLocal(application.getAppId());
				
				
				//更新时间
				mLastUpdateTime = time;
				
				//数据更新后需要重新显示导航页面
				SettingManager settingMgr = SettingManager.getInstance(CheckDataUpdateService.this);
				settingMgr.saveParam("key_show_guide_view", true);
				
				// Sent through the handler so the broadcast goes out from the main thread.
				mHandler.sendEmptyMessage(MSG_DATA_UPDATED);
			}
		} catch (Exception e) {
			// mLastUpdateTime is left unchanged here, so the next scheduled check sees the server
			// as newer and retries the whole update.
			Log.e(TAG, "error. update(), " + e, e);
			mDataObj = null;
			mWelcomeInputStreamList.clear();
			mLinkInputStreamList.clear();
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (Exception e) {
					Log.e(TAG, "error. update(), " + e, e);
				}
			}
		}
	}
	
	/**
	 * 从本地SD卡读取图片
	 * @param id				appId
	 */
	private void loadImageFromLocal(int id)
	{
		// Decodes each file in the app's welcome and link folders and stores the bitmap in the
		// application under its file name. A file that cannot be decoded is still added, with a
		// null bitmap.
		BookSignApplication application = (BookSignApplication)getApplication();
		FileInputStream fis = null;
		// 获取welcome图片
		File imgF = new File("/sdcard/kelin/" + id + "/welcome/");
		if(imgF.exists())
		{
			File files[] = imgF.listFiles();
			for (int i = 0; i < files.length; i++) {
				LogUtil.d(TAG, "welcome file name " + i + ": " + files[i].getName());
				try
				{
					// fis is reused for every file and closed in the finally block of each
					// iteration.
					fis = new FileInputStream(files[i]);
					Bitmap bm = BitmapFactory.decodeStream( fis);
					application.addWelcomeImage(files[i].getName(), bm);
				}
				catch (FileNotFoundException e)
				{
					Log.e(TAG, "readImage(), file not found!");
				}
				finally
				{
					if (fis != null) 
					{
						try
						{
							fis.close();
						}
						catch (Exception e)
						{
						}
					}
					
				}
			}
			// 获取link图片（仅在welcome目录存在时）
			imgF = new File("/sdcard/kelin/" + id + "/link/");
			if(imgF.exists())
			{
				files = imgF.listFiles();
				for (int i = 0; i < files.length; i++) {
					LogUtil.d(TAG, "welcome file name " + i + ": " + files[i].getName());
					try
					{
						fis = new FileInputStream(files[i]);
						Bitmap bm = BitmapFactory.decodeStream( fis);
						application.addIconLinkImage(files[i].getName(), bm);
					}
					catch (FileNotFoundException e)
					{
						Log.e(TAG, "readImage(), file not found!");
					}
					finally
					{
						if (fis != null)
						{
							try
							{
								fis.close();
							}
							catch (Exception e)
							{
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Canonicalises both paths so that . and .. segments are resolved, then requires the target to
	 * lie strictly under the folder. For example, in folder .../tmp/welcome, a.png passes, while
	 * ../x.png resolves to .../tmp/x.png and fails. A null or empty name fails.
	 */
	private boolean isInsideDir(String dirPath, String fileName) throws IOException {
		if(fileName == null || fileName.length() == 0) {
			return false;
		}
		String base = new File(dirPath).getCanonicalPath();
		String target = new File(dirPath, fileName).getCanonicalPath();
		// The trailing separator stops a sibling such as welcome2 from passing as inside welcome.
		return target.startsWith(base + File.separator);
	}
	
	private void ensureDirExist(String dirPath) {
		File dir = new File(dirPath);
		if(!dir.exists()) {
			dir.mkdirs();
		}
	}
	
	/**
	 * Parses in the device's default time zone; any failure, including a null string, is logged
	 * and returns null. A fresh formatter per call keeps the main and background threads from
	 * sharing one SimpleDateFormat, which is not thread-safe.
	 */
	private Date toDate(String dateStr) {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			LogUtil.i(TAG, "toDate(), dateStr = " + dateStr);
			date = format.parse(dateStr);
		} catch (ParseException e) {
			Log.e(TAG, "toDate(), " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "toDate(), " + e.getMessage());
		}
		return date;
	}
	
}
