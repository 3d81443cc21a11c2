/*
 * Looks up localized text by key in the OperationType resource bundle. The bundle is loaded once
 * for the default locale when the class is initialized. A missing key returns the key itself; for
 * example, get("foo") with no entry returns "foo".
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public final class Messages {

    /**
     * If the bundle itself cannot be found, getBundle throws during class initialization.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(
            "nl.ixvodex.fews.system.data.config.region.OperationType",
            Locale.getDefault());

    private Messages() {
    }

    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.system.data.config.region.OperationType") final String key) {
        try {
            return BUNDLE.getString(key);
        } catch (final MissingResourceException e) {
            return key;
        }
    }
}
