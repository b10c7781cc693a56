/*
 * Launches SplashActivity the way the system does and checks where the first start leads. Each
 * test starts TestServers in setUp and stops them in tearDown. It opens the screen through launch,
 * moves the main looper's clock with idle, and reads the agreement dialogs and the next started
 * screen through shownDialog and started. A first run either accepts the agreement and reaches
 * LoginActivity, or declines twice and closes; a run with a stored session goes straight to
 * MainActivity with no dialog.
 */
package com.syrerix.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.dialog.AgreementDialog;
import com.syrerix.home.dialog.AgreementDialog2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start (job 1): the launcher as the system opens it, against the cloud server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestServers servers;

    @Before
    public void setUp() throws Exception {
        servers = TestServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * Resolves the package's launcher intent and asserts it names SplashActivity, so the test also
     * fails if the manifest's launcher entry points elsewhere. setup() then takes the screen
     * through create, start and resume with that intent.
     */
    private SplashActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due within it, so
     * delayed posts such as the dialog's appearance happen without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Only the most recent dialog is checked: it must be of the given class and still showing.
     */
    private static Dialog shownDialog(Class<?> type) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(type.isInstance(d) && d.isShowing());
        return d;
    }

    /**
     * Robolectric removes the intent it returns, so a second call sees the next one or null; null
     * means no screen was started.
     */
    private String started(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstRunAcceptedGoesThroughTheAdSplashToSignIn() {
        SplashActivity splash = launch();
        // 1.1 s of looper time passes before the first agreement dialog is looked up.
        idle(1100);
        shownDialog(AgreementDialog.class).findViewById(R.id.tv_insure).performClick();
        assertTrue(SharedPreUtil.getBoolean(app, "isFirst", false));
        // the ad SDK is started once accepted; its splash loads no ad and the splash goes on
        idle(2100);
        assertTrue(splash.isFinishing());
        assertEquals(LoginActivity.class.getName(), started(splash));
    }

    @Test
    public void declinedTwiceClosesTheApp() {
        SplashActivity splash = launch();
        idle(1100);
        shownDialog(AgreementDialog.class).findViewById(R.id.tv_cancel).performClick();
        // The second dialog is looked up only after 200 ms more, and the first decline alone must
        // not finish the screen.
        idle(200);
        assertFalse(splash.isFinishing());
        shownDialog(AgreementDialog2.class).findViewById(R.id.tv_cancel).performClick();
        assertTrue(splash.isFinishing());
        assertNull(started(splash));
        // Declining leaves the isFirst flag at its default, so the agreement is asked again on the
        // next run.
        assertFalse(SharedPreUtil.getBoolean(app, "isFirst", false));
    }

    @Test
    public void laterRunGoesStraightToMainWithTheStoredSession() throws Exception {
        // A session is stored before launch, which is what sends this run past the agreement
        // dialog.
        servers.signIn("later@example.com");
        SplashActivity splash = launch();
        assertEquals(MainActivity.class.getName(), started(splash));
        assertNull(ShadowDialog.getLatestDialog());
        // the stored session is sent to the server: the user's language is set with it
        TestServers.idleUntil(() -> !servers.cloud.api().user(servers.userId).get("language").isJsonNull());
    }
}
