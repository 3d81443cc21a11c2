/*
 * Imports the default region config's historical event files into the data store as temporary time
 * series and historical events, tied to a freshly added system activity descriptor. run compares
 * the current file list and region config with those of the last import and does nothing when both
 * are unchanged; otherwise clear first deletes the records of the previous import. Every file is
 * parsed by one RegionConfigHistoricalEventsParser, which feeds values into an anonymous
 * TimeSeriesImportContentHandler that checks locations and parameters. writeEvents then turns the
 * parser's merged event map into historical events, and the data store is flushed.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.runs.HistoricalEvent;
import nl.ixvodex.fews.system.data.runs.HistoricalEvents;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class RegionConfigHistoricalEventImport {

    private static final Logger log = LogManager.getLogger();

    private final DataStore dataStore;
    /**
     * NONE means that nothing is imported yet; clear checks for it to decide whether there is
     * anything to delete.
     */
    private SystemActivityDescriptor systemActivityDescriptor = SystemActivityDescriptor.NONE;
    /**
     * Together with regionConfig this holds the state of the last import, which run uses to skip
     * unchanged input.
     */
    private ConfigFile[] historicalEventFiles = ConfigFile.clasz.emptyArray();
    private RegionConfig regionConfig = null;

    public RegionConfigHistoricalEventImport(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    public void run(RegionConfig regionConfig) throws DataStoreException {
        Arguments.require.notNull(regionConfig);
        ConfigFile[] historicalEventFiles = dataStore.getConfig().getRegionConfigFiles().getDefaults().getAll(RegionConfigType.HISTORICAL_EVENTS);
        // The file arrays are compared element by element, but the region config only by identity,
        // so an equal but different config object still triggers a re-import.
        if (Arrays.equals(this.historicalEventFiles, historicalEventFiles) && this.regionConfig == regionConfig) {
            return;
        }
        this.historicalEventFiles = historicalEventFiles;
        this.regionConfig = regionConfig;
        // clear runs before the empty-files check, so removing every event file also removes the
        // records imported earlier.
        clear();
        if (this.historicalEventFiles.length == 0) {
            return;
        }
        // Each import gets its own descriptor; every temporary blob and event written below hangs
        // on it, which is what lets clear delete them as a group.
        this.systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().addSSD();
        systemActivityDescriptor.markRegionConfigHistoricalEvents();
        TimeSeriesView view = dataStore.createTimeSeriesView(this.systemActivityDescriptor, dataStore.getConfig().getDefaultRegionConfig(), DateUtils.YEAR1000);
        view.setGeometryAndRelationPeriod(Period.ANY_TIME);
        view.setOnlyModifiedPartOfExternalArraysStored(false);
        // Expiry of 100 times the longest year in milliseconds.
        view.setDefaultExpiryTimeSpanMillis(100L * TimeUnit.YEAR.getMaximumMillis());
        view.setDefaultCreationTime(DateUtils.YEAR2000);
        TimeSeriesImportContentHandler handler = new TimeSeriesImportContentHandler(dataStore, view) {
            @Override
            public void setNewTimeSeriesHeader(TimeSeriesHeader timeSeriesHeader) {
                // Only when both the location and the parameter are known is the unit replaced by
                // the parameter group's display unit and the header passed to
                // setNewTimeSeriesHeader; in either unknown case the error is logged and the
                // header goes to setTimeSeriesHeader instead.
                String locationId = timeSeriesHeader.getLocationId();
                Location location = regionConfig.getLocations().get(locationId);
                if (location == null) {
                    RegionConfigHistoricalEventImport.log.error("Config.Error: Unknown location id %s%n%s", locationId, getVirtualFileName());
                } else {
                    String parameterId = timeSeriesHeader.getParameterId();
                    Parameter parameter = regionConfig.getParameters().get(parameterId);
                    if (parameter == null) {
                        RegionConfigHistoricalEventImport.log.error("Config.Error: Unknown parameter id %s%n%s", parameterId, getVirtualFileName());
                    } else {
                        ((DefaultTimeSeriesHeader) timeSeriesHeader).setUnit(parameter.getGroup().getDisplayUnit());
                        super.setNewTimeSeriesHeader(timeSeriesHeader);
                        return;
                    }
                }
                super.setTimeSeriesHeader(timeSeriesHeader);
            }
        };
        handler.setUnitConversions(regionConfig.getParameters().getDisplayUnitConversions());
        // The id map is built from the region config's own locations, parameters and qualifiers.
        handler.setIdMap(new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig.getQualifiers(), false));
        handler.setPersistentConfigTimeSeriesImport(true);
        handler.setTimeSeriesType(TimeSeriesType.HISTORICAL_EVENT);
        view.setDefaultSyncLevel(99);
        RegionConfigHistoricalEventsParser parser = new RegionConfigHistoricalEventsParser();
        // One parser instance serves all files, so its event map accumulates and an event name
        // that occurs in several files ends up as a single merged entry.
        for (ConfigFile file : historicalEventFiles) {
            RegionConfigUtils.parse(parser, handler, file);
        }
        // The handler is flushed before the events are written, and the data store is flushed last
        // so both series and events are stored.
        handler.flush();
        // Events from this import get ids prefixed with "RegionConfig_" and never make existing
        // events invisible.
        writeEvents(dataStore, systemActivityDescriptor, regionConfig, parser.getHistoricalEvents(), "RegionConfig_", false);

        dataStore.flush();
    }

    /**
     * Deletes the temporary blobs, descriptor and historical events of the last import and resets
     * the descriptor to NONE; a second call returns at once.
     */
    public void clear() throws DataStoreException {
        if (systemActivityDescriptor.isNone()) {
            return;
        }
        dataStore.getRuns().getTimeSeriesBlobs().deleteTemporaryRuns(systemActivityDescriptor);
        dataStore.getRuns().getSystemActivityDescriptors().deleteTemporary(systemActivityDescriptor);
        dataStore.getRuns().getHistoricalEvents().deleteTemporary(systemActivityDescriptor);
        systemActivityDescriptor = SystemActivityDescriptor.NONE;
    }

    /**
     * For each entry the event id is datasetId followed by the event name, for example
     * "RegionConfig_" and "Storm" give "RegionConfig_Storm". An entry is skipped when none of its
     * parameter ids or none of its location ids resolve in the region config. All added events
     * share one modification time, read once before the loop.
     */
    public static void writeEvents(DataStore dataStore, SystemActivityDescriptor systemActivityDescriptor, RegionConfig regionConfig, Map<String, TripleBox<Period, Set<String>, Set<String>>> historicalEvents, String datasetId, boolean markExistingInvisible) throws DataStoreException {
        long modificationTime = VirtualTime.currentTimeMillis();

        for (Map.Entry<String, TripleBox<Period, Set<String>, Set<String>>> entry : historicalEvents.entrySet()) {
            String eventName = entry.getKey();
            TripleBox<Period, Set<String>, Set<String>> period = entry.getValue();
            Period timePeriod = period.getValue0();
            Set<String> parameterIds = period.getValue1();
            Set<String> locationIds = period.getValue2();
            Parameters parameters = ParameterUtils.toParameters(regionConfig.getParameters(), parameterIds);
            if (parameters.isEmpty()) {
                continue;
            }
            Locations locations = LocationUtils.toLocations(regionConfig.getLocations(), locationIds);
            if (locations.isEmpty()) {
                continue;
            }
            String eventId = String.format("%s%s", datasetId, eventName);
            HistoricalEvents events = dataStore.getRuns().getHistoricalEvents();
            // With markExistingInvisible set, markInvisible decides whether the event is added at
            // all.
            if (markExistingInvisible && !markInvisible(systemActivityDescriptor, eventName, eventId, events, locationIds, parameterIds)) {
                continue;
            }
            events.add(systemActivityDescriptor, eventId, eventName, "", timePeriod, modificationTime, parameters, locations);
        }
    }

    /**
     * Scans every stored event with the same id. One owned by the current descriptor is logged and
     * stops the event from being added. One with the same parameter and location sets is kept and
     * also stops a new copy, while every other one is marked invisible; the scan keeps going after
     * a match, so mismatching events later in the list are still hidden.
     */
    private static boolean markInvisible(SystemActivityDescriptor systemActivityDescriptor, String eventName, String eventId, HistoricalEvents events, Set<String> locationIds, Set<String> parameterIds) throws DataStoreException {
        boolean newEvent = true;
        for (HistoricalEvent event : events.findByEventId(eventId)) {
            if (event.getSystemActivityDescriptor() == systemActivityDescriptor) {
                log.error("Historical event %s already imported by current workflow, import all events files in a single import activity", eventName);
                return false;
            }
            if (parametersEquals(event, parameterIds) && locationsEquals(event, locationIds)) { // location and parameters of event equals new event
                newEvent = false;
            } else {
                events.markInvisible(event);
            }
        }
        return newEvent;
    }

    /**
     * Compares the counts first, then checks that each of the event's parameter ids is in the set;
     * for example an event with P1 and P2 against the set {P2, P1} gives true, and against {P1}
     * gives false on the count.
     */
    private static boolean parametersEquals(HistoricalEvent event, Set<String> parameterIds) {
        if (event.getParameterCount() != parameterIds.size()) {
            return false;
        }
        // After the count check the set size equals the event's parameter count, so it serves as
        // the loop bound.
        for (int i = 0, size = parameterIds.size(); i < size; i++) {
            if (!parameterIds.contains(event.getParameterId(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same test as parametersEquals, done on the location ids.
     */
    private static boolean locationsEquals(HistoricalEvent event, Set<String> locationIds) {
        if (event.getLocationCount() != locationIds.size()) {
            return false;
        }
        for (int i = 0, size = locationIds.size(); i < size; i++) {
            if (!locationIds.contains(event.getLocationId(i))) {
                return false;
            }
        }
        return true;
    }
}
