/*
 * Holds the settings for exporting observed data to an archive database as an immutable value,
 * made through a nested mutable builder. It carries the same connection, plugin, unit-conversion
 * and properties values as the forecast settings, plus a RelativePeriod. There are ten values in
 * all. Three of them are required and checked by build(): relativePeriod, pluginClass and
 * pluginFactoryMethod. Equality and hashing cover all ten values and treat nulls as equal.
 * toBuilder() turns an instance back into a builder for making modified copies.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.archivedatabase;

import java.util.TimeZone;

import javax.annotation.Nullable;

import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;

/**
 * Instances come only from Builder.build(), so relativePeriod, pluginClass and pluginFactoryMethod
 * are non-null; the remaining seven fields may be null.
 */
final class AutoValue_ExportObservedToArchiveDatabaseSettings extends ExportObservedToArchiveDatabaseSettings {

  private final RelativePeriod relativePeriod;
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
   * The parameter order here is the order build() passes values in; adding a field means changing
   * both places together.
   */
  private AutoValue_ExportObservedToArchiveDatabaseSettings(
      RelativePeriod relativePeriod,
      @Nullable TimeZone localTimeZone,
      @Nullable String archiveDatabaseUrl,
      @Nullable String userName,
      @Nullable String password,
      String pluginClass,
      @Nullable String pluginDirectory,
      String pluginFactoryMethod,
      @Nullable String exportUnitConversionId,
      @Nullable Properties properties) {
    this.relativePeriod = relativePeriod;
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

  /**
   * Not marked nullable, and build() guarantees a value, so callers may use the result without a
   * null check.
   */
  @Override
  RelativePeriod relativePeriod() {
    return relativePeriod;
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
    // relativePeriod is printed first, ahead of the fields shared with the forecast settings, in
    // constructor order.
    return "ExportObservedToArchiveDatabaseSettings{"
        + "relativePeriod=" + relativePeriod + ", "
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
    // Compares against any ExportObservedToArchiveDatabaseSettings, reading the other object's
    // values through its accessors rather than its fields.
    if (o instanceof ExportObservedToArchiveDatabaseSettings) {
      ExportObservedToArchiveDatabaseSettings that = (ExportObservedToArchiveDatabaseSettings) o;
      // relativePeriod, pluginClass and pluginFactoryMethod are compared directly since they are
      // never null. Each of the other seven fields uses a null-safe check in which two nulls
      // match.
      return (this.relativePeriod.equals(that.relativePeriod()))
           && ((this.localTimeZone == null) ? (that.localTimeZone() == null) : this.localTimeZone.equals(that.localTimeZone()))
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
    // Ten multiply-then-XOR rounds with 1000003, one per field in declaration order. Each nullable
    // field contributes 0 when absent. relativePeriod is hashed directly, so the first step is 1 *
    // 1000003 ^ relativePeriod.hashCode(). Later rounds overflow int and wrap. The fields are the
    // same ones equals checks, which keeps the two consistent.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.relativePeriod.hashCode();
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
  public ExportObservedToArchiveDatabaseSettings.Builder toBuilder() {
    // Passes this instance to the private copy constructor. The builder then already satisfies all
    // three required checks in build().
    return new AutoValue_ExportObservedToArchiveDatabaseSettings.Builder(this);
  }

  /**
   * Mutable and meant for one caller at a time. Each setter overwrites the previous value and
   * returns the same builder, and build() can be called repeatedly.
   */
  static final class Builder extends ExportObservedToArchiveDatabaseSettings.Builder {
    private RelativePeriod relativePeriod;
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
     * Takes values through the accessors, so the source may be any implementation of the abstract
     * type.
     */
    private Builder(ExportObservedToArchiveDatabaseSettings source) {
      this.relativePeriod = source.relativePeriod();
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
    ExportObservedToArchiveDatabaseSettings.Builder setRelativePeriod(RelativePeriod relativePeriod) {
      // Rejecting null here means a required value can be missing only if its setter was never
      // called. build() reports that case separately with an IllegalStateException.
      if (relativePeriod == null) {
        throw new NullPointerException("Null relativePeriod");
      }
      this.relativePeriod = relativePeriod;
      return this;
    }
    @Override
    ExportObservedToArchiveDatabaseSettings.Builder setLocalTimeZone(TimeZone localTimeZone) {
      // Optional setters store whatever is given, null included, so passing null clears a value
      // copied in by toBuilder().
      this.localTimeZone = localTimeZone;
      return this;
    }
    @Override
    ExportObservedToArchiveDatabaseSettings.Builder setArchiveDatabaseUrl(String archiveDatabaseUrl) {
      this.archiveDatabaseUrl = archiveDatabaseUrl;
      return this;
    }
    @Override
    ExportObservedToArchiveDatabaseSettings.Builder setUserName(String userName) {
      this.userName = userName;
      return this;
    }
    @Override
    ExportObservedToArchiveDatabaseSettings.Builder setPassword(String password) {
      this.password = password;
      return this;
    }
    @Override
    ExportObservedToArchiveDatabaseSettings.Builder setPluginClass(String pluginClass) {
      // Same immediate null rejection as setRelativePeriod, for pluginClass.
      if (pluginClass == null) {
        throw new NullPointerException("Null pluginClass");
      }
      this.pluginClass = pluginClass;
      return this;
    }
    @Override
    ExportObservedToArchiveDatabaseSettings.Builder setPluginDirectory(String pluginDirectory) {
      this.pluginDirectory = pluginDirectory;
      return this;
    }
    @Override
    ExportObservedToArchiveDatabaseSettings.Builder setPluginFactoryMethod(String pluginFactoryMethod) {
      // Same immediate null rejection, for pluginFactoryMethod.
      if (pluginFactoryMethod == null) {
        throw new NullPointerException("Null pluginFactoryMethod");
      }
      this.pluginFactoryMethod = pluginFactoryMethod;
      return this;
    }
    @Override
    ExportObservedToArchiveDatabaseSettings.Builder setExportUnitConversionId(String exportUnitConversionId) {
      this.exportUnitConversionId = exportUnitConversionId;
      return this;
    }
    @Override
    ExportObservedToArchiveDatabaseSettings.Builder setProperties(Properties properties) {
      this.properties = properties;
      return this;
    }
    @Override
    ExportObservedToArchiveDatabaseSettings build() {
      // Each missing required name is appended with a leading space. If only relativePeriod and
      // pluginFactoryMethod were never set, the exception reads "Missing required properties:
      // relativePeriod pluginFactoryMethod". An empty string means nothing is missing.
      String missing = "";
      if (relativePeriod == null) {
        missing += " relativePeriod";
      }
      if (pluginClass == null) {
        missing += " pluginClass";
      }
      if (pluginFactoryMethod == null) {
        missing += " pluginFactoryMethod";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // All values reach the instance as the same references the builder holds, without copying.
      return new AutoValue_ExportObservedToArchiveDatabaseSettings(
          relativePeriod,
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
