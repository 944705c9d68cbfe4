/*
 * Hosts the SDK's community web pages in a WebView, with a native nav bar, avatar, retry layout
 * and a JavaScript bridge. Static starters launch it with an optional detail URL, notice JSON and
 * the caller's orientation, and onCreate picks a landscape or portrait layout from the stored
 * preference or the SDK params. A token check through HttpCore fills mModel, then initUrlData and
 * dealUrl build the page URLs with session query parameters and load one. Pop-up windows become
 * extra WebViews stacked in mSubWebViews; the newest is mNewWebView, and the back key, nav buttons
 * and progress UI act on it before mWebView. Each WebView's tag holds a WEB_* status code that
 * drives retry and error handling.
 */
package com.syvitia.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvitia.net.api.request.TokenRequest;
import com.syvitia.android.agent.TagPushDiscussionClickMsg;
import com.syvitia.android.agent.TagUsedTimeForDiscussionEvent;
import com.syvitia.android.core.model.FromBrowserMessage;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.MessageEvent;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.core.net.ApiCallBack;
import com.syvitia.android.util.LanguageUtil;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.SharedPreferencesUtils;
import com.syvitia.android.util.SimpleImageLoader;
import com.syvitia.android.util.SkinManageUtil;
import com.syvitia.android.util.TimeUtil;
import com.syvitia.android.util.TypeUtil;
import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.android.view.CircleImageView;
import com.syvitia.android.view.PressedImageButton;
import com.syvitia.android.view.PressedRelativeLayout;
import com.syvitia.android.web.AndroidBug5497Workaround;
import com.syvitia.android.web.share.ShareToApps;
import com.syvitia.libstatistics.SendCodeCallback;
import com.syvitia.wegamers.sns.sdk.R;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BrowserWebActivity extends Activity implements View.OnClickListener {

	private static String TAG = BrowserWebActivity.class.getSimpleName();

	public static final String WEGAMERS_PKG_ID = "com.syvitia.android.wegamers";

	private static final boolean DEBUG = false;

	/**
	 * Status codes stored as the Integer tag of each WebView: set by onPageStarted,
	 * onReceivedError and onPageFinished, and read by getWebViewState, reloadWeb and
	 * onPageFinished. A view with no Integer tag counts as WEB_GOOD.
	 */
	private static final int WEB_GOOD = 0;
	private static final int WEB_ERROR = 100;
	private static final int WEB_NO_NETWORK = 200;

	/**
	 * Request code shared by openImageChooserActivity and onActivityResult, which ignores results
	 * with any other code.
	 */
	private static final int FILE_CHOOSER_RESULT_CODE = 10000;

	public static final String EXTRA_SNS_DETAILS_URL = "extras_sns_url";
	public static final String EXTRA_SNS_NOTICE_JSON = "extras_notice_json";
	/**
	 * Carries the caller's ActivityInfo screen-orientation constant, read into mOrientation by
	 * initBundle.
	 */
	public static final String EXTRA_ACTIVITY_ORIENTATION = "extras_activity";
	/**
	 * Marker inserted before ".html" to select the portrait variant of a page and stripped again
	 * for landscape, e.g. "home.html" becomes "homeVertical.html" in portrait and back to
	 * "home.html" in landscape.
	 */
	public static final String Vertical = "Vertical";

	// 是否清除缓存
	public static boolean CLEAR_CACHE = true;

	/**
	 * mWebView is the main view, kept at index 0 of mSubWebViews; mNewWebView is the latest pop-up
	 * window from onCreateWindow, and getCurrentWebView prefers it when set.
	 */
	private WebView mWebView;
	private WebView mNewWebView;

	/**
	 * mHomeUrl and snsDetailUrl carry the session query parameters added by dealUrl;
	 * mHomeUrlNoParams is the same config page without them, used by the home button and by the
	 * bridge's host check.
	 */
	private String mHomeUrl;
	private String mPersonUrl;
	/*No parameters*/
	private String mHomeUrlNoParams;
	/**
	 * Detail page passed in the launch extras; when set it is loaded in preference to the home
	 * page, and it is the only value kept in the saved instance state.
	 */
	private String snsDetailUrl;

	private String mHeadUrl;

	private String mLang = "en";

	/**
	 * 皮肤类型
	 */
	private int mSkinType = 0;


	private ProgressBar mLoadProgress;

	/**
	 * Container holding mWebView at index 0 and any pop-up WebViews stacked above it.
	 */
	private FrameLayout mSubWebViews;
	private RelativeLayout mFrameLayout;

	/**
	 * Full-screen view from onShowCustomView; it is non-null exactly while such a view is shown,
	 * and a second request is refused while it is set.
	 */
	private View mFullView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	private View mIvLoading;
	private PressedImageButton mIvCloseBtn;
	private PressedImageButton mNavBackBtn;
	private PressedImageButton mNavForwardBtn;
	private PressedImageButton mNavRefreshBtn;
	private PressedImageButton mHomeBtn;
	private PressedImageButton mNavOrientation;

	private ImageView mRedCircleImg;
	private View mNavBar;
	private View mNavBarTop;

	private RelativeLayout mEmptyLayout;
	private ImageView mEmptyImg;
	private TextView mEmptyTitleTxt;
	private TextView mEmptyBtnTxt;

	private PressedRelativeLayout mRlAvatar;

	private CircleImageView mHeadView;

	private NoticeModel mNoticeModel;
	LoginModel mModel;
	/**
	 * 方向：0 水平；1 竖屏
	 */
	private int mOrientation ;

	/**
	 * True between onPause and onResume; onConfigurationChanged skips the layout rebuild while it
	 * is set.
	 */
	private boolean isPause;
	/**
	 * Set on every onResume; onStop reports the time elapsed since then.
	 */
	private long startUseTime;

	/**
	 * Cached by getSdkParams on first use, so later changes to the stored JSON are not seen by
	 * this activity.
	 */
	private WeGamersSDKParams params;

	/**
	 * 默认背景色
	 */
	private static final int DEFAULT_BACKGROUND_COLOR = 0x50000000;

	/**
	 * mUploadCallback answers the single-Uri openFileChooser variants, mUploadCallbackAbove
	 * answers onShowFileChooser; onActivityResult serves the array callback first when both are
	 * set.
	 */
	private ValueCallback<Uri> mUploadCallback;
	private ValueCallback<Uri[]> mUploadCallbackAbove;
	/**
	 * Created once by initWebView and shared by every WebView, including pop-ups and views rebuilt
	 * after an orientation switch.
	 */
	private UriWebChromeClient mWebChromeClient;
	private UriWebViewClient mWebViewClient;

	/**
	 * Page captured by changeOrientation, rewritten for the new orientation by initUrlData,
	 * reloaded by onConfigurationChanged and then cleared.
	 */
	public String currUrl;

	/**
	 * Created on the first onResume; its keyboard listener is removed on pause and during an
	 * orientation switch, then set again.
	 */
	private AndroidBug5497Workaround workaround;


	/**
	 * A null context does nothing. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an
	 * activity; an Activity caller instead passes its own orientation and gets the slide-in
	 * transition.
	 */
	static void startBrowserWebActivity(Context context) {
		if (context != null) {
			Intent intent = new Intent(context, BrowserWebActivity.class);
			if (!(context instanceof Activity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				//从第三方页面push进来，先判断第三方页面的Orientation及横竖屏
				intent.putExtra(EXTRA_ACTIVITY_ORIENTATION, WeGamersUtil.getActivityOrientation((Activity)context));
			}
			context.startActivity(intent);
			if (context instanceof Activity) {
				((Activity) context).overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out);
			}

		}
	}

	/**
	 * Same launch path as the one-argument starter, adding the detail URL and the notice JSON that
	 * initBundle reads back.
	 */
	static void startBrowserWebActivity(Context context, String snsUrl, String noticeJson) {
		if (context != null) {
			Intent intent = new Intent(context, BrowserWebActivity.class);
			intent.putExtra(EXTRA_SNS_DETAILS_URL, snsUrl);
			intent.putExtra(EXTRA_SNS_NOTICE_JSON, noticeJson);
			if (!(context instanceof Activity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				//从第三方页面push进来，先判断第三方页面的Orientation及横竖屏
				intent.putExtra(EXTRA_ACTIVITY_ORIENTATION, WeGamersUtil.getActivityOrientation((Activity)context));
			}
			context.startActivity(intent);
			if (context instanceof Activity) {
				((Activity) context).overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out);
			}
		}
	}

	/**
	 * Parses the params JSON stored in shared preferences once and caches it; when the stored
	 * string is empty it logs and falls back to a default WeGamersSDKParams, so callers never get
	 * null.
	 */
	public WeGamersSDKParams getSdkParams() {
		if(params != null) {
			return params;
		} else {
			String paramJson = SharedPreferencesUtils.getStringPreference(this, SharedPreferencesUtils.KEY_PARAMS_JSON, "");
			if(!TextUtils.isEmpty(paramJson)) {
				params = new Gson().fromJson(paramJson, WeGamersSDKParams.class);
			} else {
				MLog.e("WeGamersSDKParams json is null");
				params = new WeGamersSDKParams();
			}
			return params;
		}
	}

	private HttpCore mHttpCore;
	/**
	 * initBundle runs first because mOrientation must be known before the orientation and layout
	 * are chosen, and setContentView must precede initView's findViewById calls. The token check
	 * and EventBus registration only happen when checkSysVer passes, so a blocked SDK shows only
	 * the error layout.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBundle(savedInstanceState);

		if (isLandscape()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			//调用页面为横屏时沿用其Orientation，否则使用横屏
			if(mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
				setRequestedOrientation(mOrientation);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			setContentView(R.layout.activity_igg_game_sdk_web_browser);

		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.activity_igg_game_sdk_web_browser_portrait);
		}

		mLang = LanguageUtil.getShowLanguage();
		// Result discarded; the call only creates and initialises mHttpCore ahead of checkLogin.
		getHttpCore();

		initView();
		initSkinView();

		initData();
		if (checkSysVer()) {
			checkLogin();
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * When WegamersSDK.isNotCanUse is set, shows the error layout with message 3, hides the retry
	 * text and avatar, disables home and refresh, and returns false so onCreate skips the login
	 * and event subscription.
	 */
	private boolean checkSysVer() {
		if (WegamersSDK.isNotCanUse) {
			mEmptyTitleTxt.setText(SkinManageUtil.getCharString(this, 3, mLang));
			mEmptyBtnTxt.setVisibility(View.GONE);
			mHomeBtn.setEnabled(false);
			mNavRefreshBtn.setEnabled(false);
			mRlAvatar.setVisibility(View.GONE);
			showErrView(true);
			return false;
		}

		return true;
	}

	/**
	 * A stored KEY_ISLANDSCAPE value decides: one parsing to 1 means landscape, any other
	 * non-empty value means portrait. With no stored value the SDK params decide.
	 * onConfigurationChanged writes "0" or "1" after each switch.
	 */
	private boolean isLandscape() {
		boolean isLandscape = true;
		String sp = SharedPreferencesUtils.getStringPreference(this, SharedPreferencesUtils.KEY_ISLANDSCAPE, null);
		if (TextUtils.isEmpty(sp)) {
			isLandscape = this.getSdkParams().isLandscape();
		} else {
			int ori = TypeUtil.parseInt(sp);
			isLandscape = ori == 1;
		}
		return isLandscape;
	}

	/**
	 * Skips the rebuild while paused or when the new orientation matches the stored one. Otherwise
	 * it swaps the layout, stores the new orientation, rebuilds views (initView destroys and
	 * recreates the WebViews) and reloads snsDetailUrl, else currUrl, else mHomeUrl.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (isPause || isSimpleOrientation(newConfig)) {
			super.onConfigurationChanged(newConfig);
			return;
		}
		MLog.e(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);

		int currOrientation = getResources().getConfiguration().orientation;
		// 横竖屏切换
		if (currOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.activity_igg_game_sdk_web_browser_portrait);
		} else if (currOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.activity_igg_game_sdk_web_browser);
		}

		// Written after the layout swap so isLandscape, initSkinView and isSimpleOrientation see
		// the new orientation from here on.
		SharedPreferencesUtils.setEntryPreference(BrowserWebActivity.this, SharedPreferencesUtils.KEY_ISLANDSCAPE
				, getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "0" : "1");

		initView();
		initSkinView();
		initData();
		initHeadView();
		if (checkSysVer()) {
			if (getCurrentWebView() != null && WeGamersUtil.isNetworkOnline(this)) {
				if (!TextUtils.isEmpty(snsDetailUrl)) {
					getCurrentWebView().loadUrl(snsDetailUrl);
				} else if (!TextUtils.isEmpty(currUrl)) {
					getCurrentWebView().loadUrl(currUrl);
				} else if (!TextUtils.isEmpty(mHomeUrl)) {
					getCurrentWebView().loadUrl(mHomeUrl);
				}
			}
			/* 延时1s后重新设置键盘监听 */
			getCurrentWebView().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (workaround != null && !isFinishing()) {
						workaround.setListener(getWorkAroundListener());
					}
				}
			}, 1000);
			// Cleared so a later configuration change does not reload this stale page.
			currUrl = null;
		}
	}

	/**
	 * True when the configuration already agrees with the stored orientation: portrait with
	 * portrait stored, or any non-portrait value with landscape stored. Example: stored "1" and a
	 * landscape configuration give true, so no rebuild happens.
	 */
	private boolean isSimpleOrientation(Configuration configuration) {
		boolean result = false;
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT && !isLandscape()) {
			result = true;
		} else if (configuration.orientation != Configuration.ORIENTATION_PORTRAIT && isLandscape()) {
			result = true;
		}
		return result;
	}

	/**
	 * Created lazily with the server type and base URL from the SDK params, then reused.
	 */
	private HttpCore getHttpCore() {
		if (mHttpCore != null) {
			return mHttpCore;
		} else {
			mHttpCore = new HttpCore();
			mHttpCore.init(this, this.getSdkParams().getServerType(), this.getSdkParams().getHttpUrl());
			return mHttpCore;
		}
	}

	/**
	 * On a fresh start (null saved state) the intent extras are used and the notice JSON is parsed
	 * only then. On restore the saved bundle holds only the detail URL, so mOrientation reads back
	 * as 0.
	 */
	private void initBundle(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			savedInstanceState = getIntent().getExtras();

			if (savedInstanceState != null) {
				String noticeJson = savedInstanceState.getString(EXTRA_SNS_NOTICE_JSON);
				if (!TextUtils.isEmpty(noticeJson)) {
					mNoticeModel = new Gson().fromJson(noticeJson, NoticeModel.class);
				}
			}
		}

		if (savedInstanceState != null) {
			String url = savedInstanceState.getString(EXTRA_SNS_DETAILS_URL);
			this.snsDetailUrl = url;
			//由第三方页面push进来时，拿到第三方页面的Orientation及横竖屏
			mOrientation = savedInstanceState.getInt(EXTRA_ACTIVITY_ORIENTATION);

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_SNS_DETAILS_URL, snsDetailUrl);
	}

	/**
	 * resetWebStatus is called on the UI thread, where runOnUiThread runs its task at once, so the
	 * page script runs before super.onResume.
	 */
	@Override
	protected void onResume() {
		resetWebStatus();

		super.onResume();
		MLog.e(TAG, "onResume");
		// The workaround is attached once; later resumes only restore the listener that onPause
		// removed.
		if (workaround == null) {
			workaround = AndroidBug5497Workaround.assistActivity(this,getWorkAroundListener());
			workaround.setScreenListener(new AndroidBug5497Workaround.OnScreenListener() {
				@Override
				public boolean isLandscape() {
					return BrowserWebActivity.this.isLandscape();
				}
			});
		} else {
			workaround.setListener(getWorkAroundListener());
		}
		isPause = false;
		startUseTime = TimeUtil.getCurrUnixTime();

		if (mWebView != null) {
			mWebView.onResume();
		}
		if (mNewWebView != null) {
			mNewWebView.onResume();
		}
		// Resumes pop-ups other than mNewWebView, which was resumed just above.
		resumeSubWebViews(true);
		WeGamersUtil.hideBottomUIMenu(this);
	}

	@NonNull
	private AndroidBug5497Workaround.Listener getWorkAroundListener() {
		return new AndroidBug5497Workaround.Listener() {
			@Override
			public void onkeyboardState(boolean isShow) {
				if (mNavBar != null) {
					mNavBar.setVisibility(isShow ? View.GONE : View.VISIBLE);
				}
			}
		};
	}

	/**
	 * Pauses every WebView and removes the keyboard listener so the nav bar is left alone while
	 * the activity is in the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
		if(workaround != null) {
			workaround.setListener(null);
		}
		// 暂停 webView
		if (mWebView != null) {
			mWebView.onPause();
		}
		if (mNewWebView != null) {
			mNewWebView.onPause();
		}
		resumeSubWebViews(false);
	}

	private void resumeSubWebViews(boolean resume) {
		if (mSubWebViews != null) {
			int count = mSubWebViews.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = mSubWebViews.getChildAt(i);
				if (child instanceof WebView && child != mNewWebView) {
					if (resume) {
						((WebView) child).onResume();
					} else {
						((WebView) child).onPause();
					}

				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		closeWebView(mNewWebView);
		mNewWebView = null;
		if (mSubWebViews != null) {
			int count = mSubWebViews.getChildCount();
			for (int i = count - 1; i >= 0; i--) {
				View child = mSubWebViews.getChildAt(i);
				if (child instanceof WebView) {
					closeWebView((WebView) child);
				}
			}
		}
		closeWebView(mWebView);
		mWebView = null;
		if (workaround != null) {
			workaround.unregister(this);
		}
	}

	/**
	 * Offline, shows the no-network layout with messages 1 and 2 and disables all nav buttons;
	 * online, starts the loading spinner, which the first completed page stops.
	 */
	private void initData() {

		if (!WeGamersUtil.isNetworkOnline(this)) {
			mEmptyImg.setBackgroundResource(SkinManageUtil.getImageResource(14, mSkinType));
			mEmptyTitleTxt.setText(SkinManageUtil.getCharString(this, 1, mLang));
			mEmptyBtnTxt.setText(SkinManageUtil.getCharString(this, 2, mLang));
			mEmptyLayout.setVisibility(View.VISIBLE);

			mNavBackBtn.setEnabled(false);
			mNavForwardBtn.setEnabled(false);
			mNavRefreshBtn.setEnabled(false);
			mHomeBtn.setEnabled(false);

		} else if (WeGamersUtil.isNetworkOnline(this)) {
			showLoadingIcon(true);
		}
	}

	/**
	 * Asynchronous token check: status 1 with a non-null model counts as success and anything else
	 * shows the network error. On success it reports a pending notice click, enables navigation,
	 * builds URLs for the stored orientation, shows the avatar and loads the detail page if set,
	 * else the home page.
	 */
	private void checkLogin() {

		WeGamersSDKParams params = this.getSdkParams();

		getHttpCore().checkToken(params, new ApiCallBack<LoginModel>(new TokenRequest()) {

			@Override
			public void onResult(int status, String message, LoginModel resultModel) {

				if (status != 1) {
					showNetError();
				} else {

					mModel = resultModel;
					if (mModel == null) {
						showNetError();
						return;
					}
					//如果是从通知进入此页面的，上报点击了消息。
					if (mNoticeModel != null) {
						TagPushDiscussionClickMsg.onEvent(mNoticeModel);
						// Cleared so the notice click is reported once, even if the retry button
						// runs checkLogin again.
						mNoticeModel = null;
					}
					mNavBackBtn.setEnabled(true);
					mNavForwardBtn.setEnabled(true);
					mNavRefreshBtn.setEnabled(true);
					mHomeBtn.setEnabled(true);

					initUrlData(isLandscape());
					mLang = LanguageUtil.getShowLanguage();
					if (!TextUtils.isEmpty(mModel.headImgUrl)) {
						mHeadUrl = mModel.headImgUrl;
					}
					initHeadView();

					if (WeGamersUtil.isNetworkOnline(BrowserWebActivity.this)) {
						showErrView(false);
					}
					if (mWebView != null) {
						if (!TextUtils.isEmpty(snsDetailUrl)) {
							mWebView.loadUrl(snsDetailUrl);
						} else {
							mWebView.loadUrl(mHomeUrl);
						}
					}
				}
			}
		});
	}

	/**
	 * Same empty layout as the offline case of initData but with message 0, and the spinner is
	 * stopped.
	 */
	private void showNetError() {
		mEmptyImg.setBackgroundResource(SkinManageUtil.getImageResource(14, mSkinType));
		mEmptyTitleTxt.setText(SkinManageUtil.getCharString(this, 0, mLang));
		mEmptyBtnTxt.setText(SkinManageUtil.getCharString(this, 2, mLang));
		mEmptyLayout.setVisibility(View.VISIBLE);

		mNavBackBtn.setEnabled(false);
		mNavForwardBtn.setEnabled(false);
		mNavRefreshBtn.setEnabled(false);
		mHomeBtn.setEnabled(false);

		showLoadingIcon(false);
	}

	/**
	 * A null argument falls back to the current configuration. Landscape strips the Vertical
	 * marker; portrait inserts it before every ".html", e.g. "a/home.html?x=1" becomes
	 * "a/homeVertical.html?x=1". The detail URL is stripped before insertion so repeated switches
	 * cannot produce "VerticalVertical".
	 */
	private void initUrlData(Boolean isHorizontal) {
		MLog.d(TAG, "initUrlData");
		boolean portraitOrLandscape;
		if (isHorizontal == null) {
			isHorizontal = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		}
		portraitOrLandscape = isHorizontal.booleanValue();

		if (portraitOrLandscape) { // 横屏
			if (mModel != null && mModel.config != null) {
				mHomeUrl = mModel.config.communityHomePage.replace(Vertical, "");
				mPersonUrl = mModel.config.personalHomePage.replace(Vertical, "");
				mHomeUrlNoParams = mModel.config.communityHomePage.replace(Vertical, "");
			}

			if (!TextUtils.isEmpty(snsDetailUrl)) {
				snsDetailUrl = snsDetailUrl.replace(Vertical, "");
			}


			if (!TextUtils.isEmpty(currUrl)) {
				currUrl = currUrl.replace(Vertical, "");
			}

		} else { // 竖屏
			if (mModel != null && mModel.config != null) {
				mHomeUrl = mModel.config.communityHomePage.replace(Vertical, "");
				mPersonUrl = mModel.config.personalHomePage.replace(Vertical, "");
				mHomeUrlNoParams = mModel.config.communityHomePage.replace(Vertical, "");

				// These overwrite the three values just set, inserting the marker into the raw
				// config pages.
				mHomeUrl = mModel.config.communityHomePage.replace(".html", "Vertical.html");
				mPersonUrl = mModel.config.personalHomePage.replace(".html", "Vertical.html");
				mHomeUrlNoParams = mModel.config.communityHomePage.replace(".html", "Vertical.html");
			}

			if (!TextUtils.isEmpty(snsDetailUrl)) {
				snsDetailUrl = snsDetailUrl.replace(Vertical, "");
				snsDetailUrl = snsDetailUrl.replace(".html", "Vertical.html");
			}

			if (!TextUtils.isEmpty(currUrl)) {
				currUrl = currUrl.replace(".html", "Vertical.html");
			}

		}
		// Session parameters are appended only after the orientation rewrite, so the ".html"
		// replacement never touches the query values.
		dealUrl();
	}

	/**
	 * Does nothing until mHomeUrl exists, which needs a logged-in mModel. The home URL is rebuilt
	 * from config on each call, so params are just appended; the detail URL keeps its params
	 * across calls, so they are removed and re-added. Otherwise each orientation switch would
	 * duplicate them.
	 */
	private void dealUrl() {
		if (!TextUtils.isEmpty(mHomeUrl)) {
			Uri.Builder uriBuilder = Uri.parse(mHomeUrl).buildUpon();

			appendSessionParams(uriBuilder);
			mHomeUrl = uriBuilder.build().toString();
			MLog.d("SNS URL " + mHomeUrl);

			if (!TextUtils.isEmpty(snsDetailUrl)) {
				Uri.Builder detailUriBuilder = withoutSessionParams(snsDetailUrl);

				appendSessionParams(detailUriBuilder);
				snsDetailUrl = detailUriBuilder.build().toString();
				MLog.d("SNS URL " + snsDetailUrl);
			}

			// The personal page URL only passes through a Uri round trip and gets no session
			// parameters.
			mPersonUrl = Uri.parse(mPersonUrl).buildUpon().build().toString();
			MLog.d("SNS person URL " + mPersonUrl);
		}
	}

	/**
	 * Must name every key appendSessionParams adds, otherwise withoutSessionParams would keep the
	 * old copy of that key and the detail URL would repeat it.
	 */
	private static final List<String> URL_SESSION_PARAMS = Arrays.asList("gameid", "accessToken", "macKey", "lang", "uin", "theme", "deviceid", "sdkVersion");

	/** Appends the session parameters, in the order of URL_SESSION_PARAMS. */
	private void appendSessionParams(Uri.Builder builder) {
		// Values are encoded by appendQueryParameter; "theme" is the skin type that initSkinView
		// sets, which in onCreate runs before any URL is built.
		builder.appendQueryParameter("gameid", mModel.gameId);
		builder.appendQueryParameter("accessToken", mModel.accessToken);
		builder.appendQueryParameter("macKey", mModel.macKey);
		builder.appendQueryParameter("lang", mLang);
		builder.appendQueryParameter("uin", mModel.uin);
		builder.appendQueryParameter("theme", String.valueOf(mSkinType));
		builder.appendQueryParameter("deviceid", WeGamersUtil.getDeviceID(this));
		builder.appendQueryParameter("sdkVersion", String.valueOf(WegamersSDK.ANDROID_SDK_VERSION));
	}

	/**
	 * Splits the still-encoded query on "&", decodes each name and keeps the pairs not in
	 * URL_SESSION_PARAMS in their original order and encoding. Example:
	 * "a=1&accessToken=t&lang=en&b=2" becomes "a=1&b=2". A pair without "=" is named by the whole
	 * pair; when nothing is kept the query stays cleared.
	 */
	private static Uri.Builder withoutSessionParams(String url) {
		Uri uri = Uri.parse(url);
		String query = uri.getEncodedQuery();
		Uri.Builder builder = uri.buildUpon().clearQuery();
		if (query != null) {
			StringBuilder kept = new StringBuilder();
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String name = Uri.decode(eq < 0 ? pair : pair.substring(0, eq));
				if (!URL_SESSION_PARAMS.contains(name)) {
					if (kept.length() > 0) {
						kept.append('&');
					}
					kept.append(pair);
				}
			}
			if (kept.length() > 0) {
				builder.encodedQuery(kept.toString());
			}
		}
		return builder;
	}

	/**
	 * An empty avatar URL hides the head view; otherwise it is made visible and the image is
	 * loaded by SimpleImageLoader.
	 */
	private void initHeadView() {

		if(TextUtils.isEmpty(mHeadUrl)) {
			if(mHeadView != null) {
				mHeadView.setVisibility(View.GONE);
			}
		} else {
			if(mHeadView.getVisibility() == View.GONE) {
				mHeadView.setVisibility(View.VISIBLE);
			}
			SimpleImageLoader.getInstance().displayImage(mHeadView,mHeadUrl);
		}

	}

	/**
	 * Reads the skin type from the SDK params and sets drawables and colours looked up by index
	 * for that skin; the orientation button shows index 16 in landscape and 15 in portrait. It
	 * must follow initView, whose views it styles.
	 */
	private void initSkinView() {
		this.mSkinType = this.getSdkParams().getSkinType();

		mLoadProgress.setProgressDrawable(this.getResources().getDrawable(SkinManageUtil.getImageResource(0, mSkinType)));

		mIvCloseBtn.setImageResource(SkinManageUtil.getImageResource(5, mSkinType));
		mNavBackBtn.setImageResource(SkinManageUtil.getImageResource(2, mSkinType));
		mNavForwardBtn.setImageResource(SkinManageUtil.getImageResource(3, mSkinType));

		mNavRefreshBtn.setImageResource(SkinManageUtil.getImageResource(4, mSkinType));
		mHomeBtn.setImageResource(SkinManageUtil.getImageResource(11, mSkinType));
		mNavOrientation.setImageResource(SkinManageUtil.getImageResource(isLandscape() ? 16 : 15, mSkinType));

		mSubWebViews.setBackgroundColor(this.getResources().getColor(SkinManageUtil.getImageResource(1, mSkinType)));
		int navbarColor = this.getResources().getColor(SkinManageUtil.getImageResource(10, mSkinType));
		mNavBar.setBackgroundColor(navbarColor);
		mNavBarTop.setBackgroundColor(navbarColor);

		WeGamersUtil.setWindowStatusBarColor(this, navbarColor);

		int bitmapHighlightColor = this.getResources().getColor(SkinManageUtil.getImageResource(8, mSkinType));
		mNavBackBtn.setPressColorId(bitmapHighlightColor);
		mNavForwardBtn.setPressColorId(bitmapHighlightColor);
		mIvCloseBtn.setPressColorId(bitmapHighlightColor);
		mNavRefreshBtn.setPressColorId(bitmapHighlightColor);
		mHomeBtn.setPressColorId(bitmapHighlightColor);
		mRlAvatar.setPressColorId(bitmapHighlightColor);
		mNavOrientation.setPressColorId(bitmapHighlightColor);

		// Home and refresh are the buttons disabled in the error states, so they get a tint when
		// disabled.
		mHomeBtn.setTintDisabled(true);
		mNavRefreshBtn.setTintDisabled(true);

		mEmptyImg.setBackgroundResource(SkinManageUtil.getImageResource(14, mSkinType));
	}


	/**
	 * keyBack returns null for the back key and for keys it ignores, so every key-up is reported
	 * as consumed and super.onKeyUp never runs.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Boolean state = keyBack(keyCode, event);
		if (state != null) {
			return state.booleanValue();
		} else {
			MLog.e(TAG, "onKeyUp");
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		MLog.e(TAG, "onKeyDown");
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Acts only on key-up. Back finishes the activity when either view is tagged WEB_NO_NETWORK or
	 * the error layout shows; otherwise it steps back in the pop-up, closing it at its first page,
	 * or steps back in the main view, finishing at its first page. Menu calls the page's open_menu
	 * script.
	 */
	@Nullable
	private Boolean keyBack(int keyCode, KeyEvent event) {
		Boolean result = null;
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:

					if (getWebViewState(mNewWebView) == WEB_NO_NETWORK
							|| getWebViewState(mWebView) == WEB_NO_NETWORK
							|| (mEmptyLayout != null && mEmptyLayout.getVisibility() == View.VISIBLE)) {
						finish();
						break;
					}

					if (mNewWebView != null) {
						if (mNewWebView.canGoBack()) {
							mNewWebView.goBack();
						} else {
							closeWebView(mNewWebView);
							mNewWebView = null;
						}
					} else {
						if (mWebView.canGoBack()) {
							mWebView.goBack();
						} else {
							finish();
						}
					}
					break;
				case KeyEvent.KEYCODE_MENU:
					mWebView.loadUrl("javascript:open_menu()");
					result = true;
					break;
				default:
					break;

			}
		}
		return result;
	}

	/**
	 * Defers to the default behaviour only when the main WebView is missing or hidden, for example
	 * behind a full-screen custom view; otherwise it does nothing and keyBack handles the back
	 * key.
	 */
	@Override
	public void onBackPressed() {
		if (mWebView == null || mWebView.getVisibility() != View.VISIBLE) {
			MLog.e(TAG, "onBackPressed");
			super.onBackPressed();
		}
	}

	/**
	 * A null view or a missing or non-Integer tag yields WEB_GOOD.
	 */
	private static int getWebViewState(View webView) {
		if (webView != null) {
			Object tag = webView.getTag();
			if (tag instanceof Integer) {
				return (Integer) tag;
			}
		}
		return WEB_GOOD;
	}


	/**
	 * 初始化View
	 */
	private void initView() {

		// Binds views from whichever layout is current, so it runs again after every layout swap.
		// Any WebView from the previous layout is destroyed first, and a fresh main view goes in
		// at index 0 so pop-ups stack above it.
		mLoadProgress = findViewById(R.id.progress_game_sdk_loading);
		mFrameLayout = findViewById(R.id.layout_game_sdk_web_browser);
		mSubWebViews = findViewById(R.id.layout_game_sdk_sub_webview);
		mIvLoading = findViewById(R.id.iv_game_sdk_loading);

		mNavBackBtn = findViewById(R.id.iv_game_sdk_nav_back_btn);
		mNavForwardBtn = findViewById(R.id.iv_game_sdk_nav_forward_btn);

		mNavRefreshBtn = findViewById(R.id.iv_game_sdk_nav_refresh_btn);
		mNavBar = findViewById(R.id.layout_game_sdk_nav_bar);
		mNavBarTop = findViewById(R.id.layout_game_sdk_nav_bar_top);

		mHomeBtn = findViewById(R.id.iv_game_sdk_home_btn);
		mNavOrientation = findViewById(R.id.iv_game_sdk_screen_btn);
		mRedCircleImg = findViewById(R.id.img_red_circle);

		mEmptyLayout = findViewById(R.id.error_layout);
		mEmptyImg = findViewById(R.id.img_no_data);
		mEmptyTitleTxt = findViewById(R.id.txt_no_data);
		mEmptyBtnTxt = findViewById(R.id.btn_no_data);
		mEmptyBtnTxt.setOnClickListener(this);

		mHomeBtn.setOnClickListener(this);

		mHeadView = findViewById(R.id.img_head);
		mRlAvatar = findViewById(R.id.rl_avatar);
		mRlAvatar.setOnClickListener(this);

		mIvCloseBtn = this.findViewById(R.id.iv_game_sdk_close_btn);
		mIvCloseBtn.setOnClickListener(this);

		mNavBackBtn.setOnClickListener(this);
		mNavForwardBtn.setOnClickListener(this);
		mNavRefreshBtn.setOnClickListener(this);
		mNavOrientation.setOnClickListener(this);

		mNavBackBtn.setEnabled(false);
		mNavForwardBtn.setEnabled(false);

		if (mWebView != null) {
			closeWebView(mNewWebView);
			mNewWebView = null;
			closeWebView(mWebView);
		}
		mWebView = getNewWebView(WeGamersUtil.dp2px(this, 0));
		mSubWebViews.addView(mWebView, 0);

		((FrameLayout) findViewById(android.R.id.content)).getChildAt(0)
			.getViewTreeObserver()
			.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					WeGamersUtil.hideBottomUIMenu(BrowserWebActivity.this);
				}
			});

		mRedCircleImg.setVisibility(isHasNewMessage() ? View.VISIBLE : View.GONE);
	}

	private WebView getNewWebView(int topMargin) {
		WebView webView = new WebView(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.TOP;
		params.topMargin = topMargin;
		webView.setLayoutParams(params);
		initWebView(webView);
		return webView;
	}

	/**
	 * 初始化WebView
	 */
	private void initWebView(WebView webView) {
		// Network images stay blocked until onPageFinished unblocks them, so the page text can
		// render first. Multiple-window support with script-opened windows sends window.open
		// through onCreateWindow. From Lollipop on, mixed content runs in compatibility mode and
		// third-party cookies are accepted for this view.
		webView.setDrawingCacheEnabled(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setFocusableInTouchMode(true);

		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);

		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setBlockNetworkImage(true);

		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptEnabled(true);

		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.requestFocus();

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}

		if (mWebChromeClient == null)
			mWebChromeClient = new UriWebChromeClient();

		if (mWebViewClient == null)
			mWebViewClient = new UriWebViewClient();

		webView.setWebChromeClient(mWebChromeClient);
		webView.setWebViewClient(mWebViewClient);

		addJavascriptInterface(webView);

	}

	/**
	 * 是否有新消息
	 */
	private boolean isHasNewMessage() {
		// The red dot shows when the current message sequence for the game account is below the
		// highest one known.
		long currSeq = getHttpCore().getCurrenNewMessageSeq(getSdkParams().getGameAccountId());
		long maxSeq = getHttpCore().getMaxNewMessageSeq(getSdkParams().getGameAccountId());
		return currSeq < maxSeq;
	}

	/**onClick事件监听**/
	@Override
	public void onClick(View v) {
		// Back, forward and refresh act on the current view, and refresh only runs online. Home
		// loads mHomeUrlNoParams in the main view, so that request carries no session parameters.
		// Retry re-runs the login when no model exists, else reloads views tagged WEB_NO_NETWORK.
		// The avatar clears the red-dot data and opens the personal page.
		int id = v.getId();
		if (id == R.id.iv_game_sdk_close_btn) {//关闭
			this.finish();
		} else if (id == R.id.iv_game_sdk_nav_back_btn) {
			backWebView(getCurrentWebView());
		} else if (id == R.id.iv_game_sdk_nav_forward_btn) {
			forwardWebView(getCurrentWebView());
		} else if (id == R.id.iv_game_sdk_nav_refresh_btn) {

			if (WeGamersUtil.isNetworkOnline(this)) {
				reloadWeb(getCurrentWebView(), true);
			}
		} else if (id == R.id.iv_game_sdk_home_btn) { //主页

			if (WeGamersUtil.isNetworkOnline(this)) {
				if (mWebView != null && !TextUtils.isEmpty(mHomeUrl) && mModel != null &&  mModel.config != null) {
					mWebView.loadUrl(mHomeUrlNoParams);
				}
			}

		} else if (id == R.id.btn_no_data) { //请求无结果

			if (WeGamersUtil.isNetworkOnline(this)) {
				if (mModel == null) {
					checkLogin();
				} else {
					reloadWeb(mWebView, false);
					reloadWeb(mNewWebView, false);
				}
			}

		} else if ( id == R.id.rl_avatar) {//个人页面
			if (WeGamersUtil.isNetworkOnline(this)) {

				if (mWebView != null && !TextUtils.isEmpty(mPersonUrl)) {

					getHttpCore().removeReddotData(getSdkParams().getGameAccountId());
					//清除头像旁的红点
					EventBus.getDefault().post(new FromBrowserMessage(2));

					mWebView.loadUrl(mPersonUrl);
				}
			}

		} else if (id == R.id.iv_game_sdk_screen_btn) {
			changeOrientation();
		}

	}

	/**
	 * 横竖屏切换
	 */
	private void changeOrientation() {
		// Saves the current page for onConfigurationChanged, which does the actual rebuild. From
		// portrait it goes full screen and landscape (keeping a landscape caller's variant); from
		// landscape it leaves full screen for portrait. Any other configuration value changes
		// nothing beyond saving the URL and removing the listener.
		int result = getResources().getConfiguration().orientation;
		currUrl = getCurrentWebView().getUrl();
		if(workaround != null) {
			workaround.setListener(null);
		}
		if (result == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
			//调用页面为横屏时沿用其Orientation，否则使用横屏
			if(mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
				setRequestedOrientation(mOrientation);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			initUrlData(true);
		} else if (result == Configuration.ORIENTATION_LANDSCAPE) {
			WeGamersUtil.setFullScreen(this, false);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			initUrlData(false);
		}
	}

	private void backWebView(WebView webView) {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		}
	}

	private void forwardWebView(WebView webView) {
		if (webView != null && webView.canGoForward()) {
			webView.goForward();
		}
	}

	/**
	 * The newest pop-up when one exists, else the main view.
	 */
	private WebView getCurrentWebView() {
		return mNewWebView != null ? mNewWebView : mWebView;
	}

	@Override
	public void finish() {
		super.finish();
		// Applied on every finish path, including the ones from the JavaScript bridge.
		overridePendingTransition(0, R.anim.fade_out);
	}

	/**
	 * 是否显示没有网络的页面
	 */
	private void showErrView(boolean isShow) {
		// Showing the error layout also hides the progress bar and stops the spinner; hiding it
		// leaves both alone.
		try {
			if (isShow) {
				mLoadProgress.setVisibility(View.GONE);
				mEmptyLayout.setVisibility(View.VISIBLE);
				showLoadingIcon(false);// 隐藏加载进度条
			} else {
				mEmptyLayout.setVisibility(View.GONE);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 页面加载过程中显示的动画
	 */
	private void showLoadingIcon(boolean start) {
		// The spinner shows only while the current view's URL is null or equals the home, personal
		// or detail URL; any other page hides it regardless of the start flag.
		if (mIvLoading != null) {
			WebView webView = getCurrentWebView();
			if (webView != null) {
				String url = webView.getUrl();
				if (url != null
						&& !url.equals(mHomeUrl)
						&& !url.equals(mPersonUrl)
						&& !url.equals(snsDetailUrl)) {
					mIvLoading.setAnimation(null);
					mIvLoading.setVisibility(View.GONE);
				} else {
					if (start) {

						RotateAnimation animation = new RotateAnimation(0, 360,
								RotateAnimation.RELATIVE_TO_SELF, 0.5f,
								RotateAnimation.RELATIVE_TO_SELF, 0.5f);

						animation.setDuration(1500);
						animation.setRepeatCount(-1);
						animation.setRepeatMode(RotateAnimation.RESTART);
						// Steps the rotation in twelve 30-degree jumps: 1500 ms per turn gives 125
						// ms per step. Example: v = 0.55 gives p = (int)(0.55 / 0.0833) = 6,
						// returning about 0.5, which is 180 degrees.
						animation.setInterpolator(new Interpolator() {
							@Override
							public float getInterpolation(float v) {
								// 12个梯
								float f = 1f / 12;

								// 动画执行百分比
								int p = (int) (v / f);

								// 从第一格到最后一格
								return p * f;
							}
						});

						mIvLoading.setVisibility(View.VISIBLE);
						mIvLoading.startAnimation(animation);


					} else {
						mIvLoading.setAnimation(null);
						mIvLoading.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * 重新加载web isForce 强制重新加载
	 */
	private void reloadWeb(WebView webView, boolean isForce) {
		// Reloads when forced or when the view is tagged WEB_NO_NETWORK, hiding the error layout
		// first. A forced refresh keeps the spinner off, while a retry starts it.
		if (webView != null) {
			Object tag = webView.getTag();
			if (tag instanceof Integer && ((Integer) tag == WEB_NO_NETWORK) || isForce) {
				if (mEmptyLayout.getVisibility() == View.VISIBLE) {
					mEmptyLayout.setVisibility(View.GONE);
				}
				showLoadingIcon(!isForce);
				webView.reload();
			}
		}
	}

	/**
	 * When online, calls the page's AppSocketStatus script in the main and pop-up views.
	 */
	private void resetWebStatus() {
		runOnUiThread(new Runnable() {

			private void reset(WebView webView) {
				if (webView != null) {
					webView.loadUrl("javascript:AppSocketStatus();");
				}
			}

			@Override
			public void run() {
				if (WeGamersUtil.isNetworkOnline(BrowserWebActivity.this)) {
					reset(mWebView);
					reset(mNewWebView);
				}

			}
		});
	}


	/**
	 * The picked image comes back through onActivityResult with FILE_CHOOSER_RESULT_CODE.
	 */
	private void openImageChooserActivity() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
	}


	/**
	 * Bind the JavaScript code used to communicate with Android devices to the webview.
	 *
	 * @param webView The {@link WebView} to bind the code to.
	 */
	protected void addJavascriptInterface(WebView webView) {
		// From API 17 the bridge is exposed to page scripts as "android"; on older versions no
		// bridge is added and removeSearchBoxImpl runs instead.
		if (WeGamersUtil.hasJellyBeanMR1()) {
			webView.addJavascriptInterface(new LoadJavaScriptToAndroid(webView), "android");
		} else {
			removeSearchBoxImpl(webView);
		}
	}


	/**
	 * Returns true only on API 11 through 16, the range in which the interface is removed.
	 */
	private static boolean removeSearchBoxImpl(WebView webView) {
		if (WeGamersUtil.hasHoneycomb() && !WeGamersUtil.hasJellyBeanMR1()) {
			// Remove search box to prevent security issues.
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			return true;
		}
		return false;
	}


	class LoadJavaScriptToAndroid {

		private WebView mWebView;

		public LoadJavaScriptToAndroid(WebView webView) {
			this.mWebView = webView;
		}


		/**
		 * Closes this activity.
		 */
		@JavascriptInterface
		public void finishWebActivity() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BrowserWebActivity.this.finish();
				}
			});

		}

		/**
		 * Calls back networkStatusCallback with 1 on wifi, otherwise 0.
		 */
		@JavascriptInterface
		public void networkStatus() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int networkType = WeGamersUtil.isWifiEnable(BrowserWebActivity.this) ? 1 : 0;
					if(mWebView != null)
						mWebView.loadUrl("javascript:networkStatusCallback(" + networkType + ");");
				}
			});

		}

		/**
		 * Returns to the game by closing this activity.
		 */
		@JavascriptInterface
		public void returnGame() {
			finishWebActivity();
		}


		/**
		 * 打开wegamers应用，并传递参数
		 * 为第三方打开Wegamers应用提供相应的接口方便跳转
		 */
		@JavascriptInterface
		public boolean openWegamers(String args) {
			// Returns true whatever openApp reports.
			openApp(BrowserWebActivity.this, args);
			return true;
		}

		/**
		 * 复制文本到剪贴板
		 */
		@JavascriptInterface
		public boolean copyToClipboard(String copyString) {
			// Uses the content clipboard from Honeycomb on and the older text clipboard before
			// that; any exception returns false.
			boolean result = false;
			try {
				if (WeGamersUtil.hasHoneycomb()) {
					ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText(null, copyString);
					clipboardManager.setPrimaryClip(clip);
				} else {
					android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clipboardManager.setText(copyString);
				}
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * 打开外置浏览器
		 *
		 * @param url
		 */
		@JavascriptInterface
		public boolean openExternalBrowser(String url) {
			// Starts the view intent only if some activity resolves it; otherwise, or on any
			// error, returns false.
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
					return true;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * 系统分享
		 *
		 * @param url
		 * @param text
		 */
		@JavascriptInterface
		public boolean shareMore(String url, String text) {
			return ShareToApps.share(BrowserWebActivity.this, url, text);
		}

		/**
		 * strFun names a page function that receives the device id, API level, SDK id, account id
		 * and SDK version as a JSON string. Example: "cb" produces
		 * javascript:cb('{"deviceid":...}');. %1s and %2s only set a minimum width of 1, so
		 * non-empty values go in unchanged. The reply goes to the view current when the post runs.
		 */
		@JavascriptInterface
		public void getUserInfo(final String strFun) {
			getCurrentWebView().post (new Runnable() {
				@Override
				public void run() {
					JsonObject object = new JsonObject();
					object.addProperty("deviceid", WeGamersUtil.getDeviceID(BrowserWebActivity.this));
					object.addProperty("version", Build.VERSION.SDK_INT);
					object.addProperty("sdkid", BrowserWebActivity.this.getSdkParams().getSdkId());
					object.addProperty("accountID", BrowserWebActivity.this.getSdkParams().getGameAccountId());
					object.addProperty("sdkVersion", WegamersSDK.ANDROID_SDK_VERSION);
					String js = object.toString();
					getCurrentWebView().loadUrl(String.format("javascript:%1s(\'%2s\');", strFun, js));
				}
			});
		}

		/**
		 * Acts only when the bound view shows a page on the community host; the parsed model
		 * replaces mModel, is saved through HttpCore and refreshes the avatar, which hides if the
		 * new model has no head URL.
		 */
		@JavascriptInterface
		public void updateUserInfo(final String json) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!TextUtils.isEmpty(json) && isCommunityPage()) {
						LoginModel loginModel = new Gson().fromJson(json, LoginModel.class);
						if(loginModel != null) {
							mModel = loginModel;
							mHeadUrl = loginModel.headImgUrl;
							getHttpCore().saveLoginData(mModel);
							initHeadView();
						}
					}
				}
			});
		}

		/**
		 * Updates the head URL in the saved login model, in mModel and in mHeadUrl, then saves and
		 * redraws the avatar; like updateUserInfo it acts only on community-host pages.
		 */
		@JavascriptInterface
		public void uploadUserHead(final String imagePath) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!TextUtils.isEmpty(imagePath) && isCommunityPage()) {
						LoginModel model = getHttpCore().getLoginModel();
						if(model != null) {
							model.headImgUrl = imagePath;
							mModel.headImgUrl = imagePath;
							mHeadUrl = imagePath;
							getHttpCore().saveLoginData(model);
							initHeadView();
						}
					}
				}
			});
		}

		/** Whether this bridge's web view shows a page on the community home page's host (UI thread only). */
		private boolean isCommunityPage() {
			String url = mWebView.getUrl();
			String home = mHomeUrlNoParams == null ? null : Uri.parse(mHomeUrlNoParams).getHost();
			return url != null && home != null && home.equalsIgnoreCase(Uri.parse(url).getHost());
		}
	}
	/**
	 * WebViewClient
	 */
	private class UriWebViewClient extends WebViewClient {

		/**
		 * One client serves every WebView, so the nav buttons are updated only for the view that
		 * is current.
		 */
		@Override
		public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
			if (webView != null && webView == getCurrentWebView()) {
				mNavBackBtn.setEnabled(webView.canGoBack());
				mNavForwardBtn.setEnabled(webView.canGoForward());
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = false;
			if(url.startsWith("intent://")) {
				result = true;
				if(!dealScheme(view,url)) {
					view.loadUrl(url);
				}
			}
			return result;
		}

		/**
		 * Each load starts from the network state: online resets the tag to WEB_GOOD, offline tags
		 * WEB_NO_NETWORK and shows the error layout at once.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			if (WeGamersUtil.isNetworkOnline(getApplicationContext())) {
				view.setTag(WEB_GOOD);
			} else {
				view.setTag(WEB_NO_NETWORK);
				showErrView(true);
			}
		}

		/**
		 * Unblocks images now that the page has loaded. Video and live pages start their first
		 * video element by script and allow playback without a user gesture; all other pages
		 * require one again.
		 */
		@Override
		public void onPageFinished(final WebView view, String url) {
			if (view != null) {
				view.getSettings().setBlockNetworkImage(false);
				if (!TextUtils.isEmpty(url)) {
					if (url.contains("video.html") || url.contains("live.html")) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
							view.getSettings().setMediaPlaybackRequiresUserGesture(false);
						}
						view.loadUrl("javascript:(function(){" +
							"document.getElementsByTagName('video')[0].play();" +
							"})()");
					} else {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
							view.getSettings().setMediaPlaybackRequiresUserGesture(true);
						}
					}
				}

				// Closes older pop-ups, skipping the last child, the finished view and the main
				// view. Example: children [main, popA, popB] with popB finished closes popA.
				int childCount = mSubWebViews.getChildCount();
				if (childCount > 1) {
					//去掉上一个webview
					for (int i = 0; i < childCount - 1; i++) {
						View child = mSubWebViews.getChildAt(i);
						if (child instanceof WebView && child != view && child != mWebView) {
							closeWebView((WebView) child);
						}
					}
				}
			}
			// Offline overrides the tag with WEB_NO_NETWORK; online keeps any WEB_ERROR or
			// WEB_NO_NETWORK set by onReceivedError during this load.
			boolean isNetSuc = WeGamersUtil.isNetworkOnline(getApplicationContext());
			int networkStatus = WEB_GOOD;
			if (view != null) {
				if (!isNetSuc) {
					view.setTag(WEB_NO_NETWORK);
					networkStatus = WEB_NO_NETWORK;
				} else {
					Object tag = view.getTag();
					if (tag instanceof Integer) {
						networkStatus = (int) tag;
					}
				}
			}

			// The error layout is shown or hidden after every load, so a successful load clears an
			// earlier error screen.
			showErrView(!isNetSuc || networkStatus == WEB_NO_NETWORK ? true: false);

			if (mIvCloseBtn != null) {
				if(isNetSuc) {
					if(networkStatus == WEB_ERROR) {
						mLoadProgress.setVisibility(View.GONE);
					}
				}
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		/**
		 * Host lookup and connect failures count as no network, so retry reloads the view and back
		 * finishes; other errors get WEB_ERROR. A white background replaces the transparent one on
		 * failed pages.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (view != null) {
				view.setBackgroundColor(Color.WHITE);
				if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT) {
					view.setTag(WEB_NO_NETWORK);
				} else {
					view.setTag(WEB_ERROR);
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		}
	}

	private class UriWebChromeClient extends WebChromeClient {

		/**
		 * All WebViews share this client, so any view's progress drives the single bar; reaching
		 * 100 hides it and stops the spinner.
		 */
		@Override
		public void onProgressChanged(WebView webView, int newProgress) {
			if (mLoadProgress != null) {
				if(newProgress < 100) {
					mLoadProgress.setProgress(newProgress);
					mLoadProgress.setVisibility(View.VISIBLE);
				} else {
					mLoadProgress.setVisibility(View.GONE);
					showLoadingIcon(false);
				}
			}
		}

		@Keep
		protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadCallback = uploadMsg;
			openImageChooserActivity();
		}

		@Keep
		protected void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			mUploadCallback = uploadMsg;
			openImageChooserActivity();
		}

		@Override
		@Keep
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			mUploadCallback = uploadMsg;
			openImageChooserActivity();
		}


		/**
		 * Returning true takes over the callback, which onActivityResultAboveL must answer, with
		 * null on cancel, before another chooser can work.
		 */
		@Override
		@Keep
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			mUploadCallbackAbove = filePathCallback;
			openImageChooserActivity();
			return true;
		}

		/**
		 * Hides the keyboard first. A second custom view is refused at once through its callback;
		 * otherwise the view fills mFrameLayout, fades from 0.7 to full opacity over 300 ms and
		 * takes focus while the web views and nav bar are hidden.
		 */
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

			view.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
			if (mFullView != null) {
				callback.onCustomViewHidden();
			} else {
				mFullView = view;
				if (mFrameLayout != null) {
					mFrameLayout.addView(mFullView, new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT));
					AlphaAnimation animation = new AlphaAnimation(0.7f, 1.0f);
					animation.setFillAfter(true);
					animation.setDuration(300);
					mFullView.startAnimation(animation);

					mFrameLayout.clearFocus();
					mFullView.requestFocus();
				}
				mCustomViewCallback = callback;
				if (mWebView != null) {
					mWebView.setVisibility(View.GONE);
				}

				if (mSubWebViews != null) {
					mSubWebViews.setVisibility(View.GONE);
				}
				if(mNavBar != null) {
					mNavBar.setVisibility(View.GONE);
				}

			}
		}

		/**
		 * Reverses onShowCustomView: removes the view, restores the web views and nav bar,
		 * notifies the callback and clears mFullView so a new custom view is accepted.
		 */
		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			if (mFullView != null) {
				mFullView.setVisibility(View.GONE);
				mFullView.clearFocus();
				if (mFrameLayout != null) {
					mFrameLayout.removeView(mFullView);
					mFrameLayout.requestFocus();
				}
			}
			if (mWebView != null) {
				mWebView.setVisibility(View.VISIBLE);
				mWebView.requestFocus();
			}
			if (mSubWebViews != null) {
				mSubWebViews.setVisibility(View.VISIBLE);
			}
			if(mNavBar != null) {
				mNavBar.setVisibility(View.VISIBLE);
			}
			if (mCustomViewCallback != null) {
				mCustomViewCallback.onCustomViewHidden();
			}
			mFullView = null;

		}

		/**
		 * The new view must be handed to the transport before sendToTarget so the page's window is
		 * bound to it. It becomes mNewWebView at once so back and nav buttons target it, and is
		 * added to the container in a posted task; returning true reports the window as created.
		 */
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			final WebView newWebView = getNewWebView(0);
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();
			mNewWebView = newWebView;
			mSubWebViews.post (new Runnable() {
				@Override
				public void run() {
					mSubWebViews.addView(newWebView);
					newWebView.requestFocus();
				}
			});
			return true;
		}

		/**
		 * Closing the main view finishes the activity. Closing the current pop-up clears
		 * mNewWebView and points the nav buttons at the main view's history.
		 */
		@Override
		public void onCloseWindow(WebView webView) {
			closeWebView(webView);
			if (webView == mWebView) {
				finish();
			} else {
				if (mNewWebView == webView) {
					mNewWebView = null;
					mNavBackBtn.setEnabled(mWebView.canGoBack());
					mNavForwardBtn.setEnabled(mWebView.canGoForward());
				}
			}
		}
	}

	/**
	 * Reads "applicationid" from the JSON as a package name. If installed, its launcher activity
	 * starts in a new task with the whole JSON as an extra and true is returned. Not installed
	 * opens its Google Play page and returns false. No launcher activity makes next() throw, which
	 * the outer catch turns into false.
	 */
	private static boolean openApp(Activity activity, String jsonData) {
		boolean result = false;

		if (TextUtils.isEmpty(jsonData)) {
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			String pkg = jsonObject.get("applicationid").toString();
			try {
				PackageInfo info = activity.getPackageManager().getPackageInfo(pkg, 0);
				Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
				resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				resolveIntent.setPackage(info.packageName);

				List<ResolveInfo> resolveInfoList =activity.getPackageManager()
					.queryIntentActivities(resolveIntent, 0);

				ResolveInfo resolveinfo = resolveInfoList.iterator().next();
				if (resolveinfo != null) {
					String packageName = resolveinfo.activityInfo.packageName;
					String className = resolveinfo.activityInfo.name;
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("jason",jsonData);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					ComponentName componentName = new ComponentName(packageName, className);
					intent.setComponent(componentName);
					activity.startActivity(intent);
				}
				result = true;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				WeGamersUtil.gotoGooglePlay(activity,pkg,"");
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}


	/**
	 * Multi-select results come from the clip data, but a data string, when present, replaces them
	 * with that one Uri. A cancelled or empty result passes null, and the callback is cleared
	 * afterwards either way.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		if (requestCode != FILE_CHOOSER_RESULT_CODE || mUploadCallbackAbove == null) {
			return;
		}

		Uri[] results = null;

		if (resultCode == Activity.RESULT_OK) {

			if (intent != null) {

				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();

				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}

				if (dataString != null) {
					results = new Uri[]{Uri.parse(dataString)};
				}
			}
		}

		mUploadCallbackAbove.onReceiveValue(results);
		mUploadCallbackAbove = null;
		return;
	}

	/**
	 * Only the chooser's request code is handled, and only when a callback is waiting; the array
	 * callback takes precedence over the single-Uri one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode != FILE_CHOOSER_RESULT_CODE) {
			return;
		}
		if (mUploadCallback == null && mUploadCallbackAbove == null) {
			return;
		}

		Uri result = null;
		if (intent != null && resultCode == Activity.RESULT_OK) {
			result = intent.getData();
		}

		if (mUploadCallbackAbove != null) {
			onActivityResultAboveL(requestCode, resultCode, intent);
		} else if (mUploadCallback != null) {
			mUploadCallback.onReceiveValue(result);
			mUploadCallback = null;
		}

		return;
	}

	/**
	 * Delivered on the main thread; only received when onCreate registered, which needs
	 * checkSysVer to pass.
	 */
	@Subscribe (threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent event) {
		if(event != null) {
			if (mRedCircleImg != null) {
				MLog.e("WeGamersService isHasNewMsg 2 "+event.isHasNewMsg);
				mRedCircleImg.setVisibility(event.isHasNewMsg ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Always hides the progress bar; a null view does nothing more. The view is removed from its
	 * parent before destroy, and plain clients replace the shared ones so a dying view sends no
	 * more callbacks into this activity. Any exception during teardown is swallowed.
	 */
	private void closeWebView(WebView webView) {
		mLoadProgress.setVisibility(View.GONE);
		if (webView != null) {
			try {
				webView.removeAllViews();

				ViewGroup parent = (ViewGroup) webView.getParent();
				if (parent != null) {
					parent.removeView(webView);
				}

				webView.onPause();
				webView.clearCache(CLEAR_CACHE);
				webView.destroyDrawingCache();
				webView.clearHistory();
				webView.setWebViewClient(new WebViewClient());
				webView.setWebChromeClient(new WebChromeClient());
				webView.destroy();

			} catch (Throwable e) {
			}
		}
	}

	private boolean dealScheme(WebView view, String processingUrl) {
		try {
			if ( processingUrl.startsWith("intent://")) {
				try {
					Intent intent = Intent.parseUri(processingUrl, Intent.URI_INTENT_SCHEME);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						intent.setSelector(null);
					}
					List<ResolveInfo> resolves = view.getContext().getPackageManager().queryIntentActivities(intent, 0);
					if (resolves.size() > 0) {
						this.startActivityIfNeeded(intent, -1);
						return true;
					} else {
						WeGamersUtil.gotoGooglePlay(this, WEGAMERS_PKG_ID, "");
						return true;
					}
				} catch (URISyntaxException ignored) {
				}
			}
			if (processingUrl.startsWith("http")) {
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return true;
		}

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(processingUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			view.getContext().startActivity(intent);
		} catch (Exception ignored) {
		}
		return true;
	}

	/**
	 * Reports the time since the most recent onResume, in TimeUtil's units, whenever it is
	 * positive.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		long used = TimeUtil.getCurrUnixTime() - startUseTime;
		if (used > 0) {
			//发送使用了多久的消息
			TagUsedTimeForDiscussionEvent event = new TagUsedTimeForDiscussionEvent(used);
			SendCodeCallback.getInstance().sendEvent(event);
		}
	}

}
