/*
 * Lists saved favorites and switches between a normal mode and an edit mode through the options
 * menu. In normal mode, tapping a favorite loads its slots with each site's connection fields and
 * opens LiveView, ending this screen. In edit mode, tapping opens AddFavoriteView with the
 * favorite record, its slot rows and the edit flag. An entry at the top opens AddFavoriteView for
 * a new favorite, using the site list this screen received. The list is rebuilt in onResume, so
 * changes saved by AddFavoriteView show on return.
 */
package com.dortevio.favorite;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;

import com.dortevio.R;
import com.dortevio.live.LiveView;
import com.dortevio.util.ProcessManager;
import com.dortevio.util.UtilDB;

import java.util.ArrayList;

public class FavoriteView extends PreferenceActivity {
	
	Boolean mEditMode = false;
	
	PreferenceScreen mScreen;
	ArrayList<PreferenceScreen> mPrefList;
	
    ArrayList<ContentValues> cSiteList;
    ArrayList<ContentValues> mFavoriteList;
    ArrayList<ContentValues> mSiteList;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProcessManager.getInstance().addActivity( this );
        
        setTitle( R.string.favorites );
        
        // Handed unchanged to AddFavoriteView for new favorites; when it yields null there,
        // AddFavoriteView loads the list from the database.
        cSiteList = getIntent().getParcelableArrayListExtra( "cSiteList" );
        
        mScreen = getPreferenceManager().createPreferenceScreen( this );
        setPreferenceScreen( mScreen );
    }
    
    public void getFavoriteList()
    {
        mFavoriteList = UtilDB.select( "SELECT favoriteSeq, favoriteName FROM Favorite ORDER BY favoriteSeq ASC", null);
    }
    
    /**
     * Loads a favorite's slot rows by favoriteSeq, including favoriteSiteSeq, which
     * AddFavoriteView needs to update each row in edit mode; the result also replaces mSiteList.
     */
    public ArrayList<ContentValues> getFavoriteSiteList( String seq )
    {
        mSiteList = UtilDB.select( "SELECT (SELECT name FROM Site WHERE FavoriteSite.siteSeq = Site.siteSeq) AS name, " +
        							      "siteSeq, camera, favoriteSeq, favoriteSiteSeq FROM FavoriteSite WHERE favoriteSeq ="+seq, null );
        
        return mSiteList;
    }
    
    /**
     * Loads the same slot rows but adds the site's address, channel, port, userId and userPw from
     * Site for LiveView, and leaves out favoriteSiteSeq.
     */
    public ArrayList<ContentValues> getSiteList( String seq )
    {
		mSiteList = UtilDB.select( "SELECT (SELECT name FROM Site WHERE FavoriteSite.siteSeq = Site.siteSeq) AS name, " +
											 "(SELECT address FROM Site WHERE Site.siteSeq = FavoriteSite.siteSeq) AS address, " +
										     "(SELECT channel FROM Site WHERE Site.siteSeq = FavoriteSite.siteSeq) AS channel, " +
										     "(SELECT port FROM Site WHERE Site.siteSeq = FavoriteSite.siteSeq) AS port, " +
										     "(SELECT userId FROM Site WHERE Site.siteSeq = FavoriteSite.siteSeq) AS userId, " +
										     "(SELECT userPw FROM Site WHERE Site.siteSeq = FavoriteSite.siteSeq) AS userPw, " +
										     "siteSeq, camera, favoriteSeq FROM FavoriteSite WHERE favoriteSeq ="+seq, null );
		
		return mSiteList;
    }

	@Override
	protected void onResume() {
		super.onResume();

		// Cleared and refilled on every resume and on every mode switch.
		mPrefList = new ArrayList<PreferenceScreen>();
		mScreen.removeAll();

		getFavoriteList();
		
		PreferenceScreen addPref = getPreferenceManager().createPreferenceScreen( this );
		addPref.setTitle( R.string.add_site );
		addPref.setWidgetLayoutResource( R.layout.detail_image );
		addPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				Intent intent = new Intent( FavoriteView.this, AddFavoriteView.class );
				intent.putExtra( "mSiteList", cSiteList );
		        startActivity( intent );
				return true;
			}
		});
		mScreen.addPreference( addPref );
		
        for( int i = 0; i < mFavoriteList.size(); i++ )
        {
        	final ContentValues v = mFavoriteList.get(i);
        	
        	PreferenceScreen pref = getPreferenceManager().createPreferenceScreen( this );
        	// The key holds favoriteSeq, which both click handlers use to load this favorite's
        	// slots.
        	pref.setKey( v.getAsString("favoriteSeq") );
        	pref.setTitle( v.getAsString("favoriteName") );
	        
	        if( mEditMode )
	        {
		    	pref.setWidgetLayoutResource( R.layout.detail_image );
		        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						Intent intent = new Intent( FavoriteView.this, AddFavoriteView.class );
						// The captured row holds favoriteSeq and favoriteName, which
						// AddFavoriteView edits and writes back to Favorite.
						intent.putExtra( "mFavorite", v );
	                	intent.putExtra( "mSiteList", getFavoriteSiteList( arg0.getKey() ));
	                	intent.putExtra( "mEditMode", mEditMode );
	                	
						startActivity( intent );
						
						return true;
					}
		        });
	        }
	        else
	        {
	        	pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference pref) {
						Intent intent = new Intent( FavoriteView.this, LiveView.class );
		        		intent.putParcelableArrayListExtra( "mSiteList", getSiteList(pref.getKey()) );
		        		startActivity( intent );
						overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right );
		        		
		        		// This screen ends once LiveView has started.
		        		finish();
	            		return true;
					}
				});
	        }
	        
	        mScreen.addPreference( pref );
	        mPrefList.add( pref );
        }
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent( this, LiveView.class );
		// Backing out opens LiveView with a null site list instead of a favorite's sites.
		intent.putParcelableArrayListExtra( "mSiteList", null );
		startActivity( intent );
		overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right );
		
		finish();
	}
	
	@Override
    protected void onPause()
    {
		super.onPause();
    	
    }
    
    @Override
    protected void onDestroy()
    {
		super.onDestroy();
    	
        ProcessManager.getInstance().deleteActivity( this );
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// The menu shows Done while editing and Edit otherwise.
    	if( mEditMode )
    	{
    		menu.clear();
    		menu.add( R.string.done ); 
    	}
    	if( !mEditMode )
    	{
    		menu.clear();
    		menu.add( R.string.edit ); 
    	}
    	
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Any item toggles the mode, and onResume is called directly to rebuild the rows with the
    	// click handlers for the new mode.
    	mEditMode = !mEditMode;
    	
    	// Rebuild the list for the new mode
    	onResume();
    	
		return true;
	}
}
