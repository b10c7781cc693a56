/*
 * Once runWifi is called, posts an "event_wifi_update" EventBus event with code 0 and payload
 * "000" every two seconds. A Timer thread sends message 0 to mHandler, which posts the event on
 * the thread whose looper the handler was bound to. wifiCancel stops the timer and removes queued
 * messages.
 */
package com.syrerix.home.common.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.syrerix.home.bean.AnyEventType;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class WifiStateUtil {
    private Timer timer;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                EventBus.getDefault().post(new AnyEventType<String>("event_wifi_update", 0, "000"));
            }
        }
    };

    public void runWifi() {
        timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        };
        // The first event comes after 2 s, then one every 2 s until wifiCancel.
        timer.schedule(task, 2000, 2000);
    }

    public void wifiCancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mHandler != null)
            mHandler.removeMessages(0);
    }
}
