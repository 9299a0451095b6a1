/*
 * Shows modal option-pane dialogs, each titled from resources. Every dialog gets its owner from
 * owner, which falls back to the window that has keyboard focus when no parent is given. If no
 * window is active, that owner is null.
 */
package Utils;

import KernelExceptions.VKOperationFailedException;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;

/**
 * The console's message, confirmation and error dialogs. Without a parent they belong to the
 * active window.
 */
public class CustomMsgBox {

    public CustomMsgBox(String message) {
        this(null, message);
    }

    /**
     * Constructing the object is what shows the information dialog; the constructor returns once
     * the dialog is closed.
     */
    public CustomMsgBox(Component parent, String message) {
        JOptionPane.showMessageDialog(owner(parent), message, title(), JOptionPane.INFORMATION_MESSAGE);
    }

    public static boolean confirm(String message) {
        return confirm(null, message, JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * @param messageType a JOptionPane message type (2 = warning)
     */
    public static boolean confirm(String message, int messageType) {
        return confirm(null, message, messageType);
    }

    public static boolean confirm(Component parent, String message) {
        return confirm(parent, message, JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * Only a Yes answer counts, so No or closing the dialog give false.
     */
    private static boolean confirm(Component parent, String message, int messageType) {
        return JOptionPane.showConfirmDialog(owner(parent), message, title(),
                JOptionPane.YES_NO_OPTION, messageType) == JOptionPane.YES_OPTION;
    }

    public static void errorMsg(VKOperationFailedException ex) {
        // The detail is left out when null. For example, error code 255 with detail "busy" shows
        // the resource text, then 0xff (busy).
        String detail = (ex.getDetail() == null) ? "" : " (" + ex.getDetail() + ")";
        JOptionPane.showMessageDialog(owner(null),
                Resource.getString("MSG_OPERATION_FAILED", "Operation failed : Error Code : ")
                + "0x" + Integer.toHexString(ex.GetErrorCode()) + detail,
                title(), JOptionPane.ERROR_MESSAGE);
    }

    private static Component owner(Component parent) {
        if (parent != null) {
            return parent;
        }
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    }

    private static String title() {
        return Resource.getString("MSGBOX_TITLE", "Vivaldi RAID Storage Manager");
    }
}
