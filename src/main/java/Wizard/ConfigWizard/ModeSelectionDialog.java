/*
 * Offers the two wizard modes but enables only the one that fits the engine: guided for a
 * ConfigEngine, manual otherwise. Next opens the first step of that mode.
 */
package Wizard.ConfigWizard;

import RalviNex.ConfigurationHelpers.BaseConfigEngine;
import RalviNex.ConfigurationHelpers.ConfigEngine;

import Utils.Resource;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * First step of the wizard: guided configuration on a MegaRAID controller, manual configuration
 * on an IR controller.
 */
public class ModeSelectionDialog extends BaseConfigWizardDialog {

    private JRadioButton guided, manual ;

    public ModeSelectionDialog(BaseConfigEngine eng) {
        super(eng) ;
        // The engine type fixes the mode. Each radio button is preselected and enabled only when
        // its mode is the allowed one.
        boolean megaRAID = eng instanceof ConfigEngine ;
        guided = new JRadioButton(Resource.getString("MODE_GUIDED_TEXT",
                "Guided Configuration : choose a RAID level and the number of virtual disks, the wizard builds the arrays"), megaRAID) ;
        manual = new JRadioButton(Resource.getString("MODE_MANUAL_TEXT",
                "Manual Configuration : build the arrays and hot spares, then the virtual disks on them"), !megaRAID) ;
        guided.setEnabled(megaRAID) ;
        manual.setEnabled(!megaRAID) ;
        ButtonGroup group = new ButtonGroup() ;
        group.add(guided) ;
        group.add(manual) ;
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS)) ;
        centerPanel.add(guided) ;
        centerPanel.add(manual) ;
        setVisible(true) ;
    }

    public void next() {
        dispose() ;
        if(guided.isSelected()) {
            // The cast holds, because guided can be selected only when the engine is a
            // ConfigEngine.
            new GuidedConfigDialog((ConfigEngine) engine) ;
        } else {
            new ArraySelectionDialog(engine) ;
        }
    }

    /**
     * Nothing to do here: the base dialog disables Back at step 0.
     */
    public void back() {
    }

    public Object[] getStepNames() {
        // Chooses between the guided and the manual step names by the same test as the radio
        // buttons.
        return stepNames(engine instanceof ConfigEngine) ;
    }

    public int getStep() {
        return 0 ;
    }

    public String getStatus() {
        return Resource.getString("MSG_STATUS_MODESEL", "Select the configuration mode and press Next.") ;
    }
}
