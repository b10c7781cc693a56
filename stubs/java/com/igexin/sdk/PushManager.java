// Stand-in for the Getui push SDK (com.igexin.sdk), written from this project's calls.
// There is no push server here. initialize starts the app's PushService and hands a client id (made
// once per install and kept in the app's preferences) to the app's GTIntentService; a message given
// to deliverMessage reaches that service's onReceiveMessageData. Both services are found in the
// manifest, as the SDK's are.
package com.igexin.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private PushManager() {
    }

    public void initialize(Context context) {
        Class<?> pushService = findService(context, PushService.class);
        if (pushService != null) {
            context.startService(new Intent(context, pushService));
        }
        SharedPreferences prefs = context.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE);
        String cid = prefs.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", cid).apply();
        }
        send(context, new Intent(GTIntentService.ACTION_CLIENT_ID).putExtra(GTIntentService.EXTRA_DATA, cid));
    }

    /** A pass-through message, as the push server would send it. */
    public void deliverMessage(Context context, byte[] payload) {
        send(context, new Intent(GTIntentService.ACTION_MESSAGE).putExtra(GTIntentService.EXTRA_DATA, payload));
    }

    private static void send(Context context, Intent intent) {
        Class<?> target = findService(context, GTIntentService.class);
        if (target != null) {
            context.startService(intent.setComponent(new ComponentName(context, target)));
        }
    }

    /** The first service in the manifest that extends base. */
    static Class<?> findService(Context context, Class<?> base) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            if (services == null) return null;
            for (ServiceInfo info : services) {
                try {
                    Class<?> cls = Class.forName(info.name);
                    if (base.isAssignableFrom(cls)) return cls;
                } catch (ClassNotFoundException ignored) {
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }
}
