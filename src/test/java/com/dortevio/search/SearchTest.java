package com.dortevio.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.Spinner;

import com.dortevio.DvrTestCase;
import com.dortevio.live.LiveView;
import com.dortevio.util.UtilDB;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends DvrTestCase {
	LocalDateTime now = LocalDateTime.now();
	/**
	 * Two-digit month as the playback date text shows it, e.g. 7 becomes "07".
	 */
	String month = String.format("%02d", now.getMonthValue());
	String site;

	@Before
	public void recordAndChooseSite() {
		dvr.recordFrom = LocalDateTime.of(now.getYear(), now.getMonthValue(), 3, 10, 58, 0);
		dvr.recordTo = LocalDateTime.of(now.getYear(), now.getMonthValue(), 5, 11, 2, 30);
		// Row 1 of SearchSite is pointed at the new site and camera "2"; the calendar then shows
		// "Camera 2" and playback labels tile 1 with it.
		site = addSite("Lobby", "1234", 4);
		ContentValues search = new ContentValues();
		search.put("siteSeq", site);
		search.put("camera", "2");
		UtilDB.update("SearchSite", search, "searchSiteSeq=?", "1");
	}

	/**
	 * Collects each spinner entry as text so a whole list can be compared at once; an empty
	 * spinner gives an empty list.
	 */
	private static List<String> items(Spinner spinner) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++) {
			list.add(spinner.getItemAtPosition(i).toString());
		}
		return list;
	}

	@Test
	public void calendarListsTheRecordedDaysHoursAndMinutes() throws Exception {
		Intent intent = new Intent().putExtra("mode", "LIVE");
		final SearchCalendarView calendar = open(SearchCalendarView.class, intent).get();
		// Waits on the minute count, the deepest list, before reading the day and hour lists.
		waitUntil(() -> calendar.minSpinner.getCount() == 3);
		// Days 03 to 05 each hold part of the span, and the latest day, hour and minute come
		// preselected.
		assertEquals(List.of("03", "04", "05"), items(calendar.daySpinner));
		assertEquals("05", calendar.daySpinner.getSelectedItem());
		// On the 5th the recording covers hours 00 to 11, twelve entries; hour 11 has minutes 00
		// to 02 because 11:02 starts before the 11:02:30 end and 11:03 does not.
		assertEquals(12, calendar.hourSpinner.getCount());
		assertEquals("11", calendar.hourSpinner.getSelectedItem());
		assertEquals(List.of("00", "01", "02"), items(calendar.minSpinner));
		assertEquals("Camera 2", calendar.cameraText.getText().toString());

		calendar.daySpinner.setSelection(0);
		// On the 3rd the hours run from 10, since recording starts at 10:58, to 23: fourteen
		// entries.
		waitUntil(() -> "10".equals(calendar.hourSpinner.getItemAtPosition(0)));
		assertEquals(14, calendar.hourSpinner.getCount());
		// Sixty minutes means the hour now selected lies wholly inside the recording.
		waitUntil(() -> calendar.minSpinner.getCount() == 60);

		// Month indexes are zero-based, so month % 12 is the following month (January when the
		// current month is December), which holds no recording.
		calendar.monthSpinner.setSelection(now.getMonthValue() % 12);
		waitUntil(() -> calendar.daySpinner.getCount() == 0);
		// an empty day list ends the loading too
		assertFalse(calendar.mLoadingDialog.isShowing());

		// Opened in LIVE mode, back leads to the live view.
		calendar.onBackPressed();
		assertEquals(LiveView.class.getName(), Shadows.shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void calendarAsksForTheChosenYearAndPausingEndsItsLoading() throws Exception {
		// Next month's number from 1 to 12, December wrapping to 1; the recording sits a year
		// back, so only the previous year finds it.
		int next = now.getMonthValue() % 12 + 1;
		dvr.recordFrom = LocalDateTime.of(now.getYear() - 1, next, 10, 9, 0, 0);
		dvr.recordTo = LocalDateTime.of(now.getYear() - 1, next, 11, 9, 0, 0);
		ActivityController<SearchCalendarView> screen = open(SearchCalendarView.class, null);
		final SearchCalendarView calendar = screen.get();
		final ProgressDialog first = calendar.mLoadingDialog;
		// Lets the first load's dialog close, so the dialog checked later belongs to a new load.
		waitUntil(() -> !first.isShowing());
		// Year index 1 is the previous year here, and index next - 1 is that month.
		calendar.yearSpinner.setSelection(1);
		calendar.monthSpinner.setSelection(next - 1);
		// On the 11th the recording ends at exactly 09:00:00, so hour 09 holds only minute 00: one
		// entry.
		waitUntil(() -> calendar.minSpinner.getCount() == 1);
		assertEquals(List.of("10", "11"), items(calendar.daySpinner));

		// the day reply waits for the view, so the screen pauses while it is loading
		synchronized (calendar) {
			calendar.monthSpinner.setSelection(now.getMonthValue() - 1);
			// Gives the month change time to send the day request and show a new loading dialog.
			idle(10);
			ProgressDialog loading = calendar.mLoadingDialog;
			assertTrue(loading.isShowing());
			// Pausing must dismiss the dialog although its reply never got through.
			screen.pause();
			assertFalse(loading.isShowing());
		}
	}

	@Test
	public void calendarCloseOpensPlaybackAtTheChosenTime() throws Exception {
		final SearchCalendarView calendar = open(SearchCalendarView.class, null).get();
		waitUntil(() -> calendar.minSpinner.getCount() == 3);
		// Index 1 of minutes 00 to 02 picks "01".
		calendar.minSpinner.setSelection(1);
		idle(10);
		// The chosen time travels to SearchView as the "timeValues" extra, checked field by field
		// below.
		calendar.goSearchView();
		idle(10);
		Intent next = Shadows.shadowOf(calendar).getNextStartedActivity();
		assertEquals(SearchView.class.getName(), next.getComponent().getClassName());
		ContentValues time = next.getParcelableExtra("timeValues");
		assertEquals("05", time.getAsString("day"));
		assertEquals("11", time.getAsString("hour"));
		assertEquals("01", time.getAsString("min"));
	}

	@Test
	public void calendarAlertsWithoutSearchRights() throws Exception {
		dvr.searchRights = false;
		open(SearchCalendarView.class, null);
		waitUntil(() -> "Authorization required.".equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void searchSiteChoiceIsStored() {
		// A second, two-camera site, so the choice can move away from the one set up before each
		// test.
		String other = addSite("Gate", "1234", 2);
		SearchSiteSelectionView view = Robolectric.buildActivity(SearchSiteSelectionView.class).setup().get();
		// Choosing the site and typing camera "2" both land in the first SearchSite row read back
		// below.
		choose(view, view.multipleSitePref, other);
		type(view, view.editTextPref, "2");
		ContentValues row = UtilDB.select("SearchSite", null, null, null).get(0);
		assertEquals(other, row.getAsString("siteSeq"));
		assertEquals("2", row.getAsString("camera"));

		// Choosing the same site a second time empties the camera.
		choose(view, view.multipleSitePref, other);
		row = UtilDB.select("SearchSite", null, null, null).get(0);
		assertEquals("", row.getAsString("camera"));
		// Leaving with no camera set stores siteSeq "0" and opens the calendar.
		view.onBackPressed();
		row = UtilDB.select("SearchSite", null, null, null).get(0);
		assertEquals("0", row.getAsString("siteSeq"));
		assertEquals(SearchCalendarView.class.getName(), Shadows.shadowOf(view).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Builds the time extra playback reads, with hour fixed at 12 and an empty second; day "04"
	 * and minute "30" ask for 12:30 on the 4th, inside the recording.
	 */
	private SearchView playback(String day, String minute) {
		ContentValues time = new ContentValues();
		time.put("year", String.valueOf(now.getYear()));
		time.put("month", month);
		time.put("day", day);
		time.put("hour", "12");
		time.put("min", minute);
		time.put("second", "");
		return open(SearchView.class, new Intent().putExtra("timeValues", time)).get();
	}

	/**
	 * Tile 1 holds camera 2, the search camera.
	 */
	private String shownText() {
		return SearchView.thumbList.get(1).dateName.getText().toString();
	}

	/** Waits for the frame of the given time and for the connection thread to leave its callback. */
	private void waitForFrame(SearchView view, String time) throws Exception {
		waitUntil(() -> shownText().endsWith(time));
		// The callback is synchronized on the view and asks for the next frame while play is on:
		// a play press before it returns would send that request over the camera selection.
		synchronized (view) {
		}
	}

	@Test
	public void playbackShowsStepsPlaysAndStops() throws Exception {
		final SearchView view = playback("04", "30");
		final String day = now.getYear() + "-" + month + "-04 ";
		waitForFrame(view, "12:30:00 ");
		// Full label: number, two spaces, camera name, date, then time with a trailing space.
		assertEquals("02  Camera 2 " + day + "12:30:00 ", shownText());

		// right2 steps one second forward and left2 one second back, each frame waited on before
		// the next press.
		view.right2Btn.performClick();
		waitForFrame(view, "12:30:01 ");
		view.left2Btn.performClick();
		waitForFrame(view, "12:30:00 ");

		view.right1Btn.performClick();
		// The last nine characters are a fixed-width "HH:mm:ss ", so string order is time order;
		// play has passed five seconds.
		waitUntil(() -> shownText().substring(shownText().length() - 9).compareTo("12:30:05 ") >= 0);
		view.right1Btn.performClick();
		// isPlaying is already false when the second click returns.
		assertFalse(SearchView.isPlaying);
		// the frame asked for before the stop may still come: let it in, then nothing more
		Thread.sleep(1000);
		synchronized (view) {
		}
		// Runs the main looper so the last frame is shown before the snapshot, which must then
		// stay unchanged for 300 ms.
		idle(500);
		String stopped = shownText();
		Thread.sleep(300);
		idle(500);
		assertEquals(stopped, shownText());
	}

	@Test
	public void stepsPressedTogetherEachShowTheirFrame() throws Exception {
		final SearchView view = playback("04", "30");
		waitForFrame(view, "12:30:00 ");
		// while the first step's frame waits for the view, the next two replies arrive together
		synchronized (view) {
			// Three one-second steps from 12:30:00, so 12:30:03 shows that none was lost.
			for (int i = 0; i < 3; i++) {
				view.right2Btn.performClick();
			}
			Thread.sleep(1000);
		}
		waitForFrame(view, "12:30:03 ");
	}

	@Test
	public void fastForwardCaptureAndButtonsThatLeave() throws Exception {
		final SearchView view = playback("04", "30");
		waitForFrame(view, "12:30:00 ");
		// right3 starts fast forward, left running until at least twenty seconds on.
		view.right3Btn.performClick();
		waitUntil(() -> shownText().substring(shownText().length() - 9).compareTo("12:30:20 ") >= 0);
		view.right3Btn.performClick();
		// Ten-second steps from 12:30:00 leave every shown time ending in 0; the failure message
		// shows the text.
		assertTrue(shownText(), shownText().endsWith("0 "));

		view.captureBtn.performClick();
		assertEquals("Saved Photo", String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// Saving the capture deletes nothing through the content resolver.
		assertTrue(Shadows.shadowOf(view.getContentResolver()).getDeletedUris().isEmpty());

		// The site button returns to the calendar in SEARCH mode; the live button opens the live
		// view.
		view.siteBtn.performClick();
		Intent next = Shadows.shadowOf(view).getNextStartedActivity();
		assertEquals(SearchCalendarView.class.getName(), next.getComponent().getClassName());
		assertEquals("SEARCH", next.getStringExtra("mode"));
		view.liveBtn.performClick();
		assertEquals(LiveView.class.getName(), Shadows.shadowOf(view).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void playingInTheSixGridFillsEveryCamerasTile() throws Exception {
		final SearchView view = playback("04", "30");
		waitForFrame(view, "12:30:00 ");
		press(view.view6Btn, 5, 5);
		// leaving the 1 view steps its camera on by one frame
		waitForFrame(view, "12:30:01 ");
		// Play in the grid; the wait passes once tiles 0 to 3, the site's four cameras, each show
		// their own number and name with tile 0's time.
		view.right1Btn.performClick();
		waitUntil(() -> {
			// Keeps only the trailing "HH:mm:ss " of tile 0's text, e.g. "... 12:30:04 " gives
			// "12:30:04 ".
			String time = SearchView.thumbList.get(0).dateName.getText().toString().replaceAll(".* ([\\d:]+ )$", "$1");
			for (int i = 0; i < 4; i++) {
				String text = SearchView.thumbList.get(i).dateName.getText().toString();
				if (!text.startsWith(String.format("%02d  Camera %d ", i + 1, i + 1)) || !text.endsWith(" " + time)) {
					return false;
				}
			}
			return true;
		});
		// A second press stops play.
		view.right1Btn.performClick();
	}

	@Test
	public void timeWithoutRecordingShowsNoPicture() throws Exception {
		// The 6th lies after the recording ends on the 5th, so the tile shows only "02 " with no
		// name, date or time.
		playback("06", "00");
		waitUntil(() -> "02 ".equals(shownText()));
	}
}
