/*
 * Dialog preference that adds or edits one row of the Site table through a six-field form. The
 * two-argument constructor opens an empty add form; the three-argument one switches to edit mode
 * for a given siteSeq. onCreateDialogView builds the fields and then, in edit mode, fills them
 * from the database. onClick checks the name, writes or deletes rows, and then calls
 * delegate.loadSiteData. The delegate must therefore be set before a button is pressed.
 */
package com.dortevio.setting;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dortevio.R;
import com.dortevio.ui.UEditText;
import com.dortevio.ui.UScrollView;
import com.dortevio.ui.UTextView;
import com.dortevio.ui.UView;
import com.dortevio.util.GreamCommonUtil;
import com.dortevio.util.UtilDB;

import java.util.ArrayList;

public class AddSiteDialogPreference extends DialogPreference {

	UScrollView scrollView;
	RelativeLayout innerLayout;
	RelativeLayout mLayout;
	EditText sitenameEditText;
	EditText addressEditText;
	EditText channelEditText;
	EditText portEditText;
	EditText userNameEditText;
	EditText passwordEditText;
	SettingDelegate delegate;
	Context mContext;
	Boolean editMode =  false;
	String siteSeq;
	
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	
	public AddSiteDialogPreference(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		sharedPreferences = getContext().getSharedPreferences(
				"setting", Context.MODE_PRIVATE);
		
		mContext = context;
		editMode = false;
		setPositiveButtonText(R.string.save);
 		setNegativeButtonText(R.string.cancel);
 		setWidgetLayoutResource(R.layout.detail_image); 		
		setDialogTitle(R.string.add_site);
	}

	/**
	 * Chains to the add constructor first, then overrides its state: edit mode on, the negative
	 * button becomes delete, and the title changes.
	 */
	public AddSiteDialogPreference(Context context, AttributeSet attrs, String siteSeq) 
	{
		this(context,attrs);
		
		editMode = true;
		this.siteSeq = siteSeq;
		setNegativeButtonText(R.string.del);
		setDialogTitle(R.string.site_modify);
	}

	public SettingDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(SettingDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	protected View onCreateDialogView() 
	{
		mLayout = new RelativeLayout(mContext);
		mLayout.setBackgroundColor(Color.WHITE);

		scrollView = new UScrollView(mContext, mLayout, 800, 620, 0, 0, Gravity.TOP);
		scrollView.setScrollbarFadingEnabled(false);

		innerLayout = new RelativeLayout(mContext);
		scrollView.addView(innerLayout);

		// Each of the six rows is 100 units tall. Row 2 (channel), for example, puts its label at
		// y=215, its field at y=210 and its divider at y=300.
		for ( int i = 0 ; i < 6 ; i++ )
		{
			UTextView text = new UTextView(mContext,innerLayout,260,80,20,i*100+15);
			text.setTextSize(23.0F);
			text.setTextColor(Color.BLACK);
			if( i == 0 )
				text.setText(R.string.site_name);
			if( i == 1 )
				text.setText(R.string.address);
			if( i == 2 )
				text.setText(R.string.channel);
			if( i == 3 )
				text.setText(R.string.port);
			if( i == 4 )
				text.setText(R.string.user_name);
			if( i == 5 )
				text.setText(R.string.pw);

			UView uView = new UView(mContext, innerLayout, 800, 1, 0, i*100+100);
			uView.setBackgroundColor(Color.BLACK);

			UEditText edit = new UEditText(mContext, innerLayout, 480, 90, 260, i*100+10);
			edit.setTextSize(23.0F);
			edit.setSingleLine();

			if( i == 0 )
				sitenameEditText = edit;
			if( i == 1 )
				addressEditText = edit;
			if( i == 2 )
			{
				channelEditText = edit;
				channelEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			if( i == 3 ) 
			{
				portEditText = edit;
				// Port defaults to 3000 for a new site; in edit mode setSiteData overwrites it
				// with the stored value.
				portEditText.setText("3000");
				portEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			if( i == 4 )
				userNameEditText = edit;
			if( i == 5 ) 
			{
				passwordEditText = edit;
				PasswordTransformationMethod passwdtm = new PasswordTransformationMethod();
				passwordEditText.setTransformationMethod(passwdtm);
			}
		}


		// Must run after the loop, because it writes into the EditText fields created there; in
		// add mode it changes nothing.
		setSiteData(mContext, siteSeq);
			
		return mLayout;
	}

	public void setSiteData(Context context, String siteSeq)
	{
		if(editMode)
	    {
			// Every matching row is written into the same fields, so if several rows match, the
			// last one's values remain.
			ArrayList<ContentValues> list = UtilDB.select("Site", null, "siteSeq="+siteSeq, null);
			for ( ContentValues value : list)
			{
				sitenameEditText.setText(value.getAsString("name"));
				addressEditText.setText(value.getAsString("address"));
				channelEditText.setText(value.getAsString("channel"));
				portEditText.setText(value.getAsString("port"));
				userNameEditText.setText(value.getAsString("userId"));
				passwordEditText.setText(value.getAsString("userPw"));
			}
	    }
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
	    super.onClick(dialog, which);
	    // Positive (save) button: validate, then update or insert.
	    if (DialogInterface.BUTTON1 == which)
		{
	    	String siteName = sitenameEditText.getText().toString();
	    	// An empty name shows a toast and returns without writing or notifying the delegate.
	    	if(siteName.equals(""))
	    	{
	    		GreamCommonUtil.showToast(mContext, "Blank SiteName");
		    	return;
	    	}
	    	
	    	// A name match is accepted only when it belongs to the row being edited. In add mode
	    	// siteSeq is null, so equals is false and any existing row with that name rejects the
	    	// save.
	    	ArrayList<ContentValues> list = UtilDB.select("Site", "siteSeq", "name=?", siteName, null);
	    	if( list.size() > 0)
	    	{
	    		ContentValues c = list.get(0);
	    		if(!c.getAsString("siteSeq").equals(siteSeq))
	    		{
	    			GreamCommonUtil.showToast(mContext, "Site Name is a duplicate");
			    	return;
	    		}
	    	}

	    	ContentValues value = new ContentValues();
	    	value.put("name", siteName);
	    	value.put("address", addressEditText.getText().toString());
	    	value.put("channel", channelEditText.getText().toString());
	    	value.put("port", portEditText.getText().toString());
	    	value.put("userId", userNameEditText.getText().toString());
	    	value.put("userPw", passwordEditText.getText().toString());
	    	
	    	if(editMode)
	    	{
	    		UtilDB.update("Site", value, "siteSeq="+siteSeq, null);
	    		
	    		// The SingleSite rows for this site are removed. If any existed, they are rebuilt
	    		// from the updated channel count, so a changed channel number is reflected there.
	    		int result = UtilDB.delete("SingleSite", "siteSeq="+siteSeq, null);
	    		if(result > 0)
	    			saveSingleSite(siteSeq);
	    	
	    	}
	    	else
	    	{
	    		UtilDB.insert("Site", value);
	    		
	    	}

	    	delegate.loadSiteData(editMode);
		}

		// Negative button: in edit mode it deletes the site and its SingleSite rows; in add mode
		// it acts as a plain cancel.
		if(DialogInterface.BUTTON2 == which) 
        {
        	if(editMode)
			{
        		UtilDB.delete("Site", "siteSeq="+siteSeq, null);
        		UtilDB.delete("SingleSite", "siteSeq="+siteSeq, null);
        		
             	delegate.loadSiteData(editMode);
            }

        	
        }
	}
	
	/**
	 * Replaces the whole SingleSite table with one row per camera of the given site, inside a
	 * transaction. For example, channel 4 gives rows with camera 1, 2, 3 and 4. If the site row is
	 * not found, nothing is touched.
	 */
	public void saveSingleSite(String seq)
	{
		ArrayList<ContentValues> list = UtilDB.select("Site", "channel,name", "siteSeq="+seq, null);
    	if(list.size() > 0)
    	{
    		UtilDB.DB.beginTransaction();
    		// This clears all sites' rows, not just this one's, so afterwards the table holds only
    		// this site's cameras.
    		UtilDB.delete("SingleSite", null, null);
	    	
    		Integer channel = list.get(0).getAsInteger("channel");
	    	// A missing channel value counts as one camera.
	    	if(channel == null)
	    		channel = 1;
	    	
	       	for ( int i = 0 ; i < channel ; i++ )
			{
	       		ContentValues value = new ContentValues();
	       		value.put("siteSeq", seq);
	       		value.put("camera", i+1);
	       		
	       		UtilDB.insert("SingleSite", value);
			}
	       	UtilDB.DB.setTransactionSuccessful();
			UtilDB.DB.endTransaction();

    	}
	}
	
}
