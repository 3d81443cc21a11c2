/*
 * Shows the jobs queued in the local task dispatcher's batch as a read-only table and offers a
 * button that stops that batch. The constructor takes the dispatcher, date format and workflow
 * descriptors from the environment, then init builds the table, fills it once and starts a
 * one-second Swing timer. Each refresh snapshots the batch's job queue and turns each job into a
 * BatchTaskRunData with resolved workflow and scenario names. It then rewrites every row of the
 * table model. close must be called to stop the timer.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.batch.Batch;
import nl.ixvodex.fews.system.batch.BatchTask;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.scheduler.Job;
import nl.ixvodex.fews.system.scheduler.JobQueue;
import nl.ixvodex.util.swing.SortButtonRenderer;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class BatchTasksPanel extends JPanel {
    private FewsEnvironment context;
    LocalTaskDispatcher taskDispatcher;
    private WorkflowDescriptors workflowDescriptors;
    /**
     * Formats all three time columns (T0, dispatch time and repeat-until time) in every refresh.
     */
    private SimpleDateFormat dateFormat = null;
    private Timer refreshTimer;
    private DefaultTableModel runningTasksTableModel;
    private JTable runningTasksJTable;
    private JButton stopButton = new JButton();
    /**
     * The header order here fixes the column indexes 0 to 5 that loadRunningTasks writes to; only
     * the first header is a literal, and the rest come from the language resources.
     */
    private String colNames[]={"T0",
    		SystemMonitorDialog.getLanguage().getString("BatchTasksPanel.DispatchTime"),
    		SystemMonitorDialog.getLanguage().getString("BatchTasksPanel.RepeatUntilTime"),
    		SystemMonitorDialog.getLanguage().getString("BatchTasksPanel.Workflow"),
    		SystemMonitorDialog.getLanguage().getString("BatchTasksPanel.WhatifScenario"),
    		SystemMonitorDialog.getLanguage().getString("BatchTasksPanel.Description")};    

    public BatchTasksPanel(FewsEnvironment context) {
        // Every other field is read from the context, so a null one is rejected before any of them
        // is touched.
        if (context == null) throw new IllegalArgumentException(SystemMonitorDialog.getLanguage().getString("BatchTasksPanel.0"));
        this.context = context;
        taskDispatcher = this.context.getLocalTaskDispatcher();
        // The cast throws ClassCastException if the environment's format is not a
        // SimpleDateFormat.
        this.dateFormat = (SimpleDateFormat) context.getDateFormat();
        this.workflowDescriptors = this.context.getDataStore().getConfig().getDefaultRegionConfig().getWorkflowDescriptors();
        
        // init has to run last, because its first refresh reads the dispatcher, the date format
        // and the workflow descriptors set above.
        init();
    }

    /**
     * init
     */
    private void init() {
        setLayout(new BorderLayout());
        // This creates the table, so it has to run before the scroll pane that wraps it is built.
        initRunningTasks();
        JScrollPane scrollPane = new JScrollPane(runningTasksJTable);
        scrollPane.setBorder(BorderFactory.createEtchedBorder());
        add(scrollPane, BorderLayout.CENTER);

        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.setMinimumSize(new Dimension(100, 100));
        bottomPanel.setPreferredSize(new Dimension(100, 100));
        JPanel stopButtonPanel = new JPanel();
        stopButtonPanel.setMinimumSize(new Dimension(100, 100));
        stopButtonPanel.setPreferredSize(new Dimension(100, 100));
        stopButton.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("BatchTasksPanel.Stop"));
        stopButton.setText(SystemMonitorDialog.getLanguage().getString("BatchTasksPanel.Stop"));
        stopButton.setBounds(new Rectangle(170, 6, 79, 23));
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopBatch();
            }
        });
        stopButtonPanel.add(stopButton, null);
        bottomPanel.add(stopButtonPanel, BorderLayout.EAST);
        add(bottomPanel, BorderLayout.SOUTH);
        // Fills the table straight away instead of leaving it empty until the first timer tick one
        // second later.
        refresh();
        // A Swing timer fires on the event dispatch thread and repeats every 1000 ms until close
        // stops it; ticks that come while the environment is compacting are skipped.
        this.refreshTimer = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (context.isCompacting()) {
                    return;
                }
                refresh();
            }
        });
        this.refreshTimer.start();
    }

    private void refresh() {
        loadRunningTasks();
    }

    public JButton getDefaultButton() {
        return stopButton;
    }

    private void stopBatch() {
        LocalTaskDispatcher localTaskDispatcher = taskDispatcher;

        // Stops whatever batch the dispatcher holds at the time of the click; the panel itself
        // keeps refreshing afterwards.
        Batch batch = localTaskDispatcher.getBatch();
        batch.stop();
    }

    public void close() {
        this.refreshTimer.stop();
    }

    private void initRunningTasks() {
        // Starts with zero rows; loadRunningTasks sets the row count to the number of queued jobs
        // on each refresh.
        this.runningTasksTableModel = new DefaultTableModel(colNames,0);
        this.runningTasksJTable = new JTable();
        this.runningTasksJTable.setModel(this.runningTasksTableModel);
        // Typing while the table has focus runs an incremental search over its cells.
        this.runningTasksJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        SortButtonRenderer renderer = new SortButtonRenderer();
		TableColumnModel tcm = this.runningTasksJTable.getColumnModel();
		// One renderer instance is shared by all column headers.
		for (int i = 0; i < tcm.getColumnCount(); i++) {
			tcm.getColumn(i).setHeaderRenderer(renderer);
		}
		
		// DefaultTableModel cells are editable, so the table is disabled to stop users from
		// changing or selecting rows.
		this.runningTasksJTable.setEnabled(false);
        this.runningTasksJTable.setShowVerticalLines(false);
    }

    private void loadRunningTasks() {
        Batch batch = taskDispatcher.getBatch();
        BatchTaskRunData[] taskRuns = getTasksInBatch(batch);

        // Resizing drops surplus rows or adds empty ones, and the loop below then overwrites every
        // cell, so no row from the previous refresh survives unchanged.
        this.runningTasksTableModel.setRowCount(taskRuns.length);
        for (int i = 0; i < taskRuns.length; i++) {
            Date date = new Date(taskRuns[i].getTime0());
            this.runningTasksTableModel.setValueAt(this.dateFormat.format(date), i, 0);
            date = new Date(taskRuns[i].getDispatchTime());
            this.runningTasksTableModel.setValueAt(this.dateFormat.format(date), i, 1);
            long repeatUntilMillis = taskRuns[i].getRepeatUntilTime();
            // A repeat-until time of 0 or less is shown as an empty cell. For example, the
            // fallback value 0L from getTasksInBatch gives "" in column 2, which also clears a
            // date left in that reused row by an earlier refresh.
            if (repeatUntilMillis > 0) {
                date = new Date(taskRuns[i].getRepeatUntilTime());
                this.runningTasksTableModel.setValueAt(this.dateFormat.format(date),i,2);
            }
            else
                this.runningTasksTableModel.setValueAt("",i,2);
            this.runningTasksTableModel.setValueAt(taskRuns[i].getWorkflowName(),i,3);
            this.runningTasksTableModel.setValueAt(taskRuns[i].getWhatifScenName(),i,4);
            this.runningTasksTableModel.setValueAt(taskRuns[i].getDescription(),i,5);
        }
        this.runningTasksJTable.updateUI();
    }

    private BatchTaskRunData[] getTasksInBatch(Batch batch) {
        JobQueue jobQueue = batch.getJobQueue();
        List temp = new ArrayList();
        // Works on an array snapshot of the queue, so one refresh sees a fixed list of jobs.
        Object[] objects = jobQueue.toArray();
        for (int i = 0; i<objects.length; i++) {
            Job job = (Job)objects[i];
            // Each queued job's task is cast to BatchTask; any other task type throws
            // ClassCastException and aborts the refresh.
            BatchTask batchTask = (BatchTask)job.getTask();
            TaskRun taskRun = batchTask.getTaskRun();
            TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();

            String workflowID = taskRunDescriptor.getTaskDescriptor().getWorkFlowId();
            WorkflowDescriptor workflowDescriptor = this.workflowDescriptors.get(workflowID);
            // A workflow id with no descriptor in the default region config shows as an empty
            // name.
            String workflowName = "";
            if (workflowDescriptor != null)
                workflowName = workflowDescriptor.getName();
            WhatIfScenarioDescriptor scenDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
            String whatifScenName = "";
            // No scenario gives an empty cell; a scenario with an empty name falls back to its id.
            if (scenDescriptor != null) {
                String name = scenDescriptor.getName();
                if (!name.equals(new String("")))
                    whatifScenName = name;
                else
                    whatifScenName = scenDescriptor.getId();
            }

            String description = "";
            TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
            // Jobs whose task properties are null are left out of the table entirely, so the row
            // count can be lower than the queue length.
            if (taskProperties!=null){
                if (taskProperties.getDescription()!=null)
                    description = taskProperties.getDescription();

                BatchTaskRunData taskRunData = null;
                // The repeat-until time is read through a long chain of calls; any exception along
                // it falls back to 0L, which the table shows as an empty cell.
                try {
                    taskRunData = new BatchTaskRunData(taskRunDescriptor.getSystemActivityDescriptor().getId(), workflowName, whatifScenName,
                            description ,taskRunDescriptor.getTime0(), taskRunDescriptor.getDispatchTime(), taskRunDescriptor.getTaskRunProperties().getTaskProperties().getRepeatUntilTime().getTime());
                } catch (Exception e) {
                        taskRunData = new BatchTaskRunData(taskRunDescriptor.getSystemActivityDescriptor().getId(), workflowName, whatifScenName,
                                description,taskRunDescriptor.getTime0(), taskRunDescriptor.getDispatchTime(), 0L);
                }
                if (taskRunData != null) {
                    temp.add(taskRunData);
                }
            }
        }

        // Converts the collected rows to a typed array sized exactly to their count.
        BatchTaskRunData[] taskRuns = new BatchTaskRunData[temp.size()];
        return (BatchTaskRunData[])temp.toArray(taskRuns);
    }
}
