package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * GUIDs of the foreign configurations a controller sees, read with (4,3) and dataSize 196.
 * Size 196 bytes.
 * <pre>
 * offset size name
 * 0      4    count
 * 4      192  guid[8]  (24 bytes each; count are used)
 * </pre>
 */
public class MR_FOREIGN_CFG_GUIDS
{
    public static final int SIZE = 196;
    public static final int GUID_SIZE = 24;
    public static final int MAX_GUIDS = 8;

    private byte[][] guid;

    public MR_FOREIGN_CFG_GUIDS(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // The count is clamped to 0..8, so the last GUID read ends at most at 4 + 8 * 24 = 196.
        int count = Math.max(0, Math.min(NetworkToJavaConverter.byteArrayToInt(b, 0), MAX_GUIDS));
        guid = new byte[count][];
        for (int i = 0; i < count; i++)
        {
            guid[i] = StoreLibBuffer.image(b, 4 + i * GUID_SIZE, GUID_SIZE);
        }
    }

    /**
     * This is the clamped count, not the raw header value.
     */
    public int getcount()
    {
        return guid.length;
    }
}
