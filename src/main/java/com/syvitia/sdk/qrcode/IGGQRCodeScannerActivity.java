/*
 * Full-screen scanner that reads codes from the live camera through ZXingScannerView, or from a
 * picture chosen in the photo selector. It reports each result or cancellation to the listener
 * returned by IGGQRCodeScannerController. An optional config passed in the intent styles the frame
 * and can replace the button panel. Scanning begins in onStart when the permissions are already
 * held, or in the permission callback once they are all granted. Starting scanning registers the
 * action receiver, starts the camera and initialises the image loader, and onStop stops the camera
 * and unregisters the receiver. The close and toggle-flash broadcasts let code outside the screen
 * act on it while it is showing.
 */
package com.syvitia.sdk.qrcode;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.syvitia.sdk.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class IGGQRCodeScannerActivity extends Activity implements View.OnClickListener, ZXingScannerView.ResultHandler {

    private static final String TAG = "QRCodeScannerActivity";

    /**
     * The config extra key and three broadcast actions. ACTION_CLOSE is the one that
     * IGGQRCodeScannerController.close sends.
     */
    public static final String SCANNER_CONFIG_PARAM = "scanner_config";
    public static final String ACTION_CLOSE = "close";
    public static final String ACTION_TOGGLEFLASH = "toggleflash";
    public static final String ACTION_DECODEBITMAP = "decodebitmap";

    private ZXingScannerView scannerView;
    private RelativeLayout operationPanel;
    private TextView openPhotoPickerView;
    private TextView closeView;
    private TextView toggleFlashView;

    /**
     * Assigned only in startScanning. It stays null when permissions were never granted, which is
     * why onStop checks it before unregistering.
     */
    private ActionReceiver actionReceiver;

    private IGGQRCodeScannerConfig scannerConfig;

    private static final int PERMISSION_REQUEST_CODE = 10001;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_qrcode_scanner);

        // The config may be absent, so every use below checks for null. It is assigned before the
        // scanner view is constructed so that the overridden factory can read it.
        scannerConfig = (IGGQRCodeScannerConfig) getIntent().getSerializableExtra(SCANNER_CONFIG_PARAM);

        ViewGroup content = findViewById(R.id.content_frame);
        scannerView = new ZXingScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                // The library sets the viewfinder's offset only from layout attributes.
                IViewFinder viewFinder = super.createViewFinderView(context);
                if (scannerConfig != null) {
                    viewFinder.setViewFinderOffset(scannerConfig.borderMargin);
                }
                return viewFinder;
            }
        };
        if (scannerConfig != null) {
            scannerView.setBorderColor(scannerConfig.borderColor);
        }

        content.addView(scannerView);

        operationPanel = (RelativeLayout) findViewById(R.id.rl_operation_panel);

        if (scannerConfig != null) {
            // A layoutId of 0 keeps the default panel. A replacement layout must still contain
            // tv_close, tv_open_photo_picker and tv_toggle_flash, because those views are looked
            // up and given click listeners next.
            if (scannerConfig.layoutId != 0) {
                operationPanel.removeAllViews();
                operationPanel.addView(LayoutInflater.from(this).inflate(scannerConfig.layoutId, null));
            }
        }

        closeView = (TextView) findViewById(R.id.tv_close);
        openPhotoPickerView = (TextView) findViewById(R.id.tv_open_photo_picker);
        toggleFlashView = (TextView) findViewById(R.id.tv_toggle_flash);

        closeView.setOnClickListener(this);
        openPhotoPickerView.setOnClickListener(this);
        toggleFlashView.setOnClickListener(this);

        Log.i(TAG, "onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        // A true result means a permission request was sent. Scanning then starts from
        // onRequestPermissionsResult instead. Because this runs on every onStart, returning to the
        // screen restarts the camera.
        if (!checkAndRequestPermissions()) {
            startScanning();
        }
        Log.i(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    private void startScanning() {
        registerActionReceiver();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
        initImageLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        scannerView.stopCamera();
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        Log.i(TAG, "onStop");
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity. CANCEL_USER then reaches the controller's internal
        // listener, which clears its presenting state and caller.
        super.onBackPressed();
        IGGQRCodeScannerController.QRCodeResultListener listener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();
        if (listener != null) {
            listener.onCancel(IGGQRCodeScannerController.QRCodeResultListener.CANCEL_USER);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void handleResult(final Result result) {
        // The scanner view stops delivering results after each one until resumeCameraPreview is
        // called. The delayed resume after 2000 ms keeps scanning going, and the activity itself
        // does not finish on a result.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scannerView.resumeCameraPreview(IGGQRCodeScannerActivity.this);
            }
        }, 2000);

        final IGGQRCodeScannerController.QRCodeResultListener listener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();

        if (listener != null) {
            // A null result, such as from a picture with no code, is passed on as null.
            listener.onResult(result != null ? result.getText() : null);
        }
    }

    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .showImageOnLoading(R.drawable.ic_picture_loading)// 设置图片在加载时的图片
                .showImageOnFail(R.drawable.ic_picture_loadfailed)// 设置图片加载失败时的图片
                .delayBeforeLoading(0).build();
        // The memory cache is capped at 480x800 images and 5 loader threads are used. These
        // settings serve the photo selector that this screen launches.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).defaultDisplayImageOptions(options)
                .memoryCacheExtraOptions(480, 800).threadPoolSize(5).build();

        ImageLoader.getInstance().init(config);
    }

    private void registerActionReceiver() {
        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLOSE);
        filter.addAction(ACTION_DECODEBITMAP);
        filter.addAction(ACTION_TOGGLEFLASH);
        registerReceiver(actionReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        // The ids are distinct, so only one of the following branches runs per click.
        int id = v.getId();
        if (id == R.id.tv_close) {
            IGGQRCodeScannerController.QRCodeResultListener listener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();
            if (listener != null)
                listener.onCancel(IGGQRCodeScannerController.QRCodeResultListener.CANCEL_USER);

            finish();
        }

        if (id == R.id.tv_open_photo_picker) {
            selectPicFromLocal();
        }

        if (id == R.id.tv_toggle_flash) {
            scannerView.toggleFlash();
            // The checked state mirrors the flash only when the panel view is a CheckedTextView. A
            // custom layout may use a plain TextView, which is left unchanged.
            if (toggleFlashView instanceof CheckedTextView) {
                if (scannerView.getFlash()) {
                    ((CheckedTextView) toggleFlashView).setChecked(true);
                    Log.i(TAG, "Checked(true)");
                } else {
                    ((CheckedTextView) toggleFlashView).setChecked(false);
                    Log.i(TAG, "Checked(false)");
                }
            }
        }
    }

    public void selectPicFromLocal() {
        Intent intent = new Intent(this, PhotoSelectorActivity.class);
        // Request code 0 is the value that onActivityResult checks for.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            if (data.getExtras() != null) {
                @SuppressWarnings("unchecked")
                List<PhotoModel> photoList = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                if (photoList != null && !photoList.isEmpty()) {
                    // Only the first selected photo is decoded.
                    decodePicture(photoList.get(0).getOriginalPath());
                }
            }
        }
    }

    /**
     * Decodes the code in the picture file and hands it on as a scan; null when the file holds none.
     */
    private void decodePicture(String path) {
        Result result = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image dimensions into outWidth and outHeight, without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        options.inSampleSize = 1;
        // The loop keeps doubling while one more halving would still leave the longest side at
        // least the screen's longest side. With maxSide 2340 and an 8000x6000 photo: 8000/2 = 4000
        // ≥ 2340 gives a sample size of 2, then 8000/4 = 2000 stops the loop. The photo is decoded
        // at 4000x3000. An unreadable file reports -1 sizes, the sample size stays 1, and the
        // decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            // getPixels fills one ARGB int per pixel in row order. RGBLuminanceSource converts
            // these to brightness, and MultiFormatReader tries each supported format.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(width, height, pixels))));
            } catch (NotFoundException e) {
                Log.i(TAG, "no code in " + path);
            }
        }
        // Runs even when nothing was decoded, so the listener receives null for a picture without
        // a code.
        handleResult(result);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                boolean grantedAll = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        grantedAll = false;
                        break;
                    }
                }

                // If any permission is denied, scanning does not start here. The next onStart asks
                // again.
                if (grantedAll) {
                    startScanning();
                }

                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkAndRequestPermissions() {
        // Runtime checks apply only when both the device and the app's target are API 23 or
        // higher. Below that, permissions are granted at install and this returns false.
        int targetSdkVersion = getApplicationInfo().targetSdkVersion;
        // Dangerous Permissions in Marshmallow and above and API 23 Support

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (targetSdkVersion >= Build.VERSION_CODES.M)) {
            List<String> permissionsNeeded = new ArrayList<>();
            if ((checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                permissionsNeeded.add(Manifest.permission.CAMERA);
            }

            // Storage permissions are asked for unless both the device and the target are API 33
            // or higher. For example, a device on 34 with a target of 31 still requests them.
            boolean legacyStorage = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || targetSdkVersion < Build.VERSION_CODES.TIRAMISU;
            if (legacyStorage && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (legacyStorage && (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (permissionsNeeded.size() != 0) {
                String[] permissionArray = new String[permissionsNeeded.size()];

                for (int i = 0; i < permissionsNeeded.size(); i++) {
                    permissionArray[i] = permissionsNeeded.get(i);
                }

                requestPermissions(permissionArray, PERMISSION_REQUEST_CODE);
                // Returns true only when a request was actually sent. The caller uses this to
                // postpone scanning.
                return true;
            }
        }

        return false;
    }

    /**
     * Handles the broadcast actions while scanning is active. It is registered in startScanning
     * and removed in onStop.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The controller's close clears its caller before sending this broadcast. The internal
            // listener's onCancel therefore forwards nothing and only resets the presenting flag.
            if (ACTION_CLOSE.equals(action)) {
                IGGQRCodeScannerController.QRCodeResultListener listener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();
                if (listener != null)
                    listener.onCancel(IGGQRCodeScannerController.QRCodeResultListener.CANCEL_PROGRAMME);

                finish();
            }

            if (ACTION_TOGGLEFLASH.equals(action)) {
                scannerView.toggleFlash();
                if (toggleFlashView instanceof CheckedTextView) {
                    if (scannerView.getFlash()) {
                        ((CheckedTextView) toggleFlashView).setChecked(true);
                        Log.i(TAG, "Checked(true)");
                    } else {
                        ((CheckedTextView) toggleFlashView).setChecked(false);
                        Log.i(TAG, "Checked(false)");
                    }
                }
            }

            if (ACTION_DECODEBITMAP.equals(action)) {

            }
        }
    }
}
