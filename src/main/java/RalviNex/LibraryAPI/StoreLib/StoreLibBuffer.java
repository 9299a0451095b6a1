package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * Byte image helpers shared by the StoreLib structures of this package (package internal).
 * Every value is little-endian, as in NetworkToJavaConverter.
 */
final class StoreLibBuffer
{
    private StoreLibBuffer()
    {
    }

    /**
     * Returns a copy of size bytes of buf starting at offset. Bytes beyond the end of buf
     * read as zero, so a short reply parses as a zero-filled structure.
     */
    static byte[] image(byte[] buf, int offset, int size)
    {
        // The result is always size bytes long, even when buf is null or offset is negative or
        // past its end, so callers can read fixed offsets with no bounds checks.
        byte[] img = new byte[size];
        if (buf != null && offset >= 0 && offset < buf.length)
        {
            // Copies only what buf holds. With buf.length 10, offset 6 and size 8, bytes 0..3 are
            // copied and bytes 4..7 stay zero.
            System.arraycopy(buf, offset, img, 0, Math.min(size, buf.length - offset));
        }
        return img;
    }

    /** Unsigned byte. */
    static int u8(byte[] buf, int offset)
    {
        return buf[offset] & 0xff;
    }

    /** 64-bit value. */
    static long getLong(byte[] buf, int offset)
    {
        // The low word is read unsigned so its sign cannot spread into the high 32 bits.
        return NetworkToJavaConverter.byteArrayToUnsignedInt(buf, offset)
            | ((long)NetworkToJavaConverter.byteArrayToInt(buf, offset + 4) << 32);
    }

    /** Writes a 64-bit value. */
    static void putLong(long value, byte[] buf, int offset)
    {
        // The low word goes first at offset and the high word at offset + 4, the same order
        // getLong reads.
        NetworkToJavaConverter.intToByteArray((int)value, buf, offset);
        NetworkToJavaConverter.intToByteArray((int)(value >>> 32), buf, offset + 4);
    }

    /** Writes size bytes: src as far as it goes, zeros after it. */
    static void putBytes(byte[] src, byte[] buf, int offset, int size)
    {
        int len = 0;
        if (src != null)
        {
            len = Math.min(src.length, size);
            System.arraycopy(src, 0, buf, offset, len);
        }
        // Fills the rest with zeros, so a short or null src leaves no old bytes of buf behind.
        for (int i = len; i < size; i++)
        {
            buf[offset + i] = 0;
        }
    }
}
