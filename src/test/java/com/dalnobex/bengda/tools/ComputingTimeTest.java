/*
 * Checks the labels ComputingTime.calculateInvalidTime gives for a time. 30 seconds ago and 5
 * minutes ahead both give 刚刚; then come minutes, hours and days ago. Older times give a date:
 * MM-dd within the current year, otherwise yyyy-MM-dd.
 */
package com.dalnobex.bengda.tools;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

public class ComputingTimeTest {

    static String ago(long millis) {
        return ComputingTime.calculateInvalidTime(System.currentTimeMillis() - millis);
    }

    @Test
    public void relativeTextThenDate() {
        assertEquals("刚刚", ago(30 * 1000L));
        assertEquals("刚刚", ago(-5 * 60 * 1000L));
        // The extra second keeps each value clear of its unit boundary.
        assertEquals("5分钟前", ago(5 * 60 * 1000L + 1000));
        assertEquals("3小时前", ago(3 * 3600 * 1000L + 1000));
        assertEquals("6天前", ago(6 * 86400 * 1000L + 1000));
        Calendar day = Calendar.getInstance();
        int year = day.get(Calendar.YEAR);
        // Eight days back; the year is only prefixed when that crosses into the previous year.
        day.add(Calendar.DAY_OF_MONTH, -8);
        String monthDay = String.format("%02d-%02d", day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(day.get(Calendar.YEAR) == year ? monthDay : day.get(Calendar.YEAR) + "-" + monthDay,
                ComputingTime.calculateInvalidTime(day.getTimeInMillis()));
        day.set(year - 1, Calendar.MARCH, 4);
        assertEquals((year - 1) + "-03-04", ComputingTime.calculateInvalidTime(day.getTimeInMillis()));
    }
}
