package nl.ixvodex.fews.gui.plugin.scada;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

/**
 * Wrapper for message text bundle.
 * Use this instead of Strings directly in GUI code.
 */
public final class Messages
{
    private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

    private Messages()
    {
    }

    /**
     * Looks up the key in the scada messages bundle; the annotation lets the IDE check that the
     * key exists in that bundle.
     */
    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.scada.messages") String key)
    {
        return BUNDLE.getString(key);
    }
}
