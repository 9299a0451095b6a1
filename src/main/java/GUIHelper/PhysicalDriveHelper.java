package GUIHelper;

import GUI.VivaldiStartupDialog;

import KernelExceptions.VKOperationFailedException;

import KernelServices.NotifyObject;

import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_EVT_DETAIL;
import RalviNex.LibraryAPI.StoreLib.MR_PD_INFO;
import RalviNex.LibraryAPI.StoreLib.MR_PD_PROGRESS;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASPhysical.SASPhysicalDrive;
import RalviNex.SASPhysical.SASPhysicalDriveOperationsAllowed;
import RalviNex.SASServer;

import Services.KernelConstants;

import Utils.CustomMsgBox;
import Utils.Resource;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Vector;

/** 
 * This is the interface to the GUI for the physical drive 
 * After creating this object other GUI objects will access it
 */
public class PhysicalDriveHelper extends Observable implements GUIHelperInterface {
    // Unique ID
    private int ph_id; 
    // Parent of this object
    private AdapterHelper parent;
    // This information object is not very up-to-date
    // We have to fire getInformation operation every time we need the updates
    // Or other operations on physical drive which updates the same objects ...
    private MR_PD_INFO pdInfo;
    // The enclosure Identifier is stored internally
    private int enclosureID;
    private SASPhysicalDrive phDevice;
    private SASPhysicalDriveOperationsAllowed allowedOp;
    
    /** Creates a new instance of PhysicalDriveHelper 
     * @param phy The Physical device 
     * @param parentObject Parent of this object
     */    
    public PhysicalDriveHelper(SASPhysicalDrive phy, AdapterHelper parentObject) {
        phDevice = phy;
        ph_id = phy.getID();
        parent = parentObject;
        // This snapshot is replaced on each event in update; until then it may be out of date.
        pdInfo = phy.getInformation();        
        // The enclosure ID is read once here and never updated afterwards.
        enclosureID = pdInfo.getenclDeviceId();
        // Add observer
        phy.addObserver(this);
    }    
    
    public ISASObject getDeviceObject() {
        return phDevice;
    }
       
    /**
     * Called to get a short string which can be used to represent this
     * object on the GUI
     *
     * @return short text
     */
    public String getText() {
        // Is this drive configured/unconfigured 
        // We will consider VD-Member and Hotspared drive also configured !
        // States 0 and 1 are Unconfigured Good and Unconfigured Bad
        if(phDevice.getState() == SASPhysicalDrive.STATE_UNCONFIGURED_GOOD || phDevice.getState() == SASPhysicalDrive.STATE_UNCONFIGURED_BAD) {
            // The size comes from the pdInfo snapshot, so it can lag behind the drive until the
            // next event refreshes it.
            return Resource.getString("PHDRIVE_TEXT_DRIVE", "Drive") + " " + ph_id + " : " + KernelConstants.BLK2MB(pdInfo.getrawSize()) + " MB"
                    + Resource.getString("PHDRIVE_TEXT_DRIVE_UNCONFIGURED", " - Unconfigured");
        }
        // Configured 
        return Resource.getString("PHDRIVE_TEXT_DRIVE", "Drive") + " " + ph_id + " : " + KernelConstants.BLK2MB(pdInfo.getrawSize()) + " MB"
                + Resource.getString("PHDRIVE_TEXT_DRIVE_CONFIGURED", " - Configured");
    }
    
    public String toString() {
        return getText();
    }
    
    /**
     * Called to get description of the object suitable as Tool-tip
     *
     * @return detailed description
     */
    public String getDescription() {
        // The text is wrapped in HTML so Swing tooltips render the line break.
        return "<html>" + getText() + "<br>" + Resource.getString("LABEL_STATE_TEXT", "State : ") + getState() + "</html>";
    }
    
    /**
     * Called to get a string representing the state given numerical value
     *
     * @return detailed state as string
     *
     */
    public String getState() {
        int pdState = phDevice.getState();
        if (pdState == SASPhysicalDrive.STATE_FAILED) {
            return Resource.getString("PD_STATE_FAILED", "Failed");
        } else if (pdState == SASPhysicalDrive.STATE_HOT_SPARE) {
            return Resource.getString("PD_STATE_HOTSPARE", "Hot Spare");
        } else if (pdState == SASPhysicalDrive.STATE_OFFLINE) {
            return Resource.getString("PD_STATE_OFFLINE", "Offline");
        } else if (pdState == SASPhysicalDrive.STATE_ONLINE) {
            return Resource.getString("PD_STATE_ONLINE", "Online");
        } else if (pdState == SASPhysicalDrive.STATE_REBUILD) {
            return Resource.getString("PD_STATE_REBUILD", "Rebuild");
        } else if (pdState == SASPhysicalDrive.STATE_UNCONFIGURED_BAD) {
            return Resource.getString("PD_STATE_UNCONFBAD", "Unconfigured & Bad");
        } else if (pdState == SASPhysicalDrive.STATE_UNCONFIGURED_GOOD) {
            return Resource.getString("PD_STATE_UNCONFGOOD", "Unconfigured & Good");
        }
        // Unknown states give null, which getDescription and the state property show as "null".
        return null;
    }
    
    /**
     * Called to get the type of GUI object
     *
     * @return byte code representing this object
     */
    public byte getType() {
        return TYPE_PHYSICAL_DRIVE;
    }
    
    /**
     * Called to get the Image whose filename can be used to represent this object on the GUI
     *
     * @return filename of the image
     */
    public String getIcon() {
        return getIcon(phDevice);
    }
    
    /**
     * Called to get the Image whose filename can be used to represent given physical device on the GUI
     *
     * @return filename of the image
     */
    public static String getIcon(SASPhysicalDrive phDevice) {
        // Is it a Fiber Channel drive ?
        if(phDevice.getDriveType() == 4) {
            return Resource.getString("PHDRIVE_FC_IMAGE", "phdrive.jpg");
        }
        // Is this a hotspare drive
        // Hotspare image is not handled separately for FC disk as done for other disk types 
        if (phDevice.getState() == SASPhysicalDrive.STATE_HOT_SPARE) {            
            return Resource.getString("HOTSPARE_IMAGE","hotspare.jpg");
        }
        if (phDevice.getState() == SASPhysicalDrive.STATE_REBUILD) {
            return Resource.getString("REBUILD_IMAGE","pdrebuild.jpg");
        } else if (phDevice.getState() == SASPhysicalDrive.STATE_UNCONFIGURED_GOOD || phDevice.getState() == SASPhysicalDrive.STATE_UNCONFIGURED_BAD) {
            // This is unconfigured drive
            if(phDevice.getDriveType() == 2) {
                return Resource.getString("PHDRIVE_SAS_IMAGE_UNCFG","sasdrive_uncfg.jpg");
            } else if(phDevice.getDriveType() == 3) {
                return Resource.getString("PHDRIVE_SATA_IMAGE_UNCFG","satadrive_uncfg.jpg");
            } else if(phDevice.getDriveType() == 1) {
                return Resource.getString("PHDRIVE_SCSI_IMAGE_UNCFG","scsidrive_uncfg.jpg");
            }
            // This covers unconfigured drives whose type is not 1, 2 or 3.
            return Resource.getString("UNCONFIGURED_IMAGE_UNCFG","unconfig_uncfg.jpg");            
        } else if (phDevice.getState() == SASPhysicalDrive.STATE_FAILED || phDevice.getState() == SASPhysicalDrive.STATE_ONLINE || phDevice.getState() == SASPhysicalDrive.STATE_OFFLINE) {
            // This is normal configured drive
            if(phDevice.getDriveType() == 2) {
                return Resource.getString("PHDRIVE_SAS_IMAGE","sasdrive.jpg");
            } else if(phDevice.getDriveType() == 3) {
                return Resource.getString("PHDRIVE_SATA_IMAGE","satadrive.jpg");
            } else if(phDevice.getDriveType() == 1) {
                return Resource.getString("PHDRIVE_SCSI_IMAGE","scsidrive.jpg");
            } else {
                return Resource.getString("UNCONFIGURED_IMAGE","unconfig.jpg");
            }                    
        }
        
        // Reached for any state not tested above.
        return Resource.getString("PHDRIVE_IMAGE","phdrive.jpg");
    }
    
    /**
     * Called to get the operations that can be performed on this object
     *
     * @return List of operations
     *
     * @see OperationDetails
     * @see SASPhysicalDriveOperationsAllowed
     */
    public ArrayList getOperationList() {
        ArrayList opList = new ArrayList();
        // Fetch the operations currently allowed on the drive
        try
        {
        	 // The snapshot is refreshed on every call because the allowed set changes with drive
        	 // state. addOperation reads this field, so the fetch must happen before any
        	 // addOperation call.
        	 allowedOp = phDevice.getAllAllowedOperations();
        }
        
        catch(Exception ex)
        {
        	System.out.println("Allowed Operation is not available !");
        	ex.printStackTrace();
        	// If the allowed set cannot be fetched, no operations are offered at all.
        	return opList;
        }
        
        addOperation(opList, new OperationDetails(SASPhysicalDrive.OP_MAKE_ONLINE, Resource.getString("PHDRIVE_OPERATION_1", "Make Drive Online"), Resource.getString("PHDRIVE_OPERATION_1_DESC", "Changes a drive from OFFLINE state to ONLINE state"), null));
        addOperation(opList, new OperationDetails(SASPhysicalDrive.OP_MAKE_OFFLINE, Resource.getString("PHDRIVE_OPERATION_2", "Make Drive Offline"), Resource.getString("PHDRIVE_OPERATION_2_DESC", "Changes a drive from ONLINE state to OFFLINE state"), null));
        addOperation(opList, new OperationDetails(SASPhysicalDrive.OP_REPLACE_MISSING, Resource.getString("PHDRIVE_OPERATION_5", "Replace Missing Physical Drive"), Resource.getString("PHDRIVE_OPERATION_5_DESC", "Replaces a drive of a degraded array that is marked missing with an UNCONFIGURED GOOD drive"), Boolean.TRUE));
        addOperation(opList, new OperationDetails(SASPhysicalDrive.OP_MARK_MISSING, Resource.getString("PHDRIVE_OPERATION_6", "Mark Physical Drive as Missing"), Resource.getString("PHDRIVE_OPERATION_6_DESC", "Marks an offline/failed drive of a degraded array as missing in order to prepare for drive replacement"), null));
        addOperation(opList, new OperationDetails(SASPhysicalDrive.OP_START_REBUILD, Resource.getString("PHDRIVE_OPERATION_7", "Rebuild"), Resource.getString("PHDRIVE_OPERATION_7_DESC", "This option will start rebuild on selected offline/failed drive"), null));
        addOperation(opList, new OperationDetails(SASPhysicalDrive.OP_ABORT_REBUILD, Resource.getString("PHDRIVE_OPERATION_8", "Abort Rebuild"), Resource.getString("PHDRIVE_OPERATION_8_DESC", "Cancels the current rebuild operation on a physical drive"), null));
        addOperation(opList, new OperationDetails(SASPhysicalDrive.OP_LOCATE, Resource.getString("PHDRIVE_OPERATION_9", "Locate Physical Drive"), Resource.getString("PHDRIVE_OPERATION_9_DESC", "Identifies a physical disk by blinking the associated physical disk activity LED"), null));
        addOperation(opList, new OperationDetails(SASPhysicalDrive.OP_STOP_LOCATE, Resource.getString("PHDRIVE_OPERATION_10", "Stop Locating Physical Drive"), Resource.getString("PHDRIVE_OPERATION_10_DESC", "Aborts Locate Physical Drive operation on a physical disk"), null));
        addOperation(opList, new OperationDetails(SASPhysicalDrive.OP_GLOBAL_HOT_SPARE, Resource.getString("PHDRIVE_OPERATION_11", "Make Global Hotspare"), Resource.getString("PHDRIVE_OPERATION_11_DESC", "Assigns the UNCONFIGURED GOOD drive as a global hotspare"), null));
        // Dedicated hotspare is offered only when the controller reports a non-zero
        // dedicatedHotSpares value.
        if(parent.getAdapterInfo().getadapterOperations_MR_CTRL_INFO().getdedicatedHotSpares() != 0)
        {
        	addOperation(opList, new OperationDetails(SASPhysicalDrive.OP_DEDICATED_HOT_SPARE, Resource.getString("PHDRIVE_OPERATION_12", "Make Dedicated Hotspare"), Resource.getString("PHDRIVE_OPERATION_12_DESC", "Designates a ready or UNCONFIGURED GOOD drive as a dedicated hotspare to the specified array(s)"), Boolean.TRUE));
        }
        addOperation(opList, new OperationDetails(SASPhysicalDrive.OP_REMOVE_HOT_SPARE, Resource.getString("PHDRIVE_OPERATION_13", "Remove Hotspare"), Resource.getString("PHDRIVE_OPERATION_13_DESC", "Removes the hotspare assignment and changes the drive state to UNCONFIGURED GOOD"), null));
        addOperation(opList, new OperationDetails(SASPhysicalDrive.OP_PREPARE_REMOVAL, Resource.getString("PHDRIVE_OPERATION_14", "Prepare For Removal"), Resource.getString("PHDRIVE_OPERATION_14_DESC", "Spins down the selected drive to ready it for removal"), null));
        addOperation(opList, new OperationDetails(SASPhysicalDrive.OP_UNDO_PREPARE_REMOVAL, Resource.getString("PHDRIVE_OPERATION_15", "Undo Prepare For Removal"), Resource.getString("PHDRIVE_OPERATION_15_DESC", "Cancels Prepare For Removal operation on a physical disk"), null));
        // The drive's grandparent must be a SASServer, otherwise the cast throws and no list is
        // returned.
        byte sysType =  ((SASServer)phDevice.parent().parent()).getInformation().getSystemType();
        // Write cache and SMART operations are offered only for this OEM type combined with this
        // system type.
        if(VivaldiStartupDialog.OEM_TYPE == 2561 && sysType == 4) {
            addOperation(opList, new OperationDetails(SASPhysicalDrive.OP_DISABLE_WRITE_CACHE, Resource.getString("PHDRIVE_OPERATION_16", "Disable Write Cache"), Resource.getString("PHDRIVE_OPERATION_16_DESC", "Disables Write Cache option for a physical disk"), null));
            addOperation(opList, new OperationDetails(SASPhysicalDrive.OP_ENABLE_WRITE_CACHE, Resource.getString("PHDRIVE_OPERATION_17", "Enable Write Cache"), Resource.getString("PHDRIVE_OPERATION_17_DESC", "Enables Write Cache option for a physical disk"), null));
            // Check the current SMART value
            OperationDetails od = new OperationDetails(SASPhysicalDrive.OP_GET_SMART,null);
            try {
                // If reading SMART fails, the list is returned with the write cache entries but
                // without either SMART entry.
                phDevice.fireOperation(od);
            } catch(Exception ex) { return opList; }
                // The GET_SMART result is expected as a Byte in the operation parameter. Zero
                // means off, and any other value is treated as on.
                byte smartMode = ((Byte)od.getParam()).byteValue();
                if(smartMode == 0) { // SMART Mode is off
                // The Byte parameter is the value sent with OP_SET_SMART: 6 here, and 0 in the
                // disable branch.
                addOperation(opList, new OperationDetails(SASPhysicalDrive.OP_SET_SMART,Resource.getString("ADAPTER_OPERATION_9","Enable SMART"),Resource.getString("ADAPTER_OPERATION_9_DESC","Sets SMART event notification to on"), new Byte((byte)6))); // To Enable
                } else { //SMART Mode is ON
                addOperation(opList, new OperationDetails(SASPhysicalDrive.OP_SET_SMART,Resource.getString("ADAPTER_OPERATION_10","Disable SMART"),Resource.getString("ADAPTER_OPERATION_10_DESC","Sets SMART event notification to off"), new Byte((byte)0)));
                }
        }
        return opList;
    }        
    
    private void addOperation(ArrayList opList,OperationDetails opDetails)
    {    	
        try {
            // Check Kernel level Operations
            if((opDetails.getOpcode() & 0x8000) == 0x8000) {
                if(phDevice.isKernelOperationAllowed(opDetails.getOpcode())) {
                    opList.add(opDetails);
                }
            } else {
                // Check the MR level Operations
                if(allowedOp.isOperationAllowed((short)opDetails.getOpcode())) {
                    opList.add(opDetails);
                }
            }
        } catch(Exception ex) { 
        	// The operation is simply not listed
        } 
    }
    
    /**
     * Called to ask if an Operation is allowed or not. This may display any UI
     * necessary and ask user's permission to do the Task !!!
     *
     * @param opId
     * @return true if this operation is allowed !
     */
    public boolean isOperationAllowed(int opId) {
        // Going offline needs two confirmations, the warning and then the backup reminder.
        // Cancelling either one refuses the operation.
        if(opId == SASPhysicalDrive.OP_MAKE_OFFLINE) {
            if (!CustomMsgBox.confirm(Resource.getString("MSG_PDOFFLINE_CONFIRM","Warning : This will make the Physical Drive Offline ! Are you sure ?"))) {
                return false;
            }
            if(!CustomMsgBox.confirm(Resource.getString("MSG_DATA_BAKUP","It is advisable to backup data before this operation . Are you ready ?"),2)) {
                return false;
            }
        }
        if(opId == SASPhysicalDrive.OP_MARK_MISSING) {
            if (!CustomMsgBox.confirm(Resource.getString("MSG_PDMISSING_CONFIRM","Warning : This will mark the Physical Drive as Missing ! Are you sure ?"))) {
                return false;
            }
        }
        if(opId == SASPhysicalDrive.OP_REMOVE_HOT_SPARE) {
            if (!CustomMsgBox.confirm(Resource.getString("MSG_PDREMOVEHSP_CONFIRM","Warning : This will remove the hotspare drive ! Are you sure ?"))) {
                return false;
            }
        }
       // Operations not listed here are allowed without asking.
       if(opId == SASPhysicalDrive.OP_START_REBUILD) {
            if (!CustomMsgBox.confirm(Resource.getString("MSG_PDREBUILD_CONFIRM","Warning : This will rebuild the Physical Drive ! Are you sure ?"))) {
                return false;
            }
        }
        return true;
    }
        
    /**
     * Called to issue an Operation
     *
     * @param op
     */
    public void issueOperation(OperationDetails op)
	{
        try {
            // The screen is marked busy during the call. The finally block restores it even when a
            // catch returns early.
            VivaldiStartupDialog.mainScreen.busy();
            phDevice.fireOperation(op);
        }
        catch (VKOperationFailedException ex) {
        	// Only dedicated hotspare failures get a message built from the error code; every
        	// other opcode uses the generic error dialog.
        	switch(op.getOpcode())
        	{
        		case SASPhysicalDrive.OP_DEDICATED_HOT_SPARE:
        			new CustomMsgBox(Resource.getString("MSG_DEDICATEDHSP_FAILED","Can not make dedicated hotspare : Error Code : ")+"0x"+ex.GetErrorCode());
                break;
        		default:        		
        			CustomMsgBox.errorMsg(ex);
        	}	
            ex.printStackTrace();
            return;
        }
        catch(Exception ex) { 
            // Failures other than VKOperationFailedException are shown with the exception message
            // only.
            new CustomMsgBox(Resource.getString("MSG_OPERATION_ERROR", "Operation failed : ") + ex.getMessage());
            ex.printStackTrace();
            return;
        }
        finally {
            VivaldiStartupDialog.mainScreen.ready();
        }
    }
    
    /**
     * Called to get the progress of an Operation performed on the object
     *
     * @return ProgressInfo
     *
     * @see ProgressInfo
     */
    public ProgressInfo getProgressInfo() throws Exception {
        // Fire the getProgress operation
        OperationDetails op = new OperationDetails(SASPhysicalDrive.OP_GET_PROGRESS,null);
        phDevice.fireOperation(op);
        MR_PD_PROGRESS prog = (MR_PD_PROGRESS)op.getParam();
        ProgressInfo info = new ProgressInfo();
        
        // Only one activity is reported, checked in the order clear, patrol read, rebuild. The
        // first one flagged active wins.
        if(prog.getactive_MR_PD_PROGRESS().getclear() == 1) {
            info.value = prog.getclear().getprogress();
            info.text = Resource.getString("OPERATION_CLEAR_TEXT","Clear");
            // -1 marks that the GUI has no start or abort operation to offer for this activity.
            info.abortOpCode = -1; // No Operation
            info.opCode = -1 ; // No Operation
            info.elapsedSecs = prog.getclear().getelapsedSecs();
            info.estimatedSecs = prog.getclear().getEstimatedSecs();
            return info;
        }
        
        if(prog.getactive_MR_PD_PROGRESS().getpatrol() == 1) {
            info.value = prog.getpatrol().getprogress();
            info.text = Resource.getString("OPERATION_PATROLREAD_TEXT","Patrol Read");
            info.opCode = -1; // No Operation
            info.abortOpCode = -1; // No Operation abort
            info.elapsedSecs = prog.getpatrol().getelapsedSecs();
            info.estimatedSecs = prog.getpatrol().getEstimatedSecs();
            return info;
        }
        
        if(prog.getactive_MR_PD_PROGRESS().getrbld() == 1) {
            // Rebuild is the only reported activity that the GUI can restart and abort.
            info.opCode = SASPhysicalDrive.OP_START_REBUILD;
            info.value = prog.getrbld().getprogress();
            info.text = Resource.getString("OPERATION_REBUILD_TEXT","Rebuild");
            info.abortOpCode = SASPhysicalDrive.OP_ABORT_REBUILD;
            info.elapsedSecs = prog.getrbld().getelapsedSecs();
            info.estimatedSecs = prog.getrbld().getEstimatedSecs();
            return info;
        }
                  
        // Callers must treat this exception as "nothing in progress" rather than as a failure.
        throw new Exception("No Progress");        
    }
    
    /**
     * Called to get the Properties of an Object
     *
     * @return List of properties
     *
     * @see PropertyInfo
     */
    public ArrayList getPropertyList() {
        ArrayList propList = new ArrayList();
        PropertyInfo infoProductID = new PropertyInfo();
        infoProductID.name = Resource.getString("PROPERTY_PRODUCTINFO_TEXT","Product Info");
        infoProductID.value = phDevice.getProductInfo();
        infoProductID.description = Resource.getString("PROPERTY_PRODUCTINFO_TEXT","Product Info");
        propList.add(infoProductID);
        
        PropertyInfo infoVendorInfo = new PropertyInfo();
        infoVendorInfo.name = Resource.getString("PROPERTY_VENDORINFO_TEXT","Vendor ID");
        infoVendorInfo.value = phDevice.getVendorInfo();
        infoVendorInfo.description = Resource.getString("PROPERTY_VENDORINFO_TEXT","Vendor ID");
        propList.add(infoVendorInfo);
        
        PropertyInfo infoRevisionLevel = new PropertyInfo();
        infoRevisionLevel.name = Resource.getString("PROPERTY_REVLEVEL_TEXT","Revision Level");
        infoRevisionLevel.value = phDevice.getProductRevisionLevel();
        infoRevisionLevel.description = Resource.getString("PROPERTY_REVLEVEL_TEXT","Revision Level");
        propList.add(infoRevisionLevel);
        
        PropertyInfo infocoercedSize = new PropertyInfo();
        infocoercedSize.name = Resource.getString("PROPERTY_COERCEDSIZE_TEXT","Coerced Size");
        // Sizes come from the pdInfo snapshot, which is only refreshed when an event arrives in
        // update.
        infocoercedSize.value = KernelConstants.BLK2MB(pdInfo.getcoercedSize()) + " MB";
        infocoercedSize.description = Resource.getString("PROPERTY_COERCEDSIZE_TEXT","Coerced Size");
        propList.add(infocoercedSize);
        
        PropertyInfo infodeviceId = new PropertyInfo();
        infodeviceId.name = Resource.getString("PROPERTY_DEVICEID_TEXT","Device ID");
        infodeviceId.value = phDevice.getDeviceId() + "";
        infodeviceId.description = Resource.getString("PROPERTY_DEVICEID_TEXT","Device ID");
        propList.add(infodeviceId);
        
        PropertyInfo infomediaErrCount = new PropertyInfo();
        infomediaErrCount.name = Resource.getString("PROPERTY_MEDIACOUNT_TEXT","Media Error Count");
        infomediaErrCount.value = pdInfo.getmediaErrCount() + "";
        infomediaErrCount.description = Resource.getString("PROPERTY_MEDIACOUNT_TEXT","Media Error Count");
        propList.add(infomediaErrCount);
        
        PropertyInfo infopdState = new PropertyInfo();
        infopdState.name = Resource.getString("PROPERTY_PDSTATE_TEXT","Physical Drive State");
        infopdState.value = getState();
        infopdState.description = Resource.getString("PROPERTY_PDSTATE_TEXT","Physical Drive State");
        propList.add(infopdState);
        
        PropertyInfo infopdType = new PropertyInfo();
        infopdType.name = Resource.getString("PROPERTY_PDTYPE_TEXT","Physical Drive Type");
        
        // Drive type codes are 1 SCSI, 2 SAS, 3 SATA and 4 Fibre Channel, matching the icon
        // selection. Anything else is shown as Unknown.
        switch(phDevice.getDriveType()) {
            case 4 : infopdType.value = Resource.getString("PDTYPE_FC","Fibre Channel");
                break;
            case 2 : infopdType.value = Resource.getString("PDTYPE_SAS","SAS");
                break;
            case 1 : infopdType.value = Resource.getString("PDTYPE_SCSI","SCSI");
                break;
            case 3 : infopdType.value = Resource.getString("PDTYPE_SATA","SATA");
                break;
            default: infopdType.value = Resource.getString("PDTYPE_UNKNOWN","Unknown");
        }
        
        infopdType.description = Resource.getString("PROPERTY_PDTYPE_TEXT","Physical Drive Type");
        propList.add(infopdType);

        // Now the slot number
        // Check Supported
        if(phDevice.getInformation().getslotNumber() != 0xFF) {
            // Slot Number Supported
            PropertyInfo infoSlotNumber = new PropertyInfo();
            infoSlotNumber.name = Resource.getString("PROPERTY_SLOT_NUMBER","Slot Number");
            infoSlotNumber.value = "" + phDevice.getInformation().getslotNumber();
            infoSlotNumber.description = infoSlotNumber.name;
            propList.add(infoSlotNumber);
        }
        PropertyInfo infopredFailCount = new PropertyInfo();
        infopredFailCount.name = Resource.getString("PROPERTY_PREDFAILCOUNT_TEXT","Pred Fail Count");
        infopredFailCount.value = pdInfo.getpredFailCount() + "";
        infopredFailCount.description = Resource.getString("PROPERTY_PREDFAILCOUNT_TEXT","Pred Fail Count");
        propList.add(infopredFailCount);
        
        PropertyInfo inforawSize = new PropertyInfo();
        inforawSize.name = Resource.getString("PROPERTY_RAWSIZE_TEXT","Raw Size");
        inforawSize.value = KernelConstants.BLK2MB(pdInfo.getrawSize()) + " MB";
        inforawSize.description = Resource.getString("PROPERTY_RAWSIZE_TEXT","Raw Size");
        propList.add(inforawSize);
        
        // SCSI Device Type Property
        PropertyInfo infoscsiDevType = new PropertyInfo();
        infoscsiDevType.name = Resource.getString("PROP_SCSIDEVTYPE_TEXT","SCSI Device Type");
        int devType = pdInfo.getscsiDevType();        
        // For device types other than 5, 0 and 8, the value is left unset, but the property is
        // still added.
        if(devType == 5) {
            infoscsiDevType.value = Resource.getString("DEV_CDROM_TEXT","CDROM");
        } else if(devType == 0) {
            infoscsiDevType.value = Resource.getString("DEV_DIRECT_TEXT","Disk");
        } else if(devType == 8) {
            infoscsiDevType.value = Resource.getString("DEV_TAPE_TEXT","TAPE");
        }            
        infoscsiDevType.description = Resource.getString("PROP_SCSIDEVTYPE_TEXT","SCSI Device Type");
        propList.add(infoscsiDevType);
        // Now access all the SAS Addresses
        int sasAddrCount = pdInfo.getpathInfo_MR_PD_INFO().getcount();
        for(int j=0;j<sasAddrCount;j++) {
            PropertyInfo infoSASAddress = new PropertyInfo();
            infoSASAddress.name = Resource.getString("PROP_PDSASADDR_TEXT","SAS Address") + " " + j;
            // The reported count can exceed the addresses actually present. Those extra indices
            // are still listed, with an empty value, so the numbering stays continuous.
            if(j < pdInfo.getpathInfo_MR_PD_INFO().getsasAddr().length) {
                // Matching Index, Since we might not now all the SAS addresses ...
                // So we must access only those index which is present in the MR_PD_INFO ...
                infoSASAddress.value = "0x" + Long.toHexString(pdInfo.getpathInfo_MR_PD_INFO().getsasAddr()[j]).toUpperCase();
            } else {
                infoSASAddress.value = "";
            }
            
            infoSASAddress.description = infoSASAddress.name;
            propList.add(infoSASAddress);
        }

        return propList;
    }
    
    /**
     * Called to handle the AEN and to notify the GUI of updated data
     *
     * @param o Notifying object
     * @param arg Argument passed by the notifying object
     */
    public void update(Observable o, Object arg) {
        // The argument must be a NotifyObject carrying an MR_EVT_DETAIL or null, otherwise the
        // casts throw.
        NotifyObject notify = (NotifyObject)arg;
        MR_EVT_DETAIL detail = (MR_EVT_DETAIL)notify.getNotifyObject();
        if(detail != null) {
            System.out.println("PDHelper Received AEN : " + new String(detail.getdescription()).trim());
        }
        // Kernel event codes are offset by 8192
        int eventCode = notify.getNotifyCode() - 8192;
        // Update the information on Physical Drive Info 
        pdInfo = phDevice.getInformation();
        switch(eventCode) {
            // These events are also forwarded to the adapter helper, and both the physical and
            // logical trees are repainted.
            case 91 :
            case 112 :
            case 114 :
            case 115 :
                parent.notifyMethod(arg);
                VivaldiStartupDialog.mainScreen.getPhysicalTree().repaint(); // Repaint the tree also
                VivaldiStartupDialog.mainScreen.getLogicalTree().repaint();
                break;
            default :
                break;
        }
        
        // Observable ignores notifyObservers unless setChanged was called first.
        setChanged();
        notifyObservers(arg);
    }
    
    /**
     * Called to get the Parent of this object
     *
     * @return Parent
     */
    public GUIHelperInterface getParent() {
        return parent;
    }
    
    public Vector getUsageDetails() 
    {
       try 
       {
    	   // Any failure yields null, so callers must handle a null layout.
    	   return phDevice.getGraphicalLayoutInformation();
       }
       catch (VKOperationFailedException failedEx) 
       {
           return null;
       }                                                      
       catch(Exception ex) 
       { 
           return null;
       }                                                      
    }
    
    public int getEnclosureID() 
    {
        return enclosureID;
    }
    // The following routines are implemented to get the Status Icon
    public int getStatus() 
	{
        // The status is the raw drive state code; nothing is cached here.
        return phDevice.getState();        
    }
    // The following routines are implemented to get the Status Icon
    public void setStatus(int stat) 
	{
        // The status is taken from the drive state, nothing to store
    }
    /**
     * Only failed, offline and unconfigured-bad drives get a status icon; every other state
     * returns null.
     */
    public String getStatusIcon() 
    {       
        switch (phDevice.getState()) {
            case SASPhysicalDrive.STATE_FAILED : return Resource.getString("FAILED_IMAGE", "failed.jpg"); 
            case SASPhysicalDrive.STATE_OFFLINE : return Resource.getString("FAILED_IMAGE", "failed.jpg"); 
            case SASPhysicalDrive.STATE_UNCONFIGURED_BAD : return Resource.getString("FAILED_IMAGE", "failed.jpg"); 
            default : return null;
        }        
    }
    
}
