/*
 * Stores and analyses sleep data. Raw session folders under the app's files directory are read
 * into SessionData, written to the sleep_session and sleep_session_tracks tables, and moved to a
 * backup folder. A day's sessions are then loaded back and passed to BatchAnalysis, which builds a
 * SleepRecord saved in the sleep and sleep_tracks tables. Mattress pressure readings are stored
 * separately, and the earliest one inside an analysed night becomes that record's firmness. Sleep
 * ids are compared with yyyyMMdd date keys, which the static helpers build and walk. Observers
 * learn of new data through subjects: session changes, day selections and a 90-day summary rebuilt
 * by refreshStats.
 */
package au.com.torrozo.sleepsense.foreground;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;
import android.util.Log;

import com.alvatia.analysis.AnalysisException;
import com.alvatia.analysis.BatchAnalysis;
import com.alvatia.analysis.BatchAnalysisContext;
import com.alvatia.analysis.BatchAnalysisResult;
import com.alvatia.analysis.CalendarDate;
import com.alvatia.analysis.SessionData;
import com.alvatia.analysis.TimeValueFragment;
import com.alvatia.analysis.TimeValueTrackFragment;
import com.alvatia.analysis.TrackFragment;

import au.com.torrozo.sleepsense.model.sleep.SleepRecord;
import au.com.torrozo.sleepsense.model.sleep.SleepScorePoint;
import au.com.torrozo.sleepsense.model.sleep.SleepTrack;
import au.com.torrozo.sleepsense.model.SleepSummary;
import au.com.torrozo.sleepsense.logging.LogHelper;
import au.com.torrozo.sleepsense.utils.HalfHourHistogram;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A shared instance is set by init; the constructor is also public, and each separate instance
 * gets its own helper and subjects.
 */
public class SleepRepository {

    private final Context context;

    /**
     * Null until init is called; init replaces it on each call.
     */
    private static SleepRepository instance;

    /**
     * App-private files directory; the session and backup folders are resolved under it on every
     * call rather than cached.
     */
    private File filesDir;
    private SleepDbHelper dbHelper;

    /**
     * The same summary object is mutated and re-emitted by every refreshStats call, so a
     * subscriber holding it sees later changes too.
     */
    private SleepSummary summary = new SleepSummary();
    /**
     * PublishSubject: only subscribers present at emission time get a change signal; nothing is
     * replayed.
     */
    private PublishSubject<Integer> sessionChanges = PublishSubject.create();
    private PublishSubject<Integer> daySelections = PublishSubject.create();
    /**
     * BehaviorSubject replays the latest summary to each new subscriber, so a screen that
     * subscribes after a refresh still gets data.
     */
    private BehaviorSubject<SleepSummary> statsSubject = BehaviorSubject.create();
    /**
     * Set before the first background refresh so that repeated observeStats calls schedule it only
     * once.
     */
    private boolean statsLoaded;

    public SleepRepository(Context context) {
        this.context = context;

        filesDir = context.getFilesDir();

        dbHelper = new SleepDbHelper(context);
        // The returned database is discarded; the call only makes the helper open it during
        // construction rather than at the first query.
        dbHelper.getReadableDatabase();
    }

    public static void init(Context context) {
        instance = new SleepRepository(context);
    }

    /**
     * Returns null if init has not run yet.
     */
    public static SleepRepository getInstance() {
        return instance;
    }

    /**
     * Run sleep analysis to build and save a sleep record from raw data
     */
    public void runSleepAnalysis() {

        LogHelper.logVerbose("Running sleep analysis");

        // Archive any pending session data
        try {
            // Runs on the calling thread before the analysis is scheduled, so the folders are
            // already in the database when analyzeNight queries it. An IOException is only
            // printed, and analysis still runs.
            archiveAllSessions();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Analyse the session
        Schedulers.computation().createWorker().schedule(new Runnable() {
            @Override
            public void run() {
                // Runs on an RxJava computation worker, after runSleepAnalysis has returned; the
                // fresh Calendar means today's local-midnight window is analysed.
                SleepRecord mostRecentSleep = analyzeNight(Calendar.getInstance());

                if (mostRecentSleep != null) {
                    AnalyticsTracker.getInstance().trackSleep(mostRecentSleep);

                    LogHelper.logVerbose("Saved sleep with %.0f", mostRecentSleep.getTotalSleepScore());
                } else {
                    LogHelper.logVerbose("Sleep after analysis is null");
                }

                // Set even when analysis produced no record.
                UserProfile.getInstance().setHasSleepData(true);

                // Notify observers
                sessionChanges.onNext(-1);

                // Runs after the -1 change signal, so session observers hear of the change before
                // the new summary is emitted; both happen on this worker thread.
                refreshStats();
            }
        });
    }

    /**
     * Run the batch analysis algorithm and save as a sleep record
     * @return the created sleep record
     */
    public SleepRecord analyzeNight(Calendar day) {
        // Mutates the caller's Calendar to local midnight of its day; the window then runs
        // DateUtils.DAY_IN_MILLIS (86,400,000 ms) from there.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();

        // Calendar.MONTH is zero-based, so adding 1 gives the 1-12 month CalendarDate receives.
        CalendarDate night = new CalendarDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));

        // Converts milliseconds to seconds, the unit stored in sleep_session. Sessions are picked
        // by end_time in [midnight, next midnight), so one that began the evening before but ended
        // today is included.
        List<SessionData> sessions = loadSessions(start / 1000.0, (start + DateUtils.DAY_IN_MILLIS) / 1000.0);

        // Drop sessions that share a start time with an earlier one
        Set<Double> timestamps = new HashSet<>();
        // Rows arrive ordered by start_time, so the first session with a given start time is kept
        // and later ones are removed; for example, starts of 1000.0, 1000.0 and 2000.0 leave two
        // sessions.
        Iterator<SessionData> i = sessions.iterator();
        while (i.hasNext()) {
            SessionData session = i.next();
            if (timestamps.contains(session.getStartTime())) {
                i.remove();
            } else {
                timestamps.add(session.getStartTime());
            }
        }

        SleepRecord sleep = null;

        // With no sessions the analysis is skipped and null is returned.
        if (sessions.size() > 0) {
            try {
                BatchAnalysis algo = new BatchAnalysis();

                // The sleep target is scaled by 3600, so a target of 8 becomes 28800.0; an empty
                // list is passed as the second argument.
                BatchAnalysisResult result = algo.analyzeSessions(
                        sessions,
                        new ArrayList<>(),
                        night,
                        new BatchAnalysisContext(UserProfile.getInstance().getSleepTarget() * 3600.0f)
                );

                sleep = SleepRecord.fromAnalysis(result);
                // Readings are looked up between the analysed start and end times, inclusive at
                // both ends, and come back in time order.
                LinkedHashMap<Double, Float> pressureReadings = loadPressureReadings(result.getStartTime(), result.getEndTime());
                if (pressureReadings.size() > 0) {
                    Iterator<Map.Entry<Double, Float>> pressureIterator = pressureReadings.entrySet().iterator();
                    // Only the earliest reading of the night is used as the firmness; later
                    // readings are ignored.
                    if (pressureIterator.hasNext()) {
                        Map.Entry<Double, Float> firstPressure = pressureIterator.next();
                        sleep.setMattressFirmness(firstPressure.getValue());
                    }
                } else {
                    // If there were no readings, save with a default of 20
                    sleep.setMattressFirmness(20.0f);
                }
                // saveSleepRecord replaces any existing row with the same sleep id, so re-running
                // analysis for a night overwrites it.
                saveSleepRecord(sleep);

                return sleep;
            } catch (AnalysisException ex) {
                // Analysis or I/O failures are logged and fall through to return null, so nothing
                // is saved.
                Log.e("SleepService", "Exception performing batch analysis...", ex);
            } catch (IOException ex) {
                Log.e("SleepService", "Exception performing batch analysis...", ex);
            }
        }

        return null;
    }

    /**
     * Builds sessions/<timestamp>/<name>.<type>.bin and creates the folder if needed;
     * readSessionData later splits that file name back into track name and data type.
     */
    public File sessionFile(long timestamp, String name, String type) {
        return new File(sessionFolder(timestamp), name + "." + type + ".bin");
    }

    /**
     * Calling this creates the folder, and the sessions directory, on disk if they do not exist.
     */
    public File sessionFolder(long timestamp) {
        File sessionFolder = new File(sessionsDir(), Long.toString(timestamp));
        if (!sessionFolder.exists()) {
            sessionFolder.mkdirs();
        }

        return sessionFolder;
    }

    /**
     * archiveSession moves archived session folders here; this getter does not create the
     * directory.
     */
    public File backupDir() {
        return new File(filesDir, "backup");
    }

    public File sessionsDir() {
        return new File(filesDir, "sessions");
    }

    /**
     * The folder is moved only after saveSession returns, so a SQLException from the insert leaves
     * it in place to be picked up again; a null result from readSessionData also leaves it.
     */
    public void archiveSession(File f) throws IOException {
        SessionData session = readSessionData(f);

        if (session != null) {
            // Save to db
            saveSession(session);

            // Archive
            backupDir().mkdirs();
            // The folder keeps its name, the timestamp given to sessionFolder, inside the backup
            // directory.
            f.renameTo(new File(backupDir(), f.getName()));
        }
    }

    public void archiveAllSessions() throws IOException {
        // Every entry in the sessions directory is treated as a session folder; listFiles returns
        // null when the directory is missing, which leaves nothing to archive.
        File[] files = sessionsDir().listFiles();
        if (files != null) {
            for (File f : files) {
                archiveSession(f);
            }
        }
    }

    /**
     * Bounds are in seconds: end_time >= start and < end. The join yields one row per track, so a
     * session with three tracks gives three rows.
     */
    public List<SessionData> loadSessions(double startTimestamp, double endTimestamp) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        List<SessionData> sessions = new ArrayList<>();

        Cursor c = db.rawQuery(SleepQueries.SESSION_QUERY, new String[]{Double.toString(startTimestamp), Double.toString(endTimestamp)});
        long sessionId = -1;
        SessionData session = null;
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Rows are grouped by watching for a change in session_id: a run with ids 5, 5, 6
            // becomes two SessionData objects, the first holding two tracks.
            long foundSessionId = c.getLong(c.getColumnIndex("session_id"));

            if ((session == null) || (foundSessionId != sessionId)) {
                sessionId = foundSessionId;

                // Found a new session
                double startTime = c.getDouble(c.getColumnIndex("start_time"));
                double endTime = c.getDouble(c.getColumnIndex("end_time"));

                // Start and end come from the first row of each run; later rows of the same
                // session only add tracks.
                session = new SessionData(startTime, endTime, new TimeValueFragment());
                sessions.add(session);
            }

            String trackName = c.getString(c.getColumnIndex("track_name"));
            String trackDataType = c.getString(c.getColumnIndex("track_data_type"));
            byte[] trackData = c.getBlob(c.getColumnIndex("track_data"));

            session.getRelativeTimeValueData().addTrackFragment(trackName, new TimeValueTrackFragment(trackData, trackDataType));

            c.moveToNext();
        }

        c.close();

        return sessions;
    }

    /**
     * Writes a session row and one row per track in a single transaction.
     */
    public void saveSession(SessionData session) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put("start_time", session.getStartTime());
        values.put("end_time", session.getEndTime());
        // Stores the device's default time zone ID as of this call.
        values.put("time_zone", TimeZone.getDefault().getID());
        // The generated row id becomes the session_id of every track row below; insertOrThrow
        // raises SQLException if a row cannot be written.
        long id = db.insertOrThrow("sleep_session", null, values);

        for (String name : session.getRelativeTimeValueData().getNames()) {
            TrackFragment fragment = session.getRelativeTimeValueData().getTrackFragment(name);
            values = new ContentValues();
            values.put("session_id", id);
            values.put("track_name", name);
            values.put("track_data_type", fragment.getItemType());
            values.put("track_data", fragment.getData());
            db.insertOrThrow("sleep_session_tracks", null, values);
        }

        // Marking success before endTransaction is what commits the inserts; without it they would
        // be rolled back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void clearSleepData() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every sleep record and its tracks; raw sessions and pressure readings are kept.
        db.execSQL("delete from sleep");
        db.execSQL("delete from sleep_tracks");
    }

    /**
     * Delete-then-insert in one transaction works as an upsert keyed by sleep_id, so saving the
     * same id twice leaves one row and only the latest tracks.
     */
    public void saveSleepRecord(SleepRecord sleep) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        db.delete("sleep", "sleep_id=?", new String[]{Long.toString(sleep.getSleepId())});
        db.delete("sleep_tracks", "sleep_id=?", new String[]{Long.toString(sleep.getSleepId())});

        ContentValues values = new ContentValues();
        values.put("sleep_id", sleep.getSleepId());
        values.put("time_zone", TimeZone.getDefault().getID());
        values.put("start_time", sleep.getStartTime());
        values.put("end_time", sleep.getEndTime());
        values.put("day", sleep.getDay());
        values.put("month", sleep.getMonth());
        values.put("year", sleep.getYear());
        values.put("day_of_week", sleep.getDayOfWeek());
        values.put("resting_heart_rate", sleep.getRestingHeartRate());
        values.put("average_respiration_rate", sleep.getAverageRespirationRate());
        values.put("sleep_time_target", sleep.getSleepTimeTarget());
        values.put("sleep_latency", sleep.getSleepLatency());
        values.put("sleep_efficiency", sleep.getSleepEfficiency());
        values.put("away_episode_count", sleep.getAwayEpisodeCount());
        values.put("away_episode_duration", sleep.getAwayEpisodeDuration());
        values.put("snoring_episode_duration", sleep.getSnoringEpisodeDuration());
        values.put("away_total_time", sleep.getAwayTotalTime());
        values.put("sleep_total_time", sleep.getSleepTotalTime());
        values.put("restless_total_time", sleep.getRestlessTotalTime());
        values.put("wake_total_time", sleep.getWakeTotalTime());
        values.put("gap_total_time", sleep.getGapTotalTime());
        values.put("missing_signal_total_time", sleep.getMissingSignalTotalTime());
        values.put("total_nap_duration", sleep.getTotalNapDuration());
        values.put("activity_index", sleep.getActivityIndex());
        values.put("evening_hrv_index", sleep.getEveningHrvIndex());
        values.put("morning_hrv_index", sleep.getMorningHrvIndex());
        values.put("all_night_hrv_index", sleep.getAllNightHrvIndex());
        values.put("resting_hrv_index", sleep.getRestingHrvIndex());
        values.put("total_sleep_score", sleep.getTotalSleepScore());
        values.put("sleep_score_version", sleep.getSleepScoreVersion());
        values.put("mattress_firmness", sleep.getMattressFirmness());



        db.insertOrThrow("sleep", null, values);

        // A record without tracks stores only its summary row.
        if (sleep.getTracks() != null) {
            for (SleepTrack track : sleep.getTracks().values()) {
                values = new ContentValues();
                values.put("sleep_id", sleep.getSleepId());
                values.put("name", track.getName());
                values.put("data_type", track.getDataType());
                values.put("data", track.getData());
                db.insertOrThrow("sleep_tracks", null, values);
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public SleepRecord loadSleepRecord(long sleepId) {
        return SleepRecord.load(dbHelper, sleepId);
    }

    public SessionData readSessionData(File f) throws IOException {
        // Two layouts are handled. With metadata.dat, start and end are two longs read through an
        // ObjectInputStream. Without it, the folder name is the start and the newest file
        // modification time is the end.
        File timestampFile = new File(f, "metadata.dat");
        long startTime, endTime;

        if (timestampFile.exists()) {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(timestampFile));
            try {
                startTime = in.readLong();
                endTime = in.readLong();
            } finally {
                in.close();
            }
        } else {
            // Throws NumberFormatException if the folder has no metadata and its name is not a
            // number.
            startTime = Long.parseLong(f.getName());

            endTime = 0;
            // Every file in the folder counts, so the end time is whichever file was modified
            // last; an empty folder leaves endTime at 0.
            for (File tf : f.listFiles()) {
                endTime = Math.max(endTime, tf.lastModified());
            }

            if (endTime == 0L) {
                // No files means no end time, so archiveSession skips the folder and leaves it in
                // place.
                return null;
            }
        }

        TimeValueFragment session = new TimeValueFragment();

        File[] trackFiles = f.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Only .bin files are tracks; metadata.dat is excluded here.
                return filename.matches(".+\\.bin$");
            }
        });

        // The first group is greedy, so the last two dots split the name: "a.b.c.bin" gives track
        // "a.b" and type "c".
        Pattern pattern = Pattern.compile("^(.+)\\.(.+)\\.bin$");
        for (File tf : trackFiles) {
            Matcher matcher = pattern.matcher(tf.getName());

            if (matcher.matches()) {
                String trackName = matcher.group(1);
                String dataType = matcher.group(2);

                FileInputStream fileInputStream = new FileInputStream(tf);
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                byte[] buffer = new byte[2048];

                int size;
                // Copies the file in 2048-byte chunks; read returns -1 at end of file, which ends
                // the loop.
                do {
                    size = fileInputStream.read(buffer);
                    if (size > 0) {
                        out.write(buffer, 0, size);
                    }
                } while (size > 0);

                fileInputStream.close();
                out.close();

                session.addTrackFragment(trackName, new TimeValueTrackFragment(out.toByteArray(), dataType));
            }
        }

        // Times are milliseconds on disk and seconds in SessionData; for example, 90500 becomes
        // 90.5.
        return new SessionData(startTime / 1000.0, endTime / 1000.0, session);
    }

    /**
     * Returns one slot per calendar day from dateStart to dateEnd inclusive, with null for days
     * that have no sleep row; sleep_id values are compared directly against the yyyyMMdd keys.
     */
    public Float[] loadSleepScores(int dateStart, int dateEnd) {
        Cursor c = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            c = db.rawQuery("select sleep_id, total_sleep_score " +
                            "from sleep where sleep_id >= ? and sleep_id <= ? " +
                            "order by sleep_id asc",
                    new String[]{Integer.toString(dateStart), Integer.toString(dateEnd)});
            c.moveToFirst();

            // Keying by sleep id lets the day walk below look up each night directly, whatever
            // gaps the table has.
            Map<Integer, SleepScorePoint> scorePoints = new HashMap<>();
            while (!c.isAfterLast()) {
                int sleepId = c.getInt(c.getColumnIndex("sleep_id"));
                float score = c.getFloat(c.getColumnIndex("total_sleep_score"));

                scorePoints.put(sleepId, new SleepScorePoint(sleepId, score));

                c.moveToNext();
            }

            List<Integer> dates = datesBetween(dateStart, dateEnd);

            Float[] scores = new Float[dates.size()];
            int i = 0;
            for (Integer date : dates) {
                // Days missing from the table stay null, so the array length always equals the
                // number of days in the range.
                scores[i++] = scorePoints.containsKey(date) ? scorePoints.get(date).getScore() : null;
            }

            return scores;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Nothing is queried until subscription; each subscriber triggers a fresh query on the thread
     * it subscribes on.
     */
    public Observable<Float[]> observeSleepScores(final int dateStart, final int dateEnd) {
        return toSingle(new Callable<Float[]>() {
            @Override
            public Float[] call() {
                return loadSleepScores(dateStart, dateEnd);
            }
        });
    }

    /**
     * Wraps a Callable as an Observable that emits one value and completes, or passes the thrown
     * exception on as an error.
     */
    private static <T> Observable<T> toSingle(final Callable<T> callable) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) {
                try {
                    emitter.onNext(callable.call());
                    emitter.onComplete();
                } catch (Exception ex) {
                    emitter.onError(ex);
                }
            }
        });
    }

    /**
     * Walks day by day with Calendar.add, so month and year ends roll over. The do-while always
     * includes dateStart, so a dateStart after dateEnd still returns a one-element list.
     */
    public static List<Integer> datesBetween(int dateStart, int dateEnd) {
        List<Integer> dates = new ArrayList<>();

        Calendar c = calendarFromKey(dateStart);
        do {
            dates.add(dateKey(c));
            c.add(Calendar.DAY_OF_YEAR, 1);
        } while (dateKey(c) <= dateEnd);

        return dates;
    }

    /**
     * Same walk as datesBetween, with each day rendered by the given DateFormat, so for the same
     * bounds the two results line up index for index.
     */
    public static String[] formatDatesBetween(int dateStart, int dateEnd, DateFormat dateFormat) {
        List<String> dates = new ArrayList<>();

        Calendar c = calendarFromKey(dateStart);
        do {
            dates.add(dateFormat.format(c.getTime()));
            c.add(Calendar.DAY_OF_YEAR, 1);
        } while (dateKey(c) <= dateEnd);

        String[] result = new String[dates.size()];
        dates.toArray(result);
        return result;
    }

    /**
     * Encodes a date as yyyyMMdd, the key used for sleep records
     */
    public static int dateKey(Calendar c) {
        // Zero-based MONTH gets +1: year Y, month index 2 and day 5 give Y*10000 + 300 + 5.
        return (c.get(Calendar.YEAR)) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Zero-padded year-month-day; month index 0 and day 7 give "-01-07" after the four-digit year.
     */
    public static String formatDate(Calendar c) {
        return String.format("%04d-%02d-%02d",
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Reverses dateKey: a key ending in 0305 gives month index 2 and day 5. The time of day stays
     * at the current time.
     */
    public static Calendar calendarFromKey(int date) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, date / 10000);
        c.set(Calendar.MONTH, (date / 100 % 100) - 1);
        c.set(Calendar.DAY_OF_MONTH, date % 100);
        return c;
    }

    /**
     * Observe changes to sleep sessions
     */
    public Observable<Integer> observeSessionChanges() {
        // Returns the subject itself; the emitters in this class send -1.
        return sessionChanges;
    }

    /**
     * Relays a selected date only to current observeDaySelections subscribers; with none
     * subscribed, the value is dropped.
     */
    public void publishDaySelection(Integer date) {
        daySelections.onNext(date);
    }

    public Observable<Integer> observeDaySelections() {
        return daySelections;
    }

    /**
     * The first call starts a background refreshStats; every call returns the same
     * BehaviorSubject, which hands the latest summary to each new subscriber.
     */
    public Observable<SleepSummary> observeStats() {
        if (!statsLoaded) {
            statsLoaded = true;

            Schedulers.computation().createWorker().schedule(new Runnable() {
                @Override
                public void run() {
                    refreshStats();
                }
            });
        }

        return statsSubject;
    }

    public void refreshStats() {
        // Marks stats as loaded so a later observeStats call does not schedule another refresh.
        statsLoaded = true;

        Cursor c = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            Calendar now = Calendar.getInstance();
            // The window is today plus the 89 days before it, 90 date keys in all, matched against
            // sleep_id.
            int dateEnd = SleepRepository.dateKey(now);
            now.add(Calendar.DAY_OF_YEAR, -89);
            int dateStart = SleepRepository.dateKey(now);

            c = db.rawQuery("select sleep_id, total_sleep_score, mattress_firmness, start_time "+
                    "from sleep "+
                    "where sleep_id >= ? and sleep_id <= ? "+
                    "order by sleep_id asc", new String[]{
                    Integer.toString(dateStart),
                    Integer.toString(dateEnd)
            });
            c.moveToFirst();

            // best starts at the lowest float and worst at the highest, so the first row sets
            // both.
            float best = -Float.MAX_VALUE, worst = Float.MAX_VALUE, total = 0;
            int bestDate = 0, worstDate = 0;
            int count = 0;
            float firmness = 0;

            HalfHourHistogram averageSleepTime = new HalfHourHistogram();

            while (!c.isAfterLast()) {
                double startTime = c.getDouble(c.getColumnIndex("start_time"));
                int sleepId = c.getInt(c.getColumnIndex("sleep_id"));
                float score = c.getFloat(c.getColumnIndex("total_sleep_score"));
                float nightFirmness = c.getFloat(c.getColumnIndex("mattress_firmness"));

                count++;
                total += score;

                // Each night's start time and score go into the histogram, whose peak becomes the
                // summary's average sleep time.
                averageSleepTime.addSample(startTime, score);

                // Strict comparisons keep the earliest night on ties, since rows come in ascending
                // sleep_id order; scores 70, 85, 85 make the first 85 the best.
                if (score < worst) {
                    worst = score;
                    worstDate = sleepId;
                }
                if (score > best) {
                    best = score;
                    bestDate = sleepId;
                    // Firmness comes from the best night only, not an average.
                    firmness = nightFirmness;
                }

                c.moveToNext();
            }

            if (count > 0) {
                // Scores 70, 80 and 90 give an average of 80.
                summary.setAverageScore(total / count);
            } else {
                summary.setAverageScore(0f);
            }

            // bestDate stays 0 when no rows were read; the best and worst nights then keep
            // whatever the summary held before.
            if (bestDate > 0) {
                summary.setBestNight(calendarFromKey(bestDate));
                // The cast drops the fraction, so 23.7 becomes 23.
                summary.setBestNightFirmness((int) firmness);
            }

            if (worstDate > 0) {
                summary.setWorstNight(calendarFromKey(worstDate));
            }

            summary.setAverageSleepTime(averageSleepTime.getPeakTime());

            // Emits on whichever thread called refreshStats.
            statsSubject.onNext(summary);

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Replaces all sleep records with random samples for each day from days before now up to now;
     * the passed Calendar is moved back by days.
     */
    public void generateSampleData(Calendar now, int days) {
        int toDate = SleepRepository.dateKey(now);
        now.add(Calendar.DAY_OF_YEAR, -days);
        int fromDate = SleepRepository.dateKey(now);
        Random random = new Random();

        try {
            clearSleepData();

            for (int d : SleepRepository.datesBetween(fromDate, toDate)) {
                // A day is kept when nextFloat exceeds 0.2, about four days in five; the last day,
                // now, is kept regardless.
                if (random.nextFloat() > 0.2f || d == toDate) {
                    SleepRecord sleepRecord = SleepRecord.createSample(d, random);

                    saveSleepRecord(sleepRecord);
                }
            }

            UserProfile.getInstance().setHasSleepData(true);

            // Notify observers
            sessionChanges.onNext(-1);
        } catch (IOException e) {
            // On IOException the sleep-data flag and change signal are skipped; records saved
            // before the failure stay.
            e.printStackTrace();
        }
    }

    /**
     * Stores the reading's time in seconds, the unit loadPressureReadings filters by. The finally
     * ends the transaction whether or not the insert threw, and a failed insert is not committed.
     */
    public void savePressure(final long timeMillis, final int pressure) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues pressureValues = new ContentValues();
            pressureValues.put("time_read", timeMillis / 1000.0);
            pressureValues.put("pressure", pressure);
            db.insertOrThrow("mattress_firmness", null, pressureValues);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Both bounds are inclusive seconds. The LinkedHashMap keeps ascending time order, so its
     * first entry is the earliest reading; two readings at the same time keep one entry holding
     * the later row's value.
     */
    public LinkedHashMap<Double,Float> loadPressureReadings(double from, double to) {
        Cursor c = null;
        LinkedHashMap<Double,Float> pressureMap = new LinkedHashMap<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            c = db.rawQuery("select  * " +
                            "from mattress_firmness where time_read >= ? and time_read <= ? " +
                            "order by time_read asc",
                    new String[]{Double.toString(from), Double.toString(to)});
            c.moveToFirst();

            while (!c.isAfterLast()) {
                double time = c.getDouble(c.getColumnIndex("time_read"));
                float pressure = c.getFloat(c.getColumnIndex("pressure"));

                pressureMap.put(time, pressure);

                c.moveToNext();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return pressureMap;
    }

}
