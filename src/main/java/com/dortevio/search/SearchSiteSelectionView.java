/*
 * Edits the single search-site record, which holds a camera number and one selected site. onCreate
 * loads the current pair from a join of Site and SearchSite and builds the preference screen.
 * onResume fills in the site list choices, and each change is written straight back through
 * editSearchSite. Leaving with back fills defaults for an empty choice and returns to the calendar
 * screen.
 */
package com.dortevio.search;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;

import com.dortevio.R;
import com.dortevio.util.ProcessManager;
import com.dortevio.util.UtilDB;

import java.util.ArrayList;

public class SearchSiteSelectionView extends PreferenceActivity
{
	EditTextPreference editTextPref;
	ListPreference multipleSitePref;

	CharSequence[] mEntries;
	CharSequence[] mEntryValues;
	ArrayList<ContentValues> mSiteList;
	/**
	 * These hold the current selection; they stay empty strings when no SearchSite row joins to a
	 * site.
	 */
	String mSiteSeq = "", mName = "", mCamera = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ProcessManager.getInstance().addActivity(this);
		setTitle(R.string.select_site);
		
		// Only the first joined row is used.
		ArrayList<ContentValues> list = UtilDB.select("SELECT name, camera, Site.siteSeq FROM Site, SearchSite WHERE Site.siteSeq = SearchSite.siteSeq",  null);
		if (list.size() > 0) {
			ContentValues v = list.get(0);
			mName = v.getAsString("name");
			mCamera = v.getAsString("camera");
			mSiteSeq = v.getAsString("siteSeq");
		}
		
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		PreferenceCategory cameraCate = new PreferenceCategory(this);
		cameraCate.setTitle(R.string.camera_no);
		root.addPreference(cameraCate);
		
		editTextPref = new EditTextPreference(this) {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				super.onClick(dialog, which);
				if(DialogInterface.BUTTON_POSITIVE == which) {
					mCamera = editTextPref.getEditText().getText().toString();
					editSearchSite(mCamera, mSiteSeq);
					editTextPref.setTitle(getString(R.string.camera) + " " + mCamera);
				}
			}
			
		};
		editTextPref.getEditText().setSingleLine();
		// A numeric keyboard on a single line, so the camera text is normally digits.
		editTextPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		editTextPref.setDialogTitle(R.string.camera_no);
		editTextPref.setWidgetLayoutResource(R.layout.detail_image);
		editTextPref.setTitle(getString(R.string.camera) + " " + mCamera);
		cameraCate.addPreference(editTextPref);
		
		PreferenceCategory siteListCate = new PreferenceCategory(this);
		siteListCate.setTitle(R.string.site_list);
		root.addPreference(siteListCate);
		
		multipleSitePref = new ListPreference(this);
		// Preselects the stored site so the list dialog opens with it checked.
		multipleSitePref.setValue(mSiteSeq);
		multipleSitePref.setDialogTitle(R.string.multiple_site);
		multipleSitePref.setWidgetLayoutResource(R.layout.detail_image);
		// getAsString returns null for a null column, so the title falls back to "".
		if (mName == null)
			multipleSitePref.setTitle("");
		else
			multipleSitePref.setTitle(mName);
		multipleSitePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				// choosing the already selected site clears the selection
				if (!multipleSitePref.getValue().equals(newValue.toString())) {
					multipleSitePref.setValue(newValue.toString());
					// Finds the display name at the same index as the matching value; if nothing
					// matches, the title is left as it was.
					for (int i = 0; i < mEntryValues.length; i++) {
						if (mEntryValues[i].equals(newValue.toString()))
							multipleSitePref.setTitle(mEntries[i]);
					}
					mSiteSeq = newValue.toString();
					editSearchSite(mCamera, mSiteSeq);
				} else {
					// Clearing also resets the camera text field, so its dialog shows an empty
					// value next time.
					multipleSitePref.setValue("");
					multipleSitePref.setTitle("");
					mCamera = "";
					mSiteSeq = "";
					editSearchSite(mCamera, mSiteSeq);
					editTextPref.setText(mCamera);
					editTextPref.setTitle(getString(R.string.camera) + " " + mCamera);
				}
				
				// Returning false stops the framework from applying newValue again; the value was
				// already set by hand above.
				return false;
			}
		});
		siteListCate.addPreference(multipleSitePref);
		setPreferenceScreen(root);
	}
	
	public void editSearchSite(String camera, String siteSeq) {
		ContentValues v = new ContentValues();
		v.put("camera", camera);
		v.put("siteSeq", siteSeq);
		// Always updates the row whose searchSiteSeq is 1, overwriting both columns together.
		UtilDB.update("SearchSite",  v,  "searchSiteSeq=?", "1");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Reloaded on each resume so sites changed elsewhere show up, with the highest siteSeq
		// first.
		mSiteList = UtilDB.select("Site",  null,  null, "siteSeq desc");
		
		// mEntries and mEntryValues are parallel arrays: index i holds one site's name and its
		// siteSeq.
		mEntries = new CharSequence[mSiteList.size()];
		mEntryValues = new CharSequence[mSiteList.size()];
		
		for(int i = 0; i < mSiteList.size(); i++)
		{
			ContentValues cv = mSiteList.get(i);
			mEntries[i] = cv.getAsString("name");
			mEntryValues[i] = cv.getAsString("siteSeq");
		}
		multipleSitePref.setEntries(mEntries);
		multipleSitePref.setEntryValues(mEntryValues);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
		// With no site, the record is saved with siteSeq "0" and an empty camera; with a site but
		// no camera, camera "1" is stored.
		if (mSiteSeq.equals(""))
			editSearchSite("", "0");
		else if (mCamera.equals(""))
			editSearchSite("1", mSiteSeq);
		
		// Moves to the calendar screen with a slide transition and closes this one.
		startActivity(new Intent(this, SearchCalendarView.class));
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Undoes the registration made in onCreate.
		ProcessManager.getInstance().deleteActivity(this);
	}
}
