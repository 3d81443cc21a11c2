/*
 * Exports threshold alerts for one workflow task run, one file per parameter and location pair. It
 * reads this run's log entries whose event codes match the configured patterns and parses each
 * message for the threshold name, parameter, location, value and threshold value. For each message
 * it looks up the matching stored threshold event and that event's export history. Entries are
 * grouped by parameter and location, one entry per group is chosen, and a report template is
 * filled in for it. Tags are resolved in three passes: $name$ from global properties, @name@ from
 * location attributes and %name% from this class's own tags. After a file is written, the event is
 * stamped with its export time, and later ALERT_HISTORY output depends on that stamp. The two
 * instance fields are set by run and read later by writeExportFile and convertTag, so neither
 * works before run has started.
 */
package nl.ixvodex.fews.system.plugin.thresholdexport;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.AdditionComplexType;
import nl.ixvodex.fews.castor.MapThresholdComplexType;
import nl.ixvodex.fews.castor.ThresholdExportComplexType;
import nl.ixvodex.fews.castor.ThresholdExportDateFormatComplexType;
import nl.ixvodex.fews.castor.ThresholdExportFileNameComplexType;
import nl.ixvodex.fews.castor.ThresholdExportModuleComplexType;
import nl.ixvodex.fews.castor.ThresholdExportNumberFormatComplexType;
import nl.ixvodex.fews.castor.ThresholdLogFilterComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.logging.LogEntriesTableSql;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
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
import nl.ixvodex.fews.system.data.tables.ThresholdEventsTable;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * A workflow plugin with per-run state: run fills thresholdValueSets and thresholdEventsTable
 * before any file is written, and the tag resolvers read them while an export is in progress.
 */
public class ThresholdExport implements WorkflowPlugin {
    private static final Logger log = Logger.getLogger(ThresholdExport.class);

    /**
     * These three strings are the only values the MESSAGE_TYPE tag can produce.
     * determineMessageType and determineMessageTypeBasedOnHistory choose among them.
     */
    private static final String ALERT = "Alert";
    private static final String CANCEL = "Cancel";
    private static final String UPDATE = "Update";

    /**
     * Resolves $name$ tags through GlobalProperties.get. It is the last pass for identifiers and
     * the first pass for whole template text.
     */
    private final Translator propertyTranslator = GlobalProperties::get;
    /**
     * This stays null until run assigns it from the region config. The MESSAGE_TYPE and
     * ALERT_HISTORY tags look up an event's threshold value set here.
     */
    private ThresholdValueSets thresholdValueSets = null;
    /**
     * Assigned in run from the runs storage. writeExportFile calls setExportTime on it once a file
     * has been written.
     */
    private ThresholdEventsTable thresholdEventsTable = null;

    @Override
    public void run(DataStore store,
                    TaskRunDescriptor descriptor,
                    ModuleInstanceDescriptor moduleInstanceDescriptor,
                    Ensemble ensemble,
                    ConfigFile moduleConfigFile)
            throws Exception {

        // This flush happens before the log entries table is created and queried below, so keep it
        // ahead of getLogEntriesByTaskRunId.
        LogEntriesTableLogAppender.flush();

        LogEntriesTable logEntries = new LogEntriesTable(store.getDataSource());

        // The storage is cast to the concrete table type because the event lookups and
        // setExportTime used later are called on ThresholdEventsTable.
        thresholdEventsTable = (ThresholdEventsTable) store.getRunsStorage().getThresholdEventsStorage();

        TaskRunTime runTime = descriptor.getRunTime();
        // time0 drives the expiry and history windows, the EXPORT_TIME and EXPIRY_TIME tags, the
        // availability check in getLowestAvailableThreshold and the export time stored on each
        // event.
        long time0 = descriptor.getTime0();

        // configs
        ConfigFileSelection<ReportTemplateDescriptor> reportTemplateFiles =
                runTime.getActiveConfigFiles().getActiveReportTemplateFiles();

        // All region-level lookups come from the run's region config, so they are shared by every
        // export block in the module file.
        RegionConfig regionConfig = runTime.getRegionConfig();
        ThresholdGroups thresholdGroups = regionConfig.getThresholdGroups();
        thresholdValueSets = regionConfig.getThresholdValueSets();
        RegionLocations locations = regionConfig.getLocations();
        RegionParameters parameters = regionConfig.getParameters();
        LocationSets locationSets = regionConfig.getLocationSets();

        ThresholdExportModuleComplexType module =
                moduleConfigFile.unmarshal(ThresholdExportModuleComplexType.class, descriptor);

        // Each export block is handled on its own, with its own formats, filters, windows and
        // grouping map. A failure in one block aborts the blocks after it, because nothing here
        // catches exceptions.
        for (int i = 0, exportCount = module.getExportCount(); i < exportCount; i++) {
            // This is sampled once per export block. It is used for a currentTimeFormattingString
            // prefix or suffix and is carried in ExportInfo.
            long currentTime = System.currentTimeMillis();

            ThresholdExportComplexType export = module.getExport(i);

            // UTC applies only to the file name prefix and suffix. Date format tags in the
            // template use each format's own time zone, which defaults to GMT in
            // createDateFormatsMap.
            TimeZone timeZone = TimeZone.getTimeZone("UTC");

            // A configured relative view period stops the whole run with an exception, even if
            // earlier blocks have already written files.
            if (export.getRelativeViewPeriod() != null) {
                throw new RuntimeException("Config.Error: Relative period in threshold export not implemented yet");
            }

            String folder = export.getFolder();

            ThresholdExportFileNameComplexType exportFileName = export.getExportFileName();

            AdditionComplexType prefix = exportFileName.getPrefix();
            // With no prefix configured, the text is empty. getAddition also returns an empty
            // string when the addition has neither formatting string.
            String prefixTxt = (prefix == null) ? "" : getAddition(time0, prefix, timeZone, currentTime);

            AdditionComplexType suffix = exportFileName.getSuffix();
            String suffixTxt = (suffix == null) ? "" : getAddition(time0, suffix, timeZone, currentTime);

            String identifier = export.getIdentifier();

            String sender = export.getSender();

            // Both maps are keyed by format id. A template tag picks a format by naming its id in
            // parentheses, for example %VALUE(id)%.
            Map<String, FastDateFormat> dateFormatsMap = createDateFormatsMap(export);
            Map<String, MessageFormat> numberFormatsMap = createNumberFormatsMap(export);

            Set<LocationSet> locationSetFilters = new HashSet<LocationSet>();
            Set<String> parameterFilters = new HashSet<String>();
            // The two sets are filled in place. An empty set means that dimension is not filtered
            // at all.
            getFilters(locationSets, export, locationSetFilters, parameterFilters);

            // The expiry span is subtracted from time0 to get the oldest event eligible for
            // export. It is also added to time0 to produce the EXPIRY_TIME tag.
            long expireTimeSpan =
                    CastorUtils.getMaximumMillisCastorCalendarTimeSpan(export.getEventExpiryTime());

            // The history span sets how far back before time0 earlier events are read for
            // MESSAGE_TYPE and ALERT_HISTORY.
            long historyTimeSpan =
                    CastorUtils.getMaximumMillisCastorCalendarTimeSpan(export.getThresholdHistorySearchTimeSpan());

            // This maps threshold ids to SEVERITY text. Its insertion order is the order in which
            // getLowestAvailableThreshold tries thresholds, so the order of mapThreshold elements
            // in the config matters.
            LinkedHashMap<String, String> thresholdNameMap = getThresholdMap(export);

            // only take log messages from this taskrun
            List<LogEntry> logEntryList = getLogEntriesByTaskRunId(descriptor, logEntries, export);

            // Entries are grouped by parameter and location so that at most one file per pair is
            // written for each export block.
            Map<Box, List<ExportInfo>> boxListMap = new HashMap<Box, List<ExportInfo>>();

            for (LogEntry entry : logEntryList) {
                String message = entry.getMessage();

                // The message is parsed by fixed markers. For example, "x event Alarm for H.obs at
                // LOC1. Value 3.2 ThresholdValue 3.0" yields threshold Alarm, parameter H.obs,
                // location LOC1, value 3.2 and threshold value 3.0.
                String threshold = getThresholdName(message);
                if (threshold == null) {
                    continue;
                }

                String locationId = getLocationId(message);
                if (locationId == null) {
                    continue;
                }

                // The location filter runs only when at least one configured location set
                // resolved. Otherwise every location passes.
                Location location = locations.get(locationId);
                if (!locationSetFilters.isEmpty() && !checkLocationSets(locationSetFilters, location)) {
                    continue;
                }

                // This is parsed only after getThresholdName and getLocationId have both
                // succeeded, so " for " and " at " are both known to be present in the message.
                String parameterId = getParameterId(message);
                if (!parameterFilters.isEmpty() && !checkParameter(parameterFilters, parameterId)) {
                    continue;
                }

                // A message without a " Value " or " ThresholdValue " marker yields NaN for that
                // field. A number that cannot be parsed throws out of run.
                float value = getValue(message);
                float thresholdValue = getThresholdValue(message);
                // The entry is dropped only when both numbers are missing. If one is missing, its
                // tag renders as an empty string.
                if (Float.isNaN(value) && Float.isNaN(thresholdValue)) {
                    if (log.isDebugEnabled()) {
                        log.debug("Value and ThresholdValue not found in message: " + message);
                    }
                    continue;
                }

                Parameter parameter = parameters.get(parameterId);

                // Example: with an expiry span of one hour, only events at or after time0 minus
                // one hour are candidates for export. History is read back to time0 minus the
                // history span.
                long eventExpireTime = time0 - expireTimeSpan;
                long readEventTime = time0 - historyTimeSpan;

                SystemActivityDescriptors systemActivityDescriptors = store.getRuns().getSystemActivityDescriptors();
                // The lookup matches the message's event code as well as the parameter and
                // location, and considers only events newer than eventExpireTime.
                ThresholdEvent[] events =
                        thresholdEventsTable.getEventsByParameterLocationEventCode(thresholdGroups,
                                parameterId,
                                locationId,
                                entry.getEventCode(),
                                eventExpireTime,
                                systemActivityDescriptors);

                // A log message with no stored event in the expiry window produces no export.
                if (events.length == 0) {
                    if (log.isDebugEnabled()) {
                        log.debug("No event found for message " + message);
                    }
                    continue;
                }

                // When several events match, the last element of the returned array is the one
                // exported.
                ThresholdEvent event = events[events.length - 1];

                // These history events share the chosen event's parameter, location and threshold
                // value set. They decide MESSAGE_TYPE and feed ALERT_HISTORY.
                ThresholdEvent[] historyEvents =
                        thresholdEventsTable.getEventsByParameterLocationThresholdValueSetExportTime(thresholdGroups,
                                parameterId, locationId, event.getThresholdValueSetId(), readEventTime,
                                systemActivityDescriptors);

                // All export settings and parsed values are bundled per entry so that
                // writeExportFile can work on the single entry chosen for its group.
                ExportInfo exportInfo = new ExportInfo(reportTemplateFiles, regionConfig, currentTime, export, folder,
                        exportFileName, prefixTxt, suffixTxt, dateFormatsMap, numberFormatsMap, thresholdNameMap,
                        message, threshold, location, parameter, value, thresholdValue, expireTimeSpan, identifier,
                        sender, event, historyEvents, time0, null);

                Box box = new Box(parameterId, locationId);
                // The first entry for a pair creates the list. Later entries append, so each list
                // keeps the order of the log entries.
                if (boxListMap.containsKey(box)) {
                    boxListMap.get(box).add(exportInfo);
                } else {
                    List<ExportInfo> list = new ArrayList<ExportInfo>();
                    list.add(exportInfo);
                    List<ExportInfo> previous = boxListMap.put(box, list);
                    assert previous == null;
                }
            }

            // Groups come from a HashMap, so the order in which files are written across pairs is
            // not fixed.
            for (List<ExportInfo> exportInfoList : boxListMap.values()) {
                // The chosen entry can be null when the min or max search finds no event value
                // that compares as smaller or larger, for example when all event values are NaN.
                // In that case no file is written for the group.
                ExportInfo exportInfo1 = determineExportInfo(exportInfoList);
                if (exportInfo1 != null) {
                    writeExportFile(exportInfo1);
                }
            }
        }
    }

    /**
     * Picks one entry per group. A single entry is taken as is. If all are up-crossings, the one
     * with the highest event value wins; if all are down-crossings, the lowest wins; a mix returns
     * the last entry in log order. Example: up-crossings with values 2.0 and 3.5 yield the 3.5
     * entry.
     */
    private static ExportInfo determineExportInfo(List<ExportInfo> exportInfoList) {
        if (exportInfoList.size() == 1) {
            return exportInfoList.get(0);
        }
        if (areAllDirectionsEqualTo(exportInfoList, ThresholdEvent.ThresholdCrossingDirection.UP_CROSSING)) {
            return getExportInfoByMax(exportInfoList);
        }
        if (areAllDirectionsEqualTo(exportInfoList, ThresholdEvent.ThresholdCrossingDirection.DOWN_CROSSING)) {
            return getExportInfoByMin(exportInfoList);
        }
        return exportInfoList.get(exportInfoList.size() - 1);

    }

    private static ExportInfo getExportInfoByMin(List<ExportInfo> l) {
        // The start value, Long.MAX_VALUE widened to float, is about 9.2e18, so any ordinary event
        // value replaces it. On equal values the first entry is kept.
        float min = Long.MAX_VALUE;
        ExportInfo exportInfo = null;
        for (ExportInfo exportInfo1 : l) {
            float value = exportInfo1.getEvent().getEventValue();
            if (value < min) {
                min = value;
                exportInfo = exportInfo1;
            }
        }
        return exportInfo;
    }

    private static ExportInfo getExportInfoByMax(List<ExportInfo> l) {
        // This mirrors getExportInfoByMin, starting at about -9.2e18. The strict comparison keeps
        // the earliest entry among equal maxima.
        float max = -Long.MAX_VALUE;
        ExportInfo exportInfo = null;
        for (ExportInfo exportInfo1 : l) {
            float value = exportInfo1.getEvent().getEventValue();
            if (value > max) {
                max = value;
                exportInfo = exportInfo1;
            }
        }
        return exportInfo;
    }

    private static boolean areAllDirectionsEqualTo(List<ExportInfo> exportInfoList, ThresholdEvent.ThresholdCrossingDirection direction) {
        // An empty list counts as not matching. That makes determineExportInfo fall through to its
        // last-element case, although the lists built in run always hold at least one entry.
        if (exportInfoList.isEmpty()) {
            return false;
        }
        for (ExportInfo exportInfo : exportInfoList) {
            if (exportInfo.getEvent().getThresholdCrossingDirection() != direction) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs one query per event code pattern, filtered on log level 30000 and this run's id, and
     * concatenates the results. If two patterns match the same entry, it appears twice and joins
     * its group twice.
     */
    private static List<LogEntry> getLogEntriesByTaskRunId(TaskRunDescriptor descriptor, LogEntriesTable logEntries, ThresholdExportComplexType export) throws Exception {
        int eventCodeCount = export.getEventCodePatternCount();
        List<LogEntry> list = new ArrayList<LogEntry>();
        for (int i = 0; i < eventCodeCount; i++) {
            String taskRunId = descriptor.getId();
            LogEntriesTableSql.Builder builder =
                    new LogEntriesTableSql.Builder()
                            .logLevel(30000)
                            .taskRunId(taskRunId);

            String eventCodePattern = export.getEventCodePattern(i);
            // Asterisks count only at either end. "abc" must match exactly, "*abc*" means contains
            // "abc", "*abc" means ends with "abc" and "abc*" means starts with "abc".
            boolean endsWithAsterisk = eventCodePattern.endsWith("*");
            boolean startsWithAsterisk = eventCodePattern.startsWith("*");

            LogEntriesTableSql sql;
            if (!endsWithAsterisk && !startsWithAsterisk) {
                sql = builder.eventCodeEquals(eventCodePattern).build();
            } else if (endsWithAsterisk && startsWithAsterisk && eventCodePattern.length() > 1) {
                // The length check sends a lone "*" to the ends-with branch with an empty suffix.
                // "**" becomes contains "".
                sql = builder.eventCodeContains(eventCodePattern.substring(1, eventCodePattern.length() - 1)).build();
            } else if (startsWithAsterisk) {
                sql = builder.eventCodeEndsWith(eventCodePattern.substring(1)).build();
            } else {
                sql = builder.eventCodeStartsWith(eventCodePattern.substring(0, eventCodePattern.length() - 1)).build();
            }
            list.addAll(Arrays.asList(logEntries.getLogEntries(sql)));
        }
        return list;
    }

    /**
     * Builds the threshold id to severity text map in config order. A repeated threshold id is a
     * configuration error that stops the run.
     */
    private static LinkedHashMap<String, String> getThresholdMap(ThresholdExportComplexType export) {
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        for (int i = 0, mapThresholdCount = export.getMapThresholdCount(); i < mapThresholdCount; i++) {
            MapThresholdComplexType mapThreshold = export.getMapThreshold(i);
            if (linkedHashMap.put(mapThreshold.getThresholdId(), mapThreshold.getValue()) != null) {
                throw new RuntimeException("Config.Error: Multiple thresholds defined with the same id: " + mapThreshold.getThresholdId());
            }
        }
        return linkedHashMap;
    }

    /**
     * Fills the caller's two sets from the optional filter element. Location set ids that are not
     * found are only warned about, so if none resolve, the location filter ends up empty and does
     * not filter anything.
     */
    private static void getFilters(LocationSets locationSets,
                                   ThresholdExportComplexType export,
                                   Set<LocationSet> locationSetList,
                                   Set<String> parameterList) {
        ThresholdLogFilterComplexType filter = export.getFilter();
        if (filter != null) {
            for (int i = 0, locationSetIdCount = filter.getLocationSetIdCount(); i < locationSetIdCount; i++) {
                String locationSetId = filter.getLocationSetId(i);
                LocationSet locationSet = locationSets.get(locationSetId);
                if (locationSet == null) {
                    log.warn("Config.Warn: Location set " + locationSetId + " does not exist.");
                } else {
                    locationSetList.add(locationSet);
                }
            }
            for (int i = 0, parameterIdCount = filter.getParameterIdCount(); i < parameterIdCount; i++) {
                // Parameter ids are stored as given, without checking that they exist.
                // checkParameter later compares them with the id parsed from the message.
                parameterList.add(filter.getParameterId(i));
            }
        }
    }

    /**
     * Resolves the file name and template for one chosen entry, writes the file, then stores the
     * export time. A SkipThresholdExportException from any tag, such as an unmapped SEVERITY,
     * means no file and no export time. Every other failure is rethrown as a DataStoreException.
     */
    private void writeExportFile(ExportInfo exportInfo) throws ParseException, DataStoreException, IOException {
        try {
            ThresholdEvent event = exportInfo.getEvent();
            long time0 = exportInfo.getTime0();
            // Both translators are built once here and shared by the file name and the template
            // text, so attribute and tag values match between the two.
            Translator attributeTagTranslator = getAttributeTranslator(exportInfo.getRegionConfig(), exportInfo.getLocation());
            Translator moduleTemplateTagTranslator = getModuleTemplateTagTranslator(exportInfo.getDateFormatsMap(), exportInfo.getNumberFormatsMap(),
                    exportInfo.getThresholdNameMap(), exportInfo.getMessage(), exportInfo.getThreshold(),
                    exportInfo.getLocation(), exportInfo.getParameter(), exportInfo.getValue(), exportInfo.getThresholdValue(),
                    exportInfo.getExpireTimeSpan(), exportInfo.getIdentifier(), exportInfo.getSender(),
                    event, exportInfo.getHistoryEvents(), time0, attributeTagTranslator);

            String name1 = exportInfo.getExportFileName().getName();
            // The file name resolves @ attribute tags before % module tags. It never goes through
            // the $ property pass that the template text gets.
            String name = TextUtils.replaceTags(name1, '@', '@', attributeTagTranslator);
            name = TextUtils.replaceTags(name, '%', '%', moduleTemplateTagTranslator);
            // The prefix is joined to the front, and the suffix is placed between the base name
            // and the extension. For example, prefix "P_", name "alert.xml" and suffix "_v1" give
            // "P_alert_v1.xml".
            String name2 = FileUtils.getNameWithoutExt(exportInfo.getPrefix() + name);
            name = name2 + exportInfo.getSuffix() + "." + FileUtils.getFileExt(exportInfo.getPrefix() + name);
            File folder = new File(exportInfo.getFolder());
            // Missing export folders are created, including parent folders, before writing.
            if (!folder.exists()) {
                boolean dirsCreated = folder.mkdirs();
                assert dirsCreated;
            }
            File xmlFileName = new File(exportInfo.getFolder(), name);
            String exportText = getExportText(exportInfo.getActiveReportTemplateFiles(), exportInfo.getExportComplexType(), moduleTemplateTagTranslator, attributeTagTranslator);
            FileUtils.writeText(xmlFileName, exportText);

            // The export time is stored only after the file has been written. getUnexpiredEvents
            // later reads it to decide which history events appear in ALERT_HISTORY.
            thresholdEventsTable.setExportTime(event, time0);
        } catch (SkipThresholdExportException skipThresholdExportException) {
            if (log.isDebugEnabled()) {
                log.debug("Skipped export of event: " + exportInfo.getEvent() + "\n" +
                        skipThresholdExportException.getSkipCause());
            }
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Looks up the template by id and resolves $ properties, then @ attributes, then % module
     * tags. Each pass scans the output of the one before, so tag markers inside inserted values
     * are processed by the later passes.
     */
    private String getExportText(ConfigFileSelection<ReportTemplateDescriptor> reportTemplateFiles,
                                 ThresholdExportComplexType exportComplexType,
                                 Translator moduleTemplateTagTranslator,
                                 Translator attributeTagTranslator)
            throws DataStoreException, ParseException {
        String templateId = exportComplexType.getTemplateFile();
        ConfigFile templateFile = reportTemplateFiles.get(templateId);
        if (templateFile == null) {
            throw new RuntimeException("Config.Error: Template " + templateId + " not found.");
        }
        String templateText = templateFile.getText();
        String text1 = TextUtils.replaceTags(templateText, '$', '$', propertyTranslator);
        String text = TextUtils.replaceTags(text1, '@', '@', attributeTagTranslator);
        return TextUtils.replaceTags(text, '%', '%', moduleTemplateTagTranslator);
    }

    /**
     * Builds the @ tag resolver for one location. An attribute that cannot be resolved throws a
     * RuntimeException instead of skipping, which aborts the export of this file.
     */
    private static Translator getAttributeTranslator(final RegionConfig config, final Location location) {
        return tag -> {
            String attributeValue = getAttributeValue(location, tag, config);
            if (attributeValue == null) {
                throw new RuntimeException("Config.Error: Attribute " + tag + " does not exist for location " + location.getId());
            }
            return attributeValue;
        };
    }

    /**
     * Returns the % tag resolver for full templates. All event and format data are captured here,
     * and each tag is handed to convertTag.
     */
    private Translator getModuleTemplateTagTranslator(final Map<String, FastDateFormat> dateFormatsMap,
                                                      final Map<String, MessageFormat> numberFormatsMap,
                                                      final LinkedHashMap<String, String> thresholdNameMap,
                                                      final String message,
                                                      final String threshold,
                                                      final Location location,
                                                      final Parameter parameter,
                                                      final float value, final float thresholdValue,
                                                      final long expireTimeSpan,
                                                      final String identifier,
                                                      final String sender,
                                                      final ThresholdEvent event,
                                                      final ThresholdEvent[] historyEvents,
                                                      final long time0,
                                                      final Translator attributeTagTranslator)
            throws SkipThresholdExportException {
        return tag -> {
            String format = null;
            // A tag such as "VALUE(num1)" splits into tag "VALUE" and format id "num1". Any text
            // after ")" is dropped. Without parentheses the format id is null, and formatted tags
            // then report that the format was not found.
            int startIndex = tag.indexOf('(');
            if (startIndex != -1) {
                int endIndex = tag.indexOf(')');
                if (endIndex != -1) {
                    format = tag.substring(startIndex + 1, endIndex);
                    tag = tag.substring(0, startIndex);
                }
            }
            return convertTag(dateFormatsMap, numberFormatsMap, thresholdNameMap, message, threshold, location, parameter,
                    value, thresholdValue, expireTimeSpan, identifier, sender, event, historyEvents, tag, format,
                    time0, attributeTagTranslator);
        };
    }

    /**
     * Resolves one % tag in template text. The set here is wider than convertLimitedTag: MESSAGE,
     * IDENTIFIER, SENDER, CROSSING_TIME, MESSAGE_TYPE, CROSSING_DIRECTION and ALERT_HISTORY exist
     * only here. Unknown tags stop the run, while a missing severity or lowest threshold only
     * skips the file.
     */
    private String convertTag(Map<String, FastDateFormat> dateFormatsMap, Map<String, MessageFormat> numberFormatsMap,
                              LinkedHashMap<String, String> thresholdNameMap, String message, String threshold,
                              Location location, Parameter parameter, float value, float thresholdValue, long expireTimeSpan,
                              String identifier, String sender, ThresholdEvent event, ThresholdEvent[] historyEvents,
                              String tag, String format, long time0, final Translator attributeTagTranslator)
            throws SkipThresholdExportException {
        switch (tag) {
            case "THRESHOLD_MESSAGE": {
                return message;
            }
            case "THRESHOLD_ID": {
                return event.getThresholdId();
            }
            case "THRESHOLD_NAME": {
                return threshold;
            }
            case "SEVERITY": {
                // SEVERITY depends on the event's threshold id being in the mapThreshold list. If
                // it is not, the whole file is skipped instead of being written with a blank.
                String text = thresholdNameMap.get(event.getThresholdId());
                if (text == null) {
                    throw new SkipThresholdExportException("Threshold not available in map: " + event.getThresholdId());
                }
                return text;
            }
            case "THRESHOLD_VALUE": {
                // A missing threshold value renders as an empty string before any format is looked
                // up, so no format id is needed in that case.
                if (Float.isNaN(thresholdValue)) {
                    return "";
                }
                MessageFormat thresholdFormat = numberFormatsMap.get(format);
                if (thresholdFormat == null) {
                    throw new RuntimeException("Config.Error: Number format for THRESHOLD_VALUE tag not found " + format);
                }
                // The float is passed as argument 0 of the MessageFormat pattern, which is built
                // with Locale.US in createNumberFormatsMap.
                return thresholdFormat.format(new Object[]{thresholdValue});
            }
            case "VALUE": {
                if (Float.isNaN(value)) {
                    return "";
                }
                MessageFormat valueFormat = numberFormatsMap.get(format);
                if (valueFormat == null) {
                    throw new RuntimeException("Config.Error: Number format for VALUE tag not found " + format);
                }
                return valueFormat.format(new Object[]{value});
            }
            case "LOCATION_ID": {
                return location.getId();
            }
            case "LOCATION_NAME": {
                return location.getName();
            }
            case "X": {
                // The point is requested at Long.MAX_VALUE. A location without a single point
                // makes X and Y a configuration error.
                GeoPoint geoPoint = location.getGeoPoint(Long.MAX_VALUE);
                if (geoPoint == null) {
                    throw new RuntimeException("Config.Error: Location " + location.getId() + " not defined as single point.");
                }
                return String.valueOf(geoPoint.getX());
            }
            case "Y": {
                GeoPoint geoPoint = location.getGeoPoint(Long.MAX_VALUE);
                if (geoPoint == null) {
                    throw new RuntimeException("Config.Error: Location " + location.getId() + " not defined as single point.");
                }
                return String.valueOf(geoPoint.getY());
            }
            case "IDENTIFIER": {
                // The identifier is resolved with the limited % tags first, then @ attributes,
                // then $ properties. This order differs from the template's $, @, % order.
                final Translator exportInfoTranslator = getConfigTagTranslator(dateFormatsMap, numberFormatsMap,
                        thresholdNameMap, threshold, location, value, thresholdValue, expireTimeSpan, event, time0);
                try {
                    String text1 = TextUtils.replaceTags(identifier, '%', '%', exportInfoTranslator);
                    String text = TextUtils.replaceTags(text1, '@', '@', attributeTagTranslator);
                    return TextUtils.replaceTags(text, '$', '$', propertyTranslator);
                } catch (ParseException e) {
                    throw new RuntimeException("Failed to parse", e);
                }
            }
            case "SENDER": {
                return sender;
            }
            case "EXPORT_TIME": {
                FastDateFormat exportTimeFormat = dateFormatsMap.get(format);
                if (exportTimeFormat == null) {
                    throw new RuntimeException("Config.Error: Date format for EXPORT_TIME tag  not found " + format);
                }
                // EXPORT_TIME formats time0, not the wall clock time at which the file is written.
                return exportTimeFormat.format(time0);
            }
            case "EXPIRY_TIME": {
                FastDateFormat expiryTimeFormat = dateFormatsMap.get(format);
                if (expiryTimeFormat == null) {
                    throw new RuntimeException("Config.Error: Date format for EXPIRY_TIME tag not found " + format);
                }
                // Example: with an expiry span of one day, EXPIRY_TIME shows time0 plus one day in
                // the chosen date format.
                return expiryTimeFormat.format(time0 + expireTimeSpan);
            }
            case "CROSSING_TIME": {
                FastDateFormat crossingTimeFormat = dateFormatsMap.get(format);
                if (crossingTimeFormat == null) {
                    throw new RuntimeException("Config.Error: Date format for CROSSING_TIME tag not found " + format);
                }
                return crossingTimeFormat.format(event.getEventTime());
            }
            case "MESSAGE_TYPE": {
                // The map's key order, taken from config order, is the order in which thresholds
                // are tried when looking for the lowest available one.
                Set<String> tmpK = thresholdNameMap.keySet();
                String[] keys = tmpK.toArray(new String[tmpK.size()]);
                String nameVSId = event.getThresholdValueSetId();
                ThresholdValueSet thresholdValueSet = thresholdValueSets.getThresholdValueSet(nameVSId);
                // Rate thresholds always give Alert. The lowest-threshold and history checks apply
                // only to other threshold types.
                if (event.getThresholdType() == ThresholdEvent.ThresholdType.RATE_THRESHOLD) {
                    return ALERT;
                }
                // check if export resulted in alert or cancel.
                String lowestAvailableThresholdId = getLowestAvailableThreshold(location, parameter, time0, keys,
                        thresholdValueSet);
                // If no mapped threshold is available for this location, parameter and time0, the
                // file is skipped.
                if (lowestAvailableThresholdId == null) {
                    throw new SkipThresholdExportException("No lowest threshold available: " + event);
                } else {
                    return determineMessageType(event, historyEvents, lowestAvailableThresholdId);
                }
            }
            case "CROSSING_DIRECTION": {
                // Any direction other than an up-crossing renders as "below".
                return event.getThresholdCrossingDirection() == ThresholdEvent.ThresholdCrossingDirection.UP_CROSSING ? "above" : "below";
            }
            case "ALERT_HISTORY": {
                Set<String> tmpKAH = thresholdNameMap.keySet();
                String[] keysAH = tmpKAH.toArray(new String[tmpKAH.size()]);
                String nameVSIdAH = event.getThresholdValueSetId();
                ThresholdValueSet thresholdValueSetAH = thresholdValueSets.getThresholdValueSet(nameVSIdAH);
                // For rate thresholds there is no history section, so the tag is an empty string.
                if (event.getThresholdType() == ThresholdEvent.ThresholdType.RATE_THRESHOLD) {
                    return "";
                }
                // Unlike MESSAGE_TYPE, a null lowest threshold does not skip the file here. It is
                // passed on, and getUnexpiredEvents then never finds a matching reset event.
                String lowestAvailableThresholdId = getLowestAvailableThreshold(location, parameter, time0, keysAH,
                        thresholdValueSetAH);
                try {
                    // The history cutoff is time0 minus the expiry span, the same bound used when
                    // events were picked in run.
                    return getReferences(dateFormatsMap, historyEvents, format, identifier, sender,
                            time0 - expireTimeSpan, lowestAvailableThresholdId, numberFormatsMap, thresholdNameMap,
                            threshold, location, value, thresholdValue, expireTimeSpan, attributeTagTranslator);
                } catch (ParseException e) {
                    throw new RuntimeException("Parse Exception");
                }
            }
            default:
                throw new RuntimeException("Config.Error: Unknown tag " + tag);
        }
    }

    /**
     * Resolves the reduced % tag set allowed inside identifier strings. Any template-only tag used
     * in an identifier fails as unknown.
     */
    private static String convertLimitedTag(Map<String, FastDateFormat> dateFormatsMap, Map<String, MessageFormat> numberFormatsMap,
                                            LinkedHashMap<String, String> thresholdNameMap,
                                            String threshold, Location location, float value, float thresholdValue,
                                            long expireTimeSpan, ThresholdEvent event, String tag, String format, long time0)
            throws SkipThresholdExportException {
        switch (tag) {
            case "THRESHOLD_ID": {
                return event.getThresholdId();
            }
            case "THRESHOLD_NAME": {
                return threshold;
            }
            case "SEVERITY": {
                String s = thresholdNameMap.get(event.getThresholdId());
                if (s == null) {
                    throw new SkipThresholdExportException("Threshold not available in map: " + event.getThresholdId());
                }
                return s;
            }
            case "THRESHOLD_VALUE": {
                if (Float.isNaN(thresholdValue)) {
                    return "";
                }
                MessageFormat thresholdFormat = numberFormatsMap.get(format);
                if (thresholdFormat == null) {
                    throw new RuntimeException("Config.Error: Number format for THRESHOLD_VALUE tag not found " + format);
                }
                return thresholdFormat.format(new Object[]{thresholdValue});
            }
            case "VALUE": {
                if (Float.isNaN(value)) {
                    return "";
                }
                MessageFormat valueFormat = numberFormatsMap.get(format);
                if (valueFormat == null) {
                    throw new RuntimeException("Config.Error: Number format for VALUE tag not found " + format);
                }
                return valueFormat.format(new Object[]{value});
            }
            case "LOCATION_ID": {
                return location.getId();
            }
            case "LOCATION_NAME": {
                return location.getName();
            }
            case "X": {
                GeoPoint geoPoint = location.getGeoPoint(Long.MAX_VALUE);
                if (geoPoint == null) {
                    throw new RuntimeException("Config.Error: Location " + location.getId() + " not defined as single point.");
                }
                return String.valueOf(geoPoint.getX());
            }
            case "Y": {
                GeoPoint geoPoint = location.getGeoPoint(Long.MAX_VALUE);
                if (geoPoint == null) {
                    throw new RuntimeException("Config.Error: Location " + location.getId() + " not defined as single point.");
                }
                return String.valueOf(geoPoint.getY());
            }
            case "EXPORT_TIME": {
                FastDateFormat format1 = dateFormatsMap.get(format);
                if (format1 == null) {
                    throw new RuntimeException("Config.Error: Date format for EXPORT_TIME tag  not found " + format);
                }
                return format1.format(time0);
            }
            case "EXPIRY_TIME": {
                FastDateFormat exportTimeFormat = dateFormatsMap.get(format);
                if (exportTimeFormat == null) {
                    throw new RuntimeException("Config.Error: Date format for EXPIRY_TIME tag not found " + format);
                }
                return exportTimeFormat.format(time0 + expireTimeSpan);
            }
            default:
                throw new RuntimeException("Config.Error: Unknown tag " + tag);
        }
    }

    /**
     * Works like getModuleTemplateTagTranslator, with the same parsing of "(format)", but it is
     * static and uses convertLimitedTag. getResolvedIdentifier passes a history event and its
     * export time here in place of event and time0.
     */
    private static Translator getConfigTagTranslator(final Map<String, FastDateFormat> dateFormatsMap,
                                                     final Map<String, MessageFormat> numberFormatsMap,
                                                     final LinkedHashMap<String, String> thresholdNames,
                                                     final String threshold, final Location location, final float value,
                                                     final float thresholdValue, final long expireTimeSpan,
                                                     final ThresholdEvent event, final long time0)
            throws SkipThresholdExportException {
        return tag -> {
            String format = null;
            int startIndex = tag.indexOf('(');
            if (startIndex != -1) {
                int endIndex = tag.indexOf(')');
                if (endIndex != -1) {
                    format = tag.substring(startIndex + 1, endIndex);
                    tag = tag.substring(0, startIndex);
                }
            }
            return convertLimitedTag(dateFormatsMap, numberFormatsMap, thresholdNames, threshold, location, value,
                    thresholdValue, expireTimeSpan, event, tag, format, time0);
        };
    }

    /**
     * Tries threshold names in map order. For each name it finds the first level threshold in the
     * set with that id. If that threshold is available at time0 it is returned; if not, the next
     * name is tried. Names absent from the set are passed over. Example: names [warn, alarm], with
     * warn unavailable and alarm available, returns alarm.
     */
    private static String getLowestAvailableThreshold(Location location,
                                                      Parameter parameter,
                                                      long time0,
                                                      String[] thresholdNames,
                                                      ThresholdValueSet thresholdValueSet) {
        for (String thresholdName : thresholdNames) {
            for (int j = 0, levelThresholdValuesCount = thresholdValueSet.getLevelThresholdValuesCount(); j < levelThresholdValuesCount; j++) {
                LevelThresholdValue levelThresholdValue = thresholdValueSet.getLevelThresholdValue(j);
                if (TextUtils.equals(levelThresholdValue.getLevelThresholdId(), thresholdName)) {
                    if (levelThresholdValue.isAvailable(parameter, location, time0)) {
                        return thresholdName;
                    }
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Decides the message type. An up-crossing of the lowest threshold gives Alert. A
     * down-crossing of it gives Cancel if there is history, otherwise a skip. Crossings of other
     * thresholds follow the last history event if there is one, else up gives Alert and down gives
     * a skip.
     */
    private static String determineMessageType(ThresholdEvent event,
                                               ThresholdEvent[] historyEvents, String lowestAvailableThresholdId)
            throws SkipThresholdExportException {
        if (TextUtils.equals(event.getThresholdId(), lowestAvailableThresholdId)) {
            if (event.getThresholdCrossingDirection() == ThresholdEvent.ThresholdCrossingDirection.UP_CROSSING) {
                return ALERT;
            }
            if (historyEvents.length == 0) {
                throw new SkipThresholdExportException("DownCrossing without upcrossing in history");
            } else {
                return CANCEL;
            }
        } else if (historyEvents.length > 0) {
            ThresholdEvent historyEvent = historyEvents[historyEvents.length - 1];
            return determineMessageTypeBasedOnHistory(historyEvent, lowestAvailableThresholdId);
        } else if (event.getThresholdCrossingDirection() == ThresholdEvent.ThresholdCrossingDirection.UP_CROSSING) {
            return ALERT;
        } else {
            throw new SkipThresholdExportException("DownCrossing without upcrossing in history");
        }
    }

    /**
     * If the latest history event was a down-crossing of the lowest threshold, the earlier episode
     * had ended, so this crossing starts a new Alert. Anything else continues the open episode as
     * an Update.
     */
    private static String determineMessageTypeBasedOnHistory(
            ThresholdEvent historyEvent, String lowestAvailableThresholdId) {
        if (historyEvent.getThresholdCrossingDirection() == ThresholdEvent.ThresholdCrossingDirection.DOWN_CROSSING &&
                TextUtils.equals(historyEvent.getThresholdId(), lowestAvailableThresholdId)) {
            return ALERT;
        } else {
            return UPDATE;
        }
    }

    /**
     * Builds the ALERT_HISTORY text. No history, or no history left after filtering, gives an
     * empty string. The format id is checked only when there is something to list, so a missing
     * format goes unnoticed while the history is empty.
     */
    private String getReferences(Map<String, FastDateFormat> dateFormatsMap,
                                 ThresholdEvent[] historyEvents,
                                 String format,
                                 String identifier,
                                 String sender,
                                 long eventExpireTime,
                                 String lowestThreshold,
                                 Map<String, MessageFormat> numberFormatsMap,
                                 LinkedHashMap<String, String> thresholdNames,
                                 String threshold,
                                 Location location,
                                 float value,
                                 float thresholdValue,
                                 long expireTimeSpan,
                                 Translator attributeTagTranslator)
            throws ParseException {
        if (historyEvents.length == 0) {
            return "";
        }

        List<ThresholdEvent> historyEventsList = getUnexpiredEvents(historyEvents, eventExpireTime, lowestThreshold);

        if (historyEventsList.isEmpty()) {
            return "";
        }

        FastDateFormat historyDateFormat = dateFormatsMap.get(format);
        if (historyDateFormat == null) {
            throw new RuntimeException("Config.Error: Date format for ALERT_HISTORY tag not found " + format);
        }

        return getReferencesText(historyEvents, sender, identifier, historyEventsList, historyDateFormat, dateFormatsMap,
                numberFormatsMap, thresholdNames, threshold, location, value, thresholdValue, expireTimeSpan, attributeTagTranslator);
    }

    /**
     * Wraps the entries in <references> tags, as in "<references>S,ID1,t1 S,ID2,t2</references>",
     * where S is the sender, ID the resolved identifier and t the formatted export time. The
     * argument received as time0 here is the expiry span, and it travels on as that.
     */
    private String getReferencesText(ThresholdEvent[] historyEvents,
                                     String sender,
                                     String identifier,
                                     List<ThresholdEvent> historyEventsList,
                                     FastDateFormat historyDateFormat,
                                     Map<String, FastDateFormat> dateFormatsMap,
                                     Map<String, MessageFormat> numberFormatsMap,
                                     LinkedHashMap<String, String> thresholdNames,
                                     String threshold,
                                     Location location,
                                     float value,
                                     float thresholdValue,
                                     long time0,
                                     Translator attributeTagTranslator)
            throws ParseException {
        // The capacity is only an estimate. It is based on the unfiltered history length and the
        // date format's fixed length, or 10 characters per entry when the pattern length varies.
        StringBuilder historyText = new StringBuilder(historyEvents.length * (historyDateFormat.isDynamicLengthPattern() ? 10 : historyDateFormat.getFixedLength()));
        historyText.append("<references>");
        addFirstHistoryElement(identifier, sender, historyEventsList, historyDateFormat, dateFormatsMap, numberFormatsMap,
                thresholdNames, threshold, location, value, thresholdValue, time0, attributeTagTranslator, historyText);
        addRemainingHistoryElements(identifier, sender, historyEventsList, historyDateFormat, dateFormatsMap, numberFormatsMap,
                thresholdNames, threshold, location, value, thresholdValue, time0, attributeTagTranslator, historyText);

        historyText.append("</references>");
        return historyText.toString();
    }

    /**
     * Entries after the first start with a space, which gives the space-separated list shown in
     * getReferencesText.
     */
    private void addRemainingHistoryElements(String identifier, String sender, List<ThresholdEvent> historyEventsList, FastDateFormat historyDateFormat, Map<String, FastDateFormat> dateFormatsMap, Map<String, MessageFormat> numberFormatsMap, LinkedHashMap<String, String> thresholdNames, String threshold, Location location, float value, float thresholdValue, long time0, Translator attributeTagTranslator, StringBuilder historyText) throws ParseException {
        for (int i = 1, size = historyEventsList.size(); i < size; i++) {
            historyText.append(' ' + sender + ',');
            ThresholdEvent historyEvent = historyEventsList.get(i);
            long exportTime = historyEvent.getExportTime();
            String resolvedIdentifier = getResolvedIdentifier(identifier, dateFormatsMap, numberFormatsMap, thresholdNames,
                    threshold, location, value, thresholdValue, time0, attributeTagTranslator, historyEvent, exportTime);
            historyText.append(resolvedIdentifier + ',');
            historyText.append(historyDateFormat.format(exportTime));
        }
    }

    /**
     * The first entry has no leading space. getReferences has already made sure the filtered list
     * is not empty, so index 0 exists.
     */
    private void addFirstHistoryElement(String identifier, String sender, List<ThresholdEvent> historyEventsList, FastDateFormat historyDateFormat, Map<String, FastDateFormat> dateFormatsMap, Map<String, MessageFormat> numberFormatsMap, LinkedHashMap<String, String> thresholdNames, String threshold, Location location, float value, float thresholdValue, long time0, Translator attributeTagTranslator, StringBuilder historyText) throws ParseException {
        historyText.append(sender + ',');
        ThresholdEvent historyEvent = historyEventsList.get(0);
        long exportTime = historyEvent.getExportTime();
        String resolvedIdentifier = getResolvedIdentifier(identifier, dateFormatsMap, numberFormatsMap, thresholdNames,
                threshold, location, value, thresholdValue, time0, attributeTagTranslator, historyEvent, exportTime);
        historyText.append(resolvedIdentifier + ',');
        historyText.append(historyDateFormat.format(exportTime));
    }

    /**
     * Resolves the identifier as it applied to a past event. The history event supplies
     * THRESHOLD_ID and SEVERITY, and its export time takes the place of time0 for EXPORT_TIME and
     * EXPIRY_TIME. THRESHOLD_NAME, the values and the location still come from the current export.
     */
    private String getResolvedIdentifier(String identifier, Map<String, FastDateFormat> dateFormatsMap, Map<String, MessageFormat> numberFormatsMap, LinkedHashMap<String, String> thresholdNames, String threshold, Location location, float value, float thresholdValue, long time0, Translator attributeTagTranslator, ThresholdEvent historyEvent, long exportTime) throws ParseException {
        final Translator exportInfoTranslator = getConfigTagTranslator(dateFormatsMap, numberFormatsMap, thresholdNames, threshold, location, value, thresholdValue, time0, historyEvent, exportTime);
        String resolvedIdentifier = TextUtils.replaceTags(identifier, '%', '%', exportInfoTranslator);
        resolvedIdentifier = TextUtils.replaceTags(resolvedIdentifier, '@', '@', attributeTagTranslator);
        resolvedIdentifier = TextUtils.replaceTags(resolvedIdentifier, '$', '$', propertyTranslator);
        return resolvedIdentifier;
    }

    /**
     * Keeps history events exported at or after the cutoff. A down-crossing of the lowest
     * threshold clears the list, so only events after the last reset remain. Example: up warn, up
     * alarm, down warn (the lowest), up warn gives just the final up warn.
     */
    private static List<ThresholdEvent> getUnexpiredEvents(ThresholdEvent[] historyEvents,
                                                           long eventExpireTime,
                                                           String lowestThreshold) {
        List<ThresholdEvent> historyEventsList = new ArrayList<ThresholdEvent>();
        for (ThresholdEvent historyEvent : historyEvents) {
            if (historyEvent.getExportTime() >= eventExpireTime) {
                if (historyEvent.getThresholdCrossingDirection() == ThresholdEvent.ThresholdCrossingDirection.DOWN_CROSSING
                        && TextUtils.equals(historyEvent.getThresholdId(), lowestThreshold)) {
                    historyEventsList.clear();
                } else {
                    historyEventsList.add(historyEvent);
                }
            }
        }
        return historyEventsList;
    }

    /**
     * Despite its name, the second argument is the parameter id parsed from the message. It must
     * equal one of the filter ids exactly.
     */
    private static boolean checkParameter(Set<String> ids, String message) {
        for (String id : ids) {
            if (TextUtils.equals(message, id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The location passes if any one of the filter sets contains it.
     */
    private static boolean checkLocationSets(Set<LocationSet> sets, Location location) {
        for (LocationSet locationSet : sets) {
            if (locationSet.contains(location)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The time zero format wins when both are configured. If neither is configured, the result is
     * an empty string.
     */
    private static String getAddition(long time0, AdditionComplexType addition, TimeZone tz, long currentTime) {
        String timeZeroFormattingString = addition.getTimeZeroFormattingString();
        String additionTxt = "";

        if (timeZeroFormattingString != null) {
            additionTxt = getFormattedDateTime(time0, timeZeroFormattingString, tz);
        } else if (addition.getCurrentTimeFormattingString() != null) {
            additionTxt = getFormattedDateTime(currentTime, addition.getCurrentTimeFormattingString(), tz);
        }
        return additionTxt;
    }

    private static String getParameterId(String message) {
        // The parameter id is the text between " for " and the next " at ". run calls this only
        // after both markers have been found.
        return message.substring(message.indexOf(" for ") + 5, message.indexOf(" at "));
    }

    private static float getValue(String message) {
        // 7 is the length of " Value ". The leading space keeps " ThresholdValue " from matching
        // this marker.
        int step = 7; //  Value_
        int startIndex = message.indexOf(" Value ");
        if (startIndex == -1) {
            return Float.NaN;
        }
        startIndex = startIndex + step;
        int endIndex = message.indexOf(" ", startIndex);
        if (endIndex == -1) {
            // When the number is the last token, it runs to the end of the message. A non-numeric
            // token makes Float.valueOf throw a NumberFormatException.
            return Float.valueOf(message.substring(startIndex));
        }
        return Float.valueOf(message.substring(startIndex, endIndex));
    }

    private static float getThresholdValue(String message) {
        // 16 is the length of " ThresholdValue ". The number ends at the next space or at the end
        // of the message.
        int step = 16; //  ThresholdValue_
        int startIndex = message.indexOf(" ThresholdValue ");
        if (startIndex == -1) {
            return Float.NaN;
        }
        startIndex = startIndex + step;
        int endIndex = message.indexOf(" ", startIndex);
        if (endIndex == -1) {
            return Float.valueOf(message.substring(startIndex));
        }
        return Float.valueOf(message.substring(startIndex, endIndex));
    }

    /**
     * The threshold name is the text between " event " (7 characters) and " for ". If either
     * marker is missing, it returns null and run skips the entry.
     */
    private static String getThresholdName(String message) {
        int stopIndex = message.indexOf(" for ");
        if (stopIndex == -1) {
            return null;
        }
        int startIndex = message.indexOf(" event ");
        if (startIndex == -1) {
            return null;
        }
        return message.substring(startIndex + 7, stopIndex);
    }

    /**
     * The location id runs from after " at " to the next space, with one trailing period removed,
     * so "at LOC1. Value" gives LOC1. If the id is the last word, with no space after it, null is
     * returned and the entry is skipped.
     */
    private static String getLocationId(String message) {
        int atIndex = message.indexOf(" at ");
        if (atIndex == -1) {
            return null;
        }
        int start = atIndex + 4;
        int end = message.indexOf(" ", start);
        if (end == -1) {
            return null;
        }
        String id = message.substring(start, end);
        return id.endsWith(".") ? id.substring(0, id.length() - 1) : id;
    }

    /**
     * Builds the number format map by id with US locale patterns. A duplicate id stops the run,
     * and the returned map cannot be modified.
     */
    private static Map<String, MessageFormat> createNumberFormatsMap(ThresholdExportComplexType export) {
        Map<String, MessageFormat> numberFormatsMap = new LinkedHashMap<String, MessageFormat>();
        int count = export.getNumberFormatCount();
        for (int i = 0; i < count; i++) {
            ThresholdExportNumberFormatComplexType numberFormatComplexType = export.getNumberFormat(i);
            MessageFormat numberFormat = new MessageFormat(numberFormatComplexType.getPattern(), Locale.US);
            if (numberFormatsMap.put(numberFormatComplexType.getId(), numberFormat) != null) {
                throw new RuntimeException("Config.Error: Multiple number formats defined with the same id: " + numberFormatComplexType.getId());
            }
        }
        return Collections.unmodifiableMap(numberFormatsMap);
    }

    /**
     * Builds the date format map by id. Formats without a time zone use GMT. A format whose time
     * zone fails validation is logged and left out, so any tag that names it later fails as not
     * found.
     */
    private static Map<String, FastDateFormat> createDateFormatsMap(ThresholdExportComplexType export) {
        Map<String, FastDateFormat> dateFormatsMap = new LinkedHashMap<String, FastDateFormat>();
        int count = export.getDateFormatCount();
        for (int i = 0; i < count; i++) {
            ThresholdExportDateFormatComplexType dateFormatComplexType = export.getDateFormat(i);
            try {
                TimeZone timeZone = dateFormatComplexType.getTimeZone() != null
                        ? CastorUtils.createTimeZoneFromCastor(dateFormatComplexType.getTimeZone())
                        : TimeZoneUtils.GMT;
                FastDateFormat dateFormat = FastDateFormat.getInstance(dateFormatComplexType.getDateTimePattern(), timeZone, Locale.US, null);
                if (dateFormatsMap.put(dateFormatComplexType.getId(), dateFormat) != null) {
                    throw new RuntimeException("Config.Error: Multiple date formats defined with the same id: " + dateFormatComplexType.getId());
                }
            } catch (ValidationException e) {
                log.error("ValidationException while initializing ScadaTemplateSettingsProvider. Message was: " + e.getMessage(), e);
            }
        }
        return Collections.unmodifiableMap(dateFormatsMap);
    }

    /**
     * Resolves an attribute tag on the location itself or, in the form "relation:attribute", on
     * the location reached through that relation. Example: "downstream:name" reads attribute
     * "name" of the related "downstream" location. Each missing step returns null, and the caller
     * turns that into an error.
     */
    private static String getAttributeValue(final Location location, final String tag, final RegionConfig config) {
        AttributeDefs attributeDefs = config.getAttributeDefs();
        AttributeDef attributeDef = attributeDefs.get(tag);
        if (attributeDef != null) {
            // Attributes and related locations are read at time Long.MAX_VALUE, the same time used
            // for geo points.
            return location.getAttributes(Long.MAX_VALUE).getText(TaskRunDescriptor.NONE, attributeDef);
        }
        String relationId = TextUtils.leftFrom(tag, ':');
        if (relationId == null) {
            return null;
        }
        LocationRelation relation = config.getLocations().getRelations().get(relationId);
        if (relation == null) {
            return null;
        }
        Location relatedLocation = location.getRelatedLocations(Long.MAX_VALUE).get(relation);
        if (relatedLocation == null) {
            return null;
        }
        AttributeDef relatedAttributeDef = attributeDefs.get(TextUtils.rightFrom(tag, ':'));
        if (relatedAttributeDef == null) {
            return null;
        }
        return relatedLocation.getAttributes(Long.MAX_VALUE).getText(TaskRunDescriptor.NONE, relatedAttributeDef);
    }

    /**
     * A null or blank pattern yields null instead of text. The SimpleDateFormat uses the default
     * locale and the given zone, which is UTC for prefixes and suffixes.
     */
    private static String getFormattedDateTime(long time, String referringFormat, TimeZone tz) {
        String returnTxt = null;
        if (referringFormat != null && !referringFormat.trim().isEmpty()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(referringFormat);
            dateFormat.setTimeZone(tz);
            returnTxt = dateFormat.format(new Date(time));
        }
        return returnTxt;
    }
}
