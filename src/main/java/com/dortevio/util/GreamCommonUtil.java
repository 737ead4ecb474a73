/*
 * Shows a short toast for the given message, centred on screen with no offset.
 */
package com.dortevio.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class GreamCommonUtil {
	
	public static void showToast(Context ctx, String message){
		
		Toast toast = Toast.makeText(ctx, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}
}
