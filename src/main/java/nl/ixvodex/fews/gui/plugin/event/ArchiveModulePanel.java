/*
 * Reads the archive configuration when run is called, and builds three tabs (data set search,
 * event management and event search) only if the archive server reports a connection and a
 * matching version. The three tabs share one DownloadModule and one workflow descriptor. Until the
 * tabs exist, or when the check fails, the panel shows only a text label. The tabs are built on
 * the Swing event thread, posted there by a thread that does nothing else. The sub-panels are kept
 * in a list so setSegment can pass start times and the matching archive area to consumers, and
 * dispose can dispose them; setConfigFile must come before run.
 */
package nl.ixvodex.fews.gui.plugin.event;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.catalogue.DownloadModule;
import nl.ixvodex.archive.config.Area;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.event.config.ArchiveModulePanelConfig;
import nl.ixvodex.fews.gui.plugin.event.consumers.SelectedCatchmentConsumer;
import nl.ixvodex.fews.gui.plugin.event.consumers.StartTimeConsumer;
import nl.ixvodex.fews.gui.plugin.event.panels.createevent.EventManagementPanel;
import nl.ixvodex.fews.gui.plugin.event.panels.dataset.DataSetsSearchSelectionPanel;
import nl.ixvodex.fews.gui.plugin.event.panels.searchevent.SearchEventPanel;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceStateSelection;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IconUtils;

public class ArchiveModulePanel extends JPanel implements FewsExplorerPlugin, SegmentSelectionConsumer, ConfigFileConsumer {
	private static final Messages MESSAGES = Messages.initLanguage(ArchiveModulePanel.class.getPackage().getName(), "messages");

    /**
     * Filled in creation order (search event, event management, data sets), which is not the tab
     * order.
     */
    private final ArrayList<JPanel> panels = new ArrayList<JPanel>();
    private ConfigFile configFile = null;
    private ArchiveModulePanelConfig archiveModulePanelConfig = null;
    /**
     * Starts true, so the posted initGui builds the tabs unless dispose runs first.
     */
    private boolean alive = true;
    private SegmentSelection segmentSelection = null;
    private FewsEnvironment environment = null;
    private ArchiveServer archiveServer = null;
    private EventManagementPanel eventPanel = null;
    private SearchEventPanel searchEventPanel = null;

    private JLabel infoLabel = null;

    /**
     * Lets either event panel report changed event data so that both refresh. It dereferences both
     * fields, so it must fire only after createCenterPanel has assigned both.
     */
    private final ActionListener eventsDirtyActionListener = event -> {
        eventPanel.markEventDataDirty();
        searchEventPanel.markEventDataDirty();
    };

    @SuppressWarnings({"FeatureEnvy"})
    private JPanel createCenterPanel() {

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());

        // The folders go to DownloadModule by position; the event attachments folder comes after
        // the archive event types, not with the other folders.
        final File downloadFolderExternalForecasts = archiveModulePanelConfig.getDownloadFolderExternalForecasts();
        final File downloadFolderRatingCurves = archiveModulePanelConfig.getDownloadFolderRatingCurves();
        final File downloadFolderSimulated = archiveModulePanelConfig.getDownloadFolderSimulated();
        final File downloadFolderHistoricalEvents = archiveModulePanelConfig.getDownloadFolderHistoricalEvents();
        final File downloadFolderForecasterNotes = archiveModulePanelConfig.getDownloadFolderForecasterNotes();
        final File downloadFolderObserved = archiveModulePanelConfig.getDownloadFolderObserved();
        final File downloadFolderConfig = archiveModulePanelConfig.getDownloadFolderConfig();
        final File downloadFolderEventAttachments = archiveModulePanelConfig.getDownloadFolderEventAttachments();
        final File downloadFolderSnapShots = archiveModulePanelConfig.getDownloadFolderSnapShots();
        final File downloadFolderProducts = archiveModulePanelConfig.getDownloadFolderProducts();

        final DownloadModule downloadModule = new DownloadModule(
            downloadFolderExternalForecasts,
            downloadFolderRatingCurves,
            downloadFolderSimulated,
            downloadFolderHistoricalEvents,
            downloadFolderForecasterNotes,
            downloadFolderObserved,
            downloadFolderConfig,
            downloadFolderSnapShots,
            downloadFolderProducts,
            archiveServer.getArchiveConfig().getArchiveEventTypes(),
            downloadFolderEventAttachments,
            archiveModulePanelConfig.getArchive());

        // Defaults to NONE and is looked up by id only when an import workflow is configured. The
        // same descriptor goes to both the search event panel and the data sets panel.
        WorkflowDescriptor descriptor = WorkflowDescriptor.NONE;
        if (archiveModulePanelConfig.getArchiveImportWorkflowId() != null) {
            descriptor = environment.getRegionConfig().getWorkflowDescriptors().get(archiveModulePanelConfig.getArchiveImportWorkflowId());
        }
        searchEventPanel = new SearchEventPanel(
            archiveServer,
            environment,
            archiveModulePanelConfig,
            downloadModule,
            eventsDirtyActionListener,
            descriptor);

        final JTabbedPane tabbedPane = new JTabbedPane();

        panels.add(searchEventPanel);

        final Icon manageEventIcon = IconUtils.getIcon(ArchiveModulePanel.class, "icons", "Manage_event_tab.png");
        final Icon searchIcon = IconUtils.getIcon(ArchiveModulePanel.class, "icons", "search.png");
        final Icon searchForecastIcon = IconUtils.getIcon(ArchiveModulePanel.class, "icons", "search_forecast.png");

        eventPanel =
            new EventManagementPanel(
                archiveModulePanelConfig,
                archiveServer,
                FastDateFormat.get(environment.getDateFormat()),
                environment.getSystemTime(),
                eventsDirtyActionListener);

        // Each sub-panel starts its threads as soon as it is created, before the tabs are added.
        eventPanel.startThreads();
        panels.add(eventPanel);

		DataSetsSearchSelectionPanel dataSetsSearchPanel = new DataSetsSearchSelectionPanel(archiveServer, descriptor, downloadModule, environment, archiveModulePanelConfig);
		dataSetsSearchPanel.startThreads();
		panels.add(dataSetsSearchPanel);
		// The tabs are added as data sets, create event and then search event, so indexes 0, 1 and
		// 2 in the setIconAt calls follow that order. Changing the order of the adds means
		// changing the icon indexes too.
		tabbedPane.add(MESSAGES.getString("MainPanel.DataSets"), dataSetsSearchPanel);

        tabbedPane.add(MESSAGES.getString("MainPanel.CreateNewEvent"), eventPanel);
        tabbedPane.add(MESSAGES.getString("MainPanel.SearchEvent"), searchEventPanel);

        tabbedPane.setIconAt(0, searchForecastIcon);
        tabbedPane.setIconAt(1, manageEventIcon);
        tabbedPane.setIconAt(2, searchIcon);
        mainPanel.add(tabbedPane, BorderLayout.CENTER);

        return mainPanel;
    }

    public void setConfigFile(final ConfigFile configFile) {
        this.configFile = configFile;
    }

    @SuppressWarnings({"FeatureEnvy"})
    public void run(final FewsEnvironment environment, final String xmlExpression_xmlstring) {
        // Stored for later use by preSelectedCatchmentsAndRegions and createCenterPanel.
        this.segmentSelection = environment.getSegmentSelection();
        this.environment = environment;
        // the layout of the tabs (initGui) is set before run returns: the plug-in frame then sizes the panel to the work area
        setLayout(new BorderLayout());
        boolean isSaClient = ClientType.getByName(environment.getClientTypeId()) == ClientType.SA;

        try {
            // Any configuration failure is rethrown unchecked, so run stops before any label is
            // added.
            this.archiveModulePanelConfig = new ArchiveModulePanelConfig(environment.getDataStore(), environment.getRegionConfig(), configFile, isSaClient);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        archiveServer = archiveModulePanelConfig.getArchive();

        // The tabs are built only when both static checks pass; otherwise only the message label
        // is shown. The same Thread object cannot be started twice, so a second run with a live
        // connection would throw IllegalThreadStateException.
        if (ArchiveServer.isConnected() && ArchiveServer.isVersionMatched()) {
            infoLabel = new JLabel("Loading.. please wait");
            add(infoLabel);
            catalogueLoadThread.start();
        } else {
            infoLabel = new JLabel("The archive is not connected or the the version doesn't match!");
            add(infoLabel);
        }
    }

    /**
     * Runs on the event thread and does nothing after dispose. It replaces the label with the
     * tabs, then applies the segment already selected so the new panels start with it.
     */
    private void initGui() {
        if (!alive) {
            return;
        }
        removeAll();
        final JPanel mainPanel = createCenterPanel();
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        // The panel may already be showing, so the new content needs a fresh layout and paint.
        revalidate();
        repaint();

        preSelectedCatchmentsAndRegions();
    }

    /**
     * Does no work itself beyond posting initGui to the event queue, so the tabs are built after
     * run has returned.
     */
    private final Thread catalogueLoadThread = new Thread("_" + ArchiveModulePanel.class.getSimpleName() + "Thread") {
        public void run() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    initGui();
                }
            });
        }
    };

    /**
     * With no selected segment the panels keep their defaults.
     */
    private void preSelectedCatchmentsAndRegions(){
        final SegmentNode segment = segmentSelection.getSelectedSegment();
        if(segment != null){
            setSegment(segment);
        }
    }

    public boolean isAlive() {
        return alive;
    }

    /**
     * Only sub-panels that implement Disposable are disposed. Clearing alive stops an initGui that
     * is still pending from building the tabs.
     */
    public void dispose() {
        for (final JPanel panel : panels) {
            if (panel instanceof Disposable) {
                ((Disposable)panel).dispose();
            }
        }
        alive = false;
    }

    public void toFront() {
        setVisible(true);
    }

    /**
     * Walks up the group nodes until it finds a node with an area id, and returns null if the
     * chain ends without one. Example: a segment without an area id whose group has one returns
     * that group. The argument must be non-null.
     */
    private static SegmentNode getArea(final SegmentNode segmentNode) {
        if (segmentNode.getNode().getAreaId() != null) {
            return segmentNode;
        } else if (segmentNode.getGroupNode() != null) {
            return getArea(segmentNode.getGroupNode());
        } else {
            return null;
        }
    }

    /**
     * Segments that do not lie in any area are ignored. Before initGui runs the panel list is
     * empty, so nothing is updated.
     */
    public void setSegment(final SegmentNode segmentNode) {
        final SegmentNode area = getArea(segmentNode);
        if (area == null) {
            return;
        }

        updateSubPanels(segmentNode, area);
    }

    private void updateSubPanels(final SegmentNode segmentNode, final SegmentNode areaNode) {
        // Segments keep their state selection in their task properties; the segment's
        // start of run is the earliest state time relative to the system time.
        final SegmentNode selectedSegment = segmentSelection.getSelectedSegment();
        // Uses the segment currently selected in the environment, not the argument, and only when
        // it has a state selection other than NONE; its start of run goes to the start-time
        // consumers.
        final boolean stateSelected = selectedSegment != null && !selectedSegment.getTaskProperties().getStateSelection().equals(ModuleInstanceStateSelection.NONE);
        for (final JPanel panel : panels) {

            if (panel instanceof StartTimeConsumer && stateSelected) {
                final long startTime = selectedSegment.getStartRun();
                ((StartTimeConsumer)panel).setStartTime(startTime);
            }

            if (panel instanceof SelectedCatchmentConsumer) {
                // The area is looked up in the archive configuration by the area node's id; if the
                // id is unknown there, the consumer keeps its current catchments.
                final Area area = this.archiveServer.getArchiveConfig().getAreas().getArea(areaNode.getNode().getAreaId());
                if (area != null) {
                    ((SelectedCatchmentConsumer)panel).setSelectedCatchments(area);
                }
            }
        }

    }

}
