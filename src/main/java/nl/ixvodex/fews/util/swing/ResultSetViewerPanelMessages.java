/*
 * Looks up the panel's localized texts from a single resource bundle; the annotation lets tooling
 * check each key against that bundle.
 */
package nl.ixvodex.fews.util.swing;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public final class ResultSetViewerPanelMessages {

    private static final MessageResourceBundle BUNDLE = new MessageResourceBundle("nl.ixvodex.fews.util.swing.ResultSetViewerPanel");

    private ResultSetViewerPanelMessages() {
    }

    public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.util.swing.ResultSetViewerPanel") String key) {
        return BUNDLE.getString(key);
    }
}
