/*
 * Immutable record of a session's padding: how many padding events occurred and how many gap
 * samples they added in total.
 */
package com.alvatia.sensor;

public class SessionAccounting
{
    public final long totalNumberOfPaddingEvents;
    public final long totalNumberOfPaddedSamples;

    public SessionAccounting(long totalNumberOfPaddingEvents, long totalNumberOfPaddedSamples)
    {
        this.totalNumberOfPaddingEvents = totalNumberOfPaddingEvents;
        this.totalNumberOfPaddedSamples = totalNumberOfPaddedSamples;
    }
}
