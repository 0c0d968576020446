package au.com.torrozo.sleepsense.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class UtilsTest {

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

        histogram.addSample(seconds(22, 44), 60f);   // bucket 22:00
        histogram.addSample(seconds(22, 15), 100f);  // bucket 22:00 too: average 80
        histogram.addSample(seconds(22, 45), 90f);   // bucket 22:30
        histogram.addSample(seconds(22, 50), 50f);   // bucket 22:30: average 70
        Calendar peak = histogram.getPeakTime();
        assertEquals(22, peak.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, peak.get(Calendar.MINUTE));

        histogram.addSample(seconds(23, 20), 80f);   // bucket 23:00 ties with 22:00
        peak = histogram.getPeakTime();
        assertEquals(22, peak.get(Calendar.HOUR_OF_DAY));
        histogram.addSample(seconds(23, 25), 81f);   // 23:00 now averages 80.5
        peak = histogram.getPeakTime();
        assertEquals(23, peak.get(Calendar.HOUR_OF_DAY));
        assertFalse(peak.get(Calendar.MINUTE) == 30);
    }
}
