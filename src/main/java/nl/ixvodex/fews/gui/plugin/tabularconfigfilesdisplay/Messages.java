/*
 * Looks up localized strings for this plugin by key in its messages resource bundle.
 */
package nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public final class Messages {
	private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

	private Messages() {
	}

	public static String get(
			@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay.messages")
			String key) {
		return BUNDLE.getString(key);
	}
}
