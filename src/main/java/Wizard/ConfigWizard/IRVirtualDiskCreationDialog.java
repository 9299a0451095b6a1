/*
 * Runs the virtual disk creation step of the configuration wizard, where the user picks one array
 * with free space, sets the RAID level, size and disk cache policy, and presses Accept to hand a
 * new disk to the engine. Choosing an array calls refreshParameters, which fills holeData, asks
 * the engine which RAID levels and sizes that array allows, and rebuilds the RAID level combo;
 * choosing a level then sets the size spinner's bounds. Accept and Reclaim change the engine's
 * list of new disks, and each is followed by the same three refreshes of arrays, inputs and tree.
 * Accept stays disabled while the engine holds any newly created disk, and Next refuses to leave
 * until there is one.
 */
package Wizard.ConfigWizard;

import GUI.MainFrame;

import RalviNex.ConfigurationHelpers.ArrayData;
import RalviNex.ConfigurationHelpers.ArrayHoleData;
import RalviNex.ConfigurationHelpers.IRConfigHelper.IRConfigEngine;
import RalviNex.ConfigurationHelpers.LDData;
import RalviNex.ConfigurationHelpers.RAIDLevelAndSize;
import RalviNex.SASServer;

import Utils.CustomMsgBox;
import Utils.Resource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class IRVirtualDiskCreationDialog extends BaseConfigWizardDialog
{

     /**
      * Holds a single row panel with the array combo; refreshArraysWithHoles empties and refills
      * it each time.
      */
     private JPanel selectArray=new JPanel(new GridLayout(0,1));
     /**
      * RAIDLevelAndSize entries the engine allows for the selected array; null until
      * refreshParameters first succeeds, and read later by the RAID level listener to find the
      * size bounds.
      */
     private ArrayList possibleRAIDLevelSize=null;
     /* Panel for right part which wll give information about virtual disk creation*/
     private JPanel rightPart = new JPanel();
     /**
      * Holds at most one ArrayHoleData, for the array picked in arrayCmb; it is cleared on each
      * refreshParameters and passed to the LDData constructor when Accept is pressed.
      */
     private ArrayList holeData=new ArrayList();//ArrayHoleData for the structure
     /**
      * Lists the new virtual disks and their arrays; refreshLDSummary replaces its model each
      * time.
      */
     private JTree ldTreeView = new JTree();
     /**
      * Stays null until late in the constructor, which is why refreshSplitPane checks it:
      * refreshArraysWithHoles runs before the split exists.
      */
     private JSplitPane split;
     /**
      * arrayCmb is built again on every refreshArraysWithHoles, while rdLevel is made once and
      * only gets a new model.
      */
     private JComboBox arrayCmb, rdLevel;
     /**
      * Its model is swapped for each RAID level so its bounds match that level's min and max size.
      */
     private JSpinner sizeText;
     private JComboBox diskCachePolicy;
     private JButton acceptButton;
     private JScrollPane arrayHolderScrollPane;
     /**
      * Kept so refreshParameters can remove the old listener before adding a new one; on the first
      * call it is still null.
      */
     private ItemListener rdLevelListener;

        public IRVirtualDiskCreationDialog(IRConfigEngine eng)
        {
                super(eng);

                // Single selection keeps Reclaim acting on exactly one node.
                ldTreeView.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
                // Creates arrayCmb; split is still null here, so its refreshSplitPane call does
                // nothing.
                refreshArraysWithHoles();
                JPanel leftPart = new JPanel( new BorderLayout() );
                leftPart.setBorder( BorderFactory.createTitledBorder( Resource.getString( "ARRAY_WITH_HOLES", "Arrays with Free Space" ) ) );
                // Width scales with the screen, e.g. a 1920-pixel-wide screen gives 1920 * 250 /
                // 1024 = 468.
                leftPart.setPreferredSize( new Dimension( MainFrame.SCREEN_SIZE.width * 250/ 1024, 0 ) );

                rightPart.setBorder( BorderFactory.createTitledBorder( Resource.getString( "NEWLD_PROPERTY_INPUT", "Virtual Disk Properties" ) ) );
                rightPart.setLayout( new FlowLayout( FlowLayout.LEFT, 5 * MainFrame.SCREEN_SIZE.width/1024, 5 * MainFrame.SCREEN_SIZE.height/768 ) );

                // populateNewLDInputs creates rdLevel, sizeText, diskCachePolicy and acceptButton,
                // so it must run before initRightPart, which dereferences all four; passing false
                // keeps the inputs off until an array is chosen.
                populateNewLDInputs(rightPart);
                initRightPart(false);

                // The renderer is inherited from the base dialog.
                ldTreeView.setCellRenderer(renderer);

                JPanel bottomPart = new JPanel();

                // For a 1080-pixel-high screen the tree area is 1080 * 160 / 768 = 225 pixels
                // tall.
                bottomPart.setPreferredSize( new Dimension(0,MainFrame.SCREEN_SIZE.height * 160 / 768 ) );
                // Shows any new disks the engine already holds when the dialog opens.
                refreshLDSummary();
                bottomPart.setLayout( new BorderLayout() );
                bottomPart.add( new JScrollPane( ldTreeView ), BorderLayout.CENTER );
                JPanel reclaimPanel = new JPanel( new FlowLayout() );
                final JButton reclaim = new JButton( Resource.getString( "BUTTON_RECLAIM_TEXT", "Reclaim" ) );
                reclaim.setEnabled( false );
                reclaim.addActionListener( new ActionListener()
                {
                        public void actionPerformed(ActionEvent e)
                        {
                                // Only nodes whose GUIData flag is 3 hold an LDData, because
                                // refreshLDSummary gives that flag only to disk nodes; the root
                                // node has flag 0.
                                GUIData nd = (GUIData)((DefaultMutableTreeNode)ldTreeView.getLastSelectedPathComponent()).getUserObject();
                                if( nd.flag == 3 )
                                {
                                        if( !CustomMsgBox.confirm( getContentPane(),Resource.getString( "MSG_CONFIRM_LDRECLAIM",   "This will delete the newly created Virtual Disk! Are you sure?" ) ) )
                                                return;
                                        try
                                        {
                                                ((LDData)nd.value).deleteNewLD();
                                                // After the delete, the freed space shows again as
                                                // an array, the inputs are rebuilt and, with no new
                                                // disks left, Accept can be enabled again.
                                                refreshArraysWithHoles();
                                                refreshParameters();
                                                refreshLDSummary();
                                        }
                                        catch( Exception ex )
                                        {
                                                // Any failure in deleteNewLD or in the refreshes
                                                // leaves the tree as it was and shows this message.
                                                new CustomMsgBox( getContentPane(),Resource.getString( "MSG_DELETLD_FAILED",  "Can not delete newly created Virtual Disk : Unknown Exception !" ) );
                                                ex.printStackTrace();
                                        }
                                }
                        }
                } );
                reclaimPanel.add( reclaim );
                bottomPart.add( reclaimPanel, BorderLayout.SOUTH );
                JPanel arrayHolder = new JPanel();
                arrayHolder.add( selectArray );
                arrayHolderScrollPane = new JScrollPane( arrayHolder );
                // arrayHolder has not been laid out yet, so getWidth gives 0 here; only the
                // minimum height of 60/768 of the screen height really applies.
                arrayHolderScrollPane.setMinimumSize( new Dimension( arrayHolder.getWidth(), MainFrame.SCREEN_SIZE.height * 60 / 768 ) );
                split = new JSplitPane( JSplitPane.VERTICAL_SPLIT, arrayHolderScrollPane, new JScrollPane( bottomPart ) );
                leftPart.add( split );
                centerPanel.setLayout( new BorderLayout(5,5) );
                centerPanel.add( leftPart, BorderLayout.WEST );
                centerPanel.add( rightPart, BorderLayout.CENTER );
                // The combo already selects its first item when built, and selecting the same
                // index again fires no ItemEvent, so refreshParameters has to be called here
                // directly.
                if ( arrayCmb.getItemCount() > 0 )
                {
                        arrayCmb.setSelectedIndex( 0 );
                        refreshParameters();
                }

                ldTreeView.addTreeSelectionListener( new TreeSelectionListener()
                {
                        public void valueChanged( TreeSelectionEvent e )
                        {
                                reclaim.setEnabled( false );
                                // A new tree model clears the selection, so Reclaim falls back to
                                // disabled.
                                if ( ldTreeView.getSelectionCount() <= 0 )
                                        return;
                                Object l_objUserObject = ((DefaultMutableTreeNode)(ldTreeView.getSelectionPath().getLastPathComponent())).getUserObject();
                                if ( l_objUserObject instanceof GUIData && ((GUIData)l_objUserObject).flag == 3 )
                                {
                                        reclaim.setEnabled( true );
                                }
                        }
                } );
                // The divider is reset after the dialog is shown, so its place is worked out from
                // real component sizes.
                show();
                refreshSplitPane();

        }
        private void refreshArraysWithHoles()
        {
                selectArray.removeAll();
                // Each array the engine reports as having free space becomes one combo entry.
                ArrayList listofArray=engine.getArraysWithFreeSpaceRemaining();
                Object[] items=new Object[listofArray.size()];
                for(int i=0;i<items.length;i++)
                {
                    // Flag 0 marks an array entry; value holds the array object that
                    // refreshParameters casts to ArrayData.
                    items[i]=new GUIData(listofArray.get(i),0);
                }

                //arraySelection Panel

                arrayCmb = new JComboBox(items);
                // An item change fires a DESELECTED and a SELECTED event, so refreshParameters can
                // run twice for one change of array.
                arrayCmb.addItemListener( new ItemListener()
                {
                        public void itemStateChanged( ItemEvent e )
                        {
                                refreshParameters();
                        }

                } );

                JPanel arrayPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // With no arrays the combo is left out of the panel but stays non-null, so
                // refreshParameters sees index -1 and disables the inputs.
                if( items.length > 0 )
                        arrayPanel.add( arrayCmb );
                arrayCmb.setOpaque(false);
                arrayPanel.setOpaque(false);
                selectArray.add( arrayPanel );

                selectArray.validate();
                // Re-fits the divider after the arrays change, once the split exists.
                refreshSplitPane();
                this.validate();

        }
        private void populateNewLDInputs(JPanel panel)
        {
                JLabel rdLevelLabel = new JLabel( Resource.getString( "LABEL_RAIDLEVEL_TEXT", "RAID Level : " ));
                panel.add( rdLevelLabel );
                rdLevel = new JComboBox();
                panel.add( rdLevel );

                JLabel sizeLabel = new JLabel( Resource.getString( "LABEL_SIZE_TEXT", "Size (in MB) : " ));
                panel.add( sizeLabel );

                sizeText = new JSpinner();
                sizeText.setEnabled( false );
                panel.add( sizeText );

                JLabel diskCachePolicyLabel = new JLabel( Resource.getString( "LABEL_DISKCACHEPOLICY_TEXT", "Disk Cache Policy : " ) );
                diskCachePolicy = new JComboBox( new Object[] {
                        new GUIData( Resource.getString( "DISK_CACHE_UNCHANGED", "Unchanged" ), 0 ),
                        new GUIData( Resource.getString( "DISK_CACHE_ENABLED", "Enabled" ), 1 ),
                        new GUIData( Resource.getString( "DISK_CACHE_DISABLED", "Disabled" ), 2 )
                } );
                // The disk cache policy controls are added only when the controller info reports a
                // nonzero disk cache policy value.
                if ( engine.getCurrentAdapter().getInformation().getldOperations_MR_CTRL_INFO().getdiskCachePolicy() != 0 )
                {
                        panel.add( diskCachePolicyLabel );
                        panel.add( diskCachePolicy );
                }

                // Sizes scale from a 1024 by 768 base, e.g. on that screen inputs are 160 by 25
                // and labels 150 by 25.
                Dimension preferredSize = new Dimension( MainFrame.SCREEN_SIZE.width * 160 / 1024, MainFrame.SCREEN_SIZE.height * 25 / 768 );
                Dimension labelSize = new Dimension( MainFrame.SCREEN_SIZE.width * 150 / 1024, MainFrame.SCREEN_SIZE.height * 25 / 768 );
                rdLevelLabel.setPreferredSize( labelSize );
                rdLevel.setPreferredSize( preferredSize );
                sizeLabel.setPreferredSize( labelSize );
                sizeText.setPreferredSize( preferredSize );
                diskCachePolicyLabel.setPreferredSize( labelSize );
                diskCachePolicy.setPreferredSize( preferredSize );

                // disk cache policy is hidden for system type 8
                boolean diskCacheVisible = (((SASServer)engine.getCurrentAdapter().parent()).getInformation().getSystemType() != 0x0008);
                if ( !diskCacheVisible )
                {
                        // The controls may never have been added above, so each is removed only if
                        // the panel holds it.
                        if ( panel.isAncestorOf( diskCachePolicyLabel )  )
                        {
                                panel.remove( diskCachePolicyLabel );
                        }
                        if ( panel.isAncestorOf( diskCachePolicy ) )
                        {
                                panel.remove( diskCachePolicy );
                        }
                }

                JPanel acceptPanel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
                acceptButton = new JButton( Resource.getString( "BUTTON_ACCEPT_TEXT", "Accept" ) );

                acceptButton.addActionListener( new ActionListener()
                {
                        public void actionPerformed(ActionEvent e)
                        {
                                // rdLevel is disabled only through initRightPart(false), that is
                                // when no array is chosen or no levels could be read.
                                if ( !rdLevel.isEnabled() )
                                {
                                        new CustomMsgBox( getContentPane(),Resource.getString("MSG_SELECT_ARRAY",  "Please select one or more arrays !" ) );
                                        return;
                                }
                                // The flag is the GUI RAID level code from getGUIRAIDLevel, not
                                // the combo index.
                                int level = ((GUIData)rdLevel.getSelectedItem()).flag;
                                byte id=0;
                                // The spinner value goes through its string form and is cut to a
                                // whole number, e.g. 2048.0 becomes 2048; before any level is
                                // chosen the default spinner gives "0".
                                long mb = (long)Double.parseDouble(sizeText.getValue()+"");

                                 try
                            {
                                 LDData ldData = new LDData(holeData, (byte) level, mb,engine,id);
                                 //use the maximum supported stripe size
                                 byte stripeSizeValue=(byte)(engine.getCurrentAdapter().getInformation().getstripeSizeOptions_MR_CTRL_INFO().getmax());
                                 ldData.setStripeSize(stripeSizeValue);
                                 //set initial state
                                 ldData.setInitState((byte)1);
                                 // Read even when the policy combo is hidden; its first entry,
                                 // Unchanged with flag 0, is selected by default.
                                 int dcPolicy = ((GUIData)diskCachePolicy.getSelectedItem()).flag;
                                 ldData.setDiskCachePolicy( (byte)dcPolicy );
                                 engine.addNewLD(ldData);
                                 // Refreshing shows the disk in the tree and removes space taken
                                 // from the array; the new disk also keeps Accept disabled in
                                 // initRightPart.
                                 refreshArraysWithHoles();
                                 refreshParameters();
                                 refreshLDSummary();
                                 acceptButton.setEnabled(false);

                            }
                            catch( Exception ex )
                            {
                                    // Any exception from building LDData or from addNewLD lands
                                    // here, and nothing is added to the tree.
                                    new CustomMsgBox( getContentPane(),Resource.getString("MSG_INVALID_LDOPTION", "Can not create Virtual Disk : Invalid input parameters for creating Virtual Disk !"));
                                    ex.printStackTrace();
                            }
                }});
                /* LDs having been already attached */
                if( engine.getNewlyCreatedLDs().size() > 0 )
                        acceptButton.setEnabled( false );
                acceptPanel.add( acceptButton );
                panel.add( acceptPanel );
                acceptPanel.setPreferredSize( new Dimension( MainFrame.SCREEN_SIZE.width * 300/ 1024, MainFrame.SCREEN_SIZE.height * 40 / 768 ) );
        }
        public void next()
        {
                // The wizard cannot move on until the engine holds at least one new virtual disk.
                if ( engine.getNewlyCreatedLDs().size() <= 0 )
                {
                        new CustomMsgBox(this,Resource.getString("MSG_NOLD_TEXT",
                        "Please create at least one virtual disk and then proceed to next step !"));
                        return ;
                }
                // Proceed to next step
                this.dispose();
                // This dialog is disposed before the Finish step is opened, so only one wizard
                // step is shown at a time.
                new FinishWizardDialog(engine,false);
        }
        public void back()
        {
                this.dispose();
                // Goes back to the Array Selection step, which is step 1 in getStepNames.
                new ArraySelectionDialog(engine);
        }
        public Object[] getStepNames()
        {
                // Index 2 of this list is Virtual Disk Creation, which matches getStep.
                String[] STEP_NAMES=new String[]{Resource.getString( "MODE_SEL_STEP","Mode Selection" ),
                Resource.getString( "MANUAL_MODE_ARRAY","Array Selection" ),
                Resource.getString( "MANUAL_MODE_LOGICALDRIVE","Virtual Disk Creation" ),
                Resource.getString( "MANUAL_MODE_FINISH","Finish" )};
                return STEP_NAMES;
        }
        public int getStep()
        {
                return 2;
        }
        /**
         * Only the two neighbouring steps are handled; any other step number is ignored.
         */
        public void goToStep(int step )
        {
                if ( step == 1 )
                        back();
                else if ( step == 3 )
                        next();
        }

        private void refreshParameters()
        {
                // Cleared first so an old hole is never used after the selection changes.
                holeData.clear();
                if ( arrayCmb.getSelectedIndex() >= 0 )
                {
                        // The GUIData value set in refreshArraysWithHoles is the ArrayData for
                        // that entry.
                        ArrayData aryData = (ArrayData)((GUIData)arrayCmb.getSelectedItem()).value;
                        holeData.add( new ArrayHoleData( aryData, 0 ) );
                }

                if( holeData.size() <= 0 )
                {
                        initRightPart( false );
                        return;
                }
                try
                {
                        ArrayList aryData = new ArrayList();
                        // The engine is asked about the ArrayData itself, not the ArrayHoleData
                        // held in holeData.
                        aryData.add(((GUIData)arrayCmb.getSelectedItem()).value );

                        possibleRAIDLevelSize=engine.getPossibleRAIDLevelAndSize(aryData);
                        Vector raidLevels = new Vector();
                        // Each allowed level becomes a GUIData whose flag is the level code, so
                        // Accept and the listener can read it back.
                        for( int k = 0; k < possibleRAIDLevelSize.size(); k++ )
                        {
                                RAIDLevelAndSize rdLevelSize = (RAIDLevelAndSize)possibleRAIDLevelSize.get(k);
                                int  level = rdLevelSize.getGUIRAIDLevel();
                                GUIData nd = new GUIData(RAIDLevelString( level ), level );
                                raidLevels.add( nd );
                        }
                        // The old listener is still attached during setModel, but it reads the
                        // field that now holds the new list.
                        rdLevel.setModel( new DefaultComboBoxModel( raidLevels ) );
                        rdLevel.removeItemListener( rdLevelListener );
                        rdLevelListener = new ItemListener(){
                                public void itemStateChanged( ItemEvent e )
                                {
                                        // Index -1 comes from initRightPart, which clears the
                                        // selection before picking a default.
                                        if ( rdLevel.getSelectedIndex() < 0 )
                                                return ;
                                                GUIData nd = (GUIData)rdLevel.getSelectedItem();
                                                for( int i = 0; i < possibleRAIDLevelSize.size(); i++ )
                                                {
                                                        RAIDLevelAndSize rdLevelSize = (RAIDLevelAndSize)possibleRAIDLevelSize.get(i);
                                                        if ( rdLevelSize.getGUIRAIDLevel() == nd.flag )
                                                        {
                                                                // The spinner starts at the largest size and steps
                                                                // by 100, e.g. min 100 and max 5000 give a start of
                                                                // 5000 and a range of 100 to 5000.
                                                                SpinnerNumberModel model
                                                                = new SpinnerNumberModel( rdLevelSize.getMaxSize(), rdLevelSize.getMinSize(), rdLevelSize.getMaxSize(), 100.0 );
                                                                sizeText.setModel(model);
                                                        }
                                                }
                                }
                                };
                        rdLevel.addItemListener( rdLevelListener );
                        // Enabling clears the selection and picks a default level, which fires the
                        // listener above and so gives the spinner its bounds.
                        initRightPart( true );
                        }
                        catch( Exception ex )
                        {
                                // On failure the inputs keep their earlier state and holeData
                                // keeps the chosen hole.
                                new CustomMsgBox( this,Resource.getString("MSG_GETRDLEVELSIZE_FAILED", "Can not get possible RAID level and size : Unknown Exception !" ) );
                                ex.printStackTrace();
                        }
        }
        /**
         * Turns a GUI RAID level code into its label, e.g. 17 gives "RAID 1E" and 65 gives "RAID
         * 10"; a code not listed gives just "RAID " with a trailing space.
         */
        private String RAIDLevelString(int level)
        {
                        String raid = Resource.getString("RAID_TEXT", "RAID")+" ";
                        switch (level)
                        {
                            case 0:
                            return raid+"0";
                            case 1:
                            return raid+"1";
                            case 5:
                            return raid+"5";
                            case 6:
                        return raid+"6";
                            case 17:
                        return raid+"1E";
                            case 65:
                                        return raid+"10";
                            case 69:
                        return raid+"50";
                            case 70:
                        return raid+"60";
                            default:
                            return raid;
                            }
        }

        /**
         * Enables or disables all four property inputs together.
         */
        private void initRightPart(boolean enable)
        {
                rdLevel.setEnabled(enable);
                diskCachePolicy.setEnabled( enable );
                sizeText.setEnabled( enable );
                acceptButton.setEnabled( enable );

                /* LDs having been already attached */
                if( engine.getNewlyCreatedLDs().size() > 0 )
                        acceptButton.setEnabled( false );
                if( enable )
                {
                        // Clearing first makes sure the next select fires an ItemEvent even when
                        // index 0 was already selected, so the size spinner is always reset.
                        rdLevel.setSelectedIndex( -1 );//default null
                        setDefaultRAIDLevel( rdLevel );
                }
        }

        private void refreshLDSummary()
        {
                // Builds a fresh tree: one root, one child per new disk, and under each disk a
                // node per array it uses.
                DefaultMutableTreeNode root = new DefaultMutableTreeNode( new GUIData( Resource.getString( "NEWLD_TEXT", "New Virtual Disks" ), 0 ) );
                ArrayList newLDs = engine.getNewlyCreatedLDs();
                for( int i = 0; i < newLDs.size(); i++ )
                {
                        LDData ldNew = (LDData)newLDs.get( i );
                        // Flag 3 is what makes Reclaim act on this node.
                        DefaultMutableTreeNode ldNd = new DefaultMutableTreeNode( new GUIData( ldNew, 3 ) );
                        ArrayList holeList = ldNew.constituentArrayHoles();
                        for( int j = 0; j < holeList.size(); j++ )
                        {
                                ArrayData data = ((ArrayHoleData)holeList.get(j)).getArrayData();
                                // populateArrayNode comes from the base dialog and builds the
                                // subtree for one array.
                                ldNd.add( populateArrayNode(data) );
                        }
                        root.add(ldNd);
                }
                // A new model clears any selection, so Reclaim is disabled again by the selection
                // listener.
                ldTreeView.setModel( new DefaultTreeModel( root ) );
                expandTree( ldTreeView );
        }

        public void refreshSplitPane(  )
        {
                if ( split != null )
                {
                        arrayHolderScrollPane.validate();
                        split.validate();
                        // A location of -1 makes the divider follow the preferred sizes of both
                        // sides.
                        split.setDividerLocation( -1 );
                }
        }

        public void setDefaultRAIDLevel( JComboBox combo )
        {

                // Selecting index 0 first gives a default when no later entry matches.
                if ( combo.getItemCount() > 0 )
                {
                           combo.setSelectedIndex( 0 );
                }
                // prefer RAID 5 or RAID 1 when offered
                for ( int i = 1; i < combo.getItemCount(); i++ )
                {
                        // The first match from index 1 wins, e.g. levels [0, 1, 5] pick index 1
                        // and stop there; the entry at index 0 is left as already selected.
                        GUIData data = (GUIData)combo.getItemAt( i );
                        if ( data.flag == 5 || data.flag == 1 )
                        {
                                combo.setSelectedIndex( i );
                                break;
                        }
                }
        }
        /***************************************************************************
         *
         * This functions returns status for this Dialog
         *
         ***************************************************************************/
        public String getStatus()
        {
                // The HTML text is the help line the wizard shows for this step.
                return Resource.getString( "MSG_STATUS_IR_MANUALVDCREATE",  "<html>Select one Array from the top left panel, change the various properties and press accept to create a virtual disk.To undo creation of virtual disk, select the virtual disk and press reclaim</html>");

        }


}
