/*
 * Models one storage controller that is reached through a parent SASServer. It sends fixed-layout
 * command packets through the server's processCommand, parses the replies into structures, and
 * keeps lists of physical device, logical drive and array objects built from them. refresh, called
 * from both constructors, loads the controller info, then the device list, then the configuration,
 * then battery data and the event log sequence. Readers go through the dup_ lists, which
 * cloneArrayList refills after each rebuild of the working lists. Asynchronous events arrive in
 * handleAEN, are filtered by library type and registration id, and are routed by processAllAEN to
 * partial or full rebuilds that end in Observable notifications.
 */
package RalviNex.SASAdapter;

import Framework.Network.VivaldiFrameworkProtocolErrorException;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKObjectNotPresentException;
import KernelExceptions.VKOperationFailedException;

import KernelServices.NotifyObject;

import RalviNex.AENHandlerInterface;
import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_ARRAY;
import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.LibraryAPI.StoreLib.MR_CTRL_INFO;
import RalviNex.LibraryAPI.StoreLib.MR_CTRL_PROP;
import RalviNex.LibraryAPI.StoreLib.MR_ENCL_LIST;
import RalviNex.LibraryAPI.StoreLib.MR_EVT_DETAIL;
import RalviNex.LibraryAPI.StoreLib.MR_EVT_LOG_INFO;
import RalviNex.LibraryAPI.StoreLib.MR_FOREIGN_CFG_GUIDS;
import RalviNex.LibraryAPI.StoreLib.MR_LD_CONFIG;
import RalviNex.LibraryAPI.StoreLib.MR_MFC_DEFAULTS;
import RalviNex.LibraryAPI.StoreLib.MR_PD_ADDRESS;
import RalviNex.LibraryAPI.StoreLib.MR_PR_PROPERTIES;
import RalviNex.LibraryAPI.StoreLib.MR_PR_STATUS;
import RalviNex.LibraryAPI.StoreLib.SL_DCMD_INPUT_T;
import RalviNex.LibraryAPI.StoreLib.SL_DRIVE_DISTRIBUTION_T;
import RalviNex.LibraryAPI.StoreLib.SL_SCSI_PASSTHRU_T;
import RalviNex.LibraryAPI.StoreLib.SimpleCommandPacket;
import RalviNex.LibraryAPI.StoreLib.pdState_args_MR_EVT_DETAIL;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASLogical.SASArray;
import RalviNex.SASLogical.SASLogicalDrive;
import RalviNex.SASPhysical.SASCDROM;
import RalviNex.SASPhysical.SASEnclosure;
import RalviNex.SASPhysical.SASPhysicalDevice;
import RalviNex.SASPhysical.SASPhysicalDrive;
import RalviNex.SASPhysical.SASProcessor;
import RalviNex.SASPhysical.SASTape;
import RalviNex.SASServer;

import Services.NetworkDataPacket;
import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Observable;

/**
 * This class contains Adapter information and operations. It also controls all the SAS resources present under it.
 */
public class SASAdapter extends Observable implements ISASObject, AENHandlerInterface
{

	//Adapter Types
	public static final byte ADAPTER_UNKNOWN = 0;
	public static final byte ADAPTER_SAS_MEGARAID = 1;
	public static final byte ADAPTER_SAS_IR = 2;

	//Library Types
	public static final int LIBTYPE_SAS_MEGARAID = 0;
	/**
	 * LIBTYPE_SAS_IR occupies the top byte of a controller id. handleAEN masks each event's
	 * controller id with LIBTYPE_MASK and compares the result with libType. For example,
	 * 0x01000005 & 0xFF000000 gives 0x01000000, which matches only an adapter whose libType is
	 * LIBTYPE_SAS_IR.
	 */
	public static final int LIBTYPE_SAS_IR = 0x01000000; // Most significant byte of the controller id

	public static final int LIBTYPE_MASK = 0xFF000000; // Mask for Library type


	/**
	 * SMART mode values as stored in the defaults structure that getSMARTMode reads and
	 * setSMARTMode writes; SMART_MODE_DEFAULT equals SMART_MODE_6.
	 */
	public static final byte SMART_MODE_6 = 0;
	public static final byte SMART_MODE_DISABLE = 1;
	public static final byte SMART_MODE_2 = 2;
	public static final byte SMART_MODE_DEFAULT = SMART_MODE_6;

	/**
	 * After createInformation both fields point at the same MR_CTRL_INFO, and getInformation
	 * returns dup_mrControllerInfo. Both stay null if the first information request fails.
	 */
	private MR_CTRL_INFO mrControllerInfo = null;
	private MR_CTRL_INFO dup_mrControllerInfo = null;
	private SASBatteryBackUp sasBBU = null;

	private String serialNo;

	/**
	 * Parent store server
	 */
	private SASServer sasServer;

	/**
	 * Object type codes are tested as bit masks. Every physical code carries the 0x1000 bit, so it
	 * selects the physical branch, and the exact value then picks the SCSI device type.
	 * SAS_OBJECT_PHYSICAL_DEVICE and SAS_OBJECT_PHYSICAL_DISKS share 0x1000, so a request for
	 * physical devices returns only devices of type 0.
	 */
	public static final short SAS_OBJECT_PHYSICAL_DEVICE = 0x1000;
	public static final short SAS_OBJECT_PHYSICAL_DISKS = 0x1000;
	public static final short SAS_OBJECT_PHYSICAL_ENCLOSURES = 0x100d;
	public static final short SAS_OBJECT_VIRTUAL_ENCLOSURES = 0x101f;
	public static final short SAS_OBJECT_PHYSICAL_CDROM = 0x1005;
	public static final short SAS_OBJECT_PHYSICAL_TAPE = 0x1008;
	public static final short SAS_OBJECT_PHYSICAL_PROCESSOR = 0x1003;
	public static final short SAS_OBJECT_PHYSICAL_ALL_DEVICES = 0x1100;

	public static final short SAS_OBJECT_LOGICAL_DEVICE = 0x2000;

	public static final short SAS_OBJECT_ARRAY= 0x4000;	

	/**
	 * ID is the caller-chosen index narrowed to short, and ctrlID is the controller id placed in
	 * every command packet. adpType and libType keep their defaults unless the six-argument
	 * constructor sets them.
	 */
	private short ID;
	private int ctrlID;
	private int displayID;
	private byte adpType = ADAPTER_SAS_MEGARAID;
	private int libType = LIBTYPE_SAS_MEGARAID;
	/**
	 * Holds the registration ids returned by registerWithEventClass. handleAEN drops any event
	 * whose id is not in this list, and unRegisterAEN sends one unregister command per entry.
	 */
	private ArrayList uniqueAENIDList = new ArrayList();

	/**
	 * Filled by StoreAENSequenceInfo. Its newest sequence number is where
	 * RegistrationCommandForAEN starts event delivery, and a null value makes registration skip.
	 */
	MR_EVT_LOG_INFO mrEvtLogInfo = null;

	/**
	 * Working lists that createPDList and readConfigInformation rebuild and the cleanUP methods
	 * empty. Callers read the dup_ copies, which keep the previous contents until cloneArrayList
	 * refills them after a rebuild.
	 */
	private ArrayList pdObjectArrayList, ldObjectArrayList, arObjectArrayList; 
	private ArrayList dup_pdObjectArrayList = new ArrayList();
	private ArrayList dup_ldObjectArrayList = new ArrayList();
	private ArrayList dup_arObjectArrayList = new ArrayList();

	/**
	 * Passed with every processCommand call so that the server routes the packet to this
	 * controller's receiver.
	 */
	private String receiverWWN;

	/**
	 * Constructor:
	 * 
	 * @param id in case of multiple controller , make it unique
	 * @param ctrlid HBA controller ID
	 * @param sServer Parent HBA Server reference
	 */
	public SASAdapter(int id, int ctrlid, SASServer sServer, String recWWN) throws VKNotRespondingException, VKOperationFailedException {
		// The fields are assigned before refresh because refresh sends commands that need ctrlID,
		// sasServer and receiverWWN. Any network failure raised there aborts construction.
		ID = (short)id;
		ctrlID = ctrlid;
		sasServer = sServer;
		receiverWWN = recWWN;
		refresh();
	}

	/**
	 * Constructor:
	 * 
	 * @param id in case of multiple controller , make it unique
	 * @param ctrlid HBA controller ID
	 * @param sServer Parent HBA Server reference
	 * @param type of adapter
	 */
	public SASAdapter(int id, int ctrlid, SASServer sServer, String recWWN, byte type,int displID) throws VKNotRespondingException, VKOperationFailedException {
		// adpType must be set before setLibType, which maps it to libType. An adpType that matches
		// neither known constant leaves libType at its default.
		adpType = type; 
		setLibType(adpType);
		ID = (short)id;
		ctrlID = ctrlid;
		sasServer = sServer;
		displayID =displID;
		receiverWWN = recWWN;		
		// refresh runs last, so the adapter type is already set when controller data is loaded.
		refresh();
	}

	/**
	 * NetworkDataPacket to request the controller list.
	 * 
	 * @see Services.NetworkDataPacket
	 */
	public static NetworkDataPacket getBufferforControllerList() {
		// Builds a request with command type 0, opcode 3, controller id 0 and a 68-byte reply
		// area. It needs no adapter instance.
		return new NetworkDataPacket(new SimpleCommandPacket((byte)0, (byte)3, 0, 68).getByteArray());
	}

	/**
	 * This function returns controller id as integer.
	 */
	public short getID() {
		return ID;
	}

	public int getDisplayID(){
		return displayID;
	}

	/**
	 * This function returns sequence number.
	 */
	public short getSeqNum() {
		// Reads the sequence number from the cached controller info. storeLibOperation puts this
		// value in the first two bytes of each packet's reference field.
		return getInformation().getproperties().getseqNum();
	}

	/* (non-Javadoc)
	 * @see RalviNex.ISASObject#next()
	 */
	public ISASObject next() {
		// An adapter has no sibling objects in this model, so navigation returns null.
		return null;
	}

	/* (non-Javadoc)
	 * @see RalviNex.ISASObject#previous()
	 */
	public ISASObject previous() {
		return null;
	}

	/**
	 * This function returns parent server reference.
	 */
	public ISASObject parent() {
		return sasServer;
	}

	public byte getPortCount(){
		// Comes from the controller info cached by the last createInformation call.
		return getInformation().getdeviceInterface_MR_CTRL_INFO().getportCount();
	}

	/* (non-Javadoc)
	 * @see RalviNex.ISASObject#refresh()
	 */
	public boolean refresh() throws VKNotRespondingException, VKOperationFailedException {
		// The order matters. Controller info is needed by createBBUInformation and by the sequence
		// number used in packets, and the device list is built before the configuration. An
		// exception from createPDList or readConfigInformation skips the later steps. The method
		// returns false whatever the outcome.
		createInformation();
		createPDList(); 
		readConfigInformation(); 
		createBBUInformation();

		StoreAENSequenceInfo();
		return false;
	}

	/* (non-Javadoc)
	 * @see RalviNex.ISASObject#getSize()
	 */
	public long getSize() {
		// Adapters report no size or state of their own, so both methods return 0.
		return 0;
	}

	/* (non-Javadoc)
	 * @see RalviNex.ISASObject#getState()
	 */
	public short getState() {
		return 0;
	}

	/**
	 * This function checks , permitted operations for this object.
	 * 
	 * @param oper
	 * 
	 * @return boolean. 
	 */
	public boolean isOperationAllowed(byte oper) throws IllegalArgumentException {
		// Starts from true, so any opcode not listed below is permitted.
		boolean isAllowed = true;

		switch(oper) {
		case 1:
		case 6:
		case 13:
		case 14:
		case 15:

			// These opcodes are refused on ADAPTER_SAS_IR adapters and allowed on every other
			// type.
			if(adpType == ADAPTER_SAS_IR) {

				isAllowed = false;
			}
			break;

		case 2:

			if(adpType == ADAPTER_SAS_IR) {

				isAllowed = false;
			}
			break;

		case 3: 
			if(adpType == ADAPTER_SAS_IR){

				isAllowed = false;
				break;
			}
			// Requires flash hardware in the controller info and a server that is not in
			// VIEW_ONLY_ACCESS mode. An IR adapter has already been refused above.
			if(getInformation().gethwPresent_MR_CTRL_INFO().getflash() != 0 ) {
				if((((SASServer)parent()).getAccMode() == SASServer.VIEW_ONLY_ACCESS)) {
					isAllowed = false;
				}
			} else {
				isAllowed = false;
			} 
			break;

		case 7:
			if(getInformation().gethwPresent_MR_CTRL_INFO().getalarm()==0)
			{
				isAllowed = false;
			}
			break;

		case 8:
		case 9:

			// The checks run in order, and the first one that fails refuses the operation: IR
			// type, then no alarm hardware, then view-only access.
			if(adpType == ADAPTER_SAS_IR)
			{
				isAllowed = false;
				break;
			}
			if(getInformation().gethwPresent_MR_CTRL_INFO().getalarm() == 0)
			{
				isAllowed = false;
				break;
			}  
			if(((SASServer)parent()).getAccMode() == SASServer.VIEW_ONLY_ACCESS) 
			{
				isAllowed = false;
				break;
			}

			// Opcodes 8 and 9 exclude each other. With alarmEnable equal to 1 only 9 is allowed;
			// otherwise only 8 is. Example: alarmEnable 0 with oper 9 gives 9 != 9, which is
			// false.
			if(getInformation().getproperties().getalarmEnable() == 1) 
			{
				isAllowed = (oper==9);
			} 
			else {
				isAllowed = (oper!=9);
			}
			break;
		case 10:
			if(getInformation().gethwPresent_MR_CTRL_INFO().getalarm()==0)
			{
				isAllowed = false;
			}
			break;

		case 16:
		case 17:	
		case 18:

			if(adpType == ADAPTER_SAS_IR)
			{
				isAllowed = false;
				break;
			}

			if(((SASServer)parent()).getAccMode() == SASServer.VIEW_ONLY_ACCESS) 
			{
				isAllowed = false;
				break;
			}

			// A patrolRate of 0 refuses all three opcodes before the controller is asked for its
			// patrol read status.
			if(getInformation().getadapterOperations_MR_CTRL_INFO().getpatrolRate() == 0) 
			{
				isAllowed = false;
				break;
			} 

			try {
				// getPatrolReadStatus sends a live command. State 0 or 0xFF refuses 18, state 1 or
				// 2 refuses 17, and other states leave the result true. Any exception, including a
				// failed status, refuses the operation.
				MR_PR_STATUS prStatus = getPatrolReadStatus();
				switch(prStatus.getstate()){
				case 0:
				case 0xFF:
					if( oper == 18)
						isAllowed = false;
					break;
				case 1:
				case 2:
					if( oper == 17)
						isAllowed = false;
					break;
				default:
					break;//No change
				}
			}
			catch(Exception e)
			{
				isAllowed = false;
				break;
			}
			break;
		default: break;			
		}

		return isAllowed;

	}

	/* (non-Javadoc)
	 * @see RalviNex.ISASObject#isKernelOperationAllowed(int)
	 */
	public boolean isKernelOperationAllowed(int oper) {

		// No kernel operation is restricted for an adapter, so every value yields true.
		boolean isKernelAllowed = true;

		switch(oper) {
		default:
		}
		return isKernelAllowed;
	}

	/**
	 * Function to notify its observers about this object.
	 * 	 
	 * @param notifyObject
	 */

	public void notifyMethod(Object notifyObject) {

		// Observable.notifyObservers does nothing unless the changed flag is set, so setChanged
		// must come first.
		setChanged();
		notifyObservers(notifyObject); 
	}

	/**
	 * This function returns controller id as integer.
	 */
	public int getCtrlID() {
		return ctrlID;
	}

	/**
	 * This function returns objects of type(objType) as array of ISASObject.
	 * 	 
	 * @param objType
	 * 
	 * @return ISASObject[] 
	 */
	public ISASObject[] getSASObjectsList(short objType) throws VKObjectNotPresentException {
		int i = 0;
		// The physical bit is tested first, so a mask that also has logical or array bits goes
		// down the physical path. For 0x3000 that path finds no matching case and throws
		// VKObjectNotPresentException.
		if((objType & SASAdapter.SAS_OBJECT_PHYSICAL_DEVICE) != 0) {
			return getSASPDObjects(objType);
		} else if((objType & SASAdapter.SAS_OBJECT_LOGICAL_DEVICE) != 0) {
			// Copies references from the dup_ list into a new array sized to the list. The shared
			// counter i is reset by nothing, but only one branch runs per call.
			ISASObject ldObjectList[] = new ISASObject[dup_ldObjectArrayList.size()];
			ListIterator li = dup_ldObjectArrayList.listIterator();
			while(li.hasNext()){
				ldObjectList[i] = (SASLogicalDrive) li.next();
				i++;
			}

			return (ldObjectList);

		} else if((objType & SASAdapter.SAS_OBJECT_ARRAY) != 0) {
			ISASObject arrayObjectList[] = new ISASObject[dup_arObjectArrayList.size()];
			ListIterator li = dup_arObjectArrayList.listIterator();
			while(li.hasNext()){
				arrayObjectList[i] = (SASArray) li.next();
				i++;
			}

			return (arrayObjectList);

		} else {
			// A mask with none of the three category bits, such as 0, yields code -1.
			throw new VKObjectNotPresentException(-1);
		}
	}

	/**
	 * This function returns physical devices of a particular SCSI device type.
	 *   
	 * @param devType
	 *   
	 * @return ISASObject[]
	 */
	private ISASObject[] getSASPDObjectWithType(short devType)
	{ISASObject sasObj[] = null;
	SASPhysicalDevice pd;
	int pdCnt=0, numPd = 0;

	//Get the no of devices of type devType	
	ListIterator li = dup_pdObjectArrayList.listIterator();

	while(li.hasNext()) {
		pd = (SASPhysicalDevice) li.next();
		if(pd.getInformation().getscsiDevType() == devType)
			numPd++;
	}

	//Create SASDevice object
	sasObj = new ISASObject[numPd];

	//Assign the pd's to sasOBj
	ListIterator li1 = dup_pdObjectArrayList.listIterator();	
	while(li1.hasNext())
	{
		pd = (SASPhysicalDevice) li1.next();
		if(pd.getInformation().getscsiDevType() == devType)
			sasObj[pdCnt++] = pd;
	}

	return sasObj;
	}

	/**
	 * Returns pd object array list
	 */

	private ISASObject[] getSASPDObjects(short objType) throws VKObjectNotPresentException {
		ISASObject[] pdObjectList = null;		
		int pdCnt = 0;		

		// Switches on the exact code, not on bits. Each physical code maps to one SCSI device type
		// read from the device's info. Types 13 and 31 are kept apart here, although createPDList
		// builds SASEnclosure objects for both.
		switch(objType)
		{
		case SAS_OBJECT_PHYSICAL_DISKS:

			pdObjectList = getSASPDObjectWithType((short)0);

			break;

		case SAS_OBJECT_PHYSICAL_ENCLOSURES:

			pdObjectList = getSASPDObjectWithType((short)13);			

			break;

		case SAS_OBJECT_VIRTUAL_ENCLOSURES:

			pdObjectList = getSASPDObjectWithType((short)31);

			break;

		case SAS_OBJECT_PHYSICAL_CDROM:

			pdObjectList = getSASPDObjectWithType((short)5);			

			break;

		case SAS_OBJECT_PHYSICAL_TAPE:

			pdObjectList = getSASPDObjectWithType((short)8);			

			break;

		case SAS_OBJECT_PHYSICAL_PROCESSOR:

			pdObjectList = getSASPDObjectWithType((short)3);			

			break;

		case SAS_OBJECT_PHYSICAL_ALL_DEVICES:

			// The array's runtime type is SASPhysicalDevice[], and it holds every device in the
			// dup_ list.
			pdObjectList = new SASPhysicalDevice[dup_pdObjectArrayList.size()];
			Iterator it = dup_pdObjectArrayList.iterator();

			while(it.hasNext()) {
				pdObjectList[pdCnt++] = (SASPhysicalDevice) it.next(); 
			}

			return pdObjectList;

		default:					

			throw new VKObjectNotPresentException(-1);
		}

		return pdObjectList;
	}

	/**
	 * This function calls processCommand of parent(server) class and returns 
	 * success or failure message.
	 *
	 * @param nwDataPack
	 * 
	 * @return int
	 */
	public int processCommand(NetworkDataPacket nwDataPack) throws IOException, VKInvalidOperationException, VivaldiFrameworkProtocolErrorException { 

		// Delegates to the parent server with this adapter's receiver WWN; transport exceptions
		// reach the caller.
		return ((SASServer)parent()).processCommand(getReceiverWWN(), nwDataPack);
	}

	public String getReceiverWWN() 
	{
		return receiverWWN;
	}

	private void StoreAENSequenceInfo() 
	{
		// Requests the event log info. The reply status is the first int, and the structure
		// follows the header. A nonzero status returns early and keeps whatever mrEvtLogInfo held
		// before. An exception clears it to null, which later blocks AEN registration.
		NetworkDataPacket nwDataPacket = new NetworkDataPacket(new SimpleCommandPacket((byte)7, (byte)0,
				getCtrlID(), MR_EVT_LOG_INFO.SIZE).getByteArray());
		int sts=1;

		try
		{
			((SASServer)parent()).processCommand(getReceiverWWN(), nwDataPacket);
			byte[] evtBuff = nwDataPacket.getDataBuffer();
			sts = NetworkToJavaConverter.byteArrayToInt(evtBuff);

			if(sts != 0)
			{
				System.out.println("Failed to get Sequence Info, Status="+Integer.toHexString(sts));
				return;
			}

			mrEvtLogInfo = new MR_EVT_LOG_INFO(evtBuff, SimpleCommandPacket.HEADER_SIZE);

		}
		catch(Exception e)
		{
			System.out.println("AEN registration failed (Sequence Info Exception)");
			e.printStackTrace();
			mrEvtLogInfo = null;
		}
	}

	private boolean registerWithEventClass(int seqNum,short locale,byte eventClass) 
	{

		// Builds the registration packet by hand in a 316-byte buffer. Bytes 4 and 5, the
		// controller id at offset 8 and the ints at offsets 20 and 32 form the request header, and
		// the input block starts at offset 116.
		byte[] dataBuff = new byte[316];
		dataBuff[4] = 0;
		dataBuff[5] = 1;

		NetworkToJavaConverter.intToByteArray(getCtrlID(), dataBuff, 8);
		NetworkToJavaConverter.intToByteArray(112, dataBuff, 20);
		NetworkToJavaConverter.intToByteArray(72, dataBuff, 32);

		int inputOffset = 116;

		// Input block layout: an int 1, then the controller id, the locale as an unsigned short at
		// +8, the event class byte at +11 and the starting sequence number at +12.
		NetworkToJavaConverter.intToByteArray(1, dataBuff, inputOffset);
		NetworkToJavaConverter.intToByteArray(getCtrlID(), dataBuff, inputOffset+4);

		NetworkToJavaConverter.unsignedShortTobyteArray(locale, dataBuff, inputOffset+8);
		dataBuff[inputOffset+11] = eventClass;
		NetworkToJavaConverter.intToByteArray(seqNum, dataBuff, inputOffset+12);

		NetworkDataPacket nwDataPacket = new NetworkDataPacket(dataBuff);

		try
		{
			((SASServer)parent()).processCommand(getReceiverWWN(), nwDataPacket);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}

		//Read the registration result
		dataBuff = nwDataPacket.getDataBuffer();
		// A nonzero status in the first int rejects the registration. Otherwise the count after
		// the header is logged, and the int at offset 112 is kept as this registration's unique
		// id, which handleAEN later matches.
		if(NetworkToJavaConverter.byteArrayToInt(dataBuff,  0) != 0)
			return false;
		int regCtrlCnt = NetworkToJavaConverter.byteArrayToInt(dataBuff,  SimpleCommandPacket.HEADER_SIZE);

		// Print debug information
		System.out.println("********************************* ");

		System.out.println("Number of Controller registered for AEN= " + regCtrlCnt);
		uniqueAENIDList.add(new Integer(NetworkToJavaConverter.byteArrayToInt(dataBuff,  112))); //stores unique id for our AEN registration on this controller
		return true;
	}

	private void unRegisterAEN() 
	{
		// A single 48-byte buffer is filled for each stored id. Bytes 4 and 5 set the request, the
		// controller id goes at offset 8, the id at offset 20 and its 4-byte length at offset 32.
		byte[] dataBuff = new byte[48];

		//Unregister every stored AEN registration id
		ListIterator it = uniqueAENIDList.listIterator();

		while (it.hasNext())
		{
			dataBuff[4] = 0;
			dataBuff[5] = 2;

			NetworkToJavaConverter.intToByteArray(getCtrlID(), dataBuff, 8);
			NetworkToJavaConverter.intToByteArray(Integer.SIZE/8, dataBuff, 32); //Length of unique id
			NetworkToJavaConverter.intToByteArray(((Integer)it.next()).intValue(), dataBuff, 20);

			NetworkDataPacket nwDataPacket = new NetworkDataPacket(dataBuff);

			try
			{

				((SASServer)parent()).processCommand(getReceiverWWN(), nwDataPacket);
			}
			catch(Exception e)
			{

				e.printStackTrace();
			}

			//Read the unregistration result
			dataBuff = nwDataPacket.getDataBuffer();
			// Only a zero status removes this adapter from the server's AEN listeners. A transport
			// exception is printed, and the reply buffer is still read.
			int ret = NetworkToJavaConverter.byteArrayToInt(dataBuff,  0);
			if(ret==0)
				((SASServer)parent()).unRegisterForAEN(this);
		}
	}

	/**
	 * This function handles asynchronous events. 
	 *
	 * @param obj
	 * 
	 * @return 
	 */
	public synchronized boolean handleAEN(Object obj) {

		// Reply layout: a short status at offset 0, which is only logged while processing goes on,
		// the controller id at 4, the registration id at 8 and the event detail from 12.
		NetworkPacket nwDataPack = (NetworkPacket)obj;
		byte[] dataBuffer =  nwDataPack.getDatabuffer();

		//Process the data
		short status = NetworkToJavaConverter.byteArrayToShort(dataBuffer, 0);
		if(status != 0)
		{
			System.out.println("AEN CallBack Error = " + status);

		}

		int ctrlId = NetworkToJavaConverter.byteArrayToInt(dataBuffer, 4);

		// Events whose top controller-id byte names another library are ignored and reported as
		// not handled. The same applies to events carrying a registration id this adapter did not
		// obtain.
		if((ctrlId & LIBTYPE_MASK) != getLibType()) //if not for our library do not process 
			return false;

		int regUniqueId = NetworkToJavaConverter.byteArrayToInt(dataBuffer, 8);	

		if(false == isAENIDExists(regUniqueId))
			return false;

		MR_EVT_DETAIL mrEventDetail = new MR_EVT_DETAIL(dataBuffer, 12);

		System.out.println("IN Processing AEN for Unique ID="+ regUniqueId +"  Time=" + (new Date(System.currentTimeMillis())).toString() + "  **********" );

		// The method is synchronized, so events for this adapter are processed one at a time,
		// including any list rebuild they trigger.
		processAllAEN(mrEventDetail);

		System.out.println("OUT Processed AEN for Unique ID="+ regUniqueId +"  Time=" + (new Date(System.currentTimeMillis())).toString() + "  **********" );
		return true;
	}

	/**
	 * This function fills HBA information in MR_CTRL_INFO structure. 
	 */
	private synchronized void createInformation()
	{
		// Asks for MR_CTRL_INFO.SIZE bytes and copies exactly that many bytes after the packet
		// header into a fresh buffer before parsing. Exceptions are printed and leave the previous
		// info in place, which is null on the first call.
		NetworkDataPacket nwDataPack = new NetworkDataPacket(new SimpleCommandPacket((byte)1, (byte)0, getCtrlID(), MR_CTRL_INFO.SIZE).getByteArray());

		try {

			((SASServer)parent()).processCommand(getReceiverWWN(), nwDataPack);

			NetworkToJavaConverter.byteArrayToInt(nwDataPack.getDataBuffer());

			byte[] replyBuff = nwDataPack.getDataBuffer();
			byte[] infoBuff = new byte[MR_CTRL_INFO.SIZE];

			System.arraycopy(replyBuff, SimpleCommandPacket.HEADER_SIZE, infoBuff, 0, infoBuff.length);

			mrControllerInfo = new MR_CTRL_INFO(infoBuff, 0);
			dup_mrControllerInfo = mrControllerInfo;

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the list of physical devices
	 */
	private void createPDList() throws VKOperationFailedException
	{
		// The reply holds a status int at 0, the device count at offset 48 and MR_PD_ADDRESS
		// entries from offset 52. Entry n therefore starts at 52 + n * MR_PD_ADDRESS.SIZE; for n =
		// 2 that is 52 + 2 * SIZE.
		NetworkDataPacket nwDataPack = new NetworkDataPacket(new SimpleCommandPacket((byte)1, (byte)4,
				getCtrlID(), 6152).getByteArray());

		int count = 0;
		int sts = 1; //assume failure

		//Create objects of physical devices and populate arraylist
		try
		{
			((SASServer)parent()).processCommand(getReceiverWWN(), nwDataPack);
			byte[] pdListBuff = nwDataPack.getDataBuffer();
			sts = NetworkToJavaConverter.byteArrayToInt(pdListBuff);
			if(sts != 0)
				throw new VKOperationFailedException(sts);

			count  = NetworkToJavaConverter.byteArrayToInt(pdListBuff, 48);
			pdObjectArrayList = new ArrayList(count);

			System.out.println("------->>>> Number of PD Found = " + count);

			// pdCnt is the entry's index in the reply, not its position in the list, because
			// devices of other SCSI types fall into the empty default case and are skipped.
			for(short pdCnt = 0; pdCnt < count; pdCnt++)
			{
				MR_PD_ADDRESS mrPdAddress = new MR_PD_ADDRESS(pdListBuff, 52 + pdCnt* MR_PD_ADDRESS.SIZE); //access nth device address
				switch(mrPdAddress.getscsiDevType())
				{
				case 0:
					pdObjectArrayList.add(new SASPhysicalDrive(pdCnt, mrPdAddress.getdeviceId(), this));
					break;

				case 8:
					pdObjectArrayList.add(new SASTape(pdCnt, mrPdAddress.getdeviceId(), this));
					break;

				case 3:
					pdObjectArrayList.add(new SASProcessor(pdCnt, mrPdAddress.getdeviceId(), this));
					break;

				case 13:
				case 31:
					pdObjectArrayList.add(new SASEnclosure(pdCnt, mrPdAddress.getdeviceId(), this));
					break;

				case 5:
					pdObjectArrayList.add(new SASCDROM(pdCnt, mrPdAddress.getdeviceId(), this));
					break;	

				default:
				}

			}

		} catch(Exception e) {
			// A nonzero status is rethrown. sts also stays 1 when processCommand itself throws, so
			// that case throws with code 1. An exception after a good status keeps the objects
			// built so far, and they are still copied to the dup_ list.
			if(sts != 0) //the list command itself failed
				throw new VKOperationFailedException(sts);
		}
		// Publishes the new working list to readers by refilling dup_pdObjectArrayList in place.
		cloneArrayList(pdObjectArrayList,dup_pdObjectArrayList);
	}

	public MR_CTRL_INFO getInformation() {
		// Returns the cached structure. It changes only when createInformation runs again, on
		// refresh or on controller events.
		return dup_mrControllerInfo;
	}

	/**
	 * This function reads controller's configuration information and creates 
	 * logical drive objects and array objects.
	 */
	private void readConfigInformation() throws VKNotRespondingException, VKOperationFailedException {

		//Fire the command to get configuration layout from driver/firmware
		NetworkDataPacket nwDatapack = getConfigInformation(0);

		// getConfigInformation throws on a failed status, so the buffer parsed here is a
		// successful reply with the configuration after the header.
		byte configBuff[] = nwDatapack.getDataBuffer();

		MR_CONFIG_DATA mrConfigData = new MR_CONFIG_DATA(configBuff, SimpleCommandPacket.HEADER_SIZE);
		MR_ARRAY[] mrArray;

		//Populate the ArrayObject array list with array objects
		arObjectArrayList = new ArrayList(mrConfigData.getarrayCount());
		mrArray = mrConfigData.getarray();		

		// Creates one SASArray per array entry and one SASLogicalDrive per logical drive, using
		// the target id from the drive's properties as the drive id. Each list is published to its
		// dup_ copy once it is complete.
		for(short ary = 0; ary < mrConfigData.getarrayCount(); ary++)
		{
			arObjectArrayList.add(new SASArray(ary, this, mrArray[ary]));            
		}

		cloneArrayList(arObjectArrayList,dup_arObjectArrayList);

		ldObjectArrayList = new ArrayList(mrConfigData.getlogDrvCount());

		//Populate the LogicalObject array list with logical objects
		MR_LD_CONFIG[] mrLogicalConfig = mrConfigData.getld();

		for(short ld = 0; ld < mrConfigData.getlogDrvCount(); ld++) 
		{
			ldObjectArrayList.add(new SASLogicalDrive((short) mrLogicalConfig[ld].getproperties().getldRef().gettargetId(), this));              
		}

		cloneArrayList(ldObjectArrayList,dup_ldObjectArrayList); 

	}

	/**
	 * This function fires the command to get configuration information from firmware.
	 * 
	 * @param datasize
	 * 
	 * @return NetworkDataPacket	 
	 */
	private NetworkDataPacket getConfigInformation(int datasize) throws VKOperationFailedException{
		// A datasize of 0 asks for the default 616-byte reply with configuration opcode 0.
		return getConfigInformation(datasize, (byte)0);
	}

	private NetworkDataPacket getConfigInformation(int datasize, byte cfgOpCode) throws VKOperationFailedException{

		// The reply's first int after the header is the configuration's full size. If that exceeds
		// both 616 and the size requested, the request is repeated with the reported size.
		// Example: asking with 0 and getting 2000 fetches again with 2000; the second reply
		// reports 2000, which is not larger, so the recursion stops.
		NetworkDataPacket nwDataPack = new NetworkDataPacket(new SimpleCommandPacket((byte)4, 
				cfgOpCode, getCtrlID(), (datasize==0)?616:datasize).getByteArray());
		try {

			((SASServer)parent()).processCommand(getReceiverWWN(), nwDataPack);

			byte[] configBuff = nwDataPack.getDataBuffer();

			//Check for the return value from driver.
			int ret = NetworkToJavaConverter.byteArrayToInt(configBuff);

			if (ret != 0)
				throw new VKOperationFailedException(ret);

			//Refetch with the reported size if it exceeds the requested one
			int size = NetworkToJavaConverter.byteArrayToInt(configBuff, SimpleCommandPacket.HEADER_SIZE);
			if(size > Math.max(616, datasize))
				nwDataPack = getConfigInformation(size, cfgOpCode);

		} catch(VKOperationFailedException e) {
			throw e;
		} catch(Exception e) {
			// Any other exception, such as a transport failure, becomes a failed operation with
			// code 1.
			throw new VKOperationFailedException(1); //no reply: a failed status, as in storeLibOperation
		}

		return nwDataPack;
	}

	private NetworkDataPacket storeLibControllerOperation(int datasz, byte[] data, OperationDetails oD) throws VKOperationFailedException, VKInvalidOperationException, VKNotRespondingException {

		// Command type 1 carries controller operations, and fireOperation uses it for most
		// opcodes.
		return storeLibOperation((byte)1, datasz, data, oD);
	}

	protected NetworkDataPacket storeLibOperation(byte cmdType, int datasz, byte[] data, OperationDetails oD) throws VKOperationFailedException, VKInvalidOperationException, VKNotRespondingException {

		NetworkDataPacket nwDataPack = null;

		// The 8-byte reference field carries the controller's sequence number in its first two
		// bytes and zeros after.
		byte[] ref = new byte[8];

		NetworkToJavaConverter.unsignedShortTobyteArray(getSeqNum(), ref, 0);

		try {

			nwDataPack = new NetworkDataPacket(new SimpleCommandPacket(cmdType, (byte)oD.getOpcode(),
					getCtrlID(), ref, datasz, data).getByteArray());

			((SASServer)parent()).processCommand(getReceiverWWN(), nwDataPack);

		} catch (IOException e) {
			// On a transport or protocol failure, status 1 is written into the packet's first int.
			// Callers that read the status then see a failure instead of an exception.
			e.printStackTrace();
			NetworkToJavaConverter.intToByteArray(1, nwDataPack.getDataBuffer());
		} catch(VivaldiFrameworkProtocolErrorException e) {
			NetworkToJavaConverter.intToByteArray(1, nwDataPack.getDataBuffer());
			e.printStackTrace();
		}
		return nwDataPack;
	}

	public NetworkDataPacket storeLibOperation(byte cmdType, int datasz, byte[] data, short GUID,  OperationDetails oD) 
	throws VKOperationFailedException, VKInvalidOperationException, VKNotRespondingException {

		// Same as the four-argument form, except that the reference field carries the caller's
		// GUID short. fireConfigOperation passes a Short from the operation's parameter, and
		// scsiPassthruOperation passes the target id.
		NetworkDataPacket nwDataPack = null;

		byte[] ref = new byte[8];

		NetworkToJavaConverter.unsignedShortTobyteArray(GUID, ref, 0);

		try {
			SimpleCommandPacket pack = new SimpleCommandPacket(cmdType, (byte)oD.getOpcode(),
					getCtrlID(), ref, datasz, data);
			nwDataPack = new NetworkDataPacket(pack.getByteArray());
			((SASServer)parent()).processCommand(getReceiverWWN(), nwDataPack);

		} catch (IOException e) {
			e.printStackTrace();
			NetworkToJavaConverter.intToByteArray(1, nwDataPack.getDataBuffer());
		} catch(VivaldiFrameworkProtocolErrorException e) {
			NetworkToJavaConverter.intToByteArray(1, nwDataPack.getDataBuffer());
			e.printStackTrace();
		}
		return nwDataPack;
	}

	/**
	 * This function fires firmware commands to perform various operations.
	 * 
	 * @param operObj
	 * 
	 * @return int
	 */
	public int fireOperation(OperationDetails operObj) throws VKOperationFailedException, VKInvalidOperationException, VKNotRespondingException{

		// returnValue starts at 1, so an opcode with no case below ends in
		// VKOperationFailedException(1). For read opcodes, the reply structure after the header
		// becomes the operation's parameter unless the status is 1. Any nonzero status still
		// throws after the switch, so the parameter can be relied on only when the status is 0.
		int returnValue = 1;
		NetworkDataPacket nwDataPack = null;

		byte[] buff = null;

		switch(operObj.getOpcode()) 
		{
		case 1:

			nwDataPack = storeLibControllerOperation(MR_CTRL_PROP.SIZE, null, operObj);
			buff = nwDataPack.getDataBuffer();
			returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
			if(returnValue != 1)
			{
				MR_CTRL_PROP mrProp = new MR_CTRL_PROP(buff, SimpleCommandPacket.HEADER_SIZE);
				operObj.setParameter(mrProp);
			}
			break;

		case 2:

			// The caller's MR_CTRL_PROP parameter is sent as the payload.
			nwDataPack = storeLibControllerOperation(MR_CTRL_PROP.SIZE, ((MR_CTRL_PROP)operObj.getParam()).getByteArray(), operObj);
			buff = nwDataPack.getDataBuffer();
			returnValue = NetworkToJavaConverter.byteArrayToInt(buff);

			break;			

		case 3:

			byte[] dataBuff = null;
			try
			{
				// The parameter is a file path whose whole content is read and sent as the
				// payload. Any read failure is reported as code 4096.
				String fileName = (String)(operObj.getParam());		
				try(FileInputStream fis = new FileInputStream(fileName))
				{
					DataInputStream dis = new DataInputStream(fis);
					dataBuff = new byte[(int)fis.getChannel().size()]; //get the firmware file size
					dis.readFully(dataBuff);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw new VKOperationFailedException(4096);
			}		

			nwDataPack = storeLibControllerOperation(dataBuff.length, dataBuff, operObj);
			buff = nwDataPack.getDataBuffer();
			returnValue = NetworkToJavaConverter.byteArrayToInt(buff);

			break;

		case 8:
		case 9:
		case 10:
		case 17:
		case 18:

			// These opcodes carry no payload, and only the status is checked.
			nwDataPack = storeLibControllerOperation(0, null, operObj);
			buff = nwDataPack.getDataBuffer();
			returnValue = NetworkToJavaConverter.byteArrayToInt(buff);				

			break;

		case 5:

			nwDataPack = storeLibControllerOperation(MR_ENCL_LIST.SIZE, null	, operObj);
			buff = nwDataPack.getDataBuffer();
			returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
			if(returnValue != 1)
			{
				MR_ENCL_LIST mrEnclList = new MR_ENCL_LIST(buff, SimpleCommandPacket.HEADER_SIZE);
				operObj.setParameter(mrEnclList);
			}

			break;

		case 12:
		case 21:

			nwDataPack = storeLibControllerOperation(SL_DRIVE_DISTRIBUTION_T.SIZE, null, operObj);
			buff = nwDataPack.getDataBuffer();
			returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
			if(returnValue != 1)
			{
				SL_DRIVE_DISTRIBUTION_T slLDDistribution = new SL_DRIVE_DISTRIBUTION_T(buff,SimpleCommandPacket.HEADER_SIZE);
				operObj.setParameter(slLDDistribution);
			}			
			break;

		case 14:

			nwDataPack = storeLibControllerOperation(MR_PR_STATUS.SIZE, null	, operObj);
			buff = nwDataPack.getDataBuffer();
			returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
			if(returnValue != 1)
			{
				MR_PR_STATUS mrPRStatus = new MR_PR_STATUS(buff, SimpleCommandPacket.HEADER_SIZE);
				operObj.setParameter(mrPRStatus);
			}
			break;

		case 15:

			nwDataPack = storeLibControllerOperation(MR_PR_PROPERTIES.SIZE, null, operObj);
			buff = nwDataPack.getDataBuffer();
			returnValue = NetworkToJavaConverter.byteArrayToInt(buff);

			if(returnValue != 1)
			{
				MR_PR_PROPERTIES mrPRproperties = new MR_PR_PROPERTIES(buff, SimpleCommandPacket.HEADER_SIZE);					
				operObj.setParameter(mrPRproperties);
			}

			break;

		case 16:

			nwDataPack = storeLibControllerOperation(MR_PR_PROPERTIES.SIZE, ((MR_PR_PROPERTIES)operObj.getParam()).getByteArray(), operObj);
			buff = nwDataPack.getDataBuffer();
			returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
			break;

		case 33281:
			// Opcodes 33281 and 33282 bypass the controller operation path. They read or change
			// the SMART mode through the DCMD passthrough and report 0, because failures there
			// throw VKOperationFailedException themselves.
			operObj.setParameter(new Byte(getSMARTMode()));
			returnValue = 0;
			break;

		case 33282:
			Byte smartMode = (Byte)operObj.getParam();
			setSMARTMode(smartMode.byteValue());
			returnValue = 0;
			break;

		default:
			break;
		}

		if(returnValue != 0) {

			throw new VKOperationFailedException(returnValue);
		}

		return returnValue;
	}

	private NetworkDataPacket storeLibConfigOperation(int datasz, byte[] data, OperationDetails oD) throws VKOperationFailedException, VKInvalidOperationException, VKNotRespondingException
	{

		// Command type 4 carries configuration operations.
		return storeLibOperation((byte)4, datasz, data, oD);

	}

	public int fireConfigOperation(OperationDetails operObj) throws VKOperationFailedException, VKInvalidOperationException, VKNotRespondingException{

		// Follows the same pattern as fireOperation: status 1 before the switch, parsing unless
		// the status is 1, and an exception on any nonzero status.
		int returnValue= 1;
		NetworkDataPacket nwDataPack = null;
		byte[] buff = null;

		switch(operObj.getOpcode()) {

		case 0:
		case 4:
		case 5:

			// The opcode doubles as the configuration opcode for getConfigInformation, which also
			// enlarges the request when the configuration is larger than 616 bytes.
			nwDataPack = getConfigInformation(0, (byte)operObj.getOpcode());
			buff = nwDataPack.getDataBuffer();
			returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
			if(returnValue != 1)
			{
				MR_CONFIG_DATA mrConfigData = new MR_CONFIG_DATA(buff,SimpleCommandPacket.HEADER_SIZE);
				operObj.setParameter(mrConfigData);
			}
			break;

		case 1:
			nwDataPack = storeLibConfigOperation(((MR_CONFIG_DATA)(operObj.getParam())).getByteArray().length, 
					((MR_CONFIG_DATA)(operObj.getParam())).getByteArray(), operObj);

			buff = nwDataPack.getDataBuffer();
			returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
			break;

		case 2:
			nwDataPack = storeLibConfigOperation(0, null, operObj);
			buff = nwDataPack.getDataBuffer();
			returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
			break;

		case 3:	
			// Sends a zeroed buffer of MR_FOREIGN_CFG_GUIDS.SIZE bytes, which the reply fills with
			// the GUID list.
			nwDataPack = storeLibConfigOperation(MR_FOREIGN_CFG_GUIDS.SIZE,new byte[MR_FOREIGN_CFG_GUIDS.SIZE], operObj);
			buff = nwDataPack.getDataBuffer();
			returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
			if(returnValue != 1)
			{
				MR_FOREIGN_CFG_GUIDS guidList= new MR_FOREIGN_CFG_GUIDS(buff,SimpleCommandPacket.HEADER_SIZE);
				operObj.setParameter(guidList);
			}
			break;

		case 6:
			// The parameter must be a list whose element 0 is the MR_CONFIG_DATA to send and whose
			// element 1 is the Short placed in the reference field.
			ArrayList param = (ArrayList) operObj.getParam();
			nwDataPack = storeLibOperation((byte)4, ((MR_CONFIG_DATA)param.get(0)).getByteArray().length, 
					((MR_CONFIG_DATA)param.get(0)).getByteArray(), ((Short)param.get(1)).shortValue(), operObj );

			buff = nwDataPack.getDataBuffer();
			returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
			break;

		case 7:
			nwDataPack = storeLibOperation((byte)4, 0, null, ((Short)operObj.getParam()).shortValue(),  operObj);				
			buff = nwDataPack.getDataBuffer();
			returnValue = NetworkToJavaConverter.byteArrayToInt(buff);
			break;

		case 9:			 
			// Reserves 4 bytes, and the int after the header is returned as an Integer parameter.
			nwDataPack = storeLibConfigOperation(4, null, operObj);
			buff = nwDataPack.getDataBuffer();
			returnValue = NetworkToJavaConverter.byteArrayToInt(buff);

			if(returnValue != 1)
			{				
				Integer operAllowed = new Integer(NetworkToJavaConverter.byteArrayToInt(buff, SimpleCommandPacket.HEADER_SIZE));
				operObj.setParameter(operAllowed);
			}
			break;
		default: 
			break;

		}
		if(returnValue != 0) {
			throw new VKOperationFailedException(returnValue);
		}

		return returnValue;

	}

	public MR_PR_PROPERTIES getPatrolReadProperties() throws VKOperationFailedException, VKInvalidOperationException, VKNotRespondingException 
	{
		// Runs opcode 15 through fireOperation, which throws on failure, so the returned parameter
		// is a parsed MR_PR_PROPERTIES.
		OperationDetails od = new OperationDetails(15,"","",null);
		fireOperation(od);
		return (MR_PR_PROPERTIES)od.getParam();
	}

	public MR_PR_STATUS getPatrolReadStatus() throws VKOperationFailedException, VKInvalidOperationException, VKNotRespondingException 
	{
		// isOperationAllowed uses this to decide which patrol read opcodes the current state
		// permits.
		OperationDetails od = new OperationDetails(14,"","",null);
		fireOperation(od);
		return (MR_PR_STATUS)od.getParam();
	}

	private void createBBUInformation()
	{
		// The battery object is created only when the controller info reports battery hardware. An
		// exception during construction sets sasBBU to null, so getBBUObject then throws.
		if(getInformation().gethwPresent_MR_CTRL_INFO().getbbu() == 0)
			return;

		try
		{
			sasBBU = new SASBatteryBackUp(this);
		}
		catch(Exception e)
		{
			sasBBU = null;
		}
	}

	public SASBatteryBackUp getBBUObject() throws VKObjectNotPresentException
	{
		// Code 8 marks a missing battery object; processAllAEN catches it and drops battery
		// events.
		if(sasBBU == null)
			throw new VKObjectNotPresentException(8);

		return sasBBU;
	}

	public int firePassThruCMD(int inputLen)
	{
		NetworkDataPacket nwDataPack = null;

		// Builds a raw packet of 76 header bytes plus inputLen. Bytes 4 and 5 set the request, the
		// controller id goes at offset 8 and 32 at offset 32. Returns the first reply int, or 1
		// when the transport throws.
		byte[] dataBuff = new byte[76 + inputLen];

		dataBuff[4] = 6;
		dataBuff[5] = 3;

		NetworkToJavaConverter.intToByteArray(getCtrlID(), dataBuff, 8);
		NetworkToJavaConverter.intToByteArray(32, dataBuff, 32); 

		nwDataPack = new NetworkDataPacket(dataBuff);

		try
		{
			processCommand(nwDataPack);
		}
		catch(Exception e)
		{
			return 1;
		}

		return NetworkToJavaConverter.byteArrayToInt(nwDataPack.getDataBuffer(), 0);
	}

	public void cleanUPLogicalList(){

		// Each object loses its observers before it is removed, so its observers get no further
		// updates from it. The dup_ copy still holds the objects until the next cloneArrayList.
		if(ldObjectArrayList.size() != 0){
			Iterator it = ldObjectArrayList.iterator();
			while(it.hasNext())
			{
				(((SASLogicalDrive)it.next())).deleteObservers();
				it.remove();
			}
		}			
	}

	public void cleanUPArrayList(){
		if(arObjectArrayList.size() != 0){
			Iterator it = arObjectArrayList.iterator();
			while(it.hasNext())
			{
				(((SASArray)it.next())).deleteObservers();
				it.remove();
			}
		}
	}

	public void cleanUPPhysicalList(){
		if(pdObjectArrayList.size() != 0){
			Iterator it = pdObjectArrayList.iterator();
			while(it.hasNext())
			{
				((SASPhysicalDevice)it.next()).deleteObservers();
				it.remove();
			}
		}
	}

	public void cleanUP(short objIdentifier )
	{	
		// The adapter's own observers are removed first, then every AEN registration is cancelled,
		// then the lists chosen by bits in objIdentifier are emptied. Example: 0x3000 empties the
		// physical and logical lists and keeps the arrays.
		deleteObservers();
		unRegisterAEN();
		if((objIdentifier & SAS_OBJECT_PHYSICAL_DEVICE) != 0){
			cleanUPPhysicalList();			
		}
		if((objIdentifier & SAS_OBJECT_LOGICAL_DEVICE) != 0){
			cleanUPLogicalList();			
		}
		if((objIdentifier & SAS_OBJECT_ARRAY) != 0){
			cleanUPArrayList();
		}

	}

	public boolean processAllAEN(MR_EVT_DETAIL mrEventDetail)
	{
		// The 0x40 and 0x20 locale bits are checked before the exact locale values. A locale such
		// as 0x41 therefore goes to processConfigAEN and never reaches the logical drive case.
		if(0 != (mrEventDetail.getcl().getlocale() & 0x40) ) {
			processConfigAEN(mrEventDetail);
			return true;
		}

		if(0 != (mrEventDetail.getcl().getlocale() & 0x20) ) {
			processControllerAEN(mrEventDetail);
			return true;
		}
		switch(mrEventDetail.getcl().getlocale()) {
		case 1://Logical drives

			// Event codes 74, 75 and 80 trigger a full rebuild with no event detail. Other logical
			// drive events go to the matching drive.
			switch(mrEventDetail.getcode()) {
			case 74:
			case 75:
			case 80:
				processConfigAEN(null);
				break;

			default:
				processLogicalDriveAEN(mrEventDetail);
				break;
			}

			break;

		case 2://Physical drives

			pdState_args_MR_EVT_DETAIL pdEvt = mrEventDetail.getargs_MR_EVT_DETAIL().getpdState_args_MR_EVT_DETAIL();
			// A drive that goes from offline to unconfigured good, or enters rebuild from any
			// other state, triggers a full rebuild with a null detail.
			if(pdEvt != null && ((pdEvt.getprevState() == SASPhysicalDrive.STATE_OFFLINE && pdEvt.getnewState() == SASPhysicalDrive.STATE_UNCONFIGURED_GOOD) ||
					(pdEvt.getprevState() != SASPhysicalDrive.STATE_REBUILD && pdEvt.getnewState() == SASPhysicalDrive.STATE_REBUILD) ) ) {
				System.out.println("PD state changed : Generating Dummy Config AEN !");
				processConfigAEN(null);
				return true;

			}
			else if(mrEventDetail.getcode() == 112) {

				// For code 112, a matching device whose state has any of the 0x1E bits set forces
				// a full rebuild with a zeroed event detail. Devices that throw
				// NullPointerException while being checked are skipped. Otherwise the event falls
				// through to processPhysicalDriveAEN.
				ListIterator it = dup_pdObjectArrayList.listIterator();

				while(it.hasNext())
				{

					try {
						SASPhysicalDevice sasPd = (SASPhysicalDevice)it.next();
						if(sasPd.getDeviceId() != ((mrEventDetail.getargs_MR_EVT_DETAIL().getpd().getdeviceId()))) {
							continue;
						}
						if( (sasPd.getState() & 0x1E) !=0) {
							//creating fake AEN item
							processConfigAEN(new MR_EVT_DETAIL(new byte[MR_EVT_DETAIL.SIZE], 0));
							return true;
						}
					} catch(NullPointerException e){
					}

				}

			}

			processPhysicalDriveAEN(mrEventDetail);
			break;

		case 4:
			switch(mrEventDetail.getcode()) {

			case 166:
			case 167:
				// Codes 166 and 167 force a full rebuild with a zeroed detail instead of
				// per-device handling.
				processConfigAEN(new MR_EVT_DETAIL(new byte[MR_EVT_DETAIL.SIZE], 0));
				break;

			default:
				processPhysicalDriveAEN(mrEventDetail);
				break;
			}

			break;

		case 8:
			try
			{
				// Battery events go to the SASBatteryBackUp object and are dropped when none
				// exists.
				getBBUObject().handleAEN(mrEventDetail);
			}
			catch(VKObjectNotPresentException e)
			{
			}

			break;

		}

		// Returns true for every locale, including ones that no case handles.
		return true;
	}

	public boolean processConfigAEN(MR_EVT_DETAIL mrEventDetail) {

		//notified even when the reread fails: the devices cleaned up here lost their observers
		NotifyObject nObj = new NotifyObject(8193, mrEventDetail);
		boolean retValue = true;

		try {

			// The physical list is rebuilt before the logical drives and arrays. An exception
			// stops the sequence, leaves the later lists as they were and sets retValue to false.
			cleanUPPhysicalList();
			createPDList();
			cleanUPLogicalList();
			cleanUPArrayList();
			readConfigInformation();

		} catch(Exception e) {
			e.printStackTrace();
			retValue = false;
		}
		System.out.println("OUT Processed AEN Time=" + (new Date(System.currentTimeMillis())).toString() + "  **********" );
		if(nObj != null) {
			notifyMethod(nObj);
		}
		return retValue;
	}

	public boolean processLogicalDriveAEN(MR_EVT_DETAIL mrEventDetail)
	{
		// Finds the first drive whose id equals the event's target id, passes the event to it and
		// stops. A NullPointerException, for example when the event carries no logical drive
		// arguments, makes the method return false.
		ListIterator it = dup_ldObjectArrayList.listIterator();

		while(it.hasNext())
		{
			try {
				SASLogicalDrive sasLd = (SASLogicalDrive)it.next();
				if(sasLd.getID() != mrEventDetail.getargs_MR_EVT_DETAIL().getld().gettargetId()) {
					continue;
				}
				sasLd.handleAEN(mrEventDetail);
			} catch(NullPointerException e){
				return false;
			}

			break;
		}

		return true;
	}

	public boolean processPhysicalDriveAEN(MR_EVT_DETAIL mrEventDetail)
	{
		NotifyObject nObj = null;

		// Codes 91 and 112 rebuild the whole device list and notify observers with 8194. A failed
		// rebuild is printed, and observers are still notified.
		switch(mrEventDetail.getcode()) {

		case 91:
		case 112:

			cleanUPPhysicalList();
			try {
				createPDList();
			} catch(VKOperationFailedException e) {
				e.printStackTrace();
			}
			nObj = new NotifyObject(8194, mrEventDetail);
			break;

		default:

			// Other codes go only to the first device whose id matches. Entries that throw
			// NullPointerException are skipped, and the search goes on.
			ListIterator it = dup_pdObjectArrayList.listIterator();

			while(it.hasNext())
			{

				try {
					SASPhysicalDevice sasPd = (SASPhysicalDevice)it.next();
					if(sasPd.getDeviceId() != ((mrEventDetail.getargs_MR_EVT_DETAIL().getpd().getdeviceId()))) {
						continue;
					}
					sasPd.handleAEN(mrEventDetail);
				} catch(NullPointerException e){
					continue;
				}

				break;
			}

			break;

		}

		if(nObj != null) {
			notifyMethod(nObj);
		}
		return true;
	}

	public boolean processControllerAEN(MR_EVT_DETAIL mrEventDetail)
	{
		NotifyObject nObj = null;

		switch(mrEventDetail.getcode()){

		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:

			// The notification code combines 0x2000 with the event's argument type, so argType 3
			// gives 0x2003. Controller info is fetched again before observers are told.
			nObj = new NotifyObject(0x2000|(mrEventDetail.getargType()), mrEventDetail);

			try {
				createInformation();
			} catch(Exception e) {
				e.printStackTrace();
				return false;
			}
			break;
		default:
			break;
		}

		if(nObj != null) {
			notifyMethod(nObj);
		}
		return true;
	}

	public ArrayList getSASObjectsArrayList(short objType) throws VKObjectNotPresentException{

		// Works like getSASObjectsList but returns fresh ArrayList copies, so callers may change
		// them without affecting the adapter's lists.
		if((objType & SAS_OBJECT_PHYSICAL_DEVICE) != 0)
			return getSASPDObjectsArrayList(objType);
		else if((objType & SAS_OBJECT_LOGICAL_DEVICE) != 0)
			return new ArrayList(dup_ldObjectArrayList);
		else if((objType & SAS_OBJECT_ARRAY) != 0)
			return new ArrayList(dup_arObjectArrayList);
		else
			throw new VKObjectNotPresentException(-1);

	}

	private ArrayList getSASPDObjectArrayListWithType(short devType){

		SASPhysicalDevice pdObj;
		// Filters the dup_ list by SCSI device type in one pass, keeping list order; no match
		// returns an empty list.
		ArrayList sasObj = new ArrayList();

		Iterator it = dup_pdObjectArrayList.iterator();

		while(it.hasNext()){
			pdObj = (SASPhysicalDevice) it.next();
			if(pdObj.getInformation().getscsiDevType() == devType){
				sasObj.add(pdObj);
			}
		}

		return sasObj;
	}

	private ArrayList getSASPDObjectsArrayList(short objType) throws VKObjectNotPresentException{

		ArrayList sasPdObj = null;

		// Uses the same code-to-type mapping as getSASPDObjects, with an exact-value switch.
		switch (objType){
		case SAS_OBJECT_PHYSICAL_DISKS:

			sasPdObj = getSASPDObjectArrayListWithType((short)0);
			break;

		case SAS_OBJECT_PHYSICAL_ENCLOSURES:
			//Loop through the pdObjectArrayList to get physical enclosures if any 
			sasPdObj = getSASPDObjectArrayListWithType((short)13);
			break;

		case SAS_OBJECT_PHYSICAL_PROCESSOR: 
			sasPdObj = getSASPDObjectArrayListWithType((short)3);
			break;
		case SAS_OBJECT_PHYSICAL_CDROM: 
			sasPdObj = getSASPDObjectArrayListWithType((short)5);
			break;
		case SAS_OBJECT_PHYSICAL_TAPE:
			sasPdObj = getSASPDObjectArrayListWithType((short)8);
			break;

		case SAS_OBJECT_VIRTUAL_ENCLOSURES:
			sasPdObj = getSASPDObjectArrayListWithType((short)31);
			break;
		case SAS_OBJECT_PHYSICAL_ALL_DEVICES:

			sasPdObj = new ArrayList(dup_pdObjectArrayList);
			break;

		default:
			throw new VKObjectNotPresentException(-1);
		}

		return sasPdObj;

	}

	private synchronized void cloneArrayList(ArrayList arListSrc,ArrayList arListDest)
	{
		// Replaces the destination's contents in place with the source's elements. The list object
		// stays the same, so references held elsewhere see the new contents; the elements
		// themselves are shared, not copied.
		if(arListDest != null)
			arListDest.clear();
		else
			arListDest = new ArrayList();

		arListDest.ensureCapacity(arListSrc.size());
		Iterator it = arListSrc.iterator();

		while(it.hasNext())
		{
			arListDest.add(it.next());
		}
	}

	private boolean isAENIDExists(int regUniqueId)
	{
		// Linear search over the registration ids stored by registerWithEventClass.
		Iterator it = uniqueAENIDList.iterator();

		while(it.hasNext())
		{
			if(regUniqueId == ((Integer)it.next()).intValue())
			{
				return true;
			}
		}
		return false;
	}

	public byte getAdapterType()
	{
		return adpType;
	}

	public byte[] dcmdPassthruOperation(byte[] data) throws VKOperationFailedException
	{
		int retVal = 1; //assume failure

		try
		{
			// Sends command type 6 with the DCMD structure as payload, then copies data.length
			// reply bytes after the header back into the caller's array, which is returned. Any
			// exception leaves retVal at 1, which is reported as code -1.
			NetworkDataPacket nwdp = storeLibOperation((byte)6, data.length, data, new OperationDetails(3, null));

			retVal = NetworkToJavaConverter.byteArrayToInt(nwdp.getDataBuffer(), 0);

			//Get the return data from FW - destination buffer is input buffer
			System.arraycopy(nwdp.getDataBuffer(), SimpleCommandPacket.HEADER_SIZE, data, 0, data.length);
		}
		catch(Exception ex)
		{
		}

		//If the command failed, throw exception
		if(retVal != 0)
			throw new VKOperationFailedException(-1);

		return data;

	}

	public SL_SCSI_PASSTHRU_T scsiPassthruOperation(SL_SCSI_PASSTHRU_T passthru) throws VKOperationFailedException
	{
		int retVal = 1; //assume failure

		byte[] data = passthru.getByteArray();

		try
		{
			// The target id travels in the reference field. A failed transport status throws with
			// that status. A zero status whose SCSI status or first sense byte is nonzero throws
			// code 4126, carrying the parsed structure so the caller can read the sense data.
			NetworkDataPacket nwdp = storeLibOperation((byte)6, data.length, data, passthru.gettargetId(), new OperationDetails(0, null));

			retVal = NetworkToJavaConverter.byteArrayToInt(nwdp.getDataBuffer(), 0);

			//Get the return data from FW - destination buffer is input buffer
			System.arraycopy(nwdp.getDataBuffer(), SimpleCommandPacket.HEADER_SIZE, data, 0, data.length);
		}
		catch(Exception ex)
		{
		}

		//If the command failed, throw exception
		if(retVal != 0)
			throw new VKOperationFailedException(retVal);

		//Create SCSI passthru structure
		passthru = new SL_SCSI_PASSTHRU_T(data, 0);

		//Throw exception if the SCSI command failed
		//Sense data will be present inside
		if(passthru.getscsiStatus() != 0 || passthru.getpRequestSenseData()[0] != 0)
			throw new VKOperationFailedException(4126, passthru);

		return passthru;

	}

	public MR_MFC_DEFAULTS getMFCDefaults() throws VKOperationFailedException
	{

		//Create dcmd structure
		SL_DCMD_INPUT_T dcmdInput = new SL_DCMD_INPUT_T(new byte[SL_DCMD_INPUT_T.HEADER_SIZE], 0);
		// The opcode and flags are fixed values for the read request. The payload is an empty
		// buffer of MR_MFC_DEFAULTS.SIZE that the reply fills after the DCMD header.
		dcmdInput.setopCode(17695233);
		dcmdInput.setflags((char) 2);
		dcmdInput.setpData(new byte[MR_MFC_DEFAULTS.SIZE]);

		//Fire the DCMD passthrough
		byte[] retBuf = dcmdPassthruOperation(dcmdInput.getByteArray());

		//Return the MFC defaults object
		return new MR_MFC_DEFAULTS(retBuf, SL_DCMD_INPUT_T.HEADER_SIZE);

	}

	private void setMFCDefaults(MR_MFC_DEFAULTS mfcDef) throws VKOperationFailedException
	{

		//Create dcmd structure
		SL_DCMD_INPUT_T dcmdInput = new SL_DCMD_INPUT_T(new byte[SL_DCMD_INPUT_T.HEADER_SIZE], 0);
		// Write counterpart of getMFCDefaults, using a different opcode and flag and sending the
		// caller's structure as payload.
		dcmdInput.setopCode(17695234);
		dcmdInput.setflags((char) 1);
		dcmdInput.setpData(mfcDef.getByteArray());

		//Fire the DCMD passthrough
		dcmdPassthruOperation(dcmdInput.getByteArray());

	}

	public byte getSMARTMode() throws VKOperationFailedException
	{
		// Reads the defaults through a DCMD passthrough on each call; nothing is cached.
		MR_MFC_DEFAULTS mfcdef = getMFCDefaults();
		return mfcdef.getsmartMode();

	}

	public void setSMARTMode(byte smartMode) throws VKOperationFailedException
	{
		// Read-modify-write: the current defaults are fetched first, so only smartMode changes
		// when the structure is written back.
		MR_MFC_DEFAULTS mfcdef = getMFCDefaults();
		mfcdef.setsmartMode(smartMode);
		setMFCDefaults(mfcdef);
	}

	public boolean RegistrationCommandForAEN()
	{
		boolean retValue = false;

		// Needs the sequence info that refresh stores. Registration starts at the newest logged
		// event, with locale and class both -1. Only a successful registration adds this adapter
		// to the server's AEN listeners.
		if(mrEvtLogInfo != null && registerWithEventClass(mrEvtLogInfo.getnewestSeqNum(), (short)-1, (byte)-1))
		{
			((SASServer)parent()).registerForAEN(this);
			retValue = true;
		}

		return retValue;
	}

	private void setLibType(byte adpType){

		// Types other than the two known ones leave libType unchanged.
		if(adpType == ADAPTER_SAS_MEGARAID){
			libType = LIBTYPE_SAS_MEGARAID;
		} else if(adpType == ADAPTER_SAS_IR) {
			libType = LIBTYPE_SAS_IR;
		}
	}

	public int getLibType(){
		// handleAEN compares this value with the masked top byte of each event's controller id.
		return libType;
	}

}
