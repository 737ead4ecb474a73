/*
 * Spinner placed like the other widgets in this package: each constructor calls UiCommon.init
 * while UiCommon.mWidth reads 0, applies a layout through UiCommon and then joins a non-null
 * parent. Later calls re-lay it out with or without an alignment, or through
 * UiCommon.setRatePixelLayout.
 */
package com.dortevio.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Spinner;

public class USpinner extends Spinner {
	Context mContext;
	
	public USpinner(Context context, ViewGroup parentLayout, int margin_left, int margin_top, int align) {
		super(context);
		
		mContext = context;		
		if( UiCommon.mWidth == 0 )
			UiCommon.init(context);
   		UiCommon.setLayout(this, margin_left, margin_top, 0, 0, align);
		
		// With a null parent the spinner stays detached.
		if( parentLayout != null )	parentLayout.addView( this );
	}

	public USpinner(Context context, ViewGroup parentLayout, int width, int height, int margin_left, int margin_top) {
		super(context);
		
		mContext = context;		
		if( UiCommon.mWidth == 0 )	UiCommon.init(context);
   		// This constructor passes no alignment, unlike the margin-only one above.
   		UiCommon.setPixelLayout(this, width, height, margin_left, margin_top, 0, 0);
		
		if( parentLayout != null ) parentLayout.addView( this );
	}

    public void setLayout( int width, int height, int margin_left, int margin_top) { 
    	UiCommon.setPixelLayout(this, width, height, margin_left, margin_top, 0, 0);
    }
    public void setLayout(int width, int height, int margin_left, int margin_top, int align) {
        UiCommon.setPixelLayout(this, width, height, margin_left, margin_top, 0, 0, align);
    }
    public void setRateLayout(int width, int height, int margin_left, int margin_top, int align) {
        UiCommon.setRatePixelLayout(this, width, height, margin_left, margin_top, 0, 0, align);
    }
}
