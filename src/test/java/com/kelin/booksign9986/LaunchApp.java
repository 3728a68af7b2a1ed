package com.kelin.booksign9986;

import android.app.Activity;
import android.app.AlertDialog;

import com.kelin.booksign9986.ui.GuideViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * The app's start: fires the launcher intent and follows the screens the app opens, printing each
 * one (activity, visible texts, list rows, an open dialog's message) and drawing it to
 * target/screens/. On the guide it presses the guide's button. A first start reaches the guide,
 * then home; a second start goes home (or to the guide again after a data update). The stub data
 * server serves stubs/data, or the folder named by -Dstub.server.root.
 * Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	private int mScreens = 0;
	private AlertDialog mShownDialog;

	@Test
	public void launch() throws Exception {
		AppHost host = new AppHost(new File(System.getProperty("stub.server.root", "stubs/data")));
		System.out.println("-- first start");
		start(host);
		System.out.println("-- second start");
		start(host);
	}

	private void start(AppHost host) throws Exception {
		Activity screen = host.launch();
		Activity last;
		do {
			show(last = screen);
			if (screen instanceof GuideViewActivity) {
				screen.findViewById(R.id.toMain).performClick();
			}
		} while ((screen = host.follow()) != null);
		// a dialog that the background services opened meanwhile, such as a data update's
		if (newDialog() != null) {
			show(last);
		}
	}

	/** The latest dialog, when it is showing and was not printed yet. */
	private AlertDialog newDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() && dialog != mShownDialog ? dialog : null;
	}

	private void show(Activity activity) throws Exception {
		System.out.print(AppHost.describe(activity));
		AlertDialog dialog = newDialog();
		if (dialog != null) {
			mShownDialog = dialog;
			System.out.println("  dialog: " + org.robolectric.Shadows.shadowOf(dialog).getMessage());
		}
		File png = new File("target/screens/" + (++mScreens) + "-" + activity.getClass().getSimpleName() + ".png");
		AppHost.screenshot(activity, png);
		System.out.println("  (drawn to " + png + ")");
	}
}
