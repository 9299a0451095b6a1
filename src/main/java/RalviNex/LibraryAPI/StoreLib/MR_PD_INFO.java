package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * Physical device information. Sizes are in 512-byte blocks. Size 512 bytes.
 * <pre>
 * offset size name
 * 0      2    deviceId
 * 2      2    enclDeviceId          (unsigned; 0xFFFF = no enclosure)
 * 4      1    enclIndex
 * 5      1    slotNumber            (unsigned)
 * 6      1    scsiDevType           (0 disk, 3 processor, 5 CD-ROM, 8 tape, 13/31 enclosure)
 * 7      1    connectedAdapterPort  (bitmap of controller ports: bit n = port n)
 * 8      96   inquiryData           (SCSI standard INQUIRY: vendor 8..15, product 16..31, revision 32..35)
 * 104    4    mediaErrCount
 * 108    4    otherErrCount
 * 112    4    predFailCount
 * 116    2    fwState               (0 unconfigured good, 1 unconfigured bad, 2 hot spare, 16 offline,
 *                                    17 failed, 20 rebuild, 24 online)
 * 118    1    intfType              (1 SCSI, 2 SAS, 3 SATA, 4 Fibre Channel)
 * 119    1    smartMode             (0 off, 6 on)
 * 120    1    writeCache            (1 enabled)
 * 121    3    reserved
 * 124    2    arrayRef              (array the drive belongs to; 0xFFFF none)
 * 126    2    reserved
 * 128    8    rawSize
 * 136    8    nonCoercedSize
 * 144    8    coercedSize
 * 152    72   pathInfo              (pathInfo_MR_PD_INFO)
 * 224    40   progInfo              (MR_PD_PROGRESS)
 * 264    248  reserved
 * </pre>
 */
public class MR_PD_INFO
{
    public static final int SIZE = 512;

    private short deviceId;
    private int enclDeviceId;
    private int enclIndex;
    private int slotNumber;
    private int scsiDevType;
    private int connectedAdapterPort;
    private byte[] inquiryData;
    private int mediaErrCount;
    private int predFailCount;
    private short fwState;
    private byte intfType;
    private byte smartMode;
    private byte writeCache;
    private short arrayRef;
    private long rawSize;
    private long coercedSize;
    private pathInfo_MR_PD_INFO pathInfo;
    private MR_PD_PROGRESS progInfo;

    /**
     * Decodes the 512-byte record at offset. Only the listed fields are kept; otherErrCount,
     * nonCoercedSize and the reserved bytes are dropped. The offsets here must match the table
     * above.
     */
    public MR_PD_INFO(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        deviceId = NetworkToJavaConverter.byteArrayToShort(b, 0);
        // Read unsigned, so the "no enclosure" value 0xFFFF comes out as 65535, not -1.
        enclDeviceId = NetworkToJavaConverter.byteArrayToUnsignedShort(b, 2);
        enclIndex = StoreLibBuffer.u8(b, 4);
        slotNumber = StoreLibBuffer.u8(b, 5);
        scsiDevType = StoreLibBuffer.u8(b, 6);
        connectedAdapterPort = StoreLibBuffer.u8(b, 7);
        inquiryData = StoreLibBuffer.image(b, 8, 96);
        mediaErrCount = NetworkToJavaConverter.byteArrayToInt(b, 104);
        predFailCount = NetworkToJavaConverter.byteArrayToInt(b, 112);
        // Kept as a signed short; every fwState code in the table is below 128, so the sign does
        // not affect them.
        fwState = NetworkToJavaConverter.byteArrayToShort(b, 116);
        intfType = b[118];
        smartMode = b[119];
        writeCache = b[120];
        // Kept as a signed short, so the "none" value 0xFFFF reads as -1. Compare with -1 or
        // (short)0xFFFF, not 65535.
        arrayRef = NetworkToJavaConverter.byteArrayToShort(b, 124);
        // Sizes count 512-byte blocks: rawSize 2,000,000 is 1,024,000,000 bytes.
        rawSize = StoreLibBuffer.getLong(b, 128);
        coercedSize = StoreLibBuffer.getLong(b, 144);
        // Both nested records are parsed from the same image at their table offsets: pathInfo
        // covers 152..223 and progInfo covers 224..263.
        pathInfo = new pathInfo_MR_PD_INFO(b, 152);
        progInfo = new MR_PD_PROGRESS(b, 224);
    }

    public short getdeviceId()
    {
        return deviceId;
    }

    public int getenclDeviceId()
    {
        return enclDeviceId;
    }

    public int getenclIndex()
    {
        return enclIndex;
    }

    public int getslotNumber()
    {
        return slotNumber;
    }

    public int getscsiDevType()
    {
        return scsiDevType;
    }

    public int getconnectedAdapterPort()
    {
        return connectedAdapterPort;
    }

    /**
     * Returns the field itself, so a caller that edits the array also changes what this object
     * reports.
     */
    public byte[] getinquiryData()
    {
        return inquiryData;
    }

    public int getmediaErrCount()
    {
        return mediaErrCount;
    }

    public int getpredFailCount()
    {
        return predFailCount;
    }

    public short getfwState()
    {
        return fwState;
    }

    public byte getintfType()
    {
        return intfType;
    }

    public byte getsmartMode()
    {
        return smartMode;
    }

    public byte getwriteCache()
    {
        return writeCache;
    }

    public short getarrayRef()
    {
        return arrayRef;
    }

    public long getrawSize()
    {
        return rawSize;
    }

    public long getcoercedSize()
    {
        return coercedSize;
    }

    public pathInfo_MR_PD_INFO getpathInfo_MR_PD_INFO()
    {
        return pathInfo;
    }

    public MR_PD_PROGRESS getprogInfo()
    {
        return progInfo;
    }
}
