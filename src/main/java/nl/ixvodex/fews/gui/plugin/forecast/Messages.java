/*
 * Static lookup of localized strings from the forecast plugin's messages bundle; the PropertyKey
 * annotation lets tools check keys against that bundle.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public final class Messages {


    private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

    private Messages() {
    }

    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.forecast.messages") String str) {
        return BUNDLE.getString(str);
    }

}
