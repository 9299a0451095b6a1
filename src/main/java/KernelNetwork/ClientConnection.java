package KernelNetwork;

import Framework.Network.VivaldiFrameworkProtocolErrorException;

import RalviNex.RalviNex;

import Services.NetworkDataPacket;
import Services.NetworkToJavaConverter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Sends a request to the framework at the kernel's framework address (this machine when it has
 * none): the 60-byte header and the packet's data. The reply (int error code, int result,
 * int length, data) goes into the packet.
 */
public class ClientConnection
{
    private RalviNex kernel;
    private int frameworkPort;

    ClientConnection(RalviNex kernel, int frameworkPort)
    {
        this.kernel = kernel;
        this.frameworkPort = frameworkPort;
    }

    /**
     * @return the result of the request: 0 done, 1 the plug-in did not carry it out
     */
    public int processCommand(byte header[], NetworkDataPacket packet) throws IOException, VivaldiFrameworkProtocolErrorException
    {
        // A new socket is opened for every request. It is closed in finally, even when writing,
        // reading or the error check throws.
        String frameworkIP = kernel.getDefaultFrameworkIP();
        InetAddress address = frameworkIP == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(frameworkIP);
        Socket socket = new Socket(address, frameworkPort);
        try
        {
            OutputStream out = socket.getOutputStream();
            out.write(header);
            out.write(packet.getDataBuffer());
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // The reply header holds the error code at offset 0, the result at 4 and the data
            // length at 8.
            byte replyHeader[] = new byte[12];
            in.readFully(replyHeader);
            byte reply[] = new byte[NetworkToJavaConverter.byteArrayToInt(replyHeader, 8)];
            // The whole reply is read before the error code is checked. On a non-zero error code
            // the packet is left unchanged.
            in.readFully(reply);
            int errorCode = NetworkToJavaConverter.byteArrayToInt(replyHeader, 0);
            if (errorCode != 0)
                throw new VivaldiFrameworkProtocolErrorException(errorCode);
            packet.setReply(reply);
            return NetworkToJavaConverter.byteArrayToInt(replyHeader, 4);
        }
        finally
        {
            socket.close();
        }
    }
}
