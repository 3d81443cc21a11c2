/*
 * Shows a trend table for chosen parameter-location pairs inside the explorer and keeps it up to
 * date. run checks the environment, then initialize reads the environment and trend configuration
 * and registers a data store change listener, and init builds the split pane, toolbar and status
 * bar. When the configuration loaded, a one-second timer triggers the first read and calculation,
 * then hands over to a ten-second polling timer that refreshes when the system time changes or a
 * recorded data store change is old enough. The input panel calls back through TrendEnvironment to
 * set the selection or recalculate from the cached data. dispose stops both timers and removes the
 * listener.
 */
package nl.ixvodex.fews.gui.plugin.trend;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsStatusBar;
import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.gui.plugin.FewsPanel;
import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.system.DisplayDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.WindowUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Explorer plugin that displays trend data for selected parameter-location
 * combinations. The display is refreshed when the system time changes or when
 * the time series in the data store change.
 */
public class TrendDisplay extends FewsPanel implements FewsExplorerPlugin, TrendEnvironment {

	private final static Logger log = Logger.getLogger(TrendDisplay.class);

	/**
	 * Keys of the two status bar fields created in initStatusBar; every later setText or
	 * setForeground call addresses a field by one of these keys.
	 */
	private static final String STATUSBAR_FIELD = "1";
	private static final String SYSTEMTIME_FIELD = "2";

	// -----------------------------------------------------------------------------------------------------
	// table layout vars.
	// -----------------------------------------------------------------------------------------------------
	private static SimpleDateFormat tableTimeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * Static and shared by every instance; it is handed to each TrendTablePanel together with
	 * tableTimeFormat.
	 */
	private static DecimalFormat tabelNumberFormat = new DecimalFormat("0.000");

	// status constants-------------------------------------------------------------
	public static final int STATUS_OK = 0;
	public static final int STATUS_WARNING = 1;
	public static final int STATUS_ERROR = 2;
	// -----------------------------------------------------------------------------

	// gui components-----------------------------------------------------------------
	private JPanel contentPanel = new JPanel();
	private JSplitPane splitPane = new JSplitPane();
	private TrendInputPanel trendInputPanel;
	private TrendTablePanel trendTablePanel;
	private JButton printButton;
	private FewsStatusBar statusBar;
	private JToolBar toolBar;
	// -----------------------------------------------------------------------------------------------------

	// configuration vars-----------------------------------------------------------------
	private FewsEnvironment environment;
	private DataStore dataStore;
	private RegionConfig regionConfig;
	private DateFormat dateFormat;
	private TrendConfiguration trendConfiguration;
	private TrendDataHandler trendDataHandler = null;
	private SystemActivityDescriptor systemActivityDescriptor;
	// -----------------------------------------------------------------------------------------------------

	// vars----------------------------------------------------------------------------------------------
	private long systemTime;
	// -----------------------------------------------------------------------------------------------------

	// -----------------------------------------------------------------------------------------------------
	// Selection vars
	// -----------------------------------------------------------------------------------------------------
	private LinkedHashMap selectedParametersLocations;
	// -----------------------------------------------------------------------------------------------------

	private static Messages messages = getLanguage();

	/**
	 * Quiet period in milliseconds: a recorded data store change triggers a refresh only once more
	 * than this time has passed since it was recorded.
	 */
	private static long MAX_UPDATE_FREQUENCY = 10000;

	/**
	 * Long.MIN_VALUE means no data store change is pending; any other value is the wall-clock time
	 * of the first change since the last refresh.
	 */
	private long localDatestoreChangedTime = Long.MIN_VALUE;

	private Timer updateUiTimer = null;
	private Timer initializationTimer = null;

	/**
	 * True only while the latest read succeeded, so recalculate never calculates on data from a
	 * failed read.
	 */
	private boolean timeseriesRead = false;

	/**
	 * Fired by updateUiTimer every 10000 ms to decide whether a refresh is needed.
	 */
	private ActionListener updateUiTimerActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			checkUiActual();
		}
	};

	/**
	 * Fired by initializationTimer; the handler stops that timer, so it acts once.
	 */
	private ActionListener initializationTimerActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			initializeTimeseriesUpdating();
		}
	};

	/**
	 * Records only the first change after a refresh; later changes do not move the time forward,
	 * so steady changes still cause a refresh about MAX_UPDATE_FREQUENCY after the first one.
	 */
	private ChangeListener timeSeriesBlobsChangeListener = new ChangeListener() {
	    public void changed() {
			if (localDatestoreChangedTime == Long.MIN_VALUE) {
				localDatestoreChangedTime = System.currentTimeMillis();
			}
		}
	};

	/**
	 * The default Constructor sets the title and the close button action.
	 * 
	 * @param title
	 */
	public TrendDisplay(String title) {
		// DONOTHING close action, so closing is left to the explorer, which calls dispose.
		super(title, FewsDialog.CloseAction.DONOTHING);
	}

	/**
	 * Constructor that calls the one with the empty string argument
	 */
	public TrendDisplay() {
		this("");
	}

	/**
	 * @see nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin#getGUI()
	 */
	public JComponent getGUI() {
		return contentPanel;
	}

	/**
	 * @see nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin#getStatusBar()
	 */
	public JComponent getStatusBar() {
		return statusBar;
	}

	/**
	 * @see nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin#getDefaultButton()
	 */
	public JButton getDefaultButton() {
		return null;
	}

	/**
	 * 
	 * @see nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin#createHelpTopicListener()
	 */
	public ActionListener createHelpTopicListener() {
		// The containing window is looked up on each call, so this listener reflects where the
		// panel sits at creation time.
		return FewsGuiUtil.createHelpTopicListener(WindowUtils.getContainingWindow(this),
				27, "Trends Display");
	}

	/**
	 * @see nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin#getCommandRow()
	 */
	public JToolBar getCommandRow() {
		// Reuses the toolbar built in initToolBar, so init must have run before this is called.
		toolBar.setFloatable(false);
		return toolBar;
	}

	/**
	 * Make sure we do not leave dangling listeners in the data store
	 */
	public void dispose() {
		// Assumes run has completed: both timers and the data store are set there, and the
		// listener removed here is the one added in initialize.
		updateUiTimer.stop();
		initializationTimer.stop();
		dataStore.getRuns().getTimeSeriesBlobs().removeChangeListener(timeSeriesBlobsChangeListener);
		super.dispose();
	}

	/**
	 * Lazily loads the package message bundle; the static field messages is itself initialised
	 * through this method, so the bundle loads once per class.
	 */
	public static Messages getLanguage() {
		if (messages == null)
			initLanguage();
		return messages;
	}

	private static void initLanguage() {
		messages = Messages.initLanguage(TrendDisplay.class.getPackage().getName(), "messages");
	}

	/**
	 * Thirteen column names; the array length also serves as the column count for the rows built
	 * by the data handler, so adding a name here changes the width of every result row.
	 */
	private String columnNames[] = new String[] { getLanguage().getString("TrendDisplayTableColumn.1"),
			getLanguage().getString("TrendDisplayTableColumn.2"), getLanguage().getString("TrendDisplayTableColumn.3"),
			getLanguage().getString("TrendDisplayTableColumn.4"), getLanguage().getString("TrendDisplayTableColumn.50"),
			getLanguage().getString("TrendDisplayTableColumn.6"), getLanguage().getString("TrendDisplayTableColumn.7"),
			getLanguage().getString("TrendDisplayTableColumn.8"),
			"latestTime",
			"agoTime", "thresholdCrossedValue",
			"thresholdName", "thresholdValue" };

	/**
	 * Initializes the content panel of this display
	 * 
	 * @param configInitalized
	 * @throws Exception
	 */
	private void init(boolean configInitalized) throws Exception {
		// Without a loaded configuration there is no display name, so a fixed title is used.
		if (configInitalized)
			setTitle(trendConfiguration.getDisplayName());
		else
			setTitle("TrendDisplay");
		contentPanel.setLayout(new BorderLayout());
		splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setBorder(null);
		// Fixed 230 pixel width for the input panel on the left; the table gets the rest.
		splitPane.setDividerLocation(230);
		trendInputPanel = new TrendInputPanel(this);
		// The table panel receives the shared static formats, so every display formats times as
		// HH:mm and values with three decimals.
		trendTablePanel = new TrendTablePanel(columnNames, tableTimeFormat, tabelNumberFormat);
		JPanel outputPanel = new JPanel(new BorderLayout());
		outputPanel.add(trendTablePanel, BorderLayout.CENTER);
		splitPane.add(trendInputPanel, JSplitPane.LEFT);
		splitPane.add(outputPanel, JSplitPane.RIGHT);
		contentPanel.add(splitPane);
		initToolBar();
		initStatusBar();
	}

	/**
	 * Initializes the toolbar with the print button.
	 */
	private void initToolBar() {
		printButton = new JButton();
		printButton.setEnabled(false);
		printButton.setText(messages.getString("TrendDisplayButton.Print"));
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printButtonActionPerformed();
			}
		});
		List buttons = new ArrayList();
		buttons.add(printButton);
		toolBar = super.getStandardCommandRow(buttons);
		toolBar.setFloatable(false);
	}

	/**
	 * Initializes the statusbar. Two fields are added to the statusbar
	 * component.
	 */
	private void initStatusBar() {
		statusBar = super.getStandardStatusBar();
		// The blank texts are only the initial contents; setStatusBarText and actualizeUi
		// overwrite them later.
		statusBar.addField("                    ", STATUSBAR_FIELD);
		statusBar.addField("   ", SYSTEMTIME_FIELD);
		statusBar.setForeground(Color.blue, SYSTEMTIME_FIELD);
	}

	/**
	 * Run this plugin
	 * 
	 * @param environment
	 *            the environment supplied by the explorer
	 * @param arguments
	 *            arguments retrieved from the matching ExplorerFieldDescriptor
	 *            in the configuration
	 */
	public void run(FewsEnvironment environment, String arguments) {
		if (environment == null)
			throw new IllegalArgumentException("Argument 'environment' is null.");
		this.environment = environment;
		String displayInstanceDescriptor = "";
		// A null or empty argument becomes the empty instance id, which getDisplayConfig still
		// passes on for lookup.
		if ((arguments != null) && !arguments.equalsIgnoreCase("")) {
			displayInstanceDescriptor = arguments;
		}
		// initialize has to come first: init reads trendConfiguration for the title when it
		// succeeded.
		boolean initialized = initialize(environment, displayInstanceDescriptor);
		try {
			init(initialized);
		} catch (Exception ex) {
			// Any checked failure while building the UI is rethrown unchecked, since run declares
			// no exceptions.
			throw new RuntimeException("RuntimeException", ex);
		}
		// On failure no data handler is made and no timer is started, so the display shows only
		// the red message and never reads data.
		if (initialized) {
			trendInputPanel.initialize(trendConfiguration.getDefaultAgoPeriodLength(),
					trendConfiguration.getGroups());
			trendTablePanel.initialize();
			trendDataHandler = new TrendDataHandler(trendConfiguration, regionConfig.getThresholdGroups(), dataStore,
					systemActivityDescriptor);
		} else {
			statusBar.setForeground(java.awt.Color.red, STATUSBAR_FIELD);
			statusBar.setText(" Initalization failed. Please refer to the messages in the log-file", STATUSBAR_FIELD);
		}
		// Both timers are created even when initialization failed, so dispose can stop them in
		// either case.
		updateUiTimer = new Timer(10000, updateUiTimerActionListener);
		initializationTimer = new Timer(1000, initializationTimerActionListener);
		// The first read runs from the timer on the Swing event thread about one second later, not
		// inside run.
		if (initialized)
			initializationTimer.start();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Preferred size leaves a margin, for example a 1920 x 1080 screen gives 1900 x 930.
		contentPanel.setPreferredSize(new Dimension((int) screenSize.getWidth() - 20, (int) screenSize.getHeight()
				- 150));
		setLocation(5, 0);
		showDialog();
	}

	/**
	 * Returns true only when a config file was found and parsed into a TrendConfiguration; the
	 * change listener is registered regardless of the outcome.
	 */
	private boolean initialize(FewsEnvironment environment, String displayInstancId) {
		boolean done = false;
		this.dateFormat = environment.getDateFormat();
		this.dataStore = environment.getDataStore();
		dataStore.getRuns().getTimeSeriesBlobs().addChangeListener(timeSeriesBlobsChangeListener);
		this.systemTime = environment.getSelection().getSystemTime();
		// Reads this.environment, so run must store the environment before calling this method.
		this.systemActivityDescriptor = this.environment.getSystemActivityDescriptor();
		this.regionConfig = dataStore.getConfig().getDefaultRegionConfig();
		ConfigFile configFile = getDisplayConfig(displayInstancId);
		if (configFile != null) {
			try {
				this.trendConfiguration = new TrendConfiguration(configFile, regionConfig);
				done = true;
			} catch (DataStoreException e) {
				log.error("DataStore error while unmarshalling config file " + configFile.getUrl(), e);
			} catch (ValidationException e) {
				log.error("Validation error while unmarshalling config file " + configFile.getUrl(), e);
			}
		}
		return done;
	}

	/**
	 * Searches for the display configfile in the data store. The correct config
	 * file is identified by the display instance id given by the arguments
	 * string.
	 * 
	 * @param displayInstancId
	 * @return the display Config file
	 */
	private ConfigFile getDisplayConfig(String displayInstancId) {
		ConfigFile displayConfigFile = null;
		SystemConfig systemConfig = dataStore.getConfig().getSystemConfig();
		DisplayDescriptor displayDescriptor = FewsGuiUtil.getDisplayDescriptor(systemConfig, TrendDisplay.class);
		if (displayDescriptor != null) {
			DisplayInstanceDescriptor displayInstanceDescriptor = FewsGuiUtil.getDisplayInstanceDescriptor(
					systemConfig, displayDescriptor, displayInstancId);
			if (displayInstanceDescriptor != null) {
				// The display config file is looked up among the default display config files,
				// keyed by the instance descriptor.
				displayConfigFile = dataStore.getConfig().getDisplayConfigFiles().getDefaults()
						.get(displayInstanceDescriptor);
			}
		}
		// Covers both a missing display descriptor and a missing instance, with a single log line.
		if (displayConfigFile == null) {
			log.error("Cannot get display config. file for the display instance Id '" + displayInstancId + "'");
		}
		return displayConfigFile;
	}

	public void clearStatusBar() {
		statusBar.setForeground(Color.black, STATUSBAR_FIELD);
		statusBar.setText("", STATUSBAR_FIELD);
	}

	/**
	 * Sets the statusbar text and color, depending on the status given
	 * 
	 * @param status
	 * @param message
	 */
	public void setStatusBarText(int status, String message) {
		Color color;
		// OK and WARNING share blue; ERROR and any unknown code show in red.
		switch (status) {
		case STATUS_OK:
			color = java.awt.Color.blue;
			break;
		case STATUS_WARNING:
			color = java.awt.Color.blue;
			break;
		case STATUS_ERROR:
			color = java.awt.Color.red;
			break;
		default:
			color = java.awt.Color.red;
		}
		statusBar.setForeground(color, STATUSBAR_FIELD);
		statusBar.setText(message, STATUSBAR_FIELD);
	}

	/**
	 * start updating the UI with frequency defined by MAX_UPDATE_FREQUENCY.
	 */
	private void initializeTimeseriesUpdating() {
		// Swing timers repeat by default, so stopping first makes this a one-time start before
		// handing over to updateUiTimer.
		initializationTimer.stop();
		actualizeUi();
		startUiUpdatig();
	}

	/**
	 * Stops the update UI timer and resets the data store change time
	 */
	private void stopUiUpdatig() {
		// Clearing the pending change time keeps an old change from forcing a refresh right after
		// a restart.
		updateUiTimer.stop();
		localDatestoreChangedTime = Long.MIN_VALUE;
	}

	private void startUiUpdatig() {
		updateUiTimer.start();
	}

	/**
	 * Method fired by the update UI timer. Checks if the UI needs to be
	 * actualized and triggers ui
	 */
	private void checkUiActual() {
		// Example: a change recorded at 3 s gives no refresh on the 10 s tick (7000 ms is not
		// above 10000) but one on the 20 s tick (17000 ms); Math.abs also lets a backwards clock
		// jump count.
		boolean uiDirty = false;
		if (localDatestoreChangedTime != Long.MIN_VALUE) {
			if (Math.abs(System.currentTimeMillis() - localDatestoreChangedTime) > MAX_UPDATE_FREQUENCY) {
				uiDirty = true;
				// A refresh caused by data changes also picks up the current system time.
				systemTime = environment.getSelection().getSystemTime();
				localDatestoreChangedTime = Long.MIN_VALUE;
			}
		}
		long systemTimeNow = environment.getSelection().getSystemTime();
		// A system time change refreshes at once, whether or not a data store change is pending,
		// and clears any pending change, since the refresh rereads everything.
		if (systemTime != systemTimeNow) {
			uiDirty = true;
			systemTime = systemTimeNow;
			localDatestoreChangedTime = Long.MIN_VALUE;
		}
		if (uiDirty)
			actualizeUi();
	}

	private void actualizeUi() {
		statusBar.setText(dateFormat.format(new Date(systemTime)), SYSTEMTIME_FIELD);
		setStatusBarText(STATUS_OK, "Reading actual timeseries from the database.....");
		// Reset before reading so that a failed read leaves recalculate disabled.
		timeseriesRead = false;
		trendDataHandler.readTimeseries(systemTime);
		// Calculation and display happen only after a successful read; the status is read again
		// afterwards and either its message replaces the reading text or the field is cleared.
		if (trendDataHandler.getStatus() == STATUS_OK) {
			timeseriesRead = true;
			trendDataHandler.calculate(systemTime, this.trendInputPanel.getPeriodLength());
			displayDataForSelectedLocPar();
		}
		if (trendDataHandler.getStatus() != STATUS_OK)
			setStatusBarText(trendDataHandler.getStatus(), trendDataHandler.getMessage());
		else {
			clearStatusBar();
		}
	}

	/**
	 * @see nl.ixvodex.fews.gui.plugin.trend.TrendEnvironment#recalculate()
	 */
	public void recalculate() {
		// Reuses the time series from the last read and only recalculates, for example after the
		// period length changes in the input panel.
		if (timeseriesRead) {
			trendDataHandler.calculate(systemTime, this.trendInputPanel.getPeriodLength());
			displayDataForSelectedLocPar();
			if (trendDataHandler.getStatus() != STATUS_OK)
				setStatusBarText(trendDataHandler.getStatus(), trendDataHandler.getMessage());
			else {
				clearStatusBar();
			}
		}
	}

	/**
	 * @see nl.ixvodex.fews.gui.plugin.trend.TrendEnvironment#displayParametersLocationsData(java.util.LinkedHashMap)
	 */
	public void displayParametersLocationsData(LinkedHashMap selectedParLocs) {
		// The selection is kept so that later refreshes and recalculations redisplay the same
		// rows; printing is enabled from the first selection on.
		this.selectedParametersLocations = selectedParLocs;
		displayDataForSelectedLocPar();
		printButton.setEnabled(true);
	}

	private void displayDataForSelectedLocPar() {
		// Null until the input panel first reports a selection, so earlier refreshes update data
		// but show no rows.
		if (selectedParametersLocations != null) {
			Object[][] results = trendDataHandler.getLocationParameterResults(selectedParametersLocations,
					this.columnNames.length);
			// The row count passed is the number of selected parameter-location entries.
			trendTablePanel.displayData(selectedParametersLocations.size(), results, trendInputPanel.getPeriodLength());
		}
	}

	private void printButtonActionPerformed() {
		if (selectedParametersLocations != null) {
			// Passes the formatted system time and the selected group names to the table panel for
			// printing.
			trendTablePanel.printTable(dateFormat.format(new Date(systemTime)),
					trendInputPanel.getSelectedGroupNames());
		}
	}
}
