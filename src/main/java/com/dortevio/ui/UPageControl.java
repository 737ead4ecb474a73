/*
 * Draws a row of dot images as a page indicator inside a URelativeLayout. setTotal rebuilds the
 * dots and imageList together, and setPage gives the dot at the chosen index the pressed image and
 * every other dot the normal one. The constructor builds the dots and highlights the first before
 * applying its own layout.
 */
package com.dortevio.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dortevio.R;

import java.util.ArrayList;

public class UPageControl extends URelativeLayout {
	Context mContext;
    /**
     * Dots in creation order, so index i in setPage matches the i-th dot added.
     */
    ArrayList< ImageView > imageList;
    
	public UPageControl(Context context, ViewGroup parentLayout, int width, int height, int margin_left, int margin_top, int total) { 
		super(context);
		
		mContext = context;
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		
	    imageList = new ArrayList< ImageView >();
		// imageList has to exist before setTotal fills it; setPage(0) then highlights the first
		// dot.
		this.setTotal(total);
		this.setPage(0);

		if( UiCommon.mWidth == 0 )
			UiCommon.init(context);
   		UiCommon.setPixelLayout(this, width, height, margin_left, margin_top, 0, 0);
		
		// 부모로 부터 레이아웃을 붙인다.
		if( parentLayout != null )	parentLayout.addView( this );
	}

	public void setTotal(int total) {
		// removeAllViews clears every child, not only dots, so imageList is cleared with it to
		// keep the two in step.
		this.removeAllViews();
		imageList.clear();
		
		for (int i = 0; i<total; i++) {
			// Dot i gets a left margin of 24 times its index, e.g. the third dot gets 48, and a 38
			// by 38 size, both passed to UiCommon.setPixelLayout.
			int pad = 24 * i;
			UImageView imgPoint = new UImageView(mContext, this, 38, 38, pad, 0);
			imgPoint.setImageResource(R.drawable.img_dot_normal);
			
			imageList.add(imgPoint);
		}
	}
	public void setPage(int page) {
		for( int i = 0 ; i < imageList.size() ; i++  )
		{
			ImageView img = imageList.get(i);
		
			// A page outside 0 to size minus 1 matches no dot, so all dots show the normal image.
			if( page == i )
				img.setImageResource( R.drawable.img_dot_pressed ); 
			else
				img.setImageResource( R.drawable.img_dot_normal ); 				
		}		
	}
	
    @Override
    public void setLayout( int width, int height, int margin_left, int margin_top) { 
    	UiCommon.setPixelLayout(this, width, height, margin_left, margin_top, 0, 0);
    }
    @Override
    public void setBottom() {
    	UiCommon.setMarginBottom(this);
    }    
    @Override
    public void setGapBottom(int gap) {
    	UiCommon.setMarginGapBottom(this, gap);
    }
    public void setGapBottomRight(int bottom, int right) {
    	UiCommon.setGapBottomRight(this, bottom, right);
    }    
}
