/*
 * Drives the account and app-settings screens under Robolectric against servers started for each
 * test, clicking their views and checking both what the screen shows and what the server then
 * holds. setUp starts the servers and signs one user in, so every screen opened later finds a
 * session. Each test opens its activities through open, which records their controllers, and
 * tearDown destroys those before stopping the servers. Work that finishes on another thread or
 * after a server reply is waited for with TestServers.idleUntil on a condition. Dialog steps read
 * ShadowDialog.getLatestDialog, so each must follow the click that shows that dialog.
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
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The account and app-settings jobs through their screens, against the cloud server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Started afresh in setUp for every test and stopped in tearDown.
     */
    private TestServers servers;
    /**
     * The sign-in reply; its userId names the server user whose googleId the Google test checks.
     */
    private JsonObject me;

    @Before
    public void setUp() throws Exception {
        servers = TestServers.start();
        me = servers.signIn("ann@example.com");
    }

    @After
    public void tearDown() {
        // the screens leave (off the EventBus, out of the open-screen list) before the next test
        for (org.robolectric.android.controller.ActivityController<?> c : opened) {
            // Skips controllers whose activity is already destroyed, so no lifecycle is driven a
            // second time.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        servers.stop();
    }

    /**
     * Filled by open in the order screens are opened; tearDown walks it to close them all.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * views can be found and clicked at once; Robolectric does not start activities on its own, so
     * a test passes the captured intent back in here.
     */
    private <T extends Activity> T open(Class<T> c, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static void pass(long ms) {
        // Advances the main looper's clock by ms, running every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView and NullPointerException if the
        // view is absent.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        // Takes the dialog shown last, so it must come right after the click that opens a
        // confirmation.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btnConfirm).performClick();
    }

    @Test
    public void linkedAccounts_bindAndUnbindGoogle() throws Exception {
        // With no Google account bound, the status reads NAX_text_332; binding turns it into
        // NAX_text_331.
        AccountAssociationActivity a = open(AccountAssociationActivity.class, new Intent());
        idleUntil(() -> a.findViewById(R.id.llPage).getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.NAX_text_332), text(a, R.id.tvGoogleLoginStatus));

        a.findViewById(R.id.llGoogleLogin).performClick();
        // The row starts sign-in for a result; the intent is captured here and answered below.
        ShadowActivity.IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(signIn);
        // Google's sign-in answers with the account it signed in (its service is not rebuilt).
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-4711\",\"email\":\"ann@gmail.example\","
                + "\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}");
        // A success status and the account go under the two extras; receiveResult hands them to
        // the activity with RESULT_OK.
        Intent data = new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount", account);
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_OK, data);
        String userId = me.get("userId").getAsString();
        idleUntil(() -> a.getString(R.string.NAX_text_331).equals(text(a, R.id.tvGoogleLoginStatus)));
        // The server now holds the id from the account JSON, g-4711, for this user.
        assertEquals("g-4711", servers.cloud.api().user(userId).get("googleId").getAsString());

        Thread.sleep(1050); // the screen takes one tap a second (BaseActivity.canStartLauncher, on the wall clock)
        a.findViewById(R.id.llGoogleLogin).performClick();
        // On a bound account the same row asks before unbinding; confirm clicks its button, then
        // the status and the server's googleId return to unbound and JSON null.
        confirm();
        idleUntil(() -> a.getString(R.string.NAX_text_332).equals(text(a, R.id.tvGoogleLoginStatus)));
        assertTrue(servers.cloud.api().user(userId).get("googleId").isJsonNull());
    }

    @Test
    public void signOut_dropsTheSessionAndThePushId() throws Exception {
        // Registers the push client id first, so the test can see sign-out clear it on the server.
        servers.call(servers.token, "app/api/UniPush/setCID?cid=" + com.syrerix.home.common.config.Config.CID);
        SettingActivity a = open(SettingActivity.class, new Intent().putExtra("settingType", "setting"));
        // In "setting" mode the remove-account button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.btnRemoveAccount).getVisibility());
        a.findViewById(R.id.btnSignOut).performClick();
        confirm();
        // Read right after confirm without waiting: the stored token under "tocket" is emptied at
        // once, while the server's cid is cleared later and is waited for below.
        assertEquals("", SharedPreUtil.getString("tocket", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        idleUntil(() -> servers.cloud.api().user(servers.userId).get("cid").isJsonNull());
    }

    @Test
    public void deleteAccount_withTheCodeSentToTheMail() {
        SettingActivity a = open(SettingActivity.class, new Intent().putExtra("settingType", "securitySetting"));
        // In "securitySetting" mode the scroll view is hidden and the remove-account button is
        // shown.
        assertEquals(View.GONE, a.findViewById(R.id.scrollView).getVisibility());
        a.findViewById(R.id.btnRemoveAccount).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("ann@example.com", ((TextView) d.findViewById(R.id.tvAccountNumber)).getText().toString());
        d.findViewById(R.id.tvVerifyCode).performClick();
        // Waits for both the code the server issued for this mail and the changed button label, so
        // the code read on the next line is not null.
        idleUntil(() -> servers.cloud.api().codeFor("ann@example.com") != null
                && ((TextView) d.findViewById(R.id.tvVerifyCode)).getText().toString().endsWith("s"));
        ((EditText) d.findViewById(R.id.etVerifyCode)).setText(servers.cloud.api().codeFor("ann@example.com"));
        d.findViewById(R.id.btnConfirm).performClick();
        // The user is gone from the server first; the screen then finishes and starts the login
        // screen.
        idleUntil(() -> servers.cloud.api().user(servers.userId) == null);
        idleUntil(a::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SharedPreUtil.getString("tocket", ""));
    }

    @Test
    public void about_updateCheckSwitchesAndAgreements() {
        String pkgUrl = servers.cloud.baseUrl() + "files/home-1.1.0.apk";
        // The server offers 1.1.0 with this package URL and note text; the app itself reports
        // 1.0.0, so 1.1.0 is newer.
        servers.cloud.api().setAppVersion("1.1.0", pkgUrl, "Faster live view", false);
        AboutActivity a = open(AboutActivity.class, new Intent());
        assertEquals("Version 1.0.0", text(a, R.id.appversion));

        // The view with id feedback_button opens the update dialog here.
        a.findViewById(R.id.feedback_button).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView notes = d.findViewById(R.id.recyclerView);
        // One note row, from the note text set above.
        idleUntil(() -> notes.getChildCount() == 1);
        assertEquals("Faster live view", ((TextView) notes.getChildAt(0).findViewById(R.id.tv_version_update_content)).getText().toString());
        // The update button starts ACTION_VIEW on the package URL the server gave.
        d.findViewById(R.id.btn_version_update).performClick();
        Intent download = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(pkgUrl, download.getDataString());

        // Each switch click stores "0" under its own key right away.
        a.findViewById(R.id.switch_adp).performClick();
        a.findViewById(R.id.switch_bluetooth).performClick();
        assertEquals("0", SharedPreUtil.getString("adpState", ""));
        assertEquals("0", SharedPreUtil.getString("bluetoothState", ""));

        a.findViewById(R.id.terms_and_conditions).performClick();
        Intent terms = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        // The terms link opens WebViewActivity with the URL that SysLanguageHelper.getUserProtocol
        // returns.
        assertEquals(new com.syrerix.home.common.util.SysLanguageHelper().getUserProtocol(), terms.getStringExtra(WebViewActivity.URL));
    }

    @Test
    public void language_pickedFromSettings_toldToTheServer() {
        SettingActivity setting = open(SettingActivity.class, new Intent().putExtra("settingType", "setting"));
        setting.findViewById(R.id.rlSystemLanguage).performClick();
        // The setting screen starts the language list for a result; the test opens that intent
        // itself.
        Intent next = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(LanguageSettingActivity.class.getName(), next.getComponent().getClassName());
        LanguageSettingActivity a = open(LanguageSettingActivity.class, next);
        RecyclerView list = a.findViewById(R.id.rvLanguage);
        View english = null;
        // Only rows laid out as children are searched; if none starts with "English", english
        // stays null and the click below throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvLanguage)).getText().toString().startsWith("English")) english = row;
        }
        english.performClick();
        // Stored locally as "en" at once; the server receives "en_GB", which is waited for.
        assertEquals("en", SharedPreUtil.getString("languageCode", ""));
        idleUntil(() -> "en_GB".equals(servers.cloud.api().user(servers.userId).get("language").getAsString()));
        // A fresh setting screen reads the stored choice back both for its label and for its
        // resources' locale.
        SettingActivity again = open(SettingActivity.class, new Intent().putExtra("settingType", "setting"));
        assertEquals("English（英文）", text(again, R.id.tvSlSwitch));
        assertEquals("en", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /**
     * Matches the whole label exactly, among laid-out children only; throws AssertionError if no
     * row matches.
     */
    private static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(id)).getText().toString().equals(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void help_menuAndAnswerFromTheServer() {
        HelpFeedbackActivity a = open(HelpFeedbackActivity.class, new Intent());
        RecyclerView menus = a.findViewById(R.id.rvHelp);
        RecyclerView questions = a.findViewById(R.id.rvProblem);
        // Waits for the server's one menu and two questions to be listed.
        idleUntil(() -> menus.getChildCount() == 1 && questions.getChildCount() == 2);
        row(menus, R.id.tv_help_title, "Common questions").performClick();
        // The click goes to help_item inside the row, not to the row itself.
        row(questions, R.id.tv_help_title, "No notifications arrive").findViewById(R.id.help_item).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HelpDetailsActivity.class.getName(), next.getComponent().getClassName());
        HelpDetailsActivity details = open(HelpDetailsActivity.class, next);
        assertEquals("No notifications arrive", text(details, R.id.tv_title));
        // The title comes from the intent at once; the answer text arrives from the server later.
        idleUntil(() -> text(details, R.id.tvContent).startsWith("Turn on app push"));

        a.findViewById(R.id.btnFeedback).performClick();
        assertEquals(SubmitFeedbackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedback_withTwoPicturesUploaded() throws Exception {
        SubmitFeedbackActivity a = open(SubmitFeedbackActivity.class, new Intent());
        a.findViewById(R.id.ll_choose_pic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // Two small files in a fresh temporary directory; the ClipData is made with the first item
        // and the second is added, as a multi-pick result.
        java.io.File dir = java.nio.file.Files.createTempDirectory("pics").toFile();
        android.content.ClipData clip = null;
        for (String name : new String[]{"one.jpg", "two.jpg"}) {
            java.io.File f = new java.io.File(dir, name);
            java.nio.file.Files.write(f.toPath(), ("picture " + name).getBytes());
            android.content.ClipData.Item item = new android.content.ClipData.Item(Uri.fromFile(f));
            if (clip == null) clip = new android.content.ClipData("pics", new String[]{"image/jpeg"}, item);
            else clip.addItem(item);
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        RecyclerView pictures = a.findViewById(R.id.recyclerView);
        // The adapter holds one item more than the two pictures, and the server must have received
        // both uploads.
        idleUntil(() -> pictures.getAdapter().getItemCount() == 3 && servers.cloud.api().files().size() == 2);

        ((EditText) a.findViewById(R.id.et_feedback_txt)).setText("The feeder jams");
        // "The feeder jams" has 15 characters against a limit of 200.
        assertEquals("15/200", text(a, R.id.tvFeedbackCount));
        a.findViewById(R.id.btn_submit_feedback).performClick();
        idleUntil(a::isFinishing);
        JsonObject sent = servers.cloud.api().feedback().get(0);
        assertEquals("The feeder jams", sent.get("content").getAsString());
        assertEquals(servers.userId, sent.get("appUserId").getAsString());
        // The picture URLs are sent as one comma-joined string, each pointing under the server's
        // files/ path.
        String[] imgs = sent.get("imgs").getAsString().split(",");
        assertEquals(2, imgs.length);
        for (String url : imgs) assertTrue(url, url.startsWith(servers.cloud.baseUrl() + "files/"));
    }

    @Test
    public void personalisedAds_switch() {
        SettingActivity setting = open(SettingActivity.class, new Intent().putExtra("settingType", "setting"));
        setting.findViewById(R.id.rlSystemSuggest).performClick();
        PersonalizationManageActivity a = open(PersonalizationManageActivity.class, shadowOf(setting).getNextStartedActivityForResult().intent);
        com.syrerix.home.common.view.MySwitch sw = a.findViewById(R.id.mySwitch);
        // Starts unchecked; one click checks it and stores "1" under PersonalRecommend.
        assertFalse(sw.isChecked());
        sw.performClick();
        assertTrue(sw.isChecked());
        assertEquals("1", SharedPreUtil.getString("PersonalRecommend", ""));
    }

    @Test
    public void permissionsPage_asksForTheMissingOne() {
        SystemPowerActivity a = open(SystemPowerActivity.class, new Intent());
        // each of the five rows holds its name and, beside it, its state; no caption is left over
        int[][] rows = {{R.id.rlDevice, R.id.tvDeviceSwitch}, {R.id.rlLocation, R.id.tvLocation},
                {R.id.rlMicrophone, R.id.tvMicrophone}, {R.id.rlNotice, R.id.tvNotice}, {R.id.rlPhoto, R.id.tvPhoto}};
        for (int[] r : rows) {
            android.graphics.Rect row = new android.graphics.Rect(), state = new android.graphics.Rect();
            // getGlobalVisibleRect returns true only for a view visible on screen; the state text
            // must sit inside its row with the row's height.
            assertTrue(a.findViewById(r[0]).getGlobalVisibleRect(row) && a.findViewById(r[1]).getGlobalVisibleRect(state));
            assertTrue(text(a, r[1]), row.contains(state) && row.height() == state.height());
        }
        assertEquals("", text(a, R.id.tvHint));
        String allowed = a.getString(R.string.indexDiscoverBlueAuthority);
        // Without the microphone grant, its state shows the go-to-grant string.
        assertEquals(a.getString(R.string.indexDiscoverBlueGoAuthority), text(a, R.id.tvMicrophone));
        a.findViewById(R.id.rlMicrophone).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        // The permission is granted on the shadow first, so a recheck by the activity agrees with
        // the result passed next.
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        assertEquals(allowed, text(a, R.id.tvMicrophone));
        // The photo row is not touched by the microphone grant.
        assertEquals(a.getString(R.string.indexDiscoverBlueGoAuthority), text(a, R.id.tvPhoto));
    }

    @Test
    public void olderUpdatePrompt_downloadsTheRelease() throws Exception {
        byte[] apk = "release 1.1.0".getBytes();
        // Uploads the bytes as a multipart file with the session token; the reply's data field is
        // the stored file's URL.
        okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("file", "home.apk", okhttp3.RequestBody.create(apk)).build();
        okhttp3.Request req = new okhttp3.Request.Builder().url(servers.cloud.baseUrl() + "app/api/DFSFdfsFile/uploadFile")
                .header("Authorization", servers.token).post(body).build();
        String url;
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(req).execute()) {
            url = com.google.gson.JsonParser.parseString(r.body().string()).getAsJsonObject().get("data").getAsString();
        }
        // A plain activity serves as caller so that the intent VersionActivity.start builds can be
        // captured.
        Activity caller = open(Activity.class, new Intent());
        VersionActivity.start(caller, false, "Faster live view", "1.1.0");
        VersionActivity a = open(VersionActivity.class, shadowOf(caller).getNextStartedActivity());
        assertEquals("V1.1.0", text(a, R.id.tv_version_name));
        assertEquals("Faster live view", text(a, R.id.tv_prompt));
        com.syrerix.home.bean.VersionBean release = new com.syrerix.home.bean.VersionBean();
        release.setAppUrl(url);
        // The listener is static on VersionActivity; here it makes the confirm button download
        // from the uploaded URL.
        VersionActivity.setOnInsureClickListener(() -> a.downApk(release));
        a.findViewById(R.id.tv_insure).performClick();
        assertTrue(a.isFinishing());
        java.io.File saved = new java.io.File(com.syrerix.home.common.util.FileTools.getCacheFile() + "/apk/ipadApp.apk");
        // Done once the file under the cache's apk folder has as many bytes as were uploaded.
        idleUntil(() -> saved.length() == apk.length);
    }
}
