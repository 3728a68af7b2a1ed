package com.kelin.booksign9986;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start: fires the launcher intent and follows the screens the app opens, printing each
 * one (activity, visible texts, list rows) and drawing it to target/screens/. A first start reaches
 * the guide, whose button leads home; a second start goes straight home. The stub data server
 * serves stubs/data (or the folder named by -Dstub.server.root).
 * Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	private int mScreens = 0;

	@Test
	public void launch() throws Exception {
		AppHost host = new AppHost(new File(System.getProperty("stub.server.root", "stubs/data")));

		System.out.println("-- first start");
		Activity screen = show(host.launch());
		while ((screen = host.follow()) != null) {
			show(screen);
			if (screen.getClass().getSimpleName().equals("GuideViewActivity")) {
				screen.findViewById(R.id.toMain).performClick();
			}
		}

		System.out.println("-- second start");
		show(host.launch());
		while ((screen = host.follow()) != null) {
			show(screen);
		}
	}

	private Activity show(Activity activity) throws Exception {
		System.out.print(AppHost.describe(activity));
		File png = new File("target/screens/" + (++mScreens) + "-" + activity.getClass().getSimpleName() + ".png");
		AppHost.screenshot(activity, png);
		System.out.println("  (drawn to " + png + ")");
		return activity;
	}
}
