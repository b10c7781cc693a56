/*
 * Drives the settings screen's find-new-device row through to the screen it opens, under a session
 * signed in at the local test servers, and checks that turning the switch off is stored. setUp
 * starts a fresh server instance and signs in before each test, and tearDown stops it afterwards,
 * so no account or stored state on the server side carries over between tests.
 */
package com.syrerix.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.view.MySwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** "Find new devices" from the settings: the switch of the nearby-device prompt. */
@RunWith(RobolectricTestRunner.class)
public class FindNewDeviceManageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestServers servers;

    @Before
    public void setUp() throws Exception {
        // start comes before signIn because signIn is a method of the started instance; signing in
        // here means the settings screen opens on a stored session.
        servers = TestServers.start();
        servers.signIn("find@example.com");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void theSettingsRowOpensTheSwitchThatTurnsThePromptOff() {
        // The intent carries settingType set to "setting"; setup takes the screen through create,
        // start and resume, so its views exist and can be clicked.
        ActivityController<SettingActivity> settingCtl = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).putExtra("settingType", "setting")).setup();
        settingCtl.get().findViewById(R.id.rlFindNewDevice).performClick();
        // getNextStartedActivity pops the intent the click recorded; it is reused unchanged to
        // build the switch screen, so any extras the settings screen put on it reach that screen.
        Intent intent = shadowOf(settingCtl.get()).getNextStartedActivity();
        assertEquals(FindNewDeviceManageActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<FindNewDeviceManageActivity> ctl = Robolectric.buildActivity(FindNewDeviceManageActivity.class, intent).setup();
        MySwitch onOff = ctl.get().findViewById(R.id.switch_bluetooth);
        // The switch starts checked. One click unchecks it and writes "0" under bluetoothState;
        // the value is read back with an empty default, so a missing key fails the check.
        assertTrue(onOff.isChecked());
        onOff.performClick();
        assertFalse(onOff.isChecked());
        assertEquals("0", SharedPreUtil.getString(app, "bluetoothState", ""));
        // Both screens are ended, the one opened last first, before tearDown stops the servers.
        ctl.pause().stop().destroy();
        settingCtl.pause().stop().destroy();
    }
}
