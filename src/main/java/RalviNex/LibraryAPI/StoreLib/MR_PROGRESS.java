package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * Progress of one long-running operation (element of MR_PD_PROGRESS and MR_LD_PROGRESS).
 * Size 12 bytes.
 * <pre>
 * offset size name
 * 0      4    progress       (percent, 0..100)
 * 4      4    elapsedSecs
 * 8      4    estimatedSecs  (estimated seconds remaining)
 * </pre>
 */
public class MR_PROGRESS
{
    public static final int SIZE = 12;

    private int progress;
    private int elapsedSecs;
    private int estimatedSecs;

    /**
     * Three 4-byte ints at 0, 4 and 8. Nothing is range-checked, so a progress outside 0..100 is
     * passed through as read.
     */
    public MR_PROGRESS(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        progress = NetworkToJavaConverter.byteArrayToInt(b, 0);
        elapsedSecs = NetworkToJavaConverter.byteArrayToInt(b, 4);
        estimatedSecs = NetworkToJavaConverter.byteArrayToInt(b, 8);
    }

    public int getprogress()
    {
        return progress;
    }

    public int getelapsedSecs()
    {
        return elapsedSecs;
    }

    /**
     * Seconds remaining, not the total; the total estimate is elapsedSecs + estimatedSecs.
     */
    public int getEstimatedSecs()
    {
        return estimatedSecs;
    }
}
