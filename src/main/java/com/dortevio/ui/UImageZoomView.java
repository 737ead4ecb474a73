package com.dortevio.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Image of a single-view tile: a double tap zooms in at the tap and back to fit, and a drag pans
 * the image while it is zoomed. mDragging is true while a zoomed image is being dragged.
 */
public class UImageZoomView extends UImageView {
	static final float ZOOM = 2.0f;

	public boolean mDragging = false;
	boolean mZoomed = false;
	ScaleType mFitType;
	Matrix mMatrix = new Matrix();
	float mLastX, mLastY;
	int mTouchSlop;

	public UImageZoomView(Context context, ViewGroup parentLayout, int width, int height, int margin_left, int margin_top) {
		super(context, parentLayout, width, height, margin_left, margin_top);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void zoomInOut(MotionEvent e) {
		mDragging = false;
		if (mZoomed) {
			mZoomed = false;
			setScaleType(mFitType);
			return;
		}
		mFitType = getScaleType();
		mMatrix.set(getImageMatrix());
		mMatrix.postScale(ZOOM, ZOOM, e.getX(), e.getY());
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(mMatrix);
		mZoomed = true;
	}

	public void touchEvent(MotionEvent event) {
		if (!mZoomed) {
			return;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - mLastX;
			float dy = event.getY() - mLastY;
			if (!mDragging && Math.abs(dx) + Math.abs(dy) < mTouchSlop) {
				break;
			}
			mDragging = true;
			mMatrix.postTranslate(dx, dy);
			setImageMatrix(mMatrix);
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		default:
			mDragging = false;
		}
	}
}
