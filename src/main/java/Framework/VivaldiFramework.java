/*
 * Runs the framework server: the constructor reads the settings, starts each configured plug-in
 * and binds the listening socket, then run accepts connections and serves each one on its own
 * thread. serve parses one request, and processRequest passes commands 2 and 6 to the plug-in
 * named by the receiver WWN and sends every other command to frameworkCommand. frameworkCommand
 * keeps the shared table of registered consoles and the single full-access holder under the
 * object's lock. Plug-ins call back through ProcessCommand, and shutdown closes the socket, which
 * ends run, then stops the plug-ins.
 */
package Framework;

import Framework.Network.VivaldiFrameworkProtocolErrorException;
import Framework.PluginManagers.PluginDataInfo;
import Framework.PluginManagers.PluginInfo;
import Framework.PluginManagers.PluginInterface;

import Services.CommonConstants;
import Services.FrameworkUtilities;
import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

/**
 * The framework service: loads the plug-ins named in framework.properties, listens on port 3071
 * and answers the consoles' requests.
 * A request is a 60-byte header (int command at 0, sender WWN at 4, receiver WWN at 28,
 * int data length at 56) followed by the data; the reply is int error code (0, or a
 * VivaldiFrameworkProtocolErrorException code), int result (0 done, 1 the plug-in refused),
 * int data length, then the data.
 */
public class VivaldiFramework implements FrameworkInterface, CommonConstants
{
    public static final String VERSION = "Vivaldi Framework 1.00";
    private static final String SETTINGS_FILE = "/framework.properties";
    /**
     * Static and filled by the constructor, so getSetting returns configured values only once a
     * framework has been constructed; plug-ins can already use it in init because loading comes
     * first.
     */
    private static Properties settings = new Properties();
    /** Largest data a request may carry (a controller firmware image is the largest a console sends) */
    private static final int MAX_DATA_LENGTH = 64 * 1024 * 1024;

    private ServerSocket serverSocket;
    private String frameworkWWN;
    private ArrayList plugins = new ArrayList();
    private Hashtable clients = new Hashtable();   // WWN -> Client
    /**
     * Counter for the last WWN field of registered consoles, raised under frameworkCommand's lock,
     * so each registration gets a new value even from the same address and port.
     */
    private int lastClientId = 0;
    /**
     * WWN of the sender holding full access, or null when nobody does; set by 261, cleared by 266
     * or by unregistering through 258.
     */
    private String fullAccessHolder = null;

    /** A registered console */
    private static class Client
    {
        String wwn;
        InetAddress address;
        int listenPort;
        byte[] registration;
    }

    public static String getSetting(String name, String defaultValue)
    {
        return settings.getProperty(name, defaultValue);
    }

    public VivaldiFramework() throws IOException
    {
        InputStream in = VivaldiFramework.class.getResourceAsStream(SETTINGS_FILE);
        settings.load(in);
        in.close();
        String wwnPrefix = FrameworkUtilities.getLocalHostAddress() + ":" + FRAMEWORK_PORT + ":";
        frameworkWWN = wwnPrefix + 0;
        String classNames[] = settings.getProperty("plugins", "").split(",");
        for (int i = 0; i < classNames.length; i++)
        {
            // The index comes from the position in the list, so a plug-in that fails leaves a gap
            // instead of shifting later WWNs; with no plugins setting the split yields one empty
            // name, which fails to load and is reported.
            String wwn = wwnPrefix + (i + 1);
            try
            {
                // Needs a public no-argument constructor; any Throwable, such as a missing class
                // or a failed cast, is caught below so one bad entry does not stop the rest.
                PluginInterface plugin = (PluginInterface)Class.forName(classNames[i].trim()).getDeclaredConstructor().newInstance();
                if (plugin.init(wwn, this))
                    plugins.add(plugin);
                else
                    System.err.println("Plug-in " + classNames[i] + " did not start");
            }
            catch (Throwable t)
            {
                System.err.println("Plug-in " + classNames[i] + " could not be loaded: " + t);
            }
        }
        serverSocket = new ServerSocket(FRAMEWORK_PORT);
        System.out.println(VERSION + " listening on port " + FRAMEWORK_PORT + " with " + plugins.size() + " plug-ins");
    }

    public static void main(String[] args) throws IOException
    {
        final VivaldiFramework framework = new VivaldiFramework();
        Runtime.getRuntime().addShutdownHook(new Thread(framework::shutdown));
        framework.run();
    }

    public void run()
    {
        // Loops until shutdown closes the socket; accept then throws, the exception is swallowed
        // and the closed check ends the loop.
        while (!serverSocket.isClosed())
        {
            try
            {
                final Socket socket = serverSocket.accept();
                new Thread(() -> serve(socket)).start();
            }
            catch (IOException e) {}
        }
    }

    public void shutdown()
    {
        try
        {
            serverSocket.close();
        }
        catch (IOException e) {}
        for (Iterator it = plugins.iterator(); it.hasNext();)
            ((PluginInterface)it.next()).shutdown();
    }

    private void serve(Socket socket)
    {
        try
        {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte header[] = new byte[60];
            in.readFully(header);
            // The length comes from the header, so it is checked before allocating: a negative or
            // over-64 MiB value throws, and the connection is closed without a reply.
            int length = NetworkToJavaConverter.byteArrayToInt(header, 56);
            if (length < 0 || length > MAX_DATA_LENGTH)
                throw new IOException("Data length " + length + " out of range");
            byte data[] = new byte[length];
            in.readFully(data);

            PluginDataInfo request = new PluginDataInfo();
            request.setBuffer(data);
            request.setSenderWWN(NetworkPacket.convertByteArrayToWWNString(header, 4));
            request.setReceiverWWN(NetworkPacket.convertByteArrayToWWNString(header, 28));
            // The error code at 0 stays 0 unless a protocol error is caught below.
            byte replyHeader[] = new byte[12];
            try
            {
                int result = processRequest(NetworkToJavaConverter.byteArrayToInt(header, 0), request, socket.getInetAddress());
                NetworkToJavaConverter.intToByteArray(result, replyHeader, 4);
            }
            catch (VivaldiFrameworkProtocolErrorException e)
            {
                NetworkToJavaConverter.intToByteArray(e.getErrorCode(), replyHeader, 0);
                // A failed request returns no data: e.g. unknown command 999 yields the reply ints
                // 1, 0, 0.
                request.setBuffer(new byte[0]);
            }
            // Taken after processing because the plug-in or framework command may have replaced
            // the buffer with a reply of another size.
            NetworkToJavaConverter.intToByteArray(request.getBuffer().length, replyHeader, 8);
            OutputStream out = socket.getOutputStream();
            out.write(replyHeader);
            out.write(request.getBuffer());
            out.flush();
        }
        catch (IOException e) {}
        finally
        {
            try
            {
                socket.close();
            }
            catch (IOException e) {}
        }
    }

    /**
     * Answers one request; the reply replaces the request's buffer.
     * @return 0, or 1 when a plug-in did not carry out the request
     */
    private int processRequest(int command, PluginDataInfo request, InetAddress from)
        throws VivaldiFrameworkProtocolErrorException
    {
        // The plug-in's boolean becomes result 0 or 1, and a receiver no plug-in matches becomes
        // error 2 in serve; plug-in calls are not made under the framework's lock.
        if (command == 2 || command == 6)
            return findPlugin(request.getReceiverWWN()).processCommand(request) ? 0 : 1;
        request.setBuffer(frameworkCommand(command, request, from));
        return 0;
    }

    /**
     * Synchronized so the console table, the client counter and the full-access holder change
     * together; reply defaults to four zero bytes, an int 0, for commands that return nothing.
     */
    private synchronized byte[] frameworkCommand(int command, PluginDataInfo request, InetAddress from)
        throws VivaldiFrameworkProtocolErrorException
    {
        byte data[] = request.getBuffer();
        byte reply[] = new byte[4];
        switch (command)
        {
            case 257:
            case 268:
                // Registration data must reach the description at 44; the listen port is the int
                // at 40.
                if (data.length < 44)
                    throw new VivaldiFrameworkProtocolErrorException(VivaldiFrameworkProtocolErrorException.MALFORMED_REQUEST);
                Client client = new Client();
                client.address = from;
                client.listenPort = NetworkToJavaConverter.byteArrayToInt(data, 40);
                client.registration = data;
                client.wwn = from.getHostAddress() + ":" + client.listenPort + ":" + (++lastClientId);
                clients.put(client.wwn, client);
                reply = NetworkPacket.convertWWNStringToByteArray(client.wwn);
                break;
            case 258:
                // The data holds the WWN to unregister; dropping the full-access holder releases
                // full access as well.
                String wwn = NetworkPacket.convertByteArrayToWWNString(data);
                clients.remove(wwn);
                if (wwn.equals(fullAccessHolder))
                    fullAccessHolder = null;
                break;
            case 259:
                // E.g. two plug-ins give 4 + 2 * 320 = 644 bytes: the count, then each plug-in's
                // record in list order.
                reply = new byte[4 + plugins.size() * PluginInfo.PLUGIN_INFO_LENGTH];
                NetworkToJavaConverter.intToByteArray(plugins.size(), reply, 0);
                for (int i = 0; i < plugins.size(); i++)
                    System.arraycopy(((PluginInterface)plugins.get(i)).getPluginInfo().getBytes(), 0,
                                     reply, 4 + i * PluginInfo.PLUGIN_INFO_LENGTH, PluginInfo.PLUGIN_INFO_LENGTH);
                break;
            case 260:
                reply = clientList();
                break;
            case 261:
                // Granted when free or already held by the sender, answering int 0; otherwise the
                // reply is int 1 followed by the holder's WWN.
                if (fullAccessHolder == null || fullAccessHolder.equals(request.getSenderWWN()))
                    fullAccessHolder = request.getSenderWWN();
                else
                {
                    reply = new byte[4 + NetworkPacket.WWN_LENGTH];
                    NetworkToJavaConverter.intToByteArray(1, reply, 0);
                    System.arraycopy(NetworkPacket.convertWWNStringToByteArray(fullAccessHolder), 0, reply, 4, NetworkPacket.WWN_LENGTH);
                }
                break;
            case 266:
                // Only the holder can release; from anyone else this still answers int 0 and
                // changes nothing.
                if (request.getSenderWWN().equals(fullAccessHolder))
                    fullAccessHolder = null;
                break;
            case 262:
                reply = new byte[4 + NetworkPacket.WWN_LENGTH];
                NetworkToJavaConverter.intToByteArray(1, reply, 0);
                System.arraycopy(NetworkPacket.convertWWNStringToByteArray(frameworkWWN), 0, reply, 4, NetworkPacket.WWN_LENGTH);
                break;
            case 265:
                reply = VERSION.getBytes();
                break;
            case 267:
                break;
            default:
                throw new VivaldiFrameworkProtocolErrorException(VivaldiFrameworkProtocolErrorException.UNKNOWN_COMMAND);
        }
        return reply;
    }

    /**
     * The registered consoles as 512-byte records: int major at 0, int minor at 4, int listen port at 8,
     * WWN at 12, version at 36 (32 bytes), description at 68 (256 bytes).
     * A registration holds major at 0, minor at 4, version at 8, listen port at 40, description at 44.
     */
    private byte[] clientList()
    {
        // Each record is 512 bytes though its fields end at 324, so the rest stays zero; two
        // consoles give 4 + 1024 = 1028 bytes, in the Hashtable's iteration order rather than
        // registration order.
        byte list[] = new byte[4 + clients.size() * 512];
        NetworkToJavaConverter.intToByteArray(clients.size(), list, 0);
        int offset = 4;
        for (Iterator it = clients.values().iterator(); it.hasNext(); offset += 512)
        {
            Client client = (Client)it.next();
            System.arraycopy(client.registration, 0, list, offset, 8);
            NetworkToJavaConverter.intToByteArray(client.listenPort, list, offset + 8);
            System.arraycopy(NetworkPacket.convertWWNStringToByteArray(client.wwn), 0, list, offset + 12, NetworkPacket.WWN_LENGTH);
            System.arraycopy(client.registration, 8, list, offset + 36, 32);
            // Registration holds at least 44 bytes, so the copy length runs from 0 to 256 and a
            // longer description is cut at 256 bytes.
            System.arraycopy(client.registration, 44, list, offset + 68, Math.min(256, client.registration.length - 44));
        }
        return list;
    }

    private PluginInterface findPlugin(String wwn) throws VivaldiFrameworkProtocolErrorException
    {
        // Compares against the WWN each plug-in reports in getPluginInfo, not the one assigned at
        // load; the first match wins.
        for (Iterator it = plugins.iterator(); it.hasNext();)
        {
            PluginInterface plugin = (PluginInterface)it.next();
            if (plugin.getPluginInfo().getWWN().equals(wwn))
                return plugin;
        }
        throw new VivaldiFrameworkProtocolErrorException(VivaldiFrameworkProtocolErrorException.UNKNOWN_RECEIVER);
    }

    /**
     * Command 4099: delivers the data to the console named by the receiver WWN, on its listen port,
     * as a 60-byte header and the data; a plug-in receiver gets it as a console's request.
     * Other commands are answered as a console's (e.g. 259, the plug-in list), the reply in data.
     * @return false when the receiver is unknown or cannot be reached, or the command is unknown
     */
    public boolean ProcessCommand(int command, PluginDataInfo data)
    {
        try
        {
            // Any other command is answered like a console's request; the reply replaces the data
            // buffer, and a protocol error turns into false below.
            if (command != DELIVER_TO_CLIENT)
            {
                data.setBuffer(frameworkCommand(command, data, null));
                return true;
            }
            // A plug-in receiver answers directly and its result is returned; when no plug-in has
            // the WWN, the catch falls through to the console table.
            return findPlugin(data.getReceiverWWN()).processCommand(data);
        }
        catch (VivaldiFrameworkProtocolErrorException notAPlugin)
        {
            if (command != DELIVER_TO_CLIENT)
                return false;
        }
        // Only consoles registered through 257 or 268 can be reached.
        Client client = (Client)clients.get(data.getReceiverWWN());
        if (client == null)
            return false;
        byte header[] = new byte[60];
        NetworkToJavaConverter.intToByteArray(command, header, 0);
        System.arraycopy(NetworkPacket.convertWWNStringToByteArray(data.getSenderWWN()), 0, header, 4, NetworkPacket.WWN_LENGTH);
        System.arraycopy(NetworkPacket.convertWWNStringToByteArray(data.getReceiverWWN()), 0, header, 28, NetworkPacket.WWN_LENGTH);
        NetworkToJavaConverter.intToByteArray(data.getBuffer().length, header, 56);
        // A new connection per delivery; success means the bytes were written, since no reply is
        // read before the socket closes.
        try (Socket socket = new Socket(client.address, client.listenPort))
        {
            OutputStream out = socket.getOutputStream();
            out.write(header);
            out.write(data.getBuffer());
            out.flush();
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }
}
