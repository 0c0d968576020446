package com.alvatia.analysis;

/**
 * A chunk of sampled input for a streaming analysis.
 */
public class SampledFragment
{
}
