/*
 * Presents one storage enclosure to the GUI. Label and property rows come from the enclosure's
 * identity data and from a cached status snapshot, and drive lists are built by filtering the
 * parent adapter's lists down to devices whose enclosure id matches this enclosure's device id.
 * The constructor registers this helper as an observer of the enclosure. On each notification it
 * refreshes the snapshot and forwards the same argument to its own observers. The status value is
 * only set from outside and is mapped to an icon. No operations are offered: the list is null,
 * every id is refused and issuing does nothing.
 */
package GUIHelper;

import KernelServices.NotifyObject;

import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_EVT_DETAIL;
import RalviNex.LibraryAPI.StoreLib.SL_ENCL_STATUS_T;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASPhysical.SASEnclosure;

import Utils.Resource;

import java.util.ArrayList;

public class EnclosureHelper extends java.util.Observable implements GUIHelperInterface{
	
	
	private SASEnclosure enclosure = null;
	/**
	 * Cached status snapshot read once in the constructor and replaced only in update, so fan,
	 * power supply and slot counts can lag the device until the next notification.
	 */
	private SL_ENCL_STATUS_T prop = null;
	
	private AdapterHelper adapter;
	/**
	 * Starts at 0, which equals STATUS_OK; only setStatus changes it.
	 */
	private int status = 0;
	
	public EnclosureHelper(SASEnclosure encl,AdapterHelper adap){
		adapter = adap;
		enclosure = encl;
		prop = encl.getStatusInformation();
		// Registered after prop is filled, so getPropertyList and the count getters never see a
		// null snapshot once construction returns.
		encl.addObserver(this);
	}

	/**
	 *  Let the caller handle the exception.
	 */
	public ProgressInfo getProgressInfo()throws Exception{
		// Always throws, so callers asking any helper for progress must be ready to catch.
		throw new Exception("No Progress");
	}
	
    public ISASObject getDeviceObject(){
		return enclosure;
	}
	public String getText(){
// Joins the enclosure index and device id; with index 2, id 5 and the fallback texts this reads
// "Enclosure 2 (ID 5)".
return (Resource.getString("ENCLOSURE_TEXT","Enclosure")+" "+enclosure.getInformation().getenclIndex()
				+" ("+Resource.getString("ENCLOSURE_ID_TEXT","ID")+" "+enclosure.getInformation().getenclDeviceId()+")");
	}
	
	public String toString(){
		return getText();
	}
	
	public String getDescription(){
		return getText();
	}
	
	public byte getType(){
		return TYPE_ENCLOSURE;
	}
	
	public String getIcon(){
		return Resource.getString("ENCLOSURE_IMAGE","enclosure.jpg");
	}
	
	public ArrayList getOperationList(){
		// Returns null rather than an empty list, so callers must null-check before iterating.
		return null;
	}
	
	public boolean isOperationAllowed(int opId){
		return false;
	}
	public void issueOperation(OperationDetails op){
	}
	
	
	public ArrayList getPropertyList(){
		ArrayList propList = new ArrayList();
		PropertyInfo infoDeviceID =  new PropertyInfo();
		infoDeviceID.name = Resource.getString("PROPERTY_DEVICEID_TEXT","Device ID");
		infoDeviceID.value = enclosure.getDeviceId()+""; 
		infoDeviceID.description = Resource.getString("PROPERTY_DEVICEID_TEXT","Device ID");
		propList.add(infoDeviceID);
		
		PropertyInfo infovendorID =  new PropertyInfo();
		infovendorID.name = Resource.getString("PROPERTY_VENDORID_TEXT","Vendor ID");
		infovendorID.description = Resource.getString("PROPERTY_VENDORID_TEXT","Vendor ID");
		infovendorID.value = enclosure.getVendorInfo();
		propList.add(infovendorID);
		
		PropertyInfo infoproductName =  new PropertyInfo();
		infoproductName.name = Resource.getString("PROPERTY_PRODUCTNAME_TEXT","Product Name");
		infoproductName.description = Resource.getString("PROPERTY_PRODUCTNAME_TEXT","Product Name");
		infoproductName.value = enclosure.getProductInfo();
		propList.add(infoproductName);
		
		PropertyInfo infoFWVersion =  new PropertyInfo();
		infoFWVersion.name = Resource.getString("PROPERTY_FWVERSION_TEXT","Firmware Version");
		infoFWVersion.description = Resource.getString("PROPERTY_FWVERSION_TEXT","Firmware Version");
		infoFWVersion.value = enclosure.getProductRevisionLevel();
		propList.add(infoFWVersion);
		
		
		// Gives seven rows for a normal enclosure and eight for a virtual one, with the type row
		// placed before the counts.
		if(isVirtual()){
			PropertyInfo infoEnclType =  new PropertyInfo();
			infoEnclType.name = Resource.getString("PROPERTY_ENCLOSURE_TYPE_TEXT","Enclosure Type");
			infoEnclType.value = Resource.getString("PROPERTY_ENCLOSURE_TYPE_VIRTUAL","Virtual");
			infoEnclType.description = Resource.getString("PROPERTY_ENCLOSURE_TYPE_TEXT","Enclosure Type");
			propList.add(infoEnclType);
		}
		
		PropertyInfo infoFanNumber =  new PropertyInfo();
		infoFanNumber.name = Resource.getString("PROPERTY_FANNUMBER_TEXT","Number of Fans");
		// Counts come from the cached snapshot, not a fresh query.
		infoFanNumber.value = prop.getfanCount()+"";
		infoFanNumber.description = Resource.getString("PROPERTY_FANNUMBER_TEXT","Number of Fans");
		propList.add(infoFanNumber);
		
		PropertyInfo infoPSNumber =  new PropertyInfo();
		infoPSNumber.name = Resource.getString("PROPERTY_PSUPPLYNUMBER_TEXT","Number of Power Supplies");
		infoPSNumber.value = prop.getpsCount()+"";
		infoPSNumber.description = Resource.getString("PROPERTY_PSUPPLYNUMBER_TEXT","Number of Supplies");
		propList.add(infoPSNumber);
		
		PropertyInfo infoSlotNumber =  new PropertyInfo();
		infoSlotNumber.name = Resource.getString("PROPERTY_SLOTNUMBER_TEXT","Number of Slots");
		infoSlotNumber.value = prop.getslotCount()+"";
		infoSlotNumber.description = Resource.getString("PROPERTY_SLOTNUMBER_TEXT","Number of Slots");
		propList.add(infoSlotNumber);
		
		return propList;
	}
	
	public PhysicalDriveHelper[] getPhysicalDrives(){
		// Keeps only the adapter's drives whose enclosure id equals this enclosure's device id, in
		// the adapter's order; no match yields an empty array, never null.
		PhysicalDriveHelper[] phy = adapter.getPhysicalDrives();
		
		ArrayList phyForEnc = new ArrayList();
		
		for(int i=0;i<phy.length;i++){
			if(phy[i].getEnclosureID() == enclosure.getDeviceId())
				phyForEnc.add(phy[i]);
		}
		
		// The raw list holds Objects, so each entry is cast while being copied into a typed array
		// of exact size.
		PhysicalDriveHelper[] ret = new PhysicalDriveHelper[phyForEnc.size()];
		for(int i=0;i<ret.length;i++)
			ret[i] = (PhysicalDriveHelper)phyForEnc.get(i);
		return ret;
	}

	/**
	 * Same enclosure-id filter as getPhysicalDrives, applied to the adapter's CD-ROM list.
	 */
	public CDROMHelper[] getCDROMs(){
		CDROMHelper[] cdrom = adapter.getCDROMs();
		
		ArrayList cdromForEncl = new ArrayList();
		
		for(int i=0;i<cdrom.length;i++){
			if(cdrom[i].getEnclosureID() == enclosure.getDeviceId())
				cdromForEncl.add(cdrom[i]);
		}
		
		CDROMHelper[] ret = new CDROMHelper[cdromForEncl.size()];
		for(int i=0;i<ret.length;i++)
			ret[i] = (CDROMHelper)cdromForEncl.get(i);
		return ret;
	}

	/**
	 * Same enclosure-id filter, applied to the adapter's tape list.
	 */
	public TapeHelper[] getTapes(){
		TapeHelper[] tape = adapter.getTapes();
		
		ArrayList tapeForEncl = new ArrayList();
		
		for(int i=0;i<tape.length;i++){
			if(tape[i].getEnclosureID() == enclosure.getDeviceId())
				tapeForEncl.add(tape[i]);
		}
		
		TapeHelper[] ret = new TapeHelper[tapeForEncl.size()];
		for(int i=0;i<ret.length;i++)
			ret[i] = (TapeHelper)tapeForEncl.get(i);
		return ret;
	}
	  


////////////////////////////////////////////////////
	
	public void update(java.util.Observable o,Object arg){
		// Assumes the argument is a NotifyObject whose payload is an event detail or null; any
		// other type throws ClassCastException here.
		NotifyObject notify = (NotifyObject)arg;
		MR_EVT_DETAIL detail = (MR_EVT_DETAIL)notify.getNotifyObject();
		if(detail!= null){
			System.out.println("ENCLHelper Received AEN : "+new String(detail.getdescription()).trim());
		}
		int eventCode = notify.getNotifyCode() - 0x2000;
////// We do nothing here
		
		prop = enclosure.getStatusInformation();
		// The snapshot is refreshed first so observers read new counts. setChanged is required,
		// otherwise java.util.Observable's notifyObservers sends nothing.
		setChanged();
		notifyObservers(arg);
	}
	
	public GUIHelperInterface getParent(){
		return adapter;
	}
	
	public String getStatusIcon(){
		// STATUS_OK and any unknown value return null, meaning no status icon is drawn.
		if(status==GUIHelperInterface.STATUS_DEGRADED)
			return Resource.getString("DEGRADED_IMAGE", "degraded.jpg");
		else if(status==GUIHelperInterface.STATUS_FAILED)
			return Resource.getString("FAILED_IMAGE", "Failed.jpg");
		else if(status==GUIHelperInterface.STATUS_NEEDS_ATTENTION)
			return Resource.getString("NEEDS_ATTENTION_IMAGE", "needatn.jpg");
		return null;
	}
	
	public int getStatus(){
		return status;
	}
	
	public void setStatus(int stat){
		status=stat;
	}
	
	public int getFanNumber(){
		return prop.getfanCount();
	}
	
	public int getPowerSupplyNumber(){
		return prop.getpsCount();
	}
	
	public boolean isVirtual(){
		// A SCSI device type of 31 is the only value treated as virtual, which adds the enclosure
		// type row in getPropertyList.
		if(enclosure.getInformation().getscsiDevType() ==31)
			return true;
		return false;
	}
}
