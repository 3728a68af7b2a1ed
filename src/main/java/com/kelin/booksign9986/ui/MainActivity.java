/*
 * Runs the app's main screen: a ViewFlipper that switches between a grid of icon links and a
 * WebView browser, with a title bar, a bottom button bar and an advert banner. Every link opened
 * from the grid, from the page, from a broadcast, from a scanned code or from an advert intent
 * goes through loadUrl, which posts MSG_LOAD_URL to mHandler; the handler either hands sms, tel,
 * wtai, mqqwpa, taobao and https addresses to other apps or loads the URL into the WebView on the
 * main thread. The field mHomeFlag records whether the home state is showing, and the back key,
 * the bottom buttons, the title bar and onResume all branch on it. onCreate registers two
 * broadcast receivers and binds DownloadService, and onDestroy undoes both; the service binder is
 * what saves downloads and long-pressed images.
 */
package com.kelin.booksign9986.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.kelin.booksign9986.BookSignApplication;
import com.kelin.booksign9986.R;
import com.kelin.booksign9986.adapter.IconLinkAdapter;
import com.kelin.booksign9986.business.SettingManager;
import com.kelin.booksign9986.dao.BookmarkDao;
import com.kelin.booksign9986.db.SQLiteHelper;
import com.kelin.booksign9986.model.AdverBean;
import com.kelin.booksign9986.model.BookmarkBean;
import com.kelin.booksign9986.model.DataObject;
import com.kelin.booksign9986.model.IconLink;
import com.kelin.booksign9986.service.CheckDataUpdateService;
import com.kelin.booksign9986.service.DownloadService;
import com.kelin.booksign9986.util.HttpUtils;
import com.kelin.booksign9986.util.LogUtil;
import com.kelin.booksign9986.util.PhoneSmsUtil;
import com.kelin.booksign9986.util.StringUtil;
import com.kelin.booksign9986.util.WriteFavoriteXml;
import com.kelin.booksign9986.widget.PopupMenu;
import com.kelin.booksign9986.widget.RightKeyMenu;
import com.kelin.booksign9986.widget.TopMenu;
import com.linc.zxing.activity.CaptureActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A single onClick serves the title bar, the bottom bar, the advert banner and the items of the
 * TopMenu drop-down, which is built with this activity as its listener; it dispatches on the
 * clicked view's id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = MainActivity.class.getSimpleName();
	private static final int EXIT_ITEM = 7;// 选项点击退出
	private static final int FAVORITE_ITEM = 4;// 选项点击添加收藏夹
	private static String SAVE_KEY = "save-view";
	public static final String ACTION_SHOW_DATA_UPDATED_DIALOG = "action_show_data_updated_dialog";// 展示数据更新对话框
	public static final int FILECHOOSER_RESULTCODE = 1;// 文件选择请求码
	/**
	 * Holds the WebView's file-upload callback from openFileChooser until onActivityResult hands
	 * the chosen Uri to it; it is set back to null after each delivery, so a result is passed to
	 * it only once.
	 */
	public ValueCallback<Uri> mUploadMessage;// 上传
	public static final String ACTION_RELOAD_URL = "action.reload.url";// 重新加载网页URL动作
	public static final String EXTRA_RELOAD_URL = "url";// 重新加载网页URL

	public static final int MSG_LOAD_URL = 0; // 加载URL
	public static final int MSG_LOOP_ADVER = 1; // 轮播广告
	public static final int MSG_WEBVIEW_RECEIVED_ERROR = 2;// WebView错误

	/**
	 * Assigned in onCreate to the activity being created, so it refers to the most recently
	 * created instance.
	 */
	public static MainActivity instance = null;

	public static Cursor sCursor;// 游标

	private View mMainView;// 主视图

	private TextView mTitleTV;// 首页标题
	private TextView mTitleBackBtn;// 首页返回键
	private TextView mAdverTitle;// 广告标题
	private ViewFlipper mContentParent;// 定位外层布局
	private GridView mContentGrid;// 网格布局
	private WebView mWebView;// 网页视图
	private ProgressBar mProgressBar;// 进度条
	private View mBottomBar;// 底部标签
	private List<View> mBottomBarItems = new ArrayList<View>();// 底部标签列表
	private View mAdverView;// 广告视图
	private ImageView mAdverContentView;// 广告内容视图
	private ImageView mAdverDelView;// 广告删除视图
	private ImageView mTowDimCodeBtn;// 二维码扫描
	private View mTwoDimenCodeParentView;// 二维码外层视图

	private PopupMenu mPopMenu;// PopupWindow菜单
	private LayoutInflater mInflater;// 布局填充器
	private WriteFavoriteXml writeXml = new WriteFavoriteXml();// 收藏夹
	List<BookmarkBean> xml_data = new ArrayList<BookmarkBean>();// 收藏夹列表
	String[] dialog_data = new String[0];// 对话框
	public int selectId = 0;// 点击ID

	private List<AdverBean> mAdverBeanList;// 广告Bean列表
	private List<Bitmap> mAdverIconList;// 下载下来的广告图片列表
	private boolean mAdverShowingFlag = true;// 默认是显示状态, 在点击删除广告的时候，置为false，并且加载页面的时候，不显示广告

	final Activity mContext = this;
	private SQLiteHelper mOpenHelper;// 数据库访问对象

	/**
	 * Set to true by reset and toHome, and set to false by loadUrl, by the MSG_LOAD_URL handler
	 * and by the back and forward buttons when they leave the home state; onBackPressed, onResume
	 * and onClick all branch on it.
	 */
	private boolean mHomeFlag = true;// 是否是在首页
	/**
	 * Taken from the application's DataObject in toHome; the forward button compares it with the
	 * WebView's URL, so it must have been set before that button is used from the home state.
	 */
	private String mHomeUrl = null;// 首页URL

	SharedPreferences sp;

	Drawable drawable;

	/**
	 * Stays null until onServiceConnected runs; the download dialog and the save-image menu item
	 * both start transfers through it.
	 */
	private DownloadService.DownloadBinder binder;// 下载
	private long mLastBackPressedTime = -1;// 返回键最后一次点击时间

	private BookmarkDao mBookmarkDao;// 书签数据访问对象

	private DataUpdatedReceiver mDataUpdatedReceiver;// 数据更新Receiver
	private ReloadUrlReceiver mReloadReceiver;// 重新加载网页URLReceiver

	private RightKeyMenu mRightKeyMenu;// 长按图片菜单
	/**
	 * Written on every ACTION_DOWN by the WebView's touch listener, so that the long-click
	 * handler, which receives no coordinates, can place the image menu where the finger went down.
	 */
	private int mDownX;// 按下的X坐标
	private int mDownY;// 按下的Y坐标

	Intent mDirectCall;
	/**
	 * Written on loadUrl's worker thread just before it posts MSG_LOAD_URL, and read by the
	 * handler on the main thread.
	 */
	private String mUrl = null;// URL
	private String mValidUrl = null;// 有效URL

	/**
	 * Position of the next advert in the carousel. The MSG_LOOP_ADVER case advances it modulo the
	 * size of the icon list, and a tap on the advert reads it.
	 */
	private int mAdverIndex = 0;

	private TopMenu mTopMenu = null;// 顶部PopupMenu

	/**
	 * Created on the main thread while the activity is constructed, so every message runs there.
	 * The worker thread in loadUrl and the WebViewClient's error callback both pass their UI work
	 * through here instead of touching views directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_URL:
				// The message object is always a Boolean here; false sends the user to
				// ErrorActivity without a message.
				boolean flag = (Boolean) msg.obj;
				if (flag) {// 可以连接URL

					LogUtil.i(TAG, "handleMessage(), mUrl: " + mUrl);
					// These prefixes bypass the WebView. For example, "tel:10086" goes through
					// parseWtai and then toCall, and an https address is passed to whichever app
					// handles ACTION_VIEW. Only the remaining URLs, such as plain http, reach
					// mWebView.loadUrl below.
					if (null != mUrl && (mUrl.startsWith("sms")
							|| mUrl.startsWith("wtai") || mUrl.startsWith("tel")
							|| mUrl.startsWith("mqqwpa")
							|| mUrl.startsWith("taobao")
							|| mUrl.startsWith("https"))) {
						if (mUrl.startsWith("sms")) {// 发送短信
							// The first two entries of the parsed array become the two arguments
							// of toSms.
							String[] result = StringUtil.parseSms(mUrl);
							PhoneSmsUtil.toSms(MainActivity.this, result[0],
									result[1]);
						} else if (mUrl.startsWith("wtai")|| mUrl.startsWith("tel")) {// 打电话
							String result = StringUtil.parseWtai(mUrl);
							LogUtil.i(TAG, "result[] : " + result);
							PhoneSmsUtil.toCall(MainActivity.this, result);
						} else {
							Uri uri = Uri.parse(mUrl);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
						// Leaving here skips the WebView load and the back-button and home-flag
						// updates, because the page stays as it was.
						break;
					}
					mValidUrl = mUrl;
					mWebView.loadUrl(mValidUrl);// 加载网络

					mTitleBackBtn.setVisibility(View.VISIBLE);
					mHomeFlag = false;
				} else {// 不能连接URL
					Intent intent = new Intent(MainActivity.this,
							ErrorActivity.class);
					startActivity(intent);
				}
				break;
			case MSG_LOOP_ADVER:


				// The carousel continues only while both lists are non-empty. If either is empty
				// the message is not sent again, so the loop stops.
				if(null != mAdverBeanList && mAdverBeanList.size()!=0 && null != mAdverIconList && mAdverIconList.size()!=0){//如果不为0
					// The banner reappears only away from home, and only if the user has not
					// closed it since the last loadUrl, which sets mAdverShowingFlag back to true.
					if (!mHomeFlag && mAdverView.getVisibility() == View.GONE && mAdverShowingFlag) {
						mAdverView.setVisibility(View.VISIBLE);
					}
		
					// The index is read before it is advanced. With three icons the banner shows
					// entries 0, 1, 2, 0 and so on. The bean list is indexed with the same value,
					// so it needs at least as many entries as the icon list.
					AdverBean bean = mAdverBeanList.get(mAdverIndex);
					Bitmap iconBm = mAdverIconList.get(mAdverIndex);
					mAdverIndex++;
					mAdverIndex = mAdverIndex % mAdverIconList.size();
					mAdverContentView.setBackgroundDrawable(new BitmapDrawable(iconBm));
					mAdverView.setBackgroundResource(R.color.transparent);
		
					// A bitmap that failed to load is replaced by the advert's text title on a
					// transparent background.
					if (iconBm == null) {
						LogUtil.d(TAG, "icon bitmap is null. show title");
						mAdverTitle.setText(bean.getTitle());
						mAdverTitle.setVisibility(View.VISIBLE);
						mAdverContentView.setBackgroundResource(R.color.transparent);
					} else {
						mAdverTitle.setVisibility(View.GONE);
					}
					// The case sends itself again after 5000 ms, so a single MSG_LOOP_ADVER keeps
					// the banner rotating.
					sendEmptyMessageDelayed(MSG_LOOP_ADVER, 1000 * 5);
				}
								
				break;
			case MSG_WEBVIEW_RECEIVED_ERROR:
				// The text built in onReceivedError, which names the failing URL, the error code
				// and the description, is passed on to ErrorActivity as "extra_error_msg".
				String errorMsg = (String) msg.obj;
				Intent intent = new Intent(MainActivity.this,
						ErrorActivity.class);
				intent.putExtra("extra_error_msg", errorMsg);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// initViews ends in toHome. When the application has no DataObject, toHome finishes this
		// activity and starts SplashActivity, but the rest of onCreate still runs and registers
		// the receivers and the binding.
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);

		mBookmarkDao = BookmarkDao.getInstance(this);

		mDirectCall = new Intent(Intent.ACTION_MAIN);

		initViews();

		instance = this;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Hardware acceleration is requested only from API 11, where this window flag is
			// available.
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		// This receiver is unregistered in onDestroy and has to stay registered for the activity's
		// whole life.
		mReloadReceiver = new ReloadUrlReceiver();
		IntentFilter filter = new IntentFilter(ACTION_RELOAD_URL);
		//注册当获得URL改变时的广播接收器
		registerReceiver(mReloadReceiver, filter);
		
		mDataUpdatedReceiver = new DataUpdatedReceiver();
		IntentFilter dataUpdatedFilter = new IntentFilter(
				ACTION_SHOW_DATA_UPDATED_DIALOG);
		//注册当获得数据更新时的广播接收器
		registerReceiver(mDataUpdatedReceiver, dataUpdatedFilter);
		//启动查看数据更新服务
		startService(new Intent(this, CheckDataUpdateService.class));

		//开启下载服务类并且将它与当前类进行绑定
		Intent downloadIntent = new Intent(this, DownloadService.class);
		// Starting the service as well as binding it keeps the service running after unbindService
		// in onDestroy, until it is stopped. BIND_AUTO_CREATE creates it if it is not running yet.
		startService(downloadIntent);
		bindService(downloadIntent, connection, BIND_AUTO_CREATE);
		
		execAdverTask();//开启广告任务
		// A launch intent that carries advert extras opens the advert link straight away.
		handleAdverIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Applies when an already running instance receives a new intent, so advert links also
		// open in that case.
		handleAdverIntent(intent);
	}

	public void cancel(View view) {
		// Does nothing until the download service is connected, and never cancels the same
		// transfer twice.
		if (binder != null && !binder.isCancelled()) {
			binder.cancel();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		/** 添加一个占位菜单项，使菜单键能触发onMenuOpened() **/
		menu.add("menu");

		// The exit popup is created lazily on the first menu press. Its button dismisses it and
		// finishes the activity.
		if (mPopMenu == null) {
			mPopMenu = new PopupMenu(this,
					findViewById(R.id.bottom_bar), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mPopMenu.dismiss();
							finish();
						}
					}, R.anim.popup_animation);
		} else if (mPopMenu.isShowing()) {
			mPopMenu.dismiss();
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {

		/** 用mPopMenu代替系统菜单 **/
		if (mPopMenu != null) {
			if (mPopMenu.isShowing()) {
				mPopMenu.dismiss();
			} else {
				// Returning false keeps the system options menu from opening, so the menu key only
				// toggles the popup.
				mPopMenu.showAtLocation((View) findViewById(R.id.bottom_bar),
						Gravity.BOTTOM, 0, 0);
			}

		}
		return false;
	}

	/** 自定义设置Home标题 **/
	private void setupHomeTitle() {
		BookSignApplication app = (BookSignApplication) getApplication();
		DataObject dataObj = app.getDataObj();

		// With no application data, the title keeps whatever text it already has.
		if(null != dataObj){
			mTitleTV.setText(dataObj.getTitle());
		}
		
	}

	/**
	 * 初始化Activity UI
	 */
	private void initViews() {
		
		/** 把整个首页布局填充进来（由顶框-中间区域-由底框）**/
		setContentView(R.layout.main);
		
		/** 整个首页 **/
		mMainView = findViewById(R.id.main_layout);
		
		/** 返回键 **/
		mTitleBackBtn = (TextView) findViewById(R.id.titleBack);
		
		/** 首页的中间区域的标题 **/
		mTitleTV = (TextView) findViewById(R.id.title);
		
		/*** 进度条 ***/
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		
		/**二维码**/
		mTowDimCodeBtn = (ImageView) findViewById(R.id.two_dimensional_code_scan);
		
		/**二维码外层 **/
		mTwoDimenCodeParentView = findViewById(R.id.two_dimen_code_parent);
		
		setupHomeTitle();

		/**中间区域的顶层布局 **/
		mContentParent = (ViewFlipper) findViewById(R.id.content_parent);
		
		/**网页浏览功能的布局**/
		mWebView = (WebView) findViewById(R.id.webview);
		
		/**显示图标的GridView**/
		mContentGrid = (GridView) findViewById(R.id.content_grid);
		
		//下面开始加载底框的元素
		/** 底部的按钮一排的布局 **/
		mBottomBar = findViewById(R.id.bottom_bar);
		/** 图标前进 **/
		mBottomBarItems.add(findViewById(R.id.forward_btn));
		/** 图标后退 **/
		mBottomBarItems.add(findViewById(R.id.back_btn));
		/** 图标主界面 **/
		mBottomBarItems.add(findViewById(R.id.home_btn));
		/** 图标关于 **/
		mBottomBarItems.add(findViewById(R.id.about_btn));
		/** 图标搜索 **/
		mBottomBarItems.add(findViewById(R.id.search_btn));
		
		//开始处理广告
		/** 广告的根视图 **/
		mAdverView = findViewById(R.id.advertisement);
		
		/** 广告的图片内容部分 **/
		mAdverContentView = (ImageView) findViewById(R.id.adver_content);
		
		//删除广告的按钮
		mAdverDelView = (ImageView) findViewById(R.id.adver_delete);
		
		//广告的标题
		mAdverTitle = (TextView) findViewById(R.id.adver_text);

		/** 设置监听 **/
		mTitleBackBtn.setOnClickListener(this);
		mTwoDimenCodeParentView.setOnClickListener(this);
		mTitleTV.setOnClickListener(this);
		/**给每一个底部图标添加监听，并且动态设置图标和每一个图标下方的文字**/
		for (View view : mBottomBarItems) {
			view.setOnClickListener(this);
			if (view.getId() == R.id.back_btn) {
				ImageView icon = (ImageView) view.findViewById(R.id.icon);
				TextView title = (TextView) view.findViewById(R.id.title);
				icon.setImageResource(R.drawable.bottombar_backward_normal);
				title.setText(R.string.back);
			} else if (view.getId() == R.id.forward_btn) {
				ImageView icon = (ImageView) view.findViewById(R.id.icon);
				TextView title = (TextView) view.findViewById(R.id.title);
				icon.setImageResource(R.drawable.bottombar_previous_normal);
				title.setText(R.string.forward);
			} else if (view.getId() == R.id.search_btn) {
				ImageView icon = (ImageView) view.findViewById(R.id.icon);
				TextView title = (TextView) view.findViewById(R.id.title);
				icon.setImageResource(R.drawable.bottombar_add_normal);
				title.setText(R.string.search);
			} else if (view.getId() == R.id.about_btn) {
				ImageView icon = (ImageView) view.findViewById(R.id.icon);
				TextView title = (TextView) view.findViewById(R.id.title);
				icon.setImageResource(R.drawable.bottombar_about);
				title.setText(R.string.about);
			} else if (view.getId() == R.id.home_btn) {
				ImageView icon = (ImageView) view.findViewById(R.id.icon);
				TextView title = (TextView) view.findViewById(R.id.title);
				icon.setImageResource(R.drawable.bottombar_home);
				title.setText(R.string.home);
			}

		}
		
		//关于广告单独设置监听
		mAdverContentView.setOnClickListener(this);
		mAdverDelView.setOnClickListener(this);
				
		// Right after the views are set up the WebView has no history, so this shows both the back
		// and forward buttons as disabled.
		setBackAndForwardBtnStatus();

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		
		LogUtil.d(TAG, "sdk version: " + Build.VERSION.SDK_INT);
		
		// setDisplayZoomControls exists only from API 11. Any exception is ignored, so the zoom
		// buttons simply stay visible.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				settings.setDisplayZoomControls(false);//隐藏缩放控件
			} catch (Exception e) {
			}
		}

		mWebView.requestFocus();

		mWebView.setWebViewClient(new WebViewClient() {
			/** 截取URL * */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				/** 视频链接交给系统其他应用打开 */

				if (url.indexOf(".3gp") == -1 && url.indexOf(".mp4") == -1
						&& url.indexOf(".flv") == -1) {
					loadUrl(url);
				} else {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					view.getContext().startActivity(intent);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogUtil.e(TAG, "WebView received error! error code: "
						+ errorCode + ", description: " + description);

				// The page is stopped and cleared before the message is posted, so the failed
				// content is not left on screen behind ErrorActivity.
				view.stopLoading();
				view.clearView();

				StringBuffer buffer = new StringBuffer();
				buffer.append("faileUrl: ");
				buffer.append(failingUrl);
				buffer.append(", \n");
				buffer.append("errorCode: ");
				buffer.append(errorCode);
				buffer.append(", \n");
				buffer.append("description: ");
				buffer.append(description);

				Message msg = mHandler.obtainMessage(MSG_WEBVIEW_RECEIVED_ERROR);
				msg.obj = buffer.toString();

				mHandler.sendMessage(msg);
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			// Neither overload carries @Override. Both keep the callback in mUploadMessage and
			// start a chooser with FILECHOOSER_RESULTCODE. The three-argument form limits the
			// choice to images.
			public void openFileChooser(ValueCallback uploadMsg,
					String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				MainActivity.this.startActivityForResult(
						Intent.createChooser(i, "File Browser"),
						FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback uploadMsg,
					String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				MainActivity.this.startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				mTitleTV.setText(title);
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				/** 显示进度条 **/
				if (mProgressBar.getVisibility() == View.GONE) {
					mProgressBar.setVisibility(View.VISIBLE);
				}
				/** 设置进度值 **/
				mProgressBar.setProgress(progress);
				/** 网页加载完毕，隐藏进度条 **/
				if (progress >= 100) {
					mProgressBar.setProgress(0);
					mProgressBar.setVisibility(View.GONE);

					setBackAndForwardBtnStatus();
				}
				view.requestFocus();
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
			}

			@Override
			public void onHideCustomView() {
				super.onHideCustomView();
			}
		});

		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(final String pUrl, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				LogUtil.d(TAG, "下载路径:" + pUrl);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this)
						.setCancelable(true)
						.setTitle("下载提示")
						.setMessage("您确认要下载吗?")
						.setNegativeButton("取  消", null)
						.setNeutralButton("保  存",
								new AlertDialog.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										dialogInterface.dismiss();

										// 交给下载服务保存
										binder.start(pUrl, StringUtil
												.getFileNameFromUrl(pUrl), -1, -1);
									}
								}).setPositiveButton(R.string.open_directing,
								new AlertDialog.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										dialogInterface.dismiss();

										Uri uri = Uri.parse(pUrl);
										Intent intent = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(intent);
									}
								});
				builder.show();
			}
		});

		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					mDownX = (int) event.getX();
					mDownY = (int) event.getY();
					break;
				}
				// Returning false lets the WebView go on handling the touch normally; only the
				// press position is recorded.
				return false;
			}
		});

		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				WebView.HitTestResult result = mWebView.getHitTestResult();
				// The menu is anchored to a 10 by 10 pixel rectangle at the last press point. For
				// a press at (120, 300) that is (120, 300, 130, 310).
				Rect outRect = new Rect(mDownX, mDownY, mDownX + 10,
						mDownY + 10);
				switch (result.getType()) {
				case WebView.HitTestResult.IMAGE_TYPE:
				case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
					String extra = result.getExtra();
					LogUtil.d(TAG,
							"mWebView.onLongClick(), long click a image. extra: "
									+ extra);
					showRightKeyMenu(v, outRect, extra);
					break;
				}

				// Returns true for every hit type, so the long press is consumed whether or not
				// the image menu opens.
				return true;
			}
		});

		toHome();
	}

	/** 长按图片时显示菜单 */
	public void showRightKeyMenu(View anchor, Rect touchRect,
			final String imgUrl) {
		LogUtil.d(TAG, "showRightKeyMenu(), anchor: " + anchor);
		// A new menu is built on every long press and kept in the field, so its own click handler
		// can dismiss it once any item has been chosen.
		mRightKeyMenu = new RightKeyMenu(anchor, touchRect,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.view_original_image:
							//查看原图
							Intent intent = new Intent(MainActivity.this,
									ImageViewerActivity.class);
							intent.putExtra("extra_img_url",
									imgUrl);
							startActivity(intent);
							break;
						case R.id.save_image:
							//保存图片
							String fileName = StringUtil
									.getFileNameFromUrl(imgUrl);
							// An image is saved only when external storage is mounted. Otherwise a
							// toast reports the problem and nothing is downloaded.
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								binder.start(imgUrl, fileName, -1, -1);
							} else {
								Toast.makeText(MainActivity.this,
										R.string.sd_error, Toast.LENGTH_LONG)
										.show();
							}

							break;
						}
						mRightKeyMenu.dismiss();
					}
				});
		mRightKeyMenu.show();
	}

	/**
	 * Judge URL is valid or not.
	 * 
	 * @return true if status code is 200 from server; false otherwise.
	 */
	private boolean validStatusCode(String url) {
		boolean isValid = false;

		try {
			URL urlObj = new URL(url);
			HttpURLConnection con = (HttpURLConnection) urlObj.openConnection();

			int statusCode = con.getResponseCode();
			LogUtil.i(TAG, "validStatusCode(), status code: " + statusCode);

			if (statusCode == HttpURLConnection.HTTP_OK) {
				isValid = true;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return isValid;
	}

	/**
	 * 隐藏或者显示底部按钮文字内容
	 */
	private void showOrHideBottomText() {
		/** webview 显示则整个底部隐藏，否则显示底部及按钮文字 **/
		if(isWebViewInCurrent()){
			mBottomBar.setBackgroundResource(R.drawable.webviewtab_bg);
			for (View view : mBottomBarItems) {
				view.findViewById(R.id.title).setVisibility(View.GONE);
			}
			
			mBottomBar.setVisibility(View.GONE);
		}else{
			mBottomBar.setBackgroundResource(R.drawable.footer_bg);
			for (int i = 0; i < mBottomBarItems.size(); i++) {
				mBottomBarItems.get(i).findViewById(R.id.title).setVisibility(View.VISIBLE);
			}
			
			mBottomBar.setVisibility(View.VISIBLE);		
		}
	}
	
	/**切换底部栏的显示状态**/
	private void showOrHideBottomBar() {
		// Called from the TopMenu item, so the user can reveal or hide the bar while browsing.
		if (mBottomBar.getVisibility() == View.VISIBLE) {
			mBottomBar.setVisibility(View.GONE);
		}else {
			mBottomBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据webview.canGoBack()判断底部前进和后退按钮的可点击状态
	 */
	private void setBackAndForwardBtnStatus() {
		View back = findViewById(R.id.back_btn);
		ImageView img = (ImageView) back.findViewById(R.id.icon);
		TextView txt = (TextView) back.findViewById(R.id.title);

		Resources res = getResources();

		// A button marked not clickable no longer reports taps, so onClick only receives back or
		// forward when the WebView has history in that direction.
		if (mWebView.canGoBack()) {
			back.setClickable(true);
			img.setImageResource(R.drawable.bottombar_backward_normal);
			txt.setTextColor(res.getColor(R.color.white));
		} else {
			back.setClickable(false);
			img.setImageResource(R.drawable.bottombar_backward_un);
			txt.setTextColor(res.getColor(R.color.gray));
		}

		View forward = findViewById(R.id.forward_btn);
		img = (ImageView) forward.findViewById(R.id.icon);
		txt = (TextView) forward.findViewById(R.id.title);

		if (mWebView.canGoForward()) {
			forward.setClickable(true);
			img.setImageResource(R.drawable.bottombar_previous_normal);
			txt.setTextColor(res.getColor(R.color.white));
		} else {
			forward.setClickable(false);
			img.setImageResource(R.drawable.bottombar_previous_un);
			txt.setTextColor(res.getColor(R.color.gray));
		}
	}

	private void loadUrl(final String url) {
		// With no network, only a toast appears, and both the home state and the page stay
		// unchanged.
		if (!HttpUtils.isNetWorkConnected(this)) {
			Toast.makeText(MainActivity.this, R.string.network_exception,
					Toast.LENGTH_SHORT).show();
		} else {
			// On leaving the home state for the first time, the flipper moves to the WebView, the
			// bottom bar is hidden and the home background is removed.
			if (mHomeFlag) {
				mHomeFlag = false;

				if (!isWebViewInCurrent()) {
					switchView();
				}

				showOrHideBottomText();

				mMainView.setBackgroundResource(R.color.transparent);
			}

			// Each new load shows the advert banner again, even if it was closed on an earlier
			// page.
			mAdverShowingFlag = true;
			mProgressBar.setVisibility(View.VISIBLE);

			// The actual load happens in mHandler's MSG_LOAD_URL case on the main thread. This
			// thread only stores the URL and posts the message with its Boolean flag.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mUrl = url;// url is a member field.

					boolean valid = true;

					Message msg = mHandler.obtainMessage();
					msg.what = MSG_LOAD_URL;
					msg.obj = valid;

					mHandler.sendMessage(msg);
				}
			}).start();// 执行线程
		}
	}

	/** 显示首页图标数据 **/
	private void loadContentGrid(List<IconLink> iconLinkList) {
		mContentGrid.setAdapter(new IconLinkAdapter(this,
				0, iconLinkList));

		// A tap on a grid cell opens that icon's link through loadUrl, which also switches the
		// flipper to the WebView.
		mContentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				IconLinkAdapter adapter = (IconLinkAdapter) adapterView
						.getAdapter();
				IconLink item = adapter.getItem(i);
				loadUrl(item.getLink());
			}
		});
	}

	/**
	 * Switch view to webview(when entering default page, switch to contenGrid).
	 */
	private void switchView() {
		// The flipper holds the grid and the WebView, and this moves from whichever is showing to
		// the other.
		View view = mContentParent.getCurrentView();
		if (view == mContentGrid) {
			mContentParent.showNext();
			mWebView.requestFocus();
		} else {
			mContentParent.showPrevious();
		}
	}

	private void reset() {
		setupHomeTitle();

		// Restores the home chrome but leaves the flipper where it is. The bottom bar therefore
		// follows whichever child is currently displayed.
		mTitleBackBtn.setVisibility(View.INVISIBLE);
		mProgressBar.setVisibility(View.GONE);
		
		if(isWebViewInCurrent()){
			mBottomBar.setVisibility(View.GONE);
		}else{
			mBottomBar.setVisibility(View.VISIBLE);
		}
		mAdverView.setVisibility(View.GONE);

		mHomeFlag = true;
	}

	/**
	 * 返回首页；没有数据时重新进入启动页
	 */
	private void toHome() {
		// reset runs first, so the home chrome is restored even when the activity then finishes.
		reset();
		BookSignApplication app = (BookSignApplication) getApplication();
		DataObject dataObj = app.getDataObj();
		if (dataObj == null) {
			finish();
			startActivity(new Intent(this, SplashActivity.class));
		} else {
			mHomeUrl = dataObj.getUrl();
			List<IconLink> iconLinkList = dataObj.getContents();
			if (iconLinkList != null && iconLinkList.size() > 0) {
				if (isWebViewInCurrent()) {
					mContentParent.showPrevious();
				}

				// The adapter is built only while the grid has no item views. Later returns to
				// home reuse it, and DataUpdatedReceiver refreshes its data in place.
				if (mContentGrid.getChildCount() < 1) {
					loadContentGrid(iconLinkList);
				}
			} else {
				// When there are no icons, home is a web page: child 1 is the WebView, and the
				// home URL is loaded directly without going through loadUrl.
				mContentParent.setDisplayedChild(1);
				String url = dataObj.getUrl();
				mWebView.loadUrl(url);
			}

			mHomeFlag = true;

			showOrHideBottomText();
			setBackAndForwardBtnStatus();

			mMainView.setBackgroundResource(R.drawable.main_background);
		}
	}

	/**
	 * 点击选项添加收藏夹方法
	 */
	private void add_favorite() {

		final String name;
		final String url;

		name = mWebView.getTitle();
		url = mWebView.getUrl();
		if (!"".equals(name) && !"".equals(url)) {
			writeXml.Write(mContext, "history.xml",
					writeXml.insertElement(name, url));
			writeXml.onReadXml();
			dialog_data = writeXml.getDialogData();
			xml_data = writeXml.getXmlData();

			showDialog(FAVORITE_ITEM);
		}
	}

	// 设置是否阻止加载网络图片
	public void setBlockImage(boolean arg) {
		// Blocks or allows the downloading of network images in the WebView.
		Log.e("setBlockImage", (arg == true) ? "true" : "false");
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setBlockNetworkImage(arg);
	}

	// 设置缓存模式：只用缓存或不用缓存
	public void setCacheMode(boolean arg) {
		Log.e("setCacheMode", (arg == true) ? "true" : "false");
		WebSettings webSettings = mWebView.getSettings();
		// true restricts the WebView to its cache, and false turns the cache off. Neither choice
		// brings back the default mode.
		if (arg) {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		} else
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	// 设置是否可以使用 JS
	public void setJavaScript(boolean arg) {
		Log.e("setJavaScript", (arg == true) ? "true" : "false");
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(arg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Only the home state is refreshed here; returning from another activity to a web page
		// leaves its chrome as it was.
		if (mHomeFlag) {
			reset();
		}
	}
	
	@SuppressLint("DefaultLocale")
	private void handleAdverIntent(Intent intent) {
		LogUtil.i(TAG, "handleAdverIntent(), intent=" + intent);
		Bundle bundle = intent.getExtras();
		
		String adverLink = null;
		String updateTime = null;
		if(bundle != null){
			adverLink = bundle.getString("adverLink");
			updateTime = bundle.getString("updateTime");
		}
		LogUtil.i(TAG, "handleAdverIntent(), link=" + adverLink + ", updateTime=" + updateTime);
		// Both extras must be present and non-empty. The link is then opened, and the updateTime
		// value is stored under "KEY_ADVER_TIME_LAST_CLICKED".
		if (!TextUtils.isEmpty(adverLink) && !TextUtils.isEmpty(updateTime)) {
			loadUrl(adverLink);
			
			SettingManager.getInstance(this).saveParam("KEY_ADVER_TIME_LAST_CLICKED", updateTime);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.d("debug.onPause", "onPause");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
		
		//解除注册广播接收器
		unregisterReceiver(mReloadReceiver);
		unregisterReceiver(mDataUpdatedReceiver);
		
		//解除服务绑定（绑定在onCreate中总会发起，连接尚未回调时也要解除）
		unbindService(connection);
	}

	/**
	 * 在首页时切换退出菜单的显示，否则网页后退或回到首页
	 */
	@Override
	public void onBackPressed() {
		// At home the back key toggles the exit popup, creating it on first use. Away from home it
		// steps back through the WebView's history, and falls back to toHome once there is no
		// history left.
		if(mHomeFlag){
			if (mPopMenu == null) {
				/** 创建一个PopupMenu对象 **/
				mPopMenu = new PopupMenu(this,
						findViewById(R.id.bottom_bar), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mPopMenu.dismiss();
								finish();
							}
						}, R.anim.popup_animation);
				/** 将mPopMenu实例显示出来 **/
				mPopMenu.showAtLocation((View) findViewById(R.id.bottom_bar),
						Gravity.BOTTOM, 0, 0);
			} else if (mPopMenu.isShowing()) {
				mPopMenu.dismiss();
			} else {
				mPopMenu.showAtLocation((View) findViewById(R.id.bottom_bar),
						Gravity.BOTTOM, 0, 0);
			}
		}else{
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				toHome();
			}
		}
	}

	private void addToBookmark(WebView view) {
		int lastVisit = (int) Math.floor(System.currentTimeMillis() / 1000);
		String title = view.getTitle();
		String url = view.getUrl();

		if (title != null && url != null) {
			int result = mBookmarkDao.updateOrAdd(title, url, lastVisit);

			BookmarkBean bean = new BookmarkBean();
			bean.setURL(url);
			bean.setName(view.getTitle());

			if (result == 0) {
				Toast.makeText(this, R.string.home_bookmark_repeat,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.home_add_to_bookmark_success,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A cancelled or empty pick delivers null, so the page's upload callback always gets an
		// answer and is then released.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}

		/** 扫描二维码/条形码返回数据 **/
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String result = intent.getExtras().getString("result");
				Log.d(TAG, "扫描结果：" + result);

				if (URLUtil.isNetworkUrl(result)) {
					loadUrl(result);
				} else {
					LogUtil.i(TAG, "result is " + result + ". not url");
					Toast.makeText(this, "扫描结果为：\n" + result, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
		// A freshly created exception is passed so that the log entry carries the call stack.
		LogUtil.d(TAG, "onActivityResult()", new RuntimeException());
	}

	@Override
	public void onClick(View view) {
		// Set by the TopMenu items so that the drop-down closes after the action. The exit item
		// finishes the activity without dismissing it.
		boolean dismissIt = false;
		switch (view.getId()) {
		case R.id.titleBack:
			toHome();
			break;
		case R.id.back_btn:
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				
				// The WebView can still hold history while the grid is showing, for example after
				// toHome. Going back then also flips to the WebView and leaves the home state.
				if(mHomeFlag){
					mHomeFlag = false;
					
					switchView();
					showOrHideBottomText();
					mTitleBackBtn.setVisibility(View.VISIBLE);
				}
			} else {
				toHome();
			}
			break;
		case R.id.forward_btn:
			if (mWebView.canGoForward()) {
				LogUtil.d(TAG,
						"webview can go forward. mHomeFlag is " + mHomeFlag);
				// From home, moving forward switches to the WebView only when the WebView's
				// current URL differs from the home URL, so stepping forward onto the home page
				// itself keeps the grid state.
				if(mHomeFlag && !mHomeUrl.equals(mWebView.getUrl())){
					mHomeFlag = false;
					
					switchView();
					showOrHideBottomText();
					mTitleBackBtn.setVisibility(View.VISIBLE);
				}
				mWebView.goForward();
			}
			break;
		case R.id.two_dimen_code_parent:
			// A new drop-down is built on each tap. Its dismiss listener clears the field, so a
			// later dismissIt check does nothing once it has closed.
			mTopMenu = new TopMenu(mTwoDimenCodeParentView, this);
			mTopMenu.setBottomBarShowingStatus(mBottomBar.getVisibility() == View.VISIBLE);
			mTopMenu.init();
			mTopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mTopMenu = null;
				}
			});
			mTopMenu.showDropDown();
			break;
		case R.id.search_btn:
			toMyFavorites();
			break;
		case R.id.about_btn:
			toAbout();
			break;
		case R.id.adver_delete:
			mAdverView.setVisibility(View.GONE);
			mAdverShowingFlag = false;
			break;
		case R.id.adver_content:
			AdverBean bean = mAdverBeanList.get(mAdverIndex);
			String url = bean.getLink();
			loadUrl(url);
			break;
		case R.id.title:
			// At home the title does nothing; elsewhere it reloads the current page.
			if(!mHomeFlag){//不在首页的时候点击刷新页面
				mWebView.reload();
			}			
			break;
		case R.id.home_btn:
			toHome();
			break;
		case R.id.iv_show_or_hide_bottom_bar:
			showOrHideBottomBar();
			dismissIt = true;
			break;
		case R.id.iv_two_dimen_code:
			toTwoDimenCode();
			dismissIt = true;
			break;
		case R.id.iv_share:
			toShare();
			dismissIt = true;
			break;
		case R.id.iv_favorites:
			toMyFavorites();
			dismissIt = true;
			break;
		case R.id.iv_download_manager:
			toDownloadManager();
			dismissIt = true;
			break;
		case R.id.iv_about:
			toAbout();
			dismissIt = true;
			break;
		case R.id.iv_finish:
			finish();
			break;
		}
		
		if (dismissIt && null != mTopMenu) {
			mTopMenu.dismiss();
		}
	}
	
	private void toShare() {
		Intent intent = new Intent(Intent.ACTION_SEND);

		String title = "";
		String url = "";
		
		if (mWebView != null) {
			title = mWebView.getTitle();
			url = mWebView.getUrl();
		}
		
		// If the page has no title, the application's title and home URL are shared instead. If
		// either value is still null, both become a single space.
		if (title == null || "".equals(title)) {// 网页没有标题时使用应用数据的标题和URL
			BookSignApplication app = (BookSignApplication) getApplication();
			DataObject dataObj = app.getDataObj();
			if(null != dataObj){
				url = dataObj.getUrl();
				title = dataObj.getTitle();
			}
		}
		if (title == null || url == null) {// 获取不到URL或者Title
			title = " ";
			url = " ";
		}
		
		if (url.toLowerCase().indexOf("&sid=") > 0) {//去掉session id
			url = url.substring(0, url.toLowerCase().indexOf("&sid="));
		}

		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, title + ", " + url);

		startActivity(Intent.createChooser(intent, title));
	}

	private void toDownloadManager() {
		// The download list is shown by BookmarkActivity; this extra tells it to open on
		// downloads.
		Intent intent = new Intent(this, BookmarkActivity.class);

		intent.putExtra("EXTRA_TO_DOWNLOAD", true);
		startActivity(intent);
	}

	private void toMyFavorites() {
		Intent intent = new Intent(this, BookmarkActivity.class);

		// The current page's URL and title are passed along, so the bookmarks screen can offer to
		// add them.
		intent.putExtra("url", mWebView.getUrl());//传URL给“加到书签”收藏使用
		intent.putExtra("title", mWebView.getTitle());
		startActivity(intent);
	}

	private void toTwoDimenCode() {
		Intent intent = new Intent(MainActivity.this,
				CaptureActivity.class);
		// Request code 0 is the one onActivityResult checks for a scan result.
		startActivityForResult(intent, 0);
	}
	
	private void toAbout() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	private boolean isWebViewInCurrent() {
		// Compares by identity with the flipper's current child, so it is true only while the
		// WebView itself is showing.
		View view = mContentParent.getCurrentView();
		return view == mWebView;
	}

	private int getAppId() {
		BookSignApplication app = (BookSignApplication) getApplication();
		return app.getAppId();
	}

	/** 数据更新后提示并刷新首页图标 **/
	private class DataUpdatedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			showDialog();
			
			IconLinkAdapter adapter = (IconLinkAdapter) mContentGrid
					.getAdapter();
			BookSignApplication app = (BookSignApplication) getApplication();
			List<IconLink> list = app.getDataObj().getContents();
			if (list != null) {
				LogUtil.i(TAG,
						"DataUpdatedReceiver.onReceive(), data is updated!!");
				if (adapter != null) {
					adapter.update(list);
				}
			}
		}
	}

	class ReloadUrlReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {

			// Only network URLs are reloaded, and only while connected. Anything else is logged or
			// toasted and then ignored.
			if (!HttpUtils.isNetWorkConnected(context)) {
				Toast.makeText(context, R.string.network_exception,
						Toast.LENGTH_SHORT).show();
			}else{
				String url = intent.getStringExtra(EXTRA_RELOAD_URL);
				if (!URLUtil.isNetworkUrl(url)) {
					LogUtil.i(TAG, "ReloadUrlReceiver.onReceive(), not a network url: " + url);
					return;
				}
				loadUrl(url);
				
				if (mHomeFlag) {
					switchView();
					mHomeFlag = false;
				}
			}
		}
	}

	/** 不加载广告 **/
	private void execAdverTask() {
	}

	/**
	 * 显示数据已更新的提示对话框
	 */
	private void showDialog() {
		// The notice can be closed only with its single button, because the dialog is not
		// cancelable.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.data_updated_msg)).setCancelable(
				false).setPositiveButton(getText(R.string.i_know),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is stored here once the download service connects; until then the save
			// paths have no binder to use.
			binder = (DownloadService.DownloadBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
}
