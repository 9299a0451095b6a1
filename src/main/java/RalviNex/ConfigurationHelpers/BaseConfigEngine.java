package RalviNex.ConfigurationHelpers;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.LibraryAPI.StoreLib.MR_ARRAY;
import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.LibraryAPI.StoreLib.MR_LD_CONFIG;
import RalviNex.LibraryAPI.StoreLib.MR_MFC_DEFAULTS;
import RalviNex.LibraryAPI.StoreLib.MR_SPARE;
import RalviNex.LibraryAPI.StoreLib.raidLevels_MR_CTRL_INFO;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASLogical.DDFRAIDLevelInfo;
import RalviNex.SASPhysical.SASPhysicalDrive;
import RalviNex.SASServer;

import Services.KernelConstants;
import Services.NetworkToJavaConverter;

import java.util.ArrayList;

/**
 * The configuration being built for one controller: its current configuration,
 * the new arrays, LDs and hot spares, and the commit that sends them to the
 * controller. The subclasses give the controller type's rules.
 */
public abstract class BaseConfigEngine
{
	/** GUI RAID levels on one array: 0, 1, 5, 6 and 1E */
	static final int[] RAID_LEVELS = { 0, 1, 5, 6, 17 };
	/** GUI RAID levels spanned over several arrays: 10, 50 and 60 */
	static final int[] SPANNED_RAID_LEVELS = { 65, 69, 70 };

	protected SASAdapter adapter;
	private MR_MFC_DEFAULTS mfcDefaults;
	private ArrayList oldArrays = new ArrayList();	//ArrayData
	private ArrayList newArrays = new ArrayList();	//ArrayData
	private ArrayList newLDs = new ArrayList();		//LDData
	private ArrayList newSpares = new ArrayList();	//SpareData
	/**
	 * Indexed by LD target id; true when an existing or new LD holds that id. The 256 entries
	 * bound the ids addNewLD can hand out, whatever getmaxLDs says.
	 */
	private boolean[] usedLDIDs = new boolean[256];
	/**
	 * Number of LDs read from the controller; addNewLD adds newLDs.size() to it and checks the sum
	 * against getmaxLDs().
	 */
	int oldLDCount;

	/**
	 * Reads the controller's configuration.
	 * @throws ConfigurationNotAllowedException with view-only access, or when the controller's allowed operations forbid adding a configuration
	 */
	public BaseConfigEngine(SASAdapter adapter)
		throws ConfigurationNotAllowedException, IlligalConfigOperationException
	{
		this.adapter = adapter;
		if(((SASServer)adapter.parent()).getAccMode() == SASServer.VIEW_ONLY_ACCESS)
			throw new ConfigurationNotAllowedException("Configuration needs full access");
		OperationDetails allowed = new OperationDetails(9, null);
		try
		{
			adapter.fireConfigOperation(allowed);
		}
		catch(Exception e)
		{
			// Any failure of the query counts as not allowed, so no engine is built without a
			// known answer.
			throw new ConfigurationNotAllowedException("The controller does not answer its allowed operations");
		}
		// The answer comes back as an Integer in the same OperationDetails; bit 0 must be set to
		// allow adding a configuration.
		if((((Integer)allowed.getParam()).intValue() & 1) == 0)
			throw new ConfigurationNotAllowedException("The controller does not allow adding a configuration");
		// The configuration is read only after both access checks have passed.
		readConfiguration();
	}

	private void readConfiguration() throws IlligalConfigOperationException
	{
		OperationDetails read = new OperationDetails(0, null);
		try
		{
			adapter.fireConfigOperation(read);
		}
		catch(Exception e)
		{
			throw new IlligalConfigOperationException("The configuration can not be read");
		}
		MR_CONFIG_DATA config = (MR_CONFIG_DATA)read.getParam();
		// All new elements are dropped and the LD ids are rebuilt from the controller, so after a
		// commit the engine starts from what the controller now holds.
		oldArrays.clear();
		newArrays.clear();
		newLDs.clear();
		newSpares.clear();
		usedLDIDs = new boolean[256];
		MR_ARRAY[] arrays = config.getarray();
		for(int a=0; a<arrays.length; a++)
			oldArrays.add(new ArrayData(arrays[a], config, maxLDsPerArray()));
		MR_LD_CONFIG[] lds = config.getld();
		for(int l=0; l<lds.length; l++)
			usedLDIDs[lds[l].getproperties().getldRef().gettargetId()] = true;
		oldLDCount = lds.length;
	}

	/**
	 * Number of LDs one array may hold.
	 */
	protected abstract int maxLDsPerArray();

	/**
	 * Whether the controller type offers the GUI RAID level on arrays of rowSize drives.
	 */
	protected abstract boolean offersLevel(int guiRAIDLevel, int rowSize);

	/**
	 * Whether the controller information lists the primary RAID level.
	 */
	protected boolean controllerSupports(int prl)
	{
		raidLevels_MR_CTRL_INFO levels = adapter.getInformation().getraidLevels_MR_CTRL_INFO();
		switch(prl)
		{
			case 0:		return levels.getraidLevel_0() != 0;
			case 1:		return levels.getraidLevel_1() != 0;
			case 5:		return levels.getraidLevel_5() != 0;
			case 6:		return levels.getraidLevel_6() != 0;
			case 17:	return levels.getraidLevel_1E() != 0;
			default:	return false;
		}
	}

	public SASAdapter getCurrentAdapter()
	{
		return adapter;
	}

	/**
	 * The new LDs (LDData); LDData.deleteNewLD removes an LD from this list.
	 */
	public ArrayList getNewlyCreatedLDs()
	{
		return newLDs;
	}

	/**
	 * The new arrays (ArrayData).
	 */
	public ArrayList getNewArrays()
	{
		return newArrays;
	}

	/**
	 * The new hot spares (SpareData).
	 */
	public ArrayList getNewSpares()
	{
		return newSpares;
	}

	/**
	 * The controller's manufacturing defaults (all zero if it can not give them).
	 */
	public MR_MFC_DEFAULTS getmfcDefaults()
	{
		// Read once and cached. A failed read caches the all-zero defaults, so the controller is
		// not asked again.
		if(mfcDefaults == null)
		{
			try
			{
				mfcDefaults = adapter.getMFCDefaults();
			}
			catch(Exception e)
			{
				mfcDefaults = new MR_MFC_DEFAULTS(new byte[MR_MFC_DEFAULTS.SIZE], 0);
			}
		}
		return mfcDefaults;
	}

	/**
	 * Unconfigured good drives (SASPhysicalDrive) that no new array or spare uses.
	 */
	public ArrayList getUnconfiguredGoodDrives()
	{
		ArrayList drives = new ArrayList();
		ArrayList all;
		try
		{
			all = adapter.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_PHYSICAL_DISKS);
		}
		catch(Exception e)
		{
			// When the drive list can not be read, no drive counts as free and the caller gets an
			// empty list instead of an exception.
			return drives;
		}
		for(int i=0; i<all.size(); i++)
		{
			SASPhysicalDrive pd = (SASPhysicalDrive)all.get(i);
			if(pd.getInformation().getfwState() == SASPhysicalDrive.STATE_UNCONFIGURED_GOOD && !isUsed(pd))
				drives.add(pd);
		}
		return drives;
	}

	private boolean isUsed(SASPhysicalDrive pd)
	{
		for(int i=0; i<newSpares.size(); i++)
		{
			if(((SpareData)newSpares.get(i)).getSASPhysicalDrive().getDeviceId() == pd.getDeviceId())
				return true;
		}
		for(int i=0; i<newArrays.size(); i++)
		{
			short[] ids = ((ArrayData)newArrays.get(i)).getSLArrayInfoT().getarray().getpdDeviceIds();
			for(int d=0; d<ids.length; d++)
			{
				// Device ids are stored as signed shorts; the 0xFFFF mask compares them unsigned,
				// so ids above 32767 still match.
				if((ids[d] & 0xFFFF) == pd.getDeviceId())
					return true;
			}
		}
		return false;
	}

	/**
	 * Whether the drives (SASPhysicalDrive) are distinct unconfigured good drives
	 * that no new array or spare uses (compared by device id).
	 */
	boolean areUnconfiguredGood(ArrayList drives)
	{
		ArrayList free = getUnconfiguredGoodDrives();
		for(int i=0; i<drives.size(); i++)
		{
			int f = 0;
			while(f < free.size() && ((SASPhysicalDrive)free.get(f)).getDeviceId() != ((SASPhysicalDrive)drives.get(i)).getDeviceId())
				f++;
			if(f == free.size())
				return false;
			// Each matched drive is taken off the free list, so a drive given twice fails on its
			// second use.
			free.remove(f);
		}
		return true;
	}

	/**
	 * Makes a new array of unconfigured good drives (SASPhysicalDrive).
	 */
	public ArrayData createArray(ArrayList drives) throws IlligalConfigOperationException
	{
		int maxArms = adapter.getInformation().getmaxArms();
		int maxArrays = adapter.getInformation().getmaxArrays();
		// A maximum of 0 in the controller information means no limit. The array count includes
		// existing arrays as well as new ones.
		if(drives.size() == 0 || (maxArms > 0 && drives.size() > maxArms)
			|| (maxArrays > 0 && oldArrays.size() + newArrays.size() >= maxArrays))
			throw new IlligalConfigOperationException("Too many drives or arrays");
		if(!areUnconfiguredGood(drives))
			throw new IlligalConfigOperationException("Drive not unconfigured good");
		ArrayList all = getArrays();
		// The new ref is one more than the largest ref in use, compared unsigned; refs 0, 1 and 4
		// give 5, and no arrays give 0.
		int ref = 0;
		for(int i=0; i<all.size(); i++)
			ref = Math.max(ref, (((ArrayData)all.get(i)).getSLArrayInfoT().getarray().getarrayRef() & 0xFFFF) + 1);
		ArrayData array = new ArrayData((short)ref, drives, maxLDsPerArray());
		newArrays.add(array);
		return array;
	}

	ArrayList getArrays()
	{
		ArrayList all = new ArrayList(oldArrays);
		all.addAll(newArrays);
		return all;
	}

	/**
	 * Existing and new arrays (ArrayData) that can hold one more LD.
	 */
	public ArrayList getArraysWithFreeSpaceRemaining()
	{
		ArrayList result = new ArrayList();
		ArrayList all = getArrays();
		for(int i=0; i<all.size(); i++)
		{
			if(((ArrayData)all.get(i)).canAddLd())
				result.add(all.get(i));
		}
		return result;
	}

	/**
	 * Makes an unconfigured good drive a new hot spare: global when arrays
	 * (ArrayData) is null or empty, else dedicated to those arrays.
	 */
	public SpareData addHotSpare(SASPhysicalDrive drive, ArrayList arrays) throws IlligalConfigOperationException
	{
		ArrayList one = new ArrayList();
		one.add(drive);
		if(!areUnconfiguredGood(one))
			throw new IlligalConfigOperationException("Drive not unconfigured good");
		// A null or empty list makes the spare global; otherwise every array must be one this
		// engine holds.
		if(arrays != null && !getArrays().containsAll(arrays))
			throw new IlligalConfigOperationException("Unknown array");
		SpareData spare = new SpareData(drive, arrays);
		newSpares.add(spare);
		return spare;
	}

	/**
	 * RAID levels (RAIDLevelAndSize) an LD can have on the first free area of
	 * each of the arrays (ArrayData), with its sizes in MB.
	 */
	public ArrayList getPossibleRAIDLevelAndSize(ArrayList arrayDataList)
	{
		ArrayList result = new ArrayList();
		// An empty selection, or more arrays than an LD can span, offers no RAID level.
		if(arrayDataList.size() == 0 || arrayDataList.size() > MR_LD_CONFIG.MAX_SPANS)
			return result;
		int rowSize = ((ArrayData)arrayDataList.get(0)).getRowSize();
		// Several arrays offer only the spanned levels; one array offers only the levels on a
		// single array.
		int[] levels = (arrayDataList.size() > 1) ? SPANNED_RAID_LEVELS : RAID_LEVELS;
		for(int l=0; l<levels.length; l++)
		{
			if(!offersLevel(levels[l], rowSize))
				continue;
			// Clearing bit 0x40 gives the primary level: 65 gives 1, 69 gives 5, 70 gives 6, while
			// 17 stays 17.
			int prl = levels[l] & 0xBF;
			DDFRAIDLevelInfo info = new DDFRAIDLevelInfo((byte)prl, (byte)(arrayDataList.size() > 1 ? 3 : 0),
				(byte)(prl == 5 || prl == 6 ? 3 : 0));
			long maxSize = 0;
			try
			{
				for(int i=0; i<arrayDataList.size(); i++)
				{
					ArrayData array = (ArrayData)arrayDataList.get(i);
					// Every array must have the first array's row size and room for one more LD,
					// and an array that already has level info must match this one. A mismatch
					// drops only this level, through the catch below.
					if(array.getRowSize() != rowSize || !array.canAddLd()
						|| (array.getRAIDLevelInfo() != null && !array.getRAIDLevelInfo().equals(info)))
						throw new IlligalConfigOperationException();
					// The maximum is the sum of the first free area of each array.
					maxSize += sizeInMB(levels[l], rowSize, new ArrayHoleData(array, 0).getFreeSpaceTotalSizeInBlocks());
				}
				// The smallest size is the level's size of 8192 blocks per drive of a row; a row
				// of 3 drives gives 24576 blocks.
				result.add(new RAIDLevelAndSize(levels[l], sizeInMB(levels[l], rowSize, 8192L * rowSize), maxSize));
			}
			catch(IlligalConfigOperationException e)
			{
				//not on these arrays
			}
		}
		return result;
	}

	/**
	 * Size in MB of an LD of the GUI RAID level on the blocks of a row.
	 */
	static long sizeInMB(int guiRAIDLevel, int rowSize, long rowBlocks) throws IlligalConfigOperationException
	{
		return LDData.convertSizeToRAIDSize(KernelConstants.BLK2MB(rowBlocks), (byte)guiRAIDLevel, rowSize);
	}

	/**
	 * Adds an LD made on this engine's arrays to the new LDs and gives it a free LD ID.
	 * @throws IlligalConfigOperationException when the controller holds its maximum of LDs (the LD's space is given back)
	 */
	public void addNewLD(LDData ld) throws IlligalConfigOperationException
	{
		if(newLDs.contains(ld) || ld.engine != this)
			throw new IlligalConfigOperationException();
		int id = 0;
		// The lowest free id is taken, so ids of deleted new LDs are handed out again.
		while(id < usedLDIDs.length && usedLDIDs[id])
			id++;
		if(oldLDCount + newLDs.size() >= adapter.getInformation().getmaxLDs() || id >= usedLDIDs.length)
		{
			ArrayList holes = ld.constituentArrayHoles();
			try
			{
				for(int i=0; i<holes.size(); i++)
					((ArrayHoleData)holes.get(i)).getArrayData().returnLDSpace(ld);
			}
			catch(InternalDataStructureCorruptionException e)
			{
			}
			throw new IlligalConfigOperationException("The controller can not hold more virtual disks");
		}
		usedLDIDs[id] = true;
		// The id goes into the LD's own config, which commit writes to the controller.
		ld.ld_config.getproperties().getldRef().settargetId((char)id);
		ld.addToList(newLDs);
	}

	/**
	 * Takes back the LD ID of a deleted new LD.
	 */
	public void freeLDID(int ldID) throws InternalDataStructureCorruptionException
	{
		if(ldID < 0 || ldID >= usedLDIDs.length || !usedLDIDs[ldID])
			throw new InternalDataStructureCorruptionException();
		usedLDIDs[ldID] = false;
	}

	/**
	 * Drops the new LDs, arrays and spares.
	 */
	public void deleteEveryThing()
		throws IlligalConfigOperationException, InternalDataStructureCorruptionException
	{
		// The last LD is deleted each time because deleteNewLD takes it off newLDs. Arrays and
		// spares are cleared only after their LDs are gone.
		while(newLDs.size() > 0)
			((LDData)newLDs.get(newLDs.size() - 1)).deleteNewLD();
		newArrays.clear();
		newSpares.clear();
	}

	/**
	 * Sends the new arrays, LDs and spares to the controller as one configuration
	 * (add configuration), has the adapter re-read its configuration and starts
	 * over from it.
	 * @throws IlligalConfigOperationException when there is nothing to send or a new array holds no LD
	 */
	public void commit()
		throws IlligalConfigOperationException, VKOperationFailedException, VKInvalidOperationException, VKNotRespondingException
	{
		if(newLDs.isEmpty() && newSpares.isEmpty())
			throw new IlligalConfigOperationException("Nothing to configure");
		for(int i=0; i<newArrays.size(); i++)
		{
			if(((ArrayData)newArrays.get(i)).getLDCount() == 0)
				throw new IlligalConfigOperationException("A new array holds no virtual disk");
		}
		// One array, two LDs and one spare give 16 + 80 + 480 + 40 = 616 bytes.
		byte[] image = new byte[MR_CONFIG_DATA.HEADER_SIZE + newArrays.size() * MR_ARRAY.SIZE
			+ newLDs.size() * MR_LD_CONFIG.SIZE + newSpares.size() * MR_SPARE.SIZE];
		// This header matches what MR_CONFIG_DATA reads: total size at 0, and the counts of
		// arrays, LDs and spares at 4, 6 and 8.
		NetworkToJavaConverter.intToByteArray(image.length, image, 0);
		NetworkToJavaConverter.unsignedShortTobyteArray(newArrays.size(), image, 4);
		NetworkToJavaConverter.unsignedShortTobyteArray(newLDs.size(), image, 6);
		NetworkToJavaConverter.unsignedShortTobyteArray(newSpares.size(), image, 8);
		// The elements follow the header as arrays, then LDs, then spares, the order in which
		// MR_CONFIG_DATA parses them.
		int pos = MR_CONFIG_DATA.HEADER_SIZE;
		for(int i=0; i<newArrays.size(); i++)
			pos = put(((ArrayData)newArrays.get(i)).getSLArrayInfoT().getarray().getByteArray(), image, pos);
		for(int i=0; i<newLDs.size(); i++)
		{
			LDData ld = (LDData)newLDs.get(i);
			// The LD's array refs are updated before its image is taken.
			ld.updateArrayRefInformation();
			pos = put(ld.ld_config.getByteArray(), image, pos);
		}
		for(int i=0; i<newSpares.size(); i++)
			pos = put(((SpareData)newSpares.get(i)).getMRSpare().getByteArray(), image, pos);

		adapter.fireConfigOperation(new OperationDetails(1, new MR_CONFIG_DATA(image, 0)));
		// processConfigAEN runs while holding the adapter's lock.
		synchronized(adapter)
		{
			adapter.processConfigAEN(null);
		}
		// Reading again drops the new elements, which the controller now holds.
		readConfiguration();
	}

	private static int put(byte[] part, byte[] image, int pos)
	{
		System.arraycopy(part, 0, image, pos, part.length);
		return pos + part.length;
	}
}
