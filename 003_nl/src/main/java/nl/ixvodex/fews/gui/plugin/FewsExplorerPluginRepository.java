/*
 * A static, never-instantiated registry of Explorer plugin classes, indexed by display config
 * schema file name and by predefined display name, plus a default icon file name and an optional
 * version note per class. The static initializer fills every map and set once when the class
 * loads, and every registration method throws IllegalStateException on a duplicate, so any clash
 * makes class initialization fail. Name lookups lower-case the given name before the map lookup.
 * The descriptor-based icon lookup resolves a class first from the task's class name, else from
 * the schema of its display config file, and then falls back to generic icons.
 */
package nl.ixvodex.fews.gui.plugin;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nullable;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.ExplorerTaskDescriptor;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.annotationsdisplay.AnnotationDisplay;
import nl.ixvodex.fews.gui.plugin.attribute.AttributePanel;
import nl.ixvodex.fews.gui.plugin.chartlayer.ChartLayer;
import nl.ixvodex.fews.gui.plugin.custom.graphicsgenerator.EnsembleProductGeneration;
import nl.ixvodex.fews.gui.plugin.displaythumbnails.ThumbnailsDialog;
import nl.ixvodex.fews.gui.plugin.doublemassdisplay.DoubleMassDisplay;
import nl.ixvodex.fews.gui.plugin.event.ArchiveModulePanel;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastDialog;
import nl.ixvodex.fews.gui.plugin.forecast.TopologyPanel;
import nl.ixvodex.fews.gui.plugin.forecastmixer.ForecastMixer;
import nl.ixvodex.fews.gui.plugin.grid.GridDisplay;
import nl.ixvodex.fews.gui.plugin.information.ForecasterAidDocumentPanel;
import nl.ixvodex.fews.gui.plugin.information.ForecasterAidSelectionPanel;
import nl.ixvodex.fews.gui.plugin.kflows.KFlows;
import nl.ixvodex.fews.gui.plugin.logger.SegmentSelectionLoggerPanel;
import nl.ixvodex.fews.gui.plugin.manualforecast.ManualForecastDialog;
import nl.ixvodex.fews.gui.plugin.map.MapDisplay;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.gui.plugin.moduleruntabledisplay.ModuleRunTableDisplay;
import nl.ixvodex.fews.gui.plugin.product.ForecastProductInfoPanel;
import nl.ixvodex.fews.gui.plugin.runinfo.RunInfoPanel;
import nl.ixvodex.fews.gui.plugin.samples.SamplesPanel;
import nl.ixvodex.fews.gui.plugin.scada.ScadaDisplay;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelectionDialog;
import nl.ixvodex.fews.gui.plugin.selection.WorkflowStateSelectionDialog;
import nl.ixvodex.fews.gui.plugin.singletaskdispatcher.SingleTaskDispatcher;
import nl.ixvodex.fews.gui.plugin.slide.SlideDisplay;
import nl.ixvodex.fews.gui.plugin.systemmonitor.BulletinBoardPanel;
import nl.ixvodex.fews.gui.plugin.systemmonitor.BulletinBoardPanelPlus;
import nl.ixvodex.fews.gui.plugin.systemmonitor.ForecasterNotesPanel;
import nl.ixvodex.fews.gui.plugin.systemmonitor.SystemMonitorDialog;
import nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay.TabularConfigFilesDisplay;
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
import nl.ixvodex.fews.gui.plugin.timeseriestabledisplay.TimeSeriesTableDisplay;
import nl.ixvodex.fews.gui.plugin.timeseriestableviewer.TimeSeriesTableViewer;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.VerificationAnalysisDisplay;
import nl.ixvodex.fews.gui.plugin.watercoach.WaterCoachDisplay;
import nl.ixvodex.fews.gui.plugin.webbrowser.WebBrowserDisplay;
import nl.ixvodex.fews.gui.plugin.workflownavigator.WorkflowNavigator;
import nl.ixvodex.fews.gui.pluginframework.CustomPluginFrame;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.IconUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FewsExplorerPluginRepository {

	/**
	 * Public icon file names; getIcon resolves names like these against the "icons" folder
	 * relative to this class.
	 */
	public static final String MAP = "map.png";
	public static final String DATA_VIEWER = "data-viewer-white.png";
	public static final String LOG = "log-panel-white.png";

	private static final Logger log = LogManager.getLogger();
	/**
	 * Keyed by the lower-cased schema file name; the Box keeps the name as registered (object0)
	 * and the plugin class (object1), so "gridDisplay.xsd" is stored under "griddisplay.xsd" but
	 * reported back as "gridDisplay.xsd".
	 */
	private static final ConcurrentMap<String, Box<String, Class<? extends FewsExplorerPlugin>>> CONFIG_PLUGINS = new ConcurrentHashMap<String, Box<String, Class<? extends FewsExplorerPlugin>>>();
	/**
	 * Same layout as CONFIG_PLUGINS, but keyed by lower-cased display names such as "time series
	 * dialog".
	 */
	private static final ConcurrentMap<String, Box<String, Class<? extends FewsExplorerPlugin>>> PREDEFINED_PLUGINS = new ConcurrentHashMap<String, Box<String, Class<? extends FewsExplorerPlugin>>>();
	/**
	 * Class to icon file name; every writer uses putIfAbsent, so the first registration of a class
	 * decides its icon.
	 */
	private static final ConcurrentHashMap<Class<? extends FewsExplorerPlugin>, String> DEFAULT_ICONS = new ConcurrentHashMap<Class<? extends FewsExplorerPlugin>, String>();
	/**
	 * Optional note per class whose text holds a %s placeholder; only a few registrations supply
	 * one.
	 */
	private static final ConcurrentHashMap<Class<? extends FewsExplorerPlugin>, String> LATEST_SUPPORTED_FEWS_VERSION_INFO = new ConcurrentHashMap<Class<? extends FewsExplorerPlugin>, String>();
	/**
	 * Duplicate guards for config registrations; kept apart from the predefined and ignored sets
	 * so one class may appear in more than one of them. These plain HashSets are written only from
	 * the static initializer.
	 */
	private static final Set<Class<? extends FewsExplorerPlugin>> ALL_CONFIG_PLUGINS = new HashSet<Class<? extends FewsExplorerPlugin>>();
	private static final Set<Class<? extends FewsExplorerPlugin>> ALL_PREDEFINED_PLUGINS = new HashSet<Class<? extends FewsExplorerPlugin>>();
	/**
	 * Classes that are known (counted by size, given icons and notes) but not reachable through
	 * either name map.
	 */
	private static final Set<Class<? extends FewsExplorerPlugin>> IGNORED_PLUGINS = new HashSet<Class<? extends FewsExplorerPlugin>>();

	/**
	 * All members are static; no instances are needed.
	 */
	private FewsExplorerPluginRepository() {
	}

	/**
	 * Returns null when no icon name was registered for the class; otherwise the icon is loaded
	 * from the "icons" folder.
	 */
	public static Icon getDefaultIcon(final Class<? extends FewsExplorerPlugin> displayClass) {
		String name = DEFAULT_ICONS.get(displayClass);
		return name == null ? null : IconUtils.getIcon(FewsExplorerPluginRepository.class, "icons", name);
	}

	/**
	 * Fallback chain: an unresolved class gives "report.png" when the descriptor has a URL, else
	 * "fews_small.png"; a resolved class with no registered icon also gives "fews_small.png".
	 */
	public static Icon getDefaultIcon(final ExplorerTaskDescriptor descriptor, final FewsEnvironment fewsEnvironment) {
		Class<? extends FewsExplorerPlugin> displayClass = getClass(descriptor, fewsEnvironment);
		if (displayClass == null) {
			return FewsIcons.getIcon(descriptor.getUrl() != null ? "report.png" : "fews_small.png");
		} else {
			Icon defaultIcon = getDefaultIcon(displayClass);
			if (defaultIcon == null) {
				return FewsIcons.getIcon("fews_small.png");
			} else {
				return defaultIcon;
			}
		}
	}

	public static ImageIcon getIcon(final String name) {
		return IconUtils.getIcon(FewsExplorerPluginRepository.class, "icons", name);
	}

	/**
	 * Linear scan by reference identity over config plugins only, returning the schema name in its
	 * registered case; a class registered only as predefined or ignored yields null.
	 */
	public static String getSchemaName(Class<? extends FewsExplorerPlugin> displayClass) {
		for (Map.Entry<String, Box<String, Class<? extends FewsExplorerPlugin>>> entry : CONFIG_PLUGINS.entrySet()) {
			Box<String, Class<? extends FewsExplorerPlugin>> entryValues = entry.getValue();
			Class<? extends FewsExplorerPlugin> object1 = entryValues.getObject1();
			if (object1 == displayClass) {
				return entryValues.getObject0();
			}
		}
		return null;
	}

	/**
	 * Unlike getConfigPlugin, an unknown schema gives null here instead of an exception; a null
	 * schemaName still throws NullPointerException from toLowerCase.
	 */
	public static Class<? extends FewsExplorerPlugin> getClassForSchemaName(String schemaName) {
		Box<String, Class<? extends FewsExplorerPlugin>> box = CONFIG_PLUGINS.get(schemaName.toLowerCase());
		if (box == null) {
			return null;
		}
		return box.getObject1();
	}

	/**
	 * An explicit class name wins over a display config file name; with neither set the result is
	 * null. The cast is unchecked, so a loaded class is not verified to be a plugin here.
	 */
	private static Class<? extends FewsExplorerPlugin> getClass(ExplorerTaskDescriptor task, FewsEnvironment environment) {
		try {
			if (task.getClassName() != null) {
				return (Class<? extends FewsExplorerPlugin>) Class.forName(task.getClassName());
			} else if (task.getDisplayConfigFileName() != null) {

				// The display config file is looked up by name among the default display config
				// files of the environment's data store.
				ConfigFile displayConfigFile = environment.getDataStore().getConfig().getDisplayConfigFiles().getDefaults().get(task.getDisplayConfigFileName());
				if (displayConfigFile == null) {
					return null;
				} else {
					// getConfigPlugin throws IllegalArgumentException for an unregistered schema;
					// the catch below turns that into null, as it does for a class name that
					// cannot be loaded.
					return getConfigPlugin(displayConfigFile.getSchemaName());
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Counts distinct classes across all three sets; SamplesPanel, registered both as config and
	 * as predefined plugin, counts once.
	 */
	public static int size() {
		Set<Class<? extends FewsExplorerPlugin>> clSet = new HashSet<Class<? extends FewsExplorerPlugin>>();
		clSet.addAll(ALL_CONFIG_PLUGINS);
		clSet.addAll(ALL_PREDEFINED_PLUGINS);
		clSet.addAll(IGNORED_PLUGINS);
		return clSet.size();
	}

	// Registers the plugin only when its class is still available on the classpath.
	private static void registerObsoleteConfigPlugin(String schemaName, String className, String icon, @Nullable String versionInfo) {
		// Only ClassNotFoundException is swallowed; a failed argument check or duplicate inside
		// registerConfigPlugin still propagates out of the static initializer.
		try {
			registerConfigPlugin(schemaName, (Class<? extends FewsExplorerPlugin>) Class.forName(className), icon, versionInfo);
		} catch (final ClassNotFoundException e) {
			if (log.isDebugEnabled()) {
				log.debug("missing {}", className);
			}
		}
	}

	/**
	 * Requires, through the Arguments helper, a non-null schema name ending in "xsd" and a class
	 * assignable to ConfigFileConsumer. Names collide case-insensitively, so "GridDisplay.xsd" and
	 * "griddisplay.xsd" cannot both be registered.
	 */
	private static void registerConfigPlugin(final String schemaName, final Class<? extends FewsExplorerPlugin> displayClass,
	                                         final String icon, @Nullable String versionInfo) {
		Arguments.require.notNullAnd(String::endsWith, "xsd", schemaName).isTrue(ConfigFileConsumer.class.isAssignableFrom(displayClass));
		// Set.add returns false when the class was already added as a config plugin.
		if (!ALL_CONFIG_PLUGINS.add(displayClass)) {
			throw new IllegalStateException(displayClass + " already registered");
		}
		// A non-null result from putIfAbsent means another class already holds this lower-cased
		// schema name.
		if (CONFIG_PLUGINS.putIfAbsent(schemaName.toLowerCase(), new Box<String, Class<? extends FewsExplorerPlugin>>(schemaName, displayClass)) != null) {
			throw new IllegalStateException("Display for  " + schemaName + " already registered");
		}
		// Icon and note are optional; putIfAbsent keeps any value set by an earlier registration
		// of the same class.
		if (icon != null) {
			DEFAULT_ICONS.putIfAbsent(displayClass, icon);
		}
		if (versionInfo != null) {
			LATEST_SUPPORTED_FEWS_VERSION_INFO.putIfAbsent(displayClass, versionInfo);
		}
	}

	/**
	 * Same duplicate rules as registerConfigPlugin, but with no check on the name's suffix or on
	 * the class's interfaces.
	 */
	private static void registerPredefinedPlugin(final String name, final Class<? extends FewsExplorerPlugin> displayClass,
	                                             final String icon, @Nullable String versionInfo) {
		if (!ALL_PREDEFINED_PLUGINS.add(displayClass)) {
			throw new IllegalStateException(displayClass + " already registered");
		}
		if (PREDEFINED_PLUGINS.putIfAbsent(name.toLowerCase(), new Box<String, Class<? extends FewsExplorerPlugin>>(name, displayClass)) != null) {
			throw new IllegalStateException("Display for  " + name + " already registered");
		}
		if (icon != null) {
			DEFAULT_ICONS.putIfAbsent(displayClass, icon);
		}
		if (versionInfo != null) {
			LATEST_SUPPORTED_FEWS_VERSION_INFO.putIfAbsent(displayClass, versionInfo);
		}
	}

	/**
	 * Case-insensitive lookup that throws IllegalArgumentException, quoting the lower-cased name,
	 * when nothing is registered.
	 */
	public static Class<? extends FewsExplorerPlugin> getPredefinedPlugin(final String name) {
		Box<String, Class<? extends FewsExplorerPlugin>> box = PREDEFINED_PLUGINS.get(name.toLowerCase());
		if (box == null) {
			throw new IllegalArgumentException("Could not find plugin " + name.toLowerCase());
		} else {
			return box.getObject1();
		}
	}

	/**
	 * Throwing counterpart of getClassForSchemaName; getClass relies on the exception being caught
	 * to map an unknown schema to null.
	 */
	public static Class<? extends FewsExplorerPlugin> getConfigPlugin(final String name) {
		Box<String, Class<? extends FewsExplorerPlugin>> box = CONFIG_PLUGINS.get(name.toLowerCase());
		if (box == null) {
			throw new IllegalArgumentException("Could not find plugin " + name.toLowerCase());
		} else {
			return box.getObject1();
		}
	}

	/**
	 * Null when the class was registered without a note, or not at all.
	 */
	public static String getLatestSupportedFewsVersionInfoForClass(final Class<? extends FewsExplorerPlugin> displayClass) {
		return LATEST_SUPPORTED_FEWS_VERSION_INFO.get(displayClass);
	}

	/**
	 * An unloadable class name gives an empty string, while a loadable class without a note gives
	 * null, so callers see two different "no note" values.
	 */
	public static String getLatestSupportedFewsVersionInfoForClassName(final String className) {
		Class<? extends FewsExplorerPlugin> displayClass = null;
		try {
			displayClass = (Class<? extends FewsExplorerPlugin>) Class.forName(className);
		} catch (ClassNotFoundException e) {
			return "";
		}
		return LATEST_SUPPORTED_FEWS_VERSION_INFO.get(displayClass);
	}

	static {
		// Registration order matters: duplicates throw, and the first icon per class wins. Any
		// exception escaping this block fails class initialization with
		// ExceptionInInitializerError.
		registerConfigPlugin("gridDisplay.xsd", GridDisplay.class, "spatial-display.png", null);
		// Registered only if the named class still loads; its note carries a %s placeholder for
		// the caller to fill.
		registerObsoleteConfigPlugin("lookupDisplay.xsd", "nl.ixvodex.fews.gui.plugin.lookupscenario.LookUpWhatIfScenarioDialog", "whatif.png",
		                             "%s is obsolete and not supported anymore in Fews version 2022.01");
		registerConfigPlugin("manualForecastDisplay.xsd", ManualForecastDialog.class, "manual-forecast.png", null);
		registerConfigPlugin("objectiveAnalyzerDisplay.xsd", KFlows.class, null, null);
		registerConfigPlugin("runInfoPanel.xsd", RunInfoPanel.class, "manual-forecast-white.png", null);
		registerConfigPlugin("timeSeriesButtonsPanels.xsd", TimeSeriesButtonsPanel.class, "buttons-panel-white.png", null);
		registerConfigPlugin("scadaDisplay.xsd", ScadaDisplay.class, "schematic-status-display.png", null);
		registerConfigPlugin("moduleRunTableDisplay.xsd", ModuleRunTableDisplay.class, "tabular-config-files.png", null);
		registerObsoleteConfigPlugin("whatIfScenarioEditor.xsd", "nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog", "whatif.png", null);
		registerConfigPlugin("taskRunDialog.xsd", TaskRunDialogFewsExplorerPlugin.class, "manual-forecast.png", null);
		registerConfigPlugin("systemMonitorDisplay.xsd", SystemMonitorDialog.class, "system-monitor.png", null);
		registerConfigPlugin("timeSeriesTableDisplay.xsd", TimeSeriesTableDisplay.class, "threshold-display.png", null);
		registerConfigPlugin("thresholdOverviewDisplay.xsd", ThresholdOverviewDisplay.class, "threshold-display.png", null);
		registerConfigPlugin("thresholdEventsDisplay.xsd", ThresholdEventsTableViewer.class, "threshold-display.png", null);
		registerConfigPlugin("thresholdSkillScoreDisplay.xsd", ThresholdSkillScoreDisplay.class, "threshold-display.png", null);
		// Registered with neither icon nor note, so if its class loads it has no default icon and
		// getDefaultIcon(descriptor, environment) falls back to "fews_small.png".
		registerObsoleteConfigPlugin("webService.xsd", "nl.ixvodex.fews.gui.plugin.webservice.WebService", null, null);
		registerObsoleteConfigPlugin("whatIfScenarioFilters.xsd", "nl.ixvodex.fews.gui.plugin.scenario.WhatIfScenarioDialog", "whatif.png", "%s is obsolete and not supported anymore in Fews version 2023.01");
		registerConfigPlugin("modifierDisplay.xsd", ModifiersPanel.class, "modifiers.png", null);
		registerConfigPlugin("forecasterNotesDisplay.xsd", BulletinBoardPanelPlus.class, "forecast-notes-white.png", null);
		registerConfigPlugin("archiveModuleDisplay.xsd", ArchiveModulePanel.class, "archive-display.png", null);
		registerConfigPlugin("waterCoachDisplay.xsd", WaterCoachDisplay.class, "water-coach-white.png", null);
		registerConfigPlugin("forecastManagement.xsd", ForecastDialog.class, "forecast-manager.png", null);
		registerConfigPlugin("forecasterAidSelectionPanel.xsd", ForecasterAidSelectionPanel.class, "documents-white.png", null);
		registerConfigPlugin("forecastMixer.xsd", ForecastMixer.class, "forecast-mixer.png", null);
		registerConfigPlugin("verificationAnalysisDisplay.xsd", VerificationAnalysisDisplay.class, "vat-display.png", null);
		registerConfigPlugin("sampleDisplay.xsd", SamplesPanel.class, "sample.png", null);
		registerConfigPlugin("annotationDisplay.xsd", AnnotationDisplay.class, "annotations-black.png", null);
		// Listed icon name is passed through as given; if no such resource exists, IconUtils
		// decides what getDefaultIcon returns.
		registerConfigPlugin("doubleMassDisplay.xsd", DoubleMassDisplay.class, "undefinedIconForDoubleMass.png", null);
		registerConfigPlugin("forecastProductInfoDisplay.xsd", ForecastProductInfoPanel.class, "product-info-white.png", null);

		// Predefined names are lower-case phrases with spaces; lookups through getPredefinedPlugin
		// ignore case.
		registerPredefinedPlugin("time series dialog", EditorTimeSeriesDialog.class, "time-series-dialog.png", null);
		registerPredefinedPlugin("time series lister", TimeSeriesTableViewer.class, "database-lister.png", null);
		registerPredefinedPlugin("tabular config files display", TabularConfigFilesDisplay.class, "tabular-config-files.png", null);
		// SamplesPanel, ForecastDialog, ForecastProductInfoPanel and AnnotationDisplay also appear
		// as config plugins above; the separate duplicate sets allow this, and their icons are
		// already set so putIfAbsent leaves them unchanged.
		registerPredefinedPlugin("sample viewer", SamplesPanel.class, "sample.png", null);
		registerPredefinedPlugin("plot overview", ThumbnailsDialog.class, "plot-overview-white.png", null);
		registerPredefinedPlugin("documents", ForecasterAidDocumentPanel.class, "documents-white.png", null);
		registerPredefinedPlugin("topology tree", SegmentSelectionDialog.class, "manual-forecast-white.png", null);
		registerPredefinedPlugin("topology diagram", TopologyPanel.class, "interactive-forecast.png", null);
		registerPredefinedPlugin("forecast management", ForecastDialog.class, "forecast-manager.png", null);
		registerPredefinedPlugin("workflow navigator", WorkflowNavigator.class, "workflow-navigator.png", null);
		registerPredefinedPlugin("attribute filter", AttributePanel.class, "filter-white.png", null);
		registerPredefinedPlugin("interval statistics", IntervalStatisticsDialog.class, "interval-statistics.png", null);
		registerPredefinedPlugin("web browser", WebBrowserDisplay.class, "webbrowser-display.png", null);
		registerPredefinedPlugin("forecast product info", ForecastProductInfoPanel.class, "product-info-white.png", null);
		registerPredefinedPlugin("annotation display", AnnotationDisplay.class, "annotations-black.png", null);

		// Ignored classes start here; they only contribute to size, DEFAULT_ICONS and the version
		// notes.
		ignore(BulletinBoardPanel.class, "forecast-notes-white.png", null);
		// Both classes are loaded by name in one try block, so if the first lookup fails the
		// second ignore call is skipped and the error is only logged.
		try {
			ignore((Class<? extends FewsExplorerPlugin>) Class.forName("nl.ixvodex.fews.gui.plugin.calibration.CalibrationDialog"), null, null);
			ignore((Class<? extends FewsExplorerPlugin>) Class.forName("nl.ixvodex.fews.gui.plugin.correlation.CorrelationDialog"), "correlation-display.png",null);
		} catch (Exception e) {
			log.error(e);
		}
		// Registered with neither icon nor note, these ignored classes only count towards size.
		ignore(ChartLayer.class, null, null);
		ignore(CustomPluginFrame.class, null, null);
		ignore(DataEditorTimeSeriesDialog.class, "time-series-dialog.png", null);
		ignore(EnsembleProductGeneration.class, null, null);
		ignore(FewsExplorerPluginFrame.class, null, null);
		ignore(ForecasterNotesPanel.class, "forecast-notes-white.png", null);
		// Besides its icon, MapDisplay gets a version note with the same %s placeholder form as
		// the obsolete config plugins.
		ignore(MapDisplay.class, "map-display.png", "%s is obsolete and not supported anymore in Fews version 2023.01");
		ignore(PlotsTimeSeriesDialog.class, "time-series-dialog.png", null);
		ignore(SegmentSelectionLoggerPanel.class, null, null);
		ignore(SingleTaskDispatcher.class, null, null);
		ignore(SlideDisplay.class, null, null);
		ignore(TimeSeriesDialog.class, "time-series-dialog.png", null);
		ignore(WorkflowStateSelectionDialog.class, "manual-forecast.png", null);
	}

	/**
	 * Rejects a class ignored twice, but a class may also sit in the config or predefined sets;
	 * icon and note follow the same first-wins rule as the other registrations.
	 */
	private static void ignore(Class<? extends FewsExplorerPlugin> cl, String icon, @Nullable String versionInfo) {
		if (!IGNORED_PLUGINS.add(cl)) {
			throw new IllegalStateException(cl + " already registered");
		}
		if (icon != null) {
			DEFAULT_ICONS.putIfAbsent(cl, icon);
		}
		if (versionInfo != null) {
			LATEST_SUPPORTED_FEWS_VERSION_INFO.putIfAbsent(cl, versionInfo);
		}
	}
}
