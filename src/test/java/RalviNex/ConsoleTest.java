/*
 * Tests the console GUI against a framework started once by FrameworkFixture. Each test logs in
 * through VivaldiStartupDialog and gets the MainFrame, and run() starts operations on it as the Go
 * button would. A daemon thread posts answerDialogs to the event thread every 100 ms; this records
 * each showing JOptionPane message in shown, lets the fill consumer set the fields of form
 * dialogs, and answers Yes. Results arrive through the controllers' events, so tests poll with
 * waitFor for property values, tree text or log rows. logout resets fill and tears the kernel down
 * after each test, but shown is never cleared.
 */
package RalviNex;

import static RalviNex.Controllers.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import GUI.MainFrame;
import GUI.VivaldiStartupDialog;

import GUIHelper.AdapterHelper;
import GUIHelper.GUIHelperInterface;
import GUIHelper.LogicalDriveHelper;
import GUIHelper.PhysicalDriveHelper;
import GUIHelper.PropertyInfo;

import RalviNex.ConfigurationHelpers.AssistedConfigEngine;
import RalviNex.ConfigurationHelpers.AssistedConfigRAIDLevelAndSizeInfo;
import RalviNex.ConfigurationHelpers.LDData;
import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;

import Services.NetworkPacket;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The console (GUI) over the simulated controllers; a thread of the test answers its dialogs. */
class ConsoleTest
{
    /**
     * Synchronized because answerDialogs adds to it on the event thread while tests read it on
     * their own thread.
     */
    static final List<String> shown = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile because tests replace it on their thread and answerDialogs reads it on the event
     * thread. The default does nothing, so forms are accepted with the values they show.
     */
    static volatile Consumer<JOptionPane> fill = pane -> {};
    static Thread answerer;

    @BeforeAll
    static void start() throws Exception
    {
        FrameworkFixture.start();
        // The loop ends only when interrupt() hits the sleep, which is what stop does.
        answerer = new Thread(() -> {
            while (true)
            {
                // Posted with invokeLater, so the answering runs on the event thread and this
                // thread never waits behind a modal dialog.
                SwingUtilities.invokeLater(ConsoleTest::answerDialogs);
                try { Thread.sleep(100); } catch (InterruptedException e) { return; }
            }
        });
        // A daemon thread, so the JVM can exit even if stop is never reached.
        answerer.setDaemon(true);
        answerer.start();
    }

    @AfterAll
    static void stop()
    {
        answerer.interrupt();
    }

    /** Says yes (or OK) to every dialog shown, after filling the form's fields */
    static void answerDialogs()
    {
        for (Window window : Window.getWindows())
        {
            if (!(window instanceof JDialog) || !window.isShowing())
                continue;
            // Expects the JOptionPane to be the content pane's first child, as JOptionPane's own
            // dialogs are built; any other dialog is skipped.
            Component content = ((JDialog)window).getContentPane().getComponent(0);
            if (content instanceof JOptionPane pane)
            {
                // Every message is recorded, including form panels, whose String.valueOf is the
                // panel's toString.
                shown.add(String.valueOf(pane.getMessage()));
                try
                {
                    // Only form messages, which are JPanels, are passed to fill.
                    if (pane.getMessage() instanceof JPanel)
                        fill.accept(pane);
                }
                finally
                {
                    // In finally, so the dialog is closed even when fill throws, for example on a
                    // field of an unexpected type. The exception then still reaches the event
                    // thread.
                    pane.setValue(JOptionPane.YES_OPTION);
                }
            }
        }
    }

    static Component field(JOptionPane form, int index)
    {
        // Takes the panel's child at 2 * index + 1: index 0 is its second child and index 1 its
        // fourth.
        return ((JPanel)form.getMessage()).getComponent(2 * index + 1);
    }

    @AfterEach
    void logout() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            if (VivaldiStartupDialog.mainScreen != null)
                VivaldiStartupDialog.mainScreen.logout();
        });
        RalviNex.getInstance("127.0.0.1").destroyKernel();
        // Reset so that dialogs in the next test are not filled with this test's values.
        fill = pane -> {};
    }

    static MainFrame login(byte mode)
    {
        VivaldiStartupDialog dialog = new VivaldiStartupDialog("127.0.0.1");
        // login returns null on success and the error text otherwise, as the login test shows. On
        // success it sets the static mainScreen that is returned below.
        assertNull(dialog.login("127.0.0.1", "admin", "admin123", mode));
        dialog.dispose();
        assertTrue(VivaldiStartupDialog.mainScreen.isShowing());
        return VivaldiStartupDialog.mainScreen;
    }

    /**
     * Linear search by opcode, returning null when the helper does not offer the operation. The
     * view-only test relies on that null.
     */
    static OperationDetails op(GUIHelperInterface helper, int opcode)
    {
        for (Object op : helper.getOperationList())
            if (((OperationDetails)op).getOpcode() == opcode)
                return (OperationDetails)op;
        return null;
    }

    /** Picks the operation and presses Go, as the user does */
    static void run(MainFrame frame, GUIHelperInterface helper, int opcode) throws Exception
    {
        OperationDetails op = op(helper, opcode);
        assertNotNull(op, "operation " + opcode + " offered on " + helper.getText());
        // Waits until runOperation returns. A modal dialog it opens is closed by the answering
        // thread, since the event thread keeps dispatching while the dialog is open.
        SwingUtilities.invokeAndWait(() -> frame.runOperation(helper, op));
    }

    static String property(GUIHelperInterface helper, String name)
    {
        // Returns the value of the first property with exactly this name, or null if there is none
        // yet.
        for (Object prop : helper.getPropertyList())
            if (((PropertyInfo)prop).name.equals(name))
                return ((PropertyInfo)prop).value;
        return null;
    }

    /** The drive's helper (the controller's events renew them holding its lock) */
    static PhysicalDriveHelper drive(AdapterHelper adapter, int id)
    {
        // Locks the adapter's device object, which the event handling holds while renewing the
        // helpers. Helpers are looked up again on each call, so a waitFor that calls drive() sees
        // the renewed one.
        synchronized (adapter.getDeviceObject())
        {
            for (PhysicalDriveHelper drive : adapter.getPhysicalDrives())
                if (drive.getDeviceObject().getID() == id)
                    return drive;
        }
        return fail("no drive " + id);
    }

    @Test
    void loginShowsTheKernelsErrorsAndFullAccessIsHeldByOneConsole() throws Exception
    {
        VivaldiStartupDialog dialog = new VivaldiStartupDialog("127.0.0.1");
        // A blank user name and a wrong password must both report 4122, while the guest account
        // reports 4096.
        assertTrue(dialog.login("127.0.0.1", "", "admin123", SASServer.FULL_ACCESS).contains("4122"));
        assertTrue(dialog.login("127.0.0.1", "admin", "wrong", SASServer.FULL_ACCESS).contains("4122"));
        assertTrue(dialog.login("127.0.0.1", "guest", "guest123", SASServer.FULL_ACCESS).contains("4096"));
        // Opens a second session under the client name "other:0:0". Its id comes back as bytes and
        // is turned into the string used by the following requests.
        String other = NetworkPacket.convertByteArrayToWWNString(FrameworkFixture.request(257, "other:0:0", new ClientInfo().getBytes()));
        // After request 261 from the other session, the admin login below is refused with 4101 and
        // the other session's id.
        FrameworkFixture.request(261, other, new byte[4]);
        String refused = dialog.login("127.0.0.1", "admin", "admin123", SASServer.FULL_ACCESS);
        FrameworkFixture.request(258, other, NetworkPacket.convertWWNStringToByteArray(other));
        assertTrue(refused.contains("4101") && refused.contains(other), refused);
        assertNull(VivaldiStartupDialog.mainScreen);
        dialog.dispose();
        login(SASServer.FULL_ACCESS);
    }

    @Test
    void treesShowBothControllersAndEveryNodesProperties() throws Exception
    {
        MainFrame frame = login(SASServer.VIEW_ONLY_ACCESS);
        Set<Byte> physical = types((DefaultMutableTreeNode)frame.getPhysicalTree().getModel().getRoot());
        Set<Byte> logical = types((DefaultMutableTreeNode)frame.getLogicalTree().getModel().getRoot());
        // The sets of node types found in each tree; a missing or extra type fails here.
        assertEquals(Set.of((byte)0, (byte)1, (byte)2, (byte)5, (byte)6, (byte)7, (byte)8, (byte)9), physical);
        assertEquals(Set.of((byte)0, (byte)1, (byte)2, (byte)3, (byte)4), logical);
        assertEquals(2, frame.getServerHelper().getAdapters().length);
        // With view-only access, the first adapter must not offer operation 9, the one whose
        // effect the controller test sees as the alarm being turned off.
        assertNull(op(frame.getServerHelper().getAdapters()[0], 9), "no alarm operation with view-only access");
    }

    /** The node types of the tree; every node shows properties */
    static Set<Byte> types(DefaultMutableTreeNode root)
    {
        Set<Byte> types = new HashSet<>();
        for (var nodes = root.breadthFirstEnumeration(); nodes.hasMoreElements(); )
        {
            // Every node's user object must be a GUIHelperInterface, or the cast fails. Every node
            // must also list at least one property, with the node's text as the failure message.
            GUIHelperInterface helper = (GUIHelperInterface)((DefaultMutableTreeNode)nodes.nextElement()).getUserObject();
            assertFalse(helper.getPropertyList().isEmpty(), helper.getText());
            types.add(helper.getType());
        }
        return types;
    }

    @Test
    void controllerOperations() throws Exception
    {
        MainFrame frame = login(SASServer.FULL_ACCESS);
        AdapterHelper megaRAID = frame.getServerHelper().getAdapters()[0];
        run(frame, megaRAID, 9);
        // Operation 9 is expected to show "Alarm Enabled" as No, and operation 8 to show it as Yes
        // again.
        waitFor(() -> "No".equals(property(megaRAID, "Alarm Enabled")));
        run(frame, megaRAID, 8);
        waitFor(() -> "Yes".equals(property(megaRAID, "Alarm Enabled")));

        for (int rate : new int[] {45, 30})
        {
            // The form's first field is taken as a JSpinner and set to the rate. The rate is
            // captured per loop pass, so each run sends its own value.
            fill = form -> ((JSpinner)field(form, 0)).setValue(rate);
            run(frame, megaRAID, 2);
            waitFor(() -> ("" + rate).equals(property(megaRAID, "Rebuild Rate")));
        }
        // Cleared so that operation 16's form is answered with the values it shows.
        fill = form -> {};
        run(frame, megaRAID, 16);
        // Row 0 of the log model is expected to hold the entry for this change.
        waitFor(() -> String.valueOf(frame.getLogModel().getValueAt(0, 1)).contains("Patrol read properties"));

        for (String version : new String[] {"1.12.99-0001", "1.12.72-0448"})
        {
            // A 131072-byte image whose header is filled only at offsets 0, 16, 28 and 64, with
            // the version text at 64.
            byte image[] = new byte[131072];
            System.arraycopy("DOB2".getBytes(), 0, image, 0, 4);
            System.arraycopy("APP".getBytes(), 0, image, 16, 3);
            image[28] = 64;
            System.arraycopy(version.getBytes(), 0, image, 64, version.length());
            File file = File.createTempFile("firmware", ".rom");
            Files.write(file.toPath(), image);
            // The operation is built directly with the file path, since the flash operation needs
            // the image file rather than an entry from the operation list.
            SwingUtilities.invokeAndWait(() -> frame.runOperation(megaRAID, new OperationDetails(3, "Flash", "", file.getPath())));
            file.delete();
            waitFor(() -> version.equals(property(megaRAID, "Firmware Version")));
        }
        // Some message shown during flashing must name the first version as the new one.
        assertTrue(shown.stream().anyMatch(s -> s.contains("new version is 1.12.99-0001")));
    }

    @Test
    void driveOperationsShowProgressAndEventsUpdateLogAndTrees() throws Exception
    {
        MainFrame frame = login(SASServer.FULL_ACCESS);
        AdapterHelper megaRAID = frame.getServerHelper().getAdapters()[0];
        int logged = frame.getLogModel().getRowCount();
        run(frame, drive(megaRAID, 10), 2);
        // drive() is called inside each poll, because the events replace the helper objects.
        waitFor(() -> drive(megaRAID, 10).getStatus() == 16);
        run(frame, drive(megaRAID, 10), 5);
        // Progress must already be reported when runOperation returns, before the state changes.
        assertEquals(5, drive(megaRAID, 10).getProgressInfo().opCode);
        waitFor(() -> drive(megaRAID, 10).getStatus() == 24);

        run(frame, drive(megaRAID, 12), 10);
        waitFor(() -> drive(megaRAID, 12).getStatus() == 2);
        // The physical tree's node text must follow the state change.
        waitFor(() -> treeShows(frame, "Drive 12 : 238475 MB - Configured"));
        run(frame, drive(megaRAID, 12), 13);
        waitFor(() -> drive(megaRAID, 12).getStatus() == 0);
        // The form's first field is a scroll pane around a list, and its first entry is selected
        // for operation 11.
        fill = form -> ((JList)((JScrollPane)field(form, 0)).getViewport().getView()).setSelectedIndex(0);
        run(frame, drive(megaRAID, 12), 11);
        waitFor(() -> drive(megaRAID, 12).getStatus() == 2);
        run(frame, drive(megaRAID, 12), 13);
        waitFor(() -> drive(megaRAID, 12).getStatus() == 0);
        // The six operations must add at least eight log rows, with the newest row naming Drive
        // 12.
        waitFor(() -> frame.getLogModel().getRowCount() >= logged + 8);
        assertTrue(String.valueOf(frame.getLogModel().getValueAt(0, 1)).contains("Drive 12"));
    }

    static boolean treeShows(MainFrame frame, String text)
    {
        // Compares each node's toString exactly, walking breadth-first from the root.
        var nodes = ((DefaultMutableTreeNode)frame.getPhysicalTree().getModel().getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements())
            if (nodes.nextElement().toString().equals(text))
                return true;
        return false;
    }

    @Test
    void virtualDiskOperations() throws Exception
    {
        MainFrame frame = login(SASServer.FULL_ACCESS);
        AdapterHelper megaRAID = frame.getServerHelper().getAdapters()[0];
        LogicalDriveHelper os = megaRAID.getLogicalDrives()[0];
        run(frame, os, 3);
        // Operation 3 on the OS disk must end with a message about the OS drive, and both virtual
        // disks must remain.
        assertTrue(shown.get(shown.size() - 1).contains("OS drive"));
        assertEquals(2, megaRAID.getLogicalDrives().length);

        run(frame, megaRAID.getLogicalDrives()[1], 6);
        assertEquals(6, megaRAID.getLogicalDrives()[1].getProgressInfo().opCode);
        // The abort opcode is read from the running operation's progress. Once it is aborted,
        // getProgressInfo must throw.
        run(frame, megaRAID.getLogicalDrives()[1], megaRAID.getLogicalDrives()[1].getProgressInfo().abortOpCode);
        assertThrows(Exception.class, () -> megaRAID.getLogicalDrives()[1].getProgressInfo());

        for (String name : new String[] {"DATA2", "DATA"})
        {
            fill = form -> ((JTextField)field(form, 0)).setText(name);
            run(frame, megaRAID.getLogicalDrives()[1], 2);
            // DATA2 is set first and DATA second, each waited for before the next rename.
            waitFor(() -> name.equals(property(megaRAID.getLogicalDrives()[1], "Name")));
        }
    }

    @Test
    void largeStripeSizesOfNewVirtualDisksAreShown() throws Exception
    {
        AdapterHelper megaRAID = login(SASServer.FULL_ACCESS).getServerHelper().getAdapters()[0];
        SASAdapter mr = (SASAdapter)megaRAID.getDeviceObject();
        MR_CONFIG_DATA saved = Controllers.config(mr);
        try
        {
            // The engine is asked for two new virtual disks. The first RAID level and size choice
            // is taken and given a count of 2.
            AssistedConfigEngine engine = new AssistedConfigEngine(mr, 5, 2);
            AssistedConfigRAIDLevelAndSizeInfo raid5 = (AssistedConfigRAIDLevelAndSizeInfo)engine.getRAIDLevelAndSize().get(0);
            raid5.setLDNumber(2);
            engine.createLogicalDrives(raid5);
            LDData kb256 = (LDData)engine.getNewlyCreatedLDs().get(0), mb1 = (LDData)engine.getNewlyCreatedLDs().get(1);
            // Stripe size codes 9 and 11 are expected to show in the console as "256 KB" and "1
            // MB".
            kb256.setStripeSize((byte)9);
            mb1.setStripeSize((byte)11);
            engine.commit();
            waitFor(() -> "256 KB".equals(stripeSize(megaRAID, kb256.getLDID())) && "1 MB".equals(stripeSize(megaRAID, mb1.getLDID())));
        }
        finally
        {
            // In finally, so the new virtual disks are removed even when the wait times out.
            Controllers.restore(mr, saved);
        }
    }

    static String stripeSize(AdapterHelper adapter, int target)
    {
        // Same lock as drive(). Returns null while the new disk's helper is not there yet, so
        // waitFor keeps polling.
        synchronized (adapter.getDeviceObject())
        {
            for (LogicalDriveHelper vd : adapter.getLogicalDrives())
                if (vd.getDeviceObject().getID() == target)
                    return property(vd, "Stripe Size");
        }
        return null;
    }
}
