package GUIHelper;

import RalviNex.ISASObject;
import RalviNex.Operations.OperationDetails;

import java.util.ArrayList;
import java.util.Observer;

/**
 *  This interface holds all method signatures of methods which must have been
 *  implemented by all objects of this package. Just to hold on to them to help us in remembering
 *  each and every detail of implementation.
 *
 */

public interface GUIHelperInterface extends Observer {
		
		/**
		 * Interface fields are implicitly final, so these codes cannot be reassigned. Because
		 * getType() returns byte, any new code must fit in -128..127.
		 */
		public static int TYPE_SERVER = 0;
		public static int TYPE_ADAPTER = 1;
		public static int TYPE_PHYSICAL_DRIVE = 2;
		public static int TYPE_LOGICAL_DRIVE = 3;
		public static int TYPE_ARRAY = 4;
		public static int TYPE_PORT = 5;
		public static int TYPE_ENCLOSURE = 6;
		public static int TYPE_BBU = 7;
		public static int TYPE_CDROM = 8;
		public static int TYPE_TAPE = 9;
		
		/**
		 * 0 is STATUS_OK, which is also the default of an uninitialised int status field.
		 * Implementations therefore start as OK unless set otherwise.
		 */
		public static int STATUS_OK = 0;
		public static int STATUS_FAILED = 1;
		public static int STATUS_DEGRADED = 2;
		public static int STATUS_NEEDS_ATTENTION = 3;
   /**
	*	Returns a String which would when displayed would tell the user what
	*	the current object is precisely
	*
	*/
	public String getText();
	
	/**
	*	A more descriptive name of the current object
	*/
	public String getDescription();
	
	/**
	*	Yes Type of the current object. We do get it from SASObjects but
	*	we have to map it with @TYPE tags. At some point, when we have some idea
	*	of what it is we can do something.
	*	
	*/
	public byte getType();
	
	/**
	*	Who creted this HelperObject
	*/
	public GUIHelperInterface getParent();
	/**
	*	Returns the name of the icon we want to use with this thing. Useless for
	*	tables
	*/
	public String getIcon();
	
	/**
	*	Returns the list of operations available on this object.
	*/
	public ArrayList getOperationList();
	/**
	 *  this identifies whether the operation is allowed or not
	 */
	public boolean isOperationAllowed(int opId);
	/**
	 *  Issue the desired operation.
	 */
	public void issueOperation(OperationDetails op);
	
	/**
	 *  If we have a progress return the details
	 */
	public ProgressInfo getProgressInfo()throws Exception;
	
	/**
	*	Returns the values of properties specific to every object we are dealing with
	*	at this time
	*	The properties would be the available as static methods in each class
	*/
	public ArrayList getPropertyList();

	/**
	 *  A device object would be sure to implement an observer
	 *  pattern, or am i wrong?
	 */
	
	public ISASObject getDeviceObject();
	
	/**
	 * Holds one of the STATUS_* codes. Implementations use it to pick a status icon.
	 */
	public int getStatus();
	public void setStatus(int stat);
}
