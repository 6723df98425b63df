package de.velmevel.is;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import de.velmevel.is.facility.AAndroidResManager;

import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Checker;
import unnamed.CommonUtils;
import unnamed.DaoSession2;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoadTask;
import unnamed.AsyncImageLoader;
import unnamed.Logger;
import unnamed.ServerMemoryException;

public class Util extends CommonUtils {

	
	protected final static Logger log = Logger.getLogger(Util.class);
	
	/*
	 * "new" inline helpers to check Version of OS
	 */
	public static boolean isMinAPI13(){
		// True from API 14 upward, since HONEYCOMB_MR2 is API 13 and the test is strictly greater.
		return Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2;
	}
	public static boolean isMinAPI11(){
		// True from API 11 upward, since GINGERBREAD_MR1 is API 10 and the test is strictly
		// greater.
		return Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1;
	}
	public static boolean isMinAPI16(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
	public static boolean isBelowAPI11(){
		return !isMinAPI11();
	}
	
	/**Test if the method is called in main thread
	 * @return true if the {@link Thread#currentThread()} is {@link Looper#getMainLooper()} thread.
	 */
	public static boolean isMainThread() {
	    // Compares thread identity with the main looper's thread, so the calling thread needs no
	    // Looper of its own.
	    return Thread.currentThread() == Looper.getMainLooper().getThread();
	}
	
	public static boolean isMainThreadNot() {
	    return Thread.currentThread() != Looper.getMainLooper().getThread();
	}
	
	/**check if we are in MAIN/UI thread or throw {@link IllegalArgumentException}
	 * @throws IllegalArgumentException if {@link Thread#currentThread()} != {@link Looper#getMainLooper()} thread
	 */
	public static void checkMainThread() {
		if (!isMainThread())
			throw new IllegalArgumentException("must be called in MAIN thread");
	}
	
	/**check if we are NOT in MAIN/UI thread or throw {@link IllegalArgumentException}
	 * @throws IllegalArgumentException if {@link Thread#currentThread()} == {@link Looper#getMainLooper()} thread
	 */
	public static void checkMainThreadNot() {
		if (!isMainThreadNot())
			throw new IllegalArgumentException("must NOT be called in MAIN thread");
	}
	
	/**Test Screen DPI
	 * @return int value of <code>DisplayMetrics.densityDpi</code>
	 */
	public static int getScreenDensity(){
		// Compare against the DisplayMetrics constants; on a 320 dpi device
		// isScreenDensityGreaterEq(DisplayMetrics.DENSITY_HIGH) is true because 320 >= 240.
		return ISApplication.getAppContext().getResources().getDisplayMetrics().densityDpi;
	}
	/**Test if Screen Density is equal to a given screen density value
	 * @return boolean <code>true</code> if getScreenDensity() == density
	 */
	public static boolean isScreenDensity(int density){
		return getScreenDensity() == density;
	}
	/**Test if Screen Density is equal/Greater to a given screen density value
	 * @return boolean <code>true</code> if getScreenDensity() >= density
	 */
	public static boolean isScreenDensityGreaterEq(int density){
		return getScreenDensity() >= density;
	}
	/**Test if Screen Density is equal/Smaller to a given screen density value
	 * @return boolean <code>true</code> if getScreenDensity() <= density
	 */
	public static boolean isScreenDensitySmallerEq(int density){
		return getScreenDensity() <= density;
	}
	
	
	
	/*
	 * Screen related helper
	 */
	/**test if currently device uses large OR XLarge screen
	 * @return <code>isScreenLarge(ctx) || isScreenXLarge(ctx);</code>
	 */
	public static boolean isScreenGreaterEqLarge(Context ctx){
		// A device reporting an undefined size makes both this and isScreenSmallerLarge false.
		return isScreenLarge(ctx) || isScreenXLarge(ctx);
	}
	/**test if currently device use less than large/normal screen
	 * @return <code> isScreenSmall(ctx) || isScreenNormal(ctx);  </code>
	 */
	public static boolean isScreenSmallerLarge(Context ctx){
		return isScreenSmall(ctx) || isScreenNormal(ctx);
	}
	
	/**
	 * @param ctx
	 * @return <code>isScreen(ctx,Configuration.SCREENLAYOUT_SIZE_SMALL);</code>
	 */
	public static boolean isScreenSmall(Context ctx){
		return isScreen(ctx,Configuration.SCREENLAYOUT_SIZE_SMALL);
	}
	/**
	 * @param ctx
	 * @return <code>isScreen(ctx,Configuration.SCREENLAYOUT_SIZE_XLARGE);</code>
	 */
	public static boolean isScreenXLarge(Context ctx){
		return isScreen(ctx,Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}
	/**
	 * @param ctx
	 * @return <code>isScreen(ctx,Configuration.SCREENLAYOUT_SIZE_LARGE);</code>
	 */
	public static boolean isScreenLarge(Context ctx){
		return isScreen(ctx,Configuration.SCREENLAYOUT_SIZE_LARGE);
	}
	/**
	 * @param ctx
	 * @return <code>isScreen(ctx,Configuration.SCREENLAYOUT_SIZE_NORMAL);</code>
	 */
	public static boolean isScreenNormal(Context ctx){
		return isScreen(ctx,Configuration.SCREENLAYOUT_SIZE_NORMAL);
	}
	
	public static boolean isScreen(Context ctx,int conf_mask){
		// screenLayout packs several fields; the mask keeps only the size bits, so conf_mask must
		// be one SCREENLAYOUT_SIZE_* value, not another mask.
		return (ctx
				.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == conf_mask;
	}
	
	/*
	 * Same screen tests using the application context
	 */
	public static boolean isScreenGreaterEqLarge(){
		// These overloads read the application context's configuration and require ISApplication
		// to supply it.
		return isScreenGreaterEqLarge(ISApplication.getAppContext());
	}
	public static boolean isScreenSmallerLarge(){
		return isScreenSmallerLarge(ISApplication.getAppContext());
	}
	public static boolean isScreenSmall(){
		return isScreenSmall(ISApplication.getAppContext());
	}
	public static boolean isScreenXLarge(){
		return isScreenXLarge(ISApplication.getAppContext());
	}
	public static boolean isScreenLarge(){
		return isScreenLarge(ISApplication.getAppContext());
	}
	public static boolean isScreenNormal(){
		return isScreenNormal(ISApplication.getAppContext());
	}
	public static boolean isScreen(int conf_mask){
		return isScreen(ISApplication.getAppContext(), conf_mask);
	}
	
	public static Rect getScreenRect(Context ctx,boolean showRealSize){
		Point size = getScreenSize(ctx, showRealSize);
		return new Rect(0,0,size.x,size.y);
	}
	/**

	 * @return {@link Point}.x Screen width  &
	 * <br> {@link Point}.y Screen height
	 */
	public static Point getScreenSize(Context ctx,boolean showRealSize) {
	    // Starts from DisplayMetrics, which is returned as is when showRealSize is false or the
	    // reflective calls below fail.
	    Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);
	    
	    Point point = new Point();
	    point.x = metrics.widthPixels;
    	point.y =metrics.heightPixels;
    	
	    
		// Real size uses reflection: getRawWidth/getRawHeight on API 14 to 16, getRealSize from
		// API 17. If only the height lookup fails, x is raw and y comes from the metrics.
		if (showRealSize) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
			    try {
			        point.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
			        point.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
			    } catch (Exception ignored) {
			    }
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				try {
			        // getRealSize writes straight into point.
			        Display.class.getMethod("getRealSize", Point.class).invoke(display, point);
			        point.x = point.x;
			        point.y = point.y;
			    } catch (Exception ignored) {
			    }
			}
	    }
		
	    return point;
    }
	
	/*
	 * State/"Property" related methods (visibility,selection,.., )
	 */
	/**
	 * Unchecked cast to the type expected by the caller.
	 */
	public static <T> T cast(Object valueProvider) {
		// Unchecked because of erasure; a wrong type fails with ClassCastException where the
		// caller uses the result, not here.
		return (T) valueProvider;
	}
	
	/**
	 * Util for {@link View}.setSelected(selected) to avoid calling setSelected if nothing will change in FW/state of {@link View#isSelected()} .
	 * @param view
	 * @param selected
	 */
	public static void setSelected(View view,boolean selected){
		// A null view is ignored, and the setter is skipped when the state already matches, so no
		// redundant state change is made.
		if(view != null && view.isSelected() != selected){
			view.setSelected(selected);
		}
	}
	public static void setVisibility(View view,int visibility){
		if(view != null && view.getVisibility() != visibility){
			view.setVisibility(visibility);
		}
	}
	public static void setVisibility(View v, boolean visible) {
		if(v != null){
			// false maps to GONE, not INVISIBLE, so the view gives up its layout space.
			setVisibility(v, visible?View.VISIBLE:View.GONE);
		}
	}
	public static void setVisible(MenuItem item, boolean visible){
		if(item != null && item.isVisible() != visible){
			item.setVisible(visible);
		}
	}

	public static void setChecked(MenuItem item, boolean checked) {
		if(item != null && item.isChecked() != checked){
			item.setChecked(checked);
		}
		
	}
	public static String toStringVisibility(int visibilityState){
		String ret = null;
		switch(visibilityState){
		case View.VISIBLE:
			ret = "VISIBLE";
			break;
		case View.INVISIBLE:
			ret = "INVISIBLE";
			break;
		case View.GONE:
			ret = "GONE";
			break;
			default:
				// Unknown values stay readable, e.g. 5 gives "UNKNWON_5".
				ret = "UNKNWON_"+ visibilityState;
		}
		return ret;
	}
	/**Hide the keyboard if currently shown in {@link AAndroidResManager#getCurrentActivity()}.
	 * @return <code>true</code> if was hidden by this method.
	 */
	public static boolean hideKeyboardIfShown(){
		
		// Uses the activity the shared manager currently holds; returns false when none is set.
		return Util.hideKeyboardIfShown(AAndroidResManager.getI().getCurrentActivity());
	}

	/**Hide the keyboard if currently shown in <code>activity</code>.
	 * @param activity 
	 * @return <code>true</code> if was hidden by this method.
	 * @see InputMethodManager#hideSoftInputFromWindow(android.os.IBinder, int)
	 */
	public static boolean hideKeyboardIfShown(Activity activity){
		if(activity == null)
			return false;
		// The window token comes from the focused view, so without focus nothing is hidden and
		// false is returned.
		View focus = activity.getCurrentFocus();
		if(focus == null)
			return false;
		InputMethodManager inputMethodManager = 
			    (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			//from Activity access input service, hide keyboard
			return  inputMethodManager.
			    hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	/**
	 * @return the string stored under <code>key</code> or <code>defaultValue</code> if missing or not readable
	 */
	public static String getString(JSONObject json, String key, String defaultValue) {
		String ret = defaultValue;
		// json must not be null. A missing key, or a value getString cannot read, leaves
		// defaultValue.
		if (json.has(key)) {
			try {
				ret = json.getString(key);
			} catch (JSONException ignored) {
			}
		}
		return ret;
	}

	/**Sets the text and shows the view, or hides the view if <code>text</code> is empty.
	 * @return <code>true</code> if the text was set
	 */
	public static boolean setTextOrGone(TextView v, String text) {
		// Null and empty text both hide the view; v may be null only then, since setText is called
		// on it directly.
		if (TextUtils.isEmpty(text)) {
			setVisibility(v, false);
			return false;
		}
		setVisibility(v, true);
		v.setText(text);
		return true;
	}

	public static void setDateOrGone(TextView v, Date date) {
		// "" + turns the formatted CharSequence into a String; months and days are zero-padded.
		setTextOrGone(v, date == null ? null : "" + DateFormat.format("yyyy-MM-dd", date));
	}

	public static void setDateOrGone(TextView v, long time) {
		// 0 means "no date", so a time of exactly 0 ms hides the view instead of showing a date.
		setDateOrGone(v, time == 0L ? null : new Date(time));
	}

	public static void setDateTimeOrGone(TextView v, Date date) {
		// Same as setDateOrGone plus hours and minutes in 24-hour form.
		setTextOrGone(v, date == null ? null : "" + DateFormat.format("yyyy-MM-dd HH:mm", date));
	}

	public static void setDateTimeOrGone(TextView v, long time) {
		setDateTimeOrGone(v, time == 0L ? null : new Date(time));
	}

	public static boolean hasImage(ImageView view) {
	    Drawable drawable = view.getDrawable();
	    boolean hasImage = (drawable != null);

	    // A BitmapDrawable without a bitmap counts as no image; any other non-null drawable counts
	    // as one. view must not be null.
	    if (hasImage && (drawable instanceof BitmapDrawable)) {
	        hasImage = ((BitmapDrawable)drawable).getBitmap() != null;
	    }

	    return hasImage;
	}
	/**
	 * Needs to be called in uiThread (Activity/fragment)
	 * @param v
	 * @param imageURL
	 */
	public static AsyncImageLoader loadImageOrGone(final ImageView v, String imageURL) {
		// Hidden first so the view stays gone until a non-null bitmap arrives, and also when
		// imageURL is null or loading cannot start.
		setVisibility(v, false);
		if (imageURL != null) {
			try {
				AsyncImageLoader i = new AsyncImageLoader(false);
				// new URL throws for a malformed address before execute runs, so nothing loads and
				// null is returned.
				i.execute(new ImageLoadTask(
						Objects.requireNonNull(
								i), new ImageLoadCallback() {
							
							@Override
							public void setImageBitmap(Bitmap bitmap) {
									v.setImageBitmap(bitmap);
									// Visibility follows the result, so a null bitmap keeps the
									// view gone.
									Util.setVisibility(v, bitmap!=null);
							}
							
							@Override
							public void onLoadComplete(ImageLoadTask task) {
							}
					
				}, new URL(imageURL)));
				
				return i;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static boolean isVisible(View v){
		return v != null && v.getVisibility() == View.VISIBLE;
	}

	/*
	 * Basic Logic/Value test and manipulation method
	 */
	public static boolean isOutOfMemoryThrowableCause(Throwable t){
		if(log.debugOn)
			log.debug("isOutOfMemoryThrowableCause: check t: "+t);
		// Walks the cause chain; a ServerMemoryException or OutOfMemoryError at any depth gives
		// true, reaching a null cause gives false.
		return t == null ? false : (t instanceof ServerMemoryException 
				|| t instanceof OutOfMemoryError) ? true 
				:isOutOfMemoryThrowableCause(t.getCause());
	}
	
	
	

	public static String toString(Bundle bundle) {
		StringBuffer sb = null;
		// A null bundle gives null, an empty one gives "". Output looks like "a=1, b=x", in keySet
		// order.
		if (bundle != null) {
			sb = new StringBuffer();
			for (String key : bundle.keySet()) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(key);
				sb.append("=");
				sb.append(bundle.get(key));
			}
			return sb.toString();
		}else return null;

	}

	public static String toString(View theView) {
		return toString("",theView);
	}
	public static String toString(String prex,View theView) {
		// One line per view; each nesting level adds a tab to prex, so the whole subtree prints as
		// an indented tree.
		StringBuffer sb = new StringBuffer();
		if(theView == null){
			sb.append(prex+" view == null"+"\n");
		}else if(theView instanceof ViewGroup){
			ViewGroup viewGroup = (ViewGroup) theView;
			int childCount = viewGroup.getChildCount();
			sb.append(prex+" "+ theView.getId()+" viewGroup.class: " + theView.getClass().getSimpleName()+" visible: "+isVisible(theView)+" childCount: "+ childCount + "\n");
			for (int i = 0; i < childCount; i++) {
				View view = viewGroup.getChildAt(i);
				sb.append(toString(prex+"\t",view));
			}
		}else {
			sb.append(prex+" "+ theView.getId()+" view.class: " + theView.getClass().getSimpleName()+" visible: "+isVisible(theView)+"\n");
		}
		
		return sb.toString();
	}
	
	
	/*
	 * GENERAL ISG helper
	 */
	public static <T,R> R eachInDBTxNoException(DaoSession2 daoSession,
			final List<T> list, final Checker<T, R> chk) {
		R res=null;
		try {
			// null comes back both on failure and when chk itself yields null, so callers cannot
			// tell the two apart.
			res = Util.eachInDBTx(daoSession, list, chk);
		} catch (Exception e) {
			
			// The exception is logged only with debug enabled, otherwise dropped.
			if(Logger.isDebugEnabled()){
				Logger.getLogger(Util.class).debugException("eachInDBTxNoException: ex: "+e.getMessage(),e);
			}
			res=null;
		}
		return res;
	}
	/**
	 * 
	 * @param daoSession
	 * @param list
	 * @param chk
	 * @return
	 * @throws Exception if the transaction fails
	 * @see Util#each(List, Checker)
	 * @see DaoSession2#callInTx(Callable)
	 */
	public static <T,R>R eachInDBTx(final DaoSession2 daoSession, final List<T> list,final Checker<T, R> chk) throws Exception{
		// The whole each pass over list runs inside one callInTx call; its exceptions propagate to
		// the caller.
		R callInTx = daoSession.callInTx(new Callable<R>() {
			
			@Override
			public R call()
			 {
				return each(list, chk);
			}
		});
		return callInTx;
		
	}
	
	

	

}
