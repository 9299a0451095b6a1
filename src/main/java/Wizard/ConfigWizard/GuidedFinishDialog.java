/*
 * Runs the parameters step of the guided configuration wizard. It shows one VolumeParamPanel per
 * RAID level and size suggestion from the assisted engine, plus one shared set of combo boxes for
 * stripe size, policies and init state. The constructor builds everything in refresh before
 * showing the dialog. next() checks the requested virtual disk count against the adapter limit,
 * asks the engine to create disks for each panel, then writes the same selected flags into every
 * newly created LDData before opening FinishWizardDialog. back() discards the engine's pending
 * configuration and reopens GuidedConfigDialog.
 */
package Wizard.ConfigWizard;

import GUI.MainFrame;
import GUI.VivaldiStartupDialog;

import KernelExceptions.VKObjectNotPresentException;

import RalviNex.ConfigurationHelpers.AssistedConfigEngine;
import RalviNex.ConfigurationHelpers.AssistedConfigRAIDLevelAndSizeInfo;
import RalviNex.ConfigurationHelpers.ConfigEngine;
import RalviNex.ConfigurationHelpers.LDData;
import RalviNex.ConfigurationHelpers.RAIDParameters;
import RalviNex.SASAdapter.SASAdapter;

import Utils.CustomMsgBox;
import Utils.GUIUtils;
import Utils.Resource;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Wizard for configuration with guidance... i.e. assisted configuration.
 * User gives choice about Capacity, RAID Level and RAID Parameters... we 
 * config the rest.
 */
public class GuidedFinishDialog extends BaseConfigWizardDialog {

    /**
     * This is the same object as the inherited engine, cast once. The constructor therefore needs
     * an AssistedConfigEngine, or the cast throws ClassCastException.
     */
    private AssistedConfigEngine assistedEngine ;
    /**
     * Holds one panel per entry of getRAIDLevelAndSize, in the same order. refresh fills it and
     * next reads the counts and sizes requested in it.
     */
    private VolumeParamPanel volumePanels[] ;
    private JComboBox stripeSize, readPolicy, writePolicy, cachePolicy, accessPolicy, initState,diskCachePolicy ;
    private JCheckBox bbucheck ;
    /**
     * Kept in a field so the write policy listener can detach it while it checks or unchecks the
     * box in code, then reattach it.
     */
    private ItemListener bbuCheckListener ;
    /**
     * Set true in refresh only when getBBUObject returns without throwing
     * VKObjectNotPresentException.
     */
    boolean bbuPresent ;
    
    public GuidedFinishDialog(ConfigEngine eng) {
        super(eng) ;
        assistedEngine = (AssistedConfigEngine) eng ;
        // Set before refresh so the volume panels and the parameter scroll pane are laid out left
        // to right in the order they are added.
        centerPanel.setLayout(new FlowLayout(FlowLayout.LEFT)) ;
        refresh() ;
        show() ;
    }

    
    
    
    /////////////////// BaseConfigWizard methods to implement... ////////////////////////////
    
    public void back() {
        // Disposes first, then drops everything the engine has created so far. A failure here is
        // only printed, and the previous dialog still opens.
        dispose() ;
        try {
        	engine.deleteEveryThing() ;
        }
        catch(Exception ex) {
            ex.printStackTrace() ;
        }
        new GuidedConfigDialog((ConfigEngine) engine) ;
    }
    
    public void next() {
        // Adds up the virtual disk counts the user requested across all panels. A total of zero or
        // less stops before anything is created.
        int totalNumberOfLDs = 0 ;
        for(int i=0;i<volumePanels.length;i++) {
            totalNumberOfLDs += volumePanels[i].getLDNumber() ;
        }
        
        if (totalNumberOfLDs <= 0) {
            new CustomMsgBox(this, Resource.getString("MSG_LD_ZERO", "Total Number of Virtual Disks must be greater than 0 !"));
            return ;
        }
        
        int oldLDnum = 0;
    	try {
			// Counts the virtual disks already on the adapter. If the lookup throws, they count as
			// zero, so the limit check only sees pending and requested disks.
			oldLDnum = engine.getCurrentAdapter().getSASObjectsArrayList(SASAdapter.SAS_OBJECT_LOGICAL_DEVICE).size();
		} 
    	catch (Exception ex) 
		{
    		oldLDnum = 0;
    		ex.printStackTrace();
		}
        // Pending, requested and existing disks together must fit the adapter maximum. For
        // example, 2 pending plus 3 requested plus 36 existing is 41, which a maximum of 40
        // rejects.
        if ((engine.getNewlyCreatedLDs().size()+totalNumberOfLDs+oldLDnum) > 
        						assistedEngine.getCurrentAdapter().getInformation().getmaxLDs()){
        	new CustomMsgBox(this, Resource.getString("MSG_MAXLDNUM_EXCEEDED", 
					"Total number of Virtual Disks must not exceed ")+ 
					assistedEngine.getCurrentAdapter().getInformation().getmaxLDs());
        	return ;
        }        
        // Panels returning null info are skipped. If any creation throws, the method reports it
        // and returns at once, and the calls already made for earlier panels are not undone.
        for(int i=0;i<volumePanels.length;i++) {
            AssistedConfigRAIDLevelAndSizeInfo info ;
            info = volumePanels[i].getVolumeInfo() ;
            if(info!=null) {
                try {
                assistedEngine.createLogicalDrives(info) ;
                }
                catch(Exception ex) {
                    new CustomMsgBox(this, Resource.getString("MSG_ASSISTEDCONF_FAILED", "Assisted Configuration Failed !")) ;
                    ex.printStackTrace() ;
                    return ;
                }
            }
        }
        
        // Settings are applied to every LD in the engine's newly created list, not just those from
        // this call. If the list is empty the dialog stays open and nothing more happens.
        ArrayList newLDs = engine.getNewlyCreatedLDs() ;
        if(newLDs.size() <= 0) return ;
        
        // Each combo box holds GUIData items, so the selected item's flag is the raw value passed
        // to LDData.
        int stripSize = ((GUIData)stripeSize.getSelectedItem()).flag ;
        int init = ((GUIData)initState.getSelectedItem()).flag ;
        int rdPolicy = ((GUIData)readPolicy.getSelectedItem()).flag ;
        int wrPolicy = ((GUIData)writePolicy.getSelectedItem()).flag ;
        // write back only while the battery is good
        if (wrPolicy == 1) {
            if (bbucheck.isSelected()) {
                wrPolicy = 16 ;
            }
        }
        int ioPolicy = ((GUIData)cachePolicy.getSelectedItem()).flag ;
        int aPolicy = ((GUIData)accessPolicy.getSelectedItem()).flag ;
        int dcPolicy = ((GUIData)diskCachePolicy.getSelectedItem()).flag ;
        
        // A failure on one disk shows a message, but the loop goes on with the rest and the wizard
        // still moves to the finish step.
        for(int i=0;i<newLDs.size();i++) {
            try {
                LDData ldData = (LDData) newLDs.get(i) ;
                // Flags are narrowed to byte. Every flag offered in refresh, the largest being 96,
                // fits without change.
                ldData.setStripeSize((byte) stripSize) ;
                ldData.setInitState((byte) init) ;
                ldData.setPolicy((byte) rdPolicy, (byte) wrPolicy, (byte) ioPolicy, (byte) aPolicy,(byte) dcPolicy) ;
            }
            catch(Exception ex) {
                new CustomMsgBox(this, Resource.getString("MSG_SETLDPARAM_FAILED", "Can not set virtual disk parameters !")) ;
                ex.printStackTrace() ;
            }
        }
        
        dispose() ;
        new FinishWizardDialog(engine, true) ;
    }   
    



    
    

    ////////////////////// GUI related methods... ///////////////////////////////////////
    
    private void refresh() {
        
        ////////// GUIDANCE PANEL SETTING... //////////////////////////////////////
        try {
            // Builds the guidance panels from the engine's suggestions. If no suggestion exists,
            // the method shows a message and returns before any parameter combo box is created.
            ArrayList assistedData = assistedEngine.getRAIDLevelAndSize() ;
            
            if(assistedData==null || assistedData.size() <= 0) {
                new CustomMsgBox(this, Resource.getString("MSG_NOASSISTED_POSSIBLE", "No configuration possible for the given parameters !")) ;
                return ;
            }
            
            volumePanels = new VolumeParamPanel[assistedData.size()] ;
            // The hint count is shared across panels. Each panel gets what earlier panels left, so
            // with a hint of 4 and a first panel taking 3, the second panel receives 1. The
            // adapter maximum is passed to each panel as well.
            int hintLDNum = assistedEngine.getHintLDNumber() ;
            for(int i=0;i<volumePanels.length;i++) {
                AssistedConfigRAIDLevelAndSizeInfo data = (AssistedConfigRAIDLevelAndSizeInfo)assistedData.get(i) ;
                volumePanels[i] = new VolumeParamPanel(data, hintLDNum, assistedEngine.getCurrentAdapter().getInformation().getmaxLDs()) ;
                hintLDNum -= volumePanels[i].getLDNumber() ;
                centerPanel.add(volumePanels[i]) ;
            }
            
            if(volumePanels.length>=0) {
                JLabel msgText = new JLabel("<html>" + Resource.getString("GUIDED_MSG_TEXT", "The capacity mentioned will be used as a hint while creating the virtual disks." +
                        "<br>" + "Actual capacity will depend upon current configuration.") + "</html>") ;
                msgText.setFont(msgText.getFont().deriveFont(9f)) ;
                msgText.setPreferredSize(new Dimension(400,35)) ;
                centerPanel.add(msgText) ;
            }
        }
        catch(Exception ex) {
            new CustomMsgBox(this, Resource.getString("MSG_ASSISTEDCONF_FAILED", "Assisted Configuration Failed !")) ;
            ex.printStackTrace() ;
        }
        
        
        //////// VOLUME PANEL SETTING /////////////////////////////////////////////////
        JPanel volumeProperties = new JPanel(new FlowLayout(FlowLayout.LEFT)) ;
        volumeProperties.setBorder(BorderFactory.createTitledBorder(Resource.getString("LABEL_VOLUMEPROP_TEXT", "Virtual Disk Parameters"))) ;
        
        ///// Strip Size 
        JLabel stripeSizeLabel =  new JLabel(Resource.getString("LABEL_STRIPESIZE_TEXT", "Stripe Size : ")) ;
        volumeProperties.add(stripeSizeLabel) ;
        SASAdapter adap = engine.getCurrentAdapter() ;
        int minStripe = adap.getInformation().getstripeSizeOptions_MR_CTRL_INFO().getmin() ;
        int maxStripe = adap.getInformation().getstripeSizeOptions_MR_CTRL_INFO().getmax() ;
        int kb = 0 ;
        DefaultComboBoxModel strips = new DefaultComboBoxModel() ;
        // Option n is 512 bytes when n is 0, and 2^(n-1) KB otherwise; the flag stores n. For
        // example, min 1 and max 8 give items from 1 K up to 128 K.
        for(int n=minStripe;n<=maxStripe;n++) {
            if(n==0) {
                strips.addElement(new GUIData("512 Byte",n)) ;
            } else {
                kb = (int) Math.pow(2, n-1) ;
                strips.addElement(new GUIData(kb + " K",n)) ;
            }
        }
        stripeSize = new JComboBox(strips) ;
        int defStripeSize = engine.getmfcDefaults().getstripeSize() ;
        // Items are consecutive from minStripe, so the index is the offset. A minimum of 1 and a
        // default of 7 select index 6, which is 64 K. A default outside the range leaves the first
        // item selected.
        if(minStripe <= defStripeSize && maxStripe >= defStripeSize) {
            stripeSize.setSelectedIndex(defStripeSize - minStripe) ;
        }
        volumeProperties.add(stripeSize) ;
        
        
        
        ///// Read Policy
        JLabel readPolicyLabel = new JLabel(Resource.getString("LABEL_READPOLICY_TEXT", "Read Policy : ")) ;
        volumeProperties.add(readPolicyLabel) ;
        // Looks up default parameters for each panel's RAID level. The read, write and IO policy
        // defaults below are derived from these.
        RAIDParameters raidParams[] = new RAIDParameters[volumePanels.length] ;
        for(int i=0;i<raidParams.length;i++) {
            raidParams[i] = RAIDParameters.getDefaultParams(VivaldiStartupDialog.OEM_TYPE, engine.getmfcDefaults(), engine.getCurrentAdapter(), volumePanels[i].getData().getRaidLevel()) ;
        }
        readPolicy = new JComboBox(
                new Object[] { 
                    new GUIData(Resource.getString("READ_AHEAD_NONE", "No Read Ahead") ,	0) ,
                    new GUIData(Resource.getString("READ_AHEAD_ADAPTIVE", "Adaptive Read Ahead"), 	12) ,
                    new GUIData(Resource.getString("READ_AHEAD_ALWAYS", "Always Read Ahead"), 		4) ,
                }
        ) ;
        // The read policy default comes from the first panel only. If its value matches no item,
        // the first item stays selected.
        byte defReadPolicy = raidParams[0].getReadPolicy() ;
        for(int i=0;i<readPolicy.getItemCount();i++) {
            if(((GUIData) readPolicy.getItemAt(i)).flag == defReadPolicy) {
                readPolicy.setSelectedIndex(i) ;
                break ;
            }
        }
        volumeProperties.add(readPolicy) ;
        
        
        
        ///// Write Policy
        JLabel writePolicyLabel = new JLabel(Resource.getString("LABEL_DEFWRITEPOLICY_TEXT", "Default Write Policy : ")) ;
        volumeProperties.add(writePolicyLabel) ;
        bbuPresent = false ;
        try {
            // Battery presence is detected only by whether this call throws
            // VKObjectNotPresentException. Its return value is ignored.
            adap.getBBUObject() ;
            bbuPresent = true ;
        }
        catch(VKObjectNotPresentException ex) {
        }
        writePolicy = new JComboBox(
                new Object[] { 
                    new GUIData(Resource.getString("WRITE_THROUGH", "Write Through") , 	0) ,
                    new GUIData(Resource.getString("WRITE_BACK", "Write Back"), 		1) ,
                }
            ) ;
        // Starts checked. The code below unchecks it when the default write policy is 0.
        bbucheck = new JCheckBox(Resource.getString("VD_WR_POLICY_BAD_BBU", "Use Write Through for failed or missing battery"), true) ;
        bbuCheckListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // isShowing keeps the warning from appearing while the dialog is still being
                // built. The message appears only when the user clears the box on a visible
                // dialog.
                if(bbucheck.isShowing() && ! bbucheck.isSelected()) {
                    new CustomMsgBox(getContentPane(), Resource.getString("MSG_WRITE_BACK_WARN", "Write-through is recommended for maximum data integrity when no battery is present !")) ;
                }
            }
        } ;
        bbucheck.addItemListener(bbuCheckListener) ;
        byte defWritePolicy = 0 ;
        // The write policy stays 0 unless a battery is present or the defaults allow caching with
        // a bad battery. In that case it starts from the first panel's default, or the defaults'
        // writeBack value when there are no panels. It becomes 0 if any later panel's default is
        // 0, so panel defaults of 1 and 0 yield 0.
        if(bbuPresent || engine.getmfcDefaults().getcacheWhenBBUBad() != 0) {
            defWritePolicy = raidParams.length>0?raidParams[0].getWritePolicy():(byte)engine.getmfcDefaults().getwriteBack() ;
            for(int i=1;i<raidParams.length && defWritePolicy != 0;i++) {
                if(raidParams[i].getWritePolicy() == 0) {
                    defWritePolicy = raidParams[i].getWritePolicy() ;
                }
            }
        }
        // Selects the write policy item whose flag equals defWritePolicy.
        GUIUtils.setDefaultValueToJComboBoxFromGUIData(writePolicy , defWritePolicy) ;
        if(defWritePolicy == 0) {
            GUIUtils.setDefaultValueToJCheckboxFromGUIData(bbucheck,false) ;
        }
        writePolicy.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Detaches the warning listener before changing the checkbox in code. Selecting
                // Write Back (index 1) ticks the box, and any other choice clears it. Reattaching
                // happens only on the SELECTED event.
                bbucheck.removeItemListener(bbuCheckListener) ;
                if(e.getStateChange() == java.awt.event.ItemEvent.DESELECTED) return ;
                
                if(writePolicy.getSelectedIndex() == 1) {
                    GUIUtils.setDefaultValueToJCheckboxFromGUIData(bbucheck,true) ;
                } else {
                    GUIUtils.setDefaultValueToJCheckboxFromGUIData(bbucheck,false) ;
                }
                bbucheck.addItemListener(bbuCheckListener) ;
            }
        }) ;
        volumeProperties.add(writePolicy) ;
        volumeProperties.add(bbucheck) ;
        bbucheck.setBackground(volumeProperties.getBackground()) ;
        
        //// Cache Policy
        JLabel cachePolicyLabel = new JLabel(Resource.getString("PROPERTY_IOPOLICY_TEXT", "IO Policy") + " : ") ;
        volumeProperties.add(cachePolicyLabel) ;
        cachePolicy = new JComboBox(
                new Object[] { 
                    new GUIData(Resource.getString("DIRECT_IO", "Direct IO") , 			0) ,
                    new GUIData(Resource.getString("CACHED_IO", "Cached IO"), 			96) ,
                }
            ) ;
        // The IO policy default comes from the first panel's parameters, matched against the item
        // flags 0 and 96. Without a match, Direct IO stays selected.
        byte defCachePolicy = raidParams[0].getIoPolicy() ;
        for(int i=0;i<cachePolicy.getItemCount();i++) {
            if(((GUIData) cachePolicy.getItemAt(i)).flag == defCachePolicy) {
                cachePolicy.setSelectedIndex(i) ;
                break ;
            }
        }
        volumeProperties.add(cachePolicy) ;
        
        //// Access Policy
        JLabel accessPolicyLabel = new JLabel(Resource.getString("LABEL_ACCESSPOLICY_TEXT", "Access Policy : ")) ;
        volumeProperties.add(accessPolicyLabel) ;
        // No default is looked up for access policy, so Read Write (flag 0) starts selected.
        accessPolicy = new JComboBox(
                new Object[] { 
                    new GUIData(Resource.getString("ACCESS_READ_WRITE", "Read Write") , 			
                    		0) ,
                    new GUIData(Resource.getString("ACCESS_READ_ONLY", "Read Only"), 			
                    		2) ,
                    new GUIData(Resource.getString("ACCESS_BLOCKED", "Blocked"), 			
                    		3) ,
                }
            ) ;
        volumeProperties.add(accessPolicy) ;
        
        
        
		//// Disk Cache Policy
        JLabel diskCachePolicyLabel = new JLabel(Resource.getString("LABEL_DISKCACHEPOLICY_TEXT", "Disk Cache Policy : ")) ;
        diskCachePolicy = new JComboBox(
                new Object[] { 
                    new GUIData(Resource.getString("DISK_CACHE_UNCHANGED", "Unchanged") , 	
                    		0) ,
                	new GUIData(Resource.getString("DISK_CACHE_ENABLED", "Enabled"), 			
							1) ,
					new GUIData(Resource.getString("DISK_CACHE_DISABLED", "Disabled"), 		
		                    2) ,
                }
            ) ;
        // The label and combo box are added only when the adapter reports disk cache policy
        // support. Otherwise the hidden combo still feeds next() its first item, flag 0.
        if(engine.getCurrentAdapter().getInformation().getldOperations_MR_CTRL_INFO().getdiskCachePolicy() != 0) {
        	volumeProperties.add(diskCachePolicyLabel) ;
        	volumeProperties.add(diskCachePolicy) ;
        }


        //// Virtual Disk Initialization State
        JLabel initStateLabel = new JLabel(Resource.getString("LABEL_INITSTATE_TEXT", "Init State : ")) ;
        volumeProperties.add(initStateLabel) ;
        // No default is applied, so No Initialization (flag 0) starts selected.
        initState = new JComboBox(
                new Object[] { 
                    new GUIData(Resource.getString("NO_INIT_TEXT", "No Initialization") , 			0) ,
                    new GUIData(Resource.getString("QUICK_INIT_TEXT", "Fast Initialization"), 		1) ,
                    new GUIData(Resource.getString("FULL_INIT_TEXT", "Full Initialization"), 		2) ,
                }
        ) ;
        volumeProperties.add(initState) ;



        JScrollPane volumeScroll = new JScrollPane(volumeProperties) ;
        centerPanel.add(volumeScroll) ;
        
        // Sizes scale from a 1024x768 reference. A 1280 pixel wide screen gives combo boxes
        // 1280*170/1024 = 212 pixels wide.
        Dimension preferredSize = new Dimension(MainFrame.SCREEN_SIZE.width*170/1024, MainFrame.SCREEN_SIZE.height*25/768) ;
        Dimension labelSize = new Dimension(MainFrame.SCREEN_SIZE.width*310/1024, MainFrame.SCREEN_SIZE.height*25/768) ;

        stripeSizeLabel.setPreferredSize(labelSize) ;
        stripeSizeLabel.setToolTipText(stripeSizeLabel.getText()) ;
        stripeSize.setPreferredSize(preferredSize) ;

        readPolicyLabel.setPreferredSize(labelSize) ;
        readPolicyLabel.setToolTipText(readPolicyLabel.getText()) ;
        readPolicy.setPreferredSize(preferredSize) ;

        writePolicyLabel.setPreferredSize(labelSize) ;
        writePolicyLabel.setToolTipText(writePolicyLabel.getText()) ;

        writePolicy.setPreferredSize(preferredSize) ;



        cachePolicyLabel.setPreferredSize(labelSize) ;
        cachePolicyLabel.setToolTipText(cachePolicyLabel.getText()) ;
        cachePolicy.setPreferredSize(preferredSize) ;

        accessPolicyLabel.setPreferredSize(labelSize) ;
        accessPolicyLabel.setToolTipText(accessPolicyLabel.getText()) ;
        accessPolicy.setPreferredSize(preferredSize) ;

        diskCachePolicyLabel.setPreferredSize(labelSize) ;
        diskCachePolicyLabel.setToolTipText(diskCachePolicyLabel.getText()) ;
        diskCachePolicy.setPreferredSize(preferredSize) ;




        initStateLabel.setPreferredSize(labelSize) ;
        initStateLabel.setToolTipText(initStateLabel.getText()) ;
        initState.setPreferredSize(preferredSize) ;
        // The checkbox is as wide as a label plus a combo box, so it fills a whole row of the flow
        // layout.
        bbucheck.setPreferredSize(new Dimension((int)(labelSize.getWidth() + preferredSize.getWidth()), (int)labelSize.getHeight())) ;
        bbucheck.setToolTipText(bbucheck.getText()) ;

        GUIUtils.addItemListeningToolTip(stripeSize) ;
        GUIUtils.addItemListeningToolTip(readPolicy) ;
        GUIUtils.addItemListeningToolTip(writePolicy) ;
        GUIUtils.addItemListeningToolTip(cachePolicy) ;
        GUIUtils.addItemListeningToolTip(diskCachePolicy) ;
        GUIUtils.addItemListeningToolTip(accessPolicy) ;
        GUIUtils.addItemListeningToolTip(initState) ;


        volumeProperties.setPreferredSize(new Dimension(MainFrame.SCREEN_SIZE.width*600/1024 , MainFrame.SCREEN_SIZE.height*270/768)) ;
        // The scroll pane loses 90 units of height per extra volume panel. On a 768 pixel high
        // screen with two panels, the height is 768*(370-90)/768 = 280.
        int hsize = MainFrame.SCREEN_SIZE.height <= 700 ? 270 : 370 ;
        volumeScroll.setPreferredSize(new Dimension(MainFrame.SCREEN_SIZE.width*600/1024 , MainFrame.SCREEN_SIZE.height*(hsize-(volumePanels.length-1)*90)/768)) ;

    }

    


    /**
     * Step names for the wizard's progress display. getStep returns 2, which points at "Virtual
     * Disk Parameters" in this array.
     */
    public Object[] getStepNames() {
        String[] STEP_NAMES = {
        	Resource.getString("MODE_SEL_STEP", "Mode Selection"),
            Resource.getString("GUIDED_CONFIG_STEP1", "Guided Config"),
            Resource.getString("GUIDED_CONFIG_STEP2", "Virtual Disk Parameters"),
            Resource.getString("GUIDED_CONFIG_STEP3", "Finish")
        } ;
        return STEP_NAMES ;
    }
    public int getStep() {
        return 2 ;
    }
    /**
     * Step 0 opens mode selection without calling deleteEveryThing. Step 1 goes through back(),
     * which clears the engine. Step 3 runs the full checks in next(). Any other step does nothing.
     */
    public void goToStep(int step) {
        if(step==0) {
            dispose() ;
            new ModeSelectionDialog(engine) ;
        } else if(step == 1) {
            back() ;
        } else if(step == 3) {
            next() ;
        }
    }
    
    
    
    
}
