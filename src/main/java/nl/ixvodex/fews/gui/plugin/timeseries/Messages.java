/*
 * Looks up localised strings for this package by key. The annotation ties each key to the package
 * messages bundle, so tools can check that the key exists.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public final class Messages {

	private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

	private Messages() {}

	public static String get(
			@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.timeseries.messages") String key) {
		return BUNDLE.getString(key);
	}

}
