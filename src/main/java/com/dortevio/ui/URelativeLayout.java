/*
 * Base RelativeLayout for this UI package: its constructors call UiCommon.init while
 * UiCommon.mWidth reads 0, apply an optional layout through UiCommon and then join the given
 * parent. The one-argument constructor only does the init check, leaving sizing and attachment to
 * the caller, as UPageControl does. The remaining methods re-apply layout through UiCommon or
 * install RelativeLayout.LayoutParams directly, and subclasses may override them.
 */
package com.dortevio.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class URelativeLayout extends RelativeLayout {
	Context mContext;

	/**
	 * Sets no layout params and joins no parent.
	 */
	public URelativeLayout(Context context) {
		super(context);

        mContext = context;
		if( UiCommon.mWidth == 0 ) UiCommon.init(context);
	}

    public URelativeLayout(Context context, ViewGroup parentLayout, int margin_left, int margin_top, int align) {
        super(context);

        mContext = context;
        if( UiCommon.mWidth == 0 ) UiCommon.init(context);
        UiCommon.setLayout(this, margin_left, margin_top, 0, 0, align);

        // A null parent leaves the layout detached for the caller to add.
        if( parentLayout != null ) parentLayout.addView(this);
    }

	public URelativeLayout(Context context, ViewGroup parentLayout, int width, int height, int margin_left, int margin_top, int align) {
		super(context);
		
		mContext = context;		
		if( UiCommon.mWidth == 0 ) UiCommon.init(context);
   		UiCommon.setPixelLayout(this, width, height, margin_left, margin_top, 0, 0, align);
		
		if( parentLayout != null ) parentLayout.addView( this );
	}

    public URelativeLayout(Context context, ViewGroup parentLayout, int width, int height, int margin_left, int margin_top) {
        super(context);

        mContext = context;
        if( UiCommon.mWidth == 0 )	UiCommon.init(context);
        UiCommon.setPixelLayout(this, width, height, margin_left, margin_top, 0, 0);

        if( parentLayout != null ) parentLayout.addView( this );
    }

    public void setBottom() { UiCommon.setMarginBottom(this); }
    public void setGapBottom(int gap) { UiCommon.setMarginGapBottom(this, gap); }

    public void setLayout(int width, int height, int margin_left, int margin_top) {
        UiCommon.setPixelLayout(this, width, height, margin_left, margin_top, 0, 0);
    }

    public void setLayoutFix(int width, int height, int margin_left, int margin_top) {
        // The nested LayoutParams here is RelativeLayout's own; sizes and margins skip UiCommon,
        // and right and bottom margins are set to 0.
        this.setLayoutParams(new LayoutParams(width, height));

        LayoutParams layoutParam = (LayoutParams)this.getLayoutParams();
        layoutParam.setMargins(margin_left, margin_top, 0, 0);
    }

    public void setRateLayout(int width, int height, int margin_left, int margin_top, int align) {
        UiCommon.setRatePixelLayout(this, width, height, margin_left, margin_top, 0, 0, align);
    }
}
