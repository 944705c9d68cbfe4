/*
 * Hand-written Binder plumbing for the callback a client passes to the service. Stub receives
 * transactions and dispatches them to onNoticeMessage or onInitComplete. Proxy is what asInterface
 * returns for a binder in another process: it packs each call into a Parcel and transacts it. Both
 * sides must agree on DESCRIPTOR and the two transaction codes. The token is written first and
 * checked with enforceInterface before dispatch.
 */
package com.syvitia.android.client.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client 提供给 Service 的回调 (the same hand-written AIDL shape as IIntentService).
 */
public interface IRemoteCallback extends IInterface {

    abstract class Stub extends Binder implements IRemoteCallback {
        private static final String DESCRIPTOR = "com.syvitia.android.client.aidl.IRemoteCallback";
        /**
         * Codes are FIRST_CALL_TRANSACTION plus an offset, and Proxy and onTransact share them, so
         * renumbering one side breaks calls across processes.
         */
        static final int TRANSACTION_onNoticeMessage = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onInitComplete = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registers this stub under DESCRIPTOR, so queryLocalInterface in asInterface finds it
            // when the binder is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /** The stub itself when the binder lives in this process, else a Proxy over it. */
        public static IRemoteCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRemoteCallback) {
                return (IRemoteCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // INTERFACE_TRANSACTION is the framework's descriptor query, and answering
                    // with DESCRIPTOR tells the caller which interface this binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onNoticeMessage:
                    // Rejects a parcel whose interface token is not DESCRIPTOR. Proxy.call writes
                    // that token first, so the reads that follow line up with what it wrote.
                    data.enforceInterface(DESCRIPTOR);
                    this.onNoticeMessage(data.readString());
                    // Writes an empty exception header, which Proxy.call reads back with
                    // readException.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onInitComplete:
                    data.enforceInterface(DESCRIPTOR);
                    this.onInitComplete();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IRemoteCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onNoticeMessage(String msgJson) throws RemoteException {
                call(TRANSACTION_onNoticeMessage, msgJson, true);
            }

            @Override
            public void onInitComplete() throws RemoteException {
                call(TRANSACTION_onInitComplete, null, false);
            }

            private void call(int code, String arg, boolean hasArg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only onNoticeMessage has an argument. onInitComplete sends just the token,
                    // matching onTransact, which reads no string for it.
                    if (hasArg) {
                        _data.writeString(arg);
                    }
                    // Flags 0 makes the call synchronous, so the caller waits until the other side
                    // has run the method.
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows here an exception that the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Parcels come from a pool through obtain and are given back here even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /** 新消息或公告 (a MessageEvent as JSON) */
    void onNoticeMessage(String msgJson) throws RemoteException;

    /** Service 初始化完成 */
    void onInitComplete() throws RemoteException;
}
