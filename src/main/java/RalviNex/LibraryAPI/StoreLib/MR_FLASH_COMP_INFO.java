package RalviNex.LibraryAPI.StoreLib;

/**
 * One firmware image component of a controller (element of MR_CTRL_INFO.imageComponent).
 * Strings are zero-padded ASCII. Size 72 bytes.
 * <pre>
 * offset size name
 * 0      8    name       ("APP", "BIOS", ...)
 * 8      32   version
 * 40     16   buildDate
 * 56     16   buildTime
 * </pre>
 */
public class MR_FLASH_COMP_INFO
{
    public static final int SIZE = 72;

    private byte[] name;
    private byte[] version;
    private byte[] buildDate;
    private byte[] buildTime;

    public MR_FLASH_COMP_INFO(byte[] buf, int offset)
    {
        // Each field is read directly from buf at offset. The ranges 0..8, 8..40, 40..56 and
        // 56..72 cover all 72 bytes without a gap.
        name = StoreLibBuffer.image(buf, offset, 8);
        version = StoreLibBuffer.image(buf, offset + 8, 32);
        buildDate = StoreLibBuffer.image(buf, offset + 40, 16);
        buildTime = StoreLibBuffer.image(buf, offset + 56, 16);
    }

    public byte[] getname()
    {
        return name;
    }

    public byte[] getversion()
    {
        return version;
    }

    public byte[] getbuildDate()
    {
        return buildDate;
    }

    public byte[] getbuildTime()
    {
        return buildTime;
    }
}
