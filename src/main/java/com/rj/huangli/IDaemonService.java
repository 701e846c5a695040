/*
 * Defines a Binder interface with one call, getServiceName, together with the stub and proxy that
 * carry that call across processes. A service implements DaemonServiceStub, and a client passes
 * the IBinder it receives to asInterface. That returns the local object when it lives in the same
 * process, and otherwise a DaemonServiceProxy whose calls become Binder transactions answered by
 * onTransact.
 */
package com.rj.huangli;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDaemonService extends IInterface {
    String getServiceName() throws RemoteException;

    abstract class DaemonServiceStub extends Binder implements IDaemonService {

        /**
         * Proxy and stub must use this same code, because onTransact dispatches on it.
         */
        static final int GET_SERVICE_NAME_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION;
        private static final String DESCRIPTOR = "com.rj.huangli.IDaemonService";

        public DaemonServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.rj.huangli.IDaemonService interface,
         * generating a proxy if needed.
         */
        public static IDaemonService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface finds an object only when the binder was made in this process by
            // a stub attached under the same descriptor, so no Parcel round trip is needed.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDaemonService))) {
                return ((IDaemonService) iin);
            }
            return new DaemonServiceProxy(obj);
        }

        @Override
        public boolean onTransact(int code,
                                  Parcel data,
                                  Parcel reply,
                                  int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case GET_SERVICE_NAME_TRANSACTION: {
                    // enforceInterface checks the token that the proxy wrote with
                    // writeInterfaceToken and throws if it differs. The reply then carries the
                    // exception marker before the string, in the same order the proxy reads them.
                    data.enforceInterface(DESCRIPTOR);
                    String src = this.getServiceName();
                    reply.writeNoException();
                    reply.writeString(src);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Proxy that forwards calls to a remote binder.
         */
        private static class DaemonServiceProxy implements IDaemonService {

            private IBinder remote;

            DaemonServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getServiceName() throws RemoteException {
                // Both parcels are recycled in finally, so they go back to the pool even when
                // transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(GET_SERVICE_NAME_TRANSACTION, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
