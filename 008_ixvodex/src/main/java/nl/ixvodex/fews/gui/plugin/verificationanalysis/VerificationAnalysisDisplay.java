/*
 * Hosts the verification analysis plugin panel, which shows the flood periods of the selected
 * segment in tabs for flood periods, forecast locations and, when an archive is connected, flood
 * events. Callers must call setConfigFile before run, which reads the display and flood periods
 * module configuration, builds the GUI and starts a background thread and a Swing timer. Segment
 * changes and data edits set atomic dirty flags and interrupt the background thread, which reloads
 * the flood periods from the data store and raises a GUI flag. The timer polls that flag on the
 * event thread and pushes the loaded array into every table. Archiving a flood period exports its
 * forecast pairings to XML and uploads them as an event attachment.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.config.ArchiveEventType;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.fews.castor.FloodPeriodsModuleComplexType;
import nl.ixvodex.fews.castor.VerificationAnalysisDisplayComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.event.ArchiveModulePanel;
import nl.ixvodex.fews.gui.plugin.event.panels.createevent.EventCreator;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodevent.FloodPeriodEventNewPanel;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodevent.FloodPeriodEventTablePanel;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.FloodLocationData;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.locations.FloodLocationTablePanel;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodperiod.FloodPeriodData;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodperiod.FloodPeriodDetailsPanel;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodperiod.FloodPeriodNewPanel;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodperiod.FloodPeriodTablePanel;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.ForecastPairing;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.ForecastPairingUtils;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.ForecastPairings;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.export.ExportForecastPairings;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.export.ForecastPairingSerializer;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.importer.ImportForecastPairings;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.utils.FloodPeriodSegmentUtils;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.utils.FloodPeriodThresholdUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.runs.FloodPeriod;
import nl.ixvodex.fews.system.plugin.floodperiods.FloodPeriodsModule;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.swing.JOptionPanePlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VerificationAnalysisDisplay extends JPanel implements FewsExplorerPlugin, TitleProvider, SegmentSelectionConsumer, ConfigFileConsumer {
    /**
     * Shared empty value so floodPeriods is never null, even before the first load or when a
     * segment has no area ids.
     */
    private static final FloodPeriod[] EMPTY_FLOOD_PERIODS_ARRAY = new FloodPeriod[0];

    /**
     * Read by the background update thread on each pass; dispose clears it so that thread's loops
     * end.
     */
    private volatile boolean alive = true;
    private static final Messages MESSAGES = Messages.initLanguage(VerificationAnalysisDisplay.class.getPackage().getName(), "messages");
    private static final Messages MESSAGES_EVENT = Messages.initLanguage(ArchiveModulePanel.class.getPackage().getName(), "messages");
    private ConfigFile displayConfigFile = null;

    private SegmentNode selectedSegmentNode = SegmentNode.NONE;
    private FewsEnvironment environment = null;
    private RegionConfig regionConfig = null;
    private DataStore dataStore = null;

    private ArchiveServer openArchive = null;

    /**
     * Unmarshalled flood periods module configuration, set in run and later used to build time
     * series sets for pairing import.
     */
    private FloodPeriodsModuleComplexType castor = null;
    /**
     * Threshold lookup built in run from all imported threshold crossings and handed to the
     * location panel and to forecast pairing detection.
     */
    private Map<String, Threshold> thresholdMap = null;

    //Flags
    private final AtomicBoolean floodPeriodsGuiDirty = new AtomicBoolean(false);
    /**
     * Set when the loaded flood periods must be reloaded; the update thread clears it with
     * getAndSet when it wakes.
     */
    private final AtomicBoolean floodPeriodsDataDirty = new AtomicBoolean(false);
    /**
     * Set by setFloodPeriodNode when the selected segment changes; consumed by the update thread
     * like the flag above.
     */
    private final AtomicBoolean segmentDataDirty = new AtomicBoolean(false);

    /**
     * Written by the update thread in loadFloodPeriods and read by updateDisplay on the event
     * thread.
     */
    private FloodPeriod[] floodPeriods = EMPTY_FLOOD_PERIODS_ARRAY;

    private static final Logger log = LogManager.getLogger();
    private FastDateFormat dateFormat = null;

    //GUI
    private final JPanel contentPanel = new JPanel();
    private final JTabbedPane tabbedPane = new JTabbedPane();
    private FloodPeriodTablePanel floodPeriodTablePanelMain = null;
    private FloodPeriodTablePanel floodPeriodTablePanelLocations = null;
    private FloodPeriodTablePanel floodPeriodTableEvents = null;
    private final JButton createFloodPeriodButton = new JButton(MESSAGES.getString("CreateFloodPeriodButton.Name"));
    private final JButton editFloodPeriodButton = new JButton(MESSAGES.getString("EditFloodPeriodButton.Name"));
    private final JButton createFloodEventButton = new JButton(MESSAGES.getString("CreateFloodEventButton.Name"));
    private final JButton downloadFloodEventButton = new JButton(MESSAGES.getString("DownloadFloodEventButton.Name"));
    private final JButton saveFloodPeriodButton = new JButton(MESSAGES.getString("SaveFloodPeriodButton.Name"));
    private final JButton importPairingTableButton = new JButton(MESSAGES.getString("ImportPairingTableButton.Name"));
    /**
     * Topology node ids from the display configuration whose selection shows every flood period
     * instead of filtering by segment area ids.
     */
    private final Set<String> allFloodPeriodsNodeIds = new HashSet<>();
    private ArchiveEventType floodEventArchiveEventType = null;
    private ArchiveEventType floodPeriodArchiveEventType = null;
    /**
     * Only created when the archive server and its configuration are available; saveNewEvent uses
     * it to build events.
     */
    private EventCreator eventCreator = null;
    private final JButton archiveFloodEventButtonForFloodPeriods = new JButton(MESSAGES.getString("ArchiveFloodEventButton.Name"));
    private FloodPeriodDetailsPanel floodPeriodDetailsDisplay = null;
    private FloodLocationTablePanel floodLocationDetailsDisplay = null;
    private FloodPeriodEventTablePanel floodPeriodEventDetailsDisplay = null;

    private FloodPeriodsModule floodPeriodModule = null;
    private ConfigFile floodPeriodModuleConfigFile = null;

    private static final Dimension BUTTON_SIZE = new Dimension(200, 25);

    public void setFloodPeriodsGuiDirty() {
        this.floodPeriodsGuiDirty.set(true);
    }


    /**
     * Runs on the update thread and rebuilds floodPeriods for the selected segment. The array is
     * reset to empty first, so a segment without area ids shows no periods. If the segment node id
     * is in allFloodPeriodsNodeIds, all stored periods are used; otherwise only those for the
     * segment's area ids. Creating a period needs exactly one area id, so the create button is
     * enabled only then. For example, a segment with areas {A, B} loads periods for both but
     * disables creation.
     */
    private void loadFloodPeriods() {
        if (selectedSegmentNode != null) {
            final String[] segmentAreaIds = FloodPeriodSegmentUtils.getSegmentAreaIds(selectedSegmentNode);
            floodPeriods = EMPTY_FLOOD_PERIODS_ARRAY;
            if (segmentAreaIds != null && segmentAreaIds.length > 0) {
                if (allFloodPeriodsNodeIds.contains(selectedSegmentNode.getNode().getId())) {
                    floodPeriods = (FloodPeriod[]) dataStore.getRuns().getFloodPeriods().toArray();
                } else {
                    floodPeriods = dataStore.getRuns().getFloodPeriods().
                            getAll(Predicate.ALL, Period.ANY_TIME, segmentAreaIds);
                }
            }
            if (segmentAreaIds != null && segmentAreaIds.length == 1) {

                // Button state is changed through invokeLater because this method runs off the
                // event thread.
                SwingUtilities.invokeLater(() -> this.createFloodPeriodButton.setEnabled(true));
            } else {
                SwingUtilities.invokeLater(() -> this.createFloodPeriodButton.setEnabled(false));
            }
        }
    }

    private void saveFloodPeriod() {
        floodPeriodDetailsDisplay.saveFloodPeriod();
    }

    /**
     * Builds the first tab: a single-selection flood period table with the create, edit, save,
     * archive and import buttons below it, stacked above the given details panel in a vertical
     * split pane. Action listeners are added here, so this must run only once per display or each
     * click fires repeatedly. The selection panel is cast to JPanel, so it must extend JPanel.
     */
    private JSplitPane initFloodPeriodMainTableDisplay(final FloodPeriodSelection floodPeriodSelectionPanel) {
        final JPanel floodPeriodMainTablePanel = new JPanel(new BorderLayout());
        this.createFloodPeriodButton.setPreferredSize(BUTTON_SIZE);
        this.createFloodPeriodButton.addActionListener(event -> createFloodPeriod());

        this.editFloodPeriodButton.setPreferredSize(BUTTON_SIZE);
        this.editFloodPeriodButton.addActionListener(event -> editFloodPeriod());

        final JPanel floodPeriodButtonPanel = new JPanel(new BorderLayout());
        final JPanel inlineButtonsPanel = new JPanel();

        this.archiveFloodEventButtonForFloodPeriods.setPreferredSize(BUTTON_SIZE);
        this.archiveFloodEventButtonForFloodPeriods.addActionListener(event -> archiveFloodPeriod());

        this.saveFloodPeriodButton.setPreferredSize(BUTTON_SIZE);
        this.saveFloodPeriodButton.addActionListener(event -> saveFloodPeriod());

        this.saveFloodPeriodButton.setText(MESSAGES.getString("SaveFloodPeriodButton.Name"));

        this.importPairingTableButton.setPreferredSize(BUTTON_SIZE);
        this.importPairingTableButton.addActionListener(event -> importPairingTableButton());

        // construct button panel
        inlineButtonsPanel.add(this.createFloodPeriodButton);
        inlineButtonsPanel.add(this.editFloodPeriodButton);
        inlineButtonsPanel.add(this.saveFloodPeriodButton);
        inlineButtonsPanel.add(this.archiveFloodEventButtonForFloodPeriods);
        inlineButtonsPanel.add(this.importPairingTableButton);
        floodPeriodButtonPanel.add(inlineButtonsPanel, BorderLayout.EAST);

        //main table Panel
        final FloodPeriodTableConfiguration mainTableConfig = new FloodPeriodTableConfiguration();
        mainTableConfig.setListSelectionModel(ListSelectionModel.SINGLE_SELECTION);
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
        splitPaneForModes.setResizeWeight(0.5);

        // must be after makeVisible
        SwingUtilities.invokeLater(() -> splitPaneForModes.setDividerLocation(0.5));

        return splitPaneForModes;

    }

    /**
     * Switches the details panel to edit mode and blocks creating a new period meanwhile;
     * loadFloodPeriods enables the create button again on the next reload for a single-area
     * segment.
     */
    private void editFloodPeriod() {
        this.floodPeriodDetailsDisplay.setEditMode(true);
        this.floodPeriodDetailsDisplay.updateDisplay();
        this.createFloodPeriodButton.setEnabled(false);
    }

    /**
     * Opens the new flood period dialog for the segment's only area id and does nothing when the
     * segment maps to zero or several areas. The option is read as soon as setVisible returns, so
     * the dialog is expected to block until closed. On OK the period is saved, the data flag set
     * and the update thread interrupted so the table reloads; a failed save is logged and reported
     * to the user.
     */
    private void createFloodPeriod() {
        final String[] segmentAreaIds = FloodPeriodSegmentUtils.getSegmentAreaIds(selectedSegmentNode);
        if (segmentAreaIds != null && segmentAreaIds.length == 1) {
            final FloodPeriodNewPanel newFloodPeriodPanel = new FloodPeriodNewPanel(WindowUtils.findTopWindow(), environment.getDateFormat(), segmentAreaIds[0], environment);
            newFloodPeriodPanel.setVisible(true);
            if (newFloodPeriodPanel.getOption() == JOptionPane.OK_OPTION) {
                try {
                    newFloodPeriodPanel.saveNewPeriod();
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

    //creating event
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void saveNewEvent(File zipFile) throws Exception {
        try {
            final String createdString = MESSAGES_EVENT.getString("CreateEventPanel.createEventMessage");
            final String overlappingEventString = MESSAGES.getString("Warning.OverlappingEvent1");
            final String overlappingEventString2 = MESSAGES.getString("Warning.OverlappingEvent2");

            final List<FloodPeriod> floodPeriods = this.floodPeriodTablePanelMain.getSelectedFloodPeriods();
            for (int j = 0; j < floodPeriods.size(); j++) {
                Event event = eventCreator.createEvent(floodPeriods.get(j).getAreaId(),
                        floodPeriods.get(j).getDescription(),
                        floodPeriods.get(j).getPeriod().getStartTime(),
                        floodPeriods.get(j).getPeriod().getEndTime(),
                        floodEventArchiveEventType,
                        createdString,
                        overlappingEventString, overlappingEventString2,
                        null,
                        null, null, floodPeriods.get(j).getAreaId(),
                        null);
                if (event != null) {
                    EventCreator.addAttachmentToEvent(zipFile, event);
                    openArchive.addEvent(event);
                    openArchive.uploadEvents();
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the forecasted time series sets from the module configuration and passes them to the
     * pairing importer, which offers files matching "*.xml". Any configuration error is rethrown
     * unchecked before the importer opens.
     */
    private void importPairingTableButton() {
        final ArrayList timeSeriesSets = new ArrayList<>();
        try {
            FloodPeriodsModule.createTimeSeriesSets(castor.getForecasted(), regionConfig, floodPeriodModuleConfigFile, timeSeriesSets);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        ImportForecastPairings.importParingsFromGui(this, "*.xml", environment, timeSeriesSets);
        //update screen
        floodPeriodsDataDirty.set(true);
    }

    /**
     * Exports the forecast pairings of the selected flood period to a temporary XML file and
     * uploads it as an attachment of a new flood event. An empty selection returns silently, and a
     * selection with any blank description shows an error and stops before anything is written.
     * Exceptions are rethrown unchecked, and the temporary directory is removed in the background
     * in every case, including after a failure.
     */
    private void archiveFloodPeriod() {
        File toDeleteTempDir = null;
        try {
            final List<FloodPeriod> floodPeriodsToArchive = this.floodPeriodTablePanelMain.getSelectedFloodPeriods();

            if (floodPeriodsToArchive == null || floodPeriodsToArchive.size() < 1) {
                return;
            }
            //now check if the flood period contains a valid description
            final int all = floodPeriodsToArchive.size();
            for (int i = 0; i < all; ++i) {
                // trimToNull treats a description of only spaces the same as a missing one.
                if (TextUtils.trimToNull(floodPeriodsToArchive.get(i).getDescription()) == null) {
                    JOptionPane.showMessageDialog(this, MESSAGES.getString("VerificationAnalysisDisplay.FloodPeriodDescriptionMissing"),
                            null, JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            // Pairings are worked out for the first selected period only; the main table allows a
            // single selection.
            final FloodPeriod floodPeriod = floodPeriodsToArchive.get(0);
            final List<FloodLocationData> floodLocationData = this.floodLocationDetailsDisplay.getFloodLocationByFloodPeriod(floodPeriod);

            //Determination of ForecastPairing
            final Map<FloodPeriodData, List<FloodLocationData>> floodPeriodToFloodLocations = new LinkedHashMap<>();

            final Location location = environment.getRegionConfig().getLocations().get(floodPeriod.getAreaId());
            // The area id is looked up as a location to get a display name; an unknown id gives an
            // empty name rather than a null.
            final FloodPeriodData floodPeriodData = new FloodPeriodData(floodPeriod, location == null ? "" : location.getName());
            floodPeriodToFloodLocations.put(floodPeriodData, floodLocationData);

            // LinkedHashMap keeps the flood locations in the order the location panel returned
            // them, which the export then follows.
            final Map<FloodLocationData, List<ForecastPairing>> forecastPairingsMap = new LinkedHashMap<>();
            final List<ForecastPairing> detectedForecasts = ForecastPairingUtils.determineForecastPairings(environment,
                    floodPeriodsToArchive.get(0),
                    floodLocationData,
                    floodPeriodModule,
                    floodPeriodModuleConfigFile,
                    thresholdMap);

            // Groups the detected pairings by location id. Each location is put into the map on
            // every inner pass, so every location ends up with a list, empty when none of its
            // pairings match; if no pairings were detected at all, the map stays empty. For
            // example, locations L1 and L2 with pairings for L1, L1 and L3 give L1 two entries, L2
            // none, and the L3 pairing is dropped.
            for (FloodLocationData floodLocation : floodLocationData) {
                for (ForecastPairing forecastPairing : detectedForecasts) {
                    List<ForecastPairing> forecasts = forecastPairingsMap.get(floodLocation);
                    if (forecasts == null) {
                        forecasts = new ArrayList<>();
                    }
                    if (floodLocation.getLocation().getId().equals(forecastPairing.getLocationId())) {
                        forecasts.add(forecastPairing);
                    }
                    forecastPairingsMap.put(floodLocation, forecasts);
                }
            }

            ForecastPairings forecastPairings = new ForecastPairings(floodPeriodToFloodLocations, forecastPairingsMap);

            //Export Forecast Pairings
            toDeleteTempDir = TempDirFactory.createTempDir("pairing" + new Date().getTime(), null);
            // The file is named after the area, for example area id "X" gives "pairing_X.xml".
            final String pairingsFileName = "pairing_" + floodPeriod.getAreaId() + ".xml";
            final File file = new File(toDeleteTempDir, pairingsFileName);
            // Times are serialized in GMT so the exported file does not depend on the local time
            // zone.
            ExportForecastPairings.export(file, new ForecastPairingSerializer(TimeZoneUtils.GMT), forecastPairings);

            //Add as attachment and upload to the archive
            saveNewEvent(file);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (toDeleteTempDir != null)
                TempDirFactory.deleteTempDirInBackground(toDeleteTempDir);
        }
    }

    /**
     * Delegates to the events panel, which acts on its own selected flood events.
     */
    private void downloadAndImportFloodEvent() {
        this.floodPeriodEventDetailsDisplay.downloadAndImportSelectedFloodEvents();
    }

    /**
     * Opens the new flood event dialog for the periods selected in the events table, which allows
     * several, and saves on OK. A failed save is logged and reported. The data flag is set without
     * interrupting the update thread, so the reload waits for the next wake-up.
     */
    private void createFloodEvent() {
        final FloodPeriodEventNewPanel newFloodPeriodEventPanel = new FloodPeriodEventNewPanel(WindowUtils.findTopWindow(), openArchive,
                floodEventArchiveEventType, environment.getDateFormat(),
                this.floodPeriodTableEvents.getSelectedFloodPeriods(), environment);
        newFloodPeriodEventPanel.setVisible(true);
        if (newFloodPeriodEventPanel.getOption() == JOptionPane.OK_OPTION) {
            try {
                newFloodPeriodEventPanel.saveNewEvent();
                floodPeriodsDataDirty.set(true);
            } catch (Exception e) {
                log.error("Error saving new flood period", e);
                JOptionPanePlus.showMessageDialog(WindowUtils.getContainingWindow(WindowUtils.findTopWindow()),
                        MESSAGES.getString("Error.Could.not.save.FloodEvent"));
            }
        }
    }

    /**
     * Builds the forecast locations tab: a single-selection flood period table above the given
     * location panel, with the divider placed at 30 percent once laid out.
     */
    private JSplitPane initFloodPeriodLocationsTableDisplay(final FloodPeriodSelection floodPeriodSelectionPanel) {
        final JPanel floodPeriodLocationTablePanel = new JPanel(new BorderLayout());
        floodPeriodLocationTablePanel.setLayout(new BorderLayout());

        final FloodPeriodTableConfiguration locationTableConfig = new FloodPeriodTableConfiguration();
        locationTableConfig.setListSelectionModel(ListSelectionModel.SINGLE_SELECTION);
        locationTableConfig.setDateFormat(dateFormat);
        floodPeriodTablePanelLocations = new FloodPeriodTablePanel(environment, floodPeriodSelectionPanel, locationTableConfig);

        floodPeriodLocationTablePanel.add(floodPeriodTablePanelLocations, BorderLayout.CENTER);

        // create split pane for table and selection panel
        final JSplitPane splitPaneForModes = new JSplitPane();
        splitPaneForModes.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPaneForModes.setBorder(null);
        splitPaneForModes.setOneTouchExpandable(true);
        splitPaneForModes.setDividerSize(10);
        splitPaneForModes.add(floodPeriodLocationTablePanel, JSplitPane.TOP);
        splitPaneForModes.add((JPanel) floodPeriodSelectionPanel, JSplitPane.BOTTOM);
        splitPaneForModes.setResizeWeight(0.5);

        // must be after makeVisible
        SwingUtilities.invokeLater(() -> splitPaneForModes.setDividerLocation(0.3));

        return splitPaneForModes;
    }

    /**
     * Builds the flood events tab with a multiple-selection table, the download button below it
     * and the events panel underneath. Listeners are added here, so this must run only once.
     */
    private JSplitPane initFloodEventsTableDisplay(final FloodPeriodSelection floodPeriodSelectionPanel) {
        final JPanel eventsTablePanel = new JPanel(new BorderLayout());
        final JPanel commandsPanel = new JPanel();
        // construct buttons
        commandsPanel.add(this.downloadFloodEventButton);

        // add listeners
        this.createFloodEventButton.addActionListener(event -> createFloodEvent());

        // sets size
        this.createFloodEventButton.setPreferredSize(BUTTON_SIZE);
        this.downloadFloodEventButton.setPreferredSize(BUTTON_SIZE);

        // add listeners
        this.downloadFloodEventButton.addActionListener(event -> downloadAndImportFloodEvent());
        // add commands panel
        eventsTablePanel.add(commandsPanel, BorderLayout.EAST);

        final FloodPeriodTableConfiguration mainTableConfig = new FloodPeriodTableConfiguration();
        mainTableConfig.setDateFormat(dateFormat);
        mainTableConfig.setListSelectionModel(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        floodPeriodTableEvents = new FloodPeriodTablePanel(environment, floodPeriodSelectionPanel, mainTableConfig);

        final JPanel floodEventTablePanel = new JPanel(new BorderLayout());
        floodEventTablePanel.setLayout(new BorderLayout());

        floodEventTablePanel.add(floodPeriodTableEvents, BorderLayout.CENTER);

        floodEventTablePanel.add(eventsTablePanel, BorderLayout.SOUTH);


        final JSplitPane splitPaneForModes = new JSplitPane();
        splitPaneForModes.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPaneForModes.setBorder(null);
        splitPaneForModes.setOneTouchExpandable(true);
        splitPaneForModes.setDividerSize(10);
        splitPaneForModes.add(floodEventTablePanel, JSplitPane.TOP);
        splitPaneForModes.add((JPanel) floodPeriodSelectionPanel, JSplitPane.BOTTOM);
        splitPaneForModes.setResizeWeight(0.5);

        SwingUtilities.invokeLater(() -> splitPaneForModes.setDividerLocation(0.5));

        return splitPaneForModes;
    }

    /**
     * Lays out the tabbed content and creates the detail panels, so run must have set the module
     * config file, threshold map and archive event type first. The flood event tab and its panel
     * exist only when an archive is connected; otherwise floodPeriodEventDetailsDisplay and
     * floodPeriodTableEvents stay null, which updateDisplay and dispose check. tabIdx follows the
     * tab count so each mnemonic and tooltip goes to the tab just added.
     */
    private void initGui() throws Exception {
        setLayout(new BorderLayout());
        this.add(contentPanel, BorderLayout.CENTER);
        final CardLayout cardLayout = new CardLayout();
        cardLayout.setHgap(10);
        cardLayout.setVgap(10);
        contentPanel.setLayout(cardLayout);

        contentPanel.setLayout(new BorderLayout());
        contentPanel.setPreferredSize(new Dimension(900, 500));
        contentPanel.add(tabbedPane, BorderLayout.CENTER);
        final FloodPeriodTableConfiguration eventTableConfig = new FloodPeriodTableConfiguration();
        eventTableConfig.setListSelectionModel(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        eventTableConfig.setDateFormat(dateFormat);

        this.floodPeriodDetailsDisplay = new FloodPeriodDetailsPanel(environment, this);
        floodLocationDetailsDisplay = new FloodLocationTablePanel(environment, floodPeriodModuleConfigFile, thresholdMap);
        final JSplitPane floodPeriodPane = initFloodPeriodMainTableDisplay(this.floodPeriodDetailsDisplay);
        final JSplitPane floodLocationsPane = initFloodPeriodLocationsTableDisplay(this.floodLocationDetailsDisplay);
        int tabIdx = 0;

        tabbedPane.add(floodPeriodPane, MESSAGES.getString("VerificationAnalysisDisplay.FloodPeriod"));
        tabbedPane.setMnemonicAt(tabIdx, MESSAGES.getMnemonic("VerificationAnalysisDisplay.FloodPeriod"));
        tabbedPane.setToolTipTextAt(tabIdx, MESSAGES.getString("VerificationAnalysisDisplay.FloodPeriod"));

        tabIdx++;
        tabbedPane.add(floodLocationsPane, MESSAGES.getString("VerificationAnalysisDisplay.ForecastLocation"));
        tabbedPane.setMnemonicAt(tabIdx, MESSAGES.getMnemonic("VerificationAnalysisDisplay.ForecastLocation"));
        tabbedPane.setToolTipTextAt(tabIdx, MESSAGES.getString("VerificationAnalysisDisplay.ForecastLocation"));

        if (environment.isArchiveConnected()) {
            this.floodPeriodEventDetailsDisplay = new FloodPeriodEventTablePanel(environment, floodEventArchiveEventType, this.floodPeriodModuleConfigFile, this);
            final JSplitPane floodEventsPane = initFloodEventsTableDisplay(this.floodPeriodEventDetailsDisplay);
            tabIdx++;
            tabbedPane.add(floodEventsPane, MESSAGES.getString("VerificationAnalysisDisplay.FloodEvent"));
            tabbedPane.setMnemonicAt(tabIdx, MESSAGES.getMnemonic("VerificationAnalysisDisplay.FloodEvent"));
            tabbedPane.setToolTipTextAt(tabIdx, MESSAGES.getString("VerificationAnalysisDisplay.FloodEvent"));
        }

        // A tab switch only marks the data dirty; it does not wake the update thread.
        tabbedPane.addChangeListener(event -> floodPeriodsDataDirty.set(true));
    }

    /**
     * Called by the detail panels given this display to request a reload; the interrupt wakes the
     * sleeping update thread at once.
     */
    public void setFloodPeriodListDirty() {
        floodPeriodsDataDirty.set(true);
        updateDataThread.interrupt();
    }

    /**
     * Entry point from the explorer; setConfigFile must have been called before. The order
     * matters: configuration and the threshold map are read first, the archive is configured, the
     * GUI is built from those values, and only then are the timer and thread started, because
     * updateDisplay dereferences the tables that initGui creates. Finally the segment already
     * selected in the explorer, if any, is applied, which interrupts the started thread to run the
     * first load.
     */
    public void run(final FewsEnvironment fewsEnvironment, final String identifier) throws Exception {
        Arguments.require.notNull(fewsEnvironment);
        if (displayConfigFile == null) {
            throw new IllegalStateException("DisplayConfigFile 'verificationAnalysisDisplay.xml' not set.  Configure in Explorer.xml : <displayConfigFileName>VerificationAnalysisDisplay.xml</displayConfigFileName>");
        }
        environment = fewsEnvironment;
        this.dateFormat = environment.getDateFormat();
        regionConfig = environment.getRegionConfig();
        dataStore = environment.getDataStore();

        this.floodPeriodModule = new FloodPeriodsModule();

        this.dateFormat = fewsEnvironment.getDateFormat();
        final VerificationAnalysisDisplayComplexType config = displayConfigFile.unmarshal(VerificationAnalysisDisplayComplexType.class);
        // The module config file is looked up by the name given in the display configuration among
        // the default module config files; an unknown name stops the display with an exception.
        this.floodPeriodModuleConfigFile = dataStore.getConfig().getModuleConfigFiles().getDefaults().get(config.getFloodPeriodModuleConfigFileName());
        if (this.floodPeriodModuleConfigFile == null) {
            throw new Exception("Config.Error: " + config.getFloodPeriodModuleConfigFileName() + " config file not found");
        }
        thresholdMap = new HashMap<>();
        try {
            castor = floodPeriodModuleConfigFile.unmarshal(FloodPeriodsModuleComplexType.class);
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
        // Maps from all imported threshold crossings are merged; when two produce the same key,
        // the later one replaces the earlier.
        for (int i = 0; i < castor.getForecasted().getImportedThresholdCrossingsCount(); i++) {
            thresholdMap.putAll(FloodPeriodThresholdUtils.createThresholdMap(castor.getForecasted().getImportedThresholdCrossings()[i].getTimeSeriesProperty(), environment.getRegionConfig()));
        }

        //configure openArchive
        configureOpenArchive(environment, config);

        if (config.getShowAllFloodPeriodsTopologyNodeId() != null) {
            for (int i = 0; i < config.getShowAllFloodPeriodsTopologyNodeIdCount(); i++) {
                allFloodPeriodsNodeIds.add(config.getShowAllFloodPeriodsTopologyNodeId(i));
            }
        }

        initGui();

        updateUiTimer.start();

        // The thread runs just below normal priority so reloads give way to the event thread.
        updateDataThread.setPriority(Thread.NORM_PRIORITY - 1);
        updateDataThread.start();

        final SegmentSelection segmentSelection = environment.getSegmentSelection();
        if (segmentSelection == null) {
            return;
        }
        final SegmentNode selectedSegment = segmentSelection.getSelectedSegment();
        if (selectedSegment != SegmentNode.NONE) {
            setSegment(selectedSegment);
        }
    }

    /**
     * Connects to the archive server named in the system configuration and resolves the two
     * configured event type ids. Without a connected archive it returns at once, leaving
     * openArchive, eventCreator and both event types null. An unknown event type id is logged and
     * leaves that type null; a connection failure is logged only as a warning, so the display
     * still opens without archive features.
     */
    private void configureOpenArchive(FewsEnvironment environment, final VerificationAnalysisDisplayComplexType config) {
        if (!environment.isArchiveConnected()) {
            return;
        }
        final Archive archive = environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive();
        try {
            this.openArchive = ArchiveServer.getArchiveServer(archive.getElasticSearchURL(), archive.getBaseUrlServer());
            if (this.openArchive != null && this.openArchive.getArchiveConfig() != null) {
                eventCreator = new EventCreator(openArchive);
                if (config.getFloodEventArchiveEventTypeId() != null) {
                    floodEventArchiveEventType = openArchive.getArchiveConfig().getArchiveEventTypes()
                            .getArchiveEventType(config.getFloodEventArchiveEventTypeId());
                    if (floodEventArchiveEventType == null) {
                        log.error("Config.Error: Invalid archive event type id '" +
                                config.getFloodEventArchiveEventTypeId() +
                                "' configured for floodEventArchiveEventTypeId in verificationAnalysisDisplay.xml configuration.");
                    }
                }
                if (this.openArchive != null && this.openArchive.getArchiveConfig() != null && config.getFloodPeriodArchiveEventTypeId() != null) {
                    floodPeriodArchiveEventType = openArchive.getArchiveConfig().getArchiveEventTypes()
                            .getArchiveEventType(config.getFloodPeriodArchiveEventTypeId());
                    if (floodPeriodArchiveEventType == null) {
                        log.error("Config.Error: Invalid archive event type id '" +
                                config.getFloodPeriodArchiveEventTypeId() +
                                "' configured for floodPeriodArchiveEventTypeId in verificationAnalysisDisplay.xml configuration.");
                    }
                }
            }
        } catch (Exception e) {
            log.warn("Archive server could not be connected", e);
        }
    }


    /**
     * Runs on the event thread from the timer and gives the same loaded array to every table. For
     * a show-all node the events table gets null area ids, otherwise the segment's area ids.
     */
    private void updateDisplay() {
        this.floodPeriodTablePanelMain.setFloodPeriods(floodPeriods);
        this.floodPeriodTablePanelLocations.setFloodPeriods(floodPeriods);
        if (this.floodPeriodTableEvents != null) {
            this.floodPeriodTableEvents.setFloodPeriods(floodPeriods);
            if (allFloodPeriodsNodeIds.contains(selectedSegmentNode.getNode().getId())) {
                floodPeriodTableEvents.setAreaIds(null);
            } else {
                floodPeriodTableEvents.setAreaIds(FloodPeriodSegmentUtils.getSegmentAreaIds(selectedSegmentNode));
            }
        }
    }


    /**
     * Background loader that sleeps until interrupted and reloads only when a dirty flag was set,
     * so stray interrupts cost nothing. The condition checks the segment flag first and stops
     * there when it is set, leaving the data flag set for the next wake-up. When dispose clears
     * alive, the inner loop exits and one last load runs before the outer loop ends. Exceptions
     * are logged so the thread keeps running.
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
     * Polls every 100 ms on the event thread. While the panel is hidden the GUI flag stays set, so
     * the tables update once the panel is shown again.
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


    public boolean isAlive() {
        return alive;
    }

    public void toFront() {
        setVisible(true);
    }

    /**
     * Called by the explorer on segment selection; storing the node and raising both flags
     * triggers a reload and a redraw.
     */
    public void setSegment(SegmentNode selectedSegmentNode) {
        this.selectedSegmentNode = selectedSegmentNode;
        setFloodPeriodNode(selectedSegmentNode);
    }

    private void setFloodPeriodNode(SegmentNode selectedSegmentNode) {
        this.selectedSegmentNode = selectedSegmentNode;
        floodPeriodsGuiDirty.set(true);
        segmentDataDirty.set(true);
        updateDataThread.interrupt();
    }

    /**
     * Clears alive, disposes the detail panels, stops the timer and interrupts the update thread
     * so it leaves its sleep. The join waits at most one second, after which a still-running
     * thread is only logged.
     */
    public void dispose() {
        alive = false;
        if (this.floodPeriodEventDetailsDisplay != null) {
            this.floodPeriodEventDetailsDisplay.dispose();
        }
        if (this.floodPeriodDetailsDisplay != null) {
            this.floodPeriodDetailsDisplay.dispose();
        }
        if (this.floodLocationDetailsDisplay != null) {
            this.floodLocationDetailsDisplay.dispose();
        }
        updateUiTimer.stop();
        updateDataThread.interrupt();
        ThreadUtils.join(updateDataThread, 1000L);
        if (updateDataThread.isAlive()) {
            log.warn("Stopping verification analysis display panel update thread failed due time out, possible deadlock");
        }
    }

    public String getTitle() {
        return MESSAGES.getString("VerificationAnalysisDisplay.Title");
    }

    /**
     * Must be called before run, which throws IllegalStateException when no display config file is
     * set.
     */
    public void setConfigFile(final ConfigFile configFile) {
        displayConfigFile = configFile;
    }

    public JButton getSaveFloodPeriodButton() {
        return saveFloodPeriodButton;
    }

    public JButton getEditFloodPeriodButton() {
        return editFloodPeriodButton;
    }
}
