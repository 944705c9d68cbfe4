/*
 * Process-wide singleton that launches the scanner activity, blocks a second launch while one is
 * showing, and relays results to a single listener supplied by the caller. The activity never
 * holds the caller's listener. It calls internalListener, which forwards each result and, on
 * cancel, resets state so that present works again.
 */
package com.syvitia.sdk.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class IGGQRCodeScannerController {

    private static final String TAG = "QrCodeController";

    /**
     * volatile lets the double-checked locking in sharedInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile IGGQRCodeScannerController instance;
    private QRCodeResultListener resultListener;
    /**
     * Set by present and cleared by close or by any cancel. A successful result does not clear it,
     * so after a scan the caller must close, or the user must cancel, before present can launch
     * again.
     */
    private AtomicBoolean presenting = new AtomicBoolean(false);

    private IGGQRCodeScannerController() {
    }

    public static IGGQRCodeScannerController sharedInstance(){
        if(instance == null){
            synchronized (IGGQRCodeScannerController.class){
                if(instance == null){
                    instance= new IGGQRCodeScannerController();
                }
            }
        }
        return instance;
    }

    public QRCodeResultListener getQrCodeResultListener(){
        // Returns the forwarding wrapper, not the listener that was passed to present.
        return internalListener;
    }

    public void present(Activity activity, IGGQRCodeScannerConfig config, QRCodeResultListener listener){
        // While a scanner is marked as showing, a second call only logs and keeps the first
        // listener.
        if(presenting.get()){
            Log.w(TAG, "QrCode is presenting");
            return;
        }
        presenting.set(true);
        resultListener = listener;

        Intent intent = new Intent(activity, IGGQRCodeScannerActivity.class);
        intent.putExtra(IGGQRCodeScannerActivity.SCANNER_CONFIG_PARAM, config);
        activity.startActivity(intent);
        // config must not be null, because its fields are read after the launch. The transition is
        // applied only when both animation ids are non-zero.
        if (config.activityInAnimationResId != 0 && config.activityOutAnimationResId != 0) {
            activity.overridePendingTransition(config.activityInAnimationResId,
                    config.activityOutAnimationResId);
        }
    }

    public void close(Activity activity) {
        // State is cleared before the close broadcast goes out. The broadcast reaches the activity
        // only if it registered its receiver, which requires scanning to have started.
        presenting.set(false);
        resultListener = null;

        Intent intent = new Intent();
        intent.setAction(IGGQRCodeScannerActivity.ACTION_CLOSE);
        activity.sendBroadcast(intent);
    }

    private QRCodeResultListener internalListener = new QRCodeResultListener() {
        @Override
        public void onResult(String result) {
            if (resultListener != null) {
                resultListener.onResult(result);
            }
        }

        @Override
        public void onCancel(int type) {
            if (resultListener != null) {
                resultListener.onCancel(type);
            }
            presenting.set(false);
            resultListener = null;
        }
    };

    public interface QRCodeResultListener {
        /**
         * CANCEL_USER comes from the back key or the close button. CANCEL_PROGRAMME comes from the
         * close broadcast.
         */
        int CANCEL_USER = 1;
        int CANCEL_PROGRAMME = 2;

        void onResult(String result);

        void onCancel(int type);
    }

}
