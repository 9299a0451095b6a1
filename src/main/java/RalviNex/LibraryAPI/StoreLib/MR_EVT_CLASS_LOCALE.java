package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * Class and locale of a controller event (cl member of MR_EVT_DETAIL; same layout as the
 * class/locale of the AEN registration). Size 4 bytes.
 * <pre>
 * offset size name
 * 0      2    locale  (bits: 1 LD, 2 PD, 4 PD path/enclosure, 8 BBU, 0x20 controller, 0x40 configuration)
 * 2      1    reserved
 * 3      1    class   (signed: -1 all, 0 info, 1 warning, 2 critical, 3 fatal, 4 dead)
 * </pre>
 */
public class MR_EVT_CLASS_LOCALE
{
    public static final int SIZE = 4;

    private int locale;

    public MR_EVT_CLASS_LOCALE(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // Read unsigned (0..65535) so it can be tested against the bit values above. The class
        // byte at offset 3 is not parsed.
        locale = NetworkToJavaConverter.byteArrayToUnsignedShort(b, 0);
    }

    public int getlocale()
    {
        return locale;
    }
}
