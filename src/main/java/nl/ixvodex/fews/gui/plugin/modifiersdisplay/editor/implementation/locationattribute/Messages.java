/*
 * Non-instantiable lookup of localized menu text by key from this package's messages bundle; the
 * PropertyKey annotation lets tools check each key against that bundle.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public final class Messages {
    private final static MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

    private Messages() {
    }

    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.messages") String key) {
        return BUNDLE.getString(key);
    }
}
