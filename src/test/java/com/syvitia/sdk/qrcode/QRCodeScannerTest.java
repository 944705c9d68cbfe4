/*
 * Drives the QR code scanner through IGGQRCodeScannerController under Robolectric. Each test
 * grants permissions to the shadow application, calls present from a plain host activity, and
 * builds the scanner activity from the intent that present started. A listener records every
 * result string or cancel type into heard, so the assertions compare exactly what reached the
 * caller. Posted work has to run before results or isFinishing are checked, so the tests idle the
 * main looper after a frame or a close. The After hook closes the scanner on the controller from
 * sharedInstance before the next test.
 */
package com.syvitia.sdk.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvitia.sdk.R;
import com.syvitia.sdk.account.SdkCase;

import org.junit.After;
import org.junit.Test;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QRCodeScannerTest extends SdkCase {
    /**
     * Camera plus both storage permissions, in the order that the granted array in the last test
     * answers.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final IGGQRCodeScannerController controller = IGGQRCodeScannerController.sharedInstance();
    /**
     * Every listener callback in arrival order: a String for a scan result, an Integer type for
     * onCancel.
     */
    private final List<Object> heard = new ArrayList<>();
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void closeScanner() {
        // Runs after every test, including ones that already closed. A scanner left open is
        // therefore not still open for the next test, where present would start nothing.
        controller.close(game);
    }

    private ActivityController<IGGQRCodeScannerActivity> present() {
        controller.present(game, new IGGQRCodeScannerConfig(), new IGGQRCodeScannerController.QRCodeResultListener() {
            @Override
            public void onResult(String result) {
                heard.add(result);
            }

            @Override
            public void onCancel(int type) {
                heard.add(type);
            }
        });
        // When present refuses because a scanner is already open, no activity is started and this
        // helper returns null, which the one-at-a-time test relies on.
        Intent started = shadowOf(game).getNextStartedActivity();
        return started == null ? null : Robolectric.buildActivity(IGGQRCodeScannerActivity.class, started).setup();
    }

    /** The library's scanner, shown a camera frame with a QR code of text inside its viewfinder (landscape, unrotated). */
    @Test
    @Config(qualifiers = "land")
    public void presentOpensTheScannerItsScanReachesTheCallerAndCloseEndsIt() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityController<IGGQRCodeScannerActivity> scanner = present();
        // The scanner view gets its children only after work posted to the main looper runs. This
        // polls up to 100 times at 10 ms, idling the looper each time, so it waits about one
        // second at most.
        for (int i = 0; i < 100 && scannerView(scanner).getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Camera camera = Camera.open();
        // The frame size comes from the camera's preview size, so the framing rect and the byte
        // offsets below share one coordinate space.
        int width = camera.getParameters().getPreviewSize().width, height = camera.getParameters().getPreviewSize().height;
        Rect finder = scannerView(scanner).getFramingRectInPreview(width, height);
        // A square code with the finder's shorter side fits wholly inside the viewfinder.
        int side = Math.min(finder.width(), finder.height());
        BitMatrix code = new QRCodeWriter().encode("https://game.example/gift/42", BarcodeFormat.QR_CODE, side, side);
        // An NV21 preview buffer holds width*height luminance bytes, then half that again for
        // chroma. For example, 640x480 gives 307200 + 153600 = 460800 bytes. Filling it with 255
        // makes the whole frame white.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only the luminance plane is written, at row finder.top+y and column
                // finder.left+x, black for a set module, so the code lies inside the framing rect.
                frame[(finder.top + y) * width + finder.left + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // Hands the frame over as if the camera had delivered it. The result is posted, hence the
        // idle before heard is checked.
        scannerView(scanner).onPreviewFrame(frame, camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("https://game.example/gift/42"), heard);

        controller.close(game);
        shadowOf(Looper.getMainLooper()).idle();
        // After close, heard still holds just the one scan, so closing reports no cancel.
        assertTrue(scanner.get().isFinishing());
        assertEquals(1, heard.size());
    }

    private static ZXingScannerView scannerView(ActivityController<IGGQRCodeScannerActivity> scanner) {
        return (ZXingScannerView) ((ViewGroup) scanner.get().findViewById(R.id.content_frame)).getChildAt(0);
    }

    @Test
    public void oneScannerAtATimeUntilTheUserLeavesIt() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityController<IGGQRCodeScannerActivity> scanner = present();
        // A second present while the first scanner is open starts no activity.
        assertNull(present());
        scanner.get().onBackPressed();
        // Back press reports CANCEL_USER to the listener and frees the controller for a new
        // present.
        assertEquals(List.of(IGGQRCodeScannerController.QRCodeResultListener.CANCEL_USER), heard);
        assertTrue(present() != null);
    }

    /** From Android 13 (targetSdk 33+) the storage permissions are always refused, so the camera alone must do. */
    @Test
    public void scannerStartsWithTheCameraAloneOnAndroid13AndLater() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<IGGQRCodeScannerActivity> scanner = present();
        // With only the camera granted, the scanner asks for no permission at all.
        assertNull(shadowOf(scanner.get()).getLastRequestedPermission());
        controller.close(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.get().isFinishing());
    }

    @Test
    public void scannerListensOnlyOnceThePermissionsAreGranted() {
        // With nothing granted, the scanner waits on its permission request, and close does not
        // finish it yet.
        ActivityController<IGGQRCodeScannerActivity> scanner = present();
        controller.close(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scanner.get().isFinishing());

        controller.present(game, new IGGQRCodeScannerConfig(), null);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // The grant result uses request code 10001 and the same permission order as PERMISSIONS.
        // Only after it does close finish the activity.
        scanner.get().onRequestPermissionsResult(10001, PERMISSIONS, granted);
        controller.close(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.get().isFinishing());
    }
}
