/*
 * Shows a live status view built from four tables stacked in three nested vertical split panes:
 * pending and running task-run counts for the session's master controller, master controller
 * status, forecasting shell status, and logged-in sessions. A 500 ms Swing timer rebuilds the
 * table models from the database tables whenever guiDirty is set. That flag is raised by task-run
 * changes, by the FSS menu toggles, or when 10 seconds have passed since the last forced refresh.
 * Mouse listeners store the descriptor under the pointer in mouseLogTaskRunIdProvider, and every
 * context-menu action reads it. Dragging an inner divider shifts the outer dividers, and close()
 * must be called to stop the timer.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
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
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.swing.DeprecatedSortButtonRenderer;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.MouseMovedAdapter;
import nl.ixvodex.util.swing.MousePressedAdapter;
import nl.ixvodex.util.swing.VerticalFlowLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * Listens for property changes only so that divider moves in the split panes can be passed on to
 * the next outer pane.
 */
public class LiveStatusPanel extends JPanel implements PropertyChangeListener {
    private static final Logger log = LogManager.getLogger();

    /**
     * Supplies the data source, session, data store, date format, client type and region config
     * used by every refresh.
     */
    private FewsEnvironment context;

    /**
     * Has exactly two rows, pending then running, and is updated in place rather than replaced.
     */
    private TableModel taskRunStatusTableModel;
    private JTable taskRunStatusJTable;

    /**
     * Each of these table accessors wraps the context's data source and is created before init(),
     * because init() already queries them.
     */
    private final MasterControllersTable masterControllersTable;
    private final ForecastingShellsTable forecastingShellsTable;
    private final FssStatusTable fssStatusTable;
    private final FssGroupsTable fssGroupsTable;
    private final LiveMcAvailabilitiesTable liveMcAvailabilitiesTable;

    /**
     * Replaced by a new model on every MC refresh, so any reference to an older model goes stale.
     */
    private TableModel mcStatusTableModel;
    private JTable mcStatusJTable;

    private DefaultTableModel fssStatusTableModel;
    private JTable fssStatusJTable;

    /**
     * Descriptor of the MC or FSS row last under the mouse, or null when the pointer is outside
     * any row. Mouse handlers skip updates while a context menu is open, so the menu acts on the
     * row it was opened on.
     */
    private LogTaskRunIdProvider mouseLogTaskRunIdProvider = null;

    private FewsSessionsTableOC fewsSessionsTable;
    private final JPopupMenuPlus mcStatusContextMenu = new JPopupMenuPlus();
    private TableModel fewsSessionsTableModel;
    private JTable fewsSessionsJTable;
    /**
     * Created in init() and started by the constructor; close() stops it.
     */
    private Timer refreshTimer;
    /**
     * Index 0 is the innermost pane and index 2 the outermost; propertyChange relies on that
     * order.
     */
    private JSplitPane[] splitPane = null;
    /**
     * Starts true so the first timer tick refreshes at once. It is consumed with getAndSet(false)
     * in the timer listener, and any source may set it from any thread.
     */
    private final AtomicBoolean guiDirty = new AtomicBoolean(true);
    /**
     * Marks the last forced refresh. Starting at a past date means the 10-second check fires on
     * the first tick.
     */
    private long lastRefreshTime = DateUtils.YEAR2000;
    private final DateFormat dateFormat;
    /**
     * Parallel to the FSS table rows: element i describes row i. The tooltip, mouse handlers and
     * selection restore all index into it by row.
     */
    private FssDescriptor[] fssDescriptors = FssDescriptor.clasz.emptyArray();
    /**
     * Parallel to the MC table rows. An entry is null when the MC id from the status query has no
     * descriptor in the master controller map.
     */
    private McDescriptor[] mcDescriptors = (McDescriptor[]) McDescriptor.clasz.emptyArray();
    /**
     * FSS status per descriptor, accumulated over every MC read in the last FSS refresh and
     * cleared at its start.
     */
    private final Map<FssDescriptor, FssStatus> statusMap = new HashMap<>();
    /**
     * Last heartbeat time in milliseconds per FSS, filled and cleared together with statusMap.
     */
    private final Map<FssDescriptor, Long> fssHeartBeats = new HashMap<>();
    /**
     * The selected states of these two items are read on every FSS refresh to choose whether down
     * shells and shells of other MCs are listed.
     */
    private JMenuItem showDownFssMenuItem;
    private JMenuItem showFssOtherMCsMenuItem;
    /**
     * Server time taken during the last FSS refresh; isDown measures heartbeat age against it.
     */
    private long currentServerTime = 0;

    private JMenuItem rdpContextMenuItem;
    /**
     * The RDP item's visibility is recomputed each time this menu opens, because it depends on
     * which FSS row the mouse is on.
     */
    private final JPopupMenuPlus fssStatusContextMenu = new JPopupMenuPlus() {
        @Override
        protected void showAsPopupMenu(int x, int y) {
            rdpContextMenuItem.setVisible(allowRdpForMouse());
            super.showAsPopupMenu(x, y);
        }
    };

    /**
     * Rejects a null context with IllegalArgumentException. The table accessors must exist before
     * init(), because init() fills the MC and FSS tables straight away. The timer can only be
     * started after init(), which creates it.
     */
    public LiveStatusPanel(FewsEnvironment context) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.0"));
        }

        this.context = context;
        masterControllersTable = new MasterControllersTable(context.getDataSource());
        forecastingShellsTable = new ForecastingShellsTable(context.getDataSource());
        fssStatusTable = new FssStatusTable(context.getDataSource());
        liveMcAvailabilitiesTable = new LiveMcAvailabilitiesTable(context.getDataSource());
        fssGroupsTable = new FssGroupsTable(context.getDataSource());
        fewsSessionsTable = new FewsSessionsTableOC(context.getDataSource());
        dateFormat = context.getDateFormat();

        init();
        // Only marks the GUI dirty. The reload happens on the next timer tick, which Swing runs on
        // the event dispatch thread.
        this.context.getDataStore().getRuns().getTaskRunDescriptors().addChangeListener(this, descriptors -> guiDirty.set(true));
        refreshTimer.start();
    }

    /**
     * Each init* call creates its JTable and must run before the scroll pane that wraps that table
     * is built.
     */
    private void init() throws Exception {
        setLayout(new VerticalFlowLayout());

        JPanel taskRunStatusPanel = new JPanel(new BorderLayout());
        Messages language = SystemMonitorDialog.getLanguage();
        JLabel statusLabel = new JLabel(language.getString("LiveStatusPanel.CurrentTaskRuns"));
        statusLabel.setForeground(PredefinedColor.LABEL_FOREGROUND.getColor());
        taskRunStatusPanel.add(statusLabel, BorderLayout.NORTH);
        initTaskRunStatus();
        JScrollPane taskRunScrollPane = new JScrollPane(taskRunStatusJTable);
        taskRunScrollPane.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
        taskRunStatusPanel.add(taskRunScrollPane, BorderLayout.CENTER);

        // Nesting: pane 0 holds task runs above MCs; pane 1 holds pane 0 above the FSS table; pane
        // 2 holds pane 1 above the sessions table.
        splitPane = new JSplitPane[3];

        splitPane[0] = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane[0].setBorder(null);
        splitPane[0].setDividerSize(15);
        splitPane[0].add(taskRunStatusPanel, JSplitPane.TOP);

        JPanel mcStatusPanel = new JPanel(new BorderLayout());
        JLabel mcStatusLabel = new JLabel(language.getString("LiveStatusPanel.StatusMasterControllers"));
        mcStatusLabel.setForeground(PredefinedColor.LABEL_FOREGROUND.getColor());
        mcStatusPanel.add(mcStatusLabel, BorderLayout.NORTH);
        initMCStatus();
        JScrollPane mcScrollPane = new JScrollPane(mcStatusJTable);
        mcScrollPane.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
        mcStatusPanel.add(mcScrollPane, BorderLayout.CENTER);
        splitPane[0].add(mcStatusPanel, JSplitPane.BOTTOM);

        splitPane[1] = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane[1].setBorder(null);
        splitPane[1].setDividerSize(15);
        splitPane[1].add(splitPane[0], JSplitPane.TOP);

        JPanel fsStatusPanel = new JPanel(new BorderLayout());
        JLabel fsStatusLabel = new JLabel(language.getString("LiveStatusPanel.StatusForecastingShells"));
        fsStatusLabel.setForeground(PredefinedColor.LABEL_FOREGROUND.getColor());
        fsStatusPanel.add(fsStatusLabel, BorderLayout.NORTH);
        initFSStatus();
        JScrollPane fsScrollPane = new JScrollPane(fssStatusJTable);
        fsScrollPane.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
        // Gives the FSS table a 300 by 300 viewport so it keeps a usable height when first laid
        // out.
        fsScrollPane.getViewport().setPreferredSize(new Dimension(300, 300));
        fsStatusPanel.add(fsScrollPane, BorderLayout.CENTER);
        splitPane[1].add(fsStatusPanel, JSplitPane.BOTTOM);

        splitPane[2] = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane[2].setBorder(null);
        splitPane[2].setDividerSize(15);
        splitPane[2].add(splitPane[1], JSplitPane.TOP);

        add(splitPane[2], BorderLayout.CENTER);

        JPanel fewsSessionsPanel = new JPanel(new BorderLayout());
        JLabel fewsSessionsLabel = new JLabel(language.getString("LiveStatusPanel.UsersLoggedIn"));
        fewsSessionsLabel.setForeground(PredefinedColor.LABEL_FOREGROUND.getColor());
        fewsSessionsPanel.add(fewsSessionsLabel, BorderLayout.NORTH);
        initFewsSessions();
        JScrollPane fewsSessionsScrollPane = new JScrollPane(fewsSessionsJTable);
        fewsSessionsScrollPane.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
        fewsSessionsPanel.add(fewsSessionsScrollPane, BorderLayout.CENTER);
        splitPane[2].add(fewsSessionsPanel, JSplitPane.BOTTOM);

        // Only divider-location changes reach propertyChange, which cascades them outward.
        for (JSplitPane pane : splitPane) {
            pane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, this);
        }

        // Fires every 500 ms, but a real reload only happens when guiDirty is set, so database
        // load is bounded by the dirty events and the 10-second rule.
        refreshTimer = new Timer(500, this::refreshTimerListener);
    }

    /**
     * The early returns come before the dirty flag is read, so a skipped tick leaves a pending
     * refresh waiting. It runs once the panel is shown again, both menus are closed, the client
     * type is not SA and no repair or defrag is running.
     */
    private void refreshTimerListener(ActionEvent ignored) {
        if (!isShowing()) {
            return;
        }
        // Refreshing replaces the table models and row arrays, so it waits while a context menu is
        // open and acting on a row.
        if (fssStatusContextMenu.isShowing()) {
            return;
        }
        if (mcStatusContextMenu.isShowing()) {
            return;
        }
        if (context.getClientType() == ClientType.SA) {
            return;
        }
        if (context.isRepairAndDefragRunning()) {
            return;
        }

        // Forces a reload at least every 10 seconds while the panel is showing. For example, with
        // the last forced refresh at 100000 ms, a tick at 110500 ms sees 10500 > 10000 and marks
        // the GUI dirty.
        if (System.currentTimeMillis() - lastRefreshTime > 10_000) {
            lastRefreshTime = System.currentTimeMillis();
            guiDirty.set(true);
        }

        // The flag is cleared before refresh() runs, so a change that arrives during the refresh
        // sets it again and is picked up on the next tick.
        if (!guiDirty.getAndSet(false)) {
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            refresh();
        } finally {
            // Resetting the cursor to null makes the panel inherit its parent's cursor again, even
            // when refresh() throws.
            setCursor(null);
        }
    }

    /**
     * For a non-embedded data source, silently skips the whole refresh unless a MasterControllers
     * table with an entryId column exists. Failures are rethrown as RuntimeException with a
     * localized message. Because guiDirty is already cleared by then, a failed refresh is not
     * retried until the next dirty event or the 10-second rule.
     */
    private void refresh() {
        try {
            ExtendedDataSource dataSource = context.getDataSource().getLocal();
            if (!dataSource.isEmbedded()) {
                if (dataSource.tableExists("MasterControllers")) {
                    if (!dataSource.getTableMetaData("MasterControllers").containsColumn("entryId")) {
                        return;
                    }
                } else {
                    return;
                }
            }
            // Order matters: MCs, then task-run counts, then FSS rows, which need the current MC
            // list, then sessions.
            refreshMCStatus();
            refreshTaskRunStatus();
            refreshFSStatus();
            refreshFewsSessions();
        } catch (Exception e) {
            throw new RuntimeException(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.2"), e);
        }
    }

    @SuppressWarnings("unused")
    public void startRefreshing() {
    }

    /**
     * Call this when the panel is discarded: it stops the timer and passes this panel to the data
     * store's removeListeners.
     */
    public void close() {
        refreshTimer.stop();
        context.getDataStore().removeListeners(this);
        for (JSplitPane pane : splitPane) {
            pane.removePropertyChangeListener(this);
        }
    }

    /**
     * The table is disabled, so it does not react to user clicks or edits; it only displays the
     * two count rows.
     */
    private void initTaskRunStatus() {
        String[] columnNames = {SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.Status"), SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.Count")};

        taskRunStatusTableModel = new DefaultTableModel(columnNames, 2);
        taskRunStatusJTable = new JTable();
        JTableUtils.initRowHeight(taskRunStatusJTable);
        DataTipManager.get().register(taskRunStatusJTable);
        taskRunStatusJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        taskRunStatusJTable.setModel(taskRunStatusTableModel);

        DeprecatedSortButtonRenderer renderer = new DeprecatedSortButtonRenderer();
        TableColumnModel model = taskRunStatusJTable.getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            model.getColumn(i).setHeaderRenderer(renderer);
        }

        taskRunStatusJTable.setEnabled(false);
        taskRunStatusJTable.setShowVerticalLines(false);
        // Sizes the viewport to the two-row table so its section does not take extra height.
        taskRunStatusJTable.setPreferredScrollableViewportSize(taskRunStatusJTable.getPreferredSize());
    }

    /**
     * Counts only task runs of the current session's MC. Row 0 gets the pending count and row 1
     * the running count, written into the existing model.
     */
    private void refreshTaskRunStatus() {
        String mcId = context.getSession().getMcId();
        TaskRunDescriptors runDescriptors = context.getDataStore().getRuns().getTaskRunDescriptors();
        int pendingCount = runDescriptors.statusCount(mcId, TaskRunStatus.PENDING);
        int runningCount = runDescriptors.statusCount(mcId, TaskRunStatus.RUNNING);

        Messages language = SystemMonitorDialog.getLanguage();
        taskRunStatusTableModel.setValueAt(language.getString("LiveStatusPanel.3"), 0, 0);
        taskRunStatusTableModel.setValueAt(String.valueOf(pendingCount), 0, 1);
        taskRunStatusTableModel.setValueAt(language.getString("LiveStatusPanel.4"), 1, 0);
        taskRunStatusTableModel.setValueAt(String.valueOf(runningCount), 1, 1);
    }

    /**
     * The one-row model made here is only a placeholder. refreshMCStatus replaces it before the
     * viewport size is taken, so that size reflects the real MC count.
     */
    private void initMCStatus() throws Exception {
        Messages language = SystemMonitorDialog.getLanguage();
        String[] columnNames = {
            language.getString("LiveStatusPanel.MCID"),
            language.getString("LiveStatusPanel.Status"),
            language.getString("LiveStatusPanel.IsFailover"),
            language.getString("LiveStatusPanel.LastHeartbeat")
        };

        mcStatusTableModel = new DefaultTableModel(columnNames, 1);
        mcStatusJTable = new JTable();
        JTableUtils.initRowHeight(mcStatusJTable);
        DataTipManager.get().register(mcStatusJTable);
        mcStatusJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        mcStatusJTable.setModel(mcStatusTableModel);

        mcStatusJTable.addMouseMotionListener(new MouseMovedAdapter(g -> {
            MouseEvent e = (MouseEvent) g;
            if (mcStatusContextMenu.isShowing()) {
                return;
            }
            int row = mcStatusJTable.rowAtPoint(e.getPoint());
            // Points at the MC descriptor for the hovered row. It may still be null when that MC
            // id had no descriptor.
            mouseLogTaskRunIdProvider = row == -1 || mcDescriptors.length == 0 ? null : (LogTaskRunIdProvider) mcDescriptors[row];
        }));
        // The table is disabled, so a click does not select a row by itself. Selecting it here
        // shows which MC a right-click menu will act on.
        mcStatusJTable.addMouseListener(new MousePressedAdapter(g -> {
            MouseEvent e = (MouseEvent) g;
            if (mcStatusContextMenu.isShowing()) {
                return;
            }
            int row = mcStatusJTable.rowAtPoint(e.getPoint());
            if (row == -1) {
                return;
            }
            mcStatusJTable.setRowSelectionInterval(row, row);
        }));

        DeprecatedSortButtonRenderer renderer = new DeprecatedSortButtonRenderer();
        TableColumnModel model = mcStatusJTable.getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            model.getColumn(i).setHeaderRenderer(renderer);
        }

        refreshMCStatus();

        mcStatusJTable.setEnabled(false);
        mcStatusJTable.setShowVerticalLines(false);
        mcStatusJTable.setPreferredScrollableViewportSize(mcStatusJTable.getPreferredSize());
    }

    /**
     * Builds a fresh model with one row per MC status: MC id, alive or down, failover flag, and
     * last heartbeat. mcDescriptors is rebuilt in the same row order. When the availability lookup
     * fails, the error is logged and the failover cell stays empty. A missing availability record
     * shows as false.
     */
    private void refreshMCStatus() throws Exception {
        McStatus[] mcStatuses = masterControllersTable.getMcStatus();
        Map<String, McDescriptor> mcDescriptorMap = masterControllersTable.getAll();

        Messages language = SystemMonitorDialog.getLanguage();
        String[] columnNames = {
            language.getString("LiveStatusPanel.MCID"),
            language.getString("LiveStatusPanel.Status"),
            language.getString("LiveStatusPanel.IsFailover"),
            language.getString("LiveStatusPanel.LastHeartbeat")
        };

        mcStatusTableModel = new DefaultTableModel(columnNames, mcStatuses.length);
        mcDescriptors = new McDescriptor[mcStatuses.length];
        for (int i = 0; i < mcStatuses.length; i++) {
            McStatus mcStatus = mcStatuses[i];
            mcStatusTableModel.setValueAt(mcStatus.getMcId(), i, 0);
            mcStatusTableModel.setValueAt(language.getString(mcStatus.isAlive() ?
                "LiveStatusPanel.Alive" : "LiveStatusPanel.Down"), i, 1);
            mcDescriptors[i] = mcDescriptorMap.get(mcStatus.getMcId());
            try {
                LiveMcAvailability availability = liveMcAvailabilitiesTable.getMcAvailability(mcStatus.getMcId());
                mcStatusTableModel.setValueAt(
                    language.getString(availability != null && availability.isFailover() ?
                        "LiveStatusPanel.True" : "LiveStatusPanel.False"),
                    i, 2);
            } catch (Exception ex) {
                log.error(ex.getMessage(), ex);
            }
            mcStatusTableModel.setValueAt(dateFormat.format(mcStatus.getLastHeartbeatTime()), i, 3);
        }

        // setModel rebuilds the table's columns, which drops their header renderers and the row
        // selection, so the renderers are set again.
        mcStatusJTable.setModel(mcStatusTableModel);
        setSortHeaderRenderers(mcStatusJTable);
    }

    /**
     * The five-column placeholder model is replaced by refreshFSStatus at the end of this method.
     * The FSS context menu items must be built before that call, because the refresh reads their
     * selected state.
     */
    private void initFSStatus() throws Exception {
        Messages language = SystemMonitorDialog.getLanguage();
        String[] columnNames = {
            language.getString("LiveStatusPanel.MCID"),
            language.getString("LiveStatusPanel.FSSID"),
            language.getString("LiveStatusPanel.Status"),
            language.getString("LiveStatusPanel.QueueLength"),
            language.getString("LiveStatusPanel.LastHeartbeat")
        };

        fssStatusTableModel = new DefaultTableModel(columnNames, 1);
        // The tooltip shows the raw status of the FSS in the hovered row. A shell with no status
        // entry shows NO_HEARTBEAT.
        fssStatusJTable = new JTable() {
            @Override
            public String getToolTipText(MouseEvent e) {
                int row = fssStatusJTable.rowAtPoint(e.getPoint());
                if (row == -1) {
                    return null;
                }
                return statusMap.getOrDefault(fssDescriptors[row], FssStatus.NO_HEARTBEAT).toString();
            }
        };
        JTableUtils.initRowHeight(fssStatusJTable);
        DataTipManager.get().register(fssStatusJTable);
        fssStatusJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        fssStatusJTable.setModel(fssStatusTableModel);

        fssStatusJTable.addMouseMotionListener(new MouseMovedAdapter(g -> {
            MouseEvent e = (MouseEvent) g;
            if (fssStatusContextMenu.isShowing()) {
                return;
            }
            int row = fssStatusJTable.rowAtPoint(e.getPoint());
            mouseLogTaskRunIdProvider = row == -1 || fssDescriptors.length == 0 ? null : fssDescriptors[row];
        }));
        fssStatusJTable.addMouseListener(new MousePressedAdapter(g -> {
            MouseEvent e = (MouseEvent) g;
            if (fssStatusContextMenu.isShowing()) {
                return;
            }
            int row = fssStatusJTable.rowAtPoint(e.getPoint());
            if (row == -1) {
                return;
            }
            fssStatusJTable.setRowSelectionInterval(row, row);
        }));
        // A double-click sets the target FSS and selects its row. It opens the shell's region home
        // only when permissions are configured, Copy_host_name is granted and the COMMANDER_EXE
        // environment variable is set.
        fssStatusJTable.addMouseListener(new MouseClickedAdapter(g -> {
            MouseEvent e = (MouseEvent) g;
            if (fssStatusContextMenu.isShowing()) {
                return;
            }
            if (e.getClickCount() != 2) {
                return;
            }
            int row = fssStatusJTable.rowAtPoint(e.getPoint());
            if (row == -1) {
                return;
            }
            mouseLogTaskRunIdProvider = fssDescriptors[row];
            fssStatusJTable.setRowSelectionInterval(row, row);
            if (Permissions.getInstance().isConfigured() && Permissions.getInstance().hasPermission("Copy_host_name") && SystemUtils.getenv("COMMANDER_EXE") != null) {
                openRegionHomeInTotalCommander(null);
            }
        }));

        DeprecatedSortButtonRenderer renderer = new DeprecatedSortButtonRenderer();
        TableColumnModel model = fssStatusJTable.getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            model.getColumn(i).setHeaderRenderer(renderer);
        }

        // View Log and the RDP item are always added; the RDP item is shown or hidden when the
        // menu opens. The open and copy items depend on permissions and the environment. The two
        // toggles only set guiDirty, so the table changes on the next timer tick.
        fssStatusContextMenu.setTextPrefixedWithNumber(false);
        fssStatusContextMenu.setInvoker(fssStatusJTable);
        fssStatusContextMenu.registerAsContextMenu();
        fssStatusContextMenu.add("View Log...", this::showLogFile);
        rdpContextMenuItem = fssStatusContextMenu.add("Start RDP session...", this::startRDPSession);
        if (Permissions.getInstance().isConfigured() && Permissions.getInstance().hasPermission("Copy_host_name") && SystemUtils.getenv("COMMANDER_EXE") != null) {
            fssStatusContextMenu.add("Open In Region Home Total Commander", this::openRegionHomeInTotalCommander);
        }
        if (Permissions.getInstance().isConfigured() && Permissions.getInstance().hasPermission("Copy_host_name")) {
            fssStatusContextMenu.add("Copy host name to clipboard", this::copyHostName);
        }
        showDownFssMenuItem = fssStatusContextMenu.add("Show down FSS.", false, e -> guiDirty.set(true));
        showFssOtherMCsMenuItem = fssStatusContextMenu.add("Show FSS other MC-s.", false, e -> guiDirty.set(true));

        // The MC menu has no RDP or open-folder items, because those paths need an FSS descriptor.
        mcStatusContextMenu.setTextPrefixedWithNumber(false);
        mcStatusContextMenu.setInvoker(mcStatusJTable);
        mcStatusContextMenu.registerAsContextMenu();
        mcStatusContextMenu.add("View Log...", this::showLogFile);
        if (Permissions.getInstance().isConfigured() && Permissions.getInstance().hasPermission("Copy_host_name")) {
            mcStatusContextMenu.add("Copy host name to clipboard", this::copyHostName);
        }

        // Must follow the menu setup above, because refreshFSStatus and addFssForMc read
        // showDownFssMenuItem and showFssOtherMCsMenuItem.
        refreshFSStatus();

        fssStatusJTable.setEnabled(false);
        fssStatusJTable.setShowVerticalLines(false);
        fssStatusJTable.setPreferredScrollableViewportSize(fssStatusJTable.getPreferredSize());
    }

    /**
     * An FSS has its own log file name, while an MC uses the fixed name "log#.txt". The down flag
     * from isDown is passed along with the descriptor's display text and log task run id.
     */
    private void showLogFile(ActionEvent unused) {
        if (mouseLogTaskRunIdProvider == null) {
            return;
        }
        String logFile = mouseLogTaskRunIdProvider instanceof FssDescriptor ? ((FssDescriptor) mouseLogTaskRunIdProvider).getLogFile() : "log#.txt";
        ShowLogFileUtils.showLogFile(this, context.getDataSource(), mouseLogTaskRunIdProvider.toString(), logFile, mouseLogTaskRunIdProvider.getLogTaskRunId(), isDown(mouseLogTaskRunIdProvider));
    }

    /**
     * Launches mstsc.exe with "/v:<host>" and the temp directory as working directory. Launch
     * errors are shown in a message dialog instead of being thrown.
     */
    private void startRDPSession(ActionEvent unused) {
        String hostName = getMouseHostName();
        if (hostName == null) {
            return;
        }

        try {
            SystemUtils.exec(new File("mstsc.exe"), new String[]{"/v:" + hostName}, null, SystemUtils.getTempDir());
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
    }

    /**
     * A Windows-style home (containing a backslash) opens a UNC path: host h1 and index 2 give
     * "\\h1\fews\fss\2\". Otherwise the host name is copied to the clipboard and a path is built
     * from the home with its slashes turned into backslashes: home /opt/fews, host h1 and index 3
     * give "\\\Secure FTP\h1\opt\fews\3\". Both arguments are wrapped in double quotes.
     */
    private void openRegionHomeInTotalCommander(ActionEvent unused) {
        FssDescriptor fss = (FssDescriptor) mouseLogTaskRunIdProvider;
        if (fss == null) {
            return;
        }

        String hostName = fss.getHostName();
        if (hostName == null) {
            return;
        }

        try {
            if (fss.getFewsHome().contains("\\")) {
                SystemUtils.exec(new File(SystemUtils.getenv("COMMANDER_EXE")), new String[]{"\"\\\\" + hostName + "\\fews\\fss\\" + fss.getIndexAtHost() + "\\\""},
                    null, SystemUtils.getTempDir());
            } else {
                ClipboardUtils.setText(hostName);
                SystemUtils.exec(new File(SystemUtils.getenv("COMMANDER_EXE")),
                    new String[]{"\"\\\\\\Secure FTP\\" + hostName + fss.getFewsHome().replace('/', '\\') + "\\" + fss.getIndexAtHost() + "\\\""},
                    null, SystemUtils.getTempDir());
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
    }

    private void copyHostName(ActionEvent unused) {
        String hostName = getMouseHostName();
        if (hostName == null) {
            return;
        }
        ClipboardUtils.setText(hostName);
    }

    /**
     * Returns the host of the FSS or MC under the mouse, or null when there is no target or it is
     * another kind of provider.
     */
    private String getMouseHostName() {
        if (mouseLogTaskRunIdProvider == null) {
            return null;
        }
        if (mouseLogTaskRunIdProvider instanceof FssDescriptor) {
            FssDescriptor fss = (FssDescriptor) mouseLogTaskRunIdProvider;
            return fss.getHostName();
        }
        if (mouseLogTaskRunIdProvider instanceof McDescriptor) {
            McDescriptor mc = (McDescriptor) mouseLogTaskRunIdProvider;
            return mc.getHostName();
        }
        return null;
    }

    /**
     * RDP is offered only when permissions are configured and Start_RDP_Session is granted, the
     * client runs on Windows, and the target is an FSS. Its host must not be "unknown" and its
     * home must not contain '/'.
     */
    private boolean allowRdpForMouse() {
        if (mouseLogTaskRunIdProvider == null) {
            return false;
        }
        if (!Permissions.getInstance().isConfigured() || !Permissions.getInstance().hasPermission("Start_RDP_Session") || !SystemUtils.IS_MS_WINDOWS) {
            return false;
        }
        if (!(mouseLogTaskRunIdProvider instanceof FssDescriptor)) {
            return false;
        }
        FssDescriptor fss = (FssDescriptor) mouseLogTaskRunIdProvider;
        if (fss.getHostName().equals("unknown")) {
            return false;
        }
        // only hosts with a Windows style fews home
        return !fss.getFewsHome().contains("/");
    }

    /**
     * An FSS counts as down when its status is down, treating a missing status as NO_HEARTBEAT, or
     * when its last heartbeat is more than 60 seconds older than the server time. For example,
     * with server time 1000000 and heartbeat 930000, 930000 < 940000, so it is down. A missing
     * heartbeat defaults to Long.MIN_VALUE and is always older. MCs are never reported down here.
     */
    private boolean isDown(LogTaskRunIdProvider item) {
        if (item instanceof FssDescriptor) {
            return statusMap.getOrDefault(item, FssStatus.NO_HEARTBEAT).isDown() ||
                fssHeartBeats.getOrDefault(item, Long.MIN_VALUE) < currentServerTime - 60_000;
        }
        return false;
    }

    /**
     * Rebuilds the FSS table from scratch for the current MC, or for every MC when the toggle is
     * selected, then reselects the previously selected FSS if it is still listed.
     */
    private void refreshFSStatus() throws Exception {
        Messages language = SystemMonitorDialog.getLanguage();
        String[] columnNames = {
            language.getString("LiveStatusPanel.MCID"),
            language.getString("LiveStatusPanel.FSSID"),
            language.getString("LiveStatusPanel.Status"),
            language.getString("LiveStatusPanel.LastHeartbeat")
        };

        // Must be read before fssDescriptors is replaced, because the selected row index refers to
        // the previous refresh's array.
        FssDescriptor selected = fssStatusTableModel != null && fssStatusJTable.getSelectedRow() != -1 ?
            fssDescriptors[fssStatusJTable.getSelectedRow()] : null;

        // Starts with zero rows; each addFssForMc call appends its rows after those already
        // present.
        fssStatusTableModel = new DefaultTableModel(columnNames, 0);
        // Cleared so shells from the previous refresh do not linger in tooltips or the isDown
        // check.
        statusMap.clear();
        fssHeartBeats.clear();
        ArrayBuilder<FssDescriptor> builder = FssDescriptor.clasz.newArrayBuilder();
        if (showFssOtherMCsMenuItem.isSelected()) {
            CollectionUtils.forEach(masterControllersTable.getAll().values(), (Consumer<McDescriptor>) mc -> addFssForMc(mc, builder));
        } else {
            // When the session's MC is not found, addFssForMc receives null and adds nothing,
            // leaving the table empty.
            addFssForMc(masterControllersTable.get(context.getSession().getMcId()), builder);
        }
        // The builder received descriptors in the same order as the rows were filled, so
        // fssDescriptors[i] matches row i.
        fssDescriptors = builder.build();

        fssStatusJTable.setModel(fssStatusTableModel);
        // Needed because setModel rebuilt the columns without the sort header renderers.
        setSortHeaderRenderers(fssStatusJTable);

        int indexOf = ObjectArrayUtils.indexOf(fssDescriptors, selected);
        if (indexOf != -1) {
            fssStatusJTable.getSelectionModel().setSelectionInterval(indexOf, indexOf);
        }
    }

    /**
     * Reads the MC's FSS groups and shells, the task runs on each shell, their statuses and
     * heartbeats. It then appends one row per listed shell, in sorted order, to the table and the
     * builder. Normally a shell needs a heartbeat no older than 300000 ms (5 minutes) to have a
     * status. With "Show down FSS" selected the age limit becomes a year-scale maximum and every
     * shell is listed.
     */
    private void addFssForMc(McDescriptor mc, ArrayBuilder<FssDescriptor> builder) throws Exception {
        if (mc == null) {
            return;
        }
        FssGroups fssGroups = fssGroupsTable.getFssGroups(mc);
        FssDescriptors fssDescriptors = forecastingShellsTable.read(fssGroups);

        // Built before the rows so a RUNNING shell can show the workflow it is running.
        Map<FssDescriptor, TaskRunDescriptor> runningMap = getRunningMap(fssDescriptors, mc);

        long maxHeartBeatAge = showDownFssMenuItem.isSelected() ? TimeUnit.YEAR.getMaximumMillis() : 60_000 * 5;
        Map<FssDescriptor, FssStatus> statusMap = fssStatusTable.getAll(fssDescriptors, maxHeartBeatAge, !showDownFssMenuItem.isSelected());
        // The local statusMap shadows the field. The field collects statuses across all MCs, and
        // the loop below looks shells up in the field.
        this.statusMap.putAll(statusMap);
        fssHeartBeats.putAll(fssStatusTable.getHeartBeats(fssDescriptors));

        // Taken from the server rather than the local clock, so isDown compares heartbeats with
        // the same clock that wrote them.
        currentServerTime = context.getDataStore().getDataSource().getCurrentServerTime();

        // A lambda can only capture effectively final locals, hence AtomicInteger. It starts after
        // rows from earlier MCs: if the first MC added 3 rows, the second writes from row 3.
        AtomicInteger row = new AtomicInteger(fssStatusTableModel.getRowCount());
        // Reserves every shell's row when down shells are shown, and otherwise one row per shell
        // that has a status.
        int size = showDownFssMenuItem.isSelected() ? fssDescriptors.size() : statusMap.size();
        fssStatusTableModel.setRowCount(fssStatusTableModel.getRowCount() + size);

        // Sorting before the loop keeps the rows and the builder in the same sorted order.
        fssDescriptors.sort();

        Messages language = SystemMonitorDialog.getLanguage();
        fssDescriptors.forEach(descriptor -> {
            // Without "Show down FSS", a shell with no status gets null and is skipped, so it gets
            // neither a row nor a builder entry.
            FssStatus missing = showDownFssMenuItem.isSelected() ? FssStatus.NO_HEARTBEAT : null;
            FssStatus fssStatus = this.statusMap.getOrDefault(descriptor, missing);
            if (fssStatus == null) {
                return;
            }
            builder.add(descriptor);
            int r = row.getAndIncrement();

            // Columns: MC of the shell's group, "id (group region home)", status text, and last
            // heartbeat, left empty when unknown. DateFormat.format accepts the Long milliseconds
            // as a Number.
            fssStatusTableModel.setValueAt(descriptor.getGroup().getMc(), r, 0);
            fssStatusTableModel.setValueAt(descriptor.getId() + " (" + descriptor.getGroup().getName() + " " + descriptor.getRegionHome() + ")", r, 1);
            fssStatusTableModel.setValueAt(getStatusText(language, descriptor, fssStatus, runningMap), r, 2);
            Long hb = this.fssHeartBeats.get(descriptor);
            fssStatusTableModel.setValueAt(hb == null ? "" : dateFormat.format(hb), r, 3);
        });
    }

    /**
     * Maps each shell of this MC to a RUNNING task run of the same MC executing on it. When a
     * shell appears in several runs, putIfAbsent keeps the first one seen.
     */
    private Map<FssDescriptor, TaskRunDescriptor> getRunningMap(FssDescriptors fssDescriptors, McDescriptor mc) {
        Map<FssDescriptor, TaskRunDescriptor> runningMap = new HashMap<>();
        context.getDataStore().getRuns().getTaskRunDescriptors().forEach(taskRunDescriptor -> {
            if (taskRunDescriptor.getStatus() != TaskRunStatus.RUNNING) {
                return;
            }
            if (!TextUtils.equals(taskRunDescriptor.getSystemActivityDescriptor().getMcId(), mc.getId())) {
                return;
            }
            // Math.max ensures at least one pass with partition key 1 for runs reporting no
            // partitions. Partitioned runs skip partitions that are not running themselves. For
            // example, with three partitions where only 1 and 3 run, on shells 7 and 9, both
            // shells are mapped.
            int partitionCount = Math.max(1, taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
            for (int partitionKey = 1; partitionKey <= partitionCount; partitionKey++) {
                if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() && taskRunDescriptor.getStatus(partitionKey) != TaskRunStatus.RUNNING) {
                    continue;
                }
                // A shell id that does not parse becomes -1. Any id not found among this MC's
                // shells gives null and is skipped.
                FssDescriptor fss = fssDescriptors.getById(TextUtils.tryParseLong(taskRunDescriptor.getForecastingShellId(partitionKey), -1L));
                if (fss != null) {
                    runningMap.putIfAbsent(fss, taskRunDescriptor);
                }
            }
        });
        return runningMap;
    }

    /**
     * The order of tests decides which text wins when a status matches several. READY is tested
     * before the general isReady text, and SLEEPING_NO_SLOTS_AVAILABLE before the general sleeping
     * test. With 4 host slots the latter gives "Sleeping (0 from 4 slots free)". A running shell
     * shows its workflow name, falling back to the workflow id, then to plain "Running". Anything
     * unmatched shows the status's own text.
     */
    private String getStatusText(Messages language, FssDescriptor descriptor, FssStatus newStatus, Map<FssDescriptor, TaskRunDescriptor> runningMap) {
        if (newStatus == FssStatus.READY) {
            return language.getString("LiveStatusPanel.Ready");
        } else if (newStatus.isDown()) {
            return language.getString("LiveStatusPanel.Down");
        } else if (newStatus == FssStatus.SLEEPING_NO_SLOTS_AVAILABLE) {
            return String.format("Sleeping (0 from %d slots free)", descriptor.getHostSlotCount());
        } else if (newStatus.isSleeping() || newStatus == FssStatus.REBOOTING_FSS_TO_SLEEP) {
            return "Sleeping";
        } else if (newStatus.isSuspendedAfterError()) {
            return "Suspended after Error";
        } else if (newStatus.isReady()) {
            return "Ready";
        } else if (newStatus.isInitializing()) {
            return "Initializing";
        } else if (newStatus == FssStatus.RUNNING) {
            TaskRunDescriptor taskRunDescriptor = runningMap.get(descriptor);
            if (taskRunDescriptor == null) {
                return "Running";
            }
            String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
            WorkflowDescriptor workflowDescriptor = context.getRegionConfig().getWorkflowDescriptors().get(workflowId);
            if (workflowDescriptor == null) {
                return "Running " + workflowId;
            }
            return "Running " + workflowDescriptor.getName();
        } else if (newStatus.isRunCommand() || newStatus == FssStatus.READ_PENDING_TASK_RUN_ID) {
            return "Pending";
        } else if (newStatus.isUploadingIndexFiles()) {
            return "Indexing";
        } else {
            return newStatus.toString();
        }
    }

    /**
     * The three-row model is a placeholder replaced on the first refresh. Unlike the other tables,
     * no preferred viewport size is taken here.
     */
    private void initFewsSessions() {
        String[] columnNames = getFewsSessionsColumnNames();

        fewsSessionsTableModel = new DefaultTableModel(columnNames, 3);
        fewsSessionsJTable = new JTable();
        JTableUtils.initRowHeight(fewsSessionsJTable);
        DataTipManager.get().register(fewsSessionsJTable);
        fewsSessionsJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        fewsSessionsJTable.setModel(fewsSessionsTableModel);

        DeprecatedSortButtonRenderer renderer = new DeprecatedSortButtonRenderer();
        TableColumnModel model = fewsSessionsJTable.getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            model.getColumn(i).setHeaderRenderer(renderer);
        }

        fewsSessionsJTable.setEnabled(false);
        fewsSessionsJTable.setShowVerticalLines(false);
    }

    /**
     * Builds a new model with one row per logged-in session: MC id, "userId (session type short
     * name)", OC address, login time, and last request time.
     */
    private void refreshFewsSessions() throws SQLException {
        FewsSessionsData[] fewsSessionsRef = fewsSessionsTable.getUsersLoggedIn();
        String[] columnNames = getFewsSessionsColumnNames();

        fewsSessionsTableModel = new DefaultTableModel(columnNames, fewsSessionsRef.length);

        for (int i = 0; i < fewsSessionsRef.length; i++) {
            // Matched case-insensitively, so "NONE" and "None" are also replaced by the current
            // session's MC id.
            if (fewsSessionsRef[i].getSessionMcId().equalsIgnoreCase("none")) {
                // session without mc id: show the mc of the current session
                fewsSessionsTableModel.setValueAt(context.getSession().getMcId(), i, 0);
            } else {
                fewsSessionsTableModel.setValueAt(fewsSessionsRef[i].getSessionMcId(), i, 0);
            }
            String userId = fewsSessionsRef[i].getUserId();
            String sessionType = userId + " (" + fewsSessionsRef[i].getSessionTypeShortName() + ")";
            fewsSessionsTableModel.setValueAt(sessionType, i, 1);
            fewsSessionsTableModel.setValueAt(fewsSessionsRef[i].getOcAddress(), i, 2);

            // Long.MIN_VALUE marks a missing login time, which is shown as the localized "unknown"
            // text instead of a formatted date.
            if (fewsSessionsRef[i].getLogInTime() == Long.MIN_VALUE) { // No login time available for this record
                fewsSessionsTableModel.setValueAt(SystemMonitorDialog.getLanguage().getString("LiveStatusPanel.unknown"), i, 3);
            } else {
                Date logInTime = new Date(fewsSessionsRef[i].getLogInTime());
                fewsSessionsTableModel.setValueAt(dateFormat.format(logInTime), i, 3);
            }
            long lastRequestTime = fewsSessionsRef[i].getLastRequestTime();
            // DateFormat.format accepts the long millisecond value boxed as a Number.
            fewsSessionsTableModel.setValueAt(dateFormat.format(lastRequestTime), i, 4);
        }

        fewsSessionsJTable.setModel(fewsSessionsTableModel);
        setSortHeaderRenderers(fewsSessionsJTable);
    }

    /**
     * Must be called after every setModel, because the table recreates its columns from the new
     * model and the new columns have default header renderers.
     */
    private static void setSortHeaderRenderers(JTable table) {
        DeprecatedSortButtonRenderer renderer = new DeprecatedSortButtonRenderer();
        TableColumnModel model = table.getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            model.getColumn(i).setHeaderRenderer(renderer);
        }
    }

    /**
     * Shared by init and refresh so the placeholder and the real models have the same five
     * columns.
     */
    private static String[] getFewsSessionsColumnNames() {
        Messages language = SystemMonitorDialog.getLanguage();
        return new String[]{
            language.getString("LiveStatusPanel.MCID"),
            language.getString("LiveStatusPanel.UserId"),
            language.getString("LiveStatusPanel.OcAddress"),
            language.getString("LiveStatusPanel.LoginTime"),
            language.getString("LiveStatusPanel.LastHeartbeat")
        };
    }

    /**
     * Moving the divider of pane 0 or pane 1 shifts the next outer divider by the same amount, so
     * the sections below keep their height. For example, pane 0 going from 200 to 250 moves pane 1
     * from 500 to 550. Because setDividerLocation fires this event again, the change cascades on
     * to pane 2. The outermost pane has no outer pane, hence i < 2. An old value of -1, from the
     * first layout, is ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        if (e.getSource() instanceof JSplitPane) {
            JSplitPane pane = (JSplitPane) e.getSource();
            for (int i = 0; i < 2; i++) {
                if (pane == splitPane[i]) {
                    if (((Integer) e.getOldValue()) > -1) {
                        int deltaPosition = ((Integer) e.getNewValue()) - ((Integer) e.getOldValue());
                        JSplitPane nextSplitPane = splitPane[i + 1];
                        nextSplitPane.setDividerLocation(nextSplitPane.getDividerLocation() + deltaPosition);
                    }
                }
            }
        }
    }
}
