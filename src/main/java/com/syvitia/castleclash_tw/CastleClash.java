/*
 * Hosts the Cocos2d-x game activity and the native-library integrity checks. The first instance's
 * onCreate hands itself to the static helpers, asks for storage and audio permissions, and fills
 * public static device and locale fields. It then shows a four-second splash while
 * InvokeHelper.DoInit runs on a worker thread, and starts the web view and payment helpers. Later
 * callers reach the activity through the static GameInstance and handler, which onCreate must have
 * set first. onActivityResult sends each result to the passport scenes, the Google token retry,
 * the invite callback, the billing helper and the account picker.
 */
package com.syvitia.castleclash_tw;

import android.Manifest;
import com.syvitia.android.wegamers.auth.NetTool;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.CrashHandler;
import com.RegisterDevice;
import com.DRARIZOHelper;
import com.DRARIZOPaymentUtil;
import com.InvokeHelper;
import com.NavigationBar;
import com.VoiceRecordHelper;
import com.WebViewHelper;
import com.af.AFEventManager;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.syvitia.sdk.DRARIZO;
import com.melvirex.NotifyTool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CastleClash extends Cocos2dxActivity {

    public static final String        FLURRY_API_KEY                   = "";
    public static final String TAG                      = "~~~ CC Activity Tag ~~~";

    public static String APPSFLYER_KEY = "";

    // AdMob app id and the remote-config key of the rewarded ad units: not in the tree, so empty
    public static String m_AdmobAPPID = "";
    public static String m_RewardAdUnitConfig = "";
    // whether the account picker was opened to bind (InvokeHelper.getGmail)
    public static boolean m_pIsBind = false;

    /**
     * Request code for the consent intent started by getAndUseAuthTokenBlocking; onActivityResult
     * fetches the token again when this code comes back with RESULT_OK.
     */
    public static final int MY_ACTIVITYS_AUTH_REQUEST_CODE = 1000;

    public static final int OFFLINE_NOTIFICATION_REQUEST_CODE = 1990;

    // player invite old friend to game
    public static final int INVITE_OLD_FRIEND_REQUEST_CODE = 31767;

    /**
     * Sent as the device type argument of RegisterDevice.register in RegisterGCM.
     */
    final public static int DEVICE_TYPE                = 3;
    public static String   IGG_PAY_URL                 = 						"http://pay.billing.example/android/cc_tw_callback.php";

    /**
     * Each entry's Prt is compared in CheckFunc with the value InvokeHelper.AccountFuc computes
     * for its FuncName, and any mismatch kills the process.
     */
    private static Vector<FuncPrt> mFuncPrts = new Vector<FuncPrt>();
    /**
     * Path of the native library being checked; it stays empty until CheckThread builds it, so
     * mapfile, CCRC, RestSoList and CheckFunc depend on CheckThread having run first.
     */
    private static String mStrSoFile = "";
    static
    {
        // Runs once when the class loads, before any instance exists, so the native game code is
        // in memory before onCreate or the helpers use it.
        System.loadLibrary("game");
    }

    /**
     * Setting this to true stops the check thread; its wait loop re-reads the flag every 500 ms
     * tick.
     */
    public static boolean IsEixt = false;

    /**
     * Library size in bytes, set by the check thread or mapfile. While it is 0, the maps scan in
     * RestSoList can never match, because it needs a nonzero length equal to this value.
     */
    private static long mSoSize = 0;
    /**
     * Non-null once the checker has started, which keeps CheckThread from starting a second
     * thread.
     */
    private static Thread mCheckThread = null;

    // periodically checks the installed libraries until the game exits
    private void CheckThread()
    {
        // Only the first call builds the path and starts the thread; later calls do nothing.
        if(mCheckThread == null)
        {
            // Parent of the files directory, which is the app's data directory, joined with a
            // suffix that cat decodes.
            mStrSoFile = getContext().getFilesDir().getParentFile().getAbsolutePath()+cat("");

            mCheckThread = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Reads the size once. If the file can't be opened, mSoSize keeps its old
                        // value, 0 on a first run.
                        FileInputStream in = new FileInputStream(new File(mStrSoFile));
                        FileChannel channel = in.getChannel();
                        mSoSize = channel.size();
                        channel.close();
                        in.close();
                    }
                    catch (FileNotFoundException e1)
                    {
                        e1.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    while(!IsEixt)
                    {
                        // Each round scans right away and then waits a random time before the next
                        // scan.
                        RestSoList();
                        int nMin = 30;
                        // Math.random()*30+30 lies in [30, 60), so rounding gives 30 to 60
                        // seconds. Doubling turns that into half-second ticks: for example, 45
                        // becomes 90 ticks of 500 ms.
                        int nTime = (int) Math.round(Math.random()*30+nMin);
                        nTime*=2;
                        // Checking IsEixt on every tick lets a request to stop take effect within
                        // half a second, not after the whole wait.
                        while(!IsEixt && nTime>0)
                        {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // An interrupted sleep is only logged, and the tick still counts, so
                            // the wait can end early.
                            nTime--;
                        }
                    }
                }
            };

            mCheckThread.start();
        }
    }

    /**
     * Returns true when the library looks changed. It compares the CRC32 of the file on disk with
     * the CRC stored for its entry in the installed APK, and any IOException also counts as
     * changed.
     */
    private boolean CCRC()
    {
        boolean beMod = true;
        try {
            long mapFileCRC = mapfile();

            // getPackageCodePath is the path of the installed APK, opened here as a zip archive;
            // the entry name is decoded with cat.
            ZipFile zf = new ZipFile(getApplicationContext().getPackageCodePath());
            ZipEntry ze = zf.getEntry(cat(""));

            long zeGetCRC = 0;
            zeGetCRC = ze.getCrc();

            // Only an exact match of the two CRCs clears the changed flag.
            if (zeGetCRC == mapFileCRC)
            {
                beMod = false;
            }
        } catch (IOException e) {

            e.printStackTrace();
            beMod = true;
        }
        return beMod;
    }

    /**
     * Maps the whole library read-only and feeds it byte by byte into a CRC32. As a side effect it
     * refreshes mSoSize.
     */
    private static long mapfile() throws FileNotFoundException, IOException
    {
        FileInputStream in = new FileInputStream(new File(mStrSoFile));
        FileChannel channel = in.getChannel();

        CRC32 crc = new CRC32();
        mSoSize = channel.size();
        MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, mSoSize);
        for (int p = 0; p < mSoSize; p++) {
            // The signed byte is widened to an int, which is harmless because CRC32.update(int)
            // uses only the low eight bits.
            int c = buffer.get(p);
            crc.update(c);
        }

        channel.close();
        in.close();

        return crc.getValue();
    }

    /**
     * XORs each character with its index plus 5, so applying it twice gives back the input. For
     * example, "AB" becomes 65^5=68 and 66^6=68, that is "DD".
     */
    private static String cat(String str)
    {
        char c[] = str.toCharArray();
        for (int i = 0; i < c.length; i++) {
            c[i] ^= i+5;

        }
        return new String(c);
    }

    /**
     * Kills this app's own process on a new thread, so the caller's method returns before the
     * process ends.
     */
    public static void KillGame()
    {
       Thread temThread = new Thread()
       {
           @Override
           public void run()
           {
               try
               {
                   android.os.Process
                   .killProcess(android.os.Process.myPid());
               }
               catch(Exception e)
               {
                   e.printStackTrace();
               }
           }
       };
       temThread.start();
    }


    // kills the game when large extra libraries or a mapped copy of the game library are found
    public static void RestSoList()
    {
        // First pass scores large files in the app's lib directory; a score above 1 kills the
        // game.
        int nSoCount = 0;
        try {
           File dir = new File(getContext().getFilesDir().getParentFile().getAbsolutePath() + "/lib/");
           if (dir.isDirectory())
           {
               // If list fails it returns null, and the resulting exception is caught below with
               // the score kept as it was.
               String[] children = dir.list();
               for (int i = 0; i < children.length; i++)
               {
                   File fi = new File(dir, children[i]);
                   // A file over 3771776 bytes scores 1, and one over 37717760 bytes (ten times
                   // that) scores 3. So two files over the lower size, or one over the higher
                   // size, trigger the kill; a single 5 MB file scores 1 and passes.
                   if (fi.length() > 3771776)
                   {
                       nSoCount++;
                       if(fi.length() > 37717760)
                           nSoCount += 2;
                   }
               }
           }
       } catch (Exception e) {
           e.printStackTrace();
       }

       if (nSoCount > 1)
           KillGame();
       else
       {
           // The score is reset so the maps pass is judged on its own.
           nSoCount = 0;
           try
           {

             // /proc/<pid>/maps lists each memory mapping of this process on its own line, with
             // the mapped file's path at the end of the line.
             File file = new File("/proc/"+ android.os.Process.myPid() +"/maps");
             if(!file.exists())
             {

                // Without a maps file the second pass is skipped and nothing is killed.
                return;
             }
              File srcSoFile = new File(mStrSoFile);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
             new FileInputStream(file)));

             String lineString = "";
             while ((lineString = bufferedReader.readLine()) != null )
             {
                 String tempString = lineString.trim();
                 // Only mappings of files under /data/data are examined, and lines marked deleted
                 // are skipped.
                 if((tempString.contains("/data/data")))
                 {
                    if (tempString.contains(""))
                    {
                       if (!tempString.contains("deleted"))
                       {
                          // Takes the path from its start to the end of the line so its size can
                          // be read.
                          int index = tempString.indexOf("/data/data");
                          String str = tempString.substring(index);
                          File fi = new File(str);
                          // A mapped file with the same nonzero size as the library but a
                          // different path (compared ignoring case) scores 2 and ends the scan,
                          // which is enough to kill the game.
                          if (fi.length() > 0 && fi.length() == mSoSize)
                          {
                              if (!srcSoFile.getPath().equalsIgnoreCase(fi.getPath()))
                              {
                                  nSoCount++;
                                  nSoCount++;
                                  break;
                              }
                          }
                       }
                    }
                 }
             }


             bufferedReader.close();
          }
          catch(Exception e)
          {
              e.printStackTrace();
          }

          if(nSoCount>1)
             KillGame();
       }
   }

    private static int mRandNum = 0;
    /**
     * Checks every entry in mFuncPrts. Each mismatch starts its own KillGame thread, and the loop
     * keeps going because the kill happens asynchronously.
     */
    public static void CheckFunc()
    {
    	Enumeration<FuncPrt> enu = mFuncPrts.elements();
    	while (enu.hasMoreElements())
    	{
    		FuncPrt funcPrt = enu.nextElement();

    		int cc = InvokeHelper.AccountFuc(mStrSoFile, funcPrt.FuncName, mRandNum);
    		if(funcPrt.Prt!=cc)
    		{
    			KillGame();
    		}
    	}
    }

    /**
     * Device and locale values that onCreate fills, except advertisingId, which onCreate doesn't
     * assign; RegisterGCM sends them with the device registration.
     */
    public static String   uuid                        = null;
    public static String   wifiAddress                 = null;
    public static String   serialId                    = null;
    public static String   androidId                   = null;
    public static String   country                     = null;
    public static String   language                    = null;
    public static String   tz                          = null;
    public static String   advertisingId               = null;

    /**
     * Created in onCreate on the main thread, so runnables posted by buyItem run on the UI thread;
     * it is null before that.
     */
    public static Handler  handler                     = null;

    /**
     * The live activity, set by onCreate and cleared by onDestroy; a second onCreate finishes the
     * instance held here.
     */
    public static CastleClash  GameInstance            = null;

    /**
     * Splash animation that onCreate uses only as a four-second timer.
     */
    private Animation      animation1;

    /**
     * Scope string passed to GoogleAuthUtil.getToken in getAndUseAuthTokenBlocking.
     */
    private static final String SCOPES =
            "oauth2:https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.profile";
    /**
     * Last token fetched; a non-null token is also passed to InvokeHelper.GMailToken.
     */
    public static String mToken;
    /**
     * Account name set by fetchToken and read on the worker thread that fetches the token.
     */
    private String email; // Optional.
    public static String gmailNmae;
    private static final String G_PLUS_SCOPE = "oauth2:https://www.googleapis.com/auth/plus.me";
    private static final String USERINFO_SCOPE =
            "https://www.googleapis.com/auth/userinfo.profile";

    private long currentTime;

    public void inviteFriends(String title, String content, String gameid) {
    }

    public void inviteOldFriends(String title, String content, String gameid) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If an instance is already registered, that older activity is finished, the field is
        // cleared and this instance skips all setup below. Setup runs and registers this instance
        // only when no instance is held.
        if (GameInstance != null) {
            GameInstance.finish();
            GameInstance = null;
        } else {
            // The helpers get this activity before anything below or on the worker threads uses
            // them.
            InvokeHelper.Init(this);
            VoiceRecordHelper.ctxInstance = this;
            NavigationBar.GameInstance = this;

            GameInstance = this;


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
            	int REQUEST_CODE_PERMISSIONS = 101;
            	String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO};
            	// requestPermissions is called with the full array once for each missing
            	// permission, so it runs twice when both are missing.
            	for (String str : permissions) {
            	    if (this.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
            	        this.requestPermissions(permissions, REQUEST_CODE_PERMISSIONS);
            	     }
            	}
            }
            // crash handler
            CrashHandler.getInstance().init(this.getApplicationContext());

            // handle push notification message
            Intent i = getIntent();
            // When the launching intent carries a push id, that id and the integer status are
            // reported to the push service's opened endpoint. This runs on a new thread because
            // Android rejects network calls on the main thread.
            if (i != null && i.getExtras() != null && i.getExtras().containsKey("")) {
                String push_id = i.getExtras().getString("");
                String status = String.valueOf(i.getExtras().getInt("status"));
                final String setMsgOpenedUrl = "http://push.publisher.example/api/set_msg_opened.php?qid=" + push_id
                        + "&q_status=" + status;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            NetTool.executeHttpGet(setMsgOpenedUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // 保持屏幕常亮
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // hardware acceleration
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);


            NavigationBar.checkDeviceHasNavigationBar(this, "onCreate");
            // the display cutout's safe insets (a landscape notch takes the left or right) go to the engine
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        DisplayCutout cutout = insets.getDisplayCutout();
                        if (cutout != null) {
                            InvokeHelper.onSetScreenOffset(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
                        }
                        return v.onApplyWindowInsets(insets);
                    }
                });
            }

            handler =  new Handler();

            // 获取时区
            tz = String.valueOf(TimeZone.getDefault().getRawOffset() / 3600000f);

            // 获取国家代码
            country = Locale.getDefault().getCountry();

            // 获取序列号
            serialId = InvokeHelper.getMobileSerialId();

            // 获取Mac地址
            wifiAddress = InvokeHelper.getMacAddress();

            androidId = InvokeHelper.GetAndroidId();
            // 获取language
            language = InvokeHelper.getLanguage();

            uuid = InvokeHelper.getUUID();

            // 获取Advertising Id
            InvokeHelper.getAdvertisingID();
            AFEventManager.AFSendTracking(this);

            // 启动界面
            ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // Full-screen black splash logo, laid over the game view by addContentView.
            final ImageView imgIgg = new ImageView(this);
            imgIgg.setLayoutParams(lp);
            imgIgg.setImageResource(R.drawable.igglogo);
            imgIgg.setBackgroundColor(Color.BLACK);
            imgIgg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final RelativeLayout layout = new RelativeLayout(this);
            layout.addView(imgIgg);
            addContentView(layout, vl);
            // Alpha goes from 1.0 to 1.0, so nothing visible changes: start runs the engine setup
            // and end hides the logo.
            animation1 = new AlphaAnimation(1.0f, 1.0f);
            animation1.setDuration(4000);
            animation1.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    (new Thread() {
                        @Override
                        public void run() {
                            // DoInit runs on a worker thread so the UI thread keeps drawing the
                            // splash.
                            InvokeHelper.DoInit();
                        }
                    }).start();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE both hides the logo and takes it out of the layout.
                    imgIgg.setVisibility(View.GONE);
                }
            });

            imgIgg.setAnimation(animation1);
            animation1.start();

            WebViewHelper.Init(this);

            // Payment setup must come before buyItem, which needs paymentReady.
            DRARIZOPaymentUtil.initSDK(this);
            Log.d( TAG ,DRARIZO.sharedInstance().getPaymentKey());

            // check whether device can receive push messages or not
            NotifyTool.checkNotify(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, unlike the one-time setup in onCreate.
        NotifyTool.startNotify(this);
        NavigationBar.checkDeviceHasNavigationBar(this, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){

        }
    }

    public void buyItem(final String productId, final String iggId){
        // Does nothing until the payment SDK reports it is ready.
        if (DRARIZOPaymentUtil.paymentReady) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 0 starts the purchase; 1, 2 and 3 show the user, device or combined
                    // purchase-limit message; any other value does nothing.
                    switch (DRARIZOPaymentUtil.purchaseLimit) {
                        case 0:
                            DRARIZOPaymentUtil.paymentManager.pay(productId);
                            break;
                        case 1:
                            Toast.makeText(CastleClash.this, R.string.IGGPaymentPurchaseLimitationUser, Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(CastleClash.this, R.string.IGGPaymentPurchaseLimitationDevice, Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            Toast.makeText(CastleClash.this, R.string.IGGPaymentPurchaseLimitationBoth, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only if it still points to this activity, so a newer registered
        // instance is left in place.
        if (GameInstance == this) {
            GameInstance = null;
        }
        // The billing manager is finalized only when it exists and reports itself available.
        if (DRARIZOPaymentUtil.paymentManager != null && DRARIZOPaymentUtil.paymentManager.isAvailable()) {
            DRARIZOPaymentUtil.paymentManager.finalize();
        }

    }

    public boolean IsRegisterGCM() {
        return GCMRegistrar.isRegisteredOnServer(this);
    }

    // Push Notification
    public void RegisterGCM(final String iggID) {
        registerReceiver(mHandleMessageReceiver,
                new IntentFilter("com.google.android.gcm.demo.app.DISPLAY_MESSAGE"));
        try
        {
            // Get GCM registration id
            final String regId = GCMRegistrar.getRegistrationId(this);
            // Check if regid already presents
            if (regId.equals("")) {
                InvokeHelper.Register_IGG_ID = iggID;
                // Registration is not present, register now with GCM
                GCMRegistrar.register(this, "");
            }else {
                // Device is already registered on GCM
                if (GCMRegistrar.isRegisteredOnServer(this)) {
                    // Skips registration.
                } else {
                    // Try to register again, but not in the UI thread.
                    mRegisterTask = new AsyncTask<String, Void, Void>() {
                        @Override
                        protected Void doInBackground(String... params) {
                            // iggID must be a decimal integer, because it is parsed here before
                            // being sent as text.
                            int _iggID = Integer.parseInt(params[0]);
                            // Register on our server
                             boolean registered =
                             RegisterDevice.register(CastleClash.this, String.valueOf(_iggID),DEVICE_TYPE,regId,tz,country,serialId,advertisingId,language);

                            // Registering with the app server failed, so
                            // unregister the device from GCM.
                            if (!registered) {
                                GCMRegistrar.unregister(CastleClash.this);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            mRegisterTask = null;
                        }
                    };
                    // Only params[0], the IGG id, is read; the two nulls fill out the varargs.
                    mRegisterTask.execute(iggID, null, null);
                }
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Unregisters from the server only when a GCM id is stored, and sends the game id resource
     * rather than a player id.
     */
    public void UnRegisterGCM()
    {
        // Get GCM registration id
        final String regId = GCMRegistrar.getRegistrationId(this);
        // Check if regid already presents
        if (regId.equals("")) {
        } else {
            RegisterDevice.unregister(this, getString(R.string.ServerUtilities_Reigter_Game_ID), regId);
        }
    }
    /**
     * Set while the server registration runs; onPostExecute clears it.
     */
    AsyncTask<String, Void, Void> mRegisterTask;
    /**
     * Read again from the intent on every onResume.
     */
    public String offlineId;
    public boolean isOfflineBack = false;
    /**
     * Receiving push messages
     * */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras().getString("message");
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        NavigationBar.checkDeviceHasNavigationBar(this, "onResume");
        offlineId = getIntent().getStringExtra("offlineuserid");
        // isOfflineBack is true only for a non-blank value other than the literal text "null".
        if(offlineId!=null&&offlineId.trim().length()!=0&&!offlineId.equals("null")){
            isOfflineBack = true;
        }else{
            isOfflineBack = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the next onResume read offlineuserid from the newest intent, not from
        // the one that first launched the activity.
        setIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        com.DRARIZOOhterFuntion.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // When WebViewHelper.CanGoBack is true, the back key is consumed here and never reaches
        // the activity's default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && WebViewHelper.CanGoBack()){
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void setTheme(int resid) {
        // The stock no-title theme is used when InvokeHelper.getMobileVersionInt returns 2300600
        // or less; otherwise the requested theme is used.
        if (InvokeHelper.getMobileVersionInt() <= 2300600) {
            super.setTheme(android.R.style.Theme_NoTitleBar);
        } else {
            super.setTheme(resid);
        }
    }

    public void CheckVoicePermission() {
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Uses request code 101, the same as the onCreate request, so the results reach the
            // same forwarder.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 101);
        }
    }

    /**
     * Stores the account name, then fetches the token on a worker thread.
     */
    public void fetchToken(String gmail) {
        email = gmail;
        getAndUseAuthTokenInAsyncTask();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // The passport scenes (IGGPermit) take the passport page's result from here.
        DRARIZOHelper.getGuideline().getAccountLoginScene(this).getPassportLoginScene().onActivityResult(requestCode, resultCode, data);
        // Both passport scenes see every result before the other handlers below.
        DRARIZOHelper.getGuideline().getAccountBindScene(this).getPassportBindingScene().onActivityResult(requestCode, resultCode, data);
        // After the user approves the consent screen, the token fetch runs again.
        if (requestCode == MY_ACTIVITYS_AUTH_REQUEST_CODE && resultCode == RESULT_OK) {
            getAndUseAuthTokenInAsyncTask();
        }

        if (requestCode == INVITE_OLD_FRIEND_REQUEST_CODE && resultCode == RESULT_OK) {
            InvokeHelper.onInviteFriendCallBack(true);
        }

        // The billing helper gets the first chance at the result, and super runs only when the
        // helper didn't handle it.
        if (DRARIZOPaymentUtil.paymentManager.isAvailable()) {
            if (!DRARIZOPaymentUtil.paymentManager.getIABHelper().handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            Log.d("onActivityResult", "onActivityResult");
            super.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            if(resultCode == RESULT_OK)
            {
                // The picked account name goes to the engine with "1" when the picker was opened
                // to bind and "0" otherwise.
                gmailNmae = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                InvokeHelper.GMailAccountName(gmailNmae, m_pIsBind ? "1" : "0");
            }
            else if(resultCode == RESULT_CANCELED){
                Toast.makeText(this, "User Cannel", Toast.LENGTH_LONG).show();
            }
        }

    }

    public static final int REQUEST_CODE_PICK_ACCOUNT = 900916;
    /**
     * Blocks on a network call, so it must run off the main thread; GoogleAuthUtil.getToken
     * refuses to run on the main thread. A recoverable error opens the consent screen, and other
     * errors go to InvokeHelper.AccountOpError.
     */
    void getAndUseAuthTokenBlocking() {
            // Use the data from the Account selected.
            try {
            		Account account = new Account(email, "com.google");
                    mToken = GoogleAuthUtil.getToken(getApplicationContext(),
                            account, SCOPES);
                    if (mToken != null) {
                        InvokeHelper.GMailToken(mToken);
                    }
            } catch (GooglePlayServicesAvailabilityException playEx) {
            	InvokeHelper.AccountOpError(playEx.getMessage());
            } catch (UserRecoverableAuthException userAuthEx) {
                // Start the user recoverable action using the intent returned by
                // getIntent()
                startActivityForResult(
                        userAuthEx.getIntent(),
                        MY_ACTIVITYS_AUTH_REQUEST_CODE);
            } catch (IOException transientEx) {
            	InvokeHelper.AccountOpError(transientEx.getLocalizedMessage());
            } catch (GoogleAuthException authEx) {
            	InvokeHelper.AccountOpError(authEx.getLocalizedMessage());
            }
    }

    void getAndUseAuthTokenInAsyncTask() {
    	// Any exception not handled inside getAndUseAuthTokenBlocking is caught here and dropped.
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getAndUseAuthTokenBlocking();
				}catch(Exception e)
				{
				}
			}

		}).start();
    }

    public void submitAdxInfo(String iggId) {
        // Asks the payment helper to check the SDK payment status for this IGG id.
        DRARIZOPaymentUtil.checkSDKPaymentStatus(iggId);
    }
}
