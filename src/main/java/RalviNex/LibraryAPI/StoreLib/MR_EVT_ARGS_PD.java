package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * Physical drive argument of a controller event (pd member of args_MR_EVT_DETAIL).
 * Size 4 bytes.
 * <pre>
 * offset size name
 * 0      2    deviceId
 * 2      1    enclIndex
 * 3      1    slotNumber
 * </pre>
 */
public class MR_EVT_ARGS_PD
{
    public static final int SIZE = 4;

    private short deviceId;
    private int enclIndex;
    private int slotNumber;

    public MR_EVT_ARGS_PD(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // Signed short, so device ids above 0x7FFF come back negative. Mask with 0xFFFF to get
        // 0..65535.
        deviceId = NetworkToJavaConverter.byteArrayToShort(b, 0);
        // Enclosure index and slot number are read unsigned, 0..255.
        enclIndex = StoreLibBuffer.u8(b, 2);
        slotNumber = StoreLibBuffer.u8(b, 3);
    }

    public short getdeviceId()
    {
        return deviceId;
    }

    public int getenclIndex()
    {
        return enclIndex;
    }

    public int getslotNumber()
    {
        return slotNumber;
    }
}
