/*
 * Looks up localized strings by key from a resource bundle tied to this class; the key annotation
 * links keys to the messages bundle.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

/**
 * Localization.
 */
public final class Messages {
    private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

    private Messages() {
    }

    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.timeseries.table.messages") String key) {
        return BUNDLE.getString(key);
    }
}
