package com.rj.huangli.app;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarApplicationTest {

    @Test
    public void appStartsWithCalendarApplicationAndKeepsIt() {
        CalendarApplication app = (CalendarApplication) RuntimeEnvironment.getApplication();
        assertSame(app, CalendarApplication.getInstance());
        assertSame(app, CalendarApplication.getContext());
    }
}
