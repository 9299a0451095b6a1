package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * List of the enclosures of a controller, read with (1,5) and dataSize 4616.
 * Size 4616 bytes: a header of 8 bytes and up to 256 entries of 18 bytes.
 * <pre>
 * offset size name
 * 0      4    count
 * 4      4    reserved
 * 8      4608 entries[256], 18 bytes each; entry n at 8 + 18 * n:
 *   +0   2    deviceId
 *   +2   1    enclIndex
 *   +3   1    slotCount
 *   +4   1    psCount
 *   +5   1    fanCount
 *   +6   1    tempSensorCount
 *   +7   1    alarmCount
 *   +8   10   reserved
 * </pre>
 * Each getter returns one value per entry (count entries).
 */
public class MR_ENCL_LIST
{
    /**
     * An 8-byte header plus 256 entries of 18 bytes: 8 + 256 * 18 = 4616.
     */
    public static final int SIZE = 4616;
    public static final int ENTRY_SIZE = 18;
    public static final int MAX_ENCLOSURES = 256;

    private short[] deviceId;
    private int[] enclIndex;
    private int[] slotCount;
    private int[] psCount;
    private int[] fanCount;
    private int[] tempSensorCount;
    private int[] alarmCount;

    public MR_ENCL_LIST(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // The count comes from the device, so it is clamped to 0..256. A negative count gives
        // empty arrays, and a larger one cannot index past the 4616-byte image.
        int count = Math.max(0, Math.min(NetworkToJavaConverter.byteArrayToInt(b, 0), MAX_ENCLOSURES));
        deviceId = new short[count];
        enclIndex = new int[count];
        slotCount = new int[count];
        psCount = new int[count];
        fanCount = new int[count];
        tempSensorCount = new int[count];
        alarmCount = new int[count];
        for (int i = 0; i < count; i++)
        {
            // Entry n starts at 8 + 18n. For example, entry 2 starts at 44, and the last (255)
            // starts at 4598 and ends at 4616.
            int e = 8 + i * ENTRY_SIZE;
            deviceId[i] = NetworkToJavaConverter.byteArrayToShort(b, e);
            enclIndex[i] = StoreLibBuffer.u8(b, e + 2);
            slotCount[i] = StoreLibBuffer.u8(b, e + 3);
            psCount[i] = StoreLibBuffer.u8(b, e + 4);
            fanCount[i] = StoreLibBuffer.u8(b, e + 5);
            tempSensorCount[i] = StoreLibBuffer.u8(b, e + 6);
            alarmCount[i] = StoreLibBuffer.u8(b, e + 7);
        }
    }

    /**
     * This is the clamped count, not the raw header value.
     */
    public int getcount()
    {
        return deviceId.length;
    }

    /**
     * The returned array is the one held here, so changes made by a caller show in later calls.
     * Index i is the same enclosure in every getter.
     */
    public short[] getdeviceId()
    {
        return deviceId;
    }

    public int[] getenclIndex()
    {
        return enclIndex;
    }

    public int[] getslotCount()
    {
        return slotCount;
    }

    public int[] getpsCount()
    {
        return psCount;
    }

    public int[] getfanCount()
    {
        return fanCount;
    }

    public int[] gettempSensorCount()
    {
        return tempSensorCount;
    }

    public int[] getalarmCount()
    {
        return alarmCount;
    }
}
