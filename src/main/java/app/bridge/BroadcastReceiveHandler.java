/*
 * Runs a self-rescheduling loop on a Looper that receives UDP datagrams on port 11400 and forwards
 * each JSON payload to JavaScript as a global DeviceBroadcastEvent. Each handled message first
 * sets up the module's WifiManager and multicast lock if needed. It then opens the module's shared
 * socket if absent and blocks on one receive while holding the lock. Once the try block is
 * entered, its finally posts the next message to module.threadHandler, so the loop keeps going
 * until that field is set to null.
 */
package app.bridge;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.syrerix.uniplugin.SyrerixSdkModule;

import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public final class BroadcastReceiveHandler extends Handler {

    public final SyrerixSdkModule module;

    public BroadcastReceiveHandler(SyrerixSdkModule module, Looper looper) {
        super(looper);
        this.module = module;
    }

    @Override
    public final void handleMessage(Message message) {

        // Both fields are filled together, and only when both are null; the lock is used below, so
        // this setup has to happen before the first receive.
        if (module.manager == null && module.lock == null) {
            module.manager = (WifiManager) ((UniModule) module).mUniSDKInstance
                    .getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            module.lock = module.manager.createMulticastLock("SyrerixApWiFi");
        }
        // A datagram longer than 2048 bytes is truncated to fit, and packet.getLength reports only
        // the bytes kept.
        byte[] udpData = new byte[2048];
        DatagramPacket packet = new DatagramPacket(udpData, udpData.length);

        try {
            // The socket is created once and stored on the module, so later iterations reuse the
            // same bound port.
            if (module.socket == null)
                module.socket = new DatagramSocket(11400);

            // The inner finally releases the lock even when receive throws, so the lock is held
            // only while waiting for a packet.
            module.lock.acquire();
            try {
                module.socket.receive(packet);
            } finally {
                module.lock.release();
            }
            // Decodes with the platform default charset.
            String data = new String(udpData, 0, packet.getLength());
            UniLogUtils.i("jsLog", "收到设备UDP广播包:" + data);


            // The packet is always logged; fireEvent only decides whether it is delivered to
            // JavaScript.
            if (!module.fireEvent)
                return;

            ((UniModule) module).mUniSDKInstance
                    .fireGlobalEventCallback("DeviceBroadcastEvent", JSON.parseObject(data));
        } catch (IOException | JSONException e) {
            // A payload that is not a JSON object makes parseObject throw JSONException, which is
            // only logged, like socket errors.
            UniLogUtils.w("jsLog", e.getLocalizedMessage());
        } finally {
            // schedule the next receive
            Message msg = Message.obtain();
            msg.what = 0;
            // Runs after the early return, after an IOException and after a JSON parse error.
            // unregisterDeviceBroadcast clears the handler, which ends
            // the loop.
            BroadcastReceiveHandler next = module.threadHandler;
            // The field is read once into a local, so clearing it on another thread between the
            // check and the send cannot cause a null dereference.
            if (next != null) next.sendMessage(msg);
        }
    }

}
