/*
 * An EditText that places itself through UiCommon's pixel layout and attaches to superView when
 * one is given. UiCommon is initialised on first use, and every text size passes through
 * UiCommon's scaling.
 */
package com.dortevio.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;

public class UEditText extends EditText {
	Context mContext;

	public UEditText(Context context,
			ViewGroup superView, int x, int y, int width, int height) {
		super(context);
		mContext = context;
		if (UiCommon.mWidth == 0) {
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

	@Override
	public void setTextSize(float textSize) {
		super.setTextSize(UiCommon.getTextSize(textSize));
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
}
