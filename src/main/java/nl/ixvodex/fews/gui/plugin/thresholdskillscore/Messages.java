/*
 * Gives static access to localized strings for this package from one bundle created with this
 * class; the private constructor prevents instances.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

final public class Messages {
    private final static MessageResourceBundle BUNDLE = new MessageResourceBundle(nl.ixvodex.fews.gui.plugin.thresholdskillscore.Messages.class);

    private Messages() {
    }

    /**
     * PropertyKey lets the IDE check keys against the messages bundle.
     */
    public static String get(@PropertyKey(resourceBundle="nl.ixvodex.fews.gui.plugin.thresholdskillscore.messages") String key) {
        return BUNDLE.getString(key);
    }
}
