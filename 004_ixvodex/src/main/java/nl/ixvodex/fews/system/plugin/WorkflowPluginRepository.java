/*
 * Maps workflow module names, mostly XSD file names, to the WorkflowPlugin classes that implement
 * them, and fills every table once in the static initializer when the class loads. register stores
 * a class under a name, marks it as XSD-backed when the name ends in ".xsd", and can attach a
 * message format to the class. registerObsolete and ignore load classes from a name string and
 * skip them quietly when the class is not on the classpath. A class or a name given twice throws
 * IllegalStateException and fails class initialization, so after loading the public methods only
 * read the tables.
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
import nl.ixvodex.fews.system.plugin.correlation.CorrelationController;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesExport;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImport;
import nl.ixvodex.fews.system.plugin.errormodel.ErrorModel;
import nl.ixvodex.fews.system.plugin.externalconfigtables.ExternalConfigTablesUpdate;
import nl.ixvodex.fews.system.plugin.externaltablesmirrorupdate.ExternalTablesMirrorUpdate;
import nl.ixvodex.fews.system.plugin.floodperiods.FloodPeriodsModule;
import nl.ixvodex.fews.system.plugin.forecastlength.ForecastLengthEstimator;
import nl.ixvodex.fews.system.plugin.generaladapter.GeneralAdapter;
import nl.ixvodex.fews.system.plugin.interpolation.InterpolationController;
import nl.ixvodex.fews.system.plugin.performanceindicator.PerformanceIndicatorController;
import nl.ixvodex.fews.system.plugin.report.ReportController;
import nl.ixvodex.fews.system.plugin.report.reportExport.ReportExportController;
import nl.ixvodex.fews.system.plugin.scenario.ScenarioController;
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
     * Module name to plugin class, read by get and getLatestSupportedFewsVersionInfo; the
     * putIfAbsent check in register keeps each name bound to exactly one class.
     */
    private static final ConcurrentMap<String, Class<? extends WorkflowPlugin>> PLUGINS =
            new ConcurrentHashMap<>();
    /**
     * Every class passed to register or ignore, under any name or none; the add check rejects a
     * class seen a second time, and size() reports how many entries it holds.
     */
    private static final Set<Class<? extends WorkflowPlugin>> ALL_PLUGINS =
            new HashSet<>();//to ensure unique class plugins
    /**
     * Classes registered under a name ending in ".xsd"; the three registrations with plain-text
     * names near the end of the static block are left out, so hasXsd is false for them.
     */
    private static final Set<Class<? extends WorkflowPlugin>> XSD_PLUGINS =
            new HashSet<>();

    /**
     * Message format per plugin class, present only when register got a non-null format; each
     * stored string holds one %s that getLatestSupportedFewsVersionInfo returns unfilled.
     */
    private static final ConcurrentHashMap<Class<? extends WorkflowPlugin>, String> LATEST_SUPPORTED_FEWS_VERSION_INFO = new ConcurrentHashMap<>();

    static {
        // These tables are written only here, during class initialization, which the JVM finishes
        // before other threads can use the class; an exception thrown by a duplicate turns into
        // ExceptionInInitializerError, and every later use of the class then fails.
        register("exportArchiveModule.xsd", ArchiveExportModule.class, null);
        register("importArchiveModule.xsd", ArchiveImportModule.class, null);
        register("configUpdateScriptConfig.xsd", ConfigUpdateScript.class, null);

        register("correlationSets.xsd", CorrelationController.class, "%s is obsolete and not supported anymore in Fews version 2023.01");
        // The class is given as a string so that this file still compiles and loads when that
        // class is absent; in that case no name is registered for it.
        registerObsolete("decisionModule.xsd", "nl.ixvodex.fews.system.plugin.decisionmodule.DecisionModule", null);
        registerObsolete("archiveRun.xsd", "nl.ixvodex.fews.system.plugin.archive.DeprecatedArchiver", "%s is obsolete and no longer supported since 2017.02");
        register("errorModelSets.xsd", ErrorModel.class, null);
        register("forecastLengthEstimator.xsd", ForecastLengthEstimator.class, null);
        register("generalAdapterRun.xsd", GeneralAdapter.class, null);
        register("importAmalgamate.xsd", ImportAmalgamate.class, null);

        register("interpolationSets.xsd", InterpolationController.class, "%s is obsolete and not supported anymore in Fews version 2023.01");
        registerObsolete("lookupSets.xsd", "nl.ixvodex.fews.system.plugin.lookup.LookUpController", "%s is obsolete and not supported anymore in Fews version 2023.01");
        register("massBalance.xsd", MassBalance.class, null);
        registerObsolete("pcrTransformationSets.xsd", "nl.ixvodex.fews.system.plugin.transformation.PcrTransformationController", null);
        register("performanceIndicatorSets.xsd", PerformanceIndicatorController.class, "%s is obsolete and not supported anymore in Fews version 2024.01");
        registerObsolete("rdbmsExport.xsd", "nl.ixvodex.fews.system.plugin.rdbmsexport.RdbmsExport", null);
        // The cast through the raw Class type makes the compiler accept ReportController.class as
        // a Class<? extends WorkflowPlugin>; it is unchecked, so nothing tests the type at
        // runtime.
        register("reports.xsd", (Class<? extends WorkflowPlugin>) (Class) ReportController.class, null);
        register("reportExport.xsd", ReportExportController.class, null);
        register("supportStationSets.xsd", SupportStationController.class, null);
        register("secondaryValidation.xsd", SecondaryValidation.class, null);
        register("systemMetrics.xsd", SystemMetrics.class, null);

        register("scenarios.xsd", ScenarioController.class, null);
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

        // These names have no ".xsd" suffix, so get finds the classes but hasXsd returns false for
        // them.
        register("threshold event crossing", ThresholdEventCrossingModule.class, null);
        register("external config tables update", ExternalConfigTablesUpdate.class, null);
        register("time series status snap shot update", TimeSeriesStatusSnapshotUpdate.class, null);
        // Known plugin classes that are counted but not registered under a name.
        ignore("nl.ixvodex.fews.system.plugin.archive.ConfigurationArchiver");
        ignore("nl.ixvodex.fews.system.plugin.archive.LogEntriesArchiver");
        ignore("nl.ixvodex.fews.system.plugin.archive.ForecastArchiver");
        ignore("nl.ixvodex.fews.system.plugin.archive.ThresholdEventsArchiver");
        ignore("nl.ixvodex.fews.system.plugin.archive.TimeSeriesArchiver");
        ignore("nl.ixvodex.fews.system.plugin.archive.ArchiveImportWorkflowPlugin");
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private WorkflowPluginRepository() {}

    /**
     * Class.forName loads and initializes the named class; ClassNotFoundException is absorbed with
     * a debug message, so the class is left out of every table and size() is one lower, while a
     * duplicate still throws from register.
     */
    private static void registerObsolete(String xsdName, String className, @Nullable String messageFormat) {
        try {
            register(xsdName, (Class<? extends WorkflowPlugin>) Class.forName(className), messageFormat);
        } catch (ClassNotFoundException e) {
            if (log.isDebugEnabled()) {
                log.debug("missing %s", className);
            }
        }
    }

    /**
     * Checks the class first, then records the XSD flag, then claims the name; a name clash throws
     * after the class has entered the two sets, but the throw aborts class initialization, so that
     * state is never read.
     */
    private static void register(String xsdName, Class<? extends WorkflowPlugin> pluginClass, @Nullable String messageFormat) {
        if (!ALL_PLUGINS.add(pluginClass)) {
            throw new IllegalStateException(pluginClass + " already registered");
        }
        if (xsdName.endsWith(".xsd")) {
            XSD_PLUGINS.add(pluginClass);
        }
        // putIfAbsent returns the class already bound to the name, so a non-null result means the
        // name was taken.
        Class<?> prevVal = PLUGINS.putIfAbsent(xsdName, pluginClass);
        if (prevVal != null) {
            throw new IllegalStateException("Workflow plugin for  " + xsdName + " already registered");
        }
        if (messageFormat != null) {
            LATEST_SUPPORTED_FEWS_VERSION_INFO.putIfAbsent(pluginClass, messageFormat);
        }
    }

    /**
     * Same lookup-and-skip handling as registerObsolete, but the class is only counted, never
     * bound to a name.
     */
    private static void ignore(String className) {
        try {
            ignore((Class<? extends WorkflowPlugin>) Class.forName(className));
        } catch (ClassNotFoundException e) {
            if (log.isDebugEnabled()) {
                log.debug("missing %s", className);
            }
        }
    }

    /**
     * Adds the class to ALL_PLUGINS only: get never returns it and hasXsd is false, yet size()
     * includes it, and a later register of the same class would throw.
     */
    private static void ignore(Class<? extends WorkflowPlugin> pluginClass) {
        if (!ALL_PLUGINS.add(pluginClass)) {
            throw new IllegalStateException(pluginClass + " already registered");
        }
    }

    /**
     * Returns null for an unknown name, including names whose class was skipped because
     * registerObsolete could not load it.
     */
    public static Class<? extends WorkflowPlugin> get(String moduleId) {
        return PLUGINS.get(moduleId);
    }

    /**
     * An unknown name gives "", while a known plugin without a format gives null from the map; for
     * example "errorModelSets.xsd" yields null and "correlationSets.xsd" yields its format string.
     */
    public static String getLatestSupportedFewsVersionInfo(String moduleName) {
        Class<? extends WorkflowPlugin> plugin = PLUGINS.get(moduleName);
        if (plugin == null) {
            return "";
        }
        return LATEST_SUPPORTED_FEWS_VERSION_INFO.get(plugin);
    }

    public static boolean hasXsd(Class<? extends WorkflowPlugin> type) {
        return XSD_PLUGINS.contains(type);
    }

    /**
     * Counts classes, not names: registered plus ignored classes that were actually loaded.
     */
    public static int size() {
        return ALL_PLUGINS.size();
    }
}
