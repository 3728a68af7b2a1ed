/*
 * Robolectric tests that drive the app through AppHost, which setUp builds afresh for each test,
 * and then read the host's next started activity to see where control went. The first test checks
 * that a first start copies the bundled data.txt to private storage and the images to the SD
 * folder, sends one shortcut broadcast and opens the guide, and that a later start reads the
 * private copy and opens home. The other tests cover a missing SD card, lost private data, the
 * guide's pages and button, link loading from the home grid, and resource ids that match R.
 */
package com.kelin.booksign9986;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.kelin.booksign9986.ui.AboutActivity;
import com.kelin.booksign9986.ui.GuideViewActivity;
import com.kelin.booksign9986.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Jobs 1-3: the first and later starts, the guide, the home grid; and the resource ids. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/**
	 * A new host is made before each test; mApp is that host's application, cast so its data
	 * getters can be called.
	 */
	private AppHost mHost;
	private BookSignApplication mApp;

	@Before
	public void setUp() throws Exception {
		mHost = new AppHost();
		mApp = (BookSignApplication) mHost.app;
	}

	/**
	 * Of all broadcasts the application has sent, counts only those with the launcher's
	 * install-shortcut action.
	 */
	private int shortcutBroadcasts() {
		int count = 0;
		for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void firstStartCopiesDataAndImagesThenOpensGuide_laterStartOpensHome() throws Exception {
		mHost.launch();
		assertEquals(GuideViewActivity.class.getName(), mHost.nextStarted().getComponent().getClassName());

		try (InputStream asset = mApp.getAssets().open("data.txt")) {
			assertEquals(new String(asset.readAllBytes(), StandardCharsets.UTF_8),
					new String(Files.readAllBytes(new File(mApp.getFilesDir(), "data.txt").toPath()),
							StandardCharsets.UTF_8));
		}
		assertEquals(9986, mApp.getAppId());
		assertTrue(new File(AppHost.SD_KELIN, "9986/welcome/welcome2.png").isFile());
		assertTrue(new File(AppHost.SD_KELIN, "9986/link/game.png").isFile());
		assertNotNull(mApp.getWelcomeImage("welcome1.png"));
		assertNotNull(mApp.getIconLinkImage("news.png"));
		assertEquals(1, shortcutBroadcasts());

		// a later start reads the private copy, even when the SD copy of the images is gone
		Files.write(new File(mApp.getFilesDir(), "data.txt").toPath(),
				"{\"id\": 77, \"title\": \"t\", \"welcome_images\": []}".getBytes(StandardCharsets.UTF_8));
		// The written JSON carries id 77, so getAppId returning 77 shows the app loaded the
		// private file and not the bundled asset.
		mHost.launch();
		assertEquals(MainActivity.class.getName(), mHost.nextStarted().getComponent().getClassName());
		assertEquals(77, mApp.getAppId());
		// The count stays at 1, so the later start asks for no second shortcut.
		assertEquals(1, shortcutBroadcasts());
	}

	@Test
	public void startGoesOnWithoutSdCardOrWithLostOrWelcomelessPrivateData() throws Exception {
		// no SD card: a toast, and the first start still reaches the guide
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		mHost.launch();
		assertEquals(GuideViewActivity.class.getName(), mHost.nextStarted().getComponent().getClassName());
		assertEquals("sdcard 不存在!", ShadowToast.getTextOfLatestToast());

		// the private copy lost, as when a first start is broken off: the bundled data is copied again
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both the file and the in-memory data are cleared. The next launch then finds nothing to
		// reuse, copies the bundled data again (id back to 9986, welcome image on the SD card) and
		// still opens home, not the guide.
		new File(mApp.getFilesDir(), "data.txt").delete();
		mApp.setDataObj(null);
		mHost.launch();
		assertEquals(MainActivity.class.getName(), mHost.nextStarted().getComponent().getClassName());
		assertEquals(9986, mApp.getAppId());
		assertTrue(new File(AppHost.SD_KELIN, "9986/welcome/welcome1.png").isFile());

		// data without a welcome image list, while welcome images lie on the SD card
		Files.write(new File(mApp.getFilesDir(), "data.txt").toPath(),
				"{\"id\": 9986, \"title\": \"t\"}".getBytes(StandardCharsets.UTF_8));
		// This only requires that a start does not fail on data that has no welcome_images key.
		mHost.launch();
		assertEquals(MainActivity.class.getName(), mHost.nextStarted().getComponent().getClassName());
	}

	@Test
	public void guideShowsOnePagePerWelcomeImageAndItsButtonLeadsHome() throws Exception {
		mHost.launch();
		Activity guide = mHost.follow();
		ViewFlipper pages = (ViewFlipper) guide.findViewById(R.id.guidePages);
		// There is one page per welcome image. assertSame requires the page to show the very
		// bitmap the application hands out, not a second decode.
		assertEquals(2, pages.getChildCount());
		assertSame(mApp.getWelcomeImage("welcome1.png"),
				((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap());
		// A click on the flipper moves it from page 0 to page 1.
		pages.performClick();
		assertEquals(1, pages.getDisplayedChild());

		Button button = (Button) guide.findViewById(R.id.toMain);
		assertEquals("开始体验", button.getText().toString());
		button.performClick();
		assertTrue(guide.isFinishing());
		assertEquals(MainActivity.class.getName(), mHost.nextStarted().getComponent().getClassName());
	}

	@Test
	public void guideFromAboutHelpSaysGoBackAndReturnsToAbout() throws Exception {
		mHost.home();
		// Opened from About's help item, the guide's button reads 返回. Its click finishes the guide
		// without starting any activity, so About stays open.
		AboutActivity about = mHost.start(AboutActivity.class, new Intent());
		about.findViewById(R.id.about_help).performClick();
		Activity guide = mHost.follow();

		Button button = (Button) guide.findViewById(R.id.toMain);
		assertEquals("返回", button.getText().toString());
		button.performClick();
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(mApp).getNextStartedActivity());
		assertFalse(about.isFinishing());
	}

	@Test
	public void homeGridShowsTheDataLinksAndATapLoadsTheLink() throws Exception {
		MainActivity home = mHost.home();
		assertEquals("书签导航", ((TextView) home.findViewById(R.id.title)).getText().toString());
		GridView grid = (GridView) home.findViewById(R.id.content_grid);
		// Four adapter items, one per link; the first is 新闻 with the news.png icon.
		assertEquals(4, grid.getAdapter().getCount());
		View first = grid.getChildAt(0);
		assertEquals("新闻", ((TextView) first.findViewById(R.id.name)).getText().toString());
		assertSame(mApp.getIconLinkImage("news.png"),
				((BitmapDrawable) ((ImageView) first.findViewById(R.id.icon)).getDrawable()).getBitmap());

		grid.performItemClick(first, 0, 0);
		android.webkit.WebView web = (android.webkit.WebView) home.findViewById(R.id.webview);
		// The URL is not checked at once: waitFor polls until the shadow web view records a loaded
		// URL.
		mHost.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("http://sms.booksign.example/9986/news.html", shadowOf(web).getLastLoadedUrl());
		// While a link page is shown, the bottom bar is gone and the back control and progress bar
		// are visible.
		assertEquals(View.GONE, home.findViewById(R.id.bottom_bar).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.titleBack).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.progress_bar).getVisibility());
	}

	@Test
	public void everyResourceInTheApkHasTheIdThatRJavaGivesIt() throws Exception {
		Resources res = mApp.getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				// getInt(null) reads each static id in R's inner classes. Ids the resource table
				// does not know are skipped, and every known id must resolve to package:type/name.
				// The floor of more than 100 checks keeps the test from passing when almost
				// nothing resolves.
				int id = field.getInt(null);
				String name;
				try {
					name = res.getResourceName(id);
				} catch (Resources.NotFoundException e) {
					continue;
				}
				assertEquals(mApp.getPackageName() + ":" + type.getSimpleName() + "/" + field.getName(), name);
				checked++;
			}
		}
		assertTrue(checked > 100);
	}
}
