package com.syvitia.android.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.syvitia.android.client.aidl.IRemoteCallback;
import com.syvitia.android.service.aidl.IIntentService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A started service that clients also bind to: the binder is an IIntentService through which a
 * client registers its IRemoteCallback, and the service reaches every registered client through
 * {@link #callbacks}.
 */
public abstract class ServiceCompat extends Service {

    /** Connections bound by startService, unbound again by stopService. */
    private static final List<IntentServiceConnection> sBound = new ArrayList<>();

    protected final List<IRemoteCallback> callbacks = new CopyOnWriteArrayList<>();

    /** Starts the service with the intent and, once per connection, binds conn to it. */
    public static void startService(Context context, IntentServiceConnection conn, Intent intent) {
        context.startService(intent);
        synchronized (sBound) {
            if (conn != null && !sBound.contains(conn)
                    && context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                conn.mContext = context;
                conn.mComponent = intent.getComponent();
                sBound.add(conn);
            }
        }
    }

    /** Unbinds the connections bound to the intent's service, then stops it. */
    public static void stopService(Context context, Intent intent) {
        synchronized (sBound) {
            for (IntentServiceConnection conn : new ArrayList<>(sBound)) {
                if (conn.mComponent != null && conn.mComponent.equals(intent.getComponent())) {
                    conn.mContext.unbindService(conn);
                    sBound.remove(conn);
                }
            }
        }
        context.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IIntentService.Stub() {
            // the callback that the client of this binder registered
            private IRemoteCallback mRegistered;

            @Override
            public void onNewIntent(Intent newIntent) {
                onStartCommand(newIntent, 0, 0);
            }

            @Override
            public void registerRemote(IRemoteCallback cb) {
                if (cb != null && !callbacks.contains(cb)) {
                    mRegistered = cb;
                    callbacks.add(cb);
                }
            }

            @Override
            public void unregisterRemote() {
                callbacks.remove(mRegistered);
                mRegistered = null;
            }
        };
    }

    public static class IntentServiceConnection implements ServiceConnection {
        protected IIntentService mIntentService;
        private Context mContext;
        private ComponentName mComponent;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIntentService = IIntentService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIntentService = null;
        }
    }
}
