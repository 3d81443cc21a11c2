/*
 * Shows a live overview in four equal stacked tables: pending and running task run counts for the
 * session's master controller, master controller status, forecasting shell status and logged-in
 * user sessions. The constructor builds the tables, fills them once, registers a change listener
 * on the task run descriptors and starts a 500 ms Swing timer. On each tick the timer refreshes
 * all four tables if the listener has set the shared dirty flag or 10 seconds have passed. Ticks
 * are skipped while the panel is hidden, for SA clients, or while repair and defrag runs. close()
 * stops the timer and removes the listener again.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.mc.LiveMcAvailability;
import nl.ixvodex.fews.common.mc.McStatus;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.LiveMcAvailabilitiesTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.SortButtonRenderer;

import org.apache.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

import static nl.ixvodex.fews.gui.plugin.systemmonitor.SystemMonitorDialog.getLanguage;

public class LiveStatusPanel extends JPanel {
	private static final Logger log = Logger.getLogger(LiveStatusPanel.class);
	private FewsEnvironment context;
	private TableModel taskRunStatusTableModel;
	private JTable taskRunStatusJTable;
	private final MasterControllersTable masterControllersTable;
	private final ForecastingShellsTable forecastingShellsTable;
	private final LiveMcAvailabilitiesTable liveMcAvailabilitiesTable;
	private TableModel mcStatusTableModel;
	private JTable mcStatusJTable;
	private TableModel fssStatusTableModel;
	private JTable fssStatusJTable;
	private Timer refreshTimer;
	/**
	 * Set by the task run change listener and by the ten-second rule, then cleared by the timer
	 * just before it refreshes; volatile so a write made on another thread is seen by the timer's
	 * thread.
	 */
	private volatile boolean guiDirty;
	/**
	 * Starts far in the past, so the first tick that passes the guards sees more than 10 seconds
	 * elapsed and refreshes at once.
	 */
	private long lastRefreshTime = DateUtils.YEAR2000;
	private final DateFormat dateFormat;
	private FewsSessionsTable fewsSessionsTable;
	private TableModel fewsSessionsTableModel;
	private JTable fewsSessionsJTable;

	/**
	 * Throws IllegalArgumentException on a null context. init() must run before refresh(), because
	 * refresh() writes into the tables and models that init() creates. The timer, which init()
	 * also creates, is started only after the first fill and the listener registration.
	 */
	public LiveStatusPanel(FewsEnvironment context) {
		if (context == null)
			throw new IllegalArgumentException(getLanguage().getString("LiveStatusPanel.0"));
		this.context = context;
		this.masterControllersTable = new MasterControllersTable(context.getDataSource(), 0L);
		this.forecastingShellsTable = new ForecastingShellsTable(context.getDataSource());
		this.liveMcAvailabilitiesTable = new LiveMcAvailabilitiesTable(context.getDataSource());
		this.fewsSessionsTable = new FewsSessionsTable(context.getDataSource());
		this.dateFormat = context.getDateFormat();

		init();
		refresh();
		
		// The listener is registered under this panel as owner, which lets close() remove it with
		// removeListeners(this).
		this.context.getDataStore().getRuns().getTaskRunDescriptors().addChangeListener(this, o -> this.guiDirty = true);
		refreshTimer.start();
	}

	private void init() {
		// create layout components
		GridLayout layout = new GridLayout(4,1);
		layout.setVgap(5);
		this.setLayout(layout);
		
		JPanel taskRunStatusPanel = new JPanel(new BorderLayout());
		Messages language = SystemMonitorDialog.getLanguage();
		{
			JLabel label = new JLabel(language.getString("LiveStatusPanel.CurrentTaskRuns"));
			label.setForeground(PredefinedColor.LABEL_FOREGROUND.getColor());
			taskRunStatusPanel.add(label, BorderLayout.NORTH);
		}
				
		initTaskRunStatus();
		JScrollPane scrollPane1 = new JScrollPane(taskRunStatusJTable);
		scrollPane1.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
		scrollPane1.setBorder(BorderFactory.createEtchedBorder());
				
		taskRunStatusPanel.add(scrollPane1, BorderLayout.CENTER);
		this.add(taskRunStatusPanel);
		
		JPanel mcPanel = new JPanel(new BorderLayout());
		{
			JLabel label = new JLabel(language.getString("LiveStatusPanel.StatusMasterControllers"));
			label.setForeground(PredefinedColor.LABEL_FOREGROUND.getColor());		
			mcPanel.add(label, BorderLayout.NORTH);
		}
		
		initMCStatus();
		JScrollPane scrollPane2 = new JScrollPane(mcStatusJTable);
		scrollPane2.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
		scrollPane2.setBorder(BorderFactory.createEtchedBorder());
		mcPanel.add(scrollPane2, BorderLayout.CENTER);
		this.add(mcPanel);
		
		JPanel fssPanel = new JPanel(new BorderLayout());
		{
			JLabel label = new JLabel(language.getString("LiveStatusPanel.StatusForecastingShells"));
			label.setForeground(PredefinedColor.LABEL_FOREGROUND.getColor());		
			fssPanel.add(label, BorderLayout.NORTH);
		}
		
		initFSStatus();
		JScrollPane scrollPane3 = new JScrollPane(fssStatusJTable);
		scrollPane3.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
		scrollPane3.setBorder(BorderFactory.createEtchedBorder());
		fssPanel.add(scrollPane3, BorderLayout.CENTER);
		this.add(fssPanel);
		
		JPanel fewsSessionsPanel = new JPanel(new BorderLayout());
		{
			JLabel label = new JLabel(language.getString("LiveStatusPanel.UsersLoggedIn"));
			label.setForeground(PredefinedColor.LABEL_FOREGROUND.getColor());		
			fewsSessionsPanel .add(label, BorderLayout.NORTH);
		}
		initFewsSessions();		
		JScrollPane scrollPane4 = new JScrollPane(fewsSessionsJTable);
		scrollPane4.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
		scrollPane4.setBorder(BorderFactory.createEtchedBorder());

		fewsSessionsPanel.add(scrollPane4, BorderLayout.CENTER);
		this.add(fewsSessionsPanel);
		
		// The timer is only created here; the constructor starts it and close() stops it. Its
		// listener runs on the Swing event thread.
		refreshTimer = new Timer(500, this::refreshTimerListener);
	}

	/**
	 * Guards run cheapest-first and return before any timing or dirty-flag logic. A hidden panel
	 * therefore neither refreshes nor advances lastRefreshTime.
	 */
	private void refreshTimerListener(ActionEvent actionEvent) {
		if(!this.isShowing())
			return;
		if(context.getClientType() == ClientType.SA)
			return;
		if(context.isRepairAndDefragRunning())
			return; 
		// Example: last refresh at t=0 and a tick at t=10,500 ms gives 10,500 > 10,000, so the
		// flag is forced on. A tick at t=9,800 refreshes only if the listener marked data dirty.
		if (System.currentTimeMillis() - lastRefreshTime > 10000) { // refresh if data has changed or every 10 seconds
			lastRefreshTime = System.currentTimeMillis(); //prevent multiple updates during the refresh
			guiDirty = true;
		}
		if(!guiDirty)
			return;
		// Cleared before refreshing, so a change reported while refresh() runs sets the flag again
		// and is picked up on a later tick rather than lost.
		guiDirty = false;
		refresh();
	}

	/**
	 * Any SQLException from the three database-backed sections aborts the rest of this pass and is
	 * rethrown unchecked. In the constructor it reaches the caller; from a timer tick it leaves
	 * the event handler. A failure in the MC section means the later sections are not updated.
	 */
	private void refresh() {
		try{
			refreshMCStatus();
			refreshTaskRunStatus();
			refreshFSStatus();
			refreshFewsSessions();
		} catch (SQLException e) {
			throw new RuntimeException(getLanguage().getString("LiveStatusPanel.2"), e);
		}
	}

	public void startRefreshing() {
		// empty implementation
	}

	public void close() {
		refreshTimer.stop();
		context.getDataStore().removeListeners(this);
	}

	/**
	 * Builds a table with exactly two rows, which refreshTaskRunStatus() overwrites in place on
	 * every refresh instead of replacing the model.
	 */
	private void initTaskRunStatus() {
		String[] columnNames = new String[] {
				getLanguage().getString("LiveStatusPanel.Status"),
				getLanguage().getString("LiveStatusPanel.Count")
		};
		taskRunStatusTableModel = new DefaultTableModel(columnNames,2);
		taskRunStatusJTable = new JTable();
		JTableUtils.initRowHeight(taskRunStatusJTable);
		DataTipManager.get().register(taskRunStatusJTable);
		taskRunStatusJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		taskRunStatusJTable.setModel(taskRunStatusTableModel);
		SortButtonRenderer renderer = new SortButtonRenderer();
		TableColumnModel columnModel = taskRunStatusJTable.getColumnModel();
		for (int i = 0; i < columnModel.getColumnCount(); i++)
			columnModel.getColumn(i).setHeaderRenderer(renderer);
		// Disabling the table blocks selection and cell editing, so the display-only model is not
		// changed by the user.
		taskRunStatusJTable.setEnabled(false);
		taskRunStatusJTable.setShowVerticalLines(false);
	}

	/**
	 * Counts come from the in-memory data store, not from a database query, and only cover task
	 * runs of the current session's MC id. Row 0 holds the pending count and row 1 the running
	 * count.
	 */
	private void refreshTaskRunStatus() {
		String mcId = context.getSession().getMcId();
		
		TaskRunDescriptors taskRunDescriptors = context.getDataStore().getRuns().getTaskRunDescriptors();
		int pending = taskRunDescriptors.statusCount(mcId, TaskRunStatus.PENDING);
		int running = taskRunDescriptors.statusCount(mcId, TaskRunStatus.RUNNING);
		
		Messages language = getLanguage();
		taskRunStatusTableModel.setValueAt(language.getString("LiveStatusPanel.3"), 0, 0);
		taskRunStatusTableModel.setValueAt(String.valueOf(pending), 0, 1);
		
		taskRunStatusTableModel.setValueAt(language.getString("LiveStatusPanel.4"), 1, 0);
		taskRunStatusTableModel.setValueAt(String.valueOf(running), 1, 1);
	}
	
	private void initMCStatus() {
		Messages language = getLanguage();
		String[] columnNames = new String[] {
				language.getString("LiveStatusPanel.MCID"),
				language.getString("LiveStatusPanel.Status"),
				language.getString("LiveStatusPanel.IsFailover"),
				language.getString("LiveStatusPanel.LastHeartbeat")
		};
		// The single empty row is only a placeholder until refreshMCStatus() installs a model
		// sized to the query result.
		mcStatusTableModel = new DefaultTableModel(columnNames, 1);
		mcStatusJTable = new JTable();
		DataTipManager.get().register(mcStatusJTable);
		mcStatusJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		mcStatusJTable.setModel(mcStatusTableModel);
		final SortButtonRenderer renderer = new SortButtonRenderer();
		final TableColumnModel columnModel = mcStatusJTable.getColumnModel();
		for (int i = 0; i < columnModel.getColumnCount(); i++)
			columnModel.getColumn(i).setHeaderRenderer(renderer);
		mcStatusJTable.setEnabled(false);
		mcStatusJTable.setShowVerticalLines(false);
	}

	/**
	 * Builds a new model on each refresh, with one row per McStatus, and swaps it into the table.
	 * Stale rows for controllers that have gone away therefore disappear, and an empty result
	 * leaves zero rows.
	 */
	private void refreshMCStatus() throws SQLException {
		McStatus[] mcStatusA = masterControllersTable.getMcStatus();
		Messages language = getLanguage();
		String[] columnNames = new String[] {
				language.getString("LiveStatusPanel.MCID"),
				language.getString("LiveStatusPanel.Status"),
				language.getString("LiveStatusPanel.IsFailover"),
				language.getString("LiveStatusPanel.LastHeartbeat")
		};
		mcStatusTableModel = new DefaultTableModel(columnNames, mcStatusA.length);
		for (int i = 0; i < mcStatusA.length; i++) {
			McStatus mcStatus = mcStatusA[i];

			mcStatusTableModel.setValueAt(mcStatus.getMcId(), i, 0);
			if (mcStatus.isAlive())
				mcStatusTableModel.setValueAt(language.getString("LiveStatusPanel.Alive"), i, 1);
			else
				mcStatusTableModel.setValueAt(language.getString("LiveStatusPanel.Down"), i, 1);
			// A failing availability lookup is logged and leaves the failover cell empty for that
			// row only. The heartbeat column and the remaining controllers are still filled.
			try{
				final LiveMcAvailability liveMcAvailability = liveMcAvailabilitiesTable.getMcAvailability(mcStatus.getMcId());
				// A missing availability record is shown the same as a non-failover controller.
				if (liveMcAvailability != null && liveMcAvailability.isFailover())
					mcStatusTableModel.setValueAt(language.getString("LiveStatusPanel.True"), i, 2);
				else
					mcStatusTableModel.setValueAt(language.getString("LiveStatusPanel.False"), i, 2);
			}
			catch (Exception exc){
				log.error(exc.getMessage(), exc);
			}
			mcStatusTableModel.setValueAt(dateFormat.format(mcStatus.getLastHeartbeatTime()), i, 3);
		}
		mcStatusJTable.setModel(mcStatusTableModel);
	}
	/**
	 * Placeholder model with one empty row; refreshFSStatus() replaces it with a model built from
	 * the current forecasting shell status.
	 */
	private void initFSStatus() {
		Messages language = getLanguage();
		String[] columnNames = new String[] {
				language.getString("LiveStatusPanel.MCID"),
				language.getString("LiveStatusPanel.FSSID"),
				language.getString("LiveStatusPanel.Status"),
				language.getString("LiveStatusPanel.QueueLength"),
				language.getString("LiveStatusPanel.LastHeartbeat"),
		};
		fssStatusTableModel = new DefaultTableModel(columnNames, 1);
		fssStatusJTable = new JTable();
		DataTipManager.get().register(fssStatusJTable);
		fssStatusJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		fssStatusJTable.setModel(fssStatusTableModel);
		final SortButtonRenderer renderer = new SortButtonRenderer();
		final TableColumnModel columnModel = fssStatusJTable.getColumnModel();
		for (int i = 0; i < columnModel.getColumnCount(); i++)
			columnModel.getColumn(i).setHeaderRenderer(renderer);
		fssStatusJTable.setEnabled(false);
		fssStatusJTable.setShowVerticalLines(false);
	}

	/**
	 * Rebuilds the model with one row per FssStatus, as refreshMCStatus() does. The MC column,
	 * case-insensitively "none", is replaced by the session's MC id.
	 */
	private void refreshFSStatus() throws SQLException {
		FssStatus[] fssStatusA = forecastingShellsTable.getFssStatus(null);
		Messages language = getLanguage();
		String[] columnNames = new String[] {
				language.getString("LiveStatusPanel.MCID"),
				language.getString("LiveStatusPanel.FSSID"),
				language.getString("LiveStatusPanel.Status"),
				language.getString("LiveStatusPanel.Running"),
				language.getString("LiveStatusPanel.LastHeartbeat"),
		};
		fssStatusTableModel = new DefaultTableModel(columnNames, fssStatusA.length);
		for (int i = 0; i < fssStatusA.length; i++) {
			FssStatus fssStatus = fssStatusA[i];

			// Example: a shell reported with MC id "NONE" while the session's MC is "MC00" is
			// listed under "MC00".
			if (fssStatus.getMcId().equalsIgnoreCase("none"))
				 fssStatusTableModel.setValueAt(context.getSession().getMcId(), i, 0);
			else
				fssStatusTableModel.setValueAt(fssStatus.getMcId(), i, 0);
			fssStatusTableModel.setValueAt(fssStatus.getFssId(), i, 1);
			if (fssStatus.isAlive())
				fssStatusTableModel.setValueAt(language.getString("LiveStatusPanel.Alive"), i, 2);
			else
				fssStatusTableModel.setValueAt(language.getString("LiveStatusPanel.Down"), i, 2);
			// The running-task flag is stored as a Boolean object rather than a localized string,
			// unlike the alive column.
			fssStatusTableModel.setValueAt(fssStatus.isRunningTask(), i, 3);
			fssStatusTableModel.setValueAt(dateFormat.format(fssStatus.getLastHeartbeatTime()), i, 4);
		}
		fssStatusJTable.setModel(fssStatusTableModel);
	}
	
	/**
	 * Three empty placeholder rows until refreshFewsSessions() supplies a model sized to the
	 * logged-in users.
	 */
	private void initFewsSessions() {
		String[] columnNames = getFewsSessionsColumnNames();
		fewsSessionsTableModel = new DefaultTableModel(columnNames, 3);
		fewsSessionsJTable = new JTable();
		DataTipManager.get().register(fewsSessionsJTable);
		fewsSessionsJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		fewsSessionsJTable.setModel(fewsSessionsTableModel);
		final SortButtonRenderer renderer = new SortButtonRenderer();
		final TableColumnModel columnModel = fewsSessionsJTable.getColumnModel();
		for (int i = 0; i < columnModel.getColumnCount(); i++)
			columnModel.getColumn(i).setHeaderRenderer(renderer);
		fewsSessionsJTable.setEnabled(false);
		fewsSessionsJTable.setShowVerticalLines(false);
	}
	
	/**
	 * One row per session returned by getUsersLoggedIn(), rebuilt into a fresh model each time. An
	 * MC id of "none" is shown as the session's own MC id, as in the shell table.
	 */
	private void refreshFewsSessions() throws SQLException {
		FewsSessionsData[] usersA = fewsSessionsTable.getUsersLoggedIn();
		String[] columnNames = getFewsSessionsColumnNames();
		fewsSessionsTableModel = new DefaultTableModel(columnNames, usersA.length);
		for (int i = 0; i < usersA.length; i++) {

			if (usersA[i].getSessionMcId().equalsIgnoreCase("none"))
				fewsSessionsTableModel.setValueAt(context.getSession().getMcId(), i, 0);
			else
				fewsSessionsTableModel.setValueAt(usersA[i].getSessionMcId(), i, 0);
			fewsSessionsTableModel.setValueAt(usersA[i].getUserId(), i, 1);
			fewsSessionsTableModel.setValueAt(usersA[i].getOcAddress(), i, 2);
			// Long.MIN_VALUE marks a login time that is not known; it is shown as the localized
			// "unknown" text instead of being formatted as a date.
			if (usersA[i].getLogInTime() == Long.MIN_VALUE)
				fewsSessionsTableModel.setValueAt(getLanguage().getString("LiveStatusPanel.unknown"), i, 3);
			else{
				java.util.Date dt = new Date(usersA[i].getLogInTime());			
				fewsSessionsTableModel.setValueAt(dateFormat.format(dt), i, 3);		
			}
			// The last request time fills the column headed LastHeartbeat.
			fewsSessionsTableModel.setValueAt(dateFormat.format(usersA[i].getLastRequestTime()), i, 4);
			}
			fewsSessionsJTable.setModel(fewsSessionsTableModel);		
	}

	/**
	 * Shared by initFewsSessions() and refreshFewsSessions(), so the placeholder and refreshed
	 * models carry the same five headers in the same order.
	 */
	private static String[] getFewsSessionsColumnNames() {
		Messages language = getLanguage();
		return new String[] {
				language.getString("LiveStatusPanel.MCID"),
				language.getString("LiveStatusPanel.UserId"),
				language.getString("LiveStatusPanel.OcAddress"),
				language.getString("LiveStatusPanel.LoginTime"),
				language.getString("LiveStatusPanel.LastHeartbeat")
		};
	}
}
