package RalviNex.LibraryAPI.StoreLib;

/**
 * Hardware present on a controller (hwPresent member of MR_CTRL_INFO); each flag 1 = present.
 * Size 8 bytes.
 * <pre>
 * offset size name
 * 0      1    bbu
 * 1      1    alarm
 * 2      1    nvram
 * 3      1    uart
 * 4      1    memory
 * 5      1    flash
 * 6      2    reserved
 * </pre>
 */
public class hwPresent_MR_CTRL_INFO
{
    public static final int SIZE = 8;

    private int bbu;
    private int alarm;
    private int nvram;
    private int memory;
    private int flash;

    public hwPresent_MR_CTRL_INFO(byte[] buf, int offset)
    {
        // Works on a padded copy, so a short reply reports the hardware as absent.
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        bbu = StoreLibBuffer.u8(b, 0);
        alarm = StoreLibBuffer.u8(b, 1);
        nvram = StoreLibBuffer.u8(b, 2);
        // uart at byte 3 and the reserved bytes 6..7 are not read. memory and flash come from
        // bytes 4 and 5, not 3 and 4.
        memory = StoreLibBuffer.u8(b, 4);
        flash = StoreLibBuffer.u8(b, 5);
    }

    public int getbbu()
    {
        return bbu;
    }

    public int getalarm()
    {
        return alarm;
    }

    public int getnvram()
    {
        return nvram;
    }

    public int getmemory()
    {
        return memory;
    }

    public int getflash()
    {
        return flash;
    }
}
