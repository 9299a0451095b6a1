/*
 * Starts the console, either through a login dialog or directly with a pass key taken from the
 * command line. Both paths obtain a kernel for the framework address, take the first server it
 * reports and end in openMainScreen, which registers for events and shows MainFrame. The kernel
 * and main window are kept in static fields so that shutdown can log out, destroy the kernel and
 * exit the process from any path. Login errors are turned into display text by errorText.
 */
package GUI;

import KernelExceptions.VKOperationFailedException;

import RalviNex.RalviNex;
import RalviNex.SASServer;

import Utils.Resource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The console's start: the login to the server of a framework (its address, empty for this
 * machine), with full or view-only access, or with a pass key given by an external launcher.
 * After the login it registers for the controllers' events and opens the main window.
 * <pre>
 * java GUI.VivaldiStartupDialog [-address HOST] [-passkey KEY] [-viewonly]
 * </pre>
 * The OEM type is the system property vivaldi.oem (default 0).
 */
public class VivaldiStartupDialog extends JDialog implements ActionListener {

    /**
     * Read once when the class loads. Integer.getInteger falls back to 0 when the property is
     * missing or not a number.
     */
    public static int OEM_TYPE = Integer.getInteger("vivaldi.oem", 0).intValue();

    /**
     * Set by openMainScreen and used by shutdown to log out.
     */
    public static MainFrame mainScreen = null;

    /**
     * Holds the kernel from the last getServer call; shutdown destroys it and getFrameworkAddress
     * reads it.
     */
    private static RalviNex kernel = null;

    private JTextField address = new JTextField(18);
    private JTextField user = new JTextField(18);
    private JPasswordField password = new JPasswordField(18);
    /**
     * Index 0 is full access and index 1 is view only. actionPerformed passes the selected index
     * as the access mode byte.
     */
    private JComboBox access = new JComboBox(new String[] {
        Resource.getString("ACCESS_FULL", "Full Access"),
        Resource.getString("ACCESS_VIEWONLY", "View Only")});
    private JLabel message = new JLabel(" ");

    public VivaldiStartupDialog(String frameworkAddress) {
        // A non-modal dialog with no owner window.
        super((Frame) null, Resource.getString("LOGIN_TITLE", "Vivaldi RAID Storage Manager - Login"), false);
        address.setText((frameworkAddress == null) ? "" : frameworkAddress);
        JPanel form = new JPanel(new GridLayout(0, 2, 8, 6));
        form.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        form.add(new JLabel(Resource.getString("LOGIN_ADDRESS", "Framework address (empty: this machine)")));
        form.add(address);
        form.add(new JLabel(Resource.getString("LOGIN_USER", "User name")));
        form.add(user);
        form.add(new JLabel(Resource.getString("LOGIN_PASSWORD", "Password")));
        form.add(password);
        form.add(new JLabel(Resource.getString("LOGIN_ACCESS", "Access mode")));
        form.add(access);
        message.setForeground(Color.RED);
        message.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 12));

        JButton login = new JButton(Resource.getString("LOGIN_BUTTON", "Login"));
        login.addActionListener(this);
        JButton exit = new JButton(Resource.getString("EXIT_BUTTON", "Exit"));
        exit.setActionCommand("exit");
        exit.addActionListener(this);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(login);
        buttons.add(exit);
        JPanel south = new JPanel(new BorderLayout());
        south.add(message, BorderLayout.CENTER);
        south.add(buttons, BorderLayout.SOUTH);

        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(login);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Closing the login window ends the whole process with code 0, not only the dialog.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                shutdown(0);
            }
        });
        pack();
        setLocationRelativeTo(null);
    }

    public void actionPerformed(ActionEvent e) {
        // Only the Exit button has an action command set. The Login button's command is its label,
        // and the Enter key triggers it as the default button, so every other action is a login.
        if ("exit".equals(e.getActionCommand())) {
            shutdown(0);
            return;
        }
        // Login runs on the event thread, so the wait cursor shows for the whole blocking call.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        String error = login(address.getText(), user.getText(), new String(password.getPassword()),
                (byte) access.getSelectedIndex());
        setCursor(Cursor.getDefaultCursor());
        // On success the main window is already open and only the dialog goes away. On failure the
        // dialog stays open, shows the error, clears the password and repacks to fit the message.
        if (error == null) {
            dispose();
        } else {
            message.setText(error);
            password.setText("");
            pack();
        }
    }

    /**
     * Logs in and opens the main window.
     *
     * @return null when logged in, else the error to show
     */
    public String login(String frameworkAddress, String userName, String pass, byte accessMode) {
        try {
            // Either step can fail; on any failure no main window is opened.
            SASServer server = getServer(frameworkAddress);
            server.login(userName, pass, accessMode);
            openMainScreen(server);
            return null;
        } catch (VKOperationFailedException ex) {
            return errorText(ex);
        } catch (Exception ex) {
            return Resource.getString("MSG_NO_FRAMEWORK", "Can not reach the framework : ") + ex;
        }
    }

    /**
     * The first server of the framework at the address (empty: this machine); a kernel for
     * another framework (error 4124) is given up.
     */
    private static SASServer getServer(String frameworkAddress) throws Exception {
        // A null or blank address becomes a null IP, meaning this machine. Any other address is
        // trimmed.
        String ip = (frameworkAddress == null || frameworkAddress.trim().length() == 0)
                ? null : frameworkAddress.trim();
        try {
            kernel = RalviNex.getInstance(ip);
        } catch (VKOperationFailedException ex) {
            // Only error 4124 is handled here: the existing kernel is destroyed and creation is
            // tried once more. Every other code, and a second failure, goes to the caller.
            if (ex.GetErrorCode() != 4124) {
                throw ex;
            }
            RalviNex.getInstance().destroyKernel();
            kernel = RalviNex.getInstance(ip);
        }
        SASServer[] servers = kernel.queryServerList();
        // A framework with no servers is reported as error 4096.
        if (servers.length == 0) {
            throw new VKOperationFailedException(4096);
        }
        return servers[0];
    }

    public static String getFrameworkAddress() {
        return (kernel == null) ? null : kernel.getDefaultFrameworkIP();
    }

    /**
     * Maps the known login codes to localized text, each with its code appended. Unknown codes get
     * the generic login error with the code.
     */
    public static String errorText(VKOperationFailedException ex) {
        switch (ex.GetErrorCode()) {
            case 4122:
                return Resource.getString("MSG_LOGIN_FAILED", "Wrong user name or password") + " (4122)";
            case 4101:
                return Resource.getString("MSG_FULLACCESS_HELD", "Full access is held by another console")
                        + " (" + ex.getDetail() + ", 4101)";
            case 4096:
                // 4096 counts as the view-only case only when its detail is a Number. Otherwise
                // the code falls through to the generic message.
                if (ex.getDetail() instanceof Number) {
                    return Resource.getString("MSG_VIEWONLY_USER", "This user may log in with view only access")
                            + " (4096)";
                }
                // fall through
            default:
                return Resource.getString("MSG_LOGIN_ERROR", "Login failed : Error Code : ") + ex.GetErrorCode();
        }
    }

    private static void openMainScreen(SASServer server) {
        // Registration for events happens before the main window is built.
        server.RegistrationCommandForAEN();
        mainScreen = new MainFrame(server);
        mainScreen.setVisible(true);
    }

    /**
     * Leaves the server and the framework and ends the console.
     */
    public static void shutdown(int exitCode) {
        // Each step is skipped if that object was never created, so shutdown also works before any
        // login.
        if (mainScreen != null) {
            mainScreen.logout();
        }
        if (kernel != null) {
            kernel.destroyKernel();
        }
        System.exit(exitCode);
    }

    public static void main(String[] args) {
        String frameworkAddress = null;
        String passKey = null;
        byte accessMode = SASServer.FULL_ACCESS;
        // Options may come in any order. A flag missing its value and any unknown argument are
        // ignored, and a repeated option keeps its last value.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-address") && i + 1 < args.length) {
                frameworkAddress = args[++i];
            } else if (args[i].equals("-passkey") && i + 1 < args.length) {
                passKey = args[++i];
            } else if (args[i].equals("-viewonly")) {
                accessMode = SASServer.VIEW_ONLY_ACCESS;
            }
        }
        // A pass key skips the login dialog. Any failure prints the cause and exits with the
        // external-launch failure code.
        if (passKey != null) {
            try {
                SASServer server = getServer(frameworkAddress);
                server.validatePassKey(passKey, accessMode);
                openMainScreen(server);
            } catch (Exception ex) {
                System.err.println("External launch: authentication failed: " + ex);
                shutdown(SASServer.EXTERNAL_LUNCH_AUTHENTICATION_FAILURE);
            }
            return;
        }
        // A final copy is needed for use inside the anonymous Runnable.
        final String initialAddress = frameworkAddress;
        // The dialog is created and shown on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new VivaldiStartupDialog(initialAddress).setVisible(true);
            }
        });
    }
}
