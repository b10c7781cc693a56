package com.syrerix.home.activity;

import android.app.Dialog;
import android.view.View;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonObject;
import com.syrerix.home.R;
import com.syrerix.home.TestServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FeedNowTest {
    private TestServers servers;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        servers = TestServers.start();
        servers.signIn("feeder@example.com");
        servers.bindDevice("FD0001", "W9");
    }

    @After
    public void tearDown() {
        if (main != null) {
            MainActivity a = main.get();
            if (a.webSocketUtil != null) a.webSocketUtil.unregister();
            main.pause().stop().destroy();
        }
        servers.stop();
    }

    @Test
    public void feedNowSendsThePortionsPickedToTheDevice() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        TestServers.idleUntil(() -> a.findViewById(R.id.ll_item6) != null && a.findViewById(R.id.ll_item6).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.ll_item6).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.wheelPicker)).setCurrentItem(2);
        d.findViewById(R.id.btnConfirm).performClick();
        TestServers.idleUntil(() -> !servers.cloud.api().commands("FD0001").isEmpty());
        List<JsonObject> cmds = servers.cloud.api().commands("FD0001");
        assertEquals(251, cmds.get(0).get("code").getAsInt());
        assertEquals(3, cmds.get(0).get("feed").getAsInt());
    }
}
