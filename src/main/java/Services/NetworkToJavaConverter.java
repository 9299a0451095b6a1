/*
 * Every wider read is built from byteArrayToUnsignedShort, and each signed result comes from
 * narrowing the unsigned one, so the sign is set only by the cast.
 */
package Services;

/**
 * Converts between Java values and the byte buffers exchanged with the framework,
 * its plug-ins and the controllers. Every value is little-endian.
 */
public class NetworkToJavaConverter
{
    public static void intToByteArray(int value, byte[] buffer, int offset)
    {
        // Byte i takes bits 8i to 8i+7, so 0x04030201 is written as 01 02 03 04.
        for (int i = 0; i < 4; i++)
            buffer[offset + i] = (byte)(value >> (8 * i));
    }

    public static void intToByteArray(int value, byte[] buffer)
    {
        intToByteArray(value, buffer, 0);
    }

    public static int byteArrayToInt(byte[] buffer, int offset)
    {
        // The unsigned 32-bit value is cast to int, so FF FF FF FF reads as -1 here and as
        // 4294967295 from byteArrayToUnsignedInt.
        return (int)byteArrayToUnsignedInt(buffer, offset);
    }

    public static int byteArrayToInt(byte[] buffer)
    {
        return byteArrayToInt(buffer, 0);
    }

    public static void shortTobyteArray(short value, byte[] buffer, int offset)
    {
        // The short widens to int with its sign, but only the low 16 bits are written, so -1 gives
        // FF FF.
        unsignedShortTobyteArray(value, buffer, offset);
    }

    public static short byteArrayToShort(byte[] buffer, int offset)
    {
        return (short)byteArrayToUnsignedShort(buffer, offset);
    }

    public static int byteArrayToUnsignedShort(byte[] buffer, int offset)
    {
        // Masking with 0xff keeps a negative byte from sign-extending: bytes FE FF give 0xFFFE,
        // which is 65534.
        return (buffer[offset] & 0xff) | ((buffer[offset + 1] & 0xff) << 8);
    }

    public static void unsignedShortTobyteArray(int value, byte[] buffer, int offset)
    {
        buffer[offset] = (byte)value;
        buffer[offset + 1] = (byte)(value >> 8);
    }

    public static long unsignedIntToLong(int value)
    {
        return value & 0xffffffffL;
    }

    public static long byteArrayToUnsignedInt(byte[] buffer, int offset)
    {
        // The high half is shifted as a long so that values above 0x7FFFFFFF stay positive.
        return byteArrayToUnsignedShort(buffer, offset) | ((long)byteArrayToUnsignedShort(buffer, offset + 2) << 16);
    }
}
