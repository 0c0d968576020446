/*
 * Each of the three factories (fromAnalysis, createSample, load) goes through the private
 * constructor, which derives the id and weekday from the date. Each then fills properties with
 * every PROPERTIES name and hands each track to addTrack. addTrack keeps each track by name and
 * decodes the hypnogram and segments tracks into the points and segments lists. The measure
 * getters read the properties map.
 */
package au.com.torrozo.sleepsense.model.sleep;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvatia.analysis.BatchAnalysisResult;
import com.alvatia.analysis.CalendarDate;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import au.com.torrozo.sleepsense.foreground.SleepDbHelper;

/**
 * One analysed night, keyed by the yyyyMMdd date it ends on. Its measures are the analysis
 * properties of the same names as the columns of the sleep table; times are in seconds.
 */
public class SleepRecord {

    /**
     * Each name is both the analysis property and the sleep table column that load reads. A name
     * without a matching column makes getColumnIndex return -1, and the read then fails.
     */
    public static final String[] PROPERTIES = {
            "resting_heart_rate", "average_respiration_rate", "sleep_time_target", "sleep_latency",
            "sleep_efficiency", "away_episode_count", "away_episode_duration", "snoring_episode_duration",
            "away_total_time", "sleep_total_time", "restless_total_time", "wake_total_time",
            "gap_total_time", "missing_signal_total_time", "total_nap_duration", "activity_index",
            "evening_hrv_index", "morning_hrv_index", "all_night_hrv_index", "resting_hrv_index",
            "total_sleep_score", "sleep_score_version"};

    /** Sleep over the night: (time, level) pairs, 0 deep sleep to 1 awake. */
    public static final String HYPNOGRAM_TRACK = "hypnogram";
    /** Where sleep and wake start: (time, 1 sleeping or 0 awake) pairs. */
    public static final String SEGMENTS_TRACK = "segments";
    /** Tracks hold little-endian (time, value) pairs of doubles. */
    public static final String PAIRS_TYPE = "float64";

    private long sleepId;
    private double startTime;
    private double endTime;
    private int day, month, year, dayOfWeek;
    private float mattressFirmness;
    private final Map<String, Float> properties = new LinkedHashMap<>();
    /**
     * A second track with a name already present replaces the first in this map, yet its pairs are
     * still added to points or segments.
     */
    private final Map<String, SleepTrack> tracks = new LinkedHashMap<>();
    private final List<SleepSegment> segments = new ArrayList<>();
    private final List<GraphPoint> points = new ArrayList<>();

    /**
     * Month is 1-based here and is shifted for Calendar. The id is year * 10000 + month * 100 +
     * day, so month 3, day 7 ends in 0307. DAY_OF_WEEK comes from the default time zone and gives
     * 1 for Sunday to 7 for Saturday.
     */
    private SleepRecord(int year, int month, int day, double startTime, double endTime) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sleepId = year * 10000L + month * 100L + day;
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day);
        this.dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
    }

    public static SleepRecord fromAnalysis(BatchAnalysisResult result) throws IOException {
        CalendarDate date = result.getDate();
        SleepRecord sleep = new SleepRecord(date.getYear(), date.getMonth(), date.getDay(),
                result.getStartTime(), result.getEndTime());
        for (String name : PROPERTIES) {
            sleep.properties.put(name, result.getProperty(name));
        }
        // Each time-value data set becomes a track. A malformed hypnogram or segments track makes
        // addTrack throw, and the IOException leaves this method.
        for (String name : result.getTimeValueDataNames()) {
            sleep.addTrack(new SleepTrack(name, result.getTimeValueData(name).getItemType(),
                    result.getTimeValueData(name).getData()));
        }
        return sleep;
    }

    /**
     * A made-up night ending on the given yyyyMMdd date, for demonstrations.
     */
    public static SleepRecord createSample(int dateKey, Random random) throws IOException {
        Calendar end = Calendar.getInstance();
        // Splits the key: key / 10000 is the year, key / 100 % 100 is the month (shifted to
        // Calendar's 0-based month), and key % 100 is the day. The night ends at 06:00 plus 0 to
        // 89 minutes.
        end.set(dateKey / 10000, dateKey / 100 % 100 - 1, dateKey % 100, 6, random.nextInt(90), 0);
        // Calendar.set leaves the current milliseconds in place; dividing by 1000L drops them, so
        // the end time is in whole seconds.
        double endTime = end.getTimeInMillis() / 1000L;
        // nextFloat is below 1, so the night lasts from 7 hours up to just under 9.5 hours.
        double startTime = endTime - 3600 * (7 + random.nextFloat() * 2.5);
        SleepRecord sleep = new SleepRecord(dateKey / 10000, dateKey / 100 % 100, dateKey % 100, startTime, endTime);

        float latency = 300 + random.nextInt(1800);
        float wake = random.nextInt(2400);
        float inBed = (float) (endTime - startTime);
        // Example: 28800 s in bed, with 600 s latency and 1200 s awake, leaves 27000 s asleep and
        // an efficiency of 0.9375.
        float asleep = inBed - latency - wake;
        // Every property first gets a random value below 10. The lines after this overwrite the
        // ones given realistic ranges, and the rest keep their random values.
        for (String name : PROPERTIES) {
            sleep.properties.put(name, random.nextFloat() * 10);
        }
        sleep.properties.put("resting_heart_rate", 50f + random.nextInt(25));
        sleep.properties.put("average_respiration_rate", 12f + random.nextInt(8));
        sleep.properties.put("sleep_time_target", 8 * 3600f);
        sleep.properties.put("sleep_latency", latency);
        sleep.properties.put("wake_total_time", wake);
        sleep.properties.put("sleep_total_time", asleep);
        sleep.properties.put("sleep_efficiency", asleep / inBed);
        // nextInt(61) gives 0 to 60, so scores run from 40 to 100.
        sleep.properties.put("total_sleep_score", 40f + random.nextInt(61));
        sleep.properties.put("sleep_score_version", 1f);
        sleep.mattressFirmness = 10 + random.nextInt(80);

        // One pair per 300 s step, with both ends included: 28800 s in bed gives 96 + 1 = 97
        // pairs.
        ByteBuffer hypnogram = pairs((int) (inBed / 300) + 1);
        double depth = 0;
        for (double t = startTime; t <= endTime; t += 300) {
            // Depth stays 0 during the latency, then moves by a Gaussian step with standard
            // deviation 0.2, clamped to 0 to 1. The stored level is 1 - depth, so the track reads
            // awake until sleep begins.
            depth = t < startTime + latency ? 0 : Math.max(0, Math.min(1, depth + random.nextGaussian() * 0.2));
            hypnogram.putDouble(t).putDouble(1 - depth);
        }
        ByteBuffer segments = pairs(3);
        // Awake at the start, asleep once the latency ends, and awake again at the end: exactly
        // three pairs.
        segments.putDouble(startTime).putDouble(0);
        segments.putDouble(startTime + latency).putDouble(1);
        segments.putDouble(endTime).putDouble(0);
        // used trims each buffer to the written bytes, so the data length is a multiple of 16, as
        // addTrack requires.
        sleep.addTrack(new SleepTrack(HYPNOGRAM_TRACK, PAIRS_TYPE, used(hypnogram)));
        sleep.addTrack(new SleepTrack(SEGMENTS_TRACK, PAIRS_TYPE, used(segments)));
        return sleep;
    }

    /**
     * Returns null when no night is stored under the id.
     */
    public static SleepRecord load(SleepDbHelper dbHelper, long sleepId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] id = {Long.toString(sleepId)};
        SleepRecord sleep = null;
        try (Cursor c = db.rawQuery("select * from sleep where sleep_id = ?", id)) {
            // Only the first matching row is read.
            if (c.moveToFirst()) {
                sleep = new SleepRecord(c.getInt(c.getColumnIndex("year")), c.getInt(c.getColumnIndex("month")),
                        c.getInt(c.getColumnIndex("day")), c.getDouble(c.getColumnIndex("start_time")),
                        c.getDouble(c.getColumnIndex("end_time")));
                sleep.mattressFirmness = c.getFloat(c.getColumnIndex("mattress_firmness"));
                for (String name : PROPERTIES) {
                    sleep.properties.put(name, c.getFloat(c.getColumnIndex(name)));
                }
            }
        }
        if (sleep != null) {
            // Tracks are read only for a found row, in a second query on the same id.
            try (Cursor c = db.rawQuery("select name, data_type, data from sleep_tracks where sleep_id = ?", id)) {
                while (c.moveToNext()) {
                    sleep.addTrack(new SleepTrack(c.getString(0), c.getString(1), c.getBlob(2)));
                }
            } catch (IOException e) {
                // A malformed hypnogram or segments track fails the whole load, returning the same
                // null as a missing night.
                return null;
            }
        }
        return sleep;
    }

    private static ByteBuffer pairs(int count) {
        // 16 bytes per pair, as two 8-byte doubles, little-endian to match how PAIRS_TYPE tracks
        // are decoded.
        return ByteBuffer.allocate(count * 16).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] used(ByteBuffer buffer) {
        // Copies bytes from 0 up to the position out of the backing array; allocate gives an
        // array-backed buffer starting at offset 0.
        byte[] bytes = new byte[buffer.position()];
        System.arraycopy(buffer.array(), 0, bytes, 0, bytes.length);
        return bytes;
    }

    /**
     * Keeps the track and reads the hypnogram and segments out of it.
     */
    private void addTrack(SleepTrack track) throws IOException {
        // Stored before the checks, so a track that then fails is still in the map when the
        // IOException is thrown.
        tracks.put(track.getName(), track);
        boolean hypnogram = HYPNOGRAM_TRACK.equals(track.getName());
        if (!hypnogram && !SEGMENTS_TRACK.equals(track.getName())) {
            return;
        }
        byte[] data = track.getData();
        // Each pair takes 16 bytes; any other length, or any other data type, is rejected.
        if (!PAIRS_TYPE.equals(track.getDataType()) || data.length % 16 != 0) {
            throw new IOException("Track " + track.getName() + " is not a list of " + PAIRS_TYPE + " pairs");
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            double time = buffer.getDouble();
            double value = buffer.getDouble();
            if (hypnogram) {
                points.add(new GraphPoint(time, (float) value));
            } else {
                // Any nonzero value counts as sleeping.
                segments.add(new SleepSegment(time, value != 0));
            }
        }
    }

    private float property(String name) {
        // Each factory puts every PROPERTIES name into the map, so the getters below find their
        // key. A missing or null value would throw NullPointerException on unboxing.
        return properties.get(name);
    }

    public long getSleepId() { return sleepId; }
    public double getStartTime() { return startTime; }
    public double getEndTime() { return endTime; }
    public int getDay() { return day; }
    public int getMonth() { return month; }
    public int getYear() { return year; }
    public int getDayOfWeek() { return dayOfWeek; }
    public float getRestingHeartRate() { return property("resting_heart_rate"); }
    public float getAverageRespirationRate() { return property("average_respiration_rate"); }
    public float getSleepTimeTarget() { return property("sleep_time_target"); }
    public float getSleepLatency() { return property("sleep_latency"); }
    public float getSleepEfficiency() { return property("sleep_efficiency"); }
    public float getAwayEpisodeCount() { return property("away_episode_count"); }
    public float getAwayEpisodeDuration() { return property("away_episode_duration"); }
    public float getSnoringEpisodeDuration() { return property("snoring_episode_duration"); }
    public float getAwayTotalTime() { return property("away_total_time"); }
    public float getSleepTotalTime() { return property("sleep_total_time"); }
    public float getRestlessTotalTime() { return property("restless_total_time"); }
    public float getWakeTotalTime() { return property("wake_total_time"); }
    public float getGapTotalTime() { return property("gap_total_time"); }
    public float getMissingSignalTotalTime() { return property("missing_signal_total_time"); }
    public float getTotalNapDuration() { return property("total_nap_duration"); }
    public float getActivityIndex() { return property("activity_index"); }
    public float getEveningHrvIndex() { return property("evening_hrv_index"); }
    public float getMorningHrvIndex() { return property("morning_hrv_index"); }
    public float getAllNightHrvIndex() { return property("all_night_hrv_index"); }
    public float getRestingHrvIndex() { return property("resting_hrv_index"); }
    public float getTotalSleepScore() { return property("total_sleep_score"); }
    public float getSleepScoreVersion() { return property("sleep_score_version"); }
    /**
     * fromAnalysis never sets this, so it stays 0 until setMattressFirmness is called.
     */
    public float getMattressFirmness() { return mattressFirmness; }

    public void setMattressFirmness(float mattressFirmness) {
        this.mattressFirmness = mattressFirmness;
    }

    /**
     * These return the live collections, not copies, so changes made through them alter this
     * record.
     */
    public Map<String, SleepTrack> getTracks() { return tracks; }
    public List<SleepSegment> getSegments() { return segments; }
    public List<GraphPoint> getPoints() { return points; }
}
