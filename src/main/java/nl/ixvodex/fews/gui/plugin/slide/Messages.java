/*
 * Looks up localised texts of the slide display by key in one resource bundle, loaded once when
 * the class initialises.
 */
package nl.ixvodex.fews.gui.plugin.slide;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public final class Messages {

    private final static MessageResourceBundle BUNDLE =
            new MessageResourceBundle("nl.ixvodex.fews.gui.plugin.slide.SlideDisplay");

    private Messages() {
    }

    /**
     * SlideActionType reads an empty text from here as an action its language does not offer.
     */
    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.slide.SlideDisplay") String propertyKey) {
        return BUNDLE.getString(propertyKey);
    }
}
