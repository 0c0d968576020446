package au.com.torrozo.sleepsense.model.sleep;

/**
 * The start of a stretch of sleep or wake; the stretch lasts until the next segment.
 */
public class SleepSegment {
    private final double time;
    private final boolean sleeping;

    public SleepSegment(double time, boolean sleeping) {
        this.time = time;
        this.sleeping = sleeping;
    }

    public double getTime() {
        return time;
    }

    public boolean isSleeping() {
        return sleeping;
    }
}
