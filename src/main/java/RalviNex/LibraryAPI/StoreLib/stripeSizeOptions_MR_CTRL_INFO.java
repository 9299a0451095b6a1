package RalviNex.LibraryAPI.StoreLib;

/**
 * Stripe sizes a controller supports (stripeSizeOptions member of MR_CTRL_INFO). A stripe
 * size code n means 512 bytes for 0, else 2^(n-1) KB (7 = 64 KB). Size 2 bytes.
 * <pre>
 * offset size name
 * 0      1    min
 * 1      1    max
 * </pre>
 */
public class stripeSizeOptions_MR_CTRL_INFO
{
    public static final int SIZE = 2;

    private int min;
    private int max;

    public stripeSizeOptions_MR_CTRL_INFO(byte[] buf, int offset)
    {
        // Works on a padded copy, so a short reply gives code 0 (512 bytes) for both values.
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // These are codes, not byte counts: min 1 and max 7 cover 1 KB to 64 KB.
        min = StoreLibBuffer.u8(b, 0);
        max = StoreLibBuffer.u8(b, 1);
    }

    public int getmin()
    {
        return min;
    }

    public int getmax()
    {
        return max;
    }
}
