/*
 * A launch screen that prepares local storage and settings and then moves on to the login or live
 * screen. onCreate seeds two database tables on a worker thread, but only while they are empty,
 * and writes default values for any preference keys that are missing. It also shows a full-screen
 * background image. Each onResume can import a site from the launching intent's URI into the Site
 * table and rebuild SingleSite with one row per camera. It then posts a delayed jump to the next
 * screen. The shared handler and moveRunnable let onResume and onDestroy cancel a pending jump.
 */
package com.dortevio;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dortevio.live.LiveView;
import com.dortevio.setting.LoginView;
import com.dortevio.ui.UImageView;
import com.dortevio.util.ProcessManager;
import com.dortevio.util.UtilDB;

import java.util.ArrayList;

public class DortevioViewer extends Activity {
	Context mContext = null;
	Handler handler = null;
	/**
	 * Pending navigation posted by onResume, kept so it can be removed before a new one is posted
	 * and when the activity is destroyed.
	 */
	Runnable moveRunnable = null;
	
	Uri mUri = null;
	
	//For view layout.
	RelativeLayout mLayout = null;
	UImageView mBg = null;
	Boolean flag = false;
	SharedPreferences sharedPreferences = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mContext = this;
        
        // Paired with deleteActivity in onDestroy, so ProcessManager holds this activity only
        // while it exists.
        ProcessManager.getInstance().addActivity(this);
        
        // Android requires requestWindowFeature before setContentView, so this must stay ahead of
        // the layout setup at the end of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //for launch time
        handler = new Handler();
        //for check login
        sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
        
        //DB Initialize
        UtilDB.initDB(mContext, "com.dortevio", "dortevio1.sqlite");
        
        // Seeding runs off the main thread inside one transaction; an exception skips
        // setTransactionSuccessful, so endTransaction rolls back every seed insert together.
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
			        UtilDB.DB.beginTransaction();
			        //Multiple table Initialize
			        ArrayList<ContentValues> list = UtilDB.select("MultipleSite", "multipleSiteSeq", null, null);
			        // An empty table means first run, so the 32 placeholder rows are inserted once
			        // and never duplicated on later launches.
			        if(list.size() == 0){
			        	for(int i=0; i<32; i++){
			        		ContentValues multipleValue = new ContentValues();
				        	multipleValue.put("siteSeq", 999);
				        	multipleValue.put("camera", "");
				        	UtilDB.insert("MultipleSite", multipleValue);
			        	}
			        }
			        
			        //Search table Initialize
			        ArrayList<ContentValues> searchList = UtilDB.select("SearchSite", "searchSiteSeq", null, null);
			        // Seeds exactly one row with searchSiteSeq 1 and siteSeq 0, again only when
			        // the table is empty.
			        if(searchList.size() == 0){
			        	ContentValues searchValue = new ContentValues();
				       	searchValue.put("searchSiteSeq", 1);
				       	searchValue.put("siteSeq", 0);
				       	searchValue.put("camera", "");
				        UtilDB.insert("SearchSite", searchValue);
			        }
			        
			        UtilDB.DB.setTransactionSuccessful();
				}catch(Exception ex){
					Log.d("Test", "initDB() : Exception");
				}finally{
					UtilDB.DB.endTransaction();
				}
			}
		}).start();
        
        //Default Settings Values
        
        sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
        // Each key is written only if absent, so values the user has changed survive later
        // launches.
        SharedPreferences.Editor initEditor = sharedPreferences.edit();
        if(!sharedPreferences.contains("Login")){
        	initEditor.putBoolean("Login", false);
        }
        if(!sharedPreferences.contains("PassWord")){
        	initEditor.putString("PassWord", "");
        }
        if(!sharedPreferences.contains("SingleSite")){
        	initEditor.putString("SingleSite","");
        }
        if(!sharedPreferences.contains("SiteConnectionMode")){
        	initEditor.putString("SiteConnectionMode", "Single");
        }
        if(!sharedPreferences.contains("SiteName")){
        	initEditor.putBoolean("SiteName", true);
        }
        if(!sharedPreferences.contains("CameraNumber")){
        	initEditor.putBoolean("CameraNumber", true);
        }
        if(!sharedPreferences.contains("CameraName")){
        	initEditor.putBoolean("CameraName", true);
        }
        if(!sharedPreferences.contains("DateTime")){
        	initEditor.putBoolean("DateTime", true);
        }
        
        // commit writes synchronously, so the defaults are stored before onResume reads "Login".
        initEditor.commit();
        
        mLayout = new RelativeLayout(this);
        mBg = new UImageView(this, mLayout);
        mBg.setImageResource(R.drawable.default1);
        mBg.setFullScreen(true);
        setContentView(mLayout);
        
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        // Get values
    	Intent mIntent = this.getIntent();
    	mUri = mIntent.getData();
    	
    	try{
    		UtilDB.DB.beginTransaction();
    		// Only an intent URI with this exact path imports a site. Otherwise the transaction
    		// commits with no changes.
    		if(mUri != null && mUri.getPath().equals("/WestecApp")){
    			String siteName = mUri.getQueryParameter("Site_Name");
    			String ipAddress = mUri.getQueryParameter("IP_Address");
    			String port = mUri.getQueryParameter("Port");
    			String login = mUri.getQueryParameter("Login");
    			String password = mUri.getQueryParameter("Password");
    			String numCams = mUri.getQueryParameter("Num_Cams");
    			
    			
    			// A non-empty result means a site with the same name already exists, so that row
    			// is replaced instead of duplicated.
    			ArrayList<ContentValues> list = UtilDB.select("Site", "*", "name=?", siteName, null);
    			if(list.size() > 0){
    				//기존에 있던 값이니 삭제 하고 다시 저장
    				String seq = list.get(0).getAsString("siteSeq");
    				// The concatenated seq came from the database row just read. SingleSite is
    				// cleared completely because it holds the camera rows of only one site at a
    				// time.
    				UtilDB.delete("Site", "siteSeq="+seq, null);
    				UtilDB.delete("SingleSite", null, null);
    				
    				ContentValues value = new ContentValues();
	    			value.put("name", siteName);
	    			value.put("address", ipAddress);
	    			value.put("channel", numCams);
	    			value.put("port", port);
	    			value.put("userId", login);
	    			value.put("userPw", password);
	    			UtilDB.insert("Site", value);
	    			
	    			// The site is read back by name to get the siteSeq of the row just inserted,
	    			// because the insert does not set siteSeq.
	    			ArrayList<ContentValues> siteList = UtilDB.select("Site", "*", "name=?", siteName, null);
	    			if(siteList.size() > 0){
	    				// channel holds Num_Cams, and a missing value counts as one camera. For
	    				// example, Num_Cams=4 gives SingleSite rows with camera 1, 2, 3 and 4, all
	    				// with this siteSeq.
	    				Integer cam = siteList.get(0).getAsInteger("channel");
	    				String siteSeq = siteList.get(0).getAsString("siteSeq");
	    				if(cam == null){
	    					cam = 1;
	    				}
	    				for(int i = 0; i < cam; i++){
	    					ContentValues camera = new ContentValues();
	    					camera.put("siteSeq", siteSeq);
	    					camera.put("camera", (i+1));
	    					UtilDB.insert("SingleSite", camera);
	    				}
	    			}
	    			
    			}else{
    				Log.d("Test", "현재 중복 없음:"+siteName);
    				ContentValues value = new ContentValues();
	    			value.put("name", siteName);
	    			value.put("address", ipAddress);
	    			value.put("channel", numCams);
	    			value.put("port", port);
	    			value.put("userId", login);
	    			value.put("userPw", password);
	    			UtilDB.insert("Site", value);
	    			
	    			ArrayList<ContentValues> siteList = UtilDB.select("Site", "siteSeq,channel", "name=?", siteName, null);
	    			if(siteList.size() > 0){
	    				// In the new-site branch, SingleSite is cleared only after the inserted
	    				// site is found, so a failed lookup leaves the old camera rows in place.
	    				UtilDB.delete("SingleSite", null, null);
	    				Integer cam = siteList.get(0).getAsInteger("channel");
	    				String siteSeq = siteList.get(0).getAsString("siteSeq");
	    				if(cam == null){
	    					cam = 1;
	    				}
	    				for(int i = 0; i < cam; i++){
	    					ContentValues camera = new ContentValues();
	    					camera.put("siteSeq", siteSeq);
	    					camera.put("camera", (i+1));
	    					UtilDB.insert("SingleSite", camera);
	    				}
	    				
	    				Log.d("Test", "SingleSite 추가");
	    			}
    			}
    		}
    		UtilDB.DB.setTransactionSuccessful();
    	}catch(Exception ex){
    		Log.d("Test", "initDB() : Exception");
    	}finally{
    		UtilDB.DB.endTransaction();
    	}
        
        //Preference loading
        handler.removeCallbacks(moveRunnable);
        // Defaults to true, so a missing key sends the user to the login screen.
        Boolean isLogin = sharedPreferences.getBoolean("Login", true);
    	
        if(isLogin == true){
			moveRunnable = new Runnable() {
				public void run() {
					startActivity(new Intent(DortevioViewer.this, LoginView.class));
					finish();
				}
			};
		}else{
			moveRunnable = new Runnable() {
				public void run() {
					startActivity(new Intent(DortevioViewer.this, LiveView.class));
					finish();
				}
			};
		}
		// The jump runs after 1500 ms. Each runnable calls finish(), so this screen does not stay
		// on the back stack.
		handler.postDelayed(moveRunnable, 1500);
        
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	ProcessManager.getInstance().deleteActivity(this);
    	Log.d("Test", "onDestroy()");
    	// Cancels a navigation that has not run yet, so no next screen starts after this activity
    	// is gone.
    	handler.removeCallbacks(moveRunnable);
    	finish();
    }
    
    @Override
    public void onBackPressed() {
    	// Back simply closes the launch screen, and onDestroy then cancels the pending jump.
    	finish();
    }
}
