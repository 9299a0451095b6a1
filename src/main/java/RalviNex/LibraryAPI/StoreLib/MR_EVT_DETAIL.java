package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * One controller event (AEN call-back data from offset 12). A zero-filled image is a valid
 * "no event". Size 256 bytes.
 * <pre>
 * offset size name
 * 0      4    seqNum
 * 4      4    timeStamp    (seconds since 1 Jan 2000)
 * 8      4    code         (event code)
 * 12     4    cl           (MR_EVT_CLASS_LOCALE)
 * 16     1    argType      (0 none, 2 LD, 10 PD, 15 PD state; see args_MR_EVT_DETAIL)
 * 17     15   reserved
 * 32     96   args         (args_MR_EVT_DETAIL)
 * 128    128  description  (zero-padded ASCII)
 * </pre>
 */
public class MR_EVT_DETAIL
{
    public static final int SIZE = 256;

    /**
     * Values of argType that select how args_MR_EVT_DETAIL reads its 96 bytes.
     */
    public static final int ARGS_NONE = 0;
    public static final int ARGS_LD = 2;
    public static final int ARGS_PD = 10;
    public static final int ARGS_PD_STATE = 15;

    private int seqNum;
    private int code;
    private MR_EVT_CLASS_LOCALE cl;
    private int argType;
    private args_MR_EVT_DETAIL args;
    private byte[] description;

    public MR_EVT_DETAIL(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        seqNum = NetworkToJavaConverter.byteArrayToInt(b, 0);
        // timeStamp at offset 4 is skipped.
        code = NetworkToJavaConverter.byteArrayToInt(b, 8);
        cl = new MR_EVT_CLASS_LOCALE(b, 12);
        argType = StoreLibBuffer.u8(b, 16);
        // argType has to be read first, since it decides the args layout. A zero-filled image
        // gives argType 0, no arguments.
        args = new args_MR_EVT_DETAIL(b, 32, argType);
        // Raw 128 bytes. Trailing zeros are padding, so the text ends at the first zero byte.
        description = StoreLibBuffer.image(b, 128, 128);
    }

    public int getseqNum()
    {
        return seqNum;
    }

    public int getcode()
    {
        return code;
    }

    public MR_EVT_CLASS_LOCALE getcl()
    {
        return cl;
    }

    public int getargType()
    {
        return argType;
    }

    public args_MR_EVT_DETAIL getargs_MR_EVT_DETAIL()
    {
        return args;
    }

    public byte[] getdescription()
    {
        return description;
    }
}
