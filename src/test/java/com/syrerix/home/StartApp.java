package com.syrerix.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start: starts the cloud server replacement and the device stand-in on 127.0.0.1 and
 * runs the app under Robolectric from its launcher with its Application. The first run shows the
 * splash and the agreement, which it accepts, and goes on to the sign-in screen; then a user signs in
 * on the server with a bound device, and a later run goes from the splash to the main screen. Each
 * screen that shows is printed (class and visible texts) and drawn to target/screens/NN-Name.png.
 * Run: mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final File dir = new File("target/screens");
    private int shot;

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        TestServers servers = TestServers.start();
        try {
            servers.startDevice();
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

            Activity splash = open(launch);
            showSplash(splash);
            idle(1200);
            Dialog agreement = ShadowDialog.getLatestDialog();
            show(agreement.getWindow().getDecorView(), agreement.getClass().getSimpleName());
            agreement.findViewById(R.id.tv_insure).performClick();
            idle(8000);
            Activity login = follow(splash);
            idle(500);
            show(login.getWindow().getDecorView(), login.getClass().getSimpleName());

            servers.signIn("user@example.com");
            servers.bindDevice("D" + System.currentTimeMillis() % 100000, "W1");
            System.out.println("== later run: the stored session of user " + servers.userId);
            idle(2000);
            // A later launch comes later: the splash lets one screen change through a second of wall
            // time (Config.notShowDoubleChick), which Robolectric's clock does not move.
            Thread.sleep(1100);
            splash = open(launch);
            showSplash(splash);
            Activity main = follow(splash);
            TestServers.idleUntil(() -> main.findViewById(R.id.tv_device_name) == null
                    || ((TextView) main.findViewById(R.id.tv_device_name)).getText().length() > 0);
            idle(1000);
            show(main.getWindow().getDecorView(), main.getClass().getSimpleName());
            Dialog top = ShadowDialog.getLatestDialog();
            if (top != null && top.isShowing()) show(top.getWindow().getDecorView(), top.getClass().getSimpleName());
            if (top != null) top.dismiss();
            main.findViewById(R.id.navigationbar).findViewById(R.id.ll_item3).performClick();   // the "Me" tab
            idle(500);
            show(main.getWindow().getDecorView(), "MainActivity-Me");
        } finally {
            servers.stop();
        }
    }

    private Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** The splash once its logo has loaded. */
    private void showSplash(Activity splash) throws Exception {
        ImageView logo = splash.findViewById(R.id.logo);
        TestServers.idleUntil(() -> logo.getDrawable() != null);
        show(splash.getWindow().getDecorView(), splash.getClass().getSimpleName());
    }

    /** Opens the screen that the given one started. */
    private Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        return open(next);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Prints the screen's class and visible texts and draws it to a PNG. */
    private void show(View root, String name) throws Exception {
        idle(50);
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        System.out.println("== screen " + name + ": " + String.join(" | ", texts));
        System.out.println("   drawn to " + png.getPath());
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && v.getGlobalVisibleRect(new android.graphics.Rect())) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }
}
