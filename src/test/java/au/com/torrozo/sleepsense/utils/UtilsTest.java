/*
 * Checks two utilities. LinkedStack pops and peeks newest first, iterates oldest first, and throws
 * NoSuchElementException when popped while empty. HalfHourHistogram reports as its peak the start
 * of the half-hour bucket with the highest average sample. The seconds helper turns a local clock
 * time on one fixed day into epoch seconds for the histogram's samples.
 */
package au.com.torrozo.sleepsense.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class UtilsTest {

    /**
     * Calendar.set leaves the milliseconds of the current instant in place, so the result may
     * carry a fraction of a second, too little to move any sample here across a bucket boundary.
     */
    private static double seconds(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 3, hour, minute, 0);
        return c.getTimeInMillis() / 1000.0;
    }

    @Test
    public void linkedStackIsLastInFirstOutAndIteratesOldestFirst() {
        LinkedStack<String> stack = StacksKt.newStack();
        assertTrue(stack.isEmpty());
        stack.push("a");
        stack.push("b");
        stack.push("c");
        assertEquals("c", stack.peek());
        List<String> order = new ArrayList<>();
        // Iteration runs in push order, the reverse of the pop order checked next.
        for (String s : stack) order.add(s);
        assertEquals(Arrays.asList("a", "b", "c"), order);
        assertEquals("c", stack.pop());
        assertEquals("b", stack.pop());
        assertEquals(1, stack.size());
        assertEquals("a", stack.pop());
        assertTrue(stack.isEmpty());
    }

    @Test(expected = NoSuchElementException.class)
    public void linkedStackPopWhenEmptyThrows() {
        new LinkedStack<String>().pop();
    }

    @Test
    public void histogramPeakIsBestAveragedHalfHourCentredOnTheHalfHour() {
        HalfHourHistogram histogram = new HalfHourHistogram();
        assertNull(histogram.getPeakTime());
        histogram.addSample(0, 99f);     // ignored
        assertNull(histogram.getPeakTime());

        histogram.addSample(seconds(22, 14), 60f);   // bucket 22:00 holds 21:45 to 22:14
        histogram.addSample(seconds(21, 45), 100f);  // average 80
        histogram.addSample(seconds(22, 15), 90f);   // bucket 22:30
        histogram.addSample(seconds(22, 44), 50f);   // average 70
        // Bucket 22:00 averages (60 + 100) / 2 = 80 and bucket 22:30 averages (90 + 50) / 2 = 70,
        // so 22:00 is the peak.
        Calendar peak = histogram.getPeakTime();
        assertEquals(22, peak.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, peak.get(Calendar.MINUTE));

        histogram.addSample(seconds(22, 50), 80f);   // bucket 23:00 ties with 22:00: the earlier stays
        assertEquals(22, histogram.getPeakTime().get(Calendar.HOUR_OF_DAY));
        histogram.addSample(seconds(1, 0), 81f);     // a 01:00 start is in bucket 01:00
        // 81 beats the tied 80s, so the peak moves to 01:00 even though that bucket lies earlier
        // in the day than 22:00.
        peak = histogram.getPeakTime();
        assertEquals(1, peak.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, peak.get(Calendar.MINUTE));
    }
}
