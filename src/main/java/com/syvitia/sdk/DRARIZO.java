package com.syvitia.sdk;

import android.app.Application;
import android.provider.Settings;
import android.text.TextUtils;

import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK singleton: the application it runs in, the game's id and keys, and the device id it
 * registers with. The game sets these before initialize; every SDK request reads them here.
 */
public class DRARIZO {

    public interface IGGSDKinitFinishListener {
        void finish();
    }

    /** The id the publisher's account service knows this device by. */
    public static class DeviceRegisterId {
        private final String id;

        DeviceRegisterId(String id) {
            this.id = id;
        }

        /** The id sent as IGG-UDID and used for guest (device) accounts. */
        public String toGuestDeviceId() {
            return id;
        }
    }

    private static DRARIZO instance;

    private Application application;
    private String gameId = "";
    private String secretKey = "";
    private String paymentKey = "";
    private final List<DRARIZOObservior> observers = new CopyOnWriteArrayList<>();

    public static synchronized DRARIZO sharedInstance() {
        if (instance == null) {
            instance = new DRARIZO();
        }
        return instance;
    }

    /** Starts the SDK's own parts; the listener is told when done. */
    public void initialize(IGGSDKinitFinishListener listener) {
        IGGServiceURLBuilderManager.sharedInstance().init();
        if (listener != null) {
            listener.finish();
        }
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public String getGameId() {
        return gameId;
    }

    /** A changed game id is passed to every observer as ("gameId", id). */
    public void setGameId(String gameId) {
        String old = this.gameId;
        this.gameId = gameId;
        if (!TextUtils.equals(old, gameId)) {
            for (DRARIZOObservior observer : observers) {
                observer.SDKValueChanged("gameId", gameId);
            }
        }
    }

    /** The game's key that signs every request to the publisher's services. */
    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getPaymentKey() {
        return paymentKey;
    }

    public void setPaymentKey(String paymentKey) {
        this.paymentKey = paymentKey;
    }

    public void addValueObservor(DRARIZOObservior observer) {
        observers.add(observer);
    }

    /** UMS requests go first over https; the legacy CGI request retries across its hosts. */
    public boolean isUMSTransportSecurityEnabled() {
        return true;
    }

    /** This build serves players outside mainland China. */
    public boolean isChinaMainland() {
        return false;
    }

    /** The device's Android id, or the installation id (DeviceInfo) where the device gives none. */
    public DeviceRegisterId getDeviceRegisterId() {
        String androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new DeviceRegisterId(TextUtils.isEmpty(androidId) ? new DeviceInfo(application).getUIID() : androidId);
    }
}
