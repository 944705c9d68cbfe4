/*
 * Defines a Binder IPC contract through which a client asks a service to handle an Intent and
 * registers or clears a callback binder. On the service side, Stub decodes each incoming
 * transaction by its code and dispatches it to the abstract methods. On the client side, Proxy
 * writes the arguments into a Parcel, sends them over the binder and rethrows any exception
 * written back. Both sides must agree on the interface token and the three transaction codes. When
 * caller and service share a process, asInterface returns the local object, so calls skip
 * marshalling entirely.
 */
package com.syvitia.android.service.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.syvitia.android.client.aidl.IRemoteCallback;

/**
 * Service 提供的方法
 */

public interface IIntentService extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IIntentService{
        /**
         * The token that every proxy call writes and that enforceInterface checks on the receiving
         * side; if the token does not match, the check throws a SecurityException.
         */
        private static final String DESCRIPTOR = "com.syvitia.android.service.aidl.IIntentService";
        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it directly instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IIntentService interface,
         * generating a proxy if needed.
         */
        public static IIntentService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns non-null only when obj is a Stub in this process; for a
            // binder from another process it returns null, and a Proxy wraps the binder instead.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IIntentService))) {
                return ((IIntentService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // INTERFACE_TRANSACTION is the framework's descriptor query; replying with
                    // DESCRIPTOR lets callers identify which interface this binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onNewIntent:
                {
                    data.enforceInterface(DESCRIPTOR);
                    Intent _arg0;
                    // A leading int encodes presence and mirrors the proxy's
                    // writeInt(1)/writeInt(0): 0 means a null Intent was sent, and any other value
                    // means a parcelled Intent follows.
                    if ((0!=data.readInt())) {
                        _arg0 = Intent.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg0 = null;
                    }
                    this.onNewIntent(_arg0);
                    // writeNoException marks a normal return, so the proxy's readException returns
                    // without throwing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerRemote:
                {
                    data.enforceInterface(DESCRIPTOR);
                    IRemoteCallback _arg0;
                    // Turns the received binder back into a callback object; a caller in another
                    // process yields an IRemoteCallback proxy, and a null binder yields null.
                    _arg0 = IRemoteCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerRemote(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterRemote:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterRemote();
                    reply.writeNoException();
                    return true;
                }
                default:
                {
                    // Codes other than the three declared here go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Proxy and Stub read these same constants, so each call's code must match the case that
         * decodes its arguments; reordering or inserting entries changes which method a code
         * reaches.
         */
        static final int TRANSACTION_onNewIntent     = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_registerRemote   = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unregisterRemote = (IBinder.FIRST_CALL_TRANSACTION + 2);


        private static class Proxy implements IIntentService
        {
            /**
             * The binder that every call is sent through; asBinder returns it, so the remote
             * object keeps its identity.
             */
            private IBinder mRemote;
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Client 请求 Service onNewIntent 方法
             */
            @Override
            public void onNewIntent(Intent intent) throws RemoteException
            {
                // Parcels come from a pool, and the finally block recycles both even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((intent != null)) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make the call synchronous: this thread blocks until the service's
                    // onTransact has finished filling _reply.
                    mRemote.transact(Stub.TRANSACTION_onNewIntent, _data, _reply, 0);
                    // Rethrows any exception the service side wrote into the reply; after
                    // writeNoException this returns normally.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerRemote(IRemoteCallback iClientService) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // 将 Client 回调对象传给 Service
                    _data.writeStrongBinder((iClientService != null ? iClientService.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_registerRemote, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterRemote() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the interface token is sent, so the service alone decides which
                    // callback to drop.
                    mRemote.transact(Stub.TRANSACTION_unregisterRemote, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /** 请求Service onNewIntent方法 */
    void onNewIntent(Intent intent) throws RemoteException;

    /** 注册Client回调对象 */
    void registerRemote(IRemoteCallback iClientService) throws RemoteException;

    /** 反注册 Client 对象*/
    void unregisterRemote() throws RemoteException;
}
