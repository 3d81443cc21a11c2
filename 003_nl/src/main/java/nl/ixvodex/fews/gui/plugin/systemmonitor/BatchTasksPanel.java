/*
 * Shows the task runs held by the local task dispatcher in a read-only table and lets the user
 * stop them. The constructor takes the dispatcher, date format and workflow descriptors from the
 * environment, then builds the table and stop button, fills the table once and starts a one-second
 * Swing timer. On each tick, when the panel is showing and no repair-and-defrag is running,
 * getTasksInBatch turns every TaskRunDescriptor into a BatchTaskRunData with resolved workflow and
 * scenario names, and loadRunningTasks writes these into the six columns. close must be called to
 * stop the timer.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import nl.ixvodex.util.swing.DeprecatedSortButtonRenderer;
import nl.ixvodex.util.swing.MnemonicUtils;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class BatchTasksPanel extends JPanel {
	private FewsEnvironment context;
	LocalTaskDispatcher taskDispatcher;
	private WorkflowDescriptors workflowDescriptors;

	/**
	 * Shared by every refresh to format the T0, dispatch and repeat-until times as display
	 * strings.
	 */
	private SimpleDateFormat dateFormat = null;

	private Timer refreshTimer;

	/** Running tasks table model. */
	private DefaultTableModel runningTasksTableModel;

	/** Running tasks. */
	private JTable runningTasksJTable;

	private JButton stopButton = new JButton();

	/** Column names. */
	private String[] colNames = {"T0",
			Messages.get("BatchTasksPanel.DispatchTime"),
			Messages.get("BatchTasksPanel.RepeatUntilTime"),
			Messages.get("BatchTasksPanel.Workflow"),
			Messages.get("BatchTasksPanel.WhatifScenario"),
			Messages.get("BatchTasksPanel.Description")
	};

	/**
	 * @param context {@link FewsEnvironment}
	 * @throws IllegalArgumentException if context is null
	 */
	public BatchTasksPanel(FewsEnvironment context) {
		// The check must come first because every later line in the constructor dereferences
		// context.
		if (context == null)
			throw new IllegalArgumentException(Messages.get("BatchTasksPanel.0"));
		this.context = context;

		// These three values are read once and cached, so the panel keeps using them for its whole
		// life.
		this.taskDispatcher = this.context.getLocalTaskDispatcher();
		this.dateFormat = context.getDateFormat();
		this.workflowDescriptors = this.context.getRegionConfig().getWorkflowDescriptors();
		// init calls refresh straight away, so the dispatcher, date format and workflow
		// descriptors must already be set here.
		init();
	}


	/** initialize this panel */
	private void init() {
		this.setLayout(new BorderLayout());

		// The table has to exist before it can be wrapped in the scroll pane on the next line.
		initRunningTasks();
		add(new JScrollPane(runningTasksJTable), BorderLayout.CENTER);
		JPanel pPanel = new JPanel(new BorderLayout());
		pPanel.setMinimumSize(new Dimension(100, 100));
		pPanel.setPreferredSize(new Dimension(100, 100));
		JPanel buttonPanel = new JPanel();
		buttonPanel.setMinimumSize(new Dimension(100, 100));
		buttonPanel.setPreferredSize(new Dimension(100, 100));
		MnemonicUtils.setTextAndMnemonic(stopButton, Messages.get("BatchTasksPanel.Stop"));
		stopButton.setBounds(new Rectangle(170, 6, 79, 23));
		// Stop acts on the dispatcher as a whole, ending all running and pending tasks rather than
		// any one row.
		stopButton.addActionListener(event -> stopBatch());
		buttonPanel.add(stopButton, null);
		pPanel.add(buttonPanel, BorderLayout.EAST);
		add(pPanel, BorderLayout.SOUTH);

		// Fills the table at once so the first rows do not wait for the first timer tick.
		refresh();
		// A Swing Timer fires on the event dispatch thread every 1000 ms, so the table model is
		// only changed from that thread.
		refreshTimer = new Timer(1000, this::refreshTimeListener);
		refreshTimer.start();
	}

	private void refreshTimeListener(ActionEvent e) {
		// While hidden, the timer keeps firing but the dispatcher is not queried.
		if (!isShowing())
			return;

		// During repair-and-defrag the refresh is skipped and the table keeps its last rows.
		if (context.isRepairAndDefragRunning()) {
			return;
		}

		refresh();
	}

	private void refresh() {
		loadRunningTasks();
	}

	public JButton getDefaultButton() {
		return stopButton;
	}

	private void stopBatch() {
		taskDispatcher.terminateRunningAndPending();
	}

	/**
	 * Without this call the timer keeps firing every second and keeps a reference to this panel.
	 */
	public void close() {
		refreshTimer.stop();
	}

	/** initialize table model table of running tasks. */
	private void initRunningTasks() {
		// Starts with zero rows; loadRunningTasks sets the row count on every refresh.
		runningTasksTableModel = new DefaultTableModel(colNames, 0);
		runningTasksJTable = new JTable();
		DataTipManager.get().register(runningTasksJTable);
		runningTasksJTable.setModel(runningTasksTableModel);
		runningTasksJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		DeprecatedSortButtonRenderer renderer = new DeprecatedSortButtonRenderer();
		TableColumnModel tcm = runningTasksJTable.getColumnModel();
		for (int i = 0; i < tcm.getColumnCount(); i++)
			tcm.getColumn(i).setHeaderRenderer(renderer);
		// A disabled table cannot be edited or selected by the user, so the cells are
		// display-only.
		runningTasksJTable.setEnabled(false);
		runningTasksJTable.setShowVerticalLines(false);
	}

	/**
	 * Load running tasks in table model.
	 */
	private void loadRunningTasks() {

		// With no dispatcher the table stays as it is, which is empty if nothing was ever loaded.
		if (taskDispatcher == null)
			return;

		BatchTaskRunData[] tasksInBatch = getTasksInBatch(taskDispatcher.getTaskRunDescriptors());
		// setRowCount trims or pads the model to the current task count; with 5 old rows and 3
		// tasks the last 2 rows are dropped and the rest are overwritten cell by cell.
		runningTasksTableModel.setRowCount(tasksInBatch.length);

		for (int row = 0; row < tasksInBatch.length; ++row) {
			BatchTaskRunData btr = tasksInBatch[row];
			runningTasksTableModel.setValueAt(dateFormat.format(btr.getTime0()), row, 0);
			runningTasksTableModel.setValueAt(dateFormat.format(btr.getDispatchTime()), row, 1);
			// A value of 0, the fallback used when the repeat-until time could not be read, leaves
			// the cell empty.
			if (btr.getRepeatUntilTime() > 0L)
				runningTasksTableModel.setValueAt(dateFormat.format(btr.getRepeatUntilTime()), row, 2);
			else
				runningTasksTableModel.setValueAt("", row, 2);
			runningTasksTableModel.setValueAt(btr.getWorkflowName(), row, 3);
			runningTasksTableModel.setValueAt(btr.getWhatifScenName(), row, 4);
			runningTasksTableModel.setValueAt(btr.getDescription(), row, 5);
		}
		runningTasksJTable.updateUI();
	}

	/**
	 * Get list of batch task data from {@link TaskRunDescriptorSelection}.
	 *
	 * @param selection {@link TaskRunDescriptorSelection}
	 * @return list of batch task data
	 */
	private BatchTaskRunData[] getTasksInBatch(TaskRunDescriptorSelection selection) {
		// Rows follow the selection's iteration order, one entry per descriptor.
		List<BatchTaskRunData> batchTaskRunDatas = new ArrayList<>();
		for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
			TaskRunDescriptor taskDescriptor = (TaskRunDescriptor) iterator.next();
			String workflowId = taskDescriptor.getTaskDescriptor().getWorkflowId();
			// An unknown workflow id gives an empty workflow name instead of an error.
			WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workflowId);
			String workflowName = "";
			if (workflowDescriptor != null) {
				workflowName = workflowDescriptor.getName();
			}
			WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
			String whatIfScenarioName = "";
			// The NONE scenario shows as empty; any other scenario shows its name, or its
			// user-defined id when the name is empty.
			if (whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE) {
				String name = whatIfScenarioDescriptor.getName();
				if (!name.equals(new String("")))
					whatIfScenarioName = name;
				else
					whatIfScenarioName = whatIfScenarioDescriptor.getUserDefinedId();
			}
			String description = taskDescriptor.getTaskDescriptor().getDescription();

			BatchTaskRunData batchTaskRunData = null;
			// Any exception while reading the repeat-until time through this chain of calls makes
			// the entry be built again with 0L, so the row is still shown.
			try {
				batchTaskRunData = new BatchTaskRunData(taskDescriptor.getId(),
						workflowName, whatIfScenarioName, description, taskDescriptor.getTime0(),
						taskDescriptor.getScheduledDispatchTime(),
						taskDescriptor.getTaskDescriptor().getTaskProperties().getRepeatUntilTime().getTime());
			} catch (Exception e) {
				batchTaskRunData = new BatchTaskRunData(taskDescriptor.getId(),
						workflowName, whatIfScenarioName, description, taskDescriptor.getTime0(),
						taskDescriptor.getScheduledDispatchTime(), 0L);
			}

			if (batchTaskRunData != null)
				batchTaskRunDatas.add(batchTaskRunData);
		}
		return batchTaskRunDatas.toArray(new BatchTaskRunData[batchTaskRunDatas.size()]);
	}
}
