package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * One array (drive group) of a configuration (element of MR_CONFIG_DATA.array, array member
 * of SL_ARRAY_INFO_T). Size 80 bytes.
 * <pre>
 * offset size name
 * 0      8    size           (size of each drive used by the array, in 512-byte blocks)
 * 8      1    numDrives
 * 9      1    reserved
 * 10     2    arrayRef
 * 12     64   pdDeviceIds[32] (device id of each drive, numDrives of them are used)
 * 76     4    reserved
 * </pre>
 */
public class MR_ARRAY
{
    public static final int SIZE = 80;
    public static final int MAX_DRIVES = 32;

    private byte[] image;
    private long size;
    private int numDrives;
    private short arrayRef;
    private short[] pdDeviceIds;

    public MR_ARRAY(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // The raw image is kept so that writeTo can write back the reserved bytes as they were
        // read.
        image = b;
        size = StoreLibBuffer.getLong(b, 0);
        numDrives = StoreLibBuffer.u8(b, 8);
        arrayRef = NetworkToJavaConverter.byteArrayToShort(b, 10);
        // At most 32 ids are read even if numDrives is larger; numDrives keeps the value read.
        pdDeviceIds = new short[Math.min(numDrives, MAX_DRIVES)];
        for (int i = 0; i < pdDeviceIds.length; i++)
        {
            // Drive i's id is at 12 + 2*i; drive 31 ends at byte 75, just before the reserved
            // tail.
            pdDeviceIds[i] = NetworkToJavaConverter.byteArrayToShort(b, 12 + 2 * i);
        }
    }

    public long getsize()
    {
        return size;
    }

    public int getnumDrives()
    {
        return numDrives;
    }

    public short getarrayRef()
    {
        return arrayRef;
    }

    /**
     * Device ids of the drives of the array (numDrives entries, at most 32).
     */
    public short[] getpdDeviceIds()
    {
        return pdDeviceIds;
    }

    /**
     * The 80-byte image of the current values.
     */
    public byte[] getByteArray()
    {
        byte[] b = new byte[SIZE];
        writeTo(b, 0);
        return b;
    }

    /**
     * Writes the 80-byte image of the current values into buf at offset.
     */
    void writeTo(byte[] buf, int offset)
    {
        // Copying the stored image first keeps reserved bytes 9 and 76 to 79. The fields are then
        // written over it.
        System.arraycopy(image, 0, buf, offset, SIZE);
        StoreLibBuffer.putLong(size, buf, offset);
        buf[offset + 8] = (byte)numDrives;
        NetworkToJavaConverter.shortTobyteArray(arrayRef, buf, offset + 10);
        for (int i = 0; i < MAX_DRIVES; i++)
        {
            // Slots past the ids held are written as 0.
            short id = (i < pdDeviceIds.length) ? pdDeviceIds[i] : 0;
            NetworkToJavaConverter.shortTobyteArray(id, buf, offset + 12 + 2 * i);
        }
    }
}
