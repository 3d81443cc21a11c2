/*
 * Looks up localized text by key from the resource bundle linked to this class. The annotation
 * lets tools check keys against the named bundle.
 */
package nl.ixvodex.fews.configmanagement;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public final class Messages {
    private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

    private Messages() {
    }

    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.configmanagement.messages") final String key) {
        return BUNDLE.getString(key);
    }

}
