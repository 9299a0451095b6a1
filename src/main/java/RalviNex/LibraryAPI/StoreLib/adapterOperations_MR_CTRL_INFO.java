package RalviNex.LibraryAPI.StoreLib;

/**
 * Operations a controller supports (adapterOperations member of MR_CTRL_INFO); each flag
 * 1 = supported (the rates: the rate can be set). Size 8 bytes.
 * <pre>
 * offset size name
 * 0      1    rbldRate
 * 1      1    ccRate
 * 2      1    bgiRate
 * 3      1    reconRate
 * 4      1    patrolRate
 * 5      1    alarmControl
 * 6      1    clusterSupported
 * 7      1    dedicatedHotSpares
 * </pre>
 */
public class adapterOperations_MR_CTRL_INFO
{
    public static final int SIZE = 8;

    private int rbldRate;
    private int ccRate;
    private int bgiRate;
    private int reconRate;
    private int patrolRate;
    private int dedicatedHotSpares;

    public adapterOperations_MR_CTRL_INFO(byte[] buf, int offset)
    {
        // Works on a padded copy, so a short reply reports every operation as unsupported.
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // Each flag is kept as a raw unsigned byte, so callers see the controller's value
        // unchanged.
        rbldRate = StoreLibBuffer.u8(b, 0);
        ccRate = StoreLibBuffer.u8(b, 1);
        bgiRate = StoreLibBuffer.u8(b, 2);
        reconRate = StoreLibBuffer.u8(b, 3);
        patrolRate = StoreLibBuffer.u8(b, 4);
        // Bytes 5 and 6 (alarmControl, clusterSupported) are not read; only dedicatedHotSpares at
        // byte 7 is kept.
        dedicatedHotSpares = StoreLibBuffer.u8(b, 7);
    }

    public int getrbldRate()
    {
        return rbldRate;
    }

    public int getccRate()
    {
        return ccRate;
    }

    public int getbgiRate()
    {
        return bgiRate;
    }

    public int getreconRate()
    {
        return reconRate;
    }

    public int getpatrolRate()
    {
        return patrolRate;
    }

    public int getdedicatedHotSpares()
    {
        return dedicatedHotSpares;
    }
}
