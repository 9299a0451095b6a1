package Utils;

import GUI.VivaldiStartupDialog;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The console's texts. A text is looked up by its key in the optional resource bundle
 * Utils.GUIResources (GUIResources_xx.properties on the class path); without the bundle or the
 * key the default text given by the caller is used.
 */
public class Resource {

    /**
     * Loaded once, when the class is initialised. A missing bundle leaves null, and every lookup
     * then returns the default text.
     */
    private static ResourceBundle bundle = loadBundle();

    private static ResourceBundle loadBundle() {
        try {
            return ResourceBundle.getBundle("Utils.GUIResources");
        } catch (MissingResourceException ex) {
            return null;
        }
    }

    public static String getString(String key, String defaultText) {
        // A null key, or a key missing from the bundle, also returns the default text.
        if (bundle != null && key != null) {
            try {
                return bundle.getString(key);
            } catch (MissingResourceException ex) {
            }
        }
        return defaultText;
    }

    /**
     * The text of a zero-padded C string.
     */
    public static String zeroTrim(byte[] text) {
        if (text == null) {
            return "";
        }
        int length = 0;
        // Stops at the first zero byte or at the end of the array; a null array gives "".
        while (length < text.length && text[length] != 0) {
            length++;
        }
        return new String(text, 0, length).trim();
    }

    /**
     * Virtual disk names are plain ASCII; the OEM console (OEM type 2561) shows them only
     * with an English locale.
     */
    public static boolean isLocaleSupportedForOEM() {
        // Always true unless the OEM type is 2561.
        return VivaldiStartupDialog.OEM_TYPE != 2561
                || Locale.getDefault().getLanguage().equals("en");
    }
}
