/*
 * Shows one fixed image in a relative layout under the about title. It registers itself with the
 * ProcessManager singleton in onCreate and removes itself in onDestroy, so the two calls stay
 * paired.
 */
package com.dortevio.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dortevio.R;
import com.dortevio.util.ProcessManager;

public class AboutView extends Activity {

	RelativeLayout.LayoutParams layoutParam;
	RelativeLayout layout; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{ 
		 super.onCreate(savedInstanceState);
		 ProcessManager.getInstance().addActivity(this);
		 setTitle(R.string.about);
		 
	     layout = new RelativeLayout(this);
	     
	     ImageView image = new ImageView(this);
	     image.setImageResource(R.drawable.default1); 
	     layout.addView(image);
	     setContentView(layout);    
    }
	
	@Override
   	protected void onDestroy() {
		super.onDestroy();
		ProcessManager.getInstance().deleteActivity(this);
		
	}
}
