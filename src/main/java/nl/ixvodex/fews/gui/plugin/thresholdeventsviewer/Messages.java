/*
 * Static access to this package's message bundle; the annotation lets tools check that each key
 * exists in the named bundle.
 */
package nl.ixvodex.fews.gui.plugin.thresholdeventsviewer;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public final class Messages {
    private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

    private Messages() {
    }

    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.thresholdeventsviewer.messages") String key) {
        return BUNDLE.getString(key);
    }
}
