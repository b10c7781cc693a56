/*
 * Subclasses the push SDK's PushService without adding or overriding anything.
 */
package com.syrerix.home.common.push;

import com.igexin.sdk.PushService;

public class MyPushService extends PushService {
}
