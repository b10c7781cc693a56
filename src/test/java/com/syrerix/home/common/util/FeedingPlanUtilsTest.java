package com.syrerix.home.common.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FeedingPlanUtilsTest {

    /** A plan moved across midnight takes its weekdays along, Saturday wrapping to Sunday and back. */
    @Test
    public void weekdayMasksWrapAroundTheWeek() {
        FeedingPlanUtils utils = new FeedingPlanUtils();
        assertEquals("1000001", utils.nextWeeks("0000011"));
        assertEquals("0000011", utils.previousWeeks("1000001"));
    }
}
