package Framework.Network;

/**
 * A request the framework could not route or answer. Codes: 1 unknown command,
 * 2 unknown receiver, 3 malformed request.
 */
public class VivaldiFrameworkProtocolErrorException extends Exception
{
    public static final int UNKNOWN_COMMAND = 1;
    public static final int UNKNOWN_RECEIVER = 2;
    public static final int MALFORMED_REQUEST = 3;

    private int errorCode;

    /**
     * The code is sent as the reply's first int, where 0 means success, so codes start at 1.
     */
    public VivaldiFrameworkProtocolErrorException(int errorCode)
    {
        super("Framework protocol error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
