/*
 * Edits one favorite, a name plus up to 32 site and camera slots, and saves it to the Favorite and
 * FavoriteSite tables when the user backs out. The slot list comes from the launching intent. When
 * that extra yields null, it is read from the single-site or multiple-site table, chosen by the
 * "SiteConnectionMode" setting. Tapping a slot hands the list, the name and mFavorite to
 * FavoriteSiteSelectionView and finishes this screen; that screen later starts a fresh instance
 * with the edited list, so state travels only through intent extras. Edit mode is on whenever a
 * favorite record is passed in, and it makes saving update rows instead of inserting them.
 */
package com.dortevio.favorite;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;

import com.dortevio.R;
import com.dortevio.util.ProcessManager;
import com.dortevio.util.UtilDB;

import java.util.ArrayList;

public class AddFavoriteView extends PreferenceActivity {
    PreferenceCategory siteListCate;
    EditTextPreference editTextPref;
    PreferenceScreen screen;
    
    // Setting 정보
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    
    // 즐겨찾기 이름
    String mName  = "";
    // 편집모드시 해당 즐겨찾기 정보
    ContentValues mFavorite;
    // Site List
    ArrayList<ContentValues> mSiteList;
    
    ArrayList<ContentValues> mList;
    
    /**
     * Queries the database only when no list came with the intent; after that the same list object
     * is returned and later mutated by onResume and onBackPressed. With mode "Single", which is
     * also the default when the setting is missing, rows come from SingleSite joined with Site;
     * otherwise they come from MultipleSite with each name looked up in Site. Each query orders by
     * its own sequence column, so slot order stays stable.
     */
    public ArrayList<ContentValues> getCurrentSiteList()
    {
		if(mSiteList == null)
		{
	        sharedPreferences = getSharedPreferences( "setting", MODE_PRIVATE );
	        editor = sharedPreferences.edit();
	        
	        String strQuery;
	        if( sharedPreferences.getString( "SiteConnectionMode", "Single" ).equals("Single" ))
				strQuery = "SELECT name, SingleSite.siteSeq, camera FROM SingleSite, Site WHERE SingleSite.siteSeq = Site.siteSeq ORDER BY singleSiteSeq ASC";
			else
				strQuery = "SELECT (SELECT name FROM Site WHERE Site.siteSeq = MultipleSite.siteSeq) AS name, siteSeq, camera FROM MultipleSite ORDER BY multipleSiteSeq ASC";
			
			mSiteList = UtilDB.select( strQuery, null );
		}
		
		return mSiteList;
    }
    
    Boolean mEditMode = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with ProcessManager here and removed again in onDestroy.
        ProcessManager.getInstance().addActivity( this );
        
        setTitle( R.string.add_favorites );
        
        Intent intent = getIntent();
        mSiteList = intent.getParcelableArrayListExtra( "mSiteList" );
        mFavorite = intent.getParcelableExtra( "mFavorite" );
        
        // This flag only matters when no favorite record arrives, because a non-null mFavorite
        // forces edit mode below.
        mEditMode = intent.getBooleanExtra( "mEditMode", mEditMode );
        // a new favorite's name comes back from the selection screen
        if( intent.hasExtra( "favoriteName" ) )
        	mName = intent.getStringExtra( "favoriteName" );
        
        // In edit mode the name is always taken from mFavorite, even when a favoriteName extra was
        // passed, so a renamed favorite keeps its new name only because the name dialog also
        // writes into mFavorite.
        if( mFavorite != null )
        {
        	mName = mFavorite.getAsString( "favoriteName" );
        	mEditMode = true;
        }
        
        sharedPreferences = getSharedPreferences( "setting", MODE_PRIVATE );
        editor = sharedPreferences.edit();
        
        screen = getPreferenceManager().createPreferenceScreen( this );
        setPreferenceScreen(screen);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume rebuilds the whole screen, so it is cleared first to keep categories from
		// piling up on each resume.
		screen.removeAll();

		getCurrentSiteList();
		
		PreferenceCategory nameCate = new PreferenceCategory( this );
        nameCate.setTitle( R.string.favorite_name );
        screen.addPreference( nameCate );
        
        editTextPref = new EditTextPreference( this ) {
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		super.onClick(dialog, which);
        		
        		if( DialogInterface.BUTTON1 == which )
        		{
        			mName = editTextPref.getEditText().getText().toString();
        			editTextPref.setTitle( mName );
        			
        			// mFavorite has to carry the new name because it, not the favoriteName extra,
        			// restores the name after a round trip through the selection screen.
        			if( mEditMode )
        				mFavorite.put( "favoriteName", mName );
        		}
        	}
        };
        editTextPref.setDialogTitle( R.string.favorite_name );
        editTextPref.setWidgetLayoutResource( R.layout.detail_image );
        editTextPref.getEditText().setSingleLine();
        editTextPref.setTitle( mName );
        editTextPref.setText( mName );
        nameCate.addPreference( editTextPref );
        
        if( siteListCate != null )
        	screen.removePreference( siteListCate );
        
        siteListCate = new PreferenceCategory( this );
        siteListCate.setTitle( R.string.site_list );
        screen.addPreference( siteListCate );
        
        // An empty list shows no slots at all, because padding needs a first entry to copy.
        if( mSiteList.size() > 0 )
        {
        	// Fill up to 32 slots, padding with empty copies of the first entry
        	ContentValues sample = mSiteList.get( 0 );
        	for (int i = 0; i < 32; i++ )
        	{
        		ContentValues deviceInfo;
        		if( i < mSiteList.size() )
        		{
        			deviceInfo = mSiteList.get( i );
        		}
        		else
        		{
        			// Padded copies are appended to mSiteList itself, e.g. a 5-entry list gains 27
        			// blank copies and ends at 32; a list of 32 or more gains none and only its
        			// first 32 are shown.
        			deviceInfo = new ContentValues( sample );
        			deviceInfo.put( "name", "" );
        			deviceInfo.put( "camera", "" );
        			deviceInfo.put( "siteSeq", "" );
        			
            		mSiteList.add( deviceInfo );
        		}
        		
        		// The key is the slot index as a string, "0" to "31", and matches the preference
        		// key, so the selection screen can find which entry to edit.
        		deviceInfo.put( "key", String.format( "%d", i ));
        		
        		String name = deviceInfo.getAsString( "name" );
        		String camera = deviceInfo.getAsString( "camera" );
        		
				// Null names and cameras show as blank rather than as the text "null".
				if(name == null)
					name = "";
				if(camera == null || camera.equals( "" ))
					camera = "";
				
				PreferenceScreen slotPref = getPreferenceManager().createPreferenceScreen( this );
				slotPref.setKey(String.format( "%d", i ));
				// Titles are 1-based, e.g. slot key "4" is shown as "5. " followed by the site
				// name.
				slotPref.setTitle(String.valueOf(i+1) + ". " + name );
				slotPref.setSummary( getString( R.string.camera ) + " " + camera );
				slotPref.setWidgetLayoutResource( R.layout.detail_image );
		        slotPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
					@Override
					public boolean onPreferenceClick(Preference pref) {
						Intent intent = new Intent( AddFavoriteView.this, FavoriteSiteSelectionView.class );
			        	intent.putExtra( "key", pref.getKey() );
			        	intent.putExtra("mFavorite", mFavorite );
			        	intent.putExtra( "favoriteName", mName );
			        	intent.putParcelableArrayListExtra( "mSiteList", mSiteList );
						startActivity(intent);
						// This screen is closed because the selection screen starts a new one,
						// passing it the edited list, mFavorite and the name.
						finish();
						return true;
					}
		        });
		        siteListCate.addPreference(slotPref);
        	}
        }
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed() requests finishing, but the database writes below still run before
		// this method returns.
		super.onBackPressed();
		
		// A new favorite is saved only with a non-empty name; backing out with a blank name
		// discards it.
		if( !mEditMode && !mName.equals( "" ))
		{
			UtilDB.DB.beginTransaction();
			
			ContentValues value = new ContentValues();
			value.put("favoriteName", mName);
			
			// The id of the new Favorite row links every slot row to it through favoriteSeq.
			long seq = UtilDB.insert( "Favorite", value );
			
			// Every entry is inserted, padded blanks included, so a padded new favorite gets 32
			// FavoriteSite rows, the blank ones with empty siteSeq and camera.
			for( int i = 0; i < mSiteList.size(); i++ )
			{
				ContentValues v = mSiteList.get(i);
				v.put("favoriteSeq", seq );
				
				// Strips the slot key, the display name and the connection fields in place, so the
				// insert carries only the remaining values such as siteSeq, camera and
				// favoriteSeq.
				v.remove("key");
				v.remove("name");
				v.remove("position");
				v.remove("port");
				v.remove("address");
				v.remove("userId");
				v.remove("userPw");
				v.remove("channel");
				v.remove("multipleSiteSeq");
				v.remove("singleSiteSeq");
				
				UtilDB.insert( "FavoriteSite", v );
			}	
			
			// Marking success before endTransaction commits the favorite and all its slot rows
			// together.
			UtilDB.DB.setTransactionSuccessful();
			UtilDB.DB.endTransaction();
		}
		
		if( mEditMode )
		{
			UtilDB.DB.beginTransaction();

			mFavorite.put("favoriteName", mName );

			// Edit mode saves even with an empty name, updating the existing row matched by
			// favoriteSeq.
			UtilDB.update( "Favorite", mFavorite, "favoriteSeq=?", mFavorite.getAsString("favoriteSeq") );
			
			for( int i = 0; i < mSiteList.size(); i++ )
			{
				ContentValues v = mSiteList.get(i);
				v.remove("key");
				v.remove("name");
				v.remove("position");
				v.remove("port");
				v.remove("address");
				v.remove("userId");
				v.remove("userPw");
				v.remove("channel");
				v.remove("multipleSiteSeq");
				v.remove("singleSiteSeq");
				
				// Each slot row is matched by favoriteSiteSeq, which entries loaded by
				// FavoriteView.getFavoriteSiteList carry.
				UtilDB.update( "FavoriteSite", v, "favoriteSiteSeq=?", v.getAsString("favoriteSiteSeq") );
			}	
			
			UtilDB.DB.setTransactionSuccessful();
			UtilDB.DB.endTransaction();
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		// Delete is offered only while editing a stored favorite.
		if( mEditMode )
			menu.add( R.string.delete );
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Delete is the only item in edit mode, so any selection deletes the favorite and its slot
		// rows, then leaves through onBackPressed, whose edit-mode branch still runs.
		if( mEditMode )
		{
			UtilDB.delete( "Favorite", "favoriteSeq=" + mFavorite.getAsString("favoriteSeq"), null );
			UtilDB.delete( "FavoriteSite", "favoriteSeq=" + mFavorite.getAsString("favoriteSeq"), null );
			onBackPressed();
		}
		
		return true;
	}
	
	@Override
    protected void onDestroy()
    {
		super.onDestroy();
    	
        ProcessManager.getInstance().deleteActivity( this );
    }
}
