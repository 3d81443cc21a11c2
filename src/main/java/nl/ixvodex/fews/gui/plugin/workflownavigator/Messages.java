/*
 * Looks up localized strings for this package from the messages resource bundle named in the key
 * annotation.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public final class Messages {
    private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

    private Messages() {
    }

    /**
     * The PropertyKey annotation lets tools check keys against that bundle; the lookup itself goes
     * through the shared BUNDLE.
     */
    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.workflownavigator.messages") String key) {
        return BUNDLE.getString(key);
    }
}
