/*
 * Exercises the cloud-storage purchase, storage, order-list and order-detail screens against the
 * servers started by TestServers, with a signed-in account and one bound device whose code every
 * order and command is checked against. Server state is set up by creating orders or marking them
 * paid directly on the cloud API. Screens are then opened either the way the main screen's tile
 * opens them or with a device extra built from the server's device list. Assertions read back the
 * server's orders and the device's queued commands, so what a screen shows is checked against what
 * it caused.
 */
package com.syrerix.home.activity;

import static com.syrerix.home.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.dialog.CloudAgreementDialog;
import com.syrerix.home.dialog.CloudPkgPaymentDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Cloud storage, plans, orders and payment through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class CloudScreensTest {
    private TestServers servers;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller open() builds, so tearDown can take down screens a test left open,
     * including ones opened from started intents mid-test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The device code bindDevice returns; created orders, command lookups and the extras'
     * devicesCode are all compared against it.
     */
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
            // Controllers whose activity is already destroyed are skipped, so no lifecycle step is
            // driven on them a second time.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        servers.stop();
    }

    private <T extends Activity> T open(Class<T> c, Intent intent) {
        // the window takes focus once shown, as on the phone
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup().windowFocusChanged(true);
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
        // A one-slot array holds the intent because the lambda may only capture effectively final
        // locals. Each poll consumes one started intent, so intents for other screens are passed
        // over until one whose class name starts with the package plus ".CloudStorage" appears;
        // that prefix matches both CloudStorageActivity and CloudStoragePurchaseActivity.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().startsWith(CloudStorageActivity.class.getPackage().getName() + ".CloudStorage"));
        return next[0];
    }

    private String productId(String goodsId) throws Exception {
        // Scans every product the server lists and keeps the last one that is for the google app
        // and whose productInfo text contains goodsId, or null when none does.
        String id = null;
        for (com.google.gson.JsonElement e : servers.call(servers.token, "app/api/ApiProductInfo/search")
                .getAsJsonObject("data").getAsJsonArray("list")) {
            JsonObject p = e.getAsJsonObject();
            if ("google".equals(p.get("app").getAsString()) && p.get("productInfo").getAsString().contains(goodsId)) id = p.get("id").getAsString();
        }
        return id;
    }

    /** The device as the device list gives it, in the extra the cloud screens read. */
    private Intent storageIntent() throws Exception {
        // Parses the server's device list with the app's own Gson into DeviceListBean and puts the
        // first device under the "device" extra; callers swap the target class with setClass to
        // reuse it.
        com.syrerix.home.bean.DeviceListBean list = com.syrerix.home.common.util.GsonUtil.get().fromJson(
                servers.call(servers.token, "app/api/ApiSysDevices/getDevicesList?devicesType=").toString(), com.syrerix.home.bean.DeviceListBean.class);
        return new Intent(app, CloudStoragePurchaseActivity.class).putExtra("device", list.getData().get(0));
    }

    /** A plan of the server bought for the device: an order made on the server, marked paid by the test. */
    private String paidOrder(String goodsId) throws Exception {
        // The order id is the string in the create call's data; marking it paid goes straight to
        // the cloud API, not through any screen.
        String order = servers.call(servers.token, "app/api/payApi/createGoogleOrder?productId=" + productId(goodsId) + "&devicesCode=" + code)
                .get("data").getAsString();
        servers.cloud.api().setOrderPaidForTest(order);
        return order;
    }

    private List<String> commands221() {
        List<String> out = new ArrayList<>();
        // Matches on the command's whole JSON text, so a command counts when "221" appears
        // anywhere in it.
        for (JsonObject c : servers.cloud.api().commands(code)) if (c.toString().contains("221")) out.add(c.toString());
        return out;
    }

    /** The purchase screen as the storage tile opens it, with the server's plans of the 7-day tab shown. */
    private CloudStoragePurchaseActivity purchaseScreen() {
        // Opened through the tile, which with no paid order leads to the purchase screen, as the
        // first test checks.
        CloudStoragePurchaseActivity p = open(CloudStoragePurchaseActivity.class, fromMainTile());
        RecyclerView list = p.findViewById(R.id.recyclerView);
        // Both the plan rows and the pay button's text must be present before a test taps
        // anything.
        idleUntil(() -> list.getAdapter().getItemCount() > 0 && text(p, R.id.btnPayment).length() > 0);
        return p;
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails the test when the latest dialog has already been dismissed.
        assertTrue(d.isShowing());
        return d;
    }

    private static String toast() {
        // String.valueOf turns a missing toast into "null", so comparisons inside idleUntil keep
        // polling instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Taps the pay button and chooses a payment method; unticked, the agreement dialog comes first and is confirmed. */
    private Dialog payWith(Activity screen, int button, int method) {
        screen.findViewById(button).performClick();
        Dialog d = dialog();
        if (d instanceof CloudAgreementDialog) {
            d.findViewById(R.id.btn_confirm).performClick();
            d = dialog();
        }
        // Reached at once when the agreement box is already ticked; the payment dialog is returned
        // after the method is tapped.
        assertTrue(d instanceof CloudPkgPaymentDialog);
        d.findViewById(method).performClick();
        return d;
    }

    @Test
    public void theTileOpensPurchaseUntilTheServerSaysStorageIsOpen() throws Exception {
        // an order the server has not been paid for opens nothing
        servers.call(servers.token, "app/api/payApi/createGoogleOrder?productId=" + productId("cloud_30d_month") + "&devicesCode=" + code);
        // With the only order unpaid, the tile still leads to purchase, carrying the device whose
        // code setUp got.
        Intent next = fromMainTile();
        assertEquals(CloudStoragePurchaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(code, ((com.syrerix.home.bean.DeviceListBean.DeviceDataBean) next.getSerializableExtra("device")).getDevicesCode());
    }

    @Test
    public void storageShowsTheServersPlanTheRecordingSwitchAndItsLinks() throws Exception {
        // A paid 30-day monthly plan makes the tile open the storage screen instead.
        paidOrder("cloud_30d_month");
        Intent next = fromMainTile();
        assertEquals(CloudStorageActivity.class.getName(), next.getComponent().getClassName());
        CloudStorageActivity s = open(CloudStorageActivity.class, next);
        idleUntil(() -> text(s, R.id.tv_rolling_cycle_days).equals("30" + s.getString(R.string.day)));
        // The expected end is now plus 30 days: 30L * 24 * 3600 * 1000 = 2,592,000,000 ms, which
        // needs the long literal because it exceeds int's 2,147,483,647; the date is formatted by
        // Utils with style 1.
        assertEquals(com.syrerix.home.common.util.Utils.transformTimestampToDate(
                System.currentTimeMillis() + 30L * 24 * 3600 * 1000, 1), text(s, R.id.tv_service_time));
        assertTrue(text(s, R.id.tv_device_id).endsWith(code));

        // the cloud-recording switch is sent to the device
        assertFalse(((com.syrerix.home.common.view.MySwitch) s.findViewById(R.id.swt1)).isChecked());
        s.findViewById(R.id.swt1).performClick();
        idleUntil(() -> servers.cloud.api().commands(code).stream().anyMatch(c -> c.get("code").getAsInt() == 225));
        // Only the first queued command is checked, so the switch's command must be the first one
        // this device received in the test.
        JsonObject cmd = servers.cloud.api().commands(code).get(0);
        assertEquals(1, cmd.get("cloudStorageReco").getAsInt());

        // the agreement link shows the server's article
        s.findViewById(R.id.ll_cloud_agreement_user).performClick();
        // The started intent is opened as its own activity, so the article really loads from the
        // server.
        HelpDetailsActivity h = open(HelpDetailsActivity.class, shadowOf(s).getNextStartedActivity());
        idleUntil(() -> text(h, R.id.tvContent).length() > 0);
        assertEquals("Cloud storage user agreement", text(h, R.id.tv_title));
        assertTrue(text(h, R.id.tvContent).contains("rolling days"));

        // orders, buying more and the replay (a feeder: its feeding records)
        s.findViewById(R.id.iv_bar_right).performClick();
        // Each tap's started intent is read before the next tap, so each assertion sees the intent
        // of its own click.
        assertEquals(CloudOrderActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        s.findViewById(R.id.btn_to_purchase).performClick();
        assertEquals(CloudStoragePurchaseActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        s.findViewById(R.id.ll_view_replay).performClick();
        assertEquals(FeedingRecordActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyingWithGooglePlayMakesAnUnpaidOrderAndShowsTheFailure() throws Exception {
        CloudStoragePurchaseActivity p = purchaseScreen();
        RecyclerView list = p.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount()); // the server's two 7-day plans
        payWith(p, R.id.btnPayment, R.id.ll_google_pay);
        // NAX_text_147 is the failure toast waited for; afterwards the one order stays at state
        // "0" and no 221 command reaches the device.
        idleUntil(() -> p.getString(R.string.NAX_text_147).equals(toast()));
        List<JsonObject> orders = servers.cloud.api().orders();
        assertEquals(1, orders.size());
        assertEquals("0", orders.get(0).get("state").getAsString());
        assertEquals("googlePlay", orders.get(0).get("orderType").getAsString());
        assertEquals(code, orders.get(0).get("devicesCode").getAsString());
        assertTrue(commands221().isEmpty());
    }

    @Test
    public void aPurchaseThatBillingCompletesOpensTheOrdersAndTellsTheDevice() throws Exception {
        // Sets the billing client so purchases complete; finally resets it so later tests in the
        // same JVM get the default answer.
        com.android.billingclient.api.BillingClient.resetForTests(true);
        try {
            CloudStoragePurchaseActivity p = purchaseScreen();
            payWith(p, R.id.btnPayment, R.id.ll_google_pay);
            idleUntil(() -> !commands221().isEmpty());
            // A success toast, NAX_text_148, and the orders screen as the next activity started.
            assertEquals(p.getString(R.string.NAX_text_148), toast());
            Intent next = shadowOf(p).getNextStartedActivity();
            assertEquals(CloudOrderActivity.class.getName(), next.getComponent().getClassName());
            // the order id went to Play as the account id; the server's order itself stays unpaid
            assertEquals("0", servers.cloud.api().orders().get(0).get("state").getAsString());
        } finally {
            com.android.billingclient.api.BillingClient.resetForTests(false);
        }
    }

    @Test
    public void withoutTheAgreementNothingIsPaid() throws Exception {
        CloudStoragePurchaseActivity p = purchaseScreen();
        p.findViewById(R.id.btnPayment).performClick();
        Dialog agreement = dialog();
        assertTrue(agreement instanceof CloudAgreementDialog);
        // Cancelling hides the agreement, and the latest dialog is still that one, so no payment
        // dialog was opened.
        agreement.findViewById(R.id.btn_cancel).performClick();
        assertFalse(agreement.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() == agreement);
        // ticking the box lets the payment dialog open at once
        p.findViewById(R.id.ivCheckbox).performClick();
        p.findViewById(R.id.btnPayment).performClick();
        assertTrue(dialog() instanceof CloudPkgPaymentDialog);
        // No order exists, since no payment method was chosen.
        assertTrue(servers.cloud.api().orders().isEmpty());
    }

    @Test
    public void aRunningSubscriptionBlocksPaying() throws Exception {
        paidOrder("cloud_7d_month"); // a subscription: payType "1"
        // Opened with storageIntent directly, because through the tile a paid order leads to the
        // storage screen instead of purchase.
        CloudStoragePurchaseActivity p = open(CloudStoragePurchaseActivity.class, storageIntent());
        idleUntil(() -> ((RecyclerView) p.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        payWith(p, R.id.btnPayment, R.id.ll_google_pay);
        // NAX_text_153 is the refusal; the order count stays at the one paidOrder made.
        idleUntil(() -> p.getString(R.string.NAX_text_153).equals(toast()));
        assertEquals(1, servers.cloud.api().orders().size());
    }

    @Test
    public void anotherPlanLengthBlocksPaying() throws Exception {
        paidOrder("cloud_7d_year"); // 7 days, no subscription
        CloudStoragePurchaseActivity p = open(CloudStoragePurchaseActivity.class, storageIntent());
        // The 30-day tab reloads the list, which is waited on before paying; NAX_text_152 then
        // refuses because the paid plan is 7 days.
        p.findViewById(R.id.ll_30day).performClick();
        idleUntil(() -> ((RecyclerView) p.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        payWith(p, R.id.btnPayment, R.id.ll_google_pay);
        idleUntil(() -> p.getString(R.string.NAX_text_152).equals(toast()));
        assertEquals(1, servers.cloud.api().orders().size());
        // the plan of the same length may be bought
        p.findViewById(R.id.ll_7day).performClick();
        idleUntil(() -> ((RecyclerView) p.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        payWith(p, R.id.btnPayment, R.id.ll_google_pay);
        // Only the 7-day plan leads to a second order on the server.
        idleUntil(() -> servers.cloud.api().orders().size() == 2);
    }

    private static android.view.View row(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Waits for a bound row, not just any child, so its status view can be read.
        idleUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tv_ord_status) != null);
        return list.getChildAt(0);
    }

    /** The order list as the storage screen's order icon opens it, and the detail of its first row. */
    private CloudOrderDetailsActivity detailOfFirstOrder() throws Exception {
        // The list gets the same device extra as the storage screen, with its class swapped.
        CloudOrderActivity orders = open(CloudOrderActivity.class, storageIntent().setClass(app, CloudOrderActivity.class));
        row(orders).performClick();
        Intent detail = shadowOf(orders).getNextStartedActivity();
        assertEquals(CloudOrderDetailsActivity.class.getName(), detail.getComponent().getClassName());
        return open(CloudOrderDetailsActivity.class, detail);
    }

    @Test
    public void ordersListAndDetailShowTheUnpaidOrderCountingDown() throws Exception {
        servers.call(servers.token, "app/api/payApi/createGoogleOrder?productId=" + productId("cloud_7d_year") + "&devicesCode=" + code);
        CloudOrderActivity orders = open(CloudOrderActivity.class, storageIntent().setClass(app, CloudOrderActivity.class));
        android.view.View row = row(orders);
        assertEquals(orders.getString(R.string.NAX_text_143), ((TextView) row.findViewById(R.id.tv_ord_status)).getText().toString());
        // The countdown must read 29:00 to 29:59 or exactly 30:00, so the order was made less than
        // a minute before the row was bound.
        assertTrue(((TextView) row.findViewById(R.id.tv_ord_pay_time)).getText().toString().matches(" (29:[0-5]\\d|30:00) left to pay"));
        assertFalse(row.findViewById(R.id.btn_ord_operate).isShown());

        row.performClick();
        Intent detail = shadowOf(orders).getNextStartedActivity();
        CloudOrderDetailsActivity d = open(CloudOrderDetailsActivity.class, detail);
        assertEquals(d.getString(R.string.NAX_text_143), text(d, R.id.tv_ord_status));
        assertEquals(servers.cloud.api().orders().get(0).get("id").getAsString(), text(d, R.id.tv_ord_number));
        // In the detail only the leading minutes, 29 or 30, are checked.
        assertTrue(text(d, R.id.tv_ord_pay_time_hint).startsWith("29:") || text(d, R.id.tv_ord_pay_time_hint).startsWith("30:"));
    }

    @Test
    public void anUnpaidGooglePlayOrdersDetailOffersToPayNow() throws Exception {
        servers.call(servers.token, "app/api/payApi/createGoogleOrder?productId=" + productId("cloud_7d_year") + "&devicesCode=" + code);
        CloudOrderDetailsActivity d = detailOfFirstOrder();
        // For an unpaid Play order the button reads NAX_text_137, and its tap opens the payment
        // dialog without an agreement step.
        assertTrue(d.findViewById(R.id.btn_ord_operate).isShown());
        assertEquals(d.getString(R.string.NAX_text_137), text(d, R.id.btn_ord_operate));
        d.findViewById(R.id.btn_ord_operate).performClick();
        assertTrue(dialog() instanceof CloudPkgPaymentDialog);
    }

    @Test
    public void theOrderTabsFilterByState() throws Exception {
        servers.call(servers.token, "app/api/payApi/createGoogleOrder?productId=" + productId("cloud_7d_year") + "&devicesCode=" + code);
        // Five milliseconds apart, so the paid order's creation time is strictly later than the
        // unpaid one's.
        Thread.sleep(5);
        paidOrder("cloud_7d_year"); // the newest, first on the list of all orders
        CloudOrderActivity orders = open(CloudOrderActivity.class, storageIntent().setClass(app, CloudOrderActivity.class));
        assertEquals(orders.getString(R.string.NAX_text_267), ((TextView) row(orders).findViewById(R.id.tv_ord_status)).getText().toString());
        TabLayout tabs = orders.findViewById(R.id.tabLayout);
        assertEquals(orders.getString(R.string.NAX_text_143), tabs.getTabAt(2).getText().toString());
        // The third tab, labelled like the unpaid status, is clicked through its view; the first
        // row must then show the unpaid order.
        tabs.getTabAt(2).view.performClick();
        idleUntil(() -> orders.getString(R.string.NAX_text_143).equals(
                ((TextView) row(orders).findViewById(R.id.tv_ord_status)).getText().toString()));
    }

    @Test
    public void anUnpaidOrderCloses30MinutesAfterItWasMade() throws Exception {
        servers.call(servers.token, "app/api/payApi/createGoogleOrder?productId=" + productId("cloud_7d_year") + "&devicesCode=" + code);
        CloudOrderActivity orders = open(CloudOrderActivity.class, storageIntent().setClass(app, CloudOrderActivity.class));
        row(orders).performClick();
        Intent detail = shadowOf(orders).getNextStartedActivity();
        // the same order half an hour on
        com.google.gson.Gson gson = com.syrerix.home.common.util.GsonUtil.get();
        // Round-trips the order extra through the app's Gson to edit createTime, then rebuilds the
        // same bean type for the extra.
        JsonObject o = gson.toJsonTree(detail.getSerializableExtra("order")).getAsJsonObject();
        // 30 * 60 * 1000 + 1000 = 1,801,000 ms, one second past the 30-minute window; int
        // arithmetic suffices because 1,801,000 fits.
        o.addProperty("createTime", o.get("createTime").getAsLong() - 30 * 60 * 1000 - 1000);
        java.io.Serializable order = gson.fromJson(o, com.syrerix.home.bean.CloudOrderBean.DataBean.ListItemBean.class);
        CloudOrderDetailsActivity d = open(CloudOrderDetailsActivity.class, detail.putExtra("order", order));
        // NAX_text_268 with an empty countdown hint is what the detail shows once the window has
        // passed.
        assertEquals(d.getString(R.string.NAX_text_268), text(d, R.id.tv_ord_status));
        assertEquals("", text(d, R.id.tv_ord_pay_time_hint));
    }

    @Test
    public void buyingAgainTellsTheDeviceOnlyWhenTheServerSaysTheOrderIsPaid() throws Exception {
        paidOrder("cloud_7d_year");
        CloudOrderDetailsActivity d = detailOfFirstOrder();
        // A paid order's detail shows NAX_text_267, and its operate button is used below to buy
        // again.
        assertEquals(d.getString(R.string.NAX_text_267), text(d, R.id.tv_ord_status));

        // Play answers unpaid and the server's new order stays unpaid: no command
        payWith(d, R.id.btn_ord_operate, R.id.ll_google_pay);
        // its failure, then the lookup of the order on the server: a failure again
        idleUntil(() -> ShadowToast.shownToastCount() >= 2);
        assertEquals(d.getString(R.string.NAX_text_147), toast());
        assertTrue(commands221().isEmpty());

        // the test marks the next order paid on the server before the app asks for it
        payWith(d, R.id.btn_ord_operate, R.id.ll_google_pay);
        // Polls for up to ten seconds until the server lists three orders, then marks the third
        // one it lists paid.
        long end = System.currentTimeMillis() + 10_000;
        while (servers.cloud.api().orders().size() < 3 && System.currentTimeMillis() < end) Thread.sleep(10);
        servers.cloud.api().setOrderPaidForTest(servers.cloud.api().orders().get(2).get("id").getAsString());
        idleUntil(() -> !commands221().isEmpty());
        assertEquals(d.getString(R.string.NAX_text_148), toast());
        // Exactly one 221 command, so the failed first attempt added none.
        assertEquals(1, commands221().size());
    }

    @Test
    public void aPlayStorePriceIsShownPerDay() {
        CloudStoragePurchaseActivity p = purchaseScreen();
        RecyclerView list = p.findViewById(R.id.recyclerView);
        com.syrerix.home.adapter.CloudPackageAdapter adapter = (com.syrerix.home.adapter.CloudPackageAdapter) list.getAdapter();
        // Google Play's price of a 7-day plan: US$19.90, in micros
        adapter.getItem(0).setFormattedPrice("US$19.90");
        adapter.getItem(0).setPriceAmountMicros(19_900_000L);
        adapter.notifyItemChanged(0);
        // Idles the main looper so the changed row is rebound before its tip is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView tip = list.getChildAt(0).findViewById(R.id.tvCloudPriceTip);
        // 19,900,000 micros is 19.90, over 7 days 2.842857..., shown to three places as 2.843; the
        // expected text is built with String.format too, so its decimal separator follows the same
        // default locale.
        assertEquals(String.format("%.3f", 2.843) + "/" + p.getString(R.string.day), tip.getText().toString());
    }

    @Test
    public void aWeChatPaymentCancelledInWeChatIsShownAsFailed() throws Exception {
        CloudStoragePurchaseActivity p = purchaseScreen();
        // the China build shows the WeChat row (this build shows Google's); its click is the same
        payWith(p, R.id.btnPayment, R.id.ll_wechat_pay);
        // Waits until the order exists and Config.GO_TO_WECHAT_TYPE reads "pay" before the
        // simulated answer is sent.
        idleUntil(() -> !servers.cloud.api().orders().isEmpty() && "pay".equals(com.syrerix.home.common.config.Config.GO_TO_WECHAT_TYPE));
        assertEquals("wxPay", servers.cloud.api().orders().get(0).get("orderType").getAsString());
        // A user-cancel answer whose prepayId is the server's order id, packed into a Bundle and
        // delivered by opening the entry activity with the intent TestServers.fromWeChat builds.
        com.tencent.mm.opensdk.modelpay.PayResp resp = new com.tencent.mm.opensdk.modelpay.PayResp();
        resp.errCode = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.prepayId = servers.cloud.api().orders().get(0).get("id").getAsString();
        android.os.Bundle b = new android.os.Bundle();
        resp.toBundle(b);
        open(com.syrerix.home.wxapi.WXPayEntryActivity.class, TestServers.fromWeChat(com.syrerix.home.wxapi.WXPayEntryActivity.class, b));
        idleUntil(() -> p.getString(R.string.NAX_text_147).equals(toast()));
        // The cancel leaves the order unpaid and sends the device nothing.
        assertEquals("0", servers.cloud.api().orders().get(0).get("state").getAsString());
        assertTrue(commands221().isEmpty());
    }

    @Test
    public void anAlipayPaymentWithoutAlipayIsShownAsFailed() throws Exception {
        CloudStoragePurchaseActivity p = purchaseScreen();
        // the China build's Alipay row; the served SDK without Alipay's app answers unpaid
        payWith(p, R.id.btnPayment, R.id.ll_ali_pay);
        idleUntil(() -> p.getString(R.string.NAX_text_147).equals(toast()));
        assertEquals("aliPay", servers.cloud.api().orders().get(0).get("orderType").getAsString());
        assertEquals("0", servers.cloud.api().orders().get(0).get("state").getAsString());
    }

    @Test
    public void theOlderPurchaseScreenBuysThroughPlayAndStaysUnpaid() throws Exception {
        // The older screen is opened directly with the device extra and goes through the same
        // agreement and payment dialogs.
        CloudPurchaseActivity p = open(CloudPurchaseActivity.class, storageIntent().setClass(app, CloudPurchaseActivity.class));
        RecyclerView list = p.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        payWith(p, R.id.btnPayment, R.id.ll_google_pay);
        idleUntil(() -> p.getString(R.string.NAX_text_147).equals(toast()));
        assertEquals("googlePlay", servers.cloud.api().orders().get(0).get("orderType").getAsString());
        assertEquals("0", servers.cloud.api().orders().get(0).get("state").getAsString());
    }

    @Test
    public void theGooglePayTestScreenIsAnsweredUnpaid() {
        TestGooglePayActivity t = open(TestGooglePayActivity.class, new Intent(app, TestGooglePayActivity.class));
        // Tapping go-pay must end in the same failure toast, NAX_text_147.
        t.findViewById(R.id.btnGoPay).performClick();
        idleUntil(() -> t.getString(R.string.NAX_text_147).equals(toast()));
    }
}
