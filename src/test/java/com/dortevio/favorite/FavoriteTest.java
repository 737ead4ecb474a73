/*
 * Walks the favorite screens as a user would: each screen is built from the intent the previous
 * one started, and Back on the slot or add screen saves and returns. A favorite is stored as a
 * name in Favorite and 32 ordered rows in FavoriteSite, one per slot, which slots reads back in
 * slot order, so list index equals slot position minus one.
 */
package com.dortevio.favorite;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import com.dortevio.DvrTestCase;
import com.dortevio.live.LiveView;
import com.dortevio.util.UtilDB;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest extends DvrTestCase {

	/**
	 * Robolectric hands each started intent out once, so every call takes the next screen in line.
	 */
	private static Intent next(Activity activity) {
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	private static ArrayList<ContentValues> slots() {
		return UtilDB.select("SELECT * FROM FavoriteSite ORDER BY favoriteSiteSeq", null);
	}

	@Test
	public void newFavoriteKeepsItsNameThroughASlotWithMoreThan32Cameras() {
		// Nine sites of four cameras give 36 cameras, more than the 32 slots.
		for (int i = 0; i < 9; i++) {
			addSite("Site" + i, "1234", 4);
		}
		ActivityController<AddFavoriteView> screen = Robolectric.buildActivity(AddFavoriteView.class).setup();
		AddFavoriteView add = screen.get();
		// Pausing and resuming refreshes the screen, which then holds two top-level preferences.
		screen.pause().resume();
		assertEquals(2, add.screen.getPreferenceCount());
		type(add, add.editTextPref, "Back");
		// Slot five is opened, set to camera 3 and left; the rebuilt add screen must still show
		// the typed name.
		click(add, add.siteListCate.getPreference(4));
		FavoriteSiteSelectionView slot = Robolectric.buildActivity(FavoriteSiteSelectionView.class, next(add)).setup().get();
		type(slot, slot.editTextPref, "3");
		slot.onBackPressed();
		add = Robolectric.buildActivity(AddFavoriteView.class, next(slot)).setup().get();
		assertEquals("Back", add.editTextPref.getTitle().toString());
		add.onBackPressed();
		assertEquals("Back", UtilDB.select("Favorite", null, null, null).get(0).getAsString("favoriteName"));
		assertEquals("3", slots().get(4).getAsString("camera"));
	}

	@Test
	public void favoritesAreAddedEditedOpenedAndDeleted() {
		addSite("Lobby", "1234", 4);
		String gate = addSite("Gate", "1234", 2);
		// Removing Gate's SingleSite rows leaves only Lobby's four cameras to fill the new
		// favorite's slots.
		UtilDB.delete("SingleSite", "siteSeq=" + gate, null);
		LiveView live = open(LiveView.class, null).get();
		((android.view.View) ReflectionHelpers.getField(live, "favBtn")).performClick();
		ActivityController<FavoriteView> shown = Robolectric.buildActivity(FavoriteView.class, next(live)).setup();
		FavoriteView favorites = shown.get();

		// add: a name and the 32 slots taken from the current sites
		click(favorites, favorites.mScreen.getPreference(0));
		// The add entry sits at index 0 and started this screen; saved favorites are listed from
		// index 1.
		AddFavoriteView add = Robolectric.buildActivity(AddFavoriteView.class, next(favorites)).setup().get();
		assertEquals(32, add.siteListCate.getPreferenceCount());
		assertEquals("4. Lobby", add.siteListCate.getPreference(3).getTitle().toString());
		type(add, add.editTextPref, "Front");
		add.onBackPressed();
		assertEquals("Front", UtilDB.select("Favorite", null, null, null).get(0).getAsString("favoriteName"));
		ArrayList<ContentValues> slots = slots();
		assertEquals(32, slots.size());
		// Slot four holds Lobby's camera 4, the last camera the current sites provide.
		assertEquals("4", slots.get(3).getAsString("camera"));
		assertEquals("", slots.get(4).getAsString("siteSeq"));

		// edit mode from the menu: slot 5 gets Gate's camera 2
		shown.pause().resume();
		// After the resume has listed the new favorite, each menu call flips the list between
		// modes; this first one turns edit mode on.
		favorites.onOptionsItemSelected(new RoboMenuItem());
		click(favorites, favorites.mScreen.getPreference(1));
		AddFavoriteView edit = Robolectric.buildActivity(AddFavoriteView.class, next(favorites)).setup().get();
		click(edit, edit.siteListCate.getPreference(4));
		FavoriteSiteSelectionView slot = Robolectric.buildActivity(FavoriteSiteSelectionView.class, next(edit)).setup().get();
		// The slot's site is picked by Gate's seq, the value its list preference holds for that
		// site.
		choose(slot, slot.multipleSitePref, gate);
		type(slot, slot.editTextPref, "2");
		slot.onBackPressed();
		edit = Robolectric.buildActivity(AddFavoriteView.class, next(slot)).setup().get();
		assertEquals("5. Gate", edit.siteListCate.getPreference(4).getTitle().toString());
		edit.onBackPressed();
		slots = slots();
		assertEquals(gate, slots.get(4).getAsString("siteSeq"));
		assertEquals("2", slots.get(4).getAsString("camera"));

		// normal mode: the favorite opens LiveView with its sites
		favorites.onOptionsItemSelected(new RoboMenuItem());
		// The second menu call is back in normal mode, where tapping the favorite starts LiveView
		// instead of the edit screen.
		click(favorites, favorites.mScreen.getPreference(1));
		Intent open = next(favorites);
		assertEquals(LiveView.class.getName(), open.getComponent().getClassName());
		open(LiveView.class, open);
		// LiveView shows all 32 slots as tiles, and tile five carries Gate's name.
		assertEquals(32, LiveView.thumbList.size());
		assertEquals("Gate", LiveView.thumbList.get(4).siteName.getText().toString());

		// delete from the edit screen's menu
		favorites.onOptionsItemSelected(new RoboMenuItem());
		// A third menu call returns to edit mode.
		click(favorites, favorites.mScreen.getPreference(1));
		edit = Robolectric.buildActivity(AddFavoriteView.class, next(favorites)).setup().get();
		// In the edit screen the menu item deletes the favorite together with all its slot rows.
		edit.onOptionsItemSelected(new RoboMenuItem());
		assertEquals(0, UtilDB.select("Favorite", null, null, null).size());
		assertEquals(0, slots().size());
	}
}
