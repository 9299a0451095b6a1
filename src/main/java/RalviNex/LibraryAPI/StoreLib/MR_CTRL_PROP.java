package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * Controller properties: read with (1,1), written with (1,2), also embedded in MR_CTRL_INFO.
 * Rates are percentages (0..100). Size 64 bytes.
 * <pre>
 * offset size name
 * 0      2    seqNum               (sequence number of the properties; goes in the ref of commands)
 * 2      2    predFailPollInterval (seconds)
 * 4      1    rebuildRate
 * 5      1    patrolReadRate
 * 6      1    bgiRate
 * 7      1    ccRate
 * 8      1    reconRate
 * 9      1    cacheFlushInterval   (seconds)
 * 10     1    spinupDrvCount
 * 11     1    spinupDelay          (seconds)
 * 12     1    clusterEnable
 * 13     1    coercionMode         (0 none, 1 128 MB, 2 1 GB)
 * 14     1    alarmEnable
 * 15     1    disableAutoRebuild
 * 16     48   reserved
 * </pre>
 */
public class MR_CTRL_PROP
{
    /**
     * Fixed wire size. The constructor reads this many bytes from buf at offset, and getByteArray
     * returns an image of the same length.
     */
    public static final int SIZE = 64;

    /**
     * Kept so that getByteArray can send back the bytes this class does not parse
     * (predFailPollInterval, the spinup fields, disableAutoRebuild and the reserved area) as
     * received.
     */
    private byte[] image;
    private short seqNum;
    private int rebuildRate;
    private int patrolReadRate;
    private int bgiRate;
    private int ccRate;
    private int reconRate;
    private int cacheFlushInterval;
    private int clusterEnable;
    private int coercionMode;
    private int alarmEnable;

    public MR_CTRL_PROP(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        image = b;
        // Read as a signed short, so sequence numbers above 0x7FFF come back negative.
        // getByteArray writes the same 16 bits back.
        seqNum = NetworkToJavaConverter.byteArrayToShort(b, 0);
        // Rates and flags are read unsigned, so each is 0..255. Only offsets 4..9 and 12..14
        // become fields.
        rebuildRate = StoreLibBuffer.u8(b, 4);
        patrolReadRate = StoreLibBuffer.u8(b, 5);
        bgiRate = StoreLibBuffer.u8(b, 6);
        ccRate = StoreLibBuffer.u8(b, 7);
        reconRate = StoreLibBuffer.u8(b, 8);
        cacheFlushInterval = StoreLibBuffer.u8(b, 9);
        clusterEnable = StoreLibBuffer.u8(b, 12);
        coercionMode = StoreLibBuffer.u8(b, 13);
        alarmEnable = StoreLibBuffer.u8(b, 14);
    }

    public short getseqNum()
    {
        return seqNum;
    }

    public int getrebuildRate()
    {
        return rebuildRate;
    }

    public int getpatrolReadRate()
    {
        return patrolReadRate;
    }

    public int getbgiRate()
    {
        return bgiRate;
    }

    public int getccRate()
    {
        return ccRate;
    }

    public int getreconRate()
    {
        return reconRate;
    }

    public int getcacheFlushInterval()
    {
        return cacheFlushInterval;
    }

    public int getclusterEnable()
    {
        return clusterEnable;
    }

    public int getcoercionMode()
    {
        return coercionMode;
    }

    public int getalarmEnable()
    {
        return alarmEnable;
    }

    /**
     * The 64-byte image of the current values (reserved bytes as parsed).
     */
    public byte[] getByteArray()
    {
        // Starting from a copy of the parsed image keeps the unparsed bytes as received and leaves
        // image unchanged for later calls.
        byte[] b = image.clone();
        NetworkToJavaConverter.shortTobyteArray(seqNum, b, 0);
        // Each cast keeps only the low 8 bits, so a value of 256 would be written as 0.
        b[4] = (byte)rebuildRate;
        b[5] = (byte)patrolReadRate;
        b[6] = (byte)bgiRate;
        b[7] = (byte)ccRate;
        b[8] = (byte)reconRate;
        b[9] = (byte)cacheFlushInterval;
        b[12] = (byte)clusterEnable;
        b[13] = (byte)coercionMode;
        b[14] = (byte)alarmEnable;
        return b;
    }
}
