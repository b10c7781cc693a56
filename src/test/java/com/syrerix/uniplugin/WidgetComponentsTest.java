/*
 * Puts each widget's host view into a 200x200 layout in a Robolectric activity and draws it to a
 * bitmap with native graphics. It judges whether anything was painted by counting non-transparent
 * pixels. The ripple must be blank before start, painted 700 ms into its animation and blank again
 * after stop. The spinner must paint once setParams gets an empty object.
 */
package com.syrerix.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The ripple and spinner components, placed on a page and drawn. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetComponentsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final UniSDKInstance page = new UniSDKInstance(activity);

    private View place(View view) {
        activity.setContentView(view, new FrameLayout.LayoutParams(200, 200));
        // Idling the main looper runs the layout pass. Without it the view keeps width and height
        // 0, and Bitmap.createBitmap rejects a 0 size.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static int painted(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        int n = 0;
        // Samples every 4th pixel on both axes: a 200x200 view gives 50x50 = 2500 samples. Any
        // pixel other than 0 counts, whatever its alpha.
        for (int y = 0; y < b.getHeight(); y += 4) {
            for (int x = 0; x < b.getWidth(); x += 4) {
                if (b.getPixel(x, y) != 0) n++;
            }
        }
        return n;
    }

    @Test
    public void circleSpreadRipplesBetweenStartAndStop() {
        SyrerixCircleSpread ripple = new SyrerixCircleSpread(page, new AbsVContainer(), new AbsComponentData());
        View view = place(ripple.getHostView());
        assertEquals(0, painted(view));
        ripple.startAnimation();
        // Moves the main looper's clock forward so the animation has frames to draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNotEquals(0, painted(view));
        ripple.stopAnimation();
        assertEquals(0, painted(view));
    }

    @Test
    public void spinKitShowsItsDots() {
        SyrerixSpinKit spinner = new SyrerixSpinKit(page, new AbsVContainer(), new AbsComponentData());
        spinner.setParams(new com.alibaba.fastjson.JSONObject());
        assertNotEquals(0, painted(place(spinner.getHostView())));
    }
}
