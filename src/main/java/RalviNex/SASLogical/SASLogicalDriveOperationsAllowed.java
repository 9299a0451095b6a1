package RalviNex.SASLogical;

import RalviNex.LibraryAPI.StoreLib.MR_LD_INFO;
import RalviNex.SASServer;

/**
 * The operations a logical drive allows in its current state (taken when this object is made).
 * With view-only access only the progress may be read.
 */
public class SASLogicalDriveOperationsAllowed
{
    private int state;
    private int prl;
    private boolean viewOnly;
    private boolean ccActive;
    private boolean bgiActive;
    private boolean fgiActive;
    private boolean reconActive;

    /**
     * A snapshot of the LD information taken when this object is made. Nothing here reads from the
     * controller.
     */
    public SASLogicalDriveOperationsAllowed(SASLogicalDrive ld)
    {
        MR_LD_INFO info = ld.getInformation();
        state = info.getldConfig().getparams().getstate();
        prl = info.getldConfig().getparams().getPRL();

        ccActive = info.getprogInfo().getactive_MR_LD_PROGRESS().getcc();
        bgiActive = info.getprogInfo().getactive_MR_LD_PROGRESS().getbgi();
        fgiActive = info.getprogInfo().getactive_MR_LD_PROGRESS().getfgi();
        reconActive = info.getprogInfo().getactive_MR_LD_PROGRESS().getrecon();

        try
        {
            // The LD's parent's parent must be the SASServer. Any failure to reach it counts as
            // full access, not view-only.
            viewOnly = ((SASServer)ld.parent().parent()).getAccMode() == SASServer.VIEW_ONLY_ACCESS;
        }
        catch(Exception e)
        {
            viewOnly = false;
        }
    }

    /**
     * @param opcode an LD operation (see SASLogicalDrive.fireOperation)
     */
    public boolean isOperationAllowed(short opcode)
    {
        // Reading progress is checked before view-only mode, so it is the one operation view-only
        // access allows.
        if(opcode == SASLogicalDrive.OP_GET_PROGRESS)
            return true;

        if(viewOnly)
            return false;

        boolean busy = ccActive || bgiActive || fgiActive || reconActive;

        switch(opcode)
        {
        case SASLogicalDrive.OP_SET_PROPERTIES:
        case SASLogicalDrive.OP_LOCATE:
        case SASLogicalDrive.OP_STOP_LOCATE:
            return true;

        case SASLogicalDrive.OP_DELETE:
            // Deleting is refused only during a reconstruction; a running check consistency or
            // initialisation does not block it.
            return !reconActive;

        case SASLogicalDrive.OP_START_CC:
            //A redundant RAID level (not RAID 0) in optimal state, nothing else running
            return prl != 0 && state == 3 && !busy;

        // A check consistency needs redundancy (prl not 0), state 3 (optimal) and no running
        // operation.
        case SASLogicalDrive.OP_CANCEL_CC:
            //Also stops a background initialisation
            return ccActive || bgiActive;

        case SASLogicalDrive.OP_START_INIT:
            // A background initialisation does not block starting an initialisation.
            return !fgiActive && !ccActive && !reconActive;

        case SASLogicalDrive.OP_ABORT_INIT:
            return fgiActive;

        default:
            return false;
        }
    }
}
