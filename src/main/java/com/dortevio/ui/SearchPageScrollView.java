/*
 * Pages search results in a horizontal scroll view: setFeatureItems lays the given layouts side by
 * side and hooks a touch listener to a gesture detector. Flings past the threshold move one page,
 * while other releases and cancels snap to the page nearest the scroll offset. The delegate hears
 * of a page only when its index differs from the one before. When SearchView's thumbOfPage is 1,
 * the current thumbnail's image gets every touch first and freezes paging while it is dragged.
 */
package com.dortevio.ui;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dortevio.search.SearchThumbnail;
import com.dortevio.search.SearchView;

import java.util.ArrayList;

public class SearchPageScrollView extends HorizontalScrollView {
    public PageScrollViewDelegate delegate;
    public GestureDetector mGestureDetector;
    SearchThumbnail mThumb;
    int width;
    int height;
    /**
     * A fling counts when the finger travels over 1 pixel horizontally at more than 300 pixels per
     * second.
     */
    private final int SWIPE_MIN_DISTANCE = 1;
    private final int SWIPE_THRESHOLD_VELOCITY = 300;
    private ArrayList<URelativeLayout> mItems = null;
    /**
     * mActiveFeature is the page shown or targeted; mOldFeature keeps its previous value, set
     * right before every change, for loadPage's comparison.
     */
    private int mActiveFeature = 0;
    private int mOldFeature = 0;
    Context context;
    Handler mHandler = new Handler();

    /**
     * With a null superView the view stays detached; UiCommon is initialised lazily, the first
     * time its width is still 0.
     */
    public SearchPageScrollView(Context context, ViewGroup superView, int x, int y, int width, int height) {
        super(context);
        this.context = context;
        if(UiCommon.mWidth == 0) {
            UiCommon.init(context);
        }
        UiCommon.setPixelLayout(this, x, y, width, height, 0, 0);
        if (superView != null) {
            superView.addView(this);
        }

        setHorizontalScrollBarEnabled(false);
        setFadingEdgeLength(0);
    }

    public void setLayout(int x, int y, int width, int height) {
        UiCommon.setPixelLayout(this, x, y, width, height, 0, 0);
    }

    /**
     * Expects a RelativeLayout parent; the margins are set on the installed params and apply at
     * the pending layout pass.
     */
    public void setLayoutFix(int width, int height, int leftMargin, int topMargin) {
        this.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) this.getLayoutParams();
        layoutParam.setMargins(leftMargin, topMargin, 0, 0);
    }

    public PageScrollViewDelegate getDelegate() {
        return this.delegate;
    }

    public void setDelegate(PageScrollViewDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Clears old pages and rebuilds a single horizontal LinearLayout child that fills the scroll
     * view, since HorizontalScrollView accepts only one direct child.
     */
    public void setFeatureItems(ArrayList<URelativeLayout> features) {
        this.removeAllViews();
        LinearLayout internalWrapper = new LinearLayout(getContext());
        internalWrapper.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        internalWrapper.setOrientation(LinearLayout.HORIZONTAL);

        this.addView(internalWrapper);

        this.mItems = features;
        for (int i = 0; i < features.size(); i++) {
            RelativeLayout featureLayout = new RelativeLayout(context);
            width = UiCommon.getPixelRate(800);
            height = UiCommon.getPixelRate(576);

            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(width, height);
            layoutParam.setMargins(width * i, 0, 0, 0);

            RelativeLayout feature = features.get(i);

            // addView throws IllegalStateException when the feature still has a parent, so each
            // layout passed in must be detached, including layouts from an earlier call.
            featureLayout.addView(feature);

            internalWrapper.addView(featureLayout);
        }

        // When this listener returns false, the scroll view's own onTouchEvent drags the row; up
        // and cancel are always consumed, so settling happens here and not in the superclass
        // fling.
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // searchFlag is raised again only when the detector handles the event or on up or
                // cancel; moves swallowed during an image drag leave it false.
                SearchView.searchFlag = false;
                if (SearchView.thumbOfPage == 1) {
                    mThumb = SearchView.getCurrentThumb();
                    mThumb.img.touchEvent(event);

                    // From API 11 on, an ongoing image drag consumes every event, so the pages
                    // neither scroll nor snap beneath it.
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                        if (mThumb.img.mDragging) {
                            if (mGestureDetector.onTouchEvent(event)) {
                                SearchView.searchFlag = true;
                                return true;
                            }
							if (event.getAction() == MotionEvent.ACTION_UP
									|| event.getAction() == MotionEvent.ACTION_CANCEL) {
								SearchView.searchFlag = true;
								return true;
							}
                            return true;
                        }
                    }
                }

                if (mGestureDetector.onTouchEvent(event)) {
                    SearchView.searchFlag = true;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // snap to the page nearest to the current scroll position
                    int scrollX = SearchPageScrollView.this.getScrollX();
                    // Rounds to the nearest page of viewport width: width 600 and scrollX 950 give
                    // (950 + 300) / 600 = 2, scrolling to 1200, while scrollX 850 gives 1 and 600.
                    int featureWidth = v.getMeasuredWidth();
                    mOldFeature = mActiveFeature;
                    mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
                    int scrollTo = mActiveFeature * featureWidth;
                    SearchPageScrollView.this.smoothScrollTo(scrollTo, 0);
                    loadPage(mActiveFeature);
                    SearchView.searchFlag = true;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A cancel settles exactly like a release, so an interrupted gesture still
                    // lands on a whole page.
                    int scrollX = SearchPageScrollView.this.getScrollX();
                    int featureWidth = v.getMeasuredWidth();
                    mOldFeature = mActiveFeature;
                    mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
                    int scrollTo = mActiveFeature * featureWidth;
                    SearchPageScrollView.this.smoothScrollTo(scrollTo, 0);
                    loadPage(mActiveFeature);
                    SearchView.searchFlag = true;
                    return true;
                } else {
                    return false;
                }
            }
        });
        // The listener above reads this field only when events arrive, so it must be set before
        // the first touch.
        mGestureDetector = new GestureDetector(new MyGestureDetector());
    }

    /**
     * True by default, so the scroll view takes every touch from its pages; in this class only a
     * double tap outside thumb mode clears it.
     */
    public Boolean mIntercept = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		return (mIntercept ? mIntercept : super.onInterceptTouchEvent(ev));
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (SearchView.thumbOfPage == 1) {
            mThumb = SearchView.getCurrentThumb();
            if (mThumb.img.mDragging == false) {
                super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
            }
        } else {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    /**
     * The delegate must be set once pages can change; hitting an end on a fling or snapping back
     * to the same page leaves the index unchanged and sends nothing.
     */
    public void loadPage(int activeFeature) {
        if (mOldFeature != activeFeature) {
            delegate.loadPage(activeFeature);
        }
    }

    /**
     * Moves instantly to activeFeature times UiCommon.mWidth, so page 3 at width 600 scrolls to
     * 1800; the delegate is not told about this page.
     */
    public void setPage(int activeFeature) {
        width = UiCommon.mWidth;
        final int scrollTo = width * activeFeature;
        scrollTo(scrollTo, 0);
        mActiveFeature = activeFeature;
    }

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // In thumb mode this zooms the current search thumbnail; otherwise it gives touch
            // interception back to HorizontalScrollView.
            if (SearchView.thumbOfPage == 1) {
                SearchView.getCurrentThumb().img.zoomInOut(e);
            } else {
                SearchPageScrollView.this.mIntercept = false;
            }

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                if (SearchView.thumbOfPage == 1) {
                    mThumb = SearchView.getCurrentThumb();
                    if (mThumb.img.mDragging == false) {
                        // Leftward swipe: advance, clamped to the last page. With 4 pages at index
                        // 3 the index stays 3 and loadPage skips the delegate.
                        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            int featureWidth = getMeasuredWidth();
                            mOldFeature = mActiveFeature;
                            mActiveFeature = ((mActiveFeature < (mItems.size() - 1)) ? mActiveFeature + 1
                                    : mItems.size() - 1);
                            smoothScrollTo(mActiveFeature * featureWidth, 0);
                            loadPage(mActiveFeature);
                            return true;
                        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            // Rightward swipe: step back, never below page 0.
                            int featureWidth = getMeasuredWidth();
                            mOldFeature = mActiveFeature;
                            mActiveFeature = ((mActiveFeature > 0) ? mActiveFeature - 1 : 0);
                            smoothScrollTo(mActiveFeature * featureWidth, 0);
                            loadPage(mActiveFeature);
                            return true;
                        }
                    }
                } else {
                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        int featureWidth = getMeasuredWidth();
                        mOldFeature = mActiveFeature;
                        mActiveFeature = ((mActiveFeature < (mItems.size() - 1)) ? mActiveFeature + 1
                                : mItems.size() - 1);
                        smoothScrollTo(mActiveFeature * featureWidth, 0);
                        loadPage(mActiveFeature);
                        return true;
                    } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        int featureWidth = getMeasuredWidth();
                        mOldFeature = mActiveFeature;
                        mActiveFeature = ((mActiveFeature > 0) ? mActiveFeature - 1 : 0);
                        smoothScrollTo(mActiveFeature * featureWidth, 0);
                        loadPage(mActiveFeature);
                        return true;
                    }
                }
            } catch (Exception e) {
                // Exceptions are logged and the fling returns false; on an up event this makes the
                // touch listener snap to the nearest page.
                Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
            }
            return false;
        }
    }
}
