/*
 * Builds the navigator configuration object for one workflow module instance by choosing a parser
 * from the plugin class and feeding it the module's config file. getObjectConfig is the entry
 * point. It picks one of four paths depending on whether a config file exists, whether its URL is
 * known and whether the plugin class is in the supported list, and it returns the resulting parser
 * or loader as a NavigatorObjectConfig. createConfigFileParser maps plugin class names to parser
 * types. parseConfigFile runs the parse and turns an IOException into a log entry, so a broken
 * file still yields a partly filled object. The data store and task run descriptor given to the
 * constructor are shared by the parsers built later.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.io.IOException;

import nl.ixvodex.fews.castor.CorrelationSetsComplexType;
import nl.ixvodex.fews.castor.DecisionModuleComplexType;
import nl.ixvodex.fews.castor.ErrorModelSetsComplexType;
import nl.ixvodex.fews.castor.ExportArchiveModuleComplexType;
import nl.ixvodex.fews.castor.ExportRun;
import nl.ixvodex.fews.castor.FloodPeriodsModuleComplexType;
import nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexType;
import nl.ixvodex.fews.castor.ImportArchiveModuleComplexType;
import nl.ixvodex.fews.castor.ImportRun;
import nl.ixvodex.fews.castor.InterpolationSetsComplexType;
import nl.ixvodex.fews.castor.LookUpSetsComplexType;
import nl.ixvodex.fews.castor.MassBalanceComplexType;
import nl.ixvodex.fews.castor.PcrTransformationSetsComplexType;
import nl.ixvodex.fews.castor.PerformanceIndicatorSetsComplexType;
import nl.ixvodex.fews.castor.ReportsComplexType;
import nl.ixvodex.fews.castor.ScenariosComplexType;
import nl.ixvodex.fews.castor.SecondaryValidationComplexType;
import nl.ixvodex.fews.castor.SupportStationSetsComplexType;
import nl.ixvodex.fews.castor.WorkflowLoopRunnerComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.amalgamate.ImportAmalgamate;
import nl.ixvodex.fews.system.plugin.archive.ConfigurationArchiver;
import nl.ixvodex.fews.system.plugin.archive.DeprecatedArchiver;
import nl.ixvodex.fews.system.plugin.archive.ForecastArchiver;
import nl.ixvodex.fews.system.plugin.archive.LogEntriesArchiver;
import nl.ixvodex.fews.system.plugin.archive.ThresholdEventsArchiver;
import nl.ixvodex.fews.system.plugin.archive.TimeSeriesArchiver;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.ArchiveExportModule;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.ArchiveImportModule;
import nl.ixvodex.fews.system.plugin.balance.MassBalance;
import nl.ixvodex.fews.system.plugin.configupdatemodule.ConfigUpdateModule;
import nl.ixvodex.fews.system.plugin.configupdatescript.ConfigUpdateScript;
import nl.ixvodex.fews.system.plugin.contentupdatechecker.ContentUpdateChecker;
import nl.ixvodex.fews.system.plugin.correlation.CorrelationController;
import nl.ixvodex.fews.system.plugin.dataExport.EaExport;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesExport;
import nl.ixvodex.fews.system.plugin.dataImport.EaImport;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImport;
import nl.ixvodex.fews.system.plugin.decisionmodule.DecisionModule;
import nl.ixvodex.fews.system.plugin.errormodel.ErrorModel;
import nl.ixvodex.fews.system.plugin.externaltablesmirrorupdate.ExternalTablesMirrorUpdate;
import nl.ixvodex.fews.system.plugin.floodperiods.FloodPeriodsModule;
import nl.ixvodex.fews.system.plugin.forecastlength.ForecastLengthEstimator;
import nl.ixvodex.fews.system.plugin.generaladapter.GeneralAdapter;
import nl.ixvodex.fews.system.plugin.interpolation.InterpolationController;
import nl.ixvodex.fews.system.plugin.lookup.LookUpController;
import nl.ixvodex.fews.system.plugin.performanceindicator.PerformanceIndicatorController;
import nl.ixvodex.fews.system.plugin.report.ReportController;
import nl.ixvodex.fews.system.plugin.report.reportExport.ReportExportController;
import nl.ixvodex.fews.system.plugin.scenario.ScenarioController;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidation;
import nl.ixvodex.fews.system.plugin.supportStations.SupportStationController;
import nl.ixvodex.fews.system.plugin.systemmetrics.SystemMetrics;
import nl.ixvodex.fews.system.plugin.thresholdexport.ThresholdExport;
import nl.ixvodex.fews.system.plugin.transformation.PcrTransformationController;
import nl.ixvodex.fews.system.plugin.transformation.TransformationController;
import nl.ixvodex.fews.system.plugin.transformationmodule.TransformationModule;
import nl.ixvodex.fews.system.plugin.workflowlooprunner.WorkflowLoopRunner;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;

/**
 * Fields are assigned only in the constructor, so one factory can serve any number of
 * getObjectConfig calls without carrying state between them.
 */
public class ConfigFileParserFactory {
    private final static Logger log = Logger.getLogger(ConfigFileParserFactory.class);

    private DataStore dataStore;
    private RegionConfig regionConfig;
    /**
     * Passed to DefaultConfigLoader for plugins that are not in the supported list and have no
     * config file of their own.
     */
    private ConfigFileSelection<RegionConfigType> activeRegionConfigFiles;
    /**
     * Handed to every dedicated parser and to every TimeSeriesSetsConfigFileParser; the
     * DefaultConfigFileParser instances do not receive it.
     */
    private final TaskRunDescriptor taskRunDescriptor;

    public ConfigFileParserFactory(DataStore dataStore, TaskRunDescriptor taskRunDescriptor) {
        // Both arguments are required because the parsers built later receive the task run
        // descriptor and some of them receive the data store.
        if (dataStore == null) throw new IllegalArgumentException("regionConfig == null");
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
        this.taskRunDescriptor = taskRunDescriptor;
        this.dataStore = dataStore;
        // Reads the default config through dataStore.getConfig() once, so that config must already
        // be available when the factory is built.
        regionConfig = dataStore.getConfig().getDefaultRegionConfig();
        activeRegionConfigFiles = dataStore.getConfig().getDefaultConfigFiles().getActiveRegionConfigFiles();
    }

    public NavigatorObjectConfig getObjectConfig(ModuleInstanceDescriptor moduleInstanceDescriptor, ConfigFile configFile,
            Class<? extends WorkflowPlugin> workflowPluginClass) {
        // Only the descriptor is checked here; a null configFile is allowed and selects one of the
        // paths below. workflowPluginClass is used on every path except the one where the file
        // exists but has no URL.
        if (moduleInstanceDescriptor == null) throw new IllegalArgumentException("moduleInstanceDescriptor== null");
        NavigatorObjectConfig objectConfig;
        // Started before any branch logs anything, so every error and warning produced by this
        // lookup comes after it.
        WorkflowNavigator.startLoggingToStringBuffer();
        if (configFile == null) {
            // A non-null result only marks the plugin as one that is expected to have its own
            // config file; the name itself is not used further.
            String supportedClassName = getSupportedClassName(workflowPluginClass);
            if (supportedClassName != null) {
                log.error("Config file for " + moduleInstanceDescriptor.getId() + " is missing");
                // A supported plugin with no file gets its normal parser, invalidated without
                // parsing, instead of the default loader that plugins outside the list receive.
                ConfigFileParser configFileParser = createConfigFileParser(moduleInstanceDescriptor, workflowPluginClass);
                configFileParser.invalidate();
                objectConfig = configFileParser;
            }
            else {
                // plugins without a config file of their own get the default config
                objectConfig = new DefaultConfigLoader(activeRegionConfigFiles);
                ((ConfigLoader) objectConfig).load(workflowPluginClass);
            }
        }
        else {
            // A file entry without a URL cannot be read, so a plain DefaultConfigFileParser is
            // used whatever the plugin class. Its parse attempt still goes through
            // parseConfigFile, which logs any IOException.
            if (configFile.getUrl() == null) {
                log.error(moduleInstanceDescriptor.getId() + ": cannot read " + configFile.getOriginalFileName() + ", configFile URL is NULL ! ");
                DefaultConfigFileParser defaultConfigFileParser = new DefaultConfigFileParser();
                parseConfigFile(defaultConfigFileParser, configFile, moduleInstanceDescriptor.getId());
                objectConfig = defaultConfigFileParser;
            }
            else {
                // On the normal path the plugin-specific parser is created and then parsed; a
                // failed parse is logged and the parser is still returned.
                ConfigFileParser configFileParser = createConfigFileParser(moduleInstanceDescriptor, workflowPluginClass);
                parseConfigFile(configFileParser, configFile, moduleInstanceDescriptor.getId());
                objectConfig = configFileParser;
            }
        }

        // Every branch assigns a newly created object, so the result is never null.
        return objectConfig;
    }
    /**
     * Matches on the fully qualified class name, so a subclass of a listed plugin falls through to
     * the final else and gets an untyped DefaultConfigFileParser with a warning. The first
     * matching branch wins. Dedicated parser classes come first, then
     * TimeSeriesSetsConfigFileParser instances built from a castor complex type and a
     * NavigatorObjectType, then DefaultConfigFileParser instances that carry only a
     * NavigatorObjectType.
     */
    private ConfigFileParser createConfigFileParser(ModuleInstanceDescriptor moduleInstanceDescriptor, Class<? extends WorkflowPlugin> workflowPluginClass) {
        ConfigFileParser configFileParser;
        String className = workflowPluginClass.getName();

        if (className.equals(TimeSeriesImport.class.getName())) {
            configFileParser = new TimeSeriesImportConfigFileParser(taskRunDescriptor);
        }
        else if (className.equals(GeneralAdapter.class.getName())) {
            // GeneralAdapter and TransformationModule are the only branches that also receive the
            // data store; GeneralAdapter additionally receives the module instance descriptor.
            configFileParser = new GeneralAdapterConfigFileParser(dataStore, taskRunDescriptor, moduleInstanceDescriptor);
        }
        else if (className.equals(TimeSeriesExport.class.getName())) {
            configFileParser = new TimeSeriesExportConfigFileParser(taskRunDescriptor);
        }
        else if (className.equals(TransformationController.class.getName())) {
            configFileParser = new TransformationControllerConfigFileParser(taskRunDescriptor);
        }
        else if (className.equals(TransformationModule.class.getName())) {
            configFileParser = new TransformationModuleConfigFileParser(dataStore, taskRunDescriptor);
        }
        else if (className.equals(InterpolationController.class.getName())) {
            // Each TimeSeriesSetsConfigFileParser pairs a castor complex type with the navigator
            // object type it produces. For example, InterpolationController gets
            // InterpolationSetsComplexType and NavigatorObjectType.INTERPOLATION.
            configFileParser = new TimeSeriesSetsConfigFileParser(InterpolationSetsComplexType.class,
                    NavigatorObjectType.INTERPOLATION, taskRunDescriptor);
        }
        else if (className.equals(ForecastLengthEstimator.class.getName())) {
            configFileParser = new TimeSeriesSetsConfigFileParser(ForecastLengthEstimatorComplexType.class,
                    NavigatorObjectType.FORECAST_LENGTH_ESTIMATOR, taskRunDescriptor);
        }
        else if (className.equals(ErrorModel.class.getName())) {
            configFileParser = new TimeSeriesSetsConfigFileParser(ErrorModelSetsComplexType.class, NavigatorObjectType.ERROR_MODEL,
                    taskRunDescriptor);
        }
        else if (className.equals(EaImport.class.getName())) {
            // EaImport and EaExport use the four-argument form, with a second object type of
            // INPUT_TIMESERIES or OUTPUT_TIMESERIES respectively.
            configFileParser = new TimeSeriesSetsConfigFileParser(ImportRun.class, NavigatorObjectType.TIME_SERIES_IMPORT,
                    NavigatorObjectType.INPUT_TIMESERIES, taskRunDescriptor);
        }
        else if (className.equals(EaExport.class.getName())) {
            configFileParser = new TimeSeriesSetsConfigFileParser(ExportRun.class, NavigatorObjectType.TIME_SERIES_EXPORT,
                    NavigatorObjectType.OUTPUT_TIMESERIES, taskRunDescriptor);
        }
        else if (className.equals(FloodPeriodsModule.class.getName())) {
            // FloodPeriodsModule also uses the four-argument form but passes FLOODPERIODSMODULE in
            // both type positions.
            configFileParser = new TimeSeriesSetsConfigFileParser(FloodPeriodsModuleComplexType.class, NavigatorObjectType.FLOODPERIODSMODULE,
                    NavigatorObjectType.FLOODPERIODSMODULE, taskRunDescriptor);
        }
        else if (className.equals(LookUpController.class.getName())) {
            configFileParser = new TimeSeriesSetsConfigFileParser(LookUpSetsComplexType.class, NavigatorObjectType.LOOKUP_CONTROLLER,
                    taskRunDescriptor);
        }
        else if (className.equals(PerformanceIndicatorController.class.getName())) {
            configFileParser = new TimeSeriesSetsConfigFileParser(PerformanceIndicatorSetsComplexType.class,
                    NavigatorObjectType.PERFORMANCE_INDICATORS, taskRunDescriptor);
        }
        else if (className.equals(PcrTransformationController.class.getName())) {
            configFileParser = new TimeSeriesSetsConfigFileParser(PcrTransformationSetsComplexType.class,
                    NavigatorObjectType.PCR_TRANSFORMATION, taskRunDescriptor);
        }
        else if (className.equals(CorrelationController.class.getName())) {
            configFileParser = new TimeSeriesSetsConfigFileParser(CorrelationSetsComplexType.class,
                    NavigatorObjectType.CORRELATION, taskRunDescriptor);
        }
        else if (className.equals(ScenarioController.class.getName())) {
            configFileParser = new TimeSeriesSetsConfigFileParser(ScenariosComplexType.class,
                    NavigatorObjectType.SCENARIO, taskRunDescriptor);
        }
        else if (className.equals(SupportStationController.class.getName())) {
            configFileParser = new TimeSeriesSetsConfigFileParser(SupportStationSetsComplexType.class,
                    NavigatorObjectType.SUPPORT_STATION, taskRunDescriptor);
        }
        else if (className.equals(SecondaryValidation.class.getName())) {
            configFileParser = new TimeSeriesSetsConfigFileParser(SecondaryValidationComplexType.class,
                    NavigatorObjectType.SECONDARY_VALIDATION, taskRunDescriptor);
        }
        else if (className.equals(MassBalance.class.getName())) {
            configFileParser = new TimeSeriesSetsConfigFileParser(MassBalanceComplexType.class,
                    NavigatorObjectType.MASS_BALANCE, taskRunDescriptor);
        }
        else if (className.equals(WorkflowLoopRunner.class.getName())) {
            configFileParser = new TimeSeriesSetsConfigFileParser(WorkflowLoopRunnerComplexType.class,
                    NavigatorObjectType.WORKFLOW_LOOP_RUNNER, taskRunDescriptor);
        }
        else if (className.equals(ReportController.class.getName())) {
            configFileParser = new TimeSeriesSetsConfigFileParser(ReportsComplexType.class, NavigatorObjectType.REPORTS,
                    taskRunDescriptor);
        }
        else if (className.equals(ArchiveImportModule.class.getName())) {
            configFileParser = new TimeSeriesSetsConfigFileParser(ImportArchiveModuleComplexType.class,
                    NavigatorObjectType.ARCHIVE_IMPORT, taskRunDescriptor);
        }
        else if (className.equals(ArchiveExportModule.class.getName())) {
            configFileParser = new TimeSeriesSetsConfigFileParser(ExportArchiveModuleComplexType.class,
                    NavigatorObjectType.ARCHIVE_EXPORT, taskRunDescriptor);
        }
        else if (className.equals(DecisionModule.class.getName())) {
            configFileParser = new TimeSeriesSetsConfigFileParser(DecisionModuleComplexType.class, NavigatorObjectType.DECISION_MODULE,
                    taskRunDescriptor);
        }
        else if (className.equals(ImportAmalgamate.class.getName())) {
            // From here on the plugins get a DefaultConfigFileParser that only tags the result
            // with a NavigatorObjectType and receives no castor type, data store or task run.
            configFileParser = new DefaultConfigFileParser(NavigatorObjectType.AMALGAMATE);
        }
        else if (className.equals(ReportExportController.class.getName())) {
            configFileParser = new DefaultConfigFileParser(NavigatorObjectType.REPORT_EXPORT);
        }
        else if (className.equals(ForecastArchiver.class.getName()) || className.equals(TimeSeriesArchiver.class.getName()) ||
                 className.equals(ThresholdEventsArchiver.class.getName()) || className.equals(LogEntriesArchiver.class.getName()) ||
                 className.equals(ConfigurationArchiver.class.getName()) || className.equals(DeprecatedArchiver.class.getName())) {
            // All six archiver plugin classes share the single ARCHIVER type.
            configFileParser = new DefaultConfigFileParser(NavigatorObjectType.ARCHIVER);
        }
        else if (className.equals(SystemMetrics.class.getName())) {
            configFileParser = new DefaultConfigFileParser(NavigatorObjectType.SYSTEM_METRICS);
        }
        else if (className.equals(ConfigUpdateScript.class.getName())) {
            configFileParser = new DefaultConfigFileParser (NavigatorObjectType.CONFIG_UPDATE_SCRIPT);
        }
        else if (className.equals(ContentUpdateChecker.class.getName())) {
            configFileParser = new DefaultConfigFileParser (NavigatorObjectType.CONTENT_UPDATE_CHECKER);
        }
        else if (className.equals(ExternalTablesMirrorUpdate.class.getName())) {
            configFileParser = new DefaultConfigFileParser (NavigatorObjectType.EXTERNAL_TABLES_MIRROR_UPDATE);
        }
        else if (className.equals(ThresholdExport.class.getName())) {
            configFileParser = new DefaultConfigFileParser (NavigatorObjectType.THRESHOLD_EXPORT);
        }
        else if (className.equals(ConfigUpdateModule.class.getName())) {
            configFileParser = new DefaultConfigFileParser(NavigatorObjectType.CONFIG_UPDATE_MODULE);
        }
        else {
            // An unknown plugin class still gets a parser, untyped through the no-argument
            // constructor, so getObjectConfig can parse and return it; the warning names both the
            // module and the class.
            configFileParser = new DefaultConfigFileParser();
            log.warn("Reading " + moduleInstanceDescriptor.getId() + " config files for not supported yet ! ClassName=" + className);
        }
        return configFileParser;
    }
    /**
     * Returns the plugin's class name when it is in this list and null otherwise; getObjectConfig
     * uses the result only to choose, for a missing config file, between an invalidated parser and
     * the default loader. This list differs from the one in createConfigFileParser.
     * DecisionModule, DeprecatedArchiver, ContentUpdateChecker, ExternalTablesMirrorUpdate,
     * ThresholdExport and ConfigUpdateModule have parsers there but are absent here, so with no
     * config file they get the default loader.
     */
    private String getSupportedClassName(Class<? extends WorkflowPlugin> workflowPluginClass) {
        String className = workflowPluginClass.getName();
        if (
        className.equals(ArchiveExportModule.class.getName()) ||
                className.equals(ArchiveImportModule.class.getName()) ||
                className.equals(ConfigurationArchiver.class.getName()) ||
                className.equals(ConfigUpdateScript.class.getName()) ||
                className.equals(CorrelationController.class.getName()) ||
                className.equals(EaImport.class.getName()) ||
                className.equals(EaExport.class.getName()) ||
                className.equals(ErrorModel.class.getName()) ||
                className.equals(FloodPeriodsModule.class.getName()) ||
                className.equals(ForecastArchiver.class.getName()) ||
                className.equals(ForecastLengthEstimator.class.getName()) ||
                className.equals(GeneralAdapter.class.getName()) ||
                className.equals(ImportAmalgamate.class.getName()) ||
                className.equals(InterpolationController.class.getName()) ||
                className.equals(MassBalance.class.getName()) ||
                className.equals(LogEntriesArchiver.class.getName()) ||
                className.equals(LookUpController.class.getName()) ||
                className.equals(PcrTransformationController.class.getName()) ||
                className.equals(PerformanceIndicatorController.class.getName()) ||
                className.equals(ReportController.class.getName()) ||
                className.equals(ReportExportController.class.getName()) ||
                className.equals(ScenarioController.class.getName()) ||
                className.equals(SecondaryValidation.class.getName()) ||
                className.equals(SupportStationController.class.getName()) ||
                className.equals(SystemMetrics.class.getName()) ||
                className.equals(TimeSeriesArchiver.class.getName()) ||
                className.equals(TimeSeriesImport.class.getName()) ||
                className.equals(TimeSeriesExport.class.getName()) ||
                className.equals(ThresholdEventsArchiver.class.getName()) ||
                className.equals(TransformationController.class.getName()) ||
                className.equals(TransformationModule.class.getName()) ||
                className.equals(WorkflowLoopRunner.class.getName())
        ) {
            return className;
        }
        else {
            return null;
        }
    }
    /**
     * Catches only IOException, so runtime exceptions thrown by the parser propagate to the caller
     * of getObjectConfig. After an IOException the parser keeps whatever it read before the
     * failure, and getObjectConfig returns it regardless.
     */
    private void parseConfigFile(ConfigFileParser objectConfig, ConfigFile configFile, String moduleId) {
        try {
            objectConfig.parse(configFile);
        }
        catch (IOException e) {
            if (e.getMessage() != null && e.getMessage().contains(configFile.toString())) {
                log.error(e.getMessage(), e);
            }
            else {
                log.error(moduleId + ": cannot read " + configFile.getOriginalFileName() + ". Message was:" + ExceptionUtils.getMessage(e), e);
            }
        }
    }
}
