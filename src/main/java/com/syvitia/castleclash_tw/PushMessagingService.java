package com.syvitia.castleclash_tw;

import com.syvitia.sdk.push.IGGFCMMessagingService;
import com.syvitia.sdk.push.IGGPushMessageHandler;

/**
 * The game's FCM messaging service (the manifest's MESSAGING_EVENT service): the SDK's
 * IGGFCMMessagingService with the handler that gives its notifications the game's icon and name.
 */
public class PushMessagingService extends IGGFCMMessagingService {
    @Override
    protected IGGPushMessageHandler getIGGPushMessageHandler() {
        return new IGGPushMessageHandler(this) {
            @Override
            protected int notificationIcon() {
                return R.drawable.igg_push_icon;
            }

            @Override
            protected String notificationTitle() {
                return getString(R.string.app_name);
            }
        };
    }
}
