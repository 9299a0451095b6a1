package RalviNex.LibraryAPI.StoreLib;

/**
 * SAS paths of a physical drive (pathInfo member of MR_PD_INFO). Size 72 bytes.
 * <pre>
 * offset size name
 * 0      1    count       (number of valid paths)
 * 1      7    reserved
 * 8      64   sasAddr[8]  (SAS address of each path)
 * </pre>
 */
public class pathInfo_MR_PD_INFO
{
    public static final int SIZE = 72;
    public static final int MAX_PATHS = 8;

    private int count;
    private long[] sasAddr = new long[MAX_PATHS];

    public pathInfo_MR_PD_INFO(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // count says how many entries of sasAddr are valid. All eight are read anyway; the rest
        // hold whatever the reply has, or zero if it was short.
        count = StoreLibBuffer.u8(b, 0);
        for (int i = 0; i < MAX_PATHS; i++)
        {
            sasAddr[i] = StoreLibBuffer.getLong(b, 8 + 8 * i);
        }
    }

    public int getcount()
    {
        return count;
    }

    public long[] getsasAddr()
    {
        // Returns the internal array, so changes the caller makes show in this object.
        return sasAddr;
    }
}
