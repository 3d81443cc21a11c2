/*
 * Gives static access to this package's localized strings from a bundle created once for this
 * class; the annotation lets tools check keys against the named messages file.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public final class Messages {

    private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

    private Messages() {
    }

    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.messages") final String key) {
        return BUNDLE.getString(key);
    }
}
