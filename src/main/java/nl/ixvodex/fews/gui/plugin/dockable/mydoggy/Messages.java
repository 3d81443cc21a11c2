/*
 * Looks up localized strings by key in the MyDoggyDisplays resource bundle. The PropertyKey
 * annotation lets IDE tooling check keys against that bundle, and the private constructor blocks
 * instantiation.
 */
package nl.ixvodex.fews.gui.plugin.dockable.mydoggy;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public final class Messages {

    private final static MessageResourceBundle BUNDLE =
            new MessageResourceBundle("nl.ixvodex.fews.gui.plugin.dockable.mydoggy.MyDoggyDisplays");

    private Messages() {
    }

    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.dockable.mydoggy.MyDoggyDisplays") String propertyKey) {
        return BUNDLE.getString(propertyKey);
    }
}
