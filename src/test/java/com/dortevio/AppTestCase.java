package com.dortevio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;


import com.dortevio.live.LiveView;
import com.dortevio.ui.UiCommon;
import com.dortevio.util.UtilDB;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Clears the app's static state between tests and drives the paused main looper. */
public abstract class AppTestCase {

	@Before
	public void resetStatics() {
		UtilDB.DB_HELPER = null;
		UtilDB.DB = null;
		UiCommon.mWidth = 0;
		UiCommon.mInit = true;
	}

	@After
	public void closeDatabase() {
		if (UtilDB.DB_HELPER != null) {
			UtilDB.DB_HELPER.close();
		}
	}

	protected SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	/** Picks a value in a list preference's dialog, which hands it to the change listener. */
	protected boolean choose(Preference preference, Object value) {
		return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
	}

	/** Runs the main looper's clock forward by the given milliseconds. */
	protected void idle(long millis) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits until the splash's background thread has filled the MultipleSite slots. */
	protected void waitForDatabase() throws InterruptedException {
		for (int i = 0; i < 100 && UtilDB.select("SearchSite", null, null, null).isEmpty(); i++) {
			Thread.sleep(50);
		}
	}
}
