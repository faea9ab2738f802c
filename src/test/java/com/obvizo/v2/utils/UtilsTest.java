/*
 * Covers Utils.parseDate and DownloadRunnable.COMPARATOR. parseDate tries an array of
 * CommonFormater in order and returns the first date that parses, or null. The comparator orders a
 * priority queue so that heavier DownloadRunnables come out first and any other Runnable counts as
 * weight 0.
 */
package com.obvizo.v2.utils;

import static org.junit.Assert.*;

import com.obvizo.v2.CommonConstants.CommonFormater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** A formatter in a fixed locale, so that the test doesn't hang on the settings' language. */
    private static CommonFormater formatter(String pattern) {
        return new CommonFormater(pattern) {
            @Override
            public DateFormat getDateFormat() {
                return new SimpleDateFormat(mPattern, Locale.US);
            }
        };
    }

    @Test
    public void parseDateTakesTheFirstFormatterThatParses() throws Exception {
        CommonFormater day = formatter("yyyy-MM-dd");
        CommonFormater minute = formatter("yyyy-MM-dd HH:mm");
        CommonFormater slashes = formatter("dd/MM/yyyy");
        String text = "2026-12-01 10:30";

        // "yyyy-MM-dd" parses the start of "2026-12-01 10:30", because DateFormat.parse does not
        // require the whole text to be used. slashes fails first, so day wins and minute is never
        // tried.
        assertEquals(day.getDateFormat().parse("2026-12-01"), Utils.parseDate(text, new CommonFormater[] {slashes, day, minute}));
        // With minute placed first, the 10:30 time is kept, so the order of the array decides the
        // result.
        assertEquals(minute.getDateFormat().parse(text), Utils.parseDate(text, new CommonFormater[] {minute, day}));
        // No formatter fits dotted dates, and null input also gives null rather than an exception.
        assertNull(Utils.parseDate("01.12.2026", new CommonFormater[] {day, slashes}));
        assertNull(Utils.parseDate(null, new CommonFormater[] {day}));
    }

    private static DownloadRunnable task(int weight) {
        return new DownloadRunnable(weight, "http://x/" + weight) {
            @Override
            public void run() {
            }
        };
    }

    @Test
    public void comparatorPutsHeavierFirstAndOtherRunnablesAtZero() throws Exception {
        DownloadRunnable light = task(1);
        DownloadRunnable heavy = task(3);
        // Wraps a heavy task, yet counts as 0 like a plain Runnable
        FutureTask<Void> future = new FutureTask<Void>(task(9), null);
        Runnable plain = () -> { };
        PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>(1, DownloadRunnable.COMPARATOR);
        queue.addAll(Arrays.asList(future, light, plain, heavy));

        // Weight 3 comes out before weight 1. The two zero-weight items are left in no fixed
        // order, so they are compared as a set.
        assertSame(heavy, queue.take());
        assertSame(light, queue.take());
        assertEquals(new HashSet<Runnable>(Arrays.asList(future, plain)), new HashSet<Runnable>(queue));
        assertEquals(0, DownloadRunnable.COMPARATOR.compare(future, plain));
    }
}
