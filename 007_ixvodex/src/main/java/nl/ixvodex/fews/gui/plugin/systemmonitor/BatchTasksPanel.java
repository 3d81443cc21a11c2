/*
 * Lists the task runs held by the local task dispatcher in a read-only six-column table. A Swing
 * timer reloads the table every second while the panel is showing and no repair and defrag runs.
 * Each reload asks the dispatcher for its task run descriptors. getTasksInBatch turns each
 * descriptor into a BatchTaskRunData with resolved workflow and what-if names, and
 * loadRunningTasks writes those into the table model. The stop button asks the dispatcher to
 * terminate running and pending tasks, and close stops the timer.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.SortButtonRenderer;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * This panel shows the batch tasks of the local task dispatcher. The stop button
 * terminates the running and pending tasks.
 */
public class BatchTasksPanel extends JPanel {
    private FewsEnvironment context;
    /**
     * Taken from the context once at construction. Every use checks for null, in which case the
     * table stays empty and the stop button does nothing.
     */
    LocalTaskDispatcher taskDispatcher;
    private WorkflowDescriptors workflowDescriptors;

    /**
     * Comes from the context and formats every time cell. Epoch milliseconds are wrapped in Date
     * first.
     */
    private SimpleDateFormat dateFormat = null;

    private Timer refreshTimer;

    private DefaultTableModel runningTasksTableModel;
    private JTable runningTasksJTable;

    private JButton stopButton = new JButton();

    /**
     * The column order here fixes the indices 0 to 5 that loadRunningTasks writes to.
     */
    private String[] colNames = {"T0", SystemMonitorDialog.getLanguage().getString("BatchTasksPanel.DispatchTime"), SystemMonitorDialog.getLanguage().getString("BatchTasksPanel.RepeatUntilTime"), SystemMonitorDialog.getLanguage().getString("BatchTasksPanel.Workflow"), SystemMonitorDialog.getLanguage().getString("BatchTasksPanel.WhatifScenario"), SystemMonitorDialog.getLanguage().getString("BatchTasksPanel.Description")};

    /**
     * Constructor.
     *
     * @param context the context for this show monitor
     * @throws IllegalArgumentException if any of the arguments is null
     */
    public BatchTasksPanel(final FewsEnvironment context) {
        // A null context fails at once with a localized message, before any field is set.
        if (context == null) {
            throw new IllegalArgumentException(SystemMonitorDialog.getLanguage().getString("BatchTasksPanel.0"));
        }


        this.context = context;
        this.taskDispatcher = this.context.getLocalTaskDispatcher();


        this.dateFormat = context.getDateFormat();
        // The workflow descriptors are read once here. getTasksInBatch uses them to turn workflow
        // ids into display names.
        this.workflowDescriptors = this.context.getRegionConfig().getWorkflowDescriptors();

        init();
    }

    /**
     * Creates the table with the batch tasks and the stop button
     */
    private void init() {
        this.setLayout(new BorderLayout());
        this.initRunningTasks();
        this.add(new JScrollPane(this.runningTasksJTable), BorderLayout.CENTER);

        JPanel panelPanel = new JPanel(new BorderLayout());

        panelPanel.setMinimumSize(new Dimension(100, 100));
        panelPanel.setPreferredSize(new Dimension(100, 100));

        JPanel buttonPanel = new JPanel();

        buttonPanel.setMinimumSize(new Dimension(100, 100));
        buttonPanel.setPreferredSize(new Dimension(100, 100));

        this.stopButton.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("BatchTasksPanel.Stop"));
        this.stopButton.setText(SystemMonitorDialog.getLanguage().getString("BatchTasksPanel.Stop"));
        
        this.stopButton.setBounds(new Rectangle(170, 6, 79, 23));
        this.stopButton.addActionListener(e -> stopBatch());

        buttonPanel.add(this.stopButton, null);

        panelPanel.add(buttonPanel, BorderLayout.EAST);
        this.add(panelPanel, BorderLayout.SOUTH);

        // Loads once right away, so the table is filled before the first timer tick a second
        // later.
        this.refresh();

        // add the timer that updates the component every second
        this.refreshTimer = new Timer(1000, this::refreshTimeListener);

        // Started inside init, so refreshing runs from construction until close stops it.
        this.refreshTimer.start();
    }


    private void refreshTimeListener(ActionEvent e) {
        if (!isShowing()) {
            // The panel is currently not visible so don't refresh it
            return;
        }
        // Skipped while repair and defrag runs; the table keeps its last contents until the next
        // allowed tick.
        if (context.isRepairAndDefragRunning()) {
            return;
        }
        this.refresh();
    }

    /**
     * Refreshes the running tasks table
     */
    private void refresh() {
        this.loadRunningTasks();
    }


    public JButton getDefaultButton() {
        return this.stopButton;
    }

    /**
     * Stops the entire batch.
     */
    private void stopBatch() {
        if (taskDispatcher == null) {
            return;
        }
        // A single call ends the whole batch, running and pending tasks alike; there is no per-row
        // stop.
        taskDispatcher.terminateRunningAndPending();
    }

    /**
     * Stops refreshing the panel.
     */
    public void close() {
        // Only the timer is stopped. Tasks keep running, and the table keeps its last contents.
        this.refreshTimer.stop();
    }

    /**
     * Initializes the running tasks table.
     */
    private void initRunningTasks() {
        this.runningTasksTableModel = new DefaultTableModel(this.colNames, 0);

        this.runningTasksJTable = new JTable();
        JTableUtils.initRowHeight(runningTasksJTable);
        DataTipManager.get().register(this.runningTasksJTable);

        this.runningTasksJTable.setModel(this.runningTasksTableModel);
        this.runningTasksJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));

        // A single header renderer instance is shared by all columns.
        SortButtonRenderer renderer = new SortButtonRenderer();
        TableColumnModel model = this.runningTasksJTable.getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            model.getColumn(i).setHeaderRenderer(renderer);
        }

        this.runningTasksJTable.setEnabled(false);
        this.runningTasksJTable.setShowVerticalLines(false);
    }

    /**
     * Loads the tasks of the local task dispatcher into the table.
     */
    private void loadRunningTasks() {
        if (taskDispatcher == null) {
            return;
        }

        BatchTaskRunData[] tasksInBatch = getTasksInBatch(taskDispatcher.getTaskRunDescriptors());

        // Setting the row count drops or adds rows to match the task count. Every cell of each row
        // is then overwritten, so no stale values remain.
        this.runningTasksTableModel.setRowCount(tasksInBatch.length);

        for (int i = 0; i < tasksInBatch.length; i++) {
            Date time0Date = new Date(tasksInBatch[i].getTime0());
            this.runningTasksTableModel.setValueAt(dateFormat.format(time0Date), i, 0);
            Date dispatchDate = new Date(tasksInBatch[i].getDispatchTime());
            this.runningTasksTableModel.setValueAt(dateFormat.format(dispatchDate), i, 1);
            // A repeat-until time of 0, used by getTasksInBatch when none could be read, shows as
            // a blank cell rather than the 1970 epoch date.
            if (tasksInBatch[i].getRepeatUntilTime() > 0) {
                Date repeatUntilDate = new Date(tasksInBatch[i].getRepeatUntilTime());
                this.runningTasksTableModel.setValueAt(dateFormat.format(repeatUntilDate), i, 2);

            } else {
                this.runningTasksTableModel.setValueAt("", i, 2);

            }
            this.runningTasksTableModel.setValueAt(tasksInBatch[i].getWorkflowName(), i, 3);
            this.runningTasksTableModel.setValueAt(tasksInBatch[i].getWhatifScenName(), i, 4);
            this.runningTasksTableModel.setValueAt(tasksInBatch[i].getDescription(), i, 5);

        }

        this.runningTasksJTable.updateUI();
    }

    /**
     * Builds one entry per descriptor, in the selection's iteration order. The three name
     * variables are reset for each descriptor, so values never leak from one task to the next.
     */
    private BatchTaskRunData[] getTasksInBatch(TaskRunDescriptorSelection selectedTaskRunDescriptorSelection) {
        String workflowName = "";
        String whatIfScenName = "";
        String description = "";
        List<BatchTaskRunData> batchTaskRunDataList = new ArrayList<BatchTaskRunData>();
        Iterator selectedTaskRunDescriptorIterator = selectedTaskRunDescriptorSelection.iterator();
        while (selectedTaskRunDescriptorIterator.hasNext()) {
            TaskRunDescriptor taskRunDescriptor = (TaskRunDescriptor) selectedTaskRunDescriptorIterator.next();
            String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
            // A workflow id that has no descriptor gives an empty workflow name rather than an
            // error.
            WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workflowId);
            workflowName = "";
            if (workflowDescriptor != null) {
                workflowName = workflowDescriptor.getName();
            }
            WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
            whatIfScenName = "";
            // With no what-if scenario the cell is empty. Otherwise it shows the display name, or
            // the user-defined id when the display name is empty.
            if (whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE) {
                String displayName = whatIfScenarioDescriptor.getName();
                if(!displayName.equals(new String(""))) {
                    whatIfScenName = displayName;
                }
                else
                whatIfScenName = whatIfScenarioDescriptor.getUserDefinedId();
            }
            description = taskRunDescriptor.getTaskDescriptor().getDescription();
            BatchTaskRunData batchTaskRunData = null;
            try {
                // The repeat-until time comes through a chain of calls. If any step throws, for
                // example a NullPointerException on a null link, the catch rebuilds the entry with
                // repeat-until 0 instead of skipping the task.
                batchTaskRunData = new BatchTaskRunData
                        (taskRunDescriptor.getId(),
                        workflowName, whatIfScenName,
                        description,
                        taskRunDescriptor.getTime0(),
                        taskRunDescriptor.getScheduledDispatchTime(),
                        taskRunDescriptor.getTaskDescriptor().getTaskProperties().getRepeatUntilTime().getTime());
            }
            catch (Exception e){
                batchTaskRunData = new BatchTaskRunData
                        (taskRunDescriptor.getId(),
                        workflowName, whatIfScenName,
                        description,
                        taskRunDescriptor.getTime0(),
                        taskRunDescriptor.getScheduledDispatchTime(), 0);
            }
            if (batchTaskRunData != null) {
                batchTaskRunDataList.add(batchTaskRunData);
            }
        }
        // The list is converted to an array to match what loadRunningTasks indexes row by row.
        return batchTaskRunDataList.toArray(new BatchTaskRunData[batchTaskRunDataList.size()]);
    }

}
