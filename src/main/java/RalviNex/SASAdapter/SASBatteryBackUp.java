package RalviNex.SASAdapter;

import Framework.Network.VivaldiFrameworkProtocolErrorException;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import KernelServices.NotifyObject;

import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_BBU_STATUS;
import RalviNex.LibraryAPI.StoreLib.MR_EVT_DETAIL;
import RalviNex.LibraryAPI.StoreLib.SimpleCommandPacket;
import RalviNex.Operations.OperationDetails;

import Services.NetworkDataPacket;

import java.io.IOException;
import java.util.Observable;

/**
 * The battery backup unit of a controller. It reads its MR_BBU_STATUS from the controller
 * through its SASAdapter and tells its observers about the battery events.
 */
public class SASBatteryBackUp extends Observable implements ISASObject
{
    /*
     * StoreLib commands of the battery backup unit: command type 8, a SimpleCommandPacket
     * (6-argument constructor) with the adapter's controller id, sent by storeLibOperation, whose
     * 8-byte reference (ref, packet bytes 12..19) holds the controller's sequence number as unsigned
     * short at ref[0..1], as SASAdapter does, the rest zero; the reply has the int status at 0 (0
     * success, else the controller's error code, 1 when the controller could not be reached) and
     * its data at 44.
     */
    public static final byte CMD_TYPE_BBU = 8;

    /** (8,0) get battery status. Data: none (dataSize BBU_STATUS_SIZE). Reply: MR_BBU_STATUS at 44 (type, voltage mV, current mA, temperature, relative state of charge %, firmware status). */
    public static final byte BBU_GET_STATUS = 0;

    /** Reply data size asked for MR_BBU_STATUS (32). */
    public static final int BBU_STATUS_SIZE = MR_BBU_STATUS.SIZE;

    private SASAdapter adapter;
    private MR_BBU_STATUS bbuStatus;

    public SASBatteryBackUp(SASAdapter adapter) throws VKNotRespondingException, VKOperationFailedException
    {
        this.adapter = adapter;
        // The constructor reads the status at once, so construction fails when the controller
        // cannot give it. Because of that, bbuStatus is never null in a built object, and getState
        // relies on this.
        refresh();
    }

    public short getID()
    {
        // The battery has no id of its own and always answers 0.
        return 0;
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
            // Any failure here answers 0, so refresh still sends its command, with sequence number
            // 0 in the reference.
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
     * The controller (SASAdapter) of the battery.
     */
    public ISASObject parent()
    {
        return adapter;
    }

    /**
     * Re-reads the battery status from the controller.
     */
    public boolean refresh() throws VKNotRespondingException, VKOperationFailedException
    {
        byte[] reply;
        try
        {
            // Unlike an LD command, the reference carries the controller's sequence number, not a
            // device id.
            reply = adapter.storeLibOperation(CMD_TYPE_BBU, BBU_STATUS_SIZE, null, getSeqNum(), new OperationDetails(BBU_GET_STATUS, null)).getDataBuffer();
        }
        catch(VKInvalidOperationException e)
        {
            e.printStackTrace();
            // The adapter refusing the command is reported to callers as the controller not
            // responding (4).
            throw new VKNotRespondingException(4);
        }
        // A nonzero status throws here, before bbuStatus is replaced, so the status read last
        // stays in place.
        SimpleCommandPacket.checkStatus(reply);
        bbuStatus = new MR_BBU_STATUS(SimpleCommandPacket.getReplyData(reply, BBU_STATUS_SIZE), 0);
        return true;
    }

    /**
     * The battery status read last.
     */
    public MR_BBU_STATUS getInformation()
    {
        return bbuStatus;
    }

    public long getSize()
    {
        return 0;
    }

    /**
     * The battery's firmware status.
     */
    public short getState()
    {
        return (short)bbuStatus.getfwStatus();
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
     * The battery has no operations.
     */
    public int fireOperation(OperationDetails operObj) throws VKOperationFailedException, VKInvalidOperationException, VKNotRespondingException
    {
        throw new VKInvalidOperationException(14);
    }

    /**
     * A battery event (locale 8): the status is read again and the observers get
     * NotifyObject(0x2000 + event code, detail).
     */
    public void handleAEN(MR_EVT_DETAIL detail)
    {
        try
        {
            // A failed refresh is only logged. Observers are still notified and then see the
            // status read before.
            refresh();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        notifyMethod(new NotifyObject(0x2000 + detail.getcode(), detail));
    }
}
