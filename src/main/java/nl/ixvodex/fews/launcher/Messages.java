/*
 * Looks up localized launcher strings by key in the launcher message bundle; the annotation lets
 * tools check keys against that bundle.
 */
package nl.ixvodex.fews.launcher;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public final class Messages
{
	private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

	private Messages()
	{
	}

	public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.launcher.messages") String key)
	{
		return BUNDLE.getString(key);
	}

}
