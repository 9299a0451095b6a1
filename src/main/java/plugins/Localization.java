package plugins;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Log messages in the language a listener asked for, from the bundle plugins.LogMessages
 * (the base bundle is English).
 */
public class Localization {

  private final static String BUNDLE_NAME = "plugins.LogMessages";
  private ResourceBundle bundle;

  public Localization(String languageHint, String countryCode) {
    // The hints are trimmed before the Locale is built. ResourceBundle falls back to the nearest
    // bundle, down to the base one.
    bundle = ResourceBundle.getBundle(BUNDLE_NAME, new Locale(languageHint.trim(), countryCode.trim()));
  }

  public String getLanguage() {
    String language = bundle.getLocale().getLanguage();
    // The base bundle's locale has an empty language, which is reported as "en".
    return language.length() == 0 ? "en" : language;
  }

  /**
   * @throws java.util.MissingResourceException for an unknown message id
   */
  public String getLocalizedString(String messageId, Object[] params) {
    // The message is a MessageFormat pattern: {0}, {1}… take params, and a single quote starts
    // quoted text.
    return MessageFormat.format(bundle.getString(messageId), params);
  }
}
