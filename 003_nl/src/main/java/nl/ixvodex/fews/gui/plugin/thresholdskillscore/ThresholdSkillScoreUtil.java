/*
 * Static helpers for the threshold skill score views that gather threshold crossing events from
 * the data store, group them per task run, and format numbers, relative times and dates for
 * display and for reports. getThresholdEvents filters stored events by selected location,
 * parameter, crossing type and, for forecast series, known module instance. It fills in a missing
 * task run time zero from the task run descriptor. getSkillScoreTaskRunDescriptors then groups
 * those events by system activity and time zero and sorts the groups by time zero. Relative-time
 * formatters treat Long.MIN_VALUE, Long.MAX_VALUE and NaN floats as no value.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.Component;
import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JFileChooser;

import nl.ixvodex.fews.castor.RelativeTimeComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.plugin.ParameterLocationModule;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRun;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.ThresholdEventsStorage;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.SimpleFileFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThresholdSkillScoreUtil {

    private static final Logger log = LogManager.getLogger();
    /**
     * Two-digit padding for the minutes in H:MM output, e.g. 5 gives 05.
     */
    private static final DecimalFormat formatHHmm = new DecimalFormat("00");
    /**
     * Placeholder shown in the UI for NaN or unset values; the report variants print an empty
     * string instead.
     */
    private static final String clearText = Messages.get("ThresholdSkillScoreIndicators.clearText");
    /**
     * One decimal place, used for fractions shown as percentages.
     */
    private static final DecimalFormat numberFormat = new DecimalFormat("#0.0");
    /**
     * Default format, day first and in GMT, used by formatTime until setDateFormat replaces it.
     */
    private static FastDateFormat dateTimeFormat = FastDateFormat.getInstance("dd/MM/yyyy HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);

    /**
     * Replaces the format used by every later formatTime call.
     */
    public static void setDateFormat(FastDateFormat dateForm) {
        dateTimeFormat = dateForm;
    }

    //******************************************************************************
    // Static functions
    //******************************************************************************

    public static synchronized String formatTime(long time) {
        // Synchronized on the class, so callers use the single shared format instance one at a
        // time.
        return dateTimeFormat.format(new Date(time));
    }

    public static long getPeriodLength(RelativeTimeComplexType relativeTimeC, ConfigFile configurationFile) throws Exception {
        // Converts the configured relative time through CastorUtils, which also receives the
        // config file; its exceptions propagate to the caller.
        return CastorUtils.getRelativeTimeFromCastor(relativeTimeC, configurationFile);
    }

    public static ThresholdSkillScoreEvent[] getThresholdEvents(DataStore dataStore, ThresholdValueSets thresholdValueSets, ThresholdGroups thresholdGroups,
                                                     Locations locations, Parameters parameters, SelectedThresholdCrossingTypes selectedThresholdTypes,
                                                     Map moduleInstanceMap, Map selectedModuleInstanceMap, RegionLocations regionLocations,
                                                     RegionParameters regionParameters)
            throws Exception {

        // Rejects a missing data store before any storage is read.
        if (dataStore == null) {
            throw new IllegalArgumentException("Argument \'dataStore\' is null.");
        }

        ThresholdEventsStorage thresholdEventsStorage = dataStore.getRunsStorage().getThresholdEventsStorage();

        SystemActivityDescriptors systemActivityDescriptors = dataStore.getRuns().getSystemActivityDescriptors();

        // Fetches the stored events for the given threshold value sets and groups; the loop below
        // filters them.
        ThresholdEvent[] eventsArray =
                thresholdEventsStorage.getAllEvents(thresholdValueSets, thresholdGroups, systemActivityDescriptors,
                        Long.MIN_VALUE);

        TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
        Threshold threshold;
        ThresholdSkillScoreEvent skillScoreEvent;
        // Sized to the full event count, since at most every event passes the filters.
        List<ThresholdSkillScoreEvent> events = new ArrayList<ThresholdSkillScoreEvent>(eventsArray.length);

        for (int i = 0; i < eventsArray.length; i++) {
            ThresholdEvent evtTmp = eventsArray[i];
            int tmsTypeTmp = getThresholdTimeSeriesType(evtTmp.getTimeSeriesType());
            String thresholdIdTmp = evtTmp.getThresholdId();
            ThresholdEvent.ThresholdType thresholdTypeTmp = evtTmp.getThresholdType();
            ThresholdEvent.ThresholdCrossingDirection thresholdCDTmp = evtTmp.getThresholdCrossingDirection();
            String moduleInstanceIdTmp = evtTmp.getModuleInstanceId();
            Location locTmp = regionLocations.get(evtTmp.getLocationId());
            // A location known to the region but not among the selected locations is set to null,
            // which excludes the event at the final check; parameters are treated the same way
            // below.
            if (locTmp != null && !locations.contains(locTmp)) {
                locTmp = null;
            }
            Parameter parameterTmp = regionParameters.get(evtTmp.getParameterId());
            if (parameterTmp != null && !parameters.contains(parameterTmp)) {
                parameterTmp = null;
            }

            //add all moduleinstances

            if (tmsTypeTmp == 2) {         // SIMULATED_FORECASTING OR EXTERNAL_FORECASTING

                // Forecast events whose module instance is not in moduleInstanceMap are skipped
                // outright. Known ones are added to the caller's selectedModuleInstanceMap, even
                // when a later check drops the event, so that map collects every forecast module
                // instance seen.
                if (moduleInstanceMap.get(moduleInstanceIdTmp) == null) {
                    continue;
                }
                if (!selectedModuleInstanceMap.containsKey(moduleInstanceIdTmp)) {
                    selectedModuleInstanceMap.put(moduleInstanceIdTmp, moduleInstanceMap.get(moduleInstanceIdTmp));
                }
            }

            // Null when the threshold id and type match nothing in the groups, which also excludes
            // the event.
            threshold = thresholdGroups.getThreshold(thresholdIdTmp, thresholdTypeTmp);

            // True only when this threshold, type and crossing direction combination was selected
            // by the user.
            boolean selectedCrossing = selectedThresholdTypes.containsType(thresholdIdTmp, thresholdTypeTmp, thresholdCDTmp);


            // An event is kept only when location, parameter, crossing selection and threshold all
            // pass.
            if (locTmp != null && parameterTmp != null && selectedCrossing && threshold != null) {
                // Long.MIN_VALUE marks a missing task run time zero; it is then taken from the
                // task run descriptor, and the event is dropped when none is found.
                if (evtTmp.getTaskRunTimeZero() == Long.MIN_VALUE) {
                    long taskRunTimeZero = findTaskRunTimeZero(evtTmp.getSystemActivityDescriptor(), dataStore);
                    if (taskRunTimeZero != Long.MIN_VALUE) {

                        // A new event is built from the stored one with the found time zero and
                        // VirtualTime.currentTimeMillis() filled in, -1 for two numeric arguments,
                        // and Long.MIN_VALUE or null for the trailing ones; the stored event
                        // itself is not modified.
                        ThresholdEvent newEvent = new ThresholdEvent(-1, evtTmp.getSystemActivityDescriptor(), (short) -1,
                                evtTmp.getModuleInstanceId(), evtTmp.getThresholdValueSet(),
                                evtTmp.getParameterId(), evtTmp.getLocationId(),
                                evtTmp.getThresholdId(),
                                evtTmp.getRateOfChange(), evtTmp.getUnitsFromTimeSpan(),
                                evtTmp.getTimeSeriesType(),
                                evtTmp.getEventTime(), taskRunTimeZero,
                                VirtualTime.currentTimeMillis(),
                                evtTmp.getEventValue(), evtTmp.getEventActionId(), evtTmp.isIssued(),
                                Long.MIN_VALUE, null, Long.MIN_VALUE, evtTmp.getTargetLocationId());
                        // Threshold type and crossing direction are copied separately, because the
                        // constructor call above does not pass them.
                        newEvent.setThresholdType(evtTmp.getThresholdType());
                        newEvent.setThresholdCrossingDirection(evtTmp.getThresholdCrossingDirection());
                        TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(newEvent.getSystemActivityDescriptor(),
                                systemActivityDescriptors, taskRunDescriptors);

                        skillScoreEvent = new ThresholdSkillScoreEvent(newEvent, threshold,
                                locTmp.getName(), parameterTmp.getName(), taskRunDescriptor);
                        events.add(skillScoreEvent);
                    }
                } else {
                    TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(evtTmp.getSystemActivityDescriptor(),
                            systemActivityDescriptors, taskRunDescriptors);

                    skillScoreEvent = new ThresholdSkillScoreEvent(evtTmp, threshold,
                            locTmp.getName(), parameterTmp.getName(), taskRunDescriptor);
                    events.add(skillScoreEvent);
                }
            }
        }

        // The result keeps the order in which storage returned the events.
        return events.toArray(new ThresholdSkillScoreEvent[events.size()]);
    }

    public static SkillScoreTaskRunDescriptor[] getSkillScoreTaskRunDescriptors(ThresholdSkillScoreEvent[] events,
                                                                     WorkflowDescriptors workflowDescriptors,
                                                                     ModuleRunDescriptors moduleRunDescriptors,
                                                                     DateFormat dateTimeFormat) {

        // Raw map used as a group index: events that share both the system activity descriptor and
        // the time zero end up in one descriptor.
        HashMap descriptorsMap = new HashMap();       //<CompoundKey(systemActivityDescriptor, taskRunTimeZero), SkillScoreTaskRunDescriptor>

        for (int i = 0; i < events.length; i++) {
            ThresholdSkillScoreEvent event = events[i];
            CompoundKey compoundKey = new CompoundKey(event.getSystemActivityDescriptor(), event.getTaskRunTimeZero());
            SkillScoreTaskRunDescriptor descriptor = (SkillScoreTaskRunDescriptor) descriptorsMap.get(compoundKey);

            if (descriptor == null) {
                ForecastTaskRun taskRun = null;

                // Only the first event of a group decides its ForecastTaskRun; a group whose first
                // event has no task run descriptor keeps a null task run.
                if (event.getTaskRunDescriptor() != null) {
                    taskRun = getForecastTaskRun(event.getTaskRunDescriptor(), workflowDescriptors, moduleRunDescriptors, dateTimeFormat);
                }
                descriptor = new SkillScoreTaskRunDescriptor(event.getSystemActivityDescriptor(),
                        event.getTaskRunTimeZero(), taskRun);
                descriptorsMap.put(compoundKey, descriptor);
            }
            // Links both ways: the descriptor collects the event, and the event points back at its
            // group.
            descriptor.addEvent(event);
            event.setSkillScoreTaskRunDescriptor(descriptor);
        }

        SkillScoreTaskRunDescriptor[] descriptors = (SkillScoreTaskRunDescriptor[])descriptorsMap.values().toArray(new SkillScoreTaskRunDescriptor[descriptorsMap.size()]);

        // Sorted by ascending time zero; the sort is stable, so groups with equal time zero stay
        // in HashMap iteration order.
        Arrays.sort(descriptors, new SkillScoreTaskRunDescriptorComparator());

        return descriptors;
    }

    private static TaskRunDescriptor getTaskRunDescriptor(SystemActivityDescriptor systemActivityDescriptor,
                                                          SystemActivityDescriptors systemActivityDescriptors,
                                                          TaskRunDescriptors taskRunDescriptors) {
        // Looks up the task run directly by its system activity descriptor.
        return taskRunDescriptors.get(systemActivityDescriptor);

    }

    private static long findTaskRunTimeZero(SystemActivityDescriptor systemActivityDescriptor, DataStore dataStore) {
        // Long.MIN_VALUE is the same no-value marker that getThresholdEvents tests, returned when
        // no task run descriptor exists.
        long taskTimeZero = Long.MIN_VALUE;

        TaskRunDescriptor taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().get(systemActivityDescriptor);

        if (taskRunDescriptor != null) {
            taskTimeZero = taskRunDescriptor.getTime0();
        }
        return taskTimeZero;
    }

    // 1 = EXTERNAL_HISTORICAL or SIMULATED_HISTORICAL
    // 2 = forecast types
    // 3 = other types
    public static int getThresholdTimeSeriesType(ThresholdSkillScoreEvent event) {
        return getThresholdTimeSeriesType(event.getTimeSeriesType());
    }

    public static int getThresholdTimeSeriesType(TimeSeriesType tmsType) {
        int tmsTypeTmp;
        // Historical types are tested first, so the forecast check only applies to the other
        // types. A null type fails both equality tests and throws NullPointerException at
        // isForecast().
        if (tmsType == TimeSeriesType.EXTERNAL_HISTORICAL || tmsType == TimeSeriesType.SIMULATED_HISTORICAL) {
            tmsTypeTmp = 1;
        } else if (tmsType.isForecast()) {
            tmsTypeTmp = 2;
        } else {
            tmsTypeTmp = 3;
        }

        return tmsTypeTmp;
    }

    public static String getTimeSeriesSetInfo(TimeSeriesSet timeSeriesSet, long date) {
        StringBuffer str = new StringBuffer();
        str.append("location,parameter ");
        // Only the id of the first location valid at the given date is written, giving text of the
        // form "location,parameter <locationId> <parameterId>".
        str.append(((Location) timeSeriesSet.getLocations(date).get(0)).getId()).append(" ");              // TODO check op meer locaties
        str.append(timeSeriesSet.getParameter().getId());

        return str.toString();
    }

    /**
     * Shows a fraction as a percentage with one decimal, e.g. 0.8567 gives 85.7; NaN gives
     * clearText.
     */
    public static String formatNumberOutput(float value) {
        return fmtNumberOutput(value, clearText);
    }

    /**
     * Report form: NaN becomes an empty string, and other values are rounded to two decimals and
     * printed with String.valueOf, e.g. 0.12345 gives 0.12 and 0.5 gives 0.5.
     */
    public static String formatNumberForReport(float value) {
        if (Float.isNaN(value))
            return "";

        double dVal = (double) value;
        double d = roundDouble(dVal, 2);
        return String.valueOf(d);
    }

    private static String fmtNumberOutput(float value, String nanText) {
        String sText;
        if (!Float.isNaN(value))
            sText = numberFormat.format(value * 100.0);
        else
            sText = nanText;
        return sText;
    }

    public static String relativeTimeToString(float relTime) {
        long relLong = relativeTimeFloatToLong(relTime);
        return relativeTimeToString(relLong);
    }

    public static String relativeTimeToString(long relTime) {
        String str;

        // Both extremes mean no value and show clearText.
        if (relTime == Long.MIN_VALUE || relTime == Long.MAX_VALUE) {
            return clearText;
        }

        if (relTime == 0)
            str = "0";
        else {
            // The value is divided by the chosen unit's millis using integer division, so
            // remainders are dropped; e.g. with the hour unit, 5400000 ms (1.5 h) shows as 1
            // followed by the unit name.
            TimeUnit timeUnit = TimeUnit.getLargestUnit(relTime, TimeUnit.HOUR);
            long time = relTime / timeUnit.getMillis();
            str = String.valueOf(time) + " " + timeUnit.getName();
        }
        return str;
    }

    /**
     * Report variant: a missing value prints as an empty string rather than clearText.
     */
    public static String relativeTimeToHHMMForReport(float relTime) {
        long relLong = relativeTimeFloatToLong(relTime);
        return relativeTimeToHHMMString(relLong, "");
    }

    public static String relativeTimeToHHMMString(float relTime) {
        long relLong = relativeTimeFloatToLong(relTime);
        return relativeTimeToHHMMString(relLong, clearText);
    }

    private static String relativeTimeToHHMMString(long relTime, String nanText) {   //HHMM
        String minusText = "";
        // The sign is split off first so hours and minutes are computed on a positive value.
        // Negating Long.MIN_VALUE overflows back to Long.MIN_VALUE, so the check below still
        // catches it.
        if (relTime < 0) {
            minusText = "-";
            relTime = -relTime;
        }

        if (relTime == Long.MIN_VALUE) {
            return nanText;
        }

        if (relTime == Long.MAX_VALUE) {
            return nanText;
        }


        String str;
        // Zero prints as a bare "0" without the H:MM form.
        if (relTime == 0) {
            str = "0";
        } else {
            long time = relTime;             //msec
            // E.g. 5400000 ms gives 1 hour and 30 minutes, shown as 1:30, and -5400000 gives
            // -1:30; hours are not wrapped at 24.
            int hours = (int) (time / 3600000);
            int mins = (int) ((time % 3600000) / 60000);
            str = minusText + String.valueOf(hours) + ":" + formatHHmm.format(mins);
        }
        return str;
    }

    /**
     * Report variant: a missing value prints as an empty string rather than clearText.
     */
    public static String relativeTimeToDDHHMMForReport(float relTime) {
        long relLong = relativeTimeFloatToLong(relTime);
        return relativeTimeToDDHHMMString(relLong, "");
    }

    public static String relativeTimeToDDHHMMString(float relTime) {
        long relLong = relativeTimeFloatToLong(relTime);
        return relativeTimeToDDHHMMString(relLong, clearText);
    }

    private static String relativeTimeToDDHHMMString(long relTime, String nanText) {   //days hours minutes
        String minusText = "";
        // The sign is handled as in the H:MM formatter, and Long.MIN_VALUE still reaches the
        // no-value check after negation.
        if (relTime < 0) {
            minusText = "-";
            relTime = -relTime;
        }

        if (relTime == Long.MIN_VALUE) {
            return nanText;
        }

        if (relTime == Long.MAX_VALUE) {
            return nanText;
        }

        String str;
        if (relTime == 0) {
            str = "0";
        } else {
            long time = relTime;             //msec
            // E.g. 90000000 ms gives 1 day, 1 hour and 0 minutes, shown as "1 days 1 hours "; zero
            // parts are left out, and each part ends with a space.
            int days = (int) (time / 86400000);
            int hours = (int) ((time % 86400000) / 3600000);
            int mins = (int) ((time % 3600000) / 60000);
            StringBuffer sb = new StringBuffer(minusText);
            if (days > 0) {
                sb.append(days + " days ");
            }
            if (hours > 0) {
                sb.append(hours + " hours ");
            }
            if (mins > 0) {
                sb.append(mins + " min ");
            }
            str = sb.toString();
        }
        return str;
    }

    /**
     * NaN maps to Long.MIN_VALUE so the formatters show the no-value text; other values are
     * truncated toward zero, e.g. 1500.9 gives 1500. Positive infinity casts to Long.MAX_VALUE and
     * negative infinity to Long.MIN_VALUE, so both also count as no value.
     */
    private static long relativeTimeFloatToLong(float val) {
        long aVal;
        if (Float.isNaN(val)) {
            aVal = Long.MIN_VALUE;
        } else {
            aVal = (long) val;
        }
        return aVal;
    }

    public static File chooseFile(Component parent, boolean save, String dialogTitle,
                                  String extension, String description) {
        File file = null;
        // Starts in the REGION_HOME directory from the global properties, with the current
        // directory as fallback; if this still yields null, no dialog is shown.
        File currentDir = GlobalProperties.getFile("REGION_HOME", FileUtils.getCurrentDir());
        if (currentDir == null) {
            return null;
        }

        JFileChooser chooser = new FastFileChooser();
        chooser.setCurrentDirectory(currentDir);
        chooser.setDialogTitle(dialogTitle);

        SimpleFileFilter fileFilter = new SimpleFileFilter(new String[]{extension}, description);

        chooser.setFileFilter(fileFilter);

        // The flag picks a save or an open dialog; cancelling or a dialog error returns null.
        int ret = (save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent));
        if (ret == JFileChooser.APPROVE_OPTION) {
            file = chooser.getSelectedFile();
            if (file == null) {
                return null;
            }

            // When saving with the extension filter still selected, the chosen file is passed
            // through FileUtils.getFileWithOtherExtension with that extension.
            if (save && chooser.getFileFilter().equals(fileFilter)) {
                file = FileUtils.getFileWithOtherExtension(file, extension);
            }
            return file;
        }
        return file;
    }

    public static Locations getLocations(LinkedHashMap<ParameterLocationModule, ParameterLocationModule> parameterLocationModules) {
        // The HashMap serves as a set of distinct locations, so the result follows hash iteration
        // order, not the order of the modules.
        HashMap hMap = new HashMap();
        for (ParameterLocationModule module :parameterLocationModules.values()){
            Location loc = module.getLocation();
            if (!hMap.containsKey(loc)) {
                hMap.put(loc,loc);
            }
        }
        return LocationUtils.asList(hMap.keySet());
    }

    public static Parameters getParameters(LinkedHashMap<ParameterLocationModule, ParameterLocationModule> parameterLocationModules) {
        // The same collection as getLocations, applied to parameters: distinct values, in hash
        // iteration order.
        HashMap hMap = new HashMap();
        for (ParameterLocationModule module :parameterLocationModules.values()){
            Parameter param = module.getParameter();
            if (!hMap.containsKey(param)) {
                hMap.put(param,param);
            }
        }
        return ParameterUtils.asList(hMap.keySet());
    }

    //******************************************************************************
    // Private classes
    //******************************************************************************

    private static class SkillScoreTaskRunDescriptorComparator implements Comparator {
        /**
         * Orders by ascending task run time zero using explicit comparisons, which avoids the
         * overflow that subtracting two longs can produce. Any other argument type throws
         * IllegalArgumentException.
         */
        public int compare(Object o1, Object o2) {
            if ((o1 instanceof SkillScoreTaskRunDescriptor) && (o2 instanceof SkillScoreTaskRunDescriptor)) {
                SkillScoreTaskRunDescriptor obj1 = (SkillScoreTaskRunDescriptor)o1;
                SkillScoreTaskRunDescriptor obj2 = (SkillScoreTaskRunDescriptor)o2;
                long time1 = obj1.getTaskRunTimeZero();
                long time2 = obj2.getTaskRunTimeZero();
                if (time1 < time2) {
                    return -1;
                } else if (time1 > time2) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                throw new IllegalArgumentException("Only can compare instances of class SkillScoreTaskRunDescriptor");
            }
        }
    }

    private static ForecastTaskRun getForecastTaskRun(TaskRunDescriptor taskRunDescriptor, WorkflowDescriptors workflowDescriptors,
                                                      ModuleRunDescriptors moduleRunDeses, DateFormat dateFormat) {

        // Each rejection below logs a warning and returns null, which leaves the skill score group
        // without a ForecastTaskRun.
        String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();

        //++  Exclude Master Controller type workflows   ++//

        if (workflowId.startsWith("MC:") || workflowId.startsWith("MC_")) {
            log.warn("TaskRunDescriptor (taskRunId=" + taskRunDescriptor.getId() +
                    ")  has a master controller workflow (id=" + workflowId +
                    ") ?");
            return null;
        }

        WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workflowId);
        if (workflowDescriptor == null) {
            log.warn("Workflow ID " + workflowId + "not present anymore in WorkflowDescriptors collection.");
            return null;
        }
        // Deletion is checked only after the workflow lookup, so a missing workflow is reported
        // first.
        if (taskRunDescriptor.isDeleted()) {
            log.warn("SystemActivityDescriptor ID " + taskRunDescriptor.getId() + " is deleted");
            return null;
        }

        TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        // TaskProperties.NONE marks task properties that can no longer be loaded.
        if (taskProperties == TaskProperties.NONE) {
            log.warn("The task properties for TaskDescriptor ID " + taskRunDescriptor.getTaskDescriptor().getId() +
                    "cannot be loaded from the database because the are removed");
            return null;
        }
        // Task runs with an archive task type are not turned into forecast task runs.
        if (taskProperties.getArchiveTaskType() != null) {
            log.warn("TaskDescriptor ID " + taskRunDescriptor.getTaskDescriptor().getId() + " is a ArchiveTaskType ?");
            return null;
        }
        ForecastTaskRun forecastTaskRun = new ForecastTaskRun(taskRunDescriptor, taskProperties, workflowDescriptor, dateFormat, null);
        try {
            forecastTaskRun.setCurrentModuleRuns(moduleRunDeses.getCurrentModuleRuns(taskRunDescriptor));
        } catch (Exception e) {
            // module runs are left unset when they cannot be loaded
        }
        return forecastTaskRun;
    }

    /**
     * @param indicator Number to round.
     * @param decPlaces Decimal places to round the indicator to.
     * @return Rounded indicator, or indicator if indicator is infinite or NaN.
     */
    private static final double roundDouble(double indicator, int decPlaces) {
        if (Double.isNaN(indicator) || Double.isInfinite(indicator)) {
            return indicator;
        } else {
            // E.g. 0.125 with 2 places: 12.5 rounds half up to 13, giving 0.13; negative halves
            // round toward positive infinity, so -12.5 becomes -12.
            double tmp = Math.round(indicator * Math.pow(10, decPlaces));
            tmp /= Math.pow(10, decPlaces);
            return tmp;
        }
    }

}
