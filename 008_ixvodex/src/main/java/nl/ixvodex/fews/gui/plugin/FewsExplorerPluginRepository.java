/*
 * Keeps a static registry that maps display configuration schema names and predefined display
 * names to explorer plugin classes, plus a default icon file name per plugin class. The static
 * initializer fills every map and set once, at class load, through three private registration
 * helpers; after that the public methods only read them. Map keys are lowercased so lookups ignore
 * case, while each value Box keeps the spelling as registered next to the class.
 * getDefaultIcon(descriptor, environment) resolves a task descriptor to a class, either by class
 * name or by the schema of its default display config file, and falls back to built-in icons when
 * that fails. Any duplicate registration throws IllegalStateException inside the static
 * initializer, so the class fails to initialize.
 */
package nl.ixvodex.fews.gui.plugin;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.swing.Icon;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.ExplorerTaskDescriptor;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.attribute.AttributePanel;
import nl.ixvodex.fews.gui.plugin.calibration.CalibrationDialog;
import nl.ixvodex.fews.gui.plugin.chartlayer.ChartLayer;
import nl.ixvodex.fews.gui.plugin.correlation.CorrelationDialog;
import nl.ixvodex.fews.gui.plugin.custom.graphicsgenerator.EnsembleProductGeneration;
import nl.ixvodex.fews.gui.plugin.displaythumbnails.ThumbnailsDialog;
import nl.ixvodex.fews.gui.plugin.event.ArchiveModulePanel;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastDialog;
import nl.ixvodex.fews.gui.plugin.forecast.TopologyPanel;
import nl.ixvodex.fews.gui.plugin.forecastmixer.ForecastMixer;
import nl.ixvodex.fews.gui.plugin.grid.GridDisplay;
import nl.ixvodex.fews.gui.plugin.information.ForecasterAidDocumentPanel;
import nl.ixvodex.fews.gui.plugin.information.ForecasterAidSelectionPanel;
import nl.ixvodex.fews.gui.plugin.kflows.KFlows;
import nl.ixvodex.fews.gui.plugin.logger.SegmentSelectionLoggerPanel;
import nl.ixvodex.fews.gui.plugin.lookupscenario.LookUpWhatIfScenarioDialog;
import nl.ixvodex.fews.gui.plugin.manualforecast.ManualForecastDialog;
import nl.ixvodex.fews.gui.plugin.map.MapDisplay;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.gui.plugin.moduleruntabledisplay.ModuleRunTableDisplay;
import nl.ixvodex.fews.gui.plugin.product.ForecastProductInfoPanel;
import nl.ixvodex.fews.gui.plugin.prtf.PrtfDialog;
import nl.ixvodex.fews.gui.plugin.runinfo.RunInfoPanel;
import nl.ixvodex.fews.gui.plugin.samples.SamplesPanel;
import nl.ixvodex.fews.gui.plugin.scada.ScadaDisplay;
import nl.ixvodex.fews.gui.plugin.scenario.WhatIfScenarioDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelectionDialog;
import nl.ixvodex.fews.gui.plugin.selection.WorkflowStateSelectionDialog;
import nl.ixvodex.fews.gui.plugin.singletaskdispatcher.SingleTaskDispatcher;
import nl.ixvodex.fews.gui.plugin.slide.SlideDisplay;
import nl.ixvodex.fews.gui.plugin.systemmonitor.BulletinBoardPanel;
import nl.ixvodex.fews.gui.plugin.systemmonitor.BulletinBoardPanelPlus;
import nl.ixvodex.fews.gui.plugin.systemmonitor.ForecasterNotesPanel;
import nl.ixvodex.fews.gui.plugin.systemmonitor.SystemMonitorDialog;
import nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay.TabularConfigFilesDisplay;
import nl.ixvodex.fews.gui.plugin.taiwansensornet.SensorNetPlugin;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.thresholdeventsviewer.ThresholdEventsTableViewer;
import nl.ixvodex.fews.gui.plugin.thresholdoverview.ThresholdOverviewDisplay;
import nl.ixvodex.fews.gui.plugin.thresholdskillscore.ThresholdSkillScoreDisplay;
import nl.ixvodex.fews.gui.plugin.timeseries.DataEditorTimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.EditorTimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.IntervalStatisticsDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.PlotsTimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseriesbuttonspanels.TimeSeriesButtonsPanel;
import nl.ixvodex.fews.gui.plugin.timeseriestableviewer.TimeSeriesTableViewer;
import nl.ixvodex.fews.gui.plugin.trend.TrendDisplay;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.VerificationAnalysisDisplay;
import nl.ixvodex.fews.gui.plugin.watercoach.WaterCoachDisplay;
import nl.ixvodex.fews.gui.plugin.webbrowser.WebBrowserDisplay;
import nl.ixvodex.fews.gui.plugin.webservice.WebService;
import nl.ixvodex.fews.gui.plugin.workflownavigator.WorkflowNavigator;
import nl.ixvodex.fews.gui.pluginframework.CustomPluginFrame;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.IconUtils;

/**
 * Final with a private constructor: only static lookups are offered.
 */
public final class FewsExplorerPluginRepository {
    /**
     * Key is the lowercased schema name; the Box holds the schema name as registered (object0) and
     * the plugin class (object1), so getSchemaName can return the original spelling.
     */
    private static final ConcurrentMap<String, Box<String, Class<? extends FewsExplorerPlugin>>> CONFIG_PLUGINS = new ConcurrentHashMap<>();
    /**
     * Same layout as CONFIG_PLUGINS, keyed by the lowercased predefined display name instead of a
     * schema name.
     */
    private static final ConcurrentMap<String, Box<String, Class<? extends FewsExplorerPlugin>>> PREDEFINED_PLUGINS = new ConcurrentHashMap<>();

    /**
     * Shared by all three registration kinds; putIfAbsent keeps the first icon given for a class,
     * so a class registered twice keeps the icon from its earlier registration.
     */
    private static final ConcurrentHashMap<Class<? extends FewsExplorerPlugin>, String> DEFAULT_ICONS = new ConcurrentHashMap<>();
    /**
     * These three sets detect a class registered twice within one kind only; a class may sit in
     * more than one set, as SamplesPanel and ForecastDialog do in the config and predefined sets.
     * They are written only during static initialization.
     */
    private static final Set<Class<? extends FewsExplorerPlugin>> ALL_CONFIG_PLUGINS = new HashSet<>();
    private static final Set<Class<? extends FewsExplorerPlugin>> ALL_PREDEFINED_PLUGINS = new HashSet<>();
    private static final Set<Class<? extends FewsExplorerPlugin>> IGNORED_PLUGINS = new HashSet<>();

    static {
        // Each config plugin must implement ConfigFileConsumer and its schema name must pass the
        // "xsd" check, otherwise initialization fails.
        registerConfigPlugin("gridDisplay.xsd", GridDisplay.class, "spatial-display.png");
        registerConfigPlugin("lookupDisplay.xsd", LookUpWhatIfScenarioDialog.class, "whatif.png");
        registerConfigPlugin("manualForecastDisplay.xsd", ManualForecastDialog.class, "manual-forecast.png");
        // A null icon file adds no DEFAULT_ICONS entry, so KFlows gets FewsIcons.FEWS_SMALL from
        // the descriptor-based getDefaultIcon.
        registerConfigPlugin("objectiveAnalyzerDisplay.xsd", KFlows.class, null);
        registerConfigPlugin("prtfDisplay.xsd", PrtfDialog.class, null);
        registerConfigPlugin("runInfoPanel.xsd", RunInfoPanel.class, "manual-forecast-white.png");

        registerConfigPlugin("timeSeriesButtonsPanels.xsd", TimeSeriesButtonsPanel.class, "buttons-panel-w.png");
        registerConfigPlugin("scadaDisplay.xsd", ScadaDisplay.class, "schematic-status-display.png");
        registerConfigPlugin("moduleRunTableDisplay.xsd", ModuleRunTableDisplay.class, "tabular-config-files.png");
        registerConfigPlugin("whatIfScenarioEditor.xsd", ScenarioEditorDialog.class, "whatif.png");
        registerConfigPlugin("taskRunDialog.xsd", TaskRunDialogFewsExplorerPlugin.class, "manual-forecast.png");
        registerConfigPlugin("systemMonitorDisplay.xsd", SystemMonitorDialog.class, "system-monitor.png");
        registerConfigPlugin("thresholdOverviewDisplay.xsd", ThresholdOverviewDisplay.class, "threshold-display.png");
        registerConfigPlugin("thresholdEventsDisplay.xsd", ThresholdEventsTableViewer.class, "threshold-display.png");
        registerConfigPlugin("thresholdSkillScoreDisplay.xsd", ThresholdSkillScoreDisplay.class, "threshold-display.png");
        registerConfigPlugin("trendDisplay.xsd", TrendDisplay.class, null);
        registerConfigPlugin("webService.xsd", WebService.class, null);
        registerConfigPlugin("whatIfScenarioFilters.xsd", WhatIfScenarioDialog.class, "whatif.png");
        registerConfigPlugin("modifierDisplay.xsd", ModifiersPanel.class, "modifiers.png");
        registerConfigPlugin("forecasterNotesDisplay.xsd", BulletinBoardPanelPlus.class, "forecast-notes-white.png");
        registerConfigPlugin("archiveModuleDisplay.xsd", ArchiveModulePanel.class, "archive-display.png");
        registerConfigPlugin("waterCoachDisplay.xsd", WaterCoachDisplay.class, "water-coach-white.png");
        registerConfigPlugin("forecastManagement.xsd", ForecastDialog.class, "forecast-manager.png");
        registerConfigPlugin("forecasterAidSelectionPanel.xsd", ForecasterAidSelectionPanel.class, "documents-w.png");
        registerConfigPlugin("forecastMixer.xsd", ForecastMixer.class, "forecast-mixer.png");
        registerConfigPlugin("verificationAnalysisDisplay.xsd", VerificationAnalysisDisplay.class, "vat-display.png");

        // SamplesPanel is registered here and again as the "sample viewer" predefined plugin; both
        // use the same icon file.
        registerConfigPlugin("sampleDisplay.xsd", SamplesPanel.class, "sample.png");

        // predefined
        registerPredefinedPlugin("time series dialog", EditorTimeSeriesDialog.class, "time-series-dialog.png");
        registerPredefinedPlugin("time series lister", TimeSeriesTableViewer.class, "database-lister.png");
        registerPredefinedPlugin("tabular config files display", TabularConfigFilesDisplay.class, "tabular-config-files.png");
        // Allowed despite the earlier config registration because ALL_PREDEFINED_PLUGINS is
        // checked separately; the icon entry from the config registration stays in place.
        registerPredefinedPlugin("sample viewer", SamplesPanel.class, "sample.png");
        registerPredefinedPlugin("plot overview", ThumbnailsDialog.class, "plot-overview.png");
        registerPredefinedPlugin("documents", ForecasterAidDocumentPanel.class, "documents-w.png");
        registerPredefinedPlugin("topology tree", SegmentSelectionDialog.class, "manual-forecast-white.png");
        registerPredefinedPlugin("topology diagram", TopologyPanel.class, "interactive-forecast.png");
        // ForecastDialog is also the config plugin for "forecastManagement.xsd", so it can be
        // reached by either lookup.
        registerPredefinedPlugin("forecast management", ForecastDialog.class, "forecast-manager.png");
        registerPredefinedPlugin("workflow navigator", WorkflowNavigator.class, "workflow-navigator.png");
        registerPredefinedPlugin("attribute filter", AttributePanel.class, "filter-white.png");
        registerPredefinedPlugin("interval statistics", IntervalStatisticsDialog.class, "interval-statistics.png");
        registerPredefinedPlugin("web browser", WebBrowserDisplay.class, "webbrowser-display.png");
        registerPredefinedPlugin("forecast product info", ForecastProductInfoPanel.class, "product-info.png");


        // Ignored classes get no lookup entry, but they still count in size() and can still carry
        // a default icon.
        ignore(BulletinBoardPanel.class, "forecast-notes-white.png");
        ignore(CalibrationDialog.class, null);
        ignore(ChartLayer.class, null);
        ignore(CorrelationDialog.class, "correlation-display.png");
        ignore(CustomPluginFrame.class, null);
        ignore(DataEditorTimeSeriesDialog.class, "time-series-dialog.png");
        ignore(EnsembleProductGeneration.class, null);
        ignore(FewsExplorerPluginFrame.class, null);
        ignore(ForecasterNotesPanel.class, "forecast-notes-white.png");
        ignore(MapDisplay.class, "map-display.png");
        ignore(PlotsTimeSeriesDialog.class, "time-series-dialog.png");
        ignore(SegmentSelectionLoggerPanel.class, null);
        ignore(SensorNetPlugin.class, null);
        ignore(SingleTaskDispatcher.class, null);
        ignore(SlideDisplay.class, null);
        ignore(TimeSeriesDialog.class, "time-series-dialog.png");
        ignore(WorkflowStateSelectionDialog.class, "manual-forecast.png");


    }

    private FewsExplorerPluginRepository() {
    }

    /**
     * Adds one config plugin: first the argument checks, then the duplicate class check, then the
     * case-insensitive schema entry, then the optional icon.
     */
    private static void registerConfigPlugin(final String schemaName, final Class<? extends FewsExplorerPlugin> pluginClass,
                                             final String iconFile) {
        // Rejects a null schema name or one that fails the endsWith check with "xsd", then
        // requires the class to implement ConfigFileConsumer.
        Arguments.require.notNullAnd(String::endsWith, "xsd", schemaName)
                .isTrue(ConfigFileConsumer.class.isAssignableFrom(pluginClass));
        // Set.add returns false when the class is already present, which makes a second
        // registration of the same class throw.
        if (!ALL_CONFIG_PLUGINS.add(pluginClass))
            throw new IllegalStateException(pluginClass + " already registered");

        // Lowercasing the key makes "GridDisplay.XSD" collide with "gridDisplay.xsd", so schema
        // names that differ only in case are treated as duplicates.
        if (CONFIG_PLUGINS.putIfAbsent(schemaName.toLowerCase(), new Box<>(schemaName, pluginClass)) != null)
            throw new IllegalStateException("Display for  " + schemaName + " already registered");
        if (iconFile != null)
            DEFAULT_ICONS.putIfAbsent(pluginClass, iconFile);
    }

    /**
     * Mirrors registerConfigPlugin for named predefined displays, without the schema or
     * ConfigFileConsumer checks.
     */
    private static void registerPredefinedPlugin(final String displayConfigName, final Class<? extends FewsExplorerPlugin> pluginClass,
                                                 final String iconFile) {
        if (!ALL_PREDEFINED_PLUGINS.add(pluginClass))
            throw new IllegalStateException(pluginClass + " already registered");

        // The name is lowercased for the key, so getPredefinedPlugin("Web Browser") finds the "web
        // browser" entry.
        if (PREDEFINED_PLUGINS.putIfAbsent(displayConfigName.toLowerCase(), new Box<>(displayConfigName, pluginClass)) != null)
            throw new IllegalStateException("Display for  " + displayConfigName + " already registered");
        if (iconFile != null)
            DEFAULT_ICONS.putIfAbsent(pluginClass, iconFile);
    }



    /**
     * Records a class that has no lookup name, only for counting and icons; listing it twice
     * throws.
     */
    private static void ignore(final Class<? extends FewsExplorerPlugin> pluginClass, final String iconFile) {
        if (!IGNORED_PLUGINS.add(pluginClass))
            throw new IllegalStateException(pluginClass + " already registered");
        if (iconFile != null)
            DEFAULT_ICONS.putIfAbsent(pluginClass, iconFile);
    }

    /**
     * Lowercases the requested name before the map lookup, so "GRIDDISPLAY.XSD" returns
     * GridDisplay.class. An unknown name throws IllegalArgumentException with the lowercased name,
     * and a null name throws NullPointerException from toLowerCase.
     */
    public static Class<? extends FewsExplorerPlugin> getConfigPlugin(String displayConfigName) {
        Box<String, Class<? extends FewsExplorerPlugin>> box = CONFIG_PLUGINS.get(displayConfigName.toLowerCase());
        if (box == null)
            throw new IllegalArgumentException("Could not find plugin " + displayConfigName.toLowerCase());

        return box.getObject1();
    }

    /**
     * Case-insensitive lookup of a predefined display, such as "Topology Tree" giving
     * SegmentSelectionDialog.class; an unknown name throws IllegalArgumentException.
     */
    public static Class<? extends FewsExplorerPlugin> getPredefinedPlugin(String displayConfigName) {
        Box<String, Class<? extends FewsExplorerPlugin>> box = PREDEFINED_PLUGINS.get(displayConfigName.toLowerCase());
        if (box == null)
            throw new IllegalArgumentException("Could not find plugin " + displayConfigName.toLowerCase());

        return box.getObject1();
    }

    /**
     * Reverse lookup by a linear scan comparing class identity. Since each class is registered as
     * a config plugin at most once, at most one entry matches; for example GridDisplay.class gives
     * "gridDisplay.xsd" in its registered case. Predefined-only and ignored classes give null.
     */
    public static String getSchemaName(Class<? extends FewsExplorerPlugin> pluginClass) {
        for (Map.Entry<String, Box<String, Class<? extends FewsExplorerPlugin>>> entry : CONFIG_PLUGINS.entrySet()) {
            Box<String, Class<? extends FewsExplorerPlugin>> box = entry.getValue();
            if (box.getObject1() == pluginClass)
                return box.getObject0();
        }
        return null;
    }

    /**
     * Counts distinct classes across all three sets by building a fresh union on each call, so a
     * class registered in two sets, such as SamplesPanel, counts once.
     */
    public static int size() {
        Set<Class<? extends FewsExplorerPlugin>> set = new HashSet<>();
        set.addAll(ALL_CONFIG_PLUGINS);
        set.addAll(ALL_PREDEFINED_PLUGINS);
        set.addAll(IGNORED_PLUGINS);
        return set.size();
    }

    /**
     * Returns null when no icon file was registered for the class; otherwise passes this class,
     * the folder name "icons" and the file name to IconUtils.getIcon.
     */
    public static Icon getDefaultIcon(Class<? extends FewsExplorerPlugin> pluginClass) {
        String iconFileName = DEFAULT_ICONS.get(pluginClass);
        return iconFileName == null ? null : IconUtils.getIcon(FewsExplorerPluginRepository.class, "icons", iconFileName);
    }
    /**
     * Never returns null from its own checks. An unresolved class gives FewsIcons.REPORT when the
     * descriptor has a URL and FewsIcons.FEWS_SMALL otherwise; a resolved class with no registered
     * icon also gives FEWS_SMALL.
     */
    public static Icon getDefaultIcon(ExplorerTaskDescriptor descriptor, FewsEnvironment fewsEnvironment) {
        Class<? extends FewsExplorerPlugin> pluginClass = getClass(descriptor, fewsEnvironment);
        if (pluginClass == null)
            return descriptor.getUrl() != null ? FewsIcons.REPORT : FewsIcons.FEWS_SMALL;
        Icon icon = FewsExplorerPluginRepository.getDefaultIcon(pluginClass);
        return icon == null ? FewsIcons.FEWS_SMALL : icon;
    }

    /**
     * An explicit class name takes precedence over the display config file name; with neither set
     * the result is null.
     */
    private static Class<? extends FewsExplorerPlugin> getClass(ExplorerTaskDescriptor descriptor, FewsEnvironment fewsEnvironment) {
        try {
            // The cast is unchecked, so a loaded class that is not a FewsExplorerPlugin is not
            // rejected here.
            return descriptor.getClassName() != null ?
                    (Class<? extends FewsExplorerPlugin>) Class.forName(descriptor.getClassName()) :
                    descriptor.getDisplayConfigFileName() == null ?
                            null :
                            getPluginClass(fewsEnvironment, descriptor.getDisplayConfigFileName());
        }
        catch (Exception e) {
            // Any failure, such as an unknown class name or the IllegalArgumentException from
            // getConfigPlugin for an unregistered schema, becomes null, so the icon lookup falls
            // back instead of throwing.
            return null;
        }
    }

    private static Class<? extends FewsExplorerPlugin> getPluginClass(FewsEnvironment fewsEnvironment, String displayConfigFileName) {
        // Finds the default display config file with this name in the data store and looks up its
        // schema name in CONFIG_PLUGINS; a missing file gives null, while an unregistered schema
        // throws, and getClass turns that into null.
        ConfigFile configFile = fewsEnvironment.getDataStore().getConfig().getDisplayConfigFiles().getDefaults().get(displayConfigFileName);
        return configFile == null ? null : FewsExplorerPluginRepository.getConfigPlugin(configFile.getSchemaName());
    }

}
