package RalviNex.SASPhysical;

import Framework.Network.VivaldiFrameworkProtocolErrorException;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import KernelServices.NotifyObject;

import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_EVT_DETAIL;
import RalviNex.LibraryAPI.StoreLib.MR_PD_INFO;
import RalviNex.LibraryAPI.StoreLib.MR_PD_PROGRESS;
import RalviNex.LibraryAPI.StoreLib.SimpleCommandPacket;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;

import Services.NetworkDataPacket;

import java.io.IOException;
import java.util.Observable;

/**
 * A device attached to a controller (drive, enclosure, CD-ROM, tape, processor). It reads its
 * MR_PD_INFO from the controller through its SASAdapter and tells its observers about the
 * controller events that concern it.
 */
public abstract class SASPhysicalDevice extends Observable implements ISASObject
{
    /*
     * StoreLib commands of the physical devices: command type 2.
     *
     * Every command is a SimpleCommandPacket (6-argument constructor) with the adapter's controller
     * id, sent by SASAdapter.storeLibOperation; its 8-byte reference (ref, packet bytes 12..19)
     * holds the device id as unsigned short at ref[0..1], the rest is zero; the command parameter
     * (bytes 20..27) is zero. dataSize is the size of the data sent, or of the reply data asked
     * for. The reply is the same packet: int status at 0 (0 success, else the controller's error
     * code, 1 when the controller could not be reached; nothing else is read then), reply data
     * from offset 44.
     */
    public static final byte CMD_TYPE_PD = 2;

    /** (2,0) get device information. Data: none (dataSize PD_INFO_SIZE). Reply: the device's MR_PD_INFO at 44. */
    public static final byte PD_GET_INFO = 0;
    /** (2,1) set drive state. Data (4 bytes): unsigned short new firmware state at 0, 24 = online (from offline 16 or failed 17), 16 = offline (from online 24). Reply: status. */
    public static final byte PD_SET_STATE = 1;
    /** (2,2) replace missing drive: this unconfigured good drive takes the place of a missing drive of an array and becomes offline (16). Data (4 bytes): unsigned short array ref at 0, unsigned short row at 2 (0xFFFF = the first missing row of that array). Reply: status. */
    public static final byte PD_REPLACE_MISSING = 2;
    /** (2,3) mark missing: this offline or failed drive leaves its array row, the row is then missing (device id 0xFFFF in MR_ARRAY) and the drive unconfigured good (0). Data: none. Reply: status. */
    public static final byte PD_MARK_MISSING = 3;
    /** (2,4) start rebuild of this offline or failed drive of an array: state becomes rebuild (20), then online (24) when the rebuild progress reaches 100 %. Data: none. Reply: status. */
    public static final byte PD_START_REBUILD = 4;
    /** (2,5) abort rebuild: the rebuilding drive becomes offline (16). Data: none. Reply: status. */
    public static final byte PD_ABORT_REBUILD = 5;
    /** (2,6) get progress of the drive's operations. Data: none (dataSize PD_PROGRESS_SIZE). Reply: MR_PD_PROGRESS at 44 (active flags and progress of rebuild, patrol read, clear). */
    public static final byte PD_GET_PROGRESS = 6;
    /** (2,7) start locating the drive (blink its LED). Data: none. Reply: status. */
    public static final byte PD_LOCATE_START = 7;
    /** (2,8) stop locating the drive. Data: none. Reply: status. */
    public static final byte PD_LOCATE_STOP = 8;
    /** (2,9) make this unconfigured good drive a hot spare (state 2). Data: an MR_SPARE image (MR_SPARE.SIZE = 40 bytes): device id, spare type (0 global, 1 dedicated), array count and the array refs a dedicated spare serves. Reply: status. */
    public static final byte PD_MAKE_HOT_SPARE = 9;
    /** (2,10) remove hot spare: the hot spare (2) becomes unconfigured good (0). Data: none. Reply: status. */
    public static final byte PD_REMOVE_HOT_SPARE = 10;
    /** (2,11) prepare for removal: spin the drive down. Data: none. Reply: status. */
    public static final byte PD_PREPARE_REMOVAL = 11;
    /** (2,12) undo prepare for removal: spin the drive up again. Data: none. Reply: status. */
    public static final byte PD_UNDO_PREPARE_REMOVAL = 12;
    /** (2,13) set the drive's SMART mode (MR_PD_INFO smartMode). Data (4 bytes): byte mode at 0, 0 off, 6 on. Reply: status. */
    public static final byte PD_SET_SMART = 13;
    /** (2,14) set the drive's write cache (MR_PD_INFO writeCache). Data (4 bytes): byte at 0, 1 enable, 0 disable. Reply: status. */
    public static final byte PD_SET_WRITE_CACHE = 14;

    /** Reply data size asked for MR_PD_INFO (512). */
    public static final int PD_INFO_SIZE = MR_PD_INFO.SIZE;
    /** Reply data size asked for MR_PD_PROGRESS (40). */
    public static final int PD_PROGRESS_SIZE = MR_PD_PROGRESS.SIZE;

    private short index;
    private int deviceId;
    private SASAdapter adapter;
    private MR_PD_INFO pdInfo;

    /**
     * @param index position of the device in the controller's device list
     * @param deviceId the controller's id of the device
     * @param adapter the controller
     */
    public SASPhysicalDevice(short index, short deviceId, SASAdapter adapter) throws VKNotRespondingException, VKOperationFailedException
    {
        this.index = index;
        // Kept unsigned so that ids above 0x7FFF stay positive in getDeviceId and in comparisons.
        // For example, short -2 (0xFFFE) is stored as 65534.
        this.deviceId = deviceId & 0xFFFF;
        this.adapter = adapter;
        readInformation();
    }

    /**
     * The controller's id of the device.
     */
    public short getID()
    {
        // Casting back gives the same 16 bits that go into the command reference.
        return (short)deviceId;
    }

    /**
     * The controller's id of the device (unsigned).
     */
    public int getDeviceId()
    {
        return deviceId;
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
            // When the controller's sequence number cannot be read, 0 is answered.
            return 0;
        }
    }

    public ISASObject next()
    {
        // Devices have no siblings to step to.
        return null;
    }

    public ISASObject previous()
    {
        return null;
    }

    /**
     * The controller (SASAdapter) of the device.
     */
    public ISASObject parent()
    {
        return adapter;
    }

    /**
     * Re-reads the device information from the controller.
     */
    public boolean refresh() throws VKNotRespondingException, VKOperationFailedException
    {
        readInformation();
        return true;
    }

    private void readInformation() throws VKNotRespondingException, VKOperationFailedException
    {
        byte[] buff;
        try
        {
            buff = adapter.storeLibOperation(CMD_TYPE_PD, PD_INFO_SIZE, null, (short)deviceId, new OperationDetails(PD_GET_INFO, null)).getDataBuffer();
        }
        catch(VKInvalidOperationException e)
        {
            e.printStackTrace();
            // Callers see only the two declared exceptions; a rejected command counts as not
            // responding (4).
            throw new VKNotRespondingException(4);
        }
        // Must come before the reply data is read: on a failed status only the status is valid.
        SimpleCommandPacket.checkStatus(buff);
        // pdInfo is replaced only after a successful status check. If the read fails, the
        // information read last stays. If it fails in the constructor, no device is made.
        pdInfo = new MR_PD_INFO(SimpleCommandPacket.getReplyData(buff, PD_INFO_SIZE), 0);
    }

    /**
     * The device information read last.
     */
    public MR_PD_INFO getInformation()
    {
        return pdInfo;
    }

    /**
     * Usable (coerced) size in 512-byte blocks.
     */
    public long getSize()
    {
        return pdInfo.getcoercedSize();
    }

    /**
     * Firmware state: 0 unconfigured good, 1 unconfigured bad, 2 hot spare, 16 offline,
     * 17 failed, 20 rebuild, 24 online.
     */
    public short getState()
    {
        return pdInfo.getfwState();
    }

    public String getVendorInfo()
    {
        // Standard SCSI inquiry fields: vendor at bytes 8..15, product at 16..31, revision at
        // 32..35.
        return getInquiryText(8, 8);
    }

    public String getProductInfo()
    {
        return getInquiryText(16, 16);
    }

    public String getProductRevisionLevel()
    {
        return getInquiryText(32, 4);
    }

    private String getInquiryText(int offset, int length)
    {
        byte[] inquiry = pdInfo.getinquiryData();
        // Inquiry data that is missing or ends before the field gives "". Data ending inside the
        // field gives the part that is present.
        if(inquiry == null || inquiry.length < offset)
            return "";

        StringBuffer text = new StringBuffer();
        for(int i = offset; i < offset + length && i < inquiry.length; i++)
        {
            // Masked with 0xFF so bytes from 128 up do not sign-extend. Non-printable bytes become
            // spaces and are trimmed with the padding.
            char c = (char)(inquiry[i] & 0xFF);
            text.append((c < 32 || c > 126) ? ' ' : c);
        }
        return text.toString().trim();
    }

    public boolean isOperationAllowed(byte oper) throws IllegalArgumentException
    {
        // Devices other than drives allow no operation.
        return false;
    }

    public void notifyMethod(Object notifyObject)
    {
        // Without setChanged, Observable.notifyObservers does nothing.
        setChanged();
        notifyObservers(notifyObject);
    }

    public int processCommand(NetworkDataPacket nwDataPack) throws IOException, VKInvalidOperationException, VivaldiFrameworkProtocolErrorException
    {
        // Commands about the device are handled by its controller.
        return adapter.processCommand(nwDataPack);
    }

    /**
     * Devices other than drives have no operations.
     */
    public int fireOperation(OperationDetails operObj) throws VKOperationFailedException, VKInvalidOperationException, VKNotRespondingException
    {
        throw new VKInvalidOperationException(14);
    }

    /**
     * A controller event about this device: the information is read again and the observers get
     * NotifyObject(0x2000 + event code, detail).
     */
    public void handleAEN(MR_EVT_DETAIL detail)
    {
        try
        {
            // A failed re-read is only logged: the observers are still told, and they then see the
            // information read before.
            refresh();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // For example, event code 5 is sent as 0x2005.
        notifyMethod(new NotifyObject(0x2000 + detail.getcode(), detail));
    }

    protected SASAdapter getAdapter()
    {
        return adapter;
    }
}
