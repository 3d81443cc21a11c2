/*
 * Returns localized what-if plugin strings by key from the bundle tied to this class; the
 * annotation names that bundle for key checks.
 */
package nl.ixvodex.fews.gui.plugin.whatif;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public class Messages {

    private Messages() {
    }

    private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.whatif.messages") String key) {
        return BUNDLE.getString(key);
    }
}
