/*
 * Shows how well threshold crossings in forecasts matched the observed ones, for the locations and
 * parameters picked in a side panel. run() reads the configuration and builds the GUI, then starts
 * a one-second timer. When it fires, initializeData reads threshold events once into an array,
 * derives task run descriptors from them, and builds a LocationsThresholds that is matched into
 * pairs with the global skill score periods. Later selections, criteria changes, task run
 * filtering and imports all rebuild or rematch from that shared event array. Matched pairs feed
 * the two match tables and the indicators. The current pairs or the criteria can be exported,
 * imported or saved as reports.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.Timer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsStatusBar;
import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.gui.plugin.FewsPanel;
import nl.ixvodex.fews.gui.plugin.ParameterLocationModule;
import nl.ixvodex.fews.gui.plugin.thresholdskillscore.taskrunfilter.TaskRunFilterDialog;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.MnemonicUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThresholdSkillScoreDisplay extends FewsPanel implements FewsExplorerPlugin, ThresholdSkillScoreEnvironment, ConfigFileConsumer
{
	
	private static final Logger log = LogManager.getLogger();

	public static final int OBSERVED = 1;
	public static final int FORECAST = 2;
	public static final int OTHER = 3;

	public static final int STATUS_OK = 0;
	public static final int STATUS_WARNING = 1;
	public static final int STATUS_ERROR = 2;
	private static final String STATUSBAR_FIELD = "1";

	/**
	 * Fixed pattern in GMT with a US locale, used only for CSV export and import, so a written
	 * file reads back the same whatever date format the environment uses for display.
	 */
	private final FastDateFormat importExportDateFormat = FastDateFormat.getInstance("dd/MM/yyyy HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);

	/**
	 * Stays null unless setConfigFile is called before run; initialize only looks the file up when
	 * it is still null.
	 */
	private ConfigFile configFile = null;
	// gui elements
	private JPanel contentPanel = new JPanel();
	private JSplitPane splitPane = new JSplitPane();
	private JTabbedPane tabbedPane = new JTabbedPane();

	private ThresholdSkillScoreInputPanel inputPanel;
	private ThresholdSkillScoreTablePanel tablePanel;
	private ThresholdSkillScoreMatchTablePanel matchTablePanel;
	private ThresholdSkillScoreMatchTablePanel matchForecastAvailableTablePanel;
	private ThresholdSkillScoreIndicatorsPanel indicatorsPanel;

	private JButton exportButton;
	private JButton importButton;
	private JButton saveButton;
	private JButton saveCriteriaButton;
	private JButton filterTaskRunsButton;

	private FewsStatusBar statusBar;
	private JToolBar toolBar;

	//Data members
	private DataStore dataStore;
	private RegionConfig regionConfig;
	private ThresholdSkillScoreConfiguration thresholdSkillScoreConfiguration;
	private FastDateFormat dateTimeFormat;
	/**
	 * Starts as an empty array so that length checks, report writing and matching work before the
	 * database read completes or when it fails. Import replaces the whole array.
	 */
	private ThresholdSkillScoreEvent[] databaseThresholdEventsWithValidTimeZero =
			(ThresholdSkillScoreEvent[]) ThresholdSkillScoreEvent.clasz.emptyArray();
	/**
	 * Derived from the events each time they are read or imported; also sets the analysis period
	 * of reports through its first and last entries.
	 */
	private SkillScoreTaskRunDescriptor[] databaseSkillScoreTaskRunDescriptors =
			(SkillScoreTaskRunDescriptor[]) SkillScoreTaskRunDescriptor.clasz.emptyArray();
	/**
	 * Holds matches for every configured location under the global criteria. A new instance
	 * replaces it after the database read, an import and each task run filter apply.
	 */
	private LocationsThresholds locationsThresholds = new LocationsThresholds();
	/**
	 * The same map goes to the event read and to every match call, including the per-location
	 * matching used for the all-locations report.
	 */
	private Map<String, ModuleInstanceDescriptor> forecastModuleInstanceMap = new HashMap<String, ModuleInstanceDescriptor>(0);

	/**
	 * Null while the global criteria apply. Otherwise it holds a LocationsThresholds built for the
	 * current selection only and matched with criteria set for that selection. The refresh actions
	 * use it in place of locationsThresholds while it is non-null.
	 */
	private LocationsThresholds filteredLocationsThresholds = null;

	//State e.g. current skill score criteria matching the locThresholds
	private boolean showUpEventsOnly = true;
	private boolean matchingCriteriaGlobal = true;
	/**
	 * A copy of the indicators panel's periods, taken when data is loaded, when global criteria
	 * are applied or on import. It is the fallback when a location and its group have no criteria
	 * of their own.
	 */
	private SkillScorePeriods globalSkillScorePeriods = null;
	/**
	 * Last selection received from the input panel; null until the first selection, which makes
	 * displayDataForSelectedLocPar do nothing.
	 */
	private LinkedHashMap selectedParametersLocationModule;
	private SelectedThresholdCrossingTypes selectedThresholdTypes;
	/**
	 * Reset before the all-locations report and set by computeAndWriteIndicators on a write
	 * failure, so the error text stays in the status bar instead of being cleared at the end.
	 */
	private boolean reportWriteError = false;


	//Events and listener
	private ActionListener initializationTimerActionListener = new ActionListener()
	{
		// Reads the data on the Swing event thread when the timer fires; initializeData stops the
		// timer first, because a Swing Timer repeats by default.
		public void actionPerformed(ActionEvent event)
		{
			initializeData();
		}
	};

	private ActionListener refreshSkillScoreActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent event)
		{
			refreshSkillScore(event);
		}
	};

	private ActionListener applyFilterTaskRunActionListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent actionEvent)
		{
			applyFilterTaskRunActionPerformed();
		}
	};

	/**
	 * Delay of 1000 ms before the first read; run() starts it just before showing the dialog.
	 */
	private Timer initializationTimer = new Timer(1000, initializationTimerActionListener);

	//The dialog containing filter instantiation
	private TaskRunFilterDialog filterTaskRunsDialog = null;

	/**
	 * Set in run(); later database reads, imports and the all-locations report take the system
	 * time and region config from it.
	 */
	private FewsEnvironment environment;

	public ThresholdSkillScoreDisplay(String title)
	{
		super(title, FewsDialog.CloseAction.DONOTHING);
	}

	public ThresholdSkillScoreDisplay()
	{
		this("");
	}

	public JComponent getGUI()
	{
		return contentPanel;
	}

	public JComponent getStatusBar()
	{
		return statusBar;
	}

	public JButton getDefaultButton()
	{
		return null;
	}

	 public ActionListener createHelpTopicListener()
	 {
		 return FewsGuiUtil.createHelpTopicListener(WindowUtils.getContainingWindow(this), 0x1A,"Skill Scores Display");
	 }

	/**
	 * Valid only after run() has called init(), since the toolbar is created there.
	 */
	public JToolBar getCommandRow()
	{
		toolBar.setFloatable(false);
		return toolBar;
	}

	/**
	 * Stopping the timer keeps initializeData from running against a disposed window if it is
	 * closed before the first read.
	 */
	public void dispose()
	{
		initializationTimer.stop();
		super.dispose();
	}

	//Build gui
	private void init()
	{
		// Needs thresholdSkillScoreConfiguration, so initialize must run before this method.
		setTitle(thresholdSkillScoreConfiguration.getDisplayName());

		BorderLayout layout = new BorderLayout();
		contentPanel.setLayout(layout);
		splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setBorder(null);
		splitPane.setDividerLocation(200);
		splitPane.setDividerSize(8);

		// The input panel gets this display as its ThresholdSkillScoreEnvironment and calls back
		// into displayParametersLocationsData when the selection changes.
		inputPanel = new ThresholdSkillScoreInputPanel(this, showUpEventsOnly);
		tablePanel = new ThresholdSkillScoreTablePanel(dateTimeFormat);
		matchTablePanel = new ThresholdSkillScoreMatchTablePanel(false, dateTimeFormat, thresholdSkillScoreConfiguration);
		matchForecastAvailableTablePanel = new ThresholdSkillScoreMatchTablePanel(true, dateTimeFormat, thresholdSkillScoreConfiguration);
		// Tab order is: matches, matches with forecast available, then all events in tablePanel.
		MnemonicUtils.addTab(tabbedPane, matchTablePanel, Messages.get("ThresholdSkillScoreDisplayTab1.Name"));
		MnemonicUtils.addTab(tabbedPane, matchForecastAvailableTablePanel, Messages.get("ThresholdSkillScoreDisplayTab2.Name"));
		MnemonicUtils.addTab(tabbedPane, tablePanel, Messages.get("ThresholdSkillScoreDisplayTab3.Name"));

		splitPane.add(inputPanel, JSplitPane.LEFT);
		// The indicators panel sits below the tabs and drives refreshSkillScore through the action
		// commands applyCriteria, applyUpDown and applyAllForecasts.
		indicatorsPanel = new ThresholdSkillScoreIndicatorsPanel(WindowUtils.getParentFrame(this), showUpEventsOnly, matchingCriteriaGlobal);
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(null);
		panel.add(indicatorsPanel, BorderLayout.SOUTH);
		panel.add(tabbedPane, BorderLayout.CENTER);
		splitPane.add(panel, JSplitPane.RIGHT);
		contentPanel.add(splitPane);

		initToolBar();
		initStatusBar();
	}

	/**
	 * All five buttons start disabled. run() enables import and save criteria, and filter, export
	 * and save wait until events or task runs exist.
	 */
	private void initToolBar()
	{
		filterTaskRunsButton = new JButton();
		filterTaskRunsButton.setEnabled(false);
		MnemonicUtils.setTextAndMnemonic(filterTaskRunsButton, Messages.get("ThresholdSkillScoreDisplayButton.Filter"));
		filterTaskRunsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				doFilterTaskRuns();
			}
		});

		saveCriteriaButton = new JButton();
		saveCriteriaButton.setEnabled(false);
		MnemonicUtils.setTextAndMnemonic(saveCriteriaButton, Messages.get("ThresholdSkillScoreDisplayButton.SaveCriteria"));
		saveCriteriaButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				doSaveCriteria();
			}
		});

		saveButton = new JButton();
		saveButton.setEnabled(false);
		MnemonicUtils.setTextAndMnemonic(saveButton, Messages.get("ThresholdSkillScoreDisplayButton.Save"));
		saveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				doSave();
			}
		});

		exportButton = new JButton();
		exportButton.setEnabled(false);
		MnemonicUtils.setTextAndMnemonic(exportButton, Messages.get("ThresholdSkillScoreDisplayButton.Export"));
		exportButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				doExport();
			}
		});

		importButton = new JButton();
		importButton.setEnabled(false);
		MnemonicUtils.setTextAndMnemonic(importButton, Messages.get("ThresholdSkillScoreDisplayButton.Import"));
		importButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				doImport();
			}
		});

		//Create the command row
		List<JButton> extraButtons = new ArrayList<JButton>();
		extraButtons.add(filterTaskRunsButton);
		extraButtons.add(saveCriteriaButton);
		extraButtons.add(saveButton);
		extraButtons.add(exportButton);
		extraButtons.add(importButton);

		// Places the extra buttons in the standard command row of FewsPanel in the order they were
		// added to the list.
		toolBar = super.getStandardCommandRow(extraButtons);
		toolBar.setFloatable(false);
	}

	private void initStatusBar()
	{
		statusBar = super.getStandardStatusBar();
		// The blank text only reserves width; every status message of this display goes to this
		// one field, keyed by STATUSBAR_FIELD.
		statusBar.addField("                    ", STATUSBAR_FIELD);
	}

	/**
	 * Order matters: the date format must be set before init builds panels that take it, and
	 * initialize must load the configuration before init reads its display name. Data is not read
	 * here; the timer triggers the read after the dialog is set up.
	 */
	public void run(FewsEnvironment environment, String configFileId) throws Exception  //the FewsExplorer will call this method
	{
		if (environment == null) throw new IllegalArgumentException("Argument 'environment' is null.");
		this.dateTimeFormat = environment.getDateFormat();
		this.environment = environment;

		// A static setting, so it affects every user of ThresholdSkillScoreUtil date formatting,
		// not only this display.
		ThresholdSkillScoreUtil.setDateFormat(dateTimeFormat);
		initialize(environment, configFileId);
		init();
		setStatusBarText(STATUS_OK, "Loading data  .....");
		ThresholdGroups thresholdGroups = regionConfig.getThresholdGroups();

		inputPanel.initialize(thresholdSkillScoreConfiguration, thresholdSkillScoreConfiguration.getGroups(), thresholdGroups);

		indicatorsPanel.initialize(thresholdSkillScoreConfiguration);
		indicatorsPanel.setPanelActionListener(refreshSkillScoreActionListener);
		tablePanel.initialize();

		indicatorsPanel.setChangeCriteriaButtonEnabled(true);
		// Import and save criteria need no database data, so they are usable at once; export, save
		// and filter are enabled later by initializeData or doImport.
		importButton.setEnabled(true);
		saveCriteriaButton.setEnabled(true);

		//Start the timer to get data from the database
		initializationTimer.start();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Nearly fills the screen: on a 1920x1080 screen the preferred size is 1900x930.
		contentPanel.setPreferredSize(new Dimension((int) screenSize.getWidth() - 20, (int) screenSize.getHeight() - 150));
		setLocation(5, 0);
		showDialog();
	}


	/**
	 * Fetches the config file only when setConfigFile has not supplied one, then parses it against
	 * the region config at the environment's system time. Any parse failure is rethrown as one
	 * Exception naming the file, with the cause attached.
	 */
	private void initialize(FewsEnvironment environment, String configId) throws Exception
	{
		this.dataStore = environment.getDataStore();
		this.regionConfig = environment.getRegionConfig();

		//1. Get file
		if (configFile == null) configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, configId, getClass());

		//2. Unmarshal the file making thresholdSkillScoreConfiguration as easy accessible java structure
		try
		{
			thresholdSkillScoreConfiguration = new ThresholdSkillScoreConfiguration(configFile, regionConfig, environment.getSystemTime());
		}
		catch(Exception e)
		{
			throw new Exception("DataStore error while unmarshalling config file " + configFile, e);
		}
	}

	/**
	 * Resets the colour as well as the text, so a later message does not keep the error colour.
	 */
	public void clearStatusBar()
	{
		statusBar.setForeground(PredefinedColor.STATUS_BAR_FOREGROUND.getColor(), STATUSBAR_FIELD);
		statusBar.setText("", STATUSBAR_FIELD);
	}

	/**
	 * STATUS_OK and STATUS_WARNING both use the OK foreground; STATUS_ERROR and any unknown id use
	 * the error foreground.
	 */
	public void setStatusBarText(int statusId, String message)
	{
		Color color;
		switch (statusId)
		{
			case STATUS_OK :
				color = PredefinedColor.STATUS_BAR_OK_FOREGROUND.getColor();
				break;
			case STATUS_ERROR :
				color = PredefinedColor.ERROR_MESSAGE_FOREGROUND.getColor();
				break;
			case STATUS_WARNING :
				color = PredefinedColor.STATUS_BAR_OK_FOREGROUND.getColor();
				break;
			default:
				color = PredefinedColor.ERROR_MESSAGE_FOREGROUND.getColor();
		}
		statusBar.setForeground(color, STATUSBAR_FIELD);
		statusBar.setText(message, STATUSBAR_FIELD);
	}


	//Read data from database
	private void initializeData()
	{
		initializationTimer.stop();
		setStatusBarText(STATUS_OK, "Reading data from the database .....");

		//Set wait cursor
		Cursor cursor = getCursor();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		boolean success = false;
		try
		{
			//1.Read the threshold events from the database
			databaseThresholdEventsWithValidTimeZero = ThresholdSkillScoreUtil.getThresholdEvents(dataStore, regionConfig.getThresholdValueSets(),
						regionConfig.getThresholdGroups(),
						thresholdSkillScoreConfiguration.getLocations(environment.getSystemTime()),
						thresholdSkillScoreConfiguration.getParameters(),
						inputPanel.getThresholdTypes(), thresholdSkillScoreConfiguration.getForecastModulesInstances(),
						forecastModuleInstanceMap, regionConfig.getLocations(), regionConfig.getParameters());

			//2.Get the distinct system activities from the events
			databaseSkillScoreTaskRunDescriptors = ThresholdSkillScoreUtil.getSkillScoreTaskRunDescriptors(databaseThresholdEventsWithValidTimeZero,
					environment.getRegionConfig().getWorkflowDescriptors(),
					dataStore.getRuns().getModuleRunDescriptors(), dateTimeFormat);

			//3.Collect the threshold events in a hierarchical structure of loc,param,crossing type and module and store in the class variable locationsThresholds
			locationsThresholds = new LocationsThresholds(regionConfig.getLocations(), regionConfig.getParameters(),
					thresholdSkillScoreConfiguration.getParameterPairs(),
					databaseThresholdEventsWithValidTimeZero, regionConfig.getLocations(), regionConfig.getParameters());

			success = true;
		}
		catch(Exception e)
		{
			log.error("DataStore error while reading thresholds from the database %s", e);
			setStatusBarText(STATUS_ERROR, "Error while reading thresholds from the database. See logging file for more info.");
			// Taken on failure too, so later criteria saves and all-locations reports have a
			// global fallback and do not meet a null.
			globalSkillScorePeriods = indicatorsPanel.getSkillScorePeriods().createCopy();
		}

		if (success)
		{
			//Enable buttons
			if (databaseThresholdEventsWithValidTimeZero.length > 0)
			{
				exportButton.setEnabled(true);
				saveButton.setEnabled(true);
			}
			if (databaseSkillScoreTaskRunDescriptors.length > 0)
			{
				filterTaskRunsButton.setEnabled(true);
			}

			globalSkillScorePeriods = indicatorsPanel.getSkillScorePeriods().createCopy();

			//Match the read thresholds into pairs using the loaded skill score criteria
			matchThresholds(locationsThresholds, globalSkillScorePeriods);
			// Placed after matchThresholds, which clears the status bar, so the warning stays
			// visible.
			if (thresholdSkillScoreConfiguration.isWarningMessage()) setStatusBarText(STATUS_WARNING, Messages.get("ThresholdSkillScoreMessage.Warning"));
		}

		setCursor(cursor);
		inputPanel.enablePanel();
	}



	/**
	 * Changes the given instance in place. It passes the minimum and maximum time zero difference,
	 * the dispatch difference and the early and late differences of the criteria, plus the
	 * forecast module map. The status bar shows progress and is cleared at the end.
	 */
	private void matchThresholds(LocationsThresholds locationsThresholds, SkillScorePeriods skillScoreCriteria)
	{
		//Match the read thresholds into pairs using the loaded skill score criteria and a criteria object
		setStatusBarText(STATUS_OK, "Matching thresholds ....");
		locationsThresholds.match(skillScoreCriteria.getMinTimeZeroDifference(), skillScoreCriteria.getMaxTimeZeroDifference(),
				skillScoreCriteria.getDispatchTimeDifference(),
				skillScoreCriteria.getEarlyDifference(), skillScoreCriteria.getLateDifference(),
				forecastModuleInstanceMap);
		clearStatusBar();
	}

	// ThresholdSkillScoreEnvironment methods implementation
	public void displayParametersLocationsData(LinkedHashMap selectedParametersLocationModule,
			SelectedThresholdCrossingTypes selectedThresholdTypes)
	{
		this.selectedParametersLocationModule = selectedParametersLocationModule;
		this.selectedThresholdTypes = selectedThresholdTypes;
		filteredLocationsThresholds = null;
		if (!inputPanel.getIsCriteriaEqual())
		{
			// Shows a copy so that edits in the indicators panel do not change
			// globalSkillScorePeriods until they are applied.
			indicatorsPanel.setSkillScorePeriods(globalSkillScorePeriods.createCopy());
			setStatusBarText(STATUS_WARNING, Messages.get("ThresholdSkillScoreDisplay.DifferentCriteria"));
			displayDataForSelectedLocPar(locationsThresholds);
		}
		else
		{
			if (inputPanel.getSelectedSkillScorePeriods() == null)
			{
				indicatorsPanel.setSkillScorePeriods(globalSkillScorePeriods.createCopy());
				displayDataForSelectedLocPar(locationsThresholds);
			}
			else
			{
				SkillScorePeriods skillScorePeriods = inputPanel.getSelectedSkillScorePeriods().createCopy();
				indicatorsPanel.setSkillScorePeriods(skillScorePeriods);
				filteredLocationsThresholds = matchFilteredThresholds(skillScorePeriods);
				displayDataForSelectedLocPar(filteredLocationsThresholds);
			}
		}
	}

	/**
	 * Does nothing until both a selection and crossing types are known.
	 * collectMatchingAndForecastAvailableThresholds must run before the two getters, because they
	 * return what that call gathered. Indicators come from both pair arrays.
	 */
	private void displayDataForSelectedLocPar(LocationsThresholds locThresholds)
	{
		if ((selectedParametersLocationModule != null) && (selectedThresholdTypes != null))
		{
			//1.Find all events for a loc combined with all parameters
			ThresholdSkillScoreEvent[] thresholdEvents = locThresholds.collectLocationsThresholds(selectedParametersLocationModule, selectedThresholdTypes);
			tablePanel.displayData(thresholdEvents);

			//2.Get all matching thresholds and forecast available thresholds forthis combination
			locThresholds.collectMatchingAndForecastAvailableThresholds(selectedParametersLocationModule, selectedThresholdTypes);

			ThresholdPair[] matchingThresholdPairs = locThresholds.getMatchingThresholds();
			matchTablePanel.setData(matchingThresholdPairs);

			ThresholdPair[] forecastAvailableThresholdPairs = locThresholds.getMatchingForecastAvailableThresholds();
			matchForecastAvailableTablePanel.setData(forecastAvailableThresholdPairs);

			SkillScoreIndicators indicators = new SkillScoreIndicators(matchingThresholdPairs, forecastAvailableThresholdPairs);
			indicatorsPanel.setIndicators(indicators);
		}
	}

	/**
	 * Handles the indicators panel's commands, compared case-insensitively; any other command is
	 * ignored.
	 */
	private void refreshSkillScore(ActionEvent event)
	{
		String command = event.getActionCommand();
		if (command.equalsIgnoreCase("applyCriteria"))
		{
			// Global apply: clear the per-item criteria in the input panel, store the new global
			// periods, and rematch every location. Otherwise the periods are set on the selected
			// items only and a filtered instance is matched for them.
			if (indicatorsPanel.isMatchingCriteriaGlobal())
			{
				inputPanel.clearCriteria();
				matchingCriteriaGlobal = true;
				filteredLocationsThresholds = null;
				globalSkillScorePeriods = indicatorsPanel.getSkillScorePeriods().createCopy();
				matchThresholds(locationsThresholds, globalSkillScorePeriods);
				displayDataForSelectedLocPar(locationsThresholds);
			}
			else
			{
				//Set current panel criteria in the selected groups/locations
				SkillScorePeriods skillScorePeriods = indicatorsPanel.getSkillScorePeriods().createCopy();
				inputPanel.setCriteriaForSelectedItems(skillScorePeriods);
				matchingCriteriaGlobal = false;
				filteredLocationsThresholds = matchFilteredThresholds(skillScorePeriods);
				displayDataForSelectedLocPar(filteredLocationsThresholds);
			}
		}
		else if (command.equalsIgnoreCase("applyUpDown"))
		{
			showUpEventsOnly = indicatorsPanel.getShowUpEventsOnly();
			// Only the crossing types change, so no rematch is needed; the instance already in
			// use, filtered or global, is collected again.
			selectedThresholdTypes = inputPanel.getSelectedThresholdTypes(showUpEventsOnly);
			//If the selected criteria are different for locations, maintain the filteredLocThreshold
			if (filteredLocationsThresholds != null)
			{
				displayDataForSelectedLocPar(filteredLocationsThresholds);
			}
			else
			{
				//Otherwise retrieve the event from the initial location threshold
				displayDataForSelectedLocPar(locationsThresholds);
			}

		}
		else if (command.equalsIgnoreCase("applyAllForecasts"))
		{
			// Reuses the pairs last collected, without collecting them again, and only refreshes
			// the match table.
			ThresholdPair[] thresholdPairs;
			if (filteredLocationsThresholds != null)
			{
				thresholdPairs = filteredLocationsThresholds.getMatchingThresholds();
			}
			else
			{
				thresholdPairs = locationsThresholds.getMatchingThresholds();
			}
			matchTablePanel.setData(thresholdPairs);
		}
	}

	/**
	 * Apply callback of the task run filter dialog. Rebuilds locationsThresholds from the stored
	 * events and rematches with the global periods. If the selection shares one set of criteria,
	 * the filtered instance is rebuilt as well.
	 */
	private void applyFilterTaskRunActionPerformed()
	{
		locationsThresholds = new LocationsThresholds(regionConfig.getLocations(), regionConfig.getParameters(),
			thresholdSkillScoreConfiguration.getParameterPairs(),
			databaseThresholdEventsWithValidTimeZero, regionConfig.getLocations(), regionConfig.getParameters());
		//Match the read thresholds into pairs using the loaded skill score criteria
		matchThresholds(locationsThresholds, globalSkillScorePeriods);
		if (inputPanel.getIsCriteriaEqual() && (inputPanel.getSelectedSkillScorePeriods()) != null)
		{
			filteredLocationsThresholds = matchFilteredThresholds(inputPanel.getSelectedSkillScorePeriods());
			displayDataForSelectedLocPar(filteredLocationsThresholds);
		}
		else
		{
			displayDataForSelectedLocPar(locationsThresholds);
		}
	}


	//Actions
	private void doExport()
	{
		File file = ThresholdSkillScoreUtil.chooseFile(this, true,
				Messages.get("ThresholdSkillScoreChooseFile.Export"), "csv",
				"CSV files");
		if (file == null) return;
		if (file.exists() == true)
		{
			int option = JOptionPane.showConfirmDialog(this,
					Messages.get("ThresholdSkillScoreDisplay.AskOverwrite"),
					Messages.get("ThresholdSkillScoreChooseFile.Export"),
					JOptionPane.YES_NO_OPTION);
			// Zero is JOptionPane.YES_OPTION; no or closing the dialog cancels.
			if (option != 0) return;
		}
		setStatusBarText(STATUS_OK, "Exporting data to the file " + file.getAbsolutePath());
		try
		{
			ThresholdsFileWriter writer = new ThresholdsFileWriter(file, importExportDateFormat,
				databaseThresholdEventsWithValidTimeZero);
			try
			{
				writer.write();
			}
			finally
			{
				writer.close();
			}
			clearStatusBar();
		}
		catch(FileNotFoundException e)
		{
			setStatusBarText(STATUS_ERROR, "Cannot open or write " + file.getAbsolutePath());
		}
		catch(IOException e)
		{
			setStatusBarText(STATUS_ERROR, "Error while writing or closing " + file.getAbsolutePath());
		}
	}

	/**
	 * The report type picks the file kind: all locations gives comma-separated CSV, the current
	 * selection gives a tab-separated text file. Returning early on the no type skips the file
	 * chooser.
	 */
	private void doSave()
	{
		//Ask what report to export
		ReportSelectorDialog selectorDialog = new ReportSelectorDialog(WindowUtils.getParentFrame(this), true);
		selectorDialog.setVisible(true);
		ReportSelectorDialog.ReportType reportType = selectorDialog.getReportType();
		if (reportType == ReportSelectorDialog.ReportType.no) return;
		String extension;
		String typeDescription;
		if (reportType == ReportSelectorDialog.ReportType.allLocations)
		{
			extension = "csv";
			typeDescription = "CSV files";
		}
		else
		{
			extension = "txt";
			typeDescription = "Text files";
		}
		File file = ThresholdSkillScoreUtil.chooseFile(this, true,
				Messages.get("ThresholdSkillScoreChooseFile.Save"), extension, typeDescription);
		if (file == null) return;
		if (file.exists() == true)
		{
			int option = JOptionPane.showConfirmDialog(this,
					Messages.get("ThresholdSkillScoreDisplay.AskOverwrite"),
					Messages.get("ThresholdSkillScoreChooseFile.Save"),
					JOptionPane.YES_NO_OPTION);
			if (option != 0) return;
		}

		setStatusBarText(STATUS_OK, "Saving data to the file " + file.getAbsolutePath());
		if (reportType == ReportSelectorDialog.ReportType.allLocations)
		{
			createReportForAllLocations(file);
		}
		else
		{
			createReportForCurrentSelection(file);
		}
	}

	/**
	 * Saves the configured groups with the global periods, space separated and formatted with the
	 * display date format.
	 */
	private void doSaveCriteria()
	{
		File file = ThresholdSkillScoreUtil.chooseFile(this, true,
				Messages.get("ThresholdSkillScoreChooseFile.SaveCriteria"), "txt",
				"txt files");
		if (file == null) return;
		if (file.exists() == true)
		{
			int option = JOptionPane.showConfirmDialog(this,
					Messages.get("ThresholdSkillScoreDisplay.AskOverwrite"),
					Messages.get("ThresholdSkillScoreChooseFile.SaveCriteria"),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (option != JOptionPane.YES_OPTION) return;
		}

		ThresholdsFileWriter writer;
		try
		{
			writer = new ThresholdsFileWriter(file, dateTimeFormat);
			writer.setColumnSeparatorChar(' ');
			writer.write(thresholdSkillScoreConfiguration.getGroups(), globalSkillScorePeriods);
		}
		catch(FileNotFoundException e)
		{
			setStatusBarText(STATUS_ERROR, "Cannot open or write " + file.getAbsolutePath());
			return;
		}
		catch(IOException e)
		{
			setStatusBarText(STATUS_ERROR, "Error while writing or closing " + file.getAbsolutePath());
			return;
		}
		try
		{
			writer.close();
			clearStatusBar();
		}
		catch(IOException e)
		{
			setStatusBarText(STATUS_ERROR, "Error while closing " + file.getAbsolutePath());
		}
	}

	/**
	 * Logs a failed close at debug level only, so the write exception that led here is the one
	 * passed on to the caller.
	 */
	private void closeAfterWriteError(ThresholdsFileWriter writer)
	{
		try
		{
			writer.close();
		}
		catch(IOException e)
		{
			log.debug("Error while closing " + writer.getFile().getAbsolutePath(), e);
		}
	}

	/**
	 * Creates the dialog once and reuses it. storeCurrentSettings is called on every opening,
	 * before it is brought to the front.
	 */
	private void doFilterTaskRuns()
	{
		if (filterTaskRunsDialog == null) createFilterTaskRunsDialogAndSetTaskRuns();
		filterTaskRunsDialog.storeCurrentSettings();
		filterTaskRunsDialog.toFront();
	}

	private void createFilterTaskRunsDialogAndSetTaskRuns()
	{
		filterTaskRunsDialog = new TaskRunFilterDialog(WindowUtils.getParentFrame(this), true);
		filterTaskRunsDialog.setTaskRuns(databaseSkillScoreTaskRunDescriptors);
		filterTaskRunsDialog.setApplyListener(applyFilterTaskRunActionListener);
	}

	/**
	 * On a successful read the imported events replace the database events. Task runs, the filter
	 * dialog, locationsThresholds and all criteria are reset to the configuration defaults before
	 * rematching. On any failure the current data is left untouched.
	 */
	private void doImport()
	{
		File file = ThresholdSkillScoreUtil.chooseFile(this,
				false, Messages.get("ThresholdSkillScoreChooseFile.Import"), "csv",
				"CSV files");
		if (file == null) return;
		setStatusBarText(STATUS_OK, "Importing data from the file " + file.getAbsolutePath());
		ThresholdSkillScoreEvent[] events = importFromFile(file);
		if (events != null)
		{
			//3.Replace thresholds from the database with the threshold from the file
			//3.1. Replace data fro the database events with the events from the file
			databaseThresholdEventsWithValidTimeZero = events;

			//3.2. Get the distinct system activities from the events
			databaseSkillScoreTaskRunDescriptors = ThresholdSkillScoreUtil.getSkillScoreTaskRunDescriptors(databaseThresholdEventsWithValidTimeZero,
					environment.getRegionConfig().getWorkflowDescriptors(),
					dataStore.getRuns().getModuleRunDescriptors(),
					dateTimeFormat);
			// An existing dialog only gets the new task run list, so it keeps its listener and its
			// other state.
			if (filterTaskRunsDialog == null)
			{
				createFilterTaskRunsDialogAndSetTaskRuns();
			}
			else
			{
				filterTaskRunsDialog.setTaskRuns(databaseSkillScoreTaskRunDescriptors);
			}

			//3.3. Collect the threshold events in a hierarchical structure of loc,param,crossing type and module and store in the class variable locationsThresholds
			locationsThresholds = new LocationsThresholds(regionConfig.getLocations(), regionConfig.getParameters(),
					thresholdSkillScoreConfiguration.getParameterPairs(),
					databaseThresholdEventsWithValidTimeZero, regionConfig.getLocations(), regionConfig.getParameters());

			//3.4 Match the read thresholds into pairs using the initial set of skill score criteria
			inputPanel.restoreDefaultCriteria();

			indicatorsPanel.restoreDefaultGlobalCriteria(thresholdSkillScoreConfiguration);
			// Read back after restoring defaults, so the global periods match what the indicators
			// panel now shows.
			globalSkillScorePeriods = indicatorsPanel.getSkillScorePeriods().createCopy();

			matchingCriteriaGlobal = true;
			filteredLocationsThresholds = null;
			SkillScorePeriods skillScorePeriods = globalSkillScorePeriods.createCopy();
			matchThresholds(locationsThresholds, skillScorePeriods);
			displayDataForSelectedLocPar(locationsThresholds);

			setStatusBarText(STATUS_OK, "Previous thresholds have been replaced with thresholds read from the file " + file.getAbsolutePath());
			if (databaseThresholdEventsWithValidTimeZero.length > 0)
			{
				exportButton.setEnabled(true);
				saveButton.setEnabled(true);
			}
			if (databaseSkillScoreTaskRunDescriptors.length > 0)
			{
				filterTaskRunsButton.setEnabled(true);
			}
		}
	}

	/**
	 * Returns null when the file is missing, the reader returns null, or opening, reading or
	 * closing fails. A reader warning is shown but the events are still returned. The reader
	 * resolves thresholds, locations, parameters and system activities against the region config
	 * and the data store.
	 */
	private ThresholdSkillScoreEvent[] importFromFile(File file)
	{
		ThresholdSkillScoreEvent[] events = null;
		if (file.exists() == false)
		{
			JOptionPane.showMessageDialog(this, Messages.get("ThresholdSkillScoreDisplay.ImportFileNotFound"),
					Messages.get("ThresholdSkillScoreChooseFile.Import"), JOptionPane.WARNING_MESSAGE);
			return null;
		}

		//1. Read from file
		try
		{
			ThresholdsFileReader reader = new ThresholdsFileReader(file, importExportDateFormat,
					regionConfig.getThresholdValueSets(), regionConfig.getThresholdGroups(),
					regionConfig.getLocations(), regionConfig.getParameters(),
					dataStore.getRuns().getSystemActivityDescriptors());
			try
			{
				events = reader.read();
				if (events == null)
				{
					setStatusBarText(STATUS_ERROR, "Thresholds cannot be read from " + file.getAbsolutePath() + ".  Last error: " + reader.getLastErrorMessage());
					return null;
 				}
 				if (reader.isWarning()) JOptionPane.showMessageDialog(this, "Warning while reading thresholds from " +
						file.getAbsolutePath() + "\n" + reader.getLastWarningMessage(),
							Messages.get("ThresholdSkillScoreChooseFile.Import"), JOptionPane.WARNING_MESSAGE);
			}
			finally
			{
				reader.close();
			}
		}
		catch(FileNotFoundException e)
		{
			setStatusBarText(STATUS_ERROR, "Cannot open " + file.getAbsolutePath());
		}
		catch(IOException e)
		{
			setStatusBarText(STATUS_ERROR, "Error while reading or closing " + file.getAbsolutePath());
		}
		return events;
	}

	/**
	 * Needs selectedParametersLocationModule to be set. It builds a new LocationsThresholds
	 * limited to the selected locations and parameters from all stored events, then matches it
	 * with the given periods. The shared locationsThresholds is left unchanged.
	 */
	private LocationsThresholds matchFilteredThresholds(SkillScorePeriods skillScorePeriods)
	{
		//Convert ThresholdSkillScoreGroups/Location/Parameter(not a pair) to a vector of Location and a vector of Parameters
		Locations listedLocations = ThresholdSkillScoreUtil.getLocations(selectedParametersLocationModule);
		Parameters listedParameters = ThresholdSkillScoreUtil.getParameters(selectedParametersLocationModule);

		//Vectors of locations and parameters are used to create a new locations thresholds with only these locations and parameters. Fixed filtered selected modules.
		LocationsThresholds filteredLocThresholds = new LocationsThresholds(listedLocations, listedParameters,
				thresholdSkillScoreConfiguration.getParameterPairs(), databaseThresholdEventsWithValidTimeZero,
				regionConfig.getLocations(), regionConfig.getParameters());
		//Match the listed locations and parameters with the selected criteria
		matchThresholds(filteredLocThresholds, skillScorePeriods);
		return filteredLocThresholds;
	}

	/**
	 * Writes what is on screen: the analysis period, the selected groups and locations, the
	 * parameter-location-module combinations, the direction and threshold types, the indicators
	 * panel periods and indicators, and the match table.
	 */
	private void createReportForCurrentSelection(File file)
	{
		try
		{
			ThresholdsFileWriter writer = new ThresholdsFileWriter(file, dateTimeFormat);
			try
			{
				writer.setColumnSeparatorChar('\t');
				//The Threshold Groups and the selected Locations
				LinkedHashMap thresholdGroupsAndLocations = inputPanel.getSelectedGroupAndLocationNames();
				//The combinations of parameters, locations and modules
				//Threshold types
				//Skill score criteria on the lower panel
				//Indicators
				//Match thresholds table
				writer.write(getAnalysePeriod(), thresholdGroupsAndLocations,
						selectedParametersLocationModule, showUpEventsOnly,
						inputPanel.getSelectedThresholdTypeNames(false),
						indicatorsPanel.getSkillScorePeriods(), indicatorsPanel.getIndicators(), matchTablePanel.getTable());
			}
			finally
			{
				writer.close();
			}
			clearStatusBar();
		}
		catch(FileNotFoundException e)
		{
			setStatusBarText(STATUS_ERROR, "Cannot open or write " + file.getAbsolutePath());
		}
		catch(IOException e)
		{
			setStatusBarText(STATUS_ERROR, "Error while writing or closing " + file.getAbsolutePath());
		}
	}

	/**
	 * Writes a header, then one block per location listed by the input panel. Each block is
	 * matched with that location's own criteria in one working instance, so the displayed matches
	 * do not change. On a header failure the writer is closed, then the exception is rethrown to
	 * the outer catch.
	 */
	private void createReportForAllLocations(File file)
	{
		ThresholdsFileWriter thresholdsWriter;
		//Initialize the writer
		try
		{
			thresholdsWriter = new ThresholdsFileWriter(file, dateTimeFormat);
			thresholdsWriter.setColumnSeparatorChar(',');
			try
			{
				thresholdsWriter.write(getAnalysePeriod(), showUpEventsOnly, inputPanel.getSelectedThresholdTypeNames(false));
			}
			catch(IOException e)
			{
				closeAfterWriteError(thresholdsWriter);
				throw e;
			}
		}
		catch(FileNotFoundException e)
		{
			setStatusBarText(STATUS_ERROR, "Cannot open or write " + file.getAbsolutePath());
			return;
		}
		catch(IOException e)
		{
			setStatusBarText(STATUS_ERROR, "Error while writing or closing " + file.getAbsolutePath());
			return;
		}

		//Create working location thresholds to work.
		final LocationsThresholds workingLocThresholds = new LocationsThresholds(regionConfig.getLocations(), regionConfig.getParameters(),
			thresholdSkillScoreConfiguration.getParameterPairs(), databaseThresholdEventsWithValidTimeZero,
			regionConfig.getLocations(), regionConfig.getParameters());

		//Get for each listed location the criteria
		ThresholdSkillScoreInputPanel.LocationCallBack callBack = new ThresholdSkillScoreInputPanel.LocationCallBack()
		{
			// Holds the group reported last; each location is matched with the group that came
			// before it in listLocations.
			private ThresholdSkillScoreGroup group = null;

			public void found(ThresholdSkillScoreGroup group)
			{
				this.group = group;
			}

			// Criteria resolve from location, then group, then global. For example, a location
			// without criteria in a group that has its own uses the group's periods.
			public void found(ThresholdSkillScoreLocation location)
			{
				SkillScorePeriods criteria = location.getCriteria();
				if (criteria == null)
				{
					//If criteria are null, group settings are applicable
					if (group.getCriteria() != null)
					{
						criteria = group.getCriteria();
					}
					else //If criteria are null, global settings are applicable
					{
						criteria = globalSkillScorePeriods;
					}
				}
				LinkedHashMap selectedParameterLocationModule =
						group.getSelectedParameterLocationModule(location.getLocation(), environment.getSystemTime());
				computeAndWriteIndicators(location, criteria, selectedParameterLocationModule,
						inputPanel.getSelectedThresholdTypes(indicatorsPanel.getShowUpEventsOnly()),
						workingLocThresholds, thresholdsWriter);
			}
		};
		reportWriteError = false;
		inputPanel.listLocations(callBack);
		try
		{
			thresholdsWriter.close();
			if (!reportWriteError) clearStatusBar();
		}
		catch(IOException e)
		{
			setStatusBarText(STATUS_ERROR, "Error while closing " + file.getAbsolutePath());
		}
	}

	/**
	 * Rematches the shared working instance for one location only, then collects and computes
	 * indicators as the display does. A write failure sets reportWriteError and returns, so the
	 * remaining locations are still written.
	 */
	private void computeAndWriteIndicators(ThresholdSkillScoreLocation location, SkillScorePeriods criteria,
			LinkedHashMap<ParameterLocationModule, ParameterLocationModule> selectedParameterLocationModule,
			SelectedThresholdCrossingTypes selectedThresholdCrossingTypes, LocationsThresholds workingLocThresholds,
			ThresholdsFileWriter thresholdsWriter)
	{
		workingLocThresholds.matchForLocation(location.getLocation(), criteria, forecastModuleInstanceMap);
		workingLocThresholds.collectMatchingAndForecastAvailableThresholds(selectedParameterLocationModule, selectedThresholdCrossingTypes);
		ThresholdPair[] matchingThresholds = workingLocThresholds.getMatchingThresholds();
		ThresholdPair[] forecastAvailableThresholds = workingLocThresholds.getMatchingForecastAvailableThresholds();

		//Compute indicators
		SkillScoreIndicators indicators = new SkillScoreIndicators(matchingThresholds, forecastAvailableThresholds);
		//Write
		try
		{
			thresholdsWriter.write(location.getLocation(), selectedParameterLocationModule, criteria, indicators);
		}
		catch(IOException e)
		{
			reportWriteError = true;
			setStatusBarText(STATUS_ERROR, "Error while writing " + thresholdsWriter.getFile().getAbsolutePath());
		}
	}

	/**
	 * Null when there are no task runs. Otherwise it spans the time zero of the first and last
	 * descriptor, in the order the array holds them; a single descriptor gives a period whose
	 * begin equals its end.
	 */
	private Period getAnalysePeriod()
	{
		if (databaseSkillScoreTaskRunDescriptors.length < 1)
		{
			return null;
		}
		else
		{
			long begin = databaseSkillScoreTaskRunDescriptors[0].getTaskRunTimeZero();
			long end = databaseSkillScoreTaskRunDescriptors[databaseSkillScoreTaskRunDescriptors.length - 1].getTaskRunTimeZero();
			return new Period(begin, end);
		}
	}

	/**
	 * Takes effect only if called before run, since initialize reads this field there.
	 */
	public void setConfigFile(ConfigFile configFile)
	{
		this.configFile = configFile;
	}
}
