/*
 * Holds the settings for exporting forecasts to an archive database as an immutable value, made
 * through a nested mutable builder. The builder collects nine values through chained setters. Its
 * build() checks that the two required ones, pluginClass and pluginFactoryMethod, are set, then
 * passes all nine to the private constructor. Equality and hashing cover all nine values and treat
 * two nulls as equal. toBuilder() copies an instance back into a fresh builder, so a variant can
 * be made without changing the original.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.archivedatabase;

import java.util.TimeZone;

import javax.annotation.Nullable;

import nl.ixvodex.util.Properties;

/**
 * The private constructor is called only from Builder.build(), so pluginClass and
 * pluginFactoryMethod are never null in an instance; the other seven fields may be null.
 */
final class AutoValue_ExportForecastToArchiveDatabaseSettings extends ExportForecastToArchiveDatabaseSettings {

  private final TimeZone localTimeZone;
  private final String archiveDatabaseUrl;
  private final String userName;
  private final String password;
  private final String pluginClass;
  private final String pluginDirectory;
  private final String pluginFactoryMethod;
  private final String exportUnitConversionId;
  private final Properties properties;

  /**
   * No checks happen here; the non-null guarantee for the two required values comes entirely from
   * the setters and from build().
   */
  private AutoValue_ExportForecastToArchiveDatabaseSettings(
      @Nullable TimeZone localTimeZone,
      @Nullable String archiveDatabaseUrl,
      @Nullable String userName,
      @Nullable String password,
      String pluginClass,
      @Nullable String pluginDirectory,
      String pluginFactoryMethod,
      @Nullable String exportUnitConversionId,
      @Nullable Properties properties) {
    this.localTimeZone = localTimeZone;
    this.archiveDatabaseUrl = archiveDatabaseUrl;
    this.userName = userName;
    this.password = password;
    this.pluginClass = pluginClass;
    this.pluginDirectory = pluginDirectory;
    this.pluginFactoryMethod = pluginFactoryMethod;
    this.exportUnitConversionId = exportUnitConversionId;
    this.properties = properties;
  }

  @Nullable
  @Override
  TimeZone localTimeZone() {
    return localTimeZone;
  }

  @Nullable
  @Override
  String archiveDatabaseUrl() {
    return archiveDatabaseUrl;
  }

  @Nullable
  @Override
  String userName() {
    return userName;
  }

  @Nullable
  @Override
  String password() {
    return password;
  }

  @Override
  String pluginClass() {
    return pluginClass;
  }

  @Nullable
  @Override
  String pluginDirectory() {
    return pluginDirectory;
  }

  @Override
  String pluginFactoryMethod() {
    return pluginFactoryMethod;
  }

  @Nullable
  @Override
  String exportUnitConversionId() {
    return exportUnitConversionId;
  }

  @Nullable
  @Override
  Properties properties() {
    return properties;
  }

  @Override
  public String toString() {
    // Lists every field in constructor order, with a null field printed as the text null.
    return "ExportForecastToArchiveDatabaseSettings{"
        + "localTimeZone=" + localTimeZone + ", "
        + "archiveDatabaseUrl=" + archiveDatabaseUrl + ", "
        + "userName=" + userName + ", "
        + "password=" + password + ", "
        + "pluginClass=" + pluginClass + ", "
        + "pluginDirectory=" + pluginDirectory + ", "
        + "pluginFactoryMethod=" + pluginFactoryMethod + ", "
        + "exportUnitConversionId=" + exportUnitConversionId + ", "
        + "properties=" + properties
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches the abstract type rather than this class and reads the other side through its
    // accessors, so any subclass holding the same values compares equal.
    if (o instanceof ExportForecastToArchiveDatabaseSettings) {
      ExportForecastToArchiveDatabaseSettings that = (ExportForecastToArchiveDatabaseSettings) o;
      // Each nullable field counts null and null as equal; pluginClass and pluginFactoryMethod are
      // compared directly because they cannot be null.
      return ((this.localTimeZone == null) ? (that.localTimeZone() == null) : this.localTimeZone.equals(that.localTimeZone()))
           && ((this.archiveDatabaseUrl == null) ? (that.archiveDatabaseUrl() == null) : this.archiveDatabaseUrl.equals(that.archiveDatabaseUrl()))
           && ((this.userName == null) ? (that.userName() == null) : this.userName.equals(that.userName()))
           && ((this.password == null) ? (that.password() == null) : this.password.equals(that.password()))
           && (this.pluginClass.equals(that.pluginClass()))
           && ((this.pluginDirectory == null) ? (that.pluginDirectory() == null) : this.pluginDirectory.equals(that.pluginDirectory()))
           && (this.pluginFactoryMethod.equals(that.pluginFactoryMethod()))
           && ((this.exportUnitConversionId == null) ? (that.exportUnitConversionId() == null) : this.exportUnitConversionId.equals(that.exportUnitConversionId()))
           && ((this.properties == null) ? (that.properties() == null) : this.properties.equals(that.properties()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starting from 1, each field multiplies the running value by 1000003 and then XORs in the
    // field's hash, with null counting as 0; overflow wraps silently. With localTimeZone null, the
    // first step gives 1 * 1000003 ^ 0 = 1000003. Because each step multiplies first, field order
    // matters. The hash uses the same fields as equals, so equal values hash alike.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (localTimeZone == null) ? 0 : this.localTimeZone.hashCode();
    h$ *= 1000003;
    h$ ^= (archiveDatabaseUrl == null) ? 0 : this.archiveDatabaseUrl.hashCode();
    h$ *= 1000003;
    h$ ^= (userName == null) ? 0 : this.userName.hashCode();
    h$ *= 1000003;
    h$ ^= (password == null) ? 0 : this.password.hashCode();
    h$ *= 1000003;
    h$ ^= this.pluginClass.hashCode();
    h$ *= 1000003;
    h$ ^= (pluginDirectory == null) ? 0 : this.pluginDirectory.hashCode();
    h$ *= 1000003;
    h$ ^= this.pluginFactoryMethod.hashCode();
    h$ *= 1000003;
    h$ ^= (exportUnitConversionId == null) ? 0 : this.exportUnitConversionId.hashCode();
    h$ *= 1000003;
    h$ ^= (properties == null) ? 0 : this.properties.hashCode();
    return h$;
  }

  @Override
  public ExportForecastToArchiveDatabaseSettings.Builder toBuilder() {
    // The new builder starts with every value of this instance. Calling build() on it without
    // changes yields an object equal to this one.
    return new AutoValue_ExportForecastToArchiveDatabaseSettings.Builder(this);
  }

  /**
   * Setters return this same builder so calls can be chained. build() does not reset anything, so
   * repeated calls each produce a new settings object from the current values.
   */
  static final class Builder extends ExportForecastToArchiveDatabaseSettings.Builder {
    private TimeZone localTimeZone;
    private String archiveDatabaseUrl;
    private String userName;
    private String password;
    private String pluginClass;
    private String pluginDirectory;
    private String pluginFactoryMethod;
    private String exportUnitConversionId;
    private Properties properties;
    Builder() {
    }
    /**
     * Copies through the accessors, so any ExportForecastToArchiveDatabaseSettings can serve as
     * the source.
     */
    private Builder(ExportForecastToArchiveDatabaseSettings source) {
      this.localTimeZone = source.localTimeZone();
      this.archiveDatabaseUrl = source.archiveDatabaseUrl();
      this.userName = source.userName();
      this.password = source.password();
      this.pluginClass = source.pluginClass();
      this.pluginDirectory = source.pluginDirectory();
      this.pluginFactoryMethod = source.pluginFactoryMethod();
      this.exportUnitConversionId = source.exportUnitConversionId();
      this.properties = source.properties();
    }
    @Override
    ExportForecastToArchiveDatabaseSettings.Builder setLocalTimeZone(TimeZone localTimeZone) {
      this.localTimeZone = localTimeZone;
      return this;
    }
    @Override
    ExportForecastToArchiveDatabaseSettings.Builder setArchiveDatabaseUrl(String archiveDatabaseUrl) {
      this.archiveDatabaseUrl = archiveDatabaseUrl;
      return this;
    }
    @Override
    ExportForecastToArchiveDatabaseSettings.Builder setUserName(String userName) {
      this.userName = userName;
      return this;
    }
    @Override
    ExportForecastToArchiveDatabaseSettings.Builder setPassword(String password) {
      this.password = password;
      return this;
    }
    @Override
    ExportForecastToArchiveDatabaseSettings.Builder setPluginClass(String pluginClass) {
      // Required setters reject null at once, so the NullPointerException points at the bad call.
      // Optional setters accept null, which leaves the value unset.
      if (pluginClass == null) {
        throw new NullPointerException("Null pluginClass");
      }
      this.pluginClass = pluginClass;
      return this;
    }
    @Override
    ExportForecastToArchiveDatabaseSettings.Builder setPluginDirectory(String pluginDirectory) {
      this.pluginDirectory = pluginDirectory;
      return this;
    }
    @Override
    ExportForecastToArchiveDatabaseSettings.Builder setPluginFactoryMethod(String pluginFactoryMethod) {
      // Same immediate null rejection as setPluginClass, for the other required value.
      if (pluginFactoryMethod == null) {
        throw new NullPointerException("Null pluginFactoryMethod");
      }
      this.pluginFactoryMethod = pluginFactoryMethod;
      return this;
    }
    @Override
    ExportForecastToArchiveDatabaseSettings.Builder setExportUnitConversionId(String exportUnitConversionId) {
      this.exportUnitConversionId = exportUnitConversionId;
      return this;
    }
    @Override
    ExportForecastToArchiveDatabaseSettings.Builder setProperties(Properties properties) {
      this.properties = properties;
      return this;
    }
    @Override
    ExportForecastToArchiveDatabaseSettings build() {
      // Every missing required name is collected before failing, so one exception reports them
      // all. If neither setter was called, the message is "Missing required properties:
      // pluginClass pluginFactoryMethod".
      String missing = "";
      if (pluginClass == null) {
        missing += " pluginClass";
      }
      if (pluginFactoryMethod == null) {
        missing += " pluginFactoryMethod";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ExportForecastToArchiveDatabaseSettings(
          localTimeZone,
          archiveDatabaseUrl,
          userName,
          password,
          pluginClass,
          pluginDirectory,
          pluginFactoryMethod,
          exportUnitConversionId,
          properties);
    }
  }

}
