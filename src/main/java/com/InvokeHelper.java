/*
 * Static bridge between the native game engine and Android. The engine calls the public static
 * methods, which mostly delegate to SDKManager, DRARIZOHelper and related helpers, or read device,
 * locale and network state. Results go back through the native methods declared further down, most
 * of them queued with runOnGLThread on GameInstance. Init must run first, because nearly every
 * method calls into the GameInstance activity it stores. Shared static state includes
 * advertisingId, langNum, the cached MAC address and two deferred AFEventManager events that
 * checkNeedSendAFEventOnRegisterGCM replays once the tracker is enabled.
 */
package com;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.af.AFEventManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.syvitia.android.wegamers.auth.NetTool;
import com.syvitia.android.wegamers.auth.PreferencesUtils;
import com.syvitia.castleclash_tw.CastleClash;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

public class InvokeHelper {
	/**
	 * Activity set by Init. Methods that call it directly need Init to have run first, while
	 * getMacAddress and getMacAddressEx return an empty string while it is still null.
	 */
	public static CastleClash GameInstance;
	
	/**
	 * Created lazily by getInstance; the class itself keeps all of its state in static fields.
	 */
	private static InvokeHelper m_Instance;
	
	private static Intent WebViewIntent;
	
	/**
	 * Milliseconds since the epoch at class load, as a decimal string; getKey returns this same
	 * value for the life of the process.
	 */
	public static String Key = System.currentTimeMillis()+"";
	private static boolean mIsDownApkExpansion = false;//是否下载扩展包的判断标志
	private static String mGameId = "";
	/**
	 * One player shared by every PlayLocalVoiceFile call, so starting a new file cuts off whatever
	 * is playing.
	 */
	static MediaPlayer mp = new MediaPlayer();
	/**
	 * Indexed by langNum: position 2 is "en" and the default, and the empty entries are indexes
	 * with no language code.
	 */
	static String[] MultidexLangs = { "","","en","fr", "de","ru", "ja","", "es","th", "ko","in", "tr","it", "pt" };
	/**
	 * Used instead of MultidexLangs when IsAmazon() is true; it has seven entries, so langNum runs
	 * from 0 to 6 with this table.
	 */
	static String[] AmazonLangs = { "","","en","fr","","","ja"};
	
	public static String packageName;
	public static String tz;
	public static String country;
	/**
	 * Index into the active language table; it starts at 2, the "en" slot, until getSysLanguage or
	 * setLanguage changes it.
	 */
	public static int langNum = 2;

	public static String Register_IGG_ID = "";
	public static String m_AccessKey = "";
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static InvokeHelper getInstance(){
		if(m_Instance == null){
			m_Instance = new InvokeHelper();
		}
		return m_Instance; 
	}
	
	public static void Init(CastleClash gameInstance) {
		// GameInstance must be assigned before getAppPackageName runs, because that helper reads
		// the package manager from it.
		GameInstance = gameInstance;
		packageName = getAppPackageName();
		// Raw UTC offset in hours as a float string, without daylight saving: +8 h is 28,800,000
		// ms and gives "8.0", and +5:30 gives "5.5".
		tz = String.valueOf(TimeZone.getDefault().getRawOffset() / 3600000f);
		country = Locale.getDefault().getCountry();
	}
	
	public static void openLiveWebcast(String ttLiveId, int relationType, String customInfo) {
		SDKManager.getInstance().openLiveWebcast(ttLiveId,relationType,customInfo);
	}
	
	//----------------------IggSDK开始
	public static String getMacAddress(){
		if( GameInstance ==  null){
			return "";
		}
		try {
			WifiManager wifi = (WifiManager) GameInstance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if(wifi == null) return "";
			WifiInfo info = wifi.getConnectionInfo();
			// The value is also stored in the static macAddress field, so the last address read
			// stays cached there.
			macAddress = info.getMacAddress();

			// Only when no address can be read and Wi-Fi is off does it switch Wi-Fi on and poll.
			if(macAddress == null && !wifi.isWifiEnabled())//wifi disable mac addr will return null,so open wifi first
			{
				wifi.setWifiEnabled(true);
				
				// Polls at most ten times and sleeps 500 ms after each empty read, so the calling
				// thread can block for about five seconds before giving up.
				for(int index = 0; index < 10; index ++)
				{
					macAddress = wifi.getConnectionInfo().getMacAddress();
					if(macAddress == null)
					{
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					else
					{
						break;
					}
				}
			}
			
			if(macAddress!=null) return macAddress;
		} catch (Exception e) {
		}
		 
		 // An exception, or an address that is still null, ends in an empty string.
		 return "";
	}
	
	private static String macAddress;
	
	public static String getMacAddressEx(){
		if(GameInstance == null)
			return "";
		String macAddress = "";
		
		// Identifiers are gathered in a fixed order: the advertising id (or a persisted guid while
		// advertisingId is still null), then the Android id, then the Wi-Fi MAC.
		Vector<String> vecAddress = new Vector<String>();
		if (advertisingId != null) {
			vecAddress.add("adid=" + advertisingId);
		} else {
			vecAddress.add("guid=" + getUUID());
		}
		vecAddress.add(GetAndroidId());
		String wifiAddress = getMacAddress();
		if (wifiAddress != null && wifiAddress.length() > 0) {
			vecAddress.add(wifiAddress);
		}
		// Null or empty entries are skipped and the rest are joined with commas, for example
		// "adid=abc,def0" when no MAC is readable.
		for (String address : vecAddress) {
			if (address != null && address.length() > 0) {
				if (macAddress.length() > 0)
					macAddress = macAddress + ",";
				macAddress = macAddress + address;
			}
		}
		System.out.println("****getMacAddressEx:"+macAddress+"***********");
		return macAddress;
	}

	public static String getUUID() {
		// Lookup order is preferences, then MemberLoginUtil.restoreUUID, then a fresh random UUID.
		// Only a newly generated value is written to both stores, so a restored one is returned
		// without being copied back into preferences.
		String uuid = PreferencesUtils.getString(GameInstance, "UUID");
		if (!TextUtils.isEmpty(uuid))
			return uuid;
		uuid = MemberLoginUtil.restoreUUID(GameInstance, false);
		if (!TextUtils.isEmpty(uuid))
			return uuid;
		uuid = UUID.randomUUID().toString();
		PreferencesUtils.putString(GameInstance, "UUID", uuid);
		MemberLoginUtil.persistUUID(GameInstance, uuid, false);
		return uuid;
	}
	
	public static String getKey(){
		return Key;
	}
	
	public static long getDeviceMemory(){
		// Free space on the filesystem that holds the OBB directory, not RAM. The product is
		// computed in long, so 4096-byte blocks × 1,000,000 gives 4,096,000,000 without int
		// overflow.
		StatFs sf = new StatFs(GameInstance.getObbDir().getAbsolutePath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		return availCount * blockSize;
	}
	
	public static void goRatingInApp() {
		// RU store builds hand off to SDKManager; every other build uses the Play in-app review
		// flow.
		if (SDKManager.getInstance().IsRUStorePackage()) {
			SDKManager.getInstance().goRatingInAppRUStore();
		} else {
			ReviewManager manager = ReviewManagerFactory.create(GameInstance);
			Task<ReviewInfo> request = manager.requestReviewFlow();
			// The listener runs asynchronously. launchReviewFlow is tried only after
			// requestReviewFlow succeeds, and a failed request ends without any report.
			request.addOnCompleteListener(task -> {
				if (task.isSuccessful()) {
					// We can get the ReviewInfo object
					reviewInfo = task.getResult();
					Task<Void> flow = manager.launchReviewFlow(GameInstance, reviewInfo);
					flow.addOnCompleteListener(task2 -> {
						// The flow has finished. The API does not indicate whether the user
						// reviewed or not, or even whether the review dialog was shown. Thus, no
						// matter the result, we continue our app flow.
					});
				}
			});
		}
	}

	/**
	 * Last ReviewInfo obtained by goRatingInApp; it stays null until a review request succeeds.
	 */
	public static ReviewInfo reviewInfo = null;
	//跳转到游击隊（打开网页）
	public static boolean openBrowserSkip(String str){
		
		// str must be non-null because trim is called on it; a blank string returns false before
		// any helper is called.
		if("".equals(str.trim())){
			return false;
		}
		// Returns true only when WebViewHelper reports that it is initialized and
		// DRARIZOHelper.onConvertAccessKeyToSSOToken has been called with true.
		if(WebViewHelper.getWebViewInitState())
			DRARIZOHelper.onConvertAccessKeyToSSOToken(true, str);
		else
			return false;
		
		return true;
	}
	
	//跳转到游击隊（打开网页）
	public static void browserToJump(String str){
		
		// Same blank check as openBrowserSkip, but with no web-view state check and no result; the
		// helper is called with false.
		if(!"".equals(str.trim())){
			DRARIZOHelper.onConvertAccessKeyToSSOToken(false, str);
		}		
	}

	//跳转到网页
	public static void dealToBrowser(final boolean WebView, final String str){

		// The work runs on a new thread, so the caller returns at once; any exception, such as a
		// failed startActivity, is only logged.
		new Thread(){
			@Override
			public void run() {
				try {
					Thread.sleep(1);
					//跳转到应用内WebView打开
					if(WebView){
						// The in-app path decodes XML entities first, so "p?x=1&amp;y=2" opens as
						// "p?x=1&y=2"; the external path only trims.
						WebViewHelper.OpenWebView(XmlDecoder(str));
					}
					//跳转至系统浏览器
					else{
						Uri uri = Uri.parse(str.trim());
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						GameInstance.startActivity(intent);
					}
					
					
				} catch (Exception e) {
					Log.d(GlobeSetting.TAG, e.toString());
				}
			}
		}.start();
	}
	
	//跳转到Google market
	public static void browserToGoogleMarket(String str){
		SDKManager.getInstance().browserToGoogleMarket(str);
	}

	//创建桌面图标
	public static void createShortcut() {
		ShortcutUtil.addShortcut(GameInstance);
	}

	/***
	 * 执行购买操作
	 * @param mustBuyId 购买道具id
	 * @param price 	价格
	 */
	public static void buyItem(String mustBuyId,String price){
		// A price of "0", an empty price or a null price stops the purchase before SDKManager is
		// reached; SubscribeItem applies the same two checks.
		if("0".equals(price))
			return;
		if(TextUtils.isEmpty(price)){
			return;
		}
		SDKManager.getInstance().iggBuyItem(mustBuyId,price);
	}
	
	/***
	 * 执行订阅购买操作
	 * @param itemId 订阅道具id
	 * @param price 	价格
	 */
	public static void SubscribeItem(String itemId,String price){
		if("0".equals(price))
			return;
		if(TextUtils.isEmpty(price)){
			return;
		}		
		SDKManager.getInstance().SubscribeItem(itemId,price);
	}
	
	/**获取GP商品的本地货币价格
	 * @param itemId
	 */
	public static String getGPCurrencyPrice(int itemId){
		// Returns an empty string both when SDKManager yields null and when it throws, so callers
		// cannot tell these two cases apart.
		String itemPrice = "";
		try {
			String price = SDKManager.getInstance().getGPCurrencyPrice(itemId);
			if(price != null){
				itemPrice = price;
			}
		} catch (Exception e) {
		}
		return itemPrice;
	}
	
	public static void buyItemThird(String goodsInfo){
		SDKManager.getInstance().buyItemThird(goodsInfo);
	}

	public static void setAccessKey(String iggAggessKey){
		m_AccessKey = iggAggessKey;
	}

	public static void setGameId(int gameId){
		AFEventManager.setCustomerId(gameId);
	}


	//IGG_Passport绑定
	public static void bindIGGPassport(int type,String jsonData){
		SDKManager.getInstance().bindIGGPassport(type,jsonData);
	}
	
	//三方登录
	public static void loginByIGGPassport(int bindType){
		SDKManager.getInstance().loginByIGGPassport(bindType);
	}
	
	public static void translateMessage(final String translateID, final String inputStr , final String lang){		
		GameInstance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DRARIZOOhterFuntion.translateMessage(translateID, inputStr, lang);
			}});
	}
	
	//游戏内聊天举报
	public static void onReportingInGame(String reportType,String userIggId, String userName, String userAvatar, String userSrv){
		// The arguments are passed to the helper in a different order: avatar, id, name, type,
		// then server.
		DRARIZOOhterFuntion.onReportingInGame(userAvatar,userIggId,userName,reportType,userSrv);
	}
	
	public static void onShowGuardianVerification(){
		DRARIZOOhterFuntion.onShowGuardianVerification();
	}
	
	//账号系统注册接口
	public static void onIGGPassportCreateId(){
		SDKManager.getInstance().onIGGPassportCreateId();
	}
	
	//免登录注册账号
	public static void onCreatIdByIGGPassport(){
		SDKManager.getInstance().onCreatIdByIGGPassport();
	}
	
	public static void onIGGPassportCheckBind(int type,String igg_id,boolean isCheck){
		SDKManager.getInstance().onIGGPassportCheckBind(type,igg_id,isCheck);
	}

	/**
	 * Packs a dotted version into one int: major × 1,000,000, plus minor and patch terms scaled by
	 * their digit counts. For "4.14.78": 4 gives 4,000,000, 14 gives 140,000 and 78 gives 780, for
	 * 4,140,780. With fewer than three parts dot_order stays above 0, so "4.14" returns 0, as does
	 * an empty string.
	 */
	private static int getVersionInt(String str_version) {
		if(str_version.isEmpty())
			return 0;
		int nVersion = 0;
		String str_temp = "";
		int str_length = str_version.length();
		int dot_order = 3;
		for(int bit_index = 0; bit_index < str_length; bit_index++)
		{
			if(str_version.charAt(bit_index) !='.' && bit_index != str_length-1)
			{
				str_temp += str_version.charAt(bit_index);
				continue;
			}
			// The last character ends the final part, so it is appended and converted in the same
			// pass, as with "78" at the end of "4.14.78".
			if (bit_index == str_length-1)
			{
				str_temp += str_version.charAt(bit_index);
			}
			// Integer.valueOf throws NumberFormatException on an empty part such as the middle of
			// "4..1"; nothing here catches it, so the exception reaches the caller.
			int temp = Integer.valueOf(str_temp);
			if(dot_order == 3)
			{
				temp = temp * 1000000;
				nVersion += temp;
			}
			else if (dot_order == 2)
			{
				// Minor part: one digit is scaled by 100,000 (4 gives 400,000), two digits by
				// 10,000 (14 gives 140,000), and three or more by 1,000 (123 gives 123,000).
				if(temp >= 10  )
				{
					if(temp < 100)
					{
						temp = temp * 10000;
					}else
					{
						temp = temp * 1000;
					}
				}
				else
				{
					temp = temp * 100000;
				}
				nVersion += temp;
			}
			else if (dot_order == 1)
			{
				// Patch part: one digit is multiplied by 100 (5 gives 500), two digits by 10 (78
				// gives 780), and three or more digits are added unchanged.
				if(temp < 10  )
				{
					temp = temp * 100;
				}else
				{
					if(temp < 100)
					{
						temp = temp * 10;
					}
				}
				nVersion += temp;
			}

			dot_order--;
			if(dot_order == 0)
				break;
			str_temp = "";
		}

		if(dot_order==0)
			return  nVersion;
		return 0;
	}
	
	public static String getMobileVersion(){
		String version = "";
		try
		{
			version = Build.VERSION.RELEASE;
		}
		catch(Exception e)
		{
		}

		return version;
	}
	
	/**
	 * Same packing as getVersionInt, applied to Build.VERSION.RELEASE, but partial sums are kept:
	 * "13" gives 13,000,000 and "8.1.0" gives 8,100,000. A non-numeric part throws inside the try,
	 * and the method returns whatever had been summed before that part.
	 */
	public static int getMobileVersionInt(){
		int version = 0;
		try
		{
			String str_version = Build.VERSION.RELEASE;
			String str_temp = "";
			int str_length = str_version.length();
			int dot_order = 3;
			for(int bit_index = 0; bit_index < str_length; bit_index++)
			{
				if(str_version.charAt(bit_index) !='.' && bit_index != str_length-1)
				{
					str_temp += str_version.charAt(bit_index);
					continue;
				}
				if (bit_index == str_length-1)
				{
					str_temp += str_version.charAt(bit_index);
				}
				int temp = Integer.valueOf(str_temp);
				if(dot_order == 3)
				{
					temp = temp * 1000000;
					version += temp;
				}
				else if (dot_order == 2)
				{
					if(temp >= 10  )
					{
						if(temp < 100)
						{
							temp = temp * 10000;
						}else
						{
							temp = temp * 1000;
						}
					}
					else
					{
						temp = temp * 100000;
					}
					version += temp;
				}
				else if (dot_order == 1)
				{
					if(temp < 10  )
					{
						temp = temp * 100;
					}else
					{
						if(temp < 100)
						{
							temp = temp * 10;
						}
					}
					version += temp;
				}
				
				dot_order--;
				if(dot_order == 0)
					break;
				str_temp = "";
			}
		}
		catch(Exception e)
		{
		}

		return version;
	}
	
	public static String MobileInfo() {
		return Build.MODEL;
	}
	
	public static int MobileKernelVersion() {
		Process process = null;
		try {
			// Reads /proc/version through a cat subprocess. If the process cannot be started, or
			// reading fails with an I/O error, the method returns 0.
			process = Runtime.getRuntime().exec("cat /proc/version");
		} catch (IOException e) {
			return 0;
		}
		
		InputStream outs = process.getInputStream();
		InputStreamReader isrout = new InputStreamReader(outs);
		BufferedReader brout = new BufferedReader(isrout, 8 * 1024);
		String result = "";
		String line;
		try {
			while ((line = brout.readLine()) != null) {
				// Lines are joined with no separator into one string before parsing.
				result += line;
			}
		} catch (IOException e) {
			return 0;
		} finally {
			try {
				brout.close();
			} catch (IOException e) {
			}
			// The reader is closed and the process destroyed in finally, whether or not reading
			// succeeded.
			process.destroy();
		}
		
		if(result.isEmpty())
			return 0;
		
		// The text after "version " is scanned: digits and up to two dots are kept, and the third
		// dot or any other character ends the scan. So "Linux version 4.14.78-perf (…)" yields
		// "4.14.78", which becomes 4,140,780.
		String Keyword = "version ";
		int index = result.indexOf(Keyword);
		line = result.substring(index + Keyword.length(), result.length());
		
		String str_version = "";
		int i = 0, count = 0;
		for (; i < line.length(); i ++) {
			if (line.charAt(i) == '.') {
				count ++;
				if (count >= 3)
					break;
				str_version += line.charAt(i);
			} else if (!Character.isDigit(line.charAt(i))) {
				break;
			} else {
				str_version += line.charAt(i);
			}
		}
		return getVersionInt(str_version.trim());
	}
	
	
    public static void RegisterGCM(final String iggId){
    	// Register_IGG_ID is kept so that checkNeedSendAFEventOnRegisterGCM can send the deferred
    	// event later with the same id.
    	Register_IGG_ID = iggId;
    	PreferencesUtils.putString(GameInstance, "iggid", iggId); // the player a notification tap reopens the game for
    	SDKManager.getInstance().RegisterGCM(iggId);
		// The tracking call runs on its own thread, after SDKManager.RegisterGCM has returned on
		// the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// When AFEventManager is not enabled yet, the event is not dropped: the flag
					// is set so checkNeedSendAFEventOnRegisterGCM sends it later.
					if(!AFEventManager.GetAppsflyerEnable()) {
						m_bNeedSendAFEventOnRegisterGCM = true;
						return;
					}
					AFEventManager.sendAFEventOnRegisterGCM(iggId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
    }
    
    public static void registerSDKUid(int num){
    	// Any exception, including one from the native callback, is only printed.
    	try{
    		AFEventManager.sendAFEventOnregisterSDKUid(num);
    		SDKManager.getInstance().registerSDKUid(num);

			// After both registrations, if the activity flagged an offline-notification return,
			// its offlineId is passed to the native side.
			if(GameInstance.isOfflineBack)
			{
				System.out.println("isOfflineBack "+GameInstance.offlineId);
				onOfflineNotifyReceiverCallBack(GameInstance.offlineId);
			}
			
    	}catch(Exception e){
    		System.out.println("=============================== registerSDKUid ex: "+e.toString());
    	}
    }
    
    /**
     * True only when an active network exists, is available and is of Wi-Fi type; mobile data, no
     * network or a missing ConnectivityManager all give false.
     */
    public static boolean getWIFIState(){
    	boolean isWifi = false;
    	
    	ConnectivityManager conn = (ConnectivityManager)GameInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (conn != null)
    	{
	        NetworkInfo netInfo = conn.getActiveNetworkInfo();
	        if (netInfo != null && netInfo.isAvailable())
	        {
	        	if(netInfo.getType() == ConnectivityManager.TYPE_WIFI){
	        		isWifi = true;
	        	}
	        }
    	}
        
    	return isWifi;
    }

	public static void tapjoyLink(String verifier,int nState){
		SDKManager.getInstance().tapjoyLink(verifier,nState);
	}

	public static void showPopupMessage(final String msg){
		// Posted to the UI thread, where the toast is shown centred on screen with the short
		// duration.
		GameInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(CastleClash.getContext(), msg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
    }

	public static boolean IsRegisterGCM() {
		return SDKManager.getInstance().IsRegisterGCM();
	}

    public static void UnRegisterGCM(){
		SDKManager.getInstance().UnRegisterGCM();
	}
    
    public static void pushMessage(String message,int time){
    	SDKManager.getInstance().pushMessage(message,time);
    }
    //检查推送在线状态
    public static void checkPushOnlineState(String oldMD5,int time){
		SDKManager.getInstance().checkPushOnlineState(oldMD5,time);
	}

    /**
     * versionName of this app's own package; the empty string is kept if the package lookup
     * throws.
     */
    public static String GetGameVersion(){
    	String version = "";
    	try{
    		version = GameInstance.getPackageManager().getPackageInfo(GameInstance.getPackageName(), 0).versionName;
    	} catch (PackageManager.NameNotFoundException e) {}
    	return version;
    }

    private static void getGmail(final boolean isBind){
    	// The bind flag is written to the activity before the picker opens. The picker offers only
    	// the two listed account types, and its result comes back to the activity under
    	// REQUEST_CODE_PICK_ACCOUNT.
    	GameInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CastleClash.m_pIsBind = isBind;
				Intent intent = AccountPicker.newChooseAccountIntent(null, null,
						new String[]{"com.google", "com.google.android.legacyimap"},
						false,
						null, null, null, null);
				GameInstance.startActivityForResult(intent, CastleClash.REQUEST_CODE_PICK_ACCOUNT);
			}});
    }
    
    public static boolean getGoogleServiceState(){
		boolean isReady = true;
		// Any result other than ConnectionResult.SUCCESS counts as not ready, including states
		// that an update could repair.
		int isAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(GameInstance);
		if (isAvailable != ConnectionResult.SUCCESS) {
			isReady = false;
		}
    	return isReady;
    }

	//判断商品是否初始化完成
	public static boolean getCheckGoodsState(){
		return DRARIZOPaymentUtil.paymentReady;
	}
	
	//IGG_SDK新接口-创建
	public static void onIGGCreateAppconfig(String xIGGStr,String v3Str){
		DRARIZOHelper.onIGGCreateAppconfig(xIGGStr,v3Str);
	}
	
	//DRARIZO 注销
	public static void onDRARIZODestroy(){
		DRARIZOHelper.onDRARIZODestroy();
	}
    
    //IGG 初始化结果查询
	public static boolean checkIGGCompleteState(){
		return DRARIZOHelper.checkIGGCompleteState();
	}
	
	public static void onDRARIZOFunctionInit(String iggId,String accessKey){
		// Always passes true as the third argument to SDKManager.
		SDKManager.getInstance().onDRARIZOFunctionInit(iggId,accessKey,true);
	}
	
	//打开帮助与客服
	public static void showTSHTicket(){
		IGGTSHTicket.showTSHTicket();
	}

	public static void onAccountDeletion(){
		IGGTSHTicket.onAccountDeletion();
	}

	//设置是否成功请求asap
	public static void setCheckAsapState(boolean isSuccess){
		DRARIZOOhterFuntion.setCheckAsapState(isSuccess);
	}

	//设置是否成功接受EU协议
	public static void setCheckEUProtocolState(boolean isSuccess){
		DRARIZOOhterFuntion.setCheckEUProtocolState(isSuccess);
	}
	
	//打开IGGPrime会员
	public static void onShowPrimeMemberShip(){
		IGGTSHTicket.onShowPrimeMemberShip();
	}
    //获取token
    public static void getToken(final String szGuid){
        GameInstance.fetchToken(szGuid);
    }

	//----------------------IggSDK结束

	public static String getAppPackageName() {
		// Returns null if the lookup throws, so packageName can be null after Init.
		String result = null;
		try {
			PackageManager packageManager = GameInstance.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(GameInstance.getPackageName(), 0);
			result = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A language saved under "ext_lang" wins, and langNum becomes its index in the active table. Otherwise the
	 * system locale's language is looked up in the active table, and its index becomes langNum.
	 * Either way the SDK and the pay URL are refreshed with langNum.
	 */
	public static String getSysLanguage()
    {
		String curLocalStr = PreferencesUtils.getString(GameInstance, "ext_lang");
		// String.valueOf on a null String yields "null", which is not empty, so the explicit null
		// check is what sends a missing preference into detection.
		if(TextUtils.isEmpty(String.valueOf(curLocalStr)) || curLocalStr == null)
		{
			Configuration configuration = GameInstance.getResources().getConfiguration();
			Locale CurrentLoc = null;
			// API 24 and later read the first entry of the locale list; older releases use the
			// single configuration.locale field.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				CurrentLoc = configuration.getLocales().get(0);
			}else {
				CurrentLoc = configuration.locale;
			}
			curLocalStr = CurrentLoc.getLanguage();
			langNum = 2;
			String[] languagesList = MultidexLangs;
			if(IsAmazon())
				languagesList = AmazonLangs;
			// Example: the system language "ko" matches index 10 of MultidexLangs, so langNum
			// becomes 10. A language found nowhere reaches the last index and falls back to "en"
			// with langNum 2.
			for(int i = 0;i< languagesList.length;i++)	{
				if(curLocalStr.equals(languagesList[i])){
					langNum = i;
					break;
				}else if(!curLocalStr.equals(languagesList[i]) && i == (languagesList.length-1)){
					curLocalStr = "en";
					langNum = 2;
				}
			}
			// setLanguage stores the chosen code under "ext_lang", so later calls take the stored
			// branch and skip detection.
			setLanguage(langNum);
		}
		else
			langNum = java.util.Arrays.asList(IsAmazon() ? AmazonLangs : MultidexLangs).indexOf(curLocalStr);

		// Both branches end by passing langNum to SDKManager and reloading the pay URL, so a
		// detected language and a stored one update the same places.
		SDKManager.getInstance().AllocateSDKValue(langNum);
		setPayCallBackAndGameID(langNum);

        return curLocalStr;
    }

	public static boolean IsMultidexLanguage() {
		return SDKManager.getInstance().IsMultidexLanguage();
	}

	/**
	 * lancode must be a valid index of the active table: 0–14, or 0–6 when IsAmazon() is true. The
	 * code at that index, which may be an empty string, is saved under "ext_lang", and an empty
	 * code makes the next getSysLanguage run detection again.
	 */
	public static void setLanguage(int lancode)
    {
    	Context context = GameInstance;
        langNum = lancode;
		String[] languagesList = MultidexLangs ;
		if(IsAmazon())
			languagesList = AmazonLangs;
		setPayCallBackAndGameID(lancode);
        PreferencesUtils.putString(context, "ext_lang", languagesList[lancode]);
    }

    public static void setPayCallBackAndGameID(int langCode){// 设置支付回调地址

			try {
				// Reloads the activity's static pay URL from the "PayBackUrl" config entry through
				// NetTool; if that throws, the previous URL stays and the trace is printed.
				CastleClash.IGG_PAY_URL = NetTool.getConfigXml(GameInstance, "PayBackUrl");
			} catch (Exception e) {
				e.printStackTrace();
			}
    }

    public static String getMobileSerialId(){
    	String id = "";
    	try{
    		id = Build.SERIAL;
    	}catch(Exception e){
    		id="";
    	}
    	return id;
    }
    
    public static String getMobileFactury(){
    	String factory = "";
    	try{
    		factory = Build.BRAND;
    	}catch(Exception e){
    		factory = "";
    	}
    	return factory;
    }

    public static String getOperatorName(){
    	// Name of the registered network operator; getOperatorCode below returns the numeric
    	// MCC+MNC string from the same TelephonyManager.
    	TelephonyManager telephonyManager = (TelephonyManager)GameInstance.getSystemService(Context.TELEPHONY_SERVICE);
    	return telephonyManager.getNetworkOperatorName();
    }
    public static String getOperatorCode(){
    	 TelephonyManager telephonyManager = (TelephonyManager)GameInstance.getSystemService(Context.TELEPHONY_SERVICE);
    	 return telephonyManager.getNetworkOperator();
    }

    public static void ExitGame() {
    	// Kills this app's own process from a new thread rather than from the calling thread.
    	new Thread(){
			@Override
			public void run(){
				try{
					android.os.Process.killProcess(android.os.Process.myPid());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}
    
    public static int getCurrentMemory() {
		ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) GameInstance.getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(minfo);
		// Available RAM in bytes, clamped to int: 3 GB (3,221,225,472 bytes) is more than
		// 2,147,483,647, so Integer.MAX_VALUE is returned.
		return (int) Math.min(minfo.availMem, Integer.MAX_VALUE);
	}

	/**
	 * Native methods implemented in the engine's library. The *CallBack wrappers further down
	 * queue most of them through runOnGLThread instead of calling them on the current thread.
	 */
	public final static native void AgreementDialogUpdateUserConsentCallBack(List<String> agree,List<String> refuse);
	public final static native void onAlreadytSubscribe();
    public final static native void onRewardedVideoAdClose();
    public final static native void onRewardedVideoAdShowFinished(int nState);
	public final static native void onVideoRequestResult(int adsScene,boolean isSuccess);
	public final static native void onPlacementShowLoadingFrame();
	public final static native void onPlacementContentStatus(int nState);
	public final static native void onPlacementCloseLoadingFrame();
	public final static native void onOfflineNotifyReceiverCallBack(String utc);
    public final static native int AccountFuc(String account,String password,int type);
    public final static native void AccountOpError(String message);
    public final static native void GMailAccountName(String account,String password);
    public final static native void GMailTokenImpower();
    public final static native void GMailToken(String token);
    /**
     * Read by setUserDetails to store the game id alongside the account values.
     */
    public final static native String GetGameId();
    public final static native String GetIggId();
    public native static void InitCompleted();
    public final static native void SetTencentShareRet(int ret);
    public native static void DoInit();
    /**
     * Called by getAdvertisingID after its lookup and storage have finished.
     */
    public native static void MSDKInited();
    public final static native void WebColosed();
    public final static native void SendVoiceData(byte[] file,int len,int i);
    public final static native void PassVolume(int value);
    public final static native void PlayVoiceEndCallback();
	public final static native void onIGGPassporBindResult(int statu);
	public final static native void onInviteFriendCallBack(boolean success);

	//邀请点击，暂不处理
	public static void onInviteClicked(String inviteId, String inviteInfo){
	}

	//旧版邀请点击，暂不处理
	public static void onInviteOldClicked(String inviteId, String inviteInfo){
	}

	public final static native void onVKInviteFriendBack(String userIDs);
	public final static native void onVKLoginBack(String mVKInfo,String aToken,String mEmail);
	public final static native void onVerifyPurchaseBack(boolean verifyState,String mGoodsInfo);

	public final static native void onLoginResultByThird(String iggid,String accesskey,int statu,String info);
	public final static native void onIGGPassportShowTip();
	
	public final static native void onSetTSHRedState(boolean redState);
	
	public final static native void onPrimeMemberShipState(boolean identify,boolean redState);
	
	public final static native void onGetTranslateResult(long translateID,String result);
	
	public final static native void onReportResult(int reportType,String reason,boolean isSucess);
	
	public final static native void onGuardianVerificationResult(boolean identify,boolean isCheckAsapSuc,boolean isCheckEUProtocolSuc);
	public final static native void onGameSNSReddot(boolean isRed);

	public final static native void onEUProtocolResult(boolean isSucess,boolean isReady);
	
	public final static native void onShowClientMsg(int msgID,String showMessage);

	public final static native void onShowRequestPermissionDialog(String strTitle,String strMessage,String strButtun1,String strButtun2);

	public final static native void SetAgreementSigningStatus(int nResult,int nSource, List<String> needSignList,List<String> signedList,
															  String strRejectBtnTxt,String strSignBtnTxt,String strTitle, String strCnt,String strSignAllBtnTxt,String strShowGuideLinkText,String strShowGuideLinkURL,String strUserLoginCloseText);
	public final static native void SetIsShowAgreementDialogEU(int nState, List<String> needSignList,List<String> signedList,
															   String strSignAllBtnTxt,String strBtnTxt,String strText,String strShowGuideLinkText,String strShowGuideLinkURL,String strUserLoginCloseText,String strTitleTxt);
	//读取显示需要签署的协议
	public static void checkAgreementsPendingSigningState(){
		DRARIZOHelper.setRequestCheckEUSigningState(true);
		DRARIZOHelper.checkAgreementsPendingSigningState();
	}
	//协议签署/现当前被查看板块
	public static void agreementDialogSignClick(String positives,String negatives){
		DRARIZOHelper.agreementDialogSignClick(positives,negatives);
	}
	//仅关闭当前协议签署界面
	public static void agreementDialogSignClickOther(){
		DRARIZOHelper.agreementDialogSignClickOther();
	}
	//签署所有协议并继续游戏
	public static void signAfterLogin(){
		DRARIZOHelper.signAfterLogin();
	}
	//触发架构引导显示的协议
	public static void restoreAssignedAgreements(){
		DRARIZOHelper.restoreAssignedAgreements();
	}

	public final static native void SetScreenOffset(int x_Left,int x_Right);
	
	
    
    public static final String MD5(final String s) {     
        // Hex MD5 of the string's bytes in the platform default charset, with each byte giving two
        // lowercase digits, high nibble first. For byte -91 (0xA5), -91 >> 4 is -6 and & 15 gives
        // 10, so 'a'; then -91 & 15 is 5, so '5'. The result is 32 characters, and any exception,
        // null input included, returns null.
        final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {     
            byte[] bytes = s.getBytes();
            MessageDigest digest = MessageDigest.getInstance("MD5");     
            digest.update(bytes);     
            bytes = digest.digest();   
            char[] chars = new char[bytes.length << 1];
            int k = 0;
            for(byte b : bytes){
            	chars[k++] = hexDigits[b >> 4 & 15];
            	chars[k++] = hexDigits[b & 15];
            }
            return new String(chars);
        } catch (Exception e) {     
            return null;     
        }     
    }     
      
    public static void SubmitAdxChannelInfo(int subId){
        SDKManager.getInstance().SubmitAdxChannelInfo(subId);
    }
	public static void setUserDetails(String iggidkey, String accessKey){   
		// Stores the three values through SDKManager.putString. The game id comes from the native
		// GetGameId, so the native library must already be loaded.
		SDKManager.getInstance().putString("wegamers_iggid",iggidkey);
		SDKManager.getInstance().putString("wegamers_accessKey",accessKey);
		SDKManager.getInstance().putString("wegamers_gameid",GetGameId());
	}
	
	/**
	 * Entities are replaced in this order, with &amp; first, so "&amp;lt;" becomes "&lt;" and then
	 * "<". If &amp; were handled last, the result would be "&lt;" instead.
	 */
	public static String XmlDecoder(String str){
		return str.replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;","\"").replace("&apos;", "'");
	}
	
	public static String GetAndroidId(){
    	String id = null;
    	try{
    		id = Settings.Secure.getString(GameInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
    	}catch(SecurityException e){
    		e.printStackTrace();
    	}
    	// A SecurityException or a missing value gives an empty string instead of null.
    	if(id==null)
    		id = "";
    	return id;
    }
	
	public static boolean AppIsInstalled(String appPackageName){
		String str = null;
		try{
			PackageManager pm = GameInstance.getPackageManager();
			// Installed means the label lookup succeeded. Any exception, such as
			// NameNotFoundException for an absent package, leaves str null and gives false.
			str = pm.getApplicationLabel(pm.getApplicationInfo(appPackageName, PackageManager.GET_META_DATA)).toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return str != null;
	}

	public static boolean IsAmazon() {
		return SDKManager.getInstance().IsAmazon();
	}
	public static boolean IsDownApkExpansion() {
		return mIsDownApkExpansion;
	}
	public static void SetDownApkExpansionState(boolean isDown) {
		mIsDownApkExpansion = isDown;
	}

	public static void IsExpansionFilesExisted(int platformType){
		SDKManager.getInstance().IsExpansionFilesExisted(platformType);
	}
	public static void StartRecordVoice(){
		VoiceRecordHelper.getInstance().startRecord();
	}
	public static void EndRecordVoice(int voiceId){
		VoiceRecordHelper.getInstance().endRecord(voiceId);
	}
    public static void PlayVoice(byte[] file,int len){
    	System.out.println("receive data length = "+len+",buf = "+file.length);
    	VoiceRecordHelper.getInstance().playVoiceFile(file, len);
    }
    
    /**
     * Null until the getAdvertisingID thread assigns it; while it is null, getMacAddressEx falls
     * back to a guid.
     */
    public static String advertisingId;
    
    public static void getAdvertisingID(){
    	// Runs on a new thread because AdvertisingIdClient.getAdvertisingIdInfo blocks and must
    	// not be called on the main thread.
    	new Thread(new Runnable() {
    		@Override
			public void run() {
        		String uuid = PreferencesUtils.getString(GameInstance, "ADID");
				if (!TextUtils.isEmpty(uuid))
					advertisingId = uuid;
				// Each source overrides the one before: the preferences value, then a restored
				// one, then the live Play services id. If the live lookup fails, the last
				// non-empty earlier value stays.
				uuid = MemberLoginUtil.restoreADID(GameInstance, false);
				if (!TextUtils.isEmpty(uuid))
					advertisingId = uuid;

				try {
					System.out.println("~~~~~~~~~getAdvertisingID begin~~~~~~~~~~");
		        	AdvertisingIdClient.Info ai = AdvertisingIdClient.getAdvertisingIdInfo(GameInstance.getApplicationContext());
		            advertisingId = ai.getId();
		            System.out.println(advertisingId);
		            
		        } catch (IOException e) {
		            e.printStackTrace();
		        } catch (GooglePlayServicesNotAvailableException e) {
		            e.printStackTrace();
		        } catch (IllegalStateException e) {
		        	e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				}
				// Only a non-empty id is saved, and the external copy is written only when
				// MemberLoginUtil.isExternalStorageUse() allows it.
				if (!TextUtils.isEmpty(advertisingId)) {
					PreferencesUtils.putString(GameInstance, "ADID", advertisingId);
					if(MemberLoginUtil.isExternalStorageUse())
						MemberLoginUtil.persistADID(GameInstance, advertisingId, false);
				}
				// Called whether or not an id was found, and only after advertisingId has its
				// final value.
				MSDKInited();
		        System.out.println("~~~~~~~~~getAdvertisingID end~~~~~~~~~~");
    		}
    	}).start();
    }
    
    public static String getLanguage(){
    	return java.util.Locale.getDefault().getLanguage();
    }
    
    public static String GetSDWritablePath(){
		try{
			// Internal files directory with a trailing separator; an exception gives an empty
			// string.
			String sdPath = GameInstance.getFilesDir().getAbsolutePath() + java.io.File.separator;
			System.out.println("====================== GetSDWritablePath:"+sdPath);
			return sdPath;
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}

    public static String GetObbWritePath(){
		try{
			// OBB directory path, built the same way with a trailing separator.
			String obbPath = GameInstance.getObbDir().getAbsolutePath() + java.io.File.separator;
			System.out.println("====================== GetSDWritablePath:"+obbPath);
			return obbPath;
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
	
	public static boolean fileExists(String path){
		return new File(path).exists();
	}
	
	public static void trackingAFEvent(String eventName, String strJsonData) {
		// While AFEventManager is disabled, only "af_complete_registration" is held back, and only
		// its latest payload is kept for checkNeedSendAFEventOnRegisterGCM. Every other event is
		// passed on at once.
		if(!AFEventManager.GetAppsflyerEnable()) {
			if("af_complete_registration".equals(eventName))
			{
				m_strRegistrationEventParam = strJsonData;
				return;
			}
		}
		AFEventManager.sendAFEventOntrackingAFEvent(eventName, strJsonData);
	}
	
	public static void trackingECEvent(String eventName, String extraInfo) {
		IGGSDKECEvent.IGGEventTrack(eventName,extraInfo);
	}

	public static void trackingFBEvent(int eventID, float number, String strJsonData) {
		SDKManager.getInstance().trackingFBEvent(eventID,number,strJsonData);
	}

	public static void trackingFBCPEEvent(String eventName, String strJsonData) {
		SDKManager.getInstance().trackingFBCPEEvent(eventName,strJsonData);
	}

	//Voice Test Methods
    public static void PlayLocalVoiceFile(final String filename){
    	Log.d(GlobeSetting.TAG, "file name is "+filename);
    	if (filename.isEmpty() || filename.length() <= 0)
    		return;
    	try{
    		// The shared player is stopped and reset to idle before a new source is set, which
    		// cuts off any clip still playing.
    		mp.stop();
    		mp.reset();
    		mp.setDataSource(filename);
    		mp.prepare();
    		mp.setLooping(false);
    		mp.start();
    		
    		// On completion the listener posts PlayVoiceEndCallback to the engine through
    		// PlayVoiceEndCallbackGL.
    		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
    			@Override
				public void onCompletion(MediaPlayer mp) {
    				PlayVoiceEndCallbackGL();
				}});
    	}catch(IllegalArgumentException e){
    		e.printStackTrace();
    	}catch(SecurityException e){
    		e.printStackTrace();
    	}catch(IllegalStateException e){
    		e.printStackTrace();
    	}catch(IOException e){
    		e.printStackTrace();
    	}
    }
    
    //VKSDK API
    public static void VKSDKLogin(){
    	SDKManager.getInstance().VKSDKLogin();
    }
    
    public static void VKSDKInviteFriend(){
    	SDKManager.getInstance().VKSDKInviteFriend();
    }
    
    private static void VKSDKFriendInvited(int num){
    	SDKManager.getInstance().VKSDKFriendInvited(num);
    }
    
    public static boolean IsVkLogin(){
    	return SDKManager.getInstance().IsVkLogin();
    }

    public static void SupersonicOffer(String miniodUuid){
        SDKManager.getInstance().SupersonicOffer();
    }

    /**
     * 获取设备局域网IP
     */
    public static String getMacIp(){
        String retip = "";
        WifiManager wifi = (WifiManager) GameInstance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifi == null) return retip;
        WifiInfo info = wifi.getConnectionInfo();
        retip = intToIp(info.getIpAddress());
        return retip;
    }
    private static String intToIp(int i) {
        return ( i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }


	//check voice Permission
	public static void checkVoicePermission(){
		GameInstance.CheckVoicePermission();
	}
	
	public static void onGameSNSInit(String game_id,String user_id){
		SDKManager.getInstance().onGameSNSInit(game_id,user_id);
	}

	public static void onGameSNSClick(){
		SDKManager.getInstance().onGameSNSClick();
	}
	//show ads
	public static void onRewardedVideoAdShow(String ads_name,int adsScene){
		SDKManager.getInstance().onRewardedVideoAdShow(ads_name,adsScene);
	}
	
	public static boolean checkVideoAlready(int adsScene){
		return SDKManager.getInstance().checkVideoAlready(adsScene);
	}
	
	public static void loadVideobyAdsScene(int adsScene){
		SDKManager.getInstance().loadVideobyAdsScene(adsScene);
	}

	public static void returnToCloseLoadingFrame(final int status) {
		// This and every *CallBack wrapper below capture their arguments in final variables and
		// hand the matching native call to GameInstance.runOnGLThread, so their Java callers do
		// not call the engine on their own thread.
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onPlacementContentStatus(status);
			}

		});
	}

	public static void GMailAccountNameCallBack(final String accountId, final String account) {
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				GMailAccountName(accountId, account);
			}

		});
	}

	public static void GMailTokenCallBack(final String actId) {
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				GMailToken(actId);
			}

		});
	}

	public static void AccountOpErrorCallBack(final String error) {
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				AccountOpError(error);
			}

		});
	}

	public static void WebColosedCallBack() {
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				WebColosed();
			}

		});
	}
	public static void SendVoiceDataCallBack(final byte[] voiceFile, final int len,final int seconds) {
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				SendVoiceData(voiceFile, len, seconds);
			}

		});
	}

	public static void PassVolumeCallBack(final int valume) {
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				PassVolume(valume);
			}

		});
	}

	public static void PlayVoiceEndCallbackGL() {
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				PlayVoiceEndCallback();
			}

		});
	}

	public static void onIGGPassporBindResultCallBack(final int result) {
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onIGGPassporBindResult(result);
			}

		});
	}

	public static void onLoginResultByThirdCallBack(final String iggid, final String accesstoken,final int bintype,final String lastType) {
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onLoginResultByThird(iggid, accesstoken, bintype,lastType);
			}

		});
	}

	public static void onIGGPassportShowTipCallBack() {
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onIGGPassportShowTip();
			}

		});
	}

	public static void onTSHRedStateCallBack(final boolean redstate) {
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onSetTSHRedState(redstate);
			}

		});
	}

	public static void onPrimeMemberShipStateCallBack(final boolean identify,final boolean redstate) {
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onPrimeMemberShipState(identify,redstate);
			}

		});
	}

	public static void onTranslateResult(final long translateID,final String result) {
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onGetTranslateResult(translateID,result);
			}

		});
	}

	public static void onGuardianVerificationResultCallBack(final boolean identify,final boolean isCheckAsapSuc,final boolean isCheckEUProtocolSuc) {
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onGuardianVerificationResult(identify,isCheckAsapSuc,isCheckEUProtocolSuc);
			}

		});
	}

	public static void onEUProtocolResultCallBack(final boolean isSucess,final boolean isReady) {
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onEUProtocolResult(isSucess,isReady);
			}

		});
	}

	public static void showClientMsgCallback(final int msgID,final String showMessage) {
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onShowClientMsg(msgID,showMessage);
			}

		});
	}


	public static void onReportResultCallBack(final int reportType,final String reason,final boolean sucess) {
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onReportResult(reportType,reason,sucess);
			}
		});
	}
	
	public static void onAlreadytSubscribeCallBack() {
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onAlreadytSubscribe();
			}
		});
	}


	public static void onRequestPostNotificationsPermission() {
		DRARIZOOhterFuntion.onRequestPostNotificationsPermission();
	}

	public static void onShowRequestPermissionDialogCallBack(final String strTitle,final String strMessage,final String strButtun1,final String strButtun2) {
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onShowRequestPermissionDialog(strTitle,strMessage,strButtun1,strButtun2);
			}
		});
	}

	public static void setRequestPostNotificationsPermissionState(boolean isAllow) {
		DRARIZOOhterFuntion.setRequestPostNotificationsPermissionState(isAllow);
	}

	public static boolean hasPostNotificationsPermission() {
		return DRARIZOOhterFuntion.hasPostNotificationsPermission();
	}

	public static boolean checkIsPrivacyOptionsRequired(){
		return SDKManager.getInstance().checkIsPrivacyOptionsRequired();
	}

	public static void showPrivacyOptions() {
		SDKManager.getInstance().showPrivacyOptions();
	}

	public static void onSetAgreementSigningStatus(final int nResult,final int nSource, final List<String> needSignList,final List<String> signedList,
												   final String strRejectBtnTxt,final String strSignBtnTxt,final String strTitle, final String strCnt,final String strSignAllBtnTxt,final String strShowGuideLinkText,final String strShowGuideLinkURL,final String strUserLoginCloseText) {
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				SetAgreementSigningStatus(nResult,nSource,needSignList,signedList,strRejectBtnTxt,strSignBtnTxt,strTitle,strCnt,strSignAllBtnTxt,strShowGuideLinkText,strShowGuideLinkURL,strUserLoginCloseText);
			}
		});
	}

	public static void onSetIsShowAgreementDialogEU(final int nState, final List<String> needSignList,final List<String> signedList, final String strSignAllBtnTxt,final String strBtnTxt, final String strText, final String strShowGuideLinkText, final String strShowGuideLinkURL, final String strUserLoginCloseText,final String strTitleTxt) {
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				SetIsShowAgreementDialogEU(nState,needSignList,signedList,strSignAllBtnTxt,strBtnTxt,strText,strShowGuideLinkText,strShowGuideLinkURL,strUserLoginCloseText,strTitleTxt);
			}
		});
	}

	public static void agreementDialogUpdateUserConsent(String positives,String negatives){
		DRARIZOHelper.agreementDialogUpdateUserConsent(positives,negatives);
	}

	public static void onAgreementDialogUpdateUserConsentCallBack(final List<String> needSignList, final List<String> signIDList){
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				AgreementDialogUpdateUserConsentCallBack(needSignList,signIDList);
			}
		});
	}

	/**
	 * Set by the RegisterGCM thread when the tracker is disabled; cleared by
	 * checkNeedSendAFEventOnRegisterGCM once the event is sent.
	 */
	public static boolean m_bNeedSendAFEventOnRegisterGCM = false;

	public static void checkNeedSendAFEventOnRegisterGCM(){
		// Replays the two events held back while AFEventManager was disabled and clears each
		// marker after sending, so a second call sends nothing new.
		if(m_bNeedSendAFEventOnRegisterGCM)
		{
			// Uses Register_IGG_ID from the most recent RegisterGCM call.
			AFEventManager.sendAFEventOnRegisterGCM(Register_IGG_ID);
			m_bNeedSendAFEventOnRegisterGCM = false;
		}
		if(!m_strRegistrationEventParam.isEmpty())
		{
			AFEventManager.sendAFEventOntrackingAFEvent("af_complete_registration", m_strRegistrationEventParam);
			m_strRegistrationEventParam = "";
		}
	}
	public static void copyToClipboard(final String strText){
		// Blank text is ignored; otherwise the clip is set and a short confirmation toast is
		// shown, both on the UI thread.
		if (strText.trim().equals(""))
			return;
		GameInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager clipboard = (ClipboardManager) GameInstance.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("label", strText);
				clipboard.setPrimaryClip(clip);
				Toast.makeText(GameInstance, "内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
			}
		});
	}
	public static void onSetIsThirdPaymentOpen(final boolean isOpen){
		DRARIZOPaymentUtil.setIsThirdPaymentOpen(isOpen);
	}
	public static boolean isRUPackage(){
		return SDKManager.getInstance().IsRUPackage();
	}
	/**
	 * Payload held back by trackingAFEvent; an empty string means nothing is pending.
	 */
	public static String m_strRegistrationEventParam = "";

	public static String getClientRegin(){
		return DRARIZOHelper.getClientRegin();
	}
	public static void checkCOPPAStatus(){
		DRARIZOOhterFuntion.checkCOPPAStatus();
	}

	public static void onSetScreenOffset(final int left, final int right) {
		GameInstance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				SetScreenOffset(left, right);
			}
		});
	}
	public static boolean isAboveAndroid15(){
		// True on API 35 (VANILLA_ICE_CREAM) and above.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
	}
}
