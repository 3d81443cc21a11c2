/*
 * Shows the scheduled tasks for the current session's MC id in a sortable, single-selection table
 * and lets callers suspend, resume, cancel or reschedule them. The constructor checks its input,
 * builds the table, loads it once, registers for synch events and starts a half-second Swing
 * timer. A finished synch that brought in the TASKS table, and each successful task edit, only set
 * the shared volatile guiDirty flag. The timer sees the flag and reloads every row from
 * TasksTable. stopRefreshing and startRefreshing pause and resume both the timer and the synch
 * listener together.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.tables.TaskData;
import nl.ixvodex.fews.system.data.tables.TasksTable;
import nl.ixvodex.fews.system.session.OCSession;
import nl.ixvodex.fews.system.synch.SynchEvent;
import nl.ixvodex.fews.system.synch.SynchListener;
import nl.ixvodex.util.swing.SortButtonRenderer;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class ScheduledTasksPanel extends JPanel implements SynchListener
{
	private FewsEnvironment context;
	private TasksTable tasksTable;
	private SystemMonitorTableModel scheduledTasksTableModel;
	private JTable scheduledTasksJTable;
	private Timer refreshTimer;
	/**
	 * Null when the session is not an OCSession; it is passed unchanged to getScheduledTasks and
	 * re-read only in startRefreshing.
	 */
	private String mcId;
	private SimpleDateFormat dateFormat;
	/**
	 * Volatile so that a write from whatever thread calls synchFinished or an edit method is seen
	 * by the timer's listener on the event thread.
	 */
	private volatile boolean guiDirty;

	//don't change the order !
	private String[] columnNames = new String[]{
		SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.TaskID"),
		SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.Description"),
		SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.WorkflowID"),
		SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.MCID"),
		SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.Priority"),
		SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.RepeatTime"),
		SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.NextDueTime"),
		SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.RepeatUntilTime"),
		SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.TaskStatus")
	};

	/**
	 * Throws IllegalArgumentException for a null context or a missing session manager, and passes
	 * on a DataStoreException. A missing synch manager is allowed, but then only the task edits in
	 * this panel mark the view dirty.
	 */
	public ScheduledTasksPanel(FewsEnvironment context) throws DataStoreException
	{
		if (context == null)
		{
			throw new IllegalArgumentException(
				SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.0"));
		}
		if (context.getSessionManager() == null)
		{
			throw new IllegalArgumentException("SessionManager is null !");
		}

		this.context = context;
		// The cast needs the context's date format to be a SimpleDateFormat, otherwise a
		// ClassCastException is thrown.
		this.dateFormat = (SimpleDateFormat) this.context.getDateFormat();
		tasksTable = new TasksTable(this.context.getDataSource());
		mcId = getMcId();

		// init has to run before refresh, because it creates the table model that
		// loadScheduledTasks fills and the timer that is started below.
		init();
		// The first load runs straight away on the calling thread, so the table has content before
		// any synch or timer tick.
		refresh();

		if (this.context.getSynchManager() != null)
		{
			this.context.getSynchManager().addSynchListener(this);
		}
		refreshTimer.start();
	}

	private void init()
	{
		this.setLayout(new BorderLayout());
		//----------------------------------------------------------
		//  SCHEDULED TASKS
		//----------------------------------------------------------
		initScheduledTasks();
		JScrollPane scrollPane = new JScrollPane(scheduledTasksJTable);
		scrollPane.getViewport().setBackground(Color.WHITE);
		scrollPane.setBorder(BorderFactory.createEtchedBorder());

		add(scrollPane, BorderLayout.CENTER);

		// The Swing timer ticks every 500 ms on the event thread and reloads only when dirty.
		// While the context is compacting, the flag stays set, so the reload happens on the first
		// tick after compacting ends. If refresh throws, the flag is set again and the next tick
		// tries again.
		refreshTimer = new Timer(500, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (!guiDirty)
				{
					return;
				}
				if (context.isCompacting())
				{
					return;
				}
				// The flag is cleared before the reload, so a synch that sets it again during
				// refresh causes one more reload on a later tick.
				guiDirty = false;
				try
				{
					refresh();
				}
				catch (RuntimeException ex)
				{
					guiDirty = true;
					throw ex;
				}
			}
		});
	}

	/**
	 * Returns null when there is no session manager or the session is not an OCSession.
	 */
	private String getMcId()
	{
		String mcid = null;
		if (context.getSessionManager() == null)
		{
			return null;
		}
		if (context.getSessionManager().getSession() instanceof OCSession)
		{
			OCSession session = (OCSession) context.getSessionManager().getSession();
			mcid = session.getMcId();
		}

		return mcid;
	}

	/**
	 * Reloads right away on the calling thread, whatever the state of guiDirty, and wraps an
	 * SQLException in a RuntimeException with a localized message.
	 */
	public void refresh()
	{
		try
		{
			loadScheduledTasks();
		}
		catch (SQLException e)
		{
			throw new RuntimeException(
				SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.2"), e);
		}
	}

	/**
	 * guiDirty keeps its value while stopped, so a change marked before the stop is reloaded on
	 * the first tick after startRefreshing.
	 */
	public void stopRefreshing()
	{
		refreshTimer.stop();
		if (context.getSynchManager() != null)
		{
			context.getSynchManager().removeSynchListener(this);
		}
	}

	public void startRefreshing()
	{
		// This guard stops a second call from adding the synch listener twice while the timer
		// already runs.
		if (refreshTimer.isRunning())
		{
			return;
		}
		// The MC id is read again so that a session changed while stopped applies to the next
		// load. No reload happens here unless the view is already dirty.
		mcId = getMcId();
		if (context.getSynchManager() != null)
		{
			context.getSynchManager().addSynchListener(this);
		}
		refreshTimer.start();
	}

	public void close()
	{
		stopRefreshing();
	}

	public void addSelectionListener(ListSelectionListener listener)
	{
		// A null listener is rejected here, but removeSelectionListener has no such check.
		if (listener==null)
		{
			throw new IllegalArgumentException("listener missing");
		}
		scheduledTasksJTable.getSelectionModel().addListSelectionListener(listener);
	}

	public void removeSelectionListener(ListSelectionListener listener)
	{
		scheduledTasksJTable.getSelectionModel().removeListSelectionListener(listener);
	}

	private void initScheduledTasks()
	{
		// The model starts with zero rows, and every load sets the row count to the number of
		// tasks found.
		scheduledTasksTableModel = new SystemMonitorTableModel(columnNames, 0);

		scheduledTasksJTable = new JTable();
		scheduledTasksJTable.setModel(scheduledTasksTableModel);
		scheduledTasksJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		scheduledTasksJTable.setRowSelectionAllowed(true);
		scheduledTasksJTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		SortButtonRenderer renderer = new SortButtonRenderer();
		TableColumnModel tcm = scheduledTasksJTable.getColumnModel();
		for (int i = 0; i < tcm.getColumnCount(); i++)
		{
			TableColumn column = tcm.getColumn(i);
			column.setHeaderRenderer(renderer);
			// Columns 6 and 7 hold Date objects, which are formatted with the context's date
			// format instead of their toString.
			if (i == 6 || i == 7)
				column.setCellRenderer(new DateTableCellRenderer(dateFormat));
		}
		JTableHeader header = scheduledTasksJTable.getTableHeader();
		header.addMouseListener(new HeaderListener(header, renderer));

		scheduledTasksJTable.setShowVerticalLines(false);
	}

	private void loadScheduledTasks() throws SQLException
	{
		// Rows are reused across reloads: the count is set first, then every cell of every row is
		// overwritten by index.
		TaskData[] tasks = tasksTable.getScheduledTasks(mcId);
		scheduledTasksTableModel.setRowCount(tasks.length);

		for (int i = 0; i < tasks.length; i++)
		{
			// Ids are stored as strings because getSelectedTasks casts column 0 back to String to
			// look the task up again.
			scheduledTasksTableModel.setValueAt("" + tasks[i].getTaskId(), i, 0);
			scheduledTasksTableModel.setValueAt(tasks[i].getDescription(), i, 1);
			scheduledTasksTableModel.setValueAt("" + tasks[i].getWorkflowId(), i, 2);
			scheduledTasksTableModel.setValueAt("" + tasks[i].getOwnerMCId(), i, 3);
			scheduledTasksTableModel.setValueAt("" + tasks[i].renderTaskPriority(), i, 4);
			// The repeat time is divided by 60 before the localized minutes label is appended.
			scheduledTasksTableModel.setValueAt("" + tasks[i].getRepeatTime() / 60 + " " + SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.minutes"), i, 5);
			// The next due time is stored as a Date built from the millisecond value, so the
			// column 6 renderer can format it.
			Date nextDueTime = new Date(tasks[i].getNextDueTime());
			scheduledTasksTableModel.setValueAt(nextDueTime, i, 6);
			long repeatUntilMillis = tasks[i].getRepeatUntilTime();
			// A repeat-until of 0 or less clears column 7.
			if (repeatUntilMillis > 0)
			{
				Date repeatUntilTime = new Date(repeatUntilMillis);
				scheduledTasksTableModel.setValueAt(repeatUntilTime, i, 7);
			}
			else
			{
				// The null has to be written explicitly, because rows are reused and an old date
				// from a previous load would otherwise stay in the cell.
				scheduledTasksTableModel.setValueAt(null, i, 7);
			}
			scheduledTasksTableModel.setValueAt(tasks[i].renderTaskStatus(), i, 8);
		}
		scheduledTasksJTable.updateUI();
	}

	public TaskData getByTaskId(String taskId) throws SQLException
	{
		return tasksTable.getByTaskID(taskId);
	}


	/**
	 * Each selected row is looked up again in the tasks table by the id in column 0, so the
	 * results reflect the store, not the cached cells. The row index is recorded on each result,
	 * and with single selection the array has at most one element.
	 */
	public TaskData[] getSelectedTasks() throws SQLException
	{
		int[] selectedRows = scheduledTasksJTable.getSelectedRows();
		TaskData[] tasks = new TaskData[selectedRows.length];
		for (int i = 0; i < selectedRows.length; i++)
		{
			int selectedRow = selectedRows[i];
			String taskId = (String) scheduledTasksTableModel.getValueAt(selectedRow, 0);
			tasks[i] = tasksTable.getByTaskID(taskId);
			tasks[i].setTableIndex(selectedRow);
		}
		return tasks;
	}

	public void synchStarted(SynchEvent synchEvent)
	{
	}

	public void synchProgressed(SynchEvent synchEvent)
	{
	}

	public void synchFailed(SynchEvent synchEvent)
	{
	}

	public void synchFinished(SynchEvent synchEvent)
	{
		if (synchEvent == null)
		{
			return;
		}
		// Only the TASKS table matters, and any other incoming table leaves the view alone. A null
		// event is ignored.
		Set<String> incomingTables = new HashSet<String>(synchEvent.getIncomingTableNames());
		if (incomingTables.contains("TASKS"))
		{
			guiDirty = true;
		}
	}

	/**
	 * Suspend, resume, next-due-time and cancel all follow the same steps: look up the descriptor
	 * by id, throw a DataStoreException if it is unknown, update the store, then mark the view
	 * dirty so the next timer tick shows the change.
	 */
	public void suspendTask(String taskId) throws DataStoreException
	{
		TaskDescriptors taskDescriptors = context.getDataStore().getRuns().getTaskDescriptors();
		TaskDescriptor taskDescriptor = taskDescriptors.get(taskId);
		if (taskDescriptor == null)
		{
			throw new DataStoreException("Can not suspend task! TaskTreeNode id does not exits: " + taskId);
		}
		tasksTable.setSuspended(taskDescriptor);
		guiDirty = true;
	}

	public void resumeTask(String taskId) throws DataStoreException
	{
		TaskDescriptors taskDescriptors = context.getDataStore().getRuns().getTaskDescriptors();
		TaskDescriptor taskDescriptor = taskDescriptors.get(taskId);
		if (taskDescriptor == null)
		{
			throw new DataStoreException("Can not resume task! TaskTreeNode id does not exits: " + taskId);
		}
		tasksTable.setPending(taskDescriptor);
		guiDirty = true;
	}

	public void setNextDueTime(String taskId,long nextduetime) throws DataStoreException
	{
		TaskDescriptors taskDescriptors = context.getDataStore().getRuns().getTaskDescriptors();
		TaskDescriptor taskDescriptor = taskDescriptors.get(taskId);
		if (taskDescriptor == null)
		{
			throw new DataStoreException("Can not resume task! TaskTreeNode id does not exits: " + taskId);
		}
		tasksTable.setNextDueTime(taskDescriptor,nextduetime);
		guiDirty = true;
	}

	public void cancelTask(String taskId) throws DataStoreException
	{
		TaskDescriptors taskDescriptors = context.getDataStore().getRuns().getTaskDescriptors();
		TaskDescriptor taskDescriptor = taskDescriptors.get(taskId);
		if (taskDescriptor == null)
		{
			throw new DataStoreException("Can not cancel task! TaskTreeNode id does not exits: " + taskId);
		}
		tasksTable.setCancelled(taskDescriptor);
		// The selection is cleared so that no row stays selected for the task that was just
		// cancelled.
		scheduledTasksJTable.clearSelection();
		guiDirty = true;
	}

	/**
	 * A DataStoreException from the update is swallowed here. On success the view is marked dirty.
	 */
	public void setRepeatTime(TaskData selectedTask)
	{
		TaskDescriptors taskDescriptors = context.getDataStore().getRuns().getTaskDescriptors();
		TaskDescriptor taskDescriptor = taskDescriptors.get(selectedTask.getTaskId());
		try
		{
			tasksTable.setRepeatTime(taskDescriptor, selectedTask.getRepeatTime());
			guiDirty = true;
		}
		catch(DataStoreException e)
		{

		}
	}

}
