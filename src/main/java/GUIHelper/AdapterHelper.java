/*
 * Wraps one storage controller object for the GUI and exposes it as a tree node with text, icons,
 * status, a property table and a menu of operations. On construction and on each hot-plug event it
 * rebuilds child helper arrays for physical drives, logical drives, physical and virtual
 * enclosures, ports, arrays, the battery backup unit, CD-ROMs and tapes. These arrays can then be
 * filtered by adapter port or by having no port. Controller events arrive through the
 * Observable/Observer pair: each non-null event refreshes either the whole child set or the cached
 * controller info, then is forwarded to this helper's own observers. Firmware flashing reads the
 * version from the chosen image file and asks the user to confirm before firing the operation.
 */
package GUIHelper;

import GUI.VivaldiStartupDialog;

import KernelExceptions.VKOperationFailedException;

import KernelServices.NotifyObject;

import RalviNex.ConfigurationHelpers.BaseConfigEngine;
import RalviNex.ConfigurationHelpers.ConfigEngine;
import RalviNex.ConfigurationHelpers.ConfigurationNotAllowedException;
import RalviNex.ConfigurationHelpers.IRConfigHelper.IRConfigEngine;
import RalviNex.ConfigurationHelpers.IlligalConfigOperationException;
import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_CTRL_INFO;
import RalviNex.LibraryAPI.StoreLib.MR_CTRL_PROP;
import RalviNex.LibraryAPI.StoreLib.MR_EVT_DETAIL;
import RalviNex.LibraryAPI.StoreLib.MR_FLASH_COMP_INFO;
import RalviNex.LibraryAPI.StoreLib.deviceInterface_MR_CTRL_INFO;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASAdapter.SASBatteryBackUp;
import RalviNex.SASLogical.SASArray;
import RalviNex.SASLogical.SASLogicalDrive;
import RalviNex.SASPhysical.SASCDROM;
import RalviNex.SASPhysical.SASEnclosure;
import RalviNex.SASPhysical.SASPhysicalDrive;
import RalviNex.SASPhysical.SASTape;
import RalviNex.SASServer;

import Services.NetworkToJavaConverter;

import Utils.CustomMsgBox;
import Utils.Resource;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Observable;

/**
 * Is both an Observer of the wrapped adapter (update is registered in the constructor) and an
 * Observable that child views subscribe to, so events fan out from the adapter through this helper
 * to the GUI.
 */
public class AdapterHelper extends Observable implements GUIHelperInterface {

    /**
     * The controller device object that every query and operation is delegated to; set once in the
     * constructor.
     */
    private SASAdapter adapter;
    /**
     * Controller properties cached from the last getAdapterProperties call; the rate, alarm, cache
     * flush, coercion and cluster rows of the property list read from here.
     */
    private MR_CTRL_PROP adapterProperties;
    /**
     * Controller information cached by getAdapterProperties; the capability flags, PCI ids, image
     * components and sizes shown in the property list come from this snapshot, not from a live
     * query.
     */
    private MR_CTRL_INFO adapterInfo;
    private ServerObjectHelper parent;
    /**
     * Status code compared against the STATUS_* constants in getStatusIcon; starts at 0 and only
     * changes through setStatus.
     */
    private int status = 0;
    /**
     * Child helper arrays stay null until their create method runs, which init does from the
     * constructor. After a create call each holds a zero-length array when the adapter reports no
     * such device.
     */
    private PhysicalDriveHelper[] pdHelpers = null;
    private LogicalDriveHelper[] ldHelpers = null;
    private EnclosureHelper[] encHelpers = null;
    /**
     * Starts as an empty array rather than null, so getVirtualEnclosures never returns null before
     * createEnclosures(true) runs.
     */
    private EnclosureHelper[] virtualEncHelpers = new EnclosureHelper[0];
    private ArrayHelper[] arrayHelpers = null;
    private BBUHelper bbuHelper = null;
    private PortHelper[] portHelpers = null;
    private CDROMHelper[] cdromHelper = null;
    private TapeHelper[] tapeHelper = null;

    /**
     * Builds every child helper before caching controller info, and registers as an observer of
     * the adapter only at the end, so events are forwarded only to a helper whose arrays and
     * cached info are already filled.
     */
    public AdapterHelper(SASAdapter ad, ServerObjectHelper serv) {
        adapter = ad;
        parent = serv;
        init();
        getAdapterProperties();
        ad.addObserver(this);
    }

    /**
     * Returns the wrapped adapter; callers cast it back to SASAdapter where they need controller
     * calls.
     */
    public ISASObject getDeviceObject() {
        return adapter;
    }

    /**
     * Node label, e.g. the resource text "Controller" followed by a space and the adapter's
     * display id.
     */
    public String getText() {
        return
                Resource.getString("ADAPTER_TEXT", "Controller") + " "
                + adapter.getDisplayID();
    }

    public String toString() {
        return getText();
    }

    public String getDescription() {
        return getText();
    }

    public byte getType() {
        return TYPE_ADAPTER;
    }

    public String getIcon() {
        return Resource.getString("ADAPTER_IMAGE", "controller_standard.jpg");
    }

    /**
     * Maps the status field to an icon resource. Any value other than degraded, failed or
     * needs-attention, including the initial 0, returns null, so no status overlay is drawn.
     */
    public String getStatusIcon() {
        if (status == STATUS_DEGRADED) {
            return Resource.getString("DEGRADED_IMAGE", "degraded.jpg");
        } else if (status == STATUS_FAILED) {
            return Resource.getString("FAILED_IMAGE", "failed.jpg");
        } else if (status == STATUS_NEEDS_ATTENTION) {
            return Resource.getString("NEEDS_ATTENTION_IMAGE", "needatn.jpg");
        } else {
            return null;
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * Stores the code without checking it; an unknown value simply yields no status icon.
     */
    public void setStatus(int stat)
    {
        status=stat;
    }

    /**
     * Builds the operation menu afresh on each call. Every candidate goes through addOperation, so
     * the adapter decides which entries actually appear, and the order of these calls is the order
     * of the menu.
     */
    public ArrayList getOperationList() {
        ArrayList opList = new ArrayList();

        // The first numeric argument is the opcode that isOperationAllowed and issueOperation
        // test; all opcodes here except the SMART one are below 0x8000.
        addOperation(opList, new OperationDetails(
                8,
                Resource.getString("ADAPTER_OPERATION_1", "Enable Alarm"),
                Resource.getString("ADAPTER_OPERATION_1_DESC",
                "Sets controller alarm to on to alert user when the controller "
                + "encounters an abnormal condition by an audible tone"), null));
        addOperation(opList, new OperationDetails(
                9,
                Resource.getString("ADAPTER_OPERATION_2", "Disable Alarm"),
                Resource.getString("ADAPTER_OPERATION_2_DESC",
                "Sets the audible controller alarm option to off"), null));
        addOperation(opList, new OperationDetails(
                10,
                Resource.getString("ADAPTER_OPERATION_3", "Silence Alarm"),
                Resource.getString("ADAPTER_OPERATION_3_DESC",
                "Temporarily quiets the controller alarm for the current event"), null));
        // Opcode 3 is the one issueOperation treats as a firmware flash: it checks the image
        // version first and shows a reboot notice afterwards.
        addOperation(opList, new OperationDetails(
                3,
                Resource.getString("ADAPTER_OPERATION_4", "Flash Firmware"),
                Resource.getString("ADAPTER_OPERATION_4_DESC",
                "Updates controller firmware with a specified firmware image"), Boolean.TRUE));

        addOperation(opList, new OperationDetails(
                16,
                Resource.getString("ADAPTER_OPERATION_5", "Set Patrol Read Properties"),
                Resource.getString("ADAPTER_OPERATION_5_DESC",
                "Sets patrol read options for configured physical drives"), Boolean.TRUE));
        addOperation(opList, new OperationDetails(
                17,
                Resource.getString("ADAPTER_OPERATION_6", "Start Patrol Read"),
                Resource.getString("ADAPTER_OPERATION_6_DESC",
                "Starts patrol read operation on the selected physical drives"), null));
        addOperation(opList, new OperationDetails(
                18,
                Resource.getString("ADAPTER_OPERATION_7", "Stop Patrol Read"),
                Resource.getString("ADAPTER_OPERATION_7_DESC",
                "Stops the current patrol read operation"), null));
        addOperation(opList, new OperationDetails(
                2,
                Resource.getString("ADAPTER_OPERATION_8", "Set Adjustable Task Rates"),
                Resource.getString("ADAPTER_OPERATION_8_DESC",
                "User configurable task rate priorities for controller operations (0%-100%)"), Boolean.TRUE));
		// Reads the system type from the parent server object; the cast assumes the adapter's
		// parent is a SASServer.
		byte sysType = ((SASServer) adapter.parent()).getInformation().getSystemType();				
		// The SMART toggle is offered only for this exact pairing of OEM type and system type; any
		// other combination leaves the menu without it.
		if (VivaldiStartupDialog.OEM_TYPE == 2561 && sysType == 4)
		{
			try {
				// The current SMART mode picks which of the two entries is shown; if reading it
				// throws VKOperationFailedException, the exception is swallowed and no SMART entry
				// is added.
				byte smartMode=adapter.getSMARTMode();
				// Mode 1 offers the "Enable" entry with parameter byte 0; any other mode offers
				// "Disable" with parameter byte 1. Both use opcode 33282, which is 0x8202, so
				// addOperation routes it to the kernel-operation check.
				if(smartMode == 1)
				{
					addOperation(opList, new OperationDetails(
							33282,
							Resource.getString("ADAPTER_OPERATION_9", "Enable SMART"),
							Resource.getString("ADAPTER_OPERATION_9_DESC",
							"Sets SMART event notification to on"),new Byte((byte)0)));	
				}
				else
				{
					addOperation(opList, new OperationDetails(
							33282,
							Resource.getString("ADAPTER_OPERATION_10", "Disable SMART"),
							Resource.getString("ADAPTER_OPERATION_10_DESC",
							"Sets SMART event notification to off"),new Byte((byte)1)));				
				}
			} 
			catch (VKOperationFailedException ex) {
			}
		}
        // Entries the adapter rejects are absent, so the list may be empty.
        return opList;
    }

    /**
     * Adds the entry only when the adapter permits the opcode. It never asks the user, unlike
     * isOperationAllowed, because it runs just to build the menu.
     */
    private void addOperation(ArrayList opList, OperationDetails opDetails) {
        // opcodes with the 0x8000 bit set are kernel operations
        if ((opDetails.getOpcode() & 0x8000)
                == 0x8000) {
            if (adapter.isKernelOperationAllowed(opDetails.getOpcode())) {
                opList.add(opDetails);
            }
        } else {
            // Non-kernel opcodes are narrowed to a byte, so only their low 8 bits reach the
            // adapter; every plain opcode used in getOperationList (2, 3, 8, 9, 10, 16, 17, 18)
            // fits in that range unchanged.
            if (adapter.isOperationAllowed((byte) opDetails.getOpcode())) {
                opList.add(opDetails);
            }
        }
    }

    /**
     * Called before an operation runs. For opcodes 2 and 17 it first shows a warning with a
     * confirmation box, and declining returns false without consulting the adapter. Otherwise the
     * answer comes from the adapter, using the same 0x8000 split as addOperation.
     */
    public boolean isOperationAllowed(int opId) {
        String msg = null;

        // Only these two opcodes carry a warning; every other opcode leaves msg null and skips the
        // dialog.
        switch (opId) {
            case 2:
                msg = Resource.getString("MSG_SET_CONTROLLER_PROP",
                        "Warning : This will set controller properties. ");
                break;
            case 17:
                msg = Resource.getString("MSG_START_PATROLREAD",
                        "Warning : This will start Patrol Read operation. ");
                break;
            default:
                msg = null;
        }
        if (msg != null) {
            if (!CustomMsgBox.confirm(msg + Resource.getString("MSG_CONFIRM", "Are you sure ?"))) {
                return false;
            }
        }

        // 33282 & 0x8000 is 0x8000, so the SMART toggle takes the kernel branch; opcode 17 takes
        // the byte branch.
        if ((opId & 0x8000) == 0x8000) {
            return adapter.isKernelOperationAllowed(opId);
        } else {
            return adapter.isOperationAllowed((byte) opId);
        }
    }

    /**
     * Runs an operation with the main screen marked busy. A firmware flash on a non-IR adapter is
     * first validated against the image file and confirmed by the user; returning early skips the
     * operation entirely.
     */
    public void issueOperation(OperationDetails op) {
        // IR adapters skip the version check and confirmation and go straight to fireOperation.
        if (op.getOpcode() == 3
                && adapter.getAdapterType() != SASAdapter.ADAPTER_SAS_IR) {
            String version = null;
            // Finds the running firmware version from the cached controller info: the first image
            // component whose trimmed name equals "APP".
            MR_FLASH_COMP_INFO[] imageComp = adapterInfo.getimageComponent_MR_CTRL_INFO();
            for (int i = 0; i < imageComp.length; i++) {
                if (new String(imageComp[i].getname()).trim().equals(FW_FILE_HEADER_NAME)) {
                    version = new String(imageComp[i].getversion()).trim();
                    break;
                }
            }
            // For a flash the operation parameter must be the image file path as a String; it is
            // split into parent directory and file name because getFWVersionFromFile takes them
            // separately.
            String fwFileName = (String) op.getParam();
            File fwFile = new File(fwFileName);
            String dirname = fwFile.getParent();
            String filename = fwFile.getName();
            String fwversion = getFWVersionFromFile(dirname, filename);
            // NUL bytes in the version read from the file become spaces for the confirmation text,
            // while the emptiness test below uses the original string.
            String newVersion = fwversion.replace('\0', ' ');
            // An empty version means no recognised "APP" header was found, or reading failed; the
            // user is told the file is invalid and nothing is flashed.
            if (fwversion.trim().length() == 0) {
                new CustomMsgBox(Resource.getString("MSG_INVALID_FILETYPE",
                        "This is not a valid FW File !"));
                return;
            }
            // The confirmation shows both the current and the new version; cancelling returns
            // before the busy cursor is set.
            if (!CustomMsgBox.confirm(Resource.getString("MSG_FLASHFW_CONFIRM",
                    "Warning : This will flash the controller firmware ! Current firmware version is ")
                    + version + "\n " + Resource.getString("MSG_NEW_VERSION", "and the new version is ")
                    + newVersion + " " + Resource.getString("MSG_CONFIRM", "Are you sure ?"))) {
                return;
            }
        }
        // The finally block always restores the main screen to ready, even when fireOperation
        // throws.
        try {
            VivaldiStartupDialog.mainScreen.busy();
            adapter.fireOperation(op);
            // The reboot notice appears only when fireOperation returned normally for opcode 3; a
            // thrown exception skips it.
            if (op.getOpcode() == 3) {
                new CustomMsgBox(Resource.getString("MSG_FW_REBOOT",
                        "You must reboot the system to bring the firmware in effect"));
            }
        } catch (VKOperationFailedException ex) {
            // Kernel operation failures get the dedicated error dialog; any other exception shows
            // its message appended to a generic "Operation failed" text. Both are also printed to
            // the console.
            CustomMsgBox.errorMsg(ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            new CustomMsgBox(Resource.getString("MSG_OPERATION_ERROR", "Operation failed : ") + ex.getMessage());
            ex.printStackTrace();
        } finally {
            VivaldiStartupDialog.mainScreen.ready();
        }
    }

    /**
     * Always throws, so callers must treat a controller node as having no progress to report.
     */
    public ProgressInfo getProgressInfo() throws Exception {
        throw new Exception("No Progress");
    }

    /**
     * Builds the property table from the cached adapterInfo and adapterProperties, so values are
     * only as fresh as the last getAdapterProperties call. Rows appear in a fixed order; many are
     * added only when a hardware-present or operation capability flag is non-zero. IR adapters
     * stop after the firmware rows.
     */
    public ArrayList getPropertyList() {
        ArrayList propList = new ArrayList();

        // The capability flag in adapterInfo decides whether the row appears, but the shown value
        // comes from adapterProperties; the patrol, reconstruction, BGI and consistency-check rate
        // rows below follow the same pattern.
        if (adapterInfo.getadapterOperations_MR_CTRL_INFO().getrbldRate() != 0) {
            PropertyInfo infoReBuildRate = new PropertyInfo();
            infoReBuildRate.name = Resource.getString("PROPERTY_REBUILDRATE_TEXT", "Rebuild Rate");
            infoReBuildRate.value = adapterProperties.getrebuildRate() + "";
            infoReBuildRate.description = Resource.getString("PROPERTY_REBUILDRATE_TEXT", "Rebuild Rate");
            propList.add(infoReBuildRate);
        }

        // The NVRAM size row appears only when the NVRAM present flag is non-zero.
        if (adapterInfo.gethwPresent_MR_CTRL_INFO().getnvram() != 0) {
            PropertyInfo infonvramSize = new PropertyInfo();
            infonvramSize.name = Resource.getString("PROPERTY_NVRAMSIZE_TEXT", "NVRAM Size");
            infonvramSize.value = adapterInfo.getnvramSize() + " KB";
            infonvramSize.description = Resource.getString("PROPERTY_NVRAMSIZE_TEXT", "NVRAM Size");
            propList.add(infonvramSize);
        }

        if (adapterInfo.getadapterOperations_MR_CTRL_INFO().getpatrolRate() != 0) {
            PropertyInfo infopatrolReadRate = new PropertyInfo();
            infopatrolReadRate.name = Resource.getString("PROPERTY_PATROLREADRATE_TEXT",
                    "Patrol Read Rate");
            infopatrolReadRate.value = adapterProperties.getpatrolReadRate() + "";
            infopatrolReadRate.description = Resource.getString("PROPERTY_PATROLREADRATE_TEXT",
                    "Patrol Read Rate");
            propList.add(infopatrolReadRate);
        }

        PropertyInfo infoproductName = new PropertyInfo();
        infoproductName.name = Resource.getString("PROPERTY_PRODUCTNAME_TEXT", "Product Name");
        // zeroTrim is used on these fixed-width byte fields so trailing padding does not show in
        // the table.
        infoproductName.value = Resource.zeroTrim(adapterInfo.getproductName());
        infoproductName.description = Resource.getString("PROPERTY_PRODUCTNAME_TEXT",
                "Product Name");
        propList.add(infoproductName);

        if (adapterInfo.getadapterOperations_MR_CTRL_INFO().getreconRate() != 0) {
            PropertyInfo inforeconRate = new PropertyInfo();
            inforeconRate.name = Resource.getString("PROPERTY_RECONRATE_TEXT",
                    "Reconstruction Rate");
            inforeconRate.value = adapterProperties.getreconRate() + "";
            inforeconRate.description = Resource.getString("PROPERTY_RECONRATE_TEXT",
                    "Reconstruction Rate");
            propList.add(inforeconRate);
        }

        PropertyInfo infoserialNo = new PropertyInfo();
        infoserialNo.name = Resource.getString("PROPERTY_SERIALNO_TEXT", "Serial No");
        infoserialNo.value = Resource.zeroTrim(adapterInfo.getserialNo());
        infoserialNo.description = Resource.getString("PROPERTY_SERIALNO_TEXT", "Serial No");
        propList.add(infoserialNo);

        PropertyInfo infosubVendorID = new PropertyInfo();
        infosubVendorID.name = Resource.getString("PROPERTY_SUBVENDORID_TEXT", "SubVendor ID");
        // A 4-byte scratch buffer is zeroed, then the unsigned 16-bit id is written into it, so
        // byteArrayToInt yields a non-negative int formatted as hex with a "0x" prefix.
        byte[] val = new byte[4];
        NetworkToJavaConverter.intToByteArray(0, val);
        NetworkToJavaConverter.unsignedShortTobyteArray(
                adapterInfo.getpci_MR_CTRL_INFO().getsubVendorId(), val, 0);
        infosubVendorID.value = "0x"
                + Integer.toHexString(NetworkToJavaConverter.byteArrayToInt(val)) + "";
        infosubVendorID.description = Resource.getString("PROPERTY_SUBVENDORID_TEXT",
                "SubVendor ID");
        propList.add(infosubVendorID);

        PropertyInfo infovendorID = new PropertyInfo();
        infovendorID.name = Resource.getString("PROPERTY_VENDORID_TEXT", "Vendor ID");
        // The same buffer is reused for the vendor id, so it is cleared again first; otherwise
        // bytes left from the subvendor id could leak into the result.
        NetworkToJavaConverter.intToByteArray(0, val);
        NetworkToJavaConverter.unsignedShortTobyteArray(
                adapterInfo.getpci_MR_CTRL_INFO().getvendorId(), val, 0);
        infovendorID.value = "0x"
                + Integer.toHexString(NetworkToJavaConverter.byteArrayToInt(val)) + "";
        infovendorID.description = Resource.getString("PROPERTY_VENDORID_TEXT", "Vendor ID");
        propList.add(infovendorID);

        // The alarm-enabled row is shown only when alarm hardware is present; the alarm-present
        // row further down is always shown.
        if (adapterInfo.gethwPresent_MR_CTRL_INFO().getalarm() != 0) {
            PropertyInfo infoalarmEnable = new PropertyInfo();
            infoalarmEnable.name = Resource.getString("PROPERTY_ALARMENABLE_TEXT", "Alarm Enabled");
            // Any non-zero char counts as enabled.
            if (adapterProperties.getalarmEnable() != '\0') {
                infoalarmEnable.value = Resource.getString("PROPERTY_YES_TEXT", "Yes");
            } else {
                infoalarmEnable.value = Resource.getString("PROPERTY_NO_TEXT", "No");
            }
            infoalarmEnable.description = Resource.getString("PROPERTY_ALARMENABLE_TEXT",
                    "Alarm Enabled");
            propList.add(infoalarmEnable);
        }

        if (adapterInfo.getadapterOperations_MR_CTRL_INFO().getbgiRate() != 0) {
            PropertyInfo infobgiRate = new PropertyInfo();
            infobgiRate.name = Resource.getString("PROPERTY_BGIRATE_TEXT", "BGI Rate");
            infobgiRate.value = adapterProperties.getbgiRate() + "";
            infobgiRate.description = Resource.getString("PROPERTY_BGIRATE_TEXT", "BGI Rate");
            propList.add(infobgiRate);
        }

        PropertyInfo infocacheFlushInterval = new PropertyInfo();
        infocacheFlushInterval.name = Resource.getString("PROPERTY_CACHEFLUSHINTERVAL_TEXT",
                "Cache Flush Interval");
        infocacheFlushInterval.value = adapterProperties.getcacheFlushInterval() + " sec";
        infocacheFlushInterval.description = Resource.getString("PROPERTY_CACHEFLUSHINTERVAL_TEXT",
                "Cache Flush Interval");
        propList.add(infocacheFlushInterval);

        if (adapterInfo.getadapterOperations_MR_CTRL_INFO().getccRate() != 0) {
            PropertyInfo infoccRate = new PropertyInfo();
            infoccRate.name = Resource.getString("PROPERTY_CCRATE_TEXT", "Consistency Check Rate");
            infoccRate.value = adapterProperties.getccRate() + "";
            infoccRate.description = Resource.getString("PROPERTY_CCRATE_TEXT", "Consistency Check Rate");
            propList.add(infoccRate);
        }

        PropertyInfo infocoercionMode = new PropertyInfo();
        infocoercionMode.name = Resource.getString("PROPERTY_COERCIONMODE_TEXT", "Coercion Mode");
        // Coercion mode 2 shows "1 GB", 1 shows "128 MB", and every other value, including 0,
        // shows "None".
        int coercionMode = adapterProperties.getcoercionMode();
        if (coercionMode == 2) {
            infocoercionMode.value = Resource.getString("COER_MODE_1GB", "1 GB");
        } else if (coercionMode == 1) {
            infocoercionMode.value = Resource.getString("COER_MODE_128MB", "128 MB");
        } else {
            infocoercionMode.value = Resource.getString("COER_MODE_NONE", "None");
        }
        infocoercionMode.description = Resource.getString("PROPERTY_COERCIONMODE_TEXT", "Coercion Mode");
        propList.add(infocoercionMode);

        PropertyInfo infodevicePortCount = new PropertyInfo();
        infodevicePortCount.name = Resource.getString("PROPERTY_DEVICEPORTCOUNT_TEXT", "Device Port Count");
        infodevicePortCount.value = adapterInfo.getdeviceInterface_MR_CTRL_INFO().getportCount() + "";
        infodevicePortCount.description = Resource.getString("PROPERTY_DEVICEPORTCOUNT_TEXT", "Device Port Count");
        propList.add(infodevicePortCount);

        PropertyInfo infodevID = new PropertyInfo();
        infodevID.name = Resource.getString("PROPERTY_DEVID_TEXT", "Device ID");
        infodevID.value = "0x" + Integer.toHexString(adapterInfo.getpci_MR_CTRL_INFO().getdevId()) + "";
        infodevID.description = Resource.getString("PROPERTY_DEVID_TEXT", "Device ID");
        propList.add(infodevID);

        PropertyInfo infohostInterface = new PropertyInfo();
        infohostInterface.name = Resource.getString("PRPOERTY_HOSTINTERFACE_TEXT", "Host Interface");
        // Host types 1 to 4 map to PCIX, PCIE, iSCSI and SAS_3G; any other value shows "Unknown".
        int hostType = adapterInfo.gethostInterface_MR_CTRL_INFO().getHostType();
        switch (hostType) {
            case 1:
                infohostInterface.value = Resource.getString("ADAPTER_TYPE_PCIX", "PCIX");
                break;
            case 2:
                infohostInterface.value = Resource.getString("ADAPTER_TYPE_PCIE", "PCIE");
                break;
            case 3:
                infohostInterface.value = Resource.getString("ADAPTER_TYPE_ISCSI", "iSCSI");
                break;
            case 4:
                infohostInterface.value = Resource.getString("ADAPTER_TYPE_SAS_3G", "SAS_3G");
                break;
            default:
                infohostInterface.value = Resource.getString("ADAPTER_TYPE_UNKNOWN", "Unknown");
                break;
        }
        infohostInterface.description = Resource.getString("PRPOERTY_HOSTINTERFACE_TEXT",
                "Host Interface");
        propList.add(infohostInterface);

        PropertyInfo infohostPortCount = new PropertyInfo();
        infohostPortCount.name = Resource.getString("PROPERTY_HOSTPORTCOUNT_TEXT", "Host Port Count");
        infohostPortCount.value = adapterInfo.gethostInterface_MR_CTRL_INFO().getportCount() + "";
        infohostPortCount.description = Resource.getString("PROPERTY_HOSTPORTCOUNT_TEXT",
                "Host Port Count");
        propList.add(infohostPortCount);

        PropertyInfo infoisAlarmPresent = new PropertyInfo();
        infoisAlarmPresent.name = Resource.getString("PROPERTY_ISALARMPRESENT_TEXT", "Alarm Present");
        if (adapterInfo.gethwPresent_MR_CTRL_INFO().getalarm() != 0) {
            infoisAlarmPresent.value = Resource.getString("PROPERTY_YES_TEXT", "Yes");
        } else {
            infoisAlarmPresent.value = Resource.getString("PROPERTY_NO_TEXT", "No");
        }
        infoisAlarmPresent.description = Resource.getString("PROPERTY_ISALARMPRESENT_TEXT",
                "Alarm Present");
        propList.add(infoisAlarmPresent);

        PropertyInfo infoisBBUPresent = new PropertyInfo();
        infoisBBUPresent.name = Resource.getString("PROPERTY_ISBBUPRESENT_TEXT", "BBU Present");
        // The BBU flag must equal exactly 1 to show "Yes", unlike the other presence flags, which
        // only need to be non-zero. The "No" key differs in case from the other rows, so it may
        // fall back to the default text.
        if (adapterInfo.gethwPresent_MR_CTRL_INFO().getbbu() == 1) {
            infoisBBUPresent.value = Resource.getString("PROPERTY_YES_TEXT", "Yes");
        } else {
            infoisBBUPresent.value = Resource.getString("PROPERTY_No_TEXT", "No");
        }
        infoisBBUPresent.description = Resource.getString("PROPERTY_ISBBUPRESENT_TEXT",
                "BBU Present");
        propList.add(infoisBBUPresent);

        PropertyInfo infoisNVRAMPresent = new PropertyInfo();
        infoisNVRAMPresent.name = Resource.getString("PROPERTY_ISNVRAMPRESENT_TEXT",
                "NVRAM Present");
        if (adapterInfo.gethwPresent_MR_CTRL_INFO().getnvram() != 0) {
            infoisNVRAMPresent.value = Resource.getString("PROPERTY_YES_TEXT", "Yes");
        } else {
            infoisNVRAMPresent.value = Resource.getString("PROPERTY_NO_TEXT", "No");
        }
        infoisNVRAMPresent.description = Resource.getString("PROPERTY_ISNVRAMPRESENT_TEXT",
                "NVRAM Present");
        propList.add(infoisNVRAMPresent);

        // The uncorrectable error count appears for all adapter types when memory is present; the
        // memory size and correctable count are added only after the IR early return below.
        if (adapterInfo.gethwPresent_MR_CTRL_INFO().getmemory() != 0) {
            PropertyInfo infomemUnCorrectableErrorCount = new PropertyInfo();
            infomemUnCorrectableErrorCount.name = Resource.getString("PROPERTY_MEMUNCORRECTABLEERRORCOUNT_TEXT",
                    "UnCorrectable Error Count");
            infomemUnCorrectableErrorCount.value = adapterInfo.getmemUnCorrectableErrorCount() + "";
            infomemUnCorrectableErrorCount.description = Resource.getString("PROPERTY_MEMUNCORRECTABLEERRORCOUNT_TEXT",
                    "UnCorrectable Error Count");
            propList.add(infomemUnCorrectableErrorCount);
        }

        // Lists one backend address per device port, labelled with its index, e.g. 2 ports give
        // "Backend SAS Address 0" and "Backend SAS Address 1".
        deviceInterface_MR_CTRL_INFO devInfo = adapterInfo.getdeviceInterface_MR_CTRL_INFO();
        // Addresses are listed only for a port count from 1 to 8; a count of 0 or of 9 and above
        // adds no address rows.
        if (devInfo.getportCount() > 0 && devInfo.getportCount() < 9) {
            long[] addrList = devInfo.getportAddr();

            for (int i = 0; i < devInfo.getportCount(); i++) {
                PropertyInfo sasAddr = new PropertyInfo();
                sasAddr.name = Resource.getString("PROPERTY_SASADDR_TEXT", "Backend SAS Address")
                        + " " + i;
                sasAddr.description = Resource.getString("PROPERTY_SASADDR_TEXT", "Backend SAS Address")
                        + " " + i;
                // Each 64-bit address is shown in upper-case hex; Long.toHexString treats it as
                // unsigned, so a set top bit does not produce a minus sign.
                sasAddr.value = "0x" + Long.toHexString(addrList[i]).toUpperCase().trim();
                propList.add(sasAddr);
            }
        }

        // All three firmware rows are created up front but filled only if a matching component is
        // found, so a row may be added with a null value.
        if (adapterInfo.gethwPresent_MR_CTRL_INFO().getflash() != 0) {
            PropertyInfo infoFWVersion = new PropertyInfo();
            infoFWVersion.name = Resource.getString("PROPERTY_FWVERSION_TEXT", "Firmware Version");
            infoFWVersion.description = Resource.getString("PROPERTY_FWVERSION_TEXT", "Firmware Version");
            PropertyInfo infoFWBuildDate = new PropertyInfo();
            infoFWBuildDate.name = Resource.getString("PROPERTY_FWBUILDTIME_TEXT", "Firmware Build Time");
            infoFWBuildDate.description = Resource.getString("PROPERTY_FWBUILDTIME_TEXT", "Firmware Build Time");
            PropertyInfo infoBiosVersion = new PropertyInfo();
            infoBiosVersion.name = Resource.getString("PROPERTY_BIOSVERSION_TEXT", "BIOS Version");
            infoBiosVersion.description = Resource.getString("PROPERTY_BIOSVERSION_TEXT", "BIOS Version");
            // The loop bound is the smaller of the array length and the reported component count,
            // which keeps the index inside the array when the count exceeds it.
            MR_FLASH_COMP_INFO[] imageComp = adapterInfo.getimageComponent_MR_CTRL_INFO();
            int imageCount = Math.min(imageComp.length,
                    adapterInfo.getimageComponentCount());
            // "APP" fills the firmware version and build date and time (date and time joined by
            // two spaces); "BIOS" fills the BIOS version. A later match of the same name
            // overwrites an earlier one.
            for (int i = 0; i < imageCount; i++) {
                if (Resource.zeroTrim(imageComp[i].getname()).equals("APP")) {

                    infoFWVersion.value = Resource.zeroTrim(imageComp[i].getversion());
                    infoFWBuildDate.value = Resource.zeroTrim(imageComp[i].getbuildDate()) + "  "
                            + Resource.zeroTrim(imageComp[i].getbuildTime());
                } else if (Resource.zeroTrim(imageComp[i].getname()).equals("BIOS")) {
                    infoBiosVersion.value = Resource.zeroTrim(imageComp[i].getversion());
                }
            }
            propList.add(infoBiosVersion);
            propList.add(infoFWVersion);
            propList.add(infoFWBuildDate);
        }
        // IR adapters get no flash size, memory size, correctable error count or cluster rows.
        if (adapter.getAdapterType() == SASAdapter.ADAPTER_SAS_IR) {
            return propList;
        }

        // Flash size is shown in MB, and memory size below it also in MB.
        if (adapterInfo.gethwPresent_MR_CTRL_INFO().getflash() != 0) {
            PropertyInfo infoflashSize = new PropertyInfo();
            infoflashSize.name = Resource.getString("PROPERTY_FLASHSIZE_TEXT", "Flash Size");
            infoflashSize.value = adapterInfo.getflashSize() + " MB";
            infoflashSize.description = Resource.getString("PROPERTY_FLASHSIZE_TEXT", "Flash Size");
            propList.add(infoflashSize);
        }

        if (adapterInfo.gethwPresent_MR_CTRL_INFO().getmemory() != 0) {
            PropertyInfo infomemorySize = new PropertyInfo();
            infomemorySize.name = Resource.getString("PROPERTY_MEMORYSIZE_TEXT", "Memory Size");
            infomemorySize.value = adapterInfo.getmemorySize() + " MB";
            infomemorySize.description = Resource.getString("PROPERTY_MEMORYSIZE_TEXT", "Memory Size");
            propList.add(infomemorySize);

            PropertyInfo infomemCorrectableErrorCount = new PropertyInfo();
            infomemCorrectableErrorCount.name = Resource.getString("PROPERTY_MEMCORRECTABLEERRORCOUNT_TEXT",
                    "Correctable Error Count");
            infomemCorrectableErrorCount.value = adapterInfo.getmemCorrectableErrorCount() + "";
            infomemCorrectableErrorCount.description = Resource.getString("PROPERTY_MEMCORRECTABLEERRORCOUNT_TEXT",
                    "Correctable ErrorCount");
            propList.add(infomemCorrectableErrorCount);
        }

        PropertyInfo infoclusterEnable = new PropertyInfo();
        infoclusterEnable.name = Resource.getString("PROPERTY_CLUSTERENABLE_TEXT", "Cluster Enable");
        if (adapterProperties.getclusterEnable() != '\0') {
            infoclusterEnable.value = Resource.getString("PROPERTY_YES_TEXT", "Yes");
        } else {
            infoclusterEnable.value = Resource.getString("PROPERTY_NO_TEXT", "No");
        }
        infoclusterEnable.description = Resource.getString("PROPERTY_CLUSTERENABLE_TEXT",
                "Cluster Enable");
        propList.add(infoclusterEnable);

        PropertyInfo infoisClusterActive = new PropertyInfo();
        infoisClusterActive.name = Resource.getString("PROPERTY_ISCLUSTERACTIVE_TEXT", "Cluster Active");
        // Cluster active is read from adapterInfo, while cluster enable above comes from
        // adapterProperties.
        if (adapterInfo.getclusterActive() != '\0') {
            infoisClusterActive.value = Resource.getString("PROPERTY_YES_TEXT", "Yes");
        } else {
            infoisClusterActive.value = Resource.getString("PROPERTY_NO_TEXT", "No");
        }
        infoisClusterActive.description = Resource.getString("PROPERTY_ISCLUSTERACTIVE_TEXT",
                "Cluster Active");
        propList.add(infoisClusterActive);

        return propList;
    }

    /**
     * Rebuilds the physical drive helpers from the adapter's current list. Observers are first
     * removed from the old helpers so views attached to them get no further updates once they are
     * replaced.
     */
    public void createPhysicalDrives() {
        if (pdHelpers != null) {
            for (int i = 0; i < pdHelpers.length; i++) {
                pdHelpers[i].deleteObservers();
            }
        }
        try {
            // Exceptions while fetching or wrapping drives are printed and not rethrown, so init
            // carries on with the remaining device types.
            ArrayList phy = adapter.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_PHYSICAL_DISKS);

            // A null or empty list leaves a zero-length array, so callers of getPhysicalDrives can
            // iterate without a null check after this runs.
            if (phy == null || phy.size() <= 0) {
                System.out.println("No Physical Drive found on Controller");
                pdHelpers = new PhysicalDriveHelper[0];
                return;
            }

            // Each list element is cast to SASPhysicalDrive and wrapped in a helper whose parent
            // is this adapter helper.
            pdHelpers = new PhysicalDriveHelper[phy.size()];
            for (int i = 0; i < pdHelpers.length; i++) {
                pdHelpers[i] = new PhysicalDriveHelper(
                        (SASPhysicalDrive) phy.get(i), this);
            }
        } catch (Exception ex) {
            System.out.println("ExcepTion while finding Physical Devices ...");
            ex.printStackTrace();
        }
    }

    /**
     * Returns the array built by the last createPhysicalDrives call, not a copy.
     */
    public PhysicalDriveHelper[] getPhysicalDrives() {
        return pdHelpers;
    }

    /**
     * Returns drives wired directly to one adapter port. connectedAdapterPort is a bit mask with
     * bit n for port n; e.g. a mask of 5 (binary 101) matches port_id 0 and port_id 2.
     */
    public PhysicalDriveHelper[] getPhysicalDrives(int port_id) {
        ArrayList pdsUnderPort = new ArrayList();
        try {
            // With no drives at all this returns null, while drives that exist but match nothing
            // give a zero-length array; callers must handle both.
            if (pdHelpers == null || pdHelpers.length <= 0) {
                return null;
            }

            for (int i = 0; i < pdHelpers.length; i++) {
                SASPhysicalDrive phy = (SASPhysicalDrive) pdHelpers[i].getDeviceObject();
                int adapterPortConnected = phy.getInformation().getconnectedAdapterPort();

                // port_id 2 tests mask 1 << 2 = 4.
                if ((adapterPortConnected & (1 << port_id)) != 0) {
                    // Besides the port bit, only drives whose enclosure ID, read as unsigned,
                    // equals 65535 are taken; the others are left to the enclosure views.
                    if (NetworkToJavaConverter.unsignedIntToLong(
                            pdHelpers[i].getEnclosureID()) == 65535L) {
                        pdsUnderPort.add(pdHelpers[i]);
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("ExcepTion while finding Physical Devices ...");
            ex.printStackTrace();
        }

        // Copies the matches into a typed array in the order the helpers were created.
        PhysicalDriveHelper[] pdPorts = new PhysicalDriveHelper[pdsUnderPort.size()];
        for (int i = 0; i < pdPorts.length; i++) {
            pdPorts[i] = (PhysicalDriveHelper) pdsUnderPort.get(i);
        }
        return pdPorts;
    }

    public LogicalDriveHelper[] getLogicalDrives() {
        return ldHelpers;
    }

    /**
     * Same rebuild pattern as createPhysicalDrives, for logical drives: old helpers lose their
     * observers, an empty result gives a zero-length array, and exceptions are only printed.
     */
    public void createLogicalDrives() {
        if (ldHelpers != null) {
            for (int i = 0; i < ldHelpers.length; i++) {
                ldHelpers[i].deleteObservers();
            }
        }
        try {
            ArrayList logi = adapter.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_LOGICAL_DEVICE);

            if (logi == null || logi.size() <= 0) {
                System.out.println("No Logical Drive found on Controller");
                ldHelpers = new LogicalDriveHelper[0];
                return;
            }

            ldHelpers = new LogicalDriveHelper[logi.size()];
            for (int i = 0; i < ldHelpers.length; i++) {
                ldHelpers[i] = new LogicalDriveHelper(
                        (SASLogicalDrive) logi.get(i), this);
            }
        } catch (Exception ex) {
            System.out.println("ExcepTion while finding Logical Devices ...");
            ex.printStackTrace();
        }
    }

    public ArrayHelper[] getArrays() {
        return arrayHelpers;
    }

    /**
     * Rebuilds the array helpers from the adapter's array list; an empty or null list gives a
     * zero-length array, and exceptions are printed.
     */
    public void createArrays() {
        try {
            ArrayList array = adapter.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_ARRAY);

            if (array == null || array.size() <= 0) {
                System.out.println("No Arrays found on Controller");
                arrayHelpers = new ArrayHelper[0];
                return;
            }

            arrayHelpers = new ArrayHelper[array.size()];
            for (int i = 0; i < arrayHelpers.length; i++) {
                arrayHelpers[i] = new ArrayHelper(
                        (SASArray) array.get(i), this);
            }
        } catch (Exception ex) {
            System.out.println("ExcepTion while finding Arrays ...");
            ex.printStackTrace();
        }
    }

    public PortHelper[] getPorts() {
        return portHelpers;
    }

    /**
     * Creates one PortHelper per adapter port, indexed 0 to count minus 1; a port count of 0 gives
     * an empty array.
     */
    public void createPorts() {
        portHelpers = new PortHelper[adapter.getPortCount()];
        for (int i = 0; i < portHelpers.length; i++) {
            portHelpers[i] = new PortHelper(this, i);
        }
    }

    public BBUHelper getBBU() {
        return bbuHelper;
    }

    /**
     * Any exception from fetching the battery object or building its helper is swallowed, leaving
     * bbuHelper as it was (null on first run).
     */
    public void createBBU() {
        try {
            SASBatteryBackUp bbu = adapter.getBBUObject();
            bbuHelper = new BBUHelper(this, bbu);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns enclosures whose connected-port mask has the bit for port_id set. Unlike the drive,
     * CD-ROM and tape filters it applies no enclosure ID test, and it returns null when there are
     * no enclosures at all.
     */
    public EnclosureHelper[] getEnclosures(int port_id) {
        ArrayList enclsUnderPort = new ArrayList();
        try {
            if (encHelpers == null || encHelpers.length <= 0) {
                return null;
            }

            for (int i = 0; i < encHelpers.length; i++) {
                SASEnclosure enc = (SASEnclosure) encHelpers[i].getDeviceObject();
                int adapterPortConnected = enc.getInformation().getconnectedAdapterPort();

                // An enclosure with mask 3 (binary 11) is returned for both port 0 and port 1.
                if ((adapterPortConnected & (1 << port_id)) != 0) {
                    enclsUnderPort.add(encHelpers[i]);
                }
            }
        } catch (Exception ex) {
            System.out.println("ExcepTion while finding Enclosures ...");
            ex.printStackTrace();
        }

        // The same helper can appear in the results for several ports.
        EnclosureHelper[] encPorts = new EnclosureHelper[enclsUnderPort.size()];
        for (int i = 0; i < encPorts.length; i++) {
            encPorts[i] = (EnclosureHelper) enclsUnderPort.get(i);
        }
        return encPorts;
    }

    /**
     * Builds either the physical or the virtual enclosure helpers depending on the flag, and
     * stores them in the matching field.
     */
    public void createEnclosures(boolean isVirtual) {
        try {
            // The flag only selects which object type is requested from the adapter; the helper
            // type is EnclosureHelper for both.
            short devType = (isVirtual) ? SASAdapter.SAS_OBJECT_VIRTUAL_ENCLOSURES : SASAdapter.SAS_OBJECT_PHYSICAL_ENCLOSURES;
            ArrayList encl = adapter.getSASObjectsArrayList(devType);

            if (encl == null || encl.size() < 0) {
                System.out.println("No Enclosure found !");
                if (isVirtual) {
                    virtualEncHelpers = new EnclosureHelper[0];
                } else {
                    encHelpers = new EnclosureHelper[0];
                }
                return;
            }

            // Helpers are built into a temporary array and assigned only after all are created, so
            // an exception part way through leaves the previous array in place.
            EnclosureHelper[] tempEncHelpers = new EnclosureHelper[encl.size()];
            for (int i = 0; i < encl.size(); i++) {
                tempEncHelpers[i] = new EnclosureHelper((SASEnclosure) encl.get(i), this);
            }

            if (isVirtual) {
                virtualEncHelpers = tempEncHelpers;
            } else {
                encHelpers = tempEncHelpers;
            }
        } catch (Exception ex) {
            System.out.println("ExcepTion while finding Enclosures ...");
            ex.printStackTrace();
        }
    }

    /**
     * Same rebuild pattern as createPhysicalDrives, for CD-ROM devices.
     */
    public void createCDROMs() {
        if (cdromHelper != null) {
            for (int i = 0; i < cdromHelper.length; i++) {
                cdromHelper[i].deleteObservers();
            }
        }
        try {
            ArrayList l_cdrom = adapter.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_PHYSICAL_CDROM);

            if (l_cdrom == null || l_cdrom.size() <= 0) {
                System.out.println("No CDROM found on Controller");
                cdromHelper = new CDROMHelper[0];
                return;
            }

            cdromHelper = new CDROMHelper[l_cdrom.size()];
            for (int i = 0; i < cdromHelper.length; i++) {
                cdromHelper[i] = new CDROMHelper(
                        (SASCDROM) l_cdrom.get(i), this);
            }
        } catch (Exception ex) {
            System.out.println("ExcepTion while finding CDROM Devices ...");
            ex.printStackTrace();
        }
    }

    /**
     * Collects CD-ROMs whose enclosure ID, read as unsigned, is 65535 and whose connected-port
     * mask is 0, i.e. matched by no port in getCDROMs(int). Iterates cdromHelper directly, so
     * createCDROMs must have run first.
     */
    public CDROMHelper[] getGhostCDROMs() {
        ArrayList list = new ArrayList();

        for (int i = 0; i < cdromHelper.length; i++) {
            SASCDROM rom = (SASCDROM) cdromHelper[i].getDeviceObject();
            // Both tests must hold; a device with ID 65535 and any port bit set is returned by
            // getCDROMs(int) instead.
            if (NetworkToJavaConverter.unsignedIntToLong(cdromHelper[i].getEnclosureID())
                    == 65535L) {
                if (rom.getInformation().getconnectedAdapterPort() == 0) {
                    list.add(cdromHelper[i]);
                }
            }
        }

        CDROMHelper[] ret = new CDROMHelper[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ret[i] = (CDROMHelper) list.get(i);
        }
        return ret;
    }

    public CDROMHelper[] getCDROMs() {
        return cdromHelper;
    }

    /**
     * Port filter for CD-ROMs with the same mask and enclosure ID rules as getPhysicalDrives(int),
     * including null when none exist and an empty array when none match.
     */
    public CDROMHelper[] getCDROMs(int port_id) {

        ArrayList cdromsUnderPort = new ArrayList();
        try {
            if (cdromHelper == null || cdromHelper.length <= 0) {
                return null;
            }

            for (int i = 0; i < cdromHelper.length; i++) {
                SASCDROM phy = (SASCDROM) cdromHelper[i].getDeviceObject();
                int adapterPortConnected = phy.getInformation().getconnectedAdapterPort();

                if ((adapterPortConnected & (1 << port_id)) != 0) {
                    if (NetworkToJavaConverter.unsignedIntToLong(
                            cdromHelper[i].getEnclosureID()) == 65535L) {
                        cdromsUnderPort.add(cdromHelper[i]);
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("ExcepTion while finding Physical Devices ...");
            ex.printStackTrace();
        }

        CDROMHelper[] cdromPorts = new CDROMHelper[cdromsUnderPort.size()];
        for (int i = 0; i < cdromPorts.length; i++) {
            cdromPorts[i] = (CDROMHelper) cdromsUnderPort.get(i);
        }
        return cdromPorts;
    }

    /**
     * Same rebuild pattern as createPhysicalDrives, for tape devices.
     */
    public void createTapes() {
        if (tapeHelper != null) {
            for (int i = 0; i < tapeHelper.length; i++) {
                tapeHelper[i].deleteObservers();
            }
        }
        try {
            ArrayList l_tape = adapter.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_PHYSICAL_TAPE);

            if (l_tape == null || l_tape.size() <= 0) {
                System.out.println("No Tape found on Controller");
                tapeHelper = new TapeHelper[0];
                return;
            }

            tapeHelper = new TapeHelper[l_tape.size()];
            for (int i = 0; i < tapeHelper.length; i++) {
                tapeHelper[i] = new TapeHelper(
                        (SASTape) l_tape.get(i), this);
            }
        } catch (Exception ex) {
            System.out.println("ExcepTion while finding Tape Devices ...");
            ex.printStackTrace();
        }
    }

    /**
     * Tape counterpart of getGhostCDROMs: enclosure ID 65535 and a port mask of 0. Needs
     * createTapes to have run.
     */
    public TapeHelper[] getGhostTapes() {
        ArrayList list = new ArrayList();

        for (int i = 0; i < tapeHelper.length; i++) {
            SASTape tape = (SASTape) tapeHelper[i].getDeviceObject();
            if (NetworkToJavaConverter.unsignedIntToLong(tapeHelper[i].getEnclosureID())
                    == 65535L) {
                if (tape.getInformation().getconnectedAdapterPort() == 0) {
                    list.add(tapeHelper[i]);
                }
            }
        }

        TapeHelper[] ret = new TapeHelper[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ret[i] = (TapeHelper) list.get(i);
        }
        return ret;
    }

    public TapeHelper[] getTapes() {
        return tapeHelper;
    }

    /**
     * Port filter for tapes with the same rules as getCDROMs(int).
     */
    public TapeHelper[] getTapes(int port_id) {

        ArrayList tapesUnderPort = new ArrayList();
        try {
            if (tapeHelper == null || tapeHelper.length <= 0) {
                return null;
            }

            for (int i = 0; i < tapeHelper.length; i++) {
                SASTape phy = (SASTape) tapeHelper[i].getDeviceObject();
                int adapterPortConnected = phy.getInformation().getconnectedAdapterPort();

                if ((adapterPortConnected & (1 << port_id)) != 0) {
                    if (NetworkToJavaConverter.unsignedIntToLong(
                            tapeHelper[i].getEnclosureID()) == 65535L) {
                        tapesUnderPort.add(tapeHelper[i]);
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("ExcepTion while finding Physical Devices ...");
            ex.printStackTrace();
        }

        TapeHelper[] tapePorts = new TapeHelper[tapesUnderPort.size()];
        for (int i = 0; i < tapePorts.length; i++) {
            tapePorts[i] = (TapeHelper) tapesUnderPort.get(i);
        }
        return tapePorts;
    }

    /**
     * Adapter event handler. Each non-null event is cast to NotifyObject, logged with its
     * description when it carries event detail, used to refresh state, then forwarded unchanged to
     * this helper's observers.
     */
    public void update(Observable o, Object arg) {
        // A null argument is ignored and is not forwarded to observers.
        if (arg == null) {
            return;
        }

        // The argument is assumed to be a NotifyObject whose payload is an MR_EVT_DETAIL or null;
        // any other type would throw ClassCastException.
        NotifyObject notify = (NotifyObject) arg;

        MR_EVT_DETAIL detail = (MR_EVT_DETAIL) notify.getNotifyObject();

        if (detail != null) {
            System.out.println("Adapter Received AEN : "
                    + new String(detail.getdescription()).trim());
        }

        // 8193 and 8194 signal device hot plug / unplug
        if (notify.getNotifyCode() == 8193
                || notify.getNotifyCode() == 8194) {
	      	// Rebuilds every child helper array; observers on the old drive, CD-ROM and tape
	      	// helpers are dropped during the rebuild.
	      	init();
            // Without a main screen the method returns here, so observers of this helper are not
            // notified for this event.
            if(VivaldiStartupDialog.mainScreen == null){
                return;
            }
            VivaldiStartupDialog.mainScreen.reboot(
                    VivaldiStartupDialog.mainScreen.getLastScreenPosition());
        } else {
            // For every other event code only the cached controller info and properties are
            // refreshed; the child helper arrays stay as they are.
            getAdapterProperties();
        }

        // setChanged is needed before notifyObservers or Observable delivers nothing.
        setChanged();
        notifyObservers(arg);
    }

    public GUIHelperInterface getParent() {
        return parent;
    }

    /**
     * Refreshes both caches from the adapter and returns the new properties. Everything in
     * getPropertyList and the version check in issueOperation reads these caches, so this must run
     * before them; the constructor and update see to that.
     */
    public MR_CTRL_PROP getAdapterProperties() {
        adapterInfo = adapter.getInformation();
        adapterProperties = adapterInfo.getproperties();
        return adapterProperties;
    }

    public MR_CTRL_INFO getAdapterInfo() {
        return adapterInfo;
    }

    /**
     * Returns a new engine on each call: an IR-specific one for IR adapters, the general one
     * otherwise. Either constructor may throw the declared configuration exceptions.
     */
    public BaseConfigEngine getConfigEngine() throws ConfigurationNotAllowedException, IlligalConfigOperationException {
        if (adapter.getAdapterType() == SASAdapter.ADAPTER_SAS_IR) {
            return new IRConfigEngine(adapter);
        } else {
            return new ConfigEngine(adapter);
        }
    }

    /**
     * Order of rebuild: physical drives, logical drives, physical enclosures, virtual enclosures,
     * ports, arrays, BBU, CD-ROMs, tapes. Each step handles its own exceptions except createPorts,
     * so a failure in one step does not stop the rest.
     */
    public void init() {
        createPhysicalDrives();
        createLogicalDrives();
        createEnclosures(false);
        createEnclosures(true);
        createPorts();
        createArrays();
        createBBU();
        createCDROMs();
        createTapes();
    }
    /**
     * Byte offsets, inside each 131072-byte block of an image file, at which getFWVersionFromFile
     * looks for a component header.
     */
    public static final int[] FW_HEADER_LOCATION = new int[]{0, 0 + 32, 65408, 130944};
    public static final String FW_FILE_HEADER_NAME = "APP";
    /**
     * A header is accepted only when its first four bytes, read as an unsigned int, equal one of
     * these three values.
     */
    public final int FW_CHECKWORD_DOBSON = 843206468;
    public final int FW_CHECKWORD_VEGA_ZCR = 843338326;
    public final int FW_CHECKWORD_1078 = 943140913;

    /**
     * Returns the version string of the "APP" component found in a firmware image, or an empty
     * string if none is found or reading fails. The whole file is read into memory, then each 128
     * KB block is probed at the four header offsets for a known check word.
     */
    public String getFWVersionFromFile(String strFWDirName, String strFWFileName) {
        String strVersion = "";
        long nCheckWordFromFile = -1;
        File confFile = new File(strFWDirName, strFWFileName);
        // The file length sizes the buffer and is cast to int, so the method assumes an image
        // under 2 GB.
        long FLASH_FILE_SIZE = confFile.length();
        byte[] bData = new byte[(int) FLASH_FILE_SIZE];
        int noffset = 0;

        try (FileInputStream fRead = new FileInputStream(confFile)) {
            // A single read call is expected to fill the buffer.
            fRead.read(bData, noffset, (int) FLASH_FILE_SIZE);
            // scan the image in 128 KB blocks for component headers
            for (int addr = 0;
                    addr < (0 + FLASH_FILE_SIZE);
                    addr += 131072) {
                // Header positions inside a block; for the block at 131072 the probes are at
                // 131072, 131104, 196480 and 262016.
                for (int i = 0; i < FW_HEADER_LOCATION.length; i++) {
                    int hdr = addr + FW_HEADER_LOCATION[i];
                    // The four bytes at the probe position are read as an unsigned int and
                    // narrowed back to int for comparison with the check word constants.
                    nCheckWordFromFile = NetworkToJavaConverter.byteArrayToUnsignedInt(bData, hdr);
                   // A position that is not one of the known check words is skipped with no
                   // further reads.
                   if (isValidCheckWord((int) nCheckWordFromFile))
                    {
                        long flashSize = 0;
                        String name = "";
                        int flashAddress = 0;
                        int verOffset = 0;
                        int dataOffset = 0;
                        int bldTimeOffset = 0;
                        // The component name is the 4 bytes at header+16, trimmed; only "APP"
                        // headers are decoded further.
                        name = new String(bData, hdr + 16, 4).trim();
                        // Header layout used here: flash address at +20, component size at +24,
                        // version offset at +28, data offset at +32 and build time offset at +36,
                        // each a 4-byte unsigned value.
                        if (name.equals(FW_FILE_HEADER_NAME)) {
                            flashAddress = (int) NetworkToJavaConverter.byteArrayToUnsignedInt(bData, hdr + 20);
                            flashSize = (int) NetworkToJavaConverter.byteArrayToUnsignedInt(bData, hdr + 24);
                            verOffset = (int) NetworkToJavaConverter.byteArrayToUnsignedInt(bData, hdr + 28);
                            dataOffset = (int) NetworkToJavaConverter.byteArrayToUnsignedInt(bData, hdr + 32);
                            bldTimeOffset = (int) NetworkToJavaConverter.byteArrayToUnsignedInt(bData, hdr + 36);
                            // The version offset is added to the block start, not to the header
                            // position, and 15 bytes are taken there as the version text.
                            int imgVersion = addr + verOffset;
                            strVersion = new String(bData, imgVersion, 15).trim();
                            // Moves addr so the loop's next step lands just past this component:
                            // with addr 0 and flashSize 393216, addr becomes 262144, and adding
                            // 131072 gives 393216. A later "APP" match overwrites strVersion, so
                            // the last one found wins.
                            addr += flashSize - 131072L;
                        }
                    }
                }
            }
        } catch (Exception ee) {
        }
        // Any exception, including an out-of-range offset in a malformed file, ends the scan and
        // returns what was found so far, which is empty if nothing matched.
        return strVersion;

    }

   /**
    * True only for the three FW_CHECKWORD constants. They are final ints set from constant values,
    * so Java accepts them as case labels even though they are instance fields.
    */
   private boolean isValidCheckWord(int checkword)
   {
     switch (checkword)
     {
     case FW_CHECKWORD_DOBSON:
     case FW_CHECKWORD_VEGA_ZCR:
     case FW_CHECKWORD_1078:
       return true;
     default:
       return false;
     }
   }

    /**
     * Returns the array built by createEnclosures(true), or the initial empty array if that never
     * ran.
     */
    public EnclosureHelper[] getVirtualEnclosures() {
        return virtualEncHelpers;
    }

    /**
     * Enclosures whose connected-port mask is 0, meaning getEnclosures(int) returns them for no
     * port. There is no enclosure ID test here, and encHelpers must already be built.
     */
    public EnclosureHelper[] getGhostEnclosures() {
        ArrayList list = new ArrayList();

        for (int i = 0; i < encHelpers.length; i++) {
            // Reads the enclosure's information from the device each time rather than from a cache
            // in this helper.
            if (((SASEnclosure) encHelpers[i].getDeviceObject()).getInformation().
                    getconnectedAdapterPort() == 0) {
                list.add(encHelpers[i]);
            }
        }

        EnclosureHelper[] ret = new EnclosureHelper[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ret[i] = (EnclosureHelper) list.get(i);
        }
        return ret;
    }

    /**
     * Physical drives with enclosure ID 65535 and a port mask of 0; together with
     * getPhysicalDrives(int) this covers every drive with that enclosure ID. Needs
     * createPhysicalDrives to have run.
     */
    public PhysicalDriveHelper[] getGhostPhysicalDrives() {
        ArrayList list = new ArrayList();

        for (int i = 0; i < pdHelpers.length; i++) {
            SASPhysicalDrive pd = (SASPhysicalDrive) pdHelpers[i].getDeviceObject();
            if (NetworkToJavaConverter.unsignedIntToLong(pdHelpers[i].getEnclosureID())
                    == 65535L) {
                if (pd.getInformation().getconnectedAdapterPort() == 0) {
                    list.add(pdHelpers[i]);
                }
            }
        }

        PhysicalDriveHelper[] ret = new PhysicalDriveHelper[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ret[i] = (PhysicalDriveHelper) list.get(i);
        }
        return ret;
    }

    /**
     * Lets other code push an arbitrary object to this helper's observers without an adapter
     * event; unlike update it refreshes nothing and does not skip null.
     */
    public void notifyMethod(Object notifyObject) {
        setChanged();
        notifyObservers(notifyObject);
    }
}
