/*
 * Lets the user pick the site connection mode, choose the single site and browse the multiple-site
 * slots. The mode is stored in the "setting" shared preferences under SiteConnectionMode, which
 * SettingView reads for its summaries. The single-site choice rewrites the SingleSite table
 * through saveSingleSite. onCreate builds the mode and single-site rows. onResume reloads the
 * sites into mSiteList and the single-site choices and rebuilds the multiple-site category, so
 * slot edits made in MultipleSiteSelectionView appear on return.
 */
package com.dortevio.setting;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dortevio.R;
import com.dortevio.util.ProcessManager;
import com.dortevio.util.UtilDB;

import java.util.ArrayList;

public class SiteConnectionModeView extends PreferenceActivity {
	
	PreferenceScreen screen;
	ListPreference selectPref;

	SharedPreferences.Editor editor;
	SharedPreferences sharedPreferences;
	
	ListPreference singleSitePref;
	PreferenceCategory multipleSiteCate;
	/**
	 * mEntries and mEntryValues are parallel arrays: index k holds a site's name and its siteSeq,
	 * in the same siteSeq-descending order as mSiteList.
	 */
	CharSequence[] mEntries;
	CharSequence[] mEntryValues;

	/**
	 * Filled in onResume, and saveSingleSite reads channel counts from it instead of querying
	 * again.
	 */
	ArrayList<ContentValues> mSiteList;
	RelativeLayout mInnerLayout;
	RelativeLayout mLayout;
	
	Handler mHandler;
	Context mContext;
	ArrayList<ContentValues> mList;
	String mSiteSeq = "";
	int mTotal = 32;
	EditText[] editTexts = new EditText[mTotal];
	int[] mLabels = new int[]{R.string.site_name, R.string.address, R.string.channel, R.string.port, R.string.user_name, R.string.pw};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProcessManager.getInstance().addActivity(this);
		setTitle(R.string.site_con_mode);

		sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		
		screen = getPreferenceManager().createPreferenceScreen(this);
		
		//Site Connection Mode 
		selectPref = new ListPreference(this);
		selectPref.setDialogTitle(R.string.site_con_mode);
		selectPref.setTitle(sharedPreferences.getString("SiteConnectionMode","Single"));
		selectPref.setValue(sharedPreferences.getString("SiteConnectionMode","Single"));
		selectPref.setWidgetLayoutResource(R.layout.detail_image);
		
		CharSequence[] entries = {"Single", "Multiple"};
		CharSequence[] entryValues = {"Single", "Multiple"};
		selectPref.setEntries(entries);
		selectPref.setEntryValues(entryValues);
		// The title and value are set by hand and the mode is committed. Returning false then
		// stops the ListPreference from applying the change itself, and as it has no key nothing
		// else stores it.
		selectPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,final Object newValue) {
				selectPref.setTitle(newValue.toString());
				selectPref.setValue(newValue.toString());
				
				editor.putString("SiteConnectionMode", newValue.toString());
				editor.commit();
				return false;
			}
		});
		screen.addPreference(selectPref);
		
		// Single Site
		PreferenceCategory singleSiteCate = new PreferenceCategory(this);
		singleSiteCate.setTitle(R.string.single_site);
		screen.addPreference(singleSiteCate);
		singleSitePref = new ListPreference(this);
		singleSitePref.setDialogTitle(R.string.site_con_mode);
		singleSitePref.setWidgetLayoutResource(R.layout.detail_image);
		// The title and value come from the first SingleSite row. The choices are only filled in
		// onResume, which runs before the list can be opened.
		singleSitePref.setTitle(getCurrentSingleSiteName());
		singleSitePref.setValue(getCurrentSingleSiteSeq());
		singleSitePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,final Object newValue) {
				// selecting the current site again clears the selection
				if( newValue.toString().equals(singleSitePref.getValue() ) )
				{
					// Only the list's value and title are cleared; the SingleSite rows written
					// earlier stay in the table.
					singleSitePref.setValue("");
					singleSitePref.setTitle("");
				}
				else
				{
					singleSitePref.setValue(newValue.toString());
					saveSingleSite(newValue.toString());
					// The title is found by matching newValue in mEntryValues and taking the name
					// at the same index in mEntries.
					for (int k=0; k<mEntryValues.length; k++ ) {
						if( mEntryValues[k].equals(newValue.toString()) )
						{
							singleSitePref.setTitle(mEntries[k]);
						}
					}
				}
				return false;
			}
		});
		singleSiteCate.addPreference(singleSitePref);
		
		setPreferenceScreen(screen);
	}

	/**
	 * Returns the name of the site referenced by the first SingleSite row, or "" when SingleSite
	 * is empty.
	 */
	public String getCurrentSingleSiteName( )
	{
		String returnStr = "";
		ArrayList<ContentValues> selectedList= UtilDB.select("SELECT (SELECT Site.name FROM Site WHERE Site.siteSeq = SingleSite.siteSeq) name FROM SingleSite", null);
		
		if( selectedList.size() > 0)
		{
		returnStr = selectedList.get(0).getAsString("name");
		}
		return returnStr;
	}
	/**
	 * Returns the siteSeq of that same row; it serves as the list's value, so the current site is
	 * the one checked in the dialog.
	 */
	public String getCurrentSingleSiteSeq( )
	{
		String returnStr = "";
		ArrayList<ContentValues> selectedList= UtilDB.select("SELECT (SELECT Site.siteSeq FROM Site WHERE Site.siteSeq = SingleSite.siteSeq) seq FROM SingleSite", null);
		
		if( selectedList.size() > 0)
		{
		returnStr = selectedList.get(0).getAsString("seq");
		}
		return returnStr;
	}

	/**
	 * Replaces SingleSite with rows for seq, cameras 1 to channel, where channel comes from the
	 * matching mSiteList entry. It falls back to 1 when there is no match or no channel. For
	 * example, seq "3" with channel 8 inserts eight rows. An empty mSiteList leaves the table as
	 * it is.
	 */
	public void saveSingleSite(String seq)
	{
	
		if( mSiteList.size() > 0)
		{
			UtilDB.DB.beginTransaction();
			// Old data delete
			UtilDB.delete("SingleSite", null, null);
			//add
			int channel = 1;
			for(int i=0; i<mSiteList.size(); i++)
			{
				ContentValues v = mSiteList.get(i);
				if( seq.equals(v.getAsString("siteSeq") ))
				{
					Integer siteChannel = v.getAsInteger("channel");
					if( siteChannel != null ) channel = siteChannel;
				}
			}
		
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
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, because sites may have been added or removed while this screen
		// was hidden.
		mSiteList= UtilDB.select("Site", null, null,"siteSeq desc");
		mEntries = new CharSequence[mSiteList.size()];
		mEntryValues = new CharSequence[mSiteList.size()];
		for(int j=0; j<mSiteList.size(); j++)
		{
			ContentValues v = mSiteList.get(j);
			mEntries[j] = v.getAsString("name");
			mEntryValues[j] = v.getAsString("siteSeq");
		}
		singleSitePref.setEntries(mEntries);
		singleSitePref.setEntryValues(mEntryValues);
		
		// The previous category is removed so the slots are not listed twice after returning.
		if(multipleSiteCate != null) {
			screen.removePreference(multipleSiteCate);
		}
		
		// Multiple Site List
		multipleSiteCate = new PreferenceCategory(this);
		multipleSiteCate.setTitle(R.string.multiple_site);
		screen.addPreference(multipleSiteCate);
		
		// Each MultipleSite row comes with its site's name looked up in Site. Null columns are
		// replaced with "" below.
		String multiSiteQuery = "SELECT (SELECT name FROM Site WHERE Site.siteSeq = MultipleSite.siteSeq) AS name, camera, multipleSiteSeq FROM MultipleSite";
		ArrayList<ContentValues> multiList = UtilDB.select(multiSiteQuery, null);
		for( int i=0; i<multiList.size();i++)
		{
			ContentValues v = multiList.get(i);
			String seq = v.getAsString("multipleSiteSeq");
			String name = v.getAsString("name");
			String camera = v.getAsString("camera");

			if(seq == null) seq="";
			if(name == null) name="";
			if(camera == null) camera = "";
		
			PreferenceScreen slotPref = getPreferenceManager().createPreferenceScreen(this);
			// The key carries multipleSiteSeq, which the click handler passes as the
			// mMultipleSiteSeq extra. Titles are numbered from 1, so the second row reads "2. "
			// followed by its name.
			slotPref.setKey(seq);
			slotPref.setTitle((i+1)+". "+name);
			slotPref.setSummary(getString(R.string.camera)+" "+camera);
			slotPref.setWidgetLayoutResource(R.layout.detail_image);
			slotPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
				public boolean onPreferenceClick(Preference pref) {
					Intent intent = new Intent(SiteConnectionModeView.this, MultipleSiteSelectionView.class);
					intent.putExtra("mMultipleSiteSeq", pref.getKey());
					startActivity(intent);
					return true;
				}
			});
			multipleSiteCate.addPreference(slotPref);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		ProcessManager.getInstance().deleteActivity(this);
	}
}
