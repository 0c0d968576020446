package au.com.torrozo.sleepsense.model;

/**
 * Snaps a 0–1 firmness to the nearest step of 0.05, the resolution the pump is set in.
 */
public class ValueRounder {
    private static final float STEP = 0.05f;

    public static float round(float value) {
        return Math.round(value / STEP) * STEP;
    }
}
