/*
 * Wraps one SAS logical drive for the management GUI, turning its cached configuration into
 * display text, icons, property rows, an operation menu and progress readings. The constructor
 * takes a snapshot of the drive's information, properties and parameters and registers itself as
 * an observer of the drive. On each notification, update refreshes that snapshot and then forwards
 * the same argument to this helper's own observers, so GUI views can watch the helper instead of
 * the drive. Operations flow from getOperationList, which also loads the allowed-operation set,
 * through isOperationAllowed for user confirmation, to issueOperation, which hands them to the
 * drive. The parent helper is expected to wrap the SASAdapter that owns the drive.
 */
package GUIHelper;

import GUI.VivaldiStartupDialog;

import KernelExceptions.VKOperationFailedException;

import KernelServices.NotifyObject;

import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_EVT_DETAIL;
import RalviNex.LibraryAPI.StoreLib.MR_LD_INFO;
import RalviNex.LibraryAPI.StoreLib.MR_LD_PARAMETERS;
import RalviNex.LibraryAPI.StoreLib.MR_LD_PROGRESS;
import RalviNex.LibraryAPI.StoreLib.MR_LD_PROPERTIES;
import RalviNex.LibraryAPI.StoreLib.SL_DRIVE_DISTRIBUTION_T;
import RalviNex.LibraryAPI.StoreLib.SL_PARTITION_DETAILS_T;
import RalviNex.LibraryAPI.StoreLib.SL_PARTITION_INFO_T;
import RalviNex.LibraryAPI.StoreLib.raidLevels_MR_CTRL_INFO;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASLogical.SASArray;
import RalviNex.SASLogical.SASLogicalDrive;
import RalviNex.SASLogical.SASLogicalDriveOperationsAllowed;
import RalviNex.SASServer;

import Services.KernelConstants;

import Utils.CustomMsgBox;
import Utils.Resource;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class LogicalDriveHelper extends Observable implements GUIHelperInterface
{
	/**
	 * Helper of the owning controller; getRAIDLevel and getOperationList cast its device object to
	 * SASAdapter, and getArrays passes it on to each ArrayHelper it builds.
	 */
	private GUIHelperInterface parent;
	private SASLogicalDrive ldrive;
	/**
	 * Cached snapshot of the drive's information, with ldProp and ldParam taken from its
	 * configuration; all three are read by the display methods and are refreshed together only in
	 * the constructor and in update.
	 */
	private MR_LD_INFO ldInfo;
	private MR_LD_PROPERTIES ldProp;
	private MR_LD_PARAMETERS ldParam;
	
	/**
	 * Filled by getOperationList and consulted by addOperation; it stays null until
	 * getOperationList has fetched it, and keeps its previous value when a later fetch throws.
	 */
	SASLogicalDriveOperationsAllowed allowedOps;
	/**
	 * Rows of resource key and default label, indexed by the stripe-size code from the drive
	 * parameters; getFormattedStripeSize picks row n, so code 0 gives 512 Byte and code 6 gives 32
	 * KB.
	 */
	private static String[][] STRIPE_SIZE_ARR = { { "LD_STRIPE_SIZE_512", "512 Byte" },
													 { "LD_STRIPE_SIZE_1K", "1 KB" },
													 { "LD_STRIPE_SIZE_2K", "2 KB" },
													 { "LD_STRIPE_SIZE_4K", "4 KB" },
													 { "LD_STRIPE_SIZE_8K", "8 KB" },
													 { "LD_STRIPE_SIZE_16K", "16 KB" },
													 { "LD_STRIPE_SIZE_32K", "32 KB" },
													 { "LD_STRIPE_SIZE_64K", "64 KB" },
													 { "LD_STRIPE_SIZE_128K", "128 KB" },
													 { "LD_STRIPE_SIZE_256K", "256 KB" },
													 { "LD_STRIPE_SIZE_512K", "512 KB" },
													 { "LD_STRIPE_SIZE_1M", "1 MB" },
													 { "LD_STRIPE_SIZE_2M", "2 MB" },
													 { "LD_STRIPE_SIZE_4M", "4 MB" } };
	
	/**
	 * Create a new Helper for the given logical drive
	 */
	public LogicalDriveHelper( SASLogicalDrive logi, GUIHelperInterface parentObject )
	{
		// The drive must be non-null with its configuration loaded, since the properties and
		// parameters are dereferenced immediately.
		ldrive = logi;
		ldInfo = ldrive.getInformation();
		ldProp = ldInfo.getldConfig().getproperties();
		ldParam = ldInfo.getldConfig().getparams();
		
		this.parent = parentObject;

		// Registering on the drive makes update run for each notification the drive sends, which
		// is what keeps the cached snapshot current.
		logi.addObserver( this );
	}
	
	public ISASObject getDeviceObject()
	{
		return ldrive;
	}

	public String getText()
	{
		// The drive name is shown only when it is non-empty and the OEM locale check passes;
		// otherwise the label omits it. For example, drive 2 named data at RAID 5 reads Virtual
		// Disk 2 : data : RAID 5 : followed by the block count converted by BLK2MB and MB.
		String ldName = ldrive.getName();
		if( ldName.length() > 0 && Resource.isLocaleSupportedForOEM() )
		{
			return 	Resource.getString("LDRIVE_TEXT", "Virtual Disk") + " "+
				ldrive.getID() + " : " + ldName + " : "+
				Resource.getString("RAID_LEVEL_TEXT", "RAID ") + getRAIDLevel() +
					" : " + KernelConstants.BLK2MB(ldrive.getSize()) + " MB";
		}
		else
		{
			return 	Resource.getString("LDRIVE_TEXT", "Virtual Disk") + " "+
				ldrive.getID() + " : "+
				Resource.getString("RAID_LEVEL_TEXT", "RAID ") + getRAIDLevel() +
					" : " + KernelConstants.BLK2MB(ldrive.getSize()) + " MB";
		}
	}

	public String toString()
	{
		return this.getText();
	}

	public String getDescription() 
	{
		// Wraps the label and state in HTML so Swing components render the line break; a state
		// code with no mapping makes the second line show the text null.
		return "<html>" + this.getText() + "<br>" + Resource.getString("LABEL_STATE_TEXT", "State : ") + this.getState() + "</html>";
	}

	public String getState()
	{
		// Maps the raw state code from the cached parameters to a localized label, 0 Offline, 1
		// Partially Degraded, 2 Degraded, 3 Optimal; any other code returns null, which callers
		// have to tolerate.
		int state = this.ldParam.getstate();
		
		if( state == 2 )
		{
			return Resource.getString("LDRIVE_STATE_DEGRADED", "Degraded");
		}
		if( state == 0 )
		{
			return Resource.getString("LDRIVE_STATE_OFFLINE", "Offline");
		}
		if( state == 1 )
		{
			return Resource.getString("LDRIVE_STATE_PARTDERGRADED", "Partially Degraded");
		}
		if( state == 3 )
		{
			return Resource.getString("LDRIVE_STATE_OPTIMAL", "Optimal");
		}
		
		return null;
	}

	public byte getType()
	{
		return TYPE_LOGICAL_DRIVE;
	}
	
	public String getIcon()
	{
		return Resource.getString("LDRIVE_IMAGE", "volume.jpg");
	}

	/**
	 *  return the list of operations - set different operations
	 */
	public ArrayList getOperationList()
	{
		// An empty list is returned when the allowed-operation set cannot be fetched, so the menu
		// shows no entries rather than unchecked ones.
		ArrayList opList = new ArrayList();
		
		try
		{
			allowedOps = ldrive.getAllAllowedOperations();
		}
		catch (Exception e1)
		{
			System.out.println("Allowed Operation is not available !");
			e1.printStackTrace();
			return opList;
		}
		
		// Added Delete Virtual Disk
		// ----------------------------------------------------------
		addOperation( opList, new OperationDetails(SASLogicalDrive.OP_DELETE,
				Resource.getString("LDRIVE_OPERATION_1", "Delete Virtual Disk"),
				Resource.getString("LDRIVE_OPERATION_1_DESC", "Deletes the specified virtual disk"), null) );

		// Added Locate Virtual Disk
		// ----------------------------------------------------------
		addOperation( opList, new OperationDetails(SASLogicalDrive.OP_LOCATE,
				Resource.getString("LDRIVE_OPERATION_2", "Locate Virtual Disk"),
				Resource.getString("LDRIVE_OPERATION_2_DESC", "Identifies virtual disk members by blinking the associated physical disk(s) activity LED"), null) );

		// Added Stop Locating Virtual Disk
		// ----------------------------------------------------------
		addOperation( opList, new OperationDetails(SASLogicalDrive.OP_STOP_LOCATE,
				Resource.getString("LDRIVE_OPERATION_3", "Stop Locating Virtual Disk"),
				Resource.getString("LDRIVE_OPERATION_3_DESC", "Aborts the Locate Virtual Disk operation"), null ));

		// Added Check Consistency
		// ----------------------------------------------------------
		addOperation( opList, new OperationDetails(SASLogicalDrive.OP_START_CC,
				Resource.getString("LDRIVE_OPERATION_4", "Check Consistency"),
				Resource.getString("LDRIVE_OPERATION_4_DESC", "Starts a check consistency operation on the selected virtual disk"), null ));

		// Added Cancel Check Consistency
		// ----------------------------------------------------------
		addOperation( opList, new OperationDetails(SASLogicalDrive.OP_CANCEL_CC,
				Resource.getString("LDRIVE_OPERATION_5", "Cancel Check Consistency"),
				Resource.getString("LDRIVE_OPERATION_5_DESC", "Cancels the current check consistency operation on the selected virtual disk"), null ));

		// Added Start Initialization
		// ----------------------------------------------------------
		addOperation( opList, new OperationDetails(SASLogicalDrive.OP_START_INIT,
				Resource.getString("LDRIVE_OPERATION_6", "Start Initialization"),
				Resource.getString("LDRIVE_OPERATION_6_DESC", "Starts an initialization operation on the selected virtual disk"), Boolean.TRUE ));
		
		// Added Abort Initialization
		// ----------------------------------------------------------
		addOperation( opList, new OperationDetails(SASLogicalDrive.OP_ABORT_INIT,
				Resource.getString("LDRIVE_OPERATION_7", "Abort Initialization"),
				Resource.getString("LDRIVE_OPERATION_7_DESC", "Cancels the current initialization operation on the selected virtual disk"), null ));
		
		// Set Virtual Disk Properties is not offered for this adapter and system type
		SASAdapter ctrl = (SASAdapter)getParent().getDeviceObject();
		// The cast requires the parent helper to wrap a SASAdapter, and on an SAS IR adapter its
		// own parent must be a SASServer for the system-type lookup.
		if( ctrl.getAdapterType() == SASAdapter.ADAPTER_SAS_IR )
		{
			int systype = ((SASServer)ctrl.parent()).getInformation().getSystemType();
			if( systype == 8 )
				return opList;
		}
		
		// Added Set Virtual Disk Properties
		// ----------------------------------------------------------
		addOperation( opList, new OperationDetails(SASLogicalDrive.OP_SET_PROPERTIES,
				Resource.getString("LDRIVE_OPERATION_8", "Set Virtual Disk Properties"),
				Resource.getString("LDRIVE_OPERATION_8_DESC", "Defines virtual disk operation parameters"), Boolean.TRUE ));

		return opList;
	}
	
	// Added an Operation to List after checking condition
	private void addOperation( ArrayList opList, OperationDetails opDetails )
	{
		try
		{
			// Adds the entry only when the fetched allowed-operation set accepts its opcode,
			// narrowed to short; any exception from the check, including a null set, silently
			// leaves the entry out.
			if( allowedOps.isOperationAllowed( (short)opDetails.getOpcode() ) )
			{
				opList.add( opDetails );
			}
		}
		catch( Exception e )
		{
			// No Exception Handling
		}
	}

	/**
	 * Return true if the operation is allowed for this object.
	 * @param opId ID of the Operation
	 * @return true if the operation may proceed
	 */
	public boolean isOperationAllowed( int opId )
	{
		// LD Delete
		if( opId == SASLogicalDrive.OP_DELETE )
		{
			// check if this ld is OS drive
			if( isOSDrive() )
			{
				// An OS drive is refused with an informational box before any confirmation is
				// asked.
				new CustomMsgBox(
						Resource.getString("MSG_OS_LD", "This is an OS drive. This virtual drive cannot be deleted.") );
				return false;
			}
			
			// Deletion needs two separate confirmations, and declining either one cancels it.
			if( CustomMsgBox.confirm(
					Resource.getString("MSG_DELETELD_CONFIRM", "Warning : This will delete the Virtual Disk ! Are you sure ?") ) == false )
			{
				return false;
			}
			if( CustomMsgBox.confirm(
					Resource.getString("MSG_LDDELETE_DATA_LOST", "Data contained in the virtual drive will be lost. Do you want to continue ?"), 2) == false )
			{
				return false;
			}
		}
		// LD Set Properties
		else if( opId == SASLogicalDrive.OP_SET_PROPERTIES )
		{
			if( CustomMsgBox.confirm(
					Resource.getString("MSG_SETLDPROP_CONFIRM", "Warning : This will set Virtual Disk properties ! Are you sure ?") ) == false )
			{
				return false;
			}
		}
		// Initialize operation, check for OS drive intervention
		else if( opId == SASLogicalDrive.OP_START_INIT )
		{
			// Initialization uses the same partition boot-indicator test as deletion, followed by
			// a single data-loss confirmation.
			if( isOSDrive() )
			{
				new CustomMsgBox(
						Resource.getString("MSG_OS_LD_INIT", "This is an OS drive. This virtual drive cannot be initialized.") );
				return false;
			}
			if( CustomMsgBox.confirm(
					Resource.getString("MSG_LDINIT_DATA_LOST", "Initialization will result in data loss on the selected Virtual Disk(s). Proceed ?"),
					2) == false )
			{
				return false;
			}
		}
		
		// Opcodes other than delete, set properties and start initialization pass without any
		// prompt.
		return true;
	}
	
	/**
	 * Fire the operation.  All components affected will be notified.
	 * The view should be setup to receive notify events of affected objects.
	 * @param op the operation
	 */
	public void issueOperation(OperationDetails op)
	{
		try
		{
			// busy is shown before the call and ready runs in finally, so the busy state is
			// cleared whether the operation succeeds or throws.
			VivaldiStartupDialog.mainScreen.busy();
			ldrive.fireOperation( op );
		}
		catch( VKOperationFailedException e )
		{
			// Kernel operation failures get CustomMsgBox's own error display; any other exception
			// is shown with its message appended to a generic prefix. Both are printed and
			// swallowed, so the caller gets no signal of failure.
			CustomMsgBox.errorMsg(e);
			e.printStackTrace();
		}
		catch( Exception e )
		{
			new CustomMsgBox( Resource.getString("MSG_OPERATION_ERROR", "Operation failed : ") + e.getMessage() );
			e.printStackTrace();
		}
		finally
		{
			VivaldiStartupDialog.mainScreen.ready();
		}
	}
	
	/**
	 * tells if there is any progressInfo on this object
	 * @return progressInfo if any, otherwise throws exception.
	 * @throws Exception
	 */
	public ProgressInfo getProgressInfo() throws Exception
	{
		ProgressInfo info;
		double percent = 0;

		// These are cached progress vars.
		MR_LD_PROGRESS progCached = ldrive.getInformation().getprogInfo();
		
		// We need realtime progress from Kernel.
		OperationDetails op = new OperationDetails( SASLogicalDrive.OP_GET_PROGRESS, null );
		// A fresh OP_GET_PROGRESS request is fired because the cached progress may be out of date;
		// the drive returns the live progress structure in the operation's param, which is cast to
		// MR_LD_PROGRESS.
		ldrive.fireOperation( op );
		MR_LD_PROGRESS prog = (MR_LD_PROGRESS) op.getParam();
		
		info = new ProgressInfo();
		// Active flags are tested in a fixed order, background init, check consistency,
		// reconstruction, foreground init, and the first active one wins, so if two were flagged
		// only the earlier is reported. When none is active the method throws No Progress.
		if (prog.getactive_MR_LD_PROGRESS().getbgi())
		{
			percent = prog.getbgi().getprogress();
			info.opCode = SASLogicalDrive.OP_START_INIT;
			info.value = percent;
			info.text = Resource.getString("OPERATION_BGI_TEXT", "Background Initialize");
			info.abortOpCode = SASLogicalDrive.OP_CANCEL_CC;
			info.elapsedSecs = prog.getbgi().getelapsedSecs();
			info.estimatedSecs = prog.getbgi().getEstimatedSecs();
			
			// Display warning message
			if( progCached.getbgi().getelapsedSecs() != info.elapsedSecs ||
				progCached.getbgi().getprogress() != info.value		)
			{
				System.out.println("ATTENTION : progressInfo value differs from cached one !");
				System.out.println("Cached progress value & Elapsed Sec = "+progCached.getbgi().getprogress()+
						","+progCached.getbgi().getelapsedSecs());
				System.out.println("Current progress value & Elapsed Sec = "+info.value+
						","+info.elapsedSecs);
			}

			return info;
		}
		if (prog.getactive_MR_LD_PROGRESS().getcc())
		{
			percent =prog.getcc().getprogress();
			info.opCode = SASLogicalDrive.OP_START_CC;
			info.value = percent;
			info.text = Resource.getString("OPERATION_CC_TEXT", "Check Consistency");
			info.abortOpCode = SASLogicalDrive.OP_CANCEL_CC;
			info.elapsedSecs = prog.getcc().getelapsedSecs();
			info.estimatedSecs = prog.getcc().getEstimatedSecs();
			return info;
		}
		if (prog.getactive_MR_LD_PROGRESS().getrecon())
		{
			percent = prog.getrecon().getprogress();
			info.opCode = 12;
			info.value = percent;
			info.text = Resource.getString("OPERATION_RECON_TEXT", "Reconstruction");
			info.abortOpCode = -1;
			info.elapsedSecs = prog.getrecon().getelapsedSecs();
			info.estimatedSecs = prog.getrecon().getEstimatedSecs();
			return info; 
		}
		if (prog.getactive_MR_LD_PROGRESS().getfgi())
		{
			percent = prog.getfgi().getprogress();
			info.opCode = SASLogicalDrive.OP_START_INIT;
			info.value = percent;
			info.text = Resource.getString("OPERATION_FGI_TEXT", "Foreground Initialize");
			info.abortOpCode = SASLogicalDrive.OP_ABORT_INIT;
			info.elapsedSecs = prog.getfgi().getelapsedSecs();
			info.estimatedSecs = prog.getfgi().getEstimatedSecs();
			return info;
		}
		throw new Exception("No Progress");
	}
	
	// ----------------------------------------------------------------------
	private String getRAIDLevel()
	{
		// Primary and Secondary RAID Levels
		// ----------------------------------------------------------
		
		raidLevels_MR_CTRL_INFO raidCapability =
			((SASAdapter)parent.getDeviceObject()).getInformation().getraidLevels_MR_CTRL_INFO();
		
		// Checks run in order and the first match wins. PRL 17 is shown as 1E before anything
		// else, and PRL 0 returns 0 immediately, so a RAID 0 never gets a trailing digit here.
		if( ldParam.getPRL() == 17 )
		{
			return "1E";
		}
		else if( ldParam.getPRL() == 0x00 )
		{
			return ldParam.getPRL() + "";
		}
		else if( raidCapability.getSRL_03() != 0
				&& ldParam.getSRL() == 0x03 && ldParam.getspanDepth() > 1)
		{
			// A trailing 0 is appended in two cases: when the controller reports SRL_03
			// capability, the drive's SRL must be 3 with span depth above 1; when it does not, the
			// drive must have more than one array. Either way PRL 1 becomes 10 and PRL 5 becomes
			// 50.
			return ldParam.getPRL()+"0";
		}
		else if( raidCapability.getSRL_03() == 0 && ldrive.getArrayCount() > 1)
		{
			return ldParam.getPRL()+"0";
		}
		else if( ldParam.getSRL() == 1 )
		{
			// An SRL of 1 outside the cases above appends 1, so PRL 1 with SRL 1 reads 11;
			// anything else prints the PRL alone.
			return ldParam.getPRL() + "" + "1";
		}
		return ldParam.getPRL() + "";
	}
	// ----------------------------------------------------------------------
	
	public ArrayList getPropertyList()
	{
		// Builds name, value and description rows in a fixed display order from the cached
		// snapshot and the drive's policy getters; most unmapped policy codes yield an empty
		// value, while read policy falls back to No Read Ahead.
		ArrayList propList =new ArrayList();

		PropertyInfo infoRAIDLevel=new PropertyInfo();
		infoRAIDLevel.name= Resource.getString("PROPERTY_RAIDLEVEL_TEXT", "RAID Level");
		infoRAIDLevel.value= getRAIDLevel();
		infoRAIDLevel.description= Resource.getString("PROPERTY_RAIDLEVEL_TEXT", "RAID Level");
		propList.add(infoRAIDLevel);
			
		PropertyInfo infoname =new PropertyInfo();
		infoname.name= Resource.getString("PROPERTY_LDRIVENAME_TEXT", "Name");
		infoname.value= ldrive.getName();
		infoname.description= Resource.getString("PROPERTY_LDRIVENAME_TEXT", "Name");
		propList.add(infoname);
			
		PropertyInfo infosize =new PropertyInfo();
		infosize.name= Resource.getString("PROPERTY_LDRIVESIZE_TEXT", "Size");
		infosize.value= KernelConstants.BLK2MB(ldInfo.getsize())+ " MB";
		infosize.description= Resource.getString("PROPERTY_LDRIVESIZE_TEXT", "Size");
		propList.add(infosize);
			
		PropertyInfo infoLDState=new PropertyInfo();
		infoLDState.name= Resource.getString("PROPERTY_LDSTATE_TEXT", "Virtual Disk State");
		infoLDState.value= this.getState();
		infoLDState.description= Resource.getString("PROPERTY_LDSTATE_TEXT", "Virtual Disk State");
		propList.add(infoLDState);
			
		PropertyInfo infostripeSize =new PropertyInfo();
		infostripeSize.name= Resource.getString("PROPERTY_STRIPESIZE_TEXT", "Stripe Size");
		int stripeSize = ldParam.getstripeSize();
		// The int stripe code is narrowed to byte and used as a table index, so it must be 0
		// through 13; anything outside, including values above 127 that wrap negative, throws
		// ArrayIndexOutOfBoundsException.
		infostripeSize.value= getFormattedStripeSize( (byte)stripeSize );
		infostripeSize.description= Resource.getString("PROPERTY_STRIPESIZE_TEXT", "Stripe Size");
		propList.add(infostripeSize);
		
		
		PropertyInfo infoaccessPolicy =new PropertyInfo();
		infoaccessPolicy.name= Resource.getString("PROPERTY_ACCESSPOLICY_TEXT", "Access Policy");
		switch( ldProp.getaccessPolicy() )
		{
			case 0:
				infoaccessPolicy.value= Resource.getString("LD_ACCESS_RDWRITE", "Read Write");
				break;
			case 3:
				infoaccessPolicy.value= Resource.getString("LD_ACCESS_BLOCKED", "Blocked");
				break;
			case 2:
				infoaccessPolicy.value= Resource.getString("LD_ACCESS_RDONLY", "Read Only");
				break;
			default:
				infoaccessPolicy.value= "";
		}
		infoaccessPolicy.description= Resource.getString("PROPERTY_ACCESSPOLICY_TEXT", "Access Policy");
		propList.add(infoaccessPolicy);
			
		PropertyInfo infoDiskCachePolicy =new PropertyInfo();
		infoDiskCachePolicy.name= Resource.getString("PROPERTY_DISKCACHEPOLICY_TEXT", "Disk Cache Policy");
		switch( ldProp.getdiskCachePolicy() )
		{
			case 0:
				infoDiskCachePolicy.value= Resource.getString("PD_CACHE_UNCHANGED", "Unchanged");
				break;
			case 2:
				infoDiskCachePolicy.value= Resource.getString("PD_CACHE_DISABLE", "Disable");
				break;
			case 1:
				infoDiskCachePolicy.value= Resource.getString("PD_CACHE_ENABLE", "Enable");
				break;
			default:
				infoDiskCachePolicy.value= "";
		}
		// The description reuses the already localized name instead of looking the key up again.
		infoDiskCachePolicy.description= infoDiskCachePolicy.name;
		propList.add(infoDiskCachePolicy);
			
		PropertyInfo infoReadPolicy =new PropertyInfo();
		infoReadPolicy.name= Resource.getString("PROPERTY_READPOLICY_TEXT", "Read Policy");
		// Only codes 4 and 12 name a read-ahead mode; every other code, including 0, is reported
		// as No Read Ahead.
		switch( ldrive.getReadPolicy() )
		{
			case 4 :
				infoReadPolicy.value= Resource.getString("READ_AHEAD_ALWAYS", "Read Ahead Always");
				break;
			case 12 :
				infoReadPolicy.value= Resource.getString("READ_AHEAD_ADAPTIVE", "Adaptive Read Ahead");
				break;
			default:
				infoReadPolicy.value= Resource.getString("READ_AHEAD_NONE", "No Read Ahead");
		}
		infoReadPolicy.description= Resource.getString("PROPERTY_READPOLICY_TEXT", "Read Policy");
		propList.add(infoReadPolicy);
		
		PropertyInfo infoWritePolicy =new PropertyInfo();
		infoWritePolicy.name= Resource.getString("PROPERTY_CURWRITEPOLICY_TEXT", "Current Write Policy");
		switch( ldrive.getWritePolicy() )
		{
			case 0:
				infoWritePolicy.value= Resource.getString("WRITEPOLICY_WRITE_THROUGH", "Write Through");
				break;
			case 1:
				infoWritePolicy.value= Resource.getString("WRITEPOLICY_WRITE_BACK", "Write Back");
				break;
			case 2:
				infoWritePolicy.value= Resource.getString("WRITEPOLICY_WRITE_ADAPTIVE", "Write Adaptive");
				break;
			case 16:
				infoWritePolicy.value= Resource.getString("WRITEPOLICY_WRITE_CACHE", "Write cache");
				break;
			default:
				infoWritePolicy.value= "";
		}
		infoWritePolicy.description= Resource.getString("PROPERTY_CURWRITEPOLICY_TEXT", "Current Write Policy");
		propList.add(infoWritePolicy);

		PropertyInfo infoDefaultWritePolicy =new PropertyInfo();
		infoDefaultWritePolicy.name= Resource.getString("PROPERTY_DEFWRITEPOLICY_TEXT", "Default Write Policy");
		switch( ldrive.getDefaultWritePolicy() )
		{
			case 0:
				infoDefaultWritePolicy.value= Resource.getString("WRITEPOLICY_WRITE_THROUGH", "Write Through");
				break;
			case 1:
				infoDefaultWritePolicy.value= Resource.getString("WRITEPOLICY_WRITE_BACK", "Write Back");
				break;
			case 2:
				infoDefaultWritePolicy.value= Resource.getString("WRITEPOLICY_WRITE_ADAPTIVE", "Write Adaptive");
				break;
			case 16:
				infoDefaultWritePolicy.value= Resource.getString("WRITEPOLICY_WRITE_CACHE", "Write Back");
				break;
			default:
				infoDefaultWritePolicy.value= "";
		}
		infoDefaultWritePolicy.description= Resource.getString("PROPERTY_DEFWRITEPOLICY_TEXT", "Default Write Policy");
		propList.add(infoDefaultWritePolicy);
		
		PropertyInfo infobadbbu =new PropertyInfo();
		infobadbbu.name= Resource.getString("PROPERTY_BADBBUPOLICY_TEXT", "Write Through for failed/missing battery");
		// This row is derived from the default write policy, where only code 16 yields Yes, and it
		// is added without setting a description.
		if(ldrive.getDefaultWritePolicy() == 16 )
			infobadbbu.value= Resource.getString("BADBBU_PRE", "Yes");
		else
			infobadbbu.value= Resource.getString("BADBBU_ABS", "No");
		propList.add(infobadbbu);
		
			
		PropertyInfo infoIOPolicy =new PropertyInfo();
		infoIOPolicy.name= Resource.getString("PROPERTY_IOPOLICY_TEXT", "IO Policy");
		// IO policy recognises only codes 0 and 96; any other code leaves the value empty.
		switch( ldrive.getIOCachePolicy() )
		{
			case 0:
				infoIOPolicy.value= Resource.getString("IOPOLICY_DIRECT", "Direct IO");
				break;
			case 96:
				infoIOPolicy.value= Resource.getString("IOPOLICY_CACHED", "Cached IO");
				break;
			default:
				infoIOPolicy.value= "";
		}
		infoIOPolicy.description= Resource.getString("PROPERTY_IOPOLICY_TEXT", "IO Policy");
		propList.add(infoIOPolicy);
	
		return propList;
	}
	
	public void update(Observable o, Object arg)
	{
		// The argument must be a NotifyObject; its code is offset by 8192 before matching, so a
		// notify code of 8265 gives event 73 and 8273 gives 81. The detail may be null and is then
		// simply not logged.
		NotifyObject notify = (NotifyObject)arg;
		int eventCode = notify.getNotifyCode()-8192;
		MR_EVT_DETAIL detail = (MR_EVT_DETAIL)notify.getNotifyObject();
		if (detail != null)
			System.out.println("LDHelper Received AEN : "+new String(detail.getdescription()).trim());
		
		// The snapshot is reloaded from the drive before anything else, so both the tree refresh
		// and this helper's observers read the new state.
		ldInfo = ldrive.getInformation();
		ldProp = ldInfo.getldConfig().getproperties();
		ldParam = ldInfo.getldConfig().getparams();

		switch( eventCode )
		{
			// Only events 73 and 81 repaint the physical and logical trees; every event, matched
			// or not, is still forwarded below.
			case 73:
			case 81:
				this.updateTrees();
				break;
		}

		// setChanged is required before notifyObservers, otherwise Observable drops the
		// notification; the original argument is passed through unchanged.
		setChanged();
		notifyObservers( arg );
	}
	
	/**
	 * Update the TreeView to reflect the changes to the LogicalDrives
	 */
	private void updateTrees()
	{
		// The repaint is posted with invokeLater so it runs on the Swing event thread regardless
		// of which thread delivered the notification.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				VivaldiStartupDialog.mainScreen.getPhysicalTree().updateUI();
				VivaldiStartupDialog.mainScreen.getLogicalTree().updateUI();
			}
		});
	}

	public GUIHelperInterface getParent()
	{
		return parent;
	}

	public ArrayHelper[] getArrays()
	{
		// A new ArrayHelper is built for each array on every call, and each gets this helper's
		// parent rather than this helper; the list elements must be SASArray.
		ArrayList arrays = ldrive.getSASArrayList();

		ArrayHelper[] helpers = new ArrayHelper[arrays.size()];
		for( int i = 0; i < helpers.length; i++ )
		{
			helpers[i] = new ArrayHelper( (SASArray)arrays.get(i), this.getParent() );
		}
		return helpers;
	}

	public Vector getDiskDetails() 
	{
		return ldrive.getGraphicalLayoutInformation();
	}


	public String getStatusIcon()
	{
		// Icon mapping follows getState's codes for 0, 1 and 2 only; code 3 and any other code
		// return null, meaning no status icon.
		int status = ldParam.getstate();

		if( status == 2 )
			return Resource.getString("DEGRADED_IMAGE", "degraded.jpg");
		if( status == 0 )
			return Resource.getString("FAILED_IMAGE", "failed.jpg");
		if( status == 1 )
			return Resource.getString("PARTIAL_DEGRADED_IMAGE", "partialdegraded.png");

		return null;
	}

	public int getStatus()
	{
		// Returns the raw state code from the cached parameters as refreshed by the last update.
		return ldParam.getstate();
	}

	public void setStatus( int stat )
	{
	}
	
	public SASLogicalDriveOperationsAllowed getAllowedOperations()
	{
		// Returns the set fetched by the latest successful getOperationList, or null if no fetch
		// has succeeded yet.
		return allowedOps;
	}
	
	// Formatted Stripe Size
	// --------------------------------------------------------
	public static String getFormattedStripeSize( byte stripeSize )
	{
		// Looks up the localized label with the table's text as default; the index range rule on
		// STRIPE_SIZE_ARR applies.
		return Resource.getString(STRIPE_SIZE_ARR[stripeSize][0],STRIPE_SIZE_ARR[stripeSize][1]);
	}
	
	// Returns true if this LD is an OS Drive
	public boolean isOSDrive()
	{
		boolean ret = false;
		
		try {
			// Reads the drive's partition table and reports true as soon as one partition within
			// the reported count has boot indicator 1. Any exception while reading is printed and
			// treated as not an OS drive, which lets delete and initialize go on to their
			// confirmations.
			SL_PARTITION_INFO_T partInfo = ldrive.getPartitionInfo();
			SL_PARTITION_DETAILS_T[] partDetails = partInfo.getPartitionDetails();
			
			for (int i=0; i < partInfo.getPartitionCount(); i++) {
				if (partDetails[i].getBootIndicator() == 1) {
					ret = true;
					break;
				}
			}
		} catch( Exception e ) {
			e.printStackTrace();
			return false;
		}
		
		return ret;

	}
	public boolean isOSDrive(SL_DRIVE_DISTRIBUTION_T slLDDistribution )
	{
		boolean ret = false;
		int osDriveNumber;
						
		// Walks the mapped devices, skipping those whose drive id differs from this drive's; for a
		// match, its OS drive number is used with the adapter's receiver WWN to ask the server for
		// that disk's partition table. The drive's parent must be a SASAdapter whose parent is a
		// SASServer.
		for(int drv=0; drv < slLDDistribution.getmappedDevicesCount(); drv++ )
		{
			// find the boot indicator for this LD.
			if(slLDDistribution.getmappedDriveInfo()[drv].getdriveId() != this.ldrive.getID())
				continue;
						
			osDriveNumber = slLDDistribution.getmappedDriveInfo()[drv].getosDriveNumber();
			
			try{
				SL_PARTITION_INFO_T partInfo = ((SASServer)ldrive.parent().parent()).getPartitionInfo(((SASAdapter)ldrive.parent()).getReceiverWWN(), osDriveNumber);
				SL_PARTITION_DETAILS_T[] partDetails = partInfo.getPartitionDetails();

				// Loop through all partitions
				for (int i=0; i < partInfo.getPartitionCount(); i++) {
					// return if this partition has boot indicator set.
					if (partDetails[i].getBootIndicator() == 1) {
						// The first partition with boot indicator 1 returns true at once; a failed
						// lookup for one mapped device is ignored and the loop moves on, so false
						// means no readable boot partition was found.
						ret = true;
						return ret;
					}
				}
			}catch( Exception e ) 
			{
			}
		}// for mapped devices
		return ret;
	}

	
	

}
