/*
 * Java side of a native streaming analysis set up by an InputSpec. Fragments go through analyze
 * one at a time, finalizeAnalysis returns the closing output, and dispose ends use.
 */
package com.alvatia.analysis;

public class StreamingAnalysis
{

	static {
		System.loadLibrary("mobile-analysis-jni");
	}

	private long nativeHandle;

	public StreamingAnalysis(InputSpec inputSpec)
	{
		initialise(inputSpec);
	}

	private native void initialise(InputSpec inputSpec);

	public native TimeValueFragment analyze(SampledFragment fragment);

	public native TimeValueFragment finalizeAnalysis();

	public native void dispose();
}
