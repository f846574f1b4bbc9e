/*
 * Holds one process-wide binding to the box's remote-control service. connect binds,
 * onServiceConnected registers the callback stub under this app's package name, and the stub
 * forwards each code or value to whichever listener is set at that moment. unbind reverses this:
 * it unregisters first and then unbinds, and the bound flag keeps both calls from repeating their
 * work.
 */
package com.app.feddms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.box.remotecontrolservice.IRemoteControlManager;
import com.box.remotecontrolservice.IRemoteControlManagerCallBack;

/**
 * Binds the box's remote-control service and hands its voice results to the listener. One shared
 * instance; connect and unbind may be called again at any time.
 */
public class RemoteControlConnection implements ServiceConnection {

    public interface RemoteControlListener {
        void onResponseValue(String value);

        void onResponseCode(int op);
    }

    /**
     * Created lazily, under the class lock, in getInstance.
     */
    private static RemoteControlConnection instance;

    private final Context context;
    /**
     * Can be replaced or cleared with setListener at any time. The stub reads it on every call, so
     * with a null listener results are dropped.
     */
    private RemoteControlListener listener;
    private IRemoteControlManager manager;
    /**
     * True only while a bindService call has succeeded and unbind has not yet run.
     */
    private boolean bound;

    /**
     * These binder calls arrive on a binder thread, so the listener also runs off the main thread.
     */
    private final IRemoteControlManagerCallBack.Stub callBack = new IRemoteControlManagerCallBack.Stub() {
        @Override
        public void responseCode(int value) {
            if (listener != null) {
                listener.onResponseCode(value);
            }
        }

        @Override
        public void responseValue(String value) {
            if (listener != null) {
                listener.onResponseValue(value);
            }
        }
    };

    private RemoteControlConnection(Context context) {
        this.context = context;
    }

    public static synchronized RemoteControlConnection getInstance(Context context) {
        if (instance == null) {
            // The application context outlives every activity, so the shared instance never keeps
            // a closed activity alive.
            instance = new RemoteControlConnection(context.getApplicationContext());
        }
        return instance;
    }

    public void setListener(RemoteControlListener listener) {
        this.listener = listener;
    }

    public void connect() {
        if (!bound) {
            Intent intent = new Intent(IRemoteControlManager.class.getName());
            intent.setPackage("com.box.remotecontrolservice");
            // A refused bind leaves bound false, so the next connect tries again.
            bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbind() {
        if (bound) {
            try {
                if (manager != null) {
                    // Unregistered before unbindService, while the manager binder can still be
                    // reached. manager is null if the service never connected or has dropped.
                    manager.unregisterCallBack(callBack, context.getPackageName());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            context.unbindService(this);
            bound = false;
            // Cleared so that a later connect starts again from a fresh onServiceConnected.
            manager = null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        manager = IRemoteControlManager.Stub.asInterface(service);
        try {
            if (manager != null) {
                manager.registerCallBack(callBack, context.getPackageName());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // bound stays true here. With BIND_AUTO_CREATE the binding survives, and the system calls
        // onServiceConnected again when the service comes back, which registers the callback
        // again.
        manager = null;
    }
}
