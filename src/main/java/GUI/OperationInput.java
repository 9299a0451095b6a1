/*
 * Asks the user for the input that certain operations need, and on acceptance stores it as the
 * operation's parameter. The ask method picks a dialog from the helper type and the opcode. The
 * dialogs for controller rates, patrol read and virtual disk properties work the same way: they
 * read the current byte image of the device's properties, preload the widgets from it, patch only
 * the edited bytes and set a rebuilt properties object as the parameter. The helpers form, choice,
 * value and number provide the shared labelled OK/Cancel panel and the mapping between combo-box
 * indexes and stored values.
 */
package GUI;

import GUIHelper.AdapterHelper;
import GUIHelper.ArrayHelper;
import GUIHelper.GUIHelperInterface;

import RalviNex.LibraryAPI.StoreLib.MR_CTRL_PROP;
import RalviNex.LibraryAPI.StoreLib.MR_LD_PROPERTIES;
import RalviNex.LibraryAPI.StoreLib.MR_PR_PROPERTIES;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASLogical.SASLogicalDrive;

import Services.NetworkToJavaConverter;

import Utils.CustomMsgBox;
import Utils.Resource;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;

/**
 * Asks the input of the operations whose parameter is Boolean.TRUE and makes it their parameter.
 */
class OperationInput {

    /**
     * Each policy array holds the values behind one combo box, in the order of its texts. The
     * read, write and IO values are bit patterns within the masks 0x0C, 0x13 and 0x60 of cache
     * byte 20.
     */
    private static final int[] READ_POLICIES = {0, 4, 12};
    private static final int[] WRITE_POLICIES = {0, 1, 2, 16};
    private static final int[] IO_POLICIES = {0, 96};
    /**
     * The access and disk cache values are stored whole in bytes 22 and 23.
     */
    private static final int[] ACCESS_POLICIES = {0, 2, 3};
    private static final int[] DISK_CACHE_POLICIES = {0, 1, 2};

    /**
     * @return false when the user cancelled or the current settings could not be read
     */
    static boolean ask(Component parent, GUIHelperInterface helper, OperationDetails op) {
        try {
            // Builds one key from the helper type (hundreds) and the opcode (below 100). For
            // example, type 3 with opcode 9 gives 309, the initialization choice. Any pair not
            // listed returns false without setting a parameter.
            switch (helper.getType() * 100 + op.getOpcode()) {
                case 103:
                    JFileChooser chooser = new JFileChooser();
                    if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
                        return false;
                    }
                    // The parameter is the chosen file's path as a String.
                    op.setParameter(chooser.getSelectedFile().getPath());
                    return true;
                case 102:
                    // The casts assume the helper of that type holds this device class; a mismatch
                    // throws and ends in the catch below.
                    return askTaskRates(parent, (SASAdapter) helper.getDeviceObject(), op);
                case 116:
                    return askPatrolRead(parent, (SASAdapter) helper.getDeviceObject(), op);
                case 203:
                    return askMissingDrive(parent, (AdapterHelper) helper.getParent(), op);
                case 211:
                    return askArrays(parent, (AdapterHelper) helper.getParent(), op);
                case 302:
                    return askVirtualDiskProperties(parent, (SASLogicalDrive) helper.getDeviceObject(), op);
                case 309:
                    // Fast maps to 0 and Full to 1. Fast is preselected.
                    JComboBox kind = choice("INIT_TYPE_", new String[] {"Fast Initialization", "Full Initialization"},
                            new int[] {0, 1}, 0);
                    if (!form(parent, op, new String[] {"INIT_TYPE_TEXT", "Initialization"}, new JComponent[] {kind})) {
                        return false;
                    }
                    op.setParameter(Integer.valueOf(value(kind)));
                    return true;
                default:
                    return false;
            }
        } catch (Exception ex) {
            // Every failure, including a failed read of current settings or a bad cast, is
            // printed, shown to the user with the exception text, and reported as false.
            ex.printStackTrace();
            new CustomMsgBox(Resource.getString("MSG_READ_SETTINGS_FAILED", "Can not read the current settings : ") + ex);
            return false;
        }
    }

    /**
     * Rebuild, patrol read, BGI, check consistency and reconstruction rates (bytes 4 to 8 of MR_CTRL_PROP).
     */
    private static boolean askTaskRates(Component parent, SASAdapter adapter, OperationDetails op) throws Exception {
        // Opcode 1 with a null parameter asks the adapter for its controller properties.
        // fireOperation leaves them in the same object as an MR_CTRL_PROP.
        OperationDetails get = new OperationDetails(1, null);
        adapter.fireOperation(get);
        byte[] image = ((MR_CTRL_PROP) get.getParam()).getByteArray();
        JComponent[] rates = new JComponent[5];
        for (int i = 0; i < rates.length; i++) {
            // The mask reads the byte as unsigned, 0..255; the spinner then limits edits to
            // 0..100. Spinner i edits byte 4 + i, in the label order below.
            rates[i] = new JSpinner(new SpinnerNumberModel(image[4 + i] & 0xFF, 0, 100, 1));
        }
        if (!form(parent, op, new String[] {"PROPERTY_REBUILDRATE_TEXT", "Rebuild Rate",
                "PROPERTY_PATROLREADRATE_TEXT", "Patrol Read Rate", "PROPERTY_BGIRATE_TEXT", "BGI Rate",
                "PROPERTY_CCRATE_TEXT", "Consistency Check Rate", "PROPERTY_RECONRATE_TEXT", "Reconstruction Rate"}, rates)) {
            return false;
        }
        for (int i = 0; i < rates.length; i++) {
            // Values of 100 or less fit in a byte unchanged. All other bytes of the image keep
            // their current values.
            image[4 + i] = (byte) number(rates[i]);
        }
        op.setParameter(new MR_CTRL_PROP(image, 0));
        return true;
    }

    private static boolean askPatrolRead(Component parent, SASAdapter adapter, OperationDetails op) throws Exception {
        MR_PR_PROPERTIES current = adapter.getPatrolReadProperties();
        byte[] image = current.getByteArray();
        // If the current mode is not 0, 1 or 2, choice leaves the first item, Automatic, selected.
        JComboBox mode = choice("PR_MODE_", new String[] {"Automatic", "Manual", "Disabled"}, new int[] {0, 1, 2},
                current.getopMode());
        JSpinner maxPD = new JSpinner(new SpinnerNumberModel(current.getmaxPD(), 0, 255, 1));
        // The stored frequency is divided down to whole hours, with at least 1 because of the
        // spinner minimum. For example, 604800 shows as 168. A value under 3600, including 0,
        // shows as 1 and is written back as 3600 on OK.
        JSpinner hours = new JSpinner(new SpinnerNumberModel(Math.max(1, current.getexecFreq() / 3600), 1, 8760, 1));
        if (!form(parent, op, new String[] {"PR_MODE_TEXT", "Operation Mode", "PR_MAXPD_TEXT",
                "Drives patrolled at a time", "PR_EXECFREQ_TEXT", "Hours between runs"},
                new JComponent[] {mode, maxPD, hours})) {
            return false;
        }
        // Byte 0 holds the mode, byte 1 the drive count, and the int at offset 140 the frequency
        // in seconds. The largest value, 8760 * 3600 = 31536000, fits in an int.
        image[0] = (byte) value(mode);
        image[1] = (byte) number(maxPD);
        NetworkToJavaConverter.intToByteArray(number(hours) * 3600, image, 140);
        op.setParameter(new MR_PR_PROPERTIES(image, 0));
        return true;
    }

    /**
     * Name, cache policies (read, write, IO bits of the default cache policy at byte 20), access
     * policy (byte 22) and disk cache policy (byte 23) of MR_LD_PROPERTIES.
     */
    private static boolean askVirtualDiskProperties(Component parent, SASLogicalDrive ld, OperationDetails op) {
        byte[] image = ld.getInformation().getldConfig().getproperties().getByteArray();
        // One byte holds three policies. For example, 0x65 gives read 0x65 & 0x0C = 4 (Read Ahead
        // Always), write 0x65 & 0x13 = 1 (Write Back) and IO 0x65 & 0x60 = 96 (Cached IO).
        int cache = image[20] & 0xFF;
        // The name occupies the 16 bytes 4..19 and is shown with its zero padding trimmed.
        JTextField name = new JTextField(Resource.zeroTrim(Arrays.copyOfRange(image, 4, 20)), 15);
        JComboBox read = choice("READ_POLICY_", new String[] {"No Read Ahead", "Read Ahead Always",
            "Adaptive Read Ahead"}, READ_POLICIES, cache & 0x0C);
        JComboBox write = choice("WRITE_POLICY_", new String[] {"Write Through", "Write Back", "Write Adaptive",
            "Write cache"}, WRITE_POLICIES, cache & 0x13);
        JComboBox io = choice("IO_POLICY_", new String[] {"Direct IO", "Cached IO"}, IO_POLICIES, cache & 0x60);
        JComboBox accessPolicy = choice("ACCESS_POLICY_", new String[] {"Read Write", "Read Only", "Blocked"},
                ACCESS_POLICIES, image[22]);
        JComboBox diskCache = choice("DISK_CACHE_", new String[] {"Unchanged", "Enable", "Disable"},
                DISK_CACHE_POLICIES, image[23]);
        if (!form(parent, op, new String[] {"PROPERTY_LDRIVENAME_TEXT", "Name", "PROPERTY_READPOLICY_TEXT",
                "Read Policy", "PROPERTY_DEFWRITEPOLICY_TEXT", "Default Write Policy", "PROPERTY_IOPOLICY_TEXT",
                "IO Policy", "PROPERTY_ACCESSPOLICY_TEXT", "Access Policy", "PROPERTY_DISKCACHEPOLICY_TEXT",
                "Disk Cache Policy"}, new JComponent[] {name, read, write, io, accessPolicy, diskCache})) {
            return false;
        }
        // The name bytes use the platform default charset. The field is cleared first so that no
        // part of a longer old name remains. At most 15 bytes are copied, so byte 19 stays zero.
        byte[] text = name.getText().trim().getBytes();
        Arrays.fill(image, 4, 20, (byte) 0);
        System.arraycopy(text, 0, image, 4, Math.min(text.length, 15));
        // The OR of the three chosen values replaces the whole byte, so the bit 0x80, outside all
        // three masks, ends up cleared.
        image[20] = (byte) (value(read) | value(write) | value(io));
        image[22] = (byte) value(accessPolicy);
        image[23] = (byte) value(diskCache);
        op.setParameter(new MR_LD_PROPERTIES(image, 0));
        return true;
    }

    /**
     * The missing drive (array and row) that the drive replaces.
     */
    private static boolean askMissingDrive(Component parent, AdapterHelper adapter, OperationDetails op) {
        ArrayHelper[] arrays = adapter.getArrays();
        // items and slots grow in step, so the index of the chosen combo item is also the index of
        // its {array ID, row} pair in slots.
        ArrayList items = new ArrayList();
        ArrayList slots = new ArrayList();
        for (int i = 0; i < arrays.length; i++) {
            ArrayList rows = arrays[i].getMissingRows();
            for (int r = 0; r < rows.size(); r++) {
                items.add(arrays[i].getText() + ", " + Resource.getString("ROW_TEXT", "Row") + " " + rows.get(r));
                slots.add(new short[] {arrays[i].getDeviceObject().getID(), ((Integer) rows.get(r)).shortValue()});
            }
        }
        // When no array has a missing row, the user is told so and no parameter is set.
        if (items.isEmpty()) {
            new CustomMsgBox(Resource.getString("MSG_NO_MISSING_DRIVE", "No array misses a drive"));
            return false;
        }
        JComboBox slot = new JComboBox(items.toArray());
        if (!form(parent, op, new String[] {"MISSING_DRIVE_TEXT", "Missing drive"}, new JComponent[] {slot})) {
            return false;
        }
        // The parameter is a short[] of the array's ID and the row number.
        op.setParameter(slots.get(slot.getSelectedIndex()));
        return true;
    }

    /**
     * The arrays a dedicated hot spare serves.
     */
    private static boolean askArrays(Component parent, AdapterHelper adapter, OperationDetails op) {
        JList list = new JList(adapter.getArrays());
        // Any set of arrays may be selected, including none.
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        list.setVisibleRowCount(6);
        if (!form(parent, op, new String[] {"ARRAYS_TEXT", "Arrays"}, new JComponent[] {new JScrollPane(list)})) {
            return false;
        }
        List chosen = list.getSelectedValuesList();
        Object[] param = new Object[chosen.size()];
        for (int i = 0; i < param.length; i++) {
            param[i] = ((ArrayHelper) chosen.get(i)).getDeviceObject();
        }
        // With nothing selected, an empty array is still set as the parameter, but the method
        // returns false.
        op.setParameter(param);
        return param.length > 0;
    }

    /**
     * Shows the fields with their labels (pairs of resource key and default text) and answers
     * whether the user accepted them.
     */
    private static boolean form(Component parent, OperationDetails op, String[] labels, JComponent[] fields) {
        // A two-column grid has as many rows as there are fields: the label on the left and the
        // field on the right.
        JPanel panel = new JPanel(new GridLayout(0, 2, 8, 4));
        for (int i = 0; i < fields.length; i++) {
            // labels holds two entries for each field, at 2 * i and 2 * i + 1, so it needs twice
            // as many entries as fields.
            panel.add(new JLabel(Resource.getString(labels[2 * i], labels[2 * i + 1])));
            panel.add(fields[i]);
        }
        // The dialog title is the operation's name. Cancel and closing the dialog both give false.
        return JOptionPane.showConfirmDialog(parent, panel, op.getName(), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
    }

    /**
     * A combo box of the texts (resource keys keyPrefix + index) standing for the values, showing the current one.
     */
    private static JComboBox choice(String keyPrefix, String[] texts, int[] values, int current) {
        String[] items = new String[texts.length];
        for (int i = 0; i < texts.length; i++) {
            items[i] = Resource.getString(keyPrefix + i, texts[i]);
        }
        // A new JComboBox selects its first item, so that item stays selected when current matches
        // no value.
        JComboBox box = new JComboBox(items);
        // The values array is kept on the box so that value() can map the selected index back
        // without a separate table. texts and values must have the same length.
        box.putClientProperty("values", values);
        for (int i = 0; i < values.length; i++) {
            if (values[i] == current) {
                box.setSelectedIndex(i);
            }
        }
        return box;
    }

    private static int value(JComboBox box) {
        // Returns the stored value at the selected index. For example, index 2 of READ_POLICIES
        // gives 12.
        return ((int[]) box.getClientProperty("values"))[box.getSelectedIndex()];
    }

    private static int number(JComponent spinner) {
        // The field must be a JSpinner; its Number value is truncated to an int.
        return ((Number) ((JSpinner) spinner).getValue()).intValue();
    }
}
