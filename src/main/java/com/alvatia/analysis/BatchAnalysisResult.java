/*
 * Holds one analysis result for a calendar date over a start and end time: named float properties,
 * named track fragments and a set of tags. The maps and set are sorted trees, so each name list
 * comes back in sorted order as a fresh copy the caller may change.
 */
package com.alvatia.analysis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class BatchAnalysisResult
{
	private final Map<String, Float> propertyMap = new TreeMap<String, Float>();

	private final Map<String, TimeValueTrackFragment> trackFragmentMap = new TreeMap<String, TimeValueTrackFragment>();

	private final Set<String> tags = new TreeSet<String>();

	private final double startTime;

	private final double endTime;

	private final CalendarDate date;

	public BatchAnalysisResult(double startTime, double endTime, CalendarDate date)
	{
		this.startTime = startTime;
		this.endTime = endTime;
		this.date = date;
	}

	public double getStartTime()
	{
		return this.startTime;
	}

	public double getEndTime()
	{
		return this.endTime;
	}

	public CalendarDate getDate()
	{
		return this.date;
	}

	public float getProperty(String name)
	{
		// The stored Float is unboxed, so asking for a name that was never set throws
		// NullPointerException instead of returning a default.
		return this.propertyMap.get(name);
	}

	public void setProperty(String name, float value)
	{
		this.propertyMap.put(name, value);
	}

	public List<String> getPropertyNames()
	{
		return new ArrayList<String>(this.propertyMap.keySet());
	}

	public void setTimeValueData(String name, TimeValueTrackFragment dataTrack)
	{
		// Setting an existing name replaces its fragment, and a null name is rejected by the
		// TreeMap.
		this.trackFragmentMap.put(name, dataTrack);
	}

	public TimeValueTrackFragment getTimeValueData(String name)
	{
		return this.trackFragmentMap.get(name);
	}

	public List<String> getTimeValueDataNames()
	{
		return new ArrayList<String>(this.trackFragmentMap.keySet());
	}

	public List<String> getTags()
	{
		return new ArrayList<String>(this.tags);
	}

	public void addTag(String tag)
	{
		// Adding a tag twice keeps one entry.
		this.tags.add(tag);
	}
}
