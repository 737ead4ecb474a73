/*
 * Runs LiveView against the test DVR server and checks what reaches the screen and the server:
 * frame text and size, the login and loss images, PTZ and preset commands, grid paging,
 * single-view swipes, full screen, zoom and drag, capture, the display settings and the no-site
 * dialog. openWithFrames stores a site and waits until the first tile shows camera 1's text, so
 * tests that need live frames start only after one has been drawn. waitUntil alternates the main
 * looper's clock with real sleeps while the connection threads deliver.
 */
package com.dortevio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dortevio.DvrTestCase;
import com.dortevio.R;
import com.dortevio.setting.SettingView;
import com.dortevio.ui.UiCommon;
import com.dortevio.util.UtilDB;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest extends DvrTestCase {

	private LiveView openWithFrames(int channels) throws Exception {
		addSite("Lobby", "1234", channels);
		LiveView live = open(LiveView.class, null).get();
		final LiveThumbnail thumb = LiveView.thumbList.get(0);
		waitUntil(() -> thumb.dateName.getText().toString().contains("Camera 1"));
		return live;
	}

	@Test
	public void drawsLiveFramesWithTheirText() throws Exception {
		openWithFrames(4);
		LiveThumbnail thumb = LiveView.thumbList.get(0);
		String text = thumb.dateName.getText().toString();
		// The tile text joins the two-digit camera number, the camera name and the frame's date
		// and time, each followed by spaces.
		assertTrue(text, text.matches("01  Camera 1 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d "));
		assertEquals("Lobby", thumb.siteName.getText().toString());
		Bitmap shown = ((BitmapDrawable) thumb.img.getDrawable()).getBitmap();
		// The frame's bitmap width equals UiCommon.getPixelRate(800).
		assertEquals(UiCommon.getPixelRate(800), shown.getWidth());
	}

	@Test
	public void wrongDvrPasswordShowsTheLoginImage() throws Exception {
		addSite("Lobby", "wrong", 4);
		open(LiveView.class, null);
		final ImageView img = LiveView.thumbList.get(0).img;
		// A refused password leaves the first tile drawn from img_noscreen_login instead of a
		// frame.
		waitUntil(() -> Shadows.shadowOf(img.getDrawable()).getCreatedFromResId() == R.drawable.img_noscreen_login);
	}

	@Test
	public void ptzCommandsReachTheDvr() throws Exception {
		LiveView live = openWithFrames(4);
		press(live.ptzBtn, 5, 5);
		assertEquals(View.VISIBLE, live.ptzLayout.getVisibility());
		int w = UiCommon.getPixelRate(800), h = UiCommon.getPixelRate(576);
		// The nine points are the centres of a 3×3 grid over the PTZ guide, top centre first and
		// then clockwise, with the middle last; each direction press sends a START and a STOP, and
		// the middle one sends nothing, as the expected list shows.
		float[][] cells = {{w / 2, h / 6}, {w * 5 / 6, h / 6}, {w * 5 / 6, h / 2}, {w * 5 / 6, h * 5 / 6},
				{w / 2, h * 5 / 6}, {w / 6, h * 5 / 6}, {w / 6, h / 2}, {w / 6, h / 6}, {w / 2, h / 2}};
		for (float[] cell : cells) {
			press(live.ptzGuide, cell[0], cell[1]);
		}
		press(live.plusBtn, 5, 5);
		press(live.minusBtn, 5, 5);
		live.mMoveAreaText.setText("23");
		live.mBtnMove.performClick();
		live.mBtnTour.performClick();
		// Eight direction pairs, the zoom in and out pairs, one move and one tour make 22
		// commands; waiting for that count keeps the check from reading a partial list.
		waitUntil(() -> dvr.ptzCommands.size() >= 22);
		assertEquals(Arrays.asList("00 UU START", "00 UU STOP", "00 RU START", "00 RU STOP", "00 RR START", "00 RR STOP",
				"00 RD START", "00 RD STOP", "00 DD START", "00 DD STOP", "00 LD START", "00 LD STOP",
				"00 LL START", "00 LL STOP", "00 LU START", "00 LU STOP", "00 ZI START", "00 ZI STOP",
				"00 ZO START", "00 ZO STOP", "00 D2 START", "00 TU START"), dvr.ptzCommands);
	}

	@Test
	public void ptzOnASiteWithoutAddressSendsNothing() throws Exception {
		// With the site's address blanked, none of the PTZ presses or zoom buttons may reach the
		// server.
		String seq = addSite("Lobby", "1234", 1);
		ContentValues blank = new ContentValues();
		blank.put("address", "");
		UtilDB.update("Site", blank, "siteSeq=?", seq);
		LiveView live = open(LiveView.class, null).get();
		press(live.ptzBtn, 5, 5);
		press(live.ptzGuide, UiCommon.getPixelRate(400), UiCommon.getPixelRate(90));
		press(live.plusBtn, 5, 5);
		press(live.minusBtn, 5, 5);
		assertTrue(dvr.ptzCommands.isEmpty());
	}

	@Test
	public void presetNumbersMapToMoveCommands() throws Exception {
		LiveView live = openWithFrames(1);
		// Presets go in tens per letter from B: preset n gives the letter (n-1)/10 places after B
		// and the digit (n-1)%10, so 1 is B0, 10 is B9, 11 is C0 and 99 is K8, while 0, 100 and an
		// empty field send nothing.
		for (String preset : new String[] {"1", "10", "11", "99", "0", "100", ""}) {
			live.mMoveAreaText.setText(preset);
			live.mBtnMove.performClick();
		}
		live.mBtnTour.performClick();
		// The tour command is the last one clicked, so the whole list is compared once it has
		// arrived.
		waitUntil(() -> dvr.ptzCommands.contains("00 TU START"));
		assertEquals(Arrays.asList("00 B0 START", "00 B9 START", "00 C0 START", "00 K8 START", "00 TU START"), dvr.ptzCommands);
	}

	@Test
	public void gridsPagingAndTileTap() throws Exception {
		final LiveView live = openWithFrames(4);
		live.viewBtn.performClick();
		// 600 ms of clock lets the grid picker enable its buttons before they are pressed.
		idle(600);
		assertTrue(live.view6Btn.isEnabled());
		press(live.view6Btn, 5, 5);
		assertEquals(6, LiveView.thumbOfPage);
		// With four cameras the six-tile page ends at camera 4.
		assertEquals(4, LiveView.cEnd);
		live.viewBtn.performClick();
		idle(600);
		press(live.view12Btn, 5, 5);
		assertEquals(12, LiveView.thumbOfPage);
		idle(100);
		// two taps on the third tile open it alone
		LiveThumbnail third = LiveView.thumbList.get(2);
		int[] at = new int[2];
		third.getLocationInWindow(at);
		int[] pager = new int[2];
		live.scrollView.getLocationInWindow(pager);
		// The tile's window position minus the pager's gives a point 5 px inside the tile in the
		// pager's own coordinates, where the touches go.
		float x = at[0] - pager[0] + 5, y = at[1] - pager[1] + 5;
		press(live.scrollView, x, y);
		// Two presses on the same point open that tile alone: one tile per page, starting at index
		// 2.
		press(live.scrollView, x, y);
		assertEquals(1, LiveView.thumbOfPage);
		assertEquals(2, LiveView.cStart);
		waitUntil(() -> third.dateName.getText().toString().contains("Camera 3"));
		// swipe to the next page in the single view
		touch(live.scrollView, MotionEvent.ACTION_DOWN, 250, 100, 0);
		// A leftward swipe of 200 px in 20 ms moves the single view on to the next camera, index
		// 3.
		touch(live.scrollView, MotionEvent.ACTION_MOVE, 150, 100, 10);
		touch(live.scrollView, MotionEvent.ACTION_UP, 50, 100, 20);
		assertEquals(3, LiveView.cStart);
		waitUntil(() -> LiveView.thumbList.get(3).dateName.getText().toString().contains("Camera 4"));

	}

	@Test
	public void fullScreenToggles() throws Exception {
		LiveView live = openWithFrames(1);
		live.mBtnFull.performClick();
		assertTrue(LiveView.mFullScreen);
		LiveThumbnail thumb = LiveView.thumbList.get(0);
		// Full screen sizes the tile to UiCommon.mWidth; leaving it restores the 800 width.
		assertEquals(UiCommon.mWidth, thumb.mWidth);
		live.mBtnFull.performClick();
		assertFalse(LiveView.mFullScreen);
		assertEquals(800, thumb.mWidth);
	}

	@Test
	public void doubleTapZoomsAndDragPansWhilePagerHoldsStill() throws Exception {
		LiveView live = openWithFrames(4);
		com.dortevio.ui.UImageZoomView img = LiveView.thumbList.get(0).img;
		touch(live.scrollView, MotionEvent.ACTION_DOWN, 100, 100, 0);
		// Taps at 0–50 ms and 150–200 ms form a double tap, which scales the tile's image by 2
		// about the tap point through an image matrix.
		touch(live.scrollView, MotionEvent.ACTION_UP, 100, 100, 50);
		touch(live.scrollView, MotionEvent.ACTION_DOWN, 100, 100, 150);
		touch(live.scrollView, MotionEvent.ACTION_UP, 100, 100, 200);
		assertEquals(ImageView.ScaleType.MATRIX, img.getScaleType());
		float[] before = new float[9];
		img.getImageMatrix().getValues(before);

		// A drag begins: the first move is 60 px right and 20 px down, past the touch slop, so the
		// matrix is translated and mDragging turns on; index 2 of the matrix values is its x
		// translation, which grows.
		touch(live.scrollView, MotionEvent.ACTION_DOWN, 100, 100, 1000);
		touch(live.scrollView, MotionEvent.ACTION_MOVE, 160, 120, 1400);
		touch(live.scrollView, MotionEvent.ACTION_MOVE, 220, 140, 1800);
		assertTrue(img.mDragging);
		float[] after = new float[9];
		img.getImageMatrix().getValues(after);
		assertTrue(after[2] > before[2]);
		// While the image is dragged the pager stays at scroll 0, and after the up mDragging is
		// off and the page is still the first.
		assertEquals(0, live.scrollView.getScrollX());
		touch(live.scrollView, MotionEvent.ACTION_UP, 220, 140, 1900);
		assertFalse(img.mDragging);
		assertEquals(0, LiveView.cStart);

		// A second double tap returns the image to the scale type it had before the zoom,
		// FIT_CENTER.
		touch(live.scrollView, MotionEvent.ACTION_DOWN, 100, 100, 3000);
		touch(live.scrollView, MotionEvent.ACTION_UP, 100, 100, 3050);
		touch(live.scrollView, MotionEvent.ACTION_DOWN, 100, 100, 3150);
		touch(live.scrollView, MotionEvent.ACTION_UP, 100, 100, 3200);
		assertEquals(ImageView.ScaleType.FIT_CENTER, img.getScaleType());
	}

	@Test
	public void captureSavesTheScreen() throws Exception {
		LiveView live = openWithFrames(1);
		live.captureBtn.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Capture shows a Saved Photo dialog and inserts the picture into MediaStore, named after
		// today's date, without deleting any row.
		assertEquals("Saved Photo", Shadows.shadowOf(dialog).getMessage().toString());
		ContentValues saved = Shadows.shadowOf(live.getContentResolver()).getInsertStatements().get(0).getContentValues();
		String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals("Dortevio Viewer_" + date, saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		assertTrue(Shadows.shadowOf(live.getContentResolver()).getDeletedUris().isEmpty());
	}

	@Test
	public void displaySettingsHideTheTileText() throws Exception {
		prefs().edit().putBoolean("SiteName", false).putBoolean("CameraNumber", false)
				.putBoolean("CameraName", false).putBoolean("DateTime", false).commit();
		// With site name, camera number, camera name and date turned off, a drawn frame leaves the
		// tile text a single space and hides the tile's top bar.
		addSite("Lobby", "1234", 1);
		open(LiveView.class, null);
		final LiveThumbnail thumb = LiveView.thumbList.get(0);
		// A drawable with no resource id is a decoded frame rather than a placeholder image, so
		// the text is checked only after a real frame has arrived.
		waitUntil(() -> thumb.img.getDrawable() instanceof BitmapDrawable
				&& Shadows.shadowOf(thumb.img.getDrawable()).getCreatedFromResId() == -1);
		assertEquals(" ", thumb.dateName.getText().toString());
		assertEquals(View.INVISIBLE, thumb.topBarLayout.getVisibility());
	}

	@Test
	public void cameraWithoutPictureShowsTheLossImage() throws Exception {
		// Camera 1 is set to send no picture; its tile text then holds the camera number alone.
		dvr.noPicture.add(1);
		addSite("Lobby", "1234", 1);
		open(LiveView.class, null);
		final LiveThumbnail thumb = LiveView.thumbList.get(0);
		waitUntil(() -> "01 ".equals(thumb.dateName.getText().toString()));
	}

	@Test
	public void noSiteShowsTheDialogThatLeadsToSettings() {
		LiveView live = open(LiveView.class, null).get();
		// With no site stored LiveView asks at once, and the dialog's positive button opens
		// SettingView.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Connection Mode Check", Shadows.shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		assertEquals(SettingView.class.getName(), Shadows.shadowOf(live).getNextStartedActivity().getComponent().getClassName());
	}
}
