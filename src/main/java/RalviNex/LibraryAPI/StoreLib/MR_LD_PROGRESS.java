package RalviNex.LibraryAPI.StoreLib;

/**
 * Progress of the operations on a logical drive (also embedded in MR_LD_INFO).
 * Size 52 bytes.
 * <pre>
 * offset size name
 * 0      4    active  (active_MR_LD_PROGRESS)
 * 4      12   cc      (MR_PROGRESS, check consistency)
 * 16     12   bgi     (MR_PROGRESS, background initialisation)
 * 28     12   fgi     (MR_PROGRESS, foreground initialisation)
 * 40     12   recon   (MR_PROGRESS, reconstruction)
 * </pre>
 */
public class MR_LD_PROGRESS
{
    public static final int SIZE = 52;

    private active_MR_LD_PROGRESS active;
    private MR_PROGRESS cc;
    private MR_PROGRESS bgi;
    private MR_PROGRESS fgi;
    private MR_PROGRESS recon;

    public MR_LD_PROGRESS(byte[] buf, int offset)
    {
        // The blocks are laid end to end: active at 0..4, then four 12-byte MR_PROGRESS blocks at
        // 4, 16, 28 and 40, ending at 52.
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        active = new active_MR_LD_PROGRESS(b, 0);
        cc = new MR_PROGRESS(b, 4);
        bgi = new MR_PROGRESS(b, 16);
        fgi = new MR_PROGRESS(b, 28);
        recon = new MR_PROGRESS(b, 40);
    }

    public active_MR_LD_PROGRESS getactive_MR_LD_PROGRESS()
    {
        return active;
    }

    public MR_PROGRESS getcc()
    {
        return cc;
    }

    public MR_PROGRESS getbgi()
    {
        return bgi;
    }

    public MR_PROGRESS getfgi()
    {
        return fgi;
    }

    public MR_PROGRESS getrecon()
    {
        return recon;
    }
}
