/*
 * Builds the manual flow's arrays and global hot spares out of the unconfigured drives, and holds
 * them on the shared engine until the wizard finishes. Each button press goes through
 * useSelectedDrives, which calls the engine and then refresh, so the drive list and the
 * new-configuration tree are rebuilt from the engine after every press. Next opens
 * IRVirtualDiskCreationDialog only once an array with free space or a new virtual disk exists.
 * Back returns to mode selection and keeps the new items.
 */
package Wizard.ConfigWizard;

import RalviNex.ConfigurationHelpers.BaseConfigEngine;
import RalviNex.ConfigurationHelpers.IRConfigHelper.IRConfigEngine;
import RalviNex.SASPhysical.SASPhysicalDrive;

import Utils.CustomMsgBox;
import Utils.Resource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;

/**
 * Manual configuration, first step: new arrays and global hot spares of the unconfigured drives.
 */
public class ArraySelectionDialog extends BaseConfigWizardDialog {

    private JList drives = new JList() ;
    private JTree newConfig = new JTree() ;

    public ArraySelectionDialog(BaseConfigEngine eng) {
        super(eng) ;
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER)) ;
        // The third argument is the action command that useSelectedDrives switches on: array,
        // spare or reset.
        buttons.add(button("BUTTON_ADDARRAY_TEXT", "Add Array", "array")) ;
        buttons.add(button("BUTTON_ADDSPARE_TEXT", "Add Hot Spare", "spare")) ;
        buttons.add(button("BUTTON_RESET_TEXT", "Reset", "reset")) ;
        JPanel left = new JPanel(new BorderLayout()) ;
        left.setBorder(BorderFactory.createTitledBorder(Resource.getString("UNCONFIGURED_DRIVES", "Unconfigured Drives"))) ;
        left.add(new JScrollPane(drives), BorderLayout.CENTER) ;
        left.add(buttons, BorderLayout.SOUTH) ;
        JScrollPane right = new JScrollPane(newConfig) ;
        right.setBorder(BorderFactory.createTitledBorder(Resource.getString("NEW_CONFIGURATION", "New Configuration"))) ;
        newConfig.setCellRenderer(renderer) ;
        centerPanel.setLayout(new GridLayout(1, 2, 5, 5)) ;
        centerPanel.add(left) ;
        centerPanel.add(right) ;
        refresh() ;
        setVisible(true) ;
    }

    private JButton button(String key, String text, String command) {
        JButton button = new JButton(Resource.getString(key, text)) ;
        button.setActionCommand(command) ;
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                useSelectedDrives(e.getActionCommand()) ;
            }
        }) ;
        return button ;
    }

    private void useSelectedDrives(String command) {
        List selected = drives.getSelectedValuesList() ;
        // Reset is tested before the selection, so it works with no drive selected; the other
        // commands need at least one drive.
        if("reset".equals(command)) {
            dropNewItems() ;
        } else if(selected.size() <= 0) {
            new CustomMsgBox(this, Resource.getString("MSG_SELECT_DRIVES", "Please select one or more drives !")) ;
        } else {
            ArrayList pds = new ArrayList() ;
            for(int i=0;i<selected.size();i++) {
                // Unwraps each GUIData to the drive it carries; refresh puts only GUIData items
                // into the list.
                pds.add(((GUIData) selected.get(i)).value) ;
            }
            try {
                if("array".equals(command)) {
                    // All selected drives go into one new array in a single call.
                    engine.createArray(pds) ;
                } else {
                    for(int i=0;i<pds.size();i++) {
                        // Each drive becomes a spare on its own. An exception ends the loop, so
                        // the drives before it have already been passed to addHotSpare.
                        engine.addHotSpare((SASPhysicalDrive) pds.get(i), null) ;
                    }
                }
            }
            catch(Exception ex) {
                new CustomMsgBox(this, Resource.getString("MSG_USE_DRIVES_FAILED", "Can not use the selected drives : ") + ex.getMessage()) ;
            }
        }
        // Runs after every branch, including reset and failures, so the display shows the engine's
        // current state.
        refresh() ;
    }

    private void refresh() {
        Vector items = new Vector() ;
        ArrayList free = engine.getUnconfiguredGoodDrives() ;
        for(int i=0;i<free.size();i++) {
            items.add(new GUIData(free.get(i), 0)) ;
        }
        drives.setListData(items) ;
        newConfig.setModel(newConfigurationModel()) ;
        // Must follow setModel, because expandTree walks the rows of the current model.
        // getRowCount grows as rows open, so the drive nodes under each array open too.
        expandTree(newConfig) ;
    }

    public void next() {
        // Going on needs an array that still has free space, or a virtual disk already created.
        if(engine.getArraysWithFreeSpaceRemaining().size() <= 0 && engine.getNewlyCreatedLDs().size() <= 0) {
            new CustomMsgBox(this, Resource.getString("MSG_NOARRAY_TEXT", "Please create at least one array and then proceed to next step !")) ;
            return ;
        }
        dispose() ;
        // The manual flow always continues with the IR creation step, so the engine is cast to
        // IRConfigEngine.
        new IRVirtualDiskCreationDialog((IRConfigEngine) engine) ;
    }

    public void back() {
        dispose() ;
        new ModeSelectionDialog(engine) ;
    }

    public Object[] getStepNames() {
        return stepNames(false) ;
    }

    public int getStep() {
        return 1 ;
    }

    public String getStatus() {
        return Resource.getString("MSG_STATUS_ARRAYSEL", "<html>Select unconfigured drives and press Add Array to make a new array of them, or Add Hot Spare; Reset drops what is new.</html>") ;
    }
}
