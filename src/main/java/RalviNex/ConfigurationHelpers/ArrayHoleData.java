package RalviNex.ConfigurationHelpers;

import RalviNex.LibraryAPI.StoreLib.SL_ARRAY_INFO_T;

/**
 * One free area of an array, by its index in the array's free list (index 0 is
 * the largest free area).
 */
public class ArrayHoleData
{
	private ArrayData arrayData;
	private int freeIndex;

	public ArrayHoleData(ArrayData arrayData, int freeIndex)
	{
		this.arrayData = arrayData;
		this.freeIndex = freeIndex;
	}

	public ArrayData getArrayData()
	{
		return arrayData;
	}

	public int getFreeIndex()
	{
		return freeIndex;
	}

	/**
	 * Free blocks of this area over all the drives of a row.
	 */
	public long getFreeSpaceTotalSizeInBlocks()
	{
		// The free list is rebuilt on each call. An index past the sent areas, beyond MAX_FREE,
		// gives 0.
		SL_ARRAY_INFO_T info = arrayData.getSLArrayInfoT();
		if(freeIndex < 0 || freeIndex >= info.getfreeCount())
			return 0;
		// For example, 1000 free blocks per drive in a row of 4 gives 4000.
		return info.getfreeInfo_SL_ARRAY_INFO_T()[freeIndex].getnumBlocks() * arrayData.getRowSize();
	}
}
