/*
 * Launches explorer tasks, keeps track of the plugins they start, and passes explorer events on to
 * the open displays. A descriptor with a class name is turned into a FewsExplorerPlugin by
 * reflection and run; a descriptor without one is started as an external process. Panel plugins
 * are docked in the Displays given to setDisplays, and their dock location, id, title and icon are
 * recorded so that displayRemoved can dock a plugin again if it is still alive after dispose;
 * without Displays each panel plugin gets its own frame. Each update method walks the docked
 * displays and calls the ones that implement the matching consumer interface, and most of them
 * return at once until setDisplays has supplied a Displays. A one-second Swing timer, started by
 * the constructor, removes plugins that are no longer alive.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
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
import nl.ixvodex.fews.gui.plugin.consumers.ActivatedConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.ForecasterAidSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.ForecastingModeConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.LocalRunStartedConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.ModifierDescriptorConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.RefreshGuiConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SelectedForecasterAidDocumentConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SelectedPlotConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.TaskRunSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.TimeSeriesInfoConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.TimeSeriesSetsSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaySelectionEvent;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaySelectionListener;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaysChangeEvent;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DisplaysChangeListener;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.DockLocation;
import nl.ixvodex.fews.gui.plugin.information.ForecasterAidType;
import nl.ixvodex.fews.gui.plugin.map.MapDisplay;
import nl.ixvodex.fews.gui.plugin.product.DisplayableProductInfos;
import nl.ixvodex.fews.gui.plugin.selection.TaskRunSelection;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.webservice.FewsPiServiceRunner;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Predicate;

import org.apache.log4j.Logger;

public class ExplorerPluginLauncher {
    private static final Logger log = Logger.getLogger(ExplorerPluginLauncher.class);

    private final FewsEnvironment environment;
    private final FewsExplorerGuiEnvironment guiEnvironment;
    /**
     * Plugins started so far, grouped by task index. Configured tasks use their descriptor index,
     * and plugins launched directly get an index from generateUniqueIndex. A list is created the
     * first time an index runs and shrinks when removeDeadPlugins drops dead plugins, but no key
     * is ever removed from this map.
     */
    private final HashMap<Integer, ArrayList<FewsExplorerPlugin>> runningPlugins;
    /**
     * Indices generated for directly launched plugins start one above this count.
     */
    private final int numberOfConfiguredExplorerTasks;
    private final ExplorerTaskDescriptor[] explorerTaskDescriptors;
    /**
     * These four maps are filled only when runFewsRunnable docks a panel plugin. displayRemoved
     * reads them to dock a surviving plugin again with the same location, id, title and icon.
     */
    private Map<FewsExplorerPlugin, DockLocation> pluginDockLocationsMap = new HashMap<>();
    private Map<FewsExplorerPlugin, String> pluginIdsMap = new HashMap<>();
    private Map<FewsExplorerPlugin, String> pluginTitlesMap = new HashMap<>();
    private Map<FewsExplorerPlugin, Icon> pluginIconsMap = new HashMap<>();

    private Displays dockingDisplays = null;
    /**
     * Together these hold the two most recent distinct display selections, so that after a display
     * is closed the one selected before it can be shown again.
     */
    private Component lastSelectedComponent = null;
    private Component previouslySelectedComponent = null;

    private DisplaySelectionListener displaySelectionListener = new DisplaySelectionListener() {
        @Override
        public void displaySelectionChanged(DisplaySelectionEvent evt) {
            // The first selection only fills the last slot. For example, the selections A, B, B, C
            // leave last = C and previous = B, and the repeated B changes nothing because it
            // equals last.
            if (lastSelectedComponent == null) {
                lastSelectedComponent = evt.getSelection();
            } else {
                // Whenever the new selection differs from the last one, the old last moves to
                // previous and the new selection becomes last.
                if (previouslySelectedComponent == null && !lastSelectedComponent.equals(evt.getSelection())) {
                    previouslySelectedComponent = lastSelectedComponent;
                    lastSelectedComponent = evt.getSelection();
                } else if (!lastSelectedComponent.equals(evt.getSelection())) {
                    previouslySelectedComponent = lastSelectedComponent;
                    lastSelectedComponent = evt.getSelection();
                }
            }
        }

        @Override
        public void toolSelectionChanged(DisplaySelectionEvent evt) {

        }
    };

    private DisplaysChangeListener displaysChangeListener = new DisplaysChangeListener() {
        /** @param event The event source for Displays*/
        @Override
        public void displayAdded(DisplaysChangeEvent event) {
        }
        /**
         * When DisplaysChangeListener fires
         * @param event The event source for Displays
         */
        @Override
        public boolean displayRemoved(DisplaysChangeEvent event) {

            // Disposes the plugin whose component is being removed. A plugin that still reports
            // itself alive after dispose is docked again with its recorded settings and brought to
            // the front. In that case stillAlive stops the jump to the previous selection.
            boolean stillAlive = false;
            Component displayComponent = event.getDisplayComponent();
            for (ArrayList<FewsExplorerPlugin> list : runningPlugins.values()) {
                if (list == null) { continue; }
                for (FewsExplorerPlugin plugin : list) {
                    // This is a reference comparison, because the docked component is the plugin
                    // object itself.
                    if (plugin == displayComponent) {
                        plugin.dispose();
                        if (plugin.isAlive()) {

                            stillAlive = true;
                            DockLocation dockLocation = pluginDockLocationsMap.get(plugin);
                            String id = pluginIdsMap.get(plugin);
                            String title = pluginTitlesMap.get(plugin);
                            Icon icon = pluginIconsMap.get(plugin);

                            dockingDisplays.add(displayComponent, dockLocation, id, title, icon);
                            dockingDisplays.showComponent(displayComponent);
                        }
                        // This break leaves only the inner list, and the outer loop still visits
                        // the other indices.
                        break;
                    }
                }
            }
            // Returns the view to the display that was selected before the closed one.
            if (!stillAlive && previouslySelectedComponent != null) {
                dockingDisplays.showComponent(previouslySelectedComponent);
            }
            // The removal is accepted; a plugin that stayed alive was docked again above.
            return true;
        }
    };
    /**
     * A Swing Timer repeats by default and fires on the event dispatch thread, so
     * removeDeadPlugins runs there every 1000 ms.
     */
    private Timer refreshTimer = new Timer(1000, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            removeDeadPlugins();
        }
    });

    /**
     * Rejects null environments and a negative task count. The timer starts here, so pruning
     * already runs before setDisplays is called; dispose stops it.
     */
    public ExplorerPluginLauncher(FewsEnvironment environment, FewsExplorerGuiEnvironment guiEnvironment, int numberOfConfiguredExplorerTasks, ExplorerTaskDescriptor[] explorerTaskDescriptors) {
        if (environment == null) {
            throw new IllegalArgumentException("environment == null");
        }
        if (guiEnvironment == null) {
            throw new IllegalArgumentException("guiEnvironment == null");
        }
        if (numberOfConfiguredExplorerTasks < 0) {
            throw new IllegalArgumentException("numberOfConfiguredExplorerTasks < 0");
        }

        this.environment = environment;
        this.guiEnvironment = guiEnvironment;
        this.runningPlugins = new HashMap<Integer, ArrayList<FewsExplorerPlugin>>();
        this.numberOfConfiguredExplorerTasks = numberOfConfiguredExplorerTasks;
        this.explorerTaskDescriptors = explorerTaskDescriptors;

        refreshTimer.start();
    }

    /**
     * null until the docking window has been set up.
     */
    public Displays getDisplays() {
        return dockingDisplays;
    }

    /**
     * Moves both listeners from the old Displays to the new one, so events from a replaced window
     * no longer reach this launcher. Passing null detaches them and puts the launcher in the mode
     * where panel plugins get their own frames.
     */
    public void setDisplays(Displays displays) {
        if (dockingDisplays != null) {
            dockingDisplays.removeDisplaysChangeListener(displaysChangeListener);
            dockingDisplays.removeDisplaySelectionListener(displaySelectionListener);
        }
        dockingDisplays = displays;
        if (dockingDisplays != null) {
            dockingDisplays.addDisplaysChangeListener(displaysChangeListener);
            dockingDisplays.addDisplaySelectionListener(displaySelectionListener);
        }
    }

    // There can be two types of launch: FewsExplorerPlugin and exe!

    public void launch(ExplorerTaskDescriptor td) {
        // A class name selects an in-process plugin; without one the descriptor is started as an
        // executable.
        if (td.getClassName() != null) launchExplorerTask(td);
        else launchExe(td);
    }

	//notify all consumers that are a run has started
	public void updateLocalRunStartedConsumers() {
        // getAllDisplays reads dockingDisplays without a check, so each caller here returns early
        // while it is null.
        if (dockingDisplays == null) return;
		List<Component> displays = getAllDisplays();
		for (int i = 0; i < displays.size(); i++) {
			if (displays.get(i) instanceof LocalRunStartedConsumer) {
				((LocalRunStartedConsumer) displays.get(i)).localRunStarted();
			}
		}
	}

    //notify all consumers about a new timeSeriesInfo objects
	public void updateTimeSeriesInfosConsumers(ArrayList<TimeSeriesInfo> timeSeriesInfos) {
        if (dockingDisplays == null) return;
		List<Component> displays = getAllDisplays();
		for (int i = 0; i < displays.size(); i++) {
			if (displays.get(i) instanceof TimeSeriesInfoConsumer) {
				((TimeSeriesInfoConsumer) displays.get(i)).setTimeSeriesInfos(timeSeriesInfos);
			}
		}
	}

	/** Hands the time series sets selected in the explorer to the displays that follow them. */
	public void updateTimeSeriesSetsSelectionConsumers(nl.ixvodex.fews.system.data.config.region.TimeSeriesSets timeSeriesSets) {
		// The assertion is checked only when assertions are enabled; otherwise the method runs on
		// any thread.
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;

		List<Component> children = getAllDisplays();
		for (int i=0; i < children.size() ;i++) {
			Component component = children.get(i);
			if (component instanceof TimeSeriesSetsSelectionConsumer)
				((TimeSeriesSetsSelectionConsumer)component).setTimeSeriesSets(timeSeriesSets);
		}
	}

	/** Hands the headers of the selected time series to the displays that follow them. */
	public void updateTimeSeriesHeadersConsumers(nl.ixvodex.util.timeseries.TimeSeriesHeader[] headers) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;

		List<Component> children = getAllDisplays();
		for (int i=0; i < children.size(); i++) {
			Component component = children.get(i);
			if (component instanceof nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer) {
				((nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer)component).setTimeSeriesHeaders(headers);
			}
		}
	}

	public void updateSelectedHeadersConsumers(FewsTimeSeriesHeaders headers, Component sourceComponent) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		// The source display's title is passed to consumers as its id. A component that is not
		// docked has a null title, and then no consumer is told.
		String sourceDisplayId = dockingDisplays.getTitle(sourceComponent);
		if (sourceDisplayId == null) return;

		List<Component> children = getAllDisplays();
		for (int i=0; i < children.size(); i++) {
			Component c = children.get(i);
			if (c instanceof SelectedHeadersConsumer)
				((SelectedHeadersConsumer)c).setSelectedHeaders(headers, sourceDisplayId);
		}
	}

	/** The first running plugin that is alive and for which the predicate holds; null when there is none. */
	public <E extends Throwable>
	FewsExplorerPlugin getRunningPlugin(Predicate<FewsExplorerPlugin, E> predicate) throws E {
		// Values come from a HashMap, so the order across indices is unspecified; within one index
		// plugins are checked in launch order. A checked exception of type E thrown by the
		// predicate ends the search and propagates to the caller.
		for (ArrayList<FewsExplorerPlugin> plugins : runningPlugins.values()) {
			for (int j = 0, s = plugins.size(); j < s; j++) {
				FewsExplorerPlugin explorerPlugin = plugins.get(j);
				if (explorerPlugin.isAlive() && predicate.test(explorerPlugin))
					return explorerPlugin;
			}
		}

		return null;
	}

	/** Hands each running plugin that is alive to the consumer. */
	public void forEachRunningPlugin(Consumer<FewsExplorerPlugin, Error> consumer) {
		// The consumer is typed with Error, so it cannot throw checked exceptions.
		for (ArrayList<FewsExplorerPlugin> plugins : runningPlugins.values()) {
			for (int i = 0, size = plugins.size(); i < size; i++) {
				FewsExplorerPlugin explorerPlugin = plugins.get(i);
				if (explorerPlugin.isAlive()) consumer.accept(explorerPlugin);
			}
		}
	}

	public void updateProductInfoConsumers(DisplayableProductInfos productInfos) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		List<Component> children = getAllDisplays();
		for (int i=0; i < children.size(); i++) {
			Component c = children.get(i);
			if (c instanceof ProductInfoConsumer)
				((ProductInfoConsumer)c).setProductInfo(productInfos);
		}
	}

    // notify all consumers about a new selected forecasting mode (false /true)
	public void updateForecastingModeConsumers(boolean forecasting) {
        if (dockingDisplays == null) return;
		List<Component> displays = getAllDisplays();
		for (int i = 0; i < displays.size(); i++) {
			if (displays.get(i) instanceof ForecastingModeConsumer) {
				((ForecastingModeConsumer) displays.get(i)).setForecastingMode(forecasting);
			}
		}
	}

    //Notify all consumers that a new segment has been selected
	public void updateSegmentsSelectionConsumers(SegmentNode segmentNode) {
        if (dockingDisplays == null) return;
		List<Component> displays = getAllDisplays();
		for (int i = 0; i < displays.size(); i++) {
			if (displays.get(i) instanceof SegmentSelectionConsumer) {
				((SegmentSelectionConsumer)displays.get(i)).setSegment(segmentNode);
			}
		}
	}

    // notify all consumers that a new type of forecast is selected
	public void updateForecasterAidSelectionConsumers(ForecasterAidType aidType) {
        if (dockingDisplays == null) return;
		List<Component> displays = getAllDisplays();
		for (int i = 0; i < displays.size(); i++) {
			if (displays.get(i) instanceof ForecasterAidSelectionConsumer) {
				((ForecasterAidSelectionConsumer)displays.get(i)).setForecastAid(aidType);
			}
		}
	}

    // notify all consumers that a new forecasting document is selected
	public boolean updateSelectedForecastedAidDocumentConsumers(File file) {
        // Returns true when no display took the document, so the caller should open a document
        // window itself, also when there are no docking displays.
        if (dockingDisplays == null) return true;
		List<Component> displays = getAllDisplays();
		// The flag is cleared as soon as one consumer exists. Every consumer still receives the
		// file.
		boolean startDocumentWindow = true;
		for (int i = 0; i < displays.size(); i++) {
			if (displays.get(i) instanceof SelectedForecasterAidDocumentConsumer) {
				startDocumentWindow = false;
				((SelectedForecasterAidDocumentConsumer) displays.get(i)).setDocument(file);
	      }
		}
		return startDocumentWindow;
	}

    // notify all consumers about the time selected in a display, for example the time of a grid
	public void updateDisplayTimeConsumers(long time) {
        if (dockingDisplays == null) return;
		List<Component> displays = getAllDisplays();
		for (int i = 0; i < displays.size(); i++) {
			if (displays.get(i) instanceof nl.ixvodex.util.TimeConsumer) {
				((nl.ixvodex.util.TimeConsumer) displays.get(i)).setTime(time);
			}
		}
	}

	/**
	 * The primary dialog wins. Otherwise the first in document order is returned, or null when
	 * there is none (also without docking, as getUnlockedTimeSeriesDialog).
	 */
	public TimeSeriesDialog getPrimaryOrFirstTimeSeriesDialog() {
		assert EventQueue.isDispatchThread();

		if (dockingDisplays == null) return null;
		List<Component> children = dockingDisplays.getDisplays(DockLocation.DOCUMENT);
		// The first dialog found is kept while the scan goes on to look for a primary one. For
		// example, document order [plain A, primary B] returns B, and [plain A, plain C] returns
		// A.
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
     * The first time series dialog in the document area whose selection is not locked; null when
     * there is none.
     */
	private TimeSeriesDialog getUnlockedTimeSeriesDialog() {
		if (dockingDisplays == null) return null;
		for (Component display : dockingDisplays.getDisplays(DockLocation.DOCUMENT)) {
			// Dialogs locked for change are skipped, so the result is the first dialog in document
			// order that follows the selection.
			if (display instanceof TimeSeriesDialog && !((TimeSeriesDialog) display).isLockedForChange())
				return (TimeSeriesDialog) display;
		}
		return null;
	}

    /**
     * Brings the time series dialog that follows the selection (not locked) to the front and gives
     * it the keyboard focus, if one is open.
     */
	public void requestFocusUnlockedTSD() {
		TimeSeriesDialog timeSeriesDialog = getUnlockedTimeSeriesDialog();
		// getUnlockedTimeSeriesDialog returns null when there are no docking displays, so
		// dockingDisplays is non-null from here on.
		if (timeSeriesDialog == null) return;
		dockingDisplays.showComponent(timeSeriesDialog);
		timeSeriesDialog.requestFocusInWindow();
	}

    /**
     * Shows the time series picked in a grid display (the grid cells, given as headers) in the
     * time series dialog that follows the selection, with the class breaks of the grid when its
     * values are plotted in grid colours (null otherwise). Without headers nothing is shown.
     */
	public void updateGridDisplaySelectionConsumers(nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders timeSeriesHeaders,
													nl.ixvodex.fews.system.data.config.region.TimeSeriesSets timeSeriesSets,
													nl.ixvodex.util.Period period, long displayTime,
													Map<nl.ixvodex.fews.system.data.config.region.TimeSeriesSet, nl.ixvodex.fews.util.display.DisplayGroups.PlotNode> plotNodes,
													nl.ixvodex.util.geodatum.GeoDatum geoDatum, nl.ixvodex.libx.openmap.ClassBreaks classBreaks) {
		// The method needs both headers and an unlocked dialog, and it returns silently without
		// either.
		if (timeSeriesHeaders == null) return;
		TimeSeriesDialog timeSeriesDialog = getUnlockedTimeSeriesDialog();
		if (timeSeriesDialog == null) return;
		// The class breaks may be null, which the caller uses when the grid values are not plotted
		// in grid colours.
		timeSeriesDialog.setClassBreaks(classBreaks);
		timeSeriesDialog.setSelectedTimeSeriesHeaders(timeSeriesHeaders);
	}

    /** Hands the modifier to the displays that show modifiers. */
	public void updateModifierConsumers(nl.ixvodex.fews.system.data.runs.ModifierDescriptor modifierDescriptor) {
		assert EventQueue.isDispatchThread();
		if (dockingDisplays == null) return;
		for (Component display : getAllDisplays()) {
			if (display instanceof ModifierDescriptorConsumer)
				((ModifierDescriptorConsumer) display).setModifierDescriptor(modifierDescriptor);
		}
	}

    // notify all consumers to refresh the GUI
	public void updateRefreshGuiConsumers() {
        if (dockingDisplays == null) return;
		List<Component> displays = getAllDisplays();
		for (int i = 0; i < displays.size(); i++) {
			if (displays.get(i) instanceof RefreshGuiConsumer) {
				((RefreshGuiConsumer) displays.get(i)).refreshGui();
			}
		}
	}

    public  List<Component> getAllDisplays(){
        // Displays are collected in the order DOCUMENT, RIGHT, LEFT, TOP, BOTTOM, which is also
        // the order in which consumers are notified. The other areas are appended to the list
        // returned for DOCUMENT.
        List<Component> displays = dockingDisplays.getDisplays(DockLocation.DOCUMENT);
        displays.addAll(dockingDisplays.getDisplays(DockLocation.RIGHT));
        displays.addAll(dockingDisplays.getDisplays(DockLocation.LEFT));
        displays.addAll(dockingDisplays.getDisplays(DockLocation.TOP));
        displays.addAll(dockingDisplays.getDisplays(DockLocation.BOTTOM));

        return displays;
    }

    public TimeSeriesDialog getPrimaryTimeSeriesDialog() {
        // Unlike getPrimaryOrFirstTimeSeriesDialog, there is no fallback here: null is returned
        // when no document dialog is primary. dockingDisplays is read without a check, so it must
        // already be set.
        List<Component> list = dockingDisplays.getDisplays(DockLocation.DOCUMENT);
        for (int i = 0, n = list.size(); i < n; i++) {
            Component display = list.get(i);
            if (display instanceof TimeSeriesDialog) {
                TimeSeriesDialog timeSeriesDialog = (TimeSeriesDialog) display;
                if (timeSeriesDialog.isPrimaryDialog()) {
                    return timeSeriesDialog;
                }
            }
        }
        return null;
    }

    public void updateSelectedPlotConsumers(SegmentNode segmentNode, int plotIndex) {
        if (dockingDisplays == null) return;
        List<Component> displays = getAllDisplays();
		for (int i = 0; i < displays.size(); i++) {
			if (displays.get(i) instanceof SelectedPlotConsumer) {
				((SelectedPlotConsumer) displays.get(i)).setSelectedPlot(segmentNode, plotIndex);
			}
		}
	}

    private void launchExplorerTask(ExplorerTaskDescriptor taskDescriptor) {
        if (environment == null) return;

        // A single-instance task is first looked up as a docked display by its text. After that,
        // the first alive plugin for its index is brought to the front. When one is found,
        // nothing new is started.
        if (!taskDescriptor.isAllowMultipleInstances()) {
            // For example, a descriptor whose text is "Map" with a docked display found under
            // "Map" only brings that display forward.
            if (dockingDisplays != null && dockingDisplays.getDisplay(taskDescriptor.getText()) != null) {
                Component component = dockingDisplays.getDisplay(taskDescriptor.getText());
                dockingDisplays.showComponent(component);
                return;
            }

            // Only alive plugins count. Dead ones left in the list until the next timer run do not
            // block a new start.
            ArrayList list = runningPlugins.get(taskDescriptor.getIndex());
            if (list != null) {
                for (int i = 0, n = list.size(); i < n; i++) {
                    FewsExplorerPlugin runningPlugin = (FewsExplorerPlugin) list.get(i);
                    if (!runningPlugin.isAlive()) continue;
                    runningPlugin.toFront();
                    return;
                }
            }
        }

        Class cls;
        try {
            // If the class is not found, an information dialog is shown with text from the
            // language resources, and nothing is started.
            cls = Class.forName(taskDescriptor.getClassName());
        } catch (ClassNotFoundException e) {
            JOptionPane.showMessageDialog(
                    App.getMainWindow(),
                    Application.getLanguage().getString("FewsToolBar.0") + taskDescriptor.getClassName() +
                    Application.getLanguage().getString("FewsToolBar.1"),
                    Application.getLanguage().getString("FewsToolBar.2"),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        FewsExplorerPlugin runnable;
        try {
            // The class must have an accessible no-argument constructor. Any other type is
            // rejected with UnsupportedOperationException, and instantiation failures are wrapped
            // in a RuntimeException that propagates to the caller of launch.
            Object runnableObject = cls.newInstance();
            if (runnableObject instanceof FewsExplorerPlugin) {
                runnable = (FewsExplorerPlugin) runnableObject;
            } else {
                throw new UnsupportedOperationException("Unsupported Runnable type : " + cls.getName() + "! Expected FewsExplorerPlugin");
            }
        } catch (InstantiationException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage(), e);
        }

        // The parameters are joined into one string with a space as separator and a double quote
        // passed to the join; keywords in it are replaced later in runFewsRunnable.
        String arguments = TextUtils.join(taskDescriptor.getParameters(), ' ', '"');
        runFewsRunnable(runnable, arguments, taskDescriptor.getText(), taskDescriptor.getIcon(), taskDescriptor.isToolWindow(), taskDescriptor.getIndex());
    }

    public void launchFewsExplorerPlugin(FewsExplorerPlugin fewsExplorerPlugin, String arguments, String title, Icon icon, boolean toolWindow){
        if (environment == null) return;
        // A directly launched plugin gets a fresh index, so the single-instance lookup of a
        // configured task never finds it.
        int index = generateUniqueIndex();
        runFewsRunnable(fewsExplorerPlugin, arguments, title, icon, toolWindow, index);
    }

    private void runFewsRunnable(FewsExplorerPlugin runnable, String arguments, String title, Icon icon, boolean toolWindow, int index) {
        if (runnable == null) throw new IllegalArgumentException("runnable is null.");
        if (title == null) throw new IllegalArgumentException("title is null.");

        // The plugin is added to this list before it runs, so a plugin whose run throws is still
        // tracked until the timer sees it is dead.
        ArrayList<FewsExplorerPlugin> list = runningPlugins.get(index);
        if (list == null) {
            list = new ArrayList<FewsExplorerPlugin>();
            runningPlugins.put(index, list);
        }

        // pass GUI environment to MapDisplay (and the other displays that work with the explorer's gui, e.g. a dashboard)
        if (runnable instanceof FewsExplorerGuiEnvironmentConsumer) {
            ((FewsExplorerGuiEnvironmentConsumer) runnable).setFewsExplorerGuiEnvironment(guiEnvironment);
        }
        if ((runnable instanceof JPanel)) {
            if (dockingDisplays == null) {
                // Without docking the panel is wrapped in a FewsExplorerPluginFrame, and from here
                // on the frame, not the panel, is stored, run and disposed.
                runnable = new FewsExplorerPluginFrame((JFrame) environment.getExplorerFrame(), runnable);
            } else {
                // Tool windows dock on the left; every other panel goes into the document area.
                DockLocation dockLocation = toolWindow ? DockLocation.LEFT : DockLocation.DOCUMENT;
                // The id comes from the simple class name. For example, a second MapDisplay is
                // docked as "MapDisplay 1".
                String id = makeIdUniqueWithPostfix(runnable.getClass().getSimpleName());
                // Titles are made unique the same way, for example "Map", then "Map 1" and "Map
                // 2".
                title = makeTitleUniqueWithPostfix(title);
                pluginDockLocationsMap.put(runnable, dockLocation);
                pluginIdsMap.put(runnable, id);
                pluginTitlesMap.put(runnable, title);
                pluginIconsMap.put(runnable, icon);

                dockingDisplays.add((JPanel) runnable, dockLocation ,id, title, icon);
                // The new display is brought to the front as soon as it is docked.
                dockingDisplays.showComponent((Component) runnable);
            }
        }

        try {
            list.add(runnable);
            // Keywords are replaced just before the run. If the run throws, the exception is
            // logged and the plugin is disposed; it does not reach the caller.
            String newArguments = replaceKeywords(arguments);
            runnable.run(environment, newArguments);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            runnable.dispose();
        }
    }

    private int generateUniqueIndex() {
        // Starts one above the configured count and skips indices already used. For example, with
        // 5 configured tasks and keys {6, 7} present the result is 8. Because keys are never
        // removed, an index is not handed out twice during the launcher's lifetime.
        int uniqueIndex = numberOfConfiguredExplorerTasks + 1;
        Set<Integer> existingIndices = runningPlugins.keySet();
        while (existingIndices.contains(uniqueIndex)) {
            uniqueIndex++;
        }
        return uniqueIndex;
    }

    // append a counter, starting at 1, until the id is unique
    private String makeIdUniqueWithPostfix(String id) {
        String res = id;
        int counter = 1;

        // The counter is appended to the base id each time, not to the previous attempt. For
        // example, with "MapDisplay" and "MapDisplay 1" taken the result is "MapDisplay 2".
        while (dockingDisplays.getDisplay(res) != null) {
            res = id + ' ' + counter;
            counter++;
        }

        return res;
    }

    private String makeTitleUniqueWithPostfix(String title) {
        String res = title;
        int counter = 1;

        // Checks titles rather than ids, with the same counter scheme as makeIdUniqueWithPostfix.
        while (dockingDisplays.containsTitle(res)) {
            res = title + ' ' + counter;
            counter++;
        }

        return res;
    }

    private static String replaceKeywords(String originalString) {
        // A null or empty string is returned unchanged.
        if(originalString == null || originalString.length() < 1) {
            return originalString;
        }

        String newString = originalString;

        // check for special keywords as %HOSTNAME% and %PORT%
        if (originalString.indexOf("%HOSTNAME%") > - 1) {
            newString = TextUtils.replaceAll(newString, "%HOSTNAME%", "localhost");
        }

        if(originalString.indexOf("%PORT%") > - 1) {
            FewsPiServiceRunner.getPort();
            newString = TextUtils.replaceAll(newString, "%PORT%", String.valueOf(FewsPiServiceRunner.getPort()));
        }
         return newString;
    }

    private static void launchExe(ExplorerTaskDescriptor td) {
        // The executable path comes first, and each parameter is passed as a separate argument
        // without keyword replacement.
        String[] cmds = ObjectArrayUtils.join(new String[]{td.getExe().getPath()}, td.getParameters());
        try {
            // Passing null for the environment makes the child process inherit this process's
            // environment. It runs in the descriptor's work directory, and an IOException is
            // rethrown unchecked.
            Runtime.getRuntime().exec(cmds, null, td.getWorkdir());
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public void dispose() {
        // The timer is stopped first so that no further pruning is fired during shutdown.
        refreshTimer.stop();

        //dispose all running plugins
        for (ArrayList list : runningPlugins.values()) {
            if (list == null) {
                continue;
            }
            for (int j = 0, n = list.size(); j < n; j++) {
                FewsExplorerPlugin plugin = (FewsExplorerPlugin) list.get(j);
                // Only plugins that are still alive are disposed; the lists and the index keys
                // stay in place.
                if (plugin.isAlive()) {
                    plugin.dispose();
                }
            }
        }
    }

    private void removeDeadPlugins() {
        if (dockingDisplays != null) {
            // The change listener is detached while dead plugins are removed, so that
            // displayRemoved does not handle these removals, dispose the plugins or dock them
            // again. It is attached again at the end.
            dockingDisplays.removeDisplaysChangeListener(displaysChangeListener);
        }

        boolean clean = false;
        for (Integer key : runningPlugins.keySet()) {
            ArrayList<FewsExplorerPlugin> list = runningPlugins.get(key);
            if (list == null) {
                continue;
            }

            // The list is copied into an array, so removing plugins from it does not disturb the
            // loop.
            FewsExplorerPlugin[] plugins  = list.toArray(new FewsExplorerPlugin[list.size()]);
            for (FewsExplorerPlugin plugin : plugins) {
                if (!plugin.isAlive()) {
                    if (dockingDisplays != null && plugin instanceof Component) {
                        dockingDisplays.remove((Component) plugin);
                    }
                    list.remove(plugin);
                    clean = true;
                }
            }
        }
        // Garbage collection is requested only when at least one plugin was removed.
        if (clean) {
            Runtime.getRuntime().gc();
        }
        if (dockingDisplays != null) {
            dockingDisplays.addDisplaysChangeListener(displaysChangeListener);
        }
    }

	/**
	 * Both the plugin class and the selection are required. The selection is set before the
	 * display is shown, and onActivated gets the help id only after it has been brought to the
	 * front.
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
	 * Reuses a running display when there is one. Otherwise launches the first descriptor whose
	 * class name equals the plugin class, and returns null when none is configured.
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
	 * Subclasses also match here.
	 */
	private Component getRunningDockingDisplay(Class<?> pluginClass) {
		// Only the document area is searched, so displays docked elsewhere, such as tool windows
		// on the left, are not found.
		List<Component> children = dockingDisplays.getDisplays(DockLocation.DOCUMENT);
		for (int i=0; i < children.size(); i++) {
			Component component = children.get(i);
			if (pluginClass.isAssignableFrom(component.getClass())) return component;
		}

		return null;
	}

	public ExplorerTaskDescriptor getExplorerTaskDescriptor(Class<?> pluginClass) {
		for (ExplorerTaskDescriptor explorerTaskDescriptor : explorerTaskDescriptors) {
			// Returns the first descriptor whose class name equals the fully qualified name.
			// Unlike getRunningDockingDisplay, subclasses do not match here.
			if (TextUtils.equals(explorerTaskDescriptor.getClassName(), pluginClass.getName())) return explorerTaskDescriptor;
		}

		return null;
	}

	// (used by annotationsdisplay): a docked display changes its icon (the icon it is docked with
	// again after a selection change)
	public void setIcon(FewsExplorerPlugin plugin, Icon icon) {
		// Only plugins that were docked earlier are updated, so no entry is created for an unknown
		// plugin. displayRemoved then docks the plugin again with the new icon.
		if (pluginIconsMap.containsKey(plugin)) pluginIconsMap.put(plugin, icon);
	}
}
