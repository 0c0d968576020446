package au.com.torrozo.sleepsense.logging;

import android.app.Application;
import android.util.Log;

import java.util.List;

import timber.log.Timber;

public class LogHelper
{
    /**
     * Copied into LevelFilterTree by value when init runs, so changing it after init does not
     * affect that tree.
     */
    static int logLevel = Log.DEBUG;
    private static RecentLogTree recentLogs;

    /**
     * Each call plants a new LevelFilterTree from the current logLevel, and a new RecentLogTree
     * that getRecentLogs reads. The app argument is not read.
     */
    public static void init(Application app)
    {
            Timber.plant(new LevelFilterTree(logLevel));
            recentLogs = new RecentLogTree();
            Timber.plant(recentLogs);
    }

    /**
     * Log a verbose message
     * @param message The message you would like logged.
     * @param args Optional arguments.
     */
    public static void logVerbose(String message, Object... args)
    {
           Timber.v(message, args);
    }

    /**
     * Log a debug message
     * @param message The message you would like logged.
     * @param args Optional arguments.
     */
    public static void logDebug(String message, Object... args)
    {
            Timber.d(message, args);
    }

    /**
     * Log a info message
     * @param message The message you would like logged.
     * @param args Optional arguments.
     */
    public static void logInfo(String message, Object... args)
    {
            Timber.i(message, args);
    }

    /**
     * Get recent logs.
     * @return The list of recent log entries.
     */
    public static List<String> getRecentLogs()
    {
        return LogHelper.recentLogs.getRecentLogs();
    }

    /**
     * Log tag for logging.
     */
    public static String getLogTag()
    {
        return LevelFilterTree.getTag();
    }
}
