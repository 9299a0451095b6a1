package Wizard.ConfigWizard;

import GUI.MainFrame;

import RalviNex.ConfigurationHelpers.AssistedConfigRAIDLevelAndSizeInfo;

import Utils.CustomMsgBox;
import Utils.Resource;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The number of virtual disks and the capacity to make of one RAID level the guided
 * configuration offers.
 */
public class VolumeParamPanel extends JPanel {

    private AssistedConfigRAIDLevelAndSizeInfo data ;
    private JSpinner ldNumber, size ;

    public VolumeParamPanel(AssistedConfigRAIDLevelAndSizeInfo data, int hintLDNumber, int maxLDs) {
        super(new FlowLayout(FlowLayout.LEFT)) ;
        this.data = data ;
        setBorder(BorderFactory.createTitledBorder(BaseConfigWizardDialog.raidLevelText(data.getRaidLevel()) + " : "
                + Resource.getString("LABEL_UPTO_TEXT", "up to") + " " + data.getMaxSize() + " MB")) ;
        // The hint is clamped into 0..maxLDs because SpinnerNumberModel rejects a starting value
        // outside its bounds. For example, hint 5 with maxLDs 3 starts at 3, and hint -1 starts at
        // 0.
        ldNumber = new JSpinner(new SpinnerNumberModel(Math.max(0, Math.min(hintLDNumber, maxLDs)), 0, maxLDs, 1)) ;
        // All values are Long, so getValue gives a Number read as long. There is no upper bound: a
        // capacity above the maximum is caught in getVolumeInfo with a message. The minimum is 1
        // MB and each step is 100 MB.
        size = new JSpinner(new SpinnerNumberModel(Long.valueOf(data.getMaxSize()), Long.valueOf(1), null, Long.valueOf(100))) ;
        // The "#" pattern shows the capacity without grouping separators.
        size.setEditor(new JSpinner.NumberEditor(size, "#")) ;
        // The width scales with the screen at 120 per 1024 pixels, e.g. 240 on a screen 2048 wide.
        size.setPreferredSize(new Dimension(MainFrame.SCREEN_SIZE.width * 120 / 1024, ldNumber.getPreferredSize().height)) ;
        add(new JLabel(Resource.getString("LABEL_LDNUMBER_TEXT", "Number of Virtual Disks : "))) ;
        add(ldNumber) ;
        add(new JLabel(Resource.getString("LABEL_CAPACITY_TEXT", "Capacity (in MB) : "))) ;
        add(size) ;
        setPreferredSize(new Dimension(MainFrame.SCREEN_SIZE.width * 600 / 1024, MainFrame.SCREEN_SIZE.height * 60 / 768)) ;
    }

    public int getLDNumber() {
        return ((Number) ldNumber.getValue()).intValue() ;
    }

    public AssistedConfigRAIDLevelAndSizeInfo getData() {
        return data ;
    }

    /**
     * The offer with the number of virtual disks and the capacity entered; null when no virtual
     * disk is asked for or when the capacity is over the maximum (said in a message).
     */
    public AssistedConfigRAIDLevelAndSizeInfo getVolumeInfo() {
        long mb = ((Number) size.getValue()).longValue() ;
        if(getLDNumber() <= 0) {
            return null ;
        }
        if(mb > data.getMaxSize()) {
            new CustomMsgBox(this, Resource.getString("MSG_SIZE_EXCEEDED", "The capacity must not exceed ") + data.getMaxSize() + " MB !") ;
            return null ;
        }
        // The offer is changed only once both checks pass, and the same object is returned.
        data.setLDNumber(getLDNumber()) ;
        data.setSize(mb) ;
        return data ;
    }
}
