/*
 * Java side of a native batch analysis from the mobile-analysis-jni library. The constructor's
 * native initialize call runs before analyzeSessions, desiredNumberOfPreviousSleeps or dispose are
 * used.
 */
package com.alvatia.analysis;

import java.util.List;

public class BatchAnalysis
{
	static {
		System.loadLibrary("mobile-analysis-jni");
	}

	private long nativeHandle;

	public BatchAnalysis()
	{
		initialize();
	}

	private native void initialize();

	public native BatchAnalysisResult analyzeSessions(List<SessionData> sessions, List<BatchAnalysisResult> previousResults,
			CalendarDate nextDate, BatchAnalysisContext context);

	public native int desiredNumberOfPreviousSleeps();

	public native void dispose();
}
