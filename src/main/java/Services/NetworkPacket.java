/*
 * Besides holding a packet's bytes, this class writes a WWN into a fixed 24-byte field and reads
 * it back, using the platform's default charset both ways.
 */
package Services;

import java.util.Arrays;

/**
 * Data that travels between a console and the framework, and the conversion of
 * WWNs ("host:port:id") to and from their 24-byte form.
 */
public class NetworkPacket
{
    public static final int WWN_LENGTH = 24;

    protected byte[] dataBuffer;

    public NetworkPacket(byte[] data)
    {
        dataBuffer = data;
    }

    public byte[] getDatabuffer()
    {
        return dataBuffer;
    }

    public static byte[] convertWWNStringToByteArray(String wwn)
    {
        // The field starts zero-filled, so a shorter WWN ends in zeros, a longer one is cut at 24
        // bytes, and null gives all zeros.
        byte[] buffer = new byte[WWN_LENGTH];
        if (wwn != null)
        {
            byte[] text = wwn.getBytes();
            System.arraycopy(text, 0, buffer, 0, Math.min(text.length, WWN_LENGTH));
        }
        return buffer;
    }

    public static String convertByteArrayToWWNString(byte[] buffer, int offset)
    {
        int end = offset;
        // Reading stops at the first zero byte, after 24 bytes, or at the buffer's end, whichever
        // comes first; so "a:b:1" written above reads back unchanged.
        while (end < offset + WWN_LENGTH && end < buffer.length && buffer[end] != 0)
            end++;
        return new String(Arrays.copyOfRange(buffer, offset, end));
    }

    public static String convertByteArrayToWWNString(byte[] buffer)
    {
        return convertByteArrayToWWNString(buffer, 0);
    }
}
