/*
 * A Swing panel that lists forecaster-note log entries from the data store and lets the user
 * filter, acknowledge, add, delete and save them, either standalone or embedded as an explorer
 * plugin. The query controls are read into criteriaSelections, and a background poll thread
 * compares them with lastCriteriaSelections and the segment state to decide when to compose and
 * run SQL. Query results land in queryResult and set dirty, and a 100 ms Swing timer then pushes
 * them into the table on the event thread. A second background thread performs acknowledgements
 * queued through the acknowledge flag and messageRowsToAcknowledge. The constructor builds the
 * widgets, the config setters or run must come before initialize, and initialize starts the
 * threads and timer that close and dispose stop.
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
import javax.swing.JToolBar;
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
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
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
import nl.ixvodex.util.function.Consumer;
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

public class BulletinBoardPanelPlus extends JPanel implements FewsExplorerPlugin, ConfigFileConsumer, SegmentSelectionConsumer, LogBrowserTablePopupMenuActionConsumer, TimeZoneConsumer{

  private static final Logger log = LogManager.getLogger();

  /**
   * Window used for event-time queries, in milliseconds: the configured day count times
   * 86,400,000, capped at twice the YEAR unit's maximum. With the default of 5 days this is
   * 432,000,000 ms, which getQueryViewPeriod subtracts from the virtual current time.
   */
  private final long expiryTime = Math.min(GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS_LOGEVENT", 5) * 86400000L, 2 * TimeUnit.YEAR.getMaximumMillis());

  /**
   * Prefix put before the configured event code of every note written by logMessage, so a code
   * with id X is stored as Manual.X.
   */
  public final static String manualEventCodePrefix = "Manual.";
  private ConfigFile configFile = null;
  private FewsEnvironment environment = null;
  private ForecasterNotesElements forecasterNotesElements = null;
  private MultipleForecasterNotesMakerComplexType multipleForecastNotesMakerCastor = null;
  /**
   * Per-column visibility flags, built in initialize from the configured columns (or from defaults
   * when none are configured) and handed to the table model when the first successful query
   * arrives.
   */
  private boolean[] columnVisibility = null;
  private LogEventConstraintComplexType[] logEventConstraints = new LogEventConstraintComplexType[0];
  private MessageTemplateComplexType[] templates = new MessageTemplateComplexType[0];
  private String defaultSegmentNodeId = null;
  private String defaultAreaId = null;
  /**
   * User ids offered in the user combo box and in the creation dialog; initialize prepends the
   * current system user when it is missing.
   */
  private String[] userIds = Clasz.strings.emptyArray();
  /**
   * Node ids whose notes are shown whatever segment is selected; run fills this after initialize,
   * and executeQuery appends it to the segment id filter.
   */
  private UniqueList<String> alwaysVisibleNodeIds = Clasz.strings.newUniqueList();
  private LogEntryEventCode[] eventCodes = LogEntryEventCode.clasz.emptyArray();
  private JToolBarPlus toolBar;

  private JPanel queryPanel;

  private final JPanel contentPanel = new JPanel();
  private final JTable table = new JTable();
  private final JButton refreshButton = new JButton();
  private final JButton acknowledgeButton = new JButton();
  private final JButton addButton = new JButton();
  private final JButton saveButton = new JButton();
  private final JButton deleteButton = new JButton();
  private JButton toolBarDeleteButton = null;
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
   * Flips only its own menu text between the two labels; the selection state itself is read by
   * isSegmentChanged on the poll thread, which then forces a reload.
   */
  private final ActionListener debugShowAllSegmentsActionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      if (e.getSource() == debugShowAllSegmentsActionListener) {
        if (debugPopupMenu.isSelected(debugShowAllSegmentsActionListener)) {
          debugPopupMenu.setText(debugShowAllSegmentsActionListener, "Do not show all messages");
        } else {
          debugPopupMenu.setText(debugShowAllSegmentsActionListener, "Show all messages");
        }
      }
    }
  };
  /**
   * Makes the query panel visible when selected; in plugin mode initialize hides that panel, and
   * this menu entry is the way to show it again.
   */
  private final ActionListener debugShowQueryPanelActionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      if (e.getSource() == debugShowQueryPanelActionListener) {
        if (debugPopupMenu.isSelected(debugShowQueryPanelActionListener)) {
          queryPanel.setVisible(true);
        }
      }
    }
  };
  private final JCheckBox refreshPeriodicallyCheckBox = new JCheckBox();
  private DeprecatedSortButtonRenderer sortButtonRenderer = null;
  private FastDateFormat dateFormat = null;
  /**
   * Query object reused for every reload; composeSqlPlus rebuilds its SQL and arguments from the
   * current criteria before each execution.
   */
  private LogBrowserSimpleQuery actieveQuery = null;
  /**
   * criteriaSelections holds what the controls show now, as read by getCriteriaSelections;
   * lastCriteriaSelections is the snapshot taken after the last reload, and the poll thread
   * reloads whenever the two differ.
   */
  private final CriteriaSelections criteriaSelections = new CriteriaSelections();
  private final CriteriaSelections lastCriteriaSelections = new CriteriaSelections();
  /**
   * Set by tabelSelectionChanged; decides whether the acknowledge button and popup item are
   * enabled, also when the refresh button re-enables its controls.
   */
  private boolean anyUnacknowledgedRowsSelected = false;
  /**
   * Model column to re-sort by after each reload, with lastIsAscent as the direction; -1 means no
   * re-sort.
   */
  private int lastSortedColumn = -1;
  private boolean lastIsAscent = false;
  private boolean panelIsClosing = false;
  private boolean runsAsPlugin = false;
  /**
   * filterChanged and recordDeleted are one-shot reload requests: they are set from the event
   * thread and cleared by the poll thread after it has reloaded.
   */
  private boolean filterChanged = false;
  private boolean recordDeleted = false;
  /**
   * segmentSelectionLocked and showAllSegments mirror the lock toggle and the debug menu as last
   * recorded by storeSegmentSelectionSettings; lastSegmentNode is the segment the table was last
   * filtered on, and it stops following segmentNode while the lock is on.
   */
  private boolean segmentSelectionLocked = false;
  private boolean showAllSegments = false;
  private SegmentNode segmentNode = null;
  private SegmentNode lastSegmentNode = null;

  // Dialogs
  private LogEntriesCreator logEntriesCreationDialog = null;


  /**
   * Set by the refresh button and consumed by the poll.
   */
  private final AtomicBoolean synchEventFinished = new AtomicBoolean(false);
  /**
   * Set when rows are queued for acknowledgement and consumed with getAndSet by the
   * acknowledgement thread, so each request is processed once.
   */
  private final AtomicBoolean acknowledge = new AtomicBoolean(false);

  /**
   * View row indexes to acknowledge. They are written on the event thread before acknowledge is
   * set and read by the acknowledgement thread.
   */
  private int[] messageRowsToAcknowledge = Clasz.ints.emptyArray();

  private final ActionListener acknowledgeActionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      acknowledgeMessages();
    }
  };

  private final ActionListener addLogEntriesActionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      addLogEntriesActionPerformed();
    }
  };

  private final ActionListener openMessagesActionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      showMessageDetails();
    }
  };

  private final ActionListener saveMessagesActionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      saveMessages();
    }
  };

  /**
   * Only repaints; the time zone value itself is not kept in this panel.
   */
  public void setTimeZone(TimeZone timeZone) {
      repaint();
  }

  public void setConfigFile(ConfigFile configFile) {
    this.configFile = configFile;
  }

  /**
   * Receives segment selections from the explorer. The poll thread notices the new node through
   * isSegmentChanged. The lock button is enabled once any segment has arrived, which needs toolBar
   * to exist already; the constructor ensures it does.
   */
  public void setSegment(SegmentNode segmentNode) {
    this.segmentNode = segmentNode;
    toolBar.setEnabled(lockActionListener, true);
  }

  /**
   * Runs when the lock toggle changes. isSegmentChanged records the new lock state, and if it
   * reports a change the max-rows field is reset to the current criteria value. The creation
   * dialog title is refreshed because a locked panel keeps naming the segment it was locked on.
   */
  private final ActionListener lockActionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      if (isSegmentChanged()) {
        maxRowsTextField.setValue(criteriaSelections.maxRows);
      }
      if (logEntriesCreationDialog != null) {
        logEntriesCreationDialog.setDialogTitle(getLogEntriesCreationDialogTitle());
      }
    }
  };

  /**
   * Plugin entry point. The config is read first so the setters fill templates, users and event
   * codes before initialize displays them and starts the threads. The arguments are
   * space-separated level names: for example "WARN ERROR" replaces the level list with WARN and
   * ERROR and selects WARN. Empty tokens from repeated spaces are skipped.
   */
  public void run(FewsEnvironment environment, String arguments) throws Exception {
    runsAsPlugin = true;
    if (configFile != null) {
      readConfigFile(environment);
    } else {
      log.warn("Launch ForecasterNotes (alias BulletinBoardPlus) in explorer.xml preferably with <displayConfigFileName>ForecasterNotesDisplay</displayConfigFileName>" +
              "   instead of using <taskClass>");
    }
    initialize(environment);
    if (arguments != null) {
      String[] logLevels = TextUtils.split(arguments, ' ');
      List<Level> levels = new ArrayList<Level>();
      for (String level : logLevels) {
        if (level.length() != 0) {
          Level levelValue = Level.toLevel(level);
          if (levelValue != null) {
            levels.add(levelValue);
          }
        }
      }
      if (levels.size() > 0) {
        displayLogLevels(levels.toArray(new Level[levels.size()]), levels.get(0));
      }
    }
    // Assigned after initialize has started the poll thread, so a query run before this line uses
    // the initial empty list.
    alwaysVisibleNodeIds = getAlwaysVisibleNodeIds(environment);
  }

  /**
   * Constraints, templates, event codes, users, the default node and area, and the notes elements
   * are copied in only when the configuration reports the BulletinBoardPlus tab; otherwise the
   * empty defaults stay. A missing config file is logged and does not stop run.
   */
  private void readConfigFile(FewsEnvironment environment) throws Exception {
    try {
      SystemMonitorConfiguration configuration = new SystemMonitorConfiguration(environment.getDataStore(), environment.getRegionConfig(), configFile);
      if (configuration.isBulletinBoardPlusTabAvailable()) {
        setLogEventConstraints(configuration.getLogEventConstraints());
        setTemplates(configuration.getBulletinBoardPlusTabTemplates());
        setEventCodes(configuration.getBulletinBoardPlusTabEventCodes());
        setUsers(configuration.getBulletinBoardPlusTabUsers());
        setDefaultSegmentNodeId(configuration.getTopologyNodeId());
        setDefaultAreaId(configuration.getAreaId());
        setForecasterNotesElements(configuration.getForecasterNotesElements());
        multipleForecastNotesMakerCastor = forecasterNotesElements.getMultipleForecasterNotesMaker();

      }
    } catch (FileNotFoundException e) {
      log.error(e);
    }

  }

  /**
   * Cleared by dispose and close. Both background loops exit at their next check, and an
   * Interruption outside shutdown is ignored so the loop carries on.
   */
  private volatile boolean alive = true;

  public boolean isAlive() {
    return alive;
  }

  public void dispose() {
    alive = false;
    close();
  }

  public void toFront() {
    setVisible(true);
  }

  /**
   * dirty is set by the query callback when queryResult holds new rows and cleared by the GUI
   * timer after updateTable. haltRefreshing blocks the refresh button and double-click
   * acknowledgement while a query, save, delete or acknowledgement runs. lastUpdateTime is the
   * wall-clock time of the last reload, and MIN_VALUE means nothing has been loaded yet.
   */
  private boolean dirty = false;
  private boolean haltRefreshing = false;
  private long lastUpdateTime = Long.MIN_VALUE;


  private QueryResult queryResult = null;
  /**
   * Error text from the last failed query. A non-empty value makes the GUI timer call updateTable
   * in failure mode once, after which it is reset to empty.
   */
  private String sqlErrorMessage = "";

  private final Thread retrieveLogMessagesThread = ThreadUtils.newThread(this::retrieveLogMessagesRunnable, "_retrieveBulletinBoardPanelMessages");

  /**
   * Poll loop of the retrieval thread, running every 100 ms until alive is false. Each pass
   * rereads the controls into criteriaSelections. It reloads when the criteria, the segment or
   * lock state, the local log, the refresh flag or timeout, a filter toggle or a deletion calls
   * for it. After a reload the snapshot and the one-shot flags are reset. Any exception other than
   * Interruption is logged and ends the thread.
   */
  private void retrieveLogMessagesRunnable() {
    while (alive) {
      try {
        ThreadUtils.sleep(100);

        // Skips the pass while the panel is hidden or a repair/defrag runs. Any change made
        // meanwhile is detected on the first pass after these conditions clear.
        if (!isShowing() || environment.isRepairAndDefragRunning()) {
          continue;
        }
        // Once a first load has happened, timed reloads only run while periodic refresh is on.
        boolean periodic = refreshPeriodicallyCheckBox.isSelected() || lastUpdateTime == Long.MIN_VALUE;
        // Must run before the criteria comparison below; it reads the Swing controls from this
        // background thread.
        getCriteriaSelections();
        // Called on every pass because it also records the current lock and show-all state and,
        // while unlocked, updates lastSegmentNode.
        boolean segmentChanged = isSegmentChanged();
        // Before the first reload the snapshot still holds the CriteriaSelections defaults, so
        // this is normally true on the first pass.
        boolean criteriaChanged = !lastCriteriaSelections.equals(criteriaSelections);
        LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
        assert appender != null;
        // Parsed as (periodic && localUpdateTime > lastUpdateTime) || first load, where
        // localUpdateTime is now minus the appender's elapsed time since its last local update.
        // Example: lastUpdateTime 1000, now 5000 and elapsed 2000 give 3000 > 1000, so the table
        // reloads.
        boolean logUpdated = periodic && System.currentTimeMillis() - appender.getLogTable().getSinceLocalUpdateElapsedTime().toMillis() > lastUpdateTime || lastUpdateTime == Long.MIN_VALUE;
        // False only for an embedded data source when the client is not standalone or no VJDBC
        // port is set; in that case the timeout branch below never fires and only the refresh flag
        // triggers remote reloads.
        boolean timelyUpdate = !(environment.getDataSource().isEmbedded() && (!environment.getClientType().isStandAlone() || environment.getVJDBCPort(false) == 0));
        long maxSynchTimeoutTime = VirtualTime.isWaterCoachTimeSet() ? 5000L : 30000L;
        // In timed mode, while refreshing periodically, the table reloads once the last load is
        // older than 30 s, or 5 s when WaterCoach time is set. The flag is always consumed with
        // getAndSet, so one refresh request causes exactly one reload.
        boolean remoteLogUodated = synchEventFinished.getAndSet(false) || (timelyUpdate && periodic && System.currentTimeMillis() - lastUpdateTime > maxSynchTimeoutTime);
        // Any single condition is enough. lastUpdateTime is taken after retrieveLogMessages
        // returns, so a slow query does not trigger an immediate timeout reload.
        if (criteriaChanged || logUpdated || remoteLogUodated || segmentChanged || filterChanged || recordDeleted) {
          // The dialog title names the current segment, so it is refreshed only when the segment
          // actually changed.
          if (segmentChanged && logEntriesCreationDialog != null) {
            logEntriesCreationDialog.setDialogTitle(getLogEntriesCreationDialogTitle());
          }
          retrieveLogMessages();
          lastUpdateTime = System.currentTimeMillis();
          storeLastCriteriaSelections();
          filterChanged = false;
          recordDeleted = false;
        }
      } catch (Interruption interruption) {
        if (!alive) {
          return;
        }
      } catch (Exception e) {
        log.error(e);
        return;
      }
    }
  }

  private final Thread acknowledgedLogMessagesThread = ThreadUtils.newThread(this::acknowledgedLogMessagesRunnable, "_acknowledgedBulletinBoardPanelMessages");

  /**
   * Acknowledgement loop. It wakes every 100 ms and works only when the panel is showing, no
   * repair or defrag runs, and a request is pending. Because the short-circuit skips getAndSet
   * while hidden, a request made then stays pending until the panel shows again.
   */
  private void acknowledgedLogMessagesRunnable() {
    while (alive) {
      try {
        ThreadUtils.sleep(100);
        if (!isShowing() || environment.isRepairAndDefragRunning() || !acknowledge.getAndSet(false)) {
          continue;
        }
        acknowledgeLogMessages();
      } catch (Interruption ex) {
        if (!alive) {
          return;
        }
      } catch (Exception ex) {
        log.error(ex);
        return;
      }
    }
  }

  /**
   * Fires on the Swing event thread every 100 ms and is the only caller of updateTable, so table
   * changes from queries happen on that thread.
   */
  private final Timer updateGuiTimer = new Timer(100, this::updateGuiActionListener);

  /**
   * Hands a finished query or its error to updateTable and then clears both flags. While periodic
   * refresh is on it also moves the date field to the current time, so the view window keeps
   * moving forward.
   */
  private void updateGuiActionListener(ActionEvent e) {
    if (!isShowing()) {
      return;
    }
    if (dirty || !sqlErrorMessage.isEmpty()) {
      updateTable(sqlErrorMessage.isEmpty(), sqlErrorMessage);
      sqlErrorMessage = "";
      dirty = false;
    }
    if (refreshPeriodicallyCheckBox.isSelected()) {
      setDateFieldTime();
    }
  }

  public BulletinBoardPanelPlus() {
    this(null);
  }

  /**
   * The frame argument is not used. jbInit builds all widgets, and any failure is rethrown
   * unchecked so no half-built panel is returned.
   */
  public BulletinBoardPanelPlus(JFrame jFrame) {
    try {
      jbInit();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * These setters reject null so that later loops over the arrays need no null check; an empty
   * array is accepted.
   */
  public void setLogEventConstraints(LogEventConstraintComplexType[] logEventConstraints) {
    if (logEventConstraints == null) {
      throw new IllegalArgumentException("logEventConstraints == null");
    }
    this.logEventConstraints = logEventConstraints;
  }

  public void setTemplates(MessageTemplateComplexType[] templates) {
    if (templates == null) {
      throw new IllegalArgumentException("template == null");
    }
    this.templates = templates;
  }

  public void setUsers(String[] userIds) {
    if (userIds == null) {
      throw new IllegalArgumentException("user == null");
    }
    this.userIds = userIds;
  }

  public void setForecasterNotesElements(ForecasterNotesElements forecasterNotesElements) {
    this.forecasterNotesElements = forecasterNotesElements;
  }

  public void setDefaultSegmentNodeId(String nodeId) {
    defaultSegmentNodeId = nodeId;
  }

  public void setDefaultAreaId(String areaId) {
    defaultAreaId = areaId;
  }

  public void setEventCodes(LogEntryEventCode[] eventCodes) {
    if (eventCodes == null) {
      throw new IllegalArgumentException("eventCode == null");
    }
    this.eventCodes = eventCodes;
  }

  /**
   * Builds the widget tree only, and data-dependent setup waits for initialize. The query panel
   * sits below the table; the toolbar is created here but added only in plugin mode.
   */
  private void jbInit() throws Exception {
    setLayout(new BorderLayout());

    contentPanel.setPreferredSize(new Dimension(900, 600));
    contentPanel.setLayout(new BorderLayout());
    toolBar = initToolBar();
    JPanel panel = jbInitTablePanel();
    queryPanel = jbInitQueryPanel();
    contentPanel.add(queryPanel, BorderLayout.SOUTH);
    contentPanel.add(panel, BorderLayout.CENTER);
    add(contentPanel);
  }

  /**
   * Vertical toolbar whose buttons reuse the listeners of the query panel buttons, so both paths
   * behave alike. Every button except add starts disabled: selection enables the others and
   * setSegment enables lock. The lock button is a toggle whose state isSegmentChanged reads.
   */
  private JToolBarPlus initToolBar() {
    JToolBarPlus toolBar = new JToolBarPlus();
    toolBar.setOrientation(JToolBar.VERTICAL);
    toolBar.setFloatable(false);
    toolBar.setIconResource(getClass(), "icons");
    toolBar.add("acknowledge.png", SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.AcknowledgeButton"),
            null, acknowledgeActionListener);
    toolBar.add("email_add.png", SystemMonitorDialog.getLanguage().getString("BulletinBoardPanel.AddButton"),
            null, addLogEntriesActionListener);
    toolBar.add("email_open.png", SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.OpenButton"),
            null, openMessagesActionListener);
    toolBarDeleteButton = toolBar.add("email_delete.png", SystemMonitorDialog.getLanguage().getString("BulletinBoardPanel.DeleteButton"),
            null, this::deleteLogEntriesActionListener);
    toolBar.add("save.png", SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.SaveButton"),
            null, saveMessagesActionListener);
    toolBar.add("lock.png", "lock_open.png", SystemMonitorDialog.getLanguage().getString("BulletinBoardPanelPlus.lock"),
            null, lockActionListener, false, "LockUnlock");
    toolBar.setEnabled(acknowledgeActionListener, false);
    toolBar.setEnabled(openMessagesActionListener, false);
    toolBar.setEnabled(saveMessagesActionListener, false);
    toolBar.setEnabled(lockActionListener, false);
    ButtonUtils.setEnabled(toolBarDeleteButton, false);
    return toolBar;
  }


  private void initDebugPopUpMenu() {
    debugPopupMenu.setInvoker(BulletinBoardPanelPlus.this);
    debugPopupMenu.registerAsDebugMenu();
    debugPopupMenu.add("Show all messages", false, debugShowAllSegmentsActionListener);
    debugPopupMenu.add("Show query panel", false, debugShowQueryPanelActionListener);
  }

  /**
   * Typing in the date text field, or clicking either of its first two child components, counts as
   * a manual edit and turns periodic refresh off, so the GUI timer does not overwrite the chosen
   * time.
   */
  private void initializeDateField() {
    final JFormattedTextField textField = DateField.getTextField(dateField);
    if (textField != null) {
      textField.addKeyListener(new KeyTypedAdapter(x -> setDateFieldChangedManually()));
    }
    Component component0 = dateField.getComponent(0);
    Component component1 = dateField.getComponent(1);
    component0.addMouseListener(new MouseClickedAdapter(x -> setDateFieldChangedManually()));
    component1.addMouseListener(new MouseClickedAdapter(x -> setDateFieldChangedManually()));
  }

  /**
   * Table setup. Clicks go to table_mouseClicked, typed keys to incremental search, and selection
   * changes to tabelSelectionChanged. Both popups get this panel as the consumer of their actions.
   */
  private JPanel jbInitTablePanel() {
    DataTipManager.get().register(table);
    table.addMouseListener(new MouseClickedAdapter(e -> table_mouseClicked(e)));
    table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
    ListSelectionModel tableSelectionModel = table.getSelectionModel();
    tableSelectionModel.addListSelectionListener(this::tabelSelectionChanged);
    table.setRowSelectionAllowed(true);
    table.setColumnSelectionAllowed(true);
    table.setSelectionModel(tableSelectionModel);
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
   * Builds the query panel with null layouts, so every widget is placed through setBounds: time
   * controls to the west, criteria in the centre and buttons to the east.
   */
  private JPanel jbInitQueryPanel() {
    JPanel queryPanel = new JPanel(new BorderLayout());
    queryPanel.setMinimumSize(new Dimension(100, 150));
    queryPanel.setPreferredSize(new Dimension(100, 150));


    timeTypeComboBox.setMinimumSize(new Dimension(121, 20));
    timeTypeComboBox.setPreferredSize(new Dimension(210, 20));
    timeTypeComboBox.setBounds(new Rectangle(180, 22, 200, 20));
    // Switching between event time and log creation time resets the date field to the matching
    // clock, but only while refreshing periodically.
    timeTypeComboBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED && refreshPeriodicallyCheckBox.isSelected()) {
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
    refreshPeriodicallyCheckBox.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.RefreshPeriodically"));
    // Periodic refresh starts on; the poll thread also treats the very first pass as periodic.
    refreshPeriodicallyCheckBox.setSelected(true);
    refreshPeriodicallyCheckBox.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
          refreshPeriodicallyCheckBoxStateChanged();
      }
    });

    // View period multiplier, from 1 to 999999; together with the unit combo box it sets the
    // length of the window in getViewPeriod.
    viewPeriodTextField = new NumberField(1, 1, 999999, 1);
    viewPeriodTextField.setBounds(new Rectangle(320, 66, 60, 20));

    maxRowsTextField = new NumberField(criteriaSelections.maxRows, 1, 999999, 1);
    maxRowsTextField.setBounds(new Rectangle(374, 112, 55, 20));

    JLabel timespanLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("BulletinBoardPanelPlus.timeFilter"));
    timespanLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("U"));
    timespanLabel.setMinimumSize(new Dimension(62, 20));
    timespanLabel.setPreferredSize(new Dimension(62, 20));
    timespanLabel.setBounds(new Rectangle(11, 22, 160, 20));

    JLabel endTimeLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.EndTime"));
    endTimeLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.EndTime"));
    endTimeLabel.setMinimumSize(new Dimension(160, 20));
    endTimeLabel.setPreferredSize(new Dimension(160, 20));
    endTimeLabel.setBounds(new Rectangle(11, 44, 160, 20));

    JLabel viewPeriodLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.ViewPeriod"));
    viewPeriodLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.ViewPeriod"));
    viewPeriodLabel.setMinimumSize(new Dimension(62, 20));
    viewPeriodLabel.setPreferredSize(new Dimension(62, 20));
    viewPeriodLabel.setBounds(new Rectangle(11, 65, 160, 20));

    JLabel refreshLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.RefreshPeriodically"));
    refreshLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.RefreshPeriodically"));
    refreshLabel.setBounds(new Rectangle(11, 90, 160, 20));

    JPanel timeSelectionPanel = new JPanel(null);
    timeSelectionPanel.setBorder(FewsDialogUtil.getTitledEtchBorder(SystemMonitorDialog.getLanguage().getString("BulletinBoardPanelPlus.viewPeriod")));

    timeSelectionPanel.setPreferredSize(new Dimension(400, 1));
    timeSelectionPanel.add(timeTypeComboBox, null);
    timeSelectionPanel.add(dateField, null);
    timeSelectionPanel.add(viewPeriodComboBox, null);
    timeSelectionPanel.add(refreshPeriodicallyCheckBox, null);
    timeSelectionPanel.add(timespanLabel, null);
    timeSelectionPanel.add(endTimeLabel, null);
    timeSelectionPanel.add(viewPeriodLabel, null);
    timeSelectionPanel.add(refreshLabel, null);
    timeSelectionPanel.add(viewPeriodTextField, null);

    queryPanel.add(timeSelectionPanel, BorderLayout.WEST);

    JLabel logLevelLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.loglevel"));
    logLevelLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.loglevel"));
    logLevelLabel.setMinimumSize(new Dimension(62, 20));
    logLevelLabel.setPreferredSize(new Dimension(62, 20));
    logLevelLabel.setBounds(new Rectangle(11, 22, 220, 20));

    JLabel tidLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.userid"));
    tidLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.userid"));
    tidLabel.setMinimumSize(new Dimension(62, 20));
    tidLabel.setPreferredSize(new Dimension(62, 20));
    tidLabel.setBounds(new Rectangle(11, 45, 220, 20));

    JLabel templateLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogEntriesCreationDialog.MessageTemplate"));
    templateLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogEntriesCreationDialog.MessageTemplate"));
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


    messageCodeTextField.setMaximumSize(new Dimension(Short.MAX_VALUE, 20));
    messageCodeTextField.setMinimumSize(new Dimension(121, 20));
    messageCodeTextField.setPreferredSize(new Dimension(210, 20));
    messageCodeTextField.setBounds(new Rectangle(240, 87, 185, 20));

    JLabel messageLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.SearchInMessage"));
    messageLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.SearchInMessage"));
    messageLabel.setMinimumSize(new Dimension(62, 20));
    messageLabel.setPreferredSize(new Dimension(62, 20));
    messageLabel.setToolTipText("");
    messageLabel.setBounds(new Rectangle(11, 87, 220, 20));

    JLabel maxRowsLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.0"));
    maxRowsLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.0"));
    maxRowsLabel.setBounds(new Rectangle(11, 112, 330, 20));

    JPanel criteriaPanel = new JPanel(null);
    criteriaPanel.add(logLevelLabel, null);
    criteriaPanel.add(tidLabel, null);
    criteriaPanel.add(templateLabel, null);
    criteriaPanel.add(messageLabel, null);
    criteriaPanel.add(maxRowsLabel, null);
    criteriaPanel.add(messageCodeTextField, null);
    criteriaPanel.add(maxRowsTextField, null);
    criteriaPanel.add(logLevelComboBox, null);
    criteriaPanel.add(userComboBox, null);
    criteriaPanel.add(templateComboBox, null);

    queryPanel.add(criteriaPanel, BorderLayout.CENTER);

    refreshButton.setText(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.Refresh"));
    refreshButton.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.Refresh"));
    // Clicks are ignored while haltRefreshing is set. The flag set here stays set until
    // retrieveLogMessages finishes the requested reload, so further clicks do nothing until then.
    refreshButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (haltRefreshing) {
          return;
        }
        haltRefreshing = true;
        // Requests one reload.
        synchEventFinished.getAndSet(true);
        // Prevent filling up the queue with refresh action events
        Component source = (Component) e.getSource();
        source.setEnabled(false);
        acknowledgeButton.setEnabled(false);
        // Re-enables the controls after the events already queued, so repeated clicks in that
        // queue hit a disabled button. The acknowledge button returns to what the current
        // selection allows.
        EventQueue.invokeLater(() -> {
          source.setEnabled(true);
          acknowledgeButton.setEnabled(anyUnacknowledgedRowsSelected);
        });
      }
    });

    addButton.setText(SystemMonitorDialog.getLanguage().getString("BulletinBoardPanel.AddButton"));
    addButton.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("BulletinBoardPanel.AddButton"));
    addButton.addActionListener(addLogEntriesActionListener);
    saveButton.setEnabled(false);
    saveButton.setText(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.SaveButton"));
    saveButton.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.SaveButton"));
    saveButton.addActionListener(saveMessagesActionListener);
    deleteButton.setEnabled(false);
    deleteButton.setText(SystemMonitorDialog.getLanguage().getString("BulletinBoardPanel.DeleteButton"));
    deleteButton.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("BulletinBoardPanel.DeleteButton"));
    deleteButton.addActionListener(this::deleteLogEntriesActionListener);

    acknowledgeButton.setEnabled(false);
    acknowledgeButton.setText(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.AcknowledgeButton"));
    acknowledgeButton.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.AcknowledgeButton"));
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

    queryPanel.add(buttonPanel, BorderLayout.EAST);
    return queryPanel;
  }

  /**
   * Second phase of setup. It needs the environment and may run only once, because it starts the
   * two threads and a Java thread cannot be started twice. The lists are displayed before the SQL
   * is composed, and the time controls are filled before getCriteriaSelections reads them. In
   * plugin mode the query panel is hidden and the toolbar and debug menu take its place.
   */
  public void initialize(FewsEnvironment environment) throws SQLException {
    if (environment == null) {
      throw new IllegalArgumentException("Argument 'environment' is null.");
    }
    dateFormat = environment.getDateFormat();
    this.environment = environment;
    // Repeated here so a caller that uses the setters instead of run also gets the multiple-notes
    // maker.
    if (forecasterNotesElements != null) {
      multipleForecastNotesMakerCastor = forecasterNotesElements.getMultipleForecasterNotesMaker();
    }
    if (forecasterNotesElements != null && forecasterNotesElements.getColumns() != null) {
      columnVisibility = LogBrowserUtil.getForecasterNotesColumnVisibility(forecasterNotesElements.getColumns(), BulletinBoardPlusQueryResult.columnNames);
    } else {
      columnVisibility = LogBrowserUtil.getForecasterNotesColumnVisibility(null, BulletinBoardPlusQueryResult.columnNames);
    }

    // Puts the current user in the list before the list is shown in the combo box and passed to
    // the creation dialog.
    addSystemUser(SystemUtils.getUserDisplayName());

    displayUsers(this.userIds);
    displayTemplates(this.templates);
    displayLogLevels(new Level[]{Level.INFO, Level.WARN, Level.ERROR, Level.FATAL}, Level.INFO);

    actieveQuery = new LogBrowserSimpleQuery();
    actieveQuery.setMaxRows(criteriaSelections.maxRows);
    initializeTimeTypeFilter();
    initializeViewPeriod();

    getCriteriaSelections();
    ExtendedDataSource dataSource = environment.getDataSource();
    // Composed once here so actieveQuery holds SQL before the first poll; retrieveLogMessages
    // recomposes it on every reload.
    actieveQuery.composeSqlPlus(criteriaSelections.logLevel, logEventConstraints,
            getQueryViewPeriod(getViewPeriod()), dataSource.getSupportedTimeStampPeriod(), dataSource instanceof FirebirdExtendedDataSource);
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
   * The common width is the widest of the add, refresh and save labels plus each button's left and
   * right insets. Delete gets the same size, and the height is fixed at 23.
   */
  private void initPanelButtonSize() {
    FontMetrics fm = getFontMetrics(getFont());
    int buttonWidth = Math.max(Math.max(fm.stringWidth(addButton.getText()) + addButton.getInsets().left + addButton.getInsets().right,
            fm.stringWidth(refreshButton.getText()) + refreshButton.getInsets().left + refreshButton.getInsets().right),
            fm.stringWidth(saveButton.getText()) + saveButton.getInsets().left + saveButton.getInsets().right);
    Dimension dim = new Dimension(buttonWidth, 23);
    setButtonDimension(refreshButton, dim);
    setButtonDimension(addButton, dim);
    setButtonDimension(deleteButton, dim);
    setButtonDimension(saveButton, dim);
  }

  private static void setButtonDimension(JButton butt, Dimension dim) {
    butt.setPreferredSize(dim);
    butt.setMaximumSize(dim);
    butt.setMinimumSize(dim);
  }

  public JButton getDefaultButton() {
    return refreshButton;
  }

  /**
   * Unchecking fires the checkbox change listener, which recolours the date field.
   */
  private void setDateFieldChangedManually() {
    if (refreshPeriodicallyCheckBox.isSelected()) {
      refreshPeriodicallyCheckBox.setSelected(false);
    }
  }

  /**
   * Copies all nine criteria fields. If equals compared a field that is not copied here, the poll
   * thread would reload on every pass.
   */
  private void storeLastCriteriaSelections() {
      lastCriteriaSelections.eventTimeType = criteriaSelections.eventTimeType;
      lastCriteriaSelections.dateTime = criteriaSelections.dateTime;
      lastCriteriaSelections.viewPeriodMultiplier = criteriaSelections.viewPeriodMultiplier;
      lastCriteriaSelections.viewPeriodUnit = criteriaSelections.viewPeriodUnit;
      lastCriteriaSelections.maxRows = criteriaSelections.maxRows;
      lastCriteriaSelections.logLevel = criteriaSelections.logLevel;
      lastCriteriaSelections.user = criteriaSelections.user;
      lastCriteriaSelections.template = criteriaSelections.template;
      lastCriteriaSelections.text = criteriaSelections.text;
  }

  /**
   * The date field uses the normal foreground while it follows the clock and the changed-cell
   * colour once the user has fixed it; checking the box again moves the date back to now.
   */
  private void refreshPeriodicallyCheckBoxStateChanged() {
      if ( refreshPeriodicallyCheckBox.isSelected()){
        dateField.setForeground(PredefinedColor.TABLE_CELL_FOREGROUND.getColor());
        setDateFieldTime();
      }  else {
        dateField.setForeground(PredefinedColor.TABLE_CELL_CHANGED_FOREGROUND.getColor());
      }
  }

  /**
   * Index 0 filters on event time, which follows the WaterCoach virtual time when set and
   * otherwise the environment's system time; index 1, log creation time, always uses
   * VirtualTime.currentTimeMillis.
   */
  private void setDateFieldTime() {
    if (timeTypeComboBox.getSelectedIndex() == 0) { //Filter on eventTime
      long systemTime = VirtualTime.isWaterCoachTimeSet() ? VirtualTime.currentTimeMillis() : environment.getSystemTime();
      dateField.setTime(systemTime);
    }  else { // Filter on logCreationTime
      dateField.setTime(VirtualTime.currentTimeMillis());
    }
  }

  /**
   * Runs on the poll thread. It recomposes the SQL from the current level, constraints and period,
   * runs it and stores any error for the GUI timer. A composition error is only logged and leaves
   * the table as it was. haltRefreshing is held for the whole step.
   */
  private void retrieveLogMessages() {
    if (environment.isRepairAndDefragRunning()) {
      return;
    }
    haltRefreshing = true;
    actieveQuery.setMaxRows(criteriaSelections.maxRows);
    ExtendedDataSource dataSource = environment.getDataSource();
    actieveQuery.composeSqlPlus(criteriaSelections.logLevel, logEventConstraints,
            getQueryViewPeriod(getViewPeriod()), dataSource.getSupportedTimeStampPeriod(), dataSource instanceof FirebirdExtendedDataSource);
    if (actieveQuery.getLastError() == null) {
      sqlErrorMessage = performQuery();
    } else {
      log.error(actieveQuery.getLastError());
    }
    haltRefreshing = false;
  }

  /**
   * Returns empty text on success or when there is nothing to run, otherwise the SQL exception's
   * message; the wait cursor is reset even on failure.
   */
  private String performQuery() {
    if (actieveQuery == null) {
      return "";
    }
    if (actieveQuery.getSql() == null) {
      return "";
    }
    String errorMessage = "";
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      executeQuery();
    } catch (SQLException e) {
      errorMessage = ExceptionUtils.getMessage(e);
      log.error(e);
    } finally {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    return errorMessage;
  }

  /**
   * The first callback binds the max rows and the positional arguments, with JDBC indexes starting
   * at 1. The second wraps the result set in BulletinBoardPlusQueryResult together with the user
   * view period and text filters, then marks the result dirty for the GUI timer.
   */
  private void executeQuery() throws SQLException {
    environment.getDataSource().getLocal().executeQuery(actieveQuery.getSql(),
            obj -> {
              ExtendedPreparedStatement preparedStatement = (ExtendedPreparedStatement) obj;
              preparedStatement.setMaxRows(actieveQuery.getMaxRows());
              List sqlArgs = actieveQuery.getSqlArgs();
              int size = sqlArgs.size();
              for (int i = 0; i < size; i++) {
                preparedStatement.setObject(i + 1, sqlArgs.get(i));
              }
            }, obj -> {
              ExtendedResultSet resultSet = (ExtendedResultSet) obj;
              boolean isLogEntryTime = true;
              if (criteriaSelections.eventTimeType == 1) {
                isLogEntryTime = false; // Filter on logCreationTime
              }
              // Segment ids come from lastSegmentNode, so a locked panel keeps filtering on the
              // segment it was locked on; null ids mean no segment filter.
              queryResult = new BulletinBoardPlusQueryResult(resultSet, actieveQuery.getMaxRows(), isLogEntryTime, getViewPeriod(),
                      criteriaSelections.user, criteriaSelections.template, criteriaSelections.text, criteriaSelections.logLevel,
                      eventCodes, getSegmentIds(lastSegmentNode, this.alwaysVisibleNodeIds, showAllSegments));
              dirty = true;
            });
  }

  /**
   * Keeps, in model order, the names whose model column is visible; setColumnIdentifiers assigns
   * them to the table columns by position.
   */
  private static String[] getVisibleColumnNames(LogBrowserTableModel model, String[] columnNames) {
    ArrayBuilder<String> result = Clasz.strings.newArrayBuilder();
    for (int i = 0; i < columnNames.length; i++) {
      if (model.isColumnVisible(i)) {
        result.add(columnNames[i]);
      }
    }
    return result.build();
  }

  /**
   * Event thread only. On success the first result creates the model with its identifiers,
   * renderers and widths; later results reuse that model, replace its rows, reapply the active
   * filters and restore the last sort. On failure the rows are cleared, periodic refresh is
   * switched off and disabled so timed reloads stop, and the error is shown.
   */
  private void updateTable(boolean sqlSuccess, String errorMessage) {
    assert (EventQueue.isDispatchThread());
    if (sqlSuccess) {
      LogBrowserTableModel model;
      TableModel tableModel = table.getModel();
      if (tableModel instanceof LogBrowserTableModel) {
        model = (LogBrowserTableModel) tableModel;
      } else {
        model = new LogBrowserTableModel(queryResult.getNumCol(), queryResult.getColumnNames(), queryResult.getColumnClasses(),
                columnVisibility, SystemMonitorDialog.getLanguage().getString("BulletinBoardPanelPlus.logcreationtime"));
        table.setModel(model);
        setColumnIdentifiers(getVisibleColumnNames(model, queryResult.getColumnNames()));
        setTableRenderers();
        setTableColumnsWidths();
      }
      model.setRows(queryResult.getNumRow(), queryResult.getArray());
      model.applyFilters();
      model.fireTableDataChanged();
      //Restore last sorted column
      if (lastSortedColumn != -1) {
        model.sortByColumn(lastSortedColumn, lastIsAscent);
      }
    } else {
      if (table.getModel() instanceof LogBrowserTableModel) {
        LogBrowserTableModel model = (LogBrowserTableModel) table.getModel();
        model.removeRows();
        model.fireTableDataChanged();
      }
      refreshPeriodicallyCheckBox.setSelected(false);
      refreshPeriodicallyCheckBox.setEnabled(false);
      JOptionPane.showMessageDialog(this,
              SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.3") + errorMessage,
              SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.LogBrowser"), JOptionPane.INFORMATION_MESSAGE);
    }
  }

  private void setColumnIdentifiers(String[] names) {
    for (int i = 0; i < names.length; i++) {
      table.getColumnModel().getColumn(i).setIdentifier(names[i]);
    }
  }

  /**
   * One shared cell renderer serves all columns, built from the topology, the date format and the
   * configured line count; the header listener gets the sort renderer so it can draw the sort
   * state.
   */
  private void setTableRenderers() {
    LogEntriesTableCellRenderer cellRenderer = new LogEntriesTableCellRenderer(environment.getRegionConfig().getTopology(),
            dateFormat, true, getMaxNumberOfLinesInTableRow());
    sortButtonRenderer = new DeprecatedSortButtonRenderer();
    TableColumnModel tableColumnModel = table.getColumnModel();
    TableColumn column = null;
    for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {
      column = tableColumnModel.getColumn(i);
      column.setHeaderRenderer(sortButtonRenderer);
      column.setCellRenderer(cellRenderer);
    }
    JTableHeader header = table.getTableHeader();
    header.addMouseListener(new LogBrowserHeaderListener(this, header, sortButtonRenderer));
  }

  /**
   * One line per row unless the notes elements configure another count.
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

  /**
   * Replaces the level list; the given level, if any, becomes the selection and so the level
   * criterion.
   */
  private void displayLogLevels(Level[] logLevels, Level level) {
    logLevelComboBox.removeAllItems();
    for (Level logLevel : logLevels) {
      logLevelComboBox.addItem(logLevel);
    }
    if (level != null) {
      logLevelComboBox.setSelectedItem(level);
    }
  }

  /**
   * Nothing is selected after filling, so no user filter applies until one is chosen; the same
   * holds for templates below.
   */
  private void displayUsers(String[] users) {
    userComboBox.removeAllItems();
    for (String user : users) {
      userComboBox.addItem(user);
    }
    userComboBox.setSelectedIndex(-1);
  }

  private void displayTemplates(MessageTemplateComplexType[] templates) {
    templateComboBox.removeAllItems();
    for (MessageTemplateComplexType template : templates) {
      templateComboBox.addItem(template.getId());
    }
    templateComboBox.setSelectedIndex(-1);
  }

  /**
   * The order fixes the indexes used elsewhere: 0 is event time and 1 is log creation time.
   */
  private void initializeTimeTypeFilter() {
    timeTypeComboBox.addItem(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.eventtime"));
    timeTypeComboBox.addItem(SystemMonitorDialog.getLanguage().getString("BulletinBoardPanelPlus.logcreationtime"));
  }

  /**
   * The date field steps in 15-second increments, and the default view is one YEAR unit ending at
   * the current time.
   */
  private void initializeViewPeriod() {
    dateField.customize(dateFormat, SimpleEquidistantTimeStep.getInstance(15000L));
    setDateFieldTime();
    initializeDateField();
    viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.MINUTE));
    viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.HOUR));
    viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.DAY));
    viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.WEEK));
    viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.MONTH));
    viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.YEAR));
    viewPeriodComboBox.setSelectedItem(new TimeUnitWrapper(TimeUnit.YEAR));
    viewPeriodTextField.setValue(1);
  }

  /**
   * Reads all controls into criteriaSelections. Level, user and template are updated only when
   * their combo box has a selection, so clearing one keeps the previous value. Blank user,
   * template and text become null.
   */
  private void getCriteriaSelections() {
    criteriaSelections.eventTimeType = timeTypeComboBox.getSelectedIndex();
    criteriaSelections.dateTime = dateField.getTime();
    criteriaSelections.viewPeriodMultiplier = viewPeriodTextField.getIntNumber();
    TimeUnitWrapper wrapper = (TimeUnitWrapper) viewPeriodComboBox.getSelectedItem();
    // Stored as the unit's string form, which getViewPeriod turns back into a TimeUnit.
    criteriaSelections.viewPeriodUnit = wrapper.getTimeUnit().toString();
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

  // Set the table column width
  private void setTableColumnsWidths() {
    for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
      TableColumn tableColumn = table.getColumnModel().getColumn(i);
      String columnIndentifier = (String) tableColumn.getIdentifier();
      if (columnIndentifier.equalsIgnoreCase("loglevel")) {
        tableColumn.setPreferredWidth(50);
      } else if (columnIndentifier.equalsIgnoreCase("logmessage")) {
        tableColumn.setPreferredWidth(600);
      } else {
        tableColumn.setPreferredWidth(50);
      }
    }
  }

  /**
   * Writes the selected rows to a chosen file: CSV when the extension is csv in any case, plain
   * text otherwise. Refreshing is halted during the file dialog, and a cancelled dialog clears the
   * halt before returning. A write failure is only logged.
   */
  public void saveMessages() {
    haltRefreshing = true;
    File file = LogBrowserUtil.getFile(this, "bulletin");
    if (file == null) {
      haltRefreshing = false;
      return;
    }
    boolean csvFormat = FileUtils.getFileExt(file).equalsIgnoreCase("csv");
    String message = csvFormat ? getMessages(true) : getMessages(false);
    try {
      if (file.exists()) {
        file.delete();
      }
      FileUtils.writeText(file, message);
    } catch (IOException e) {
      log.warn("Cannot save messages to the file " + file.getAbsolutePath());
    }
    haltRefreshing = false;
  }

  /**
   * Deletes the selected notes through the deleted-rows mechanism. Each selected view row is
   * mapped to its model row, and the global row id in model column 12 is added under LOGENTRIES. A
   * row without a global row id (MIN_VALUE) stops the step with a message before anything is
   * deleted. Setting recordDeleted makes the poll thread reload.
   */
  private void deleteLogEntriesActionListener(ActionEvent event) {
    haltRefreshing = true;
    try {
      ExtendedDataSource dataSource = environment.getDataSource();
      DeletedRowsProcessor deletedRowsProcessor = new DeletedRowsProcessor(dataSource,"BulletinBoard",new RowIdSet(),Long.MAX_VALUE) ;
      long oldGen = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
      DeletedRowsBuilder deletedRowsBuilder = new DeletedRowsBuilder(oldGen,"BulletinBoard");

      int[] selectedRows = table.getSelectedRows();
      if (selectedRows.length == 0) {
        return;
      }

      LogBrowserTableModel logTableModel = (LogBrowserTableModel) table.getModel();
      for (int row : selectedRows) {
        long globalRowId = (Long) logTableModel.getValueAtRowIndex(logTableModel.getRowIndex(row), 12);
        if ( globalRowId == Long.MIN_VALUE){
          JOptionPane.showMessageDialog(this,"Deletion of forecaster notes is only supported for data stores updated to the 2017.02 format.");
          return;
        }
        deletedRowsBuilder.add("LOGENTRIES",globalRowId);
      }
      long globalRowId = Sequences.getNewGlobalRowId(dataSource);
      deletedRowsProcessor.deleteRows(deletedRowsBuilder.build(globalRowId));
    } catch (Exception e) {
      log.error("Error deleting forecaster notes: " + e.getMessage());
      JOptionPane.showMessageDialog(this, "Error deleting forecaster notes: " + e.getMessage());
    }
    recordDeleted = true;
    haltRefreshing = false;
  }

  /**
   * Names the current segment, or uses the plain title when no segment applies.
   */
  private String getLogEntriesCreationDialogTitle() {
    String segmentName = getSegmentName();
    if (segmentName.isEmpty()) {
      return SystemMonitorDialog.getLanguage().getString("LogEntriesCreationDialog.DialogTitle");
    }
    return SystemMonitorDialog.getLanguage().getString("LogEntriesCreationDialog.CreateMessageFor") + " " + segmentName;
  }

  /**
   * The creation dialog is built once and then reused, with its event time reset to the system
   * time. Which dialog is built depends on whether the notes elements configure a multiple-notes
   * maker. The add button stays disabled until the dialog reports an action other than apply.
   */
  private void addLogEntriesActionPerformed() {
    addButton.setEnabled(false);
    if (logEntriesCreationDialog != null) {
      logEntriesCreationDialog.updateEventTime(environment.getSystemTime());
      logEntriesCreationDialog.showDialog();
      return;
    }
    if (multipleForecastNotesMakerCastor == null) {
      logEntriesCreationDialog = new LogEntriesCreationDialogPlus(environment.getExplorerFrame(), getLogEntriesCreationDialogTitle(), dateFormat, environment.getSystemTime());
    }
    else{
      logEntriesCreationDialog = new MultipleLogEntriesCreationDialog(environment.getExplorerFrame(),getLogEntriesCreationDialogTitle(),dateFormat,environment.getSystemTime(),eventCodes,userIds,templates,multipleForecastNotesMakerCastor);
    }
    // Passes the levels in combo box order, so levels given as run arguments also limit what can
    // be created.
    Level[] logLevels = new Level[logLevelComboBox.getItemCount()];
    for (int i = 0; i < logLevelComboBox.getItemCount(); i++) {
      logLevels[i] = (Level) logLevelComboBox.getItemAt(i);
    }
    logEntriesCreationDialog.setLogLevels(logLevels);
    logEntriesCreationDialog.setUsers(userIds);
    logEntriesCreationDialog.setEventCodes(eventCodes);
    logEntriesCreationDialog.setTemplates(templates);
    logEntriesCreationDialog.setActionListener(insertLogEntriesActionListener);
    logEntriesCreationDialog.showDialog();
  }

  private final ActionListener insertLogEntriesActionListener = this::logEntriesCreationDialogActionPerformed;

  public void setHaltRefreshing(boolean halt) {
    haltRefreshing = halt;
  }

  /**
   * Enables the buttons that need a selection and tracks whether any selected row is
   * unacknowledged; only that case enables acknowledgement. The loop visits every index between
   * the lowest and highest selection and checks only the selected ones.
   */
  private void tabelSelectionChanged(ListSelectionEvent e) {
    LogBrowserTableModel model = (LogBrowserTableModel) table.getModel();
    ListSelectionModel lsm = (ListSelectionModel) e.getSource();
    if (lsm.isSelectionEmpty()) {
      anyUnacknowledgedRowsSelected = false;
      acknowledgeButton.setEnabled(false);
      saveButton.setEnabled(false);
      deleteButton.setEnabled(false);
      toolBar.setEnabled(acknowledgeActionListener, false);
      toolBar.setEnabled(openMessagesActionListener, false);
      toolBar.setEnabled(saveMessagesActionListener, false);
      ButtonUtils.setEnabled(toolBarDeleteButton, false);

    } else {
      saveButton.setEnabled(true);
      deleteButton.setEnabled(true);
      toolBar.setEnabled(openMessagesActionListener, true);
      toolBar.setEnabled(saveMessagesActionListener, true);
      ButtonUtils.setEnabled(toolBarDeleteButton, true);
      int minIndex = lsm.getMinSelectionIndex();
      int maxIndex = lsm.getMaxSelectionIndex();
      anyUnacknowledgedRowsSelected = false;
      for (int i = minIndex; i <= maxIndex; i++) {
        if (lsm.isSelectedIndex(i)) {
          // Column 10 is the column that acknowledgeMessages sets to 1 in queryResult.
          if (LogBrowserUtil.isUnacknowledgedMessage(i, 10, model, true)) {
            anyUnacknowledgedRowsSelected = true;
          }
        }
      }
      acknowledgeButton.setEnabled(anyUnacknowledgedRowsSelected);
      toolBar.setEnabled(acknowledgeActionListener, anyUnacknowledgedRowsSelected);
    }
  }

  /**
   * One line per selected row; CSV output starts with a header whose nine fields are in the order
   * getCsvFileHeader gives.
   */
  private String getMessages(boolean csv) {
    StringBuffer message = new StringBuffer();
    if (csv) {
      message.append(getCsvFileHeader());
      message.append("\n");
    }
    int[] selectedRowNumbers = table.getSelectedRows();
    for (int i = 0; i < selectedRowNumbers.length; i++) {
      RowContent rowContent = getRowContent(selectedRowNumbers[i]);
      message.append(csv ? rowContent.toCsv() : rowContent.toString());
      message.append("\n");
    }
    return message.toString();
  }


  /**
   * Collects the cells of one view row by column identifier, so hidden columns leave their
   * RowContent field unset. Creation and expiry times go through dateFormat; every other value is
   * its string form, or empty for null.
   */
  private RowContent getRowContent(int rowIndex) {
    RowContent rowContent = new RowContent();
    for (int j = 0; j < table.getColumnCount(); j++) {
      Object columnIdentifier = table.getColumnModel().getColumn(j).getIdentifier();
      if (columnIdentifier != null) {
        Object value = table.getValueAt(rowIndex, j);
        String stringValue = "";
        if (value != null) {
          stringValue = String.valueOf(value);
        }
        if (columnIdentifier.equals("loglevel")) {
          rowContent.msgLevel = stringValue;
        } else if (columnIdentifier.equals("logcreationtime")) {
          rowContent.msgTime = dateFormat.format(value);
        } else if (columnIdentifier.equals("expirytime")) {
          rowContent.expiryTime = dateFormat.format(value);
        } else if (columnIdentifier.equals("eventcode")) {
          rowContent.msgEventType = stringValue;
        } else if (columnIdentifier.equals("eventtime")) {
          rowContent.msgEventTime = stringValue;
        } else if (columnIdentifier.equals("userid")) {
          rowContent.msgUserId = stringValue;
        } else if (columnIdentifier.equals("template")) {
          rowContent.msgTemplate = stringValue;
        } else if (columnIdentifier.equals("segment")) {
          rowContent.msgSegment = stringValue;
        } else if (columnIdentifier.equals("logmessage")) {
          rowContent.msgText = stringValue;
        }
      }
    }
    return rowContent;
  }

  /**
   * A double click on model column 0 of an unacknowledged row queues that row for the
   * acknowledgement thread, unless a refresh is in progress. Any other double click shows details
   * when standalone; in plugin mode it toggles a filter on that column using the clicked row's
   * value and requests a reload. A single click with a selection enables the popup and its
   * acknowledge item.
   */
  private void table_mouseClicked(MouseEvent e) {
    if (e.getClickCount() == 2) { // Double click
      int row = table.rowAtPoint(e.getPoint());
      int column = table.columnAtPoint(e.getPoint());
      // Converts the view column to the model index so that moved columns still map to the right
      // model column.
      column = table.getColumnModel().getColumn(column).getModelIndex();
      LogBrowserTableModel model = (LogBrowserTableModel) table.getModel();
      if (column == 0 && !model.isAcknowledged(row)) {
        if (haltRefreshing) {
          return;
        }
        messageRowsToAcknowledge = new int[1];
        messageRowsToAcknowledge[0] = row;
        acknowledge.set(true);
      } else {
        haltRefreshing = true;
        if (!runsAsPlugin) {
          showMessageDetails(row);
          haltRefreshing = false;
          return;
        }
        if (model.isColumnFiltered(column)) {
          model.removeFilterForColumn(column);
        } else {
          model.filterFor(new int[]{row}, column);
        }
        setFilterChanged();
        haltRefreshing = false;
      }
    } else {
      if (table.getSelectedRowCount() > 0) {
        tablePopupMenu.setEnabled(true);
        tablePopupMenu.setAcknowledgeMenuItemEnabled(anyUnacknowledgedRowsSelected);
      }
    }
  }

  /**
   * Returns at once when already closing. It stops the GUI timer first so no table update runs
   * during shutdown, then ends both loops and stops their threads before disposing the creation
   * dialog.
   */
  public void close() {
    if (panelIsClosing) {
      return;
    }
    panelIsClosing = true;
    if (updateGuiTimer != null) updateGuiTimer.stop();
    alive = false;
    haltRefreshing = true;
    ThreadUtils.stop(retrieveLogMessagesThread, acknowledgedLogMessagesThread);
    if (logEntriesCreationDialog != null) {
      logEntriesCreationDialog.dispose();
    }
  }

  /**
   * Hides, rather than disposes, the creation dialog so the next add can show it again with its
   * state.
   */
  public void doActionsOnLostFocus() {
    if (logEntriesCreationDialog != null) {
      logEntriesCreationDialog.hideDialog();
    }
  }


  /**
   * Nine localized titles, comma separated, in the order level, creation time, expiry, event code,
   * event time, user, template, segment, message.
   */
  private static String getCsvFileHeader() {
    StringBuffer header = new StringBuffer(200);
    Messages language = SystemMonitorDialog.getLanguage();
    header.append(language.getString("LogBrowserPanel.loglevel"));
    header.append(',');
    header.append(language.getString("BulletinBoardPanelPlus.logcreationtime"));
    header.append(',');
    header.append(language.getString("LogBrowserPanel.expirytime"));
    header.append(',');
    header.append(language.getString("LogBrowserPanel.eventcode"));
    header.append(',');
    header.append(language.getString("LogBrowserPanel.eventtime"));
    header.append(',');
    header.append(language.getString("LogBrowserPanel.userid"));
    header.append(',');
    header.append(language.getString("LogBrowserPanel.template"));
    header.append(',');
    header.append(language.getString("LogBrowserPanel.segment"));
    header.append(',');
    header.append(language.getString("LogBrowserPanel.logmessage"));
    return header.toString();
  }

  /**
   * Any command other than apply, compared case-insensitively, re-enables the add button; apply
   * writes each result as a note through logMessage.
   */
  private void logEntriesCreationDialogActionPerformed(ActionEvent e) {
    String actionCommand = e.getActionCommand();
    if (!actionCommand.equalsIgnoreCase("apply")) {
      addButton.setEnabled(true);
    } else {
      LogEntriesCreatorResult[] result = logEntriesCreationDialog.getResult();
      for (LogEntriesCreatorResult r : result) {
        if (environment.getClientType() == ClientType.OC) {
          logMessage(r.time, r.level, r.user, r.eventCode, r.template, r.text);
        } else {
          logMessage(r.time, r.level, r.user, r.eventCode, r.template, r.text);
        }
      }
    }
  }

  /**
   * Prepends the user only when missing: {"a","b"} with "c" becomes {"c","a","b"}.
   */
  private void addSystemUser(String user){
    if ( StringArrayUtils.contains(userIds,user)) return;
    userIds = Clasz.strings.join(new String[]{user}, userIds);
  }

  /**
   * The window ends one minute after the date field time and is as long as the unit maximum times
   * the multiplier. Example: time 12:00:00, multiplier 2 and a unit of 3,600,000 ms give 10:01:00
   * to 12:01:00. An unknown unit string throws IllegalStateException.
   */
  private Period getViewPeriod() {
    TimeUnit timeUnit = TimeUnit.get(criteriaSelections.viewPeriodUnit);
    if (timeUnit == null) {
      throw new IllegalStateException("Non existing time unit:" + criteriaSelections.viewPeriodUnit);
    }
    long periodMillis = timeUnit.getMaximumMillis() * criteriaSelections.viewPeriodMultiplier;
    long endMillis = dateField.getTime() + 60000L;
    return new Period(endMillis - periodMillis, endMillis);
  }

  /**
   * For log creation time the user window is queried as it is. For event time the SQL instead
   * covers the expiry window back from the virtual current time, and the user window is passed
   * separately to BulletinBoardPlusQueryResult.
   */
  private Period getQueryViewPeriod(Period queryViewPeriod) {
    if (timeTypeComboBox.getSelectedIndex() == 1) { // filter on logCreationTime
      return queryViewPeriod;
    }
    long time = VirtualTime.currentTimeMillis();
    return new Period(time - expiryTime, time);
  }

  /**
   * Builds a log entry for the current segment and its area and emits it through log4j at the
   * chosen level. Expiry is the converter's default for 5 when the event code has no span
   * (MIN_VALUE), and otherwise now plus the span. An unknown level only produces a warning, so no
   * note is written.
   */
  private void logMessage(long time, Level level, String userId, LogEntryEventCode code, String template, String text) {
    String topologyNodeId = getSegmentId();
    String areaId = getAreaId(topologyNodeId);
    long expiryTimeMillis = code.getExpiryTimeSpanMillis() == Long.MIN_VALUE ? Log4jToLogEntryConverter.getDefaultExpiryTime(5) : System.currentTimeMillis() + code.getExpiryTimeSpanMillis();
    LogEntry.Builder logEntryBuilder = new LogEntry.Builder()
            .setDecoratedTaskRunId(environment.getSession().getId())
            .setSynchLevel(5)
            .setEventCode(manualEventCodePrefix + code.getId())
            .setUserId(TextUtils.trimToNull(userId))
            .setTopologyNodeId(TextUtils.trimToNull(topologyNodeId))
            .setAreaId(areaId)
            .setTemplateId(TextUtils.trimToNull(template))
            .setEventTime(time)
            .setCreationTime(VirtualTime.currentTimeMillis())
            .setMessage(text)
            .setBuildNumber(App.getManifest().getBuildNumber())
            .setExpiryTime(expiryTimeMillis)
            .setLevel(level);

    if (level.equals(Level.INFO)) {
      log.info(logEntryBuilder.build());
    } else if (level.equals(Level.WARN)) {
      log.warn(logEntryBuilder.build());
    } else if (level.equals(Level.ERROR)) {
      log.error(logEntryBuilder.build());
    } else if (level.equals(Level.FATAL)) {
      logEntryBuilder.setLevel(Level.FATAL);
      log.fatal(logEntryBuilder.build());
    } else {
      log.warn("Unknown log level: " + level);
    }
  }

  /**
   * Uses the current segment, which may be the locked one, and falls back to the configured
   * default node id.
   */
  private String getSegmentId() {
    SegmentNode segNode = getCurrentSegment();
    if (segNode != null) {
      return segNode.getNode().getId();
    } else {
      return defaultSegmentNodeId;
    }
  }

  /**
   * Returns the node's area from the topology. The configured default area is used for a missing
   * id, an unknown node, or a node without an area.
   */
  private String getAreaId(String currentSegmentId) {
    if (currentSegmentId == null || currentSegmentId.isEmpty()) {
      return defaultAreaId;
    }
    SegmentNode segNode = environment.getRegionConfig().getTopology().getNode(currentSegmentId);
    if (segNode == null) {
      return defaultAreaId;
    } else if (segNode.getAreaId() == null) {
      return defaultAreaId;
    } else {
      return segNode.getAreaId();
    }
  }

  private String getSegmentName() {
    SegmentNode segNode = getCurrentSegment();
    if (segNode == null) {
      return "";
    } else if (segNode.getNode().getName() != null && !segNode.getNode().getName().isEmpty()) {
      return segNode.getNode().getName();
    } else {
      return segNode.getNode().getId();
    }
  }

  /**
   * Null when no segment with a node has been received, even while locked; while locked it returns
   * lastSegmentNode, the segment at the time of locking.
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
    } else {
      return segmentNode;
    }
  }

  /**
   * Runs on the acknowledgement thread. For each queued view row it finds the model row, binds the
   * task run id (model column 9) and the entry id (column 11), adds the update to a batch and
   * marks column 10 as acknowledged in queryResult. The batch is then executed and committed at
   * once. An SQL failure is shown and logged.
   */
  private void acknowledgeMessages(int[] messageRowNumbers) {
    LogBrowserTableModel model = (LogBrowserTableModel) table.getModel();
    ExtendedDataSource dataSource = environment.getDataSource();
    try {
      dataSource.execute("UPDATE LogEntries SET eventAcknowledged = 1  WHERE taskRunId = ? AND logEntryId = ?",
                         (Consumer) obj -> {
                           ExtendedPreparedStatement statement1 = (ExtendedPreparedStatement) obj;
                           for (int index = 0; index < messageRowNumbers.length; index++) {
                             int index1 = model.getRowIndex(messageRowNumbers[index]);
                             if (messageRowNumbers[index] != -1) {
                               statement1.setString("taskRunId", (String) model.getValueAtRowIndex(index1, 9));
                               statement1.setInt("logEntryId", (Integer) model.getValueAtRowIndex(index1, 11));
                               FewsSqlUtils.addUpdateBatch(statement1);
                               queryResult.updateArray(1, 10, index1);
                             }
                           }
                           statement1.executeBatch();
                           FewsSqlUtils.commit(statement1);
                           // notify the table that data has changed
                           model.fireTableDataChanged();
                         });

    } catch (SQLException e) {
      String wrappedMessage = TextUtils.wordWrap(ExceptionUtils.getMessage(e), 100);
      JOptionPane.showMessageDialog(this,
              SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.4") + wrappedMessage,
              SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.LogBrowser"), JOptionPane.INFORMATION_MESSAGE);
      log.error(e);
    }

  }

  public void setFilterChanged() {
    filterChanged = true;
  }

  /**
   * haltRefreshing keeps the refresh button and double-click acknowledgement idle while the update
   * runs; afterwards the environment recomputes its unacknowledged level.
   */
  private void acknowledgeLogMessages() {
    assert !EventQueue.isDispatchThread();
    if (environment.isRepairAndDefragRunning()) {
      return;
    }
    haltRefreshing = true;
    acknowledgeMessages(messageRowsToAcknowledge);
    environment.refreshUnacknowledgedLogLevel();
    haltRefreshing = false;
  }

  /**
   * Event-thread side of acknowledging: collects the selected unacknowledged rows and leaves the
   * database work to the acknowledgement thread.
   */
  public void acknowledgeMessages() {
    messageRowsToAcknowledge = LogBrowserUtil.getUnacknowledgedMessageRowNumbers(table, 10, true);
    acknowledge.set(true);
  }


  public void showMessageDetails() {
    int[] selectedRows = table.getSelectedRows();
    if (selectedRows.length < 1) {
      return;
    }
    // Only the first selected row is shown.
    showMessageDetails(selectedRows[0]);
  }

  /**
   * Shows the row's text in a non-modal info dialog, as HTML when the text contains an html tag.
   */
  private void showMessageDetails(int rowIndex) {
    final String messageDetails = getRowContent(rowIndex).toString();
    FewsInfoDialog messageDetailsDialog = new FewsInfoDialog((Window) App.getMainWindow(),
            SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.Logging") +
                    SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.MessageDetails"), false);
    String type = (TextUtils.contains(messageDetails, "<html>")) ? "text/html" : "text/plain";
    messageDetailsDialog.setContentType(type);
    messageDetailsDialog.setInfoText(messageDetails);
    messageDetailsDialog.showDialog();
  }

  /**
   * Null means no segment filter; otherwise the segment ids are followed by the always-visible
   * node ids.
   */
  private static String[] getSegmentIds(SegmentNode segmentNode, UniqueList<String> alwaysVisibleNodeIds, boolean showAllSegments) {
    String[] segmentIds = getSegmentIds(segmentNode, showAllSegments);
    if (segmentIds == null) {
      return null;
    }
    return Clasz.strings.join(segmentIds, Clasz.strings.newArrayFrom(alwaysVisibleNodeIds));
  }


  /**
   * Returns null when there is no node or show-all is on. Otherwise it returns the ids of the
   * child group nodes, parent group nodes and same-level leaf nodes, plus the node itself when
   * none of those lists held it.
   */
  private static String[] getSegmentIds(SegmentNode segmentNode, boolean showAllSegments) {
    if (segmentNode == null) {
      return null;
    }
    if (showAllSegments) {
      return null;
    }
    if (segmentNode.getNode() == null) {
      return null;
    }
    ArrayList<SegmentNode> segmentNodes = SegmentNode.getChildGroupNodes(segmentNode);
    ArrayList<SegmentNode> parentSegmentNodes = SegmentNode.getParentGroupNodes(segmentNode);
    ArrayList<SegmentNode> segmentLeaveNodes = SegmentNode.getSameLevelLeafNodes(segmentNode);
    segmentNodes.addAll(parentSegmentNodes);
    segmentNodes.addAll(segmentLeaveNodes);
    if (!segmentNodes.contains(segmentNode)) {
      segmentNodes.add(segmentNode);
    }
    return getChildGroupAndLeaveNodeIds(segmentNodes);
  }

  private static String[] getChildGroupAndLeaveNodeIds(ArrayList<SegmentNode> segmentNodes) {
    String[] childGroupNodeIds = new String[segmentNodes.size()];
    int size = segmentNodes.size();
    for (int i = 0; i < size; i++) {
      childGroupNodeIds[i] = segmentNodes.get(i).getNode().getId();
    }
    return childGroupNodeIds;
  }

  /**
   * Reports whether the table must reload for segment reasons and, as a side effect, records the
   * current toggle states. A change of show-all or lock always counts. Otherwise a different node
   * counts, unless show-all or lock is on. Example: unlocked with lastSegmentNode A, a new node B
   * gives true and lastSegmentNode becomes B; once locked, a later node C gives false.
   */
  private boolean isSegmentChanged() {
    if (segmentNode == null && lastSegmentNode == null){ // No node selected
      return false;
    }
    boolean showAllSegments = debugPopupMenu.isSelected(debugShowAllSegmentsActionListener);
    boolean segmentShouldLock = toolBar.isSelected(lockActionListener);
    if (this.showAllSegments != showAllSegments){
      storeSegmentSelectionSettings(showAllSegments,segmentShouldLock);
      return true;
    }
    if ( this.segmentSelectionLocked != segmentShouldLock){
      storeSegmentSelectionSettings(showAllSegments,segmentShouldLock);
      return true;
    }
    boolean segmentChanged = true;
    if (segmentNode != null && lastSegmentNode != null){
      segmentChanged = !segmentNode.equals(lastSegmentNode);
    }
    storeSegmentSelectionSettings(showAllSegments,segmentShouldLock);
    if (this.showAllSegments){
      return false;
    }
    if (segmentSelectionLocked) {
      return false;
    }
    return segmentChanged;
  }

  /**
   * While locked, lastSegmentNode is frozen; unlocking makes it follow segmentNode again.
   */
  private void storeSegmentSelectionSettings(boolean showAllSegments, boolean segmentShouldLock) {
      this.showAllSegments = showAllSegments;
      this.segmentSelectionLocked = segmentShouldLock;
      if (!this.segmentSelectionLocked){
        lastSegmentNode = segmentNode;
      }
  }

  /**
   * Empty when no topology is configured; otherwise the ids of the nodes configured to appear in
   * forecaster notes whatever segment is selected.
   */
  private static UniqueList<String> getAlwaysVisibleNodeIds(FewsEnvironment environment) {
    if (!environment.getRegionConfig().getTopology().isTopologyConfigured()) {
      return Clasz.strings.newUniqueList(0);
    }
    SegmentNode[] segmentNodes = environment.getRegionConfig().getTopology().getSegmentNodesAlwaysVisibleInForecasterNotes();
    UniqueList<String> alwaysVisibleNodeIds = Clasz.strings.newUniqueList(segmentNodes.length);
    for (SegmentNode segmentNode : segmentNodes){
      alwaysVisibleNodeIds.add(segmentNode.getNode().getId());
    }
    return alwaysVisibleNodeIds;
  }
}
