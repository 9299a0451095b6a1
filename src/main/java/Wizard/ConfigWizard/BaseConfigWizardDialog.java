package Wizard.ConfigWizard;

import GUI.MainFrame;
import GUI.VivaldiStartupDialog;

import RalviNex.ConfigurationHelpers.ArrayData;
import RalviNex.ConfigurationHelpers.BaseConfigEngine;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASPhysical.SASPhysicalDrive;

import Utils.Resource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

/**
 * One step of the configuration wizard: the step bar on top, the step's own centerPanel, its
 * help text and the Back / Next / Cancel buttons. A step shows itself at the end of its
 * constructor; moving to another step disposes it and opens the other step on the same engine,
 * which keeps the new arrays, virtual disks and spares until Finish commits them or Cancel
 * drops them.
 */
public abstract class BaseConfigWizardDialog extends JDialog {

    /**
     * Negative, so they never clash with the step-bar indexes 0 to n-1 that share button().
     */
    private static final int BACK = -1, NEXT = -2, CANCEL = -3 ;

    protected BaseConfigEngine engine ;
    protected JPanel centerPanel = new JPanel() ;
    protected TreeCellRenderer renderer = new DefaultTreeCellRenderer() ;
    private JPanel stepBar = new JPanel(new FlowLayout(FlowLayout.LEFT)) ;
    private JLabel help = new JLabel() ;
    private JButton backButton, nextButton ;

    public BaseConfigWizardDialog(BaseConfigEngine eng) {
        // The title ends with the adapter as GUIData shows it.
        super(VivaldiStartupDialog.mainScreen, Resource.getString("WIZARD_TITLE", "Configuration Wizard") + " - "
                + new GUIData(eng.getCurrentAdapter(), 0)) ;
        engine = eng ;
        backButton = button(Resource.getString("BUTTON_BACK_TEXT", "< Back"), BACK) ;
        nextButton = button(Resource.getString("BUTTON_NEXT_TEXT", "Next >"), NEXT) ;
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT)) ;
        buttons.add(backButton) ;
        buttons.add(nextButton) ;
        buttons.add(button(Resource.getString("BUTTON_CANCEL_TEXT", "Cancel"), CANCEL)) ;
        JPanel south = new JPanel(new BorderLayout()) ;
        help.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5)) ;
        south.add(help, BorderLayout.CENTER) ;
        south.add(buttons, BorderLayout.SOUTH) ;
        centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5)) ;
        getContentPane().add(stepBar, BorderLayout.NORTH) ;
        getContentPane().add(centerPanel, BorderLayout.CENTER) ;
        getContentPane().add(south, BorderLayout.SOUTH) ;
        getRootPane().setDefaultButton(nextButton) ;
        // Closing the window goes through cancel, so the new items are dropped just as with
        // Cancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE) ;
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel() ;
            }
        }) ;
        // Scaled from 700x680 on a 1024x768 screen; on 1920x1080 this gives 1312x956.
        setSize(MainFrame.SCREEN_SIZE.width * 700 / 1024, MainFrame.SCREEN_SIZE.height * 680 / 768) ;
        setLocationRelativeTo(getOwner()) ;
    }

    private JButton button(String text, final int step) {
        JButton button = new JButton(text) ;
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(step == BACK) {
                    back() ;
                } else if(step == NEXT) {
                    next() ;
                } else if(step == CANCEL) {
                    cancel() ;
                } else {
                    goToStep(step) ;
                }
            }
        }) ;
        return button ;
    }

    /**
     * Fills the step bar, the help text and the buttons from the step once the subclass is built.
     */
    public void addNotify() {
        // Built on the first addNotify rather than in the constructor. getStepNames and getStep
        // belong to the subclass, whose fields are not yet set while this constructor runs. Later
        // calls leave the bar as it is.
        if(stepBar.getComponentCount() == 0) {
            Object[] names = getStepNames() ;
            for(int i=0;i<names.length;i++) {
                // The step index is passed as the command, so a click goes through goToStep.
                JButton step = button((i + 1) + ". " + names[i], i) ;
                step.setFocusable(false) ;
                // The current step is drawn bold and flat.
                if(i == getStep()) {
                    step.setFont(step.getFont().deriveFont(Font.BOLD)) ;
                    step.setContentAreaFilled(false) ;
                    step.setBorderPainted(false) ;
                }
                stepBar.add(step) ;
            }
            // Back is disabled on step 0, and the last step's Next reads Finish.
            backButton.setEnabled(getStep() > 0) ;
            if(getStep() == names.length - 1) {
                nextButton.setText(Resource.getString("BUTTON_FINISH_TEXT", "Finish")) ;
            }
            help.setText(getStatus()) ;
        }
        super.addNotify() ;
    }

    public abstract void next() ;

    public abstract void back() ;

    public abstract Object[] getStepNames() ;

    public abstract int getStep() ;

    /**
     * The step bar: Mode Selection restarts the wizard, the step before or after goes back or on.
     */
    public void goToStep(int step) {
        // Mode Selection restarts the wizard only from step 2 or later; from step 1 it is the step
        // before, so back() handles it. Clicking the current step, or a step two or more away,
        // does nothing.
        if(step == 0 && getStep() > 1) {
            dispose() ;
            new ModeSelectionDialog(engine) ;
        } else if(step == getStep() - 1) {
            back() ;
        } else if(step == getStep() + 1) {
            next() ;
        }
    }

    /**
     * The help text of the step.
     */
    public String getStatus() {
        return "" ;
    }

    /**
     * Closes the wizard and drops the new items.
     */
    public void cancel() {
        // The dialog is disposed first, then the engine's new items are deleted.
        dispose() ;
        dropNewItems() ;
    }

    void dropNewItems() {
        // A failure here is only printed; the wizard is already closed.
        try { engine.deleteEveryThing() ; } catch(Exception ex) { ex.printStackTrace() ; }
    }

    /**
     * The steps of the guided (MegaRAID) or the manual (IR) flow.
     */
    static Object[] stepNames(boolean guided) {
        // Four names, indexed like getStep(): 0 mode, 1 selection, 2 virtual disks, 3 finish.
        return new String[] { Resource.getString("MODE_SEL_STEP", "Mode Selection"),
            guided ? Resource.getString("GUIDED_CONFIG_STEP1", "Guided Config") : Resource.getString("MANUAL_MODE_ARRAY", "Array Selection"),
            guided ? Resource.getString("GUIDED_CONFIG_STEP2", "Virtual Disk Parameters") : Resource.getString("MANUAL_MODE_LOGICALDRIVE", "Virtual Disk Creation"),
            Resource.getString(guided ? "GUIDED_CONFIG_STEP3" : "MANUAL_MODE_FINISH", "Finish") } ;
    }

    /**
     * The text of a GUI RAID level (0, 1, 5, 6, 17 = 1E, 65 = 10, 69 = 50, 70 = 60).
     */
    static String raidLevelText(int level) {
        // 17 is checked first. Bit 0x40 marks a spanned level: 65 (0x41) is cleared to 1 and shown
        // as "10", 69 as "50", 70 as "60".
        String name = (level == 17) ? "1E" : ((level & 0x40) == 0) ? "" + level : (level & 0xBF) + "0" ;
        return Resource.getString("RAID_TEXT", "RAID") + " " + name ;
    }

    /**
     * A node of the array with a node for each of its drives.
     */
    public DefaultMutableTreeNode populateArrayNode(ArrayData data) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(new GUIData(data, 0)) ;
        short ids[] = data.getSLArrayInfoT().getarray().getpdDeviceIds() ;
        ArrayList drives = new ArrayList() ;
        // If the drive list cannot be read, every drive is shown as "Drive <id>".
        try {
            drives = engine.getCurrentAdapter().getSASObjectsArrayList(SASAdapter.SAS_OBJECT_PHYSICAL_DISKS) ;
        }
        catch(Exception ex) {
            ex.printStackTrace() ;
        }
        // Only the first getRowSize() IDs are shown for the array.
        for(int i=0;i<data.getRowSize();i++) {
            Object drive = Resource.getString("PHDRIVE_TEXT_DRIVE", "Drive") + " " + ids[i] ;
            for(int d=0;d<drives.size();d++) {
                // IDs are masked to 0..65535 before comparing. There is no break, so the last
                // match wins; without a match, the label text stays.
                if(((SASPhysicalDrive) drives.get(d)).getDeviceId() == (ids[i] & 0xFFFF)) {
                    drive = drives.get(d) ;
                }
            }
            node.add(new DefaultMutableTreeNode(new GUIData(drive, 0))) ;
        }
        return node ;
    }

    /**
     * The controller with the engine's new arrays, virtual disks and hot spares.
     */
    DefaultTreeModel newConfigurationModel() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(new GUIData(engine.getCurrentAdapter(), 0)) ;
        ArrayList arrays = engine.getNewArrays() ;
        for(int i=0;i<arrays.size();i++) {
            root.add(populateArrayNode((ArrayData) arrays.get(i))) ;
        }
        // A copy, so adding the spares does not change the engine's list.
        ArrayList others = new ArrayList(engine.getNewlyCreatedLDs()) ;
        others.addAll(engine.getNewSpares()) ;
        for(int i=0;i<others.size();i++) {
            root.add(new DefaultMutableTreeNode(new GUIData(others.get(i), 3))) ;
        }
        return new DefaultTreeModel(root) ;
    }

    public void expandTree(JTree tree) {
        // getRowCount grows as rows expand, so nested nodes are reached in the same loop.
        for(int row=0;row<tree.getRowCount();row++) {
            tree.expandRow(row) ;
        }
    }
}
