/*
 * Shows recorded search playback from one site's cameras as pages of thumbnail tiles, 1, 6 or 12
 * per page, and drives a SearchConnector through a chain of requests and replies. onResume expands
 * the stored search site into one entry per channel, builds the pages, loads the starting camera's
 * page and connects. Replies arrive through the receiveData overloads, which either send the next
 * request in the handshake or turn image packets into bitmaps and captions posted onto tiles. Play
 * buttons set the connector's mode and speed and toggle isPlaying, which decides whether each
 * received frame asks for another. Layout depends on orientation and the full-screen flag and is
 * recomputed in setOrientationLayout and onConfigurationChanged.
 */
package com.dortevio.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortevio.R;
import com.dortevio.connector.SearchConnector;
import com.dortevio.connector.SearchDelegate;
import com.dortevio.connector.StreamType;
import com.dortevio.live.LiveView;
import com.dortevio.live.ThumbnailDelegate;
import com.dortevio.ui.PageScrollViewDelegate;
import com.dortevio.ui.SearchPageScrollView;
import com.dortevio.ui.UButton;
import com.dortevio.ui.UImageView;
import com.dortevio.ui.UPageControl;
import com.dortevio.ui.URelativeLayout;
import com.dortevio.ui.UTextView;
import com.dortevio.ui.UiCommon;
import com.dortevio.util.ProcessManager;
import com.dortevio.util.UtilDB;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as its own click and touch listener, as the connector's delegate, as the scroll view's page
 * delegate and as each tile's thumbnail delegate, so every callback lands on this single instance
 * and its shared fields.
 */
public class SearchView extends Activity implements View.OnClickListener, View.OnTouchListener, SearchDelegate, PageScrollViewDelegate, ThumbnailDelegate{
	
	UImageView topBar;
	UTextView title;
	/**
	 * isPlaying is read by the frame handler to decide whether to request the next frame;
	 * mFullScreen switches landscape layouts to screen-sized pages and bitmaps. Being static, both
	 * outlive a single instance.
	 */
	public static Boolean isPlaying = false, searchFlag = true, mFullScreen = false;
	Animation bottomToTop, topToBottom;
	/**
	 * cStart is the channel index of the first tile on the current page, set by loadPage and
	 * selectLiveView and read by getCurrentThumb; thumbOfPage is the tile count per page, set
	 * through setPageView to 1, 6 or 12.
	 */
	public static int cStart = 0, thumbOfPage = 1;
	
	/**
	 * Holds one tile per channel; list index, tile tag and the entry's "position" are the same
	 * number, and frames find their tile by the camera number they carry.
	 */
	public static ArrayList<SearchThumbnail> thumbList;
	SearchPageScrollView scrollView;
	ArrayList<URelativeLayout> pageList;
	
	Context mContext;
	Handler mHandler;
	ContentValues timeValues;
	RelativeLayout mLayout;
	UPageControl pageControl;
	ArrayList<ContentValues> socketSiteList;
	ProgressDialog mLoadingDialog;
	URelativeLayout bottomBarLayout, bottomViewBarLayout;
	SearchConnector socketConnector;
	UButton menuBtn, left1Btn, left2Btn, left3Btn, right1Btn, right2Btn, right3Btn, siteBtn, captureBtn, captureBtn2;
	UButton view1Btn, view6Btn, view12Btn, liveBtn, mBtnFull;
	
	SearchThumbnail thumb;
	Bitmap map;
	
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	String[] cameraNameList;
	/**
	 * cPage is the current page index, cEnd the exclusive end of its channel range, cPosition the
	 * camera number of the latest frame, total the channel count and numOfPage the page count for
	 * the current thumbOfPage.
	 */
	int cPage = 0 , cEnd = 0, cPosition = 0, total = 0, numOfPage = 0;
	/**
	 * Last bitmap and caption per camera, indexed by camera number; the 32 slots also bound which
	 * camera numbers the frame handler accepts.
	 */
	Bitmap[] maps = new Bitmap[32];
	String[] strs = new String[32];
	String cameraNum = "", cameraName = "", date = "", time = "";
	/**
	 * Per-camera status characters cut from a camera reply; the frame handler reads the character
	 * at the camera's number.
	 */
	String cameraStatus;
	/**
	 * Set when loadPage or selectLiveView changes the page, so the next playSearch sends a camera
	 * selection instead of a search request.
	 */
	Boolean changedCamera = false;
	/**
	 * Zero-based camera taken from the stored search site; onResume passes it to loadPage as the
	 * first page to show.
	 */
	int cCamera = 0;
	
	/**
	 * Builds the channel list from the first row of the Site/SearchSite join only: a row with
	 * channel 4 yields four copies whose "camera" is 0, 1, 2 and 3. An empty result leaves the
	 * list empty, total 0 and no pages. It also replaces thumbList and calls setPageView, so it
	 * needs scrollView and pageControl from onCreate to exist already.
	 */
	public ArrayList<ContentValues> getSocketSiteList() {
		pref = this.getSharedPreferences("setting", MODE_PRIVATE);
		editor = pref.edit();
		socketSiteList = new ArrayList<ContentValues>();
		ArrayList<ContentValues> list = UtilDB.select("SELECT name, address, channel, port, userId,  userPw, camera, Site.siteSeq FROM Site, SearchSite WHERE Site.siteSeq = SearchSite.siteSeq", null);
		int i;
		if( list.size() > 0 ) {
			// The stored camera is one-based; with one tile per page, as onResume sets up, the
			// zero-based index is also the page number handed to loadPage.
			cCamera = list.get(0).getAsInteger("camera")-1;
			for (i=0; i<list.get(0).getAsInteger("channel"); i++) {
				// Copies the row so each channel entry can carry its own camera and position
				// values.
				ContentValues c = new ContentValues(list.get(0));
				c.put("camera", i);
				socketSiteList.add(c);
			}
		}
		total = socketSiteList.size();
		// Ceiling division: 10 channels at 6 per page give 2 pages, the second holding 4 tiles.
		numOfPage = (int) Math.ceil((double)total/thumbOfPage);
		thumbList = new ArrayList<SearchThumbnail>();
		for(i=0; i<socketSiteList.size(); i++ ) {
			ContentValues c = socketSiteList.get(i);
			// The position written here equals the tile's list index and tag, which selectLiveView
			// and the frame handler rely on.
			c.put("position", i);
			SearchThumbnail t = new SearchThumbnail(this);
			t.delegate = this;
			t.setTag(i);
			thumbList.add(t);
		}
		// Lays the new tiles out with the current thumbOfPage; setPageView recomputes total and
		// numOfPage from the same list.
		setPageView(thumbOfPage);
		
		return socketSiteList;
	}

	public void setSocketSiteList(ArrayList<ContentValues> socketSiteList) {
		this.socketSiteList = socketSiteList;
	}

	/**
	 * Rebuilds every page layout for a given tiles-per-page count and hands them to the scroll
	 * view and page control. The scroll view's mIntercept flag is set only for single view.
	 */
	public void setPageView(int page) {
		if(page==1) {
			scrollView.mIntercept = true;
		}
		else {
			scrollView.mIntercept = false;
		}
		thumbOfPage = page;
		total = socketSiteList.size();
		numOfPage = (int) Math.ceil((double)total/thumbOfPage);
		
		// Detaches the tiles from the old pages first; an Android View can have only one parent,
		// so re-adding them to new layouts requires this.
		if(pageList != null) {
			for(RelativeLayout l : pageList) {
				l.removeAllViewsInLayout();
			}
		}
		pageList = new ArrayList<URelativeLayout>();
		Configuration config = Resources.getSystem().getConfiguration(); 
		for(int i=0; i<numOfPage; i++) {
			URelativeLayout layout = new URelativeLayout(this);
			setLayoutPageView(layout, config.orientation);	
			
			pageList.add(layout);
			// Page i covers channels start to end-1; with 10 channels at 6 per page, page 1 covers
			// 6 to 9 because end is clamped to total.
			int start = i*thumbOfPage, end;
			if(total < start+thumbOfPage)
				end = total;
			else
				end = start+thumbOfPage;
			for(int j=start; j<end; j++) {
				SearchThumbnail t = thumbList.get(j);
				t.setThumbOfPage(thumbOfPage);
				// Tiles fill getRow() columns before wrapping: if getRow() returns 3, the fifth
				// tile on a page (offset 4) gets x = mWidth*1 and y = mHeight*1.
				int thumbX = t.mWidth*((j-start)%t.getRow());
				int thumbY = t.mHeight*((j-start)/t.getRow());
				// In full screen the offsets go through UiCommon.getPixelRate before setLayoutFix;
				// otherwise setLayout receives them as they are.
				if(mFullScreen){
					t.setLayoutFix(t.mWidth, t.mHeight, UiCommon.getPixelRate(thumbX), UiCommon.getPixelRate(thumbY));
				}
				else {
					t.setLayout(t.mWidth, t.mHeight, thumbX, thumbY);
				}
				layout.addView(t);
			}
		}
		// Pages must be handed to the scroll view before it is sized and the page control told the
		// new total.
		scrollView.setFeatureItems(pageList);
    	setLayoutScrollView(config.orientation);
    	pageControl.setTotal(numOfPage);
	}
	
	BroadcastReceiver mReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering with ProcessManager lets allEndActivity finish this activity; onDestroy
		// deregisters it.
		ProcessManager.getInstance().addActivity(this);
		if(mReceiver == null) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The filter includes screen-on too, but only screen-off acts, and sleepMode
					// ends the whole process.
					if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
						sleepMode();
					}
				}
			};
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(mReceiver, filter);
		}
		
		mContext = this;
	    mHandler = new Handler();
	    mLayout = new RelativeLayout(this);
	    pref = this.getSharedPreferences("setting", MODE_PRIVATE);
		scrollView = new SearchPageScrollView(this, mLayout, 0, 0, 0, 0);
		scrollView.setDelegate(this);
		
		// Play bar: the menu button plus three buttons on each side, all placed again by
		// setOrientationLayout.
		bottomBarLayout = new URelativeLayout(this, mLayout, 480, 66, 0, 694);
		bottomBarLayout.setBackgroundResource(R.drawable.bg_top_bar);
		menuBtn = new UButton(this, bottomBarLayout, 0, 0, 11, 8);
		menuBtn.setBackgroundResource(R.drawable.btn_viewup_normal);
		menuBtn.setImgPressed(R.drawable.btn_viewup_pressed);
		// Clears the play toggles and isPlaying without sending anything, so the running frame
		// loop stops at the next frame, then slides the view bar in; bottomToTop's end listener
		// disables the play buttons beneath it.
		menuBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSearchStop();
				v.setSelected(!v.isSelected());
				bottomViewBarLayout.startAnimation(bottomToTop);
			}
		});
		
		left3Btn = new UButton(this, bottomBarLayout, 0, 0, 79, 8);
		left3Btn.setBackgroundResource(R.drawable.btn_left_3_normal);
		left3Btn.setImgSelected(R.drawable.btn_left_3_pressed);
		// The left3, left1, right1 and right3 buttons are toggles: when not selected they set the
		// connector's mode and speed characters and start play, and pressedPlayBtn then flips the
		// selection. Pressing a selected toggle sends nothing and only clears isPlaying, which
		// stops the loop.
		left3Btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!v.isSelected()) {
					socketConnector.mode='2';
					socketConnector.speed='9';
					playSearch();
				}
				pressedPlayBtn(v);
			}
		});
		left2Btn = new UButton(this, bottomBarLayout, 0, 0, 148, 8);
		left2Btn.setBackgroundResource(R.drawable.btn_left_2_normal);
		left2Btn.setImgPressed(R.drawable.btn_left_2_pressed);
		// The left2 and right2 buttons are one-shot: they set mode and speed '0', and
		// playSearchOne requests a single frame only when nothing is playing.
		left2Btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				socketConnector.mode='2';
				socketConnector.speed='0';
				playSearchOne();
			}
		});
		left1Btn = new UButton(this, bottomBarLayout, 0, 0, 217, 8);
		left1Btn.setBackgroundResource(R.drawable.btn_left_1_normal);
		left1Btn.setImgSelected(R.drawable.btn_left_1_pressed);
		left1Btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!v.isSelected()) {
					socketConnector.mode='2';
					socketConnector.speed='0';
					playSearch();
				}
				pressedPlayBtn(v);
			}
		});
		right1Btn = new UButton(this, bottomBarLayout, 0, 0, 284, 8);
		right1Btn.setBackgroundResource(R.drawable.btn_right_1_normal);
		right1Btn.setImgSelected(R.drawable.btn_right_1_pressed);
		right1Btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!v.isSelected()) {
					socketConnector.mode='1';
					socketConnector.speed='0';
					playSearch();
				}
				pressedPlayBtn(v);
			}
		});
		right2Btn = new UButton(this, bottomBarLayout, 0, 0, 352, 8);
		right2Btn.setBackgroundResource(R.drawable.btn_right_2_normal);
		right2Btn.setImgPressed(R.drawable.btn_right_2_pressed);
		right2Btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				socketConnector.mode='1';
				socketConnector.speed='0';
				playSearchOne();
			}
		});
		right3Btn = new UButton(this, bottomBarLayout, 0, 0, 421, 8);
		right3Btn.setBackgroundResource(R.drawable.btn_right_3_normal);
		right3Btn.setImgSelected(R.drawable.btn_right_3_pressed);
		right3Btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!v.isSelected()) {
					socketConnector.mode='1';
					socketConnector.speed='8';
					playSearch();
				}
				pressedPlayBtn(v);
			}
		});
		
		// The view bar occupies the same rectangle as the play bar and is drawn over it; alpha 170
		// of 255 leaves it partly transparent.
		bottomViewBarLayout = new URelativeLayout(this, mLayout, 480, 66, 0, 694);
		bottomViewBarLayout.setBackgroundResource(R.drawable.bg_top_bar);
		bottomViewBarLayout.getBackground().setAlpha(170);
		view1Btn = new UButton(this, bottomViewBarLayout, 88, 60, 6, 2);
		view1Btn.setBackgroundResource(R.drawable.btn_view1_normal);
		view1Btn.setImgPressed(R.drawable.btn_view1_pressed);
		// The view buttons use onTouch instead of click listeners so their images can swap on
		// ACTION_DOWN before the page rebuild on ACTION_UP.
		view1Btn.setOnTouchListener(this);
		view6Btn = new UButton(this, bottomViewBarLayout, 88, 60, 101, 2);
		view6Btn.setBackgroundResource(R.drawable.btn_view6_normal);
		view6Btn.setImgPressed(R.drawable.btn_view6_pressed);
		view6Btn.setOnTouchListener(this);
		view12Btn = new UButton(this, bottomViewBarLayout, 88, 60, 197, 2);
		view12Btn.setBackgroundResource(R.drawable.btn_view12_normal);
		view12Btn.setImgPressed(R.drawable.btn_view12_pressed);
		view12Btn.setOnTouchListener(this);
		liveBtn = new UButton(this, bottomViewBarLayout, 88, 60, 292, 2);
		liveBtn.setBackgroundResource(R.drawable.btn_live_normal);
		liveBtn.setImgPressed(R.drawable.btn_live_pressed);
		liveBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the loading dialog reference before switching to LiveView; onPause closes
				// the connection as the activity finishes.
				mLoadingDialog = null;
				Intent i = new Intent(SearchView.this, LiveView.class);
				startActivity(i);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				finish();
			}
		});
		siteBtn = new UButton(this, bottomViewBarLayout, 88, 60, 387, 2);
		siteBtn.setBackgroundResource(R.drawable.btn_site_normal);
		siteBtn.setImgPressed(R.drawable.btn_site_pressed);
		siteBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the connection before opening the calendar view in "SEARCH" mode, and
				// finishes this activity so a new one is created on return.
				socketClose();
				mLoadingDialog = null;
				Intent intent = new Intent(SearchView.this, SearchCalendarView.class);
				intent.putExtra("mode", "SEARCH");
				startActivity(intent);
				bottomViewBarLayout.startAnimation(topToBottom);
				finish();
			}
		});
		captureBtn2 = new UButton(this, bottomViewBarLayout, 88, 60, 480, 2);
		captureBtn2.setBackgroundResource(R.drawable.btn_capture_normal);
		captureBtn2.setImgPressed(R.drawable.btn_capture_pressed);
		captureBtn2.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enabling the drawing cache makes getDrawingCache return a bitmap of the whole
				// layout, which is saved to the MediaStore under the app name plus "_" and the
				// date; the cache is destroyed and disabled right after.
				mLayout.setDrawingCacheEnabled(true);
				Bitmap captureMap = mLayout.getDrawingCache();
				Calendar c = Calendar.getInstance();
				TextView textV = new TextView(mContext);
				textV.setText(R.string.app_name);
				
				// Calendar months are zero-based, hence the +1; the date is formatted as year,
				// two-digit month and two-digit day with no separators.
				String date = String.format("%d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DATE));
				MediaStore.Images.Media.insertImage(getContentResolver(), captureMap, textV.getText().toString()+"_"+date,"");
				
				mLayout.destroyDrawingCache();
				mLayout.setDrawingCacheEnabled(false);
				
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setMessage("Saved Photo");
				alert.setPositiveButton("Done", null);
				AlertDialog connectionAlert = alert.create();
				connectionAlert.show();
			}
		});
		
	    topBar = new UImageView(this, mLayout, 800, 100, 0, 0);
		topBar.setBackgroundResource(R.drawable.bg_top_bar);
		
		title = new UTextView(this, mLayout, 800, 100, 0, 0);
	    title.setTextColor(Color.WHITE);
		title.setTextSize(26);
		title.setText(R.string.SearchView);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setGravity(Gravity.CENTER);
		
		// Behaves the same as captureBtn2 in the view bar; this one sits in the top bar, which is
		// shown only in portrait.
		captureBtn = new UButton(this, mLayout, 103, 64, 690, 18);
		captureBtn.setBackgroundResource(R.drawable.btn_camera_normal);
		captureBtn.setImgPressed(R.drawable.btn_camera_pressed);
		captureBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLayout.setDrawingCacheEnabled(true);
				Bitmap captureMap = mLayout.getDrawingCache();
				Calendar c = Calendar.getInstance();
				TextView textV = new TextView(mContext);
				textV.setText(R.string.app_name);
				
				String date = String.format("%d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DATE));
				MediaStore.Images.Media.insertImage(getContentResolver(), captureMap, textV.getText().toString()+"_"+date,"");
				
				mLayout.destroyDrawingCache();
				mLayout.setDrawingCacheEnabled(false);
				
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setMessage("Saved Photo");
				alert.setPositiveButton("Done", null);
				AlertDialog connectionAlert = alert.create();
				connectionAlert.show();
			}
		});
		// The full-view toggle is handled by the activity's own onClick, and setOrientationLayout
		// shows it only in single view.
		mBtnFull = new UButton(this, mLayout, 142, 86, 1100, 520);
		mBtnFull.setBackgroundResource(R.drawable.btn_fullview_normal);
		mBtnFull.setImgPressed(R.drawable.btn_fullview_pressed);
		mBtnFull.setOnClickListener(this);

	    setContentView(mLayout);
    	
	    setAnimation();
	    // The activity starts in single view, so the 1-view button starts pressed and selected.
	    view1Btn.setBackgroundResource(R.drawable.btn_view1_pressed);
	    view1Btn.setSelected(true);
	    
	    // numOfPage is still 0 here; onResume sets the real total. setOrientationLayout must run
	    // after this because it positions the page control.
	    pageControl = new UPageControl(this, mLayout, 0, 0, 0, 0, numOfPage);
	    setOrientationLayout(Resources.getSystem().getConfiguration());
	}
	
	@Override
	public void onClick(View v) {
		if (v == mBtnFull) {
    		mFullScreen = !mFullScreen;
    		setOrientationLayout(Resources.getSystem().getConfiguration());
    		if(mFullScreen) {
        		mBtnFull.setBackgroundResource(R.drawable.btn_reduceview_normal);
        		mBtnFull.setImgPressed(R.drawable.btn_reduceview_pressed);
        		mBtnFull.setGapBottomRight(10,10);
        		// Gaps of 10 pull the button and dots to the bottom edge while the bars are
        		// hidden; the 120 and 115 gaps in the other branch keep them above the bars.
        		pageControl.setGapBottom(10);
        		for(int j=0; j<thumbList.size(); j++) {
					SearchThumbnail t = thumbList.get(j);
					t.setThumbOfPage(1);
					t.setLayoutFix(t.mWidth, t.mHeight, 0, 0);
				}
        	}
        	else{
        		mBtnFull.setBackgroundResource(R.drawable.btn_fullview_normal);
        		mBtnFull.setImgPressed(R.drawable.btn_fullview_pressed);
        		mBtnFull.setGapBottomRight(120,10);
        		pageControl.setGapBottom(115);
        		for(int i=0; i<pageList.size(); i++) {
        			URelativeLayout layout = pageList.get(i);
        			setLayoutPageView(layout, 2);
        			for(int j=0; j<thumbList.size(); j++) {
						SearchThumbnail t = thumbList.get(j);
						t.setThumbOfPage(thumbOfPage);
	        			t.setLayout(t.mWidth, t.mHeight, 0, 0);
					}
        		}
        	}
    		
    		if(pageList != null) {
        		for(int i=0; i<pageList.size(); i++) {
        			URelativeLayout layout = pageList.get(i);
        			setLayoutPageView(layout, 2);
        		}
        	}
		}
	}
	
	/**
	 * Sizes one page layout. Portrait uses design sizes chosen by tile count, with 864 or 768 high
	 * for 6 or 12 tiles and 576 otherwise. Landscape fills the screen width and is either the
	 * screen height minus the status bar in full screen or a scaled 600 high. Any other
	 * orientation value leaves the layout unchanged.
	 */
	public void setLayoutPageView(URelativeLayout layout, int orientation) {
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(thumbOfPage == 6)
				layout.setLayout(800, 864, 0, 0);
			else if(thumbOfPage == 12)
				layout.setLayout(800, 768, 0, 0);
			else
				layout.setLayout(800, 576, 0, 0);
			layout.setGravity(Gravity.TOP | Gravity.LEFT);
		}
		else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(mFullScreen) {
				int h = UiCommon.mHeight - UiCommon.mStatusHeight;
				layout.setLayoutFix(UiCommon.mWidth, h, 0, 0);
			}else {
				layout.setLayoutFix(UiCommon.mWidth, UiCommon.getPixelRate(600), 0, 0);
			}
			
			layout.setGravity(Gravity.TOP | Gravity.CENTER);
		}
	}
	
	/**
	 * Matches the page sizes of setLayoutPageView; in portrait, 6 or 12 tiles start at y 100 below
	 * the top bar, while single view sits lower at y 316.
	 */
	public void setLayoutScrollView(int orientation) {
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(thumbOfPage == 6)
				scrollView.setLayout(800, 864, 0, 100);
			else if(thumbOfPage == 12)
				scrollView.setLayout(800, 768, 0, 100);
			else
				scrollView.setLayout(800, 576, 0, 316);
		}
		else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(mFullScreen) {
				int h = UiCommon.mHeight - UiCommon.mStatusHeight;
				scrollView.setLayoutFix(UiCommon.mWidth, h, 0, 0);
			}else {
				scrollView.setLayoutFix(UiCommon.mWidth, UiCommon.getPixelRate(600), 0, 0);
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		
		if(v == view1Btn) {
			if(action == MotionEvent.ACTION_DOWN) {
				view1Btn.setBackgroundResource(R.drawable.btn_view1_pressed);
				view6Btn.setBackgroundResource(R.drawable.btn_view6_normal);
				view12Btn.setBackgroundResource(R.drawable.btn_view12_normal);
			}
			if(action == MotionEvent.ACTION_UP) {
				mBtnFull.setVisibility(View.VISIBLE);
				bottomViewBarLayout.startAnimation(topToBottom);
				if(!view1Btn.isSelected()) {
					setPageView(1);
					loadPage(0);
					
					view1Btn.setSelected(true);
					view6Btn.setSelected(false);
					view12Btn.setSelected(false);
				}
			}
		}
		if(v == view6Btn) {
			if(action == MotionEvent.ACTION_DOWN) {
				view1Btn.setBackgroundResource(R.drawable.btn_view1_normal);
				view6Btn.setBackgroundResource(R.drawable.btn_view6_pressed);
				view12Btn.setBackgroundResource(R.drawable.btn_view12_normal);
			}
			if(action == MotionEvent.ACTION_UP) {
				// Full screen is available only in single view, so choosing 6 or 12 tiles clears
				// it and hides the full-view button.
				mFullScreen = false;
				mBtnFull.setVisibility(View.INVISIBLE);
				bottomViewBarLayout.startAnimation(topToBottom);
				if(!view6Btn.isSelected()) {
					setPageView(6);
					loadPage(0);
					
					view1Btn.setSelected(false);
					view6Btn.setSelected(true);
					view12Btn.setSelected(false);
				}
			}
		}
		if(v == view12Btn) {
			if(action == MotionEvent.ACTION_DOWN) {
				view1Btn.setBackgroundResource(R.drawable.btn_view1_normal);
				view6Btn.setBackgroundResource(R.drawable.btn_view6_normal);
				view12Btn.setBackgroundResource(R.drawable.btn_view12_pressed);
			}
			if(action == MotionEvent.ACTION_UP) {
				mFullScreen = false;
				bottomViewBarLayout.startAnimation(topToBottom);
				mBtnFull.setVisibility(View.INVISIBLE);
				if(!view12Btn.isSelected()) {
					setPageView(12);
					loadPage(0);
					
					view1Btn.setSelected(false);
					view6Btn.setSelected(false);
					view12Btn.setSelected(true);
				}
			}
		}
		return true;
	}

	/**
	 * Re-reads screen metrics through UiCommon.init before anything uses them, then places the
	 * scroll view, bars, buttons and page control for the given orientation, and finally anchors
	 * both bars to the bottom.
	 */
	public void setOrientationLayout(Configuration config) {
		UiCommon.init(this);
		setLayoutScrollView(config.orientation);
		switch(config.orientation){ 
		case Configuration.ORIENTATION_PORTRAIT:
			topBar.setVisibility(View.VISIBLE);
	    	title.setVisibility(View.VISIBLE);
			captureBtn.setVisibility(View.VISIBLE);
			
			// Portrait uses fixed design coordinates: seven play buttons 109 apart and six view
			// buttons 160 wide side by side.
			bottomBarLayout.setLayout(800, 100, 0, 0);
			bottomViewBarLayout.setLayout(800, 100, 0, 0);
			
			menuBtn.setLayout(75, 80, 34, 10);
			left3Btn.setLayout(75, 80, 143, 10);
			left2Btn.setLayout(75, 80, 252, 10);
			left1Btn.setLayout(75, 80, 361, 10);
			right1Btn.setLayout(75, 80, 470, 10);
			right2Btn.setLayout(75, 80, 579, 10);
			right3Btn.setLayout(75, 80, 688, 10);
			
			view1Btn.setLayout(160, 100, 0, 0);
			view6Btn.setLayout(160, 100, 160, 0);
			view12Btn.setLayout(160, 100, 320, 0);
			liveBtn.setLayout(160, 100, 480, 0);
			siteBtn.setLayout(160, 100, 640, 0);
			captureBtn2.setLayout(160, 100, 800, 0);
			
			if(bottomBarLayout.getVisibility() == View.INVISIBLE)
				bottomBarLayout.setVisibility(View.VISIBLE);
			
			pageControl.setLayoutFix(UiCommon.mWidth, UiCommon.getPixelRate(24), 0, 0);
			pageControl.setGapBottom(115);
			break; 
		case Configuration.ORIENTATION_LANDSCAPE:
			topBar.setVisibility(View.INVISIBLE);
			title.setVisibility(View.INVISIBLE);
			captureBtn.setVisibility(View.INVISIBLE);
			
			bottomBarLayout.setLayoutFix(UiCommon.mWidth, UiCommon.getPixelRate(100), 0, 0);
			bottomViewBarLayout.setLayoutFix(UiCommon.mWidth, UiCommon.getPixelRate(100), 0, 0);
			
			// Spreads seven buttons so each has one space on both sides: button k starts at
			// space*(2k+1)+itemW*k. With a width of 1280 and itemW 75, space = (1280-525)/14 = 53
			// after integer division, and left3Btn starts at 159+75 = 234.
			int itemW = UiCommon.getPixelRate(75);
			int itemH = UiCommon.getPixelRate(80);
			int space = Math.round((UiCommon.mWidth-(itemW*7))/14);
			menuBtn.setLayoutFix(itemW, itemH, space, 0);
			left3Btn.setLayoutFix(itemW, itemH, (space*(1+2))+(itemW*1), 0);
			left2Btn.setLayoutFix(itemW, itemH, (space*(2+3))+(itemW*2), 0);
			left1Btn.setLayoutFix(itemW, itemH, (space*(3+4))+(itemW*3), 0);
			right1Btn.setLayoutFix(itemW, itemH, (space*(4+5))+(itemW*4), 0);
			right2Btn.setLayoutFix(itemW, itemH, (space*(5+6))+(itemW*5), 0);
			right3Btn.setLayoutFix(itemW, itemH, (space*(6+7))+(itemW*6), 0);
			
			itemW = UiCommon.getPixelRate(160);
			itemH = UiCommon.getPixelRate(100);
			// The same spacing rule for six view buttons, with twelve spaces in total.
			space = Math.round((UiCommon.mWidth-(itemW*6))/12);
			view1Btn.setLayoutFix(itemW, itemH, space, 0);
			view6Btn.setLayoutFix(itemW, itemH, (space*(1+2))+(itemW*1), 0);
			view12Btn.setLayoutFix(itemW, itemH, (space*(2+3))+(itemW*2), 0);
			liveBtn.setLayoutFix(itemW, itemH, (space*(3+4))+(itemW*3), 0);
			siteBtn.setLayoutFix(itemW, itemH, (space*(4+5))+(itemW*4), 0);
			captureBtn2.setLayoutFix(itemW, itemH, (space*(5+6))+(itemW*5), 0);
			
			// In full screen both bars are hidden; otherwise only the play bar is reshown, and the
			// view bar's visibility is left to the slide animations.
			if(mFullScreen) {
				if(bottomBarLayout.getVisibility() == View.VISIBLE)
					bottomBarLayout.setVisibility(View.INVISIBLE);
				if(bottomViewBarLayout.getVisibility() == View.VISIBLE)
					bottomViewBarLayout.setVisibility(View.INVISIBLE);
			}
			else {
				if(bottomBarLayout.getVisibility() == View.INVISIBLE)
					bottomBarLayout.setVisibility(View.VISIBLE);
			}
			pageControl.setLayoutFix(UiCommon.mWidth, UiCommon.getPixelRate(24), 0, 0);
			
			if(mFullScreen) {
				mBtnFull.setBackgroundResource(R.drawable.btn_reduceview_normal);
        		mBtnFull.setImgPressed(R.drawable.btn_reduceview_pressed);
        		mBtnFull.setGapBottomRight(10,10);
        		pageControl.setGapBottom(10);
        	}
        	else{
        		mBtnFull.setBackgroundResource(R.drawable.btn_fullview_normal);
        		mBtnFull.setImgPressed(R.drawable.btn_fullview_pressed);
        		mBtnFull.setGapBottomRight(120,10);
        		pageControl.setGapBottom(115);
        	}
			
			break; 
		}
		
		// The full-view button appears only in single view, matching the 6- and 12-tile handlers
		// that hide it.
		if(thumbOfPage == 1)
			mBtnFull.setVisibility(View.VISIBLE);
		else
			mBtnFull.setVisibility(View.INVISIBLE);
		
		bottomBarLayout.setBottom();
		bottomViewBarLayout.setBottom();
	}
	
	/**
	 * Syncs the view buttons' selection and images to single view without rebuilding pages;
	 * callers follow it with setPageView(1).
	 */
	public void set1ViewBtn() {
		view1Btn.setSelected(true);
		view6Btn.setSelected(false);
		view12Btn.setSelected(false);
		view1Btn.setBackgroundResource(R.drawable.btn_view1_pressed);
    	view6Btn.setBackgroundResource(R.drawable.btn_view6_normal);
    	view12Btn.setBackgroundResource(R.drawable.btn_view12_normal);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The search time passed in by the launching activity; the name reply handler later copies
		// it onto the connector.
		timeValues = getIntent().getParcelableExtra("timeValues");
		socketConnector = new SearchConnector(this);
		socketConnector.delegate = this;
		
		getSocketSiteList();
	    pageControl.setTotal(numOfPage);
	    set1ViewBtn();
	    setPageView(1);
	    loadPage(cCamera);
	    socketConnect();
	    init();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closing here ends any frame loop; onResume opens a new connection.
		socketClose();
	}
	
	/**
	 * Returns the first tile of the current page; with one tile per page this is the tile being
	 * shown. An empty thumbList throws IndexOutOfBoundsException.
	 */
	public static SearchThumbnail getCurrentThumb(){
		SearchThumbnail currentThumbnail = thumbList.get(cStart);
		return currentThumbnail;
	}

	public void socketClose() {
		socketConnector.close();
	}
	
	/**
	 * Labels each tile with its entry's site name; this depends on thumbList and socketSiteList
	 * having the same length and order, as getSocketSiteList builds them.
	 */
	public void init() {
		for(int i=0; i<thumbList.size(); i++) {
			SearchThumbnail thumb = thumbList.get(i);
			thumb.siteName.setText(socketSiteList.get(i).getAsString("name"));
		}
	}
	
	/**
	 * Clears the state only: no request is sent, and the next frame arrives with isPlaying false,
	 * so it asks for no follow-up.
	 */
	public void playSearchStop() {
		left1Btn.setSelected(false);
		left3Btn.setSelected(false);
		right1Btn.setSelected(false);
		right3Btn.setSelected(false);
		isPlaying = false;
	}
	
	/**
	 * Requests one frame only when nothing is playing, then leaves isPlaying false. Frames of the
	 * search-only type never trigger a follow-up request, so exactly one image comes back.
	 */
	public void playSearchOne() {
		left1Btn.setSelected(false);
		left3Btn.setSelected(false);
		right1Btn.setSelected(false);
		right3Btn.setSelected(false);
		if(!isPlaying) {
			socketConnector.sendData(StreamType.StreamSendSearchOnly);
		}
		isPlaying = false;
	}
	
	/**
	 * After a page change, the first play press sends the camera selection and does not start the
	 * search. isPlaying is set before the selection is sent, so the camera reply chain leads into
	 * frames that keep requesting.
	 */
	public void playSearch() {
		if(changedCamera) {
			isPlaying = true;
			socketConnector.sendData(StreamType.StreamSendCamera);
			changedCamera = false;
		}
		else {
			// When already playing, nothing is sent, since each frame of the running loop already
			// requests the next.
			if(!isPlaying) {
				isPlaying = true;
				socketConnector.sendData(StreamType.StreamSendSearch);
			}
		}
	}

	/**
	 * Sets isPlaying to the opposite of the button's previous selection, clears all four toggles,
	 * then selects v only if it was not selected. The play listeners call this after playSearch,
	 * so starting play leaves isPlaying true either way.
	 */
	public void pressedPlayBtn(View v) {
		Boolean flag = v.isSelected();
		if(flag) {
			isPlaying = false;
		}
		else {
			isPlaying = true;
		}
		left1Btn.setSelected(false);
		left3Btn.setSelected(false);
		right1Btn.setSelected(false);
		right3Btn.setSelected(false);
		v.setSelected(!flag);
	}
	
	/**
	 * Has the same effect as the ACTION_UP branches of onTouch: the pages are rebuilt only when a
	 * different view button is chosen, and b ends up the single selected button.
	 */
	public void pressedViewBtn(View b) {
		bottomViewBarLayout.startAnimation(topToBottom);
		if(!b.isSelected()) {
			if (b == view1Btn) setPageView(1);
			else if (b == view6Btn) setPageView(6);
			else if (b == view12Btn) setPageView(12);
			loadPage(0);
		}
		view1Btn.setSelected(false);
		view6Btn.setSelected(false);
		view12Btn.setSelected(false);
		b.setSelected(true);
	}
	
	/**
	 * Shows the loading dialog only if none exists, before connecting, so that incoming frames
	 * find it to dismiss.
	 */
	public void socketConnect() {
		if (mLoadingDialog == null)
			mLoadingDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);
		socketConnector.connect();
	}
	
	/**
	 * Replaces the loading dialog with an alert showing the given string resource; the alert is
	 * built on the UI thread, and any exception raised while showing it is discarded.
	 */
	public void showLoadingDialog(int res) {
		if(mLoadingDialog != null) 
			mLoadingDialog.dismiss();
		
		final int message = res;
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					alert.setMessage(message);
					alert.setPositiveButton(R.string.done, null);
					AlertDialog connectionAlert = alert.create();
					connectionAlert.show();
					if(mLoadingDialog != null) 
						mLoadingDialog.dismiss();
				} catch (Exception e) {}
			}
		});
	}
	
	@Override 
	public void receiveData(StreamType type, String data) {
		switch (type) {
		case StreamSendFirst:
			socketConnector.sendData(StreamType.StreamSendLogin);
			break;
		case StreamSendLogin:
			socketConnector.sendData(StreamType.StreamSendCameraOnly);
			break;
		case StreamSendCamera:
			// Takes the 32 characters after the first three only when the reply is longer than 35
			// characters; a shorter reply keeps the previous cameraStatus.
			if(data.length() > 35) {
				cameraStatus = data.substring(3, 35);
			}
			socketConnector.sendData(StreamType.StreamSendTime);
			break;
		case StreamSendCameraOnly:
			if(data.length() > 35) {
				cameraStatus = data.substring(3, 35);
			}
			socketConnector.sendData(StreamType.StreamSendName);
			break;
		case StreamSendTimeCamera:
			socketConnector.sendData(StreamType.StreamSendSearch);
			break;
		case StreamClose:
			showLoadingDialog(R.string.no_network);
			break;
		case StreamNoAuth:
			// Alerts the user and sends nothing further, so the chain stops here.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage("Authorization required");
			alert.setPositiveButton("Done", null);
			AlertDialog connectionAlert = alert.create();
			connectionAlert.show();
			break;
		case StreamCameraError:
			showLoadingDialog(R.string.no_camera);
			break;
		}
	}
	
	/**
	 * Replies of this shape are accepted and ignored.
	 */
	@Override
	public void receiveData(final StreamType type, String data, SearchConnector connector) {
	}
	
	@Override
	public void receiveData(StreamType type, ArrayList<Byte> data, SearchConnector connector) {
		switch (type) {
		case StreamSendName:
			byte[] nameData = new byte[data.size()];
			for (int i=0; i<data.size(); i++)
				nameData[i] = data.get(i);
			String name = new String(nameData);
			Log.d("Test", "name:"+name);
			this.cameraNameList = name.split("\\|");
			socketConnector.timeValues = timeValues;
			connector.sendData(StreamType.StreamSendTimeOnly);
			break;
		}
	}
	
	@Override
	public void receiveData(StreamType type, String data, final ContentValues values) {
		switch (type) {
		case StreamLoginError:
			for(final SearchThumbnail thumb : thumbList ) {
				mHandler.post(new Runnable() {
					public void run() {
						thumb.img.setImageResource(R.drawable.img_noscreen_login);
					}
				});
			}
			break;
		}
	}

	@Override
	public synchronized void receiveData(final StreamType type, ArrayList<Byte> data, ContentValues values) {
		switch (type) {
		case StreamSendTime: 
		case StreamSendTimeOnly: 
		case StreamSendSearch:
		case StreamSendSearchOnly:
			// The first frame to arrive ends the loading dialog shown by socketConnect.
			if(mLoadingDialog != null) 
				mLoadingDialog.dismiss();
			
			String cameraData;
			
			if(data.size() > 0) {
				byte[] imageData = new byte[data.size()];
				for (int i=0; i<data.size(); i++)
					imageData[i] = data.get(i);
				// Packet: 3-byte check code, 2-digit camera number, timestamp at 15..28, image data from 46
				String cNum = new String(imageData, 3, 2);
				cPosition = Integer.parseInt(cNum);
				// The camera number must index maps, thumbList and the name list received earlier;
				// a frame that fails these checks is dropped, and no follow-up request is sent for
				// it.
				if(cPosition < 0 || cPosition >= maps.length || cPosition >= thumbList.size()
						|| cameraNameList == null || cPosition >= cameraNameList.length) {
					if(mLoadingDialog != null)
						mLoadingDialog.dismiss();
				}
				else {
					thumb = thumbList.get(cPosition); 
					// The posted updates run after later frames may have moved thumb and cPosition on.
					final SearchThumbnail tile = thumb;
					final int position = cPosition;
					String check = "";
					if(imageData != null)
						check = new String(imageData, 0, 3);
					
					cameraData = cameraNameList[cPosition];
					// Shows the camera number one-based, in two digits followed by a space: camera
					// 2 gives "03 ". This happens only when the CameraNumber preference (true by
					// default) is on and the name entry is not empty.
					if(pref.getBoolean("CameraNumber", true) && cameraData.length()>0)
						cameraNum = String.format("%02d ", Integer.parseInt(new String(imageData, 3, 2))+1);
					else
						cameraNum = "";
					
					// For this check code no image is decoded: a status character "1" or "0"
					// selects one of two drawables, and any other value keeps the bitmap already
					// stored for that camera. The caption is just the number. If playing, the next
					// frame is still requested, and the return skips the timestamp and image
					// parsing.
					if("NM9".equals(check)) {
						String state = (cameraStatus != null && cPosition < cameraStatus.length())
								? String.format("%c", cameraStatus.charAt(cPosition)) : "";
						
						if(state.equals("1"))
							maps[cPosition] = BitmapFactory.decodeResource(getResources(), R.drawable.img_noscreen_loss);
						else if(state.equals("0"))
							maps[cPosition] = BitmapFactory.decodeResource(getResources(), R.drawable.img_noscreen_camera);
						
						strs[cPosition] = cameraNum;
						runOnUiThread(new Runnable() {
							public void run() {
								tile.img.setImageBitmap(maps[position]);
								tile.dateName.setText(strs[position]);
							}
						});
						if(isPlaying && type != StreamType.StreamSendSearchOnly)
							socketConnector.sendData(StreamType.StreamSendSearch);
						return;
					}
					
					// The name is the entry without its first two characters plus a space: an
					// entry "abDoor" gives "Door ". Entries of two characters or fewer, or the
					// CameraName preference turned off, give an empty name.
					if(pref.getBoolean("CameraName", true) && cameraData.length()>2)
						cameraName = String.format("%s ", cameraData.substring(2, cameraData.length()));
					else
						cameraName = "";
					// Stores the frame's timestamp on the connector, replacing the time that the
					// name reply step copied from the intent.
					ContentValues v = new ContentValues();
					v.put("year", new String(imageData, 15, 4));
					v.put("month", new String(imageData, 19, 2));
					v.put("day", new String(imageData, 21, 2));
					v.put("hour", new String(imageData, 23, 2));
					v.put("min", new String(imageData, 25, 2));
					v.put("second", new String(imageData, 27, 2));
					socketConnector.timeValues = v;
					
					// The timestamp fields are formatted as "YYYY-MM-DD " and "hh:mm:ss "; with
					// the DateTime preference off, both are empty.
					if(pref.getBoolean("DateTime", true)) {
						date = String.format("%s-%s-%s ", new String(imageData, 15, 4), new String(imageData, 19, 2), new String(imageData, 21, 2));
						time = String.format("%s:%s:%s ", new String(imageData, 23, 2), new String(imageData, 25, 2), new String(imageData, 27, 2));
					}
					else {
						date = "";
						time = "";
					}
					
					// Bitmaps are scaled to the 800 by 576 design size, or, in landscape full
					// screen, to the screen width by the height minus the status bar.
					int w = UiCommon.getPixelRate(800), h = UiCommon.getPixelRate(576);
					if (Configuration.ORIENTATION_LANDSCAPE == Resources.getSystem().getConfiguration().orientation && mFullScreen) {
						w = UiCommon.mWidth;
						h = UiCommon.mHeight - UiCommon.mStatusHeight;
					}
					maps[cPosition] = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageData, 46, imageData.length-46), w, h, true);
					
					// The number, an extra space, the name, date and time are joined: "03 " and
					// "Door " give "03  Door " followed by the date and time.
					strs[cPosition] = cameraNum+" "+cameraName+date+time;
					
					runOnUiThread(new Runnable() {
						public void run() {
							tile.img.setImageBitmap(maps[position]);
							tile.dateName.setText(strs[position]);
						}
					});
					
					// On phones that have both mobile data and Wi-Fi connected or connecting, the
					// connection is closed instead of requesting the next frame. On tablets the
					// mobile check is skipped, so only the isPlaying test and the frame type
					// decide.
					ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					boolean is3g = false;
					
					if(!UiCommon.isTablet())
						is3g = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
					boolean isWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
					if(is3g && isWifi) {
						socketConnector.close();
					}
					else if(isPlaying && type != StreamType.StreamSendSearchOnly)
						socketConnector.sendData(StreamType.StreamSendSearch);
					if(mLoadingDialog != null)
						mLoadingDialog.dismiss();
				}
			}
			break;
		}
	}
	
	@Override
	public void loadPage(int page) {
		this.cPage = page;
		cStart = page*thumbOfPage;
		cEnd = total-cStart > thumbOfPage ? cStart+thumbOfPage : total;
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();
		TextView textView;
		for(int i=cStart; i<cEnd; i++) {
			list.add(socketSiteList.get(i));
			textView = thumbList.get(i).dateName;
			if(textView.getText().equals("")) {
				textView.setText(String.format("%02d", i+1));
			}
		}
		socketConnector.siteList = list;
		playSearchOne();
		changedCamera = true;
		
		// The page control and scroll view are moved to the new page 200 ms later, through the
		// main-thread handler.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				pageControl.setPage(cPage);
				scrollView.setPage(cPage);
			}
		}, 200);
	}
	
	@Override
	public void selectLiveView(int tag) {
		if(thumbOfPage == 6 || thumbOfPage == 12) {
			set1ViewBtn();
			setPageView(1);
			mBtnFull.setVisibility(View.VISIBLE);
			
			cPage = tag;
			cStart = tag*thumbOfPage;
			cEnd = total-cStart > thumbOfPage ? cStart+thumbOfPage : total;
			ArrayList<ContentValues> list = new ArrayList<ContentValues>();
			TextView textView;
			for(int i=cStart; i<cEnd; i++) {
				list.add(socketSiteList.get(i));
				textView = thumbList.get(i).dateName;
				if(textView.getText().equals("")) {
					textView.setText(String.format("%02d", i+1));
				}
			}
			socketConnector.siteList = list;
			playSearchOne();
			changedCamera = true;
			
			mHandler.post(new Runnable() {
				public void run() {
					pageControl.setPage(cPage);
					scrollView.setPage(cPage);
					// Restores interception after the page change, as setPageView(1) also does.
					scrollView.mIntercept = true;
				}
			});
		}
	}
	
	@Override
	public void onBackPressed() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setIcon(android.R.drawable.ic_dialog_info);
		alert.setTitle(R.string.app_name);
		alert.setMessage(R.string.quit_message);
		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
				SearchView.this.finish();
				ProcessManager.getInstance().allEndActivity();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});
		alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { }
		});
		AlertDialog connectionAlert = alert.create();
		connectionAlert.show();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the screen receiver registered in onCreate and removes this activity from
		// ProcessManager.
		super.onDestroy();
		
		ProcessManager.getInstance().deleteActivity(this);
		unregisterReceiver(mReceiver);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setOrientationLayout(newConfig);
		for(int i=0; i<pageList.size(); i++) {
			URelativeLayout layout = pageList.get(i);
			setLayoutPageView(layout, newConfig.orientation);
			int start = i*thumbOfPage, end;
			if(total < start+thumbOfPage)
				end = total;
			else
				end = start+thumbOfPage;
			for(int j=start; j<end; j++) {
				SearchThumbnail t = thumbList.get(j);
				int thumbX = t.mWidth*((j-start)%t.getRow());
				int thumbY = t.mHeight*((j-start)/t.getRow());
				if(mFullScreen) {
					t.setLayoutFix(t.mWidth, t.mHeight, UiCommon.getPixelRate(thumbX), UiCommon.getPixelRate(thumbY));
				}
				else {
					t.setLayout(t.mWidth, t.mHeight, thumbX, thumbY);
				}
	        }
			layout.setGravity(Gravity.TOP | Gravity.CENTER);
		}
		// Returns to the current page 100 ms later, once the new sizes are applied.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				pageControl.setPage(cPage);
				scrollView.setPage(cPage);
			}
		}, 100);
	}
	
	/**
	 * bottomToTop slides the view bar up from 80 px below its place over 500 ms; its end listener
	 * shows the bar and disables the play bar's buttons beneath it, since disabled views ignore
	 * taps. topToBottom reverses this and re-enables the buttons.
	 */
	public void setAnimation() {
		bottomToTop = new TranslateAnimation(0, 0, 80, 0);
	    bottomToTop.setDuration(500);
	    bottomToTop.setAnimationListener(new AnimationListener() {
	    	@Override
	    	public void onAnimationStart(Animation animation) {
	    		bottomViewBarLayout.setVisibility(View.INVISIBLE);
	    	}

	    	@Override
	    	public void onAnimationRepeat(Animation animation) {}

	    	@Override
	    	public void onAnimationEnd(Animation animation) {
	    		bottomViewBarLayout.setVisibility(View.VISIBLE);
				for(int i=0; i<bottomBarLayout.getChildCount(); i++) {
					bottomBarLayout.getChildAt(i).setEnabled(false);
				}
	    	}
	    });
	    
	    topToBottom = new TranslateAnimation(0, 0, 0, 80);
	    topToBottom.setDuration(500);
	    topToBottom.setAnimationListener(new AnimationListener() {
	    	@Override
	    	public void onAnimationStart(Animation animation) {
	    		bottomViewBarLayout.setVisibility(View.VISIBLE);
	    	}

	    	@Override
	    	public void onAnimationRepeat(Animation animation) {}

	    	@Override
	    	public void onAnimationEnd(Animation animation) {
	    		bottomViewBarLayout.setVisibility(View.INVISIBLE);
	    		for(int i=0; i<bottomBarLayout.getChildCount(); i++) {
					bottomBarLayout.getChildAt(i).setEnabled(true);
				}
	    	}
	    });
	    // Running topToBottom once at startup leaves the view bar hidden and the play buttons
	    // enabled.
	    bottomViewBarLayout.startAnimation(topToBottom);
	}
	
	/**
	 * Called when the screen turns off: sends the task to the back, ends all registered activities
	 * and kills the process, so the next launch starts from scratch.
	 */
	public void sleepMode() {
		Log.d("Test", "sleepMode()");
		moveTaskToBack(true);
		finish();
		ProcessManager.getInstance().allEndActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
}
