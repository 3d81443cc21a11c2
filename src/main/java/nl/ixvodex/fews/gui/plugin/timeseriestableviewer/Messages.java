package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

/**
 * Strongly-typed access to the messages of this package.
 * The PropertyKey annotation lets the IDE check that a key exists
 * in the base language file.
 */
@SuppressWarnings({"nls"})
public final class Messages {

    // The bundle is resolved relative to this class, so the message files belong to this package.
    private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

    private Messages() {
    }

    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.timeseriestableviewer.messages") String key) {
        return BUNDLE.getString(key);
    }
}
