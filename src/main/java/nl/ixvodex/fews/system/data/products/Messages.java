/*
 * Looks up display strings for this package in a resource bundle that is loaded once for the
 * default locale; a key the bundle lacks comes back as the key text itself instead of failing.
 */
package nl.ixvodex.fews.system.data.products;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public final class Messages {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("nl.ixvodex.fews.system.data.products.messages", Locale.getDefault());

    private Messages(){}

    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.system.data.products.messages") String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

}
