/*
 * Shows forecaster notes (log entries read from the data source) in a table, refreshes them in the
 * background and lets the user acknowledge, add, delete, save and inspect them. A polling thread
 * decides each 100 ms whether to re-run the SQL query and parks the result in shared fields with a
 * dirty flag. A Swing timer on the event thread moves that result into the table model. A second
 * polling thread performs acknowledgements that the event-thread handlers request through an
 * atomic flag and a row array. initialize must run once after the setters, or after run when
 * hosted as a plugin; close stops both threads and the timer.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.castor.ForecasterNotesElements;
import nl.ixvodex.fews.castor.LogEventConstraintComplexType;
import nl.ixvodex.fews.castor.MessageTemplateComplexType;
import nl.ixvodex.fews.castor.MultipleForecasterNotesMakerComplexType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsBuilder;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.FewsInfoDialog;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.systemmonitor.multipleforecasternotesmaker.MultipleLogEntriesCreationDialog;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.util.Log4jToLogEntryConverter;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeUnitWrapper;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.swing.ButtonUtils;
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.swing.DeprecatedSortButtonRenderer;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.KeyTypedAdapter;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.ComboFindAction;
import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

import static nl.ixvodex.util.Clasz.ints;
import static nl.ixvodex.util.Clasz.strings;
import static nl.ixvodex.util.swing.MnemonicUtils.createLabel;
import static nl.ixvodex.util.swing.MnemonicUtils.removeMnemonic;
import static nl.ixvodex.util.swing.MnemonicUtils.setTextAndMnemonic;
import static org.apache.logging.log4j.Level.ERROR;
import static org.apache.logging.log4j.Level.FATAL;
import static org.apache.logging.log4j.Level.INFO;
import static org.apache.logging.log4j.Level.WARN;

/**
 * Panel implementation with two modes: standalone, where the bottom query panel with filters and
 * buttons is shown, and plugin mode (set by run), where a vertical toolbar replaces those buttons
 * and the segment selected in the explorer limits which notes appear.
 */
public class BulletinBoardPanelPlus extends JPanel implements FewsExplorerPlugin, ConfigFileConsumer, SegmentSelectionConsumer, LogBrowserTablePopupMenuActionConsumer, TimeZoneConsumer {

    private ConfigFile configFile = null;
    private static final Logger log = LogManager.getLogger();
    /**
     * Look-back window in milliseconds used for event-time queries: the configured number of days,
     * default 5, converted to ms and capped at twice the longest year. With the default it is 5 ×
     * 24 × 3600 × 1000 = 432,000,000 ms.
     */
    private final long expiryTime = Math.min(GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS_LOGEVENT", 5) * 24L * 3600 * 1000L, (long) 2 * TimeUnit.YEAR.getMaximumMillis());
    /**
     * Prepended to every event code id written by logMessage, so a code with id "Flood" is stored
     * as "Manual.Flood".
     */
    public static final String manualEventCodePrefix = "Manual.";

    private FewsEnvironment environment = null;
    private ForecasterNotesElements forecasterNotesElements = null;
    private MultipleForecasterNotesMakerComplexType multipleForecastNotesMakerCastor = null;
    /**
     * One flag per column of BulletinBoardPlusQueryResult.columnNames, computed in initialize and
     * handed to the table model on its first creation.
     */
    private boolean[] columnVisibility = null;

    private LogEventConstraintComplexType[] logEventConstraints = new LogEventConstraintComplexType[0];
    private MessageTemplateComplexType[] templates = new MessageTemplateComplexType[0];
    private String defaultSegmentNodeId = null;
    private String defaultAreaId = null;
    private String[] userIds = strings.emptyArray();
    /**
     * Segment ids appended to every segment filter so their notes show whatever segment is
     * selected; filled at the end of run from the topology.
     */
    private UniqueList<String> alwaysVisibleNodeIds = strings.newUniqueList();
    /**
     * Event codes offered in the creation dialog and passed to each query result; replaced
     * wholesale by setEventCodes.
     */
    private LogEntryEventCode[] eventCodes = LogEntryEventCode.clasz.emptyArray();

    private JToolBarPlus toolBar;
    private JPanel queryPanel; //visible only in standalone and standard client
    private final JPanel contentPanel = new JPanel();
    private final JTable table = new JTable();
    private final JButton refreshButton = new JButton();
    private final JButton acknowledgeButton = new JButton();
    private final JButton addButton = new JButton();
    private final JButton saveButton = new JButton();
    private final JButton deleteButton = new JButton();
    private JButton toolBarDeleteButton = null;
    /**
     * End time of the view period; overwritten from the clock by setDateFieldTime while periodic
     * refresh is ticked.
     */
    private final DateField dateField = new DateField();
    private final JComboBox timeTypeComboBox = new JComboBox();
    private final JComboBox viewPeriodComboBox = new JComboBox();
    private NumberField viewPeriodTextField;
    private NumberField maxRowsTextField;
    private final JTextField messageCodeTextField = new JTextField();
    private final JComboBox logLevelComboBox = new JComboBox();
    private final JComboBox userComboBox = new JComboBox();
    private final JComboBox templateComboBox = new JComboBox();
    private final LogBrowserTablePopupMenu tablePopupMenu = new LogBrowserTablePopupMenu();
    private final LogBrowserTablePopupMenu tableHeaderPopupMenu = new LogBrowserTablePopupMenu();
    private final JPopupMenuPlus debugPopupMenu = new JPopupMenuPlus();
    /**
     * Menu handler whose selection state isSegmentChanged reads as the show-all-segments switch;
     * the selection itself, not this method, drives the behaviour.
     */
    private final ActionListener debugShowAllSegmentsActionListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                }
            };
    /**
     * Toggles the otherwise hidden query panel from the debug menu in plugin mode, following the
     * menu item's current selection state.
     */
    private final ActionListener debugShowQueryPanelActionListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    queryPanel.setVisible(debugPopupMenu.isSelected(debugShowQueryPanelActionListener));
                }
            };
    private final JCheckBox refreshPeriodicallyCheckBox = new JCheckBox();
    private DeprecatedSortButtonRenderer sortButtonRenderer = null;

    private FastDateFormat dateFormat = null;
    private LogBrowserSimpleQuery actieveQuery = null;
    /**
     * Filled from the widgets by getCriteriaSelections on the polling thread on each pass;
     * lastCriteriaSelections holds the copy taken after the last query, and a difference between
     * the two forces a re-query.
     */
    private final CriteriaSelections criteriaSelections = new CriteriaSelections();
    private final CriteriaSelections lastCriteriaSelections = new CriteriaSelections();
    /**
     * Set by tabelSelectionChanged and reused by table_mouseClicked to enable the popup menu's
     * acknowledge item.
     */
    private boolean anyUnacknowledgedRowsSelected = false;
    /**
     * Model column and direction of the last header click; updateTable re-applies them after every
     * refresh so new rows keep the user's sort. -1 means never sorted.
     */
    private int lastSortedColumn = -1;
    private boolean lastIsAscent = false;
    private boolean panelIsClosing = false;
    private boolean runsAsPlugin = false;
    private boolean filterChanged = false;
    private boolean recordDeleted = false;
    private boolean segmentSelectionLocked = false;
    private boolean showAllSegments = false;
    /**
     * segmentNode is the latest explorer selection; lastSegmentNode is the one the query uses,
     * copied from segmentNode only while the lock is off, which is how locking freezes the filter.
     */
    private SegmentNode segmentNode = null;
    private SegmentNode lastSegmentNode = null;
    /**
     * Created on the first Add click and reused afterwards; disposed in close.
     */
    private LogEntriesCreator logEntriesCreationDialog = null;
    /**
     * Consumed with getAndSet(false) as the refresh trigger when no timeout is used.
     */
    private final AtomicBoolean synchEventFinished = new AtomicBoolean(false);
    /**
     * Request flag from the event thread to the acknowledge thread; messageRowsToAcknowledge must
     * be assigned before it is set, since the thread reads the array right after consuming the
     * flag.
     */
    private final AtomicBoolean acknowledge = new AtomicBoolean(false);
    private int[] messageRowsToAcknowledge = ints.emptyArray();
    /**
     * Collects the selected unacknowledged view rows and hands them to the acknowledge thread
     * instead of touching the database on the event thread.
     */
    private final ActionListener acknowledgeActionListener
        = new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    //don't allow acknowledgement during refresh
                    if (haltRefreshing) return;

                    // 10: event acknowledged column
                    messageRowsToAcknowledge = LogBrowserUtil.getUnacknowledgedMessageRowNumbers(table,
                            10, true);
                    acknowledge.set(true);
                }
            };

    private final ActionListener addLogEntriesActionListener
        = new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    addLogEntriesActionPerformed();
                }
            };

    private final ActionListener openMessagesActionListener
        = new ActionListener() {

                public void actionPerformed(ActionEvent e) {

                    showMessageDetails();
                }
            };

    private final ActionListener saveMessagesActionListener
        = new ActionListener() {

        public void actionPerformed(ActionEvent e) {

            saveMessages();
        }
    };
    /**
     * Only updates the tooltip: when locked it reads the unlock text followed by the frozen
     * segment's name, otherwise the lock text. The lock state itself is read from the toolbar by
     * isSegmentChanged.
     */
    private final ActionListener lockActionListener
            = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    //locked
                    if (toolBar.isSelected(this)) {
                        String segmentName = lastSegmentNode != null ? lastSegmentNode.getNode().getName() : "";
                        toolBar.setToolTipText(this, String.format("%s%s", Messages.get("BulletinBoardPanelPlus.unlock"), segmentName));
                    }
                    //unlocked
                    else {
                        toolBar.setToolTipText(this, Messages.get("BulletinBoardPanelPlus.lock"));
                    }
                }
            };

    /**
     * Runs after the creation dialog fires; resetting lastUpdateTime to Long.MIN_VALUE makes the
     * polling thread re-query on its next pass so the new notes appear, unless a refresh or
     * acknowledgement is under way.
     */
    private final ActionListener insertLogEntriesActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            logEntriesCreationDialogActionPerformed(e);
            if (haltRefreshing) return;
            lastUpdateTime = Long.MIN_VALUE;
        }
    };

    /**
     * Cleared by dispose and close; both worker loops test it on each pass and after an
     * interruption to know whether to exit.
     */
    private volatile boolean alive = true;
    /**
     * Set by the query thread once queryResult is complete and cleared by the GUI timer after it
     * copied the rows into the table.
     */
    private boolean dirty = false;
    /**
     * Raised during a query, save, delete, acknowledgement or detail view; the acknowledge and
     * refresh handlers return early while it is set.
     */
    private boolean haltRefreshing = false;
    /**
     * Time of the last completed query; Long.MIN_VALUE means never or reset, which forces the next
     * pass of the polling loop to query even when periodic refresh is off.
     */
    private long lastUpdateTime = Long.MIN_VALUE;
    private QueryResult queryResult = null;
    /**
     * Empty string means the last query succeeded; any other text makes the timer show an error
     * instead of data.
     */
    private String sqlErrorMessage = "";
    private final Thread retrieveLogMessagesThread = ThreadUtils.newThread(this::retrieveLogMessagesRunnable, "_retrieveBulletinBoardPanelMessages");
    private final Thread acknowledgedLogMessagesThread = ThreadUtils.newThread(this::acknowledgedLogMessagesRunnable, "_acknowledgedBulletinBoardPanelMessages");
    /**
     * Runs on the event thread every 100 ms and is the only place that copies background results
     * into the table.
     */
    private final Timer updateGuiTimer = new Timer(100, this::updateGuiActionListener);
    /**
     * Body of the refresh thread. Each pass sleeps 100 ms, skips when the panel is hidden, the
     * database is being repaired, or periodic refresh is off after a first load, and otherwise
     * queries when any trigger fires. An Interruption while alive only cuts the sleep short, which
     * is how the Refresh button gets an immediate pass; any other exception ends the thread for
     * good.
     */
    private void retrieveLogMessagesRunnable() {
        while (alive) {
            try {
                ThreadUtils.sleep(100);
                if (!this.isShowing()) continue;
                if (environment.isRepairAndDefragRunning()) continue;
                if ((!refreshPeriodicallyCheckBox.isSelected()) && (lastUpdateTime != Long.MIN_VALUE)) continue;

                // Must precede the equals check so criteriaSelections mirrors the widgets as they
                // are now.
                getCriteriaSelections();
                boolean newSelection = false;
                // Called on every pass because it also records the new show-all and lock state and
                // may move lastSegmentNode.
                boolean segmentChanged = isSegmentChanged();
                if (!lastCriteriaSelections.equals(criteriaSelections))
                   newSelection = true;

                LogEntriesTableLogAppender logAppender = (LogEntriesTableLogAppender) LogUtils.getAppender(LogEntriesTableLogAppender.class);
                assert logAppender != null;

                boolean logAppended = true;
                // now minus the time since the log table was last updated locally gives that
                // update's moment; if it is not after lastUpdateTime nothing new was appended.
                // Example: last query at 1000, now 1500, elapsed 600 gives 900 ≤ 1000, so no new
                // entries. While lastUpdateTime is Long.MIN_VALUE the flag stays true, forcing a
                // query.
                if ((System.currentTimeMillis() - logAppender.getLogTable().getSinceLocalUpdateElapsedTime().toMillis() <= lastUpdateTime) && lastUpdateTime != Long.MIN_VALUE)
                    logAppended = false;

                boolean useTimeout = true;
                // An embedded data source that is not a standalone client, or that has VJDBC port
                // 0, refreshes on the synch-finished flag rather than on a timer.
                if (environment.getDataSource().isEmbedded() && (!environment.getClientType().isStandAlone() || environment.getVJDBCPort(false) == 0)) {
                    useTimeout = false;
                }
                else {
                    useTimeout = true;
                }
                // Forced refresh interval: 5 s when water coach time is set, else 30 s.
                long lastStandardTimeOut = VirtualTime.isWaterCoachTimeSet() ? 5000L : 30_000;
                boolean lastStandardTimeOutOccured = useTimeout ? System.currentTimeMillis() - lastUpdateTime > lastStandardTimeOut
                    : synchEventFinished.getAndSet(false);

                if (newSelection || logAppended || lastStandardTimeOutOccured || segmentChanged || filterChanged || recordDeleted) {
                    // Keeps the open creation dialog's title naming the segment the new note will
                    // belong to.
                    if (segmentChanged && logEntriesCreationDialog != null) {
                        logEntriesCreationDialog.setDialogTitle(getLogEntriesCreationDialogTitle());
                    }

                    retrieveLogMessages();
                    // Stamped after the query so the appended-log and timeout checks on the next
                    // passes measure from this moment.
                    lastUpdateTime = System.currentTimeMillis();
                    storeLastCriteriaSelections();

                    filterChanged = false;
                    recordDeleted = false;
                }

            } catch (Interruption interruption) {
                if (!alive) return; //killed!
                //otherwise: ignore interruptions
            } catch (Exception e) {
                log.error(e);
                return; //give up
            }
        }
    }
    /**
     * Body of the acknowledge thread: polls every 100 ms and runs acknowledgeLogMessages once per
     * request; getAndSet(false) consumes the flag, so requests made before it runs collapse into
     * one run using the latest row array.
     */
    private void acknowledgedLogMessagesRunnable() {
        while (alive) {
            try {
                ThreadUtils.sleep(100);
                if (!this.isShowing()) continue;
                if (environment.isRepairAndDefragRunning()) continue;
                if (!acknowledge.getAndSet(false)) continue;
                acknowledgeLogMessages();
            } catch (Interruption interruption) {
                if (!alive) return; //killed!
                //otherwise: ignore interruptions
            } catch (Exception e) {
                log.error(e);
                return; //give up
            }
        }
    }
    private void updateGuiActionListener(ActionEvent e) {
        if (!this.isShowing()) return;

        // A failed query also enters here so the user sees its message; resetting both fields
        // afterwards shows each result or error only once.
        if (dirty || !sqlErrorMessage.isEmpty()) {
            updateTable(sqlErrorMessage.isEmpty(), sqlErrorMessage);
            sqlErrorMessage = "";
            dirty = false;
        }

        // Keeps the end-time field following the clock while periodic refresh is on.
        if (refreshPeriodicallyCheckBox.isSelected()) {
            setDateFieldTime();
        }
    }
    //// Interface implementations

    public void setTimeZone(TimeZone timeZone) {
        repaint();
    }

    public void setConfigFile(final ConfigFile configFile) {
        this.configFile = configFile;
    }

    /**
     * Enables the lock button on the first selection, because locking needs a segment to hold on
     * to.
     */
    public void setSegment(SegmentNode segmentNode) {
        this.segmentNode = segmentNode;
        toolBar.setEnabled(lockActionListener, true);
    }

    /**
     * Plugin entry point. runsAsPlugin is set before initialize so that initialize swaps the query
     * panel for the toolbar. logLevels is a space-separated list such as "WARN ERROR"; the parsed
     * levels replace the combo box contents and the first becomes the selected filter, overriding
     * the default INFO set by initialize.
     */
    public void run(FewsEnvironment environment, String logLevels) throws Exception {

        runsAsPlugin = true;
        if (configFile != null) {
            readConfigFile(environment);
        }
        else {
            log.warn("Launch ForecasterNotes (alias BulletinBoardPlus) in explorer.xml preferably with <displayConfigFileName>ForecasterNotesDisplay</displayConfigFileName>" +
                "   instead of using <taskClass>");
        }
        initialize(environment);
        if (logLevels != null) {
            String[] levelsInString = TextUtils.split(logLevels, ' ');
            ArrayList levelList = new ArrayList();
            for (int i = 0; i < levelsInString.length; i++) {
                if (levelsInString[i].length() == 0) continue;
                Level level = Level.toLevel(levelsInString[i]);
                if (level == null) continue;
                levelList.add(level);
            }
            if (levelList.size() > 0) {
                displayLogLevels((Level[]) levelList.toArray(new Level[levelList.size()]), (Level) levelList.get(0));
            }
        }
        // Assigned after initialize has already started the worker threads.
        alwaysVisibleNodeIds = getAlwaysVisibleNodeIds(environment);
    }

    /**
     * Copies the display settings into this panel only when the configuration has the bulletin
     * board plus tab; a missing file is logged and the panel keeps its empty defaults.
     */
    private void readConfigFile(FewsEnvironment environment) throws Exception {
        SystemMonitorConfiguration config = null;
        try {
            config = new SystemMonitorConfiguration(environment.getDataStore(),
                                environment.getRegionConfig(), configFile);
            if (config.isBulletinBoardPlusTabAvailable()) {
                setLogEventConstraints(config.getLogEventConstraints());
                setTemplates(config.getBulletinBoardPlusTabTemplates());
                setEventCodes(config.getBulletinBoardPlusTabEventCodes());
                setUsers(config.getBulletinBoardPlusTabUsers());
                setDefaultSegmentNodeId(config.getTopologyNodeId());
                setDefaultAreaId(config.getAreaId());
                setForecasterNotesElements(config.getForecasterNotesElements());
                multipleForecastNotesMakerCastor = forecasterNotesElements.getMultipleForecasterNotesMaker();
            }
        } catch (FileNotFoundException ex) {
            log.error(ex);
        }

    }

    public boolean isAlive() {
        return alive;
    }

    public void toFront() {
        this.setVisible(true);
    }

    /**
     * Clears alive before close so the worker loops exit even if close returns early because it
     * already ran.
     */
    public void dispose() {
        alive = false;
        close();
    }

    public BulletinBoardPanelPlus() {
        this(null);
    }

    /**
     * The frame argument is not used; all widgets are built here, but data access and threads
     * start only in initialize.
     */
    public BulletinBoardPanelPlus(JFrame frame) {
        try {
            jbInit();
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Each array setter rejects null so later loops can iterate without checks; pass an empty
     * array to mean none.
     */
    public void setLogEventConstraints(final LogEventConstraintComplexType[] logEventConstraints) {
        if (logEventConstraints == null) throw new IllegalArgumentException("logEventConstraints == null");
        this.logEventConstraints = logEventConstraints;
    }

    public void setTemplates(final MessageTemplateComplexType[] templates) {
        if (templates == null) throw new IllegalArgumentException("template == null");
        this.templates = templates;
    }

    public void setUsers(final String[] userIds) {
        if (userIds == null) throw new IllegalArgumentException("user == null");
        this.userIds = userIds;
    }

    public void setForecasterNotesElements(ForecasterNotesElements forecasterNotesElements) {
        this.forecasterNotesElements = forecasterNotesElements;
    }

    public void setDefaultSegmentNodeId(String defaultSegmentNodeId) {
        this.defaultSegmentNodeId = defaultSegmentNodeId;
    }

    public void setDefaultAreaId(String defaultAreaId) {
        this.defaultAreaId = defaultAreaId;
    }

    public void setEventCodes(LogEntryEventCode[] eventCodes) {
        if (eventCodes == null) throw new IllegalArgumentException("eventCode == null");
        this.eventCodes = eventCodes;
    }

    /**
     * The toolbar is built here but added to the layout only by initialize in plugin mode; the
     * query panel is added in both modes and hidden there.
     */
    private void jbInit() throws Exception {
        setLayout(new BorderLayout());
        contentPanel.setPreferredSize(new Dimension(900, 600));
        contentPanel.setLayout(new BorderLayout());
        toolBar =  initToolBar();
        JPanel tablePanel = jbInitTablePanel();
        queryPanel = jbInitQueryPanel();
        contentPanel.add(queryPanel, BorderLayout.SOUTH);
        contentPanel.add(tablePanel, BorderLayout.CENTER);
        add(contentPanel);
    }

    /**
     * Every action but Add starts disabled; tabelSelectionChanged enables them per selection and
     * setSegment enables the lock. The lock button is a toggle whose state isSegmentChanged reads.
     */
    private JToolBarPlus initToolBar() {
        JToolBarPlus toolBar = new JToolBarPlus();
        toolBar.setOrientation(SwingConstants.VERTICAL);
        toolBar.setFloatable(false);
        toolBar.setIconResource(getClass(), "icons");

        toolBar.add(
                "acknowledge.png",
                Messages.get("LogBrowserPanel.AcknowledgeButton"),
                null,
                acknowledgeActionListener);
        toolBar.add("email_add.png",
                Messages.get("BulletinBoardPanel.AddButton"),
                null,
                addLogEntriesActionListener);
        toolBar.add("email_open.png",
                Messages.get("LogBrowserPanel.OpenButton"),
                null,
                openMessagesActionListener);
        toolBarDeleteButton = toolBar.add("email_delete.png",
                Messages.get("BulletinBoardPanel.DeleteButton"),
                null,
                this::deleteLogEntriesActionListener);

        toolBar.add("save.png",
                Messages.get("LogBrowserPanel.SaveButton"),
                null,
                saveMessagesActionListener);

        toolBar.add("lock.png",
                "lock_open.png",
                Messages.get("BulletinBoardPanelPlus.lock"),
                null,
                lockActionListener,
                false,
                "LockUnlock");

        toolBar.setEnabled(acknowledgeActionListener, false);
        toolBar.setEnabled(openMessagesActionListener, false);
        toolBar.setEnabled(saveMessagesActionListener, false);
        toolBar.setEnabled(lockActionListener, false);
        ButtonUtils.setEnabled(toolBarDeleteButton, false);
        return toolBar;
    }

    private void initDebugPopUpMenu() {

        debugPopupMenu.setInvoker(this);
        debugPopupMenu.registerAsDebugMenu();
        debugPopupMenu.add("Show all messages", false, debugShowAllSegmentsActionListener);
        debugPopupMenu.add("Show query panel", false, debugShowQueryPanelActionListener);
    }

    /**
     * Typing in the date text or clicking the day or time part counts as a manual edit, which
     * turns periodic refresh off so the timer stops overwriting the chosen time.
     */
    private void initializeDateField() {
        JFormattedTextField dateFormattedTextField = DateField.getTextField(dateField);

        if (dateFormattedTextField != null) {
            dateFormattedTextField.addKeyListener(new KeyTypedAdapter(e -> setDateFieldChangedManually()));
        }


        // Assumes the first two children of DateField are the day and time widgets.
        Component dayField = dateField.getComponent(0);
        Component timeField = dateField.getComponent(1);

        dayField.addMouseListener(new MouseClickedAdapter(e -> setDateFieldChangedManually()));
        timeField.addMouseListener(new MouseClickedAdapter(e -> setDateFieldChangedManually()));
    }

    /**
     * Table area: data tips for truncated cells, incremental search by typing, double-click
     * handling, selection-driven button states and the row and header popup menus.
     */
    private JPanel jbInitTablePanel() {
        DataTipManager.get().register(table);
        table.addMouseListener(new MouseClickedAdapter(e -> table_mouseClicked((MouseEvent) e)));
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));

        ListSelectionModel listSelectionModel = table.getSelectionModel();
        listSelectionModel.addListSelectionListener(this::tabelSelectionChanged);
        table.setRowSelectionAllowed(true);
        // Both row and column selection are on; getSelectedRows still drives acknowledge, delete,
        // save and details.
        table.setColumnSelectionAllowed(true);
        table.setSelectionModel(listSelectionModel);

        tablePopupMenu.init(table, this);
        tablePopupMenu.addFilterMenus();
        table.add(tablePopupMenu);
        tableHeaderPopupMenu.initForTableHeader(table, this);
        table.getTableHeader().add(tableHeaderPopupMenu);
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setAutoscrolls(true);
        scrollPane.getViewport().add(table);
        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(scrollPane, BorderLayout.CENTER);

        return tablePanel;
    }

    /**
     * Standalone query panel built with absolute positions (null layouts), so every widget needs
     * explicit bounds; view period on the left, filters in the centre, buttons on the right.
     */
    private JPanel jbInitQueryPanel() {

        JPanel componentsPanel = new JPanel(new BorderLayout());

        componentsPanel.setMinimumSize(new Dimension(100, 150));
        componentsPanel.setPreferredSize(new Dimension(100, 150));
        //viewperiod filter
        JPanel viewPeriodPanel = new JPanel(null);
        viewPeriodPanel.setBorder(FewsDialogUtil.getTitledEtchBorder(Messages.get("BulletinBoardPanelPlus.viewPeriod")));
        viewPeriodPanel.setPreferredSize(new Dimension(400, 1));

        timeTypeComboBox.setMinimumSize(new Dimension(121, 20));
        timeTypeComboBox.setPreferredSize(new Dimension(210, 20));
        timeTypeComboBox.setBounds(new Rectangle(180, 22, 200, 20));
        timeTypeComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setDateFieldTime();
                }
            }
        });

        dateField.setMinimumSize(new Dimension(121, 20));
        dateField.setPreferredSize(new Dimension(210, 20));
        dateField.setBounds(new Rectangle(180, 44, 200, 20));

        viewPeriodComboBox.setMinimumSize(new Dimension(121, 20));
        viewPeriodComboBox.setPreferredSize(new Dimension(125, 20));
        viewPeriodComboBox.setBounds(new Rectangle(180, 66, 120, 20));
        viewPeriodComboBox.addKeyListener(new IncrementalSearchKeyListener(new ComboFindAction(true)));

        refreshPeriodicallyCheckBox.setBounds(new Rectangle(177, 90, 20, 20));
        refreshPeriodicallyCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
        refreshPeriodicallyCheckBox.setSelected(true);
        refreshPeriodicallyCheckBox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                refreshPeriodicallyCheckBoxStateChanged();
            }
        });

        // View period multiplier, limited to 1..999999 and starting at 1; initializeViewPeriod
        // sets it to 1 again with a year unit.
        viewPeriodTextField = new NumberField(1, 1, 999999, 1);
        viewPeriodTextField.setBounds(new Rectangle(320, 66, 60, 20));

        // Row limit starting at the CriteriaSelections default of 250; the query reads it into
        // setMaxRows on each refresh.
        maxRowsTextField = new NumberField(criteriaSelections.maxRows, 1, 999999, 1);
        maxRowsTextField.setBounds(new Rectangle(374, 112, 55, 20));

        JLabel timeFilterLabel = createLabel(Messages.get("BulletinBoardPanelPlus.timeFilter"));
        timeFilterLabel.setMinimumSize(new Dimension(62, 20));
        timeFilterLabel.setPreferredSize(new Dimension(62, 20));
        timeFilterLabel.setBounds(new Rectangle(11, 22, 160, 20));

        JLabel dateLabel = createLabel(Messages.get("LogBrowserPanel.EndTime"));
        dateLabel.setMinimumSize(new Dimension(160, 20));
        dateLabel.setPreferredSize(new Dimension(160, 20));
        dateLabel.setBounds(new Rectangle(11, 44, 160, 20));

        JLabel viewPeriodLabel = createLabel(Messages.get("LogBrowserPanel.ViewPeriod"));
        viewPeriodLabel.setMinimumSize(new Dimension(62, 20));
        viewPeriodLabel.setPreferredSize(new Dimension(62, 20));
        viewPeriodLabel.setBounds(new Rectangle(11, 65, 160, 20));

        JLabel refreshPeriodicallyLabel = createLabel(Messages.get("LogBrowserPanel.RefreshPeriodically"));
        refreshPeriodicallyLabel.setBounds(new Rectangle(11, 90, 160, 20));

        viewPeriodPanel.add(timeTypeComboBox, null);
        viewPeriodPanel.add(dateField, null);
        viewPeriodPanel.add(viewPeriodComboBox, null);
        viewPeriodPanel.add(refreshPeriodicallyCheckBox, null);
        viewPeriodPanel.add(timeFilterLabel, null);
        viewPeriodPanel.add(dateLabel, null);
        viewPeriodPanel.add(viewPeriodLabel, null);
        viewPeriodPanel.add(refreshPeriodicallyLabel, null);
        viewPeriodPanel.add(viewPeriodTextField, null);
        componentsPanel.add(viewPeriodPanel, BorderLayout.WEST);
        //filters

        JPanel filterPanel = new JPanel(null);
        JLabel levelLabel = createLabel(Messages.get("LogBrowserPanel.loglevel"));
        levelLabel.setMinimumSize(new Dimension(62, 20));
        levelLabel.setPreferredSize(new Dimension(62, 20));
        levelLabel.setBounds(new Rectangle(11, 22, 220, 20));

        JLabel userLabel = createLabel(Messages.get("LogBrowserPanel.userid"));
        userLabel.setMinimumSize(new Dimension(62, 20));
        userLabel.setPreferredSize(new Dimension(62, 20));
        userLabel.setBounds(new Rectangle(11, 45, 220, 20));

        JLabel templateLabel = createLabel(Messages.get("LogEntriesCreationDialog.MessageTemplate"));
        templateLabel.setMinimumSize(new Dimension(62, 20));
        templateLabel.setPreferredSize(new Dimension(62, 20));
        templateLabel.setBounds(new Rectangle(11, 65, 220, 20));

        logLevelComboBox.setMinimumSize(new Dimension(121, 20));
        logLevelComboBox.setPreferredSize(new Dimension(210, 20));
        logLevelComboBox.setBounds(new Rectangle(240, 22, 185, 20));

        userComboBox.setMinimumSize(new Dimension(121, 20));
        userComboBox.setPreferredSize(new Dimension(210, 20));
        userComboBox.setBounds(new Rectangle(240, 45, 185, 20));
        userComboBox.setEditable(true);

        templateComboBox.setMinimumSize(new Dimension(121, 20));
        templateComboBox.setPreferredSize(new Dimension(210, 20));
        templateComboBox.setBounds(new Rectangle(240, 66, 185, 20));
        templateComboBox.setEditable(true);

        messageCodeTextField.setMaximumSize(new Dimension(32767, 20));
        messageCodeTextField.setMinimumSize(new Dimension(121, 20));
        messageCodeTextField.setPreferredSize(new Dimension(210, 20));
        messageCodeTextField.setBounds(new Rectangle(240, 87, 185, 20));

        JLabel bulletinMessageLabel = createLabel(Messages.get("LogBrowserPanel.SearchInMessage"));
        bulletinMessageLabel.setMinimumSize(new Dimension(62, 20));
        bulletinMessageLabel.setPreferredSize(new Dimension(62, 20));
        bulletinMessageLabel.setToolTipText("");
        bulletinMessageLabel.setBounds(new Rectangle(11, 87, 220, 20));

        JLabel maxRowsLabel = createLabel(Messages.get("LogBrowserPanel.0"));
        maxRowsLabel.setBounds(new Rectangle(11, 112, 330, 20));

        filterPanel.add(levelLabel, null);
        filterPanel.add(userLabel, null);
        filterPanel.add(templateLabel, null);
        filterPanel.add(bulletinMessageLabel, null);
        filterPanel.add(maxRowsLabel, null);

        filterPanel.add(messageCodeTextField, null);
        filterPanel.add(maxRowsTextField, null);
        filterPanel.add(logLevelComboBox, null);
        filterPanel.add(userComboBox, null);
        filterPanel.add(templateComboBox, null);
        componentsPanel.add(filterPanel, BorderLayout.CENTER);
        //buttons
        setTextAndMnemonic(this.refreshButton, Messages.get("LogBrowserPanel.Refresh"));
        // Forces an immediate query: the reset timestamp makes the next pass query, and
        // interrupting the thread ends its 100 ms sleep early.
        refreshButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                //don't allow refreshing during refreshing
                if (haltRefreshing) return;

                lastUpdateTime = Long.MIN_VALUE;
                ThreadUtils.interrupt(retrieveLogMessagesThread);
            }
        });

        setTextAndMnemonic(this.addButton, Messages.get("BulletinBoardPanel.AddButton"));
        addButton.addActionListener(addLogEntriesActionListener);

        this.saveButton.setEnabled(false);
        setTextAndMnemonic(this.saveButton, Messages.get("LogBrowserPanel.SaveButton"));
        this.saveButton.addActionListener(saveMessagesActionListener);

        deleteButton.setEnabled(false);
        setTextAndMnemonic(deleteButton, Messages.get("BulletinBoardPanel.DeleteButton"));
        deleteButton.addActionListener(this::deleteLogEntriesActionListener);

        acknowledgeButton.setEnabled(false);
        setTextAndMnemonic(acknowledgeButton, Messages.get("LogBrowserPanel.AcknowledgeButton"));
        acknowledgeButton.addActionListener(acknowledgeActionListener);

        initPanelButtonSize();

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));

        buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        buttonPanel.add(refreshButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        buttonPanel.add(acknowledgeButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        buttonPanel.add(addButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        buttonPanel.add(deleteButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        buttonPanel.add(saveButton);

        componentsPanel.add(buttonPanel, BorderLayout.EAST);

        return componentsPanel;
    }

    /**
     * One-time setup after the config setters: derives column visibility, fills the combo boxes,
     * composes the first SQL and starts the two threads and the GUI timer. A second call would
     * start the same threads again, which Thread.start rejects with IllegalThreadStateException.
     */
    public void initialize(FewsEnvironment environment) throws SQLException {

        if (environment == null) throw new IllegalArgumentException("Argument 'environment' is null.");
        this.dateFormat = environment.getDateFormat();
        this.environment = environment;

        if (forecasterNotesElements != null) {
            multipleForecastNotesMakerCastor = forecasterNotesElements.getMultipleForecasterNotesMaker();
        }

        if (forecasterNotesElements == null || forecasterNotesElements.getColumns() == null) {
            columnVisibility = LogBrowserUtil.getForecasterNotesColumnVisibility(null, BulletinBoardPlusQueryResult.columnNames);
        }
        else {
            columnVisibility = LogBrowserUtil.getForecasterNotesColumnVisibility(forecasterNotesElements.getColumns(), BulletinBoardPlusQueryResult.columnNames);
        }

        // The current user is put first in the user list if not already present, so the filter and
        // the creation dialog always offer them.
        addSystemUser(SystemUtils.getUserDisplayName());
        displayUsers(userIds);
        displayTemplates(templates);

        displayLogLevels(new Level[] {INFO, WARN, ERROR, FATAL}, INFO);

        this.actieveQuery = new LogBrowserSimpleQuery();
        actieveQuery.setMaxRows(criteriaSelections.maxRows);
        initializeTimeTypeFilter();
        initializeViewPeriod();
        // The combo boxes and date field must be filled before this so the view period can be
        // derived from them.
        getCriteriaSelections();

        ExtendedDataSource dataSource = environment.getDataSource();
        actieveQuery.composeSqlPlus(
                criteriaSelections.logLevel, logEventConstraints, getQueryViewPeriod(getViewPeriod()),
                dataSource.getSupportedTimeStampPeriod(), dataSource instanceof FirebirdExtendedDataSource);

        //GUI adjustments needed if running as a plugin
        if (runsAsPlugin) {
            queryPanel.setVisible(false);
            contentPanel.add(toolBar, BorderLayout.WEST);
            initDebugPopUpMenu();
        }

        retrieveLogMessagesThread.start();
        acknowledgedLogMessagesThread.start();
        updateGuiTimer.start();
    }

    /**
     * Gives refresh, add, delete and save one common size: width is the widest of the add, refresh
     * and save captions plus the button's left and right insets, height a fixed 23 pixels, so the
     * stacked buttons line up.
     */
    private void initPanelButtonSize() {

        FontMetrics fontMetrics = getFontMetrics(getFont());

        int width = Math.max(
            Math.max(
                fontMetrics.stringWidth(addButton.getText()) + addButton.getInsets().left + addButton.getInsets().right,
                fontMetrics.stringWidth(refreshButton.getText()) + refreshButton.getInsets().left + refreshButton.getInsets().right),
                fontMetrics.stringWidth(saveButton.getText()) + saveButton.getInsets().left + saveButton.getInsets().right);

        Dimension dimension= new Dimension(width, 23);

        setButtonDimension(refreshButton, dimension);
        setButtonDimension(addButton, dimension);
        setButtonDimension(deleteButton, dimension);
        setButtonDimension(saveButton, dimension);
    }

    private static void setButtonDimension(final JButton button, final Dimension dimension)
    {
        button.setPreferredSize(dimension);
        button.setMaximumSize(dimension);
        button.setMinimumSize(dimension);
    }

    public JButton getDefaultButton() {
        return refreshButton;
    }

    private void setDateFieldChangedManually() {
        if (refreshPeriodicallyCheckBox.isSelected())
            refreshPeriodicallyCheckBox.setSelected(false);
    }

    /**
     * Copies each field compared by CriteriaSelections.equals plus the end time, so the next pass
     * compares against what was actually queried.
     */
    private void storeLastCriteriaSelections() {

        lastCriteriaSelections.eventTimeType = this.criteriaSelections.eventTimeType;
        lastCriteriaSelections.dateTime = this.criteriaSelections.dateTime;
        lastCriteriaSelections.viewPeriodMultiplier = this.criteriaSelections.viewPeriodMultiplier;
        lastCriteriaSelections.viewPeriodUnit = this.criteriaSelections.viewPeriodUnit;

        lastCriteriaSelections.maxRows = criteriaSelections.maxRows;
        lastCriteriaSelections.logLevel = this.criteriaSelections.logLevel;
        lastCriteriaSelections.user = this.criteriaSelections.user;
        lastCriteriaSelections.template = this.criteriaSelections.template;
        lastCriteriaSelections.text = this.criteriaSelections.text;
    }

    /**
     * Normal text colour while following the clock, changed-cell colour once the user fixed a
     * time; re-ticking the box snaps the field back to the current time.
     */
    private void refreshPeriodicallyCheckBoxStateChanged() {

        if (refreshPeriodicallyCheckBox.isSelected()) {
            dateField.setForeground(PredefinedColor.TABLE_CELL_FOREGROUND.getColor());
            setDateFieldTime();
        } else {
            dateField.setForeground(PredefinedColor.TABLE_CELL_CHANGED_FOREGROUND.getColor());
        }
    }

    /**
     * Index 0 is event time and follows water coach time when set, else the environment's system
     * time; index 1 is log creation time and follows VirtualTime.
     */
    private void setDateFieldTime() {
        //event time
        if (timeTypeComboBox.getSelectedIndex() == 0) {
            long time = VirtualTime.isWaterCoachTimeSet() ? VirtualTime.currentTimeMillis() : environment.getSystemTime();
            dateField.setTime(time);
        }
        //log time
        else {
            dateField.setTime(VirtualTime.currentTimeMillis());
        }
    }

    /**
     * Runs on the refresh thread. Recomposes the SQL from the current level, event constraints and
     * query period before each run, so filter changes take effect; a composition error is only
     * logged and leaves the previous result on screen.
     */
    private void retrieveLogMessages() {

        if (environment.isRepairAndDefragRunning()) return;

        haltRefreshing = true;
        actieveQuery.setMaxRows(criteriaSelections.maxRows);

        ExtendedDataSource dataSource = environment.getDataSource();
        actieveQuery.composeSqlPlus(
                criteriaSelections.logLevel, logEventConstraints, getQueryViewPeriod(getViewPeriod()),
                dataSource.getSupportedTimeStampPeriod(), dataSource instanceof FirebirdExtendedDataSource);

        if (actieveQuery.getLastError() == null) {
            sqlErrorMessage = performQuery();
        } else {
            log.error(actieveQuery.getLastError());
        }
        haltRefreshing = false;
    }

    /**
     * Returns an empty string both when there is nothing to run and on success; a non-empty return
     * carries the SQL error text to the GUI timer.
     */
    private String performQuery() {

        //Is there something to query?
        if (this.actieveQuery == null)
            return "";

        if (this.actieveQuery.getSql() == null)
            return "";

        String message = "";
        //execute the query
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            executeQuery(); //Executes the SQL query based on the last parameters.
        }
        catch (SQLException e) {
            //An error occured during the query call, in this case we present the appropriate error message.
            message = ExceptionUtils.getMessage(e);
            log.error(e);
        }
        finally {
            //and the cursor wait signal is turned off.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        return message;
    }

    /**
     * The first callback binds max rows and the query arguments in order to 1-based positions; the
     * second builds the result object from the rows and only then sets dirty, so the timer never
     * sees a half-built result.
     */
    private void executeQuery() throws SQLException {

        environment.getDataSource().getLocal().executeQuery(
            actieveQuery.getSql(),
            statement -> {
                ExtendedPreparedStatement ps = (ExtendedPreparedStatement) statement;
                ps.setMaxRows(actieveQuery.getMaxRows());
                List sqlArgs = actieveQuery.getSqlArgs();
                int n = sqlArgs.size();
                for (int i = 0; i < n; i++) {
                    ps.setObject((i + 1), sqlArgs.get(i));
                }

            },
            resultSet -> {

                ExtendedResultSet rs = (ExtendedResultSet) resultSet;

                boolean eventTime = true;
                // eventTimeType 1 is log creation time; 0 is event time.
                if (criteriaSelections.eventTimeType == 1) { //log time
                    eventTime = false;
                }

                queryResult = new BulletinBoardPlusQueryResult(rs, actieveQuery.getMaxRows(), eventTime,
                    getViewPeriod(), criteriaSelections.user, criteriaSelections.template,
                    criteriaSelections.text, criteriaSelections.logLevel, eventCodes,
                    getSegmentIds(lastSegmentNode, alwaysVisibleNodeIds, showAllSegments));

                //notify the main thread that we are done...and pass the result
                dirty = true;
            }
        );
    }

    /**
     * Keeps the names of the columns the model reports visible, in the same order, so they line up
     * with the table's view columns.
     */
    private static String[] getVisibleColumnNames(LogBrowserTableModel logBrowserTableModel, String[] columnNames) {

        ArrayBuilder<String> visibleColumnNames = strings.newArrayBuilder();
        for (int i = 0; i < columnNames.length; i++) {
            if (logBrowserTableModel.isColumnVisible(i))
                visibleColumnNames.add(columnNames[i]);
        }
        return visibleColumnNames.build();
    }

    /**
     * Event-thread only. The first successful result creates the model and sets identifiers,
     * renderers and widths; later results reuse it, replace its rows, re-apply the user's column
     * filters and restore the last sort.
     */
    private void updateTable(boolean querySuccessFul, String message) {

        assert EventQueue.isDispatchThread();

        LogBrowserTableModel logBrowserTableModel;

        if (querySuccessFul) {

            TableModel tableModel = table.getModel();
            if (tableModel instanceof LogBrowserTableModel) {
                logBrowserTableModel = (LogBrowserTableModel) tableModel;
            } else {
                logBrowserTableModel = new LogBrowserTableModel(
                        queryResult.getNumCol(),
                        queryResult.getColumnNames(),
                        queryResult.getColumnClasses(),
                        columnVisibility,
                        Messages.get("BulletinBoardPanelPlus.logcreationtime"));
                table.setModel(logBrowserTableModel);
                setColumnIdentifiers(getVisibleColumnNames(logBrowserTableModel, queryResult.getColumnNames()));
                setTableRenderers();
                setTableColumnsWidths();
            }

            logBrowserTableModel.setRows(queryResult.getNumRow(), queryResult.getArray());
            logBrowserTableModel.applyFilters();
            logBrowserTableModel.fireTableDataChanged();
            if (this.lastSortedColumn != -1) {
                logBrowserTableModel.sortByColumn(lastSortedColumn, lastIsAscent);
            }
        }
        else {

            // On failure the rows are cleared and periodic refresh is unticked and disabled, so
            // the checkbox cannot be switched back on while the error dialog is shown.
            if (table.getModel() instanceof LogBrowserTableModel) {
                logBrowserTableModel = (LogBrowserTableModel) table.getModel();
                logBrowserTableModel.removeRows();
                logBrowserTableModel.fireTableDataChanged();
            }
            //Disable refresh by-checkbox when error occurs
            refreshPeriodicallyCheckBox.setSelected(false);
            refreshPeriodicallyCheckBox.setEnabled(false);
            JOptionPane.showMessageDialog(
                    this,
                    Messages.get("LogBrowserPanel.3") + message,
                    Messages.get("LogBrowserPanel.LogBrowser"),
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Identifiers are what setTableColumnsWidths and getRowContent match against; names[i] goes to
     * view column i.
     */
    private void setColumnIdentifiers(String[] columnNames) {

        for (int i = 0; i < columnNames.length; i++)
            table.getColumnModel().getColumn(i).setIdentifier(columnNames[i]);
    }

    /**
     * One shared cell renderer for every column and a sort button renderer for every header, plus
     * the header click listener that sorts.
     */
    private void setTableRenderers() {

        LogEntriesTableCellRenderer renderer = new LogEntriesTableCellRenderer(environment.getRegionConfig().getTopology(),
                dateFormat, true, getMaxNumberOfLinesInTableRow());
        this.sortButtonRenderer = new DeprecatedSortButtonRenderer();

        TableColumnModel tableColumnModel = table.getColumnModel();
        for (int i = 0; i < tableColumnModel.getColumnCount(); ++i) {
            tableColumnModel.getColumn(i).setHeaderRenderer(sortButtonRenderer);
            tableColumnModel.getColumn(i).setCellRenderer(renderer);
        }

        JTableHeader header = table.getTableHeader();
        header.addMouseListener(new LogBrowserHeaderListener(header, sortButtonRenderer));
    }

    /**
     * Rows show one line unless the forecaster notes config sets a maximum line count.
     */
    private int getMaxNumberOfLinesInTableRow() {
        if (forecasterNotesElements == null) {
            return 1;
        }
        if (forecasterNotesElements.getMaxNumberOfLinesInTableRow() == null) {
            return 1;
        }
        return Integer.valueOf(forecasterNotesElements.getMaxNumberOfLinesInTableRow());
    }

    private void displayLogLevels(Level[] logLevels, Level defaultLogLevel) {

        logLevelComboBox.removeAllItems();
        for (Level level : logLevels)
            logLevelComboBox.addItem(level);

        if (defaultLogLevel != null) {
            logLevelComboBox.setSelectedItem(defaultLogLevel);
        }
    }

    /**
     * Nothing is selected afterwards, so the user filter starts empty; the combo box is editable
     * and free text is trimmed, with blank becoming null.
     */
    private void displayUsers(String[] userIds) {

        userComboBox.removeAllItems();
        for (String userId : userIds)
            userComboBox.addItem(userId);

        userComboBox.setSelectedIndex(-1);
    }

    private void displayTemplates(MessageTemplateComplexType[] messageTemplateComplexType) {

        templateComboBox.removeAllItems();
        for (MessageTemplateComplexType template : messageTemplateComplexType)
            templateComboBox.addItem(template.getId());

        templateComboBox.setSelectedIndex(-1);
    }

    private void initializeTimeTypeFilter() {

        timeTypeComboBox.addItem(Messages.get("LogBrowserPanel.eventtime"));
        timeTypeComboBox.addItem(Messages.get("BulletinBoardPanelPlus.logcreationtime"));
    }

    private void initializeViewPeriod() {

        // The end-time field steps in 15 s increments.
        dateField.customize(dateFormat, SimpleEquidistantTimeStep.getInstance(15 * 1000L)); //hardcoded
        setDateFieldTime();
        initializeDateField();

        viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.MINUTE));
        viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.HOUR));
        viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.DAY));
        viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.WEEK));
        viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.MONTH));
        viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.YEAR));

        viewPeriodComboBox.setSelectedItem(new TimeUnitWrapper(TimeUnit.YEAR)); //hardcoded
        viewPeriodTextField.setValue(1);
    }

    /**
     * Reads every filter widget into criteriaSelections. For level, user and template a null
     * selection leaves the previous value in place; blank user, template and text become null
     * through trimToNull.
     */
    private void getCriteriaSelections() {

        criteriaSelections.eventTimeType = timeTypeComboBox.getSelectedIndex();
        criteriaSelections.dateTime = dateField.getTime();
        criteriaSelections.viewPeriodMultiplier = viewPeriodTextField.getIntNumber();
        TimeUnitWrapper timeUnitWrapper = (TimeUnitWrapper) viewPeriodComboBox.getSelectedItem();
        criteriaSelections.viewPeriodUnit = timeUnitWrapper.getTimeUnit().toString();

        if (logLevelComboBox.getSelectedItem() != null) {
            criteriaSelections.logLevel = logLevelComboBox.getSelectedItem().toString();
        }

        if (userComboBox.getSelectedItem() != null) {
            criteriaSelections.user = TextUtils.trimToNull(userComboBox.getSelectedItem().toString());
        }

        if (templateComboBox.getSelectedItem() != null) {
            criteriaSelections.template = TextUtils.trimToNull(templateComboBox.getSelectedItem().toString());
        }

        criteriaSelections.maxRows = maxRowsTextField.getIntNumber();
        criteriaSelections.text = TextUtils.trimToNull(messageCodeTextField.getText());
    }

    /**
     * logmessage gets 600 pixels, every other column 50.
     */
    private void setTableColumnsWidths() {

        int numberOfColumns = table.getColumnModel().getColumnCount();
        for (int i = 0; i < numberOfColumns; ++i) {
            TableColumn tableColumn = table.getColumnModel().getColumn(i);
            String identifier = (String) tableColumn.getIdentifier();
            if (identifier.equalsIgnoreCase("loglevel")) {
                tableColumn.setPreferredWidth(50);
            } else if (identifier.equalsIgnoreCase("logmessage")) {
                tableColumn.setPreferredWidth(600);
            }
            else {
                tableColumn.setPreferredWidth(50);
            }

        }
    }

    /**
     * Writes the selected rows to a chosen file: a .csv extension gives a header line plus
     * comma-separated rows, any other extension the labelled multi-line blocks of
     * RowContent.toString. An existing file is deleted first; a write failure is only logged.
     * Cancelling the file chooser clears haltRefreshing as well.
     */
    public void saveMessages() {

        haltRefreshing = true;

        File saveFile = LogBrowserUtil.getFile(this, "bulletin");

        if (saveFile == null){
            haltRefreshing = false;
            return;
        }

        String fileExtension = FileUtils.getFileExt(saveFile);
        String messages = "";
        if (fileExtension.equalsIgnoreCase("csv")) {
            messages = getMessages(true);
        } else {
            messages = getMessages(false);
        }

        try {
            if (saveFile.exists()) {
                saveFile.delete();
            }
            FileUtils.writeText(saveFile, messages);
        } catch (IOException ioException) {
            log.warn("Cannot save messages to the file " + saveFile.getAbsolutePath());
        }

        haltRefreshing = false;
    }

    /**
     * Deletes the selected notes through the rolling barrel deleted-rows mechanism, keyed by each
     * row's global row id from model column 12. A row holding Long.MIN_VALUE there aborts the
     * whole deletion with a message before anything is deleted. recordDeleted then makes the
     * polling thread re-query; an exception is only logged and still triggers that re-query.
     */
    private void deleteLogEntriesActionListener(ActionEvent e) {
        haltRefreshing = true;

        try {
            ExtendedDataSource dataSource = environment.getDataSource();
            DeletedRowsProcessor deletedRowsProcessor = new DeletedRowsProcessor(
                dataSource, "BulletinBoard", new RowIdSet(), Long.MAX_VALUE);

            long rowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
            DeletedRowsBuilder result = new DeletedRowsBuilder(rowIdRegenerationTime, "BulletinBoard");

            int[] rowsToDelete = table.getSelectedRows();
            if (rowsToDelete.length == 0) {
                haltRefreshing = false;
                return;
            }

            LogBrowserTableModel model = (LogBrowserTableModel) table.getModel();
            for (int rowToDelete : rowsToDelete) {
                // 12: global row id column
                long globalRowId = (Long) model.getValueAtRowIndex(model.getRowIndex(rowToDelete), 12);

                if (globalRowId == Long.MIN_VALUE) {
                    JOptionPane.showMessageDialog(this, "Deletion of forecaster notes is only supported for data stores updated to the 2017.02 format.");
                    haltRefreshing = false;
                    return;
                }
                result.add("LOGENTRIES", globalRowId);
            }
            // All collected ids go in one batch, stamped with a freshly drawn global row id.
            deletedRowsProcessor.deleteRows(result.build(Sequences.getNewGlobalRowId(dataSource)));
        }
        catch (Exception ex) {
            log.error("Error deleting forecaster notes: " + ex.getMessage());
        }

        recordDeleted = true;
        haltRefreshing = false;
    }

    /**
     * Example: with segment name "Upper Basin" the title is the create-message text followed by "
     * Upper Basin"; with no current segment the generic dialog title is used.
     */
    private String getLogEntriesCreationDialogTitle() {
        String segmentName = getSegmentName();
        if (segmentName.isEmpty())
            return Messages.get("LogEntriesCreationDialog.DialogTitle");
        return Messages.get("LogEntriesCreationDialog.CreateMessageFor") + " " + segmentName;
    }

    /**
     * The first click creates the dialog, the plain one or the multiple-notes one when that config
     * block exists, and feeds it the current level list, users, event codes, templates and insert
     * listener. Later clicks reuse it with the event time reset to system time. Add stays disabled
     * until the dialog reports a command other than apply.
     */
    private void addLogEntriesActionPerformed() {

        addButton.setEnabled(false);

        if (logEntriesCreationDialog != null) {
            logEntriesCreationDialog.updateEventTime(environment.getSystemTime());
            logEntriesCreationDialog.showDialog();
        } else {
            if (multipleForecastNotesMakerCastor == null) {
                logEntriesCreationDialog = new LogEntriesCreationDialogPlus(environment.getExplorerFrame(), getLogEntriesCreationDialogTitle(),
                        dateFormat, environment.getSystemTime());
            } else {
                logEntriesCreationDialog = new MultipleLogEntriesCreationDialog(environment.getExplorerFrame(), getLogEntriesCreationDialogTitle(),
                        dateFormat, environment.getSystemTime(), eventCodes, userIds,
                        templates, multipleForecastNotesMakerCastor);
            }

            // Copies the levels from the combo box, so a level list passed to run also limits what
            // a new note can use.
            Level[] logLevels = new Level[logLevelComboBox.getItemCount()];
            for (int i = 0; i < logLevelComboBox.getItemCount(); ++i)
                logLevels[i] = (Level) logLevelComboBox.getItemAt(i);

            logEntriesCreationDialog.setLogLevels(logLevels);
            logEntriesCreationDialog.setUsers(userIds);
            logEntriesCreationDialog.setEventCodes(eventCodes);
            logEntriesCreationDialog.setTemplates(templates);
            logEntriesCreationDialog.setActionListener(insertLogEntriesActionListener);
        }
    }

    public void setHaltRefreshing(boolean haltRefreshing) {
        this.haltRefreshing = haltRefreshing;
    }

    /**
     * Save, delete and open follow whether anything is selected; acknowledge is enabled only when
     * at least one selected row is still unacknowledged in column 10. The loop walks from the
     * lowest to the highest selected index and skips gaps, e.g. selection {2, 5} tests rows 2 and
     * 5 only.
     */
    private void tabelSelectionChanged(ListSelectionEvent e) {
        LogBrowserTableModel model = (LogBrowserTableModel) table.getModel();
        ListSelectionModel listOfSelectedRows = (ListSelectionModel) e.getSource();

        //First we check if any rows are selected at all
        if (listOfSelectedRows.isSelectionEmpty()) {
            anyUnacknowledgedRowsSelected = false;
            acknowledgeButton.setEnabled(false);
            saveButton.setEnabled(false);
            deleteButton.setEnabled(false);

            toolBar.setEnabled(acknowledgeActionListener, false);
            toolBar.setEnabled(openMessagesActionListener, false);
            toolBar.setEnabled(saveMessagesActionListener, false);
            ButtonUtils.setEnabled(toolBarDeleteButton, false);
        } else {
            //There's at least one row selected, so we can turn this button on
            saveButton.setEnabled(true);
            deleteButton.setEnabled(true);

            toolBar.setEnabled(openMessagesActionListener, true);
            toolBar.setEnabled(saveMessagesActionListener, true);

            ButtonUtils.setEnabled(toolBarDeleteButton, true);

            //Should we also turn on the "acknowledge" button?
            //First, let's find the indices of the first and last selected rows.
            int firstIndex = listOfSelectedRows.getMinSelectionIndex();
            int lastIndex = listOfSelectedRows.getMaxSelectionIndex();
            anyUnacknowledgedRowsSelected = false;

            //Then we iterate over all the rows from the first selected to the last one
            //just to check if there are any of them that aren't acknowledged.
            for (int i = firstIndex; i <= lastIndex; i++) {
                if (listOfSelectedRows.isSelectedIndex(i))
                    if (LogBrowserUtil.isUnacknowledgedMessage(i, 10, model, true))
                        anyUnacknowledgedRowsSelected = true;
            }

            //Well, if none of the rows in the selection set is unacknowledged, we can't enable the acknowledge button.
            acknowledgeButton.setEnabled(anyUnacknowledgedRowsSelected);
            toolBar.setEnabled(acknowledgeActionListener, anyUnacknowledgedRowsSelected);
        }
    }

    /**
     * Only selected rows are exported; true selects CSV output with a header, false the labelled
     * text blocks. Rows follow the view order of getSelectedRows.
     */
    private String getMessages(boolean onlySelectedMessages) {

        StringBuffer messages = new StringBuffer();

        if (onlySelectedMessages) {
            messages.append(getCsvFileHeader());
            messages.append("\n");
        }

        int[] selectedRowIndexes = table.getSelectedRows();
        for (int i = 0; i < selectedRowIndexes.length; i++) {
            RowContent rowContent = getRowContent(selectedRowIndexes[i]);
            messages.append(onlySelectedMessages ? rowContent.toCsv() : rowContent.toString());
            messages.append("\n");
        }

        return messages.toString();
    }

    /**
     * Maps the row's visible columns to RowContent fields by column identifier; unknown
     * identifiers and columns without one are skipped, so hidden columns stay empty. Creation and
     * expiry times go through dateFormat, the rest through String.valueOf with null becoming "".
     */
    private RowContent getRowContent(int rowIndex) {

        RowContent rowContent = new RowContent();
        int columnCount = table.getColumnCount();
        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {

            Object columnName = table.getColumnModel().getColumn(columnIndex).getIdentifier();
            if (columnName == null) continue;

            Object columnValueObject = table.getValueAt(rowIndex, columnIndex);

            String columnValue = "";
            if (columnValueObject != null) {
                columnValue = String.valueOf(columnValueObject);
            }
            if (columnName.equals("loglevel")) {
                rowContent.msgLevel = columnValue;
            }
            else if (columnName.equals("logcreationtime")) {
                rowContent.msgTime = dateFormat.format(columnValueObject);
            }
            else if (columnName.equals("expirytime")) {
                rowContent.expiryTime = dateFormat.format(columnValueObject);
            }
            else if (columnName.equals("eventcode")) {
                rowContent.msgEventType = columnValue;
            }
            else if (columnName.equals("eventtime")) {
                rowContent.msgEventTime = columnValue;
            }
            else if (columnName.equals("userid")) {
                rowContent.msgUserId = columnValue;
            }
            else if (columnName.equals("template")) {
                rowContent.msgTemplate = columnValue;
            }
            else if (columnName.equals("segment")) {
                rowContent.msgSegment = columnValue;
            }
            else if (columnName.equals("logmessage")) {
                rowContent.msgText = columnValue;
            }
        }
        return rowContent;
    }

    /**
     * Double-click on an acknowledged row, or on any column other than 0, shows details in
     * standalone mode and toggles a filter on that cell's value in plugin mode. Double-click on
     * column 0 of an unacknowledged row acknowledges only that row. A single click enables the
     * popup menu if rows are selected.
     */
    private void table_mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {

            int row = table.rowAtPoint(e.getPoint());
            int view = table.columnAtPoint(e.getPoint());
            // Converts the view column to a model column so filtering and the column 0 test still
            // work after the user reorders columns.
            int column = table.getColumnModel().getColumn(view).getModelIndex();

            LogBrowserTableModel model = (LogBrowserTableModel) table.getModel();
            if (column != 0 || model.isAcknowledged(row)) {

                haltRefreshing = true;

                if (!runsAsPlugin) {
                    showMessageDetails(row);
                    haltRefreshing = false;
                } else {
                    if (model.isColumnFiltered(column)) {
                        model.removeFilterForColumn(column);
                    } else {
                        int[] rows = new int[1];
                        rows[0] = row;
                        model.filterFor(rows, column);
                    }
                    setFilterChanged();
                    haltRefreshing = false;
                }
            }
            else {
                //don't allow acknowledgement during refresh
                if (haltRefreshing) return;

                messageRowsToAcknowledge = new int[1];
                messageRowsToAcknowledge[0]= row;
                acknowledge.set(true);
            }
        }
        else {
            if (table.getSelectedRowCount() > 0) {
                tablePopupMenu.setEnabled(true);
                tablePopupMenu.setAcknowledgeMenuItemEnabled(anyUnacknowledgedRowsSelected);
            }
        }
    }

    /**
     * Idempotent through panelIsClosing. The timer is stopped first so no GUI update runs while
     * the threads are being stopped; the dialog is disposed last.
     */
    public void close() {
        if (panelIsClosing) return;
        panelIsClosing = true;
        if (updateGuiTimer != null){
            updateGuiTimer.stop();
        }
        alive = false;
        this.haltRefreshing = true;
        ThreadUtils.stop(new Thread[]{retrieveLogMessagesThread, acknowledgedLogMessagesThread});
        if (logEntriesCreationDialog != null)
            logEntriesCreationDialog.dispose();
    }

    public void doActionsOnLostFocus() {

        if (logEntriesCreationDialog != null)
            logEntriesCreationDialog.hideDialog();
    }

    /**
     * Column order here must match RowContent.toCsv so the header lines up with the values.
     */
    private static String getCsvFileHeader() {

        StringBuffer header = new StringBuffer(200);

        header.append(removeMnemonic(Messages.get("LogBrowserPanel.loglevel")));
        header.append(',');
        header.append(Messages.get("BulletinBoardPanelPlus.logcreationtime"));
        header.append(',');
        header.append(Messages.get("LogBrowserPanel.expirytime"));
        header.append(',');
        header.append(Messages.get("LogBrowserPanel.eventcode"));
        header.append(',');
        header.append(Messages.get("LogBrowserPanel.eventtime"));
        header.append(',');
        header.append(Messages.get("LogBrowserPanel.userid"));
        header.append(',');
        header.append(Messages.get("LogBrowserPanel.template"));
        header.append(',');
        header.append(Messages.get("LogBrowserPanel.segment"));
        header.append(',');
        header.append(Messages.get("LogBrowserPanel.logmessage"));

        return header.toString();
    }

    /**
     * Any command other than apply re-enables Add and writes nothing. On apply each result of the
     * dialog becomes one log entry through logMessage; the insert listener then schedules a
     * refresh.
     */
    private void logEntriesCreationDialogActionPerformed(ActionEvent e) {

        if (!e.getActionCommand().equalsIgnoreCase("apply")) {
            addButton.setEnabled(true);
            return;
        }

        for (LogEntriesCreatorResult result : logEntriesCreationDialog.getResult()) {
            if (environment.getClientType() == ClientType.OC) {
                logMessage(result.time, result.level, result.user, result.eventCode, result.template, result.text);
            } else {
                logMessage(result.time, result.level, result.user, result.eventCode, result.template, result.text);
            }
        }
    }

    private void addSystemUser(String systemUserId) {
        if (StringArrayUtils.contains(userIds, systemUserId)) return;
        userIds = strings.join(new String[] {systemUserId}, userIds);
    }

    /**
     * End time is the date field plus one minute, start is that minus multiplier × the unit's
     * maximum length. Example: field at T, multiplier 2 and unit length U give the period T +
     * 60000 − 2U to T + 60000. An unknown unit name throws.
     */
    private Period getViewPeriod() {
        TimeUnit unit = TimeUnit.get(criteriaSelections.viewPeriodUnit);
        if (unit == null) throw new IllegalStateException("Non existing time unit:" + criteriaSelections.viewPeriodUnit);
        long viewPeriodMillis = unit.getMaximumMillis() * criteriaSelections.viewPeriodMultiplier;
        long to = dateField.getTime() + 60000; //one minute later
        return new Period(to - viewPeriodMillis, to);
    }

    /**
     * Log creation time queries the view period directly; event time queries the last expiryTime
     * milliseconds up to now, and the view period and event-time flag go on to the query result
     * builder.
     */
    private Period getQueryViewPeriod(Period viewPeriod) {
        if (timeTypeComboBox.getSelectedIndex() == 1) return viewPeriod;
        else {
            long viewPeriodEnd = VirtualTime.currentTimeMillis();
            return new Period(viewPeriodEnd - expiryTime, viewPeriodEnd);
        }
    }

    /**
     * Writes a note through the application's log4j logger, not by SQL, so it reaches the log
     * entries table through the configured appenders. Segment and area come from the current
     * segment with the configured defaults as fallback. Expiry is now plus the event code's span,
     * or the converter's default when the span is Long.MIN_VALUE. A level other than INFO, WARN,
     * ERROR or FATAL writes only a warning and no note.
     */
    private void logMessage(long messageTime, Level logLevel, String userId, LogEntryEventCode logEntryEventCode,
                            String templateId, String msgText) {

        String segmentNodeId = getSegmentId();
        String areaId = getAreaId(segmentNodeId);
        long expiryTimeInMillis = logEntryEventCode.getExpiryTimeSpanMillis() == Long.MIN_VALUE ?
            Log4jToLogEntryConverter.getDefaultExpiryTime(5) :
            System.currentTimeMillis() + logEntryEventCode.getExpiryTimeSpanMillis();

        LogEntry.Builder builder = new LogEntry.Builder()
            .setDecoratedTaskRunId(environment.getSession().getId())
            .setSynchLevel(5)
            .setEventCode(manualEventCodePrefix + logEntryEventCode.getId())
            .setUserId(TextUtils.trimToNull(userId))
            .setTopologyNodeId(TextUtils.trimToNull(segmentNodeId))
            .setAreaId(areaId)
            .setTemplateId(TextUtils.trimToNull(templateId))
            .setEventTime(messageTime)
            .setCreationTime(VirtualTime.currentTimeMillis())
            .setMessage(msgText)
            .setBuildNumber(App.getManifest().getBuildNumber())
            .setExpiryTime(expiryTimeInMillis)
            .setLevel(logLevel);

        if (logLevel.equals(INFO)) {
            log.info(builder.build());
        } else if (logLevel.equals(WARN)) {
            log.warn(builder.build());
        } else if (logLevel.equals(ERROR)) {
            log.error(builder.build());
        } else if (logLevel.equals(FATAL)) {
            builder.setLevel(FATAL);
            log.fatal(builder.build());
        } else {
            log.warn("Unknown log level: " + logLevel);
        }
    }

    /**
     * Falls back to the configured default node id when no usable segment is selected.
     */
    private String getSegmentId() {
        SegmentNode node = getCurrentSegment();
        if (node != null) {
            return node.getNode().getId();
        }
        return defaultSegmentNodeId;
    }

    /**
     * Each missing link, no id, id unknown in the topology or node without area, returns the
     * configured default area.
     */
    private String getAreaId(String segmentNodeId) {
        if (segmentNodeId == null || segmentNodeId.isEmpty()) {
            return defaultAreaId;
        }
        SegmentNode segmentNode = environment.getRegionConfig().getTopology().getNode(segmentNodeId);
        if (segmentNode == null) {
            return defaultAreaId;
        }
        if (segmentNode.getAreaId() == null) {
            return defaultAreaId;
        }
        return segmentNode.getAreaId();
    }

    /**
     * Returns the node name, the node id when the name is null or empty, and "" when there is no
     * current segment.
     */
    private String getSegmentName() {
        SegmentNode node = getCurrentSegment();
        if (node == null) {
            return "";
        }
        if (node.getNode().getName() == null || node.getNode().getName().isEmpty()) {
            return node.getNode().getId();
        }
        return node.getNode().getName();
    }

    /**
     * While locked, returns the segment frozen at locking time instead of the live selection.
     */
    private SegmentNode getCurrentSegment() {
        if (segmentNode == null) {
            return null;
        }
        if (segmentNode.getNode() == null) {
            return null;
        }
        if (segmentSelectionLocked) {
            return lastSegmentNode;
        }
        else {
            return segmentNode;
        }
    }

    /**
     * Runs on the acknowledge thread. Each view row is mapped to its model row, whose task run id
     * (column 9) and log entry id (column 11) key one batched UPDATE. Column 10 of the cached
     * result is set to 1 as well, so rows show as acknowledged without waiting for a re-query. A
     * SQL error is shown in a dialog and logged.
     */
    private void acknowledgeMessages(int[] rowNumbers) {
        LogBrowserTableModel logBrowserTableModel = (LogBrowserTableModel)table.getModel();

        ExtendedDataSource dataSource = environment.getDataSource();
        try {
            dataSource.execute("UPDATE LogEntries SET eventAcknowledged = 1  WHERE taskRunId = ? AND logEntryId = ?",
                    statement -> {
                        ExtendedPreparedStatement ps =(ExtendedPreparedStatement) statement;

                        for (int i = 0; i < rowNumbers.length; i++) {
                            int rowIndex = rowNumbers[i];
                            int rowInModel = logBrowserTableModel.getRowIndex(rowIndex);
                            if (rowIndex == -1) continue;

                            // 9: task run id column
                            Object propertyObject = logBrowserTableModel.getValueAtRowIndex(rowInModel, 9);
                            String taskRunId = (String) propertyObject;
                            ps.setString("taskRunId", taskRunId);
                            // 11: log entry id column
                            propertyObject = logBrowserTableModel.getValueAtRowIndex(rowInModel, 11);
                            int logEntriesId = ((Integer) propertyObject).intValue();
                            ps.setInt("logEntryId", logEntriesId);
                            FewsSqlUtils.addUpdateBatch(ps);
                            queryResult.updateArray(1, 10, rowInModel);
                        }
                        ps.executeBatch();
                        FewsSqlUtils.commit(ps);
                        logBrowserTableModel.fireTableDataChanged();
                    });
        } catch (SQLException sqlException) {
            String message = ExceptionUtils.getMessage(sqlException);
            message = TextUtils.wordWrap(message, 100);
            JOptionPane.showMessageDialog(this,
                    Messages.get("LogBrowserPanel.4") + message,
                    Messages.get("LogBrowserPanel.LogBrowser"),
                    JOptionPane.INFORMATION_MESSAGE);
            log.error(sqlException);
        }
    }

    public void setFilterChanged() {
        filterChanged = true;
    }

    /**
     * Refreshes the environment's unacknowledged level after the database update so the explorer's
     * warning state catches up.
     */
    private void acknowledgeLogMessages() {

        assert !EventQueue.isDispatchThread();

        if (environment.isRepairAndDefragRunning()) return;

        this.haltRefreshing = true;
        acknowledgeMessages(messageRowsToAcknowledge);
        environment.refreshUnacknowledgedLogLevel();
        this.haltRefreshing = false;
    }

    /**
     * Same request path as the toolbar and button handler, for the popup menu.
     */
    public void acknowledgeMessages() {

        messageRowsToAcknowledge = LogBrowserUtil.getUnacknowledgedMessageRowNumbers(
                table,
                10, true);
        acknowledge.set(true);
    }

    public void showMessageDetails() {

        int[] rows = table.getSelectedRows();
        if (rows.length < 1) return;
        showMessageDetails(rows[0]);
    }

    /**
     * Shows the labelled text of one view row in a non-modal info dialog, rendered as HTML when
     * the text contains an html tag.
     */
    private void showMessageDetails(int row) {

        String message = getRowContent(row).toString();

        FewsInfoDialog dialog = new FewsInfoDialog((Window) App.getMainWindow(),
            Messages.get("LogBrowserPanel.Logging") +
            Messages.get("LogBrowserPanel.MessageDetails"), false);
        dialog.setContentType(TextUtils.contains(message, "<html>") ? "text/html" : "text/plain");
        dialog.setInfoText(message);
        dialog.showDialog();
    }

    /**
     * Null means no segment filter; otherwise the related segment ids come first and the
     * always-visible ids follow.
     */
    private static String[] getSegmentIds(SegmentNode segmentNode, UniqueList<String> alwaysVisibleNodeIds,
                                          boolean showAllSegments) {

        String[] ids = getSegmentIds(segmentNode, showAllSegments);
        return ids == null ? null : strings.join(ids, (String[])strings.newArrayFrom(alwaysVisibleNodeIds));
    }

    /**
     * Returns null, meaning all segments, when there is no segment, show-all is on, or the node is
     * empty. Otherwise the filter covers the node's child groups, parent groups and same-level
     * leaves, plus the node itself if not already among them.
     */
    private static String[] getSegmentIds(SegmentNode segmentNode, boolean showAllSegments)  {
        if (segmentNode == null) return null; //gets all segments
        if (showAllSegments) return null;
        if (segmentNode.getNode() == null) return null; //gets all segments

        ArrayList<SegmentNode> childGroupSegmentNode = SegmentNode.getChildGroupNodes(segmentNode);
        ArrayList<SegmentNode> parentGroupSegmentNode = SegmentNode.getParentGroupNodes(segmentNode);
        ArrayList<SegmentNode> sameLevelLeafSegmentNode = SegmentNode.getSameLevelLeafNodes(segmentNode);

        childGroupSegmentNode.addAll(parentGroupSegmentNode);
        childGroupSegmentNode.addAll(sameLevelLeafSegmentNode);
        if (!childGroupSegmentNode.contains(segmentNode)) {
            childGroupSegmentNode.add(segmentNode);
        }

        return getChildGroupAndLeaveNodeIds(childGroupSegmentNode);
    }

    private static String[] getChildGroupAndLeaveNodeIds(ArrayList<SegmentNode> childGroupSegmentNode) {
        String[] segmentNodeId = new String[childGroupSegmentNode.size()];
        int n = childGroupSegmentNode.size();

        for (int i = 0; i < n; i++) {
            segmentNodeId[i] = childGroupSegmentNode.get(i).getNode().getId();
        }
        return segmentNodeId;
    }

    /**
     * Reports whether the segment filter changed since the last pass and stores the current
     * show-all and lock state. Toggling either switch always counts as a change. Otherwise a null
     * versus non-null pair counts as changed, two nodes are compared with equals, and the result
     * is forced to false while show-all or the lock is on. Both null means no change.
     */
    private boolean isSegmentChanged() {
        if (segmentNode == null && lastSegmentNode == null) {
            return false;
        }
        boolean newShowAllSegments = debugPopupMenu.isSelected(debugShowAllSegmentsActionListener);
        boolean newSegmentSelectionLocked = toolBar.isSelected(lockActionListener);
        if (showAllSegments != newShowAllSegments) {
            storeSegmentSelectionSettings(newShowAllSegments, newSegmentSelectionLocked);
            return true;
        }
        if (segmentSelectionLocked != newSegmentSelectionLocked) {
            storeSegmentSelectionSettings(newShowAllSegments, newSegmentSelectionLocked);
            return true;
        }
        boolean segmentChanged = true;
        if (segmentNode != null && lastSegmentNode != null) {
            segmentChanged = !segmentNode.equals(lastSegmentNode);
        }
        storeSegmentSelectionSettings(newShowAllSegments, newSegmentSelectionLocked);
        if (showAllSegments) {
            return false;
        }
        if (segmentSelectionLocked) {
            return false;
        }
        return segmentChanged;
    }

    /**
     * lastSegmentNode follows the live selection only while unlocked; the first pass after locking
     * leaves it on the segment selected at that moment.
     */
    private void storeSegmentSelectionSettings(boolean newShowAllSegments, boolean newSegmentSelectionLocked) {
        showAllSegments = newShowAllSegments;
        segmentSelectionLocked = newSegmentSelectionLocked;
        if (!segmentSelectionLocked) {
            lastSegmentNode = segmentNode;
        }
    }

    /**
     * Empty when no topology is configured; otherwise the ids of the topology's nodes marked
     * always visible in forecaster notes.
     */
    private static UniqueList<String> getAlwaysVisibleNodeIds(FewsEnvironment environment) {
        if (!environment.getRegionConfig().getTopology().isTopologyConfigured()) return strings.newUniqueList(0);
        SegmentNode[] nodes = environment.getRegionConfig().getTopology().getSegmentNodesAlwaysVisibleInForecasterNotes();
        UniqueList<String> ids = strings.newUniqueList(nodes.length);
        for (SegmentNode node : nodes) ids.add(node.getNode().getId());
        return ids;
    }

    /**
     * Text form of one table row for saving and the detail dialog; fields default to "" so missing
     * columns print as empty.
     */
    private static class RowContent {

        private String  text = null,
                msgLevel = "",
                msgTime = "",
                expiryTime = "",
                msgEventType = "",
                msgEventTime = "",
                msgUserId = "",
                msgTemplate = "",
                msgSegment = "",
                msgText = "";

        /**
         * One comma-separated line in the same order as getCsvFileHeader.
         */
        public String toCsv() {

            StringBuffer buffer = new StringBuffer(200);
            buffer.append(TextUtils.defaultIfNull(this.msgLevel, ""));
            buffer.append(',');
            buffer.append(TextUtils.defaultIfNull(this.msgTime, ""));
            buffer.append(',');
            buffer.append(TextUtils.defaultIfNull(this.expiryTime, ""));
            buffer.append(',');
            buffer.append(TextUtils.defaultIfNull(this.msgEventType, ""));
            buffer.append(',');
            buffer.append(TextUtils.defaultIfNull(this.msgEventTime, ""));
            buffer.append(',');
            buffer.append(TextUtils.defaultIfNull(this.msgUserId, ""));
            buffer.append(',');
            buffer.append(TextUtils.defaultIfNull(this.msgTemplate, ""));
            buffer.append(',');
            buffer.append(TextUtils.defaultIfNull(this.msgSegment, ""));
            buffer.append(',');
            buffer.append(TextUtils.defaultIfNull(this.msgText, ""));

            return buffer.toString();
        }

        /**
         * Builds the labelled block once and caches it in text, so later changes to the fields are
         * not reflected.
         */
        public String toString() {
            if (text != null) return text;
            StringBuffer buffer = new StringBuffer();
            buffer.append(removeMnemonic(Messages.get("LogBrowserPanel.loglevel")));
            buffer.append(" : ");
            buffer.append(TextUtils.defaultIfNull(msgLevel, ""));
            buffer.append('\n');
            buffer.append(Messages.get("BulletinBoardPanelPlus.logcreationtime"));
            buffer.append(" : ");
            buffer.append(TextUtils.defaultIfNull(msgTime, ""));
            buffer.append('\n');
            buffer.append(Messages.get("LogBrowserPanel.expirytime"));
            buffer.append(" : ");
            buffer.append(TextUtils.defaultIfNull(expiryTime, ""));
            buffer.append('\n');
            buffer.append(Messages.get("LogBrowserPanel.eventcode"));
            buffer.append(" : ");
            buffer.append(TextUtils.defaultIfNull(msgEventType, ""));
            buffer.append('\n');
            buffer.append(Messages.get("LogBrowserPanel.eventtime"));
            buffer.append(" : ");
            buffer.append(TextUtils.defaultIfNull(msgEventTime, ""));
            buffer.append('\n');
            buffer.append(Messages.get("LogBrowserPanel.userid"));
            buffer.append(" : ");
            buffer.append(TextUtils.defaultIfNull(msgUserId, ""));
            buffer.append('\n');
            buffer.append(Messages.get("LogBrowserPanel.template"));
            buffer.append(" : ");
            buffer.append(TextUtils.defaultIfNull(msgTemplate, ""));
            buffer.append('\n');
            buffer.append(Messages.get("LogBrowserPanel.segment"));
            buffer.append(" : ");
            buffer.append(TextUtils.defaultIfNull(msgSegment, ""));
            buffer.append('\n');
            buffer.append(Messages.get("LogBrowserPanel.logmessage"));
            buffer.append(" : ");
            buffer.append(TextUtils.defaultIfNull(msgText, ""));
            buffer.append('\n');
            text = buffer.toString();
            return text;
        }
    }


    /**
     * Snapshot of the filter widgets. The defaults match the initial widget state: 250 rows, event
     * time, 1 year, INFO, no user, template or text.
     */
    static class CriteriaSelections {

        int maxRows = 250;
        int eventTimeType = 0;   //event time
        long dateTime = 0;
        int viewPeriodMultiplier = 1;
        String viewPeriodUnit = TimeUnit.YEAR.getLocaleName();

        String logLevel = "INFO";
        String user = null;
        String template = null;
        String text = null;

        /**
         * dateTime is not compared, so a change of end time alone does not count as a new
         * selection; the free text is compared without case.
         */
        public boolean equals(Object o){
            if (o==null) return false;
            if (!(o instanceof CriteriaSelections)) return false;
            CriteriaSelections obj = (CriteriaSelections) o;

            if (this.eventTimeType != obj.eventTimeType) return false;
            if (this.viewPeriodMultiplier != obj.viewPeriodMultiplier) return false;
            if (this.viewPeriodUnit != obj.viewPeriodUnit) return false;
            if (this.maxRows != obj.maxRows) return false;
            if (this.logLevel != obj.logLevel) return false;
            if (this.user != obj.user) return false;
            if (this.template != obj.template) return false;
            if (!TextUtils.equalsIgnoreCase(this.text, obj.text)) return false;
            return true;
        }
    }

    /**
     * Sorts the model when a header is clicked; the renderer's press state gives visual feedback
     * during the sort and is cleared afterwards.
     */
    class LogBrowserHeaderListener extends MouseAdapter {

        JTableHeader header ;
        DeprecatedSortButtonRenderer renderer ;

        LogBrowserHeaderListener(JTableHeader header, DeprecatedSortButtonRenderer renderer) {
            this.header = header;
            this.renderer = renderer;
        }

        public void mouseClicked(MouseEvent e) {

            int col = header.columnAtPoint(e.getPoint()) ;
            int sortCol = header.getTable().convertColumnIndexToModel(col) ;
            renderer.setPressedColumn(col) ;
            renderer.setSelectedColumn(col) ;
            header.repaint() ;
            boolean isAscent ;

            // state 1: ascending
            if (1 == renderer.getState(col)) {
                isAscent = true ;
            } else {
                isAscent = false ;
            }

            // Remembered so updateTable can re-apply the sort after each refresh.
            lastSortedColumn = sortCol;
            lastIsAscent = isAscent;
            ((LogBrowserTableModel)header.getTable().getModel()).sortByColumn(sortCol, isAscent) ;
            renderer.setPressedColumn(-1) ; // clear
            header.repaint() ;
        }
    }

}
