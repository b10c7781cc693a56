package com.syrerix.home.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonObject;
import com.syrerix.home.R;
import com.syrerix.home.TestServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedingPlanTest {
    private static final String CODE = "FD0002";
    private TestServers servers;
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private MainActivity main;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        servers = TestServers.start();
        servers.signIn("plan@example.com");
        servers.bindDevice(CODE, "W9");
        main = open(Robolectric.buildActivity(MainActivity.class));
        TestServers.idleUntil(() -> main.webSocketUtil.status == 1 && main.findViewById(R.id.ll_item7) != null
                && main.findViewById(R.id.ll_item7).isShown());
    }

    @After
    public void tearDown() {
        main.webSocketUtil.unregister();
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        servers.stop();
        TimeZone.setDefault(zone);
    }

    private <T extends Activity> T open(ActivityController<T> c) {
        opened.add(0, c);
        c.setup();
        return c.get();
    }

    /** Opens the screen the activity started last, with the Intent it started it with. */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return open(Robolectric.buildActivity(cls, i));
    }

    /** Hands the finished child's result back to the screen that started it. */
    private static void back(Activity parent, Activity child) {
        child.finish();
        Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The row at pos once the list has been laid out, or null. */
    private static View row(RecyclerView list, int pos) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(pos);
        return h == null ? null : h.itemView;
    }

    private int count(int code) {
        int n = 0;
        for (JsonObject c : servers.cloud.api().commands(CODE)) if (c.get("code").getAsInt() == code) n++;
        return n;
    }

    private static JsonObject entry(JsonObject planOr252) {
        JsonObject p = planOr252.has("PlanFeed") ? planOr252.getAsJsonObject("PlanFeed") : planOr252;
        return p.getAsJsonArray("plantable").get(0).getAsJsonObject();
    }

    /** The last command of that code the device received through the relay, or null. */
    private JsonObject command(int code) {
        JsonObject last = null;
        for (JsonObject c : servers.cloud.api().commands(CODE)) if (c.get("code").getAsInt() == code) last = c;
        return last;
    }

    @Test
    public void planIsReadAddedSwitchedAndDeleted() {
        main.findViewById(R.id.ll_item7).performClick();
        FeedingPlanActivity plan = next(main, FeedingPlanActivity.class);
        plan.onWindowFocusChanged(true);
        TestServers.idleUntil(() -> command(255) != null && !plan.isProgressDialogShowing());
        RecyclerView list = plan.findViewById(R.id.recyclerView);

        // add 07:45, 3 portions, Monday and Wednesday
        plan.findViewById(R.id.btnAddFeedingPlan).performClick();
        FeedingPlanCreateActivity create = next(plan, FeedingPlanCreateActivity.class);
        ((WheelView) create.findViewById(R.id.wheelView1)).setCurrentItem(7);
        ((WheelView) create.findViewById(R.id.wheelView2)).setCurrentItem(45);
        create.findViewById(R.id.llPlanNumber).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.wheelPicker)).setCurrentItem(2);
        d.findViewById(R.id.btnConfirm).performClick();
        assertEquals("3", ((TextView) create.findViewById(R.id.tvPlanNumber)).getText().toString());
        create.findViewById(R.id.llPlanCycle).performClick();
        FeedingPlanCycleActivity cycle = next(create, FeedingPlanCycleActivity.class);
        RecyclerView days = cycle.findViewById(R.id.recyclerView);
        row(days, 1).performClick();
        row(days, 3).performClick();
        back(create, cycle);
        create.findViewById(R.id.btnConfirm).performClick();
        TestServers.idleUntil(create::isFinishing);
        JsonObject sent = command(252);
        JsonObject entry = entry(sent);
        assertEquals("074500", entry.get("time").getAsString());
        assertEquals("0101000", entry.get("date").getAsString());
        assertEquals(3, entry.get("measure").getAsInt());

        back(plan, create);
        TestServers.idleUntil(() -> row(list, 0) != null);
        TextView time = row(list, 0).findViewById(R.id.tvPlanTime);
        assertEquals("07:45", time.getText().toString());
        assertTrue(((TextView) row(list, 0).findViewById(R.id.tvPlanLooper)).getText().toString().startsWith("3"));

        // switch it off: the whole plan goes back with sta 0
        int sends = count(252);
        row(list, 0).findViewById(R.id.mySwitch).performClick();
        TestServers.idleUntil(() -> count(252) > sends);
        assertEquals(0, entry(command(252)).get("sta").getAsInt());

        // edit: 08:10, 5 portions; the weekdays stay
        TestServers.idleUntil(() -> !plan.isProgressDialogShowing() && row(list, 0) != null);
        row(list, 0).performClick();
        FeedingPlanCreateActivity edit = next(plan, FeedingPlanCreateActivity.class);
        ((WheelView) edit.findViewById(R.id.wheelView1)).setCurrentItem(8);
        ((WheelView) edit.findViewById(R.id.wheelView2)).setCurrentItem(10);
        edit.findViewById(R.id.llPlanNumber).performClick();
        Dialog d2 = ShadowDialog.getLatestDialog();
        ((WheelView) d2.findViewById(R.id.wheelPicker)).setCurrentItem(4);
        d2.findViewById(R.id.btnConfirm).performClick();
        edit.findViewById(R.id.btnConfirm).performClick();
        TestServers.idleUntil(edit::isFinishing);
        JsonObject edited = servers.cloud.api().device(CODE).getAsJsonObject("plan");
        assertEquals(1, edited.getAsJsonArray("plantable").size());
        assertEquals("081000", entry(edited).get("time").getAsString());
        assertEquals(5, entry(edited).get("measure").getAsInt());
        assertEquals("0101000", entry(edited).get("date").getAsString());

        // delete: long press, pick the row, delete
        back(plan, edit);
        TestServers.idleUntil(() -> !plan.isProgressDialogShowing() && row(list, 0) != null
                && ((TextView) row(list, 0).findViewById(R.id.tvPlanTime)).getText().toString().equals("08:10"));
        row(list, 0).performLongClick();
        row(list, 0).performClick();
        plan.findViewById(R.id.btnDeleteFeedingPlan).performClick();
        TestServers.idleUntil(() -> servers.cloud.api().device(CODE).getAsJsonObject("plan").getAsJsonArray("plantable").size() == 0);
        // the empty-list view takes the row's place
        TestServers.idleUntil(() -> !plan.isProgressDialogShowing() && row(list, 0) != null
                && row(list, 0).findViewById(R.id.tvPlanTime) == null);
    }
}
