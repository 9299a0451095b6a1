package RalviNex.LibraryAPI.StoreLib;

/**
 * Patrol read status, read with (1,14) and dataSize 16. Size 16 bytes.
 * <pre>
 * offset size name
 * 0      4    num     (number of patrol read iterations completed)
 * 4      1    state   (0 stopped, 1 active, 2 paused, 0xFF aborted)
 * 5      11   reserved
 * </pre>
 */
public class MR_PR_STATUS
{
    public static final int SIZE = 16;

    private int state;

    public MR_PR_STATUS(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // Only state is kept; num at offset 0 is not parsed. Compare state against the codes in
        // the table above.
        state = StoreLibBuffer.u8(b, 4);
    }

    public int getstate()
    {
        return state;
    }
}
