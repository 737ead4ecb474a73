/*
 * Wraps ImageView so each instance is sized and placed through the shared UiCommon helpers and,
 * when given a parent, attaches itself at construction. Each constructor calls UiCommon.init while
 * UiCommon.mWidth reads 0, then applies a layout, then adds the view to the parent. Later setters
 * relay re-layouts to UiCommon, while setLayoutFix and setFullScreen install
 * RelativeLayout.LayoutParams directly. setImgPressed and setImgState wrap the current background
 * in a StateListDrawable.
 */
package com.dortevio.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class UImageView extends ImageView {
	/**
	 * Kept so setFullScreen and the image setters can reach screen sizes and resources after
	 * construction.
	 */
	Context mContext;

    /**
     * Passes margins 0,0 and align Gravity.TOP to UiCommon.setLayout, with no explicit size.
     */
    public UImageView(Context context, ViewGroup parentLayout) {
        this(context, parentLayout, 0, 0, Gravity.TOP);
    }

    public UImageView(Context context, ViewGroup parentLayout, int margin_left, int margin_top, int align) {
        super(context);

        mContext = context;
        // UiCommon.init runs only while the shared mWidth reads 0, and always before the layout
        // call below.
        if (UiCommon.mWidth == 0) UiCommon.init(context);
        UiCommon.setLayout(this, margin_left, margin_top, 0, 0, align);

        // A null parent leaves the view detached for the caller to add; otherwise it is added only
        // after its layout has been applied.
        if (parentLayout != null) parentLayout.addView(this);
    }

    public UImageView(Context context, ViewGroup parentLayout, int width, int height, int margin_left, int margin_top) {
        super(context);

        mContext = context;
        if (UiCommon.mWidth == 0) UiCommon.init(context);
        UiCommon.setPixelLayout(this, width, height, margin_left, margin_top, 0, 0);

        if (parentLayout != null) parentLayout.addView(this);
    }

    public void setLayout(int width, int height, int margin_left, int margin_top, int align) {
        UiCommon.setPixelLayout(this, width, height, margin_left, margin_top, 0, 0, align);
    }

    public void setLayoutFix(int width, int height, int margin_left, int margin_top) {
    	// Width, height and margins are used as given, not passed through UiCommon, and right and
    	// bottom margins are forced to 0; the parent must be a RelativeLayout for these params to
    	// apply.
    	this.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
    	
        // getLayoutParams returns the object just set, so this cast cannot fail and the margins
        // land on it.
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)this.getLayoutParams();
        layoutParam.setMargins(margin_left, margin_top,0,0);
    }

    public void setRateLayout(int width, int height, int margin_left, int margin_top, int align) {
        UiCommon.setRatePixelLayout(this, width, height, margin_left, margin_top, 0, 0, align);
    }

    public void setLayout(int width, int height, int margin_left, int margin_top) {
        UiCommon.setPixelLayout(this, width, height, margin_left, margin_top, 0, 0);
    }

    public void setBottom() {
        UiCommon.setMarginBottom(this);
    }
    public void setGapBottomRight(int bottom, int right) {
        UiCommon.setGapBottomRight(this, bottom, right);
    }
    public void set720pGap(int gap) {
        UiCommon.set720pGap(this, gap);
    }

    /**
     * With keepRatio, FIT_XY stretches the image to fill w by h. Otherwise only the height shrinks
     * by the status bar, e.g. 1920 - 72 = 1848.
     */
    public void setFullScreen(Boolean keepRatio) {
        int w = UiCommon.getWidth(mContext);
        int h = UiCommon.getHeight(mContext);

        // keepRatio must not be null, because unboxing it here throws NullPointerException; when
        // it is false the scale type is left as it was.
        if (keepRatio) {
            this.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            h -= UiCommon.getStatusBarHeight();
        }

        // Fresh params replace any margins or alignment set earlier by the other layout methods.
        this.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
    }

    public void setImgPressed(int imgPressed) {
        StateListDrawable sld = new StateListDrawable();

        Drawable drawPushed = mContext.getResources().getDrawable(imgPressed);
        // A StateListDrawable uses the first entry that matches, so the pressed image is listed
        // first and the background read at call time covers every other state.
        sld.addState(new int[]{android.R.attr.state_pressed}, drawPushed);
        sld.addState(new int[]{-android.R.attr.state_pressed}, this.getBackground());

        // Older SDKs take setBackgroundDrawable; newer ones use setBackground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) this.setBackgroundDrawable(sld);
        else this.setBackground(sld);
    }

    public void setImgState(int imgPressed, int imgDisabled) {
        StateListDrawable sld = new StateListDrawable();

        Drawable drawPushed = mContext.getResources().getDrawable(imgPressed);
        Drawable drawDisabled = mContext.getResources().getDrawable(imgDisabled);

        // Order decides the match: an enabled, pressed view fails this entry and gets drawPushed,
        // while a disabled, unpressed view fails the first two and falls to drawDisabled.
        sld.addState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled}, this.getBackground());
        sld.addState(new int[]{android.R.attr.state_pressed}, drawPushed);
        sld.addState(new int[]{-android.R.attr.state_enabled}, drawDisabled);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) this.setBackgroundDrawable(sld);
        else this.setBackground(sld);
    }
}
