package RalviNex.SASLogical;

import Framework.Network.VivaldiFrameworkProtocolErrorException;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import KernelServices.NotifyObject;

import RalviNex.ISASObject;
import RalviNex.LibraryAPI.StoreLib.MR_ARRAY;
import RalviNex.LibraryAPI.StoreLib.MR_EVT_DETAIL;
import RalviNex.LibraryAPI.StoreLib.MR_LD_CONFIG;
import RalviNex.LibraryAPI.StoreLib.MR_LD_INFO;
import RalviNex.LibraryAPI.StoreLib.MR_LD_PROGRESS;
import RalviNex.LibraryAPI.StoreLib.MR_LD_PROPERTIES;
import RalviNex.LibraryAPI.StoreLib.SL_DRIVE_DISTRIBUTION_T;
import RalviNex.LibraryAPI.StoreLib.SL_PARTITION_INFO_T;
import RalviNex.LibraryAPI.StoreLib.SimpleCommandPacket;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASServer;

import Services.NetworkDataPacket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Vector;

/**
 * A logical drive (virtual disk) of a controller. It reads its MR_LD_INFO from the controller
 * through its SASAdapter, carries out the virtual disk operations and tells its observers about
 * the controller events that concern it.
 */
public class SASLogicalDrive extends Observable implements ISASObject
{
    /*
     * StoreLib commands of the logical drives: command type 3.
     *
     * Every command is a SimpleCommandPacket (6-argument constructor) with the adapter's controller
     * id, sent by SASAdapter.storeLibOperation; its 8-byte reference (ref, packet bytes 12..19) holds
     * the LD's target id as unsigned short at ref[0..1], the rest is zero; the command parameter
     * (bytes 20..27) is zero. dataSize is the size of the data sent, or of the reply data asked for.
     * The reply is the same packet: int status at 0 (0 success, else the controller's error code,
     * 1 when the controller could not be reached; nothing else is read then), reply data from
     * offset 44.
     */
    public static final byte CMD_TYPE_LD = 3;

    /** (3,0) get LD information. Data: none (dataSize LD_INFO_SIZE). Reply: the LD's MR_LD_INFO at 44 (configuration with properties, parameters and spans; size; progress). */
    public static final byte LD_GET_INFO = 0;
    /** (3,1) set LD properties (name, default cache policy, access policy, disk cache policy; the current cache policy follows the default). Data: MR_LD_PROPERTIES image (MR_LD_PROPERTIES.SIZE = 32 bytes, getByteArray()). Reply: status. */
    public static final byte LD_SET_PROPERTIES = 1;
    /** (3,2) delete the LD: its spans become free space of their arrays (an array left without LDs goes away, its drives become unconfigured good). Data: none. Reply: status. */
    public static final byte LD_DELETE = 2;
    /** (3,3) start locating the LD (blink the LEDs of its drives). Data: none. Reply: status. */
    public static final byte LD_LOCATE_START = 3;
    /** (3,4) stop locating the LD. Data: none. Reply: status. */
    public static final byte LD_LOCATE_STOP = 4;
    /** (3,5) start check consistency (LD progress cc active until 100 %). Data: none. Reply: status. */
    public static final byte LD_START_CC = 5;
    /** (3,6) cancel check consistency; when no check consistency runs, stop the background initialisation. Data: none. Reply: status. */
    public static final byte LD_CANCEL_CC = 6;
    /** (3,7) get progress of the LD's operations. Data: none (dataSize LD_PROGRESS_SIZE). Reply: MR_LD_PROGRESS at 44 (active flags and progress of cc, bgi, fgi, recon). */
    public static final byte LD_GET_PROGRESS = 7;
    /** (3,8) start initialisation (LD progress fgi active until 100 %). Data (4 bytes): byte at 0, 0 fast, 1 full. Reply: status. */
    public static final byte LD_START_INIT = 8;
    /** (3,9) abort initialisation. Data: none. Reply: status. */
    public static final byte LD_ABORT_INIT = 9;

    /** Reply data size asked for MR_LD_INFO (320). */
    public static final int LD_INFO_SIZE = MR_LD_INFO.SIZE;
    /** Reply data size asked for MR_LD_PROGRESS (52). */
    public static final int LD_PROGRESS_SIZE = MR_LD_PROGRESS.SIZE;

    // Operation codes (OperationDetails.getOpcode())
    public static final int OP_SET_PROPERTIES = 2;
    /**
     * These are OperationDetails codes, not StoreLib subcommands. For example, OP_DELETE 3 sends
     * LD_DELETE 2. SASLogicalDriveOperationsAllowed switches on these codes.
     */
    public static final int OP_DELETE = 3;
    public static final int OP_LOCATE = 4;
    public static final int OP_STOP_LOCATE = 5;
    public static final int OP_START_CC = 6;
    public static final int OP_CANCEL_CC = 7;
    public static final int OP_GET_PROGRESS = 8;
    public static final int OP_START_INIT = 9;
    public static final int OP_ABORT_INIT = 10;

    private short targetId;
    private SASAdapter adapter;
    private MR_LD_INFO ldInfo;

    /**
     * @param targetId target id of the LD
     * @param adapter its controller
     */
    public SASLogicalDrive(short targetId, SASAdapter adapter) throws VKNotRespondingException, VKOperationFailedException
    {
        this.targetId = targetId;
        this.adapter = adapter;
        // Construction fails when the LD information cannot be read, so ldInfo is never null
        // afterwards.
        refresh();
    }

    /**
     * The LD's target id.
     */
    public short getID()
    {
        return targetId;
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
     * The controller (SASAdapter) of the LD.
     */
    public ISASObject parent()
    {
        return adapter;
    }

    /**
     * Re-reads the LD information from the controller.
     */
    public boolean refresh() throws VKNotRespondingException, VKOperationFailedException
    {
        byte[] buff;
        try
        {
            buff = ldCommand(LD_GET_INFO, LD_INFO_SIZE, null);
        }
        catch(VKInvalidOperationException e)
        {
            e.printStackTrace();
            // The adapter refusing the command is reported as the controller not responding (4).
            throw new VKNotRespondingException(4);
        }
        // A nonzero status throws before ldInfo is replaced, so the information read last is kept.
        SimpleCommandPacket.checkStatus(buff);
        ldInfo = new MR_LD_INFO(SimpleCommandPacket.getReplyData(buff, LD_INFO_SIZE), 0);
        return true;
    }

    /**
     * The LD information read last.
     */
    public MR_LD_INFO getInformation()
    {
        return ldInfo;
    }

    /**
     * The LD's name (empty when it has none).
     */
    public String getName()
    {
        byte[] name = ldInfo.getldConfig().getproperties().getname();
        // The name is zero-padded. It is cut at the first zero byte and then trimmed, so "VD1"
        // followed by zeros gives "VD1". Without a zero, the whole array is used.
        int len = 0;
        while(len < name.length && name[len] != 0)
            len++;
        return new String(name, 0, len).trim();
    }

    /**
     * Size in 512-byte blocks.
     */
    public long getSize()
    {
        return ldInfo.getsize();
    }

    /**
     * 0 offline, 1 partially degraded, 2 degraded, 3 optimal.
     */
    public short getState()
    {
        return (short)ldInfo.getldConfig().getparams().getstate();
    }

    /**
     * Read policy: 0 none, 4 always read ahead, 12 adaptive read ahead.
     */
    public int getReadPolicy()
    {
        // Bits 2..3 of the cache policy hold the read policy. For example, a policy of 0x6D gives
        // read 12, write 1 and IO 96.
        return ldInfo.getldConfig().getproperties().getcurrentCachePolicy() & 0x0C;
    }

    /**
     * Current write policy: 0 write through, 1 write back, 2 adaptive, 16 write cache
     * (write through on a bad battery).
     */
    public int getWritePolicy()
    {
        // Bits 0, 1 and 4 make up the write policy. Bit 4 is kept, so a write cache forced through
        // shows as 16 plus the base value.
        return ldInfo.getldConfig().getproperties().getcurrentCachePolicy() & 0x13;
    }

    /**
     * Default write policy, values as getWritePolicy().
     */
    public int getDefaultWritePolicy()
    {
        return ldInfo.getldConfig().getproperties().getdefaultCachePolicy() & 0x13;
    }

    /**
     * IO policy: 0 direct, 96 cached.
     */
    public int getIOCachePolicy()
    {
        // Bits 5..6 hold the IO policy.
        return ldInfo.getldConfig().getproperties().getcurrentCachePolicy() & 0x60;
    }

    /**
     * The array refs of the LD's spans, each once, in span order.
     */
    private int[] getArrayRefs()
    {
        MR_LD_CONFIG ldConfig = ldInfo.getldConfig();
        int spanDepth = ldConfig.getparams().getspanDepth();
        // Only the first spanDepth spans are valid. The span array length bounds this, so a larger
        // spanDepth cannot index past it.
        int[] refs = new int[Math.min(spanDepth, ldConfig.getspan().length)];
        int count = 0;

        for(int s = 0; s < refs.length; s++)
        {
            int ref = ldConfig.getspan()[s].getarrayRef() & 0xFFFF;
            boolean known = false;
            // A ref already seen in an earlier span is not repeated. For example, spans on refs 0,
            // 0 and 1 give {0, 1}.
            for(int i = 0; i < count; i++)
            {
                if(refs[i] == ref)
                    known = true;
            }
            if(!known)
                refs[count++] = ref;
        }

        int[] result = new int[count];
        System.arraycopy(refs, 0, result, 0, count);
        return result;
    }

    /**
     * Number of arrays the LD spans.
     */
    public int getArrayCount()
    {
        return getArrayRefs().length;
    }

    /**
     * The SASArray objects of the controller that the LD spans, in span order.
     */
    public ArrayList getSASArrayList()
    {
        ArrayList list = new ArrayList();
        ArrayList arrays;

        try
        {
            // When the adapter's arrays cannot be read, the answer is an empty list, never null.
            arrays = adapter.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_ARRAY);
        }
        catch(Exception e)
        {
            return list;
        }

        int[] refs = getArrayRefs();
        for(int i = 0; i < refs.length; i++)
        {
            Iterator it = arrays.iterator();
            while(it.hasNext())
            {
                SASArray array = (SASArray)it.next();
                // Refs with no SASArray in the adapter's list are left out, so the list can be
                // shorter than getArrayCount().
                if((array.getID() & 0xFFFF) == refs[i])
                {
                    list.add(array);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Where the LD lies on the drives. Each element is a long[4] {array ref, device id of the
     * drive, start block, number of blocks} (512-byte blocks on that drive), span by span and
     * drive by drive in the array's order; a missing drive has device id 0xFFFF.
     */
    public Vector getGraphicalLayoutInformation()
    {
        Vector layout = new Vector();
        MR_LD_CONFIG ldConfig = ldInfo.getldConfig();
        int spanDepth = ldConfig.getparams().getspanDepth();

        ArrayList arrays;
        try
        {
            arrays = adapter.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_ARRAY);
        }
        catch(Exception e)
        {
            return layout;
        }

        // The same span bound as getArrayRefs applies. A span whose array is not in the adapter's
        // list adds no entries.
        for(int s = 0; s < spanDepth && s < ldConfig.getspan().length; s++)
        {
            int ref = ldConfig.getspan()[s].getarrayRef() & 0xFFFF;
            long start = ldConfig.getspan()[s].getstartBlock();
            long blocks = ldConfig.getspan()[s].getnumBlocks();

            Iterator it = arrays.iterator();
            while(it.hasNext())
            {
                SASArray array = (SASArray)it.next();
                if((array.getID() & 0xFFFF) != ref)
                    continue;

                MR_ARRAY mrArray = array.getInformation();
                short[] ids = mrArray.getpdDeviceIds();
                for(int d = 0; d < mrArray.getnumDrives() && d < ids.length; d++)
                {
                    // Start and block count are per drive, so every drive of a span gets the same
                    // pair. The device id is masked so that 0xFFFF stays 65535 rather than -1.
                    layout.add(new long[] { ref, ids[d] & 0xFFFF, start, blocks });
                }
                break;
            }
        }
        return layout;
    }

    /**
     * The partitions of the LD, through SASServer.getPartitionInfo with the OS drive number the
     * controller's drive distribution (adapter operation 12) gives the LD.
     *
     * @throws VKOperationFailedException 4096 when the LD is not an OS drive or nothing was read
     */
    public SL_PARTITION_INFO_T getPartitionInfo() throws VKOperationFailedException, VKInvalidOperationException, VKNotRespondingException
    {
        OperationDetails od = new OperationDetails(12, null);
        // Adapter operation 12 leaves the SL_DRIVE_DISTRIBUTION_T as the parameter of od.
        adapter.fireOperation(od);
        SL_DRIVE_DISTRIBUTION_T distribution = (SL_DRIVE_DISTRIBUTION_T)od.getParam();

        for(int drv = 0; drv < distribution.getmappedDevicesCount(); drv++)
        {
            if(distribution.getmappedDriveInfo()[drv].getdriveId() != targetId)
                continue;

            int osDriveNumber = distribution.getmappedDriveInfo()[drv].getosDriveNumber();
            // The adapter's parent must be the SASServer, or the cast throws ClassCastException.
            SL_PARTITION_INFO_T partInfo = ((SASServer)adapter.parent()).getPartitionInfo(adapter.getReceiverWWN(), osDriveNumber, targetId);
            if(partInfo == null)
                throw new VKOperationFailedException(4096);
            return partInfo;
        }

        throw new VKOperationFailedException(4096);
    }

    /**
     * Re-reads the LD information and answers the operations its state allows.
     */
    public SASLogicalDriveOperationsAllowed getAllAllowedOperations() throws VKNotRespondingException, VKOperationFailedException
    {
        // The refresh comes first so the answer reflects the current state. isOperationAllowed
        // below uses the information read last, without a refresh.
        refresh();
        return new SASLogicalDriveOperationsAllowed(this);
    }

    public boolean isOperationAllowed(byte oper) throws IllegalArgumentException
    {
        return new SASLogicalDriveOperationsAllowed(this).isOperationAllowed(oper);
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
     * Carries out an operation on the LD. Parameters: 2 set properties takes the new
     * MR_LD_PROPERTIES (or its bytes); 9 start initialisation takes the kind: a Number
     * (0 fast, else full), a Boolean (true full) or a String ("full" or "fast"); any other
     * parameter means fast. 8 stores the MR_LD_PROGRESS as parameter.
     *
     * @return 0
     * @throws VKOperationFailedException with the controller's status when it refused, 4096 for a missing parameter
     */
    public int fireOperation(OperationDetails operObj) throws VKOperationFailedException, VKInvalidOperationException, VKNotRespondingException
    {
        byte[] buff = null;
        // A deleted LD has no information left to read, and locating changes nothing in
        // MR_LD_INFO, so those cases skip the refresh.
        boolean refreshAfter = true;

        switch(operObj.getOpcode())
        {
        case OP_SET_PROPERTIES:
            byte[] props;
            // Anything other than MR_LD_PROPERTIES or a byte array, including null, is a missing
            // parameter (4096).
            if(operObj.getParam() instanceof MR_LD_PROPERTIES)
                props = ((MR_LD_PROPERTIES)operObj.getParam()).getByteArray();
            else if(operObj.getParam() instanceof byte[])
                props = (byte[])operObj.getParam();
            else
                throw new VKOperationFailedException(4096);
            // The data size is the length of the image given. For a MR_LD_PROPERTIES this is 32
            // bytes.
            buff = ldCommand(LD_SET_PROPERTIES, props.length, props);
            break;

        case OP_DELETE:
            buff = ldCommand(LD_DELETE, 0, null);
            refreshAfter = false;
            break;

        case OP_LOCATE:
            buff = ldCommand(LD_LOCATE_START, 0, null);
            refreshAfter = false;
            break;

        case OP_STOP_LOCATE:
            buff = ldCommand(LD_LOCATE_STOP, 0, null);
            refreshAfter = false;
            break;

        case OP_START_CC:
            buff = ldCommand(LD_START_CC, 0, null);
            break;

        case OP_CANCEL_CC:
            buff = ldCommand(LD_CANCEL_CC, 0, null);
            break;

        case OP_GET_PROGRESS:
            buff = ldCommand(LD_GET_PROGRESS, LD_PROGRESS_SIZE, null);
            // This case returns early and skips the shared status check and the refresh below, so
            // it checks the status itself.
            SimpleCommandPacket.checkStatus(buff);
            operObj.setParameter(new MR_LD_PROGRESS(SimpleCommandPacket.getReplyData(buff, LD_PROGRESS_SIZE), 0));
            return 0;

        case OP_START_INIT:
            // The 4-byte payload uses only byte 0: 1 for full, 0 for fast.
            byte[] data = new byte[4];
            data[0] = (byte)(isFullInit(operObj.getParam()) ? 1 : 0);
            buff = ldCommand(LD_START_INIT, data.length, data);
            break;

        case OP_ABORT_INIT:
            buff = ldCommand(LD_ABORT_INIT, 0, null);
            break;

        default:
            throw new VKInvalidOperationException(14);
        }

        // A refused command throws here with the controller's status. No refresh follows then.
        SimpleCommandPacket.checkStatus(buff);

        if(refreshAfter)
        {
            try
            {
                // The command already succeeded. A failed re-read is only logged, and the
                // operation still answers 0.
                refresh();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        return 0;
    }

    private static boolean isFullInit(Object param)
    {
        // Any nonzero number means full, so 2 is full too. Null and unknown types fall through to
        // fast.
        if(param instanceof Number)
            return ((Number)param).intValue() != 0;
        if(param instanceof Boolean)
            return ((Boolean)param).booleanValue();
        // Surrounding spaces and case are ignored: " Full " means full, and anything else means
        // fast.
        if(param instanceof String)
            return ((String)param).trim().equalsIgnoreCase("full");
        return false;
    }

    /**
     * A controller event about this LD: the information is read again and the observers get
     * NotifyObject(0x2000 + event code, detail).
     */
    public void handleAEN(MR_EVT_DETAIL detail)
    {
        try
        {
            // A failed refresh is only logged. Observers are notified anyway, with the information
            // read before.
            refresh();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        notifyMethod(new NotifyObject(0x2000 + detail.getcode(), detail));
    }

    /**
     * Sends a StoreLib LD command for this LD through the adapter and answers the reply (status at 0, data from 44).
     */
    private byte[] ldCommand(byte opcode, int dataSize, byte[] data) throws VKOperationFailedException, VKInvalidOperationException, VKNotRespondingException
    {
        // The reference carries the target id, and storeLibOperation throws when it cannot send
        // the command.
        return adapter.storeLibOperation(CMD_TYPE_LD, dataSize, data, targetId, new OperationDetails(opcode, null)).getDataBuffer();
    }
}
