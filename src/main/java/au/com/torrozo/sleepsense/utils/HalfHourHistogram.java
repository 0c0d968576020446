/*
 * Averages values into 48 half-hour slots of the local day and reports the slot with the highest
 * average. addSample folds each timed value into its slot's count, sum and average. getPeakTime
 * then scans those slots for the peak.
 */
package au.com.torrozo.sleepsense.utils;

import java.util.Calendar;

public class HalfHourHistogram {

    private Calendar calendar = Calendar.getInstance();
    private int[] counts = new int[48];
    private float[] sums = new float[48];
    private float[] averages = new float[48];

    public void addSample(double endTime, float val) {
        if (endTime > 0.0) {
            // endTime is in seconds, and times of zero or below are skipped.
            calendar.setTimeInMillis((long) (endTime * 1000.0));
            // Shifting forward 15 minutes centres buckets on the half hour: 09:45 to 10:14 fall in
            // bucket 20 (10:00), and 10:15 falls in bucket 21.
            calendar.add(Calendar.MINUTE, 15);
            // The shift wraps past midnight: 23:50 becomes 00:05 and lands in bucket 0.
            int index = calendar.get(Calendar.HOUR_OF_DAY) * 2;
            index += (calendar.get(Calendar.MINUTE) < 30) ? 0 : 1;
            counts[index]++;
            sums[index] += val;
            if (counts[index] > 0) {
                // The average is refreshed on every sample, so it always equals sum divided by
                // count.
                averages[index] = sums[index] / counts[index];
            } else {
                averages[index] = 0.f;
            }
        }
    }

    public Calendar getPeakTime() {
        float maxVal = -Float.MAX_VALUE;
        int maxIndex = -1;
        for (int i = 0; i < 48; i++) {
            // Empty slots are skipped, and strict greater-than keeps the earliest slot when
            // averages tie.
            if (counts[i] > 0 && averages[i] > maxVal) {
                maxIndex = i;
                maxVal = averages[i];
            }
        }

        Calendar peakTime = null;
        if (maxIndex >= 0) {
            // Only hour and minute are set, so the date, seconds and milliseconds keep the current
            // time's values. With no samples, null is returned.
            peakTime = Calendar.getInstance();
            peakTime.set(Calendar.HOUR_OF_DAY, maxIndex / 2);
            peakTime.set(Calendar.MINUTE, (maxIndex % 2) == 0 ? 0 : 30);
        }
        return peakTime;
    }
}
