/*
 * Shows manual log entries from the database in a sortable table and lets the user add new entries
 * and save selected rows. A background thread polls every 100 ms and decides whether to query: it
 * checks the criteria read from the widgets, whether the local log table has changed, and an
 * expiry or sync signal. The results go into the volatile queryResult field and the dirty flag is
 * raised. A 100 ms Swing timer then moves that result, or any SQL error message, into the table on
 * the event thread. run or initialize must be called after construction, because they set the
 * environment and start both the thread and the timer.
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
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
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
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.swing.DeprecatedSortButtonRenderer;
import nl.ixvodex.util.swing.KeyTypedAdapter;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.ComboFindAction;
import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class BulletinBoardPanel extends JPanel implements FewsExplorerPlugin
{
	/**
	 * Also receives the manual entries written by logMessage.
	 */
	static final Logger log = LogManager.getLogger();
	/**
	 * Sentinel for lastSortedColumn meaning the user has not sorted yet, so updateTable applies no
	 * sort.
	 */
	private static final int UNDEF_COL = -1;

	/**
	 * Null until initialize; the worker thread is only started after it is set.
	 */
	private FewsEnvironment environment = null;
	/**
	 * Volatile because close clears it on the event thread while the worker loop reads it.
	 */
	private volatile boolean alive = true;
	/**
	 * True while a query, a save or an open popup menu is in progress; the refresh button and the
	 * dialog listener then leave lastUpdateTime alone.
	 */
	private boolean haltRefreshing = false;
	/**
	 * Raised by the worker after queryResult is filled and cleared by the GUI timer just before the
	 * table shows it.
	 */
	private volatile boolean dirty = false;

	/**
	 * Long.MIN_VALUE means "never retrieved or reload forced": with it the worker queries even
	 * when periodic refresh is off, and logTableIsUpdated is false.
	 */
	private long lastUpdateTime = Long.MIN_VALUE;

	/**
	 * Written by the worker in executeQuery before dirty is raised, and read on the event thread
	 * in updateTable.
	 */
	private volatile QueryResult queryResult = null;
	/**
	 * Empty string means no pending error; the worker stores performQuery's result here and the
	 * GUI timer consumes it.
	 */
	private volatile String sqlErrorMessage = "";

	/**
	 * Polling thread; initialize starts it and close stops it.
	 */
	private final Thread retrieveLogMessagesThread = ThreadUtils.newThread(this::retrieveLogMessagesRunnable, "_retrieveBulletinBoardPanelPlusMessages");
	/**
	 * Fires every 100 ms on the event dispatch thread.
	 */
	private final Timer updateGuiTimer = new Timer(100, this::updateGuiActionListener);

	private final JPanel contentPanel = new JPanel();
	private final JTable table = new JTable();
	private final JButton refreshButton = new JButton();
	private final JButton addButton = new JButton();
	private final JButton saveButton = new JButton();
	private final DateField dateField = new DateField();
	private final JComboBox viewPeriodComboBox = new JComboBox();
	/**
	 * Created in jbInitQueryPanel, so null only during construction.
	 */
	private NumberField viewPeriodTextField = null;
	private NumberField maxRowsTextField = null;
	private final JTextField messageCodeTextField = new JTextField();
	private final JComboBox logLevelComboBox = new JComboBox();
	private final JPopupMenu tabelPopupMenu = new JPopupMenu();
	private final JMenuItem tablePopupMenuItemSave = new JMenuItem();
	private final JCheckBox refreshPeriodicallyCheckBox = new JCheckBox();

	/**
	 * Created once the first table model is installed and shared with the header listener so sort
	 * arrows and sorting stay in step.
	 */
	private DeprecatedSortButtonRenderer sortButtonRenderer = null;

	/**
	 * Taken from the environment in initialize; used by the date field, the creation-time renderer
	 * and the export text.
	 */
	private FastDateFormat dateFormat = null;

	/**
	 * Display name prefixed onto every manual message written by logMessage.
	 */
	String userID = "unknown";

	/**
	 * Query builder whose SQL and arguments are recomposed from the current criteria before each
	 * retrieval.
	 */
	private LogBrowserSimpleQuery actieveQuery = null;

	/**
	 * Mutated in place by getCriteriaSelections on each worker pass and in initialize.
	 */
	CriteriaSelections criteriaSelections = new CriteriaSelections();
	/**
	 * Snapshot of the criteria used by the last retrieval, compared against criteriaSelections to
	 * detect user edits.
	 */
	private CriteriaSelections lastCriteriaSelections = new CriteriaSelections();
	/**
	 * Model index and direction of the user's last header click, reapplied after every data
	 * refresh.
	 */
	private int lastSortedColumn = UNDEF_COL;
	private boolean lastIsAscent = false;

	/**
	 * Makes close run only once, whether reached through dispose or directly.
	 */
	private boolean panelIsClosing = false;

	/**
	 * Non-null while the add-entry dialog is open; cleared when the dialog sends a command other
	 * than apply.
	 */
	private LogEntriesCreationDialog logEntriesCreationDialog = null;

	/**
	 * For embedded local sessions the worker treats a true value as the signal to query, and
	 * getAndSet clears it in the same step so each signal triggers one retrieval.
	 */
	private final AtomicBoolean synchEventFinished = new AtomicBoolean(false);

	/**
	 * Worker loop. Each 100 ms pass skips when the panel is hidden, when repair/defrag runs, or
	 * when periodic refresh is off after a first load. Otherwise it retrieves if the criteria
	 * changed, if the log table saw a newer local update, or if the expiry condition holds.
	 */
	private void retrieveLogMessagesRunnable()
	{
		while(alive)
			try
			{
				ThreadUtils.sleep(100L);
				if(!isShowing()
						|| environment.isRepairAndDefragRunning()
						|| (!refreshPeriodicallyCheckBox.isSelected() && lastUpdateTime != Long.MIN_VALUE))
					continue;
				getCriteriaSelections();

				final boolean criteriaSelectionChanged = !lastCriteriaSelections.equals(criteriaSelections);

				// Flushing first makes the appender's elapsed-time figure include entries still
				// buffered.
				final LogEntriesTableLogAppender logAppender = (LogEntriesTableLogAppender) LogUtils.getAppender(LogEntriesTableLogAppender.class);
				assert logAppender != null;
				logAppender.flush();
				// Reconstructs the time of the last local log update as now minus elapsed; true
				// means that update is not newer than the last retrieval. Example: lastUpdateTime
				// 10000, now 12000, elapsed 500 gives 11500 > 10000, so false and a query follows.
				final boolean logTableIsUpdated = System.currentTimeMillis() -
						logAppender.getLogTable().getSinceLocalUpdateElapsedTime().toMillis() <= lastUpdateTime &&
						lastUpdateTime != Long.MIN_VALUE;

				// A session counts as remote when the database is not embedded, or when a
				// stand-alone client has a non-zero VJDBC port.
				final boolean isRemoteDbClientSession = !environment.getDataSource().isEmbedded() ||
						environment.getClientType().isStandAlone() && environment.getVJDBCPort(false) != 0;
				// The refresh interval drops to 5 s when water coach time is set, otherwise it is
				// 30 s.
				final long maxUpdateTime = VirtualTime.isWaterCoachTimeSet() ? 5000L : 30000L;
				// Remote sessions expire on wall-clock age, e.g. lastUpdateTime 1000 and now 32000
				// gives 31000 > 30000; local sessions instead consume the sync flag.
				final boolean updateTimeExpired = isRemoteDbClientSession ?
						(System.currentTimeMillis() - lastUpdateTime) > maxUpdateTime :
						synchEventFinished.getAndSet(false);

				if(criteriaSelectionChanged || !logTableIsUpdated || updateTimeExpired)
				{
					retrieveLogMessages();
					// Stamped after the query so the next logTableIsUpdated check compares against
					// the moment the data was fetched.
					lastUpdateTime = System.currentTimeMillis();
					// Copies the values rather than the reference, since criteriaSelections keeps
					// being mutated.
					storeLastCriteriaSelections();
				}
			}
			catch(Interruption i)
			{
				if(!alive)
					return;
			}
			catch(Exception e)
			{
				log.error(e);
				return;
			}
	}

	/**
	 * Event-thread half of the hand-off. It copies and clears the error and the dirty flag before
	 * updating, so each result or error is shown once. When periodic refresh is on it also moves
	 * the end time to the current virtual time, so the next query window ends now.
	 */
	private void updateGuiActionListener(ActionEvent ignored)
	{
		if(!isShowing())
			return;
		if(dirty || !sqlErrorMessage.isEmpty())
		{
			final String errorMessage = sqlErrorMessage;
			sqlErrorMessage = "";
			dirty = false;
			// An empty error means success, so the table shows queryResult; otherwise it shows the
			// error dialog.
			updateTable(errorMessage.isEmpty(), errorMessage);
		}
		if(refreshPeriodicallyCheckBox.isSelected())
			dateField.setTime(VirtualTime.currentTimeMillis());
	}

	/**
	 * Optional parameters are space-separated level names that replace the level choices, with the
	 * first one selected. Example: "WARN INFO" gives the items WARN, INFO with WARN selected.
	 * Empty tokens from repeated spaces are skipped.
	 */
	public void run(FewsEnvironment environment, String parameters)
	{
		initialize(environment);

		if(parameters != null)
		{
			String[] levels = TextUtils.split(parameters, ' ');
			List<Level> logLevels = new ArrayList<Level>();
			for(String levelstr : levels)
				if(levelstr.length() != 0)
				{
					// log4j's toLevel(String) maps an unrecognised name to DEBUG rather than
					// returning null.
					Level level = Level.toLevel(levelstr);
					if(level != null)
						logLevels.add(level);
				}
			if(logLevels.size() > 0)
				displayLogLevels(logLevels.toArray(new Level[logLevels.size()]), logLevels.get(0));
		}

	}

	public boolean isAlive()
	{
		return alive;
	}

	public void toFront()
	{
		setVisible(true);
	}

	/**
	 * Clears alive before close so the worker loop exits even if close returns early.
	 */
	public void dispose()
	{
		alive = false;
		close();
	}

	/**
	 * Runs after any dialog action and, unless a refresh is in progress, forces a reload so the
	 * new entry appears.
	 */
	private void insertLogEntriesActionListener(ActionEvent event)
	{
		logEntriesCreationDialogActionPerformed(event);
		if(haltRefreshing)
			return;
		lastUpdateTime = Long.MIN_VALUE;
	}


	public BulletinBoardPanel() { this(null); }

	/**
	 * A checked exception during widget setup is rethrown unchecked, so construction fails
	 * outright.
	 */
	public BulletinBoardPanel(JFrame frame)
	{
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds widgets only; no database access happens until initialize.
	 */
	void jbInit() throws Exception
	{
		this.setLayout(new BorderLayout());

		contentPanel.setPreferredSize(new Dimension(900, 600));
		contentPanel.setLayout(new BorderLayout());

		jbInitTablePanel();
		jbInitQueryPanel();
		this.add(contentPanel);
	}

	/**
	 * Any manual edit of the end time (typing, or clicking the calendar or spinner) switches off
	 * periodic refresh so the timer stops overwriting the user's choice. The code takes component
	 * 0 as the calendar and component 1 as the spinner.
	 */
	private void initializeDateField()
	{
		JFormattedTextField textField =	DateField.getTextField(dateField);
		if(textField != null)
			textField.addKeyListener(new KeyTypedAdapter(event -> setDateFieldChangedManually()));

		Component calendar = dateField.getComponent(0);
		Component spinner = dateField.getComponent(1);
		calendar.addMouseListener(new MouseClickedAdapter(event -> setDateFieldChangedManually()));
		spinner.addMouseListener(new MouseClickedAdapter(event -> setDateFieldChangedManually()));
	}

	/**
	 * Wires the table: data tips, double- and right-click handling, incremental search, and a
	 * selection listener that controls the save button.
	 */
	private void jbInitTablePanel()
	{
		DataTipManager.get().register(table);
		table.addMouseListener(new MouseClickedAdapter(event -> table_mouseClicked((MouseEvent) event)));
		table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		ListSelectionModel rowSM = table.getSelectionModel();
		rowSM.addListSelectionListener(this::tabelSelectionChanged);
		table.setSelectionModel(rowSM);

		MnemonicUtils.setTextAndMnemonic(tablePopupMenuItemSave, Messages.get("LogBrowserPanel.SavePopupMenu"));
		tablePopupMenuItemSave.addActionListener(event -> saveMessagesActionPerformed());

		// Refreshing is halted while the popup is open; cancelling resumes it, while choosing Save
		// resumes it at the end of the save.
		tabelPopupMenu.addPopupMenuListener(new PopupMenuListener()
		{
			public void popupMenuCanceled(PopupMenuEvent event) { BulletinBoardPanel.this.tabelPopupMenuPopupMenuCanceled(); }
			public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {}
			public void popupMenuWillBecomeVisible(PopupMenuEvent event) { BulletinBoardPanel.this.tabelPopupMenuPopupMenuWillBecomeVisible(); }
		});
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
	 * The time and options panels use absolute bounds with a null layout; the query panel puts
	 * them west and center with the buttons east.
	 */
	private void jbInitQueryPanel()
	{
		JPanel queryPanel = new JPanel(new BorderLayout());
		queryPanel.setMinimumSize(new Dimension(100, 125));
		queryPanel.setPreferredSize(new Dimension(100, 125));

		dateField.setMinimumSize(new Dimension(121, 20));
		dateField.setPreferredSize(new Dimension(210, 20));
		dateField.setBounds(new Rectangle(180, 22, 200, 20));

		viewPeriodComboBox.setMinimumSize(new Dimension(121, 20));
		viewPeriodComboBox.setPreferredSize(new Dimension(125, 20));
		viewPeriodComboBox.setBounds(new Rectangle(180, 44, 120, 20));
		viewPeriodComboBox.addKeyListener(new IncrementalSearchKeyListener(new ComboFindAction(true)));

		refreshPeriodicallyCheckBox.setBounds(new Rectangle(177, 68, 20, 20));
		refreshPeriodicallyCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
		refreshPeriodicallyCheckBox.setSelected(true);
		refreshPeriodicallyCheckBox.addChangeListener(event -> refreshPeriodicallyCheckBoxStateChanged());

		// Shows 1 until initializeViewPeriod sets the configured default.
		viewPeriodTextField = new NumberField(1, 1, 999999, 1);
		viewPeriodTextField.setBounds(new Rectangle(320, 44, 60, 20));

		// Starts at the criteria default of 250 rows.
		maxRowsTextField = new NumberField(criteriaSelections.maxRows, 1, 999999, 1);
		maxRowsTextField.setBounds(new Rectangle(374, 91, 55, 20));

		JLabel creationTimeLabel = MnemonicUtils.createLabel(Messages.get("LogBrowserPanel.EndTime"));
		creationTimeLabel.setMinimumSize(new Dimension(62, 20));
		creationTimeLabel.setPreferredSize(new Dimension(62, 20));
		creationTimeLabel.setBounds(new Rectangle(11, 22, 160, 20));

		JLabel viewPeriodLabel = MnemonicUtils.createLabel(Messages.get("LogBrowserPanel.ViewPeriod"));
		viewPeriodLabel.setMinimumSize(new Dimension(62, 20));
		viewPeriodLabel.setPreferredSize(new Dimension(62, 20));
		viewPeriodLabel.setBounds(new Rectangle(11, 45, 160, 20));

		JLabel refreshPeriodicallyLabel = MnemonicUtils.createLabel(Messages.get("LogBrowserPanel.RefreshPeriodically"));
		refreshPeriodicallyLabel.setBounds(new Rectangle(11, 68, 160, 20));

		JPanel panelTime = new JPanel(null);
		panelTime.setBorder(FewsDialogUtil.getTitledEtchBorder(Messages.get("LogBrowserPanel.logcreationtime")));
		panelTime.setPreferredSize(new Dimension(400, 1));
		panelTime.add(dateField, null);
		panelTime.add(viewPeriodComboBox, null);
		panelTime.add(refreshPeriodicallyCheckBox, null);
		panelTime.add(creationTimeLabel, null);
		panelTime.add(viewPeriodLabel, null);
		panelTime.add(refreshPeriodicallyLabel, null);
		panelTime.add(viewPeriodTextField, null);

		queryPanel.add(panelTime, BorderLayout.WEST);

		JLabel levelLabel = MnemonicUtils.createLabel(Messages.get("LogBrowserPanel.loglevel"));
		levelLabel.setMinimumSize(new Dimension(62, 20));
		levelLabel.setPreferredSize(new Dimension(62, 20));
		levelLabel.setBounds(new Rectangle(11, 22, 220, 20));

		logLevelComboBox.setMinimumSize(new Dimension(121, 20));
		logLevelComboBox.setPreferredSize(new Dimension(210, 20));
		logLevelComboBox.setBounds(new Rectangle(240, 22, 185, 20));

		messageCodeTextField.setMaximumSize(new Dimension(32767, 20));
		messageCodeTextField.setMinimumSize(new Dimension(121, 20));
		messageCodeTextField.setPreferredSize(new Dimension(210, 20));
		messageCodeTextField.setBounds(new Rectangle(240, 45, 185, 20));

		JLabel messageCodeLabel = MnemonicUtils.createLabel(Messages.get("LogBrowserPanel.SearchInMessage"));
		messageCodeLabel.setMinimumSize(new Dimension(62, 20));
		messageCodeLabel.setPreferredSize(new Dimension(62, 20));
		messageCodeLabel.setToolTipText("");
		messageCodeLabel.setBounds(new Rectangle(11, 45, 220, 20));

		JLabel noOfVisibleRecordsLabel = MnemonicUtils.createLabel(Messages.get("LogBrowserPanel.0"));
		noOfVisibleRecordsLabel.setBounds(new Rectangle(11, 91, 330, 20));

		JPanel optionsPanel = new JPanel(null);
		optionsPanel.add(levelLabel, null);
		optionsPanel.add(messageCodeLabel, null);
		optionsPanel.add(noOfVisibleRecordsLabel, null);
		optionsPanel.add(messageCodeTextField, null);
		optionsPanel.add(maxRowsTextField, null);
		optionsPanel.add(logLevelComboBox, null);

		queryPanel.add(optionsPanel, BorderLayout.CENTER);

		MnemonicUtils.setTextAndMnemonic(refreshButton, Messages.get("LogBrowserPanel.Refresh"));
		// Ignored while a refresh or save is in progress. Otherwise it resets lastUpdateTime so
		// the next pass retrieves regardless of the checkbox, and interrupts the worker's sleep.
		refreshButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(haltRefreshing)
					return;
				lastUpdateTime = Long.MIN_VALUE;
				ThreadUtils.interrupt(retrieveLogMessagesThread);
			}
		});

		MnemonicUtils.setTextAndMnemonic(addButton, Messages.get("BulletinBoardPanel.AddButton"));
		addButton.addActionListener(event -> addLogEntriesActionPerformed());

		// Stays disabled until rows are selected; see tabelSelectionChanged.
		saveButton.setEnabled(false);
		MnemonicUtils.setTextAndMnemonic(saveButton, Messages.get("LogBrowserPanel.SaveButton"));
		saveButton.addActionListener(event -> saveMessagesActionPerformed());

		// Must follow the text assignments because the widths are measured from the button texts.
		initPanelButtonSize();

		JPanel panelButtons = new JPanel();
		panelButtons.setLayout(new BoxLayout(panelButtons, BoxLayout.Y_AXIS));
		panelButtons.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
		panelButtons.add(Box.createRigidArea(new Dimension(0, 5)));
		panelButtons.add(refreshButton);
		panelButtons.add(Box.createRigidArea(new Dimension(0, 5)));
		panelButtons.add(addButton);
		panelButtons.add(Box.createRigidArea(new Dimension(0, 5)));
		panelButtons.add(saveButton);

		queryPanel.add(panelButtons, BorderLayout.EAST);

		contentPanel.add(queryPanel, BorderLayout.SOUTH);
	}

	/**
	 * Requires a non-null environment. dateFormat must be set before initializeViewPeriod, and the
	 * widgets must be filled before getCriteriaSelections reads them. The thread and timer start
	 * last so the worker never sees a null environment.
	 */
	public void initialize(FewsEnvironment environment)
	{
		if(environment == null)
			throw new IllegalArgumentException("Argument 'environment' is null.");
		userID = SystemUtils.getUserDisplayName();
		dateFormat = environment.getDateFormat();
		this.environment = environment;
		actieveQuery = new LogBrowserSimpleQuery();
		actieveQuery.setMaxRows(criteriaSelections.maxRows);
		// Overwritten a few lines later by getCriteriaSelections from the date field.
		criteriaSelections.dateTime = VirtualTime.currentTimeMillis();
		displayLogLevels(new Level[]{Level.INFO, Level.WARN}, Level.INFO);
		initializeViewPeriod();
		getCriteriaSelections();
		final ExtendedDataSource ds = environment.getDataSource();
		actieveQuery.composeSql(true, criteriaSelections.logLevel,
								   criteriaSelections.eventCode, criteriaSelections.messageCode, "",
								   criteriaSelections.dateTime,
								   criteriaSelections.viewPeriodUnit,
								   criteriaSelections.viewPeriodMultiplier,
								   ds.getSupportedTimeStampPeriod(),
								   ds instanceof FirebirdExtendedDataSource,
								   false);
		retrieveLogMessagesThread.start();
		updateGuiTimer.start();
	}


	/**
	 * Gives all three buttons the width of the widest text plus its insets, 23 px high. Example:
	 * texts of 40, 55 and 35 px with 14 px insets on each side make every button 83 px wide.
	 */
	private void initPanelButtonSize()
	{
		FontMetrics metrics = getFontMetrics(getFont());
		int addWidth = metrics.stringWidth(addButton.getText()) + addButton.getInsets().left + addButton.getInsets().right;
		int refreshWidth = metrics.stringWidth(refreshButton.getText()) + refreshButton.getInsets().left + refreshButton.getInsets().right;
		int saveWidth = metrics.stringWidth(saveButton.getText()) + saveButton.getInsets().left + saveButton.getInsets().right;
		int width = Math.max(Math.max(addWidth, refreshWidth), saveWidth);
		Dimension dim = new Dimension(width, 23);
		setButtonDimension(refreshButton, dim);
		setButtonDimension(addButton, dim);
		setButtonDimension(saveButton, dim);
	}

	/**
	 * Fixing preferred, minimum and maximum keeps the vertical BoxLayout from stretching the
	 * buttons.
	 */
	private void setButtonDimension(JButton button, Dimension dim)
	{
		button.setPreferredSize(dim);
		button.setMaximumSize(dim);
		button.setMinimumSize(dim);
	}

	public JButton getDefaultButton()
	{
		return refreshButton;
	}


	/**
	 * Only ever unchecks; rechecking is left to the user.
	 */
	private void setDateFieldChangedManually()
	{
		if(refreshPeriodicallyCheckBox.isSelected())
			refreshPeriodicallyCheckBox.setSelected(false);
	}

	/**
	 * Checked restores the normal colour and jumps to now; unchecked uses the changed-cell colour
	 * to flag a frozen end time.
	 */
	private void refreshPeriodicallyCheckBoxStateChanged()
	{
		if(refreshPeriodicallyCheckBox.isSelected())
		{
			dateField.setForeground(PredefinedColor.TABLE_CELL_FOREGROUND.getColor());
			dateField.setTime(VirtualTime.currentTimeMillis());
		}
		else
			dateField.setForeground(PredefinedColor.TABLE_CELL_CHANGED_FOREGROUND.getColor());
	}

	private void storeLastCriteriaSelections()
	{
		lastCriteriaSelections.maxRows = criteriaSelections.maxRows;
		lastCriteriaSelections.viewPeriodMultiplier = criteriaSelections.viewPeriodMultiplier;
		lastCriteriaSelections.dateTime = criteriaSelections.dateTime;
		lastCriteriaSelections.logLevel = criteriaSelections.logLevel;
		lastCriteriaSelections.viewPeriodUnit = criteriaSelections.viewPeriodUnit;
		lastCriteriaSelections.eventCode = criteriaSelections.eventCode;
		lastCriteriaSelections.messageCode = criteriaSelections.messageCode;
	}

	/**
	 * Runs on the worker thread. It skips during repair/defrag, holds haltRefreshing across
	 * composition and query, and rereads the criteria before recomposing. A composition error is
	 * only logged, leaving sqlErrorMessage unchanged so no dialog appears.
	 */
	void retrieveLogMessages()
	{
		if(environment.isRepairAndDefragRunning())
			return;
		haltRefreshing = true;

		getCriteriaSelections();
		actieveQuery.setMaxRows(criteriaSelections.maxRows);
		final ExtendedDataSource ds = environment.getDataSource();
		actieveQuery.composeSql(true, criteriaSelections.logLevel,
								   criteriaSelections.eventCode, criteriaSelections.messageCode, "",
								   criteriaSelections.dateTime,
								   criteriaSelections.viewPeriodUnit,
								   criteriaSelections.viewPeriodMultiplier,
								   ds.getSupportedTimeStampPeriod(),
								   ds instanceof FirebirdExtendedDataSource,
								   false);

		if(actieveQuery.getLastError() == null)
			sqlErrorMessage = performQuery();
		else
			log.error(actieveQuery.getLastError());

		haltRefreshing = false;
	}

	/**
	 * Returns an empty string when there is no query, no SQL, or success, and the SQLException
	 * message otherwise; the wait cursor is restored in every case.
	 */
	private String performQuery()
	{
		if(actieveQuery == null)
			return "";
		if(actieveQuery.getSql() == null)
			return "";
		String errorMessage = "";
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			executeQuery();
		}
		catch(SQLException e)
		{
			errorMessage = ExceptionUtils.getMessage(e);
			log.error(e);
		}
		finally
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		return errorMessage;
	}

	/**
	 * Applies the max-row limit and binds the query arguments in order, with JDBC indices starting
	 * at 1. queryResult is assigned before dirty is raised, so the timer never sees dirty with an
	 * older result; an exception leaves dirty untouched.
	 */
	private void executeQuery() throws SQLException
	{
		final FssDescriptors[] descriptors = environment.getFssDescriptors();
		environment.getDataSource().getLocal().execute(actieveQuery.getSql(),
				(ExtendedPreparedStatement statement) ->
				{
					statement.setMaxRows(actieveQuery.getMaxRows());
					List sqlArgs = actieveQuery.getSqlArgs();
					final int n = sqlArgs.size();
					for(int j = 0; j < n; ++j)
						statement.setObject(j + 1, sqlArgs.get(j));
					try(final ExtendedResultSet resultSet = statement.executeQuery())
					{
						queryResult = getQueryResult(resultSet, actieveQuery.getMaxRows(), environment, descriptors);
					}
					dirty = true;
				});
	}


	/**
	 * Must run on the event thread. On the first success it builds the model from the result's
	 * columns and installs identifiers, renderers, header listener and widths. Later results only
	 * replace rows and reapply the last sort. On failure it empties the table and disables
	 * periodic refresh, so only the refresh button or a new entry triggers another query.
	 */
	private void updateTable(boolean success, String errorMessage)
	{
		assert EventQueue.isDispatchThread();

		if(success)
		{
			final QueryResult queryResult = this.queryResult;
			LogBrowserTableModel tableModel;
			final TableModel model = table.getModel();
			if(model instanceof LogBrowserTableModel)
				tableModel = (LogBrowserTableModel)model;
			else
			{
				boolean[] columnsVisibility = determineColumnVisibility(queryResult.getColumnNames());
				tableModel = new LogBrowserTableModel(
						queryResult.getNumCol(),
						queryResult.getColumnNames(),
						queryResult.getColumnClasses(),
						columnsVisibility);
				table.setModel(tableModel);
				// Identifiers go only to visible columns, in order. Example: names loglevel,
				// taskrunid, logmessage with visibility true, false, true make view column 0
				// "loglevel" and view column 1 "logmessage".
				setColumnIdentifiers(queryResult.getColumnNames(), columnsVisibility);
				tableSetLayout();
				tableColumnsWidthSet();
			}
			tableModel.setRows(queryResult.getNumRow(), queryResult.getArray());
			tableModel.fireTableDataChanged();
			if(lastSortedColumn != UNDEF_COL)
				tableModel.sortByColumn(lastSortedColumn, lastIsAscent);
		}
		else
		{
			if(table.getModel() instanceof LogBrowserTableModel)
			{
				final LogBrowserTableModel tableModel = (LogBrowserTableModel)table.getModel();
				tableModel.removeRows();
				tableModel.fireTableDataChanged();
			}
			refreshPeriodicallyCheckBox.setSelected(false);
			refreshPeriodicallyCheckBox.setEnabled(false);
			JOptionPane.showMessageDialog(
					this,
					String.format("%s%s", Messages.get("LogBrowserPanel.3"), errorMessage),
					Messages.get("LogBrowserPanel.LogBrowser"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Uses a separate view index i that advances only for visible columns, because hidden model
	 * columns have no view column.
	 */
	private void setColumnIdentifiers(String[] columnNames, boolean[] visibilityOfColumns)
	{
		int i = 0;
		for(int col = 0; col < columnNames.length; col++)
			if(visibilityOfColumns[col])
				table.getColumnModel().getColumn(i++).setIdentifier(columnNames[col]);
	}

	/**
	 * Protected factory for the result object; executeQuery calls it with the same row limit that
	 * was set on the statement.
	 */
	protected QueryResult getQueryResult(final ExtendedResultSet resultSet, final int maxRows, final FewsEnvironment environment, final FssDescriptors[] descriptors)
	         throws SQLException
	{
		return new LogBrowserQueryResult(resultSet, maxRows, true, environment, descriptors);
	}

	/**
	 * Finds columns by the identifiers set in setColumnIdentifiers, so it must run after that
	 * call; it registers one header listener per model creation.
	 */
	private void tableSetLayout()
	{
		TableColumnModel colModel = table.getColumnModel();

		int i = colModel.getColumnIndex("loglevel");
		if(i > -1)
			colModel.getColumn(i).setCellRenderer(new IconTableCellRenderer());

		i = colModel.getColumnIndex(((LogBrowserTableModel)(table.getModel())).getCreationTimeColumnName());
		if(i > -1)
			colModel.getColumn(i).setCellRenderer(new DateTableCellRenderer(dateFormat));

		sortButtonRenderer = new DeprecatedSortButtonRenderer();

		for(i = 0; i < colModel.getColumnCount(); i++)
			colModel.getColumn(i).setHeaderRenderer(sortButtonRenderer);

		JTableHeader tableHeader = table.getTableHeader();
		tableHeader.addMouseListener(new LogBrowserHeaderListener(tableHeader, sortButtonRenderer));
	}

	/**
	 * Replaces all level choices. Adding to an empty combo selects the first item, so a null
	 * selectedLevel leaves that first item selected.
	 */
	private void displayLogLevels(Level[] logLevels, Level selectedLevel)
	{
		logLevelComboBox.removeAllItems();
		for(Level level : logLevels)
			logLevelComboBox.addItem(level);
		if(selectedLevel != null)
			logLevelComboBox.setSelectedItem(selectedLevel);
	}

	/**
	 * The default period comes from DEFAULT_EXPIRY_DAYS_LOGEVENT_MANUAL (1 if unset), capped at
	 * 36500, in days. Example: a property of 40000 yields 36500. The date field steps in 15 s
	 * increments.
	 */
	private void initializeViewPeriod()
	{
		final int initialViewPeriod = Math.min(GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS_LOGEVENT_MANUAL", 1), 36500);
		dateField.customize(dateFormat, SimpleEquidistantTimeStep.getInstance(15000L));
		dateField.setTime(VirtualTime.currentTimeMillis());
		initializeDateField();
		viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.MINUTE));
		viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.HOUR));
		viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.DAY));
		viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.WEEK));
		viewPeriodComboBox.setSelectedItem(new TimeUnitWrapper(TimeUnit.DAY));
		viewPeriodTextField.setValue(initialViewPeriod);
	}

	/**
	 * Copies the widget state into criteriaSelections; null combo selections keep the previous
	 * values. eventCode is never changed here, and the message text is trimmed.
	 */
	void getCriteriaSelections()
	{
		if(logLevelComboBox.getSelectedItem() != null)
			criteriaSelections.logLevel = logLevelComboBox.getSelectedItem().toString();
		criteriaSelections.dateTime = dateField.getTime();
		if(viewPeriodComboBox.getSelectedItem() != null)
		{
			TimeUnitWrapper vtw = (TimeUnitWrapper)viewPeriodComboBox.getSelectedItem();
			criteriaSelections.viewPeriodUnit = vtw.getTimeUnit().toString();
		}
		criteriaSelections.viewPeriodMultiplier = viewPeriodTextField.getIntNumber();
		criteriaSelections.maxRows = maxRowsTextField.getIntNumber();
		criteriaSelections.messageCode = messageCodeTextField.getText().trim();
	}

	/**
	 * Gives the message column a wide preferred width; the other columns keep their defaults.
	 */
	private void tableColumnsWidthSet()
	{
		TableColumnModel colModel = table.getColumnModel();
		int i = colModel.getColumnIndex("logmessage");
		if(i > -1)
			colModel.getColumn(i).setPreferredWidth(600);
	}

	/**
	 * Halts refreshing while the file is chosen and written. A cancelled chooser returns at once.
	 * A "csv" extension in any case selects CSV with a header, anything else labelled text blocks.
	 * An existing file is deleted before writing, and an IOException is only logged as a warning.
	 */
	private void saveMessagesActionPerformed()
	{
		haltRefreshing = true;

		File file = LogBrowserUtil.getFile(this, "bulletin");
		if(file == null)
		{
			haltRefreshing = false;
			return;
		}

		String str = FileUtils.getFileExt(file).equalsIgnoreCase("csv") ? getMessages(true) : getMessages(false);

		try
		{
			if(file.exists())
				file.delete();
			FileUtils.writeText(file, str);
		}
		catch(IOException ioe)
		{
			log.warn("Cannot save messages to the file " + file.getAbsolutePath());
		}
		haltRefreshing = false;
	}

	/**
	 * Disables Add until the dialog sends a non-apply command. The dialog offers exactly the
	 * levels currently in the level combo.
	 */
	private void addLogEntriesActionPerformed()
	{
		addButton.setEnabled(false);

		logEntriesCreationDialog = new LogEntriesCreationDialog(null, true, Messages.get("LogEntriesCreationDialog.DialogTitle"));

		Level[] levels = new Level[logLevelComboBox.getItemCount()];

		for(int itemIndex = 0; itemIndex < logLevelComboBox.getItemCount(); itemIndex++)
			levels[itemIndex] = (Level)logLevelComboBox.getItemAt(itemIndex);

		logEntriesCreationDialog.setLogLevels(levels);
		logEntriesCreationDialog.setActionListener(this::insertLogEntriesActionListener);
	}

	public void tabelPopupMenuPopupMenuWillBecomeVisible()
	{
		haltRefreshing = true;
	}

	private void tabelPopupMenuPopupMenuCanceled()
	{
		haltRefreshing = false;
	}

	/**
	 * The save button is enabled exactly when at least one row is selected.
	 */
	private void tabelSelectionChanged(ListSelectionEvent event)
	{
		ListSelectionModel lsm = (ListSelectionModel)event.getSource();
		if(lsm.isSelectionEmpty())
			saveButton.setEnabled(false);
		else
			saveButton.setEnabled(true);
	}

	/**
	 * Emits the selected rows in view order, each followed by a newline; CSV output starts with
	 * the header line.
	 */
	private String getMessages(boolean csv)
	{
		StringBuffer sb = new StringBuffer();

		if(csv) // write header
		{
			sb.append(getCsvFileHeader());
			sb.append("\n");
		}

		int[] rowsIndex = table.getSelectedRows();
		RowContent msgRC;

		for(int i = 0; i < rowsIndex.length; i++)
		{
			msgRC = getRowContent(rowsIndex[i]);

			if(csv)
				sb.append(msgRC.toCsv());
			else
				sb.append(msgRC.toString());

			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Reads one view row, mapping known column identifiers onto fields; null values, null
	 * identifiers and unknown identifiers are skipped. Both eventcode and segmentid write
	 * msgEventType, and since eventcode is normally hidden, segmentid supplies it.
	 */
	private RowContent getRowContent(int row)
	{
		RowContent rc = new RowContent();

		for(int col = 0; col < table.getColumnCount(); col++)
		{
			Object identifier = table.getColumnModel().getColumn(col).getIdentifier();
			Object value = table.getValueAt(row, col);
			if(value != null && identifier != null)
				if(identifier.equals("loglevel"))
					rc.msgLevel = String.valueOf(value);
				else if(identifier.equals("logcreationtime"))
					rc.msgTime = dateFormat.format(value);
				else if(identifier.equals("eventcode"))
					rc.msgEventType = String.valueOf(value);
				else if(identifier.equals("logmessage"))
					rc.msgText = String.valueOf(value);
				else if(identifier.equals("userid"))
					rc.msgUserId = String.valueOf(value);
				else if(identifier.equals("segmentid"))
					rc.msgEventType = String.valueOf(value);
		}

		return rc;
	}

	/**
	 * A double-click opens a modal details dialog for the clicked row; a single right-click opens
	 * the save popup only when rows are selected.
	 */
	private void table_mouseClicked(MouseEvent e)
	{
		if(e.getClickCount() == 2)
		{
			int selRow = table.rowAtPoint(e.getPoint());
			RowContent rc = getRowContent(selRow);
			FewsInfoDialog dialog = new FewsInfoDialog((Window)App.getMainWindow(), Messages.get("LogBrowserPanel.Logging") + Messages.get("LogBrowserPanel.MessageDetails"), true);
			dialog.setInfoText(rc.toString());
			dialog.showDialog();
		}
		else if(SwingUtilities.isRightMouseButton(e) && e.getClickCount() == 1 && table.getSelectedRowCount() > 0)
			tabelPopupMenu.show(e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * Stops the timer before the thread so no further GUI updates are scheduled, then closes any
	 * open add dialog.
	 */
	public void close()
	{
		if(panelIsClosing)
			return;
		panelIsClosing = true;
		alive = false;
		haltRefreshing = true;
		updateGuiTimer.stop();
		ThreadUtils.stop(retrieveLogMessagesThread);
		if(logEntriesCreationDialog != null)
			logEntriesCreationDialog.closeDialog();
	}

	public void doActionsOnLostFocus()
	{
		if(logEntriesCreationDialog != null)
			logEntriesCreationDialog.closeDialog();
	}

	/**
	 * The column order matches RowContent.toCsv: level, time, segment, task run, user, message.
	 */
	private static String getCsvFileHeader()
	{
		StringBuffer sb = new StringBuffer(200);
		sb.append(MnemonicUtils.removeMnemonic(Messages.get("LogBrowserPanel.loglevel")));
		sb.append(",");
		sb.append(Messages.get("LogBrowserPanel.logcreationtime"));
		sb.append(",");
		sb.append(Messages.get("LogBrowserPanel.segmentid"));
		sb.append(",");
		sb.append(Messages.get("LogBrowserPanel.taskrunid"));
		sb.append(",");
		sb.append(Messages.get("LogBrowserPanel.userid"));
		sb.append(",");
		sb.append(Messages.get("LogBrowserPanel.logmessage"));
		return sb.toString();
	}

	/**
	 * Snapshot of the query criteria. equals ignores dateTime, so the timer advancing the end time
	 * does not by itself count as a change; expiry or the sync signal covers that.
	 */
	class CriteriaSelections
	{
		int maxRows = 250;
		int viewPeriodMultiplier = 1;
		long dateTime = 0;
		String logLevel = "INFO";
		String viewPeriodUnit = TimeUnit.DAY.getLocaleName();
		/**
		 * Fixed event-code filter passed to composeSql; getCriteriaSelections never changes it.
		 */
		String eventCode = "Manual.";
		String messageCode = "";

		public boolean equals(Object o)
		{
			if(o == null)
				return false;
			if(!(o instanceof CriteriaSelections))
				return false;

			CriteriaSelections cs = (CriteriaSelections)o;
			if(this.maxRows != cs.maxRows)
				return false;
			if(this.viewPeriodMultiplier != cs.viewPeriodMultiplier)
				return false;
			if(this.logLevel != cs.logLevel)
				return false;
			if(this.viewPeriodUnit != cs.viewPeriodUnit)
				return false;
			if(!this.eventCode.equals(cs.eventCode))
				return false;
			if(!this.messageCode.equals(cs.messageCode))
				return false;

			return true;
		}
	}

	/**
	 * "apply", matched case-insensitively, writes the entry and keeps the dialog reference; any
	 * other command re-enables Add and drops the dialog.
	 */
	private void logEntriesCreationDialogActionPerformed(ActionEvent event)
	{
		if(event.getActionCommand().equalsIgnoreCase("apply"))
			if(environment.getClientType() == ClientType.OC)
				logMessage(logEntriesCreationDialog.getLogLevel(), logEntriesCreationDialog.getLogText());
			else
				logMessage(logEntriesCreationDialog.getLogLevel(), logEntriesCreationDialog.getLogText());
		else
		{
			addButton.setEnabled(true);
			logEntriesCreationDialog = null;
		}
	}

	/**
	 * Hides bookkeeping columns by name and shows the rest. Example: loglevel, eventcode,
	 * logmessage gives true, false, true.
	 */
	boolean[] determineColumnVisibility(String[] columnNames)
	{
		boolean[] visibilityOfColumns = new boolean[columnNames.length];
		for(int col = 0; col < columnNames.length; col++)
		{
			String columnName = columnNames[col];
			visibilityOfColumns[col] = !(columnName.equals("eventacknowledged")
										 || columnName.equals("taskrunid")
										 || columnName.equals("eventacknowledged")
										 || columnName.equals("logentryid")
										 || columnName.equals("eventcode"));
		}
		return visibilityOfColumns;
	}

	/**
	 * Values of one table row for export and the details dialog.
	 */
	private class RowContent
	{
		private String text;
		private String msgLevel = null;
		private String msgTime = null;
		private String msgEventType = null;
		private String msgText = null;
		@SuppressWarnings("UnusedDeclaration") private String msgTaskRun = null;
		private String msgUserId = null;

		/**
		 * Six comma-separated fields in header order, with null fields written as empty strings.
		 */
		public String toCsv()
		{
			StringBuffer sb = new StringBuffer(200);
			sb.append(TextUtils.defaultIfNull(msgLevel, ""));
			sb.append(',');
			sb.append(TextUtils.defaultIfNull(msgTime, ""));
			sb.append(',');
			sb.append(TextUtils.defaultIfNull(msgEventType, ""));
			sb.append(',');
			sb.append(TextUtils.defaultIfNull(msgTaskRun, ""));
			sb.append(',');
			sb.append(TextUtils.defaultIfNull(msgUserId, ""));
			sb.append(',');
			sb.append(TextUtils.defaultIfNull(msgText, ""));
			return sb.toString();
		}

		/**
		 * Builds labelled lines once and caches them in text; a fresh instance is made for each
		 * row read, so the cache never goes stale.
		 */
		public String toString()
		{
			if(text != null)
				return text;
			StringBuffer sb = new StringBuffer();
			sb.append(MnemonicUtils.removeMnemonic(Messages.get("LogBrowserPanel.loglevel")));
			sb.append(" : ");
			sb.append(TextUtils.defaultIfNull(msgLevel, ""));
			sb.append('\n');

			sb.append(Messages.get("LogBrowserPanel.logcreationtime"));
			sb.append(" : ");
			sb.append(TextUtils.defaultIfNull(msgTime, ""));
			sb.append('\n');

			sb.append(Messages.get("LogBrowserPanel.segmentid"));
			sb.append(" : ");
			sb.append(TextUtils.defaultIfNull(msgEventType, ""));
			sb.append('\n');

			sb.append(Messages.get("LogBrowserPanel.taskrunid"));
			sb.append(" : ");
			sb.append(TextUtils.defaultIfNull(msgTaskRun, ""));
			sb.append('\n');

			sb.append(Messages.get("LogBrowserPanel.userid"));
			sb.append(" : ");
			sb.append(TextUtils.defaultIfNull(msgUserId, ""));
			sb.append('\n');

			sb.append(Messages.get("LogBrowserPanel.logmessage"));
			sb.append(" : ");
			sb.append(TextUtils.defaultIfNull(msgText, ""));
			sb.append('\n');

			text = sb.toString();
			return text;
		}
	}

	/**
	 * Only INFO and WARN, matched case-insensitively, are written; any other level is ignored.
	 * Example: user "u1", level "warn" and text "pump down" log "Manual.Warn: u1:pump down" at
	 * WARN.
	 */
	void logMessage(String logLevel, String logMessage)
	{
		logMessage = userID + ":" + logMessage;

		if(logLevel.equalsIgnoreCase(Level.INFO.toString()))
			log.info("Manual.Info: " + logMessage);
		else if(logLevel.equalsIgnoreCase(Level.WARN.toString()))
			log.warn("Manual.Warn: " + logMessage);
	}

	/**
	 * On a header click it marks the view column in the renderer and sorts the model by the
	 * converted model index. Renderer state 1 means ascending. The column and direction are stored
	 * so updateTable reapplies them after each refresh.
	 */
	class LogBrowserHeaderListener extends MouseAdapter
	{
		JTableHeader header;
		DeprecatedSortButtonRenderer renderer;

		LogBrowserHeaderListener(JTableHeader header,
								 DeprecatedSortButtonRenderer renderer)
		{
			this.header = header;
			this.renderer = renderer;
		}

		public void mouseClicked(MouseEvent e)
		{
			int col = header.columnAtPoint(e.getPoint());
			int sortCol = header.getTable().convertColumnIndexToModel(col);

			renderer.setPressedColumn(col);
			renderer.setSelectedColumn(col);
			header.repaint();

			boolean isAscent;
			if(1 == renderer.getState(col))
				isAscent = true;
			else
				isAscent = false;

			lastSortedColumn = sortCol;
			lastIsAscent = isAscent;
			((LogBrowserTableModel)header.getTable().getModel()).sortByColumn(sortCol, isAscent);

			// Clears the pressed look once sorting is done, leaving only the selected column
			// highlighted.
			renderer.setPressedColumn( -1); // clear
			header.repaint();
		}
	}
}
