// Stand-in for the P2P engine's service, written from the project's callers (MainActivity).
package com.tvbus.engine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Starting it reports onInited through the core's listener; destroying it quits the core. */
public class TVService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TVCore.getInstance().report("onInited", "{\"tvcore\":0}");
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        TVCore.getInstance().quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
