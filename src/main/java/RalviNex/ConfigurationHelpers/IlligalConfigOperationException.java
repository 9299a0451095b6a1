package RalviNex.ConfigurationHelpers;

/**
 * Thrown when a configuration step breaks a rule of the controller or of the
 * configuration being built (RAID level, drives, size, name, number of LDs).
 */
public class IlligalConfigOperationException extends Exception
{
	/**
	 * Gives a generic message where the step names no reason.
	 */
	public IlligalConfigOperationException()
	{
		super("Illegal configuration operation");
	}

	public IlligalConfigOperationException(String message)
	{
		super(message);
	}
}
