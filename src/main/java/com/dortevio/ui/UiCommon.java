/*
 * Static helpers that size and position views for the current screen, plus small byte, gzip,
 * drawable and input utilities. init must run first: it stores the Context and fills mWidth,
 * mHeight, mStatusHeight and, once per process, the scale factor mRate that the layout helpers
 * read. Most layout helpers either multiply design-time pixel values by mRate or pick a fixed
 * factor from an exact width/height match, then write margins into the view's
 * RelativeLayout.LayoutParams. The margin helpers cast the view's current params, so the view must
 * already hold RelativeLayout.LayoutParams, which the set*Layout methods install before calling
 * them.
 */
package com.dortevio.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class UiCommon
{
	/**
	 * Screen size in pixels as measured by init; the exact-match branches below compare against
	 * these values.
	 */
	public static int mWidth;
	public static int mHeight;
	public static int mStatusHeight;
	/**
	 * Ratio of screen width to mWidthBasis; 0 until init runs, so getPixelRate returns 0 for every
	 * input before that.
	 */
	public static float mRate;
	/**
	 * Upper bound on mRate; a wider screen gets mRateBasis + 0.1 instead of its true ratio.
	 */
	public static float mRateBasis = 1.5f;
	public static int mWidthBasis = 800;
	public static int mHeightBasis = 1280;
	public static Context mContext;
	public static int MAIN_GRAY = Color.parseColor("#868686");
	public static int TODAY = Color.parseColor("#26a515");
	public static int OTHER_MONTH = Color.parseColor("#f9f9f9");
	public static int SELECTED_DAY = Color.parseColor("#c5e9ab");
	public static int ITEM_LINE = Color.parseColor("#d8d8d8");
	public static int YEAR_MONTH = Color.rgb(46, 46, 46);

	/**
	 * Guards the one-time computation of mRate, so later init calls update sizes and the context
	 * but keep the first mRate.
	 */
	public static boolean mInit = true;

	public static void init(Context context)
	{
		mContext = context;
		// On the first call mRate is still 0, so getWidth and getHeight return the full display
		// size; on later calls they return 4/5 of it once mRate exceeds mRateBasis.
		mWidth = getWidth(mContext);
		mHeight = getHeight(mContext);
		mStatusHeight = getStatusBarHeight();
		// Devices without telephony are treated as having no status bar, so the bottom-anchored
		// margin helpers use the full height.
		if(isTablet())
			mStatusHeight = 0;
		if (mInit) {
			// Example: a 1080 px wide screen gives 1080 / 800 = 1.35; a 1280 px screen gives 1.6,
			// which exceeds 1.5 and is replaced by 1.5 + 0.1 = 1.6.
			mRate = (float) mWidth / (float) mWidthBasis;
			if (mRate > mRateBasis) {
				mRate = mRateBasis + 0.1f;
			}
			mInit = false;
		}
	}
	/**
	 * Uses the phone type as the tablet test: PHONE_TYPE_NONE means true. Reads mContext, so init
	 * must have set it.
	 */
	public static Boolean isTablet() {
		
		Boolean tablet = false;
		TelephonyManager manager = 
	    		(TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		
	    if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
	    	
	    	tablet = true;
	    }
	    return tablet;
	}

	public static int getStatusBarHeight()
	{
		int result = 0;
		// Looks up the platform's own status bar dimension by name; a result of 0 means it was not
		// found and the height stays 0.
		int resourceId = mContext.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = mContext.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	/**
	 * Returns the top of the window's visible frame, which is the space taken above the content by
	 * system decorations; it is only meaningful once the window has been laid out.
	 */
	public static int getTitleBarHeight(Activity activity) 
	{  
		  Rect rect = new Rect();  
		  Window window= activity.getWindow();  
		  window.getDecorView().getWindowVisibleDisplayFrame(rect);  
		  return rect.top;  
		 }

	public static int getWidth(Context context)
	{
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int w = wm.getDefaultDisplay().getWidth();
		if (mRate > mRateBasis) {
			// Integer division first, so 1081 becomes 1081 / 5 * 4 = 864, not 864.8.
			w = w / 5 * 4;
		}
		return w;
	}

	public static int getHeight(Context context)
	{
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int h = wm.getDefaultDisplay().getHeight();
		if (mRate > mRateBasis) {

			h = h / 5 * 4;
		}
		return h;
	}
	public static int getScreenMode(Context context)
	{

		return context.getResources().getConfiguration().orientation;
	}
	public static float getDensity(Context context)
	{
		return context.getResources().getDisplayMetrics().density;
	}
	public static int dipToPixel(Context context, int dip)
	{
		// Adds 0.5 before truncating to round to the nearest pixel: 10 dip at density 1.5 gives
		// 15.5, stored as 15.
		return (int) (dip * getDensity(context) + 0.5f);
	}
	public static int pixelToDip(Context context, int pixel)
	{
		return (int) ((pixel - 0.5f) / getDensity(context));
	}

	/**
	 * Scales a design value made for an 800 px wide screen: with mRate 1.35, 100 becomes 135.
	 */
	public static int getPixelRate(int pixel)
	{
		return Math.round(pixel * mRate);
	}
	
	/**
	 * Horizontal scale chosen by exact resolution; any other resolution returns the value
	 * unchanged. Example: on 720x1280, 100 becomes 90.
	 */
	public static int getRatePixelLeft(int pixel)
	{
		if (mWidth == 720 && mHeight == 1280) {
			pixel = (int)Math.round(pixel * 0.9);
		} else if (mWidth == 1280 && mHeight == 720) {
			pixel = (int)Math.round(pixel * 1.0);
		} else if (mWidth == 480 && mHeight == 800) {
			pixel = (int)Math.round(pixel * 0.6);
		} else if (mWidth == 800 && mHeight == 480) {
			pixel = (int)Math.round(pixel * 0.625);
		} else if (mWidth == 480 && mHeight == 854) {
			pixel = (int)Math.round(pixel * 0.6);
		} else if (mWidth == 854 && mHeight == 480) {
			pixel = (int)Math.round(pixel * 0.625);
		} else if (mWidth == 540 && mHeight == 960) {
			pixel = (int)Math.round(pixel * 0.675);
		} else if (mWidth == 960 && mHeight == 540) {
			pixel = (int)Math.round(pixel * 0.75);
		} else if (mWidth == 320 && mHeight == 480) {
			pixel = (int)Math.round(pixel * 0.4);
		} else if (mWidth == 480 && mHeight == 320) {
			pixel = (int)Math.round(pixel * 0.375);
	    }
		return pixel;
	}
	
	/**
	 * Vertical counterpart of getRatePixelLeft, with its own factors for each resolution;
	 * unmatched resolutions also return the input unchanged.
	 */
	public static int getRatePixelTop(int pixel)
	{
		if (mWidth == 720 && mHeight == 1280) {
			pixel = (int)Math.round(pixel * 0.9);
		} else if (mWidth == 1280 && mHeight == 720) {
			pixel = (int)Math.round(pixel * 0.9);
		} else if (mWidth == 480 && mHeight == 800) {
			pixel = (int)Math.round(pixel * 0.625);
		} else if (mWidth == 800 && mHeight == 480) {
			pixel = (int)Math.round(pixel * 0.6);
		} else if (mWidth == 480 && mHeight == 854) {			
			pixel = (int)Math.round(pixel * 0.625);
		} else if (mWidth == 854 && mHeight == 480) {			
			pixel = (int)Math.round(pixel * 0.6);
		} else if (mWidth == 540 && mHeight == 960) {
			pixel = (int)Math.round(pixel * 0.75);
		} else if (mWidth == 960 && mHeight == 540) {
			pixel = (int)Math.round(pixel * 0.675);
		} else if (mWidth == 320 && mHeight == 480) {
			pixel = (int)Math.round(pixel * 0.375);
		} else if (mWidth == 480 && mHeight == 320) {
			pixel = (int)Math.round(pixel * 0.4);
	    }
		return pixel;
	}
	
	/**
	 * Scales a text size by resolution: 800x1232 and 1280x752 multiply by 1.5, so 20 becomes 30;
	 * the result is rounded to a whole number, and unlisted resolutions keep the input.
	 */
	public static float getTextSize(float pixel)
	{
		float size = pixel;
		if ((mWidth == 800 && mHeight == 1232) || (mWidth == 1280 && mHeight == 752)) {
			size = Math.round(size * 1.5);
		} else {
			if (mWidth == 720 && mHeight == 1280) {
				size = Math.round(size * 0.9);	
			} else if (mWidth == 1280 && mHeight == 720) {
				size = Math.round(size * 0.9);
			} else if (mWidth == 480 && mHeight == 800) {
				size = Math.round(size * 0.7);
			} else if (mWidth == 800 && mHeight == 480) {
				size = Math.round(size * 0.7);
			} else if (mWidth == 480 && mHeight == 854) {
				size = Math.round(size * 0.7);
			} else if (mWidth == 854 && mHeight == 480) {
				size = Math.round(size * 0.7);
			} else if (mWidth == 540 && mHeight == 960) {
				size = Math.round(size * 0.8);
			} else if (mWidth == 960 && mHeight == 540) {
				size = Math.round(size * 0.8);
			} else if (mWidth == 320 && mHeight == 480) {
				size = Math.round(size * 0.65);
			} else if (mWidth == 480 && mHeight == 320) {
				size = Math.round(size * 0.65);
		    }
		}
		
		return size;
	}

	/**
	 * Scales all four margins by mRate, then shifts only the top margin by a fixed pixel offset
	 * chosen by resolution and by whether the view is meant to sit centred or at the bottom.
	 * Example on 720x1280: top 100 scales to 90, and CENTER adds 74 to give 164.
	 */
	public static void setMargin(View view, int l, int t, int r, int b,
			int relativeGravity)
	{
		int left = getPixelRate(l);
		int top = getPixelRate(t);
		int right = getPixelRate(r);
		int bottom = getPixelRate(b);
		
		
		if (mWidth == 720 && mHeight == 1280) {
			if (relativeGravity == Gravity.CENTER) {
				top += 74;
			} else if (relativeGravity == Gravity.BOTTOM) {
				top += 121;
			}
		} else if (mWidth == 1280 && mHeight == 720) {
			if (relativeGravity == Gravity.CENTER) {
				top -= 80;
			} else if (relativeGravity == Gravity.BOTTOM) {
				top -= 45;
			}
		} else if (mWidth == 800 && mHeight == 1232) {
			// no adjustment
		} else if (mWidth == 1280 && mHeight == 752) {
			if (relativeGravity == Gravity.BOTTOM) {
				top -= 48;
			}
		} else if (mWidth == 800 && mHeight == 1280) {
			// no adjustment
		} else if (mWidth == 1280 && mHeight == 800) {
			if (relativeGravity == Gravity.BOTTOM) {
				top -= 48;
			}
		} else if (mWidth == 480 && mHeight == 800) {
			if (relativeGravity == Gravity.BOTTOM) {
				top -= 10;
			}
		} else if (mWidth == 800 && mHeight == 480) {
			if (relativeGravity == Gravity.BOTTOM) {
				top -= 40;
			}
		} else if (mWidth == 480 && mHeight == 854) {
			if (relativeGravity == Gravity.BOTTOM) {
				top -= 10;
			}
		} else if (mWidth == 854 && mHeight == 480) {
			if (relativeGravity == Gravity.BOTTOM) {
				top -= 40;
			}
		} else if (mWidth == 540 && mHeight == 960) {
			if (relativeGravity == Gravity.BOTTOM) {
				top += 0;
			}
		} else if (mWidth == 960 && mHeight == 540) {
			if (relativeGravity == Gravity.BOTTOM) {
				top += 0;
			}
		} else if (mWidth == 320 && mHeight == 480) {
			if (relativeGravity == Gravity.BOTTOM) {
				top -= 10;
			}
		} else if (mWidth == 320 && mHeight == 480) {
			if (relativeGravity == Gravity.BOTTOM) {
				top += 0;
			}
		}

		// Changes the existing params in place; the view is not asked to lay out again here.
		LayoutParams layoutParam = (LayoutParams) view.getLayoutParams();

		layoutParam.setMargins(left, top, right, bottom);
	}
	
	public static void setMargin(View view, int l, int t, int r, int b)
	{
		int left = getPixelRate(l);
		int top = getPixelRate(t);
		int right = getPixelRate(r);
		int bottom = getPixelRate(b);

		LayoutParams layoutParam = (LayoutParams) view.getLayoutParams();

		layoutParam.setMargins(left, top, right, bottom);
	}

	/**
	 * Treats the current topMargin as the wanted gap below the view and turns it into a top margin
	 * measured from the screen top. Example: height 1280, status bar 50, view 100 tall, topMargin
	 * 20 gives 1110. It relies on layoutParam.height being a fixed pixel size.
	 */
	public static void setMarginBottom(View view)
	{
		LayoutParams layoutParam = (LayoutParams) view.getLayoutParams();
		int top = mHeight - mStatusHeight - layoutParam.height - layoutParam.topMargin;
		layoutParam.setMargins(layoutParam.leftMargin, top, 0, 0);
	}
	/**
	 * Same as setMarginBottom but takes the bottom gap as a design value scaled by mRate; right
	 * and bottom margins are reset to 0.
	 */
	public static void setMarginGapBottom(View view, int b)
	{
		LayoutParams layoutParam = (LayoutParams) view.getLayoutParams();
		int bottom = getPixelRate(b);
		int top = mHeight - mStatusHeight - layoutParam.height - bottom;
		layoutParam.setMargins(layoutParam.leftMargin, top, 0, 0);
	}

	/**
	 * Places the view so its right edge sits the scaled gap r from the screen's right edge, using
	 * a left margin and the params' pixel width.
	 */
	public static void setMarginGapRight(View view, int r)
	{
		LayoutParams layoutParam = (LayoutParams) view.getLayoutParams();
		int right = getPixelRate(r);
		int left = mWidth - layoutParam.width - right;
		layoutParam.setMargins(left, layoutParam.topMargin, 0, 0);
	}
	/**
	 * Combines setMarginGapBottom and setMarginGapRight, anchoring the view to the lower right
	 * corner by left and top margins only.
	 */
	public static void setGapBottomRight(View view, int b, int r)
	{
		LayoutParams layoutParam = (LayoutParams) view.getLayoutParams();
		int bottom = getPixelRate(b);
		int top = mHeight - mStatusHeight - layoutParam.height - bottom;

		int right = getPixelRate(r);
		int left = mWidth - layoutParam.width - right;
		layoutParam.setMargins(left, top, 0, 0);
	}

	/**
	 * Adds an extra top offset only on two resolutions: t unscaled on 720x1280, and t * 1.5
	 * truncated on 1080x1920, so 10 becomes 15. Every other screen is left as it is.
	 */
	public static void set720pGap(View view, int t)
	{

		if (mWidth == 720 && mHeight == 1280)
		{
			LayoutParams layoutParam = (LayoutParams) view.getLayoutParams();
			layoutParam.setMargins(layoutParam.leftMargin, layoutParam.topMargin
					+ t, 0, 0);
		} else if (mWidth == 1080 && mHeight == 1920)
		{

			LayoutParams layoutParam = (LayoutParams) view.getLayoutParams();
			layoutParam.setMargins(layoutParam.leftMargin, layoutParam.topMargin
					+ (int)(t * 1.5), 0, 0);
		}
	}
	
	/**
	 * Like setMargin with gravity, but horizontal values use the getRatePixelLeft factors and
	 * vertical values the getRatePixelTop factors instead of mRate; the gravity offsets added to
	 * top are the same.
	 */
	public static void setRateMargin(View view, int l, int t, int r, int b,
			int relativeGravity) {
		int left = getRatePixelLeft(l);
		int top = getRatePixelTop(t);
		int right = getRatePixelLeft(r);
		int bottom = getRatePixelTop(b);
		if (mWidth == 720 && mHeight == 1280) {
			if (relativeGravity == Gravity.CENTER) {
				top += 74;
			} else if (relativeGravity == Gravity.BOTTOM) {
				top += 121;
			}
		} else if (mWidth == 1280 && mHeight == 720) {
			if (relativeGravity == Gravity.CENTER) {
				top -= 80;
			} else if (relativeGravity == Gravity.BOTTOM) {
				top -= 45;
			}
		} else if (mWidth == 800 && mHeight == 1232) {
			// no adjustment
		} else if (mWidth == 1280 && mHeight == 752) {
			if (relativeGravity == Gravity.BOTTOM) {
				top -= 48;
			}
		} else if (mWidth == 800 && mHeight == 1280) {
			// no adjustment
		} else if (mWidth == 1280 && mHeight == 800) {
			if (relativeGravity == Gravity.BOTTOM) {
				top -= 48;
			}
		} else if (mWidth == 480 && mHeight == 800) {
			if (relativeGravity == Gravity.BOTTOM) {
				top -= 10;
			}
		} else if (mWidth == 800 && mHeight == 480) {
			if (relativeGravity == Gravity.BOTTOM) {
				top -= 40;
			}
		} else if (mWidth == 480 && mHeight == 854) {
			if (relativeGravity == Gravity.BOTTOM) {
				top -= 10;
			}
		} else if (mWidth == 854 && mHeight == 480) {
			if (relativeGravity == Gravity.BOTTOM) {
				top -= 40;
			}
		} else if (mWidth == 540 && mHeight == 960) {
			if (relativeGravity == Gravity.BOTTOM) {
				top += 0;
			}
		} else if (mWidth == 960 && mHeight == 540) {
			if (relativeGravity == Gravity.BOTTOM) {
				top += 0;
			}
		} else if (mWidth == 320 && mHeight == 480) {
			if (relativeGravity == Gravity.BOTTOM) {
				top -= 10;
			}
		} else if (mWidth == 320 && mHeight == 480) {
			if (relativeGravity == Gravity.BOTTOM) {
				top += 0;
			}
		}

		LayoutParams layoutParam = (LayoutParams) view.getLayoutParams();

		layoutParam.setMargins(left, top, right, bottom);
	}

	/**
	 * Text variant: margins scale by mRate and only 720x1280 gets a gravity offset, with BOTTOM
	 * adding 128 instead of the 121 used by setMargin.
	 */
	public static void setTextMargin(View view, int l, int t, int r, int b,
			int relativeGravity)
	{

		int left = getPixelRate(l);
		int top = getPixelRate(t);
		int right = getPixelRate(r);
		int bottom = getPixelRate(b);
		if (mWidth == 720 && mHeight == 1280)
		{

			if (relativeGravity != Gravity.TOP)
			{

				if (relativeGravity == Gravity.CENTER)
				{
					top += 74;
				} else if (relativeGravity == Gravity.BOTTOM)
				{
					top += 128;
				}
			}
		}
		LayoutParams layoutParam = (LayoutParams) view.getLayoutParams();

		layoutParam.setMargins(left, top, right, bottom);
	}

	public static void setPixelLayout(View view, int w, int h, int l, int t,
			int r, int b, int relativeGravity)
	{
		int width = getPixelRate(w);
		int height = getPixelRate(h);
		// New RelativeLayout.LayoutParams replace whatever the view had, which makes the cast in
		// setMargin hold.
		view.setLayoutParams(new LayoutParams(width, height));
		setMargin(view, l, t, r, b, relativeGravity);
	}
	
	public static void setPixelLayout(View view, int w, int h, int l, int t,
			int r, int b)
	{
		int width = getPixelRate(w);
		int height = getPixelRate(h);
		view.setLayoutParams(new LayoutParams(width, height));
		setMargin(view, l, t, r, b);
	}
	
	/**
	 * Sizes the view with the resolution-table factors and then places it with setRateMargin, so
	 * size and margins use the same scaling.
	 */
	public static void setRatePixelLayout(View view, int w, int h, int l, int t,
			int r, int b, int relativeGravity) {
		int width = getRatePixelLeft(w);
		int height = getRatePixelTop(h);
		view.setLayoutParams(new LayoutParams(width, height));
		setRateMargin(view, l, t, r, b, relativeGravity);
	}

	/**
	 * Gives the view content-sized RelativeLayout.LayoutParams, then scales and offsets its
	 * margins through setMargin.
	 */
	public static void setLayout(View view, int l, int t, int r, int b,
			int relativeGravity)
	{
		
		LayoutParams layoutParam = null;
		if (mWidth == 720 && mHeight == 1280){
			layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}else if(mWidth == 1280 && mHeight == 720) {
			layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		}
		view.setLayoutParams(layoutParam);
		setMargin(view, l, t, r, b, relativeGravity);
	}

	public static void setTextPixelLayout(View view, int w, int h, int l,
			int t, int r, int b, int relativeGravity)
	{
		int width = getPixelRate(w);
		int height = getPixelRate(h);
		view.setLayoutParams(new LayoutParams(width, height));
		setTextMargin(view, l, t, r, b, relativeGravity);
	}

	/**
	 * Text variant of setLayout: content-sized params, then setTextMargin.
	 */
	public static void setTextLayout(View view, int l, int t, int r, int b,
			int relativeGravity)
	{

		LayoutParams layoutParam = null;
		if (mWidth == 720 && mHeight == 1280) {
			layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		view.setLayoutParams(layoutParam);
		setTextMargin(view, l, t, r, b, relativeGravity);
	}

	/**
	 * Walks the tree depth first, clearing backgrounds and image drawables so bitmaps are no
	 * longer held by these views; null is ignored.
	 */
	public static void recursiveRecycle(View v)
	{
		if (v != null)
		{
			v.setBackgroundDrawable(null);

			if (v instanceof ViewGroup)
			{

				ViewGroup vg = (ViewGroup) v;
				int count = vg.getChildCount();
				for (int i = 0; i < count; i++)
				{
					recursiveRecycle(vg.getChildAt(i));
				}
				// AdapterView rejects removeAllViews with an exception, so adapter-backed lists
				// keep their children and only have them cleared one by one.
				if (!(v instanceof AdapterView))
				{
					vg.removeAllViews();
				}
			}

			// ImageButton extends ImageView, so the cast holds for both.
			if (v instanceof ImageView || v instanceof ImageButton)
			{
				((ImageView) v).setImageDrawable(null);
			}
		}
	}

	/**
	 * Builds a two-state background: the first drawable when not pressed, the second while
	 * pressed. The not-pressed entry is added first because StateListDrawable uses the first
	 * matching state.
	 */
	public static void setBgImg(View v, int img_res, int img_res2)
	{

		Drawable img = v.getContext().getResources().getDrawable(img_res);
		Drawable img2 = v.getContext().getResources().getDrawable(img_res2);

		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[]
		{ -android.R.attr.state_pressed }, img);
		stateListDrawable.addState(new int[]
		{ android.R.attr.state_pressed }, img2);

		v.setBackgroundDrawable(stateListDrawable);
	}

	/**
	 * Same pressed/not-pressed pairing as setBgImg, returned rather than applied, so it can be
	 * reused on other views.
	 */
	public static StateListDrawable getBgImg(Context ctx, int img_res,
			int img_res2)
	{
		Drawable img = ctx.getResources().getDrawable(img_res);
		Drawable img2 = ctx.getResources().getDrawable(img_res2);

		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[]
		{ -android.R.attr.state_pressed }, img);
		stateListDrawable.addState(new int[]
		{ android.R.attr.state_pressed }, img2);
		return stateListDrawable;
	}

	
	/**
	 * Rejects any inserted text that contains a character outside ASCII letters, digits, the
	 * listed Unicode range, period and comma. Returning an empty string drops the whole inserted
	 * chunk; returning null keeps it. A deletion passes an empty source, which fails the match, so
	 * it is replaced by an empty string and still goes through.
	 */
	static public InputFilter mFilterSpecialCharacter = new InputFilter(){
		
		@Override
		 public CharSequence filter(CharSequence source, int start, int end, 
		          Spanned dest, int dstart, int dend) {
			// The pattern is compiled again on every keystroke.
			Pattern ps = Pattern
			    .compile("^[a-zA-Z0-9\u3131-\ud7a3\u119E.,]+$");
			   if (!ps.matcher(source).matches()) {
			    return "";
			   }
			   
			   return null;	        
		}
	};

	/**
	 * Reads a big-endian 16-bit value: bytes 0x12, 0x34 give 0x1234. The low byte is masked so its
	 * sign does not spread into the high bits; start + 1 must be inside the array.
	 */
	static public short readShort(byte[] bytes, int start) 
	{
		 byte firstByte  = bytes[start];
		 byte secondByte = bytes[start + 1];
		 return (short) ((firstByte << 8) | (secondByte & 0xFF));
	} 
	
	/**
	 * Inverse of readShort: writes the high byte first, so 0x1234 becomes 0x12, 0x34.
	 */
	static public byte[] shortToByteArray( short s )
	{
		byte [] shortBuf = new byte[2];
		shortBuf[0] = (byte)((s & 0xFF00) >> 8);
		shortBuf[1] = (byte)(s & 0x00FF);
		return shortBuf;
	}
	
	/**
	 * Gzips the whole array in memory. Closing the stream before reading the buffer is needed
	 * because close writes the gzip trailer; IOException is rethrown unchecked.
	 */
	static public byte[] compress(byte[] content) 
	{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream zos;
        try {
            zos = new GZIPOutputStream(baos);
            zos.write(content);
            zos.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Logs the input size divided by the compressed size; the compressed size is never 0
        // because the gzip header is always written.
        System.out.printf("Compression ratio %f\n", 1.0f * content.length/ baos.size());
        
        return baos.toByteArray();
    }

    /**
     * Inflates gzip data in 100-byte chunks until read signals the end of the stream; malformed
     * input surfaces as a RuntimeException wrapping the IOException.
     */
    static public byte[] decompress(byte[] contentBytes) 
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (BufferedInputStream bis = new BufferedInputStream(
                    new GZIPInputStream(new ByteArrayInputStream(contentBytes)))) {
            byte[] buffer = new byte[100];
            while(true) {
                int sizeRead = bis.read(buffer);
                if (sizeRead <= 0) break;
                out.write(buffer, 0, sizeRead);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }	
    
    /**
     * Gzips raw bytes in memory; closing the buffered stream flushes it and closes the gzip
     * stream, which writes the trailer before the buffer is copied out.
     */
    static public byte[] zipStringToBytes(byte[] input) throws IOException {
        
        /* Compress the bytes */
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(output);
        BufferedOutputStream bos = new BufferedOutputStream(gos);
        bos.write(input);
        bos.close();
        output.close();
        return output.toByteArray();
    }

    /**
     * Checked-exception version of decompress: reads the gzip stream in 100-byte chunks until the
     * end and returns all inflated bytes, passing IOException to the caller.
     */
    static public byte[] unzipStringFromBytes(byte[] bytes) throws IOException {

        /* Decompress the bytes */
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        GZIPInputStream gis = new GZIPInputStream(bais);
        BufferedInputStream bis = new BufferedInputStream(gis);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int readSize = 100;
        byte[] buffer = new byte[readSize];
        while(true) {
            int sizeRead = bis.read(buffer);
            if (sizeRead <= 0) break;
            output.write(buffer, 0, sizeRead);            
        }
        bis.close();
        gis.close();
        bais.close();
        output.close();
        return output.toByteArray();
    }    
}
