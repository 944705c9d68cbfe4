package com.syvitia.android.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

public class WeGamersUtil {

	public final static int					NETWORKTYPE_INVALID								= 0;
	public final static int					NETWORKTYPE_WAP									= 1;
	public final static int					NETWORKTYPE_2G									= 2;
	public final static int					NETWORKTYPE_3G									= 3;
	public final static int					NETWORKTYPE_WIFI								= 4;
	public final static int					NETWORKTYPE_ETHERNET							= 5;

	private static final  String	TAG = "WeGamersUtil";

	public static float getScreenHeight(Context context) {
		DisplayMetrics metric = new DisplayMetrics();
		Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.heightPixels / metric.density;
	}

	public static Context getAppContext(Context context) {
		Context result = null;
		if (context != null) {
			result = context.getApplicationContext();
		}
		return (result != null) ? result : context;
	}

	/**
	 * 获取上报服务器用的设备标识
	 *
	 * @return the device id
	 */
	public static String getDeviceIDForServer(Context cxt) {
		String wifiMacAddress = null;
		Context context = getAppContext(cxt);
		try {
			// must 高版本上MAC地址
			wifiMacAddress = getMACWithSystem();

			// 高版本MAC失败，android_id
			if (TextUtils.isEmpty(wifiMacAddress) || "02:00:00:00:00:00".equals(wifiMacAddress)) {
				wifiMacAddress = getAndroidID(context);
			}

			// android_id 失败，普通方式获取的MAC
			if (TextUtils.isEmpty(wifiMacAddress) || "9774d56d682e549c".equalsIgnoreCase(wifiMacAddress)) {
				wifiMacAddress = getMAC(context);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		//补充逻辑，出现个别设备MAC是000000000000000的情况
		if (TextUtils.isEmpty(wifiMacAddress) || wifiMacAddress.contains("000000000000000")) {
			//随机生成唯一ID
			wifiMacAddress = getDeviceUUID();
		}

		return wifiMacAddress;
	}

	/**
	 * 获取保持的设备ID
	 */
	public static String getSavedDeviceID() {
		String macAddr = null;
		File file = getSavedDeviceIDFile();
		if (file != null) {
			try {
				macAddr = loadStringFromFile(file);
			} catch (Throwable e) {
				Log.e(TAG, "load Device ID Error");
			}
		}
		return macAddr;
	}

	/**
	 * 保存设备ID
	 */
	public static void savedDeviceID(String data) {

		File file = getSavedDeviceIDFile();
		if (file != null) {
			try {
				saveStringToFile(data, file, false);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存字符串到文件
	 *
	 * @param str
	 * @param file
	 * @param append 是否在原有内容的基础上添加，TRUE追加，FALSE覆盖
	 * @return
	 */
	private static boolean saveStringToFile(String str, File file, boolean append) {
		boolean ret = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file, append);
			fos.write(str.getBytes());
			ret = true;
		} catch (Throwable e) {
			Log.e(TAG, "save Device ID Error");
		} finally {
			close(fos);
		}
		return ret;
	}

	/**
	 * 从文件中读取字符串
	 *
	 * @param file
	 * @return
	 */
	private static String loadStringFromFile(File file) {
		String ret = "";
		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		try {
			fis = new FileInputStream(file);
			byte[] tmp = new byte[1024];
			int len = 0;
			baos = new ByteArrayOutputStream();
			while ((len = fis.read(tmp)) != -1) {
				baos.write(tmp, 0, len);
			}
			ret = baos.toString();
		} catch (Throwable e) {
		} finally {
			close(fis);
			close(baos);
		}
		return ret;
	}

	/**
	 * 保存设备ID的目录
	 */
	public static File getSavedDeviceIDFile() {
		File file = null;
		try {
			String temPath = getSDCardRootPath();
			if (!TextUtils.isEmpty(temPath)) {
				file = new File(temPath, "IGG_UUID8");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return file;
	}

	public static String getDeviceUUID() {
		String uuid = null;
		try {
			uuid = UUID.randomUUID().toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return uuid;
	}

	public static boolean isSDcardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSDCardRootPath() {
		if (isSDcardEnable()) {
			File sdDir = Environment.getExternalStorageDirectory();
			if (sdDir != null) {
				return sdDir.toString();
			}
		}
		return null;
	}

	/**
	 * <uses-permission android:name="android.permission.ACCESS_WIFI_STATE" />
	 *
	 * @param context
	 * @return
	 */
	public static String getMAC(Context context) {
		String mac = "";
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			mac = wifiInfo.getMacAddress();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return mac;
	}

	/**
	 * 使用SystemProperties.java的get(String key, String def)方法来获取一些特定设置 （如：wifi.interface）
	 *
	 * @return
	 */
	public static String getProperty(String key, String def) {
		String value = def;
		try {
			try {
				Class<?> clazz = Class.forName("android.os.SystemProperties");
				value = (String) clazz.getMethod("get", String.class, String.class).invoke(clazz, key, def);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
		}
		return value;
	}

	/* 底层获得MAC地址 */
	private static String getMACWithSystem() {
		String macSerial = null;
		try {
			//要给一个，防止为空！
			String ifaceName = getProperty("wifi.interface", "wlan0");
			if (!ifaceName.startsWith("wlan")) {
				ifaceName = "wlan0";
			}
			for (Enumeration interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements(); ) {
				NetworkInterface ni = (NetworkInterface) interfaces.nextElement();
				String name = ni.getName();
				if (name == null || name.equalsIgnoreCase(ifaceName)) {
					macSerial = getMacAddressString(ni);
					if (macSerial != null) {
						return macSerial;
					}
					break;
				}
			}
		} catch (Throwable e) {

		}
		return null;
	}

	/**
	 * Returns hardware address of interface
	 *
	 * @param ni interface
	 * @return mac or null
	 */
	private static String getMacAddressString(final NetworkInterface ni) throws SocketException {
		String addrString = null;
		final byte[] macBytes = ni.getHardwareAddress();

		if (macBytes != null) {
			final StringBuilder mac = new StringBuilder();
			int checkZero = 0;

			for (byte b : macBytes) {
				mac.append(String.format(Locale.US, "%02X:", b));
				checkZero += b;
			}
			if (checkZero != 0) {
				if (mac.length() > 0) {
					mac.deleteCharAt(mac.length() - 1);
				}
				addrString = mac.toString();
			}
		}
		return addrString;
	}

	//高版本备用
	private static String getAndroidID(Context ctxt) {
		return Settings.System.getString(ctxt.getContentResolver(), "android_id");
	}


	/**
	 * 获取设备ID
	 *
	 * @return the device id
	 */
	public static String getDeviceID(Context context) {
		String macAddr = verifiedID(getSavedDeviceID());

		if (TextUtils.isEmpty(macAddr)) {
			macAddr = getDeviceIDForServer(context);
		} else {
			return macAddr;
		}

		if (TextUtils.isEmpty(macAddr)) {
			return "";
		}
		int len = macAddr.length();
		StringBuilder deviceID = new StringBuilder();
		int hexCharCount = 0;

		int i = 0;

		// 设备ID固定为32位十六进制小写字符，不足部分补0
		for (int letterOffset; deviceID.length() < 32; ++i) {
			char ch = '\u0000';
			if (i < len && !notHexNumber(ch = macAddr.charAt(i))) {
				if (ch >= 65 && ch <= 90) {
					letterOffset = ch - 65;
					ch = (char) (letterOffset + 97);
				}

				deviceID.append(ch);
			} else {
				if (ch == 0) {
					++hexCharCount;
					deviceID.append('0');
				} else if (ch != 45) {
					int nibble = Math.abs(ch) % 16;
					deviceID.append(toHexNumber(nibble));
				}
			}
		}

		macAddr = deviceID.toString();

		// 全部为补位的0时不保存
		if (hexCharCount < 32) {
			savedDeviceID(macAddr);
			return macAddr;
		}

		return macAddr;
	}

	private static String verifiedID(String deviceID) {
		String verifiedID = null;
		if (!TextUtils.isEmpty(deviceID)) {
			try {
				String did = deviceID.trim();
				final int len = did.length();
				if (len >= 32) {
					if (len > 32) {
						did = did.substring(0, 32);
					}
					boolean checkHexNumber = true;
					for (int i = 0; i < did.length(); i++) {
						char ch = did.charAt(i);
						if (notHexNumber(ch)) {
							checkHexNumber = false;
							break;
						}
					}
					if (checkHexNumber) {
						verifiedID = did;
					}
				}
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
		return verifiedID;
	}

	private static boolean notHexNumber(char ch) {
		return (('0' > ch) || ('9' < ch))
				&& (('A' > ch) || ('F' < ch))
				&& (('a' > ch) || ('f' < ch));
	}

	private static char toHexNumber(int nshort) {
		if ((nshort >= 0) && (nshort <= 9)) {
			return (char) (nshort + 0x30);
		} else if ((nshort >= 0xA) && (nshort <= 0xF)) {
			return (char) (nshort + 0x61 - 0xA);
		} else {
			return 'f';
		}
	}

	/**
	 * 检查是否有网络
	 *
	 * @return true 网络可用
	 */
	public static boolean isNetworkOnline(Context context) {
		boolean online = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				online = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return online;
	}

	/**
	 * API>=11
	 *
	 * @return
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * API>=17
	 *
	 * @return
	 */
	public static boolean hasJellyBeanMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public static boolean hasLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isWifiEnable(Context context) {
		boolean result = false;
		try {
			if (context != null) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				result = wifiManager.isWifiEnabled();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * func desc: 跳转到market
	 *
	 * @param context
	 * @param downloadURL : 应用的Google play地址
	 */
	public static void gotoGooglePlay(Context context, String pkgName, String downloadURL) {
		try {
			if (context != null) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse(downloadURL);
				i.setData(u);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		} catch (Exception e) {
			try {
				String downAddr = "https://play.google.com/store/apps/details?id=" + pkgName;
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(downAddr));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 **/
	public static int dp2px(Context context, float dpValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
	}


	public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, cls);
		i.setAction(action);
		PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), seconds * 1000, pi);
	}


	public static void stopPollingService(Context context, Class<?> cls, String action) {
		if (context != null) {
			AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(context, cls);
			i.setAction(action);
			PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

			manager.cancel(pi);
		}
	}

	public static String getString(Context context, String name) {
		String value = null;

		if (!TextUtils.isEmpty(name) && (context != null)) {
			int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
			if (resId != 0) {
				value = context.getResources().getString(resId);
			}
		}
		return value;
	}

	public static boolean isLandScape(Context activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * 隐藏底部虚拟键 android 4.0以上调用
	 *
	 * @param activity activity
	 */
	public static void hideBottomUIMenu(Activity activity) {
		//隐藏虚拟按键，并且全屏
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
			View v = activity.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//for new api versions.
			View decorView = activity.getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}


	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void fullScreenImmersive(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

			view.setSystemUiVisibility(uiOptions);
		}
	}

	/**
	 * 隐藏顶部状态栏
	 *
	 * @param activity  activiy
	 * @param isFullScr 是否全屏
	 */
	public static void setFullScreen(Activity activity, boolean isFullScr) {
		final Window window = activity.getWindow();
		if (isFullScr) {
			//隐藏状态栏
			WindowManager.LayoutParams attrs = window.getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(attrs);
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attrs = window.getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(attrs);
			window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}


	/**
	 * 5.0以上设置状态栏的颜色,不兼容4.4以下
	 *
	 * @param activity 要设置的activity
	 * @param color    STATUS 状态栏的颜色，
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void setWindowStatusBarColor(Activity activity, int color) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = activity.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(color);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前网络的类型
	 * 0: 错误类型，没有网络
	 * 4: wifi
	 * 3: 3g
	 * 2: 2g
	 *
	 * @param context
	 * @return
	 */
	public static P2PNetInfo getNetWorkTypeIP(Context context) {
		P2PNetInfo netInfo = new P2PNetInfo();
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();

			if (info != null && info.isConnected()) {
				String TypeName = info.getTypeName();

				MLog.e("  ==== " + info.toString());

				if ("WIFI".equalsIgnoreCase(TypeName)) {
					netInfo.nType = NETWORKTYPE_WIFI;
					netInfo.strIP = getWifiIp(context);

				} else if ("MOBILE".equalsIgnoreCase(TypeName)) {
					String ip = gprsToLocalIpAddress();

					MLog.e("GPRS IP: " + ip);
					if (isFastMobileNetwork(context)) {
						netInfo.nType = NETWORKTYPE_3G;
					} else {
						netInfo.nType = NETWORKTYPE_2G;
					}
					netInfo.strIP = ip;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return netInfo;
	}

	public static class P2PNetInfo {
		public int nType;        //网络Type
		public String strIP;    //网络IP
	}


	public static int getNetWorkType_woo(Context context) {
		int nType = 0;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();

			if (info != null && info.isConnected()) {
				String TypeName = info.getTypeName();

				if (!info.isAvailable()) {
					// 网络不可用时只记录日志
					MLog.d("DeviceUtil  getNetWorkType_woo :" + info.toString());
				}

				if ("WIFI".equalsIgnoreCase(TypeName)) {
					nType = NETWORKTYPE_WIFI;

				} else if ("MOBILE".equalsIgnoreCase(TypeName)) {
					String ip = gprsToLocalIpAddress();
					MLog.d("GPRS IP: " + ip);
					if (isFastMobileNetwork(context)) {
						nType = NETWORKTYPE_3G;
					} else {
						nType = NETWORKTYPE_2G;
					}
				} else {
					// 其他网络类型
					nType = NETWORKTYPE_ETHERNET;
					MLog.e("=== begin other Net Type Ip:");
					String ip = gprsToLocalIpAddress();
					MLog.e("GPRS IP: " + ip);
					MLog.e("=== End other Net Type Ip:");
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return nType;
	}


	private static boolean isFastMobileNetwork(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return false;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return false;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return false;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return true;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return true;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return false;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return true;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return true;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return true;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return false;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return true;
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return true;
			case TelephonyManager.NETWORK_TYPE_NR:
				return true;
			// Unknown
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			default:
				return false;
		}
	}

	private static String gprsToLocalIpAddress() {
		String ret = null;
		try {
			Enumeration en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface nif = (NetworkInterface) en.nextElement();
				Enumeration inet = nif.getInetAddresses();
				boolean setWlan0 = false;
				while (inet.hasMoreElements()) {
					InetAddress ip = (InetAddress) inet.nextElement();
					if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
						ret = ip.getHostAddress();
						if (!setWlan0) {
							setWlan0 = true;
						}
					}
				}
			}
		} catch (SocketException ex) {

		} catch (Throwable e) {

		}
		return ret;
	}

	/**
	 * 获取WiFi的IP地址
	 *
	 * @param context
	 * @return
	 */
	private static String getWifiIp(Context context) {
		// 获取wifi服务
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		return intToIp(ipAddress);
	}

	private static String intToIp(int i) {

		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}


	/**
	 * 获取当前系统的版本号。
	 */
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}


	/**
	 * 获取系统型号
	 */
	public static String getSystemModel() {
		return Build.MODEL;
	}

	/**
	 * 获取设备厂商
	 */
	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static int getActivityOrientation(Activity activity) {
		if (activity != null) {
			try {
				int displayOrientation;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					displayOrientation = activity.getWindowManager().getDefaultDisplay().getRotation();
				} else {
					displayOrientation = 0;
				}
				switch (displayOrientation) {
					case Surface.ROTATION_180:
						return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					case Surface.ROTATION_270:
						return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					case Surface.ROTATION_0:
						return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					default:
						break;
				}
			} catch (Exception ex) {
			}
		}
		return 0;
	}


	/**
	 * 返回版本号，为AndroidManifest中的android:versionCode
	 *
	 * @param context
	 * @return 版本号
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		if (context != null) {
			PackageManager packageManager = context.getPackageManager();
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
				versionCode = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionCode;
	}

	/**
	 * 计算byte[]数组的MD5值
	 *
	 * @param bt
	 * @return
	 */
	public static String getMD5OfBytes(byte[] bt) {
		String returnStr = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			//计算MD5值
			md.update(bt);
			byte[] b = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				if (i < 0) {
					i += 256;
				}
				if (i < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(i));
			}
			returnStr = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return returnStr;
	}

	/**
	 * 计算String字符内容的MD5值
	 *
	 * @param str
	 * @return
	 */
	public static String getMD5OfString(String str) {
		if (str == null) {
			return null;
		}

		MessageDigest md;
		byte[] buff;
		StringBuilder sb;
		try {
			md = MessageDigest.getInstance("MD5");
			buff = md.digest(str.getBytes(Charset.forName("UTF-8")));
			sb = new StringBuilder();
			for (int i = 0; i < buff.length; i++) {
				if ((buff[i] & 0xff) < 0x10) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(buff[i] & 0xff));
			}

			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	public static boolean isLockScreen(Context ctxt) {
		KeyguardManager km = (KeyguardManager) ctxt.getSystemService(Context.KEYGUARD_SERVICE);
		return km.inKeyguardRestrictedInputMode();
	}

	public static String getCurProcessName(Context context) {
		try {
			int pid = android.os.Process.myPid();
			ActivityManager mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			for (android.app.ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
					.getRunningAppProcesses()) {
				if (appProcess.pid == pid) {
					return appProcess.processName;
				}
			}
		} catch (Exception e) {
			MLog.e(e.getMessage());
		}

		return null;
	}


	/**
	 * TryWeGamer是否是主进程，系统版本低于Android 9.0时返回true
	 */
	public static boolean isTryWeGamersProcess(){
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
	}

}
