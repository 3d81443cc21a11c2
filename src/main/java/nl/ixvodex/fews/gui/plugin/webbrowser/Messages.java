/*
 * Serves localized texts by key from this package's messages bundle through one static
 * MessageResourceBundle; the private constructor prevents instances.
 */
package nl.ixvodex.fews.gui.plugin.webbrowser;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

/**
 * Resource bundle to load texts from messages.properties.
 *
 */
public final class Messages {
	private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

	private Messages() {}

	public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.webbrowser.messages") String key) {
		return BUNDLE.getString(key);
	}
}
