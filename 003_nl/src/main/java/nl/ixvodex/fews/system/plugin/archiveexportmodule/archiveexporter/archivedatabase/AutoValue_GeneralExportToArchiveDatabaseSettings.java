/*
 * Immutable value holding the local time zone, unit conversion id and properties that configure an
 * archive database export, paired with a builder that creates it or copies it. Any of the three
 * values may be null. build() copies the builder's current fields into a new instance. toBuilder()
 * seeds a builder from an existing instance, so a caller can change one field and build a modified
 * copy. Equality and hashing compare the three values in the same order and treat two nulls as
 * equal.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.archivedatabase;

import java.util.TimeZone;

import javax.annotation.Nullable;

import nl.ixvodex.util.Properties;

final class AutoValue_GeneralExportToArchiveDatabaseSettings extends GeneralExportToArchiveDatabaseSettings {

  /**
   * Private, so instances are created only through Builder.build().
   */
  private AutoValue_GeneralExportToArchiveDatabaseSettings(
      @Nullable final TimeZone localTimeZone,
      @Nullable final String exportUnitConversionId,
      @Nullable final Properties properties) {
    this.localTimeZone = localTimeZone;
    this.exportUnitConversionId = exportUnitConversionId;
    this.properties = properties;
  }

  private final TimeZone localTimeZone;
  private final String exportUnitConversionId;
  private final Properties properties;

  @Override
  @Nullable TimeZone localTimeZone() {
    return localTimeZone;
  }

  @Override
  @Nullable String exportUnitConversionId() {
    return exportUnitConversionId;
  }

  @Override
  @Nullable Properties properties() {
    return properties;
  }

  @Override
  public String toString() {
    return "GeneralExportToArchiveDatabaseSettings{"
         + "localTimeZone=" + localTimeZone + ", "
         + "exportUnitConversionId=" + exportUnitConversionId + ", "
         + "properties=" + properties
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any GeneralExportToArchiveDatabaseSettings and reads the other object through its
    // accessors, not its fields, so an instance of another subclass with equal values also
    // compares equal.
    if (o instanceof GeneralExportToArchiveDatabaseSettings) {
      GeneralExportToArchiveDatabaseSettings that = (GeneralExportToArchiveDatabaseSettings) o;
      return ((this.localTimeZone == null) ? (that.localTimeZone() == null) : this.localTimeZone.equals(that.localTimeZone()))
           && ((this.exportUnitConversionId == null) ? (that.exportUnitConversionId() == null) : this.exportUnitConversionId.equals(that.exportUnitConversionId()))
           && ((this.properties == null) ? (that.properties() == null) : this.properties.equals(that.properties()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the fields in a fixed order: multiply the running value by 1000003, then XOR in the
    // field's hash, using 0 for null. Because of this, swapping the values of two fields usually
    // changes the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (localTimeZone == null) ? 0 : this.localTimeZone.hashCode();
    h$ *= 1000003;
    h$ ^= (exportUnitConversionId == null) ? 0 : this.exportUnitConversionId.hashCode();
    h$ *= 1000003;
    h$ ^= (properties == null) ? 0 : this.properties.hashCode();
    return h$;
  }

  @Override
  public GeneralExportToArchiveDatabaseSettings.Builder toBuilder() {
    return new Builder(this);
  }

  /**
   * All fields start as null and build() performs no checks, so unset fields simply become null
   * values.
   */
  static final class Builder extends GeneralExportToArchiveDatabaseSettings.Builder {
    private TimeZone localTimeZone;
    private String exportUnitConversionId;
    private Properties properties;
    Builder() {
    }
    /**
     * Used only by toBuilder(). It copies the source's values through its accessors.
     */
    private Builder(GeneralExportToArchiveDatabaseSettings source) {
      this.localTimeZone = source.localTimeZone();
      this.exportUnitConversionId = source.exportUnitConversionId();
      this.properties = source.properties();
    }
    @Override
    GeneralExportToArchiveDatabaseSettings.Builder setLocalTimeZone(TimeZone localTimeZone) {
      this.localTimeZone = localTimeZone;
      return this;
    }
    @Override
    GeneralExportToArchiveDatabaseSettings.Builder setExportUnitConversionId(String exportUnitConversionId) {
      this.exportUnitConversionId = exportUnitConversionId;
      return this;
    }
    @Override
    GeneralExportToArchiveDatabaseSettings.Builder setProperties(Properties properties) {
      this.properties = properties;
      return this;
    }
    @Override
    GeneralExportToArchiveDatabaseSettings build() {
      return new AutoValue_GeneralExportToArchiveDatabaseSettings(
          this.localTimeZone,
          this.exportUnitConversionId,
          this.properties);
    }
  }

}
