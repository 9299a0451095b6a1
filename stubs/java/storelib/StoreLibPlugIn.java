/*
 * STAND-IN for the StoreLib controller library and the RAID controllers it drives. The real
 * plug-in hands the console's StoreLib commands to the controllers of one library (MegaRAID or
 * IR); this one simulates the controllers described by a plain hardware file (stubs/controllers,
 * or the file named by the system property storelib.hardware), keeps their state in memory,
 * lets long operations progress with wall time and raises controller events (AEN).
 */
package storelib;

import Framework.FrameworkInterface;
import Framework.PluginManagers.PluginDataInfo;
import Framework.PluginManagers.PluginInfo;
import Framework.PluginManagers.PluginInterface;

import RalviNex.LibraryAPI.StoreLib.SimpleCommandPacket;

import Services.CommonConstants;
import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

/**
 * The StoreLib plug-in of one library (group 1, minor group 2 MegaRAID or 3 IR). A request is a
 * SimpleCommandPacket image; the reply is the same image with the status at 0 and the reply data
 * from 44. Command type 0 is the library's: (0,1) register a console for the events of a
 * controller (input block at 116: count, controller id, locale, class, sequence number; reply:
 * int 1 at 44, registration id at 112), (0,2) unregister (registration id at 20), (0,3) controller
 * list (u16 count at 44, byte 1 at 46 when a controller is in simulation mode, int ids from 48),
 * (0,8) partition table of an OS drive (its number in byte 20; status 1 when no virtual disk is that
 * drive). The other types go to the controller (SimulatedController).
 * <p>
 * Each event goes to every console registered for its controller, through the framework (4099),
 * as short status 0 at 0, int controller id at 4, int registration id at 8 and MR_EVT_DETAIL at 12,
 * and into the framework's event log (LogService, request 5, message CONTROLLER_EVENT).
 */
public class StoreLibPlugIn implements PluginInterface
{
    public static final String HARDWARE_FILE_PROPERTY = "storelib.hardware";
    public static final String DEFAULT_HARDWARE_FILE = "stubs/controllers";

    /** A console registered for the events of a controller */
    private static class Registration
    {
        int id, controllerId, locale, eventClass;
        String console;
    }

    private static int lastRegistrationId = 0;

    Timer timer;
    long longOperationMillis = 3000;
    private int minorGroup, libraryId;
    private String library;
    private PluginInfo pluginInfo = new PluginInfo();
    private FrameworkInterface framework;
    private ArrayList controllers = new ArrayList();
    private ArrayList registrations = new ArrayList();
    private String logServiceWWN;

    /**
     * @param library the library value of the hardware file's controllers this plug-in simulates
     * @param libraryId what the library's controller ids carry (0x01000000 for IR)
     */
    protected StoreLibPlugIn(int minorGroup, String library, int libraryId)
    {
        this.minorGroup = minorGroup;
        this.library = library;
        this.libraryId = libraryId;
    }

    public boolean init(String pluginwwn, FrameworkInterface frameworkInterface)
    {
        pluginInfo.setMajorGroup(1);
        pluginInfo.setMinorGroup(minorGroup);
        pluginInfo.setVersion("1.00");
        pluginInfo.setWWN(pluginwwn);
        pluginInfo.setDescription("StoreLib stand-in, " + library + " controllers");
        framework = frameworkInterface;
        String file = System.getProperty(HARDWARE_FILE_PROPERTY, DEFAULT_HARDWARE_FILE);
        try
        {
            SimulatedController controller = null;
            for (Iterator it = Section.read(file).iterator(); it.hasNext();)
            {
                Section s = (Section)it.next();
                if (s.type.equals("settings"))
                    longOperationMillis = Math.max(1, s.number("longOperationSeconds", 3) * 1000);
                else if (s.type.equals("controller"))
                {
                    controller = s.text("library", "").equals(library) ? new SimulatedController(this, s, libraryId) : null;
                    if (controller != null)
                        controllers.add(controller);
                }
                else if (controller != null)
                    controller.load(s);
            }
        }
        catch (Exception e)
        {
            System.err.println("StoreLib stand-in: cannot simulate the hardware of " + file + ": " + e);
            return false;
        }
        timer = new Timer(true);
        return true;
    }

    public PluginInfo getPluginInfo()
    {
        return pluginInfo;
    }

    public synchronized boolean processCommand(PluginDataInfo request)
    {
        byte[] buffer = request.getBuffer();
        if (buffer.length < SimpleCommandPacket.HEADER_SIZE)
            return false;
        SimpleCommandPacket packet = new SimpleCommandPacket(buffer, 0);
        byte[] reply = buffer.clone();
        int status;
        try
        {
            SimulatedController c = controller(packet.getctrlId());
            if (packet.getcmdType() == 0)
                status = libraryCommand(packet.getopcode(), buffer, reply, request.getSenderWWN());
            else
                status = (c == null) ? SimulatedController.NOT_FOUND : c.command(packet, reply);
        }
        catch (RuntimeException malformed)
        {
            status = SimulatedController.INVALID_PARAMETER;
        }
        NetworkToJavaConverter.intToByteArray(status, reply, 0);
        request.setBuffer(reply);
        return true;
    }

    private int libraryCommand(int opcode, byte[] request, byte[] reply, String console)
    {
        switch (opcode)
        {
        case 1:
            if (request.length < 132 || controller(NetworkToJavaConverter.byteArrayToInt(request, 120)) == null)
                return SimulatedController.NOT_FOUND;
            Registration r = new Registration();
            synchronized (StoreLibPlugIn.class)
            {
                r.id = ++lastRegistrationId;
            }
            r.controllerId = NetworkToJavaConverter.byteArrayToInt(request, 120);
            r.locale = NetworkToJavaConverter.byteArrayToUnsignedShort(request, 124);
            r.eventClass = request[127];
            r.console = console;
            registrations.add(r);
            NetworkToJavaConverter.intToByteArray(1, reply, SimpleCommandPacket.HEADER_SIZE);
            NetworkToJavaConverter.intToByteArray(r.id, reply, 112);
            return SimulatedController.OK;
        case 2:
            for (Iterator it = registrations.iterator(); it.hasNext();)
            {
                if (((Registration)it.next()).id == NetworkToJavaConverter.byteArrayToInt(request, 20))
                {
                    it.remove();
                    return SimulatedController.OK;
                }
            }
            return SimulatedController.NOT_FOUND;
        case 3:
            byte[] list = new byte[68];
            list[0] = (byte)controllers.size();
            for (int i = 0; i < controllers.size() && i < 16; i++)
            {
                SimulatedController c = (SimulatedController)controllers.get(i);
                list[2] |= c.simulation ? 1 : 0;
                NetworkToJavaConverter.intToByteArray(c.id, list, 4 + 4 * i);
            }
            return SimulatedController.answer(reply, list);
        case 8:
            for (int i = 0; i < controllers.size(); i++)
            {
                byte[] partitions = ((SimulatedController)controllers.get(i)).partitionInfo(request[20] & 0xFF);
                if (partitions != null)
                    return SimulatedController.answer(reply, partitions);
            }
            return 1;
        default:
            return SimulatedController.INVALID_COMMAND;
        }
    }

    private SimulatedController controller(int id)
    {
        for (int i = 0; i < controllers.size(); i++)
        {
            if (((SimulatedController)controllers.get(i)).id == id)
                return (SimulatedController)controllers.get(i);
        }
        return null;
    }

    /**
     * Sends an event of a controller (its MR_EVT_DETAIL image) to the consoles registered for it
     * (a console that cannot be reached loses its registration) and adds it to the framework's
     * event log, before the command that raised it is answered.
     */
    void deliver(SimulatedController c, byte[] detail, String description)
    {
        for (Iterator it = registrations.iterator(); it.hasNext();)
        {
            Registration r = (Registration)it.next();
            if (r.controllerId != c.id || (r.locale & NetworkToJavaConverter.byteArrayToUnsignedShort(detail, 12)) == 0 || r.eventClass > detail[15])
                continue;
            byte[] callBack = new byte[12 + detail.length];
            NetworkToJavaConverter.intToByteArray(c.id, callBack, 4);
            NetworkToJavaConverter.intToByteArray(r.id, callBack, 8);
            System.arraycopy(detail, 0, callBack, 12, detail.length);
            if (!send(r.console, callBack))
                it.remove();
        }
        byte[] entry = ("<log><id>CONTROLLER_EVENT</id><param>" + escape(c.name) + "</param><param>" + escape(description) + "</param></log>").getBytes();
        byte[] log = new byte[4 + entry.length];
        NetworkToJavaConverter.intToByteArray(5, log, 0);
        System.arraycopy(entry, 0, log, 4, entry.length);
        send(logService(), log);
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Delivers data to a console or plug-in through the framework (4099) */
    private boolean send(String receiver, byte[] data)
    {
        PluginDataInfo message = new PluginDataInfo();
        message.setSenderWWN(pluginInfo.getWWN());
        message.setReceiverWWN(receiver);
        message.setBuffer(data);
        try
        {
            return receiver != null && framework.ProcessCommand(CommonConstants.DELIVER_TO_CLIENT, message);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /** The WWN of the log service (group 0,3) from the framework's plug-in list (259) */
    private String logService()
    {
        PluginDataInfo list = new PluginDataInfo();
        list.setSenderWWN(pluginInfo.getWWN());
        try
        {
            if (logServiceWWN == null && framework.ProcessCommand(259, list))
            {
                byte[] b = list.getBuffer();
                for (int i = 0; i < NetworkToJavaConverter.byteArrayToInt(b, 0); i++)
                {
                    if (NetworkToJavaConverter.byteArrayToInt(b, 4 + PluginInfo.PLUGIN_INFO_LENGTH * i) == 0 && NetworkToJavaConverter.byteArrayToInt(b, 8 + PluginInfo.PLUGIN_INFO_LENGTH * i) == 3)
                        logServiceWWN = NetworkPacket.convertByteArrayToWWNString(b, 12 + PluginInfo.PLUGIN_INFO_LENGTH * i);
                }
            }
        }
        catch (IOException e)
        {
        }
        return logServiceWWN;
    }

    public void shutdown()
    {
        if (timer != null)
            timer.cancel();
    }
}
