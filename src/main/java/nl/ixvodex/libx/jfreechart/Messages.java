/*
 * Looks up localized strings by key from the ChartPanelPlus message bundle. The PropertyKey
 * annotation lets the IDE check each key against that bundle.
 */
package nl.ixvodex.libx.jfreechart;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public final class Messages {
    private static final MessageResourceBundle BUNDLE =
            new MessageResourceBundle("nl.ixvodex.libx.jfreechart.ChartPanelPlus");

    private Messages() {}

    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.libx.jfreechart.ChartPanelPlus") final String key) {
        return BUNDLE.getString(key);
    }
}
