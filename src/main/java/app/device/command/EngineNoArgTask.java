/*
 * Runnable that asks the engine's network manager to query its state, with no device lookup
 * involved.
 */
package app.device.command;

import com.syrerix.rtc.SyrerixRtcEngine;

public final class EngineNoArgTask implements Runnable {
   public final SyrerixRtcEngine engine;

   public EngineNoArgTask(SyrerixRtcEngine rtcEngine) {
        this.engine = rtcEngine;
    }

    @Override
    public final void run() {
        this.engine.netManager.queryState();
    }
}
