/*
 * Swing explorer panel with three areas: a list of task runs, the names of the module run tables
 * for the chosen task run, and the chosen table's contents. The contents are read as a dBase
 * stream into a ResultSetViewerPanel. Listeners and setters do no loading themselves; they only
 * raise one of three AtomicBoolean dirty flags. A background thread, started by run, polls these
 * flags every 200 ms and posts the matching update to the Swing event thread. The updates cascade:
 * the forecast list update marks the file list dirty, and the file list update marks the result
 * view dirty. run sets the environment and builds the components that every update and dispose
 * use. dispose stops the polling thread and removes the listeners.
 */
package nl.ixvodex.fews.gui.plugin.moduleruntabledisplay;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastListBox;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRun;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ModuleConfigQuickScanner;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunTable;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.util.swing.ResultSetViewerPanel;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.dbase.DBaseResultSet;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.io.DBaseFileReader;

/**
 * Explorer plugin for displaying module run tables. Uses the file list model for
 * showing the currently selected task run's module run tables. If a file name
 * is selected in the list box, the contents of that file is shown in the
 * ResultSetViewerPanel.
 *
 */
public class ModuleRunTableDisplay extends JPanel implements FewsExplorerPlugin, ConfigFileConsumer, SegmentSelectionConsumer,
                                                             TitleProvider, FewsExplorerSelectionConsumer
{
    //================================================================================================================
    // Instance Variables
    //
    private ForecastListBox forecastListBox = null;
    /**
     * Shows the rows of the selected module run table, or an empty result set when there is
     * nothing to show.
     */
    private final ResultSetViewerPanel resultSetViewerPanel = new ResultSetViewerPanel();
    /**
     * Current segment; setSegment compares by identity against this value, and NONE selects the
     * topology-free path in getForecastRunItems.
     */
    private SegmentNode segmentNode = SegmentNode.NONE;
    private ConfigFile configFile = ConfigFile.NONE;
    /**
     * Task run whose tables are listed and shown; null means none. It is written by the forecast
     * list update and by row selection in the forecast list.
     */
    private volatile TaskRunDescriptor selectedTaskRunDescriptor = null;
    /**
     * Cleared only by dispose. This ends the polling loop, and it is the value isAlive reports.
     */
    private volatile boolean alive = true;
    /**
     * Each flag means "redo this view on the next poll".
     */
    private final AtomicBoolean resultSetViewDirty = new AtomicBoolean(false);
    private final AtomicBoolean fileListDirty = new AtomicBoolean(false);
    /**
     * Starts true, so the first poll after run fills the forecast list without waiting for a
     * segment or selection change.
     */
    private final AtomicBoolean forecastListDirty = new AtomicBoolean(true);
    private FewsEnvironment environment = null;
    private final DefaultListModel<String> fileNamesModel = new DefaultListModel<>();
    private JList<String> fileNameList = null; //list representation of the fileNamesModel listModel.
    /**
     * Forecasts picked in the explorer; they are combined with the segment's workflow runs in
     * getForecastRunItems.
     */
    private TaskRunDescriptorSelection explorerForecastSelection = TaskRunDescriptorSelection.NONE;
    /**
     * Intermediate adjusting events are ignored. A finished selection change only marks the view
     * dirty, and the table is read on the next poll.
     */
    private final ListSelectionListener fileListSelectionListener = event -> {
        if (event.getValueIsAdjusting()) return;
        resultSetViewDirty.set(true);
    };

    /**
     * Takes the task run of the first selected row. An empty selection keeps the previous
     * descriptor, so the file list keeps showing its tables.
     */
    private final ListSelectionListener forecastListBoxRowSelectionListener = event -> {
        if (event.getValueIsAdjusting()) return;
        final ForecastTaskRun[] selectedItems = forecastListBox.getSelectedItems();
        if (selectedItems == null || selectedItems.length <= 0) return;
        selectedTaskRunDescriptor = selectedItems[0].getTaskRunDescriptor();
        fileListDirty.set(true);
    };

    /**
     * Created with the panel but started only at the end of run, once the components it updates
     * exist.
     */
    private final Thread segmentDirtyReadModuleRunTablesThread = ThreadUtils.newThread("_ModuleRunTableDisplay.resultSetViewDirtyReadModuleRunTablesThread",
                                                                                       this::segmentDirtyReadModuleRunTablesRunnable);

    //================================================================================================================
    // Methods
    //
    @Override
    public void run(final FewsEnvironment environment, final String arguments)
    {
        this.environment = environment;
        configureGui(environment);
        configureListeners(environment);
        // Started last, so the first poll finds environment, the forecast list box and the file
        // list already set.
        segmentDirtyReadModuleRunTablesThread.start();
    }

    private void configureListeners(final FewsEnvironment environment)
    {
        // Both terminated and completed task runs go to the same handler. The listeners are
        // registered under this panel, and dispose passes this panel to removeListeners.
        final TaskRunDescriptors taskRunDescriptors = environment.getDataStore().getRuns().getTaskRunDescriptors();
        taskRunDescriptors.addTerminatedListener(this, taskRunDescriptors1 -> handleTaskRunFinishedEvent(
                        taskRunDescriptors1));
        taskRunDescriptors.addCompletedListener(this, taskRunDescriptors1 -> handleTaskRunFinishedEvent(
                        taskRunDescriptors1));
    }

    /**
     * Layout: a horizontal split with the table names on the left and the forecast list on the
     * right, placed above the result viewer in a vertical split. Both dividers start at 120
     * pixels.
     */
    private void configureGui(final FewsEnvironment environment)
    {
        setLayout(new BorderLayout());

        // The panel title also serves as the key prefix for the viewer's saved user settings.
        resultSetViewerPanel.setUserSettingsSubjectPrefix(getTitle());

        final JScrollPane fileNameListScrollPane = getFileNameListScrollPane();
        fileNameListScrollPane.setBorder(BorderFactory.createEmptyBorder());

        forecastListBox = new ForecastListBox(environment.getDateFormat(), true);
        forecastListBox.addRowSelectionListener(forecastListBoxRowSelectionListener);
        forecastListBox.setVisible(true);
        forecastListBox.setBorder(BorderFactory.createEmptyBorder());

        final JSplitPane horizontalSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, fileNameListScrollPane, forecastListBox);
        horizontalSplitPane.setDividerLocation(120);

        resultSetViewerPanel.setBorder(BorderFactory.createEmptyBorder());
        final JSplitPane verticalSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, horizontalSplitPane, resultSetViewerPanel);
        verticalSplitPane.setDividerLocation(120);

        add(verticalSplitPane, BorderLayout.CENTER);
        // The viewer starts empty until the first result set update.
        resultSetViewerPanel.setResultSet(null, ExtendedResultSet.NONE, FastDateFormat.get(environment.getDateFormat()), System.nanoTime());
    }

    /**
     * Creates fileNameList as a side effect and attaches its selection listener; the scroll pane
     * is limited to a height of 90 pixels.
     */
    private JScrollPane getFileNameListScrollPane()
    {
        fileNameList = new JList<>(fileNamesModel);
        fileNameList.addListSelectionListener(fileListSelectionListener);
        final JScrollPane pane = new JScrollPane(fileNameList);
        pane.setPreferredSize(new Dimension(-1, 90));
        pane.setMaximumSize(new Dimension(-1, 90));
        pane.revalidate();
        pane.setAutoscrolls(false);
        return pane;
    }

    @Override
    public void setSegment(final SegmentNode segmentNode)
    {
        // Setting the same node again does nothing. A new node only marks the forecast list dirty,
        // and the polling thread does the reload.
        if (this.segmentNode == segmentNode) return;
        this.segmentNode = segmentNode;
        forecastListDirty.set(true);
    }

    /**
     * Polls every 200 ms. The forecast list, file list and result set updates are posted to the
     * Swing event thread. A segment change travels in stages over
     * several polls: the forecast list update marks the file list dirty, and the file list update
     * marks the result view dirty. getAndSet clears each flag before its work runs, so a flag set
     * again meanwhile causes another pass instead of being lost.
     */
    private void segmentDirtyReadModuleRunTablesRunnable()
    {
        // Flags are checked in cascade order. A flag raised by an update posted in this pass is
        // picked up on a later poll.
        while (alive) {
            try {
                ThreadUtils.sleep(200);
                if (forecastListDirty.getAndSet(false))
                    SwingUtilities.invokeLater(this::updateForecastList);
                if (fileListDirty.getAndSet(false))
                    SwingUtilities.invokeLater(this::updateFileList);
                if (resultSetViewDirty.getAndSet(false))
                    SwingUtilities.invokeLater(this::updateResultSet);
            }
            catch (Interruption interruption) {
                // An interruption ends the thread only after dispose has cleared alive; otherwise
                // polling resumes.
                if (!alive) return;
            }
        }
    }

    /**
     * Selects the first forecast item's task run, or none when the list is null or empty. It then
     * marks the file list dirty so the table names follow.
     */
    private void updateForecastList()
    {
        final ForecastTaskRun[] forecastRunItems = getForecastRunItems();
        if (forecastRunItems != null && forecastRunItems.length > 0)
            selectedTaskRunDescriptor = forecastRunItems[0].getTaskRunDescriptor();
        else selectedTaskRunDescriptor = null;
        forecastListBox.setItems(forecastRunItems);
        fileListDirty.set(true);
    }

    private void updateResultSet()
    {
        // With no row selected, row 0 is used and selected. When this changes the selection, the
        // file list listener marks the view dirty again, causing one more pass.
        int selectedIndex = fileNameList.getSelectedIndex();
        if (selectedIndex < 0) selectedIndex = 0;
        fileNameList.setSelectedIndex(selectedIndex);

        // A local copy of the volatile field, so the null check and the table lookup use the same
        // descriptor.
        final TaskRunDescriptor selectedTaskRunDescriptor = this.selectedTaskRunDescriptor;
        if (selectedTaskRunDescriptor == null) {
            resultSetViewerPanel.setResultSet(null, ExtendedResultSet.NONE, FastDateFormat.get(environment.getDateFormat()), System.nanoTime());
            return;
        }
        // The tables are fetched again on each update, so a re-run of the same task run shows
        // current data.
        final ModuleRunTable[] tables = environment.getDataStore().getRuns().getModuleRunTables().getModuleRunTables(selectedTaskRunDescriptor);

        setResultSetViewPanelWithResult(selectedIndex, tables);
    }

    /**
     * Shows the table at index when it exists. A null array or an index past the end shows an
     * empty view, and a null entry leaves the view as it was. The table is read inside its consume
     * callback as a dBase stream named after the table with a .dbz suffix, using UTF-8 and GMT.
     * The viewer gets a MemoryResultSet built from the source set while that set is still open;
     * try-with-resources then closes the source set.
     */
    private void setResultSetViewPanelWithResult(final int index, final ModuleRunTable[] tables)
    {
        try {
            if (tables == null || tables.length <= index) {
                resultSetViewerPanel.setResultSet(null, ExtendedResultSet.NONE, FastDateFormat.get(environment.getDateFormat()), System.nanoTime());
            }
            else {
                final ModuleRunTable table = tables[index];
                if (table != null)
                    table.consume(input -> {
                        try (ExtendedResultSet set = new DBaseResultSet(new DBaseFileReader(input,
                                                                                            table.getName() + ".dbz",
                                                                                            StandardCharsets.UTF_8,
                                                                                            TimeZoneUtils.GMT))) {
                            resultSetViewerPanel.setResultSet(table.getName(), new MemoryResultSet(set, "dbzToResultSet"),
                                                              FastDateFormat.get(environment.getDateFormat()), System.nanoTime());
                        }
                    });
            }
        } catch (Exception e) {
            // A table that cannot be read shows an empty view.
            resultSetViewerPanel.setResultSet(null, ExtendedResultSet.NONE, FastDateFormat.get(environment.getDateFormat()), System.nanoTime());
        }
    }


    /**
     * When no task run is selected, the segment's current task run is used for this listing only;
     * the field itself is not changed.
     */
    private void updateFileList()
    {
        TaskRunDescriptor selectedTaskRunDescriptor = this.selectedTaskRunDescriptor;
        if (selectedTaskRunDescriptor == null) selectedTaskRunDescriptor = segmentNode.getCurrentTaskRunDescriptor();
        updateFileList(environment.getDataStore().getRuns().getModuleRunTables().getModuleRunTables(
                               selectedTaskRunDescriptor));
    }

    /**
     * The model is cleared and refilled while holding its lock; tables must not be null. Marking
     * the view dirty afterwards makes the shown contents follow the new names.
     */
    private void updateFileList(final ModuleRunTable[] tables)
    {
        //update the listModel for the fileNameList
        synchronized (fileNamesModel) {
            fileNamesModel.clear();
            for (int i = 0; i < tables.length; i++)
                fileNamesModel.addElement(tables[i].getName());
        }
        fileNameList.invalidate();
        resultSetViewDirty.set(true);
    }

    /**
     * For each finished run, the run's workflow id gives its workflow descriptor, and the
     * descriptor gives the segment nodes that use it. The forecast list is reloaded only if the
     * current segment is among those nodes. Several matching runs set the same flag and cause a
     * single reload.
     */
    private void handleTaskRunFinishedEvent(final TaskRunDescriptor[] descriptors)
    {
        for (TaskRunDescriptor descriptor : descriptors) {
            final ArrayList segmentNodesFromTaskRunDescriptor =
                    environment.getRegionConfig().getTopology().getSegmentNodesByWorkflowDescriptor(
                            environment.getRegionConfig().getWorkflowDescriptors().get(descriptor.getTaskDescriptor().getWorkflowId()));
            if (segmentNodesFromTaskRunDescriptor != null && segmentNodesFromTaskRunDescriptor.contains(
                                                                                      segmentNode))
                forecastListDirty.set(true);
        }
    }

    @Override
    public void setFewsExplorerSelection(final FewsExplorerSelection selection)
    {
        // Any change of explorer selection reloads the forecast list, even when the segment has no
        // workflow and the selection is not used.
        explorerForecastSelection = TaskRunDescriptorSelection.asSelection(selection.getTaskRunDescriptors().toArray());
        forecastListDirty.set(true);
    }

    /**
     * Without a segment workflow, the result depends on the topology. If the topology has no
     * level-0 nodes, the items are the distinct task runs of the current module run tables.
     * Otherwise the result is null, which updateForecastList treats as no task run. With a
     * workflow, the items are the forecasts from the module instance run descriptors for the
     * workflow's module instances and the explorer selection. Each item carries its workflow
     * descriptor and its current module runs.
     */
    public ForecastTaskRun[] getForecastRunItems()
    {
        final ModuleRunDescriptors moduleRunDescriptors = environment.getDataStore().getRuns().getModuleRunDescriptors();
        if (segmentNode == SegmentNode.NONE || segmentNode.getWorkflowDescriptor() == null || segmentNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE) {
            // Topology has no NONE: a region without Topology.xml has a topology without
            // nodes.
            if (environment.getRegionConfig().getTopology().getNodesAtLevel(0).isEmpty()) {
                ModuleRunTable[] currentModuleRunTables = environment.getDataStore().getRuns().
                                                                              getModuleRunTables().
                                                                              getCurrentModuleRunTables();
                // A HashSet removes duplicate task runs when several tables share one. Its
                // iteration order is not defined, so the order of the items, and which run
                // updateForecastList picks first, is not fixed.
                Set<TaskRunDescriptor> taskRunDescriptors = new HashSet<>();
                for (ModuleRunTable table : currentModuleRunTables) {
                    taskRunDescriptors.add(table.getTaskRunDescriptor());
                }

                final List<ForecastTaskRun> forecastTaskRunList = new ArrayList<>();

                for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
                    final WorkflowDescriptor workflowDescriptor = environment.getRegionConfig().
                                                                              getWorkflowDescriptors().
                                                                              get(taskRunDescriptor.getTaskDescriptor().
                                                                                                    getWorkflowId());
                    final ForecastTaskRun forecastTaskRun =
                            new ForecastTaskRun(taskRunDescriptor,
                                                taskRunDescriptor.getTaskDescriptor().getTaskProperties(),
                                                workflowDescriptor, environment.getDateFormat(), environment);
                    // Attaches the task run's current module runs to the item.
                    forecastTaskRun.setCurrentModuleRuns(moduleRunDescriptors.getCurrentModuleRuns(taskRunDescriptor));
                    forecastTaskRunList.add(forecastTaskRun);
                }
                return ForecastTaskRun.clasz.newArrayFrom(forecastTaskRunList);

            }
            else
                return null;
        } else {
            final List<ForecastTaskRun> forecastTaskRunList = new ArrayList<>();

            final ModuleConfigQuickScanner moduleConfigQuickScanner = environment.getDataStore().getConfig().getModuleConfigQuickScanner();
            final Box[] moduleInstanceDescriptors;
            try {
                moduleInstanceDescriptors = moduleConfigQuickScanner.getWorkflowModuleInstanceDescriptors(
                        segmentNode.getProperties(),
                                              segmentNode.getWorkflowDescriptor(),
                                              segmentNode.getModuleInstanceDescriptors(),
                                              environment.getRegionConfig()
                );
            }
            catch (DataStoreException e) {
                // A failed scan surfaces as an unchecked exception that keeps the
                // DataStoreException as its cause.
                throw new RuntimeException(e);
            }

            // Combines the module instances of the segment's workflow with the forecasts selected
            // in the explorer. The currents of the store are those of the module instance runs (as
            // in the run info panel).
            final TaskRunDescriptorSelection fsCurrentLocalCurrentAndSelectedForecasts =
                    environment.getDataStore().getRuns().getModuleInstanceRunDescriptors().getFSCurrentLocalCurrentAndSelectedForecasts(moduleInstanceDescriptors,
                                                                                            explorerForecastSelection);

            // Builds one forecast item per descriptor in the order the selection yields them.
            for (TaskRunDescriptor forecastTaskRunDescriptor : fsCurrentLocalCurrentAndSelectedForecasts) {
                final WorkflowDescriptor workflowDescriptor = environment.getRegionConfig().
                                                                          getWorkflowDescriptors().
                                                                          get(forecastTaskRunDescriptor.getTaskDescriptor().
                                                                                                        getWorkflowId());

                final ForecastTaskRun forecastTask = new ForecastTaskRun(forecastTaskRunDescriptor,
                                                                         forecastTaskRunDescriptor.getTaskDescriptor().
                                                                                                   getTaskProperties(),
                                                                         workflowDescriptor,
                                                                         environment.getDateFormat(), environment);
                forecastTask.setCurrentModuleRuns(moduleRunDescriptors.getCurrentModuleRuns(forecastTaskRunDescriptor));
                forecastTaskRunList.add(forecastTask);
            }
            return ForecastTaskRun.clasz.newArrayFrom(forecastTaskRunList);
        }
    }

    @Override
    public void dispose()
    {
        // alive is cleared first, so the interruption caused by stopping the thread makes the
        // polling loop return instead of resuming.
        alive = false;
        fileNameList.removeListSelectionListener(fileListSelectionListener);
        forecastListBox.removeRowSelectionListener(forecastListBoxRowSelectionListener);
        environment.getDataStore().removeListeners(this);
        ThreadUtils.stop(segmentDirtyReadModuleRunTablesThread);
    }

    //================================================================================================================
    //Implementation of TitleProvider
    @Override
    public String getTitle()
    {
        // Also used as the user settings prefix in configureGui, so changing it changes where
        // viewer settings are stored.
        return "Module run tables";
    }

    //================================================================================================================
    //Implementation of ConfigFileConsumer
    @Override
    public void setConfigFile(final ConfigFile configFile)
    {
        this.configFile = configFile;
    }

    //================================================================================================================
    @Override
    public void toFront()
    {
        // Only makes the panel visible; no data is reloaded.
        setVisible(true);
    }

    @Override
    public boolean isAlive()
    {
        return alive;
    }
}
