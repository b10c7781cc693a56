/*
 * Checks the path a pushed alert takes to the screen. The alert JSON is delivered as if it came
 * from the push service, and the service start that this triggers is captured and run through
 * MyIntentService. The posted notification, its tap target and the saved device code are then read
 * back through Robolectric shadows.
 */
package com.syrerix.home.common.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.syrerix.home.R;
import com.syrerix.home.activity.MessageActivity;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.common.util.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** An alert pushed while the app is closed becomes a notification that opens the device's messages. */
@RunWith(RobolectricTestRunner.class)
public class MyIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPushedAlertIsNotifiedAndOpensTheDevicesMessages() {
        String alert = "{\"wsType\":\"DoorBellAlert\",\"devType\":\"W1\",\"devicesCode\":\"P77\",\"devicesName\":\"Hall\","
                + "\"title\":\"motion\",\"createTime\":1700000000000,\"data\":{\"title\":\"Motion seen\",\"devicesName\":\"Hall\"}}";
        // The push library gets the alert as UTF-8 bytes, and the test relies on it answering by
        // starting a service, whose intent getNextStartedService then returns.
        PushManager.getInstance().deliverMessage(app, alert.getBytes(StandardCharsets.UTF_8));
        Intent push = shadowOf(app).getNextStartedService();
        // Robolectric does not run started services by itself, so the captured intent is fed to a
        // fresh MyIntentService and driven through onCreate and onStartCommand with flags 0 and
        // start id 1.
        Robolectric.buildService(MyIntentService.class, push).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) takes the first posted notification and throws if the service posted none.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // a feeder's alert is titled with the device's name
        assertEquals(app.getString(R.string.NAX_text_765, "Hall"), n.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent reads back the intent wrapped in the PendingIntent, so the tap target is
        // checked without starting any activity.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("P77", ((DeviceListBean.DeviceDataBean) open.getSerializableExtra("device")).getDevicesCode());
        // The device code is also kept in shared preferences under notification_dev_code, and the
        // empty default makes a missing entry fail the comparison.
        assertEquals("P77", SharedPreUtil.getString(app, "notification_dev_code", ""));
    }
}
