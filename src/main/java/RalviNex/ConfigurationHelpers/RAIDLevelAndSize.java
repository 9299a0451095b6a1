package RalviNex.ConfigurationHelpers;

/**
 * A RAID level that can be configured on the selected arrays, with the smallest
 * and the largest LD size in MB.
 */
public class RAIDLevelAndSize
{
	/**
	 * Fixed at construction. Sizes are in MB, and the minimum comes from 8192 blocks per drive of
	 * a row.
	 */
	private int guiRAIDLevel;
	private long minSize;
	private long maxSize;

	/**
	 * @param guiRAIDLevel 0, 1, 5, 6, 17 (1E); bit 0x40 set for spanned levels (65 = 10, 69 = 50, 70 = 60)
	 */
	public RAIDLevelAndSize(int guiRAIDLevel, long minSize, long maxSize)
	{
		this.guiRAIDLevel = guiRAIDLevel;
		this.minSize = minSize;
		this.maxSize = maxSize;
	}

	public int getGUIRAIDLevel()
	{
		return guiRAIDLevel;
	}

	public long getMinSize()
	{
		return minSize;
	}

	public long getMaxSize()
	{
		return maxSize;
	}
}
