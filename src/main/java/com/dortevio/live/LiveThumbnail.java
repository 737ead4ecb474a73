/*
 * Builds a live-view tile: a zoomable image showing a placeholder, a translucent top bar holding
 * the site name, and a date line below it. setThumbOfPage resizes all of these children for a page
 * of 6, 12 or one thumbnail. It also records how many tiles go in each row for each orientation,
 * and getRow reads that back. Touch handling counts ACTION_UP events and hands the tile's numeric
 * tag to the delegate on the second one.
 */
package com.dortevio.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dortevio.R;
import com.dortevio.ui.UImageView;
import com.dortevio.ui.UImageZoomView;
import com.dortevio.ui.URelativeLayout;
import com.dortevio.ui.UTextView;
import com.dortevio.ui.UiCommon;

public class LiveThumbnail extends URelativeLayout
{
	/**
	 * Tap state: mStart marks the first release and mEnd the second; both are reset after a
	 * selection.
	 */
	public boolean mStart = false, mEnd = false;
	SharedPreferences mPref;
	
	public UImageZoomView img;
	public URelativeLayout	topBarLayout;
	public UImageView		topBar;
	public UTextView siteName;
	public UTextView dateName;
	
	/**
	 * Must be assigned before the tile gets a second tap, because onTouchEvent calls it directly.
	 */
	public ThumbnailDelegate delegate;
	
	public Context mContext;
	
	/**
	 * With the one-argument constructor, mWidth and mHeight stay 0 until setThumbOfPage sets them;
	 * row and landRow stay 0 until then with either constructor.
	 */
	public int mWidth, mHeight, thumbOfPage, row, landRow;
	
	public LiveThumbnail(Context context)
	{
		super(context);
		init(context);
	}
	
	public LiveThumbnail(Context context, ViewGroup parent, int w, int h, int l, int t, int align)
	{
		super(context, parent, w, h, l, t, align);
		mWidth = w;
		mHeight = h;
		init(context);
	}
	
	/**
	 * Runs after the superclass constructor so each child can attach to this layout. Children are
	 * added in stacking order, so the bar and date line draw over the image.
	 */
	public void init(Context context)
	{
		mContext = context;
		UiCommon.init(mContext);
		// These "setting" preferences supply the SiteName flag that setThumbOfPage reads.
		mPref = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		
		img = new UImageZoomView(context, this, 800, 576, 0, 0);
		img.setImageResource(R.drawable.img_noscreen_network);
		
		topBarLayout = new URelativeLayout(context, this, 800, 62, 0, 0);
		topBar = new UImageView(context, topBarLayout, 1280, 62, 0, 0);
		// An alpha of 200 out of 255 leaves the image faintly visible behind the bar.
		topBar.setBackgroundColor(Color.argb(200, 0, 0, 0));
		
		siteName = new UTextView(context, topBarLayout, 800, 62, 0, 0);
		siteName.setTextColor(Color.WHITE);
		siteName.setTextSize(16);
		siteName.setText("SiteName");
		siteName.setGravity(Gravity.CENTER);
		siteName.setSingleLine(true);
		
		// A top offset of 62 equals the bar height, so the date starts just under the bar.
		dateName = new UTextView(context, this, 800, 62, 10, 62);
		dateName.setTextColor(Color.WHITE);
		dateName.setShadowLayer(1.0f, 2.0f, 2.0f, Color.BLACK);
		dateName.setTextSize(16);
		dateName.setSingleLine(true);
		dateName.setEllipsize(TextUtils.TruncateAt.END);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only releases count; downs and moves are consumed, since the method returns true, but
		// otherwise ignored.
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			if(mStart == false)
				mStart = true;
			else
				mEnd = true;
			
			// a second tap selects this thumbnail
			if(mStart&&mEnd)
			{
				// Taps need not be close in time: any second release after a reset selects the
				// tile, then the pair is cleared for the next selection.
				mStart = false;
				mEnd = false;
				// The tag must hold a decimal integer string, otherwise parseInt throws
				// NumberFormatException.
				delegate.selectLiveView(Integer.parseInt(this.getTag().toString()));
			}
		}
		return true;
	}

	public void setThumbOfPage(int thumb)
	{
		thumbOfPage = thumb;
		
		// SiteName defaults to true when it was never saved; INVISIBLE hides the bar but keeps its
		// space.
		if(mPref.getBoolean("SiteName", true))
			topBarLayout.setVisibility(VISIBLE);
		else
			topBarLayout.setVisibility(INVISIBLE);
		
		// Six per page gives 400x288 tiles, 2 per row in portrait and 3 in landscape, with a
		// 48-high bar.
		if(thumbOfPage == 6)
		{
			row = 2;
			landRow = 3;
			mWidth = 400;
			mHeight = 288;
			topBarLayout.setLayout(800, 48, 0, 0);
			topBar.setLayout(800, 48, 0, 0);
			siteName.setTextSize(12);
			siteName.setLayout(800, 48, 0, 0);
			dateName.setTextSize(12);
			// When the bar is hidden the date moves up to the top edge; otherwise its top equals
			// the bar height, 48 here.
			if(mPref.getBoolean("SiteName", true))
				dateName.setLayout(800, 48, 10, 48);
			else
				dateName.setLayout(800, 48, 10, 0);
			this.setLayout(mWidth, mHeight, 0, 0);
		}
		else if(thumbOfPage == 12)
		{
			// Twelve per page gives 267x192 tiles, 3 per row in portrait and 4 in landscape, with
			// a 40-high bar.
			row = 3;
			landRow = 4;
			mWidth = 267;
			mHeight = 192;
			topBarLayout.setLayout(800, 40, 0, 0);
			topBar.setLayout(800, 40, 0, 0);
			siteName.setTextSize(11);
			siteName.setLayout(800, 40, 0, 0);
			dateName.setTextSize(11);
			if(mPref.getBoolean("SiteName", true))
				dateName.setLayout(800, 40, 10, 40);
			else
				dateName.setLayout(800, 40, 10, 0);
			this.setLayout(mWidth, mHeight, 0, 0);
		}
		else
		{
			// Any other count, including 1, lands here with one tile per row.
			row = 1;
			landRow = 1;
			if(LiveView.mFullScreen)
			{
				// Full screen fills the display minus the status bar; for example, 1080x1920 with
				// a 60 status bar gives 1080x1860.
				mWidth = UiCommon.mWidth;
				mHeight = UiCommon.mHeight - UiCommon.mStatusHeight;
				// The bar height comes from UiCommon.getPixelRate(64) and is applied with the Fix
				// layout calls, unlike the plain 64 used in the windowed branch.
				int barHeight = UiCommon.getPixelRate(64);
				img.setLayoutFix(mWidth, mHeight, 0, 0);
				topBarLayout.setLayoutFix(mWidth, barHeight, 0, 0);
				topBar.setLayoutFix(mWidth, barHeight, 0, 0);
				siteName.setTextSize(17);
				siteName.setLayoutFix(mWidth, barHeight, 0, 0);
				dateName.setTextSize(17);
				if(mPref.getBoolean("SiteName", true))
					dateName.setLayoutFix(mWidth, barHeight, 10, barHeight);
				else
					dateName.setLayoutFix(mWidth, barHeight, 10, 0);
				this.setLayoutFix(mWidth, mHeight, 0, 0);
			}
			else
			{
				mWidth = 800;
				mHeight = 576;
				img.setLayout(mWidth, mHeight, 0, 0);
				topBarLayout.setLayout(mWidth, 64, 0, 0);
				topBar.setLayout(mWidth, 64, 0, 0);
				siteName.setTextSize(17);
				siteName.setLayout(mWidth, 64, 0, 0);
				dateName.setTextSize(17);
				if(mPref.getBoolean("SiteName", true))
					dateName.setLayout(mWidth, 64, 10, 64);
				else
					dateName.setLayout(mWidth, 64, 10, 0);
				this.setLayout(mWidth, mHeight, 0, 0);
			}
		}
		
		
		// FIT_CENTER keeps the picture's aspect ratio inside the tile.
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
	}
	
	public int getRow()
	{
		// Reads the system configuration, not this view's own, to pick the count.
		int ori = Resources.getSystem().getConfiguration().orientation;
		// For example, after setThumbOfPage(6) this returns 3 in landscape and 2 otherwise.
		return (Configuration.ORIENTATION_LANDSCAPE == ori) ? landRow : row;
	}
}
