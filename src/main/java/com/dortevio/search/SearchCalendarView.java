/*
 * Lets the user pick a year, month, day, hour and minute, then hands them to SearchView as a
 * ContentValues extra. The day, hour and minute choices come from a SearchConnector. onResume
 * opens it for the sites read from the local database, and onPause closes it. After the login
 * handshake in the string receiveData, day and hour replies in the byte receiveData each fill a
 * spinner, select its last entry and ask for the next finer list, so one month change runs down to
 * minutes. timeValues is the shared query state: listeners and replies write into it and assign
 * the same object to the connector before each request.
 */
package com.dortevio.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dortevio.R;
import com.dortevio.connector.SearchConnector;
import com.dortevio.connector.SearchDelegate;
import com.dortevio.connector.StreamType;
import com.dortevio.live.LiveThumbnail;
import com.dortevio.live.LiveView;
import com.dortevio.ui.UButton;
import com.dortevio.ui.UImageView;
import com.dortevio.ui.USpinner;
import com.dortevio.ui.UTextView;
import com.dortevio.ui.UiCommon;
import com.dortevio.util.ProcessManager;
import com.dortevio.util.UtilDB;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SearchCalendarView extends Activity implements SearchDelegate{

	Context mContext;
	Handler mHandler;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	// Search Site
	String mSiteSeq = "";

	// Layout
	RelativeLayout layout;

	int width;
	int height;
	int top;
	int bottom;
	int left;
	int right;

	// Pages
	ArrayList<RelativeLayout> pageList;
	int cPage = 0;				// Current Page
	int cStart = 0;
	int cEnd = 0;
	int thumbOfPage = 1;
	int cPosition = 0;
	int total = 0;
	int numOfPage = 0;

	/**
	 * Top of the site block in design units: onCreate places the block at the initial 500, then
	 * setOrientationLayout moves it to 900 in portrait or 530 in landscape.
	 */
	int viewY = 500;

	UTextView yearText;
	UTextView monthText;
	UTextView dayText;
	UTextView hourText;
	UTextView minText;

	/**
	 * Last selected positions of the month, day and hour spinners. Each listener compares the new
	 * position with these to tell a user choice from a selection made by code. Code that selects
	 * stores the position first, so its own callback sends nothing.
	 */
	int monthPosition;
	int dayPosition;
	int hourPosition;

	USpinner yearSpinner;
	USpinner monthSpinner;
	USpinner daySpinner;
	USpinner hourSpinner;
	USpinner minSpinner;

	// Search View
	UTextView title;			// 캘린더

	// Preference
	UImageView prefBg;
	/**
	 * nameText and cameraText show the first site returned by getSocketSiteList, or blanks when
	 * there is none.
	 */
	UTextView nameText;
	UTextView cameraText;
	UTextView cateText;

	// Image
	UImageView topBar;
	ImageView ptzGuide;

	// Thumb Nail Infomation
	LiveThumbnail thumb;
	ArrayList<LiveThumbnail> thumbList;
	Bitmap[] maps = new Bitmap[32];
	String[] strs = new String[32];

	String cameraNum = "";
	String cameraName = "";
	String date = "";
	String time = "";

	String[] cameraNameList;

	// Alert Dialog
	AlertDialog connectionAlert;
	AlertDialog captureAlert;

	// Progress Dialog
	ProgressDialog mLoadingDialog;

	Bitmap map;

	// Socket Connector
	SearchConnector socketConnector;
	/**
	 * Sites from the join of the Site and SearchSite tables; getSocketSiteList refills it and
	 * socketConnect passes it to the connector.
	 */
	ArrayList<ContentValues> socketSiteList = new ArrayList<ContentValues>();

	/**
	 * Adapter built from the most recent list reply; each reply replaces it.
	 */
	ArrayAdapter<String> adaptor;

	String cameraStatus;

	SharedPreferences pref;

	Boolean firstFlag = false;

	/**
	 * Current query, keyed year, month, day, hour and min, plus second once a day reply arrives;
	 * an empty string means not chosen yet. The same object goes to the connector before each
	 * request and to SearchView as the extra.
	 */
	ContentValues timeValues;

	/**
	 * Runs the join query, tags each row with its index under position, and shows the first row's
	 * name and camera. With no rows, the name is blanked and the camera text becomes Camera
	 * followed by nothing. It needs nameText and cameraText to exist, so onResume calls it only
	 * after onCreate has built them. The result also replaces the field, so socketConnect can hand
	 * it on.
	 */
	public ArrayList<ContentValues> getSocketSiteList() {
		sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		socketSiteList =UtilDB.select("SELECT name, address, channel, port, userId, "+
					" userPw, camera, Site.siteSeq FROM Site, SearchSite WHERE Site.siteSeq = SearchSite.siteSeq", null);
		if(socketSiteList.size() > 0){
			for(int i=0 ; i<socketSiteList.size(); i++){
				ContentValues site = socketSiteList.get(i);
				site.put("position", i);
				if(i == 0){
					nameText.setText(site.getAsString("name"));
					cameraText.setText(String.format("Camera %s", site.getAsString("camera")));
				}
			}
		}else{
			nameText.setText("");
			cameraText.setText(String.format("Camera %s", ""));
		}
		return socketSiteList;
	}

	public void setSocketSiteList(ArrayList<ContentValues> socketSiteList) {
		this.socketSiteList = socketSiteList;
	}

	/*********************
	 * CORE
	 ********************/


	// When Activity is Created
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with ProcessManager here and removed again in onDestroy.
		ProcessManager.getInstance().addActivity(this);
		Log.d("Test", "SearchView onCreate");

		UiCommon.init(this);

		// Set Context
		mContext = this;
		mHandler = new Handler();

		// Set Root Layout
		layout = new RelativeLayout(this);

		pref = this.getSharedPreferences("setting", Context.MODE_PRIVATE);

		ArrayList<String> yearArray = new ArrayList<String>();
		ArrayList<String> monthArray = new ArrayList<String>();
		ArrayList<String> dayArray = new ArrayList<String>();
		ArrayList<String> hourArray = new ArrayList<String>();
		ArrayList<String> minArray = new ArrayList<String>();

		// MONTH is zero-based, so adding one gives the 1 to 12 number the spinner lists; for the
		// third month MONTH is 2 and month becomes 3.
		GregorianCalendar today = new GregorianCalendar();
		int year = today.get(Calendar.YEAR);
		int month = today.get(Calendar.MONTH)+1;

		// Day, hour and min start empty until replies arrive; year is stored as an int here, while
		// later writes store spinner strings.
		timeValues = new ContentValues();
		timeValues.put("year", year);
		timeValues.put("month", String.format("%02d",month));
		timeValues.put("day", "");
		timeValues.put("hour", "");
		timeValues.put("min", "");

		// 해당년도 부터 이전 10년 추가
		for(int i=0; i<10; i++)	{
			// Ten entries, newest first: index 0 is the current year and index 9 is nine years
			// earlier, and the spinner starts at index 0.
			yearArray.add(String.format("%d", year-i));
		}

		for(int i=0; i<12; i++)	{
			// Zero-padded so they match the month string kept in timeValues; 3 becomes 03.
			monthArray.add(String.format("%02d", i+1));
		}

		yearText = new UTextView(this, layout, 180, 40, 55, 110);
		yearText.setTextColor(Color.WHITE);
		yearText.setTextSize(22);
		yearText.setText(R.string.year);
		yearText.setTypeface(Typeface.DEFAULT_BOLD);
		yearText.setGravity(Gravity.CENTER);

		yearSpinner = new USpinner(mContext, layout, 180, 70, 55, 150);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, yearArray);
		yearSpinner.setAdapter(adapter);
		yearSpinner.setPrompt(getString(R.string.year));

		monthText = new UTextView(this, layout, 150, 40, 240, 110);
		monthText.setTextColor(Color.WHITE);
		monthText.setTextSize(22);
		monthText.setText(R.string.month);
		monthText.setTypeface(Typeface.DEFAULT_BOLD);
		monthText.setGravity(Gravity.CENTER);

		monthSpinner = new USpinner(mContext, layout, 150, 70, 240, 150);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, monthArray);
		monthSpinner.setAdapter(adapter1);
		monthSpinner.setPrompt(getString(R.string.month));
		// A real month change rereads the year, clears day, hour and min, and asks for the new
		// month's days; the reply then runs on down to hours and minutes. The year spinner has no
		// listener, so a new year alone sends nothing until the month changes or the user leaves.
		monthSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(monthPosition != position){
					timeValues.put("year",yearSpinner.getSelectedItem().toString());
					timeValues.put("month",monthSpinner.getSelectedItem().toString());
					timeValues.put("day", "");
					timeValues.put("hour", "");
					timeValues.put("min", "");

					socketConnector.timeValues = timeValues;
					socketConnector.sendData(StreamType.StreamSendDay);
					mLoadingDialog.show();
				}
				monthPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		// Selects the current month; with 01 to 12 at indexes 0 to 11, month 3 matches index 2.
		// Storing its position right after keeps the spinner's first selection callback from
		// sending a day request.
		for(int i=0; i<monthArray.size(); i++){
			 if(monthArray.get(i).equals(String.format("%02d", month))){
				 monthSpinner.setSelection(i);
			 }
		}

		// 현재 선택된 월 위치 저장
		monthPosition = monthSpinner.getSelectedItemPosition();

		dayText = new UTextView(this, layout, 242, 64, 15, 260);
		dayText.setTextColor(Color.WHITE);
		dayText.setTextSize(22);
		dayText.setText(R.string.day);
		dayText.setTypeface(Typeface.DEFAULT_BOLD);
		dayText.setGravity(Gravity.CENTER);

		daySpinner = new USpinner(mContext, this.layout, 242, 112, 15, 300);
		// Starts with an empty list; the adapter is replaced when a day reply arrives.
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, dayArray);
		daySpinner.setAdapter(adapter2);
		daySpinner.setPrompt(getString(R.string.day));
		daySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a real change of day requests hours; the programmatic selection in
				// receiveData is filtered out by dayPosition.
				if(dayPosition != position){
					timeValues.put("day",daySpinner.getSelectedItem().toString());

					socketConnector.timeValues = timeValues;
					socketConnector.sendData(StreamType.StreamSendHour);
					mLoadingDialog.show();
				}
				dayPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		hourText = new UTextView(this, layout, 242, 64, 165, 260);
		hourText.setTextColor(Color.WHITE);
		hourText.setTextSize(22);
		hourText.setText(R.string.hour);
		hourText.setTypeface(Typeface.DEFAULT_BOLD);
		hourText.setGravity(Gravity.CENTER);

		hourSpinner = new USpinner(mContext, this.layout, 242, 112, 165, 300);
		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, hourArray);
		hourSpinner.setAdapter(adapter3);
		hourSpinner.setPrompt(getString(R.string.hour));
		hourSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a real change of hour requests minutes; the selection made in receiveData
				// is filtered out by hourPosition.
				if(hourPosition != position){
					timeValues.put("hour",hourSpinner.getSelectedItem().toString());

					socketConnector.timeValues = timeValues;
					socketConnector.sendData(StreamType.StreamSendMinute);
					mLoadingDialog.show();
				}
				hourPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		minText = new UTextView(this, layout, 242, 64, 315, 260);
		minText.setTextColor(Color.WHITE);
		minText.setTextSize(22);
		minText.setText(R.string.min);
		minText.setTypeface(Typeface.DEFAULT_BOLD);
		minText.setGravity(Gravity.CENTER);

		minSpinner = new USpinner(mContext, this.layout, 242, 112, 315, 300);
		ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, minArray);
		minSpinner.setAdapter(adapter4);
		minSpinner.setPrompt(getString(R.string.min));
		// Choosing a minute sends nothing; the minute is read only when goSearchView collects the
		// spinners.
		minSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Preference
		prefBg = new UImageView(mContext, this.layout, 480, 135, 0, 0 + viewY);
		prefBg.setBackgroundResource(R.drawable.pref_bg_normal);
		prefBg.setImgPressed(R.drawable.pref_bg_pressed);
		// Tapping the site block opens site selection and finishes this screen; onPause then
		// closes the connection.
		prefBg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SearchCalendarView.this, SearchSiteSelectionView.class));
				SearchCalendarView.this.finish();
			}

		});

		// 카테고리
		cateText = new UTextView(mContext, this.layout, 480, 62, 10, 0 + viewY);
		cateText.setTextSize(17);
		cateText.setTextColor(Color.WHITE);
		cateText.setText(R.string.select_site);
		cateText.setTypeface(Typeface.DEFAULT_BOLD);
		cateText.setGravity(Gravity.CENTER_VERTICAL);

		// 사이트 이름
		nameText = new UTextView(mContext, this.layout, 480, 97, 20, 0 + viewY + 47);
		nameText.setTextColor(Color.WHITE);
		nameText.setText("");
		nameText.setTextSize(25);

		// 카메라 번호
		cameraText = new UTextView(mContext, this.layout, 480, 97, 20, 0 + viewY + 92);
		cameraText.setTextColor(Color.WHITE);
		cameraText.setText(String.format("Camera %s", ""));
		cameraText.setTextSize(17);

		topBar = new UImageView(this, layout, 800, 100, 0, 0);
		topBar.setBackgroundResource(R.drawable.bg_top_bar);

		title = new UTextView(this, layout, 800, 100, 0, 0);
		title.setTextColor(Color.WHITE);
		title.setTextSize(30);
		title.setText(R.string.calendar);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setGravity(Gravity.CENTER);

		// Close Button
		UButton closeBtn = new UButton(this, layout, 103, 64, 18, 18);
		closeBtn.setBackgroundResource(R.drawable.btn_close_normal);
		closeBtn.setImgPressed(R.drawable.btn_close_pressed);
		// Close sends the current selection to SearchView, as Back does unless the screen was
		// opened in LIVE mode.
		closeBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				goSearchView();
			}
		});

		// Set Layout
		setContentView(layout);

		// Set Layout by Orientation

		setOrientationLayout(Resources.getSystem().getConfiguration());

	}

	/**
	 * Repositions the labels, spinners, top bar, title and site block for the given orientation,
	 * and any other orientation value changes nothing. Portrait uses setLayout for all of them.
	 * Landscape uses setLayout for labels and spinners, but sizes the top bar, title and site
	 * block with setLayoutFix from UiCommon.mWidth and getPixelRate, and switches to the _land
	 * drawables. viewY is set before the site block is placed, since its texts sit 75 and 147
	 * below it in both orientations.
	 */
	public void setOrientationLayout(Configuration config){
		UiCommon.init(this);

		switch (config.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:

			yearText.setLayout(340, 64, 72, 176);
			monthText.setLayout(265, 64, 420, 176);
			dayText.setLayout(265, 64, 1, 416);
			hourText.setLayout(265, 64, 267, 416);
			minText.setLayout(265, 64, 534, 416);

			topBar.setLayout(800, 100, 0, 0);
			title.setLayout(800, 100, 0, 0);

			yearSpinner.setLayout(340, 112, 72, 240);
			monthSpinner.setLayout(265, 112, 420, 240);
			daySpinner.setLayout(265, 112, 1, 480);
			hourSpinner.setLayout(265, 112, 267, 480);
			minSpinner.setLayout(265, 112, 534, 480);

			// Portrait: the block starts at 900, so the name text is at 975 and the camera text at
			// 1047.
			viewY = 900;
			prefBg.setLayout(800, 216, 0, 0 + viewY);
			prefBg.setBackgroundResource(R.drawable.pref_bg_normal);
			prefBg.setImgPressed(R.drawable.pref_bg_pressed);
			cateText.setLayout(800, 62, 10, 0 + viewY);
			nameText.setLayout(800, 155, 20, 0 + viewY + 75);
			cameraText.setLayout(800, 155, 20, 0 + viewY + 147);


			break;
		case Configuration.ORIENTATION_LANDSCAPE:


			yearText.setLayout(340, 64, 338, 112);
			monthText.setLayout(265, 64, 692, 112);
			dayText.setLayout(242, 64, 275, 288);
			hourText.setLayout(242, 64, 533, 288);
			minText.setLayout(242, 64, 792, 288);


			topBar.setLayoutFix(UiCommon.mWidth, UiCommon.getPixelRate(100), 0, 0);
			title.setLayoutFix(UiCommon.mWidth, UiCommon.getPixelRate(100), 0, 0);

			yearSpinner.setLayout(340, 112, 338, 176);
			monthSpinner.setLayout(265, 112, 692, 176);
			daySpinner.setLayout(265, 112, 275, 352);
			hourSpinner.setLayout(265, 112, 533, 352);
			minSpinner.setLayout(265, 112, 792, 352);

			viewY = 530;
			// Landscape: 530 and the offsets are scaled together, so the name text sits at
			// getPixelRate(605) and the camera text at getPixelRate(677).
			prefBg.setLayoutFix(UiCommon.mWidth, UiCommon.getPixelRate(216), 0, UiCommon.getPixelRate(0 + viewY));
			prefBg.setBackgroundResource(R.drawable.pref_bg_normal_land);
			prefBg.setImgPressed(R.drawable.pref_bg_pressed_land);
			cateText.setLayoutFix(UiCommon.mWidth, UiCommon.getPixelRate(61), UiCommon.getPixelRate(10), UiCommon.getPixelRate(0 + viewY));
			nameText.setLayoutFix(UiCommon.mWidth, UiCommon.getPixelRate(155), UiCommon.getPixelRate(20), UiCommon.getPixelRate(0 + viewY + 75));
			cameraText.setLayoutFix(UiCommon.mWidth, UiCommon.getPixelRate(155), UiCommon.getPixelRate(20), UiCommon.getPixelRate(0 + viewY + 147));

			break;
		}
	}

	// Screen Event Handler
	protected void onResume() {
		super.onResume();
		// Each resume clears the hour and minute lists, opens the loading dialog that the reply
		// handlers dismiss, reloads the sites and opens a new connection. The dialog must exist
		// before connecting, because error replies show their alert only when it is non-null. The
		// site list must load first because socketConnect hands it to the connector.
		hourSpinner.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>()));
		minSpinner.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>()));
		mLoadingDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);
		getSocketSiteList();
		socketConnect();
	}

	/**
	 * Dismisses and drops the loading dialog, so error callbacks after this show no alert, then
	 * closes the connection opened in onResume.
	 */
	protected void onPause() {
		super.onPause();
		if(mLoadingDialog != null)
			mLoadingDialog.dismiss();
		mLoadingDialog= null;
		socketClose();
	}

	/**
	 * Copies each of the five spinners' current item into timeValues, using an empty string where
	 * nothing is selected, as in the hour list after a month with no days. It then starts
	 * SearchView with timeValues as the extra and finishes this screen. From the UI thread, as
	 * with the close button and Back, runOnUiThread runs the start at once.
	 */
	public void goSearchView() {
		timeValues.put("year",yearSpinner.getSelectedItem() == null ? "" : yearSpinner.getSelectedItem().toString());
		timeValues.put("month",monthSpinner.getSelectedItem() == null ? "" : monthSpinner.getSelectedItem().toString());
		timeValues.put("day",daySpinner.getSelectedItem() == null ? "" : daySpinner.getSelectedItem().toString());
		timeValues.put("hour",hourSpinner.getSelectedItem() == null ? "" : hourSpinner.getSelectedItem().toString());
		timeValues.put("min",minSpinner.getSelectedItem() == null ? "" : minSpinner.getSelectedItem().toString());

		runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(SearchCalendarView.this, SearchView.class);
				intent.putExtra("timeValues", timeValues);
				startActivity(intent);
				SearchCalendarView.this.finish();
			}
		});
	}

	// Socket Connect
	public void socketConnect(){
		// A new connector each resume; its site list and delegate are set before connect so its
		// replies reach the receiveData methods here.
		socketConnector = new SearchConnector(this);
		socketConnector.siteList = socketSiteList;
		socketConnector.delegate = this;
		socketConnector.connect();
	}


	// Socket Close
	public void socketClose(){
		// Needs the connector created by socketConnect, so it relies on onResume having run before
		// onPause.
		socketConnector.close();
	}



	/**
	 * Ends loading with an alert: it dismisses the loading dialog, then shows message res with a
	 * single done button on the UI thread. It does nothing when no loading dialog is held, as
	 * after onPause.
	 */
	public void showLoadingDialog(int res) {
		if(mLoadingDialog != null){
			mLoadingDialog.dismiss();
			final int message = res;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 실패 메시지
					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					alert.setMessage(message);
					alert.setPositiveButton(R.string.done, null);
					alert.create().show();
				}
			});
		}
	}

	/**
	 * These receiveData overloads ignore their callbacks.
	 */
	public void receiveData(StreamType type, String data, ContentValues contentValues){}
	@Override
	public void receiveData(StreamType type, String data, SearchConnector connector) {}
	@Override
	public void receiveData(StreamType type, ArrayList<Byte> data, SearchConnector connector) {}
	/**
	 * Drives the handshake: as the connector reports each finished step, the next request is sent,
	 * first login, then time and camera, then the day list for timeValues. Close, authorization,
	 * login and camera errors end loading with the matching alert; other types are ignored here.
	 */
	@Override
	public void receiveData(StreamType type, String data) {
		switch (type) {
		case StreamSendFirst:			// 스트림 생성
			socketConnector.sendData(StreamType.StreamSendLogin);
			break;

		case StreamSendLogin:			// 로그인
			socketConnector.sendData(StreamType.StreamSendTimeCamera);
			break;

		case StreamSendTimeCamera:		// 시간 및 카메라
			// Hands over the current query, whose month comes from onCreate or the last month
			// change, before asking for that month's days.
			socketConnector.timeValues = timeValues;
			socketConnector.sendData(StreamType.StreamSendDay);
			break;

		case StreamClose:				// 소켓 클로즈
			showLoadingDialog(R.string.no_network);
			break;

		case StreamNoAuth:
			showLoadingDialog(R.string.auth_required);
			break;

		case StreamLoginError:
			showLoadingDialog(R.string.no_login);
			break;

		case StreamCameraError:
			showLoadingDialog(R.string.no_camera);
			break;
		}
	}

	// Payload: 47-byte header followed by a comma separated list
	public synchronized void receiveData(StreamType type, ArrayList<Byte> data, ContentValues contentValues){
		switch(type){
		case StreamSendDay:
			if(data.size() > 0){
				final byte[] payload = new byte[data.size()];
				for(int i = 0; i < data.size(); i++) payload[i] = data.get(i);
				runOnUiThread(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						String[] days = splitPayload(payload);
						adaptor = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, days);
			    		daySpinner.setAdapter(adaptor);
			    		// Selects the last day and records its position so the day listener's
			    		// callback sends nothing; with days 03, 17 and 28, index 2 is chosen and
			    		// hours for 28 are requested.
			    		daySpinner.setSelection(daySpinner.getCount() - 1);
			    		dayPosition = daySpinner.getSelectedItemPosition();
						if(days.length > 0){
							// A new day clears the finer fields before its hours are requested.
							timeValues.put("day",days[days.length - 1]);
							timeValues.put("hour","");
							timeValues.put("min","");
							timeValues.put("second","");

							socketConnector.timeValues = timeValues;
							socketConnector.sendData(StreamType.StreamSendHour);
						}else{
							// With no days for the month, the hour and minute lists are cleared as
							// well.
							hourSpinner.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>()));
							minSpinner.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>()));
							// no minute reply follows to end the loading
							if(mLoadingDialog != null)
								mLoadingDialog.dismiss();
						}
					}
				});
			}
			break;
		case StreamSendHour: {
			// The copy is made before the size check here, but an empty reply still posts nothing.
			final byte[] payload = new byte[data.size()];
			for(int i = 0; i < data.size(); i++) payload[i] = data.get(i);

			if(data.size() > 0){
				runOnUiThread(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {

					String[] hours = splitPayload(payload);
					adaptor = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, hours);
					hourSpinner.setAdapter(adaptor);
					// The last hour is selected and recorded like the day above, and its minutes
					// are requested; with no hours, the minute list is cleared and loading ends
					// here.
					hourSpinner.setSelection(hourSpinner.getCount() - 1);
					hourPosition = hourSpinner.getSelectedItemPosition();
					if(hours.length > 0){
						timeValues.put("hour", hours[hours.length - 1]);
						timeValues.put("min","");
						socketConnector.timeValues = timeValues;
						socketConnector.sendData(StreamType.StreamSendMinute);
					}else{
						minSpinner.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>()));
						if(mLoadingDialog != null)
							mLoadingDialog.dismiss();
					}
				}
				});
			}
			break;
		}
		case StreamSendMinute: {
			final byte[] payload = new byte[data.size()];
			for(int i = 0; i < data.size(); i++) payload[i] = data.get(i);

			if(data.size() > 0){
				runOnUiThread(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {

					String[] minutes = splitPayload(payload);
					adaptor = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, minutes);
					minSpinner.setAdapter(adaptor);
					// The first minute is selected, so the earliest minute of the hour is the
					// default.
					minSpinner.setSelection(0);
				}
				});
				// The minute reply ends the request chain, so loading is dismissed once its update
				// is posted.
				if(mLoadingDialog != null)
					mLoadingDialog.dismiss();
			}
			break;
		}
		}
	}

	// Splits the list that follows the 47-byte header; a payload without a full header yields no entries
	private static String[] splitPayload(byte[] payload) {
		// Exactly 47 bytes passes this check and yields one empty entry, since splitting an empty
		// string returns a single empty string. split drops trailing empty entries, so the header
		// plus 05,12, gives 05 and 12. The bytes are decoded with the platform default charset.
		if (payload.length < 47) {
			return new String[0];
		}
		return new String(payload, 47, payload.length - 47).split(",");
	}

	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
		// Only re-lays out the widgets for the new orientation; spinner contents, timeValues and
		// the connection are untouched.
		setOrientationLayout(newConfig);
    }

	/**
	 * Returns to LiveView, sliding in from the left, when the intent's mode extra is LIVE; any
	 * other or missing mode sends the current selection to SearchView like the close button.
	 */
	public void onBackPressed(){
		super.onBackPressed();
		String mode = getIntent().getStringExtra("mode");
		if(mode != null && mode.equals("LIVE")){
			startActivity(new Intent(SearchCalendarView.this, LiveView.class));
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			finish();
		}else{
			goSearchView();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		ProcessManager.getInstance().deleteActivity(this);
	}

}
