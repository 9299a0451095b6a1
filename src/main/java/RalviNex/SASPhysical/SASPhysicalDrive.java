package RalviNex.SASPhysical;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.LibraryAPI.StoreLib.MR_ARRAY;
import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.LibraryAPI.StoreLib.MR_LD_CONFIG;
import RalviNex.LibraryAPI.StoreLib.MR_PD_PROGRESS;
import RalviNex.LibraryAPI.StoreLib.MR_SPARE;
import RalviNex.LibraryAPI.StoreLib.SimpleCommandPacket;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASLogical.SASArray;

import Services.NetworkToJavaConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * A disk drive (SCSI device type 0) of a controller, with its operations. The StoreLib commands
 * it sends are listed in SASPhysicalDevice (command type 2).
 */
public class SASPhysicalDrive extends SASPhysicalDevice
{
    // Operation codes (OperationDetails.getOpcode())
    public static final int OP_MAKE_ONLINE = 1;
    public static final int OP_MAKE_OFFLINE = 2;
    public static final int OP_REPLACE_MISSING = 3;
    public static final int OP_MARK_MISSING = 4;
    public static final int OP_START_REBUILD = 5;
    public static final int OP_ABORT_REBUILD = 6;
    public static final int OP_GET_PROGRESS = 7;
    public static final int OP_LOCATE = 8;
    public static final int OP_STOP_LOCATE = 9;
    public static final int OP_GLOBAL_HOT_SPARE = 10;
    public static final int OP_DEDICATED_HOT_SPARE = 11;
    public static final int OP_REMOVE_HOT_SPARE = 13;
    public static final int OP_PREPARE_REMOVAL = 14;
    public static final int OP_UNDO_PREPARE_REMOVAL = 15;
    /**
     * These kernel opcodes have 0x8000 set and are checked by isKernelOperationAllowed, not by
     * SASPhysicalDriveOperationsAllowed.
     */
    public static final int OP_GET_SMART = 33537;
    public static final int OP_SET_SMART = 33538;
    public static final int OP_ENABLE_WRITE_CACHE = 33540;
    public static final int OP_DISABLE_WRITE_CACHE = 33541;

    // Firmware states
    public static final short STATE_UNCONFIGURED_GOOD = 0;
    public static final short STATE_UNCONFIGURED_BAD = 1;
    public static final short STATE_HOT_SPARE = 2;
    public static final short STATE_OFFLINE = 16;
    public static final short STATE_FAILED = 17;
    public static final short STATE_REBUILD = 20;
    public static final short STATE_ONLINE = 24;

    /** Set once this drive was prepared for removal, until that is undone. */
    private boolean removalPrepared;

    public SASPhysicalDrive(short index, short deviceId, SASAdapter adapter) throws VKNotRespondingException, VKOperationFailedException
    {
        super(index, deviceId, adapter);
    }

    /**
     * Interface type: 1 SCSI, 2 SAS, 3 SATA, 4 Fibre Channel.
     */
    public int getDriveType()
    {
        return getInformation().getintfType();
    }

    /**
     * True when the drive belongs to an array.
     */
    boolean isInArray()
    {
        // arrayRef 0xFFFF means no array; it is masked so that short -1 compares equal.
        return (getInformation().getarrayRef() & 0xFFFF) != 0xFFFF;
    }

    boolean isRemovalPrepared()
    {
        return removalPrepared;
    }

    /**
     * Re-reads the drive's information and answers the operations its state allows.
     */
    public SASPhysicalDriveOperationsAllowed getAllAllowedOperations() throws VKNotRespondingException, VKOperationFailedException
    {
        refresh();
        return new SASPhysicalDriveOperationsAllowed(this);
    }

    public boolean isOperationAllowed(byte oper) throws IllegalArgumentException
    {
        // Uses the information read last, without a refresh; getAllAllowedOperations re-reads
        // first.
        return new SASPhysicalDriveOperationsAllowed(this).isOperationAllowed(oper);
    }

    /**
     * Kernel operations (0x8000 set): 33537 get SMART is always allowed; 33538 set SMART
     * with full access; 33540 enable write cache with full access while the cache is disabled,
     * 33541 disable write cache with full access while it is enabled.
     */
    public boolean isKernelOperationAllowed(int oper)
    {
        // isViewOnly answers false when the access mode cannot be read, so full access is then
        // assumed.
        boolean fullAccess = !SASPhysicalDriveOperationsAllowed.isViewOnly(getAdapter());

        switch(oper)
        {
        case OP_GET_SMART:
            return true;

        case OP_SET_SMART:
            return fullAccess;

        case OP_ENABLE_WRITE_CACHE:
            // Any writeCache value other than 1 counts as disabled, so exactly one of 33540 and
            // 33541 is allowed.
            return fullAccess && getInformation().getwriteCache() != 1;

        case OP_DISABLE_WRITE_CACHE:
            return fullAccess && getInformation().getwriteCache() == 1;

        default:
            return false;
        }
    }

    /**
     * Carries out an operation on the drive. Parameters: 3 replace missing takes the array
     * (SASArray or its array ref as a Number: the first missing row; or short[]/int[]/List
     * {array ref, row}); 11 dedicated hot spare takes the arrays to protect (SASArray, array ref
     * Number, or an array/short[]/int[]/Collection of them); 33538 set SMART takes a Byte
     * (6 enable, 0 disable). 7 stores the MR_PD_PROGRESS and 33537 the SMART mode as a Byte
     * (0 off) as parameter.
     *
     * @return 0
     * @throws VKOperationFailedException with the controller's status when it refused, 4096 for a missing parameter
     */
    public int fireOperation(OperationDetails operObj) throws VKOperationFailedException, VKInvalidOperationException, VKNotRespondingException
    {
        byte[] buff = null;
        byte[] data = null;

        switch(operObj.getOpcode())
        {
        case OP_MAKE_ONLINE:
            buff = pdCommand(PD_SET_STATE, stateData(STATE_ONLINE));
            break;

        case OP_MAKE_OFFLINE:
            buff = pdCommand(PD_SET_STATE, stateData(STATE_OFFLINE));
            break;

        case OP_REPLACE_MISSING:
            // A missing or unusable parameter throws 4096 before any command is sent.
            int[] slot = getMissingSlot(operObj.getParam());
            data = new byte[4];
            NetworkToJavaConverter.unsignedShortTobyteArray(slot[0], data, 0);
            NetworkToJavaConverter.unsignedShortTobyteArray(slot[1], data, 2);
            buff = pdCommand(PD_REPLACE_MISSING, data);
            break;

        case OP_MARK_MISSING:
            buff = pdCommand(PD_MARK_MISSING, null);
            break;

        case OP_START_REBUILD:
            buff = pdCommand(PD_START_REBUILD, null);
            break;

        case OP_ABORT_REBUILD:
            buff = pdCommand(PD_ABORT_REBUILD, null);
            break;

        case OP_GET_PROGRESS:
            // Not sent through pdCommand: the reply size asked for is PD_PROGRESS_SIZE, not the
            // size of sent data. It returns without a re-read, since nothing changed.
            buff = getAdapter().storeLibOperation(CMD_TYPE_PD, PD_PROGRESS_SIZE, null, getID(), new OperationDetails(PD_GET_PROGRESS, null)).getDataBuffer();
            SimpleCommandPacket.checkStatus(buff);
            operObj.setParameter(new MR_PD_PROGRESS(SimpleCommandPacket.getReplyData(buff, PD_PROGRESS_SIZE), 0));
            return 0;

        case OP_LOCATE:
            buff = pdCommand(PD_LOCATE_START, null);
            break;

        case OP_STOP_LOCATE:
            buff = pdCommand(PD_LOCATE_STOP, null);
            break;

        case OP_GLOBAL_HOT_SPARE:
            buff = pdCommand(PD_MAKE_HOT_SPARE, spareData(0, new short[0]));
            break;

        case OP_DEDICATED_HOT_SPARE:
            short[] arrayRefs = getArrayRefs(operObj.getParam());
            // A dedicated spare must serve at least one array; with none, 4096 is thrown and
            // nothing is sent.
            if(arrayRefs.length == 0)
                throw new VKOperationFailedException(4096);
            buff = pdCommand(PD_MAKE_HOT_SPARE, spareData(1, arrayRefs));
            break;

        case OP_REMOVE_HOT_SPARE:
            buff = pdCommand(PD_REMOVE_HOT_SPARE, null);
            break;

        case OP_PREPARE_REMOVAL:
            buff = pdCommand(PD_PREPARE_REMOVAL, null);
            // The flag changes only after the controller accepted the command. The early return
            // skips the re-read of the information.
            SimpleCommandPacket.checkStatus(buff);
            removalPrepared = true;
            return 0;

        case OP_UNDO_PREPARE_REMOVAL:
            buff = pdCommand(PD_UNDO_PREPARE_REMOVAL, null);
            SimpleCommandPacket.checkStatus(buff);
            removalPrepared = false;
            return 0;

        case OP_GET_SMART:
            // The SMART mode is read fresh rather than from the information read last.
            refresh();
            operObj.setParameter(Byte.valueOf(getInformation().getsmartMode()));
            return 0;

        case OP_SET_SMART:
            if(!(operObj.getParam() instanceof Number))
                throw new VKOperationFailedException(4096);
            data = new byte[4];
            // Any Number is taken and truncated to its low byte: 262 becomes 6.
            data[0] = ((Number)operObj.getParam()).byteValue();
            buff = pdCommand(PD_SET_SMART, data);
            break;

        case OP_ENABLE_WRITE_CACHE:
        case OP_DISABLE_WRITE_CACHE:
            data = new byte[4];
            data[0] = (byte)((operObj.getOpcode() == OP_ENABLE_WRITE_CACHE) ? 1 : 0);
            buff = pdCommand(PD_SET_WRITE_CACHE, data);
            break;

        default:
            throw new VKInvalidOperationException(14);
        }

        // A refused command throws here with the controller's status, before the re-read.
        SimpleCommandPacket.checkStatus(buff);

        //The state or the settings changed: read them again
        if(operObj.getOpcode() != OP_LOCATE && operObj.getOpcode() != OP_STOP_LOCATE)
        {
            try
            {
                refresh();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        return 0;
    }

    private byte[] pdCommand(byte opcode, byte[] data) throws VKOperationFailedException, VKInvalidOperationException, VKNotRespondingException
    {
        // dataSize is the size of the data sent, 0 when there is none.
        return getAdapter().storeLibOperation(CMD_TYPE_PD, (data == null) ? 0 : data.length, data, getID(), new OperationDetails(opcode, null)).getDataBuffer();
    }

    private static byte[] stateData(short state)
    {
        byte[] data = new byte[4];
        // Bytes 2..3 stay zero.
        NetworkToJavaConverter.unsignedShortTobyteArray(state, data, 0);
        return data;
    }

    /**
     * The MR_SPARE image of this drive as a spare of the given type for the given arrays.
     */
    private byte[] spareData(int spareType, short[] arrayRefs)
    {
        byte[] data = new byte[MR_SPARE.SIZE];
        // Refs beyond MR_SPARE.MAX_ARRAYS are dropped. Layout: device id at 0..1, type at 2, count
        // at 3, then each ref as 2 bytes from offset 4. Two refs fill bytes 4..7, and the rest
        // stays zero.
        int count = Math.min(arrayRefs.length, MR_SPARE.MAX_ARRAYS);
        NetworkToJavaConverter.unsignedShortTobyteArray(getDeviceId(), data, 0);
        data[2] = (byte)spareType;
        data[3] = (byte)count;
        for(int i = 0; i < count; i++)
        {
            NetworkToJavaConverter.unsignedShortTobyteArray(arrayRefs[i], data, 4 + 2 * i);
        }
        return data;
    }

    /**
     * {array ref, row} of the replace-missing parameter; row 0xFFFF = the first missing row.
     */
    private static int[] getMissingSlot(Object param) throws VKOperationFailedException
    {
        // A single array or ref always gives exactly one element. Its row is 0xFFFF, meaning the
        // first missing row.
        if(param instanceof SASArray || param instanceof Number)
        {
            short[] refs = getArrayRefs(param);
            return new int[] { refs[0] & 0xFFFF, 0xFFFF };
        }

        // First value is the array ref, the optional second is the row. A null or unrecognised
        // parameter gives no values and 4096.
        short[] values = getArrayRefs(param);
        if(values.length == 0)
            throw new VKOperationFailedException(4096);

        return new int[] { values[0] & 0xFFFF, (values.length > 1) ? (values[1] & 0xFFFF) : 0xFFFF };
    }

    /**
     * The array refs named by a parameter.
     */
    private static short[] getArrayRefs(Object param)
    {
        ArrayList refs = new ArrayList();
        addArrayRefs(param, refs);

        short[] result = new short[refs.size()];
        for(int i = 0; i < result.length; i++)
        {
            result[i] = ((Short)refs.get(i)).shortValue();
        }
        return result;
    }

    private static void addArrayRefs(Object param, ArrayList refs)
    {
        if(param instanceof SASArray)
        {
            refs.add(Short.valueOf(((SASArray)param).getID()));
        }
        else if(param instanceof Number)
        {
            // shortValue keeps the low 16 bits: 65535 becomes -1, which is masked back to 0xFFFF
            // where it is used.
            refs.add(Short.valueOf(((Number)param).shortValue()));
        }
        else if(param instanceof short[])
        {
            short[] values = (short[])param;
            for(int i = 0; i < values.length; i++)
                refs.add(Short.valueOf(values[i]));
        }
        else if(param instanceof int[])
        {
            int[] values = (int[])param;
            for(int i = 0; i < values.length; i++)
                refs.add(Short.valueOf((short)values[i]));
        }
        else if(param instanceof Object[])
        {
            // Nested arrays and collections are walked recursively. Null and other element types
            // are skipped.
            Object[] values = (Object[])param;
            for(int i = 0; i < values.length; i++)
                addArrayRefs(values[i], refs);
        }
        else if(param instanceof Collection)
        {
            Iterator it = ((Collection)param).iterator();
            while(it.hasNext())
                addArrayRefs(it.next(), refs);
        }
    }

    /**
     * How the drive's space is used, read from the controller's configuration. Each element is a
     * long[3] {target id of the virtual disk, or -1 for free space; start block; number of blocks}
     * (512-byte blocks on this drive), in the order of the start blocks, covering the coerced size.
     * A drive outside any array is one free segment.
     */
    public Vector getGraphicalLayoutInformation() throws VKOperationFailedException
    {
        Vector layout = new Vector();
        long driveSize = getInformation().getcoercedSize();

        MR_CONFIG_DATA config = readConfiguration();

        //The array of this drive
        MR_ARRAY array = null;
        MR_ARRAY[] arrays = config.getarray();
        // Stops at the first array that lists this device. Only the first numDrives ids count.
        for(int a = 0; a < config.getarrayCount() && array == null; a++)
        {
            short[] ids = arrays[a].getpdDeviceIds();
            for(int d = 0; d < arrays[a].getnumDrives() && d < ids.length; d++)
            {
                // Masked to compare as unsigned with getDeviceId.
                if((ids[d] & 0xFFFF) == getDeviceId())
                {
                    array = arrays[a];
                    break;
                }
            }
        }

        //The spans of the virtual disks on that array
        ArrayList segments = new ArrayList();
        // Without an array there are no segments, so the layout is one free segment, or is empty
        // when the size is 0.
        if(array != null)
        {
            int arrayRef = array.getarrayRef() & 0xFFFF;
            MR_LD_CONFIG[] lds = config.getld();
            for(int l = 0; l < config.getlogDrvCount(); l++)
            {
                int spanDepth = lds[l].getparams().getspanDepth();
                for(int s = 0; s < spanDepth && s < lds[l].getspan().length; s++)
                {
                    // Spans on other arrays do not use this drive.
                    if((lds[l].getspan()[s].getarrayRef() & 0xFFFF) != arrayRef)
                        continue;

                    long[] segment = new long[3];
                    segment[0] = lds[l].getproperties().getldRef().gettargetId();
                    segment[1] = lds[l].getspan()[s].getstartBlock();
                    segment[2] = lds[l].getspan()[s].getnumBlocks();
                    addSorted(segments, segment);
                }
            }
        }

        //Fill the holes with free segments
        long next = 0;
        Iterator it = segments.iterator();
        while(it.hasNext())
        {
            long[] segment = (long[])it.next();
            // Example: size 1000 with spans {0,0,400} and {1,600,200} gives {0,0,400},
            // {-1,400,200}, {1,600,200}, {-1,800,200}.
            if(segment[1] > next)
                layout.add(new long[] { -1, next, segment[1] - next });
            layout.add(segment);
            // max keeps next from moving back when a segment lies inside an earlier one.
            next = Math.max(next, segment[1] + segment[2]);
        }
        if(driveSize > next)
            layout.add(new long[] { -1, next, driveSize - next });

        return layout;
    }

    private static void addSorted(ArrayList segments, long[] segment)
    {
        int pos = 0;
        // <= puts a segment after others with the same start block, keeping equal starts in the
        // order they were found.
        while(pos < segments.size() && ((long[])segments.get(pos))[1] <= segment[1])
            pos++;
        segments.add(pos, segment);
    }

    private MR_CONFIG_DATA readConfiguration() throws VKOperationFailedException
    {
        OperationDetails od = new OperationDetails(0, null);
        try
        {
            getAdapter().fireConfigOperation(od);
        }
        catch(VKOperationFailedException e)
        {
            // The controller's own failure code is passed on; any other failure becomes 4096.
            throw e;
        }
        catch(Exception e)
        {
            throw new VKOperationFailedException(4096);
        }

        // The configuration is expected back as the operation's parameter; anything else gives
        // 4096.
        if(!(od.getParam() instanceof MR_CONFIG_DATA))
            throw new VKOperationFailedException(4096);

        return (MR_CONFIG_DATA)od.getParam();
    }
}
