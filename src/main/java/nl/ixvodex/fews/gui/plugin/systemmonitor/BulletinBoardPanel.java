/*
 * Shows rows of the "LogEntries" table from the environment's data source in a sortable Swing
 * table, filtered by log level, message text, an end time and a view period, and capped at a
 * maximum row count. It also lets the user add manual bulletin messages and save selected rows to
 * a text file. run or initialize must come first: it wires the environment and the
 * LogBrowserSimpleQuery and runs the first query. Each refresh then copies the panel inputs into
 * CriteriaSelections, composes SQL, executes it over JDBC and pushes the QueryResult into a
 * LogBrowserTableModel. A repeating Swing timer moves the end time to now and refreshes while
 * "refresh periodically" is checked. The JDBC connection, statement and result set of the latest
 * query stay open until the next query or close.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.FewsInfoDialog;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.tables.LogEntriesTableLogAppender;
import nl.ixvodex.fews.system.session.OCSession;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeUnitWrapper;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ExtendedStatement;
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.swing.SortButtonRenderer;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import skt.swing.search.ComboFindAction;
import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class BulletinBoardPanel extends JPanel implements FewsExplorerPlugin {
    /**
     * The manual bulletin messages written by logMessage go through this logger as well as the
     * panel's own warnings and errors.
     */
    static final Logger log = Logger.getLogger(BulletinBoardPanel.class);
    /**
     * Sentinel for lastSortedColumn meaning no header has been clicked yet, so performQuery skips
     * re-sorting.
     */
    private static int UNDEF_COL = -1;

    /**
     * Set by initialize and null before it; executeQuery needs it for the data source, and the
     * add-entry handler needs it for the client type, session and synch manager.
     */
    private FewsEnvironment environment;
    /**
     * Becomes true only at the end of run and false in dispose; if initialize throws, the plugin
     * never reports itself alive.
     */
    private boolean alive;

    /**
     * initialize already fills the level box with INFO and WARN and runs the first query with
     * INFO; the arguments only replace the choice of levels, which the next refresh uses. For
     * example, "WARN ERROR bogus" gives the choices WARN and ERROR with WARN selected. With null
     * arguments or no recognised level, INFO and WARN remain.
     */
    public void run(FewsEnvironment environment, String arguments) {
        initialize(environment);

        // The arguments may hold space separated log levels to choose from;
        // the first one given is selected.
        if (arguments != null) {
            String[] segments = TextUtils.split(arguments, ' ');
            ArrayList<Level> configuredLevels = new ArrayList<Level>();
            for (String segment : segments) {
                // Skip any empty segment so that it is never passed to Level.toLevel.
                if (segment.length() != 0) {
                    // log4j's Level.toLevel(String, Level) returns the given default, here null,
                    // for a name it does not recognise.
                    Level level = Level.toLevel(segment, null);
                    if (level != null) {
                        configuredLevels.add(level);
                    }
                }
            }
            // The list is replaced only when at least one name was recognised; the first
            // recognised level becomes the selection.
            if (configuredLevels.size() > 0) {
                displayLogLevels(configuredLevels.toArray(new Level[configuredLevels.size()]), configuredLevels.get(0));
            }
        }
        alive = true;
    }

    public boolean isAlive() {
        return alive;
    }

    /**
     * Only makes the panel visible; no window is raised here.
     */
    public void toFront() {
        setVisible(true);
    }

    /**
     * close guards itself with panelIsClosing, so calling dispose more than once releases the
     * resources only once.
     */
    public void dispose() {
        alive = false;
        close();
    }

    /**
     * Snapshot of the query inputs handed to composeSQLstatement. The defaults apply until
     * getCriteriaSelections first runs; maxRows also seeds maxRowsTextField while the constructor
     * builds the panel, which works because field initialisers run before the constructor body.
     */
    class CriteriaSelections {
        int maxRows = 250;
        int viewPeriodMultiplier = 1;
        /**
         * End of the view period in milliseconds since the epoch; 0 until initialize sets it to
         * the current time.
         */
        long dateTime = 0L;
        String logLevel = "INFO";
        /**
         * Replaced in getCriteriaSelections by TimeUnit.toString() of the selected unit, so this
         * localised default reaches a query only if no unit is selected.
         */
        String viewPeriodUnit = SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.day");
        /**
         * Nothing in this panel assigns this value, so every query passes "Manual." as the event
         * code, the same prefix that logMessage puts on manual messages.
         */
        String eventCode = "Manual.";
        String messageCode = "";
    }

    private JPanel contentPanel = new JPanel();
    private JTable table = new JTable();
    private JButton refreshButton = new JButton();
    private JButton addButton = new JButton();
    private JButton saveButton = new JButton();
    private DateField dateField = new DateField();
    private JComboBox viewPeriodComboBox = new JComboBox();
    /**
     * Both number fields are created in jbInitQueryPanel and are null before the constructor runs
     * it.
     */
    private NumberField viewPeriodTextField;
    private NumberField maxRowsTextField;
    private JTextField messageCodeTextField = new JTextField();
    private JComboBox logLevelComboBox = new JComboBox();
    private JPopupMenu tabelPopupMenu = new JPopupMenu();
    private JMenuItem tablePopupMenuItemSave = new JMenuItem();
    private JCheckBox refreshPeriodicallyCheckBox = new JCheckBox();

    /**
     * Created anew in tableSetLayout, which runs only when the first LogBrowserTableModel is
     * installed.
     */
    private SortButtonRenderer sortButtonRenderer = null;
    /**
     * Taken from the environment in initialize and null before it; used to compose the SQL, to
     * render the creation time column and to format times in saved or displayed message text.
     */
    private SimpleDateFormat dateFormat = null;

    /**
     * Resources of the most recent query; they are kept open after executeQuery so that
     * getQueryResult can read resultSet, and are released by closeOldQuery when the next query
     * starts or the panel closes.
     */
    private ExtendedConnection connection = null;
    private ExtendedStatement statement = null;
    ExtendedResultSet resultSet = null;

    /**
     * Prefixed to every manual message by logMessage; stays "unknown" until initialize.
     */
    String userID = "unknown";

    /**
     * Created in initialize; refreshButton_actionPerformed uses it without a null check, so
     * initialize must run before any refresh.
     */
    private LogBrowserSimpleQuery actieveQuery = null;
    CriteriaSelections criteriaSelections = new CriteriaSelections();

    /**
     * Stopped during queries, dialogs and popups, and restarted afterwards only while
     * refreshPeriodicallyCheckBox is checked.
     */
    private Timer dateFieldTimer;
    /**
     * Model index and direction of the last header sort; performQuery re-applies them so that
     * refreshed rows keep the user's ordering.
     */
    private int lastSortedColumn = UNDEF_COL;
    private boolean lastIsAscent = false;
    /**
     * Makes close run its body only once.
     */
    private boolean panelIsClosing = false;
    /**
     * Non-null from the moment the add button is pressed until the dialog reports an action other
     * than "apply".
     */
    private LogEntriesCreationDialog logEntriesCreationDialog = null;

    public BulletinBoardPanel() {
        this(null);
    }

    /**
     * Any exception thrown while building the components is printed to standard error and not
     * rethrown, so the panel may be only partly built.
     */
    public BulletinBoardPanel(JFrame owner) {
        try {
            jbInit();
	    }
	    catch ( Exception ex ) {
	        ex.printStackTrace();
	    }
	}

    /**
     * The timer is created last but nothing starts it here; initialize and the checkbox listener
     * start it later.
     */
    void jbInit() throws Exception {
        setLayout(new BorderLayout());
        contentPanel.setPreferredSize(new Dimension(900, 600));
        contentPanel.setLayout(new BorderLayout());

        jbInitTablePanel();
        jbInitQueryPanel();
        jbInitTimer();

        add(contentPanel);
    }

    /**
     * Fires every 15000 ms and keeps repeating; this interval matches the 15000 ms time step that
     * initializeViewPeriod gives the date field.
     */
    private void jbInitTimer() {
        dateFieldTimer = new Timer(15000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dateFieldTimerActionPerformed();
            }
        });
        dateFieldTimer.setRepeats(true);
    }

    /**
     * Any manual edit of the end time, whether by typing or by clicking the date field's first two
     * child components, unchecks refresh periodically. This stops the timer through the checkbox
     * listener so the chosen end time is not overwritten by the next tick. It is called from
     * initializeViewPeriod, so it runs once per initialize.
     */
    private void initializeDateField() {
        // When no text field is found, only clicks on the two child components are watched.
        JFormattedTextField textFld = DateField.getTextField(dateField);
        if (textFld != null) {
            textFld.addKeyListener(new KeyListener() {
                public void keyTyped(KeyEvent e) {
                    setDateFieldChangedManually();
                }

                public void keyPressed(KeyEvent e) {
                }

                public void keyReleased(KeyEvent e) {
                }
            });
        }
        // getComponent(1) requires the DateField to have at least two children.
        Component button0 = dateField.getComponent(0);
        Component button1 = dateField.getComponent(1);

        button0.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                setDateFieldChangedManually();
            }
        });
        button1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                setDateFieldChangedManually();
            }
        });
    }


    /**
     * Wires the table: double clicks show message details, a right click shows the save popup,
     * typing searches incrementally, and selection changes enable or disable the save button.
     */
    private void jbInitTablePanel() {
        table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				table_mouseClicked(e);
			}
		});
		table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));

		ListSelectionModel rowSelectionModel = table.getSelectionModel();
        rowSelectionModel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                tabelSelectionChanged(e);
            }
        });
        table.setSelectionModel(rowSelectionModel);

        tablePopupMenuItemSave.setText(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.SavePopupMenu"));
        tablePopupMenuItemSave.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic(
                "LogBrowserPanel.SavePopupMenu"));
        tablePopupMenuItemSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveMessagesActionPerformed();
            }
        });

        // The popup stops the timer while it is shown; a cancel restarts it, and choosing Save
        // runs saveMessagesActionPerformed, which does its own restart.
        tabelPopupMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuCanceled(PopupMenuEvent e) {
                tabelPopupMenuPopupMenuCanceled();
            }

            // Nothing happens here, because the restart is left to the cancel handler or to the
            // save action, depending on how the menu closed.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                tabelPopupMenuPopupMenuWillBecomeVisible();
            }
        });
        tabelPopupMenu.add(tablePopupMenuItemSave);
		// The popup is only shown through tabelPopupMenu.show in table_mouseClicked, never as a
		// component-level popup.
		table.add(tabelPopupMenu);

		JScrollPane tableScrollPane = new JScrollPane();
        tableScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
        tableScrollPane.setAutoscrolls(true);
        tableScrollPane.getViewport().add(table);

        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(tableScrollPane, BorderLayout.CENTER);
        contentPanel.add(tablePanel, BorderLayout.CENTER);
    }

    /**
     * Builds the query area at the bottom: the left and centre sub-panels use a null layout, so
     * each child's setBounds alone fixes its position and size. The right side stacks the three
     * equal-width buttons vertically.
     */
    private void jbInitQueryPanel() {
        JPanel queryPanel = new JPanel(new BorderLayout());
        queryPanel.setMinimumSize(new Dimension(100, 125));
        queryPanel.setPreferredSize(new Dimension(100, 125));

        // left panel: date time and view period
        dateField.setMinimumSize(new Dimension(121, 20));
        dateField.setPreferredSize(new Dimension(210, 20));
        dateField.setBounds(new Rectangle(104, 22, 177, 20));
        viewPeriodComboBox.setMinimumSize(new Dimension(121, 20));
        viewPeriodComboBox.setPreferredSize(new Dimension(125, 20));
        viewPeriodComboBox.setBounds(new Rectangle(104, 44, 116, 20));
        viewPeriodComboBox.addKeyListener(new IncrementalSearchKeyListener(new ComboFindAction(true)));
        refreshPeriodicallyCheckBox.setBounds(new Rectangle(261, 68, 20, 20));
        refreshPeriodicallyCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
        refreshPeriodicallyCheckBox.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic(
                "LogBrowserPanel.RefreshPeriodically"));
        // The box starts checked and the listener is added only afterwards, so construction fires
        // no state change; this matters because dateFieldTimer does not exist until jbInitTimer
        // runs.
        refreshPeriodicallyCheckBox.setSelected(true);
        refreshPeriodicallyCheckBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				refreshPeriodicallyCheckBoxStateChanged();
			}
		});
        viewPeriodTextField = new NumberField(1, 1, 999999, 1);
        viewPeriodTextField.setBounds(new Rectangle(230, 44, 50, 20));
        // Seeded from the 250-row default in criteriaSelections, with an allowed range of 1 to
        // 999999.
        maxRowsTextField = new NumberField(criteriaSelections.maxRows, 1, 999999, 1);
        maxRowsTextField.setBounds(new Rectangle(352, 91, 50, 20));

        JLabel endTimeLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.EndTime"));
        endTimeLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.EndTime"));
        endTimeLabel.setMinimumSize(new Dimension(62, 20));
        endTimeLabel.setPreferredSize(new Dimension(62, 20));
        endTimeLabel.setBounds(new Rectangle(11, 22, 85, 20));
        JLabel viewPeriodLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.ViewPeriod"));
        viewPeriodLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic(
                "LogBrowserPanel.ViewPeriod"));
        viewPeriodLabel.setMinimumSize(new Dimension(62, 20));
        viewPeriodLabel.setPreferredSize(new Dimension(62, 20));
        viewPeriodLabel.setBounds(new Rectangle(11, 45, 83, 20));
        JLabel refreshPeriodicallyLabel = new JLabel(SystemMonitorDialog.getLanguage().getString(
                "LogBrowserPanel.RefreshPeriodically"));
        refreshPeriodicallyLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic(
                "LogBrowserPanel.RefreshPeriodically"));
        refreshPeriodicallyLabel.setBounds(new Rectangle(11, 68, 100, 20));

        JPanel leftQueryPanel = new JPanel(null);
        leftQueryPanel.setBorder(FewsDialogUtil.getTitledEtchBorder(SystemMonitorDialog.getLanguage().getString(
                "LogBrowserPanel.logcreationtime")));
        // In BorderLayout.WEST only the preferred width of 300 counts; the height is stretched to
        // the panel, so 1 is a placeholder.
        leftQueryPanel.setPreferredSize(new Dimension(300, 1));
        leftQueryPanel.add(dateField, null);
        leftQueryPanel.add(viewPeriodComboBox, null);
        leftQueryPanel.add(refreshPeriodicallyCheckBox, null);
        leftQueryPanel.add(endTimeLabel, null);
        leftQueryPanel.add(viewPeriodLabel, null);
        leftQueryPanel.add(refreshPeriodicallyLabel, null);
        leftQueryPanel.add(viewPeriodTextField, null);
        queryPanel.add(leftQueryPanel, BorderLayout.WEST);

        // center panel: loglevel, criteria on message and number of messages
        JLabel logLevelLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.loglevel"));
        logLevelLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic(
                "LogBrowserPanel.loglevel"));
        logLevelLabel.setMinimumSize(new Dimension(62, 20));
        logLevelLabel.setPreferredSize(new Dimension(62, 20));
        logLevelLabel.setBounds(new Rectangle(11, 22, 62, 20));

        logLevelComboBox.setMinimumSize(new Dimension(121, 20));
        logLevelComboBox.setPreferredSize(new Dimension(210, 20));
        logLevelComboBox.setBounds(new Rectangle(218, 22, 185, 20));
        messageCodeTextField.setMaximumSize(new Dimension(32767, 20));
        messageCodeTextField.setMinimumSize(new Dimension(121, 20));
        messageCodeTextField.setPreferredSize(new Dimension(210, 20));
        messageCodeTextField.setBounds(new Rectangle(218, 45, 185, 20));
        JLabel messageCodeLabel = new JLabel(SystemMonitorDialog.getLanguage().getString(
                "LogBrowserPanel.SearchInMessage"));
        messageCodeLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic(
                "LogBrowserPanel.SearchInMessage"));
        messageCodeLabel.setMinimumSize(new Dimension(62, 20));
        messageCodeLabel.setPreferredSize(new Dimension(62, 20));
        messageCodeLabel.setToolTipText("");
        messageCodeLabel.setBounds(new Rectangle(11, 45, 141, 20));
        JLabel maxMessagesLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.0"));
        maxMessagesLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic(
                "LogBrowserPanel.0"));
        maxMessagesLabel.setBounds(new Rectangle(11, 91, 234, 20));

        JPanel middleQueryPanel = new JPanel(null);
        middleQueryPanel.add(logLevelLabel, null);
        middleQueryPanel.add(messageCodeLabel, null);
        middleQueryPanel.add(maxMessagesLabel, null);
        middleQueryPanel.add(messageCodeTextField, null);
        middleQueryPanel.add(maxRowsTextField, null);
        middleQueryPanel.add(logLevelComboBox, null);
        queryPanel.add(middleQueryPanel, BorderLayout.CENTER);

        // right panel: 3 buttons
        refreshButton.setText(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.Refresh"));
        refreshButton.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.Refresh"));
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refreshButton_actionPerformed();
            }
        });

        addButton.setText(SystemMonitorDialog.getLanguage().getString("BulletinBoardPanel.AddButton"));
        addButton.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("BulletinBoardPanel.AddButton"));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addLogEntriesActionPerformed();
            }
        });

        // Stays disabled until the table has a selection; see tabelSelectionChanged.
        saveButton.setEnabled(false);
        saveButton.setText(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.SaveButton"));
        saveButton.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.SaveButton"));
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveMessagesActionPerformed();
            }
        });

        // adjust widths of the 3 buttons so that they are all equal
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
     * Public setup entry. It requires a non-null environment and throws IllegalArgumentException
     * otherwise. It first fills the level box and view period, then reads them back through
     * getCriteriaSelections, so the first query sees exactly what the panel shows. Unlike a
     * refresh, a compose error here is not reported and no query runs. The timer starts because
     * the checkbox is checked by default.
     */
    public void initialize(FewsEnvironment environment) {
        if (environment == null) {
            throw new IllegalArgumentException("Argument 'environment' is null.");
        }
        userID = environment.getUserId();
        // The cast requires the environment's date format to be a SimpleDateFormat; any other
        // DateFormat causes a ClassCastException.
        dateFormat = (SimpleDateFormat) environment.getDateFormat();
        this.environment = environment;

        actieveQuery = new LogBrowserSimpleQuery(dateFormat, environment.getDataSource().getSqlValueFormat());
        actieveQuery.setMaxRows(criteriaSelections.maxRows);
        // getCriteriaSelections later overwrites this with dateField's time, which
        // initializeViewPeriod also sets to now.
        criteriaSelections.dateTime = new Date().getTime();

        displayLogLevels(new Level[]{Level.INFO, Level.WARN}, Level.INFO);

        initializeViewPeriod();
        getCriteriaSelections();

        actieveQuery.composeSQLstatement(true,
                                         "LogEntries",
                                         criteriaSelections.logLevel,
                                         criteriaSelections.eventCode,
                                         criteriaSelections.messageCode,
                                         criteriaSelections.dateTime,
                                         criteriaSelections.viewPeriodUnit,
                                         criteriaSelections.viewPeriodMultiplier);

        if (actieveQuery.getLastError() == null) {
            performQuery();
        }

        if (refreshPeriodicallyCheckBox.isSelected()) {
            dateFieldTimer.start();
        }
    }

    /**
     * Gives all three buttons the width of the widest label, measured as text width plus left and
     * right insets, using the panel's font. For example, labels of 40, 55 and 35 pixels with
     * insets of 14 and 14 give 83 pixels for every button, with a fixed height of 23.
     */
    private void initPanelButtonSize() {
        Font font = getFont();
        FontMetrics metrics = getFontMetrics(font);
        int btnWidth = Math.max(
                metrics.stringWidth(addButton.getText()) + addButton.getInsets().left + addButton.getInsets().right,
                metrics.stringWidth(refreshButton.getText()) + refreshButton.getInsets().left + refreshButton.getInsets().right);
        btnWidth = Math.max(btnWidth, metrics.stringWidth(saveButton.getText()) + saveButton.getInsets().left + saveButton.getInsets().right);
        final Dimension dimension = new Dimension(btnWidth, 23);
        setButtonDimension(refreshButton, dimension);
        setButtonDimension(addButton, dimension);
        setButtonDimension(saveButton, dimension);
    }
    /**
     * Setting the same minimum, preferred and maximum size stops the vertical BoxLayout from
     * stretching or shrinking the button.
     */
    private void setButtonDimension(JButton button, Dimension dimension) {
        button.setPreferredSize(dimension);
        button.setMaximumSize(dimension);
        button.setMinimumSize(dimension);
    }

    public JButton getDefaultButton() {
        return refreshButton;
    }
    /**
     * Unchecking fires refreshPeriodicallyCheckBoxStateChanged, which stops the timer and turns
     * the date blue; the check avoids setting a value that is already off.
     */
    private void setDateFieldChangedManually() {
        if (refreshPeriodicallyCheckBox.isSelected()) {
            refreshPeriodicallyCheckBox.setSelected(false);
        }
    }

    /**
     * Runs on each timer tick. The refresh it starts stops and restarts the timer, so the next
     * tick comes a full 15 seconds after the query finishes.
     */
    private void dateFieldTimerActionPerformed() {
        if (!isVisible() || (getHeight() == 0) || (getWidth() == 0)) {
            // no autorefresh while this panel is not shown
            return;
        }
        // move the end time to now
        dateField.setTime(new Date().getTime());
        refreshButton_actionPerformed();
    }

    /**
     * Black text marks an end time that follows the clock; blue marks a manually chosen end time
     * that stays fixed.
     */
    private void refreshPeriodicallyCheckBoxStateChanged() {
        if (refreshPeriodicallyCheckBox.isSelected()) {
            dateField.setForeground(Color.BLACK);
            dateField.setTime(new Date().getTime()); // move the end time to now
            dateFieldTimer.start();
        } else {
            dateField.setForeground(Color.BLUE);
            dateFieldTimer.stop();
        }
    }

    // refresh table view: query the database with the current criteria and fill the table with the new records
    void refreshButton_actionPerformed() {
        dateFieldTimer.stop();
        getCriteriaSelections();
        actieveQuery.setMaxRows(criteriaSelections.maxRows);
        actieveQuery.composeSQLstatement(true,
                                         "LogEntries",
                                         criteriaSelections.logLevel,
                                         criteriaSelections.eventCode,
                                         criteriaSelections.messageCode,
                                         criteriaSelections.dateTime,
                                         criteriaSelections.viewPeriodUnit,
                                         criteriaSelections.viewPeriodMultiplier);
        if (actieveQuery.getLastError() == null) {
            performQuery();
        } else {
            JOptionPane.showMessageDialog(null,
                                          actieveQuery.getLastError(),
                                          SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.LogBrowser"),
                                          JOptionPane.INFORMATION_MESSAGE);
        }
        if (refreshPeriodicallyCheckBox.isSelected()) {
            dateFieldTimer.start();
        }
    }

    /**
     * Returns silently when initialize has not built a query or composing produced no statement;
     * the wait cursor covers the synchronous database call.
     */
    private void performQuery() {
        if ((actieveQuery == null) || (actieveQuery.getSQLstatement() == null)) {
            return;
        }
        Cursor cursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        performSQLstatement(actieveQuery.getSQLstatement(), actieveQuery.getMaxRows());
        setCursor(cursor);
    }

    /**
     * Works in two phases: execute the SQL, then read the result into the table. An SQLException
     * while executing leads to an error dialog, stops automatic refresh and empties an existing
     * table. A failure while building the QueryResult is only logged and returns false, with no
     * dialog and the old rows left in place.
     */
    private boolean performSQLstatement(String SQLstatement, int maxRows) {
        boolean succeed = true;
        String message = "";
        try {
            executeQuery(SQLstatement, maxRows);
        }
        catch (SQLException ex) {
            // Message and SQL state are each wrapped at 100 characters so the error dialog stays
            // readable.
            String msg1 = TextUtils.wordWrap(ExceptionUtils.getMessage(ex), 100);
            String msg2 = "";
            if (ex.getSQLState() != null) {
                msg2 = TextUtils.wordWrap(ex.getSQLState(), 100);
            }
            message = SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.2") +
                      msg1 +
                      "\nSQLState:\n" +
                      msg2;
            succeed = false;
        }
        if (succeed) {
            // The table model is changed below, so this must run on the Swing event thread.
            assert EventQueue.isDispatchThread();
            QueryResult queryResult;
            try {
                queryResult = getQueryResult(maxRows);
            }
            catch (SQLException e) {
                log.warn("Error initializing LogBrowserQueryResult: " + e.getMessage(), e);
                return false;
            }
            TableModel tableModel = table.getModel();
            final LogBrowserTableModel logBrowserTableModel;
            // The model, column identifiers, renderers, widths and header listener are set up only
            // for the first result; later results reuse the model and must have the same columns.
            if (tableModel instanceof LogBrowserTableModel) {
                logBrowserTableModel = (LogBrowserTableModel)tableModel;
            } else {
                final boolean[] columnVisibility = determineColumnVisibility(queryResult.getColumnNames());
                logBrowserTableModel = new LogBrowserTableModel(queryResult.getNumCol(), queryResult.getColumnNames(), queryResult.getColumnClasses(), columnVisibility);
                table.setModel(logBrowserTableModel);
                // setModel comes first so that the table has already created one column per
                // visible model column before the identifiers are set.
                setColumnIdentifiers(queryResult.getColumnNames(), columnVisibility);
                tableSetLayout();
                tableColumnsWidthSet();
            }
            logBrowserTableModel.setRows(queryResult.getNumRow(), queryResult.getArray());
            logBrowserTableModel.fireTableDataChanged();
            // lastSortedColumn holds a model index recorded by LogBrowserHeaderListener.
            if (lastSortedColumn != UNDEF_COL) {
                logBrowserTableModel.sortByColumn(lastSortedColumn, lastIsAscent);
            }
        } else {
            dateFieldTimer.stop();
            setDateFieldChangedManually();
            if(table.getModel() instanceof LogBrowserTableModel) {
                LogBrowserTableModel logBrowserTableModel = (LogBrowserTableModel)table.getModel();
                logBrowserTableModel.removeRows();
                logBrowserTableModel.fireTableDataChanged();
            }
            JOptionPane.showMessageDialog(this,
                                          SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.3") + message,
                                          SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.LogBrowser"),
                                          JOptionPane.ERROR_MESSAGE);
        }
        return succeed;
    }

    /**
     * Gives each visible table column its database column name as identifier, so that later
     * lookups such as "loglevel" or "logmessage" find it. For example, names [logentryid,
     * loglevel, taskrunid, logmessage] with visibility [false, true, false, true] label table
     * column 0 "loglevel" and column 1 "logmessage".
     */
    private void setColumnIdentifiers(String[] columnNames, boolean[] visible) {
        int tableCol = 0;
        for (int i = 0; i < columnNames.length; i++) {
            if (visible[i]) {
                final TableColumn column = table.getColumnModel().getColumn(tableCol++);
                column.setIdentifier(columnNames[i]);
            }
        }
    }

    /**
     * Reads the resultSet field, so it is valid only after executeQuery has run; subclasses can
     * override it to supply another QueryResult.
     */
    protected QueryResult getQueryResult(int maxRows) throws SQLException {
        return new LogBrowserQueryResult(resultSet, maxRows, true);
    }

    /**
     * Releases the previous query's resources first, so at most one connection is held. setMaxRows
     * caps the rows at the JDBC level, and the scrollable, read-only result set is kept in fields
     * for getQueryResult.
     */
    private void executeQuery(String sql, int maxRows) throws SQLException {
        closeOldQuery();
        connection = environment.getDataSource().getConnection();
        statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        statement.setMaxRows(maxRows);
        resultSet = statement.executeQuery(sql);
    }

    /**
     * The nested finally blocks make sure the statement and connection are closed even if an
     * earlier close throws. Any SQLException is logged and not rethrown. The fields keep their
     * references after closing.
     */
    private void closeOldQuery() {
        try {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } finally {
                try {
                    if (statement != null) {
                        statement.close();
                    }
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
            }
        }
        catch (SQLException e) {
            log.error(e.getMessage(), e);
        }
    }

    // set the renderers of the columns loglevel and logcreationtime and of the column headers
    private void tableSetLayout() {
        TableColumnModel colModel = table.getColumnModel();
        // set for column loglevel IconTableCellRenderer for colored icon
        int logLevelCol = colModel.getColumnIndex("loglevel");
        if (logLevelCol > -1) {
            TableColumn column = colModel.getColumn(logLevelCol);
            column.setCellRenderer(new IconTableCellRenderer());
        }
        // set for column logcreationtime DateTableCellRenderer for formatted date
        int logCreationTimeCol = colModel.getColumnIndex("logcreationtime");
        if (logCreationTimeCol > -1) {
            TableColumn column = colModel.getColumn(logCreationTimeCol);
            column.setCellRenderer(new DateTableCellRenderer(dateFormat));
        }
        // render all column headers with pressable buttons
        sortButtonRenderer = new SortButtonRenderer();
        for (int i = 0; i < colModel.getColumnCount(); i++) {
            colModel.getColumn(i).setHeaderRenderer(sortButtonRenderer);
        }
        JTableHeader header = table.getTableHeader();
        header.addMouseListener(new LogBrowserHeaderListener(header, sortButtonRenderer));
    }

    /**
     * Replaces the choices entirely. With a null selection the combo keeps its default choice,
     * which for a freshly filled DefaultComboBoxModel is the first item added.
     */
    private void displayLogLevels(Level[] levels, Level selected) {
        logLevelComboBox.removeAllItems();
        for (Level level : levels) {
            logLevelComboBox.addItem(level);
        }
        if (selected != null) {
            logLevelComboBox.setSelectedItem(selected);
        }
    }

    /**
     * The default period length comes from the global property
     * DEFAULT_EXPIRY_DAYS_LOGEVENT_MANUAL, or 1 if it is not set. Selecting a new DAY wrapper
     * takes effect only through TimeUnitWrapper's equality with the added DAY item. Items are
     * appended, not replaced.
     */
    private void initializeViewPeriod() {
        int numDays = GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS_LOGEVENT_MANUAL", 1);
        dateField.customize(dateFormat, SimpleEquidistantTimeStep.getInstance(15000L));
        dateField.setTime(new Date().getTime());
        initializeDateField();
        viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.MINUTE));
        viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.HOUR));
        viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.DAY));
        viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.WEEK));
        viewPeriodComboBox.setSelectedItem(new TimeUnitWrapper(TimeUnit.DAY));
        viewPeriodTextField.setValue(numDays);
    }

    /** Reads the selection criteria from the query panel. */
    void getCriteriaSelections() {
        // When nothing is selected, the previous criterion is kept rather than cleared.
        if (logLevelComboBox.getSelectedItem() != null) {
            criteriaSelections.logLevel = logLevelComboBox.getSelectedItem().toString();
        }
        criteriaSelections.dateTime = dateField.getTime();
        if (viewPeriodComboBox.getSelectedItem() != null) {
            TimeUnitWrapper timeUnitWrapper = (TimeUnitWrapper)viewPeriodComboBox.getSelectedItem();
            // The unit is stored as TimeUnit.toString(), not as the localised label shown in the
            // combo.
            criteriaSelections.viewPeriodUnit = timeUnitWrapper.getTimeUnit().toString();
        }
        criteriaSelections.viewPeriodMultiplier = viewPeriodTextField.getIntNumber();
        criteriaSelections.maxRows = maxRowsTextField.getIntNumber();
        // Leading and trailing blanks are trimmed, so input made only of spaces becomes the empty
        // string.
        criteriaSelections.messageCode = messageCodeTextField.getText().trim();
    }

    // widen column logmessage
    private void tableColumnsWidthSet() {
        final TableColumnModel colModel = table.getColumnModel();
        final int columnIndex = colModel.getColumnIndex("logmessage");
        if (columnIndex > -1) {
            colModel.getColumn(columnIndex).setPreferredWidth(600);
        }
    }

    /**
     * The timer is paused while the modal file chooser is open and restarted at the end if the box
     * is still checked, whether the user saved, cancelled or hit an error. An existing file is
     * deleted and rewritten with the selected rows in the platform's default encoding. Any
     * IOException becomes an information dialog.
     */
    private void saveMessagesActionPerformed() {
        dateFieldTimer.stop();
        JFileChooser fc = new JFileChooser();
        fc.setSelectedFile(new File("bulletin.txt"));
        int returnVal = fc.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            StringBuffer text = getMessagesText();
            try {
                if (file.exists()) {
                    file.delete();
                }
                PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(file)));
                try {
                    printWriter.println(text);
                } finally {
                    printWriter.close();
                }
            } catch (IOException e) {
                JOptionPane.showMessageDialog(null, "Cannot save messages to the file " + file.getAbsolutePath(),
                                              SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.LogBrowser"),
                                              JOptionPane.INFORMATION_MESSAGE);
            }
        }
        if (refreshPeriodicallyCheckBox.isSelected()) {
            dateFieldTimer.start();
        }
    }

    /**
     * Place list of loglevels to choose from, in LogEntriesCreationDialog.
     * Give to LogEntriesCreationDialog the actionListener that will do the job.
     */
    private void addLogEntriesActionPerformed() {
        addButton.setEnabled(false);
        logEntriesCreationDialog = new LogEntriesCreationDialog( null,
                                                                 true,
                                                                 SystemMonitorDialog.getLanguage().getString("LogEntriesCreationDialog.DialogTitle") );
        Level[] levels = new Level[logLevelComboBox.getItemCount()];
        for (int i = 0; i < logLevelComboBox.getItemCount(); i++) {
            levels[i] = (Level)logLevelComboBox.getItemAt(i);
        }
        logEntriesCreationDialog.setLogLevels(levels);
        logEntriesCreationDialog.setActionListener(insertLogEntriesActionListener);
    }

    /**
     * Pauses the timer so that a refresh cannot replace the rows while the menu is open.
     */
    public void tabelPopupMenuPopupMenuWillBecomeVisible() {
        // stop the autorefresh while the menu is shown
        dateFieldTimer.stop();
    }

    private void tabelPopupMenuPopupMenuCanceled() {
        if (refreshPeriodicallyCheckBox.isSelected()) {
            dateFieldTimer.start();
        }
    }

    /**
     * The save button follows the selection; the popup needs no separate check because
     * table_mouseClicked shows it only when rows are selected.
     */
    private void tabelSelectionChanged(ListSelectionEvent e) {
        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        if (lsm.isSelectionEmpty()) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
        }
    }

    /**
     * Uses JTable.getSelectedRows, which lists view rows in ascending order, and separates the row
     * blocks by a blank line.
     */
    private StringBuffer getMessagesText() {
        StringBuffer text = new StringBuffer();
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            RowContent rowContent = getRowContent(rows[i]);
            String msg = rowContent.toString();
            text.append(msg);
            text.append("\n\n");
        }
        return text;
    }

    /**
     * row is a view index, and the columns are matched by identifier in view order. A null cell is
     * skipped, so its field stays null and prints as "null". Both eventcode and segmentid fill
     * msgEventType; when both columns are visible, the one further right wins. The creation time
     * value must be something dateFormat can format, such as a Date or a Number.
     */
    private RowContent getRowContent(int row) {
        RowContent rowContent = new RowContent();
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            Object identifier = column.getIdentifier();
            Object value = table.getValueAt(row, i);
            if ((value == null) || (identifier == null)) {
                continue;
            }
            if (identifier.equals("loglevel")) {
                rowContent.msgLevel = String.valueOf(value);
            } else if (identifier.equals("logcreationtime")) {
                rowContent.msgTime = dateFormat.format(value);
            } else if (identifier.equals("eventcode")) {
                rowContent.msgEventType = String.valueOf(value);
            } else if (identifier.equals("logmessage")) {
                rowContent.msgText = String.valueOf(value);
            } else if (identifier.equals("userid")) {
                rowContent.msgUserId = String.valueOf(value);
            } else if (identifier.equals("segmentid")) {
                rowContent.msgEventType = String.valueOf(value);
            }
        }
        return rowContent;
    }

    /**
     * Holds one row's fields and builds a labelled, multi-line text from them; getRowContent fills
     * the fields before toString is first called.
     */
    private class RowContent {
        private String text;

        private String msgLevel = null;
        private String msgTime = null;
        private String msgEventType = null;
        private String msgText = null;
        private String msgTaskRun = null;
        private String msgUserId = null;

        /**
         * The text is built on the first call and cached, so later changes to the fields are not
         * reflected.
         */
        public String toString() {
            if (text != null) {
                return text;
            }
            Messages messages = SystemMonitorDialog.getLanguage();
            StringBuffer buffer = new StringBuffer();

            buffer.append(messages.getString("LogBrowserPanel.loglevel"));
            buffer.append(" : ");
            buffer.append(msgLevel);
            buffer.append('\n');

            buffer.append(messages.getString("LogBrowserPanel.logcreationtime"));
            buffer.append(" : ");
            buffer.append(msgTime);
            buffer.append('\n');

            buffer.append(messages.getString("LogBrowserPanel.segmentid"));
            buffer.append(" : ");
            buffer.append(msgEventType);
            buffer.append('\n');

            buffer.append(messages.getString("LogBrowserPanel.taskrunid"));
            buffer.append(" : ");
            buffer.append(msgTaskRun);
            buffer.append('\n');

            buffer.append(messages.getString("LogBrowserPanel.userid"));
            buffer.append(" : ");
            buffer.append(msgUserId);
            buffer.append('\n');

            buffer.append(messages.getString("LogBrowserPanel.logmessage"));
            buffer.append(" : ");
            buffer.append(msgText);
            buffer.append('\n');

            text = buffer.toString();
            return text;
        }
    }

    /**
     * A double click of any button shows the row under the pointer, not the selection, in a modal
     * info dialog. A single right click shows the save popup, but only when at least one row is
     * selected.
     */
    private void table_mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            int row = table.rowAtPoint(e.getPoint());
            // no row under the pointer
            if (row < 0) {
                return;
            }
            RowContent rowContent = getRowContent(row);
            String msgTextWrapped = rowContent.toString();
            FewsInfoDialog dlg = new FewsInfoDialog(
                    App.getMainWindow(),
                    SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.Logging") + SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.MessageDetails"),
                    true);
            dlg.setInfoLabel(null);
            dlg.setInfoText(msgTextWrapped);
            dlg.showDialog();
        } else if (SwingUtilities.isRightMouseButton(e) && e.getClickCount() == 1) {
            // show the popup menu only if at least one row of the table is selected
            if (table.getSelectedRowCount() > 0) {
                tabelPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }

        }
    }

    /**
     * Runs its body once: it stops the timer, releases the JDBC resources and closes an open
     * add-entry dialog. panelIsClosing is never reset, so later calls do nothing.
     */
    public void close() {
        if(panelIsClosing) {
            return;
        }
        panelIsClosing = true;
        dateFieldTimer.stop();
        closeOldQuery();
        if (logEntriesCreationDialog != null) {
            logEntriesCreationDialog.closeDialog();
        }
    }

    /** Closes the log entries creation dialog, if one is open. */
    public void doActionsOnLostFocus() {
        // The dialog reference is not cleared here.
        if (logEntriesCreationDialog != null) {
            logEntriesCreationDialog.closeDialog();
        }
    }

    /** Handles a mouse click on a column header and sorts the table by that column. */
    class LogBrowserHeaderListener extends MouseAdapter {

        JTableHeader header;
        SortButtonRenderer renderer;

        LogBrowserHeaderListener(JTableHeader header, SortButtonRenderer renderer) {
            this.header = header;
            this.renderer = renderer;
        }

        public void mouseClicked(MouseEvent e) {
            int col = header.columnAtPoint(e.getPoint());
            // The renderer works with view indexes, while the model sorts by model index, so both
            // are kept.
            int sortCol = header.getTable().convertColumnIndexToModel(col);
            renderer.setPressedColumn(col);
            renderer.setSelectedColumn(col);
            header.repaint();
            boolean isAscent;
            if (1 == renderer.getState(col)) {
                isAscent = true;
            } else {
                isAscent = false;
            }
            // Stored so that performQuery can sort refreshed rows the same way.
            lastSortedColumn = sortCol;
            lastIsAscent = isAscent;

            ((LogBrowserTableModel)header.getTable().getModel()).sortByColumn(sortCol, isAscent);

            // Clearing the pressed column after the sort ends the pressed look of the header
            // button.
            renderer.setPressedColumn(-1);
            header.repaint();
        }
    }

    /**
     * On "apply" the message is logged. In the Operator Client it is tied to the session's task
     * run; when the session is logged in, the log appender is flushed and an upload of that run's
     * log entries is scheduled, and a SynchException is only logged. Any other command re-enables
     * the add button and forgets the dialog.
     */
    private void logEntriesCreationDialogActionPerformed(ActionEvent event) {
        if (event.getActionCommand().equalsIgnoreCase("apply")) {
            if (environment.getClientTypeId().equals("Operator Client")) {
                OCSession ocs = (OCSession)environment.getSessionManager().getSession();
                TaskRunDescriptor taskRunDescriptor = new TaskRunDescriptor(ocs.getSessionTaskRunId());
                logMessage(logEntriesCreationDialog.getLogLevel(), logEntriesCreationDialog.getLogText(), taskRunDescriptor);
                if (ocs.isLoggedIn() == true) {
                    LogEntriesTableLogAppender.flush();
                    try {
                        environment.getSynchManager().scheduleLogEntriesUpload(taskRunDescriptor.getSystemActivityDescriptor().getId());
                    } catch (SynchException e) {
                        log.error("LocalDataStore.Error: error while scheduling upload of log", e);
                    }
                }
            } else {
                logMessage(logEntriesCreationDialog.getLogLevel(), logEntriesCreationDialog.getLogText(), TaskRunDescriptor.NONE);
            }
        } else {
            addButton.setEnabled(true);
            logEntriesCreationDialog = null;
        }
    }

	/**
	 * Hides the columns eventacknowledged, taskrunid, logentryid and eventcode and shows all
	 * others. For example, [logentryid, loglevel, logmessage] gives [false, true, true]. A null
	 * name would throw a NullPointerException.
	 */
	boolean[] determineColumnVisibility(String[] columnNames) {
        final boolean[] columnVisibility = new boolean[columnNames.length];
        for (int i = 0; i < columnNames.length; i++) {
            final String name = columnNames[i];
            columnVisibility[i] =  !name.equals("eventacknowledged") &&
					!name.equals("taskrunid") &&
					!name.equals("eventacknowledged") &&
					!name.equals("logentryid") &&
	                !name.equals("eventcode");
        }
        return columnVisibility;
    }

    /**
     * Logs a manually entered message, prefixed with the user id, under the given log level.
     * Only the levels INFO and WARN are logged.
     * @param logLevelName Loglevel under which the message is logged
     * @param text text to be logged
     * @param taskRunDescriptor task run of the message; not used
     */
    void logMessage( String logLevelName, String text, TaskRunDescriptor taskRunDescriptor ) {
        // For example, user "op1", level "WARN" and text "pump down" log the warning
        // "Manual.Warning: op1:pump down"; any level other than INFO or WARN, such as ERROR,
        // writes nothing.
        String message = userID + ":" + text;
        if (logLevelName.equalsIgnoreCase(Level.INFO.toString())) {
            log.info("Manual.Info: " + message);
        } else if (logLevelName.equalsIgnoreCase(Level.WARN.toString())) {
            log.warn("Manual.Warning: " + message);
        }
    }

    /**
     * Runs for every dialog action, "apply" or not, and always refreshes afterwards so that a
     * newly added message shows up at once.
     */
    private ActionListener insertLogEntriesActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            logEntriesCreationDialogActionPerformed(e);
            refreshButton_actionPerformed();
        }
    };
}
