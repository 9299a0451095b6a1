/*
 * STAND-IN for the StoreLib controller library and the RAID controllers it drives: the StoreLib
 * plug-in of the MegaRAID controllers (group 1,2), simulated by StoreLibPlugIn from the
 * controllers of library "megaraid" in the hardware file.
 */
package storelib;

public class MegaRAIDPlugIn extends StoreLibPlugIn
{
    public MegaRAIDPlugIn()
    {
        super(2, "megaraid", 0);
    }
}
