package RalviNex.LibraryAPI.StoreLib;

/**
 * One partition of an OS disk (element of SL_PARTITION_INFO_T.PartitionDetails).
 * Size 32 bytes.
 * <pre>
 * offset size name
 * 0      8    StartingOffset       (bytes)
 * 8      8    PartitionLength      (bytes)
 * 16     4    HiddenSectors
 * 20     4    PartitionNumber
 * 24     1    PartitionType
 * 25     1    BootIndicator        (1 = boot partition)
 * 26     1    RecognizedPartition
 * 27     1    RewritePartition
 * 28     4    reserved
 * </pre>
 */
public class SL_PARTITION_DETAILS_T
{
    public static final int SIZE = 32;

    private int bootIndicator;

    /**
     * Only BootIndicator at 25 is parsed; the offsets, lengths and type bytes are not kept. A
     * value of 1 marks the boot partition.
     */
    public SL_PARTITION_DETAILS_T(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        bootIndicator = StoreLibBuffer.u8(b, 25);
    }

    public int getBootIndicator()
    {
        return bootIndicator;
    }
}
