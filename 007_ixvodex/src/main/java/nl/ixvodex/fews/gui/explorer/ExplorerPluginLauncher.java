/*
 * Starts and tracks the plug-in displays of the explorer and sends selection and state changes to
 * them. Launch requests name a descriptor by class and parameter, or pass one directly. A
 * descriptor becomes a plug-in (from a display config file or a class name), an external program
 * or a browser URL, and each gets its `%` and `@` parameters replaced first. Running plug-ins are
 * kept per descriptor index in `runningPlugins`. A one-second Swing timer drops those that are no
 * longer alive, and the display listeners track selection and closing. Most methods assert the
 * event dispatch thread, and the broadcast methods do nothing until `setDisplays` has given a
 * non-null `Displays`.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.EventQueue;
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
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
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
import nl.ixvodex.fews.gui.plugin.consumers.TaskRunSelectionConsumer;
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
import nl.ixvodex.fews.gui.plugin.forecast.TopologyPanel;
import nl.ixvodex.fews.gui.plugin.grid.GridDisplay;
import nl.ixvodex.fews.gui.plugin.information.ForecasterAidDocumentPanel;
import nl.ixvodex.fews.gui.plugin.information.ForecasterAidSelectionPanel;
import nl.ixvodex.fews.gui.plugin.information.ForecasterAidType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.gui.plugin.scada.ScadaDisplay;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelectionDialog;
import nl.ixvodex.fews.gui.plugin.selection.TaskRunSelection;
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
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXMultiSplitPane;
import org.branofen.xing.mydoggy.plaf.ui.cmp.JTabbedContentPane;

public class ExplorerPluginLauncher {
    /**
     * Shared logger for launch failures, configuration errors and debug timing messages.
     */
    private static final Logger log = LogManager.getLogger();

    private final FewsEnvironment environment;
    private final FewsExplorerGuiEnvironment guiEnvironment;
    /**
     * Maps a descriptor index (or an index made by `generateUniqueIndex`) to the plug-ins started
     * under it. A list can hold several entries when multiple instances are allowed, and it stays
     * in the map even when emptied.
     */
    private final HashMap<Integer, ArrayList<FewsExplorerPlugin>> runningPlugins;
    /**
     * Configured tasks; its length is also where generated indices start, so ad hoc plug-ins get
     * keys of that value or higher.
     */
    private final ExplorerTaskDescriptor[] explorerTaskDescriptors;
    /**
     * Null until `setDisplays` is called. While null, the broadcast methods return early and panel
     * plug-ins open in their own frame instead of being docked.
     */
    private Displays dockingDisplays = null;
    /**
     * Together with `previouslySelectedComponent`, keeps the last two distinct selected displays
     * so that closing one can bring back the one shown before it.
     */
    private Component lastSelectedComponent = null;
    private Component previouslySelectedComponent = null;
    /**
     * One entry per plug-in start, pairing the title with the elapsed time of `runFewsRunnable` in
     * nanoseconds.
     */
    private final List<Box<String, Long>> loadTimes = new ArrayList<>();

    
    /**
     * The first event only fills `lastSelectedComponent`. The second always shifts it into
     * `previouslySelectedComponent`, even when the same component is selected again. After that, a
     * shift happens only when the selection actually changes. For example, selections A, B, B, C
     * leave previous = B and last = C.
     */
    private final DisplaySelectionListener displaySelectionListener = new DisplaySelectionListener() {
        public void displaySelectionChanged(DisplaySelectionEvent event) {
            if (lastSelectedComponent == null) {
                lastSelectedComponent = event.getSelection();
            } else if (previouslySelectedComponent == null) {
                previouslySelectedComponent = lastSelectedComponent;
                lastSelectedComponent = event.getSelection();
            } else if (!lastSelectedComponent.equals(event.getSelection())) {
                previouslySelectedComponent = lastSelectedComponent;
                lastSelectedComponent = event.getSelection();
            }
        }

        public void toolSelectionChanged(DisplaySelectionEvent event) {
        }
    };

    /**
     * Handles a display being closed by the user. It disposes the matching running plug-in and can
     * veto the removal.
     */
    private final DisplaysChangeListener displaysChangeListener = new DisplaysChangeListener() {
        public void displayAdded(DisplaysChangeEvent event) {
        }

        // Plug-ins are compared by identity with the removed component. Returning false keeps the
        // display open, and returning true lets it close after reselecting the previously selected
        // component.
        public boolean displayRemoved(DisplaysChangeEvent event) {
            Component component = event.getDisplayComponent();
            for (ArrayList<FewsExplorerPlugin> runnables : runningPlugins.values()) {
                if (runnables == null) continue;
                for (FewsExplorerPlugin plugin : runnables) {
                    if (plugin != component) continue;
                    plugin.dispose();
                    // a plugin that refuses to close keeps its display
                    if (plugin.isAlive()) return false;
                }
            }
            // Brings back the display that was selected before the current one, so the user does
            // not end up on an arbitrary remaining tab.
            if (previouslySelectedComponent != null)
                dockingDisplays.showComponent(previouslySelectedComponent);
            return true;
        }
    };
    /**
     * Fires every 1000 ms on the event dispatch thread and clears out plug-ins whose `isAlive()`
     * is false, including their docked displays and list entries.
     */
    private final Timer refreshTimer = new Timer(1000, event -> removePlugins(plugin -> !plugin.isAlive()));
    /**
     * Resolves `%NAME%` tags in task parameters. `%VJDBC_PORT%`, `%HOSTNAME%` and `%PORT%` become
     * the VJDBC port, `localhost` and the PI service port. Any other name is returned with its
     * percent signs, so `%FOO%` stays `%FOO%`.
     */
    private final Translator percentVariableTranslator = new Translator() {
        @Override public String translate(String name) {
            if (TextUtils.equals(name, "VJDBC_PORT")) return Integer.toString(environment.getVJDBCPort(true));
            if (TextUtils.equals(name, "HOSTNAME")) return "localhost";
            if (TextUtils.equals(name, "PORT")) return Integer.toString(FewsPiServiceRunner.getPort());

            return '%' + name + '%';
        }
    };


    /**
     * Rejects a null environment or GUI environment but not null descriptors. It starts the
     * cleanup timer right away, so removal of dead plug-ins begins before any display is set.
     */
    public ExplorerPluginLauncher(FewsEnvironment environment, FewsExplorerGuiEnvironment guiEnvironment, ExplorerTaskDescriptor[] explorerTaskDescriptors) {
        Arguments.require.notNull(environment).notNull(guiEnvironment);
        this.environment = environment;
        this.guiEnvironment = guiEnvironment;
        this.runningPlugins = new HashMap<>();
        this.explorerTaskDescriptors = explorerTaskDescriptors;
        refreshTimer.start();
    }

    //==============================================================================================
    //============================ Handling of Displays communication ==============================
    //==============================================================================================
    public void setDisplays(Displays displays) {
        // Moves both listeners from the old `Displays` to the new one, so only one container
        // reports selection and removal events at a time. Passing null detaches them.
        assert EventQueue.isDispatchThread();
        if (this.dockingDisplays != null) {
            this.dockingDisplays.removeDisplaysChangeListener(displaysChangeListener);
            this.dockingDisplays.removeDisplaySelectionListener(displaySelectionListener);
        }
        this.dockingDisplays = displays;
        if (this.dockingDisplays != null) {
            this.dockingDisplays.addDisplaysChangeListener(displaysChangeListener);
            this.dockingDisplays.addDisplaySelectionListener(displaySelectionListener);
        }
    }

    /**
     * Looks up the descriptor by class name and display config parameter. An unknown combination
     * is logged as a configuration error and nothing is launched.
     */
    public void launch(String className, String displayConfigFileName) {
        assert EventQueue.isDispatchThread();
        ExplorerTaskDescriptor descriptor = findExplorerTaskDescriptor(className, displayConfigFileName);
        if (descriptor == null) {
            log.error("Config.Error: ExplorerTaskDescriptor not found for class name: '" + className + "' with parameter: '" + displayConfigFileName + "'");
            return;
        }
        launch(descriptor);
    }

    /**
     * A descriptor matches only if its class name equals `className` and one of its parameters
     * equals `displayConfigFileName`. The first match in configuration order wins, and null means
     * no match.
     */
    private ExplorerTaskDescriptor findExplorerTaskDescriptor(String className, String displayConfigFileName) {
        for (ExplorerTaskDescriptor descriptor : explorerTaskDescriptors) {
            if (TextUtils.equals(descriptor.getClassName(), className)) {
                String[] parameters = descriptor.getParameters();
                for (String parameter : parameters) {
                    if (TextUtils.equals(parameter, displayConfigFileName)) return descriptor;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns true if any descriptor has the class's fully qualified name, or if any descriptor's
     * display config file name equals the given one ignoring case. Either condition alone is
     * enough.
     */
    public boolean isPluginConfigured(Class<? extends FewsExplorerPlugin> clasz ,String displayConfigFileName) {
        for (ExplorerTaskDescriptor descriptor : explorerTaskDescriptors) {
        	if (TextUtils.equals(descriptor.getClassName(), clasz.getName())) return true;
        	if (TextUtils.equalsIgnoreCase(descriptor.getDisplayConfigFileName(), displayConfigFileName)) return true; 
        }
        return false;
    }

    /**
     * Chooses the launch kind in this order: a config file name or class name gives a plug-in,
     * otherwise an exe, otherwise a URL, which is asserted to be present.
     */
    public void launch(ExplorerTaskDescriptor descriptor) {
        assert EventQueue.isDispatchThread();
        if (descriptor.getDisplayConfigFileName() != null || descriptor.getClassName() != null) {
            launchExplorerTask(descriptor);
        } else if (descriptor.getExe() != null) {
            launchExe(descriptor);
        } else {
            assert descriptor.getUrl() != null;
            launchUrl(descriptor);
        }
    }

    /**
     * Notifies every open display that implements `RunStartedByUserConsumer` that the user started
     * a run.
     */
    public void updateRunStartedConsumers() {
        assert EventQueue.isDispatchThread();
        if (dockingDisplays == null)
            return;
        List<Component> displays = environment.getAllDisplays();
        for (int i = 0; i < displays.size(); i++) {
            if (displays.get(i) instanceof RunStartedByUserConsumer) ((RunStartedByUserConsumer) displays.get(i)).runStarted();
        }
    }

    /**
     * The same list instance is handed to every `TimeSeriesInfoConsumer`, so a consumer that
     * changes it affects the others.
     */
    public void updateTimeSeriesInfosConsumers(ArrayList<TimeSeriesInfo> selection) {
        assert EventQueue.isDispatchThread();
        if (dockingDisplays == null)
            return;
        List<Component> displays = environment.getAllDisplays();
        for (int i = 0; i < displays.size(); i++) {
            if (displays.get(i) instanceof TimeSeriesInfoConsumer) {
                ((TimeSeriesInfoConsumer) displays.get(i)).setTimeSeriesInfos(selection);
            }
        }
    }
    
    /**
     * Returns false when no docking container is set, even if displays exist, because the check
     * depends on `dockingDisplays`.
     */
    public boolean hasTimeSeriesInfosConsumers() {
        assert EventQueue.isDispatchThread();
        if (dockingDisplays == null)
            return false;
        List<Component> displays = environment.getAllDisplays();
        for (int i = 0; i < displays.size(); i++) {
            if (displays.get(i) instanceof TimeSeriesInfoConsumer) return true;
        }
        return false;
    }
    

    public void updateTimeSeriesTableSelectionConsumers(TimeSeriesTableSelection selection) {
        assert EventQueue.isDispatchThread();
        if (dockingDisplays == null)
            return;
        List<Component> displays = environment.getAllDisplays();
        for (int i = 0; i < displays.size(); i++) {
            if (displays.get(i) instanceof TimeSeriesTableSelectionConsumer) {
                ((TimeSeriesTableSelectionConsumer) displays.get(i)).setTimeSeriesTableSelection(selection);
            }
        }
    }

    /**
     * Passes the same header array to each `TimeSeriesHeadersConsumer` display.
     */
    public void updateTimeSeriesHeadersConsumers(TimeSeriesHeader[] headers) {
        assert EventQueue.isDispatchThread();
        if (dockingDisplays == null)
            return;
        List<Component> displays = environment.getAllDisplays();
        for (int i = 0; i < displays.size(); i++) {
            if (displays.get(i) instanceof TimeSeriesHeadersConsumer) ((TimeSeriesHeadersConsumer)
                    displays.get(i)).setTimeSeriesHeaders(headers);
        }
    }

    /**
     * Calls `addTimeSeriesSets` on each consumer rather than a setter, so what happens to earlier
     * sets depends on the consumer.
     */
    public void updateTimeSeriesSetsConsumers(TimeSeriesSets timeSeriesSets) {
        assert EventQueue.isDispatchThread();
        if (dockingDisplays == null)
            return;
        List<Component> displays = environment.getAllDisplays();
        for (int i = 0; i < displays.size(); i++) {
            if (displays.get(i) instanceof TimeSeriesSetsConsumer) ((TimeSeriesSetsConsumer)
                    displays.get(i)).addTimeSeriesSets(timeSeriesSets);
        }
    }

    /**
     * Pushes the selected sets to every `TimeSeriesSetsSelectionConsumer`, replacing their
     * selection through `setTimeSeriesSets`.
     */
    public void updateTimeSeriesSetsSelectionConsumers(TimeSeriesSets selection) {
        assert EventQueue.isDispatchThread();
        if (dockingDisplays == null)
            return;
        List<Component> displays = environment.getAllDisplays();
        for (int i = 0; i < displays.size(); i++) {
            if (displays.get(i) instanceof TimeSeriesSetsSelectionConsumer) {
                ((TimeSeriesSetsSelectionConsumer) displays.get(i)).setTimeSeriesSets(selection);
            }
        }
    }

    public void updateForecastingModeConsumers(boolean forecastingMode) {
        assert EventQueue.isDispatchThread();
        if (dockingDisplays == null)
            return;
        List<Component> displays = environment.getAllDisplays();
        for (int i = 0; i < displays.size(); i++) {
            if (displays.get(i) instanceof ForecastingModeConsumer) ((ForecastingModeConsumer) displays.get(i)).setForecastingMode(forecastingMode);
        }
    }

    /**
     * Forwards the display time, a long value passed through unchanged, to every
     * `DisplayTimeConsumer`.
     */
    public void updateDisplayTimeConsumers(long displayTime) {
        assert EventQueue.isDispatchThread();
        if (dockingDisplays == null)
            return;
        List<Component> displays = environment.getAllDisplays();
        for (int i = 0; i < displays.size(); i++) {
            if (displays.get(i) instanceof DisplayTimeConsumer) ((DisplayTimeConsumer)
                    displays.get(i)).updateDisplayTime(displayTime);
        }
    }

    /**
     * Note the argument order changes: consumers receive `mapSelection` before `resolution` and
     * `displayTime`, unlike this method's own parameter list.
     */
    public void updateGridDisplaySelectionConsumers(FewsTimeSeriesHeaders headers, TimeSeriesSets timeSeriesSets, Period resolution, long displayTime, Map<TimeSeriesSet, DisplayGroups.PlotNode> mapSelection, GeoDatum mapDatum, ClassBreaks classBreaks) {
        assert EventQueue.isDispatchThread();
        if (dockingDisplays == null)
            return;
        List<Component> displays = environment.getAllDisplays();
        for (int i = 0; i < displays.size(); i++) {
            if (displays.get(i) instanceof GridDisplaySelectionConsumer) {
            ((GridDisplaySelectionConsumer) displays.get(i)).setGridDisplaySelection(headers, timeSeriesSets, mapSelection, resolution, displayTime, mapDatum, classBreaks);
            }
        }
    }

    /**
     * First looks for an unlocked time series dialog docked outside a tabbed pane and focuses its
     * parent. Only if none is found does it select the first unlocked one inside a tabbed pane. If
     * neither exists, it just logs a hint.
     */
    public void requestFocusUnlockedTSD() {
        assert EventQueue.isDispatchThread();
        List<JComponent> displays = dockingDisplays.getDisplays(DockLocation.DOCUMENT);
        for (int i = 0, n = displays.size(); i < n; i++) {
            Component display = displays.get(i);
            if (display instanceof TimeSeriesDialog && !((TimeSeriesDialog) display).isLockedForChange() &&
                    !(display.getParent() instanceof JTabbedContentPane)) {
                display.getParent().requestFocus();
                return;
            }
        }
        for (int i = 0, n = displays.size(); i < n; i++) {
            Component display = displays.get(i);
            if (display instanceof TimeSeriesDialog && !((TimeSeriesDialog) display).isLockedForChange() &&
                    display.getParent() instanceof JTabbedContentPane) {
                JTabbedContentPane parent = (JTabbedContentPane) display.getParent();
                parent.setSelectedComponent(display);
                return;
            }
        }
        log.info("Please open a TimeSeriesDisplay and make sure its selection is not locked.");
    }

/**
 * Works like `requestFocusUnlockedTSD` but matches the exact runtime class, not subclasses. When
 * nothing matches it shows a modal message, with an extra F12 hint for the workflow navigator.
 */
public void requestFocus(Class clasz) {
    assert EventQueue.isDispatchThread();
    List<JComponent> displays = dockingDisplays.getDisplays(DockLocation.DOCUMENT);
    for (int i = 0, n = displays.size(); i < n; i++) {
        Component display = displays.get(i);
        if (display.getClass().equals(clasz) && !(display.getParent() instanceof JTabbedContentPane)) {
            display.getParent().requestFocus();
            return;
        }
    }
    for (int i = 0, n = displays.size(); i < n; i++) {
        Component display = displays.get(i);
        if (display.getClass().equals(clasz) && (display.getParent() instanceof JTabbedContentPane)) {
            JTabbedContentPane parent = (JTabbedContentPane) display.getParent();
            parent.setSelectedComponent(display);
            return;
        }
    }
    // Compares simple names rather than classes, so any class called `WorkflowNavigator` gets the
    // F12 hint.
    if(clasz.getSimpleName().equals(WorkflowNavigator.class.getSimpleName())){
        JOptionPane.showMessageDialog(App.getMainWindow(), "Please open the "+clasz.getSimpleName()+" first  (using <F12> in the Explorer-Map) ", "Info", JOptionPane.INFORMATION_MESSAGE);
        return;
    }
    JOptionPane.showMessageDialog(App.getMainWindow(), "Please open the "+clasz.getSimpleName()+" first  ", "Info", JOptionPane.INFORMATION_MESSAGE);
}

    /**
     * Sends all five comment strings together to each `CommentsConsumer` display.
     */
    public void updateCommentsConsumer(String locationComment, String parameterComment, String stationComment, String moduleComment, String timeSeriesComment) {
        assert EventQueue.isDispatchThread();
        if (dockingDisplays == null)
            return;
        List<Component> displays = environment.getAllDisplays();
        for (int i = 0; i < displays.size(); i++) {
            if (displays.get(i) instanceof CommentsConsumer) {
                ((CommentsConsumer) displays.get(i)).setComments(locationComment, parameterComment, stationComment, moduleComment, timeSeriesComment);
            }
        }
    }

    /**
     * Broadcasts the state selection to every `StateSelectionConsumer`; this method does not
     * assert the event dispatch thread.
     */
    public void setStateSelection(StateSelection stateSelection) {
        if (dockingDisplays == null)
            return;
        List<Component> displays = environment.getAllDisplays();
        for (int i = 0; i < displays.size(); i++) {
            if (displays.get(i) instanceof StateSelectionConsumer) {
                ((StateSelectionConsumer) displays.get(i)).setStateSelection(stateSelection);
            }
        }
    }

    /**
     * Order matters here. The main panel is shown and activated with a null tab name, then the
     * tool windows are shown, then focus returns to the forecast panel, and only then do the
     * segment consumers get the new segment.
     */
    public void updateSegmentsSelectionConsumers(SegmentNode segmentNode){
        assert EventQueue.isDispatchThread();
        if (dockingDisplays == null)
            return;
        List<Component> displays = environment.getAllDisplays();

        //show main panel
        if(segmentNode.getNode().getMainPanel() != null){
            // The main panel name is resolved through the fixed name table in `getDisplay`; an
            // unknown name gives null and the panel step is skipped.
            Component display = getDisplay(displays, segmentNode.getNode().getMainPanel());
            if(display != null) {
                dockingDisplays.showComponent(display);
                //notify if consumer of Activtion event
                if (display instanceof ActivatedConsumer)((ActivatedConsumer) display).onActivated(null);
            }
        }

        // Each tool window name is resolved the same way and shown. Showing tool windows can take
        // the selection, which is why the forecast panel is shown again afterwards.
        ArrayList<String> toolWindows = segmentNode.getNode().getToolWindows();
        for(String window:toolWindows){
            Component display = getDisplay(displays, window);
            dockingDisplays.showComponent(display);
        }
        // Runs only when at least one tool window was requested, so a segment with none leaves the
        // selection on the main panel.
        if(!toolWindows.isEmpty())
            setFocusBackToForecastPanel(displays);

        for (int i = 0; i < displays.size(); i++) {
            if (displays.get(i) instanceof SegmentSelectionConsumer) {
                ((SegmentSelectionConsumer) displays.get(i)).setSegment(segmentNode);
            }
        }
    }

    /**
     * Show the display with the passed name
     */
    public void switchToDisplay(String panelName, String tabName, TaskRunSelection taskRunSelection){
        // Fails on a null or empty panel name or a null task run selection before any display
        // lookup.
        Arguments.require.notNull(panelName).notEmpty(panelName).notNull(taskRunSelection);
        assert EventQueue.isDispatchThread();
        if (dockingDisplays == null)
            return;

        List<Component> displays = environment.getAllDisplays();
        // Resolves the panel through the fixed name table. An unknown name or a display that is
        // not open ends the call without any message.
        Component display = getDisplay(displays, panelName);
        if(display == null) return;

        //update the taskRunSelection to be shown
        if (display instanceof TaskRunSelectionConsumer) ((TaskRunSelectionConsumer) display).setTaskRunSelection(taskRunSelection);

        //show the display
        dockingDisplays.showComponent(display);

        // Passes the tab name to the activated display; how the name picks a tab is up to the
        // display.
        if(display instanceof ActivatedConsumer) ((ActivatedConsumer) display).onActivated(tabName);

    }

    /**
     * Shows the `SegmentSelectionDialog` display. If several are open, the last one in the list is
     * used; if none is open, nothing happens.
     */
    private void setFocusBackToForecastPanel(List<Component> displays){
        Component forecastPanel = null;
        for(int i=0;i<displays.size();i++){
            if(displays.get(i) instanceof SegmentSelectionDialog)
                forecastPanel = displays.get(i);
        }
        if(forecastPanel == null)return;
        dockingDisplays.showComponent(forecastPanel);
    }

    /**
     * Turns a fixed lowercase name such as "topology panel" or "grid display" into the first open
     * display of the matching type, comparing exact strings. "map display" returns the first entry
     * of the list without any type check. Any other name returns null.
     */
    private static Component getDisplay(List<Component> displays, String name){
        if(TextUtils.equals("filters", name)) {
            for (int i = 0; i < displays.size(); i++) {
                if (displays.get(i) instanceof JXMultiSplitPane) {
                    return displays.get(i);
                }
            }
        }
        if(TextUtils.equals("topology panel", name)) {
            for (int i = 0; i < displays.size(); i++) {
                if (displays.get(i) instanceof TopologyPanel) {
                    return displays.get(i);
                }
            }
        }
        if(TextUtils.equals("plot overview", name)) {
            for (int i = 0; i < displays.size(); i++) {
                if (displays.get(i) instanceof ThumbnailsDialog) {
                    return displays.get(i);
                }
            }
        }
        if(TextUtils.equals("log panel", name)) {
            for (int i = 0; i < displays.size(); i++) {
                if (displays.get(i) instanceof ExplorerLoggingPanel) {
                    return displays.get(i);
                }
            }
        }
        if(TextUtils.equals("forecaster notes", name)) {
            for (int i = 0; i < displays.size(); i++) {
                if (displays.get(i) instanceof BulletinBoardPanelPlus) {
                    return displays.get(i);
                }
            }
        }
        if(TextUtils.equals("modifiers panel", name)) {
            for (int i = 0; i < displays.size(); i++) {
                if (displays.get(i) instanceof ModifiersPanel) {
                    return displays.get(i);
                }
            }
        }
        if(TextUtils.equals("time series dialog", name)) {
            for (int i = 0; i < displays.size(); i++) {
                if (displays.get(i) instanceof TimeSeriesDialog) {
                    return displays.get(i);
                }
            }
        }
        if(TextUtils.equals("map display", name)) {
            return displays.get(0);
        }
        if(TextUtils.equals("grid display", name)) {
            for (int i = 0; i < displays.size(); i++) {
                if (displays.get(i) instanceof GridDisplay) {
                    return displays.get(i);
                }
            }
        }
        if(TextUtils.equals("correlation display", name)) {
            for (int i = 0; i < displays.size(); i++) {
                if (displays.get(i) instanceof CorrelationDialog) {
                    return displays.get(i);
                }
            }
        }
        if(TextUtils.equals("system monitor", name)) {
            for (int i = 0; i < displays.size(); i++) {
                if (displays.get(i) instanceof SystemMonitorDialog) {
                    return displays.get(i);
                }
            }
        }
        if(TextUtils.equals("document panel", name)) {
            for (int i = 0; i < displays.size(); i++) {
                if (displays.get(i) instanceof ForecasterAidDocumentPanel) {
                    return displays.get(i);
                }
            }
        }
        if(TextUtils.equals("web browser display", name)) {
            for (int i = 0; i < displays.size(); i++) {
                if (displays.get(i) instanceof WebBrowserDisplay) {
                    return displays.get(i);
                }
            }
        }
        if(TextUtils.equals("document selection panel", name)) {
            for (int i = 0; i < displays.size(); i++) {
                if (displays.get(i) instanceof ForecasterAidSelectionPanel) {
                    return displays.get(i);
                }
            }
        }
		if (TextUtils.equals("workflow navigator", name)) {
			for (Component component : displays) {
				 if (component instanceof WorkflowNavigator) {
					return component;
				}
			}
		}
        return null;
    }

    /**
     * Sends the modifier descriptor to every `ModifierDescriptorConsumer` display.
     */
    public void updateModifierConsumers(ModifierDescriptor  modifier) {
        assert EventQueue.isDispatchThread();
        if (dockingDisplays == null) return;
        List<Component> displays = environment.getAllDisplays();
        for (int i = 0; i < displays.size(); i++) {
            if (displays.get(i) instanceof ModifierDescriptorConsumer) ((ModifierDescriptorConsumer) displays.get(i)).setModifierDescriptor(modifier);
        }
    }
    /**
     * Tells every `ForecasterAidSelectionConsumer` which forecaster aid type is selected.
     */
    public void updateForecasterAidSelectionConsumers(ForecasterAidType forecasterAidType) {
        assert EventQueue.isDispatchThread();
        if (dockingDisplays == null)
            return;
        List<Component> displays = environment.getAllDisplays();
        for (int i = 0; i < displays.size(); i++) {
            if (displays.get(i) instanceof ForecasterAidSelectionConsumer) {
                ((ForecasterAidSelectionConsumer) displays.get(i)).setForecastAid(forecasterAidType);
            }
        }
    }
    /**
     * Notifies every display that implements `FewsClipBoardListener` that the clipboard content
     * changed.
     */
    public void fireFewsClipBoardChanged() {
        assert EventQueue.isDispatchThread();
        if (dockingDisplays == null)
            return;
        List<Component> displays = environment.getAllDisplays();
        for (int i = 0; i < displays.size(); i++) {
            if (displays.get(i) instanceof FewsClipBoardListener) ((FewsClipBoardListener) displays.get(i)).fewsClipBoardChanged();
        }
    }
    /**
     * Returns true when no display took the document, either because no docking container is set
     * (false is returned then) or no consumer is open. Returns false as soon as at least one
     * consumer received it.
     */
    public boolean updateSelectedForecastedAidDocumentConsumers(File selectedDocument) {
        assert EventQueue.isDispatchThread();
        if (dockingDisplays == null)
            return false;
        List<Component> displays = environment.getAllDisplays();
        boolean nodisplayopened = true;
        for (int i = 0; i < displays.size(); i++) {
            if (displays.get(i) instanceof SelectedForecasterAidDocumentConsumer) {
                nodisplayopened = false;
                ((SelectedForecasterAidDocumentConsumer) displays.get(i)).setDocument(selectedDocument);
            }
        }
        return nodisplayopened;
    }

    /**
     * Returns the first dialog marked primary. If none is marked, it falls back to the first time
     * series dialog in the document area, or null if there is none. For dialogs D1 and D2
     * (primary), it returns D2; for D1 and D2 with neither primary, it returns D1.
     */
    public TimeSeriesDialog getPrimaryTimeSeriesDialog() {
        assert EventQueue.isDispatchThread();
        TimeSeriesDialog result = null;
        List<JComponent> displays = dockingDisplays.getDisplays(DockLocation.DOCUMENT);
        for (int i = 0, n = displays.size(); i < n; i++) {
            Component display = displays.get(i);
            if (display instanceof TimeSeriesDialog) {
                if (result == null) {
                    result = (TimeSeriesDialog) display;
                }
                if (((TimeSeriesDialog)display).isPrimaryDialog()) {
                    return (TimeSeriesDialog) display;
                }
            }
        }
        return result;
    }

    /**
     * Passes the segment and the index of its selected plot to every `SelectedPlotConsumer`.
     */
    public void updateSelectedPlotConsumers(SegmentNode segment, int indexOfSelectedPlot) {
       assert EventQueue.isDispatchThread();
        if (dockingDisplays == null)
            return;
        List<Component> displays = environment.getAllDisplays();
        for (int i = 0; i < displays.size(); i++) {
            if (displays.get(i) instanceof SelectedPlotConsumer) {
                ((SelectedPlotConsumer) displays.get(i)).setSelectedPlot(segment,indexOfSelectedPlot);
            }
        }
    }

    /**
     * Only the first SCADA display whose instance descriptor matches is switched. The loop stops
     * after that display even when switching fails, and the failure is only logged.
     */
    public void setSelectedScadaPanel(String displayInstanceDescriptor, String scadaPanelId) {
        assert EventQueue.isDispatchThread();
        if (dockingDisplays == null)
            return;
        List<Component> displays = environment.getAllDisplays();
        for (int i = 0; i < displays.size(); i++) {
            if (displays.get(i) instanceof ScadaDisplay) {
                ScadaDisplay scadaDisplay = ((ScadaDisplay) displays.get(i));
                if (TextUtils.equals(scadaDisplay.getDisplayInstanceDescriptor(), displayInstanceDescriptor)) {
                    try {
                        scadaDisplay.switchToScadaPanel(scadaPanelId);
                    } catch (Exception e) {
                        log.error("Could not switch to scada panel '" + scadaPanelId + "' in scada display with instance descriptor: '" + displayInstanceDescriptor + "'", e);
                    }
                    return;
                }
            }
        }
    }

    //==============================================================================================
    //===================== The launch methods of Explorer Plugins (buttons) =======================
    //==============================================================================================

    private void launchExplorerTask(ExplorerTaskDescriptor descriptor) {
        // When only one instance is allowed, an open docked display whose title equals the
        // descriptor text is shown. Failing that, a plug-in already started under this descriptor
        // index is brought to the front, and no new instance is made.
        assert EventQueue.isDispatchThread();
        if (!descriptor.isAllowMultipleInstances()) {
            if (dockingDisplays != null) {
                for (Component panel : dockingDisplays.getDisplays(null)) {
                    String key = dockingDisplays.getTitle(panel);
                    if (key != null && key.equals(descriptor.getText())) {
                        dockingDisplays.showComponent(panel);
                        return;
                    }
                }
            }
            ArrayList<FewsExplorerPlugin> list = runningPlugins.get(descriptor.getIndex());
            if (list != null && !list.isEmpty()) {
                list.get(0).toFront();
                return;
            }
        }
        try {
            // Opens and closes a local connection as a probe. If that throws SQLException the
            // launch is abandoned and the error is logged.
            ExtendedConnection conn = environment.getDataSource().getLocal().getConnection();
            // The connection is closed at once; it only serves to prove the local database can be
            // reached before a plug-in is built.
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            log.error("Could not connect to local database, cannot launch " + descriptor.getText() + ": " + e.getMessage(), e);
            return;
        }

        FewsExplorerPlugin plugin;
        String displayConfigFile = descriptor.getDisplayConfigFileName();
    	
        // A display config file takes priority over the class name. The file's schema name picks
        // the plug-in class from the repository, and the new instance then receives the config
        // file.
        if(displayConfigFile!=null){
            try{
            	// Looks the name up among the default display config files; a missing entry is
            	// reported in a dialog and the launch ends.
            	ConfigFile configFile = environment.getDataStore().getConfig().getDisplayConfigFiles().getDefaults().get(displayConfigFile);
                if (configFile == null) {
                    JOptionPane.showMessageDialog(App.getMainWindow(),"Display config file not found "+ displayConfigFile, "Error", JOptionPane.INFORMATION_MESSAGE);
                    return ;
                }            
                String dockableClassName = configFile.getSchemaName();
                Class<? extends FewsExplorerPlugin> dockableClass = FewsExplorerPluginRepository.getConfigPlugin(dockableClassName);
                if(dockableClass ==null){
                	JOptionPane.showMessageDialog(App.getMainWindow(),"No display found for schema " + dockableClassName+"\n"+configFile,"Error", JOptionPane.INFORMATION_MESSAGE);
                	return;
                }
                plugin = dockableClass.newInstance();
                assert (plugin instanceof ConfigFileConsumer);
                ((ConfigFileConsumer) plugin).setConfigFile(configFile);
            }catch(Exception e){
            	JOptionPane.showMessageDialog(App.getMainWindow(),"Failed to load display found for "+descriptor.getText(), "Error", JOptionPane.INFORMATION_MESSAGE);
            	log.error(e.getMessage(),e);
                return ;
            }
        }else{
            // Without a config file the class name is loaded by reflection. A missing class is
            // reported together with the bin directory searched, which is the descriptor's own or
            // else the loaded bin directory.
            Class<?> pluginClass;
            String className = descriptor.getClassName() ;
            try {
                pluginClass = Class.forName(className);                
            }catch(ClassNotFoundException e){
                File _binDir = (File) ObjectUtils.defaultIfNull(descriptor.getBinDir(), BaseBuildUtils.getLoadedBinDir());
                JOptionPane.showMessageDialog(App.getMainWindow(), 
                		Messages.getGlobal().getString("FewsToolBar.0") //$NON-NLS-1$
                		+" " + descriptor.getClassName() + " "  //$NON-NLS-1$ //$NON-NLS-2$
                		+ Messages.getGlobal().getString("FewsToolBar.1")+ "\n"+_binDir, //$NON-NLS-1$ //$NON-NLS-2$
                		Messages.getGlobal().getString("FewsToolBar.2"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
                return;
            }
            try {
                Object instance = pluginClass.newInstance();
                // An instance of a class that is not a plug-in leads to an
                // `UnsupportedOperationException`, which is not caught here and reaches the
                // caller.
                if (!(instance instanceof FewsExplorerPlugin))
                    throw new UnsupportedOperationException("Unsupported Runnable type : " + pluginClass.getName() + "! Expected FewsExplorerPlugin");
                plugin = (FewsExplorerPlugin) instance;
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        // Plug-ins that declare standalone-only support are refused on an operator client; this is
        // only logged, with no dialog.
        if(plugin.isSupportingSAOnly() && environment.getClientType()==ClientType.OC){
        	log.info( descriptor.getText()+" supports only client type SA. You cannot  start  it on OC");
        	return ;
        }
        // Parameters get `%` and `@` tag replacement using the current selection, then are joined
        // into one string by `TextUtils.join` with a space separator and a double-quote character.
        // The descriptor index becomes the key in `runningPlugins`.
        runFewsRunnable(plugin, TextUtils.join(translate(descriptor.getParameters(), getAttributeTranslator()), ' ', '"'), descriptor.getText(), descriptor.getIcon(), descriptor.isToolWindow(), descriptor.getIndex());
    }

    /**
     * For plug-ins built by callers rather than descriptors; each call gets a fresh index, so the
     * single-instance check in `launchExplorerTask` never applies to them.
     */
    public void launchFewsExplorerPlugin(FewsExplorerPlugin plugin, String parameters, String title, Icon icon, boolean toolWindow) {
        assert EventQueue.isDispatchThread();
        runFewsRunnable(plugin, parameters, title, icon, toolWindow, generateUniqueIndex());
    }
    
    /**
     * Registers the plug-in under `indx`, gives it the GUI environment, and places panel plug-ins
     * either in a floating frame or in the docking container. It then runs the plug-in with the
     * parameter string, applies saved persistence info and the PI port, and records the load time.
     */
    private void runFewsRunnable(FewsExplorerPlugin plugin, String parameters, String title, Icon icon, boolean toolWindow, int indx) {
        Arguments.require.notNull(plugin).notNull(title);
        if(log.isDebugEnabled()) log.debug("Start loading " + title + " " + plugin.getClass().getSimpleName());
        final long start = System.nanoTime();
        assert EventQueue.isDispatchThread();
        // Creates the list for a new index on first use, so several instances with the same index
        // share one list.
        ArrayList<FewsExplorerPlugin> plugins = runningPlugins.computeIfAbsent(indx, k -> new ArrayList<>());
        if (plugin instanceof FewsExplorerGuiEnvironmentConsumer) {
            ((FewsExplorerGuiEnvironmentConsumer) plugin).setFewsExplorerGuiEnvironment(guiEnvironment);
        }

        if (plugin instanceof JPanel) {
            // Without a docking container the panel is wrapped in a `FewsExplorerPluginFrame`, and
            // from here on `plugin` refers to that frame. The frame is what gets stored, run and
            // disposed.
            if (dockingDisplays == null)
                plugin = new FewsExplorerPluginFrame((JFrame) environment.getExplorerFrame(), plugin);
            else {
                // Tool windows dock on the left, other panels in the document area. Both the id
                // and the title get numeric suffixes so a second instance does not collide with
                // the first.
                DockLocation dockLocation = toolWindow ? DockLocation.LEFT : DockLocation.DOCUMENT;
                String panelId = makeIdUniqueWithPostfix(plugin.getClass().getSimpleName());
                title = makeTitleUniqueWithPostfix(title);
                dockingDisplays.add((JPanel) plugin, dockLocation, panelId, title, icon);
                dockingDisplays.showComponent((Component) plugin);
            }
        }
        try {
            // The plug-in is added before `run`, so one that fails is still tracked and can be
            // disposed and later removed by the refresh timer.
            plugins.add(plugin);
            plugin.run(environment, parameters);
        } catch (UnsatisfiedLinkError | Exception e) {
            log.error(e.getMessage(), e);
            plugin.dispose();
        }
        // Uses the title after the suffix was added, so each docked instance loads its persistence
        // info under its own title. This step runs even if `run` failed.
        if(plugin instanceof PersistenceInfoConsumer)UserSettings.loadPersistenceInfo(title, (PersistenceInfoConsumer)plugin,environment.getRegionConfig());
        if(plugin instanceof EmbeddedPiServerPortConsumer)((EmbeddedPiServerPortConsumer)plugin).setPortNumber(FewsPiServiceRunner.getPort());

        // Elapsed time from just after the start log message to here, in nanoseconds, covering
        // docking, `run` and persistence loading.
        final long lng = System.nanoTime() -start;
        loadTimes.add(new Box<>(title ,lng));
        if(log.isDebugEnabled()) log.debug("Finished loading " + title + " " + plugin.getClass().getSimpleName());

    }
    /**
     * Returns the first alive plug-in whose class is exactly `clasz`; subclasses and dead
     * instances are skipped. The map's iteration order decides which one is returned when several
     * exist.
     */
    @SuppressWarnings("unchecked")
    public <T extends FewsExplorerPlugin> T getRunningPlugin(Class<T> clasz) {
        for (ArrayList<FewsExplorerPlugin> list : runningPlugins.values()) {
            for (int i = 0, n = list.size(); i < n; i++) {
                FewsExplorerPlugin plugin = list.get(i);
                if (plugin.isAlive() && plugin.getClass() == clasz) {
                    return (T) plugin;
                }
            }
        }
        return null;
    }

    /**
     * Calls the consumer only for alive plug-ins; dead ones that the timer has not yet removed are
     * skipped.
     */
    public void forEachRunningPlugin(Consumer<FewsExplorerPlugin,Error> consumer) {
        for (ArrayList<FewsExplorerPlugin> list : runningPlugins.values()) {
            for (int i = 0, n = list.size(); i < n; i++) {
                FewsExplorerPlugin plugin = list.get(i);
                if (plugin.isAlive()) {
                    consumer.accept(plugin);
                }
            }
        }
    }
    
    /**
     * Starts at the descriptor count and counts up past keys already used. For example, with 5
     * descriptors and keys {0, 5, 6}, the result is 7.
     */
    private int generateUniqueIndex() {
        int result = explorerTaskDescriptors.length;
        Set<Integer> numbers = runningPlugins.keySet();
        while (numbers.contains(result)) result++;
        return result;
    }

    /**
     * Appends " 1", " 2" and so on until no display has that id. For id "GridDisplay" with
     * "GridDisplay" and "GridDisplay 1" already present, it returns "GridDisplay 2".
     */
    private String makeIdUniqueWithPostfix(String id) {
        int suffix = 1;
        String resultId = id;
        while (dockingDisplays.getDisplay(resultId) != null) {
            resultId = id + " " + suffix;
            suffix++;
        }
        return resultId;
    }

    /**
     * Same suffix scheme as `makeIdUniqueWithPostfix`, but checked against the titles in the
     * docking container.
     */
    private String makeTitleUniqueWithPostfix(String title) {
        int suffix = 1;
        String resultTitle = title;
        while (dockingDisplays.containsTitle(resultTitle)) {
            resultTitle = title + " " + suffix;
            suffix++;
        }
        return resultTitle;
    }

    /**
     * A missing executable is logged as a configuration error. Otherwise it runs the exe with the
     * translated parameters as separate arguments, in the descriptor's work directory, with the
     * environment inherited because of the null argument.
     */
    private void launchExe(ExplorerTaskDescriptor descriptor) {
        if (!descriptor.getExe().exists()) {
            log.error("Config.Error: Configured exe {} does not exist\n{}", descriptor.getExe(), descriptor.getDisplayConfigFileName());
            return;
        }
        String[] command = Clasz.strings.join(new String[]{descriptor.getExe().getPath()}, translate(descriptor.getParameters(), getAttributeTranslator()));
        try {
            // Only starts the process and does not wait for it or read its output; an
            // `IOException` is rethrown as a `RuntimeException`.
            Runtime.getRuntime().exec(command, null, descriptor.getWorkDir());
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * The URL gets the same `%` and `@` replacement as parameters before it is opened with the
     * desktop browser.
     */
    private void launchUrl(ExplorerTaskDescriptor descriptor) {
        String url = translate(descriptor.getUrl(), getAttributeTranslator());
        try {
            Desktop.getDesktop().browse(new URL(url).toURI());
        } catch (MalformedURLException e) {
            throw new RuntimeException("Invalid URI " + url + ", see http://en.wikipedia.org/wiki/File_URI_scheme", e);
        } catch (Exception e) {
            // On Linux, a browse failure other than a malformed URL falls back to `gnome-open`; on
            // other systems the failure is rethrown.
            if (SystemUtils.IS_LINUX) {
                try {
                    Runtime.getRuntime().exec("gnome-open " + url);
                } catch (IOException e1) {
                    throw new RuntimeException(e1.getMessage(), e1);
                }
            } else {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }

    //==============================================================================================
    //=========================== Disposing and removal of plug-ins ================================
    //==============================================================================================
    public void dispose() {
        // Stops the timer first so it cannot remove plug-ins while they are being closed. The loop
        // then keeps showing a modal message until every plug-in agrees to close, and everything
        // left is removed at the end.
        refreshTimer.stop();
        while(!closePlugins()) {
            JOptionPane.showMessageDialog(App.getMainWindow(), "All displays should be closed!");
        }
        removePlugins(Predicate.ALL);
    }

    /**
     * Disposes every alive plug-in and returns false at the first one that stays alive, leaving
     * the rest untouched. The primary time series dialog is skipped in the loop and disposed only
     * after all others have closed.
     */
    public boolean closePlugins() {
        TimeSeriesDialog primaryDialog = null;
        for (ArrayList<FewsExplorerPlugin> list : runningPlugins.values()) {
            if (list == null) continue;
            for (int i = 0, n = list.size(); i < n; i++) {
                FewsExplorerPlugin plugin = list.get(i);
                if (plugin.isAlive()) {
                    // If several alive dialogs report themselves as primary, only the last one
                    // found is deferred and the earlier ones are skipped without being disposed
                    // here.
                    if(plugin instanceof TimeSeriesDialog) {
                        TimeSeriesDialog tsPlugin = (TimeSeriesDialog) plugin;
                        if (tsPlugin.isPrimaryDialog()) {
                            primaryDialog = tsPlugin;
                            continue;
                        }
                    }
                    plugin.dispose();
                    if(plugin.isAlive())return false;
                }
            }
        }

        if(primaryDialog == null) return true;
        primaryDialog.dispose();
        return !primaryDialog.isAlive();
    }

    /**
     * Removes plug-ins that match the predicate, disposing them first if alive and taking their
     * component out of the docking container. The lists are walked backwards so `list.remove(i)`
     * does not shift entries that are still to be visited.
     */
    public void removePlugins(Predicate<FewsExplorerPlugin, Error> predicate) {
        if (dockingDisplays != null) {
            // The change listener is detached during removal so that `displayRemoved` does not
            // dispose the plug-in again or change the selected display for removals made here. It
            // is attached again afterwards.
            dockingDisplays.removeDisplaysChangeListener(displaysChangeListener);
        }
        for (ArrayList<FewsExplorerPlugin> list : runningPlugins.values()) {
            for (int i = list.size() - 1; i >= 0; i--) {
                FewsExplorerPlugin plugin = list.get(i);
                if (predicate.test(plugin)) {
                    if (plugin.isAlive()) {
                        plugin.dispose();
                    }
                    if (dockingDisplays != null && plugin instanceof Component) {
                        dockingDisplays.remove((Component) plugin);
                    }
                    list.remove(i);
                }
            }
        }
        if (dockingDisplays != null) {
            dockingDisplays.addDisplaysChangeListener(displaysChangeListener);
        }
    }

    //==============================================================================================
    //==================== Parameter translation for explorer tasks parameters =====================
    //==============================================================================================
    public String[] translate(String[] strings, Translator translator) {
        // Translates each element independently into a new array of the same length; the input
        // array is not modified.
        final String[] result = new String[strings.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = translate(strings[i], translator);
        }
        return result;
    }

    /**
     * `%` tags are replaced before `@` tags, so `%` tags produced by attribute values are not
     * expanded. If either pass raises a `ParseException`, the whole text is returned untouched.
     */
    private String translate(String text, Translator attributeTranslator) {
        try {
            return TextUtils.replaceTags(TextUtils.replaceTags(text, '%', '%', percentVariableTranslator), '@', '@', attributeTranslator);
        } catch (ParseException e) {
            if (log.isDebugEnabled()) log.debug("Can not translate " + text + " " + e.getMessage(), e);
            return text;
        }
    }

    /**
     * Uses only the first selected parameter and the first selected location. When neither is
     * selected it returns `Translator.NONE`, so `@` tags are handled by that translator instead of
     * attribute lookup.
     */
    private Translator getAttributeTranslator() {
        final FewsExplorerSelection selection = environment.getSelection();
        final Parameters parameters = selection.getParameters();
        final Locations locations = selection.getLocations();
        final Parameter parameter = parameters.isEmpty() ? Parameter.NONE : parameters.get(0);
        final Location location = locations.isEmpty() ? Location.NONE : locations.get(0);

        if (parameter == Parameter.NONE && location == Location.NONE) return Translator.NONE;

        final AttributeDefs attributeDefs = environment.getRegionConfig().getAttributeDefs();
        // An unknown attribute name is returned with its at signs, so `@x@` stays `@x@` when `x`
        // is not defined.
        return attributeName -> {
            final AttributeDef attributeDef = attributeDefs.get(attributeName);
            if (attributeDef == null) {
                if (log.isDebugEnabled()) {
                    log.debug("Attribute not exist @" + attributeName + "@");
                }
                return '@' + attributeName + '@';
            }
            // This check only logs. The lookups below always try the parameter before the
            // location.
            if (parameter.getAttributes().isAvailable(attributeDef) && location.getAttributes(environment.getSystemTime()).isAvailable(attributeDef)) {
                if (log.isDebugEnabled()) {
                    log.debug("Attribute defined for parameter AND location, use attribute at parameter");
                }
            }
            // A text attribute is taken from the parameter, then from the location at system time.
            // If neither has a value, the result is an empty string.
            if (attributeDef.getType() == AttributeDef.Type.TEXT) {
                String result = parameter.getAttributes().getText(TaskRunDescriptor.NONE, attributeDef);
                if (result != null) {
                    return result;
                }
                result = location.getAttributes(environment.getSystemTime()).getText(TaskRunDescriptor.NONE, attributeDef);
                if (result != null) {
                    return result;
                }
                return "";
            }
            // A numeric attribute uses the parameter value unless it is NaN, then the location
            // value. That location value is converted even when it is NaN, which gives the text
            // "NaN".
            final double result = parameter.getAttributes().getNumber(TaskRunDescriptor.NONE, attributeDef);
            if (!Double.isNaN(result)) {
                return Double.toString(result);
            }
            return Double.toString(location.getAttributes(environment.getSystemTime()).getNumber(TaskRunDescriptor.NONE, attributeDef));
        };
    }
    /**
     * Returns a new array built from the recorded title and nanosecond pairs, in the order the
     * plug-ins were started.
     */
    public Box<String, Long>[] getLoadTimes() {
        return Box.clasz.newArrayFrom(this.loadTimes);
    }
}
