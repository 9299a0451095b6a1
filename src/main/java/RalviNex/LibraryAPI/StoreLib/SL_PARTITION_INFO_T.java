package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * Partition table of an OS disk, read with (0,8) and dataSize 14348 (command parameter:
 * byte 0 OS drive number, bytes 1..4 LD number). Size 14348 bytes.
 * <pre>
 * offset size  name
 * 0      4     PartitionCount
 * 4      4     Signature            (disk signature)
 * 8      8     reserved
 * 16     14304 PartitionDetails[447] (SL_PARTITION_DETAILS_T, 32 bytes each)
 * 14320  28    reserved
 * </pre>
 */
public class SL_PARTITION_INFO_T
{
    public static final int SIZE = 14348;
    public static final int MAX_PARTITIONS = 447;

    private SL_PARTITION_DETAILS_T[] partitionDetails;

    public SL_PARTITION_INFO_T(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // The count is clamped to 0..447; 16 + 447 * 32 = 14320, which is where the trailing
        // reserved bytes begin.
        int count = Math.max(0, Math.min(NetworkToJavaConverter.byteArrayToInt(b, 0), MAX_PARTITIONS));
        partitionDetails = new SL_PARTITION_DETAILS_T[count];
        for (int i = 0; i < count; i++)
        {
            partitionDetails[i] = new SL_PARTITION_DETAILS_T(b, 16 + i * SL_PARTITION_DETAILS_T.SIZE);
        }
    }

    public int getPartitionCount()
    {
        return partitionDetails.length;
    }

    public SL_PARTITION_DETAILS_T[] getPartitionDetails()
    {
        return partitionDetails;
    }
}
