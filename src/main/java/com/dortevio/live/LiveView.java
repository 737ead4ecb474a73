/*
 * Shows live camera images from a list of sites as thumbnails laid out 1, 6 or 12 to a page inside
 * a paging scroll view, with PTZ, capture, full-screen and navigation controls. Each onResume
 * reloads the site rows, builds one LiveThumbnail per row and calls loadPage, which sets the
 * window [cStart, cEnd) of visible sites, closes the old connectors and opens one LiveConnector
 * per distinct address and port in that window. Connectors report back through the two receiveData
 * callbacks. The text callback advances a request sequence that ends in StreamSendLive. The byte
 * callback draws each frame onto the thumbnail named by its row's "position" and queues a handler
 * message that asks that connector for the next frame. The static fields thumbList, cStart, cEnd,
 * thumbOfPage and mFullScreen hold the current page state and are read by the static getters.
 */
package com.dortevio.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortevio.R;
import com.dortevio.connector.LiveConnector;
import com.dortevio.connector.LiveDelegate;
import com.dortevio.connector.StreamType;
import com.dortevio.favorite.FavoriteView;
import com.dortevio.search.SearchCalendarView;
import com.dortevio.setting.SettingView;
import com.dortevio.ui.PageScrollView;
import com.dortevio.ui.PageScrollViewDelegate;
import com.dortevio.ui.UButton;
import com.dortevio.ui.UEditText;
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
 * Acts as the screen itself, as the click and touch listener for its own widgets, and as the
 * delegate for the connectors (receiveData), the page scroll view (loadPage) and the thumbnails
 * (selectLiveView).
 */
public class LiveView extends Activity implements View.OnClickListener, View.OnTouchListener, LiveDelegate, PageScrollViewDelegate, ThumbnailDelegate
{
	// ui
	public static ArrayList<LiveThumbnail> thumbList;
	/**
	 * Half-open range of site indices shown on the current page, recomputed by loadPage and
	 * selectLiveView; socketConnect and getCurrentThumbs iterate exactly this range.
	 */
	public static int cStart = 0;
	public static int cEnd = 0;
	/**
	 * Thumbnails per page; the code paths set it to 1, 6 or 12, and most layout choices branch on
	 * it.
	 */
	public static int thumbOfPage = 1;
	
	/**
	 * Opened on the "setting" preferences file each time getSocketSiteList runs, to read
	 * SiteConnectionMode.
	 */
	SharedPreferences sharedPreferences;
	Editor editor;
	
	// common
	Context mContext;
	RelativeLayout mLayout;
	/**
	 * Created on the main thread in onCreate; connector callbacks post their UI work here, and
	 * handleMessage receives a LiveConnector in msg.obj after each frame.
	 */
	Handler mHandler;
	BroadcastReceiver mReceiver;
	
	/**
	 * Holds the dialog that onResume shows when there are no sites to display.
	 */
	AlertDialog connectionAlert;
	
	// scroll
	PageScrollView scrollView;
	ArrayList<URelativeLayout> pageList;
	/**
	 * cPage is the current page index; cPosition is the "position" of the most recently drawn
	 * frame.
	 */
	int cPage = 0;
	int cPosition = 0;
	/**
	 * total is the number of site rows; numOfPage is total divided by thumbOfPage, rounded up.
	 */
	int total = 0;
	int numOfPage = 0;
	
	// thumbnail
	Bitmap[] maps = new Bitmap[32];
	String[] strs = new String[32];
	/**
	 * Overlay text pieces, rebuilt on the UI thread for each frame and joined into the thumbnail's
	 * caption.
	 */
	String cameraNum = "";
	String cameraName = "";
	String date = "";
	String time = "";
	LiveThumbnail thumb;
	String[] cameraNameList;
	
	// connection
	ArrayList<LiveConnector> multiConnector = new ArrayList<LiveConnector>();
	/**
	 * Frames are applied to a thumbnail only while this is true.
	 */
	public static Boolean liveFlag = true;
	/**
	 * Site rows in display order; getSocketSiteList stamps each row with its index under
	 * "position".
	 */
	ArrayList<ContentValues> socketSiteList;
	/**
	 * Connector that PTZ commands go to; PTZ touches set it to the first entry of multiConnector,
	 * and each received frame sets it to the connector that sent the frame.
	 */
	LiveConnector socketConnector;
	LiveConnector[] multiSocket = new LiveConnector[32];	
	
	// etc
	SharedPreferences pref;
	
	// top bar
	UImageView topBar;
	UTextView title;	
	UButton settingBtn;
	
	// contents
	UPageControl pageControl;
	
	// bottom bar
	URelativeLayout bottomBarLayout;
	UButton viewBtn;
	UButton ptzBtn;
	UButton favBtn;
	UButton searchBtn;
	UButton captureBtn;
	UButton settingBtn2;

	// view bar
	URelativeLayout bottomViewBarLayout;
	UButton view1Btn;
	UButton view6Btn;
	UButton view12Btn;
	
	// ptz layout
	URelativeLayout ptzLayout;
	UImageView ptzGuide;
	UImageView zoomArea;
	UButton plusBtn;	
	UButton minusBtn;
	UEditText mMoveAreaText;
	UButton mBtnMove;
	UButton mBtnTour;
	
	// full view
	public static Boolean mFullScreen = false;
	/**
	 * Toggles mFullScreen; setOrientationLayout shows it only in 1-per-page mode.
	 */
	UButton mBtnFull;

	// animation
	Animation bottomToTop;
	Animation topToBottom; 
	
	// animation flag
	Boolean mFlagAni = false;
	
	int left, right, top, bottom;
	/**
	 * Size of the PTZ guide's touch area, set on each ptzGuide touch and used to split the touch
	 * point into a 3x3 grid.
	 */
	int width, height;
	
	/**
	 * Prefers a list passed in the intent under "mSiteList"; without one it queries the local
	 * database, picking the query by the SiteConnectionMode preference. It then rebuilds thumbList
	 * to match and re-pages it with the current thumbOfPage, so it must run before init, loadPage
	 * or socketConnect, which index both lists.
	 */
	public ArrayList<ContentValues> getSocketSiteList()
	{
		sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		
		// True when the preference is missing or equals "Single"; any other value selects the
		// MultipleSite query.
		Boolean mode = sharedPreferences.getString("SiteConnectionMode", "Single").equals("Single");
		
		socketSiteList = getIntent().getParcelableArrayListExtra("mSiteList");
		
		if (socketSiteList == null)
		{
			String query;
			
			if (mode)
			{
				query = "SELECT * FROM SingleSite, Site WHERE SingleSite.siteSeq = Site.siteSeq ORDER BY singleSiteSeq ASC";
			}
			else
			{
				// Each Site column is pulled by a correlated subquery, so every row keeps
				// MultipleSite's own camera and sequence columns under the same key names the
				// single-site query provides.
				query = "SELECT (SELECT name FROM Site WHERE Site.siteSeq = MultipleSite.siteSeq) AS name, " + 
						"(SELECT address FROM Site WHERE Site.siteSeq = MultipleSite.siteSeq) AS address, " +
						"(SELECT channel FROM Site WHERE Site.siteSeq = MultipleSite.siteSeq) AS channel, " +
						"(SELECT port FROM Site WHERE Site.siteSeq = MultipleSite.siteSeq) AS port, " +
						"(SELECT userId FROM Site WHERE Site.siteSeq = MultipleSite.siteSeq) AS userId, " +
						"(SELECT userPw FROM Site WHERE Site.siteSeq = MultipleSite.siteSeq) AS userPw, " +
						"camera, multipleSiteSeq, siteSeq " +
						"FROM MultipleSite ORDER BY multipleSiteSeq ASC";
			}
			
			socketSiteList = UtilDB.select(query, null);
		}
		
		// New thumbnails are created on every call; setPageView detaches the old ones from their
		// page layouts before the new pages are built.
		thumbList = new ArrayList<LiveThumbnail>();
		
		total = socketSiteList.size();
		// Example: 7 sites at 6 per page gives ceil(7 / 6) = 2 pages, the second holding a single
		// thumbnail.
		numOfPage = (int) Math.ceil( (double) total / (double) thumbOfPage);
		
		for (int i = 0; i < socketSiteList.size(); i++)
		{
			ContentValues v = socketSiteList.get(i);
			// The index stored here travels with the row into each connector, and the frame
			// callback reads it back to find the matching entry in thumbList.
			v.put("position", i);

			LiveThumbnail t = new LiveThumbnail(this);
			t.delegate = this;
			// The tag is the thumbnail's index in thumbList and in socketSiteList.
			t.setTag(i);
			thumbList.add(t);
		}
		
		// Needs socketSiteList and thumbList filled in first, because setPageView reads both.
		setPageView(thumbOfPage);
		
		return socketSiteList;
	}
	
	public void setSocketSiteList(ArrayList<ContentValues> socketSiteList)
	{
		this.socketSiteList = socketSiteList;
	}
	
	public int getStatusBarHeight()
	{
		int result = 0;
		// Looks up the framework's status bar height by resource name; if no such resource exists,
		// the result stays 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		
		if (resourceId > 0)
		{
			result = getResources().getDimensionPixelSize(resourceId);
		}
		
		return result;
	}
	
	/**
	 * Builds the whole view tree in code instead of from XML. setAnimation runs after
	 * bottomViewBarLayout exists, and setOrientationLayout runs last because it positions every
	 * widget created above. numOfPage is still 0 when the page control is made; setPageView and
	 * onResume update its total later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		ProcessManager.getInstance().addActivity(this);
		
		UiCommon.init(this);
		
		// Registered once per instance and unregistered in onDestroy; the filter includes
		// screen-on, but only screen-off does anything, and it ends the whole process through
		// sleepMode.
		if (mReceiver == null)
		{
			mReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
					{
						sleepMode();
					}
				}
			};
			
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			
			registerReceiver(mReceiver, filter);
		}
		
		mContext = this;
		
		// Paces the stream: after each frame the byte callback sends a message carrying its
		// connector. When both mobile and Wi-Fi are connecting or connected, the connector is
		// closed; in every other case the next live frame is requested. On tablets the mobile
		// state is never read and stays null, so is3g is false and a frame is always requested.
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				LiveConnector connector = (LiveConnector) msg.obj;

				ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				State mobile = null;

				if (!UiCommon.isTablet())
				{
					mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				}

				State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				boolean is3g = mobile == State.CONNECTING || mobile == State.CONNECTED;
				boolean isWifi = wifi == State.CONNECTING || wifi == State.CONNECTED;

				if (is3g && isWifi)
				{
					connector.close();
				}
				else
				{
					connector.sendData(StreamType.StreamSendLive);
				}
			}
		};
		
		mLayout = new RelativeLayout(this);
		mLayout.setFocusable(true);
		mLayout.setFocusableInTouchMode(true);
		
		pref = getSharedPreferences("setting", MODE_PRIVATE);
		
		// top bar
		topBar = new UImageView(this, mLayout, 800, 100, 0, 0);
		topBar.setBackgroundResource(R.drawable.bg_top_bar);
		
		title = new UTextView(this, mLayout, 800, 100, 0, 0);
		title.setTextColor(Color.WHITE);
		title.setTextSize(26);
		title.setText(R.string.live_view);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		
		settingBtn = new UButton(mContext, mLayout, 103, 64, 679, 18);
		settingBtn.setBackgroundResource(R.drawable.btn_setting_normal);
		settingBtn.setImgPressed(R.drawable.btn_setting_pressed);
		settingBtn.setOnClickListener(this);
		
		// contents layout
		scrollView = new PageScrollView(this, mLayout, 0, 0, 0, 0);
		scrollView.setDelegate(this);
		
		pageControl = new UPageControl(this, mLayout, 0, 0, 0, 0, numOfPage);
		
		// bottom bar
		bottomBarLayout = new URelativeLayout(this, mLayout, 800, 100, 0, 0);
		bottomBarLayout.setBackgroundResource(R.drawable.bg_top_bar);
				
		viewBtn = new UButton(mContext, bottomBarLayout, 0, 0, 0, 0);
		viewBtn.setBackgroundResource(R.drawable.btn_view_normal);
		viewBtn.setImgPressed(R.drawable.btn_view_pressed);
		viewBtn.setOnClickListener(this);
		
		ptzBtn = new UButton(mContext, bottomBarLayout, 0 , 0, 0, 0);
		ptzBtn.setBackgroundResource(R.drawable.btn_ptz_normal1);
		ptzBtn.setOnTouchListener(this);
		
		favBtn = new UButton(mContext, bottomBarLayout, 0, 0, 0, 0);
		favBtn.setBackgroundResource(R.drawable.btn_favorite_normal);
		favBtn.setImgPressed(R.drawable.btn_favorite_pressed);
		favBtn.setOnClickListener(this);
				
		searchBtn = new UButton(mContext, bottomBarLayout, 0, 0, 0, 0);
		searchBtn.setBackgroundResource(R.drawable.btn_search_normal);
		searchBtn.setImgPressed(R.drawable.btn_search_pressed);
		searchBtn.setOnClickListener(this);
		
		captureBtn = new UButton(mContext, bottomBarLayout, 0, 0, 0, 0);
		captureBtn.setBackgroundResource(R.drawable.btn_capture_normal);
		captureBtn.setImgPressed(R.drawable.btn_capture_pressed);
		captureBtn.setOnClickListener(this);
		
		settingBtn2 = new UButton(mContext, bottomBarLayout, 0, 0, 0, 0);
		settingBtn2.setBackgroundResource(R.drawable.btn_setting2_normal);
		settingBtn2.setImgPressed(R.drawable.btn_setting2_pressed);
		settingBtn2.setOnClickListener(this);
				
		// view select bar
		bottomViewBarLayout = new URelativeLayout(this, mLayout, 800, 100, 0, 0);
		bottomViewBarLayout.setBackgroundResource(R.drawable.bg_top_bar);
		// Alpha is on a 0–255 scale, so 170 leaves the view bar's background about two-thirds
		// opaque.
		bottomViewBarLayout.getBackground().setAlpha(170);
		
		view1Btn = new UButton(this, bottomViewBarLayout, 160, 100, 0, 0);
		view1Btn.setOnTouchListener(this);
		view1Btn.setBackgroundResource(R.drawable.btn_view1_normal);
		// This second call replaces the normal image set just above, so the 1-view button starts
		// out highlighted to match its selected state.
		view1Btn.setBackgroundResource(R.drawable.btn_view1_pressed);
		view1Btn.setSelected(true);
		view6Btn = new UButton(this, bottomViewBarLayout, 0, 0, 0, 0);
		view6Btn.setOnTouchListener(this);
		view6Btn.setBackgroundResource(R.drawable.btn_view6_normal);
		
		view12Btn = new UButton(this, bottomViewBarLayout, 0, 0, 0, 0);
		view12Btn.setOnTouchListener(this);
		view12Btn.setBackgroundResource(R.drawable.btn_view12_normal);
		
		// ptz
		ptzLayout = new URelativeLayout(this, mLayout, 0, 0, 0, 0);
		// Stays hidden until the PTZ button is toggled on in 1-per-page mode.
		ptzLayout.setVisibility(View.INVISIBLE);
		
		ptzGuide = new UImageView(this, ptzLayout, 800, 576, 0, 0);
		ptzGuide.setImageResource(R.drawable.ptz_guide);
		ptzGuide.setOnTouchListener(this);
		
		zoomArea = new UImageView(this, ptzLayout, 0, 0, 0, 0);
		zoomArea.setImageResource(R.drawable.zoom_area);
		
		plusBtn = new UButton(this, ptzLayout, 0, 0, 0, 0);
		plusBtn.setOnTouchListener(this);
		plusBtn.setBackgroundResource(R.drawable.btn_plus);
		
		minusBtn = new UButton(this, ptzLayout, 0, 0, 0, 0);
		minusBtn.setOnTouchListener(this);
		minusBtn.setBackgroundResource(R.drawable.btn_minus);
		
		mMoveAreaText = new UEditText(this, ptzLayout, 90, 80, 10, 610);
		mMoveAreaText.setTextColor(Color.WHITE);
		mMoveAreaText.setSingleLine();
		mMoveAreaText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		mMoveAreaText.setBackgroundResource(R.drawable.img_move_area);
		mMoveAreaText.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Clears the field on every touch so a new area number is typed from scratch; returning
		// false lets the field still handle the touch and take focus.
		mMoveAreaText.setOnTouchListener( new View.OnTouchListener()
		{
			public boolean onTouch( View v, MotionEvent event )
			{
				mMoveAreaText.setText( "" );
				return false;
			}
		} );
		// Values above 99 are cleared because the move button maps only 1 to 99; text that fails
		// to parse is ignored. Returning false keeps the keyboard's default action.
		mMoveAreaText.setOnEditorActionListener( new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				try
				{
					int num = Integer.parseInt( v.getText().toString() );
					
					if( num > 99 )
					{
						mMoveAreaText.setText( "" );
					}
				}
				catch (Exception e) {}
				return false;
			}
		} );
		
		mBtnMove = new UButton(this, ptzLayout, 150, 80, 0, 0);
		mBtnMove.setBackgroundResource(R.drawable.btn_move_normal);
		mBtnMove.setImgPressed(R.drawable.btn_move_pressed);
		mBtnMove.setOnClickListener(this);
		
		mBtnTour = new UButton(this, ptzLayout, 150, 80, 0, 0);
		mBtnTour.setBackgroundResource(R.drawable.btn_tour_normal);
		mBtnTour.setImgPressed(R.drawable.btn_tour_pressed);
		mBtnTour.setOnClickListener(this);
		
		// full view
		mBtnFull = new UButton(this, mLayout, 142, 86, 1100, 520);
		mBtnFull.setBackgroundResource(R.drawable.btn_fullview_normal);
		mBtnFull.setImgPressed(R.drawable.btn_fullview_pressed);
		mBtnFull.setOnClickListener(this);

		// ui
		setContentView(mLayout);
		
		// Must run after bottomViewBarLayout is built, because it starts the slide-down animation
		// that hides the view bar at startup.
		setAnimation();
		
		// Uses the system-wide configuration, not the activity's own, to choose portrait or
		// landscape; the other orientation checks in this class do the same.
		setOrientationLayout(Resources.getSystem().getConfiguration());
	}
	
	/**
	 * Sets each thumbnail's label from the row with the same index; this relies on thumbList and
	 * socketSiteList having the same length and order, which getSocketSiteList guarantees.
	 */
	public void init()
	{
		for (int i = 0; i < thumbList.size(); i++)
		{
			LiveThumbnail thumb = thumbList.get(i);
			thumb.siteName.setText(socketSiteList.get(i).getAsString("name"));
		}
	}
	
	/**
	 * Re-pages all thumbnails for a given count per page and rebuilds the page layouts from
	 * scratch. Interception is turned on only in single-view mode.
	 */
	public void setPageView(int page)
	{
		if (page == 1)
		{
			scrollView.mIntercept = true;
		}
		else
		{
			scrollView.mIntercept = false;
		}
		
		thumbOfPage = page;
		
		total = socketSiteList.size();
		numOfPage = (int) Math.ceil( (double) total / (double) thumbOfPage );
		
		// A view can have only one parent, so thumbnails are detached from the previous pages
		// before being added to new ones; otherwise addView would fail.
		if (pageList != null)
		{
			for (RelativeLayout l : pageList)
			{
				l.removeAllViewsInLayout();
			}
		}
		
		pageList = new ArrayList<URelativeLayout>();
		Configuration config = Resources.getSystem().getConfiguration();
		
		for (int i = 0; i < numOfPage; i++)
		{
			URelativeLayout layout = new URelativeLayout(this);			
			setLayoutPageView(layout, config.orientation);
			pageList.add(layout);
			
			// Example: total 7 at 6 per page gives page 0 indices 0 to 5 and page 1 index 6 alone,
			// because end is capped at total.
			int start = i * thumbOfPage;
			int end = (total < start + thumbOfPage) ? total : start + thumbOfPage;
			
			for (int j = start; j < end; j++)
			{
				LiveThumbnail t = thumbList.get(j);
				t.setThumbOfPage(thumbOfPage);
				
				// Position in a grid of getRow() columns: column = index on page % getRow(), row =
				// index on page / getRow(). With getRow() returning 2, the fourth thumbnail
				// (offset 3) lands at column 1, row 1, i.e. (mWidth, mHeight).
				int thumbX = t.mWidth * ((j - start) % t.getRow());
				int thumbY = t.mHeight * ((j - start) / t.getRow());
				
				// Full screen places thumbnails with setLayoutFix and pixel-converted coordinates;
				// otherwise setLayout receives the design coordinates directly.
				if (mFullScreen)
				{
					t.setLayoutFix(t.mWidth, t.mHeight, UiCommon.getPixelRate(thumbX), UiCommon.getPixelRate(thumbY));
				}
				else
				{
					t.setLayout(t.mWidth, t.mHeight, thumbX, thumbY);
				}
				
				layout.addView(t);
			}
		}
		
		// Hands the new pages to the scroll view, then sizes the scroll view for them and
		// refreshes the page indicator's count.
		scrollView.setFeatureItems(pageList);
		setLayoutScrollView(config.orientation);
		
		pageControl.setTotal(numOfPage);
	}
	
	/**
	 * Sizes one page container. In portrait the height follows the grid: 864 for 6, 768 for 12,
	 * 576 otherwise, all 800 wide. In landscape it spans the full screen width, with a height of
	 * the screen minus the status bar in full screen, or getPixelRate(600) otherwise.
	 */
	public void setLayoutPageView(URelativeLayout layout, int orientation)
	{
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if (thumbOfPage == 6)
			{
				layout.setLayout(800, 864, 0, 0);
			}
			else if (thumbOfPage == 12)
			{
				layout.setLayout(800, 768, 0, 0);
			}
			else
			{
				layout.setLayout(800, 576, 0, 0);
			}
			
			layout.setGravity(Gravity.LEFT | Gravity.TOP);
		}
		else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			int h;
			
			if (mFullScreen)
			{
				h = UiCommon.mHeight - UiCommon.mStatusHeight;
				layout.setLayoutFix(UiCommon.mWidth, h, 0, 0);
			}
			else
			{
				layout.setLayoutFix(UiCommon.mWidth, UiCommon.getPixelRate(600), 0, 0);
			}
			
			layout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		}
	}
	
	/**
	 * Keeps the scroll view the same size as the pages from setLayoutPageView; in portrait the
	 * single view sits 316 down instead of 100, below the space the grids use. The two methods
	 * need changing together.
	 */
	public void setLayoutScrollView(int orientation)
	{
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{		
			if (thumbOfPage == 6)
			{
				scrollView.setLayout(800, 864, 0, 100);
			}
			else if (thumbOfPage == 12)
			{
				scrollView.setLayout(800, 768, 0, 100);
			}
			else
			{
				scrollView.setLayout(800, 576, 0, 316);
			}
		}
		else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			int h = 0;
			
			if (mFullScreen)
			{
				h = UiCommon.mHeight - UiCommon.mStatusHeight;
				scrollView.setLayoutFix(UiCommon.mWidth, h, 0, 0);
			}
			else
			{
				scrollView.setLayoutFix(UiCommon.mWidth, UiCommon.getPixelRate(600), 0, 0);
			}
		}
	}
	
	/**
	 * Re-places every control for the given orientation. Landscape hides the top bar and spreads
	 * the bottom buttons evenly across the real screen width. Afterwards it decides PTZ and
	 * full-screen visibility from thumbOfPage, re-places the view bar, and restores the current
	 * page.
	 */
	public void setOrientationLayout(Configuration config)
	{
		int w, h, r, d;
		
		// Re-initialised first because the landscape branch reads UiCommon.mWidth and mHeight,
		// which may have changed with the rotation.
		UiCommon.init(this);
		setLayoutScrollView(config.orientation);		
		
		switch (config.orientation)
		{
		case Configuration.ORIENTATION_PORTRAIT:
			topBar.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
			settingBtn.setVisibility(View.VISIBLE);
			
			// bottom bar
			bottomBarLayout.setLayout(800, 100, 0, 0);
			bottomViewBarLayout.setLayout(800, 100, 0, 0);
			
			ptzLayout.setLayout(800, 800, 0, 316);
			ptzGuide.setLayout(800, 576, 0, 0);
			zoomArea.setLayout(200, 100, 580, 600);
			plusBtn.setLayout(100, 100, 580, 600);
			minusBtn.setLayout(100, 100, 680, 600);
			
			mMoveAreaText.setLayout( 90, 80, 10, 610 );
			mBtnMove.setLayout(150, 80, 110, 610);
			mBtnTour.setLayout(150, 80, 270, 610);
			
			viewBtn.setLayout(160, 100, 0, 0);
			ptzBtn.setLayout(160, 100, 160, 0);
			favBtn.setLayout(160, 100, 320, 0);
			searchBtn.setLayout(160, 100, 480, 0);
			captureBtn.setLayout(160, 100, 640, 0);
			settingBtn2.setLayout(160, 100, 800, 0);
			
			view1Btn.setLayout(160, 100, 60, 0);
			view6Btn.setLayout(160, 100, 320, 0);
			view12Btn.setLayout(160, 100, 580, 0);
			
			// Portrait never uses full screen, so a bottom bar hidden by full-screen landscape is
			// shown again here.
			if (bottomBarLayout.getVisibility() == View.INVISIBLE)
			{
				bottomBarLayout.setVisibility(View.VISIBLE);
			}
			
			// contents
			pageControl.setLayoutFix(UiCommon.mWidth, UiCommon.getPixelRate(24), 0, 0);			
			pageControl.setGapBottom(115);
			
			// bottom
			bottomBarLayout.setBottom();
			bottomViewBarLayout.setBottom();
			
			break;
			
		case Configuration.ORIENTATION_LANDSCAPE:
			topBar.setVisibility(View.INVISIBLE);
			title.setVisibility(View.INVISIBLE);
			settingBtn.setVisibility(View.INVISIBLE);

			// bottom bar
			bottomBarLayout.setLayoutFix(UiCommon.mWidth, UiCommon.getPixelRate(100), 0, 0);
			bottomViewBarLayout.setLayoutFix(UiCommon.mWidth, UiCommon.getPixelRate(100), 0, 0);
			
			ptzLayout.setLayoutFix(UiCommon.mWidth, UiCommon.mHeight, 0, 0);
			ptzGuide.setLayout(800, 576, 240, 0);			
			zoomArea.setLayout(200, 100, 1070, 430);
			plusBtn.setLayout(100, 100, 1070, 430);
			minusBtn.setLayout(100, 100, 1170, 430);
			
			mMoveAreaText.setLayout( 90, 80, 10, 350 );
			mBtnMove.setLayout(150, 80, 10, 440);
			mBtnTour.setLayout(150, 80, 10, 530);
			mBtnFull.setLayout(142, 86, 1130, 540);
			mBtnFull.setGapBottomRight(120, 10);
			
			// Each of the six buttons gets a gap r on both sides, so button k starts at r * (2k +
			// 1) + w * k. Example: if mWidth is 1280 and getPixelRate(160) is 160, r = (1280 -
			// 960) / 12 = 26 and the second button starts at 26 * 3 + 160 = 238.
			w = UiCommon.getPixelRate(160);
			h = UiCommon.getPixelRate(100);
			r = Math.round((UiCommon.mWidth - (w * 6)) / 12);
			
			viewBtn.setLayoutFix(w, h, r, 0);
			ptzBtn.setLayoutFix(w, h, r * 3 + (w * 1), 0);
			favBtn.setLayoutFix(w, h, r * 5 + (w * 2), 0);
			searchBtn.setLayoutFix(w, h, r * 7 + (w * 3), 0);
			captureBtn.setLayoutFix(w, h, r * 9 + (w * 4), 0);
			settingBtn2.setLayoutFix(w, h, r * 11 + (w * 5), 0);
			
			w = UiCommon.getPixelRate(160);
			h = UiCommon.getPixelRate(100);
			// Same spacing rule for the three view buttons: r = (mWidth - 3w) / 6.
			r = Math.round((UiCommon.mWidth - (w * 3)) / 6);
			
			view1Btn.setLayoutFix(w, h, r, 0);
			view6Btn.setLayoutFix(w, h, r * 3 + (w * 1), 0);
			view12Btn.setLayoutFix(w, h, r * 5 + (w * 2), 0);
			
			// Full screen hides both bars; otherwise only the main bar is restored, because the
			// view bar's visibility is driven by its slide animations.
			if (mFullScreen)
			{
				if (bottomBarLayout.getVisibility() == View.VISIBLE)
				{
					bottomBarLayout.setVisibility(View.INVISIBLE);
				}
				
				if (bottomViewBarLayout.getVisibility() == View.VISIBLE)
				{
					bottomViewBarLayout.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				if (bottomBarLayout.getVisibility() == View.INVISIBLE)
				{
					bottomBarLayout.setVisibility(View.VISIBLE);
				}
			}

			// contents
			pageControl.setLayoutFix(UiCommon.mWidth, UiCommon.getPixelRate(24), 0, 0);
		
			// In full screen the button switches to its reduce image, and the PTZ controls move to
			// screen-edge gaps because the guide covers the whole screen.
			if (mFullScreen)
			{
				mBtnFull.setBackgroundResource(R.drawable.btn_reduceview_normal);
				mBtnFull.setImgPressed(R.drawable.btn_reduceview_pressed);
				mBtnFull.setGapBottomRight(10, 10);
				
				pageControl.setGapBottom(10);
				
				zoomArea.setGapBottomRight(110, 10);
				plusBtn.setGapBottomRight(110, 110);
				minusBtn.setGapBottomRight(110, 10);
				
				mMoveAreaText.setGapBottom( 200 );
				mBtnMove.setGapBottom( 110 );
				mBtnTour.setGapBottom( 20 );
				
				ptzGuide.setLayoutFix(UiCommon.mWidth, UiCommon.mHeight, 0, 0);
			}
			else
			{
				mBtnFull.setBackgroundResource(R.drawable.btn_fullview_normal);
				mBtnFull.setImgPressed(R.drawable.btn_fullview_pressed);
				mBtnFull.setGapBottomRight(120, 10);
				
				pageControl.setGapBottom(115);
				
				zoomArea.setGapBottomRight(230, 10);
				plusBtn.setGapBottomRight(230, 110);
				minusBtn.setGapBottomRight(230, 10);
				
				// Centres the guide horizontally: r is half the space left beside a
				// getPixelRate(800)-wide guide.
				d = UiCommon.getPixelRate(800);
				r = Math.round((UiCommon.mWidth - d) / 2);
				ptzGuide.setLayoutFix(d, UiCommon.getPixelRate(576), r, 0);
			}
			
			// bottom
			bottomBarLayout.setBottom();
			bottomViewBarLayout.setBottom();
			
			break;
		}
	
		// PTZ and full screen are offered only with one thumbnail per page; the PTZ panel comes
		// back after a relayout only if its button is still toggled on.
		if (thumbOfPage == 1)
		{
			if (ptzBtn.isSelected())
			{
				ptzLayout.setVisibility(View.VISIBLE);
			}
			
			mBtnFull.setVisibility( View.VISIBLE );
		}
		else
		{
			ptzLayout.setVisibility(View.INVISIBLE);
			mBtnFull.setVisibility( View.INVISIBLE );
		}
		
		setBottomViewBar();
		
		// Deferred through the handler so the page restore and the re-enabled interception apply
		// after the relayout requests made above.
		mHandler.post(new Runnable()
		{
			public void run()
			{
				pageControl.setPage(cPage);
				scrollView.setPage(cPage);
				scrollView.mIntercept = true;
			}
		});
	}
	
	/**
	 * Handles rotation without recreating the activity: it relayouts the controls, then resizes
	 * each existing page and repositions its thumbnails with the same grid arithmetic setPageView
	 * uses, without rebuilding pageList.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		setOrientationLayout(newConfig);
		
		// 페이지 갯수 * 캡쳐 뷰 갯수 => 스크롤면에서 실제 썸네일 위치 조정
		for (int i = 0; i < pageList.size(); i++)
		{
			URelativeLayout layout = pageList.get(i);
			
			setLayoutPageView(layout, newConfig.orientation);
			
			int start = i * thumbOfPage;
			int end = (total < start + thumbOfPage) ? total : start + thumbOfPage;
			
			// 6개 뷰 => 0,1 / 2,3 / 4,5 식으로 계산하여 위치 설정됨
			for (int j = start; j < end; j++)
			{
				LiveThumbnail t = thumbList.get(j);
				t.setThumbOfPage(thumbOfPage);
				
				int thumbX = t.mWidth * ((j - start) % t.getRow());
				int thumbY = t.mHeight * ((j - start) / t.getRow());
				
				if (mFullScreen)
				{
					t.setLayoutFix(t.mWidth, t.mHeight, UiCommon.getPixelRate(thumbX), UiCommon.getPixelRate(thumbY));
				}
				else
				{
					t.setLayout(t.mWidth, t.mHeight, thumbX, thumbY);
				}
			}
		}
	}
	
	/**
	 * Marks the single-view button as the selected one, both in state and in background image.
	 */
	public void set1ViewBtn()
	{
		view1Btn.setSelected(true);
		view6Btn.setSelected(false);
		view12Btn.setSelected(false);
		
		view1Btn.setBackgroundResource(R.drawable.btn_view1_pressed);
		view6Btn.setBackgroundResource(R.drawable.btn_view6_normal);
		view12Btn.setBackgroundResource(R.drawable.btn_view12_normal);
	}
	
	/**
	 * Reloads the site list on every resume, so changes made in other screens take effect. With no
	 * sites it asks the user to go to the settings screen; otherwise it resets to one thumbnail
	 * per page on page 0, which also reconnects the sockets, and then fills in the labels.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		getSocketSiteList();
		
		pageControl.setTotal(numOfPage);
		
		if (socketSiteList.size() == 0)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage("Connection Mode Check");
			
			alert.setPositiveButton("Done", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Posted to the handler so the new activity starts after the dialog's click
					// has been handled.
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							startActivity(new Intent(LiveView.this, SettingView.class));
						}
					});
				}
			});
			
			connectionAlert = alert.create();
			connectionAlert.show();
		}
		else
		{
			set1ViewBtn();
			setPageView(1);
			// loadPage sets the visible window and opens connectors for it; init then labels
			// thumbnails that were just recreated by getSocketSiteList.
			loadPage(0);
			
			init();
		}
	}
	
	/**
	 * Streams stop while the screen is not in the foreground; onResume reconnects through
	 * loadPage.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		
		socketClose();
	}
	
	/**
	 * First thumbnail of the current page; thumbList must be non-empty and cStart in range, or the
	 * get call throws.
	 */
	public static LiveThumbnail getCurrentThumb()
	{  
		return thumbList.get(cStart);
	}
	
	/**
	 * Returns a new list holding the thumbnails from cStart up to but not including cEnd.
	 */
	public static ArrayList<LiveThumbnail> getCurrentThumbs()
	{
		ArrayList<LiveThumbnail> list = new ArrayList<LiveThumbnail>();
		
		for (int i = cStart; i < cEnd; i++)
		{		
			list.add(thumbList.get(i));
		}
		
		return list;
	}

	/**
	 * Marks each connector as closed, closes it, and clears the list so the next socketConnect
	 * starts with none; with no connectors it does nothing.
	 */
	public void socketClose()
	{
		if (multiConnector.size() > 0)
		{
			for (int i = 0; i < multiConnector.size(); i++)
			{
				multiConnector.get(i).closed = true;
				multiConnector.get(i).close();
			}
			
			multiConnector.clear();
		}
	}
	
	/**
	 * The top, bottom and full-screen checks are separate if chains, but each view matches at most
	 * one branch. Every click ends by clearing the move-area field.
	 */
	@Override
	public void onClick(View v)
	{
		// top
		if (v == settingBtn)
		{
			startActivity(new Intent(LiveView.this, SettingView.class));
			finish();
		}
		
		// bottom
		if (v == viewBtn)
		{
			// Slides the view selection bar up; its animation listener disables the main bar's
			// buttons while it is shown.
			bottomViewBarLayout.startAnimation(bottomToTop);
		}
		else if (v == favBtn)
		{
			Intent intent = new Intent(this, FavoriteView.class);
			// Hands the current site rows, with their "position" keys, to the favourites screen
			// under "cSiteList" before this screen finishes.
			intent.putParcelableArrayListExtra("cSiteList", socketSiteList);
			startActivity(intent);
			finish();
		}
		else if (v == searchBtn)
		{
			Intent intent = new Intent(LiveView.this, SearchCalendarView.class);
			intent.putExtra("mode", "LIVE");
			startActivity(intent);
			finish();
		}
		else if (v == captureBtn)
		{
			// Captures the whole layout from its drawing cache and saves it to the media store,
			// titled with the app name and the date as year, zero-padded month and zero-padded
			// day; Calendar months start at 0, hence the + 1.
			mLayout.setDrawingCacheEnabled(true);
			Bitmap captureMap = mLayout.getDrawingCache();
		
			Calendar c = Calendar.getInstance();
			String date = String.format("%d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
			MediaStore.Images.Media.insertImage(getContentResolver(), captureMap, getString(R.string.app_name) + "_" + date, "");
		
			// The cache is released only after insertImage has used the bitmap.
			mLayout.destroyDrawingCache();
			mLayout.setDrawingCacheEnabled(false);
					
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			alert.setMessage("Saved Photo");
			alert.setPositiveButton("Done", null);
			
			alert.create().show();
		}
		else if (v == settingBtn2)
		{
			startActivity(new Intent(LiveView.this, SettingView.class));
			finish();
		}
		
		// full view
		if( v == mBtnFull )
		{
			// Flips the flag first, because setOrientationLayout and the layout helpers called
			// below read it to choose full-screen or normal sizes.
			mFullScreen = !mFullScreen;
			setOrientationLayout(Resources.getSystem().getConfiguration());
		
			if (mFullScreen)
			{
				mBtnFull.setBackgroundResource(R.drawable.btn_reduceview_normal);
				mBtnFull.setImgPressed(R.drawable.btn_reduceview_pressed);
				mBtnFull.setGapBottomRight(10, 10);
				
				pageControl.setGapBottom(10);
					
				// In full screen every thumbnail takes the single-view size at the top-left of its
				// page.
				for (int j = 0; j < thumbList.size(); j++)
				{
					LiveThumbnail t = thumbList.get(j);
					t.setThumbOfPage(1);
					t.setLayoutFix(t.mWidth, t.mHeight, 0, 0);
				}
			}
			else
			{
				mBtnFull.setBackgroundResource(R.drawable.btn_fullview_normal);
				mBtnFull.setImgPressed(R.drawable.btn_fullview_pressed);
				mBtnFull.setGapBottomRight(120, 10);
				
				pageControl.setGapBottom(115);

				// Back in normal mode each page is resized for landscape, and every thumbnail is
				// reset to the current per-page size at the origin.
				for (int i = 0; i < pageList.size(); i++)
				{
					URelativeLayout layout = pageList.get(i);
					setLayoutPageView(layout, Configuration.ORIENTATION_LANDSCAPE);
				
					for (int j = 0; j < thumbList.size(); j++)
					{
						LiveThumbnail t = thumbList.get(j);
						t.setThumbOfPage(thumbOfPage);
						t.setLayout(t.mWidth, t.mHeight, 0, 0);
					}
				}
			}
		
			// Resizes every page once more for landscape under the new flag, after the branch
			// above has finished.
			if (pageList != null)
			{
				for (int i = 0; i < pageList.size(); i++)
				{
					URelativeLayout layout = pageList.get(i);
					setLayoutPageView(layout, Configuration.ORIENTATION_LANDSCAPE);					
				}
			}
		}
		
		// Maps an area number n in 1 to 99 to a two-character code: the letter starts at 'B' and
		// advances every ten numbers, and the digit is (n - 1) % 10. For example, 1 gives "B0", 23
		// gives "D2" and 99 gives "K8". Text that does not parse leaves num at 0, and numbers
		// outside the range leave command empty.
		if( v == mBtnMove )
		{
			String command = "";
			int num = 0;
			
			try
			{
				num = Integer.parseInt( mMoveAreaText.getText().toString() );
			}
			catch (Exception e ) {}
			
			if( num == 1 )
			{
				command = "B0";
			}
			else if( num == 2 )
			{
				command = "B1";
			}
			else if( num == 3 )
			{
				command = "B2";
			}
			else if( num == 4 )
			{
				command = "B3";
			}
			else if( num == 5 )
			{
				command = "B4";
			}
			else if( num == 6 )
			{
				command = "B5";
			}
			else if( num == 7 )
			{
				command = "B6";
			}
			else if( num == 8 )
			{
				command = "B7";
			}
			else if( num == 9 )
			{
				command = "B8";
			}
			else if( num == 10 )
			{
				command = "B9";
			}
			else if( num == 11 )
			{
				command = "C0";
			}
			else if( num == 12 )
			{
				command = "C1";
			}
			else if( num == 13 )
			{
				command = "C2";
			}
			else if( num == 14 )
			{
				command = "C3";
			}
			else if( num == 15 )
			{
				command = "C4";
			}
			else if( num == 16 )
			{
				command = "C5";
			}
			else if( num == 17 )
			{
				command = "C6";
			}
			else if( num == 18 )
			{
				command = "C7";
			}
			else if( num == 19 )
			{
				command = "C8";
			}
			else if( num == 20 )
			{
				command = "C9";
			}
			else if( num == 21 )
			{
				command = "D0";
			}
			else if( num == 22 )
			{
				command = "D1";
			}
			else if( num == 23 )
			{
				command = "D2";
			}
			else if( num == 24 )
			{
				command = "D3";
			}
			else if( num == 25 )
			{
				command = "D4";
			}
			else if( num == 26 )
			{
				command = "D5";
			}
			else if( num == 27 )
			{
				command = "D6";
			}
			else if( num == 28 )
			{
				command = "D7";
			}
			else if( num == 29 )
			{
				command = "D8";
			}
			else if( num == 30 )
			{
				command = "D9";
			}
			else if( num == 31 )
			{
				command = "E0";
			}
			else if( num == 32 )
			{
				command = "E1";
			}
			else if( num == 33 )
			{
				command = "E2";
			}
			else if( num == 34 )
			{
				command = "E3";
			}
			else if( num == 35 )
			{
				command = "E4";
			}
			else if( num == 36 )
			{
				command = "E5";
			}			
			else if( num == 37 )
			{
				command = "E6";
			}			
			else if( num == 38 )
			{
				command = "E7";
			}
			else if( num == 39 )
			{
				command = "E8";
			}
			else if( num == 40 )
			{
				command = "E9";
			}
			else if( num == 41 )
			{
				command = "F0";
			}
			else if( num == 42 )
			{
				command = "F1";
			}
			else if( num == 43 )
			{
				command = "F2";
			}
			else if( num == 44 )
			{
				command = "F3";
			}
			else if( num == 45 )
			{
				command = "F4";
			}
			else if( num == 46 )
			{
				command = "F5";
			}			
			else if( num == 47 )
			{
				command = "F6";
			}			
			else if( num == 48 )
			{
				command = "F7";
			}
			else if( num == 49 )
			{
				command = "F8";
			}
			else if( num == 50 )
			{
				command = "F9";
			}			
			else if( num == 51 )
			{
				command = "G0";
			}
			else if( num == 52 )
			{
				command = "G1";
			}
			else if( num == 53 )
			{
				command = "G2";
			}
			else if( num == 54 )
			{
				command = "G3";
			}
			else if( num == 55 )
			{
				command = "G4";
			}
			else if( num == 56 )
			{
				command = "G5";
			}			
			else if( num == 57 )
			{
				command = "G6";
			}			
			else if( num == 58 )
			{
				command = "G7";
			}
			else if( num == 59 )
			{
				command = "G8";
			}
			else if( num == 60 )
			{
				command = "G9";
			}
			else if( num == 61 )
			{
				command = "H0";
			}
			else if( num == 62 )
			{
				command = "H1";
			}
			else if( num == 63 )
			{
				command = "H2";
			}
			else if( num == 64 )
			{
				command = "H3";
			}
			else if( num == 65 )
			{
				command = "H4";
			}
			else if( num == 66 )
			{
				command = "H5";
			}			
			else if( num == 67 )
			{
				command = "H6";
			}			
			else if( num == 68 )
			{
				command = "H7";
			}
			else if( num == 69 )
			{
				command = "H8";
			}
			else if( num == 70 )
			{
				command = "H9";
			}	
			else if( num == 71 )
			{
				command = "I0";
			}
			else if( num == 72 )
			{
				command = "I1";
			}
			else if( num == 73 )
			{
				command = "I2";
			}
			else if( num == 74 )
			{
				command = "I3";
			}
			else if( num == 75 )
			{
				command = "I4";
			}
			else if( num == 76 )
			{
				command = "I5";
			}			
			else if( num == 77 )
			{
				command = "I6";
			}			
			else if( num == 78 )
			{
				command = "I7";
			}
			else if( num == 79 )
			{
				command = "I8";
			}
			else if( num == 80 )
			{
				command = "I9";
			}		
			else if( num == 81 )
			{
				command = "J0";
			}
			else if( num == 82 )
			{
				command = "J1";
			}
			else if( num == 83 )
			{
				command = "J2";
			}
			else if( num == 84 )
			{
				command = "J3";
			}
			else if( num == 85 )
			{
				command = "J4";
			}
			else if( num == 86 )
			{
				command = "J5";
			}			
			else if( num == 87 )
			{
				command = "J6";
			}			
			else if( num == 88 )
			{
				command = "J7";
			}
			else if( num == 89 )
			{
				command = "J8";
			}
			else if( num == 90 )
			{
				command = "J9";
			}	
			else if( num == 91 )
			{
				command = "K0";
			}
			else if( num == 92 )
			{
				command = "K1";
			}
			else if( num == 93 )
			{
				command = "K2";
			}
			else if( num == 94 )
			{
				command = "K3";
			}
			else if( num == 95 )
			{
				command = "K4";
			}
			else if( num == 96 )
			{
				command = "K5";
			}			
			else if( num == 97 )
			{
				command = "K6";
			}			
			else if( num == 98 )
			{
				command = "K7";
			}
			else if( num == 99 )
			{
				command = "K8";
			}				
			
			// socketConnector stays null until a frame has arrived or a PTZ control has been
			// touched, and the command is skipped while it is null.
			if( socketConnector != null )
			{
				socketConnector.sendPTZ("START", command);
			}
		}
		if( v == mBtnTour )
		{	
			// Sends the fixed "TU" command to the same connector the area move uses.
			if( socketConnector != null )
			{
				socketConnector.sendPTZ("START", "TU");
			}
		}
		
		// Runs for every clicked view, so any button clears the area field.
		mMoveAreaText.setText( "" );
	}	
	
	/**
	 * Handles the controls that react to press and release instead of to clicks. It always returns
	 * true, which consumes the touch, so these views never also produce click events.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int y;
		
		int action = event.getAction();

		// bottom bar
		if (v == ptzBtn && thumbOfPage == 1)
		{			
			// Pressing shows the panel straight away; the release toggles it. If the button was
			// not selected, it stays visible and becomes selected; if it was selected, the release
			// hides the panel and deselects it. In grid modes the button does nothing.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				v.setBackgroundResource(R.drawable.btn_ptz_pressed1);
				ptzLayout.setVisibility(View.VISIBLE);
			}
			
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				if (ptzBtn.isSelected())
				{
					v.setBackgroundResource(R.drawable.btn_ptz_normal1);
					ptzLayout.setVisibility(View.INVISIBLE);
					ptzBtn.setSelected(false);
				}
				else
				{
					v.setBackgroundResource(R.drawable.btn_ptz_pressed1);
					ptzLayout.setVisibility(View.VISIBLE);
					ptzBtn.setSelected(true);
				}
			}
		}
		
		// Splits the guide into a 3x3 grid and sends START on press and STOP on release for the
		// eight outer cells; the centre cell and touches exactly on a cell border send nothing.
		// Example with width 800 and height 576: a touch at (500, 100) lies between 266 and 533
		// horizontally and below 192 vertically, so it sends "UU".
		if (v == ptzGuide)
		{
			// ptzLayout
			if (mFullScreen)
			{
				width = UiCommon.mWidth;
				height = UiCommon.mHeight;
			}
			else
			{
				width = UiCommon.getPixelRate(800);
				height = UiCommon.getPixelRate(576);
			}
			
			int x = (int) event.getX();
			y = (int) event.getY();
			
			// PTZ always goes through the first connector; a site without an address has none.
			if (multiConnector.isEmpty())
				return true;
			// With connections grouped per address, the first connector serves every PTZ command.
			socketConnector = multiConnector.get(0);
			
			// Records the first thumbnail of the current page as the PTZ target.
			if (thumbList.size() > 0)
			{
				thumb = thumbList.get(cStart);
			}
			
			if (action == MotionEvent.ACTION_DOWN)
			{
				if ((width * 1 / 3 < x && x < width * 2 / 3) && (height * 0 / 3 < y && y < height * 1 / 3)) 	// up
				{			
					socketConnector.sendPTZ("START", "UU");
				}
				else if ((width * 2 / 3 < x && x < width * 3 / 3) && (height * 0 / 3 < y && y < height * 1 / 3)) 	// right up
				{
					socketConnector.sendPTZ("START", "RU");
				}
				else if ((width * 2 / 3 < x && x < width * 3 / 3) && (height * 1 / 3 < y && y < height * 2 / 3)) 	// right
				{
					socketConnector.sendPTZ("START", "RR");
				}
				else if ((width * 2 / 3 < x && x < width * 3 / 3) && (height * 2 / 3 < y && y < height * 3 / 3)) 	// right down
				{
					socketConnector.sendPTZ("START", "RD");
				}
				else if ((width * 1 / 3 < x && x < width * 2 / 3) && (height * 2 / 3 < y && y < height * 3 / 3)) 	// down
				{
					socketConnector.sendPTZ("START", "DD");
				}
				else if ((width * 0 / 3 < x && x < width * 1 / 3) && (height * 2 / 3 < y && y < height * 3 / 3)) 	// left down
				{
					socketConnector.sendPTZ("START", "LD");
				}
				else if ((width * 0 / 3 < x && x < width * 1 / 3) && (height * 1 / 3 < y && y < height * 2 / 3)) 	// left
				{
					socketConnector.sendPTZ("START", "LL");
				}
				else if ((width * 0 / 3 < x && x < width * 1 / 3) && (height * 0 / 3 < y && y < height * 1 / 3)) 	// left up
				{
					socketConnector.sendPTZ("START", "LU");
				}
			}
			
			if (action == MotionEvent.ACTION_UP)
			{
				if ((width * 1 / 3 < x && x < width * 2 / 3) && (height * 0 / 3 < y && y < height * 1 / 3)) 	// up
				{
					socketConnector.sendPTZ("STOP", "UU");
					Log.d("Test", "UU");
				}
				else if ((width * 2 / 3 < x && x < width * 3 / 3) && (height * 0 / 3 < y && y < height * 1 / 3)) 	// right up
				{
					socketConnector.sendPTZ("STOP", "RU");
					Log.d("Test", "RU");
				}
				else if ((width * 2 / 3 < x && x < width * 3 / 3) && (height * 1 / 3 < y && y < height * 2 / 3)) 	// right
				{
					socketConnector.sendPTZ("STOP", "RR");
					Log.d("Test", "RR");
				}
				else if ((width * 2 / 3 < x && x < width * 3 / 3) && (height * 2 / 3 < y && y < height * 3 / 3)) 	// right down
				{
					socketConnector.sendPTZ("STOP", "RD");
					Log.d("Test", "RD");
				}
				else if ((width * 1 / 3 < x && x < width * 2 / 3) && (height * 2 / 3 < y && y < height * 3 / 3)) 	// down
				{
					socketConnector.sendPTZ("STOP", "DD");
					Log.d("Test", "DD");
				}
				else if ((width * 0 / 3 < x && x < width * 1 / 3) && (height * 2 / 3 < y && y < height * 3 / 3)) 	// left down
				{
					socketConnector.sendPTZ("STOP", "LD");
					Log.d("Test", "LD");
				}
				else if ((width * 0 / 3 < x && x < width * 1 / 3) && (height * 1 / 3 < y && y < height * 2 / 3)) 	// left
				{
					socketConnector.sendPTZ("STOP", "LL");
					Log.d("Test", "LL");
				}
				else if ((width * 0 / 3 < x && x < width * 1 / 3) && (height * 0 / 3 < y && y < height * 1 / 3)) 	// left up
				{
					socketConnector.sendPTZ("STOP", "LU");
					Log.d("Test", "LU");
				}
			}
		}
		
		// plus, minus button
		if (v == plusBtn)
		{
			// Returns early, still consuming the touch, when no connector is open.
			if (multiConnector.isEmpty())
				return true;
			socketConnector = multiConnector.get(0);
			
			if (thumbList.size() > 0)
			{
				thumb = thumbList.get(cStart);
			}
			
			// Press starts "ZI" and release stops it, with the button image swapped to match.
			if (action == MotionEvent.ACTION_DOWN)
			{
				plusBtn.setBackgroundResource(R.drawable.btn_plus_pressed);
				socketConnector.sendPTZ("START", "ZI");	
			}
			
			if (action == MotionEvent.ACTION_UP)
			{
				plusBtn.setBackgroundResource(R.drawable.btn_plus);
				socketConnector.sendPTZ("STOP", "ZI");
			}
		}
		
		// Same pattern as the plus button, using "ZO".
		if (v == minusBtn)
		{
			if (multiConnector.isEmpty())
				return true;
			socketConnector = multiConnector.get(0);
			
			if (thumbList.size() > 0)
			{
				thumb = thumbList.get(cStart);
			}
			
			if (action == MotionEvent.ACTION_DOWN)
			{				
				minusBtn.setBackgroundResource(R.drawable.btn_minus_pressed);
				socketConnector.sendPTZ("START", "ZO");
			}
			
			if (action == MotionEvent.ACTION_UP)
			{
				minusBtn.setBackgroundResource(R.drawable.btn_minus);
				socketConnector.sendPTZ("STOP", "ZO");
			}
		}
	
		// thumbnail page button
		if (v == view1Btn)
		{			
			// Press only previews the highlight; the release hides the bar and, if single view is
			// not already selected, re-pages and reconnects from page 0.
			if (action == MotionEvent.ACTION_DOWN)
			{
				view1Btn.setBackgroundResource(R.drawable.btn_view1_pressed);
				view6Btn.setBackgroundResource(R.drawable.btn_view6_normal);
				view12Btn.setBackgroundResource(R.drawable.btn_view12_normal);
			}
			
			if (action == MotionEvent.ACTION_UP)
			{				
				mBtnFull.setVisibility( View.VISIBLE );
				
				bottomViewBarLayout.startAnimation(topToBottom);
				
				if (!view1Btn.isSelected())
				{
					setPageView(1);
					loadPage(0);
					
					view1Btn.setSelected(true);
					view6Btn.setSelected(false);
					view12Btn.setSelected(false);
				}
			}
		}
		
		// Leaving single view also leaves full screen and closes the PTZ panel, because both are
		// offered only with one thumbnail per page.
		if (v == view6Btn)
		{			
			if (action == MotionEvent.ACTION_DOWN)
			{
				view1Btn.setBackgroundResource(R.drawable.btn_view1_normal);
				view6Btn.setBackgroundResource(R.drawable.btn_view6_pressed);
				view12Btn.setBackgroundResource(R.drawable.btn_view12_normal);
			}
			
			if (action == MotionEvent.ACTION_UP)
			{						
				mFullScreen = false;
				
				ptzBtn.setBackgroundResource(R.drawable.btn_ptz_normal1);
				ptzBtn.setSelected(false);
				ptzLayout.setVisibility(View.INVISIBLE);
				
				mBtnFull.setVisibility( View.INVISIBLE );
				
				bottomViewBarLayout.startAnimation(topToBottom);
				
				if (!view6Btn.isSelected())
				{
					setPageView(6);
					loadPage(0);
					
					view1Btn.setSelected(false);
					view6Btn.setSelected(true);
					view12Btn.setSelected(false);
				}
			}
		}
		
		// Same steps as the 6-view button, for twelve thumbnails per page.
		if (v == view12Btn)
		{			
			if (action == MotionEvent.ACTION_DOWN)
			{
				view1Btn.setBackgroundResource(R.drawable.btn_view1_normal);
				view6Btn.setBackgroundResource(R.drawable.btn_view6_normal);
				view12Btn.setBackgroundResource(R.drawable.btn_view12_pressed);
			}
			
			if (action == MotionEvent.ACTION_UP)
			{									
				mFullScreen = false;
				
				ptzBtn.setBackgroundResource(R.drawable.btn_ptz_normal1);
				ptzBtn.setSelected(false);
				ptzLayout.setVisibility(View.INVISIBLE);
				
				mBtnFull.setVisibility( View.INVISIBLE );
				
				bottomViewBarLayout.startAnimation(topToBottom);
				
				if (!view12Btn.isSelected())
				{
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
	 * Opens one connector per distinct address and port among the visible sites, and gives it
	 * every visible row that shares that endpoint. Example: if the window holds sites 0, 1 and 2,
	 * and sites 0 and 2 share an address and port, one connector gets rows 0 and 2 and another
	 * gets row 1. Rows with a null or empty address get no connector.
	 */
	public void socketConnect()
	{
		// The list is cloned so that grouped rows can be nulled out without touching
		// socketSiteList; a nulled row is skipped when the outer loop reaches it, which stops it
		// from being grouped twice.
		ArrayList<ContentValues> socketSiteCopyList =(ArrayList<ContentValues>) socketSiteList.clone();
		
		for (int i = cStart; i < cEnd; i++)
		{
			if (socketSiteCopyList.get(i) != null)
			{
				ContentValues v = socketSiteCopyList.get(i);
				String address = v.getAsString("address");
				String port = v.getAsString("port");
				
				if (address == null || address.equals(""))
					continue;
				
				ArrayList<ContentValues> copyList = new ArrayList<ContentValues>();
				
				for (int j = cStart; j < cEnd; j++)
				{
					if (socketSiteCopyList.get(j) != null)
					{
						String temp = socketSiteCopyList.get(j).getAsString("address");
						String tempPort = socketSiteCopyList.get(j).getAsString("port");
						
						if (address.equals(temp) && port.equals(tempPort))
						{
							// Each connector gets its own ContentValues copy, which still carries
							// "position" for mapping frames back to thumbnails.
							ContentValues tempValue = new ContentValues(socketSiteCopyList.get(j));
							socketSiteCopyList.set(j, null);
							copyList.add(tempValue);
						}
					}
				}
				
				if (copyList.size() > 0)
				{
					LiveConnector connector = new LiveConnector(this);
					connector.setSiteList(copyList);
					connector.delegate = this;
					connector.connect();
					
					multiConnector.add(connector);
				}
			}
		}
	}
	
	/**
	 * Drives the request sequence: each reply is answered with the next request, going from first
	 * contact to login, camera, name and finally live. A login error makes every thumbnail show
	 * the login image, posted through mHandler so the change runs on the main thread.
	 */
	@Override
	public void receiveData(StreamType type, String data, LiveConnector connector)
	{
		switch (type)
		{
		case StreamSendFirst:
			connector.sendData(StreamType.StreamSendLogin);
			break;
		
		case StreamSendLogin:
			connector.sendData(StreamType.StreamSendCamera);
			break;
		
		case StreamSendCamera:
			connector.sendData(StreamType.StreamSendName);
			break;
			
		case StreamSendName:
			connector.sendData(StreamType.StreamSendLive);
			break;
			
		case StreamReceiveLoginError:
			for (LiveThumbnail t : thumbList)
			{				
				final LiveThumbnail thumb = t;
				
				mHandler.post(new Runnable()
				{
					public void run()
					{
						thumb.img.setImageResource(R.drawable.img_noscreen_login);
					}
				});
			}
			
			break;
		}
	}
	
	/**
	 * Synchronized so callbacks from several connectors are handled one at a time. Each live frame
	 * is copied into a byte array and drawn by a runnable on the handler; after that, a message
	 * asking for the next frame is queued. Because the runnable is posted first, the frame is
	 * drawn before the next request is handled.
	 */
	@Override
	public synchronized void receiveData(StreamType type, final ArrayList<Byte> data, final ContentValues values, final LiveConnector connector)
	{
		switch (type)
		{
		case StreamReceiveLive:			
			if (data.size() > 0)
			{
				final byte[] imageData = new byte[data.size()];
				
				for (int i = 0; i < data.size(); i++)
				{
					imageData[i] = data.get(i);
				}
				
				final ContentValues v = values;
				socketConnector = connector;
				
				mHandler.post(new Runnable()
				{
					public void run()
					{
						// The row's "position" picks the thumbnail, so each connector's frames
						// land on the right tile even when one connector serves several sites.
						cPosition = v.getAsInteger("position");
						thumb = thumbList.get(cPosition);
						
						String cameraData = v.getAsString("cameraData");
						
						// Frames for rows without camera data are dropped.
						if (cameraData == null)
							return;
						
						// Both prefix checks use Math.min so frames shorter than the prefix cannot
						// read past the array. The five-character prefix is tested first, because
						// it also begins with the three-character one.
						String auth = new String(imageData, 0, Math.min(imageData.length, "NM991".length()));
						if ("NM991".equals(auth))
						{
							showNoticeDialog(R.string.auth_required);
							return;
						}
						
						String code = new String(imageData, 0, Math.min(imageData.length, "NM9".length()));
						if ("NM9".equals(code))
						{
							int res = R.drawable.img_noscreen_network;
							
							// status 1 selects the loss image and status 0 the camera image; any
							// other status keeps the network image.
							if (v.getAsInteger("status") == 1)
							{
								res = R.drawable.img_noscreen_loss;
							}
							else if (v.getAsInteger("status") == 0)
							{
								res = R.drawable.img_noscreen_camera;
							}
							
							if ((pref.getBoolean("CameraNumber", true)) && cameraData.length() > 0 && imageData.length >= 5)
							{
								// Reads bytes 3 and 4 as a two-digit decimal number and adds one;
								// for example "07" becomes "08 ". The length check keeps the read
								// inside the array.
								cameraNum = String.format("%02d ", Integer.parseInt(new String(imageData, 3, 2)) + 1);
							}
							else
							{
								cameraNum = "";
							}
							
							// The placeholder is scaled to the 800x576 design size, or to the
							// screen minus the status bar in landscape full screen, matching the
							// size used for real frames.
							int w = UiCommon.getPixelRate(800);
							int h = UiCommon.getPixelRate(576);
							
							if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && mFullScreen)
							{
								w = UiCommon.mWidth;
								h = UiCommon.mHeight - UiCommon.mStatusHeight;
							}
							
							BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(res);
							Bitmap map = Bitmap.createScaledBitmap(drawable.getBitmap(), w, h, true);
							thumb.img.setImageBitmap(map);
							thumb.dateName.setText(cameraNum);
						}
						else
						{
							// The first 46 bytes are header; frames of 46 bytes or fewer carry no
							// image and are skipped.
							if (imageData.length <= 46)
								return;
							
							if ((pref.getBoolean("CameraNumber", true)) && cameraData.length() > 0)
							{
								cameraNum = String.format("%02d ", Integer.parseInt(new String(imageData, 3, 2)) + 1);
							}
							else
							{
								cameraNum = "";
							}

							if ((pref.getBoolean("CameraName", true)) && cameraData.length() > 2)
							{
								// The caption uses the camera data after its first two characters.
								cameraName = String.format("%s ", cameraData.substring(2, cameraData.length()));
							}
							else
							{
								cameraName = "";
							}

							if (pref.getBoolean("DateTime", true))
							{
								// Date text is four characters at offset 15 and two each at 19 and
								// 21, joined with dashes; time text is two characters each at 23,
								// 25 and 27, joined with colons.
								date = String.format("%s-%s-%s ", new String(imageData, 15, 4), new String(imageData, 19, 2), new String(imageData, 21, 2));
								time = String.format("%s:%s:%s ", new String(imageData, 23, 2), new String(imageData, 25, 2), new String(imageData, 27, 2));
							}
							else
							{
								date = "";
								time = "";
							}
							
							int w = UiCommon.getPixelRate(800);
							int h = UiCommon.getPixelRate(576);
							
							if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && mFullScreen)
							{
								w = UiCommon.mWidth;
								h = UiCommon.mHeight - UiCommon.mStatusHeight;
							}
							
							// Decodes the bytes after the header; if they do not form an image,
							// decodeByteArray returns null and the frame is dropped.
							Bitmap decoded = BitmapFactory.decodeByteArray(imageData, 46, imageData.length - 46);
							
							if (decoded == null)
								return;
							
							Bitmap map = Bitmap.createScaledBitmap(decoded, w, h, true);
							String str = String.format("%s %s%s%s", cameraNum, cameraName, date, time);
							
							// The image and caption are applied only while liveFlag is true; a
							// garbage collection is requested after each applied frame.
							if (liveFlag)
							{
								thumb.img.setImageBitmap(map);
								thumb.dateName.setText(str);
								System.gc();
							}
						}
					}
				});
				
				// handleMessage either closes this connector or asks it for the next live frame.
				Message message = mHandler.obtainMessage(0, socketConnector);
				mHandler.sendMessage(message);
			}
			break;
		}
	}
	
	/**
	 * Can be called from any thread; the dialog is built and shown on the UI thread, and the
	 * resource id is copied into a final local so the runnable can use it.
	 */
	public void showNoticeDialog(int res)
	{
		final int message = res;
		
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{				
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setMessage(message);
				alert.setPositiveButton(R.string.done, null);
				
				alert.create().show();
			}
		});
	}
	
	/**
	 * Called by the scroll view when the page changes, and by the view-mode switches. Example: 14
	 * sites at 6 per page, page 1 gives cStart 6 and cEnd 12; page 2 gives cStart 12, and since 14
	 * - 12 = 2 is not above 6, cEnd is 14. The indicator update is posted, and connections are
	 * rebuilt at once for just the new window.
	 */
	@Override
	public void loadPage(int page)
	{
		cPage = page;
		cStart = thumbOfPage * page;
		cEnd = total - cStart > thumbOfPage ? cStart + thumbOfPage : total;
		
		mHandler.post(new Runnable()
		{
			public void run()
			{
				pageControl.setPage(cPage);
				scrollView.setPage(cPage);
			}
		});
		
        socketClose();
        socketConnect();
	}
	
	/**
	 * Opening a thumbnail from a grid switches to single view and jumps to that page; in single
	 * view the call does nothing. Because thumbOfPage is 1 after setPageView(1), cStart equals tag
	 * and cEnd is tag + 1 whenever tag is below total.
	 */
	@Override
	public void selectLiveView(int tag)
	{			
		// 1화면에서만 전체화면 가능
		if (thumbOfPage == 6 || thumbOfPage == 12)
		{
			set1ViewBtn();
			setPageView(1);
			
			mBtnFull.setVisibility( View.VISIBLE );
			
			cPage = tag;
			cStart = thumbOfPage * tag;
			cEnd = total - cStart > thumbOfPage ? cStart + thumbOfPage : total;
			
			mHandler.post(new Runnable()
			{
				public void run()
				{
					pageControl.setPage(cPage);
					scrollView.setPage(cPage);
					scrollView.mIntercept = true;
				}
			});
			
	        socketClose();
	        socketConnect();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Removes this screen from the process manager's activity list and unregisters the
		// screen-off receiver registered in onCreate.
		super.onDestroy();
		
		ProcessManager.getInstance().deleteActivity(this);
		unregisterReceiver(mReceiver);
	}
	
	/**
	 * When mFlagAni is set, the view bar is anchored at the bottom with setBottom; otherwise it is
	 * parked at a y of -300 instead of being anchored.
	 */
	public void setBottomViewBar()
	{
		int ori = Resources.getSystem().getConfiguration().orientation;			
	
		if( mFlagAni )
		{
			if( ori == Configuration.ORIENTATION_LANDSCAPE )
			{
				bottomViewBarLayout.setLayoutFix(UiCommon.mWidth, UiCommon.getPixelRate(100), 0, 0);
				bottomViewBarLayout.setBottom();
			}
			else
			{
				bottomViewBarLayout.setLayout(800, 100, 0, 0);
				bottomViewBarLayout.setBottom();
			}
		}
		else
		{
			if( ori == Configuration.ORIENTATION_LANDSCAPE )
			{
				bottomViewBarLayout.setLayoutFix(UiCommon.mWidth, UiCommon.getPixelRate(100), 0, -300);
			}
			else
			{
				bottomViewBarLayout.setLayout(800, 100, 0, -300);
			}
		}
	}
	
	// view select bar
	public void setAnimation()
	{		
		// The up slide starts 100 below and ends in place; the down slide does the reverse. Both
		// last 500 ms and keep their end position. While the view bar moves up, the main bar's
		// buttons are disabled, and the view bar's buttons are enabled once it arrives. The down
		// slide reverses this and clears mFlagAni at its end. The animation started last hides the
		// view bar at startup.
		bottomToTop = new TranslateAnimation(0, 0, 100, 0);
		bottomToTop.setDuration(500);
		bottomToTop.setFillAfter(true);
		bottomToTop.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				mFlagAni = true;
				setBottomViewBar();
				
				for( int i = 0 ; i < bottomBarLayout.getChildCount() ; i++ )
				{
					bottomBarLayout.getChildAt( i ).setEnabled( false );
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				for( int i = 0 ; i < bottomViewBarLayout.getChildCount() ; i++ )
				{
					bottomViewBarLayout.getChildAt( i ).setEnabled( true );
				}
			}
		});
		
		topToBottom = new TranslateAnimation(0, 0, 0, 100);
		topToBottom.setDuration(500);
		topToBottom.setFillAfter(true);
		topToBottom.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				for( int i = 0 ; i < bottomViewBarLayout.getChildCount() ; i++ )
				{
					bottomViewBarLayout.getChildAt( i ).setEnabled( false );
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				mFlagAni = false;
				setBottomViewBar();
				
				for( int i = 0 ; i < bottomBarLayout.getChildCount() ; i++ )
				{
					bottomBarLayout.getChildAt( i ).setEnabled( true );
				}
			}
		});
		
		bottomViewBarLayout.startAnimation(topToBottom);
	}
	
	/**
	 * Runs when the screen turns off: it moves the task to the back, finishes every activity the
	 * process manager tracks, and ends the process.
	 */
	public void sleepMode()
	{
		Log.d("Test", "sleepMode()");
		
		moveTaskToBack(true);
		
		finish();
		
		ProcessManager.getInstance().allEndActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
	/**
	 * Asks for confirmation before quitting; OK closes the connectors and ends the process the
	 * same way sleepMode does, and Cancel only dismisses the dialog.
	 */
	@Override
	public void onBackPressed()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		alert.setIcon(android.R.drawable.ic_dialog_info);
		alert.setTitle(R.string.app_name);
		alert.setMessage(R.string.quit_message);
		
		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				socketClose();
				
				finish();
				
				ProcessManager.getInstance().allEndActivity();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});
		
		alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {}
		});
		
		AlertDialog connectionAlert = alert.create();
		connectionAlert.show();
	}
}
