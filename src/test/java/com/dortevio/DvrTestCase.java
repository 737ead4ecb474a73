package com.dortevio;

import android.content.ContentValues;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dortevio.util.UtilDB;

import stubs.DvrStandIn;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Starts the DVR stand-in on a free loopback port and stores a site that points at it. */
public abstract class DvrTestCase extends AppTestCase {
	protected DvrStandIn dvr;
	protected int port;

	@Before
	public void startDvr() throws Exception {
		dvr = new DvrStandIn(0, "admin", "1234", 4);
		port = dvr.start();
		// the app's start builds the database and its MultipleSite and SearchSite rows
		Robolectric.buildActivity(DortevioViewer.class).setup();
		waitForDatabase();
	}

	@After
	public void stopDvr() throws Exception {
		dvr.stop();
	}

	/** Stores a site for the stand-in with the given password and makes its cameras the single site. */
	protected String addSite(String name, String password, int channels) {
		ContentValues site = new ContentValues();
		site.put("name", name);
		site.put("address", "127.0.0.1");
		site.put("channel", channels);
		site.put("port", port);
		site.put("userId", "admin");
		site.put("userPw", password);
		String seq = String.valueOf(UtilDB.insert("Site", site));
		for (int i = 1; i <= channels; i++) {
			ContentValues camera = new ContentValues();
			camera.put("siteSeq", seq);
			camera.put("camera", i);
			UtilDB.insert("SingleSite", camera);
		}
		return seq;
	}

	/** Runs the main looper and lets the connection threads work until the condition holds. */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			idle(50);
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	protected static void touch(View v, int action, float x, float y, long at) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now + at, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	protected static void press(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y, 0);
		touch(v, MotionEvent.ACTION_UP, x, y, 50);
	}
}
