package RalviNex.ConfigurationHelpers;

import RalviNex.LibraryAPI.StoreLib.MR_LD_CONFIG;
import RalviNex.LibraryAPI.StoreLib.freeInfo_SL_ARRAY_INFO_T;
import RalviNex.LibraryAPI.StoreLib.raidLevels_MR_CTRL_INFO;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASLogical.DDFRAIDLevelInfo;

import Services.KernelConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;

/**
 * This defines abstraction of a logical drive and also an entry into the 
 * SASML. This class is internal to SASML.
 */
public class LDData
{
	/**
	 * This constructor creates a new MR_LD_CONFIG for a LD spread across the
	 * given array holes. It checks for any inconsistencies in SASML and throws
	 * exceptions if any.
	 * <p>
	 * arySelectedArraysHoles is the set of arrays that this LD has to be spread across
	 * @param guiRAIDLevel byte RAID level of the LD; bit 0x40 is masked off to get the PRL
	 * @param sizeInMB long Size is the size that is required to be created. It is in MB. The final size of LD will be a multiple of number of disks used to create one single span
	 */
	public LDData(ArrayList arySelectedArraysHoles, byte guiRAIDLevel , long sizeInMB, BaseConfigEngine engine, byte ldID)
		throws IlligalConfigOperationException, InternalDataStructureCorruptionException
	{
		// The first hole alone sets the row size, the RAID level checks and the drive count for
		// the whole LD. The caller's list is also changed in place.
		this.engine = engine;
		Adapter = engine.getCurrentAdapter();
		
		raidLevels_MR_CTRL_INFO raidCapability = Adapter.getInformation().getraidLevels_MR_CTRL_INFO();
		this.guiRAIDLevel = guiRAIDLevel;
		ArrayHoleData firstAryHole = ((ArrayHoleData)arySelectedArraysHoles.get(0));
		byte rlq = 0;
		byte prl = (byte)(guiRAIDLevel & 0xBF); //bit 0x40 cleared
		byte srl = 0;
		// SRL 3 is used only when more than one array is selected and the controller reports SRL
		// 03 support; otherwise SRL stays 0.
		if(arySelectedArraysHoles.size() > 1)
			srl = (raidCapability.getSRL_03() > 0) ? (byte)3 : 0;
		// sizeDistributionFactor is the number of drives per row that carry data. For example,
		// RAID5 on 4 drives gives 3, RAID6 on 4 gives 2, and RAID1E gives row size / 2 rounded
		// down.
		sizeDistributionFactor = 1;
		finalLDSizeInBlocks = 0;
		switch(prl)
		{
			case 0: // RAID0
				sizeDistributionFactor = firstAryHole.getArrayData().getRowSize();
				break;
			case 1: // RAID1
				if(firstAryHole.getArrayData().getRowSize()!=2)
					throw new IlligalConfigOperationException();
				sizeDistributionFactor = 1;
				break;
			case 5: // RAID5
				if(firstAryHole.getArrayData().getRowSize() <= 2)
					throw new IlligalConfigOperationException();
				rlq = 3;
				sizeDistributionFactor = firstAryHole.getArrayData().getRowSize() - 1;
				break;
			case 6: // RAID6
				if(firstAryHole.getArrayData().getRowSize() <= 2)
					throw new IlligalConfigOperationException();
				rlq = 3;
				sizeDistributionFactor = firstAryHole.getArrayData().getRowSize() - 2;
				break;
			case 17: // RAID1E
				if(firstAryHole.getArrayData().getRowSize() < 2)
					throw new IlligalConfigOperationException();
				sizeDistributionFactor = firstAryHole.getArrayData().getRowSize() / 2;
				break;
			default:
				throw new IlligalConfigOperationException();
		}	
		raidLevelInfoForLD = new DDFRAIDLevelInfo(prl, srl, rlq);

		// The requested data size becomes raw blocks over a full row, multiplied before dividing
		// so truncation happens once. For example, RAID5 on a row of 4 with 3000 data blocks gives
		// 3000 * 4 / 3 = 4000.
		long sizeWeNeedToFillInBlocks = KernelConstants.MB2BLK(sizeInMB) * firstAryHole.getArrayData().getRowSize() / sizeDistributionFactor;
		// Remainders under 8192 blocks per drive are never placed. With a row of 4 that is 32768
		// blocks, so the LD can end up that much short of the request.
		long minLDSizeThatCanBeConfigured = 8192 * firstAryHole.getArrayData().getRowSize();
		int span = 0;
		ListIterator li = arySelectedArraysHoles.listIterator();
		while(li.hasNext())
		{
			// Once the size is covered, the remaining holes are removed from the caller's list.
			// The list then holds the used holes plus any left unvisited after a break.
			if(sizeWeNeedToFillInBlocks < minLDSizeThatCanBeConfigured)
			{
				li.next();
				li.remove();
				continue;
			}
	
			ArrayHoleData nextHole  = (ArrayHoleData)li.next();
			//a refused hole leaves size still to fill: the space taken so far is given back below
			if(nextHole.getArrayData().getRAIDLevelInfo() != null && !nextHole.getArrayData().getRAIDLevelInfo().equals(raidLevelInfoForLD))
				break;
			// At most 8 spans are filled, since span indexes ld_config's span array.
			if(span >= 8)
				break;
	
			if(!nextHole.getArrayData().canAddLd())
				break;
			// What the array really granted is read back next and used for the span and the size
			// bookkeeping.
			nextHole.getArrayData().addLogicalDrive(this, nextHole.getFreeIndex(),
				sizeWeNeedToFillInBlocks);
			freeInfo_SL_ARRAY_INFO_T freeSpaceInArray = nextHole.getArrayData().getFreeSpaceOccupiedByLD(this);
			// Granted blocks are per drive, so they are scaled by row size to stay in the same raw
			// units as the remaining size.
			sizeWeNeedToFillInBlocks -= (freeSpaceInArray.getnumBlocks() * nextHole.getArrayData().getRowSize());
				arrayHolesOfWhichLDisPart.add(nextHole);
			ld_config.getspan()[span].setstartBlock(freeSpaceInArray.getstartBlock());
			ld_config.getspan()[span].setnumBlocks(freeSpaceInArray.getnumBlocks());
			// The final size counts only data blocks: per-drive blocks times data drives.
			finalLDSizeInBlocks += ld_config.getspan()[span].getnumBlocks() * sizeDistributionFactor;
			span ++;
		}
	
		// A leftover below the minimum counts as done. Anything larger means the holes ran out,
		// the span limit was hit or a hole was refused.
		if(sizeWeNeedToFillInBlocks >= minLDSizeThatCanBeConfigured)
		{
			//undo the earlier calls to addLogicalDrive
			for(int i=0; i< arrayHolesOfWhichLDisPart.size(); i++)
				((ArrayHoleData)arrayHolesOfWhichLDisPart.get(i)).getArrayData().returnLDSpace(this);
			throw new IlligalConfigOperationException();//: space is not enough or a hole was refused
		}
	
		ld_config.getparams().setPRL((char)prl);
		ld_config.getparams().setRLQ((char)rlq);
		ld_config.getparams().setSRL((char)srl);
		// The drive count comes from the first hole only.
		ld_config.getparams().setnumDrives((char)firstAryHole.getArrayData().getRowSize());
		// There is one span per hole used, in the order the holes were added.
		ld_config.getparams().setspanDepth((char)arrayHolesOfWhichLDisPart.size());
		ld_config.getparams().setstate((char)3);
		ld_config.getproperties().getldRef().settargetId((char)ldID);
	}

	/**
	 * Same as the other constructor, but also takes the stripe size. When the
	 * controller has no SRL 03 support and more than one array is used, every
	 * span takes the size of the smallest free space among the arrays.
	 */
	public LDData(ArrayList arySelectedArraysHoles, byte guiRAIDLevel , long sizeInMB, BaseConfigEngine engine, byte ldID, byte stripeSize)
		throws IlligalConfigOperationException, InternalDataStructureCorruptionException
	{
		this.engine = engine;
		Adapter = engine.getCurrentAdapter();
		
		raidLevels_MR_CTRL_INFO raidCapability = Adapter.getInformation().getraidLevels_MR_CTRL_INFO();
		this.guiRAIDLevel = guiRAIDLevel;
		ArrayHoleData firstAryHole = ((ArrayHoleData)arySelectedArraysHoles.get(0));
		byte rlq = 0;
		byte prl = (byte)(guiRAIDLevel & 0xBF); //bit 0x40 cleared
		byte srl = 0;
		if(arySelectedArraysHoles.size() > 1)
			srl = (raidCapability.getSRL_03() > 0) ? (byte)3 : 0;
		sizeDistributionFactor = 1;
		finalLDSizeInBlocks = 0;
		switch(prl)
		{
			case 0: // RAID0
				sizeDistributionFactor = firstAryHole.getArrayData().getRowSize();
				break;
			case 1: // RAID1
				if(firstAryHole.getArrayData().getRowSize()!=2)
					throw new IlligalConfigOperationException();
				sizeDistributionFactor = 1;
				break;
			case 5: // RAID5
				if(firstAryHole.getArrayData().getRowSize() <= 2)
					throw new IlligalConfigOperationException();
				rlq = 3;
				sizeDistributionFactor = firstAryHole.getArrayData().getRowSize() - 1;
				break;
			case 6: // RAID6
				if(firstAryHole.getArrayData().getRowSize() <= 2)
					throw new IlligalConfigOperationException();
				rlq = 3;
				sizeDistributionFactor = firstAryHole.getArrayData().getRowSize() - 2;
				break;
			case 17: // RAID1E
				if(firstAryHole.getArrayData().getRowSize() < 2)
					throw new IlligalConfigOperationException();
				sizeDistributionFactor = firstAryHole.getArrayData().getRowSize() / 2;
				break;
			default:
				throw new IlligalConfigOperationException();
		}	
		raidLevelInfoForLD = new DDFRAIDLevelInfo(prl, srl, rlq);

		long sizeWeNeedToFillInBlocks = KernelConstants.MB2BLK(sizeInMB) * firstAryHole.getArrayData().getRowSize() / sizeDistributionFactor;
		long minLDSizeThatCanBeConfigured = 8192 * firstAryHole.getArrayData().getRowSize();
		
		//smallest free space among the selected arrays
		long minArrayBlks = ((ArrayHoleData)arySelectedArraysHoles.get(0)).getFreeSpaceTotalSizeInBlocks();
		for(int i=1;i<arySelectedArraysHoles.size();i++){
			minArrayBlks = Math.min(minArrayBlks,((ArrayHoleData)arySelectedArraysHoles.get(i)).getFreeSpaceTotalSizeInBlocks());
		}
		
		int span = 0;
		ListIterator li = arySelectedArraysHoles.listIterator();
		while(li.hasNext())
		{
			if(sizeWeNeedToFillInBlocks < minLDSizeThatCanBeConfigured)
			{
				li.next();
				li.remove();
				continue;
			}
	
			ArrayHoleData nextHole  = (ArrayHoleData)li.next();
			//a refused hole leaves size still to fill: the space taken so far is given back below
			if(nextHole.getArrayData().getRAIDLevelInfo() != null && !nextHole.getArrayData().getRAIDLevelInfo().equals(raidLevelInfoForLD))
				break;
			if(span >= 8)
				break;
	
			if(!nextHole.getArrayData().canAddLd())
				break;
			// Without SRL 03 support and with several arrays, every span asks for the same
			// minArrayBlks, so all spans end up equal.
			if(raidCapability.getSRL_03() == 0 && arySelectedArraysHoles.size()>1)
				nextHole.getArrayData().addLogicalDrive(this, nextHole.getFreeIndex(),
					minArrayBlks , stripeSize);
			else
				nextHole.getArrayData().addLogicalDrive(this, nextHole.getFreeIndex(),
							sizeWeNeedToFillInBlocks, stripeSize);	
			
			freeInfo_SL_ARRAY_INFO_T freeSpaceInArray = nextHole.getArrayData().getFreeSpaceOccupiedByLD(this);
			
			long effectiveNumBlocksRequiredFromTheArray = freeSpaceInArray.getnumBlocks();
			// minArrayBlks is a whole-row total, so it is divided by row size to get blocks per
			// drive. For example, 12000 over 4 drives gives 3000, which replaces what the array
			// granted.
			if(raidCapability.getSRL_03() == 0 && arySelectedArraysHoles.size()>1)
				effectiveNumBlocksRequiredFromTheArray = (minArrayBlks / nextHole.getArrayData().getRowSize());	
			
			sizeWeNeedToFillInBlocks -= (effectiveNumBlocksRequiredFromTheArray * nextHole.getArrayData().getRowSize());
				arrayHolesOfWhichLDisPart.add(nextHole);
			ld_config.getspan()[span].setstartBlock(freeSpaceInArray.getstartBlock());
			
			long numBlocks = effectiveNumBlocksRequiredFromTheArray;
			ld_config.getspan()[span].setnumBlocks(numBlocks);
			finalLDSizeInBlocks += ld_config.getspan()[span].getnumBlocks() * sizeDistributionFactor;
			span ++;
		}
	
		if(sizeWeNeedToFillInBlocks >= minLDSizeThatCanBeConfigured)
		{
			//undo the earlier calls to addLogicalDrive
			for(int i=0; i< arrayHolesOfWhichLDisPart.size(); i++)
				((ArrayHoleData)arrayHolesOfWhichLDisPart.get(i)).getArrayData().returnLDSpace(this);
			throw new IlligalConfigOperationException();//: space is not enough or a hole was refused
		}
	
		ld_config.getparams().setPRL((char)prl);
		ld_config.getparams().setRLQ((char)rlq);
		ld_config.getparams().setSRL((char)srl);
		ld_config.getparams().setnumDrives((char)firstAryHole.getArrayData().getRowSize());
		ld_config.getparams().setspanDepth((char)arrayHolesOfWhichLDisPart.size());
		ld_config.getparams().setstate((char)3);
		ld_config.getproperties().getldRef().settargetId((char)ldID);
	}
	
	public void setName(String name) throws IlligalConfigOperationException
	{
		// getBytes uses the platform default charset, so the 15 limit counts bytes, not
		// characters.
		byte[] nameAry = name.getBytes();
		if(nameAry.length > 15)
			throw new IlligalConfigOperationException();
		Arrays.fill(ld_config.getproperties().getname(), (byte)0); //no bytes of a longer old name stay
		// The check above already keeps the length at or below 15, so the whole name is copied.
		System.arraycopy(nameAry, 0, ld_config.getproperties().getname(), 0, nameAry.length < 15 ? nameAry.length : 15);
	}
	
	public void setStripeSize(byte stripeSize)
		throws IlligalConfigOperationException
	{
		// The stripe size must lie within the controller's min and max, both inclusive, compared
		// as signed bytes.
		if(stripeSize < Adapter.getInformation().getstripeSizeOptions_MR_CTRL_INFO().getmin()
			|| stripeSize > Adapter.getInformation().getstripeSizeOptions_MR_CTRL_INFO().getmax())
			throw new IlligalConfigOperationException();
		ld_config.getparams().setstripeSize((char)stripeSize);
	}
	
	public void setPolicy(byte readPolicy, byte writePolicy, byte ioPolicy, byte accessPolicy, byte diskCachePolicy)
		throws IlligalConfigOperationException
	{
		// Read, write and I/O policy are ORed into one byte, so their values must use separate
		// bits, as RAIDParameters' 4 or 12, 1 and 96 do.
		byte cachePolicy = (byte)(readPolicy | writePolicy | ioPolicy);
		ld_config.getproperties().setdefaultCachePolicy((char)cachePolicy);
		ld_config.getproperties().setaccessPolicy((char)accessPolicy);
		ld_config.getproperties().setdiskCachePolicy((char)diskCachePolicy);
	}

	public void setDiskCachePolicy(byte diskCachePolicy)
		throws IlligalConfigOperationException
	{
		ld_config.getproperties().setdiskCachePolicy((char)diskCachePolicy);
	}
	
	public void setInitState(byte initState)
		throws IlligalConfigOperationException
	{
		// Values outside 0 to 2 are ignored without an exception.
		if((initState >= 0) && (initState <= 2))
			ld_config.getparams().setinitState((char)initState);
	}
	
	public void deleteNewLD()
		throws IlligalConfigOperationException, InternalDataStructureCorruptionException
	{
		// The LD must have been placed through addToList. A second call fails here and throws
		// before space is returned twice or the nulled list is used.
		if(!containedIn.remove(this))
			throw new IlligalConfigOperationException();
		//free up all the space alotted to this LD
		for(int i=0; i< arrayHolesOfWhichLDisPart.size(); i++)
			((ArrayHoleData)arrayHolesOfWhichLDisPart.get(i)).getArrayData().returnLDSpace(this);
		arrayHolesOfWhichLDisPart = null; //this is not to allow any future
		//references
		engine.freeLDID(ld_config.getproperties().getldRef().gettargetId());		
	}

	/**
	 * Adds this LD to the given list and remembers the list it is contained in.
	 */
	protected void addToList(ArrayList ary)
	{
		ary.add(this);
		// deleteNewLD removes the LD from this same list.
		containedIn = ary;
	}

	/**
	 * Updates the array refs in the MR_LD_CONFIG spans from the arrays of
	 * which this LD is a part.
	 */
	protected void updateArrayRefInformation()
	{
		// Span i gets the array ref of hole i, which holds because the constructor fills holes and
		// spans in the same order.
		for(int i=0; i<arrayHolesOfWhichLDisPart.size(); i++)
		{
			short arrayRef = ((ArrayHoleData)arrayHolesOfWhichLDisPart.get(i)).getArrayData().getSLArrayInfoT().getarray().getarrayRef();
			ld_config.getspan()[i].setarrayRef(arrayRef);
		}		
	}

	/**
	 * This refers to arrays of which this LD is a part
	 */
	private ArrayList arrayHolesOfWhichLDisPart = new ArrayList(); //array hole data
	protected ArrayList containedIn = null; //in SASML
	public MR_LD_CONFIG	ld_config	= new MR_LD_CONFIG();
	protected SASAdapter Adapter;
	//this private variable is a measure of size taking a care of RAID level
	private long finalLDSizeInBlocks;
	private int sizeDistributionFactor = 1;
	protected BaseConfigEngine engine;
	protected byte guiRAIDLevel;
	protected DDFRAIDLevelInfo raidLevelInfoForLD;
	
	/**
	 * Returns the list of array holes of which this LD is a part.
	 */
	public ArrayList constituentArrayHoles() { return arrayHolesOfWhichLDisPart; }
	/**
	 * Size in MB of the final LD.
	 */
	public long getSize()
	{
		// This is the data size, not the raw size, as built up in finalLDSizeInBlocks.
		return KernelConstants.BLK2MB(finalLDSizeInBlocks);
	}
	
	public String getLDName()
	{
		// trim drops the zero bytes padding the name, since String.trim removes every character up
		// to space.
		return new String(ld_config.getproperties().getname()).trim();
	}
	
	/**
	 * Returns LD Id of this LD. It may be written only as a byte
	 */
	public byte getLDID()
	{
		// targetId is stored as a char, so ids above 127 come back negative.
		return (byte)ld_config.getproperties().getldRef().gettargetId();
	}
	
	/**
	 * argument size has to be in MB and returned size will also in MB.
	 */
	static long convertSizeToRAIDSize(long size, byte guiRAIDLevel, int armLength)
		throws IlligalConfigOperationException
	{
		// This is the data share of the raw size. For example, RAID5 with 4 arms gives 0.75, so
		// 1000 MB returns 750. RAID1E uses 0.5 whatever the arm count, and the float product is
		// truncated.
		float sizeDistributionFactor;
		switch(guiRAIDLevel & 0xBF)
		{
		case 0: // RAID0
			sizeDistributionFactor = 1;
			break;
		case 1: // RAID1
			if(armLength != 2)
				throw new IlligalConfigOperationException();
			sizeDistributionFactor = 0.5F;
			break;
		case 5: // RAID5
			if(armLength <=2)
				throw new IlligalConfigOperationException();
			sizeDistributionFactor = (float)(armLength -1) / (float)armLength;
			break;
		case 6: // RAID6
			if(armLength <=2)
				throw new IlligalConfigOperationException();
			sizeDistributionFactor = (float)(armLength -2) / (float)armLength;
			break;
		case 17: // RAID1E
			if(armLength < 2)
				throw new IlligalConfigOperationException();
			sizeDistributionFactor = 0.5f;
			break;
		default:
			throw new IlligalConfigOperationException();
		}
		return (long)(size * sizeDistributionFactor);
	}

	public byte getGUIRAIDLavel()
	{
		return guiRAIDLevel;
	}
	
	DDFRAIDLevelInfo getRAIDLevelInfo()
	{
		return raidLevelInfoForLD;
	}

	public SASAdapter getAdapter()
	{
		return Adapter;
	}
}
