/*
 * One hypnogram point built by SleepRecord.addTrack: a fixed time in seconds and a float value
 * that setValue can overwrite.
 */
package au.com.torrozo.sleepsense.model.sleep;

import au.com.torrozo.sleepsense.model.graph.Sample;

public class GraphPoint implements Sample {
    private final double time;
    private float value;

    public GraphPoint(double time, float value) {
        this.time = time;
        this.value = value;
    }

    @Override
    public double getTimestamp() {
        return time;
    }

    @Override
    public float getValue() {
        return value;
    }

    @Override
    public void setValue(float value) {
        this.value = value;
    }
}
