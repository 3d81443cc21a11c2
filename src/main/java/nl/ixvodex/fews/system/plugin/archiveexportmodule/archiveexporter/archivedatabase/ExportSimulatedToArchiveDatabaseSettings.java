/*
 * Declares the settings for exporting simulated data to an archive database, with abstract
 * accessors and an abstract Builder implemented by
 * AutoValue_ExportSimulatedToArchiveDatabaseSettings. The setters chain, and build() refuses to
 * make a value unless pluginClass and pluginFactoryMethod, the two values without @Nullable, are
 * set. toBuilder() reopens an existing value for changes.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.archivedatabase;

import com.google.auto.value.AutoValue;

import java.util.TimeZone;

import javax.annotation.Nullable;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Properties;

@AutoValue
public abstract class ExportSimulatedToArchiveDatabaseSettings {

  /**
   * Static handle pairing this type with its Builder class, created once when the class loads.
   */
  public static final Clasz.AutoValue<ExportSimulatedToArchiveDatabaseSettings, Builder> clasz =
      Clasz.get(ExportSimulatedToArchiveDatabaseSettings.class, Builder.class);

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
    abstract ExportSimulatedToArchiveDatabaseSettings build();

    abstract Builder setLocalTimeZone(TimeZone localTimeZone);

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
