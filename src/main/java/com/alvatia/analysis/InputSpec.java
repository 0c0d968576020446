package com.alvatia.analysis;

/**
 * Describes the input of a streaming analysis.
 */
public class InputSpec
{
}
