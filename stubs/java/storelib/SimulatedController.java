/*
 * STAND-IN for the StoreLib controller library and the RAID controllers it drives (see
 * StoreLibPlugIn): one simulated controller with its devices and configuration, kept in memory.
 */
package storelib;

import RalviNex.LibraryAPI.StoreLib.MR_ARRAY;
import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.LibraryAPI.StoreLib.MR_CTRL_PROP;
import RalviNex.LibraryAPI.StoreLib.MR_LD_CONFIG;
import RalviNex.LibraryAPI.StoreLib.MR_LD_PROPERTIES;
import RalviNex.LibraryAPI.StoreLib.MR_PR_PROPERTIES;
import RalviNex.LibraryAPI.StoreLib.MR_SPARE;
import RalviNex.LibraryAPI.StoreLib.SL_DCMD_INPUT_T;
import RalviNex.LibraryAPI.StoreLib.SL_SCSI_PASSTHRU_T;
import RalviNex.LibraryAPI.StoreLib.SimpleCommandPacket;

import Services.KernelConstants;
import Services.NetworkToJavaConverter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimerTask;

/**
 * A simulated controller: answers the StoreLib commands of types 1 (controller), 2 (device),
 * 3 (virtual disk), 4 (configuration), 5 (enclosure), 6 (pass-through), 7 (event log) and
 * 8 (battery), building the replies at the offsets the classes of RalviNex.LibraryAPI.StoreLib
 * document. Each state change raises an event (StoreLibPlugIn.deliver):
 * <pre>
 * locale 0x20 controller: 7/8 alarm disabled/enabled, 9 BGI rate, 14 CC rate, 37 patrol read
 *   rate, 40 rebuild rate, 41 reconstruction rate, 45 other properties, 16 manufacturing
 *   defaults (SMART mode), 22 firmware flashed, 35/36/39 patrol read complete/stopped/started,
 *   38 patrol read properties
 * locale 2 drive: 114 state change (argType 15, previous and new state), 113 other change of
 *   the drive (locate, spin down/up, SMART, write cache; argType 10)
 * locale 1 virtual disk (argType 2): 73 properties, 81 state change, 82 locate, 65/58/56 check
 *   consistency started/done/aborted, 69/70 fast/full initialization started, 71 initialization
 *   complete, 66 initialization aborted
 * locale 0x40 configuration: 4 cleared, 74 foreign configuration imported, 75 configuration
 *   added, 76 array changed (drive marked missing or replacing a missing one), 77 foreign
 *   configuration cleared; 0x41 code 80 virtual disk deleted (argType 2)
 * </pre>
 * A refused command answers a status: 1 unknown command, 3 invalid parameter, 0x0C no such
 * device, virtual disk or array, 0x32 not allowed in the current state. Configuration operation
 * (4,9) answers an int of bits: 1 a virtual disk may be added, 2 there is a configuration to
 * clear, 4 a foreign configuration can be imported or cleared.
 */
class SimulatedController
{
    static final int OK = 0, INVALID_COMMAND = 1, INVALID_PARAMETER = 3, NOT_FOUND = 0x0C, WRONG_STATE = 0x32;
    static final int UNCONFIGURED_GOOD = 0, UNCONFIGURED_BAD = 1, HOT_SPARE = 2, OFFLINE = 16, FAILED = 17, REBUILD = 20, ONLINE = 24;
    private static final int NONE = 0xFFFF;
    private static final int LOCALE_LD = 1, LOCALE_PD = 2, LOCALE_CONTROLLER = 0x20, LOCALE_CONFIG = 0x40;
    private static final int PD_STATE_CHANGE = 114, PD_CHANGE = 113;
    private static final int REBUILD_OP = 0, CC_OP = 1, INIT_OP = 2, PATROL_OP = 3;
    private static final int[] RATE_EVENTS = { 40, 37, 9, 14, 41 };
    private static final String[] RATE_NAMES = { "Rebuild", "Patrol read", "Background initialization", "Consistency check", "Reconstruction" };
    private static final String[] LD_STATES = { "offline", "partially degraded", "degraded", "optimal" };
    private static final int[] RAID_LEVELS = { 0, 1, 5, 17, 6 };
    private static final String DEVICE_TYPES = " drive=0 cdrom=5 tape=8 enclosure=13 ";

    /** Hardware file keys of the controller section, each with its offset and size in MR_CTRL_INFO, MR_CTRL_PROP, MR_PR_PROPERTIES and MR_MFC_DEFAULTS */
    private static final String[] CONTROLLER_FIELDS = {
        "pci.vendorId 0 2 pci.devId 2 2 pci.subVendorId 4 2 pci.subDevId 6 2 host.type 8 1 host.ports 9 1 ports 16 1"
        + " product 672 80 serial 752 32 hw.bbu 784 1 hw.alarm 785 1 hw.nvram 786 1 hw.uart 787 1 hw.memory 788 1"
        + " hw.flash 789 1 ops.rbldRate 792 1 ops.ccRate 793 1 ops.bgiRate 794 1 ops.reconRate 795 1"
        + " ops.patrolRate 796 1 ops.alarmControl 797 1 ops.clusterSupported 798 1 ops.dedicatedHotSpares 799 1"
        + " raid.0 800 1 raid.1 801 1 raid.5 802 1 raid.1E 803 1 raid.6 804 1 raid.spanning 805 1 stripe.min 808 1"
        + " stripe.max 809 1 policy.read 810 1 policy.write 811 1 policy.io 812 1 policy.access 813 1"
        + " policy.diskCache 814 1 maxLDs 816 2 maxArrays 818 2 maxArms 820 2 maxSpans 822 2 nvramKB 824 2"
        + " flashMB 826 2 memoryMB 828 2 memCorrectableErrors 830 2 memUncorrectableErrors 832 2 clusterActive 834 1",
        "predFailPollInterval 2 2 rebuildRate 4 1 patrolReadRate 5 1 bgiRate 6 1 ccRate 7 1 reconRate 8 1"
        + " cacheFlushInterval 9 1 spinupDrvCount 10 1 spinupDelay 11 1 clusterEnable 12 1 coercionMode 13 1"
        + " alarmEnable 14 1 disableAutoRebuild 15 1",
        "patrol.mode 0 1 patrol.maxPD 1 1 patrol.execFreq 140 4",
        "mfc.stripeSize 0 1 mfc.writeBack 1 1 mfc.readAhead 2 1 mfc.cachedIo 3 1 mfc.cacheWhenBBUBad 4 1 mfc.smartMode 5 1" };
    /** Keys of the [bbu] section in MR_BBU_STATUS and of the [enclosure] section in SL_ENCL_STATUS_T */
    private static final String BBU_FIELDS = "type 0 1 voltage 2 2 current 4 2 temperature 6 2 status 8 4 charge 12 1";
    private static final String ENCLOSURE_FIELDS = "id 0 2 slots 2 1 powerSupplies 3 1 fans 4 1 sensors 5 1 alarms 6 1 temperature 8 2";

    /** A device: drive, CD-ROM, tape or enclosure */
    private static class Device
    {
        int id, encl, enclIndex, slot, type, intf, port, state, arrayRef = NONE, smart, writeCache;
        long blocks, coerced;
        byte[] inquiry = new byte[96];
        byte[] enclStatus;
        boolean spunDown;
        LongOp rebuild;
    }

    /** A virtual disk: its MR_LD_CONFIG image and its long operations */
    private static class LogicalDrive
    {
        byte[] config = new byte[MR_LD_CONFIG.SIZE];
        LongOp cc, fgi;
    }

    /** A long operation: it progresses with wall time and finishes by itself */
    private class LongOp extends TimerTask
    {
        private int kind;
        private Object target;
        private long start = System.currentTimeMillis();

        LongOp(int kind, Object target)
        {
            this.kind = kind;
            this.target = target;
            // Unlike a real controller, where a rebuild, consistency check, full initialization or
            // patrol read takes longer on larger drives, every long operation here fires once
            // after the same plugin.longOperationMillis, whatever the drive or virtual disk size,
            // and its reported progress is only elapsed wall time measured against that span.
            plugin.timer.schedule(this, plugin.longOperationMillis);
        }

        public void run()
        {
            synchronized (plugin)
            {
                finish(this);
            }
        }
    }

    final int id;
    final String name;
    final boolean simulation;
    private StoreLibPlugIn plugin;
    private byte[] info = new byte[2048], props = new byte[64], patrolProps = new byte[208], mfc = new byte[64], bbu;
    private ArrayList devices = new ArrayList(), arrays = new ArrayList(), lds = new ArrayList(), spares = new ArrayList();
    private ArrayList foreignArrays = new ArrayList(), foreignLds = new ArrayList();
    /** What the host sees of the virtual disk of a target id: its [ld] section (osDrive, osDevice, partitions) */
    private Hashtable hostDisks = new Hashtable();
    private String foreignGuid;
    private long sasAddress;
    private int patrolState, patrolRuns, eventSeq;
    private LongOp patrol;

    SimulatedController(StoreLibPlugIn plugin, Section s, int libraryId)
    {
        this.plugin = plugin;
        byte[][] regions = { info, props, patrolProps, mfc };
        for (int i = 0; i < regions.length; i++)
            fill(regions[i], s, CONTROLLER_FIELDS[i]);
        id = (int)s.number("id", 0) | libraryId;
        name = s.text("product", "Controller " + id);
        simulation = s.number("simulation", 0) == 1;
        String[] images = s.text("images", "").split(",");
        for (int i = 0; i < images.length && i < 8 && images[i].indexOf(' ') > 0; i++)
        {
            String image = images[i].trim();
            putText(info, 96 + 72 * i, 8, image.substring(0, image.indexOf(' ')), (byte)0);
            putText(info, 104 + 72 * i, 32, image.substring(image.indexOf(' ') + 1).trim(), (byte)0);
            put(info, 88, 4, i + 1);
        }
        sasAddress = s.number("sasAddress", 0);
        for (int p = 0; p < Math.min(8, info[16]); p++)
            put(info, 24 + 8 * p, 8, sasAddress + p);
    }

    /** Takes one section that follows the controller's in the hardware file */
    void load(Section s)
    {
        if (s.type.equals("bbu"))
            bbu = fill(new byte[32], s, BBU_FIELDS);
        else if (s.type.equals("array"))
        {
            int ref = (int)s.number("ref", arrays.size());
            int[] ids = s.numbers("drives");
            arrays.add(arrayImage(ref, ids));
            for (int i = 0; i < ids.length; i++)
            {
                device(ids[i]).state = ONLINE;
                device(ids[i]).arrayRef = ref;
            }
        }
        else if (s.type.equals("ld"))
        {
            lds.add(logicalDrive(s, (int)s.number("target", lds.size()), s.numbers("arrays"), arrays, lds));
            hostDisks.put(Integer.valueOf((int)s.number("target", lds.size() - 1)), s);
        }
        else if (s.type.equals("spare"))
        {
            int[] refs = s.numbers("arrays");
            byte[] spare = new byte[MR_SPARE.SIZE];
            put(spare, 0, 2, s.number("drive", 0));
            spare[2] = (byte)(refs.length > 0 ? 1 : 0);
            spare[3] = (byte)refs.length;
            for (int i = 0; i < refs.length; i++)
                put(spare, 4 + 2 * i, 2, refs[i]);
            spares.add(spare);
            device((int)s.number("drive", 0)).state = HOT_SPARE;
        }
        else if (s.type.equals("foreign"))
        {
            foreignGuid = s.text("guid", "FOREIGN");
            foreignArrays.add(arrayImage(0, s.numbers("drives")));
            foreignLds.add(logicalDrive(s, 0, new int[] { 0 }, foreignArrays, foreignLds));
        }
        else if (DEVICE_TYPES.indexOf(" " + s.type + "=") >= 0)
            devices.add(device(s, Integer.parseInt(DEVICE_TYPES.split(" " + s.type + "=")[1].split(" ")[0])));
    }

    private Device device(Section s, int type)
    {
        Device d = new Device();
        d.type = type;
        d.id = (int)s.number("id", 0);
        d.port = (int)s.number("port", 0);
        d.intf = (int)s.number("interface", 2);
        d.state = (int)s.number("state", UNCONFIGURED_GOOD);
        d.smart = (int)s.number("smart", 0);
        d.writeCache = (int)s.number("writeCache", 0);
        d.slot = (int)s.number("slot", 0xFF);
        d.blocks = s.number("sizeMB", 0) * KernelConstants.BLOCKS_PER_MB;
        long unit = (props[13] == 2) ? 2097152 : (props[13] == 1) ? 262144 : 1;
        d.coerced = d.blocks / unit * unit;
        d.inquiry[0] = (byte)type;
        d.inquiry[2] = 5;
        d.inquiry[4] = 91;
        putText(d.inquiry, 8, 8, s.text("vendor", ""), (byte)' ');
        putText(d.inquiry, 16, 16, s.text("product", ""), (byte)' ');
        putText(d.inquiry, 32, 4, s.text("revision", ""), (byte)' ');
        if (type == 13)
        {
            d.encl = d.id;
            d.enclIndex = (int)s.number("index", 0);
            d.enclStatus = fill(new byte[16], s, ENCLOSURE_FIELDS);
        }
        else
        {
            d.encl = (int)s.number("enclosure", NONE);
            d.enclIndex = (device(d.encl) == null) ? 0 : device(d.encl).enclIndex;
        }
        return d;
    }

    /** The MR_ARRAY image of an array of these drives */
    private byte[] arrayImage(int ref, int[] ids)
    {
        byte[] a = new byte[MR_ARRAY.SIZE];
        long size = Long.MAX_VALUE;
        for (int i = 0; i < ids.length; i++)
        {
            size = Math.min(size, device(ids[i]).coerced);
            put(a, 12 + 2 * i, 2, ids[i]);
        }
        put(a, 0, 8, size);
        a[8] = (byte)ids.length;
        put(a, 10, 2, ref);
        return a;
    }

    /** A virtual disk of the hardware file, on the free space of the given arrays */
    private LogicalDrive logicalDrive(Section s, int target, int[] refs, ArrayList arrayList, ArrayList ldList)
    {
        LogicalDrive ld = new LogicalDrive();
        byte[] c = ld.config;
        int raid = (int)s.number("raid", 0);
        byte[] first = array(arrayList, refs[0]);
        c[0] = (byte)target;
        putText(c, 4, 15, s.text("name", ""), (byte)0);
        c[20] = c[21] = (byte)s.number("policy", 0);
        c[22] = (byte)s.number("access", 0);
        c[23] = (byte)s.number("diskCache", 0);
        c[32] = (byte)raid;
        c[33] = (byte)((raid == 5 || raid == 6) ? 3 : 0);
        c[34] = (byte)((refs.length > 1) ? 3 : 0);
        c[35] = (byte)s.number("stripe", 7);
        c[36] = first[8];
        c[37] = (byte)refs.length;
        c[38] = 3;
        c[39] = (byte)s.number("initState", 0);
        long perDrive = s.number("sizeMB", 0) * KernelConstants.BLOCKS_PER_MB / (dataDrives(raid, first[8]) * refs.length);
        for (int i = 0; i < refs.length; i++)
        {
            long start = spanEnd(ldList, refs[i]);
            put(c, 48 + 24 * i, 8, start);
            put(c, 56 + 24 * i, 8, (perDrive > 0) ? perDrive : get(array(arrayList, refs[i]), 0, 8) - start);
            put(c, 64 + 24 * i, 2, refs[i]);
        }
        return ld;
    }

    // ---- commands

    /**
     * Answers a command of type 1 to 8 for this controller: the reply data go into out from 44.
     * @return the status
     */
    int command(SimpleCommandPacket p, byte[] out)
    {
        int ref = (int)get(p.getref(), 0, 2);
        int opcode = p.getopcode();
        byte[] data = p.getdata();
        switch (p.getcmdType())
        {
        case 1:
            return controllerCommand(opcode, data, out);
        case 2:
        case 5:
            Device d = device(ref);
            if (d == null)
                return NOT_FOUND;
            if (p.getcmdType() == 5)
                return (d.enclStatus == null || opcode != 0) ? INVALID_COMMAND : answer(out, d.enclStatus);
            if (opcode == 0)
                return answer(out, deviceInfo(d));
            return (d.type != 0) ? INVALID_COMMAND : driveCommand(opcode, d, data, out);
        case 3:
            LogicalDrive ld = logicalDrive(ref);
            return (ld == null) ? NOT_FOUND : ldCommand(opcode, ld, data, out);
        case 4:
            return configCommand(opcode, ref, data, out);
        case 6:
            if (opcode == 0)
                return (device(ref) == null) ? NOT_FOUND : scsiPassThrough(device(ref), data, out);
            return (opcode == 3) ? dcmd(data, out) : INVALID_COMMAND;
        case 7:
            byte[] log = new byte[20];
            put(log, 0, 4, eventSeq);
            put(log, 4, 4, 1);
            put(log, 16, 4, 1);
            return answer(out, log);
        case 8:
            return (bbu == null) ? NOT_FOUND : answer(out, bbu);
        default:
            return INVALID_COMMAND;
        }
    }

    private int controllerCommand(int opcode, byte[] data, byte[] out)
    {
        switch (opcode)
        {
        case 0:
            byte[] b = info.clone();
            System.arraycopy(props, 0, b, 840, props.length);
            return answer(out, b);
        case 1:
            return answer(out, props);
        case 2:
            return setProperties(data);
        case 3:
            return flash(data);
        case 4:
            return answer(out, deviceList());
        case 5:
            return answer(out, enclosureList());
        case 8:
        case 9:
            byte[] alarm = props.clone();
            alarm[14] = (byte)(9 - opcode);
            return (info[785] == 0) ? INVALID_COMMAND : setProperties(alarm);
        case 10:
            return (info[785] == 0) ? INVALID_COMMAND : OK;
        case 12:
        case 21:
            return answer(out, distribution());
        case 14:
            byte[] status = new byte[16];
            put(status, 0, 4, patrolRuns);
            status[4] = (byte)patrolState;
            return answer(out, status);
        case 15:
            return answer(out, patrolProps);
        case 16:
            if (new MR_PR_PROPERTIES(data, 0).getopMode() > 2)
                return INVALID_PARAMETER;
            System.arraycopy(data, 0, patrolProps, 0, Math.min(data.length, patrolProps.length));
            return controllerEvent(LOCALE_CONTROLLER, 38, "Patrol read properties changed, mode " + patrolProps[0]);
        case 17:
            if (patrol != null || patrolProps[0] == 2)
                return WRONG_STATE;
            patrol = new LongOp(PATROL_OP, this);
            patrolState = 1;
            return controllerEvent(LOCALE_CONTROLLER, 39, "Patrol read started");
        case 18:
            if (patrol == null)
                return WRONG_STATE;
            patrol.cancel();
            patrol = null;
            patrolState = 0;
            return controllerEvent(LOCALE_CONTROLLER, 36, "Patrol read stopped");
        default:
            return INVALID_COMMAND;
        }
    }

    private int setProperties(byte[] data)
    {
        MR_CTRL_PROP p = new MR_CTRL_PROP(data, 0);
        if (Math.max(Math.max(p.getrebuildRate(), p.getpatrolReadRate()), Math.max(p.getbgiRate(), Math.max(p.getccRate(), p.getreconRate()))) > 100)
            return INVALID_PARAMETER;
        boolean other = false;
        for (int i = 2; i < props.length; i++)
        {
            if (data[i] == props[i])
                continue;
            if (i >= 4 && i <= 8)
                controllerEvent(LOCALE_CONTROLLER, RATE_EVENTS[i - 4], RATE_NAMES[i - 4] + " rate changed to " + data[i] + "%");
            else if (i == 14)
                controllerEvent(LOCALE_CONTROLLER, 7 + data[i], "Alarm " + ((data[i] == 1) ? "enabled" : "disabled") + " by user");
            else
                other = true;
        }
        if (other)
            controllerEvent(LOCALE_CONTROLLER, 45, "Controller properties changed");
        System.arraycopy(data, 2, props, 2, props.length - 2);
        put(props, 0, 2, get(props, 0, 2) + 1);
        return OK;
    }

    /** Takes the APP version of an image whose header AdapterHelper.getFWVersionFromFile recognises */
    private int flash(byte[] image)
    {
        int[] headers = { 0, 32, 65408, 130944 };
        String version = null;
        for (int block = 0; block < image.length && version == null; block += 131072)
        {
            for (int i = 0; i < headers.length && version == null; i++)
            {
                int h = block + headers[i];
                if (h + 40 > image.length || !" DOB2 VRD2 1078 ".contains(" " + new String(image, h, 4) + " ")
                    || !new String(image, h + 16, 4).trim().equals("APP"))
                    continue;
                int at = block + (int)get(image, h + 28, 4);
                if (at >= 0 && at + 15 <= image.length)
                    version = new String(image, at, 15).trim();
            }
        }
        for (int i = 0; i < get(info, 88, 4); i++)
        {
            if (info[789] == 1 && version != null && version.length() > 0 && new String(info, 96 + 72 * i, 8).trim().equals("APP"))
            {
                putText(info, 104 + 72 * i, 32, version, (byte)0);
                return controllerEvent(LOCALE_CONTROLLER, 22, "Flash of new firmware image complete: APP " + version);
            }
        }
        return INVALID_PARAMETER;
    }

    private int driveCommand(int opcode, Device d, byte[] data, byte[] out)
    {
        boolean failed = d.arrayRef != NONE && (d.state == OFFLINE || d.state == FAILED);
        switch (opcode)
        {
        case 1:
            int state = (int)get(data, 0, 2);
            if ((state == ONLINE && failed) || (state == OFFLINE && d.state == ONLINE))
                return setState(d, state);
            return WRONG_STATE;
        case 2:
            return replaceMissing(d, (int)get(data, 0, 2), (int)get(data, 2, 2));
        case 3:
            if (!failed)
                return WRONG_STATE;
            byte[] a = array(arrays, d.arrayRef);
            put(a, 12 + 2 * row(a, d.id), 2, NONE);
            d.arrayRef = NONE;
            setState(d, UNCONFIGURED_GOOD);
            return configEvent(76, "Array " + get(a, 10, 2) + ": drive " + d.id + " marked missing");
        case 4:
            if (!failed)
                return WRONG_STATE;
            d.rebuild = new LongOp(REBUILD_OP, d);
            return setState(d, REBUILD);
        case 5:
            if (d.state != REBUILD)
                return WRONG_STATE;
            d.rebuild.cancel();
            d.rebuild = null;
            return setState(d, OFFLINE);
        case 6:
            return answer(out, driveProgress(d));
        case 7:
        case 8:
            return driveEvent(d, PD_CHANGE, 0, (opcode == 7) ? "locate started" : "locate stopped");
        case 9:
            return makeSpare(d, new MR_SPARE(data, 0));
        case 10:
            if (d.state != HOT_SPARE)
                return WRONG_STATE;
            spares.remove(spare(d.id));
            return setState(d, UNCONFIGURED_GOOD);
        case 11:
        case 12:
            if ((opcode == 11) ? (d.spunDown || d.state > UNCONFIGURED_BAD) : !d.spunDown)
                return WRONG_STATE;
            d.spunDown = opcode == 11;
            return driveEvent(d, PD_CHANGE, 0, d.spunDown ? "spun down, ready for removal" : "spun up");
        case 13:
            d.smart = data[0];
            return driveEvent(d, PD_CHANGE, 0, "SMART mode set to " + d.smart);
        case 14:
            d.writeCache = data[0];
            return driveEvent(d, PD_CHANGE, 0, "write cache " + ((d.writeCache == 1) ? "enabled" : "disabled"));
        default:
            return INVALID_COMMAND;
        }
    }

    private int replaceMissing(Device d, int ref, int row)
    {
        byte[] a = array(arrays, ref);
        if (a == null)
            return NOT_FOUND;
        if (row == NONE)
            row = row(a, NONE);
        if (!usable(d) || row < 0 || row >= a[8] || get(a, 12 + 2 * row, 2) != NONE)
            return WRONG_STATE;
        if (d.coerced < get(a, 0, 8))
            return INVALID_PARAMETER;
        put(a, 12 + 2 * row, 2, d.id);
        d.arrayRef = ref;
        setState(d, OFFLINE);
        return configEvent(76, "Array " + ref + ": drive " + d.id + " replaces the missing drive");
    }

    private int makeSpare(Device d, MR_SPARE spare)
    {
        short[] refs = spare.getarrayRefs();
        if (!usable(d))
            return WRONG_STATE;
        if (spare.getspareType() == 1 && refs.length == 0)
            return INVALID_PARAMETER;
        for (int i = 0; i < refs.length; i++)
        {
            if (array(arrays, refs[i] & 0xFFFF) == null)
                return NOT_FOUND;
        }
        byte[] image = spare.getByteArray();
        put(image, 0, 2, d.id);
        spares.add(image);
        return setState(d, HOT_SPARE);
    }

    private int setState(Device d, int state)
    {
        int previous = d.state;
        d.state = state;
        driveEvent(d, PD_STATE_CHANGE, previous, "state changed from " + Section.stateName(previous) + " to " + Section.stateName(state));
        for (Iterator it = lds.iterator(); it.hasNext();)
        {
            LogicalDrive ld = (LogicalDrive)it.next();
            int ldState = ldState(ld.config, arrays);
            if (ldState != ld.config[38])
            {
                ldEvent(LOCALE_LD, 81, ld, "state changed from " + LD_STATES[ld.config[38]] + " to " + LD_STATES[ldState]);
                ld.config[38] = (byte)ldState;
            }
        }
        return OK;
    }

    private int ldCommand(int opcode, LogicalDrive ld, byte[] data, byte[] out)
    {
        byte[] c = ld.config;
        boolean busy = ld.cc != null || ld.fgi != null;
        switch (opcode)
        {
        case 0:
            byte[] b = new byte[320];
            System.arraycopy(c, 0, b, 0, c.length);
            put(b, 240, 8, get(c, 56, 8) * dataDrives(c[32], c[36]) * c[37]);
            System.arraycopy(ldProgress(ld), 0, b, 248, 52);
            return answer(out, b);
        case 1:
            MR_LD_PROPERTIES p = new MR_LD_PROPERTIES(data, 0);
            System.arraycopy(p.getname(), 0, c, 4, 15);
            c[20] = c[21] = (byte)p.getdefaultCachePolicy();
            c[22] = (byte)p.getaccessPolicy();
            c[23] = (byte)p.getdiskCachePolicy();
            c[24] = (byte)p.getnoBGI();
            return ldEvent(LOCALE_LD, 73, ld, "properties changed, name " + new String(c, 4, 16).trim());
        case 2:
            cancel(ld.cc);
            cancel(ld.fgi);
            lds.remove(ld);
            dropUnusedArrays();
            return ldEvent(LOCALE_CONFIG | LOCALE_LD, 80, ld, "deleted");
        case 3:
        case 4:
            return ldEvent(LOCALE_LD, 82, ld, (opcode == 3) ? "locate started" : "locate stopped");
        case 5:
            if (busy || c[32] == 0 || c[38] != 3)
                return WRONG_STATE;
            ld.cc = new LongOp(CC_OP, ld);
            return ldEvent(LOCALE_LD, 65, ld, "consistency check started");
        case 6:
        case 9:
            LongOp running = (opcode == 6) ? ld.cc : ld.fgi;
            if (running == null)
                return WRONG_STATE;
            running.cancel();
            ld.cc = (opcode == 6) ? null : ld.cc;
            ld.fgi = (opcode == 9) ? null : ld.fgi;
            return ldEvent(LOCALE_LD, (opcode == 6) ? 56 : 66, ld, ((opcode == 6) ? "consistency check" : "initialization") + " aborted");
        case 7:
            return answer(out, ldProgress(ld));
        case 8:
            if (busy)
                return WRONG_STATE;
            if (data.length == 0 || data[0] == 0)
            {
                c[39] = 1;
                ldEvent(LOCALE_LD, 69, ld, "fast initialization started");
                return ldEvent(LOCALE_LD, 71, ld, "initialization complete");
            }
            ld.fgi = new LongOp(INIT_OP, ld);
            return ldEvent(LOCALE_LD, 70, ld, "full initialization started");
        default:
            return INVALID_COMMAND;
        }
    }

    private void finish(LongOp op)
    {
        if (op.kind == REBUILD_OP && ((Device)op.target).rebuild == op)
        {
            ((Device)op.target).rebuild = null;
            setState((Device)op.target, ONLINE);
        }
        else if (op.kind == CC_OP && ((LogicalDrive)op.target).cc == op)
        {
            ((LogicalDrive)op.target).cc = null;
            ldEvent(LOCALE_LD, 58, (LogicalDrive)op.target, "consistency check done");
        }
        else if (op.kind == INIT_OP && ((LogicalDrive)op.target).fgi == op)
        {
            ((LogicalDrive)op.target).fgi = null;
            ((LogicalDrive)op.target).config[39] = 2;
            ldEvent(LOCALE_LD, 71, (LogicalDrive)op.target, "initialization complete");
        }
        else if (op.kind == PATROL_OP && patrol == op)
        {
            patrol = null;
            patrolState = 0;
            patrolRuns++;
            controllerEvent(LOCALE_CONTROLLER, 35, "Patrol read complete");
        }
    }

    private int configCommand(int opcode, int ref, byte[] data, byte[] out)
    {
        boolean foreign = foreignGuid != null;
        for (int i = 0; foreign && i < foreignArrays.size(); i++)
        {
            byte[] a = (byte[])foreignArrays.get(i);
            for (int r = 0; r < a[8]; r++)
                foreign &= usable(device((int)get(a, 12 + 2 * r, 2)));
        }
        ArrayList none = new ArrayList();
        ArrayList[] imported = foreign ? renumberedForeign() : new ArrayList[] { new ArrayList(), new ArrayList() };
        switch (opcode)
        {
        case 0:
            return answer(out, configuration(arrays, configs(lds), spares));
        case 1:
            return addConfiguration(new MR_CONFIG_DATA(data, 0), 75, "Configuration added");
        case 2:
            for (Iterator it = lds.iterator(); it.hasNext();)
            {
                LogicalDrive ld = (LogicalDrive)it.next();
                cancel(ld.cc);
                cancel(ld.fgi);
            }
            lds.clear();
            for (Iterator it = spares.iterator(); it.hasNext();)
                release(device((int)get((byte[])it.next(), 0, 2)));
            spares.clear();
            dropUnusedArrays();
            return configEvent(4, "Configuration cleared");
        case 3:
            byte[] guids = new byte[196];
            if (foreign)
            {
                guids[0] = 1;
                putText(guids, 4, 24, foreignGuid, (byte)0);
            }
            return answer(out, guids);
        case 4:
            return answer(out, foreign ? configuration(foreignArrays, configs(foreignLds), none) : configuration(none, none, none));
        case 5:
            imported[0].addAll(0, arrays);
            imported[1].addAll(0, configs(lds));
            return answer(out, configuration(imported[0], imported[1], spares));
        case 6:
        case 7:
            if (!foreign || ref != 0)
                return NOT_FOUND;
            int status = (opcode == 7) ? OK
                : addConfiguration(new MR_CONFIG_DATA(configuration(imported[0], imported[1], none), 0), 74, "Foreign configuration imported");
            if (status == OK)
                foreignGuid = null;
            return (opcode == 7) ? configEvent(77, "Foreign configuration cleared") : status;
        case 9:
            byte[] allowed = new byte[4];
            allowed[0] = (byte)(((lds.size() < get(info, 816, 2)) ? 1 : 0) | ((arrays.size() + spares.size() > 0) ? 2 : 0) | (foreign ? 4 : 0));
            return answer(out, allowed);
        default:
            return INVALID_COMMAND;
        }
    }

    /** The foreign arrays and virtual disk images with array refs and target ids free here */
    private ArrayList[] renumberedForeign()
    {
        ArrayList newArrays = new ArrayList(), newLds = new ArrayList();
        int firstRef = 0;
        for (int i = 0; i < arrays.size(); i++)
            firstRef = Math.max(firstRef, (int)get((byte[])arrays.get(i), 10, 2) + 1);
        for (int i = 0; i < foreignArrays.size(); i++)
        {
            byte[] a = ((byte[])foreignArrays.get(i)).clone();
            put(a, 10, 2, firstRef + i);
            newArrays.add(a);
        }
        for (int i = 0; i < foreignLds.size(); i++)
        {
            byte[] c = ((LogicalDrive)foreignLds.get(i)).config.clone();
            int target = 0;
            while (logicalDrive(target) != null || array(newLds, target) != null)
                target++;
            c[0] = (byte)target;
            for (int s = 0; s < c[37]; s++)
                put(c, 64 + 24 * s, 2, firstRef + foreignArrays.indexOf(array(foreignArrays, (int)get(c, 64 + 24 * s, 2))));
            newLds.add(c);
        }
        return new ArrayList[] { newArrays, newLds };
    }

    /** Adds the arrays, virtual disks and spares of a configuration after checking them all */
    private int addConfiguration(MR_CONFIG_DATA config, int code, String text)
    {
        ArrayList allArrays = new ArrayList(arrays), allLds = configs(lds), used = new ArrayList();
        MR_ARRAY[] newArrays = config.getarray();
        MR_LD_CONFIG[] newLds = config.getld();
        MR_SPARE[] newSpares = config.getspare();
        for (int i = 0; i < newArrays.length; i++)
        {
            byte[] a = newArrays[i].getByteArray();
            long size = Long.MAX_VALUE;
            if (array(allArrays, newArrays[i].getarrayRef() & 0xFFFF) != null || a[8] == 0)
                return INVALID_PARAMETER;
            for (int r = 0; r < a[8]; r++)
            {
                Integer drive = Integer.valueOf((int)get(a, 12 + 2 * r, 2));
                if (!usable(device(drive.intValue())) || used.contains(drive))
                    return INVALID_PARAMETER;
                used.add(drive);
                size = Math.min(size, device(drive.intValue()).coerced);
            }
            if (get(a, 0, 8) > size)
                return INVALID_PARAMETER;
            if (get(a, 0, 8) == 0)
                put(a, 0, 8, size);
            allArrays.add(a);
        }
        if (lds.size() + newLds.length > get(info, 816, 2))
            return INVALID_PARAMETER;
        for (int i = 0; i < newLds.length; i++)
        {
            byte[] c = newLds[i].getByteArray();
            if (!isValid(c, allArrays, allLds))
                return INVALID_PARAMETER;
            allLds.add(c);
        }
        for (int i = 0; i < newSpares.length; i++)
        {
            Integer drive = Integer.valueOf(newSpares[i].getdeviceId() & 0xFFFF);
            if (!usable(device(drive.intValue())) || used.contains(drive))
                return INVALID_PARAMETER;
            used.add(drive);
            for (int r = 0; r < newSpares[i].getarrayRefs().length; r++)
            {
                if (array(allArrays, newSpares[i].getarrayRefs()[r] & 0xFFFF) == null)
                    return INVALID_PARAMETER;
            }
        }
        for (int i = arrays.size(); i < allArrays.size(); i++)
        {
            byte[] a = (byte[])allArrays.get(i);
            arrays.add(a);
            for (int r = 0; r < a[8]; r++)
            {
                device((int)get(a, 12 + 2 * r, 2)).state = ONLINE;
                device((int)get(a, 12 + 2 * r, 2)).arrayRef = (int)get(a, 10, 2);
            }
        }
        for (int i = lds.size(); i < allLds.size(); i++)
        {
            LogicalDrive ld = new LogicalDrive();
            ld.config = (byte[])allLds.get(i);
            ld.config[21] = ld.config[20]; // the default cache policy is the current one
            ld.config[38] = (byte)ldState(ld.config, arrays);
            lds.add(ld);
        }
        for (int i = 0; i < newSpares.length; i++)
        {
            spares.add(newSpares[i].getByteArray());
            device(newSpares[i].getdeviceId() & 0xFFFF).state = HOT_SPARE;
        }
        return configEvent(code, text + ": " + newArrays.length + " arrays, " + newLds.length + " virtual disks, " + newSpares.length + " spares");
    }

    /** A new virtual disk: a free target id, a RAID level the controller supports, spans inside free space of arrays of enough drives */
    private boolean isValid(byte[] c, ArrayList allArrays, ArrayList allLds)
    {
        int raid = c[32], spans = c[37];
        boolean supported = false;
        for (int i = 0; i < RAID_LEVELS.length; i++)
            supported |= RAID_LEVELS[i] == raid && info[800 + i] == 1;
        if (!supported || array(allLds, c[0] & 0xFF) != null || spans < 1 || spans > 8 || (spans > 1 && info[805] != 1))
            return false;
        for (int s = 0; s < spans; s++)
        {
            byte[] a = array(allArrays, (int)get(c, 64 + 24 * s, 2));
            long start = get(c, 48 + 24 * s, 8), end = start + get(c, 56 + 24 * s, 8);
            if (a == null || a[8] != c[36] || a[8] < ((raid == 0) ? 1 : (raid == 1) ? 2 : 3) || end <= start || end > get(a, 0, 8))
                return false;
            for (int l = 0; l < allLds.size(); l++)
            {
                byte[] other = (byte[])allLds.get(l);
                for (int o = 0; o < other[37]; o++)
                {
                    long otherStart = get(other, 48 + 24 * o, 8);
                    if (get(other, 64 + 24 * o, 2) == get(a, 10, 2) && start < otherStart + get(other, 56 + 24 * o, 8) && otherStart < end)
                        return false;
                }
            }
        }
        return true;
    }

    /** Removes the arrays no virtual disk uses and the dedicated spares left without arrays; their drives become unconfigured */
    private void dropUnusedArrays()
    {
        for (int i = arrays.size() - 1; i >= 0; i--)
        {
            byte[] a = (byte[])arrays.get(i);
            if (spanEnd(lds, (int)get(a, 10, 2)) > 0)
                continue;
            arrays.remove(i);
            for (int r = 0; r < a[8]; r++)
                release(device((int)get(a, 12 + 2 * r, 2)));
        }
        for (int i = spares.size() - 1; i >= 0; i--)
        {
            MR_SPARE spare = new MR_SPARE((byte[])spares.get(i), 0);
            boolean served = spare.getspareType() != 1;
            for (int r = 0; r < spare.getarrayRefs().length; r++)
                served |= array(arrays, spare.getarrayRefs()[r] & 0xFFFF) != null;
            if (!served)
                release(device((int)get((byte[])spares.remove(i), 0, 2)));
        }
    }

    private void release(Device d)
    {
        if (d == null)
            return;
        cancel(d.rebuild);
        d.rebuild = null;
        d.state = (d.state == FAILED) ? UNCONFIGURED_BAD : UNCONFIGURED_GOOD;
        d.arrayRef = NONE;
    }

    private int scsiPassThrough(Device d, byte[] data, byte[] out)
    {
        SL_SCSI_PASSTHRU_T command = new SL_SCSI_PASSTHRU_T(data, 0);
        byte[] reply = command.getByteArray();
        int operation = command.getcdb()[0] & 0xFF;
        // Only INQUIRY (0x12) returns device data, and TEST UNIT READY (0) gets the request bytes
        // back as its reply with no sense data; every other operation, including the reads, writes
        // and READ CAPACITY that a real drive behind the controller would carry out, is refused
        // here with illegal-request sense data.
        if (operation == 0x12)
            System.arraycopy(d.inquiry, 0, reply, SL_SCSI_PASSTHRU_T.HEADER_SIZE, Math.min(d.inquiry.length, command.getdataLength()));
        else if (operation != 0)
        {
            // CHECK CONDITION, fixed format sense data: ILLEGAL REQUEST, invalid command operation code
            reply[4] = 2;
            reply[24] = 0x70;
            reply[26] = 5;
            reply[31] = 10;
            reply[36] = 0x20;
        }
        return answer(out, reply);
    }

    /** DCMD pass-through: get (0x010E0201) and set (0x010E0202) the manufacturing defaults */
    private int dcmd(byte[] data, byte[] out)
    {
        SL_DCMD_INPUT_T command = new SL_DCMD_INPUT_T(data, 0);
        byte[] reply = command.getByteArray();
        if (command.getopCode() == 0x010E0201)
        {
            System.arraycopy(mfc, 0, reply, SL_DCMD_INPUT_T.HEADER_SIZE, Math.min(mfc.length, command.getdataTransferLength()));
            return answer(out, reply);
        }
        if (command.getopCode() != 0x010E0202 || command.getdataTransferLength() < mfc.length)
            return INVALID_COMMAND;
        int smartMode = mfc[5];
        System.arraycopy(command.getpData(), 0, mfc, 0, mfc.length);
        return controllerEvent(LOCALE_CONTROLLER, 16, "Manufacturing defaults changed" + ((smartMode != mfc[5]) ? ", SMART mode " + mfc[5] : ""));
    }

    // ---- reply images

    private byte[] deviceList()
    {
        byte[] list = new byte[8 + 24 * devices.size()];
        put(list, 4, 4, devices.size());
        for (int i = 0; i < devices.size(); i++)
            System.arraycopy(deviceInfo((Device)devices.get(i)), 0, list, 8 + 24 * i, 8);
        for (int i = 0; i < devices.size(); i++)
            put(list, 16 + 24 * i, 8, sasAddress + 0x100 + ((Device)devices.get(i)).id);
        return list;
    }

    /** MR_PD_INFO */
    private byte[] deviceInfo(Device d)
    {
        byte[] b = new byte[512];
        put(b, 0, 2, d.id);
        put(b, 2, 2, d.encl);
        b[4] = (byte)d.enclIndex;
        b[5] = (byte)d.slot;
        b[6] = (byte)d.type;
        b[7] = (byte)(1 << d.port);
        System.arraycopy(d.inquiry, 0, b, 8, d.inquiry.length);
        put(b, 116, 2, d.state);
        b[118] = (byte)d.intf;
        b[119] = (byte)d.smart;
        b[120] = (byte)d.writeCache;
        put(b, 124, 2, d.arrayRef);
        put(b, 128, 8, d.blocks);
        put(b, 136, 8, d.blocks);
        put(b, 144, 8, d.coerced);
        b[152] = 1;
        put(b, 160, 8, sasAddress + 0x100 + d.id);
        System.arraycopy(driveProgress(d), 0, b, 224, 40);
        return b;
    }

    /** MR_PD_PROGRESS */
    private byte[] driveProgress(Device d)
    {
        byte[] b = new byte[40];
        progress(b, d.rebuild, 0, 4);
        progress(b, (d.state == ONLINE) ? patrol : null, 1, 16);
        return b;
    }

    /** MR_LD_PROGRESS */
    private byte[] ldProgress(LogicalDrive ld)
    {
        byte[] b = new byte[52];
        progress(b, ld.cc, 0, 4);
        progress(b, ld.fgi, 2, 28);
        return b;
    }

    /** Of a running long operation: sets its active flag and writes its MR_PROGRESS (percent, elapsed and estimated remaining seconds) */
    private void progress(byte[] b, LongOp op, int flag, int offset)
    {
        if (op == null)
            return;
        long total = plugin.longOperationMillis;
        long elapsed = Math.min(System.currentTimeMillis() - op.start, total);
        b[flag] = 1;
        put(b, offset, 4, elapsed * 100 / total);
        put(b, offset + 4, 4, elapsed / 1000);
        put(b, offset + 8, 4, (total - elapsed + 999) / 1000);
    }

    /** MR_ENCL_LIST */
    private byte[] enclosureList()
    {
        byte[] b = new byte[8 + 18 * devices.size()];
        int count = 0;
        for (int i = 0; i < devices.size(); i++)
        {
            Device d = (Device)devices.get(i);
            if (d.enclStatus == null)
                continue;
            put(b, 8 + 18 * count, 2, d.id);
            b[10 + 18 * count] = (byte)d.enclIndex;
            System.arraycopy(d.enclStatus, 2, b, 11 + 18 * count, 5);
            count++;
        }
        put(b, 0, 4, count);
        return b;
    }

    /** SL_DRIVE_DISTRIBUTION_T: the virtual disks the host sees */
    private byte[] distribution()
    {
        byte[] b = new byte[4 + 36 * lds.size()];
        int count = 0;
        for (int i = 0; i < lds.size(); i++)
        {
            Section host = hostDisk((LogicalDrive)lds.get(i));
            if (host == null || !host.has("osDrive"))
                continue;
            b[4 + 36 * count] = ((LogicalDrive)lds.get(i)).config[0];
            put(b, 8 + 36 * count, 4, host.number("osDrive", 0));
            putText(b, 12 + 36 * count, 28, host.text("osDevice", ""), (byte)0);
            count++;
        }
        put(b, 0, 4, count);
        return b;
    }

    /** SL_PARTITION_INFO_T of the virtual disk the host sees as this OS drive, or null */
    byte[] partitionInfo(int osDrive)
    {
        for (int i = 0; i < lds.size(); i++)
        {
            Section host = hostDisk((LogicalDrive)lds.get(i));
            if (host == null || host.number("osDrive", -1) != osDrive)
                continue;
            byte[] b = new byte[14348];
            String[] partitions = host.has("partitions") ? host.text("partitions", "").split(",") : new String[0];
            long start = 1048576;
            put(b, 0, 4, partitions.length);
            put(b, 4, 4, 0x5A5A0000 + osDrive);
            for (int p = 0; p < partitions.length; p++)
            {
                String[] partition = partitions[p].split(":");
                long length = Long.parseLong(partition[1].trim()) * 1048576;
                int at = 16 + 32 * p;
                put(b, at, 8, start);
                put(b, at + 8, 8, length);
                put(b, at + 16, 4, start / KernelConstants.BLOCK_SIZE);
                put(b, at + 20, 4, p + 1);
                b[at + 24] = (byte)0x83;
                b[at + 25] = (byte)(partition[0].trim().equals("boot") ? 1 : 0);
                b[at + 26] = 1;
                start += length;
            }
            return b;
        }
        return null;
    }

    /** MR_CONFIG_DATA of these arrays, MR_LD_CONFIG images and spares */
    private static byte[] configuration(ArrayList arrayImages, ArrayList ldImages, ArrayList spareImages)
    {
        ArrayList parts = new ArrayList(arrayImages);
        parts.addAll(ldImages);
        parts.addAll(spareImages);
        byte[] b = new byte[MR_CONFIG_DATA.HEADER_SIZE + MR_ARRAY.SIZE * arrayImages.size() + MR_LD_CONFIG.SIZE * ldImages.size() + MR_SPARE.SIZE * spareImages.size()];
        put(b, 0, 4, b.length);
        put(b, 4, 2, arrayImages.size());
        put(b, 6, 2, ldImages.size());
        put(b, 8, 2, spareImages.size());
        int at = MR_CONFIG_DATA.HEADER_SIZE;
        for (int i = 0; i < parts.size(); i++)
        {
            byte[] part = (byte[])parts.get(i);
            System.arraycopy(part, 0, b, at, part.length);
            at += part.length;
        }
        return b;
    }

    // ---- events

    private int event(int locale, int code, int argType, byte[] args, String text)
    {
        byte[] e = new byte[256];
        put(e, 0, 4, ++eventSeq);
        put(e, 4, 4, System.currentTimeMillis() / 1000 - 946684800L);
        put(e, 8, 4, code);
        put(e, 12, 2, locale);
        e[16] = (byte)argType;
        System.arraycopy(args, 0, e, 32, args.length);
        putText(e, 128, 127, text, (byte)0);
        plugin.deliver(this, e, text);
        return OK;
    }

    private int controllerEvent(int locale, int code, String text)
    {
        return event(locale, code, 0, new byte[0], text);
    }

    private int configEvent(int code, String text)
    {
        return controllerEvent(LOCALE_CONFIG, code, text);
    }

    private int driveEvent(Device d, int code, int previous, String text)
    {
        byte[] args = new byte[12];
        put(args, 0, 2, d.id);
        args[2] = (byte)d.enclIndex;
        args[3] = (byte)d.slot;
        if (code == PD_STATE_CHANGE)
        {
            put(args, 4, 4, previous);
            put(args, 8, 4, d.state);
        }
        return event(LOCALE_PD, code, (code == PD_STATE_CHANGE) ? 15 : 10, args, "Drive " + d.id + ": " + text);
    }

    private int ldEvent(int locale, int code, LogicalDrive ld, String text)
    {
        return event(locale, code, 2, new byte[] { ld.config[0] }, "Virtual disk " + (ld.config[0] & 0xFF) + ": " + text);
    }

    // ---- look-ups and rules

    private Device device(int deviceId)
    {
        for (int i = 0; i < devices.size(); i++)
        {
            if (((Device)devices.get(i)).id == deviceId)
                return (Device)devices.get(i);
        }
        return null;
    }

    private LogicalDrive logicalDrive(int target)
    {
        for (int i = 0; i < lds.size(); i++)
        {
            if ((((LogicalDrive)lds.get(i)).config[0] & 0xFF) == target)
                return (LogicalDrive)lds.get(i);
        }
        return null;
    }

    /** The MR_ARRAY image of this ref in a list of array images (or the MR_LD_CONFIG image of this target id in a list of those) */
    private static byte[] array(ArrayList images, int ref)
    {
        for (int i = 0; i < images.size(); i++)
        {
            byte[] image = (byte[])images.get(i);
            if (((image.length == MR_ARRAY.SIZE) ? get(image, 10, 2) : (image[0] & 0xFF)) == ref)
                return image;
        }
        return null;
    }

    private Section hostDisk(LogicalDrive ld)
    {
        return (Section)hostDisks.get(Integer.valueOf(ld.config[0] & 0xFF));
    }

    private static ArrayList configs(ArrayList logicalDrives)
    {
        ArrayList images = new ArrayList();
        for (int i = 0; i < logicalDrives.size(); i++)
            images.add(((LogicalDrive)logicalDrives.get(i)).config);
        return images;
    }

    private static int row(byte[] array, int deviceId)
    {
        for (int r = 0; r < array[8]; r++)
        {
            if (get(array, 12 + 2 * r, 2) == deviceId)
                return r;
        }
        return -1;
    }

    private byte[] spare(int deviceId)
    {
        for (int i = 0; i < spares.size(); i++)
        {
            if (get((byte[])spares.get(i), 0, 2) == deviceId)
                return (byte[])spares.get(i);
        }
        return null;
    }

    /** An unconfigured good disk drive, spinning, in no array */
    private static boolean usable(Device d)
    {
        return d != null && d.type == 0 && d.state == UNCONFIGURED_GOOD && d.arrayRef == NONE && !d.spunDown;
    }

    /** The first block after the spans the virtual disks of the list have on the array */
    private static long spanEnd(ArrayList logicalDrives, int ref)
    {
        long end = 0;
        for (int i = 0; i < logicalDrives.size(); i++)
        {
            byte[] c = ((LogicalDrive)logicalDrives.get(i)).config;
            for (int s = 0; s < c[37]; s++)
            {
                if (get(c, 64 + 24 * s, 2) == ref)
                    end = Math.max(end, get(c, 48 + 24 * s, 8) + get(c, 56 + 24 * s, 8));
            }
        }
        return end;
    }

    private static int dataDrives(int raid, int drives)
    {
        int data = (raid == 1 || raid == 17) ? drives / 2 : (raid == 5) ? drives - 1 : (raid == 6) ? drives - 2 : drives;
        return Math.max(1, data);
    }

    /** 3 optimal, 2 degraded, 1 partially degraded (RAID 6 missing one drive), 0 offline, from the drives of each span */
    private int ldState(byte[] c, ArrayList arrayList)
    {
        int state = 3, raid = c[32];
        for (int s = 0; s < c[37]; s++)
        {
            byte[] a = array(arrayList, (int)get(c, 64 + 24 * s, 2));
            int failed = 0;
            for (int r = 0; r < a[8]; r++)
            {
                Device d = device((int)get(a, 12 + 2 * r, 2));
                failed += (d == null || d.state != ONLINE) ? 1 : 0;
            }
            int spanState = (failed == 0) ? 3 : (raid == 0 || failed > ((raid == 6) ? 2 : 1)) ? 0 : (raid == 6 && failed == 1) ? 1 : 2;
            state = Math.min(state, spanState);
        }
        return state;
    }

    private static void cancel(TimerTask task)
    {
        if (task != null)
            task.cancel();
    }

    // ---- byte images (little-endian, as NetworkToJavaConverter)

    /** Writes the values of the section's keys that the fields name ("key offset size" each; a size over 8 is text) into the image */
    private static byte[] fill(byte[] image, Section s, String fields)
    {
        String[] f = fields.split(" ");
        for (int i = 0; i + 2 < f.length; i += 3)
        {
            int offset = Integer.parseInt(f[i + 1]), size = Integer.parseInt(f[i + 2]);
            if (s.has(f[i]) && size > 8)
                putText(image, offset, size, s.text(f[i], ""), (byte)0);
            else if (s.has(f[i]))
                put(image, offset, size, s.number(f[i], 0));
        }
        return image;
    }

    /** Copies the reply data into the reply packet from offset 44, as far as the packet holds them */
    static int answer(byte[] out, byte[] data)
    {
        System.arraycopy(data, 0, out, SimpleCommandPacket.HEADER_SIZE, Math.min(data.length, out.length - SimpleCommandPacket.HEADER_SIZE));
        return OK;
    }

    static void put(byte[] b, int offset, int size, long value)
    {
        if (size == 1)
            b[offset] = (byte)value;
        else if (size == 2)
            NetworkToJavaConverter.unsignedShortTobyteArray((int)value, b, offset);
        else
        {
            NetworkToJavaConverter.intToByteArray((int)value, b, offset);
            if (size == 8)
                NetworkToJavaConverter.intToByteArray((int)(value >>> 32), b, offset + 4);
        }
    }

    static long get(byte[] b, int offset, int size)
    {
        if (size == 1)
            return b[offset] & 0xFF;
        if (size == 2)
            return NetworkToJavaConverter.byteArrayToUnsignedShort(b, offset);
        long low = NetworkToJavaConverter.byteArrayToUnsignedInt(b, offset);
        return (size == 4) ? low : low | ((long)NetworkToJavaConverter.byteArrayToInt(b, offset + 4) << 32);
    }

    /** ASCII text, cut to size bytes, the rest filled with pad */
    static void putText(byte[] b, int offset, int size, String text, byte pad)
    {
        byte[] bytes = text.getBytes();
        for (int i = 0; i < size; i++)
            b[offset + i] = (i < bytes.length) ? bytes[i] : pad;
    }
}
