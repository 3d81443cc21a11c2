/*
 * Gives typed access to the localized texts of the samples plugin, read from one message bundle
 * that this class loads once.
 */
package nl.ixvodex.fews.gui.plugin.samples;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public final class Messages {

    private static final MessageResourceBundle BUNDLE =
            new MessageResourceBundle(Messages.class);

    private Messages() {
    }

    /**
     * The annotation lets the IDE check that the key exists in the named bundle.
     */
    public static String get(@PropertyKey(resourceBundle =
    "nl.ixvodex.fews.gui.plugin.samples.messages") String key) {
        return BUNDLE.getString(key);
    }

}
