package RalviNex.SASPhysical;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.LibraryAPI.StoreLib.SL_ENCL_STATUS_T;
import RalviNex.LibraryAPI.StoreLib.SimpleCommandPacket;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;

/**
 * An enclosure (SCSI device type 13, or 31 for a virtual enclosure) of a controller: its device
 * information (command type 2, see SASPhysicalDevice) and its status.
 */
public class SASEnclosure extends SASPhysicalDevice
{
    /*
     * StoreLib commands of the enclosures: command type 5, sent like the commands of type 2 (see
     * SASPhysicalDevice): the 8-byte reference (ref, packet bytes 12..19) holds the enclosure's
     * device id as unsigned short at ref[0..1], the rest zero; the reply has the int status at 0
     * (0 success) and its data at 44.
     */
    public static final byte CMD_TYPE_ENCL = 5;

    /** (5,0) get enclosure status. Data: none (dataSize ENCL_STATUS_SIZE). Reply: SL_ENCL_STATUS_T at 44 (fan, power supply and slot counts, temperature). */
    public static final byte ENCL_GET_STATUS = 0;

    /** Reply data size asked for SL_ENCL_STATUS_T (16). */
    public static final int ENCL_STATUS_SIZE = SL_ENCL_STATUS_T.SIZE;

    private SL_ENCL_STATUS_T enclStatus;

    public SASEnclosure(short index, short deviceId, SASAdapter adapter) throws VKNotRespondingException, VKOperationFailedException
    {
        super(index, deviceId, adapter);

        //A controller without status for this enclosure leaves an empty status
        try
        {
            // Only an error status from the controller is swallowed. enclStatus is then the
            // zero-filled status readStatus sets, while a controller that does not respond still
            // fails construction.
            readStatus();
        }
        catch(VKOperationFailedException e)
        {
        }
    }

    /**
     * Re-reads the device information and the enclosure status.
     */
    public boolean refresh() throws VKNotRespondingException, VKOperationFailedException
    {
        // The device information is read first. If that throws, the status is not read and keeps
        // its old value.
        super.refresh();
        readStatus();
        return true;
    }

    private void readStatus() throws VKNotRespondingException, VKOperationFailedException
    {
        byte[] buff;
        try
        {
            // The reference carries the enclosure's device id from getID().
            buff = getAdapter().storeLibOperation(CMD_TYPE_ENCL, ENCL_STATUS_SIZE, null, getID(), new OperationDetails(ENCL_GET_STATUS, null)).getDataBuffer();
        }
        catch(VKInvalidOperationException e)
        {
            e.printStackTrace();
            throw new VKNotRespondingException(4);
        }
        try
        {
            SimpleCommandPacket.checkStatus(buff);
        }
        catch(VKOperationFailedException e)
        {
            // On an error status, the status is reset to zero-filled data so getStatusInformation
            // never answers stale data or null. The exception is then rethrown so refresh still
            // reports the failure.
            enclStatus = new SL_ENCL_STATUS_T(new byte[ENCL_STATUS_SIZE], 0);
            throw e;
        }
        enclStatus = new SL_ENCL_STATUS_T(SimpleCommandPacket.getReplyData(buff, ENCL_STATUS_SIZE), 0);
    }

    /**
     * The enclosure status read last.
     */
    public SL_ENCL_STATUS_T getStatusInformation()
    {
        return enclStatus;
    }
}
