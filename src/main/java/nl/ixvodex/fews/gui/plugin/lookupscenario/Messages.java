/*
 * Looks up localized text by key in the lookupscenario messages resource bundle; the annotation
 * lets tooling check keys against that bundle.
 */
package nl.ixvodex.fews.gui.plugin.lookupscenario;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public final class Messages {
    private final static MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

    private Messages() {
    }

    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.lookupscenario.messages")String key) {
        return BUNDLE.getString(key);
    }
}
