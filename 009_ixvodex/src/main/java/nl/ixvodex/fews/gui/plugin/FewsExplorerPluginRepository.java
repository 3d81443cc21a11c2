/*
 * Keeps a static lookup of Explorer plugin classes in three groups: config plugins keyed by an
 * .xsd schema name, predefined plugins keyed by a display name, and ignored classes that are only
 * recorded. The static block fills every table once, and since all register methods are private no
 * later writes occur; a duplicate registration makes class initialization fail. Lookups lowercase
 * their key, while each Box keeps the name as registered in object0 and the class in object1. The
 * same registrations attach a default icon file and an optional version message to each class,
 * which the icon and version methods read.
 */
package nl.ixvodex.fews.gui.plugin;

import java.util.HashSet;
import java.util.Iterator;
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
import nl.ixvodex.fews.gui.plugin.timeserieslister.TimeSeriesListerPanel;
import nl.ixvodex.fews.gui.plugin.timeseriestabledisplay.TimeSeriesTableDisplay;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.VerificationAnalysisDisplay;
import nl.ixvodex.fews.gui.plugin.watercoach.WaterCoachDisplay;
import nl.ixvodex.fews.gui.plugin.webbrowser.WebBrowserDisplay;
import nl.ixvodex.fews.gui.plugin.whatif.editor.WhatIfEditor;
import nl.ixvodex.fews.gui.plugin.workflownavigator.WorkflowNavigator;
import nl.ixvodex.fews.gui.pluginframework.CustomPluginFrame;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Interruption;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FewsExplorerPluginRepository {
	public static final String MAP = "map.svg";
	public static final String DATA_VIEWER = "data-viewer-white.svg";
	public static final String LOG = "log-panel-white.svg";

	private static final Logger log = LogManager.getLogger();

	/**
	 * Maps the lowercased schema name to a Box holding the name as registered and the plugin
	 * class, so that getSchemaName can return the original casing.
	 */
	private static final ConcurrentMap<String, Box<String, Class<? extends FewsExplorerPlugin>>> CONFIG_PLUGINS = new ConcurrentHashMap<>();
	/**
	 * Same layout as CONFIG_PLUGINS, keyed by the lowercased predefined display name.
	 */
	private static final ConcurrentMap<String, Box<String, Class<? extends FewsExplorerPlugin>>> PREDEFINED_PLUGINS = (ConcurrentHashMap)new ConcurrentHashMap();
	/**
	 * Holds the first icon file registered for a class; a class listed in two groups keeps the
	 * icon from its first registration.
	 */
	private static final ConcurrentHashMap<Class<? extends FewsExplorerPlugin>, String> DEFAULT_ICONS = new ConcurrentHashMap();
	/**
	 * Only classes registered with a non-null version argument appear here; the one message shown
	 * holds a %s placeholder.
	 */
	private static final ConcurrentHashMap<Class<? extends FewsExplorerPlugin>, String> LATEST_SUPPORTED_FEWS_VERSION_INFO = new ConcurrentHashMap();

	/**
	 * Each set rejects a second registration only within its own group, so one class may be both a
	 * config and a predefined plugin, as SamplesPanel is.
	 */
	private static final Set<Class<? extends FewsExplorerPlugin>> ALL_CONFIG_PLUGINS = new HashSet();
	private static final Set<Class<? extends FewsExplorerPlugin>> ALL_PREDEFINED_PLUGINS = new HashSet();
	private static final Set<Class<? extends FewsExplorerPlugin>> IGNORED_PLUGINS = new HashSet();

	static {
		// Order matters for icons, because putIfAbsent keeps the first icon a class gets.
		registerConfigPlugin("gridDisplay.xsd", GridDisplay.class, "spatial-display.svg", (String) null);
		registerConfigPlugin("manualForecastDisplay.xsd", ManualForecastDialog.class, "manual-forecast.svg",
				(String) null);
		registerConfigPlugin("objectiveAnalyzerDisplay.xsd", KFlows.class, (String) null, (String) null);
		registerConfigPlugin("runInfoPanel.xsd", RunInfoPanel.class, "manual-forecast-white.svg", (String) null);
		registerConfigPlugin("timeSeriesButtonsPanels.xsd", TimeSeriesButtonsPanel.class, "buttons-panel-white.svg",
				(String) null);
		registerConfigPlugin("scadaDisplay.xsd", ScadaDisplay.class, "schematic-status-display.svg", (String) null);
		registerConfigPlugin("moduleRunTableDisplay.xsd", ModuleRunTableDisplay.class, "tabular-config-files.svg",
				(String) null);
		// Registered only if the named class can be loaded; otherwise it is skipped with a debug
		// message.
		registerObsoleteConfigPlugin("whatIfScenarioEditor.xsd",
				"nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog", "whatif.svg", (String) null);
		registerConfigPlugin("taskRunDialog.xsd", TaskRunDialogFewsExplorerPlugin.class, "manual-forecast.svg",
				(String) null);
		registerConfigPlugin("systemMonitorDisplay.xsd", SystemMonitorDialog.class, "system-monitor.svg",
				(String) null);
		registerConfigPlugin("timeSeriesTableDisplay.xsd", TimeSeriesTableDisplay.class, "threshold-display.svg",
				(String) null);
		registerConfigPlugin("thresholdOverviewDisplay.xsd", ThresholdOverviewDisplay.class, "threshold-display.svg",
				(String) null);
		registerConfigPlugin("thresholdEventsDisplay.xsd", ThresholdEventsTableViewer.class, "threshold-display.svg",
				(String) null);
		registerConfigPlugin("thresholdSkillScoreDisplay.xsd", ThresholdSkillScoreDisplay.class,
				"threshold-display.svg", (String) null);
		registerObsoleteConfigPlugin("webService.xsd", "nl.ixvodex.fews.gui.plugin.webservice.WebService",
				(String) null, (String) null);
		registerObsoleteConfigPlugin("whatIfScenarioFilters.xsd",
				"nl.ixvodex.fews.gui.plugin.scenario.WhatIfScenarioDialog", "whatif.svg",
				"%s is obsolete and not supported anymore in Fews version 2025.01");
		registerConfigPlugin("modifierDisplay.xsd", ModifiersPanel.class, "modifiers.svg", (String) null);
		registerConfigPlugin("forecasterNotesDisplay.xsd", BulletinBoardPanelPlus.class, "forecast-notes-white.svg",
				(String) null);
		registerConfigPlugin("archiveModuleDisplay.xsd", ArchiveModulePanel.class, "archive-display.svg",
				(String) null);
		registerConfigPlugin("waterCoachDisplay.xsd", WaterCoachDisplay.class, "water-coach-black.svg", (String) null);
		registerConfigPlugin("forecastManagement.xsd", ForecastDialog.class, "forecast-manager.svg", (String) null);
		registerConfigPlugin("forecasterAidSelectionPanel.xsd", ForecasterAidSelectionPanel.class,
				"documents-white.svg", (String) null);
		registerConfigPlugin("forecastMixer.xsd", ForecastMixer.class, "forecast-mixer.svg", (String) null);
		registerConfigPlugin("verificationAnalysisDisplay.xsd", VerificationAnalysisDisplay.class, "vat-display.svg",
				(String) null);
		registerConfigPlugin("sampleDisplay.xsd", SamplesPanel.class, "sample.svg", (String) null);
		registerConfigPlugin("annotationDisplay.xsd", AnnotationDisplay.class, "annotations-black.svg", (String) null);
		registerConfigPlugin("tabularConfigFilesDisplay.xsd", TabularConfigFilesDisplay.class,
				"tabular-config-files.svg", (String) null);
		registerConfigPlugin("doubleMassDisplay.xsd", DoubleMassDisplay.class, "undefinedIconForDoubleMass.svg",
				(String) null);
		registerConfigPlugin("forecastProductInfoDisplay.xsd", ForecastProductInfoPanel.class,
				"product-info-white.svg", (String) null);
		// Predefined keys contain spaces and are looked up case-insensitively through
		// getPredefinedPlugin.
		registerPredefinedPlugin("time series dialog", EditorTimeSeriesDialog.class, "time-series-dialog.svg",
				(String) null);
		registerPredefinedPlugin("time series lister", TimeSeriesListerPanel.class, "time-series-lister.svg",
				(String) null);
		registerPredefinedPlugin("tabular config files display", TabularConfigFilesDisplay.class,
				"tabular-config-files.svg", (String) null);
		registerPredefinedPlugin("sample viewer", SamplesPanel.class, "sample.svg", (String) null);
		registerPredefinedPlugin("plot overview", ThumbnailsDialog.class, "plot-overview-white.svg", (String) null);
		registerPredefinedPlugin("documents", ForecasterAidDocumentPanel.class, "documents-white.svg", (String) null);
		registerPredefinedPlugin("topology tree", SegmentSelectionDialog.class, "manual-forecast-white.svg",
				(String) null);
		registerPredefinedPlugin("topology diagram", TopologyPanel.class, "interactive-forecast.svg", (String) null);
		registerPredefinedPlugin("forecast management", ForecastDialog.class, "forecast-manager.svg", (String) null);
		registerPredefinedPlugin("workflow navigator", WorkflowNavigator.class, "workflow-navigator.svg",
				(String) null);
		registerPredefinedPlugin("attribute filter", AttributePanel.class, "filter-white.svg", (String) null);
		registerPredefinedPlugin("interval statistics", IntervalStatisticsDialog.class, "interval-statistics.svg",
				(String) null);
		registerPredefinedPlugin("web browser", WebBrowserDisplay.class, "webbrowser-display.svg", (String) null);
		registerPredefinedPlugin("forecast product info", ForecastProductInfoPanel.class, "product-info-white.svg",
				(String) null);
		registerPredefinedPlugin("annotation display", AnnotationDisplay.class, "annotations-black.svg", (String) null);
		registerPredefinedPlugin("what if editor", WhatIfEditor.class, "whatif.svg", (String) null);
		registerPredefinedPlugin("threshold events display", ThresholdEventsTableViewer.class, "threshold-display.svg",
				(String) null);
		// Ignored classes get no lookup key; they are only counted by size and may carry an icon.
		ignore(BulletinBoardPanel.class, "forecast-notes-white.svg", (String) null);

		// Both classes share one try block, so if the first cannot be loaded the second is not
		// registered either. The exception is logged and initialization goes on.
		try {
			ignore((Class) Class.forName("nl.ixvodex.fews.gui.plugin.calibration.CalibrationDialog", false,
					FewsExplorerPluginRepository.class.getClassLoader()), (String) null, (String) null);
			ignore((Class) Class.forName("nl.ixvodex.fews.gui.plugin.correlation.CorrelationDialog", false,
					FewsExplorerPluginRepository.class.getClassLoader()), "correlation-display.svg", (String) null);
		} catch (Exception e) {
			log.error(e);
		}

		ignore(ChartLayer.class, (String) null, (String) null);
		ignore(CustomPluginFrame.class, (String) null, (String) null);
		ignore(DataEditorTimeSeriesDialog.class, "time-series-dialog.svg", (String) null);
		ignore(FewsExplorerPluginFrame.class, (String) null, (String) null);
		ignore(ForecasterNotesPanel.class, "forecast-notes-white.svg", (String) null);
		ignore(PlotsTimeSeriesDialog.class, "time-series-dialog.svg", (String) null);
		ignore(SegmentSelectionLoggerPanel.class, (String) null, (String) null);
		ignore(SingleTaskDispatcher.class, (String) null, (String) null);
		ignore(SlideDisplay.class, (String) null, (String) null);
		ignore(TimeSeriesDialog.class, "time-series-dialog.svg", (String) null);
		ignore(WorkflowStateSelectionDialog.class, "manual-forecast.svg", (String) null);
	}

	private FewsExplorerPluginRepository() {
	}

	private static void registerObsoleteConfigPlugin(String namespace, String className, @Nullable String icon,
			@Nullable String version) {
		// Loads the class without initializing it. Only ClassNotFoundException is tolerated; any
		// other loading error still aborts class initialization.
		try {
			registerConfigPlugin(namespace,
					(Class) Class.forName(className, false, FewsExplorerPluginRepository.class.getClassLoader()), icon,
					version);
		} catch (ClassNotFoundException e) {
			// class does not have to be present
			if (log.isDebugEnabled()) {
				log.debug("missing {}", className);
			}
		}

	}

	private static void registerConfigPlugin(String namespace, Class<? extends FewsExplorerPlugin> clazz,
			String icon, @Nullable String version) {
		// Before anything is stored, passes the namespace with an endsWith check against "xsd",
		// and whether the class is a ConfigFileConsumer, to the Arguments checks.
		Arguments.require.notNullAnd(String::endsWith, "xsd", namespace).isTrue(
				ConfigFileConsumer.class.isAssignableFrom(clazz));
		// A class may be a config plugin once, and a namespace may be used once, compared
		// case-insensitively. Either duplicate throws IllegalStateException, which inside the
		// static block makes this class fail to initialize.
		if (!ALL_CONFIG_PLUGINS.add(clazz)) {
			throw new IllegalStateException(clazz + " already registered");
		} else if (CONFIG_PLUGINS.putIfAbsent(namespace.toLowerCase(), new Box<>(namespace,
				clazz)) != null) {
			throw new IllegalStateException("Display for  " + namespace + " already registered");
		} else {
			if (icon != null) {
				DEFAULT_ICONS.putIfAbsent(clazz, icon);
			}

			if (version != null) {
				LATEST_SUPPORTED_FEWS_VERSION_INFO.putIfAbsent(clazz, version);
			}

		}
	}

	private static void registerPredefinedPlugin(String key, Class<? extends FewsExplorerPlugin> clazz,
			String icon, @Nullable String version) {
		// Same duplicate rules as registerConfigPlugin, but predefined plugins get no .xsd or
		// ConfigFileConsumer check.
		if (!ALL_PREDEFINED_PLUGINS.add(clazz)) {
			throw new IllegalStateException(clazz + " already registered");
		} else if (PREDEFINED_PLUGINS.putIfAbsent(key.toLowerCase(), new Box<>(key, clazz)) != null) {
			throw new IllegalStateException("Display for  " + key + " already registered");
		} else {
			if (icon != null) {
				DEFAULT_ICONS.putIfAbsent(clazz, icon);
			}

			if (version != null) {
				LATEST_SUPPORTED_FEWS_VERSION_INFO.putIfAbsent(clazz, version);
			}

		}
	}

	private static void ignore(Class<? extends FewsExplorerPlugin> clazz, String icon,
			@Nullable String version) {
		// Ignored classes only need to be unique among themselves; icon and version are stored as
		// for the other groups.
		if (!IGNORED_PLUGINS.add(clazz)) {
			throw new IllegalStateException(clazz + " already registered");
		} else {
			if (icon != null) {
				DEFAULT_ICONS.putIfAbsent(clazz, icon);
			}

			if (version != null) {
				LATEST_SUPPORTED_FEWS_VERSION_INFO.putIfAbsent(clazz, version);
			}

		}
	}

	/**
	 * Case-insensitive: "GridDisplay.XSD" finds the class registered as "gridDisplay.xsd". Throws
	 * IllegalArgumentException when nothing matches, unlike getClassForSchemaName, which returns
	 * null.
	 */
	public static Class<? extends FewsExplorerPlugin> getConfigPlugin(String name) {
		Box<String, Class<? extends FewsExplorerPlugin>> box = CONFIG_PLUGINS.get(name.toLowerCase());
		if (box == null) {
			throw new IllegalArgumentException("Could not find plugin " + name.toLowerCase());
		} else {
			return (Class) box.getObject1();
		}
	}

	/**
	 * Looks up a predefined key, ignoring case, and throws IllegalArgumentException for an unknown
	 * key.
	 */
	public static Class<? extends FewsExplorerPlugin> getPredefinedPlugin(String namespace) {
		Box<String, Class<? extends FewsExplorerPlugin>> box = PREDEFINED_PLUGINS.get(namespace
				.toLowerCase());
		if (box == null) {
			throw new IllegalArgumentException("Could not find plugin " + namespace.toLowerCase());
		} else {
			return (Class) box.getObject1();
		}
	}

	/**
	 * Scans the config plugins for a value holding the same Class object and returns the schema
	 * name as registered, for example "gridDisplay.xsd" for GridDisplay. Returns null if the class
	 * is not a config plugin. Because a class can be a config plugin only once, at most one entry
	 * matches.
	 */
	public static String getSchemaName(Class<? extends FewsExplorerPlugin> pluginClass) {
		Iterator iterator = CONFIG_PLUGINS.entrySet().iterator();

		Map.Entry entry;
		Box box;
		do {
			if (!iterator.hasNext()) {
				return null;
			}

			entry = (Map.Entry) iterator.next();
			box = (Box) entry.getValue();
		} while (box.getObject1() != pluginClass);

		return (String) box.getObject0();
	}

	/**
	 * Counts distinct classes across the three groups; a class in two groups, such as
	 * ForecastDialog, counts once.
	 */
	public static int size() {
		Set<Class<? extends FewsExplorerPlugin>> all = new HashSet();
		all.addAll(ALL_CONFIG_PLUGINS);
		all.addAll(ALL_PREDEFINED_PLUGINS);
		all.addAll(IGNORED_PLUGINS);
		return all.size();
	}

	/**
	 * Returns null for a class without a registered icon; otherwise the file is loaded from the
	 * icons folder next to this class.
	 */
	public static Icon getDefaultIcon(Class<? extends FewsExplorerPlugin> pluginClass) {
		String icon = DEFAULT_ICONS.get(pluginClass);
		if (icon == null) {
			return null;
		} else {
			return IconUtils.getIcon(FewsExplorerPluginRepository.class, "icons", icon);
		}
	}

	/**
	 * Same lookup as getConfigPlugin, but returns null for an unknown schema name instead of
	 * throwing.
	 */
	public static Class<? extends FewsExplorerPlugin> getClassForSchemaName(
			String schemaName) {
		Box<String, Class<? extends FewsExplorerPlugin>> box = CONFIG_PLUGINS.get(schemaName
				.toLowerCase());
		return box == null ? null : (Class) box.getObject1();
	}

	public static String getLatestSupportedFewsVersionInfoForClass(
			Class<? extends FewsExplorerPlugin> clazz) {
		return (String) LATEST_SUPPORTED_FEWS_VERSION_INFO.get(clazz);
	}

	/**
	 * Loads the class without initializing it. Returns an empty string when the class cannot be
	 * found, but null when it loads and has no version entry.
	 */
	public static String getLatestSupportedFewsVersionInfoForClassName(String className) {
		Object clazz = null;

		try {
			clazz = Class.forName(className, false, FewsExplorerPluginRepository.class
					.getClassLoader());
		} catch (ClassNotFoundException e) {
			return "";
		}

		return (String) LATEST_SUPPORTED_FEWS_VERSION_INFO.get(clazz);
	}

	/**
	 * Falls back in two ways. With no resolvable class, the icon is "report.svg" if the task has a
	 * URL and "fews_small.png" otherwise. With a class that has no registered icon, it is
	 * "fews_small.png".
	 */
	public static Icon getDefaultIcon(ExplorerTaskDescriptor taskDescriptor,
			FewsEnvironment environment) {
		Class<? extends FewsExplorerPlugin> c = getClass(taskDescriptor, environment);
		if (c == null) {
			return FewsIcons.getIcon(taskDescriptor.getUrl() == null ? "fews_small.png" : "report.svg");
		} else {
			Icon i = getDefaultIcon(c);
			return i == null ? FewsIcons.getIcon("fews_small.png") : i;
		}
	}

	public static ImageIcon getIcon(String svgName) {
		return IconUtils.getIcon(FewsExplorerPluginRepository.class, "icons", svgName);
	}

	/**
	 * Resolves the plugin class from the task: an explicit class name wins, then the display
	 * config file name via its schema, and a task with neither gives null.
	 */
	private static Class<? extends FewsExplorerPlugin> getClass(ExplorerTaskDescriptor taskDescriptor,
			FewsEnvironment environment) {
		try {
			if (taskDescriptor.getClassName() != null) {
				return (Class) Class.forName(taskDescriptor.getClassName(), false,
						FewsExplorerPluginRepository.class.getClassLoader());
			} else if (taskDescriptor.getDisplayConfigFileName() == null) {
				return null;
			} else {
				// Only the default display config files are consulted. An unknown file name yields
				// null, and an unregistered schema makes getConfigPlugin throw, which the catch
				// below turns into null.
				ConfigFile configFile = environment.getDataStore().getConfig().getDisplayConfigFiles()
						.getDefaults().get(taskDescriptor.getDisplayConfigFileName());
				return configFile == null ? null : getConfigPlugin(configFile.getSchemaName());
			}
		} catch (Interruption | ThreadDeath e) {
			throw e;
		} catch (Throwable e) {
			return null;
		}
	}
}
