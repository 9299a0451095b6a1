/*
 * Wraps an error code: the message is "Error " followed by the code, and GetErrorCode returns it
 * unchanged.
 */
package KernelExceptions;

public class VKObjectNotPresentException extends Exception
{
    private int errorCode;

    public VKObjectNotPresentException(int errorCode)
    {
        super("Error " + errorCode);
        this.errorCode = errorCode;
    }

    public int GetErrorCode()
    {
        return errorCode;
    }
}
