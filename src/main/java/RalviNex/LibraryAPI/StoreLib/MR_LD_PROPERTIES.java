package RalviNex.LibraryAPI.StoreLib;

/**
 * Logical drive properties (properties member of MR_LD_CONFIG; sent alone by "set LD
 * properties"). Size 32 bytes.
 * <pre>
 * offset size name
 * 0      4    ldRef               (MR_LD_REF)
 * 4      16   name                (zero-padded ASCII, at most 15 characters)
 * 20     1    defaultCachePolicy  (bit fields, see below)
 * 21     1    currentCachePolicy  (same bits, the policy in effect)
 * 22     1    accessPolicy        (0 read write, 2 read only, 3 blocked)
 * 23     1    diskCachePolicy     (0 unchanged, 1 enable, 2 disable)
 * 24     1    noBGI               (1 = background initialisation disabled)
 * 25     7    reserved
 * </pre>
 * Cache policy bits: mask 0x0C read-ahead (0 none, 4 always, 12 adaptive); mask 0x13 write
 * (0 write-through, 1 write-back, 2 adaptive, 16 write cache when the BBU is bad); mask 0x60
 * IO (0 direct, 96 cached).
 */
public class MR_LD_PROPERTIES
{
    public static final int SIZE = 32;

    /**
     * Kept so that writeTo can copy the reserved bytes 25..31 back unchanged.
     */
    private byte[] image;
    private MR_LD_REF ldRef;
    private byte[] name;
    private int defaultCachePolicy;
    private int currentCachePolicy;
    private int accessPolicy;
    private int diskCachePolicy;
    private int noBGI;

    public MR_LD_PROPERTIES(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        image = b;
        ldRef = new MR_LD_REF(b, 0);
        name = StoreLibBuffer.image(b, 4, 16);
        defaultCachePolicy = StoreLibBuffer.u8(b, 20);
        currentCachePolicy = StoreLibBuffer.u8(b, 21);
        accessPolicy = StoreLibBuffer.u8(b, 22);
        diskCachePolicy = StoreLibBuffer.u8(b, 23);
        noBGI = StoreLibBuffer.u8(b, 24);
    }

    public MR_LD_REF getldRef()
    {
        return ldRef;
    }

    /**
     * The live 16-byte name buffer.
     */
    public byte[] getname()
    {
        // Editing the returned array in place is how the name is changed. writeTo copies it to
        // offset 4.
        return name;
    }

    public int getdefaultCachePolicy()
    {
        return defaultCachePolicy;
    }

    /**
     * Keeps the low 8 bits of the char. The value is built from the bit fields above: for example,
     * 0x01 | 0x04 | 0x60 = 0x65 gives write-back, read-ahead always and cached IO.
     */
    public void setdefaultCachePolicy(char defaultCachePolicy)
    {
        this.defaultCachePolicy = defaultCachePolicy & 0xff;
    }

    /**
     * There is no setter, so writeTo always sends the parsed value.
     */
    public int getcurrentCachePolicy()
    {
        return currentCachePolicy;
    }

    public int getaccessPolicy()
    {
        return accessPolicy;
    }

    public void setaccessPolicy(char accessPolicy)
    {
        this.accessPolicy = accessPolicy & 0xff;
    }

    public int getdiskCachePolicy()
    {
        return diskCachePolicy;
    }

    public void setdiskCachePolicy(char diskCachePolicy)
    {
        this.diskCachePolicy = diskCachePolicy & 0xff;
    }

    public int getnoBGI()
    {
        return noBGI;
    }

    /**
     * The 32-byte image of the current values.
     */
    public byte[] getByteArray()
    {
        byte[] b = new byte[SIZE];
        writeTo(b, 0);
        return b;
    }

    /**
     * Writes the 32-byte image of the current values into buf at offset.
     */
    void writeTo(byte[] buf, int offset)
    {
        // Order matters. The image copy comes first, then ldRef over bytes 0..3, the name over
        // 4..19 and the policy bytes. In any other order, the copy would undo the updates.
        System.arraycopy(image, 0, buf, offset, SIZE);
        // ldRef writes its own current values, so a targetId changed through getldRef() reaches
        // this image.
        ldRef.writeTo(buf, offset);
        StoreLibBuffer.putBytes(name, buf, offset + 4, 16);
        buf[offset + 20] = (byte)defaultCachePolicy;
        buf[offset + 21] = (byte)currentCachePolicy;
        buf[offset + 22] = (byte)accessPolicy;
        buf[offset + 23] = (byte)diskCachePolicy;
        buf[offset + 24] = (byte)noBGI;
    }
}
