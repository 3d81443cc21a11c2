package nl.ixvodex.fews.gui;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

/**
 * Localized messages.
 */
public final class Messages {
    /**
     * Keys are resolved against this class's message bundle.
     */
    private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

    private Messages() {}

    /**
     * Through the PropertyKey annotation, the IDE checks keys against the
     * nl.ixvodex.fews.gui.messages bundle.
     */
    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.messages") String key) {
        return BUNDLE.getString(key);
    }
}
