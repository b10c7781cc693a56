/*
 * Runs the real sign-in screen against the local cloud server replacement: email and phone code
 * sign-in, a refused code, guest sign-in, the Google and WeChat replies, and the agreement links.
 * Each test gets a fresh server and a newly set-up LoginActivity. The helpers type into and click
 * that screen's views, confirm the latest dialog and pop the next started screen. Success is
 * checked on both sides: the screen finishes and starts MainActivity, and the token stored under
 * "tocket" resolves on the server to the user id of the account that was typed.
 */
package com.syrerix.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.util.SysLanguageHelper;
import com.syrerix.home.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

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

import android.os.Bundle;

/** Sign-in (jobs 2 and 3): the real LoginActivity against the cloud server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private TestServers servers;
    /**
     * The controller is kept as well as the activity because a language change recreates the
     * activity; login is then read again from controller.get().
     */
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        servers = TestServers.start();
        // as SplashActivity opens it when no session is stored
        controller = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup();
        login = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        servers.stop();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private void click(int id) {
        login.findViewById(id).performClick();
    }

    private static void confirmDialog() {
        // getLatestDialog returns only the last dialog shown, so calls made one after another
        // confirm stacked dialogs in the order they appear. The call fails if that dialog is no
        // longer showing.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.btnConfirm).performClick();
    }

    private String startedScreen() {
        // getNextStartedActivity consumes the intent, so a second call returns the next one or
        // null. null means no screen was started.
        Intent next = shadowOf(login).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void emailCodeSignInAfterTheAgreementTickStoresTheSessionAndOpensMain() {
        String email = "anna@example.com";
        type(R.id.etAccountNumber, email);
        click(R.id.btnGetCode);
        Button getCode = login.findViewById(R.id.btnGetCode);
        // The wait ends once the button shows a countdown ending in "s"; only then is the code
        // read straight from the server's records.
        TestServers.idleUntil(() -> getCode.getText().toString().endsWith("s"));
        String code = servers.cloud.api().codeFor(email);
        assertNotNull(code);
        // Waiting for "59s" and then "58s" shows the countdown keeps ticking. The click between
        // them must not issue a new code, so the server still holds the first one.
        TestServers.idleUntil(() -> getCode.getText().toString().equals("59s"));
        click(R.id.btnGetCode);   // no second code while counting down
        TestServers.idleUntil(() -> getCode.getText().toString().equals("58s"));
        assertEquals(code, servers.cloud.api().codeFor(email));

        type(R.id.etVerifyCode, code);
        click(R.id.btnLogin);
        // the agreement is not ticked yet: its dialog comes first, and confirming it ticks it
        assertNull(startedScreen());
        confirmDialog();
        TestServers.idleUntil(() -> login.isFinishing());

        assertEquals(MainActivity.class.getName(), startedScreen());
        // The session token sits under the key "tocket". The server resolves it to the account's
        // user id, "userid" stores that same id, and "touristToken" stays empty for an account
        // sign-in.
        String token = SharedPreUtil.getString(login, "tocket", "");
        String userId = servers.cloud.api().userIdByAccount(email);
        assertEquals(userId, servers.cloud.api().userIdByToken(token));
        assertEquals(userId, SharedPreUtil.getString(login, "userid", ""));
        assertEquals("", SharedPreUtil.getString(login, "touristToken", ""));
    }

    @Test
    public void aWrongCodeIsRefusedByTheServerAndShown() {
        click(R.id.ivCheckbox);
        type(R.id.etAccountNumber, "bob@example.com");
        click(R.id.btnGetCode);
        TestServers.idleUntil(() -> servers.cloud.api().codeFor("bob@example.com") != null);
        // Takes whichever of the two six-digit strings the server did not issue, so the code is
        // wrong whatever was sent.
        String wrong = servers.cloud.api().codeFor("bob@example.com").equals("000000") ? "111111" : "000000";
        type(R.id.etVerifyCode, wrong);
        click(R.id.btnLogin);
        // The refusal shows as a toast in the app's own string. After it no screen starts, no
        // token is stored and the server has no user for the account.
        TestServers.idleUntil(() -> login.getString(R.string.NAX_text_763).equals(ShadowToast.getTextOfLatestToast()));

        assertNull(startedScreen());
        assertEquals("", SharedPreUtil.getString(login, "tocket", ""));
        assertNull(servers.cloud.api().userIdByAccount("bob@example.com"));
    }

    @Test
    public void thisBuildAsksForAnEmailAddressWhereAPhoneNumberIsTyped() {
        click(R.id.ivCheckbox);
        type(R.id.etAccountNumber, "13812345678");
        click(R.id.btnGetCode);
        // The toast is checked without any wait, so it is shown on the click itself, before any
        // server call.
        assertEquals(login.getString(R.string.NAX_text_313), ShadowToast.getTextOfLatestToast());
        type(R.id.etVerifyCode, "123456");
        click(R.id.btnLogin);
        TestServers.idleUntil(() -> true);
        // Neither a code nor a user exists on the server for the number.
        assertNull(servers.cloud.api().codeFor("13812345678"));
        assertNull(servers.cloud.api().userIdByAccount("13812345678"));
        assertNull(startedScreen());
    }

    @Test
    public void phoneCodeSignInAfterChoosingChineseOnTheSignInScreen() {
        click(R.id.llChangeLanguage);
        // The language screen is built from the intent that the click on the sign-in screen
        // started.
        ActivityController<LanguageSettingActivity> lc = Robolectric.buildActivity(LanguageSettingActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        RecyclerView list = lc.get().findViewById(R.id.rvLanguage);
        // Only rows laid out as children of the list are searched. The row whose label reads "中文"
        // gets the click.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvLanguage)).getText().toString().equals("中文")) row.performClick();
        }
        // Choosing a language recreates the open screens, so the controller now holds a new
        // activity. The old reference would point at the ended one, which is why login is read
        // again below.
        TestServers.idleUntil(() -> controller.get() != login);   // the open screens are recreated in it
        lc.pause().stop().destroy();                               // back to the sign-in screen
        login = controller.get();

        // After the switch a phone number is accepted, unlike in the email-only test above.
        String phone = "13812345678";
        type(R.id.etAccountNumber, phone);
        click(R.id.btnGetCode);
        TestServers.idleUntil(() -> servers.cloud.api().codeFor(phone) != null);
        type(R.id.etVerifyCode, servers.cloud.api().codeFor(phone));
        // Here the agreement is ticked after the code is typed but before login, so no agreement
        // dialog comes up.
        click(R.id.ivCheckbox);
        click(R.id.btnLogin);
        TestServers.idleUntil(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), startedScreen());
        assertEquals(servers.cloud.api().userIdByAccount(phone),
                servers.cloud.api().userIdByToken(SharedPreUtil.getString(login, "tocket", "")));
    }

    @Test
    public void guestSignInRegistersThenReusesTheGuestToken() {
        // Guest sign-in shows two dialogs in turn, the agreement and then the guest tips; each
        // confirmDialog takes the latest one.
        click(R.id.llTouristLogin);
        confirmDialog();          // the agreement
        confirmDialog();          // the guest tips
        TestServers.idleUntil(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), startedScreen());
        // The guest token is stored twice, under "touristToken" and as the session under "tocket",
        // and the server knows it as a user.
        String guest = SharedPreUtil.getString(login, "touristToken", "");
        assertEquals(guest, SharedPreUtil.getString(login, "tocket", ""));
        assertNotNull(servers.cloud.api().userIdByToken(guest));
    }

    @Test
    public void googleSignInOfAnAccountWithoutPhoneBindsAnEmailThenOpensMain() throws Exception {
        click(R.id.ivCheckbox);
        click(R.id.btnGoogleLogin);
        // The Google sign-in intent is taken from the started-for-result list. The same intent is
        // passed back to receiveResult so the screen can match the result to its request.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        assertNotNull(signIn);

        // Google's sign-in screen answers with the account the user picked
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-4711\",\"email\":\"gina@example.com\","
                + "\"expirationTime\":\"9999999999\",\"obfuscatedIdentifier\":\"g-4711\",\"grantedScopes\":[\"email\"]}");
        // The account, built from JSON with an id, an email, an expiry and the email scope, comes
        // back under the googleSignInAccount extra with RESULT_OK.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        // This account has no phone, so the screen starts LoginBindAccountActivity for a result
        // instead of finishing.
        TestServers.idleUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent bindIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(LoginBindAccountActivity.class.getName(), bindIntent.getComponent().getClassName());

        ActivityController<LoginBindAccountActivity> bc = Robolectric.buildActivity(LoginBindAccountActivity.class, bindIntent).setup();
        LoginBindAccountActivity bind = bc.get();
        ((EditText) bind.findViewById(R.id.etAccount)).setText("gina@example.com");
        bind.findViewById(R.id.btnGetCode).performClick();
        TestServers.idleUntil(() -> servers.cloud.api().codeFor("gina@example.com") != null);
        // a wrong code's answer is told in the app's own text, as on the sign-in screen
        ((EditText) bind.findViewById(R.id.etCode)).setText("12345");
        // The five-digit "12345" is refused, and the same toast as on the sign-in screen appears;
        // the server's real code then binds the account.
        bind.findViewById(R.id.btnBind).performClick();
        TestServers.idleUntil(() -> bind.getString(R.string.NAX_text_763).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) bind.findViewById(R.id.etCode)).setText(servers.cloud.api().codeFor("gina@example.com"));
        bind.findViewById(R.id.btnBind).performClick();
        TestServers.idleUntil(bind::isFinishing);
        // The bind screen finishes with result code 101. That code and its result intent are
        // handed back to the sign-in screen under the bind intent, and the sign-in screen then
        // finishes into MainActivity.
        assertEquals(101, shadowOf(bind).getResultCode());

        shadowOf(login).receiveResult(bindIntent, 101, shadowOf(bind).getResultIntent());
        TestServers.idleUntil(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), startedScreen());
        String userId = servers.cloud.api().userIdByToken(SharedPreUtil.getString(login, "tocket", ""));
        assertEquals(userId, servers.cloud.api().userIdByAccount("gina@example.com"));
        // After this path "flag" is stored as "1", besides the token of the bound email's user.
        assertEquals("1", SharedPreUtil.getString(login, "flag", ""));
        bc.destroy();
    }

    @Test
    public void weChatReplyReachesTheLoginScreenThroughWXEntryActivity() {
        click(R.id.ivCheckbox);
        // without the WeChat app installed the served SDK sends nothing
        click(R.id.ivWechatLogin);
        // Without WeChat installed the click records nothing. The test sets the static
        // Config.GO_TO_WECHAT_TYPE to "login" itself and resets it to "" at the end, or the value
        // would stay for later tests.
        assertEquals("", Config.GO_TO_WECHAT_TYPE);

        // WeChat's answer to a sign-in, as its app delivers it (what WxUtil.login records when it is there)
        Config.GO_TO_WECHAT_TYPE = "login";
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-code-1";
        Bundle message = new Bundle();
        // SendAuth.Resp.toBundle writes the response, errCode 0 and the code, into the bundle.
        // TestServers.fromWeChat wraps that bundle in an intent for WXEntryActivity, which
        // finishes right after handing it on.
        resp.toBundle(message);
        Intent fromWx = TestServers.fromWeChat(WXEntryActivity.class, message);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWx).setup().get();
        assertTrue(entry.isFinishing());

        // the code goes on to WeChat's token service, which can't be had here: the sign-in fails and says so
        TestServers.idleUntil(() -> "wechat auth un data".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(startedScreen());
        Config.GO_TO_WECHAT_TYPE = "";
    }

    @Test
    public void theAgreementLinksOpenTheirPages() {
        TextView protocol = login.findViewById(R.id.tvProtocol);
        Spanned text = (Spanned) protocol.getText();
        String agreement = "《" + login.getString(R.string.userAgreement) + "》";
        // indexOf plus 1 points one character past the opening 《, inside the bracketed title,
        // where the link's span lies.
        int at = text.toString().indexOf(agreement) + 1;
        // a tap on a character of the link, as LinkMovementMethod hands it on
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(protocol);
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page's URL is the one SysLanguageHelper gives for the user protocol.
        assertEquals(new SysLanguageHelper().getUserProtocol(), page.getStringExtra(WebViewActivity.URL));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The web screen titles itself with the bracketed agreement name, 《 and 》 included.
        assertEquals(agreement, ((TextView) web.findViewById(R.id.appname_title)).getText().toString());
    }
}
