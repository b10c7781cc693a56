// Stand-in for the Honor push SDK (com.hihonor.push.sdk), written from this project's calls.
// The app extends this service to receive data messages: an intent carrying a message (its text
// under "data") is handed to onMessageReceived. There is no Honor push server here; whoever stands
// in for it (a test) starts the service with such an intent.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {
    public static final String EXTRA_DATA = "data";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_DATA)) {
            onMessageReceived(new HonorPushDataMsg(intent.getStringExtra(EXTRA_DATA)));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(HonorPushDataMsg msg) {
    }
}
