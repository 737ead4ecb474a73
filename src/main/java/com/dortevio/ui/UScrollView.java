/*
 * ScrollView whose constructors call UiCommon.init while UiCommon.mWidth reads 0, lay the view out
 * through UiCommon, either by margins and alignment alone or with an explicit size, and then add
 * it to the parent when one is given.
 */
package com.dortevio.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class UScrollView extends ScrollView {
	Context mContext;

	public UScrollView(Context context, ViewGroup parentLayout, int margin_left, int margin_top, int align) {
		super(context);
		
		mContext = context;		
		if( UiCommon.mWidth == 0 )	UiCommon.init(context);
   		// Zero right and bottom margins are passed along with the caller's left and top margins.
   		UiCommon.setLayout(this, margin_left, margin_top, 0, 0, align);
		
		if( parentLayout != null ) parentLayout.addView( this );
	}

	public UScrollView(Context context, ViewGroup parentLayout, int width, int height, int margin_left, int margin_top, int align) {
		super(context);
		
		mContext = context;		
		if( UiCommon.mWidth == 0 ) UiCommon.init(context);
   		UiCommon.setPixelLayout(this, width, height, margin_left, margin_top, 0, 0, align);
		
		if( parentLayout != null ) parentLayout.addView( this );
	}

    public void setLayout(int width, int height, int margin_left, int margin_top, int align) {
        UiCommon.setPixelLayout(this, width, height, margin_left, margin_top, 0, 0, align);
    }
}
