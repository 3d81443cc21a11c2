/*
 * Hosts the archive module as a Swing explorer plugin whose tabbed sub-panels are built only after
 * the archive server connects. run reads the configuration file passed to setConfigFile, resolves
 * the archive server and starts a 100 ms timer. On the first tick after the panel is visible and
 * the server is connected, the timer builds the tabs. Segment selections reach the built
 * sub-panels as a start time and a catchment area. A shared listener tells both event panels to
 * reload. dispose stops the timer and releases every sub-panel that is Disposable.
 */
package nl.ixvodex.fews.gui.plugin.event;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.Timer;

import nl.ixvodex.archive.config.ArchiveConfig;
import nl.ixvodex.archive.config.Area;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.event.config.ArchiveModulePanelConfig;
import nl.ixvodex.fews.gui.plugin.event.consumers.SelectedCatchmentConsumer;
import nl.ixvodex.fews.gui.plugin.event.consumers.StartTimeConsumer;
import nl.ixvodex.fews.gui.plugin.event.panels.archiveupload.ArchiveUploadPanel;
import nl.ixvodex.fews.gui.plugin.event.panels.createevent.EventManagementPanel;
import nl.ixvodex.fews.gui.plugin.event.panels.dataset.DataSetsSearchSelectionPanel;
import nl.ixvodex.fews.gui.plugin.event.panels.searchevent.DatabaseSearchPanel;
import nl.ixvodex.fews.gui.plugin.event.panels.searchevent.SearchEventPanel;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.system.ArchiveServer;
import nl.ixvodex.fews.system.DownloadModule;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.system.ArchiveDatabaseSettings;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.App;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.swing.MnemonicUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ArchiveModulePanel extends JPanel
    implements FewsExplorerPlugin, SegmentSelectionConsumer, ConfigFileConsumer, FewsExplorerSelectionConsumer {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Sub-panels in creation order, which is also the order that updateSubPanels visits and
	 * dispose releases them; tabs are added in a different order.
	 */
	private final ArrayList<JPanel> panels = new ArrayList<>();
	private ConfigFile configFile = null;
	private ArchiveModulePanelConfig archiveModulePanelConfig = null;
	/**
	 * Volatile so that a thread other than the one running dispose still sees the false value it
	 * sets.
	 */
	private volatile boolean alive = true;
	private SegmentSelection segmentSelection = null;
	private FewsEnvironment environment = null;
	private ArchiveServer archiveServer = null;
	private DataSetsSearchSelectionPanel archiveDataSetsPanel = null;
	private EventManagementPanel eventPanel = null;
	private SearchEventPanel searchEventPanel = null;
	private DatabaseSearchPanel databaseSearchPanel = null;
	private ArchiveUploadPanel archiveUploadPanel = null;
	private JLabel infoLabel = null;
	/**
	 * Set after the first build attempt so that later timer ticks return at once.
	 */
	private final AtomicBoolean init = new AtomicBoolean(false);
	/**
	 * Computed once in run from the system archive settings; it decides whether the database
	 * search panel and its tab are created.
	 */
	private boolean isArchiveDataBaseAvailable = false;

	private boolean hasPermissionForArchiveUploadPanel() {
		Permissions instance = Permissions.getInstance();
		if (archiveModulePanelConfig.getUploadNewDataPermission() == null) {
			return true;
		}
		return instance.hasPermission(archiveModulePanelConfig.getUploadNewDataPermission());
	}

	/**
	 * Swing timer, so ticks run on the event dispatch thread and may change components directly;
	 * it waits until the panel is showing, the build has not happened yet and the server is
	 * connected.
	 */
	private final Timer updateUiTimer = new Timer(100, event -> {
		if (!isShowing()) {
			return;
		}
		if (init.get()) {
			return;
		}
		if (!ArchiveServer.isConnected()) {
			return;
		}
		try {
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
			// Set in finally so that a failed build is not attempted again on every later tick.
			init.set(true);
		}
	});

	/**
	 * Reads the archive event types from the server config, so the config must already be loaded,
	 * as initGui does first.
	 */
	private JPanel createCenterPanel() {

		final JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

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
		// One download module is shared by the search-event and data-set panels, so both write to
		// the same configured folders.
		final DownloadModule module = new DownloadModule(downloadFolderExternalForecasts,
			downloadFolderRatingCurves, downloadFolderSimulated, downloadFolderHistoricalEvents,
			downloadFolderForecasterNotes, downloadFolderObserved, downloadFolderConfig,
			downloadFolderSnapShots, downloadFolderProducts,
			archiveServer.getArchiveConfig().getArchiveEventTypes(), downloadFolderEventAttachments,
			archiveModulePanelConfig.getArchive());

		final JTabbedPane pane = new JTabbedPane();

		final BufferedImageIcon manageEventIcon = IconUtils
			.getIcon(ArchiveModulePanel.class, "icons", "Manage_event_tab.svg");
		final BufferedImageIcon archiveIcon = IconUtils
			.getIcon(ArchiveModulePanel.class, "icons", "archive.svg");
		final BufferedImageIcon searchIcon = IconUtils
			.getIcon(ArchiveModulePanel.class, "icons", "search.svg");
		final BufferedImageIcon searchForecastIcon = IconUtils
			.getIcon(ArchiveModulePanel.class, "icons", "search_forecast.svg");

		// Each tab's panel is created only when the configuration does not hide that tab.
		if (!archiveModulePanelConfig.getHideSearchEventTab()) {
			addSearchEventPanel(module);
		}
		if (!archiveModulePanelConfig.getHideCreateEventTab()) {
			addEventPanel();
		}
		if (!archiveModulePanelConfig.getHideDownloadDataSetsTab()) {
			addArchiveDataSetPanel(module);
		}
		if (!archiveModulePanelConfig.getHideArchiveDatabaseTab()) {
			addDatabaseSearchPanel();
		}
		if (isShowArchiveUploadTab()) {
			addArchiveUploadPanel();
		}
		addIcons(pane, manageEventIcon, searchIcon, searchForecastIcon, archiveIcon);

		panel.add(pane, BorderLayout.CENTER);

		return panel;
	}

	private boolean isShowArchiveUploadTab()
	{
		return false;
	}

	private void addArchiveUploadPanel() {
		if (!environment.getClientType().isStandAlone()) {
			return;
		}
		archiveUploadPanel = new ArchiveUploadPanel(environment, archiveServer,
			archiveModulePanelConfig.getArchiveUploadIdMapId(),
			archiveModulePanelConfig.getTemporaryFolderUploadDataSets());
		panels.add(archiveUploadPanel);
	}

	/**
	 * Creates the panel only when an archive database is configured; a failure while building it
	 * is logged as a warning with the exception message only.
	 */
	private void addDatabaseSearchPanel() {
		try {
			if (!isArchiveDataBaseAvailable) {
				return;
			}
			databaseSearchPanel = new DatabaseSearchPanel(environment);
			panels.add(databaseSearchPanel);
		} catch (Exception e) {
			log.warn(e.getMessage());
		}
	}

	/**
	 * startThreads runs before the panel is registered, and a failure is logged rather than
	 * rethrown, so the other tabs are still built.
	 */
	private void addArchiveDataSetPanel(DownloadModule module) {
		try {
			archiveDataSetsPanel = new DataSetsSearchSelectionPanel(archiveServer, module,
				environment, archiveModulePanelConfig, archiveServer, isArchiveDataBaseAvailable);
			archiveDataSetsPanel.startThreads();
			panels.add(archiveDataSetsPanel);
		} catch (Exception e) {
			log.warn(e.getMessage());
		}
	}

	/**
	 * Receives the shared dirty listener so that changes made here can make the search panel
	 * reload its events too.
	 */
	private void addEventPanel() {
		eventPanel = new EventManagementPanel(archiveModulePanelConfig, archiveServer,
			environment.getDateFormat(), environment.getSystemTime(), environment.getDataStore(),
			environment.getRegionConfig(), eventsDirtyActionListener, environment.getHttpHeadersProvider());
		eventPanel.startThreads();
		panels.add(eventPanel);
	}

	private void addSearchEventPanel(DownloadModule module) {
		searchEventPanel = new SearchEventPanel(archiveServer, environment,
			archiveModulePanelConfig, module, eventsDirtyActionListener,
			archiveModulePanelConfig.getArchiveImportWorkflow());
		panels.add(searchEventPanel);
	}

	private void addIcons(final JTabbedPane pane, final Icon manageEventIcon, final Icon archiveIcon,
		Icon searchIcon, final Icon searchForecastIcon) {

		// Tab index for setIconAt, increased only when a tab is added so that each icon lands on
		// the tab just inserted; with the data-set tab hidden, the event tab becomes index 0.
		int i = 0;
		if (!archiveModulePanelConfig.getHideDownloadDataSetsTab()) {
			MnemonicUtils.addTab(pane, Messages.get("MainPanel.DataSets"), archiveDataSetsPanel);
			pane.setIconAt(i, searchIcon);
			i++;
		}

		if (!archiveModulePanelConfig.getHideCreateEventTab()) {
			MnemonicUtils.addTab(pane, Messages.get("MainPanel.CreateNewEvent"), eventPanel);
			pane.setIconAt(i, manageEventIcon);
			i++;
		}

		if (!archiveModulePanelConfig.getHideSearchEventTab()) {

			MnemonicUtils.addTab(pane, Messages.get("MainPanel.SearchEvent"), searchEventPanel);
			pane.setIconAt(i, archiveIcon);
			i++;
		}

		// Also checks database availability because addDatabaseSearchPanel builds no panel without
		// a database.
		if (isArchiveDataBaseAvailable && !archiveModulePanelConfig.getHideArchiveDatabaseTab()) {
			MnemonicUtils.addTab(pane, Messages.get("MainPanel.DatabaseSearch"), databaseSearchPanel);
			pane.setIconAt(i, searchIcon);
			i++;
		}

		if (isShowArchiveUploadTab()) {
			MnemonicUtils.addTab(pane, Messages.get("MainPanel.ArchiveUploadPanel"), archiveUploadPanel);
			pane.setIconAt(i, searchForecastIcon);
		}
	}

	/**
	 * Must be called before run, which reads this file into the panel configuration.
	 */
	public void setConfigFile(ConfigFile configFile) {
		this.configFile = configFile;
	}

	@Override
	public void run(final FewsEnvironment environment, String title) throws Exception {
		this.segmentSelection = environment.getSegmentSelection();
		this.environment = environment;

		final boolean standAlone = environment.getClientType().isStandAlone();
		archiveModulePanelConfig = new ArchiveModulePanelConfig(environment.getDataStore(),
			environment.getRegionConfig(), configFile, standAlone,
			environment.getHttpHeadersProvider());
		archiveServer = archiveModulePanelConfig.getArchive();
		// The database tab depends on whether the system archive settings name any database at
		// all.
		isArchiveDataBaseAvailable = environment.getDataStore().getConfig().getSystemConfig()
				.getArchives().getArchiveDatabaseSettings() != ArchiveDatabaseSettings.NONE;
		infoLabel = new JLabel("Loading.. please wait");
		updateUiTimer.start();

		// F1 on any focused descendant opens the help topic for this module.
		ActionListener listener = FewsGuiUtil.createHelpTopicListener(App.getMainWindow(), "Using the Deltares Open Archive");
		getRootPane().registerKeyboardAction(listener, KeyStrokes.F1.getKeyStroke(),
			JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}

	/**
	 * Loads the archive server configuration first, then replaces the current content with the
	 * tabbed panel and applies the current segment selection.
	 */
	private void initGui() {
		archiveServer.loadConfigFromArchiveServer(true, environment.getHttpHeadersProvider());

		removeAll();
		final JPanel panel = createCenterPanel();
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);

		preSelectedCatchmentsAndRegions();
	}

	/**
	 * Segment changes that came before the build found an empty panel list, so the current
	 * selection is applied once the panels exist.
	 */
	private void preSelectedCatchmentsAndRegions() {
		final SegmentNode selectedSegment = segmentSelection.getSelectedSegment();
		if (selectedSegment != SegmentNode.NONE) {
			setSegment(selectedSegment);
		}
	}

	public boolean isAlive() {
		return alive;
	}

	public void toFront() {
		setVisible(true);
	}

	/**
	 * Stops the timer before disposing sub-panels so that no build can start during or after
	 * disposal.
	 */
	public void dispose() {

		updateUiTimer.stop();

		for (final JPanel panel : panels) {
			if (panel instanceof Disposable) {
				((Disposable) panel).dispose();
			}

		}

		alive = false;
	}

	/**
	 * Walks up group nodes until one has an area id; if a segment lacks one but its group has it,
	 * the group is returned, and null means no node up to the top has an area.
	 */
	private static SegmentNode getArea(final SegmentNode node) {
		if (node.getNode().getAreaId() != null) {
			return node;
		} else if (node.getGroupNode() != SegmentNode.NONE) {
			return getArea(node.getGroupNode());
		}
		return null;
	}

	@Override
	public void setSegment(final SegmentNode node) {
		// Segments outside any area are ignored, so sub-panels keep their earlier selection.
		SegmentNode area = getArea(node);
		if (area == null) {
			return;
		}
		updateSubPanels(area);
	}

	/**
	 * Gives start-time consumers the earliest state time for the current system time when a state
	 * is selected, and catchment consumers the archive area whose id matches the node.
	 */
	private void updateSubPanels(final SegmentNode node) {

		final StateSelection selectedState = segmentSelection.getSelectedState();
		for (final JPanel panel : panels) {
			if (panel instanceof StartTimeConsumer && selectedState != StateSelection.NONE) {
				long earliestStateTime = selectedState.getEarliestStateTime(environment.getSystemTime());
				((StartTimeConsumer) panel).setStartTime(earliestStateTime);

			}
			if (panel instanceof SelectedCatchmentConsumer) {
				ArchiveConfig archiveConfig = archiveServer.getArchiveConfig();
				// The lookup yields null when the archive config, its area list or the matching
				// area is absent, and then the panel is left as it is.
				Area area = archiveConfig != null && archiveConfig.getAreas() != null ? archiveConfig
					.getAreas().getArea(node.getAreaId()) : null;
				if (area != null) {
					((SelectedCatchmentConsumer) panel).setSelectedCatchments(area);
				}
			}

		}
	}

	/**
	 * Shared by the event management and search event panels; the null checks cover a panel hidden
	 * by configuration or not yet built.
	 */
	private final ActionListener eventsDirtyActionListener = new ActionListener() {

		@Override
		public void actionPerformed(final ActionEvent e) {
			if (eventPanel != null) {
				eventPanel.markEventDataDirty();
			}
			if (searchEventPanel != null) {
				searchEventPanel.markEventDataDirty();
			}
		}
	};

	@Override
	public void setFewsExplorerSelection(FewsExplorerSelection fewsExplorerSelection) {
		// The upload panel is only built for stand-alone clients when its tab is shown, so
		// selections are otherwise dropped.
		if (archiveUploadPanel == null) {
			return;
		}
		archiveUploadPanel.setFewsExplorerSelection(fewsExplorerSelection);
	}

}
