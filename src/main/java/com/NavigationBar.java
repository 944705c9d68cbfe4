/*
 * Decides whether the device shows an on-screen navigation bar and, when it does, hides it on the
 * game window through system UI visibility flags. The context passed to
 * checkDeviceHasNavigationBar is kept in a static field and reused when a later call passes null.
 * hideNavigationBar reads the window from GameInstance, so that field must be set before either
 * method hides the bar.
 */
package com;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.syvitia.castleclash_tw.CastleClash;

import java.lang.reflect.Method;

public class NavigationBar
{
	public static CastleClash GameInstance;
	private static Context contexts;
	public static boolean checkDeviceHasNavigationBar(Context context,String sockPortPath) {
		boolean hasNavigationBar = false;
		if (context != null)
		{
			// A null context keeps the stored one. If none was ever stored, getResources throws,
			// the exception is caught below, and false is returned.
			contexts = context;
		}
		try {
			Resources rs = contexts.getResources();
			// The framework's config_showNavigationBar resource gives the default. An id of 0
			// means the resource is absent, and the result stays false.
			int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
			if (id > 0) {
				hasNavigationBar = rs.getBoolean(id);
			}
			// SystemProperties is a hidden class, so it is read through reflection.
			// qemu.hw.mainkeys overrides the resource: "1" means hardware keys and no bar, and "0"
			// forces a bar.
			Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
			System.out.println("========================== hasNavigationBar is " + hasNavigationBar);
			System.out.println("========================== navBarOverride is " + navBarOverride);
			if ("1".equals(navBarOverride)) {
				hasNavigationBar = false;
			} else if ("0".equals(navBarOverride)) {
				hasNavigationBar = true;
				hideNavigationBar();
			} else {
				// With no override, the resource value decides, and the bar is hidden only when it
				// is reported as shown.
				if (hasNavigationBar) {
					hideNavigationBar();
				}
			}
		} catch (Exception e) {
			System.out.println("*** exception *** " + e.getMessage());
		}
 
		return hasNavigationBar;
	}
 
	public static void hideNavigationBar() {
		// Between Honeycomb and KitKat only the plain hide flag is used, and the bar returns on
		// the next touch. From KitKat on, immersive sticky mode keeps it hidden. Versions up to
		// Honeycomb are left unchanged.
		if (android.os.Build.VERSION.SDK_INT> Build.VERSION_CODES.HONEYCOMB && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
			View v = GameInstance.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//for new api versions.
			View decorView = GameInstance.getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
			GameInstance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}
}
