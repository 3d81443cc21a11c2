/*
 * Shows a live status view as four stacked tables: pending and running task-run counts for the
 * session's master controller, master controller heartbeats, forecasting shell states and
 * logged-in user sessions. A Swing timer ticks every 500 ms but only rebuilds the tables when the
 * shared guiDirty flag is set. That flag is set by a task-run change listener, by a context-menu
 * toggle or by a 10-second fallback. Each refresh replaces the table models wholesale from
 * database reads. Row hover records a shared target descriptor that the context-menu actions act
 * on, and callers must call close to stop the timer and detach the listener.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.common.mc.FewsSessionsData;
import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.mc.LiveMcAvailability;
import nl.ixvodex.fews.common.mc.LogTaskRunIdProvider;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.McStatus;
import nl.ixvodex.fews.common.tables.FewsSessionsTableOC;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.LiveMcAvailabilitiesTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.MouseMovedAdapter;
import nl.ixvodex.util.swing.MousePressedAdapter;
import nl.ixvodex.util.swing.SortButtonRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class LiveStatusPanel extends JPanel {

	private static final Logger log = LogManager.getLogger();

	private FewsEnvironment context;

	private TableModel taskRunStatusTableModel;
	private JTable taskRunStatusJTable;

	private final MasterControllersTable masterControllersTable;
	private final ForecastingShellsTable forecastingShellsTable;
	private final FssStatusTable fssStatusTable;
	private final FssGroupsTable fssGroupsTable;
	private final LiveMcAvailabilitiesTable liveMcAvailabilitiesTable;

	private TableModel mcStatusTableModel;
	private JTable mcStatusJTable;

	private DefaultTableModel fssStatusTableModel;
	private JTable fssStatusJTable;

	/**
	 * Descriptor under the mouse in either the MC or the FSS table. Both tables write it on hover
	 * and every context-menu action reads it, so it holds whichever table was hovered last.
	 */
	private LogTaskRunIdProvider mouseLogTaskRunIdProvider = null;

	private FewsSessionsTableOC fewsSessionsTable;

	private final JPopupMenuPlus fssStatusContextMenu = new JPopupMenuPlus();
	private final JPopupMenuPlus mcStatusContextMenu = new JPopupMenuPlus();

	private TableModel fewsSessionsTableModel;
	private JTable fewsSessionsJTable;

	private Timer refreshTimer;
	/**
	 * Starts true so the first tick after the panel becomes visible refreshes. It is set by the
	 * task-run listener and the menu toggles, and the timer clears it atomically with getAndSet.
	 */
	private final AtomicBoolean guiDirty = new AtomicBoolean(true);
	/**
	 * The start value lies far in the past, so the first tick always passes the 10-second check.
	 */
	private long lastRefreshTime = DateUtils.YEAR2000;

	private final DateFormat dateFormat;

	/**
	 * Kept row-aligned with the FSS table: index i describes row i, which tooltips, hover and
	 * double-click rely on. It is rebuilt on each FSS refresh.
	 */
	private FssDescriptor[] fssDescriptors = FssDescriptor.clasz.emptyArray();
	/**
	 * Kept row-aligned with the MC table, one entry per status row. An entry is null when the
	 * controller id has no descriptor.
	 */
	private McDescriptor[] mcDescriptors = McDescriptor.clasz.emptyArray();
	/**
	 * Holds the status of each FSS from the latest refresh, cleared and refilled across all
	 * included master controllers. A missing entry reads as DOWN in the tooltip and in isDown.
	 */
	private final Map<FssDescriptor, FssStatus> statusMap = new HashMap<>();
	private final Map<FssDescriptor, Long> fssHeartBeats = new HashMap<>();

	private JMenuItem showDownFssMenuItem;
	private JMenuItem showFssOtherMCsMenuItem;
	/**
	 * Server clock read during the last FSS refresh. It is the reference point for the 60-second
	 * heartbeat staleness test in isDown.
	 */
	private long currentServerTime = 0;

	/**
	 * Rejects a null context, creates the database table accessors on the context's data source,
	 * builds the UI, then registers the listener and starts the timer. init must run before the
	 * timer is started because it is what creates refreshTimer.
	 */
	public LiveStatusPanel(FewsEnvironment context) {
		if (context == null) {
		    throw new IllegalArgumentException(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.0"));
		}
		this.context = context;
		masterControllersTable = new MasterControllersTable(context.getDataSource());
		forecastingShellsTable = new ForecastingShellsTable(context.getDataSource());
		fssStatusTable = new FssStatusTable(context.getDataSource());
		liveMcAvailabilitiesTable = new LiveMcAvailabilitiesTable(context.getDataSource());
		fssGroupsTable = new FssGroupsTable(context.getDataSource());
		fewsSessionsTable= new FewsSessionsTableOC(context.getDataSource());
		dateFormat = context.getDateFormat();

		init();
		this.context.getDataStore().getRuns().getTaskRunDescriptors().
		addChangeListener(this,object-> {
            guiDirty.set(true);
        });
		refreshTimer.start();
	}

	private void init() {

		// Four equal rows, one per status table, each built as a label above a scrolling table.
		GridLayout layout = new GridLayout(4, 1);
		layout.setVgap(5);
		setLayout(layout);

		JPanel panel = new JPanel(new BorderLayout());
		Messages language = SystemMonitorDialog.getLanguage();
		JLabel label = new JLabel(language.getString("LiveStatusPanel.CurrentTaskRuns"));
		label.setForeground(PredefinedColor.LABEL_FOREGROUND.getColor());
		panel.add(label, BorderLayout.NORTH);
		initTaskRunStatus();
		JScrollPane pane = new JScrollPane(taskRunStatusJTable);
		pane.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
		panel.add(pane, BorderLayout.CENTER);
		add(panel);

		JPanel panel1 = new JPanel(new BorderLayout());
		JLabel label1 = new JLabel(language.getString("LiveStatusPanel.StatusMasterControllers"));
		label1.setForeground(PredefinedColor.LABEL_FOREGROUND.getColor());
		panel1.add(label1, BorderLayout.NORTH);
		initMCStatus();
		JScrollPane pane1 = new JScrollPane(mcStatusJTable);
		pane1.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
		panel1.add(pane1, BorderLayout.CENTER);
		add(panel1);

		JPanel panel2 = new JPanel(new BorderLayout());
		JLabel label2 = new JLabel(language.getString("LiveStatusPanel.StatusForecastingShells"));
		label2.setForeground(PredefinedColor.LABEL_FOREGROUND.getColor());
		panel2.add(label2, BorderLayout.NORTH);
		initFSStatus();
		JScrollPane pane2 = new JScrollPane(fssStatusJTable);
		pane2.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
		panel2.add(pane2, BorderLayout.CENTER);
		add(panel2);

		JPanel panel3 = new JPanel(new BorderLayout());
		JLabel label3 = new JLabel(language.getString("LiveStatusPanel.UsersLoggedIn"));
		label3.setForeground(PredefinedColor.LABEL_FOREGROUND.getColor());
		panel3.add(label3, BorderLayout.NORTH);
		initFewsSessions();
		JScrollPane pane3 = new JScrollPane(fewsSessionsJTable);
		pane3.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
		panel3.add(pane3, BorderLayout.CENTER);
		add(panel3);

		// javax.swing.Timer fires on the event dispatch thread, so refresh and its model swaps run
		// on the same thread as the mouse handlers and tooltips.
		refreshTimer = new Timer(500, this::refreshTimerListener);

	}

	/**
	 * Skips the tick while the panel is hidden, while either context menu is open (so a rebuild
	 * does not move rows under the menu's target), for SA clients and during repair and
	 * defragmentation. Example: with the last forced refresh at time t and no changes, ticks up to
	 * t+10000 do nothing, and the first tick after t+10000 forces a refresh.
	 */
	private void refreshTimerListener(final ActionEvent event) {
		if (!isShowing()) {
		    return;
		}
		if (fssStatusContextMenu.isShowing()) {
		    return;
		}
		if (mcStatusContextMenu.isShowing()) {
		    return;
		}
		if (context.getClientType() == ClientType.SA) {
		    return;
		}
		if (context.isRepairAndDefragRunning() ) {
            return;
        }
		if (System.currentTimeMillis() - lastRefreshTime > 10000) {
			lastRefreshTime = System.currentTimeMillis();
			guiDirty.set(true);
		}

		// getAndSet clears the flag before refreshing, so a change that arrives during the refresh
		// sets it again and triggers another refresh on a later tick.
		if (!guiDirty.getAndSet(false)) {
            return;
        }

		// The wait cursor is reset in finally, so it is restored even when refresh throws.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			refresh();
		}
		finally {
			setCursor(null);
		}
	}

	/**
	 * Against a non-embedded database whose MasterControllers table lacks the entryId column,
	 * nothing is refreshed and the tables keep their previous contents. MC status goes first so
	 * that mcDescriptors is current. Any failure, including SQL errors, is rethrown unchecked with
	 * a localized message and skips the remaining steps.
	 */
	private void refresh() {
        try {
            if (!context.getDataSource().getLocal().isEmbedded()
                    && !context.getDataSource().getLocal().getTableMetaData("MasterControllers").containsColumn("entryId")) {
                return;
            }
            refreshMCStatus();
            refreshTaskRunStatus();
            refreshFSStatus();
            refreshFewsSessions();
        }
        catch (Exception e) {
            throw new RuntimeException(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.2"), e);
        }
	}

	public void startRefreshing() {
        //no code
	}

	/**
	 * Stops polling and removes every data-store listener registered with this panel as owner.
	 * Without this call the timer keeps firing and the listener keeps the panel reachable.
	 */
	public void close() {
		refreshTimer.stop();
		context.getDataStore().removeListeners(this);
	}

	/**
	 * Two fixed rows, pending and running, whose values are filled by refreshTaskRunStatus.
	 * Disabling the table blocks user selection and editing.
	 */
	private void initTaskRunStatus() {
		String[] ss = new String[] {SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.Status"), SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.Count")};
		taskRunStatusTableModel = new DefaultTableModel(ss, 2);
		taskRunStatusJTable = new JTable();
		JTableUtils.initRowHeight(taskRunStatusJTable);
		DataTipManager.get().register(taskRunStatusJTable);
		taskRunStatusJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		taskRunStatusJTable.setModel(taskRunStatusTableModel);
		SortButtonRenderer renderer = new SortButtonRenderer();
		TableColumnModel columnModel = taskRunStatusJTable.getColumnModel();
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			columnModel.getColumn(i).setHeaderRenderer(renderer);
		}
		taskRunStatusJTable.setEnabled(false);
		taskRunStatusJTable.setShowVerticalLines(false);
	}

	/**
	 * Counts come from the in-memory task run descriptors filtered by the session's master
	 * controller id. They are written in place into the same two-row model rather than into a new
	 * one.
	 */
	private void refreshTaskRunStatus() {
		String mcId = context.getSession().getMcId();
		TaskRunDescriptors taskRunDescriptors = context.getDataStore().getRuns().getTaskRunDescriptors();
		int pendingCount = taskRunDescriptors.statusCount(mcId, TaskRunStatus.PENDING);
		int runningCount = taskRunDescriptors.statusCount(mcId, TaskRunStatus.RUNNING);

		Messages language = SystemMonitorDialog.getLanguage();
		taskRunStatusTableModel.setValueAt(language.getString("LiveStatusPanel.3"), 0, 0);
		taskRunStatusTableModel.setValueAt(String.valueOf(pendingCount), 0, 1);

		taskRunStatusTableModel.setValueAt(language.getString("LiveStatusPanel.4"), 1, 0);
		taskRunStatusTableModel.setValueAt(String.valueOf(runningCount), 1, 1);
	}

	private void initMCStatus() {
		Messages language = SystemMonitorDialog.getLanguage();
		String[] ss = new String[] {
				language.getString("LiveStatusPanel.MCID"),
				language.getString("LiveStatusPanel.Status"),
				language.getString("LiveStatusPanel.IsFailover"),
				language.getString("LiveStatusPanel.LastHeartbeat")
		};

		// Placeholder one-row model, which refreshMCStatus replaces with one sized to the actual
		// controller list.
		mcStatusTableModel = new DefaultTableModel(ss, 1);
		mcStatusJTable = new JTable();
		DataTipManager.get().register(mcStatusJTable);
		mcStatusJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		mcStatusJTable.setModel(mcStatusTableModel);
		// Hover picks the row's descriptor as the context-menu target, or null when off any row.
		// Updates freeze while the menu is showing, so the target stays the row the menu was
		// opened on.
		mcStatusJTable.addMouseMotionListener(new MouseMovedAdapter(object -> {
            MouseEvent event = (MouseEvent) object;

            if (mcStatusContextMenu.isShowing()) {
                return;
            }

            int i = mcStatusJTable.rowAtPoint(event.getPoint());

            mouseLogTaskRunIdProvider = i == -1 || mcDescriptors.length == 0 ? null : mcDescriptors[i];
        }));

		// Because the table is disabled, selection is set here on mouse press so that the row
		// under a right-click is highlighted.
		mcStatusJTable.addMouseListener(new MousePressedAdapter(object -> {
            MouseEvent event = (MouseEvent) object;

            if (mcStatusContextMenu.isShowing()) {
                return;
            }

            int i = mcStatusJTable.rowAtPoint(event.getPoint());
            if (i == -1) {
                return;
            }
            mcStatusJTable.setRowSelectionInterval(i, i);
        }));

		SortButtonRenderer renderer = new SortButtonRenderer();
		TableColumnModel columnModel = mcStatusJTable.getColumnModel();
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			columnModel.getColumn(i).setHeaderRenderer(renderer);
		}
		mcStatusJTable.setEnabled(false);
		mcStatusJTable.setShowVerticalLines(false);
	}

	/**
	 * Reads all controller statuses and descriptors, then builds a fresh model with one row per
	 * status. Each row shows the id, alive or down, failover and heartbeat, and mcDescriptors
	 * receives the matching descriptor by id.
	 */
	private void refreshMCStatus() throws Exception {
		McStatus[] mcStatusArray = masterControllersTable.getMcStatus();
		Map<String, McDescriptor> mcDescriptorMap = masterControllersTable.getAll();

		Messages language = SystemMonitorDialog.getLanguage();
		String[] ss = new String[] {
				language.getString("LiveStatusPanel.MCID"),
				language.getString("LiveStatusPanel.Status"),
				language.getString("LiveStatusPanel.IsFailover"),
				language.getString("LiveStatusPanel.LastHeartbeat")
		};
		mcStatusTableModel = new DefaultTableModel(ss, mcStatusArray.length);
		mcDescriptors = new McDescriptor[mcStatusArray.length];

		for (int i = 0; i < mcStatusArray.length; i++) {
			McStatus mcStatus = mcStatusArray[i];
			mcStatusTableModel.setValueAt(mcStatus.getMcId(), i, 0);
			mcStatusTableModel.setValueAt(language.getString(mcStatus.isAlive() ? "LiveStatusPanel.Alive" : "LiveStatusPanel.Down"), i, 1);
			mcDescriptors[i] = mcDescriptorMap.get(mcStatus.getMcId());

			 // A failed availability lookup is logged and leaves the failover cell empty instead
			 // of aborting the whole refresh. A null availability shows as false.
			 try {
				LiveMcAvailability mcAvailability = liveMcAvailabilitiesTable.getMcAvailability(mcStatus.getMcId());
				mcStatusTableModel.setValueAt(language.getString(mcAvailability != null && mcAvailability.isFailover() ? "LiveStatusPanel.True" : "LiveStatusPanel.False"), i, 2);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}	
			mcStatusTableModel.setValueAt(dateFormat.format(mcStatus.getLastHeartbeatTime()), i, 3);
		}

		// Swapping in a new model rather than editing the old one resets the table's columns and
		// selection.
		mcStatusJTable.setModel(mcStatusTableModel);
	}

	private void initFSStatus() {
		Messages language = SystemMonitorDialog.getLanguage();
		String[] ss = new String[] {
				language.getString("LiveStatusPanel.MCID"),
				language.getString("LiveStatusPanel.FSSID"),
				language.getString("LiveStatusPanel.Status"),
				language.getString("LiveStatusPanel.QueueLength"),
				language.getString("LiveStatusPanel.LastHeartbeat")
		};

		// Placeholder model; refreshFSStatus replaces it with a four-column model on every
		// refresh.
		fssStatusTableModel = new DefaultTableModel(ss, 1);
		// The tooltip shows the raw FssStatus of the hovered row. It shows DOWN when the
		// descriptor has no status entry, and nothing for rows beyond the descriptor list.
		fssStatusJTable = new JTable() {
			@Override
			public String getToolTipText(MouseEvent event) {
				int i = fssStatusJTable.rowAtPoint(event.getPoint());
				if (i == -1 || i >= fssDescriptors.length) {
                    return null;
                }
				return statusMap.getOrDefault(fssDescriptors[i], FssStatus.DOWN).toString();
			}
		};
		DataTipManager.get().register(fssStatusJTable);
		fssStatusJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		fssStatusJTable.setModel(fssStatusTableModel);

		fssStatusJTable.addMouseMotionListener(new MouseMovedAdapter(object -> {
            MouseEvent event = (MouseEvent) object;

            if (fssStatusContextMenu.isShowing()) {
                return;
            }

            int i = fssStatusJTable.rowAtPoint(event.getPoint());
            mouseLogTaskRunIdProvider = i == -1 || fssDescriptors.length == 0 ? null : fssDescriptors[i];
        }));

		fssStatusJTable.addMouseListener(new MousePressedAdapter(object -> {
            MouseEvent event = (MouseEvent) object;

            if (fssStatusContextMenu.isShowing()) {
                return;
            }

            int i = fssStatusJTable.rowAtPoint(event.getPoint());
            if (i == -1) {
                return;
            }
            fssStatusJTable.setRowSelectionInterval(i, i);
        }));

		// A double-click selects the row, makes it the target and opens that FSS's home folder.
		// This happens only under the same permission and COMMANDER_EXE conditions that add the
		// matching menu entry.
		fssStatusJTable.addMouseListener(new MouseClickedAdapter(object -> {
            MouseEvent event = (MouseEvent) object;

            if (fssStatusContextMenu.isShowing()) {
                return;
            }

            if (event.getClickCount() != 2) {
                return;
            }

            int i = fssStatusJTable.rowAtPoint(event.getPoint());
            if (i == -1 || i >= fssDescriptors.length) {
                return;
            }
            mouseLogTaskRunIdProvider = fssDescriptors[i];
            fssStatusJTable.setRowSelectionInterval(i, i);

            if (Permissions.getInstance().isConfigured() &&
                Permissions.getInstance().hasPermission("Copy_host_name") &&
                SystemUtils.getenv("COMMANDER_EXE") != null) {
                openRegionHomeInTotalCommander(null);
            }

        }));

		SortButtonRenderer renderer = new SortButtonRenderer();
		TableColumnModel columnModel = fssStatusJTable.getColumnModel();
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			columnModel.getColumn(i).setHeaderRenderer(renderer);
		}

		fssStatusJTable.setEnabled(false);
		fssStatusJTable.setShowVerticalLines(false);

		// Menu entries depend on permissions. Viewing logs is always offered, a remote desktop
		// session only on Windows with Start_RDP_Session, and folder opening and host-name copy
		// only with Copy_host_name.
		fssStatusContextMenu.setTextPrefixedWithNumber(false);
		fssStatusContextMenu.setInvoker(fssStatusJTable);
		fssStatusContextMenu.registerAsContextMenu();
		fssStatusContextMenu.add("View Log...", this::showLogFile);
		if (Permissions.getInstance().isConfigured() &&
            Permissions.getInstance().hasPermission("Start_RDP_Session") &&
            SystemUtils.IS_MS_WINDOWS) {
            fssStatusContextMenu.add("Start RDP session...", this::startRDPSession);
        }

		if (Permissions.getInstance().isConfigured() &&
            Permissions.getInstance().hasPermission("Copy_host_name") &&
            SystemUtils.getenv("COMMANDER_EXE") != null) {
            fssStatusContextMenu.add("Open In Region Home Total Commander (ssh/sftp) (double-click)", this::openRegionHomeInTotalCommander);
        }
		if (Permissions.getInstance().isConfigured() &&
            Permissions.getInstance().hasPermission("Copy_host_name")) {
            fssStatusContextMenu.add("Copy host name to clipboard", this::copyHostName);
        }

		// Unchecked toggle items: selecting one only marks the panel dirty, and their checked
		// state is read during the next FSS refresh.
		showDownFssMenuItem = fssStatusContextMenu.add("Show down FSS.", false, event-> guiDirty.set(true));
		showFssOtherMCsMenuItem = fssStatusContextMenu.add( "Show FSS other MC-s.", false, event-> guiDirty.set(true));


		mcStatusContextMenu.setTextPrefixedWithNumber(false);
		mcStatusContextMenu.setInvoker(mcStatusJTable);
		mcStatusContextMenu.registerAsContextMenu();
		mcStatusContextMenu.add("View Log...", this::showLogFile);
		if (Permissions.getInstance().isConfigured() &&
            Permissions.getInstance().hasPermission("Copy_host_name")) {
            mcStatusContextMenu.add("Copy host name to clipboard", this::copyHostName);
        }
	}

	/**
	 * Passes the target's text form, its log task run id and whether isDown considers it down to
	 * the log viewer. Nothing happens when no row has been hovered.
	 */
	private void showLogFile(final ActionEvent event) {
		if (mouseLogTaskRunIdProvider == null) {
			return;
		}
		ShowLogFileUtils.showLogFile(this, context.getDataSource(), mouseLogTaskRunIdProvider.toString(), mouseLogTaskRunIdProvider.getLogTaskRunId(), isDown(mouseLogTaskRunIdProvider));
	}

	/**
	 * Launches the Windows remote desktop client with the /v: host option from the temp directory.
	 * Launch errors are shown in a message dialog.
	 */
	private void startRDPSession(final ActionEvent event) {
		String hostName = getMouseHostName();
		if (hostName == null) {
			return;
		}
		try {
			SystemUtils.exec(new File("mstsc.exe"), new String[]{"/v:"+hostName }, null, SystemUtils.getTempDir());
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Called only from the FSS menu and the FSS double-click. For groups whose name contains
	 * windows, host h1 with index 2 opens the quoted path \\h1\fews\fss\2\. Other groups copy the
	 * host name to the clipboard and open a Secure FTP path ending in \opt\fews\fss\2\.
	 */
	private void openRegionHomeInTotalCommander(final ActionEvent event) {
		FssDescriptor fss = (FssDescriptor)mouseLogTaskRunIdProvider;
		if (fss == null) {
			return;
		}
		String hostName =  fss.getHostName();
		if (hostName == null) {
			return;
		}
		try {
			if  (fss.getGroup().getName().contains("windows")) {
				SystemUtils.exec(new File(SystemUtils.getenv("COMMANDER_EXE")), new String[]{"\"\\\\" + hostName + "\\fews\\fss\\" + fss.getIndexAtHost() + "\\\""}, null, SystemUtils.getTempDir());
			}
			else {
				ClipboardUtils.setText(hostName);
				SystemUtils.exec(new File(SystemUtils.getenv("COMMANDER_EXE")), new String[]{"\"\\\\\\Secure FTP\\" + hostName + "\\opt\\fews\\fss\\" + fss.getIndexAtHost() + "\\\""}, null, SystemUtils.getTempDir());
			}
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	private void copyHostName(ActionEvent event) {
		String hostName = getMouseHostName();
		if (hostName == null) {
			return;
		}
		ClipboardUtils.setText(hostName);
	}

	/**
	 * Only FSS and MC descriptors carry a host name. Any other target, or none, yields null, and
	 * the callers then do nothing.
	 */
	private String getMouseHostName() {
		if (mouseLogTaskRunIdProvider == null) {
			return null;
		}

		if (mouseLogTaskRunIdProvider instanceof FssDescriptor) {
		    return ((FssDescriptor)mouseLogTaskRunIdProvider).getHostName();
        }

		if (mouseLogTaskRunIdProvider instanceof McDescriptor) {
		    return ((McDescriptor)mouseLogTaskRunIdProvider).getHostName();
        }

		return null;
	}

	/**
	 * An FSS counts as down when its status (DOWN when missing) reports isDown, or when its last
	 * heartbeat is more than 60 seconds older than the server time. Example: server time 1,000,000
	 * ms and heartbeat 930,000 ms is 70 seconds old, so down. A missing heartbeat defaults to
	 * Long.MIN_VALUE and is always down. Master controllers are never reported down here.
	 */
	private boolean isDown(LogTaskRunIdProvider logTaskRunIdProvider) {
		if (logTaskRunIdProvider instanceof FssDescriptor) {
			return statusMap.getOrDefault(logTaskRunIdProvider, FssStatus.DOWN).isDown()
				|| fssHeartBeats.getOrDefault(logTaskRunIdProvider, Long.MIN_VALUE) < currentServerTime - 60000L;
		}
		return false;
	}

	private void refreshFSStatus() throws Exception {
		Messages language = SystemMonitorDialog.getLanguage();
		String[] ss = new String[] {
				language.getString("LiveStatusPanel.MCID"),
				language.getString("LiveStatusPanel.FSSID"),
				language.getString("LiveStatusPanel.Status"),
				language.getString("LiveStatusPanel.LastHeartbeat")
		};

		// The selected FSS is remembered by descriptor before the model and array are replaced.
		// That lets the selection be restored on whichever row it lands on after re-sorting.
		FssDescriptor selectedFss = fssStatusTableModel == null || fssStatusJTable.getSelectedRow()==-1 || fssStatusJTable.getSelectedRow() >= fssDescriptors.length ? null: fssDescriptors[fssStatusJTable.getSelectedRow()];
		fssStatusTableModel = new DefaultTableModel(ss, 0);
		statusMap.clear();
		fssHeartBeats.clear();

		ArrayBuilder<FssDescriptor> fssDescriptorsBuilder = FssDescriptor.clasz.newArrayBuilder();
		// With the other-MCs toggle on, rows are appended for every known master controller.
		// Otherwise only the session's controller is used, and it is skipped when it has no
		// descriptor.
		if( showFssOtherMCsMenuItem.isSelected()) {
			Map<String, McDescriptor> mcDescriptorMap = masterControllersTable.getAll();
			CollectionUtils.forEach(mcDescriptorMap.values(), (Consumer<McDescriptor>) mcDescriptor -> addFssForMc(mcDescriptor, fssDescriptorsBuilder));
		}
		else {
			addFssForMc(masterControllersTable.get(context.getSession().getMcId()), fssDescriptorsBuilder);
		}

		// fssDescriptors is replaced only after all rows are appended, which keeps it aligned with
		// the new model's rows.
		fssDescriptors = fssDescriptorsBuilder.build();
		fssStatusJTable.setModel(fssStatusTableModel);
		int i = ObjectArrayUtils.indexOf(fssDescriptors, selectedFss);
		if(i != -1) {
			fssStatusJTable.getSelectionModel().setSelectionInterval(i, i);
		}
	}

	/**
	 * Appends this controller's FSS rows below the rows already in the shared model. The same
	 * descriptors are added to the builder in the same order.
	 */
	private void addFssForMc(McDescriptor mcDescriptor, ArrayBuilder<FssDescriptor> fssDescriptorsBuilder) throws Exception {
		if( mcDescriptor == null ) {
            return;
        }

		FssGroups fssGroups = fssGroupsTable.getFssGroups(mcDescriptor);
		FssDescriptors mcFssDescriptors = forecastingShellsTable.read(fssGroups);
		Map<FssDescriptor, TaskRunDescriptor> runningMap = getRunningMap(mcFssDescriptors, mcDescriptor);

		// With show-down off, only shells that have a status are read and shown. With it on,
		// status is read with a one-year maximum and Predicate.ALL, and every shell of the
		// controller is listed.
		Map<FssDescriptor, FssStatus> map = showDownFssMenuItem.isSelected() ? fssStatusTable.getAll(mcFssDescriptors, TimeUnit.YEAR.getMaximumMillis(), Predicate.ALL) : fssStatusTable.getAll(mcFssDescriptors);
		statusMap.putAll(map);
		fssHeartBeats.putAll(fssStatusTable.getHeartBeats(mcFssDescriptors));
		// Overwritten for each controller, so after a multi-controller refresh it holds the last
		// reading.
		currentServerTime = context.getDataStore().getDataSource().getCurrentServerTime();

		// The row cursor starts after the existing rows. Example: 3 rows from a previous
		// controller plus 2 new ones grows the model to 5 and fills rows 3 and 4.
		AtomicInteger r = new AtomicInteger(fssStatusTableModel.getRowCount());
		int rowCount = showDownFssMenuItem.isSelected() ? mcFssDescriptors.size(): map.size();
		fssStatusTableModel.setRowCount(fssStatusTableModel.getRowCount() + rowCount);
		// Sorted before iterating, so rows and builder entries follow the descriptors' sort order.
		mcFssDescriptors.sort();

		Messages language = SystemMonitorDialog.getLanguage();
		mcFssDescriptors.forEach(object -> {
            FssDescriptor fssDescriptor = (FssDescriptor) object;

            FssStatus missingStatus = showDownFssMenuItem.isSelected() ? FssStatus.DOWN: null;
            // When show-down is off, missingStatus is null, so descriptors without a status are
            // skipped and get neither a row nor a builder entry.
            FssStatus description = statusMap.getOrDefault(fssDescriptor, missingStatus);
            if( description == null ) {
                return;
            }

            fssDescriptorsBuilder.add(fssDescriptor);

            int index = r.getAndIncrement();
            fssStatusTableModel.setValueAt(fssDescriptor.getGroup().getMc(), index, 0);
            fssStatusTableModel.setValueAt(fssDescriptor.getId() +" (" + fssDescriptor.getGroup().getName()+")", index, 1);
            fssStatusTableModel.setValueAt(getStatusText(language, fssDescriptor, description, runningMap), index, 2);

            Long date = fssHeartBeats.get(fssDescriptor);
            fssStatusTableModel.setValueAt(date == null ? "" : dateFormat.format(date), index, 3);
        });
	}

	/**
	 * Maps each shell of this controller to a running task run of the same controller. It checks
	 * partitions 1 through partitionCount (at least 1) and parses each partition's shell id as a
	 * long, using -1 when unparsable. putIfAbsent keeps the first run seen for a shell.
	 */
	private Map<FssDescriptor, TaskRunDescriptor> getRunningMap(FssDescriptors mcFssDescriptors, McDescriptor mcDescriptor) {
		Map<FssDescriptor, TaskRunDescriptor> map = new HashMap<>();
		context.getDataStore().getRuns().getTaskRunDescriptors().forEach(object -> {
            TaskRunDescriptor taskRunDescriptor = (TaskRunDescriptor) object;

            if (taskRunDescriptor.getStatus() != TaskRunStatus.RUNNING) {
                return;
            }
            if (!TextUtils.equals(taskRunDescriptor.getSystemActivityDescriptor().getMcId(), mcDescriptor.getId())) {
                return;
            }
            int partitionCount = Math.max(1, taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
            for (int i = 1; i <= partitionCount; i++) {
                FssDescriptor fssDescriptor = mcFssDescriptors.getById(TextUtils.tryParseLong(taskRunDescriptor.getForecastingShellId(i), -1L));
                if (fssDescriptor == null) {
                    continue;
                }
                map.putIfAbsent(fssDescriptor, taskRunDescriptor);
            }
        });
		return map;
	}

	/**
	 * Exact status constants are tested before the broader predicates, so READY and DOWN get
	 * localized text while other states map to fixed English labels. Anything unmatched falls back
	 * to the status's toString.
	 */
	private String getStatusText(
			Messages language,
			FssDescriptor fssDescriptor,
			FssStatus fssStatus,
			Map<FssDescriptor, TaskRunDescriptor> runningMap) {
		if (fssStatus == FssStatus.READY) {
		    return language.getString("LiveStatusPanel.Ready");
		}
		if (fssStatus == FssStatus.DOWN) {
		    return language.getString("LiveStatusPanel.Down");
		}
		if (fssStatus == FssStatus.SLEEPING_NO_SLOTS_AVAILABLE) {
            return String.format("Sleeping (0 from %d slots free)", fssDescriptor.getHostSlotCount());
        }
		if (fssStatus.isSleeping() || fssStatus == FssStatus.REBOOTING_FSS_TO_SLEEP) {
            return "Sleeping";
        }
		if (fssStatus.isSuspendedAfterError()) {
            return "Suspended after Error";
        }
		if (fssStatus.isReady()) {
            return "Ready";
        }
		if (fssStatus.isInitializing()) {
            return "Initializing";
        }
		// A running shell names its workflow when a running task run is known for it. It falls
		// back to the workflow id when the region config has no such workflow, and to plain
		// Running when no run is known.
		if (fssStatus == FssStatus.RUNNING) {
			TaskRunDescriptor trd = runningMap.get(fssDescriptor);
			if (trd == null) {
                return "Running";
            }
			String workflowId = trd.getTaskDescriptor().getWorkflowId();
			WorkflowDescriptor wfd = context.getRegionConfig().getWorkflowDescriptors().get(workflowId);
			if (wfd == null) {
                return "Running " + workflowId;
            }
			return "Running " + wfd.getName();
		}
		if (fssStatus.isRunCommand() || fssStatus == FssStatus.READ_PENDING_TASK_RUN_ID) {
            return "Pending";
        }
		if (fssStatus.isUploadingIndexFiles()) {
            return "Indexing";
        }
		return fssStatus.toString();
	}

	/**
	 * Placeholder three-row model, replaced on the first refresh.
	 */
	private void initFewsSessions() {
		String[] ss = getFewsSessionsColumnNames();
		fewsSessionsTableModel = new DefaultTableModel(ss, 3);
		fewsSessionsJTable = new JTable();
		DataTipManager.get().register(fewsSessionsJTable);
		fewsSessionsJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		fewsSessionsJTable.setModel(fewsSessionsTableModel);

		SortButtonRenderer renderer = new SortButtonRenderer();
		TableColumnModel columnModel = fewsSessionsJTable.getColumnModel();
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			columnModel.getColumn(i).setHeaderRenderer(renderer);
		}
		fewsSessionsJTable.setEnabled(false);
		fewsSessionsJTable.setShowVerticalLines(false);
	}

	/**
	 * Builds a fresh model with one row per logged-in session returned by the sessions table.
	 */
	private void refreshFewsSessions() throws SQLException {
		FewsSessionsData[] fewsSessionsDataArray = fewsSessionsTable.getUsersLoggedIn();

		String[] ss = getFewsSessionsColumnNames();
		fewsSessionsTableModel = new DefaultTableModel(ss, fewsSessionsDataArray.length);

		for (int i = 0; i < fewsSessionsDataArray.length; i++) {

			// A session MC id of none, compared case-insensitively, is shown as the current
			// session's master controller id.
			if (fewsSessionsDataArray[i].getSessionMcId().equalsIgnoreCase("none")) {
				fewsSessionsTableModel.setValueAt(context.getSession().getMcId(), i, 0);
			}
			else {
				fewsSessionsTableModel.setValueAt(fewsSessionsDataArray[i].getSessionMcId(), i, 0);
			}

			String userString = fewsSessionsDataArray[i].getUserId() + " (" + fewsSessionsDataArray[i].getSessionTypeShortName() + ")";
			fewsSessionsTableModel.setValueAt(userString, i, 1);
			fewsSessionsTableModel.setValueAt(fewsSessionsDataArray[i].getOcAddress(), i, 2);

			// Long.MIN_VALUE marks an unknown login time, which is shown as a localized word
			// instead of being formatted as a date.
			if (fewsSessionsDataArray[i].getLogInTime() == Long.MIN_VALUE) {
			    fewsSessionsTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.unknown"), i, 3);
			}
			else {
			    Date logIntime = new Date(fewsSessionsDataArray[i].getLogInTime());
                fewsSessionsTableModel.setValueAt(dateFormat.format(logIntime), i, 3);
            }

			long lastHeartbeatTime = fewsSessionsDataArray[i].getLastRequestTime();
			fewsSessionsTableModel.setValueAt(dateFormat.format(lastHeartbeatTime), i, 4);
		}

		fewsSessionsJTable.setModel(fewsSessionsTableModel);
	}

	/**
	 * Shared by init and refresh so that both models use the same five localized headers.
	 */
	private static String[] getFewsSessionsColumnNames() {
		Messages language = SystemMonitorDialog.getLanguage();
		return new String[] {
				language.getString("LiveStatusPanel.MCID"),
				language.getString("LiveStatusPanel.UserId"),
				language.getString("LiveStatusPanel.OcAddress"),
				language.getString("LiveStatusPanel.LoginTime"),
				language.getString("LiveStatusPanel.LastHeartbeat")
		};
	}

}
