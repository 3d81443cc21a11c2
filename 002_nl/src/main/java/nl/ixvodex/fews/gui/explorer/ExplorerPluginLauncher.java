/*
 * Starts plugins, executables and URLs described by ExplorerTaskDescriptor entries, and passes
 * explorer state on to every open display that implements a matching consumer interface. A task is
 * found by class name and parameter, checked against single-instance rules and a probe of the
 * local data source, created by reflection, then either docked through Displays or wrapped in a
 * FewsExplorerPluginFrame before run is called. Each started plugin is kept in runningPlugins
 * under an index. The displays-change listener disposes plugins whose docked component is removed,
 * and a one-second Swing timer drops plugins that are no longer alive. Every updateXxx method
 * returns without effect until setDisplays has supplied a Displays instance, and the launch and
 * update paths assert the event dispatch thread.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginRepository;
import nl.ixvodex.fews.gui.plugin.consumers.ActivatedConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.CommentsConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.EmbeddedPiServerPortConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.ForecasterAidSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.ForecastingModeConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.ModifierDescriptorConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.RunStartedByUserConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SelectedForecasterAidDocumentConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SelectedPlotConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.StateSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.TimeSeriesInfoConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.TimeSeriesSetsConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.TimeSeriesSetsSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.TimeSeriesTableSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.correlation.CorrelationDialog;
import nl.ixvodex.fews.gui.plugin.displaythumbnails.ThumbnailsDialog;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaySelectionEvent;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaySelectionListener;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaysChangeEvent;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaysChangeListener;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.fews.gui.plugin.dockable.mydoggy.PersistenceInfoConsumer;
import nl.ixvodex.fews.gui.plugin.grid.GridDisplay;
import nl.ixvodex.fews.gui.plugin.information.ForecasterAidDocumentPanel;
import nl.ixvodex.fews.gui.plugin.information.ForecasterAidSelectionPanel;
import nl.ixvodex.fews.gui.plugin.information.ForecasterAidType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.gui.plugin.scada.ScadaDisplay;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelectionDialog;
import nl.ixvodex.fews.gui.plugin.systemmonitor.BulletinBoardPanelPlus;
import nl.ixvodex.fews.gui.plugin.systemmonitor.SystemMonitorDialog;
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
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.webservice.FewsPiServiceRunner;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXMultiSplitPane;
import org.branofen.xing.mydoggy.plaf.ui.cmp.JTabbedContentPane;

/**
 * Loads and launches the configured explorer plugins, executables and urls
 */
public class ExplorerPluginLauncher {

	private static final Logger log = Logger.getLogger(ExplorerPluginLauncher.class);
	private final FewsEnvironment environment;
	private final FewsExplorerGuiEnvironment guiEnvironment;
	/**
	 * Maps a descriptor index, or an index from generateUniqueIndex for direct launches, to every
	 * plugin instance started under it. Lists keep disposed instances until removeDeadPlugins
	 * sweeps them, and keys are never removed, so an empty list can stay registered.
	 */
	private final HashMap<Integer, ArrayList<FewsExplorerPlugin>> runningPlugins;
	private final ExplorerTaskDescriptor[] explorerTaskDescriptors;

	/**
	 * Null until setDisplays is called. While it is null, JPanel plugins open in their own
	 * FewsExplorerPluginFrame and the updateXxx methods return at once.
	 */
	private Displays dockingDisplays = null;
	//the next two following representations are used to store previous api selection so that after closing
	// a plotDialog the focus will be again on last selected screen component.
	private Component lastSelectedComponent = null;
	private Component previouslySelectedComponent = null;
	/**
	 * Holds one entry per runFewsRunnable call: the final title and the nanoseconds spent in that
	 * call, including the plugin's run and the loading of persistence info.
	 */
	private final List<Box<String, Long>> loadTimes = new ArrayList<Box<String, Long>>();

	/**
	 * Requires non-null environment and guiEnvironment. The descriptor array is stored as given
	 * and scanned linearly by every lookup, and its length is the starting point of
	 * generateUniqueIndex.
	 */
	public ExplorerPluginLauncher(FewsEnvironment environment, FewsExplorerGuiEnvironment guiEnvironment, ExplorerTaskDescriptor[] explorerTaskDescriptors) {
		Arguments.require.notNull(environment).notNull(guiEnvironment);
		this.environment = environment;
		this.guiEnvironment = guiEnvironment;
		runningPlugins = new HashMap<Integer, ArrayList<FewsExplorerPlugin>>();
		this.explorerTaskDescriptors = explorerTaskDescriptors;
		// refreshTimer is declared at the end of the class, but field initializers run before the
		// constructor body, so it already exists here. From now on removeDeadPlugins runs once a
		// second.
		refreshTimer.start();
	}

	/**
	 * Swaps the Displays instance that docking, focus and consumer updates go through. Passing
	 * null detaches the listeners and sends later panel launches back to framed windows.
	 */
	public void setDisplays(Displays dockingDisplays) {
		assert EventQueue.isDispatchThread();
		// Listeners come off the old instance first, so removal events from it no longer dispose
		// plugins or change the selection history kept here.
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
	 * Looks up the descriptor for a class name and one of its parameters. A missing match is
	 * logged as a configuration error and nothing is launched.
	 */
	public void launch(String className, String parameter) {
		assert EventQueue.isDispatchThread();
		ExplorerTaskDescriptor explorerTaskDescriptor = findExplorerTaskDescriptor(className, parameter);
		if (explorerTaskDescriptor == null) {
			log.error("Config.Error: ExplorerTaskDescriptor not found for class name: '" + className + "' with parameter: '" + parameter + "'");
			return;
		}
		launch(explorerTaskDescriptor);
	}

	/**
	 * Returns the first descriptor whose class name equals className and whose parameter array
	 * contains parameter. A descriptor with the right class but other parameters is skipped, so
	 * two descriptors for one class with parameters {"a"} and {"b"} are told apart: "b" selects
	 * the second.
	 */
	private ExplorerTaskDescriptor findExplorerTaskDescriptor(String className, String parameter) {
		for (ExplorerTaskDescriptor etd : explorerTaskDescriptors) {
			if (TextUtils.equals(etd.getClassName(), className)) {
				String[] parameters = etd.getParameters();
				for (String scannedParameter : parameters) {
					if (TextUtils.equals(scannedParameter, parameter)) {
						return etd;
					}
				}
			}
		}
		return null;
	}

	/**
	 * True when any descriptor names pluginClass, or uses displayConfigFileName compared ignoring
	 * case. Either match alone is enough, and the scan stops at the first one.
	 */
	public boolean isPluginConfigured(Class<? extends FewsExplorerPlugin> pluginClass, String displayConfigFileName) {
		for (ExplorerTaskDescriptor etd : explorerTaskDescriptors) {
			if (TextUtils.equals(etd.getClassName(), pluginClass.getName())) {
				return true;
			}
			if (TextUtils.equalsIgnoreCase(etd.getDisplayConfigFileName(), displayConfigFileName)) {
				return true;
			}
		}
		return false;
	}

	public void launch(ExplorerTaskDescriptor explorerTaskDescriptor) {
		assert EventQueue.isDispatchThread();
		// Dispatch order matters: a display config file or class name wins over an executable, and
		// an executable wins over a URL. The URL branch is reached only when the other three are
		// null, and the assertion states that a URL must then exist.
		if (explorerTaskDescriptor.getDisplayConfigFileName() != null || explorerTaskDescriptor.getClassName() != null) {
			launchExplorerTask(explorerTaskDescriptor);
		}
		else if (explorerTaskDescriptor.getExe() != null) launchExe(explorerTaskDescriptor);
		else {
			assert explorerTaskDescriptor.getUrl() != null;
			launchUrl(explorerTaskDescriptor);
		}
	}

	/**
	 * All updateXxx methods share this pattern. Nothing happens without a Displays instance;
	 * otherwise every entry of environment.getAllDisplays() that implements the consumer interface
	 * receives the value, in list order. Here consumers only get a runStarted call without
	 * arguments.
	 */
	public void updateRunStartedConsumers() {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		List allDisplays = environment.getAllDisplays();
		for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof RunStartedByUserConsumer) {
			RunStartedByUserConsumer displayTimeConsumer = (RunStartedByUserConsumer) allDisplays.get(i);
			displayTimeConsumer.runStarted();
		}
	}

	public void updateTimeSeriesInfosConsumers(ArrayList<TimeSeriesInfo> allTimeSeriesInfo) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		List allDisplays = environment.getAllDisplays();
		for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof TimeSeriesInfoConsumer) {
			TimeSeriesInfoConsumer timeSeriesInfoConsumer = (TimeSeriesInfoConsumer) allDisplays.get(i);
			timeSeriesInfoConsumer.setTimeSeriesInfos(allTimeSeriesInfo);
		}
	}

	/**
	 * Lets a caller find out whether any open display takes time series infos, so it can skip
	 * building the list for updateTimeSeriesInfosConsumers. Returns false when no Displays
	 * instance is set.
	 */
	public boolean hasTimeSeriesInfosConsumers() {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return false;
		List allDisplays = environment.getAllDisplays();
		for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof TimeSeriesInfoConsumer) {
			return true;
		}
		return false;

	}

	/**
	 * The same selection object is handed to every TimeSeriesTableSelectionConsumer, one after
	 * another.
	 */
	public void updateTimeSeriesTableSelectionConsumers(TimeSeriesTableSelection timeSeriesTableSelection) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		List allDisplays = environment.getAllDisplays();
		for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof TimeSeriesTableSelectionConsumer) {
			TimeSeriesTableSelectionConsumer timeSeriesTableSelectionConsumer = (TimeSeriesTableSelectionConsumer) allDisplays.get(i);
			timeSeriesTableSelectionConsumer.setTimeSeriesTableSelection(timeSeriesTableSelection);
		}
	}

	public void updateTimeSeriesHeadersConsumers(TimeSeriesHeader[] timeSeriesHeaders) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		List allDisplays = environment.getAllDisplays();
		for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof TimeSeriesHeadersConsumer) {
			TimeSeriesHeadersConsumer timeSeriesHeadersConsumer = (TimeSeriesHeadersConsumer) allDisplays.get(i);
			timeSeriesHeadersConsumer.setTimeSeriesHeaders(timeSeriesHeaders);
		}
	}

	/**
	 * Calls addTimeSeriesSets on each TimeSeriesSetsConsumer. The selection update below instead
	 * calls setTimeSeriesSets on a different consumer interface.
	 */
	public void updateTimeSeriesSetsConsumers(TimeSeriesSets addTimeSeriesSets) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		List allDisplays = environment.getAllDisplays();
		for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof TimeSeriesSetsConsumer) {
			TimeSeriesSetsConsumer timeSeriesSetsConsumer = (TimeSeriesSetsConsumer) allDisplays.get(i);
			timeSeriesSetsConsumer.addTimeSeriesSets(addTimeSeriesSets);
		}
	}

	public void updateTimeSeriesSetsSelectionConsumers(TimeSeriesSets timeSeriesSetsSelection) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		List allDisplays = environment.getAllDisplays();
		for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof TimeSeriesSetsSelectionConsumer) {
			TimeSeriesSetsSelectionConsumer timeSeriesSetsSelectionConsumer = (TimeSeriesSetsSelectionConsumer) allDisplays.get(i);
			timeSeriesSetsSelectionConsumer.setTimeSeriesSets(timeSeriesSetsSelection);
		}
	}
	
	public void updateForecastingModeConsumers(boolean forecastingMode) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		List allDisplays = environment.getAllDisplays();
		for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof ForecastingModeConsumer) {
			ForecastingModeConsumer forecastingModeConsumer = (ForecastingModeConsumer) allDisplays.get(i);
			forecastingModeConsumer.setForecastingMode(forecastingMode);
		}
	}

	public void updateDisplayTimeConsumers(long time) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		List allDisplays = environment.getAllDisplays();
		for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof DisplayTimeConsumer) {
			DisplayTimeConsumer displayTimeConsumer = (DisplayTimeConsumer) allDisplays.get(i);
			displayTimeConsumer.updateDisplayTime(time);
		}
	}

	/**
	 * Forwards all seven values in one call. The consumer method takes the plot-node map before
	 * resolution and display time, an order that differs from this method's own parameter list.
	 */
	public void updateGridDisplaySelectionConsumers(FewsTimeSeriesHeaders timeSeriesHeaders, TimeSeriesSets timeSeriesSets, Period resolution, long displayTime,
													Map<TimeSeriesSet, DisplayGroups.PlotNode> map, GeoDatum geoDatum, ClassBreaks classBreaks) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		List allDisplays = environment.getAllDisplays();
		for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof GridDisplaySelectionConsumer) {
			GridDisplaySelectionConsumer gridDisplaySelectionConsumer = (GridDisplaySelectionConsumer) allDisplays.get(i);
			gridDisplaySelectionConsumer.setGridDisplaySelection(timeSeriesHeaders, timeSeriesSets, map, resolution, displayTime, geoDatum, classBreaks);
		}
	}

	/**
	 * Requests the focus for the first TimeSeriesDialog in the document area
	 * whose selection is not locked. Dialogs that are not tabbed get priority;
	 * otherwise the first matching dialog in a tabbed pane is selected.
	 */
	@SuppressWarnings ({"deprecation"})
	public void requestFocusUnlockedTSD() {
		assert EventQueue.isDispatchThread();
		List displays = dockingDisplays.getDisplays(DockLocation.DOCUMENT);
		for (int i = 0, displaysSize = displays.size(); i < displaysSize; i++) {
			Component displayComp = (Component) displays.get(i);
			if (displayComp instanceof TimeSeriesDialog &&
				!((TimeSeriesDialog) displayComp).isLockedForChange() &&
				(!(displayComp.getParent() instanceof JTabbedContentPane))) {
				// A dialog outside a tabbed pane gets focus through its parent container. The
				// first such unlocked dialog wins, and tabbed ones are not considered in this
				// pass.
				displayComp.getParent().requestFocus();
				return;
			}
		}
		// This second pass is reached only when no unlocked dialog sits outside a tabbed content
		// pane. Selecting the dialog's tab brings it forward instead of requesting focus.
		for (int i = 0, displaysSize = displays.size(); i < displaysSize; i++) {
			Component displayComp = (Component) displays.get(i);
			if (displayComp instanceof TimeSeriesDialog &&
				!((TimeSeriesDialog) displayComp).isLockedForChange() &&
				displayComp.getParent() instanceof JTabbedContentPane) {
				((JTabbedContentPane) displayComp.getParent()).setSelectedComponent(displayComp);
				return;
			}
		}
		// When the document area holds no unlocked dialog, only an info log line is written and
		// the user sees nothing.
		log.info("Please open a TimeSeriesDisplay and make sure its selection is not locked.");
	}

	/**
	 * generic method for requesting focus from plugins , provided component is added in the TabbedPane
	 * @param displayID unique class identifier 
	 */
	public void requestFocus(Class displayID) {
		assert EventQueue.isDispatchThread();
		//by collecting first the displays which are not in tabbedpane the priority is given for first finding these displays with higher priority
		List displays = dockingDisplays.getDisplays(DockLocation.DOCUMENT);
		for (int i = 0, displaysSize = displays.size(); i < displaysSize; i++) {
			Component displayComp = (Component) displays.get(i);
			// The class must equal displayID exactly, so a subclass of the requested display does
			// not match. As in requestFocusUnlockedTSD, displays outside tabbed panes are tried
			// before tabbed ones.
			if (displayComp.getClass().equals(displayID) && (!(displayComp.getParent() instanceof JTabbedContentPane))) {
				displayComp.getParent().requestFocus();
				return;
			}
		}
		//searching within JTabbedContentPane
		for (int i = 0, displaysSize = displays.size(); i < displaysSize; i++) {
			Component displayComp = (Component) displays.get(i);
			if (displayComp.getClass().equals(displayID) && (displayComp.getParent() instanceof JTabbedContentPane)) {
				((JTabbedContentPane) displayComp.getParent()).setSelectedComponent(displayComp);
				return;
			}
		}
		// if nothing is found, raise a warning.
		if (displayID.getSimpleName().equals(WorkflowNavigator.class.getSimpleName())) {
			// The workflow navigator is recognised by simple class name, and its message adds the
			// key that opens it. Every other class gets the generic message.
			JOptionPane.showMessageDialog(App.getMainWindow(), "Please open the " + displayID.getSimpleName() + " first  (using <F12> in the Explorer-Map) ", "Info", JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(App.getMainWindow(), "Please open the " + displayID.getSimpleName() + " first  ", "Info", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Passes the five comment strings through unchanged, nulls included, to every
	 * CommentsConsumer.
	 */
	public void updateCommentsConsumer(String parameterComment, String locationComment, String stationComment, String stationKey, String areaComment) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		List allDisplays = environment.getAllDisplays();
		for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof CommentsConsumer) {
			CommentsConsumer commentsConsumer = (CommentsConsumer) allDisplays.get(i);
			commentsConsumer.setComments(parameterComment, locationComment, stationComment, stationKey, areaComment);
		}
	}

	/**
	 * Hands the state selection to every StateSelectionConsumer among all displays, and does
	 * nothing before setDisplays.
	 */
	public void setStateSelection(StateSelection stateSelection) {
		if (dockingDisplays == null) return;
		List allDisplays = environment.getAllDisplays();
		for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof StateSelectionConsumer) {
			((StateSelectionConsumer) allDisplays.get(i)).setStateSelection(stateSelection);
		}

	}

	/**
	 * This method push a segment node in the selection of segment field. Before
	 * this happen this method interpret ToolConfigNode first if set during the
	 * selection of segment (using mouse click or keyboard navigation). There may
	 * be multiple tools in the segment field:
	 * <ul>
	 * <li>
	 * Filter</li>
	 * <li>
	 * Plot Overview</li>
	 * <li>
	 * Modifiers Panel</li>
	 * <li>
	 * Correlations Panel</li>
	 * <li>
	 * Grid Panel</li>
	 * </ul>
	 * But at given time there can be only one field active at the time when a
	 * segment selection is pushed.
	 */
	@SuppressWarnings ({"deprecation"})
	public void updateSegmentsSelectionConsumers(SegmentNode segmentNode) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		List allDisplays = environment.getAllDisplays();
		// Visualize panel 
		
		if (segmentNode.getNode().getMainPanel() != null) {
			// The node's main panel name is resolved to an open display by getDisplay. If no
			// display of that kind is open, nothing is shown and no activation is sent.
			String explorerToolName = segmentNode.getNode().getMainPanel();
			Component explorerTool = getDisplay(allDisplays, explorerToolName);
			if (explorerTool != null) {
				// showComponent runs before onActivated, so an ActivatedConsumer is notified after
				// it has been brought forward.
				dockingDisplays.showComponent(explorerTool);
				// notify the component that is now in focus that it has been activated.
				if (explorerTool instanceof ActivatedConsumer) {
					((ActivatedConsumer)explorerTool).onActivated();
				}
			}
		}
		// if tool windows in ToolConfigNode are defined make them focus enabled
		ArrayList<String> toolWindowsNameList = segmentNode.getNode().getToolWindows();
		// Each tool window name is resolved with the same name table as the main panel, and the
		// windows are shown in list order.
		for (String toolWindowName : toolWindowsNameList) {
			Component explorerTool = getDisplay(allDisplays, toolWindowName);
			dockingDisplays.showComponent(explorerTool);
		}
		// Once any tool window has been shown, the segment selection dialog is shown again last.
		// Only after the displays are arranged does every SegmentSelectionConsumer receive the
		// node.
		if (!toolWindowsNameList.isEmpty()) {
			setFocusBackToForecastPanel(allDisplays);
		}

		// Feeding to all consumers
		for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof SegmentSelectionConsumer) {
			((SegmentSelectionConsumer) allDisplays.get(i)).setSegment(segmentNode);
		}
	}

	/**
	 * This methods set the focus back to the segment selection panel. It is
	 * invoked after the tool windows of a segment have been shown.
	 */
	private void setFocusBackToForecastPanel(List<Component> allDisplays) {
		// Keeps the last SegmentSelectionDialog in the list, because the loop does not stop at the
		// first one. When none is open, nothing is shown.
		Component component = null;
		for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof SegmentSelectionDialog) {
			component = allDisplays.get(i);
		}
		if (component != null) {
			dockingDisplays.showComponent(component);
		}
	}

	/**
	 * Return the desired Component giving as parameter a String
	 */
	private static Component getDisplay(List<Component> allDisplays, String explorerToolName) {
		// Maps a fixed tool name to the first open display of the matching type, for example
		// "modifiers panel" to the first ModifiersPanel. A name missing from the table, or whose
		// display type is not open, yields null.
		if (TextUtils.equals("filters", explorerToolName)) {
			for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof JXMultiSplitPane) {
				return allDisplays.get(i);
			}
		}
		if (TextUtils.equals("plot overview", explorerToolName)) {
			for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof ThumbnailsDialog) {
				return allDisplays.get(i);
			}
		}
		if (TextUtils.equals("log panel", explorerToolName)) {
			for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof ExplorerLoggingPanel) {
				return allDisplays.get(i);
			}
		}
		if (TextUtils.equals("forecaster notes", explorerToolName)) {
			for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof BulletinBoardPanelPlus) {
				return allDisplays.get(i);
			}
		}
		if (TextUtils.equals("modifiers panel", explorerToolName)) {
			for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof ModifiersPanel) {
				return allDisplays.get(i);
			}
		}
		if (TextUtils.equals("time series dialog", explorerToolName)) {
			for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof TimeSeriesDialog) {
				return allDisplays.get(i);
			}
		}
		// "map display" does no type check and returns whatever display is first in the list. An
		// empty list makes get(0) throw IndexOutOfBoundsException.
		if (TextUtils.equals("map display", explorerToolName)) return allDisplays.get(0);
		if (TextUtils.equals("grid display", explorerToolName)) {

			for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof GridDisplay) {
				return allDisplays.get(i);
			}
		}
		if (TextUtils.equals("correlation display", explorerToolName)) {

			for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof CorrelationDialog) {
				return allDisplays.get(i);
			}
		}
		// System monitor
		if (TextUtils.equals("system monitor", explorerToolName)) {

			for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof SystemMonitorDialog) {
				return allDisplays.get(i);
			}
		}
		// ForecasterAid Aid Document Panel
		if (TextUtils.equals("document panel", explorerToolName)) {

			for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof ForecasterAidDocumentPanel) {
				return allDisplays.get(i);
			}
		}
		if (TextUtils.equals("web browser display", explorerToolName)) {

			for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof WebBrowserDisplay) {
				return allDisplays.get(i);
			}
		}
		// ForecasterAid Selection Panel
		if (TextUtils.equals("document selection panel", explorerToolName)) {

			for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof ForecasterAidSelectionPanel) {
				return allDisplays.get(i);
			}
		}
		return null;
	}

	public void updateModifierConsumers(ModifierDescriptor modifierDescriptor) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		List allDisplays = environment.getAllDisplays();
		for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof ModifierDescriptorConsumer) {
			ModifierDescriptorConsumer modifierDescriptorConsumer = (ModifierDescriptorConsumer) allDisplays.get(i);
			modifierDescriptorConsumer.setModifierDescriptor(modifierDescriptor);
		}
	}

	/**
	 * Update the api selection for those displays that are interested.
	 */
	public void updateForecasterAidSelectionConsumers(ForecasterAidType forecastAid) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		List allDisplays = environment.getAllDisplays();
		for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof ForecasterAidSelectionConsumer) {
			ForecasterAidSelectionConsumer forecastAidSelectionConsumer = (ForecasterAidSelectionConsumer) allDisplays.get(i);
			forecastAidSelectionConsumer.setForecastAid(forecastAid);
		}
	}

	/**
	 * this method is sending a notification to all FewsClipBoardConsumers that the FewsClipBoard has been changed
	 */
	public void fireFewsClipBoardChanged() {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		List allDisplays = environment.getAllDisplays();
		for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof FewsClipBoardListener) {
			FewsClipBoardListener fewsClipBoardListener = (FewsClipBoardListener) allDisplays.get(i);
			fewsClipBoardListener.fewsClipBoardChanged();
		}
	}

	/**
	 * Update the api selection for those displays that are interested.
	 * @return true when no display consumed the document
	 */
	public boolean updateSelectedForecastedAidDocumentConsumers(File document) {
		assert EventQueue.isDispatchThread();
		// Returns true when no docking displays are set, since no display received the
		// document.
		if (dockingDisplays == null) return true;
		List allDisplays = environment.getAllDisplays();
		boolean noSelectedForecastAidDocumentConsumer = true;
		// Every consumer gets the same File. The flag turns false at the first consumer, so the
		// return value only says whether at least one consumer exists.
		for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof SelectedForecasterAidDocumentConsumer) {
			//api selected
			noSelectedForecastAidDocumentConsumer = false;
			SelectedForecasterAidDocumentConsumer apiHelpUsers = (SelectedForecasterAidDocumentConsumer) allDisplays.get(i);
			apiHelpUsers.setDocument(document);
		}
		return noSelectedForecastAidDocumentConsumer;
	}

	/**
	 * Searches the TimeSeriesDialog in the document area that is marked as primary dialog
	 * @return the primary TimeSeriesDialog, otherwise the first TimeSeriesDialog found or null
	 */
	public TimeSeriesDialog getPrimaryTimeSeriesDialog() {
		assert EventQueue.isDispatchThread();
		List displays = dockingDisplays.getDisplays(DockLocation.DOCUMENT);
		TimeSeriesDialog wrest = null; 
		for (int i = 0, displaysSize = displays.size(); i < displaysSize; i++) {
			Component displayComp = (Component) displays.get(i);
			if (displayComp instanceof TimeSeriesDialog) {
				// The first dialog seen is kept as the fallback, and a later primary dialog is
				// returned at once. With dialogs A then B where only B is primary, B is returned;
				// with only A, A is returned; with none, null.
				if (wrest == null) {
					wrest = (TimeSeriesDialog) displayComp;
				}
				TimeSeriesDialog dialog = (TimeSeriesDialog) displayComp;
				if (dialog.isPrimaryDialog()) return dialog;
			}
		}
		return wrest;
	}
	
	
	/**
	 * Update only SelectedPlotConsumer usually PlotThumbnail, when a plot in segment selection
	 * is selected or deselected
	 * @param snode represents the selected/deselected segment 
	 * @param selectedPlot count the number of this plot in the Tool Config Segment
	 */
	public void updateSelectedPlotConsumers(SegmentNode snode, int selectedPlot) {
		// The segment node and plot number are passed through as given, with no range check here.
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		List allDisplays = environment.getAllDisplays();
		for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof SelectedPlotConsumer) {
			SelectedPlotConsumer selectedPlotConsumer = (SelectedPlotConsumer) allDisplays.get(i);
			selectedPlotConsumer.setSelectedPlot(snode, selectedPlot);
		}
	}

	/**
	 * Switches the scada display with the given instance descriptor to the given panel
	 */
	public void setSelectedScadaPanel(String instanceDescriptor, String panelName) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		List allDisplays = environment.getAllDisplays();
		for (int i = 0; i < allDisplays.size(); i++) if (allDisplays.get(i) instanceof ScadaDisplay) {
			ScadaDisplay sd = (ScadaDisplay) allDisplays.get(i);
			// Only the first ScadaDisplay whose instance descriptor matches is switched. The
			// method returns after it even when switching threw; that exception is logged rather
			// than rethrown.
			if (TextUtils.equals(sd.getDisplayInstanceDescriptor(), instanceDescriptor)) {
				try {
					sd.switchToScadaPanel(panelName);
				} catch (Exception e) {
					log.error("Could not switch to scada panel '" + panelName + "' in scada display with instance descriptor: '" + instanceDescriptor + "'", e);
				}
				return;
			}
		}
	}

	/**
	 * launch FewsExplorerPlugin , configured via explorerTaskDescriptor
	 */
	private void launchExplorerTask(ExplorerTaskDescriptor explorerTaskDescriptor) {
		assert EventQueue.isDispatchThread();
		// Single-instance tasks are looked for first among docked displays by title, then among
		// framed plugins under the same descriptor index. Either hit brings the existing one
		// forward and ends the launch.
		if (!explorerTaskDescriptor.isAllowMultipleInstances()) {
			// check if it is already running in a Docked tabbed / split tabbed mode
			if (dockingDisplays != null) {
				// Every display returned by getDisplays(null) is checked by title. The title must
				// equal the descriptor text exactly, so a docked title that got a postfix such as
				// "Text 1" does not match.
				for (Component dockComp : (List<Component>) (List) dockingDisplays.getDisplays(null)) {
					String title = dockingDisplays.getTitle(dockComp);
					if (title != null && title.equals(explorerTaskDescriptor.getText())) {
						dockingDisplays.showComponent(dockComp);
						return;
					}
				}
			}

			//check if it is already running in another window frame
			ArrayList<FewsExplorerPlugin> explorerPlugins = runningPlugins.get(explorerTaskDescriptor.getIndex());
			// Dead instances stay in this list until the timer sweep, so only an alive instance
			// is brought to the front.
			if (explorerPlugins != null) {
				for (FewsExplorerPlugin fewsExplorerPlugin : explorerPlugins) {
					if (fewsExplorerPlugin.isAlive()) {
						fewsExplorerPlugin.toFront();
						return;
					}
				}
			}
		}
		//abort when no connection to the local data source can be opened
		try {
			// The connection is opened only to prove the local data source is reachable. On
			// SQLException the launch is dropped after logging and showing a message.
			try (ExtendedConnection connection = environment.getDataSource().getLocal().getConnection()) {
				//the connection is only opened and closed again
			}
		} catch (SQLException e) {
			log.error("Can not open a connection to the local data source, " + explorerTaskDescriptor.getText() + " is not launched", e);
			JOptionPane.showMessageDialog(App.getMainWindow(), "Can not open a connection to the local data source, " + explorerTaskDescriptor.getText() + " is not launched", "Error", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		final FewsExplorerPlugin fewsExplorerPlugin;
		String displayConfigFileName = explorerTaskDescriptor.getDisplayConfigFileName();
		// A display config file takes precedence over a class name. The file's schema name selects
		// the plugin class from FewsExplorerPluginRepository, and the new instance receives the
		// file through ConfigFileConsumer.
		if (displayConfigFileName != null) {
			try {
				ConfigFile configFile = environment.getDataStore().getConfig().getDisplayConfigFiles().getDefaults().get(displayConfigFileName);
				if (configFile == null) {
					JOptionPane.showMessageDialog(App.getMainWindow(), "Display config file not found " + displayConfigFileName, "Error", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				String schemaName = configFile.getSchemaName();
				Class runnableClass = FewsExplorerPluginRepository.getConfigPlugin(schemaName);
				if (runnableClass == null) {
					JOptionPane.showMessageDialog(App.getMainWindow(), "No display found for schema " + schemaName + "\n" + configFile, "Error", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// Any exception in lookup, instantiation or setConfigFile is caught below,
				// including a ClassCastException from a class that is not such a plugin. It is
				// shown to the user and logged, and the launch stops.
				fewsExplorerPlugin = (FewsExplorerPlugin) runnableClass.newInstance();
				assert fewsExplorerPlugin instanceof ConfigFileConsumer;
				((ConfigFileConsumer) fewsExplorerPlugin).setConfigFile(configFile);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(App.getMainWindow(), "Failed to load display found for " + explorerTaskDescriptor.getText(), "Error", JOptionPane.INFORMATION_MESSAGE);
				log.error(ex.getMessage(), ex);
				return;
			}
		} else {
			Class<FewsExplorerPlugin> runnableClass;
			try {
				// The class is loaded by name with Class.forName. An unknown name shows a
				// localized message built from three language keys and ends the launch.
				runnableClass = (Class<FewsExplorerPlugin>) Class.forName(explorerTaskDescriptor.getClassName());
			} catch (ClassNotFoundException e) {
				JOptionPane.showMessageDialog(App.getMainWindow(), Application.getLanguage().getString("FewsToolBar.0") + ' ' + explorerTaskDescriptor.getClassName() + ' ' + Application.getLanguage().getString("FewsToolBar.1"), Application.getLanguage().getString("FewsToolBar.2"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			try {
				Object object = runnableClass.newInstance();
				if (object instanceof FewsExplorerPlugin) {
					fewsExplorerPlugin = (FewsExplorerPlugin) object;
				} else {
					// This UnsupportedOperationException is not caught by the handler below, which
					// catches only InstantiationException and IllegalAccessException. It therefore
					// reaches the caller, as does the wrapped RuntimeException.
					throw new UnsupportedOperationException("Unsupported Runnable type : " + runnableClass.getName() + "! Expected FewsExplorerPlugin");
				}
			} catch (InstantiationException | IllegalAccessException e1) {
				throw new RuntimeException(e1.getMessage(), e1);
			}
		}

		//check whether client type supports the fewsExplorerPluginRunnable
		if (fewsExplorerPlugin.isSupportingSAOnly() && environment.getClientType() == ClientType.OC) {
			// Plugins reporting SA-only support are refused on an OC client, with an info log line
			// and no message to the user.
			log.info(explorerTaskDescriptor.getText() + " supports only client type SA. You cannot  start  it on OC");
			return;
		}
		// Parameters are translated before launch: %...% variables first, then @...@ attributes
		// from the current selection. The results are joined into one string by TextUtils.join,
		// given a space and a double quote.
		Translator attributeTranslator = getAttributeTranslator();
		String[] translatedParameters = translate(explorerTaskDescriptor.getParameters(), attributeTranslator);
		String parameters = TextUtils.join(translatedParameters, ' ', '"');
		// The descriptor's index becomes the runningPlugins key, which is what the single-instance
		// check above looks up.
		runFewsRunnable(fewsExplorerPlugin, parameters, explorerTaskDescriptor.getText(), explorerTaskDescriptor.getIcon(), explorerTaskDescriptor.isToolWindow(), explorerTaskDescriptor.getIndex());
	}

	/**
	 * Launch FewsExplorerPlugin , directly from it's subclass
	 */
	public void launchFewsExplorerPlugin(FewsExplorerPlugin fewsExplorerPlugin, String parameters, String title, Icon icon,
										 boolean dockable) {
		assert EventQueue.isDispatchThread();
		runFewsRunnable(fewsExplorerPlugin, parameters, title, icon, dockable, generateUniqueIndex());
	}

	/**
	 * run FewsExplorerPlugin
	 */
	private void runFewsRunnable(FewsExplorerPlugin fewsExplorerPlugin, String parameters, String title, Icon icon, boolean dockable, int explorerTaskDescriptorIndex) {
		// check arguments
		Object displayComponent = fewsExplorerPlugin;
		// displayComponent starts as the plugin itself and may be replaced by its frame below.
		// From then on the frame, not the bare plugin, is what gets registered, run and disposed.
		Arguments.require.notNull(displayComponent).notNull(title);
		if (log.isDebugEnabled()) {
			log.debug("Start loading " + title + ' ' + fewsExplorerPlugin.getClass().getSimpleName());
		}
		// s and e bracket the whole load, including run and persistence loading, and their
		// difference in nanoseconds goes into loadTimes.
		long s = System.nanoTime();
		assert EventQueue.isDispatchThread();
		// The list for this index is created on first use and the key stays afterwards, so later
		// launches with the same index share the list.
		ArrayList<FewsExplorerPlugin> explorerPlugins = runningPlugins.computeIfAbsent(explorerTaskDescriptorIndex, k -> new ArrayList<>());

		if (displayComponent instanceof FewsExplorerGuiEnvironmentConsumer) {
			((FewsExplorerGuiEnvironmentConsumer) displayComponent).setFewsExplorerGuiEnvironment(guiEnvironment);
		}

		// Only JPanel plugins get a container. Without Displays they are wrapped in a frame owned
		// by the explorer frame; with Displays they are docked. Other plugin types are run as they
		// are.
		if (displayComponent instanceof JPanel) {
			if (dockingDisplays == null) {//old style
				displayComponent = new FewsExplorerPluginFrame((JFrame) environment.getExplorerFrame(), (FewsExplorerPlugin) displayComponent);
			} else {
				// dockable places the panel in the LEFT tool area; otherwise it goes to the
				// DOCUMENT area.
				DockLocation defLoc = dockable ? DockLocation.LEFT : DockLocation.DOCUMENT;
				//the docking displays or show/bringToFont works only for display
				String name = makeIdUniqueWithPostfix(fewsExplorerPlugin.getClass().getSimpleName());
				// Both the id, taken from the simple class name, and the title get a numeric
				// postfix when already taken, so a second instance of the same plugin can be
				// docked beside the first.
				title = makeTitleUniqueWithPostfix(title);
				dockingDisplays.add((JPanel) displayComponent, defLoc, name, title, icon);
				dockingDisplays.showComponent((Component) displayComponent);
			}
		}
		try {
			// The plugin is registered before run, so an instance whose run throws is still
			// tracked. It is disposed in the catch, and removeDeadPlugins later drops it once it
			// reports not alive.
			explorerPlugins.add((FewsExplorerPlugin) displayComponent);
			((FewsExplorerPlugin) displayComponent).run(environment, parameters);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			((FewsExplorerPlugin) displayComponent).dispose();
		}

		//Plugin persistence info.
		if (displayComponent instanceof PersistenceInfoConsumer) {
			// Persistence info is looked up under the final title, which for docked panels may
			// carry a postfix, so "Plot" and "Plot 1" are looked up separately.
			UserSettings.loadPersistenceInfo(title, (PersistenceInfoConsumer) displayComponent, environment.getRegionConfig());
		}
		// The embedded PI service port is set only after run has returned, not before.
		if (displayComponent instanceof EmbeddedPiServerPortConsumer) {
			((EmbeddedPiServerPortConsumer) displayComponent).setPortNumber(FewsPiServiceRunner.getPort());
		}
		long e = System.nanoTime();
		loadTimes.add(new Box<String, Long>(title, e - s));
		if (log.isDebugEnabled()) {
			log.debug("Finished loading " + title + ' ' + displayComponent.getClass().getSimpleName());
		}
	}

	/**
	 * Returns the first alive plugin whose class equals the given class exactly. Because
	 * runningPlugins is a HashMap, the code does not fix which instance is returned when several
	 * match.
	 */
	public <T extends FewsExplorerPlugin> T getRunningPlugin(Class<T> fewsExplorerPluginClass) {
		//Get all plugins if more than one instance is allowed to run
		for (ArrayList<FewsExplorerPlugin> fewsExplorerPlugins : runningPlugins.values()) {
			for (int i = 0, runningPluginsSize = fewsExplorerPlugins.size(); i < runningPluginsSize; i++) {
				FewsExplorerPlugin runningPlugin = fewsExplorerPlugins.get(i);
				if (runningPlugin.isAlive() && runningPlugin.getClass() == fewsExplorerPluginClass) {
					return (T) runningPlugin;
				}
			}
		}
		return null;
	}

	private int generateUniqueIndex() {
		// Direct launches get indices starting at the descriptor count and stepping past keys
		// already in use. Keys are never removed, so each direct launch gets a new index: with 4
		// descriptors and keys 4 and 5 taken, the result is 6.
		int n = explorerTaskDescriptors.length;
		Set<Integer> indices = runningPlugins.keySet();
		while (indices.contains(n)) {
			n++;
		}
		return n;
	}

	/**
	 * Tries the bare id first, then id + " 1", id + " 2" and so on, until Displays has no display
	 * under that id. With "GridDisplay" and "GridDisplay 1" taken, "GridDisplay 2" is returned.
	 */
	private String makeIdUniqueWithPostfix(String id) {
		String postfix = id;
		int n = 1;
		while(dockingDisplays.getDisplay(postfix) != null) {
			postfix = id + ' ' + n++;
		}
		return postfix;
	}

	/**
	 * Uses the same scheme as makeIdUniqueWithPostfix, checked against titles: with "Plot" taken,
	 * "Plot 1" is returned.
	 */
	private String makeTitleUniqueWithPostfix(String title) {
		String postfix = title;
		int n = 1;
		while(dockingDisplays.containsTitle(postfix)) {
			postfix = title + ' ' + n++;
		}
		return postfix;
	}

	private void launchExe(ExplorerTaskDescriptor explorerTaskDescriptor) {
		Translator attributeTranslator = getAttributeTranslator();
		// The command array is the executable path followed by the translated parameters, each as
		// its own argument, so no shell splitting or quoting takes place.
		String[] commandParameters = Clasz.strings.join(new String[]{explorerTaskDescriptor.getExe().getPath()}, translate(explorerTaskDescriptor.getParameters(), attributeTranslator));
		try {
			// A null environment array makes the child process inherit this process's environment.
			// The working directory comes from the descriptor, and an IOException is rethrown
			// unchecked.
			Runtime.getRuntime().exec(commandParameters, null, explorerTaskDescriptor.getWorkDir());
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private void launchUrl(ExplorerTaskDescriptor explorerTaskDescriptor) {
		Translator attributeTranslator = getAttributeTranslator();
		// The single URL string is translated with the same %...% and @...@ rules as task
		// parameters.
		String urlName = translate(explorerTaskDescriptor.getUrl(), attributeTranslator);
		try {
			// new URL checks the syntax first. toURI can still fail for URLs that URI rejects, and
			// that failure lands in the general catch below.
			Desktop.getDesktop().browse(new URL(urlName).toURI());
		} catch (MalformedURLException e) {
			throw new RuntimeException("Invalid URI " + urlName + ", see http://en.wikipedia.org/wiki/File_URI_scheme", e);
		} catch (Exception e) {
			// On Linux, any failure other than a malformed URL falls back to an external open
			// command. Elsewhere the failure is rethrown unchecked.
			if (SystemUtils.IS_LINUX) {
				try {
					Runtime.getRuntime().exec(new String[]{"gnome-open", urlName});
				} catch (IOException e1) {
					throw new RuntimeException(e1.getMessage(), e1);
				}
			} else {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
	}

	/** Called when the Application stops */
	public void dispose() {

		// The timer is stopped first, so removeDeadPlugins is not fired from it while the modal
		// messages below pump events.
		refreshTimer.stop();

		boolean success;
		// Repeats until closePlugins reports every plugin closed. Each failed round shows a modal
		// message, giving the user a chance to close the remaining displays before the next
		// attempt.
		do {
			success = closePlugins();
			if (!success)
				JOptionPane.showMessageDialog(App.getMainWindow(), "All displays should be closed!");
		} while (!success);

		// A final sweep drops the disposed plugins and removes their docked components.
		removeDeadPlugins();
	}

	public boolean closePlugins() {
		// Every alive plugin is disposed except a primary TimeSeriesDialog, which is held back and
		// disposed last. A plugin still alive after dispose ends the attempt with false at once,
		// leaving later plugins untouched.
		TimeSeriesDialog primaryDialog = null;
		for (ArrayList<FewsExplorerPlugin> plugins : runningPlugins.values()) {
			if (plugins == null) continue;
			for (int i = 0, pluginsSize = plugins.size(); i < pluginsSize; i++) {
				FewsExplorerPlugin plugin = plugins.get(i);
				if (plugin.isAlive()) {
					if (plugin instanceof TimeSeriesDialog) {
						TimeSeriesDialog dialog = (TimeSeriesDialog) plugin;
						if (dialog.isPrimaryDialog()) {
							primaryDialog = dialog;
							continue;
						}
					}
					plugin.dispose();
					if (plugin.isAlive()) return false;
				}
			}
		}
		// With no primary dialog found, success is already settled here. Otherwise the result
		// depends on whether the primary dialog closed.
		if(primaryDialog == null) return true;
		primaryDialog.dispose();
		return !primaryDialog.isAlive();
	}

	private void removeDeadPlugins() {
		if (dockingDisplays != null) {
			// The change listener is detached while docked components are removed, so
			// displayRemoved does not dispose them again or show previouslySelectedComponent. It
			// is attached again at the end.
			dockingDisplays.removeDisplaysChangeListener(displaysChangeListener);
		}
		for (ArrayList<FewsExplorerPlugin> explorerPlugins : runningPlugins.values()) {
			// Iterates backwards so that remove(i) does not shift entries that have not been
			// visited yet.
			for (int i = explorerPlugins.size() - 1; i >= 0; --i) {
				FewsExplorerPlugin explorerPlugin = explorerPlugins.get(i);
				if (!explorerPlugin.isAlive()) {
					if (dockingDisplays != null && explorerPlugin instanceof Component) {
						dockingDisplays.remove((Component) explorerPlugin);
					}
					explorerPlugins.remove(i);
				}
			}
		}
		if (dockingDisplays != null) {
			dockingDisplays.addDisplaysChangeListener(displaysChangeListener);
		}
	}

	/**
	 * Translates each element on its own into a new array of the same length; the input array is
	 * left as it is.
	 */
	public String[] translate(String[] texts, Translator attributeTranslator) {
		String[] result = new String[texts.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = translate(texts[i], attributeTranslator);
		}
		return result;
	}

	private String translate(String text, Translator attributeTranslator) {
		try {
			// Percent tags are replaced first, so text produced by a %...% variable is then
			// scanned for @...@ attributes too. For example "%PORT%" becomes the PI service port,
			// and "@X@" becomes attribute X of the selected parameter or location.
			String percentTranslated = TextUtils.replaceTags(text, '%', '%', percentVariableTranslator);
			return TextUtils.replaceTags(percentTranslated, '@', '@', attributeTranslator);
		} catch (ParseException e) {//fail silently
			if (log.isDebugEnabled()) log.debug("Can not translate " + text + ' ' + e.getMessage(), e);
		}
		// On a ParseException the untranslated input is returned, and the failure is logged only
		// at debug level.
		return text;
	}

	/**
	 * Resolves three supported %...% names. Any other name comes back wrapped in percent signs, so
	 * unknown variables stay as written.
	 */
	private final Translator percentVariableTranslator = new Translator() {
		public String translate(String text) {

			if (TextUtils.equals(text, "VJDBC_PORT")) {
				return Integer.toString(environment.getVJDBCPort(true));
			}
			if (TextUtils.equals(text, "HOSTNAME")) {
				// HOSTNAME is always answered with "localhost", not the machine's own name.
				return "localhost";
			}
			if (TextUtils.equals(text, "PORT")) {
				return Integer.toString(FewsPiServiceRunner.getPort());
			}
			return '%' + text + '%';
		}
	};

	private Translator getAttributeTranslator() {
		// Builds a translator over the first selected parameter and the first selected location;
		// any further selected items are ignored.
		final FewsExplorerSelection selection = environment.getSelection();
		final Parameters parameters = selection.getParameters();
		final Locations locations = selection.getLocations();
		final Parameter parameter = parameters.isEmpty() ? Parameter.NONE : (Parameter) parameters.get(0);
		final Location location = locations.isEmpty() ? Location.NONE : (Location) locations.get(0);
		// With neither a parameter nor a location selected, Translator.NONE is returned instead of
		// the lookup below.
		if (parameter == Parameter.NONE && location == Location.NONE) return Translator.NONE;
		final AttributeDefs attributeDefs = environment.getRegionConfig().getAttributeDefs();
		return new Translator() {
			public String translate(String text) {
				AttributeDef attributeDef = attributeDefs.get(text);
				// An unknown attribute name is kept as "@name@", so that part of the text stays as
				// written.
				if (attributeDef == null) {
					if (log.isDebugEnabled()) log.debug("Attribute not exist @" + text + '@');
					return '@' + text + '@';
				}
				// When both define the attribute, this only writes a debug line. The parameter
				// value wins because it is read first below.
				if (parameter.getAttributes().isAvailable(attributeDef) && location.getAttributes(environment.getSystemTime()).isAvailable(attributeDef))
					if (log.isDebugEnabled())
						log.debug("Attribute defined for parameter AND location, use attribute at parameter");

				// For text attributes, the parameter value comes first, then the location value at
				// the current system time, otherwise the empty string.
				if (attributeDef.getType() == AttributeDef.Type.TEXT) {
					String value = parameter.getAttributes().getText(TaskRunDescriptor.NONE, attributeDef);
					if (value != null) return value;
					value = location.getAttributes(environment.getSystemTime()).getText(TaskRunDescriptor.NONE, attributeDef);
					if (value != null) return value;
					return "";
				} else {
					// For numeric attributes, the parameter value is used unless it is NaN;
					// otherwise the location value is used, and it is formatted even if it is NaN
					// too, giving "NaN".
					double value = parameter.getAttributes().getNumber(TaskRunDescriptor.NONE, attributeDef);
					if (!Double.isNaN(value)) return Double.toString(value);

					value = location.getAttributes(environment.getSystemTime()).getNumber(TaskRunDescriptor.NONE, attributeDef);
					return Double.toString(value);
				}
			}
		};
	}

	/**
	 * add listeners for keeping track of DISPLAY_SELECTION_PROPERTY
	 */
	private final DisplaySelectionListener displaySelectionListener = new DisplaySelectionListener() {
		@Override
		public void displaySelectionChanged(DisplaySelectionEvent e) {
			// Keeps a two-step history of selections: the first event fills lastSelectedComponent,
			// and the second moves it into previouslySelectedComponent.
			if (lastSelectedComponent == null) {
				lastSelectedComponent = (Component) e.getSelection();
			} else if (previouslySelectedComponent == null) {
				previouslySelectedComponent = lastSelectedComponent;
				lastSelectedComponent = (Component) e.getSelection();
			} else if (!lastSelectedComponent.equals(e.getSelection())) {
				// After that, a changed selection shifts the history, while selecting the current
				// component again leaves it untouched. For selections A, B, B, C the result is
				// last C and previous B.
				previouslySelectedComponent = lastSelectedComponent;
				lastSelectedComponent = (Component) e.getSelection();
			}
		}

		@Override
		public void toolSelectionChanged(DisplaySelectionEvent e) {
		}
	};

	private final DisplaysChangeListener displaysChangeListener = new DisplaysChangeListener() {
		@Override
		public void displayAdded(DisplaysChangeEvent e) {
		}

		@Override
		public boolean displayRemoved(DisplaysChangeEvent e) {
			// Disposes the plugin that is the removed component, compared by identity. If that
			// plugin stays alive, the method returns false at once and skips showing the earlier
			// selection.
			Component component = e.getDisplayComponent();
			for (ArrayList<FewsExplorerPlugin> fewsExplorerPlugins : runningPlugins.values()) {
				if (fewsExplorerPlugins == null) continue;
				for (FewsExplorerPlugin fewsExplorerPlugin : fewsExplorerPlugins) {
					if (fewsExplorerPlugin == component) {
						fewsExplorerPlugin.dispose();
						if (fewsExplorerPlugin.isAlive()) return false;
					}
				}
			}
			// After a removal that went through, the component selected before the latest
			// selection change is shown again.
			if(previouslySelectedComponent != null) {
				dockingDisplays.showComponent(previouslySelectedComponent);
			}
			return true;
		}
	};

	/**
	 * Fires every 1000 ms on the event dispatch thread, as Swing timers do, so removeDeadPlugins
	 * runs on the same thread as the launch and update methods.
	 */
	private final Timer refreshTimer = new Timer(1000, (ActionEvent actionEvent) -> removeDeadPlugins());
	/**
	 * Returns an array built from the recorded pairs of title and nanoseconds, in launch order.
	 */
	public Box<String, Long>[] getLoadTimes() {
		return Box.clasz.newArrayFrom(loadTimes);
	}
}
