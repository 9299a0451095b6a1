/*
 * Shows the engine's new configuration as a tree and commits it to the controller on Finish. Back
 * returns to the step of whichever flow led here, chosen by the guided flag.
 */
package Wizard.ConfigWizard;

import GUI.VivaldiStartupDialog;

import RalviNex.ConfigurationHelpers.BaseConfigEngine;
import RalviNex.ConfigurationHelpers.ConfigEngine;
import RalviNex.ConfigurationHelpers.IRConfigHelper.IRConfigEngine;

import Utils.CustomMsgBox;
import Utils.Resource;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTree;

/**
 * Last step: the new arrays, virtual disks and hot spares; Finish sends them to the controller.
 */
public class FinishWizardDialog extends BaseConfigWizardDialog {

    private boolean guided ;

    /**
     * @param guided true after the guided (MegaRAID) steps, false after the manual (IR) ones
     */
    public FinishWizardDialog(BaseConfigEngine eng, boolean guided) {
        super(eng) ;
        // Set before setVisible, because the base addNotify runs when the dialog is shown and
        // calls getStepNames, which reads guided.
        this.guided = guided ;
        JTree summary = new JTree(newConfigurationModel()) ;
        summary.setCellRenderer(renderer) ;
        expandTree(summary) ;
        JScrollPane scroll = new JScrollPane(summary) ;
        scroll.setBorder(BorderFactory.createTitledBorder(Resource.getString("NEW_CONFIGURATION", "New Configuration"))) ;
        centerPanel.setLayout(new BorderLayout()) ;
        centerPanel.add(scroll, BorderLayout.CENTER) ;
        setVisible(true) ;
    }

    public void next() {
        try {
            engine.commit() ;
        }
        catch(Exception ex) {
            // On failure the dialog stays open, so the user can still go back or cancel.
            new CustomMsgBox(this, Resource.getString("MSG_CONFIG_FAILED", "Configuration failed : ") + ex.getMessage()) ;
            ex.printStackTrace() ;
            return ;
        }
        dispose() ;
        // After a successful commit, reboot is called on the main screen, when there is one, with
        // its last screen position.
        if(VivaldiStartupDialog.mainScreen != null) {
            VivaldiStartupDialog.mainScreen.reboot(VivaldiStartupDialog.mainScreen.getLastScreenPosition()) ;
        }
    }

    public void back() {
        dispose() ;
        if(guided) {
            // The guided flow drops the new items before reopening GuidedFinishDialog on the
            // engine; the manual flow keeps them for IRVirtualDiskCreationDialog.
            dropNewItems() ;
            new GuidedFinishDialog((ConfigEngine) engine) ;
        } else {
            new IRVirtualDiskCreationDialog((IRConfigEngine) engine) ;
        }
    }

    public Object[] getStepNames() {
        return stepNames(guided) ;
    }

    public int getStep() {
        // 3 is the last of the four step names, so the base dialog labels Next as Finish.
        return 3 ;
    }

    public String getStatus() {
        return Resource.getString("MSG_STATUS_FINISH", "<html>Press Finish to send the new configuration to the controller, Back to change it or Cancel to drop it.</html>") ;
    }
}
