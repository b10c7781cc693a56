package com.syrerix.home.common.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The playback screen picks a recorded file by the "HH:mm" under the ruler's line when the finger
 * lifts, and switches to its grid when the ruler is zoomed out past its coarsest scale.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeRuleViewTest {

    private final List<String> events = new ArrayList<>();

    private TimeRuleView laidOutRuler() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        TimeRuleView view = new TimeRuleView(parent.getContext());
        parent.addView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 100);
        view.setOnTimeChangedListener(new TimeRuleView.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(String currentTime) {
            }

            @Override
            public void onTimeReleased(String currentTime) {
                events.add(currentTime);
            }
        });
        view.setOnScaleLimitListener(new TimeRuleView.OnScaleLimitListener() {
            @Override
            public void onReachMaxScale() {
                events.add("max");
            }

            @Override
            public void onReachMinScale() {
                events.add("min");
            }
        });
        return view;
    }

    private void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            MotionEvent e = MotionEvent.obtain(t, t, step[0], step[1] == 0 ? fromX : toX, 50, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void dragToTheLeftReleasesTheLaterTimeAtTheScaleShown() {
        TimeRuleView view = laidOutRuler();
        view.setCurrentTime(14 * 3600 + 30 * 60);

        // At mdpi the default scale is 10 minutes per 10 px tick: 30 px to the left is 30 minutes later.
        drag(view, 600, 570);
        // Two steps in give 1 minute per tick: 20 px to the right is 2 minutes earlier.
        view.zoomIn();
        view.zoomIn();
        drag(view, 500, 520);

        assertEquals(List.of("15:00", "14:58"), events);
    }

    @Test
    public void zoomingPastEitherEndOnlyTellsTheListener() {
        TimeRuleView view = laidOutRuler();
        view.setCurrentTime(3600);
        view.zoomOut();
        view.zoomOut();
        view.zoomOut();
        view.zoomIn();
        view.zoomIn();
        view.zoomIn();
        view.zoomIn();
        view.zoomIn();
        // Back at the finest scale a 10 px drag moves one minute.
        drag(view, 500, 490);

        assertEquals(List.of("max", "min", "01:01"), events);
    }
}
