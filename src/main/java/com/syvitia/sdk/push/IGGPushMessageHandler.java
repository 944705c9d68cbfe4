/*
 * Turns an incoming push intent into an IGGPushMessage and decides who posts the notification. A
 * subclass supplies the icon and title and may override generateNotification to post its own
 * notification. If it does not, the built-in notify flow runs. In both branches the broadcast to
 * the message center is sent exactly once.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class IGGPushMessageHandler {
    private static final String TAG = "IGGPushMessageHandler";
    private Context context;

    protected abstract int notificationIcon();
    protected abstract String notificationTitle();

    public IGGPushMessageHandler(Context c) {
        context = c;
    }
    public void handle(Intent intent) {
        Log.e(TAG, "IGGPushMessageHandler:onMessage");
        IGGPushMessage pushMessage = IGGPushMessage.create(intent.getExtras());

        if (pushMessage != null) {
            // The launch activity passed to the subclass may be null if its class could not be
            // loaded.
            boolean generated = generateNotification(context, pushMessage.getMsg(),
                    pushMessage.getMessageId(), IGGMessageMarker.getAPPState(context),
                    pushMessage.getLaunchActivity(context));

            if (!generated) {
                // The custom-handling flag comes from the message center config and is read only
                // when the subclass did not post a notification.
                boolean isCustomize = IGGNotificationMessageCenter.sharedInstance().getConfig()
                        .isCustomHandle(context);
                pushMessage.notify(context, isCustomize, notificationIcon(), notificationTitle());
            } else {
                pushMessage.sendToMessageCenter(context);
            }
        }
    }

    /**
     * The default returns false, so a subclass that does not override this always gets the
     * built-in notification path.
     */
    protected boolean generateNotification(Context context, String message,
                                           String messageId, String messageState,
                                           Class<?> launchActivity) {
        return false;
    }
}
