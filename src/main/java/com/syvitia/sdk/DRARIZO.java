package com.syvitia.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.gpc.sdk.GPCConfiguration;
import com.gpc.sdk.GPCConfigurationManager;
import com.gpc.sdk.bean.GPCExternalAppConfig;
import com.gpc.sdk.permision.PermissionsController;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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

    /** Told on the main thread how initialize(Application, GPCConfiguration, ...) ended. */
    public interface InitFinishedListener {
        void onSuccess();

        void onFailed();
    }

    /** The language the SDK speaks in each game (what its services localize their texts to). */
    public static class I18N {
        private final Map<String, String> languages = new HashMap<>();

        public synchronized void add(Context context, String gameId, String language) {
            languages.put(gameId, language);
        }

        synchronized String get(String gameId) {
            return languages.get(gameId);
        }
    }

    private static DRARIZO instance;

    private Application application;
    private String gameId = "";
    private String secretKey = "";
    private String paymentKey = "";
    private final List<DRARIZOObservior> observers = new CopyOnWriteArrayList<>();
    private final I18N i18n = new I18N();
    private Map<String, String> commonApiRequestHeaders = new HashMap<>();
    private Map<String, String> commonWebViewRequestHeaders = new HashMap<>();
    private GPCExternalAppConfig externalConfig;
    private PermissionsController permissionsController;
    private volatile boolean initialized;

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

    /** Starts the SDK's lifetime in the game's activity. */
    public void onCreate() {
        permissionsController = new PermissionsController();
    }

    /** Ends it: the SDK counts as not initialized until the next initialize. */
    public void onDestroy() {
        initialized = false;
        permissionsController = null;
    }

    /**
     * Takes the game id and keys from the configuration and starts the SDK's parts. Fails when the
     * configuration lacks the game id or the secret key that signs every request.
     */
    public void initialize(Application application, GPCConfiguration configuration, final InitFinishedListener listener) {
        setApplication(application);
        setGameId(configuration.getGameId());
        setSecretKey(configuration.getSecretKey());
        setPaymentKey(configuration.getPaymentKey());
        GPCConfigurationManager.sharedInstance().setConfiguration(configuration);
        final boolean ok = !TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(secretKey);
        if (ok) {
            initialize((IGGSDKinitFinishListener) null);
        }
        initialized = ok;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) {
                listener.onSuccess();
            } else {
                listener.onFailed();
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public I18N getI18N() {
        return i18n;
    }

    /** The language set for the current game, else the device's. */
    public String getLanguage() {
        String language = i18n.get(gameId);
        return language != null ? language : Locale.getDefault().getLanguage();
    }

    /** Heads sent with every request to the publisher's services. */
    public void setCommonApiRequestHeaders(Map<String, String> headers) {
        commonApiRequestHeaders = new HashMap<>(headers);
    }

    public Map<String, String> getCommonApiRequestHeaders() {
        return commonApiRequestHeaders;
    }

    /** Heads sent with every page the SDK's web views load. */
    public void setCommonWebViewRequestHeaders(Map<String, String> headers) {
        commonWebViewRequestHeaders = new HashMap<>(headers);
    }

    public Map<String, String> getCommonWebViewRequestHeaders() {
        return commonWebViewRequestHeaders;
    }

    /** Keeps the game's own app configuration as given. */
    public void postExternalConfig(GPCExternalAppConfig config) {
        externalConfig = config;
    }

    /** Null outside onCreate .. onDestroy. */
    public PermissionsController getPermissionsController() {
        return permissionsController;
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
