/*
 * Swing panel that queries stored log entries by end time, view period, level, codes and task run
 * id, shows them in a sortable table, and lets selected rows be acknowledged, saved to a file, or
 * opened as details or as their source log file. Two background threads poll every 100 ms: one
 * asks refreshNeeded whether to re-run the query and publishes the result in the volatile
 * queryResult, the other carries out acknowledgements requested from the event dispatch thread.
 * The threads talk through atomic flags and volatile fields. The UI thread publishes a fresh
 * CriteriaSelections snapshot and raises flags such as refreshButtonPressed, and a Swing timer
 * redraws the table whenever dirty is set. The constructor only builds components; initialize must
 * follow to fill the selectors, attach listeners and start both threads, and close stops them.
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
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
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
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.ObsoleteMcStatus;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.FewsInfoDialog;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.log.AuditLoggingUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoOff;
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
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.swing.DeprecatedSortButtonRenderer;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.KeyPressedAdapter;
import nl.ixvodex.util.swing.KeyTypedAdapter;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * The panel passes itself to tablePopupMenu.init, so the popup menu can call back into the public
 * action methods below, such as showLogFile, showMessageDetails, acknowledgeMessages and
 * saveMessages.
 */
public class LogBrowserPanel extends JPanel implements LogBrowserTablePopupMenuActionConsumer {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Matches the -1 that JTable.rowAtPoint returns for a point below the last row; getKeys skips
	 * such entries.
	 */
	private static final int UNDEF_ROW = -1;
	/**
	 * Marks that no column has been sorted yet, and clears the pressed column on the header
	 * renderer after a sort.
	 */
	private static final int UNDEF_COL = -1;

	private final Window owner;
	/**
	 * Error text of the last query, empty on success. The retrieval thread writes it in
	 * performQuery, and the GUI timer reads it to pick updateTable's success or error branch.
	 */
	private String message = "";
	/**
	 * Set through newLogEntriesReceived(), read by refreshNeeded to force a pass, and cleared just
	 * before each retrieval.
	 */
	private boolean newLogEntriesReceived = false;
	private boolean showIconForUnacknowledgedWarnings = false;
	/**
	 * userEditListener returns early while disableEvents.isSet(). runOn wraps the programmatic
	 * changes to the date field and filters, so these are not stamped as user edits.
	 */
	private AutoOff disableEvents = new AutoOff();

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


    private DeprecatedSortButtonRenderer sortButtonRenderer = null;

	private FastDateFormat dateFormat = null;
	private FewsEnvironment environment = null;

	/**
	 * One query object reused for every retrieval. composeSql and composePrtfSql rewrite its SQL,
	 * arguments and row limit in place, and executeQuery reads them back.
	 */
	private final LogBrowserSimpleQuery activeQuery = new LogBrowserSimpleQuery();
	private volatile LogBrowserQueryResult queryResult = null;
	/**
	 * getCriteriaSelections builds a new instance on the event dispatch thread and swaps this
	 * reference rather than mutating the old one. The retrieval thread copies the reference once
	 * per pass, so it works with one consistent set of filters.
	 */
	private volatile CriteriaSelections criteriaSelections = new CriteriaSelections();

	/**
	 * Recomputed on every selection change; table_mouseClicked uses it to enable the popup's
	 * acknowledge item.
	 */
	private boolean anyUnacknowledgedRowsSelected = false;
	private boolean anyLogEventAcknowledged = false;
	/**
	 * Model index and direction of the last header sort, reapplied by updateTable after each
	 * refresh so new data keeps the user's ordering.
	 */
	private int lastSortedColumn = UNDEF_COL;
	private boolean lastIsAscent = false;
	/**
	 * panelClosing makes close run once; clearing alive ends both worker loops at their next
	 * check.
	 */
	private boolean panelClosing = false;
	private boolean haltRefreshing = false;
	private volatile boolean alive = true;

	/**
	 * Set by executeQuery after publishing queryResult, or by performQuery when there is an error
	 * message. The timer consumes it with getAndSet, so each result is drawn once.
	 */
	private final AtomicBoolean dirty = new AtomicBoolean(false);
	private final AtomicBoolean refreshButtonPressed = new AtomicBoolean(false);
	/**
	 * Start time of the last retrieval, or of the last user edit. MIN_VALUE means nothing has been
	 * retrieved yet, which makes the first pass unconditional.
	 */
	private volatile long lastUpdateTime = Long.MIN_VALUE;
	/**
	 * Consumed by refreshNeeded only in the embedded-database case, where it takes the place of
	 * the 30 s poll.
	 */
	private final AtomicBoolean synchEventFinished = new AtomicBoolean(false);
	/**
	 * acknowledge hands work from the event dispatch thread to the acknowledgement thread.
	 * refreshAcknowledged then asks the retrieval thread to reload, so acknowledged rows show
	 * their new state.
	 */
	private final AtomicBoolean acknowledge = new AtomicBoolean(false);
	private final AtomicBoolean refreshAcknowledged = new AtomicBoolean(false);
	/**
	 * Table row numbers written on the event dispatch thread before acknowledge is set, and read
	 * by the acknowledgement thread after it consumes that flag.
	 */
	private int[] messageRowsToAcknowledge = Clasz.ints.emptyArray();

	/**
	 * Both threads are created with the panel but only started in initialize, after environment
	 * and the criteria snapshot exist.
	 */
	private final Thread retrieveLogMessagesThread = ThreadUtils.newThread(this::retrieveLogMessagesRunnable, "_retrieveLogMessages");
	private final Thread acknowledgedLogMessagesThread = ThreadUtils.newThread(this::acknowledgedLogMessagesRunnable, "_acknowledgedLogMessages");
	/**
	 * Swing timer, so updateGuiActionListener runs on the event dispatch thread every 100 ms. It
	 * is the only path through which query results reach the table.
	 */
	private Timer updateGuiTimer = new Timer(100, this::updateGuiActionListener);


	/**
	 * Only raises a flag; the retrieval thread notices it on its next 100 ms wake-up and runs a
	 * pass.
	 */
	void newLogEntriesReceived() {
		this.newLogEntriesReceived = true;
	}

	/**
	 * Wakes every 100 ms and skips while the panel is hidden or repair and defrag is running. It
	 * retrieves only when refreshNeeded agrees. An Interruption, which refresh actions trigger to
	 * cut the sleep short, just starts the next pass while alive holds. Any other exception is
	 * logged and ends the thread.
	 */
	private void retrieveLogMessagesRunnable() {
		while (alive) {
			try {
				ThreadUtils.sleep(100L);
				if (!isShowing() || environment.isRepairAndDefragRunning()) continue;
				if (refreshNeeded()) {
					// Reset before the retrieval, so entries reported while the query runs trigger
					// the next pass.
					newLogEntriesReceived = false;
					final long retrievalStartTime = System.currentTimeMillis();
					retrieveLogMessages();
					// Stamping the start rather than the end means local entries written while the
					// query ran still count as newer than lastUpdateTime and trigger another pass.
					lastUpdateTime = retrievalStartTime;
				}
			} catch (Interruption i) {
				if (!alive) return;
			} catch (Exception e) {
				log.error(e);
				return;
			}
		}
	}

	/**
	 * Decides whether the retrieval thread should query now. The refresh-acknowledged and
	 * refresh-button flags are consumed first, so they force a pass even with periodic refresh
	 * off. Otherwise, a refresh is needed when local entries arrived after lastUpdateTime, when
	 * new entries were reported, or when the remote condition holds.
	 */
	private boolean refreshNeeded() {
		if (refreshAcknowledged.getAndSet(false)) return true;
		if (refreshButtonPressed.getAndSet(false)) return true;
		// With periodic refresh off, only the forcing flags above cause a pass once a first
		// retrieval has happened.
		if (!refreshPeriodicallyCheckBox.isSelected() && lastUpdateTime != Long.MIN_VALUE)
			return false;

		LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
		// The time of the last local write is now minus its elapsed time. Example: now 10,000 and
		// elapsed 2,000 give a write at 8,000; with lastUpdateTime 7,500 a local update is due,
		// with 9,000 it is not.
		boolean localUpdateDue = System.currentTimeMillis() - appender.getLogTable().getSinceLocalUpdateElapsedTime().toMillis() > lastUpdateTime || lastUpdateTime == Long.MIN_VALUE;
		// A local data source that is not embedded, or a stand-alone client with a non-zero VJDBC
		// port, polls every 30 s. Otherwise, the flag synchEventFinished is consumed here instead.
		boolean remoteUpdateDue = !environment.getDataSource().getLocal().isEmbedded() || (environment.getClientType().isStandAlone() && environment.getVJDBCPort(false) != 0) ? System.currentTimeMillis() - lastUpdateTime > 30000L : synchEventFinished.getAndSet(false);
		return localUpdateDue || newLogEntriesReceived || remoteUpdateDue ;
	}

	/**
	 * Acknowledgement worker: same 100 ms loop and exit rules as the retrieval thread. It runs
	 * acknowledgeLogMessages once per consumed acknowledge flag, so database writes stay off the
	 * event dispatch thread.
	 */
	private void acknowledgedLogMessagesRunnable() {
		while (alive) {
			try {
				ThreadUtils.sleep(100L);
				if(acknowledge.getAndSet(false))
					acknowledgeLogMessages();
			} catch (Interruption i) {
				if (!alive) return;
			} catch (Exception e) {
				log.error(e);
				return;
			}
		}
	}

	/**
	 * Draws a pending result. When periodic refresh is on, it also keeps the end time following
	 * virtual time. A gap of less than one second is ignored, so the field is not rewritten every
	 * 100 ms tick.
	 */
	private void updateGuiActionListener(ActionEvent event) {
		if (!isShowing()) return;
		// An empty message means the query succeeded; otherwise the message is the error to show.
		if (dirty.getAndSet(false)) updateTable(message.isEmpty(), message);
		if (!refreshPeriodicallyCheckBox.isSelected()) return;

		// end time is still up to date
		if (VirtualTime.currentTimeMillis() - dateField.getTime() < 1000L) return;
		// Wrapped in disableEvents so the date field's change listener does not treat this as a
		// user edit. The snapshot is then rebuilt so the next periodic pass uses the new end time.
		disableEvents.runOn(() -> dateField.setTime(VirtualTime.currentTimeMillis()));
		getCriteriaSelections();
	}

    /**
     * Only builds the components; checked exceptions from jbInit are rethrown unchecked.
     * initialize must be called before the panel is useful.
     */
    public LogBrowserPanel(Window owner) {
		this.owner = owner;
        try {
            jbInit();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The table fills the centre and the query controls go to SOUTH. The timer starts here, but it
     * does nothing until the panel is showing and a result is marked dirty.
     */
    private void jbInit() throws Exception{
        setLayout(new BorderLayout());
        contentPanel.setPreferredSize(new Dimension(900, 600));
        contentPanel.setLayout(new BorderLayout());
        jbInitTablePanel();
        jbInitQueryPanel();

		updateGuiTimer.start();
        add(contentPanel);
    }

    /**
     * Typing in the date field's text field, or clicking either of its first two child components,
     * counts as a manual edit. Such an edit switches periodic refresh off, so the timer stops
     * overwriting the chosen end time.
     */
    private void initializeDateField() {
		JFormattedTextField textField = DateField.getTextField(dateField);
		if (textField != null) textField.addKeyListener(new KeyTypedAdapter(event -> setDateFieldChangedManually()));
        Component c0 = dateField.getComponent(0);
        Component c1 = dateField.getComponent(1);
        c0.addMouseListener(new MouseClickedAdapter(event -> setDateFieldChangedManually()));
		c1.addMouseListener(new MouseClickedAdapter(event -> setDateFieldChangedManually()));
    }

    /**
     * Builds the scrolling result table. Clicks go to table_mouseClicked, typed keys to an
     * incremental search, and selection changes to tabelSelectionChanged, which enables the action
     * buttons.
     */
    private void jbInitTablePanel() {
        DataTipManager.get().register(table);
		table.addMouseListener(new MouseClickedAdapter(event -> table_mouseClicked((MouseEvent) event)));
		table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		ListSelectionModel guids = table.getSelectionModel();
        guids.addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e){
				tabelSelectionChanged(e);
            }
        });
        table.setSelectionModel( guids );
        tablePopupMenu.init(table, this);
        table.add(tablePopupMenu);
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setAutoscrolls(true);
        scrollPane.getViewport().add(table);
        JPanel tPanel = new JPanel();
        tPanel.setLayout(new BorderLayout());
        tPanel.add(scrollPane, BorderLayout.CENTER);
        contentPanel.add(tPanel, BorderLayout.CENTER);
    }

    /**
     * Lays out three areas in a BorderLayout: time criteria on the WEST, other filters in the
     * CENTER, and buttons on the EAST. Both criteria panels use a null layout, so every child is
     * placed only by its setBounds rectangle. The fixed 148-pixel height must fit the lowest row,
     * at y 114 plus 20.
     */
    private void jbInitQueryPanel() {
        JPanel superiorTopPanel = new JPanel(new BorderLayout());
        superiorTopPanel.setMinimumSize(new Dimension(100, 148));
        superiorTopPanel.setPreferredSize(new Dimension(100, 148));
        JPanel topPanel1 = new JPanel(null);
        JPanel topPanel2 = new JPanel(null);
        dateField.setMinimumSize(new Dimension(121, 20));
        dateField.setPreferredSize(new Dimension(210, 20));
        dateField.setBounds(new Rectangle(180, 22, 200, 20));
        viewPeriodComboBox.setMinimumSize(new Dimension(121, 20));
        viewPeriodComboBox.setPreferredSize(new Dimension(125, 20));
        viewPeriodComboBox.setBounds(new Rectangle(180, 44, 120, 20));
        refreshPeriodicallyCheckBox.setBounds(new Rectangle(177, 68, 20, 20));
        refreshPeriodicallyCheckBox.setHorizontalTextPosition(2);
        refreshPeriodicallyCheckBox.setSelected(true);
        refreshPeriodicallyCheckBox.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e){
				refreshPeriodicallyCheckBoxStateChanged();
            }
        });
        viewPeriodTextField = new NumberField(1, 1, 999999, 1);
        viewPeriodTextField.setBounds(new Rectangle(320, 44, 60, 20));
        // Starts at the CriteriaSelections default of 250 so the field and the first snapshot
        // agree.
        maxRowsTextField = new NumberField(criteriaSelections.maxRows, 1, 999999, 1);
        maxRowsTextField.setBounds(new Rectangle(369, 114, 55, 20));

        JLabel timeLabel = MnemonicUtils.createLabel(Messages.get("LogBrowserPanel.EndTime"));//end time
        timeLabel.setMinimumSize(new Dimension(160, 20));
        timeLabel.setPreferredSize(new Dimension(160, 20));
        timeLabel.setBounds(new Rectangle(11, 22, 160, 20));

		JLabel viewPeriodLabel = MnemonicUtils.createLabel(Messages.get("LogBrowserPanel.ViewPeriod"));//view period
		viewPeriodLabel.setMinimumSize(new Dimension(62, 20));
		viewPeriodLabel.setPreferredSize(new Dimension(62, 20));
		viewPeriodLabel.setBounds(new Rectangle(11, 45, 160, 20));

		JLabel refreshLabel = MnemonicUtils.createLabel(Messages.get("LogBrowserPanel.RefreshPeriodically"));//refresh periodically
		refreshLabel.setBounds(new Rectangle(11, 68, 160, 20));

		topPanel1.setBorder(FewsDialogUtil.getTitledEtchBorder(Messages.get("LogBrowserPanel.logcreationtime")));//log creation time
		topPanel1.setPreferredSize(new Dimension(400, 1));
		topPanel1.add(dateField, null);
		topPanel1.add(viewPeriodComboBox, null);
		topPanel1.add(refreshPeriodicallyCheckBox, null);
		topPanel1.add(timeLabel, null);
		topPanel1.add(viewPeriodLabel, null);
		topPanel1.add(refreshLabel, null);
		topPanel1.add(viewPeriodTextField, null);

		superiorTopPanel.add(topPanel1, BorderLayout.WEST);

        JLabel logLabel = MnemonicUtils.createLabel(Messages.get("LogBrowserPanel.loglevel"));//log level
        logLabel.setMinimumSize(new Dimension(62, 20));
        logLabel.setPreferredSize(new Dimension(62, 20));
        logLabel.setBounds(new Rectangle(11, 22, 220, 20));
        logLevelComboBox.setMinimumSize(new Dimension(121, 20));
        logLevelComboBox.setPreferredSize(new Dimension(210, 20));
        logLevelComboBox.setBounds(new Rectangle(240, 22, 185, 20));
        externalCodeTextField.setMaximumSize(new Dimension(32767, 20));
        externalCodeTextField.setMinimumSize(new Dimension(121, 20));
        externalCodeTextField.setPreferredSize(new Dimension(210, 20));
        externalCodeTextField.setBounds(new Rectangle(240, 45, 185, 20));
        JLabel externalCodeLabel = MnemonicUtils.createLabel(Messages.get("LogBrowserPanel.ExternalEventCode"));//external code
        externalCodeLabel.setMinimumSize(new Dimension(62, 20));
        externalCodeLabel.setPreferredSize(new Dimension(62, 20));
        externalCodeLabel.setToolTipText("");
        externalCodeLabel.setBounds(new Rectangle(11, 45, 220, 20));
        messageCodeTextField.setMaximumSize(new Dimension(32767, 20));
        messageCodeTextField.setMinimumSize(new Dimension(121, 20));
        messageCodeTextField.setPreferredSize(new Dimension(210, 20));
        messageCodeTextField.setBounds(new Rectangle(240, 68, 185, 20));
        JLabel messageCodeLabel = MnemonicUtils.createLabel(Messages.get("LogBrowserPanel.SearchInMessage"));//message code
        messageCodeLabel.setMinimumSize(new Dimension(62, 20));
        messageCodeLabel.setPreferredSize(new Dimension(62, 20));
        messageCodeLabel.setToolTipText("");
        messageCodeLabel.setBounds(new Rectangle(11, 68, 220, 20));

        taskRunIdTextField.setMaximumSize(new Dimension(32767, 20));
        taskRunIdTextField.setMinimumSize(new Dimension(121, 20));
        taskRunIdTextField.setPreferredSize(new Dimension(210, 20));
        taskRunIdTextField.setBounds(new Rectangle(240, 91, 185, 20));
        JLabel taskRunIdLabel = MnemonicUtils.createLabel(Messages.get("LogBrowserPanel.taskrunid"));//task run id
        taskRunIdLabel.setMinimumSize(new Dimension(62, 20));
        taskRunIdLabel.setPreferredSize(new Dimension(62, 20));
        taskRunIdLabel.setToolTipText("");
        taskRunIdLabel.setBounds(new Rectangle(11, 91, 220, 20));

        JLabel maxRowsLabel = MnemonicUtils.createLabel(Messages.get("LogBrowserPanel.0"));//max rows
        maxRowsLabel.setBounds(new Rectangle(11, 114, 330, 20));
        topPanel2.add(logLabel, null);
        topPanel2.add(externalCodeLabel, null);
        topPanel2.add(messageCodeLabel, null);
        topPanel2.add(taskRunIdLabel, null);
        topPanel2.add(maxRowsLabel, null);
        topPanel2.add(maxRowsTextField, null);
        topPanel2.add(externalCodeTextField, null);
        topPanel2.add(messageCodeTextField, null);
        topPanel2.add(taskRunIdTextField, null);
        topPanel2.add(logLevelComboBox, null);
        superiorTopPanel.add(topPanel2, BorderLayout.CENTER);

        MnemonicUtils.setTextAndMnemonic(refreshButton, Messages.get("LogBrowserPanel.Refresh"));//refresh
        refreshButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
				// The snapshot is taken before the flag is raised, so the retrieval thread woken
				// by the interrupt queries with the filters as shown.
				getCriteriaSelections();
				refreshButtonPressed.set(true);
                ThreadUtils.interrupt(retrieveLogMessagesThread);
            }
        });
        acknowledgeButton.setEnabled(false);
        MnemonicUtils.setTextAndMnemonic(acknowledgeButton, Messages.get("LogBrowserPanel.AcknowledgeButton")); //Acknowledge
        acknowledgeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Ignored while an acknowledgement, retrieval or save is running. The row numbers
				// are read now on the event dispatch thread and picked up by the acknowledgement
				// thread within about 100 ms.
				if (haltRefreshing) return;
				messageRowsToAcknowledge = LogBrowserUtil.getUnacknowledgedMessageRowNumbers(table,
						6, false);
				acknowledge.set(true);
			}
        });
        saveButton.setEnabled(false);
        MnemonicUtils.setTextAndMnemonic(saveButton, Messages.get("LogBrowserPanel.SaveButton"));
        saveButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
				saveMessages();
            }
        });
        // Must run after all three texts are set, because the common width is measured from them.
        initPanelButtonSize();
        JPanel actionButtonPanel = new JPanel();
        actionButtonPanel.setLayout(new BoxLayout(actionButtonPanel, BoxLayout.Y_AXIS));
        actionButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
        actionButtonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        actionButtonPanel.add(refreshButton);
        actionButtonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        actionButtonPanel.add(acknowledgeButton);
        actionButtonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        actionButtonPanel.add(saveButton);
        superiorTopPanel.add(actionButtonPanel, BorderLayout.EAST);
        contentPanel.add(superiorTopPanel, BorderLayout.SOUTH);

    }

    /**
     * Second construction step; environment must be non-null. The order matters. The date format
     * is needed by initializeViewPeriod, and the combos are filled before getCriteriaSelections
     * reads them. Listeners are attached only afterwards, so filling the combos does not count as
     * a user edit. The threads start last, once a snapshot exists. Calling this twice would start
     * the same threads again, which Java rejects with IllegalThreadStateException.
     */
    public void initialize(FewsEnvironment environment) {
		Arguments.require.notNull(environment);
		this.environment = environment;
        dateFormat = environment.getDateFormat();
		dateField.setTime(VirtualTime.currentTimeMillis());

		displayLogLevels();
		initializeViewPeriod();
		getCriteriaSelections();
		// The show-log-file menu item is offered only to the OC client type.
		tablePopupMenu.setShowLogFileMenuItemVisible(environment.getClientType() == ClientType.OC);
		initListeners();
		retrieveLogMessagesThread.start();
		acknowledgedLogMessagesThread.start();

        SwingUtils.scale(this);

    }

	/**
	 * Shows the logs of one task run descriptor, using a query composed by composePrtfSql instead
	 * of the filter fields. Periodic refresh is turned off first so an automatic pass does not
	 * replace this query. performQuery asserts it runs off the event dispatch thread, so callers
	 * must invoke this from a worker thread.
	 */
	public void showPrtfTaskRunDescriptorLogs(TaskRunDescriptor descriptor) {
		if (descriptor == null) throw new IllegalArgumentException("descriptor");

		refreshPeriodicallyCheckBox.setSelected(false);

		logLevelComboBox.setSelectedItem(Level.INFO.toString());
		externalCodeTextField.setText(null);

		activeQuery.composePrtfSql(descriptor);

		// now search the database for the requested descriptors
		performQuery(criteriaSelections);
    }

    /**
     * Gives all three buttons the width of the widest text plus its insets, and a height of 23.
     * Example: texts of 60, 80 and 50 px with 7 px insets on each side give 94 px for all three.
     * Equal minimum, preferred and maximum sizes keep the vertical BoxLayout from stretching or
     * shrinking them.
     */
    private void initPanelButtonSize() {
		FontMetrics fontMetrics = getFontMetrics(getFont());
        int acknowledgeButtonWidth  = fontMetrics.stringWidth(acknowledgeButton.getText()) + acknowledgeButton.getInsets().left + acknowledgeButton.getInsets().right;
        int refreshButtonWidth      = fontMetrics.stringWidth(refreshButton.getText())     + refreshButton.getInsets().left     + refreshButton.getInsets().right;
        int saveButtonWidth         = fontMetrics.stringWidth(saveButton.getText())        + saveButton.getInsets().left        + saveButton.getInsets().right;
        int buttonWidth = Math.max(Math.max(acknowledgeButtonWidth, refreshButtonWidth), saveButtonWidth);
        Dimension buttonSizeDimension  = new Dimension(buttonWidth, 23);
        setButtonDimension(refreshButton, buttonSizeDimension);
        setButtonDimension(acknowledgeButton, buttonSizeDimension);
        setButtonDimension(saveButton, buttonSizeDimension);
    }

    private static void setButtonDimension(JButton button, Dimension dimension) {
        button.setPreferredSize(dimension);
        button.setMaximumSize(dimension);
        button.setMinimumSize(dimension);
    }

    public JButton getDefaultButton() {
        return refreshButton;
    }

    /**
     * Any manual end-time edit switches periodic refresh off, because that mode would reset the
     * time to now on the next timer tick.
     */
    private void setDateFieldChangedManually() {
		if (refreshPeriodicallyCheckBox.isSelected()) {
			refreshPeriodicallyCheckBox.setSelected(false);
		}
	}

	/**
	 * Turning periodic refresh on jumps the end time to current virtual time in the normal colour.
	 * Turning it off colours the field as changed, to show that the end time is now fixed.
	 */
	private void refreshPeriodicallyCheckBoxStateChanged() {
		if (refreshPeriodicallyCheckBox.isSelected()) {
			dateField.setForeground(PredefinedColor.TABLE_CELL_FOREGROUND.getColor());
			dateField.setTime(VirtualTime.currentTimeMillis());
		} else {
			dateField.setForeground(PredefinedColor.TABLE_CELL_CHANGED_FOREGROUND.getColor());
		}
	}

	/**
	 * Runs on the acknowledgement thread. haltRefreshing blocks further acknowledge clicks while
	 * the rows are written and the environment's unacknowledged level is refreshed.
	 * refreshAcknowledged is raised at the end so the retrieval thread reloads even with periodic
	 * refresh off.
	 */
	private void acknowledgeLogMessages() {
		assert !EventQueue.isDispatchThread();
		if (environment.isRepairAndDefragRunning()) return;
		haltRefreshing = true;
		acknowledgeMessages(messageRowsToAcknowledge);
		environment.refreshUnacknowledgedLogLevel();
		haltRefreshing = false;
		refreshAcknowledged.set(true);
	}

	/**
	 * One retrieval pass on the worker thread. The criteria reference is copied once, so an edit
	 * on the event dispatch thread during the pass cannot mix two filter sets. The appender is
	 * flushed before the query runs against the log table. An invalid composed query shows its
	 * error instead of running.
	 */
	private void retrieveLogMessages() {
		assert !EventQueue.isDispatchThread();
		if (environment.isRepairAndDefragRunning()) return;
		haltRefreshing = true;
		final CriteriaSelections criteriaSelections = this.criteriaSelections;
		composeSql(criteriaSelections, criteriaSelections.maxRows);
		if (activeQuery.getLastError() == null) {
			LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
			assert appender != null;
			try {
				appender.flush();
				performQuery(criteriaSelections);
			} finally {
				haltRefreshing = false;
			}
		} else {
			//query is not valid
			JOptionPane.showMessageDialog(this, activeQuery.getLastError(), Messages.get("LogBrowserPanel.LogBrowser"), JOptionPane.INFORMATION_MESSAGE);
		}
		haltRefreshing = false;
	}

	/**
	 * The row limit is a separate argument so executeQuery can raise the SQL limit to 100000 while
	 * LogBrowserQueryResult still caps the shown rows at criteriaSelections.maxRows. The data
	 * source's supported timestamp period and its class are passed so the SQL matches that
	 * database.
	 */
	private void composeSql(CriteriaSelections criteriaSelections, int maxRows ) {
		ExtendedDataSource dataSource = environment.getDataSource().getLocal();
		activeQuery.setMaxRows(maxRows);

		activeQuery.composeSql(
				false,
				criteriaSelections.logLevel,
				criteriaSelections.externalCode,
				criteriaSelections.messageCode,
				criteriaSelections.taskRunId,
				criteriaSelections.dateTime,
				criteriaSelections.viewPeriodUnit,
				criteriaSelections.viewPeriodMultiplier,
				dataSource.getSupportedTimeStampPeriod(),
				dataSource instanceof FirebirdExtendedDataSource,
				showIconForUnacknowledgedWarnings
		);
	}

	/**
	 * Resets message and runs the statement with a wait cursor. Only a non-empty error message
	 * sets dirty here; on success, executeQuery has already set it after publishing queryResult. A
	 * null SQL leaves message empty and the table untouched.
	 */
	private void performQuery(CriteriaSelections criteriaSelections) {
		assert !ThreadUtils.isEventDispatchThread();
		message = "";
		if ((activeQuery != null) && (activeQuery.getSql() != null)) {
			try {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				message = performSQLstatement(criteriaSelections);
				if (!message.isEmpty()) dirty.set(true);
			} finally {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * Turns an SQLException into a user message: the exception text and SQL state, each wrapped at
	 * 100 characters. Other exceptions propagate up to the retrieval loop, which logs them and
	 * stops.
	 */
	private String performSQLstatement(CriteriaSelections criteriaSelections) {
		String errorMessage = "";
		try {
			executeQuery(criteriaSelections);
		} catch (SQLException ex) {
			errorMessage = TextUtils.wordWrap(ex.getMessage(), 100);
			String errorSQLstate = "";
			if (ex.getSQLState() != null) {
				errorSQLstate = TextUtils.wordWrap(ex.getSQLState(), 100);
			}
			errorMessage = Messages.get("LogBrowserPanel.2") + errorMessage + "\nSQLState:\n" + errorSQLstate;
			log.error(ex);
		}
		return errorMessage;
	}

	/**
	 * Runs on the event dispatch thread from the timer. On success, the first result creates the
	 * table model, with columns 6 and 7 hidden, and sets renderers and widths once. Later results
	 * only replace the rows. On failure, it clears the rows and shows the error.
	 */
	private void updateTable(boolean succeeded, String message) {
	    if (succeeded) {
			assert EventQueue.isDispatchThread();
			TableModel tableModel = table.getModel();
			LogBrowserTableModel dataModel;
			LogBrowserQueryResult queryResult = this.queryResult;
			if (tableModel instanceof LogBrowserTableModel) {
				dataModel = (LogBrowserTableModel) tableModel;
			} else {
				boolean[] columnVisibility = determineColumnVisibility(queryResult.getColumnNames().length);
				dataModel = new LogBrowserTableModel(
						queryResult.getNumCol(),
						queryResult.getColumnNames(),
						queryResult.getColumnClasses(),
						columnVisibility);
				table.setModel(dataModel);
				tableSetLayout();
				tableColumnsWidthSet();
			}
			dataModel.setRows(queryResult.getNumRow(), queryResult.getArray());
			// Widths are recomputed only when there are rows.
			if (table.getRowCount() > 0) {
				JTableUtils.autoSizeColumns(table);
				// The message column, model index 4, takes the width that the others leave in the
				// viewport. Example: a 1200 px viewport with other columns preferring 700 px
				// leaves 500 px for it.
				int size = table.getParent().getWidth();
				for (int i = 0; i < table.getColumnCount(); i++) {
					TableColumn column = table.getColumnModel().getColumn(i);
					if (column.getModelIndex() != 4) {
						size -= column.getPreferredWidth();
					}
				}
				table.getColumnModel().getColumn(
						table.convertColumnIndexToView(4)).setPreferredWidth(size);
				// From here on, dragging a column border only trades width with its right-hand
				// neighbour.
				table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
			}
			dataModel.fireTableDataChanged();

			if (lastSortedColumn != UNDEF_COL) {
				dataModel.sortByColumn(lastSortedColumn, lastIsAscent);
			}
		} else {
	        //exception from query is thrown
			haltRefreshing = true;
			if (table.getModel() instanceof LogBrowserTableModel) {
				LogBrowserTableModel dataModel = (LogBrowserTableModel) table.getModel();
				dataModel.removeRows();
				dataModel.fireTableDataChanged();
			}
			JOptionPane.showMessageDialog(this, Messages.get("LogBrowserPanel.3") + message, Messages.get("LogBrowserPanel.LogBrowser"), JOptionPane.INFORMATION_MESSAGE);
		}

		setCursor(Cursor.getDefaultCursor());
	}

    /**
     * Runs on the worker thread. Count queries find the shortest window, ending at the requested
     * end time, that holds at least the row limit. The window starts at 30 minutes and doubles
     * until it reaches the full view period. Example: for two days, 172,800,000 ms, the window
     * grows through 1.8e6, 3.6e6 and so on up to 1.152e8 ms, and is then capped at 1.728e8 ms. A
     * full period under 30 minutes is used at once.
     */
    private void executeQuery(CriteriaSelections criteriaSelections) throws SQLException {
		assert !ThreadUtils.isEventDispatchThread();
		final ExtendedDataSource dataSource = environment.getDataSource().getLocal();

		// widen the queried period stepwise until enough rows are found or the full period is covered
		List<Object> args = activeQuery.getSqlArgs();
		// Arguments 0 and 1 are the Timestamps for start and end of the full period. setParameters
		// replaces them with the current window.
		final long toLocalTime = ((Timestamp)args.get(1)).getTime();
		final long fullPeriod = toLocalTime-((Timestamp)args.get(0)).getTime();
		long period = 900000L;
		int count;
		do {
			period = Math.min(fullPeriod, period * 2L);
			final long countFromTime = toLocalTime - period;
			count = dataSource.getInt(activeQuery.getCountSql(), pstm -> setParameters(args, toLocalTime, countFromTime, (ExtendedPreparedStatement) pstm));
		} while(period < fullPeriod && count < activeQuery.getMaxRows());
		long fromLocalTime = toLocalTime - period;

		// The descriptors are fetched once and reused by every attempt below.
		FssDescriptors[] fssDescriptors = environment.getFssDescriptors();
		for(;;) {
			final long startTime = fromLocalTime;
			final LogBrowserQueryResult result = dataSource.getLocal().parse(
					activeQuery.getSql(),
					pstm -> {
						ExtendedPreparedStatement pst = (ExtendedPreparedStatement) pstm;
						pst.setMaxRows(activeQuery.getMaxRows());
						setParameters(args, toLocalTime, startTime, pst);
					},
					rs -> new LogBrowserQueryResult((ExtendedResultSet)rs, criteriaSelections.maxRows, false, environment, fssDescriptors)
			);

			// When the result dropped rows and fell short of the wanted count, the SQL row limit
			// is first raised to 100000 for the same window. After that, the window keeps doubling
			// until the full period is covered. Only the accepted result is published.
			if (result.isRowsFiltered() && result.getNumRow() < criteriaSelections.maxRows && activeQuery.getMaxRows() != 100000) {
				composeSql(criteriaSelections, 100000);
				continue;
			} else if (result.isRowsFiltered() && result.getNumRow() < criteriaSelections.maxRows && period != fullPeriod) {
				period = Math.min(fullPeriod, period * 2L);
				fromLocalTime = toLocalTime - period;
				continue;
			} else {		
				queryResult = result; //set only at the end to prevent race condition
				dirty.set(true);
				return;
			}
		} 
    }

	/**
	 * Binds the window to parameters 1 and 2, then shifts the remaining arguments by one position.
	 * Example: args of size 4 bind args[2] to parameter 3 and args[3] to parameter 4.
	 */
	private static void setParameters(List<Object> args, long toLocalTime, long fromLocalTime, ExtendedPreparedStatement pst) throws SQLException {
		pst.setTimestamp(1, fromLocalTime);
		pst.setTimestamp(2, toLocalTime);
		for (int i = 2; i < args.size(); i++) {
			pst.setObject(i + 1, args.get(i));
		}
	}

	/**
	 * Called once, when the model is created: icon renderer on view column 0, date renderer on
	 * column 1, and a sort-button header renderer for every column. The header listener is added
	 * together with it, so clicks are not handled twice.
	 */
	private void tableSetLayout() {
        TableColumnModel columnModel = table.getColumnModel();
        TableColumn tableColumn;
        IconTableCellRenderer iconRenderer = new IconTableCellRenderer();
		iconRenderer.setShowIconForUnacknowledgedWarnings(showIconForUnacknowledgedWarnings);
		tableColumn = columnModel.getColumn(0);
        tableColumn.setCellRenderer(iconRenderer);
        DateTableCellRenderer dateRenderer = new DateTableCellRenderer(dateFormat);
        tableColumn = columnModel.getColumn(1);
        tableColumn.setCellRenderer(dateRenderer);
        sortButtonRenderer = new DeprecatedSortButtonRenderer();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setHeaderRenderer(sortButtonRenderer);
        }
        JTableHeader header = table.getTableHeader();
        header.addMouseListener(new LogBrowserHeaderListener(header, sortButtonRenderer));
    }

	/**
	 * The last entry is a translated label. getCriteriaSelections maps it to
	 * LOGLEVEL_UNACKNOWLEDGED by a case-insensitive compare. WARN is selected to match the
	 * CriteriaSelections default.
	 */
	private void displayLogLevels() {
		logLevelComboBox.addItem(Level.INFO.toString());
		logLevelComboBox.addItem(Level.WARN.toString());
		logLevelComboBox.addItem(Level.ERROR.toString());
		logLevelComboBox.addItem(Level.FATAL.toString());
		logLevelComboBox.addItem(Messages.get("LogBrowserPanel.UnacknowledgeLevelName"));
		logLevelComboBox.setSelectedItem(Level.WARN.toString());
	}

	/**
	 * The end time moves in 15-second steps. A view period of 2 days matches the
	 * CriteriaSelections defaults, so the first snapshot describes what the fields show.
	 */
	private void initializeViewPeriod() {
		dateField.customize(dateFormat, SimpleEquidistantTimeStep.getInstance(15 * 1000L));
		dateField.setTime(VirtualTime.currentTimeMillis());
		initializeDateField();

		viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.MINUTE));
		viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.HOUR));
		viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.DAY));
		viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.WEEK));
		viewPeriodComboBox.setSelectedItem(new TimeUnitWrapper(TimeUnit.DAY));
		viewPeriodTextField.setValue(Integer.valueOf(2));
	}

	private void initListeners() {
		assert ThreadUtils.isEventDispatchThread();
		// Changing the level refreshes at once. The other edits below only update the snapshot,
		// and querying waits for Refresh, Enter or the next periodic pass.
		logLevelComboBox.addActionListener(e -> {
			userEditListener();
			refreshButtonPressed.set(true);
			ThreadUtils.interrupt(retrieveLogMessagesThread);
		});
		dateField.addChangeListener(e -> userEditListener());
		viewPeriodComboBox.addActionListener(e -> userEditListener());
		viewPeriodTextField.addChangeListener(e -> userEditListener());
		maxRowsTextField.addChangeListener(e -> userEditListener());
		externalCodeTextField.addActionListener(e -> userEditListener());
		messageCodeTextField.addActionListener(e -> userEditListener());
		taskRunIdTextField.addActionListener(e -> userEditListener());
		dateField.addKeyListener(new KeyPressedAdapter(e -> addEnterKeyListener((KeyEvent) e)));
		externalCodeTextField.addKeyListener(new KeyPressedAdapter(e -> addEnterKeyListener((KeyEvent) e)));
		messageCodeTextField.addKeyListener(new KeyPressedAdapter(e -> addEnterKeyListener((KeyEvent) e)));
		maxRowsTextField.addKeyListener(new KeyPressedAdapter(e -> addEnterKeyListener((KeyEvent) e)));
		viewPeriodTextField.addKeyListener(new KeyPressedAdapter(e -> addEnterKeyListener((KeyEvent) e)));
		taskRunIdTextField.addKeyListener(new KeyPressedAdapter(e -> addEnterKeyListener((KeyEvent) e)));
	}

	/**
	 * Enter in any filter field acts like the Refresh button, but without re-reading the criteria
	 * itself; the edit listeners have already done that.
	 */
	private void addEnterKeyListener(KeyEvent e) {
		int keyCode = e.getKeyCode();
		if (keyCode != KeyEvent.VK_ENTER) {
			return;
		}
		refreshButtonPressed.set(true);
		ThreadUtils.interrupt(retrieveLogMessagesThread);
	}

	/**
	 * Stamping lastUpdateTime with the edit time counts as a refresh in refreshNeeded's local and
	 * 30-second remote checks. This postpones automatic passes, so a half-typed filter is not
	 * queried immediately.
	 */
	private void userEditListener() {
		assert ThreadUtils.isEventDispatchThread();
		if (disableEvents.isSet()) {
			return;
		}
		lastUpdateTime = System.currentTimeMillis();
		getCriteriaSelections();
	}

	/**
	 * Reads every filter widget into a new snapshot and publishes it with one volatile write.
	 * Widgets with nothing selected keep the CriteriaSelections defaults. Text filters are
	 * trimmed, so whitespace-only input becomes an empty filter.
	 */
	private void getCriteriaSelections() {
		assert ThreadUtils.isEventDispatchThread();
		CriteriaSelections criteriaSelections = new CriteriaSelections();
		if (logLevelComboBox.getSelectedItem() != null) {
			criteriaSelections.logLevel = logLevelComboBox.getSelectedItem().toString(); //selected level
			if (criteriaSelections.logLevel.compareToIgnoreCase(Messages.get("LogBrowserPanel.UnacknowledgeLevelName")) == 0) {
				criteriaSelections.logLevel = LogBrowserSimpleQuery.LOGLEVEL_UNACKNOWLEDGED;
			}
		}
		criteriaSelections.dateTime = dateField.getTime();
		if (viewPeriodComboBox.getSelectedItem() != null) {
			criteriaSelections.viewPeriodUnit = ((TimeUnitWrapper)viewPeriodComboBox.getSelectedItem()).getTimeUnit().toString();
		}
		criteriaSelections.viewPeriodMultiplier = viewPeriodTextField.getIntNumber();
		criteriaSelections.maxRows = maxRowsTextField.getIntNumber();
		criteriaSelections.externalCode = externalCodeTextField.getText().trim();
		criteriaSelections.messageCode = messageCodeTextField.getText().trim();
		criteriaSelections.taskRunId = taskRunIdTextField.getText().trim();
		this.criteriaSelections = criteriaSelections;
	}

	/**
	 * Fixed widths for the first six columns, then model indexes reset to their positions. The
	 * last two view columns finally get 50 and 60 px, overriding whatever width those positions
	 * received above.
	 */
	private void tableColumnsWidthSet() {
        TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn( 0 ).setPreferredWidth(  80);
        columnModel.getColumn( 1 ).setPreferredWidth( 150);
        columnModel.getColumn( 2 ).setPreferredWidth( 100);
        columnModel.getColumn( 3 ).setPreferredWidth( 200);
		columnModel.getColumn( 4 ).setPreferredWidth( 400);
		columnModel.getColumn( 5 ).setPreferredWidth( 120);
		for (int col = 0; col < table.getColumnCount(); col++) {
			table.getColumnModel().getColumn(col).setModelIndex(col);
		}
		columnModel.getColumn( table.getColumnCount() - 2  ).setPreferredWidth(  50);
		columnModel.getColumn( table.getColumnCount() - 1  ).setPreferredWidth(  60);
	}

	// columns 6 and 7 are hidden
	private static boolean[] determineColumnVisibility(int length) {
		// Example: length 9 gives true for 0 to 5 and 8, false for 6 and 7.
		boolean[] columnVisibility = new boolean[length];
		for (int i = 0; i < length; i++) {
			columnVisibility[i] = i != 6 && i != 7;
		}
		return columnVisibility;
	}

	/**
	 * Writes the selected rows to a file chosen by the user, with haltRefreshing raised meanwhile.
	 * A null file means the dialog was cancelled. An IOException is only logged, and
	 * haltRefreshing is cleared in every case.
	 */
	public void saveMessages() {
		haltRefreshing = true;
		File file = LogBrowserUtil.getFile(this, "logMessages");
		if (file == null) {
			haltRefreshing = false;
			return;
		}
		// A .csv name joins each row's fields with commas. Any other extension puts each field on
		// its own line, with rows also separated by newlines.
		String text = FileUtils.getFileExt(file).equalsIgnoreCase("csv") ? getMessages(',') : getMessages('\n');
		try {
			if (file.exists()) file.delete();
			FileUtils.writeText(file, text);
		} catch (IOException e) {
			log.warn("Cannot save messages to the file " + file.getAbsolutePath());
		}
		haltRefreshing = false;
	}

	/**
	 * Opens the log file behind the first selected row. With a value in column 7, the FSS that
	 * wrote it is resolved and its file is opened near the entry's time. Without one, every MC
	 * descriptor whose log task run id equals the row's id gets its file shown. Rows without a
	 * task run id do nothing.
	 */
	public void showLogFile() {

		String taskRunId;
		int selectedRow;

		int[] selectedRows = table.getSelectedRows();
		if (selectedRows.length < 1) {
			return;
		}

		selectedRow = selectedRows[0];

		taskRunId = (String)table.getValueAt(selectedRow, 5);
		if (taskRunId == null) {
			return;
		}

		String fssId = (String)table.getValueAt(selectedRow, 7);
		if (fssId != null) {
			FssDescriptor fssDescriptor = getFssDescriptor(taskRunId, fssId);

			if(fssDescriptor == null) {
				return;
			}

			FssStatusTable fssStatusTable = new FssStatusTable(environment.getDataSource());
			FssStatus fssStatus = (FssStatus) ExceptionUtils.uncheck((Supplier) () -> fssStatusTable.getStatus(fssDescriptor));

			Date logTime = (Date)table.getValueAt(selectedRow, 1);
			// A missing log time falls back to Long.MAX_VALUE.
			long time = logTime != null ? logTime.getTime() : Long.MAX_VALUE;

			ShowLogFileUtils.showLogFile(
				this,
				environment.getDataSource(),
				fssDescriptor.toString(),
				fssDescriptor.getLogFile(),
				fssDescriptor.getLogTaskRunId(),
				fssStatus.isDown(),
				time
			);
		} else {
			for (McDescriptor mcDescriptor : environment.getMcDescriptors()) {
				if (mcDescriptor.getLogTaskRunId().equals(taskRunId)) {
					ObsoleteMcStatus mcStatus = (ObsoleteMcStatus) ExceptionUtils.uncheck((Supplier) () -> new MasterControllersTable(environment.getDataSource().getLocal()).getMcStatus(mcDescriptor));
					ShowLogFileUtils.showLogFile(
						this,
						environment.getDataSource(),
						mcDescriptor.toString(),
						"log#.txt",
						mcDescriptor.getLogTaskRunId(),
						!mcStatus.isAlive(),
						Long.MAX_VALUE
					);
				}
			}
		}
	}

	/**
	 * Looks up the FSS first by the log task run id in every group. If none matches, it falls back
	 * to the MC of the run's system activity and the FSS with the numeric id from the row. An
	 * unparsable id becomes -1. Returns null when either step finds nothing.
	 */
	private FssDescriptor getFssDescriptor(final String taskRunId, String fssId) {
		FssDescriptors[] fssDescriptors = environment.getFssDescriptors();
		for (FssDescriptors grp : fssDescriptors) {
			FssDescriptor fssDescriptor = grp.getByLogTaskRunId(taskRunId);
			if (fssDescriptor != null) {
				return fssDescriptor;
			}
		}

		SystemActivityDescriptor sad = environment.getDataStore().getRuns().getSystemActivityDescriptors().get(TaskRunIdDecorationUtils.getTaskRunId(taskRunId));
		if(sad == null) {
			return null;
		}
		final String mcId = sad.getMcId();

		for (FssDescriptors grp : fssDescriptors) {
			FssDescriptor fssDescriptor = grp.getById(TextUtils.tryParseLong(fssId, -1L));
			if(fssDescriptor == null) {
				continue;
			}
			if(fssDescriptor.getGroup().getMc().getId().equals(mcId)) {
				return fssDescriptor;
			}
		}
		return null;
	}

	/**
	 * Popup-menu variant of the acknowledge button. It queues the selected unacknowledged rows for
	 * the acknowledgement thread but does not check haltRefreshing.
	 */
	public void acknowledgeMessages() {
		messageRowsToAcknowledge = LogBrowserUtil.getUnacknowledgedMessageRowNumbers(table, 6, false);
		acknowledge.set(true);
	}

	 public void setHaltRefreshing(boolean halt) {
		haltRefreshing = halt;
    }

	public void setFilterChanged() {
	}

	/**
	 * Save needs any selection. Acknowledge needs at least one selected unacknowledged row, judged
	 * from column 6. The loop walks from the lowest to the highest selected index and checks
	 * isSelectedIndex, so gaps in a multi-range selection are skipped.
	 */
	private void tabelSelectionChanged(ListSelectionEvent e) {
		LogBrowserTableModel dataModel = (LogBrowserTableModel) table.getModel();
		ListSelectionModel slm = (ListSelectionModel) e.getSource();
		int minRow, maxRow;
		if (slm.isSelectionEmpty()) {
			//no rows are selected
			anyUnacknowledgedRowsSelected = false;
			acknowledgeButton.setEnabled(false);
			saveButton.setEnabled(false);
		} else {
			//at least one of the rows is selected
			saveButton.setEnabled(true);
			minRow = slm.getMinSelectionIndex();
			maxRow = slm.getMaxSelectionIndex();
			anyUnacknowledgedRowsSelected = false;

			for (int row = minRow; row <= maxRow; row++) {
				if (slm.isSelectedIndex(row) && LogBrowserUtil.isUnacknowledgedMessage(row, 6, dataModel, false)) {
					anyUnacknowledgedRowsSelected = true;
				}
			}

			if (anyUnacknowledgedRowsSelected) {
				acknowledgeButton.setEnabled(true);
			} else {
				acknowledgeButton.setEnabled(false);
			}
		}
	}

	 /**
	  * Builds one text line per selected row, in selection order, with the five fields level,
	  * time, event type, text and task run. Newlines inside a field are replaced by spaces, so one
	  * record cannot spill into the next line. The fields are then joined with the delimiter,
	  * using a double quote as the quote character.
	  */
	 private String getMessages(final char delimiter) {
        int[] rows  = table.getSelectedRows();
		StringBuffer builder = new StringBuffer(1000);
		int lastRow = rows.length - 1;
		for (int i = 0; i < rows.length; i++) {
			RowContent content = getRowContent(rows[i]);
			String[] parts = {
					content.msgLevel,
					content.msgTime,
					content.msgEventType,
					content.msgText,
					content.msgTaskRun
			};
			builder.append(TextUtils.join(Clasz.strings.newArrayFromMapped(parts, s -> s.replace('\n', ' ')), delimiter, '"'));
			if (i < lastRow) {
				builder.append('\n');
			}
		}
		return builder.toString();
	}

	/**
	 * Walks view columns but switches on each column's model index, so a reordered table still
	 * fills the right fields. Null cells keep the empty-string default.
	 */
	private RowContent getRowContent(int row) {
		RowContent content = new RowContent();
		Object value;
		for (int col = 0; col < table.getColumnCount(); col++) {
			int modelIndex = table.getColumnModel().getColumn(col).getModelIndex();
			if (modelIndex >= 5)
				continue; //only the first five model columns are exported
			value = table.getValueAt(row, col);
			if (value == null) continue;
			switch (modelIndex) {
				case 1:
					content.msgTime = dateFormat.format(value);
					break;
				case 2:
					content.msgEventType = String.valueOf(value);
					break;
				case 0:
					content.msgLevel = String.valueOf(value);
					break;
				case 3:
					content.msgText = String.valueOf(value);
					break;
				case 4:
					content.msgTaskRun = String.valueOf(value);
					break;
			}
		}
		return content;
	}

    /**
     * Double-clicking the icon column, model index 0, queues that single row for acknowledgement.
     * Double-clicking elsewhere opens the details dialog. A single click with rows selected
     * enables the popup menu, and its acknowledge item only when an unacknowledged row is
     * selected.
     */
    private void table_mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            //double mouse click
            int row = table.rowAtPoint(e.getPoint());
            int col = table.columnAtPoint(e.getPoint());

            if (table.getColumnModel().getColumn(col).getModelIndex() == 0) {
				if (haltRefreshing) return;
				//single row acknowledgment
				messageRowsToAcknowledge = new int[1];
				messageRowsToAcknowledge[0] = row;
				acknowledge.set(true);
            } else {
                //show log message details
				showMessageDetails(row);
            }
        } else {
            if (table.getSelectedRowCount() > 0) {
                //enable acknowledge and message details menu item
				tablePopupMenu.setEnabled(true);
				tablePopupMenu.setAcknowledgeMenuItemEnabled(anyUnacknowledgedRowsSelected);
            }
        }
    }

	/**
	 * Popup entry point; shows details for the first selected row only, and does nothing without a
	 * selection.
	 */
	public void showMessageDetails() {
    	int[] selectedRows = table.getSelectedRows();
    	if (selectedRows.length < 1) return;
		showMessageDetails(selectedRows[0]);
	}

	/**
	 * Picks the FewsInfoDialog constructor that matches the owner type: JFrame, JDialog or another
	 * Window. The dialog is modal, so this call waits until the user closes it.
	 */
	private void showMessageDetails(int row) {
		RowContent content = getRowContent(row);
		String message2send = content.msgLevel + "\n" +  content.msgTime + "\n" + content.msgEventType + "\n" + content.msgText + "\n" + content.msgTaskRun;
		FewsInfoDialog dlg;
		if (owner instanceof JFrame) {
			dlg = new FewsInfoDialog((JFrame)owner, Messages.get("LogBrowserPanel.Logging") + Messages.get("LogBrowserPanel.MessageDetails"), true);
		} else if (owner instanceof JDialog) {
			dlg = new FewsInfoDialog((JDialog) owner, Messages.get("LogBrowserPanel.Logging") + Messages.get("LogBrowserPanel.MessageDetails"), true);
		} else {
			dlg = new FewsInfoDialog(owner, Messages.get("LogBrowserPanel.Logging") + Messages.get("LogBrowserPanel.MessageDetails"), true);
		}
		dlg.setInfoLabel(Messages.get("LogBrowserPanel.Level") + content.msgLevel + 	Messages.get("LogBrowserPanel.CreationTime") +	content.msgTime + Messages.get("LogBrowserPanel.EventType") + content.msgEventType);
		dlg.setInfoText(message2send);
		dlg.showDialog();
	}

    /**
     * Converts the row numbers to keys, acknowledges them through the appender's log table in
     * groups sharing a decorated task run id, and writes one audit message listing every key.
     * anyLogEventAcknowledged makes close refresh the environment's unacknowledged level. Any
     * exception is shown to the user and logged instead of propagating to the worker loop.
     */
    private void acknowledgeMessages(int[] show) {
		LogEntry.Key[] groups = getKeys(show);

		try {
			LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
			assert appender != null;
			StringBuffer acknowledgedLogs = new StringBuffer("");
			LogEntry.Key.clasz.groupBy(groups, LogEntry.Key::getDecoratedTaskRunId, keys -> {
				appender.getLogTable().acknowledge(keys);
				for (int i = 0; i < keys.length; i++) {
					if (!acknowledgedLogs.toString().isEmpty()) acknowledgedLogs.append(", ");
					LogEntry.Key key = keys[i];
					acknowledgedLogs.append("logEntryId: '" + key.getId() + "' - taskRunId: '" + key.getDecoratedTaskRunId() + "'");
				}
			});
			anyLogEventAcknowledged = true;
			AuditLoggingUtils.logAuditMessage(environment, "SYSLOG.OC.AcknowledgeLog", AuditLoggingUtils.getEventCodeLogMessage("Acknowledged logs: " + acknowledgedLogs));
			((LogBrowserTableModel) table.getModel()).fireTableDataChanged();
		} catch (Exception ex) {
		    String errorMessage = ExceptionUtils.getMessage(ex);
			errorMessage = TextUtils.wordWrap(errorMessage, 100);
            JOptionPane.showMessageDialog(this, Messages.get("LogBrowserPanel.4") + errorMessage, Messages.get("LogBrowserPanel.LogBrowser"), JOptionPane.INFORMATION_MESSAGE);
            log.error(ex);
		}
    }

    /**
     * Turns view rows into log entry keys. Each row is mapped to its model row, because the model
     * may be sorted. The internal id is read from model column 7 and the task run id from column
     * 5. Example: rows {3, -1, 5} give two keys, and the array is trimmed to length 2.
     */
    private LogEntry.Key[] getKeys(int[] show) {
		LogBrowserTableModel dataModel = (LogBrowserTableModel)table.getModel();
		LogEntry.Key[] keys = LogEntry.Key.clasz.newArray(show.length);

		int keysIndex = 0;

		for (int showIndex = 0; showIndex < show.length; showIndex++) {
			int row = show[showIndex];
			if (row == UNDEF_ROW)
				continue; //no row is selected on mouse click
			int modelRow = dataModel.getRowIndex(row);
			int internalId = (Integer) dataModel.getValueAtRowIndex(modelRow, 7);
			String taskRunId = (String) dataModel.getValueAtRowIndex(modelRow, 5);
			keys[keysIndex++] = new LogEntry.Key(taskRunId, internalId);
		}
		return LogEntry.Key.clasz.resizeArray(keys, keysIndex);
	}

	/**
	 * Runs once. It ends both loops, stops both threads and the timer, and refreshes the
	 * environment's unacknowledged level if anything was acknowledged during the panel's life.
	 */
	public void close() {
		if (panelClosing) return;
		panelClosing = true;
		alive = false;
		haltRefreshing = true;
		ThreadUtils.stop(new Thread[]{retrieveLogMessagesThread, acknowledgedLogMessagesThread});
		updateGuiTimer.stop();
		if (anyLogEventAcknowledged) {
			anyLogEventAcknowledged = false;
			environment.refreshUnacknowledgedLogLevel();
		}
	}

	/**
	 * Text of one row for export and details. Fields default to empty strings, so null cells come
	 * out as empty values rather than the word null.
	 */
	private static class RowContent {
		String msgLevel = "";
		String msgTime = "";
		String msgEventType = "";
		String msgText = "";
		String msgTaskRun = "";
	}

	/**
	 * One snapshot of the filter widgets. The defaults of 250 rows, 2 days and WARN match what
	 * jbInitQueryPanel, displayLogLevels and initializeViewPeriod show initially.
	 */
	private static class CriteriaSelections {
		int maxRows = 250;
		int viewPeriodMultiplier = 2;
		long dateTime = 0;
		String logLevel = "WARN";
		String viewPeriodUnit = TimeUnit.DAY.getLocaleName();
		String externalCode = "";
		String messageCode = "";
		String taskRunId = "";
	}

	/**
	 * Sorts the model when a header is clicked. The pressed look lasts only during the sort, while
	 * the selected column stays marked.
	 */
	private class LogBrowserHeaderListener extends MouseAdapter {
		private final JTableHeader header;
		private final DeprecatedSortButtonRenderer renderer;

		private LogBrowserHeaderListener(JTableHeader header, DeprecatedSortButtonRenderer renderer) {
			this.header = header;
			this.renderer = renderer;
		}

		public void mouseClicked(MouseEvent event) {
			int col = header.columnAtPoint(event.getPoint());
			// viewIndex receives the model index, which is what sortByColumn and lastSortedColumn
			// expect.
			int viewIndex = header.getTable().convertColumnIndexToModel(col);
			renderer.setPressedColumn(col);
			renderer.setSelectedColumn(col);
			header.repaint();
			// The renderer toggles each column's state; state 1 is treated as ascending. The
			// choice is remembered so updateTable can reapply it after a refresh.
			boolean isAscent = (1 == renderer.getState(col));

			lastSortedColumn = viewIndex;
			lastIsAscent = isAscent;

			((LogBrowserTableModel) header.getTable().getModel()).sortByColumn(viewIndex, isAscent);
			renderer.setPressedColumn(UNDEF_COL);
			header.repaint();

		}
	}

	/**
	 * Read by composeSql on every retrieval and by tableSetLayout when the table model is first
	 * created.
	 */
	public void setShowIconForUnacknowledgedWarnings(boolean showIconForUnacknowledgedWarnings) {
		this.showIconForUnacknowledgedWarnings = showIconForUnacknowledgedWarnings;
	}

	/**
	 * Filters the log to one task run at INFO level and requests an immediate query. The fields
	 * are changed inside disableEvents, so userEditListener ignores them. The snapshot is then
	 * rebuilt explicitly, and the interrupt wakes the retrieval thread. TaskRunDescriptor.NONE is
	 * ignored.
	 */
	void setTaskRunDescriptor(TaskRunDescriptor descriptor) {
		if (descriptor == TaskRunDescriptor.NONE) return;
		disableEvents.runOn(() -> {
			logLevelComboBox.setSelectedItem(Level.INFO.toString());
			taskRunIdTextField.setText(descriptor.getId());
		});
		// refresh
		getCriteriaSelections();
		refreshButtonPressed.set(true);
		ThreadUtils.interrupt(retrieveLogMessagesThread);
	}
}
