package RalviNex;

/**
 * Handles a call-back packet. A handler returns false when it does not take the event.
 */
public interface AENHandlerInterface
{
    /**
     * @param obj the NetworkPacket of a call-back
     * @return true when the handler took the event
     */
    boolean handleAEN(Object obj);
}
