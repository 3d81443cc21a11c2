/*
 * Swing panel that loads log entries from the local database, filtered by level, time window,
 * codes and task run id, and shows them in a sortable table where the user can acknowledge
 * warnings, save rows and open details or log files. After initialize, two background threads each
 * poll every 100 ms. One uses refreshNeeded to decide whether to rebuild the SQL from the widgets
 * and run it. The other writes queued acknowledgements through the log appender's table. Results
 * reach the event thread through the queryResult and message fields and the dirty flag, which a
 * 100 ms Swing timer checks before calling updateTable. The constructor only builds widgets;
 * initialize must be called once to start the workers, and close stops both threads and the timer.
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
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
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.McStatus;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.FewsInfoDialog;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeUnitWrapper;
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.KeyTypedAdapter;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.swing.SortButtonRenderer;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * Passed to the table popup menu as its LogBrowserTablePopupMenuActionConsumer, so the overridden
 * consumer methods below are what the menu can invoke on this panel.
 */
public class LogBrowserPanel extends JPanel implements LogBrowserTablePopupMenuActionConsumer
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Sentinel for no row, the same -1 that JTable.rowAtPoint returns for a point outside every
     * row; getKeys skips it.
     */
    private static final int UNDEF_ROW = -1;
    /**
     * Sentinel for no column: lastSortedColumn starts here so no sort is reapplied until a header
     * is clicked, and the header listener passes it to clear the pressed look.
     */
    private static final int UNDEF_COL = -1;

    private final Window owner;
    /**
     * Error text of the last query, where empty means success. performQuery writes it on the
     * worker and updateGuiActionListener reads it on the event thread to choose between filling
     * the table and showing an error.
     */
    private String message = "";
    /**
     * Set through newLogEntriesReceived to request one refresh; the retrieval thread clears it
     * after a completed query.
     */
    private boolean newLogEntriesReceived = false;
    private boolean showIconForUnacknowledgedWarnings = false;

    private final JPanel contentPanel = new JPanel();
    private final JTable table = new JTable();
    private final JButton refreshButton = new JButton();
    private final JButton acknowledgeButton = new JButton();
    private final JButton saveButton = new JButton();
    private final DateField dateField = new DateField();
    private final JComboBox viewPeriodComboBox = new JComboBox();
    private NumberField viewPeriodTextField;
    private NumberField maxRowsTextField;
    private final JComboBox logLevelComboBox = new JComboBox();
    private final JTextField externalCodeTextField = new JTextField();
    private final JTextField messageCodeTextField = new JTextField();
    private final JTextField taskRunIdTextField = new JTextField();
    private LogBrowserTablePopupMenu tablePopupMenu = new LogBrowserTablePopupMenu();
    private JCheckBox refreshPeriodicallyCheckBox = new JCheckBox();
    /**
     * Created in tableSetLayout when the first result builds the model; null until then.
     */
    private SortButtonRenderer sortButtonRenderer = null;
    private FastDateFormat dateFormat = null;

    private FewsEnvironment environment = null;

    /**
     * Holds the SQL, its arguments and the row limit; rebuilt by composeSql on each retrieval, or
     * by composePrtfSql for a task run descriptor.
     */
    private LogBrowserSimpleQuery activeQuery = null;
    /**
     * Latest converted result, written by executeQuery on the worker and read by updateTable on
     * the event thread once dirty has been seen.
     */
    private LogBrowserQueryResult queryResult = null;

    /**
     * Current widget values, rewritten by getCriteriaSelections.
     */
    private CriteriaSelections criteriaSelections = new CriteriaSelections();
    /**
     * Criteria of the last completed query; refreshNeeded compares the current widget values
     * against it to detect user changes.
     */
    private CriteriaSelections lastCriteriaSelections = new CriteriaSelections();

    private boolean anyUnacknowledgedRowsSelected = false; // = selected rows containing warnings/errors
    /**
     * Set after any successful acknowledgement so close asks the environment to recount
     * unacknowledged levels only when something changed.
     */
    private boolean anyLogEventAcknowledged = false;

    /**
     * Model index and direction of the last header click; updateTable reapplies them because each
     * refresh replaces the rows.
     */
    private int lastSortedColumn = UNDEF_COL;
    private boolean lastIsAscent = false;

    /**
     * Makes close run only once.
     */
    private boolean panelClosing = false;
    /**
     * Raised while a query, acknowledgement, save or popup action is running; acknowledge requests
     * from the button and from double clicks are ignored while it is set.
     */
    private boolean haltRefreshing = false;
    /**
     * Loop condition of both worker threads; volatile so the false written by close is seen by
     * them.
     */
    private volatile boolean alive = true;

    /**
     * Set on the worker when a query delivers a new result; the GUI timer consumes it and calls
     * updateTable on the event thread.
     */
    private boolean dirty = false;

    /**
     * Wall-clock time of the last completed retrieval; Long.MIN_VALUE means no load yet, or that
     * Refresh asked for an unconditional reload.
     */
    private long lastUpdateTime = Long.MIN_VALUE;

    /**
     * Consumed by refreshNeeded as the reload trigger for embedded local sources that are not
     * reachable over a VJDBC port.
     */
    private final AtomicBoolean synchEventFinished = new AtomicBoolean(false);
    /**
     * Set by the acknowledge actions after they fill messageRowsToAcknowledge; the acknowledgement
     * thread consumes it.
     */
    private final AtomicBoolean acknowledge = new AtomicBoolean(false);
    /**
     * Set after acknowledgements are written so the retrieval thread reloads at once, even with
     * periodic refresh off.
     */
    private final AtomicBoolean refreshAcknowledged = new AtomicBoolean(false);

    /**
     * Array with table row numbers of unacknowledged messages.
     */
    private int[] messageRowsToAcknowledge = Clasz.ints.emptyArray();

    /**
     * Created here but started in initialize; runs retrieveLogMessagesRunnable until alive is
     * false.
     */
    private final Thread retrieveLogMessagesThread = new Thread(this::retrieveLogMessagesRunnable, "_retrieveLogMessages");

    /**
     * Same life cycle as the retrieval thread; being separate, it can write acknowledgements while
     * a query runs on the other thread.
     */
    private final Thread acknowledgedLogMessagesThread = new Thread(this::acknowledgedLogMessagesRunnable, "_acknowledgedLogMessages");

    /**
     * Fires every 100 ms on the Swing event thread; started in jbInit and stopped in close.
     */
    private Timer updateGuiTimer = new Timer(100, this::updateGuiActionListener);

    /**
     * Signals to {@link LogBrowserPanel} that
     * new messages arrived and required update.
     */
    void newLogEntriesReceived()
    {
        newLogEntriesReceived = true;
    }

    /**
     * Worker loop: every 100 ms it checks whether a query is needed and runs it. An Interruption,
     * such as the one raised when Refresh interrupts this thread, only ends the loop once alive is
     * false. Any other exception is logged and ends the thread, after which this thread makes no
     * further refreshes.
     */
    private void retrieveLogMessagesRunnable()
    {
        while (alive)
        {
            try
            {
                ThreadUtils.sleep(100L);
                // isShowing keeps a hidden panel from querying, and repair or defragmentation also
                // blocks it; refreshNeeded is checked last because it consumes one-shot flags,
                // which therefore survive while the panel is hidden.
                if (isShowing() && !environment.isRepairAndDefragRunning() && refreshNeeded())
                {
                    retrieveLogMessages();
                    newLogEntriesReceived = false;
                    // Starts the 30-second interval that refreshNeeded uses for non-embedded
                    // sources.
                    lastUpdateTime = System.currentTimeMillis();

                    // Each field is copied rather than the object shared, because
                    // getCriteriaSelections keeps writing into criteriaSelections; a shared
                    // instance would make every later comparison equal.
                    lastCriteriaSelections.dateTime = criteriaSelections.dateTime;
                    lastCriteriaSelections.externalCode = criteriaSelections.externalCode;
                    lastCriteriaSelections.logLevel = criteriaSelections.logLevel;
                    lastCriteriaSelections.maxRows = criteriaSelections.maxRows;
                    lastCriteriaSelections.messageCode = criteriaSelections.messageCode;
                    lastCriteriaSelections.taskRunId = criteriaSelections.taskRunId;
                    lastCriteriaSelections.viewPeriodMultiplier = criteriaSelections.viewPeriodMultiplier;
                    lastCriteriaSelections.viewPeriodUnit = criteriaSelections.viewPeriodUnit;
                }
            }
            catch (Interruption e)
            {
                if (!alive)
                    break;
            }
            catch (Exception e)
            {
                log.error(e.getMessage(), e);
                break;
            }

        }
    }

    /**
     * Decides whether the worker should query now. A pending acknowledgement always forces a
     * reload. With periodic refresh off, only the first load or a Refresh (lastUpdateTime reset)
     * gets past the second check. Otherwise it re-reads the widgets and reloads when the criteria
     * differ, the appender's table changed after the last update, new entries were signalled, or
     * the periodic trigger fires.
     */
    private boolean refreshNeeded()
    {
        // getAndSet consumes the flag, so one acknowledgement causes exactly one reload.
        if (refreshAcknowledged.getAndSet(false))
            return true;

        if (!refreshPeriodicallyCheckBox.isSelected() && lastUpdateTime != Long.MIN_VALUE)
            return false;

        // Refreshes criteriaSelections from the widgets before they are compared.
        getCriteriaSelections();

        boolean criteriaChanged = !lastCriteriaSelections.equals(criteriaSelections);
        // Compares the appender table's last local change with the last update; the second clause
        // covers the first run and Refresh, when lastUpdateTime is the sentinel.
        boolean appenderModified = LogUtils.getAppender(LogEntriesTableLogAppender.class).getLogTable().getLastLocalModificationTime() > lastUpdateTime
                || lastUpdateTime == Long.MIN_VALUE;

        // For a non-embedded local source, or an SA client with a nonzero VJDBC port, reload once
        // more than 30000 ms (30 s) have passed; for other embedded sources reload only when
        // synchEventFinished was set, which this consumes.
        boolean periodicallyDue = !environment.getDataSource().getLocal().isEmbedded() || (environment.getClientType() == ClientType.SA && environment.getVJDBCPort(false) != 0)
                ? System.currentTimeMillis() - lastUpdateTime > 30000
                : synchEventFinished.getAndSet(false);

        return criteriaChanged || appenderModified || newLogEntriesReceived || periodicallyDue;
    }

    /**
     * Second worker loop: every 100 ms it checks the acknowledge flag and, if it is set, writes
     * acknowledgements for messageRowsToAcknowledge. Interruption and other exceptions are handled
     * as in the retrieval loop.
     */
    private void acknowledgedLogMessagesRunnable()
    {
        while (alive)
        {
            try
            {
                ThreadUtils.sleep(100L);

                // The request is cleared before the work starts, so a request made during
                // acknowledgeLogMessages sets the flag again and is handled on the next pass with
                // whatever rows are queued then.
                if (acknowledge.getAndSet(false))
                    acknowledgeLogMessages();

            }
            catch (Interruption e)
            {
                if (!alive)
                    break;
            }
            catch (Exception e)
            {
                log.error(e.getMessage(), e);
                break;
            }

        }
    }

    /**
     * Timer callback on the event thread, and the only place where worker results are applied to
     * the table. While the panel is hidden it does nothing, so dirty stays set until the panel
     * shows again. With periodic refresh on, the end-time field follows the current virtual time
     * on every tick.
     */
    private void updateGuiActionListener(ActionEvent actionEvent)
    {
        if (!isShowing())
            return;

        if (dirty)
        {
            // An empty message means the query succeeded; otherwise updateTable shows the message
            // as an error.
            updateTable(message.isEmpty(), message);
            dirty = false;
        }
        if (refreshPeriodicallyCheckBox.isSelected())
            dateField.setTime(VirtualTime.currentTimeMillis());
    }

    /**
     * Only builds the widgets and starts the GUI timer; no data is loaded until initialize
     * supplies the environment and starts the workers.
     */
    public LogBrowserPanel(Window owner)
    {
        this.owner = owner;
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            // Wraps checked exceptions from jbInit, since the constructor declares none.
            throw new RuntimeException(e);
        }
    }

    /**
     * Puts the table in the centre and the criteria and button strip along the bottom of
     * contentPanel, whose preferred size is 900 by 600.
     */
    private void jbInit() throws Exception
    {
        setLayout(new BorderLayout());
        contentPanel.setPreferredSize(new Dimension(900, 600));
        contentPanel.setLayout(new BorderLayout());

        jbInitTablePanel();
        jbInitQueryPanel();
        updateGuiTimer.start();

        add(contentPanel);
    }

    /**
     * Any manual edit of the end time switches periodic refresh off: typing in its text field, or
     * clicking its first or second child component. Otherwise the timer would overwrite the chosen
     * time with the current time on the next tick. When getTextField yields null, only the mouse
     * listeners are attached.
     */
    private void initializeDateField()
    {
        JFormattedTextField textField = DateField.getTextField(this.dateField);
        if (textField != null)
        {
            textField.addKeyListener(new KeyTypedAdapter(event -> setDateFieldChangedManually()));
        }
        Component dateComponent = this.dateField.getComponent(0);
        Component timeComponent = this.dateField.getComponent(1);
        dateComponent.addMouseListener(new MouseClickedAdapter(event -> setDateFieldChangedManually()));
        timeComponent.addMouseListener(new MouseClickedAdapter(event -> setDateFieldChangedManually()));
    }


    /**
     * Builds the scrollable result table with incremental keyboard search, the popup menu and a
     * selection listener that keeps the Acknowledge and Save buttons in step with the selection.
     */
    private void jbInitTablePanel()
    {
        DataTipManager.get().register(table);

        JTableUtils.initRowHeight(table);
        // Double clicks acknowledge a row or open its details; single clicks enable the popup menu
        // (see table_mouseClicked).
        table.addMouseListener(new MouseClickedAdapter(this::table_mouseClicked));
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));

        ListSelectionModel listSelectionModel = table.getSelectionModel();
        listSelectionModel.addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                tabelSelectionChanged(e);
            }
        });
        table.setSelectionModel(listSelectionModel);

        // The menu receives this panel as its action consumer.
        tablePopupMenu.init(table, this);
        table.add(tablePopupMenu);

        JScrollPane tableScrollPane = new JScrollPane();
        tableScrollPane.setAutoscrolls(true);
        tableScrollPane.getViewport().add(table);

        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(tableScrollPane, BorderLayout.CENTER);

        contentPanel.add(tablePanel, BorderLayout.CENTER);
    }

    /**
     * Builds the bottom strip: a null-layout period panel on the left, a null-layout criteria
     * panel in the centre and the three stacked buttons on the right. Because the two inner panels
     * have no layout manager, each child's setBounds fixes its position and size, and the
     * preferred and minimum sizes set on those children do not affect placement.
     */
    private void jbInitQueryPanel()
    {
        JPanel queryPane = new JPanel(new BorderLayout());
        queryPane.setMinimumSize(new Dimension(100, 148));
        queryPane.setPreferredSize(new Dimension(100, 148));

        dateField.setMinimumSize(new Dimension(121, 20));
        dateField.setPreferredSize(new Dimension(210, 20));
        dateField.setBounds(new Rectangle(180, 22, 200, 20));

        viewPeriodComboBox.setMinimumSize(new Dimension(121, 20));
        viewPeriodComboBox.setPreferredSize(new Dimension(125, 20));
        viewPeriodComboBox.setBounds(new Rectangle(180, 44, 120, 20));

        refreshPeriodicallyCheckBox.setBounds(new Rectangle(177, 68, 20, 20));
        refreshPeriodicallyCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
        refreshPeriodicallyCheckBox.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.RefreshPeriodically"));
        // Periodic refresh starts on, so the end time follows the clock until the user edits it.
        refreshPeriodicallyCheckBox.setSelected(true);
        refreshPeriodicallyCheckBox.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                refreshPeriodicallyCheckBoxStateChanged();
            }
        });

        viewPeriodTextField = new NumberField(1, 1, 999999, 1);
        viewPeriodTextField.setBounds(new Rectangle(320, 44, 60, 20));

        // Seeded from the default limit in CriteriaSelections, which is 250.
        maxRowsTextField = new NumberField(criteriaSelections.maxRows, 1, 999999, 1);
        maxRowsTextField.setBounds(new Rectangle(374, 114, 50, 20));

        JLabel fromLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.EndTime"));
        fromLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.EndTime"));
        fromLabel.setMinimumSize(new Dimension(160, 20));
        fromLabel.setPreferredSize(new Dimension(160, 20));
        fromLabel.setBounds(new Rectangle(11, 22, 160, 20));

        JLabel viewPeriodLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.ViewPeriod"));
        viewPeriodLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.ViewPeriod"));
        viewPeriodLabel.setMinimumSize(new Dimension(62, 20));
        viewPeriodLabel.setPreferredSize(new Dimension(62, 20));
        viewPeriodLabel.setBounds(new Rectangle(11, 45, 160, 20));

        JLabel refreshPeriodicallyLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.RefreshPeriodically"));
        refreshPeriodicallyLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.RefreshPeriodically"));
        refreshPeriodicallyLabel.setBounds(new Rectangle(11, 68, 160, 20));

        JPanel periodPanel = new JPanel(null);
        periodPanel.setBorder(FewsDialogUtil.getTitledEtchBorder(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.logcreationtime")));
        // Width 400 sizes the WEST region of the BorderLayout; the height given here is ignored
        // there, since that region takes the container's height.
        periodPanel.setPreferredSize(new Dimension(400, 1));
        periodPanel.add(dateField, null);
        periodPanel.add(viewPeriodComboBox, null);
        periodPanel.add(refreshPeriodicallyCheckBox, null);
        periodPanel.add(fromLabel, null);
        periodPanel.add(viewPeriodLabel, null);
        periodPanel.add(refreshPeriodicallyLabel, null);
        periodPanel.add(viewPeriodTextField, null);

        queryPane.add(periodPanel, BorderLayout.WEST);

        JLabel logLevelLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.loglevel"));
        logLevelLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.loglevel"));
        logLevelLabel.setMinimumSize(new Dimension(62, 20));
        logLevelLabel.setPreferredSize(new Dimension(62, 20));
        logLevelLabel.setBounds(new Rectangle(11, 22, 220, 20));

        logLevelComboBox.setMinimumSize(new Dimension(121, 20));
        logLevelComboBox.setPreferredSize(new Dimension(210, 20));
        logLevelComboBox.setBounds(new Rectangle(240, 22, 185, 20));

        externalCodeTextField.setMaximumSize(new Dimension(32767, 20));
        externalCodeTextField.setMinimumSize(new Dimension(121, 20));
        externalCodeTextField.setPreferredSize(new Dimension(210, 20));
        externalCodeTextField.setBounds(new Rectangle(240, 45, 185, 20));

        JLabel eventCodeLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.ExternalEventCode"));
        eventCodeLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.ExternalEventCode"));
        eventCodeLabel.setMinimumSize(new Dimension(62, 20));
        eventCodeLabel.setPreferredSize(new Dimension(62, 20));
        eventCodeLabel.setToolTipText("");
        eventCodeLabel.setBounds(new Rectangle(11, 45, 220, 20));

        messageCodeTextField.setMaximumSize(new Dimension(32767, 20));
        messageCodeTextField.setMinimumSize(new Dimension(121, 20));
        messageCodeTextField.setPreferredSize(new Dimension(210, 20));
        messageCodeTextField.setBounds(new Rectangle(240, 68, 185, 20));

        JLabel messageCodeLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.SearchInMessage"));
        messageCodeLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.SearchInMessage"));
        messageCodeLabel.setMinimumSize(new Dimension(62, 20));
        messageCodeLabel.setPreferredSize(new Dimension(62, 20));
        messageCodeLabel.setToolTipText("");
        messageCodeLabel.setBounds(new Rectangle(11, 68, 220, 20));

        taskRunIdTextField.setMaximumSize(new Dimension(32767, 20));
        taskRunIdTextField.setMinimumSize(new Dimension(121, 20));
        taskRunIdTextField.setPreferredSize(new Dimension(210, 20));
        taskRunIdTextField.setBounds(new Rectangle(240, 91, 185, 20));

        JLabel taskRunIdLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.taskrunid"));
        taskRunIdLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.taskrunid"));
        taskRunIdLabel.setMinimumSize(new Dimension(62, 20));
        taskRunIdLabel.setPreferredSize(new Dimension(62, 20));
        taskRunIdLabel.setToolTipText("");
        taskRunIdLabel.setBounds(new Rectangle(11, 91, 220, 20));

        JLabel messagesToReturnLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.0"));
        messagesToReturnLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.0"));
        messagesToReturnLabel.setBounds(new Rectangle(11, 114, 330, 20));

        JPanel eventPanel = new JPanel(null);
        eventPanel.add(logLevelLabel, null);
        eventPanel.add(eventCodeLabel, null);
        eventPanel.add(messageCodeLabel, null);
        eventPanel.add(taskRunIdLabel, null);
        eventPanel.add(messagesToReturnLabel, null);
        eventPanel.add(maxRowsTextField, null);
        eventPanel.add(externalCodeTextField, null);
        eventPanel.add(messageCodeTextField, null);
        eventPanel.add(taskRunIdTextField, null);
        eventPanel.add(logLevelComboBox, null);

        queryPane.add(eventPanel, BorderLayout.CENTER);

        refreshButton.setText(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.Refresh"));
        refreshButton.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.Refresh"));
        // Refresh resets lastUpdateTime to the sentinel, which lets refreshNeeded pass even with
        // periodic refresh off. It also interrupts the retrieval thread, whose loop treats the
        // resulting Interruption as a wake-up while alive.
        refreshButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                lastUpdateTime = Long.MIN_VALUE;
                retrieveLogMessagesThread.interrupt();
            }
        });

        acknowledgeButton.setEnabled(false);
        acknowledgeButton.setText(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.AcknowledgeButton"));
        acknowledgeButton.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.AcknowledgeButton"));
        acknowledgeButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Requests are dropped while another operation holds haltRefreshing.
                if (haltRefreshing)
                    return;

                // Row numbers are collected here on the event thread, using column 6 of the table,
                // and handed to the acknowledgement thread through the shared array and flag.
                messageRowsToAcknowledge = LogBrowserUtil.getUnacknowledgedMessageRowNumbers(table, 6, false);
                acknowledge.set(true);
            }
        });

        saveButton.setEnabled(false);
        saveButton.setText(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.SaveButton"));
        saveButton.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.SaveButton"));
        saveButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                saveMessages();
            }
        });

        // Must follow the setText calls above, because the widths are measured from the button
        // texts.
        initPanelButtonSize();

        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.Y_AXIS));
        southPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
        southPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        southPanel.add(refreshButton);
        southPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        southPanel.add(acknowledgeButton);
        southPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        southPanel.add(saveButton);

        queryPane.add(southPanel, BorderLayout.EAST);

        contentPanel.add(queryPane, BorderLayout.SOUTH);
    }

    /**
     * Must be called once, after construction. It stores the environment, fills the level and
     * period choices, composes the first SQL and starts both workers; a second call would fail,
     * because Thread.start cannot be repeated.
     */
    public void initialize(FewsEnvironment environment)
    {
        Arguments.require.notNull(environment);
        this.environment = environment;
        this.dateFormat = environment.getDateFormat();

        activeQuery = new LogBrowserSimpleQuery();
        activeQuery.setMaxRows(criteriaSelections.maxRows);
        // Seeds the end time; getCriteriaSelections then overwrites it from the date field, which
        // initializeViewPeriod sets to the current virtual time.
        criteriaSelections.dateTime = VirtualTime.currentTimeMillis();

        // Order matters: the combo boxes and date field must be filled before
        // getCriteriaSelections reads them.
        displayLogLevels();
        initializeViewPeriod();
        getCriteriaSelections();
        // The log-file menu item is shown only for an OC client.
        tablePopupMenu.setShowLogFileMenuItemVisible(environment.getClientType() == ClientType.OC);

        ExtendedDataSource dataSource = environment.getDataSource();

        // The argument before the last tells composeSql whether the source is a
        // FirebirdExtendedDataSource; retrieveLogMessages repeats this call on every query.
        activeQuery.composeSql(false, criteriaSelections.logLevel, criteriaSelections.externalCode,
                criteriaSelections.messageCode, criteriaSelections.taskRunId, criteriaSelections.dateTime,
                criteriaSelections.viewPeriodUnit, criteriaSelections.viewPeriodMultiplier,
                dataSource.getSupportedTimeStampPeriod(), dataSource instanceof FirebirdExtendedDataSource,
                showIconForUnacknowledgedWarnings);

        // Both workers run at one below normal priority.
        retrieveLogMessagesThread.setPriority(Thread.NORM_PRIORITY - 1);
        retrieveLogMessagesThread.start();

        acknowledgedLogMessagesThread.setPriority(Thread.NORM_PRIORITY - 1);
        acknowledgedLogMessagesThread.start();
    }

    /**
     * Replaces the active query with one built from the descriptor and runs it on the calling
     * thread, which must not be the event thread because performQuery asserts so. Periodic refresh
     * is switched off first, so after the first load refreshNeeded does not rebuild the criteria
     * query over this result. The rows appear when the GUI timer sees dirty.
     */
    public void showPrtfTaskRunDescriptorLogs(TaskRunDescriptor descriptor)
    {
        if (descriptor == null)
            throw new IllegalArgumentException("descriptor");

        refreshPeriodicallyCheckBox.setSelected(false);
        logLevelComboBox.setSelectedItem(Level.INFO.toString());
        externalCodeTextField.setText(null);

        activeQuery.composePrtfSql(descriptor);
        performQuery();
    }

    /**
     * Gives all three buttons the width of the widest text plus its insets, and a height of 23, so
     * they line up in the vertical BoxLayout. Example: text widths 60, 80 and 50 with insets of 14
     * on each side give 88, 108 and 78, so every button becomes 108 by 23.
     */
    private void initPanelButtonSize()
    {
        // Uses the panel's font, not each button's own font.
        FontMetrics fontMetrics = getFontMetrics(getFont());

        int acknowledgeButtonWidth = fontMetrics.stringWidth(acknowledgeButton.getText()) + acknowledgeButton.getInsets().left + acknowledgeButton.getInsets().right;
        int refreshButtonWidth = fontMetrics.stringWidth(refreshButton.getText()) + refreshButton.getInsets().left + refreshButton.getInsets().right;
        int saveButtonWidth = fontMetrics.stringWidth(saveButton.getText()) + saveButton.getInsets().left + saveButton.getInsets().right;

        int buttonWidth = Math.max(Math.max(acknowledgeButtonWidth, refreshButtonWidth), saveButtonWidth);
        Dimension buttonSize = new Dimension(buttonWidth, 23);

        setButtonDimension(refreshButton, buttonSize);
        setButtonDimension(acknowledgeButton, buttonSize);
        setButtonDimension(saveButton, buttonSize);
    }

    /**
     * Setting preferred, minimum and maximum to the same size keeps BoxLayout from stretching the
     * button.
     */
    private static void setButtonDimension(JButton button, Dimension dimension)
    {
        button.setPreferredSize(dimension);
        button.setMaximumSize(dimension);
        button.setMinimumSize(dimension);
    }

    public JButton getDefaultButton()
    {
        return refreshButton;
    }

    private void setDateFieldChangedManually()
    {
        if (refreshPeriodicallyCheckBox.isSelected())
            refreshPeriodicallyCheckBox.setSelected(false);
    }


    /**
     * Also runs when a manual date edit unticks the box. Ticking it again snaps the end time back
     * to now, and the changed-foreground colour marks a time that no longer follows the clock.
     */
    private void refreshPeriodicallyCheckBoxStateChanged()
    {
        if (refreshPeriodicallyCheckBox.isSelected())
        {
            dateField.setForeground(PredefinedColor.TABLE_CELL_FOREGROUND.getColor());
            dateField.setTime(VirtualTime.currentTimeMillis());
        }
        else
            dateField.setForeground(PredefinedColor.TABLE_CELL_CHANGED_FOREGROUND.getColor());
    }


    /**
     * Runs on the acknowledgement thread. During repair or defragmentation it returns at once, and
     * because its flag was already consumed, that request is dropped. Afterwards the environment
     * recounts unacknowledged levels and refreshAcknowledged makes the retrieval thread reload, so
     * the table shows the new state.
     */
    private void acknowledgeLogMessages()
    {
        assert !EventQueue.isDispatchThread();
        if (environment.isRepairAndDefragRunning())
            return;

        // Held around the write so that new acknowledge requests from the button and from double
        // clicks are ignored meanwhile.
        haltRefreshing = true;
        acknowledgeMessages(messageRowsToAcknowledge);
        environment.refreshUnacknowledgedLogLevel();
        haltRefreshing = false;
        refreshAcknowledged.set(true);
    }

    /**
     * Runs on the retrieval thread. It re-reads the widgets, rebuilds the SQL with the current row
     * limit, flushes the LogEntriesTableLogAppender and then queries. If composeSql reports an
     * error, a dialog shows it instead and no query runs.
     */
    private void retrieveLogMessages()
    {
        assert !EventQueue.isDispatchThread();
        if (environment.isRepairAndDefragRunning())
            return;

        haltRefreshing = true;

        getCriteriaSelections();
        activeQuery.setMaxRows(criteriaSelections.maxRows);

        ExtendedDataSource dataSource = environment.getDataSource();

        activeQuery.composeSql(false, criteriaSelections.logLevel, criteriaSelections.externalCode,
                criteriaSelections.messageCode, criteriaSelections.taskRunId, criteriaSelections.dateTime,
                criteriaSelections.viewPeriodUnit, criteriaSelections.viewPeriodMultiplier,
                dataSource.getSupportedTimeStampPeriod(), dataSource instanceof FirebirdExtendedDataSource,
                showIconForUnacknowledgedWarnings);
        // A non-null last error from composeSql skips the query.
        if (activeQuery.getLastError() == null)
        {
            LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
            assert appender != null;
            try
            {
                appender.flush();
                performQuery();
            }
            finally
            {
                haltRefreshing = false;
            }
        }
        else
        {
            JOptionPane.showMessageDialog(null, activeQuery.getLastError(), SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.LogBrowser"), JOptionPane.INFORMATION_MESSAGE);
        }
        haltRefreshing = false;
    }

    /**
     * Runs the active query off the event thread under a wait cursor and stores any error text in
     * message. Clearing message first lets a success after an earlier failure be reported as a
     * success. Without SQL it returns early and dirty is left unchanged, so the table is not
     * touched.
     */
    private void performQuery()
    {
        assert !ThreadUtils.isEventDispatchThread();
        message = "";

        if (activeQuery == null || activeQuery.getSql() == null)
            return;

        try
        {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            message = performSQLstatement();
        }
        finally
        {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Turns an SQLException into user text: a localized prefix, the driver message and the SQL
     * state, each wrapped at 100 characters; the exception is also logged. Other exceptions pass
     * on to the retrieval loop.
     */
    private String performSQLstatement()
    {
        String message = "";

        try
        {
            executeQuery();
        }
        catch (SQLException e)
        {
            String sqlMsg = TextUtils.wordWrap(e.getMessage(), 100);
            String sqlState = "";
            if (e.getSQLState() != null)
                sqlState = TextUtils.wordWrap(e.getSQLState(), 100);
            message = SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.2") + sqlMsg + "\nSQLState:\n" + sqlState;
            log.error(e.getMessage(), e);
        }

        return message;
    }

    /**
     * Event-thread side of a refresh. On success, the first result creates the table model
     * together with column visibility, renderers, header sorting and widths; later results only
     * replace the rows, so the column set from the first query is kept. Columns are then
     * autosized, model column 4 gets the width the others leave free, and any remembered sort is
     * reapplied. On failure the rows are cleared and the error is shown.
     */
    private void updateTable(boolean noError, String message)
    {
        if (noError)
        {
            assert EventQueue.isDispatchThread();

            TableModel tableModel = this.table.getModel();
            LogBrowserTableModel logEventTableModel;
            if (tableModel instanceof LogBrowserTableModel)
                logEventTableModel = (LogBrowserTableModel) tableModel;
            else
            {
                // Visibility is sized from the column names of the first result.
                boolean[] columnVisibility = determineColumnVisibility(queryResult.getColumnNames().length);
                logEventTableModel = new LogBrowserTableModel(queryResult.getNumCol(), queryResult.getColumnNames(),
                        queryResult.getColumnClasses(), columnVisibility);
                this.table.setModel(logEventTableModel);

                tableSetLayout();
                tableColumnsWidthSet();
            }

            logEventTableModel.setRows(queryResult.getNumRow(), queryResult.getArray());
            if (this.table.getRowCount() > 0)
            {
                JTableUtils.autoSizeColumns(this.table);
                // Example: a viewport 1000 px wide with the other columns summing to 720 px after
                // autosizing leaves 280 px for model column 4.
                int totalWidth = this.table.getParent().getWidth();

                for (int i = 0; i < table.getColumnCount(); i++)
                {
                    TableColumn column = table.getColumnModel().getColumn(i);
                    if (column.getModelIndex() == 4) // the message column is not included
                        continue;

                    totalWidth -= column.getPreferredWidth();
                }

                // convertColumnIndexToView finds model column 4 wherever the user has dragged it.
                table.getColumnModel().getColumn(table.convertColumnIndexToView(4)).setPreferredWidth(totalWidth);
                table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
            }

            logEventTableModel.fireTableDataChanged();

            // setRows loaded the data unsorted, so the last header sort is applied again.
            if (lastSortedColumn != UNDEF_COL)
                logEventTableModel.sortByColumn(lastSortedColumn, lastIsAscent);
        }
        else
        {
            // Stays set after the dialog until the next retrieval clears it.
            haltRefreshing = true;
            if (this.table.getModel() instanceof LogBrowserTableModel)
            {
                LogBrowserTableModel tableModel = (LogBrowserTableModel) this.table.getModel();
                tableModel.removeRows();
                tableModel.fireTableDataChanged();
            }
            JOptionPane.showMessageDialog(this, SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.3") + message,
                    SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.LogBrowser"), JOptionPane.INFORMATION_MESSAGE);
        }

        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Looks for a time window small enough for the row limit before running the real query.
     * Starting from 15 minutes, it doubles the window each step and counts the rows that end at
     * the requested end time. It stops when the count reaches maxRows or the window covers the
     * whole requested period, and the main query then uses that window with setMaxRows.
     */
    private void executeQuery() throws SQLException
    {
        assert !ThreadUtils.isEventDispatchThread();

        ExtendedDataSource dataSource = environment.getDataSource().getLocal();

        List sqlArgs = activeQuery.getSqlArgs();
        // sqlArgs holds the requested start and end timestamps at indexes 0 and 1; only the end
        // and the length of the period are used, and the start is recomputed for each window.
        long endTime = ((Timestamp) sqlArgs.get(1)).getTime();
        long fullPeriod = endTime - ((Timestamp) sqlArgs.get(0)).getTime();

        // 15 minutes, doubled before the first count
        long period = 900000L;
        int rowCount = 0;

        // Example: a 2-day period is 172800000 ms, so the windows tried are 30 min, 1 h, 2 h, 4 h,
        // 8 h, 16 h, 32 h and then the full 48 h, stopping as soon as a count reaches maxRows. A
        // 10-minute period gets a single count over those 10 minutes, since min caps the first
        // doubling.
        do
        {
            period = Math.min(fullPeriod, period * 2L);
            long start = endTime - period;
            rowCount = dataSource.getInt(activeQuery.getCountSql(),
                    p -> setParameters(sqlArgs, endTime, start, p));
        }
        while (period < fullPeriod && rowCount < activeQuery.getMaxRows());

        // Same start as the last count, so the main query covers the window whose count ended the
        // loop.
        long start = endTime - period;
        FssDescriptors[] fssDescriptors = environment.getFssDescriptors();

        dataSource.getLocal().executeQuery(activeQuery.getSql(), p ->
        {
            p.setMaxRows(activeQuery.getMaxRows());
            setParameters(sqlArgs, endTime, start, p);
        }, rs ->
        {
            // The result is converted inside the callback, using the fssDescriptors fetched before
            // the query, and dirty then hands it to the GUI timer.
            queryResult = new LogBrowserQueryResult(rs, activeQuery.getMaxRows(), false, environment, fssDescriptors);
            dirty = true;
        });
    }

    /**
     * Binds the window start and end as parameters 1 and 2, then copies the remaining arguments in
     * order from parameter 3, so the count SQL and the main SQL must share this parameter layout.
     * Example: arguments [start, end, a] bind parameter 3 to a.
     */
    private static void setParameters(List<Object> sqlArgs, long endTime, long start, ExtendedPreparedStatement ps) throws SQLException
    {
        ps.setTimestamp(1, start);
        ps.setTimestamp(2, endTime);

        for (int i = 2, n = sqlArgs.size(); i < n; i++)
        {
            ps.setObject(i + 1, sqlArgs.get(i));
        }
    }

    /**
     * Installs the icon renderer on column 0, the date renderer on column 1 and one shared sort
     * header renderer on every column, plus the header click listener. It is called only when a
     * new model is installed, so these settings are not repeated on each refresh.
     */
    private void tableSetLayout()
    {
        TableColumnModel tableColumnModel = this.table.getColumnModel();

        TableColumn levelColumn = tableColumnModel.getColumn(0);
        IconTableCellRenderer levelTableCellRenderer = new IconTableCellRenderer();
        levelTableCellRenderer.setShowIconForUnacknowledgedWarnings(showIconForUnacknowledgedWarnings);
        levelColumn.setCellRenderer(levelTableCellRenderer);

        TableColumn timeColumn = tableColumnModel.getColumn(1);
        timeColumn.setCellRenderer(new DateTableCellRenderer(dateFormat));

        sortButtonRenderer = new SortButtonRenderer();

        for (int i = 0; i < tableColumnModel.getColumnCount(); i++)
        {
            TableColumn tableColumn = tableColumnModel.getColumn(i);
            tableColumn.setHeaderRenderer(sortButtonRenderer);
        }

        JTableHeader tableHeader = this.table.getTableHeader();
        tableHeader.addMouseListener(new LogBrowserHeaderListener(tableHeader, sortButtonRenderer));
    }

    private void displayLogLevels()
    {
        logLevelComboBox.addItem(Level.INFO.toString());
        logLevelComboBox.addItem(Level.WARN.toString());
        logLevelComboBox.addItem(Level.ERROR.toString());
        logLevelComboBox.addItem(Level.FATAL.toString());
        logLevelComboBox.addItem(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.UnacknowledgeLevelName"));

        logLevelComboBox.setSelectedItem(Level.WARN.toString()); // default
    }

    private void initializeViewPeriod()
    {
        dateField.customize(dateFormat, SimpleEquidistantTimeStep.getInstance(15000L));
        dateField.setTime(VirtualTime.currentTimeMillis());
        initializeDateField();

        viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.MINUTE));
        viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.HOUR));
        viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.DAY));
        viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.WEEK));
        viewPeriodComboBox.setSelectedItem(new TimeUnitWrapper(TimeUnit.DAY));// Day is default
        viewPeriodTextField.setValue(2);
    }

    private void getCriteriaSelections()
    {
        if (this.logLevelComboBox.getSelectedItem() != null)
        {
            criteriaSelections.logLevel = this.logLevelComboBox.getSelectedItem().toString();
            if (criteriaSelections.logLevel.compareToIgnoreCase(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.UnacknowledgeLevelName")) == 0)
                criteriaSelections.logLevel = LogBrowserSimpleQuery.LOGLEVEL_UNACKNOWLEDGED;
        }
        criteriaSelections.dateTime = dateField.getTime();

        if (viewPeriodComboBox.getSelectedItem() != null)
        {
            TimeUnitWrapper timeUnitWrapper = (TimeUnitWrapper) viewPeriodComboBox.getSelectedItem();
            criteriaSelections.viewPeriodUnit = timeUnitWrapper.getTimeUnit().toString();
        }

        criteriaSelections.viewPeriodMultiplier = viewPeriodTextField.getIntNumber();
        criteriaSelections.maxRows = maxRowsTextField.getIntNumber();
        criteriaSelections.externalCode = externalCodeTextField.getText().trim();
        criteriaSelections.messageCode = messageCodeTextField.getText().trim();
        criteriaSelections.taskRunId = taskRunIdTextField.getText().trim();
    }

    /**
     * Sets starting widths for the first six columns and makes each column's model index equal to
     * its view position. The last two calls run after that and override the widths those columns
     * were given above; with six columns, for example, columns 4 and 5 end at 50 and 60 instead of
     * 400 and 120.
     */
    private void tableColumnsWidthSet()
    {
        TableColumnModel cm = table.getColumnModel(); // Header width adjustments
        cm.getColumn(0).setPreferredWidth(80);
        cm.getColumn(1).setPreferredWidth(150);
        cm.getColumn(2).setPreferredWidth(100);
        cm.getColumn(3).setPreferredWidth(200);
        cm.getColumn(4).setPreferredWidth(400);
        cm.getColumn(5).setPreferredWidth(120);

        for (int i = 0; i < table.getColumnCount(); i++) // ensure the model index of columns matches their view index
            table.getColumnModel().getColumn(i).setModelIndex(i);

        cm.getColumn(table.getColumnCount() - 2).setPreferredWidth(50);
        cm.getColumn(table.getColumnCount() - 1).setPreferredWidth(60);
    }

    /**
     * Marks every model column visible except indexes 6 and 7; for num 9 that gives true for 0 to
     * 5 and for 8.
     */
    private static boolean[] determineColumnVisibility(int num)
    {
        boolean[] colVisible = new boolean[num];
        for (int i = 0; i < num; i++)
            colVisible[i] = ((i != 6) && (i != 7));
        return colVisible;
    }

    /**
     * Writes the selected rows to a file the user chooses. A csv extension, in any case, joins the
     * five fields with commas; any other extension puts each field on its own line, and rows are
     * separated by newlines in both cases. An existing file is deleted first, and a write failure
     * is only logged as a warning. haltRefreshing is held throughout and released on both normal
     * exits.
     */
    @Override
    public void saveMessages()
    {
        haltRefreshing = true;

        File file = LogBrowserUtil.getFile(this, "logMessages");
        if (file == null)
        {
            haltRefreshing = false;
            return;
        }

        String messageSeparator = FileUtils.getFileExt(file).equalsIgnoreCase("csv") ? getMessages(",") : getMessages("\n");

        try
        {
            if (file.exists())
                file.delete();

            FileUtils.writeText(file, messageSeparator);
        }
        catch (IOException ex)
        {
            log.warn("Cannot save messages to the file " + file.getAbsolutePath());
        }

        haltRefreshing = false;
    }

    /**
     * Opens the log of whatever produced the first selected row, using view columns 5 and 7. With
     * a value in column 7, it looks up a matching descriptor and shows its log, passing whether
     * its stored status is down. With no value there, it shows the log of every McDescriptor whose
     * log task run id matches, passing whether that controller is not alive.
     */
    @Override
    public void showLogFile()
    {
        int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length < 1)
            return;

        String taskRunId = (String) table.getValueAt(selectedRows[0], 5);
        if (taskRunId == null)
            return;

        String moduleInstance = (String) table.getValueAt(selectedRows[0], 7);
        if (moduleInstance != null)
        {
            FssDescriptor descriptor = getFssDescriptor(taskRunId, moduleInstance);
            if (descriptor == null)
                return;

            FssStatusTable fssStatusTable = new FssStatusTable(environment.getDataSource());
            FssStatus status = ExceptionUtils.uncheck(() -> fssStatusTable.getStatus(descriptor));
            ShowLogFileUtils.showLogFile(this, environment.getDataSource(), descriptor.toString(), descriptor.getLogTaskRunId(), status.isDown());
        }
        else
        { // MC
            for (McDescriptor mcDescriptor : environment.getMcDescriptors())
            {
                if (mcDescriptor.getLogTaskRunId().equals(taskRunId))
                {
                    McStatus status = ExceptionUtils.uncheck(() -> new MasterControllersTable(environment.getDataSource().getLocal()).getMcStatus(mcDescriptor));
                    ShowLogFileUtils.showLogFile(this, environment.getDataSource(), mcDescriptor.toString(), mcDescriptor.getLogTaskRunId(), !status.isAlive());
                }
            }

        }
    }


    /**
     * First looks for a descriptor by log task run id in every descriptor group. Failing that, it
     * finds the system activity for the undecorated task run id and returns the descriptor whose
     * id equals moduleInstance parsed as a long, and whose group's MC id matches the activity's. A
     * non-numeric moduleInstance becomes -1, and null is returned when nothing matches.
     */
    private FssDescriptor getFssDescriptor(String taskRunId, String moduleInstance)
    {
        FssDescriptors[] fssDescriptors = environment.getFssDescriptors();
        for (FssDescriptors fssd : fssDescriptors)
        {
            FssDescriptor descriptor = fssd.getByLogTaskRunId(taskRunId);
            if (descriptor != null)
                return descriptor;
        }

        SystemActivityDescriptor systemActivityDescriptor =
                environment.getDataStore().getRuns().getSystemActivityDescriptors().get(TaskRunIdDecorationUtils.getTaskRunId(taskRunId));

        if (systemActivityDescriptor == null)
            return null;

        String masterControllerId = systemActivityDescriptor.getMcId();
        for (FssDescriptors fssd : fssDescriptors)
        {
            FssDescriptor descriptor = fssd.getById(TextUtils.tryParseLong(moduleInstance, -1L));
            if (descriptor != null && descriptor.getGroup().getMc().getId().equals(masterControllerId))
                return descriptor;
        }

        return null;
    }

    /**
     * Popup-menu version of the Acknowledge button that queues the same request; unlike the
     * button, it does not check haltRefreshing.
     */
    @Override
    public void acknowledgeMessages()
    {
        messageRowsToAcknowledge = LogBrowserUtil.getUnacknowledgedMessageRowNumbers(table, 6, false);
        acknowledge.set(true);
    }

    @Override
    public void setHaltRefreshing(boolean halt)
    {
        haltRefreshing = halt;
    }

    /**
     * Has no effect in this panel.
     */
    @Override
    public void setFilterChanged()
    {
    }

    /**
     * Keeps the buttons in step with the selection: Save needs any selected row, and Acknowledge
     * needs at least one selected row that LogBrowserUtil, reading column 6, reports as
     * unacknowledged. The scan walks only from the lowest to the highest selected index and skips
     * unselected rows in between.
     */
    private void tabelSelectionChanged(ListSelectionEvent e)
    {
        /*Get selected lines.*/
        LogBrowserTableModel tableModel = (LogBrowserTableModel) table.getModel();
        ListSelectionModel selectionModel = (ListSelectionModel) e.getSource();

        if (selectionModel.isSelectionEmpty())
        {
            anyUnacknowledgedRowsSelected = false;
            this.acknowledgeButton.setEnabled(false);
            saveButton.setEnabled(false);
        }
        else
        {
            saveButton.setEnabled(true);

            //check the selections
            int first = selectionModel.getMinSelectionIndex();
            int last = selectionModel.getMaxSelectionIndex();
            anyUnacknowledgedRowsSelected = false;
            for (int i = first; i <= last; i++)
            {
                if (selectionModel.isSelectedIndex(i) && LogBrowserUtil.isUnacknowledgedMessage(i, 6, tableModel, false))
                    anyUnacknowledgedRowsSelected = true;
            }

            acknowledgeButton.setEnabled(anyUnacknowledgedRowsSelected);
        }
    }

    /**
     * Builds one line per selected row, in selection order, with the getRowContent fields joined
     * by the separator. Example with a comma: two rows give a line such as WARN,t1,type,text,run
     * followed by the second row's line, with no trailing newline. With no selection the result is
     * empty.
     */
    private String getMessages(String messageSeparator)
    {
        StringBuffer selectedMessages = new StringBuffer(1000);
        int[] selectedRows = table.getSelectedRows();

        int lastRow = selectedRows.length - 1;
        for (int i = 0; i < selectedRows.length; i++)
        {
            RowContent rowContent = getRowContent(selectedRows[i]);
            selectedMessages.append(rowContent.msgLevel + messageSeparator
                    + rowContent.msgTime + messageSeparator + rowContent.msgEventType + messageSeparator
                    + rowContent.msgText + messageSeparator + rowContent.msgTaskRun);

            if (i < lastRow)
                selectedMessages.append('\n'); // one message per line
        }

        return selectedMessages.toString();
    }

    /**
     * Text of one row for display or export; a field stays empty when its cell is null or its
     * column is not mapped.
     */
    private static class RowContent
    {
        String msgLevel = "";
        String msgTime = "";
        String msgEventType = "";
        String msgText = "";
        String msgTaskRun = "";
    }

    /**
     * Walks the visible columns and files each value by its model index, so reordering columns in
     * the view does not change the output. Model columns 5 and above, and null cells, are left
     * out. The time is formatted with the environment's date format set in initialize.
     */
    private RowContent getRowContent(int rowNumber)
    {
        RowContent rc = new RowContent();

        for (int i = 0; i < table.getColumnCount(); i++)
        {
            int modelIndex = table.getColumnModel().getColumn(i).getModelIndex();
            if (modelIndex >= 5) // only the first five model columns are used
                continue;

            Object value = table.getValueAt(rowNumber, i);
            if (value == null)
                continue;

            switch (modelIndex)
            {
                case 0:
                    rc.msgLevel = String.valueOf(value);
                    break;
                case 1:
                    rc.msgTime = dateFormat.format(value);
                    break;
                case 2:
                    rc.msgEventType = String.valueOf(value);
                    break;
                case 3:
                    rc.msgText = String.valueOf(value);
                    break;
                case 4:
                    rc.msgTaskRun = String.valueOf(value);
                    break;
                default:
                    break;
            }
        }

        return rc;
    }

    /**
     * A double click on model column 0 queues acknowledgement of just that row, unless
     * haltRefreshing is set; a double click anywhere else opens the details dialog. A single click
     * with rows selected enables the popup menu, and enables its acknowledge item according to the
     * last selection scan.
     */
    private void table_mouseClicked(MouseEvent e)
    {
        if (e.getClickCount() == 2)
        {
            int rowNumber = table.rowAtPoint(e.getPoint());
            int column = table.columnAtPoint(e.getPoint());
            TableColumn tableColumn = table.getColumnModel().getColumn(column);
            if (tableColumn.getModelIndex() == 0)
            {
                if (haltRefreshing)
                    return;
                // A click below the last row gives -1 from rowAtPoint, and getKeys skips that
                // value.
                messageRowsToAcknowledge = new int[1];
                messageRowsToAcknowledge[0] = rowNumber;
                acknowledge.set(true);
            }
            else
                showMessageDetails(rowNumber);
        }
        else if (table.getSelectedRowCount() > 0)
        {
            tablePopupMenu.setEnabled(true);
            tablePopupMenu.setAcknowledgeMenuItemEnabled(anyUnacknowledgedRowsSelected);
        }

    }

    /**
     * Selected row would be opened in a formatted format
     */
    @Override
    public void showMessageDetails()
    {
        int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length < 1)
            return;
        showMessageDetails(selectedRows[0]);
    }

    /**
     * Shows the row's five fields in a FewsInfoDialog, choosing the constructor that matches the
     * owner window's type.
     */
    private void showMessageDetails(int rowNumber)
    {
        RowContent rowContent = getRowContent(rowNumber);

        String msgInfo = rowContent.msgLevel + "\n"
                + rowContent.msgTime + "\n" + rowContent.msgEventType + "\n"
                + rowContent.msgText + "\n" + rowContent.msgTaskRun;

        FewsInfoDialog dialog;
        if (owner instanceof JFrame)
            dialog = new FewsInfoDialog((JFrame) owner, SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.Logging")
                    + SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.MessageDetails"), true);
        else if (owner instanceof JDialog)
            dialog = new FewsInfoDialog((JDialog) owner, SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.Logging")
                    + SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.MessageDetails"), true);
        else
            dialog = new FewsInfoDialog(owner, SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.Logging")
                    + SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.MessageDetails"), true);

        dialog.setInfoLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.Level") + rowContent.msgLevel
                + SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.CreationTime") + rowContent.msgTime
                + SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.EventType") + rowContent.msgEventType);

        dialog.setInfoText(msgInfo);
        dialog.showDialog();
    }

    /**
     * Runs on the acknowledgement thread. It builds keys for the rows and acknowledges them
     * through the log appender's table. On success the model is told its data changed; on any
     * failure the message is wrapped at 100 characters, shown in a dialog and logged.
     */
    private void acknowledgeMessages(int[] rowNumber)
    {
        LogEntry.Key[] keys = getKeys(rowNumber);

        try
        {
            LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
            assert appender != null;

            // Grouping sends one acknowledge call per decorated task run id rather than one per
            // row.
            LogEntry.Key.clasz.groupBy(keys,
                LogEntry.Key::getDecoratedTaskRunId, group -> appender.getLogTable().acknowledge(group));

            anyLogEventAcknowledged = true;
            ((LogBrowserTableModel) table.getModel()).fireTableDataChanged();
        }
        catch (Exception e11)
        {
            String msg = TextUtils.wordWrap(ExceptionUtils.getMessage(e11), 100);

            JOptionPane.showMessageDialog(this, SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.4") + msg, SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.LogBrowser"), JOptionPane.INFORMATION_MESSAGE);
            log.error(e11.getMessage(), e11);
        }
    }

    /**
     * Maps each row through the model's getRowIndex and builds a key from model columns 5 and 7.
     * Entries of -1 are skipped and the array is trimmed to the keys actually made, so [3, -1]
     * gives one key.
     */
    private LogEntry.Key[] getKeys(int[] rowNumber)
    {
        LogBrowserTableModel tableModel = (LogBrowserTableModel) table.getModel();
        LogEntry.Key[] selectedMessageKeys = LogEntry.Key.clasz.newArray(rowNumber.length);
        int j = 0;

        for (int row : rowNumber)
        {
            if (row == UNDEF_ROW)
                continue;

            int messageRow = tableModel.getRowIndex(row);
            selectedMessageKeys[j++] = new LogEntry.Key(
                    (String) tableModel.getValueAtRowIndex(messageRow, 5),
                    (Integer) tableModel.getValueAtRowIndex(messageRow, 7));
        }

        return LogEntry.Key.clasz.resizeArray(selectedMessageKeys, j);
    }

    /**
     * Runs only once. Setting alive to false ends both loops, and haltRefreshing blocks new
     * acknowledge requests. The threads and the timer are then stopped, and if anything was
     * acknowledged the environment recounts unacknowledged levels once.
     */
    public void close()
    {
        if (panelClosing)
            return;

        panelClosing = true;
        alive = false;
        haltRefreshing = true;

        ThreadUtils.stop(retrieveLogMessagesThread, acknowledgedLogMessagesThread);
        updateGuiTimer.stop();

        if (anyLogEventAcknowledged)
        {
            anyLogEventAcknowledged = false;
            environment.refreshUnacknowledgedLogLevel();
        }
    }

    /**
     * Used by composeSql on the next retrieval, but by tableSetLayout only when the model is first
     * created.
     */
    public void setShowIconForUnacknowledgedWarnings(boolean showIconForUnacknowledgedWarnings)
    {
        this.showIconForUnacknowledgedWarnings = showIconForUnacknowledgedWarnings;
    }

    /**
     * Presets the INFO level and the descriptor's id as the task run filter; NONE leaves the
     * criteria unchanged. The worker reads these widgets through getCriteriaSelections.
     */
    void setTaskRunDescriptor(TaskRunDescriptor descriptor)
    {
        if (descriptor == TaskRunDescriptor.NONE)
            return;

        logLevelComboBox.setSelectedItem(Level.INFO.toString());
        taskRunIdTextField.setText(descriptor.getId());
    }

    /**
     * Snapshot of the query criteria. equals compares every field except dateTime, so the end time
     * moving with the clock does not on its own count as a change.
     */
    private static class CriteriaSelections
    {
        /**
         * Defaults match the initial widget state: 250 rows, a 2-day period and WARN.
         */
        int maxRows = 250;     // default max rows to retrieve
        int viewPeriodMultiplier = 2;
        long dateTime = 0;
        String logLevel = "WARN"; // Warning is default
        String viewPeriodUnit = TimeUnit.DAY.getLocaleName(); // "Day" is default
        String externalCode = "";
        String messageCode = "";
        String taskRunId = "";

        @Override
        public boolean equals(Object o)
        {
            if (o == null)
                return false;

            if (!(o instanceof CriteriaSelections))
                return false;

            CriteriaSelections comparee = (CriteriaSelections) o;

            if (this.maxRows != comparee.maxRows)
                return false;
            if (this.viewPeriodMultiplier != comparee.viewPeriodMultiplier)
                return false;
            if (this.logLevel != comparee.logLevel)
                return false;
            if (this.viewPeriodUnit != comparee.viewPeriodUnit)
                return false;
            if (!this.externalCode.equals(comparee.externalCode))
                return false;
            if (!this.messageCode.equals(comparee.messageCode))
                return false;
            if (!this.taskRunId.equals(comparee.taskRunId))
                return false;

            return true;
        }
    }

    /**
     * Sorts on header clicks. The clicked view column is converted to a model index, and a
     * renderer state of 1 means ascending. The choice is stored so updateTable can reapply it
     * after refreshes, and the column is drawn pressed only while the sort runs.
     */
    private class LogBrowserHeaderListener extends MouseAdapter
    {
        private final JTableHeader header;
        private final SortButtonRenderer renderer;

        private LogBrowserHeaderListener(JTableHeader header, SortButtonRenderer renderer)
        {
            this.header = header;
            this.renderer = renderer;
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
            int tableViewColumn = header.columnAtPoint(e.getPoint());
            int tableModelColumn = header.getTable().convertColumnIndexToModel(tableViewColumn);

            renderer.setPressedColumn(tableViewColumn);
            renderer.setSelectedColumn(tableViewColumn);
            header.repaint();

            boolean isAscent = (1 == renderer.getState(tableViewColumn));
            lastSortedColumn = tableModelColumn;
            lastIsAscent = isAscent;

            LogBrowserTableModel tableModel = (LogBrowserTableModel) header.getTable().getModel();
            tableModel.sortByColumn(tableModelColumn, isAscent);

            // UNDEF_COL clears the pressed look.
            renderer.setPressedColumn(UNDEF_COL);
            header.repaint();
        }
    }

}
