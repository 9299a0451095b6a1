package RalviNex.ConfigurationHelpers;

import KernelExceptions.VKObjectNotPresentException;

import RalviNex.LibraryAPI.StoreLib.MR_MFC_DEFAULTS;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASServer;

/**
 * Holds default policies for a new LD. PRL, SRL, RLQ, init state, disk cache and access policy
 * start at 0 and change only through their setters.
 */
public class RAIDParameters
{
	private byte	stripeSize;
	private byte	readPolicy;
	private byte	writePolicy;
	private byte	PRL;
	private byte	SRL;
	private byte	RLQ;
	private byte	initState;
	private byte	diskCachePolicy;
	private byte	accessPolicy;
	private byte	ioPolicy;

	/**
	 * Creates RAID parameters from the manufacturing defaults.
	 */
	public RAIDParameters(MR_MFC_DEFAULTS mfcDef)
	{
		super();
		// Manufacturing flags map to policy bytes: cached I/O gives 96, read ahead 1 gives 4 and 2
		// gives 12, write back gives 1, and anything else gives 0.
		setIoPolicy(mfcDef.getcachedIo()==1 ? (byte)96 : (byte)0);
		switch(mfcDef.getreadAhead())
		{
		case 1:
			setReadPolicy((byte)4);
			break;
		case 2:
			setReadPolicy((byte)12);
			break;
		default:
			setReadPolicy((byte)0);
		}
		setWritePolicy(mfcDef.getwriteBack() == 1 ? (byte)1 : (byte)0);
		setStripeSize(mfcDef.getstripeSize());
	}
	/**
	 * @return Returns the stripeSize.
	 */
	public byte getStripeSize()
	{
		return stripeSize;
	}
	/**
	 * @return Returns the readPolicy.
	 */
	public byte getReadPolicy()
	{
		return readPolicy;
	}
	/**
	 * @return Returns the writePolicy.
	 */
	public byte getWritePolicy()
	{
		return writePolicy;
	}
	/**
	 * @return Returns the ioPolicy.
	 */
	public byte getIoPolicy()
	{
		return ioPolicy;
	}	
	/**
	 * @return Returns the initState.
	 */
	public byte getInitState()
	{
		return initState;
	}
	/**
	 * @return Returns the diskCachePolicy.
	 */
	public byte getDiskCachePolicy()
	{
		return diskCachePolicy;
	}
	/**
	 * @return Returns the accessPolicy.
	 */
	public byte getAccessPolicy()
	{
		return accessPolicy;
	}
	/**
	 * @return Returns the rLQ.
	 */
	public byte getRLQ()
	{
		return RLQ;
	}
	/**
	 * @return Returns the sRL.
	 */
	public byte getSRL()
	{
		return SRL;
	}
	/**
	 * @return Returns the pRL.
	 */
	public byte getPRL()
	{
		return PRL;
	}
	/**
	 * @param stripeSize The stripeSize to set.
	 */
	public void setStripeSize(byte stripeSize)
	{
		this.stripeSize = stripeSize;
	}
	/**
	 * @param readPolicy The readPolicy to set.
	 */
	public void setReadPolicy(byte readPolicy)
	{
		this.readPolicy = readPolicy;
	}
	/**
	 * @param writePolicy The writePolicy to set.
	 */
	public void setWritePolicy(byte writePolicy)
	{
		this.writePolicy = writePolicy;
	}
	/**
	 * @param ioPolicy The i/o policy to set.
	 */
	public void setIoPolicy(byte ioPolicy)
	{
		this.ioPolicy = ioPolicy;
	}	
	/**
	 * @param initState The initState to set.
	 */
	public void setInitState(byte initState)
	{
		this.initState = initState;
	}
	/**
	 * @param diskCachePolicy The diskCachePolicy to set.
	 */
	public void setDiskCachePolicy(byte diskCachePolicy)
	{
		this.diskCachePolicy = diskCachePolicy;
	}
	/**
	 * @param accessPolicy The accessPolicy to set.
	 */
	public void setAccessPolicy(byte accessPolicy)
	{
		this.accessPolicy = accessPolicy;
	}
	/**
	 * @param RLQ The rLQ to set.
	 */
	public void setRLQ(byte RLQ)
	{
		this.RLQ = RLQ;
	}
	/**
	 * @param SRL The sRL to set.
	 */
	public void setSRL(byte SRL)
	{
		this.SRL = SRL;
	}
	/**
	 * @param PRL The pRL to set.
	 */
	public void setPRL(byte PRL)
	{
		this.PRL = PRL;
	}

	static public RAIDParameters getDefaultParams(int oemCode, MR_MFC_DEFAULTS mfcDef, SASAdapter adap, int GUIRAIDLevel)
	{
		
		RAIDParameters ret = new RAIDParameters(mfcDef);
		// The adapter's parent must be a SASServer, or the cast fails.
		byte sysType = ((SASServer)adap.parent()).getInformation().getSystemType();
		// Only code 2561 overrides the write policy, depending on system type.
		switch(oemCode)
		{
			// Other system types rerun with a code that has no case, which yields the plain
			// defaults plus the BBU rule below.
			case 2561:
				if(sysType == 8)
					ret.setWritePolicy((byte)(0));
				else if(sysType == 4)
				{
					if(GUIRAIDLevel == 0) // RAID0
						ret.setWritePolicy((byte)(1));
					else
					  ret.setWritePolicy((byte)(0));
				}
				else
					return getDefaultParams(71244, mfcDef, adap, GUIRAIDLevel);
				break;
			default:
				break;
		}
		// BBU presence is known only by whether getBBUObject throws VKObjectNotPresentException;
		// any other exception passes up.
		boolean bbuPresent = false;
		try
		{
			adap.getBBUObject();
			bbuPresent = true;
		}catch(VKObjectNotPresentException ex){}
		// With no BBU and cacheWhenBBUBad 0, the write policy is forced to 0 over any OEM or
		// manufacturing choice.
		if(!bbuPresent && mfcDef.getcacheWhenBBUBad() == 0)
		{
			ret.setWritePolicy((byte)(0));
		}
		return ret;
	}
	
}
