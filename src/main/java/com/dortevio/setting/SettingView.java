/*
 * Builds the settings screen in code and keeps it in step with two stores. The first is the
 * private "setting" shared preferences, which hold the login flag, the password, the display
 * toggles and the connection mode. The second is the Site and SingleSite tables, reached through
 * UtilDB. Checkbox changes arrive in onPreferenceChange, are written through the shared editor,
 * and trigger loadSiteData, which rebuilds the site list and then refreshes the connection-mode
 * summaries through setSummary. Leaving the screen follows the login rule: back is refused while
 * login is on with an empty password, and onPause switches login off in that state.
 */
package com.dortevio.setting;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;

import com.dortevio.R;
import com.dortevio.live.LiveView;
import com.dortevio.util.ProcessManager;
import com.dortevio.util.UtilDB;

import java.util.ArrayList;

/**
 * Acts as the change listener for its own checkboxes and as the SettingDelegate handed to every
 * AddSiteDialogPreference it creates.
 */
public class SettingView extends PreferenceActivity
	implements Preference.OnPreferenceChangeListener, SettingDelegate {

	/**
	 * The checkboxes are kept as fields so onPreferenceChange can tell them apart by identity.
	 * None of them has a key, so the framework persists nothing and each value is saved by hand
	 * under its own name.
	 */
	CheckBoxPreference loginCheckBox;
	EditTextPreference editTextPref;
	CheckBoxPreference siteNameCheckBox;
	CheckBoxPreference cameraNumberCheckBox;
	CheckBoxPreference cameraNameCheckBox;
	CheckBoxPreference dateTimeCheckBox;
	PreferenceCategory siteListCate;
	PreferenceCategory siteConnectionCategory;
	
	PreferenceScreen aboutPref;
	/**
	 * The summaries of singlePref and multiplePref are rewritten by setSummary on each site reload
	 * and on each resume.
	 */
	PreferenceScreen singlePref;
	PreferenceScreen multiplePref;
	
	/**
	 * A fresh instance is created on every loadSiteData call.
	 */
	AddSiteDialogPreference addSitePref;

	/**
	 * One editor is shared by every write in the class, and each write path ends with commit.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences sharedPreferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProcessManager.getInstance().addActivity(this);
		this.setTitle(R.string.settings);
		
		// SiteConnectionModeView opens the same "setting" file, which is how the connection mode
		// chosen there reaches setSummary here.
		sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
		editor = sharedPreferences.edit();

		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		
		// Login   
		PreferenceCategory loginCategory = new PreferenceCategory(this);
		loginCategory.setTitle(R.string.login);
		screen.addPreference(loginCategory);

		loginCheckBox = new CheckBoxPreference(this);
		loginCheckBox.setOnPreferenceChangeListener(this);
		loginCheckBox.setTitle(R.string.login);
		// When Login was never stored, it counts as on, the same default that onBackPressed and
		// onPause use.
		loginCheckBox.setChecked(sharedPreferences.getBoolean("Login", true));
		loginCategory.addPreference(loginCheckBox);
		
		// Password
		editTextPref = new EditTextPreference(this)
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				super.onClick(dialog, which);
				if(DialogInterface.BUTTON_POSITIVE==which)
				{
					String pw= editTextPref.getEditText().getText().toString();
					editor.putString("PassWord", pw);
					editor.commit();
				}
			}
		};
		editTextPref.getEditText().setSingleLine();
		PasswordTransformationMethod passwdtm = new PasswordTransformationMethod();
		editTextPref.getEditText().setTransformationMethod(passwdtm);
		editTextPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		editTextPref.setDialogTitle(R.string.pw);
		editTextPref.setTitle(R.string.pw);
		// Pre-fills the dialog with the stored password, or "" when none has been set.
		editTextPref.setText(sharedPreferences.getString("PassWord", ""));
		
		editTextPref.setWidgetLayoutResource(R.layout.detail_image);
		loginCategory.addPreference(editTextPref);
		
		// Display      
		PreferenceCategory displayCategory = new PreferenceCategory(this);
		displayCategory.setTitle(R.string.disp_setup);
		screen.addPreference(displayCategory);

		siteNameCheckBox = new CheckBoxPreference(this);
		siteNameCheckBox.setOnPreferenceChangeListener(this);
		siteNameCheckBox.setTitle(R.string.site_name);
		siteNameCheckBox.setChecked(sharedPreferences.getBoolean("SiteName", true));
		displayCategory.addPreference(siteNameCheckBox);

		cameraNumberCheckBox = new CheckBoxPreference(this);
		cameraNumberCheckBox.setOnPreferenceChangeListener(this);
		cameraNumberCheckBox.setTitle(R.string.camera_num);
		cameraNumberCheckBox.setChecked(sharedPreferences.getBoolean("CameraNumber", true));
		displayCategory.addPreference(cameraNumberCheckBox);
		
		cameraNameCheckBox = new CheckBoxPreference(this);
		cameraNameCheckBox.setOnPreferenceChangeListener(this);
		cameraNameCheckBox.setTitle(R.string.camera_name);
		cameraNameCheckBox.setChecked(sharedPreferences.getBoolean("CameraName", true));
		displayCategory.addPreference(cameraNameCheckBox);
		
		dateTimeCheckBox = new CheckBoxPreference(this);
		dateTimeCheckBox.setOnPreferenceChangeListener(this);
		dateTimeCheckBox.setTitle(R.string.date_time);
		dateTimeCheckBox.setChecked(sharedPreferences.getBoolean("DateTime", true));
		displayCategory.addPreference(dateTimeCheckBox);
		
        // Site Connection Mode       
		siteConnectionCategory = new PreferenceCategory(this);
		siteConnectionCategory.setTitle(R.string.site_con_mode);
		screen.addPreference(siteConnectionCategory);
		
		// The single and multiple rows open the same SiteConnectionModeView and differ only in the
		// on or off summary that setSummary gives them.
		singlePref = getPreferenceManager().createPreferenceScreen(this);
		singlePref.setTitle(R.string.single);
		singlePref.setWidgetLayoutResource(R.layout.detail_image);
		singlePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference pref) {
				startActivity(new Intent(SettingView.this, SiteConnectionModeView.class));
				return true;
			}
		});
		
		multiplePref = getPreferenceManager().createPreferenceScreen(this);
		multiplePref.setTitle(R.string.multiple);
		multiplePref.setWidgetLayoutResource(R.layout.detail_image);
		multiplePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference pref) {
				startActivity(new Intent(SettingView.this, SiteConnectionModeView.class));
				return true;
			}
		});
		
		siteConnectionCategory.addPreference(singlePref);
		siteConnectionCategory.addPreference(multiplePref);
		
		//Site
		siteListCate = new PreferenceCategory(this);
		siteListCate.setTitle(R.string.site_list);
		screen.addPreference(siteListCate);
		// Passing true skips the one-site auto-selection. The call must come after singlePref and
		// multiplePref exist, because loadSiteData ends in setSummary.
		loadSiteData(true);
		
		// About      
		PreferenceCategory aboutCate = new PreferenceCategory(this);
		aboutCate.setTitle(R.string.about);
		screen.addPreference(aboutCate);

		aboutPref = getPreferenceManager().createPreferenceScreen(this);
		aboutPref.setTitle(R.string.about);
		aboutPref.setWidgetLayoutResource(R.layout.detail_image);
		aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference pref) {
				startActivity(new Intent(SettingView.this, AboutView.class));
				return true;
			}
		});
		aboutCate.addPreference(aboutPref);
	
		setPreferenceScreen(screen);
	}

	/**
	 * Rebuilds the site list category from the Site table, newest siteSeq first. The first entry
	 * is an empty "add site" dialog, followed by one dialog per site that carries its siteSeq and
	 * is titled with its name. The read, the rebuild, the optional single-site save and the
	 * summary refresh all run inside one UtilDB.DB transaction.
	 */
	@Override
	public void loadSiteData(Boolean editMode){
		
		UtilDB.DB.beginTransaction();
		ArrayList<ContentValues> list= UtilDB.select("Site", null, null,"siteSeq desc");
		CharSequence[] entries = new CharSequence[list.size()];
		CharSequence[] entryValues = new CharSequence[list.size()];
		for(int i=0; i<list.size(); i++)
		{
			ContentValues v = list.get(i);
			entries[i] = v.getAsString("name");
			entryValues[i] = v.getAsString("siteSeq");
		}
		
		// The category is cleared first, otherwise each reload would append a second copy of every
		// site.
		siteListCate.removeAll();

		addSitePref = new AddSiteDialogPreference(this,null);
		addSitePref.setTitle(R.string.add_site);
		addSitePref.setDelegate(this);
		
		siteListCate.addPreference( addSitePref);
		for(ContentValues v : list)
		{
			AddSiteDialogPreference editSite = new AddSiteDialogPreference(this,null, v.getAsString("siteSeq"));
			editSite.setTitle(v.getAsString("name"));
			editSite.setDelegate(this);
			
			siteListCate.addPreference(editSite);
		}
		
		// For example, one stored site with siteSeq 7 and editMode false gives
		// saveSingleSite("7"), while zero or two sites change nothing. entryValues[0] is read only
		// when exactly one site exists, so an empty table never indexes the array.
		if( ! editMode && list.size() == 1 )
		{
			saveSingleSite(entryValues[0].toString()); 
		}
		this.setSummary();
		
		UtilDB.DB.setTransactionSuccessful();
        UtilDB.DB.endTransaction();
	}
	
	/**
	 * Puts the chosen single site's name between dashes, found by looking up the first SingleSite
	 * row's siteSeq in Site. It then appends the on or off text according to SiteConnectionMode
	 * (default "Single"), and multiplePref gets the opposite. For example, site "Lobby" in Single
	 * mode gives "- Lobby - " plus the on string, with the off string on multiplePref. With no
	 * SingleSite rows, singlePref shows a space followed by on or off.
	 */
	public void setSummary()
	{
		ArrayList<ContentValues> selectedList= UtilDB.select("SELECT (SELECT Site.name FROM Site WHERE Site.siteSeq = SingleSite.siteSeq) name FROM SingleSite", null);
		if( selectedList.size() > 0)
		{
			String selectedName = selectedList.get(0).getAsString("name");
			if( selectedName == null || selectedName.equals("") )
			{
				// This reset is needed because the mode lines below append to the current
				// summary. Without it, on/off would pile up on each call.
				singlePref.setSummary("");
			}
			else
			{
				singlePref.setSummary("- "+selectedName+" -");
			}
		}
		else
		{
			singlePref.setSummary("");
		}
		
		String mode = sharedPreferences.getString("SiteConnectionMode", "Single");
		if( "Single".equals(mode) )
		{
			singlePref.setSummary(singlePref.getSummary()+ " "+getString(R.string.on));
			multiplePref.setSummary(getString(R.string.off));
		}
		else
		{
			singlePref.setSummary(singlePref.getSummary()+" "+getString(R.string.off));
			multiplePref.setSummary(getString(R.string.on));
		}
	}
	
	/**
	 * Stores the toggled checkbox's new value under its key, commits, and reloads the site list.
	 * Returning true lets the checkbox take its new checked state. Any other preference still
	 * causes a commit and a reload.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if( preference == loginCheckBox)
		{
			editor.putBoolean("Login", ((Boolean)newValue).booleanValue());
		}
		if( preference == siteNameCheckBox)
		{
			editor.putBoolean("SiteName", ((Boolean)newValue).booleanValue());
		}
		if( preference == cameraNumberCheckBox)
		{
			editor.putBoolean("CameraNumber", ((Boolean)newValue).booleanValue());
		}
		if( preference == cameraNameCheckBox)
		{
			editor.putBoolean("CameraName", ((Boolean)newValue).booleanValue());
		}
		if( preference == dateTimeCheckBox)
		{
			editor.putBoolean("DateTime", ((Boolean)newValue).booleanValue());
		}
		
		editor.commit();
		loadSiteData(true);
		
		return true;
	}

	
	/**
	 * Makes seq the only single site. When Site has a row for it, every SingleSite row is deleted
	 * and one row per channel is inserted, with cameras numbered from 1. For example, channel 4
	 * yields cameras 1 to 4. A missing channel counts as 1, channel 0 leaves SingleSite empty, and
	 * an unknown seq leaves the table untouched.
	 */
	public void saveSingleSite(String seq)
	{
		ArrayList<ContentValues> list= UtilDB.select("Site", "channel,name", "siteSeq="+seq, null);
		if( list.size() > 0)
		{
			UtilDB.DB.beginTransaction();
			// Old data delete
			UtilDB.delete("SingleSite", null, null);
			//add
			Integer channel = list.get(0).getAsInteger("channel");
			if( channel == null ) channel = 1;
			for( int i=0;i <channel ; i++)
			{
				ContentValues value = new ContentValues();
				value.put("siteSeq", seq);
				value.put("camera", (i+1));
				UtilDB.insert("SingleSite", value);
			}
			UtilDB.DB.setTransactionSuccessful();
			UtilDB.DB.endTransaction();
		}
	}
	
	
	/**
	 * While login is enabled but no password is stored, back only shows a notice. Otherwise the
	 * screen goes back, opens LiveView with a slide transition and finishes.
	 */
	@Override
	public void onBackPressed() {
		Boolean loginEnabled = sharedPreferences.getBoolean("Login",true);
		String password = sharedPreferences.getString("PassWord","");
		
		if(loginEnabled && password.equals("")) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(R.string.check_pw);
			alert.setPositiveButton(R.string.done, null);
			alert.create().show();
		} 
		else {
			super.onBackPressed();
			startActivity(new Intent(this, LiveView.class));
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onPause may have turned login off; the box shows what is stored
		loginCheckBox.setChecked(sharedPreferences.getBoolean("Login", true));
		// Mode and single site may have changed in SiteConnectionModeView, so the summaries are
		// recomputed on return.
		this.setSummary();
	}
	
	@Override
	protected void onPause() {
		// Login left on with an empty password, for example after leaving through the home button,
		// is turned off so the stored settings do not ask for a password that was never set.
		Boolean loginEnabled = sharedPreferences.getBoolean("Login", true);
		String password = sharedPreferences.getString("PassWord", "");
		if(loginEnabled && password.equals("")) {
			editor.putBoolean("Login", false);
			editor.putString("PassWord","");
			editor.commit();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		ProcessManager.getInstance().deleteActivity(this);
	}

}
