/*
 * Swing plugin panel that shows objective analyzer sets, with an input panel on the left and a
 * chart above a text panel on the right. run() has to go in order: initialize reads the
 * environment and loads the configuration, init builds the components, the input and graph panels
 * are initialized, the chart period is derived, the first set is opened, the refresh timer starts
 * and the dialog is shown. Data store change events only record a timestamp. A 5-second Swing
 * timer then calls checkUiActual, which redraws in realtime mode once that change is over 10 s old
 * or the system time has moved. Choosing a day switches to historical mode, which stops automatic
 * refresh.
 */
package nl.ixvodex.fews.gui.plugin.objectiveanalyzer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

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
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.FewsPanel;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.WindowUtils;

import org.apache.log4j.Logger;

/**
 * Display for Objective Analyzer plugin.
 */
public class ObjectiveAnalyzerDisplay extends FewsPanel implements FewsExplorerPlugin, ObjectiveAnalyzerEnvironment, ConfigFileConsumer {

	private static final Logger log = Logger.getLogger(ObjectiveAnalyzerDisplay.class);
	/**
	 * Key of the single status bar field that every message and colour change in this class writes
	 * to.
	 */
	private static final String STATUSBAR_FIELD = "1";
	private static DateFormat testDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Compared with the handler's getStatus() result, and mapped to a colour by setStatusBarText.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_WARNING = 1;
	public static final int STATUS_ERROR = 2;

	// Instance variables:
	private ConfigFile configFile = null;
	private JPanel contentPanel = new JPanel();
	private JSplitPane splitPane = new JSplitPane();
	private JPanel objectiveAnalyzerOutputPanel = new JPanel(new BorderLayout());
	private ObjectiveAnalyzerInputPanel objectiveAnalyzerInputPanel;
	private ObjectiveAnalyzerGraphPanel objectiveAnalyzerGraphPanel;
	private ObjectiveAnalyzerOutputTextPanel objectiveAnalyzerOutputTextPanel;
	private FewsStatusBar statusBar;
	private FewsEnvironment environment; // the environment
	private DataStore dataStore;
	private RegionConfig regionConfig;
	private ObjectiveAnalyzerConfiguration objectiveAnalyzerConfiguration;

	private boolean historicalMode = false;
	private long systemTime;
	// The date for which the chart is produced.
	private long displaySystemTime;
	private Period chartViewPeriod;

	private SystemActivityDescriptor systemActivityDescriptor;
	private TimeSeriesDisplayOptions timeSeriesDisplayOptions = TimeSeriesDisplayOptions.NONE;

	/**
	 * Evaluated at class load, when messages is still null, so getLanguage runs initLanguage and
	 * the field receives its result.
	 */
	private static Messages messages = getLanguage();

	/**
	 * In milliseconds, because it is compared with a difference of currentTimeMillis values: a
	 * data change must be more than 10 s old before it causes a redraw.
	 */
	private static long MAX_UPDATE_FREQUENCY = 10000;

	/**
	 * Long.MIN_VALUE means no pending change; otherwise it holds the time of the first change
	 * since the last reset.
	 */
	private long localDatestoreChangedTime = Long.MIN_VALUE;

	/** Method is called by the event system. */
	private void timeSeriesBlobsChangeListener(TimeSeriesGroup[] event) {
		// Only the first event is stamped, so a steady stream of changes still causes a redraw
		// about 10 s after the first one instead of postponing it.
		if (localDatestoreChangedTime == Long.MIN_VALUE) {
			localDatestoreChangedTime = System.currentTimeMillis();
		}
	}

	private ActionListener updateUiTimerActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// While hidden the tick does nothing, and any pending stamp is kept for a later tick.
			if (!isShowing()) {
				return;
			}

			checkUiActual();
		}
	};

	/**
	 * With a 5000 ms period and the 10 s threshold, a change at t=0 is seen at 5 s and 10 s
	 * without a redraw (10 is not greater than 10), and the redraw happens at 15 s.
	 */
	private Timer updateUiTimer = new Timer(5000, updateUiTimerActionListener);

	// Constructor(s):
	public ObjectiveAnalyzerDisplay(String title) {
		super(title, FewsDialog.CloseAction.DONOTHING);
	}

	// Constructor(s):
	public ObjectiveAnalyzerDisplay() {
		this("");
	}

	// Methods:
	public JComponent getGUI() {
		return contentPanel;
	}

	public JComponent getStatusBar() {
		return statusBar;
	}

	public JButton getDefaultButton() {
		// Only valid after init has created the input panel.
		return objectiveAnalyzerInputPanel.getDefaultButton();
	}

	public ActionListener createHelpTopicListener() {
		return FewsGuiUtil.createHelpTopicListener(WindowUtils.getContainingWindow(this), 22, "Objective Analyzer Display");
	}

	public JToolBar getCommandRow() {
		JToolBar toolBar = super.getStandardCommandRow();
		toolBar.setFloatable(false);
		return toolBar;
	}

    public void dispose() {
		updateUiTimer.stop();

		// dataStore is set only once run reaches initialize.
		if (dataStore != null) {
		   dataStore.removeListeners(this);
		}
		// The selected target is saved before the parent tears the panel down.
		this.objectiveAnalyzerInputPanel.saveSelectedObjectiveAnalyzerSetTarget();
        super.dispose();
    }

	public static Messages getLanguage() {
		if (messages == null){
			initLanguage();
		}
		return messages;
	}

	/**
	 * Initializes the translations.
	 */
	private static void initLanguage() {
		messages = Messages.initLanguage(ObjectiveAnalyzerDisplay.class.getPackage().getName(), "messages");
	}

	/**
	 * Private method which initialises the plugin so it can run
	 *
	 * @throws Exception
	 */
	private void init() throws Exception {
		// Requires initialize to have loaded the configuration first.
		setTitle(objectiveAnalyzerConfiguration.getDisplayName());
		contentPanel.setLayout(new BorderLayout());
		splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setBorder(null);
		// Initial width of the left input panel, in pixels.
		splitPane.setDividerLocation(200);
		objectiveAnalyzerOutputPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(""));

		objectiveAnalyzerInputPanel = new ObjectiveAnalyzerInputPanel(this);
		objectiveAnalyzerGraphPanel = new ObjectiveAnalyzerGraphPanel();
		objectiveAnalyzerOutputTextPanel = new ObjectiveAnalyzerOutputTextPanel();

		objectiveAnalyzerOutputPanel.add(objectiveAnalyzerOutputTextPanel, BorderLayout.SOUTH);
		objectiveAnalyzerOutputPanel.add(objectiveAnalyzerGraphPanel, BorderLayout.CENTER);

		splitPane.add(objectiveAnalyzerInputPanel, "left");
		splitPane.add(objectiveAnalyzerOutputPanel, "right");
		contentPanel.add(splitPane);

		initStatusBar();
	}

	/**
	 * Initialise status bar
	 *
	 */
	private void initStatusBar() {
		// initiate status bar
		statusBar = super.getStandardStatusBar();
		// The blank text reserves width for the message field.
		statusBar.addField("                    ", STATUSBAR_FIELD);
	}

	/**
	 * Method that runs the display
	 *
	 * @param environment
	 *            to run in
	 * @param arguments
	 *            the plugin arguments
	 * @throws Exception
	 */
	@Override
	public void run(FewsEnvironment environment, String arguments) throws Exception {
		if (environment == null) {
			throw new IllegalArgumentException("Argument 'environment' is null.");
		}

		// Set variables:
		this.environment = environment;
		// initialize must come before init, which reads the title from the configuration, and
		// before the input panel gets the sets, data store and times.
		initialize(environment, arguments);
		init();
		objectiveAnalyzerInputPanel.initialize(objectiveAnalyzerConfiguration.getObjectiveAnalyzerSets(), dataStore, systemActivityDescriptor, systemTime, displaySystemTime);
		objectiveAnalyzerInputPanel.loadWaterDays(displaySystemTime);
		objectiveAnalyzerGraphPanel.initialize(timeSeriesDisplayOptions);
		// Depends on displaySystemTime, which initialize set equal to the system time.
		chartViewPeriod = determineChartViewPeriod();

		// Fires the input panel's open action so a set is shown on first display.
		objectiveAnalyzerInputPanel.openButtonActionPerformed();

		startUiUpdatig();

		// Calculate the size and position of the display:
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Leaves a margin around the dialog; for example a 1920 × 1080 screen gives a 1900 × 930
		// preferred size.
		contentPanel.setPreferredSize(new Dimension((int) screenSize.getWidth() - 20, (int) screenSize.getHeight() - 150));
		this.setLocation(5, 0);
		this.showDialog();
	}

	private void initialize(FewsEnvironment environment, String obsoleteteConfigFilePluginArugment) throws Exception {
		this.dataStore = environment.getDataStore();
		// The event is only stamped here; the actual redraw is left to the timer so that bursts of
		// changes cause one refresh.
		this.dataStore.getRuns().getTimeSeriesBlobs().addChangeListener(this, (event) -> timeSeriesBlobsChangeListener((TimeSeriesGroup[])event));
		this.systemTime = environment.getSystemTime();
		// Starts in realtime mode, with the displayed day equal to the system time.
		this.displaySystemTime = this.systemTime;
		this.systemActivityDescriptor = this.environment.getSystemActivityDescriptor();
		this.timeSeriesDisplayOptions = TimeSeriesDisplayOptions.getInstance(dataStore);
		this.regionConfig = this.dataStore.getConfig().getDefaultRegionConfig();

		// Fall back to the plugin argument when no config file was set.
		if (configFile == null) {
			configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, obsoleteteConfigFilePluginArugment, this.getClass());
		}

		try {
			objectiveAnalyzerConfiguration = new ObjectiveAnalyzerConfiguration(configFile, regionConfig);
		} catch (Exception e) {
			// Wraps the failure so the message names the config file that could not be loaded.
			throw new Exception("Eerror while unmarshaling config file " + configFile, e);
		}
	}
	
	@Override
	public void clearStatusBar() {
		statusBar.setForeground(PredefinedColor.STATUS_BAR_FOREGROUND.getColor(), STATUSBAR_FIELD);
		statusBar.setText("", STATUSBAR_FIELD);
	}
	
	public void setStatusBarText(int status, String message) {
		Color color;
		// Only STATUS_ERROR and unknown codes get the error colour; STATUS_OK and STATUS_WARNING
		// both use the OK colour.
		switch (status) {
		case STATUS_OK:
			color = PredefinedColor.STATUS_BAR_OK_FOREGROUND.getColor();
			break;
		case STATUS_WARNING:
			color = PredefinedColor.STATUS_BAR_OK_FOREGROUND.getColor();
			break;
		case STATUS_ERROR:
			color = PredefinedColor.ERROR_MESSAGE_FOREGROUND.getColor();
			break;
		default:
			color = PredefinedColor.ERROR_MESSAGE_FOREGROUND.getColor();
			break;
		}
		statusBar.setForeground(color, STATUSBAR_FIELD);
		statusBar.setText(message, STATUSBAR_FIELD);
	}

	@Override
	public void adjustWhatIf(ObjectiveAnalyzerSet selectedSet) {
		objectiveAnalyzerOutputTextPanel.adjustWhatIf(displaySystemTime, chartViewPeriod, selectedSet);
	}
	
	public void adjustMeanToHitTarget(ObjectiveAnalyzerSet selectedSet) {
		objectiveAnalyzerOutputTextPanel.adjustMeanToHitTarget(displaySystemTime, chartViewPeriod, selectedSet);
		objectiveAnalyzerGraphPanel.updateSetData(historicalMode, displaySystemTime, systemTime, selectedSet);
	}
	
	@Override
	public void displayObjectiveAnalyzerSet(ObjectiveAnalyzerSet selectedSet, long dayInMillis) {
		// Historical mode pins the display to the chosen day and drops any pending change stamp,
		// since checkUiActual ignores changes in this mode.
		historicalMode = true;
		localDatestoreChangedTime = Long.MIN_VALUE;
		displaySystemTime = dayInMillis;
		chartViewPeriod = determineChartViewPeriod();
		displayObjectiveAnalyzerSet(selectedSet, historicalMode);
	}
	
	@Override
	public void displayObjectiveAnalyzerSet(ObjectiveAnalyzerSet selectedSet) {
		historicalMode = false;
		// Realtime mode goes back to the latest known system time.
		displaySystemTime = systemTime;
		chartViewPeriod = determineChartViewPeriod();
		displayObjectiveAnalyzerSet(selectedSet, historicalMode);
	}
	
	/**
	 * Shows the selected set in a chart and in a panel below the chart.
	 * displaySystemTime, chartViewPeriod and systemTime have
	 * to be set before this method is called.
	 * @param selectedSet
	 * @param historicalMode Flag for historical or realtime mode.
	 */
	public void displayObjectiveAnalyzerSet(ObjectiveAnalyzerSet selectedSet, boolean historicalMode) {
		// Refresh is paused and the pending stamp cleared while reading; the timer restarts only
		// on the success path, so after an error status or a DataStoreException nothing refreshes
		// automatically until the next display call.
		stopUiUpdatig();
		
		// The configured chart period is expressed relative to the displayed day before being
		// handed to the set handler.
		RelativePeriod relativePeriod = chartViewPeriod.toRelativePeriod(displaySystemTime);
		ObjectiveAnalyzerSetHandler objectiveAnalyzerSetHandler = new ObjectiveAnalyzerSetHandler(dataStore, systemActivityDescriptor, selectedSet, relativePeriod, displaySystemTime);
		
		// Reads all needed timeseries
		try {
			objectiveAnalyzerSetHandler.readInputTimeseries(historicalMode, chartViewPeriod);
			int handlerStatus = objectiveAnalyzerSetHandler.getStatus();
			if (handlerStatus == STATUS_ERROR) {
				// Do not display data, but show a message to the user why it is not possible:
				setStatusBarText(handlerStatus, objectiveAnalyzerSetHandler.getMessage());

			} else {
				// A warning still lets the results be drawn, with the message shown alongside.
				if (handlerStatus == STATUS_WARNING)
					setStatusBarText(handlerStatus, objectiveAnalyzerSetHandler.getMessage()); // also show some warnings to the user, although there are still some results.

				objectiveAnalyzerGraphPanel.displaySetData(historicalMode, displaySystemTime, systemTime, chartViewPeriod, selectedSet, objectiveAnalyzerConfiguration);
				objectiveAnalyzerOutputTextPanel.displaySetData(displaySystemTime, chartViewPeriod, selectedSet, objectiveAnalyzerConfiguration);

				startUiUpdatig();
			}
		} catch (DataStoreException e) {
			log.error("Error occurred while reading input timeseries", e);
			statusBar.setText("Error occurred while reading input timeseries. Please refer to the debug messages in the log-file", STATUSBAR_FIELD);
		}
	}

	/**
	 * Determines the period which is used to draw the chart in historical and realtime mode.
	 */
	private Period determineChartViewPeriod() {
		Period period = ObjectiveAnalyzerUtil.getChartViewPeriod(displaySystemTime, objectiveAnalyzerConfiguration.getPeriodBegin(), objectiveAnalyzerConfiguration.getPeriodLength());
		return period;
	}

	private void stopUiUpdatig() {
		updateUiTimer.stop();
		localDatestoreChangedTime = Long.MIN_VALUE;
	}

	private void startUiUpdatig() {
		updateUiTimer.start();
	}

	/**
	 * Checks to see whether the UI contains still up to date content
	 */
	private void checkUiActual() {
		boolean uiDirty = false;

		// In historical mode the displayed day is fixed, so neither data changes nor the system
		// time trigger a redraw.
		if (historicalMode) {
			return;
		}
		
		// Math.abs also covers a clock that went backwards since the stamp was taken.
		if (localDatestoreChangedTime != Long.MIN_VALUE && Math.abs(System.currentTimeMillis() - localDatestoreChangedTime) > MAX_UPDATE_FREQUENCY) {
			uiDirty = true;
			// The system time is reloaded as well, so the redraw uses the current time.
			systemTime = this.environment.getSystemTime();
			localDatestoreChangedTime = Long.MIN_VALUE;
		}
		
		long systemTimeNow = environment.getSystemTime();
		// A new system time causes a redraw even without data changes, and it clears any stamp
		// because that redraw covers it.
		if (systemTime != systemTimeNow) {
			uiDirty = true;
			systemTime = systemTimeNow;
			localDatestoreChangedTime = Long.MIN_VALUE;
		}
		
		if (uiDirty) {
			updateUi();
		}
	}
	
	private void updateUi() {
		ObjectiveAnalyzerSet selectedSet = objectiveAnalyzerInputPanel.getSelectedObjectiveAnalyzerSet();
		// With no selection nothing is redrawn, although the stamp was already cleared by
		// checkUiActual.
		if (selectedSet != null) {
			clearStatusBar();
			displayObjectiveAnalyzerSet(selectedSet);
		}
	}
	
	/**
	 * Must be called before run for this file to be used instead of the plugin argument.
	 */
	public void setConfigFile(ConfigFile configFile) {
		this.configFile = configFile;
	}	
}
