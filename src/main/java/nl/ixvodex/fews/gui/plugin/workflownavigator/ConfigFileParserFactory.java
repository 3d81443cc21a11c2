/*
 * Builds, caches and hands out the config-file parser that the workflow navigator uses to read one
 * module instance's configuration. getObjectConfig chooses a path from the config file it is
 * given. With no file, a supported module class gets an invalidated parser and any other class
 * gets a DefaultConfigLoader. A file without a URL is parsed on each call and never kept, while a
 * file with a URL is parsed on first request and served from the URL-keyed cache afterwards.
 * createConfigFileParser maps the module's exact class name to a parser type,
 * getSupportedClassName accepts the same set of names, and clearCachedParsers makes later requests
 * parse again.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.io.IOException;
import java.util.HashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.CorrelationSetsComplexType;
import nl.ixvodex.fews.castor.ErrorModelSetsComplexType;
import nl.ixvodex.fews.castor.ExportRun;
import nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexType;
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
import nl.ixvodex.fews.system.data.config.system.ModuleDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.amalgamate.ImportAmalgamate;
import nl.ixvodex.fews.system.plugin.archive.ConfigurationArchiver;
import nl.ixvodex.fews.system.plugin.archive.ForecastArchiver;
import nl.ixvodex.fews.system.plugin.archive.ThresholdEventsArchiver;
import nl.ixvodex.fews.system.plugin.archive.TimeSeriesArchiver;
import nl.ixvodex.fews.system.plugin.balance.MassBalance;
import nl.ixvodex.fews.system.plugin.configupdatescript.ConfigUpdateScript;
import nl.ixvodex.fews.system.plugin.correlation.CorrelationController;
import nl.ixvodex.fews.system.plugin.dataExport.EaExport;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesExport;
import nl.ixvodex.fews.system.plugin.dataImport.EaImport;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImport;
import nl.ixvodex.fews.system.plugin.errormodel.ErrorModel;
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
import nl.ixvodex.fews.system.plugin.transformation.PcrTransformationController;
import nl.ixvodex.fews.system.plugin.transformation.TransformationController;
import nl.ixvodex.fews.system.plugin.transformationmodule.TransformationModule;
import nl.ixvodex.fews.system.plugin.workflowlooprunner.WorkflowLoopRunner;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;

public class ConfigFileParserFactory {
    private static final Logger log = Logger.getLogger(ConfigFileParserFactory.class);

    private final TaskRunDescriptor taskRunDescriptor;
    /**
     * Data store, region config and active region config files are taken once in the constructor
     * and reused for every parser or loader this factory builds.
     */
    private DataStore dataStore;
    private RegionConfig regionConfig;
    private ConfigFileSelection<RegionConfigType> activeRegionConfigFiles;
    /**
     * One parser per config-file URL, kept until clearCachedParsers; a parser built for one module
     * instance is returned to any other instance whose config file has the same URL.
     */
    private HashMap<String, ConfigFileParser> parsers = new HashMap<String, ConfigFileParser>(); // key = configfile url , value = parser

    /**
     * Both arguments are required; the default region config and its active config files are read
     * here, so the data store must already have its config loaded.
     */
    public ConfigFileParserFactory(DataStore dataStore, TaskRunDescriptor taskRunDescriptor) {
        if (dataStore == null) throw new IllegalArgumentException("regionConfig == null");
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
        this.taskRunDescriptor = taskRunDescriptor;
        this.dataStore = dataStore;
        regionConfig = dataStore.getConfig().getDefaultRegionConfig();
        activeRegionConfigFiles = dataStore.getConfig().getDefaultConfigFiles().getActiveRegionConfigFiles();
    }


    /**
     * Returns either a parser or a loader as a NavigatorObjectConfig; the descriptor is required
     * while configFile may be null.
     */
    public NavigatorObjectConfig getObjectConfig(ModuleInstanceDescriptor moduleInstanceDescriptor, ConfigFile configFile) {
        if (moduleInstanceDescriptor == null) throw new IllegalArgumentException("moduleInstanceDescriptor== null");
        // Runs on every request before any branch, cache hits included.
        WorkflowNavigator.startLoggingToStringBuffer();
        if (configFile == null) {
            // A non-null result means createConfigFileParser has a dedicated branch for this
            // module class.
            String className = getSupportedClassName(moduleInstanceDescriptor.getModuleDescriptor());
            if (className != null) {
                // configfile is missing, print error and return an invalidated parser
                log.error(moduleInstanceDescriptor.getModuleDescriptor().getId() + " config file for " + moduleInstanceDescriptor.getId() + " is missing");
                // The parser gets no file to parse and is marked invalid before it is returned; it
                // is not cached, so each such call builds a new one.
                ConfigFileParser invalidParser = createConfigFileParser(moduleInstanceDescriptor );
                invalidParser.invalidate();
                return invalidParser;
            } else {
                // Module classes without a dedicated parser are served by a loader given the
                // active region config files and filled from the descriptor instead of from a
                // single file.
                ConfigLoader objectConfig = new DefaultConfigLoader(activeRegionConfigFiles);
                objectConfig.load(moduleInstanceDescriptor);
                return objectConfig;
            }
        } else {
            String url = configFile.getUrl();
            if (url == null) {
                log.error(moduleInstanceDescriptor.getId() + ": cannot read " + configFile.getOriginalFileName() + ", configFile URL is NULL ! ");
                // Without a URL there is no cache key, so a plain DefaultConfigFileParser is
                // built, parsed and returned on every call, whatever the module class.
                ConfigFileParser parser = new DefaultConfigFileParser();
                parseConfigFile(parser, configFile, moduleInstanceDescriptor.getId());
                return parser;
            } else {
                // obtain the cached parser
                ConfigFileParser configFileParser = parsers.get(url);
                // On the first request for this URL the parser is built, parsed and then stored;
                // it is stored even when parseConfigFile logged an IOException, so a failed read
                // is not retried until clearCachedParsers.
                if (configFileParser == null) {
                    // create a parser
                    configFileParser = createConfigFileParser(moduleInstanceDescriptor);
                    // parse the config file
                    parseConfigFile(configFileParser, configFile, moduleInstanceDescriptor.getId());
                    parsers.put(url, configFileParser);
                }
                return configFileParser;
            }
        }
    }

    /**
     * Drops every cached parser, so the next getObjectConfig for any URL builds and parses a fresh
     * one.
     */
    public void clearCachedParsers() {
        parsers.clear();
    }


    /**
     * Picks the parser by exact string equality of the module descriptor's class name against the
     * fully qualified names of the known module classes, and the first matching branch wins.
     * Example: a class name equal to EaImport's gives a TimeSeriesSetsConfigFileParser for
     * ImportRun with TIME_SERIES_IMPORT and INPUT_TIMESERIES. A null class name throws
     * NullPointerException at the first comparison.
     */
    private ConfigFileParser createConfigFileParser(ModuleInstanceDescriptor moduleInstanceDescriptor) {
        ConfigFileParser configFileParser;

        String className = moduleInstanceDescriptor.getModuleDescriptor().getClassName();

        // Fetched up front from the running task's workflow descriptor for every branch, although
        // only the import, export, transformation controller and time-series-set parsers take it.
        TimeZone defaultTimeStepTimeZone = taskRunDescriptor.getWorkflowDescriptor().getTimeStepTimeZone();

        // The general adapter parser receives the data store, task run descriptor and module
        // instance, and the transformation module parser receives the task run descriptor, instead
        // of the time zone; the four archiver classes share a single ARCHIVER parser type.
        if (className.equals(TimeSeriesImport.class.getName())) configFileParser = new TimeSeriesImportConfigFileParser(regionConfig, defaultTimeStepTimeZone);
        else if (className.equals(GeneralAdapter.class.getName())) configFileParser = new GeneralAdapterConfigFileParser(dataStore, taskRunDescriptor, moduleInstanceDescriptor);
        else if (className.equals(TimeSeriesExport.class.getName())) configFileParser = new TimeSeriesExportConfigFileParser(regionConfig, defaultTimeStepTimeZone);
        else if (className.equals(TransformationController.class.getName())) configFileParser = new TransformationControllerConfigFileParser(regionConfig, defaultTimeStepTimeZone);
        else if (className.equals(TransformationModule.class.getName())) configFileParser = new TransformationModuleConfigFileParser(regionConfig, taskRunDescriptor);
        else if (className.equals(InterpolationController.class.getName())) configFileParser = new TimeSeriesSetsConfigFileParser(regionConfig, InterpolationSetsComplexType.class, NavigatorObjectType.INTERPOLATION, defaultTimeStepTimeZone);
        else if (className.equals(ForecastLengthEstimator.class.getName())) configFileParser = new TimeSeriesSetsConfigFileParser(regionConfig, ForecastLengthEstimatorComplexType.class, NavigatorObjectType.FORECAST_LENGTH_ESTIMATOR, defaultTimeStepTimeZone);
        else if (className.equals(ErrorModel.class.getName())) configFileParser = new TimeSeriesSetsConfigFileParser(regionConfig, ErrorModelSetsComplexType.class, NavigatorObjectType.ERROR_MODEL, defaultTimeStepTimeZone);
        else if (className.equals(EaImport.class.getName())) configFileParser = new TimeSeriesSetsConfigFileParser(regionConfig, ImportRun.class, NavigatorObjectType.TIME_SERIES_IMPORT, NavigatorObjectType.INPUT_TIMESERIES, defaultTimeStepTimeZone);
        else if (className.equals(EaExport.class.getName())) configFileParser = new TimeSeriesSetsConfigFileParser(regionConfig, ExportRun.class, NavigatorObjectType.TIME_SERIES_EXPORT, NavigatorObjectType.OUTPUT_TIMESERIES, defaultTimeStepTimeZone);
        else if (className.equals(LookUpController.class.getName())) configFileParser = new TimeSeriesSetsConfigFileParser(regionConfig, LookUpSetsComplexType.class, NavigatorObjectType.LOOKUP_CONTROLLER, defaultTimeStepTimeZone);
        else if (className.equals(PerformanceIndicatorController.class.getName())) configFileParser = new TimeSeriesSetsConfigFileParser(regionConfig, PerformanceIndicatorSetsComplexType.class, NavigatorObjectType.PERFORMANCE_INDICATORS, defaultTimeStepTimeZone);
        else if (className.equals(PcrTransformationController.class.getName())) configFileParser = new TimeSeriesSetsConfigFileParser(regionConfig, PcrTransformationSetsComplexType.class, NavigatorObjectType.PCR_TRANSFORMATION, defaultTimeStepTimeZone);
        else if (className.equals(CorrelationController.class.getName())) configFileParser = new TimeSeriesSetsConfigFileParser(regionConfig, CorrelationSetsComplexType.class, NavigatorObjectType.CORRELATION, defaultTimeStepTimeZone);
        else if (className.equals(ScenarioController.class.getName())) configFileParser = new TimeSeriesSetsConfigFileParser(regionConfig, ScenariosComplexType.class, NavigatorObjectType.SCENARIO, defaultTimeStepTimeZone);
        else if (className.equals(SupportStationController.class.getName())) configFileParser = new TimeSeriesSetsConfigFileParser(regionConfig, SupportStationSetsComplexType.class, NavigatorObjectType.SUPPORT_STATION, defaultTimeStepTimeZone);
        else if (className.equals(SecondaryValidation.class.getName())) configFileParser = new TimeSeriesSetsConfigFileParser(regionConfig, SecondaryValidationComplexType.class, NavigatorObjectType.SECONDARY_VALIDATION, defaultTimeStepTimeZone);
        else if (className.equals(MassBalance.class.getName())) configFileParser = new TimeSeriesSetsConfigFileParser(regionConfig, MassBalanceComplexType.class, NavigatorObjectType.MASS_BALANCE, defaultTimeStepTimeZone);
        else if (className.equals(WorkflowLoopRunner.class.getName())) configFileParser = new TimeSeriesSetsConfigFileParser(regionConfig, WorkflowLoopRunnerComplexType.class, NavigatorObjectType.WORKFLOW_LOOP_RUNNER, defaultTimeStepTimeZone);
        else if (className.equals(ReportController.class.getName())) configFileParser = new TimeSeriesSetsConfigFileParser(regionConfig, ReportsComplexType.class, NavigatorObjectType.REPORTS, defaultTimeStepTimeZone);
        else if (className.equals(ImportAmalgamate.class.getName())) configFileParser = new DefaultConfigFileParser(NavigatorObjectType.AMALGAMATE);
        else if (className.equals(ReportExportController.class.getName())) configFileParser = new DefaultConfigFileParser(NavigatorObjectType.REPORT_EXPORT);
        else if (className.equals(ForecastArchiver.class.getName()) || className.equals(TimeSeriesArchiver.class.getName()) || className.equals(ThresholdEventsArchiver.class.getName()) || className.equals(ConfigurationArchiver.class.getName()))
            configFileParser = new DefaultConfigFileParser(NavigatorObjectType.ARCHIVER);
        else if (className.equals(ConfigUpdateScript.class.getName())) configFileParser = new DefaultConfigFileParser(NavigatorObjectType.CONFIG_UPDATE_SCRIPT);
        else {
            // Any other class name still gets a usable default parser, and the warning names the
            // module id and class.
            configFileParser = new DefaultConfigFileParser();
            log.warn("Reading " + moduleInstanceDescriptor.getModuleDescriptor().getId() + " config files for not supported yet ! ClassName=" + className);
        }
        return configFileParser;
    }

    /**
     * Returns the class name when createConfigFileParser has a dedicated branch for it and null
     * otherwise. The two lists have to stay identical, or getObjectConfig sends a module with no
     * config file down the wrong path.
     */
    private String getSupportedClassName(ModuleDescriptor moduleDescriptor) {
        String className = moduleDescriptor.getClassName();
        if (className.equals(TimeSeriesImport.class.getName()) || className.equals(GeneralAdapter.class.getName()) || className.equals(TimeSeriesExport.class.getName()) || className.equals(TransformationController.class.getName()) || className.equals(TransformationModule.class.getName()) || className.equals(InterpolationController.class.getName()) || className.equals(ForecastLengthEstimator.class.getName()) || className.equals(ErrorModel.class.getName()) || className.equals(EaImport.class.getName()) || className.equals(EaExport.class.getName()) || className.equals(LookUpController.class.getName()) || className.equals(PerformanceIndicatorController.class.getName()) || className.equals(PcrTransformationController.class.getName()) || className.equals(CorrelationController.class.getName()) || className.equals(ScenarioController.class.getName()) || className.equals(SupportStationController.class.getName()) || className.equals(SecondaryValidation.class.getName()) || className.equals(MassBalance.class.getName()) || className.equals(WorkflowLoopRunner.class.getName()) || className.equals(ReportController.class.getName()) || className.equals(ImportAmalgamate.class.getName()) || className.equals(ReportExportController.class.getName()) || className.equals(ForecastArchiver.class.getName()) || className.equals(TimeSeriesArchiver.class.getName()) || className.equals(ThresholdEventsArchiver.class.getName()) || className.equals(ConfigurationArchiver.class.getName()) || className.equals(ConfigUpdateScript.class.getName())) {
            return className;
        }
        else return null;
    }

    /**
     * An IOException is logged with the owner id and file name and then swallowed, so the caller
     * gets the parser back in whatever state parse left it; other exceptions propagate.
     */
    private void parseConfigFile(ConfigFileParser parser, ConfigFile configFile, String configFileOwnerId) {
        try {
            parser.parse(configFile);
        } catch (IOException e) {
            log.error(configFileOwnerId + ": cannot read " + configFile.getOriginalFileName() +
                    ". Message was:" + ExceptionUtils.getMessage(e), e);
        }
    }
}
