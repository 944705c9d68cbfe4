/*
 * Resizes the activity's content view when the soft keyboard opens or closes: a layout listener on
 * the first child of the content FrameLayout compares the visible window height with the last
 * handled height and sets the child's layout height to match. Each change is reported as keyboard
 * shown or hidden to an optional Listener. A broadcast receiver registered in the constructor
 * tracks screen on, off and unlock events in shared flags, so layout passes caused by locking and
 * unlocking are skipped. Call unregister to remove that receiver.
 */
package com.syvitia.android.web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.syvitia.android.util.DisplayUtil;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.WeGamersUtil;

public class AndroidBug5497Workaround {

    private ScreenBroadcastReceiver mReceiver;
    private boolean isLockScreenOff;
    private boolean isLockScreen;
    private OnScreenListener mScreenListener;
    public static AndroidBug5497Workaround assistActivity(Activity activity) {
        return new AndroidBug5497Workaround(activity);
    }

    public static AndroidBug5497Workaround assistActivity(Activity activity, Listener listener) {
        AndroidBug5497Workaround workaround = new AndroidBug5497Workaround(activity);
        workaround.setListener(listener);
        return workaround;
    }

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass with a nonzero visible height always runs the resize
     * logic.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private Activity activity;

    private AndroidBug5497Workaround(final Activity activity) {
        this.activity = activity;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        // Runs on every layout pass. While the screen is off nothing is resized. After a screen-on
        // or unlock event, or while the lock check reports locked, the pass is skipped instead.
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (isLockScreenOff) {
                    MLog.d("AndroidBug5497Workaround is lock screen off1");
                } else if (!WeGamersUtil.isLockScreen(activity) && !isLockScreen) {
                    MLog.d("AndroidBug5497Workaround onGlobalLayout");
                    possiblyResizeChildOfContent();
                } else {
                    MLog.d("AndroidBug5497Workaround is lock screen");
                    // Toggled rather than cleared. A pass skipped because of the flag clears it,
                    // but a pass skipped only because the lock check reports true sets it, so the
                    // next unlocked pass is skipped too.
                    isLockScreen = !isLockScreen;
                }
            }
        });
        // The child sits in the content FrameLayout, so its params are FrameLayout.LayoutParams;
        // possiblyResizeChildOfContent writes their height directly.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        mReceiver = new ScreenBroadcastReceiver();
        startScreenBroadcastReceiver(activity, mReceiver);
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int rootShowHeight = getRootShowHeight();
            // The keyboard height is taken as the gap between the full display height and the
            // visible frame.
            int heightkeyboard = rootShowHeight - usableHeightNow;
            int heightdifference = rootShowHeight / 4;
            boolean isLandScape = false;
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLandScape = true;
            }
            // If the screen listener expects the other orientation, the pass returns without
            // updating usableHeightPrevious, so the next pass evaluates the same height again.
            if (mScreenListener != null && isLandScape != mScreenListener.isLandscape()) {
                MLog.d("AndroidBug5497Workaround is lock screen off2");
                return;
            }
            // The keyboard counts as shown above a quarter of the height in portrait and half in
            // landscape. Portrait example: root 2000, visible 1200, gap 800 > 500, so the height
            // becomes 1200. Landscape example: root 1080, visible 700, gap 380 < 540, so it is
            // treated as hidden and the height stays 1080.
            if (heightkeyboard > (isLandScape ? rootShowHeight / 2 : heightdifference)) { // keyboard probably just became visible
                frameLayoutParams.height = rootShowHeight - heightkeyboard;
                if (mListener != null) {
                    mListener.onkeyboardState(true);
                }
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = rootShowHeight;
                if (mListener != null) {
                    mListener.onkeyboardState(false);
                }
            }
            mChildOfContent.requestLayout();
            // Stored only after a resize, so later passes with the same visible height do nothing.
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * 获取原始高度
     */
    private int getRootShowHeight() {
        // Landscape uses the whole root view height; portrait subtracts the status bar height.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return mChildOfContent.getRootView().getHeight();
        } else {
            return mChildOfContent.getRootView().getHeight() - getStatusBarHeight();
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }


    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        // Falls back to 20dp when the system dimension is missing or zero.
        if (result == 0) {
            result = DisplayUtil.dp2px(20.0F);
        }
        return result;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setScreenListener(OnScreenListener listener) {
        mScreenListener = listener;
    }

    private Listener mListener;

    public interface Listener {
        /**
         * @param isKeyBoardShowing true : keyboard visible
         */
        void onkeyboardState(boolean isKeyBoardShowing);
    }

    public interface OnScreenListener {
        /**
         * @return true : the screen is expected to be in landscape orientation
         */
        boolean isLandscape();
    }

    public void unregister(Context context) {
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
        }
    }

    private void startScreenBroadcastReceiver(Context context, ScreenBroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
    }

    class ScreenBroadcastReceiver extends BroadcastReceiver {

        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Screen on clears the screen-off state, but it marks the next layout pass to be
                // skipped once. That pass then toggles the flag back.
                isLockScreen = true; // 开屏
                isLockScreenOff = false;
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                isLockScreenOff = true; // 锁屏
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                isLockScreen = true; // 解锁
            }
            MLog.d("AndroidBug5497Workaround action " + action);
        }

    }

}
