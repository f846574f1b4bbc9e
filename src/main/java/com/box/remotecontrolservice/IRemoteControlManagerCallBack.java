/*
 * A Binder interface that a service uses to send results back to a client: an int through
 * responseCode and a string through responseValue. The client passes its Stub in
 * IRemoteControlManager.registerCallBack, and the service side turns the received binder into this
 * interface with asInterface. For a remote client that is a Proxy, which marshals the descriptor
 * and one value, sends them with code 1 or 2, and reads the reply. The client's onTransact checks
 * the token, reads the value and calls its own implementation.
 */
package com.box.remotecontrolservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteControlManagerCallBack extends IInterface {

    abstract class Stub extends Binder implements IRemoteControlManagerCallBack {
        private static final String DESCRIPTOR = "com.box.remotecontrolservice.IRemoteControlManagerCallBack";
        static final int TRANSACTION_responseCode = 1;
        static final int TRANSACTION_responseValue = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteControlManagerCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof IRemoteControlManagerCallBack? (IRemoteControlManagerCallBack)iin: new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IRemoteControlManagerCallBack {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                // The nested Proxy reads the Stub's private descriptor, so both sides write and
                // check the same token.
                return DESCRIPTOR;
            }

            public void responseCode(int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(value);
                    // Flag 0 makes this a two-way call: the calling thread waits until the
                    // client's onTransact has run responseCode and written its reply.
                    this.mRemote.transact(Stub.TRANSACTION_responseCode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void responseValue(String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(value);
                    this.mRemote.transact(Stub.TRANSACTION_responseValue, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_responseCode:
                data.enforceInterface(DESCRIPTOR);
                // readInt pairs with the Proxy's writeInt, and readString below with writeString;
                // the token check before each read rejects parcels written for another interface.
                int _arg0 = data.readInt();
                this.responseCode(_arg0);
                reply.writeNoException();
                return true;
            case TRANSACTION_responseValue:
                data.enforceInterface(DESCRIPTOR);
                String _arg01 = data.readString();
                this.responseValue(_arg01);
                reply.writeNoException();
                return true;
            default:
                // Codes other than 1, 2 and the interface query go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void responseCode(int code) throws RemoteException;

    void responseValue(String value) throws RemoteException;
}
