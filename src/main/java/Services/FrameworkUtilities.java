/*
 * Finds the local host's IP address and tells whether an address names this machine: loopback, the
 * wildcard address, or one bound to a local network interface. Host names are resolved first,
 * which may throw UnknownHostException.
 */
package Services;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

public class FrameworkUtilities
{
    public static String getLocalHostAddress() throws UnknownHostException
    {
        return InetAddress.getLocalHost().getHostAddress();
    }

    public static boolean checkIfLocalAddress(String ip) throws UnknownHostException, SocketException
    {
        InetAddress address = InetAddress.getByName(ip);
        return address.isLoopbackAddress() || address.isAnyLocalAddress()
            || NetworkInterface.getByInetAddress(address) != null;
    }
}
