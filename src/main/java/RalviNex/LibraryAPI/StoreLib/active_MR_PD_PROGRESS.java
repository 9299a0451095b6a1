package RalviNex.LibraryAPI.StoreLib;

/**
 * Which operations are running on a physical drive (active member of MR_PD_PROGRESS);
 * each flag 1 = running. Size 4 bytes.
 * <pre>
 * offset size name
 * 0      1    rbld
 * 1      1    patrol
 * 2      1    clear
 * 3      1    reserved
 * </pre>
 */
public class active_MR_PD_PROGRESS
{
    public static final int SIZE = 4;

    private int rbld;
    private int patrol;
    private int clear;

    public active_MR_PD_PROGRESS(byte[] buf, int offset)
    {
        // Works on a padded copy, so bytes beyond a short buf read as 0 (not running).
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // Flags are kept as raw unsigned bytes (0..255); callers test them against 1. Reserved
        // byte 3 is not read.
        rbld = StoreLibBuffer.u8(b, 0);
        patrol = StoreLibBuffer.u8(b, 1);
        clear = StoreLibBuffer.u8(b, 2);
    }

    public int getrbld()
    {
        return rbld;
    }

    public int getpatrol()
    {
        return patrol;
    }

    public int getclear()
    {
        return clear;
    }
}
