/*
 * Looks up localized strings for the event plugin from a MessageResourceBundle built from this
 * class. The PropertyKey annotation names the messages bundle so tooling can check keys.
 */
package nl.ixvodex.fews.gui.plugin.event;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public final class Messages {

    private final static MessageResourceBundle BUNDLE =
            new MessageResourceBundle(Messages.class);

    private Messages() {
        // Prevent instantiation.
    }

    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.event.messages") String propertyKey) {
        return BUNDLE.getString(propertyKey);
    }
}
