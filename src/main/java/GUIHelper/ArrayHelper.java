/*
 * Wraps one SASArray for the GUI. It finds its physical and logical drive helpers by matching IDs
 * against the lists of the parent AdapterHelper. It also reports rows whose device ID is 0xFFFF as
 * missing, the rows that OperationInput offers for replacement.
 */
package GUIHelper;

import RalviNex.LibraryAPI.StoreLib.MR_ARRAY;
import RalviNex.SASLogical.SASArray;
import RalviNex.SASLogical.SASLogicalDrive;

import Services.KernelConstants;

import Utils.Resource;

import java.util.ArrayList;

/**
 * An array (drive group) of a controller: its drives and the virtual disks on it.
 */
public class ArrayHelper extends NodeHelper {

    private SASArray array;

    public ArrayHelper(SASArray array, GUIHelperInterface adapter) {
        super(array, adapter, TYPE_ARRAY, "ARRAY_IMAGE", "array.jpg");
        this.array = array;
    }

    public String getText() {
        return Resource.getString("ARRAY_TEXT", "Array") + " " + array.getID();
    }

    /**
     * The drives of the array (a missing drive has none).
     */
    public PhysicalDriveHelper[] getPhysicalDrives() {
        // The result follows the array's row order. Rows whose ID matches no known drive, such as
        // missing rows, add nothing, so the result can be shorter than ids.
        short[] ids = array.getInformation().getpdDeviceIds();
        PhysicalDriveHelper[] pds = ((AdapterHelper) getParent()).getPhysicalDrives();
        ArrayList list = new ArrayList();
        for (int i = 0; i < ids.length; i++) {
            for (int j = 0; j < pds.length; j++) {
                if (pds[j].getDeviceObject().getID() == ids[i]) {
                    list.add(pds[j]);
                }
            }
        }
        // Returns an empty array when nothing matches.
        return (PhysicalDriveHelper[]) list.toArray(new PhysicalDriveHelper[list.size()]);
    }

    /**
     * The virtual disks with a span on this array.
     */
    public LogicalDriveHelper[] getLogicalDrives() {
        LogicalDriveHelper[] lds = ((AdapterHelper) getParent()).getLogicalDrives();
        ArrayList list = new ArrayList();
        for (int i = 0; i < lds.length; i++) {
            // A virtual disk counts when any of its spans lies on this array.
            ArrayList arrays = ((SASLogicalDrive) lds[i].getDeviceObject()).getSASArrayList();
            for (int j = 0; j < arrays.size(); j++) {
                if (((SASArray) arrays.get(j)).getID() == array.getID()) {
                    list.add(lds[i]);
                    // The break adds each virtual disk only once, even when several of its spans
                    // lie on this array.
                    break;
                }
            }
        }
        return (LogicalDriveHelper[]) list.toArray(new LogicalDriveHelper[list.size()]);
    }

    /**
     * The rows of the array whose drive is missing.
     */
    public ArrayList getMissingRows() {
        ArrayList rows = new ArrayList();
        short[] ids = array.getInformation().getpdDeviceIds();
        for (int i = 0; i < ids.length; i++) {
            // As a short, 0xFFFF is -1. The row number is its index in pdDeviceIds, starting at 0.
            if (ids[i] == (short) 0xFFFF) {
                rows.add(Integer.valueOf(i));
            }
        }
        return rows;
    }

    public ArrayList getPropertyList() {
        ArrayList propList = new ArrayList();
        MR_ARRAY info = array.getInformation();
        addProperty(propList, "PROPERTY_ARRAYID_TEXT", "Array ID", array.getID());
        addProperty(propList, "PROPERTY_NUMDRIVES_TEXT", "Number of Drives", info.getnumDrives());
        addProperty(propList, "PROPERTY_DRIVESIZE_TEXT", "Size used on each Drive",
                KernelConstants.BLK2MB(info.getsize()) + " MB");
        StringBuffer drives = new StringBuffer();
        short[] ids = info.getpdDeviceIds();
        for (int i = 0; i < ids.length; i++) {
            // Builds a comma-separated list in row order, showing the missing text in place of a
            // 0xFFFF ID. For example, IDs 8, 0xFFFF, 10 give "8, missing, 10".
            drives.append((i > 0) ? ", " : "").append((ids[i] == (short) 0xFFFF)
                    ? Resource.getString("ARRAY_MISSING_TEXT", "missing") : String.valueOf(ids[i]));
        }
        addProperty(propList, "PROPERTY_ARRAYDRIVES_TEXT", "Drives", drives);
        return propList;
    }
}
