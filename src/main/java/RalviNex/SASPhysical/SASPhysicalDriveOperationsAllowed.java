/*
 * Decides which operations may be offered for one physical drive, from a snapshot taken in the
 * constructor: the drive's state, array membership and removal preparation, the server's access
 * mode, and whether the controller has arrays with a missing drive. isOperationAllowed only reads
 * these fields, so a change on the controller after construction is not seen until a new object is
 * made.
 */
package RalviNex.SASPhysical;

import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASLogical.SASArray;
import RalviNex.SASServer;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The operations a physical drive allows in its current state (taken when this object is made).
 * With view-only access only the progress may be read.
 */
public class SASPhysicalDriveOperationsAllowed
{
    private short state;
    private boolean inArray;
    private boolean viewOnly;
    private boolean removalPrepared;
    private boolean arraysPresent;
    private boolean missingDrivePresent;

    public SASPhysicalDriveOperationsAllowed(SASPhysicalDrive drive)
    {
        state = drive.getState();
        inArray = drive.isInArray();
        removalPrepared = drive.isRemovalPrepared();

        // The drive's parent is cast to SASAdapter, and both the access mode and the array list
        // are read through it.
        SASAdapter adapter = (SASAdapter)drive.parent();
        viewOnly = isViewOnly(adapter);

        //Arrays of the controller and whether one of them misses a drive (device id 0xFFFF)
        try
        {
            ArrayList arrays = adapter.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_ARRAY);
            arraysPresent = arrays.size() > 0;

            Iterator it = arrays.iterator();
            // Scanning stops at the first array that has a missing drive, since one is enough; the
            // inner break only leaves the drive loop.
            while(it.hasNext() && !missingDrivePresent)
            {
                SASArray array = (SASArray)it.next();
                short[] ids = array.getInformation().getpdDeviceIds();
                // Only the first numDrives ids are checked, and never past the end of the id
                // array.
                for(int i = 0; i < array.getInformation().getnumDrives() && i < ids.length; i++)
                {
                    // Masking makes the test independent of sign: the short -1 masks to 0xFFFF.
                    if((ids[i] & 0xFFFF) == 0xFFFF)
                    {
                        missingDrivePresent = true;
                        break;
                    }
                }
            }
        }
        catch(Exception e)
        {
            // On any failure while reading arrays both flags are false, so OP_REPLACE_MISSING and
            // OP_DEDICATED_HOT_SPARE are refused.
            arraysPresent = false;
            missingDrivePresent = false;
        }
    }

    /**
     * Any exception, such as a parent that is not a SASServer, counts as full access.
     */
    static boolean isViewOnly(SASAdapter adapter)
    {
        try
        {
            return ((SASServer)adapter.parent()).getAccMode() == SASServer.VIEW_ONLY_ACCESS;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * @param opcode a drive operation (see SASPhysicalDrive.fireOperation)
     */
    public boolean isOperationAllowed(short opcode)
    {
        // Checked before viewOnly so that progress is still answered with view-only access.
        if(opcode == SASPhysicalDrive.OP_GET_PROGRESS)
            return true;

        if(viewOnly)
            return false;

        switch(opcode)
        {
        case SASPhysicalDrive.OP_MAKE_ONLINE:
            // Example: a drive in an array in STATE_FAILED may be made online, but the same drive
            // outside an array may not.
            return inArray && (state == SASPhysicalDrive.STATE_OFFLINE || state == SASPhysicalDrive.STATE_FAILED);

        case SASPhysicalDrive.OP_MAKE_OFFLINE:
            return state == SASPhysicalDrive.STATE_ONLINE;

        case SASPhysicalDrive.OP_REPLACE_MISSING:
            return state == SASPhysicalDrive.STATE_UNCONFIGURED_GOOD && missingDrivePresent && !removalPrepared;

        case SASPhysicalDrive.OP_MARK_MISSING:
        case SASPhysicalDrive.OP_START_REBUILD:
            return inArray && (state == SASPhysicalDrive.STATE_OFFLINE || state == SASPhysicalDrive.STATE_FAILED);

        case SASPhysicalDrive.OP_ABORT_REBUILD:
            return state == SASPhysicalDrive.STATE_REBUILD;

        case SASPhysicalDrive.OP_LOCATE:
        case SASPhysicalDrive.OP_STOP_LOCATE:
            return true;

        case SASPhysicalDrive.OP_GLOBAL_HOT_SPARE:
            return state == SASPhysicalDrive.STATE_UNCONFIGURED_GOOD && !removalPrepared;

        case SASPhysicalDrive.OP_DEDICATED_HOT_SPARE:
            return state == SASPhysicalDrive.STATE_UNCONFIGURED_GOOD && arraysPresent && !removalPrepared;

        case SASPhysicalDrive.OP_REMOVE_HOT_SPARE:
            return state == SASPhysicalDrive.STATE_HOT_SPARE;

        case SASPhysicalDrive.OP_PREPARE_REMOVAL:
            return !removalPrepared && (state == SASPhysicalDrive.STATE_UNCONFIGURED_GOOD || state == SASPhysicalDrive.STATE_UNCONFIGURED_BAD);

        case SASPhysicalDrive.OP_UNDO_PREPARE_REMOVAL:
            return removalPrepared;

        // Unknown opcodes are refused.
        default:
            return false;
        }
    }
}
