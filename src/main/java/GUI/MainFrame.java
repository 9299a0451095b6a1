/*
 * Builds and runs the console's main window for one server. rebuildTrees walks the server helper's
 * controllers into a physical tree of ports, enclosures and devices and a logical tree of arrays
 * and drives, observing every helper it places. Observer callbacks only repaint the existing
 * nodes, while reboot and rescan rebuild them. Selecting a node in the shown tree fills the
 * properties table and operations list, and a one-second timer keeps the progress panel current.
 * The event log table is filled once at start, then grows through log call-backs arriving in
 * handleAEN, newest first.
 */
package GUI;

import GUIHelper.AdapterHelper;
import GUIHelper.ArrayHelper;
import GUIHelper.EnclosureHelper;
import GUIHelper.GUIHelperInterface;
import GUIHelper.PortHelper;
import GUIHelper.ProgressInfo;
import GUIHelper.PropertyInfo;
import GUIHelper.ServerObjectHelper;

import KernelExceptions.VKOperationFailedException;

import KernelServices.NotifyObject;

import RalviNex.AENHandlerInterface;
import RalviNex.ConfigurationHelpers.ConfigurationNotAllowedException;
import RalviNex.ConfigurationHelpers.IlligalConfigOperationException;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASServer;

import Services.LogXMLParser;
import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import Utils.CustomMsgBox;
import Utils.Resource;

import Wizard.ConfigWizard.ModeSelectionDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The console's main window for the logged-in server: the physical and logical trees of its
 * controllers, the selected node's properties, operations and progress, and the server's event
 * log. It observes every helper shown, so that controller events refresh the view.
 */
public class MainFrame extends JFrame implements Observer, AENHandlerInterface, ActionListener,
        TreeSelectionListener, ChangeListener, ListSelectionListener {

    /** The screen size; layouts are scaled against 1024 x 768 */
    public static Dimension SCREEN_SIZE = screenSize();

    /** The id under which the log service calls back with new entries */
    public static final int LOG_CALLBACK_ID = 0x564C4F47;

    /**
     * Appending the fallback before cutting to two characters always yields two bytes: language
     * "de" gives "de", an empty language gives "en"; COUNTRY works the same with "US".
     */
    private static final byte[] LANGUAGE = (Locale.getDefault().getLanguage() + "en").substring(0, 2).getBytes();
    private static final byte[] COUNTRY = (Locale.getDefault().getCountry() + "US").substring(0, 2).getBytes();

    private SASServer server;
    private ServerObjectHelper serverHelper;
    /**
     * Every helper the window observes, so forgetObservers can detach all of them before the trees
     * are replaced or the window closes.
     */
    private ArrayList observed = new ArrayList();
    /**
     * Helper of the node selected in the shown tree, or null; the property, operation and progress
     * panels all read from it.
     */
    private GUIHelperInterface selected;
    /**
     * Progress last read by showProgress; the abort action takes its abort opcode and text from
     * here.
     */
    private ProgressInfo progress;

    /**
     * Built while fields initialise, before the constructor body runs, each with an empty model
     * that rebuildTrees fills later.
     */
    private JTree physicalTree = tree();
    private JTree logicalTree = tree();
    private JTabbedPane treeTabs = new JTabbedPane();
    private DefaultTableModel propModel = table("PROPERTY_COLUMN", "Property", "VALUE_COLUMN", "Value");
    private DefaultListModel opModel = new DefaultListModel();
    private JList opList = new JList(opModel);
    private JLabel opDescription = new JLabel(" ");
    private JLabel progressText = new JLabel(" ");
    private JProgressBar progressBar = new JProgressBar(0, 100);
    private JButton abortButton = button("ABORT_TEXT", "Abort", "abort");
    private DefaultTableModel logModel = table("LOG_TIME_COLUMN", "Time", "LOG_DESC_COLUMN", "Description");
    private JLabel statusLine = new JLabel(" ");
    /**
     * Fires actionPerformed every second with itself as source, which re-reads the progress of the
     * selected node.
     */
    private Timer progressTimer = new Timer(1000, this);

    public MainFrame(SASServer server) {
        super(Resource.getString("MAINFRAME_TITLE", "Vivaldi RAID Storage Manager") + " - "
                + server.getInformation().getHostName());
        this.server = server;
        serverHelper = new ServerObjectHelper(server);

        JMenuBar bar = new JMenuBar();
        JMenu menu = new JMenu(Resource.getString("MENU_MANAGE", "Manage"));
        menu.add(menuItem("MENU_RESCAN", "Rescan", "rescan"));
        menu.add(menuItem("MENU_CONFIG_WIZARD", "Configuration Wizard", "wizard"));
        menu.add(menuItem("MENU_CLEARLOG", "Clear Log", "clearLog"));
        menu.add(menuItem("MENU_LOGOUT", "Logout", "logout"));
        menu.add(menuItem("MENU_EXIT", "Exit", "exit"));
        bar.add(menu);
        setJMenuBar(bar);

        treeTabs.addTab(Resource.getString("TAB_PHYSICAL", "Physical"), new JScrollPane(physicalTree));
        treeTabs.addTab(Resource.getString("TAB_LOGICAL", "Logical"), new JScrollPane(logicalTree));
        treeTabs.addChangeListener(this);

        opList.addListSelectionListener(this);
        opList.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, ((OperationDetails) value).getName(),
                        index, isSelected, cellHasFocus);
            }
        });
        JPanel opPanel = new JPanel(new BorderLayout());
        opPanel.add(new JScrollPane(opList), BorderLayout.CENTER);
        JPanel goPanel = new JPanel(new BorderLayout());
        goPanel.add(opDescription, BorderLayout.CENTER);
        goPanel.add(button("GO_TEXT", "Go", "go"), BorderLayout.EAST);
        opPanel.add(goPanel, BorderLayout.SOUTH);

        JTabbedPane nodeTabs = new JTabbedPane();
        nodeTabs.addTab(Resource.getString("TAB_PROPERTIES", "Properties"), new JScrollPane(new JTable(propModel)));
        nodeTabs.addTab(Resource.getString("TAB_OPERATIONS", "Operations"), opPanel);

        JPanel progressPanel = new JPanel(new BorderLayout(8, 0));
        progressBar.setStringPainted(true);
        progressPanel.add(progressText, BorderLayout.NORTH);
        progressPanel.add(progressBar, BorderLayout.CENTER);
        progressPanel.add(abortButton, BorderLayout.EAST);
        JPanel right = new JPanel(new BorderLayout());
        right.add(nodeTabs, BorderLayout.CENTER);
        right.add(progressPanel, BorderLayout.SOUTH);

        JSplitPane top = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeTabs, right);
        // Sizes scale against the 1024-wide reference: a 1280-pixel screen puts the divider at
        // 1280 * 380 / 1024 = 475.
        top.setDividerLocation(SCREEN_SIZE.width * 380 / 1024);
        JTable logTable = new JTable(logModel);
        logTable.getColumnModel().getColumn(0).setPreferredWidth(SCREEN_SIZE.width * 150 / 1024);
        logTable.getColumnModel().getColumn(1).setPreferredWidth(SCREEN_SIZE.width * 850 / 1024);
        JSplitPane main = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, new JScrollPane(logTable));
        // The upper pane takes 70 % of any resize, the log table the rest.
        main.setResizeWeight(0.7);
        getContentPane().add(main, BorderLayout.CENTER);
        getContentPane().add(statusLine, BorderLayout.SOUTH);

        // Trees are built before registering for events and loading the log, and the timer starts
        // only once everything it reads exists.
        rebuildTrees();
        server.registerForAEN(this);
        loadLog();
        progressTimer.start();

        // Closing goes through the startup dialog's shutdown rather than Swing's default handling.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                VivaldiStartupDialog.shutdown(0);
            }
        });
        setSize(SCREEN_SIZE.width * 9 / 10, SCREEN_SIZE.height * 9 / 10);
        setLocationRelativeTo(null);
        ready();
    }

    private static Dimension screenSize() {
        try {
            // Falls back to the 1024 x 768 reference when the toolkit cannot report a screen, e.g.
            // when headless.
            return Toolkit.getDefaultToolkit().getScreenSize();
        } catch (Exception ex) {
            return new Dimension(1024, 768);
        }
    }

    private JTree tree() {
        // A null root shows an empty tree until rebuildTrees sets one.
        JTree tree = new JTree(new DefaultTreeModel(null));
        tree.addTreeSelectionListener(this);
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel,
                    boolean expanded, boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, hasFocus);
                // The tooltip is the helper's description; the ToolTipManager registration below
                // is needed for a JTree to show per-cell tooltips at all.
                setToolTipText(helper(value).getDescription());
                return this;
            }
        });
        ToolTipManager.sharedInstance().registerComponent(tree);
        return tree;
    }

    private static DefaultTableModel table(String key1, String name1, String key2, String name2) {
        return new DefaultTableModel(new Object[] {Resource.getString(key1, name1),
                Resource.getString(key2, name2)}, 0) {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
    }

    private JButton button(String key, String text, String command) {
        JButton button = new JButton(Resource.getString(key, text));
        button.setActionCommand(command);
        button.addActionListener(this);
        return button;
    }

    private JMenuItem menuItem(String key, String text, String command) {
        JMenuItem item = new JMenuItem(Resource.getString(key, text));
        item.setActionCommand(command);
        item.addActionListener(this);
        return item;
    }

    private static GUIHelperInterface helper(Object node) {
        // Every node made by node() holds a GUIHelperInterface, so the cast holds for these trees.
        return (GUIHelperInterface) ((DefaultMutableTreeNode) node).getUserObject();
    }

    public JTree getPhysicalTree() {
        return physicalTree;
    }

    public JTree getLogicalTree() {
        return logicalTree;
    }

    public ServerObjectHelper getServerHelper() {
        return serverHelper;
    }

    public DefaultTableModel getLogModel() {
        return logModel;
    }

    public void busy() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        statusLine.setText(Resource.getString("STATUS_BUSY", "Busy ..."));
    }

    public void ready() {
        setCursor(Cursor.getDefaultCursor());
        statusLine.setText(Resource.getString("STATUS_READY", "Ready") + " - "
                + server.getInformation().getHostName() + " ("
                + ((server.getAccMode() == SASServer.FULL_ACCESS) ? Resource.getString("ACCESS_FULL", "Full Access")
                : Resource.getString("ACCESS_VIEWONLY", "View Only")) + ")");
    }

    /**
     * The shown tree and the row selected in it.
     */
    public Object getLastScreenPosition() {
        // The lead row is -1 when nothing is selected; reboot clamps it.
        return new int[] {treeTabs.getSelectedIndex(), currentTree().getLeadSelectionRow()};
    }

    /**
     * Builds the trees again from the helpers (after the devices of a controller changed) and
     * shows the given position again.
     */
    public void reboot(final Object position) {
        // Deferred to the event thread, so this can be called from any thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                rebuildTrees();
                int[] pos = (int[]) position;
                treeTabs.setSelectedIndex(pos[0]);
                JTree tree = currentTree();
                // Clamped because the rebuilt tree may have fewer rows: row 12 in a tree now of 9
                // rows selects row 8, and -1 selects row 0.
                tree.setSelectionRow(Math.min(Math.max(pos[1], 0), tree.getRowCount() - 1));
            }
        });
    }

    private void forgetObservers() {
        for (int i = 0; i < observed.size(); i++) {
            ((Observable) observed.get(i)).deleteObserver(this);
        }
        observed.clear();
    }

    private void rebuildTrees() {
        // Old helpers are detached first so they stop calling update once they leave the view; the
        // selection is dropped since its node is gone.
        forgetObservers();
        selected = null;
        DefaultMutableTreeNode physical = node(null, serverHelper);
        // The server helper roots both trees, so it is added to observed twice; Observable keeps a
        // single registration, and removing an observer already removed does nothing.
        DefaultMutableTreeNode logical = node(null, serverHelper);
        AdapterHelper[] adapters = serverHelper.getAdapters();
        for (int i = 0; i < adapters.length; i++) {
            // the controller's events (which renew its helpers) are handled holding its lock
            synchronized (adapters[i].getDeviceObject()) {
                addController(physical, logical, adapters[i]);
            }
        }
        setRoot(physicalTree, physical);
        setRoot(logicalTree, logical);
        // The selection was just cleared, so this empties the panels.
        showNode();
    }

    private void addController(DefaultMutableTreeNode physical, DefaultMutableTreeNode logical, AdapterHelper adapter) {
        // The physical tree hangs ports, virtual and ghost enclosures, ghost devices and the
        // battery unit under the controller; the logical tree gets a second node for the same
        // helper with its arrays and their drives.
        DefaultMutableTreeNode controller = node(physical, adapter);
        PortHelper[] ports = adapter.getPorts();
        for (int p = 0; p < ports.length; p++) {
            DefaultMutableTreeNode port = node(controller, ports[p]);
            addEnclosures(port, ports[p].getEnclosures());
            addNodes(port, ports[p].getPhysicalDrives());
            addNodes(port, ports[p].getCDROMs());
            addNodes(port, ports[p].getTapes());
        }
        addEnclosures(controller, adapter.getVirtualEnclosures());
        addEnclosures(controller, adapter.getGhostEnclosures());
        addNodes(controller, adapter.getGhostPhysicalDrives());
        addNodes(controller, adapter.getGhostCDROMs());
        addNodes(controller, adapter.getGhostTapes());
        if (adapter.getBBU() != null) {
            node(controller, adapter.getBBU());
        }

        controller = node(logical, adapter);
        ArrayHelper[] arrays = adapter.getArrays();
        for (int a = 0; a < arrays.length; a++) {
            DefaultMutableTreeNode array = node(controller, arrays[a]);
            addNodes(array, arrays[a].getPhysicalDrives());
            addNodes(array, arrays[a].getLogicalDrives());
        }
    }

    private void addEnclosures(DefaultMutableTreeNode parent, EnclosureHelper[] enclosures) {
        // Helpers may return null instead of an empty array, which the loop condition treats as
        // none.
        for (int i = 0; enclosures != null && i < enclosures.length; i++) {
            DefaultMutableTreeNode enclosure = node(parent, enclosures[i]);
            addNodes(enclosure, enclosures[i].getPhysicalDrives());
            addNodes(enclosure, enclosures[i].getCDROMs());
            addNodes(enclosure, enclosures[i].getTapes());
        }
    }

    private void addNodes(DefaultMutableTreeNode parent, GUIHelperInterface[] helpers) {
        for (int i = 0; helpers != null && i < helpers.length; i++) {
            node(parent, helpers[i]);
        }
    }

    private DefaultMutableTreeNode node(DefaultMutableTreeNode parent, GUIHelperInterface helper) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(helper);
        if (parent != null) {
            parent.add(node);
        }
        ((Observable) helper).addObserver(this);
        observed.add(helper);
        return node;
    }

    private static void setRoot(JTree tree, DefaultMutableTreeNode root) {
        ((DefaultTreeModel) tree.getModel()).setRoot(root);
        // getRowCount grows as rows expand, so the loop also reaches the children it uncovers and
        // opens the whole tree.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }

    /**
     * A helper heard of a controller event (or the server of a lost connection).
     */
    public void update(Observable o, final Object arg) {
        // update may be called off the event thread, so the Swing work is queued onto it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Notify codes below 8192 only set the status message without refreshing; any
                // other argument refreshes the view.
                if (arg instanceof NotifyObject && ((NotifyObject) arg).getNotifyCode() < 8192) {
                    statusLine.setText(Resource.getString("STATUS_FRAMEWORK_LOST",
                            "The framework or one of its plug-ins does not answer"));
                    return;
                }
                refreshView();
            }
        });
    }

    /**
     * Repaints every node in place so renderers re-read their helpers; the tree structure stays,
     * so added or removed devices need rebuildTrees.
     */
    private void refreshView() {
        JTree[] trees = {physicalTree, logicalTree};
        for (int t = 0; t < trees.length; t++) {
            DefaultTreeModel model = (DefaultTreeModel) trees[t].getModel();
            if (model.getRoot() == null) {
                continue;
            }
            Enumeration nodes = ((DefaultMutableTreeNode) model.getRoot()).breadthFirstEnumeration();
            while (nodes.hasMoreElements()) {
                model.nodeChanged((DefaultMutableTreeNode) nodes.nextElement());
            }
        }
        showNode();
    }

    private JTree currentTree() {
        // Tab 1 is the logical tree; any other index shows the physical one.
        return (treeTabs.getSelectedIndex() == 1) ? logicalTree : physicalTree;
    }

    public void valueChanged(TreeSelectionEvent e) {
        // Events from the hidden tree, such as its selection clearing when its root is replaced,
        // leave the panels alone.
        if (e.getSource() == currentTree()) {
            select(currentTree().getLastSelectedPathComponent());
        }
    }

    public void stateChanged(ChangeEvent e) {
        // A tab switch shows whatever is selected in the newly shown tree.
        select(currentTree().getLastSelectedPathComponent());
    }

    private void select(Object node) {
        selected = (node == null) ? null : helper(node);
        showNode();
    }

    private void showNode() {
        propModel.setRowCount(0);
        opModel.clear();
        if (selected != null) {
            // The property list is read as non-null, while the operation list may be null and then
            // leaves the list empty.
            ArrayList props = selected.getPropertyList();
            for (int i = 0; i < props.size(); i++) {
                PropertyInfo prop = (PropertyInfo) props.get(i);
                propModel.addRow(new Object[] {prop.name, prop.value});
            }
            ArrayList ops = selected.getOperationList();
            for (int i = 0; ops != null && i < ops.size(); i++) {
                opModel.addElement(ops.get(i));
            }
        }
        showProgress();
    }

    public void valueChanged(ListSelectionEvent e) {
        OperationDetails op = (OperationDetails) opList.getSelectedValue();
        opDescription.setText((op == null) ? " " : op.getDescription());
    }

    private void showProgress() {
        progress = null;
        try {
            if (selected != null) {
                // A helper that throws while reading progress is shown as having nothing in
                // progress.
                progress = selected.getProgressInfo();
            }
        } catch (Exception ex) {
            // nothing in progress
        }
        if (progress == null) {
            progressText.setText(Resource.getString("NO_PROGRESS_TEXT", "No operation in progress"));
            progressBar.setValue(0);
        } else {
            progressText.setText(progress.text + " : " + progress.elapsedSecs + " "
                    + Resource.getString("PROGRESS_ELAPSED_TEXT", "s elapsed") + ", " + progress.estimatedSecs + " "
                    + Resource.getString("PROGRESS_REMAINING_TEXT", "s remaining"));
            progressBar.setValue((int) progress.value);
        }
        // Abort is offered only when the progress reports an abort opcode other than -1.
        abortButton.setEnabled(progress != null && progress.abortOpCode != -1);
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // The timer is matched by source, as its events carry no action command of their own.
        if (e.getSource() == progressTimer) {
            showProgress();
        } else if ("go".equals(command) && opList.getSelectedValue() != null) {
            runOperation(selected, (OperationDetails) opList.getSelectedValue());
        } else if ("abort".equals(command) && progress != null) {
            // Aborting runs the progress's abort opcode on the selected helper like any listed
            // operation, with the progress text as its name.
            runOperation(selected, new OperationDetails(progress.abortOpCode, progress.text, "", null));
        } else if ("wizard".equals(command)) {
            openWizard(currentTree().getSelectionPath());
        } else if ("rescan".equals(command)) {
            rescan();
        } else if ("clearLog".equals(command)
                && CustomMsgBox.confirm(Resource.getString("MSG_CLEARLOG_CONFIRM", "This will clear the event log. Are you sure ?"))) {
            clearLog();
        } else if ("logout".equals(command)) {
            logout();
            // After logout a fresh startup dialog opens for the same framework address.
            new VivaldiStartupDialog(VivaldiStartupDialog.getFrameworkAddress()).setVisible(true);
        } else if ("exit".equals(command)) {
            VivaldiStartupDialog.shutdown(0);
        }
    }

    /**
     * Asks the operation's questions and its input, then runs it on the helper.
     */
    public void runOperation(GUIHelperInterface helper, OperationDetails listed) {
        // A new OperationDetails per run, so input gathered below goes into this one and not into
        // the entry shown in the list.
        OperationDetails op = new OperationDetails(listed.getOpcode(), listed.getName(),
                listed.getDescription(), listed.getParam());
        if (!helper.isOperationAllowed(op.getOpcode())) {
            return;
        }
        // A Boolean TRUE parameter marks an operation that needs input; when OperationInput.ask
        // returns false nothing is issued.
        if (Boolean.TRUE.equals(op.getParam()) && !OperationInput.ask(this, helper, op)) {
            return;
        }
        helper.issueOperation(op);
        // Refreshes at once so the panels re-read the helper after the operation was issued.
        refreshView();
    }

    /**
     * Opens the configuration wizard for the controller of the selected node.
     */
    private void openWizard(TreePath path) {
        // Path component 1 is the controller node in both trees; fewer than two components means
        // nothing or only the server root is selected.
        if (path == null || path.getPathCount() < 2) {
            new CustomMsgBox(this, Resource.getString("MSG_SELECT_CONTROLLER", "Please select a controller !"));
            return;
        }
        try {
            new ModeSelectionDialog(((AdapterHelper) helper(path.getPathComponent(1))).getConfigEngine());
        } catch (ConfigurationNotAllowedException | IlligalConfigOperationException ex) {
            new CustomMsgBox(this, ex.getMessage());
        }
    }

    public void rescan() {
        busy();
        try {
            // Rescans the server, registers again for events, then builds a new server helper and
            // new trees from the rescanned data.
            server.rescan();
            server.RegistrationCommandForAEN();
            server.registerForAEN(this);
            serverHelper = new ServerObjectHelper(server);
            rebuildTrees();
        } catch (Exception ex) {
            ex.printStackTrace();
            new CustomMsgBox(this, Resource.getString("MSG_RESCAN_FAILED", "Rescan failed : ") + ex.getMessage());
        } finally {
            // In finally so the busy cursor is cleared on failure as well.
            ready();
        }
    }

    private void loadLog() {
        try {
            // Reads the stored entries with arguments 0 and 500, then registers for the call-back
            // that brings later ones; if reading fails, the registration is skipped too.
            ArrayList entries = server.readLogRecord(0, 500, LANGUAGE, COUNTRY);
            for (int i = 0; i < entries.size(); i++) {
                logModel.addRow(logRow((LogXMLParser) entries.get(i)));
            }
            server.registerLogRecord(LOG_CALLBACK_ID, LANGUAGE, COUNTRY);
        } catch (VKOperationFailedException ex) {
            statusLine.setText(Resource.getString("MSG_LOG_UNAVAILABLE", "The event log is not available"));
        }
    }

    public void clearLog() {
        try {
            // The table is emptied only when the server answers 0.
            if (server.clearLogRecord() == 0) {
                logModel.setRowCount(0);
            }
        } catch (VKOperationFailedException ex) {
            CustomMsgBox.errorMsg(ex);
        }
    }

    private static Object[] logRow(LogXMLParser entry) {
        // The time is joined from the tags as yyyy-month-dd hh:mm:ss, each part as the tag text
        // gives it.
        return new Object[] {entry.getTagValue("yyyy") + "-" + entry.getTagValue("month") + "-"
                + entry.getTagValue("dd") + " " + entry.getTagValue("hh") + ":" + entry.getTagValue("mm")
                + ":" + entry.getTagValue("ss"), entry.getTagValue("localizedMessage")};
    }

    /**
     * A new entry of the server's event log (the log service's call-back).
     */
    public boolean handleAEN(Object obj) {
        byte[] data = ((NetworkPacket) obj).getDatabuffer();
        // Only packets of at least 8 bytes whose first int is LOG_CALLBACK_ID are taken; any other
        // packet returns false.
        if (data.length < 8 || NetworkToJavaConverter.byteArrayToInt(data, 0) != LOG_CALLBACK_ID) {
            return false;
        }
        // The entry starts at 8 with its length in the int at 4, clamped to the bytes present: a
        // 100-byte packet claiming 200 parses 92.
        final Object[] row = logRow(new LogXMLParser(data, 8, Math.min(data.length - 8,
                NetworkToJavaConverter.byteArrayToInt(data, 4))));
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Inserted at the top, newest first, on the event thread.
                logModel.insertRow(0, row);
            }
        });
        return true;
    }

    /**
     * Leaves the server and closes the window.
     */
    public void logout() {
        // The timer stops first so no progress poll reaches the server after logout; failures of
        // the server calls are printed and the window still closes.
        progressTimer.stop();
        try {
            server.unregisterLog();
            server.unRegisterForAEN(this);
            server.logout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        forgetObservers();
        // Clears the startup dialog's reference to this window before disposing it.
        VivaldiStartupDialog.mainScreen = null;
        dispose();
    }
}
