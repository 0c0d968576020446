/*
 * Maps track names to tracks in a LinkedHashMap, so getNames lists names in the order they were
 * first added.
 */
package com.alvatia.analysis;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named tracks, kept in the order they were added.
 */
public class TimeValueFragment
{
	private final Map<String, TimeValueTrackFragment> tracks = new LinkedHashMap<String, TimeValueTrackFragment>();

	public void addTrackFragment(String name, TimeValueTrackFragment track)
	{
		// Adding an existing name replaces its track but keeps its original position.
		this.tracks.put(name, track);
	}

	public List<String> getNames()
	{
		// Each call returns a new list, so changing it leaves the tracks untouched.
		return new ArrayList<String>(this.tracks.keySet());
	}

	public TimeValueTrackFragment getTrackFragment(String name)
	{
		return this.tracks.get(name);
	}
}
