/*
 * Resolves localized user-interface strings for the annotation display from one resource bundle
 * created when the class initializes; the key annotation lets tooling check keys against the
 * messages bundle.
 */
package nl.ixvodex.fews.gui.plugin.annotationsdisplay;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

/**
 * Utility class for obtaining localized strings from the resource bundle.
 */
final class Messages {
    private final static MessageResourceBundle BUNDLE =
        new MessageResourceBundle(Messages.class);

    private Messages() {
    }

    public static String get(
        @PropertyKey(resourceBundle =
            "nl.ixvodex.fews.gui.plugin.annotationsdisplay.messages") String key) {
        return BUNDLE.getString(key);
    }
}
