/*
 * Picks and prepares the configuration object that the workflow navigator shows for one module
 * instance. The constructor captures the data store, the task-run descriptor and the default
 * config's active region files. getObjectConfig then branches on whether the module has a config
 * file, whether that file has a URL, and on the plugin's class. Class-specific parsers come from
 * the name chain in createConfigFileParser, and parseConfigFile runs them, logging read failures
 * rather than throwing. With no config file, plugins listed in getSupportedClassName get an
 * invalidated parser, and every other plugin gets a DefaultConfigLoader that loads by class
 * instead.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.io.IOException;

import nl.ixvodex.fews.castor.CorrelationSetsComplexType;
import nl.ixvodex.fews.castor.DecisionModuleComplexType;
import nl.ixvodex.fews.castor.ErrorModelSetsComplexType;
import nl.ixvodex.fews.castor.FloodPeriodsModuleComplexType;
import nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexType;
import nl.ixvodex.fews.castor.ImportArchiveModuleComplexType;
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
import nl.ixvodex.fews.system.plugin.archiveexportmodule.ArchiveExportModule;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.ArchiveImportModule;
import nl.ixvodex.fews.system.plugin.balance.MassBalance;
import nl.ixvodex.fews.system.plugin.configupdatemodule.ConfigUpdateModule;
import nl.ixvodex.fews.system.plugin.configupdatescript.ConfigUpdateScript;
import nl.ixvodex.fews.system.plugin.contentupdatechecker.ContentUpdateChecker;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesExport;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImport;
import nl.ixvodex.fews.system.plugin.errormodel.ErrorModel;
import nl.ixvodex.fews.system.plugin.externaltablesmirrorupdate.ExternalTablesMirrorUpdate;
import nl.ixvodex.fews.system.plugin.floodperiods.FloodPeriodsModule;
import nl.ixvodex.fews.system.plugin.forecastlength.ForecastLengthEstimator;
import nl.ixvodex.fews.system.plugin.generaladapter.GeneralAdapter;
import nl.ixvodex.fews.system.plugin.report.ReportController;
import nl.ixvodex.fews.system.plugin.report.reportExport.ReportExportController;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidation;
import nl.ixvodex.fews.system.plugin.supportStations.SupportStationController;
import nl.ixvodex.fews.system.plugin.systemmetrics.SystemMetrics;
import nl.ixvodex.fews.system.plugin.thresholdexport.ThresholdExport;
import nl.ixvodex.fews.system.plugin.transformationmodule.TransformationModule;
import nl.ixvodex.fews.system.plugin.workflowlooprunner.WorkflowLoopRunner;
import nl.ixvodex.util.Arguments;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigFileParserFactory
{
    private static final Logger log = LogManager.getLogger();
    
    /**
     * Handed to nearly every class-specific parser built in createConfigFileParser; the
     * DefaultConfigFileParser variants do not take it.
     */
    private final TaskRunDescriptor taskRunDescriptor;
    /**
     * Only the GeneralAdapter and TransformationModule parsers receive the data store; the other
     * parsers work from the descriptor and the file alone.
     */
    private DataStore dataStore;
    private RegionConfig regionConfig;    
    /**
     * Read once in the constructor from the data store's default config; the DefaultConfigLoader
     * reads from it when a module instance has no config file of its own.
     */
    private ConfigFileSelection<RegionConfigType> activeRegionConfigFiles;
    
    /**
     * Both arguments are required, and a null for either throws IllegalArgumentException before
     * any field is set.
     */
    public ConfigFileParserFactory(DataStore dataStore, TaskRunDescriptor taskRunDescriptor)
    {
        if (dataStore == null)
            throw new IllegalArgumentException("regionConfig == null");

        if (taskRunDescriptor == null)
            throw new IllegalArgumentException("taskRunDescriptor == null");

        this.taskRunDescriptor = taskRunDescriptor;
        this.dataStore = dataStore;
        this.regionConfig = dataStore.getConfig().getDefaultRegionConfig();        
        this.activeRegionConfigFiles = dataStore.getConfig().getDefaultConfigFiles().getActiveRegionConfigFiles() ;        
    }
    
    /**
     * Returns the module's config view: a parsed parser, an invalidated parser, or a loader. An
     * IOException from reading a file is only logged. For example, a TimeSeriesImport instance
     * whose file has a URL gets a TimeSeriesImportConfigFileParser that has already parsed that
     * file, while the same instance with ConfigFile.NONE gets that parser invalidated and
     * unparsed.
     */
    public NavigatorObjectConfig getObjectConfig(ModuleInstanceDescriptor descriptor, ConfigFile configFile, Class<? extends WorkflowPlugin> workflowPluginClass)
    {    	
        // workflowPluginClass is not checked here, yet both the NONE branch and the final branch
        // call getName on it, so a null class fails there.
        Arguments.require.notNull(descriptor).notNull(configFile);
        // Gives the navigator's log appender a new, empty StringBuffer before any of the error and
        // warning calls below run.
        WorkflowNavigator.getWorkflowNavigatorLogAppender().setStringBufferTarget(new StringBuffer());
        
        ConfigFileParser configFileParser; 
        // Identity comparison: only the shared ConfigFile.NONE constant takes this branch.
        if (configFile == ConfigFile.NONE)
        {
            // A non-null name means the plugin is on the list of classes expected to have their
            // own config file, so its absence is logged as an error.
            String supportedClassName = getSupportedClassName(workflowPluginClass) ;        	
            if (supportedClassName != null) 
            {                
                log.error("Config file for " + descriptor.getId() + " is missing");
                configFileParser = createConfigFileParser(descriptor, workflowPluginClass);
                // The parser is marked invalid and returned without any parse call, since there is
                // no file to read.
                configFileParser.invalidate(); 
                return configFileParser;
            }
            
            // Plugins off that list, such as ThresholdExport or ConfigUpdateModule, are loaded by
            // class from the active region config files instead of from a module file.
            ConfigLoader configLoader = new DefaultConfigLoader(this.activeRegionConfigFiles); 
            configLoader.load(workflowPluginClass);    
            return configLoader;
        }

        
        // A file without a URL still goes through parseConfigFile, but with an untyped
        // DefaultConfigFileParser rather than the class-specific parser chosen for this plugin.
        if (configFile.getUrl() == null)
        {   
            log.error(descriptor.getId() + ": cannot read " + configFile.getOriginalFileName() +
                ", configFile URL is NULL ! ");
            configFileParser = new DefaultConfigFileParser();
            parseConfigFile(configFileParser, configFile, descriptor.getId());
            return configFileParser;
        }
        
        // Normal path: the plugin-specific parser reads the file; an IOException is logged and the
        // parser is still returned.
        configFileParser = createConfigFileParser(descriptor, workflowPluginClass);
        parseConfigFile(configFileParser, configFile, descriptor.getId());

        return configFileParser;
    }

    /**
     * Maps the plugin class to a parser by comparing fully-qualified names down an if-else chain;
     * all names are distinct, so at most one branch matches. Dedicated parsers cover import,
     * export, general adapter, both transformation kinds and archive export. Many plugins share
     * TimeSeriesSetsConfigFileParser with their own castor complex type and navigator type; for
     * example, ErrorModel gets (ErrorModelSetsComplexType.class, ERROR_MODEL). The rest get a
     * DefaultConfigFileParser tagged with a NavigatorObjectType.
     */
    private ConfigFileParser createConfigFileParser(ModuleInstanceDescriptor descriptor, Class<? extends WorkflowPlugin> workflowPluginClass)
    {    
        // Comparing names lets the chain match plugins given only as string literals alongside
        // imported classes.
        String className = workflowPluginClass.getName();
        
        ConfigFileParser configFileParser;        
        // Plugins named by string literal are matched only when the literal equals getName()
        // exactly; any other spelling falls through to the untyped default at the end.
        if (className.equals(TimeSeriesImport.class.getName()))
            configFileParser = new TimeSeriesImportConfigFileParser(taskRunDescriptor);
        
        else if (className.equals(GeneralAdapter.class.getName()))
            configFileParser = new GeneralAdapterConfigFileParser(dataStore, taskRunDescriptor, descriptor);

        else if (className.equals(TimeSeriesExport.class.getName()))
            configFileParser = new TimeSeriesExportConfigFileParser(taskRunDescriptor);
        
        else if (className.equals("nl.ixvodex.fews.system.plugin.transformation.TransformationController"))
            configFileParser = new TransformationControllerConfigFileParser(taskRunDescriptor);        

        else if (className.equals(TransformationModule.class.getName()))
            configFileParser = new TransformationModuleConfigFileParser(dataStore, taskRunDescriptor);                
            
        else if (className.equals("nl.ixvodex.fews.system.plugin.interpolation.InterpolationController"))
            configFileParser = new TimeSeriesSetsConfigFileParser(InterpolationSetsComplexType.class,
                NavigatorObjectType.INTERPOLATION, taskRunDescriptor);
        
        else if (className.equals(ForecastLengthEstimator.class.getName()))
            configFileParser = new TimeSeriesSetsConfigFileParser(ForecastLengthEstimatorComplexType.class,
                NavigatorObjectType.FORECAST_LENGTH_ESTIMATOR, taskRunDescriptor);
        
        else if (className.equals(ErrorModel.class.getName()))
            configFileParser = new TimeSeriesSetsConfigFileParser(ErrorModelSetsComplexType.class,
                NavigatorObjectType.ERROR_MODEL, taskRunDescriptor);        

        else if (className.equals(FloodPeriodsModule.class.getName()))
            configFileParser = new TimeSeriesSetsConfigFileParser(FloodPeriodsModuleComplexType.class,
                NavigatorObjectType.FLOODPERIODSMODULE,NavigatorObjectType.FLOODPERIODSMODULE, taskRunDescriptor);        
        
        else if (className.equals("nl.ixvodex.fews.system.plugin.lookup.LookUpController"))
            configFileParser = new TimeSeriesSetsConfigFileParser(LookUpSetsComplexType.class,
                NavigatorObjectType.LOOKUP_CONTROLLER, taskRunDescriptor);

        else if (className.equals("nl.ixvodex.fews.system.plugin.performanceindicator.PerformanceIndicatorController"))
            configFileParser = new TimeSeriesSetsConfigFileParser(PerformanceIndicatorSetsComplexType.class,
                NavigatorObjectType.PERFORMANCE_INDICATORS, taskRunDescriptor);
        
        else if (className.equals("nl.ixvodex.fews.system.plugin.transformation.PcrTransformationController"))
            configFileParser = new TimeSeriesSetsConfigFileParser(PcrTransformationSetsComplexType.class,
                NavigatorObjectType.PCR_TRANSFORMATION, taskRunDescriptor);
        
        else if (className.equals("nl.ixvodex.fews.system.plugin.correlation.CorrelationController"))
            configFileParser = new TimeSeriesSetsConfigFileParser(CorrelationSetsComplexType.class,
                NavigatorObjectType.CORRELATION, taskRunDescriptor);

        else if (className.equals("nl.ixvodex.fews.system.plugin.scenario.ScenarioController"))
            configFileParser = new TimeSeriesSetsConfigFileParser(ScenariosComplexType.class,
                NavigatorObjectType.SCENARIO, taskRunDescriptor);        
        
        else if (className.equals(SupportStationController.class.getName()))
            configFileParser = new TimeSeriesSetsConfigFileParser(SupportStationSetsComplexType.class,
                NavigatorObjectType.SUPPORT_STATION, taskRunDescriptor);

        else if (className.equals(SecondaryValidation.class.getName()))
            configFileParser = new TimeSeriesSetsConfigFileParser(SecondaryValidationComplexType.class,
                NavigatorObjectType.SECONDARY_VALIDATION, taskRunDescriptor);

        else if (className.equals(MassBalance.class.getName()))
            configFileParser = new TimeSeriesSetsConfigFileParser(MassBalanceComplexType.class,
                NavigatorObjectType.MASS_BALANCE, taskRunDescriptor);

        else if (className.equals(WorkflowLoopRunner.class.getName()))
            configFileParser = new TimeSeriesSetsConfigFileParser(WorkflowLoopRunnerComplexType.class,
                NavigatorObjectType.WORKFLOW_LOOP_RUNNER, taskRunDescriptor);

        else if (className.equals(ReportController.class.getName()))
            configFileParser = new TimeSeriesSetsConfigFileParser(ReportsComplexType.class,
                NavigatorObjectType.REPORTS, taskRunDescriptor);
        
        else if (className.equals(ArchiveImportModule.class.getName()))
            configFileParser = new TimeSeriesSetsConfigFileParser(ImportArchiveModuleComplexType.class,
                NavigatorObjectType.ARCHIVE_IMPORT, taskRunDescriptor);
        
        else if (className.equals(ArchiveExportModule.class.getName()))
            configFileParser = new ArchiveExportModuleConfigFileParser(NavigatorObjectType.ARCHIVE_EXPORT, taskRunDescriptor);

        else if (className.equals("nl.ixvodex.fews.system.plugin.decisionmodule.DecisionModule"))
            configFileParser = new TimeSeriesSetsConfigFileParser(DecisionModuleComplexType.class,
                NavigatorObjectType.DECISION_MODULE, taskRunDescriptor);
        
        else if (className.equals(ImportAmalgamate.class.getName()))
            configFileParser = new DefaultConfigFileParser(NavigatorObjectType.AMALGAMATE);
        
        else if (className.equals(ReportExportController.class.getName()))
            configFileParser = new DefaultConfigFileParser(NavigatorObjectType.REPORT_EXPORT);

        else if (className.equals("nl.ixvodex.fews.system.plugin.archive.ForecastArchiver") || 
                 className.equals("nl.ixvodex.fews.system.plugin.archive.TimeSeriesArchiver") || 
                 className.equals("nl.ixvodex.fews.system.plugin.archive.ThresholdEventsArchiver") ||
                 className.equals("nl.ixvodex.fews.system.plugin.archive.LogEntriesArchiver") ||
                 className.equals("nl.ixvodex.fews.system.plugin.archive.ConfigurationArchiver") ||
                 className.equals("nl.ixvodex.fews.system.plugin.archive.DeprecatedArchiver"))
            configFileParser = new DefaultConfigFileParser(NavigatorObjectType.ARCHIVER);
        
        else if (className.equals(SystemMetrics.class.getName()))
            configFileParser = new DefaultConfigFileParser(NavigatorObjectType.SYSTEM_METRICS);

        else if (className.equals(ConfigUpdateScript.class.getName()))
            configFileParser = new DefaultConfigFileParser(NavigatorObjectType.CONFIG_UPDATE_SCRIPT);

        else if (className.equals(ContentUpdateChecker.class.getName()))
            configFileParser = new DefaultConfigFileParser(NavigatorObjectType.CONTENT_UPDATE_CHECKER);

        else if (className.equals(ExternalTablesMirrorUpdate.class.getName()))
            configFileParser = new DefaultConfigFileParser(NavigatorObjectType.EXTERNAL_TABLES_MIRROR_UPDATE);

        else if (className.equals(ThresholdExport.class.getName()))
            configFileParser = new DefaultConfigFileParser(NavigatorObjectType.THRESHOLD_EXPORT);

        else if (className.equals(ConfigUpdateModule.class.getName()))
            configFileParser = new DefaultConfigFileParser(NavigatorObjectType.CONFIG_UPDATE_MODULE);
        
        else
        {
            // Anything unmatched gets an untyped parser and a warning, including any archiver name
            // beyond the six grouped under ARCHIVER; the caller still parses with it.
            configFileParser = new DefaultConfigFileParser();
            log.warn("Reading " + descriptor.getId() + " config files for not supported yet ! ClassName=" + className);
        }
        
        return configFileParser;
    }

    /**
     * Returns the plugin's class name when it is on a fixed list of plugins expected to have a
     * config file, else null; the caller only tests for null. The list is kept separately from the
     * chain in createConfigFileParser. A plugin present there but not here, as ThresholdExport is,
     * takes the DefaultConfigLoader path when its config file is ConfigFile.NONE.
     */
    private String getSupportedClassName(Class<? extends WorkflowPlugin> workflowPluginClass)
    {
        String className = workflowPluginClass.getName();
        if (className.equals(ArchiveExportModule.class.getName()) ||
                className.equals(ArchiveImportModule.class.getName()) ||
                className.equals("nl.ixvodex.fews.system.plugin.archive.ConfigurationArchiver") ||
                className.equals(ConfigUpdateScript.class.getName()) ||
                className.equals("nl.ixvodex.fews.system.plugin.correlation.CorrelationController") ||
                className.equals(ErrorModel.class.getName()) ||
                className.equals(FloodPeriodsModule.class.getName()) ||
                className.equals("nl.ixvodex.fews.system.plugin.archive.ForecastArchiver") ||
                className.equals(ForecastLengthEstimator.class.getName()) ||
                className.equals(GeneralAdapter.class.getName()) ||
                className.equals(ImportAmalgamate.class.getName()) ||
                className.equals("nl.ixvodex.fews.system.plugin.interpolation.InterpolationController") ||
                className.equals(MassBalance.class.getName()) ||
                className.equals("nl.ixvodex.fews.system.plugin.archive.LogEntriesArchiver") ||
                className.equals("nl.ixvodex.fews.system.plugin.lookup.LookUpController") ||
                className.equals("nl.ixvodex.fews.system.plugin.transformation.PcrTransformationController") ||
                className.equals("nl.ixvodex.fews.system.plugin.performanceindicator.PerformanceIndicatorController") ||
                className.equals(ReportController.class.getName()) ||
                className.equals(ReportExportController.class.getName()) ||
                className.equals("nl.ixvodex.fews.system.plugin.scenario.ScenarioController") ||
                className.equals(SecondaryValidation.class.getName()) ||
                className.equals(SupportStationController.class.getName()) ||
                className.equals(SystemMetrics.class.getName()) ||
                className.equals("nl.ixvodex.fews.system.plugin.archive.TimeSeriesArchiver") ||
                className.equals(TimeSeriesImport.class.getName()) ||
                className.equals(TimeSeriesExport.class.getName()) ||
                className.equals("nl.ixvodex.fews.system.plugin.archive.ThresholdEventsArchiver") ||
                className.equals("nl.ixvodex.fews.system.plugin.transformation.TransformationController") ||
                className.equals(TransformationModule.class.getName()) ||
                className.equals(WorkflowLoopRunner.class.getName())
        )
            return className;
        
        return null;    
    }


    /**
     * Runs the parse and turns an IOException into a log entry, so callers always get the parser
     * back; unchecked exceptions from parse are not caught and propagate.
     */
    private void parseConfigFile(ConfigFileParser configFileParser, ConfigFile configFile, String modulInstanceId )
	{			
        try
        {
            // The same helper serves both the untyped fallback parser and the class-specific
            // parsers.
            configFileParser.parse(configFile); 
        }
        catch (IOException e)
        {
            String errorStr = e.getMessage();
            // When the exception message already contains the file's toString form, only the
            // exception is logged, which avoids naming the file twice. Otherwise the module
            // instance id and original file name are added. A null message takes the second
            // branch.
            if (errorStr != null && errorStr.contains(configFile.toString()))
                log.error(e); 
            else
                log.error("{}: cannot read {}. Message was:{}"
                    , modulInstanceId, configFile.getOriginalFileName(), e); 
        }        
	}
    
}
