/*
 * Looks up localized strings by key in this package's messages resource bundle, which is loaded
 * once into a static field; the class cannot be instantiated.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

/**
 * I18N messages.
 *
 */

public final class Messages {

    private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

    private Messages() {
    }

    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.messages") String key) {
        return BUNDLE.getString(key);
    }
}
