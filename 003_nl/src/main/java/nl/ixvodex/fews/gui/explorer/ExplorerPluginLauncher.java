/*
 * Launches explorer displays described by an array of task descriptors, keeps track of the ones
 * that are running, and passes selection and state changes on to every open display that
 * implements the matching consumer interface. A descriptor is started in one of four ways: as a
 * panel built by a static factory from a separate bin directory, as an external executable, as a
 * URL opened in the browser, or as a FewsExplorerPlugin made from a class name or from a display
 * config file's schema. Started plugins are stored in runningPlugins under a task index and docked
 * into the Displays given to setDisplays. When no Displays is set, JPanel plugins get their own
 * frame instead. Two listeners on Displays remember the last two selected components and dispose a
 * plugin when its display is closed. A one-second Swing timer drops plugins that are no longer
 * alive.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginRepository;
import nl.ixvodex.fews.gui.plugin.consumers.ActivatedConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.CommentsConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.EmbeddedPiServerPortConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.ExternalImageSourceConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.ForecasterAidSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.ForecastingModeConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.LocationSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.ModifierDescriptorConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.RunStartedByUserConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SelectedForecasterAidDocumentConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SelectedPlotConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.ShapeLayerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.StateSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.TaskRunSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.TimeSeriesInfoConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.TimeSeriesSetsConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.TimeSeriesSetsSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.TimeSeriesTableSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.WhatIfSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.dashboard.DashboardPanel;
import nl.ixvodex.fews.gui.plugin.displaythumbnails.ThumbnailsDialog;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaySelectionEvent;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaySelectionListener;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaysChangeEvent;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaysChangeListener;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.fews.gui.plugin.dockable.mydoggy.PersistenceInfoConsumer;
import nl.ixvodex.fews.gui.plugin.forecast.TopologyPanel;
import nl.ixvodex.fews.gui.plugin.grid.GridDisplay;
import nl.ixvodex.fews.gui.plugin.information.ForecasterAidDocumentPanel;
import nl.ixvodex.fews.gui.plugin.information.ForecasterAidSelectionPanel;
import nl.ixvodex.fews.gui.plugin.information.ForecasterAidType;
import nl.ixvodex.fews.gui.plugin.kflows.KFlows;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.gui.plugin.product.DisplayableProductInfos;
import nl.ixvodex.fews.gui.plugin.scada.ScadaDisplay;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelectionDialog;
import nl.ixvodex.fews.gui.plugin.selection.TaskRunSelection;
import nl.ixvodex.fews.gui.plugin.systemmonitor.BulletinBoardPanelPlus;
import nl.ixvodex.fews.gui.plugin.systemmonitor.SystemMonitorDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.EditorTimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.PlotsTimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableSelection;
import nl.ixvodex.fews.gui.plugin.webbrowser.WebBrowserDisplay;
import nl.ixvodex.fews.gui.plugin.workflownavigator.WorkflowNavigator;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.ExternalImagesSource;
import nl.ixvodex.geomap.ClassBreaks;
import nl.ixvodex.geomap.ShapeResourceLayer;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinDirClassLoader;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXMultiSplitPane;
import org.branofen.xing.mydoggy.plaf.ui.cmp.JTabbedContentPane;

public class ExplorerPluginLauncher {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Supplies the data store, the list of all displays, the current selection, the client type
	 * and the local data source used throughout.
	 */
	private final FewsEnvironment environment;
	/**
	 * Handed to every plugin that implements FewsExplorerGuiEnvironmentConsumer before it runs,
	 * and exposed through getGuiEnvironment.
	 */
	private final FewsExplorerGuiEnvironment guiEnvironment;
	/**
	 * Running plugins grouped by task index. Configured descriptors use their getIndex(); plugins
	 * started through launchFewsExplorerPlugin use an index from generateUniqueIndex. A list can
	 * still hold plugins that are no longer alive until the refresh timer or removePlugins takes
	 * them out, and emptied lists stay in the map.
	 */
	private final HashMap<Integer, ArrayList<FewsExplorerPlugin>> runningPlugins;
    /**
     * Panels from launchCustomPlugin that implement Disposable. They are disposed when their
     * display is removed and on every closePlugins call.
     */
    private final Set<Disposable> customPlugins = new HashSet<>();


    /**
     * Configured descriptors. updateSegmentsSelectionConsumers looks up runningPlugins by array
     * position, while the launch paths use getIndex(), so the two are expected to match for each
     * descriptor.
     */
    private final ExplorerTaskDescriptor[] explorerTaskDescriptors;
	/**
	 * When the system property is exactly "true", launchExplorerTask ignores configured icons and
	 * always uses the repository's default icon for the plugin class.
	 */
	private final boolean overruleConfiguredTaskIconsWithDefaultIcons = "true".equals(System.getProperty("overruleConfiguredTaskIconsWithDefaultIcons"));

	/**
	 * Null until setDisplays is called. Many methods check it and return early so they can run
	 * before docking is set up.
	 */
	private Displays dockingDisplays = null;
	/**
	 * Most recent selection reported by displaySelectionListener.
	 */
	private Component lastSelectedComponent = null;
	/**
	 * Selection before the most recent one. displayRemoved shows it again after a display closes,
	 * and the remove methods clear it when they take that component away.
	 */
	private Component previouslySelectedComponent = null;

	/**
	 * One entry per runFewsRunnable call: the final caption and the load time in nanoseconds.
	 * getLoadTimes returns a copy as an array.
	 */
	private final List<Box<String, Long>> loadTimes = new ArrayList<>();

	/**
	 * Keeps a two-step selection history. The first event fills only lastSelectedComponent. The
	 * second always moves last to previous, even when it is the same component. After that, the
	 * history shifts only when the new selection differs from last. Example: selecting A, B, B, C
	 * leaves last=C and previous=B, because the repeated B changes nothing.
	 */
	private final DisplaySelectionListener displaySelectionListener = new DisplaySelectionListener() {
		@Override
		public void displaySelectionChanged(DisplaySelectionEvent event) {
			if (lastSelectedComponent == null) {
				lastSelectedComponent = event.getSelection();
			} else if (previouslySelectedComponent == null) {
				previouslySelectedComponent = lastSelectedComponent;
				lastSelectedComponent = event.getSelection();
			} else {
				if (!lastSelectedComponent.equals(event.getSelection())) {
					previouslySelectedComponent = lastSelectedComponent;
					lastSelectedComponent = event.getSelection();
				}
			}
		}

		// Tool window selections do not affect the history.
		@Override
		public void toolSelectionChanged(DisplaySelectionEvent event) {
		}
	};

	private final DisplaysChangeListener displaysChangeListener = new DisplaysChangeListener() {
		@Override
		public void displayAdded(DisplaysChangeEvent event) {
		}

		// Returning false vetoes the removal. For a FewsExplorerPlugin, every list is searched for
		// that exact instance and it is disposed. If it is still alive afterwards, its dispose was
		// cancelled and the display stays. The instance is not taken out of runningPlugins here;
		// the refresh timer drops it once it is no longer alive. Custom Disposable panels are
		// disposed and forgotten.
		@Override
		public boolean displayRemoved(DisplaysChangeEvent event) {
			Component component = event.getDisplayComponent();
			if (component instanceof FewsExplorerPlugin) {
				for (ArrayList<FewsExplorerPlugin> plugins : runningPlugins.values()) {
					if (plugins == null) continue;
					for (FewsExplorerPlugin plugin : plugins) {
						if (plugin != component) continue;
						plugin.dispose();
						if (plugin.isAlive()) return false; // Prevent the display from being removed if proper plugin dispose was cancelled,
					}
				}
			} else if (customPlugins.contains(component)) {
				((Disposable)component).dispose();
				customPlugins.remove(component);
			}
			// Brings back the display that was selected before the last one, so closing a tab
			// returns to the earlier view.
			if (previouslySelectedComponent != null)
				dockingDisplays.showComponent(previouslySelectedComponent);
			return true;
		}
	};
	/**
	 * Fires on the event dispatch thread every second. It is created and started in the
	 * constructor and stopped only in dispose.
	 */
	private final Timer refreshTimer;

	/**
	 * Environment and GUI environment must not be null. The timer calls removePlugins with a "not
	 * alive" predicate, so plugins that ended themselves are removed from their lists and from
	 * Displays within about a second. They are not disposed again, because removePlugins disposes
	 * only live plugins.
	 */
	public ExplorerPluginLauncher(FewsEnvironment environment, FewsExplorerGuiEnvironment guiEnvironment,
								  ExplorerTaskDescriptor[] explorerTaskDescriptors) {
		Arguments.require.notNull(environment).notNull(guiEnvironment);

		this.environment = environment;
		this.guiEnvironment = guiEnvironment;
		runningPlugins = new HashMap<Integer, ArrayList<FewsExplorerPlugin>>();
		this.explorerTaskDescriptors = ObjectUtils.unsafe(explorerTaskDescriptors);
		refreshTimer = new Timer(1000, event ->
			removePlugins(p -> !p.isAlive()));
		refreshTimer.start();
	}

	/**
	 * Moves both listeners from the old Displays to the new one, so events are never delivered
	 * twice. Passing null just detaches them. Must be called on the event dispatch thread.
	 */
	public void setDisplays(Displays dockingDisplays) {
		assert EventQueue.isDispatchThread();
		if (this.dockingDisplays != null) {
			this.dockingDisplays.removeDisplaysChangeListener(displaysChangeListener);
			this.dockingDisplays.removeDisplaySelectionListener(displaySelectionListener);
		}
		this.dockingDisplays = dockingDisplays;
		if (this.dockingDisplays != null) {
			this.dockingDisplays.addDisplaysChangeListener(displaysChangeListener);
			this.dockingDisplays.addDisplaySelectionListener(displaySelectionListener);
		}
	}
    /**
     * Looks up the descriptor by class name and one of its parameters. When nothing matches, only
     * a configuration error is logged.
     */
    public void launch(String className, String parameter) {
		assert EventQueue.isDispatchThread();
		ExplorerTaskDescriptor descriptor = findExplorerTaskDescriptor(className, parameter);
		if (descriptor == null) {
			log.error("Config.Error: ExplorerTaskDescriptor not found for class name: '" + className + "' with parameter: '" + parameter + "'");
			return;
		}

		launch(descriptor);
	}

    /**
     * The first descriptor in array order wins. It needs an equal class name and the given
     * parameter among its parameters. A descriptor with an empty parameter array never matches
     * here.
     */
    private ExplorerTaskDescriptor findExplorerTaskDescriptor(String className, String parameter) {
        for (ExplorerTaskDescriptor explorerTaskDescriptor : explorerTaskDescriptors) {
            if (TextUtils.equals(explorerTaskDescriptor.getClassName(), className)) {
                String[] parameters = explorerTaskDescriptor.getParameters();
                for (String optionalParam : parameters) {
                    if (TextUtils.equals(optionalParam, parameter)) {
                        return explorerTaskDescriptor;
                    }
                }
            }
        }
        return null;
    }

	/**
	 * Two passes. Display config file names are tried first across all descriptors. Only when none
	 * matches is each descriptor's first parameter compared. Example: with one descriptor whose
	 * config file is "X" and another whose first parameter is "X", the first one is returned.
	 */
	private ExplorerTaskDescriptor findExplorerTaskDescriptor(String displayConfigFileName) {
		for (ExplorerTaskDescriptor explorerTaskDescriptor : explorerTaskDescriptors) {
			if (TextUtils.equals(explorerTaskDescriptor.getDisplayConfigFileName(), displayConfigFileName))
				return explorerTaskDescriptor;
		}
		//not found, continue searching parameters
		for (ExplorerTaskDescriptor explorerTaskDescriptor : explorerTaskDescriptors) {
			if (explorerTaskDescriptor.getParameters() != null && explorerTaskDescriptor.getParameters().length >= 1 &&
				TextUtils.equals(explorerTaskDescriptor.getParameters()[0], displayConfigFileName))
				return explorerTaskDescriptor;
		}

		return null;
	}

	/**
	 * Either condition is enough: the plugin's class name is configured, or some descriptor's
	 * display config file name equals the given name ignoring case.
	 */
	public boolean isPluginConfigured(Class<? extends FewsExplorerPlugin> pluginClass, String displayConfigFileName) {
		for (ExplorerTaskDescriptor descriptor : explorerTaskDescriptors) {
			String className = descriptor.getClassName();
			if (TextUtils.equals(className, pluginClass.getName())) {
				return true;
			} else if (TextUtils.equalsIgnoreCase(descriptor.getDisplayConfigFileName(), displayConfigFileName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The order of checks matters. A plugin panel class takes priority over everything. Without a
	 * config file and without a class name, an exe is launched if there is one, and otherwise a
	 * URL is expected. Every other descriptor becomes a FewsExplorerPlugin through
	 * launchExplorerTask.
	 */
	public void launch(ExplorerTaskDescriptor descriptor) {
		assert EventQueue.isDispatchThread();
		if (descriptor.getPluginPanelClass() != null) {
			launchCustomPlugin(descriptor);
		} else if (descriptor.getDisplayConfigFileName() == null && descriptor.getClassName() == null) {
			if (descriptor.getExe() != null) {
				launchExe(descriptor);
			} else {
				assert descriptor.getUrl() != null;
				launchUrl(descriptor);
			}
		} else {
			launchExplorerTask(descriptor);
		}
	}

	/**
	 * Requires dockingDisplays to be set. The panel class is loaded through BinDirClassLoader from
	 * the descriptor's bin dir, with this class's loader as parent and the listed package prefixes
	 * passed to it. The named static factory is found by one String parameter per configured
	 * argument and called with those arguments, and its result is cast to JPanel. Tool windows
	 * dock LEFT and everything else docks in DOCUMENT. Any exception is rethrown as a
	 * RuntimeException.
	 */
	private void launchCustomPlugin(final ExplorerTaskDescriptor descriptor) {
		if (showSingleInstanceDisplay(descriptor)) return;

		try {
			ClassLoader parent = getClass().getClassLoader();
			Class<?> panelClass = BinDirClassLoader.get(new File(descriptor.getPluginPanelBinDir()),
					null, parent, new String[]{"nl.ixvodex.util", "org.apache.log4j", "org.apache.logging.log4j", "com.sun.jna"}).loadClass(descriptor.getPluginPanelClass());
			Method method = panelClass.getMethod(descriptor.getPluginPanelFactoryMethod(),
					createClassArrayForMethodArguments(descriptor.getPluginPanelFactoryMethodArguments()));
			JPanel panel = (JPanel)method.invoke(null, (Object[])descriptor.getPluginPanelFactoryMethodArguments());
			String id = makeIdUniqueWithPostfix(panelClass.getSimpleName());
			DockLocation location = descriptor.isToolWindow() ? DockLocation.LEFT : DockLocation.DOCUMENT;
			dockingDisplays.add(panel, location, id, descriptor.getText(), descriptor.getIcon());
			dockingDisplays.showComponent(panel);
			if (panel instanceof Disposable) customPlugins.add((Disposable)panel);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Each factory argument is a String in the configuration, so the signature is made only of
	 * String parameters. Example: two arguments give (String, String) and zero give a no-argument
	 * method.
	 */
	private static Class[] createClassArrayForMethodArguments(String[] arguments) {
		Class[] classes = new Class[arguments.length];

		Arrays.fill(classes, String.class);

		return classes;
	}

	/**
	 * Tells every display implementing RunStartedByUserConsumer that the user started a run.
	 */
	public void updateRunStartedConsumers() {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;

		// Displays come from environment.getAllDisplays. dockingDisplays is used here only as a
		// guard.
		List<Component> children = environment.getAllDisplays();
		for (int i=0; i < children.size() ;i++) {
			Component component = children.get(i);
			if (component instanceof RunStartedByUserConsumer) ((RunStartedByUserConsumer)component).runStarted();
		}
	}

	/**
	 * Sends the same time series info list to every TimeSeriesInfoConsumer.
	 */
	public void updateTimeSeriesInfosConsumers(ArrayList<TimeSeriesInfo> timeSeriesInfos) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;

		List<Component> children = environment.getAllDisplays();
		for (int i=0; i < children.size() ;i++) {
			Component component = children.get(i);
			if (component instanceof TimeSeriesInfoConsumer) ((TimeSeriesInfoConsumer)component).setTimeSeriesInfos(timeSeriesInfos);
		}
	}

	/**
	 * Lets callers find out whether building time series infos is worth it. Returns false while no
	 * Displays is set.
	 */
	public boolean hasTimeSeriesInfosConsumers() {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return false;

		List<Component> children = environment.getAllDisplays();
		for (int i=0; i < children.size() ;i++) {
			Component component = children.get(i);
			if (component instanceof TimeSeriesInfoConsumer) return true;
		}

		return false;
	}

	/**
	 * Passes the time series table selection to each TimeSeriesTableSelectionConsumer.
	 */
	public void updateTimeSeriesTableSelectionConsumers(TimeSeriesTableSelection timeSeriesTableSelection) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;

		List<Component> children = environment.getAllDisplays();
		for (int i=0; i < children.size(); i++) {
			Component component = children.get(i);
			if (component instanceof TimeSeriesTableSelectionConsumer) {
				((TimeSeriesTableSelectionConsumer)component).setTimeSeriesTableSelection(timeSeriesTableSelection);
			}
		}
	}

	/**
	 * Passes the same header array to each TimeSeriesHeadersConsumer.
	 */
	public void updateTimeSeriesHeadersConsumers(TimeSeriesHeader[] headers) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;

		List<Component> children = environment.getAllDisplays();
		for (int i=0; i < children.size(); i++) {
			Component component = children.get(i);
			if (component instanceof TimeSeriesHeadersConsumer) {
				((TimeSeriesHeadersConsumer)component).setTimeSeriesHeaders(headers);
			}
		}
	}

	/**
	 * Every FewsExplorerPlugin is told, not only a particular consumer type, so each display can
	 * refresh its labels.
	 */
	public void onIdNameDescriptionChange() {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;

		List<Component> children = environment.getAllDisplays();
		for (int i = 0; i < children.size(); i++) {
			Component c = children.get(i);
			if (c instanceof FewsExplorerPlugin)
				((FewsExplorerPlugin) c).onIdNameDescriptionVisibilityChange();
		}
	}
	/**
	 * Calls addTimeSeriesSets on each TimeSeriesSetsConsumer. This adds the sets, in contrast to
	 * the selection variant below, which sets them.
	 */
	public void updateTimeSeriesSetsConsumers(TimeSeriesSets timeSeriesSets) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;

		List<Component> children = environment.getAllDisplays();
		for (int i=0; i < children.size() ;i++) {
			Component component = children.get(i);
			if (component instanceof TimeSeriesSetsConsumer) ((TimeSeriesSetsConsumer)component).addTimeSeriesSets(timeSeriesSets);
		}
	}

	/**
	 * Replaces the selected time series sets in each TimeSeriesSetsSelectionConsumer.
	 */
	public void updateTimeSeriesSetsSelectionConsumers(TimeSeriesSets timeSeriesSets) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;

		List<Component> children = environment.getAllDisplays();
		for (int i=0; i < children.size() ;i++) {
			Component component = children.get(i);
			if (component instanceof TimeSeriesSetsSelectionConsumer)
				((TimeSeriesSetsSelectionConsumer)component).setTimeSeriesSets(timeSeriesSets);
		}
	}

	/**
	 * Switches each ForecastingModeConsumer in or out of forecasting mode.
	 */
	public void updateForecastingModeConsumers(boolean forecastingMode) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;

		List<Component> children = environment.getAllDisplays();
		for (int i=0; i < children.size(); i++) {
			Component component = children.get(i);
			if (component instanceof ForecastingModeConsumer)
				((ForecastingModeConsumer)component).setForecastingMode(forecastingMode);
		}
	}

	/**
	 * Sends the new time to every FewsExplorerPlugin among the displays.
	 */
	public void updateTimeConsumers(long time) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;

		List<Component> children = environment.getAllDisplays();
		for (int i=0; i < children.size(); i++) {
			Component c = children.get(i);
			if (c instanceof FewsExplorerPlugin)
				((FewsExplorerPlugin)c).setTime(time);
		}
	}

	/**
	 * Forwards the full grid selection, including time step, time, datum and class breaks,
	 * unchanged to each GridDisplaySelectionConsumer.
	 */
	public void updateGridDisplaySelectionConsumers(FewsTimeSeriesHeaders headers,
													TimeSeriesSets timeSeriesSets,
													Period timeStepToUse,
													long time,
													GeoDatum geoDatum,
													ClassBreaks classBreaks) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;

		List<Component> children = environment.getAllDisplays();
		for (int i=0; i < children.size(); i++) {
			Component c = children.get(i);
			if (c instanceof GridDisplaySelectionConsumer)
				((GridDisplaySelectionConsumer)c).setGridDisplaySelection(headers, timeSeriesSets, timeStepToUse, time, geoDatum, classBreaks);
		}
	}

	/**
	 * Sends the segment, the button panel id and its item ids to each
	 * ButtonPanelSelectionConsumer.
	 */
	public void updateButtonPanelSelectionConsumers(SegmentNode segment,
													String buttonPanelId,
													String[] buttonPanelItemIds) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;

		List<Component> children = environment.getAllDisplays();
		for (int i=0; i < children.size(); i++) {
			Component c = children.get(i);
			if (c instanceof ButtonPanelSelectionConsumer)
				((ButtonPanelSelectionConsumer)c).setButtonPanelSelection(segment, buttonPanelId, buttonPanelItemIds);
		}
	}

	/**
	 * Walks all displays and lets setEnsembleMemberInDisplay skip those that are not consumers.
	 */
	public void updateEnsembleMemberSelectionConsumers(EnsembleMember ensembleMember) {
		assert EventQueue.isDispatchThread();
		if(dockingDisplays == null) return;
		environment.getAllDisplays()
						   .forEach(comp -> setEnsembleMemberInDisplay(ensembleMember, comp));
	}

	/**
	 * Does nothing for components that do not implement EnsembleMemberSelectionConsumer.
	 */
	private static void setEnsembleMemberInDisplay(EnsembleMember ensembleMember, Component comp) {
		if (!(comp instanceof EnsembleMemberSelectionConsumer)) return;
		((EnsembleMemberSelectionConsumer) comp).setEnsembleMemberSelection(ensembleMember);
	}

	/**
	 * The source display's docking title is used as its id, so consumers can tell where the
	 * selection came from. If the source is not docked, its title is null and nothing is sent.
	 */
	public void updateSelectedHeadersConsumers(FewsTimeSeriesHeaders headers, Component sourceComponent) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		String sourceDisplayId = dockingDisplays.getTitle(sourceComponent);
		if (sourceDisplayId == null) return;

		List<Component> children = environment.getAllDisplays();
		for (int i=0; i < children.size(); i++) {
			Component c = children.get(i);
			if (c instanceof SelectedHeadersConsumer)
				((SelectedHeadersConsumer)c).setSelectedHeaders(headers, sourceDisplayId);
		}
	}

	/**
	 * Sends the product infos to each ProductInfoConsumer.
	 */
	public void updateProductInfoConsumers(DisplayableProductInfos productInfos) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		List<Component> children = environment.getAllDisplays();
		for (int i=0; i < children.size(); i++) {
			Component c = children.get(i);
			if (c instanceof ProductInfoConsumer)
				((ProductInfoConsumer)c).setProductInfo(productInfos);
		}
	}

	/**
	 * An unlocked TimeSeriesDialog in the document area is enough, and then nothing is launched.
	 * Otherwise the first descriptor, in array order, whose class is one of the three time series
	 * dialog classes is launched. Locked dialogs do not count.
	 */
	public void ensureTimeSeriesDialog() {
		List<Component> components = dockingDisplays.getDisplays(DockLocation.DOCUMENT);
		for (int i = 0, n = components.size(); i < n; i++) {
			Component component = components.get(i);
			if (component instanceof TimeSeriesDialog && !((TimeSeriesDialog)component).isLockedForChange()) return;
		}
		Set<String> set = Set.of(TimeSeriesDialog.class.getName(),
				PlotsTimeSeriesDialog.class.getName(),
				EditorTimeSeriesDialog.class.getName());
		ExplorerTaskDescriptor explorerTaskDescriptor = ObjectArrayUtils.getFirst(explorerTaskDescriptors, d -> set.contains(d.getClassName()));
		if (explorerTaskDescriptor != null) launch(explorerTaskDescriptor);
	}

	/**
	 * Two passes. First it looks for an unlocked dialog that is not inside a tabbed content pane
	 * and focuses its parent window area. Only then does it select the tab of an unlocked dialog
	 * that is tabbed. When neither exists, only a log message is written.
	 */
	public void requestFocusUnlockedTSD() {
		assert EventQueue.isDispatchThread();
		List<Component> components = dockingDisplays.getDisplays(DockLocation.DOCUMENT);
		for (int i = 0, n = components.size(); i < n; i++) {
			Component component = components.get(i);
			if (component instanceof TimeSeriesDialog && !((TimeSeriesDialog)component).isLockedForChange() &&
					!(component.getParent() instanceof JTabbedContentPane)) {
				component.getParent().requestFocusInWindow();
				return;
			}
		}
		for (int i = 0, n = components.size(); i < n; i++) {
			Component component = components.get(i);
			if (component instanceof TimeSeriesDialog && !((TimeSeriesDialog)component).isLockedForChange() &&
					component.getParent() instanceof JTabbedContentPane) {
				((JTabbedContentPane)component.getParent()).setSelectedComponent(component);
				return;
			}
		}
		log.info("Please open a TimeSeriesDisplay and make sure its selection is not locked.");
	}

	/**
	 * Matches the exact class, not subclasses, unlike getRunningDockingDisplay. It uses the same
	 * two passes as requestFocusUnlockedTSD: untabbed displays get focus first, and tabbed ones
	 * get their tab selected. When the display is not open, a message asks the user to open it,
	 * with an extra keyboard hint for WorkflowNavigator.
	 */
	public void requestFocus(Class pluginClass) {
		assert EventQueue.isDispatchThread();
		List<Component> components = dockingDisplays.getDisplays(DockLocation.DOCUMENT);
		for (int i = 0, n = components.size(); i < n; i++) {
			Component component = components.get(i);
			if (!component.getClass().equals(pluginClass)) continue;
			if (component.getParent() instanceof JTabbedContentPane) continue;
			component.getParent().requestFocusInWindow();
			return;
		}
		for (int i = 0, n = components.size(); i < n; i++) {
			Component component = components.get(i);
			if (component.getClass().equals(pluginClass) && component.getParent() instanceof JTabbedContentPane) {
				((JTabbedContentPane)component.getParent()).setSelectedComponent(component);
				return;
			}
		}
		if (pluginClass.getSimpleName().equals(WorkflowNavigator.class.getSimpleName())) {
			JOptionPane.showMessageDialog(App.getMainWindow(),
					"Please open the " + pluginClass.getSimpleName() + " first  (using <F12> in the Explorer-Map) ","Info", JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(App.getMainWindow(), "Please open the " + pluginClass.getSimpleName() + " first  ", "Info", JOptionPane.INFORMATION_MESSAGE);
		}

	}

	/**
	 * Sends the image source, time and header to each ExternalImageSourceConsumer.
	 */
	public void updateExternalImageSourceConsumer(ExternalImagesSource externalImageSource, long time, FewsTimeSeriesHeader header) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		List<Component> children = environment.getAllDisplays();
		for (int i=0; i < children.size(); i++) {
			Component c = children.get(i);
			if (c instanceof ExternalImageSourceConsumer)
				((ExternalImageSourceConsumer)c).setExternalImageSource(externalImageSource, time, header);
		}
	}

	/**
	 * Passes the location, parameter, time zone, series name and unit to each CommentsConsumer.
	 */
	public void updateCommentsConsumer(String locationId, String parameterId, String timeZoneId,
									   String timeSeriesName, String timeSeriesUnit) {
		assert EventQueue.isDispatchThread();
		if(dockingDisplays == null)
			return;
		List<Component> children = environment.getAllDisplays();
		for(int i=0; i < children.size(); i++) {
				Component c = children.get(i);
			if (c instanceof CommentsConsumer)
				((CommentsConsumer)c).setComments(locationId, parameterId, timeZoneId, timeSeriesName, timeSeriesUnit);
		}
	}

	/**
	 * Unlike most methods here, this one does not assert the event dispatch thread.
	 */
	public void setStateSelection(StateSelection stateSelection) {
		if (dockingDisplays == null) return;
		List<Component> children = environment.getAllDisplays();
        for (int i=0; i < children.size() ;i++) {
            Component component = children.get(i);
            if (component instanceof StateSelectionConsumer)
				((StateSelectionConsumer)component).setStateSelection(stateSelection);
		}
	}

	/**
	 * Runs in a fixed order. The node's main panel is shown. Its display config file is resolved
	 * to a descriptor, and that display is launched if it is not running or its first instance is
	 * shown. Its explorer task name is matched against descriptor texts and the running plugin or
	 * matching custom panels are shown. Its tool windows are shown. Finally every
	 * SegmentSelectionConsumer gets the segment.
	 */
	public void updateSegmentsSelectionConsumers(SegmentNode segment) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;

		// The display list is read once, before any display is launched below.
		List<Component> children = environment.getAllDisplays();

		if (segment.getNode().getMainPanel() != null){
			Component display = getDisplay(children, segment.getNode().getMainPanel());
			if (display != null) dockingDisplays.showComponent(display);
		}

		if (segment.getNode().getDisplayConfigFileName() != null) {
			String configFile = segment.getNode().getDisplayConfigFileName();
			ExplorerTaskDescriptor explorerTaskDescriptor = findExplorerTaskDescriptor(configFile);
			if (explorerTaskDescriptor == null) {
				if (log.isDebugEnabled())
					log.debug("Segment node " + segment.getNode().getId() + ": displayConfigFileName " +
							segment.getNode().getDisplayConfigFileName() + " does not exist");
			} else {
				ArrayList<FewsExplorerPlugin> explorerPlugins = runningPlugins.get(explorerTaskDescriptor.getIndex());
				// A null or empty list means no instance of this descriptor has been launched or
				// all instances were removed, so a new one is started.
				if (explorerPlugins == null || explorerPlugins.isEmpty()) {
					launchExplorerTask(explorerTaskDescriptor);
				} else {
					FewsExplorerPlugin plugin = explorerPlugins.get(0);
					dockingDisplays.showComponent((Component) plugin);
				}
			}
		}
		// Descriptor texts are compared exactly. Every descriptor with that text is handled, not
		// only the first.
		if (segment.getNode().getExplorerTaskName() != null) {
			for (int i = 0; i < explorerTaskDescriptors.length; i++) {
				ExplorerTaskDescriptor explorerTaskDescriptor = explorerTaskDescriptors[i];
				if (explorerTaskDescriptor.getText().equals(segment.getNode().getExplorerTaskName())) {
					ArrayList<FewsExplorerPlugin> explorerPlugins = runningPlugins.get(i);
					// With no running plugin, custom panels are matched by their runtime class
					// name against the descriptor's plugin panel class.
					if (explorerPlugins == null || explorerPlugins.isEmpty()) {
						for (Disposable plugin : customPlugins) {
							if (plugin.getClass().getName().equals(explorerTaskDescriptor.getPluginPanelClass())) {
								dockingDisplays.showComponent((Component) plugin);
							}
						}
					} else {
						FewsExplorerPlugin plugin = explorerPlugins.get(0);
						dockingDisplays.showComponent((Component) plugin);
					}
				}
			}
		}

		// Each name is resolved to a display through the fixed name table in getDisplay.
		List<String> toolWindowNames = segment.getNode().getToolWindows();
		for (String toolWindowName : toolWindowNames) {
			Component displayTab = getDisplay(children, toolWindowName);
			dockingDisplays.showComponent(displayTab);
		}

		// After tool windows are shown, the segment selection dialog is brought forward again.
		if (!toolWindowNames.isEmpty())
			setFocusBackToForecastPanel(children);

		for (int i = 0; i < children.size(); i++) {
			Component c = children.get(i);
			if (c instanceof SegmentSelectionConsumer) {
				((SegmentSelectionConsumer) c).setSegment(segment);
			}
		}
	}

	/**
	 * Unlike most update methods, this one does not check dockingDisplays.
	 */
	public void updateLocationSelectionConsumers(Locations locations) {
		assert EventQueue.isDispatchThread();
		List<Component> children = environment.getAllDisplays();
		for (int i=0; i < children.size() ;i++) {
			Component component = children.get(i);
			if (component instanceof LocationSelectionConsumer)
				((LocationSelectionConsumer)component).setLocationSelection(locations);
		}
	}

	/**
	 * Plugin class and selection must not be null. The selection is passed before the display is
	 * shown, and onActivated with the help id is called last, so an activated display already
	 * holds the new selection.
	 */
	public void switchToDisplay(Class pluginClass, String helpId, TaskRunSelection selection) {
		Arguments.require.notNull(pluginClass).notNull(selection);
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;

		// ensure existence of the requested plugin
		Component plugin = ensureExplorerPlugin(pluginClass);
		if (plugin == null) return;

		if (plugin instanceof TaskRunSelectionConsumer)
			((TaskRunSelectionConsumer)plugin).setTaskRunSelection(selection);

		dockingDisplays.showComponent(plugin);

		if (plugin instanceof ActivatedConsumer) ((ActivatedConsumer)plugin).onActivated(helpId);
	}

	/**
	 * Returns null when no descriptor is configured for the class, or when launching did not put a
	 * matching display in the document area.
	 */
	private Component ensureExplorerPlugin(Class pluginClass) {
		// search for running plugin
		Component runningPlugin = getRunningDockingDisplay(pluginClass);
		if (runningPlugin != null) return runningPlugin;

		// no descriptor configured for this class, nothing to launch
		ExplorerTaskDescriptor descriptor = getExplorerTaskDescriptor(pluginClass);
		if (descriptor == null) return null;

		// create, run and show the new plugin
		launch(descriptor);

		// get the new running plugin
		return getRunningDockingDisplay(pluginClass);
	}

	/**
	 * Searches only the DOCUMENT area. Subclasses match too, and the first match in display order
	 * is returned.
	 */
	private Component getRunningDockingDisplay(Class<?> pluginClass) {
		List<Component> children = dockingDisplays.getDisplays(DockLocation.DOCUMENT);
		for (int i=0; i < children.size(); i++) {
			Component component = children.get(i);

			// Skip workflow navigators that were started from the debug menu.
      if (component instanceof WorkflowNavigator)
        if (((WorkflowNavigator)component).runsFromDebugMenu())
          continue;

			if (pluginClass.isAssignableFrom(component.getClass())) return component;
		}

		return null;
	}

    /**
     * Uses getClassName, so descriptors that only name a display config file are matched by the
     * plugin class of that file's schema.
     */
    public ExplorerTaskDescriptor getExplorerTaskDescriptor(Class<?> pluginClass) {
        for (ExplorerTaskDescriptor explorerTaskDescriptor : explorerTaskDescriptors) {
			String className = getClassName(explorerTaskDescriptor);
			if (TextUtils.equals(className, pluginClass.getName())) return explorerTaskDescriptor;
		}

		return null;
	}

	/**
	 * An explicit class name wins. Otherwise the default display config file with the descriptor's
	 * name is looked up and its schema mapped to a plugin class. A missing file, an unknown schema
	 * or any exception gives null.
	 */
	private String getClassName(ExplorerTaskDescriptor descriptor) {
		if (descriptor.getClassName() != null) return descriptor.getClassName();
		if (descriptor.getDisplayConfigFileName() == null) return null;
		ConfigFile configFile = environment.getDataStore().getConfig().getDisplayConfigFiles().getDefaults().get(
				descriptor.getDisplayConfigFileName());
		if (configFile == null) return null;
		try {
			return FewsExplorerPluginRepository.getConfigPlugin(configFile.getSchemaName()).getName();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Shows the last SegmentSelectionDialog found in the list. Nothing is removed despite the
	 * variable's name.
	 */
	private void setFocusBackToForecastPanel(List<Component> children) {
		Component displayToRemove = null;
		for (int i=0; i < children.size(); i++){
			if(children.get(i) instanceof SegmentSelectionDialog) {
				displayToRemove = children.get(i);
			}
		}
		if (displayToRemove != null) dockingDisplays.showComponent(displayToRemove);
	}

	/**
	 * Maps fixed lowercase tool window names to display types, and the name must match exactly.
	 * The first display of the type wins. "map display" returns the first display in the list, and
	 * "correlation display" is matched by the component's name string instead of by type. Unknown
	 * names give null.
	 */
	private static Component getDisplay(List<Component> children, String toolWindow) {
		if (TextUtils.equals("filters", toolWindow)) {
			for (int i=0; i < children.size(); i++)
				if (children.get(i) instanceof JXMultiSplitPane) return children.get(i);
		}
		if (TextUtils.equals("topology panel", toolWindow)) {
			for (int i=0; i < children.size(); i++)
				if (children.get(i) instanceof TopologyPanel) return children.get(i);
		}
		if (TextUtils.equals("plot overview", toolWindow)) {
			for (int i=0; i < children.size(); i++)
				if (children.get(i) instanceof ThumbnailsDialog) return children.get(i);
		}
		if (TextUtils.equals("log panel", toolWindow)) {
			for (int i=0; i < children.size(); i++)
				if (children.get(i) instanceof ExplorerLoggingPanel) return children.get(i);
		}
		if (TextUtils.equals("forecaster notes", toolWindow)) {
			for (int i=0; i < children.size(); i++)
				if (children.get(i) instanceof BulletinBoardPanelPlus) return children.get(i);
		}
		if (TextUtils.equals("modifiers panel", toolWindow)) {
			for (int i=0; i < children.size(); i++)
				if (children.get(i) instanceof ModifiersPanel) return children.get(i);
		}
		if (TextUtils.equals("time series dialog", toolWindow)) {
			for (int i=0; i < children.size(); i++)
				if (children.get(i) instanceof TimeSeriesDialog) return children.get(i);
		}
		if (TextUtils.equals("map display", toolWindow)) {
			return children.get(0);
		}
		if (TextUtils.equals("grid display", toolWindow)) {
			for (int i=0; i < children.size(); i++)
				if (children.get(i) instanceof GridDisplay) return children.get(i);
		}
        if (TextUtils.equals("correlation display", toolWindow)) {
            for (int i=0; i < children.size(); i++)
                    if (children.get(i).getName().equals("nl.ixvodex.fews.gui.plugin.correlation.CorrelationDialog")) return children.get(i);
        }
		if (TextUtils.equals("system monitor", toolWindow)) {
			for (int i=0; i < children.size(); i++)
				if (children.get(i) instanceof SystemMonitorDialog) return children.get(i);
		}
		if (TextUtils.equals("document panel", toolWindow)) {
			for (int i=0; i < children.size(); i++)
				if (children.get(i) instanceof ForecasterAidDocumentPanel) return children.get(i);
		}
		if (TextUtils.equals("web browser display", toolWindow)) {
			for (int i=0; i < children.size(); i++)
				if (children.get(i) instanceof WebBrowserDisplay) return children.get(i);
		}
		if (TextUtils.equals("document selection panel", toolWindow)) {
			for (int i=0; i < children.size(); i++)
				if (children.get(i) instanceof ForecasterAidSelectionPanel) return children.get(i);
		}
		if (TextUtils.equals("workflow navigator", toolWindow)) {
			for (int i=0; i < children.size(); i++)
				if (children.get(i) instanceof WorkflowNavigator) return children.get(i);
		}
		if (TextUtils.equals("kflows", toolWindow)) {
			for (int i=0; i < children.size(); i++)
				if (children.get(i) instanceof KFlows) return children.get(i);
		}

		return null;
	}

	/**
	 * Sends the segment and what-if selection to each WhatIfSelectionConsumer.
	 */
	public void updateWhatIfSelectionConsumers(SegmentNode segment, WhatIfSelection whatIfSelection) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;

		List<Component> children = environment.getAllDisplays();
		for (int i=0; i < children.size(); i++) {
			Component c = children.get(i);
			if (c instanceof WhatIfSelectionConsumer)
				((WhatIfSelectionConsumer)c).setWhatIfSelection(segment, whatIfSelection);
		}
	}

	/**
	 * Sends the modifier descriptor to each ModifierDescriptorConsumer.
	 */
	public void updateModifierConsumers(ModifierDescriptor modifiersDescriptor) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;

		List<Component> children = environment.getAllDisplays();
		for (int i=0; i < children.size(); i++) {
			Component c = children.get(i);
			if (c instanceof ModifierDescriptorConsumer)
				((ModifierDescriptorConsumer)c).setModifierDescriptor(modifiersDescriptor);
		}
	}

	/**
	 * Sends the forecaster aid type to each ForecasterAidSelectionConsumer.
	 */
	public void updateForecasterAidSelectionConsumers(ForecasterAidType forecasterAidType) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;

		List<Component> children = environment.getAllDisplays();
		for (int i=0; i < children.size(); i++) {
			Component c = children.get(i);
			if (c instanceof ForecasterAidSelectionConsumer)
				((ForecasterAidSelectionConsumer)c).setForecastAid(forecasterAidType);
		}
	}

	/**
	 * Tells each FewsClipBoardListener what kind of content the clipboard now holds.
	 */
	public void fireFewsClipBoardChanged(FewsClipBoardContentType fewsClipBoardContentType) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;

		List<Component> children = environment.getAllDisplays();
		for (int i=0; i < children.size(); i++) {
			Component c = children.get(i);
			if (c instanceof FewsClipBoardListener)
				((FewsClipBoardListener)c).fewsClipBoardChanged(fewsClipBoardContentType);
		}
	}

	/**
	 * The result is inverted: true means no consumer received the document. With two consumers it
	 * returns false. With none it returns true. Without Displays it returns false, even though
	 * nothing was sent.
	 */
	public boolean updateSelectedForecastedAidDocumentConsumers(File document) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return false;

		List<Component> children = environment.getAllDisplays();
		boolean fewsRunnableDidNotReact = true;
		for (int i=0; i < children.size(); i++) {
			Component c = children.get(i);
			if (c instanceof SelectedForecasterAidDocumentConsumer) {
				fewsRunnableDidNotReact = false;
				((SelectedForecasterAidDocumentConsumer)c).setDocument(document);
			}
		}
		return fewsRunnableDidNotReact;
	}

	/**
	 * Returns the first primary dialog in the DOCUMENT area. Failing that, it returns the first
	 * TimeSeriesDialog found, or null when there is none.
	 */
	public TimeSeriesDialog getPrimaryOrFirstTimeSeriesDialog() {
		assert EventQueue.isDispatchThread();

		List<Component> children = dockingDisplays.getDisplays(DockLocation.DOCUMENT);
		TimeSeriesDialog firstTimeSeriesDialog = null;
		for (int i=0, n = children.size(); i < n; i++) {
			Component c = children.get(i);
			if (c instanceof TimeSeriesDialog) {
				if (firstTimeSeriesDialog == null)
					firstTimeSeriesDialog = ((TimeSeriesDialog)c);
				TimeSeriesDialog timeSeriesDialog = (TimeSeriesDialog)c;
				if (timeSeriesDialog.isPrimaryDialog())
					return timeSeriesDialog;
			}
		}

		return firstTimeSeriesDialog;
	}

	/**
	 * Sends the forecasting node and the plot number to switch to to each SelectedPlotConsumer.
	 */
	public void updateSelectedPlotConsumers(SegmentNode forecastingNode, int plotNumberToSwitchTo) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;

		List<Component> children = environment.getAllDisplays();
		for (int i=0; i < children.size(); i++) {
			Component c = children.get(i);
			if (c instanceof SelectedPlotConsumer)
				((SelectedPlotConsumer)c).setSelectedPlot(forecastingNode, plotNumberToSwitchTo);
		}
	}

	/**
	 * Same broadcast pattern, written with CollectionUtils.forEachWhere, for
	 * ShapeLayerSelectionConsumer.
	 */
	public void setShapeLayer(ShapeResourceLayer layer, int bandIndex) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		CollectionUtils.forEachWhere(environment.getAllDisplays(), consumer -> consumer instanceof ShapeLayerSelectionConsumer,
				consumer -> ((ShapeLayerSelectionConsumer)consumer).setShapeLayer(layer, bandIndex));
	}

	/**
	 * Only the first ScadaDisplay with an equal instance descriptor is switched. The method
	 * returns after it even when switching failed; the failure is only logged.
	 */
	public void setSelectedScadaPanel(String displayInstanceDescriptor, String panelName) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;

		List<Component> children = environment.getAllDisplays();
		for (int i=0; i < children.size(); i++) {
			Component c = children.get(i);
			if (c instanceof ScadaDisplay) {
				ScadaDisplay scadaDisplay = ((ScadaDisplay)c);
				if (TextUtils.equals(scadaDisplay.getDisplayInstanceDescriptor(), displayInstanceDescriptor)) {
					try {
						scadaDisplay.switchToScadaPanel(panelName);
					} catch (Exception e) {
						log.error("Could not switch to scada panel '%s' in scada display with instance descriptor: '%s' %s",
								panelName, displayInstanceDescriptor, e);
					}
					return;
				}
			}
		}
	}

	/**
	 * Stops early when a single-instance display is already shown. Opening and closing a local
	 * database connection comes before creating the plugin, and an SQLException aborts the launch.
	 * The plugin then comes either from a display config file, through its schema's plugin class
	 * receiving the file, or from the class name. SA-only plugins are refused on OC clients.
	 * Finally parameters are translated and the plugin is run.
	 */
	private void launchExplorerTask(final ExplorerTaskDescriptor descriptor) {
		assert EventQueue.isDispatchThread();

		if (showSingleInstanceDisplay(descriptor)) return;

		try {
			ExtendedConnection conn = environment.getDataSource().getLocal().getConnection();
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			log.error(e);
			return;
		}

		FewsExplorerPlugin plugin;
		String displayConfigFileName = descriptor.getDisplayConfigFileName();
		if (displayConfigFileName != null){
			// create the display from its display config file
			try {
				ConfigFile configFile = environment.getDataStore().getConfig().getDisplayConfigFiles().getDefaults().get(displayConfigFileName);
				// A missing config file, an unknown schema and any failure while creating the
				// plugin each show a message and return without running anything.
				if (configFile == null) {
					JOptionPane.showMessageDialog(App.getMainWindow(), "Display config file not found "+displayConfigFileName, "Error", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				String schemaName = configFile.getSchemaName();
				Class pluginClass = FewsExplorerPluginRepository.getConfigPlugin(schemaName);
				if (pluginClass == null) {
					JOptionPane.showMessageDialog(App.getMainWindow(), "No display found for schema " + schemaName+"\n"+configFile, "Error", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				plugin = (FewsExplorerPlugin)pluginClass.newInstance();
				assert plugin instanceof ConfigFileConsumer;
				((ConfigFileConsumer)plugin).setConfigFile(configFile);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(App.getMainWindow(), "Failed to load display found for " + descriptor.getText(), "Error", JOptionPane.INFORMATION_MESSAGE);
				log.error(e);
				return;
			}
		} else {
			Class<?> pluginClass;
			try {
				pluginClass = Class.forName(descriptor.getClassName());
			} catch (ClassNotFoundException e) {
				// The message names the descriptor's bin dir, or the loaded bin dir when the
				// descriptor has none.
				File dir = ObjectUtils.defaultIfNull(descriptor.getBinDir(), BaseBuildUtils.getLoadedBinDir());
				JOptionPane.showMessageDialog(App.getMainWindow(), Messages.get("FewsToolBar.0") + " " + descriptor.getClassName() + " " +
								Messages.get("FewsToolBar.1") + "\n" + dir, Messages.get("FewsToolBar.2"),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			try {
				Object o = pluginClass.newInstance();
				// Classes that load but are not FewsExplorerPlugin fail with an exception instead
				// of a dialog.
				if (!(o instanceof FewsExplorerPlugin)) {
					throw new UnsupportedOperationException("Unsupported Runnable type : " + pluginClass.getName() + "! Expected FewsExplorerPlugin");
				}
				plugin = (FewsExplorerPlugin)o;
			} catch (InstantiationException | IllegalAccessException e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}

		//check if program supports the current client type
		if (plugin.isSupportingSAOnly() && environment.getClientType() == ClientType.OC) {
			log.info(descriptor.getText() + " supports only client type SA. You cannot  start  it on OC");
			return;
		}

		// Each parameter has its %...% and @...@ tags replaced, and the results are joined with
		// spaces, with '"' given as the quote character.
		String param = TextUtils.join(translate(descriptor.getParameters(), getAttributeTranslator()), ' ', '"');
		Icon icon = descriptor.getIcon();
		if (icon == null || overruleConfiguredTaskIconsWithDefaultIcons)
			icon = FewsExplorerPluginRepository.getDefaultIcon(plugin.getClass());
		runFewsRunnable(plugin, param, descriptor.getText(), icon, descriptor.isToolWindow(), descriptor.getIndex());
	}

	/**
	 * Only applies when multiple instances are not allowed. First, any docked display in any
	 * location whose title equals the descriptor text is shown. Otherwise the first running plugin
	 * for the descriptor's index is brought to front. Returns true when an existing display was
	 * reused, so the caller skips launching.
	 */
	private boolean showSingleInstanceDisplay(ExplorerTaskDescriptor descriptor) {
		if (!descriptor.isAllowMultipleInstances()) {
			if (dockingDisplays != null) {
				for (Component c : dockingDisplays.getDisplays(null)) {
					String title = dockingDisplays.getTitle(c);
					if (title != null && title.equals(descriptor.getText())) {
						dockingDisplays.showComponent(c);
						return true;
					}
				}
			}
			ArrayList<FewsExplorerPlugin> aliveRunningPlugins = runningPlugins.get(descriptor.getIndex());
			if (aliveRunningPlugins != null && !aliveRunningPlugins.isEmpty()) {
				aliveRunningPlugins.get(0).toFront();
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs a plugin that was created by the caller, under a fresh index that no configured
	 * descriptor uses.
	 */
	public void launchFewsExplorerPlugin(FewsExplorerPlugin plugin, String params, String caption, Icon icon, boolean isToolWindow) {
		assert EventQueue.isDispatchThread();

		runFewsRunnable(plugin, params, caption, icon, isToolWindow, generateUniqueIndex());
	}

	/**
	 * Plugin and caption must not be null. The GUI environment is injected before run. A JPanel
	 * without Displays is wrapped in a FewsExplorerPluginFrame. With Displays it gets a unique id
	 * and title, is added, run, and then shown, in that order. Other plugins are just run.
	 * Persistence info, the legacy port and the load time are handled after run.
	 */
	private void runFewsRunnable(FewsExplorerPlugin plugin, String params, String caption,
								 Icon icon, boolean isToolWindow, int taskIndex) {
		Arguments.require.notNull(plugin).notNull(caption);

		log.debug("Start loading %s %s", caption, plugin.getClass().getSimpleName());

		ElapsedTime elapsedTime = ElapsedTime.start();

		assert EventQueue.isDispatchThread();
		ArrayList<FewsExplorerPlugin> plugins = runningPlugins.computeIfAbsent(taskIndex, k -> new ArrayList<FewsExplorerPlugin>());

		if (plugin instanceof FewsExplorerGuiEnvironmentConsumer)
			((FewsExplorerGuiEnvironmentConsumer)plugin).setFewsExplorerGuiEnvironment(guiEnvironment);

		// create main component
		if (plugin instanceof JPanel) {
			// if no display create an explorer frame
			if (dockingDisplays == null) {
				// From here on the frame replaces the plugin, so the frame is what is stored in
				// the list and what the later consumer checks see.
				plugin = new FewsExplorerPluginFrame((JFrame)environment.getExplorerFrame(), plugin);
				callRun(plugin, params, plugins);
			} else {
				// add plugin to display
				DockLocation location = isToolWindow? DockLocation.LEFT : DockLocation.DOCUMENT;
				String id = makeIdUniqueWithPostfix(plugin.getClass().getSimpleName());
				// The possibly postfixed caption, such as "Plots 1", is also the key used to load
				// persistence info below.
				caption = makeTitleUniqueWithPostfix(caption);
				dockingDisplays.add((JPanel)plugin, location, id, caption, icon);
				callRun(plugin, params, plugins);
				dockingDisplays.showComponent((Component) plugin);
			}
		} else {
			callRun(plugin, params, plugins);
		}

		if (plugin instanceof PersistenceInfoConsumer) {
			UserSettings.loadPersistenceInfo(caption,
					((PersistenceInfoConsumer) plugin),
					environment.getRegionConfig());
		}

		if (plugin instanceof EmbeddedPiServerPortConsumer) {
			((EmbeddedPiServerPortConsumer)plugin).setPortNumber(Integer.parseInt(System.getProperty("legacyPiServicePort", "-1")));
		}
		// The measured time covers creating the display, running it and loading persistence info.
		loadTimes.add(new Box<>(caption, elapsedTime.toNanos()));

		log.debug("Finished loading %s %s", caption, plugin.getClass().getSimpleName());
	}

	/**
	 * The plugin is added before run, so it is tracked even when run fails. Any Exception or
	 * UnsatisfiedLinkError is logged and the plugin disposed. Once it is no longer alive, the
	 * refresh timer removes it.
	 */
	private void callRun(FewsExplorerPlugin plugin, String params, ArrayList<FewsExplorerPlugin> plugins) {
		try {
			plugins.add(plugin);
			plugin.run(environment, params);
		} catch (UnsatisfiedLinkError | Exception e) {
			log.error(e);
			plugin.dispose();
		}
	}



	/**
	 * Matches the exact class among live plugins only. runningPlugins is a HashMap, so with
	 * several matching instances the one returned does not follow launch order.
	 */
	public <T extends FewsExplorerPlugin> T getRunningPlugin(Class<T> pluginClass) {
		for (ArrayList<FewsExplorerPlugin> plugins : runningPlugins.values()) {
			for (int j = 0, s = plugins.size(); j < s; j++) {
				FewsExplorerPlugin explorerPlugin = plugins.get(j);
				if (explorerPlugin.isAlive() && explorerPlugin.getClass() == pluginClass)
					return (T)explorerPlugin;
			}
		}

		return null;
	}

	/**
	 * Returns the first live plugin accepted by the predicate. Whatever the predicate throws
	 * reaches the caller.
	 */
	public <E extends Throwable>
	FewsExplorerPlugin getRunningPlugin(Predicate<FewsExplorerPlugin, E> predicate) throws E {
		for (ArrayList<FewsExplorerPlugin> plugins : runningPlugins.values()) {
			for (int j = 0, s = plugins.size(); j < s; j++) {
				FewsExplorerPlugin explorerPlugin = plugins.get(j);
				if (explorerPlugin.isAlive() && predicate.test(explorerPlugin))
					return explorerPlugin;
			}
		}

		return null;
	}

	/**
	 * Visits only live plugins. Dead ones that are still listed are skipped.
	 */
	public void forEachRunningPlugin(Consumer<FewsExplorerPlugin, Error> consumer) {
		for (ArrayList<FewsExplorerPlugin> plugins : runningPlugins.values()) {
			for (int i = 0, size = plugins.size(); i < size; i++) {
				FewsExplorerPlugin explorerPlugin = plugins.get(i);
				if (explorerPlugin.isAlive()) consumer.accept(explorerPlugin);
			}
		}
	}

	/**
	 * Example: with 5 descriptors and keys {0, 2, 5, 6} in use, the loop checks 5, then 6, and
	 * returns 7.
	 */
	private int generateUniqueIndex() {
		int index = explorerTaskDescriptors.length; // indices below this belong to the configured descriptors
		Set<Integer> integers = runningPlugins.keySet();
		for (; integers.contains(index); index++) {
		}
		return index;
	}

	/**
	 * Appends " 1", " 2" and so on until no display has that id. Example: "TimeSeriesDialog"
	 * taken, "TimeSeriesDialog 1" taken, so "TimeSeriesDialog 2" is returned. The postfix is added
	 * to the base name, not stacked.
	 */
	private String makeIdUniqueWithPostfix(String idName){
		int postFix = 1;
		String finalName = idName;
		while (dockingDisplays.getDisplay(finalName) != null) {
			finalName = idName + " " + postFix;
			postFix++;
		}
		return finalName;
	}

	/**
	 * Same scheme for titles. The title is what showSingleInstanceDisplay compares with the
	 * descriptor text.
	 */
	private String makeTitleUniqueWithPostfix(String title){
		int postFix = 1;
		String finalTitle = title;
		while (dockingDisplays.containsTitle(finalTitle)){
			finalTitle = title + " " + postFix;
			postFix++;
		}
		return finalTitle;
	}


	/**
	 * The command array is the exe path followed by the translated parameters. A null environment
	 * passed to Runtime.exec makes the child inherit this process's environment, and it runs in
	 * the descriptor's work dir. IOException is rethrown unchecked.
	 */
	private void launchExe(ExplorerTaskDescriptor descriptor) {
		String[] cmdarray = Clasz.strings.join(
				new String[] { descriptor.getExe().getPath() },
				translate(descriptor.getParameters(), getAttributeTranslator()));
		try {
			Runtime.getRuntime().exec(cmdarray, null, descriptor.getWorkDir());
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Tags in the URL are replaced first, and the result must parse as both a URL and a URI before
	 * it is opened. Otherwise a RuntimeException carries the URL.
	 */
	private void launchUrl(ExplorerTaskDescriptor descriptor) {
		String url = translate(descriptor.getUrl(), getAttributeTranslator());
		try {
			SwingUtils.browse(new URL(url).toURI());
		} catch (URISyntaxException | MalformedURLException e) {
			throw new RuntimeException("Invalid URI " + url + ", see http://en.wikipedia.org/wiki/File_URI_scheme", e);
		}
	}

	/**
	 * Stops the timer and detaches the listeners first. It then keeps showing a message until
	 * closePlugins succeeds, so it blocks until every plugin agrees to close. Final removal runs
	 * on the event dispatch thread, right away or queued.
	 */
	public void dispose() {
		 refreshTimer.stop();
		 if (dockingDisplays != null) {
		 	dockingDisplays.removeDisplaysChangeListener(displaysChangeListener);
			dockingDisplays.removeDisplaySelectionListener(displaySelectionListener);
		 }
		 while(!closePlugins()) JOptionPane.showMessageDialog(App.getMainWindow(),
				 "All displays should be closed!");
		 if (ThreadUtils.isEventDispatchThread()) {
			 removePlugins(Predicate.all());
		 } else EventQueue.invokeLater(() -> removePlugins(Predicate.all()));
	}

	/** @return {@code true } if all plugins were closed successfully. */
	public boolean closePlugins() {
		// Custom panels are disposed on every call but stay in the set.
		customPlugins.forEach(Disposable::dispose);

		TimeSeriesDialog primaryTimeSeriesDialog = null;

		// The primary time series dialog is held back and disposed after all others. The first
		// plugin that cancels its dispose stops the loop with false, and later plugins stay open
		// until the next call.
		for (ArrayList<FewsExplorerPlugin> plugins : runningPlugins.values()) {
			if (plugins == null) continue;
			for (int j = 0, size = plugins.size(); j < size; j++) {
				FewsExplorerPlugin explorerPlugin = plugins.get(j);
				if (!explorerPlugin.isAlive()) continue;
				if (explorerPlugin instanceof TimeSeriesDialog) {
					TimeSeriesDialog timeSeriesDialog = (TimeSeriesDialog)explorerPlugin;
					if (timeSeriesDialog.isPrimaryDialog()) {
						primaryTimeSeriesDialog = timeSeriesDialog;
						continue;
					}
				}
				explorerPlugin.dispose();
				if (explorerPlugin.isAlive()) return false; // dispose was cancelled by the plugin
			}
		}

		if (primaryTimeSeriesDialog != null) {
			primaryTimeSeriesDialog.dispose();
			return !primaryTimeSeriesDialog.isAlive();
		}
		return true;
	}

	/**
	 * The change listener is detached while displays are removed, so displayRemoved neither
	 * disposes again nor re-shows the previous selection. The list is walked backwards so that
	 * removing index j does not shift entries not yet visited. Storing is turned off before
	 * dispose.
	 */
	public void removeDashboardPlugin(String title) {
		if (dockingDisplays != null) dockingDisplays.removeDisplaysChangeListener(displaysChangeListener);
		for (ArrayList<FewsExplorerPlugin> plugins : runningPlugins.values()) {
			for (int j = plugins.size() - 1; j >= 0; j--) {
				if (!(plugins.get(j) instanceof DashboardPanel)) continue;
				DashboardPanel dashboardPlugin = (DashboardPanel) plugins.get(j);
				if (!dashboardPlugin.getTitle().equals(title)) continue;
				dashboardPlugin.setStoringAllowed(false);
				if (dashboardPlugin.isAlive()) dashboardPlugin.dispose();
				if (dockingDisplays != null && dashboardPlugin instanceof Component) {
					dockingDisplays.remove(dashboardPlugin);
					if (previouslySelectedComponent == dashboardPlugin)
						previouslySelectedComponent = null;
				}
				plugins.remove(j);
			}
		}
		if (dockingDisplays != null) dockingDisplays.addDisplaysChangeListener(displaysChangeListener);
	}

	/**
	 * Same as removeDashboardPlugin, but for every DashboardPanel regardless of title.
	 */
	public void removeAllDashboardPlugins() {
		if (dockingDisplays != null) dockingDisplays.removeDisplaysChangeListener(displaysChangeListener);
		for (ArrayList<FewsExplorerPlugin> plugins : runningPlugins.values()) {
			for (int j = plugins.size() - 1; j >= 0; j--) {
				if (!(plugins.get(j) instanceof DashboardPanel)) continue;
				DashboardPanel dashboardPlugin = (DashboardPanel) plugins.get(j);
				dashboardPlugin.setStoringAllowed(false);
				if (dashboardPlugin.isAlive()) dashboardPlugin.dispose();
				if (dockingDisplays != null && dashboardPlugin instanceof Component) {
					dockingDisplays.remove(dashboardPlugin);
					if (previouslySelectedComponent == dashboardPlugin)
						previouslySelectedComponent = null;
				}
				plugins.remove(j);
			}
		}
		if (dockingDisplays != null) dockingDisplays.addDisplaysChangeListener(displaysChangeListener);
	}

	/**
	 * First every dashboard subject's saveLayoutIndex is reset to Integer.MIN_VALUE. Then each
	 * DashboardPanel in the lists writes its own id with its task index, so dashboards that are no
	 * longer listed keep the reset value.
	 */
	public void updateSaveLayoutInDashboardUserSettings() {
		resetSaveLayoutIndexForAllDashboards();
		for (Integer taskIndex : runningPlugins.keySet()) {
			for (int j = runningPlugins.get(taskIndex).size() - 1; j >= 0; j--) {
				if (!(runningPlugins.get(taskIndex).get(j) instanceof DashboardPanel)) continue;
				DashboardPanel dashboardPlugin = (DashboardPanel) runningPlugins.get(taskIndex).get(j);
				dashboardPlugin.saveDashboardSaveLayoutIndex(dashboardPlugin.getIntId(), taskIndex);
			}
		}
	}

	public void resetSaveLayoutIndexForAllDashboards() {
		String[] subjects = UserSettings.getSubjects();
		for(int i =0;  i <subjects.length; i++){
			if(isDashboardSubject(subjects, i)) {
				UserSettings.setInt(subjects[i], "saveLayoutIndex", Integer.MIN_VALUE);
			}
		}
	}
	/**
	 * A subject counts when it contains "dashboard_" and has exactly one underscore. Example:
	 * "dashboard_a" is true, "dashboard_a_b" is false, and "other" is false.
	 */
	private static boolean isDashboardSubject(String[] subjects, int i) {
		return subjects[i].contains("dashboard_") && subjects[i].codePoints().filter(c -> c == '_').count() == 1;
	}

	/**
	 * Plugins accepted by the predicate are disposed if still alive, taken out of Displays, and
	 * dropped from their list. The change listener is detached meanwhile so displayRemoved does
	 * not act on these removals. Emptied lists stay in the map, so their keys still count in
	 * generateUniqueIndex.
	 */
	public void removePlugins(Predicate<FewsExplorerPlugin, Error> predicate) {
		if (dockingDisplays != null) dockingDisplays.removeDisplaysChangeListener(displaysChangeListener);
		for (ArrayList<FewsExplorerPlugin> plugins : runningPlugins.values()) {
			for (int j = plugins.size() - 1; j >= 0; j--) {
				FewsExplorerPlugin plugin = plugins.get(j);

				if (predicate.test(plugin)) {
					if (plugin.isAlive()) plugin.dispose();
					if (dockingDisplays != null && plugin instanceof Component) {
						dockingDisplays.remove((Component)plugin);
						if (previouslySelectedComponent == plugin)
							previouslySelectedComponent = null;
					}
					plugins.remove(j);
				}
			}
		}
		if (dockingDisplays != null) dockingDisplays.addDisplaysChangeListener(displaysChangeListener);
	}

	/**
	 * Attaches every live plugin's component to the current Displays. Every plugin is cast to
	 * Component.
	 */
	public void attachPlugins() {
		if (dockingDisplays == null) return;
		for (ArrayList<FewsExplorerPlugin> plugins : runningPlugins.values()) {
			for (int j = 0, size = plugins.size(); j < size; j++) {
				FewsExplorerPlugin explorerPlugin = plugins.get(j);
				if (explorerPlugin.isAlive())
					dockingDisplays.attachComponent((Component)explorerPlugin);
			}
		}
	}

	/**
	 * Returns a new array of the same length with each element translated.
	 */
	public String[] translate(String[] str, Translator translator) {
		String[] result = new String[str.length];
		for (int i = 0; i < result.length; i++) result[i] = translate(str[i], translator);
		return result;
	}

	private String translate(String str, Translator translator) {
		try {
			return TextUtils.replaceTags(
					TextUtils.replaceTags(str, '%', '%', percentVariableTranslator), '@', '@', translator);
		} catch (ParseException e) {
			log.debug("Can not translate %s %s", str, e);
			return str;
		}
	}

	/**
	 * Knows three variables. VJDBC_PORT comes from the environment, HOSTNAME is always
	 * "localhost", and PORT reads the legacyPiServicePort system property or "-1". Unknown names
	 * are returned with their % signs, so they pass through unchanged.
	 */
	private final Translator percentVariableTranslator = new Translator() {
		@Override
		public String translate(String variable) {
			if (TextUtils.equals(variable, "VJDBC_PORT"))
				return Integer.toString(environment.getVJDBCPort(true));
			else if (TextUtils.equals(variable, "HOSTNAME"))
				return "localhost";
			else if (TextUtils.equals(variable, "PORT"))
				return System.getProperty("legacyPiServicePort", "-1");
			return '%' + variable + '%';
		}
	};


	private Translator getAttributeTranslator() {
		final FewsExplorerSelection selection = environment.getSelection();
		final Parameters parameters = selection.getParameters();
		final Locations locations = selection.getLocations();
		final Parameter parameter = parameters.isEmpty() ? Parameter.NONE : parameters.get(0);
		final Location location = locations.isEmpty() ? Location.NONE : locations.get(0);
		if (parameter == Parameter.NONE && location == Location.NONE) return Translator.NONE;
		final AttributeDefs attributeDefs = environment.getRegionConfig().getAttributeDefs();
		return attributeName -> {
			AttributeDef attributeDef = attributeDefs.get(attributeName);
			if (attributeDef == null) {
				log.debug("Attribute not exist @%s@", attributeName);
				return  "@" + attributeName + "@";
			}
			// When both define the attribute, only a debug message is written, and the parameter's
			// value wins below.
			if (parameter.getAttributes().isAvailable(attributeDef) && location.getAttributes(environment.getSystemTime()).isAvailable(attributeDef)) {
				if (log.isDebugEnabled()) log.debug("Attribute defined for parameter AND location, use attribute at parameter");
			}
			if (attributeDef.getType() == AttributeDef.Type.TEXT) {
				String value = parameter.getAttributes().getText(TaskRunDescriptor.NONE, attributeDef);
				if (value != null) return value;
				value = location.getAttributes(environment.getSystemTime()).getText(TaskRunDescriptor.NONE, attributeDef);
				if (value != null) return value;
				return "";
			} else { // NUMBER
				double value = parameter.getAttributes().getNumber(TaskRunDescriptor.NONE, attributeDef);
				if (!Double.isNaN(value)) return Double.toString(value);
				return Double.toString(location.getAttributes(environment.getSystemTime()).getNumber(TaskRunDescriptor.NONE, attributeDef));
			}
		};
	}

	/**
	 * Returns an array built from the load time list in load order.
	 */
	public Box<String,Long>[] getLoadTimes() {return Box.clasz.newArrayFrom(loadTimes);}

	public FewsExplorerGuiEnvironment getGuiEnvironment() {
		return guiEnvironment;
	}

	/**
	 * Needs setDisplays to have been called first.
	 */
	public void setToolBars(JComponent component) {
		dockingDisplays.setToolBars(component);
	}

	/**
	 * Sets the icon of a docked component. Needs Displays to be set.
	 */
	public void setIcon(Component label, Icon icon) {
		dockingDisplays.setIcon(label, icon);
	}
}
