package RalviNex.LibraryAPI.StoreLib;

/**
 * One free area of an array (element of SL_ARRAY_INFO_T.freeInfo). Blocks are 512 bytes,
 * counted per drive of the array. Size 16 bytes.
 * <pre>
 * offset size name
 * 0      8    startBlock
 * 8      8    numBlocks
 * </pre>
 */
public class freeInfo_SL_ARRAY_INFO_T
{
    public static final int SIZE = 16;

    private long startBlock;
    private long numBlocks;

    public freeInfo_SL_ARRAY_INFO_T(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // Both values are 64-bit counts of 512-byte blocks, so numBlocks 2048 is 1 MiB on each
        // drive.
        startBlock = StoreLibBuffer.getLong(b, 0);
        numBlocks = StoreLibBuffer.getLong(b, 8);
    }

    public long getstartBlock()
    {
        return startBlock;
    }

    public long getnumBlocks()
    {
        return numBlocks;
    }
}
