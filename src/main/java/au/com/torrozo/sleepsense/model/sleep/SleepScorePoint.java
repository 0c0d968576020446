/*
 * Holds a night's score with an int id; only the score can be read back.
 */
package au.com.torrozo.sleepsense.model.sleep;

public class SleepScorePoint {
    private final int sleepId;
    private final float score;

    public SleepScorePoint(int sleepId, float score) {
        this.sleepId = sleepId;
        this.score = score;
    }

    public float getScore() {
        return score;
    }
}
