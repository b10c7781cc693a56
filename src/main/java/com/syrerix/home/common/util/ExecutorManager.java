/*
 * Runs tasks on one shared PriorityExecutor, each wrapped in a PriorityRunnable. The manager is
 * created lazily through a holder class the first time getInstance is called. Delayed requests
 * wait on a main-thread Handler and are then handed to the same executor, so the task itself still
 * runs off the main thread.
 */
package com.syrerix.home.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

public class ExecutorManager {

    private ExecutorService executorService;

    private Handler mH;

    private ExecutorManager() {
        executorService = new PriorityExecutor(5,true);
        mH = new Handler(Looper.getMainLooper());
    }

    private static class Instance {
        private static ExecutorManager instance = new ExecutorManager();
    }

    public static ExecutorManager getInstance() {
        return Instance.instance;
    }


    public void request(Runnable runnable) {
        executorService.execute(new PriorityRunnable(runnable));
    }

    public void requestDelayed(Runnable runnable, long delayMills) {
        mH.postDelayed(() -> executorService.execute(new PriorityRunnable(runnable)), delayMills);
    }
}
