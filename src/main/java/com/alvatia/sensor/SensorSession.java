package com.alvatia.sensor;

/**
 * open must come before any other command. onSensorSessionOpened reports that the connection is
 * up. onSensorSessionFinished reports the end of the session with padding totals, and its
 * exception is null when no error is attached.
 */
public interface SensorSession
{

    /**
     * Opens the session (i.e. establishes a connection to the Sensor). Must be done before issuing
     * other commands.
     */
    public void open();

    /**
     * Start streaming data from the Sensor to the client.
     */
    public void startStreaming();

    /**
     * Closes the session (i.e. terminates the connection to the Sensor).
     */
    public void close();

    /**
     * Returns information about the Sensor Session.
     */
    public SensorDetails getSensorDetails();

    /**
     * Registers <code>listener</code> for receiving session events.
     * 
     * @param listener
     *            Session listener.
     * 
     * @see SensorSession.Listener
     */
    public void setListener(final Listener listener);

    /**
     * Listener for receiving session events.
     */
    public interface Listener
    {

        /**
         * This method is called when the session has been opened.
         * 
         * @param session
         *            Sensor session.
         */
        public void onSensorSessionOpened(SensorSession session);

        /**
         * This method is called when the session has finished.
         * 
         * @param session
         *            Sensor session.
         * @param sessionAccounting
         *            Padding statistics of the session.
         * @param e
         *            Exception, or <code>null</code>.
         */
        public void onSensorSessionFinished(SensorSession session, SessionAccounting sessionAccounting, SensorException e);

        /**
         * Called when session receives new data in the form of a dechunked payload.
         * 
         * @param session
         *            Sensor session.
         * @param payload
         *            Track data.
         * @param track
         *            Name of the track.
         * @param numberOfSamples
         *            Number of samples in the payload.
         */
        public void onSensorSessionReceivedData(SensorSession session, byte[] payload, String track, int numberOfSamples);

        /**
         * Called when session has padded a track with gap samples.
         * 
         * @param session
         *            Sensor session.
         * @param track
         *            Name of the track where the samples were added.
         * @param numberOfPaddedSamples
         *            Number of samples that was added.
         */
        public void onSensorSessionPaddedTrack(SensorSession session, String track, int numberOfPaddedSamples);

    }

}
