package com.alvatia.analysis;

/**
 * A track of a time-value fragment: its items in order, spread evenly over the fragment's time.
 */
public class TimeValueTrackFragment extends TrackFragment
{
	public TimeValueTrackFragment(byte[] data, String itemType)
	{
		super(data, itemType);
	}
}
