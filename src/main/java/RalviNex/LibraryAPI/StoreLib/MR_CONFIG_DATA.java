package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * A controller configuration: read with (4,0), (4,4), (4,5), sent with (4,1) and (4,6).
 * Variable length: size = 16 + 80 * arrayCount + 240 * logDrvCount + 40 * sparesCount bytes.
 * <pre>
 * offset                  size  name
 * 0                       4     size         (total size of this structure in bytes)
 * 4                       2     arrayCount
 * 6                       2     logDrvCount
 * 8                       2     sparesCount
 * 10                      6     reserved
 * 16                      80*a  array[arrayCount]   (MR_ARRAY, 80 bytes each)
 * 16+80*a                 240*l ld[logDrvCount]     (MR_LD_CONFIG, 240 bytes each)
 * 16+80*a+240*l           40*s  spare[sparesCount]  (MR_SPARE, 40 bytes each)
 * </pre>
 * To build a new configuration, write the header and the images of the elements (for
 * instance MR_LD_CONFIG.getByteArray()) into a buffer and parse it with the constructor.
 */
public class MR_CONFIG_DATA
{
    public static final int HEADER_SIZE = 16;

    private MR_ARRAY[] array;
    private MR_LD_CONFIG[] ld;
    private MR_SPARE[] spare;

    public MR_CONFIG_DATA(byte[] buf, int offset)
    {
        // Only the 16 header bytes are taken here. The elements are parsed from buf after them, so
        // buf must hold 16 + 80a + 240l + 40s bytes from offset.
        byte[] b = StoreLibBuffer.image(buf, offset, HEADER_SIZE);
        // The size field at 0 is not read; the three counts alone place the elements.
        int arrayCount = NetworkToJavaConverter.byteArrayToUnsignedShort(b, 4);
        int logDrvCount = NetworkToJavaConverter.byteArrayToUnsignedShort(b, 6);
        int sparesCount = NetworkToJavaConverter.byteArrayToUnsignedShort(b, 8);
        // pos is an absolute index into buf and starts right after the header.
        int pos = offset + HEADER_SIZE;

        array = new MR_ARRAY[arrayCount];
        for (int i = 0; i < arrayCount; i++)
        {
            array[i] = new MR_ARRAY(buf, pos);
            pos += MR_ARRAY.SIZE;
        }

        ld = new MR_LD_CONFIG[logDrvCount];
        for (int i = 0; i < logDrvCount; i++)
        {
            ld[i] = new MR_LD_CONFIG(buf, pos);
            pos += MR_LD_CONFIG.SIZE;
        }

        spare = new MR_SPARE[sparesCount];
        for (int i = 0; i < sparesCount; i++)
        {
            spare[i] = new MR_SPARE(buf, pos);
            pos += MR_SPARE.SIZE;
        }
    }

    /**
     * Total size of the image in bytes.
     */
    public int getsize()
    {
        // The size is worked out from the elements held: two arrays, three LDs and no spare give
        // 16 + 160 + 720 = 896 bytes.
        return HEADER_SIZE + array.length * MR_ARRAY.SIZE + ld.length * MR_LD_CONFIG.SIZE
            + spare.length * MR_SPARE.SIZE;
    }

    public int getarrayCount()
    {
        return array.length;
    }

    public MR_ARRAY[] getarray()
    {
        return array;
    }

    public int getlogDrvCount()
    {
        return ld.length;
    }

    public MR_LD_CONFIG[] getld()
    {
        return ld;
    }

    public int getsparesCount()
    {
        return spare.length;
    }

    public MR_SPARE[] getspare()
    {
        return spare;
    }

    /**
     * The image of the current values: header, arrays, LDs and spares.
     */
    public byte[] getByteArray()
    {
        // Each element writes its own current values at its place, in the order the constructor
        // reads them, and the header counts match the elements written.
        byte[] b = new byte[getsize()];
        NetworkToJavaConverter.intToByteArray(b.length, b, 0);
        NetworkToJavaConverter.unsignedShortTobyteArray(array.length, b, 4);
        NetworkToJavaConverter.unsignedShortTobyteArray(ld.length, b, 6);
        NetworkToJavaConverter.unsignedShortTobyteArray(spare.length, b, 8);
        int pos = HEADER_SIZE;
        for (int i = 0; i < array.length; i++)
        {
            array[i].writeTo(b, pos);
            pos += MR_ARRAY.SIZE;
        }
        for (int i = 0; i < ld.length; i++)
        {
            ld[i].writeTo(b, pos);
            pos += MR_LD_CONFIG.SIZE;
        }
        for (int i = 0; i < spare.length; i++)
        {
            spare[i].writeTo(b, pos);
            pos += MR_SPARE.SIZE;
        }
        return b;
    }
}
