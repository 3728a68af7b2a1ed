/*
 * Screen with two tabs, one for saved bookmarks and one for downloads, plus fields to open a URL,
 * run a keyword search or save a bookmark. onCreate reads the url, title and EXTRA_TO_DOWNLOAD
 * extras, fills the fields, registers a receiver for download-complete broadcasts and runs
 * InitTask, which loads both lists off the main thread and builds their adapters; onResume then
 * picks the tab from mToDownload. Opening a page from a field, a list row or a scan means
 * broadcasting "action.reload.url" with the URL and finishing, so whichever receiver handles that
 * action does the loading. Deletions from the adapter callbacks go through a confirm dialog that
 * updates both the adapter and the DAO.
 */
package com.kelin.booksign9986.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kelin.booksign9986.R;
import com.kelin.booksign9986.adapter.BookmarkAdapter;
import com.kelin.booksign9986.adapter.DownloadAdapter;
import com.kelin.booksign9986.dao.BookmarkDao;
import com.kelin.booksign9986.dao.DownloadDao;
import com.kelin.booksign9986.model.BookmarkBean;
import com.kelin.booksign9986.model.DownloadBean;
import com.kelin.booksign9986.util.LogUtil;
import com.kelin.booksign9986.util.UrlUtil;
import com.linc.zxing.activity.CaptureActivity;

import java.util.List;

public class BookmarkActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Boolean extra: true makes onResume show the download tab. It is read in both onCreate and
	 * onNewIntent.
	 */
	public static final String EXTRA_TO_DOWNLOAD = "EXTRA_TO_DOWNLOAD";
	private static final String TAG = BookmarkActivity.class.getSimpleName();
	/**
	 * Item id of the one context menu entry, matched in onContextItemSelected.
	 */
	private static final int CONTEXT_MENU_ITEM_DELETE = 0;

	// -------------------往下是标签定义--------------------
	/** 书签管理模块 */
	private static final int TAB_MANAGE_BOOKMARK = 100;
	/** 下载管理模块 */
	private static final int TAB_MANAGE_DOWNLOAD = 101;
	// --------------------- 往上是标签定义-------------------

	private TextView mTitle;
	private ImageView mTwoDimCodeBtn;
	private Button mOpenWebSiteBtn;
	private Button mSearchBtn;
	private View mBookmarkContentView;
	private Button mAddToBookmarkBtn;
	private TextView mBackBtn;

	private EditText mWebSiteUrlEt;
	private EditText mWebSiteTitleEt;
	private TextView mBookmarkManage; // 书签管理
	private TextView mDownloadManage; // 下载管理

	/**
	 * Registered in onCreate and unregistered in onDestroy; each broadcast it gets reloads both
	 * lists.
	 */
	private DownloadCompletedReceiver mDownloadCompletedReceiver;

	/**
	 * Both adapters are built in InitTask.onPostExecute and replaced on every rerun. They are null
	 * until the first load ends, which switchManageView checks for.
	 */
	private BookmarkAdapter mBookmarkAdapter;
	private DownloadAdapter mDownloadAdapter;
	private ListView mBookmarkListView;
	private ListView mDownloadListView;
	private BookmarkDao mBookmarkDao;
	private DownloadDao mDownloadDao;
	private View mNoDataView;

	/**
	 * Taken from the launching intent only to prefill the URL and title fields.
	 */
	private String mUrlStr;
	private String mTitleStr;
	/**
	 * Chooses the tab in onResume; onNewIntent updates it so a reused instance can switch to
	 * downloads.
	 */
	private boolean mToDownload = false;
	/**
	 * Last loader started, kept so execInitTask can tell whether one is still running.
	 */
	private InitTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		this.mUrlStr = intent.getStringExtra("url");
		this.mTitleStr = intent.getStringExtra("title");
		mToDownload = intent.getBooleanExtra(EXTRA_TO_DOWNLOAD, false);

		this.mBookmarkDao = BookmarkDao.getInstance(this);
		mDownloadDao = DownloadDao.getInstance(this);

		// The layout must be set before findViews, since findViewById looks views up in it.
		setContentView(R.layout.bookmark);

		findViews();
		setListener();

		mTitle.setText(R.string.bookmark_manage);
		if (!TextUtils.isEmpty(this.mUrlStr)) {
			mWebSiteUrlEt.setText(this.mUrlStr);
		}
		if (!TextUtils.isEmpty(this.mTitleStr)) {
			mWebSiteTitleEt.setText(this.mTitleStr);
		}

		mDownloadCompletedReceiver = new DownloadCompletedReceiver();
		// The action string must match the one the download-complete sender uses, or the lists are
		// not refreshed.
		registerReceiver(mDownloadCompletedReceiver, new IntentFilter(
				"action_download_completed"));

		// Loading finishes asynchronously, so onResume can run before the adapters exist.
		execInitTask();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one used when starting CaptureActivity, and the scanner's text
		// comes back under "result".
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
			Log.d(TAG, "扫描结果：" + result);
			// http and https scan results are forwarded. Other text is shown in a toast.
			if (URLUtil.isNetworkUrl(result)) {
				// 将扫描到的url交给首页加载
				finish();
				// finish() does not stop this method, so the broadcast is still sent after the
				// close is requested.
				Intent intent = new Intent("action.reload.url");
				intent.putExtra("url", result);
				sendBroadcast(intent);

			} else {
				LogUtil.i(TAG, "result is " + result + ". not url");
				Toast.makeText(BookmarkActivity.this, "扫描结果为：\n" + result,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only the tab choice is taken from a new intent; url and title are not reapplied.
		// onResume, which follows, uses it.
		this.mToDownload = intent.getBooleanExtra(EXTRA_TO_DOWNLOAD, false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The tab is reapplied on every resume, so returning here resets it to what mToDownload
		// says.
		if (mToDownload) {
			switchManageView(TAB_MANAGE_DOWNLOAD);
		} else {
			switchManageView(TAB_MANAGE_BOOKMARK);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mDownloadCompletedReceiver);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		LogUtil.d(TAG, "v = " + v);

		menu.setHeaderTitle(R.string.bookmark_opt);
		// registerForContextMenu in setListener ties this menu to the bookmark list only.
		menu.add(0, CONTEXT_MENU_ITEM_DELETE, 0, R.string.delete_bookmark);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		LogUtil.d(TAG, "position=" + menuInfo.position + ", id=" + menuInfo.id
				+ ", targetView=" + menuInfo.targetView);

		switch (item.getItemId()) {
		case CONTEXT_MENU_ITEM_DELETE:
			LogUtil.d(TAG, "delete item.");

			// menuInfo.position indexes mBookmarkAdapter, so the bean matches the long-pressed
			// row. This path deletes without a confirm dialog, and the adapter is changed only
			// when the DAO reports more than zero rows deleted.
			BookmarkBean bean = this.mBookmarkAdapter.getItem(menuInfo.position);
			if (this.mBookmarkDao.delete(bean) > 0) {
				Toast.makeText(this, R.string.delete_bookmark_success,
						Toast.LENGTH_SHORT).show();
				this.mBookmarkAdapter.remove(bean);
				this.mBookmarkAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Reruns the loader so a finished download shows up in the list.
	 */
	private class DownloadCompletedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			execInitTask();
		}
	}

	private void findViews() {
		mBackBtn = (TextView) findViewById(R.id.titleBack);
		mTitle = (TextView) findViewById(R.id.title);
		mTwoDimCodeBtn = (ImageView) findViewById(R.id.two_dimensional_code_scan);
		mWebSiteUrlEt = (EditText) findViewById(R.id.website_url_et);
		mWebSiteTitleEt = (EditText) findViewById(R.id.website_title_et);
		mOpenWebSiteBtn = (Button) findViewById(R.id.open_website_btn);
		mSearchBtn = (Button) findViewById(R.id.search_btn);
		mAddToBookmarkBtn = (Button) findViewById(R.id.add_to_bookmark);
		mBookmarkListView = (ListView) findViewById(R.id.bookmark_list);
		mDownloadListView = (ListView) findViewById(R.id.download_list);

		mBookmarkContentView = findViewById(R.id.bookmark_content);
		mBookmarkManage = (TextView) findViewById(R.id.manage_bookmark);
		mDownloadManage = (TextView) findViewById(R.id.manage_download);
		mNoDataView = findViewById(R.id.no_data);
	}

	/**
	 * Only the bookmark list gets item clicks and the context menu; download rows are handled
	 * through DownloadAdapter's callback.
	 */
	private void setListener() {
		mBackBtn.setOnClickListener(this);
		mTwoDimCodeBtn.setOnClickListener(this);
		mTitle.setOnClickListener(this);

		mTwoDimCodeBtn.setImageResource(R.drawable.title_btn_two_code);
		mOpenWebSiteBtn.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		mAddToBookmarkBtn.setOnClickListener(this);

		mBookmarkListView.setOnItemClickListener(this);
		mBookmarkListView.setOnItemLongClickListener(this);
		this.registerForContextMenu(mBookmarkListView);

		mDownloadManage.setOnClickListener(this);
		mBookmarkManage.setOnClickListener(this);
	}

	/**
	 * 执行初始化加载书签与下载列表的任务
	 * */
	private void execInitTask() {
		// A running task is left alone, so calls during a load do nothing. Otherwise a new
		// instance is made, because an AsyncTask instance can execute only once.
		if (mTask == null
				|| mTask.getStatus() != AsyncTask.Status.RUNNING) {
			// 任务实例为空或者不在运行状态时去启动此任务实例
			mTask = new InitTask();
			mTask.execute();
		}
	}

	/**
	 * Reads both lists in doInBackground and builds the adapters in onPostExecute on the main
	 * thread, where touching views is allowed.
	 */
	class InitTask extends AsyncTask<Void, Void, Void> {
		private List<DownloadBean> downloadList;
		private List<BookmarkBean> bookmarkList;

		@Override
		protected Void doInBackground(Void... params) {
			bookmarkList = mBookmarkDao.getHistoryList();
			downloadList = mDownloadDao.getDownloadList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The bookmark callback's remove asks for confirmation first, and lookup opens the
			// bookmark's URL through openUrl.
			mBookmarkAdapter = new BookmarkAdapter(BookmarkActivity.this, 0,
					bookmarkList, new BookmarkAdapter.Callback() {

						@Override
						public void remove(BookmarkBean toDelete) {
							showAlertDialog(
									getText(R.string.confirm_delete_bookmark_msg),
									toDelete);
						}

						@Override
						public void lookup(BookmarkBean toQuery) {
							openUrl(toQuery.getURL());
						}
					});

			mBookmarkListView.setAdapter(mBookmarkAdapter);

			mDownloadAdapter = new DownloadAdapter(BookmarkActivity.this, 0,
					downloadList, new DownloadAdapter.Callback() {

						@Override
						public void lookup(DownloadBean dowloadInfo) {
							Intent intent = null;
							try {
                                String uriStr = "file://" + dowloadInfo.getSavePath();
                                Uri uri = Uri.parse(uriStr);
								intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							} catch (Exception e) {
                                // 若直接打开文件错误，则尝试使用浏览器打开本地文件
								intent.setClassName("com.android.browser",
										"com.android.browser.BrowserActivity");
								// Second try sends the same intent to the named browser activity;
								// if that also throws, a toast says the file cannot be opened.
								try {
									startActivity(intent);
								} catch (Exception e1) {
									// 浏览器也无法打开时提示用户
									Toast.makeText(BookmarkActivity.this, "无法打开此文件",
											Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void delete(DownloadBean dowloadInfo) {
							// Confirmation first; on confirm, the dialog removes the entry from
							// the adapter and the DAO.
							showAlertDialog(
									getText(R.string.bookmark_confirm_deleting),
									dowloadInfo);
						}
					});
			mDownloadListView.setAdapter(mDownloadAdapter);

			// The empty view reflects the list of the tab that is showing.
			showOrHideNoDataView((mDownloadListView.getVisibility() == View.VISIBLE
					? mDownloadAdapter : mBookmarkAdapter).getCount() == 0);
		}
	}

	/**
	 * 显示提示对话框
	 * */
	private void showAlertDialog(CharSequence msg) {

		// Message dialog with a single button that only closes it; it cannot be dismissed any
		// other way.
		AlertDialog.Builder builder = new AlertDialog.Builder(BookmarkActivity.this);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton(getText(R.string.i_know),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 显示提示对话框
	 * */
	private void showAlertDialog(CharSequence msg, final Object toDelete) {

		// setCancelable(false) leaves only the two buttons to close it. On confirm, the runtime
		// type of toDelete picks which adapter and DAO are changed, and any other type changes
		// nothing. The row leaves the adapter before the DAO delete, whatever that delete returns.
		AlertDialog.Builder builder = new AlertDialog.Builder(BookmarkActivity.this);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton(getText(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								if (toDelete instanceof DownloadBean) {
									mDownloadAdapter
											.remove((DownloadBean) toDelete);
									mDownloadAdapter.notifyDataSetChanged();
									mDownloadDao
											.delete((DownloadBean) toDelete);

								} else if (toDelete instanceof BookmarkBean) {
									mBookmarkAdapter
											.remove((BookmarkBean) toDelete);
									mBookmarkAdapter.notifyDataSetChanged();
									mBookmarkDao.delete((BookmarkBean) toDelete);
								}

							}
						})
				.setNegativeButton(getText(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 打开网页
	 * */
	private void openUrl(String url) {
		// Nothing is loaded here: the URL goes out in an "action.reload.url" broadcast and this
		// screen closes.
		Intent intent = new Intent("action.reload.url");
		intent.putExtra("url", url);
		sendBroadcast(intent);
		finish();
	}

	private void toastNotEmpty() {
		Toast.makeText(BookmarkActivity.this, R.string.not_empty, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manage_bookmark:
			switchManageView(TAB_MANAGE_BOOKMARK);
			break;
		case R.id.manage_download:
			switchManageView(TAB_MANAGE_DOWNLOAD);
			break;
		case R.id.open_website_btn:
			// 打开网页
			try {
				String url = mWebSiteUrlEt.getText().toString();
				LogUtil.d(TAG, "open website url: " + url);
				// Empty text shows the not-empty toast. An http or https URL opens as typed;
				// anything else, such as a host typed without a scheme or a plain word, becomes a
				// search URL built by UrlUtil.getBaiduSearchUrl with utf-8.
				if (TextUtils.isEmpty(url)) {
					// 提示用户输入网址
					toastNotEmpty();
					break;
				}
				if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
					openUrl(url);
					break;
				}
				// 不是网址时当作关键字搜索
				url = UrlUtil.getBaiduSearchUrl(url, "utf-8");
				openUrl(url);
			} catch (Exception e) {
				// Any exception while reading, building or sending the URL falls back to the
				// not-empty toast.
				toastNotEmpty();
			}
			break;
		case R.id.search_btn:
			// 搜索
			try {
				// The title field doubles as the keyword box for search.
				String key = mWebSiteTitleEt.getText().toString();
				if (TextUtils.isEmpty(key)) {
					// 提示用户输入关键字
					toastNotEmpty();
					break;
				}
				String url = UrlUtil.getBaiduSearchUrl(key, "utf-8");

				openUrl(url);
			} catch (Exception e) {
				Toast.makeText(BookmarkActivity.this, R.string.not_empty, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.add_to_bookmark:
			// 加入书签
			try {
				String url = mWebSiteUrlEt.getText().toString();
				String title = mWebSiteTitleEt.getText().toString();
				// A bookmark needs both a URL and a title; if either is empty, nothing is saved.
				if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
					// 提示用户输入关键或网址
					toastNotEmpty();
					break;
				}
				long time = System.currentTimeMillis();
                // 标题，URL 一起更新
				int result = mBookmarkDao.updateOrAdd(title, url, time);

				// updateOrAdd's result picks the toast: below zero is a repeat, zero an update,
				// above zero a new bookmark. Only the last case reloads the lists.
				if (result < 0) {
					Toast.makeText(BookmarkActivity.this,
							R.string.home_bookmark_repeat,
							Toast.LENGTH_SHORT).show();
				} else if (result == 0) {
					// 重复提交时，即使被更新，也提示
					Toast.makeText(BookmarkActivity.this,
							R.string.update_bookmark_success,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(BookmarkActivity.this,
							R.string.home_add_to_bookmark_success,
							Toast.LENGTH_SHORT).show();

					execInitTask();
				}

			} catch (Exception e) {
				// 保存失败（如数据库出错）时不再提示输入为空
				Toast.makeText(BookmarkActivity.this, "书签保存失败",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.titleBack:
			finish();
			break;
		case R.id.two_dimensional_code_scan:
			// 进入扫描二维码界面
			Intent intent = new Intent(this, CaptureActivity.class);
			// Request code 0 is what onActivityResult checks for.
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows one tab and hides the other with INVISIBLE, which keeps its layout space, then
	 * retitles the screen. The empty view follows the shown tab's adapter count; while that
	 * adapter is null it is left alone until onPostExecute sets it.
	 */
	private void switchManageView(int tabFlag) {
		if (tabFlag == TAB_MANAGE_BOOKMARK) {
			mTitle.setText(R.string.bookmark_manage);
			mBookmarkContentView.setVisibility(View.VISIBLE);
			mDownloadListView.setVisibility(View.INVISIBLE);
			if (mBookmarkAdapter != null) {
				showOrHideNoDataView(mBookmarkAdapter.getCount() == 0);
			}
		} else if (tabFlag == TAB_MANAGE_DOWNLOAD) {
			mTitle.setText(R.string.download_manage);
			mBookmarkContentView.setVisibility(View.INVISIBLE);
			mDownloadListView.setVisibility(View.VISIBLE);
			if (mDownloadAdapter != null) {
				showOrHideNoDataView(mDownloadAdapter.getCount() == 0);
			}
		}
	}

	private void showOrHideNoDataView(boolean show) {
		if (show) {
			mNoDataView.setVisibility(View.VISIBLE);
		} else {
			mNoDataView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// 打开选中所选的网址
		String url = this.mBookmarkAdapter.getItem(position).getURL();
		// position indexes mBookmarkAdapter, the adapter behind this list.
		openUrl(url);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int postion, long id) {
		LogUtil.d(TAG, "onItemLongClick(), view = " + view + ", pos="
				+ postion);
		// Returning false leaves the long press unhandled, so the list goes on to show the context
		// menu registered for it.
		return false;
	}
}
