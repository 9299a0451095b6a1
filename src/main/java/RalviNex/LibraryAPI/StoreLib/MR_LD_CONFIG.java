package RalviNex.LibraryAPI.StoreLib;

/**
 * Configuration of one logical drive (element of MR_CONFIG_DATA.ld, ldConfig member of
 * MR_LD_INFO). Size 240 bytes.
 * <pre>
 * offset size name
 * 0      32   properties  (MR_LD_PROPERTIES)
 * 32     16   params      (MR_LD_PARAMETERS)
 * 48     192  span[8]     (MR_SPAN, 24 bytes each; params.spanDepth are used)
 * </pre>
 */
public class MR_LD_CONFIG
{
    public static final int SIZE = 240;
    public static final int MAX_SPANS = 8;

    private MR_LD_PROPERTIES properties;
    private MR_LD_PARAMETERS params;
    /**
     * All 8 spans are always created, whatever spanDepth says. Only the first params.spanDepth of
     * them are meaningful.
     */
    private MR_SPAN[] span = new MR_SPAN[MAX_SPANS];

    /**
     * A zero-filled LD configuration, with its properties (and LD reference), params and
     * 8 spans created.
     */
    public MR_LD_CONFIG()
    {
        this(new byte[SIZE], 0);
    }

    public MR_LD_CONFIG(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        properties = new MR_LD_PROPERTIES(b, 0);
        params = new MR_LD_PARAMETERS(b, 32);
        for (int i = 0; i < MAX_SPANS; i++)
        {
            // Span i starts at 48 + 24i (MR_SPAN.SIZE is 24 in the layout). Span 7 starts at 216
            // and ends at 240.
            span[i] = new MR_SPAN(b, 48 + i * MR_SPAN.SIZE);
        }
    }

    public MR_LD_PROPERTIES getproperties()
    {
        return properties;
    }

    public MR_LD_PARAMETERS getparams()
    {
        return params;
    }

    public MR_SPAN[] getspan()
    {
        return span;
    }

    /**
     * The 240-byte image of the current values.
     */
    public byte[] getByteArray()
    {
        byte[] b = new byte[SIZE];
        writeTo(b, 0);
        return b;
    }

    /**
     * Writes the 240-byte image of the current values into buf at offset.
     */
    void writeTo(byte[] buf, int offset)
    {
        // Properties are written at 0, params at 32 and all 8 spans from 48. This fills all 240
        // bytes, so buf must hold offset + 240 bytes.
        properties.writeTo(buf, offset);
        params.writeTo(buf, offset + 32);
        for (int i = 0; i < MAX_SPANS; i++)
        {
            span[i].writeTo(buf, offset + 48 + i * MR_SPAN.SIZE);
        }
    }
}
