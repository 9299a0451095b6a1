package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * Status of a controller's battery backup unit. Size 32 bytes.
 * <pre>
 * offset size name
 * 0      1    batteryType
 * 1      1    reserved
 * 2      2    voltage                 (mV, unsigned)
 * 4      2    current                 (mA, signed)
 * 6      2    temperature             (degrees Celsius, signed)
 * 8      4    fwStatus                (0 ok, else fault bits)
 * 12     1    relativeStateOfCharge   (percent)
 * 13     19   reserved
 * </pre>
 */
public class MR_BBU_STATUS
{
    public static final int SIZE = 32;

    private byte batteryType;
    private int voltage;
    private int current;
    private int temperature;
    private int fwStatus;
    private int relativeStateOfCharge;

    public MR_BBU_STATUS(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        batteryType = b[0];
        // Voltage is unsigned and reads 0 to 65535 mV. Current and temperature are signed and can
        // read negative.
        voltage = NetworkToJavaConverter.byteArrayToUnsignedShort(b, 2);
        current = NetworkToJavaConverter.byteArrayToShort(b, 4);
        temperature = NetworkToJavaConverter.byteArrayToShort(b, 6);
        // fwStatus is kept whole; each set bit is a separate fault.
        fwStatus = NetworkToJavaConverter.byteArrayToInt(b, 8);
        // The charge is one unsigned byte, read as 0 to 255.
        relativeStateOfCharge = StoreLibBuffer.u8(b, 12);
    }

    public byte getbatteryType()
    {
        return batteryType;
    }

    public int getvoltage()
    {
        return voltage;
    }

    public int getcurrent()
    {
        return current;
    }

    public int gettemperature()
    {
        return temperature;
    }

    public int getfwStatus()
    {
        return fwStatus;
    }

    public int getrelativeStateOfCharge()
    {
        return relativeStateOfCharge;
    }
}
