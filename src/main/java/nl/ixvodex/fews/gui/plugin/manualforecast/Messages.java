/*
 * Looks up localized strings for the manual forecast plugin from a message bundle loaded for this
 * class; the annotation lets tools check keys against the messages bundle.
 */
package nl.ixvodex.fews.gui.plugin.manualforecast;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public final class Messages {
    private static final MessageResourceBundle BUNDLE =
        new MessageResourceBundle(Messages.class);

    private Messages() {
    }

    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.manualforecast.messages") String key) {
        return BUNDLE.getString(key);
    }
}
