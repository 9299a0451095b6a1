/*
 * Wraps any object with an integer flag so it can sit in a Swing combo box or list, and builds the
 * text that item shows through toString. The label depends on the value's runtime type: physical
 * drives, hot spares, arrays, virtual disks, controllers and enclosures get localized labels from
 * Resource.getString, using the English second argument as the default, and any other value shows
 * its own toString. In the wizard dialogs the flag holds the numeric setting that a chosen item
 * stands for.
 */
package Wizard.ConfigWizard;

import RalviNex.ConfigurationHelpers.ArrayData;
import RalviNex.ConfigurationHelpers.LDData;
import RalviNex.ConfigurationHelpers.SpareData;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASPhysical.SASEnclosure;
import RalviNex.SASPhysical.SASPhysicalDrive;

import Services.KernelConstants;

import Utils.Resource;

public class GUIData {
	public Object value ;
	/**
	 * For an ArrayData value, a flag of 1 makes the label read "New Array" even for an existing
	 * array. In policy combo boxes the flag is the number read back from the selected item.
	 */
	public int flag ;
	public GUIData(Object value, int flag) {
		this.value = value ;
		this.flag = flag ;
	}
	
	/**
	 * Turns the GUI RAID level code into its label: 0, 1, 5 and 6 map to themselves, 65 to 10, 69
	 * to 50 and 70 to 60. Any other code returns only the prefix, so level 3 gives "RAID ".
	 */
	private String RAIDLevelString(int level)
	{
		String raid = Resource.getString("RAID_TEXT","RAID") + " ";
		switch (level) {
		case 0 :
			return raid + "0";
		case 1 :
			return raid + "1";
		case 5 :
			return raid + "5";
		case 6 :
			return raid + "6";
		case 65 :
			return raid + "10";
		case 69 :
			return raid + "50";
		case 70 :
			return raid + "60";		
		default :
			return raid;		   
		}
	}		
	
	public String toString() {
		if(value == null) {
			return ""; 
		} else if(value instanceof SASPhysicalDrive) {
            SASPhysicalDrive pd = (SASPhysicalDrive) value;
            // states 0 and 1 are the unconfigured ones
            if((pd.getState() == SASPhysicalDrive.STATE_UNCONFIGURED_GOOD) || (pd.getState() == SASPhysicalDrive.STATE_UNCONFIGURED_BAD)) {
                // With the default strings, a drive with ID 4 whose size converts to 1000 MB shows
                // "Drive 4 : 1000 MB - Unconfigured".
                return Resource.getString("PHDRIVE_TEXT_DRIVE", "Drive") + " "
                        + pd.getID() + " : "
                        + KernelConstants.BLK2MB(pd.getInformation().getrawSize())
                        + " MB" + Resource.getString("PHDRIVE_TEXT_DRIVE_UNCONFIGURED", " - Unconfigured");		    
		    } else {
		        return Resource.getString("PHDRIVE_TEXT_DRIVE", "Drive") + " "
		        + pd.getID() + " : "
		        + KernelConstants.BLK2MB(pd.getInformation().getrawSize())
		        + " MB" + Resource.getString("PHDRIVE_TEXT_DRIVE_CONFIGURED", " - Configured");
		    }
		} else if(value instanceof SpareData) {
		    SASPhysicalDrive pd = ((SpareData)value).getSASPhysicalDrive();
		    return Resource.getString("HOTSPARE_TEXT", "HotSpare Physical Drive")  + " "
		    + pd.getID() + " : "
		    + KernelConstants.BLK2MB(pd.getInformation().getrawSize()) + " MB";
		} else if(value instanceof ArrayData) {
		    // Only an existing array shown with a flag other than 1 is labelled "Array". Every
		    // other case is labelled "New Array".
		    if(flag != 1 && ((ArrayData)value).isOld()) {
		        return(Resource.getString("ARRAY_TEXT", "Array") + " " + ((ArrayData)value).getSLArrayInfoT().getarray().getarrayRef());
		    } else {
		        return(Resource.getString("NEW_ARRAY_TEXT", "New Array") + " " + ((ArrayData)value).getSLArrayInfoT().getarray().getarrayRef());
		    }
		} else if(value instanceof LDData) {
		    LDData data = (LDData)value;
		    String ldId ="";
		    // On SAS_IR adapters the ID is left empty, so the label reads "Virtual Disk  : name :
		    // ..." with two spaces.
		    if(data.getAdapter().getAdapterType() != SASAdapter.ADAPTER_SAS_IR) {
			ldId +=data.getLDID();
		    }
		    return Resource.getString("LDRIVE_TEXT", "Virtual Disk") + " " + ldId + " : "
		    + data.getLDName() + " : "
		    + RAIDLevelString(data.getGUIRAIDLavel()) + " : "
		    + data.getSize() + " MB";
		} else if (value instanceof SASAdapter) {
            SASAdapter ada = (SASAdapter) value;
            return Resource.getString("ADAPTER_TEXT", "Controller") + " "
            + ada.getDisplayID();
    }else if (value instanceof SASEnclosure)
    {
    	SASEnclosure encl = (SASEnclosure) value;
    	return Resource.getString("ENCLOSURE_TEXT","Enclosure ")+encl.getInformation().getenclDeviceId();
    }

    // Plain strings, such as "64 K" in the stripe size combo box, fall through to here and display
    // as themselves.
    return value.toString();
 }
}
