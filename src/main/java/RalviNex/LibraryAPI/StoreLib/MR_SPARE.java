package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * One hot spare of a configuration (element of MR_CONFIG_DATA.spare). Size 40 bytes.
 * <pre>
 * offset size name
 * 0      2    deviceId
 * 2      1    spareType       (0 global, 1 dedicated)
 * 3      1    arrayCount      (number of arrays a dedicated spare serves)
 * 4      32   arrayRefs[16]   (arrayCount of them are used)
 * 36     4    reserved
 * </pre>
 */
public class MR_SPARE
{
    public static final int SIZE = 40;
    public static final int MAX_ARRAYS = 16;

    private byte[] image;
    private short deviceId;
    private byte spareType;
    private short[] arrayRefs;

    public MR_SPARE(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // The image is kept so that writeTo preserves reserved bytes 36..39.
        image = b;
        deviceId = NetworkToJavaConverter.byteArrayToShort(b, 0);
        spareType = b[2];
        // arrayCount is capped at 16 so the loop stays inside the 32-byte arrayRefs area; a count
        // of 20 yields 16 entries.
        arrayRefs = new short[Math.min(StoreLibBuffer.u8(b, 3), MAX_ARRAYS)];
        for (int i = 0; i < arrayRefs.length; i++)
        {
            arrayRefs[i] = NetworkToJavaConverter.byteArrayToShort(b, 4 + 2 * i);
        }
    }

    public short getdeviceId()
    {
        return deviceId;
    }

    public byte getspareType()
    {
        return spareType;
    }

    /**
     * Arrays a dedicated spare serves (arrayCount entries, at most 16).
     */
    public short[] getarrayRefs()
    {
        // Returns the field itself. Entries edited through it are written out by writeTo, but the
        // count stays fixed at its parsed length.
        return arrayRefs;
    }

    /**
     * The 40-byte image of the current values.
     */
    public byte[] getByteArray()
    {
        byte[] b = new byte[SIZE];
        writeTo(b, 0);
        return b;
    }

    /**
     * Writes the 40-byte image of the current values into buf at offset.
     */
    void writeTo(byte[] buf, int offset)
    {
        // The image is copied before the fields are overlaid, so the fields win over the stale
        // parsed bytes.
        System.arraycopy(image, 0, buf, offset, SIZE);
        NetworkToJavaConverter.shortTobyteArray(deviceId, buf, offset);
        buf[offset + 2] = spareType;
        // Writes the capped length, so a parsed arrayCount above 16 is written back as 16.
        buf[offset + 3] = (byte)arrayRefs.length;
        // Slots past the used entries are zeroed rather than kept from the image.
        for (int i = 0; i < MAX_ARRAYS; i++)
        {
            short ref = (i < arrayRefs.length) ? arrayRefs[i] : 0;
            NetworkToJavaConverter.shortTobyteArray(ref, buf, offset + 4 + 2 * i);
        }
    }
}
