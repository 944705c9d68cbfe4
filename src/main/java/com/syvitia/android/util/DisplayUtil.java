/*
 * Converts between dp, sp and pixels, and reads screen size, density, the real screen height and
 * the status bar height. Most methods read the system Resources' metrics rather than an
 * Activity's. The two reflective lookups cache their result in static fields once they find a
 * non-zero value.
 */
package com.syvitia.android.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DisplayUtil {

	public static int dp2px(float dp) {
		// applyDimension multiplies dp by density, so at density 2.0, 10dp gives 20.0; the int
		// cast truncates toward zero.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getDisplayMetrics());
	}

	public static int sp2px(Resources resources, float sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				sp, resources.getDisplayMetrics());
	}

	public static int px2dip(float pxValue) {
		final float scale = getDensity();
		// Adding 0.5 before the cast rounds positive values to the nearest integer: 45px at
		// density 2.0 gives 22.5 + 0.5 = 23.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 返回设备信息的描述对象，主要用在 动态计算器 TypeValue.applyDimension 函数
	 * 
	 * @return 设备信息的描述对象
	 */
	public static DisplayMetrics getDisplayMetrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	public static float getDensity() {
		return getDisplayMetrics().density;
	}

	/**
	 * 获取屏幕中短的边，即在朝向变化时不变的一边.
	 * 
	 * @return 屏幕中短的边
	 */
	public static int getScreenMinPix() {
		int w = getScreenWidth();
		int h = getScreenHeight();
		return w >= h ? h : w;
	}

	/**
	 * 指定视图处于最顶部时，屏幕中可显示的部分
	 * 
	 * @return 屏幕中可显示的部分
	 */
	public static int getScreenWidth() {
		return getDisplayMetrics().widthPixels;
	}

	/**
	 * 指定视图处于最顶部时，屏幕中可显示的部分
	 * 
	 * @return 屏幕中可显示的部分
	 */
	public static int getScreenHeight() {
		return getDisplayMetrics().heightPixels;
	}

	/**
	 * Zero means the height has not been read yet; a failed lookup leaves it at zero, so the next
	 * call tries again.
	 */
	private static int OrignalScreenHeight = 0;
	public static int getOrignalHeight(Activity activity){
		if(OrignalScreenHeight != 0){
			return OrignalScreenHeight;
		} else {
			Display display = activity.getWindowManager().getDefaultDisplay();  
			DisplayMetrics metrics = new DisplayMetrics();  
			Class<?> c;
			try {
				// getRealMetrics is reached through reflection; if the lookup or the call throws,
				// the exception is printed and the cached 0 is returned.
				c = Class.forName("android.view.Display");
				Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);  
				method.invoke(display, metrics);
				OrignalScreenHeight = metrics.heightPixels;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return OrignalScreenHeight;
		}
	}
	
	/**
	 * 获取屏幕分辨率
	 * 
	 * @return 如 720*1080
	 */
	public static String getScreenResolution() {
		int w = getScreenWidth();
		int h = getScreenHeight();

		// The smaller side always comes first, so a screen 1080 wide and 720 high gives
		// "720*1080".
		return w <= h ? w + "*" + h : h + "*" + w;
	}
	
	private static int statusbarHeight = 0;
	/** 获取statusbar 状态栏距离屏幕顶部高度 */
	public static int getStatusBarHeight() {
		
		if(statusbarHeight != 0)
			return statusbarHeight;
		
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int resId = 0;
		try {
			// Reads the status_bar_height resource id from the internal R$dimen class through
			// reflection, then resolves it to pixels with the system Resources; any failure leaves
			// the cache at 0 and returns 0.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			resId = Integer.parseInt(field.get(obj).toString());
			statusbarHeight = Resources.getSystem().getDimensionPixelSize(resId);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return statusbarHeight;
	}
	
}
