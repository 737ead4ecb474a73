/*
 * Plain View laid out through UiCommon, added to a non-null parent, and given state-driven
 * backgrounds. setImgPressed and setImgSelected each wrap the current background in a
 * StateListDrawable with one image for the pressed or the selected state.
 */
package com.dortevio.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;

public class UView extends View {
	Context mContext;

	public UView(Context context, ViewGroup parentLayout, int margin_left, int margin_top, int align) {
		super(context);
		
		mContext = context;		
		if( UiCommon.mWidth == 0 )	UiCommon.init(context);
   		UiCommon.setLayout(this, margin_left, margin_top, 0, 0, align);
		
		if( parentLayout != null ) parentLayout.addView( this );
	}

	public UView(Context context, ViewGroup parentLayout, int width, int height, int margin_left, int margin_top) {
		super(context);
		
		mContext = context;		
		if( UiCommon.mWidth == 0 )	UiCommon.init(context);
   		UiCommon.setPixelLayout(this, width, height, margin_left, margin_top, 0, 0);
		
		if( parentLayout != null ) parentLayout.addView( this );
	}

    public void setImgPressed(int imgPressed) {
        StateListDrawable sld = new StateListDrawable();

        Drawable drawPushed = mContext.getResources().getDrawable(imgPressed);

        // The first matching entry wins, so the pressed image is checked first and the background
        // read at call time covers the rest; calling this again nests the earlier list.
        sld.addState(new int[]{android.R.attr.state_pressed}, drawPushed);
        sld.addState(new int[]{-android.R.attr.state_pressed}, this.getBackground());

        // Unlike UImageView, no SDK check chooses between setBackgroundDrawable and setBackground
        // here.
        this.setBackgroundDrawable(sld);
    }

    public void setImgSelected(int imgSelected) {
        StateListDrawable sld = new StateListDrawable();

        Drawable drawPushed = mContext.getResources().getDrawable(imgSelected);
        // The selected image shows while the view is selected, e.g. after setSelected(true);
        // otherwise the earlier background shows.
        sld.addState(new int[]{android.R.attr.state_selected}, drawPushed);
        sld.addState(new int[]{-android.R.attr.state_selected}, this.getBackground());

        this.setBackgroundDrawable(sld);
    }
}
