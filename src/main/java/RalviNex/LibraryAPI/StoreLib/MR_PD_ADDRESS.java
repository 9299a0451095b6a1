package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * One entry of the physical device list read with (1,4) and dataSize 6152.
 * The list: int reserved at 0, int count at 4, then up to 256 entries of 24 bytes from 8.
 * Size 24 bytes.
 * <pre>
 * offset size name
 * 0      2    deviceId
 * 2      2    enclDeviceId        (unsigned; 0xFFFF = no enclosure)
 * 4      1    enclIndex
 * 5      1    slotNumber          (unsigned)
 * 6      1    scsiDevType         (0 disk, 3 processor, 5 CD-ROM, 8 tape, 13/31 enclosure)
 * 7      1    connectedPortBitmap
 * 8      16   sasAddr[2]
 * </pre>
 */
public class MR_PD_ADDRESS
{
    /**
     * Entry n of the list starts at 8 + 24n. The full list is 8 + 256 * 24 = 6152 bytes, the
     * dataSize of the read.
     */
    public static final int SIZE = 24;

    private short deviceId;
    private int enclDeviceId;
    private int enclIndex;
    private int slotNumber;
    private int scsiDevType;
    private long[] sasAddr = new long[2];

    public MR_PD_ADDRESS(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        deviceId = NetworkToJavaConverter.byteArrayToShort(b, 0);
        // Read unsigned so that the no-enclosure marker compares as 0xFFFF (65535) rather than -1.
        enclDeviceId = NetworkToJavaConverter.byteArrayToUnsignedShort(b, 2);
        enclIndex = StoreLibBuffer.u8(b, 4);
        slotNumber = StoreLibBuffer.u8(b, 5);
        scsiDevType = StoreLibBuffer.u8(b, 6);
        // Two 8-byte SAS addresses at 8 and 16, which fill the entry to 24 bytes.
        sasAddr[0] = StoreLibBuffer.getLong(b, 8);
        sasAddr[1] = StoreLibBuffer.getLong(b, 16);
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

    public long[] getsasAddr()
    {
        // The returned array is the one held here, so changes made by a caller show in later
        // calls.
        return sasAddr;
    }
}
