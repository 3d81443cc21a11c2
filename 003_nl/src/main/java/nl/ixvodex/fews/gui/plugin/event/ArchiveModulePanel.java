/*
 * Hosts the archive module as an explorer plugin panel and builds its tabbed interface only after
 * the archive server can be used. run reads the environment and config file, builds the panel
 * config and starts a 100 ms Swing timer. That timer does one build: once the panel is showing and
 * the server is connected, it adds either the full tab set or a version-mismatch label. The
 * sub-panels it creates are kept in a shared list. Segment selections push area and start-time
 * updates to that list, and dispose stops the timer and disposes the sub-panels.
 */
package nl.ixvodex.fews.gui.plugin.event;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.Timer;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.catalogue.DownloadModule;
import nl.ixvodex.archive.config.Area;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.event.config.ArchiveModulePanelConfig;
import nl.ixvodex.fews.gui.plugin.event.consumers.SelectedCatchmentConsumer;
import nl.ixvodex.fews.gui.plugin.event.consumers.StartTimeConsumer;
import nl.ixvodex.fews.gui.plugin.event.panels.createevent.EventManagementPanel;
import nl.ixvodex.fews.gui.plugin.event.panels.dataset.DataSetsSearchSelectionPanel;
import nl.ixvodex.fews.gui.plugin.event.panels.searchevent.DatabaseSearchPanel;
import nl.ixvodex.fews.gui.plugin.event.panels.searchevent.SearchEventPanel;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.system.ArchiveDatabaseSettings;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.App;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.swing.MnemonicUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ArchiveModulePanel extends JPanel implements FewsExplorerPlugin, SegmentSelectionConsumer, ConfigFileConsumer {

    private final static Logger log = LogManager.getLogger();

    /**
     * Sub-panels created by createCenterPanel, in creation order; dispose and updateSubPanels walk
     * this list, so before the first build it is empty and segment updates reach nothing.
     */
    private final ArrayList<JPanel> panels = new ArrayList<>();
    private ConfigFile configFile = null;
    private ArchiveModulePanelConfig archiveModulePanelConfig = null;
    /**
     * Reported by isAlive; true from construction until dispose sets it false.
     */
    private boolean alive = true;
    private SegmentSelection segmentSelection = null;
    private FewsEnvironment environment = null;
    private ArchiveServer archiveServer = null;
    private EventManagementPanel eventPanel = null;
    private SearchEventPanel searchEventPanel = null;
    private DatabaseSearchPanel databaseSearchPanel = null;
    private JLabel infoLabel = null;
    /**
     * Set once the timer's first build attempt finishes, whatever its result, so the interface is
     * built at most once.
     */
    private AtomicBoolean init = new AtomicBoolean(false);
    /**
     * True when the system config's archive database settings are not NONE; computed in run and
     * passed to the data sets panel.
     */
    private boolean isArchiveDataBaseAvailable = false;

    // a Swing Timer guarantees that it will run in the EDT.
    private final Timer updateUiTimer = new Timer(100, e -> {
        // While the panel is off screen nothing is built and the timer just polls again.
        if (!isShowing())
            return;
        if (init.get())
            return;
        // Not connected yet: init stays false, so a later tick tries again.
        if (!ArchiveServer.isConnected())
            return;
        try {
            // A connected server with a matching version gets the full tab interface; a mismatch
            // only gets a text label added to the panel.
            if (ArchiveServer.isVersionMatched()) {
                initGui();
            } else {
                infoLabel = new JLabel("The archive is not connected or the the version doesn't match!");
                add(infoLabel);
            }
            // The panel is already showing, so the new content needs a fresh layout and paint.
            revalidate();
            repaint();
        } finally {
            // Set in finally so that an exception from initGui still ends the polling instead of
            // retrying the build every 100 ms.
            init.set(true);
        }
    });

    // One shared listener that marks the event data of both event panels dirty.
    private final ActionListener eventsDirtyActionListener = e -> {
        // Relies on both fields having been assigned by createCenterPanel; either panel can
        // trigger it and both are marked dirty together.
        eventPanel.markEventDataDirty();
        searchEventPanel.markEventDataDirty();
    };

    /**
     * Builds the tabbed centre: a DownloadModule from the configured folders is shared by the
     * search-event and data-sets panels, and each created panel is recorded in panels for later
     * updates and disposal.
     */
    private JPanel createCenterPanel() {
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout());
        File downloadFolderExternalForecasts = archiveModulePanelConfig.getDownloadFolderExternalForecasts();
        File downloadFolderRatingCurves = archiveModulePanelConfig.getDownloadFolderRatingCurves();
        File downloadFolderSimulated = archiveModulePanelConfig.getDownloadFolderSimulated();
        File downloadFolderHistoricalEvents = archiveModulePanelConfig.getDownloadFolderHistoricalEvents();
        File downloadFolderForecasterNotes = archiveModulePanelConfig.getDownloadFolderForecasterNotes();
        File downloadFolderObserved = archiveModulePanelConfig.getDownloadFolderObserved();
        File downloadFolderConfig = archiveModulePanelConfig.getDownloadFolderConfig();
        File downloadFolderEventAttachments = archiveModulePanelConfig.getDownloadFolderEventAttachments();
        File downloadFolderSnapShots = archiveModulePanelConfig.getDownloadFolderSnapShots();
        File downloadFolderProducts = archiveModulePanelConfig.getDownloadFolderProducts();

        // The constructor order differs from the getters above: snapshots and products come before
        // the archive event types, and event attachments come after them.
        DownloadModule downloadModule = new DownloadModule(downloadFolderExternalForecasts, downloadFolderRatingCurves, downloadFolderSimulated,
                downloadFolderHistoricalEvents, downloadFolderForecasterNotes, downloadFolderObserved, downloadFolderConfig,
                downloadFolderSnapShots, downloadFolderProducts, archiveServer.getArchiveConfig().getArchiveEventTypes(),
                downloadFolderEventAttachments, archiveModulePanelConfig.getArchive());
        searchEventPanel = new SearchEventPanel(archiveServer, environment, archiveModulePanelConfig, downloadModule, eventsDirtyActionListener,
                archiveModulePanelConfig.getArchiveImportWorkflow());

        final JTabbedPane leftTabbedPane = new JTabbedPane();
        panels.add(searchEventPanel);

        BufferedImageIcon icon = IconUtils.getIcon(ArchiveModulePanel.class, "icons", "Manage_event_tab.png");
        BufferedImageIcon icon2 = IconUtils.getIcon(ArchiveModulePanel.class, "icons", "search.png");
        BufferedImageIcon archiveIcon = IconUtils.getIcon(ArchiveModulePanel.class, "icons", "search_forecast.png");

        // Uses the environment's date format and system time for the event management tab.
        eventPanel = new EventManagementPanel(archiveModulePanelConfig, archiveServer, environment.getDateFormat(),
                environment.getSystemTime(), eventsDirtyActionListener);
        eventPanel.startThreads();
        panels.add(eventPanel);

        DataSetsSearchSelectionPanel dataSetsSearchSelectionPanel = new DataSetsSearchSelectionPanel(archiveServer, downloadModule,
                environment, archiveModulePanelConfig, isArchiveDataBaseAvailable);
        dataSetsSearchSelectionPanel.startThreads();
        panels.add(dataSetsSearchSelectionPanel);

        // Same test as isArchiveDataBaseAvailable in run; it decides whether the database search
        // tab is attempted.
        boolean archiveDatabaseSqlSearch = environment.getDataStore().getConfig().getSystemConfig()
                .getArchives().getArchiveDatabaseSettings() != ArchiveDatabaseSettings.NONE;
        if (archiveDatabaseSqlSearch) {
            // A failure here is logged as a warning with only the exception message, and the panel
            // is not added to panels.
            try {
                databaseSearchPanel = new DatabaseSearchPanel(environment);
                panels.add(databaseSearchPanel);
            } catch (Exception e) {
                log.warn(e.getMessage());
            }
        }

        // Tabs are added in a fixed order, data sets (0), create event (1), search event (2), so
        // the setIconAt indices below match; the optional database tab becomes index 3.
        MnemonicUtils.addTab(leftTabbedPane, Messages.get("MainPanel.DataSets"), dataSetsSearchSelectionPanel);
        MnemonicUtils.addTab(leftTabbedPane, Messages.get("MainPanel.CreateNewEvent"), eventPanel);
        MnemonicUtils.addTab(leftTabbedPane, Messages.get("MainPanel.SearchEvent"), searchEventPanel);

        leftTabbedPane.setIconAt(0, archiveIcon);
        leftTabbedPane.setIconAt(1, icon);
        leftTabbedPane.setIconAt(2, icon2);
        if (archiveDatabaseSqlSearch) {
            MnemonicUtils.addTab(leftTabbedPane, Messages.get("MainPanel.DatabaseSearch"), databaseSearchPanel);
            leftTabbedPane.setIconAt(3, archiveIcon);
        }

        centerPanel.add(leftTabbedPane, BorderLayout.CENTER);

        return centerPanel;
    }


    @Override
    public void setConfigFile(ConfigFile configFile) {
        this.configFile = configFile;
    }

    /**
     * The order here matters: the panel config needs the environment and the ConfigFile that
     * setConfigFile stored (null if it was not called first). The archive server comes from that
     * config, and the timer is started last.
     */
    public void run(FewsEnvironment environment, String argument) throws Exception {
        segmentSelection = environment.getSegmentSelection();
        this.environment = environment;
        final boolean standAlone = environment.getClientType().isStandAlone();
        archiveModulePanelConfig = new ArchiveModulePanelConfig(environment.getDataStore(), environment.getRegionConfig(), configFile, standAlone);
        archiveServer = archiveModulePanelConfig.getArchive();
        // The same archive database check as in createCenterPanel, stored for the data sets panel.
        isArchiveDataBaseAvailable = environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchiveDatabaseSettings() != ArchiveDatabaseSettings.NONE;
        infoLabel = new JLabel("Loading.. please wait");
        updateUiTimer.start();
        // F1 opens help topic 30 whenever focus is on the root pane or inside it.
        ActionListener listener = FewsGuiUtil.createHelpTopicListener(App.getMainWindow(), 30, "Using the Deltares Open Archive");
        getRootPane().registerKeyboardAction(listener, KeyStrokes.F1.getKeyStroke(), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * Runs on the EDT from the timer. The archive config is loaded from the server first, because
     * createCenterPanel reads event types and later updateSubPanels reads areas from it. removeAll
     * clears earlier content before the new layout is set.
     */
    private void initGui() {
        archiveServer.loadConfigFromArchiveServer();
        removeAll();
        JPanel centerPanel = createCenterPanel();
        setLayout(new BorderLayout());
        add(centerPanel, BorderLayout.CENTER);
        // set the selected segment and region
        preSelectedCatchmentsAndRegions();
    }

    private void preSelectedCatchmentsAndRegions() {
        SegmentNode selectedSegment = segmentSelection.getSelectedSegment();
        // SegmentNode.NONE means nothing is selected, so no update is sent.
        if (selectedSegment != SegmentNode.NONE)
            setSegment(selectedSegment);
    }
    public boolean isAlive() {
        return alive;
    }

    /**
     * Only makes the panel visible; it does not change window order.
     */
    public void toFront() {
        setVisible(true);
    }

    /**
     * The timer is stopped first, so no build can start after disposal; only sub-panels that
     * implement Disposable are disposed, and alive goes false last.
     */
    public void dispose() {
        updateUiTimer.stop();
        for (JPanel panel : panels) {
            if (panel instanceof Disposable) {
                ((Disposable) panel).dispose();
            }
        }
        alive = false;
    }

    /**
     * Walks up group nodes until one has an area id. For example, a segment without an area whose
     * group has one returns the group; a chain with no area up to a group of NONE returns null.
     */
    private static SegmentNode getArea(SegmentNode segmentNode) {
        if (segmentNode.getNode().getAreaId() != null) {
            return segmentNode;
        } else if (segmentNode.getGroupNode() != SegmentNode.NONE) {
            return getArea(segmentNode.getGroupNode());
        } else {
            return null;
        }
    }

    /**
     * Segments with no area ancestor are ignored, so sub-panels keep their previous selection.
     */
    @Override
    public void setSegment(SegmentNode selectedSegment) {
        final SegmentNode areaSegment = getArea(selectedSegment);
        if (areaSegment == null)
            return;
         updateSubPanels(areaSegment);
    }

    /**
     * For each sub-panel, start-time consumers get the earliest state time when a state is
     * selected, and catchment consumers get the archive Area for the segment's area id; an id
     * unknown to the archive config is skipped.
     */
    private void updateSubPanels(SegmentNode segmentNode) {
        StateSelection stateSelection = segmentSelection.getSelectedState();
        for (JPanel panel : panels) {
            if (panel instanceof StartTimeConsumer && (stateSelection != StateSelection.NONE)) {
                // The earliest state time is derived from the environment's current system time.
                long fromTime = stateSelection.getEarliestStateTime(environment.getSystemTime());
                ((StartTimeConsumer)panel).setStartTime(fromTime);
            }
            if (panel instanceof SelectedCatchmentConsumer) {
                Area area = archiveServer.getArchiveConfig().getAreas().getArea(segmentNode.getAreaId());
                if (area != null)
                    ((SelectedCatchmentConsumer)panel).setSelectedCatchments(area);
            }
        }
    }
}
