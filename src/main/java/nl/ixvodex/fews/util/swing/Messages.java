/*
 * Supplies this package's code with localised strings by key.
 */
package nl.ixvodex.fews.util.swing;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

/**
 * The <code>Messages</code> class holds localisable messages for this package
 */
public final class Messages {

    private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

    private Messages() {
    }

    /**
     * The PropertyKey annotation lets tooling check each key against the named messages bundle.
     */
    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.util.swing.messages") String key) {
        return BUNDLE.getString(key);
    }

}
