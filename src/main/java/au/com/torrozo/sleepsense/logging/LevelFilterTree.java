package au.com.torrozo.sleepsense.logging;

import android.util.Log;

import timber.log.Timber;

/**
 * Tree that writes messages of at least a given priority to the Android log under one tag.
 */
public class LevelFilterTree extends Timber.Tree
{
    private static final String TAG = "SleepSense";
    private final int minLevel;

    public LevelFilterTree(int minLevel)
    {
        this.minLevel = minLevel;
    }

    public static String getTag()
    {
        return TAG;
    }

    @Override
    protected boolean isLoggable(String tag, int priority)
    {
        return priority >= minLevel;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t)
    {
        Log.println(priority, TAG, message);
    }
}
