/*
 * Runs the framework in-process on a daemon thread, started at most once per JVM behind a
 * synchronized flag, so every test class can call start without launching a second framework.
 * request speaks the framework's socket protocol directly, which lets tests act as a second
 * console.
 */
package RalviNex;

import Framework.VivaldiFramework;

import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/** Starts the framework service once for all tests of this JVM, as its main does. */
class FrameworkFixture
{
    private static boolean started = false;

    static synchronized void start() throws Exception
    {
        if (started)
            return;
        VivaldiFramework framework = new VivaldiFramework();
        Thread thread = new Thread(framework::run);
        thread.setDaemon(true);
        thread.start();
        started = true;
    }

    /** One request of a console that is not a kernel; returns the reply data */
    static byte[] request(int command, String sender, byte[] data) throws Exception
    {
        // The header holds the command at bytes 0 to 3, the 24-byte sender WWN from byte 4 and the
        // data length at 56; the other bytes stay zero.
        byte header[] = new byte[60];
        NetworkToJavaConverter.intToByteArray(command, header, 0);
        System.arraycopy(NetworkPacket.convertWWNStringToByteArray(sender), 0, header, 4, 24);
        NetworkToJavaConverter.intToByteArray(data.length, header, 56);
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 3071))
        {
            OutputStream out = socket.getOutputStream();
            out.write(header);
            out.write(data);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // The reply has a 12-byte header whose int at offset 8 gives the data length;
            // readFully blocks until every byte arrives or throws at an early end of stream.
            byte replyHeader[] = new byte[12];
            in.readFully(replyHeader);
            byte reply[] = new byte[NetworkToJavaConverter.byteArrayToInt(replyHeader, 8)];
            in.readFully(reply);
            return reply;
        }
    }
}
