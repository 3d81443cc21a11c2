/*
 * Looks up display texts by key in a single MessageResourceBundle tied to this class; the private
 * constructor prevents instances.
 */
package nl.ixvodex.fews.gui.plugin.map;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

/**
 * Resolves display texts from the nl.ixvodex.fews.gui.plugin.map.messages bundle by key.
 */
public final class Messages {
	private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

	private Messages() {
	}

	public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.map.messages") String key) {
		return BUNDLE.getString(key);
	}
}
