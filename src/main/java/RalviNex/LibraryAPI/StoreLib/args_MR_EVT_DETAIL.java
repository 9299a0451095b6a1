package RalviNex.LibraryAPI.StoreLib;

/**
 * Arguments of a controller event (args member of MR_EVT_DETAIL): a union, every member
 * starts at offset 0; MR_EVT_DETAIL.argType says which one is meaningful. Size 96 bytes.
 * <pre>
 * offset size name
 * 0      4    pd       (MR_EVT_ARGS_PD; argType 10 PD, also the start of argType 15)
 * 0      4    ld       (MR_EVT_ARGS_LD; argType 2 LD)
 * 0      12   pdState  (pdState_args_MR_EVT_DETAIL; argType 15 PD state: pd, prevState at 4, newState at 8)
 * 12     84   rest of the union (unused)
 * </pre>
 */
public class args_MR_EVT_DETAIL
{
    public static final int SIZE = 96;

    private MR_EVT_ARGS_PD pd;
    private MR_EVT_ARGS_LD ld;
    private pdState_args_MR_EVT_DETAIL pdState;

    /**
     * Parses every view of the union (the PD state view is always returned).
     */
    public args_MR_EVT_DETAIL(byte[] buf, int offset)
    {
        // Passing ARGS_PD_STATE means this form always builds the PD state view, whatever the
        // event's real argType is.
        this(buf, offset, MR_EVT_DETAIL.ARGS_PD_STATE);
    }

    /**
     * Parses the union of an event with the given argType; the PD state view is returned
     * only when argType is MR_EVT_DETAIL.ARGS_PD_STATE (15), else it is null.
     */
    public args_MR_EVT_DETAIL(byte[] buf, int offset, int argType)
    {
        // pd, ld and pdState all read from offset 0 of one copy. They overlap the same bytes, so
        // only the view that matches argType holds meaning.
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        pd = new MR_EVT_ARGS_PD(b, 0);
        ld = new MR_EVT_ARGS_LD(b, 0);
        // For any other argType pdState stays null, so callers must check for null before using
        // it.
        if (argType == MR_EVT_DETAIL.ARGS_PD_STATE)
        {
            pdState = new pdState_args_MR_EVT_DETAIL(b, 0);
        }
    }

    public MR_EVT_ARGS_PD getpd()
    {
        return pd;
    }

    public MR_EVT_ARGS_LD getld()
    {
        return ld;
    }

    /**
     * The PD state change, or null when the event carries no PD state argument.
     */
    public pdState_args_MR_EVT_DETAIL getpdState_args_MR_EVT_DETAIL()
    {
        return pdState;
    }
}
