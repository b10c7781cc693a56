/*
 * Runs the account, settings, about, feedback, help, language and permission screens under
 * Robolectric against the cloud server replacement from TestServers, checking toasts, dialogs,
 * started intents and what the server stored. Each test gets fresh servers in setUp. Screens are
 * opened only through open, which records their controllers so tearDown can end every live screen
 * before the servers stop. Waits for server replies go through idleUntil, which runs the main
 * looper until a condition holds.
 */
package com.syrerix.home.activity;

import static com.syrerix.home.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.home.bean.AnyEventType;
import com.syrerix.home.common.util.SharedPreUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;


/**
 * The rules and error paths the account and settings jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    private TestServers servers;

    @Before
    public void setUp() throws Exception {
        servers = TestServers.start();
    }

    @After
    public void tearDown() {
        // the screens leave (off the EventBus, out of the open-screen list) before the next test
        for (org.robolectric.android.controller.ActivityController<?> c : opened) {
            // A screen that is already destroyed is skipped; the rest end in lifecycle order.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        servers.stop();
    }

    /**
     * JUnit makes a new test object for each test, so this list holds only the current test's
     * controllers.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    private <T extends Activity> T open(Class<T> c, Intent intent) {
        // setup() takes the screen through create, start and resume until it is visible, so its
        // views exist on return.
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static String text(View v, int id) {
        // This throws if the id is missing or is not a TextView; it reads the text as shown now,
        // without waiting.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void linkedAccounts_tapBeforeTheStatusArrives_doesNothing() throws Exception {
        servers.signIn("ann@example.com");
        // The session is already stored, so the screen opens signed in, but its linked-accounts
        // status request gets no answer.
        servers.cloud.stop(); // no status reply comes
        AccountAssociationActivity a = open(AccountAssociationActivity.class, new Intent());
        a.findViewById(R.id.llGoogleLogin).performClick();
        // Without a status, the tap only toasts: no sign-in screen starts and the page stays
        // hidden.
        assertEquals(a.getString(R.string.messageLog_CountlessData), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(View.GONE, a.findViewById(R.id.llPage).getVisibility());
    }

    @Test
    public void googleAccountLinkedToAnotherUser_isRefused() throws Exception {
        // bob exists on the server only; his token links Google id g-1 to him, and ann is then
        // signed in and stored in the app.
        String bob = servers.account("bob@example.com").get("token").getAsString();
        servers.call(bob, "app/api/ApiAppUser/bindGoogle?openId=g-1&unionId=g-1&accessToken=x&app=t");
        JsonObject ann = servers.signIn("ann@example.com");
        AccountAssociationActivity a = open(AccountAssociationActivity.class, new Intent());
        idleUntil(() -> a.findViewById(R.id.llPage).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.llGoogleLogin).performClick();
        // An account with the same id g-1 that bob holds, built from JSON through zab.
        com.google.android.gms.auth.api.signin.GoogleSignInAccount account =
                com.google.android.gms.auth.api.signin.GoogleSignInAccount.zab("{\"id\":\"g-1\",\"email\":\"b@gmail.example\","
                        + "\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}");
        // Answers the sign-in request the tap started with a success status and that account.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInStatus", com.google.android.gms.common.api.Status.RESULT_SUCCESS)
                .putExtra("googleSignInAccount", account));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The status row shows NAX_text_332, and the server has left ann's googleId null.
        assertEquals(a.getString(R.string.NAX_text_332), text(a.getWindow().getDecorView(), R.id.tvGoogleLoginStatus));
        assertTrue(servers.cloud.api().user(ann.get("userId").getAsString()).get("googleId").isJsonNull());
    }

    @Test
    public void deleteAccount_wrongCode_keepsTheAccount() throws Exception {
        servers.signIn("ann@example.com");
        // Opened with settingType securitySetting, the page that holds btnRemoveAccount.
        SettingActivity a = open(SettingActivity.class, new Intent().putExtra("settingType", "securitySetting"));
        a.findViewById(R.id.btnRemoveAccount).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Confirming with no code entered only toasts NAX_text_315 and keeps the dialog up.
        d.findViewById(R.id.btnConfirm).performClick();
        assertEquals(a.getString(R.string.NAX_text_315), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        d.findViewById(R.id.tvVerifyCode).performClick();
        // The countdown starting at 60s shows that the code request went through; the server's
        // code for ann is then read.
        idleUntil(() -> text(d.getWindow().getDecorView(), R.id.tvVerifyCode).equals("60s"));
        String code = servers.cloud.api().codeFor("ann@example.com");
        d.findViewById(R.id.tvVerifyCode).performClick(); // counting down: no second code
        // A condition that holds at once makes idleUntil run the main looper a single time before
        // the code is compared.
        idleUntil(() -> true);
        // The code is unchanged, so the tap during the countdown requested none.
        assertEquals(code, servers.cloud.api().codeFor("ann@example.com"));
        ((EditText) d.findViewById(R.id.etVerifyCode)).setText(code.equals("000000") ? "111111" : "000000");
        // The code entered is whichever of 000000 and 111111 differs from the real one, so it is
        // certain to be wrong.
        d.findViewById(R.id.btnConfirm).performClick();
        // The empty-code toast already counts as one; the test waits for the next.
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
        // After the refusal, the user still exists, the screen stays open and the stored token is
        // unchanged.
        assertNotNull(servers.cloud.api().user(servers.userId));
        assertFalse(a.isFinishing());
        assertEquals(servers.token, SharedPreUtil.getString("tocket", ""));
    }

    @Test
    public void guestAccount_isDeletedWithoutACode() throws Exception {
        // A guest is made on the server without a token; its token is stored under all three keys
        // and its phone under phone, forming a guest session.
        JsonObject guest = servers.call(null, "app/api/ApiAppUser/touristRegister?app=t").getAsJsonObject("data");
        for (String k : new String[]{"tocket", "token", "touristToken"}) SharedPreUtil.saveString(org.robolectric.RuntimeEnvironment.getApplication(), k, guest.get("token").getAsString());
        SharedPreUtil.saveString(org.robolectric.RuntimeEnvironment.getApplication(), "phone", guest.get("phone").getAsString());
        SettingActivity a = open(SettingActivity.class, new Intent().putExtra("settingType", "securitySetting"));
        a.findViewById(R.id.btnRemoveAccount).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // For a guest, the dialog shows NAX_text_437 instead of asking for a code, and confirming
        // alone deletes the account.
        assertEquals(a.getString(R.string.NAX_text_437), text(d.getWindow().getDecorView(), R.id.tvDialogContent));
        d.findViewById(R.id.btnConfirm).performClick();
        // Waits until the screen finishes itself after the deletion.
        idleUntil(a::isFinishing);
        // The guest is gone from the server, and touristToken is cleared to empty.
        assertNull(servers.cloud.api().user(guest.get("userId").getAsString()));
        assertEquals("", SharedPreUtil.getString("touristToken", ""));
    }

    @Test
    public void about_noNewerRelease_saysSo() throws Exception {
        servers.signIn("ann@example.com");
        // The server offers version 1.0.0, not forced, so the check must find nothing newer.
        servers.cloud.api().setAppVersion("1.0.0", "", "", false);
        AboutActivity a = open(AboutActivity.class, new Intent());
        a.findViewById(R.id.feedback_button).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Only the newest-version toast appears, and no dialog was ever shown.
        assertEquals(a.getString(R.string.setTing_newest), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void about_forcedUpdate_cannotBeClosed() throws Exception {
        servers.signIn("ann@example.com");
        // Version 2.0.0 with the forced flag set and no package.
        servers.cloud.api().setAppVersion("2.0.0", "", "Required", true);
        AboutActivity a = open(AboutActivity.class, new Intent());
        a.findViewById(R.id.feedback_button).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        // A forced update hides the dismiss icon, so the dialog cannot be closed.
        assertEquals(View.GONE, d.findViewById(R.id.iv_dismiss).getVisibility());
        d.findViewById(R.id.btn_version_update).performClick(); // no package: the fixed download page
        // The update button starts a view intent at the server's fixed download link, and the
        // dialog stays up afterwards.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertTrue(view.getDataString().endsWith("app/api/DFSFdfsFile/dynamicAppDownloadLink"));
        assertTrue(d.isShowing());
    }

    @Test
    public void about_tenQuickTaps_showTheHiddenRows() throws Exception {
        servers.signIn("ann@example.com");
        AboutActivity a = open(AboutActivity.class, new Intent());
        // Nine quick taps are not enough; the tenth reveals the hidden rows, among them system
        // power and the find-new-device switch.
        for (int i = 0; i < 9; i++) a.findViewById(R.id.rl_show_adp).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.rlSystemPower).getVisibility());
        a.findViewById(R.id.rl_show_adp).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlSystemPower).getVisibility());
        // Once shown, the find-new-device switch reads indexDiscoverBlueOpen.
        assertEquals(a.getString(R.string.indexDiscoverBlueOpen), text(a.findViewById(R.id.rlFindNewDevice), R.id.tvFndSwitch));
        a.findViewById(R.id.rlSystemPower).performClick();
        // The system power row starts SystemPowerActivity for a result.
        assertEquals(SystemPowerActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void feedback_needsText_andAtMostFivePictures() throws Exception {
        servers.signIn("ann@example.com");
        SubmitFeedbackActivity a = open(SubmitFeedbackActivity.class, new Intent());
        // Submitting with no text toasts setTing_pleaseEnterYourFeedback.
        a.findViewById(R.id.btn_submit_feedback).performClick();
        assertEquals(a.getString(R.string.setTing_pleaseEnterYourFeedback), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.ll_choose_pic).performClick();
        android.content.ClipData clip = null;
        // Six picked images go into one ClipData, one over the limit of five, as file URIs under
        // /none.
        for (int i = 0; i < 6; i++) {
            android.content.ClipData.Item item = new android.content.ClipData.Item(android.net.Uri.parse("file:///none/" + i + ".jpg"));
            if (clip == null) clip = new android.content.ClipData("pics", new String[]{"image/jpeg"}, item);
            else clip.addItem(item);
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        // Delivered as the result of the picker that the tap started.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // The screen refuses the whole set with the at-most-five toast; no file was uploaded and
        // no feedback was stored.
        assertEquals(a.getString(R.string.select_five_pictures_at_most), ShadowToast.getTextOfLatestToast());
        assertTrue(servers.cloud.api().files().isEmpty());
        assertTrue(servers.cloud.api().feedback().isEmpty());
    }

    @Test
    public void cloudStorageHelp_isItsOwnMenuTree() throws Exception {
        servers.signIn("ann@example.com");
        // The app extra picks the cloud storage question tree; exactly one question must come
        // back, with the expected title.
        HelpFeedbackActivity a = open(HelpFeedbackActivity.class, new Intent().putExtra("app", "云储常见问题"));
        androidx.recyclerview.widget.RecyclerView questions = a.findViewById(R.id.rvProblem);
        idleUntil(() -> questions.getChildCount() == 1);
        assertEquals("When does cloud storage start", text(questions.getChildAt(0), R.id.tv_help_title));
    }

    @Test
    public void helpArticleThatIsGone_showsTheServersWord() throws Exception {
        servers.signIn("ann@example.com");
        // Article id 404 is one the server does not have; the screen keeps the title from the
        // intent and leaves the content empty.
        HelpDetailsActivity a = open(HelpDetailsActivity.class, new Intent().putExtra("id", "404").putExtra("title", "Old"));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Old", text(a.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("", text(a.getWindow().getDecorView(), R.id.tvContent));
    }

    @Test
    public void traditionalChinese_isTaiwanForTheServerTheHelpAndTheScreens() throws Exception {
        servers.signIn("ann@example.com");
        // The stored language zh-rTW maps to zh_TW and zhTW, and the screen opens in Locale.TAIWAN
        // with the language row labelled as expected.
        SharedPreUtil.saveString(org.robolectric.RuntimeEnvironment.getApplication(), "languageCode", "zh-rTW");
        com.syrerix.home.common.util.SysLanguageHelper helper = new com.syrerix.home.common.util.SysLanguageHelper();
        assertEquals("zh_TW", helper.getSysLanguageUnderline());
        assertEquals("zhTW", helper.getLanguageNameFromSystemLanguages());
        AboutActivity a = open(AboutActivity.class, new Intent());
        assertEquals(java.util.Locale.TAIWAN, a.getResources().getConfiguration().getLocales().get(0));
        assertEquals("繁體中文（繁体中文）", text(a.getWindow().getDecorView(), R.id.tvSlSwitch));
    }

    public static class Events {
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void on(AnyEventType e) {
            seen.add(e.getCmd());
        }
    }

    @Test
    public void permissionsBase_asksOnlyForWhatIsMissing_andTellsTheScreens() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            PermissionsActivity a = open(PermissionsActivity.class, new Intent());
            // CAMERA is granted beforehand; RECORD_AUDIO is not.
            shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
            a.checkPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
            org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            // Only the missing permission is requested, under request code 0.
            assertEquals(0, asked.requestCode);
            assertEquals(java.util.Collections.singletonList(android.Manifest.permission.RECORD_AUDIO), java.util.Arrays.asList(asked.requestedPermissions));
            // Both answers are denials, one under code 0 and one under an unrelated code 5; only
            // the code 0 answer posts event_device_permission_change, so seen holds one entry.
            a.onRequestPermissionsResult(0, asked.requestedPermissions, new int[]{-1});
            a.onRequestPermissionsResult(5, asked.requestedPermissions, new int[]{-1});
            assertEquals(java.util.Collections.singletonList("event_device_permission_change"), events.seen);
        } finally {
            // Unregistering in finally keeps the bus from holding this subscriber even when an
            // assertion fails.
            EventBus.getDefault().unregister(events);
        }
    }
}
