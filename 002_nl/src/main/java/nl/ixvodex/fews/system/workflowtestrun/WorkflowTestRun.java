/*
 * Reads a workflow test run XML configuration through Castor, turns each configured entry into an
 * Activity, and runs those activities in file order. The general section is read before the
 * activities. It defines directory variables of the form %refName%, creating each directory, and
 * may override the system time. The activity paths then use both of these. Paths are resolved in
 * two steps: first global property tags, then the directory variables. The main method starts a
 * FEWS instance and runs either one config file or every *.xml file in a directory, each with a
 * fresh session. It exits with 1 if any run failed.
 */
package nl.ixvodex.fews.system.workflowtestrun;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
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
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.system.CustomColors;
import nl.ixvodex.fews.system.data.config.system.DefaultCustomColor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.App;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.workflowserver.WildCardFilter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

@SuppressWarnings("UseOfSystemOutOrSystemErr")
public class WorkflowTestRun {

    @SuppressWarnings("MagicNumber")
    private static final Logger log = Logger.getLogger(WorkflowTestRun.class);

    /**
     * Time passed to the workflow and export activities. It is set to whole seconds at
     * construction and can be replaced by the general section's systemTime.
     */
    private long systemTime;
    /**
     * Maps "%refName%" to a resolved directory, for example refName "out" with dir "/tmp/out"
     * gives "%out%" -> "/tmp/out". It stays null until a configuration has been read.
     */
    private HashMap<String, String> directoryVariables = null;
    /**
     * Rebuilt on each readConfiguration call; null before the first one.
     */
    private ArrayList<Activity> activities = null;
    private final DataStore dataStore;
    private final SystemActivityDescriptor systemActivityDescriptor;

    /**
     * Both arguments are required. The system time is the current wall clock passed through
     * DateUtils.floorTimeToWholeSeconds.
     */
    public WorkflowTestRun(DataStore dataStore, SystemActivityDescriptor systemActivityDescriptor) {
        if (dataStore == null) {
            throw new IllegalArgumentException("datastore == null");
        }
        if (systemActivityDescriptor == null) {
            throw new IllegalArgumentException("systemActivityDescriptor == null");
        }
        this.dataStore = dataStore;
        this.systemActivityDescriptor = systemActivityDescriptor;
           this.systemTime = DateUtils.floorTimeToWholeSeconds(System.currentTimeMillis());
        applyDefaultCustomColors();
    }

    /**
     * Takes the data store, session and system time from the explorer environment. The session
     * check reports itself as systemActivityDescriptor in its message.
     */
    public WorkflowTestRun(FewsExplorerEnvironment environment) {
        if (environment == null) {
            throw new IllegalArgumentException("environment == null");
        }
        if (environment.getDataStore() == null) {
            throw new IllegalArgumentException("environment.datastore == null");
        }
        if (environment.getSession() == null) {
            throw new IllegalArgumentException("environment.systemActivityDescriptor == null");
        }
        this.dataStore = environment.getDataStore();
        this.systemActivityDescriptor = environment.getSession();
        this.systemTime = DateUtils.floorTimeToWholeSeconds(environment.getSystemTime());
        applyDefaultCustomColors();
    }

    /**
     * Registers each default custom color from the system config by name in the static
     * CustomColors registry. Every instance therefore writes to the same shared table.
     */
    private void applyDefaultCustomColors() {
        for (DefaultCustomColor defaultCustomColor : (List<DefaultCustomColor>) (List) dataStore.getConfig().getSystemConfig().getDefaultCustomColors()) {
            CustomColors.setDefaultCustomColor(defaultCustomColor.getName(), defaultCustomColor.getColor());
        }
    }

    /**
     * A relative config file is made absolute before parsing. Parsing completes fully before any
     * activity runs, so a config error means no activity runs at all.
     */
    public void run(File configFile) throws WorkflowTestRunException {
        if (configFile == null) {
            throw new IllegalArgumentException("configFile == null");
        }
        if (log.isDebugEnabled()) {
            log.debug("Start workflow test run with config file: " + configFile.getName());
        }
        if (!configFile.isAbsolute()) {
            configFile = configFile.getAbsoluteFile();
        }
        readConfiguration(configFile);
        performActions();
    }


    /**
     * Runs the activities sequentially. The first activity that throws stops the rest of the list.
     */
    private void performActions() throws WorkflowTestRunException {
        for (Activity activity : activities) {
            activity.run();
        }
    }

    /**
     * Every exception is rewrapped with the config file name, including WorkflowTestRunExceptions
     * thrown by the validation in the add methods. The reader is closed by try-with-resources.
     */
    private void readConfiguration(File configFile) throws WorkflowTestRunException {
        try {
            Unmarshaller unmarshaller = new Unmarshaller(WftrComplexType.class);
            try (BufferedReader reader = new BufferedReader(new FileReader(configFile))){
            final WftrComplexType wftr = (WftrComplexType) unmarshaller.unmarshal(reader);
            WftrGeneralComplexType wftrGeneralComplexType = wftr.getGeneral();
            logDescription(wftrGeneralComplexType.getDescription(), configFile.getName());
            // The general settings must come before the activities, because every activity path
            // substitutes directoryVariables and the workflow and export activities take
            // systemTime.
            readGeneralSettings(wftrGeneralComplexType);
            activities = new ArrayList<>();
            readActivities(wftr.getActivities());
            }
        } catch (Exception e) {
            throw new WorkflowTestRunException("Error occurred during unmarshalling of file: " + configFile.getName(),e);
        }
    }

    /**
     * Each choice item is tested in a fixed order and only the first non-null kind is added. An
     * item matching none of the kinds is skipped without error.
     */
    private void readActivities(WftrActivitiesComplexType wftrActivitiesComplexType) throws WorkflowTestRunException {
        for (WftrActivitiesComplexTypeChoice wftrActivitiesComplexTypeChoice : wftrActivitiesComplexType.getWftrActivitiesComplexTypeChoice()) {
            WftrActivitiesComplexTypeChoiceItem wftrActivitiesComplexTypeChoiceItem = wftrActivitiesComplexTypeChoice.getWftrActivitiesComplexTypeChoiceItem();
            if (wftrActivitiesComplexTypeChoiceItem.getWorkflowActivity() != null) {
                addWorkflowActivity(wftrActivitiesComplexTypeChoiceItem.getWorkflowActivity());
            } else if (wftrActivitiesComplexTypeChoiceItem.getPurgeActivity() != null) {
                addPurgeActivity(wftrActivitiesComplexTypeChoiceItem.getPurgeActivity());
            } else if (wftrActivitiesComplexTypeChoiceItem.getCopyActivity() != null) {
                addCopyActivity(wftrActivitiesComplexTypeChoiceItem.getCopyActivity());
            } else if (wftrActivitiesComplexTypeChoiceItem.getCompareActivity() != null) {
                addCompareActivity(wftrActivitiesComplexTypeChoiceItem.getCompareActivity());
            } else if (wftrActivitiesComplexTypeChoiceItem.getExportTimeSeriesActivity() != null) {
                addExportActivity(wftrActivitiesComplexTypeChoiceItem.getExportTimeSeriesActivity());
            } else if (wftrActivitiesComplexTypeChoiceItem.getExportLogsActivity() != null) {
                addExportLogsActivity(wftrActivitiesComplexTypeChoiceItem.getExportLogsActivity());
            } else if (wftrActivitiesComplexTypeChoiceItem.getRefreshActivity() != null) {
                activities.add(new RefreshActivity(dataStore));
            } else if (wftrActivitiesComplexTypeChoiceItem.getContainsActivity() != null) {
                addContainsActivity(wftrActivitiesComplexTypeChoiceItem.getContainsActivity());
            } else if (wftrActivitiesComplexTypeChoiceItem.getSleepActivity() != null) {
                activities.add(new SleepActivity(wftrActivitiesComplexTypeChoiceItem.getSleepActivity().getSleepTimeMillis()));
            }
        }
    }

    /**
     * Requires a non-empty export file and at least one time series set. The sets are read against
     * the default region config, in GMT, with no config file.
     */
    private void addExportActivity(WftrExportTimeSeriesActivityComplexType wftrExportTimeSeriesActivityComplexType) throws WorkflowTestRunException {
        if (wftrExportTimeSeriesActivityComplexType.getExportFile() == null || wftrExportTimeSeriesActivityComplexType.getExportFile().isEmpty()) {
            throw new WorkflowTestRunException("No export file specified for export activity.");
        }
        WftrTimeSeriesSetsComplexType wftrTimeSeriesSetsComplexType = wftrExportTimeSeriesActivityComplexType.getTimeSeriesSets();
        if (wftrTimeSeriesSetsComplexType == null || wftrTimeSeriesSetsComplexType.getTimeSeriesSetCount()==0) {
            throw new WorkflowTestRunException("No time series sets defined");
        }
        Enumeration<TimeSeriesSetComplexType> timeSeriesSetComplexTypes = wftrTimeSeriesSetsComplexType.enumerateTimeSeriesSet();

        // The array is sized from the count and filled in enumeration order, so every slot is set
        // when the loop ends.
        TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[wftrTimeSeriesSetsComplexType.getTimeSeriesSetCount()];

        RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();
        try {
            int idx = 0;
            while (timeSeriesSetComplexTypes.hasMoreElements()) {
                TimeSeriesSetComplexType timeSeriesSetComplexType = timeSeriesSetComplexTypes.nextElement();
                timeSeriesSets[idx++] = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType, regionConfig, TimeZoneUtils.GMT, ConfigFile.NONE);
            }
        } catch (ValidationException e) {
            throw new WorkflowTestRunException("Cannot read export time series", e);
        }
        // Property tags are resolved first, then directory variables. For example, "%out%/ts.xml"
        // with %out% -> "/tmp/out" becomes "/tmp/out/ts.xml".
        String exportFile = TextUtils.replaceAll(resolveTagValues(wftrExportTimeSeriesActivityComplexType.getExportFile()), directoryVariables);
        activities.add(new ExportTimeSeriesActivity(dataStore, systemTime, exportFile, systemActivityDescriptor, new TimeSeriesSets(timeSeriesSets)));
    }

    private void addExportLogsActivity(WftrExportLogsActivityComplexType wftrExportLogsActivityComplexType) throws WorkflowTestRunException {
        if (wftrExportLogsActivityComplexType.getExportFile() == null || wftrExportLogsActivityComplexType.getExportFile().isEmpty()) {
            throw new WorkflowTestRunException("No export file specified for export activity.");
        }
        String exportFileName = TextUtils.replaceAll(resolveTagValues(wftrExportLogsActivityComplexType.getExportFile()), directoryVariables);
        String logLevelName = wftrExportLogsActivityComplexType.getLogLevel().toString();
        String moduleInstanceId = wftrExportLogsActivityComplexType.getModuleInstanceId();
        // Level.toLevel maps the level name to a log4j Level and falls back to DEBUG for a name it
        // does not recognise.
        activities.add(new ExportLogsActivity(exportFileName, dataStore, Level.toLevel(logLevelName),moduleInstanceId));
    }

    /**
     * Both the compare file and the export file must be non-empty. Each is resolved the same way
     * as the other activity paths.
     */
    private void addCompareActivity(WftrCompareActivityComplexType wftrCompareActivityComplexType) throws WorkflowTestRunException {
        if (wftrCompareActivityComplexType.getCompareFile() == null || wftrCompareActivityComplexType.getCompareFile().isEmpty()) {
            throw new WorkflowTestRunException("No compare file specified for compare activity.");
        }
        if (wftrCompareActivityComplexType.getExportFile() == null || wftrCompareActivityComplexType.getExportFile().isEmpty()) {
            throw new WorkflowTestRunException("No export file specified for compare activity.");
        }
        String exportFileName = TextUtils.replaceAll(resolveTagValues(wftrCompareActivityComplexType.getExportFile()), directoryVariables);
        String compareFileName = TextUtils.replaceAll(resolveTagValues(wftrCompareActivityComplexType.getCompareFile()), directoryVariables);
        activities.add(new CompareActivity(compareFileName, exportFileName));
    }

    private void addContainsActivity(WftrContainsActivityComplexType wftrContainsActivity) throws WorkflowTestRunException {
        String searchFileName = TextUtils.replaceAll(resolveTagValues(wftrContainsActivity.getSearchFile()), directoryVariables);
        // The search strings come straight from the XML choice element, without any tag or
        // variable substitution.
        String[] strings = wftrContainsActivity.getWftrContainsActivityComplexTypeChoice().getSearchString();
        activities.add(new ContainsActivity(wftrContainsActivity.getDescription(), searchFileName, strings));
    }

    /**
     * With task properties, the activity is built from them and uses the run's systemTime.
     * Otherwise a workflow id is required and must name a workflow descriptor in the default
     * region config.
     */
    private void addWorkflowActivity(WftrWorkflowActivityComplexType wftrWorkflowActivityComplexType) throws WorkflowTestRunException {

        if (wftrWorkflowActivityComplexType.getTaskProperties() != null) {
            TaskProperties taskProperties = createTaskProperties(wftrWorkflowActivityComplexType.getTaskProperties());
            activities.add(new WorkflowActivity(dataStore, taskProperties, systemTime, systemActivityDescriptor));
        } else {
            String workflowId = wftrWorkflowActivityComplexType.getWftrWorkflowGroup().getWorkflowId();
            DateTimeComplexType wftrWorkflowSystemTime = wftrWorkflowActivityComplexType.getWftrWorkflowGroup().getSystemTime();
            // A systemTime in the workflow group, read as GMT, overrides the run-wide systemTime
            // for this workflow only.
            long since = wftrWorkflowSystemTime != null ? CastorUtils.getDateTime(wftrWorkflowSystemTime, TimeZoneUtils.GMT) : systemTime ;
            if (workflowId != null && !workflowId.isEmpty()) {
                WorkflowDescriptor wd = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors().get(workflowId);
                if (wd == null) {
                    throw new WorkflowTestRunException("Unknown workflow id provided: " + workflowId);
                } else {
                    activities.add(new WorkflowActivity(dataStore, wd, since, systemActivityDescriptor));
                }
            } else {
                throw new WorkflowTestRunException("No workflow id specified");
            }
        }
    }

    /**
     * A purge entry without a filter adds no activity and raises no error.
     */
    private void addPurgeActivity(WftrPurgeActivityComplexType activityType) throws WorkflowTestRunException {
        String filter = activityType.getFilter();
        if (filter != null) {
            filter = TextUtils.replaceAll(resolveTagValues(filter), directoryVariables);
            activities.add(new PurgeActivity(filter));
        }
    }

    /**
     * Source and destination must both be non-empty. They are only resolved to strings here;
     * CopyActivity checks the files when it runs.
     */
    private void addCopyActivity(WftrCopyActivityComplexType activityType) throws WorkflowTestRunException {
        if (activityType.getSrc() == null || activityType.getSrc().isEmpty()) {
            throw new WorkflowTestRunException("No source specified for copy activity.");
        }
        if (activityType.getDest() == null || activityType.getDest().isEmpty()) {
            throw new WorkflowTestRunException("No destination specified for copy activity.");
        }
        String src = TextUtils.replaceAll(resolveTagValues(activityType.getSrc()), directoryVariables);
        String dest = TextUtils.replaceAll(resolveTagValues(activityType.getDest()), directoryVariables);
        activities.add(new CopyActivity(src, dest));
    }

    /**
     * Resolves property tags, then directory variables. This only works after readConfiguration
     * has filled directoryVariables, because the static overload calls isEmpty on the map.
     */
    public File createFile(String sourcePath) {
        return createFile(resolveTagValues(sourcePath), directoryVariables);
    }

    /**
     * Starts a new variable map on each call. A later definition with the same refName overwrites
     * an earlier one.
     */
    private void readGeneralSettings(WftrGeneralComplexType wftrGeneralComplexType) throws WorkflowTestRunException {
        directoryVariables = new HashMap<>();
        Enumeration<WftrDirDefinition> wftrDirDefinitions = wftrGeneralComplexType.enumerateDirDefinition();
        while (wftrDirDefinitions.hasMoreElements()) {
            WftrDirDefinition wftrDirDefinition = wftrDirDefinitions.nextElement();
            if (wftrDirDefinition.getDir() == null || wftrDirDefinition.getDir().isEmpty()) {
                throw new WorkflowTestRunException("dir is not specified");
            }
            if (wftrDirDefinition.getRefName() == null || wftrDirDefinition.getRefName().isEmpty()) {
                throw new WorkflowTestRunException("refName is not specified");
            }

            // Directory values resolve property tags only, so one dir definition cannot refer to
            // another %refName%.
            String dir = resolveTagValues(wftrDirDefinition.getDir());

            createDirWhenNotExists(new File(dir));
            directoryVariables.put('%' + wftrDirDefinition.getRefName() + '%', dir);
        }
        // The general systemTime is read as GMT and replaces the construction-time value for all
        // activities created afterwards.
        if (wftrGeneralComplexType.getSystemTime() != null){
            systemTime = CastorUtils.getDateTime(wftrGeneralComplexType.getSystemTime(), TimeZoneUtils.GMT);
        }
        
    }

    /**
     * Rejects any task selection other than singleTask. DataStoreExceptions from the runs store
     * are rewrapped, keeping their message.
     */
    private TaskProperties createTaskProperties(TaskPropertiesComplexType taskPropertiesComplexType ) throws WorkflowTestRunException {
        if( taskPropertiesComplexType.getTaskSelection().getSingleTask()==null) {
            throw new WorkflowTestRunException("Only singleTask supported !");
        }
        try {
            return TaskProperties.createFromCastor(taskPropertiesComplexType, WhatIfScenarioDescriptor.NONE, dataStore.getRuns().getSystemActivityDescriptors());
        } catch (DataStoreException e) {
            throw new WorkflowTestRunException(e.getMessage(), e);
        }
    }


    /**
     * Writes the header and description both to the log and to standard output. A multi-line
     * description is split on newlines so each line is logged separately.
     */
    private static void logDescription(String description, String name) {
        String header = "WorkflowTestRun config " + name;
        log.info(header);
        System.out.println(header);
        if (description == null) {
            log.info("No description in general section!");
            System.out.println("No description in general section!");
        } else {
            for (String line : description.split("\n")) {
                log.info(line);
                System.out.println(line);
            }
        }
    }

    /**
     * If a property tag cannot be parsed, the unresolved input is returned instead of failing.
     */
    private static String resolveTagValues(String val) {
        String resolvedTagValuesVal;
        try {
            resolvedTagValuesVal = GlobalProperties.resolvePropertyTags(val);
        } catch (ParseException e) {
            resolvedTagValuesVal = val;
        }
        return resolvedTagValuesVal;
    }

    /**
     * Does nothing when the path already exists. mkdirs also creates any missing parent
     * directories.
     */
    public static void createDirWhenNotExists(File dir) throws WorkflowTestRunException {
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new WorkflowTestRunException("Can not create dir " + dir.getAbsolutePath());
            }
        }
    }

    public static void main(final String[] args) {
        int exitCode = 0;
        // Expects a region name or directory, a config file or directory, and optionally a bin
        // directory.
        if (args.length != 2 && args.length != 3) {
            System.out.println("Usage : WorkFlowTestRun <region name or dir> <config file or directory> [bin dir]");
            System.exit(-1);
        }
        String regionDirOrName = args[0];
        String filePath = args[1];

        String baseBinDir = null;
        if (args.length == 3) {
            baseBinDir = args[2];
        }
        try {
            FewsInstance.init(regionDirOrName, baseBinDir, true, null, "Log4jConfig.xml", "nl/ixvodex/fews/gui/explorer/DefaultLog4jConfig-FewsExplorer.xml");
            // A pending patch restarts the application with the resolved region dir, the original
            // config argument and the current bin dir, and this process then returns.
            if (Patch.isRestartRequired()) {
                String[] restartArgs = {FewsInstance.getRegionDir().getPath(), args[1], App.getBinDir().getPath()};
                Patch.restartApplication(WorkflowTestRun.class, restartArgs);
                return;
            }
            FewsInstance.getDataStore().refresh();
        } catch (Interruption e) {
            FewsInstance.shutdown();
            System.exit(-1);
        } catch (Throwable t) {
            FewsInstance.shutdown();
            log.error(t.getMessage(), t);
            System.err.println("Error occurred during initialization of WorkflowTestRun");
            System.exit(-1);
        }
        // The config path is tried first as given, then relative to the region directory. If
        // neither exists, the program exits with -1.
        File configFile = new File(filePath);
        if (!configFile.exists()) {
            configFile = new File(FewsInstance.getRegionDir(), filePath);
            if (!configFile.exists()) {
                FewsInstance.shutdown();
                System.err.println(String.format("Can not find config in either Region_Home or as absolute file: %s", filePath));
                System.exit(-1);
            }
        }
        File[] files;
       // A directory runs every *.xml file in it. Anything else is run as a single config file.
       if (configFile.isDirectory()){
           files = configFile.listFiles(new WildCardFilter("*.xml"));
       } else {
           files = new File[]{configFile};
       }

        for (File file:files){
            System.out.println("************** WorkflowTestRun Start  ****************\n");
            log.info("************** WorkflowTestRun Start  ****************\n");
            try {
                // Each config file gets its own new session and its own WorkflowTestRun instance,
                // so variables and system time do not carry over between files.
                SystemActivityDescriptor sad = FewsInstance.getDataStore().getRuns().getSystemActivityDescriptors().addSASession();
                new WorkflowTestRun(FewsInstance.getDataStore(),sad).run(file);
                String msg = String.format("\nSuccessfully completed all WorkflowTestRunActivities for configuration: %s!\n", file.getName());
                log.info(msg);
                System.out.println(msg);
            } catch (Exception e) {
                String msg = "\nError occurred during workflow test run:\n" + ExceptionUtils.getMessage(e);
                log.error(msg,e);
                System.out.println(msg);
                // A failure marks the exit code but does not stop the remaining config files.
                exitCode=1;
            }
        }
        FewsInstance.shutdown();
        System.exit(exitCode);
    }


    /**
     * Returns null for a null or empty path. Otherwise it replaces each map key with its value,
     * for example "%in%/a.xml" with %in% -> "/data" gives "/data/a.xml".
     */
    public static File createFile(String sourcePath, Map map) {
        File f = null;
        if (sourcePath != null && !sourcePath.isEmpty()) {
            String resolvedPath = sourcePath;
            if (!map.isEmpty()) {
                for (String aMap : (Set<String>) map.keySet()) {
                    resolvedPath = TextUtils.replaceAll(resolvedPath, aMap, (String) map.get(aMap));
                }

            }
            f = new File(resolvedPath);
        }
        return f;
    }
}
