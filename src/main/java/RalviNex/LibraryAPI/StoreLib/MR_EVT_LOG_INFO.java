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
    private int oldestSeqNum;
    private int clearSeqNum;
    private int shutdownSeqNum;
    private int bootSeqNum;

    public MR_EVT_LOG_INFO(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        newestSeqNum = NetworkToJavaConverter.byteArrayToInt(b, 0);
        oldestSeqNum = NetworkToJavaConverter.byteArrayToInt(b, 4);
        clearSeqNum = NetworkToJavaConverter.byteArrayToInt(b, 8);
        shutdownSeqNum = NetworkToJavaConverter.byteArrayToInt(b, 12);
        bootSeqNum = NetworkToJavaConverter.byteArrayToInt(b, 16);
    }

    public int getnewestSeqNum()
    {
        return newestSeqNum;
    }

    public int getoldestSeqNum()
    {
        return oldestSeqNum;
    }

    public int getclearSeqNum()
    {
        return clearSeqNum;
    }

    public int getshutdownSeqNum()
    {
        return shutdownSeqNum;
    }

    public int getbootSeqNum()
    {
        return bootSeqNum;
    }
}
