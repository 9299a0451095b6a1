package KernelNetwork;

import RalviNex.RalviNex;
import RalviNex.SASServer;

import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on an ephemeral port for the framework's call-backs (command 4099: a 60-byte header
 * and the data) and hands each to the logged-in server.
 */
public class ServerConnection
{
    private RalviNex kernel;
    private ServerSocket serverSocket;
    /**
     * volatile because other threads read the port while listen sets it. It stays -1 if the bind
     * fails.
     */
    private volatile int port = -1;
    /** Largest call-back data taken; a header that gives a longer or negative length is dropped */
    private static final int MAX_DATA_LENGTH = 1024 * 1024;

    ServerConnection(RalviNex kernel)
    {
        this.kernel = kernel;
    }

    /** @return the listen port, -1 until it is open */
    public int getPort()
    {
        return port;
    }

    void listen()
    {
        try
        {
            // Port 0 lets the system pick a free port. getPort reports that port.
            serverSocket = new ServerSocket(0);
            port = serverSocket.getLocalPort();
        }
        catch (IOException e)
        {
            return;
        }
        while (!serverSocket.isClosed())
        {
            Socket socket = null;
            try
            {
                socket = serverSocket.accept();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte header[] = new byte[60];
                in.readFully(header);
                // The data length is the int at offset 56 of the 60-byte header.
                int length = NetworkToJavaConverter.byteArrayToInt(header, 56);
                if (length < 0 || length > MAX_DATA_LENGTH)
                    throw new IOException("Call-back data length " + length);
                byte data[] = new byte[length];
                in.readFully(data);
                // The socket is closed before the server handles the event, so the framework is
                // not held during handling. With no logged-in server, the call-back is dropped.
                socket.close();
                SASServer server = kernel.getLoggedinServer();
                if (server != null)
                    server.callBackAEN(new NetworkPacket(data));
            }
            catch (IOException e)
            {
                try
                {
                    if (socket != null)
                        socket.close();
                }
                catch (IOException closing) {}
            }
        }
    }

    void close()
    {
        try
        {
            serverSocket.close();
        }
        catch (IOException e) {}
    }
}
