package au.com.torrozo.sleepsense.logging;

import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

/***** Tree to record recent logs in memory.
 *
 */
@SuppressWarnings("WeakerAccess")
public class RecentLogTree extends Timber.Tree
{
    /**
     * Max log entries to cache
     */
    private static int maxSize = 128;
    /**
     * The log entries
     */
    private LinkedList<String> entries = new LinkedList<>();


    /**
     * Get recent log entries
     * @return The recent log entries.
     */
    public List<String> getRecentLogs()
    {
        // Returns the live list, not a copy. Callers see later entries, and their changes alter
        // the cache.
        return entries;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t)
    {
        String logMessage = tag + ": " + message;
        // Evicts the oldest entry so the size never exceeds maxSize. With 128 stored, the 129th
        // message drops the first one.
        if (entries.size() >= maxSize)
        {
            entries.removeLast();
        }
        // Newest first, so index 0 is always the latest message.
        entries.addFirst(logMessage);
    }
}
