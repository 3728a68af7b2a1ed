/*
 * Drives the app's screens under Robolectric, with each test starting from the home screen that a
 * fresh AppHost reaches on a first start. The tests stand in for the WebView by calling its
 * shadow's clients directly (link overrides, errors, progress, downloads, file chooser), and read
 * back the activities the app starts through the host's nextStarted. Private members such as the
 * top menu and the exit popup are reached with AppHost.field. Helpers wait on the host until a URL
 * has loaded or an activity has been started, so that no assertion runs before the app has
 * reacted.
 */
package com.kelin.booksign9986;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.kelin.booksign9986.dao.BookmarkDao;
import com.kelin.booksign9986.dao.DownloadDao;
import com.kelin.booksign9986.ui.AboutActivity;
import com.kelin.booksign9986.ui.BookmarkActivity;
import com.kelin.booksign9986.ui.ErrorActivity;
import com.kelin.booksign9986.ui.MainActivity;
import com.linc.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

/** Jobs 4-11 and 13-16: the screens' controls, from the home screen that a first start reaches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

	/**
	 * Recreated before every test by setUp, so no test sees another test's screens, loads or
	 * started intents.
	 */
	private AppHost mHost;
	private MainActivity mHome;
	/**
	 * The home screen's page view; its shadow records every load, reload and goBack that the tests
	 * count.
	 */
	private WebView mWeb;

	@Before
	public void setUp() throws Exception {
		mHost = new AppHost();
		mHome = mHost.home();
		mWeb = (WebView) mHome.findViewById(R.id.webview);
	}

	/** A link tapped in the page. */
	private void tapLink(String url) throws Exception {
		// Calls the app's own WebViewClient, as a tap in the page would. The app then either loads
		// the URL in place or starts another activity, and the wait ends on whichever of the two
		// happens first.
		shadowOf(mWeb).getWebViewClient().shouldOverrideUrlLoading(mWeb, url);
		mHost.waitFor(() -> url.equals(shadowOf(mWeb).getLastLoadedUrl())
				|| shadowOf(mHost.app).peekNextStartedActivity() != null);
	}

	private void waitForLoad(String url) throws Exception {
		// The assertion after the wait makes a timed-out wait fail and report the URL that did
		// load.
		mHost.waitFor(() -> url.equals(shadowOf(mWeb).getLastLoadedUrl()));
		assertEquals(url, shadowOf(mWeb).getLastLoadedUrl());
	}

	private boolean atHome() {
		// All three must hold: the flipper shows its first child, the title's back control is
		// invisible and the bottom bar is visible.
		return ((ViewFlipper) mHome.findViewById(R.id.content_parent)).getDisplayedChild() == 0
				&& mHome.findViewById(R.id.titleBack).getVisibility() == View.INVISIBLE
				&& mHome.findViewById(R.id.bottom_bar).getVisibility() == View.VISIBLE;
	}

	private int bottomIcon(int item) {
		ImageView icon = (ImageView) mHome.findViewById(item).findViewById(R.id.icon);
		// The bottom-bar item's icon is compared by the resource it was created from, which is how
		// the enabled and disabled variants are told apart.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private void clickDialogButton(int which) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Presses a button on the newest dialog, then idles so that the button's handler has run
		// before the caller asserts.
		dialog.getButton(which).performClick();
		mHost.idle();
	}

	@Test
	public void backForwardHomeTitleAndBackKeyControlTheWebView() throws Exception {
		// On a fresh home screen the back button shows its disabled icon.
		assertEquals(R.drawable.bottombar_backward_un, bottomIcon(R.id.back_btn));
		tapLink("http://sms.booksign.example/9986/news.html");
		assertFalse(atHome());

		// the page finished loading with history behind it: the back button looks enabled
		shadowOf(mWeb).setCanGoBack(true);
		// Reporting 100 percent progress makes the bar restyle itself: with canGoBack set, back
		// gets its normal icon and white text.
		shadowOf(mWeb).getWebChromeClient().onProgressChanged(mWeb, 100);
		assertEquals(R.drawable.bottombar_backward_normal, bottomIcon(R.id.back_btn));
		assertEquals(Color.WHITE, ((TextView) mHome.findViewById(R.id.back_btn).findViewById(R.id.title))
				.getCurrentTextColor());
		// Forward keeps its disabled icon because the shadow's forward history was never set.
		assertEquals(R.drawable.bottombar_previous_un, bottomIcon(R.id.forward_btn));

		// A title tap on a loaded page reloads it once.
		mHome.findViewById(R.id.title).performClick();
		assertEquals(1, shadowOf(mWeb).getReloadInvocations());

		// While history exists, the bar's back button and the back key each call goBack once,
		// giving a count of 2.
		mHome.findViewById(R.id.back_btn).performClick();
		assertEquals(1, shadowOf(mWeb).getGoBackInvocations());
		mHome.onBackPressed();
		assertEquals(2, shadowOf(mWeb).getGoBackInvocations());

		shadowOf(mWeb).setCanGoBack(false);
		// With no history left, the back key returns to home. A title tap at home does not reload,
		// so the count stays at 1.
		mHome.onBackPressed();
		assertTrue(atHome());
		mHome.findViewById(R.id.title).performClick();
		assertEquals(1, shadowOf(mWeb).getReloadInvocations());

		// From a loaded page, both titleBack and the home button return to home.
		tapLink("http://sms.booksign.example/9986/book.html");
		mHome.findViewById(R.id.titleBack).performClick();
		assertTrue(atHome());
		tapLink("http://sms.booksign.example/9986/music.html");
		mHome.findViewById(R.id.home_btn).performClick();
		assertTrue(atHome());
	}

	@Test
	public void specialLinksGoToTheirSystemScreens() throws Exception {
		// An sms: link becomes a SENDTO intent to smsto: with the percent-decoded body in
		// sms_body.
		tapLink("sms:10086?body=%E4%BD%A0%E5%A5%BD");
		Intent sms = mHost.nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10086", sms.getDataString());
		assertEquals("你好", sms.getStringExtra("sms_body"));

		// With no body in the link, sms_body is the empty string and not absent.
		tapLink("sms:10010");
		assertEquals("", mHost.nextStarted().getStringExtra("sms_body"));

		for (String link : new String[] { "tel:13800138000", "wtai://wp/mc;13800138000" }) {
			tapLink(link);
			Intent dial = mHost.nextStarted();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals("tel:13800138000", dial.getDataString());
		}

		// An https page, other app schemes and a video file are each passed on as VIEW intents
		// with the link unchanged.
		for (String link : new String[] { "https://m.example/pay", "mqqwpa://im/chat", "taobao://item",
				"http://v.example/a.mp4" }) {
			tapLink(link);
			Intent view = mHost.nextStarted();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(link, view.getDataString());
		}
	}

	@Test
	public void pageErrorOpensErrorScreenWhoseButtonTogglesTheText() throws Exception {
		// Error code -2 from the WebViewClient makes home start the error screen; the screen's
		// text includes the code and is hidden at first.
		shadowOf(mWeb).getWebViewClient().onReceivedError(mWeb, -2, "net::ERR_NAME_NOT_RESOLVED",
				"http://bad.example/");
		mHost.idle();
		Activity error = mHost.follow();
		assertTrue(error instanceof ErrorActivity);
		TextView text = (TextView) error.findViewById(R.id.show_error_msg_et);
		assertTrue(text.getText().toString().contains("errorCode: -2"));
		assertEquals(View.GONE, text.getVisibility());
		// The button toggles the text, so a second click hides it again.
		error.findViewById(R.id.show_error_msg_btn).performClick();
		assertEquals(View.VISIBLE, text.getVisibility());
		error.findViewById(R.id.show_error_msg_btn).performClick();
		assertEquals(View.GONE, text.getVisibility());

		// Scanning is refused on the error screen with a toast, and no activity is started.
		error.findViewById(R.id.two_dimensional_code_scan).performClick();
		assertEquals("出错页面不能扫描", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mHost.app).getNextStartedActivity());
		error.findViewById(R.id.titleBack).performClick();
		assertTrue(error.isFinishing());
	}

	/** Opens the title bar's menu and clicks one item. */
	private void topMenu(int item) throws Exception {
		// Clicking the title's code area opens the top menu. Its item views are reached through
		// the private fields mTopMenu and root instead of through the activity's own views.
		mHome.findViewById(R.id.two_dimen_code_parent).performClick();
		View root = (View) AppHost.field(AppHost.field(mHome, "mTopMenu"), "root");
		root.findViewById(item).performClick();
		// Idling lets the item's action run, for example queuing the activity it starts.
		mHost.idle();
	}

	private String topMenuLabel() throws Exception {
		// Opens the menu only to read the toggle item's current label, then dismisses it so that
		// the next topMenu call opens it again from closed.
		mHome.findViewById(R.id.two_dimen_code_parent).performClick();
		Object menu = AppHost.field(mHome, "mTopMenu");
		String label = ((TextView) ((View) AppHost.field(menu, "root")).findViewById(R.id.iv_show_or_hide_bottom_bar))
				.getText().toString();
		((com.kelin.booksign9986.widget.TopMenu) menu).dismiss();
		return label;
	}

	@Test
	public void topMenuItemsOpenTheirScreens() throws Exception {
		// The toggle label flips each time and the bar follows it: it goes GONE after the first
		// click and VISIBLE after the second.
		assertEquals("隐藏底栏", topMenuLabel());
		topMenu(R.id.iv_show_or_hide_bottom_bar);
		assertEquals(View.GONE, mHome.findViewById(R.id.bottom_bar).getVisibility());
		assertEquals("显示底栏", topMenuLabel());
		topMenu(R.id.iv_show_or_hide_bottom_bar);
		assertEquals(View.VISIBLE, mHome.findViewById(R.id.bottom_bar).getVisibility());

		// The code item starts the capture screen.
		topMenu(R.id.iv_two_dimen_code);
		assertEquals(CaptureActivity.class.getName(), mHost.nextStarted().getComponent().getClassName());

		// Favorites and the download manager start the same BookmarkActivity; only
		// EXTRA_TO_DOWNLOAD tells the two apart.
		topMenu(R.id.iv_favorites);
		Intent favorites = mHost.nextStarted();
		assertEquals(BookmarkActivity.class.getName(), favorites.getComponent().getClassName());
		assertFalse(favorites.getBooleanExtra(BookmarkActivity.EXTRA_TO_DOWNLOAD, false));
		topMenu(R.id.iv_download_manager);
		assertTrue(mHost.nextStarted().getBooleanExtra(BookmarkActivity.EXTRA_TO_DOWNLOAD, false));
		topMenu(R.id.iv_about);
		assertEquals(AboutActivity.class.getName(), mHost.nextStarted().getComponent().getClassName());

		// The finish item finishes the home screen itself.
		topMenu(R.id.iv_finish);
		assertTrue(mHome.isFinishing());
	}

	@Test
	public void shareSendsTitleAndUrlWithoutTheSessionId() throws Exception {
		BookSignApplication app = (BookSignApplication) mHost.app;
		// Only the sid parameter and its leading & are cut from the shared URL. For example,
		// "...index.html?a=1&sid=ABC123" is sent as "...index.html?a=1", after the leading text
		// and comma.
		app.getDataObj().setUrl("http://sms.booksign.example/9986/index.html?a=1&sid=ABC123");
		topMenu(R.id.iv_share);
		Intent chooser = mHost.nextStarted();
		// The SEND intent travels inside a chooser, as its EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("书签导航, http://sms.booksign.example/9986/index.html?a=1",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Scans a QR code holding the text with the scanner stand-in, started from the trigger. */
	private void scan(Activity from, View trigger, String text) throws Exception {
		// UTF-8 is set as the character set so that non-ASCII text such as the Chinese card text
		// survives encoding at 240 by 240.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
				java.util.Map.of(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
		Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		// Each matrix cell becomes one black or white pixel. The PNG is saved and its path is put
		// in the system property that CaptureActivity.FRAME_SETTING names, so the capture screen
		// works from this image.
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				frame.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		File png = new File("target/qr-frame.png");
		Files.write(png.toPath(), out.toByteArray());
		System.setProperty(CaptureActivity.FRAME_SETTING, png.getAbsolutePath());

		// The trigger's click queues the request. The host runs CaptureActivity with that intent,
		// and its result code and data are handed back to the requesting screen, as
		// onActivityResult would be.
		trigger.performClick();
		Intent request = mHost.nextStarted();
		Activity capture = mHost.start(CaptureActivity.class, request);
		shadowOf(from).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		mHost.idle();
	}

	@Test
	public void scanLoadsAWebLinkAtHomeAndToastsOtherText() throws Exception {
		mHome.findViewById(R.id.two_dimen_code_parent).performClick();
		View root = (View) AppHost.field(AppHost.field(mHome, "mTopMenu"), "root");
		// An http result scanned from home's menu loads in the page view.
		scan(mHome, root.findViewById(R.id.iv_two_dimen_code), "http://sms.booksign.example/9986/qr.html");
		waitForLoad("http://sms.booksign.example/9986/qr.html");

		// an https link goes on to the browser, as the page's https links do
		AboutActivity about = mHost.start(AboutActivity.class, new Intent());
		// Scanned from the about screen, an https result finishes that screen and starts a VIEW
		// intent for the link.
		scan(about, about.findViewById(R.id.two_dimen_code_parent), "https://sms.booksign.example/9986/about-qr.html");
		assertTrue(about.isFinishing());
		assertEquals("https://sms.booksign.example/9986/about-qr.html", mHost.nextStarted().getDataString());
		// The menu is opened again and its root read again before the next scan from home.
		mHome.findViewById(R.id.two_dimen_code_parent).performClick();
		root = (View) AppHost.field(AppHost.field(mHome, "mTopMenu"), "root");
		scan(mHome, root.findViewById(R.id.iv_two_dimen_code), "https://sms.booksign.example/9986/qr.html");
		assertEquals("https://sms.booksign.example/9986/qr.html", mHost.nextStarted().getDataString());

		BookmarkActivity bookmarks = mHost.start(BookmarkActivity.class, new Intent());
		// The bookmark screen treats an https result the same way as the about screen does.
		scan(bookmarks, bookmarks.findViewById(R.id.two_dimensional_code_scan), "https://sms.booksign.example/9986/bm-qr.html");
		assertTrue(bookmarks.isFinishing());
		assertEquals("https://sms.booksign.example/9986/bm-qr.html", mHost.nextStarted().getDataString());

		bookmarks = mHost.start(BookmarkActivity.class, new Intent());
		// Text that is not a link is shown in a toast after a fixed prefix, and the screen stays
		// open.
		scan(bookmarks, bookmarks.findViewById(R.id.two_dimensional_code_scan), "会员卡 9986");
		assertEquals("扫描结果为：\n会员卡 9986", ShadowToast.getTextOfLatestToast());
		assertFalse(bookmarks.isFinishing());
	}

	private BookmarkActivity bookmarks(Intent intent) throws Exception {
		// The adapter field is set only once the screen's list has loaded, so the wait keeps
		// callers from reading an empty list.
		BookmarkActivity activity = mHost.start(BookmarkActivity.class, intent);
		mHost.waitFor(() -> AppHost.field(activity, "mBookmarkAdapter") != null);
		return activity;
	}

	private void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	@Test
	public void bookmarkScreenOpensUrlsAndSearches() throws Exception {
		BookmarkActivity activity = mHost.start(BookmarkActivity.class, new Intent());
		// With nothing typed, opening shows a prompt toast and the screen stays.
		activity.findViewById(R.id.open_website_btn).performClick();
		assertEquals("请输入网址或关键字", ShadowToast.getTextOfLatestToast());

		// A typed URL finishes the screen and loads at home unchanged.
		type(activity, R.id.website_url_et, "http://sms.booksign.example/9986/typed.html");
		activity.findViewById(R.id.open_website_btn).performClick();
		assertTrue(activity.isFinishing());
		waitForLoad("http://sms.booksign.example/9986/typed.html");

		activity = mHost.start(BookmarkActivity.class, new Intent());
		// Text that is not a URL becomes a search URL: UTF-8 percent-encoding plus cl=3. For
		// example, 天气 becomes wd=%E5%A4%A9%E6%B0%94.
		type(activity, R.id.website_url_et, "天气");
		activity.findViewById(R.id.open_website_btn).performClick();
		waitForLoad("http://www.baidu.com.cn/s?wd=%E5%A4%A9%E6%B0%94&cl=3");

		activity = mHost.start(BookmarkActivity.class, new Intent());
		// The search button reads the title field, not the address field.
		type(activity, R.id.website_title_et, "音乐");
		activity.findViewById(R.id.search_btn).performClick();
		waitForLoad("http://www.baidu.com.cn/s?wd=%E9%9F%B3%E4%B9%90&cl=3");
	}

	@Test
	public void bookmarksAreAddedListedOpenedAndDeleted() throws Exception {
		// The url and title extras fill the fields. The empty list shows the no_data view.
		Intent fromHome = new Intent().putExtra("url", "http://sms.booksign.example/9986/news.html")
				.putExtra("title", "新闻");
		BookmarkActivity activity = bookmarks(fromHome);
		ListView list = (ListView) activity.findViewById(R.id.bookmark_list);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());

		// The first add shows the added toast and gives one row, which hides no_data. The second
		// add with the same title shows the updated toast instead.
		activity.findViewById(R.id.add_to_bookmark).performClick();
		assertEquals("已加入书签", ShadowToast.getTextOfLatestToast());
		mHost.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(View.GONE, activity.findViewById(R.id.no_data).getVisibility());
		activity.findViewById(R.id.add_to_bookmark).performClick();
		assertEquals("书签已更新", ShadowToast.getTextOfLatestToast());
		// An empty title is refused with the same prompt as an empty address.
		type(activity, R.id.website_title_et, "");
		activity.findViewById(R.id.add_to_bookmark).performClick();
		assertEquals("请输入网址或关键字", ShadowToast.getTextOfLatestToast());

		// Two bookmarks are written straight through the DAO. A fresh screen then lists three, and
		// populateItems builds the row views that getChildAt needs.
		BookmarkDao.getInstance(mHost.app).updateOrAdd("读书", "http://sms.booksign.example/9986/book.html", 1L);
		BookmarkDao.getInstance(mHost.app).updateOrAdd("游戏", "http://sms.booksign.example/9986/game.html", 1L);
		activity = bookmarks(new Intent());
		ListView rows = (ListView) activity.findViewById(R.id.bookmark_list);
		shadowOf(rows).populateItems();
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("http://sms.booksign.example/9986/book.html",
				((TextView) rows.getChildAt(1).findViewById(R.id.website)).getText().toString());

		// long-press menu: delete the first row
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(rows.getChildAt(0), 0, 0);
		// A proxy MenuItem answers getMenuInfo with row 0's info and getItemId with 0; every other
		// call returns null.
		MenuItem delete = (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(),
				new Class<?>[] { MenuItem.class }, (proxy, method, args) -> method.getName().equals("getMenuInfo")
						? info : method.getName().equals("getItemId") ? 0 : null);
		activity.onContextItemSelected(delete);
		assertEquals("书签已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows.getAdapter().getCount());

		// the row's delete button asks first
		shadowOf(rows).populateItems();
		// The row's delete button needs the dialog's positive button before the DAO drops to one
		// bookmark.
		rows.getChildAt(0).findViewById(R.id.del_btn).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, BookmarkDao.getInstance(mHost.app).getHistoryList().size());

		// tapping a row opens it at home
		shadowOf(rows).populateItems();
		// Tapping the remaining row (game.html) finishes the screen and loads that row at home.
		shadowOf(rows).performItemClick(0);
		assertTrue(activity.isFinishing());
		waitForLoad("http://sms.booksign.example/9986/game.html");
	}

	@Test
	public void downloadTabListsFilesWithSizeOpensAndDeletesThem() throws Exception {
		// 1572864 bytes divided by 1048576 gives 1.5, and the row shows it with two decimals as
		// "1.50MB".
		DownloadDao.getInstance(mHost.app).create("a.png", "/sdcard/kelin/9986/download/a.png", 1572864L);
		BookmarkActivity activity = bookmarks(new Intent().putExtra(BookmarkActivity.EXTRA_TO_DOWNLOAD, true));
		// EXTRA_TO_DOWNLOAD switches the screen's title to the download manager.
		assertEquals("下载管理", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.no_data).getVisibility());
		ListView list = (ListView) activity.findViewById(R.id.download_list);
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		assertEquals("1.50MB", ((TextView) row.findViewById(R.id.appSize)).getText().toString());

		// Look-up starts a VIEW intent on a file: URI built from the saved path.
		row.findViewById(R.id.look_up_btn).performClick();
		Intent open = mHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("file:///sdcard/kelin/9986/download/a.png", open.getDataString());
		// neither a viewer nor the browser: a toast, and the screen stays
		shadowOf(mHost.app).checkActivities(true);
		// With checkActivities on, starting an intent that nothing resolves fails. The app answers
		// with a toast and keeps the screen. Turning it off again lets later starts be recorded.
		row.findViewById(R.id.look_up_btn).performClick();
		assertEquals("无法打开此文件", ShadowToast.getTextOfLatestToast());
		shadowOf(mHost.app).checkActivities(false);

		// After the confirmation, both the list and the DAO are empty.
		row.findViewById(R.id.del_btn).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(DownloadDao.getInstance(mHost.app).getDownloadList().isEmpty());

		// the label follows the download list, not the bookmarks
		BookmarkDao.getInstance(mHost.app).updateOrAdd("读书", "http://sms.booksign.example/9986/book.html", 1L);
		// no_data shows although a bookmark exists, because this tab checks downloads only.
		activity = bookmarks(new Intent().putExtra(BookmarkActivity.EXTRA_TO_DOWNLOAD, true));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());
	}

	@Test
	public void pageDownloadAsksThenViewsTheFile() throws Exception {
		// A download from the page first asks in a titled dialog and starts nothing. The positive
		// button then starts a VIEW intent on the download URL.
		shadowOf(mWeb).getDownloadListener().onDownloadStart("http://sms.booksign.example/9986/a.apk", "ua", "",
				"application/vnd.android.package-archive", 10L);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("下载提示", shadowOf(dialog).getTitle().toString());
		assertNull(shadowOf(mHost.app).getNextStartedActivity());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent view = mHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://sms.booksign.example/9986/a.apk", view.getDataString());
	}

	@Test
	public void fileChooserHandsThePickedFileBackToThePage() throws Exception {
		// The one-element array lets the lambda store the URI the page would receive.
		Uri[] picked = new Uri[1];
		ValueCallback<Uri> callback = value -> picked[0] = value;
		Object client = shadowOf(mWeb).getWebChromeClient();
		// openFileChooser is looked up and called by reflection on the app's client class, as the
		// WebView would call it.
		java.lang.reflect.Method open = client.getClass().getMethod("openFileChooser", ValueCallback.class, String.class);
		open.setAccessible(true);
		open.invoke(client, callback, "");
		// The chooser wraps a GET_CONTENT request.
		Intent chooser = mHost.nextStarted();
		Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());

		// The picked file's URI, delivered as home's activity result, reaches the page's callback
		// unchanged.
		shadowOf(mHome).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("file:///sdcard/a.txt")));
		assertEquals(Uri.parse("file:///sdcard/a.txt"), picked[0]);
	}

	@Test
	public void aboutShowsTheDescriptionAndLoadsTheApplyLinkAtHome() throws Exception {
		AboutActivity about = mHost.start(AboutActivity.class, new Intent());
		// With the start data, the description shows, the help view is visible and the button
		// offers to apply. Clicking it finishes the screen and loads the apply page with id=9986
		// at home.
		assertTrue(((TextView) about.findViewById(R.id.website_desc)).getText().toString().contains("kelink.com"));
		assertEquals(View.VISIBLE, about.findViewById(R.id.about_help).getVisibility());
		assertEquals("申请应用", ((TextView) about.findViewById(R.id.applay_app)).getText().toString());
		about.findViewById(R.id.applay_app).performClick();
		assertTrue(about.isFinishing());
		waitForLoad("http://sms.booksign.example/APP/ApplyApp.aspx?id=9986");

		BookSignApplication app = (BookSignApplication) mHost.app;
		// After the welcome images are cleared and a description is set, help is hidden and the
		// button returns home, loading index.html.
		app.getDataObj().setWelcome_images(null);
		app.getDataObj().setDesc_info("书签导航");
		about = mHost.start(AboutActivity.class, new Intent());
		assertEquals(View.GONE, about.findViewById(R.id.about_help).getVisibility());
		assertEquals("返回首页", ((TextView) about.findViewById(R.id.applay_app)).getText().toString());
		about.findViewById(R.id.applay_app).performClick();
		assertTrue(about.isFinishing());
		waitForLoad("http://sms.booksign.example/9986/index.html");
		about = mHost.start(AboutActivity.class, new Intent());
		// titleBack just finishes the screen.
		about.findViewById(R.id.titleBack).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void backKeyAndMenuKeyToggleTheExitMenuWhoseItemQuits() throws Exception {
		// the menu key on a fresh home screen: Android calls onCreateOptionsMenu, then onMenuOpened
		android.view.Menu options = new org.robolectric.fakes.RoboMenu();
		// The first onMenuOpened shows the private mPopMenu popup and the second hides it. The
		// back key then toggles it the same way.
		mHome.onCreateOptionsMenu(options);
		mHome.onMenuOpened(0, options);
		android.widget.PopupWindow menu = (android.widget.PopupWindow) AppHost.field(mHome, "mPopMenu");
		assertTrue(menu.isShowing());
		mHome.onMenuOpened(0, options);
		assertFalse(menu.isShowing());
		mHome.onBackPressed();
		assertTrue(menu.isShowing());
		mHome.onBackPressed();
		assertFalse(menu.isShowing());

		// the back key on another fresh home screen shows it from its first press
		MainActivity other = mHost.start(MainActivity.class, new Intent());
		// A separate, fresh home screen shows the popup on the first back press.
		other.onBackPressed();
		assertTrue(((android.widget.PopupWindow) AppHost.field(other, "mPopMenu")).isShowing());

		mHome.onMenuOpened(0, options);
		// The exit item dismisses the popup and finishes home.
		menu.getContentView().findViewById(R.id.menu_exit).performClick();
		assertFalse(menu.isShowing());
		assertTrue(mHome.isFinishing());
	}

	@Test
	public void publicWebSettingsCallsChangeTheWebView() {
		android.webkit.WebSettings settings = mWeb.getSettings();
		// Each public setter is checked through the page view's WebSettings: image blocking,
		// cache-only against no-cache loading, and JavaScript.
		mHome.setBlockImage(true);
		assertTrue(settings.getBlockNetworkImage());
		mHome.setCacheMode(true);
		assertEquals(android.webkit.WebSettings.LOAD_CACHE_ONLY, settings.getCacheMode());
		mHome.setCacheMode(false);
		assertEquals(android.webkit.WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
		mHome.setJavaScript(false);
		assertFalse(settings.getJavaScriptEnabled());
	}

	@Test
	public void publicUtilityCallsWork() throws Exception {
		// call starts ACTION_CALL on a tel: URI, not a dial screen.
		com.kelin.booksign9986.util.PhoneSmsUtil.call(mHome, "10086");
		Intent call = mHost.nextStarted();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:10086", call.getDataString());
		// a phone: the device has an SMS service, whose preferred subscription is 1
		Class<?> iSms = Class.forName("com.android.internal.telephony.ISms");
		// The proxy is installed into TelephonyManager's private static sISms. Its int methods
		// return 1, boolean methods return false and all others return null.
		Field smsService = android.telephony.TelephonyManager.class.getDeclaredField("sISms");
		smsService.setAccessible(true);
		smsService.set(null, Proxy.newProxyInstance(iSms.getClassLoader(), new Class<?>[] { iSms },
				(proxy, method, args) -> method.getReturnType() == int.class ? (Object) 1
						: method.getReturnType() == boolean.class ? (Object) false : null));
		com.kelin.booksign9986.util.PhoneSmsUtil.sendSms(mHome, "10086", "查询余额");
		android.telephony.SmsManager sms = android.telephony.SmsManager.getDefault();
		// Robolectric's SmsManager shadow records the last text sent, with its address and body.
		assertEquals("10086", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("查询余额", shadowOf(sms).getLastSentTextMessageParams().getText());

		// The icon stream is closed by try-with-resources. A missing path gives null, and removed
		// storage gives null plus a toast.
		try (java.io.InputStream icon = com.kelin.booksign9986.util.SDUtil.getIconFromSD(mHome,
				"/sdcard/kelin/9986/link/news.png")) {
			assertNotNull(icon);
		}
		assertNull(com.kelin.booksign9986.util.SDUtil.getIconFromSD(mHome, "/sdcard/kelin/9986/link/none.png"));
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
		assertNull(com.kelin.booksign9986.util.SDUtil.getIconFromSD(mHome, "/sdcard/kelin/9986/link/news.png"));
		assertEquals("sdcard 不存在!", ShadowToast.getTextOfLatestToast());

		BookmarkDao dao = BookmarkDao.getInstance(mHost.app);
		// Times are in epoch seconds. An entry 25 hours old is removed by deleteOutOfDate, while
		// one 60 seconds old is kept.
		long now = System.currentTimeMillis() / 1000;
		dao.updateOrAdd("旧", "http://a.example/old", now - 25 * 60 * 60);
		dao.updateOrAdd("新", "http://a.example/new", now - 60);
		dao.deleteOutOfDate(mHome);
		assertEquals(1, dao.getHistoryList().size());
		assertEquals("新", dao.getHistoryList().get(0).getName());

		// Standard output is redirected in UTF-8 to capture what main prints, and is restored in
		// finally so that a failure does not leave it redirected.
		java.io.PrintStream stdout = System.out;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(printed, true, "UTF-8"));
		try {
			com.kelin.booksign9986.util.UrlUtil.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		// main prints one search URL built the same way as the typed searches: a percent-encoded
		// keyword plus cl=3.
		assertEquals("http://www.baidu.com.cn/s?wd=%E6%88%91%E4%BB%AC%E7%9A%84&cl=3", printed.toString("UTF-8").trim());
	}
}
