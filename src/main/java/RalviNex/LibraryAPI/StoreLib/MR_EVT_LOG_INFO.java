package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * Sequence numbers of a controller's event log, read with (7,0) and dataSize 20.
 * Size 20 bytes.
 * <pre>
 * offset size name
 * 0      4    newestSeqNum
 * 4      4    oldestSeqNum
 * 8      4    clearSeqNum
 * 12     4    shutdownSeqNum
 * 16     4    bootSeqNum
 * </pre>
 */
public class MR_EVT_LOG_INFO
{
    public static final int SIZE = 20;

    private int newestSeqNum;

    public MR_EVT_LOG_INFO(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // Only the newest sequence number is kept. The other four fields of the 20-byte image are
        // not parsed.
        newestSeqNum = NetworkToJavaConverter.byteArrayToInt(b, 0);
    }

    public int getnewestSeqNum()
    {
        return newestSeqNum;
    }
}
