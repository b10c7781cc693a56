/*
 * Subclasses HonorMessageService and hands each received data message straight to the base
 * implementation.
 */
package com.syrerix.home.common.push;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;

public class MyHonorPushService extends HonorMessageService {
    @Override
    public void onMessageReceived(HonorPushDataMsg msg) {
        super.onMessageReceived(msg);
    }
}
