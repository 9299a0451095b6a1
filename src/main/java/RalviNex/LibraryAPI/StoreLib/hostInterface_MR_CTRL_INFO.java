package RalviNex.LibraryAPI.StoreLib;

/**
 * Host interface of a controller (hostInterface member of MR_CTRL_INFO). Size 8 bytes.
 * <pre>
 * offset size name
 * 0      1    HostType    (1 PCIX, 2 PCIE, 3 iSCSI, 4 SAS_3G)
 * 1      1    portCount
 * 2      6    reserved
 * </pre>
 */
public class hostInterface_MR_CTRL_INFO
{
    public static final int SIZE = 8;

    private int hostType;
    private int portCount;

    public hostInterface_MR_CTRL_INFO(byte[] buf, int offset)
    {
        // Works on a padded copy, so a short reply gives hostType 0, which is none of the listed
        // codes.
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // The raw code is kept, so values outside 1..4 pass through unchanged.
        hostType = StoreLibBuffer.u8(b, 0);
        portCount = StoreLibBuffer.u8(b, 1);
    }

    public int getHostType()
    {
        return hostType;
    }

    public int getportCount()
    {
        return portCount;
    }
}
