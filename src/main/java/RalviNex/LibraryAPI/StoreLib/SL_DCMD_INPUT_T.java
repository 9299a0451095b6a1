package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * Direct firmware command (DCMD) pass-through input, sent as data of (6,3); the reply comes
 * back over the same image (pData filled by the firmware for reads).
 * Size 32 + dataTransferLength bytes.
 * <pre>
 * offset size name
 * 0      4    opCode              (DCMD opcode, e.g. 0x010E0201 get / 0x010E0202 set MFC defaults)
 * 4      2    flags               (1 data to the controller, 2 data from the controller)
 * 6      2    reserved
 * 8      4    dataTransferLength  (length of pData)
 * 12     12   mbox                (command mailbox)
 * 24     8    reserved
 * 32     n    pData               (dataTransferLength bytes)
 * </pre>
 */
public class SL_DCMD_INPUT_T
{
    public static final int HEADER_SIZE = 32;

    private byte[] image;
    private int opCode;
    private int flags;
    private byte[] pData;

    /**
     * Parses the fixed part and as much pData as buf holds (at most dataTransferLength bytes).
     */
    public SL_DCMD_INPUT_T(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, HEADER_SIZE);
        // The image is kept so that getByteArray carries mbox and the reserved bytes back
        // unchanged.
        image = b;
        opCode = NetworkToJavaConverter.byteArrayToInt(b, 0);
        flags = NetworkToJavaConverter.byteArrayToUnsignedShort(b, 4);
        int length = NetworkToJavaConverter.byteArrayToInt(b, 8);
        // Bytes of buf after the fixed part; this goes negative when offset + 32 passes the end of
        // buf, so it is floored at 0.
        int available = Math.max(0, buf.length - offset - HEADER_SIZE);
        // The pData length is min(dataTransferLength, available): a length of 4096 with 1000 bytes
        // after the header gives 1000, and a negative length gives 0.
        pData = StoreLibBuffer.image(buf, offset + HEADER_SIZE, Math.max(0, Math.min(length, available)));
    }

    public int getopCode()
    {
        return opCode;
    }

    public void setopCode(int opCode)
    {
        this.opCode = opCode;
    }

    public int getflags()
    {
        return flags;
    }

    /**
     * Takes a char, the unsigned 16-bit type that matches the 2-byte flags field.
     */
    public void setflags(char flags)
    {
        this.flags = flags;
    }

    /**
     * Returns pData's length rather than the field read, so it follows any clamping and any
     * setpData call.
     */
    public int getdataTransferLength()
    {
        return pData.length;
    }

    public byte[] getpData()
    {
        return pData;
    }

    /**
     * Sets the data buffer; dataTransferLength becomes its length.
     */
    public void setpData(byte[] pData)
    {
        this.pData = (pData == null) ? new byte[0] : pData;
    }

    /**
     * The 32-byte fixed part followed by the pData bytes.
     */
    public byte[] getByteArray()
    {
        byte[] b = new byte[HEADER_SIZE + pData.length];
        System.arraycopy(image, 0, b, 0, HEADER_SIZE);
        NetworkToJavaConverter.intToByteArray(opCode, b, 0);
        NetworkToJavaConverter.unsignedShortTobyteArray(flags, b, 4);
        // dataTransferLength is always written as pData's length, which keeps the header and the
        // payload consistent.
        NetworkToJavaConverter.intToByteArray(pData.length, b, 8);
        System.arraycopy(pData, 0, b, HEADER_SIZE, pData.length);
        return b;
    }
}
