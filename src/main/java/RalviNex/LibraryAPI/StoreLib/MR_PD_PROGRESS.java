package RalviNex.LibraryAPI.StoreLib;

/**
 * Progress of the operations on a physical drive (also embedded in MR_PD_INFO).
 * Size 40 bytes.
 * <pre>
 * offset size name
 * 0      4    active   (active_MR_PD_PROGRESS)
 * 4      12   rbld     (MR_PROGRESS)
 * 16     12   patrol   (MR_PROGRESS)
 * 28     12   clear    (MR_PROGRESS)
 * </pre>
 */
public class MR_PD_PROGRESS
{
    public static final int SIZE = 40;

    private active_MR_PD_PROGRESS active;
    private MR_PROGRESS rbld;
    private MR_PROGRESS patrol;
    private MR_PROGRESS clear;

    /**
     * Each MR_PROGRESS is 12 bytes and follows the 4-byte active word, which puts them at 4, 16
     * and 28; 28 + 12 = 40 fills SIZE exactly.
     */
    public MR_PD_PROGRESS(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        active = new active_MR_PD_PROGRESS(b, 0);
        rbld = new MR_PROGRESS(b, 4);
        patrol = new MR_PROGRESS(b, 16);
        clear = new MR_PROGRESS(b, 28);
    }

    public active_MR_PD_PROGRESS getactive_MR_PD_PROGRESS()
    {
        return active;
    }

    public MR_PROGRESS getrbld()
    {
        return rbld;
    }

    public MR_PROGRESS getpatrol()
    {
        return patrol;
    }

    public MR_PROGRESS getclear()
    {
        return clear;
    }
}
