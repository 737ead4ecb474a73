/*
 * Edits one slot of a favorite by picking its site from all stored sites and setting its camera
 * number. The slot is found by the "key" extra, and each change is written straight into that
 * entry of the passed list through editMultiSite. Backing out sends the list, mFavorite and the
 * name to a new AddFavoriteView and finishes this screen, because AddFavoriteView finished itself
 * when it opened this one.
 */
package com.dortevio.favorite;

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

public class FavoriteSiteSelectionView extends PreferenceActivity {
    String mKey = "";
    
    String mSiteSeq = "";
    String mName    = "";
    String mCamera  = "";
    
    ContentValues mFavorite;
    
    ArrayList<ContentValues> mSiteList;
    
    EditTextPreference editTextPref;
    ListPreference multipleSitePref;
    
    CharSequence[] mEntries;
    CharSequence[] mEntryValues;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProcessManager.getInstance().addActivity( this );
        
        setTitle( R.string.select_site );
        
        Intent intent = getIntent();
        mKey = intent.getStringExtra( "key" );
        mSiteList = intent.getParcelableArrayListExtra( "mSiteList" );
        mFavorite = intent.getParcelableExtra( "mFavorite" );
        
        // Copies the site and camera of the slot whose key matches; when none matches, the fields
        // keep their empty defaults.
        for( int i = 0; i < mSiteList.size(); i++ )
        {
        	ContentValues v = mSiteList.get(i);
        	if( mKey.equals( v.getAsString("key") ))
        	{
        		mName = v.getAsString("name");
        		mCamera = v.getAsString("camera");
        		mSiteSeq = v.getAsString("siteSeq");
        	}
        }
        
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen( this );
        
        PreferenceCategory cameraCate = new PreferenceCategory( this );
        cameraCate.setTitle( R.string.camera_no );
        screen.addPreference( cameraCate );
        
        editTextPref = new EditTextPreference( this ) {
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		super.onClick(dialog, which);
        		
        		if( DialogInterface.BUTTON1 == which )
        		{
        			mCamera = editTextPref.getEditText().getText().toString();
        			// Each confirmed camera number is written into the slot at once, not only on
        			// leaving.
        			editMultiSite( mCamera, mSiteSeq, mName );
        			
        			editTextPref.setTitle( getString( R.string.camera ) + " " + mCamera );
        		}
        	}
        };
        editTextPref.getEditText().setSingleLine();
        // Number input limits the camera field to digits.
        editTextPref.getEditText().setInputType( InputType.TYPE_CLASS_NUMBER );
        editTextPref.setDialogTitle( R.string.camera_no );
        editTextPref.setWidgetLayoutResource( R.layout.detail_image );
        editTextPref.setTitle( getString( R.string.camera ) + " " + mCamera );
        cameraCate.addPreference( editTextPref );
        
        
        PreferenceCategory siteListCate = new PreferenceCategory( this );
        siteListCate.setTitle( R.string.site_list );
        screen.addPreference( siteListCate );
        
        multipleSitePref = new ListPreference( this );
        // Preselects the slot's current site by its siteSeq.
        multipleSitePref.setValue( mSiteSeq );
        multipleSitePref.setDialogTitle( R.string.multiple_site );
        multipleSitePref.setWidgetLayoutResource( R.layout.detail_image );

		if( mName == null )
			multipleSitePref.setTitle( "" );
		else
			multipleSitePref.setTitle( mName );
        multipleSitePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// A different site updates the value, the slot and the title; the title uses the
				// mEntries name at the index where mEntryValues matches the chosen siteSeq.
				if (!multipleSitePref.getValue().equals(newValue.toString())) {
					multipleSitePref.setValue( newValue.toString() );
					
					for (int i = 0; i < mEntryValues.length; i++) {
						if (mEntryValues[i].equals(newValue.toString())) {
							mName = mEntries[i].toString();
							multipleSitePref.setTitle( mName );
						}
					}
					
					mSiteSeq = newValue.toString();
					editMultiSite( mCamera, mSiteSeq, mName );
					
					// Returning false keeps the framework from applying the new value itself,
					// since it was already set above.
					return false;
	    		}
				else
				{
					// Selecting the current site again clears the slot
					multipleSitePref.setValue( "" );
		    		multipleSitePref.setTitle( "" );
		    		mCamera = "";
		    		mSiteSeq = "";
		    		mName = "";
		    		editMultiSite( mCamera, mSiteSeq, mName );
		    		
					return false;
				}
			}
		});
        
        siteListCate.addPreference( multipleSitePref );
        
        setPreferenceScreen( screen );
	}
	
	/**
	 * The parameters shadow the fields of the same names, and only the passed values are written.
	 * Every entry whose key equals mKey is updated; AddFavoriteView gives each entry a distinct
	 * index key, so this touches one slot.
	 */
	public void editMultiSite( String mCamera, String mSiteSeq, String mName )
	{
		for( int i = 0; i < mSiteList.size(); i++ )
        {
        	ContentValues v = mSiteList.get(i);
        	if( mKey.equals( v.getAsString("key") ))
        	{
        		v.put( "camera", mCamera );
        		v.put( "siteSeq", mSiteSeq );
        		v.put( "name", mName );
        	}
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads all sites on each resume, newest siteSeq first, so the entry arrays are filled
		// before the list can be opened.
		ArrayList<ContentValues> list = UtilDB.select( "Site", null, null, "siteSeq desc" );
        mEntries = new CharSequence[list.size()];
        mEntryValues = new CharSequence[list.size()];
        
        for( int i = 0; i < list.size(); i++ )
        {
        	ContentValues v = list.get(i);
            mEntries[i] = v.getAsString("name");
            mEntryValues[i] = v.getAsString("siteSeq");
        }
        
        multipleSitePref.setEntries( mEntries ); 
        multipleSitePref.setEntryValues( mEntryValues ); 
	}
	
	@Override
	public void onBackPressed() {
		// With no site chosen, the slot is cleared, camera included.
		if( mSiteSeq.equals( "" ))
			editMultiSite("", "", "" );
		// A chosen site without a camera number defaults to camera "1".
		if( !mSiteSeq.equals( "" ) && mCamera.equals( "" ))
			editMultiSite( "1", mSiteSeq, mName );
		
		Intent intent = new Intent( this, AddFavoriteView.class );
        intent.putParcelableArrayListExtra( "mSiteList", mSiteList );
        // mEditMode is not sent back; AddFavoriteView turns edit mode on again because mFavorite
        // is present.
        intent.putExtra( "mFavorite", mFavorite );
        // Passes on the name this screen received, not a new one.
        intent.putExtra( "favoriteName", getIntent().getStringExtra( "favoriteName" ) );
		startActivity( intent );
		overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right );
		// super.onBackPressed() is not called; finish ends this screen once its replacement has
		// started.
		finish();
	}
	
	@Override
    protected void onDestroy()
    {
		super.onDestroy();
    	
        ProcessManager.getInstance().deleteActivity( this );
    }
}
