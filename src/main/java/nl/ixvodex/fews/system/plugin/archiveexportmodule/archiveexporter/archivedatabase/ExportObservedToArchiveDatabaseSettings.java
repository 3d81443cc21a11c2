/*
 * Declares the settings for exporting observed data to an archive database, as an AutoValue type
 * visible only inside its package. Unlike the forecast and simulated settings, it also carries a
 * RelativePeriod. That value has no @Nullable mark, so like pluginClass and pluginFactoryMethod it
 * must be set on the Builder before build(); the other values may stay null. Callers set values
 * through the chained Builder setters and get the immutable value from build().
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.archivedatabase;

import com.google.auto.value.AutoValue;

import java.util.TimeZone;

import javax.annotation.Nullable;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;

@AutoValue
abstract class ExportObservedToArchiveDatabaseSettings {

  /**
   * Static handle pairing this type with its Builder class, created once when the class loads.
   */
  public static final Clasz.AutoValue<ExportObservedToArchiveDatabaseSettings, Builder> clasz =
      Clasz.get(ExportObservedToArchiveDatabaseSettings.class, Builder.class);

  abstract RelativePeriod relativePeriod();

  @Nullable abstract TimeZone localTimeZone();

  @Nullable abstract String archiveDatabaseUrl();

  @Nullable abstract String userName();

  @Nullable abstract String password();

  abstract String pluginClass();

  @Nullable abstract String pluginDirectory();

  abstract String pluginFactoryMethod();

  @Nullable abstract String exportUnitConversionId();

  @Nullable abstract Properties properties();

  public abstract Builder toBuilder();

  @AutoValue.Builder

  abstract static class Builder {
    abstract ExportObservedToArchiveDatabaseSettings build();

    abstract Builder setLocalTimeZone(TimeZone localTimeZone);

    /**
     * Must be called before build(), since relativePeriod is not nullable.
     */
    abstract Builder setRelativePeriod(RelativePeriod relativePeriod);

    abstract Builder setPluginClass(String pluginClass);

    abstract Builder setPluginDirectory(String pluginDirectory);

    abstract Builder setProperties(Properties properties);

    abstract Builder setPluginFactoryMethod(String pluginFactoryMethod);

    abstract Builder setArchiveDatabaseUrl(String archiveDatabaseUrl);

    abstract Builder setUserName(String userName);

    abstract Builder setPassword(String password);
    
    abstract Builder setExportUnitConversionId(String exportUnitConversionId);
  }
}
