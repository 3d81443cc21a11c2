/*
 * Maps workflow configuration keys, mostly schema file names, to the plugin classes that run them;
 * the static initializer fills every table once when the class loads. Classes that may be absent
 * from the classpath are looked up by name and skipped when missing. Other classes are reserved
 * without a key so they cannot be registered twice. After initialization the tables are only read
 * through the public lookups, and class initialization publishes them to all threads.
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
import nl.ixvodex.fews.system.plugin.configupdatescript.ConfigUpdateScript;
import nl.ixvodex.fews.system.plugin.contentupdatechecker.ContentUpdateChecker;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesExport;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImport;
import nl.ixvodex.fews.system.plugin.errormodel.ErrorModel;
import nl.ixvodex.fews.system.plugin.externalconfigtables.ExternalConfigTablesUpdate;
import nl.ixvodex.fews.system.plugin.externaltablesmirrorupdate.ExternalTablesMirrorUpdate;
import nl.ixvodex.fews.system.plugin.floodperiods.FloodPeriodsModule;
import nl.ixvodex.fews.system.plugin.forecastlength.ForecastLengthEstimator;
import nl.ixvodex.fews.system.plugin.generaladapter.GeneralAdapter;
import nl.ixvodex.fews.system.plugin.report.ReportController;
import nl.ixvodex.fews.system.plugin.report.reportExport.ReportExportController;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidation;
import nl.ixvodex.fews.system.plugin.supportStations.SupportStationController;
import nl.ixvodex.fews.system.plugin.systemmetrics.SystemMetrics;
import nl.ixvodex.fews.system.plugin.threshold.ThresholdEventCrossingModule;
import nl.ixvodex.fews.system.plugin.thresholdexport.ThresholdExport;
import nl.ixvodex.fews.system.plugin.timeseriesstatussnapshot.TimeSeriesStatusSnapshotUpdate;
import nl.ixvodex.fews.system.plugin.transformationmodule.TransformationModule;
import nl.ixvodex.fews.system.plugin.workflowlooprunner.WorkflowLoopRunner;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class WorkflowPluginRepository {
    private static final Logger log = LogManager.getLogger();
    /**
     * Key to plugin class; each key maps to exactly one class.
     */
    private static final ConcurrentMap<String, Class<? extends WorkflowPlugin>> PLUGINS = new ConcurrentHashMap<String, Class<? extends WorkflowPlugin>>();
    /**
     * Every class that has been registered or ignored, used to reject a class appearing twice and
     * counted by size().
     */
    private static final Set<Class<? extends WorkflowPlugin>> ALL_PLUGINS = new HashSet<Class<? extends WorkflowPlugin>>();
    /**
     * Classes registered under a key ending in ".xsd"; hasXsd() reads it.
     */
    private static final Set<Class<? extends WorkflowPlugin>> XSD_PLUGINS = new HashSet<Class<? extends WorkflowPlugin>>();
    /**
     * Optional message per class, stored only when register() receives a non-null versionInfo;
     * messages contain a %s placeholder.
     */
    private static final ConcurrentHashMap<Class<? extends WorkflowPlugin>, String> LATEST_SUPPORTED_FEWS_VERSION_INFO = new ConcurrentHashMap<Class<? extends WorkflowPlugin>, String>();

    static {
        register("exportArchiveModule.xsd", ArchiveExportModule.class, null);
        register("importArchiveModule.xsd", ArchiveImportModule.class, null);
        register("configUpdateScriptConfig.xsd", ConfigUpdateScript.class, null);
        // Registered only if the named class can be loaded, so a build without it simply lacks
        // this key.
        registerObsolete("correlationSets.xsd", "nl.ixvodex.fews.system.plugin.correlation.CorrelationController", "%s is obsolete and not supported anymore in Fews version 2023.01");
        registerObsolete("decisionModule.xsd", "nl.ixvodex.fews.system.plugin.decisionmodule.DecisionModule", null);
        registerObsolete("archiveRun.xsd", "nl.ixvodex.fews.system.plugin.archive.DeprecatedArchiver", "%s is obsolete and no longer supported since 2017.02");
        register("errorModelSets.xsd", ErrorModel.class, null);
        register("forecastLengthEstimator.xsd", ForecastLengthEstimator.class, null);
        register("generalAdapterRun.xsd", GeneralAdapter.class, null);
        register("importAmalgamate.xsd", ImportAmalgamate.class, null);
        registerObsolete("interpolationSets.xsd", "nl.ixvodex.fews.system.plugin.interpolation.InterpolationController", "%s is obsolete and not supported anymore in Fews version 2023.01");
        registerObsolete("lookupSets.xsd", "nl.ixvodex.fews.system.plugin.lookup.LookUpController", "%s is obsolete and not supported anymore in Fews version 2023.01");
        register("massBalance.xsd", MassBalance.class, null);
        registerObsolete("pcrTransformationSets.xsd", "nl.ixvodex.fews.system.plugin.transformation.PcrTransformationController", null);
        registerObsolete("performanceIndicatorSets.xsd", "nl.ixvodex.fews.system.plugin.performanceindicator.PerformanceIndicatorController", "%s is obsolete and not supported anymore in Fews version 2024.01");
        registerObsolete("rdbmsExport.xsd", "nl.ixvodex.fews.system.plugin.rdbmsexport.RdbmsExport", null);
        register("reports.xsd", ReportController.class, null);
        register("reportExport.xsd", ReportExportController.class, null);
        register("supportStationSets.xsd", SupportStationController.class, null);
        register("secondaryValidation.xsd", SecondaryValidation.class, null);
        register("systemMetrics.xsd", SystemMetrics.class, null);
        registerObsolete("scenarios.xsd", "nl.ixvodex.fews.system.plugin.scenario.ScenarioController", null);
        register("timeSeriesExportRun.xsd", TimeSeriesExport.class, null);
        register("timeSeriesImportRun.xsd", TimeSeriesImport.class, null);
        registerObsolete("transformationSets.xsd", "nl.ixvodex.fews.system.plugin.transformation.TransformationController", "%s is obsolete and not supported anymore in Fews version 2023.01");
        register("transformationModule.xsd", TransformationModule.class, null);
        register("workflowLoopRunner.xsd", WorkflowLoopRunner.class, null);
        register("contentUpdateChecker.xsd", ContentUpdateChecker.class, null);
        register("externalTablesMirrorUpdate.xsd", ExternalTablesMirrorUpdate.class, null);
        register("floodPeriodsModule.xsd", FloodPeriodsModule.class, null);
        register("thresholdExport.xsd", ThresholdExport.class, null);
        register("configUpdateModule.xsd", ConfigUpdateModule.class, null);
        // Keys without the ".xsd" suffix, such as this one, put the class into PLUGINS but not
        // into XSD_PLUGINS, so hasXsd() returns false for it.
        register("threshold event crossing", ThresholdEventCrossingModule.class, null);
        register("external config tables update", ExternalConfigTablesUpdate.class, null);
        register("time series status snap shot update", TimeSeriesStatusSnapshotUpdate.class, null);


        // These classes get no key, so get() never returns them, but they still count in size()
        // and cannot also be registered under a key.
        ignore("nl.ixvodex.fews.system.plugin.archive.ConfigurationArchiver");
        ignore("nl.ixvodex.fews.system.plugin.archive.LogEntriesArchiver");
        ignore("nl.ixvodex.fews.system.plugin.archive.ForecastArchiver");
        ignore("nl.ixvodex.fews.system.plugin.archive.ThresholdEventsArchiver");
        ignore("nl.ixvodex.fews.system.plugin.archive.TimeSeriesArchiver");
        ignore("nl.ixvodex.fews.system.plugin.archive.ArchiveImportWorkflowPlugin");


    }

    /**
     * Never instantiated; all state and lookups are static.
     */
    private WorkflowPluginRepository() {
    }

    /**
     * Resolves the class by name; a ClassNotFoundException only produces a debug log and leaves
     * every table unchanged. The cast is unchecked, so the loaded class is not verified to
     * implement WorkflowPlugin here.
     */
    private static void registerObsolete(String key, String klassName, @Nullable String versionInfo) {
        try {
            //noinspection unchecked
            register(key, (Class<? extends WorkflowPlugin>) Class.forName(klassName), versionInfo);
        } catch (ClassNotFoundException ignore) {
            if (log.isDebugEnabled()) log.debug("missing {}", klassName);
        }
    }

    /**
     * Registering the same class twice or the same key twice throws IllegalStateException, which
     * inside the static initializer makes the whole class fail to initialize.
     */
    private static void register(String key, Class<? extends WorkflowPlugin> klass, @Nullable String versionInfo) {
        // Checked before the key, so a class reused under a new key is rejected even though the
        // key itself is free.
        if (!ALL_PLUGINS.add(klass)) throw new IllegalStateException(klass + " already registered");
        // putIfAbsent keeps the first mapping; a non-null result means the key was taken.
        Class oldValue = PLUGINS.putIfAbsent(key, klass);
        // The suffix test runs before the duplicate-key check, so the class is marked as having a
        // schema even when the exception follows.
        if (key.endsWith(".xsd")) XSD_PLUGINS.add(klass);
        if (oldValue != null)
            throw new IllegalStateException("Workflow plugin for  " + key + " already registered");
        // A null versionInfo stores nothing, which is why lookups for most plugins return null.
        if (versionInfo != null) LATEST_SUPPORTED_FEWS_VERSION_INFO.putIfAbsent(klass, versionInfo);
    }

    /**
     * Same lookup-and-skip behaviour as registerObsolete(), but the class is only reserved, not
     * given a key.
     */
    private static void ignore(String klassName) {
        try {
            //noinspection unchecked
            ignore((Class<? extends WorkflowPlugin>) Class.forName(klassName));
        } catch (ClassNotFoundException ignore) {
            if (log.isDebugEnabled()) log.debug("missing {}", klassName);
        }
    }

    /**
     * Succeeds only for a class not yet in ALL_PLUGINS; otherwise throws like a duplicate
     * register().
     */
    private static void ignore(Class<? extends WorkflowPlugin> klass) {
        if (ALL_PLUGINS.add(klass)) return;
        throw new IllegalStateException(klass + " already registered");
    }

    /**
     * Returns null for an unknown key, including keys whose class could not be loaded.
     */
    public static Class<? extends WorkflowPlugin> get(String key) {
        return PLUGINS.get(key);
    }

    /**
     * Distinguishes three results: an unknown key yields an empty string, a known key without a
     * message yields null, and a key registered with a message yields that format string.
     */
    public static String getLatestSupportedFewsVersionInfo(String key) {
        final Class<? extends WorkflowPlugin> klass = PLUGINS.get(key);
        // For example, an unregistered key such as "foo.xsd" stops here with "".
        if (klass == null) return "";
        // For "generalAdapterRun.xsd" the class is found but no message was stored, so this
        // returns null.
        return LATEST_SUPPORTED_FEWS_VERSION_INFO.get(klass);
    }

    /**
     * True only for classes registered under an ".xsd" key; ignored classes and the keys without
     * that suffix give false.
     */
    public static boolean hasXsd(Class<? extends WorkflowPlugin> klass) {
        return XSD_PLUGINS.contains(klass);
    }

    /**
     * Counts classes, not keys: registered and ignored classes both count, while obsolete or
     * ignored names whose class was missing do not.
     */
    public static int size() {
        return ALL_PLUGINS.size();
    }
}
