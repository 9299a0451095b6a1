package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * Physical drive state change argument of a controller event (pdState member of
 * args_MR_EVT_DETAIL). States are MR_PD_INFO fwState values. Size 12 bytes.
 * <pre>
 * offset size name
 * 0      4    pd         (MR_EVT_ARGS_PD)
 * 4      4    prevState
 * 8      4    newState
 * </pre>
 */
public class pdState_args_MR_EVT_DETAIL
{
    public static final int SIZE = 12;

    private MR_EVT_ARGS_PD pd;
    private int prevState;
    private int newState;

    public pdState_args_MR_EVT_DETAIL(byte[] buf, int offset)
    {
        // Works on a padded copy, so a short reply gives both states as 0.
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // pd takes the first 4 bytes. The states follow as signed 32-bit ints at bytes 4 and 8.
        pd = new MR_EVT_ARGS_PD(b, 0);
        prevState = NetworkToJavaConverter.byteArrayToInt(b, 4);
        newState = NetworkToJavaConverter.byteArrayToInt(b, 8);
    }

    public MR_EVT_ARGS_PD getpd()
    {
        return pd;
    }

    public int getprevState()
    {
        return prevState;
    }

    public int getnewState()
    {
        return newState;
    }
}
