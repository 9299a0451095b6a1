/*
 * Holds an int error code; the message reads "Error " plus the code, and GetErrorCode gives it
 * back.
 */
package KernelExceptions;

public class VKNotRespondingException extends Exception
{
    private int errorCode;

    public VKNotRespondingException(int errorCode)
    {
        super("Error " + errorCode);
        this.errorCode = errorCode;
    }

    public int GetErrorCode()
    {
        return errorCode;
    }
}
