/*
 * STAND-IN for the StoreLib controller library and the RAID controllers it drives: the StoreLib
 * plug-in of the IR (integrated RAID) controllers (group 1,3), simulated by StoreLibPlugIn from the
 * controllers of library "ir" in the hardware file; their controller ids carry 0x01000000.
 */
package storelib;

public class IRPlugIn extends StoreLibPlugIn
{
    public IRPlugIn()
    {
        super(3, "ir", 0x01000000);
    }
}
