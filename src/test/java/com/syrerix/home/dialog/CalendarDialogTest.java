/*
 * Drives a real CalendarDialog inside a Robolectric activity and checks it only from the outside:
 * it finds day cells by their text, clicks them, and reads what the confirm button reports and
 * what the header shows. The listed days and the preselected day go in as yyyyMMdd keys built by
 * key(). Days are chosen relative to today, so the tests run on any date.
 */
package com.syrerix.home.dialog;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.syrerix.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The record calendar: only the days in its list can be picked, and confirm reports the pick. */
@RunWith(RobolectricTestRunner.class)
public class CalendarDialogTest {

    @Test
    public void onlyTheListedDaysCanBePicked() {
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_MONTH);
        // The one other pickable day is the 1st, or the 2nd when today is the 1st, so it always
        // differs from today and lies in the shown month.
        int listed = today == 1 ? 2 : 1;
        // A day that is neither today nor listed: 3, or 4 when one of them is 3; e.g. today 3
        // gives listed 1 and blocked 4.
        int blocked = Arrays.asList(today, listed).contains(3) ? (Arrays.asList(today, listed).contains(4) ? 5 : 4) : 3;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Today is in the list too, so the preselected day is itself pickable.
        CalendarDialog dialog = new CalendarDialog(activity, Arrays.asList(key(now, today), key(now, listed)), key(now, today));
        List<int[]> picked = new ArrayList<>();
        dialog.setOnDateSelectedListener((y, m, d) -> picked.add(new int[]{y, m, d}));
        dialog.show();

        CalendarView calendar = dialog.findViewById(R.id.calendarView);
        // Clicking the blocked day before and after the listed one checks that it neither takes
        // the pick nor clears it.
        cell(calendar, blocked).performClick();
        cell(calendar, listed).performClick();
        cell(calendar, blocked).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();

        // A single callback shows that clicks alone report nothing and confirm reports once; the
        // month comes back 1-based, as key() writes it.
        assertEquals(1, picked.size());
        assertEquals(now.get(Calendar.YEAR), picked.get(0)[0]);
        assertEquals(now.get(Calendar.MONTH) + 1, picked.get(0)[1]);
        assertEquals(listed, picked.get(0)[2]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theHeaderShowsThePreselectedMonth() {
        Calendar earlier = Calendar.getInstance();
        // One month back, so the header must follow the preselected key rather than today; the 1st
        // exists in every month.
        earlier.add(Calendar.MONTH, -1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarDialog dialog = new CalendarDialog(activity, Arrays.asList(key(earlier, 1)), key(earlier, 1));
        dialog.show();

        assertEquals(String.format("%d / %02d", earlier.get(Calendar.YEAR), earlier.get(Calendar.MONTH) + 1),
                ((TextView) dialog.findViewById(R.id.tv_year_month)).getText().toString());
    }

    private static String key(Calendar month, int day) {
        // Calendar months are 0-based, so one is added; month and day are zero-padded to two
        // digits.
        return String.format("%04d%02d%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, day);
    }

    /** The calendar's cell of that day of the shown month. */
    public static TextView cell(CalendarView calendar, int day) {
        // Child 0 is skipped and each later child is walked as a row of day cells; if a number
        // shows twice, the first match in row order is returned.
        for (int r = 1; r < calendar.getChildCount(); r++) {
            ViewGroup week = (ViewGroup) calendar.getChildAt(r);
            for (int i = 0; i < week.getChildCount(); i++) {
                TextView cell = (TextView) week.getChildAt(i);
                if (cell.getText().toString().equals(String.valueOf(day))) return cell;
            }
        }
        // An absent day fails the test with the day it looked for.
        throw new AssertionError("no day " + day);
    }
}
