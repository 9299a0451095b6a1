/*
 * Decodes one 16-byte enclosure status record into fields, all in the constructor, so the getters
 * only return values fixed at construction. The bytes are taken from buf at offset through
 * StoreLibBuffer.image, and the reserved bytes at 7 and 10 to 15 are never read.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * Status of an enclosure. Size 16 bytes.
 * <pre>
 * offset size name
 * 0      2    deviceId         (device id of the enclosure)
 * 2      1    slotCount
 * 3      1    psCount          (power supplies)
 * 4      1    fanCount
 * 5      1    tempSensorCount
 * 6      1    alarmCount
 * 7      1    reserved
 * 8      2    temperature      (signed, degrees Celsius)
 * 10     6    reserved
 * </pre>
 */
public class SL_ENCL_STATUS_T
{
    public static final int SIZE = 16;

    private short deviceId;
    private int slotCount;
    private int psCount;
    private int fanCount;
    private int tempSensorCount;
    private int alarmCount;
    private int temperature;

    public SL_ENCL_STATUS_T(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        deviceId = NetworkToJavaConverter.byteArrayToShort(b, 0);
        // The five counts are one byte each at offsets 2 to 6.
        slotCount = StoreLibBuffer.u8(b, 2);
        psCount = StoreLibBuffer.u8(b, 3);
        fanCount = StoreLibBuffer.u8(b, 4);
        tempSensorCount = StoreLibBuffer.u8(b, 5);
        alarmCount = StoreLibBuffer.u8(b, 6);
        // Read as a signed short and then widened to int, so the sign survives: a stored short of
        // 0xFFF6 gives -10 degrees, not 65526.
        temperature = NetworkToJavaConverter.byteArrayToShort(b, 8);
    }

    public short getdeviceId()
    {
        return deviceId;
    }

    public int getslotCount()
    {
        return slotCount;
    }

    public int getpsCount()
    {
        return psCount;
    }

    public int getfanCount()
    {
        return fanCount;
    }

    public int gettempSensorCount()
    {
        return tempSensorCount;
    }

    public int getalarmCount()
    {
        return alarmCount;
    }

    public int gettemperature()
    {
        return temperature;
    }
}
