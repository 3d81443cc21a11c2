/*
 * Builds and drives a threshold overview window inside the explorer: run stores the environment,
 * loads this display's config file through initialize, builds the layout in init and then shows
 * the dialog. The layout takes one of two forms: one crossing-counts tab per configured tab type,
 * or the fixed tabs 1 to 4. When a task run is chosen, setTaskRunDescriptor computes thresholds
 * with ThresholdOverviewRun and fills the crossing-counts tabs and tabs 1 and 2. Tabs 3 and 4 are
 * filled only while shown, or when the user switches to them. The selected locations are shared
 * across tabs through selectedLocations and setSelectedTreePath, and one extra status bar field
 * reports failures and warnings.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsStatusBar;
import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.gui.plugin.FewsPanel;
import nl.ixvodex.fews.gui.plugin.thresholdskillscore.ThresholdSkillScoreUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.system.DisplayDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.WindowUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Serves as the dialog panel, the explorer plugin and the environment object that is passed as
 * this to the tab and forecast descriptor panel constructors.
 */
public class ThresholdOverviewDisplay extends FewsPanel implements FewsExplorerPlugin, ThresholdOverviewEnvironment {

	private static final Logger log = Logger.getLogger(ThresholdOverviewDisplay.class);

	/**
	 * Key of the one field that initStatusBar adds to the status bar; every status message in this
	 * class is written to that field.
	 */
	private static final String STATUSBAR_FIELD = "1";
	/**
	 * Status levels are ordered by severity, so getLeadingStatus can treat the larger number as
	 * the worse status.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_WARNING = 1;
	public static final int STATUS_ERROR = 2;

	private FewsEnvironment environment;
	private DataStore dataStore;
	private RegionConfig regionConfig;
	private ThresholdOverviewConfiguration thresholdOverviewConfiguration;
	private long time0;
	private SimpleDateFormat dateFormat;
	/**
	 * Starts as an empty array rather than null, so the fill code only needs a length check. It is
	 * replaced only by a non-empty selection, so the last non-empty selection stays in force.
	 */
	private String[] selectedLocations = new String[0];
	/**
	 * Tabs 1, 2 and 4 are created only when there are no crossing-counts tabs. Tab 3 is also
	 * created only when the configuration has loaded, so any of these fields can be null.
	 */
	private ThresholdOverviewPanelTab1 tab1Panel;
	private ThresholdOverviewPanelTab2 tab2Panel;
	private ThresholdOverviewPanelTab3 tab3Panel;
	private ThresholdOverviewPanelTab4 tab4Panel;
	/**
	 * Stays null unless the configuration defines crossing-counts tabs. Index n of this array,
	 * index n of the title labels and tab index n of the tabbed pane all refer to the same tab,
	 * because these tabs are added in array order starting at index 0.
	 */
	private ThresholdOverviewCrossingCountsTab[] crossingCountsPanels;
	private JLabel[] crossingCountsPanelTitleLabels;
	private ForecastDescriptorPanel forecastDescriptorPanel;
	private JPanel contentPanel = new JPanel();
	private JTabbedPane tabbedPane = new JTabbedPane();
	private FewsStatusBar statusBar;
	private JToolBar toolBar;
	private JButton exportCrossingCountsButton;
	/**
	 * Null until setTaskRunDescriptor is first called; the export passes it to the crossing-counts
	 * file writer.
	 */
	private TaskRunDescriptor openedTaskRunDescriptor = null;

	/**
	 * Shared by all instances and loaded once through getLanguage.
	 */
	private static Messages messages = getLanguage();

	private static void initLanguage() {
		messages = Messages.initLanguage(ThresholdOverviewDisplay.class.getPackage().getName(), "messages");
	}

	/**
	 * Returns the cached messages, loading the package's "messages" bundle on the first call.
	 */
	public static Messages getLanguage() {
		if (messages == null)
			initLanguage();
		return messages;
	}

	public ThresholdOverviewDisplay(String title) {
		super(title, FewsDialog.CloseAction.DONOTHING);
	}

	public ThresholdOverviewDisplay() {
		this("");
	}

	public JComponent getGUI() {
		return contentPanel;
	}

	public JComponent getStatusBar() {
		return statusBar;
	}

	public JButton getDefaultButton() {
		return null;
	}

	public ActionListener createHelpTopicListener() {
		return FewsGuiUtil.createHelpTopicListener(WindowUtils.getContainingWindow(this), 25, "Thresholds Display");
	}

	/**
	 * The toolbar is built in init, so this is only usable after run has called init.
	 */
	public JToolBar getCommandRow() {
		toolBar.setFloatable(false);
		return toolBar;
	}

	/**
	 * forecastDescriptorPanel is created in init, so disposing first requires run to have been
	 * called.
	 */
	public void dispose() {
		forecastDescriptorPanel.dispose();
		super.dispose();
	}

	/**
	 * When configInitalized is false, the fallback titles "Tab 1", "Tab 2" and "Tab 4" are used
	 * and tab 3 is never built, because its constructor needs column settings from the
	 * configuration.
	 */
	private void init(boolean configInitalized) throws Exception {
		if (configInitalized) {
			setTitle(thresholdOverviewConfiguration.getDisplayName());
		} else {
			setTitle("ThresholdOverviewDisplay");
		}
		contentPanel.setLayout(new BorderLayout());

		forecastDescriptorPanel = new ForecastDescriptorPanel(environment, this);
		contentPanel.add(forecastDescriptorPanel, BorderLayout.NORTH);

		// Registered before any tab is added, so the selection of the first tab when it is added
		// also passes through tabbedPaneStateChange.
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				tabbedPaneStateChange(evt);
			}
		});
		contentPanel.add(tabbedPane, BorderLayout.CENTER);
		initStatusBar();

		// The configuration may be null or only partly checked when loading failed, so both the
		// null check and the flag decide which layout is built.
		boolean hasCrossingCountsTabs = thresholdOverviewConfiguration != null && thresholdOverviewConfiguration.hasThresholdCrossingCountsTabs();
		if (hasCrossingCountsTabs) {
			ThresholdOverviewCrossingCountsTabComplexType[] complexTypes = thresholdOverviewConfiguration.getThresholdCrossingCountsTabComplexTypes();
			crossingCountsPanels = new ThresholdOverviewCrossingCountsTab[complexTypes.length];
			// Each crossing-counts tab gets its own label as tab title, so tabbedPaneStateChange
			// can make the selected title bold.
			crossingCountsPanelTitleLabels = new JLabel[complexTypes.length];
			for (int n=0; n<complexTypes.length; n++) {
				crossingCountsPanels[n] = new ThresholdOverviewCrossingCountsTab(this, complexTypes[n]);
				crossingCountsPanelTitleLabels[n] = new JLabel(crossingCountsPanels[n].getTabName());
			}
		} else {
			tab1Panel = new ThresholdOverviewPanelTab1(this);
			tab2Panel = new ThresholdOverviewPanelTab2(this);
			tab4Panel = new ThresholdOverviewPanelTab4();
		}

		if (configInitalized) {
			if (hasCrossingCountsTabs) {
				for (int n=0; n<crossingCountsPanels.length; n++) {
					ThresholdOverviewCrossingCountsTab crossingCountsPanel = crossingCountsPanels[n];
					tabbedPane.add(crossingCountsPanel, crossingCountsPanel.getTabName());
					// Index n is valid here because in this mode the crossing-counts tabs are the
					// only tabs in the pane.
					tabbedPane.setTabComponentAt(n, crossingCountsPanelTitleLabels[n]);
				}
			} else {
				tab3Panel = new ThresholdOverviewPanelTab3(thresholdOverviewConfiguration.getColumnVisibilityTab3(), thresholdOverviewConfiguration.getSortingColumnTab3());
				tabbedPane.add(tab1Panel, thresholdOverviewConfiguration.getNameTab1());
				tabbedPane.add(tab2Panel, thresholdOverviewConfiguration.getNameTab2());
				tabbedPane.add(tab3Panel, thresholdOverviewConfiguration.getNameTab3());
				// tab4Panel always exists in this mode, but it is added to the pane only when the
				// configuration asks for tab 4.
				if (thresholdOverviewConfiguration.hasTab4()) {
					tabbedPane.add(tab4Panel, thresholdOverviewConfiguration.getNameTab4());
				}
			}
		} else if (!hasCrossingCountsTabs) {
			tabbedPane.add(tab1Panel, "Tab 1");
			tabbedPane.add(tab2Panel, "Tab 2");
			tabbedPane.add(tab4Panel, "Tab 4");
		}

		ArrayList<JButton> buttons = new ArrayList<JButton>();
		// The export button exists only when the configuration loaded with crossing-counts tabs.
		// It starts disabled, and run enables it after the forecast descriptor panel has been
		// initialized.
		if (configInitalized && hasCrossingCountsTabs) {
			exportCrossingCountsButton = new JButton();
			exportCrossingCountsButton.setEnabled(false);
			exportCrossingCountsButton.setText(getLanguage().getString("ThresholdOverviewDisplayExportButton.Export"));
			exportCrossingCountsButton.setMnemonic(getLanguage().getMnemonic("ThresholdOverviewDisplayExportButton.Export"));
			exportCrossingCountsButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					exportCrossingCounts();
				}
			});
			buttons.add(exportCrossingCountsButton);
		}

		// When the button list is empty, the standard command row gets no extra buttons.
		toolBar = super.getStandardCommandRow(buttons);
	}

	private void initStatusBar() {
		statusBar = super.getStandardStatusBar();
		// The blank text reserves width for later status messages.
		statusBar.addField("                    ", STATUSBAR_FIELD);
	}

	/**
	 * On each tab switch, refreshes tabs 3 and 4 from the shared location selection, sets the
	 * descriptor suffix for multi-location detail views, and makes the title of the selected
	 * crossing-counts tab bold and all other titles plain.
	 */
	private void tabbedPaneStateChange(ChangeEvent evt) {
		JTabbedPane pane = (JTabbedPane) evt.getSource();
		JPanel selectedTab = (JPanel) pane.getSelectedComponent();
		if (selectedTab != null) {
			if (selectedTab instanceof ThresholdOverviewPanelTab3 || selectedTab instanceof ThresholdOverviewPanelTab4) {
				fillTablesForTab3AndTab4(selectedLocations);
			}
			if (selectedTab instanceof ThresholdOverviewPanelTab4 && selectedLocations.length > 1) {
				// Tab 4 shows only the first location. For example, with selectedLocations
				// {"A","B"} the descriptor panel shows "(details for <name of A>)" so that the
				// user knows which location is detailed.
				String firstLocName = "(details for " + regionConfig.getLocations().get(selectedLocations[0]).getName() + ")";
				forecastDescriptorPanel.setAdditionToSelectedLocationSetName(firstLocName);
			} else {
				forecastDescriptorPanel.setAdditionToSelectedLocationSetName("");
			}
			if (selectedTab instanceof ThresholdOverviewCrossingCountsTab && crossingCountsPanelTitleLabels != null) {
				for (JLabel titleLabel : crossingCountsPanelTitleLabels) {
					if (titleLabel != null) {
						titleLabel.setFont(titleLabel.getFont().deriveFont(Font.PLAIN));
					}
				}
				// The selected index maps directly onto the label array because in crossing-counts
				// mode the pane holds only those tabs, in array order.
				JLabel selectedTabTitleLabel = crossingCountsPanelTitleLabels[pane.getSelectedIndex()];
				if (selectedTabTitleLabel != null) {
					selectedTabTitleLabel.setFont(selectedTabTitleLabel.getFont().deriveFont(Font.BOLD));
				}
			}
		}
	}

	/**
	 * A null or empty argument becomes the empty instance id for the config lookup. If
	 * initialization fails, the window is still built and shown, with a red message in the status
	 * bar instead of a filled configuration.
	 */
	public void run(FewsEnvironment environment, String arguments) {
		if (environment == null)
			throw new IllegalArgumentException("Argument 'environment' is null.");
		this.environment = environment;
		String displayInstanceDescriptor = "";
		if (arguments != null && !arguments.equalsIgnoreCase("")) {
			displayInstanceDescriptor = arguments;
		}

		boolean initialized = initialize(environment, displayInstanceDescriptor);
		try {
			init(initialized);
		} catch (Exception ex) {
			throw new RuntimeException("RuntimeException", ex);
		}
		// Both the filter initialization and enabling the export button need a loaded
		// configuration, so they happen only on success.
		if (initialized) {
			forecastDescriptorPanel.initialize(thresholdOverviewConfiguration.getForecastFilter());
			boolean hasCrossingCountsTabs = thresholdOverviewConfiguration.hasThresholdCrossingCountsTabs();
			if (hasCrossingCountsTabs) {
				exportCrossingCountsButton.setEnabled(true);
			}
		} else {
			statusBar.setForeground(Color.red, STATUSBAR_FIELD);
			statusBar.setText(" Initalization failed. Please refer to the messages in the log-file", STATUSBAR_FIELD);
		}

		// Sizes the content to nearly fill the screen. For example, a 1920x1080 screen gives a
		// preferred size of 1900x920.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		contentPanel.setPreferredSize(new Dimension((int) screenSize.getWidth() - 20, (int) screenSize.getHeight() - 160));
		setLocation(2, 2);

		// Called last, so the preferred size and position are already set when the dialog appears.
		showDialog();
	}


	/**
	 * Returns true only when the config file is found, parses without DataStoreException or
	 * ValidationException, and the region check passes. Parse errors are logged rather than
	 * thrown, so run can still show the window. Missing time series display options are logged as
	 * a warning and passed on as null.
	 */
	private boolean initialize(FewsEnvironment environment, String displayInstancId) {
		boolean done = false;
		dataStore = environment.getDataStore();
		time0 = environment.getTimeZero();
		dateFormat = (SimpleDateFormat) environment.getDateFormat();
		FewsExplorerSelection selection = this.environment.getSelection();
		regionConfig = dataStore.getConfig().getDefaultRegionConfig();

		TimeSeriesDisplayOptions timeSeriesDisplayOptions;
		try {
			timeSeriesDisplayOptions = new TimeSeriesDisplayOptions(dataStore);
		} catch (Exception e) {
			timeSeriesDisplayOptions = null;
			log.warn("Cannot unmarshaller config file " + SystemConfigType.TIME_SERIES_DISPLAY_CONFIG, e);
		}

		ConfigFile configFile = getDisplayConfig(displayInstancId);
		if (configFile != null) {
			try {
				thresholdOverviewConfiguration = new ThresholdOverviewConfiguration(configFile, timeSeriesDisplayOptions, regionConfig);
				done = checkRequiredRegionConfiguration();
			} catch (DataStoreException e) {
				log.error("DataStore error while unmarshalling config file '" + configFile.getUrl() + "'. Message was: " + e.getMessage(), e);
			} catch (ValidationException e) {
				log.error("Validation error while unmarshalling config file '" + configFile.getUrl() + "'. Message was: " + e.getMessage(), e);
			}
		}
		return done;
	}


	/**
	 * Resolves the file in three steps: the display descriptor registered for this class in the
	 * system config, then the instance descriptor for the id, then that instance's default display
	 * config file. A null at any step yields null and an error log entry.
	 */
	private ConfigFile getDisplayConfig(String displayInstancId) {
		ConfigFile configFile = null;
		SystemConfig systemConfig = dataStore.getConfig().getSystemConfig();
		DisplayDescriptor displayDescriptor = FewsGuiUtil.getDisplayDescriptor(systemConfig, ThresholdOverviewDisplay.class);
		if (displayDescriptor != null) {
			DisplayInstanceDescriptor displayInstanceDescriptor = FewsGuiUtil.getDisplayInstanceDescriptor(systemConfig, displayDescriptor, displayInstancId);
			if (displayInstanceDescriptor != null) {
				configFile = dataStore.getConfig().getDisplayConfigFiles().getDefaults().get(displayInstanceDescriptor);
			}
		}
		if (configFile == null) {
			log.error("Cannot get display config. file for the display instance Id '" + displayInstancId + "'");
		}
		return configFile;
	}


	/**
	 * Compares the level-threshold group count and the threshold value set count of the region
	 * config, and logs an error when the check fails.
	 */
	private boolean checkRequiredRegionConfiguration() {
		boolean done = true;
		if (regionConfig.getThresholdGroups().getLevelThresholdsCount() < 0 || regionConfig.getThresholdValueSets().getCount() < 0) {
			done = false;
			log.error("Configuration of the level-thresholds is missing !");
		}
		return done;
	}

	/**
	 * Clears the status field, runs the threshold computation for the chosen task run and the
	 * explorer's system activity, then fills every tab that exists. If a DataStoreException
	 * occurs, an error is written to the status field and tab 4, when configured, is cleared.
	 */
	public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
		openedTaskRunDescriptor = taskRunDescriptor;
		clearStatusBar();

		FewsExplorerSelection selection = environment.getSelection();
		ThresholdOverviewRun thresholdOverviewRun = new ThresholdOverviewRun(thresholdOverviewConfiguration, dataStore, regionConfig.getThresholdGroups(), selection.getSystemActivityDescriptor(), taskRunDescriptor);
		try {
			thresholdOverviewRun.run();
			if (crossingCountsPanels != null) {
				for (ThresholdOverviewCrossingCountsTab crossingCountsTab : crossingCountsPanels) {
					crossingCountsTab.fillTable(thresholdOverviewConfiguration, thresholdOverviewConfiguration.getInputVariablesAnalyse(),
							dateFormat, regionConfig.getThresholdGroups(), regionConfig.getThresholdValueSets(), taskRunDescriptor.getTime0());
				}
			}
			if (tab1Panel != null) {
				tab1Panel.fillTable(selection.getSystemTime(), thresholdOverviewConfiguration, regionConfig.getValueAttributeMaps(),
					thresholdOverviewConfiguration.getInputVariablesAnalyse(), dateFormat, regionConfig.getThresholdGroups());
			}
			if (tab2Panel != null) {
				tab2Panel.fillTable(thresholdOverviewConfiguration, regionConfig.getValueAttributeMaps(), thresholdOverviewConfiguration.getInputVariablesAnalyse(), dateFormat);
			}
			// Tabs 3 and 4 are refilled only if one of them is showing; otherwise
			// tabbedPaneStateChange fills them when the user switches to them.
			JPanel selectedTab = (JPanel)tabbedPane.getSelectedComponent();
			if (selectedTab instanceof ThresholdOverviewPanelTab3 || selectedTab instanceof ThresholdOverviewPanelTab4) {
				fillTablesForTab3AndTab4(selectedLocations);
			}
			selectedTab.updateUI();
			if (tab1Panel != null) {
				// Status text is set only when tab 1 exists. For example, a tab status of WARNING
				// (1) and a run status of ERROR (2) lead to 2, which shows "Errors" in red.
				if (tab1Panel.getTabStatus() != STATUS_OK || thresholdOverviewRun.getStatus() != STATUS_OK) {
					int status = getLeadingStatus(tab1Panel.getTabStatus(), thresholdOverviewRun.getStatus());
					setStatusBarText(status);
				}
			}
		} catch (DataStoreException e) {
			log.error("Error occured while computing thresholds", e);
			statusBar.setText("Error occured while computing thresholds. Please refer to the debug messages in the log-file", STATUSBAR_FIELD);
			if (tab4Panel != null && thresholdOverviewConfiguration.hasTab4())
				tab4Panel.clearTable();
		}
	}

	/**
	 * The selection is stored before the descriptor panel is updated, so a later switch to tab 3
	 * or 4 uses the locations behind this name.
	 */
	public void setSelectedObjectName(String name) {
		storeSelectedLocations();
		forecastDescriptorPanel.setSelectedObjectName(name);
	}

	/**
	 * Takes the first non-empty selection from the crossing-counts tabs in array order, then from
	 * tab 1, then from tab 2. For example, if tab 0 has nothing selected and tab 1 has {"X"}, the
	 * result is {"X"}. If every source is empty, the previous selection is kept.
	 */
	private void storeSelectedLocations() {
		String[] newSelectedLocations = null;
		if (crossingCountsPanels != null) {
			newSelectedLocations = crossingCountsPanels[0].getSelectedLocationIds();
			int n=1;
			while (newSelectedLocations.length < 1 && n < crossingCountsPanels.length) {
				newSelectedLocations = crossingCountsPanels[n].getSelectedLocationIds();
				n++;
			}
		}
		if (tab1Panel != null && (newSelectedLocations == null || newSelectedLocations.length < 1)) {
			newSelectedLocations = tab1Panel.getSelectedLocationIds();
		}
		if (tab2Panel != null && (newSelectedLocations == null || newSelectedLocations.length < 1)) {
			newSelectedLocations = tab2Panel.getSelectedLocationIds();
		}
		if (newSelectedLocations != null && newSelectedLocations.length > 0) {
			selectedLocations = newSelectedLocations;
		}
	}

	/**
	 * Passes a tree selection made in one tab on to every other tab, leaving out the tab it came
	 * from.
	 */
	public void setSelectedTreePath(JPanel selectionTab, TreePath path) {
		if (tab1Panel != null && selectionTab != tab1Panel) {
			tab1Panel.setSelectedTreePath(path);
		}
		if (tab2Panel != null && selectionTab != tab2Panel) {
			tab2Panel.setSelectedTreePath(path);
		}
		if (crossingCountsPanels != null) {
			for (ThresholdOverviewCrossingCountsTab crossingCountsTab : crossingCountsPanels) {
				if (selectionTab != crossingCountsTab) {
					crossingCountsTab.setSelectedTreePath(path);
				}
			}
		}
	}

	/**
	 * An empty location array fills nothing, so both tables keep their previous content.
	 */
	private void fillTablesForTab3AndTab4(String[] locationIds) {
		if (locationIds.length > 0) {
			if (tab3Panel != null) {
				tab3Panel.fillTable(locationIds, thresholdOverviewConfiguration, thresholdOverviewConfiguration.getInputVariablesAnalyse(), dateFormat,
					regionConfig.getThresholdGroups());
			}
			// Tab 4 shows the details of the first selected location only
			if (tab4Panel != null && thresholdOverviewConfiguration.hasTab4()) {
				tab4Panel.fillTable(locationIds[0], thresholdOverviewConfiguration, thresholdOverviewConfiguration.getInputVariablesDisplay(), dateFormat);
			}
		}
	}

	/**
	 * Returns the more severe of the two statuses, which is the larger value.
	 */
	private int getLeadingStatus(int status1, int status2) {
		int status = status1;
		if (status2 > status1) {
			status = status2;
		}
		return status;
	}

	private void clearStatusBar() {
		statusBar.setForeground(Color.black, STATUSBAR_FIELD);
		statusBar.setText("", STATUSBAR_FIELD);
	}

	/**
	 * Maps a status to a colour and a level word: WARNING gives blue "Warnings", ERROR gives red
	 * "Errors", and any other value gives red with a placeholder level.
	 */
	private void setStatusBarText(int status) {
		Color color;
		String msgLevel;
		switch (status) {
			case STATUS_OK:
				color = Color.red;
			case STATUS_ERROR:
				color = Color.red;
				msgLevel = "Errors";
				break;
			case STATUS_WARNING:
				color = Color.blue;
				msgLevel = "Warnings";
				break;
			default:
				color = Color.red;
				msgLevel = "<unknown msg level>";
				break;
		}
		statusBar.setForeground(color, STATUSBAR_FIELD);
		statusBar.setText("There are some " + msgLevel + " detected.  Please refer to the messages in the log-file", STATUSBAR_FIELD);
	}

	/**
	 * Exports only in crossing-counts mode. A cancelled file choice or a refused overwrite ends
	 * the export without writing.
	 */
	private void exportCrossingCounts() {
		if (!thresholdOverviewConfiguration.hasThresholdCrossingCountsTabs()) {
			return;
		}
		File file = ThresholdSkillScoreUtil.chooseFile(this, true, getLanguage().getString("ThresholdOverviewDisplayChooseFile.ExportThresholdCrossingCounts"), "csv", "CSV files");
		if (file == null)
			return;
		if (file.exists()) {
			int choice = JOptionPane.showConfirmDialog(this, getLanguage().getString("ThresholdOverviewDisplayChooseFile.AskOverwrite"),
					getLanguage().getString("ThresholdOverviewDisplayChooseFile.ExportThresholdCrossingCounts"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (choice != JOptionPane.YES_OPTION)
				return;
		}
		ThresholdOverviewCrossingCountsFileWriter crossingCountsWriter = null;
		try {
			// The writer gets all crossing-counts panels, the date format and the currently opened
			// task run. It is closed in the finally block, so a failure in write or in close each
			// shows its own warning with the file path.
			crossingCountsWriter = new ThresholdOverviewCrossingCountsFileWriter(file, dateFormat, crossingCountsPanels, openedTaskRunDescriptor);
			crossingCountsWriter.write();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, getLanguage().getString("ThresholdOverviewDisplayWarning.CannotWriteFile") + " " + file.getAbsolutePath(),
				getLanguage().getString("ThresholdOverviewDisplayWarningTitle.CannotExportThresholdCrossingCounts"), JOptionPane.WARNING_MESSAGE);
		} finally {
			if (crossingCountsWriter != null) {
				try {
					crossingCountsWriter.close();
				} catch (IOException e) {
					JOptionPane.showMessageDialog(this, getLanguage().getString("ThresholdOverviewDisplayWarning.CannotWriteFile") + " " + file.getAbsolutePath(),
						getLanguage().getString("ThresholdOverviewDisplayWarningTitle.CannotExportThresholdCrossingCounts"), JOptionPane.WARNING_MESSAGE);
				}
			}
		}
	}
}
