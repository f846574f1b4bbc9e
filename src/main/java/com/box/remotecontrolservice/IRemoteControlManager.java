/*
 * A Binder interface through which a client registers or unregisters an
 * IRemoteControlManagerCallBack under a string tag. Stub is the receiving side: onTransact checks
 * the descriptor token, reads the callback binder and the tag, and calls the abstract methods that
 * a service implements. Proxy is the calling side: it writes the same token, binder and string in
 * the same order, sends them with code 1 or 2, and waits on transact until the reply reports
 * success or an exception. asInterface returns the local Stub when caller and service share a
 * process and otherwise wraps the binder in a Proxy.
 */
package com.box.remotecontrolservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteControlManager extends IInterface {

    abstract class Stub extends Binder implements IRemoteControlManager {
        private static final String DESCRIPTOR = "com.box.remotecontrolservice.IRemoteControlManager";
        static final int TRANSACTION_registerCallBack = 1;
        static final int TRANSACTION_unregisterCallBack = 2;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, so
            // asInterface gives in-process callers the Stub itself with no parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteControlManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof IRemoteControlManager ? (IRemoteControlManager) iin : new IRemoteControlManager.Stub.Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IRemoteControlManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void registerCallBack(IRemoteControlManagerCallBack callback, String tag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null callback is sent as a null binder, which the receiving Stub turns
                    // back into null through asInterface.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeString(tag);
                    this.mRemote.transact(Stub.TRANSACTION_registerCallBack, _data, _reply, 0);
                    // Rethrows an exception that the service side wrote into the reply; a normal
                    // return leaves only the writeNoException marker.
                    _reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterCallBack(IRemoteControlManagerCallBack callback, String tag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeString(tag);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterCallBack, _data, _reply, 0);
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
                case TRANSACTION_registerCallBack:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads must follow the Proxy's write order, binder first and tag second, or
                    // the fields are misread.
                    IRemoteControlManagerCallBack _arg0 = IRemoteControlManagerCallBack.Stub.asInterface(data.readStrongBinder());
                    String _arg1 = data.readString();
                    this.registerCallBack(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallBack:
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = IRemoteControlManagerCallBack.Stub.asInterface(data.readStrongBinder());
                    _arg1 = data.readString();
                    this.unregisterCallBack(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void registerCallBack(IRemoteControlManagerCallBack callback, String tag) throws RemoteException;

    void unregisterCallBack(IRemoteControlManagerCallBack callback, String tag) throws RemoteException;
}
