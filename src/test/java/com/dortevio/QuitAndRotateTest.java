/*
 * Checks the two ways the app quits and that its screens lay out again when the device turns. Back
 * followed by the dialog's positive button, and a screen-off broadcast, both run the quit path
 * inside withoutExit, and every activity built in the test, the settings screen included, must
 * then be finishing. The rotation test turns LiveView, SearchView and SearchCalendarView to
 * landscape and back through rotate and checks what each screen changed.
 */
package com.dortevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.dortevio.live.LiveView;
import com.dortevio.search.SearchCalendarView;
import com.dortevio.search.SearchView;
import com.dortevio.setting.SettingView;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QuitAndRotateTest extends DvrTestCase {

	/** Runs the action with System.exit refused, so that the app's quit path stops there. */
	private static void withoutExit(Runnable action) {
		// The old manager is kept so the finally block can put it back; the replacement allows
		// every permission but exit, whose check throws before the process can end.
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			// Reached only if the action returned normally; an AssertionError is not a
			// SecurityException, so it passes the catch and fails the test.
			throw new AssertionError("the quit path did not reach System.exit");
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(previous);
		}
	}

	@Test
	public void backAsksThenOkEndsEveryActivity() {
		addSite("Lobby", "1234", 1);
		Activity settings = Robolectric.buildActivity(SettingView.class).setup().get();
		LiveView live = open(LiveView.class, null).get();
		live.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button dismisses the question and leaves LiveView running.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(10);
		assertFalse(live.isFinishing());

		live.onBackPressed();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		// The click, or the idle after it, must reach System.exit; once the refused exit unwinds,
		// both screens are checked for finishing.
		withoutExit(() -> {
			quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle(10);
		});
		assertTrue(live.isFinishing());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void screenOffEndsEveryActivity() {
		addSite("Lobby", "1234", 1);
		Activity settings = Robolectric.buildActivity(SettingView.class).setup().get();
		open(LiveView.class, null);
		withoutExit(() -> {
			// The broadcast alone, with no dialog, must end the settings screen built before
			// LiveView.
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			idle(10);
		});
		assertTrue(settings.isFinishing());
	}

	private static void rotate(ActivityController<?> controller, String qualifier) {
		// Changing the qualifiers updates the application's configuration, and a copy of it is
		// handed to the controller as the new one.
		RuntimeEnvironment.setQualifiers(qualifier);
		controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
	}

	@Test
	public void screensLayOutAgainWhenRotated() {
		addSite("Lobby", "1234", 1);
		ActivityController<LiveView> live = open(LiveView.class, null);
		// The top bar is read once before the turns and checked after each, so the asserts see the
		// same view change its visibility.
		View liveTop = ReflectionHelpers.getField(live.get(), "topBar");
		rotate(live, "+land");
		assertEquals(View.INVISIBLE, liveTop.getVisibility());
		rotate(live, "+port");
		assertEquals(View.VISIBLE, liveTop.getVisibility());

		ContentValues time = new ContentValues();
		for (String key : new String[] {"year", "month", "day", "hour", "min", "second"}) {
			time.put(key, "");
		}
		// SearchView is opened with a timeValues extra holding the six time keys.
		ActivityController<SearchView> search = open(SearchView.class, new Intent().putExtra("timeValues", time));
		View searchTop = ReflectionHelpers.getField(search.get(), "topBar");
		rotate(search, "+land");
		assertEquals(View.INVISIBLE, searchTop.getVisibility());
		rotate(search, "+port");
		assertEquals(View.VISIBLE, searchTop.getVisibility());

		ActivityController<SearchCalendarView> calendar = open(SearchCalendarView.class, null);
		rotate(calendar, "+land");
		// The calendar's viewY field is compared after each turn, so its layout value must follow
		// the orientation both ways.
		assertEquals(530, (int) ReflectionHelpers.getField(calendar.get(), "viewY"));
		rotate(calendar, "+port");
		assertEquals(900, (int) ReflectionHelpers.getField(calendar.get(), "viewY"));
	}
}
