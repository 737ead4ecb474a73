/*
 * Resolves the launcher activity through the package manager and builds it with a MAIN intent or,
 * when a link is given, a VIEW intent carrying that URI. Each tick of the wait moves the paused
 * main looper 100 ms and then sleeps 100 ms of real time, so posted work and the app's own threads
 * both advance. An activity started during a tick is built and becomes the screen that is reported
 * and drawn.
 */
package com.dortevio;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of starting the app: launches the manifest's MAIN/LAUNCHER activity under
 * Robolectric (with -Dlink=URL as the intent's data), lets the app's clock and threads run for
 * -Dseconds (default 5), follows the activities it starts, prints the screen it reached and any
 * dialog on it, and writes target/start.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
		// Only the first resolved launcher activity is used; with none resolved, get(0) throws and
		// the run fails.
		Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, found.get(0).activityInfo.name);
		String link = System.getProperty("link", "");
		if (!link.isEmpty()) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(app, found.get(0).activityInfo.name);
		}
		Activity current = start(intent);
		long seconds = Long.parseLong(System.getProperty("seconds", "5"));
		// The loop runs seconds × 10 ticks; with the default of 5 that is 50 ticks, about five
		// seconds of app clock.
		for (long i = 0; i < seconds * 10; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			// At most one started activity is taken per tick, and the screen it replaces is left
			// as it was.
			Intent next = Shadows.shadowOf(app).getNextStartedActivity();
			if (next != null) {
				current = start(next);
			}
		}
		System.out.println("Screen: " + current.getClass().getName() + " \"" + current.getTitle() + "\"");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			// A dialog without a standard message view is reported by its class name instead.
			TextView message = dialog.findViewById(android.R.id.message);
			System.out.println("Dialog: " + (message == null ? dialog.getClass().getSimpleName() : message.getText()));
		}
		View root = current.getWindow().getDecorView();
		try {
			// A decor view that was never laid out has zero size and createBitmap throws; the
			// catch turns that, like graphics that cannot load, into the No picture line.
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: target/start.png");
		} catch (RuntimeException | LinkageError e) {
			System.out.println("No picture: " + e);
		}
	}

	private Activity start(Intent intent) throws ClassNotFoundException {
		// The started intent must name its component; its class is loaded by name and must be an
		// Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
