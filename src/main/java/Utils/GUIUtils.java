package Utils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import Wizard.ConfigWizard.GUIData;

/**
 * Helpers of the configuration wizard's forms, whose combo box items are GUIData
 * (a value and its public int flag).
 */
public class GUIUtils {

    /**
     * Selects the item whose flag is the given value.
     */
    public static void setDefaultValueToJComboBoxFromGUIData(JComboBox box, int value) {
        for (int i = 0; i < box.getItemCount(); i++) {
            // Every item must be a GUIData or the cast fails. When no flag matches, the selection
            // is left as it was.
            if (((GUIData) box.getItemAt(i)).flag == value) {
                box.setSelectedIndex(i);
                return;
            }
        }
    }

    public static void setDefaultValueToJCheckboxFromGUIData(JCheckBox box, boolean value) {
        // The value is taken directly.
        box.setSelected(value);
    }

    /**
     * Keeps the tool tip equal to the selected item, whose text may be wider than the box.
     */
    public static void addItemListeningToolTip(final JComboBox box) {
        // Set once now, because the listener only fires on later changes. An empty box shows
        // "null".
        box.setToolTipText(String.valueOf(box.getSelectedItem()));
        box.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                box.setToolTipText(String.valueOf(box.getSelectedItem()));
            }
        });
    }
}
