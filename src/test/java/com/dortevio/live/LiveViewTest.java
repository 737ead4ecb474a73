package com.dortevio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.dortevio.DvrTestCase;
import com.dortevio.ui.UiCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest extends DvrTestCase {

	@Test
	public void drawsLiveFramesWithTheirText() throws Exception {
		addSite("Lobby", "1234", 4);
		LiveView live = Robolectric.buildActivity(LiveView.class).setup().get();
		final LiveThumbnail thumb = LiveView.thumbList.get(0);
		waitUntil(() -> thumb.dateName.getText().toString().contains("Camera 1"));
		String text = thumb.dateName.getText().toString();
		assertTrue(text, text.matches("01  Camera 1 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d "));
		assertEquals("Lobby", thumb.siteName.getText().toString());
		Bitmap shown = ((BitmapDrawable) thumb.img.getDrawable()).getBitmap();
		assertEquals(UiCommon.getPixelRate(800), shown.getWidth());
	}
}
