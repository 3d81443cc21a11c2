/*
 * Shows stored log entries in a table whose rows are filtered by end time, view period, log level,
 * message text and a row limit, and lets the user add manual log entries or save selected rows. A
 * background thread polls every 100 ms and re-runs the query when the criteria change, when the
 * in-memory log table has been written since the last query, or on a timeout or a one-shot sync
 * flag. It parks the result in shared fields under the panel's monitor and sets a dirty flag. A
 * 100 ms Swing timer takes that result on the event thread and rebuilds or refills the table, or
 * shows the SQL error. initialize must run once, before the panel is shown, to start both.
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
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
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
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.FewsInfoDialog;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeUnitWrapper;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.swing.DeprecatedSortButtonRenderer;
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

public class BulletinBoardPanel extends JPanel implements FewsExplorerPlugin {

    /**
     * Also used for manual entries written by logMessage, under the "Manual.Info" and
     * "Manual.Warn" prefixes.
     */
    static final Logger log = LogManager.getLogger();

    /**
     * Marks that no column is sorted. Also the lower bound that tableSetLayout and
     * tableColumnsWidthSet test column indexes against.
     */
    private static final int UNDEF_COL = -1;

    private FewsEnvironment environment = null;
    /**
     * Volatile because the worker thread reads it in its loop condition while dispose and close
     * clear it from the GUI side.
     */
    private volatile boolean alive = true;
    /**
     * Raised while a query, a save or an open popup menu is in progress.
     * insertLogEntriesActionListener forces an immediate refresh only while it is false.
     */
    private boolean haltRefreshing = false;
    /**
     * Guarded by this panel's monitor. executeQuery sets it together with queryResult, and
     * updateGuiActionListener clears it after handing the result to the table.
     */
    private boolean dirty = false;
    /**
     * Long.MIN_VALUE means no query has run yet. The worker loop then refreshes regardless of the
     * periodic checkbox or the criteria.
     */
    private long lastUpdateTime = Long.MIN_VALUE;
    private QueryResult queryResult = null;
    /**
     * Written by the worker after each query, as an empty string on success. Read and reset by the
     * GUI timer under the monitor.
     */
    private String sqlErrorMessage = "";
    /**
     * Created here but started only in initialize, so the panel can be built without an
     * environment.
     */
    private final Thread retrieveLogMessagesThread = ThreadUtils.newThread(this::retrieveLogMessagesRunnable, "_retrieveBulletinBoardPanelPlusMessages");
    /**
     * Fires every 100 ms on the event thread and moves finished query results into the table.
     */
    private final Timer updateGuiTimer = new Timer(100, this::updateGuiActionListener);

    private final JPanel contentPanel = new JPanel();
    private final JTable table = new JTable();
    private final JButton refreshButton = new JButton();
    private final JButton addButton = new JButton();
    private final JButton saveButton = new JButton();

    private final DateField dateField = new DateField();
    private final JComboBox viewPeriodComboBox = new JComboBox();
    private NumberField viewPeriodTextField = null;
    private NumberField maxRowsTextField = null;
    private final JTextField messageCodeTextField = new JTextField();

    private final JComboBox logLevelComboBox = new JComboBox();

    private final JPopupMenu tabelPopupMenu = new JPopupMenu();
    private final JMenuItem tablePopupMenuItemSave = new JMenuItem();

    private final JCheckBox refreshPeriodicallyCheckBox = new JCheckBox();

    private DeprecatedSortButtonRenderer sortButtonRenderer = null;
    private FastDateFormat dateFormat = null;

    String userID = "unknown";
    private LogBrowserSimpleQuery actieveQuery = null;
    /**
     * Holds the criteria read from the widgets. lastCriteriaSelections holds a field-by-field copy
     * from the last query, and the worker compares the two to spot a change.
     */
    CriteriaSelections criteriaSelections = new CriteriaSelections(this);
    private CriteriaSelections lastCriteriaSelections = new CriteriaSelections(this);
    /**
     * Sort column and direction that updateTable reapplies after every refill, so a refresh keeps
     * the user's ordering.
     */
    private int lastSortedColumn = UNDEF_COL;
    private boolean lastIsAscent = false;
    private boolean panelIsClosing = false;
    private LogEntriesCreationDialog logEntriesCreationDialog = null;
    /**
     * A one-shot flag used in place of the timeout when mustUseTimer is false. getAndSet(false)
     * consumes it, so each raise triggers at most one query.
     */
    private final AtomicBoolean synchEventFinished = new AtomicBoolean();

    /**
     * Worker loop. It runs only while the panel is showing and no repair or defrag is running. It
     * checks for work when periodic refresh is on or no query has run yet.
     */
    private void retrieveLogMessagesRunnable() {
        while (alive) {
            try {
                ThreadUtils.sleep(100);
                if (isShowing()) {
                    if (environment.isRepairAndDefragRunning()) {
                        continue;
                    }
                    if (refreshPeriodicallyCheckBox.isSelected() || lastUpdateTime == Long.MIN_VALUE) {
                        // Read the current widget values first, so the comparison with the last
                        // query's criteria sees the user's latest edits.
                        getCriteriaSelections();
                        boolean refresh = !lastCriteriaSelections.equals(criteriaSelections);
                        LogEntriesTableLogAppender tableLogAppender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
                        assert tableLogAppender != null;
                        // Flush the appender before reading its elapsed time, so entries still
                        // buffered count as a local update.
                        tableLogAppender.flush();
                        // Refresh when the log table was last updated after the previous query.
                        // For example, now 10000 ms with 2000 ms elapsed gives an update at 8000,
                        // which is later than a lastUpdateTime of 7000.
                        refresh |= (System.currentTimeMillis() - tableLogAppender.getLogTable().getSinceLocalUpdateElapsedTime().toMillis() > lastUpdateTime) ||
                           lastUpdateTime == Long.MIN_VALUE;
                        // With an embedded data source that is either not stand-alone or has no
                        // VJDBC port, refreshes wait for the sync flag. Otherwise a plain timeout
                        // applies.
                        boolean mustUseTimer = !(environment.getDataSource().isEmbedded() &&
                            (!environment.getClientType().isStandAlone() || environment.getVJDBCPort(false) == 0));
                        // The timeout is 5 s when a water-coach time is set and 30 s otherwise. In
                        // the default case a query at 0 ms becomes due again after 30000 ms.
                        long updateTimeout = VirtualTime.isWaterCoachTimeSet() ? 5000 : 30000;
                        boolean updateTimeExpired = mustUseTimer ? (System.currentTimeMillis() - lastUpdateTime) > updateTimeout : synchEventFinished.getAndSet(false);
                        if (refresh || updateTimeExpired) {
                            retrieveLogMessages();
                            // Stamp the time and snapshot the criteria only after the query, so a
                            // failed comparison on the next pass still sees the criteria that were
                            // actually used.
                            lastUpdateTime = System.currentTimeMillis();
                            storeLastCriteriaSelections();
                        }
                    }
                }
            }
            catch (Interruption e) {
                // An interruption while alive is ignored and the loop continues. After close or
                // dispose it ends the thread.
                if (!alive) {
                    return;
                }
            }
            catch (Exception e) {
                // Any other exception is logged and ends the worker thread for good.
                log.error(e);
                return;
            }
        }
    }

    /**
     * Runs on the event thread. A successful result is applied while holding the monitor, so
     * queryResult cannot be swapped by the worker mid-update.
     */
    private void updateGuiActionListener(@SuppressWarnings("unused") ActionEvent ignored) {
        if (isShowing()) {
            String errorMessage;
            synchronized (this) {
                errorMessage = sqlErrorMessage;
                // A non-empty error wins over a pending result. In that case the table is emptied
                // instead of filled.
                if (dirty && errorMessage.isEmpty()) {
                    updateTable(true, errorMessage);
                }
                // Both flags are cleared on every tick, so each result or error is shown once.
                sqlErrorMessage = "";
                dirty = false;
            }
            // The error dialog is shown outside the lock, because it is modal and would otherwise
            // block the worker's publish step.
            if (!errorMessage.isEmpty()) {
                updateTable(false, errorMessage);
            }
            // While periodic refresh is on, the end time follows the current virtual time, and the
            // worker sees this as a criteria change.
            if (refreshPeriodicallyCheckBox.isSelected()) {
                dateField.setTime(VirtualTime.currentTimeMillis());
            }
        }
    }

    @Override
    public void run(FewsEnvironment environment, String severities) {
        initialize(environment);
        if (severities != null) {
            String[] split = TextUtils.split(severities, ' ');
            ArrayList<Level> levels = new ArrayList<Level>();
            for (String severity : split) {
                // Skips empty pieces, such as those produced by consecutive spaces.
                if (severity.length() != 0) {
                    Level level = Level.toLevel(severity);
                    if (level != null) {
                        levels.add(level);
                    }
                }
            }
            // When nothing parses, the INFO and WARN defaults set up by initialize stay in place.
            if (levels.size() > 0) {
                displayLogLevels(levels.toArray(new Level[levels.size()]), levels.get(0));
            }
        }
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    @Override
    public void toFront() {
        setVisible(true);
    }

    @Override
    public void dispose() {
        alive = false;
        close();
    }
    
    /**
     * Called by the creation dialog. After an apply, a MIN_VALUE timestamp makes the worker run a
     * query on its next pass, even when periodic refresh is off.
     */
    private void insertLogEntriesActionListener(ActionEvent event) {
        logEntriesCreationDialogActionPerformed(event);
        if (!haltRefreshing) {
            lastUpdateTime = Long.MIN_VALUE;
        }
    }

    public BulletinBoardPanel() {
        this(null);
    }

    /**
     * Builds only the widgets. No environment or background work exists until initialize is
     * called.
     */
    public BulletinBoardPanel(JFrame parent) {
        try {
            jbInit();
        }
        catch (Exception e) {
            // Checked exceptions from building the GUI are rethrown unchecked, so a failed build
            // aborts construction.
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the table area before the query area. The query area is docked at the bottom of the
     * content panel.
     */
    void jbInit() throws Exception {
        setLayout(new BorderLayout());
        contentPanel.setPreferredSize(new Dimension(900, 600));
        contentPanel.setLayout(new BorderLayout());
        jbInitTablePanel();
        jbInitQueryPanel();
        add(contentPanel);
    }

    /**
     * Any key typed or click in the date field or its spinner turns periodic refresh off.
     * Otherwise the timer would overwrite the user's end time with the current time.
     */
    private void initializeDateField() {
        JFormattedTextField textField = DateField.getTextField(dateField);
        if (textField != null) {
            textField.addKeyListener(new KeyTypedAdapter(ignored -> setDateFieldChangedManually()));
        }

        // Assumes the date field's first child is its text part and its second is the spinner
        // button.
        Component dateTextField = dateField.getComponent(0);
        Component spinnerButton = dateField.getComponent(1);
        dateTextField.addMouseListener(new MouseClickedAdapter(ignored -> setDateFieldChangedManually()));
        spinnerButton.addMouseListener(new MouseClickedAdapter(ignored -> setDateFieldChangedManually()));

    }

    /**
     * Sets up the result table with data tips, incremental search, double-click details, a
     * right-click save menu and selection tracking that enables the save button.
     */
    private void jbInitTablePanel() {
        DataTipManager.get().register(table);
        table.addMouseListener(new MouseClickedAdapter(event -> table_mouseClicked((MouseEvent) event)));
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));

        ListSelectionModel selectionModel = table.getSelectionModel();
        selectionModel.addListSelectionListener(this::tabelSelectionChanged);
        table.setSelectionModel(selectionModel);

        tablePopupMenuItemSave.setText(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.SavePopupMenu"));
        tablePopupMenuItemSave.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.SavePopupMenu"));
        tablePopupMenuItemSave.addActionListener(ignored -> saveMessagesActionPerformed());
        // The listener class is used as named. Its callbacks lead to the popup handlers that raise
        // and lower haltRefreshing.
        tabelPopupMenu.addPopupMenuListener(new BulletinBoardPanel$1(this));
        tabelPopupMenu.add(tablePopupMenuItemSave);
        table.add(tabelPopupMenu);

        JScrollPane tableScrollPane = new JScrollPane();
        tableScrollPane.setAutoscrolls(true);
        tableScrollPane.getViewport().add(table);

        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(tableScrollPane, BorderLayout.CENTER);

        contentPanel.add(tablePanel, BorderLayout.CENTER);
    }

    /**
     * Lays out three groups: time criteria on the west, level, message text and row limit in the
     * centre, and the action buttons on the east. The two inner panels use absolute bounds with a
     * null layout.
     */
    private void jbInitQueryPanel() {
        final JPanel queryPanel = new JPanel(new BorderLayout());
        queryPanel.setMinimumSize(new Dimension(100, 125));
        queryPanel.setPreferredSize(new Dimension(100, 125));

        dateField.setMinimumSize(new Dimension(121, 20));
        dateField.setPreferredSize(new Dimension(210, 20));
        dateField.setBounds(new Rectangle(180, 22, 200, 20));                   // end time

        viewPeriodComboBox.setMinimumSize(new Dimension(121, 20));
        viewPeriodComboBox.setPreferredSize(new Dimension(125, 20));
        viewPeriodComboBox.setBounds(new Rectangle(180, 44, 120, 20));          // view period unit
        viewPeriodComboBox.addKeyListener(new IncrementalSearchKeyListener(new ComboFindAction(true)));

        refreshPeriodicallyCheckBox.setBounds(new Rectangle(177, 68, 20, 20));     // refresh periodically
        refreshPeriodicallyCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
        refreshPeriodicallyCheckBox.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.RefreshPeriodically"));
        // Periodic refresh starts on, so the end time tracks the current time until the user edits
        // it.
        refreshPeriodicallyCheckBox.setSelected(true);
        refreshPeriodicallyCheckBox.addChangeListener(ignored -> refreshPeriodicallyCheckBoxStateChanged());

        // View period multiplier, limited to 1 through 999999. initializeViewPeriod later sets its
        // starting value.
        viewPeriodTextField = new NumberField(1, 1, 999999, 1);
        viewPeriodTextField.setBounds(new Rectangle(320, 44, 60, 20));          // view period

        // The row limit starts from the criteria default and is limited to 1 through 999999.
        maxRowsTextField = new NumberField(criteriaSelections.maxRows, 1, 999999, 1);
        maxRowsTextField.setBounds(new Rectangle(374, 91, 55, 20));             // max rows

        JLabel endTimeLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.EndTime"));
        endTimeLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.EndTime"));
        endTimeLabel.setMinimumSize(new Dimension(62, 20));
        endTimeLabel.setPreferredSize(new Dimension(62, 20));
        endTimeLabel.setBounds(new Rectangle(11, 22, 160, 20));        // end time

        JLabel viewPeriodLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.ViewPeriod"));
        viewPeriodLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.ViewPeriod"));
        viewPeriodLabel.setMinimumSize(new Dimension(62, 20));
        viewPeriodLabel.setPreferredSize(new Dimension(62, 20));
        viewPeriodLabel.setBounds(new Rectangle(11, 45, 160, 20));     // view period

        JLabel autoRefreshLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.RefreshPeriodically"));
        autoRefreshLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.RefreshPeriodically"));
        autoRefreshLabel.setBounds(new Rectangle(11, 68, 160, 20));     // refresh periodically

        JPanel dateTimePanel = new JPanel(null);
        dateTimePanel.setBorder(FewsDialogUtil.getTitledEtchBorder(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.logcreationtime")));
        dateTimePanel.setPreferredSize(new Dimension(400, 1));
        dateTimePanel.add(dateField,                null);
        dateTimePanel.add(viewPeriodComboBox,       null);
        dateTimePanel.add(refreshPeriodicallyCheckBox, null);

        dateTimePanel.add(endTimeLabel, null);
        dateTimePanel.add(viewPeriodLabel, null);
        dateTimePanel.add(autoRefreshLabel, null);

        dateTimePanel.add(viewPeriodTextField, null);
        queryPanel.add(dateTimePanel, BorderLayout.WEST);

        JLabel logLevelLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.loglevel"));
        logLevelLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.loglevel"));
        logLevelLabel.setMinimumSize(new Dimension(62, 20));
        logLevelLabel.setPreferredSize(new Dimension(62, 20));
        logLevelLabel.setBounds(new Rectangle(11, 22, 220, 20));              // loglevel

        logLevelComboBox.setMinimumSize(new Dimension(121, 20));
        logLevelComboBox.setPreferredSize(new Dimension(210, 20));
        logLevelComboBox.setBounds(new Rectangle(240, 22, 185, 20));          // loglevels

        messageCodeTextField.setMaximumSize(new Dimension(32767, 20));
        messageCodeTextField.setMinimumSize(new Dimension(121, 20));
        messageCodeTextField.setPreferredSize(new Dimension(210, 20));
        messageCodeTextField.setBounds(new Rectangle(240, 45, 185, 20));      // search_in_message

        JLabel messageCodeLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.SearchInMessage"));
        messageCodeLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.SearchInMessage"));
        messageCodeLabel.setMinimumSize(new Dimension(62, 20));
        messageCodeLabel.setPreferredSize(new Dimension(62, 20));
        messageCodeLabel.setToolTipText("");
        messageCodeLabel.setBounds(new Rectangle(11, 45, 220, 20));          // search_in_message

        JLabel maxRowLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.0"));
        maxRowLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.0"));
        maxRowLabel.setBounds(new Rectangle(11, 91, 330, 20));               // max rows

        JPanel logPanel = new JPanel(null);
        logPanel.add(logLevelLabel, null);
        logPanel.add(messageCodeLabel, null);
        logPanel.add(maxRowLabel, null);
        logPanel.add(messageCodeTextField, null);
        logPanel.add(maxRowsTextField, null);
        logPanel.add(logLevelComboBox, null);

        queryPanel.add(logPanel, BorderLayout.CENTER);

        refreshButton.setText(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.Refresh"));
        refreshButton.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.Refresh"));
        refreshButton.addActionListener(new BulletinBoardPanel$2(this));

        addButton.setText(SystemMonitorDialog.getLanguage().getString("BulletinBoardPanel.AddButton"));
        addButton.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("BulletinBoardPanel.AddButton"));
        addButton.addActionListener(ignored -> addLogEntriesActionPerformed());

        // Stays disabled until a table row is selected.
        saveButton.setEnabled(false);
        saveButton.setText(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.SaveButton"));
        saveButton.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.SaveButton"));
        saveButton.addActionListener(ignored -> saveMessagesActionPerformed());

        initPanelButtonSize();

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
        buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        buttonPanel.add(refreshButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        buttonPanel.add(addButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        buttonPanel.add(saveButton);
        queryPanel.add(buttonPanel, BorderLayout.EAST);

        contentPanel.add(queryPanel, BorderLayout.SOUTH);
    }

    /**
     * Binds the panel to an environment and starts the worker and the GUI timer. The date format
     * must be set before initializeViewPeriod, which hands it to the date field. Calling this
     * twice would start the same thread twice, which Java rejects.
     */
    public void initialize(FewsEnvironment environment) {
        if (environment == null) {
            throw new IllegalArgumentException("Argument 'environment' is null.");
        }

        userID = SystemUtils.getUserDisplayName();

        dateFormat = environment.getDateFormat();

        this.environment = environment;

        // Composes an initial query from the default criteria. The worker rebuilds it before each
        // run.
        actieveQuery = new LogBrowserSimpleQuery();
        actieveQuery.setMaxRows(criteriaSelections.maxRows);

        criteriaSelections.dateTime = VirtualTime.currentTimeMillis();

        Level[] defaultShowLevels = new Level[] {Level.INFO, Level.WARN};
        displayLogLevels(defaultShowLevels, defaultShowLevels[0]);
        initializeViewPeriod();

        getCriteriaSelections();

        ExtendedDataSource dataSource = environment.getDataSource();
        actieveQuery.composeSql(true, criteriaSelections.logLevel, criteriaSelections.eventCode,
            criteriaSelections.messageCode, "",
            criteriaSelections.dateTime, criteriaSelections.viewPeriodUnit, criteriaSelections.viewPeriodMultiplier,
            dataSource.getSupportedTimeStampPeriod(), dataSource instanceof FirebirdExtendedDataSource, false);

        // Started last, because the worker reads the environment and the query set up above.
        retrieveLogMessagesThread.start();
        updateGuiTimer.start();
    }

    /**
     * Gives all three buttons the width of the widest label plus its insets, at a fixed height of
     * 23. For example, labels of 60, 45 and 50 px with 14+14 px insets give 88 px.
     */
    private void initPanelButtonSize() {
        FontMetrics fontMetrics = getFontMetrics(getFont());
        int buttonX = fontMetrics.stringWidth(addButton.getText()) + addButton.getInsets().left +
            addButton.getInsets().right;
        buttonX = Math.max(buttonX, fontMetrics.stringWidth(refreshButton.getText()) +
            refreshButton.getInsets().left + refreshButton.getInsets().right);
        buttonX = Math.max(buttonX, fontMetrics.stringWidth(saveButton.getText()) +
            saveButton.getInsets().left + saveButton.getInsets().right);
        Dimension buttonSize = new Dimension(buttonX, 23);
        setButtonDimension(this.refreshButton, buttonSize);
        setButtonDimension(this.addButton, buttonSize);
        setButtonDimension(this.saveButton, buttonSize);
    }

    private void setButtonDimension(JButton button, Dimension buttonSize) {
        button.setPreferredSize(buttonSize);
        button.setMaximumSize(buttonSize);
        button.setMinimumSize(buttonSize);
    }

    /**
     * Exposes the refresh button so the host dialog can make it the Enter-key default.
     */
    public JButton getDefaultButton() {
        return refreshButton;
    }

    private void setDateFieldChangedManually() {
        if (refreshPeriodicallyCheckBox.isSelected()) {
            refreshPeriodicallyCheckBox.setSelected(false);
        }
    }

    /**
     * Marks a manual end time with the changed-cell colour. Re-enabling snaps the field back to
     * the current virtual time.
     */
    private void refreshPeriodicallyCheckBoxStateChanged() {
        if (refreshPeriodicallyCheckBox.isSelected()) {
            dateField.setForeground(PredefinedColor.TABLE_CELL_FOREGROUND.getColor());
            dateField.setTime(VirtualTime.currentTimeMillis());
        }
        else {
            dateField.setForeground(PredefinedColor.TABLE_CELL_CHANGED_FOREGROUND.getColor());
        }
    }

    /**
     * Copies field by field rather than sharing the object, so later edits to criteriaSelections
     * still compare unequal to this snapshot.
     */
    private void storeLastCriteriaSelections() {
        lastCriteriaSelections.maxRows            = criteriaSelections.maxRows;
        lastCriteriaSelections.viewPeriodMultiplier = criteriaSelections.viewPeriodMultiplier;
        lastCriteriaSelections.dateTime           = criteriaSelections.dateTime;
        lastCriteriaSelections.logLevel           = criteriaSelections.logLevel;
        lastCriteriaSelections.viewPeriodUnit     = criteriaSelections.viewPeriodUnit;
        lastCriteriaSelections.eventCode          = criteriaSelections.eventCode;
        lastCriteriaSelections.messageCode        = criteriaSelections.messageCode;
    }

    /**
     * Runs one query on the calling thread. It is skipped during repair or defrag. If SQL
     * composition fails, the error is only logged and no table update is scheduled.
     */
    void retrieveLogMessages() {
        if (environment.isRepairAndDefragRunning()) {
            return;
        }
        haltRefreshing = true;
        getCriteriaSelections();
        actieveQuery.setMaxRows(criteriaSelections.maxRows);
        ExtendedDataSource dataSource = environment.getDataSource();
        actieveQuery.composeSql(true, criteriaSelections.logLevel, criteriaSelections.eventCode,
            criteriaSelections.messageCode, "", criteriaSelections.dateTime, criteriaSelections.viewPeriodUnit, criteriaSelections.viewPeriodMultiplier,
            dataSource.getSupportedTimeStampPeriod(), dataSource instanceof FirebirdExtendedDataSource, false);
        // The returned message is empty on success. Storing it under the lock lets the GUI timer
        // tell success from failure.
        if (actieveQuery.getLastError() == null) {
            String errorMessage = performQuery();
            synchronized (this) {
                sqlErrorMessage = errorMessage;
            }
        }
        else {
            log.error(actieveQuery.getLastError());
        }
        haltRefreshing = false;
    }

    /**
     * Returns an empty string when there is nothing to run or the query succeeds. On an
     * SQLException it returns that exception's message. The wait cursor is always restored in the
     * finally block.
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
        }
        catch (SQLException e) {
            errorMessage = ExceptionUtils.getMessage(e);
            log.error(e);
        }
        finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        return errorMessage;
    }

    /**
     * Runs on the local data source. It binds the query arguments by 1-based JDBC position, caps
     * the rows and builds the result before the result set closes. It then publishes the result
     * and the dirty flag together under the panel's monitor.
     */
    private void executeQuery() throws SQLException {
        final FssDescriptors[] fssDescriptors = environment.getFssDescriptors();
        environment.getDataSource().getLocal().execute(actieveQuery.getSql(), (Consumer) statementArg -> {
            ExtendedPreparedStatement preparedStatement = (ExtendedPreparedStatement) statementArg;
            preparedStatement.setMaxRows(actieveQuery.getMaxRows());
            List sqlArgs = actieveQuery.getSqlArgs();
            final int sqlArgsSize = sqlArgs.size();
            for (int i = 0; i < sqlArgsSize; i++) {
                preparedStatement.setObject(i + 1, sqlArgs.get(i));
            }

            QueryResult result;
            try (ExtendedResultSet resultSet = preparedStatement.executeQuery()) {
                result = getQueryResult(resultSet, actieveQuery.getMaxRows(), environment, fssDescriptors);
            }
            synchronized (this) {
                queryResult = result;
                dirty = true;
            }
        });
    }

    /**
     * Must run on the event thread. On success it reuses the existing model, or builds one on the
     * first result and adds identifiers, renderers and widths. On failure it empties the table,
     * turns periodic refresh off and disables it, and shows the error.
     */
    private void updateTable(boolean ok, String errorMessage) {
        assert EventQueue.isDispatchThread();
        LogBrowserTableModel tableModel;
        if (ok) {
            // Attach the new model
            TableModel tableModel2 = table.getModel();
            if (tableModel2 instanceof LogBrowserTableModel) {
                tableModel = (LogBrowserTableModel) tableModel2;
            }
            else {
                // Column visibility is fixed when the model is first built. Later results only
                // replace rows.
                boolean[] hiddenColumns = determineColumnVisibility(queryResult.getColumnNames());
                tableModel = new LogBrowserTableModel(queryResult.getNumCol(), queryResult.getColumnNames(),
                    queryResult.getColumnClasses(), hiddenColumns);
                table.setModel(tableModel);
                // Identifiers must be set before tableSetLayout and tableColumnsWidthSet, which
                // look columns up by name.
                setColumnIdentifiers(queryResult.getColumnNames(), hiddenColumns);
                tableSetLayout();
                tableColumnsWidthSet();
            }
            tableModel.setRows(queryResult.getNumRow(), queryResult.getArray());
            tableModel.fireTableDataChanged();
            // Re-sorts the new rows by the column and direction last chosen.
            if (lastSortedColumn != UNDEF_COL) {
                tableModel.sortByColumn(lastSortedColumn, lastIsAscent);
            }
        }
        else {
            // delete old rows from table
            if (table.getModel() instanceof LogBrowserTableModel) {
                tableModel = (LogBrowserTableModel) table.getModel();
                tableModel.removeRows();
                tableModel.fireTableDataChanged();
            }
            refreshPeriodicallyCheckBox.setSelected(false);
            refreshPeriodicallyCheckBox.setEnabled(false);
            JOptionPane.showMessageDialog(BulletinBoardPanel.this, SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.3") + errorMessage,
             SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.LogBrowser"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Gives each table column the database name of the kept column at the same position. A true
     * flag marks a kept column. For example, names [loglevel, logentryid, logmessage] with flags
     * [true, false, true] give column 0 "loglevel" and column 1 "logmessage".
     */
    private void setColumnIdentifiers(String[] columnNames, boolean[] hiddenColumns) {
        int count = 0;
        for (int i = 0; i < columnNames.length; i++) {
            if (!hiddenColumns[i]) {
                continue;
            }
            table.getColumnModel().getColumn(count++).setIdentifier(columnNames[i]);
        }
    }

    /**
     * A protected hook that lets a subclass build a different result from the same result set.
     */
    protected QueryResult getQueryResult(ExtendedResultSet resultSet, int maxRows,
        FewsEnvironment environment, FssDescriptors[] fssDescriptors) throws SQLException {
        return new LogBrowserQueryResult(resultSet, maxRows, true, environment, fssDescriptors);
    }

    /**
     * Installs the icon renderer for the level column and the date renderer for the creation-time
     * column. It then sets one shared sort renderer on every header cell. It runs only when the
     * model is first built, so the header listener is added once.
     */
    private void tableSetLayout() {
        TableColumnModel cm = table.getColumnModel();
        int index = cm.getColumnIndex("loglevel");
        if (index > UNDEF_COL) {
            cm.getColumn(index).setCellRenderer(new IconTableCellRenderer());
        }

        LogBrowserTableModel model = (LogBrowserTableModel) table.getModel();
        index = cm.getColumnIndex(model.getCreationTimeColumnName());
        if (index > UNDEF_COL) {
            cm.getColumn(index).setCellRenderer(new DateTableCellRenderer(dateFormat));
        }

        sortButtonRenderer = new DeprecatedSortButtonRenderer();

        for (int i = 0; i < cm.getColumnCount(); ++i) {
            cm.getColumn(i).setHeaderRenderer(sortButtonRenderer);
        }

        final JTableHeader header = table.getTableHeader();
        header.addMouseListener(new LogBrowserHeaderListener(this, header, sortButtonRenderer));
    }

    /**
     * Replaces the combo contents. When defaultLogLevel is null, the combo's own selection after
     * refilling is kept.
     */
    private void displayLogLevels(Level[] logLevels, Level defaultLogLevel) {
        logLevelComboBox.removeAllItems();
        for (Level logLevel : logLevels) {
            logLevelComboBox.addItem(logLevel);
        }
        if (defaultLogLevel != null) {
            logLevelComboBox.setSelectedItem(defaultLogLevel);
        }
    }

    /**
     * The default view period is the DEFAULT_EXPIRY_DAYS_LOGEVENT_MANUAL property, 1 when unset,
     * capped at 36500. It is shown with DAY as the unit. The date field steps in 15-second
     * increments.
     */
    private void initializeViewPeriod() {
        int defaultAlarmValue = Math.min(GlobalProperties.getInt(
                "DEFAULT_EXPIRY_DAYS_LOGEVENT_MANUAL", 1), 36500);
        dateField.customize(dateFormat, SimpleEquidistantTimeStep.getInstance(15 * 1000));        // Init date time field
        dateField.setTime(VirtualTime.currentTimeMillis());
        initializeDateField();

        viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.MINUTE));
        viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.HOUR));
        viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.DAY));
        viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.WEEK));
        // Selecting by a new wrapper relies on TimeUnitWrapper equality to match the DAY item
        // added above.
        viewPeriodComboBox.setSelectedItem(new TimeUnitWrapper(TimeUnit.DAY));
        viewPeriodTextField.setValue(defaultAlarmValue);
    }

    /**
     * Copies the widget values into criteriaSelections. With no combo selection, the previous
     * level or unit is kept. The message text is trimmed, so surrounding spaces do not alter the
     * filter.
     */
    void getCriteriaSelections() {
        if (logLevelComboBox.getSelectedItem() != null) {
            criteriaSelections.logLevel = logLevelComboBox.getSelectedItem().toString();
        }
        criteriaSelections.dateTime = dateField.getTime();
        if (viewPeriodComboBox.getSelectedItem() != null) {
            TimeUnitWrapper timeUnitWrapper = (TimeUnitWrapper) viewPeriodComboBox.getSelectedItem();
            criteriaSelections.viewPeriodUnit = timeUnitWrapper.getTimeUnit().toString();
        }
        criteriaSelections.viewPeriodMultiplier    = viewPeriodTextField.getIntNumber();
        criteriaSelections.maxRows            = maxRowsTextField.getIntNumber();
        criteriaSelections.messageCode        = messageCodeTextField.getText().trim();
    }

    private void tableColumnsWidthSet() {
        TableColumnModel cm = table.getColumnModel();
        int index;

        index = cm.getColumnIndex("logmessage");
        if (index > UNDEF_COL) {
            cm.getColumn(index).setPreferredWidth(600);
        }
    }

    /**
     * Saves only the selected rows. A .csv extension, in any case, gives a header plus CSV lines,
     * and any other name gives the plain text form. A null file means the user cancelled.
     */
    private void saveMessagesActionPerformed() {
        haltRefreshing = true;
        File outputFile = LogBrowserUtil.getFile(BulletinBoardPanel.this, "bulletin");
        if (outputFile == null) {
            haltRefreshing = false;
            return;
        }
        String messages;
        if (FileUtils.getFileExt(outputFile).equalsIgnoreCase("csv")) {
            messages = getMessages(true);
        }
        else {
            messages = getMessages(false);
        }
        try {
            // An existing file is removed before writing. Its delete result is not checked, and a
            // failed write shows an error dialog.
            if (outputFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                outputFile.delete();
            }
            FileUtils.writeText(outputFile, messages);
        }
        catch (IOException e) {
                log.warn("Cannot save messages to the file " + outputFile.getAbsolutePath());
                JOptionPane.showMessageDialog(BulletinBoardPanel.this, "Cannot save messages to the file " + outputFile.getAbsolutePath(),
                    SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.LogBrowser"), JOptionPane.ERROR_MESSAGE);
        }
        haltRefreshing = false;
    }
    
    /**
     * Opens the entry dialog with the same levels as the filter combo. The add button stays
     * disabled until the dialog reports a command other than apply.
     */
    private void addLogEntriesActionPerformed() {
        addButton.setEnabled(false);
        logEntriesCreationDialog = new LogEntriesCreationDialog(null, true,
                SystemMonitorDialog.getLanguage().getString("LogEntriesCreationDialog.DialogTitle"));
        Level[] logLevels = new Level[logLevelComboBox.getItemCount()];
        for (int i = 0; i < logLevelComboBox.getItemCount(); i++) {
            logLevels[i] = (Level) logLevelComboBox.getItemAt(i);
        }
        logEntriesCreationDialog.setLogLevels(logLevels);
        logEntriesCreationDialog.setActionListener(this::insertLogEntriesActionListener);
    }
    
    public void tabelPopupMenuPopupMenuWillBecomeVisible() {
        haltRefreshing = true;
    }

    private void tabelPopupMenuPopupMenuCanceled() {
        haltRefreshing = false;
    }

    private void tabelSelectionChanged(ListSelectionEvent listSelectionEvent) {
        if (((ListSelectionModel) listSelectionEvent.getSource()).isSelectionEmpty()) {
            saveButton.setEnabled(false);
        }
        else {
            saveButton.setEnabled(true);
        }
    }

    /**
     * The flag selects CSV output with a localized header. Each selected row becomes one line, in
     * the table's visible order of selection indexes.
     */
    private String getMessages(boolean onlyTabelcontent) {
        StringBuffer messages = new StringBuffer();
        if (onlyTabelcontent) {
            String csvFileHeader = getCsvFileHeader();
            messages.append(csvFileHeader);
            messages.append("\n");
        }
        final int[] selectedRows = table.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++) {
            RowContent content = getRowContent(selectedRows[i]);
            messages.append(onlyTabelcontent ? content.toCsv() : content.toString());
            messages.append("\n");
        }

        return messages.toString();
    }

    /**
     * Builds a row record by matching column identifiers. Cells with a null value or identifier
     * are skipped, and the creation time is formatted with the environment's date format.
     */
    private RowContent getRowContent(int row) {
        RowContent content = new RowContent(this);
        for (int cCount = 0; cCount < table.getColumnCount(); cCount++) {
            Object columnIdentifier = (table.getColumnModel().getColumn(cCount)).getIdentifier();
            Object value = table.getValueAt(row, cCount);
            if (value == null || columnIdentifier == null) {
                continue;
            }
            if (columnIdentifier.equals("loglevel")) {
                content.msgLevel = String.valueOf(value);
            }
            else if (columnIdentifier.equals("logcreationtime")) {
                content.msgTime = dateFormat.format(value);
            }
            else if (columnIdentifier.equals("eventcode")) {
                content.msgEventType = String.valueOf(value);
            }
            else if (columnIdentifier.equals("logmessage")) {
                content.msgText = String.valueOf(value);
            }
            else if (columnIdentifier.equals("userid")) {
                content.msgUserId = String.valueOf(value);
            }
            else if (columnIdentifier.equals("segmentid")) {
                content.msgEventType = String.valueOf(value);
            }
        }
        return content;
    }

    /**
     * A double click shows the details of the row under the pointer. A single right click opens
     * the save menu, but only when rows are selected.
     */
    private void table_mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            // get message details
            String logDetails = getRowContent(table.rowAtPoint(e.getPoint())).toString();
            FewsInfoDialog dialog =
                new FewsInfoDialog((Window) App.getMainWindow(), SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.Logging") + SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.MessageDetails"), true);
            dialog.setInfoText(logDetails);
            dialog.showDialog();
        }
        else if (SwingUtilities.isRightMouseButton(e) && e.getClickCount() == 1 && table.getSelectedRowCount() > 0) {
            tabelPopupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * Safe to call more than once, because panelIsClosing turns later calls into no-ops. It stops
     * the GUI timer and the worker thread, and closes any open entry dialog.
     */
    public void close() {
        if (panelIsClosing) {
            return;
        }
        panelIsClosing = true;
        alive = false;
        haltRefreshing = true;
        updateGuiTimer.stop();
        ThreadUtils.stop(retrieveLogMessagesThread);
        if (logEntriesCreationDialog != null) {
            logEntriesCreationDialog.closeDialog();
        }
    }

    public void doActionsOnLostFocus() {
        if (logEntriesCreationDialog != null) {
            logEntriesCreationDialog.closeDialog();
        }
    }

    /**
     * Produces the six localized titles, comma-separated, used as the first line of a CSV save.
     */
    private static String getCsvFileHeader() {
        StringBuffer strBuffer = new StringBuffer(200);
        Messages text = SystemMonitorDialog.getLanguage();
        strBuffer.append(text.getString("LogBrowserPanel.loglevel"));
        strBuffer.append(",");
        strBuffer.append(text.getString("LogBrowserPanel.logcreationtime"));
        strBuffer.append(",");
        strBuffer.append(text.getString("LogBrowserPanel.segmentid"));
        strBuffer.append(",");
        strBuffer.append(text.getString("LogBrowserPanel.taskrunid"));
        strBuffer.append(",");
        strBuffer.append(text.getString("LogBrowserPanel.userid"));
        strBuffer.append(",");
        strBuffer.append(text.getString("LogBrowserPanel.logmessage"));

        return strBuffer.toString();
    }
    
    /**
     * An "apply" command, matched without case, logs the dialog's level and text. Any other
     * command re-enables the add button and forgets the dialog.
     */
    private void logEntriesCreationDialogActionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equalsIgnoreCase("apply")) {
            
            if (environment.getClientType() == ClientType.OC) {
                logMessage(logEntriesCreationDialog.getLogLevel(), logEntriesCreationDialog.getLogText());
            }
            else {
                logMessage(logEntriesCreationDialog.getLogLevel (), logEntriesCreationDialog.getLogText());
            }
        }
        else {
            addButton.setEnabled(true);
            logEntriesCreationDialog = null;
        }
    }

    /**
     * Returns one flag per column. The flag is false for eventacknowledged, taskrunid, logentryid
     * and eventcode, and true for every other column.
     */
    boolean[] determineColumnVisibility(String[] columnNames) {
        boolean[] hiddenColumns = new boolean[columnNames.length];
        for (int i = 0; i < columnNames.length; i++) {
            String columnName = columnNames[i];
            hiddenColumns[i] = !columnName.equals("eventacknowledged") &&
                    !columnName.equals("taskrunid") &&
                    !columnName.equals("eventacknowledged") &&
                    !columnName.equals("logentryid") &&
                    !columnName.equals("eventcode");
        }
        return hiddenColumns;
    }

    /**
     * Prefixes the text with the user's display name. Only INFO and WARN, matched without case,
     * produce a log line, and other levels are dropped silently.
     */
    void logMessage(String level, String text) {
        String userMessage = userID + ":" + text;

        if (level.equalsIgnoreCase(Level.INFO.toString())) {
            log.info("Manual.Info: " + userMessage);
        } else if (level.equalsIgnoreCase(Level.WARN.toString())) {
            log.warn("Manual.Warn: " + userMessage);
        }
    }
}
