package com.syrerix.home.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The day window the message and record screens ask the server for.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void dayWindowCoversTheWholeDayAndFormatsBack() {
        // The screens build "y-M-d 00:00:00" .. "y-M-d 23:59:59.999" without zero padding.
        long start = Utils.formatDatesToTimestamp("2024-3-5 00:00:00");
        long end = Utils.formatDatesToTimestamp("2024-3-5 23:59:59.999");
        assertEquals(24 * 3600 * 1000L - 1, end - start);
        assertEquals(start, Utils.formatDateToTimestamp("2024-03-05"));
        assertEquals("2024-03-05", Utils.transformTimestampToDate(end));
        assertEquals("2024-03-05 23:59:59", Utils.transformTimestampToDate(end, 0));
        assertEquals("23:59:59", Utils.transformTimestampToDate(end, 2));
        // The next day, as the week view steps through it, across the month end.
        assertEquals("2024-03-01", Utils.transformTimestampToDate(Utils.formatDateToTimestamp("2024-02-29") + 24 * 3600 * 1000L, 1));
        assertEquals(2, Utils.DayDff(start, end + 24 * 3600 * 1000L + 1));
    }
}
