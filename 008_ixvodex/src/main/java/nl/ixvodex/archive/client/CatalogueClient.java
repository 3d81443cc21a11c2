/*
 * Declares the catalogue lookups a client can offer: metadata records for simulated, snapshot,
 * config, external forecast, NetCDF storage, products, messages, observed and log data, plus
 * region configuration lookups. Every method has a default body, so an implementation overrides
 * only the queries it serves and inherits a harmless answer for the rest. The defaults do nothing,
 * return a new empty ArrayList, return an immutable empty set, or return null. Callers should
 * therefore treat an empty result as "nothing found or not supported", and must check the
 * null-returning lookups before using their result.
 */
package nl.ixvodex.archive.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import nl.ixvodex.archive.util.metadata.config.ConfigMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalstorage.ExternalStorageForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.logs.LogFileMetaDataRecord;
import nl.ixvodex.archive.util.metadata.messages.MessagesMetaDataRecord;
import nl.ixvodex.archive.util.metadata.observed.ObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.product.ProductsMetaDataRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.FilterRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.LocationRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.ModuleInstanceRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.ParameterRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.QualifierRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.TimeSeriesSetRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.snapshot.SnapShotMetaDataRecord;
import nl.ixvodex.archive.util.metadata.timeseries.ExternalTimeSeriesRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.util.Period;

public interface CatalogueClient {
  /**
   * Does nothing by default, so an implementation that holds no resources can still be disposed
   * without overriding this.
   */
  default void dispose() {
  }

  /**
   * Default answers with a fresh empty ArrayList. Each call gets its own list, so a caller may add
   * to it without affecting later calls.
   */
  default ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(final Set<String> locationIds, final Set<String> parameterIds, final Period period) {
    return new ArrayList<>();
  }

  default ArrayList<SnapShotMetaDataRecord> getSnapShotMetaDataRecords(final Period period, final String areaId) {
    return new ArrayList<>();
  }

  /**
   * Does nothing by default; an implementation without a cache needs no override.
   */
  default void clearCache() {
  }

  default void logStatistics() {

  }

  default ArrayList<ConfigMetaDataRecord> getRatingCurvesMetaDataRecords(final Period period, final String ratingCurveName) {
    return new ArrayList<>();
  }

  default ArrayList<ConfigMetaDataRecord> getConfigMetaDataRecords(final Period period, final String name) {
    return new ArrayList<>();
  }

  default ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(final String areaId) {
    return new ArrayList<>();
  }

  /**
   * The default ignores every argument, including maxResultSize, and returns an empty list.
   */
  default ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(final Period period, final TimeSeriesRecord timeSeriesRecord, final int maxResultSize) {
    return new ArrayList<>();
  }

  default ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecords(final Period period, final TimeSeriesRecord timeSeriesRecord, final int maxResultSize) {
    return new ArrayList<>();
  }

  default ArrayList<ExternalStorageForecastMetaDataRecord> getExternalNetcdfStorageForecastRecords(final Period period, final String areaId, final Set<String> sourceIds, final ExternalTimeSeriesRecord record, final int maxResultSize) {
    return new ArrayList<>();
  }

  /**
   * Unlike the list-returning defaults, this returns Collections.emptySet(), which is immutable.
   * Adding to the result throws UnsupportedOperationException.
   */
  default Set<ExternalStorageForecastMetaDataRecord> getExternalNetcdfStorageForecastRecords(final String areaId, final Set<String> sourceId, final ExternalTimeSeriesRecord record, final long forecastTime) {
    return Collections.emptySet();
  }

  default ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecords(final TimeSeriesRecord timeSeriesRecord, final long externalForecastTime) {
    return new ArrayList<>();
  }

  default ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecord(String areaId, long startTime, long endTime, Set<String> sources) {
    return new ArrayList<>();
  }

  default ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecord(String areaId, long startTime, long endTime, Set<String> sourceId) {
    return new ArrayList<>();
  }

  default ArrayList<ProductsMetaDataRecord> getProductsMetaDataRecords(final Period period, final String areaId, Set<String> sourceIds) {
    return new ArrayList<>();
  }

  default ArrayList<ProductsMetaDataRecord> getProductsMetaDataRecords(final Period period, final String areaId, final Set<String> sourceIds, int maxResultSize) {
    return new ArrayList<>();
  }

  default ArrayList<MessagesMetaDataRecord> getMessagesMetaDataRecords(final Period period, final String areaId) {
    return new ArrayList<>();
  }

  default ArrayList<ObservedMetaDataRecord> getObservedMetaDataRecords(final Period period, final String areaId, Set<String> deltaREvaluations, final String thresholdCrossings) {
    return new ArrayList<>();
  }

  default ArrayList<LogFileMetaDataRecord> getLogMessagesMetaDataRecords(final String areaId, long startTime, long endTime) {
    return new ArrayList<>();
  }

  /**
   * Returns null by default rather than an empty response, so callers must null-check before
   * reading the result.
   */
  default ParameterLocationResponse parseLocationsAndParameters(Period period, String areaId, String eventCode) {
    return null;
  }

  default ArrayList<ObservedMetaDataRecord> getObservedMetaDataRecords(final Period period, final ArrayList<TimeSeriesRecord> timeSeriesRecords) {
    return new ArrayList<>();
  }

  /**
   * Despite the name it shares with the overloads above, this returns TimeSeriesSetRecord entries
   * selected by area, period and the id arrays, not ObservedMetaDataRecord entries.
   */
  default List<TimeSeriesSetRecord> getObservedMetaDataRecords(final String areaId, final Period period, final String[] locationIds, final String[] parameterIds, final String[] qualifierIds, String[] moduleInstanceIds) {
    return new ArrayList<>();
  }

  /**
   * Returns null by default, meaning no location is found for any id.
   */
  default LocationRecord getLocation(final String locationId) {
    return null;
  }

  default ArrayList<LocationRecord> getLocations(long creationTime) {
    return new ArrayList<>();
  }

  default ArrayList<ParameterRecord> getParameters(long creationTime) {
    return new ArrayList<ParameterRecord>();
  }

  default ArrayList<QualifierRecord> getQualifiers(long creationTime) {
    return new ArrayList<>();
  }

  default ArrayList<ModuleInstanceRecord> getModuleInstances(long creationTime) {
    return new ArrayList<ModuleInstanceRecord>();
  }

  /**
   * Returns null by default, so a caller cannot tell an unknown filter id from an unsupported
   * lookup.
   */
  default FilterRecord getFilter(String deltaRFilter) {
    return null;
  }
}
