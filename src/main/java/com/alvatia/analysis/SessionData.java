package com.alvatia.analysis;

/**
 * One recording session: start and end in seconds since the epoch, and its tracks.
 */
public class SessionData
{
	private final double startTime;

	private final double endTime;

	private final TimeValueFragment relativeTimeValueData;

	public SessionData(double startTime, double endTime, TimeValueFragment relativeTimeValueData)
	{
		this.startTime = startTime;
		this.endTime = endTime;
		this.relativeTimeValueData = relativeTimeValueData;
	}

	public double getStartTime()
	{
		return this.startTime;
	}

	public double getEndTime()
	{
		return this.endTime;
	}

	public TimeValueFragment getRelativeTimeValueData()
	{
		return this.relativeTimeValueData;
	}
}
