/*
 * Maps configuration names to workflow plugin classes and keeps a set of every plugin class the
 * code knows about. The static block fills all three collections once, while the class is
 * initialised, and a duplicate class or name throws from there, so the class then fails to load.
 * After that the collections are only read: get resolves a name to a class, hasXsd tells whether a
 * class was registered under a name ending in ".xsd", and size counts every known class.
 */
package nl.ixvodex.fews.system.plugin;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.system.plugin.amalgamate.ImportAmalgamate;
import nl.ixvodex.fews.system.plugin.archive.ArchiveImportWorkflowPlugin;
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
import nl.ixvodex.fews.system.plugin.externalconfigtables.ExternalConfigTablesUpdate;
import nl.ixvodex.fews.system.plugin.externaltablesmirrorupdate.ExternalTablesMirrorUpdate;
import nl.ixvodex.fews.system.plugin.floodperiods.FloodPeriodsModule;
import nl.ixvodex.fews.system.plugin.forecastlength.ForecastLengthEstimator;
import nl.ixvodex.fews.system.plugin.generaladapter.GeneralAdapter;
import nl.ixvodex.fews.system.plugin.interpolation.InterpolationController;
import nl.ixvodex.fews.system.plugin.lookup.LookUpController;
import nl.ixvodex.fews.system.plugin.performanceindicator.PerformanceIndicatorController;
import nl.ixvodex.fews.system.plugin.purge.DeprecatedMarkedRecordManager;
import nl.ixvodex.fews.system.plugin.rdbmsexport.RdbmsExport;
import nl.ixvodex.fews.system.plugin.report.ReportController;
import nl.ixvodex.fews.system.plugin.report.reportExport.ReportExportController;
import nl.ixvodex.fews.system.plugin.scenario.ScenarioController;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidation;
import nl.ixvodex.fews.system.plugin.supportStations.SupportStationController;
import nl.ixvodex.fews.system.plugin.systemmetrics.SystemMetrics;
import nl.ixvodex.fews.system.plugin.threshold.ThresholdEventCrossingModule;
import nl.ixvodex.fews.system.plugin.thresholdexport.ThresholdExport;
import nl.ixvodex.fews.system.plugin.timeseriesstatussnapshot.TimeSeriesStatusSnapshotUpdate;
import nl.ixvodex.fews.system.plugin.transformation.PcrTransformationController;
import nl.ixvodex.fews.system.plugin.transformation.TransformationController;
import nl.ixvodex.fews.system.plugin.transformationmodule.TransformationModule;
import nl.ixvodex.fews.system.plugin.workflowlooprunner.WorkflowLoopRunner;

public final class WorkflowPluginRepository {

	/**
	 * Name-to-class lookup used by get; each name maps to exactly one class, which register
	 * enforces with putIfAbsent.
	 */
	private static final ConcurrentMap<String, Class<? extends WorkflowPlugin>> PLUGINS = new ConcurrentHashMap<String, Class<? extends WorkflowPlugin>>();
	/**
	 * Every class seen by register or ignore, named or not; it is what rejects a class listed
	 * twice and what size counts.
	 */
	private static final Set<Class<? extends WorkflowPlugin>> ALL_PLUGINS = new HashSet<Class<? extends WorkflowPlugin>>();
	/**
	 * Only classes whose registered name ends in ".xsd"; the three plain-text names near the end
	 * of the static block leave their classes out of this set.
	 */
	private static final Set<Class<? extends WorkflowPlugin>> XSD_PLUGINS = new HashSet<Class<? extends WorkflowPlugin>>();

	static {
		// Each register call here must use a new name and a new class, otherwise initialisation
		// throws IllegalStateException.
		register("exportArchiveModule.xsd" ,ArchiveExportModule.class);
		register("importArchiveModule.xsd" ,ArchiveImportModule.class);
		register("configUpdateScriptConfig.xsd" ,ConfigUpdateScript.class);
		register("correlationSets.xsd" ,CorrelationController.class);
		register("decisionModule.xsd" ,DecisionModule.class);
		register("archiveRun.xsd" ,DeprecatedArchiver.class);
		register("exportRun.xsd" ,EaExport.class);
		register("importRun.xsd" ,EaImport.class);
		register("errorModelSets.xsd" ,ErrorModel.class);
		register("forecastLengthEstimator.xsd" ,ForecastLengthEstimator.class);
		register("generalAdapterRun.xsd" ,GeneralAdapter.class);
		register("importAmalgamate.xsd" ,ImportAmalgamate.class);
		register("interpolationSets.xsd" ,InterpolationController.class);
		register("lookupSets.xsd" ,LookUpController.class);
		register("massBalance.xsd" ,MassBalance.class);
		register("pcrTransformationSets.xsd" ,PcrTransformationController.class);
		register("performanceIndicatorSets.xsd" ,PerformanceIndicatorController.class);
		register("rdbmsExport.xsd" ,RdbmsExport.class);
		register("reports.xsd" ,ReportController.class);
		register("reportExport.xsd" ,ReportExportController.class);
		register("supportStationSets.xsd" ,SupportStationController.class);
		register("secondaryValidation.xsd" ,SecondaryValidation.class);
		register("systemMetrics.xsd" ,SystemMetrics.class);
		register("scenarios.xsd" ,ScenarioController.class);
		register("timeSeriesExportRun.xsd" ,TimeSeriesExport.class);
		register("timeSeriesImportRun.xsd" ,TimeSeriesImport.class);
		register("transformationSets.xsd" ,TransformationController.class);
		register("transformationModule.xsd" , TransformationModule.class);
		register("workflowLoopRunner.xsd" , WorkflowLoopRunner.class);
		register("contentUpdateChecker.xsd" , ContentUpdateChecker.class);
		register("externalTablesMirrorUpdate.xsd" ,ExternalTablesMirrorUpdate.class);
		register("floodPeriodsModule.xsd" ,FloodPeriodsModule.class);
		register("thresholdExport.xsd" ,ThresholdExport.class);
		register("configUpdateModule.xsd" ,ConfigUpdateModule.class);
		// Names without the ".xsd" suffix can still be looked up with get, but hasXsd returns
		// false for their classes.
		register("threshold event crossing" ,ThresholdEventCrossingModule.class);
		register("external config tables update" ,ExternalConfigTablesUpdate.class);
		register("time series status snap shot update" ,TimeSeriesStatusSnapshotUpdate.class);

		// plugins not registered under a name

		ignore(DeprecatedMarkedRecordManager.class);
		// Ignored classes join ALL_PLUGINS only, so they count towards size and block a later
		// duplicate, but get can never return them.
		ignore(ConfigurationArchiver.class);
		ignore(LogEntriesArchiver.class);
		ignore(ForecastArchiver.class);
		ignore(ThresholdEventsArchiver.class);
		ignore(TimeSeriesArchiver.class);

		// internal use only
		ignore(DeprecatedAbstractWorkflowPlugin.class);
		ignore(ArchiveImportWorkflowPlugin.class);
	}

	/**
	 * Private and empty because the class holds only static state and is never instantiated.
	 */
	private WorkflowPluginRepository() {
			}

	/**
	 * Registers one name and its class, rejecting a class already known from an earlier register
	 * or ignore call.
	 */
	private static void register(final String extension, final Class<? extends WorkflowPlugin> type) {
	   // The class check runs first, so a repeated class fails before the name map is touched.
	   if (!ALL_PLUGINS.add(type)) throw new IllegalStateException(type +" already registered");
	   // putIfAbsent leaves an existing mapping in place and returns it, which the check further
	   // down turns into an error.
	   Class<? extends WorkflowPlugin> currentPlugin = PLUGINS.putIfAbsent(extension, type);
	   // The suffix test is case-sensitive, so a name ending in ".XSD" would not count as an XSD
	   // plugin.
	   if (extension.endsWith(".xsd")) XSD_PLUGINS.add(type);
	   // A null result means the name was new, so registration succeeded.
	   if (currentPlugin == null) return;
	   throw new IllegalStateException("Workflow plugin for  " + extension + " already registered");
	}

	/**
	 * Records a class as known without giving it a name, which still guards against listing it
	 * twice.
	 */
	private static void ignore(final Class<? extends WorkflowPlugin> type) {
		if (ALL_PLUGINS.add(type)) return;
		throw new IllegalStateException(type +" already registered");
	}

	/**
	 * Exact, case-sensitive match on the registered name; an unknown name returns null, and a null
	 * name throws NullPointerException because the map is a ConcurrentHashMap.
	 */
	public static Class<? extends WorkflowPlugin> get(final String extension) {
		return PLUGINS.get(extension);
	}

	/**
	 * True only for a class registered under a name ending in ".xsd"; ignored classes and unknown
	 * classes give false.
	 */
	public static boolean hasXsd(final Class<? extends WorkflowPlugin> type) {
		return XSD_PLUGINS.contains(type);
	}

	/**
	 * Counts named and ignored classes together; with the lists in the static block that is 37
	 * registered plus 8 ignored, so 45.
	 */
	public static int size() {
		return ALL_PLUGINS.size();
	}
}
