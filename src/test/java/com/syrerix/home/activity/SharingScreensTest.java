/*
 * Exercises the sharing screens end to end under Robolectric with native graphics, so bitmaps hold
 * real pixels and QR pictures can be written and read back. The manager makes a share code, either
 * as a QR picture or as an invitation to an account; another account accepts it through the shares
 * API; the lists and main screen then reflect the cloud's share records. setUp signs the manager
 * in, open() records every controller it builds, and tearDown closes them before stopping the
 * servers. Navigation is followed by taking the intent a screen started via started() and building
 * the next activity from it. Checks read the cloud's shares, records and devices directly.
 */
package com.syrerix.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.home.common.util.QRCodeGenerator;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.common.view.MySwitch;
import com.syrerix.home.fragment.SharingListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Sharing a device: the manager's QR code and account share, the share lists, accepting a share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharingScreensTest {
    /**
     * Path prefix of the share endpoints; each call appends a method name and its query.
     */
    private static final String SHARES = "app/api/ApiSysDevices/";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers built by open(), or by hand and added here, so tearDown can pause, stop and
     * destroy each one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private TestServers servers;

    @Before
    public void setUp() throws Exception {
        servers = TestServers.start();
        servers.signIn("manager@example.com");
        // Stored before any screen opens, so every screen built later reads it as true.
        SharedPreUtil.saveBoolean(app, "isPermissionFirst", true);
    }

    @After
    public void tearDown() {
        // Activities are torn down first, then the servers are stopped.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        servers.stop();
    }

    // ---- job 1: the manager shares a device ----

    @Test
    public void theManagerSharesTheQrCode_savedAndShared_andItsCodeAddsTheDevice() throws Exception {
        servers.bindDevice("SHARE-QR", "W1");
        // the manager's choice of an earlier share: no changes
        SharedPreUtil.saveBoolean(app, "share_allow_setting_parameters", false);
        // openManage expects exactly one device in the list here.
        SharingManageActivity manage = openManage("W1", 1);
        assertEquals(View.VISIBLE, manage.findViewById(R.id.llSharingManageFooter).getVisibility());

        manage.findViewById(R.id.llSharingToStorage).performClick();
        // Built by hand rather than with open() so that window focus can be given; it is still
        // added to opened.
        ActivityController<ShareDeviceActivity> c = Robolectric.buildActivity(ShareDeviceActivity.class,
                started(manage, ShareDeviceActivity.class)).setup();
        opened.add(c);
        c.windowFocusChanged(true);
        ShareDeviceActivity qr = c.get();
        assertFalse(((MySwitch) qr.findViewById(R.id.mySwitch)).isChecked());
        // The QR image is drawn asynchronously, so the test waits until the ImageView holds a
        // BitmapDrawable.
        TestServers.idleUntil(() -> ((android.widget.ImageView) qr.findViewById(R.id.iv_share_qrcode)).getDrawable()
                instanceof android.graphics.drawable.BitmapDrawable);

        // saved to the pictures: the picture holds the share code
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Whatever the save writes to that image URI lands in saved, so the picture can be decoded
        // back into its code.
        shadowOf(app.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);
        qr.findViewById(R.id.btn_save).performClick();
        assertEquals(qr.getString(R.string.NAX_text_239), ShadowToast.getTextOfLatestToast());
        // The saved bytes become a bitmap and are read with the scan screen's own decoder; null
        // would mean the picture holds no code.
        String code = ScanActivity.decode(BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size()));
        assertNotNull(code);

        // shared through the system (the picture goes to the temporary folder, on the phone in the app's cache)
        ShadowEnvironment.setExternalStorageDirectory(new File(System.getProperty("java.io.tmpdir")).toPath());
        qr.findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser whose wrapped intent is image/jpeg and carries the
        // picture in EXTRA_STREAM.
        Intent chooser = shadowOf(qr).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // the code is the server's: another user adds the device with it
        JsonObject friend = servers.account("friend@example.com");
        // Accepting by calling the API directly as the friend proves the code is one the server
        // issued. The share's isMdf of 0 matches the switch left off.
        servers.call(friend.get("token").getAsString(), SHARES + "shareDevices?shareCode=" + code);
        assertEquals(friend.get("userId").getAsString(), servers.cloud.api().shares().get(0).get("acceptUserId").getAsString());
        assertEquals("0", servers.cloud.api().shares().get(0).get("isMdf").getAsString());
    }

    @Test
    public void theManagerSharesToAnAccount_whichGetsAnInvitation() throws Exception {
        servers.bindDevice("SHARE-ACC", "W1");
        JsonObject friend = servers.account("friend@example.com");
        SharingManageActivity manage = openManage("W1", 1);
        manage.findViewById(R.id.llSharingToAccount).performClick();
        SharingToAccountActivity account = open(SharingToAccountActivity.class, started(manage, SharingToAccountActivity.class));

        ((EditText) account.findViewById(R.id.etAccountNumber)).setText("friend@example.com");
        account.findViewById(R.id.btnConfirm).performClick();
        // Confirming finishes the screen once the server has accepted the account.
        TestServers.idleUntil(account::isFinishing);
        assertEquals(account.getString(R.string.setTing_operation), ShadowToast.getTextOfLatestToast());

        // The friend's invitation is the record addressed to their userId; get() throws if none
        // was written.
        JsonObject invitation = servers.cloud.api().records().stream()
                .filter(x -> x.get("userId").getAsString().equals(friend.get("userId").getAsString())).findFirst().get();
        assertEquals("分享消息", invitation.get("alertType").getAsString());
        JsonObject content = JsonParser.parseString(invitation.get("content").getAsString()).getAsJsonObject();
        // The record's content is a JSON string naming the device type and carrying a non-empty
        // share code.
        assertEquals("W1", content.get("devicesType").getAsString());
        assertTrue(content.get("shareCode").getAsString().length() > 0);
        assertTrue("shared once accepted", servers.cloud.api().shares().isEmpty());
        // accepted, the share carries the switch as shown (off: no changes)
        accept(friend, content.get("shareCode").getAsString());
        assertEquals("0", servers.cloud.api().shares().get(0).get("isMdf").getAsString());
    }

    // ---- job 2: the share lists ----

    @Test
    public void shareLists_cancelMyShare_andRemoveADeviceSharedWithMe() throws Exception {
        servers.bindDevice("MINE-1", "W1");
        JsonObject friend = servers.account("friend@example.com");
        // Sharing is set up in both directions: MINE-1 from the manager to the friend, and
        // THEIRS-1 from another owner to the manager. loginOf wraps the manager's own token, since
        // accept reads only the token.
        accept(friend, shareCode(servers.token, "MINE-1"));
        JsonObject owner = servers.account("owner@example.com");
        servers.cloud.api().bindDevice("THEIRS-1", "X3C", owner.get("userId").getAsString());
        accept(loginOf(servers.token), shareCode(owner.get("token").getAsString(), "THEIRS-1"));

        // The manager's list now holds two devices: its own, and the one shared with it.
        SharingManageActivity manage = openManage("W1", 2);
        manage.findViewById(R.id.llSharingManage).performClick();
        SharingListActivity lists = open(SharingListActivity.class, started(manage, SharingListActivity.class));

        // the devices I shared, and to whom
        View sharing = page(lists, "sharing");
        // rows waits until exactly one row is laid out, the share to the friend, titled with the
        // friend's userName.
        View toFriend = rows(sharing, R.id.tvSharingTitle, 1).get(0);
        assertEquals(servers.cloud.api().user(friend.get("userId").getAsString()).get("userName").getAsString(),
                text(toFriend, R.id.tvSharingTitle));
        toFriend.findViewById(R.id.tvOption).performClick();
        // The confirm dialog opened by tvOption is the latest dialog; confirming cancels the share
        // on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        TestServers.idleUntil(() -> servers.cloud.api().shares().stream()
                .noneMatch(s -> s.get("devicesCode").getAsString().equals("MINE-1")));
        // Waiting for zero rows shows that the list refreshed after the cancel; the returned list
        // is not needed.
        rows(sharing, R.id.tvSharingTitle, 0);

        // the devices shared with me (not my own)
        lists.findViewById(R.id.tvAccept).performClick();
        // tvAccept switches to the page of devices shared with the user; page waits until that
        // fragment has a view.
        View accepted = page(lists, "accept");
        View theirs = rows(accepted, R.id.tvSharingTitle, 1).get(0);
        assertEquals("X3C", text(theirs, R.id.tvSharingTitle));
        theirs.findViewById(R.id.tvOption).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        TestServers.idleUntil(() -> servers.cloud.api().shares().isEmpty());
        rows(accepted, R.id.tvSharingTitle, 0);
        // Removing the received share empties the cloud's shares, while MINE-1 keeps the manager
        // as owner.
        assertEquals(servers.userId, servers.cloud.api().device("MINE-1").get("owner").getAsString());
    }

    // ---- job 3: accepting a share ----

    @Test
    public void theShareMessageBanner_acceptsTheDevice_whichShowsOnTheMainScreen() throws Exception {
        JsonObject owner = servers.account("owner@example.com");
        servers.cloud.api().bindDevice("GIFT-1", "W1", owner.get("userId").getAsString());
        // The owner shares GIFT-1 to the manager's account with isMdf 0, which leaves an
        // invitation waiting for the manager.
        servers.call(owner.get("token").getAsString(), SHARES + "shareDevicesByAccountByMag?devicesId="
                + servers.cloud.api().device("GIFT-1").get("id").getAsString() + "&phone=manager@example.com&isMdf=0");

        // an account with no devices yet sees the banner
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        // The banner appears only after the main screen's requests return, hence the wait.
        TestServers.idleUntil(() -> main.findViewById(R.id.rl_main_press).isShown());
        main.findViewById(R.id.rl_main_press).performClick();
        SharingMessageActivity message = open(SharingMessageActivity.class, started(main, SharingMessageActivity.class));
        // The message screen names the sharing owner by userName.
        assertEquals(servers.cloud.api().user(owner.get("userId").getAsString()).get("userName").getAsString(),
                text(message.getWindow().getDecorView(), R.id.tvAccountNumber));

        message.findViewById(R.id.btnConfirm).performClick();
        // Confirming accepts the share and finishes the screen; the share's acceptUserId becomes
        // the manager's id, and the main screen then lists W1.
        TestServers.idleUntil(message::isFinishing);
        assertEquals(servers.userId, servers.cloud.api().shares().get(0).get("acceptUserId").getAsString());
        TestServers.idleUntil(() -> text(main.getWindow().getDecorView(), R.id.tv_device_name).equals("W1"));
        // the invitation is answered: no share banner comes back
        assertFalse(main.findViewById(R.id.rl_main_press).isShown()
                && text(main.getWindow().getDecorView(), R.id.tv_main_press).equals(main.getString(R.string.NAX_text_603)));
    }

    @Test
    public void scanningASharePicture_addsTheDeviceToTheMainScreen() throws Exception {
        JsonObject owner = servers.account("owner@example.com");
        servers.cloud.api().bindDevice("GIFT-2", "W1", owner.get("userId").getAsString());
        // The code is asked for through the owner's token and drawn into a PNG in the cache
        // folder.
        File picture = qrPicture(shareCode(owner.get("token").getAsString(), "GIFT-2"));

        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        // no_device must show before the scan, so the device that appears later comes from the
        // scan.
        TestServers.idleUntil(() -> main.findViewById(R.id.no_device).isShown());
        scan(main, picture);
        TestServers.idleUntil(() -> text(main.getWindow().getDecorView(), R.id.tv_device_name).equals("W1"));
        assertEquals(servers.userId, servers.cloud.api().shares().get(0).get("acceptUserId").getAsString());
    }

    // ---- the rules these rest on ----

    @Test
    public void onlyTheManagerSeesTheShareRows() throws Exception {
        JsonObject owner = servers.account("owner@example.com");
        servers.cloud.api().bindDevice("THEIRS-2", "W1", owner.get("userId").getAsString());
        accept(loginOf(servers.token), shareCode(owner.get("token").getAsString(), "THEIRS-2"));
        SharingManageActivity manage = openManage("W1", 1);
        // The manager holds THEIRS-2 only as a share, so both sharing rows are hidden and only the
        // share-list row shows.
        assertFalse(manage.findViewById(R.id.llSharingToAccount).isShown());
        assertFalse(manage.findViewById(R.id.llSharingToStorage).isShown());
        assertTrue(manage.findViewById(R.id.llSharingManage).isShown());
    }

    @Test
    public void anUnknownShareCode_isRefusedAsExpired() {
        // The intent carries a code the test server never issued, along with the extras an
        // invitation sets.
        Intent intent = new Intent(app, SharingMessageActivity.class).putExtra("shareCode", "12345678")
                .putExtra("userName", "someone").putExtra("deviceType", "W1");
        SharingMessageActivity message = open(SharingMessageActivity.class, intent);
        message.findViewById(R.id.btnConfirm).performClick();
        // The refusal is the NAX_text_478 toast; the screen stays open and no share is created.
        TestServers.idleUntil(() -> message.getString(R.string.NAX_text_478).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(message.isFinishing());
        assertTrue(servers.cloud.api().shares().isEmpty());
    }

    @Test
    public void scanningTheCodeOfADeviceIAlreadyHave_orAPictureWithoutACode_addsNothing() throws Exception {
        servers.bindDevice("MINE-2", "W1");
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        TestServers.idleUntil(() -> text(main.getWindow().getDecorView(), R.id.tv_device_name).equals("W1"));

        scan(main, qrPicture(shareCode(servers.token, "MINE-2")));
        // Scanning a code for a device the user already has ends with the NAX_text_750 toast.
        TestServers.idleUntil(() -> main.getString(R.string.NAX_text_750).equals(ShadowToast.getTextOfLatestToast()));

        // A plain white 200 × 200 bitmap holds no QR code. The scan result is reported without any
        // wait, as the scan label joined to the no-data message.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFFFFFFF);
        scan(main, png(blank));
        assertEquals(main.getString(R.string.scan) + ": " + main.getString(R.string.messageLog_CountlessData),
                ShadowToast.getTextOfLatestToast());
        assertTrue(servers.cloud.api().shares().isEmpty());
    }

    @Test
    public void sharingToAnAccount_needsOneTheServerKnows() throws Exception {
        servers.bindDevice("SHARE-ACC2", "W1");
        SharingManageActivity manage = openManage("W1", 1);
        manage.findViewById(R.id.llSharingToAccount).performClick();
        SharingToAccountActivity account = open(SharingToAccountActivity.class, started(manage, SharingToAccountActivity.class));

        account.findViewById(R.id.btnConfirm).performClick();
        // With the account field empty, confirm gives NAX_text_455 straight away, before any wait.
        assertEquals(account.getString(R.string.NAX_text_455), ShadowToast.getTextOfLatestToast());
        ((EditText) account.findViewById(R.id.etAccountNumber)).setText("nobody@example.com");
        account.findViewById(R.id.btnConfirm).performClick();
        // An address the server doesn't know gives NAX_text_474; the screen stays open and no
        // invitation record is written.
        TestServers.idleUntil(() -> account.getString(R.string.NAX_text_474).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(account.isFinishing());
        assertTrue(servers.cloud.api().records().isEmpty());
    }

    // ---- helpers ----

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible before
        // it is returned.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static Intent started(Activity from, Class<?> screen) {
        // Takes the activity's started intents in order and drops those for other screens until
        // one for screen appears. Dropped intents are gone for later calls, so callers ask in the
        // order the screens were started; the test fails when the queue runs out first.
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(screen.getName())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(screen.getSimpleName() + " was not started", next);
        return next;
    }

    /** From the Me tab's list of the user's devices (that many), the row of the device of that name. */
    private SharingManageActivity openManage(String deviceName, int devices) {
        // The list must show exactly devices rows before the one titled deviceName is picked;
        // get() throws if no row has that name.
        SharingDevicesActivity list = open(SharingDevicesActivity.class, new Intent(app, SharingDevicesActivity.class));
        View row = rows(list.findViewById(R.id.recyclerView), R.id.tvDeviceName, devices).stream()
                .filter(r -> text(r, R.id.tvDeviceName).equals(deviceName)).findFirst().get();
        row.performClick();
        return open(SharingManageActivity.class, started(list, SharingManageActivity.class));
    }

    /** A share code of the device from its manager (of that token), as ShareDeviceActivity asks for it. */
    private String shareCode(String token, String devicesCode) throws Exception {
        // Asks the server, as the token's user, for a code with isMdf=1 for the device whose id
        // the cloud maps from devicesCode, and returns the reply's data field.
        return servers.call(token, SHARES + "getShareCodeByMag?isMdf=1&devicesId="
                + servers.cloud.api().device(devicesCode).get("id").getAsString()).get("data").getAsString();
    }

    private void accept(JsonObject user, String code) throws Exception {
        // The same shareDevices call the friend makes in the first test; the reply is ignored.
        servers.call(user.get("token").getAsString(), SHARES + "shareDevices?shareCode=" + code);
    }

    private static JsonObject loginOf(String token) {
        // Only token is set, which is all that accept reads.
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return o;
    }

    /** The main screen's menu, its scan entry, and the picture picked in the scan screen. */
    private void scan(MainActivity main, File picture) {
        // Camera permission is granted before the scan screen opens. The menu is a popup window,
        // found as the app's latest one.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.menu_option).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rl_scan_qr_code).performClick();
        Intent toScan = started(main, ScanActivity.class);
        ScanActivity scan = open(ScanActivity.class, toScan);
        scan.findViewById(R.id.btnPickImage).performClick();
        Intent pick = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picture is returned as the result of ACTION_GET_CONTENT, and the scan screen then
        // finishes. Its result code and intent are passed to main as the answer to toScan.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(scan.isFinishing());
        shadowOf(main).receiveResult(toScan, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    private File qrPicture(String code) throws Exception {
        // Encodes the code as a 300 × 300 QR bitmap and writes it out as a PNG file.
        return png(QRCodeGenerator.generateQRCode(code, 300, 300));
    }

    private File png(Bitmap bitmap) throws Exception {
        // Each call makes a new temp file in the app's cache folder. The quality of 100 has no
        // effect, since PNG is lossless.
        File f = File.createTempFile("share", ".png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The page of the share lists of that type. */
    private static View page(SharingListActivity lists, String type) {
        // Waits until a SharingListFragment whose type argument matches exists and has a view,
        // then returns that view. The AssertionError is reached only if the fragment disappears
        // between the wait and the loop.
        TestServers.idleUntil(() -> lists.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SharingListFragment && type.equals(f.getArguments().getString("type")) && f.getView() != null));
        for (Fragment f : lists.getSupportFragmentManager().getFragments()) {
            if (f instanceof SharingListFragment && type.equals(f.getArguments().getString("type"))) return f.getView();
        }
        throw new AssertionError(type);
    }

    /** The n rows (views holding rowId) of the first list in container, once it shows exactly n. */
    private static List<View> rows(View container, int rowId, int n) {
        // Each poll measures the list at an exact 1080 × 4000 and lays it out, so the RecyclerView
        // binds rows in this headless run; it then keeps the children that hold rowId. With n = 0,
        // for example, it waits until a refresh has removed every row.
        RecyclerView rv = TestServers.findList(container);
        List<View> out = new ArrayList<>();
        TestServers.idleUntil(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 4000);
            out.clear();
            for (int i = 0; i < rv.getChildCount(); i++) {
                View row = rv.getChildAt(i);
                if (row.findViewById(rowId) != null) out.add(row);
            }
            return out.size() == n;
        });
        return out;
    }

    /**
     * Reads the text of the TextView with that id anywhere under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
