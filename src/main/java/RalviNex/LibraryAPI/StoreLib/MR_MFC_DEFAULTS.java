package RalviNex.LibraryAPI.StoreLib;

/**
 * Manufacturing defaults of a controller, read with DCMD 0x010E0201 (flags 2) and written
 * with DCMD 0x010E0202 (flags 1) through SL_DCMD_INPUT_T. Size 64 bytes.
 * <pre>
 * offset size name
 * 0      1    stripeSize       (default stripe size code: 0 = 512 bytes, else 2^(n-1) KB)
 * 1      1    writeBack        (1 = write-back by default)
 * 2      1    readAhead        (0 none, 1 always, 2 adaptive)
 * 3      1    cachedIo         (1 = cached IO by default)
 * 4      1    cacheWhenBBUBad  (1 = keep write-back when the BBU is bad or absent)
 * 5      1    smartMode        (0 SMART mode 6 (on), 1 disabled, 2 mode 2)
 * 6      58   reserved
 * </pre>
 */
public class MR_MFC_DEFAULTS
{
    public static final int SIZE = 64;

    private byte[] image;
    /**
     * stripeSize and smartMode are kept as signed bytes, unlike the other fields, so codes above
     * 127 read negative. getByteArray writes them back bit for bit.
     */
    private byte stripeSize;
    private int writeBack;
    private int readAhead;
    private int cachedIo;
    private int cacheWhenBBUBad;
    private byte smartMode;

    public MR_MFC_DEFAULTS(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        image = b;
        stripeSize = b[0];
        writeBack = StoreLibBuffer.u8(b, 1);
        readAhead = StoreLibBuffer.u8(b, 2);
        cachedIo = StoreLibBuffer.u8(b, 3);
        cacheWhenBBUBad = StoreLibBuffer.u8(b, 4);
        smartMode = b[5];
    }

    public byte getstripeSize()
    {
        return stripeSize;
    }

    public int getwriteBack()
    {
        return writeBack;
    }

    public int getreadAhead()
    {
        return readAhead;
    }

    public int getcachedIo()
    {
        return cachedIo;
    }

    public int getcacheWhenBBUBad()
    {
        return cacheWhenBBUBad;
    }

    public byte getsmartMode()
    {
        return smartMode;
    }

    public void setsmartMode(byte smartMode)
    {
        // There is no range check: any byte is stored and later sent. The layout defines 0, 1 and
        // 2.
        this.smartMode = smartMode;
    }

    /**
     * The 64-byte image of the current values (reserved bytes as parsed).
     */
    public byte[] getByteArray()
    {
        // Cloning keeps bytes 6..63 as parsed and leaves image untouched between calls.
        byte[] b = image.clone();
        b[0] = stripeSize;
        b[1] = (byte)writeBack;
        b[2] = (byte)readAhead;
        b[3] = (byte)cachedIo;
        b[4] = (byte)cacheWhenBBUBad;
        b[5] = smartMode;
        return b;
    }
}
