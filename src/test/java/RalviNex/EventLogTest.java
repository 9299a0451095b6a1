/*
 * Exercises the event log through the server API: XML entries come back localized and newest
 * first, and are pushed to AEN listeners while a log registration is active. Each test registers
 * for AEN callbacks into a queue and polls it with a timeout, so a missing callback fails rather
 * than hangs. Entries can also be posted as raw plug-in requests. The second test checks that
 * callbacks continue after a rescan and after a malformed header reaches the kernel's own
 * listening port.
 */
package RalviNex;

import static org.junit.jupiter.api.Assertions.*;

import Services.LogXMLParser;
import Services.NetworkDataPacket;
import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server's event log, kept by the LogService plug-in. */
class EventLogTest
{
    /**
     * Language and country codes passed to registerLogRecord and readLogRecord; the entries read
     * back report languageCode en.
     */
    private static final byte[] EN = "en".getBytes(), US = "US".getBytes();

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

    private static String entry(String description)
    {
        // The description goes in the second param; the tests expect it shown as Controller 0
        // followed by the description.
        return "<log><id>CONTROLLER_EVENT</id><param>0</param><param>" + description + "</param></log>";
    }

    /** A log request (1 new entry, 5 remote entry) as the console sends it; returns the framework's result */
    private static int addEntry(SASServer server, int command, String entry) throws Exception
    {
        // The log plug-in is picked by its group pair 0 and 3; if no plug-in matches, logWWN stays
        // null and is passed on unchanged.
        String logWWN = null;
        for (PluginInfo plugin : server.getPluginList())
            if (plugin.getMajorGroup() == 0 && plugin.getMinorGroup() == 3)
                logWWN = plugin.getWWN();
        // Four leading spaces reserve bytes 0 to 3, which intToByteArray then overwrites in place
        // with the command.
        byte request[] = ("    " + entry).getBytes();
        NetworkToJavaConverter.intToByteArray(command, request, 0);
        return server.processCommand(logWWN, new NetworkDataPacket(request), 2);
    }

    @Test
    void entriesAreKeptLocalizedAndSentToListeners() throws Exception
    {
        SASServer server = RalviNex.getInstance("127.0.0.1").queryServerList()[0];
        server.login("admin", "admin123", SASServer.VIEW_ONLY_ACCESS);
        LinkedBlockingQueue callBacks = new LinkedBlockingQueue();
        // Each queued buffer holds the registration id at bytes 0 to 3 and the XML length at 4 to
        // 7, with the XML from byte 8.
        server.registerForAEN(obj -> callBacks.add(((NetworkPacket)obj).getDatabuffer()));

        // Clearing first keeps the counts and the newest-first order below independent of earlier
        // tests.
        assertEquals(0, server.clearLogRecord());
        assertEquals(0, server.registerLogRecord(77, EN, US));
        for (int i = 1; i <= 3; i++)
            assertEquals(0, server.writeLogRecord(entry("event " + i).getBytes()));

        for (int i = 1; i <= 3; i++)
        {
            byte callBack[] = (byte[])callBacks.poll(5, TimeUnit.SECONDS);
            assertEquals(77, NetworkToJavaConverter.byteArrayToInt(callBack, 0));
            LogXMLParser sent = new LogXMLParser(callBack, 8, NetworkToJavaConverter.byteArrayToInt(callBack, 4));
            assertEquals("Controller 0: event " + i, sent.getTagValue("localizedMessage"));
        }

        // Reading from 0 with a count of 2 returns the two newest entries, event 3 and then event
        // 2.
        ArrayList newest = server.readLogRecord(0, 2, EN, US);
        assertEquals(2, newest.size());
        LogXMLParser last = (LogXMLParser)newest.get(0);
        assertEquals("Controller 0: event 3", last.getTagValue("localizedMessage"));
        assertEquals("en", last.getTagValue("languageCode"));
        assertNotNull(last.getTagValue("yyyy"));
        assertEquals("Controller 0: event 2", ((LogXMLParser)newest.get(1)).getTagValue("localizedMessage"));

        // After unregistering, writes are still stored but no callback arrives, so the poll
        // returns null and a read finds all four entries.
        assertEquals(0, server.unregisterLog());
        server.writeLogRecord(entry("event 4").getBytes());
        assertNull(callBacks.poll(1, TimeUnit.SECONDS));
        assertEquals(4, server.readLogRecord(0, 10, EN, US).size());
        assertEquals(0, server.clearLogRecord());
        assertEquals(0, server.readLogRecord(0, 10, EN, US).size());

        // an entry without a message is kept but not shown; a non-ASCII one reads back whole
        assertEquals(0, server.registerLogRecord(78, EN, US));
        assertEquals(0, addEntry(server, 1, "<log><param>no id</param></log>"));
        assertEquals(0, addEntry(server, 5, "<log><id>NO_SUCH_MESSAGE</id></log>"));
        assertEquals(0, server.writeLogRecord(entry("Käfig größer").getBytes()));
        // The first queued callback must be the non-ASCII entry, so neither plug-in post produced
        // a callback.
        byte callBack[] = (byte[])callBacks.poll(5, TimeUnit.SECONDS);
        LogXMLParser sent = new LogXMLParser(callBack, 8, NetworkToJavaConverter.byteArrayToInt(callBack, 4));
        assertEquals("Controller 0: Käfig größer", sent.getTagValue("localizedMessage"));
        // A count of 3 returns only one entry, since the two plug-in posts are not shown.
        ArrayList read = server.readLogRecord(0, 3, EN, US);
        assertEquals(1, read.size());
        last = (LogXMLParser)read.get(0);
        assertEquals("Controller 0: Käfig größer", last.getTagValue("localizedMessage"));
        assertNotNull(last.getTagValue("ss"));
        // getXML is passed as the failure message, so a cut-off entry shows its text.
        assertTrue(last.getXML().endsWith("</log>"), last.getXML());
    }

    @Test
    void callBacksGoOnAfterARescanAndABadHeader() throws Exception
    {
        RalviNex kernel = RalviNex.getInstance("127.0.0.1");
        SASServer server = kernel.queryServerList()[0];
        server.login("admin", "admin123", SASServer.VIEW_ONLY_ACCESS);
        LinkedBlockingQueue callBacks = new LinkedBlockingQueue();
        server.registerForAEN(obj -> callBacks.add(obj));
        assertEquals(0, server.registerLogRecord(78, EN, US));
        // The rescan comes after registering, so that registration must survive it for the
        // callback below to arrive.
        server.rescan();

        // A 60-byte header whose data length at offset 56 is -1 is sent to the kernel's listening
        // port, and the socket is then closed at once.
        byte header[] = new byte[60];
        NetworkToJavaConverter.intToByteArray(-1, header, 56);
        try (Socket peer = new Socket(InetAddress.getLoopbackAddress(), kernel.getNetworkManager().getServerConnectionInstance().getPort()))
        {
            OutputStream out = peer.getOutputStream();
            out.write(header);
        }
        // Both disturbances come before this write, and its callback must still arrive within five
        // seconds.
        assertEquals(0, server.writeLogRecord(entry("after a rescan").getBytes()));
        assertNotNull(callBacks.poll(5, TimeUnit.SECONDS));
        assertEquals(0, server.unregisterLog());
    }
}
