/*
 * Declares the catalogue queries an archive client can make: metadata records for forecasts,
 * simulations, observations, NetCDF storage, logs, snapshots, configuration, products and
 * messages, plus region configuration lookups for locations, parameters, qualifiers, module
 * instances and filters. Every method has a default body, so an implementation overrides only the
 * queries it serves and inherits an empty answer for the rest. The defaults of dispose, clearCache
 * and logStatistics do nothing, the collection queries return an empty collection, and
 * parseLocationsAndParameters, getLocation and getFilter return null.
 */
package nl.ixvodex.archive.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import nl.ixvodex.archive.util.metadata.config.ConfigMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalstorage.NetcdfStorageAttribute;
import nl.ixvodex.archive.util.metadata.externalstorage.NetcdfStorageForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalstorage.NetcdfStorageObservedMetaDataRecord;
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
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Period;

/**
 * From an empty default result a caller cannot tell whether an implementation searched and found
 * nothing or simply does not override that query.
 */
public interface CatalogueClient {
    default void dispose() {
    }

    default void clearCache() {
    }

    default void logStatistics() {
    }

    /**
     * Defaults to a new, mutable ArrayList, so callers may add to the returned list; the period,
     * ids and maxNumberOfRecords arguments are all ignored here.
     */
    default ArrayList<NetcdfStorageForecastMetaDataRecord> getExternalNetcdfStorageForecastRecords(final Period period, final String locationId, final String parameterId, final Set<String> moduleIds, final ExternalTimeSeriesRecord tsEx, final int maxNumberOfRecords) {
        return new ArrayList<NetcdfStorageForecastMetaDataRecord>();
    }

    /**
     * Returns Collections.emptySet(), which is immutable: a caller that adds to this default
     * result gets UnsupportedOperationException, unlike the ArrayList-returning overload above.
     */
    default Set<NetcdfStorageForecastMetaDataRecord> getExternalNetcdfStorageForecastRecords(final String moduleId, final String timeSeriesSetId, final Set<String> moduleInstanceIds, final ExternalTimeSeriesRecord tsEx, final long changeTime) {
        return Collections.emptySet();
    }

    /**
     * The default ignores the Box<String, String> entries and returns an immutable empty list, so
     * adding to it throws UnsupportedOperationException.
     */
    default List<NetcdfStorageForecastMetaDataRecord> getExternalNetcdfStorageForecastRecords(final Period period, final Set<Box<String, String>> locationsAndParameters) {
        return Collections.emptyList();
    }

    /**
     * Defaults to a fresh mutable list whatever the ensemble ids or tsExs list contain.
     */
    default ArrayList<NetcdfStorageObservedMetaDataRecord> getNetcdStorageObservedMetaDataRecords(final String locationId, final String parameterId, final Set<String> ensembleIds, final Period period, final List<ExternalTimeSeriesRecord> tsExs) {
        return new ArrayList<NetcdfStorageObservedMetaDataRecord>();
    }

    /**
     * Both getSimulatedMetaDataRecords overloads default to a new mutable list, whether selected
     * by module instance id or by period and time series record.
     */
    default ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(final String moduleInstanceId) {
        return new ArrayList<SimulatedMetaDataRecord>();
    }

    default ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(final Period period, final TimeSeriesRecord tsRecord, final int maxNumberOfRecords) {
        return new ArrayList<SimulatedMetaDataRecord>();
    }

    /**
     * Like every ArrayList-returning default in this interface, each call yields a separate new
     * list, so callers can modify it without affecting other callers.
     */
    default ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecords(final Period period, final TimeSeriesRecord tsRecord, final int maxNumberOfRecords) {
        return new ArrayList<>();
    }

    /**
     * The three getModuleInstanceIds queries each return an immutable empty set by default, so
     * callers that merge ids must copy into their own set before adding.
     */
    default Set<String> getModuleInstanceIdsForExternalForecastsFromOpenArchive(final Period period, final TimeSeriesRecord tsRecord, final int maxNumberOfRecords) {
        return Collections.emptySet();
    }

    default Set<String> getModuleInstanceIdsForExternalHistoricalFromOpenArchive(final Period period, final TimeSeriesRecord tsRecord) {
        return Collections.emptySet();
    }

    default Set<String> getModuleInstanceIdsForSimulatedForecastsFromOpenArchive(final Period period, final TimeSeriesRecord tsRecord, final int maxNumberOfRecords) {
        return Collections.emptySet();
    }

    default ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecords(final TimeSeriesRecord tsRecord, final long changeTime) {
        return new ArrayList<ExternalForecastMetaDataRecord>();
    }

    /**
     * period_fd and period_td are passed as raw long values rather than a Period; the default
     * ignores them and the ensemblIds set.
     */
    default ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecord(final String moduleId, final long period_fd, final long period_td, final Set<String> ensemblIds) {
        return new ArrayList<ExternalForecastMetaDataRecord>();
    }

    default ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecord(final String moduleId, final long period_fd, final long period_td, final Set<String> ensemblIds) {
        return new ArrayList<SimulatedMetaDataRecord>();
    }

    default ArrayList<LogFileMetaDataRecord> getLogMessagesMetaDataRecords(final String moduleId, final long period_fd, final long period_td) {
        return new ArrayList<LogFileMetaDataRecord>();
    }

    default ArrayList<SnapShotMetaDataRecord> getSnapShotMetaDataRecords(final Period period, final String moduleId) {
        return new ArrayList<SnapShotMetaDataRecord>();
    }

    /**
     * Rating curve and configuration lookups share the same signature and return type, and both
     * default to a new empty list.
     */
    default ArrayList<ConfigMetaDataRecord> getRatingCurvesMetaDataRecords(final Period period, final String moduleId) {
        return new ArrayList<ConfigMetaDataRecord>();
    }

    default ArrayList<ConfigMetaDataRecord> getConfigMetaDataRecords(final Period period, final String moduleId) {
        return new ArrayList<ConfigMetaDataRecord>();
    }

    default ArrayList<ProductsMetaDataRecord> getProductsMetaDataRecords(final Period period, final String moduleId, final Set<String> productIds) {
        return new ArrayList<ProductsMetaDataRecord>();
    }

    /**
     * Overload of the query above that adds a record cap; both default to a new mutable list
     * regardless of the cap.
     */
    default ArrayList<ProductsMetaDataRecord> getProductsMetaDataRecords(final Period period, final String moduleId, final Set<String> productIds, final int maxNumerOfRecords) {
        return new ArrayList<ProductsMetaDataRecord>();
    }

    default ArrayList<MessagesMetaDataRecord> getMessagesMetaDataRecords(final Period period, final String moduleId) {
        return new ArrayList<MessagesMetaDataRecord>();
    }

    default ArrayList<ObservedMetaDataRecord> getObservedMetaDataRecords(final Period period, final String locationId, final Set<String> timeSeriesIds, final String moduleInstanceId) {
        return new ArrayList<ObservedMetaDataRecord>();
    }

    /**
     * Returns null rather than an empty response, so a caller using an implementation that keeps
     * this default must check for null before reading the result.
     */
    default ParameterLocationResponse parseLocationsAndParameters(final Period period, final String moduleId, final String archiveType) {
        return null;
    }

    /**
     * Returns an immutable empty list; adding to it throws UnsupportedOperationException.
     */
    default List<NetcdfStorageAttribute> getAllAttributesFromExternalStorage() {
        return Collections.emptyList();
    }

    /**
     * The default ignores name, both keys and the Box set, returning an immutable empty list.
     */
    default List<NetcdfStorageAttribute> getAttributesFromExternalStorage(final String name, final String key1, final String key2, final Set<Box<String, String>> set) {
        return Collections.emptyList();
    }

    /**
     * Overloads of getObservedMetaDataRecords select by period and time series records or by
     * module id alone; both default to a new mutable list.
     */
    default ArrayList<ObservedMetaDataRecord> getObservedMetaDataRecords(final Period period, final ArrayList<TimeSeriesRecord> tsLocation) {
        return new ArrayList<ObservedMetaDataRecord>();
    }

    default ArrayList<ObservedMetaDataRecord> getObservedMetaDataRecords(final String moduleId) {
        return new ArrayList<ObservedMetaDataRecord>();
    }

    /**
     * Despite sharing the getObservedMetaDataRecords name, this overload returns
     * TimeSeriesSetRecord items; the default ignores all four String[] filter arrays.
     */
    default List<TimeSeriesSetRecord> getObservedMetaDataRecords(final String moduleId, final Period period, final String[] locationIdFilterValues, final String[] parameterIdFilterValues, final String[] timeStepIdFilterValues, final String[] qualifierIdFilterValues) {
        return new ArrayList<TimeSeriesSetRecord>();
    }

    /**
     * Returns null for any id, including one that exists, unless an implementation overrides it.
     */
    default LocationRecord getLocation(final String locationId) {
        return null;
    }

    /**
     * The timeStamp argument is taken by every region configuration list query below; each default
     * ignores it and returns a new empty list.
     */
    default ArrayList<LocationRecord> getLocations(final long timeStamp) {
        return new ArrayList<LocationRecord>();
    }

    default ArrayList<LocationRecord> getLocations(final Set<Box<String, String>> periodsAndModuleIds, final long timeStamp) {
        return new ArrayList<>();
    }

    /**
     * The ExternalStorage location and parameter lookups take a module instance id plus Box pairs;
     * both default to a new mutable list.
     */
    default ArrayList<LocationRecord> getLocationsFromExternalStorage(final String moduleInstanceId, final Set<Box<String, String>> periodsAndModuleIds, final long timeStamp) {
        return new ArrayList<>();
    }

    default ArrayList<ParameterRecord> getParametersFromExternalStorage(final String moduleInstanceId, final Set<Box<String, String>> periodsAndModuleIds, final long timeStamp) {
        return new ArrayList<>();
    }

    default ArrayList<ParameterRecord> getParameters(final long timeStamp) {
        return new ArrayList<ParameterRecord>();
    }

    default ArrayList<QualifierRecord> getQualifiers(final long timeStamp) {
        return new ArrayList<QualifierRecord>();
    }

    default ArrayList<ModuleInstanceRecord> getModuleInstances(final long timeStamp) {
        return new ArrayList<ModuleInstanceRecord>();
    }

    /**
     * Returns null for every filter id unless overridden, so callers must guard against null.
     */
    default FilterRecord getFilter(final String fIlterId) {
        return null;
    }
}
