package com.kelin.booksign9986;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.kelin.booksign9986.dao.BookmarkDao;
import com.kelin.booksign9986.dao.DownloadDao;
import com.kelin.booksign9986.business.SettingManager;
import com.kelin.booksign9986.service.DownloadService;
import com.kelin.booksign9986.ui.MainActivity;
import com.kelin.booksign9986.util.FileUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stub.server.DataServer;

/**
 * Does the host's part for the app under Robolectric: fires the launcher intent, follows the
 * activities the app starts, creates the services it starts or binds, and serves the app's URLs
 * from the stub data server.
 */
public class AppHost {

	/**
	 * Emptied for every new host, so each test starts with none of the app's files on the SD card.
	 */
	public static final File SD_KELIN = new File(Constants.SD_ADDRESS_OF_KELIN);

	/**
	 * One server for the whole JVM, kept across tests as long as the root folder stays the same.
	 */
	private static DataServer sServer;
	private static File sServerRoot;

	public final Application app;
	private final Map<Class<?>, Service> mServices = new HashMap<Class<?>, Service>();

	/** The folder the tests' stub data server serves from. */
	public static final File TEST_SERVER_ROOT = new File("target/test-server");

	/** A fresh device whose stub data server has an empty folder. */
	public AppHost() throws Exception {
		this(TEST_SERVER_ROOT);
		// this(...) has to come first, so the folder is emptied only after serve() has been
		// pointed at it.
		FileUtil.clearDir(TEST_SERVER_ROOT);
		TEST_SERVER_ROOT.mkdirs();
	}

	/** A fresh device: SD card mounted and empty, no process state left from an earlier test. */
	public AppHost(File serverRoot) throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtil.clearDir(SD_KELIN);
		// Each of these singletons would otherwise carry state from an earlier test in the same
		// process, so its INSTANCE field is set back to null.
		for (Class<?> c : new Class<?>[] { SettingManager.class, BookmarkDao.class, DownloadDao.class }) {
			Field f = c.getDeclaredField("INSTANCE");
			f.setAccessible(true);
			f.set(null, null);
		}
		// Static download state and the notify-id counter are reset, so notification ids start at
		// the same value in every test.
		DownloadService.maps.clear();
		DownloadService.okMaps.clear();
		Field lastId = DownloadService.class.getDeclaredField("sLastNotifyId");
		lastId.setAccessible(true);
		lastId.setInt(null, 0);
		serve(serverRoot);
		// the app binds DownloadService (MainActivity): its binder is handed in as Android would
		DownloadService download = service(DownloadService.class, new Intent(app, DownloadService.class));
		// Created before any activity binds, so MainActivity receives this instance's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownloadService.class), download.onBind(null));
	}

	private static synchronized void serve(File root) throws Exception {
		// With the same root the running server is reused; the port can only be bound once.
		if (sServer != null && root.equals(sServerRoot)) {
			return;
		}
		// A different root needs the old server stopped first, since the new one binds the same
		// port.
		if (sServer != null) {
			sServer.stop();
		}
		// The port comes from the stub.server.port system property, else 18986.
		sServer = new DataServer(root, Integer.parseInt(System.getProperty("stub.server.port", "18986")));
		sServerRoot = root;
	}

	/** A first start: the launcher, the guide and its button, then the home screen. */
	public MainActivity home() throws Exception {
		launch();
		// A first start is expected to show the guide; follow() returns null when no activity is
		// started, and this line then fails.
		follow().findViewById(R.id.toMain).performClick();
		return (MainActivity) follow();
	}

	/** Writes a file into the stub server's folder. */
	public static void serverFile(String path, String text) throws Exception {
		File file = new File(sServerRoot, path);
		// serve() must have run, meaning a host was created, before sServerRoot is set.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static void serverCopy(File from, String path) throws Exception {
		File file = new File(sServerRoot, path);
		file.getParentFile().mkdirs();
		// Overwrites an earlier copy at the same path.
		Files.copy(from.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/** A private field of the app's object, as the tests look into it. */
	public static Object field(Object owner, String name) {
		try {
			// getDeclaredField looks only at the object's own class, not its superclasses; a
			// missing field throws IllegalStateException.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Fires the launcher's intent, as the home screen does, and creates the activity it names. */
	public Activity launch() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs create, start, post-create, resume and visible; the idle afterwards runs
		// posted work and creates the services that were started.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** Creates the service, or hands the start to the one running. */
	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls, Intent intent) {
		// One instance per class, as on Android: a second start reuses it and only calls
		// onStartCommand again.
		T service = (T) mServices.get(cls);
		if (service == null) {
			service = Robolectric.buildService(cls, intent).create().get();
			mServices.put(cls, service);
		}
		// The startId passed is the number of services created so far, not a count per service.
		service.onStartCommand(intent, 0, mServices.size());
		return service;
	}

	/** The running instance of a service the app started. */
	@SuppressWarnings("unchecked")
	public <T extends Service> T running(Class<T> cls) {
		return (T) mServices.get(cls);
	}

	/** Runs the main looper and creates the services started meanwhile. */
	public void idle() {
		// Idled before and after: the first pass lets code start services, the second runs what
		// those services posted.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		// getNextStartedService consumes each intent, so every start is handed over exactly once.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			try {
				service(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets worker threads and delayed messages run until the condition holds (at most 10 s). */
	public void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms sleep make about 10 s at most; each round also moves the looper
		// clock 100 ms so delayed messages fire. When the condition never holds it returns without
		// failing, and callers assert afterwards.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			idle();
		}
	}

	/** The next activity the app starts, waiting for it if needed; null when none comes. */
	public Intent nextStarted() throws InterruptedException {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it consumed.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Follows the next activity the app starts: creates it as Android would. */
	public Activity follow() throws Exception {
		Intent next = nextStarted();
		// No activity in time, or an implicit intent, gives null.
		if (next == null || next.getComponent() == null) {
			return null;
		}
		return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** The activity's name, then each visible text of its screen, list rows on their own lines. */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
		describe(activity.getWindow().getDecorView(), out, "  ");
		return out.toString();
	}

	private static void describe(View view, StringBuilder out, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(indent).append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children of lists, grids and other AdapterViews are labelled "row i:" and
				// indented four more spaces.
				boolean row = group instanceof AdapterView;
				if (row) {
					out.append(indent).append("row ").append(i).append(":\n");
				}
				describe(group.getChildAt(i), out, row ? indent + "    " : indent);
			}
		}
	}

	/** Draws the activity's window into a PNG (needs GraphicsMode NATIVE). */
	public static void screenshot(Activity activity, File png) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Width and height at least 1, since createBitmap rejects 0 for a window that is not laid
		// out yet.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
