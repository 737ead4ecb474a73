/*
 * Edits one MultipleSite row, chosen by the "mMultipleSiteSeq" intent extra, which pairs a site
 * with a camera number. onCreate reads the current pairing and builds a camera field and a site
 * list. onResume then fills the list entries from the Site table, so they exist before the user
 * can open it. Every change is written at once through editMultiSite. Back navigation then
 * normalises the row.
 */
package com.dortevio.setting;

import android.content.ContentValues;
import android.content.DialogInterface;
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

public class MultipleSiteSelectionView extends PreferenceActivity {

	String mMultipleSiteSeq = "";
	String mSiteSeq = "";
	String mName = "";
	String mCamera = "";
	
	EditTextPreference editTextPref;
	ListPreference multipleSitePref;
	ArrayList<ContentValues> mSiteList;
    CharSequence[] mEntries;
	CharSequence[] mEntryValues;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 ProcessManager.getInstance().addActivity(this);
		 
		 setTitle(R.string.select_site);
		 
		 mMultipleSiteSeq = getIntent().getStringExtra("mMultipleSiteSeq");
		 
		 // The subquery fetches the linked site's name; if no Site row matches, name is null and
		 // the list title is left blank.
		 ArrayList<ContentValues> list = UtilDB.select("SELECT (SELECT Site.name FROM Site WHERE Site.siteSeq = MultipleSite.siteSeq) AS name, camera, siteSeq FROM MultipleSite WHERE multipleSiteSeq ="+mMultipleSiteSeq, null);
		 if(list.size() > 0) 
		 {
			 ContentValues v = list.get(0);
			 mName = v.getAsString("name");
			 mCamera = v.getAsString("camera");
			 mSiteSeq = v.getAsString("siteSeq");
		 }

		 PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		 
    	 PreferenceCategory cameraCate = new PreferenceCategory(this);
    	 cameraCate.setTitle(R.string.camera_no);
    	 screen.addPreference(cameraCate);

    	 editTextPref = new EditTextPreference(this) 
    	 {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
    			super.onClick(dialog, which);
    			
    			if(DialogInterface.BUTTON1 == which) 
    			{
    				// The camera number is stored as the typed text, and the title is refreshed to
    				// show it.
    				mCamera = editTextPref.getEditText().getText().toString();
    				editMultiSite(mCamera,mSiteSeq);
    				editTextPref.setTitle(getString(R.string.camera)+" "+mCamera);
    			}
    		}
    	};
    	editTextPref.getEditText().setSingleLine();
    	editTextPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
     	editTextPref.setDialogTitle(R.string.camera_no);
     	editTextPref.setWidgetLayoutResource(R.layout.detail_image);
     	editTextPref.setTitle(getString(R.string.camera)+" "+mCamera);
     	cameraCate.addPreference(editTextPref);
    	 
    	 PreferenceCategory siteListCate = new PreferenceCategory(this);
     	 siteListCate.setTitle(R.string.site_list);
     	 screen.addPreference(siteListCate);
    		
		 multipleSitePref = new ListPreference(this);

		 multipleSitePref.setValue(mSiteSeq);
		 multipleSitePref.setDialogTitle(R.string.multiple_site);
		 multipleSitePref.setWidgetLayoutResource(R.layout.detail_image);
	     if(mName == null)
	    	 multipleSitePref.setTitle("");
	     else
	    	 multipleSitePref.setTitle(mName);
	     // The listener always returns false, so ListPreference never persists the choice itself;
	     // it sets the value and title by hand. Picking a different site switches to it. Picking
	     // the already selected one clears both the site and the camera, so if the value is "3"
	     // and the user picks "3", the row is reset to empty.
	     multipleSitePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
	     {	
	     	@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
	     		if(!multipleSitePref.getValue().equals(newValue.toString()))
	     		{
	     			multipleSitePref.setValue(newValue.toString());
	     			// The chosen seq is looked up in the arrays built by onResume to find its
	     			// display name.
	     			for(int i = 0 ; i< mEntryValues.length ; i++)
	     			{
	     				if(mEntryValues[i].equals(newValue.toString()))
	     					multipleSitePref.setTitle(mEntries[i]);
	     			}
	     			mSiteSeq = newValue.toString();
	     			editMultiSite(mCamera,mSiteSeq);
	     			
	     			return false;
	     		}
	     		else
	     		{
		     		multipleSitePref.setValue("");
		     		multipleSitePref.setTitle("");
		     		mCamera = "";
	     			mSiteSeq = "";
	     			editMultiSite(mCamera,mSiteSeq);
	     		}
				return false;
			}
	     });
	     siteListCate.addPreference(multipleSitePref);
		
		 setPreferenceScreen(screen);
	}


	/**
	 * Updates only the row of this screen's multipleSiteSeq, which is passed as a bound argument.
	 */
	public void editMultiSite(String camera,String siteSeq)
	{
		ContentValues v = new ContentValues();
		v.put("camera", camera);
		v.put("siteSeq", siteSeq);
		UtilDB.update("MultipleSite",v, "multipleSiteSeq=?",mMultipleSiteSeq);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();		
		// Rebuilt on every resume, newest siteSeq first, so sites added on another screen appear
		// on return.
		mSiteList = UtilDB.select("Site",null, null, "siteSeq desc");
		mEntries = new CharSequence[mSiteList.size()];
		mEntryValues = new CharSequence[mSiteList.size()];

		for(int i = 0 ; i < mSiteList.size() ; i ++ )
		{
			ContentValues v = mSiteList.get(i);
			mEntries[i] = v.getAsString("name");
			mEntryValues[i] = v.getAsString("siteSeq");
		}
		
		multipleSitePref.setEntries(mEntries);	
		multipleSitePref.setEntryValues(mEntryValues);
	}
	
	/**
	 * Normalises the row on leaving. With no site, both fields are cleared. With a site but no
	 * camera, camera "1" is stored.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		if( mSiteSeq.equals("") )
			editMultiSite("","");
		
		if( !mSiteSeq.equals("") && mCamera.equals("") )
			editMultiSite("1",mSiteSeq);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProcessManager.getInstance().deleteActivity(this);
		
	}
}
