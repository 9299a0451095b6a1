package RalviNex.LibraryAPI.StoreLib;

/**
 * Which operations are running on a logical drive (active member of MR_LD_PROGRESS);
 * each flag byte nonzero = running. Size 4 bytes.
 * <pre>
 * offset size name
 * 0      1    cc
 * 1      1    bgi
 * 2      1    fgi
 * 3      1    recon
 * </pre>
 */
public class active_MR_LD_PROGRESS
{
    public static final int SIZE = 4;

    private boolean cc;
    private boolean bgi;
    private boolean fgi;
    private boolean recon;

    public active_MR_LD_PROGRESS(byte[] buf, int offset)
    {
        // Works on a padded copy, so a short or missing buf gives all flags false instead of an
        // exception.
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // Any nonzero byte counts as running, not only 1.
        cc = b[0] != 0;
        bgi = b[1] != 0;
        fgi = b[2] != 0;
        recon = b[3] != 0;
    }

    public boolean getcc()
    {
        return cc;
    }

    public boolean getbgi()
    {
        return bgi;
    }

    public boolean getfgi()
    {
        return fgi;
    }

    public boolean getrecon()
    {
        return recon;
    }
}
