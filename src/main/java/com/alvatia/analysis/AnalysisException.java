package com.alvatia.analysis;

/**
 * Thrown by the native analysis when it cannot analyse its input.
 */
public class AnalysisException extends RuntimeException
{
	public AnalysisException(String message)
	{
		super(message);
	}
}
