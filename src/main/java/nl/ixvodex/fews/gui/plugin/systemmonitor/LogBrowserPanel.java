/*
 * Shows log entries from the environment's data source in a sortable table, with a query panel
 * below it for end time, view period, log level, external code, message search text and row limit.
 * initialize fills the combo boxes, builds the LogBrowserSimpleQuery and runs a first query. After
 * that, the Refresh button, the 15-second timer and showTaskRunDescriptorLogs compose new SQL and
 * hand it to performQuery, which keeps the JDBC connection, statement and scrollable, updatable
 * result set open in fields. Acknowledging writes eventAcknowledged back through that open result
 * set, so it only works until closeOldQuery or close releases it. Every user action that reads the
 * table stops the timer first and restarts it only if the periodic-refresh checkbox is still
 * ticked.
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
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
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
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.FewsInfoDialog;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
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

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * This class encapsulates a table providing a view for the log messages and some buttons
 * to manipulate the messages.
 * The log messages can be filtered by defining various filter-criteria.
 *
 */
public class LogBrowserPanel extends JPanel 
{
    /** Logger for this class. */
    private static final Logger log = Logger.getLogger(LogBrowserPanel.class);
    
    // Constants
    /** Indicates an undefined row value */
    private static int UNDEF_ROW = -1;
    /** Indicates an undefined column value */
    private static int UNDEF_COL = -1;
    
    // Variables
    private Window owner;
    
	/** Criteria fields that contain user selection for query parameters */
    private class CriteriaSelections 
	{
        /**
         * Default row limit; jbInitQueryPanel also reads it to seed maxRowsTextField before any
         * query runs, and getCriteriaSelections later overwrites it from that field.
         */
        int    maxRows = 250;
        /**
         * Number of view-period units to look back from dateTime; replaced by
         * viewPeriodTextField's value before each query, and initializeViewPeriod sets that field
         * to the same 2.
         */
        int    viewPeriodMultiplier = 2;
        /**
         * End of the view period in milliseconds since the epoch, taken from dateField by
         * getCriteriaSelections before each query is composed.
         */
        long   dateTime = 0;
        /**
         * Either a log4j level name or LogBrowserSimpleQuery.LOGLEVEL_UNACKNOWLEDGED once
         * getCriteriaSelections has mapped the localized "unacknowledged" combo entry.
         */
        String logLevel = "WARN";
        /**
         * Starts as localized text, but getCriteriaSelections replaces it with the toString of the
         * TimeUnit chosen in viewPeriodComboBox whenever an item is selected.
         */
        String viewPeriodUnit = SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.day");
        /**
         * Trimmed text of the external code and message search fields; stays empty until
         * getCriteriaSelections reads the fields.
         */
        String externalCode = "";
        String messageCode  = "";
    }   
    
    /**
     * Holds the table panel in CENTER and the query panel in SOUTH; its 900 by 600 preferred size
     * sets the panel's initial size.
     */
    private JPanel contentPanel = new JPanel();
    /**
     * Keeps JTable's default model until the first successful query installs a
     * LogBrowserTableModel, which all later queries reuse by replacing its rows.
     */
    private JTable table = new JTable();
    private JButton refreshButton = new JButton();
    private JButton acknowledgeButton = new JButton();
    private JButton saveButton = new JButton();
    /**
     * End time of the view period; the timer and ticking the checkbox reset it to now, while
     * typing or clicking its buttons unticks periodic refresh.
     */
    private DateField dateField = new DateField();
    /**
     * Holds TimeUnitWrapper items for minute, hour, day and week, added by initializeViewPeriod.
     */
    private JComboBox viewPeriodComboBox = new JComboBox<>();
    /**
     * Created in jbInitQueryPanel with a range of 1 to 999999, like maxRowsTextField below.
     */
    private NumberField viewPeriodTextField;
    private NumberField maxRowsTextField;
    private JComboBox logLevelComboBox = new JComboBox<>();
    private JTextField externalCodeTextField = new JTextField();
    private JTextField messageCodeTextField = new JTextField();
    /**
     * Shown on a single right click over a selection; offers details, acknowledge and save, and
     * stops the timer while it is open.
     */
    private JPopupMenu tabelPopupMenu = new JPopupMenu();
    private JMenuItem tablePopupMenuItemAckn = new JMenuItem();
    private JMenuItem tablePopupMenuItemSave = new JMenuItem();
    private JMenuItem tablePopupMenuItemMessageDetails = new JMenuItem();
    /**
     * Ticked by default; its change listener starts or stops dateFieldTimer and recolours the date
     * field.
     */
    private JCheckBox refreshPeriodicallyCheckBox = new JCheckBox();
    
    /**
     * Created once in tableSetLayout and shared by every header cell and by
     * LogBrowserHeaderListener, so header clicks and painting see the same sort state.
     */
    private SortButtonRenderer         sortButtonRenderer = null;
    /**
     * Taken from the environment in initialize; used by the query, the time column renderer, the
     * date field and the text built from rows.
     */
    private SimpleDateFormat           dateFormat = null;
    
    /**
     * The connection, statement and result set stay open after a query so acknowledgeMessages can
     * update rows in place; closeOldQuery closes all three before the next query and in close.
     */
    private ExtendedConnection         connection = null;
    private ExtendedStatement          statement = null;
    private ExtendedResultSet	       resultSet = null;
    /**
     * Null until initialize runs, so timer ticks, refreshes and acknowledgements all need
     * initialize to have been called first.
     */
    private FewsEnvironment              environment = null;
    /**
     * Holds the composed SQL text, the row limit and the last composition error.
     */
    private LogBrowserSimpleQuery      actieveQuery = null;
    /**
     * Rows read from resultSet by the last successful query; acknowledgeMessages updates its
     * column 6 alongside the database.
     */
    private LogBrowserQueryResult      queryResult = null;
    private CriteriaSelections 		criteriaSelections = new CriteriaSelections();
    
    /**
     * Created by jbInitTimer but only started by initialize, the checkbox or the action handlers.
     */
    private Timer						dateFieldTimer;
    /**
     * Recomputed on each selection change by tabelSelectionChanged and read on right click to
     * enable or disable the acknowledge menu item.
     */
    private boolean anyUnacknowledgedRowsSelected = false;
    /**
     * Set by acknowledgeMessages unless it returns early on a closed result set; close resets it
     * and the environment's unacknowledged level once.
     */
    private boolean anyLogEventAcknowledged       = false;
    /**
     * Model column and direction of the last header click, reapplied after every refresh so new
     * rows keep the user's sort order.
     */
    private int lastSortedColumn = UNDEF_COL;
    private boolean lastIsAscent = false;
    
    /**
     * Set on the first close call and never cleared, so later close calls return at once.
     */
    private boolean panelIsClosing = false;
    
    /**
     * Constructor. Creates a LogBrowserPanel.
     * @param owner the parent window
     */
    public LogBrowserPanel(Window owner) 
    {
        // Kept so showMessageDetails can pick the FewsInfoDialog constructor matching the owner's
        // window type.
        this.owner = owner;
        try
        {
            // Any exception during construction is printed and not rethrown, so the panel can come
            // back partly built.
            jbInit();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Creates and arranges the contents of this panel.
     * @throws Exception 
     */
    void jbInit() throws Exception
    {
        setLayout(new BorderLayout());
        
        contentPanel.setPreferredSize(new Dimension(900, 600));
        contentPanel.setLayout(new BorderLayout());
        // The table panel is built before the query panel; the timer is created here but not
        // started, which initialize does once a first query has run.
        jbInitTablePanel();    
        jbInitQueryPanel();
        jbInitTimer();
        add(contentPanel);
    }
    
    private void jbInitTimer()
    {
		// A javax.swing.Timer with a 15000 ms delay; it fires on the event dispatch thread, so
		// each tick can touch the date field and the table directly.
		dateFieldTimer = new Timer(15000, new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				dateFieldTimerActionPerformed();
			}
		});
		// Keeps firing every 15 seconds until stop is called; every stop in this class is paired
		// with a conditional restart.
		dateFieldTimer.setRepeats(true);
    }
    
    private void initializeDateField()
    {
    	// When the date field has no formatted text field, only its two button components get
    	// listeners.
    	JFormattedTextField textFld = DateField.getTextField(dateField);
    	if (textFld != null)
    	{
    		// Any typed key counts as a manual edit of the end time, which unticks periodic
    		// refresh so the next tick does not overwrite the user's value.
    		textFld.addKeyListener(new KeyListener()
    		{
    			public void keyTyped(KeyEvent e)
    			{
    				setDateFieldChangedManually();
    			}
    			public void keyPressed(KeyEvent e) {}
    			public void keyReleased(KeyEvent e) {}	
    		});
    	} 
		// The first two child components of the DateField get click listeners; a click on either
		// counts as a manual change of the end time.
		Component button0 = dateField.getComponent(0);
		Component button1 = dateField.getComponent(1);
		
		button0.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
				setDateFieldChangedManually();
			}
		});
		button1.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
				setDateFieldChangedManually();
			}
		});
    }

    private void jbInitTablePanel()
    {
		// Double clicks acknowledge or show details, and single right clicks open the popup menu;
		// see table_mouseClicked.
		table.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				table_mouseClicked(e);
			}
		});
		
		// Initialize Incremental Search
		table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
			
		ListSelectionModel rowSelectionModel = table.getSelectionModel();
		// Each selection change recomputes which buttons are enabled and whether any
		// unacknowledged error or fatal row is selected.
		rowSelectionModel.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				tabelSelectionChanged(e);
			}
		});
		
		table.setSelectionModel(rowSelectionModel);
    
		// Create a popup menu component
		tablePopupMenuItemMessageDetails.setText(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.MessageDetailsPopupMenu"));
		tablePopupMenuItemMessageDetails.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.MessageDetailsPopupMenu"));
		// Shows details for one selected row and restarts the timer that opening the popup
		// stopped.
		tablePopupMenuItemMessageDetails.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// getSelectedRow returns the lowest selected row, or -1 when nothing is selected,
				// in which case nothing happens and the timer stays stopped.
				int selectedRow = table.getSelectedRow();
				if (selectedRow == -1)
				{
					return;
				}
				showMessageDetails(selectedRow);
				// The popup listener stopped the timer when the menu opened; choosing an item does
				// not cancel the menu, so this handler must restart it itself.
				if (refreshPeriodicallyCheckBox.isSelected())
					dateFieldTimer.start();
			}
		});
		tablePopupMenuItemAckn.setText(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.AcknowledgePopupMenu"));
		tablePopupMenuItemAckn.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.AcknowledgePopupMenu"));
		tablePopupMenuItemAckn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				acknowledgeMessagesActionPerformed();
			}
		});
		tablePopupMenuItemSave.setText(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.SavePopupMenu"));
		tablePopupMenuItemSave.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.SavePopupMenu"));
		tablePopupMenuItemSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveMessagesActionPerformed();
			}
		});
		// Stops the timer while the menu is shown and restarts it on cancel, so a refresh cannot
		// replace the rows the menu is about to act on.
		tabelPopupMenu.addPopupMenuListener(new PopupMenuListener() 
		{
			public void popupMenuCanceled(PopupMenuEvent e)
			{
				tabelPopupMenuPopupMenuCanceled();
			}
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
				tabelPopupMenuPopupMenuWillBecomeVisible();
			}
		});
		tabelPopupMenu.add(tablePopupMenuItemMessageDetails);
		tabelPopupMenu.add(tablePopupMenuItemAckn);
		tabelPopupMenu.add(tablePopupMenuItemSave);
		table.add(tabelPopupMenu);
		
		JScrollPane tableScrollPane   = new JScrollPane();
        tableScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
        tableScrollPane.setAutoscrolls(true);
        // The table is the viewport's view, so JScrollPane shows its header and scrolls the rows.
        tableScrollPane.getViewport().add(table);
        
        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(tableScrollPane, BorderLayout.CENTER);
        contentPanel.add(tablePanel, BorderLayout.CENTER);
    }

    private void jbInitQueryPanel() 
    {
        // Fixed 125-pixel height; the left criteria panel goes WEST, the middle criteria panel
        // CENTER and the button column EAST.
        JPanel queryPanel = new JPanel(new BorderLayout());
        queryPanel.setMinimumSize(new Dimension(100, 125));
        queryPanel.setPreferredSize(new Dimension(100, 125));
        
        // setBounds is what positions this field, because leftQueryPanel uses a null layout; the
        // minimum and preferred sizes do not place it.
        dateField.setMinimumSize(new Dimension(121, 20));
        dateField.setPreferredSize(new Dimension(210, 20));
        dateField.setBounds(new Rectangle(104, 22, 177, 20));
        
        viewPeriodComboBox.setMinimumSize(new Dimension(121, 20));
        viewPeriodComboBox.setPreferredSize(new Dimension(125, 20));
        viewPeriodComboBox.setBounds(new Rectangle(104, 44, 116, 20));
       
        refreshPeriodicallyCheckBox.setBounds(new Rectangle(261, 68, 20, 20));
        refreshPeriodicallyCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
        refreshPeriodicallyCheckBox.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.RefreshPeriodically"));
        refreshPeriodicallyCheckBox.setSelected(true);
        refreshPeriodicallyCheckBox.addChangeListener(new ChangeListener() 
		{
			public void stateChanged(ChangeEvent e) 
			{
				refreshPeriodicallyCheckBoxStateChanged();
			}
		});       
        
		// initializeViewPeriod later sets this field to 2, matching the default multiplier.
		this.viewPeriodTextField = new NumberField(1, 1, 999999, 1);
        viewPeriodTextField.setBounds(new Rectangle(230, 44, 50, 20));
   	
		// Seeded from criteriaSelections.maxRows, which is 250 at this point.
		this.maxRowsTextField = new NumberField(criteriaSelections.maxRows, 1, 999999, 1);
	   	maxRowsTextField.setBounds(new Rectangle(352, 91, 50, 20));
	   	
 		// Labels
        JLabel endTimeLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.EndTime"));
        endTimeLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.EndTime"));
        endTimeLabel.setMinimumSize(new Dimension(62, 20));
        endTimeLabel.setPreferredSize(new Dimension(62, 20));
        endTimeLabel.setBounds(new Rectangle(11, 22, 85, 20));
        
        JLabel viewPeriodLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.ViewPeriod"));
        viewPeriodLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.ViewPeriod"));
        viewPeriodLabel.setMinimumSize(new Dimension(62, 20));
        viewPeriodLabel.setPreferredSize(new Dimension(62, 20));
        viewPeriodLabel.setBounds(new Rectangle(11, 45, 83, 20));
        
        JLabel refreshPeriodicallyLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.RefreshPeriodically"));
        refreshPeriodicallyLabel.setDisplayedMnemonic(
        				SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.RefreshPeriodically"));
        refreshPeriodicallyLabel.setBounds(new Rectangle(11, 68, 100, 20));
                
        // Panel left hand side
        JPanel leftQueryPanel = new JPanel(null);
        // Null layout: every child is placed only by the setBounds call made on it above.
        leftQueryPanel.setBorder(FewsDialogUtil.getTitledEtchBorder(
        		SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.logcreationtime")));
        // BorderLayout uses only the preferred width of a WEST component, so 300 fixes the
        // column's width and the height of 1 is stretched to fill.
        leftQueryPanel.setPreferredSize(new Dimension(300, 1));
        leftQueryPanel.add(dateField, null);
        leftQueryPanel.add(viewPeriodComboBox, null);
        leftQueryPanel.add(refreshPeriodicallyCheckBox, null);
        leftQueryPanel.add(endTimeLabel, null);
        leftQueryPanel.add(viewPeriodLabel, null);
        leftQueryPanel.add(refreshPeriodicallyLabel, null);
        leftQueryPanel.add(viewPeriodTextField, null);
        queryPanel.add(leftQueryPanel, BorderLayout.WEST);
  
        // Labels
        JLabel logLevelLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.loglevel"));
        logLevelLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.loglevel"));
        logLevelLabel.setMinimumSize(new Dimension(62, 20));
        logLevelLabel.setPreferredSize(new Dimension(62, 20));
        logLevelLabel.setBounds(new Rectangle(11, 22, 62, 20));
        
        // Field for LogLevel
        this.logLevelComboBox.setMinimumSize(new Dimension(121, 20));
        logLevelComboBox.setPreferredSize(new Dimension(210, 20));
        logLevelComboBox.setBounds(new Rectangle(218, 22, 185, 20));
        
        // Field for External Code
        externalCodeTextField.setMaximumSize(new Dimension(32767, 20));
        externalCodeTextField.setMinimumSize(new Dimension(121, 20));
        externalCodeTextField.setPreferredSize(new Dimension(210, 20));
        externalCodeTextField.setBounds(new Rectangle(218, 45, 185, 20));
        
        // Labels
        JLabel externalCodeLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.ExternalEventCode"));
        externalCodeLabel.setDisplayedMnemonic(
        		SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.ExternalEventCode"));
        externalCodeLabel.setMinimumSize(new Dimension(62, 20));
        externalCodeLabel.setPreferredSize(new Dimension(62, 20));
        externalCodeLabel.setToolTipText("");
        externalCodeLabel.setBounds(new Rectangle(11, 45, 141, 20));
        
        // Field for Message Code
        messageCodeTextField.setMaximumSize(new Dimension(32767, 20));
        messageCodeTextField.setMinimumSize(new Dimension(121, 20));
        messageCodeTextField.setPreferredSize(new Dimension(210, 20));
        messageCodeTextField.setBounds(new Rectangle(218, 68, 185, 20));
        
        // Labels
        JLabel messageCodeLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.SearchInMessage"));
        messageCodeLabel.setDisplayedMnemonic(
        		SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.SearchInMessage"));
        messageCodeLabel.setMinimumSize(new Dimension(62, 20));
        messageCodeLabel.setPreferredSize(new Dimension(62, 20));
        messageCodeLabel.setToolTipText("");
        messageCodeLabel.setBounds(new Rectangle(11, 68, 141, 20));
        
        JLabel maxMessagesLabel = new JLabel(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.0"));
        maxMessagesLabel.setDisplayedMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.0"));
        maxMessagesLabel.setBounds(new Rectangle(11, 91, 234, 20));
        
        // Panel middle
        JPanel middleQueryPanel = new JPanel(null);
        // Also a null layout, so each label and field here relies on its setBounds rectangle.
        middleQueryPanel.add(logLevelLabel, null);
        middleQueryPanel.add(externalCodeLabel, null);
        middleQueryPanel.add(messageCodeLabel, null);
        middleQueryPanel.add(maxMessagesLabel, null);
        middleQueryPanel.add(maxRowsTextField, null);
        middleQueryPanel.add(externalCodeTextField, null);
        middleQueryPanel.add(messageCodeTextField, null);
        middleQueryPanel.add(logLevelComboBox, null);
        queryPanel.add(middleQueryPanel, BorderLayout.CENTER);
        
        // Rereads all criteria, recomposes the SQL and runs it; also returned by getDefaultButton.
        refreshButton.setText(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.Refresh"));
        refreshButton.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.Refresh"));
        refreshButton.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        		refreshButton_actionPerformed();
        	}
        });
        
        // Disabled until the selection contains at least one unacknowledged ERROR or FATAL row.
        acknowledgeButton.setEnabled(false);
        acknowledgeButton.setText(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.AcknowledgeButton"));
        acknowledgeButton.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.AcknowledgeButton"));
        acknowledgeButton.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				acknowledgeMessagesActionPerformed();
			}
		});
 
        // Disabled until at least one row is selected.
        saveButton.setEnabled(false);
        saveButton.setText(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.SaveButton"));
        saveButton.setMnemonic(SystemMonitorDialog.getLanguage().getMnemonic("LogBrowserPanel.SaveButton"));
        saveButton.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent e)
			{
				saveMessagesActionPerformed();
			}
		});
        // Must run after the three button texts are set, since the common width is measured from
        // them.
        initPanelButtonSize();
        JPanel buttonPanel = new JPanel();
        // Buttons stack vertically with 5-pixel gaps above each one.
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
        buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        buttonPanel.add(refreshButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        buttonPanel.add(acknowledgeButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        buttonPanel.add(saveButton);

        queryPanel.add(buttonPanel, BorderLayout.EAST);
        contentPanel.add(queryPanel, BorderLayout.SOUTH);
    }

    // Methods
    
    /**
     * Initialize the panel 
     * 
     * @param environment the FewsEnvironment to use for retrieving data source
     */
    public void initialize(FewsEnvironment environment)
    {
        // Must be called once, after construction and before any timer tick, refresh or
        // showTaskRunDescriptorLogs.
        if (environment == null)
        {
            throw new IllegalArgumentException("Argument 'environment' is null.");
        }
        this.environment = environment;
		// The cast throws ClassCastException if the environment's DateFormat is not a
		// SimpleDateFormat.
		dateFormat = (SimpleDateFormat) environment.getDateFormat();

        // The query formats dates with the same SimpleDateFormat the table uses, plus the data
        // source's SQL value format.
        actieveQuery = new LogBrowserSimpleQuery(dateFormat, environment.getDataSource().getSqlValueFormat());
        actieveQuery.setMaxRows(criteriaSelections.maxRows);
        criteriaSelections.dateTime = new Date().getTime();
        // The combo boxes and date field must be filled before getCriteriaSelections reads them on
        // the next line.
        displayLogLevels();
        initializeViewPeriod();

        getCriteriaSelections(); // read selections from the input fields
        
        // The composed SQL stays in actieveQuery; a non-null getLastError means composition
        // failed, and here the first query is then skipped without a dialog.
        actieveQuery.composeSQLstatement(false, "LogEntries",
                                		 criteriaSelections.logLevel,
                                		 criteriaSelections.externalCode,
                                		 criteriaSelections.messageCode,
										 criteriaSelections.dateTime,
										 criteriaSelections.viewPeriodUnit,
										 criteriaSelections.viewPeriodMultiplier);
        if (actieveQuery.getLastError() == null)
        {
            performQuery();
        }
   		// Periodic refresh starts only now, after the first query, since the checkbox was ticked
   		// in jbInitQueryPanel.
   		if (refreshPeriodicallyCheckBox.isSelected())
   			dateFieldTimer.start();
	}

    /**
     * Shows the log messages of the specified task run, with periodic refresh switched off.
     *
     * @param descriptor the task run whose logs are shown
     * @param externalCode the external event code to filter on
     */
    public void showTaskRunDescriptorLogs(TaskRunDescriptor descriptor, String externalCode)
	{
    	// actieveQuery must already exist, so initialize has to run before this method.
    	if (descriptor == null)
    	{
			throw new IllegalArgumentException("descriptor");
    	}
    	// Unticking fires the change listener, which stops the timer and colours the date blue, so
    	// the next tick cannot replace the task run's messages.
    	refreshPeriodicallyCheckBox.setSelected(false);
    	// Level and external code are put into the fields so that a later Refresh queries with
    	// them, although Refresh then composes from the fields and not from the descriptor.
    	logLevelComboBox.setSelectedItem(Level.INFO.toString());
    	externalCodeTextField.setText(externalCode);
        // This overload composes from the descriptor; getLastError is not checked, and
        // performQuery runs only if a non-null SQL statement results.
        actieveQuery.composeSQLstatement("LogEntries", descriptor, externalCode);
        performQuery();
	}
	   
    /**
     *  Sets the size of the panel buttons so that their width is enough
     *  to fit the button with the longest label. 
     */
    private void initPanelButtonSize()
    {
    	// For example, texts 60, 45 and 30 pixels wide with insets of 14 on each side give a
    	// common width of 88, with the height fixed at 23.
    	Font font = getFont();
    	FontMetrics metrics = getFontMetrics(font);
    	int btnWidth = Math.max(metrics.stringWidth(acknowledgeButton.  getText()) + 
    							acknowledgeButton.getInsets().left + 
    							acknowledgeButton.getInsets().right,
								metrics.stringWidth(refreshButton.  getText()) + 
								refreshButton.  getInsets().left + 
								refreshButton.  getInsets().right);

    	btnWidth = Math.max(   btnWidth, 
    							metrics.stringWidth(saveButton.  getText()) + 
								saveButton.  getInsets().left + 
								saveButton.  getInsets().right);
    	Dimension dimension = new Dimension(btnWidth, 23);
    	setButtonDimension(refreshButton, dimension);   
    	setButtonDimension(acknowledgeButton, dimension);
    	setButtonDimension(saveButton, dimension);
    }

    /**
     * Setting the same preferred, maximum and minimum size stops the vertical BoxLayout from
     * stretching or shrinking the buttons.
     */
    private void setButtonDimension(JButton button, Dimension dimension)
    {
   		button.setPreferredSize(dimension);
   		button.setMaximumSize(dimension);
   		button.setMinimumSize(dimension);
   	}
    
    /**
     * This method returns the default button of the panel.
     * @return the default button
     */
    public JButton getDefaultButton()
    {
        // Returns refreshButton; a caller that makes it the root pane's default button gets a
        // refresh when Enter is pressed.
        return refreshButton;
    }

    private void setDateFieldChangedManually()
    {
		// Unticking fires refreshPeriodicallyCheckBoxStateChanged, which stops the timer and
		// colours the date blue; ticks no longer overwrite the user's end time.
		if (refreshPeriodicallyCheckBox.isSelected())
			refreshPeriodicallyCheckBox.setSelected(false);
    }

     private void dateFieldTimerActionPerformed()
    {
		// Ticks while the environment is compacting are skipped, but the timer keeps running, so
		// the next tick tries again.
		if (environment.isCompacting())
			return;
		// The end time moves to now before the refresh, so each tick queries the period that ends
		// at the current time.
		dateField.setTime(new Date().getTime());
		refreshButton_actionPerformed();
    }

 	// This method is called whenever the state of the refreshPeriodicCheckBox has changed
	private void refreshPeriodicallyCheckBoxStateChanged()
	{
		// Ticking resets the end time to now in black and starts the timer; unticking shows a
		// blue, fixed end time and stops the timer.
		if (refreshPeriodicallyCheckBox.isSelected())
		{
			dateField.setForeground(Color.BLACK);
			dateField.setTime(new Date().getTime());
			dateFieldTimer.start();   
		}
		else
		{
			dateField.setForeground(Color.BLUE);
			dateFieldTimer.stop();   
		}
	}

    private void refreshButton_actionPerformed()
    {
		// Stopped first so no tick can fire during the query or during a modal error dialog, since
		// Swing keeps dispatching events while a modal dialog is open.
		dateFieldTimer.stop();   
        // All criteria are read from the input fields before the row limit and SQL are set from
        // them.
        getCriteriaSelections();
		actieveQuery.setMaxRows(criteriaSelections.maxRows);
		actieveQuery.composeSQLstatement(false, "LogEntries",
										 criteriaSelections.logLevel,
										 criteriaSelections.externalCode,
										 criteriaSelections.messageCode,
										 criteriaSelections.dateTime,
										 criteriaSelections.viewPeriodUnit,
										 criteriaSelections.viewPeriodMultiplier);
        if (actieveQuery.getLastError() == null)
        {
            performQuery();
        }
        else
        {
        	// Composition errors are shown as an information dialog, and no query is run.
        	JOptionPane.showMessageDialog(null, actieveQuery.getLastError(),
        			SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.LogBrowser"), 
			    	JOptionPane.INFORMATION_MESSAGE);
        }
   		// Restarts only if periodic refresh is still on; a failed query unticks the checkbox in
   		// performSQLstatement, so it stays stopped.
   		if (refreshPeriodicallyCheckBox.isSelected())
			dateFieldTimer.start();   
    }
    
    /**
     * Performs a database query asking for log information.
     * 
     */
    private void performQuery()
    {
        // Does nothing when no query exists or when composition left no SQL statement.
        if (actieveQuery != null && actieveQuery.getSQLstatement() != null )
        {
            // The previous cursor is restored afterwards; performSQLstatement handles SQLException
            // itself, so SQL failures also get the restore.
            Cursor cursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            performSQLstatement(actieveQuery.getSQLstatement(), actieveQuery.getMaxRows());
            setCursor(cursor);
        }
    }
    
    /**
     * Performs the specified SQL statement and shows the result in the table.
     * If the SQL select statement causes an SQLException a message dialog is shown.
     */
    private boolean performSQLstatement(String SQLstatement, int maxRows)
    {
        // succeed decides between filling the table and the error branch below; message collects
        // the error text for the dialog.
        boolean    succeed = true;
        String message = "";
        
        // First check for error on the SQL statement, also do not allow more than maxrows to be fetched
        try
        {
			// Closes the previous query's objects and opens a new connection, statement and result
			// set into the fields.
			executeQuery(SQLstatement, maxRows);
        }
        catch (SQLException ex)
        {
            // The message and SQLState are wrapped at 100 characters; a null SQLState gives an
            // empty line after the label.
            String msg1 = TextUtils.wordWrap(ex.getMessage(), 100);
            String msg2="";
            if( ex.getSQLState()!=null ){
                msg2 = TextUtils.wordWrap(ex.getSQLState(), 100);
            }
            message = SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.2") + msg1 + 
                "\nSQLState:\n" + msg2;
            succeed = false;
        }
        if (succeed)
        {
        	// Checked only when assertions are enabled; the table model and Swing components below
        	// are touched on the event dispatch thread.
        	assert EventQueue.isDispatchThread();
			try {
				// Built from the open resultSet with the same row limit.
				queryResult = new LogBrowserQueryResult(resultSet, maxRows, false);
			} catch (SQLException e) {
				log.warn("Error initializing LogBrowserQueryResult: " + e.getMessage(), e);
				// A failure to build the result logs a warning. The old rows are removed, since
				// they no longer match the cursor, and no dialog is shown.
				if (table.getModel() instanceof LogBrowserTableModel)
				{
					LogBrowserTableModel oldTableModel = (LogBrowserTableModel)(table.getModel());
					oldTableModel.removeRows();
					oldTableModel.fireTableDataChanged();
				}
				return false;
			}

        	TableModel tableModel = table.getModel();		        		
			LogBrowserTableModel logBrowserTableModel;
        	if (tableModel instanceof LogBrowserTableModel)
        	{
        		logBrowserTableModel = (LogBrowserTableModel)tableModel;
        	}
        	else
        	{
				// Only the first successful query gets here; it creates the model with columns 2,
				// 6 and 7 hidden and sets up renderers, the header listener and widths.
				boolean[] columnVisibility = determineColumnVisibility(queryResult.getColumnNames().length);		
				logBrowserTableModel = new LogBrowserTableModel(
														queryResult.getNumCol(),  
														queryResult.getColumnNames(),
														queryResult.getColumnClasses(), columnVisibility
														);
				table.setModel(logBrowserTableModel);
				// Runs once with the new model, so later refreshes keep the same column renderers,
				// header listener and widths.
				tableSetLayout();
				tableColumnsWidthSet();
        	}
			// Later refreshes only swap the rows in the existing model.
			logBrowserTableModel.setRows(queryResult.getNumRow(), queryResult.getArray());
			logBrowserTableModel.fireTableDataChanged();
			// Reapplies the last header sort, so rows from a refresh appear in the order the user
			// chose.
			if (lastSortedColumn != UNDEF_COL)
			{
				logBrowserTableModel.sortByColumn(lastSortedColumn, lastIsAscent);
			}
        }
        else
        {
			// Unticking the checkbox stops periodic refresh, so a failing query does not pop up a
			// new error dialog every 15 seconds.
			dateFieldTimer.stop();   
			setDateFieldChangedManually();
        	// Old rows are cleared, since they belong to a result set that has already been
        	// closed.
        	if (table.getModel() instanceof LogBrowserTableModel)
        	{
        		LogBrowserTableModel logBrowserTableModel = (LogBrowserTableModel)(table.getModel());
        		logBrowserTableModel.removeRows();
        		logBrowserTableModel.fireTableDataChanged();
        	}
            JOptionPane.showMessageDialog(this, 
                    SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.3") + message,
            		SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.LogBrowser"), 
                    JOptionPane.ERROR_MESSAGE);   
        }
        // No caller uses the result; failure has already been reported by the dialog or the
        // warning log.
        return succeed;
    }
    
    /**
     *  First closes an old query if it was open, 
     *  then makes data-connection according to selected datasource 
     *  in the environment configuration.
     *  Then performs the 'query'
     *         
     * @param sql as generated in this form by method composeSQLstatement().
     * @param maxRows indicating the maximum of rows to retrieve.
     * @throws SQLException whenever within the try block one occures.
     */
    private void executeQuery(String sql, int maxRows) throws SQLException
    {
        // Every query opens a fresh connection from the data source after the previous connection,
        // statement and result set have been closed.
        closeOldQuery();
        
        connection = environment.getDataSource().getConnection();
        // Scroll-insensitive and updatable are needed because acknowledgeMessages moves the cursor
        // to arbitrary rows and calls updateInt and updateRow.
        statement = connection.createStatement(
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_UPDATABLE);
        // The driver returns at most maxRows rows; the NumberField range keeps it at 1 or more, so
        // JDBC's zero, meaning no limit, is not reached through the field.
        statement.setMaxRows( maxRows );
        
        // The result set stays open in the field after this returns; see closeOldQuery.
        resultSet = statement.executeQuery(sql);    
 	 }
    
    /**
     * Closes if a previous result set is opened. Also close old statement and
     * connection if these still exist
     */
    private void closeOldQuery() 
    {
        // The nested finally blocks make the statement and connection close even when an earlier
        // close throws; a later exception replaces an earlier one, and only one is logged.
        try 
        {
        	try
        	{
        		// The fields are not reset to null, so acknowledgeMessages can later see the
        		// closed result set through isClosed.
        		if (resultSet != null)
        		{
     				resultSet.close();
        		}
        	}
        	finally
        	{
        		try
        		{
        			if (statement != null)
        			{
       					statement.close();
        			}
        		}
        		finally
        		{
        			if (connection != null)
        			{
        				connection.close();
        			}
        		}
        	}
        } 
        catch(SQLException e) 
        {
        	log.error(e.getMessage(), e);
        }
    }

    private void tableSetLayout()
    {
    	// Assumes column 0 holds the level and column 1 the time, as the existing comment states.
    	TableColumnModel colModel = table.getColumnModel();
		// Set renderers for the level (0) and time (1) columns
		TableColumn column = colModel.getColumn(0);
        column.setCellRenderer(new IconTableCellRenderer());
		column = colModel.getColumn(1);
        column.setCellRenderer(new DateTableCellRenderer(dateFormat));

 		// One renderer is shared across all headers so its pressed, selected and sort state are
 		// common to the header listener and painting.
 		sortButtonRenderer = new SortButtonRenderer();         
		 for ( int i=0; i < colModel.getColumnCount(); i++) 
		 {
		     colModel.getColumn(i).setHeaderRenderer(sortButtonRenderer);
		 }
 
		 JTableHeader header = table.getTableHeader();
		 // Added only once, because tableSetLayout runs only when the first model is created.
		 header.addMouseListener(new LogBrowserHeaderListener(header, sortButtonRenderer));
		 
	}
    
    /**
     * Display the available Loglevels info, warn, error, fatal and unacknowledged
     */
    private void displayLogLevels()
    {
    	// The last entry is localized text; getCriteriaSelections maps it to
    	// LOGLEVEL_UNACKNOWLEDGED.
    	logLevelComboBox.addItem(Level.INFO.toString());
        logLevelComboBox.addItem(Level.WARN.toString());
        logLevelComboBox.addItem(Level.ERROR.toString());
        logLevelComboBox.addItem(Level.FATAL.toString());
        logLevelComboBox.addItem(SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.UnacknowledgeLevelName"));
        // WARN matches the default in criteriaSelections.
        logLevelComboBox.setSelectedItem(Level.WARN.toString());
    }
       
    private void initializeViewPeriod()
    {
        //	initialize TimeUnitWrapper list
        dateField.customize(dateFormat, SimpleEquidistantTimeStep.getInstance(15000L));
        // The end time starts at now; with periodic refresh off it only changes by user edits.
        dateField.setTime(new Date().getTime()); // User can update by pressing Refresh button
        // Listeners go onto the date field's text field and buttons after customize has configured
        // it.
        initializeDateField();
        viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.MINUTE));
        viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.HOUR));
        viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.DAY));
        viewPeriodComboBox.addItem(new TimeUnitWrapper(TimeUnit.WEEK));
        // JComboBox finds the entry to select with equals, so this new wrapper selects the listed
        // DAY entry by equality, not identity.
        viewPeriodComboBox.setSelectedItem(new TimeUnitWrapper(TimeUnit.DAY));
        // Together with DAY this gives a default view period of two days ending at the end time.
        viewPeriodTextField.setValue(new Integer(2));
    }  

    private void getCriteriaSelections()
    {
        // The combo comparison ignores case; for example a selected entry equal to the localized
        // unacknowledged name becomes LOGLEVEL_UNACKNOWLEDGED.
        if (logLevelComboBox.getSelectedItem() != null)
        {
            criteriaSelections.logLevel = logLevelComboBox.getSelectedItem().toString();
			if (criteriaSelections.logLevel.compareToIgnoreCase(
				SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.UnacknowledgeLevelName")) == 0)
			{
				criteriaSelections.logLevel = LogBrowserSimpleQuery.LOGLEVEL_UNACKNOWLEDGED;
			}
        }
		// The query receives the end time in milliseconds exactly as the date field holds it.
		criteriaSelections.dateTime = dateField.getTime();

		// The unit text is replaced only when an item is selected; otherwise the previous value is
		// kept.
		if (viewPeriodComboBox.getSelectedItem() != null)
		{
			TimeUnitWrapper timeUnitWrapper = (TimeUnitWrapper)(viewPeriodComboBox.getSelectedItem());
			criteriaSelections.viewPeriodUnit = timeUnitWrapper.getTimeUnit().toString();
		}
		// getIntNumber is read as is; the NumberField range is 1 to 999999 for both multiplier and
		// row limit.
		criteriaSelections.viewPeriodMultiplier = viewPeriodTextField.getIntNumber();
		criteriaSelections.maxRows = maxRowsTextField.getIntNumber();
			
        // Whitespace is trimmed, so a field holding only spaces yields an empty string.
        criteriaSelections.externalCode = externalCodeTextField.getText().trim();
		criteriaSelections.messageCode  = messageCodeTextField.getText().trim();
    }

    private void tableColumnsWidthSet()
    {
    	// Fixed preferred widths for the first five view columns; later columns keep JTable's
    	// default width.
    	TableColumnModel colModel = table.getColumnModel();
        // Set preferred sizes of all columns
		colModel.getColumn(0).setPreferredWidth(80);
		colModel.getColumn(1).setPreferredWidth(150);
		colModel.getColumn(2).setPreferredWidth(200);
		colModel.getColumn(3).setPreferredWidth(400);
		colModel.getColumn(4).setPreferredWidth(120);

        // Maps view column i to model index i; getRowContent and table_mouseClicked rely on these
        // model indices to find the level, time, event type, text and task run.
        for ( int i = 0; i < table.getColumnCount(); i++ ) 
        {
            TableColumn column = table.getColumnModel().getColumn( i );
            column.setModelIndex( i );
        }
    }
    
    /**
     * For numCol 8 this gives true, true, false, true, true, true, false, false; column 6 holds
     * the acknowledged flag read by isUnacknowledgedMessage.
     */
    private boolean[] determineColumnVisibility(int numCol)
    {
		boolean[] columnVisibility = new boolean[numCol];
		for (int i=0; i<numCol; i++)
		{
			if (i == 2 || i== 6 || i == 7)
			{
				columnVisibility[i] = false;
			}
			else
			{
				columnVisibility[i] = true;
			}
		}
		return columnVisibility;
    }
	     
	/**
	 *  Opens file chooser to location where message text can be saved
	 */
	private void saveMessagesActionPerformed()
	{
		// Stopped so a refresh cannot change the rows or selection while the file chooser is open.
		dateFieldTimer.stop();   
		JFileChooser fc = new JFileChooser();
		// Suggests logMessages.txt in the chooser's default directory.
		fc.setSelectedFile(new File("logMessages.txt")); 
		int returnVal = fc.showSaveDialog(this);
		if( returnVal == JFileChooser.APPROVE_OPTION)
		{
			File file = fc.getSelectedFile();	
			// Only the selected rows are written, five lines per row with a blank line between
			// rows.
			StringBuffer text = getMessagesText();
			try
			{
				// An existing file is deleted first, so the new text replaces it rather than being
				// added to it.
				if (file.exists())
					file.delete();
				FileUtils.writeText(file, text.toString());
			}
			catch(IOException e)
			{
				// Write failures show the file's absolute path in an information dialog and are
				// not rethrown.
				JOptionPane.showMessageDialog(null, 
						"Cannot save messages to the file " + file.getAbsolutePath(),
						SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.LogBrowser"), JOptionPane.INFORMATION_MESSAGE);
			}
		}
		// Runs on approve, cancel and failure alike, so periodic refresh always resumes if it is
		// on.
		if (refreshPeriodicallyCheckBox.isSelected())
			dateFieldTimer.start();   
	}
	
 	private void acknowledgeMessagesActionPerformed()
    {
		// Stopped so a refresh cannot close the result set while rows are being updated through
		// it.
		dateFieldTimer.stop();   
		// Entries for rows that are not unacknowledged errors or fatals are set to UNDEF_ROW and
		// skipped by acknowledgeMessages.
		int[] messageRowsToAcknowledge = getUnacknowledgedMessageRowNumbers();			
		acknowledgeMessages(messageRowsToAcknowledge);
		// The environment's unacknowledged level is reset to 0 after every acknowledge action,
		// even when no row changed.
		environment.setUnacknLogLevel(0);
		if (refreshPeriodicallyCheckBox.isSelected())
			dateFieldTimer.start();   
   }
	     
	/**
	 * to guard the input fields during popupmenu dialog presentation
     */
	public void tabelPopupMenuPopupMenuWillBecomeVisible()
	{
		// The timer is stopped while the menu is open so a refresh cannot replace the rows it acts
		// on. Choosing an item does not cancel the menu: the item handlers restart the timer
		// themselves.
		dateFieldTimer.stop();   
	}

	/**
	 * to reset the input fields after popupmenu dialog presentation
     */
	private  void tabelPopupMenuPopupMenuCanceled()
	{
		// The menu closed without a choice, so the timer stopped on opening is restarted here.
		if (refreshPeriodicallyCheckBox.isSelected())
			dateFieldTimer.start();   
	}

    /** 
     * Enables and disables buttons
     * @param e ListSelectionEvent
     */
    private void tabelSelectionChanged(ListSelectionEvent e)
    {
        // Rows, and so a selection, only exist once a query has installed a LogBrowserTableModel,
        // which this cast relies on.
        LogBrowserTableModel tabModel = (LogBrowserTableModel)table.getModel();
        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		
		if (lsm.isSelectionEmpty()) 
		{
		    anyUnacknowledgedRowsSelected = false;
			acknowledgeButton.setEnabled(false);
			saveButton.setEnabled(false);
		} 
		else 
		{
			saveButton.setEnabled(true);
			// Checks every index between the lowest and highest selected, testing isSelectedIndex,
			// so gaps in a multiple selection are skipped.
			int minIndex = lsm.getMinSelectionIndex();
			int maxIndex = lsm.getMaxSelectionIndex();

			anyUnacknowledgedRowsSelected = false;
			for (int i = minIndex; i <= maxIndex; i++) 
			{
			    if (lsm.isSelectedIndex(i))
			    {
					// One selected unacknowledged ERROR or FATAL row is enough to enable the
					// acknowledge button.
					if (isUnacknowledgedMessage(i, tabModel))
					{
					    anyUnacknowledgedRowsSelected = true;
					}
			    }
			}
			acknowledgeButton.setEnabled(anyUnacknowledgedRowsSelected);
	   	}
    }

	/**
	 * For example, two selected rows produce level, time, event type, text and task run on
	 * separate lines, each block followed by a blank line.
	 */
	private StringBuffer getMessagesText()
	{
		StringBuffer text = new StringBuffer();
		int rows[] = table.getSelectedRows();
 		for(int i = 0; i < rows.length; i++)
		{
			RowContent rowContent = getRowContent(rows[i]);
			String msg =rowContent.msgLevel     +"\n"+
						rowContent.msgTime      +"\n"+ 
						rowContent.msgEventType +"\n"+
						rowContent.msgText      +"\n"+
						rowContent.msgTaskRun;
 			text.append(msg);
 			text.append("\n\n");
		}
		return text;
	}
	
	private RowContent getRowContent(int row)
	{
		RowContent rowContent = new RowContent();
		// Walks the view columns and uses each one's model index, so hidden columns and columns
		// the user has moved are handled; model indices 5 and up are ignored.
		for(int i = 0; i < table.getColumnCount(); i++) 
		{
			TableColumn column = table.getColumnModel().getColumn(i);
			int modIndex = column.getModelIndex();
			if (modIndex < 5)
			{
				Object value = table.getValueAt(row, i);
				// Null cells leave the empty-string defaults of RowContent.
				if (value != null)
				{
					switch(modIndex)
					{
						case 0 : rowContent.msgLevel     = String.valueOf(value); break;
						// DateFormat.format accepts a Date or a Number, so the time column must
						// hold one of these.
						case 1 : rowContent.msgTime      = dateFormat.format(value); break;
						case 2 : rowContent.msgEventType = String.valueOf(value); break;
						case 3 : rowContent.msgText      = String.valueOf(value); break;
						case 4 : rowContent.msgTaskRun   = String.valueOf(value); break;
					}
				}
			}
		}
		return rowContent;
	}	

    /**
     * Reacts on mouse clicked and displays or acknowledges the correnponding log event(s)
     */
    private void table_mouseClicked(MouseEvent e)
    {
        // A double click on the level column (model index 0) acknowledges that single row, with no
        // isUnacknowledgedMessage check; a double click on any other column shows details.
        if (e.getClickCount() == 2)
        { 
            int row = table.rowAtPoint(e.getPoint());
            int col = table.columnAtPoint(e.getPoint());
            
            int modIndex = table.getColumnModel().getColumn(col).getModelIndex();
            if (modIndex == 0) 
            {
                int[] rows = {row};
                acknowledgeMessages(rows);
   				// Resets the environment's unacknowledged level to 0 after the acknowledgement, as
   				// the acknowledge button does.
   				environment.setUnacknLogLevel(0);
            }
            else
            {
                showMessageDetails(row);
            }
          }
        else if (SwingUtilities.isRightMouseButton(e))
        {                       
            // Only single right clicks with at least one selected row open the menu; the
            // acknowledge item mirrors the state computed on the last selection change.
            if ((e.getClickCount() == 1) && (table.getSelectedRowCount() > 0))
            {
                if (anyUnacknowledgedRowsSelected)
                {
                    tablePopupMenuItemAckn.setEnabled(true);
                }
                else
                {
                    tablePopupMenuItemAckn.setEnabled(false);
                }
                // Opening the menu fires popupMenuWillBecomeVisible, which stops the timer.
                tabelPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }
    
    /**
     * Shows a LogBrowser message details dialog.
     * 
     * @param row one row shown in the table
     */
    private void showMessageDetails(int row)
    {
    	FewsInfoDialog dlg; 
		// The dialog shows the same five-line text that saving writes for one row.
		RowContent rowContent = getRowContent(row);
    	String msgTextWrapped =rowContent.msgLevel     +"\n"+
								rowContent.msgTime      +"\n"+ 
								rowContent.msgEventType +"\n"+
								rowContent.msgText      +"\n"+
													rowContent.msgTaskRun;
    	// FewsInfoDialog is built with the owner cast to JFrame or JDialog when it is one,
    	// otherwise with the plain Window.
    	if (owner instanceof JFrame)
    	{
    		dlg = new FewsInfoDialog(
    			(JFrame)owner, 
    				SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.Logging")    + 
    					SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.MessageDetails"),
		    	true);
    	}
    	else if (owner instanceof JDialog)
    	{
    		dlg = new FewsInfoDialog(
    			(JDialog)owner, 
    				SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.Logging") + 
    					SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.MessageDetails"),
    			true);
    	}
    	else 
    	{
    		dlg = new FewsInfoDialog(
    			owner, 
    				SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.Logging") + 
					SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.MessageDetails"), 
				true);		
    	}
    	// The label line combines level, creation time and event type; the full five-line text
    	// goes into the dialog body.
    	dlg.setInfoLabel(false, 
    		SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.Level") +rowContent.msgLevel + 
        			   SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.CreationTime")+rowContent.msgTime + 
			           SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.EventType")+rowContent.msgEventType);
    	dlg.setInfoText(msgTextWrapped);
    	dlg.showDialog();
    }
    
    /**
     * Returns the numbers of the selected rows, where each row that does not
     * represent an unacknowledged message is replaced by UNDEF_ROW.
     * 
     * @return the selected row numbers, with UNDEF_ROW for rows that need no acknowledgement.
     */
    private int[] getUnacknowledgedMessageRowNumbers()
    {
        LogBrowserTableModel tabModel = (LogBrowserTableModel)table.getModel();

        // getSelectedRows returns view row indices; entries are overwritten in place with
        // UNDEF_ROW where no acknowledgement is needed.
        int[] messageRowsToAcknowledge = table.getSelectedRows();
        for (int i = 0; i < messageRowsToAcknowledge.length; i++)
        {
            if (!isUnacknowledgedMessage(messageRowsToAcknowledge[i], tabModel))
            {
                messageRowsToAcknowledge[i] = UNDEF_ROW;
            }
        }
        return messageRowsToAcknowledge;
    }

    /**
     * Tests if the specified row represents an unacknowledged message.
     * 
     * @param row the specified row
     * @param tabModel the table model
     * @return true - if the row represents an unacknowledged error or fatal message, 
     *         false - if not
     */
    private boolean isUnacknowledgedMessage(int row, LogBrowserTableModel tabModel)
    {
        boolean unacknowledgedMessage = false;
        
        // Reads model column 0 for the level and model column 6 for the acknowledged flag, which
        // is hidden from the user.
        Object objLevel = tabModel.getValueAtColumnIndex(row, 0);
        Object objIsAckn = tabModel.getValueAtColumnIndex(row, 6);
        if ((objLevel != null) && (objIsAckn != null))
        {            
            // The flag is parsed as an int, so a non-numeric value throws NumberFormatException;
            // for example level "error" with flag "0" counts as unacknowledged, and "WARN" never
            // does.
            int intAckn = Integer.parseInt(String.valueOf(objIsAckn));
            if (((objLevel.toString().compareToIgnoreCase(Level.FATAL.toString()) == 0) || 
                 (objLevel.toString().compareToIgnoreCase(Level.ERROR.toString()) == 0)) &&
                 (intAckn == 0))
            {
                unacknowledgedMessage = true;
            }
        }
        return unacknowledgedMessage;
    }
    
    /**
     * Updates the field 'eventAcknowledged' of the result set rows to 1, indicating
     * the log messages have been acknowledged. This is also marked in column 6 of the
     * query result, which is not visible to the user.
     * 
     * @param rows an array that contains the log messages rows to acknowledge
     */
    private void acknowledgeMessages(int[] rows)
    {
    	
		try
		{
			// closeOldQuery closes the result set without clearing the field, so after close the
			// user is told to refresh and nothing is updated.
			if (resultSet.isClosed())
			{
		        JOptionPane.showMessageDialog(App.getMainWindow(), 
		        	"The log messages are out dated, press refresh and try again");
				return;				
			}	
            LogBrowserTableModel tabModel = (LogBrowserTableModel)table.getModel();		
            // counter counts every entry, including UNDEF_ROW ones, but
            // slowUpdateDownForLargeBatches only sees it after a real update.
            int counter = 0;
            for (int i = 0; i < rows.length; i++)
            {
				counter++;
                if (rows[i] != UNDEF_ROW)
                {
                	// Maps the table row to its index in the result set, which differs from the
                	// table row after sorting.
                	int resultSetRowIndex = tabModel.getRowIndex(rows[i]);
                	// Moves the scrollable cursor to that row before it is updated.
                	LogBrowserUtil.setResultSetRow(resultSet, resultSetRowIndex);
					resultSet.updateInt("eventAcknowledged", 1);
                    // updateInt only changes the cursor's current row; updateRow writes the change
                    // to the database.
                    resultSet.updateRow();
					// Marks column 6 of the query result as acknowledged so
					// isUnacknowledgedMessage and later selection checks see the new state.
					queryResult.updateArray(new Integer(1), 6, resultSetRowIndex);
                    // For example, after more than 3000 counted entries the next real update
                    // pauses and the counter starts again from 0.
                    counter =  slowUpdateDownForLargeBatches(counter);
                }
            }
            // One table refresh after all updates, instead of one per row.
            tabModel.fireTableDataChanged();
        }
        catch (SQLException ex)
        {
            // Rows updated before the failure stay acknowledged in the database; the rest are left
            // unchanged.
            String msg1 = TextUtils.wordWrap(ExceptionUtils.getMessage(ex), 100); 
            JOptionPane.showMessageDialog(this, 
            		SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.4") + msg1,
            		SystemMonitorDialog.getLanguage().getString("LogBrowserPanel.LogBrowser"), JOptionPane.INFORMATION_MESSAGE);   
       }
		// Set even after an SQL failure, so close still resets the environment's unacknowledged
		// level.
		anyLogEventAcknowledged		= true;
    }

    /**
     * In case a relative lot of log events are acknowledged
     * the processing is slowed down by putting the thread in sleep state.
     * @param counter int determining whether sleep is required.
     * @return re-initialized int.
     */
    private int slowUpdateDownForLargeBatches(int counter){ 
        // Sleeps 2500 ms on the calling thread, which for the table and button handlers is the
        // event dispatch thread, so the UI pauses; an interrupt becomes a RuntimeException.
        if( counter > 3000 ){
            counter = 0;
            // put thread temporariliy in sleep
            try {
                Thread.sleep(        2500    );
            }
            catch (InterruptedException e) {
                throw new RuntimeException( e );
            }    
 		}
 		// Returns 0 after a pause, otherwise the unchanged count.
 		return counter;   
   } 
    
    /**
     * Close called when the panel is closed
     */
    public void close() 
    {
    	// Later calls, including ones that come back from the owning dialog, return here.
    	if (panelIsClosing)
    		return;
		//  Avoid recursive close-calls from dialog!
    	panelIsClosing = true;
		// The timer is stopped before the JDBC objects close, so no tick can start a new query
		// afterwards.
		dateFieldTimer.stop();	
    	closeOldQuery();
		// The environment's unacknowledged level is reset once, and only if something was
		// acknowledged since the last reset.
		if (anyLogEventAcknowledged)
		{
			anyLogEventAcknowledged = false;
			environment.setUnacknLogLevel(0);
		}
    }
    
    /**
     * Text of one table row; each field starts empty, so missing or null cells print as empty
     * lines.
     */
    private class RowContent
    {
    	private String msgLevel     = "";
    	private String msgTime      = "";
    	private String msgEventType = "";
    	private String msgText      = "";
    	private String msgTaskRun    = "";
    	
		RowContent(){}
    }
    
    /**
     * Sorts the model when a header is clicked and records the choice so performSQLstatement can
     * reapply it after a refresh.
     */
    class LogBrowserHeaderListener extends MouseAdapter 
	{
		JTableHeader           header;
		SortButtonRenderer     renderer;
		
		LogBrowserHeaderListener(JTableHeader header, SortButtonRenderer renderer) 
		{
			this.header   = header;
			this.renderer = renderer;
		}

		public void mouseClicked(MouseEvent e) 
		{
			 int col = header.columnAtPoint(e.getPoint());
			 // The clicked view column is converted to a model index for sorting, while the
			 // renderer is told the view column it paints.
			 int sortCol = header.getTable().convertColumnIndexToModel(col);
			 renderer.setPressedColumn(col);
			 renderer.setSelectedColumn(col);
			 header.repaint();
			 
			 boolean isAscent;        
			 // A renderer state of 1 means ascending; every other state sorts descending.
			 if ( 1 ==  renderer.getState(col) ) 
			 {
				 isAscent = true;
			 } 
			 else 
			 {   
				isAscent = false;
			 }   

			 // Stored before sorting, so the next refresh reuses the same column and direction.
			 lastSortedColumn = sortCol;
			 lastIsAscent     = isAscent;
			 ((LogBrowserTableModel)header.getTable().getModel()).sortByColumn(sortCol, isAscent);

			 // Passing -1 clears the pressed look, and the repaint shows the released header.
			 renderer.setPressedColumn(-1); // clears down
			 header.repaint();
		}
	}	
}
