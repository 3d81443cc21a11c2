/*
 * Looks up localized labels for the flag counts tables from one shared MessageResourceBundle; the
 * PropertyKey annotation ties each key to the flagcounts messages bundle.
 */
package nl.ixvodex.fews.system.plugin.report.flagcounts;

import nl.ixvodex.fews.common.util.MessageResourceBundle;

import org.jetbrains.annotations.PropertyKey;

public final class Messages
{
  private Messages() {}

  private static final MessageResourceBundle BUNDLE = new MessageResourceBundle(Messages.class);

  public static String get(@PropertyKey(resourceBundle = "nl.ixvodex.fews.system.plugin.report.flagcounts.messages") String key)
  {
    return BUNDLE.getString(key);
  }
}
