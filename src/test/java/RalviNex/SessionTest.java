/*
 * Tests console sessions against the framework: registration, log-in with wrong and right
 * credentials, and the rule that only one console holds full access. It also covers a malformed
 * header, a kernel built without an address and a failed registration. A second console is played
 * through raw FrameworkFixture requests, so the kernel under test sees another client. The kernel
 * is destroyed after each test, and some tests also destroy their own instance.
 */
package RalviNex;

import static org.junit.jupiter.api.Assertions.*;

import KernelExceptions.VKOperationFailedException;

import Framework.VivaldiFramework;

import KernelNetwork.KernelNetworkManager;

import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SessionTest
{
    @BeforeAll
    static void startFramework() throws Exception
    {
        FrameworkFixture.start();
    }

    @AfterEach
    void destroy() throws Exception
    {
        RalviNex.getInstance("127.0.0.1").destroyKernel();
    }

    private static int errorOf(SASServer server, String user, String password, byte mode)
    {
        // Runs a login that must fail and returns its error code; a login that succeeds fails the
        // test.
        return assertThrows(VKOperationFailedException.class, () -> server.login(user, password, mode)).GetErrorCode();
    }

    @Test
    void consoleRegistersLogsInAndOut() throws Exception
    {
        RalviNex kernel = RalviNex.getInstance("127.0.0.1");
        String me = kernel.getClientInfo().getWWN();
        // The client WWN must read as the loopback address followed by two colon-separated
        // numbers.
        assertTrue(me.matches("127\\.0\\.0\\.1:\\d+:\\d+"), me);
        SASServer[] servers = kernel.queryServerList();
        assertEquals(1, servers.length);
        assertTrue(servers[0].getSvrWWN().endsWith(":3071:0"));
        SASServer server = servers[0];
        // The server reports no adapters before login, two after a full-access login and none
        // again after logout.
        assertEquals(0, server.getAdapterList().length);
        server.RegistrationCommandForAEN();

        assertEquals(4122, errorOf(server, "admin", "wrong", SASServer.FULL_ACCESS));
        // 300 bytes in the framework's encoding: the plug-in does not carry the check out
        assertEquals(4122, errorOf(server, "admin", "\u20ac".repeat(100), SASServer.FULL_ACCESS));
        // This is a different code from a wrong password, and the session stays logged out.
        assertEquals(4096, errorOf(server, "operator", "operator123", SASServer.FULL_ACCESS));
        assertFalse(server.isLoggedin());
        // A view-only login is followed by a full-access one on the same server object, which then
        // becomes the kernel's logged-in server.
        server.login("guest", "guest123", SASServer.VIEW_ONLY_ACCESS);
        assertTrue(server.isLoggedin());
        server.login("admin", "admin123", SASServer.FULL_ACCESS);
        assertSame(server, kernel.getLoggedinServer());
        assertEquals(2, server.getAdapterList().length);
        assertEquals(0, server.getInformation().getSystemType());

        boolean listed = false;
        for (ClientInfo client : server.getClientList())
            listed |= me.equals(client.getWWN()) && client.getListenPort() == kernel.getNetworkManager().getServerConnectionInstance().getPort();
        assertTrue(listed);
        assertTrue(server.getFrameworkVersion().startsWith("Vivaldi Framework"));
        assertEquals(0, server.pollLoggedInFramework());
        server.logout();
        assertFalse(server.isLoggedin());
        assertEquals(0, server.getAdapterList().length);

        // Switching the default framework, even to the same address, gives the kernel a new client
        // WWN; after destroyKernel, getInstance returns a different instance.
        kernel.changeDefaultFramework("127.0.0.1");
        assertNotEquals(me, kernel.getClientInfo().getWWN());
        kernel.destroyKernel();
        assertNotSame(kernel, RalviNex.getInstance("127.0.0.1"));
    }

    @Test
    void fullAccessIsHeldByOneConsoleAtATime() throws Exception
    {
        byte registration[] = new ClientInfo().getBytes();
        // Command 257 registers the other console and replies with its WWN. Command 261 with four
        // zero bytes must then answer 0 in its first byte, after which the kernel's full-access
        // login is refused with a detail naming that console.
        String other = NetworkPacket.convertByteArrayToWWNString(FrameworkFixture.request(257, "other:0:0", registration));
        assertEquals(0, FrameworkFixture.request(261, other, new byte[4])[0]);

        SASServer server = RalviNex.getInstance("127.0.0.1").queryServerList()[0];
        VKOperationFailedException refused = assertThrows(VKOperationFailedException.class,
            () -> server.login("admin", "admin123", SASServer.FULL_ACCESS));
        assertEquals(4101, refused.GetErrorCode());
        assertEquals(other, refused.getDetail());
        server.login("admin", "admin123", SASServer.VIEW_ONLY_ACCESS);

        // After command 258 carrying the other console's own WWN, the full-access login succeeds.
        FrameworkFixture.request(258, other, NetworkPacket.convertWWNStringToByteArray(other));
        server.login("admin", "admin123", SASServer.FULL_ACCESS);
        assertTrue(server.isLoggedin());
    }

    @Test
    void headerWithBadDataLengthIsClosedQuietly() throws Exception
    {
        LinkedBlockingQueue uncaught = new LinkedBlockingQueue();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions that escape any thread are queued, so a crash in the framework's connection
        // handling fails the test; the previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try
        {
            // Both a negative length and Integer.MAX_VALUE must end with the socket closed, which
            // read reports as -1 instead of a reply.
            for (int length : new int[] { -1, Integer.MAX_VALUE })
                try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 3071))
                {
                    byte header[] = new byte[60];
                    NetworkToJavaConverter.intToByteArray(265, header, 0);
                    NetworkToJavaConverter.intToByteArray(length, header, 56);
                    socket.getOutputStream().write(header);
                    assertEquals(-1, socket.getInputStream().read());
                }
            assertNull(uncaught.poll(1, TimeUnit.SECONDS));
        }
        finally
        {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // A normal request afterwards shows that the framework still serves; command 265 answers
        // with the version string.
        assertEquals(VivaldiFramework.VERSION, new String(FrameworkFixture.request(265, "other:0:0", new byte[0])));
    }

    @Test
    void kernelWithoutAddressUsesThisMachine() throws Exception
    {
        RalviNex kernel = RalviNex.getInstance();
        try
        {
            assertEquals(kernel.queryServerList()[0].getSvrWWN(), kernel.getSingleServer().getSvrWWN());
        }
        finally
        {
            kernel.destroyKernel();
        }
    }

    private static long listeners()
    {
        // Counts live threads that are KernelNetworkManager instances.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof KernelNetworkManager && t.isAlive()).count();
    }

    @Test
    void failedRegistrationStopsTheListener() throws Exception
    {
        long before = listeners();
        // The bracketed address makes getInstance throw IOException, and any listener it started
        // must stop within waitFor's ten seconds.
        assertThrows(IOException.class, () -> RalviNex.getInstance("[127.0.0.1]"));
        Controllers.waitFor(() -> listeners() <= before);
    }
}
