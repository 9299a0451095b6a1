package RalviNex.LibraryAPI.StoreLib;

/**
 * Device (back-end SAS) interface of a controller (deviceInterface member of MR_CTRL_INFO).
 * Size 72 bytes.
 * <pre>
 * offset size name
 * 0      1    portCount
 * 1      7    reserved
 * 8      64   portAddr[8]  (SAS address of each port, 8 bytes each)
 * </pre>
 */
public class deviceInterface_MR_CTRL_INFO
{
    public static final int SIZE = 72;
    public static final int MAX_PORTS = 8;

    private byte portCount;
    private long[] portAddr = new long[MAX_PORTS];

    public deviceInterface_MR_CTRL_INFO(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // portCount is kept as a signed byte, so a count above 127 reads as negative.
        portCount = b[0];
        // All eight addresses are read whatever portCount says. Entries from portCount on hold
        // whatever the reply carries, or zero if it was short.
        for (int i = 0; i < MAX_PORTS; i++)
        {
            portAddr[i] = StoreLibBuffer.getLong(b, 8 + 8 * i);
        }
    }

    public byte getportCount()
    {
        return portCount;
    }

    public long[] getportAddr()
    {
        // Returns the internal array, so changes the caller makes show in this object.
        return portAddr;
    }
}
