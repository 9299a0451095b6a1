package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * Patrol read properties, read with (1,15) and written with (1,16), dataSize 208.
 * Size 208 bytes.
 * <pre>
 * offset size name
 * 0      1    opMode          (0 automatic, 1 manual, 2 disabled)
 * 1      1    maxPD           (drives patrolled at the same time)
 * 2      2    reserved
 * 4      4    excludeLDCount
 * 8      128  excludedLD[64]  (target ids of LDs excluded, 2 bytes each; excludeLDCount are used)
 * 136    4    nextExec        (time of the next run, seconds since 1 Jan 2000)
 * 140    4    execFreq        (seconds between runs)
 * 144    4    clearFreq       (seconds between clears of the progress)
 * 148    60   reserved
 * </pre>
 */
public class MR_PR_PROPERTIES
{
    public static final int SIZE = 208;
    public static final int MAX_EXCLUDED_LDS = 64;

    private byte[] image;
    private int opMode;
    private int maxPD;
    private short[] excludedLD;
    private int execFreq;

    public MR_PR_PROPERTIES(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // The whole image is kept so that getByteArray writes nextExec, clearFreq and the reserved
        // bytes back unchanged.
        image = b;
        opMode = StoreLibBuffer.u8(b, 0);
        maxPD = StoreLibBuffer.u8(b, 1);
        // The count is clamped to 0..64 so that a negative or oversized excludeLDCount cannot read
        // past the 128-byte table; 70 becomes 64 and -3 becomes 0.
        int count = Math.max(0, Math.min(NetworkToJavaConverter.byteArrayToInt(b, 4), MAX_EXCLUDED_LDS));
        excludedLD = new short[count];
        for (int i = 0; i < count; i++)
        {
            excludedLD[i] = NetworkToJavaConverter.byteArrayToShort(b, 8 + 2 * i);
        }
        execFreq = NetworkToJavaConverter.byteArrayToInt(b, 140);
    }

    public int getopMode()
    {
        return opMode;
    }

    public int getmaxPD()
    {
        return maxPD;
    }

    public int getexecFreq()
    {
        return execFreq;
    }

    /**
     * The 208-byte image of the current values.
     */
    public byte[] getByteArray()
    {
        // Starts from a clone of the parsed image, so fields not modeled here survive a
        // read-modify-write through (1,16).
        byte[] b = image.clone();
        b[0] = (byte)opMode;
        b[1] = (byte)maxPD;
        NetworkToJavaConverter.intToByteArray(excludedLD.length, b, 4);
        // All 64 slots are rewritten and those past the count become 0. The excludeLDCount written
        // at 4 is the clamped count, not the value that was read.
        for (int i = 0; i < MAX_EXCLUDED_LDS; i++)
        {
            short ld = (i < excludedLD.length) ? excludedLD[i] : 0;
            NetworkToJavaConverter.shortTobyteArray(ld, b, 8 + 2 * i);
        }
        NetworkToJavaConverter.intToByteArray(execFreq, b, 140);
        return b;
    }
}
