package RalviNex.ConfigurationHelpers;

import RalviNex.LibraryAPI.StoreLib.MR_ARRAY;
import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.LibraryAPI.StoreLib.MR_LD_CONFIG;
import RalviNex.LibraryAPI.StoreLib.SL_ARRAY_INFO_T;
import RalviNex.LibraryAPI.StoreLib.freeInfo_SL_ARRAY_INFO_T;
import RalviNex.SASLogical.DDFRAIDLevelInfo;
import RalviNex.SASPhysical.SASPhysicalDrive;

import Services.NetworkToJavaConverter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An existing or a new array of the configuration being built: its drives, its
 * free areas and the space each new LD takes of it. Blocks are 512-byte blocks
 * of one drive of the array.
 */
public class ArrayData
{
	/**
	 * An array built from drives uses the MR_ARRAY layout: size at 0, number of drives at 8, array
	 * ref at 10, and device IDs from 12 on.
	 */
	private MR_ARRAY array;
	private boolean old;
	private int maxLDs;		//LDs the array may hold
	private int oldLDCount;
	private DDFRAIDLevelInfo oldRAIDLevelInfo;
	/**
	 * holes never hold an empty area, and they stay sorted by size, largest first. Index 0 is
	 * therefore the largest area.
	 */
	private ArrayList holes = new ArrayList();	//long[] {startBlock, numBlocks}, largest first
	private HashMap ldSpace = new HashMap();	//LDData -> long[] {startBlock, numBlocks}
	long spanLimit = Long.MAX_VALUE;	//most blocks the next LD may take of this array

	/**
	 * An array of the controller's configuration; the spans of its LDs are taken
	 * out of its free space.
	 */
	ArrayData(MR_ARRAY array, MR_CONFIG_DATA config, int maxLDs)
	{
		this.array = array;
		this.old = true;
		this.maxLDs = maxLDs;
		// The whole array starts free. The spans of the existing LDs are then cut out of it.
		holes.add(new long[] { 0, array.getsize() });
		MR_LD_CONFIG[] lds = config.getld();
		for(int l=0; l<lds.length; l++)
		{
			boolean onThisArray = false;
			// MAX_SPANS caps the loop, so a span depth beyond the span list is never indexed.
			for(int s=0; s<lds[l].getparams().getspanDepth() && s<MR_LD_CONFIG.MAX_SPANS; s++)
			{
				if(lds[l].getspan()[s].getarrayRef() != array.getarrayRef())
					continue;
				take(lds[l].getspan()[s].getstartBlock(), lds[l].getspan()[s].getnumBlocks());
				onThisArray = true;
			}
			if(onThisArray)
			{
				oldLDCount++;
				// If several LDs sit on this array, the last one's RAID level is kept.
				oldRAIDLevelInfo = new DDFRAIDLevelInfo((byte)lds[l].getparams().getPRL(),
					(byte)lds[l].getparams().getSRL(), (byte)lds[l].getparams().getRLQ());
			}
		}
	}

	/**
	 * A new array of the given unconfigured drives; each drive gives the size of
	 * the smallest of them.
	 */
	ArrayData(short arrayRef, ArrayList drives, int maxLDs)
	{
		this.maxLDs = maxLDs;
		// Each drive counts the smallest coerced size among them. For example, 1000 and 1200
		// blocks give 1000 per drive.
		long size = Long.MAX_VALUE;
		byte[] image = new byte[MR_ARRAY.SIZE];
		for(int i=0; i<drives.size(); i++)
		{
			SASPhysicalDrive pd = (SASPhysicalDrive)drives.get(i);
			size = Math.min(size, pd.getInformation().getcoercedSize());
			// The device IDs of 3 drives go at offsets 12, 14 and 16.
			NetworkToJavaConverter.unsignedShortTobyteArray(pd.getDeviceId(), image, 12 + 2 * i);
		}
		putLong(size, image, 0);
		image[8] = (byte)drives.size();
		NetworkToJavaConverter.shortTobyteArray(arrayRef, image, 10);
		array = new MR_ARRAY(image, 0);
		holes.add(new long[] { 0, size });
	}

	/**
	 * true for an array of the controller's configuration, false for a new one.
	 */
	public boolean isOld()
	{
		return old;
	}

	/**
	 * Number of drives in a row of the array.
	 */
	public int getRowSize()
	{
		return array.getnumDrives();
	}

	/**
	 * RAID level of the LDs the array holds, null while it holds none.
	 */
	public DDFRAIDLevelInfo getRAIDLevelInfo()
	{
		// An existing LD's level comes first. Otherwise the level of one of the new LDs is used.
		if(oldRAIDLevelInfo != null || ldSpace.isEmpty())
			return oldRAIDLevelInfo;
		return ((LDData)ldSpace.keySet().iterator().next()).getRAIDLevelInfo();
	}

	/**
	 * true while the array has free space and may hold one more LD.
	 */
	public boolean canAddLd()
	{
		return !holes.isEmpty() && getLDCount() < maxLDs;
	}

	int getLDCount()
	{
		return oldLDCount + ldSpace.size();
	}

	public void addLogicalDrive(LDData ld, int freeIndex, long sizeInBlocks)
		throws IlligalConfigOperationException
	{
		addLogicalDrive(ld, freeIndex, sizeInBlocks, (byte)0);
	}

	/**
	 * Gives the LD its part of the free area freeIndex: sizeInBlocks over all the
	 * drives of a row, at most the whole area, a multiple of the stripe size.
	 */
	public void addLogicalDrive(LDData ld, int freeIndex, long sizeInBlocks, byte stripeSize)
		throws IlligalConfigOperationException
	{
		// Refuses an index out of range, an LD that already has space here, or an array that is
		// full.
		if(freeIndex < 0 || freeIndex >= holes.size() || ldSpace.containsKey(ld) || !canAddLd())
			throw new IlligalConfigOperationException();
		long[] hole = (long[])holes.get(freeIndex);
		long start = hole[0];
		// Rounds the request up to whole blocks per drive. It is then capped by the area and by
		// spanLimit. For example, 1000 blocks over a row of 3 gives 334 blocks.
		long numBlocks = Math.min(Math.min((sizeInBlocks + getRowSize() - 1) / getRowSize(), hole[1]), spanLimit);
		long stripeBlocks = 1L << stripeSize; //stripe size code n is 2^(n-1) KB
		// With stripe code 7, stripeBlocks is 128, and 334 becomes 256. An area smaller than one
		// stripe leaves 0 blocks and is refused.
		numBlocks -= numBlocks % stripeBlocks;
		if(numBlocks <= 0)
			throw new IlligalConfigOperationException();
		take(start, numBlocks);
		ldSpace.put(ld, new long[] { start, numBlocks });
	}

	/**
	 * The start block and the number of blocks the LD takes of this array, null
	 * if it takes none.
	 */
	public freeInfo_SL_ARRAY_INFO_T getFreeSpaceOccupiedByLD(LDData ld)
	{
		long[] space = (long[])ldSpace.get(ld);
		if(space == null)
			return null;
		byte[] image = new byte[freeInfo_SL_ARRAY_INFO_T.SIZE];
		putLong(space[0], image, 0);
		putLong(space[1], image, 8);
		return new freeInfo_SL_ARRAY_INFO_T(image, 0);
	}

	/**
	 * Gives the space of a deleted new LD back to the free space.
	 */
	public void returnLDSpace(LDData ld)
		throws InternalDataStructureCorruptionException
	{
		long[] space = (long[])ldSpace.remove(ld);
		if(space == null)
			throw new InternalDataStructureCorruptionException();
		//join the neighbouring free areas
		for(int i=holes.size()-1; i>=0; i--)
		{
			long[] hole = (long[])holes.get(i);
			if(hole[0] + hole[1] == space[0] || space[0] + space[1] == hole[0])
			{
				space = new long[] { Math.min(hole[0], space[0]), hole[1] + space[1] };
				holes.remove(i);
			}
		}
		addHole(space);
	}

	/**
	 * The array with its free areas (the array ref of a new array is the one it
	 * is sent with).
	 */
	public SL_ARRAY_INFO_T getSLArrayInfoT()
	{
		byte[] image = new byte[SL_ARRAY_INFO_T.SIZE];
		System.arraycopy(array.getByteArray(), 0, image, 0, MR_ARRAY.SIZE);
		// Only the MAX_FREE largest areas are sent. Smaller ones are left out of the image.
		int count = Math.min(holes.size(), SL_ARRAY_INFO_T.MAX_FREE);
		// The free count goes at offset 80. Entries follow from 88, with the start block at +0 and
		// the block count at +8.
		NetworkToJavaConverter.intToByteArray(count, image, 80);
		for(int i=0; i<count; i++)
		{
			long[] hole = (long[])holes.get(i);
			putLong(hole[0], image, 88 + freeInfo_SL_ARRAY_INFO_T.SIZE * i);
			putLong(hole[1], image, 96 + freeInfo_SL_ARRAY_INFO_T.SIZE * i);
		}
		return new SL_ARRAY_INFO_T(image, 0);
	}

	/**
	 * Takes the blocks out of the free area that holds them.
	 */
	private void take(long start, long numBlocks)
	{
		// Only an area that holds the whole range is split. If no area holds it, nothing changes.
		for(int i=0; i<holes.size(); i++)
		{
			long[] hole = (long[])holes.get(i);
			if(start < hole[0] || start + numBlocks > hole[0] + hole[1])
				continue;
			holes.remove(i);
			addHole(new long[] { hole[0], start - hole[0] });
			// For example, area {0,1000} minus 300 blocks at 200 leaves {500,500} and {0,200}.
			// addHole drops a remainder of size 0.
			addHole(new long[] { start + numBlocks, hole[0] + hole[1] - start - numBlocks });
			return;
		}
	}

	private void addHole(long[] hole)
	{
		if(hole[1] <= 0)
			return;
		int pos = 0;
		// The new area goes after all areas of equal or larger size, which keeps the largest-first
		// order.
		while(pos < holes.size() && ((long[])holes.get(pos))[1] >= hole[1])
			pos++;
		holes.add(pos, hole);
	}

	private static void putLong(long value, byte[] buffer, int offset)
	{
		// The low 32 bits go at offset and the high 32 bits at offset + 4.
		NetworkToJavaConverter.intToByteArray((int)value, buffer, offset);
		NetworkToJavaConverter.intToByteArray((int)(value >>> 32), buffer, offset + 4);
	}
}
