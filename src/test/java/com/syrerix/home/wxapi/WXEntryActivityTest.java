/*
 * Follows one WeChat launch through two activities. WXEntryActivity gets a ShowMessageFromWX
 * request whose messageExt holds share JSON; with no session it must finish, start LoginActivity
 * and store that JSON under the wechatExtInfo preference. After a sign-in against the local
 * TestServers, MainActivity must read the stored JSON, start SharingMessageActivity with its code
 * and decoded name, and clear the preference. That preference is the only state the two halves
 * share.
 */
package com.syrerix.home.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.syrerix.home.TestServers;
import com.syrerix.home.activity.LoginActivity;
import com.syrerix.home.activity.MainActivity;
import com.syrerix.home.activity.SharingMessageActivity;
import com.syrerix.home.common.util.SharedPreUtil;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A launch from WeChat's official account before sign-in is kept for the main screen after it. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started before and stopped after each test.
     */
    private TestServers servers;

    @Before
    public void setUp() throws Exception {
        servers = TestServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void aShareOpenedFromWeChatWithoutSessionWaitsForTheSignIn() throws Exception {
        // The name is percent-encoded; the share screen is expected to receive it decoded, "Ann
        // B".
        String extInfo = "{\"type\":\"share\",\"name\":\"Ann%20B\",\"code\":\"12345678\",\"deviceType\":\"W1\"}";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(new WXAppExtendObject());
        req.message.messageExt = extInfo;
        Bundle message = new Bundle();
        // The request is written into a Bundle, which TestServers.fromWeChat turns into the launch
        // Intent.
        req.toBundle(message);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                TestServers.fromWeChat(WXEntryActivity.class, message)).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertEquals(extInfo, SharedPreUtil.getString(app, "wechatExtInfo", ""));

        servers.signIn("ann@example.com");
        SharedPreUtil.saveBoolean(app, "isPermissionFirst", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        Intent share = null;
        // Drains every intent MainActivity started and keeps the last one aimed at
        // SharingMessageActivity; if none matches, share stays null and the next line fails.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(SharingMessageActivity.class.getName())) share = i;
        }
        assertEquals("12345678", share.getStringExtra("shareCode"));
        assertEquals("Ann B", share.getStringExtra("userName"));
        // An empty preference afterwards shows the stored share was consumed.
        assertEquals("", SharedPreUtil.getString(app, "wechatExtInfo", ""));
    }
}
