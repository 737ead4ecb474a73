/*
 * Checks what the splash screen leaves behind on a first start and where it goes after its delay:
 * LiveView by default, LoginView when login is on.
 */
package com.dortevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dortevio.live.LiveView;
import com.dortevio.setting.LoginView;
import com.dortevio.util.UtilDB;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestCase {

	@Test
	public void freshStartBuildsDatabaseAndOpensLiveView() throws Exception {
		DortevioViewer viewer = Robolectric.buildActivity(DortevioViewer.class).setup().get();
		waitForDatabase();
		SharedPreferences pref = viewer.getSharedPreferences("setting", 0);
		assertEquals("Single", pref.getString("SiteConnectionMode", null));
		assertTrue(pref.getBoolean("DateTime", false));
		// A fresh database holds 32 MultipleSite rows, a first SearchSite row with siteSeq 0 and
		// no favorites.
		assertEquals(32, UtilDB.select("MultipleSite", null, null, null).size());
		ArrayList<ContentValues> search = UtilDB.select("SearchSite", null, null, null);
		assertEquals("0", search.get(0).getAsString("siteSeq"));
		assertEquals(0, UtilDB.select("Favorite", null, null, null).size());

		// Nothing is started at 1400 ms but LiveView is by 1600 ms, so the splash delay lies
		// between the two, and the splash finishes itself as it leaves.
		idle(1400);
		assertEquals(null, Shadows.shadowOf(viewer).getNextStartedActivity());
		idle(200);
		Intent next = Shadows.shadowOf(viewer).getNextStartedActivity();
		assertEquals(LiveView.class.getName(), next.getComponent().getClassName());
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void startWithLoginOnOpensLoginView() {
		// With Login on and a password saved, the same delay leads to LoginView instead.
		prefs().edit().putBoolean("Login", true).putString("PassWord", "1234").commit();
		DortevioViewer viewer = Robolectric.buildActivity(DortevioViewer.class).setup().get();
		idle(1500);
		Intent next = Shadows.shadowOf(viewer).getNextStartedActivity();
		assertEquals(LoginView.class.getName(), next.getComponent().getClassName());
	}
}
