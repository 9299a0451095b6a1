package KernelExceptions;

/**
 * An operation that the framework, a plug-in or a controller refused. The code is the kernel's
 * (4096 generic failure, 4101 full access held by the console in the detail, 4122 authentication
 * failed, 4126 SCSI command failed) or the controller's status; the detail tells more.
 */
public class VKOperationFailedException extends Exception
{
    private int errorCode;
    private Object detail;

    public VKOperationFailedException(int errorCode)
    {
        // Leaves the detail null, so the message ends after the code.
        this(errorCode, null);
    }

    public VKOperationFailedException(int errorCode, Object detail)
    {
        // For example 4096 with detail "x" gives "Operation failed, error 4096: x".
        super("Operation failed, error " + errorCode + (detail == null ? "" : ": " + detail));
        this.errorCode = errorCode;
        this.detail = detail;
    }

    public int GetErrorCode()
    {
        return errorCode;
    }

    public Object getDetail()
    {
        return detail;
    }
}
