package RalviNex.LibraryAPI.StoreLib;

/**
 * Logical drive argument of a controller event (ld member of args_MR_EVT_DETAIL).
 * Size 4 bytes.
 * <pre>
 * offset size name
 * 0      1    targetId  (unsigned)
 * 1      1    reserved
 * 2      2    ldIndex
 * </pre>
 */
public class MR_EVT_ARGS_LD
{
    public static final int SIZE = 4;

    private int targetId;

    public MR_EVT_ARGS_LD(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // Only targetId is parsed, read unsigned as 0..255. ldIndex at offset 2 is not read.
        targetId = StoreLibBuffer.u8(b, 0);
    }

    public int gettargetId()
    {
        return targetId;
    }
}
