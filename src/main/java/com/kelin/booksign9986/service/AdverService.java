/*
 * Background service that polls a push endpoint for an advert and posts it as a status-bar
 * notification. onCreate builds the request URL from the application's app id and calls init,
 * which schedules a TimerTask on its own timer thread. Each run fetches JSON, turns it into an
 * AdverBean and, if the advert is new, posts it to mHandler, where the notification is built. The
 * update time of the last advert notified is stored through SettingManager so that a repeat of the
 * same advert is skipped, and onDestroy cancels the timer.
 */
package com.kelin.booksign9986.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.kelin.booksign9986.BookSignApplication;
import com.kelin.booksign9986.R;
import com.kelin.booksign9986.business.SettingManager;
import com.kelin.booksign9986.model.AdverBean;
import com.kelin.booksign9986.model.DataObject;
import com.kelin.booksign9986.ui.MainActivity;
import com.kelin.booksign9986.util.HttpUtils;
import com.kelin.booksign9986.util.LogUtil;
import com.kelin.booksign9986.util.StringUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class AdverService extends Service {
	private static final String TAG = AdverService.class.getSimpleName();
	
	/**
	 * One minute in milliseconds, used both as the first delay and as the period, so the first
	 * poll happens a minute after the service starts.
	 */
	private static final int TIME_INTERVAL = 1 * 60 * 1000;
	public static final String Only_One = "Only_One_Show_Message";
	/**
	 * SettingManager key holding the update time of the last advert that was notified; each
	 * fetched advert is compared against it.
	 */
	public static final String KEY_ADVER_TIME_LAST_CLICKED = "KEY_ADVER_TIME_LAST_CLICKED";
	
	private Timer mTimer;
	private TimerTask mTimerTask;
	
	private String mAdverUrl;
	
	private int mAppId;
	private BookSignApplication mApplication;
	
	/**
	 * Created while the service is constructed, so handleMessage runs on that thread rather than
	 * the timer thread that sends the bean.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			AdverBean bean = (AdverBean)msg.obj;
			LogUtil.i(TAG, "handleMessage(), send adver notification. bean = " + bean);
			sendAdverNotification(bean);
		}
		
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The app id may be -1; the timer task then reads the real id from the bundled data.txt
		// asset before polling.
		mApplication = (BookSignApplication)getApplication();
		mAppId = mApplication.getAppId();
		mAdverUrl = "http://sms.booksign.example/app/GetAPPPush.aspx?id=" + mAppId;
		init();
	}
	
	/**
	 * Does nothing, so repeated start requests add no second timer; polling begins in onCreate.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 服务停止后不再轮询推送
		mTimer.cancel();
	}
	
	/**
	 * Builds an auto-cancelling notification whose tap opens MainActivity with the advert's link
	 * and update time as extras. The PendingIntent request code and the notification id are both
	 * the app_name resource id, so a newer advert replaces the previous notification and
	 * FLAG_UPDATE_CURRENT swaps in its extras.
	 */
	private void sendAdverNotification(AdverBean adver) {
		//第一步：取得 NotificationManager 
        NotificationManager nm = (NotificationManager)getSystemService(
                Context.NOTIFICATION_SERVICE);
        //第二步：new 一个 Notification
        Notification note = new Notification(R.drawable.logo, "", 
                System.currentTimeMillis());
        note.flags = Notification.FLAG_AUTO_CANCEL ;
        //第三步：定义一个 pendingintent
        Intent intent = new Intent(this,MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the front instead of stacking a new copy on
        // the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
        		Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
         Bundle bundle = new Bundle();  
         //Add your data to bundle  
         bundle.putString("adverLink",adver.getLink());
         bundle.putString("updateTime", adver.getUpdateTime());
         //Add the bundle to the intent  
         intent.putExtras(bundle);  
        
         LogUtil.i(TAG, "sendAdverNotification(), link=" + adver.getLink() + ", updateTime=" + adver.getUpdateTime());
        
        PendingIntent contentIntent =  
                PendingIntent.getActivity(this, R.string.app_name, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        //第四步：设置此通知的事件信息
        note.setLatestEventInfo(this, adver.getTitle(), adver.getContent(), contentIntent);
        //最后：把 note 对象给 NotificationManager
        nm.notify(R.string.app_name, note);
	}
	
	/**
	 * Creates the timer and its task; it must run only once, because onDestroy cancels only the
	 * timer held in mTimer.
	 */
	private void init() {
		mTimer = new Timer("check-adver");    
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				try {
					// A -1 id triggers this branch: the bundled asset is copied into private
					// storage and its id rebuilds the polling URL. Later runs skip the branch
					// unless the asset's id is also -1.
					if(mAppId == -1) {
						
						AssetManager assetManager = getAssets();
						
						String json = StringUtil.convertStream2String(assetManager.open("data.txt"));
						
						LogUtil.i(TAG, "update data.txt to /data/data");
						// MODE_PRIVATE overwrites any existing copy; this is the same data.txt
						// that CheckDataUpdateService reads at start-up.
						FileOutputStream fos = openFileOutput("data.txt", Context.MODE_PRIVATE);
						fos.write(json.getBytes());
						fos.flush();
						fos.close();
						
						Gson gson = new Gson();
						DataObject dataObj = gson.fromJson(json, DataObject.class);
						int id = dataObj.getId();
						mAppId = id;
						mAdverUrl = "http://sms.booksign.example/app/GetAPPPush.aspx?id=" + id;
					}
					
					InputStream is = HttpUtils.getInputStream(AdverService.this, mAdverUrl);
					String jsonStr = StringUtil.convertStream2String(is, "UTF-8");
					LogUtil.i(TAG, "init(), jsonStr: " + jsonStr);
					Gson gson = new Gson();
					AdverBean bean = gson.fromJson(jsonStr, AdverBean.class);
					LogUtil.i(TAG, "init(), bean: " + bean);
					
					// Gson yields null for an empty response body, so an empty reply shows
					// nothing.
					if(bean != null) {
						
						SettingManager settingMgr = SettingManager.getInstance(AdverService.this);
						String oldClickedAdverTime = settingMgr.getParam(KEY_ADVER_TIME_LAST_CLICKED, "-1");
						
						if(bean != null && !bean.getUpdateTime().equals(oldClickedAdverTime) && bean.toString().toLowerCase().indexOf("http://") > 0 ) {
							Message msg = mHandler.obtainMessage(0);
							msg.obj = bean;
							mHandler.sendMessage(msg);
							
							// Saved right after posting the message, so the next poll already
							// treats this advert as seen.
							settingMgr.saveParam(KEY_ADVER_TIME_LAST_CLICKED, bean.getUpdateTime());
							
							Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); 
							Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification); 
							r.play();
						}
					}
				} catch (Exception e) {
					// Network and parse failures are only logged; the timer keeps its schedule and
					// the next period tries again.
					LogUtil.e(TAG, "init(), error: " + e.getMessage());
				}
			}
		};
		
        mTimer.schedule(mTimerTask, TIME_INTERVAL, TIME_INTERVAL);//每隔TIME_INTERVAL执行一次
	}
	
}
