package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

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

    private long startingOffset;
    private long partitionLength;
    private int hiddenSectors;
    private int partitionNumber;
    private int partitionType;
    private int bootIndicator;
    private int recognizedPartition;
    private int rewritePartition;

    public SL_PARTITION_DETAILS_T(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        startingOffset = StoreLibBuffer.getLong(b, 0);
        partitionLength = StoreLibBuffer.getLong(b, 8);
        hiddenSectors = NetworkToJavaConverter.byteArrayToInt(b, 16);
        partitionNumber = NetworkToJavaConverter.byteArrayToInt(b, 20);
        partitionType = StoreLibBuffer.u8(b, 24);
        bootIndicator = StoreLibBuffer.u8(b, 25);
        recognizedPartition = StoreLibBuffer.u8(b, 26);
        rewritePartition = StoreLibBuffer.u8(b, 27);
    }

    public long getStartingOffset()
    {
        return startingOffset;
    }

    public long getPartitionLength()
    {
        return partitionLength;
    }

    public int getHiddenSectors()
    {
        return hiddenSectors;
    }

    public int getPartitionNumber()
    {
        return partitionNumber;
    }

    public int getPartitionType()
    {
        return partitionType;
    }

    public int getBootIndicator()
    {
        return bootIndicator;
    }

    public int getRecognizedPartition()
    {
        return recognizedPartition;
    }

    public int getRewritePartition()
    {
        return rewritePartition;
    }
}
