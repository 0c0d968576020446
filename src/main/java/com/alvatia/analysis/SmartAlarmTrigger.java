/*
 * Java side of a native smart alarm trigger built from a target time and a session list. Streaming
 * results are appended one begin–end interval at a time, and each append returns a boolean from
 * native code.
 */
package com.alvatia.analysis;

import java.util.List;

public class SmartAlarmTrigger
{

	static {
		System.loadLibrary("mobile-analysis-jni");
	}

	private long nativeHandle;

	public SmartAlarmTrigger(double targetTime, List<SessionData> sessions)
	{
		initialize(targetTime, sessions);
	}

	private native void initialize(double targetTime, List<SessionData> sessions);

	public native boolean appendStreamingAnalysisResults(TimeValueFragment stochasticityFragment, double begin, double end);

	public native void dispose();
}
