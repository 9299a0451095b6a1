package RalviNex.LibraryAPI.StoreLib;

/**
 * Logical drive policies a controller lets the user set (ldOperations member of
 * MR_CTRL_INFO); each flag 1 = settable. Size 6 bytes.
 * <pre>
 * offset size name
 * 0      1    readPolicy
 * 1      1    writePolicy
 * 2      1    ioPolicy
 * 3      1    accessPolicy
 * 4      1    diskCachePolicy
 * 5      1    reserved
 * </pre>
 */
public class ldOperations_MR_CTRL_INFO
{
    public static final int SIZE = 6;

    private int accessPolicy;
    private int diskCachePolicy;

    public ldOperations_MR_CTRL_INFO(byte[] buf, int offset)
    {
        // Works on a padded copy, so a short reply reads as not settable.
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // Only accessPolicy (byte 3) and diskCachePolicy (byte 4) are kept. The read, write and io
        // policy bytes 0..2 are not read.
        accessPolicy = StoreLibBuffer.u8(b, 3);
        diskCachePolicy = StoreLibBuffer.u8(b, 4);
    }

    public int getaccessPolicy()
    {
        return accessPolicy;
    }

    public int getdiskCachePolicy()
    {
        return diskCachePolicy;
    }
}
