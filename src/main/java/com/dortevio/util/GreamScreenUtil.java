package com.dortevio.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class GreamScreenUtil {
	
	/** 화면의 가로폭을 반환하는 함수
	 * @param context 함수를 호출할 액티비티
	 * @return 화면의 가로폭 픽셀 단위 값
	 */
	@SuppressWarnings("deprecation")
	public static int getWidth(Context context){		
		// Pixel width of the default display in its current rotation, so the value changes when
		// the device turns.
		return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();		
	}
	
	/** 화면의 세로폭을 반환하는 함수
	 * @param context 함수를 호출할 액티비티
	 * @return 화면의 세로폭 픽셀 단위 값
	 */
	@SuppressWarnings("deprecation")
	public static int getHeight(Context context){
		return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
	}
	
	/** 현재 화면 모드를 반환하는 함수
	 * @param context 함수를 호출할 액티비티
	 * @return 화면 모드에 맞는 값
	 */
	public static int getScreenMode(Context context){
		
		Configuration config = context.getResources().getConfiguration();
		
		// Returns a Configuration.ORIENTATION_* constant, not a size.
		return config.orientation;
	}
	
	/** 현재 폰의 밀도를 반환하는 함수
	 * @param context 함수를 호출할 액티비티
	 * @return 현재 폰의 밀도
	 */
	public static float getDensity(Context context){
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		return metrics.density;
	}
	
	/** dip를 픽셀로 바꾸는 함수
	 * @param context 함수를 호출할 액티비티
	 * @param dip 픽셀로 바꿀 dip 값
	 * @return 변환된 픽셀 값
	 */
	public static int dipToPixel(Context context, int dip) {
		
		// Adding 0.5 before truncating rounds to the nearest pixel for non-negative input: 5 dip
		// at density 1.5 gives 7.5 + 0.5 = 8.
		return (int)(dip * getDensity(context) + 0.5f);
	}
	
	/** 픽셀을 dip로 바꾸는 함수
	 * @param context 함수를 호출할 액티비티
	 * @param pixel dip로 바꿀 픽셀 값
	 * @return 변환된 dip 값
	 */
	public static int pixelToDip(Context context, int pixel){

		return (int)(pixel / getDensity(context) + 0.5f);
	}
	
	/** 새 루트의 가로폭을 바꿔는 함수
	 * @param context 함수를 호출할 액티비티
	 * @param newDipUnitPixel 바꿀 가로폭
	 * @return 바뀐 픽셀 값
	 */
	public static int getPixelWidth(Context context, int newDipUnitPixel){
		
		// Scaling applies only when the reported width is exactly 320 pixels, e.g. 90 becomes 60;
		// every other width returns the input unchanged.
		if(getWidth(context) == 320)
			return (int)Math.round(newDipUnitPixel * 2.0 / 3.0);
		
		return newDipUnitPixel;
	}
	
	/** 새 루트의 세로폭을 바꿔는 함수
	 * @param context 함수를 호출할 액티비티
	 * @param newDipUnitPixel 바꿀 세로폭
	 * @return 바뀐 픽셀 값
	 */
	public static int getPixelHeight(Context context, int newDipUnitPixel){
		
		// Tests the width, not the height; at width 320, 100 becomes 60.
		if(getWidth(context) == 320)
			return (int)Math.round(newDipUnitPixel * 3.0 / 5.0);
		
		return newDipUnitPixel;
	}
	
	/** 스케일 및 LandSacpe 에 맞는 Text 사이즈를 반환하는 함수
	 * @param context 함수를 호출할 액티비티
	 * @param newDpUnitTextSize dp 바꿀 Text 사이즈
	 * @return 바뀐 Text 사이즈
	 */
	public static float getTextSize(Context context, float newDpUnitTextSize){	
		
		// At width 320, 14 becomes 12.5.
		if(getWidth(context) == 320)
			return newDpUnitTextSize - 1.5f;
		
		return newDpUnitTextSize;
	}
}
