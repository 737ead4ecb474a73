/*
 * Drives the settings screens under Robolectric and checks what they store in shared preferences
 * and the Site, SingleSite and MultipleSite tables. A view link adds a site or replaces one of the
 * same name. The settings screen adds, edits and deletes sites through a dialog preference, keeps
 * display and login options and holds back the exit while login is on without a password. The
 * connection mode screen picks the mode, the single site and one of 32 multiple slots, whose site
 * and camera the live view then shows. Each test runs after the main activity has started and the
 * database is ready.
 */
package com.dortevio.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.dortevio.AppTestCase;
import com.dortevio.DortevioViewer;
import com.dortevio.live.LiveView;
import com.dortevio.util.UtilDB;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestCase {

	@Before
	public void startApp() throws Exception {
		Robolectric.buildActivity(DortevioViewer.class).setup();
		waitForDatabase();
	}

	/**
	 * Message of the newest alert dialog as text; String.valueOf turns a null message into "null".
	 */
	private static String alertMessage() {
		return String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static ArrayList<ContentValues> rows(String table) {
		return UtilDB.select(table, null, null, null);
	}

	private static String startedBy(android.app.Activity activity) {
		return Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Clicks a button of the preference's open dialog, then idles so work the click posts has run
	 * before assertions.
	 */
	private void press(AddSiteDialogPreference site, int button) {
		((AlertDialog) site.getDialog()).getButton(button).performClick();
		idle(10);
	}

	/**
	 * Fills the add dialog with the loopback address and admin/1234 but no port; the site test
	 * then finds "3000" stored.
	 */
	private void addSite(SettingView settings, String name, String channel) {
		click(settings, settings.addSitePref);
		AddSiteDialogPreference add = settings.addSitePref;
		add.sitenameEditText.setText(name);
		add.addressEditText.setText("127.0.0.1");
		add.channelEditText.setText(channel);
		add.userNameEditText.setText("admin");
		add.passwordEditText.setText("1234");
		press(add, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void linkStoresTheSiteAndReplacesOneOfTheSameName() {
		// A view link whose query carries site name, address, port, login, password and camera
		// count.
		String link = "http://dvr.example/WestecApp?Site_Name=Home&IP_Address=10.0.0.9&Port=3000&Login=admin&Password=1234&Num_Cams=4";
		Robolectric.buildActivity(DortevioViewer.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
		assertEquals(1, rows("Site").size());
		// Four SingleSite rows, one per camera the link names.
		assertEquals(4, rows("SingleSite").size());

		// Same Site_Name with another address and two cameras: the site is replaced, not added,
		// and its SingleSite rows drop to two, the second for camera "2".
		Robolectric.buildActivity(DortevioViewer.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link.replace("10.0.0.9", "127.0.0.1").replace("Num_Cams=4", "Num_Cams=2")))).setup();
		ArrayList<ContentValues> sites = rows("Site");
		assertEquals(1, sites.size());
		assertEquals("127.0.0.1", sites.get(0).getAsString("address"));
		ArrayList<ContentValues> cameras = rows("SingleSite");
		assertEquals(2, cameras.size());
		assertEquals(sites.get(0).getAsString("siteSeq"), cameras.get(1).getAsString("siteSeq"));
		assertEquals("2", cameras.get(1).getAsString("camera"));

		// Another path with the same site name still leaves one site.
		Robolectric.buildActivity(DortevioViewer.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link.replace("/WestecApp", "/Other")))).setup();
		assertEquals(1, rows("Site").size());
	}

	@Test
	public void loginOpensLiveViewOnlyWithTheRightPassword() {
		prefs().edit().putBoolean("Login", true).putString("PassWord", "1234").commit();
		LoginView login = Robolectric.buildActivity(LoginView.class).setup().get();
		// A wrong password alerts and keeps the screen open; the right one opens the live view and
		// finishes.
		type(login, login.editTextPref, "9999");
		assertEquals("Please check the password.", alertMessage());
		assertFalse(login.isFinishing());
		type(login, login.editTextPref, "1234");
		assertEquals(LiveView.class.getName(), startedBy(login));
		assertTrue(login.isFinishing());
	}

	@Test
	public void settingsStoreLoginPasswordAndDisplayOptions() {
		SettingView settings = Robolectric.buildActivity(SettingView.class).setup().get();
		// Each click stores its box as false; CameraName is untouched and reads true, and the
		// false fallback makes the check fail if the key is missing.
		click(settings, settings.siteNameCheckBox);
		click(settings, settings.dateTimeCheckBox);
		assertFalse(prefs().getBoolean("SiteName", true));
		assertFalse(prefs().getBoolean("DateTime", true));
		assertTrue(prefs().getBoolean("CameraName", false));
		// With no site added the single summary reads " On" and the multiple one "Off".
		assertEquals(" On", settings.singlePref.getSummary().toString());
		assertEquals("Off", settings.multiplePref.getSummary().toString());

		// Login on with no password stored: back alerts and the screen stays.
		click(settings, settings.loginCheckBox);
		assertTrue(prefs().getBoolean("Login", false));
		settings.onBackPressed();
		assertEquals("Please check the password.", alertMessage());
		assertFalse(settings.isFinishing());

		// Once a password is stored, back leads to the live view.
		type(settings, settings.editTextPref, "4321");
		assertEquals("4321", prefs().getString("PassWord", null));
		settings.onBackPressed();
		assertEquals(LiveView.class.getName(), startedBy(settings));
	}

	@Test
	public void pausingWithoutPasswordTurnsLoginOff() {
		// Login on but no PassWord key: one pause turns Login off.
		prefs().edit().putBoolean("Login", true).commit();
		SettingView settings = Robolectric.buildActivity(SettingView.class).setup().pause().resume().get();
		assertFalse(prefs().getBoolean("Login", true));
		// back from another screen, the box shows login off as stored
		assertFalse(settings.loginCheckBox.isChecked());
	}

	@Test
	public void sitesAreAddedCheckedEditedAndDeleted() {
		SettingView settings = Robolectric.buildActivity(SettingView.class).setup().get();
		// A blank name gives a toast and stores nothing.
		addSite(settings, "", "4");
		assertEquals("Blank SiteName", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows("Site").size());

		addSite(settings, "Lobby", "4");
		ContentValues lobby = rows("Site").get(0);
		// No port was typed, yet "3000" is stored.
		assertEquals("3000", lobby.getAsString("port"));
		// The first site becomes the single site: four SingleSite rows and its name in the single
		// summary.
		assertEquals(4, rows("SingleSite").size());
		assertEquals("- Lobby - On", settings.singlePref.getSummary().toString());

		// A second "Lobby" is refused by name; Gate is added, but SingleSite still holds Lobby's
		// four cameras.
		addSite(settings, "Lobby", "2");
		assertEquals("Site Name is a duplicate", ShadowToast.getTextOfLatestToast());
		addSite(settings, "Gate", "2");
		assertEquals(2, rows("Site").size());
		assertEquals(4, rows("SingleSite").size());

		// the list holds "Add site", then Gate, then Lobby
		AddSiteDialogPreference edit = (AddSiteDialogPreference) settings.siteListCate.getPreference(2);
		click(settings, edit);
		assertEquals("Lobby", edit.sitenameEditText.getText().toString());
		// Raising Lobby to six channels brings its SingleSite rows to six.
		edit.channelEditText.setText("6");
		press(edit, AlertDialog.BUTTON_POSITIVE);
		assertEquals(6, rows("SingleSite").size());

		edit = (AddSiteDialogPreference) settings.siteListCate.getPreference(2);
		click(settings, edit);
		// The negative button deletes Lobby and its SingleSite rows, leaving Gate and the "Add
		// site" entry.
		press(edit, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, rows("Site").size());
		assertEquals(0, rows("SingleSite").size());
		assertEquals(2, settings.siteListCate.getPreferenceCount());
	}

	@Test
	public void connectionModeAndSingleSite() {
		SettingView settings = Robolectric.buildActivity(SettingView.class).setup().get();
		addSite(settings, "Lobby", "4");
		addSite(settings, "Gate", "2");
		String gate = rows("Site").get(1).getAsString("siteSeq");

		// The multiple preference opens the connection mode screen, which lists 32 slot
		// preferences.
		click(settings, settings.multiplePref);
		assertEquals(SiteConnectionModeView.class.getName(), startedBy(settings));
		SiteConnectionModeView mode = Robolectric.buildActivity(SiteConnectionModeView.class).setup().get();
		assertEquals(32, mode.multipleSiteCate.getPreferenceCount());
		choose(mode, mode.selectPref, "Multiple");
		assertEquals("Multiple", prefs().getString("SiteConnectionMode", null));

		// Choosing Gate sets the title and two SingleSite rows; choosing it again clears both
		// title and value.
		choose(mode, mode.singleSitePref, gate);
		assertEquals("Gate", mode.singleSitePref.getTitle().toString());
		assertEquals(2, rows("SingleSite").size());
		choose(mode, mode.singleSitePref, gate);
		assertEquals("", mode.singleSitePref.getTitle().toString());
		assertEquals("", mode.singleSitePref.getValue());

		// Preference index 2 opens slot "3", so a slot's sequence is its index plus one.
		click(mode, mode.multipleSiteCate.getPreference(2));
		Intent slot = Shadows.shadowOf(mode).getNextStartedActivity();
		assertEquals(MultipleSiteSelectionView.class.getName(), slot.getComponent().getClassName());
		assertEquals("3", slot.getStringExtra("mMultipleSiteSeq"));
	}

	@Test
	public void multipleSlotStoresSiteAndCamera() {
		SettingView settings = Robolectric.buildActivity(SettingView.class).setup().get();
		addSite(settings, "Lobby", "4");
		String lobby = rows("Site").get(0).getAsString("siteSeq");
		Intent intent = new Intent().putExtra("mMultipleSiteSeq", "3");
		MultipleSiteSelectionView view = Robolectric.buildActivity(MultipleSiteSelectionView.class, intent).setup().get();
		// Slot 3 gets Lobby and camera "2".
		choose(view, view.multipleSitePref, lobby);
		type(view, view.editTextPref, "2");
		ContentValues slot = UtilDB.select("MultipleSite", null, "multipleSiteSeq=?", "3", null).get(0);
		assertEquals(lobby, slot.getAsString("siteSeq"));
		assertEquals("2", slot.getAsString("camera"));

		// Choosing the same site again empties the slot's siteSeq.
		choose(view, view.multipleSitePref, lobby);
		slot = UtilDB.select("MultipleSite", null, "multipleSiteSeq=?", "3", null).get(0);
		assertEquals("", slot.getAsString("siteSeq"));

		// On a fresh screen a site is chosen but no camera typed; back stores camera "1".
		view = Robolectric.buildActivity(MultipleSiteSelectionView.class, intent).setup().get();
		choose(view, view.multipleSitePref, lobby);
		view.onBackPressed();
		slot = UtilDB.select("MultipleSite", null, "multipleSiteSeq=?", "3", null).get(0);
		assertEquals("1", slot.getAsString("camera"));

		// In multiple mode the live view has one tile per slot, 32, and tile 2 (slot 3) shows
		// Lobby.
		prefs().edit().putString("SiteConnectionMode", "Multiple").commit();
		open(LiveView.class, null);
		assertEquals(32, LiveView.thumbList.size());
		assertEquals("Lobby", LiveView.thumbList.get(2).siteName.getText().toString());
	}

	@Test
	public void aboutShowsItsImage() {
		SettingView settings = Robolectric.buildActivity(SettingView.class).setup().get();
		// The about preference opens AboutView, whose first child image comes from the default1
		// drawable.
		click(settings, settings.aboutPref);
		assertEquals(AboutView.class.getName(), startedBy(settings));
		AboutView about = Robolectric.buildActivity(AboutView.class).setup().get();
		android.widget.ImageView image = (android.widget.ImageView) about.layout.getChildAt(0);
		assertEquals(com.dortevio.R.drawable.default1, Shadows.shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
