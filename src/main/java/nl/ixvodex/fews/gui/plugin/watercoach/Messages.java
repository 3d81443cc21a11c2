package nl.ixvodex.fews.gui.plugin.watercoach;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

/**
 * Provides an interface to the <code>messages.properties</code> properties file stored in this package.
 *
 * @see messages.properties
 */
public final class Messages {
    /**
     * Created once when the class loads and shared by every lookup.
     */
    private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

    private Messages() {
    }

    /**
     * The annotation lets tooling check the key against the watercoach messages bundle.
     */
    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.watercoach.messages") String key) {
        return BUNDLE.getString(key);
    }
}
