/*
 * Builds, for one workflow module instance, the object the workflow navigator reads its
 * configuration from, choosing the reader by the plugin class the instance runs. getObjectConfig
 * is the entry point: it resets the navigator log appender's buffer, then either reports a missing
 * config file, hands class-only cases to a DefaultConfigLoader, or creates a parser with
 * createConfigFileParser and runs it through parseConfigFile. getSupportedClassName decides, when
 * no config file exists, whether the class counts as parser-backed. The data store and task run
 * descriptor are fixed at construction and shared by every parser the factory creates.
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
import nl.ixvodex.util.LogUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigFileParserFactory
{
	private static final Logger log = LogManager.getLogger();
	/**
	 * Passed to nearly every parser the factory creates; it is final and checked for null in the
	 * constructor.
	 */
	private final TaskRunDescriptor taskRunDescriptor;
	private DataStore dataStore;
	private RegionConfig regionConfig;
	/**
	 * Read from the data store's default config once, in the constructor, and given to each
	 * DefaultConfigLoader this factory creates.
	 */
	private ConfigFileSelection<RegionConfigType> activeRegionConfigFiles;


	/**
	 * Both arguments must be non-null; the region config and active region config files are taken
	 * from the data store right away, so later data store changes are not seen through these
	 * fields.
	 */
	public ConfigFileParserFactory(DataStore dataStore, TaskRunDescriptor taskRunDescriptor)
	{
		if ( dataStore == null )
		{
			throw new IllegalArgumentException("regionConfig == null");
		}
		if ( taskRunDescriptor == null )
		{
			throw new IllegalArgumentException("taskRunDescriptor == null");
		}
		this.taskRunDescriptor = taskRunDescriptor;
		this.dataStore = dataStore;
		this.regionConfig = dataStore.getConfig().getDefaultRegionConfig();
		this.activeRegionConfigFiles = dataStore.getConfig().getDefaultConfigFiles().getActiveRegionConfigFiles();
	}


	/**
	 * Returns a parsed ConfigFileParser when a config file is given, an invalidated unparsed
	 * parser when the file is missing for a class listed by getSupportedClassName, and otherwise a
	 * DefaultConfigLoader. A null configFile is allowed and selects the two missing-file branches;
	 * a null moduleInstanceDescriptor throws.
	 */
	public NavigatorObjectConfig getObjectConfig(ModuleInstanceDescriptor moduleInstanceDescriptor, ConfigFile configFile, Class<? extends WorkflowPlugin> clz)
	{
		if ( moduleInstanceDescriptor == null )
		{
			throw new IllegalArgumentException("moduleInstanceDescriptor== null");
		}

		// The appender is looked up by name and cast without a check, so an appender registered
		// under this name must be a WorkflowNavigatorLogAppender.
		WorkflowNavigatorLogAppender logAppender = (WorkflowNavigatorLogAppender)LogUtils.getAppender("WorkflowNavigatorLogAppender");
		// Each call gives the appender a new, empty buffer before any logging below, so text
		// collected for the previous module instance is not carried into this one.
		logAppender.setStringBufferTarget(new StringBuffer());

		// A missing config file is not parsed at all; which object comes back depends only on
		// whether the class is listed in getSupportedClassName.
		if (configFile==null)
		{
		   if (getSupportedClassName(clz) != null )
		   {
			   //class has a parser, but its config file is missing
      	       log.error("Config file for "+ moduleInstanceDescriptor.getId()+" is missing");
			   // The parser is built only so the caller gets the right parser type for the class;
			   // parse is never called on it in this branch.
			   ConfigFileParser parser = createConfigFileParser(moduleInstanceDescriptor, clz);
			   parser.invalidate(); //to indicate error.
			   return parser;
		   }
		   else
		   {
			   //No parser for this class: load its info from the active region config files
               ConfigLoader configLoader = new DefaultConfigLoader(activeRegionConfigFiles);
               // The loader picks its type, and for some classes a file from the region config,
               // from the class alone.
               configLoader.load(clz);
               return configLoader;
		   }
		}

        ConfigFileParser configFileParser;
        // A config file without a URL still gets a parser, but a plain DefaultConfigFileParser
        // instead of the class-specific one, after the error is logged.
        if (configFile.getUrl() != null)
        {
            configFileParser = createConfigFileParser(moduleInstanceDescriptor, clz);
        } else
        {
            log.error(moduleInstanceDescriptor.getId()+ ": cannot read " + configFile.getOriginalFileName() + ", configFile URL is NULL ! ");
            configFileParser = new DefaultConfigFileParser();
        }
        // Parsing runs for both the class-specific and the fallback parser; an IOException is
        // logged inside parseConfigFile and the parser is returned anyway.
        parseConfigFile(configFileParser, configFile, moduleInstanceDescriptor.getId());
        return configFileParser;
	}


	/**
	 * Maps the plugin class to a parser by comparing fully qualified class names, so only the
	 * exact class matches: a subclass of a listed plugin has a different name and falls through to
	 * the unknown branch. An unknown class gets an untyped DefaultConfigFileParser and a warning
	 * rather than an exception, so the method never returns null.
	 */
	private ConfigFileParser createConfigFileParser(ModuleInstanceDescriptor moduleInstanceDescriptor, Class<? extends WorkflowPlugin> clz)
	{
		ConfigFileParser configFileParser;
		String className = clz.getName();

		// The first three branches and TransformationModule use dedicated parser classes;
		// GeneralAdapter and TransformationModule also receive the data store, and GeneralAdapter
		// the module instance descriptor as well.
		if (className.equals(TimeSeriesImport.class.getName()))
		{
			configFileParser = new TimeSeriesImportConfigFileParser(this.taskRunDescriptor);
		}
		else if (className.equals(GeneralAdapter.class.getName()))
		{
			configFileParser = new GeneralAdapterConfigFileParser(dataStore, this.taskRunDescriptor, moduleInstanceDescriptor);
		}
		else if (className.equals(TimeSeriesExport.class.getName()))
		{
			configFileParser = new TimeSeriesExportConfigFileParser(taskRunDescriptor);
		}
		else if (className.equals(TransformationController.class.getName()))
		{
			configFileParser = new TransformationControllerConfigFileParser(taskRunDescriptor);
		}
		else if (className.equals(TransformationModule.class.getName()))
		{
			configFileParser = new TransformationModuleConfigFileParser(dataStore, taskRunDescriptor);
		}
		else if (className.equals(InterpolationController.class.getName()))
		{
			// From here on, many classes share TimeSeriesSetsConfigFileParser, each with the
			// generated binding class for its config file and the NavigatorObjectType it should
			// report.
			configFileParser = new TimeSeriesSetsConfigFileParser(InterpolationSetsComplexType.class, NavigatorObjectType.INTERPOLATION, taskRunDescriptor);
		}
		else if (className.equals(ForecastLengthEstimator.class.getName()))
		{
			configFileParser = new TimeSeriesSetsConfigFileParser(ForecastLengthEstimatorComplexType.class, NavigatorObjectType.FORECAST_LENGTH_ESTIMATOR, taskRunDescriptor);
		}
		else if (className.equals(ErrorModel.class.getName()))
		{
			configFileParser = new TimeSeriesSetsConfigFileParser(ErrorModelSetsComplexType.class, NavigatorObjectType.ERROR_MODEL, taskRunDescriptor);
		}
		else if (className.equals(EaImport.class.getName()))
		{
		  	// The EaImport and EaExport branches, and the FloodPeriodsModule branch, use the form
		  	// that takes a second NavigatorObjectType; FloodPeriodsModule passes the same value
		  	// for both.
		  	configFileParser = new TimeSeriesSetsConfigFileParser(ImportRun.class, NavigatorObjectType.TIME_SERIES_IMPORT, NavigatorObjectType.INPUT_TIMESERIES, taskRunDescriptor);
		}
		else if (className.equals(EaExport.class.getName()))
		{
		   	configFileParser = new TimeSeriesSetsConfigFileParser(ExportRun.class, NavigatorObjectType.TIME_SERIES_EXPORT, NavigatorObjectType.OUTPUT_TIMESERIES, taskRunDescriptor);
		}
		else if (className.equals(FloodPeriodsModule.class.getName()))
		{
			configFileParser = new TimeSeriesSetsConfigFileParser(FloodPeriodsModuleComplexType.class, NavigatorObjectType.FLOODPERIODSMODULE, NavigatorObjectType.FLOODPERIODSMODULE, taskRunDescriptor);
		}
		else if (className.equals(LookUpController.class.getName()))
		{
		 	configFileParser = new TimeSeriesSetsConfigFileParser(LookUpSetsComplexType.class, NavigatorObjectType.LOOKUP_CONTROLLER, taskRunDescriptor);
		}
		else if (className.equals(PerformanceIndicatorController.class.getName()))
		{
			configFileParser = new TimeSeriesSetsConfigFileParser(PerformanceIndicatorSetsComplexType.class, NavigatorObjectType.PERFORMANCE_INDICATORS, taskRunDescriptor);
		}
		else if (className.equals(PcrTransformationController.class.getName()))
		{
			configFileParser = new TimeSeriesSetsConfigFileParser(PcrTransformationSetsComplexType.class, NavigatorObjectType.PCR_TRANSFORMATION, taskRunDescriptor);
		}
		else if (className.equals(CorrelationController.class.getName()))
		{
			configFileParser = new TimeSeriesSetsConfigFileParser(CorrelationSetsComplexType.class, NavigatorObjectType.CORRELATION, taskRunDescriptor);
		}
		else if (className.equals(ScenarioController.class.getName()))
		{
			configFileParser = new TimeSeriesSetsConfigFileParser(ScenariosComplexType.class, NavigatorObjectType.SCENARIO, taskRunDescriptor);
		}
		else if (className.equals(SupportStationController.class.getName()))
		{
			configFileParser = new TimeSeriesSetsConfigFileParser(SupportStationSetsComplexType.class, NavigatorObjectType.SUPPORT_STATION, taskRunDescriptor);
		}
		else if (className.equals(SecondaryValidation.class.getName()))
		{
			configFileParser = new TimeSeriesSetsConfigFileParser(SecondaryValidationComplexType.class, NavigatorObjectType.SECONDARY_VALIDATION, taskRunDescriptor);
		}
		else if (className.equals(MassBalance.class.getName()))
		{
			configFileParser = new TimeSeriesSetsConfigFileParser(MassBalanceComplexType.class, NavigatorObjectType.MASS_BALANCE, taskRunDescriptor);
		}
		else if (className.equals(WorkflowLoopRunner.class.getName()))
		{
			configFileParser = new TimeSeriesSetsConfigFileParser(WorkflowLoopRunnerComplexType.class, NavigatorObjectType.WORKFLOW_LOOP_RUNNER, taskRunDescriptor);
		}
		else if (className.equals(ReportController.class.getName()))
		{
			configFileParser = new TimeSeriesSetsConfigFileParser(ReportsComplexType.class, NavigatorObjectType.REPORTS, taskRunDescriptor);
		}
		else if (className.equals(ArchiveImportModule.class.getName()))
		{
			configFileParser = new TimeSeriesSetsConfigFileParser(ImportArchiveModuleComplexType.class, NavigatorObjectType.ARCHIVE_IMPORT, taskRunDescriptor);
		}
		else if (className.equals(ArchiveExportModule.class.getName()))
		{
			configFileParser = new TimeSeriesSetsConfigFileParser(ExportArchiveModuleComplexType.class, NavigatorObjectType.ARCHIVE_EXPORT, taskRunDescriptor);
		}
		else if (className.equals(DecisionModule.class.getName()))
		{
			configFileParser = new TimeSeriesSetsConfigFileParser(DecisionModuleComplexType.class,  NavigatorObjectType.DECISION_MODULE, taskRunDescriptor);
		}
		else if (className.equals(ImportAmalgamate.class.getName()))
		{
			// The classes from here down get a DefaultConfigFileParser that carries only a type,
			// with no binding class.
			configFileParser = new DefaultConfigFileParser(NavigatorObjectType.AMALGAMATE);
		}
		else if (className.equals(ReportExportController.class.getName()))
		{
			configFileParser = new DefaultConfigFileParser(NavigatorObjectType.REPORT_EXPORT);
		}
		else if (className.equals(ForecastArchiver.class.getName()) || className.equals(TimeSeriesArchiver.class.getName()) ||
				 className.equals(ThresholdEventsArchiver.class.getName()) || className.equals(LogEntriesArchiver.class.getName()) ||
                 className.equals(ConfigurationArchiver.class.getName()) || className.equals(DeprecatedArchiver.class.getName()))
		{
			// All six archiver classes share one parser type, ARCHIVER, so the navigator cannot
			// tell them apart by type.
			configFileParser = new DefaultConfigFileParser(NavigatorObjectType.ARCHIVER);
		}
		else if (className.equals(SystemMetrics.class.getName()))
		{
			configFileParser = new DefaultConfigFileParser(NavigatorObjectType.SYSTEM_METRICS);
		}
		else if (className.equals(ConfigUpdateScript.class.getName()))
		{
			configFileParser = new DefaultConfigFileParser(NavigatorObjectType.CONFIG_UPDATE_SCRIPT);
		}
		else if (className.equals(ContentUpdateChecker.class.getName()))
		{
			configFileParser = new DefaultConfigFileParser(NavigatorObjectType.CONTENT_UPDATE_CHECKER);
		}
		else if (className.equals(ExternalTablesMirrorUpdate.class.getName()))
		{
			configFileParser = new DefaultConfigFileParser(NavigatorObjectType.EXTERNAL_TABLES_MIRROR_UPDATE);
		}
		else if (className.equals(ThresholdExport.class.getName()))
		{
			configFileParser = new DefaultConfigFileParser(NavigatorObjectType.THRESHOLD_EXPORT);
		}
		else if (className.equals(ConfigUpdateModule.class.getName()))
		{
			configFileParser = new DefaultConfigFileParser(NavigatorObjectType.CONFIG_UPDATE_MODULE);
		}
		else
		{
			// Without a type argument the parser keeps its own default type, and the warning
			// includes the module id and class name for tracing.
			configFileParser = new DefaultConfigFileParser(); //UNKNOWN
			log.warn("Reading " + moduleInstanceDescriptor.getId()+ " config files for not supported yet ! ClassName=" + className);
		}
		return configFileParser;
	}



	/**
	 * Compares by fully qualified name, like createConfigFileParser, and returns the name itself
	 * rather than a boolean; getObjectConfig only checks the result for null. A class in this list
	 * whose config file is missing gets an invalidated parser, and a class not in it goes to
	 * DefaultConfigLoader, so adding a class to the list changes which path it takes.
	 */
	private String getSupportedClassName(Class<? extends WorkflowPlugin> clz)
	{
		//Returns the class name when the class is in the list of supported classes, null otherwise
		String className = clz.getName();
		if ( className.equals(ArchiveExportModule.class.getName()) ||
		     className.equals(ArchiveImportModule.class.getName()) ||
			 className.equals(ConfigurationArchiver.class.getName()) ||
             className.equals(ConfigUpdateScript.class.getName()) ||
   		     className.equals(CorrelationController.class.getName()) ||
			 className.equals(EaImport.class.getName())||
			 className.equals(EaExport.class.getName())||
			 className.equals(ErrorModel.class.getName())||
			 className.equals(FloodPeriodsModule.class.getName()) ||
			 className.equals(ForecastArchiver.class.getName())||
			 className.equals(ForecastLengthEstimator.class.getName())||
		  	 className.equals(GeneralAdapter.class.getName())||
			 className.equals(ImportAmalgamate.class.getName())||
			 className.equals(InterpolationController.class.getName()) ||
			 className.equals(MassBalance.class.getName())||
			 className.equals(LogEntriesArchiver.class.getName()) ||
			 className.equals(LookUpController.class.getName())||
			 className.equals(PcrTransformationController.class.getName()) ||
			 className.equals(PerformanceIndicatorController.class.getName()) ||
			 className.equals(ReportController.class.getName()) ||
			 className.equals(ReportExportController.class.getName()) ||
			 className.equals(ScenarioController.class.getName())||
			 className.equals(SecondaryValidation.class.getName()) ||
			 className.equals(SupportStationController.class.getName())||
			 className.equals(SystemMetrics.class.getName())||
		  	 className.equals(TimeSeriesArchiver.class.getName()) ||
		  	 className.equals(TimeSeriesImport.class.getName()) ||
			 className.equals(TimeSeriesExport.class.getName()) ||
			 className.equals(ThresholdEventsArchiver.class.getName()) ||
			 className.equals(TransformationController.class.getName())||
		 	 className.equals(TransformationModule.class.getName())||
			 className.equals(WorkflowLoopRunner.class.getName())||
			 className.equals(DecisionModule.class.getName())||
			 className.equals(DeprecatedArchiver.class.getName())||
			 className.equals(ThresholdExport.class.getName())||
			 className.equals(ConfigUpdateModule.class.getName())
		)
		return className;
		else return null;
	}



	/**
	 * Only IOException is caught here; any other exception thrown by parse propagates to the
	 * caller of getObjectConfig.
	 */
	private void parseConfigFile(ConfigFileParser configFileParser, ConfigFile configFile, String moduleDescriptorId)
	{
		try
		{
			configFileParser.parse(configFile);
		}
		catch (IOException e)
		{
			// If the exception message already contains the config file's text form, it is logged
			// as is; otherwise the module id and original file name are added, so the log line
			// always names the file.
			if (e.getMessage() != null && e.getMessage().contains(configFile.toString()))
			{
				log.error(e.getMessage(), e);
			}
			else
			{
				// ExceptionUtils.getMessage is used instead of e.getMessage(), which the branch
				// above shows may be null.
				log.error(moduleDescriptorId + ": cannot read "
				    + configFile.getOriginalFileName() + ". Message was:" + ExceptionUtils.getMessage(e), e);
			}
		}
	}

}
