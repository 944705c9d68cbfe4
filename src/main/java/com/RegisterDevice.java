package com;

import android.content.Context;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGMobileDeviceService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Registers the device's push token with the publisher's push service for a player (the SDK's
 * IGGMobileDeviceService, under the SDK's game id). Blocking: call it off the main thread.
 */
public class RegisterDevice {
    /** True when the service kept the token. tz, country, serialId and language are not sent: the service takes none. */
    public static boolean register(Context context, String iggId, int pushType, String token, String tz,
                                   String country, String serialId, String adId, String language) {
        final IGGException[] result = new IGGException[1];
        final CountDownLatch done = new CountDownLatch(1);
        new IGGMobileDeviceService().registerDevice(context, DRARIZO.sharedInstance().getGameId(), String.valueOf(pushType),
                token, "", iggId, adId == null ? "" : adId, e -> {
                    result[0] = e;
                    done.countDown();
                });
        try {
            done.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return false;
        }
        return result[0] != null && result[0].isNone();
    }

    /** Removes the token (for the SDK's game; gameId names it for the caller). */
    public static void unregister(Context context, String gameId, String regId) {
        new IGGMobileDeviceService().unregisterDevice(regId, e -> { });
    }
}
