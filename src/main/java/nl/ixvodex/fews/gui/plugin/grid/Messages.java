/*
 * Returns localized strings by key from the message bundle tied to this class; the annotation lets
 * tools check keys against the messages bundle.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public final class Messages {

    private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

    private Messages() {
    }

    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.grid.messages") String key) {
        return BUNDLE.getString(key);
    }
}
