package RalviNex.LibraryAPI.StoreLib;

/**
 * Logical drive information. Size 320 bytes.
 * <pre>
 * offset size name
 * 0      240  ldConfig  (MR_LD_CONFIG)
 * 240    8    size      (usable size of the LD in 512-byte blocks)
 * 248    52   progInfo  (MR_LD_PROGRESS)
 * 300    20   reserved
 * </pre>
 */
public class MR_LD_INFO
{
    public static final int SIZE = 320;

    private MR_LD_CONFIG ldConfig;
    private long size;
    private MR_LD_PROGRESS progInfo;

    public MR_LD_INFO(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        ldConfig = new MR_LD_CONFIG(b, 0);
        // The size is in 512-byte blocks, so bytes = size * 512. For example, 2097152 blocks is 1
        // GiB.
        size = StoreLibBuffer.getLong(b, 240);
        progInfo = new MR_LD_PROGRESS(b, 248);
    }

    public MR_LD_CONFIG getldConfig()
    {
        return ldConfig;
    }

    public long getsize()
    {
        return size;
    }

    public MR_LD_PROGRESS getprogInfo()
    {
        return progInfo;
    }
}
