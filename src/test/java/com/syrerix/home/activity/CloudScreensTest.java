package com.syrerix.home.activity;

import static com.syrerix.home.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.home.common.util.SharedPreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Cloud storage, plans, orders and payment (issue 15) through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class CloudScreensTest {
    private TestServers servers;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private String code;

    @Before
    public void setUp() throws Exception {
        servers = TestServers.start();
        servers.signIn("cloud@example.com");
        SharedPreUtil.saveBoolean(app, "isPermissionFirst", true);
        code = servers.bindDevice("C100", "W1C");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        servers.stop();
    }

    private <T extends Activity> T open(Class<T> c, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The screen the main screen's cloud-storage tile opens, with the intent it opens it with. */
    private Intent fromMainTile() {
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        idleUntil(() -> main.findViewById(R.id.ll_cloud_storage).isShown());
        main.findViewById(R.id.ll_cloud_storage).performClick();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && !next[0].getComponent().getClassName().equals(MainActivity.class.getName()));
        return next[0];
    }

    /** A plan of the server bought for the device: an order made on the server, marked paid by the test. */
    private String paidOrder(String goodsId) throws Exception {
        String id = null;
        for (com.google.gson.JsonElement e : servers.call(servers.token, "app/api/ApiProductInfo/search")
                .getAsJsonObject("data").getAsJsonArray("list")) {
            JsonObject p = e.getAsJsonObject();
            if ("google".equals(p.get("app").getAsString()) && p.get("productInfo").getAsString().contains(goodsId)) id = p.get("id").getAsString();
        }
        String order = servers.call(servers.token, "app/api/payApi/createGoogleOrder?productId=" + id + "&devicesCode=" + code)
                .get("data").getAsString();
        servers.cloud.api().setOrderPaidForTest(order);
        return order;
    }

    private List<String> commands221() {
        List<String> out = new ArrayList<>();
        for (JsonObject c : servers.cloud.api().commands(code)) if (c.toString().contains("221")) out.add(c.toString());
        return out;
    }

    @Test
    public void theTileOpensPurchaseUntilTheServerSaysStorageIsOpen() throws Exception {
        Intent next = fromMainTile();
        assertEquals(CloudStoragePurchaseActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storageShowsTheServersPlanAndItsLinks() throws Exception {
        paidOrder("cloud_30d_month");
        Intent next = fromMainTile();
        assertEquals(CloudStorageActivity.class.getName(), next.getComponent().getClassName());
        CloudStorageActivity s = open(CloudStorageActivity.class, next);
        idleUntil(() -> text(s, R.id.tv_rolling_cycle_days).startsWith("30"));
        System.out.println("SERVICE " + text(s, R.id.tv_service_time) + " | " + text(s, R.id.tv_device_id) + " | " + text(s, R.id.tv_recording_method));
        s.findViewById(R.id.ll_cloud_agreement_user).performClick();
        Intent help = shadowOf(s).getNextStartedActivity();
        HelpDetailsActivity h = open(HelpDetailsActivity.class, help);
        idleUntil(() -> text(h, R.id.tvContent).length() > 0);
        System.out.println("HELP " + text(h, R.id.tv_title) + " | " + text(h, R.id.tvContent));
        s.findViewById(R.id.swt1).performClick();
        idleUntil(() -> !servers.cloud.api().commands(code).isEmpty() || !servers.cloud.api().settings(code).isEmpty());
        System.out.println("CMDS " + servers.cloud.api().commands(code) + servers.cloud.api().settings(code));
    }
}
