/*
 * Posts an "event_adp_update" EventBus event again and again at a fixed interval. runAdp starts a
 * Timer whose background task sends message 111 to a Handler, which then posts the event on the
 * thread that created this object. adpCancel stops the timer and drops any messages still queued.
 */
package com.syrerix.home.common.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.syrerix.home.bean.AnyEventType;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class AdpFeedUtil {

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what==111){

                EventBus.getDefault().post(new AnyEventType<String>("event_adp_update",0,"000"));
            }
        }
    };

    private Timer timer;


    public void adpCancel(){
        if(timer!=null){
            timer.cancel();
            timer=null;
        }

        if(mHandler!=null){
            mHandler.removeMessages(111);
        }
    }

    /**
     * miao serves as both the first delay and the period in milliseconds; for example, 30000 fires
     * after 30 s and then every 30 s. Timer.schedule throws if the delay is negative or the period
     * is zero or less.
     */
    public void runAdp(int miao){

        // Cancels any earlier timer so that only one schedule is running.
        if(timer!=null){
            timer.cancel();
        }
        timer = new Timer();

        TimerTask timerTask=new TimerTask() {
            public void run() {

                Message msg = new Message();
                msg.what = 111;
                msg.obj = "";
                mHandler.sendMessage(msg);
            }
        };

        timer.schedule(timerTask, miao,miao);
    }
}
