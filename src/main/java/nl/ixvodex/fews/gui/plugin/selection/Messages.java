/*
 * Looks up localised strings for this package by key from a bundle resolved relative to the
 * Messages class.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

/**
 * Provides access to the messages in messages.properties.
 */
public final class Messages {

    private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

    private Messages() {
    }

    /**
     * The PropertyKey annotation lets the IDE check that the key exists in the selection messages
     * bundle.
     */
    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.selection.messages") String key) {
        return BUNDLE.getString(key);
    }

}
