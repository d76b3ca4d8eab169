/*
 * Turns an object into a binder that can cross processes and back again. Stub registers itself
 * under DESCRIPTOR when it is built. asInterface returns the same-process object when the binder
 * finds it under that descriptor, and otherwise a Proxy that only wraps the remote binder.
 */
package com.youku.usercenter.passport.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * A calling app's handle for registering accounts of third-party sign-ins, handed to the passport
 * service (IPassportService.setSnsRegisterProvider). The service keeps it; it calls nothing on it.
 */
public interface ISNSRegisterProvider extends IInterface {
    abstract class Stub extends Binder implements ISNSRegisterProvider {
        static final String DESCRIPTOR = "com.youku.usercenter.passport.remote.ISNSRegisterProvider";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. The interface declares no calls, so the Proxy has nothing to
         * forward and only hands its binder back.
         */
        public static ISNSRegisterProvider asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISNSRegisterProvider) {
                return (ISNSRegisterProvider) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ISNSRegisterProvider {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
