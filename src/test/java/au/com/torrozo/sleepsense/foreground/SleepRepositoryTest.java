/*
 * Drives SleepRepository end to end. Sessions are written the way recording does, archived into
 * backup, analysed into per-day SleepRecords keyed by yyyyMMdd integers, and summarised into
 * SleepSummary stats published through Rx observables. Times are built from local midnight with
 * midnight and at, and a session counts toward the day on which it ends. record writes force
 * samples and metadata.dat; archiveAllSessions moves folders under files/backup; analyzeNight or
 * runSleepAnalysis turns a day's sessions into a record; refreshStats republishes the summary. The
 * sample-data generator and the static date-key helpers are also checked.
 */
package au.com.torrozo.sleepsense.foreground;

import static au.com.torrozo.sleepsense.foreground.SleepRepository.dateKey;
import static au.com.torrozo.sleepsense.foreground.SleepRepository.datesBetween;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvatia.analysis.SessionData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import au.com.torrozo.sleepsense.model.SleepSummary;
import au.com.torrozo.sleepsense.model.sleep.SleepRecord;
import au.com.torrozo.sleepsense.model.sleep.SleepSegment;
import io.reactivex.observers.TestObserver;

/** Recorded sessions through archive, analysis (the native stand-in) and the database to scores and stats. */
@RunWith(RobolectricTestRunner.class)
public class SleepRepositoryTest {

    /**
     * One hour in milliseconds.
     */
    private static final long H = 3_600_000L;
    /**
     * Raw uint16 force values: ASLEEP is a steady high load, read as in bed and still; AWAY is 500
     * of 65535, about 0.8%, so it reads as out of bed.
     */
    private static final int ASLEEP = 30000, AWAY = 500;   // tracker force as uint16; under 2% reads as out of bed

    /**
     * Shared repository singleton; files is the application files directory that holds the backup
     * folder.
     */
    private final SleepRepository repo = SleepRepository.getInstance();
    private final File files = RuntimeEnvironment.getApplication().getFilesDir();

    /** Local midnight starting the day that is days from today. */
    private static Calendar midnight(int days) {
        // The time of day is cleared before adding days, and adding to DAY_OF_YEAR keeps that
        // wall-clock time, so the result stays on a midnight even across a daylight-saving change.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, days);
        return c;
    }

    /**
     * Minutes may be negative: at(0, -120) is 22:00 yesterday evening, and at(-3, 80) is 01:20
     * three days back.
     */
    private static long at(int days, int minutes) {
        Calendar c = midnight(days);
        c.add(Calendar.MINUTE, minutes);
        return c.getTimeInMillis();
    }

    /** Writes a session folder the way the tracking screen does: 4 force samples a minute and metadata.dat. */
    private File record(String folderName, long start, long end, int force) throws IOException {
        // The folder goes under sessionsDir, where archiveAllSessions picks it up.
        File folder = new File(repo.sessionsDir(), folderName);
        folder.mkdirs();
        // One little-endian 16-bit sample every 15 s, 2 bytes each: an 8 h session is 28800 / 15 =
        // 1920 samples, or 3840 bytes.
        ByteBuffer samples = ByteBuffer.allocate((int) ((end - start) / 15000) * 2).order(ByteOrder.LITTLE_ENDIAN);
        while (samples.hasRemaining()) samples.putShort((short) force);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "force.uint16.bin"))) {
            out.write(samples.array());
        }
        // metadata.dat holds start and end as two epoch-millisecond longs; without it the
        // repository takes the start from the folder name and the end from the newest file time,
        // as the archive test shows.
        try (ObjectOutputStream metadata = new ObjectOutputStream(new FileOutputStream(new File(folder, "metadata.dat")))) {
            metadata.writeLong(start);
            metadata.writeLong(end);
        }
        return folder;
    }

    /**
     * Naming the folder after the start time matches that fallback when metadata.dat is missing.
     */
    private File record(long start, long end, int force) throws IOException {
        return record(Long.toString(start), start, end, force);
    }

    @Test
    public void recordedNightIsArchivedAnalysedScoredAndSummarised() throws Exception {
        // From 22:00 yesterday to 06:00 today, so the night's key is today.
        long start = at(0, -120), end = start + 8 * H;
        record(start, end, ASLEEP);
        // One reading before the session and two during it; the night's firmness comes out as 35,
        // not the 90 taken before the session began.
        repo.savePressure(start - H, 90);
        repo.savePressure(start + H, 35);
        repo.savePressure(start + 2 * H, 60);
        // Before any analysis the stats stream holds an empty summary, score 0 with no best night;
        // awaitCount waits for that first value.
        TestObserver<SleepSummary> stats = repo.observeStats().test().awaitCount(1);
        assertEquals(0f, stats.values().get(0).getAverageScore(), 0f);
        assertNull(stats.values().get(0).getBestNight());
        TestObserver<Integer> changes = repo.observeSessionChanges().test();
        TestObserver<Integer> days = repo.observeDaySelections().test();

        // The whole run archives the session, analyses it and publishes a second summary, and the
        // session-change stream emits -1 once.
        repo.runSleepAnalysis();
        stats.awaitCount(2).assertNoErrors();

        changes.assertValue(-1);
        // The session folder has moved out of sessionsDir and its samples now live under
        // backup/<start>.
        assertEquals(0, repo.sessionsDir().list().length);
        assertTrue(new File(files, "backup/" + start + "/force.uint16.bin").exists());
        int today = dateKey(midnight(0));
        SleepRecord night = repo.loadSleepRecord(today);
        // A still 8 h night scores 100 and totals 28800 s; the record stores times as seconds in
        // doubles, hence start / 1000.0.
        assertEquals(100f, night.getTotalSleepScore(), 0.01f);
        assertEquals(8 * 3600f, night.getSleepTotalTime(), 0.01f);
        assertEquals(start / 1000.0, night.getStartTime(), 0);
        assertEquals(end / 1000.0, night.getEndTime(), 0);
        assertEquals(35f, night.getMattressFirmness(), 0f);
        // 480 points: one per minute over 8 hours.
        assertEquals(480, night.getPoints().size());
        assertEquals(0f, night.getPoints().get(0).getValue(), 0f);       // still all night: deep sleep
        List<SleepSegment> segments = night.getSegments();
        // A single sleeping segment, then a closing non-sleeping one stamped at the session end.
        assertEquals(2, segments.size());
        assertTrue(segments.get(0).isSleeping());
        assertFalse(segments.get(1).isSleeping());
        assertEquals(end / 1000.0, segments.get(1).getTime(), 0);
        // Both keys are included: yesterday has no record and gives null, today gives 100.
        assertArrayEquals(new Float[]{null, 100f}, repo.loadSleepScores(dateKey(midnight(-1)), today));
        assertTrue(UserProfile.getInstance().isSetupComplete());

        // With a single night it is both best and worst, and the best night's firmness is that
        // night's 35.
        SleepSummary summary = stats.values().get(1);
        assertEquals(100f, summary.getAverageScore(), 0.01f);
        assertEquals(today, dateKey(summary.getBestNight()));
        assertEquals(today, dateKey(summary.getWorstNight()));
        assertEquals(35, summary.getBestNightFirmness());

        // Both bounds, in seconds, are included; the map keeps readings in time order, keyed by
        // their time in seconds.
        LinkedHashMap<Double, Float> readings = repo.loadPressureReadings((start + H) / 1000.0, (start + 2 * H) / 1000.0);
        assertEquals(asList((start + H) / 1000.0, (start + 2 * H) / 1000.0), asList(readings.keySet().toArray()));
        assertEquals(asList(35f, 60f), asList(readings.values().toArray()));
        // The day key is only relayed to observeDaySelections subscribers; no record for it is
        // needed.
        repo.publishDaySelection(20240105);
        days.assertValue(20240105);
    }

    @Test
    public void sampleDataReplacesTheRecordsOfTheLast90Days() throws Exception {
        // A record 120 days back is outside the 90 days being generated, yet it is gone
        // afterwards, so generation drops older records too.
        repo.saveSleepRecord(SleepRecord.createSample(dateKey(midnight(-120)), new Random(1)));
        TestObserver<Integer> changes = repo.observeSessionChanges().test();

        // Generates 90 days back from now; the inclusive range from -90 to 0 spans 91 keys.
        repo.generateSampleData(Calendar.getInstance(), 90);

        changes.assertValue(-1);
        assertNull(repo.loadSleepRecord(dateKey(midnight(-120))));
        Float[] scores = repo.loadSleepScores(dateKey(midnight(-90)), dateKey(midnight(0)));
        assertEquals(91, scores.length);
        int nights = 0;
        for (Float score : scores) {
            if (score != null) {
                nights++;
                assertTrue(score >= 40 && score <= 100);
            }
        }
        // The test expects gaps (more than 50 of 91 nights filled), a night for today, and every
        // score from 40 to 100.
        assertTrue(nights > 50 && scores[90] != null);
        SleepRecord today = repo.loadSleepRecord(dateKey(midnight(0)));
        assertEquals(3, today.getSegments().size());
        assertFalse(today.getPoints().isEmpty());
        assertTrue(UserProfile.getInstance().isSetupComplete());
    }

    @Test
    public void dateKeysAndRanges() {
        // dateKey packs year * 10000 + month * 100 + day with a 1-based month, so 29 Feb 2024
        // gives 20240229; calendarFromKey maps back to Calendar's 0-based month.
        assertEquals(20240229, dateKey(new GregorianCalendar(2024, Calendar.FEBRUARY, 29)));
        Calendar c = SleepRepository.calendarFromKey(20231231);
        assertEquals(asList(2023, Calendar.DECEMBER, 31), asList(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
        // datesBetween steps whole calendar days across month and year ends, the leap day
        // included; a reversed range yields only the start key.
        assertEquals(asList(20231230, 20231231, 20240101, 20240102), datesBetween(20231230, 20240102));
        assertEquals(asList(20240228, 20240229, 20240301), datesBetween(20240228, 20240301));
        assertEquals(asList(20240105), datesBetween(20240105, 20240101));
        // formatDatesBetween formats every key in the inclusive range with the given format;
        // formatDate gives yyyy-MM-dd.
        assertArrayEquals(new String[]{"2023-02-28", "2023-03-01"},
                SleepRepository.formatDatesBetween(20230228, 20230301, new SimpleDateFormat("yyyy-MM-dd")));
        assertEquals("2023-03-01", SleepRepository.formatDate(SleepRepository.calendarFromKey(20230301)));
    }

    @Test
    public void archivedSessionsAreChosenByEndTimeDeduplicatedAndReanalysed() throws Exception {
        // Today's window runs from midnight to the next midnight; sessions are assigned by their
        // end time.
        long midnight = at(0, 0), tomorrow = at(1, 0);
        record(midnight - H, midnight, ASLEEP);                       // ends on the window's start: today
        record("duplicate", midnight - H, midnight, ASLEEP);          // same start: dropped by the analysis
        File noMetadata = record(midnight + H, midnight + 3 * H, ASLEEP);
        new File(noMetadata, "metadata.dat").delete();               // start = folder name, end = newest file
        new File(noMetadata, "force.uint16.bin").setLastModified(midnight + 3 * H);
        record(tomorrow - H, tomorrow, ASLEEP);                       // ends on the window's end: tomorrow
        // sessionFolder creates an empty folder for this start; having nothing recorded, it is
        // left in sessionsDir by archiving.
        File empty = repo.sessionFolder(midnight + 5 * H);            // nothing recorded: stays

        repo.archiveAllSessions();

        assertEquals(asList(empty.getName()), asList(repo.sessionsDir().list()));
        // Four folders reach backup, the duplicate included.
        assertEquals(4, new File(files, "backup").list().length);
        List<SessionData> sessions = repo.loadSessions(midnight / 1000.0, tomorrow / 1000.0);
        // The window includes its start and excludes its end: the session ending at midnight is
        // today's, the one ending at the next midnight is tomorrow's. Results are ordered by
        // start, so the metadata-less session comes last, with its times recovered from its name
        // and file time.
        assertEquals(3, sessions.size());
        assertEquals((midnight + H) / 1000.0, sessions.get(2).getStartTime(), 0);
        assertEquals((midnight + 3 * H) / 1000.0, sessions.get(2).getEndTime(), 0);
        assertEquals(1, repo.loadSessions(tomorrow / 1000.0, tomorrow / 1000.0 + 86400).size());

        // Naps are sessions under 3 h other than the longest; the duplicate would add one more hour.
        assertEquals(3600f, repo.analyzeNight(midnight(0)).getTotalNapDuration(), 0.01f);
        // One more hour-long session today gives two naps, 7200 s, once archived.
        record(midnight + 4 * H, midnight + 5 * H, ASLEEP);
        repo.archiveAllSessions();
        assertEquals(7200f, repo.analyzeNight(midnight(0)).getTotalNapDuration(), 0.01f);
        // The night analysed above is saved as well, so the loaded record carries the same nap
        // total.
        SleepRecord night = repo.loadSleepRecord(dateKey(midnight(0)));
        assertEquals(7200f, night.getTotalNapDuration(), 0.01f);
        assertEquals(360, night.getPoints().size());                 // one track set, 6 h of epochs
        assertNull(repo.analyzeNight(midnight(-1)));                 // no sessions end yesterday
    }

    @Test
    public void statsOver90DaysKeepTheEarliestOfTiedNights() throws Exception {
        repo.saveSleepRecord(SleepRecord.createSample(dateKey(midnight(-90)), new Random(2)));  // outside the window
        record(at(-3, -160), at(-3, 80), AWAY);                       // 21:20 to 01:20, never in bed: 0
        repo.archiveAllSessions();
        // Each day is analysed on its own, then refreshStats publishes the summary that
        // blockingFirst reads.
        repo.analyzeNight(midnight(-3));
        repo.refreshStats();
        SleepSummary summary = repo.observeStats().blockingFirst();
        assertEquals(0f, summary.getAverageScore(), 0f);
        // With a single scored night it is both best and worst, even at 0, and an average sleep
        // time is still produced.
        assertEquals(dateKey(midnight(-3)), dateKey(summary.getBestNight()));
        assertEquals(dateKey(midnight(-3)), dateKey(summary.getWorstNight()));
        assertNotNull(summary.getAverageSleepTime());
        // Out of bed all night: the first point reads 1, against 0 for the still night in the
        // first test.
        assertEquals(1f, repo.loadSleepRecord(dateKey(midnight(-3))).getPoints().get(0).getValue(), 0f);   // awake

        record(at(-2, -40), at(-2, 440), ASLEEP);                     // 23:20, 8 h asleep: 100
        record(at(-1, -40), at(-1, 440), ASLEEP);                     // the same again
        record(at(0, -160), at(0, 80), AWAY);                         // 21:20, 0 again
        repo.archiveAllSessions();
        // Only the three new days are analysed; day -3 was analysed above and keeps its record.
        for (int day = -2; day <= 0; day++) repo.analyzeNight(midnight(day));
        repo.refreshStats();

        summary = repo.observeStats().blockingFirst();
        // Scores 0, 100, 100 and 0 average 50; of the tied best nights, -2 and -1, the earlier
        // wins, and of the tied worst, -3 and 0, the earlier too.
        assertEquals(50f, summary.getAverageScore(), 0.01f);
        assertEquals(dateKey(midnight(-2)), dateKey(summary.getBestNight()));
        assertEquals(dateKey(midnight(-3)), dateKey(summary.getWorstNight()));
        assertEquals(20, summary.getBestNightFirmness());            // no pressure readings: the default
        assertEquals(23, summary.getAverageSleepTime().get(Calendar.HOUR_OF_DAY));
    }
}
