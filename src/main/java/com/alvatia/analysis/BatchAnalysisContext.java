/*
 * Immutable holder for the sleep target time, fixed at construction and passed to batch analysis.
 */
package com.alvatia.analysis;

public class BatchAnalysisContext
{
	private final float sleepTargetTime;

	public BatchAnalysisContext(float sleepTargetTime)
	{
		this.sleepTargetTime = sleepTargetTime;
	}

	public float getSleepTargetTime()
	{
		return this.sleepTargetTime;
	}
}
