/*
 * Builds a Swing plugin panel that shows threshold overview tables in tabs, driven by a
 * configuration read from a config file. run stores the environment, builds the configuration in
 * initialize, lays out the panel in init and shows the dialog; a later call to
 * setTaskRunDescriptor executes a ThresholdOverviewRun and fills the tabs. The layout has two
 * modes: when crossing-counts tabs are configured, only those tabs and an export button appear;
 * otherwise tabs 1 to 3 and an optional tab 4 appear. Tabs 3 and 4 are filled when selected, from
 * the locations last stored by storeSelectedLocations, and a tree path chosen in one tab is pushed
 * to the others.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractButton;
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
import nl.ixvodex.fews.common.colors.PredefinedColor;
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
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.MnemonicUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Acts as the explorer plugin, as the callback environment handed to its own tabs (they receive
 * this), and as a config file consumer whose setConfigFile takes effect only when called before
 * run.
 */
public class ThresholdOverviewDisplay extends FewsPanel implements FewsExplorerPlugin, ThresholdOverviewEnvironment, ConfigFileConsumer {

    private final static Logger log = LogManager.getLogger();

    /**
     * Key of the single extra status bar field added in initStatusBar; every status message of
     * this display is written to this field.
     */
    private static final String STATUSBAR_FIELD = "1"; // String used as key to identify StatusBar field

    /**
     * Status levels are ordered by severity, so getLeadingStatus can pick the larger number, e.g.
     * WARNING (1) against ERROR (2) gives ERROR.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_WARNING = 1;
    public static final int STATUS_ERROR = 2;

    /**
     * Stays null unless setConfigFile is called; initialize then falls back to looking up the
     * display config file by key and class.
     */
    private ConfigFile configFile = null;

    private FewsEnvironment environment;
    private DataStore dataStore;
    private RegionConfig regionConfig;
    private ThresholdOverviewConfiguration thresholdOverviewConfiguration;

    private FastDateFormat dateFormat;

    /**
     * Starts empty, so fillTablesForTab3AndTab4 does nothing until a selection is stored;
     * storeSelectedLocations replaces it only with a non-empty array.
     */
    private String[] selectedLocations = Clasz.strings.emptyArray();
    /**
     * Screen width in pixels, set in run before init and passed to each tab panel.
     */
    private double displayWidth;

    /**
     * The four numbered tab fields stay null in crossing-counts mode; the null checks in
     * setTaskRunDescriptor, storeSelectedLocations and setSelectedTreePath rely on that.
     */
    private ThresholdOverviewPanelTab1 tab1Panel;
    private ThresholdOverviewPanelTab2 tab2Panel;
    private ThresholdOverviewPanelTab3 tab3Panel;
    private ThresholdOverviewPanelTab4 tab4Panel;
    /**
     * Null unless crossing-counts tabs are configured; entry i sits at tab position i, because
     * these are then the only tabs and are added in array order.
     */
    private ThresholdOverviewCrossingCountsTab[] crossingCountsPanels;
    /**
     * One label per crossing-counts tab, installed as the tab's title component so
     * tabbedPaneStateChange can bold the selected title.
     */
    private JLabel[] crossingCountsPanelTitleLabels;  // labels in the titles of the tabs for bold font
    private ForecastDescriptorPanel forecastDescriptorPanel;

    private JPanel contentPanel = new JPanel();
    private JTabbedPane tabbedPane = new JTabbedPane();
    private FewsStatusBar statusBar;
    private JToolBar toolBar;
    private JButton exportCrossingCountsButton;
    /**
     * Set by setTaskRunDescriptor; exportCrossingCounts uses it to find the workflow and passes it
     * to the file writer, and it may be null if no run was opened.
     */
    private TaskRunDescriptor openedTaskRunDescriptor = null;


    /**
     * The DONOTHING close action is passed to the superclass together with the display key.
     */
    public ThresholdOverviewDisplay(String key) {
        super(key, FewsDialog.CloseAction.DONOTHING);
    }

    public ThresholdOverviewDisplay() {
        this("");
    }

    @Override
    public JComponent getGUI() {
        return contentPanel;
    }

    @Override
    public JComponent getStatusBar() {
        return statusBar;
    }

    @Override
    public JButton getDefaultButton() {
        return null;
    }

    @Override
    public ActionListener createHelpTopicListener() {
        return FewsGuiUtil.createHelpTopicListener(WindowUtils.getContainingWindow(this), 25, "Thresholds Display");
    }


    @Override
    public JToolBar getCommandRow() {
        // toolBar is built at the end of init, so this getter relies on init having run first.
        toolBar.setFloatable(false);
        return toolBar;
    }

    @Override
    public void dispose() {
        // The descriptor panel is created only in init, so it is null if the display is disposed
        // before run.
        if (forecastDescriptorPanel != null) {
            forecastDescriptorPanel.dispose();
        }
        super.dispose();
    }

    /**
     * Initializes the display, placing the different
     * information in different tabs.
     */
    private void init() {
        // Reads thresholdOverviewConfiguration, environment, configFile and displayWidth, which
        // run and initialize must have set before this is called.
        setTitle(thresholdOverviewConfiguration.getDisplayName());
        contentPanel.setLayout(new BorderLayout());

        // Upper part of contentPanel shows the parameters for the selected threshold forecast(s)
        forecastDescriptorPanel = new ForecastDescriptorPanel(environment, this);
        // The descriptor panel must exist before any tab is added, because adding the first tab to
        // an empty JTabbedPane selects it and fires the change listener, which calls
        // forecastDescriptorPanel.
        contentPanel.add(forecastDescriptorPanel, BorderLayout.NORTH);

        // Tabbed (lower) part of the contentPanel shows the tables
        tabbedPane.addChangeListener(new ChangeListener() {      // listener for the tabbedPane
            public void stateChanged(ChangeEvent e) {
                tabbedPaneStateChange(e); // fill the tables when tabbedPane is addressed
            }
        });
        // The listener is registered before the tabs are added, so tabbedPaneStateChange already
        // runs for the first tab during init, while selectedLocations is still empty.
        contentPanel.add(tabbedPane, BorderLayout.CENTER);

        // Must run before setTaskRunDescriptor, whose clearStatusBar writes to the field created
        // here.
        initStatusBar();

        boolean hasThresholdCrossingCountsTabs = thresholdOverviewConfiguration.hasThresholdCrossingCountsTabs();
        if (hasThresholdCrossingCountsTabs) {

            // Create CrossingCounts tabs
            ThresholdOverviewCrossingCountsTabComplexType[] thresholdCrossingCountsTabComplexTypes =
                    thresholdOverviewConfiguration.getThresholdCrossingCountsTabComplexTypes();
            // Both arrays are sized to the number of configured crossing-counts tabs, keeping
            // panel i and label i paired.
            crossingCountsPanels = new ThresholdOverviewCrossingCountsTab[thresholdCrossingCountsTabComplexTypes.length];
            crossingCountsPanelTitleLabels = new JLabel[thresholdCrossingCountsTabComplexTypes.length];
            for (int i = 0; i < thresholdCrossingCountsTabComplexTypes.length; i++) {
                crossingCountsPanels[i] = new ThresholdOverviewCrossingCountsTab(this,
                        thresholdCrossingCountsTabComplexTypes[i], configFile);
                // The title label shows the same tab name the panel reports, so the custom title
                // matches the default one.
                crossingCountsPanelTitleLabels[i] = new JLabel(crossingCountsPanels[i].getTabName());
            }
        } else {   // if no CrossingCountsTabs defined

            // initialisation of the tabs 1, 2, and 4
            tab1Panel = new ThresholdOverviewPanelTab1(this);
            // Tab 2 receives its configured name; tabs 1 and 2 also receive this display as
            // callback for tree path and selection events.
            tab2Panel = new ThresholdOverviewPanelTab2(thresholdOverviewConfiguration.getNameTab2(), this);
            tab4Panel = new ThresholdOverviewPanelTab4();
            tab1Panel.setDisplayWidth(displayWidth);
            tab2Panel.setDisplayWidth(displayWidth);
            tab4Panel.setDisplayWidth(displayWidth);
        }

        // add the tabs to the tabbed pane; tab 3 is initialised here
        if (hasThresholdCrossingCountsTabs) {
            for (int i = 0; i < crossingCountsPanels.length; i++) {
                ThresholdOverviewCrossingCountsTab tab = crossingCountsPanels[i];
                tabbedPane.add(tab, tab.getTabName());
                // setTabComponentAt uses index i, which matches the position because these tabs
                // were added one by one in array order to an empty pane.
                tabbedPane.setTabComponentAt(i, crossingCountsPanelTitleLabels[i]);
            }
        } else {
            // Tab 3 is built from the configured column visibility and sorting column; it exists
            // only in the mode without crossing-counts tabs.
            tab3Panel = new ThresholdOverviewPanelTab3(thresholdOverviewConfiguration.getColumnVisibilityTab3(),
                    thresholdOverviewConfiguration.getSortingColumnTab3());
            tab3Panel.setDisplayWidth(displayWidth);
            tabbedPane.add(tab1Panel, thresholdOverviewConfiguration.getNameTab1());
            tabbedPane.add(tab2Panel, thresholdOverviewConfiguration.getNameTab2());
            tabbedPane.add(tab3Panel, thresholdOverviewConfiguration.getNameTab3());
            // tab4 is only displayed if it has been configured
            if (thresholdOverviewConfiguration.hasTab4()) {
            	tabbedPane.add(tab4Panel, thresholdOverviewConfiguration.getNameTab4());
            }
        }

        // Extra buttons for the standard command row; the list stays empty in the mode without
        // crossing-counts tabs.
        ArrayList<AbstractButton> list = new ArrayList<AbstractButton>();
        if (hasThresholdCrossingCountsTabs) {
            exportCrossingCountsButton = new JButton();
            // Disabled here and enabled by run only after init and the descriptor panel
            // initialisation have finished.
            exportCrossingCountsButton.setEnabled(false);
            MnemonicUtils.setTextAndMnemonic(exportCrossingCountsButton, Messages.get("ThresholdOverviewDisplayExportButton.Export"));
            exportCrossingCountsButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    exportCrossingCounts();
                }
            });
            list.add(exportCrossingCountsButton);
        }
        toolBar = super.getStandardCommandRow(list);
    }

    /**
     * Initializes the status bar
     */
    private void initStatusBar() {
        statusBar = super.getStandardStatusBar();
        statusBar.addField("                    ", STATUSBAR_FIELD);
    }

    /**
     * Called each time a new tab is selected.  Fills the tables.
     *
     * @param e the change event of the tabbed pane
     */
    private void tabbedPaneStateChange(ChangeEvent e) {
        // The casts assume the event comes from the tabbed pane and that every tab added in init
        // is a JPanel.
        JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
        JPanel tabSelected = (JPanel) tabbedPane.getSelectedComponent();

        if (tabSelected != null) {
            // Tabs 3 and 4 are refilled on each selection, so they show the locations most
            // recently stored from the other tabs.
            if (tabSelected instanceof ThresholdOverviewPanelTab3 || tabSelected instanceof ThresholdOverviewPanelTab4) {
                fillTablesForTab3AndTab4(selectedLocations);
            }
            // if multiple locations are selected, tab4 displays the first selected one
            // show name of the displayed location to the right of selected location set in the forecast descriptor panel
            if (tabSelected instanceof ThresholdOverviewPanelTab4 && selectedLocations.length > 1) {
                String locationId = selectedLocations[0];
                String locationName = regionConfig.getLocations().get(locationId).getName();
                String additionToSelectedLocationSetName = "(details for " + locationName + ")";
                forecastDescriptorPanel.setAdditionToSelectedLocationSetName(additionToSelectedLocationSetName);
            } else {
                // Any other tab, or a single selected location, clears the extra text so it does
                // not stay behind after leaving tab 4.
                forecastDescriptorPanel.setAdditionToSelectedLocationSetName("");
            }
            // Every label is first set plain and then the label at the selected index is made
            // bold, so only the current crossing-counts title is bold.
            if (tabSelected instanceof ThresholdOverviewCrossingCountsTab && crossingCountsPanelTitleLabels != null) {
                for (JLabel label : crossingCountsPanelTitleLabels) {
                    if (label != null) {
                        label.setFont(label.getFont().deriveFont(Font.PLAIN));
                    }
                }
                JLabel label = crossingCountsPanelTitleLabels[tabbedPane.getSelectedIndex()];
                if (label != null) {
                    label.setFont(label.getFont().deriveFont(Font.BOLD));
                }
            }
        }
    }

    /**
     * Implementation of the <code>FewsExplorerPlugin</code> run method. <p>Starts
     * the ThresholdOverview display using the configuration information from
     * the <i>FewsEnvironment</i>.
     */
    public void run(nl.ixvodex.fews.gui.explorer.FewsEnvironment environment, String key) throws Exception {
        // Rejects a null environment before anything is stored or built.
        if (environment == null)
            throw new IllegalArgumentException("Argument 'environment' is null.");
        this.environment = environment;
        // initialize must precede init, since init reads the configuration object that initialize
        // creates.
        initialize(environment, key);
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension d = tk.getScreenSize();
        // The screen width is read before init, which passes it to the tab panels.
        displayWidth = d.getWidth();
        init();
        // The descriptor panel is initialised with the keys of the configured forecast filter map.
        forecastDescriptorPanel.initialize(thresholdOverviewConfiguration.getForecastFilter().keySet());
        if (thresholdOverviewConfiguration.hasThresholdCrossingCountsTabs()) {
            exportCrossingCountsButton.setEnabled(true);
        }
        // The preferred size fills the screen width and leaves 160 pixels of height, e.g. a 1920 x
        // 1080 screen gives 1920 x 920.
        contentPanel.setPreferredSize(new Dimension((int) displayWidth, (int) d.getHeight() - 160));
        // Places the dialog near the top-left corner of the screen before it is shown.
        setLocation(2, 2);
        showDialog();
    }

    /**
     * Initializes all variables the
     * <code>ThresholdOverviewDisplay</code> class needs and creates the
     * <code>ThresholdOverviewConfiguration</code> from the config file.
     */
    private void initialize(nl.ixvodex.fews.gui.explorer.FewsEnvironment environment, String displayKey)
            throws Exception {

        dataStore = environment.getDataStore();
        dateFormat = environment.getDateFormat();
        FewsExplorerSelection selection = this.environment.getSelection();
        regionConfig = environment.getRegionConfig();
        // Display options are obtained from the data store and region config and handed to the
        // configuration constructor.
        TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, environment.getRegionConfig());
        // A file passed in through setConfigFile takes precedence over the default lookup by key
        // and class.
        if (configFile == null) {
            configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, displayKey, this.getClass());
        }
        try {
            // Any failure while building the configuration is rethrown with the config file in the
            // message and the original exception as cause.
            thresholdOverviewConfiguration = new ThresholdOverviewConfiguration(configFile, displayOptions, regionConfig);
        } catch (Exception ex) {
            throw new Exception("Error while unmarshalling config file '" + configFile + "'. Message was: " + ex.getMessage(), ex);
        }
    }

    /**
     * Is called from the explorer after initialize in order to fill the tables.
     * Starts a new run that sorts all data.
     */
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        // Kept so that a later export can name the run and look up its workflow.
        openedTaskRunDescriptor = taskRunDescriptor;
        // Resets colour and text of the status field, so a message from a previous run does not
        // stay visible.
        clearStatusBar();
        FewsExplorerSelection selection = environment.getSelection();
        // The run receives the same configuration object the tabs are filled from afterwards, and
        // it is executed before any fillTable call.
        ThresholdOverviewRun repRun = new ThresholdOverviewRun(thresholdOverviewConfiguration, dataStore, regionConfig, regionConfig.getThresholdGroups(),
                selection.getSystemActivityDescriptor(), taskRunDescriptor);
        try {
            repRun.run();
            // any new tabs should be added and filled here, too
            if (crossingCountsPanels != null) {
                for (ThresholdOverviewCrossingCountsTab panel : crossingCountsPanels) {
                    panel.fillTable(thresholdOverviewConfiguration, thresholdOverviewConfiguration.getInputVariablesAnalyse(), dateFormat,
                            regionConfig.getThresholdGroups(), regionConfig.getThresholdValueSets(), taskRunDescriptor.getTime0());
                }
            }
            if (tab1Panel != null) {
                tab1Panel.fillTable(environment.getSystemTime(), thresholdOverviewConfiguration,
                        regionConfig.getValueAttributeMaps(), thresholdOverviewConfiguration.getInputVariablesAnalyse(), dateFormat,
                        regionConfig.getThresholdGroups());
            }
            if (tab2Panel != null) {
                tab2Panel.fillTable(thresholdOverviewConfiguration, regionConfig.getValueAttributeMaps(),
                        thresholdOverviewConfiguration.getInputVariablesAnalyse(), dateFormat, environment.getSystemTime());
            }
            // tab 3 and tab 4 may have different selections either, so that they are filled when addressed
            JPanel tabSelected = (JPanel) tabbedPane.getSelectedComponent();
            if (tabSelected instanceof ThresholdOverviewPanelTab3 || tabSelected instanceof ThresholdOverviewPanelTab4) {
                fillTablesForTab3AndTab4(selectedLocations);
            }
            // updateUI refreshes the look of the selected tab after its table contents changed.
            tabSelected.updateUI();
            // status information in status bar
            if (tab1Panel != null && (tab1Panel.getTabStatus() != STATUS_OK || repRun.getStatus() != STATUS_OK)) {
                int status = getLeadingStatus(tab1Panel.getTabStatus(), repRun.getStatus());
                setStatusBarText(status);
            }
        } catch (DataStoreException dse) {
            // On a data store failure the error is logged, the status field shows a generic
            // message and tab 4 is cleared when configured; the other tabs keep their contents.
            log.error("Error occurred while computing thresholds %s", dse);
            statusBar.setText("Error occurred while computing thresholds. Please refer to the debug messages in the log-file", STATUSBAR_FIELD);
            if (tab4Panel != null && thresholdOverviewConfiguration.hasTab4()) {
                tab4Panel.clearTable();
            }
        }
    }

    /**
     * sets the name of the locationSet in the informationPanel
     */
    public void setSelectedObjectName(String selectedObjectName) {
        // Locations are stored before the name is forwarded, so a later switch to tab 3 or 4 uses
        // the new selection.
        storeSelectedLocations();
        forecastDescriptorPanel.setSelectedObjectName(selectedObjectName);
    }

    /**
     * Takes the first non-empty selection in this order: crossing-counts tabs by index, then tab
     * 1, then tab 2; e.g. if tab 0 has none and tab 1 has {"X"}, X is used. When all are empty the
     * previous selection is kept.
     */
    private void storeSelectedLocations() {
        String[] selectedLocationIds = null;
        if (crossingCountsPanels != null) {
            selectedLocationIds = crossingCountsPanels[0].getSelectedLocationIds();
            for (int i = 1; i < crossingCountsPanels.length && selectedLocationIds.length < 1; i++) {
                selectedLocationIds = crossingCountsPanels[i].getSelectedLocationIds();
            }
        }
        if (tab1Panel != null && (selectedLocationIds == null || selectedLocationIds.length < 1)) {
            selectedLocationIds = tab1Panel.getSelectedLocationIds();
        }
        if (tab2Panel != null && (selectedLocationIds == null || selectedLocationIds.length < 1)) {
            selectedLocationIds = tab2Panel.getSelectedLocationIds();
        }
        if (selectedLocationIds != null && selectedLocationIds.length > 0){
            selectedLocations = selectedLocationIds;
        }

    }

    /**
     * Called from a tab panel when a tree path has been selected in the treeView.
     * Communicates this tree path to the other tabs, so that the tree path is preserved while
     * switching between the tabs.
     *
     * @param senderPanel from which the tree path has been selected in the tree view
     * @param treePath    the selected path
     */
    public void setSelectedTreePath(JPanel senderPanel, TreePath treePath) {
        // The sender is skipped so a path is not pushed back to the panel it came from; tabs 3 and
        // 4 do not receive tree paths.
        if (tab1Panel != null && senderPanel != tab1Panel) {
            tab1Panel.setSelectedTreePath(treePath);
        }
        if (tab2Panel != null && senderPanel != tab2Panel) {
            tab2Panel.setSelectedTreePath(treePath);
        }
        if (crossingCountsPanels != null) {
            for (ThresholdOverviewCrossingCountsTab panel : crossingCountsPanels) {
                if (senderPanel != panel) {
                    panel.setSelectedTreePath(treePath);
                }
            }
        }
    }

    /**
     * Fills the tableForTab3 and the treeView in tableForTab4 with the data of the given location(s).
     * Uses the first location for tab4.
     * @param locationIds - the ids of the selected locations from tab1 or tab2.
     */
    private void fillTablesForTab3AndTab4(String[] locationIds) {
        // An empty array leaves tabs 3 and 4 unchanged.
        if (locationIds.length > 0) {
            if (tab3Panel != null) {
                tab3Panel.fillTable(locationIds, thresholdOverviewConfiguration, thresholdOverviewConfiguration.getInputVariablesAnalyse(),
                        dateFormat, regionConfig.getThresholdGroups());
            }
            if (tab4Panel != null && thresholdOverviewConfiguration.hasTab4()) {
                // Tab 4 shows only the first location and uses the display input variables,
                // whereas tab 3 takes all locations and the analyse variables.
                tab4Panel.fillTable(locationIds[0], thresholdOverviewConfiguration, thresholdOverviewConfiguration.getInputVariablesDisplay(), dateFormat);
            }
        }
    }

    /**
     * Returns the more critical status of the tab 1 and the current run.
     * Used to output the status to the status bar.
     *
     * @param status1 status of tab1
     * @param status2 status of the run
     * @return the more critical status
     */
    private int getLeadingStatus(int status1, int status2) {
        // Returns the larger value, which by the STATUS_ ordering is the more severe status; equal
        // values return status1.
        int leadingStatus = status1;
        if (status2 > status1) {
            leadingStatus = status2;
        }
        return leadingStatus;
    }

    /**
     * Clear the information in the statusBar.
     */
    private void clearStatusBar() {
        // The default foreground is restored because setStatusBarText may have left an error
        // colour.
        statusBar.setForeground(PredefinedColor.STATUS_BAR_FOREGROUND.getColor(),
                STATUSBAR_FIELD);
        statusBar.setText("", STATUSBAR_FIELD);
    }

    /**
     * Sets the color and text in the statusBar.
     *
     * @param status - status of tab1 or the run
     */
    private void setStatusBarText(int status) {
        final Color statusForeground;
        final String statusText;
        // WARNING and OK share the OK foreground colour; only ERROR and values outside 0 to 2 use
        // the error colour.
        switch (status) {
            case STATUS_ERROR:
                statusForeground = PredefinedColor.ERROR_MESSAGE_FOREGROUND.getColor();
                statusText = "Errors";
                break;
            case STATUS_WARNING:
                statusForeground = PredefinedColor.STATUS_BAR_OK_FOREGROUND.getColor();
                statusText = "Warnings";
                break;
            case STATUS_OK:
                statusForeground = PredefinedColor.STATUS_BAR_OK_FOREGROUND.getColor();
                statusText = "OK";
                break;
            default:
                statusForeground = PredefinedColor.ERROR_MESSAGE_FOREGROUND.getColor();
                statusText = "<unknown msg level>";
                break;
        }
        statusBar.setForeground(statusForeground, STATUSBAR_FIELD);
        // Example: status 2 gives "There are some Errors detected.  Please refer to the messages
        // in the log-file" in the error colour.
        statusBar.setText("There are some " + statusText + " detected.  Please refer to the messages in the log-file",
                STATUSBAR_FIELD);
    }

    private void exportCrossingCounts() {
        // Export only makes sense when crossing-counts tabs, and thus crossingCountsPanels, exist.
        if (!thresholdOverviewConfiguration.hasThresholdCrossingCountsTabs()) {
            return;
        }
        // The file chooser is limited to CSV files; a null result is treated as a cancelled
        // export.
        File file = ThresholdSkillScoreUtil.chooseFile(this, true,
                Messages.get("ThresholdOverviewDisplayChooseFile.ExportThresholdCrossingCounts"), "csv",
                "CSV files");
        if (file == null) {
            return;
        }
        // Only an existing file triggers the overwrite question.
        if (file.exists()) {
            int choice = JOptionPane.showConfirmDialog(this,
                    Messages.get("ThresholdOverviewDisplayChooseFile.AskOverwrite"),
                    Messages.get("ThresholdOverviewDisplayChooseFile.ExportThresholdCrossingCounts"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            // Any answer other than Yes (option value 0), including closing the dialog, cancels
            // the export.
            if (choice != 0) {
                return;
            }
        }
        // The workflow is looked up by the opened run's workflow id; without an opened run both
        // descriptors stay null and are written as such.
        WorkflowDescriptor workflowDescriptor = openedTaskRunDescriptor == null ? null : environment.getRegionConfig().getWorkflowDescriptors().get(openedTaskRunDescriptor.getTaskDescriptor().getWorkflowId());
        // An opened run whose workflow is not found in the region config stops the export without
        // a message.
        if (openedTaskRunDescriptor != null && workflowDescriptor == null) {
            return;
        }
        // Declared outside the try so the finally block can close a writer whose write failed.
        ThresholdOverviewCrossingCountsFileWriter writer = null;
        try {
            writer = new ThresholdOverviewCrossingCountsFileWriter(file, dateFormat, crossingCountsPanels, openedTaskRunDescriptor, workflowDescriptor);
            writer.write();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(
                    ThresholdOverviewDisplay.this,
                    Messages.get("ThresholdOverviewDisplayWarning.CannotWriteFile") + " " + file.getAbsolutePath(),
                    Messages.get("ThresholdOverviewDisplayWarningTitle.CannotExportThresholdCrossingCounts"),
                    JOptionPane.WARNING_MESSAGE);
        } finally {
            // The writer is closed in any case; a failure while closing shows the same warning
            // separately.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(
                            ThresholdOverviewDisplay.this,
                            Messages.get("ThresholdOverviewDisplayWarning.CannotWriteFile") + " " + file.getAbsolutePath(),
                            Messages.get("ThresholdOverviewDisplayWarningTitle.CannotExportThresholdCrossingCounts"),
                            JOptionPane.WARNING_MESSAGE);
                }
            }
        }
    }

    @Override
    public void setConfigFile(ConfigFile configFile) {
        this.configFile = configFile;
    }

}
