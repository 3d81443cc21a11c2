/*
 * Shows a panel with a list of forecast task runs on top and a table of time series information
 * below. The table is filled either from the runs selected in the list or from time series sets
 * chosen in the explorer or the debug menu. Work is split between two loops that share dirty
 * flags. A background load thread polls every 100 ms, rebuilds the run list and reads time series
 * infos when its flags are set, and a Swing timer on the event thread pushes those results into
 * the list box and table when its own flags are set. Listeners and buttons only set flags and
 * interrupt the load thread, and run must be called first because it stores the environment,
 * builds the components, registers the data store listeners and starts both loops.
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
import java.util.Comparator;
import java.util.List;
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
import nl.ixvodex.fews.gui.plugin.FewsInfoDialog;
import nl.ixvodex.fews.gui.plugin.forecast.BranchFilterUtils;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastDialog;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastListBox;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRun;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRunFilter;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRuns;
import nl.ixvodex.fews.gui.plugin.systemmonitor.ShowLogFileUtils;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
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
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.swing.CheckBoxListEntry;
import nl.ixvodex.util.swing.JCheckBoxList;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.VerticalFlowLayout;
import nl.ixvodex.util.swing.WindowClosedAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTableViewer extends JPanel implements FewsExplorerPlugin, FewsExplorerSelectionConsumer, TitleProvider {

    private static final Logger log = LogManager.getLogger();

    /**
     * Stays null until run stores it; nearly every method dereferences it, so none of them may be
     * called before run.
     */
    private FewsEnvironment environment = null;
    /**
     * Cleared only by dispose; the load thread checks it after each interruption to decide whether
     * to leave its loop or keep polling.
     */
    private volatile boolean alive = true;

    private final JSplitPane rootSplitPane = new JSplitPane();
    private ForecastListBox forecastListBox = null;
    private final JButton addFilterButton = new JButton();
    private final JButton addBranchFilterButton = new JButton();
    private final JButton removeFilterButton = new JButton();
    /**
     * Last system time seen by the GUI timer; starting at Long.MIN_VALUE makes the first real time
     * read count as a change, so the list is refiltered once.
     */
    private long systemTime = Long.MIN_VALUE;
    /**
     * Replaced by the load thread when forecastTaskRunsDirty is set and read by the GUI timer when
     * it refills the list box.
     */
    private ForecastTaskRuns forecastTaskRuns = ForecastTaskRuns.NONE;
    private TimeSeriesInfoTablePanel timeSeriesInfoTablePanel = null;
    /**
     * Runs whose time series the table shows; null means no run selection is active. It is cleared
     * whenever time series sets take over, and loadTimeSeriesInfos prefers non-empty sets over
     * these descriptors.
     */
    private volatile SystemActivityDescriptor[] selectedSystemActivityDescriptors = null;
    /**
     * Result of the last read, written by the load thread together with timeSeriesViewMode and
     * handed to the table by the GUI timer.
     */
    private volatile TimeSeriesInfos infos = TimeSeriesInfos.NONE;
    private volatile TimeSeriesViewMode timeSeriesViewMode = TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN;
    private volatile TimeSeriesSets timeSeriesSets = TimeSeriesSets.NONE;
    /**
     * Set by the load thread after a read and consumed by the GUI timer, which then copies infos
     * into the table.
     */
    private final AtomicBoolean infoTablePanelDirty = new AtomicBoolean(false);
    /**
     * Set when the run list or its filters change and consumed by the GUI timer, which refills the
     * list box.
     */
    private final AtomicBoolean forecastListBoxDirty = new AtomicBoolean(false);
    /**
     * True while the load thread is inside its load step, so the timer keeps the wait cursor until
     * the read has finished.
     */
    private volatile boolean loadingTimeSeriesInfos = false;
    private final JPopupMenuPlus debugPopupMenu = new JPopupMenuPlus();
    private boolean hideForecasts = false;
    /**
     * Info dialogs opened from the debug menu; each one removes itself when closed, and dispose
     * closes any that remain.
     */
    private final List<Window> childWindows = new ArrayList<Window>();
    private Timer refreshGuiTimer = null;
    /**
     * Makes setVisible place the split pane divider only on the first show.
     */
    private boolean firstTime = true;
    /**
     * Consumed by the load thread; it starts true, so the first pass of the loop rebuilds the run
     * list once more after run has filled it.
     */
    private final AtomicBoolean forecastTaskRunsDirty = new AtomicBoolean(true);
    /**
     * Consumed by the load thread; it starts true, so the first pass reads infos for whatever
     * selection run applied.
     */
    private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(true);

    /**
     * Created with the panel but started only at the end of run, after the environment and
     * components exist.
     */
    private final Thread loadThread = new Thread(this::loadRunnable, "_TimeSeriesTableViewer.loadTimeSeriesInfosThread");

    // draws everything that needs to be drawn
    private void refreshGuiTimerActionListener(ActionEvent evt) {
        // When the panel is hidden nothing is done and the flags stay set, so the pending work
        // happens on the first tick after it becomes visible.
        if (!isShowing()) return;

        // Update system time. Do this in GUI thread, because filtering happens there too
        if (VirtualTime.isWaterCoachTimeSet()) {
            long systemTime = environment.getSystemTime();
            if (systemTime != this.systemTime) {
                this.systemTime = systemTime;
                forecastListBoxDirty.set(true);
            }
        }

        // Clear flag, so only changes are processed
        // This variable is atomic to be thread safe
        // Perform whatever needs performing
        if (forecastListBoxDirty.getAndSet(false))
            forecastListBox.setItems(applyFilters(forecastTaskRuns.getVisibleTaskRuns(), forecastListBox.getFilters()));
        // The same pattern for the table: a read finished by the load thread is shown at most one
        // tick later.
        if (infoTablePanelDirty.getAndSet(false))
            timeSeriesInfoTablePanel.setTimeSeriesInfos(infos, timeSeriesViewMode, false);

        // Clear mouse wait cursor if it isn't supposed to be present anymore
        if (!timeSeriesInfosDirty.get() && !loadingTimeSeriesInfos) setCursor(null);
    }

    /**
     * Adds a filter built from the list box's current filter value and property, then re-sorts and
     * refreshes the list.
     */
    private void addFilterButtonActionListener(ActionEvent e) {
        Object filterObject = forecastListBox.getFilterObject();
        int filterProperty = forecastListBox.getFilterProperty();

        // Only an Integer or a non-empty String counts; for example an empty String or a null
        // value falls through to the warning dialog.
        boolean filterSelected = (filterObject != null)
                && ((filterObject instanceof Integer)
                || (filterObject instanceof String
                && !((String) filterObject).isEmpty()));
        if (filterSelected && filterProperty != -1) {
            // String values get the environment's date format, Integer values do not.
            if (filterObject instanceof String)
                forecastListBox.addFilter(new ForecastTaskRunFilter((String) filterObject, filterProperty, environment.getDateFormat()));
            else
                forecastListBox.addFilter(new ForecastTaskRunFilter((Integer) filterObject, filterProperty));
            forecastListBox.resetDefaultSortingOptions();
            removeFilterButton.setEnabled(true);
            forecastListBoxDirty.set(true);
        } else
            JOptionPane.showMessageDialog(this, ForecastDialog.getLanguage().getString("ForecastDialog.CannotApplyFilterBySelection"),
                    ForecastDialog.getLanguage().getString("Global.ForecastManager"), JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Adds a branch filter for the selected runs; when BranchFilterUtils returns null, the filters
     * and the list stay as they were.
     */
    private void addBranchFilterButtonActionListener(ActionEvent e) {
        ForecastTaskRunFilter filter = BranchFilterUtils.createBranchFilter(forecastListBox.getSelectedItems(), environment, forecastListBox);
        if (filter == null) return;

        forecastListBox.addFilter(filter);
        removeFilterButton.setEnabled(true);
        forecastListBoxDirty.set(true);
    }

    /**
     * Drops every filter at once, restores the default sorting and disables the button until a new
     * filter is added.
     */
    private void removeFilterButtonActionListener(ActionEvent e) {
        removeFilterButton.setEnabled(false);
        forecastListBox.removeFilters();
        forecastListBox.resetDefaultSortingOptions();
        forecastListBoxDirty.set(true);
    }

    /**
     * A column change forces a fresh read and resets the progress bar; the interrupt wakes the
     * load thread from its 100 ms sleep so the read starts at once.
     */
    private void columnVisibilityChangeListener(TimeSeriesInfoTablePanel self) {
        timeSeriesInfosDirty.set(true);
        timeSeriesInfoTablePanel.setLoadProgress(0);
        loadThread.interrupt();
    }

    /**
     * A closed dialog is disposed and dropped from childWindows, so dispose does not touch it
     * again.
     */
    private void childWindowClosedListener(WindowEvent event) {
        Window window = event.getWindow();
        window.dispose();
        childWindows.remove(window);
    }

    /**
     * Filters are chained, each one receiving the previous one's output; with no filters the input
     * array is returned as it is.
     */
    private static ForecastTaskRun[] applyFilters(ForecastTaskRun[] tasks, ArrayList<ForecastTaskRunFilter> filters) {
        for (ForecastTaskRunFilter filter : filters)
            tasks = filter.applyFilter(tasks);
        return tasks;
    }

    /**
     * Builds the debug popup menu with one entry per action below; the delete entry is added only
     * when the client type is SA.
     */
    private void initDebugMenu() {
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
        debugPopupMenu.add("Show encoded partition sequence", this::debugShowEncodedPartitionSequenceActionListener);
        debugPopupMenu.add("Show current time series for selection", this::debugShowCurrentTimeSeriesForSelectionActionListener);

        if (environment.getClientType() == ClientType.SA)
            debugPopupMenu.add("Delete module instance for selection", this::debugDeleteModuleInstanceForSelection);
    }

    /**
     * Exports the warm states written by the selected runs as zip files into a chosen directory,
     * for one state time or for all of them.
     */
    private void debugExportWrittenStatesActionListener(ActionEvent e) {
        TaskRunDescriptor[] selected = getTaskRunDescriptors(forecastListBox.getSelectedItems());
        if (selected.length == 0) {
            JOptionPane.showMessageDialog(this, "No runs selected");
            return;
        }
        WarmState[] states = environment.getDataStore().getRuns().getWarmStates().getStates(selected);
        if (states.length == 0) {
            JOptionPane.showMessageDialog(this, "Selected runs didn't produce states or they are removed by rolling barrel",
                "State export", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        DateFormat dateFormat = environment.getDateFormat();
        // The time list cannot be empty here, because at least one state was found above.
        long[] times = WarmState.getTimes(states);
        assert times.length > 0;
        long time;
        // With a single time there is nothing to choose; otherwise the user picks a time or all
        // times from a dialog.
        if (times.length == 1) {
            time = times[0];
        } else {
            // options[0] is the all-times entry, so option i + 1 stands for times[i].
            String[] options = new String[times.length + 1];
            options[0] = "ALL TIMES";
            for (int i = 0; i < times.length; i++) {
                options[i + 1] = dateFormat.format(times[i]);
            }
            String selectedOption = (String) JOptionPane.showInputDialog(this, "Select state time",
                "State export", JOptionPane.QUESTION_MESSAGE, null, options, "ALL TIMES");
            if (selectedOption == null) return;
            // The dialog returns one of the option objects, so a reference search finds its index;
            // for example with times [t0, t1] picking the third option gives index 2 and times[1].
            // Long.MIN_VALUE marks all times.
            time = TextUtils.equals(selectedOption, "ALL TIMES")
                ? Long.MIN_VALUE
                : times[ObjectArrayUtils.indexOfReference(options, selectedOption) - 1];
        }

        String groupId;
        // With all times there is no common group id; getStateFile then derives an id from each
        // state's own time.
        if (time == Long.MIN_VALUE) {
            groupId = null;
        } else {
            // Default id is the formatted time with invalid file name characters and spaces
            // replaced by '_'; cancelling the id dialog aborts the export.
            String groupIdDefault = FileUtils.replaceInvalidFileNameChars(dateFormat.format(time), '_')
                .replace(' ', '_');

            groupId = (String) JOptionPane.showInputDialog(this, "Give state group id (file name post fix)",
                "State export", JOptionPane.QUESTION_MESSAGE, null, null, groupIdDefault);
            if (groupId == null) return;
        }

        File exportDir = askExportDir();
        if (exportDir == null) return;

        // Only states matching the chosen time are written; an exception for one state is logged
        // and the loop goes on with the next.
        for (WarmState state : states) {

            try {
                if (time == Long.MIN_VALUE || state.getTime() == time) {

                    File file = getStateFile(dateFormat, groupId, exportDir, state);

                    // The state's stream is copied through a 1 KB buffer, and try-with-resources
                    // closes the file even when the copy fails.
                    state.consume(stream -> {
                        try (OutputStream os = FileUtils.newOutputStream(file)) {
                            IOUtils.copy(stream, os, new byte[1024]);
                        }
                    });
                }
            } catch (Exception ex) {
                log.error(ex.getMessage(), ex);
                // continuing
            }
        }
    }

    /**
     * Logs which warm states were visible for the first selected run, rebuilding that run's
     * conditions from its workflow, the active module runs it used, its time0 and its dispatch
     * time.
     */
    private void debugLogAvailableStatesActionListener(ActionEvent e) {
        TaskRunDescriptor[] selected = getTaskRunDescriptors(forecastListBox.getSelectedItems());
        if (selected.length == 0) {
            JOptionPane.showMessageDialog(this, "No runs selected");
            return;
        }
        TaskRunDescriptor taskRunDescriptor = selected[0];
        String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
        WorkflowDescriptors workflowDescriptors = environment.getRegionConfig().getWorkflowDescriptors();
        WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workflowId);
        // A workflow removed from the config ends the action with a message instead of logging
        // anything.
        if (workflowDescriptor == null) {
            JOptionPane.showMessageDialog(this, "Workflow " + workflowId + " no longer available in config");
            return;
        }

        TaskRunProperties taskRunProperties = taskRunDescriptor.getTaskRunProperties();
        ActiveModuleRuns activeModuleRuns = new ActiveModuleRuns(taskRunProperties.getUsedActiveModuleRunDescriptors());
        long time0 = taskRunDescriptor.getTime0();
        long dispatchTime = taskRunDescriptor.getDispatchTime();

        // Output info
        FewsUtils.logVisibleStates(environment.getDataStore(), environment.getRegionConfig(),
            workflowDescriptor, activeModuleRuns, time0, dispatchTime, this);

    }

    /**
     * File name is "<state name> <id>.zip", sanitized again as a whole; for example state name
     * "Mod" and id "grp" give "Mod grp.zip" before that last replacement.
     */
    private static File getStateFile(DateFormat dateFormat, String groupId, File exportDir, WarmState state) {
        String id = groupId != null
            ? groupId
            : FileUtils.replaceInvalidFileNameChars(dateFormat.format(state.getTime()), '_').replace(' ', '_');
        String name = getStateName(state);
        String file = name + " " + id + ".zip";
        return new File(exportDir, FileUtils.replaceInvalidFileNameChars(file, '_'));
    }

    /**
     * Non-main ensemble members get "<module instance>_<ensemble id>$<member id>", for example
     * "Mod_ens$3", so member states of one module instance do not share a file name.
     */
    private static String getStateName(WarmState state) {
        final EnsembleMember ensembleMember = state.getEnsembleMember();
        return isIndividualMember(ensembleMember)
            ? state.getModuleInstanceId() + "_" + ensembleMember.getEnsembleId() + "$" + ensembleMember.getId()
            : state.getModuleInstanceId();
    }

    /**
     * Compares by reference against EnsembleMember.MAIN; every other member counts as individual.
     */
    private static boolean isIndividualMember(EnsembleMember state) {
        return state != EnsembleMember.MAIN;
    }

    /**
     * Writes all reports of the selected runs as zip files into a chosen directory; failures are
     * logged only.
     */
    private void debugExportWrittenReportsToZipActionListener(ActionEvent e) {
        TaskRunDescriptor[] selected = getTaskRunDescriptors(forecastListBox.getSelectedItems());
        if (selected.length == 0) {
            JOptionPane.showMessageDialog(this, "No runs selected");
            return;
        }
        File exportDir = askExportDir();
        if (exportDir == null) return;

        try {
            environment.getDataStore().getRuns().getReports().exportAllReportsAsZip(selected, exportDir);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * Like the zip export, but the reports are extracted into the chosen directory; failures are
     * logged only.
     */
    private void debugExportAndUnzipWrittenReportsActionListener(ActionEvent e) {
        TaskRunDescriptor[] selected = getTaskRunDescriptors(forecastListBox.getSelectedItems());
        if (selected.length == 0) {
            JOptionPane.showMessageDialog(this, "No runs selected");
            return;
        }
        File exportDir = askExportDir();
        if (exportDir == null) return;

        try {
            environment.getDataStore().getRuns().getReports().exportAndExtractAllReports(selected, exportDir);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * Each provider below returns null when the run has no such data, which showProperties turns
     * into a "Not available" message.
     */
    private void debugOpenTaskPropertiesActionListener(ActionEvent e) {
        showProperties(descriptor -> {
            TaskProperties properties = descriptor.getTaskDescriptor().getTaskProperties();
            return properties == TaskProperties.NONE ? null : properties.getXmlText();
        }, "Task properties");
    }

    public void debugOpenTaskRunPropertiesActionListener(ActionEvent e) {
        showProperties(descriptor -> {
            TaskRunProperties properties = descriptor.getTaskRunProperties();
            return properties == TaskRunProperties.NONE ? null : properties.getXmlText();
        }, "Task run properties");
    }

    private void debugOpenArchiveMetaDataActionListener(ActionEvent e) {
        showProperties(descriptor -> {
            ArchiveMetaData archiveMetaData = descriptor.getArchiveMetaData();
            return archiveMetaData == ArchiveMetaData.NONE ? null : archiveMetaData.getXmlText();
        }, "Archive meta data");
    }

    /**
     * Unlike the other providers this one returns the text "none" or "load failed", so those cases
     * still open a dialog.
     */
    private void debugOpenWhatIfXmlActionListener(ActionEvent e) {
        showProperties(descriptor -> {
            WhatIfScenarioDescriptor whatIfScenarioDescriptor = descriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
            if (whatIfScenarioDescriptor == WhatIfScenarioDescriptor.NONE) return "none";
            WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
            if (whatIfScenario == null) return "load failed";
            return whatIfScenario.getXmlText();
        }, "What-if");
    }

    private void debugShowEncodedPartitionSequenceActionListener(ActionEvent e) {
        showProperties(descriptor -> descriptor.getTaskDescriptor().getEncodedPartitionSequence(), "Show encoded partition sequence");
    }

    /**
     * Switches the table to the current time series of the selected rows, each built as a set at
     * its original location.
     */
    private void debugShowCurrentTimeSeriesForSelectionActionListener(ActionEvent e) {
        TimeSeriesInfos selectedTimeSeriesInfos = timeSeriesInfoTablePanel.getSelectedTimeSeriesInfos(TimeSeriesValueType.values());
        if (selectedTimeSeriesInfos.isEmpty()) return;

        TimeSeriesSet[] array = new TimeSeriesSet[selectedTimeSeriesInfos.size()];
        for (int i = 0; i < array.length; i++) {
            TimeSeriesInfo info = selectedTimeSeriesInfos.get(i);
            array[i] = info.getTimeSeriesSet().toTimeSeriesSet(info.getOriginalLocation());
        }
        // Sets take over from run descriptors; clearing the list selection at the end does not
        // undo this, because the selection listener returns early when no runs are selected.
        timeSeriesSets = new TimeSeriesSets(array);
        selectedSystemActivityDescriptors = null;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        timeSeriesInfosDirty.set(true);
        timeSeriesInfoTablePanel.setLoadProgress(0);
        loadThread.interrupt();
        infoTablePanelDirty.set(true);
        forecastListBox.clearSelection();
    }

    /**
     * Offers every module instance in the current infos, sorted by name and pre-checked when it
     * occurs in the selected scalar rows, and deletes the checked ones for the selected runs.
     */
    private void debugDeleteModuleInstanceForSelection(ActionEvent e) {
        ModuleInstanceDescriptors moduleInstanceDescriptors = infos.getModuleInstanceDescriptors();
        ModuleInstanceDescriptor[] mids = ModuleInstanceDescriptor.clasz.newArrayFrom(moduleInstanceDescriptors);
        Arrays.sort(mids, Comparator.comparing(ModuleInstanceDescriptor::getName));

        ModuleInstanceDescriptors selected = timeSeriesInfoTablePanel.getSelectedTimeSeriesInfos(TimeSeriesValueType.SCALAR)
            .getModuleInstanceDescriptors();

        JCheckBoxList box = new JCheckBoxList();
        DefaultListModel model = new DefaultListModel();
        // Model entries are added in the order of mids, so entry i stands for mids[i] in the
        // delete loop.
        for (ModuleInstanceDescriptor mid : mids) {
            model.addElement(new CheckBoxListEntry(mid.getName(), selected.contains(mid)));
        }
        box.setModel(model);
        if (JOptionPane.showConfirmDialog(this, new JScrollPane(box), "Delete Time Series, Warm States and Reports",
            JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Runs runs = environment.getDataStore().getRuns();
            for (int i = 0; i < mids.length; i++) {
                CheckBoxListEntry entry = (CheckBoxListEntry) model.getElementAt(i);
                if (entry.isSelected())
                    runs.delete(selectedSystemActivityDescriptors, mids[i]);
            }

        } catch (DataStoreException exc) {
            log.error(exc.getMessage(), exc);
        }

        forecastListBox.clearSelection();
        timeSeriesInfosDirty.set(true);
        timeSeriesInfoTablePanel.setLoadProgress(0);
        loadThread.interrupt();
        infoTablePanelDirty.set(true);
    }

    /**
     * Runs the provider on the single selected run and shows its text in a dialog that is tracked
     * in childWindows until closed.
     */
    private void showProperties(Function<TaskRunDescriptor, String, Exception> propertiesProvider, String title) {
        TaskRunDescriptor[] selected = getTaskRunDescriptors(forecastListBox.getSelectedItems());
        if (selected.length == 0) {
            JOptionPane.showMessageDialog(this, "No runs selected");
            return;
        }
        // Zero runs and several runs are rejected with different messages; only exactly one run
        // goes on.
        if (selected.length != 1) {
            JOptionPane.showMessageDialog(this, "Select one run");
            return;
        }
        final String info;
        try {
            info = propertiesProvider.apply(selected[0]);
        } catch (Exception e) {
            // Checked exceptions from the provider are rethrown unchecked.
            throw new RuntimeException(e);
        }
        if (info == null) {
            JOptionPane.showMessageDialog(WindowUtils.getParentFrame(this), "Not available");
            return;
        }
        FewsInfoDialog infoDialog = new FewsInfoDialog(WindowUtils.getParentFrame(this), title + " " + selected[0], false);
        childWindows.add(infoDialog);
        infoDialog.addWindowListener(new WindowClosedAdapter(arg -> childWindowClosedListener((WindowEvent) arg)));
        infoDialog.setInfoText(info);
        infoDialog.showDialog();
    }

    /**
     * Asks for a directory, starting in the region directory; returns null when nothing was chosen
     * or a missing directory cannot be created.
     */
    private File askExportDir() {
        JFileChooser exportDirChooser = new JFileChooser();
        exportDirChooser.setCurrentDirectory(FewsInstance.getRegionDir());
        exportDirChooser.setDialogTitle("Choose an export directory");
        exportDirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        exportDirChooser.showSaveDialog(TimeSeriesTableViewer.this);
        File exportDir = exportDirChooser.getSelectedFile();

        if (exportDir == null) return null;

        // mkdir creates only the last path level, so a directory whose parent is missing is
        // reported as not creatable.
        if (!exportDir.exists() && !exportDir.mkdir()) {
            JOptionPane.showMessageDialog(TimeSeriesTableViewer.this,
                "Cannot create directory " + exportDir);
            return null;
        }
        return exportDir;
    }

    // load runnable updates all time series information
    private void loadRunnable() {
        // Until the initial refresh is done the thread only waits; an interruption in that phase
        // ends the thread only once dispose has cleared alive.
        Runs runs = environment.getDataStore().getRuns();

        while (!runs.isInitialRefreshFinished()) {
            try {
                runs.waitForInitialRefresh();
            } catch (Interruption ex) {
                if (!alive) return;
            }
        }

        // Remembered so that a change of the table's maximum period, detected by reference, forces
        // a new read.
        Period maximumPeriod = timeSeriesInfoTablePanel.getMaximumPeriod();
        try {
            // One view is configured once and reused for every read; loadTimeSeriesInfos switches
            // its mode and periods per read.
            TimeSeriesView view = environment.createTimeSeriesView();
            if (environment.isShowLocationsOutsideVisibilityPeriod()) view.setGeometryAndRelationPeriod(Period.ANY_TIME);
            view.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
            view.setOverrulingViewPeriod(Period.ANY_TIME);
            view.setOverruleViewPeriodAlways(true);
            view.setViewMode(TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN);

            for (; ; ) {
                try {
                    // wait
                    ThreadUtils.sleep(100);

                    // Loading requires all resources, so check whether delay required
                    if (environment.isRepairAndDefragRunning() || !isShowing()) continue;

                    boolean timePeriodChanged = maximumPeriod != timeSeriesInfoTablePanel.getMaximumPeriod();
                    if (timePeriodChanged) {
                        maximumPeriod = timeSeriesInfoTablePanel.getMaximumPeriod();
                        timeSeriesInfosDirty.set(true);
                        timeSeriesInfoTablePanel.setLoadProgress(0);
                    }

                    // The run list is rebuilt here, off the event thread; the GUI timer shows it
                    // after forecastListBoxDirty is set.
                    boolean updateForecastListBox = forecastTaskRunsDirty.getAndSet(false);
                    if (updateForecastListBox) {
                        WorkflowDescriptors workflowDescriptors = environment.getRegionConfig().getWorkflowDescriptors();
                        forecastTaskRuns = new ForecastTaskRuns(environment.getDataStore(), workflowDescriptors, environment.getDateFormat(), environment, true, true);
                        forecastListBoxDirty.set(true);
                    }

                    // Reset in finally, so a failed read cannot leave the wait cursor on for good.
                    loadingTimeSeriesInfos = true;
                    try {
                        if (timeSeriesInfosDirty.getAndSet(false)) loadTimeSeriesInfos(view);
                    } finally {
                        loadingTimeSeriesInfos = false;
                    }
                } catch (Interruption ignore) {
                    // interrupted, try again
                    if (!alive) break;
                }
            }
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads infos for the current selection: non-empty time series sets take priority, then
     * selected runs; with neither, nothing is read and the table keeps its content.
     */
    private void loadTimeSeriesInfos(TimeSeriesView view) throws DataStoreException {
        view.setCalculatedStatistics(timeSeriesInfoTablePanel.getCalculatedStatistics());
        // Both volatile selection fields are copied once, so a selection change during the read
        // cannot mix sets and runs in one pass.
        TimeSeriesSets timeSeriesSets = this.timeSeriesSets;
        view.setMaximumViewPeriod(timeSeriesInfoTablePanel.getMaximumPeriod());
        SystemActivityDescriptor[] descriptors = this.selectedSystemActivityDescriptors;
        if (timeSeriesSets != null && !timeSeriesSets.isEmpty()) {
            view.setViewMode(TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS);
            // Database reading is marked around each read and the end is marked in finally, so the
            // mark is cleared even when readInfos throws.
            environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReading();
            try {
                infos = view.readInfos(timeSeriesSets);
            } finally {
                environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReadingFinished();
            }
            // Mode and flag are set after infos, so the timer always pairs the new infos with
            // their mode.
            timeSeriesViewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;
            infoTablePanelDirty.set(true);
        } else if (descriptors != null) {
            view.setViewMode(TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN);
            environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReading();
            try {
                infos = view.readInfos(descriptors);
            } finally {
                environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReadingFinished();
            }
            timeSeriesViewMode = TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN;
            infoTablePanelDirty.set(true);
        }
    }

    /**
     * Data store listeners below only set flags and interrupt the load thread, which does the
     * reading itself.
     */
    private void dataStoreTaskRunsChangeListener(TaskRunDescriptors taskRunDescriptors) {
        forecastTaskRunsDirty.set(true);
        loadThread.interrupt();
    }

    private void dataStoreSystemActivityFirstBlobAddedListener(SystemActivityDescriptor[] descriptors) {
        forecastTaskRunsDirty.set(true);
        loadThread.interrupt();
    }

    /**
     * New blobs trigger a reload only when they belong to one of the selected runs.
     */
    private void dataStoreNewBlobListener(SystemActivityDescriptor[] descriptors) {
        if (!isSelected(descriptors)) return;
        timeSeriesInfosDirty.set(true);
        loadThread.interrupt();
    }

    /**
     * Membership is tested by reference; with no run selection the answer is always false.
     */
    private boolean isSelected(SystemActivityDescriptor[] descriptors) {
        final SystemActivityDescriptor[] selectedSystemActivityDescriptors = this.selectedSystemActivityDescriptors;
        if (selectedSystemActivityDescriptors == null) return false;
        for (SystemActivityDescriptor descriptor : descriptors)
            if (ObjectArrayUtils.containsReference(selectedSystemActivityDescriptors, descriptor)) return true;
        return false;
    }

    private void dataStoreModuleRunsChangeListener(ModuleRunDescriptor[] moduleRunDescriptors) {
        forecastTaskRunsDirty.set(true);
        loadThread.interrupt();
    }

    /**
     * Updates the filter buttons for the new selection and, when the selected runs differ from the
     * current ones, switches the table to those runs.
     */
    private void forecastListBoxRowSelectionListener(ListSelectionEvent e) {
        ForecastTaskRun[] selectedItems = forecastListBox.getSelectedItems();
        // Filtering needs at least one selected run, a branch filter exactly one, and removing
        // needs an active filter.
        addFilterButton.setEnabled(selectedItems.length > 0);
        addBranchFilterButton.setEnabled(selectedItems.length == 1);
        removeFilterButton.setEnabled(!forecastListBox.getFilters().isEmpty());

        SystemActivityDescriptor[] systemActivityDescriptors = getDescriptors(selectedItems);
        // An empty selection or an unchanged one, compared element by element, keeps the current
        // table without a reload.
        if (systemActivityDescriptors.length == 0) return;
        if (Arrays.equals(selectedSystemActivityDescriptors, systemActivityDescriptors)) return;
        // Runs take over from time series sets, so loadTimeSeriesInfos reads by descriptors on the
        // next pass.
        timeSeriesSets = null;
        selectedSystemActivityDescriptors = systemActivityDescriptors;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        timeSeriesInfosDirty.set(true);
        timeSeriesInfoTablePanel.setLoadProgress(0);
        loadThread.interrupt();
    }

    /**
     * Result is index-aligned with the input: descriptors[i] belongs to forecastTaskRuns[i].
     */
    private static SystemActivityDescriptor[] getDescriptors(ForecastTaskRun[] forecastTaskRuns) {
        final SystemActivityDescriptor[] descriptors = new SystemActivityDescriptor[forecastTaskRuns.length];
        for (int i = 0; i < forecastTaskRuns.length; i++) {
            final ForecastTaskRun forecastTaskRun = forecastTaskRuns[i];
            final TaskRunDescriptor taskRunDescriptor = forecastTaskRun.getTaskRunDescriptor();
            descriptors[i] = taskRunDescriptor.getSystemActivityDescriptor();
        }
        return descriptors;
    }

    /**
     * Result is index-aligned with the input runs; an empty input gives an empty array, which the
     * debug actions report as no selection.
     */
    private static TaskRunDescriptor[] getTaskRunDescriptors(ForecastTaskRun[] runs) {
        TaskRunDescriptor[] selected = new TaskRunDescriptor[runs.length];
        for (int i = 0; i < runs.length; i++)
            selected[i] = runs[i].getTaskRunDescriptor();
        return selected;
    }

    @Override
    public void run(FewsEnvironment environment, String args) throws Exception {
        // Store environment for later use
        this.environment = environment;
        // hideForecasts is set when args contains the text "hideForecasts" anywhere; the list box
        // is then built hidden.
        hideForecasts = args != null && args.contains("hideForecasts");

        // Create all components and layout the panel
        createUI();

        // Add listeners to stuff that may need handling
        Runs runs = environment.getDataStore().getRuns();
        // Listeners are registered with this panel as owner, which lets dispose remove them all
        // with one call.
        runs.getTaskRunDescriptors().addChangeListener(this, arg -> dataStoreTaskRunsChangeListener((TaskRunDescriptors) arg));
        runs.getModuleRunDescriptors().addCurrentsChangeListener(this, arg -> dataStoreModuleRunsChangeListener((ModuleRunDescriptor[]) arg));
        runs.getTimeSeriesBlobs().addNewBlobListener(this, arg -> dataStoreNewBlobListener((SystemActivityDescriptor[]) arg));
        runs.getTimeSeriesBlobs().addSystemActivityFirstBlobAddedListener(this, arg -> dataStoreSystemActivityFirstBlobAddedListener((SystemActivityDescriptor[]) arg));
        WorkflowDescriptors workflowDescriptors = environment.getRegionConfig().getWorkflowDescriptors();

        // First fill of the treetable
        forecastTaskRuns = new ForecastTaskRuns(environment.getDataStore(), workflowDescriptors, environment.getDateFormat(), environment, true, true);
        forecastListBox.setItems(forecastTaskRuns.getVisibleTaskRuns());

        // Handle stuff in other classes
        setFewsExplorerSelection(environment.getSelection());

        // start timer
        refreshGuiTimer = new Timer(100, this::refreshGuiTimerActionListener);
        // Timer events run on the event thread, so all component updates happen there.
        refreshGuiTimer.start();

        // start load thread
        loadThread.setPriority(Thread.NORM_PRIORITY - 1);
        loadThread.start();

        // init debug popup menu
        initDebugMenu();

    }

    @Override
    public String getTitle() {
        return "Database Viewer";
    }

    public Icon getIcon() {
        return IconUtils.getIcon(getClass(), "icons", "table.png");
    }

    /**
     * Builds the split pane: run list with its filter buttons on top, time series table at the
     * bottom.
     */
    private void createUI() throws DataStoreException {
        setSize(500, 500);

        timeSeriesInfoTablePanel = new TimeSeriesInfoTablePanel(environment, "DatabaseViewer");
        timeSeriesInfoTablePanel.addColumnVisibilityChangeListener(arg -> columnVisibilityChangeListener((TimeSeriesInfoTablePanel) arg));

        setLayout(new BorderLayout());
        rootSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        forecastListBox = new ForecastListBox(environment.getDateFormat(), true, null, null);
        forecastListBox.addRowSelectionListener(this::forecastListBoxRowSelectionListener);
        forecastListBox.hideMenuItems();
        // The log file menu item is shown only for the OC client type.
        forecastListBox.setShowLogFileMenuItemVisible(environment.getClientType() == ClientType.OC);
        forecastListBox.setContextMenuListener(new ForecastListBox.ContextMenuListener() {
            @Override
            public void showLogFile(ForecastTaskRun forecastTaskRun) {
                ShowLogFileUtils.showLogFile(
                    TimeSeriesTableViewer.this,
                    forecastTaskRun.getTaskRunDescriptor(),
                    environment.getFssDescriptors(),
                    environment.getDataSource());
            }
        });
        forecastListBox.setVisible(!hideForecasts);
        // Id columns are hidden only when getIdNameDescription returns "name".
        forecastListBox.setIdsVisible(!environment.getIdNameDescription("id", "name", "").equals("name"));
        forecastListBox.setBlobCountVisible(true);

        addFilterButton.setText(ForecastDialog.getLanguage().getString("Global.FilterBySelection"));
        addFilterButton.setMnemonic(ForecastDialog.getLanguage().getMnemonic("Global.FilterBySelection"));
        addFilterButton.setBounds(new Rectangle(7, 80, 100, 23));
        addFilterButton.setEnabled(false);
        addFilterButton.setVisible(true);
        addFilterButton.addActionListener(this::addFilterButtonActionListener);
        addBranchFilterButton.setText(ForecastDialog.getLanguage().getString("Global.FilterByBranch"));
        addBranchFilterButton.setMnemonic(ForecastDialog.getLanguage().getMnemonic("Global.FilterByBranch"));
        addBranchFilterButton.setBounds(new Rectangle(7, 80, 100, 23));
        addBranchFilterButton.setEnabled(false);
        addBranchFilterButton.addActionListener(this::addBranchFilterButtonActionListener);
        removeFilterButton.setText(ForecastDialog.getLanguage().getString("Global.RemoveFilter"));
        removeFilterButton.setMnemonic(ForecastDialog.getLanguage().getMnemonic("Global.RemoveFilter"));
        removeFilterButton.setBounds(new Rectangle(7, 120, 100, 23));
        removeFilterButton.setEnabled(false);
        removeFilterButton.setVisible(true);
        removeFilterButton.addActionListener(this::removeFilterButtonActionListener);

        JPanel forecastListBoxButtonPanel = new JPanel();
        forecastListBoxButtonPanel.setLayout(new BorderLayout());
        forecastListBoxButtonPanel.setMinimumSize(new Dimension(200, 1));
        forecastListBoxButtonPanel.setPreferredSize(new Dimension(200, 1));
        JPanel buttonSubPanel = new JPanel();
        buttonSubPanel.setMinimumSize(new Dimension(180, 1));
        buttonSubPanel.setPreferredSize(new Dimension(180, 1));
        buttonSubPanel.setLayout(new VerticalFlowLayout());
        buttonSubPanel.add(addFilterButton);
        buttonSubPanel.add(addBranchFilterButton);
        buttonSubPanel.add(removeFilterButton);
        forecastListBoxButtonPanel.add(buttonSubPanel, BorderLayout.EAST);
        forecastListBoxButtonPanel.add(forecastListBox, BorderLayout.CENTER);
        rootSplitPane.add(forecastListBoxButtonPanel, "top");

        rootSplitPane.add(timeSeriesInfoTablePanel, "bottom");
        add(rootSplitPane, BorderLayout.CENTER);
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    /**
     * The divider is placed at 100 pixels only on the first show, so a position chosen later by
     * the user is kept.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (firstTime && visible) {
            rootSplitPane.setDividerLocation(100);
            firstTime = false;
        }
    }

    @Override
    public void toFront() {
        // intentionally empty
    }

    /**
     * Releases everything run set up; alive is cleared first, so the load thread leaves its loop
     * when interrupted instead of polling again.
     */
    @Override
    public void dispose() {
        alive = false;
        // Removing the data store listeners stops further flags and interrupts from reaching the
        // panel.
        environment.getDataStore().removeListeners(this);
        if (timeSeriesInfoTablePanel != null) timeSeriesInfoTablePanel.dispose();

        // Release gui resources
        if (refreshGuiTimer != null) refreshGuiTimer.stop();
        for (int i = 0, size = childWindows.size(); i < size; i++) {
            Window window = childWindows.get(i);
            window.dispose();
        }

        ThreadUtils.stop(loadThread);
    }

    /**
     * Switches the table to the explorer's time series sets; an empty selection is ignored and the
     * table keeps its content.
     */
    @Override
    public void setFewsExplorerSelection(FewsExplorerSelection selection) {
        TimeSeriesSets timeSeriesSets = selection.getTimeSeriesSets(true);
        if (timeSeriesSets.isEmpty()) return;
        this.timeSeriesSets = timeSeriesSets;
        selectedSystemActivityDescriptors = null;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        timeSeriesInfosDirty.set(true);
        timeSeriesInfoTablePanel.setLoadProgress(0);
        loadThread.interrupt();
    }

}
