/*
 * Runs the app under Robolectric with a fresh AppHost per test, which answers the app's requests
 * from a folder of stub server files. The tests check background work end to end: the data update
 * check against the server copy of data.txt, starting the update service on boot, and push
 * notifications with their link. They also cover saving and viewing page images through the
 * long-press menu, the download service's notification ids, and cancelling a download. Worker
 * threads and the main looper are driven through the host's waitFor and idle, and private fields
 * of app objects are read by name.
 */
package com.kelin.booksign9986;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kelin.booksign9986.business.SettingManager;
import com.kelin.booksign9986.service.AdverService;
import com.kelin.booksign9986.service.CheckDataUpdateService;
import com.kelin.booksign9986.service.DownloadService;
import com.kelin.booksign9986.ui.BookmarkActivity;
import com.kelin.booksign9986.ui.MainActivity;
import com.kelin.booksign9986.ui.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/** Jobs 12 and 17-20: data update, boot, push, saving an image, cancelling a download. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {

	/**
	 * The app's bundled assets, used both as the expected starting state and as files to place on
	 * the stub server.
	 */
	private static final File ASSETS = new File("src/main/assets");

	private AppHost mHost;
	private BookSignApplication mApp;

	@Before
	public void setUp() throws Exception {
		// Each test starts from an empty SD folder, reset singletons and download-service state,
		// and an empty server folder.
		mHost = new AppHost();
		mApp = (BookSignApplication) mHost.app;
	}

	/** The bundled data with another update time, title and links, as the server holds it. */
	private static String serverData(String updateTime) throws Exception {
		// The non-greedy (?s) match ends at the first ']' after "contents", so the bundled array
		// must hold no nested bracket for the whole list to be swapped for the single video link.
		String data = new String(Files.readAllBytes(new File(ASSETS, "data.txt").toPath()), StandardCharsets.UTF_8);
		return data.replace("2026-11-01 08:00:00", updateTime)
				.replaceAll("(?s)\"contents\": \\[.*?\\]", "\"contents\": [{\"title\": \"视频\", "
						+ "\"icon\": \"http://sms.booksign.example/9986/link/video.png\", "
						+ "\"link\": \"http://sms.booksign.example/9986/video.html\"}]");
	}

	private void waitForUpdateCheck() throws Exception {
		// Waits until the update service exists and its mTask AsyncTask has finished, for at most
		// the host's 200 rounds.
		mHost.waitFor(() -> {
			CheckDataUpdateService service = mHost.running(CheckDataUpdateService.class);
			AsyncTask<?, ?, ?> task = service == null ? null : (AsyncTask<?, ?, ?>) AppHost.field(service, "mTask");
			return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
		});
	}

	@Test
	public void newerServerDataReplacesDataAndImagesAndTheHomeScreenShowsIt() throws Exception {
		// An update time later than the bundled one makes the app take the server copy, and the
		// server also gets every image the new data names so that the update can fetch them.
		String newer = serverData("2026-12-10 10:00:00");
		AppHost.serverFile("9986/data.txt", newer);
		AppHost.serverCopy(new File(ASSETS, "link/music.png"), "9986/link/video.png");
		AppHost.serverCopy(new File(ASSETS, "welcome/welcome1.png"), "9986/welcome/welcome1.png");
		AppHost.serverCopy(new File(ASSETS, "welcome/welcome2.png"), "9986/welcome/welcome2.png");

		MainActivity home = mHost.home();
		waitForUpdateCheck();

		// The data file is replaced byte for byte, the new link image is on the SD card and the
		// old news icon is gone, so the image set was replaced rather than merged.
		assertEquals(newer, new String(Files.readAllBytes(new File(mApp.getFilesDir(), "data.txt").toPath()),
				StandardCharsets.UTF_8));
		assertTrue(new File(AppHost.SD_KELIN, "9986/link/video.png").isFile());
		assertFalse(new File(AppHost.SD_KELIN, "9986/link/news.png").exists());
		assertNotNull(mApp.getIconLinkImage("video.png"));
		// An update also sets the show-guide flag to true.
		assertTrue(SettingManager.getInstance(mApp).getParam(SplashActivity.KEY_SHOW_GUIDE_VIEW, false));

		// The home screen reports the update in a dialog, and its grid now holds just the one new
		// link.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("数据已更新", shadowOf(dialog).getMessage().toString());
		GridView grid = (GridView) home.findViewById(R.id.content_grid);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("视频", ((com.kelin.booksign9986.model.IconLink) grid.getAdapter().getItem(0)).getTitle());

		// newer data without a welcome image list is taken too
		String welcomeless = serverData("2026-12-11 10:00:00").replaceAll("(?s)\"welcome_images\": \\[.*?\\],", "");
		assertFalse(welcomeless.contains("welcome_images"));
		AppHost.serverFile("9986/data.txt", welcomeless);
		// Calling onCreate again starts a fresh check by hand. The wait compares file length with
		// the UTF-8 byte count, because the text holds non-ASCII characters.
		mHost.running(CheckDataUpdateService.class).onCreate();
		File data = new File(mApp.getFilesDir(), "data.txt");
		mHost.waitFor(() -> data.length() == welcomeless.getBytes(StandardCharsets.UTF_8).length);
		assertEquals(welcomeless, new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void serverDataThatIsNotNewerOrUnreachableChangesNothing() throws Exception {
		// Server data with the same update time as the bundled copy must be ignored.
		AppHost.serverFile("9986/data.txt", serverData("2026-11-01 08:00:00"));
		mHost.home();
		waitForUpdateCheck();
		byte[] asset = Files.readAllBytes(new File(ASSETS, "data.txt").toPath());
		assertArrayEquals(asset, Files.readAllBytes(new File(mApp.getFilesDir(), "data.txt").toPath()));
		assertTrue(new File(AppHost.SD_KELIN, "9986/link/news.png").isFile());
		assertNull(ShadowAlertDialog.getLatestDialog());

		// the server without data for this app answers 404
		new File(AppHost.TEST_SERVER_ROOT, "9986/data.txt").delete();
		CheckDataUpdateService service = mHost.running(CheckDataUpdateService.class);
		// A second check by hand shows that the failed request leaves the file untouched and shows
		// no dialog.
		service.onCreate();
		waitForUpdateCheck();
		assertArrayEquals(asset, Files.readAllBytes(new File(mApp.getFilesDir(), "data.txt").toPath()));
		assertNull(ShadowAlertDialog.getLatestDialog());

		// a stopped service schedules no further check
		assertTrue(((Handler) AppHost.field(service, "mHandler")).hasMessages(0));
		// onDestroy must remove the pending message, or the handler would run another check after
		// the service stopped.
		service.onDestroy();
		assertFalse(((Handler) AppHost.field(service, "mHandler")).hasMessages(0));
	}

	@Test
	public void bootCompletedStartsTheDataUpdateService() {
		// Drains the services started during setup, such as the push service, so that idle
		// afterwards creates only what the broadcast starts.
		while (shadowOf(mApp).getNextStartedService() != null) {
		}
		// The boot broadcast is expected to start CheckDataUpdateService, and idle turns that
		// start into a running instance.
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		mHost.idle();
		assertNotNull(mHost.running(CheckDataUpdateService.class));
	}

	@Test
	public void aNewHttpPushIsNotifiedOnceAndItsIntentOpensTheLinkAtHome() throws Exception {
		AppHost.serverFile("9986/push.txt", "{\"title\": \"新内容\", \"content\": \"本周推荐\", "
				+ "\"link\": \"http://sms.booksign.example/9986/news.html\", \"updateTime\": \"2026-12-01 09:00:00\"}");
		// idle creates AdverService, which the application started in its onCreate.
		mHost.idle();
		AdverService adver = mHost.running(AdverService.class);
		// the service started before any data was loaded: its task reads the app id itself
		Runnable task = (Runnable) AppHost.field(adver, "mTimerTask");
		// Running the timer task directly avoids waiting for its schedule.
		task.run();
		mHost.idle();

		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under the app_name string id, and its content intent names
		// MainActivity.
		Notification note = shadowOf(nm).getNotification(R.string.app_name);
		assertNotNull(note);
		Intent open = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

		// the same push is not posted again, nor one without an http:// link
		nm.cancelAll();
		// One run repeats the same push and one brings an https link; neither posts anything, so
		// the manager stays empty.
		task.run();
		AppHost.serverFile("9986/push.txt", "{\"title\": \"t\", \"content\": \"c\", "
				+ "\"link\": \"https://sms.booksign.example/x\", \"updateTime\": \"2026-12-02 09:00:00\"}");
		task.run();
		mHost.idle();
		assertEquals(0, shadowOf(nm).size());

		// The last-clicked time is set to -1 before opening; after opening it must equal the
		// push's update time.
		SettingManager.getInstance(mApp).saveParam(AdverService.KEY_ADVER_TIME_LAST_CLICKED, "-1");
		// The launcher activity runs first, then MainActivity is started with the notification's
		// intent, as a tap on the notification would.
		mHost.launch();
		MainActivity home = mHost.start(MainActivity.class, open);
		WebView web = (WebView) home.findViewById(R.id.webview);
		mHost.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("http://sms.booksign.example/9986/news.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("2026-12-01 09:00:00",
				SettingManager.getInstance(mApp).getParam(AdverService.KEY_ADVER_TIME_LAST_CLICKED, ""));

		// a stopped service polls no more: its timer takes no task
		adver.onDestroy();
		// A cancelled java.util.Timer throws IllegalStateException on schedule, which shows that
		// onDestroy cancelled it.
		Timer timer = (Timer) AppHost.field(adver, "mTimer");
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 60000));
	}

	/** Long-presses an image in the page and picks an item of the menu. */
	private void longPressImage(MainActivity home, String imgUrl, int item) throws Exception {
		// Fakes an image hit on the web view and fires its long-click listener, then clicks the
		// given item in the menu root held by mRightKeyMenu. idle then lets the resulting work and
		// any started services run.
		WebView web = (WebView) home.findViewById(R.id.webview);
		shadowOf(web).setHitTestResult(org.robolectric.shadows.ShadowWebView
				.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, imgUrl));
		shadowOf(web).getOnLongClickListener().onLongClick(web);
		android.view.View menu = (android.view.View) AppHost.field(AppHost.field(home, "mRightKeyMenu"), "root");
		menu.findViewById(item).performClick();
		mHost.idle();
	}

	@Test
	public void savingAnImageDownloadsRecordsAndListsIt() throws Exception {
		AppHost.serverCopy(new File(ASSETS, "link/book.png"), "9986/pic/cover.png");
		MainActivity home = mHost.home();
		longPressImage(home, "http://sms.booksign.example/9986/pic/cover.png", R.id.save_image);

		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// The save posts its notification under id 1001, and the file lands in the SD card's
		// download folder with the same bytes the server holds.
		mHost.waitFor(() -> shadowOf(nm).getNotification(1001) != null);
		assertNotNull(shadowOf(nm).getNotification(1001));
		File saved = new File(AppHost.SD_KELIN, "9986/download/cover.png");
		assertArrayEquals(Files.readAllBytes(new File(ASSETS, "link/book.png").toPath()),
				Files.readAllBytes(saved.toPath()));

		Intent toList = new Intent().putExtra(BookmarkActivity.EXTRA_TO_DOWNLOAD, true);
		Activity[] list = new Activity[1];
		// BookmarkActivity is started anew on each round because the record may be written after
		// the download ends, and each new instance reads the current list.
		mHost.waitFor(() -> {
			list[0] = mHost.start(BookmarkActivity.class, toList);
			return ((ListView) list[0].findViewById(R.id.download_list)).getCount() == 1;
		});
		ListView downloads = (ListView) list[0].findViewById(R.id.download_list);
		assertEquals(1, downloads.getCount());
		assertEquals("cover.png", ((TextView) downloads.getChildAt(0).findViewById(R.id.appName)).getText().toString());

		// no SD card: only a toast
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		longPressImage(home, "http://sms.booksign.example/9986/pic/cover.png", R.id.save_image);
		assertEquals("SD卡不存在，无法保存", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLargeDownloadRunsWithoutPausesAndAFailedOneFreesNoIdForTheNext() throws Exception {
		// Eight megabytes of seeded random bytes, so any lost or repeated chunk shows up in the
		// byte comparison.
		byte[] large = new byte[8 * 1024 * 1024];
		new Random(1).nextBytes(large);
		File largeFile = new File(AppHost.TEST_SERVER_ROOT, "9986/pic/large.bin");
		largeFile.getParentFile().mkdirs();
		Files.write(largeFile.toPath(), large);
		AppHost.serverCopy(new File(ASSETS, "link/book.png"), "9986/pic/cover.png");
		// a server that sends no length: the app counts such a download as failed
		HttpServer noLength = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		noLength.createContext("/", exchange -> {
			// Length 0 makes the JDK HttpServer use chunked transfer, so no Content-Length header
			// is sent.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[10]);
			exchange.close();
		});
		noLength.start();
		try {
			MainActivity home = mHost.home();
			DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) AppHost.field(home, "binder");
			// The failing download goes first and the large one second. The large one must end
			// with id 1002, and the next download must take 1003 while 1002 is still shown, so the
			// failure gave no id back for reuse.
			binder.start("http://localhost:" + noLength.getAddress().getPort() + "/a.bin", "a.bin", -1, -1);
			binder.start("http://sms.booksign.example/9986/pic/large.bin", "large.bin", -1, -1);
			NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
			mHost.waitFor(() -> shadowOf(nm).getNotification(1002) != null && ShadowToast.showedToast("a.bin 下载失败"));
			assertNotNull(shadowOf(nm).getNotification(1002));
			assertTrue(ShadowToast.showedToast("a.bin 下载失败"));
			assertArrayEquals(large, Files.readAllBytes(new File(AppHost.SD_KELIN, "9986/download/large.bin").toPath()));

			binder.start("http://sms.booksign.example/9986/pic/cover.png", "cover.png", -1, -1);
			mHost.waitFor(() -> shadowOf(nm).getNotification(1003) != null);
			assertNotNull(shadowOf(nm).getNotification(1003));
			assertNotNull(shadowOf(nm).getNotification(1002));
		} finally {
			noLength.stop(0);
		}
	}

	@Test
	public void viewOriginalOpensTheImageViewerWithTheImage() throws Exception {
		AppHost.serverCopy(new File(ASSETS, "link/book.png"), "9986/pic/cover.png");
		MainActivity home = mHost.home();
		longPressImage(home, "http://sms.booksign.example/9986/pic/cover.png", R.id.view_original_image);
		Activity viewer = mHost.follow();
		ImageView image = (ImageView) viewer.findViewById(R.id.imageView);
		// The wait ends once the decoded bitmap has the served image's width of 72 pixels.
		mHost.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 72);
		assertEquals(72, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void cancelBroadcastCancelsTheDownloadNotification() throws Exception {
		AppHost.serverCopy(new File(ASSETS, "link/book.png"), "9986/pic/cover.png");
		MainActivity home = mHost.home();
		DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) AppHost.field(home, "binder");
		binder.start("http://sms.booksign.example/9986/pic/cover.png", "cover.png", -1, -1);
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until this download's notification, id 1, is up.
		mHost.waitFor(() -> shadowOf(nm).getNotification(1) != null);

		// cancel marks the binder cancelled. The broadcast that follows carries the notify id as a
		// string, and it must remove the notification, show a toast and send the refresh
		// broadcast.
		home.cancel(null);
		assertTrue(binder.isCancelled());

		mApp.sendBroadcast(new Intent("APP_DOWN_CANCEL").putExtra("notify_id", "1"));
		mHost.idle();
		assertNull(shadowOf(nm).getNotification(1));
		assertEquals("下载已取消", ShadowToast.getTextOfLatestToast());
		boolean refreshed = false;
		for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
			refreshed |= "DOWN_OK_REFRESH_UI".equals(sent.getAction());
		}
		assertTrue(refreshed);
	}
}
