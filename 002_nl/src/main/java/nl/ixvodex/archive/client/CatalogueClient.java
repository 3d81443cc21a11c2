/*
 * Defines the queries a catalogue client offers for archived metadata: simulated and external
 * forecast runs, snapshots, rating curves, config, products, messages and observed series, plus an
 * area's locations, parameters, qualifiers, module instances and filters. Every method has a
 * default body, so an implementation overrides only the queries it supports. The defaults answer
 * with a new empty ArrayList, or null for the single-object lookups, instead of failing. The
 * lifecycle hooks for disposing, clearing a cache and logging statistics do nothing by default.
 */
package nl.ixvodex.archive.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import nl.ixvodex.archive.util.metadata.config.ConfigMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataRecord;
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
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.util.Period;

public interface CatalogueClient {
    /**
     * With these no-op defaults, callers can invoke dispose, clearCache and logStatistics on any
     * client without checking whether it keeps state.
     */
    default void dispose() {}
    default void clearCache() {}
    default void logStatistics() {}

    /**
     * Each list default builds a fresh ArrayList on every call, so a caller may add to a result
     * without affecting later calls.
     */
    default ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(Set<String> forescastModuleFilter, Set<String> otherModuleFilter, Period period) { return new ArrayList<>(); }
    default ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(String taskRunId) { return new ArrayList<>(); }
    default ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(Period period, TimeSeriesRecord timeSeriesRecord, int timeSeriesType) { return new ArrayList<>(); }
    default ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecords(Period availablePeriod, TimeSeriesRecord timeSeriesRecord, int queryLimit) { return new ArrayList<>(); }
    default ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecords(TimeSeriesRecord record, long externalForecastTime) { return new ArrayList<>(); }
    /**
     * Despite the singular name, this method and getSimulatedMetaDataRecord return lists, which
     * are empty by default.
     */
    default ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecord(String fileName, long startTime, long endTime, String taskId) { return new ArrayList<>(); }
    default ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecord(String fileName, long startTime, long endTime, String taskId) { return new ArrayList<>(); }

    default ArrayList<SnapShotMetaDataRecord> getSnapShotMetaDataRecords(Period period, String areaId) { return new ArrayList<>(); }
    default ArrayList<ConfigMetaDataRecord> getRatingCurvesMetaDataRecords(Period period, String areaId) { return new ArrayList<>(); }
    default ArrayList<ConfigMetaDataRecord> getConfigMetaDataRecords(Period period, String areaId) { return new ArrayList<>(); }
    default ArrayList<ProductsMetaDataRecord> getProductsMetaDataRecords(Period period, String productId) { return new ArrayList<>(); }
    default ArrayList<MessagesMetaDataRecord> getMessagesMetaDataRecords(Period period, String areaId) { return new ArrayList<>(); }
    default ArrayList<ObservedMetaDataRecord> getObservedMetaDataRecords(Period period, String areaId, String locationId, String parameterId) { return new ArrayList<>(); }
    /**
     * Single-object lookups default to null and not to an empty object, so callers must null-check
     * results from clients that do not override them; the same holds for getLocation and
     * getFilter.
     */
    default ParameterLocationResponse parseLocationsAndParameters(Period period, String areaId, String parameterId) { return null; }
    default ArrayList<ObservedMetaDataRecord> getObservedMetaDataRecords(Period period, ArrayList<TimeSeriesRecord> timeSeriesRecords) { return new ArrayList<>(); }
    /**
     * This overload differs from the others only by its argument types: it takes the area id first
     * plus arrays of id filters, and it returns TimeSeriesSetRecord items instead of observed
     * metadata records.
     */
    default List<TimeSeriesSetRecord> getObservedMetaDataRecords(String areaId, Period period, String[] locationIds, String[] parameterIds, String[] qualifierIds, String[] moduleInstanceIds) { return new ArrayList<>(); }
    default LocationRecord getLocation(String locationId) { return null; }
    /**
     * These four take the area id as a long, whereas the period-based queries take it as a String.
     */
    default ArrayList<LocationRecord> getLocations(long areaId) { return new ArrayList<>(); }
    default ArrayList<ParameterRecord> getParameters(long areaId) { return new ArrayList<>(); }
    default ArrayList<QualifierRecord> getQualifiers(long areaId) { return new ArrayList<>(); }
    default ArrayList<ModuleInstanceRecord> getModuleInstances(long areaId) { return new ArrayList<>(); }
    default FilterRecord getFilter(String filterId) { return null; }
}
