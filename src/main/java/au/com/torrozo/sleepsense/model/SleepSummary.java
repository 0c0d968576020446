/*
 * Mutable holder filled through its setters, one field at a time. Fields never set stay null for
 * the Calendar values and 0 for the numbers.
 */
package au.com.torrozo.sleepsense.model;

import java.util.Calendar;

/**
 * Statistics of the recent nights: average score, best and worst night, the firmness of the best
 * night and the best-scoring bedtime.
 */
public class SleepSummary {
    private float averageScore;
    /**
     * The getters return the stored Calendar itself, so changing it through a getter also changes
     * this summary.
     */
    private Calendar bestNight;
    /**
     * Kept as an int, unlike the float firmness on each SleepRecord.
     */
    private int bestNightFirmness;
    private Calendar worstNight;
    private Calendar averageSleepTime;

    public float getAverageScore() {
        return averageScore;
    }

    public void setAverageScore(float averageScore) {
        this.averageScore = averageScore;
    }

    public Calendar getBestNight() {
        return bestNight;
    }

    public void setBestNight(Calendar bestNight) {
        this.bestNight = bestNight;
    }

    public int getBestNightFirmness() {
        return bestNightFirmness;
    }

    public void setBestNightFirmness(int bestNightFirmness) {
        this.bestNightFirmness = bestNightFirmness;
    }

    public Calendar getWorstNight() {
        return worstNight;
    }

    public void setWorstNight(Calendar worstNight) {
        this.worstNight = worstNight;
    }

    public Calendar getAverageSleepTime() {
        return averageSleepTime;
    }

    public void setAverageSleepTime(Calendar averageSleepTime) {
        this.averageSleepTime = averageSleepTime;
    }
}
