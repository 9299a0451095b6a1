package RalviNex.LibraryAPI.StoreLib;

/**
 * Logical drive RAID parameters (params member of MR_LD_CONFIG). Size 16 bytes.
 * <pre>
 * offset size name
 * 0      1    PRL          (primary RAID level: 0, 1, 5, 6, 17 = 1E)
 * 1      1    RLQ          (RAID level qualifier)
 * 2      1    SRL          (secondary RAID level: 0 none, 3 spanned)
 * 3      1    stripeSize   (code n: 0 = 512 bytes, else 2^(n-1) KB)
 * 4      1    numDrives    (drives per span)
 * 5      1    spanDepth    (number of spans)
 * 6      1    state        (0 offline, 1 partially degraded, 2 degraded, 3 optimal)
 * 7      1    initState    (0 no init, 1 quick init, 2 full init)
 * 8      8    reserved
 * </pre>
 */
public class MR_LD_PARAMETERS
{
    public static final int SIZE = 16;

    /**
     * Kept so that writeTo can copy the reserved bytes 8..15 back unchanged.
     */
    private byte[] image;
    private int PRL;
    private int RLQ;
    private int SRL;
    private int stripeSize;
    private int numDrives;
    private int spanDepth;
    private int state;
    private int initState;

    public MR_LD_PARAMETERS(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        image = b;
        PRL = StoreLibBuffer.u8(b, 0);
        RLQ = StoreLibBuffer.u8(b, 1);
        SRL = StoreLibBuffer.u8(b, 2);
        stripeSize = StoreLibBuffer.u8(b, 3);
        numDrives = StoreLibBuffer.u8(b, 4);
        spanDepth = StoreLibBuffer.u8(b, 5);
        state = StoreLibBuffer.u8(b, 6);
        initState = StoreLibBuffer.u8(b, 7);
    }

    public int getPRL()
    {
        return PRL;
    }

    /**
     * Setters take a char and keep its low 8 bits, so (char)0x105 stores 5. The getters therefore
     * always return 0..255.
     */
    public void setPRL(char PRL)
    {
        this.PRL = PRL & 0xff;
    }

    public int getRLQ()
    {
        return RLQ;
    }

    public void setRLQ(char RLQ)
    {
        this.RLQ = RLQ & 0xff;
    }

    public int getSRL()
    {
        return SRL;
    }

    public void setSRL(char SRL)
    {
        this.SRL = SRL & 0xff;
    }

    public int getstripeSize()
    {
        return stripeSize;
    }

    /**
     * This is a code, not a size: 7 means 2^6 = 64 KB, and 0 means 512 bytes.
     */
    public void setstripeSize(char stripeSize)
    {
        this.stripeSize = stripeSize & 0xff;
    }

    public int getnumDrives()
    {
        return numDrives;
    }

    public void setnumDrives(char numDrives)
    {
        this.numDrives = numDrives & 0xff;
    }

    public int getspanDepth()
    {
        return spanDepth;
    }

    public void setspanDepth(char spanDepth)
    {
        // Sets how many entries of MR_LD_CONFIG.span are meaningful. That array holds 8.
        this.spanDepth = spanDepth & 0xff;
    }

    public int getstate()
    {
        return state;
    }

    public void setstate(char state)
    {
        this.state = state & 0xff;
    }

    public int getinitState()
    {
        return initState;
    }

    public void setinitState(char initState)
    {
        this.initState = initState & 0xff;
    }

    /**
     * The 16-byte image of the current values.
     */
    public byte[] getByteArray()
    {
        byte[] b = new byte[SIZE];
        writeTo(b, 0);
        return b;
    }

    /**
     * Writes the 16-byte image of the current values into buf at offset.
     */
    void writeTo(byte[] buf, int offset)
    {
        // The image copy must come first to carry the reserved bytes. The field writes after it
        // would be lost if this copy came last.
        System.arraycopy(image, 0, buf, offset, SIZE);
        // The casts lose nothing, because parsing and the setters keep every field in 0..255.
        buf[offset] = (byte)PRL;
        buf[offset + 1] = (byte)RLQ;
        buf[offset + 2] = (byte)SRL;
        buf[offset + 3] = (byte)stripeSize;
        buf[offset + 4] = (byte)numDrives;
        buf[offset + 5] = (byte)spanDepth;
        buf[offset + 6] = (byte)state;
        buf[offset + 7] = (byte)initState;
    }
}
