/*
 * A bound Android service that downloads files over URLConnection, one background thread per start
 * call, and shows each download's progress in a status-bar notification. Each download takes an id
 * from a rising counter. That id keys the static AppDownload map, the per-id notification, and the
 * position and category maps used for UI refresh broadcasts. The worker thread writes chunks under
 * external storage and posts progress messages to handler, which runs on the thread that created
 * the service. On success it posts id+1000, and handler records the result via DownloadDao and
 * broadcasts ACTION_DOWNLOAD_COMPLETED. Errors and APP_DOWN_CANCEL broadcasts go to handMessage,
 * which shows toasts, broadcasts DOWN_OK_REFRESH_UI and then asks handler to cancel the
 * notification.
 */
package com.kelin.booksign9986.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.kelin.booksign9986.BookSignApplication;
import com.kelin.booksign9986.R;
import com.kelin.booksign9986.dao.DownloadDao;
import com.kelin.booksign9986.model.AppDownload;
import com.kelin.booksign9986.ui.BookmarkActivity;
import com.kelin.booksign9986.util.FileUtil;
import com.kelin.booksign9986.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadService extends Service {

	private static final String TAG = DownloadService.class.getSimpleName();

	private static final int NOTIFY_DOW_ID = 0;
	/**
	 * Multiplied by 1000 and added to a download id to form the completion message code, so id 7
	 * finishes as what 1007 and handler subtracts 1000 to get 7 back.
	 */
	private static final int NOTIFY_OK_ID = 1;

	private static final String DOWNLOAD = "download";
	private static final String SEPARATOR = File.separator;

	private int progress;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	/**
	 * Service-wide flag returned by isCancelled, where true means idle. onCreate, onDestroy and
	 * the completion paths set it, start clears it, and the worker thread sets it again after
	 * startDownload returns.
	 */
	private boolean cancelled;
	/**
	 * Keyed by the decimal string of the download id, e.g. "3". Worker threads and the main thread
	 * both read and write it, which is why it is a ConcurrentHashMap.
	 */
	public static Map<String, AppDownload> maps = new ConcurrentHashMap<String, AppDownload>();
	/**
	 * Completed records, keyed like maps and filled only by handler when a completion code
	 * arrives.
	 */
	public static Map<String, AppDownload> okMaps = new HashMap<String, AppDownload>();
	private File downFile;
	private String mDownloadAppName;
	/**
	 * Notification id string from the most recent cancel broadcast. handMessage's -2 case and
	 * handler's catch block both read it.
	 */
	private String notifyId;
	private Context mContext = DownloadService.this;
	private String apkPath;
	private int downSize;
	private int readSize;
	private int fileSize;
	private DownloadDao mDownloadDao;

	// 通知ID只增不减，下载失败被移除后也不会重用
	private static int sLastNotifyId = 0;

	private DownloadBinder binder = new DownloadBinder();
	/**
	 * Created without an explicit Looper, so it binds to the thread that builds the service and
	 * every message below runs there. Message codes are -1 to cancel notification arg1, 1000 and
	 * above for a completion, and any other value as a progress update with arg1 percent.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d(TAG, "msg.what=" + msg.what);
			try {
				if (msg.what == -1) {
					// 如果下载失败了则取消此通知
					if (msg.arg1 >= 0) {
						mNotificationManager.cancel(msg.arg1); // 取消通知栏
					}
				} else if (msg.what >= 1000) {
					// Recovers the download id from the completion code, e.g. what 1005 reads key
					// "5".
					AppDownload down = maps.get(""
							+ (msg.what - 1000));
					final String name = down.getAppName();
					okMaps.put("" + (msg.what - 1000), down);
					LogUtil.i(TAG, "下载完成 maps.size() = "
									+ maps.size());
					mNotificationManager.cancel(msg.what - 1000); // 取消通知栏
					// Receives the raw code, not the id, so the completion notification is posted
					// under 1005 while the progress notification 5 was just cancelled.
					newOkNotification(msg.what);

					final String savePath = down.getApkPath();
					final long size = down.getFileSize();
					LogUtil.i(TAG, "download completed! name: " + name + ", savePath: " + savePath + ", size: " + size);

					// Runs the database insert and the broadcast off the handler's thread. Values
					// are copied into finals first because the record may change afterwards.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							mDownloadDao.create(name, savePath, size);
							
							Intent intent = new Intent();
							intent.setAction(ACTION_DOWNLOAD_COMPLETED);
							intent.putExtra(EXTRA_NAME, name);
							intent.putExtra(EXTRA_SIZE, size);
							intent.putExtra(EXTRA_SAVE_PATH, savePath);
							mContext.sendBroadcast(intent);
							
						}
					}).start();
				} else {
					// Drops late progress updates for a download the user cancelled, so its
					// removed notification is not posted again.
					if (cancelNotifyList.contains(msg.what))
						return;
					Notification notification;
					// Uses the notification stored for this id when any exist. Otherwise it falls
					// back to the last one built.
					if (notifyMaps != null && notifyMaps.size() > 0) {
						notification = notifyMaps.get("" + (msg.what));
					} else {
						notification = mNotification;
					}
					Log.d(TAG, "更新进度 maps.size() = "
									+ maps.size());

					RemoteViews rv = notification.contentView;
					rv.setTextViewText(R.id.rate, msg.arg1 + "%");
					rv.setProgressBar(R.id.progress, 100, msg.arg1, false);
					notification.contentView = rv;

					// Posting again under the same id replaces the shown notification with the
					// updated percent.
					mNotificationManager.notify(msg.what, notification);
				}
			} catch (Exception e) {
				// Any failure while updating turns into a -1 message. That message targets the
				// last cancelled notifyId unless it is empty or "-100", and otherwise targets the
				// failed message's arg1.
				LogUtil.e(TAG,
						"下载失败 " + e.getMessage());
				Message msg0 = handler.obtainMessage();
				msg0.what = -1;
				if (notifyId != null && !notifyId.equals("")
						&& !"-100".equals(notifyId)) {
					msg0.arg1 = Integer.valueOf(notifyId);
					AppDownload down = maps.get(notifyId);
					final String name = down.getAppName();
				} else {
					msg0.arg1 = msg.arg1;
				}

				handler.sendMessage(msg0);
			}
		}
	};

	/**
	 * Handles error and cancel codes. 0 means a malformed URL or another failure, 1 an I/O error,
	 * -2 a cancel broadcast, and -3 an unknown file size.
	 */
	private Handler handMessage = new Handler() {
		boolean flag = false;
		String appName = "";
		AppDownload down;
		String pos;
		String catId;
		Intent intent;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				Toast.makeText(mContext, R.string.app_down_networking_error,
						Toast.LENGTH_SHORT).show();
				break;
			}
			case 1: {
				Toast.makeText(mContext,
						R.string.app_down_networking_cancel_error,
						Toast.LENGTH_SHORT).show();
				break;
			}
			case -2: {
				Log.d(TAG, "**************handMessage 收到消息 取消下载****************");
				if (notifyId != null && !notifyId.equals("")) {
					// Adding the id here makes the worker loop stop at its next chunk and makes
					// handler ignore later progress for it. Integer.valueOf parses the string, and
					// the list compares boxed ints by value.
					cancelNotifyList.add(Integer.valueOf(notifyId));
					mNotificationManager.cancel(Integer.valueOf(notifyId)); // 取消通知栏
					down = maps.get(""+ notifyId);
					Toast.makeText(mContext,
							getResources().getString(R.string.app_down_cancel),
							Toast.LENGTH_LONG).show();

					// Two lookups: the id gives the list position, then the position gives the
					// category, matching how start filled the two maps.
					pos = posMaps.get(notifyId);
					catId = catIdMaps.get(pos);
					Intent intent = new Intent();
					intent.setAction("DOWN_OK_REFRESH_UI");
					intent.putExtra("pos", pos);
					intent.putExtra("catId", catId);
					mContext.sendBroadcast(intent);
				}
				break;
			}
			case -3:
				Log.d(TAG, "msg.arg1 = " + msg.arg1);

				try {
					down = maps.get(String
							.valueOf(msg.arg1));
					appName = down.getAppName();

					Toast.makeText(
							mContext,
							appName
									+ " "
									+ getResources().getString(
											R.string.app_down_error),
							Toast.LENGTH_LONG).show();
					// Forgets the failed record so it no longer counts in maps.size().
					maps.remove(String.valueOf(msg.arg1));

					pos = posMaps.get(String.valueOf(msg.arg1));
					catId = catIdMaps.get(pos);
					intent = new Intent();
					intent.setAction("DOWN_OK_REFRESH_UI");
					intent.putExtra("pos", pos);
					intent.putExtra("catId", catId);
					mContext.sendBroadcast(intent);

				} catch (Exception e) {
					Toast.makeText(
							mContext,
							appName
									+ " "
									+ getResources().getString(
											R.string.app_down_error),
							Toast.LENGTH_LONG).show();
					Message msg0 = handler.obtainMessage();
					msg0.what = -1;
					msg0.arg1 = msg.arg1;
					handler.sendMessage(msg0);

				}
				break;
			default:
				break;
			}
			// Runs after every case, default included. Messages sent with sendEmptyMessage carry
			// arg1 0, so -1 then cancels notification 0.
			Message msg0 = handler.obtainMessage();
			msg0.what = -1;
			msg0.arg1 = msg.arg1;
			handler.sendMessage(msg0);
		}
	};

	private Map<String, Notification> notifyMaps = new HashMap<String, Notification>();
	/**
	 * Written on the main thread and read by each worker loop on every chunk. A copy-on-write list
	 * lets those reads go on without locking.
	 */
	private List<Integer> cancelNotifyList = new CopyOnWriteArrayList<Integer>();
	/**
	 * Download id to list position. Filled only when start gets a position other than null or -1.
	 */
	private Map<String, String> posMaps = new HashMap<String, String>();
	/**
	 * Keyed by position rather than id, so two downloads started from the same position share one
	 * entry and the later catId wins.
	 */
	private Map<String, String> catIdMaps = new HashMap<String, String>();
	/**
	 * Ids whose server gave no content length, recorded just before their file is deleted.
	 */
	private List<Integer> downFailMaps = new ArrayList<Integer>();
	// 是否发送广播通知刷新界面
	private boolean isSendBroadcastRefresh = false;

	private BroadcastReceiver mReciver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only APP_DOWN_CANCEL is registered, so the action is never null here. The path and
			// id are stored in fields before the -2 message reads them.
			if (action.equals("APP_DOWN_CANCEL")) {
				apkPath = intent.getStringExtra("path");
				notifyId = intent.getStringExtra("notify_id");
				handMessage.sendEmptyMessage(-2);
				Log.d(TAG, "***************取消下载广播*****"+ notifyId);
			}
		}
	};
	/**
	 * Extras and action of the broadcast sent after a completed download has been saved through
	 * DownloadDao.
	 */
	public static final String EXTRA_NAME = "extra_name";
	public static final String EXTRA_SIZE = "extra_size";
	public static final String EXTRA_SAVE_PATH = "extra_save_path";
	public static final String ACTION_DOWNLOAD_COMPLETED = "action_download_completed";

	public class DownloadBinder extends Binder {

		/**
		 * 开始下载
		 * 
		 * @param url
		 *            下载路径
		 * @param downloadFileName
		 *            下载应用名称
		 * @param pos
		 *            列表位置标识
		 * @param catId
		 *            类型标识
		 */
		public void start(final String url, final String downloadFileName,
				Integer pos, Integer catId) {
			// Pre-increment, so the first id is 1 and ids keep rising for the life of the process.
			final int id = ++sLastNotifyId;
			if ((pos != null && pos != -1)) {
				isSendBroadcastRefresh = true;// 发送广播
				posMaps.put(String.valueOf(id), String.valueOf(pos));
				catIdMaps.put(String.valueOf(pos), String.valueOf(catId));
			} else {
				isSendBroadcastRefresh = false;
			}

			AppDownload down = new AppDownload();
			// Only the record's own notifyId differs between branches. It is 1 whenever maps is
			// empty, while the map key and notifications still use id; e.g. a third download
			// started with maps empty is keyed "3" but records 1.
			if (maps != null && maps.size() != 0) {
				down.setAppName(downloadFileName);
				down.setUrl(url);
				down.setNotifyId(id);
			} else {
				down.setAppName(downloadFileName);
				down.setUrl(url);
				down.setNotifyId(1);
			}
			mDownloadAppName = downloadFileName;
			Log.d(TAG, "通知ID " + id + "4应用名称："
							+ downloadFileName + ", url:" + url + " , " + pos
							+ " , " + catId);
			cancelled = false;
			down.setCancelled(false);
			down.setApkPath(getDownloadPath(downloadFileName));
			// Must be stored before the thread starts, because newDowNotification and
			// startDownload both look the record up by this key.
			maps.put("" + id, down);
			Log.d(TAG, "1 maps.size()=" + maps.size());
			// The notification is built first and then the download blocks this thread.
			// Afterwards, whatever the outcome, the record is marked cancelled, which here means
			// finished; exceptions are ignored.
			new Thread() {
				public void run() {
					try {
						newDowNotification(id);
						startDownload(url, downloadFileName, id);
						cancelled = true;
						AppDownload down = maps.get("" + id);
						down.setCancelled(true);
						maps.put("" + id, down);
					} catch (Exception e) {
					}
				}
			}.start();
		}

		/**
		 * 获取进度
		 * 
		 * @return 进度
		 */
		public int getProgress() {
			return progress;
		}

		/**
		 * 取消下载
		 */
		public void cancel() {
			// Stops every running download, not just one. Each worker loop checks its record's
			// flag before every read.
			cancelled = true;
			for (AppDownload down : maps.values()) {
				down.setCancelled(true);
			}
		}

		/**
		 * 是否取消下载
		 * 
		 * @return 是否已取消
		 */
		public boolean isCancelled() {
			return cancelled;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mDownloadDao = DownloadDao.getInstance(this);
		LogUtil.d(TAG, "onCreate()");
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		cancelled = true; // 开始标识是空闲的
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("APP_DOWN_CANCEL");
		// 只接收持有本应用签名权限的发送者（即本应用）的取消广播
		registerReceiver(mReciver, intentFilter, getPackageName()
				+ ".permission.DOWNLOAD_CANCEL", null);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		LogUtil.d(TAG, "onStart()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelled = true;
		// Pairs with the registration in onCreate.
		unregisterReceiver(mReciver);
	}

	/**
	 * Stores the notification under its id so progress updates reach the right one when several
	 * downloads run. mNotification also takes it as the fallback.
	 */
	private void newDowNotification(int notifyId) {
		AppDownload down = maps.get(""+ notifyId);
		String appName = down.getAppName();
		mNotification = new Notification(R.drawable.logo, "开始下载",
				System.currentTimeMillis());

		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.download_notification_layout);
		contentView.setTextViewText(R.id.fileName, "正在下载：" + appName);

		Intent intent = new Intent(this, BookmarkActivity.class);
		// A unique data URI makes each Intent differ under filterEquals. With request code 0 and
		// FLAG_UPDATE_CURRENT, that keeps one download's PendingIntent extras from overwriting
		// another's.
		intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
		intent.putExtra("notify_id", "" + notifyId);
		intent.putExtra("path", down.getApkPath());
		intent.putExtra("EXTRA_TO_DOWNLOAD", true);
		mNotification.contentView = contentView;
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification.contentIntent = contentIntent;
		notifyMaps.put("" + notifyId, mNotification);
		mNotificationManager.notify(notifyId, mNotification);
	}

	/**
	 * Takes the completion code (id+1000), not the id. The record is found by subtracting 1000,
	 * and the notification is posted under the full code.
	 */
	private void newOkNotification(int notifyId) {
		AppDownload down = maps.get(""+ (notifyId - 1000));
		String appName = down.getAppName();
		Log.d(TAG, "安装：" + appName);
		CharSequence tickerText = appName + "下载完毕";
		long when = System.currentTimeMillis();
		mNotification = new Notification(R.drawable.logo, tickerText, when);
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		System.out.println(mContext);
		Intent intent = new Intent(this, BookmarkActivity.class);
		intent.putExtra("notifyId", "" + (notifyId - 1000));
		intent.putExtra("apkPath", down.getApkPath());
		intent.putExtra("EXTRA_TO_DOWNLOAD", true);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext,
				notifyId - 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(mContext, tickerText, "文件已下载完毕",
				contentIntent);
		Toast.makeText(DownloadService.this, "下载完成", Toast.LENGTH_SHORT).show();
		cancelled = true;
		mNotificationManager.notify(notifyId, mNotification);
	}

	/**
	 * 
	 * @param notifyId
	 *            0:下载,1:下载完成
	 */
	private void createNotification(int notifyId) {
		switch (notifyId) {
		case 0:
			mNotification = new Notification(R.drawable.logo, "开始下载",
					System.currentTimeMillis());

			RemoteViews contentView = new RemoteViews(
					mContext.getPackageName(),
					R.layout.download_notification_layout);
			contentView.setTextViewText(R.id.fileName, "正在下载："
					+ mDownloadAppName);
			mNotification.contentView = contentView;

			Intent intent = new Intent(this, BookmarkActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			mNotification.contentIntent = contentIntent;
			break;
		case 1:
			CharSequence tickerText = mDownloadAppName + "下载完毕";
			long when = System.currentTimeMillis();
			mNotification = new Notification(R.drawable.logo, tickerText, when);
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			System.out.println(mContext);
			Intent intent1 = new Intent(this, BookmarkActivity.class);
			intent1.putExtra("apkPath", getDownloadPath(mDownloadAppName));
			PendingIntent contentIntent1 = PendingIntent.getActivity(mContext,
					0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.setLatestEventInfo(mContext, tickerText, "文件已下载完毕",
					contentIntent1);
			DownloadService.this.stopSelf();
			Toast.makeText(DownloadService.this, "下载完成", Toast.LENGTH_SHORT)
					.show();
			cancelled = true;
			break;
		}
		mNotificationManager.notify(notifyId, mNotification);
	}

	public void clear() {
	}

	/**
	 * 获取下载的保存地址
	 * 
	 * @param downloadFileName
	 *            下载的应用名称
	 * @return 下载后保存路径
	 */
	private String getDownloadPath(String downloadFileName) {
		// 获取App所使用的id
		BookSignApplication app = (BookSignApplication) getApplication();
		int appId = app.getAppId();
		// e.g. app id 5 and name "a.apk" give /sdcard/kelin/5/download/a.apk.
		String path = "/sdcard/kelin" + SEPARATOR + appId + SEPARATOR
				+ DOWNLOAD + SEPARATOR + downloadFileName;
		return path;
	}

	/**
	 * Turns a record's byte counts into a percent for handler. It posts nothing when the length is
	 * unknown (-1), and a missing record only prints a stack trace.
	 */
	public void sendMessage(int what) {
		try {
			AppDownload down = maps.get("" + (what));
			int downSize = down.getDownSize();
			long fileSize = down.getFileSize();
			if (fileSize != -1) {
				// e.g. 524288 of 1048576 bytes gives 0.5 * 100 = 50. The cast truncates toward
				// zero.
				int progress = (int) (((double) downSize / fileSize) * 100);// 进度百分比一定要为浮点数，否则结果是0
				Message msg0 = handler.obtainMessage();
				msg0.what = what;
				msg0.arg1 = progress;
				handler.sendMessage(msg0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载apk
	 * 
	 * @param url
	 *            下载路径
	 * @param downloadFileName
	 *            下载应用名称
	 * @param id
	 *            通知ID
	 */
	private void startDownload(String url, String downloadFileName, int id) {
		InputStream is = null;
		FileOutputStream fos = null;
		int readSize = 0;
		int downSize = 0;
		try {
			URL myURL = new URL(url);
			URLConnection conn = myURL.openConnection();
			conn.connect();

			// 无法获取文件大小时为-1
			int fileSize = conn.getContentLength();

			is = conn.getInputStream();

			// The read loop below would fail on a null stream, so it fails here instead and is
			// reported as code 0.
			if (is == null) {
				Log.d("tag", "error");
				throw new RuntimeException("stream is null");
			}

			// 创建目录路径
			AppDownload down = maps.get(""
					+ id);
			// Stored so sendMessage can compute a percent, and checked below against -1.
			down.setFileSize(fileSize);
			File downFile = FileUtil
					.createNewFile(down.getApkPath());
			fos = new FileOutputStream(downFile);
			// Each read returns up to 1 MiB, and a progress message is posted after each one.
			byte[] buf = new byte[1024 * 1024];
			LogUtil.d(TAG, "**********" + (id) + " , " + fileSize
					+ " , " + readSize + " , " + downSize);

			// Ends on the record's cancel flag, on end of stream (read returns -1; 0 is also taken
			// as the end), or on the id in cancelNotifyList. That last check comes after the read,
			// so the chunk just read is not written.
			while (!down.isCancelled()) {
				readSize = is.read(buf);
				if (readSize <= 0) {
					break;
				}
				if (cancelNotifyList.contains(id)) {
					down.setCancelled(true);
					break;
				}
				fos.write(buf, 0, readSize);
				downSize += readSize;
				down.setDownSize(downSize);
				down.setReadSize(readSize);
				sendMessage(id);
				LogUtil.d(TAG, id+" , " + fileSize
						+ " , " + readSize + " , " + downSize);
			}

			down.setDownFile(downFile);
			maps.put("" + (id), down);
			
			// A cancelled download leaves no partial file.
			if (down.isCancelled()) {
				handler.sendEmptyMessage(2);
				downFile.delete();
				return;
			}
			// Without a known length the download counts as failed even when the stream ended
			// normally. The file is deleted and -3 tells handMessage to drop the record.
			if (fileSize == -1) {
				downFailMaps.add(id);
				Message msg = handMessage.obtainMessage();
				msg.what = -3;
				msg.arg1 = id;
				handMessage.sendMessage(msg);
				downFile.delete();
				return;
			}

			// Reached only after a full read of known length, e.g. id 4 posts 1004.
			handler.sendEmptyMessage(id
					+ NOTIFY_OK_ID * 1000);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			handMessage.sendEmptyMessage(0);
		} catch (IOException e) {
			e.printStackTrace();
			handMessage.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
			handMessage.sendEmptyMessage(0);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
