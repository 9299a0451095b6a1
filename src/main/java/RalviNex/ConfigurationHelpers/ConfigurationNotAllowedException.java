package RalviNex.ConfigurationHelpers;

/**
 * Thrown when the controller may not be configured: the console has view-only
 * access or the controller's allowed operations forbid adding a configuration.
 */
public class ConfigurationNotAllowedException extends Exception
{
	/**
	 * The message names the check that refused the configuration.
	 */
	public ConfigurationNotAllowedException(String message)
	{
		super(message);
	}
}
