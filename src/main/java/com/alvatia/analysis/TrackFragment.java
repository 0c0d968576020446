package com.alvatia.analysis;

/**
 * Raw bytes of one track together with the type of its items, e.g. "uint16" or "float32".
 */
public class TrackFragment
{
	private final byte[] data;

	private final String itemType;

	public TrackFragment(byte[] data, String itemType)
	{
		this.data = data;
		this.itemType = itemType;
	}

	public byte[] getData()
	{
		return this.data;
	}

	public String getItemType()
	{
		return this.itemType;
	}
}
