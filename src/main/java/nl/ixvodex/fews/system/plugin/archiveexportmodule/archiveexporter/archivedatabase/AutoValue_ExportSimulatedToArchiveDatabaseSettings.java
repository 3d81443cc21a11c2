/*
 * Holds one immutable set of settings for exporting simulated data to an archive database,
 * together with a mutable Builder that collects them. Callers fill the Builder through its
 * setters, or start from an existing value via toBuilder(). build() then checks pluginClass and
 * pluginFactoryMethod before calling the private constructor. Since build() is the constructor's
 * only caller, those two fields are never null in an instance, and equals and hashCode dereference
 * them without a null check.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.archivedatabase;

import java.util.TimeZone;

import javax.annotation.Nullable;

import nl.ixvodex.util.Properties;

/**
 * The class and all its fields are final, so an instance cannot be changed after build() returns
 * it. The TimeZone and Properties objects it points to are held by reference.
 */
final class AutoValue_ExportSimulatedToArchiveDatabaseSettings extends ExportSimulatedToArchiveDatabaseSettings {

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
   * Private, so build() is its only caller; it stores the arguments unchecked and relies on
   * build() having rejected a null pluginClass or pluginFactoryMethod.
   */
  private AutoValue_ExportSimulatedToArchiveDatabaseSettings(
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

  /**
   * Lists all nine fields by name in declaration order and prints unset ones as null.
   */
  @Override
  public String toString() {
    return "ExportSimulatedToArchiveDatabaseSettings{"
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

  /**
   * Matches any ExportSimulatedToArchiveDatabaseSettings, not only this class, and reads the other
   * side through its accessors.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ExportSimulatedToArchiveDatabaseSettings) {
      ExportSimulatedToArchiveDatabaseSettings that = (ExportSimulatedToArchiveDatabaseSettings) o;
      // A nullable field matches when both sides are null or when equals() agrees. The two
      // required fields are called directly because this side never holds null there; a null from
      // the other side just yields false.
      return (this.localTimeZone == null ? that.localTimeZone() == null : this.localTimeZone.equals(that.localTimeZone()))
           && (this.archiveDatabaseUrl == null ? that.archiveDatabaseUrl() == null : this.archiveDatabaseUrl.equals(that.archiveDatabaseUrl()))
           && (this.userName == null ? that.userName() == null : this.userName.equals(that.userName()))
           && (this.password == null ? that.password() == null : this.password.equals(that.password()))
           && (this.pluginClass.equals(that.pluginClass()))
           && (this.pluginDirectory == null ? that.pluginDirectory() == null : this.pluginDirectory.equals(that.pluginDirectory()))
           && (this.pluginFactoryMethod.equals(that.pluginFactoryMethod()))
           && (this.exportUnitConversionId == null ? that.exportUnitConversionId() == null : this.exportUnitConversionId.equals(that.exportUnitConversionId()))
           && (this.properties == null ? that.properties() == null : this.properties.equals(that.properties()));
    }
    return false;
  }

  /**
   * Mixes the fields in the same order that equals() checks them, so equal values give equal
   * hashes.
   */
  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs in the next field's hash, using 0 for null, and
    // lets int overflow wrap. For example, a null localTimeZone leaves h$ at 1000003, and the next
    // multiply wraps 1000006000009 to -721379959.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (localTimeZone == null) ? 0 : localTimeZone.hashCode();
    h$ *= 1000003;
    h$ ^= (archiveDatabaseUrl == null) ? 0 : archiveDatabaseUrl.hashCode();
    h$ *= 1000003;
    h$ ^= (userName == null) ? 0 : userName.hashCode();
    h$ *= 1000003;
    h$ ^= (password == null) ? 0 : password.hashCode();
    h$ *= 1000003;
    h$ ^= pluginClass.hashCode();
    h$ *= 1000003;
    h$ ^= (pluginDirectory == null) ? 0 : pluginDirectory.hashCode();
    h$ *= 1000003;
    h$ ^= pluginFactoryMethod.hashCode();
    h$ *= 1000003;
    h$ ^= (exportUnitConversionId == null) ? 0 : exportUnitConversionId.hashCode();
    h$ *= 1000003;
    h$ ^= (properties == null) ? 0 : properties.hashCode();
    return h$;
  }

  /**
   * Gives a Builder pre-filled with this value's fields; changing it and calling build() makes a
   * new value and leaves this one as it is.
   */
  @Override
  public ExportSimulatedToArchiveDatabaseSettings.Builder toBuilder() {
    return new AutoValue_ExportSimulatedToArchiveDatabaseSettings.Builder(this);
  }

  /**
   * Fields start null and are checked only in build(), except the two required setters, which
   * reject null at once.
   */
  static final class Builder extends ExportSimulatedToArchiveDatabaseSettings.Builder {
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
     * Copies each field through source's accessors, so build() can succeed without further
     * setters; the TimeZone and Properties objects are shared, not duplicated.
     */
    private Builder(ExportSimulatedToArchiveDatabaseSettings source) {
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
    ExportSimulatedToArchiveDatabaseSettings.Builder setLocalTimeZone(TimeZone localTimeZone) {
      this.localTimeZone = localTimeZone;
      return this;
    }
    @Override
    ExportSimulatedToArchiveDatabaseSettings.Builder setArchiveDatabaseUrl(String archiveDatabaseUrl) {
      this.archiveDatabaseUrl = archiveDatabaseUrl;
      return this;
    }
    @Override
    ExportSimulatedToArchiveDatabaseSettings.Builder setUserName(String userName) {
      this.userName = userName;
      return this;
    }
    @Override
    ExportSimulatedToArchiveDatabaseSettings.Builder setPassword(String password) {
      this.password = password;
      return this;
    }
    /**
     * Throws before assigning, so a null argument leaves the earlier value in place;
     * setPluginFactoryMethod follows the same rule.
     */
    @Override
    ExportSimulatedToArchiveDatabaseSettings.Builder setPluginClass(String pluginClass) {
      if (pluginClass == null) {
        throw new NullPointerException("Null pluginClass");
      }
      this.pluginClass = pluginClass;
      return this;
    }
    @Override
    ExportSimulatedToArchiveDatabaseSettings.Builder setPluginDirectory(String pluginDirectory) {
      this.pluginDirectory = pluginDirectory;
      return this;
    }
    @Override
    ExportSimulatedToArchiveDatabaseSettings.Builder setPluginFactoryMethod(String pluginFactoryMethod) {
      if (pluginFactoryMethod == null) {
        throw new NullPointerException("Null pluginFactoryMethod");
      }
      this.pluginFactoryMethod = pluginFactoryMethod;
      return this;
    }
    @Override
    ExportSimulatedToArchiveDatabaseSettings.Builder setExportUnitConversionId(String exportUnitConversionId) {
      this.exportUnitConversionId = exportUnitConversionId;
      return this;
    }
    @Override
    ExportSimulatedToArchiveDatabaseSettings.Builder setProperties(Properties properties) {
      this.properties = properties;
      return this;
    }
    /**
     * Collects the names of every missing required value before throwing, then passes all fields,
     * nulls included, to the private constructor.
     */
    @Override
    ExportSimulatedToArchiveDatabaseSettings build() {
      // Each name is appended with a leading space; with both unset the message reads "Missing
      // required properties: pluginClass pluginFactoryMethod".
      String missing = "";
      if (this.pluginClass == null) {
        missing += " pluginClass";
      }
      if (this.pluginFactoryMethod == null) {
        missing += " pluginFactoryMethod";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ExportSimulatedToArchiveDatabaseSettings(
          this.localTimeZone,
          this.archiveDatabaseUrl,
          this.userName,
          this.password,
          this.pluginClass,
          this.pluginDirectory,
          this.pluginFactoryMethod,
          this.exportUnitConversionId,
          this.properties);
    }
  }

}
