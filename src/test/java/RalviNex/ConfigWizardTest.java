/*
 * Drives the configuration wizard end to end from the main window. openWizard builds the MainFrame
 * on the event thread, selects the controller's node in the physical tree, clicks the menu item
 * and passes the mode dialog. Each test's steps then find the next dialog with window(), set its
 * spinners, lists or combo boxes on the event thread and press buttons through click(), reading
 * any message with message(). configure counts virtual-disk nodes before and after Finish, reports
 * the disks absent from the configuration saved first, and calls restore in finally; destroy logs
 * out, disposes all windows and tears the kernel down.
 */
package RalviNex;

import static RalviNex.Controllers.*;
import static org.junit.jupiter.api.Assertions.*;

import GUI.MainFrame;
import GUI.VivaldiStartupDialog;

import GUIHelper.LogicalDriveHelper;

import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASLogical.SASLogicalDrive;

import Wizard.ConfigWizard.ArraySelectionDialog;
import Wizard.ConfigWizard.FinishWizardDialog;
import Wizard.ConfigWizard.GuidedConfigDialog;
import Wizard.ConfigWizard.GuidedFinishDialog;
import Wizard.ConfigWizard.IRVirtualDiskCreationDialog;
import Wizard.ConfigWizard.ModeSelectionDialog;
import Wizard.ConfigWizard.VolumeParamPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * The configuration wizard opened from the main window's menu and driven through its dialogs
 * (buttons clicked on the event thread, the wizard's messages read and closed), against the
 * simulated controllers; each test puts the configuration back.
 */
class ConfigWizardTest
{
    @AfterEach
    void destroy() throws Exception
    {
        // Logout and disposal run on the event thread and are waited for, so no Swing work is
        // still pending when the kernel is destroyed. Dialogs left showing by a failed test would
        // otherwise match the next test's window() lookups.
        onEDT(() ->
        {
            if (VivaldiStartupDialog.mainScreen != null)
                VivaldiStartupDialog.mainScreen.logout();
            for (Window w : Window.getWindows())
                w.dispose();
        });
        RalviNex.getInstance("127.0.0.1").destroyKernel();
    }

    /**
     * Depth-first walk of the component tree. Matches come in getComponents order, each parent
     * before its descendants, and a matching container is searched too. A container with no
     * matches gives an empty list.
     */
    private static <T> List<T> all(Container in, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for (Component c : in.getComponents())
        {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(all((Container)c, type));
        }
        return found;
    }

    private static <T> T first(Container in, Class<T> type)
    {
        // get(0) throws IndexOutOfBoundsException when nothing of the type is inside, which fails
        // the test.
        return all(in, type).get(0);
    }

    private static Window window(Predicate<Window> wanted) throws Exception
    {
        // The sleep sits in the loop's update clause, so there are up to 100 passes 100 ms apart,
        // about 10 seconds in all. Only showing windows count, which skips disposed or hidden
        // dialogs. fail throws, so the return only satisfies the compiler.
        for (int i = 0; i < 100; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w.isShowing() && wanted.test(w))
                    return w;
        return fail("no such window");
    }

    private static <T extends Window> T window(Class<T> type) throws Exception
    {
        // The predicate is type::isInstance, so the cast cannot fail.
        return type.cast(window(type::isInstance));
    }

    /** Clicks the button without waiting for a message it shows */
    private static void click(Container in, String text) throws Exception
    {
        // Needs an exact text match, and the first button in depth-first order wins. If no button
        // has the text, get() throws NoSuchElementException.
        AbstractButton button = all(in, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
        // invokeLater rather than invokeAndWait, because doClick may open a modal JOptionPane, and
        // waiting on it would block the test that has to answer it.
        SwingUtilities.invokeLater(button::doClick);
        // The empty task runs only after the queued click has been dispatched. A modal dialog
        // opened by the click keeps pumping events, so this returns even while the dialog is open.
        onEDT(() -> {});
    }

    private static void onEDT(Runnable action) throws Exception
    {
        SwingUtilities.invokeAndWait(action);
    }

    /** The shown message, closed with OK or Yes */
    private static String message() throws Exception
    {
        // Polls for any showing window holding a JOptionPane, so the message may appear after
        // click() has already returned. JOptionPane.YES_OPTION and OK_OPTION are both 0, so
        // setting it closes plain OK messages as well as Yes/No questions.
        JOptionPane pane = first(window(w -> !all(w, JOptionPane.class).isEmpty()), JOptionPane.class);
        onEDT(() -> pane.setValue(JOptionPane.YES_OPTION));
        return String.valueOf(pane.getMessage());
    }

    /**
     * Items are compared by String.valueOf. With no match the selection is left as it was, and
     * with duplicate labels the last match ends up selected.
     */
    private static void select(JComboBox box, String item)
    {
        for (int i = 0; i < box.getItemCount(); i++)
            if (item.equals(String.valueOf(box.getItemAt(i))))
                box.setSelectedIndex(i);
    }

    private static DefaultMutableTreeNode controllerNode(JTree tree, SASServer server, SASAdapter adapter)
    {
        TreeNode root = (TreeNode)tree.getModel().getRoot();
        // Assumes the root's children follow the order of server.getAdapterList(). An adapter not
        // in that list gives indexOf -1, and getChildAt then throws.
        return (DefaultMutableTreeNode)root.getChildAt(Arrays.asList(server.getAdapterList()).indexOf(adapter));
    }

    /** Opens the main window, selects the controller and opens the wizard from the menu; passes Mode Selection */
    private static void openWizard(SASServer server, SASAdapter adapter) throws Exception
    {
        onEDT(() -> VivaldiStartupDialog.mainScreen = new MainFrame(server));
        JTree tree = VivaldiStartupDialog.mainScreen.getPhysicalTree();
        // The controller is selected before the menu click, so the wizard opens for this
        // controller.
        onEDT(() -> tree.setSelectionPath(new TreePath(controllerNode(tree, server, adapter).getPath())));
        click(VivaldiStartupDialog.mainScreen.getJMenuBar().getMenu(0).getPopupMenu(), "Configuration Wizard");
        // Mode Selection is passed with whatever mode it selects by default.
        click(window(ModeSelectionDialog.class), "Next >");
    }

    /** The virtual disks of the controller in the main window's logical tree, once it is rebuilt */
    private static int virtualDiskNodes(SASServer server, SASAdapter adapter) throws Exception
    {
        // Flushes the events already queued, such as a tree rebuild, before the tree is read.
        // Anything queued later is not waited for.
        onEDT(() -> {});
        DefaultMutableTreeNode controller = controllerNode(VivaldiStartupDialog.mainScreen.getLogicalTree(), server, adapter);
        // Counts the LogicalDriveHelper nodes at any depth under the controller. The breadth-first
        // walk also visits the controller node itself.
        return (int)Collections.list(controller.breadthFirstEnumeration()).stream()
            .filter(node -> ((DefaultMutableTreeNode)node).getUserObject() instanceof LogicalDriveHelper).count();
    }

    /**
     * Opens the wizard on the controller of the type, runs the steps, finishes and sees the added virtual
     * disks in the main window; answers "PRL readPolicy sizeMB" of each new virtual disk and puts the
     * configuration back.
     */
    private static List<String> configure(byte type, int added, Executable steps) throws Throwable
    {
        SASServer server = login();
        SASAdapter adapter = adapter(server, type);
        // Taken before the wizard opens. It serves both to tell new virtual disks from old ones by
        // target id and to put the configuration back.
        MR_CONFIG_DATA saved = config(adapter);
        try
        {
            openWizard(server, adapter);
            int shown = virtualDiskNodes(server, adapter);
            steps.execute();
            click(window(FinishWizardDialog.class), "Finish");
            assertEquals(shown + added, virtualDiskNodes(server, adapter));
            List<String> made = new ArrayList<>();
            for (Object ld : adapter.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_LOGICAL_DEVICE))
            {
                SASLogicalDrive vd = (SASLogicalDrive)ld;
                // A virtual disk counts as new when no disk in the saved configuration has its
                // target id.
                if (Arrays.stream(saved.getld()).noneMatch(old -> old.getproperties().getldRef().gettargetId() == vd.getID()))
                    made.add(vd.getInformation().getldConfig().getparams().getPRL() + " " + vd.getReadPolicy() + " " + vd.getSize() / 2048);
            }
            return made;
        }
        finally
        {
            // In finally, so restore runs even when a step, the Finish click or an assertion
            // throws.
            restore(adapter, saved);
        }
    }

    @Test
    void guidedConfigurationOnMegaRAID() throws Throwable
    {
        List<String> made = configure(SASAdapter.ADAPTER_SAS_MEGARAID, 2, () ->
        {
            GuidedConfigDialog guided = window(GuidedConfigDialog.class);
            // The spinner is set to 2, matching the 2 passed as added to configure.
            onEDT(() -> first(guided, JSpinner.class).setValue(2));
            click(guided, "Next >");
            GuidedFinishDialog params = window(GuidedFinishDialog.class);
            // Every combo box on the page is offered the item. A box without "Always Read Ahead"
            // keeps its selection, because select ignores missing items.
            onEDT(() -> all(params, JComboBox.class).forEach(box -> select(box, "Always Read Ahead")));
            click(params, "Next >");
        });
        assertEquals(2, made.size());
        for (String vd : made)
            assertTrue(vd.startsWith("5 4 "), vd);
    }

    @Test
    void manualConfigurationOnIR() throws Throwable
    {
        List<String> made = configure(SASAdapter.ADAPTER_SAS_IR, 1, () ->
        {
            ArraySelectionDialog arrays = window(ArraySelectionDialog.class);
            // The first two entries of the drive list are selected to form the array.
            onEDT(() -> first(arrays, JList.class).setSelectedIndices(new int[] {0, 1}));
            click(arrays, "Add Array");
            click(arrays, "Next >");
            IRVirtualDiskCreationDialog vd = window(IRVirtualDiskCreationDialog.class);
            click(vd, "Next >");
            // Pressing Next with no virtual disk defined must show this message. message() closes
            // it, and the dialog stays open for the next steps.
            assertTrue(message().startsWith("Please create at least one virtual disk"));
            JSpinner size = first(vd, JSpinner.class);
            onEDT(() -> size.setValue(20000.0));
            click(vd, "Accept");
            // Row 1 of the dialog's tree is selected so that Reclaim acts on the 20000 MB disk
            // just accepted.
            onEDT(() -> first(vd, JTree.class).setSelectionRow(1));
            click(vd, "Reclaim");
            assertTrue(message().startsWith("This will delete"));
            onEDT(() -> size.setValue(30000.0));
            click(vd, "Accept");
            click(vd, "Next >");
        });
        assertEquals(1, made.size());
        assertTrue(made.get(0).startsWith("1 ") && made.get(0).endsWith(" 30000"), made.get(0));
    }

    @Test
    void inputErrorStaysOnItsStep() throws Exception
    {
        SASServer server = login();
        // No configuration is saved or restored, since the test ends with Cancel and expects
        // nothing to be created.
        openWizard(server, adapter(server, SASAdapter.ADAPTER_SAS_MEGARAID));
        click(window(GuidedConfigDialog.class), "Next >");
        GuidedFinishDialog params = window(GuidedFinishDialog.class);
        VolumeParamPanel panel = first(params, VolumeParamPanel.class);
        List<JSpinner> spinners = all(panel, JSpinner.class);
        // The first spinner of the volume panel holds the number of virtual disks, judging by the
        // message expected next.
        onEDT(() -> spinners.get(0).setValue(0));
        click(params, "Next >");
        assertEquals("Total Number of Virtual Disks must be greater than 0 !", message());
        // Both spinners are set in one event-thread task, so the second error is reached with a
        // valid count and a capacity one MB over panel.getData().getMaxSize().
        onEDT(() -> { spinners.get(0).setValue(1); spinners.get(1).setValue(panel.getData().getMaxSize() + 1); });
        click(params, "Next >");
        assertEquals("The capacity must not exceed " + panel.getData().getMaxSize() + " MB !", message());
        // After the error, the dialog must still be on its step.
        assertTrue(params.isShowing());
        click(params, "Cancel");
        assertFalse(params.isShowing());
    }
}
