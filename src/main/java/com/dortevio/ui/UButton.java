/*
 * A button that sizes and places itself through UiCommon's scaling helpers and can replace its
 * background with a state list built from drawable resources. Each setImg method keeps the
 * background current at call time as the default entry, so the base image must be set first.
 * Calling them again nests the earlier list inside the new one.
 */
package com.dortevio.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

@SuppressWarnings("deprecation")
public class UButton extends Button {
	Context mContext;

	/**
	 * Lays the button out with UiCommon.setLayout and the deviation and max values; the other
	 * constructor uses a pixel rectangle. Both initialise UiCommon on first use and attach to
	 * superView only when it is not null.
	 */
	public UButton(Context context,
	             ViewGroup superView, int widthDeviation, int heightDeviation, int max) {
		super(context);
		mContext = context;
		if(UiCommon.mWidth == 0) {
            UiCommon.init(context);
        }
		UiCommon.setLayout(this, widthDeviation, heightDeviation, 0, 0, max);
		if (superView != null) {
			superView.addView(this);
		}
	}

	public UButton(Context context, ViewGroup superView,
	               int x, int y, int width, int height) {
		super(context);
		mContext = context;
		if(UiCommon.mWidth == 0) {
            UiCommon.init(context);
        }
		UiCommon.setPixelLayout(this, x, y, width, height, 0, 0);
		if (superView != null) {
			superView.addView(this);
		}
	}

	public void setLayout(int x, int y, int width, int height) {
		UiCommon.setPixelLayout(this, x, y, width, height, 0, 0);
	}

    public void setLayoutFix(int width, int height, int leftMargin, int topMargin) {
        this.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) this.getLayoutParams();
        layoutParam.setMargins(leftMargin, topMargin, 0, 0);
    }
	
	public void setBottom() {
		UiCommon.setMarginBottom(this);
	}
	public void setGapBottom(int max) {
		UiCommon.setMarginGapBottom(this, max);
	}
	
	public void setGapBottomRight(int widthDeviation, int heightDeviation) {
		UiCommon.setGapBottomRight(this, widthDeviation, heightDeviation);
	}

	/**
	 * A StateListDrawable shows the first entry that matches the view's state, so a pressed button
	 * shows the resource and any other state shows the old background.
	 */
	public void setImgPressed(int id) {
		StateListDrawable sld = new StateListDrawable();
		Drawable buttonPushed = mContext.getResources().getDrawable(id);
		sld.addState(new int[] { android.R.attr.state_pressed }, buttonPushed);
		sld.addState(new int[] { -android.R.attr.state_pressed }, getBackground());
        // Below API 17 the deprecated setBackgroundDrawable is used, since setBackground is
        // missing on early platforms.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setBackgroundDrawable(sld);
        } else {
            setBackground(sld);
        }
	}

	public void setImgState(int imgPressed, int imgDisabled) {
		StateListDrawable sld = new StateListDrawable();
		Drawable buttonPushed = mContext.getResources().getDrawable(imgPressed);
		Drawable buttonDisabled = mContext.getResources().getDrawable(imgDisabled);
		// Enabled and not pressed shows the current background, pressed shows imgPressed, and
		// disabled shows imgDisabled.
		sld.addState(new int[] { -android.R.attr.state_pressed,android.R.attr.state_enabled },
				getBackground());
		// Together the three entries cover every mix of pressed and enabled, because the
		// not-pressed case splits into enabled and disabled.
		sld.addState(new int[] { android.R.attr.state_pressed }, buttonPushed);
		sld.addState(new int[] { -android.R.attr.state_enabled }, buttonDisabled);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setBackgroundDrawable(sld);
        } else {
            setBackground(sld);
        }
	}

	public void setImgSelected(int id) {
		StateListDrawable sld = new StateListDrawable();
		Drawable buttonPushed = mContext.getResources().getDrawable(id);
		// Follows setSelected rather than touch; the unselected state keeps the previous
		// background.
		sld.addState(new int[] { android.R.attr.state_selected }, buttonPushed);
		sld.addState(new int[] { -android.R.attr.state_selected },
				getBackground());
		setBackgroundDrawable(sld);
	}
}
