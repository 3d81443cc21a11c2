/*
 * Swing explorer plugin that shows module run tables for the selected segment. It has a forecast
 * run list, a list of table names for the chosen run, and a grid showing the chosen table.
 * Listeners and setters only raise three AtomicBoolean flags. A background thread polls them every
 * 200 ms and posts the matching update to the event dispatch thread. Each update raises the next
 * flag, so one change moves from forecast list to file list to table over several polls. run must
 * be called first, because every update uses the environment and widgets that it sets up; dispose
 * ends the polling thread.
 */
package nl.ixvodex.fews.gui.plugin.moduleruntabledisplay;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.InputStream;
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
import nl.ixvodex.fews.gui.plugin.selection.SegmentNodeUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ModuleConfigQuickScanner;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.Topology;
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
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.io.DBaseFileReader;

public class ModuleRunTableDisplay extends JPanel implements FewsExplorerPlugin, ConfigFileConsumer, SegmentSelectionConsumer,
        TitleProvider, FewsExplorerSelectionConsumer {

    private ForecastListBox forecastListBox = null;
    private final ResultSetViewerPanel resultSetViewerPanel = new ResultSetViewerPanel();

    /**
     * Identity-compared in setSegment and in handleTaskRunFinishedEvent's contains check. NONE
     * selects the no-segment branch of getForecastRunItems.
     */
    private SegmentNode segmentNode = SegmentNode.NONE;
    private ConfigFile configFile = ConfigFile.NONE;
    /**
     * Run whose tables are listed. null means none: updateFileList then falls back to the
     * segment's current run, and updateResultSet shows an empty table.
     */
    private volatile TaskRunDescriptor selectedTaskRunDescriptor = null;
    private volatile boolean alive = true;

    private final AtomicBoolean resultSetViewDirty = new AtomicBoolean(false);
    private final AtomicBoolean fileListDirty = new AtomicBoolean(false);
    /**
     * Starts true so the first poll fills the forecast list.
     */
    private final AtomicBoolean forecastListDirty = new AtomicBoolean(true);

    private FewsEnvironment environment = null;
    private final DefaultListModel<String> fileNamesModel = new DefaultListModel<>();
    private JList<String> fileNameList = null;
    private TaskRunDescriptorSelection explorerForecastSelection = TaskRunDescriptorSelection.NONE;

    /**
     * Intermediate adjusting events are skipped, so a drag through the list refreshes the table
     * only once, for the final selection.
     */
    private final ListSelectionListener fileListSelectionListener = event -> {
        if (event.getValueIsAdjusting())
            return;
        resultSetViewDirty.set(true);
    };

    private final ListSelectionListener forecastListBoxRowSelectionListener = event -> {
        if (event.getValueIsAdjusting())
            return;

        ForecastTaskRun[] selectedItems = forecastListBox.getSelectedItems();
        // An empty selection keeps the previous run, and only the first selected item is used.
        if (selectedItems != null && selectedItems.length > 0) {
            selectedTaskRunDescriptor = selectedItems[0].getTaskRunDescriptor();
            fileListDirty.set(true);
        }
    };

    /**
     * Created with the panel but started only in run, after the widgets and environment exist.
     */
    private final Thread segmentDirtyReadModuleRunTablesThread = ThreadUtils.newThread("_ModuleRunTableDisplay.resultSetViewDirtyReadModuleRunTablesThread", this::segmentDirtyReadModuleRunTablesRunnable);

    @Override
    public void run(FewsEnvironment environment, String arg) throws Exception {
        // Order matters here: environment and GUI must be set before the thread starts, because
        // the posted updates dereference environment, forecastListBox and fileNameList.
        this.environment = environment;
        configureGui(environment);
        configureListeners(environment);
        segmentDirtyReadModuleRunTablesThread.start();
    }

    private void configureListeners(FewsEnvironment environment) {
        TaskRunDescriptors taskRunDescriptors
                = environment.getDataStore().getRuns().getTaskRunDescriptors();

        // Terminated and completed runs go to the same handler, which may mark the forecast list
        // dirty.
        taskRunDescriptors.addTerminatedListener(this,
                (TaskRunDescriptor[] descriptor) -> handleTaskRunFinishedEvent(descriptor));
        taskRunDescriptors.addCompletedListener(this,
                (TaskRunDescriptor[] descriptor) -> handleTaskRunFinishedEvent(descriptor));
    }

    private void configureGui(FewsEnvironment environment) {
        this.setLayout(new BorderLayout());
        resultSetViewerPanel.setUserSettingsSubjectPrefix(getTitle());

        JScrollPane fileNameListScrollPane = getFileNameListScrollPane();
        fileNameListScrollPane.setBorder(BorderFactory.createEmptyBorder());

        // list of forecasts for the current segment
        forecastListBox = new ForecastListBox(environment.getDateFormat(), true, null, null);
        forecastListBox.addRowSelectionListener(forecastListBoxRowSelectionListener);
        forecastListBox.setVisible(true);
        forecastListBox.setBorder(BorderFactory.createEmptyBorder());

        JSplitPane fileNameSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, fileNameListScrollPane, forecastListBox);
        // Both dividers start at 120 pixels: names on the left and forecasts on the right, above
        // the table.
        fileNameSplitPane.setDividerLocation(120);

        resultSetViewerPanel.setBorder(BorderFactory.createEmptyBorder());

        JSplitPane mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, fileNameSplitPane, resultSetViewerPanel);
        mainSplitPane.setDividerLocation(120);

        this.add(mainSplitPane, BorderLayout.CENTER);

        // Starts with an empty result set until a table is selected.
        resultSetViewerPanel.setResultSet(null, ExtendedResultSet.NONE, environment.getDateFormat(), System.nanoTime());
    }

    private JScrollPane getFileNameListScrollPane() {
        fileNameList = new JList<String>(fileNamesModel);
        fileNameList.addListSelectionListener(fileListSelectionListener);
        JScrollPane pane = new JScrollPane(fileNameList);
        // Height is fixed at 90 pixels; the -1 width is passed as given.
        pane.setPreferredSize(new Dimension(-1, 90));
        pane.setMaximumSize(new Dimension(-1, 90));
        pane.revalidate();
        pane.setAutoscrolls(false);
        return pane;
    }

    @Override
    public void setSegment(SegmentNode segmentNode) {
        // Reference comparison, so setting the same node again causes no refresh.
        if (this.segmentNode == segmentNode) return;
        this.segmentNode = segmentNode;
        forecastListDirty.set(true);
    }

    /**
     * Forecast list, file list and table updates are posted to the event dispatch thread. A
     * change reaches the table over several polls, because each
     * step sets the next flag. An Interruption while alive is ignored and the loop goes on. Once
     * alive is false it returns.
     */
    private void segmentDirtyReadModuleRunTablesRunnable() {
        while (alive) {
            try {
                ThreadUtils.sleep(200);
                // getAndSet clears each flag in one step, so a flag raised after this read
                // survives to the next poll instead of being lost.
                if (forecastListDirty.getAndSet(false)) {
                    SwingUtilities.invokeLater(this::updateForecastList);
                }

                if (fileListDirty.getAndSet(false)) {
                    SwingUtilities.invokeLater(this::updateFileList);
                }

                if (resultSetViewDirty.getAndSet(false)) {
                    SwingUtilities.invokeLater(this::updateResultSet);
                }
            } catch (Interruption interruption) {
                if (!alive) return;
            }
        }
    }

    private void updateForecastList() {
        ForecastTaskRun[] forecastRunItems = getForecastRunItems();
        // The first returned run becomes the selected one; null or an empty array clears the
        // selection.
        if (forecastRunItems != null && forecastRunItems.length > 0) {
            selectedTaskRunDescriptor = forecastRunItems[0].getTaskRunDescriptor();
        } else {
            selectedTaskRunDescriptor = null;
        }
        
        forecastListBox.setItems(forecastRunItems);
        fileListDirty.set(true);
    }

    private void updateResultSet() {
        // select an item
        int selectedIndex = fileNameList.getSelectedIndex();
        // With nothing selected, the first name is selected. If that changes the selection, the
        // list listener raises resultSetViewDirty and the table is refreshed once more on a later
        // poll.
        if (selectedIndex < 0) selectedIndex = 0;
        fileNameList.setSelectedIndex(selectedIndex);

        // Reads the volatile field once, so the null check and the lookup use the same run.
        TaskRunDescriptor taskRunDescriptor = selectedTaskRunDescriptor;
        if(taskRunDescriptor == null){
            resultSetViewerPanel.setResultSet(null, ExtendedResultSet.NONE, environment.getDateFormat(), System.nanoTime());
            return;
        }
        ModuleRunTable[] moduleRunTables = environment.getDataStore().getRuns().getModuleRunTables().getModuleRunTables(taskRunDescriptor);
        setResultSetViewPanelWithResult(selectedIndex, moduleRunTables);
    }
    private void setResultSetViewPanelWithResult(int selectedIndex, ModuleRunTable[] moduleRunTables){
        try {
            // An index outside the array shows an empty table. With 3 tables and index 3 the else
            // branch runs.
            if (moduleRunTables != null && moduleRunTables.length > selectedIndex) {
                ModuleRunTable moduleRunTable = moduleRunTables[selectedIndex];
                if (moduleRunTable != null) {
                    moduleRunTable.consume((InputStream object) -> {
                        // The table's stream is read as a DBase file named after the table plus
                        // ".dbz", in UTF-8 with GMT times. It is wrapped in a MemoryResultSet
                        // inside the try block, before try-with-resources closes the DBase result
                        // set.
                        try (ExtendedResultSet moduleRunTableMemoryResultSet = new DBaseResultSet(new DBaseFileReader(object, moduleRunTable.getName() + ".dbz", 0, StandardCharsets.UTF_8, TimeZoneUtils.GMT, true, false))) {
                            resultSetViewerPanel.setResultSet(moduleRunTable.getName()
                                    , new MemoryResultSet(moduleRunTableMemoryResultSet, "dbzToResultSet")
                                    , environment.getDateFormat(), System.nanoTime());
                        }
                    });
                }
            } else {
                resultSetViewerPanel.setResultSet(null, ExtendedResultSet.NONE, environment.getDateFormat(), System.nanoTime());
            }
        }catch (Exception e){
            // Any failure, including one from consume or the reader, is rethrown unchecked on the
            // event dispatch thread.
            throw new IllegalStateException(e);
        }
    }
    private void updateFileList() {
        TaskRunDescriptor taskRunDescriptor = selectedTaskRunDescriptor;
        if (taskRunDescriptor == null)
            taskRunDescriptor = segmentNode.getCurrentTaskRunDescriptor();

        ModuleRunTable[] moduleRunTables = environment.getDataStore().getRuns().getModuleRunTables().getModuleRunTables(taskRunDescriptor);
        updateFileList(moduleRunTables);
    }

    private void updateFileList(ModuleRunTable[] moduleRunTables) {
        // The model is cleared and refilled while its lock is held, so the name list reflects one
        // run only.
        synchronized (fileNamesModel) {
            fileNamesModel.clear();
            for (int j = 0; j < moduleRunTables.length; j++) {
                fileNamesModel.addElement(moduleRunTables[j].getName());
            }
        }
        fileNameList.invalidate();
        // The table must follow the new names, so the next poll refreshes it.
        resultSetViewDirty.set(true);
    }

    private void handleTaskRunFinishedEvent(TaskRunDescriptor[] taskRunDescriptors) {
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            // Only a finished run that belongs to the displayed segment refreshes the forecast
            // list; a null node list is ignored.
            ArrayList<SegmentNode> segmentNodes = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(taskRunDescriptor, environment.getRegionConfig());
            if (segmentNodes != null && segmentNodes.contains(segmentNode))
                forecastListDirty.set(true);
        }
    }

    public void setFewsExplorerSelection(FewsExplorerSelection fewsExplorerSelection) {
        // The explorer's run selection is passed to getForecastRunItems on the next forecast
        // refresh.
        explorerForecastSelection = fewsExplorerSelection.getTaskRunDescriptors();
        forecastListDirty.set(true);
    }

    public ForecastTaskRun[] getForecastRunItems() {
        ModuleRunDescriptors runDescriptors = environment.getDataStore().getRuns().getModuleRunDescriptors();
        // Two cases. A segment with a workflow lists the forecasts for its module instances
        // together with the explorer selection. With no such segment and no topology, the runs of
        // the current module run tables are listed, each once, since a HashSet collects them and
        // gives no fixed order.
        if (segmentNode != SegmentNode.NONE && segmentNode.getWorkflowDescriptor() != WorkflowDescriptor.NONE) {
            List<ForecastTaskRun> forecastTaskRuns = new ArrayList<>();
            ModuleConfigQuickScanner quickScanner = environment.getDataStore().getConfig().getModuleConfigQuickScanner();
            Box[] moduleInstanceDescriptors;
            try {
                moduleInstanceDescriptors = quickScanner.getWorkflowModuleInstanceDescriptors(segmentNode.getProperties(),
                        segmentNode.getWorkflowDescriptor(), segmentNode.getModuleInstanceDescriptors(), environment.getRegionConfig());
            } catch (DataStoreException e) {
                // Scanner failures are rethrown unchecked, so the posted forecast update fails
                // instead of showing a partial list.
                throw new RuntimeException(e);
            }
            
            List<TaskRunDescriptor> fsCurrentLocalCurrentAndSelectedForecasts = runDescriptors.getFSCurrentLocalCurrentAndSelectedForecasts(moduleInstanceDescriptors, explorerForecastSelection);
            for (TaskRunDescriptor taskRunDescriptor : fsCurrentLocalCurrentAndSelectedForecasts) {
                ForecastTaskRun forecastTaskRun = new ForecastTaskRun(taskRunDescriptor, taskRunDescriptor.getTaskDescriptor().getTaskProperties(), segmentNode.getWorkflowDescriptor(), environment.getDateFormat(), environment);
                forecastTaskRun.setCurrentModuleRunCount(runDescriptors.getCurrentModuleRunCount(taskRunDescriptor));
                forecastTaskRuns.add(forecastTaskRun);
            }
            return (ForecastTaskRun[]) ForecastTaskRun.clasz.newArrayFrom(forecastTaskRuns);
        } else {
            if (environment.getRegionConfig().getTopology() == Topology.NONE) {
                ModuleRunTable[] currentModuleRunTables = environment.getDataStore().getRuns().getModuleRunTables().getCurrentModuleRunTables();
                Set<TaskRunDescriptor> taskRunDescriptors = new HashSet<>();
                for (ModuleRunTable currentModuleRunTable : currentModuleRunTables) {
                    taskRunDescriptors.add(currentModuleRunTable.getTaskRunDescriptor());
                }
                List<ForecastTaskRun> taskRuns = new ArrayList<>();
                for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
                    ForecastTaskRun forecastTaskRun = new ForecastTaskRun(taskRunDescriptor, taskRunDescriptor.getTaskDescriptor().getTaskProperties(), segmentNode.getWorkflowDescriptor(), environment.getDateFormat(), environment);
                    forecastTaskRun.setCurrentModuleRunCount(runDescriptors.getCurrentModuleRunCount(taskRunDescriptor));
                    taskRuns.add(forecastTaskRun);
                }
                return (ForecastTaskRun[]) ForecastTaskRun.clasz.newArrayFrom(taskRuns);
            }
        }
        // Reached when a topology exists but no segment with a workflow is selected;
        // updateForecastList treats null as no runs.
        return null;
    }

    @Override
    public void dispose() {
        // Cleared first so the polling loop stops at its next check, and an Interruption caught
        // while stopping returns instead of looping.
        alive = false;
        fileNameList.removeListSelectionListener(fileListSelectionListener);
        forecastListBox.removeRowSelectionListener(forecastListBoxRowSelectionListener);
        environment.getDataStore().removeListeners(this);
        // Stops the polling thread after the listeners are detached, so no further updates are
        // posted.
        ThreadUtils.stop(segmentDirtyReadModuleRunTablesThread);
    }

    @Override
    public String getTitle() {
        return "Module run tables";
    }

    @Override
    public void setConfigFile(ConfigFile configFile) {
        this.configFile = configFile;
    }

    @Override
    public void toFront() {
        this.setVisible(true);
    }

    @Override
    public boolean isAlive() {
        return alive;
    }
}
