package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * One span of a logical drive (element of MR_LD_CONFIG.span): the part of an array the
 * LD uses. Blocks are 512 bytes, counted per drive of the array. Size 24 bytes.
 * <pre>
 * offset size name
 * 0      8    startBlock
 * 8      8    numBlocks
 * 16     2    arrayRef
 * 18     6    reserved
 * </pre>
 */
public class MR_SPAN
{
    public static final int SIZE = 24;

    private byte[] image;
    private long startBlock;
    private long numBlocks;
    private short arrayRef;

    public MR_SPAN(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // The image is kept so that writeTo preserves reserved bytes 18..23.
        image = b;
        // Blocks are per drive: startBlock 2048 with numBlocks 1,048,576 starts 1 MiB into each
        // drive of the array and uses 512 MiB of each.
        startBlock = StoreLibBuffer.getLong(b, 0);
        numBlocks = StoreLibBuffer.getLong(b, 8);
        arrayRef = NetworkToJavaConverter.byteArrayToShort(b, 16);
    }

    public long getstartBlock()
    {
        return startBlock;
    }

    public void setstartBlock(long startBlock)
    {
        this.startBlock = startBlock;
    }

    public long getnumBlocks()
    {
        return numBlocks;
    }

    public void setnumBlocks(long numBlocks)
    {
        this.numBlocks = numBlocks;
    }

    public short getarrayRef()
    {
        return arrayRef;
    }

    public void setarrayRef(short arrayRef)
    {
        this.arrayRef = arrayRef;
    }

    /**
     * The 24-byte image of the current values.
     */
    public byte[] getByteArray()
    {
        // Builds a new buffer on every call, so callers may keep or modify the result.
        byte[] b = new byte[SIZE];
        writeTo(b, 0);
        return b;
    }

    /**
     * Writes the 24-byte image of the current values into buf at offset.
     */
    void writeTo(byte[] buf, int offset)
    {
        // The parsed image must be copied first and the fields overlaid after it; in the reverse
        // order the copy would overwrite values set through the setters.
        System.arraycopy(image, 0, buf, offset, SIZE);
        StoreLibBuffer.putLong(startBlock, buf, offset);
        StoreLibBuffer.putLong(numBlocks, buf, offset + 8);
        NetworkToJavaConverter.shortTobyteArray(arrayRef, buf, offset + 16);
    }
}
