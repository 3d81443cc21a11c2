/*
 * Looks up localized message strings by key in a resource bundle tied to this class; the
 * PropertyKey annotation lets IDE tooling check keys against the named bundle.
 */
package nl.ixvodex.fews.gui.plugin.kflows;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public final class Messages {

	private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

	/**
	 * Private so that the class is used only through its static method.
	 */
	private Messages() {
	}

	public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.kflows.messages") String key) {
		return BUNDLE.getString(key);
	}
}
