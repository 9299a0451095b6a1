package RalviNex.ConfigurationHelpers;

import java.util.ArrayList;

/**
 * One choice of the guided mode: a RAID level on some of the unconfigured good
 * drives (arrayCount arrays of rowSize drives), the capacity it can give in MB,
 * and the user's number of LDs and capacity to use.
 */
public class AssistedConfigRAIDLevelAndSizeInfo
{
	private int raidLevel;
	private int rowSize;
	private int arrayCount;
	private ArrayList drives;
	private long maxSize;
	private long size;
	/**
	 * The guided mode starts with one LD until setLDNumber changes it.
	 */
	private int ldNumber = 1;

	/**
	 * The drive list is stored as given, so changes the caller makes to it later show through
	 * getDrives().
	 */
	AssistedConfigRAIDLevelAndSizeInfo(int raidLevel, int rowSize, int arrayCount, ArrayList drives, long maxSize)
	{
		this.raidLevel = raidLevel;
		this.rowSize = rowSize;
		this.arrayCount = arrayCount;
		this.drives = drives;
		this.maxSize = maxSize;
		// The capacity to use starts at the full capacity; setSize stores whatever it is given.
		this.size = maxSize;
	}

	/**
	 * GUI RAID level (0, 1, 5, 6, 17, 65, 69, 70).
	 */
	public int getRaidLevel()
	{
		return raidLevel;
	}

	/**
	 * Capacity in MB the drives give at this RAID level.
	 */
	public long getMaxSize()
	{
		return maxSize;
	}

	/**
	 * Capacity in MB to share among the LDs (a hint: at most getMaxSize()).
	 */
	public long getSize()
	{
		return size;
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	public int getLDNumber()
	{
		return ldNumber;
	}

	public void setLDNumber(int ldNumber)
	{
		this.ldNumber = ldNumber;
	}

	int getRowSize()
	{
		return rowSize;
	}

	int getArrayCount()
	{
		return arrayCount;
	}

	ArrayList getDrives()
	{
		return drives;
	}
}
