package RalviNex.ConfigurationHelpers;

/**
 * Thrown when the engine's own bookkeeping does not match (an LD ID or LD space
 * given back that was never handed out).
 */
public class InternalDataStructureCorruptionException extends Exception
{
	/**
	 * Thrown by freeLDID for an id out of range or not in use.
	 */
	public InternalDataStructureCorruptionException()
	{
		super("Configuration engine data corrupted");
	}
}
