/*
 * Password gate shown as a single preference entry. It calls UtilDB.initDB before anything else
 * and registers with ProcessManager. On OK the typed text is compared with the "PassWord" value in
 * the "setting" preferences. A match opens LiveView; a mismatch shows an alert and leaves the
 * screen open.
 */
package com.dortevio.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;

import com.dortevio.R;
import com.dortevio.live.LiveView;
import com.dortevio.util.ProcessManager;
import com.dortevio.util.UtilDB;

public class LoginView extends PreferenceActivity {

	PreferenceScreen aboutPref; 
    PreferenceCategory siteListCate;
    PreferenceCategory siteConnectionCategory;
    CheckBoxPreference siteNameCheckBox;
    CheckBoxPreference cameraNumberCheckBox;
    CheckBoxPreference cameraNameCheckBox;
    CheckBoxPreference dateTimeCheckBox;
    CheckBoxPreference loginCheckBox;
    ListPreference singlePref;
    AddSiteDialogPreference addSitePref;
    EditTextPreference editTextPref;
    Handler handler;
    Runnable moveRunnable;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    AlertDialog.Builder alert;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 
		 UtilDB.initDB(this, "com.dortevio", "dortevio1.sqlite");
		 
		 ProcessManager.getInstance().addActivity(this);
		 setTitle(R.string.login);

		 sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
		 
		 PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		 alert = new AlertDialog.Builder(this);
		 
		editTextPref = new EditTextPreference(this) 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
    			super.onClick(dialog, which);
    			
    			if(DialogInterface.BUTTON1 == which) 
    			{
    				String pw = editTextPref.getEditText().getText().toString();
    				// The default is an empty string, so when no password has been saved, an empty
    				// entry is accepted.
    				String password = sharedPreferences.getString("PassWord", "");
    				if(pw.equals(password))
					{
    					// Finishing before starting LiveView removes this screen from the back
    					// stack, so pressing back from LiveView does not return here.
    					finish();
    					startActivity(new Intent(LoginView.this, LiveView.class));
    				}
    				else
    				{
    					// The same builder is reused; each failure sets the message and button
    					// again and creates a fresh dialog.
    					LoginView.this.alert.setMessage(R.string.check_pw);
    					LoginView.this.alert.setPositiveButton(R.string.done, null);
    					LoginView.this.alert.create().show();
    				}
    			}
    		}
    	};
    	editTextPref.getEditText().setSingleLine();
    	PasswordTransformationMethod passwdtm = new PasswordTransformationMethod();
     	editTextPref.getEditText().setTransformationMethod(passwdtm);
     	// The password input type together with the transformation method masks the typed
     	// characters.
     	editTextPref.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
     	editTextPref.setDialogTitle(R.string.pw);
     	editTextPref.setTitle(R.string.pw);
     	editTextPref.setWidgetLayoutResource(R.layout.detail_image);
     	root.addPreference(editTextPref);

     	setPreferenceScreen(root);
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		ProcessManager.getInstance().deleteActivity(this);
	}
}
