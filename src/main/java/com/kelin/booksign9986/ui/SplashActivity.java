/*
 * Shows a splash screen while a worker thread loads the app's configuration JSON into the
 * application object, copies bundled welcome and link images to external storage, and decodes them
 * into the application's image maps. The worker talks to the main thread only through mHandler:
 * one message swaps the splash image, and a jump message opens the guide or main screen and
 * finishes this activity. The first-start and guide flags are read from settings by the worker and
 * then read by loadImage and the handler. On the first start a launcher shortcut is also
 * requested.
 */
package com.kelin.booksign9986.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.kelin.booksign9986.BookSignApplication;
import com.kelin.booksign9986.R;
import com.kelin.booksign9986.business.SettingManager;
import com.kelin.booksign9986.model.DataObject;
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
import java.util.List;

@SuppressLint("HandlerLeak")
public class SplashActivity extends BaseActivity {

	/**
	 * Broadcast action the launcher listens to for installing a shortcut; createShortcut is its
	 * only user.
	 */
	private final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	private static final String TAG = SplashActivity.class.getSimpleName();

	/**
	 * Handler message codes: MSG_JUMP leaves this screen, and MSG_UPDATE_SPLASH_UI carries a
	 * BitmapDrawable in msg.obj.
	 */
	private static final int MSG_JUMP = 0x00;

	private static final int MSG_UPDATE_SPLASH_UI = 0x01;

	/**
	 * Both settings keys are read with a default of true, so a fresh install counts as a first
	 * start and shows the guide.
	 */
	public static final String KEY_IS_FIRST_START = "is_first_start";

	public static final String KEY_SHOW_GUIDE_VIEW = "key_show_guide_view";

	/**
	 * Written by the worker thread in init before loadImage runs and before any jump message is
	 * sent.
	 */
	private boolean mIsFirstStart = false;

	private boolean mShowGuideView = false;

	private ImageView mSplashImage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		mSplashImage = (ImageView) findViewById(R.id.splash_img);

		// Returns at once; all loading happens on the thread that init starts.
		init();

	}

	/**
	 * Copies every file under the asset folders welcome and link into /sdcard/kelin/<id>/welcome/
	 * and /sdcard/kelin/<id>/link/, creating the folders first. For id 12 and asset welcome/a.png
	 * the target is /sdcard/kelin/12/welcome/a.png. An IOException from listing or opening an
	 * asset ends the rest of the copy without a log.
	 */
	private void copyImageToSD(AssetManager manager, int id) {

		try {
			String[] welcomes = manager.list("welcome");
			File welcome = new File("/sdcard/kelin/" + id + "/welcome/");

			if (!welcome.exists()) {
				welcome.mkdirs();
			}

			for (int i = 0; i < welcomes.length; i++) {
				LogUtil.d(TAG, "welcomes: " + welcomes[i]);
				InputStream in = manager.open("welcome/" + welcomes[i]);
				// copyInputStream2SD closes the asset stream it is given.
				SDUtil.copyInputStream2SD(this, in, "/sdcard/kelin/" + id
						+ "/welcome/" + welcomes[i]);
			}

			String[] linkIcons = manager.list("link");
			File link = new File("/sdcard/kelin/" + id + "/link/");

			if (!link.exists()) {
				link.mkdirs();
			}

			for (int i = 0; i < linkIcons.length; i++) {
				LogUtil.d(TAG, "welcomes: " + linkIcons[i]);
				InputStream in = manager.open("link/" + linkIcons[i]);
				SDUtil.copyInputStream2SD(this, in, "/sdcard/kelin/" + id
						+ "/link/" + linkIcons[i]);
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Decodes every file in the id's welcome folder into the application's welcome map, keyed by
	 * file name, then every file in the link folder into the link icon map. The link folder is
	 * read only when the welcome folder exists.
	 */
	private void loadImage(int id) {
		BookSignApplication app = (BookSignApplication) getApplication();
		FileInputStream fileStream = null;

		File welcome = new File("/sdcard/kelin/" + id + "/welcome/");

		if (welcome.exists()) {

			File[] welcomes = welcome.listFiles();

			for (int i = 0; i < welcomes.length; i++) {
				LogUtil.d(TAG,
						"welcome file name " + i + ": "
								+ welcomes[i].getName());

				try {
					fileStream = new FileInputStream(welcomes[i]);
					Bitmap bm = BitmapFactory.decodeStream(fileStream);
					app.addWelcomeImage(welcomes[i].getName(), bm);

					DataObject dataObj = app.getDataObj();
					String splashImgName = null;
					List<String> welcomeList = dataObj.getWelcome_images();
					// Reads the welcome list for every file; a null list is guarded, as in init().
					if (welcomeList != null && welcomeList.size() > 0) {
						splashImgName = StringUtil
								.getFileNameFromUrl(welcomeList.get(0));
					}

					// Only the welcome file whose name equals the name taken from the first
					// welcome URL becomes the splash image.
					if (splashImgName != null
							&& splashImgName.equals(welcomes[i].getName())) {
						// When the guide screen will follow, the splash image is left as it is.
						if (!mIsFirstStart && !mShowGuideView) {
							// 图片文件名与欢迎页一致则更新欢迎页
							BitmapDrawable splash = new BitmapDrawable(
									getResources(), bm);
							// mHandler belongs to the main thread, so the drawable is applied
							// there and not on this worker thread.
							Message msg = mHandler.obtainMessage(
									MSG_UPDATE_SPLASH_UI, splash);
							mHandler.sendMessage(msg);
						}
					}

				} catch (FileNotFoundException e) {
					Log.e(TAG, "readImage(), file not found!");
				} finally {
					if (fileStream != null) {
						try {
							fileStream.close();
							// Resetting to null keeps a later finally from closing this stream
							// again if the next open throws.
							fileStream = null;
						} catch (Exception e) {
						}
					}
				}
			}

			File link = new File("/sdcard/kelin/" + id + "/link/");
			
			if (link.exists()) {
				
				File[] links = link.listFiles();
				
				for (int i = 0; i < links.length; i++) {
					LogUtil.d(TAG,
							"welcome file name " + i + ": "
									+ links[i].getName());

					try {
						fileStream = new FileInputStream(links[i]);
						Bitmap bm = BitmapFactory.decodeStream(fileStream);
						app.addIconLinkImage(links[i].getName(), bm);

					} catch (FileNotFoundException e) {
						Log.e(TAG, "readImage(), file not found!");
					} finally {
						if (fileStream != null) {
							try {
								fileStream.close();
								fileStream = null;
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Asks the launcher, by broadcast, for a home-screen shortcut named after the app with the
	 * logo icon; tapping it starts this activity with ACTION_MAIN.
	 */
	private void createShortcut() {

		Intent shortcut = new Intent(ACTION_ADD_SHORTCUT);

		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));

		shortcut.putExtra("duplicate", false); // 不允许重复创建

		// 设置快捷图标
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.logo);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		shortcutIntent.setClass(this, SplashActivity.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		this.sendBroadcast(shortcut);
	}

	
	/**
	 * Starts a worker thread that reads the flags, handles first-start work, loads the data object
	 * from the asset or its private copy, decodes images, then schedules the jump.
	 */
	private void init() {
		final BookSignApplication app = (BookSignApplication) getApplication();

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				SettingManager settingMgr = SettingManager.getInstance(SplashActivity.this);
				mIsFirstStart = settingMgr.getParam(KEY_IS_FIRST_START, true);
				mShowGuideView = settingMgr.getParam(KEY_SHOW_GUIDE_VIEW, true);
				
				if (mIsFirstStart) {
					// Cleared here as well as in the handler, so a start cut short after this
					// point is not treated as first again.
					settingMgr.saveParam(KEY_IS_FIRST_START, false);
					createShortcut();
				}
				
				// Stays -1 if parsing fails, in which case loadImage looks under
				// /sdcard/kelin/-1/.
				int id = -1;

				InputStream is = null;
				
				// 读取assets目录下的data.txt文件
				AssetManager assetsManager = getAssets();

				// On first start the bundled asset is copied into private storage; later starts
				// read only that private copy, so edits to the asset reach only fresh installs or
				// cleared data. A private copy that is missing or empty (a first start broken off
				// before it was written) is copied again from the asset.
				if (mIsFirstStart || getFileStreamPath("data.txt").length() == 0) {
					
					try {
						
						is = assetsManager.open("data.txt");

						String json = StringUtil.convertStream2String(is);

						LogUtil.i(TAG, "update data.txt to /data/data");
						
						// MODE_PRIVATE overwrites any existing file.
						FileOutputStream fos = openFileOutput("data.txt", MODE_PRIVATE);
						
						fos.write(json.getBytes());
						fos.flush();
						fos.close();

						Gson gson = new Gson();

						DataObject dataObj = gson.fromJson(json,
								DataObject.class);
						id = dataObj.getId();

						app.setDataObj(dataObj);
						// Images are copied only on this branch; later starts reuse the files
						// already on external storage.
						copyImageToSD(assetsManager, id);
						
						if (mIsFirstStart) {
							// Runs on this worker thread and only on the first start.
							HttpUtils.getInputStream_in(id);
						}
						

					} catch (IOException e) {
						Log.e(TAG, "parse error. " + e);
					} finally {
						if (is != null) {
							try {
								is.close();
								is = null;
							} catch (Exception e) {
							}
						}
					}
					
				} else {
					
					try {
						is = SplashActivity.this.openFileInput("data.txt");
						
						String json = StringUtil.convertStream2String(is);
						
						Gson gson = new Gson();

						DataObject dataObj = gson.fromJson(json,
								DataObject.class);
						id = dataObj.getId();

						app.setDataObj(dataObj);

					} catch (IOException e) {
						Log.e(TAG, "parse error. " + e);
					} finally {
						if (is != null) {
							try {
								is.close();
								is = null;
							} catch (Exception e) {
							}
						}
					}
				}
				
				long startTime = System.currentTimeMillis();

				// Depends on the folders filled by copyImageToSD on this start or an earlier one.
				loadImage(id);
				
				long endTime = System.currentTimeMillis();
				
				LogUtil.i(TAG, "load image spend: " + (endTime - startTime) + "ms.");

				// If the read above failed, app data may never have been set; this line assumes
				// a data object is present.
				DataObject dataObj = app.getDataObj();
				List<String> welcomes = dataObj.getWelcome_images();

				// A 1500 ms delay keeps the splash visible when welcome images exist; an empty or
				// null list jumps at once.
				if (welcomes != null && welcomes.size() > 0) {
					// MSG_JUMP reaches the handler after the splash update that loadImage posted,
					// since both go through the same queue.
					mHandler.sendEmptyMessageDelayed(MSG_JUMP, 1500);
				} else {
					mHandler.sendEmptyMessage(MSG_JUMP);
				}
			}
		}).start();
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_JUMP:

				// The guide opens when either flag is true; both are then saved as false, so the
				// next start goes straight to MainActivity.
				if (mIsFirstStart || mShowGuideView) {
					startActivity(new Intent(SplashActivity.this, GuideViewActivity.class));
					SettingManager settingMgr = SettingManager.getInstance(SplashActivity.this);
					settingMgr.saveParam(KEY_IS_FIRST_START, false);
					settingMgr.saveParam(KEY_SHOW_GUIDE_VIEW, false);
				} else {
					startActivity(new Intent(SplashActivity.this, MainActivity.class));
				}

				finish();
				break;
			}

			// For MSG_UPDATE_SPLASH_UI, obj holds the drawable built in loadImage and becomes the
			// image view's background.
			BitmapDrawable splashIcon = (BitmapDrawable) msg.obj;
			mSplashImage.setBackgroundDrawable(splashIcon);
		};
	};
}
