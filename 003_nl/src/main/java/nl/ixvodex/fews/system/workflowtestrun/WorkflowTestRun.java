package nl.ixvodex.fews.system.workflowtestrun;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.DateTimeComplexType;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.WftrActivitiesComplexType;
import nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoice;
import nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.WftrCompareActivityComplexType;
import nl.ixvodex.fews.castor.WftrComplexType;
import nl.ixvodex.fews.castor.WftrContainsActivityComplexType;
import nl.ixvodex.fews.castor.WftrCopyActivityComplexType;
import nl.ixvodex.fews.castor.WftrDirDefinition;
import nl.ixvodex.fews.castor.WftrExportLogsActivityComplexType;
import nl.ixvodex.fews.castor.WftrExportTimeSeriesActivityComplexType;
import nl.ixvodex.fews.castor.WftrGeneralComplexType;
import nl.ixvodex.fews.castor.WftrPurgeActivityComplexType;
import nl.ixvodex.fews.castor.WftrTimeSeriesSetsComplexType;
import nl.ixvodex.fews.castor.WftrWorkflowActivityComplexType;
import nl.ixvodex.fews.castor.WtfrCheckPerformanceActivityComplexType;
import nl.ixvodex.fews.castor.types.ReportType;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.colors.CustomColors;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.TempDirUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.system.DefaultCustomColor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.WildcardFileFilter;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadDecoration;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.Function;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.selector.BasicContextSelector;
import org.exolab.castor.xml.Unmarshaller;

/**
 * The workflow test run makes is possible to run regression tests on workflows. It is a stand alone workflow runner which
 * is able to run a workflow with a predefined basic set of activities. Additional activities can run before and
 * following the workflow (activity) run(s).
 * <br>Every workflow test run is defined in configuration with a element tree of <i>WftrActivities</i>
 * <br>The WorkflowTestRun has builtin activities :
 * <ul>
 * <li><b>copy</b>                  : copy a file to another directory
 * </li><li><b>compare</b>          : compare an event file with a saved reference file
 * </li><li><b>contains</b>         : check if an event file contains a specified string
 * </li><li><b>exportTimeSeries</b> : export a time series to an event file
 * </li><li><b>exportLogs</b>       : export logs to an event file
 * </li><li><b>purge</b>            : remove files
 * </li><li><b>refreshDataStore</b> : refresh the config related to the FEWS region
 * </li><li><b>workflow</b>         : run a workflow
 * </li><li><b>checkPerformance</b> : run a workflow with a given maximum runtime
 * </li><li><b>sleep</b>            : sleep a specified amount of time
 * </ul>
 * <br>All directories are defined in the general section of the WorkflowTestRunner config.
 */
@SuppressWarnings("unused")
public class WorkflowTestRun {
    /**
     * Assigned in the static block below, only after the system properties are set.
     */
    private static final Logger log;

    // init logging
    static {
        // These properties are set before LogManager.getLogger below, because log4j reads the
        // context selector property when it creates its context.
        System.setProperty("jna.nounpack", "true");
        System.setProperty("jna.nosys", "false");
        System.setProperty("Log4jContextSelector", BasicContextSelector.class.getName());
        // An existing logging setup is kept; console logging is only set up when nothing
        // initialized logging yet.
        if (!LogUtils.isInitialized()) LogUtils.initConsole();
        XmlUtils.setFactoryProperties();
        log = LogManager.getLogger();
    }

    // final private variables
    private final DataStore dataStore;
    private final SystemActivityDescriptor systemActivityDescriptor;

    private long systemTime;
    private HashMap<String, String> directoryVariables = null;
    private ArrayList<Activity> activities = null;
    private ReportType wftrTestReportType = null;
    private String wftrTestReportDirectory = null;
    /**
     * This description will be included in the test report
     */
    private String description;

    /**
     * Constructor to create a workflow test run specifically for a dataStore and the SystemActivityDescriptor
     */
    public WorkflowTestRun(final DataStore dataStore, final SystemActivityDescriptor systemActivityDescriptor) {
        if (null == dataStore) throw new IllegalArgumentException("datastore == null");
        if (null == systemActivityDescriptor)
            throw new IllegalArgumentException("systemActivityDescriptor == null");

        this.dataStore = dataStore;
        this.systemActivityDescriptor = systemActivityDescriptor;
        // Floored to whole seconds, e.g. 12:00:00.750 becomes 12:00:00. The general section's
        // systemTime can replace it when the config is read.
        this.systemTime = DateUtils.floorTimeToWholeSeconds(System.currentTimeMillis());
        applyDefaultCustomColors();
    }

    public WorkflowTestRun(FewsExplorerEnvironment environment) {
        if (null == environment) throw new IllegalArgumentException("environment == null");
        if (null == environment.getDataStore()) throw new IllegalArgumentException("environment.datastore == null");
        if (null == environment.getSession())
            throw new IllegalArgumentException("environment.systemActivityDescriptor == null");

        this.dataStore = environment.getDataStore();
        this.systemActivityDescriptor = environment.getSession();
        // Floored to whole seconds, the same as in the other constructor.
        this.systemTime = DateUtils.floorTimeToWholeSeconds(environment.getSystemTime());
        applyDefaultCustomColors();
    }

    private void applyDefaultCustomColors() {
        // The double cast through the raw List only changes the static element type.
        final List<DefaultCustomColor> defaultColorList = (List<DefaultCustomColor>) (List) dataStore.getConfig().getSystemConfig()
                .getDefaultCustomColors();
        for (DefaultCustomColor defaultColor : defaultColorList) {
            CustomColors.setDefaultCustomColor(defaultColor.getName(), defaultColor.getColor());
        }
    }

    /**
     * This function runs a configurable set activities.
     *
     * @param configFile  is the workflow test run config
     */
    public void run(File configFile) throws WorkflowTestRunException {
        if (null == configFile) {
            throw new IllegalArgumentException("configFile == null");
        }

        if (log.isDebugEnabled()) log.debug("Start workflow test run with config file: " + configFile.getName());
        // A relative path is resolved against the current working directory here.
        if (!configFile.isAbsolute()) configFile = configFile.getAbsoluteFile();

        final ElapsedTime elapsedTime = ElapsedTime.start();

        //From config create activities and config data
        readConfiguration(configFile);

        // Configuration errors are thrown before this block, so they produce no test report. Only
        // success or an activity failure is reported. The elapsed time includes reading the
        // configuration.
        try {
            //Checking which build in activity should run
            performActions();
            //No exception, we are successful here.
            writeTestReport(configFile, null, elapsedTime.toMillis());
        } catch (WorkflowTestRunException wftre) {
            //An exception is thrown, we failed here.
            writeTestReport(configFile, wftre, elapsedTime.toMillis());
            // Rethrown after reporting so the caller still sees the failure; main counts it toward
            // exit code 1.
            throw wftre;
        }
    }


    /**
     * If a test report type is defined, a test report will be created.
     *
     * @param configFile  is used to get the filename
     */
    private void writeTestReport(File configFile, WorkflowTestRunException wftre, long elapsedTime) {
        // No report is written when the general section has no testReport element.
        if (null != wftrTestReportType) {
            try {
                WorkFlowTestRunnerTestReporter.writeTestResults(wftrTestReportType, wftrTestReportDirectory, configFile,
                        description, wftre, elapsedTime, dataStore);
            } catch (IOException | WorkflowTestRunException e) {
                // Report failures are only logged, so they never replace the outcome of the
                // activities.
                log.error("Failed to write test result report %s in %s format", e, wftrTestReportType.toString());
            }
        }
    }

    /**
     * Executes the Activities
     *
     * @throws WorkflowTestRunException is thrown when any preparation or activity fails
     */
    private void performActions() throws WorkflowTestRunException {
        // Activities run in configuration order. The first failing activity ends the run, and
        // later activities are not executed.
        for (final Activity activity : activities) activity.run();
    }

    /**
     * The complete xml config will be read and is stored internally in the object.
     *
     * @param configFile  file including the Workflow test run configuration
     * @throws WorkflowTestRunException is thrown when any file can not be read.
     */
    private void readConfiguration(File configFile) throws WorkflowTestRunException {
        try {
            final Unmarshaller unmarshaller = new Unmarshaller(WftrComplexType.class);
            try (BufferedReader configReader = new BufferedReader(new FileReader(configFile))) {
                final WftrComplexType wftrComplexType = (WftrComplexType) unmarshaller.unmarshal(configReader);
                final WftrGeneralComplexType wftrGeneralComplexType = wftrComplexType.getGeneral();
                logDescription(wftrGeneralComplexType.getDescription(), configFile.getName());
                // General settings must be read before the activities. They fill
                // directoryVariables and systemTime, which the activity builders use for paths and
                // times.
                readGeneralSettings(wftrGeneralComplexType);
                // A fresh list is made for each call, so reading another config does not append to
                // the previous activities.
                activities = new ArrayList<>();
                readActivities(wftrComplexType.getActivities());
            }

        } catch (Exception e) {
            // Every failure is wrapped with the file name, including a WorkflowTestRunException
            // from the settings or the activities.
            throw new WorkflowTestRunException("Error occurred during unmarshalling of file: " + configFile.getName(), e);
        }
    }

    /**
     * All activities are read from the activities element and added to the Activity list. Following activities are supported:
     * checkPerformance, copy, compare, contains, exportTimeSeries, exportLogs, purge, refreshDataStore, workflow, sleep
     *
     * @param activities contains all activities to run
     * @throws WorkflowTestRunException is thrown when an activity can not be read.
     */
    private void readActivities(WftrActivitiesComplexType activities) throws WorkflowTestRunException {
        final WftrActivitiesComplexTypeChoice[] activitiesChoice = activities.getWftrActivitiesComplexTypeChoice();
        for (WftrActivitiesComplexTypeChoice castorActivity : activitiesChoice) {
            final WftrActivitiesComplexTypeChoiceItem activity = castorActivity.getWftrActivitiesComplexTypeChoiceItem();
            // The children are checked in this fixed order, and the first non-null one decides the
            // activity type. An item with none of these children adds nothing.
            if (null != activity.getWorkflowActivity()) {
                addWorkflowActivity(activity.getWorkflowActivity());
            } else if (null != activity.getCheckPerformanceActivity()) {
                addCheckPerformanceActivity(activity.getCheckPerformanceActivity());
            } else if (null != activity.getPurgeActivity()) {
                addPurgeActivity(activity.getPurgeActivity());
            } else if (null != activity.getCopyActivity()) {
                addCopyActivity(activity.getCopyActivity());
            } else if (null != activity.getCompareActivity()) {
                addCompareActivity(activity.getCompareActivity());
            } else if (null != activity.getExportTimeSeriesActivity()) {
                addExportActivity(activity.getExportTimeSeriesActivity());
            } else if (null != activity.getExportLogsActivity()) {
                addExportLogsActivity(activity.getExportLogsActivity());
            } else if (null != activity.getRefreshActivity()) {
                this.activities.add(new RefreshActivity(this.dataStore));
            } else if (null != activity.getContainsActivity()) {
                addContainsActivity(activity.getContainsActivity());
            } else if (null != activity.getSleepActivity()) {
                this.activities.add(new SleepActivity(activity.getSleepActivity().getSleepTimeMillis()));
            }
        }
    }

    /**
     * Create export activity. The export activity writes time series into an xml file.
     *
     * @param exportTimeSeriesActivityComplexType is an activity to export time series.
     * @throws WorkflowTestRunException when no export file or no time series sets are specified, or the time series sets can not be read
     */
    private void addExportActivity(WftrExportTimeSeriesActivityComplexType exportTimeSeriesActivityComplexType) throws WorkflowTestRunException {
        if (null == exportTimeSeriesActivityComplexType.getExportFile() || exportTimeSeriesActivityComplexType.getExportFile().isEmpty()) {
            throw new WorkflowTestRunException("No export file specified for export activity.");
        }
        final WftrTimeSeriesSetsComplexType tSsCastor = exportTimeSeriesActivityComplexType.getTimeSeriesSets();
        if (tSsCastor == null || tSsCastor.getTimeSeriesSetCount() == 0) {
            throw new WorkflowTestRunException("No time series sets defined");
        }

        final Enumeration e = tSsCastor.enumerateTimeSeriesSet();
        // The array is sized from the count checked above, so the enumeration fills it exactly.
        final TimeSeriesSet[] ts = new TimeSeriesSet[tSsCastor.getTimeSeriesSetCount()];
        final RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();        // it should be taken defaultRegionConfig
        try {
            int i = 0;
            // Time series sets are parsed against the default region config, in GMT.
            while (e.hasMoreElements())
                ts[i++] = TimeSeriesSet.createFromCastor((TimeSeriesSetComplexType) e.nextElement(), regionConfig, TimeZoneUtils.GMT, ConfigFile.NONE);
        } catch (Exception e2) {
            throw new WorkflowTestRunException("Cannot read export time series", e2);
        }

        // Property tags are resolved first, and then the %refName% directory variables are
        // replaced.
        final String exportFile = TextUtils.replaceAll(resolveTagValues(exportTimeSeriesActivityComplexType.getExportFile()), directoryVariables);
        this.activities.add(new ExportTimeSeriesActivity(this.dataStore, this.systemTime,
                exportFile, this.systemActivityDescriptor, new TimeSeriesSets(ts),
                exportTimeSeriesActivityComplexType.getPiVersion().toString()));
    }

    /**
     * Create export logs activity. The export logs activity exports logs, based on the module instance id and/or log level,
     * into a file.
     *
     * @param exportLogsActivityType is an activity to export log lines.
     * @throws WorkflowTestRunException when no export file is specified.
     */
    private void addExportLogsActivity(
            final WftrExportLogsActivityComplexType exportLogsActivityType) throws WorkflowTestRunException {
        if (null == exportLogsActivityType.getExportFile() || exportLogsActivityType.getExportFile().isEmpty()) {
            throw new WorkflowTestRunException("No export file specified for export activity.");
        }

        final String exportFile = TextUtils.replaceAll(resolveTagValues(exportLogsActivityType.getExportFile()), directoryVariables);
        String logLevel = exportLogsActivityType.getLogLevel().toString();
        String moduleInstanceId = exportLogsActivityType.getModuleInstanceId();
        // Level.toLevel falls back to DEBUG when the name is not a known log4j level.
        this.activities.add(new ExportLogsActivity(exportFile, dataStore, Level.toLevel(logLevel), moduleInstanceId));
    }

    /**
     * Creates new compare activity, which compares an exported file with a reference file.
     *
     * @param compareActivityComplexType is an activity to compare two event logs.
     * @throws WorkflowTestRunException when either the compare or export file is not specified.
     */
    private void addCompareActivity(WftrCompareActivityComplexType compareActivityComplexType) throws WorkflowTestRunException {
        if (null == compareActivityComplexType.getCompareFile() || compareActivityComplexType.getCompareFile().isEmpty()) {
            throw new WorkflowTestRunException("No compare file specified for compare activity.");
        }
        if (null == compareActivityComplexType.getExportFile() || compareActivityComplexType.getExportFile().isEmpty()) {
            throw new WorkflowTestRunException("No export file specified for compare activity.");
        }
        final String exportFileName = TextUtils.replaceAll(resolveTagValues(compareActivityComplexType.getExportFile()), directoryVariables);
        final String baseFileName = TextUtils.replaceAll(resolveTagValues(compareActivityComplexType.getCompareFile()), directoryVariables);
        this.activities.add(new CompareActivity(baseFileName, exportFileName));

    }

    private void addContainsActivity(WftrContainsActivityComplexType containsActivityComplexType)
            throws WorkflowTestRunException {
        // The search file is resolved like the other paths; the search strings are used as given.
        final String searchFile = TextUtils.replaceAll(resolveTagValues(containsActivityComplexType.getSearchFile()), directoryVariables);
        final String[] searchString = containsActivityComplexType.getWftrContainsActivityComplexTypeChoice().getSearchString();
        this.activities.add(new ContainsActivity(containsActivityComplexType.getDescription(), searchFile, searchString));
    }

    /**
     * The workflow activity will be extracted from the workflowComplexType which can contain a castor TaskPropertiesComplexType or 
     * a workflow id with an optional system time.
     *
     * @param workflowComplexType is the Castor config represention of the workflow to run. 
     * @throws WorkflowTestRunException when the task properties can not be created or the workflow id is missing or unknown
     */
    private void addWorkflowActivity(WftrWorkflowActivityComplexType workflowComplexType) throws WorkflowTestRunException {

        if (null != workflowComplexType.getTaskProperties()) { //Create a workflow activity
            final TaskProperties taskProperties = createTaskProperties(workflowComplexType.getTaskProperties());
            // The task properties form always uses the run's system time. Only the workflow id
            // form accepts its own system time.
            this.activities.add(new WorkflowActivity(this.dataStore, taskProperties, this.systemTime, this.systemActivityDescriptor));
        } else {
            final String workflowId = workflowComplexType.getWftrWorkflowGroup().getWorkflowId();
            final DateTimeComplexType castor_dtct = workflowComplexType.getWftrWorkflowGroup().getSystemTime();

            // A per-activity systemTime, read as GMT, overrides the run time for this workflow
            // only.
            long systemTime = this.systemTime;
            if (null != castor_dtct) {
                systemTime = CastorUtils.getDateTime(castor_dtct, TimeZoneUtils.GMT);
            }

            if (null == workflowId || workflowId.isEmpty()) {
                throw new WorkflowTestRunException("No workflow id specified");
            }
            final WorkflowDescriptor workflowDescriptor =
                    dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors().get(workflowId);
            if (workflowDescriptor == null) {
                throw new WorkflowTestRunException("Unknown workflow id provided: " + workflowId);
            }
            this.activities.add(new WorkflowActivity(this.dataStore, workflowDescriptor, systemTime, this.systemActivityDescriptor));
        }
    }

    /**
     * Creates a check performance activity which is basically workflow activity with a maximum runtime argument.
     * @param runCheckPerformance is a castor element to create a workflow activity with. It will contain a maximum runtime.
     * @throws WorkflowTestRunException when the workflow id is missing or unknown.
     */
    private void addCheckPerformanceActivity(final WtfrCheckPerformanceActivityComplexType runCheckPerformance) throws WorkflowTestRunException {
        final String workflowId = runCheckPerformance.getWorkflowId();
        final TimeSpanComplexType maximumRuntime = runCheckPerformance.getMaximumRuntime();
        final DateTimeComplexType dtct = runCheckPerformance.getSystemTime();

        // A per-activity systemTime, read as GMT, overrides the run time for this check only.
        long systemTime = this.systemTime;
        if (null != dtct) {
            systemTime = CastorUtils.getDateTime(dtct, TimeZoneUtils.GMT);
        }

        if (null == workflowId || workflowId.isEmpty()) {
            throw new WorkflowTestRunException("No workflow id specified");
        }
        final WorkflowDescriptor workflowDescriptor =
                dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors().get(workflowId);
        if (workflowDescriptor == null) {
            throw new WorkflowTestRunException("Unknown workflow id provided: " + workflowId);
        }
        this.activities.add(new CheckPerformanceActivity(this.dataStore, workflowDescriptor, systemTime, maximumRuntime));
    }

    /**
     * Adds a purge activity which will purge the files matching the given filter.
     */
    private void addPurgeActivity(WftrPurgeActivityComplexType purgeComplexType) throws WorkflowTestRunException {
        final String filter = purgeComplexType.getFilter();
        // A purge without a filter is skipped rather than rejected.
        if (null == filter) {
            return;
        }
        final String filterName = TextUtils.replaceAll(resolveTagValues(filter), directoryVariables);
        this.activities.add(new PurgeActivity(filterName));
    }

    /**
     * Adds a copy activity of a single file source to destination file.
     * @param copyActivityType contains path information about the source and destination file.
     */
    private void addCopyActivity(WftrCopyActivityComplexType copyActivityType) throws WorkflowTestRunException {
        if (null == copyActivityType.getSrc() || copyActivityType.getSrc().isEmpty()) {
            throw new WorkflowTestRunException("No source specified for copy activity.");
        }
        if (null == copyActivityType.getDest() || copyActivityType.getDest().isEmpty()) {
            throw new WorkflowTestRunException("No destination specified for copy activity.");
        }
        final String source = TextUtils.replaceAll(resolveTagValues(copyActivityType.getSrc()), directoryVariables);
        final String destination = TextUtils.replaceAll(resolveTagValues(copyActivityType.getDest()), directoryVariables);
        this.activities.add(new CopyActivity(source, destination));
    }

    /**
     * Creates a file with resolved file path.
     * @param filename is a file path as String
     * @return a file or null
     */
    public File createFile(final String filename) {
        // Property tags are resolved first, then the directory variables from the config last read
        // by this instance.
        return createFile(resolveTagValues(filename), this.directoryVariables);
    }

    /**
     * Creates directory variables. It reads for each dir section an "dir" and "refName" attributes. The directory variables are stored
     * by "%" + refName.getValue + "%" as key with the tag resolved dir as value. The storage is necessary for performing a replace all method on
     * the paths. The optional system time, description and test report settings are read as well.
     * @param wftrGeneralComplexType is the castor dom counterpart
     * @throws WorkflowTestRunException when "dir" or "refName" is missing or a directory can not be created
     */
    private void readGeneralSettings(WftrGeneralComplexType wftrGeneralComplexType) throws WorkflowTestRunException {
        // Rebuilt for every config read, so variables never carry over from an earlier config.
        this.directoryVariables = new HashMap<>();
        for (Enumeration e = wftrGeneralComplexType.enumerateDirDefinition(); e.hasMoreElements(); ) {
            final WftrDirDefinition dirDefinitionComplexType = (WftrDirDefinition) e.nextElement();
            if ( null == dirDefinitionComplexType.getDir() || dirDefinitionComplexType.getDir().isEmpty()) {
                throw new WorkflowTestRunException("dir is not specified");
            }
            if ( null == dirDefinitionComplexType.getRefName() || dirDefinitionComplexType.getRefName().isEmpty()) {
                throw new WorkflowTestRunException("refName is not specified");
            }
            // Resolved with the variables defined so far, so a dir may reference an earlier
            // refName but not a later one. Example: refName base with dir /tests, then refName out
            // with dir %base%/out, maps %out% to /tests/out.
            String dirName  = TextUtils.replaceAll(resolveTagValues(dirDefinitionComplexType.getDir()), directoryVariables);
            // Every declared directory is created up front, before any activity runs.
            createDirWhenNotExists(new File(dirName));
            // The key includes the percent signs so it matches the placeholder text directly. A
            // repeated refName replaces the earlier value.
            directoryVariables.put("%" + dirDefinitionComplexType.getRefName() + "%", dirName);
        }
        if (null != wftrGeneralComplexType.getSystemTime()) {
            // Replaces the start time for all activities read afterwards; parsed as GMT.
            systemTime = CastorUtils.getDateTime(wftrGeneralComplexType.getSystemTime(), TimeZoneUtils.GMT);
        }
        description = wftrGeneralComplexType.getDescription();
        // Reset so report settings from a previous config do not carry over.
        this.wftrTestReportDirectory = null;
        this.wftrTestReportType = null;
        if (wftrGeneralComplexType.getTestReport() != null) {
            this.wftrTestReportType = wftrGeneralComplexType.getTestReport().getReportType();
            String directory = TextUtils.replaceAll(resolveTagValues(wftrGeneralComplexType.getTestReport().getDir()), directoryVariables);
            createDirWhenNotExists(new File(directory));
            this.wftrTestReportDirectory = directory;
        }
    }

    /**
     * It creates task properties, but we only support 1 task per run
     * @param taskPropertiesCx is a TaskPropertiesComplexType to extract the task properties from
     * @return the task properties
     * @throws WorkflowTestRunException when the task is not a single task
     */
    private static TaskProperties createTaskProperties(final TaskPropertiesComplexType taskPropertiesCx) throws WorkflowTestRunException {
        // Only a singleTask selection is accepted; any other selection fails before parsing.
        if (null == taskPropertiesCx.getTaskSelection().getSingleTask()) {
            throw new WorkflowTestRunException("Only singleTask supported !");
        }
        try {
            return TaskProperties.createFromCastor(taskPropertiesCx, WhatIfScenarioDescriptor.NONE);
        } catch (Exception e) {
            // The cause's message is kept as the test run message.
            throw new WorkflowTestRunException(e.getMessage(), e);
        }
    }

    /**
     * Logs the description to the applciation log and the standard output.
     * @param description is an optional element, which will contain information about the regresssion test
     * @param filename the name of the worktestflow run config xml file
     */
    private static void logDescription(final String description, final String filename) {
        final String message = "WorkflowTestRun config " + filename;
        log.info(message);
        System.out.println(message);
        if(null == description) {
            log.info("No description in general section!");
            System.out.println("No description in general section!");
            return;
        }
        // Split on newline so each description line becomes its own log entry and console line.
        for (String line : description.split("\n")) {
            log.info(line);
            System.out.println(line);
        }
    }

    private static String resolveTagValues(String value) {
        try {
            // On a parse error the value is used unchanged, so unresolved tags stay in the path.
            return GlobalProperties.resolvePropertyTags(value);
        } catch (ParseException pe) {
            return value;
        }
    }

    /**
     * It will create a directory when it does not exist.
     * @param directory the directory to create
     * @throws WorkflowTestRunException when creating the directory fails.
     */
    public static void createDirWhenNotExists(final File directory) throws WorkflowTestRunException {
        // Any existing path counts, whether it is a file or a directory.
        if (directory.exists()) { return; }
        // mkdirs also creates missing parent directories; a false result is turned into an
        // exception.
        boolean success = directory.mkdirs();
        if (!success) {
            throw new WorkflowTestRunException("Can not create dir " + directory.getAbsolutePath());
        }
    }


    /**
     * Main entry point for running workflow test runs.
     * @param args: &lt;region name or dir&gt; &lt;config file or directory&gt;
     */
    public static void main(String args[]) {
        // The thread stays registered for the duration of runMain.
        try (final ThreadDecoration exception = ThreadUtils.registerThread()) {
            runMain(args);
        }
    }
    
    private static void runMain(String args[]) {
        final File patchJar = SystemUtils.getPatchJar();
        final boolean isRunFromJar = SystemUtils.getJarFile(WorkflowTestRun.class) != null;
        // When started from a jar without the patch jar on the class path, the run stops with exit
        // code -1.
        if(patchJar == null && isRunFromJar) {
          System.out.println("Add the patch jar at the start of the class path");
          System.exit(-1);
        }

        // Exactly two arguments are required; anything else prints usage and exits with -1.
        if (args.length != 2) {
            System.out.println("Usage : WorkFlowTestRun <region name or dir> <config file or directory>");
            System.exit(-1);
        }

        final File regionDir = new File(args[0]);
        // Logging goes to log.txt in the region dir. It is set up before initialization so
        // initialization errors are logged.
        LogUtils.init(new File(regionDir,"log.txt"), 1, false, BaseBuildUtils.isDelftFewsConsoleExeUsed());

        final String configFileName = args[1];
        try {
            SystemUtils.initTempDir(TempDirUtils.getTempDir(regionDir));
            // The temp dir is cleaned right after it is set, so leftover files are removed before
            // the instance starts.
            TempDirUtils.cleanTempDir(SystemUtils.getTempDir(), false);
            FewsInstance.init(regionDir, true, false, Function.alwaysNull(), Clasz.strings.emptyArray(), UrlUserPassword.NONE, null);
            UserSettings.initUserSettings(FewsInstance.getRegionDir(), FewsInstance.getDataSource());
            // Refreshed once here; every config file below shares this data store.
            FewsInstance.getDataStore().refresh();
        } catch (Interruption i) {
            FewsInstance.shutdown();
            System.exit(-1);
        } catch (Throwable t) {
            FewsInstance.shutdown();
            log.error(t);
            System.err.println("Error occurred during initialization of WorkflowTestRun");
            System.exit(-1);
        }

        File configFileOrDir = new File(configFileName);
        // The config is tried first as given, absolute or relative to the working directory, and
        // then relative to the region dir.
        if (!configFileOrDir.exists()) {
            configFileOrDir = new File(FewsInstance.getRegionDir(), configFileName);
            if (!configFileOrDir.exists()) {
                FewsInstance.shutdown();
                System.err.println(String.format("Can not find config in either Region_Home or as absolute file: %s", configFileName));
                System.exit(-1);
            }
        }

        final File[] workflowTestFiles;
        if (configFileOrDir.isDirectory()) {
            // In directory mode every *.xml file is treated as a test run config. File.listFiles
            // gives no guaranteed order.
            final WildcardFileFilter workflowTestRun = new WildcardFileFilter("*" + ".xml");
            workflowTestFiles = configFileOrDir.listFiles(workflowTestRun);
        } else {
            workflowTestFiles = new File[]{configFileOrDir};
        }
        int result = 0;
        for (final File config : workflowTestFiles) {
            System.out.println("************** WorkflowTestRun Start  ****************\n");
            log.info("************** WorkflowTestRun Start  ****************\n");
            try {
                // Each config runs with its own session and its own WorkflowTestRun instance, so
                // settings do not leak between configs.
                final SystemActivityDescriptor saSession = FewsInstance.getDataStore().getRuns().getSystemActivityDescriptors().addSASession();
                new WorkflowTestRun(FewsInstance.getDataStore(), saSession).run(config);
                final String resultMessage = String.format("\nSuccessfully completed all WorkflowTestRunActivities for configuration: %s!\n", config.getName());
                log.info(resultMessage);
                System.out.println(resultMessage);
            } catch (Exception e) {
                final String resultMessage = "\nError occurred during workflow test run:\n" + ExceptionUtils.getMessage(e);
                log.error(resultMessage, e);
                System.out.println(resultMessage);
                result = 1;
            }
        }
        // The instance is shut down before exiting. The exit code is 0 only when every config
        // succeeded.
        FewsInstance.shutdown();
        System.exit(result);
    }


    /**
     * Creates a file and replaces the directory variables in its path.
     */
    public static File createFile(final String fileName, final Map dirVars) {
        // A null or empty name yields null instead of a file.
        if (null == fileName || fileName.isEmpty()) {
            return null;
        }

        String initialFileName = fileName;
        // Each variable key is replaced in turn. Example: with %out% mapped to /tests/out,
        // %out%/a.xml becomes /tests/out/a.xml.
        if (!dirVars.isEmpty()) {
            final Set dirVariables = dirVars.keySet();
            for (Object dirVariable : dirVariables) {
                initialFileName = TextUtils.replaceAll(initialFileName, (String) dirVariable, (String) dirVars.get(dirVariable));
            }
        }
        return new File(initialFileName);
    }
}
