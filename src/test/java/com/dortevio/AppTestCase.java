package com.dortevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.app.AlertDialog;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;


import com.dortevio.live.LiveView;
import com.dortevio.search.SearchCalendarView;
import com.dortevio.search.SearchView;
import com.dortevio.ui.UiCommon;
import com.dortevio.util.UtilDB;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Clears the app's static state between tests and drives the paused main looper. */
public abstract class AppTestCase {

	@Before
	public void resetStatics() {
		UtilDB.DB_HELPER = null;
		UtilDB.DB = null;
		UiCommon.mWidth = 0;
		UiCommon.mInit = true;
		LiveView.thumbOfPage = 1;
		LiveView.mFullScreen = false;
		SearchView.thumbOfPage = 1;
		SearchView.isPlaying = false;
		SearchView.mFullScreen = false;
	}

	private final List<Activity> screens = new ArrayList<Activity>();

	/** Builds the screen and runs it up to resumed; the intent may be null. */
	protected <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen.get());
		return screen;
	}

	/** A screen left open keeps its DVR connections (LiveView reconnects): end them as leaving it does. */
	@After
	public void closeConnections() {
		for (Activity screen : screens) {
			if (screen instanceof LiveView) {
				((LiveView) screen).socketClose();
			} else if (screen instanceof SearchView) {
				((SearchView) screen).socketClose();
			} else if (screen instanceof SearchCalendarView) {
				((SearchCalendarView) screen).socketClose();
			}
		}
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

	/** Taps a preference's row in the activity's list. */
	protected void click(PreferenceActivity activity, Preference preference) {
		idle(10);
		ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				activity.getListView().performItemClick(null, i, adapter.getItemId(i));
				idle(10);
				return;
			}
		}
		throw new AssertionError("not listed: " + preference.getTitle());
	}

	/** Opens a list preference's dialog and taps the entry with the given value. */
	protected void choose(PreferenceActivity activity, ListPreference preference, String value) {
		click(activity, preference);
		int index = preference.findIndexOfValue(value);
		((AlertDialog) preference.getDialog()).getListView().performItemClick(null, index, index);
		idle(10);
	}

	/** Opens a text preference's dialog, types the text and presses its positive button. */
	protected void type(PreferenceActivity activity, EditTextPreference preference, String text) {
		click(activity, preference);
		preference.getEditText().setText(text);
		((AlertDialog) preference.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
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
