package RalviNex.ConfigurationHelpers;

import RalviNex.LibraryAPI.StoreLib.MR_LD_CONFIG;
import RalviNex.SASAdapter.SASAdapter;

import java.util.ArrayList;

/**
 * Guided mode on a MegaRAID controller: from the unconfigured good drives and
 * the user's choices (a RAID level or any, a number of LDs) it offers a capacity
 * per RAID level and creates the arrays and LDs of one offer.
 */
public class AssistedConfigEngine extends ConfigEngine
{
	private int guiRAIDLevel;
	private int hintLDNumber;

	/**
	 * @param guiRAIDLevel the RAID level the user asks for, -1 for every level the drives allow
	 * @param hintLDNumber number of LDs the user asks for
	 */
	public AssistedConfigEngine(SASAdapter adapter, int guiRAIDLevel, int hintLDNumber)
		throws ConfigurationNotAllowedException, IlligalConfigOperationException
	{
		super(adapter);
		this.guiRAIDLevel = guiRAIDLevel;
		this.hintLDNumber = hintLDNumber;
	}

	public int getHintLDNumber()
	{
		return hintLDNumber;
	}

	/**
	 * The offers (AssistedConfigRAIDLevelAndSizeInfo) the unconfigured good drives
	 * allow, one per RAID level; empty when none.
	 */
	public ArrayList getRAIDLevelAndSize()
	{
		ArrayList result = new ArrayList();
		ArrayList drives = getUnconfiguredGoodDrives();
		for(int l=0; l<RAID_LEVELS.length + SPANNED_RAID_LEVELS.length; l++)
		{
			int level = (l < RAID_LEVELS.length) ? RAID_LEVELS[l] : SPANNED_RAID_LEVELS[l - RAID_LEVELS.length];
			if(guiRAIDLevel >= 0 && level != guiRAIDLevel)
				continue;
			AssistedConfigRAIDLevelAndSizeInfo info = plan(level, drives);
			if(info != null)
				result.add(info);
		}
		return result;
	}

	/**
	 * One array of all the drives; RAID 1 on two drives; RAID 10 on pairs; RAID
	 * 50 and 60 on two arrays of half the drives each.
	 */
	private AssistedConfigRAIDLevelAndSizeInfo plan(int level, ArrayList drives)
	{
		// Only the first rowSize * arrays drives of the list are used. The rest stay unconfigured.
		int n = drives.size();
		int maxArms = adapter.getInformation().getmaxArms();
		int maxArrays = adapter.getInformation().getmaxArrays();
		int rowSize = n;
		int arrays = 1;
		if(level == 1 || level == 65)
			rowSize = 2;
		if(level == 65)
			arrays = Math.min(n / 2, MR_LD_CONFIG.MAX_SPANS);
		if(level == 69 || level == 70)
		{
			arrays = 2;
			// With 7 drives, each array gets 3 drives and one drive stays unused.
			rowSize = n / 2;
		}
		// A maxArms or maxArrays of 0 puts no cap on rows or arrays.
		if(maxArms > 0)
			rowSize = Math.min(rowSize, maxArms);
		// A level with bit 0x40 set needs at least two arrays.
		if(rowSize < 1 || rowSize * arrays > n || ((level & 0x40) != 0 && arrays < 2)
			|| (maxArrays > 0 && getArrays().size() + arrays > maxArrays) || !offersLevel(level, rowSize))
			return null;
		ArrayList use = new ArrayList(drives.subList(0, rowSize * arrays));
		try
		{
			// This throwaway array spans all the offer's drives. It is built only to measure
			// space. Dividing by arrays gives one row's worth. For example, 6 drives of 1000
			// blocks in 2 arrays gives 3000.
			long rowBlocks = new ArrayHoleData(new ArrayData((short)0, use, 1), 0).getFreeSpaceTotalSizeInBlocks() / arrays;
			return new AssistedConfigRAIDLevelAndSizeInfo(level, rowSize, arrays, use, sizeInMB(level, rowSize, rowBlocks) * arrays);
		}
		catch(IlligalConfigOperationException e)
		{
			return null;
		}
	}

	/**
	 * Makes the arrays of the offer and info.getLDNumber() LDs sharing its
	 * capacity, with the controller's default RAID parameters.
	 */
	public void createLogicalDrives(AssistedConfigRAIDLevelAndSizeInfo info)
		throws IlligalConfigOperationException, InternalDataStructureCorruptionException
	{
		int n = info.getLDNumber();
		int level = info.getRaidLevel();
		// The LD count and the drives are checked before any array is created, so a refused offer
		// changes nothing.
		if(n <= 0 || oldLDCount + getNewlyCreatedLDs().size() + n > adapter.getInformation().getmaxLDs()
			|| !areUnconfiguredGood(info.getDrives()))
			throw new IlligalConfigOperationException();
		ArrayList arrays = new ArrayList();
		for(int a=0; a<info.getArrayCount(); a++)
			arrays.add(createArray(new ArrayList(info.getDrives().subList(a * info.getRowSize(), (a + 1) * info.getRowSize()))));

		RAIDParameters params = RAIDParameters.getDefaultParams(0, getmfcDefaults(), adapter, level);
		long remaining = Math.min(info.getSize(), info.getMaxSize());
		try
		{
			for(int i=0; i<n; i++)
			{
				//each LD takes its share of every array (spans of equal size)
				ArrayList holes = new ArrayList();
				for(int a=0; a<arrays.size(); a++)
				{
					ArrayHoleData hole = new ArrayHoleData((ArrayData)arrays.get(a), 0);
					// LD i of n may take at most 1/(n - i) of each array's largest free area. For
					// example, with 3000 free blocks per drive and 3 LDs, the limit is 1000 each
					// time, and the last LD takes what is left.
					hole.getArrayData().spanLimit = hole.getFreeSpaceTotalSizeInBlocks() / info.getRowSize() / (n - i);
					holes.add(hole);
				}
				// remaining is reduced by each LD's actual size, so rounding losses shift to the
				// later LDs.
				LDData ld = new LDData(holes, (byte)level, remaining / (n - i), this, (byte)0);
				try
				{
					ld.setStripeSize(params.getStripeSize());
				}
				catch(IlligalConfigOperationException e)
				{
					// If the default stripe size is refused, the controller's largest stripe size
					// option is used.
					ld.setStripeSize((byte)adapter.getInformation().getstripeSizeOptions_MR_CTRL_INFO().getmax());
				}
				ld.setPolicy(params.getReadPolicy(), params.getWritePolicy(), params.getIoPolicy(),
					params.getAccessPolicy(), params.getDiskCachePolicy());
				ld.setInitState(params.getInitState());
				addNewLD(ld);
				remaining -= ld.getSize();
			}
		}
		finally
		{
			// spanLimit is reset even after a failure, so later additions to these arrays are not
			// capped.
			for(int a=0; a<arrays.size(); a++)
				((ArrayData)arrays.get(a)).spanLimit = Long.MAX_VALUE;
		}
	}
}
