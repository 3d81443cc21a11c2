/*
 * Looks up text by key in the messages bundle next to this class; the PropertyKey annotation lets
 * tooling check keys against that bundle.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

/**
 * Requires constants defined in messages.properties
 */
public final class Messages
	{
	private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

	private Messages()
		{
		}

	public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.gui.plugin.systemmonitor.messages") final String key)
		{
		return BUNDLE.getString(key);
		}
	}
