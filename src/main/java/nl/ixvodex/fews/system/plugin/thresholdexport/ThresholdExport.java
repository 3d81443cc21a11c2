/*
 * Turns the threshold-crossing warnings logged in the current task run into text files filled from
 * report templates. run queries log entries by configured event-code patterns, parses threshold,
 * location, parameter, values and time from each message, finds the matching stored threshold
 * events and groups one ExportInfo per entry by parameter and location. writeExportFile then
 * renders at most one file per group through translators for $property$, @attribute@ and %tag%
 * placeholders, and stamps the event's export time, which later runs read back as history. run
 * sets the configFile, thresholdValueSets and thresholdEventsTable fields that the write helpers
 * depend on, so those helpers work only after run has started.
 */
package nl.ixvodex.fews.system.plugin.thresholdexport;

import java.io.File;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.AdditionComplexType;
import nl.ixvodex.fews.castor.MapThresholdComplexType;
import nl.ixvodex.fews.castor.MultiValuedAttributeTag;
import nl.ixvodex.fews.castor.ThresholdExportComplexType;
import nl.ixvodex.fews.castor.ThresholdExportComplexTypeSequence;
import nl.ixvodex.fews.castor.ThresholdExportDateFormatComplexType;
import nl.ixvodex.fews.castor.ThresholdExportFileNameComplexType;
import nl.ixvodex.fews.castor.ThresholdExportModuleComplexType;
import nl.ixvodex.fews.castor.ThresholdExportNumberFormatComplexType;
import nl.ixvodex.fews.castor.ThresholdLogFilterComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.logging.LogEntriesTableSql;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.ReportTemplateDescriptor;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.tables.LogEntriesTableLogAppender;
import nl.ixvodex.fews.system.data.tables.ThresholdEventsTable;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.text.Translator;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThresholdExport implements WorkflowPlugin {

    /**
     * Logger for debug notes on skipped log entries and events, and for the config warnings from
     * getFilters.
     */
    private static final Logger log = LogManager.getLogger();
    /**
     * Message types produced by determineMessageType and the MESSAGE_TYPE tag; RATE_THRESHOLD
     * events get ALERT directly without the level logic.
     */
    private static final String ALERT = "Alert";
    private static final String CANCEL = "Cancel";
    private static final String UPDATE = "Update";

    /**
     * Resolves $name$ placeholders in templates and identifiers by looking the name up in
     * GlobalProperties.
     */
    private final Translator propertyTranslator = GlobalProperties::get;

    /**
     * Set by run from the region config and read by convertTag to find an event's value set; null
     * until run has reached that point.
     */
    private ThresholdValueSets thresholdValueSets = null;
    /**
     * Set by run and used by writeExportFile to stamp time0 as the export time of an event after
     * its file is written.
     */
    private ThresholdEventsTable thresholdEventsTable = null;

    /**
     * Parses the event time that follows '. Time ' in log messages, read as GMT with Locale.US;
     * the pattern 'dd-MM-yyyy HH:mm:ss' is exactly the 19 characters getEventTime cuts out.
     */
    private final FastDateFormat dateFormat = FastDateFormat.getInstance("dd-MM-yyyy' 'HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);

    //ConfigFile for problem reporting
    private ConfigFile configFile = ConfigFile.NONE;


    /**
     * Runs every configured export in turn against the log entries of this task run. For each
     * export it builds the formats, filters and threshold map, turns matching log entries into
     * ExportInfo objects keyed by parameter and location, then writes at most one file per key. A
     * config error, an unparsable number in a message or a failing write ends the run; a
     * SkipThresholdExportException only drops one file.
     */
    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws Exception {
        // WorkflowPlugin.run gets no config file; it is the task run's active module config file.
        ConfigFile configFile = taskRunDescriptor.getTaskRunProperties().getActiveConfigFiles().getActiveModuleConfigFiles().get(moduleInstanceDescriptor);
        // Kept in the field so that the instance helpers reporting configuration errors
        // (getThresholdMap, createNumberFormatsMap, convertTag, getReferences) cite this module's
        // config file.
        this.configFile = configFile;

        // flush LogEntriesTableLogAppender to export the logentriesTable to database
        // The appender is flushed first so that the entries logged earlier in this same task run
        // are in the database before they are queried below.
        LogEntriesTableLogAppender.flush();

        // get logEntriesTable readable from Sql
        // (the local store's LogEntries table through the newer SQL layer that this LogEntriesTable is written for)
        nl.ixvodex.sql.ExtendedDataSource logEntriesDataSource = dataStore.createLocalSqlDataSource();
        // Everything that reads the local SQL source runs inside this try, so the data source is
        // closed by the finally block even when an export throws.
        try {
        LogEntriesTable logEntriesTable = new LogEntriesTable(logEntriesDataSource);

        // Stored in the field for writeExportFile; the cast expects the runs storage to hand back
        // this table type.
        thresholdEventsTable = (ThresholdEventsTable) dataStore.getRunsStorage().getThresholdEventsStorage();

        TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
        // time0 is the reference time for the expiry window, the history search window,
        // EXPORT_TIME and the export time stamped on written events.
        long time0 = taskRunDescriptor.getTime0();

        ConfigFileSelection<ReportTemplateDescriptor> activeReportTemplateFiles = taskRunTime.getActiveConfigFiles().getActiveReportTemplateFiles();

        RegionConfig regionConfig = taskRunTime.getRegionConfig();
        ThresholdGroups thresholdGroups = regionConfig.getThresholdGroups();
        // Stored in the field because convertTag resolves an event's value set through it when
        // rendering MESSAGE_TYPE and ALERT_HISTORY.
        thresholdValueSets = regionConfig.getThresholdValueSets();
        RegionLocations locations = regionConfig.getLocations();
        RegionParameters parameters = regionConfig.getParameters();
        LocationSets locationSets = regionConfig.getLocationSets();

        // Each export element of the unmarshalled module configuration is processed independently
        // by the loop below, with its own formats, filters and grouping map.
        ThresholdExportModuleComplexType thresholdExportModule = configFile.unmarshal(ThresholdExportModuleComplexType.class, taskRunDescriptor);

        for (int e = 0,exportCount = thresholdExportModule.getExportCount(); e < exportCount; e++) {

            // Captured once per export so that every file of this export uses the same current
            // time in a current-time based prefix or suffix.
            long currentTimeMillis = System.currentTimeMillis();

            ThresholdExportComplexType thresholdExportComplexType = thresholdExportModule.getExport(e);

            // this is the default. relative view period not implemented.
            TimeZone timeZone = TimeZone.getTimeZone("UTC");

            // Only absolute windows are supported; a configured relative view period raises a
            // config error and ends the whole run, including exports not yet processed.
            if(thresholdExportComplexType.getRelativeViewPeriod() != null) {
                throw configFile.error("Relative period in threshold export not implemented yet");
            }

            String folder = thresholdExportComplexType.getFolder();

            ThresholdExportFileNameComplexType exportFileNameComplexType = thresholdExportComplexType.getExportFileName();

            AdditionComplexType prefix = exportFileNameComplexType.getPrefix();
            // Prefix and suffix are computed once per export from time0 or the current time in
            // UTC; an absent element gives an empty string.
            String prefixAddition = (prefix == null) ? "" : getAddition(time0, prefix, timeZone, currentTimeMillis);

            AdditionComplexType suffix = exportFileNameComplexType.getSuffix();
            String suffixAddition = (suffix == null) ? "" : getAddition(time0, suffix, timeZone, currentTimeMillis);

            String identifier = thresholdExportComplexType.getIdentifier();
            // identifier and sender are copied into every ExportInfo; SENDER renders the sender
            // verbatim, while IDENTIFIER and the history references resolve tags inside the
            // identifier first.
            String sender = thresholdExportComplexType.getSender();

            // all unique tags for this export config
            Map<String, FastDateFormat> dateFormatsMap = createDateFormatsMap(thresholdExportComplexType, configFile);
            // Number formats keyed by id; a %VALUE(id)% or %THRESHOLD_VALUE(id)% tag picks its
            // format by the id in brackets.
            Map<String, MessageFormat> numberFormatsMap = createNumberFormatsMap(thresholdExportComplexType);

            //filter
            Set<LocationSet> filterLocationSets = new HashSet<>();
            Set<String> filterParameterIds = new HashSet<>();
            // Fills the two sets in place; an empty set later means that dimension is not filtered
            // at all.
            getFilters(locationSets, thresholdExportComplexType, filterLocationSets, filterParameterIds);

            // Castor hours, days,etc to millis
            long maximumMillisCastorCalendarTimeSpan = CastorUtils.getMaximumMillisCastorCalendarTimeSpan(thresholdExportComplexType.getEventExpiryTime(), configFile);
            // The first span bounds which log entries count as current and also drives EXPIRY_TIME
            // and the ALERT_HISTORY cut-off; the second sets how far back before time0 history
            // events are fetched.
            long maximumMillisCastorCalendarTimeSpan1 = CastorUtils.getMaximumMillisCastorCalendarTimeSpan(thresholdExportComplexType.getThresholdHistorySearchTimeSpan(), configFile);

            // Text to Text mappings for the text in the ThresholdEvent locationtable
            LinkedHashMap<String, String> thresholdNameMap = getThresholdMap(thresholdExportComplexType);

            // Entries from all event code patterns are concatenated in pattern order; that order
            // decides which entry counts as last when determineExportInfo falls back to the last
            // one.
            List<LogEntry> logEntries = getLogEntriesByTaskRunId(taskRunDescriptor,logEntriesTable,thresholdExportComplexType);

            // Groups ExportInfos by (parameterId, locationId) so that at most one file is written
            // per pair for this export.
            Map<Box<String, String>, List<ExportInfo>> exportMap = new HashMap<>();



            // gather and put in map modifiable collections
            for (LogEntry logEntry : logEntries) {
                String message = logEntry.getMessage();

                // The parsing steps run in this order because getParameterId has no marker checks
                // of its own: it relies on getThresholdName having found ' for ' and getLocationId
                // having found ' at '.
                String threshold = getThresholdName(message);

                if (threshold == null) {
                    continue;
                }

                String locationId = getLocationId(message);
                if (locationId == null) {
                    continue;
                }

                Location location = locations.get(locationId);

                // With no configured location sets every location passes; otherwise the location
                // must be in at least one of the sets.
                if (!filterLocationSets.isEmpty()) {
                    if (!checkLocationSets(filterLocationSets, location)) {
                        continue;
                    }
                }

                String parameterId = getParameterId(message);

                // Same rule for parameters: an empty filter lets every parameter id through.
                if (!filterParameterIds.isEmpty()) {
                    if (!checkParameter(filterParameterIds, parameterId)) {
                        continue;
                    }
                }

                // Either number may be missing and come back as NaN; the entry is kept if at least
                // one was found, and a tag for the missing one renders as an empty string.
                float value = getValue(message);
                float thresholdValue = getThresholdValue(message);

                if (Float.isNaN(value) && Float.isNaN(thresholdValue)) {
                    if (log.isDebugEnabled()) {
                        log.debug("Value and ThresholdValue not found in message: " + message);
                    }
                    continue;
                }

                // A message without a parsable time yields Long.MIN_VALUE, which falls before any
                // realistic window start below, so such an entry is skipped.
                long time = getEventTime(message);

                Parameter parameter = parameters.get(parameterId);

                // Check if the event has to be within the time export interval
                if (time < time0 - maximumMillisCastorCalendarTimeSpan) {
                    if (log.isDebugEnabled()) {
                        log.debug("Skipping event because it is too far in the past " + message);
                    }
                    continue;
                }

                SystemActivityDescriptors systemActivityDescriptors = dataStore.getRuns().getSystemActivityDescriptors();

                // Looks up stored threshold events matching this parameter, location, the entry's
                // event code and the parsed time; an entry with no stored event is skipped.
                ThresholdEvent[] events = thresholdEventsTable.getEventsByParameterLocationEventCode(thresholdValueSets,thresholdGroups, parameterId, locationId, logEntry.getEventCode(), time, systemActivityDescriptors);

                if (events.length == 0) {
                    if (log.isDebugEnabled()) {
                        log.debug("No event found for message " + message);
                    }
                    continue;
                }
                // Several matches collapse to one event, whose value set id also selects the
                // history fetched next.
                ThresholdEvent event = getMostRelevantThresholdEvent(events);

                // History covers events of the same value set from time0 minus the history search
                // span onward; it feeds the MESSAGE_TYPE and ALERT_HISTORY tags.
                ThresholdEvent[] historyEvents = thresholdEventsTable.getEventsByParameterLocationThresholdValueSetExportTime(thresholdValueSets,thresholdGroups, parameterId, locationId, event.getThresholdValueSetId(), time0 - maximumMillisCastorCalendarTimeSpan1, systemActivityDescriptors);

                // The ExportInfo snapshots everything writeExportFile needs, because writing waits
                // until all entries of this export have been grouped.
                ExportInfo exportInfo = new ExportInfo(activeReportTemplateFiles, regionConfig, currentTimeMillis, thresholdExportComplexType, folder, exportFileNameComplexType, prefixAddition, suffixAddition, dateFormatsMap, numberFormatsMap, thresholdNameMap, message, threshold, location, parameter, value, thresholdValue, maximumMillisCastorCalendarTimeSpan, identifier, sender, event, historyEvents,time0);

                Box<String, String> paramLocationId = new Box<>(parameterId, locationId);

                // Append to the pair's existing list, or start a list that later entries for the
                // same pair are added to.
                if(exportMap.containsKey(paramLocationId)) {
                    List<ExportInfo> mapValue = exportMap.get(paramLocationId);
                    mapValue.add(exportInfo);
                } else {
                    // ArrayList modifiable
                    List<ExportInfo> mapValue = new ArrayList<>();
                    mapValue.add(exportInfo);
                    List<ExportInfo> prevValue = exportMap.put(paramLocationId, mapValue);
                    // containsKey was false just above, so put must return null here.
                    assert prevValue == null;
                }
            }

            // write collected info
            for (List<ExportInfo> exportInfos : exportMap.values()) {
                // determineExportInfo returns null only when a min or max scan finds no value that
                // compares, for example when all are NaN; that pair then gets no file.
                ExportInfo exportInfo = determineExportInfo(exportInfos);
                if(exportInfo == null ) {
                    continue;
                }
                writeExportFile(exportInfo);
            }
        }
        } finally {
            logEntriesDataSource.close();
        }
     }

    /**
     * Chooses one event among the stored matches for a log entry: a single match is returned as
     * is, all DOWN_CROSSING matches give the one with the lowest event value, and anything else
     * gives the highest. Example: values 2.0 (UP) and 3.5 (DOWN) are mixed directions, so 3.5 is
     * chosen.
     */
    private static ThresholdEvent getMostRelevantThresholdEvent(ThresholdEvent[] thresholdEvents) {
        assert thresholdEvents != null;

        if(thresholdEvents.length == 1) {
            return thresholdEvents[0];
        }

        // if all events are DOWN_CROSSING, take the minimum
        if(areAllDirectionsEqualTo(thresholdEvents, ThresholdEvent.ThresholdCrossingDirection.DOWN_CROSSING)) {
           return getThresholdEventByMin(thresholdEvents);
        }

        return getThresholdEventByMax(thresholdEvents);
    }

    /**
     * Picks the ExportInfo to write for one parameter/location pair. Lists here come from run's
     * map and hold at least one entry, so the direction checks below only ever see lists of two or
     * more.
     */
    private static ExportInfo determineExportInfo(List<ExportInfo> exportInfos) {
        // if there is only one info, use that
        if(exportInfos.size() == 1) {
            return  exportInfos.get(0);
        }
        // we have multiple events. take the max value when all are upCrossings
        // take the minimal value when all are downCrossings
        // otherwise take the last one
        if(areAllDirectionsEqualTo(exportInfos, ThresholdEvent.ThresholdCrossingDirection.UP_CROSSING)) {
            // For all-up crossings the comparison uses the stored event value of each candidate's
            // event, not the threshold value parsed from the message.
            return getExportInfoByMax(exportInfos);
        } else if (areAllDirectionsEqualTo(exportInfos, ThresholdEvent.ThresholdCrossingDirection.DOWN_CROSSING)) {
            // For all-down crossings the comparison uses the threshold value parsed from each
            // message. Example: threshold values 5.0 and 3.0 pick the 3.0 entry.
            return getExportInfoByMin(exportInfos);
        } else {
            // Mixed directions: the entry added last, in log-entry order, wins.
            return exportInfos.get(exportInfos.size()-1);
        }
    }

    /**
     * Starts from Long.MAX_VALUE widened to float, so any finite threshold value below about
     * 9.2e18 replaces it; NaN never compares lower, so a list of only NaN values returns null.
     * Ties keep the first entry because the test is strict.
     */
    private static ExportInfo getExportInfoByMin(List<ExportInfo> exportInfos) {
        ExportInfo minExportInfo = null;
        float min = Long.MAX_VALUE;
        for (ExportInfo exportInfo : exportInfos) {
            float thresholdValue = exportInfo.getThresholdValue();
            if (thresholdValue < min) {
                min = thresholdValue;
                minExportInfo = exportInfo;
            }
        }
        return minExportInfo;
    }

    /**
     * Mirror of the minimum scan, over event values: starts at Long.MIN_VALUE, keeps the first of
     * equal maxima and returns null when every value is NaN.
     */
    private static ExportInfo getExportInfoByMax(List<ExportInfo> exportInfos) {
        ExportInfo minExportInfo = null;
        float min = Long.MIN_VALUE;
        for (ExportInfo exportInfo : exportInfos) {
            float thresholdValue = exportInfo.getEvent().getEventValue();
            if (thresholdValue > min) {
                min = thresholdValue;
                minExportInfo = exportInfo;
            }
        }
        return minExportInfo;
    }

    /**
     * Highest event value in the array; the strict comparison keeps the earliest of equal values,
     * and all-NaN input returns null.
     */
    private static ThresholdEvent getThresholdEventByMax(ThresholdEvent[] thresholdEvents) {
        ThresholdEvent thresholdEvent = null;
        float max = Long.MIN_VALUE;
        for (ThresholdEvent event : thresholdEvents) {
            float eventValue = event.getEventValue();
            if (eventValue > max) {
                max = eventValue;
                thresholdEvent = event;
            }
        }
        return thresholdEvent;
    }

    /**
     * Lowest event value in the array, with the same tie and NaN behaviour as the maximum scan.
     */
    private static ThresholdEvent getThresholdEventByMin(ThresholdEvent[] thresholdEvents) {
        ThresholdEvent thresholdEvent = null;
        float min = Long.MAX_VALUE;
        for (ThresholdEvent event : thresholdEvents) {
            float eventValue = event.getEventValue();
            if (eventValue < min) {
                min = eventValue;
                thresholdEvent = event;
            }
        }
        return thresholdEvent;
    }

    /**
     * True only for a non-empty list in which every entry's chosen event has the given direction;
     * the first mismatch returns false at once.
     */
    private static boolean areAllDirectionsEqualTo(List<ExportInfo> exportInfos, ThresholdEvent.ThresholdCrossingDirection direction){
        if(exportInfos.isEmpty())
            return false;

        for (ExportInfo exportInfo : exportInfos) {
            if(exportInfo.getEvent().getThresholdCrossingDirection() != direction) {
                return false;
            }
        }
        return true;
    }

    /**
     * Array version of the same test, which is also false for a null or empty array.
     */
    private static boolean areAllDirectionsEqualTo(ThresholdEvent[] thresholdEvents, ThresholdEvent.ThresholdCrossingDirection direction){
        if(thresholdEvents == null || thresholdEvents.length == 0) {
            return false;
        }

        for (ThresholdEvent event : thresholdEvents) {
            if(event.getThresholdCrossingDirection() != direction) {
                return false;
            }
        }
        return true;
    }


    /**
     * Collects the log entries of this task run whose event code matches each configured pattern,
     * with one query per pattern built for Level.WARN. A leading and/or trailing '*' turns the
     * pattern into an ends-with, starts-with or contains match; a pattern without '*' must match
     * exactly. With no patterns the result is empty and nothing is exported.
     */
    private static List<LogEntry> getLogEntriesByTaskRunId(TaskRunDescriptor taskRunDescriptor, LogEntriesTable logEntriesTable, ThresholdExportComplexType thresholdExportComplexType) throws Exception {
        final int eventCodePatternCount = thresholdExportComplexType.getEventCodePatternCount();
        List<LogEntry> mergedLogEntries = new ArrayList<>();
        for (int i = 0; i < eventCodePatternCount; i++) {
            String taskRunId = taskRunDescriptor.getId();

            LogEntriesTableSql.Builder builder = new LogEntriesTableSql.Builder().logLevel(Level.WARN).taskRunId(taskRunId);
            LogEntriesTableSql logEntriesTableSql;
            String eventCodePattern = thresholdExportComplexType.getEventCodePattern(i);

            boolean postWildCard = eventCodePattern.endsWith("*");
            boolean preWildCard = eventCodePattern.startsWith("*");

            // two wildcards
            if (postWildCard && preWildCard && eventCodePattern.length() > 1) {
                // Example: '*flood*' searches for codes containing 'flood'. The length check sends
                // a lone '*' to the next branch, where it becomes an ends-with match on the empty
                // string.
                logEntriesTableSql = builder.eventCodeContains(eventCodePattern.substring(1, eventCodePattern.length() - 1)).build();
            } else if (preWildCard) {
                // pre wildcard
                logEntriesTableSql = builder.eventCodeEndsWith(eventCodePattern.substring(1)).build();
            } else if (postWildCard) {
                // post wildcard
                logEntriesTableSql = builder.eventCodeStartsWith(eventCodePattern.substring(0, eventCodePattern.length() - 1)).build();
            } else {
                // no wildcard
                logEntriesTableSql = builder.eventCodeEquals(eventCodePattern).build();
            }
            LogEntry[] taskRunLogEntries = logEntriesTable.getLogEntries(logEntriesTableSql);
            // Results are appended in pattern order without removing duplicates, so an entry
            // matched by two patterns yields two ExportInfos for the same pair.
            mergedLogEntries.addAll(Arrays.asList(taskRunLogEntries));
        }
        return mergedLogEntries;
    }

    /**
     * Builds the threshold-id to text map used by SEVERITY and, through its key order, by the
     * lowest-threshold search in MESSAGE_TYPE and ALERT_HISTORY. The LinkedHashMap keeps
     * configuration order, and that order, not the numeric levels, decides which threshold counts
     * as lowest.
     */
    private LinkedHashMap<String, String> getThresholdMap(ThresholdExportComplexType thresholdExportComplexType) throws Exception {
        final LinkedHashMap<String, String> thresholdMap = new LinkedHashMap<>();
        for (int j = 0, mapThresholdCount = thresholdExportComplexType.getMapThresholdCount(); j < mapThresholdCount; j++) {
            final MapThresholdComplexType mapThreshold = thresholdExportComplexType.getMapThreshold(j);
            // put returns the earlier value for a repeated id, which is reported as a config
            // error.
            if(thresholdMap.put(mapThreshold.getThresholdId(), mapThreshold.getValue()) != null) {
                throw configFile.error("Multiple thresholds defined with the same id: " + mapThreshold.getThresholdId());
            }
        }
        return thresholdMap;
    }


    /**
     * Copies the optional filter into the two output sets. Location set ids the region does not
     * know are logged and ignored, so a filter whose ids are all unknown leaves the location set
     * empty and filters no locations.
     */
    private static void getFilters(LocationSets locationSets, ThresholdExportComplexType thresholdExportComplexType, Set<LocationSet> filterLocationSets, Set<String> filterParameterIds) {


        ThresholdLogFilterComplexType filter = thresholdExportComplexType.getFilter();
        if(filter != null) {

            for (int j = 0, locationSetIdCount = filter.getLocationSetIdCount(); j < locationSetIdCount; j++) {
                String locationSetId = filter.getLocationSetId(j);
                LocationSet locationSet = locationSets.get(locationSetId);
                if (locationSet == null) {
                    log.warn("Config.Warn: Location set " + locationSetId + " does not exist.");
                    continue;
                } else {
                    filterLocationSets.add(locationSet);
                }
            }

            for (int j = 0, parameterIdCount = filter.getParameterIdCount(); j < parameterIdCount; j++) {
                // Parameter ids are added as given without checking that they exist, so an unknown
                // id simply never matches.
                filterParameterIds.add(filter.getParameterId(j));
            }
        }
    }


    /**
     * Renders and writes one export file, then records time0 as the event's export time. The stamp
     * comes only after a successful write, so a skipped or failed event does not appear as
     * exported in later history queries. A SkipThresholdExportException reaching here drops just
     * this file; any other exception is converted to a DataStoreException and leaves run.
     */
    private void writeExportFile(ExportInfo exportInfo) throws DataStoreException {
        try {
            ThresholdEvent event = exportInfo.getEvent();

            long time0 = exportInfo.getTime0();

            RegionConfig regionConfig = exportInfo.getRegionConfig();

            AttributeDefs attributeDefs = regionConfig.getAttributeDefs();
            Location location = exportInfo.getLocation();
            // Built first because the file name and the template use @attribute@ tags, and the
            // identifier resolution reuses the same translator.
            Translator attributeTranslator = getAttributeTranslator(regionConfig, location);

            ThresholdExportComplexType exportComplexType = exportInfo.getExportComplexType();
            ThresholdExportComplexTypeSequence thresholdExportComplexTypeSequence = exportComplexType.getThresholdExportComplexTypeSequence();

            Map<String, Box<String, String>> multiValuedAttributeTagsMap = new HashMap<>();
            // Fills multiValuedAttributeTagsMap as a side effect; the module tag translator below
            // needs that map filled to recognise the configured extra tags.
            Translator multiValuedAttributeTranslator = getMultiValuedAttributeTranslator(event, time0, regionConfig, attributeDefs, location, thresholdExportComplexTypeSequence, multiValuedAttributeTagsMap);

            Translator moduleTemplateTagTranslator = getModuleTemplateTagTranslator(
                    exportInfo.getDateFormatsMap(),exportInfo.getNumberFormatsMap(),
                    exportInfo.getThresholdNameMap(),
                    exportInfo.getMessage(),
                    exportInfo.getThreshold(),
                    location,
                    exportInfo.getParameter(),
                    exportInfo.getValue(),exportInfo.getThresholdValue(),
                    exportInfo.getExpireTimeSpan(),
                    exportInfo.getIdentifier(),
                    exportInfo.getSender(),
                    event,
                    exportInfo.getHistoryEvents(), time0, attributeTranslator,
                    attributeDefs,
                    exportComplexType,
                    multiValuedAttributeTranslator,
                    multiValuedAttributeTagsMap);

            // The name pattern is resolved in two passes, @attribute@ first and %tag% second. A
            // tag in the name that raises SkipThresholdExportException drops the whole file before
            // anything is written.
            String name =  TextUtils.replaceTags(exportInfo.getExportFileName().getName(),'@', '@', attributeTranslator);
            name = TextUtils.replaceTags(name, '%', '%', moduleTemplateTagTranslator);
            // The suffix is inserted before the extension. Example: prefix '20120103_', name
            // 'alert_%LOCATION_ID%.xml' for location LOC1 and suffix '_v1' give
            // '20120103_alert_LOC1_v1.xml'.
            String fullName = FileUtils.getNameWithoutExt(exportInfo.getPrefix() + name) + exportInfo.getSuffix() + "." +  FileUtils.getFileExt((exportInfo.getPrefix() + name));

            File folder = new File(exportInfo.getFolder());
            // Missing folders are created on demand; the mkdirs result is only checked when
            // assertions are enabled, otherwise a failure shows up when the file is written.
            if(!folder.exists()) {
                boolean mkdirsSuccess = folder.mkdirs();
                assert mkdirsSuccess;
            }

            // write file
            FileUtils.writeText(new File(exportInfo.getFolder(), fullName), getExportText(exportInfo.getActiveReportTemplateFiles(), exportComplexType, moduleTemplateTagTranslator, attributeTranslator));

            // write alarm event time
            thresholdEventsTable.setExportTime(event, time0);
        } catch (SkipThresholdExportException e) {
            if (log.isDebugEnabled()) {
                log.debug("Skipped export of event: " + exportInfo.getEvent() + "\n" + e.getSkipCause());
            }
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Registers the configured multi-valued attribute tags in the given map (tag to up- and
     * down-crossing attribute ids) and returns a translator that reads any multi-valued attribute
     * at one shared index. That index is the position in the matchingValueAttributeId attribute
     * whose value equals the event value. Without a sequence element it returns null; the map then
     * stays empty and convertTag never calls the translator.
     */
    private Translator getMultiValuedAttributeTranslator(ThresholdEvent event, long time0, RegionConfig regionConfig, AttributeDefs attributeDefs, final Location location, ThresholdExportComplexTypeSequence thresholdExportComplexTypeSequence, Map<String,  Box<String, String>> multiValuedAttributeTagsMap) throws Exception {
        if(thresholdExportComplexTypeSequence == null) {
            return null;
        }

        for (int j = 0; j < thresholdExportComplexTypeSequence.getMultiValuedAttributeTagCount(); j++) {
            MultiValuedAttributeTag multiValuedAttributeTag = thresholdExportComplexTypeSequence.getMultiValuedAttributeTag(j);
            String tag = multiValuedAttributeTag.getTag();
            if (multiValuedAttributeTagsMap.put(tag, new Box<>(multiValuedAttributeTag.getUpCrossingAttributeId(), multiValuedAttributeTag.getDownCrossingAttributeId())) != null) {
                // A repeated tag is reported as a config error.
                throw configFile.error("Multiple multivalued attribute tags configured with identical tag: %s", tag);
            }
        }

        final String matchingValueAttributeId = thresholdExportComplexTypeSequence.getMatchingValueAttributeId();
        // Example: matching attribute values [1.5, 2.0, 2.5] and an event value of 2.0 give index
        // 1, so a headline attribute is read at its second value; no equal value gives -1 and
        // every such tag renders empty.
        final int attributeIndexByValueMatch = getAttributeIndexByValueMatch(location, event.getEventValue(), time0, matchingValueAttributeId, attributeDefs);

        return attributeName -> {
            AttributeDef attributeDef = regionConfig.getAttributeDefs().get(attributeName);
            if (attributeDef == null) {
                throw new RuntimeException("Config.Error: Attribute " + attributeName + " does not exist for location " + location.getId());
            }
            // The value at the matched index is read from the latest attributes. When no value
            // matched or the attribute has fewer values than that index, the tag renders empty.
            Attributes attributes = location.getAttributes(Long.MAX_VALUE);
            final int valueCount = attributes.getValueCount(TaskRunDescriptor.NONE, attributeDef);
            if(attributeIndexByValueMatch < 0 || attributeIndexByValueMatch >= valueCount) {
                return "";
            } else {
                return attributes.getText(TaskRunDescriptor.NONE, attributeDef, attributeIndexByValueMatch);
            }
        };
    }

    private String getExportText(ConfigFileSelection<ReportTemplateDescriptor> activeReportTemplateFiles, ThresholdExportComplexType exportComplexType, Translator moduleTemplateTagTranslator, Translator attributeTranslator) throws Exception {
        final String templateFileName = exportComplexType.getTemplateFile();
        final ConfigFile templateFile = activeReportTemplateFiles.get(templateFileName);
        // The message handed to requireNonNull names the template that was not found in the active
        // selection.
        final String templateText = ObjectUtils.requireNonNull(templateFile, configFile.message("Template %s not found.", templateFileName)).getText();
        final String exportText1 = TextUtils.replaceTags(templateText, '$', '$', propertyTranslator);
        final String exportText2 = TextUtils.replaceTags(exportText1, '@', '@', attributeTranslator);
        return TextUtils.replaceTags(exportText2, '%', '%', moduleTemplateTagTranslator);
    }

    private Translator getAttributeTranslator(RegionConfig regionConfig, Location location) {
        return attributeName -> {
            String attributeValue = getAttributeValue(location, attributeName, regionConfig);
            if (attributeValue == null) {
                throw new RuntimeException("Config.Error: Attribute " + attributeName + " does not exist for location " + location.getId());
            }
            return attributeValue;
        };
    }

    /**
     * Returns the translator for %tag% placeholders. A tag of the form NAME(arg) is split at the
     * first '(' and the first ')', so 'EXPORT_TIME(iso)' becomes tag 'EXPORT_TIME' with argument
     * 'iso'; without brackets the argument is null. Config errors from convertTag are rethrown
     * unchecked so they can leave the lambda.
     */
    private Translator getModuleTemplateTagTranslator(Map<String, FastDateFormat> dateFormatsMap, Map<String, MessageFormat> numberFormatsMap, final LinkedHashMap<String, String> thresholdNameMap, final String message, final String thresholdName, final Location location, final Parameter parameter, final float value, final float thresholdValue, final long expireTimeSeconds, final String identifier,final String sender, final ThresholdEvent event, final ThresholdEvent[] historyEvents, final long exportTime, final Translator attributeTranslator, final AttributeDefs attributeDefs, final ThresholdExportComplexType thresholdExportComplexType, final Translator multiValuedAttributeTranslator, final Map<String, Box<String,String>> multiValuedAttributeTagsMap) throws SkipThresholdExportException {
        return rawTag -> {
            String tag = rawTag;
            String tagAttribute = null;
            int openBracketIndex = rawTag.indexOf('(');
            if (openBracketIndex != -1) {
                int closeBracketIndex = rawTag.indexOf(')');
                // An opening bracket without a closing one leaves the raw text as the tag, which
                // convertTag then treats as unknown unless it is a configured multi-valued tag.
                if (closeBracketIndex != -1) {
                    tagAttribute = rawTag.substring(openBracketIndex + 1, closeBracketIndex);
                    tag = rawTag.substring(0, openBracketIndex);
                }
            }
            String timeZoneTagValue;
            try {
                timeZoneTagValue = convertTag(dateFormatsMap, numberFormatsMap, thresholdNameMap, message, thresholdName, location, parameter, value, thresholdValue, expireTimeSeconds, identifier, sender, event, historyEvents, tag, tagAttribute, exportTime, attributeTranslator, attributeDefs,thresholdExportComplexType, multiValuedAttributeTranslator, multiValuedAttributeTagsMap);
            } catch (ConfigException e) {
                throw new RuntimeException(e);
            }
            return timeZoneTagValue;
        };
    }

    /**
     * Maps one %tag% to its text for the selected event. Tags that format numbers or dates need a
     * format id in brackets, and a missing id or format is a configuration failure. SEVERITY, and
     * MESSAGE_TYPE for non-rate events, can throw SkipThresholdExportException, which drops the
     * file instead of failing the run. A tag not listed is looked up among the multi-valued
     * attribute tags and otherwise reported as unknown.
     */
    private String convertTag(final Map<String, FastDateFormat> dateFormatsMap, final Map<String, MessageFormat> numberFormatMap, final LinkedHashMap<String, String> thresholdNameMap, final String message, final String threshold, final Location location, final Parameter parameter, final float value, final float thresholdValue, final long expireTimeSeconds, final String identifier,final String sender, final ThresholdEvent event, final ThresholdEvent[] historyEvents, final String tag, final String tagAttribute, final long exportTime, final Translator attributeTranslator, final AttributeDefs attributeDefs, final ThresholdExportComplexType thresholdExportComplexType, final Translator multiValuedAttributeTranslator, final Map<String, Box<String,String>> multiValuedAttributeTagsMap) throws SkipThresholdExportException, ConfigException {
        String timeZoneTagValue;

        switch (tag) {
            case "THRESHOLD_MESSAGE":
                timeZoneTagValue = message;
                break;
            case "THRESHOLD_ID":
                timeZoneTagValue = event.getThresholdId();
                break;
            case "THRESHOLD_NAME":
                timeZoneTagValue = threshold;
                break;
            case "SEVERITY":
                // SEVERITY uses the text configured for the event's threshold id; an unmapped id
                // skips this file rather than writing an empty severity.
                timeZoneTagValue = thresholdNameMap.get(event.getThresholdId());
                if (timeZoneTagValue == null) {
                    throw new SkipThresholdExportException("Threshold not available in map: " + event.getThresholdId());
                }
                break;
            case "THRESHOLD_VALUE":
                if (Float.isNaN(thresholdValue)) {
                    timeZoneTagValue = "";
                } else {
                    // The bracket argument selects a MessageFormat whose {0} receives the float.
                    // Example: pattern '{0,number,0.00}' turns 3.2 into '3.20', with '.' as
                    // decimal separator because of Locale.US.
                    MessageFormat messageFormat = ObjectUtils.requireNonNull(numberFormatMap.get(tagAttribute), configFile.message("Number format for THRESHOLD_VALUE tag not found %s", tagAttribute));
                    timeZoneTagValue = messageFormat.format(new Object[]{thresholdValue});
                }
                break;
            case "VALUE":
                if (Float.isNaN(value)) {
                    timeZoneTagValue = "";
                } else {
                    MessageFormat messageFormat = numberFormatMap.get(tagAttribute);
                    if (messageFormat == null) {
                        throw new RuntimeException("Config.Error: Number format for VALUE tag not found " + tagAttribute);
                    }
                    timeZoneTagValue = messageFormat.format(new Object[]{value});
                }
                break;
            case "LOCATION_ID":
                timeZoneTagValue = location.getId();
                break;
            case "LOCATION_NAME":
                timeZoneTagValue = location.getName();
                break;
            case "X": {
                // X and Y use the location's geo point at the latest time; a location without a
                // single point is a config error.
                GeoPoint geoPoint = location.getGeoPoint(Long.MAX_VALUE);
                if (geoPoint == null) throw configFile.error("%s not defined as single point.", location.getId());
                timeZoneTagValue = String.valueOf(geoPoint.getX());
            }
            break;
            case "Y": {
                GeoPoint geoPoint = location.getGeoPoint(Long.MAX_VALUE);
                if (geoPoint == null) throw configFile.error("Location %s not defined as single point.", location.getId());
                timeZoneTagValue = String.valueOf(geoPoint.getY());
            }
            break;
            case "IDENTIFIER":
                // The identifier text is resolved with the limited tag set, then attributes, then
                // properties. The limited set leaves out IDENTIFIER, SEVERITY, MESSAGE_TYPE,
                // ALERT_HISTORY and others, so an identifier cannot recurse into itself.
                Translator configTagTranslator = getConfigTagTranslator(dateFormatsMap, numberFormatMap, thresholdNameMap, threshold, location, value, thresholdValue, expireTimeSeconds, event, exportTime, attributeDefs, thresholdExportComplexType);
                String timeZoneTagValue1 = null;
                try {
                    timeZoneTagValue1 = TextUtils.replaceTags(identifier,'%','%',configTagTranslator);
                    timeZoneTagValue1 = TextUtils.replaceTags(timeZoneTagValue1, '@', '@', attributeTranslator);
                    timeZoneTagValue1 = TextUtils.replaceTags(timeZoneTagValue1, '$', '$', propertyTranslator);
                } catch (ParseException e) {
                    throw new RuntimeException("Failed to parse", e);
                }
                timeZoneTagValue = timeZoneTagValue1;
                break;
            case "SENDER":
                timeZoneTagValue = sender;
                break;
            case "EXPORT_TIME":
                // EXPORT_TIME formats time0, not the wall clock, so every file of a run shows the
                // same export time.
                FastDateFormat exportTimeFastDateFormat = ObjectUtils.requireNonNull(dateFormatsMap.get(tagAttribute), configFile.message("Date format for EXPORT_TIME tag  not found %s", tagAttribute));
                timeZoneTagValue = exportTimeFastDateFormat.format(exportTime);
                break;
            case "EXPIRY_TIME":
                FastDateFormat expiryTimeFastDateFormat = ObjectUtils.requireNonNull(dateFormatsMap.get(tagAttribute), configFile.message("Date format for EXPIRY_TIME tag not found %s", tagAttribute));
                // EXPIRY_TIME is time0 plus the event expiry span in milliseconds from run.
                // Example: time0 at 10:00 with a 6 hour span gives 16:00 in the same zone,
                // formatted with the chosen date format.
                timeZoneTagValue = expiryTimeFastDateFormat.format(exportTime + expireTimeSeconds);
                break;
            case "CROSSING_TIME":
                FastDateFormat crossingtimeFastDateFormat = ObjectUtils.requireNonNull(dateFormatsMap.get(tagAttribute), configFile.message("Date format for CROSSING_TIME tag not found %s", tagAttribute));
                timeZoneTagValue = crossingtimeFastDateFormat.format(event.getEventTime());
                break;
            case "MESSAGE_TYPE":
                // The threshold map keys are taken in configuration order, which
                // getLowestAvailableThreshold scans to find the lowest level.
                Set<String> keys = thresholdNameMap.keySet();
                String[] keyArray = keys.toArray(new String[keys.size()]);
                ThresholdValueSet thresholdValueSet = thresholdValueSets.getThresholdValueSet(event.getThresholdValueSetId());
                // Rate threshold events bypass the level logic and always report Alert.
                if(event.getThresholdType() == ThresholdEvent.ThresholdType.RATE_THRESHOLD) {
                    timeZoneTagValue = ALERT;
                } else {
                    String lowestThreshold = getLowestAvailableThreshold(location, parameter, exportTime, keyArray, thresholdValueSet);
                    ThresholdValueSet resolvedThresholdValueSet = thresholdValueSet;
                    float lowestAvailableThresholdValue = getLowestAvailableThresholdValue(location, parameter, exportTime, resolvedThresholdValueSet, lowestThreshold);
                    // Without any mapped threshold that has a value in the event's value set there
                    // is no lowest level to compare with, so the file is skipped.
                    if (lowestThreshold == null) {
                        throw new SkipThresholdExportException("No lowest threshold available: " + event);
                    }
                    timeZoneTagValue = determineMessageType(event, historyEvents, lowestThreshold, thresholdValue, value, lowestAvailableThresholdValue);
                }
                break;
            case "CROSSING_DIRECTION":
                // Any direction other than UP_CROSSING renders as 'below'.
                timeZoneTagValue = (event.getThresholdCrossingDirection() == ThresholdEvent.ThresholdCrossingDirection.UP_CROSSING) ? "above" : "below";
                break;
            case "ALERT_HISTORY":
                // check if this is a downCrossing event of the lowest threshold level, if lower than previous threshold value
                // check whether there are unexpired events that are not lower down crossings
                // if both true, then write export file, else, return empty string
                Set<String> keys1 = thresholdNameMap.keySet();
                String[] keyArray1 = keys1.toArray(new String[keys1.size()]);
                ThresholdValueSet thresholdValueSet1 = thresholdValueSets.getThresholdValueSet(event.getThresholdValueSetId());
                // Rate threshold events get no history references.
                if(event.getThresholdType() == ThresholdEvent.ThresholdType.RATE_THRESHOLD) {
                    timeZoneTagValue = "";
                } else {
                    String lowestThreshold = getLowestAvailableThreshold(location, parameter, exportTime, keyArray1, thresholdValueSet1);
                    ThresholdValueSet resolvedThresholdValueSet = thresholdValueSet1;
                    float lowestAvailableThresholdValue = getLowestAvailableThresholdValue(location, parameter, exportTime, resolvedThresholdValueSet, lowestThreshold);

                    try {
                        // The cut-off for history references is time0 minus the event expiry span,
                        // so only events exported within that span before time0 are listed.
                        // Exceptions from building the references are rethrown unchecked.
                        timeZoneTagValue =  getReferences(dateFormatsMap, historyEvents, tagAttribute, identifier, sender, exportTime-expireTimeSeconds, lowestThreshold, numberFormatMap, thresholdNameMap, threshold, location, value, thresholdValue, expireTimeSeconds, attributeTranslator, attributeDefs, thresholdExportComplexType, lowestAvailableThresholdValue);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
                break;
            default:
                // Tags configured among the export's multi-valued attribute tags resolve to the
                // up- or down-crossing attribute, read at the index matched in
                // getMultiValuedAttributeTranslator.
                if (multiValuedAttributeTagsMap.containsKey(tag)) {
                    // Get multi valued attribute name:  % <attribute> %
                    Box<String, String> tags = multiValuedAttributeTagsMap.get(tag);
                    // upcrossing or downcrossing
                    String headlineAttributeId = (event.getThresholdCrossingDirection() == ThresholdEvent.ThresholdCrossingDirection.UP_CROSSING) ? tags.getObject0() : tags.getObject1();
                    if(headlineAttributeId == null){
                        throw new RuntimeException("Please define a multi valued attribute tag " + tag + " in thresholdExport since it is used in the template");
                    } else if(attributeDefs.get(headlineAttributeId)==null) {
                        throw new RuntimeException("Attribute for headline does not exist: " + headlineAttributeId);
                    } else {
                        try {
                            return multiValuedAttributeTranslator.translate(headlineAttributeId);
                        } catch (ParseException e) {
                            throw new RuntimeException("Parse Exception");
                        }
                    }
                } else {
                    throw configFile.error("Unknown tag %s" ,tag);
                }
        }

        return timeZoneTagValue;
    }

    /**
     * Finds the first position at which the matching attribute, read at time0, equals the value
     * after narrowing to float, or -1 when none does. The test is exact float equality, so the
     * attribute values have to carry the same precision as the event value to match. A missing
     * matchingValueAttributeId is an error as soon as a multi-valued sequence is configured.
     */
    private static int getAttributeIndexByValueMatch(Location location, float value, long time0, String matchingValueAttributeId, AttributeDefs attributeDefs) {
        if(matchingValueAttributeId == null) {
            throw new RuntimeException("Please define matchingValueAttributeId in thresholdExport to match value with the correct tags like %SEVERITY%, %CERTAINTY% , %INSTRUCTION%, %RESPONSE_TYPE%, %URGENCY%, %HEADLINE% or %DESCRIPTION% tag is used");
        }
        AttributeDef attributeDef = attributeDefs.get(matchingValueAttributeId);
        Attributes attributes = location.getAttributes(time0);
        final int valueCount = attributes.getValueCount(TaskRunDescriptor.NONE, attributeDef);
        for (int i = 0; i < valueCount; i++) {
            float attrValue = (float) attributes.getNumber(TaskRunDescriptor.NONE, attributeDef,i );
            if (value == attrValue) {
                return i;
            }
        }
        return  -1;
    }

    /**
     * Limited tag set used inside identifiers; being static it works for any event passed in. It
     * resolves only tags that need the event, location, values, formats and times, and reports any
     * other tag, including IDENTIFIER itself, as unknown against the configFile argument.
     */
    private static String convertLimitedTag(final Map<String, FastDateFormat> dateFormatsMap,
                                            final Map<String, MessageFormat> numberFormatsMap,
                                            final LinkedHashMap<String, String> thresholdNameMap,
                                            final String thresholdName,
                                            final Location location,
                                            final float value,
                                            final float thresholdValue,
                                            final long expireTimeSeconds,
                                            final ThresholdEvent event,
                                            final String tag,
                                            final String tagAttribute,
                                            final long exportTime,
                                            final AttributeDefs attributeDefs,
                                            final ThresholdExportComplexType thresholdExportComplexType,
                                            ConfigFile configFile) throws SkipThresholdExportException, ConfigException {
        String timeZoneTagValue;

        switch (tag) {
            case "THRESHOLD_ID":
                timeZoneTagValue = event.getThresholdId();
                break;
            case "THRESHOLD_NAME":
                timeZoneTagValue = thresholdName;
                break;
            case "THRESHOLD_VALUE":
                if (Float.isNaN(thresholdValue)) {
                    timeZoneTagValue = "";
                } else {
                    MessageFormat messageFormat = ObjectUtils.requireNonNull(numberFormatsMap.get(tagAttribute), configFile.message("Number format for THRESHOLD_VALUE tag not found %s", tagAttribute));
                    timeZoneTagValue = messageFormat.format(new Object[]{thresholdValue});
                }
                break;
            case "VALUE":
                if (Float.isNaN(value)) {
                    timeZoneTagValue = "";
                } else {
                    MessageFormat messageFormat = ObjectUtils.requireNonNull(numberFormatsMap.get(tagAttribute), configFile.message("Number format for VALUE tag not found %s", tagAttribute));
                    timeZoneTagValue = messageFormat.format(new Object[]{value});
                }
                break;
            case "LOCATION_ID":
                timeZoneTagValue = location.getId();
                break;
            case "LOCATION_NAME":
                timeZoneTagValue = location.getName();
                break;
            case "X": {
                GeoPoint geoPoint = location.getGeoPoint(Long.MAX_VALUE);
                if (geoPoint == null) throw configFile.error("Location %s not defined as single point.", location.getId());
                timeZoneTagValue = String.valueOf(geoPoint.getX());
            }
            break;
            case "Y": {
                GeoPoint geoPoint = location.getGeoPoint(Long.MAX_VALUE);
                if (geoPoint == null) throw configFile.error("Location %s not defined as single point.", location.getId());
                timeZoneTagValue = String.valueOf(geoPoint.getY());
            }
            break;
            case "EXPORT_TIME":
                FastDateFormat exportTimeFastDateFormat = ObjectUtils.requireNonNull(dateFormatsMap.get(tagAttribute), configFile.message("Date format for EXPORT_TIME tag  not found %s", tagAttribute));
                timeZoneTagValue = exportTimeFastDateFormat.format(exportTime);
                break;
            case "EXPIRY_TIME":
                FastDateFormat expiryTimeFastDateFormat = ObjectUtils.requireNonNull(dateFormatsMap.get(tagAttribute), configFile.message("Date format for EXPIRY_TIME tag not found %s", tagAttribute));
                timeZoneTagValue = expiryTimeFastDateFormat.format(exportTime + expireTimeSeconds);
                break;
            default:
                throw configFile.error("Unknown tag %s", tag);
        }
        return timeZoneTagValue;
    }


    /**
     * Builds a %tag% translator over convertLimitedTag with the same NAME(arg) splitting as the
     * module translator. Being static it has no access to the instance's config file, so errors
     * are reported against ConfigFile.NONE.
     */
    private static Translator getConfigTagTranslator(final Map<String, FastDateFormat> dateFormatsMap,
                                                     final Map<String, MessageFormat> numberFormatsMap,
                                                     final LinkedHashMap<String, String> thresholdNameMap,
                                                     final String message,
                                                     final Location location,
                                                     final float value,
                                                     final float thresholdValue,
                                                     final long expireTimeSeconds,
                                                     final ThresholdEvent event,
                                                     final long exportTime,
                                                     final AttributeDefs attributeDefs,
                                                     final ThresholdExportComplexType thresholdExportComplexType) throws SkipThresholdExportException {
        return rawTag -> {
            String tag = rawTag;
            String tagAttribute = null;
            int openBracketIndex = rawTag.indexOf('(');
            if (openBracketIndex != -1) {
                int closeBracketIndex = rawTag.indexOf(')');
                if (closeBracketIndex != -1) {
                    tagAttribute = rawTag.substring(openBracketIndex + 1, closeBracketIndex);
                    tag = rawTag.substring(0, openBracketIndex);
                }
            }
            String timeZoneTagValue;
            try {
                timeZoneTagValue = convertLimitedTag(dateFormatsMap, numberFormatsMap, thresholdNameMap, message, location, value, thresholdValue, expireTimeSeconds, event, tag, tagAttribute, exportTime, attributeDefs,thresholdExportComplexType, ConfigFile.NONE);
            } catch (ConfigException e) {
                throw new RuntimeException(e);
            }
            return timeZoneTagValue;
        };
    }


    /**
     * Returns the first threshold id, in the given key order, that has a non-NaN level value in
     * the value set, or null when none has. Example: keys [warn, alarm] with warn unset (NaN) and
     * alarm at 5.0 give 'alarm', whatever the numeric levels are.
     */
    private static String getLowestAvailableThreshold(Location location, Parameter parameter, long time0, String[] thresholdNameKeys, ThresholdValueSet thresholdValueSet) {
        for (String s : thresholdNameKeys) {
            for (int j = 0, thresholdValuesCount = thresholdValueSet.getLevelThresholdValuesCount(); j < thresholdValuesCount; j++) {
                final LevelThresholdValue levelThresholdValue = thresholdValueSet.getLevelThresholdValue(j);
                if (TextUtils.equals(levelThresholdValue.getLevelThresholdId(), s)) {
                    if (!Float.isNaN(levelThresholdValue.getValue())) {
                        return s;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Smallest non-NaN value among the value set's entries for the given threshold id; no such
     * entry leaves Float.POSITIVE_INFINITY.
     */
    private static float getLowestAvailableThresholdValue(Location location, Parameter parameter, long time0, ThresholdValueSet thresholdValueSet, String threshold) {
        float lowestThresholdValue = Float.POSITIVE_INFINITY;
        for (int j = 0, thresholdValuesCount = thresholdValueSet.getLevelThresholdValuesCount(); j < thresholdValuesCount; j++) {
            final LevelThresholdValue levelThresholdValue = thresholdValueSet.getLevelThresholdValue(j);
            if (TextUtils.equals(levelThresholdValue.getLevelThresholdId(), threshold)) {
                if (!Float.isNaN(levelThresholdValue.getValue())) {
                    float thresholdValue = levelThresholdValue.getValue();
                    if(lowestThresholdValue >= thresholdValue) {
                        lowestThresholdValue = thresholdValue;
                    }
                }
            }
        }
        return lowestThresholdValue;
    }

    /**
     * Classifies the export. When the event is not at the lowest level, the last history event
     * decides; with no history an up crossing is a new Alert and a down crossing cannot be
     * reported. At the lowest level an up crossing is an Alert, a down crossing with earlier
     * history is a Cancel, and one without history is skipped. Example: lowest 'warn' at 3.0, a
     * down crossing of warn with value 2.8 and some history give Cancel.
     */
    private static String determineMessageType(ThresholdEvent event, ThresholdEvent[] historyEvents, String lowestAvailableThreshold, float thresholdValue, float value, float lowestThresholdValue)  throws SkipThresholdExportException {

        String messageType = UPDATE;

        if (!isLowestThreshold(event, lowestAvailableThreshold, value, lowestThresholdValue, thresholdValue)) {
            if (historyEvents.length > 0) {
                messageType = determineMessageTypeBasedOnHistory(historyEvents[historyEvents.length - 1], lowestAvailableThreshold, thresholdValue, lowestThresholdValue);
            } else {
                if (event.getThresholdCrossingDirection() == ThresholdEvent.ThresholdCrossingDirection.UP_CROSSING) {
                    messageType = ALERT;
                } else {
                    throw new SkipThresholdExportException("DownCrossing without upcrossing in history");
                }
            }
        } else {
            if (event.getThresholdCrossingDirection() == ThresholdEvent.ThresholdCrossingDirection.UP_CROSSING) {
                messageType = ALERT;
            } else if (historyEvents.length > 0) {
                messageType = CANCEL;
            } else {
                // no up crossing, only down crossing event at the lowest level. Not possible to report that down crossing event
                throw new SkipThresholdExportException("DownCrossing without upcrossing in history");
            }
        }
        return messageType;
    }

    /**
     * True when the event belongs to the lowest threshold and its value is at or below that level;
     * when the message carried no value, the parsed threshold value must equal the level instead.
     */
    private static boolean isLowestThreshold(ThresholdEvent event, String lowestAvailableThreshold, float value, float lowestAvailableThresholdValue, float thresholdValue) {
        if (!TextUtils.equals(event.getThresholdId(), lowestAvailableThreshold)) {
            return false;
        }
        if (Float.isNaN(value)) {
            return thresholdValue == lowestAvailableThresholdValue;
        } else {
            return value <= lowestAvailableThresholdValue;
        }
    }

    /**
     * Returns Update unless the last history event was a down crossing of the lowest threshold and
     * the current threshold value equals that level. A lowest-level down crossing is what
     * determineMessageType reports as Cancel, so the export after it becomes Alert again.
     */
    private static String determineMessageTypeBasedOnHistory(ThresholdEvent historyEvent, String lowestAvailableThreshold, float thresholdValue, float lowestAvailableThresholdValue) {
        if (historyEvent.getThresholdCrossingDirection() != ThresholdEvent.ThresholdCrossingDirection.DOWN_CROSSING) {
            return UPDATE;
        }
        if (!TextUtils.equals(historyEvent.getThresholdId(), lowestAvailableThreshold)) {
            return UPDATE;
        }
        if (thresholdValue != lowestAvailableThresholdValue) {
            return UPDATE;
        }
        return ALERT;
    }

    /**
     * Builds the ALERT_HISTORY text: empty when there is no history, or when no history event is
     * still outstanding after the cut-off and the latest lowest-level cancellation; otherwise a
     * references element listing the outstanding events. The date format id comes from the tag's
     * bracket argument.
     */
    private String getReferences(final Map<String, FastDateFormat> dateFormatsMap,
                                 final ThresholdEvent[] historyEvents,
                                 final String tagAttribute,
                                 final String identifier,
                                 final String sender,
                                 final long invalidationTime,
                                 final String lowestThreshold,
                                 final Map<String, MessageFormat> numberFormatsMap,
                                 final LinkedHashMap<String, String> thresholdNameMap,
                                 final String thresholdName,
                                 final Location location,
                                 final float value,
                                 final float thresholdValue,
                                 final long expireTimeSeconds,
                                 final Translator attributeTranslator,
                                 final AttributeDefs attributeDefs,
                                 final ThresholdExportComplexType thresholdExportComplexType,
                                 final float lowestAvailableThresholdValue) throws Exception {
        if (historyEvents.length == 0) {
            return "";
        }

        List<ThresholdEvent> outstandingEvents = getUnexpiredEvents(historyEvents, invalidationTime, lowestThreshold, lowestAvailableThresholdValue);

        if(outstandingEvents.isEmpty()) {
            return "";
        } else {
            FastDateFormat dateFormat = ObjectUtils.requireNonNull(dateFormatsMap.get(tagAttribute), configFile.message("Date format for ALERT_HISTORY tag not found %s", tagAttribute));
            return getReferencesText(historyEvents, identifier, sender, outstandingEvents, dateFormat, dateFormatsMap, numberFormatsMap, thresholdNameMap, thresholdName, location, value,thresholdValue, expireTimeSeconds, attributeTranslator, attributeDefs, thresholdExportComplexType);
        }
    }

    /**
     * Wraps the outstanding-event entries in <references>...</references>, joined by single
     * spaces. Entries pass through a LinkedHashSet, so identical entries appear once, in
     * first-seen order. bufSize only sets the builder's initial capacity and does not limit the
     * output.
     */
    private String getReferencesText(ThresholdEvent[] historyEvents, String identifier, String sender, List<ThresholdEvent> outstandingEvents, FastDateFormat dateFormat, Map<String, FastDateFormat> dateFormatsMap, Map<String, MessageFormat> numberFormatsMap, LinkedHashMap<String, String> thresholdNameMap, String thresholdName, Location location, float value, float thresholdValue, long expireTimeSeconds, Translator attributeTranslator, AttributeDefs attributeDefs, ThresholdExportComplexType thresholdExportComplexType) throws ParseException {
        final int bufSize = historyEvents.length * (dateFormat.isDynamicLengthPattern() ? 10 : dateFormat.getFixedLength());
        StringBuilder stringBuilder = new StringBuilder(bufSize);
        stringBuilder.append("<references>");
        Set<String> results = new LinkedHashSet<>();

        // The first element and the rest are added by separate helpers that format entries
        // identically; together they cover every outstanding event.
        addFirstHistoryElement(identifier, sender, outstandingEvents, dateFormat, dateFormatsMap, numberFormatsMap, thresholdNameMap, thresholdName, location, value, thresholdValue, expireTimeSeconds, attributeTranslator, attributeDefs, thresholdExportComplexType, results);

        addRemainingHistoryElements(identifier, sender, outstandingEvents, dateFormat, dateFormatsMap, numberFormatsMap, thresholdNameMap, thresholdName, location, value, thresholdValue, expireTimeSeconds, attributeTranslator, stringBuilder, attributeDefs, thresholdExportComplexType, results);

        stringBuilder.append(TextUtils.join(results, ' '));
        stringBuilder.append("</references>");
        return stringBuilder.toString();
    }

    /**
     * Adds an entry 'sender,identifier,exportTime' for each outstanding event after the first.
     * Example: sender 'S1', an identifier resolving to 'LOC1-warn' and an export time formatted as
     * '03-01-2012 04:02:00' give 'S1,LOC1-warn,03-01-2012 04:02:00'.
     */
    private void addRemainingHistoryElements(String identifier, String sender, List<ThresholdEvent> outstandingEvents, FastDateFormat dateFormat, Map<String, FastDateFormat> dateFormatsMap, Map<String, MessageFormat> numberFormatsMap, LinkedHashMap<String, String> thresholdNameMap, String thresholdName, Location location, float value, float thresholdValue, long expireTimeSeconds, Translator attributeTranslator, StringBuilder stringBuilder, AttributeDefs attributeDefs, ThresholdExportComplexType thresholdExportComplexType, Set<String> results) throws ParseException {
        for (int i = 1, outstandingEventsCount = outstandingEvents.size(); i < outstandingEventsCount; i++) {
            ThresholdEvent thresholdEvent = outstandingEvents.get(i);
            long eventExportTime = thresholdEvent.getExportTime();

            StringBuilder result = new StringBuilder();

            String resolvedIdentifier = getResolvedIdentifier(identifier, dateFormatsMap, numberFormatsMap, thresholdNameMap,thresholdName, location,value,thresholdValue, expireTimeSeconds, attributeTranslator, thresholdEvent, eventExportTime, attributeDefs, thresholdExportComplexType);

            result.append(sender);
            result.append(',');
            result.append(resolvedIdentifier);
            result.append(',');
            result.append(dateFormat.format(eventExportTime));

            results.add(result.toString());
        }
    }

    /**
     * Adds the entry for the first outstanding event; get(0) relies on getReferences having
     * returned early for an empty list.
     */
    private void addFirstHistoryElement(String identifier, String sender, List<ThresholdEvent> outstandingEvents, FastDateFormat dateFormat, Map<String, FastDateFormat> dateFormatsMap, Map<String, MessageFormat> numberFormatsMap, LinkedHashMap<String, String> thresholdNameMap, String thresholdName, Location location, float value, float thresholdValue, long expireTimeSeconds, Translator attributeTranslator, AttributeDefs attributeDefs, ThresholdExportComplexType thresholdExportComplexType, Set<String> results) throws ParseException {
        ThresholdEvent historyEvent = outstandingEvents.get(0);

        long eventExportTime = historyEvent.getExportTime();
        StringBuilder result = new StringBuilder();

        String resolvedIdentifier = getResolvedIdentifier(identifier, dateFormatsMap, numberFormatsMap, thresholdNameMap,thresholdName, location,value,thresholdValue, expireTimeSeconds, attributeTranslator, historyEvent, eventExportTime, attributeDefs, thresholdExportComplexType);

        result.append(sender);
        result.append(',');
        result.append(resolvedIdentifier);
        result.append(',');
        result.append(dateFormat.format(eventExportTime));

        results.add(result.toString());
    }

    private String getResolvedIdentifier(String identifier, Map<String, FastDateFormat> dateFormatsMap,
                                         Map<String, MessageFormat> numberFormatsMap,
                                         LinkedHashMap<String, String> thresholdNameMap,
                                         String thresholdName,
                                         Location location,
                                         float value,
                                         float thresholdValue,
                                         long expireTimeSeconds,
                                         Translator attributeTranslator,
                                         ThresholdEvent thresholdEvent,
                                         long eventExportTime,
                                         AttributeDefs attributeDefs,
                                         ThresholdExportComplexType thresholdExportComplexType) throws ParseException {
        Translator configTagTranslator = getConfigTagTranslator(dateFormatsMap, numberFormatsMap, thresholdNameMap, thresholdName, location, value, thresholdValue, expireTimeSeconds, thresholdEvent, eventExportTime, attributeDefs,thresholdExportComplexType);
        String resolvedIdentifier = TextUtils.replaceTags(identifier,'%', '%', configTagTranslator);
        resolvedIdentifier = TextUtils.replaceTags(resolvedIdentifier, '@', '@', attributeTranslator);
        resolvedIdentifier = TextUtils.replaceTags(resolvedIdentifier, '$', '$', propertyTranslator);
        return resolvedIdentifier;
    }

    /**
     * Keeps events whose export time is at or after the cut-off, in array order. A down crossing
     * of the lowest threshold at or below its level empties the list, so only events after the
     * latest such cancellation remain. Example: A (up, warn), B (down, warn, 2.5 with level 3.0),
     * C (up, alarm) give [C].
     */
    private static List<ThresholdEvent> getUnexpiredEvents(ThresholdEvent[] events, long invalidationTime, String lowestThreshold, float lowestAvailableThresholdValue) {
        List<ThresholdEvent> outstandingEvents = new ArrayList<>();
        for (ThresholdEvent thresholdEvent : events) {
            if (thresholdEvent.getExportTime() >= invalidationTime) {
                if (thresholdEvent.getThresholdCrossingDirection() == ThresholdEvent.ThresholdCrossingDirection.DOWN_CROSSING && TextUtils.equals(thresholdEvent.getThresholdId(), lowestThreshold) && thresholdEvent.getEventValue() <= lowestAvailableThresholdValue) {
                    outstandingEvents.clear();  // cancel
                } else {
                    outstandingEvents.add(thresholdEvent);
                }
            }
        }
        return outstandingEvents;
    }

    /**
     * Linear match of the parameter id against the filter ids; true on the first equal id.
     */
    private static boolean checkParameter(Set<String> parameterIds, String parameterId) {
        for (String parameterIdFilter : parameterIds) {
            if (TextUtils.equals(parameterId, parameterIdFilter)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any of the filter location sets contains the location.
     */
    private static boolean checkLocationSets(Set<LocationSet> locationSets, Location location) {
        for (LocationSet locationSet : locationSets) {
            if (locationSet.contains(location)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the formatted time0 when a time-zero pattern is configured, else the formatted
     * current time when that pattern is configured, else an empty string; the time-zero pattern
     * wins when both are set.
     */
    private static String getAddition(long time0, AdditionComplexType addition, TimeZone timeZone, long currentTimeMillis) {
        String addToTimeZeroTime = addition.getTimeZeroFormattingString();
        String addition1 = "";

        if (addToTimeZeroTime != null) {
            addition1 = getFormattedDateTime(time0, addToTimeZeroTime, timeZone);
        } else {
            if (addition.getCurrentTimeFormattingString() != null) {
                addition1 = getFormattedDateTime(currentTimeMillis, addition.getCurrentTimeFormattingString(), timeZone);
            }
        }
        return addition1;
    }

    //for example: “2012-01-03 04:02:00”. Time <TIME>. Value <V> ThresholdValue <TV>"
    private static String getParameterId(String message) {
        // Takes the text between the first ' for ' and the first ' at '. Example: 'Threshold X
        // event E for H.obs at LOC1. Time ...' gives 'H.obs'. Both markers must be present and '
        // for ' must come before ' at '; run guarantees presence by parsing the threshold name and
        // location first.
        return message.substring(message.indexOf(" for ")  + " for ".length(), message.indexOf(" at "));
    }


    //for example: “2012-01-03 04:02:00”. Value <V> ThresholdValue <TV>"
    private static float getValue(String message) {
        // Reads the token after ' Value ' up to the next space or the end. The leading space keeps
        // ' ThresholdValue ' from matching, since there 'Value' follows 'Threshold'. Example: '...
        // Value 3.2 ThresholdValue 3.0' gives 3.2. A non-numeric token makes Float.valueOf throw
        // NumberFormatException, which leaves run.
        int valueMarkerIndex = message.indexOf(" Value ");
        if (valueMarkerIndex == -1) {
            return Float.NaN;
        }
        int startIndex = valueMarkerIndex + " Value ".length();
        int endIndex = message.indexOf(" ", startIndex);
        return  Float.valueOf(endIndex == -1 ? message.substring(startIndex) : message.substring(startIndex, endIndex));
    }

    //for example: “2012-01-03 04:02:00”. Time <TIME>. Value <V> ThresholdValue <TV>"
    private long getEventTime(String message) {
        // Parses the 19 characters after '. Time ' with the GMT dateFormat field. A missing marker
        // or unparsable text returns Long.MIN_VALUE, which run then treats as too old to export.
        int timeMarkerIndex= message.indexOf(". Time ");
        if (timeMarkerIndex == -1) {
            return Long.MIN_VALUE;
        }
        int startIndex = timeMarkerIndex + ". Time ".length();
        try {
            // "2000-00-00 00:00:00"
            return dateFormat.parseToMillis(message.substring(startIndex, startIndex+19));
        } catch (ParseException e) {
            log.error("Could not determine threshold event time, due to %s", e);
            return Long.MIN_VALUE;
        }
    }

    //for example: “2012-01-03 04:02:00”. Value <V> ThresholdValue <TV>"
    private static float getThresholdValue(String message) {
        // Same token rule as getValue, after ' ThresholdValue '. Example: a message ending in
        // 'ThresholdValue 3.0' gives 3.0, because with no trailing space the rest of the text is
        // taken.
        int thresholdValueMarkerIndex = message.indexOf(" ThresholdValue ");
        if(thresholdValueMarkerIndex == -1) {
            return Float.NaN;
        }
        int startIndex = thresholdValueMarkerIndex + " ThresholdValue ".length();
        int endIndex = message.indexOf(" ", startIndex);
        return  Float.valueOf(endIndex == -1 ? message.substring(startIndex) : message.substring(startIndex, endIndex));
    }

    //for example: “Threshold <threshold> event <eventCode> for <parameterId> at <locationid>”
    private static String getThresholdName(String message) {
        // Returns the text between ' event ' and ' for ', or null when either marker is missing,
        // in which case run skips the entry. ' event ' has to come before ' for ', as in the
        // message layout shown above.
        int forMarkerIndex = message.indexOf(" for ");
        if(forMarkerIndex == -1) {
            return null;
        }
        int eventMarkerIndex = message.indexOf(" event ");
        if(eventMarkerIndex == -1) {
            return null;
        }
        return message.substring(eventMarkerIndex + " event ".length(), forMarkerIndex);
    }

    /**
     * Returns the word after the first ' at ' with one trailing dot removed, or null when there is
     * no ' at ' or no space after the word. Example: '... at LOC1. Time 03-01-2012 04:02:00' gives
     * 'LOC1'; a message ending right after the id gives null and run skips it.
     */
    private static String getLocationId(String message) {
        // Id could start with a non-whitespace characters
        int atMarkerIndex = message.indexOf(" at ");
        if(atMarkerIndex == -1) {
            return null;
        }
        int startMarker = atMarkerIndex + " at ".length();
        int endIndex = message.indexOf(" ", startMarker);
        if(endIndex == -1) {
            return null;
        }

        String locationId = message.substring(startMarker, endIndex);
        // register the id if it is a last string, including ending dot of threshold  with dot.
        if(locationId.endsWith(".")) {
            locationId = locationId.substring(0, locationId.length()-1);
        }
        return locationId;
    }


    /**
     * Builds MessageFormats keyed by id; a repeated id is a config error. The read-only map is
     * shared by every ExportInfo of this export.
     */
    private Map<String, MessageFormat> createNumberFormatsMap(ThresholdExportComplexType thresholdExportComplexType) throws Exception {
        Map<String, MessageFormat> numberFormatsMap = new LinkedHashMap<>();
        final int numberFormatCount = thresholdExportComplexType.getNumberFormatCount();
        for (int i = 0; i < numberFormatCount; i++) {
            ThresholdExportNumberFormatComplexType numberFormat = thresholdExportComplexType.getNumberFormat(i);
            MessageFormat messageFormat = new MessageFormat(numberFormat.getPattern(), Locale.US); // returns always the correct format that looks local independent
            MessageFormat oldValue = numberFormatsMap.put(numberFormat.getId(), messageFormat);
            if(oldValue != null) {
                throw configFile.error("Multiple number formats defined with the same id: %s", numberFormat.getId());
            }
        }
        return Collections.unmodifiableMap(numberFormatsMap);
    }

    /**
     * Builds date formats keyed by id, in the configured time zone or GMT when none is set.
     * configFile is passed in because the method is static. A failure on one entry is logged and
     * the loop carries on with the next entry.
     */
    private static Map<String, FastDateFormat> createDateFormatsMap(ThresholdExportComplexType thresholdExportComplexType, ConfigFile configFile) {
        Map<String, FastDateFormat> dateFormatsMap = new LinkedHashMap<>();
        final int dateFormatCount = thresholdExportComplexType.getDateFormatCount();
        for (int i = 0; i < dateFormatCount; i++) {
            ThresholdExportDateFormatComplexType exportDateFormat = thresholdExportComplexType.getDateFormat(i);
            try {
                TimeZone timeZone = (exportDateFormat.getTimeZone() != null) ? CastorUtils.createTimeZoneFromCastor(exportDateFormat.getTimeZone(), configFile) : TimeZoneUtils.GMT;
                FastDateFormat format = FastDateFormat.getInstance(exportDateFormat.getDateTimePattern(), timeZone, Locale.US, null);
                FastDateFormat oldValue = dateFormatsMap.put(exportDateFormat.getId(), format);
                if(oldValue != null) {
                    throw configFile.error("Multiple date formats defined with the same id: %s", exportDateFormat.getId());
                }
            } catch (Exception e) {
                log.error("ValidationException while initializing ScadaTemplateSettingsProvider. Message was: %s", e);
            }
        }
        return Collections.unmodifiableMap(dateFormatsMap);
    }


    // attributeName: AttributeName for direct attribute
    //                or <locationRelationId>:<attributeName> for related attribute
    private static String getAttributeValue(Location location, String attributeName, RegionConfig regionConfig) {
        // Resolves a plain attribute name on the location at the latest time, or a
        // 'relationId:attributeName' pair on the related location. Example: 'upstream:level' reads
        // attribute 'level' of the location linked through relation 'upstream'. Each failed lookup
        // along the relation path returns null, which the attribute translator turns into an
        // error.
        AttributeDefs attributeDefs = regionConfig.getAttributeDefs();
        AttributeDef attributeDef = attributeDefs.get(attributeName);
        if (attributeDef != null) {
            return location.getAttributes(Long.MAX_VALUE).getText(TaskRunDescriptor.NONE, attributeDef);
        }
        // Check for related
        String locationRelationId = TextUtils.leftFrom(attributeName, ':');
        if (locationRelationId == null) {
            return null;
        }
        LocationRelation locationRelation = regionConfig.getLocations().getRelations().get(locationRelationId);
        if (locationRelation == null) {
            return null;
        }
        Location relatedLocation = location.getRelatedLocations(Long.MAX_VALUE).get(locationRelation);
        if (relatedLocation == null) {
            return null;
        }
        String relatedAttributeName = TextUtils.rightFrom(attributeName, ':');
        AttributeDef relatedAttributeDef = attributeDefs.get(relatedAttributeName);
        if(relatedAttributeDef == null) {
            return null;
        }
        return relatedLocation.getAttributes(Long.MAX_VALUE).getText(TaskRunDescriptor.NONE, relatedAttributeDef);
    }

    /**
     * Formats the time with a newly created FastDateFormat in the given zone; a null or blank
     * pattern yields null instead of text.
     */
    private static String getFormattedDateTime(long time, String timeZeroFormattingString, TimeZone timeZone) {

        String addition = null;
        if (timeZeroFormattingString != null && !timeZeroFormattingString.trim().isEmpty()) {
            addition = FastDateFormat.getInstance(timeZeroFormattingString, timeZone, Locale.US, null).format(time);
        }
        return addition;
    }

    /**
     * Immutable bundle of everything needed to write one export file, captured while run gathers
     * log entries so that writing can wait until one entry per parameter/location pair has been
     * chosen. The maps and arrays are stored by reference, as the constructor assigns them
     * directly.
     */
    @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
    private static final class ExportInfo {
        private final ConfigFileSelection<ReportTemplateDescriptor> activeReportTemplateFiles;
        private final RegionConfig regionConfig;
        private final long currentTimeMillis;
        private final ThresholdExportComplexType exportComplexType;
        private final String folder;
        private final ThresholdExportFileNameComplexType exportFileName;
        private final String prefix;
        private final String suffix;
        private final Map<String, FastDateFormat> dateFormatsMap;
        private final Map<String, MessageFormat>  numberFormatsMap;
        private final LinkedHashMap<String, String> thresholdNameMap;
        private final String message;
        private final String threshold;
        private final Location location;
        private final Parameter parameter;
        /**
         * value and thresholdValue are parsed from the message and may be NaN when the message
         * lacks them.
         */
        private final float value;
        private final float thresholdValue;
        /**
         * Event expiry span in milliseconds as computed in run; used for EXPIRY_TIME and the
         * history cut-off.
         */
        private final long expireTimeSpan;
        private final String identifier;
        private final String sender;
        private final ThresholdEvent event;
        /**
         * Stored history events of the chosen event's value set, read by MESSAGE_TYPE and
         * ALERT_HISTORY.
         */
        private final ThresholdEvent[] historyEvents;
        /**
         * The task run's time0, which is also the export time stamped on the event after writing.
         */
        private final long time0;

        private ExportInfo(ConfigFileSelection<ReportTemplateDescriptor> activeReportTemplateFiles, RegionConfig regionConfig, long currentTimeMillis, ThresholdExportComplexType exportComplexType, String folder, ThresholdExportFileNameComplexType exportFileName, String prefix, String suffix, Map<String, FastDateFormat> dateFormatsMap, Map<String, MessageFormat> numberFormatsMap, LinkedHashMap<String, String> thresholdNameMap, String message, String threshold, Location location, Parameter parameter, float value, float thresholdValue, long expireTimeSpan, String identifier, String sender, ThresholdEvent event, ThresholdEvent[] historyEvents, long time0) {
            this.activeReportTemplateFiles = activeReportTemplateFiles;
            this.regionConfig = regionConfig;
            this.currentTimeMillis = currentTimeMillis;
            this.exportComplexType = exportComplexType;
            this.folder = folder;
            this.exportFileName = exportFileName;
            this.prefix = prefix;
            this.suffix = suffix;
            this.dateFormatsMap = dateFormatsMap;
            this.numberFormatsMap = numberFormatsMap;
            this.thresholdNameMap = thresholdNameMap;
            this.message = message;
            this.threshold = threshold;
            this.location = location;
            this.parameter = parameter;
            this.value = value;
            this.thresholdValue = thresholdValue;
            this.expireTimeSpan = expireTimeSpan;
            this.identifier = identifier;
            this.sender = sender;
            this.event = event;
            this.historyEvents = historyEvents;
            this.time0 = time0;
        }

        ConfigFileSelection<ReportTemplateDescriptor> getActiveReportTemplateFiles() {
            return activeReportTemplateFiles;
        }

        RegionConfig getRegionConfig() {
            return regionConfig;
        }

        long getCurrentTimeMillis() {
            return currentTimeMillis;
        }

        ThresholdExportComplexType getExportComplexType() {
            return exportComplexType;
        }

        String getFolder() {
            return folder;
        }

        ThresholdExportFileNameComplexType getExportFileName() {
            return exportFileName;
        }

        String getPrefix() {
            return prefix;
        }

        String getSuffix() {
            return suffix;
        }

        Map<String, FastDateFormat> getDateFormatsMap() {
            return dateFormatsMap;
        }

        Map<String, MessageFormat> getNumberFormatsMap() {
            return numberFormatsMap;
        }

        LinkedHashMap<String, String> getThresholdNameMap() {
            return thresholdNameMap;
        }

        String getMessage() {
            return message;
        }

        String getThreshold() {
            return threshold;
        }

        Location getLocation() {
            return location;
        }

        float getValue() {
            return value;
        }

        long getExpireTimeSpan() {
            return expireTimeSpan;
        }

        ThresholdEvent getEvent() {
            return event;
        }

        ThresholdEvent[] getHistoryEvents() {
            return historyEvents;
        }

        public long getTime0() {
            return time0;
        }

        public Parameter getParameter() {
            return parameter;
        }

        public float getThresholdValue() {
            return thresholdValue;
        }

        public String getIdentifier() {
            return identifier;
        }

        String getSender() {
            return sender;
        }
    }

    // Signals that the export of an event is skipped, with the reason
    private static class SkipThresholdExportException extends RuntimeException {
        private final String skipCause;
        /**
         * The reason is kept only in skipCause, not passed as the RuntimeException message, so
         * writeExportFile reads it through getSkipCause for its debug log. Being unchecked, it can
         * pass out of the Translator lambdas.
         */
        SkipThresholdExportException(String skipCause) {
            this.skipCause = skipCause;
        }

        String getSkipCause() {
            return skipCause;
        }
    }
}
