package nl.ixvodex.fews.configmanagement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.configeditor.main.ConfigEditorController;
import nl.ixvodex.fews.configmanagement.fileimport.ConfigFileImportCandidate;
import nl.ixvodex.fews.configmanagement.fileimport.ConfigFileImportCandidateStatus;
import nl.ixvodex.fews.configmanagement.fileimport.ConfigFileImportUtils;
import nl.ixvodex.fews.configmanagement.fileimport.ConfigImportInfo;
import nl.ixvodex.fews.configmanagement.fileimport.ImportReviewDialog;
import nl.ixvodex.fews.configmanagement.fileimport.SelectConfigRootDialog;
import nl.ixvodex.fews.configmanagement.revisionmanagement.DatabaseRevisionManager;
import nl.ixvodex.fews.configmanagement.revisionmanagement.RevisionManagerPanel;
import nl.ixvodex.fews.configmanagement.revisionmanagement.RevisionStorageTables;
import nl.ixvodex.fews.configmanagement.view.ActiveVersionTableCellRenderer;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.AboutDialog;
import nl.ixvodex.fews.gui.explorer.AboutUtils;
import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.gui.explorer.ExplorerLoggingPanel;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerClipBoard;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsStatusBar;
import nl.ixvodex.fews.gui.explorer.HostCredentials;
import nl.ixvodex.fews.gui.explorer.LabelGenerator;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.systemmonitor.FewsSessionsTable;
import nl.ixvodex.fews.gui.plugin.systemmonitor.SystemMonitorDialog;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.shapes.CachedShapesResourceFactory;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.DiffDialog;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Main frame and FewsEnvironment of the configuration manager; many environment methods return
 * null, false, a fixed value or the shared dateFormat, and several throw
 * UnsupportedOperationException, so code expecting a full explorer environment gets little from
 * them.
 */
@SuppressWarnings("unused")
public class ConfigurationManagementGui extends JFrame implements FewsEnvironment {
	private static final Logger log = Logger.getLogger(ConfigurationManagementGui.class);

	/**
	 * Kept from construction; only isRevisionFullResetEnabled is read, when initGui builds the
	 * revision tab.
	 */
	private final ConfigManagerCommandLineOptions commandLineOptions;

	//class variables
	private final JTabbedPane mainTabPane = new JTabbedPane();
	/**
	 * Horizontal split with the tree on the left and, on the right, a panel that holds
	 * rightSplitPane.
	 */
	private final JSplitPane splitPane = new JSplitPane();
	/**
	 * Vertical split on the right: version table on top, log panel at the bottom; its divider is
	 * placed at 400 px in both initGui and initTreeAndTableGui.
	 */
	private final JSplitPane rightSplitPane = new JSplitPane();

	private final JMenu editMenu = new JMenu();
	/**
	 * Enabled only while the first tab is shown; processTabChange switches it.
	 */
	private final JMenu managementMenu = new JMenu();
	/**
	 * The delete menu items, popup items and deleteButton are fields, not locals, so
	 * setPreventDeletion can hide them after the GUI is built.
	 */
	private final JMenuItem deleteMenuItem = new JMenuItem();
	private final JMenuItem deleteInactiveMenuItem = new JMenuItem();

	/**
	 * Right-click menu over the version table, holding View (enabled for one selected row) and
	 * Compare (enabled for two).
	 */
	private final JPopupMenu contextPopupMenu = new JPopupMenu();
	/**
	 * Right-click menu of the tree with export, import, delete inactive and delete.
	 */
	private final JPopupMenu popupMenu = new JPopupMenu();
	private final JMenuItem popupDeleteMenuItem = new JMenuItem();
	private final JMenuItem popupDeleteInactiveMenuItem = new JMenuItem();
	/**
	 * Its selected state decides whether the tree is grouped by type, both in populateTree and in
	 * the group-by toggle action.
	 */
	private final JToggleButton groupByTypeButton = new JToggleButton();
	private final JButton deleteButton = new JButton();
	/**
	 * Fields are keyed by the strings "1" to "5": user, clock, system status, memory use (also
	 * used for the group-by text), acknowledgement icon; configureStatusBar creates them and all
	 * later setText, setIcon and setBackground calls use the same keys.
	 */
	private final FewsStatusBar statusBar = new FewsStatusBar();
	private final JButton saveButton = new JButton();
	private final DataStore dataStore;

	/**
	 * Static and null; currentTimeTimer passes it every second as the tooltip of status field "3".
	 */
	private static final String mcName = null;

	/**
	 * Level found by searchUnacknLogLevelID, or null; volatile because
	 * refreshUnacknowledgedLogLevel writes it from a background thread while the clock timer reads
	 * it on the event thread.
	 */
	private volatile Level unacknLogLevel = null;

	/**
	 * Kept false, so a WARN level alone still shows the acknowledged icon.
	 */
	private static final boolean showIconForUnacknowledgedWarnings = false;

	/**
	 * Created in initGui; resetRevisionData needs it, which is why the constructor calls
	 * resetRevisionData after initGui.
	 */
	private RevisionManagerPanel revisionManagerPanel = null;

	/**
	 * Created in initTreeAndTableGui; selectTree, the table actions and the refreshTimer all read
	 * it and need that method to have run.
	 */
	private JTable configTable = null;

	/**
	 * JVM start time in ms, used in the database session description and in the About dialog's
	 * system info.
	 */
	private final long applicationStartTime = ManagementFactory.getRuntimeMXBean().getStartTime();

	/**
	 * One-second clock timer; both configureStatusBar and its own handler stop it and start it
	 * again around their updates.
	 */
	private Timer currentTimeTimer = null;

	/**
	 * Set up by initDataModels; the table model formats timestamps with dateFormat.
	 */
	private ConfigTableModel tableModel;
	private ConfigDataAccess dataAccess;
	private ConfigPopulateTree populateTree;
	private ConfigValidate validate;
	/**
	 * Created in initGui with revisionManager, so initData must have run before initGui.
	 */
	private ThreadSafeDynamicConfigTree treePanel = null;

	private final ExplorerLoggingPanel loggingPanel = new ExplorerLoggingPanel(null);
	/**
	 * Used for the status clock, the version table and the About info; the constructor resets its
	 * zone to App.getInitialDefaultTimeZone().
	 */
	private final FastDateFormat dateFormat = FastDateFormat.getInstance(
			"yyyy-MM-dd HH:mm:ss z", TimeZone.getDefault(), Locale.getDefault(), null);
	/**
	 * Starts at SimpleEquidistantTimeStep.HOUR.previousTime of the wall clock at construction and
	 * changes only through setSystemTime.
	 */
	private long currentSystemTime = SimpleEquidistantTimeStep.HOUR.previousTime(System.currentTimeMillis());
	private final ClientType clientType;
	private final ExtendedDataSource dataSource;
	/**
	 * Session in the runs data: an SA session for local use, an OC session in the database, NONE
	 * after a failed database insert, or null when createDDASessionInDatabase stopped because
	 * another active user was found.
	 */
	private SystemActivityDescriptor session = null;
	private static final String[] XML_FILE_EXTENSIONS = new String[]{"xml"};
	private static final String[] ZIP_FILE_EXTENSIONS = new String[]{"zip"};
	private static final String[] HTML_FILE_EXTENSIONS = new String[]{"html","js","css"};
	/**
	 * Extensions for the MAPS and IMAGES file types come from ConfigManFileOperations and feed
	 * both the filters and their descriptions below.
	 */
	private static final String[] MAP_FILE_EXTENSIONS = ConfigManFileOperations.getValidFileExtensions(ConfigFileTypeSimpleType.MAPS);
	private static final String[] IMAGE_FILE_EXTENSIONS = ConfigManFileOperations.getValidFileExtensions(ConfigFileTypeSimpleType.IMAGES);
	private static final SimpleFileFilter XML_FILE_FILTER = new SimpleFileFilter(XML_FILE_EXTENSIONS, "XML files (*.xml)", true);
	private static final SimpleFileFilter HTML_FILE_FILTER = new SimpleFileFilter(HTML_FILE_EXTENSIONS, null, true);
	private static final SimpleFileFilter ZIP_FILE_FILTER = new SimpleFileFilter(ZIP_FILE_EXTENSIONS, "ZIP files (*.zip)", true);
	/**
	 * The description lists every extension: for extensions a and b it reads "Map files (*.a;
	 * *.b)", since join puts "; *." between them and the prefix adds the first "*.".
	 */
	private static final SimpleFileFilter MAP_FILE_FILTER = new SimpleFileFilter(MAP_FILE_EXTENSIONS, "Map files (*." + TextUtils.join(MAP_FILE_EXTENSIONS, "; *.") + ')', true);
	private static final SimpleFileFilter IMAGE_FILE_FILTER = new SimpleFileFilter(IMAGE_FILE_EXTENSIONS, "Image files (*." + TextUtils.join(IMAGE_FILE_EXTENSIONS, "; *.") + ')', true);
	/**
	 * Offered by importProcess for nodes of type TXT or NONE.
	 */
	private static final SimpleFileFilter ALL_FILE_FILTER = new SimpleFileFilter(new String[]{"*.*"}, "All files (*.*)", false);

	private final Messages language;
	/**
	 * The Config Editor controller once started; together with configEditorStarting it lets
	 * editConfigMenuItem_actionPerformed refuse a second launch, even before the controller
	 * exists.
	 */
	private ConfigEditorController configEditor = null;
	private boolean configEditorStarting = false;
	/**
	 * Set by worker threads and populateTree; the refreshTimer clears it and redraws the table for
	 * selectedNode on the event thread.
	 */
	private boolean tableDirty = false;
	/**
	 * Set after the session was created or updated; the refreshTimer then repaints status field
	 * "3" with the current colour and description.
	 */
	private boolean statusDirty = false;
	private static final Color STATUS_BAR_LOGGED_ON = new Color(0xD0F5A9);

	/**
	 * Fires every 100 ms on the event thread: applies a pending table redraw and status change,
	 * then refreshes the memory field. Each flag is cleared before its work, so a flag set again
	 * by a worker during that work is picked up on the next tick.
	 */
	private final Timer refreshTimer = new Timer(100, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (tableDirty) {
				tableDirty = false;
				// With selectedNode null this selects the root and hides the table, e.g. after
				// refreshAfterConfigUpdate cleared selectedNode.
				selectTree(selectedNode);
				// Writes the node's remembered row into whichever node is selected in the tree,
				// through selectTable.
				if (selectedNode != null) selectTable(selectedNode.getSelectedRow());
				// Cleared so a later tableDirty set by populateTree alone leads to the root being
				// selected rather than this node being redrawn again.
				selectedNode = null;
			}
			if (statusDirty) {
				statusDirty = false;
				statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
				statusBar.setText(getCurrentSystemStatusDescription(), String.valueOf(3));
			}
			updateMemoryStatus();
		}

		// Cache of the last used-memory reading and its share of the heap; the fraction is only
		// recomputed when the reading changes, but the text and bar are written on every tick.
		private long lastMemoryUsage = 0;
		private double lastMemoryUsageFraction = 0;

		private void updateMemoryStatus() {
			long usedMem = MemoryManager.getUsedMemoryAfterLastGC();
			if (lastMemoryUsage != usedMem) {
				lastMemoryUsage = usedMem;
				// E.g. 950 MB used of a 1000 MB heap gives 0.95, which is above 0.9, so the bar
				// below takes the warning colour instead of the normal capacity colour.
				lastMemoryUsageFraction = (double) usedMem / MemoryManager.HEAP_SIZE;
			}

			Color capacityColor = (lastMemoryUsageFraction > 0.9) ?
					PredefinedColor.STATUS_BAR_CAPACITY_WARNING.getColor() : PredefinedColor.STATUS_BAR_CAPACITY.getColor();
			statusBar.setText(ByteSize.toString(usedMem), String.valueOf(4));
			statusBar.setProgress(lastMemoryUsageFraction, capacityColor, String.valueOf(4));
		}
	});

	/**
	 * Node to redraw on the next timer tick once tableDirty is set; written by worker threads and
	 * the delete and import actions, read and cleared on the event thread.
	 */
	private ConfigurationNode selectedNode = null;
	/**
	 * Start folder of the import file chooser; set to the chooser's current folder after each
	 * approved import.
	 */
	private File lastImportDir;
	/**
	 * Export folder; askExportDir stores each valid choice here and in UserSettings under
	 * ConfigManagement/ExportConfigPath, the same key the constructor reads.
	 */
	private File exportConfigDir;
	/**
	 * Folder offered by the root import dialog; importRootConfig stores each choice here and under
	 * ConfigManagement/ImportConfigPath.
	 */
	private File importConfigDir;
	/**
	 * Version id under which imported files are put into the current revision until a commit gives
	 * them a real version.
	 */
	public final static String UNCOMMITTED = "uncommitted";


	/**
	 * Heartbeat thread for the database session; only createDDASessionInDatabase starts it.
	 */
	private final Thread updateSessionThread = new Thread(ConfigurationManagementGui.this::updateSessionRunnable,
			"_UpdateSession");
	/**
	 * Set only on the OC database path; remains null for SA clients and when another active user
	 * is found.
	 */
	private FewsSessionsTable fewsSessionsTable = null;
	/**
	 * Read from the database on the OC path, otherwise left as "unknown"; saveActionPerformed
	 * passes it to getNewConfigVersion.
	 */
	private String mcId = "unknown";

	/**
	 * Holds the current revision buffer and the set of files marked for deletion; created in
	 * initData after the data models.
	 */
	private DatabaseRevisionManager revisionManager;
	/**
	 * Registered with FewsInstance in the constructor so a shutdown closes the database session;
	 * exit unregisters it and then calls it directly.
	 */
	private final Listener<FewsInstance> shutdownListener = new Listener<FewsInstance>() {
		public synchronized void performed(FewsInstance instance) {
			closeSessionInDatabase();
		}
	};


	/**
	 * Construct the frame
	 * @param clientType
	 * @param dataStore
	 * @param configManagerCommandLineOptions
	 */
	public ConfigurationManagementGui(final ClientType clientType,
									  final DataStore dataStore,
									  final ConfigManagerCommandLineOptions configManagerCommandLineOptions)
			throws DataStoreException, SQLException, IOException
	{

		// Each of the three arguments is required and is checked before any field is set.
		if (dataStore == null) {
			throw new IllegalArgumentException("dataStore == null");
		}
		if (clientType == null) {
			throw new IllegalArgumentException("clientType == null");
		}
		if (configManagerCommandLineOptions == null) {
			throw new IllegalArgumentException("configManagerCommandLineOptions == null");
		}
		this.commandLineOptions = configManagerCommandLineOptions;
		// Without saved settings, export goes to an export_config folder in the region dir and
		// root import starts in the region dir itself.
		this.exportConfigDir = new File(UserSettings.getString("ConfigManagement", "ExportConfigPath",
				FewsInstance.getRegionDir().getAbsolutePath() + File.separatorChar + "export_config"));
		this.importConfigDir = new File(UserSettings.getString("ConfigManagement", "ImportConfigPath",
				FewsInstance.getRegionDir().getAbsolutePath()));
		dateFormat.setTimeZone(App.getInitialDefaultTimeZone());
		this.clientType = clientType;
		this.dataStore = dataStore;
		this.dataSource = dataStore.getDataSource();
		this.language = ConfigManagementApplication.getLanguage();
		this.lastImportDir = new File(FewsInstance.getRegionDir() + "//Config//");

		// Maximized at once; initGui later also sizes the frame to the screen and moves it to the
		// top-left corner.
		setExtendedState(MAXIMIZED_BOTH);
		enableEvents(WindowEvent.WINDOW_EVENT_MASK);

		// Registered before any session exists; closeSessionInDatabase catches and logs whatever
		// the close throws.
		FewsInstance.setShutdownListener(shutdownListener);
		// The config store is refreshed here and again inside initData after the data models and
		// revision manager exist.
		refresh();
		initData();
		// Called once synchronously so the first status bar already shows the right
		// acknowledgement icon.
		searchUnacknLogLevelID();
		// Needs revisionManager, which initData creates.
		revisionManager.initCurrentRevisionBuffer();

		// Force the GUI part to run within the EDT using invokeAndWait
		try {
			// initGui needs revisionManager from initData, and resetRevisionData needs the
			// revision tab that initGui creates, so both steps run in this order inside one
			// invokeAndWait.
			SwingUtilities.invokeAndWait(() -> {
				try {
					initGui();
					resetRevisionData();
				} catch (ClassNotFoundException e) {
					// A renderer class lookup failure is only logged; construction goes on.
					log.error(e.getMessage(), e);
				}
			});
		} catch (InterruptedException | InvocationTargetException e) {
			log.error(e.getMessage(), e);
		}

		// Started last because each tick may call selectTree, which uses configTable built by
		// initGui.
		refreshTimer.start();

		log.info("Gui.Initialized: " + ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.guistarted"));
		if (!RevisionStorageTables.isImproved201101ConfigRevisionSetsStorage())
			log.info("Started with option -migrate_configrevisions");
	}

	@Override
	public HostCredentials getHostCredentials(final String name) {
		throw new UnsupportedOperationException("Not implemented");
	}


	@Override
	public List<Component> getAllDisplays() {
		return null; //Gui does not support display plugins
	}


	@Override
	public Displays getDockingDisplays() {
		return null; //Gui does not support docking displays
	}

	/**
	 * Delegates to the revision tab, which exists only after initGui.
	 */
	public void resetRevisionData() {
		revisionManagerPanel.resetRevisionData();
	}

	/**
	 * Hides all five delete controls: both popup items, both menu items and the toolbar button;
	 * their action handlers stay registered.
	 */
	public void setPreventDeletion() {
		popupDeleteInactiveMenuItem.setVisible(false);
		popupDeleteMenuItem.setVisible(false);
		deleteMenuItem.setVisible(false);
		deleteInactiveMenuItem.setVisible(false);
		deleteButton.setVisible(false);
	}

	/**
	 * Opens a session for the client type, builds the data models and revision manager, refreshes
	 * the store, then loads global.properties with path variables.
	 */
	private void initData() throws DataStoreException, SQLException, IOException {
		if (dataSource == null) {
			throw new IllegalArgumentException("dataSource == null");
		}
		// SA gets a local session; OC needs a non-embedded data source and gets a database session
		// plus mcId; any other case, OC on an embedded source included, throws.
		if (clientType == ClientType.SA) {
			createLocalSession();
		} else if (clientType == ClientType.OC && !dataSource.isEmbedded()) {
			createDDASessionInDatabase();
			mcId = FewsSqlUtils.getMcId(dataSource);
		} else {
			throw new IllegalArgumentException(language.getString("ConfigurationManagementGui.unknowClient") + clientType
					+ "\nFrom 2017.02 onwards Config Manager only works via DDA or SA");
		}
		initDataModels();
		// On a non-embedded store, config rows left under the uncommitted version id are removed
		// before the revision manager is built.
		if (!dataSource.isEmbedded()) {
			dataAccess.removeConfigWithUncommittedVersionId(dataSource);
		}
		// Created after the data models; the constructor and initGui both rely on it.
		this.revisionManager = new DatabaseRevisionManager(dataStore);

		refresh();
		try {
			File globalPropertiesFile = FewsInstance.getGlobalPropertiesFile();
			// Both maps set REGION_HOME and FEWSDIR to the region dir and APP_HOME to the app dir;
			// only the first also gets BIN_DIR and USER_HOME. Any failure in this block is logged
			// and startup continues.
			Map regionHome = new HashMap();
			regionHome.put("REGION_HOME", FewsInstance.getRegionDir().getAbsolutePath());
			regionHome.put("FEWSDIR", FewsInstance.getRegionDir().getAbsolutePath());
			regionHome.put("APP_HOME", App.getDir().getAbsolutePath());
			regionHome.put("BIN_DIR", App.getBinDir().getAbsolutePath());
			regionHome.put("USER_HOME", System.getProperty("user.home"));
			Map profileHome = new HashMap();
			profileHome.put("REGION_HOME", FewsInstance.getRegionDir().getAbsolutePath());
			profileHome.put("FEWSDIR", FewsInstance.getRegionDir().getAbsolutePath());
			profileHome.put("APP_HOME", App.getDir().getAbsolutePath());
			GlobalProperties.init(globalPropertiesFile, regionHome, profileHome);
		} catch (Exception e1) {
			log.error("Error in reading global.properties file", e1);
		}
	}


	/**
	 * Opens a side-by-side diff of the two versions selected in the table for the selected leaf
	 * node.
	 */
	private void compareSelectedFiles() throws Exception {
		contextPopupMenu.setVisible(false);
		int[] selectedRows = configTable.getSelectedRows();
		// Needs a tree selection and exactly two selected rows; otherwise nothing happens.
		if (treePanel.getSelectionPath() != null && selectedRows.length == 2) {
			ConfigurationNode node = ((ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent());
			// Nodes with children hold no versions of their own, so nothing is compared.
			if (node.getChildCount() != 0) return;
			// Table row indices become the counter strings used by getVersionFromCounter, e.g.
			// rows 0 and 2 become "0" and "2".
			String firstCounterString = Integer.toString(selectedRows[0]);
			String secondCounterString = Integer.toString(selectedRows[1]);
			ConfigurationNode selectedConfigNode = ((ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent());
			ConfigVersionData configVersionData = selectedConfigNode.getConfigVersionData();
			String firstSelectedVersion = (String) configVersionData.getVersionFromCounter(firstCounterString);
			String secondSelectedVersion = (String) configVersionData.getVersionFromCounter(secondCounterString);
			String firstTitle = selectedConfigNode.getActiveDescription() + ", " + firstSelectedVersion;
			String secondTitle = selectedConfigNode.getActiveDescription() + ", " + secondSelectedVersion;
			String key = selectedConfigNode.toString();
			String configFileName = selectedConfigNode.getTableName();
			String configFileVersionId = selectedConfigNode.getColumnName();
			// Non-diffable types are refused with a message before any content is read from the
			// database.
			if (!selectedConfigNode.isDiffComparable()) {
				JOptionPane.showMessageDialog(this, "Compare is only available for xml, html, properties, csv, asc, prj, cs, js files");
				return;
			}
			// retrieve content of both version to buffers
			String[] firstFileLines = ConfigDataAccess.getLines(configFileName, configFileVersionId, key, firstSelectedVersion);
			String[] secondFileLines = ConfigDataAccess.getLines(configFileName, configFileVersionId, key, secondSelectedVersion);
			String[] titles = new String[]{firstTitle, secondTitle};
			// Dialog size is 110% of the frame width and 90% of its height: a 1000x800 frame gives
			// 1100x720.
			final DiffDialog diffDialog = new DiffDialog(this, "File Comparison", titles,
					firstFileLines, secondFileLines,
					new Dimension(this.getWidth() * 11 / 10, this.getHeight() * 9 / 10));
			// Shown later on the event thread, after this handler has returned.
			SwingUtilities.invokeLater(() -> {
				diffDialog.setVisible(true);
			});
		}
	}

	/**
	 * Writes the one selected version of a leaf to a temp file and opens it with the platform's
	 * handler through openConfigFile.
	 */
	private void viewSelectedFile() {

		contextPopupMenu.setVisible(false);
		int[] selectedRows = configTable.getSelectedRows();
		// Acts only for one selected row of a leaf node.
		if (treePanel.getSelectionPath() != null && selectedRows.length == 1) {
			ConfigurationNode node = ((ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent());
			if (node.getChildCount() != 0) return;
			try {
				String counterString = Integer.toString(selectedRows[0]);
				ConfigurationNode node2 = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
				String selectedVersion = (String) node2.getConfigVersionData().getVersionFromCounter(counterString);
				String key = node2.toString();
				String configFileName = node2.getTableName();
				String configFileVersionId = node2.getColumnName();
				File tempFile = null;
				String configDescription = node2.getActiveDescription();
				// Prefix and suffix come from the active description, e.g. "abc.xml" gives "abc"
				// and ".xml"; createTempFile puts a unique part between them and throws for a
				// prefix shorter than three characters, which the catch below logs.
				String ext = '.' + FileUtils.getFileExt(configDescription);
				tempFile = File.createTempFile(FileUtils.getNameWithoutExt(configDescription), ext);
				if (!tempFile.getParentFile().exists())
					tempFile.getParentFile().mkdirs();

				// Text types are written as a string; other types are streamed from the blob in
				// 1024-byte chunks, with try-with-resources closing the output file.
				if (node2.isTextConfigFileType()) {
					FileUtils.writeText(tempFile, ConfigDataAccess.retrieveContentFromDB(configFileName, configFileVersionId, key, selectedVersion));
				} else {
					final File nativeFile = tempFile;
					ConfigDataAccess.retrieveBlobFromDB(configFileName, configFileVersionId, key, selectedVersion, inputStream -> {
						try (final OutputStream outputStream = FileUtils.newOutputStream(nativeFile)) {
							IOUtils.copy(inputStream, outputStream, new byte[1024]);
						}
					});
				}
				openConfigFile(tempFile.getCanonicalPath());
			} catch (Exception e) {
				log.error("Could not view selected config file", e);
			}
		}
	}

	/**
	 * Fills the tree, builds the version table with its renderer, selection listener and popup,
	 * and places table and tree into the split panes; runs on the event thread after treePanel
	 * exists.
	 */
	@SuppressWarnings("unchecked")
	private void initTreeAndTableGui() throws ClassNotFoundException {
		// Also sets tableDirty, so the first timer tick redraws the table for the root.
		populateTree(true);
		treePanel.selectRoot();
		treePanel.updateUI();
		configTable = new JTable(tableModel);
		final ActiveVersionTableCellRenderer renderer = new ActiveVersionTableCellRenderer(treePanel);
		// The same renderer instance, built with treePanel, serves Object, Integer and String
		// cells.
		configTable.setDefaultRenderer(Class.forName("java.lang.Object"), renderer);
		configTable.setDefaultRenderer(Class.forName("java.lang.Integer"), renderer);
		configTable.setDefaultRenderer(Class.forName("java.lang.String"), renderer);


		configTable.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Every selection change stores the first selected row, or -1 with none, in the selected
		// tree node, where export and delete read it back.
		configTable.getSelectionModel().addListSelectionListener(e -> selectTable(configTable.getSelectedRow()));

		final JMenuItem viewMenuItem = new JMenuItem();
		final JMenuItem diffMenuItem = new JMenuItem();
		viewMenuItem.addActionListener(e -> viewSelectedFile());
		contextPopupMenu.add(viewMenuItem);
		viewMenuItem.setText(language.getString("ConfigurationManagementGui.View"));
		contextPopupMenu.add(diffMenuItem);
		diffMenuItem.setText(language.getString("ConfigurationManagementGui.Compare"));
		diffMenuItem.addActionListener(e -> {
			try {
				compareSelectedFiles();
			} catch (Exception e1) {
				log.error("Could not compare selected config files", e1);
			}
		});
		// Both press and click go through handlePopup.
		configTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				handlePopup(e);
			}

			public void mouseClicked(MouseEvent e) {
				handlePopup(e);
			}

			private void handlePopup(MouseEvent e) {
				// isMetaDown is true for the right mouse button; the popup is only offered over a
				// leaf node, with View enabled for one row and Compare for two, and any other
				// click hides it.
				if (e.isMetaDown() && treePanel.getSelectionPath() != null
						&& (((ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent()).getChildCount() == 0)) {
					Point point = e.getLocationOnScreen();
					viewMenuItem.setEnabled(configTable.getSelectedRows().length == 1);
					diffMenuItem.setEnabled(configTable.getSelectedRows().length == 2);
					contextPopupMenu.show(ConfigurationManagementGui.this, point.x, point.y);
				} else {
					contextPopupMenu.setVisible(false);
				}
			}
		});
		JScrollPane tableScrollPane = new JScrollPane(configTable);

		rightSplitPane.add(tableScrollPane, JSplitPane.TOP);
		splitPane.add(treePanel, JSplitPane.LEFT);

		// Dividers are set again here after the panes received their content.
		splitPane.setDividerLocation(200);
		splitPane.setLastDividerLocation(200);

		rightSplitPane.setDividerLocation(400);
		rightSplitPane.setLastDividerLocation(400);
	}

	/**
	 * Order matters: ConfigConnection gets the store first, ConfigValidate takes dataAccess, and
	 * ConfigPopulateTree takes both dataAccess and validate.
	 */
	private void initDataModels() throws SQLException, IOException {
		ConfigConnection.setDataSource(dataStore);
		tableModel = new ConfigTableModel(dateFormat);
		dataAccess = new ConfigDataAccess(ConfigManagementApplication.getConfigGroupList(), ConfigManagementApplication.getValidationRefsMap());
		validate = new ConfigValidate(dataAccess, ConfigManagementApplication.directValidate, this);
		populateTree = new ConfigPopulateTree(dataAccess, validate);
	}

	/**
	 * Component initialization
	 * @throws ClassNotFoundException
	 */
	private void initGui() throws ClassNotFoundException {
		setTitle(App.getProduct());
		setIconImages(FewsIcons.FEWS_ICONS);
		JPanel contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		this.setSize(new Dimension(942, 776));
		// Closing the window goes through exit(), which keeps the window open when
		// checkForConfigChanges returns true.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		mainTabPane.addChangeListener(e -> processTabChange());

		JPanel managementPanel = new JPanel();
		managementPanel.setLayout(new BorderLayout());

		rightSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		rightSplitPane.setDividerLocation(400);
		rightSplitPane.setLastDividerLocation(400);

		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout());
		leftPanel.setMinimumSize(new Dimension(100, 34));
		leftPanel.setPreferredSize(new Dimension(140000, 15000));

		splitPane.setDividerLocation(200);
		splitPane.setLastDividerLocation(200);
		splitPane.setDividerSize(5);
		splitPane.setOneTouchExpandable(false);

		final JToolBar toolBar = new JToolBar();

		setupManagementToolbar(toolBar);
		setupMenu();

		// Needs revisionManager, so initData must have run before initGui.
		treePanel = new ThreadSafeDynamicConfigTree(this, FewsInstance.getName(), revisionManager);
		final JTree tree = treePanel.getTreeComponent();
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				treePanel_mouseClicked(e);
			}
		});
		final JMenuItem exportPopupItem = new JMenuItem();
		final JMenuItem importPopupItem = new JMenuItem();
		exportPopupItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Export"));
		exportPopupItem.setText(language.getString("ConfigurationManagementGui.Export"));
		exportPopupItem.addActionListener(this::exportMenuItem_actionPerformed);
		importPopupItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Import"));
		importPopupItem.setText(language.getString("ConfigurationManagementGui.Import"));
		importPopupItem.addActionListener(this::importMenuItem_actionPerformed);
		popupDeleteMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Delete"));
		popupDeleteMenuItem.setText(language.getString("ConfigurationManagementGui.Delete"));
		popupDeleteMenuItem.addActionListener(this::deleteMenuItem_actionPerformed);
		popupDeleteInactiveMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.DeleteInactive"));
		popupDeleteInactiveMenuItem.setText(language.getString("ConfigurationManagementGui.DeleteInactive"));
		popupDeleteInactiveMenuItem.addActionListener(e -> deleteSelectedInactiveNode());
		popupMenu.add(exportPopupItem);
		popupMenu.add(importPopupItem);
		popupMenu.add(popupDeleteInactiveMenuItem);
		popupMenu.add(popupDeleteMenuItem);
		// The tree popup is added to the tree here and shown by treePanel_mouseClicked.
		tree.add(popupMenu);
		// Must come after treePanel is created, since it fills and selects the tree.
		initTreeAndTableGui();

		contentPane.add(mainTabPane, BorderLayout.CENTER);
		contentPane.add(statusBar, BorderLayout.SOUTH);
		mainTabPane.add(language.getString("ConfigurationManagementGui.Management"), managementPanel);
		// The revision tab receives the full-reset flag from the command line and the shared
		// revision manager.
		revisionManagerPanel = new RevisionManagerPanel(this, dataStore, commandLineOptions.isRevisionFullResetEnabled(), revisionManager);
		mainTabPane.add(language.getString("ConfigurationManagementGui.VersionManagement"), revisionManagerPanel);
		managementPanel.add(toolBar, BorderLayout.NORTH);
		managementPanel.add(splitPane, BorderLayout.CENTER);
		splitPane.add(leftPanel, JSplitPane.RIGHT);
		leftPanel.add(rightSplitPane, BorderLayout.CENTER);
		rightSplitPane.add(loggingPanel, JSplitPane.BOTTOM);
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Fills the screen width and the height minus 100 px, e.g. a 1920x1080 screen gives
		// 1920x980, anchored at the top-left.
		setSize((int) screenSize.getWidth(), (int) screenSize.getHeight() - 100);
		setLocation(0, 0);

		currentTimeTimer = new Timer(1000, this::currentTimeTimer_actionPerformed);
		currentTimeTimer.start();

		statusBar.setText("Group By Type Off", String.valueOf(4));
		toolBar.setAlignmentX(0.0f);
		toolBar.setBorder(BorderFactory.createEtchedBorder());
		// Must follow the creation of currentTimeTimer, which configureStatusBar stops and
		// restarts.
		configureStatusBar();
	}

	/**
	 * Shows the tree popup when the modifiers equal BUTTON3_MASK or MOUSE_CLICKED; the point is
	 * moved down by the source's y so it lines up within treePanel.
	 */
	private void treePanel_mouseClicked(MouseEvent e) {
		if (e.getModifiers() == MouseEvent.BUTTON3_MASK || e.getModifiers() == MouseEvent.MOUSE_CLICKED) {
			e.translatePoint(0, ((JComponent) e.getSource()).getY());
			popupMenu.show(treePanel, e.getX(), e.getY());
		}
	}

	/**
	 * Only two tabs exist: index 0 enables the management menu, index 1 disables it, and any other
	 * index throws.
	 */
	private void processTabChange() {
		int selectedIndex = mainTabPane.getSelectedIndex();
		if (selectedIndex == 0) {
			managementMenu.setEnabled(true);
		} else if (selectedIndex == 1) {
			managementMenu.setEnabled(false);
		} else {
			throw new IllegalArgumentException("Unknown Tab index: " + selectedIndex);
		}
	}


	/**
	 * (Re)Configures all the fields of the status bar: user, current time, system status,
	 * memory capacity and acknowledgement icon.
	 */
	private void configureStatusBar() {
		final Date now;
		statusBar.removeFields();
		currentTimeTimer.stop();
		now = new Date();
		statusBar.removeFields();
		// Field keys "1" to "5" set here are the ones every later status update refers to.
		statusBar.addField(SystemUtils.getUserDisplayName(), String.valueOf(1));
		statusBar.addField(dateFormat.format(now), String.valueOf(2));
		statusBar.addField(getCurrentSystemStatusDescription(), String.valueOf(3));

		statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));

		// Blank text reserves width for the memory field that the refreshTimer fills.
		statusBar.addField("                        ", String.valueOf(4));
		statusBar.addField("     ", String.valueOf(5));
		statusBar.setIcon(getAcknowledgementIcon(unacknLogLevel, showIconForUnacknowledgedWarnings),
				String.valueOf(5));
		currentTimeTimer.start();
	}


	/**
	 * FATAL and ERROR always get their own icon, WARN only when the flag is set, and anything
	 * else, null included, gets the acknowledged icon.
	 */
	private static Icon getAcknowledgementIcon(Level unacknLogLevel,
											   boolean showIconForUnacknowledgedWarnings) {
		if (unacknLogLevel == Level.FATAL) {
			return FewsIcons.MESSAGE_UNACKN_FATAL;
		} else if (unacknLogLevel == Level.ERROR) {
			return FewsIcons.MESSAGE_UNACKN_ERROR;
		} else if (unacknLogLevel == Level.WARN && showIconForUnacknowledgedWarnings) {
			return FewsIcons.MESSAGE_UNACKN_WARNING;
		} else {
			return FewsIcons.MESSAGE_ACKNOWLEDGED;
		}
	}

	/**
	 * SA clients show the client type; other clients show the session's MC id, so a session must
	 * exist.
	 */
	private String getCurrentSystemStatusDescription() {
		if (clientType == ClientType.SA) {
			return clientType.toString();
		} else {
			return session.getMcId();
		}
	}

	/**
	 * Public entry by tree path; a null path is ignored.
	 */
	public void selectTree(final TreePath newTreePath) {
		if (newTreePath != null) {
			selectTree((ConfigurationNode) newTreePath.getLastPathComponent());
		}
	}

	/**
	 * The table is hidden while repopulated and shown again after; title nodes skip the version
	 * refresh. A null node selects the root and leaves the table hidden.
	 */
	private void selectTree(final ConfigurationNode selectedNode) {
		if (selectedNode != null) {
			configTable.setVisible(false);
			if (!selectedNode.isTitleNode()) {
				selectedNode.getRefreshedConfigVersionData();
			}
			tableModel.populateAndDisplayTable(selectedNode, configTable);
			configTable.setVisible(true);
		} else {
			treePanel.selectRoot();
			configTable.setVisible(false);
		}
	}

	/**
	 * Orange while the data source is reconnecting, otherwise the logged-on colour.
	 */
	private Color getSystemStatusColor() {
		if (dataSource.isReconnecting()) {
			return Color.ORANGE;
		}

		return STATUS_BAR_LOGGED_ON;
	}


	/**
	 * Exports the active versions of the whole tree, starting from the root node, into a folder
	 * that is asked for inside the task.
	 */
	private void exportAllMenuItem_actionPerformed(ActionEvent e) {
		lockGui_ForThread(() -> {
			try {
				statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
				ConfigThreadTask.setMessage(language.getString("ConfigurationManagementGui.ExportConfig"));
				ConfigurationNode configurationNode = treePanel.getRootNode();
				log.info("Export.Started: " + language.getString("ConfigManagerEventType.exportStarted") + " - " + configurationNode.getUserObject());
				final File selectDirectory = askExportDir();
				if (selectDirectory == null) {
					log.info("Export.Canceled: " + language.getString("ConfigManagerEventType.exportWarning") + " no valid directory specified");
				} else {
					if (configurationNode.isTitleNode()) {
						// A title node sets the task length to its file count; exportTitleNode
						// then steps progress once per child.
						ConfigThreadTask.setLengthOfTask(configurationNode.getFileCounter());
						exportTitleNode(selectDirectory, configurationNode, true);
					} else {
						ConfigThreadTask.setLengthOfTask(1);
						exportNode(selectDirectory, configurationNode, true);
						ConfigThreadTask.incrementCurrent();
					}
					log.info("Export.Finished: " + language.getString("ConfigManagerEventType.exportFinished") + " - " + selectDirectory + " - " + configurationNode.getUserObject());
				}
				statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
			} finally {
				// Done is set in finally, so also when the user cancels the folder choice or the
				// export throws.
				ConfigThreadTask.setDone(true);
			}
		}, language.getString("ConfigurationManagementGui.Export"));
	}

	/**
	 * Writes one version of a leaf into exportDir/subdirectory/description and returns dir plus
	 * description, or null when the needed active version is missing. With exportAll the active
	 * version is written; otherwise the version in the node's selected row, or the active one when
	 * that row is -1.
	 */
	private static String exportNode(final File exportDir,
									 final ConfigurationNode selectedNode,
									 final boolean exportAll) {
		String version;
		String configFileDescription;
		long configFileModified;

		String key = selectedNode.toString();
		String configFileName = selectedNode.getTableName();
		String configFileVersionId = selectedNode.getColumnName();
		if (exportAll) {
			version = selectedNode.getActiveVersion();
			if (version == null) return null;
			configFileDescription = selectedNode.getActiveDescription();
			configFileModified = selectedNode.getActiveFileCreationTime();
		} else {
			ConfigVersionData configVersionData = selectedNode.getConfigVersionData();
			final int selectedRow = selectedNode.getSelectedRow();
			if (selectedRow == -1) {
				version = selectedNode.getActiveVersion();
				if (version == null) return null;
				configFileDescription = selectedNode.getActiveDescription();
				configFileModified = selectedNode.getActiveFileCreationTime();
			} else {
				version = (String) configVersionData.getVersionFromCounter(Integer.toString(selectedRow));
				configFileDescription = selectedNode.getDescription();
				configFileModified = selectedNode.getFileCreationTime();
			}
		}
		// An empty description falls back to a file name built by ConfigManFileOperations from the
		// node and version.
		if (configFileDescription.isEmpty()) {
			configFileDescription = ConfigManFileOperations.getConfigFileName(selectedNode, version);
		}

		File dir = new File(exportDir, selectedNode.getSubdirectory());
		try {
			final boolean isStringContent = selectedNode.isTextConfigFileType();
			File exportFile = new File(dir, configFileDescription);
			if (!exportFile.getParentFile().exists()) exportFile.getParentFile().mkdirs();

			// Text types are written as a string; other types are streamed from the blob in
			// 1024-byte chunks.
			if (isStringContent) {
				FileUtils.writeText(exportFile, ConfigDataAccess.retrieveContentFromDB(configFileName, configFileVersionId, key, version));
			} else {
				ConfigDataAccess.retrieveBlobFromDB(configFileName, configFileVersionId, key, version, inputStream -> {
					try (final OutputStream exportStream = FileUtils.newOutputStream(exportFile)) {
						IOUtils.copy(inputStream, exportStream, new byte[1024]);
					}
				});
			}
			try {
				// The file's timestamp is set to the stored creation time; a failure here only
				// logs a warning.
				FileUtils.setLastModified(exportFile, configFileModified);
			} catch (IOException e) {
				log.warn(TextUtils.format(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.exportModifiedDateWarning"), configFileDescription) + " " + e.getMessage());
			}
			if (log.isDebugEnabled())
				log.debug("ConfigExport.Debug: " + TextUtils.format(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.exportInfo"), key, version));
		} catch (Exception e) {
			// Any other failure is logged as a warning and the method returns normally, so
			// exportTitleNode carries on with the next file.
			log.warn("ConfigExport.Warn: " + TextUtils.format(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.exportWarning"), key, version, ExceptionUtils.getMessage(e)), e);
		}

		return dir + configFileDescription;

	}

	/**
	 * Walks a title node's children depth-first, recursing into title nodes and passing each leaf
	 * to exportNode with the same exportAll flag.
	 */
	private static void exportTitleNode(final File exportDir,
										final ConfigurationNode titleNode,
										final boolean exportAll) {
		final ConfigurationNode parent = (ConfigurationNode) titleNode.getParent();
		String key;
		// Progress key is "parent/title" when the parent is not the root, e.g. "A/B", otherwise
		// the title alone.
		if (parent != null && !parent.isRoot()) {
			key = parent + "/" + titleNode;
		} else {
			key = titleNode.toString();
		}
		ConfigThreadTask.setMessage("Exporting nodes: " + key);
		Enumeration nodes = titleNode.children();
		while (nodes.hasMoreElements()) {
			// Progress steps once per direct child, before it is handled, whether the child is a
			// title node or a leaf.
			ConfigThreadTask.incrementCurrent();
			ConfigurationNode node = (ConfigurationNode) nodes.nextElement();
			if (node.isTitleNode()) {
				exportTitleNode(exportDir, node, exportAll);
			} else {
				exportNode(exportDir, node, exportAll);
			}
		}
	}

	/**
	 * Loops until the user picks an existing folder or one that gets created, or cancels, which
	 * returns null. A valid choice is stored in exportConfigDir and UserSettings.
	 */
	public File askExportDir() {
		while (true) {
			File defaultSelectedPath = this.exportConfigDir;
			// When the remembered folder is missing, the default export_config folder is offered:
			// Yes creates it, No opens the chooser in the region dir, Cancel returns null.
			if (!defaultSelectedPath.exists()) {
				defaultSelectedPath = new File(FewsInstance.getRegionDir().getAbsolutePath() + File.separatorChar + "export_config");
				int result = JOptionPane.showConfirmDialog(this, "The default export directory \n" + defaultSelectedPath + "\n does not yet exist. \n\n" +
						"Please confirm if you would like to create it, select No for specifying a different directory.");
				if (result == JOptionPane.CANCEL_OPTION) return null;
				if (result == JOptionPane.YES_OPTION) {
					try {
						defaultSelectedPath.mkdir();
					} catch (Exception e) {
						log.error("Error during exportConfigDir " + e.getMessage(), e);
						return null;
					}
				} else {
					defaultSelectedPath = FewsInstance.getRegionDir();
				}
			}
			final JFileChooser exportDialog = new JFileChooser(defaultSelectedPath);
			exportDialog.setSelectedFile(new File(defaultSelectedPath, "."));
			exportDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (exportDialog.showSaveDialog(ConfigurationManagementGui.this) != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			File dir = exportDialog.getSelectedFile();
			if (dir == null) {
				return null;
			} else if (!dir.exists()) {
				int result = JOptionPane.showConfirmDialog(this, "The default export directory \n" + dir + "\n " +
						"does not yet exist. \n\n" +
						"Please confirm if you would like to create it, select No for specifying a different directory.");
				if (result == JOptionPane.NO_OPTION) continue;
				if (result != JOptionPane.YES_OPTION) {
					return null;
				}
				try {
					dir.mkdir();
				} catch (Exception e) {
					log.error("Error during exportConfigDir " + e.getMessage(), e);
					return null;
				}
			}
			// When the choice is still not a directory, e.g. because mkdir returned false, the
			// loop shows the chooser again.
			if (dir.isDirectory()) {
				this.exportConfigDir = dir;
				UserSettings.setString("ConfigManagement", "ExportConfigPath", dir.getAbsolutePath());
				return dir;
			}
		}
	}


	/**
	 * Exports the selected node: a title node exports every active version below it, a leaf
	 * exports the version in its selected row, or the active one when no row is selected.
	 */
	private void exportButton_actionPerformed(ActionEvent e) {
		lockGui_ForThread(() -> {
			try {
				TreePath newTreePath = treePanel.getSelectionPath();
				// These returns leave the task early; the finally still sets done.
				if (newTreePath == null) return;
				statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
				File selectDirectory = askExportDir();
				if (selectDirectory == null) return;
				ConfigThreadTask.setMessage(language.getString("ConfigurationManagementGui.ExportConfig"));
				ConfigurationNode selectedNode = (ConfigurationNode) newTreePath.getLastPathComponent();
				log.info("Export.Started: " + ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.exportStarted") + " - " + selectedNode.getUserObject());
				if (selectedNode.isTitleNode()) {
					ConfigThreadTask.setLengthOfTask(selectedNode.getFileCounter());
					exportTitleNode(selectDirectory, selectedNode, true);
				} else {
					ConfigThreadTask.setLengthOfTask(1);
					exportNode(selectDirectory, selectedNode, false);
				}
				log.info("Export.Finished: " + ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.exportFinished") + " - " + selectDirectory + " - " + selectedNode.getUserObject());
				statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
			} finally {
				ConfigThreadTask.setDone(true);
			}
		}, language.getString("ConfigurationManagementGui.Export"));
	}

	/**
	 * On Windows rundll32 is tried first; if it is still running after 100 ms the file is taken as
	 * opened and the method returns. If it already exited or exec failed, Desktop.open is used
	 * instead.
	 */
	private static void openConfigFile(final String path) {
		try {
			if (SystemUtils.IS_MS_WINDOWS) {
				try {
					final Process process =
							Runtime.getRuntime().exec(
									"rundll32 url.dll,FileProtocolHandler " + path);
					try {
						Thread.sleep(100);
						// exitValue throws IllegalThreadStateException while the process is still
						// running.
						process.exitValue();
					} catch (final IllegalThreadStateException applicationIsStillRunning) {
						//new instance of application has now taken over control
						return;
					}
				} catch (Exception ignored) {
				}
			}
			Desktop.getDesktop().open(new File(path));
		} catch (Exception e) {

			log.error(String.format("Could not open file %s.", path), e);
		}
	}

	public void refresh() throws DataStoreException {
		dataStore.getConfig().refresh();
	}

	/**
	 * Marks every non-active version under the selected tree node for deletion after one
	 * confirmation, then redraws through the timer.
	 */
	private void deleteSelectedInactiveNode() {
		if (treePanel.getSelectionPath() == null) return;
		if (JOptionPane.showConfirmDialog(this, language.getString("ConfigurationManagementGui.DeleteInactiveConfigMessage"),
				language.getString("ConfigurationManagementGui.Delete"), JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) return;

		final ConfigurationNode selectedNode = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
		lockGui_ForThread(() -> {
			// Task length is the number of versions to mark, e.g. a title node over one leaf with
			// three rows, one of them active, gives 2.
			ConfigThreadTask.setLengthOfTask(countNodesForDeletion(selectedNode, true));
			ConfigThreadTask.setMessage(language.getString("ConfigurationManagementGui.DeleteInactive"));
			statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
			// refresh in order that nobody can select the record marked for deletion
			try {
				dataStore.getConfig().refresh();
			} catch (DataStoreException ignored) {
				log.warn("Failed to refresh datastore", ignored);
			}
			ConfigThreadTask.setMessage("Deleting inactive files...");
			// Row -1 makes markNodesForDeletion visit every row of a leaf instead of only the
			// selected row.
			selectedNode.setSelectedRow(-1);
			// keepActive true leaves the active version in place.
			if (markNodesForDeletion(selectedNode, true)) {
				// refresh in order that the file data is deleted
				ConfigThreadTask.setMessage("Purging records marked for deletion...");
				try {
					refresh();
				} catch (Exception ignored) {
					log.error("Failed to refresh datastore", ignored);
				}
				ConfigThreadTask.setMessage("Updating UI...");
				selectedNode.getRefreshedConfigVersionData();
				// The redraw is left to the refreshTimer through selectedNode and tableDirty.
				this.selectedNode = selectedNode;
				this.tableDirty = true;
			}
			statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
			ConfigThreadTask.setDone(true);
		}, language.getString("ConfigurationManagementGui.DeleteInactive"));
	}

	private void deleteButton_actionPerformed(ActionEvent e) {
		deleteSelectedNode();
	}

	/**
	 * Deletes versions of the selected node: everything below a title node after one confirmation,
	 * or the selected row of a leaf after the checks below.
	 */
	private void deleteSelectedNode() {
		if (treePanel.getSelectionPath() == null) return;
		final ConfigurationNode selectedNode = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
		if (selectedNode.isTitleNode()) {
			if (JOptionPane.showConfirmDialog(this, language.getString("ConfigurationManagementGui.deleteTitle"),
					language.getString("ConfigurationManagementGui.Delete"), JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) return;
		} else {
			if (JOptionPane.showConfirmDialog(this, language.getString("ConfigurationManagementGui.deleteConfirm"),
					language.getString("ConfigurationManagementGui.Delete"),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
				return;
			String key = Integer.toString(selectedNode.getSelectedRow());
			ConfigVersionData configVersionData = selectedNode.getConfigVersionData();
			String version = (String) configVersionData.getVersionFromCounter(key);
			if (version == null) return;
			// The active version may only be deleted when it is the node's last row; with more
			// rows the user is told to activate another version first and nothing changes.
			if (version.equals(selectedNode.getActiveVersion())) {
				if (configVersionData.getRowCount() > 1) {
					JOptionPane.showMessageDialog(this, language.getString("ConfigurationManagementGui.selectOtherActive"),
							language.getString("ConfigurationManagementGui.Delete"), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				if (JOptionPane.showConfirmDialog(this, language.getString("ConfigurationManagementGui.deleteActive"),
						language.getString("ConfigurationManagementGui.Delete"), JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) return;
			}
		}
		lockGui_ForThread(() -> {
			// keepActive false, so the active version is also taken out of the current revision.
			ConfigThreadTask.setLengthOfTask(countNodesForDeletion(selectedNode, false));
			ConfigThreadTask.setMessage(language.getString("ConfigurationManagementGui.Delete"));

			statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));

			// refresh in order that nobody can select the record marked for deletion
			try {
				dataStore.getConfig().refresh();
			} catch (DataStoreException ignored) {
				log.warn("Failed to refresh datastore", ignored);
			}
			ConfigThreadTask.setMessage("Deleting files...");
			if (markNodesForDeletion(selectedNode, false)) {
				// If the node is its parent's only child and the grandparent is not the root, the
				// whole tree is rebuilt once the leaf disappears.
				boolean reloadRoot1 = false;
				ConfigurationNode parent = (ConfigurationNode) selectedNode.getParent();
				if (selectedNode.getParent() != null && parent.getChildCount() == 1) {
					parent = (ConfigurationNode) parent.getParent();
					if (parent != null && !parent.isRoot()) {
						reloadRoot1 = true;
					}
				}
				// refresh in order that the file data is deleted
				try {
					refresh();
				} catch (Exception ignored) {
					log.error("Failed to refresh datastore", ignored);
				}
				ConfigThreadTask.setMessage("Updating UI...");

				// Title nodes: rebuild the tree and select the root. Leaves: remove the node when
				// no rows remain, then redraw through the timer.
				if (selectedNode.isTitleNode()) {
					populateTree(true);
					treePanel.selectRoot();
				} else {
					selectedNode.getRefreshedConfigVersionData();
					if (selectedNode.getConfigVersionData().getRowCount() == 0) {
						treePanel.removeNode(selectedNode);
						if (reloadRoot1) {
							populateTree(true);
							treePanel.selectRoot();
						}
					}
					this.selectedNode = selectedNode;
					tableDirty = true;
				}
			}
			statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
			ConfigThreadTask.setDone(true);
		}, language.getString("ConfigurationManagementGui.Delete"));
	}

	/**
	 * Counts the versions markNodesForDeletion would mark with the same keepActive, walking the
	 * tree the same way. setSelectedRow serves as the loop cursor, so each visited leaf keeps its
	 * last row selected. E.g. a leaf with three rows, the active one at row 1, called with row -1:
	 * keepActive true gives 2, false gives 3.
	 */
	private static int countNodesForDeletion(final ConfigurationNode configurationNode,
											 final boolean keepActive) {
		if (configurationNode.isTitleNode()) {
			int count = 0;
			int childCount = configurationNode.getChildCount();
			for (int i = 0; i < childCount; i++) {
				final ConfigurationNode child = (ConfigurationNode) configurationNode.getChildAt(i);
				if (child.isTitleNode()) {
					count += countNodesForDeletion(child, keepActive);
				} else {
					int configFilesCount = child.getConfigVersionData().getRowCount();
					for (int j = 0; j < configFilesCount; j++) {
						child.setSelectedRow(j);
						count += countNodesForDeletion(child, keepActive);
					}
				}
			}
			return count;
		} else if (configurationNode.getSelectedRow() == -1) {
			int count = 0;
			int configFilesCount = configurationNode.getConfigVersionData().getRowCount();
			for (int i = 0; i < configFilesCount; i++) {
				configurationNode.setSelectedRow(i);
				count += countNodesForDeletion(configurationNode, keepActive);
			}
			return count;
		} else {
			String key = Integer.toString(configurationNode.getSelectedRow());
			ConfigVersionData configVersionData = configurationNode.getConfigVersionData();
			String version = (String) configVersionData.getVersionFromCounter(key);
			// A row without a version counts 0; the active version counts 0 only when it is kept.
			if (version == null) return 0;
			else if (version.equals(configurationNode.getActiveVersion()) && keepActive) return 0;
			return 1;
		}
	}

	/**
	 * Same walk as countNodesForDeletion; returns true when at least one version was added to the
	 * revision manager's deleted files.
	 */
	private boolean markNodesForDeletion(final ConfigurationNode selectedNode,
										 final boolean keepActive) {
		boolean marked = false;
		if (selectedNode.isTitleNode()) {
			for (int i = 0; i < selectedNode.getChildCount(); i++) {
				final ConfigurationNode child = (ConfigurationNode) selectedNode.getChildAt(i);

				if (child.isTitleNode()) {
					if (markNodesForDeletion(child, keepActive))
						marked = true;
				} else {
					for (int j = 0; j < child.getConfigVersionData().getRowCount(); j++) {
						child.setSelectedRow(j);
						if (markNodesForDeletion(child, keepActive))
							marked = true;
					}
				}
			}
		} else if (selectedNode.getSelectedRow() == -1) {
			for (int i = 0; i < selectedNode.getConfigVersionData().getRowCount(); i++) {
				selectedNode.setSelectedRow(i);
				if (markNodesForDeletion(selectedNode, keepActive))
					marked = true;
			}
		} else {
			String configFileName = selectedNode.getTableName();
			String key = Integer.toString(selectedNode.getSelectedRow());
			ConfigVersionData configVersionData = selectedNode.getConfigVersionData();
			String version = (String) configVersionData.getVersionFromCounter(key);
			if (version == null) {
				return false;
			}

			String configType = ConfigFileDetails.getDirectoryName(configFileName);
			String configKey = selectedNode.toString();
			// Revision key is the table's directory name plus the node name, the same key used by
			// activation, deactivation and import.
			CompoundKey revisionKey = new CompoundKey(configType, configKey);
			// An active version is skipped when keepActive is set; otherwise it is removed from
			// the current revision and cleared on the node before it is marked.
			if (version.equals(selectedNode.getActiveVersion())) {
				if (keepActive) {
					return false;
				} else {
					//remove from the current revision
					String oldVersion = revisionManager.removeFromCurrentRevision(revisionKey);
					log.info("Removing active version of " + configKey + ' ' + oldVersion);
					selectedNode.setActiveVersion(null);
				}
			}
			//mark for deletion
			revisionManager.addToDeletedFiles(revisionKey, version);
			marked = true;
		}
		return marked;
	}


	/**
	 * Imports into the selected node, or the root when nothing is selected; a node whose data
	 * relation is ROOTNODE imports a whole config folder, any other node lets the user pick files.
	 */
	private void importButton_actionPerformed(ActionEvent e) {
		final TreePath newTreePath = treePanel.getSelectionPath();
		// The same ConfigInsert goes through the candidate check, checkLargeFile and the review.
		final ConfigInsert insert = new ConfigInsert(validate);
		final ConfigurationNode selectedNode;
		if (newTreePath != null) {
			selectedNode = (ConfigurationNode) newTreePath.getLastPathComponent();
		} else {
			selectedNode = treePanel.getRootNode();
		}
		if (selectedNode.getDataRelation() == DataRelationSimpleType.ROOTNODE) {
			importRootConfig(selectedNode, insert);
		} else {
			importProcess(selectedNode, insert);
		}
	}

	private void importRootConfig(final ConfigurationNode selectedNode,
								  final ConfigInsert insert) {
		final SelectConfigRootDialog dialog = new SelectConfigRootDialog(this, true, importConfigDir);
		dialog.setVisible(true);
		// Any answer but OK ends the import.
		if (dialog.getValue() != JOptionPane.OK_OPTION) return;
		final File externalPath = new File(dialog.getSelectedDirectory());
		if (!externalPath.exists()) {
			log.warn("Import.Warn: " + TextUtils.format(ConfigManagementApplication.getLanguage().getString("ConfigurationManagementGui.invalidDirectory"), dialog.getSelectedDirectory()));
			return;
		}
		final String selectedDir;
		final File testFile = new File(externalPath, "Config");
		// Picking a folder named Config that has no Config subfolder moves up one level, e.g.
		// /r/Config becomes /r; otherwise the chosen folder is used as is.
		if ((!testFile.exists() || !testFile.isDirectory())
				&& externalPath.getName().equals("Config")) {
			selectedDir = externalPath.getParent();
		} else {
			selectedDir = dialog.getSelectedDirectory();
		}
		final File importPath = new File(selectedDir);
		UserSettings.setString("ConfigManagement", "ImportConfigPath", importPath.getAbsolutePath());
		this.importConfigDir = importPath;
		ConfigThreadTask.startTimer();
		final boolean modifiedOnly = dialog.isModifiedOnly();
		lockGui_ForThread(() -> {
			ConfigThreadTask.setLengthOfTask(selectedNode.getFileCounter());
			ConfigThreadTask.setMessage(language.getString("ConfigurationManagementGui.CheckDiffs"));
			ConfigThreadTask.setDone(false);
			// Compares the folder with the node's files, passing on the dialog's modifiedOnly
			// choice.
			final ConfigImportInfo importInfo = ConfigFileImportUtils.getModifiedImportCandidates(selectedNode, selectedDir, modifiedOnly);
			ConfigThreadTask.setDone(true);
			// The review goes on through the event queue with the candidates and the nodes
			// reported as missing config data.
			SwingUtilities.invokeLater(() -> processImportCandidates(insert, importInfo.getCandidates(), importInfo.getMissingConfigData()));
		}, language.getString("ConfigurationManagementGui.CheckDiffs"));
	}

	/**
	 * Entry for file-based imports, which have no missing nodes to deactivate.
	 */
	public void processImportCandidates(final ConfigInsert insert, final ConfigFileImportCandidate[] validImportCandidates) {
		processImportCandidates(insert, validImportCandidates, null);
	}

	/**
	 * Shows a modal progress monitor, checks the candidates on a worker thread, closes the
	 * monitor, then goes on with step 2 on that same thread.
	 */
	private void processImportCandidates(final ConfigInsert insert,
										 final ConfigFileImportCandidate[] validImportCandidates,
										 final ConfigurationNode[] configurationNodes) {
		final ProgressMonitorPlus progressMonitor = getProgressMonitor("ConfigurationManagementGui.CheckConfig");

		new Thread(() -> {
			try {
				insert.checkImportCandidates(validImportCandidates, progressMonitor);
			} finally {
				// Closed through the event queue even when the check throws; an exception then
				// skips step 2.
				EventQueue.invokeLater(progressMonitor::close);
			}
			processImportCandidatesStep2(insert, validImportCandidates, configurationNodes);
		}, "_checkImportCandidates").start();
	}

	/**
	 * Shows the large-file notice if needed, then the review dialog; only OK leads to the insert,
	 * with the dialog's deactivation choice.
	 */
	private void processImportCandidatesStep2(final ConfigInsert insert,
											  final ConfigFileImportCandidate[] validImportCandidates,
											  final ConfigurationNode[] configurationNodes) {
		checkLargeFile(insert);
		final List<Object[]> missingConfigData = getMissingConfigData(configurationNodes);
		final boolean askDeleteInactive = true;
		final boolean showDeleteCheckBox = true;

		ImportReviewDialog reviewDialog = new ImportReviewDialog(this, dateFormat, showDeleteCheckBox, validImportCandidates, missingConfigData, askDeleteInactive);
		reviewDialog.setVisible(true);
		if (reviewDialog.getValue() != JOptionPane.OK_OPTION) return;
		final boolean deleteInactive = reviewDialog.isDeactivationSelected();
		insertCandidatesIntoDatabase(validImportCandidates, configurationNodes, deleteInactive);
	}

	/**
	 * The insert runs on its own thread under a new progress monitor.
	 */
	private void insertCandidatesIntoDatabase(final ConfigFileImportCandidate[] validImportCandidates,
											  final ConfigurationNode[] configurationNodes,
											  final boolean deleteInactive) {

		ProgressMonitorPlus progressMonitor = getProgressMonitor(language.getString("ConfigurationManagementGui.ImportConfig"));
		new Thread(() -> insertIntoConfigTables(validImportCandidates, progressMonitor, configurationNodes, deleteInactive), "_insertCandidatesIntoDatabase").start();
	}

	/**
	 * Reloads the store and rebuilds the tree under a wait cursor; selectedNode is cleared, so the
	 * next timer tick selects the root.
	 */
	public void refreshAfterConfigUpdate() {
		try {
			startWaitCursor(mainTabPane);
			// refresh the config data store
			try {
				refresh();
			} catch (final Exception ex) {
				log.error("Cannot refresh Config DataStore after import:" + ex.getMessage(), ex);
			}
			selectedNode = null;
			populateTree(true);
		} finally {
			stopWaitCursor(mainTabPane);
		}
	}

	private void insertIntoConfigTables(final ConfigFileImportCandidate[] validImportCandidates,
										final ProgressMonitorPlus progressMonitor,
										final ConfigurationNode[] configurationNodes,
										final boolean deactivate) {
		try {
			statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
			log.info("Import.Started: " + ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.importStarted"));
			for (int index = 0; index < validImportCandidates.length; index++) {
				final ConfigFileImportCandidate selectedValidCandidate = validImportCandidates[index];

				if (selectedValidCandidate.isSelected()) {
					// Only candidates left ticked in the review are inserted.
					progressMonitor.setNote("Importing file: " + selectedValidCandidate.getNode());
					// Percentage of the array walked so far, e.g. index 3 of 8 gives 300 / 8 = 37
					// with integer division.
					progressMonitor.setProgress(index * 100 / validImportCandidates.length);
					try {
						// When the insert succeeds, the file joins the current revision as
						// UNCOMMITTED until the next commit; any version it replaces is only
						// logged at debug level.
						if (ConfigInsert.doInsertCandidate(selectedValidCandidate)) {
							final String configType = ConfigFileDetails.getDirectoryName(selectedValidCandidate.getTableName());
							final String configName = selectedValidCandidate.getConfigType();
							final CompoundKey key = new CompoundKey(configType, configName);
							final String oldVersion = revisionManager.addToCurrentRevision(key, ConfigurationManagementGui.UNCOMMITTED);
							if (oldVersion != null) {
								if (log.isDebugEnabled())
									log.debug("Overwriting version " + oldVersion + " with " + ConfigurationManagementGui.UNCOMMITTED);
							}
							this.selectedNode = selectedValidCandidate.getNode();
							log.info("Import of " + selectedValidCandidate.getImportFile().getName() + " completed successfully.");
						}
					} catch (Exception e) {
						// One failing file is logged and the loop moves on to the next candidate.
						log.warn("Invalid operation during auto file import for file " + selectedValidCandidate.getImportFile(), e);
					}
				}
			}

			// With deactivation chosen, each missing node leaves the current revision and loses
			// its active version and cached version data.
			if (configurationNodes != null && deactivate) {
				for (final ConfigurationNode configurationNode : configurationNodes) {
					final String configurationName = (String) configurationNode.getUserObject();
					final String configType = ConfigFileDetails.getDirectoryName(configurationNode.getTableName());
					final CompoundKey key = new CompoundKey(configType, configurationName);
					final String oldVersion = revisionManager.removeFromCurrentRevision(key);
					if (oldVersion != null && log.isDebugEnabled())
						log.debug("Removing version " + oldVersion + " for " + configurationName);
					configurationNode.setActiveVersion(null);
					configurationNode.setConfigVersionData(null);
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} finally {
			EventQueue.invokeLater(progressMonitor::close);
		}

		// Placed after the finally, so the tree is also reloaded after a caught exception.
		refreshAfterConfigUpdate();
	}

	/**
	 * Creates and shows a modal monitor with no OK or cancel that pops up at once; the string is
	 * used as given, not looked up. Each caller here closes it through EventQueue.invokeLater in a
	 * finally block.
	 */
	public static ProgressMonitorPlus getProgressMonitor(String messageKey) {
		final ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), messageKey);
		progressMonitor.setModal(true);
		progressMonitor.setNote(messageKey);
		progressMonitor.setMinimum(0);
		progressMonitor.setOkButtonVisible(false);
		progressMonitor.setCancelable(false);
		progressMonitor.setFocusable(false);
		progressMonitor.setMillisToPopup(0);
		progressMonitor.setMillisToDecideToPopup(0);
		progressMonitor.show();
		return progressMonitor;
	}

	/**
	 * Builds review rows for nodes that lack config data: null input gives null, nodes without
	 * version data or without a row for their active version are skipped.
	 */
	private static List<Object[]> getMissingConfigData(final ConfigurationNode[] configurationNodes) {
		if (configurationNodes == null) return null;
		final List<Object[]> configData = new ArrayList<Object[]>();
		for (final ConfigurationNode configurationNode : configurationNodes) {
			final ConfigVersionData configVersionData = configurationNode.getConfigVersionData();
			if (configVersionData != null) {
				final Object[] rowValues = configVersionData.getConfigDataForVersion(configurationNode.getActiveVersion());
				if (rowValues != null) {
					// The row is cloned so that putting the node name into column 0 leaves the
					// version data untouched.
					final Object[] values = rowValues.clone();
					values[0] = configurationNode.getUserObject();
					configData.add(values);
				}
			}
		}
		return configData;
	}


	/**
	 * Acts only when the insert met a large file. Without EXPLORER_HTML_VIEWER a read-only text
	 * area with the documentation address is shown; with it, choosing the first button runs the
	 * viewer command with that address.
	 */
	private void checkLargeFile(final ConfigInsert insert) {
		if (!insert.isLargeFileEncountered()) return;
		final String viewCommand = GlobalProperties.get("EXPLORER_HTML_VIEWER");

		String url = "http://docs.example/display/FEWSDOC/12+Configuration+management+Tool";
		if (viewCommand == null) {
			final JTextArea jTextArea = new JTextArea(TextUtils.format(language.getString("ConfigurationManagementGui.LinkLargeFileInfo"), url));
			jTextArea.setEditable(false);
			jTextArea.setBackground(new JOptionPane().getBackground());
			final Object[] options = {jTextArea, "OK"};
			JOptionPane.showOptionDialog(this,
					language.getString("ConfigurationManagementGui.LargeFile"),
					App.getProduct(),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					options,
					options[1]);
			return;
		}
		final Object[] options = {language.getString("ConfigurationManagementGui.MoreInfo"), language.getString("Global.OK")};
		int n = JOptionPane.showOptionDialog(this,
				language.getString("ConfigurationManagementGui.LargeFile"),
				App.getProduct(),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				options,
				options[1]);

		// YES_OPTION is index 0, the More info button; OK or closing the dialog ends here.
		if (n != JOptionPane.YES_OPTION) return;
		try {
			Runtime.getRuntime().exec(viewCommand
					+ ' ' + url);
		} catch (IOException e) {
			log.error("Error starting browser to show FEWS documentation " + url, e);
		}
	}

	/**
	 * Expands the chooser's selection into plain files, walking chosen folders to any depth.
	 */
	public static File[] getDeepFiles(final File[] selectedFiles) {
		final Set<File> paths = new HashSet<File>(selectedFiles.length);
		// LinkedHashSet keeps first-seen order and drops duplicates, e.g. a file picked directly
		// and again inside a picked folder appears once; entries that are neither file nor folder
		// are dropped.
		final LinkedHashSet<File> res = new LinkedHashSet<File>(selectedFiles.length);
		for (File file : selectedFiles) {
			if (file.isFile() && !file.isDirectory()) {
				res.add(file);
			} else if (file.isDirectory() && !paths.contains(file)) {
				paths.add(file);
				Path folder = file.toPath();
				try {
					Files.walkFileTree(folder, new SimpleFileVisitor<Path>() {
						@Override
						public FileVisitResult visitFile(final Path path, final BasicFileAttributes attrs) {
							res.add(path.toFile());
							return FileVisitResult.CONTINUE;
						}
					});
				} catch (IOException e) {
					// An IO error while walking aborts the whole expansion as a RuntimeException.
					throw new RuntimeException("Could not find deep files " + e.getMessage(), e);
				}
			}
		}
		return res.toArray(new File[res.size()]);

	}

	private void importProcess(final ConfigurationNode selectedNode, final ConfigInsert insert) {
		final JFileChooser fileChooser = new JFileChooser(lastImportDir);
		// Only the filter for the node's file type is offered; file types not listed below get no
		// filter.
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		// make sure the proper file extension is selected by the FileFilter
		if (selectedNode.getFileType() == ConfigFileTypeSimpleType.HTML) {
			fileChooser.addChoosableFileFilter(HTML_FILE_FILTER);
		} else if (selectedNode.getFileType() == ConfigFileTypeSimpleType.XML) {
			fileChooser.addChoosableFileFilter(XML_FILE_FILTER);
		} else if (selectedNode.getFileType() == ConfigFileTypeSimpleType.ZIP) {
			fileChooser.addChoosableFileFilter(ZIP_FILE_FILTER);
		} else if (selectedNode.getFileType() == ConfigFileTypeSimpleType.IMAGES) {
			fileChooser.addChoosableFileFilter(IMAGE_FILE_FILTER);
		} else if (selectedNode.getFileType() == ConfigFileTypeSimpleType.MAPS) {
			fileChooser.addChoosableFileFilter(MAP_FILE_FILTER);
		} else if (selectedNode.getFileType() == ConfigFileTypeSimpleType.TXT ||
				selectedNode.getFileType() == ConfigFileTypeSimpleType.NONE) {
			fileChooser.addChoosableFileFilter(ALL_FILE_FILTER);
		}
		int value = fileChooser.showOpenDialog(this);

		if (value == JFileChooser.APPROVE_OPTION) {
			// Remembered as the start folder of the next import chooser.
			lastImportDir = fileChooser.getCurrentDirectory();

			File[] selectedFiles = getDeepFiles(fileChooser.getSelectedFiles());

			final List<ConfigFileImportCandidate> candidates = new ArrayList<>(selectedFiles.length);
			// Used for getting the currently active versions of the config files
			Map<String, ConfigurationNode> configSubNodeMap = selectedNode.findTitleNode().getActiveConfigurationSubNodes();

			// Each file's config type is looked up among the title node's active sub nodes, first
			// as is and then without extension, e.g. "a.xml" then "a"; the found node's active
			// version is the base for the diff, or "" when none matches.
			for (File selectedFile : selectedFiles) {
				try {
					String configType = ConfigManFileOperations.getConfigType(selectedFile, selectedNode);
					ConfigFileImportCandidate validCandidate = new ConfigFileImportCandidate(selectedFile, selectedNode);
					ConfigurationNode configurationNode = configSubNodeMap.get(configType);
					// Fall back to the config type without file extension
					if (configurationNode == null) {
						configType = FileUtils.getNameWithoutExt(configType);
						configurationNode = configSubNodeMap.get(configType);
					}
					String oldVersionId = configurationNode == null ? "" : configurationNode.getActiveVersion();
					validCandidate.setConfigType(configType);
					validCandidate.doDiff(oldVersionId);
					candidates.add(validCandidate);
				} catch (DataStoreException e) {
					// A file whose name yields no config type is logged and left out of the
					// candidates.
					log.error(ConfigFileImportCandidateStatus.STATUS_INCONSISTENT_FILENAME +
							". Cannot retrieve config type from filename " + selectedFile + ", " + e.getMessage(), e);
				}
			}

			processImportCandidates(insert, candidates.toArray(new ConfigFileImportCandidate[candidates.size()]));
		} else if (value != JFileChooser.CANCEL_OPTION) {
			// Reached for chooser errors; a cancel is silent.
			log.warn("Inappropriate file selected for import.");
		}
	}

	/**
	 * Shows the system monitor inside a dialog owned by this frame; an exception from run is
	 * rethrown before the dialog appears.
	 */
	private void systemMonitorButton_actionPerformed(ActionEvent e) {
		SystemMonitorDialog systemMonitorDialog = new SystemMonitorDialog();
		final JDialog dialog = new JDialog(this);
		dialog.add(systemMonitorDialog);
		try {
			systemMonitorDialog.run(ConfigurationManagementGui.this, "configmanager");
		} catch (final Exception ex) {
			throw new RuntimeException(ex);
		}
		dialog.pack();
		WindowUtils.centerToOwner(dialog);
		dialog.setVisible(true);
	}

	/**
	 * Each second updates the clock field, the acknowledgement icon and the status tooltip, with
	 * the timer stopped during the update.
	 */
	private void currentTimeTimer_actionPerformed(ActionEvent e) {
		currentTimeTimer.stop();
		final Date now = new Date();
		statusBar.setText(dateFormat.format(now), String.valueOf(2));
		statusBar.setIcon(getAcknowledgementIcon(unacknLogLevel, showIconForUnacknowledgedWarnings), String.valueOf(5));
		statusBar.setToolTip(mcName, String.valueOf(3));
		currentTimeTimer.start();
	}

	private void exitMenuItem_actionPerformed(ActionEvent e) {
		exit();
	}

	private void editConfigMenuItem_actionPerformed(ActionEvent e) {
		// A second editor is refused while one is alive or still starting.
		if (configEditor != null && configEditor.isAlive() || configEditorStarting) {
			JOptionPane.showMessageDialog(this, "The Config Editor is already running...", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}

		log.info("Starting Config Editor...");
		configEditorStarting = true;
		new Thread(() -> {
			try {
				final ConfigInsert insert = new ConfigInsert(ConfigurationManagementGui.this.validate);
				// The editor's exit is overridden to call close(); imports from the editor go
				// through a ConfigFileImportHandler with its own ConfigInsert.
				configEditor = new ConfigEditorController(dataStore, new ConfigFileImportHandler(insert, ConfigurationManagementGui.this, treePanel)) {
					public void exit() {
						close();
					}
				};
				configEditor.initConfigEditor();
			} catch (Exception ex) {
				log.warn("Could not start Config Editor: " + ExceptionUtils.getMessage(ex), ex);
				// Adds a hint when the store holds no region config files.
				if (dataStore.getConfig().getRegionConfigFiles().isEmpty())
					log.warn("Try loading the configuration into the datastore first.");
				configEditor = null;
				return;
			} finally {
				// Cleared in every outcome, so a later launch is possible.
				configEditorStarting = false;
			}
		}, "_Config Editor launcher").start();
	}

	private void exportMenuItem_actionPerformed(ActionEvent e) {
		exportButton_actionPerformed(e);
	}

	private void importMenuItem_actionPerformed(ActionEvent e) {
		importButton_actionPerformed(e);
	}

	private void deleteMenuItem_actionPerformed(ActionEvent e) {
		deleteSelectedNode();
	}

	private void setActiveMenuItem_actionPerformed(ActionEvent e) {
		setActiveButton_actionPerformed(e);
	}

	private void setInactiveMenuItem_actionPerformed(ActionEvent e) {
		setInactiveButton_actionPerformed(e);
	}

	private void validateMenuItem_actionPerformed(ActionEvent e) {
		validateButton_actionPerformed(e);
	}

	/**
	 * Repopulates the tree with or without grouping by type, as the toggle now stands, and shows
	 * the state in status field "4".
	 */
	private void toggleButtons_actionPerformed(final ActionEvent e) {
		lockGui_ForThread(() -> {
			ConfigThreadTask.setLengthOfTask(1);
			statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
			log.info(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.groupByStart"));
			ConfigThreadTask.setMessage("Started Group By");
			populateTree.populateManyToManyTreeNodes(treePanel, groupByTypeButton.isSelected(), revisionManager.getCurrentRevisionConfigFilesVersionMap(), false);
			if (groupByTypeButton.isSelected()) {
				statusBar.setText("Group By Type On", String.valueOf(4));
			} else {
				statusBar.setText("Group By Type Off", String.valueOf(4));
			}
			ConfigThreadTask.setMessage("Finished Group By");
			log.info(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.groupByFinished"));
			ConfigThreadTask.setDone(true);
			statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
		}, language.getString("ConfigurationManagementGui.GroupBy"));
	}

	/**
	 * Stores the table row in the selected tree node; export and delete read it back with
	 * getSelectedRow.
	 */
	private void selectTable(int selectedIndex) {
		final TreePath selectedPath = treePanel.getSelectionPath();

		if (selectedPath != null) {
			((ConfigurationNode) selectedPath.getLastPathComponent()).setSelectedRow(selectedIndex);
		}
	}

	/**
	 * A leaf is validated on the event thread; a title node on a worker thread under a monitor
	 * sized to its file count.
	 */
	private void validateButton_actionPerformed(ActionEvent e) {
		if (treePanel.getSelectionPath() == null) return;
		final ConfigurationNode selectedNode = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
		if (selectedNode == null) return;

		if (selectedNode.isLeaf()) {
			validate.validate(selectedNode, treePanel, null);
			treePanel.refresh();
		} else {
			final ProgressMonitorPlus progressMonitor = getProgressMonitor(language.getString("ConfigurationManagementGui.Validate"));
			progressMonitor.setMaximum(selectedNode.getFileCounter());
			new Thread(() -> {
				try {
					statusBar.setBackground(getSystemStatusColor(),
							String.valueOf(3));
					log.info(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.validationStart"));
					validate.validate(selectedNode, treePanel, progressMonitor);
					treePanel.refresh();
					log.info(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.validationFinished"));
					statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
				} finally {
					EventQueue.invokeLater(progressMonitor::close);
				}
			}).start();
		}
	}

	/**
	 * Makes the selected row's version the active one in the current revision, unless it already
	 * is, then redraws the table.
	 */
	private void setActiveButton_actionPerformed(ActionEvent e) {
		if (treePanel.getSelectionPath() == null) return;
		int index = configTable.getSelectedRow();
		// Needs a selected row and a node without children.
		if (index > -1 && ((ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent()).getChildCount() == 0) {
			String key = Integer.toString(configTable.getSelectedRow());
			final ConfigurationNode selectedNode = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
			ConfigVersionData configVersionData = selectedNode.getConfigVersionData();
			String version = (String) configVersionData.getVersionFromCounter(key);
			String configType = ConfigFileDetails.getDirectoryName(selectedNode.getTableName());
			String configKey = selectedNode.toString();
			CompoundKey revisionKey = new CompoundKey(configType, configKey);
			String oldVersion = revisionManager.getCurrentActiveVersion(revisionKey);
			if (TextUtils.equals(oldVersion, version)) {
				log.info("Selected config file already active, no action taken");
			} else {
				// addToCurrentRevision returns the version it replaced, which is logged.
				oldVersion = revisionManager.addToCurrentRevision(revisionKey, version);
				log.info("Overwriting default version " + oldVersion + " with " + configKey + ":" + version);
				try {
					selectedNode.setActiveVersion(version);
					tableModel.populateAndDisplayTable(selectedNode, configTable);
					log.info("Version " + version + " of configuration " + selectedNode + " set as active version.");
				} catch (Exception ex) {
					log.error("Failure setting active version " + version + " of configuration " + selectedNode, ex);
				}
			}
		}
	}

	/**
	 * Removes the node from the current revision when the selected row holds the active version,
	 * then redraws the table.
	 */
	private void setInactiveButton_actionPerformed(ActionEvent e) {
		int index = configTable.getSelectedRow();
		if (treePanel.getSelectionPath() == null) return;
		if (index > -1 && ((ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent()).getChildCount() == 0) {
			final ConfigurationNode selectedNode = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();

			String configFileName = selectedNode.getTableName();
			// The first table column's value is compared with the current active version; only the
			// active row can be made inactive.
			String key = (String) configTable.getValueAt(index, 0);
			String configType = ConfigFileDetails.getDirectoryName(configFileName);
			String configKey = selectedNode.toString();
			CompoundKey revisionKey = new CompoundKey(configType, configKey);
			String oldVersion = revisionManager.getCurrentActiveVersion(revisionKey);
			if (!TextUtils.equals(oldVersion, key)) {
				log.info("Selected config file already inactive, no action taken");
			} else {
				oldVersion = revisionManager.removeFromCurrentRevision(revisionKey);
				if (log.isDebugEnabled()) {
					log.debug("Setting version " + oldVersion + " inactive of " + configKey + ":" + key);
				}
				try {
					selectedNode.setActiveVersion(null);
					tableModel.populateAndDisplayTable(selectedNode, configTable);
					log.info("Configuration " + selectedNode + " set as inactive.");
				} catch (Exception ex) {
					log.error("Failure unsetting active version of configuration " + selectedNode, ex);
				}
			}
		}
	}

	/**
	 * Hands runnable and title to a new ConfigProgressMonitor; the runnables here report through
	 * ConfigThreadTask and set done when finished.
	 */
	public void lockGui_ForThread(final Runnable runnable, final String title) {
		new ConfigProgressMonitor(this, title, "", runnable);
	}

	/**
	 * Asks for a comment, then commits all uncommitted config on a worker thread and, when files
	 * changed, creates a revision.
	 */
	private void saveActionPerformed(ActionEvent e) {
		final String comment = JOptionPane.showInputDialog(this, language.getString("ConfigurationManagementGui.revisionCommentQuestion") + '\n' +
						language.getString("ConfigurationManagementGui.revisionComment"),
				language.getString("ConfigurationManagementGui.revisionCommentTitle"),
				JOptionPane.QUESTION_MESSAGE);
		// Null means the dialog was cancelled; an empty comment still commits and is stored as
		// "None" by handleConfigRevision.
		if (comment == null) return;
		final ProgressMonitorPlus progressMonitor = getProgressMonitor("Committing all uncommitted config");
		new Thread(() -> {
			try {
				// Without a new version id the commit stops.
				final String configVersionId = revisionManager.getNewConfigVersion(mcId);
				if (configVersionId == null) return;
				// Deleted-file count before the commit; the drop afterwards is what the commit
				// purged.
				final int originalDeletedCount = revisionManager.getDeletedConfigFilesSize();
				if (!revisionManager.commitAllUncommitted(progressMonitor, configVersionId)) return;
				final String note = ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.lookingForConfigChanges");
				log.info(note);
				int changedFilesCount = revisionManager.getChangedRevisionFilesCount();
				if (changedFilesCount == 0) {
					log.info(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.noConfigurationChangeDetected"));
					// E.g. 5 before and 2 after logs 3 deleted files and reloads the tree.
					int deletedCount = originalDeletedCount - revisionManager.getDeletedConfigFilesSize();
					if (deletedCount > 0) {
						log.info(MessageFormat.format(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.deletedInactiveConfig"), deletedCount));
						refreshAfterConfigUpdate();
					}
					return;
				}
				log.info(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.configurationChangeDetected"));
				// The previous revision is replaced only when the new revision was created.
				if (handleConfigRevision(comment, configVersionId, changedFilesCount, progressMonitor)) {
					revisionManager.replacePreviousRevisionWithCurrent();
				}
			} finally {
				if (log.isDebugEnabled())
					log.debug("Closing progress monitor");
				EventQueue.invokeLater(progressMonitor::close);
				if (log.isDebugEnabled())
					log.debug("Progress monitor closed");
			}
		}, "_commitAllUncommittedConfig").start();
	}

	/**
	 * Builds the File, Edit, Management and Help menus; menu items call the same handlers as the
	 * toolbar buttons and popups.
	 */
	private void setupMenu() {
		// create file menu

		final JMenu fileMenu = new JMenu();
		fileMenu.setMnemonic(language.getMnemonic("ConfigurationManagementGui.File"));
		fileMenu.setText(language.getString("ConfigurationManagementGui.File"));
		final JMenuItem commitMenuItem = new JMenuItem();
		commitMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Commit"));
		commitMenuItem.setText(language.getString("ConfigurationManagementGui.Commit"));
		commitMenuItem.addActionListener(this::saveActionPerformed);
		final JMenuItem exitItem = new JMenuItem();
		exitItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Exit"));
		exitItem.setText(language.getString("ConfigurationManagementGui.Exit"));
		exitItem.addActionListener(this::exitMenuItem_actionPerformed);
		fileMenu.add(commitMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(exitItem);

		final JMenuBar menuBar = new JMenuBar();
		menuBar.add(fileMenu);

		// create edit menu

		editMenu.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Edit"));
		editMenu.setText(language.getString("ConfigurationManagementGui.Edit"));
		final JMenuItem editConfigMenuItem = new JMenuItem();
		editConfigMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.EditConfig"));
		editConfigMenuItem.setText(language.getString("ConfigurationManagementGui.EditConfig"));
		editConfigMenuItem.addActionListener(this::editConfigMenuItem_actionPerformed);
		editMenu.add(editConfigMenuItem);

		menuBar.add(editMenu);

		// create management menu

		managementMenu.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Management"));
		managementMenu.setText(language.getString("ConfigurationManagementGui.Management"));
		final JMenuItem exportMenuItem = new JMenuItem();
		exportMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Export"));
		exportMenuItem.setText(language.getString("ConfigurationManagementGui.Export"));
		exportMenuItem.addActionListener(this::exportMenuItem_actionPerformed);
		final JMenuItem exportAllMenuItem = new JMenuItem();
		exportAllMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.ExportAll"));
		exportAllMenuItem.setText(language.getString("ConfigurationManagementGui.ExportAll"));
		exportAllMenuItem.addActionListener(this::exportAllMenuItem_actionPerformed);
		final JMenuItem importMenuItem = new JMenuItem();
		importMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Import"));
		importMenuItem.setText(language.getString("ConfigurationManagementGui.Import"));
		importMenuItem.addActionListener(this::importMenuItem_actionPerformed);
		deleteMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Delete"));
		deleteMenuItem.setText(language.getString("ConfigurationManagementGui.Delete"));
		deleteMenuItem.addActionListener(this::deleteMenuItem_actionPerformed);
		deleteInactiveMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.DeleteInactive"));
		deleteInactiveMenuItem.setText(language.getString("ConfigurationManagementGui.DeleteInactive"));
		deleteInactiveMenuItem.addActionListener(e -> deleteSelectedInactiveNode());
		final JMenuItem activeMenuItem = new JMenuItem();
		activeMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Active"));
		activeMenuItem.setText(language.getString("ConfigurationManagementGui.Active"));
		activeMenuItem.addActionListener(this::setActiveMenuItem_actionPerformed);
		final JMenuItem inactiveMenuItem = new JMenuItem();
		inactiveMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Inactive"));
		inactiveMenuItem.setText(language.getString("ConfigurationManagementGui.Inactive"));
		inactiveMenuItem.addActionListener(this::setInactiveMenuItem_actionPerformed);
		final JMenuItem validateMenuItem = new JMenuItem();
		validateMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Validate"));
		validateMenuItem.setText(language.getString("ConfigurationManagementGui.Validate"));
		validateMenuItem.addActionListener(this::validateMenuItem_actionPerformed);
		final JMenuItem systemMonitorMenuItem = new JMenuItem();
		systemMonitorMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.SystemMonitor"));
		systemMonitorMenuItem.setText(language.getString("ConfigurationManagementGui.SystemMonitor"));
		systemMonitorMenuItem.addActionListener(this::systemMonitorButton_actionPerformed);

		managementMenu.add(exportMenuItem);
		managementMenu.add(exportAllMenuItem);
		managementMenu.add(importMenuItem);
		managementMenu.add(deleteMenuItem);
		managementMenu.add(deleteInactiveMenuItem);
		managementMenu.addSeparator();
		managementMenu.add(activeMenuItem);
		managementMenu.add(inactiveMenuItem);
		managementMenu.add(validateMenuItem);
		managementMenu.addSeparator();
		managementMenu.add(systemMonitorMenuItem);

		menuBar.add(managementMenu);
		// create help menu

		final JMenu helpMenu = new JMenu();
		helpMenu.setMnemonic(language.getMnemonic("Global.Help"));
		helpMenu.setText(language.getString("Global.Help"));
		final JMenuItem helpMenuItem = new JMenuItem();
		helpMenuItem.setMnemonic(language.getMnemonic("Global.Help"));
		helpMenuItem.setText(language.getString("Global.Help"));
		helpMenuItem.setEnabled(true);
		final ActionListener helpListener = FewsGuiUtil.createHelpTopicListener(this, 16, "Configuration Manager");
		helpMenuItem.addActionListener(helpListener);
		// F1 anywhere in the focused window opens the same help topic as the menu item.
		this.getRootPane().registerKeyboardAction(helpListener, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		final JMenuItem aboutMenuItem = new JMenuItem();
		aboutMenuItem.setMnemonic(language.getMnemonic("Global.About"));
		aboutMenuItem.setText(language.getString("Global.About"));
		aboutMenuItem.addActionListener(this::aboutMenuItem_actionPerformed);
		helpMenu.add(helpMenuItem);
		helpMenu.add(aboutMenuItem);

		menuBar.add(helpMenu);

		setJMenuBar(menuBar);
	}

	/**
	 * Every button is fixed at 90x27 px; deleteButton, saveButton and groupByTypeButton are
	 * fields, the rest are local.
	 */
	private void setupManagementToolbar(JToolBar toolBar) {

		final JButton exportToolButton = new JButton();
		exportToolButton.setMaximumSize(new Dimension(90, 27));
		exportToolButton.setMinimumSize(new Dimension(90, 27));
		exportToolButton.setPreferredSize(new Dimension(90, 27));
		exportToolButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Export"));
		exportToolButton.setText(language.getString("ConfigurationManagementGui.Export"));
		exportToolButton.setToolTipText(language.getString("ConfigurationManagementGui.ExportToolTip"));
		exportToolButton.addActionListener(this::exportButton_actionPerformed);
		final JButton importToolButton = new JButton();
		importToolButton.setMaximumSize(new Dimension(90, 27));
		importToolButton.setMinimumSize(new Dimension(90, 27));
		importToolButton.setPreferredSize(new Dimension(90, 27));
		importToolButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Import"));
		importToolButton.setText(language.getString("ConfigurationManagementGui.Import"));
		importToolButton.setToolTipText(language.getString("ConfigurationManagementGui.ImportToolTip"));
		importToolButton.addActionListener(this::importButton_actionPerformed);
		deleteButton.setMaximumSize(new Dimension(90, 27));
		deleteButton.setMinimumSize(new Dimension(90, 27));
		deleteButton.setPreferredSize(new Dimension(90, 27));
		deleteButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Delete"));
		deleteButton.setText(language.getString("ConfigurationManagementGui.Delete"));
		deleteButton.setToolTipText(language.getString("ConfigurationManagementGui.DeleteToolTip"));
		deleteButton.addActionListener(this::deleteButton_actionPerformed);
		final JButton activeToolButton = new JButton();
		activeToolButton.setMaximumSize(new Dimension(90, 27));
		activeToolButton.setMinimumSize(new Dimension(90, 27));
		activeToolButton.setPreferredSize(new Dimension(90, 27));
		activeToolButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Active"));
		activeToolButton.setText(language.getString("ConfigurationManagementGui.Active"));
		activeToolButton.setToolTipText(language.getString("ConfigurationManagementGui.ActiveToolTip"));
		activeToolButton.addActionListener(this::setActiveButton_actionPerformed);
		final JButton inactiveToolButton = new JButton();
		inactiveToolButton.setMaximumSize(new Dimension(90, 27));
		inactiveToolButton.setMinimumSize(new Dimension(90, 27));
		inactiveToolButton.setPreferredSize(new Dimension(90, 27));
		inactiveToolButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Inactive"));
		inactiveToolButton.setText(language.getString("ConfigurationManagementGui.Inactive"));
		inactiveToolButton.setToolTipText(language.getString("ConfigurationManagementGui.InactiveToolTip"));
		inactiveToolButton.addActionListener(this::setInactiveButton_actionPerformed);
		final JButton validateToolButton = new JButton();
		validateToolButton.setMaximumSize(new Dimension(90, 27));
		validateToolButton.setMinimumSize(new Dimension(90, 27));
		validateToolButton.setPreferredSize(new Dimension(90, 27));
		validateToolButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Validate"));
		validateToolButton.setText(language.getString("ConfigurationManagementGui.Validate"));
		validateToolButton.setToolTipText(language.getString("ConfigurationManagementGui.ValidateToolTip"));
		validateToolButton.addActionListener(this::validateButton_actionPerformed);
		saveButton.setMaximumSize(new Dimension(90, 27));
		saveButton.setMinimumSize(new Dimension(90, 27));
		saveButton.setPreferredSize(new Dimension(90, 27));
		saveButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Commit"));
		saveButton.setText(language.getString("ConfigurationManagementGui.Commit"));
		saveButton.setToolTipText(language.getString("ConfigurationManagementGui.CommitToolTip"));
		saveButton.addActionListener(this::saveActionPerformed);
		groupByTypeButton.setMaximumSize(new Dimension(90, 27));
		groupByTypeButton.setMinimumSize(new Dimension(90, 27));
		groupByTypeButton.setPreferredSize(new Dimension(90, 27));
		groupByTypeButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.GroupBy"));
		groupByTypeButton.setText(language.getString("ConfigurationManagementGui.GroupBy"));
		groupByTypeButton.setToolTipText(language.getString("ConfigurationManagementGui.GroupByToolTip"));
		groupByTypeButton.addActionListener(this::toggleButtons_actionPerformed);
		final JButton systemMonitorToolButton = new JButton();
		systemMonitorToolButton.setMaximumSize(new Dimension(90, 27));
		systemMonitorToolButton.setMinimumSize(new Dimension(90, 27));
		systemMonitorToolButton.setPreferredSize(new Dimension(90, 27));
		systemMonitorToolButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.SystemMonitor"));
		systemMonitorToolButton.setText(language.getString("ConfigurationManagementGui.SystemMonitor"));
		systemMonitorToolButton.setToolTipText(language.getString("ConfigurationManagementGui.SystemMonitor"));
		systemMonitorToolButton.addActionListener(this::systemMonitorButton_actionPerformed);

		toolBar.setFloatable(false);
		toolBar.add(importToolButton);
		toolBar.add(validateToolButton);
		toolBar.add(saveButton);
		toolBar.addSeparator();
		toolBar.add(activeToolButton);
		toolBar.add(inactiveToolButton);
		toolBar.add(deleteButton);
		toolBar.addSeparator();
		toolBar.add(exportToolButton);
		toolBar.add(groupByTypeButton);
		toolBar.addSeparator();
		toolBar.add(systemMonitorToolButton);
	}

	/**
	 * Puts a wait cursor on the glass pane of the component's top-level window; that window must
	 * be a RootPaneContainer, or the cast throws.
	 */
	private static void startWaitCursor(JComponent component) {
		RootPaneContainer root = (RootPaneContainer) component.getTopLevelAncestor();
		root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		root.getGlassPane().setVisible(true);
	}

	private static void stopWaitCursor(JComponent component) {
		RootPaneContainer root = (RootPaneContainer) component.getTopLevelAncestor();
		root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		root.getGlassPane().setVisible(false);
	}

	//FewsEnvironment methods
	public ClientType getClientType() {
		return clientType;
	}

	public boolean isAdjustSystemTimeAutomatically() {
		throw new UnsupportedOperationException("Not implemented");
	}

	public ExtendedDataSource getDataSource() {
		return dataSource;
	}


	public TaskDispatcher getTaskDispatcher() {
		return null; //ConfigManagerPlugin does not support task dispatcher
	}

	public LocalTaskDispatcher getLocalTaskDispatcher() {
		throw new UnsupportedOperationException();
	}

	public boolean isLocalTaskRunning() {
		return false; // ConfigManagerPlugin does not support local task
	}

	public boolean isNotificationEnabled() {
		return false; // ConfigManagerPlugin does not support notifications
	}

	public DataStore getDataStore() {
		return dataStore;
	}

	public LabelGenerator getQualifierLabelGenerator() {
		throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * Only the name is returned; id and description are ignored.
	 */
	public String getIdNameDescription(String id, String name, String description) {
		return name;
	}

	/**
	 * Stops when checkForConfigChanges returns true; otherwise disables the frame and shuts down
	 * on a new thread.
	 */
	public void exit() {
		if (revisionManager.checkForConfigChanges(this)) {
			return;
		}

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setEnabled(false);
		// Use temporary thread because shutdownListener can cause GUI actions
		Runnable runnable = () -> {
			// Unregistered first so the listener runs only this once, called directly here before
			// the exit.
			FewsInstance.setShutdownListener(null);
			shutdownListener.performed(null);
			System.exit(0);
		};
		new Thread(runnable, '_' + Application.getLanguage().getString("FewsExplorer.31")).start();
	}

	/**
	 * Gives closeCMSession 5000 ms; any exception reaching here is only logged as a warning.
	 */
	private void closeSessionInDatabase() {
		try {
			ThreadUtils.runWithinTime("Close session", 5000, () -> {
				fewsSessionsTable.closeCMSession(session);
				return null;
			});
		} catch (Exception e) {
			log.warn("Unable to close session in database\n" + e.getMessage(), e);
		}
	}

	public FewsExplorerSelection getSelection() {
		return null; //Config Manager does not use FewsExplorerSelection
	}

	public void showExplorerLocationDisplay(String savedLayoutPath) {
		//Config Manager does not use savedLayoutPath
	}

	public SimpleEquidistantTimeStep getSimpleEquidistantTimeStep() {
		return null; //Config Manager does not support simple deltatime setting
	}

	public SystemActivityDescriptor getSession() {
		return session;
	}

	public Frame getExplorerFrame() {
		return this;
	}

	public BufferedMapBeanx getMapBean() {
		return null; //Config Manager does not support map bean
	}

	public FastDateFormat getDateFormat() {
		return dateFormat;
	}

	/**
	 * All four status bar format getters return the same dateFormat.
	 */
	public FastDateFormat getStatusBarGmtDateFormat() {
		return dateFormat;
	}

	public FastDateFormat getStatusBarLocalDateFormat() {
		return dateFormat;
	}

	public FastDateFormat getStatusBarSystemTimeDateFormat() {
		return dateFormat;
	}

	public String getGlobalDatum() {
		return "";
	}

	public String getSystemUnitsLabel() {
		return "System Units";
	}

	public String getDisplayUnitsLabel() {
		return "Display Units";
	}

	public boolean isDisplayUnitsUsed() {
		return true;
	}

	public void openTaskRuns(TaskRunDescriptorSelection taskRunDescriptorSelection) {
		//Config Manager does not support opening task runs
	}

	public void clearOpenedTaskRuns() {
		//Config Manager does not support opened task runs
	}

	public boolean isSomeSeriesCompletelyMissingIconVisible() {
		return false;
	}

	public void refreshUnacknowledgedLogLevel() {
		// the search may block, so run it in a separate thread
		Runnable runnable = this::searchUnacknLogLevelID;
		new Thread(runnable, "_setUnacknLogLevelID").start();
	}

	public long getSystemTime() {
		return currentSystemTime;
	}

	public void setSystemTime(long value) {
		currentSystemTime = value;
	}

	public boolean isRepairAndDefragRunning() {
		return false;
	}

	public boolean isInitialSynchCompleted() {
		return true;
	}

	/**
	 * Rebuilds the tree from the current revision's version map, grouped by type when toggled, and
	 * marks the table for redraw by the timer.
	 */
	public void populateTree(final boolean populateRootNode) {
		populateTree.populateTree(treePanel, groupByTypeButton.isSelected(), revisionManager.getCurrentRevisionConfigFilesVersionMap(), populateRootNode);
		tableDirty = true;
	}

	private void createLocalSession() throws DataStoreException {
		session = dataStore.getRuns().getSystemActivityDescriptors().addSASession();
	}

	/**
	 * Checks the MC version, then stops if another active user is found; otherwise makes the
	 * sessions table, a session and starts the heartbeat thread.
	 */
	private void createDDASessionInDatabase() {
		FewsGuiUtil.checkMcVersionMatch(ConfigDataAccess.getMcVersion(dataSource));
		if (FewsSessionsTable.checkForOtherActiveUser(dataSource, this)) return;
		this.fewsSessionsTable = new FewsSessionsTable(dataSource);
		createNewSessionInDatabase();
		updateSessionThread.start();
	}

	private void createNewSessionInDatabase() {
		try {
			final Runs runs = dataStore.getRuns();
			// The session ends TimeUnit.YEAR.getMaximumMillis() after the server's current time.
			final long sessionEndTime = dataSource.getCurrentServerTime() + TimeUnit.YEAR.getMaximumMillis();
			this.session = runs.getSystemActivityDescriptors().addOCSession(sessionEndTime);
			String description = "ConfigManager - " + AboutUtils.getClientInfo(this, 0, applicationStartTime);
			fewsSessionsTable.insertIntoFewsSessions(session, description, 4, sessionEndTime);
			statusDirty = true; // session ID changed, update the UI
		} catch (final Exception e) {
			log.error("Unable to create new session in database", e);
			// NONE makes updateSessionRunnable return at once.
			session = SystemActivityDescriptor.NONE;
		}
	}

	/**
	 * Every 60 s updates the session; a failed update tries again a minute later, and a session
	 * that no longer exists is created anew. The loop only ends with the process.
	 */
	private void updateSessionRunnable() {
		if (session == SystemActivityDescriptor.NONE) return;
		while (true) {
			ThreadUtils.sleep(60000L);
			final boolean exists;
			try {
				exists = fewsSessionsTable.updateSession(session);
				statusDirty = true; // request UI update
			} catch (final Exception e) {
				log.warn("Unable to update session in database", e);
				continue;
			}
			try {
				if (!exists) createNewSessionInDatabase();
			} catch (final Exception e) {
				statusDirty = true;
				log.warn("Unable to create new session in database", e);
			}
		}
	}

	public void showEditMenu(boolean enableMenu) {
		editMenu.setVisible(enableMenu);
	}

	/**
	 * Flushes the store, clears the shapes cache and runs GC so the About dialog reports current
	 * memory.
	 */
	private void aboutMenuItem_actionPerformed(ActionEvent e) {
		try {
			dataStore.flush();
		} catch (DataStoreException ignored) {
		}

		final CachedShapesResourceFactory shapesResourcesFactory = FewsInstance.getCachedShapesResourceFactory();
		if (shapesResourcesFactory != null) {
			shapesResourcesFactory.clearSoftMemoryCache();
		}

		System.gc(); // before showing memory
		String versionInfo = AboutUtils.getVersionInfo(dataStore);
		String systemInfo = AboutUtils.getSystemInfo(dataStore, 0, dateFormat,
				applicationStartTime);
		new AboutDialog(App.getMainWindow(), Application.getLanguage().getString("Global.About") + ' ' +
				Application.getLanguage().getString("Global.ProductName"), versionInfo, systemInfo);
	}


	public FewsExplorerClipBoard getFewsExplorerClipBoard() {
		throw new UnsupportedOperationException("Not implemented");
	}

	public SegmentSelection getSegmentSelection() {
		throw new UnsupportedOperationException("Not implemented");
	}


	public void setWaterCoachMode(final boolean waterCoachMode) {
		// not implemented
	}

	public int getVJDBCPort(final boolean autoDetect) {
		return 0;
	}

	/**
	 * Stores the level getLastUnacknLogLevel finds within the last 172800000 ms (2 × 86400000) in
	 * unacknLogLevel; an SQL error or no result leaves it null.
	 */
	private void searchUnacknLogLevelID() {
		Level logLevel = null;
		try {
			// look back two days
			logLevel = LogEntriesTableLogAppender.getLogTable().
					getLastUnacknLogLevel(172800000L, System.currentTimeMillis());
		} catch (SQLException e) {
			if (log.isDebugEnabled()) {
				log.debug("SQL error during unack log message search", e);
			}
		}
		if (logLevel != null) {
			unacknLogLevel = logLevel;
		} else {
			unacknLogLevel = null;
		}
	}

	public boolean stopEditingInAllPanels() {
		throw new UnsupportedOperationException("Not implemented");
	}

	public String getMcId() {
		return mcId;
	}

	/**
	 * Creates the revision for the given version id off the event thread (asserted only when
	 * assertions are enabled), refreshes the revision tab and returns false on failure; the tree
	 * is reloaded in both cases.
	 */
	public boolean handleConfigRevision(final String comments, final String configVersionId, final int changedFilesCount, final ProgressMonitorPlus progressMonitor) {
		assert !ThreadUtils.isEventDispatchThread();
		try {
			final String updatedComments = comments.isEmpty() ? "None" : comments;
			final String note = ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.createRevisionStarted");
			log.info(note);
			revisionManager.createRevision(null, configVersionId, updatedComments, changedFilesCount);
			resetRevisionData();
			String note2 = ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.createRevisionFinished");
			progressMonitor.setNote(note2);
			log.info(note2);
			return true;
		} catch (Exception e2) {
			log.error("Could not create new config revision due to " + e2.getMessage(), e2);
			resetRevisionData();
			return false;
		} finally {
			if (log.isDebugEnabled())
				log.debug("Refreshing after config update");
			refreshAfterConfigUpdate();
			if (log.isDebugEnabled())
				log.debug("Refresh after config update finished");
		}
	}
}
