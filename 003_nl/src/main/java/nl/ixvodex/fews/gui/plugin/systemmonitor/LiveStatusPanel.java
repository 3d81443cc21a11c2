/*
 * Shows a live monitoring view of four tables in nested vertical split panes: pending and running
 * task run counts for the session's master controller, master controller status, forecasting shell
 * (FSS) status and logged-in sessions. A 500 ms Swing timer calls refreshTimerListener, which
 * rebuilds every table only when guiDirty is set. That flag is set by task run descriptor changes,
 * by a 10 second timeout, or by toggling one of the two FSS filter menu items. Mouse handlers
 * store the descriptor under the pointer in mouseLogTaskRunIdProvider, and the context menu
 * actions (view log, RDP, SSH, file manager, copy host name) act on it. The constructor builds the
 * UI and starts the timer, and close stops it.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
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
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.mc.FewsSessionsData;
import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.mc.LiveMcAvailability;
import nl.ixvodex.fews.common.mc.LogTaskRunIdProvider;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.ObsoleteMcStatus;
import nl.ixvodex.fews.common.tables.FewsSessionsTableOC;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.LiveMcAvailabilitiesTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.swing.DeprecatedSortButtonRenderer;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.MouseMovedAdapter;
import nl.ixvodex.util.swing.MousePressedAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * The four tables are read-only views, and each refresh replaces the MC, FSS and session table
 * models wholesale rather than editing them.
 */
public class LiveStatusPanel extends JPanel {
    private static final Logger log = LogManager.getLogger();

    /**
     * Supplies the data sources, session, date format, data store and region config used by every
     * refresh; the constructor rejects null.
     */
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
     * The target of the context menu actions. It holds an FssDescriptor from the FSS table, an
     * McDescriptor from the MC table, or null when the pointer is over no row. It is shared by
     * both tables, so the last table hovered decides what the menu acts on.
     */
    private LogTaskRunIdProvider mouseLogTaskRunIdProvider = null;
    private FewsSessionsTableOC fewsSessionsTable;
    private final JPopupMenuPlus mcStatusContextMenu = new JPopupMenuPlus();
    private TableModel fewsSessionsTableModel;
    private JTable fewsSessionsJTable;
    private Timer refreshTimer;
    private JSplitPane mainSplitPane;
    private JSplitPane topSplitPane;
    private JSplitPane bottomSplitPane;
    private JScrollPane taskRunStatusScrollPane;
    private JScrollPane mcStatusScrollPane;
    private JScrollPane fSStatusScrollPane;
    private JScrollPane fewsSessionsScrollPane;
    /**
     * Divider thickness in pixels for all three split panes.
     */
    private final int dividerSize = 15;
    /**
     * Starts true so the first timer tick that passes the guards refreshes. getAndSet lets a
     * change arriving during a refresh survive until the next tick.
     */
    private final AtomicBoolean guiDirty = new AtomicBoolean(true);
    /**
     * Starts expired so the first eligible tick arms the 10 second timer and forces a refresh.
     */
    private Timeout refreshTimeout = Timeout.EXPIRED;
    private final DateFormat dateFormat;
    /**
     * Parallel to the rows of the FSS table: index i is the descriptor shown in row i, because
     * addFssForMc adds to the builder in the same order it fills rows.
     */
    private FssDescriptor[] fssDescriptors = FssDescriptor.clasz.emptyArray();
    /**
     * Parallel to the rows of the MC table; an entry is null when the master controllers map has
     * no descriptor for that row's id.
     */
    private McDescriptor[] mcDescriptors = McDescriptor.clasz.emptyArray();
    /**
     * The status, heartbeat and progress maps are cleared and refilled together on each FSS
     * refresh, then read by the tooltip, isDown and getStatusText.
     */
    private final Map<FssDescriptor, FssStatus> statusMap = new HashMap<>();
    private final Map<FssDescriptor, Long> fssHeartBeats = new HashMap<>();
    private final Map<FssDescriptor, Integer> fssProgressPercentages = new HashMap<>();
    private JMenuItem showDownFssMenuItem;
    private JMenuItem showFssOtherMCsMenuItem;
    /**
     * Server clock in milliseconds from the last addFssForMc call; isDown measures heartbeat age
     * against it rather than against the local clock.
     */
    private long currentServerTime = 0;
    private JMenuItem rdpContextMenuItem;
    private JMenuItem sshContextMenuItem;
    /**
     * Item visibility is recomputed each time the menu opens, so RDP and SSH appear only when the
     * row last hovered qualifies at that moment.
     */
    private final JPopupMenuPlus fssStatusContextMenu = new JPopupMenuPlus() {
        protected void showAsPopupMenu(int x, int y) {
            rdpContextMenuItem.setVisible(allowRdpForMouse());
            sshContextMenuItem.setVisible(allowSshForMouse());
            super.showAsPopupMenu(x, y);
        }
    };

    /**
     * Creates one table accessor per database table on the context's data source, then builds the
     * UI. init must run before the timer is started, because init creates the timer.
     */
    public LiveStatusPanel(final FewsEnvironment context) throws Exception {
        if (context == null)
            throw new IllegalArgumentException(Messages.get("LiveStatusPanel.0"));

        this.context = context;
        masterControllersTable = new MasterControllersTable(context.getDataSource());
        forecastingShellsTable = new ForecastingShellsTable(context.getDataSource());
        fssStatusTable = new FssStatusTable(context.getDataSource());
        liveMcAvailabilitiesTable = new LiveMcAvailabilitiesTable(context.getDataSource());
        fssGroupsTable = new FssGroupsTable(context.getDataSource());
        fewsSessionsTable = new FewsSessionsTableOC(context.getDataSource());
        dateFormat = context.getDateFormat();
        init();

        final TaskRunDescriptors taskRunDescriptors = this.context.getDataStore().getRuns().getTaskRunDescriptors();
        // A descriptor change only marks the panel dirty, so a burst of changes costs at most one
        // redraw per 500 ms tick. The listener is registered under this panel as its owner.
        taskRunDescriptors.addChangeListener(this, descriptors -> guiDirty.set(true));
        refreshTimer.start();
    }

    /**
     * Each init method creates the scroll pane that initPanel then wraps. initMCStatus must
     * precede initFSStatus, because initFSStatus also sets up the MC context menu with
     * mcStatusJTable as its invoker.
     */
    private void init() throws Exception {

        setLayout(new BorderLayout());
        initSplitPanes();

        // task run status
        initTaskRunStatus();
        JPanel taskRunStatusPanel = initPanel(Messages.get("LiveStatusPanel.CurrentTaskRuns"),
            taskRunStatusScrollPane);

        // mc status
        initMCStatus();
        JPanel mcStatusPanel = initPanel(Messages.get("LiveStatusPanel.StatusMasterControllers"),
            mcStatusScrollPane);

        // fss status
        initFSStatus();
        JPanel fssStatusPanel = initPanel(Messages.get("LiveStatusPanel.StatusForecastingShells"),
            fSStatusScrollPane);

        // fews sessions
        initFewsSessions();
        JPanel fewsSessionsPanel = initPanel(Messages.get("LiveStatusPanel.UsersLoggedIn"), fewsSessionsScrollPane);

        // add panels to split panes
        topSplitPane.add(taskRunStatusPanel, JSplitPane.TOP);
        topSplitPane.add(mcStatusPanel, JSplitPane.BOTTOM);

        bottomSplitPane.add(fssStatusPanel, JSplitPane.TOP);
        bottomSplitPane.add(fewsSessionsPanel, JSplitPane.BOTTOM);

        add(mainSplitPane, BorderLayout.CENTER);
        // The timer is created here but started only at the end of the constructor.
        refreshTimer = new Timer(500, this::refreshTimerListener);
    }

    /**
     * The outer pane's top holds task runs over MC status, and its bottom holds FSS status over
     * sessions, giving four stacked tables.
     */
    private void initSplitPanes() {
        mainSplitPane = initSplitPane();
        topSplitPane = initSplitPane();
        bottomSplitPane = initSplitPane();
        mainSplitPane.add(topSplitPane, JSplitPane.TOP);
        mainSplitPane.add(bottomSplitPane, JSplitPane.BOTTOM);
    }

    /**
     * Resize weight 0.5 shares any extra height evenly between the two sides of each pane.
     */
    private JSplitPane initSplitPane() {
        final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setResizeWeight(0.5);
        splitPane.setDividerSize(dividerSize);
        splitPane.setDividerLocation(0.5);
        splitPane.setBorder(null);
        return splitPane;
    }

    /**
     * Puts a coloured caption above the scroll pane, and gives the viewport the general background
     * so empty space below the rows matches.
     */
    private static JPanel initPanel(final String label, final JScrollPane scrollPane) {
        final JPanel panel = new JPanel(new BorderLayout());
        JLabel jLabel = MnemonicUtils.createLabel(label);
        jLabel.setForeground(PredefinedColor.LABEL_FOREGROUND.getColor());
        panel.add(jLabel, BorderLayout.NORTH);
        scrollPane.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
        panel.add(scrollPane, BorderLayout.CENTER);
        return panel;
    }

    /**
     * The guards run in order and any one skips the tick. Replacing table models while a popup is
     * open would close it, so open popups block updates.
     */
    private void refreshTimerListener(final ActionEvent event) {
        if (!isShowing())
            return;

        // if popup menu of fss forecasting shells is visible do not update so
        // that it does not get closed;
        if (fssStatusContextMenu.isShowing())
            return;

        // if popup menu of mc is visible do not update so that it does not get
        // closed;
        if (mcStatusContextMenu.isShowing())
            return;

        if (context.getClientType().isStandAlone())
            return;

        if (context.isRepairAndDefragRunning())
            return;

        // Forces a refresh at least every 10 seconds. For example, a tick at 0 s arms the timeout
        // and refreshes; later ticks before 10 s refresh only if a change or a menu toggle set
        // guiDirty.
        if (refreshTimeout.isExpired()) {
            refreshTimeout = Timeout.start(10000);
            guiDirty.set(true);
        }
        // The flag is cleared before the refresh, so a change that arrives during the refresh sets
        // it again for the next tick.
        if (!guiDirty.getAndSet(false))
            return;

        // The finally block restores the cursor even when refresh throws.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            refresh();
        } finally {
            setCursor(null);
        }
    }

    /**
     * On a non-embedded local database, the refresh returns silently unless MasterControllers
     * exists and has an entryId column. Any failure in the four refresh steps is rethrown
     * unchecked out of the timer callback.
     */
    private void refresh() {
        try {
            final ExtendedDataSource local = context.getDataSource().getLocal();
            if (!local.isEmbedded()) {
                if (!local.tableExists("MasterControllers"))
                    return;
                if (!local.getTableMetaData("MasterControllers").containsColumn("entryId"))
                    return;
            }
            // The MC refresh runs first; the FSS refresh depends only on the session's MC id and
            // the MasterControllers table, not on this step's results.
            refreshMCStatus();
            refreshTaskRunStatus();
            refreshFSStatus();
            refreshFewsSessions();
        } catch (Exception e) {
            throw new RuntimeException(Messages.get("LiveStatusPanel.2"), e);
        }
    }

    public void startRefreshing() {
    }

    /**
     * Stops the timer and removes the data store listeners registered under this panel.
     */
    public void close() {
        refreshTimer.stop();
        context.getDataStore().removeListeners(this);
    }

    // / -------------- TASK RUN STATUS ---------------- /////

    private void initTaskRunStatus() {
        // create table model
        String[] columnNames = {Messages.get("LiveStatusPanel.Status"), Messages.get("LiveStatusPanel.Count")};
        // Two fixed rows, pending and running, whose cells refreshTaskRunStatus overwrites in
        // place.
        taskRunStatusTableModel = new DefaultTableModel(columnNames, 2);


        // create JTable
        taskRunStatusJTable = new JTable();
        DataTipManager.get().register(taskRunStatusJTable);
        taskRunStatusJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        taskRunStatusJTable.setModel(taskRunStatusTableModel);
        DeprecatedSortButtonRenderer sortButtonRenderer = new DeprecatedSortButtonRenderer();
        // make column sortable
        TableColumnModel cm = taskRunStatusJTable.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            TableColumn col = cm.getColumn(i);
            col.setHeaderRenderer(sortButtonRenderer);
        }
        // disable (read only)
        taskRunStatusJTable.setEnabled(false);
        taskRunStatusJTable.setShowVerticalLines(false);
        taskRunStatusScrollPane = new JScrollPane(taskRunStatusJTable);
    }

    /**
     * Counts pending and running task runs only for the session's master controller id, and writes
     * them as text into the same model.
     */
    private void refreshTaskRunStatus() {
        String selectedMcId = context.getSession().getMcId();
        TaskRunDescriptors taskRunDescriptors = context.getDataStore().getRuns().getTaskRunDescriptors();
        int pendingCount = taskRunDescriptors.statusCount(selectedMcId, TaskRunStatus.PENDING);
        int runningCount = taskRunDescriptors.statusCount(selectedMcId, TaskRunStatus.RUNNING);

        // pending
        taskRunStatusTableModel.setValueAt(Messages.get("LiveStatusPanel.3"), 0, 0);
        taskRunStatusTableModel.setValueAt(String.valueOf(pendingCount), 0, 1);

        // running
        taskRunStatusTableModel.setValueAt(Messages.get("LiveStatusPanel.4"), 1, 0);
        taskRunStatusTableModel.setValueAt(String.valueOf(runningCount), 1, 1);
    }


    // / -------------- MC STATUS ---------------- /////

    private void initMCStatus() {
        // create table model
        String[] columnNames = {
            Messages.get("LiveStatusPanel.MCID"), Messages.get("LiveStatusPanel.Status"),
            Messages.get("LiveStatusPanel.IsFailover"), Messages.get("LiveStatusPanel.LastHeartbeat")};
        // Starts with one empty row; the first refresh replaces this model.
        mcStatusTableModel = new DefaultTableModel(columnNames, 1);

        // create JTable
        mcStatusJTable = new JTable();

        DataTipManager.get().register(mcStatusJTable);
        mcStatusJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        mcStatusJTable.setModel(mcStatusTableModel);
        // Moves over the table retarget the context menu, except while it is open, so the open
        // menu keeps acting on the row it was opened for. The cast requires McDescriptor to
        // implement LogTaskRunIdProvider.
        mcStatusJTable.addMouseMotionListener(new MouseMovedAdapter(eventObject -> {
            MouseEvent event = (MouseEvent) eventObject;
            if (mcStatusContextMenu.isShowing())
                return;

            final int row = mcStatusJTable.rowAtPoint(event.getPoint());
            mouseLogTaskRunIdProvider = row == -1 || mcDescriptors.length == 0 ? null : (LogTaskRunIdProvider) mcDescriptors[row];
        }));
        // A press selects the row under the pointer, so the row a context menu opens on is
        // highlighted even though the table is disabled.
        mcStatusJTable.addMouseListener(new MousePressedAdapter(eventObject -> {
            MouseEvent event = (MouseEvent) eventObject;
            if (mcStatusContextMenu.isShowing())
                return;
            final int row = mcStatusJTable.rowAtPoint(event.getPoint());
            if (row == -1)
                return;

            mcStatusJTable.setRowSelectionInterval(row, row);
        }));
        DeprecatedSortButtonRenderer sortButtonRenderer = new DeprecatedSortButtonRenderer();
        // make column sortable
        TableColumnModel cm = mcStatusJTable.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            TableColumn col = cm.getColumn(i);
            col.setHeaderRenderer(sortButtonRenderer);
        }
        // disable (read only)
        mcStatusJTable.setEnabled(false);
        mcStatusJTable.setShowVerticalLines(false);
        mcStatusScrollPane = new JScrollPane(mcStatusJTable);
    }

    /**
     * Builds a fresh model with one row per MC status and rebuilds mcDescriptors at the same
     * indices. The untyped map from getAll is keyed by MC id.
     */
    private void refreshMCStatus() throws Exception {
        // get current MC Status
        ObsoleteMcStatus[] mcStatusArr = masterControllersTable.getMcStatus();
        Map mcDescriptorMap = masterControllersTable.getAll();
        // create table model
        String[] columnNames = {
            Messages.get("LiveStatusPanel.MCID"), Messages.get("LiveStatusPanel.Status"),
            Messages.get("LiveStatusPanel.IsFailover"), Messages.get("LiveStatusPanel.LastHeartbeat")};

        mcStatusTableModel = new DefaultTableModel(columnNames, mcStatusArr.length);
        this.mcDescriptors = new McDescriptor[mcStatusArr.length];
        // add rows
        for (int i = 0; i < mcStatusArr.length; i++) {
            ObsoleteMcStatus mcStatus = mcStatusArr[i];
            // id
            mcStatusTableModel.setValueAt(mcStatus.getMcId(), i, 0);

            // isAlive
            String aliveStr = (mcStatus.isAlive()) ? Messages.get("LiveStatusPanel.Alive") : Messages.get("LiveStatusPanel.Down");
            mcStatusTableModel.setValueAt(aliveStr, i, 1);

            // The descriptor is looked up by the status's MC id and is null when the map lacks
            // that id, which makes the menu actions do nothing for that row.
            mcDescriptors[i] = (McDescriptor) mcDescriptorMap.get(mcStatus.getMcId());

            // isFailover
            try {
                LiveMcAvailability liveAvailability = liveMcAvailabilitiesTable
                    .getMcAvailability(mcStatus.getMcId());
                // A missing availability record is shown as False.
                String value = liveAvailability != null && liveAvailability.isFailover() ? Messages.get("LiveStatusPanel.True")
                    : Messages.get("LiveStatusPanel.False");
                mcStatusTableModel.setValueAt(value, i, 2);
            } catch (Exception e) {
                log.error(e);
            }

            // last heart beat
            String lastHeartBeat = dateFormat.format(mcStatus.getLastHeartbeatTime());
            mcStatusTableModel.setValueAt(lastHeartBeat, i, 3);
        }
        mcStatusJTable.setModel(mcStatusTableModel);
    }

    private void initFSStatus() {
        // create table model
        String[] columnNames = {
            Messages.get("LiveStatusPanel.MCID")
            , Messages.get("LiveStatusPanel.FSSID"), Messages.get("LiveStatusPanel.Status"), Messages.get("LiveStatusPanel.QueueLength")
            , Messages.get("LiveStatusPanel.LastHeartbeat"), Messages.get("LiveStatusPanel.ProgressPercentage")};

        fssStatusTableModel = new DefaultTableModel(columnNames, 1);

        // create JTable
        fssStatusJTable = new JTable() {
            public String getToolTipText(MouseEvent event) {
                final int row = fssStatusJTable.rowAtPoint(event.getPoint());
                if (row == -1 || row >= fssDescriptors.length)
                    return null;

                return statusMap.getOrDefault(fssDescriptors[row], FssStatus.NO_HEARTBEAT).toString();
            }
        };
        DataTipManager.get().register(fssStatusJTable);
        fssStatusJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        fssStatusJTable.setModel(fssStatusTableModel);
        fssStatusJTable.addMouseMotionListener(new MouseMovedAdapter(eventObject -> {
            MouseEvent event = (MouseEvent) eventObject;
            if (fssStatusContextMenu.isShowing())
                return;

            final int row = fssStatusJTable.rowAtPoint(event.getPoint());
            // Same retargeting as the MC table, but here the target is the FSS descriptor for the
            // hovered row.
            mouseLogTaskRunIdProvider = row == -1 || fssDescriptors.length == 0 ? null : fssDescriptors[row];
        }));
        fssStatusJTable.addMouseListener(new MousePressedAdapter(eventObject -> {
            MouseEvent event = (MouseEvent) eventObject;
            if (fssStatusContextMenu.isShowing())
                return;
            final int row = fssStatusJTable.rowAtPoint(event.getPoint());
            if (row == -1)
                return;
            fssStatusJTable.setRowSelectionInterval(row, row);

        }));
        // A double-click targets and selects the row. It opens the region home in the file manager
        // only when the permission is granted and COMMANDER_EXE is set, the same condition that
        // adds that menu item.
        fssStatusJTable.addMouseListener(new MouseClickedAdapter(eventObject -> {
            MouseEvent event = (MouseEvent) eventObject;
            if (fssStatusContextMenu.isShowing())
                return;
            if (event.getClickCount() != 2)
                return;

            final int row = fssStatusJTable.rowAtPoint(event.getPoint());
            if (row == -1 || row >= fssDescriptors.length)
                return;
            mouseLogTaskRunIdProvider = fssDescriptors[row];

            fssStatusJTable.setRowSelectionInterval(row, row);

            if (Permissions.getInstance().isConfigured() && Permissions.getInstance().hasPermission("Copy_host_name") && (SystemUtils.getenv("COMMANDER_EXE") != null)) {
                openRegionHomeInTotalCommander(null);
            }
        }));
        DeprecatedSortButtonRenderer sortButtonRenderer = new DeprecatedSortButtonRenderer();
        // make column sortable
        TableColumnModel cm = fssStatusJTable.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            TableColumn col = cm.getColumn(i);
            col.setHeaderRenderer(sortButtonRenderer);
        }

        // The FSS menu always has View Log, RDP and SSH items. The file manager and copy host name
        // entries are added only when permissions allow them.
        fssStatusContextMenu.setTextPrefixedWithNumber(false);
        fssStatusContextMenu.setInvoker(fssStatusJTable);
        fssStatusContextMenu.registerAsContextMenu();
        fssStatusContextMenu.add("View Log...", this::showLogFile);
        rdpContextMenuItem = fssStatusContextMenu.add("Start RDP session...", this::startRDPSession);
        sshContextMenuItem = fssStatusContextMenu.add("Start SSH session...", this::startSSHSession);
        if (Permissions.getInstance().isConfigured() && Permissions.getInstance().hasPermission("Copy_host_name") && (SystemUtils.getenv("COMMANDER_EXE") != null)) {
            fssStatusContextMenu.add("Open In Region Home Total Commander", this::openRegionHomeInTotalCommander);
        }
        if (Permissions.getInstance().isConfigured() && Permissions.getInstance().hasPermission("Copy_host_name")) {
            fssStatusContextMenu.add("Copy host name to clipboard", this::copyHostName);
        }
        // Toggling either option only sets guiDirty; the next tick rebuilds the FSS table, and
        // addFssForMc and refreshFSStatus read isSelected then.
        this.showDownFssMenuItem = fssStatusContextMenu.add("Show down FSS.", false, event -> guiDirty.set(true));
        this.showFssOtherMCsMenuItem = fssStatusContextMenu.add("Show FSS other MC-s.", false, event -> guiDirty.set(true));

        // The MC menu offers only the log view and, with permission, copying the host name.
        mcStatusContextMenu.setTextPrefixedWithNumber(false);
        mcStatusContextMenu.setInvoker(mcStatusJTable);
        mcStatusContextMenu.registerAsContextMenu();
        mcStatusContextMenu.add("View Log...", this::showLogFile);
        if (Permissions.getInstance().isConfigured() && Permissions.getInstance().hasPermission("Copy_host_name")) {
            mcStatusContextMenu.add("Copy host name to clipboard", this::copyHostName);
        }

        // disable (read only)
        fssStatusJTable.setEnabled(false);
        fssStatusJTable.setShowVerticalLines(false);
        fSStatusScrollPane = new JScrollPane(fssStatusJTable);
    }


    /**
     * An FSS uses its own log file name, and an MC uses the fixed name. The call also passes the
     * target's text, its log task run id and whether isDown considers it down.
     */
    private void showLogFile(final ActionEvent event) {
        if (mouseLogTaskRunIdProvider == null)
            return;

        String logFile =
            mouseLogTaskRunIdProvider instanceof FssDescriptor
            ? ((FssDescriptor) mouseLogTaskRunIdProvider).getLogFile()
            : "log#.txt";

        ShowLogFileUtils.showLogFile(this, context.getDataSource(), mouseLogTaskRunIdProvider.toString(),
            logFile, mouseLogTaskRunIdProvider.getLogTaskRunId(), isDown(mouseLogTaskRunIdProvider), Long.MAX_VALUE);
    }

    /**
     * Starts mstsc.exe with argument /v:<host> in the temp directory; for host h1 the argument is
     * /v:h1. Launch errors are shown in a dialog.
     */
    private void startRDPSession(final ActionEvent event) {
        final String hostName = getMouseHostName();
        if (hostName == null)
            return;

        try {
            SystemUtils.exec(
                new File("mstsc.exe"),
                new String[]{"/v:" + hostName},
                null,
                SystemUtils.getTempDir());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }

    /**
     * Starts putty with the bare host name as its only argument; launch errors are shown in a
     * dialog.
     */
    private void startSSHSession(final ActionEvent event) {
        final String hostName = getMouseHostName();
        if (hostName == null)
            return;

        try {
            SystemUtils.exec(
                new File("putty"),
                new String[]{hostName},
                null,
                SystemUtils.getTempDir());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }


    /**
     * Casts the target to FssDescriptor, so this method expects the FSS table to be the last one
     * hovered. A home path with a backslash opens a UNC path, for example "\\h\fews\fss\2\" for
     * host h and index 2.
     */
    private void openRegionHomeInTotalCommander(ActionEvent event) {
        final FssDescriptor fssDescriptor = (FssDescriptor) mouseLogTaskRunIdProvider;
        if (fssDescriptor == null)
            return;

        final String hostName = fssDescriptor.getHostName();
        if (hostName == null)
            return;

        try {

            if (fssDescriptor.getFewsHome().contains("\\"))
                SystemUtils.exec(
                    new File(SystemUtils.getenv("COMMANDER_EXE")),
                    new String[]{"\"\\\\" + hostName + "\\fews\\fss\\" + fssDescriptor.getIndexAtHost() + "\\\""},
                    null,
                    SystemUtils.getTempDir());

            else {
                // For a slash-style home, the host name is copied to the clipboard first. The path
                // then goes through the Secure FTP root with slashes turned to backslashes: home
                // /opt/fews and index 2 on host h give "\\\Secure FTP\h\opt\fews\2\".
                ClipboardUtils.setText(hostName);
                SystemUtils.exec(
                    new File(SystemUtils.getenv("COMMANDER_EXE")),
                    new String[]{"\"\\\\\\Secure FTP\\" + hostName + fssDescriptor.getFewsHome().replace('/', '\\') + "\\" + fssDescriptor.getIndexAtHost() + "\\\""},
                    null,
                    SystemUtils.getTempDir());

            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }

    /**
     * Does nothing when no target is set or its type has no host name.
     */
    private void copyHostName(final ActionEvent event) {
        final String hostName = getMouseHostName();
        if (hostName == null)
            return;

        ClipboardUtils.setText(hostName);
    }

    /**
     * Returns the host of an FSS or MC target, and null for no target or any other type.
     */
    private String getMouseHostName() {
        if (mouseLogTaskRunIdProvider == null)
            return null;

        if (mouseLogTaskRunIdProvider instanceof FssDescriptor)
            return ((FssDescriptor) mouseLogTaskRunIdProvider).getHostName();

        if (mouseLogTaskRunIdProvider instanceof McDescriptor)
            return ((McDescriptor) mouseLogTaskRunIdProvider).getHostName();

        return null;
    }

    /**
     * RDP is allowed only on a Windows client, with permission, for an FSS whose host is not
     * "unknown" and whose home path contains a backslash, that is, a Windows-style FSS.
     */
    private boolean allowRdpForMouse() {
        if (mouseLogTaskRunIdProvider == null)
            return false;

        if (!Permissions.getInstance().isConfigured() || !Permissions.getInstance().hasPermission("Start_RDP_Session") ||
            !SystemUtils.IS_MS_WINDOWS)
            return false;

        if (!(mouseLogTaskRunIdProvider instanceof FssDescriptor))
            return false;

        final FssDescriptor fssDescriptor = (FssDescriptor) mouseLogTaskRunIdProvider;
        return !fssDescriptor.getHostName().equals("unknown") && fssDescriptor.getFewsHome().contains("\\");
    }

    /**
     * SSH needs the same checks as RDP plus a PATH containing "PuTTY" (case-sensitive), and it
     * needs a slash in the home path. An FSS with a Windows-style home therefore gets RDP, not
     * SSH.
     */
    private boolean allowSshForMouse() {
        if (mouseLogTaskRunIdProvider == null)
            return false;

        if (!Permissions.getInstance().isConfigured() || !Permissions.getInstance().hasPermission("Start_SSH_Session") ||
            !SystemUtils.IS_MS_WINDOWS)
            return false;

        if (!SystemUtils.getenv("PATH").contains("PuTTY"))
            return false;

        if (!(mouseLogTaskRunIdProvider instanceof FssDescriptor))
            return false;

        final FssDescriptor fssDescriptor = (FssDescriptor) mouseLogTaskRunIdProvider;
        return !fssDescriptor.getHostName().equals("unknown") && fssDescriptor.getFewsHome().contains("/");
    }

    /**
     * An FSS counts as down if its status is down, missing counting as NO_HEARTBEAT, or its
     * heartbeat is older than 60 s. For example, server time 1,000,000 and heartbeat 930,000 give
     * 930,000 < 940,000, so it is down. A missing heartbeat is Long.MIN_VALUE and always counts as
     * down, and MCs never count as down.
     */
    private boolean isDown(final LogTaskRunIdProvider logTaskRunIdProvider) {
        if (logTaskRunIdProvider instanceof FssDescriptor)
            return statusMap.getOrDefault(logTaskRunIdProvider, FssStatus.NO_HEARTBEAT).isDown()
                || fssHeartBeats.getOrDefault(logTaskRunIdProvider, Long.MIN_VALUE) < currentServerTime - 60000;
        else
            return false;
    }

    /**
     * Records which descriptor is selected before the model is replaced, then reselects it at its
     * index in the rebuilt array. The selection is lost if that FSS is no longer listed.
     */
    private void refreshFSStatus() throws Exception {
        // table model
        String[] columnNames = new String[]{
            Messages.get("LiveStatusPanel.MCID"), Messages.get("LiveStatusPanel.FSSID"), Messages.get("LiveStatusPanel.Status"),
            Messages.get("LiveStatusPanel.LastHeartbeat"), Messages.get("LiveStatusPanel.ProgressPercentage")};

        FssDescriptor selectedFssDescriptor = fssStatusTableModel == null || fssStatusJTable.getSelectedRow() == -1
            ? null
            : fssDescriptors[fssStatusJTable.getSelectedRow()];

        // Starts with zero rows; each addFssForMc call appends its rows to this model.
        fssStatusTableModel = new DefaultTableModel(columnNames, 0);

        // populate table with values
        statusMap.clear();
        fssHeartBeats.clear();
        fssProgressPercentages.clear();
        ArrayBuilder<FssDescriptor> builder = FssDescriptor.clasz.newArrayBuilder();

        // With the option on, every master controller's FSSs are listed; otherwise only the
        // session's MC is, and a missing descriptor for it yields an empty table.
        if (showFssOtherMCsMenuItem.isSelected())
            CollectionUtils.forEach(
                masterControllersTable.getAll().values(),
                (Consumer<McDescriptor>) mcDescriptor -> addFssForMc(mcDescriptor, builder));
        else
            addFssForMc(masterControllersTable.get(context.getSession().getMcId()), builder);

        // Built only after all MCs are added, so its order matches the row order across MCs.
        fssDescriptors = builder.build();

        fssStatusJTable.setModel(fssStatusTableModel);
        final int index = ObjectArrayUtils.indexOf(fssDescriptors, selectedFssDescriptor);
        if (index != -1)
            fssStatusJTable.getSelectionModel().setSelectionInterval(index, index);
    }

    /**
     * For one MC, this reads its FSS groups, their descriptors, the running task runs and the
     * status, heartbeat and progress maps, then appends one row per FSS to show. Hiding down FSSs
     * limits heartbeat age to 300000 ms (5 minutes); showing them allows up to a year.
     */
    private void addFssForMc(final McDescriptor mcDescriptor, final ArrayBuilder<FssDescriptor> builder) throws Exception {
        if (mcDescriptor == null)
            return;

        // forecasting shells of selected master controller
        FssGroups fssGroups = fssGroupsTable.getFssGroups(mcDescriptor);
        FssDescriptors tempFssDescriptors = forecastingShellsTable.read(fssGroups);
        Map<FssDescriptor, TaskRunDescriptor> runningMap = getRunningMap(tempFssDescriptors, mcDescriptor);
        long maxHeartBeatAge = showDownFssMenuItem.isSelected() ? TimeUnit.YEAR.getMaximumMillis()
            : 300000L;

        Map<FssDescriptor, FssStatus> tempStatusMap = fssStatusTable.getAll(tempFssDescriptors, maxHeartBeatAge, !showDownFssMenuItem.isSelected());
        statusMap.putAll(tempStatusMap);
        fssHeartBeats.putAll(fssStatusTable.getHeartBeats(tempFssDescriptors));
        fssProgressPercentages.putAll(fssStatusTable.getProgressPercentages(tempFssDescriptors));

        currentServerTime = context.getDataStore().getDataSource().getCurrentServerTime();
        // An AtomicInteger serves as the row counter because the lambda below cannot reassign a
        // local variable; it continues after rows added for earlier MCs.
        AtomicInteger nextRow = new AtomicInteger(fssStatusTableModel.getRowCount());

        // Reserves one row per descriptor when down FSSs are shown, else one per FSS that has a
        // status. This matches the rows filled below only if the status map's keys are among these
        // descriptors.
        final int additionalRows = showDownFssMenuItem.isSelected() ? tempFssDescriptors.size() : tempStatusMap.size();
        fssStatusTableModel.setRowCount(fssStatusTableModel.getRowCount() + additionalRows);
        // Sorting before the loop makes rows appear in descriptor order within each MC.
        tempFssDescriptors.sort();
        tempFssDescriptors.forEach(item -> {
            final FssDescriptor fssDescriptor = (FssDescriptor) item;

            // When down FSSs are shown, an FSS without a status gets NO_HEARTBEAT. Otherwise the
            // null default skips it, so no row and no descriptor are added.
            final FssStatus noHeartBeat = showDownFssMenuItem.isSelected() ? FssStatus.NO_HEARTBEAT : null;
            final FssStatus fssStatus = statusMap.getOrDefault(fssDescriptor, noHeartBeat);
            if (fssStatus == null)
                return;

            builder.add(fssDescriptor);

            final int row = nextRow.getAndIncrement();

            // column 0 = master controller id
            fssStatusTableModel.setValueAt(fssDescriptor.getGroup().getMc(), row, 0);
            // column 1 = fss id (group name region home)
            fssStatusTableModel.setValueAt(fssDescriptor.getId() + " (" + fssDescriptor.getGroup().getName()
                + " " + fssDescriptor.getRegionHome() + ")", row, 1);
            // column 2 = status
            fssStatusTableModel.setValueAt(getStatusText(fssDescriptor, fssStatus, runningMap), row, 2);
            // column 3 = last heart beat
            final Long heartBeat = fssHeartBeats.get(fssDescriptor);
            // An FSS with no heartbeat gets an empty cell; otherwise the millisecond value is
            // formatted with the context's date format.
            fssStatusTableModel.setValueAt(heartBeat == null ? "" : dateFormat.format(heartBeat), row, 3);
            // column 4 = progress percentage
            fssStatusTableModel.setValueAt(fssProgressPercentages.get(fssDescriptor), row, 4);
        });
    }

    /**
     * Maps each FSS of this MC to the first running task run found on it. A non-partitioned run
     * still checks partition 1, because the count is at least 1, while a partitioned run checks
     * each partition's own status.
     */
    private Map<FssDescriptor, TaskRunDescriptor> getRunningMap(final FssDescriptors fssDescriptors, final McDescriptor mcDescriptor) {
        final Map<FssDescriptor, TaskRunDescriptor> map = new HashMap<>();
        final TaskRunDescriptors taskRunDescriptors = context.getDataStore().getRuns().getTaskRunDescriptors();
        taskRunDescriptors.forEach(descriptor -> {
            if (descriptor.getStatus() != TaskRunStatus.RUNNING)
                return;
            if (!TextUtils.equals(descriptor.getSystemActivityDescriptor().getMcId(), mcDescriptor.getId()))
                return;

            final int n = Math.max(1, descriptor.getSystemActivityDescriptor().getPartitionCount());

            for (int i = 1; i <= n; i++) {
                if (descriptor.getSystemActivityDescriptor().isPartitionedRun()
                    && descriptor.getStatus(i) != TaskRunStatus.RUNNING)
                    continue;

                // An unparsable shell id becomes -1, and any id with no matching descriptor is
                // skipped.
                final FssDescriptor fssDescriptor = fssDescriptors.getById(TextUtils.tryParseLong(descriptor.getForecastingShellId(i), -1L));
                if (fssDescriptor == null)
                    continue;

                // putIfAbsent keeps the first run seen for an FSS, so a later run on the same
                // shell does not replace it.
                map.putIfAbsent(fssDescriptor, descriptor);
            }
        });
        return map;
    }

    /**
     * The check order matters: READY and the down states are tested before the broader predicates.
     * For SLEEPING_NO_SLOTS_AVAILABLE with 4 host slots the text is "Sleeping (0 from 4 slots
     * free)", and anything unmatched falls back to the constant's own text.
     */
    private String getStatusText(final FssDescriptor fssDescriptor, final FssStatus fssStatus, final Map<FssDescriptor, TaskRunDescriptor> runningMap) {
        if (fssStatus == FssStatus.READY)
            return Messages.get("LiveStatusPanel.Ready");

        if (fssStatus.isDown())
            return Messages.get("LiveStatusPanel.Down");

        if (fssStatus == FssStatus.SLEEPING_NO_SLOTS_AVAILABLE)
            return String.format("Sleeping (0 from %d slots free)", fssDescriptor.getHostSlotCount());

        if (fssStatus.isSleeping() || fssStatus == FssStatus.REBOOTING_FSS_TO_SLEEP)
            return "Sleeping";

        if (fssStatus.isSuspendedAfterError())
            return "Suspended after Error";

        if (fssStatus.isReady())
            return "Ready";

        if (fssStatus.isInitializing())
            return "Initializing";

        // A running FSS shows the name of its workflow. It shows the raw workflow id when the
        // region config does not know that id, and plain Running when no running task run was
        // mapped to it.
        if (fssStatus == FssStatus.RUNNING) {

            final TaskRunDescriptor taskRunDescriptor = runningMap.get(fssDescriptor);
            if (taskRunDescriptor == null)
                return "Running";

            final String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
            final WorkflowDescriptor workflowDescriptor = context.getRegionConfig().getWorkflowDescriptors().get(workflowId);
            if (workflowDescriptor == null)
                return "Running " + workflowId;

            return "Running " + workflowDescriptor.getName();
        }

        if (fssStatus.isRunCommand() || fssStatus == FssStatus.READ_PENDING_TASK_RUN_ID)
            return "Pending";

        if (fssStatus.isUploadingIndexFiles())
            return "Indexing";

        return fssStatus.toString();
    }

    // / -------------- USERS LOGGED IN ---------------- /////

    private void initFewsSessions() {
        // create table model
        String[] columnNames = getFewsSessionsColumnNames();

        // Starts with three empty rows; the first refresh replaces this model.
        fewsSessionsTableModel = new DefaultTableModel(columnNames, 3);

        // create JTable
        fewsSessionsJTable = new JTable();
        DataTipManager.get().register(fewsSessionsJTable);
        fewsSessionsJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        fewsSessionsJTable.setModel(fewsSessionsTableModel);
        DeprecatedSortButtonRenderer sortButtonRenderer = new DeprecatedSortButtonRenderer();
        // make column sortable
        TableColumnModel cm = fewsSessionsJTable.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            TableColumn col = cm.getColumn(i);
            col.setHeaderRenderer(sortButtonRenderer);
        }
        // disable (read only)
        fewsSessionsJTable.setEnabled(false);
        fewsSessionsJTable.setShowVerticalLines(false);
        fewsSessionsScrollPane = new JScrollPane(fewsSessionsJTable);
    }

    /**
     * Builds one row per logged-in session. The user id is followed by the session type's short
     * name in parentheses, and a login time of Long.MIN_VALUE shows the unknown text instead of a
     * date.
     */
    private void refreshFewsSessions() throws SQLException {
        FewsSessionsData[] fewsSessionsArray = fewsSessionsTable.getUsersLoggedIn();
        // table model
        String[] columnNames = getFewsSessionsColumnNames();

        fewsSessionsTableModel = new DefaultTableModel(columnNames, fewsSessionsArray.length);

        // populate table with values
        for (int i = 0; i < fewsSessionsArray.length; i++) {
            // A session MC id of "none", in any case, is shown as the session's own MC id.
            if (fewsSessionsArray[i].getSessionMcId().equalsIgnoreCase("none"))
                fewsSessionsTableModel.setValueAt(context.getSession().getMcId(), i, 0);
            else
                fewsSessionsTableModel.setValueAt(fewsSessionsArray[i].getSessionMcId(), i, 0);
            // set user id
            String userId = fewsSessionsArray[i].getUserId() + " (" + fewsSessionsArray[i].getSessionTypeShortName()
                + ")";
            fewsSessionsTableModel.setValueAt(userId, i, 1);
            fewsSessionsTableModel.setValueAt(fewsSessionsArray[i].getOcAddress(), i, 2);
            // set log in time
            long actualLogInTime = fewsSessionsArray[i].getLogInTime();
            if (actualLogInTime == Long.MIN_VALUE)
                fewsSessionsTableModel.setValueAt(Messages.get("LiveStatusPanel.unknown"), i, 3);
            else {
                Date logInTime = new Date(actualLogInTime);

                fewsSessionsTableModel.setValueAt(dateFormat.format(logInTime), i, 3);
            }
            // set last active time
            String actualLastRequestTime = dateFormat.format(fewsSessionsArray[i].getLastRequestTime());
            fewsSessionsTableModel.setValueAt(actualLastRequestTime, i, 4);
        }
        fewsSessionsJTable.setModel(fewsSessionsTableModel);
    }

    /**
     * Shared by init and refresh so both models have the same five columns.
     */
    private static String[] getFewsSessionsColumnNames() {
        return new String[]{Messages.get("LiveStatusPanel.MCID"), Messages.get("LiveStatusPanel.UserId"), Messages.get("LiveStatusPanel.OcAddress"),
            Messages.get("LiveStatusPanel.LoginTime"), Messages.get("LiveStatusPanel.LastHeartbeat")};
    }
}
