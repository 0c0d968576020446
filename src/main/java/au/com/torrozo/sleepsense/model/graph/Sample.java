package au.com.torrozo.sleepsense.model.graph;

/**
 * One point of a graph: a time in seconds and a value the graph may rescale in place.
 */
public interface Sample {
    double getTimestamp();

    float getValue();

    void setValue(float value);
}
