/*
 * Creates the tables of the sleep database. onCreate() runs only when the database file does not
 * yet exist. Track data is stored as blobs in separate tables, linked to their parent rows by
 * session_id or sleep_id without foreign-key constraints.
 */
package au.com.torrozo.sleepsense.foreground;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The sleep database: raw sessions and their tracks, analysed nights and their tracks, and the
 * mattress pressure log. Times are in seconds since the epoch.
 */
public class SleepDbHelper extends SQLiteOpenHelper {

    public SleepDbHelper(Context context) {
        // Version 1. Raising it makes SQLiteOpenHelper call onUpgrade() on databases that already
        // exist, instead of onCreate().
        super(context, "sleep.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table sleep_session (session_id integer primary key autoincrement, "
                + "start_time real, end_time real, time_zone text)");
        db.execSQL("create table sleep_session_tracks (session_id integer, track_name text, "
                + "track_data_type text, track_data blob)");
        // sleep_id is an integer primary key, so SQLite assigns a rowid when an insert leaves it
        // out.
        db.execSQL("create table sleep (sleep_id integer primary key, time_zone text, start_time real, "
                + "end_time real, day integer, month integer, year integer, day_of_week integer, "
                + "resting_heart_rate real, average_respiration_rate real, sleep_time_target real, "
                + "sleep_latency real, sleep_efficiency real, away_episode_count real, "
                + "away_episode_duration real, snoring_episode_duration real, away_total_time real, "
                + "sleep_total_time real, restless_total_time real, wake_total_time real, "
                + "gap_total_time real, missing_signal_total_time real, total_nap_duration real, "
                + "activity_index real, evening_hrv_index real, morning_hrv_index real, "
                + "all_night_hrv_index real, resting_hrv_index real, total_sleep_score real, "
                + "sleep_score_version real, mattress_firmness real)");
        db.execSQL("create table sleep_tracks (sleep_id integer, name text, data_type text, data blob)");
        // Pressure readings stand alone, tied to nights only through time_read.
        db.execSQL("create table mattress_firmness (time_read real, pressure integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
