/*
 * Shows a live system-status panel with four read-only tables: task-run counts, master controller
 * states, forecasting shell states, and logged-in user sessions. All four tables are filled from
 * database tables that share the context's data source. Synch events drive the updates: a finished
 * synch of a live-status or sessions activity sets a dirty flag, and a 500 ms timer reloads every
 * table once it sees that flag. A second, two-minute timer is restarted by each synch start or
 * finish; if it ever fires, every table is overwritten with "unknown" values. The constructor
 * starts all of this, and close() stops both timers.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.tables.FewsSessionsData;
import nl.ixvodex.fews.system.data.tables.FewsSessionsTable;
import nl.ixvodex.fews.system.data.tables.LiveFSSAvailabilitiesData;
import nl.ixvodex.fews.system.data.tables.LiveFSSAvailabilitiesTable;
import nl.ixvodex.fews.system.data.tables.LiveMCAvailabilitiesData;
import nl.ixvodex.fews.system.data.tables.LiveMCAvailabilitiesTable;
import nl.ixvodex.fews.system.data.tables.TaskRunsTable;
import nl.ixvodex.fews.system.session.OCSession;
import nl.ixvodex.fews.system.synch.SynchEvent;
import nl.ixvodex.fews.system.synch.SynchListener;
import nl.ixvodex.util.swing.SortButtonRenderer;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class LiveStatusPanel extends JPanel implements SynchListener
{
    private FewsEnvironment context;
    private TaskRunsTable taskRunsTable;
    private TableModel taskRunStatusTableModel;
    private JTable taskRunStatusJTable;
    private LiveMCAvailabilitiesTable mcStatusTable;
    private TableModel mcStatusTableModel;
    private JTable mcStatusJTable;
    private LiveFSSAvailabilitiesTable fssStatusTable;
    private TableModel fssStatusTableModel;
    private JTable fssStatusJTable;
    private FewsSessionsTable fewsSessionsTable;
    private TableModel fewsSessionsTableModel;
    private JTable fewsSessionsJTable;
    private Timer refreshTimer;
    /**
     * Set by synchFinished and cleared by the 500 ms timer; volatile so that the write is seen by
     * the timer's thread, whichever thread delivers the synch event.
     */
    private volatile boolean guiDirty;
    /**
     * Two-minute watchdog: synchStarted, synchFinished and startRefreshing restart it, so it only
     * fires after that long without any of those calls, and then every table shows "unknown".
     */
    private Timer mcStatusTimer;
    /**
     * May be null; it is written into the MC column of the FSS and session rows whose own MC id is
     * "none".
     */
    private String mcId;
    private final DateFormat dateFormat;

    /**
     * The order matters: init() must run before refresh() because refresh writes into the models
     * and tables that init creates, and the timers created in init are started last. A null
     * context is rejected with IllegalArgumentException. A SQL failure during the first refresh
     * escapes as a RuntimeException.
     */
    public LiveStatusPanel(FewsEnvironment context) throws SQLException, DataStoreException
    {
        super();
        if (context == null)
			throw new IllegalArgumentException(
					SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.0"));
        this.context = context;
        this.taskRunsTable = new TaskRunsTable(context.getDataSource());
        this.mcStatusTable = new LiveMCAvailabilitiesTable(context.getDataSource());
        this.fssStatusTable = new LiveFSSAvailabilitiesTable(context.getDataSource());
        this.fewsSessionsTable = new FewsSessionsTable(context.getDataSource());
        this.mcId = getMcId();
        dateFormat = context.getDateFormat();
        init();
        refresh();
        // Without a synch manager no synch events arrive, so guiDirty never becomes true and the
        // running refresh timer never reloads anything.
        if (this.context.getSynchManager() != null)
            this.context.getSynchManager().addSynchListener(this);
        refreshTimer.start();
        mcStatusTimer.start();
    }

    /**
     * Returns null when there is no session manager or when the current session is not an
     * OCSession; otherwise it returns that session's MC id.
     */
    private String getMcId()
    {
        String mcid = null;
        if (context.getSessionManager() == null)
            return null;
        if (context.getSessionManager().getSession() instanceof OCSession)
        {
            OCSession session = (OCSession) context.getSessionManager().getSession();
            mcid = session.getMcId();
        }
        return mcid;
    }

    /**
     * Stacks the four titled, scrolling tables in a 4-row grid in a fixed order: task runs, master
     * controllers, forecasting shells, sessions. It then creates both timers without starting
     * them. Each initX call must come before its JScrollPane line, because it assigns the JTable
     * field that the scroll pane wraps.
     */
    private void init() throws SQLException
    {
        GridLayout gridLayout = new GridLayout(4,1);
        gridLayout.setVgap(5);
        setLayout(gridLayout);

        JPanel taskRunStatusPanel = new JPanel(new BorderLayout());
        JLabel taskRunStatusLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.CurrentTaskRuns"));
        taskRunStatusLabel.setForeground(Color.BLUE);
        taskRunStatusPanel.add(taskRunStatusLabel, BorderLayout.NORTH);
        initTaskRunStatus();
        JScrollPane scrollPane = new JScrollPane(taskRunStatusJTable);
        scrollPane.getViewport().setBackground(Color.WHITE);
        scrollPane.setBorder(BorderFactory.createEtchedBorder());
        taskRunStatusPanel.add(scrollPane, BorderLayout.CENTER);
        add(taskRunStatusPanel);

        JPanel mCStatusPanel = new JPanel(new BorderLayout());
        JLabel mCStatusLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.StatusMasterControllers"));
        mCStatusLabel.setForeground(Color.BLUE);
        mCStatusPanel.add(mCStatusLabel, BorderLayout.NORTH);
        initMCStatus();
        scrollPane = new JScrollPane(mcStatusJTable);
        scrollPane.getViewport().setBackground(Color.WHITE);
        scrollPane.setBorder(BorderFactory.createEtchedBorder());
        mCStatusPanel.add(scrollPane, BorderLayout.CENTER);
        add(mCStatusPanel);

        JPanel fSStatusPanel = new JPanel(new BorderLayout());
        JLabel fSStatusLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.StatusForecastingShells"));
        fSStatusLabel.setForeground(Color.BLUE);
        fSStatusPanel.add(fSStatusLabel, BorderLayout.NORTH);
        initFSStatus();
        scrollPane = new JScrollPane(fssStatusJTable);
        scrollPane.getViewport().setBackground(Color.WHITE);
        scrollPane.setBorder(BorderFactory.createEtchedBorder());
        fSStatusPanel.add(scrollPane, BorderLayout.CENTER);
        add(fSStatusPanel);

        JPanel sessionsPanel = new JPanel(new BorderLayout());
        JLabel sessionsLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.UsersLoggedIn"));
        sessionsLabel.setForeground(Color.BLUE);
        sessionsPanel.add(sessionsLabel, BorderLayout.NORTH);
        initFewsSessions();
        scrollPane = new JScrollPane(fewsSessionsJTable);
        scrollPane.getViewport().setBackground(Color.WHITE);
        scrollPane.setBorder(BorderFactory.createEtchedBorder());
        sessionsPanel.add(scrollPane, BorderLayout.CENTER);
        add(sessionsPanel);


        // Polls every 500 ms rather than refreshing inside the synch callback. Several synch
        // events that arrive within one tick cause a single reload, and the reload runs in the
        // Swing timer's action.
        this.refreshTimer = new Timer(500, new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
					// While the context is compacting, the tick is skipped and the dirty flag is
					// left set, so the reload happens on the first tick after compaction ends.
					if (LiveStatusPanel.this.context.isCompacting())
						return;
					if (!LiveStatusPanel.this.guiDirty)
						return;
					// The flag is cleared before reloading, not after. An event that arrives while
					// refresh() is running sets it again and causes one more reload on the next
					// tick instead of being lost.
					LiveStatusPanel.this.guiDirty = false;
					refresh();
			}
		});

        // 120000 ms is two minutes. The tick does nothing while compacting, but Timer repeats by
        // default, so it tries again two minutes later.
        this.mcStatusTimer = new Timer(120000, new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
                    if (LiveStatusPanel.this.context.isCompacting())
						return;
					setStatusToUnknown();
			}
		});
    }

    /**
     * Reloads in this order: MC, task runs, FSS, sessions. If one query throws, the tables already
     * reloaded keep their new data, the later ones keep their old contents, and the SQLException
     * is rethrown unchecked to the caller (the constructor or the timer action).
     */
    private void refresh()
    {
        try
        {
            refreshMCStatus();
            refreshTaskRunStatus();
            refreshFSStatus();
            refreshFewsSessions();
        }
        catch (SQLException e)
        {
            throw new RuntimeException(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.2"), e);
        }
    }

    /**
     * Overwrites all four tables with "unknown" placeholder values.
     */
    private void setStatusToUnknown()
    {
        setMCStatusToUnknown();
        setTaskRunStatusToUnknown();
        setFSStatusToUnknown();
        setFewsSessionsToUnknown();
    }

    /**
     * Stops only the dirty-flag polling and the synch registration. mcStatusTimer keeps running,
     * so the tables still switch to "unknown" two minutes later; close() is what stops both.
     */
    public void stopRefreshing()
    {
        refreshTimer.stop();
        if (context.getSynchManager() != null)
            context.getSynchManager().removeSynchListener(this);
    }

    /**
     * Does nothing if the refresh timer is already running. The MC id is read again because the
     * session may have changed while refreshing was stopped. Unlike the constructor, the refresh
     * timer is started only when a synch manager exists. The watchdog is restarted in either case,
     * which gives a fresh two-minute window.
     */
    public void startRefreshing()
    {
        if(refreshTimer.isRunning())
            return;
        mcId = getMcId();
        if (context.getSynchManager() != null)
        {
            context.getSynchManager().addSynchListener(this);
            refreshTimer.start();
        }
        this.mcStatusTimer.restart();
    }

    public void close()
    {
        mcStatusTimer.stop();
        stopRefreshing();
    }

    /**
     * Its model is created once with exactly two rows and is never replaced; later updates write
     * into it in place. For that reason, unlike the other tables, this one does not turn off
     * auto-created columns.
     */
    private void initTaskRunStatus()
    {
        String[] columnNames = {
            SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.Status"),
            SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.Count")};
        taskRunStatusTableModel = new DefaultTableModel(columnNames, 2);

        taskRunStatusJTable = new JTable();
        // Typing while the table has focus runs an incremental search over its cells.
        taskRunStatusJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        taskRunStatusJTable.setModel(taskRunStatusTableModel);
        // Set TableHeaderRenderer
        SortButtonRenderer renderer = new SortButtonRenderer();
        TableColumnModel tcm = taskRunStatusJTable.getColumnModel();
        for (int i = 0; i < tcm.getColumnCount(); i++)
        {
            tcm.getColumn(i).setHeaderRenderer(renderer);
        }
        // Disabling the table blocks editing and selection, so the table only displays values.
        taskRunStatusJTable.setEnabled(false);
        taskRunStatusJTable.setShowVerticalLines(false);
   }

    /**
     * Row 0 holds the dispatched-forecast count and row 1 the running-forecast count; each count
     * is converted to a String by concatenating it with "".
     */
    private void refreshTaskRunStatus() throws SQLException
    {
        taskRunStatusTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.3"), 0, 0);
        taskRunStatusTableModel.setValueAt("" + taskRunsTable.countDispatchedForecasts(), 0, 1);
        taskRunStatusTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.4"), 1, 0);
        taskRunStatusTableModel.setValueAt("" + taskRunsTable.countRunningForecasts(), 1, 1);
    }

    /**
     * Keeps the two row labels and puts "unknown" in both count cells.
     */
    private void setTaskRunStatusToUnknown()
    {
        taskRunStatusTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.3"), 0, 0);
        taskRunStatusTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.unknown"), 0, 1);
        taskRunStatusTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.4"), 1, 0);
        taskRunStatusTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.unknown"), 1, 1);
    }

    /**
     * Starts with one empty row. Auto-created columns are turned off so that the later setModel
     * calls with new models keep this table's existing three columns and their header renderers
     * instead of rebuilding them.
     */
    private void initMCStatus()
    {
        String[] columnNames = {SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.MCID"),
                SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.Status"),
                SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.IsFailover")};
        this.mcStatusTableModel = new DefaultTableModel(columnNames, 1);

        this.mcStatusJTable = new JTable();
        this.mcStatusJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        this.mcStatusJTable.setModel(this.mcStatusTableModel);
        // Set TableHeaderRenderer
        SortButtonRenderer renderer = new SortButtonRenderer();
        TableColumnModel tcm = this.mcStatusJTable.getColumnModel();
        for (int i = 0; i < tcm.getColumnCount(); i++)
            tcm.getColumn(i).setHeaderRenderer(renderer);
        this.mcStatusJTable.setAutoCreateColumnsFromModel(false);
        this.mcStatusJTable.setEnabled(false);
        this.mcStatusJTable.setShowVerticalLines(false);
    }

    /**
     * Builds a new model with one row per availability record, so an empty result shows an empty
     * table. Column 1 shows Alive or Down, and the text in column 2 is chosen by isFailover(). The
     * new model works with the existing column model only because both keep the same three columns
     * in the same order.
     */
    private void refreshMCStatus() throws SQLException
    {
        LiveMCAvailabilitiesData[] mcStatus = this.mcStatusTable.getLiveMCAvailabilities();
        String[] columnNames = {SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.MCID"),
                SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.Status"),
                SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.IsFailover")};
        this.mcStatusTableModel = new DefaultTableModel(columnNames, mcStatus.length);

        for (int i = 0; i < mcStatus.length; i++)
        {
            this.mcStatusTableModel.setValueAt(mcStatus[i].getMcId(), i, 0);
            if (mcStatus[i].isAlive())
                this.mcStatusTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.Alive"), i, 1);
            else
                this.mcStatusTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.Down"), i, 1);
            if (mcStatus[i].isFailover())
                this.mcStatusTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.23"), i, 2);
            else
                this.mcStatusTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.24"), i, 2);
        }
        this.mcStatusJTable.setModel(this.mcStatusTableModel);
        // Puts a sort-style renderer on the headers after the model is swapped.
        setSortHeaderRenderers(this.mcStatusJTable);
    }

    /**
     * Shows a single row with "unknown" in all three columns. It does not set header renderers
     * again and relies on the column model kept when the model is swapped.
     */
    private void setMCStatusToUnknown()
    {
        String[] columnNames = {SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.MCID"),
            SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.Status"),
            SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.IsFailover")};
        this.mcStatusTableModel = new DefaultTableModel(columnNames, 1);

        this.mcStatusTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.unknown"), 0, 0);
        this.mcStatusTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.unknown"), 0, 1);
        this.mcStatusTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.unknown"), 0, 2);
        this.mcStatusJTable.setModel(this.mcStatusTableModel);
    }

    /**
     * Same set-up as the MC table, with four columns: MC id, FSS id, status and queue length.
     * Column auto-creation is off here too, so later model swaps keep the existing columns.
     */
    private void initFSStatus()
    {
        String[] columnNames = {SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.MCID"),
                SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.FSSID"),
                SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.Status"),
                SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.QueueLength")};
        this.fssStatusTableModel = new DefaultTableModel(columnNames, 1);

        this.fssStatusJTable = new JTable();
        this.fssStatusJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        this.fssStatusJTable.setModel(this.fssStatusTableModel);
        SortButtonRenderer renderer = new SortButtonRenderer();
        TableColumnModel tcm = this.fssStatusJTable.getColumnModel();
        for (int i = 0; i < tcm.getColumnCount(); i++)
            tcm.getColumn(i).setHeaderRenderer(renderer);
        this.fssStatusJTable.setAutoCreateColumnsFromModel(false);
        this.fssStatusJTable.setEnabled(false);
        this.fssStatusJTable.setShowVerticalLines(false);
    }

    /**
     * One row per live FSS record. A record whose MC id is "none", in any letter case, is shown
     * under this panel's own mcId, which may be null and then leaves the cell empty. For example,
     * a record with MC id "NONE" and FSS id "fs1" is shown as mcId, "fs1", Alive or Down, and its
     * queue length as text.
     */
    private void refreshFSStatus() throws SQLException
    {
        LiveFSSAvailabilitiesData[] fssStatus = this.fssStatusTable.getLiveFSSAvailabilities();
        String[] columnNames = {SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.MCID"),
                SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.FSSID"),
                SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.Status"),
                SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.QueueLength")};
        this.fssStatusTableModel = new DefaultTableModel(columnNames, fssStatus.length);
        for (int i = 0; i < fssStatus.length; i++)
        {
            // This calls equalsIgnoreCase on the record's MC id, so a record with a null MC id
            // throws NullPointerException here.
            if (fssStatus[i].getMcId().equalsIgnoreCase("none"))
                this.fssStatusTableModel.setValueAt(this.mcId, i, 0);
            else
                this.fssStatusTableModel.setValueAt(fssStatus[i].getMcId(), i, 0);
            this.fssStatusTableModel.setValueAt(fssStatus[i].getFssId(), i, 1);
            if (fssStatus[i].isAlive())
                this.fssStatusTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.Alive"), i, 2);
            else
                this.fssStatusTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.Down"), i, 2);
            this.fssStatusTableModel.setValueAt("" + fssStatus[i].getQueueLength(), i, 3);
        }
        this.fssStatusJTable.setModel(this.fssStatusTableModel);
        setSortHeaderRenderers(this.fssStatusJTable);
    }

    /**
     * Shows a single row with "unknown" in all four columns; the column order is the same as in
     * initFSStatus and refreshFSStatus.
     */
    private void setFSStatusToUnknown()
    {
        String[] columnNames = {SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.MCID"),
            SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.FSSID"),
            SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.Status"),
            SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.QueueLength")};
        this.fssStatusTableModel = new DefaultTableModel(columnNames, 1);

        this.fssStatusTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.unknown"), 0, 0);
        this.fssStatusTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.unknown"), 0, 1);
        this.fssStatusTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.unknown"), 0, 2);
        this.fssStatusTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.unknown"), 0, 3);
        this.fssStatusJTable.setModel(this.fssStatusTableModel);
    }

    /**
     * Starts with three empty rows, unlike the one empty row of the other tables. The column names
     * come from getFewsSessionsColumnNames, which keeps the column order the same in the init,
     * refresh and unknown paths.
     */
    private void initFewsSessions()
    {
        String[] columnNames = getFewsSessionsColumnNames();
        this.fewsSessionsTableModel = new DefaultTableModel(columnNames, 3);

        this.fewsSessionsJTable = new JTable();
        this.fewsSessionsJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        this.fewsSessionsJTable.setModel(this.fewsSessionsTableModel);
        SortButtonRenderer renderer = new SortButtonRenderer();
        TableColumnModel tcm = this.fewsSessionsJTable.getColumnModel();
        for (int i = 0; i < tcm.getColumnCount(); i++)
            tcm.getColumn(i).setHeaderRenderer(renderer);
        this.fewsSessionsJTable.setAutoCreateColumnsFromModel(false);
        this.fewsSessionsJTable.setEnabled(false);
        this.fewsSessionsJTable.setShowVerticalLines(false);
    }

    /**
     * One row per logged-in user: MC id (with "none" replaced by this panel's mcId, as for FSS
     * rows), user id, OC address and login time.
     */
    private void refreshFewsSessions() throws SQLException
    {
        FewsSessionsData[] entries = this.fewsSessionsTable.getUsersLoggedIn();
        String[] columnNames = getFewsSessionsColumnNames();

        this.fewsSessionsTableModel = new DefaultTableModel(columnNames, entries.length);
        for (int i = 0; i < entries.length; i++)
        {
            if (entries[i].getSessionMcId().equalsIgnoreCase("none"))
                this.fewsSessionsTableModel.setValueAt(this.mcId, i, 0);
            else
                this.fewsSessionsTableModel.setValueAt(entries[i].getSessionMcId(), i, 0);
            this.fewsSessionsTableModel.setValueAt(entries[i].getUserId(), i, 1);
            this.fewsSessionsTableModel.setValueAt(entries[i].getOcAddress(), i, 2);
            // Long.MIN_VALUE marks a missing login time and is shown as "unknown". Any other value
            // is treated as epoch milliseconds; for example, 60000 becomes a Date one minute after
            // the epoch and is printed with the context's date format.
            if(entries[i].getLogInTime() == Long.MIN_VALUE)
                this.fewsSessionsTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.unknown"), i, 3);
            else
            {
                Date date = new Date(entries[i].getLogInTime());
                this.fewsSessionsTableModel.setValueAt(dateFormat.format(date), i, 3);
            }
        }
        this.fewsSessionsJTable.setModel(this.fewsSessionsTableModel);
        setSortHeaderRenderers(this.fewsSessionsJTable);
    }

    /**
     * Puts one shared renderer on every column header of the table.
     */
    private static void setSortHeaderRenderers(JTable table)
    {
        SortButtonRenderer renderer = new SortButtonRenderer();
        TableColumnModel tcm = table.getColumnModel();
        for (int i = 0; i < tcm.getColumnCount(); i++)
            tcm.getColumn(i).setHeaderRenderer(renderer);
    }

    /**
     * Shows a single row with "unknown" in all four session columns.
     */
    private void setFewsSessionsToUnknown()
    {
        String[] columnNames = getFewsSessionsColumnNames();
        this.fewsSessionsTableModel = new DefaultTableModel(columnNames, 1);

        this.fewsSessionsTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.unknown"), 0, 0);
        this.fewsSessionsTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.unknown"), 0, 1);
        this.fewsSessionsTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.unknown"), 0, 2);
        this.fewsSessionsTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.unknown"), 0, 3);
        this.fewsSessionsJTable.setModel(this.fewsSessionsTableModel);
    }

    /**
     * Returns a new array on every call; its four names in this order define the columns of the
     * sessions table.
     */
    private String[] getFewsSessionsColumnNames()
    {
        return new String[]{SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.MCID"),
                            SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.UserId"),
                            SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.OcAddress"),
                            SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.LoginTime")};
    }

    /**
     * Any synch that starts counts as a sign of life and pushes the "unknown" timeout back by two
     * minutes.
     */
    @Override
    public void synchStarted(SynchEvent synchEvent)
    {
        this.mcStatusTimer.restart();
    }

    @Override
    public void synchProgressed(SynchEvent synchEvent)
    {

    }

    /**
     * A failed synch does not restart the watchdog, so with only failures the tables switch to
     * "unknown" after two minutes.
     */
    @Override
    public void synchFailed(SynchEvent synchEvent)
    {

    }

    /**
     * A null event is ignored. Every other finished synch restarts the watchdog, but only the
     * live-status and sessions activities mark the tables for a reload. The activity ids are
     * compared case-insensitively.
     */
    @Override
    public void synchFinished(SynchEvent synchEvent)
    {
        if (synchEvent == null)
			return;
		this.mcStatusTimer.restart();

		if (synchEvent.getActivityId().equalsIgnoreCase("Activity.In.LiveSystemStatus"))
			this.guiDirty = true;

		if (synchEvent.getActivityId().equalsIgnoreCase("Activity.In.FewsSessions"))
			this.guiDirty = true;
    }
}
