/*
 * A Swing plugin panel that lists forecast task runs at the top and, at the bottom, a table of
 * time series infos for either the selected runs or the time series sets chosen in the explorer.
 * Loading happens on a background thread, and a Swing timer firing every 100 ms moves results into
 * the widgets. The two sides share volatile fields and AtomicBoolean dirty flags: event handlers
 * and data store listeners set a flag and interrupt the load thread, the load thread reads data
 * and sets GUI flags, and the timer consumes those flags. run() must be called before anything
 * else because it stores the environment, builds the UI, registers the listeners and starts the
 * timer and the thread; dispose() undoes this. A debug popup menu exports warm states and reports
 * of the selected runs and shows their XML properties.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginRepository;
import nl.ixvodex.fews.gui.plugin.FewsInfoDialog;
import nl.ixvodex.fews.gui.plugin.forecast.BranchFilterUtils;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastListBox;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRun;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRunFilter;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRuns;
import nl.ixvodex.fews.gui.plugin.forecast.Messages;
import nl.ixvodex.fews.gui.plugin.systemmonitor.ShowLogFileUtils;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ActiveModuleRuns;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunProperties;
import nl.ixvodex.fews.system.data.runs.WarmState;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.swing.CheckBoxListEntry;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.JCheckBoxList;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.VerticalFlowLayout;
import nl.ixvodex.util.swing.WindowClosedAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.util.Comparator.comparing;
import static nl.ixvodex.util.FileUtils.newOutputStream;
import static nl.ixvodex.util.FileUtils.replaceInvalidFileNameChars;
import static nl.ixvodex.util.IOUtils.copy;
import static nl.ixvodex.util.ThreadUtils.interrupt;
import static nl.ixvodex.util.ThreadUtils.newThread;
import static nl.ixvodex.util.ThreadUtils.sleep;
import static nl.ixvodex.util.ThreadUtils.stop;
import static nl.ixvodex.util.WindowUtils.getParentFrame;

public class TimeSeriesTableViewer extends JPanel implements FewsExplorerPlugin, FewsExplorerSelectionConsumer, TitleProvider {
    private static final Logger log = LogManager.getLogger();
    /**
     * Null until run() stores it; every listener, the timer and the load thread dereference it, so
     * none of them may run before run().
     */
    private FewsEnvironment environment = null;
    /**
     * Cleared by dispose(); the load thread checks it in its loop condition and after each
     * Interruption, and returns once it is false.
     */
    private volatile boolean alive = true;

    private final JSplitPane rootSplitPane = new JSplitPane();
    private ForecastListBox forecastListBox = null;
    private final JButton addFilterButton = new JButton();
    private final JButton addBranchFilterButton = new JButton();
    private final JButton removeFilterButton = new JButton();

    /**
     * Last system time seen by the timer. Long.MIN_VALUE guarantees that the first tick with
     * virtual time set differs from it and marks the list dirty.
     */
    private long systemTime = Long.MIN_VALUE;

    /**
     * Replaced by run() and later by the load thread whenever forecastTaskRunsDirty was set; the
     * timer reads it to rebuild the list items.
     */
    private ForecastTaskRuns forecastTaskRuns = ForecastTaskRuns.NONE;
    private TimeSeriesInfoTablePanel timeSeriesInfoTablePanel = null;

    /**
     * Null means the table shows explorer time series sets instead of runs. Handlers set either
     * this or timeSeriesSets and clear the other one.
     */
    private volatile SystemActivityDescriptor[] selectedSystemActivityDescriptors = null;
    /**
     * Result of the last load pass, written by the load thread and handed to the table by the
     * timer together with timeSeriesViewMode.
     */
    private volatile TimeSeriesInfos infos = TimeSeriesInfos.NONE;
    private volatile TimeSeriesViewMode timeSeriesViewMode = TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN;
    private volatile TimeSeriesSets timeSeriesSets = TimeSeriesSets.NONE;

    /**
     * Set by the load thread or a handler and consumed with getAndSet(false) on the timer, so
     * several requests between two ticks produce a single refresh.
     */
    private final AtomicBoolean infoTablePanelDirty = new AtomicBoolean(false);
    private final AtomicBoolean forecastListBoxDirty = new AtomicBoolean(false);

    /**
     * True while the load thread runs a pass, so the timer keeps the wait cursor until the pass
     * ends.
     */
    private volatile boolean loadingTimeSeriesInfos = false;

    private final JPopupMenuPlus debugPopupMenu = new JPopupMenuPlus();
    private boolean hideForecasts = false;

    /**
     * Dialogs opened by showProperties; each one is removed when it closes, and dispose() disposes
     * those still open.
     */
    private final List<Window> childWindows = new ArrayList<>();
    private Timer refreshGuiTimer = null;
    private boolean firstTime = true;
    /**
     * Both start true so the first pass of the load thread builds the run list and tries a load
     * without waiting for an event.
     */
    private final AtomicBoolean forecastTaskRunsDirty = new AtomicBoolean(true);
    private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(true);
    /**
     * Created with the panel but only started at the end of run(), after the environment and the
     * table panel exist.
     */
    private final Thread loadThread = newThread(this::loadRunnable, "_TimeSeriesTableViewer.loadTimeSeriesInfosThread");

    //------------------------------------------------------------------------------------------------------------------

    private void refreshGuiTimerActionListener(ActionEvent e) {
        if (!isShowing()) return;

        // With virtual time set, the environment's system time can move, and the list items are
        // then rebuilt for the new time.
        if (VirtualTime.isWaterCoachTimeSet()) {
            long time = environment.getSystemTime();
            if (time != systemTime) {
                systemTime = time;
                forecastListBoxDirty.set(true);
            }
        }

        // Rebuilds the visible runs through the current filters; filtering happens here and not in
        // the load thread.
        if (forecastListBoxDirty.getAndSet(false))
            forecastListBox.setItems(applyFilters(forecastTaskRuns.getVisibleTaskRuns(), forecastListBox.getFilters()));

        if (infoTablePanelDirty.getAndSet(false))
            timeSeriesInfoTablePanel.setTimeSeriesInfos(infos, timeSeriesViewMode, false);

        // Null restores the cursor inherited from the parent, but only when no load is pending and
        // none is running.
        if (!timeSeriesInfosDirty.get() && !loadingTimeSeriesInfos)
            setCursor(null);
    }

    /**
     * Builds a filter from the cell value under the list's selection.
     */
    private void addFilterButtonActionListener(ActionEvent e) {
        Object filterObject = forecastListBox.getFilterObject();
        int filterProperty = forecastListBox.getFilterProperty();
        // Only an Integer or a non-empty String counts as a value, and property -1 means no usable
        // column. An empty string or any other type leads to the warning dialog.
        boolean validValue = (filterObject instanceof Integer) ||
                (filterObject instanceof String && ((String)filterObject).length() > 0);
        if (!(validValue && filterProperty != -1)) {
            JOptionPane.showMessageDialog(this,
                    Messages.get("ForecastDialog.CannotApplyFilterBySelection"),
                    Messages.get("Global.ForecastManager"),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        // String filters also receive the environment's date format; Integer filters only get the
        // value and the property.
        if (filterObject instanceof String)
            forecastListBox.addFilter(new ForecastTaskRunFilter(
                    (String)filterObject, filterProperty, environment.getDateFormat()));
        else
            forecastListBox.addFilter(new ForecastTaskRunFilter(
                    (Integer)filterObject, filterProperty));

        // Sorting goes back to its defaults after every filter change; the new list items are set
        // by the next timer tick.
        forecastListBox.resetDefaultSortingOptions();
        removeFilterButton.setEnabled(true);
        forecastListBoxDirty.set(true);
    }

    private void addBranchFilterButtonActionListener(ActionEvent e) {
        // A null result means no branch filter could be built, and nothing changes.
        ForecastTaskRunFilter forecastTaskRunFilter =
                BranchFilterUtils.createBranchFilter(forecastListBox.getSelectedItems(), environment, forecastListBox);
        if (forecastTaskRunFilter == null) return;

        forecastListBox.addFilter(forecastTaskRunFilter);
        removeFilterButton.setEnabled(true);
        forecastListBoxDirty.set(true);
    }

    private void removeFilterButtonActionListener(ActionEvent e) {
        // Drops every filter at once; the button stays disabled until a filter is added again.
        removeFilterButton.setEnabled(false);
        forecastListBox.removeFilters();
        forecastListBox.resetDefaultSortingOptions();
        forecastListBoxDirty.set(true);
    }

    /**
     * The parameter is unused. Any change of column visibility resets progress and requests a full
     * reload of the infos.
     */
    private void columnVisibilityChangeListener(TimeSeriesInfoTablePanel infoTablePanel1) {
        timeSeriesInfosDirty.set(true);
        timeSeriesInfoTablePanel.setLoadProgress(0);
        interrupt(loadThread);
    }

    private void childWindowClosedListener(WindowEvent e) {
        Window window = e.getWindow();
        // Disposed and removed here, so dispose() later only handles windows that are still open.
        window.dispose();
        childWindows.remove(window);
    }

    /**
     * Each filter works on the output of the previous one, so the result is the intersection in
     * filter order; with no filters the input array itself is returned.
     */
    private static ForecastTaskRun[] applyFilters(ForecastTaskRun[] forecastTaskRuns, ArrayList<ForecastTaskRunFilter> forecastTaskRunFilters) {
        ForecastTaskRun[] filteredForecastTaskRuns = forecastTaskRuns;
        for (ForecastTaskRunFilter filter : forecastTaskRunFilters) filteredForecastTaskRuns = filter.applyFilter(filteredForecastTaskRuns);
        return filteredForecastTaskRuns;
    }

    //------------------------------------------------------------------------------------------------------------------

    private void initDebugMenu() {
        // Called at the end of run() because the conditional entries read the environment's client
        // type. The partition sequence entry appears only for OC clients and the delete entry only
        // for stand-alone clients.
        debugPopupMenu.setInvoker(this);
        debugPopupMenu.registerAsDebugMenu();
        debugPopupMenu.add("Export written states", this::debugExportWrittenStatesActionListener);
        debugPopupMenu.add("Log warm states visible for export at time of run", this::debugLogAvailableStatesActionListener);
        debugPopupMenu.add("Export reports to zip file", this::debugExportWrittenReportsToZipActionListener);
        debugPopupMenu.add("Export and unzip reports", this::debugExportAndUnzipWrittenReportsActionListener);
        debugPopupMenu.add("Open task properties", this::debugOpenTaskPropertiesActionListener);
        debugPopupMenu.add("Open task run properties", this::debugOpenTaskRunPropertiesActionListener);
        debugPopupMenu.add("Open archive meta data", this::debugOpenArchiveMetaDataActionListener);
        debugPopupMenu.add("Open what-if xml", this::debugOpenWhatIfXmlActionListener);
        if (environment.getClientType() == ClientType.OC)
            debugPopupMenu.add("Show encoded partition sequence", this::debugShowEncodedPartitionSequenceActionListener);
        debugPopupMenu.add("Show current time series for selection", this::debugShowCurrentTimeSeriesForSelectionActionListener);
        if (environment.getClientType().isStandAlone())
            debugPopupMenu.add("Delete module instance for selection", this::debugDeleteModuleInstanceForSelection);
    }

    /**
     * Exports warm states of the selected runs as zip files into a chosen directory, optionally
     * limited to one state time.
     */
    private void debugExportWrittenStatesActionListener(ActionEvent e) {
        TaskRunDescriptor[] taskRunDescriptors = getTaskRunDescriptors(forecastListBox.getSelectedItems());
        if (taskRunDescriptors.length == 0) {
            JOptionPane.showMessageDialog(this, "No runs selected");
            return;
        }

        WarmState[] states = environment.getDataStore().getRuns().getWarmStates().getStates(taskRunDescriptors);
        if (states.length == 0) {
            JOptionPane.showMessageDialog(this, "Selected runs didn't produce states or they are removed by rolling barrel", "State export", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        DateFormat dateFormat = environment.getDateFormat();
        long[] times = WarmState.getTimes(states);
        assert times.length > 0;
        long selectedTime;
        // With a single state time no question is asked.
        if (times.length == 1) {
            selectedTime = times[0];
        } else {
            // The first option stands for all times, so option i + 1 holds times[i].
            String[] timeStrings = new String[times.length + 1];
            timeStrings[0] = "ALL TIMES";
            for (int i = 0; i < times.length; i++)
                timeStrings[i + 1] = dateFormat.format(times[i]);
            String selectedTimeString = (String)JOptionPane.showInputDialog(this, "Select state time",
                    "State export", JOptionPane.QUESTION_MESSAGE, null, timeStrings, "ALL TIMES");
            if (selectedTimeString == null) return;
            // JOptionPane returns one of the given option objects, so a reference lookup finds its
            // index. Example: times [t0, t1] give options ["ALL TIMES", t0, t1]; picking the t1
            // string finds index 2 and selects times[1]. Long.MIN_VALUE stands for all times.
            selectedTime = TextUtils.equals(selectedTimeString, "ALL TIMES") ? Long.MIN_VALUE :
                    times[ObjectArrayUtils.indexOfReference(timeStrings, selectedTimeString) - 1];
        }
        String groupId;
        // For all times no group id is asked, and each file later gets its own formatted time
        // instead.
        if (selectedTime == Long.MIN_VALUE) groupId = null;
        else {
            // The suggested id is the formatted time with invalid file name characters and spaces
            // replaced by underscores; cancelling returns null and stops the export.
            groupId = (String)JOptionPane.showInputDialog(this, "Give state group id (file name post fix)",
                    "State export", JOptionPane.QUESTION_MESSAGE, null, null,
                    replaceInvalidFileNameChars(dateFormat.format(selectedTime), '_').replace(' ', '_'));
            if (groupId == null) return;
        }

        File dir = askExportDir();
        if (dir == null) return;

        for (WarmState state : states) {
            // A failure on one state is logged and the loop goes on with the remaining states.
            try {
                // States whose time differs from the chosen time are skipped unless all times were
                // chosen.
                if (selectedTime == Long.MIN_VALUE || state.getTime() == selectedTime) {
                    File file = getStateFile(dateFormat, groupId, dir, state);
                    state.consume(inputStream -> {
                        // The stream is closed after each copy, which uses a 1 KB buffer.
                        try (OutputStream outputStream = newOutputStream(file)) {
                            copy(inputStream, outputStream, new byte[1024]);
                        }
                    });
                }
            } catch (Exception ex) {
                log.error(ex);
            }
        }
    }

    /**
     * Logs the warm states visible to the workflow of the first selected run; any further selected
     * runs are ignored.
     */
    private void debugLogAvailableStatesActionListener(ActionEvent e) {
        TaskRunDescriptor[] taskRunDescriptors = getTaskRunDescriptors(forecastListBox.getSelectedItems());
        if (taskRunDescriptors.length == 0) {
            JOptionPane.showMessageDialog(this, "No runs selected");
            return;
        }

        TaskRunDescriptor taskRunDescriptor = taskRunDescriptors[0];
        String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
        // The workflow is looked up in the current region config, so a workflow that was removed
        // since the run stops here with a message.
        WorkflowDescriptor workflowDescriptor = environment.getRegionConfig().getWorkflowDescriptors().get(workflowId);
        if (workflowDescriptor == null) {
            JOptionPane.showMessageDialog(this, "Workflow " + workflowId + " no longer available in config");
            return;
        }

        // Uses the module runs the task run actually used and evaluates visibility with its time
        // zero and dispatch time.
        ActiveModuleRuns activeModuleRuns = new ActiveModuleRuns(taskRunDescriptor.getTaskRunProperties().getUsedActiveModuleRunDescriptors());
        FewsUtils.logVisibleStates(environment.getDataStore(), environment.getRegionConfig(), workflowDescriptor, activeModuleRuns,
                taskRunDescriptor.getTime0(), taskRunDescriptor.getDispatchTime(), this);

    }

    /**
     * File name is "<state name> <time>.zip", cleaned once more. Example: module instance M, main
     * member, group id G gives "M G.zip"; with no group id the state's own time, cleaned the same
     * way, takes the place of G.
     */
    private static File getStateFile(DateFormat dateFormat, String groupId, File dir, WarmState state) {
        String timeString = groupId != null ? groupId :
                replaceInvalidFileNameChars(dateFormat.format(state.getTime()), '_').replace(' ', '_');
        String stateName = getStateName(state, state.getEnsembleMember());
        String fileName = stateName + " " + timeString + ".zip";
        fileName = replaceInvalidFileNameChars(fileName, '_');
        return new File(dir, fileName);
    }

    private static String getStateName(WarmState state, EnsembleMember ensembleMember) {
        // The main member is recognised by reference; any other member adds its ensemble id and
        // member id to the module instance id.
        if (ensembleMember == EnsembleMember.MAIN)
            return state.getModuleInstanceId();
        else
            return state.getModuleInstanceId() + "_" + ensembleMember.getEnsembleId() + "$" + ensembleMember.getId();
    }

    private void debugExportWrittenReportsToZipActionListener(ActionEvent e) {
        TaskRunDescriptor[] taskRunDescriptors = getTaskRunDescriptors(forecastListBox.getSelectedItems());
        if (taskRunDescriptors.length == 0) {
            JOptionPane.showMessageDialog(this, "No runs selected");
            return;
        }

        File dir = askExportDir();
        if (dir == null) return;

        try {
            // Failures are logged only; no message is shown.
            environment.getDataStore().getRuns().getReports().exportAllReportsAsZip(taskRunDescriptors, dir);
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    private void debugExportAndUnzipWrittenReportsActionListener(ActionEvent e) {
        TaskRunDescriptor[] taskRunDescriptors = getTaskRunDescriptors(forecastListBox.getSelectedItems());
        if (taskRunDescriptors.length == 0) {
            JOptionPane.showMessageDialog(this, "No runs selected");
            return;
        }

        File dir = askExportDir();
        if (dir == null) return;

        try {
            environment.getDataStore().getRuns().getReports().exportAndExtractAllReports(taskRunDescriptors, dir);
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    private void debugOpenTaskPropertiesActionListener(ActionEvent e) {
        // Each debug XML entry goes through showProperties, which treats a null result as "Not
        // available".
        showProperties(taskRunDescriptor -> {
            TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
            return taskProperties == TaskProperties.NONE ? null : taskProperties.getXmlText();
        }, "Task properties");
    }

    public void debugOpenTaskRunPropertiesActionListener(ActionEvent e) {
        showProperties(taskRunDescriptor -> {
            TaskRunProperties taskRunProperties = taskRunDescriptor.getTaskRunProperties();
            return taskRunProperties == TaskRunProperties.NONE ? null : taskRunProperties.getXmlText();
        }, "Task run properties");
    }

    private void debugOpenArchiveMetaDataActionListener(ActionEvent e) {
        showProperties(taskRunDescriptor -> {
            ArchiveMetaData archiveMetaData = taskRunDescriptor.getArchiveMetaData();
            return archiveMetaData == ArchiveMetaData.NONE ? null : archiveMetaData.getXmlText();
        }, "Archive meta data");
    }

    private void debugOpenWhatIfXmlActionListener(ActionEvent e) {
        showProperties(taskRunDescriptor -> {
            WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
            // Returns text instead of null, so a run without a what-if, or one whose XML failed to
            // load, still opens a dialog with that text.
            if (whatIfScenarioDescriptor == WhatIfScenarioDescriptor.NONE) return "none";
            String xml = whatIfScenarioDescriptor.getXml();
            return xml == null ? "load failed" : xml;
        }, "What-if");
    }

    private void debugShowEncodedPartitionSequenceActionListener(ActionEvent e) {
        try {
            // Sequences come from the active config revision. A null map gives "unknown" for every
            // run, and a workflow missing from the map gives null and so "Not available".
            Config config = environment.getDataStore().getConfig();
            Map<String, String> encodedPartitionSequences = config.getEncodedPartitionSequences(config.getActiveRevisionId());
            showProperties(taskRunDescriptor -> encodedPartitionSequences == null ? "unknown" :
                    encodedPartitionSequences.get(taskRunDescriptor.getTaskDescriptor().getWorkflowId()), "Show encoded partition sequence");

        } catch (DataStoreException ex) {
            // Only config reading can throw here; the error is logged and no dialog opens.
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * Switches the table from run mode to time series set mode, using the series of the selected
     * rows as sets.
     */
    private void debugShowCurrentTimeSeriesForSelectionActionListener(ActionEvent e) {
        TimeSeriesInfos selectedTimeSeriesInfos = timeSeriesInfoTablePanel.getSelectedTimeSeriesInfos(TimeSeriesValueType.values());
        if (selectedTimeSeriesInfos.isEmpty()) return;
        TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[selectedTimeSeriesInfos.size()];
        for (int i = 0; i < timeSeriesSets.length; i++) {
            TimeSeriesInfo timeSeriesInfo = selectedTimeSeriesInfos.get(i);
            // Each set is rebuilt for the series' original location.
            timeSeriesSets[i] = timeSeriesInfo.getTimeSeriesSet().toTimeSeriesSet(timeSeriesInfo.getOriginalLocation());
        }
        // Sets are assigned before the run selection is cleared; the load thread checks the sets
        // first, so this mode wins in any pass that sees them.
        this.timeSeriesSets = new TimeSeriesSets(timeSeriesSets);
        this.selectedSystemActivityDescriptors = null;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        timeSeriesInfosDirty.set(true);
        timeSeriesInfoTablePanel.setLoadProgress(0);
        interrupt(loadThread);
        infoTablePanelDirty.set(true);
        // Clearing the list selection fires the row selection listener with no rows, which returns
        // early and so leaves this mode in place.
        forecastListBox.clearSelection();
    }

    /**
     * Lets the user check module instances whose time series, warm states and reports are deleted
     * for the currently selected runs.
     */
    private void debugDeleteModuleInstanceForSelection(ActionEvent e) {
        ModuleInstanceDescriptors moduleInstanceDescriptors = infos.getModuleInstanceDescriptors();
        // Offers every module instance in the loaded infos, sorted by name, with those of the
        // selected scalar rows checked in advance.
        ModuleInstanceDescriptor[] moduleInstanceDescriptorsArray = ModuleInstanceDescriptor.clasz.newArrayFrom(moduleInstanceDescriptors);
        Arrays.sort(moduleInstanceDescriptorsArray, comparing(ModuleInstanceDescriptor::getName));

        ModuleInstanceDescriptors selectedModuleInstanceDescriptors = timeSeriesInfoTablePanel.getSelectedTimeSeriesInfos(TimeSeriesValueType.SCALAR).getModuleInstanceDescriptors();

        JCheckBoxList checkBoxList = new JCheckBoxList();
        DefaultListModel<CheckBoxListEntry> listModel = new DefaultListModel<>();
        // The model is filled in array order, so entry i of the model belongs to
        // moduleInstanceDescriptorsArray[i] in the loop below.
        for (ModuleInstanceDescriptor moduleInstanceDescriptor : moduleInstanceDescriptorsArray)
            listModel.addElement(new CheckBoxListEntry(
                    moduleInstanceDescriptor.getName(), selectedModuleInstanceDescriptors.contains(moduleInstanceDescriptor)));
        checkBoxList.setModel(listModel);

        int answer = JOptionPane.showConfirmDialog(this, new JScrollPane(checkBoxList),
                "Delete Time Series, Warm States and Reports", JOptionPane.OK_CANCEL_OPTION);
        if (answer != JOptionPane.OK_OPTION) return;
        // The wait cursor is reset by the timer once the reload after the deletion has finished.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            Runs runs = environment.getDataStore().getRuns();
            for (int i = 0; i < moduleInstanceDescriptorsArray.length; i++) {
                CheckBoxListEntry checkBoxListEntry = listModel.getElementAt(i);
                if (checkBoxListEntry.isSelected()) {
                    ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptorsArray[i];
                    // A data store error stops the remaining deletions; it is logged and the
                    // reload below still runs.
                    runs.delete(selectedSystemActivityDescriptors, moduleInstanceDescriptor);
                }
            }
        } catch (DataStoreException ex) {
            log.error(ex);
        }

        forecastListBox.clearSelection();
        timeSeriesInfosDirty.set(true);
        timeSeriesInfoTablePanel.setLoadProgress(0);
        interrupt(loadThread);
        infoTablePanelDirty.set(true);
    }

    /**
     * Requires exactly one selected run. Checked exceptions from the function are rethrown
     * unchecked, and a null result shows "Not available" instead of a dialog.
     */
    private void showProperties(Function<TaskRunDescriptor, String, Exception> getPropertiesFunction, String title) {
        TaskRunDescriptor[] taskRunDescriptors = getTaskRunDescriptors(forecastListBox.getSelectedItems());
        if (taskRunDescriptors.length == 0) {
            JOptionPane.showMessageDialog(this, "No runs selected");
            return;
        }
        if (taskRunDescriptors.length != 1) {
            JOptionPane.showMessageDialog(this, "Select one run");
            return;
        }
        String properties;
        try {
            properties = getPropertiesFunction.apply(taskRunDescriptors[0]);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (properties == null) {
            JOptionPane.showMessageDialog(getParentFrame(this), "Not available");
            return;
        }

        FewsInfoDialog dialog = new FewsInfoDialog(getParentFrame(this), title + " " + taskRunDescriptors[0], false);
        // Tracked so dispose() can close it; the closed adapter removes it again when the user
        // closes it.
        childWindows.add(dialog);
        dialog.addWindowListener(new WindowClosedAdapter(this::childWindowClosedListener));
        dialog.setInfoText(properties);
        dialog.showDialog();
    }

    /**
     * Returns null when nothing was chosen or the directory cannot be made. The dialog's return
     * code is ignored and only the selected file is read.
     */
    private File askExportDir() {
        JFileChooser fileChooser = new FastFileChooser();
        fileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
        fileChooser.setDialogTitle("Choose an export directory");
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.showSaveDialog(this);
        File exportDir = fileChooser.getSelectedFile();
        if (exportDir == null) return null;
        // mkdir creates only the last path element, so a missing parent directory leads to the
        // error message.
        if (!exportDir.exists() && !exportDir.mkdir()) {
            JOptionPane.showMessageDialog(this, "Cannot create directory " + exportDir);
            return null;
        }
        return exportDir;
    }

    /**
     * Body of loadThread. It waits until the runs have finished their initial refresh; an
     * Interruption during that wait only ends the thread after dispose().
     */
    private void loadRunnable() {
        Runs runs = environment.getDataStore().getRuns();
        while (!runs.isInitialRefreshFinished()) {
            try {
                runs.waitForInitialRefresh();
            } catch (Interruption e) {
                if (!alive) return;
            }
        }
        // Captured once and compared by reference in the loop, so any new Period object from the
        // table, even an equal one, marks the infos dirty.
        Period maximumPeriod = timeSeriesInfoTablePanel.getMaximumPeriod();
        try {
            // The view is built once and reused for every pass; only its calculated statistics,
            // maximum period and view mode change per pass.
            TimeSeriesView view = environment.createTimeSeriesView();
            if (environment.isShowLocationsOutsideVisibilityPeriod())
                view.setGeometryAndRelationPeriod(Period.ANY_TIME);
            view.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
            view.setOverrulingViewPeriod(Period.ANY_TIME);
            view.setOverruleViewPeriodAlways(true);
            view.setViewMode(TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN);
            while (alive) {
                try {
                    // An interrupt from a handler ends this sleep early, and the catch below
                    // continues the loop, so the flags are checked at once.
                    sleep(100);
                    // Nothing is read while the database is being repaired or defragmented; flags
                    // stay set until it ends.
                    if (environment.isRepairAndDefragRunning()) continue;
                    if (isShowing()) {
                        if (maximumPeriod != timeSeriesInfoTablePanel.getMaximumPeriod()) {
                            maximumPeriod = timeSeriesInfoTablePanel.getMaximumPeriod();
                            timeSeriesInfosDirty.set(true);
                            timeSeriesInfoTablePanel.setLoadProgress(0);
                        }

                        // The run list is rebuilt here, off the event dispatch thread, and handed
                        // to the timer through forecastListBoxDirty.
                        if (forecastTaskRunsDirty.getAndSet(false)) {
                            WorkflowDescriptors workflowDescriptors = environment.getRegionConfig().getWorkflowDescriptors();
                            forecastTaskRuns = new ForecastTaskRuns(environment.getDataStore(), workflowDescriptors,
                                    environment.getDateFormat(), environment, true, true);
                            forecastListBoxDirty.set(true);
                        }
                        // The finally block clears the flag even when the load throws, so the
                        // timer can reset the cursor.
                        loadingTimeSeriesInfos = true;
                        try {
                            if (timeSeriesInfosDirty.getAndSet(false)) loadTimeSeriesInfos(view);
                        } finally {
                            loadingTimeSeriesInfos = false;
                        }
                    }
                } catch (Interruption e) {
                    if (!alive) return;
                }
            }
        } catch (DataStoreException e) {
            // A data store error ends the thread; later changes are then no longer loaded.
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads infos for whichever source is active and flags the table for the timer; when neither
     * source is set, infos keeps its old value.
     */
    private void loadTimeSeriesInfos(TimeSeriesView view) throws DataStoreException {
        view.setCalculatedStatistics(timeSeriesInfoTablePanel.getCalculatedStatistics());
        // The volatile fields are copied once, so a selection change during the read cannot mix
        // the two sources in one pass.
        TimeSeriesSets timeSeriesSets = this.timeSeriesSets;
        view.setMaximumViewPeriod(timeSeriesInfoTablePanel.getMaximumPeriod());

        SystemActivityDescriptor[] systemActivityDescriptors = selectedSystemActivityDescriptors;
        // Time series sets take precedence over selected runs when both are present.
        if (timeSeriesSets != null && !timeSeriesSets.isEmpty()) {
            view.setViewMode(TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS);
            // Every read is bracketed by the blob store's reading marks, and the finished mark is
            // set in finally even when reading fails.
            environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReading();
            try {
                infos = view.readInfos(timeSeriesSets);
            } finally {
                environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReadingFinished();
            }
            timeSeriesViewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;
            infoTablePanelDirty.set(true);
        } else if (systemActivityDescriptors != null) {
            view.setViewMode(TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN);
            environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReading();
            try {
                infos = view.readInfos(systemActivityDescriptors);
            } finally {
                environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReadingFinished();
            }
            timeSeriesViewMode = TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN;
            infoTablePanelDirty.set(true);
        }
    }

    /**
     * Run list changes only mark the runs dirty; the load thread rebuilds them on its next pass.
     */
    private void dataStoreTaskRunsChangeListener(TaskRunDescriptors newTaskRunDescriptors) {
        forecastTaskRunsDirty.set(true);
        interrupt(loadThread);
    }

    private void dataStoreSystemActivityFirstBlobAddedListener(SystemActivityDescriptor[] systemActivityDescriptors) {
        forecastTaskRunsDirty.set(true);
        interrupt(loadThread);
    }

    /**
     * New blobs cause a reload only when they belong to a run selected in the list.
     */
    private void dataStoreNewBlobListener(SystemActivityDescriptor[] systemActivityDescriptors) {
        if (!isSelected(systemActivityDescriptors)) return;
        timeSeriesInfosDirty.set(true);
        interrupt(loadThread);
    }

    /**
     * Compares by reference; a null selection, as in set mode, never matches.
     */
    private boolean isSelected(SystemActivityDescriptor[] systemActivityDescriptors) {
        SystemActivityDescriptor[] selected = selectedSystemActivityDescriptors;
        if (selected == null) return false;
        for (SystemActivityDescriptor systemActivityDescriptor : systemActivityDescriptors)
            if (ObjectArrayUtils.containsReference(selected, systemActivityDescriptor)) return true;
        return false;
    }

    private void dataStoreModuleRunsChangeListener(ModuleRunDescriptor[] newModuleRunDescriptors) {
        forecastTaskRunsDirty.set(true);
        interrupt(loadThread);
    }

    private void forecastListBoxRowSelectionListener(ListSelectionEvent e) {
        ForecastTaskRun[] selectedItems = forecastListBox.getSelectedItems();
        // Filter by selection needs at least one selected run, filter by branch exactly one, and
        // remove stays enabled while any filter is set.
        addFilterButton.setEnabled(selectedItems.length > 0);
        addBranchFilterButton.setEnabled(selectedItems.length == 1);
        removeFilterButton.setEnabled(!forecastListBox.getFilters().isEmpty());
        SystemActivityDescriptor[] systemActivityDescriptors = getDescriptors(selectedItems);

        // An empty selection, such as after clearSelection, keeps the current table contents and
        // mode.
        if (systemActivityDescriptors.length == 0) {
            return;
        }

        // Arrays.equals compares element by element, so the same runs selected again do not start
        // another load.
        if (Arrays.equals(selectedSystemActivityDescriptors, systemActivityDescriptors)) return;

        // Switching to run mode drops the explorer sets, so loadTimeSeriesInfos then reads by run.
        timeSeriesSets = null;
        selectedSystemActivityDescriptors = systemActivityDescriptors;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        timeSeriesInfosDirty.set(true);
        timeSeriesInfoTablePanel.setLoadProgress(0);
        interrupt(loadThread);
    }

    /**
     * Keeps the order of the selected runs.
     */
    private static SystemActivityDescriptor[] getDescriptors(ForecastTaskRun[] forecastTaskRuns) {
        SystemActivityDescriptor[] systemActivityDescriptors = new SystemActivityDescriptor[forecastTaskRuns.length];
        for (int i = 0; i < forecastTaskRuns.length; i++)
            systemActivityDescriptors[i] = forecastTaskRuns[i].getTaskRunDescriptor().getSystemActivityDescriptor();
        return systemActivityDescriptors;
    }

    private static TaskRunDescriptor[] getTaskRunDescriptors(ForecastTaskRun[] forecastTaskRuns) {
        TaskRunDescriptor[] taskRunDescriptors = new TaskRunDescriptor[forecastTaskRuns.length];
        for (int i = 0; i < forecastTaskRuns.length; i++)
            taskRunDescriptors[i] = forecastTaskRuns[i].getTaskRunDescriptor();
        return taskRunDescriptors;
    }

    @Override
    public void run(FewsEnvironment environment, String options) throws Exception {
        this.environment = environment;
        // Any options text containing "hideForecasts" hides the run list.
        this.hideForecasts = options != null && options.contains("hideForecasts");
        createUI();
        Runs runs = environment.getDataStore().getRuns();
        // Listeners are registered with this panel as owner, which lets dispose() remove all of
        // them with one call.
        runs.getTaskRunDescriptors().addChangeListener(this, this::dataStoreTaskRunsChangeListener);
        runs.getModuleRunDescriptors().addCurrentsChangeListener(this, this::dataStoreModuleRunsChangeListener);
        runs.getTimeSeriesBlobs().addNewBlobListener(this, this::dataStoreNewBlobListener);
        runs.getTimeSeriesBlobs().addSystemActivityFirstBlobAddedListener(this, this::dataStoreSystemActivityFirstBlobAddedListener);
        WorkflowDescriptors workflowDescriptors = environment.getRegionConfig().getWorkflowDescriptors();
        forecastTaskRuns = new ForecastTaskRuns(environment.getDataStore(), workflowDescriptors, environment.getDateFormat(), environment, true, true);
        // The first fill shows all visible runs, since no filters exist yet.
        forecastListBox.setItems(forecastTaskRuns.getVisibleTaskRuns());
        // Applies the explorer's current selection before the thread starts, so the first load can
        // already show it.
        setFewsExplorerSelection(environment.getSelection());
        refreshGuiTimer = new Timer(100, this::refreshGuiTimerActionListener);
        refreshGuiTimer.start();
        loadThread.start();
        initDebugMenu();
    }

    @Override public String getTitle() { return "Database Viewer"; }
    public static Icon getIcon() { return FewsExplorerPluginRepository.getDefaultIcon(TimeSeriesTableViewer.class); }

    /**
     * Called once from run(); it needs the environment for the date format, client type and id
     * settings.
     */
    private void createUI() throws DataStoreException {
        setSize(500, 500);
        timeSeriesInfoTablePanel = new TimeSeriesInfoTablePanel(environment, "DatabaseViewer");
        timeSeriesInfoTablePanel.addColumnVisibilityChangeListener(this::columnVisibilityChangeListener);
        setLayout(new BorderLayout());

        rootSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);

        forecastListBox = new ForecastListBox(environment.getDateFormat(), true, null, null);
        forecastListBox.addRowSelectionListener(this::forecastListBoxRowSelectionListener);
        forecastListBox.hideMenuItems();
        forecastListBox.setShowLogFileMenuItemVisible(environment.getClientType() == ClientType.OC);
        forecastListBox.setContextMenuListener(new ForecastListBox.ContextMenuListener() {
            @Override
            public void showLogFile(ForecastTaskRun forecastTaskRun) {
                ShowLogFileUtils.showLogFile(TimeSeriesTableViewer.this, forecastTaskRun.getTaskRunDescriptor(),
                        environment.getFssDescriptors(), environment.getDataSource());
            }
        });
        forecastListBox.setVisible(!hideForecasts);
        // Ids are shown unless the environment's id/name/description setting chooses "name".
        forecastListBox.setIdsVisible(!environment.getIdNameDescription("id", "name", "").equals("name"));
        forecastListBox.setBlobCountVisible(true);

        MnemonicUtils.setTextAndMnemonic(addFilterButton, Messages.get("Global.FilterBySelection"));
        addFilterButton.setBounds(new Rectangle(7, 80, 100, 23));
        addFilterButton.setEnabled(false);
        addFilterButton.setVisible(true);
        addFilterButton.addActionListener(this::addFilterButtonActionListener);

        MnemonicUtils.setTextAndMnemonic(addBranchFilterButton, Messages.get("Global.FilterByBranch"));
        addBranchFilterButton.setBounds(new Rectangle(7, 80, 100, 23));
        addBranchFilterButton.setEnabled(false);
        addBranchFilterButton.addActionListener(this::addBranchFilterButtonActionListener);

        MnemonicUtils.setTextAndMnemonic(removeFilterButton, Messages.get("Global.RemoveFilter"));
        removeFilterButton.setBounds(new Rectangle(7, 120, 100, 23));
        removeFilterButton.setEnabled(false);
        removeFilterButton.setVisible(true);
        removeFilterButton.addActionListener(this::removeFilterButtonActionListener);

        JPanel forecastPanel = new JPanel();
        forecastPanel.setLayout(new BorderLayout());
        // Only the widths of these sizes are meaningful; a height of 1 leaves the vertical size to
        // the split pane.
        forecastPanel.setMinimumSize(new Dimension(200, 1));
        forecastPanel.setPreferredSize(new Dimension(200, 1));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setMinimumSize(new Dimension(180, 1));
        buttonPanel.setPreferredSize(new Dimension(180, 1));
        buttonPanel.setLayout(new VerticalFlowLayout());
        buttonPanel.add(addFilterButton);
        buttonPanel.add(addBranchFilterButton);
        buttonPanel.add(removeFilterButton);

        forecastPanel.add(buttonPanel, BorderLayout.EAST);
        forecastPanel.add(forecastListBox, BorderLayout.CENTER);

        rootSplitPane.add(forecastPanel, JSplitPane.TOP);
        rootSplitPane.add(timeSeriesInfoTablePanel, JSplitPane.BOTTOM);
        add(rootSplitPane, BorderLayout.CENTER);
    }

    @Override public boolean isAlive() { return alive; }

    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
        if (firstTime && b) {
            rootSplitPane.setDividerLocation(100);
            firstTime = false;
        }
    }

    @Override public void toFront() { setVisible(true); grabFocus(); }

    @Override
    public void dispose() {
        // alive is cleared before the thread is stopped so the load loop ends instead of starting
        // another pass.
        alive = false;
        environment.getDataStore().removeListeners(this);
        if (timeSeriesInfoTablePanel != null) timeSeriesInfoTablePanel.dispose();
        if (refreshGuiTimer != null) refreshGuiTimer.stop();
        for (int i = 0, n = childWindows.size(); i < n; i++) childWindows.get(i).dispose();
        stop(loadThread);
    }

    @Override
    public void setFewsExplorerSelection(FewsExplorerSelection fewsExplorerSelection) {
        TimeSeriesSets selectedTimeSeriesSets = fewsExplorerSelection.getTimeSeriesSets(true);
        if (selectedTimeSeriesSets.isEmpty()) return;

        // Switches to set mode: the sets replace any run selection, and a reload is requested with
        // a wait cursor.
        timeSeriesSets = selectedTimeSeriesSets;
        selectedSystemActivityDescriptors = null;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        timeSeriesInfosDirty.set(true);
        timeSeriesInfoTablePanel.setLoadProgress(0);
        interrupt(loadThread);
    }
}
