/*
 * Drives two screens with Robolectric against servers started by TestServers: the all-devices
 * carousel reached from the main screen, and the device chooser used to spend points. Each test
 * sets up accounts and devices on the servers and opens the screen. It then waits with
 * TestServers.idleUntil for server-fed content to reach the views, and checks both the widgets and
 * the records the test cloud holds. The find and row helpers locate list rows by their visible
 * text rather than by position. The fields servers, code and main are not declared here and are
 * inherited from DeviceScreens.
 */
package com.syrerix.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.home.bean.ExchangeItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** All devices with their latest doorbell alerts, the choice back on the main screen (job 5); points spent on a device (job 6). */
@RunWith(RobolectricTestRunner.class)
public class DeviceAllActivityTest extends DeviceScreens {

    /** The text view under v whose text starts with that text, or null. */
    private static TextView find(View v, String text) {
        // Pre-order, depth-first search: the view itself is tested before its children. A prefix
        // match is used, so a label such as "ID:H2C402" still matches when more text follows it.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            // Children are searched in index order and the first hit wins, so when several views
            // match, the earliest one in the tree is returned.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        // Null when neither v nor any descendant matches; the polling lambdas below rely on this
        // to wait for rows that are not bound yet.
        return null;
    }

    /** The list row (the clickable view) holding that text. */
    private static View row(View root, String text) {
        // Climbs from the matched text through its parents to the first ancestor with a click
        // listener, which is the row to click; the result is null when the text is not found.
        View v = find(root, text);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    @Test
    public void theCarouselShowsEachDevicesAlertAndTheChoiceReturnsToTheMainScreen() throws Exception {
        // Set up by hand rather than with start because this test needs two devices; code keeps
        // the first one, H2C401.
        servers = TestServers.start();
        servers.signIn("all@example.com");
        code = servers.bindDevice("H2C401", "H2C");
        servers.bindDevice("H2C402", "H2C");
        // Renaming the second device on the server gives the main screen a distinct label, Garden,
        // that later proves which device was chosen.
        servers.call(servers.token, "app/api/ApiSysDevices/reNameDevice?devicesCode=H2C402&newName=Garden");
        // The alert is raised for H2C402 only, so H2C401's state text must stay empty.
        servers.cloud.api().deviceAlert("H2C402", "门铃通知", "有人在门前按铃了", null);
        openMain();
        main.findViewById(R.id.tv_all_device).performClick();
        DeviceAllActivity all = next(main, DeviceAllActivity.class);
        View pager = all.findViewById(R.id.deviceListVP);
        // The pager binds rows asynchronously, so the test polls until H2C402's row exists and its
        // state text ends with the alert string.
        TestServers.idleUntil(() -> row(pager, "ID:H2C402") != null
                && ((TextView) row(pager, "ID:H2C402").findViewById(R.id.tv_device_state)).getText().toString()
                .endsWith(all.getString(R.string.NAX_text_504)));
        assertTrue(all.findViewById(R.id.menu_notification).isSelected());
        // only the current device's row is ticked
        ImageView a = row(pager, "ID:H2C401").findViewById(R.id.iv_device_select), b = row(pager, "ID:H2C402").findViewById(R.id.iv_device_select);
        // Comparing the constant state of the drawable's current layer tells ticked from unticked
        // rows without knowing their image resources.
        assertNotEquals(a.getDrawable().getCurrent().getConstantState(), b.getDrawable().getCurrent().getConstantState());
        assertEquals("", ((TextView) row(pager, "ID:H2C401").findViewById(R.id.tv_device_state)).getText().toString());

        row(pager, "ID:H2C402").performClick();
        // Clicking a row finishes the carousel with result code 115; after back, the main screen
        // must show Garden.
        assertEquals(115, shadowOf(all).getResultCode());
        back(main, all);
        TestServers.idleUntil(() -> ((TextView) shown(main.getWindow().getDecorView(), R.id.tv_device_name)).getText().toString().equals("Garden"));
    }

    @Test
    public void pointsBuyCloudDaysForTheChosenDeviceWhileTheyLast() throws Exception {
        start("points@example.com", "H2C403", "H2C");
        servers.call(servers.token, "app/api/ApiAppUserPoints/signIn");
        // The item reaches the chooser as the extra "ExchangeItemBean"; the checks below expect
        // one exchange to use every point the sign-in call earned.
        ExchangeItemBean item = new ExchangeItemBean("2", "Cloud storage", "3", "", 10, 1, "device");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectDevicesActivity.class).putExtra("ExchangeItemBean", item);
        SelectDevicesActivity select = open(Robolectric.buildActivity(SelectDevicesActivity.class, intent));
        // Window focus is simulated directly, and the list is awaited only after it.
        select.onWindowFocusChanged(true);
        RecyclerView list = select.findViewById(R.id.recyclerView);
        TestServers.idleUntil(() -> row(list, select.getString(R.string.NAX_text_46)) != null);
        row(list, select.getString(R.string.NAX_text_46)).performClick();
        latest().findViewById(R.id.btn_confirm).performClick();
        TestServers.idleUntil(select::isFinishing);
        assertEquals(101, shadowOf(select).getResultCode());
        assertEquals(0, servers.cloud.api().user(servers.userId).get("points").getAsInt());
        // 2 * 86_400_000 ms is two days, so the device's cloud end must lie more than two days
        // past now.
        assertTrue(servers.cloud.api().device(code).get("cloudEnd").getAsLong() > System.currentTimeMillis() + 2 * 86_400_000L);

        // no points left: the server refuses and the screen stays
        SelectDevicesActivity again = open(Robolectric.buildActivity(SelectDevicesActivity.class, intent));
        again.onWindowFocusChanged(true);
        RecyclerView list2 = again.findViewById(R.id.recyclerView);
        TestServers.idleUntil(() -> row(list2, again.getString(R.string.NAX_text_46)) != null);
        row(list2, again.getString(R.string.NAX_text_46)).performClick();
        latest().findViewById(R.id.btn_confirm).performClick();
        // The refusal leaves the screen open, so there is no finish to wait for and the test polls
        // the latest toast instead.
        TestServers.idleUntil(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!again.isFinishing());
    }
}
