/*
 * Lets the service answer a calling app across processes. The app passes a Stub subclass whose
 * onResult it implements. The service turns the received binder into a Proxy through asInterface.
 * Each Proxy.onResult call is then one blocking transaction, which the app's Stub decodes and
 * runs.
 */
package com.youku.usercenter.passport.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The answer to a call of IPassportService, passed from the calling app: a result code (0 is
 * success) and a message or JSON text.
 */
public interface ICallback extends IInterface {
    void onResult(int code, String msg) throws RemoteException;

    abstract class Stub extends Binder implements ICallback {
        static final String DESCRIPTOR = "com.youku.usercenter.passport.remote.ICallback";
        /**
         * The only transaction code; onTransact hands any other code to Binder's own handling.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. Inside the same process the Stub itself comes back, so
         * onResult runs directly without a Parcel.
         */
        public static ICallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICallback) {
                return (ICallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onResult) {
                // The int is read before the string, the order in which Proxy.onResult writes
                // them; swapping either side would misread both.
                data.enforceInterface(DESCRIPTOR);
                int resultCode = data.readInt();
                String msg = data.readString();
                onResult(resultCode, msg);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(int code, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(msg);
                    // Flags 0 make the caller wait until the app has run onResult; readException
                    // then rethrows any exception the app side wrote.
                    mRemote.transact(TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both Parcels come from a pool and are returned in finally, also when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
