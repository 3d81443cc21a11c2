/*
 * Keeps a process-wide registry that maps workflow plugin names to plugin classes. Most names are
 * XSD file names and a few are plain phrases. All registrations run once from the static
 * initializer. Classes that may be absent are loaded by name and skipped if missing, and an
 * optional message template is stored per class. The map and sets are filled only during class
 * initialization and afterwards are only read through get, getLatestSupportedFewsVersionInfo,
 * hasXsd and size, so callers see a fixed registry once the class has loaded.
 */
package nl.ixvodex.fews.system.plugin;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.plugin.amalgamate.ImportAmalgamate;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.ArchiveExportModule;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.ArchiveImportModule;
import nl.ixvodex.fews.system.plugin.balance.MassBalance;
import nl.ixvodex.fews.system.plugin.configupdatemodule.ConfigUpdateModule;
import nl.ixvodex.fews.system.plugin.contentupdatechecker.ContentUpdateChecker;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesExport;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImport;
import nl.ixvodex.fews.system.plugin.errormodel.ErrorModel;
import nl.ixvodex.fews.system.plugin.exportstatuschecker.ExportStatusChecker;
import nl.ixvodex.fews.system.plugin.externalconfigtables.ExternalConfigTablesUpdate;
import nl.ixvodex.fews.system.plugin.externaltablesmirrorupdate.ExternalTablesMirrorUpdate;
import nl.ixvodex.fews.system.plugin.floodperiods.FloodPeriodsModule;
import nl.ixvodex.fews.system.plugin.forecastlength.ForecastLengthEstimator;
import nl.ixvodex.fews.system.plugin.generaladapter.GeneralAdapter;
import nl.ixvodex.fews.system.plugin.importstatuschecker.ImportStatusChecker;
import nl.ixvodex.fews.system.plugin.report.ReportController;
import nl.ixvodex.fews.system.plugin.report.reportExport.ReportExportController;
import nl.ixvodex.fews.system.plugin.revalidation.RevalidationModule;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidation;
import nl.ixvodex.fews.system.plugin.supportStations.SupportStationController;
import nl.ixvodex.fews.system.plugin.systemmetrics.SystemMetrics;
import nl.ixvodex.fews.system.plugin.threshold.ThresholdEventCrossingModule;
import nl.ixvodex.fews.system.plugin.thresholdexport.ThresholdExport;
import nl.ixvodex.fews.system.plugin.timeseriesstatussnapshot.TimeSeriesStatusSnapshotUpdate;
import nl.ixvodex.fews.system.plugin.transformationmodule.TransformationModule;
import nl.ixvodex.fews.system.plugin.unreferencedncfilescleaner.UnreferencedNcFilesCleaner;
import nl.ixvodex.fews.system.plugin.workflowlooprunner.WorkflowLoopRunner;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class WorkflowPluginRepository {

    private static final Logger log = LogManager.getLogger();

    /**
     * Lookup table from configured name to plugin class. Each name maps to exactly one class
     * because register rejects a name that is already present.
     */
    private static final ConcurrentMap<String, Class<? extends WorkflowPlugin>> PLUGINS =
            new ConcurrentHashMap<String, Class<? extends WorkflowPlugin>>();

    /**
     * Every class passed to register, held once. It is used to reject a class registered under a
     * second name, and size reports its count.
     */
    private static final Set<Class<? extends WorkflowPlugin>> ALL_PLUGINS =
            new HashSet<Class<? extends WorkflowPlugin>>();

    /**
     * Classes whose registration name ends in ".xsd", queried by hasXsd. Classes registered under
     * plain phrases such as "revalidation module" are never added here.
     */
    private static final Set<Class<? extends WorkflowPlugin>> XSD_PLUGINS =
            new HashSet<Class<? extends WorkflowPlugin>>();

    /**
     * Optional message per plugin class, usually a template with a %s placeholder. A class
     * registered with null info has no entry here.
     */
    private static final ConcurrentHashMap<Class<? extends WorkflowPlugin>, String> LATEST_SUPPORTED_FEWS_VERSION_INFO =
            new ConcurrentHashMap<Class<? extends WorkflowPlugin>, String>();

    /**
     * Not instantiable; the class exposes only static lookups.
     */
    private WorkflowPluginRepository() {

    }

    static {
        // A duplicate name or class anywhere in this block throws IllegalStateException during
        // static initialization. The class then fails to load, and later uses of it raise
        // NoClassDefFoundError.
        register("exportArchiveModule.xsd", ArchiveExportModule.class, null);
        register("importArchiveModule.xsd", ArchiveImportModule.class, null);

        // Registered by class name so this class does not need the plugin at compile time. If the
        // class is not on the classpath, the entry is skipped and get returns null for this file
        // name.
        registerObsolete("configUpdateScriptConfig.xsd",
                "nl.ixvodex.fews.system.plugin.configupdatescript.ConfigUpdateScript",
                "%s is obsolete and not supported anymore since Fews version 2017.02, please switch to ConfigUpdateModule");

        registerObsolete("correlationSets.xsd", "nl.ixvodex.fews.system.plugin.correlation.CorrelationController",
                "%s is obsolete and not supported anymore in Fews version 2023.01");

        // Obsolete entry without a message, so getLatestSupportedFewsVersionInfo returns null for
        // this name when the class is present.
        registerObsolete("decisionModule.xsd", "nl.ixvodex.fews.system.plugin.decisionmodule.DecisionModule", null);

        register("errorModelSets.xsd", ErrorModel.class, null);
        register("forecastLengthEstimator.xsd", ForecastLengthEstimator.class, null);

        register("generalAdapterRun.xsd", GeneralAdapter.class, null);
        register("importAmalgamate.xsd", ImportAmalgamate.class, null);
        register("unreferencedNcFilesCleaner.xsd", UnreferencedNcFilesCleaner.class, null);

        registerObsolete("interpolationSets.xsd", "nl.ixvodex.fews.system.plugin.interpolation.InterpolationController",
                "%s is obsolete and not supported anymore in Fews version 2023.01");

        registerObsolete("lookupSets.xsd", "nl.ixvodex.fews.system.plugin.lookup.LookUpController",
                "%s is obsolete and not supported anymore in Fews version 2023.01");

        register("massBalance.xsd", MassBalance.class, null);

        registerObsolete("pcrTransformationSets.xsd",
                "nl.ixvodex.fews.system.plugin.transformation.PcrTransformationController", null);

        registerObsolete("performanceIndicatorSets.xsd",
                "nl.ixvodex.fews.system.plugin.performanceindicator.PerformanceIndicatorController",
                "%s is obsolete and not supported anymore in Fews version 2025.01");

        register("reports.xsd", ReportController.class, null);
        register("reportExport.xsd", ReportExportController.class, null);

        register("supportStationSets.xsd", SupportStationController.class, null);
        register("secondaryValidation.xsd", SecondaryValidation.class, null);
        register("systemMetrics.xsd", SystemMetrics.class, null);

        registerObsolete("scenarios.xsd", "nl.ixvodex.fews.system.plugin.scenario.ScenarioController", null);

        register("timeSeriesExportRun.xsd", TimeSeriesExport.class, null);
        register("timeSeriesImportRun.xsd", TimeSeriesImport.class, null);

        registerObsolete("transformationSets.xsd",
                "nl.ixvodex.fews.system.plugin.transformation.TransformationController",
                "%s is obsolete and not supported anymore in Fews version 2025.01");

        register("transformationModule.xsd", TransformationModule.class, null);
        register("workflowLoopRunner.xsd", WorkflowLoopRunner.class, null);

        register("contentUpdateChecker.xsd", ContentUpdateChecker.class, null);
        register("externalTablesMirrorUpdate.xsd", ExternalTablesMirrorUpdate.class, null);
        register("floodPeriodsModule.xsd", FloodPeriodsModule.class, null);
        register("thresholdExport.xsd", ThresholdExport.class, null);
        register("configUpdateModule.xsd", ConfigUpdateModule.class, null);

        // Names without the ".xsd" suffix are looked up by get as usual, but hasXsd reports false
        // for these classes.
        register("threshold event crossing", ThresholdEventCrossingModule.class, null);
        register("external config tables update", ExternalConfigTablesUpdate.class, null);
        register("time series status snap shot update", TimeSeriesStatusSnapshotUpdate.class, null);
        register("import status checker", ImportStatusChecker.class, null);
        register("export status checker", ExportStatusChecker.class, null);
        register("revalidation module", RevalidationModule.class, null);

    }

    /**
     * Class.forName loads and initializes the class. The cast to the plugin type is unchecked, so
     * a class that is found is passed to register as is.
     */
    private static void registerObsolete(final String fileName, final String className, @Nullable final String obsoleteInfo) {
        try {
            register(fileName, (Class<? extends WorkflowPlugin>) Class.forName(className), obsoleteInfo);
        } catch (ClassNotFoundException e) {
            // A missing class is not an error here; it is only traced at debug level and
            // registration continues with the next entry.
            if (log.isDebugEnabled()) log.debug("missing %s", className);
        }
    }

    /**
     * Adds one registration. The class must be new to ALL_PLUGINS and the name new to PLUGINS,
     * otherwise IllegalStateException is thrown. A non-null latestInfo is recorded against the
     * class.
     */
    private static void register(final String name, final Class<? extends WorkflowPlugin> pluginClass, @Nullable final String latestInfo) {
        // Set.add returns false when the class is already present, which rejects registering one
        // class under two names.
        if (!ALL_PLUGINS.add(pluginClass))
            throw new IllegalStateException(pluginClass + " already registered");
        // putIfAbsent leaves any earlier mapping in place and returns it, so a non-null result
        // means the name was already taken.
        Class<? extends WorkflowPlugin> existing = PLUGINS.putIfAbsent(name, pluginClass);
        if(name.endsWith(".xsd")) {
            XSD_PLUGINS.add(pluginClass);
        }
        if (existing != null)
            throw new IllegalStateException("Workflow plugin for  " + name + " already registered");
        if(latestInfo != null) {
            // putIfAbsent keeps the first message stored for a class.
            LATEST_SUPPORTED_FEWS_VERSION_INFO.putIfAbsent(pluginClass, latestInfo);
        }
    }

    private static void ignore(final String className) {
        try {
            ignore((Class<? extends WorkflowPlugin>) Class.forName(className));
        } catch (ClassNotFoundException e) {
            if (log.isDebugEnabled()) log.debug("missing %s", className);
        }
    }

    private static void ignore(final Class<? extends WorkflowPlugin> pluginClass) {
        if (ALL_PLUGINS.add(pluginClass))
            return;
        throw new IllegalStateException(pluginClass + " already registered");
    }

    /**
     * Returns null for an unknown name, including an obsolete name whose class could not be
     * loaded.
     */
    public static Class<? extends WorkflowPlugin> get(final String name) {
        return PLUGINS.get(name);
    }

    /**
     * Three outcomes: an unknown name gives the empty string, a known class without stored info
     * gives null, and otherwise the stored template is returned. For example, "lookupSets.xsd"
     * yields its obsolete-message template only if its class was found at load time.
     */
    public static String getLatestSupportedFewsVersionInfo(final String name) {
        final Class<? extends WorkflowPlugin> pluginClass = PLUGINS.get(name);
        if(pluginClass == null) return "";
        return LATEST_SUPPORTED_FEWS_VERSION_INFO.get(pluginClass);
    }

    /**
     * True only for classes registered under a name ending in ".xsd".
     */
    public static boolean hasXsd(final Class<? extends WorkflowPlugin> pluginClass) {
        return XSD_PLUGINS.contains(pluginClass);
    }

    /**
     * Counts classes rather than names. Obsolete entries whose class was missing are not included.
     */
    public static int size() {
        return ALL_PLUGINS.size();
    }
}
