package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * Reference to a logical drive (ldRef member of MR_LD_PROPERTIES). Size 4 bytes.
 * <pre>
 * offset size name
 * 0      1    targetId   (unsigned)
 * 1      1    reserved
 * 2      2    seqNum
 * </pre>
 */
public class MR_LD_REF
{
    public static final int SIZE = 4;

    /**
     * Kept so that writeTo can carry the reserved byte at offset 1 unchanged.
     */
    private byte[] image;
    private int targetId;
    private short seqNum;

    public MR_LD_REF(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        image = b;
        targetId = StoreLibBuffer.u8(b, 0);
        seqNum = NetworkToJavaConverter.byteArrayToShort(b, 2);
    }

    public int gettargetId()
    {
        return targetId;
    }

    public void settargetId(char targetId)
    {
        // Only the low 8 bits of the char are kept, so targetId stays 0..255.
        this.targetId = targetId & 0xff;
    }

    public short getseqNum()
    {
        return seqNum;
    }

    /**
     * Writes the 4-byte image of the current values into buf at offset.
     */
    void writeTo(byte[] buf, int offset)
    {
        // The copy comes first to keep the reserved byte. targetId and seqNum are then written
        // over it.
        System.arraycopy(image, 0, buf, offset, SIZE);
        buf[offset] = (byte)targetId;
        NetworkToJavaConverter.shortTobyteArray(seqNum, buf, offset + 2);
    }
}
