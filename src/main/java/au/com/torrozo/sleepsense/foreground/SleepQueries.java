/*
 * SQL that joins each sleep session to its track rows, for sessions whose end_time falls in a
 * half-open window, ordered by start time.
 */
package au.com.torrozo.sleepsense.foreground;

public class SleepQueries {

    public static String SESSION_QUERY = "select sleep_session.session_id, start_time, end_time, time_zone, track_name, track_data, track_data_type "+
            "from sleep_session, sleep_session_tracks "+
            "where sleep_session.session_id = sleep_session_tracks.session_id "+
            "and end_time >= ? and end_time < ? " +
            "order by start_time asc";

}
