package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * An array and its free areas. Size 600 bytes.
 * <pre>
 * offset size name
 * 0      80   array         (MR_ARRAY)
 * 80     4    freeCount
 * 84     4    reserved
 * 88     512  freeInfo[32]  (freeInfo_SL_ARRAY_INFO_T, 16 bytes each; freeCount are used)
 * </pre>
 */
public class SL_ARRAY_INFO_T
{
    public static final int SIZE = 600;
    public static final int MAX_FREE = 32;

    private MR_ARRAY array;
    private freeInfo_SL_ARRAY_INFO_T[] freeInfo;

    public SL_ARRAY_INFO_T(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        array = new MR_ARRAY(b, 0);
        // freeCount is clamped to 0..32. The 16-byte entries start at 88, so the last one sits at
        // 88 + 31 * 16 = 584 and ends at 600.
        int freeCount = Math.max(0, Math.min(NetworkToJavaConverter.byteArrayToInt(b, 80), MAX_FREE));
        freeInfo = new freeInfo_SL_ARRAY_INFO_T[freeCount];
        for (int i = 0; i < freeCount; i++)
        {
            freeInfo[i] = new freeInfo_SL_ARRAY_INFO_T(b, 88 + i * freeInfo_SL_ARRAY_INFO_T.SIZE);
        }
    }

    public MR_ARRAY getarray()
    {
        return array;
    }

    public int getfreeCount()
    {
        // Reports the clamped count, not the raw field.
        return freeInfo.length;
    }

    /**
     * The free areas (freeCount entries, at most 32).
     */
    public freeInfo_SL_ARRAY_INFO_T[] getfreeInfo_SL_ARRAY_INFO_T()
    {
        return freeInfo;
    }
}
