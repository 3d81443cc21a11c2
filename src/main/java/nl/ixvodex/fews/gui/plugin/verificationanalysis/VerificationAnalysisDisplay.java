/*
 * Builds an explorer plug-in panel with one tab per configured verification-analysis data table
 * and a final tab listing flood periods for the selected topology segment. runConfigured reads the
 * display XML, turns each data-tab entry into a tab configuration, builds the GUI, then starts a
 * 100 ms Swing timer and a background loader thread. A segment change pushes that segment's
 * locations to every data tab, marks the flood-period data dirty and interrupts the loader. The
 * loader queries the data store and raises a GUI flag that the timer consumes on the event thread
 * to refill the table. The Apply button sends the chosen start and end time to every data tab, and
 * dispose stops the timer and the loader.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import nl.ixvodex.fews.castor.ConnectedTimeSeriesComplexType;
import nl.ixvodex.fews.castor.SelectionFilterComplexType;
import nl.ixvodex.fews.castor.VADColumnChoice;
import nl.ixvodex.fews.castor.VADLocationColumnComplexType;
import nl.ixvodex.fews.castor.ValuePropertyColumnComplexType;
import nl.ixvodex.fews.castor.ValuePropertyCountColumnComplexType;
import nl.ixvodex.fews.castor.ValuePropertyMaxColumnComplexType;
import nl.ixvodex.fews.castor.VerificationAnalysisDataTabComplexType;
import nl.ixvodex.fews.castor.VerificationAnalysisDisplayComplexType;
import nl.ixvodex.fews.castor.types.PropertyTypeEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab.FloodLocationDataTabSplitPane;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab.FloodLocationValuePropertyCountColumn;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab.FloodLocationValuePropertyMaxColumn;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab.VerificationAnalysisDisplayDataColumn;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodperiod.FloodPeriodDetailsPanel;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodperiod.FloodPeriodNewPanel;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodperiod.FloodPeriodTablePanel;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.utils.FloodPeriodSegmentUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.FloodPeriod;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PropertyType;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.swing.JOptionPanePlus;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static javax.swing.SpringLayout.EAST;
import static javax.swing.SpringLayout.NORTH;
import static javax.swing.SpringLayout.SOUTH;
import static javax.swing.SpringLayout.WEST;
import static nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab.VerificationAnalysisDisplayDataColumn.ColumnType.FORECAST_LOWER_VALUE;
import static nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab.VerificationAnalysisDisplayDataColumn.ColumnType.FORECAST_PREDICTION_TIME;
import static nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab.VerificationAnalysisDisplayDataColumn.ColumnType.FORECAST_TIME;
import static nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab.VerificationAnalysisDisplayDataColumn.ColumnType.FORECAST_UPPER_VALUE;
import static nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab.VerificationAnalysisDisplayDataColumn.ColumnType.FORECAST_VALUE;
import static nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab.VerificationAnalysisDisplayDataColumn.ColumnType.LOCATION_ID;
import static nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab.VerificationAnalysisDisplayDataColumn.ColumnType.LOCATION_NAME;
import static nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab.VerificationAnalysisDisplayDataColumn.ColumnType.VALUE_PROPERTY;

/**
 * The panel is itself the plug-in: the explorer hands it a config file, the current segment and
 * the time zone through the implemented interfaces, and calls run once to build everything.
 */
public class VerificationAnalysisDisplay extends JPanel
    implements FewsExplorerPlugin, TitleProvider, SegmentSelectionConsumer, ConfigFileConsumer, TimeZoneConsumer {
    /**
     * Shared empty result, so the flood-period table is always given an array and never null,
     * including before the first load and for segments that match nothing.
     */
    private static final FloodPeriod[] EMPTY_FLOOD_PERIODS_ARRAY = new FloodPeriod[0];
    /**
     * Resource bundle for this package; supplies the button labels, the flood-period tab title and
     * its mnemonic, and error texts.
     */
    private static final nl.ixvodex.fews.util.language.Messages MESSAGES = nl.ixvodex.fews.util.language.Messages.initLanguage(VerificationAnalysisDisplay.class.getPackage().getName(), "messages");

    /**
     * Read by the loader thread and written by dispose on another thread, hence volatile; it goes
     * from true to false once and is never set back.
     */
    private volatile boolean alive = true;
    /**
     * Either set by the explorer through setConfigFile before run, or resolved from the run
     * argument in runConfigured.
     */
    private ConfigFile displayConfigFile = null;
    private FewsEnvironment environment;
    private RegionConfig regionConfig;
    private static final Logger log = LogManager.getLogger();

    private FastDateFormat dateFormat;
    private final JPanel contentPanel = new JPanel();
    private final JTabbedPane tabbedPane = new JTabbedPane();
    /**
     * Default view period of the 30 days up to system time; runConfigured replaces it with the
     * configured view period before the date choosers read it.
     */
    private RelativePeriod relativePeriod = RelativePeriod.create(-30 * 86400000L, 0L);
    /**
     * Created in initPeriodPanel; initGui reads both choosers for each tab's first period, and
     * updatePeriod reads them on Apply.
     */
    private JDateChooser endTimeChooser;
    private JDateChooser startTimeChooser;

    /**
     * One entry per configured data tab, in configuration order; filled by configureDataTabs and
     * read by initGui.
     */
    private VerificationAnalysisDataTabConfiguration[] dataTabConfigs;
    /**
     * Panes in the same order as the tabs; empty until initGui fills it, so a setSegment or
     * setTimeZone call made earlier does nothing to the data tabs.
     */
    private ArrayList<FloodLocationDataTabSplitPane> floodLocationDataTabSplitPanes = new ArrayList<>();

    /**
     * Null until a segment is selected (there is no SegmentNode.NONE).
     */
    private SegmentNode selectedSegmentNode = null;
    /**
     * Taken from the environment in runConfigured; the loader thread reads flood periods from it.
     */
    private DataStore dataStore = null;

    //Flags
    private final AtomicBoolean floodPeriodsGuiDirty = new AtomicBoolean(false);
    /**
     * Set after a new flood period is saved and consumed by the loader's wait loop;
     * segmentDataDirty below does the same for segment changes, and floodPeriodsGuiDirty asks the
     * timer to refill the table. Each flag is cleared with getAndSet, so one request is handled
     * once however many times it was set.
     */
    private final AtomicBoolean floodPeriodsDataDirty = new AtomicBoolean(false);
    private final AtomicBoolean segmentDataDirty = new AtomicBoolean(false);

    /**
     * Written by the loader and read by the timer on the event thread; each load assigns a new
     * array, and the array is never changed in place.
     */
    private FloodPeriod[] floodPeriods = EMPTY_FLOOD_PERIODS_ARRAY;

    /**
     * Created in initFloodPeriodMainTableDisplay; updateDisplay needs it, which is why the timer
     * is only started after initGui.
     */
    private FloodPeriodTablePanel floodPeriodTablePanelMain = null;
    private final JButton createFloodPeriodButton = new JButton(MESSAGES.getString("CreateFloodPeriodButton.Name"));
    private final JButton editFloodPeriodButton = new JButton(MESSAGES.getString("EditFloodPeriodButton.Name"));
    private final JButton saveFloodPeriodButton = new JButton(MESSAGES.getString("SaveFloodPeriodButton.Name"));
    /**
     * Topology node ids from the configuration whose segments list every flood period, whether or
     * not they have area ids.
     */
    private final Set<String> allFloodPeriodsNodeIds = new HashSet<>();
    /**
     * Created in initGui with this display as its owner; save and edit delegate to it, and dispose
     * checks it for null because initGui may not have run.
     */
    private FloodPeriodDetailsPanel floodPeriodDetailsDisplay = null;

    /**
     * Fixed preferred size shared by the create, edit and save buttons.
     */
    private static final Dimension BUTTON_SIZE = new Dimension(200, 25);

    /**
     * Asks for a table refresh without a reload: the timer picks it up on its next tick, at most
     * about 100 ms later, once the panel is showing.
     */
    public void setFloodPeriodsGuiDirty() {
        this.floodPeriodsGuiDirty.set(true);
    }

    /**
     * Runs on the background thread. The result is always reset to empty first, so a segment
     * without area ids that does not show all periods shows no flood periods rather than those of
     * the previous segment.
     */
    private void loadFloodPeriods() {
        // Before any segment is chosen nothing is loaded and the create button keeps its state.
        if (selectedSegmentNode != null) {
            final String[] segmentAreaIds = FloodPeriodSegmentUtils.getSegmentAreaIds(selectedSegmentNode);
            floodPeriods = EMPTY_FLOOD_PERIODS_ARRAY;
            // Loads when the segment has area ids or its node is in the show-all set. For example,
            // area ids {A, B} on a node not in the set give the periods of those two areas, while
            // no area ids and a node outside the set leave the result empty.
            if (segmentAreaIds != null && segmentAreaIds.length > 0 || allFloodPeriodsNodeIds.contains(selectedSegmentNode.getNode().getId())) {
                // The show-all set wins even when the segment also has area ids.
                if (allFloodPeriodsNodeIds.contains(selectedSegmentNode.getNode().getId())) {
                    // no area ids: all periods
                    floodPeriods = dataStore.getRuns().getFloodPeriods().getAll(Predicate.ALL, Period.ANY_TIME);
                } else {
                    floodPeriods = dataStore.getRuns().getFloodPeriods().
                            getAll(Predicate.ALL, Period.ANY_TIME, segmentAreaIds);
                }
            }
            // Creation needs exactly one area id, because createFloodPeriod gives that single id
            // to the new-period dialog; with two ids, or none, the button is disabled. The change
            // goes through invokeLater because this runs on the loader thread.
            if (segmentAreaIds != null && segmentAreaIds.length == 1) {

                SwingUtilities.invokeLater(() -> this.createFloodPeriodButton.setEnabled(true));
            } else {
                SwingUtilities.invokeLater(() -> this.createFloodPeriodButton.setEnabled(false));
            }
        }
    }

    /**
     * Delegates to the details panel, which holds the period being edited.
     */
    private void saveFloodPeriod() {
        floodPeriodDetailsDisplay.saveFloodPeriod();
    }

    /**
     * Builds the flood-period tab: the single-selection table with the create, edit and save
     * buttons on top, and the given selection panel below. The table panel receives the selection
     * panel. The cast at the bottom requires that panel to be a JPanel. Called once from initGui;
     * calling it again would add second listeners to the shared buttons.
     */
    private JSplitPane initFloodPeriodMainTableDisplay(final FloodPeriodSelection floodPeriodSelectionPanel) {
        final JPanel floodPeriodMainTablePanel = new JPanel(new BorderLayout());
        this.createFloodPeriodButton.setPreferredSize(BUTTON_SIZE);
        this.createFloodPeriodButton.addActionListener(event -> createFloodPeriod());

        this.editFloodPeriodButton.setPreferredSize(BUTTON_SIZE);
        this.editFloodPeriodButton.addActionListener(event -> editFloodPeriod());

        final JPanel floodPeriodButtonPanel = new JPanel(new BorderLayout());
        final JPanel inlineButtonsPanel = new JPanel();

        this.saveFloodPeriodButton.setPreferredSize(BUTTON_SIZE);
        this.saveFloodPeriodButton.addActionListener(event -> saveFloodPeriod());

        this.saveFloodPeriodButton.setText(MESSAGES.getString("SaveFloodPeriodButton.Name"));

        // construct button panel
        inlineButtonsPanel.add(this.createFloodPeriodButton);
        inlineButtonsPanel.add(this.editFloodPeriodButton);
        inlineButtonsPanel.add(this.saveFloodPeriodButton);
        floodPeriodButtonPanel.add(inlineButtonsPanel, BorderLayout.EAST);

        //main table Panel
        final FloodPeriodTableConfiguration mainTableConfig = new FloodPeriodTableConfiguration();
        mainTableConfig.setListSelectionModel(ListSelectionModel.SINGLE_SELECTION);
        // The configured format, which runConfigured creates before initGui calls this.
        mainTableConfig.setDateFormat(dateFormat);
        floodPeriodTablePanelMain = new FloodPeriodTablePanel(environment, floodPeriodSelectionPanel, mainTableConfig);

        // construct panel
        floodPeriodMainTablePanel.add(floodPeriodTablePanelMain, BorderLayout.CENTER);
        floodPeriodMainTablePanel.add(floodPeriodButtonPanel, BorderLayout.SOUTH);

        // create split pane for table and selection panel
        final JSplitPane splitPaneForModes = new JSplitPane();
        splitPaneForModes.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPaneForModes.setBorder(null);
        splitPaneForModes.setOneTouchExpandable(true);
        splitPaneForModes.setDividerSize(10);
        splitPaneForModes.add(floodPeriodMainTablePanel, JSplitPane.TOP);
        splitPaneForModes.add((JPanel) floodPeriodSelectionPanel, JSplitPane.BOTTOM);
        // Half of any extra space goes to each side when the split pane grows.
        splitPaneForModes.setResizeWeight(0.5);

        // must be after makeVisible
        SwingUtilities.invokeLater(() -> splitPaneForModes.setDividerLocation(0.5));

        return splitPaneForModes;

    }

    /**
     * Switches the details panel to edit mode and redraws it; create stays disabled until the next
     * load finds a segment with exactly one area id.
     */
    private void editFloodPeriod() {
        this.floodPeriodDetailsDisplay.setEditMode(true);
        this.floodPeriodDetailsDisplay.updateDisplay();
        this.createFloodPeriodButton.setEnabled(false);
    }

    /**
     * Checks the single-area rule again before opening the dialog, so a stale enabled button
     * cannot start a period without one clear area.
     */
    private void createFloodPeriod() {
        final String[] segmentAreaIds = FloodPeriodSegmentUtils.getSegmentAreaIds(selectedSegmentNode);
        if (segmentAreaIds != null && segmentAreaIds.length == 1) {
            final FloodPeriodNewPanel newFloodPeriodPanel = new FloodPeriodNewPanel(WindowUtils.findTopWindow(), environment.getDateFormat(), segmentAreaIds[0], environment);
            newFloodPeriodPanel.setVisible(true);
            // The option is read as soon as setVisible returns, so this relies on the dialog
            // blocking until it is closed; any choice other than OK leaves everything unchanged.
            if (newFloodPeriodPanel.getOption() == JOptionPane.OK_OPTION) {
                try {
                    newFloodPeriodPanel.saveNewPeriod();
                    // Marks data dirty and wakes the loader (it sleeps until interrupted), so the
                    // new period is listed. A failed save is logged and reported; the flag is not set.
                    floodPeriodsDataDirty.set(true);
                    updateDataThread.interrupt();
                } catch (Exception e) {
                    log.error("Error saving new flood period", e);
                    JOptionPanePlus.showMessageDialog(WindowUtils.getContainingWindow(WindowUtils.findTopWindow()),
                            MESSAGES.getString("Error.Could.not.save.FloodPeriod"));
                }
            }
        }
    }

    /**
     * Each pane is built and started with run before it is added to a tab; any exception passes
     * out through initGui and runConfigured.
     */
    private FloodLocationDataTabSplitPane initDataTabTableDisplay(VerificationAnalysisDataTabConfiguration dataTabConfig)
        throws Exception {
        FloodLocationDataTabSplitPane tabSplitPane = new FloodLocationDataTabSplitPane(environment, dataTabConfig);
        tabSplitPane.run();
        return tabSplitPane;
    }

    private void initGui() throws Exception {
        setLayout(new BorderLayout());
        add(contentPanel, BorderLayout.CENTER);

        CardLayout cardLayout = new CardLayout();
        cardLayout.setHgap(10);
        cardLayout.setVgap(10);
        contentPanel.setLayout(cardLayout);
        contentPanel.setLayout(new BorderLayout());
        contentPanel.setPreferredSize(new Dimension(900, 500));
        contentPanel.add(tabbedPane, BorderLayout.CENTER);

        // The period panel is built before the data tabs because it creates the two date choosers
        // that the loop below reads.
        add(initPeriodPanel(), BorderLayout.NORTH);

        floodLocationDataTabSplitPanes = new ArrayList<>();

        for (VerificationAnalysisDataTabConfiguration tabConfig : dataTabConfigs) {
            FloodLocationDataTabSplitPane floodLocationDataTabSplitPane = initDataTabTableDisplay(tabConfig);
            // Every tab starts with the period shown in the choosers, that is, the view period
            // resolved at system time.
            floodLocationDataTabSplitPane.setPeriod(
                Period.create(startTimeChooser.getDate().getTime(), endTimeChooser.getDate().getTime()));
            floodLocationDataTabSplitPanes.add(floodLocationDataTabSplitPane);
            // Tabs follow the configuration order, so the tab index equals the configuration
            // index.
            tabbedPane.addTab(tabConfig.getName(), floodLocationDataTabSplitPane);
        }

        // The flood periods tab follows the data tabs.
        this.floodPeriodDetailsDisplay = new FloodPeriodDetailsPanel(environment, this);
        final JSplitPane floodPeriodPane = initFloodPeriodMainTableDisplay(this.floodPeriodDetailsDisplay);
        // The flood-period tab's index is the number of data tabs; with two data tabs it is 2.
        int tabIdx = tabbedPane.getTabCount();
        tabbedPane.add(floodPeriodPane, MESSAGES.getString("VerificationAnalysisDisplay.FloodPeriod"));
        tabbedPane.setMnemonicAt(tabIdx, MESSAGES.getMnemonic("VerificationAnalysisDisplay.FloodPeriod"));
        tabbedPane.setToolTipTextAt(tabIdx, MESSAGES.getString("VerificationAnalysisDisplay.FloodPeriod"));
    }

    /**
     * Lays the period controls out in one row with SpringLayout: each component sits 5 px east of
     * the one before, tops sit 10 px below the panel top and the button 8 px.
     */
    private JPanel initPeriodPanel() {
        JPanel periodPanel = new JPanel();

        initStartTimeChooser(environment);
        JLabel endTimeLabel = new JLabel("  End Time:");
        initEndTimeChooser(environment);

        AbstractAction timeSelectionAction = new AbstractAction("Apply") {
            @Override
            public void actionPerformed(ActionEvent e) {
                updatePeriod();
            }
        };
        JButton buttonApply = new JButton(timeSelectionAction);

        SpringLayout springLayout = new SpringLayout();
        periodPanel.setLayout(springLayout);

        JLabel startTimeLabel = new JLabel("Start Time:");
        springLayout.putConstraint(WEST, startTimeLabel, 5, WEST, periodPanel);
        springLayout.putConstraint(NORTH, startTimeLabel, 10, NORTH, periodPanel);
        // Ties the panel's bottom to 10 px below the start label, which gives the panel the height
        // it shows with in the north area.
        springLayout.putConstraint(SOUTH, periodPanel, 10, SOUTH, startTimeLabel);
        periodPanel.add(startTimeLabel);

        springLayout.putConstraint(WEST, startTimeChooser, 5, EAST, startTimeLabel);
        springLayout.putConstraint(NORTH, startTimeChooser, 10, NORTH, periodPanel);
        periodPanel.add(startTimeChooser);

        springLayout.putConstraint(WEST, endTimeLabel, 5, EAST, startTimeChooser);
        springLayout.putConstraint(NORTH, endTimeLabel, 10, NORTH, periodPanel);
        periodPanel.add(endTimeLabel);

        springLayout.putConstraint(WEST, endTimeChooser, 5, EAST, endTimeLabel);
        springLayout.putConstraint(NORTH, endTimeChooser, 10, NORTH, periodPanel);
        periodPanel.add(endTimeChooser);

        springLayout.putConstraint(WEST, buttonApply, 5, EAST, endTimeChooser);
        springLayout.putConstraint(NORTH, buttonApply, 8, NORTH, periodPanel);
        periodPanel.add(buttonApply);

        return periodPanel;
    }

    /**
     * Equal start and end times are accepted; a start after the end shows a message and leaves
     * every tab's period as it was. All tabs receive the same Period.
     */
    private void updatePeriod() {
        long startTime = startTimeChooser.getDate().getTime();
        long endTime = endTimeChooser.getDate().getTime();
        if (startTime <= endTime) {
            Period period = Period.create(startTime, endTime);
            CollectionUtils.forEach(floodLocationDataTabSplitPanes, (Consumer<FloodLocationDataTabSplitPane, RuntimeException>) p -> p.setPeriod(period));
        }
        else {
            JOptionPane.showMessageDialog(this, "Start time should not be after end time");
        }
    }

    /**
     * The chooser's text uses the environment's date pattern, so that format must be a
     * SimpleDateFormat or the cast throws; the spinner steps by one minute. The first date is the
     * view period's end resolved at system time, and the width is fixed at 250 px with the default
     * height.
     */
    private void initEndTimeChooser(FewsEnvironment environment) {
        FewsSpinnerDateEditor timeEditor = new FewsSpinnerDateEditor(
            new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.MINUTE), environment.getDateFormat());
        endTimeChooser = new JDateChooser(null, null, ((SimpleDateFormat) environment.getDateFormat()).toPattern(), timeEditor);
        endTimeChooser.setDateFormatString(((SimpleDateFormat) environment.getDateFormat()).toPattern());
        long time = relativePeriod.getEndTime(environment.getSystemTime());
        endTimeChooser.setDate(new Date(time));
        Dimension preferredSize = endTimeChooser.getPreferredSize();
        endTimeChooser.setPreferredSize(new Dimension(250, (int) preferredSize.getHeight()));
    }

    /**
     * Same as the end chooser, except that the first date is the view period's start resolved at
     * system time.
     */
    private void initStartTimeChooser(FewsEnvironment environment) {
        FewsSpinnerDateEditor timeEditor = new FewsSpinnerDateEditor(
            new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.MINUTE), environment.getDateFormat());
        startTimeChooser = new JDateChooser(null, null, ((SimpleDateFormat) environment.getDateFormat()).toPattern(), timeEditor);
        startTimeChooser.setDateFormatString(((SimpleDateFormat) environment.getDateFormat()).toPattern());
        long time = relativePeriod.getStartTime(environment.getSystemTime());
        startTimeChooser.setDate(new Date(time));
        Dimension preferredSize = startTimeChooser.getPreferredSize();
        startTimeChooser.setPreferredSize(new Dimension(250, (int) preferredSize.getHeight()));
    }

    @Override
    public void run(FewsEnvironment environment, String s) {
        // The plug-in interface's run throws no checked exception; the launcher logs what this throws.
        ExceptionUtils.uncheck(() -> runConfigured(environment, s));
    }

    /**
     * The order is needed: the view period and dateFormat must exist before configureDataTabs,
     * which puts dateFormat into each tab configuration, and before initGui, which reads them. The
     * GUI must exist before the timer starts. The loader starts before the first setSegment
     * because interrupting a thread that has not started has no effect, and without that wake it
     * would sleep with the segment flag set.
     */
    private void runConfigured(FewsEnvironment environment, String s) throws Exception {
        Arguments.require.notNull(environment);
        // The explorer sets no config file: the display instance named by the argument gives it.
        if (displayConfigFile == null) displayConfigFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, s, getClass());
        // Reached when neither setConfigFile nor the lookup gave a file.
        if (displayConfigFile == null)
            throw new IllegalStateException(
                "DisplayConfigFile 'verificationAnalysisDisplay.xml' not set.  Configure in Explorer.xml : <displayConfigFileName>VerificationAnalysisDisplay.xml</displayConfigFileName>");
        this.environment = environment;
        this.regionConfig = environment.getRegionConfig();
        dataStore = environment.getDataStore();
        VerificationAnalysisDisplayComplexType castorDisplay = displayConfigFile.unmarshal(VerificationAnalysisDisplayComplexType.class);
        relativePeriod =
            CastorUtils.createRelativePeriodFromCastor(castorDisplay.getViewPeriod(), "viewPeriod", displayConfigFile);
        // Formats the configured pattern in the environment's time zone with US locale;
        // setTimeZone later changes its zone.
        dateFormat = FastDateFormat.getInstance(castorDisplay.getDateTimeFormat(), environment.getTimeZone(), Locale.US, null);
        configureDataTabs(castorDisplay);
        // Collects every configured show-all node id; duplicates fold into the set.
        if (castorDisplay.getShowAllFloodPeriodsTopologyNodeId() != null) {
            for (int i = 0; i < castorDisplay.getShowAllFloodPeriodsTopologyNodeIdCount(); i++) {
                allFloodPeriodsNodeIds.add(castorDisplay.getShowAllFloodPeriodsTopologyNodeId(i));
            }
        }
        initGui();

        updateUiTimer.start();

        // One step below normal priority, so loading runs below the event thread.
        updateDataThread.setPriority(Thread.NORM_PRIORITY - 1);
        updateDataThread.start();

        SegmentSelection segmentSelection = environment.getSegmentSelection();
        // Without a segment selection no initial load happens; the loader waits for the first
        // setSegment.
        if (segmentSelection == null) {
            return;
        }
        SegmentNode selectedSegment = segmentSelection.getSelectedSegment();
        if (selectedSegment != null) {
            setSegment(selectedSegment);
        }
    }

    /**
     * For each configured tab in order: resolves selection filters, parses the primary time-series
     * set, and when a connected series is configured also its set, matching attribute and its own
     * columns; otherwise those three stay null. It then builds the main columns, the count and max
     * columns and the plot sets, and stores the combined configuration at the same index.
     */
    private void configureDataTabs(VerificationAnalysisDisplayComplexType castorDisplay) throws Exception {
        AttributeDefs attributeDefs = regionConfig.getAttributeDefs();
        int count = castorDisplay.getShowDataTabCount();
        dataTabConfigs = new VerificationAnalysisDataTabConfiguration[count];
        for (int i = 0; i < count; i++) {
            VerificationAnalysisDataTabComplexType castorDataTab = castorDisplay.getShowDataTab(i);
            String dataTabName = castorDataTab.getName();
            FilterSelection[] filterSelection = getFilterSelection(attributeDefs, castorDataTab, dataTabName);
            TimeSeriesSet primaryTimeSeriesSet = TimeSeriesSet.createFromCastor(castorDataTab.getTimeSeriesSet(),
                regionConfig, TimeZone.getDefault(), displayConfigFile);
            ConnectedTimeSeriesComplexType castorConnectedTimeSeries = castorDataTab.getConnectedTimeSeries();
            TimeSeriesSet connectedTimeSeriesSet = null;
            String matchingAttributeId = null;

            Clasz<VerificationAnalysisDisplayDataColumn> clasz =
                Clasz.get(VerificationAnalysisDisplayDataColumn.class);
            ArrayBuilder<VerificationAnalysisDisplayDataColumn> connectedColumnsBuilder = clasz.newArrayBuilder();
            VerificationAnalysisDisplayDataColumn[] connectedColumns = null;

            if (castorConnectedTimeSeries != null) {
                connectedTimeSeriesSet = TimeSeriesSet.createFromCastor(
                    castorConnectedTimeSeries.getConnectedTimeSeriesSet(), regionConfig, TimeZone.getDefault(),
                    displayConfigFile);
                matchingAttributeId = castorConnectedTimeSeries.getMatchingAttributeId();
                addColumnsToBuilder(connectedColumnsBuilder, castorConnectedTimeSeries.getVADColumnChoice());
                connectedColumns = connectedColumnsBuilder.build();
            }

            ArrayBuilder<VerificationAnalysisDisplayDataColumn> columnsBuilder = clasz.newArrayBuilder();
            addColumnsToBuilder(columnsBuilder, castorDataTab.getVADColumnChoice());
            VerificationAnalysisDisplayDataColumn[] columns = columnsBuilder.build();

            FloodLocationValuePropertyCountColumn[]
                valuePropertyCountColumns = getCountColumns(castorDataTab);
            FloodLocationValuePropertyMaxColumn[]
                valuePropertyMaxColumns = getMaxColumns(castorDataTab);
            TimeSeriesSets plotTimeSeriesSets = TimeSeriesSet.createFromCastor(
                castorDataTab.getPlotTimeSeriesSet(), regionConfig, TimeZone.getDefault());
            dataTabConfigs[i] = new VerificationAnalysisDataTabConfiguration(dataTabName, filterSelection,
                primaryTimeSeriesSet, connectedTimeSeriesSet, matchingAttributeId, columns,
                valuePropertyCountColumns, valuePropertyMaxColumns, connectedColumns, dateFormat, plotTimeSeriesSets);
        }
    }

    /**
     * Each choice sets one column kind. The first non-null is taken in a fixed order: location id,
     * location name, forecast time, forecast value, upper value, lower value, prediction time.
     * Anything else is read as a value-property column, so a choice must hold one when none of the
     * others is set. Columns keep configuration order; the fixed kinds carry no property id, no
     * enumeration and no property type, and are never editable.
     */
    private static void addColumnsToBuilder(ArrayBuilder<VerificationAnalysisDisplayDataColumn> builder,
        VADColumnChoice[] choices) {
        for (VADColumnChoice columnChoice : choices) {
            VADLocationColumnComplexType castorLocationIdColumn = columnChoice.getLocationIdColumn();
            if (castorLocationIdColumn != null) {
                builder.add(new VerificationAnalysisDisplayDataColumn(LOCATION_ID,
                    null, null,
                    castorLocationIdColumn.getName(),
                    castorLocationIdColumn.getWidth(),
                    false, null
                ));
            }
            else {
                VADLocationColumnComplexType castorLocationNameColumn =
                    columnChoice.getLocationNameColumn();
                if (castorLocationNameColumn != null) {
                    builder.add(new VerificationAnalysisDisplayDataColumn(LOCATION_NAME,
                        null, null,
                        castorLocationNameColumn.getName(),
                        castorLocationNameColumn.getWidth(),
                        false, null
                    ));
                }
                else {
                    VADLocationColumnComplexType castorForecastTimeColumn =
                        columnChoice.getForecastTimeColumn();
                    if (castorForecastTimeColumn != null) {
                        builder.add(new VerificationAnalysisDisplayDataColumn(FORECAST_TIME,
                            null, null,
                            castorForecastTimeColumn.getName(),
                            castorForecastTimeColumn.getWidth(),
                            false, null
                        ));
                    }
                    else {
                        VADLocationColumnComplexType castorForecastValueColumn =
                            columnChoice.getForecastValueColumn();
                        if (castorForecastValueColumn != null) {
                            builder.add(new VerificationAnalysisDisplayDataColumn(FORECAST_VALUE,
                                null, null,
                                castorForecastValueColumn.getName(),
                                castorForecastValueColumn.getWidth(),
                                false, null
                            ));
                        }
                        else {
                            VADLocationColumnComplexType castorForecastUpperValueColumn =
                                columnChoice.getForecastUpperValueColumn();
                            if (castorForecastUpperValueColumn != null) {
                                builder.add(new VerificationAnalysisDisplayDataColumn(FORECAST_UPPER_VALUE,
                                    null, null,
                                    castorForecastUpperValueColumn.getName(),
                                    castorForecastUpperValueColumn.getWidth(),
                                    false, null
                                ));
                            }
                            else {
                                VADLocationColumnComplexType castorForecastLowerValueColumn =
                                    columnChoice.getForecastLowerValueColumn();
                                if (castorForecastLowerValueColumn != null) {
                                    builder.add(new VerificationAnalysisDisplayDataColumn(FORECAST_LOWER_VALUE,
                                        null, null,
                                        castorForecastLowerValueColumn.getName(),
                                        castorForecastLowerValueColumn.getWidth(),
                                        false, null
                                    ));
                                }
                                else {
                                    VADLocationColumnComplexType castorForecastPredictionTimeColumn =
                                        columnChoice.getForecastPredictionTimeColumn();
                                    if (castorForecastPredictionTimeColumn != null) {
                                        builder.add(new VerificationAnalysisDisplayDataColumn(FORECAST_PREDICTION_TIME,
                                            null, null,
                                            castorForecastPredictionTimeColumn.getName(),
                                            castorForecastPredictionTimeColumn.getWidth(),
                                            false, null
                                        ));
                                    }
                                    else {
                                        ValuePropertyColumnComplexType castorValuePropertyColumn =
                                            columnChoice.getValuePropertyColumn();
                                        builder.add(createValuePropertyColumn(castorValuePropertyColumn));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * One count column per configured entry, in configuration order, built from its id, value and
     * name; an empty array when none are configured.
     */
    private static FloodLocationValuePropertyCountColumn[] getCountColumns(
        VerificationAnalysisDataTabComplexType castorDataTab) {
        int length = castorDataTab.getLocationValuePropertyCountColumnCount();
        FloodLocationValuePropertyCountColumn[] countColumns = new FloodLocationValuePropertyCountColumn[length];
        for (int i = 0; i < length; i++) {
            ValuePropertyCountColumnComplexType castorPropertyColumn =
                castorDataTab.getLocationValuePropertyCountColumn(i);
            countColumns[i] = new FloodLocationValuePropertyCountColumn(
                castorPropertyColumn.getId(), castorPropertyColumn.getValue(), castorPropertyColumn.getName());
        }
        return countColumns;
    }

    /**
     * One max column per configured entry, in configuration order, built like the count columns;
     * an empty array when none are configured.
     */
    private static FloodLocationValuePropertyMaxColumn[] getMaxColumns(
        VerificationAnalysisDataTabComplexType castorDataTab) {
        int length = castorDataTab.getLocationValuePropertyMaxColumnCount();
        FloodLocationValuePropertyMaxColumn[] maxColumns = new FloodLocationValuePropertyMaxColumn[length];
        for (int i = 0; i < length; i++) {
            ValuePropertyMaxColumnComplexType castorPropertyColumn =
                castorDataTab.getLocationValuePropertyMaxColumn(i);
            maxColumns[i] = new FloodLocationValuePropertyMaxColumn(
                castorPropertyColumn.getId(), castorPropertyColumn.getValue(), castorPropertyColumn.getName());
        }
        return maxColumns;
    }

    /**
     * The header falls back to the value property id when no name is configured. Without an
     * explicit editable flag a column is editable exactly when it has enumeration values, so {yes,
     * no} with no flag gives an editable column and no enumeration gives a read-only one.
     */
    private static VerificationAnalysisDisplayDataColumn createValuePropertyColumn(
        ValuePropertyColumnComplexType castorValuePropertyColumn) {
        String valuePropertyId = castorValuePropertyColumn.getValuePropertyId();
        String castorColumnName = castorValuePropertyColumn.getName();
        String[] valueEnumeration = Clasz.strings.copyOfArray(castorValuePropertyColumn.getEnumerationValue());
        String columnName = castorColumnName != null ? castorColumnName : valuePropertyId;
        int width = castorValuePropertyColumn.getWidth();
        boolean editable = castorValuePropertyColumn.hasEditable() ?
            castorValuePropertyColumn.getEditable() :
            valueEnumeration.length != 0;
        PropertyType propertyType = getPropertyType(castorValuePropertyColumn);

        return new VerificationAnalysisDisplayDataColumn(
            VALUE_PROPERTY, valuePropertyId, valueEnumeration, columnName, width, editable, propertyType);
    }

    /**
     * Maps the configured type onto PropertyType one to one, with DATETIME becoming DATE_TIME; an
     * absent or unmatched type gives null, so the column has no property type.
     */
    private static PropertyType getPropertyType(ValuePropertyColumnComplexType castorValuePropertyColumn) {
        PropertyTypeEnumStringType castorPropertyType = castorValuePropertyColumn.getPropertyType();
        if (castorPropertyType == null) {
            return null;
        }
        if (castorPropertyType == PropertyTypeEnumStringType.STRING) {
            return PropertyType.STRING;
        }
        if (castorPropertyType == PropertyTypeEnumStringType.INT) {
            return PropertyType.INT;
        }
        if (castorPropertyType == PropertyTypeEnumStringType.FLOAT) {
            return PropertyType.FLOAT;
        }
        if (castorPropertyType == PropertyTypeEnumStringType.DOUBLE) {
            return PropertyType.DOUBLE;
        }
        if (castorPropertyType == PropertyTypeEnumStringType.BOOLEAN) {
            return PropertyType.BOOLEAN;
        }
        if (castorPropertyType == PropertyTypeEnumStringType.DATETIME) {
            return PropertyType.DATE_TIME;
        }
        return null;
    }

    /**
     * Returns AttributeDef.NONE rather than null both when no filter attribute is configured and
     * when the id is unknown; only the unknown case is logged.
     */
    private static AttributeDef getFilterAttributeDef(AttributeDefs attributeDefs,
        VerificationAnalysisDataTabComplexType castorDataTab, String dataTabName) {
        String filterAttributeId = castorDataTab.getFilterAttributeId();
        if (filterAttributeId == null) return AttributeDef.NONE;
        AttributeDef attributeDef = attributeDefs.get(filterAttributeId);
        if (attributeDef != null) return attributeDef;
        log.error("Config.Error: Attribute with id " +
            filterAttributeId + " does not exist. " +
            "Filtering not available in Verification Analysis Data tab with name " + dataTabName);
        return AttributeDef.NONE;
    }

    /**
     * A filter is kept only when its matching, selected and filter attribute ids all resolve; the
     * first one missing is logged and that filter is dropped while the others stay. For example,
     * three filters where the second names an unknown selected attribute give an array of two and
     * one error. The matching value is passed on unchecked.
     */
    private static FilterSelection[] getFilterSelection(AttributeDefs attributeDefs,
        VerificationAnalysisDataTabComplexType castorDataTab, String dataTabName) {
        ArrayBuilder<FilterSelection> filterSelections = Clasz.get(FilterSelection.class).newArrayBuilder();
        for (int i = 0; i < castorDataTab.getSelectionFilterCount(); i++) {
            SelectionFilterComplexType filter = castorDataTab.getSelectionFilter(i);
            String matchingAttributeId = filter.getMatchingAttributeId();
            AttributeDef attributeDef = attributeDefs.get(matchingAttributeId);
            if (attributeDef == null) {
                log.error("Config.Error: Attribute with id " +
                    matchingAttributeId + " does not exist. " +
                    "Filtering not available in Verification Analysis Data tab with name " +
                    dataTabName);
            }
            else {
                String selectedAttributeId = filter.getSelectedAttributeId();
                AttributeDef selectedAttribute = attributeDefs.get(selectedAttributeId);
                if (selectedAttribute == null) {
                    log.error("Config.Error: Attribute with id " + selectedAttributeId +
                        " does not exist. " +
                        "Filtering not available in Verification Analysis Data tab with name " +
                        dataTabName);
                }
                else {
                    String filterAttributeId = filter.getFilterAttributeId();
                    AttributeDef filterAttribute = attributeDefs.get(filterAttributeId);
                    if (filterAttribute == null) {
                        log.error("Config.Error: Attribute with id " + filterAttributeId +
                            " does not exist. " +
                            "Filtering not available in Verification Analysis Data tab with name " +
                            dataTabName);
                    }
                    else {
                        filterSelections.add(new FilterSelection(attributeDef,
                            filter.getMatchingAttributeValue(), selectedAttribute, filterAttribute));
                    }
                }
            }
        }
        return filterSelections.build();
    }

    /**
     * Called on the event dispatch thread by updateUiTimer.
     */
    private void updateDisplay() {
        // Passes the array most recently assigned by the loader.
        this.floodPeriodTablePanelMain.setFloodPeriods(floodPeriods);
    }

    /**
     * Sleeps until interrupted, then sleeps again unless the display was disposed or a segment or
     * new-period flag was set. When both flags are set only the segment flag is cleared, so the
     * other lets the following wake load even without a new flag. After dispose the inner loop
     * exits and one more load runs before the outer loop ends. A failed load is logged and the
     * thread goes back to waiting.
     */
    private final Thread updateDataThread = new Thread("_VerificationAnalysisDisplay") {
        public void run() {
            while (alive) {
                try {
                    //Wait for segment change or flood period change
                    do {
                        try {
                            sleep(Long.MAX_VALUE);
                        } catch (InterruptedException ignore) {
                        }
                    } while (alive && !segmentDataDirty.getAndSet(false) && !floodPeriodsDataDirty.getAndSet(false));

                    loadFloodPeriods();

                    floodPeriodsGuiDirty.set(true);

                } catch (Exception e) {
                    log.error("Error updating verification analysis display", e);
                }
            }
        }
    };

    /**
     * Runs on the event thread every 100 ms. While the panel is hidden the flag stays set, so the
     * refresh happens once it shows, and several requests made between ticks lead to one update.
     */
    private final Timer updateUiTimer = new Timer(100, event -> {
        if (Boolean.FALSE.equals(isShowing())) {
            return;
        }
        if (floodPeriodsGuiDirty.getAndSet(false)) {
            log.debug("updating flood periods display");
            updateDisplay();
        }
    });

    @Override
    public boolean isAlive() {
        // Stays true until dispose.
        return alive;
    }

    @Override
    public void toFront() {
        setVisible(true);
    }

    /**
     * Each data tab receives the segment's locations first, then the flood periods are reloaded in
     * the background; the explorer calls this, and runConfigured does for the segment already
     * selected.
     */
    @Override
    public void setSegment(SegmentNode segmentNode) {
        floodLocationDataTabSplitPanes.forEach((pane) -> setIfdLocations(segmentNode, pane));
        setFloodPeriodNode(segmentNode);
    }

    /**
     * Marking the GUI dirty first lets the table be refreshed at once, and the loader's result
     * raises the flag again when it finishes.
     */
    private void setFloodPeriodNode(SegmentNode selectedSegmentNode) {
        this.selectedSegmentNode = selectedSegmentNode;
        floodPeriodsGuiDirty.set(true);
        segmentDataDirty.set(true);
        updateDataThread.interrupt();
    }

    /**
     * Resolves the segment's location ids against the region configuration in order; unknown ids
     * are logged and skipped, so {L1, X, L2} with X unknown gives [L1, L2]. Runs once per pane, so
     * the lookups repeat for every tab.
     */
    private void setIfdLocations(SegmentNode segmentNode, FloodLocationDataTabSplitPane tabSplitPane) {
        String[] segmentLocationIds = FloodPeriodSegmentUtils.getSegmentLocationIds(segmentNode);
        ArrayBuilder<Location> segmentLocationsBuilder = Location.clasz.newArrayBuilder();
        RegionLocations regionLocations = regionConfig.getLocations();
        for (String segmentLocationId : segmentLocationIds) {
            Location segmentLocation = regionLocations.get(segmentLocationId);
            if (segmentLocation == null) {
                log.info("Config.Error: Incorrect topology.xml Location id {} for segment {} " +
                        "is not found in the configuration",
                    segmentLocationId, segmentNode);
            }
            else {
                segmentLocationsBuilder.add(segmentLocation);
            }
        }
        tabSplitPane.setIfdLocations(LocationUtils.asList(segmentLocationsBuilder));
    }

    @Override
    public void dispose() { // Perform all cleanups
        // Cleared before the interrupt below, so the woken loader leaves its wait loop instead of
        // sleeping again.
        alive = false;
        floodLocationDataTabSplitPanes.forEach(FloodLocationDataTabSplitPane::dispose);
        if (this.floodPeriodDetailsDisplay != null) {
            this.floodPeriodDetailsDisplay.dispose();
        }
        // Stopping the timer ends table refreshes on the event thread while the loader shuts down.
        updateUiTimer.stop();
        updateDataThread.interrupt();
        // Waits at most one second for the loader; a loader still running afterwards is only
        // logged.
        ThreadUtils.join(updateDataThread, 1000L);
        if (updateDataThread.isAlive()) {
            log.warn("Stopping verification analysis display panel update thread failed due time out, possible deadlock");
        }
    }

    @Override
    public String getTitle() {
        return Messages.get("VerificationAnalysisDisplay.Title");
    }

    @Override
    public void setConfigFile(ConfigFile configFile) {
        // When set before run, runConfigured uses this file instead of resolving one from its
        // argument.
        displayConfigFile = configFile;
    }

    public JButton getSaveFloodPeriodButton() {
        return saveFloodPeriodButton;
    }

    public JButton getEditFloodPeriodButton() {
        return editFloodPeriodButton;
    }

    /**
     * Must follow runConfigured, which creates dateFormat. Changes the zone on that format and
     * marks every data tab's table dirty so it is drawn again; the flood-period table is not
     * marked here.
     */
    @Override
    public void setTimeZone(TimeZone timeZone) {
        dateFormat.setTimeZone(timeZone);
        floodLocationDataTabSplitPanes.forEach(FloodLocationDataTabSplitPane::setTableDirty);

    }

    /**
     * Resolved form of one selection filter: the matching attribute and value plus the selected
     * and filter attributes. Only getFilterSelection builds it, and only when all three attributes
     * resolve, so none of its definitions is null; the fields are final and never change.
     */
    public static final class FilterSelection {
        private final AttributeDef matchingAttributeDef;
        private final String matchingAttributeValue;
        private final AttributeDef selectedAttributeDef;
        private final AttributeDef filterAttributeDef;

        private FilterSelection(
            AttributeDef matchingAttributeDef,
            String matchingAttributeValue,
            AttributeDef selectedAttributeDef,
            AttributeDef filterAttributeDef) {
            this.matchingAttributeDef = matchingAttributeDef;
            this.matchingAttributeValue = matchingAttributeValue;
            this.selectedAttributeDef = selectedAttributeDef;
            this.filterAttributeDef = filterAttributeDef;
        }

        public AttributeDef getMatchingAttributeDef() {
            return matchingAttributeDef;
        }

        public String getMatchingAttributeValue() {
            return matchingAttributeValue;
        }

        public AttributeDef getSelectedAttributeDef() {
            return selectedAttributeDef;
        }

        public AttributeDef getFilterAttributeDef() {
            return filterAttributeDef;
        }
    }
}
