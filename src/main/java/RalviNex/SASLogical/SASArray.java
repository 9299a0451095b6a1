package RalviNex.SASLogical;

import Framework.Network.VivaldiFrameworkProtocolErrorException;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_ARRAY;
import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;

import Services.NetworkDataPacket;

import java.io.IOException;
import java.util.Observable;

/**
 * An array (drive group) of a controller's configuration. Its MR_ARRAY comes from the
 * configuration the adapter reads (configuration command (4,0)); it sends no command of its own.
 */
public class SASArray extends Observable implements ISASObject
{
    private short index;
    private SASAdapter adapter;
    private MR_ARRAY mrArray;

    /**
     * @param index position of the array in the configuration
     * @param adapter its controller
     * @param mrArray the array as the configuration describes it
     */
    public SASArray(short index, SASAdapter adapter, MR_ARRAY mrArray) throws VKNotRespondingException, VKOperationFailedException
    {
        this.index = index;
        this.adapter = adapter;
        // The controller is not asked here; mrArray is the configuration entry handed in until
        // refresh replaces it.
        this.mrArray = mrArray;
    }

    /**
     * The array ref.
     */
    public short getID()
    {
        // The id comes from mrArray. refresh only takes an entry with the same ref, so the id
        // stays the same.
        return mrArray.getarrayRef();
    }

    /**
     * The controller's sequence number.
     */
    public short getSeqNum()
    {
        try
        {
            return adapter.getSeqNum();
        }
        catch(Exception e)
        {
            return 0;
        }
    }

    public ISASObject next()
    {
        return null;
    }

    public ISASObject previous()
    {
        return null;
    }

    /**
     * The controller (SASAdapter) of the array.
     */
    public ISASObject parent()
    {
        return adapter;
    }

    /**
     * Re-reads the array from the controller's configuration.
     */
    public boolean refresh() throws VKNotRespondingException, VKOperationFailedException
    {
        // Opcode 0 reads the configuration; fireConfigOperation leaves the MR_CONFIG_DATA as the
        // parameter of od.
        OperationDetails od = new OperationDetails(0, null);
        try
        {
            adapter.fireConfigOperation(od);
        }
        catch(VKInvalidOperationException e)
        {
            // A refused configuration read is reported as an operation failure (4096), the same as
            // a missing array.
            throw new VKOperationFailedException(4096);
        }

        MR_CONFIG_DATA config = (MR_CONFIG_DATA)od.getParam();
        MR_ARRAY[] arrays = config.getarray();
        // Only the first arrayCount entries are read. Refs are compared as unsigned 16-bit values,
        // so a ref above 0x7FFF still matches.
        for(int a = 0; a < config.getarrayCount(); a++)
        {
            if((arrays[a].getarrayRef() & 0xFFFF) == (getID() & 0xFFFF))
            {
                mrArray = arrays[a];
                return true;
            }
        }

        //The array is gone
        throw new VKOperationFailedException(4096);
    }

    /**
     * The array as the configuration read last describes it (drives, size).
     */
    public MR_ARRAY getInformation()
    {
        return mrArray;
    }

    /**
     * Size in 512-byte blocks.
     */
    public long getSize()
    {
        return mrArray.getsize();
    }

    public short getState()
    {
        return 0;
    }

    public boolean isOperationAllowed(byte oper) throws IllegalArgumentException
    {
        return false;
    }

    public void notifyMethod(Object notifyObject)
    {
        setChanged();
        notifyObservers(notifyObject);
    }

    public int processCommand(NetworkDataPacket nwDataPack) throws IOException, VKInvalidOperationException, VivaldiFrameworkProtocolErrorException
    {
        return adapter.processCommand(nwDataPack);
    }

    /**
     * An array has no operations.
     */
    public int fireOperation(OperationDetails operObj) throws VKOperationFailedException, VKInvalidOperationException, VKNotRespondingException
    {
        throw new VKInvalidOperationException(14);
    }
}
