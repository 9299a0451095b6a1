/*
 * Asks a probe AssistedConfigEngine which RAID levels and maximum sizes the unconfigured drives
 * allow, and lists them in a combo box next to a virtual disk count. Next builds a fresh
 * AssistedConfigEngine from the chosen level and count, and hands it, not the original engine, to
 * GuidedFinishDialog. Back returns to mode selection with the original engine.
 */
package Wizard.ConfigWizard;

import RalviNex.ConfigurationHelpers.AssistedConfigEngine;
import RalviNex.ConfigurationHelpers.AssistedConfigRAIDLevelAndSizeInfo;
import RalviNex.ConfigurationHelpers.ConfigEngine;

import Utils.CustomMsgBox;
import Utils.GUIUtils;
import Utils.Resource;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Guided configuration, first step: the RAID level (of those the unconfigured drives allow) and
 * the number of virtual disks, from which an AssistedConfigEngine plans the arrays.
 */
public class GuidedConfigDialog extends BaseConfigWizardDialog {

    private JComboBox raidLevel = new JComboBox() ;
    private JSpinner ldNumber ;

    public GuidedConfigDialog(ConfigEngine eng) {
        super(eng) ;
        try {
            // This engine is used here only to read the offers. If the call fails, the combo box
            // stays empty and next reports that no configuration is possible.
            ArrayList offers = new AssistedConfigEngine(eng.getCurrentAdapter(), -1, 1).getRAIDLevelAndSize() ;
            for(int i=0;i<offers.size();i++) {
                AssistedConfigRAIDLevelAndSizeInfo offer = (AssistedConfigRAIDLevelAndSizeInfo) offers.get(i) ;
                // Each item gets the offer's RAID level as its second argument; next reads the
                // selected item's flag as the level.
                raidLevel.addItem(new GUIData(raidLevelText(offer.getRaidLevel()) + " : "
                        + Resource.getString("LABEL_UPTO_TEXT", "up to") + " " + offer.getMaxSize() + " MB", offer.getRaidLevel())) ;
            }
        }
        catch(Exception ex) {
            ex.printStackTrace() ;
        }
        GUIUtils.setDefaultValueToJComboBoxFromGUIData(raidLevel, 5) ;
        int maxLDs = eng.getCurrentAdapter().getInformation().getmaxLDs() ;
        int hint = (eng instanceof AssistedConfigEngine) ? ((AssistedConfigEngine) eng).getHintLDNumber() : 1 ;
        // The initial value clamps the hint into 1..maxLDs, and the maximum is at least 1, so the
        // model stays valid when maxLDs is 0. For example, hint 4 with maxLDs 2 gives 2, and
        // maxLDs 0 gives the range 1..1.
        ldNumber = new JSpinner(new SpinnerNumberModel(Math.max(1, Math.min(hint, maxLDs)), 1, Math.max(1, maxLDs), 1)) ;

        JPanel form = new JPanel(new GridLayout(0, 2, 10, 10)) ;
        form.add(new JLabel(Resource.getString("LABEL_RAIDLEVEL_TEXT", "RAID Level : "))) ;
        form.add(raidLevel) ;
        form.add(new JLabel(Resource.getString("LABEL_LDNUMBER_TEXT", "Number of Virtual Disks : "))) ;
        form.add(ldNumber) ;
        centerPanel.setLayout(new FlowLayout(FlowLayout.LEFT)) ;
        centerPanel.add(form) ;
        setVisible(true) ;
    }

    public void next() {
        GUIData level = (GUIData) raidLevel.getSelectedItem() ;
        // An empty combo box, as after a failed probe, returns null here.
        if(level == null) {
            new CustomMsgBox(this, Resource.getString("MSG_NOASSISTED_POSSIBLE", "No configuration possible for the given parameters !")) ;
            return ;
        }
        AssistedConfigEngine assisted ;
        try {
            assisted = new AssistedConfigEngine(engine.getCurrentAdapter(), level.flag, ((Number) ldNumber.getValue()).intValue()) ;
        }
        catch(Exception ex) {
            new CustomMsgBox(this, Resource.getString("MSG_ASSISTEDCONF_FAILED", "Assisted Configuration Failed !") + " " + ex.getMessage()) ;
            return ;
        }
        // The wizard moves on only when the engine is built; after an exception this step stays
        // open.
        dispose() ;
        new GuidedFinishDialog(assisted) ;
    }

    public void back() {
        dispose() ;
        new ModeSelectionDialog(engine) ;
    }

    public Object[] getStepNames() {
        return stepNames(true) ;
    }

    public int getStep() {
        return 1 ;
    }

    public String getStatus() {
        return Resource.getString("MSG_STATUS_GUIDED", "<html>Choose the RAID level and the number of virtual disks to make of the unconfigured drives, then press Next.</html>") ;
    }
}
