/*
 * Reads screen size, orientation and density through the given context, and converts sizes with
 * them. The scaling helpers check the default display width on each call: at exactly 320 pixels
 * they shrink the input, and at any other width they return it unchanged.
 */
package com.dortevio.util;

import android.content.Context;
import android.content.res.Configuration;
import android.view.WindowManager;

public class GreamUtil {
	
	public static int getWidth(Context context){		
		return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();		
	}
	
	public static int getHeight(Context context){
		return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
	}
	
	public static int getScreenMode(Context context){
		
		Configuration config = context.getResources().getConfiguration();
		
		return config.orientation;
	}
	
	public static float getDensity(Context context){
		return context.getResources().getDisplayMetrics().density;
	}
	
	public static int dipToPixel(Context context, int dip) {
		
		// Adds 0.5 before the int cast truncates, so a non-negative result rounds to nearest: dip
		// 10 at density 1.5 gives 15.5, which becomes 15.
		return (int)(dip * getDensity(context) + 0.5f);
	}
	
	public static int pixelToDip(Context context, int pixel){

		return (int)(pixel / getDensity(context) + 0.5f);
	}
	
	public static int getPixelWidth(Context context, int newDipUnitPixel){
		
		// Only a width of exactly 320 scales, to two thirds: 90 becomes 60.
		if(GreamUtil.getWidth(context) == 320)
			return (int)Math.round(newDipUnitPixel * 2.0 / 3.0);
		
		return newDipUnitPixel;
	}
	
	public static int getPixelHeight(Context context, int newDipUnitPixel){
		
		// The check uses the width, not the height; the scale is three fifths, so 100 becomes 60.
		if(GreamUtil.getWidth(context) == 320)
			return (int)Math.round(newDipUnitPixel * 3.0 / 5.0);
		
		return newDipUnitPixel;
	}
	
	public static float getTextSize(Context context, float newDpUnitTextSize){	
		
		// Subtracts a fixed 1.5 instead of scaling: 14 becomes 12.5.
		if(GreamUtil.getWidth(context) == 320)
			return newDpUnitTextSize - 1.5f;
		
		return newDpUnitTextSize;
	}
}
