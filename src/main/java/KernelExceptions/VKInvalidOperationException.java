/*
 * Carries a numeric error code, which the message shows as "Error n" and GetErrorCode returns.
 */
package KernelExceptions;

public class VKInvalidOperationException extends Exception
{
    private int errorCode;

    public VKInvalidOperationException(int errorCode)
    {
        super("Error " + errorCode);
        this.errorCode = errorCode;
    }

    public int GetErrorCode()
    {
        return errorCode;
    }
}
