/*
 * TextView that is sized through UiCommon at construction, joins a non-null parent and routes text
 * sizes through UiCommon.getTextSize.
 */
package com.dortevio.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UTextView extends TextView {
	Context mContext;

	public UTextView(Context context, ViewGroup parentLayout, int width, int height, int margin_left, int margin_top) {
		super(context);
		
		mContext = context;
		if( UiCommon.mWidth == 0 )	UiCommon.init(context);
   		UiCommon.setPixelLayout(this, width, height, margin_left, margin_top, 0, 0);
		
		if( parentLayout != null )	parentLayout.addView( this );
	}
	
    public void setLayout( int width, int height, int margin_left, int margin_top) { 
    	UiCommon.setPixelLayout(this, width, height, margin_left, margin_top, 0, 0);
    }

    public void setLayoutFix(int width, int height, int margin_left, int margin_top) {
        // Sizes and margins are used as given rather than through UiCommon; the parent must be a
        // RelativeLayout for these params to take effect.
        this.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)this.getLayoutParams();
        layoutParam.setMargins(margin_left, margin_top, 0, 0);
    }

    /**
     * Only this one-argument overload converts the size; TextView's setTextSize(int, float) still
     * takes its value unchanged, and the converted value here is read in scaled pixels.
     */
    @Override
    public void setTextSize(float sizePixel) {
    	super.setTextSize(UiCommon.getTextSize(sizePixel));
    } 	
    public void setBottom() {
    	UiCommon.setMarginBottom(this);
    }
    public void set720pGap(int gap) {
        UiCommon.set720pGap(this, gap);
    }
}
