/*
 * Main window of the configuration manager: a Swing frame with a tree of configuration nodes, a
 * table of the selected node's versions, a logging panel and a revision-management tab, which also
 * serves as the FewsEnvironment for code that needs one. The constructor validates its arguments,
 * opens a session (local for SA clients, a database session for OC clients with full permissions),
 * builds the data-access objects and the DatabaseRevisionManager, then builds the GUI
 * synchronously on the event dispatch thread. User actions such as import, export, delete,
 * activate, deactivate, validate and commit run their long work through lockGui_ForThread or plain
 * background threads behind a ProgressMonitorPlus, and record activation and deletion changes
 * through revisionManager until a commit turns them into a new revision. Background threads hand
 * UI updates back by setting selectedNode, tableDirty and statusDirty, which a 100 ms Swing timer
 * consumes on the event dispatch thread.
 */
package nl.ixvodex.fews.configmanagement;

import java.awt.AWTEvent;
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
import javax.swing.WindowConstants;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.FewsSessionsTableOC;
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
import nl.ixvodex.fews.gui.explorer.ExplorerLoggingPanel;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerClipBoard;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsStatusBar;
import nl.ixvodex.fews.gui.explorer.HostCredentials;
import nl.ixvodex.fews.gui.explorer.LabelGenerator;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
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
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WrappingLayout;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigurationManagementGui extends JFrame implements FewsEnvironment {
	
	private static final Logger log = LogManager.getLogger();

	/**
	 * Kept only to pass its revision-full-reset flag to the RevisionManagerPanel built in initGui.
	 */
	private final ConfigManagerCommandLineOptions commandLineOptions;
	/**
	 * Debug popup registered on the content pane; it holds a checkbox that flips the root log
	 * level and an item that opens the region folder.
	 */
	private JPopupMenuPlus debugPopupMenu = new JPopupMenuPlus();
	private final JTabbedPane mainTabPane = new JTabbedPane();
	/**
	 * Left side holds the tree panel and right side a table panel that wraps rightSplitPane, which
	 * stacks the version table above the logging panel.
	 */
	private final JSplitPane splitPane = new JSplitPane();
	private final JSplitPane rightSplitPane = new JSplitPane();
	/**
	 * Shown or hidden through showEditMenu; it holds the item that starts the config editor.
	 */
	private final JMenu editMenu = new JMenu();
	/**
	 * Enabled only while the first tab is selected; processTabChange switches it off on the
	 * version-management tab.
	 */
	private final JMenu managementMenu = new JMenu();
	/**
	 * This item, deleteInactiveMenuItem, the two tree-popup delete items and deleteButton are
	 * fields so that setPreventDeletion can hide them after construction.
	 */
	private final JMenuItem deleteMenuItem = new JMenuItem();
	private final JMenuItem deleteInactiveMenuItem = new JMenuItem();
	/**
	 * Right-click menu of the version table with inactive, active, delete, view and compare items,
	 * built in initTreeAndTableGui.
	 */
	private final JPopupMenu contextPopupMenu = new JPopupMenu();
	/**
	 * Right-click menu of the tree with export, import, delete-inactive and delete items.
	 */
	private final JPopupMenu popupMenu = new JPopupMenu();
	private final JMenuItem popupDeleteMenuItem = new JMenuItem();
	private final JMenuItem popupDeleteInactiveMenuItem = new JMenuItem();
	/**
	 * Its selected state decides whether populateTree and the group-by action build the tree
	 * grouped by type.
	 */
	private final JToggleButton groupByTypeButton = new JToggleButton();
	private final JButton deleteButton = new JButton();
	private final FewsStatusBar statusBar = new FewsStatusBar();
	private final JButton saveButton = new JButton();

	private final DataStore dataStore;

	private static final String mcName = null;
	/**
	 * Volatile because the _setUnacknLogLevelID thread writes it while the one-second clock timer
	 * reads it on the event dispatch thread to choose the status-bar icon.
	 */
	private volatile Level unacknLogLevel = null;
	/**
	 * Held false, so getAcknowledgementIcon shows the acknowledged icon for an unacknowledged
	 * WARN; only FATAL and ERROR get their own icon from the clock timer.
	 */
	private static final boolean showIconForUnacknowledgedWarnings = false;
	private RevisionManagerPanel revisionManagerPanel = null;
	private JTable configTable = null;
	/**
	 * JVM start time from the runtime MX bean, used in the session description and the about
	 * dialog's system information.
	 */
	private final long applicationStartTime = ManagementFactory.getRuntimeMXBean().getStartTime();
	/**
	 * One-second clock for status-bar field "2", created in initGui and stopped and restarted
	 * around each tick and each status-bar rebuild.
	 */
	private Timer currentTimeTimer = null;
	private ConfigTableModel tableModel;
	private ConfigDataAccess dataAccess;
	private ConfigPopulateTree populateTree;
	private ConfigValidate validate;
	private ThreadSafeDynamicConfigTree treePanel = null;
	private final ExplorerLoggingPanel loggingPanel;
	/**
	 * Shared by the table model, logging panel, import review dialog and all four date-format
	 * getters; the constructor replaces the default time zone with FewsInstance.INITIAL_TIME_ZONE.
	 */
	private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss z", TimeZone.getDefault(), Locale.getDefault(), null);
	/**
	 * Starts at the hour step before the current wall-clock time as given by
	 * SimpleEquidistantTimeStep.HOUR.previousTime; afterwards only setSystemTime changes it.
	 */
	private long currentSystemTime = SimpleEquidistantTimeStep.HOUR.previousTime(System.currentTimeMillis());
	private final ClientType clientType;
	private final ExtendedDataSource dataSource;
	/**
	 * Volatile because the session-update thread may replace it with a new session;
	 * SystemActivityDescriptor.NONE marks a failed database session creation.
	 */
	private volatile SystemActivityDescriptor session = null;

	private static final String[] XML_FILE_EXTENSIONS = {"xml"};
	private static final String[] ZIP_FILE_EXTENSIONS = {"zip"};
	private static final String[] HTML_FILE_EXTENSIONS = {"html", "js", "css"};
	private static final String[] MAP_FILE_EXTENSIONS = ConfigManFileOperations.getValidFileExtensions(ConfigFileTypeSimpleType.MAPS);
	private static final String[] IMAGE_FILE_EXTENSIONS = ConfigManFileOperations.getValidFileExtensions(ConfigFileTypeSimpleType.IMAGES);

	/**
	 * One of these filters is offered by importProcess according to the file type of the selected
	 * node; the map and image descriptions list every extension of that type, e.g. "(*.a; *.b)"
	 * for extensions a and b.
	 */
	private static final SimpleFileFilter XML_FILE_FILTER = new SimpleFileFilter(XML_FILE_EXTENSIONS, "XML files (*.xml)", true);
	private static final SimpleFileFilter HTML_FILE_FILTER = new SimpleFileFilter(HTML_FILE_EXTENSIONS, null, true);
	private static final SimpleFileFilter ZIP_FILE_FILTER = new SimpleFileFilter(ZIP_FILE_EXTENSIONS, "ZIP files (*.zip)", true);
	private static final SimpleFileFilter MAP_FILE_FILTER = new SimpleFileFilter(MAP_FILE_EXTENSIONS, "Map files" + " (*." + TextUtils.join(MAP_FILE_EXTENSIONS, "; *.") + ")", true);
	private static final SimpleFileFilter IMAGE_FILE_FILTER = new SimpleFileFilter(IMAGE_FILE_EXTENSIONS, "Image files" + " (*." + TextUtils.join(IMAGE_FILE_EXTENSIONS, "; *.") + ")", true);
	private static final SimpleFileFilter ALL_FILE_FILTER = new SimpleFileFilter(new String[] {"*.*"}, "All files (*.*)", false);


	private final Messages language;
	private ConfigEditorController configEditor = null;
	/**
	 * Covers the window between starting the launcher thread and assigning configEditor, so a
	 * second click during startup is refused too.
	 */
	private boolean configEditorStarting = false;
	/**
	 * Set by background threads and by populateTree; the refresh timer clears it and redraws the
	 * table for selectedNode on the event dispatch thread.
	 */
	private boolean tableDirty = false;
	/**
	 * Set when the session changes; the refresh timer clears it and repaints status field "3" with
	 * the current colour and description.
	 */
	private boolean statusDirty = false;
	private static final Color STATUS_BAR_LOGGED_ON = new Color(0xd0f5a9);


	/**
	 * javax.swing.Timer fires on the event dispatch thread, so this listener is where work
	 * signalled by background threads through the dirty flags touches Swing components, every 100
	 * ms.
	 */
	private final Timer refreshTimer = new Timer(100, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent event) {
			if (tableDirty) {
				tableDirty = false;
				// selectedNode is a ConfigurationNode, so the private overload runs; with null it
				// selects the tree root and hides the table, which is what happens after
				// refreshAfterConfigUpdate clears selectedNode.
				selectTree(selectedNode);
				// Restores the row the node remembers, so the table selection follows the node
				// after it is redrawn.
				if (selectedNode != null)
					selectTable(selectedNode.getSelectedRow());
				// Cleared after use so a later populateTree without a target node falls back to
				// the root.
				selectedNode = null;
			}
			if (statusDirty) {
				statusDirty = false;
				statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
				statusBar.setText(getCurrentSystemStatusDescription(), "3");
			}
			// Runs on every tick, whether or not either flag was set.
			updateMemoryStatus();
		}

		// Cached so the fraction is only recomputed when the used-memory figure changes between
		// ticks.
		private long lastMemoryUsage = 0;
		private double lastMemoryUsageFraction = 0;

		private void updateMemoryStatus() {
			long memoryUsage = MemoryManager.getUsedMemoryAfterLastGC();
			if (lastMemoryUsage != memoryUsage) {
				lastMemoryUsage = memoryUsage;
				// Used memory after the last GC divided by the heap size; with 900 MB of a 1000 MB
				// heap the fraction is 0.9, which is not above 0.9 and keeps the normal colour,
				// while 950 MB gives 0.95 and the warning colour.
				lastMemoryUsageFraction = (double) memoryUsage / MemoryManager.HEAP_SIZE;
			}
			Color color = lastMemoryUsageFraction > 0.9 ? PredefinedColor.STATUS_BAR_CAPACITY_WARNING.getColor():PredefinedColor.STATUS_BAR_CAPACITY.getColor();
			statusBar.setText(ByteSize.toString(memoryUsage), "4");
			statusBar.setProgress(lastMemoryUsageFraction, color, "4");
		}
	});

	/**
	 * Node whose version table the refresh timer should redraw next; set by the delete and import
	 * paths and reset to null by the timer and by refreshAfterConfigUpdate.
	 */
	private ConfigurationNode selectedNode = null;
	/**
	 * Start folder for the file-import chooser; replaced by the chooser's current directory after
	 * each approved selection.
	 */
	private File lastImportDir;
	/**
	 * Persisted in UserSettings under ConfigManagement/ExportConfigPath; askExportDir updates it
	 * only when the chosen directory exists.
	 */
	private File exportConfigDir;
	/**
	 * Persisted under ConfigManagement/ImportConfigPath; used as the start folder of the
	 * root-import dialog.
	 */
	private File importConfigDir;

	/**
	 * Version marker that imports put into the current revision; setInactiveButton_actionPerformed
	 * treats an active version with this value specially.
	 */
	public static final String UNCOMMITTED = "uncommitted";

	/**
	 * Started only by createDDASessionInDatabase; it keeps the database session alive for as long
	 * as the process runs.
	 */
	private final Thread updateSessionThread = new Thread(this::updateSessionRunnable,"_UpdateSession");
	/**
	 * Stays null for SA clients and when another active user stops session creation;
	 * closeSessionInDatabase checks for that.
	 */
	private FewsSessionsTableOC fewsSessionsTable = null;
	/**
	 * Stays "unknown" unless the OC path of initData reads it from the database; the commit passes
	 * it to getNewConfigVersion.
	 */
	private String mcId = "unknown";


	/**
	 * Created at the end of initData, so constructor code before that, such as initDataModels,
	 * must not use it; tree population and every activation or deletion change go through it.
	 */
	private DatabaseRevisionManager revisionManager;
	/**
	 * When false the data source is made read-only, no database session is created and the editing
	 * controls are disabled.
	 */
	private boolean allPermissions;
	private JMenuItem debugLoggingMenuItem;
	/**
	 * Registered with FewsInstance to close the database session at shutdown; exit clears the
	 * registration before calling it directly.
	 */
	private final Listener<FewsInstance> shutdownListener = new Listener<FewsInstance>() {
		@Override
		public synchronized void performed(FewsInstance argument) {
			closeSessionInDatabase();
		}
	};

	/**
	 * Construct the form
	 */
	public ConfigurationManagementGui(ClientType clientType,
									  DataStore dataStore,
									  boolean allPermissions,
									  ConfigManagerCommandLineOptions commandLineOptions)
			throws DataStoreException, SQLException, IOException {
		// The checks run before any field is used; dataSource is read from dataStore a few lines
		// later.
		if (dataStore == null) throw new IllegalArgumentException("dataStore == null");
		if (clientType == null) throw new IllegalArgumentException("clientType == null");
		if (commandLineOptions == null) throw new IllegalArgumentException("configManagerCommandLineOptions == null");
		this.commandLineOptions = commandLineOptions;
		// Without a stored user setting the export folder defaults to export_config under the
		// region directory and the import folder to the region directory itself.
		exportConfigDir = new File(UserSettings.getString("ConfigManagement", "ExportConfigPath",
			FewsInstance.getRegionDir().getAbsolutePath() + File.separatorChar + "export_config"));
		importConfigDir = new File(UserSettings.getString("ConfigManagement", "ImportConfigPath",
			FewsInstance.getRegionDir().getAbsolutePath()));
		dateFormat.setTimeZone(FewsInstance.INITIAL_TIME_ZONE);
		this.clientType = clientType;
		this.dataStore = dataStore;
		dataSource = dataStore.getDataSource();
		this.allPermissions = allPermissions;
		// The cast requires the store's data source to be a DefaultExtendedDataSource; the
		// read-only flag is set before initData touches the database.
		if (!allPermissions) ((DefaultExtendedDataSource) dataSource).setReadOnly(true);
		this.language = ConfigManagementApplication.getLanguage();
		this.lastImportDir = new File(FewsInstance.getRegionDir() + "//Config//");

		loggingPanel = new ExplorerLoggingPanel(dateFormat);
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// Registered before initData so a database session created there is closed on shutdown.
		FewsInstance.setShutdownListener(shutdownListener);

		// The order matters: refresh the config, then initData creates the session, data models
		// and revisionManager, and only after that can the revision buffer be filled, which must
		// happen before initGui populates the tree from it.
		refresh();
		initData();
		searchUnacknLogLevelID();
		initDebugPopUpMenu();

		revisionManager.initCurrentRevisionBuffer();
		try {
			//Swing creation and Initialisation
			SwingUtilities.invokeAndWait(() -> {
				try {
					initGui();
					resetRevisionData();
				} catch (ClassNotFoundException e) {
					log.error(e.getMessage(), e);
				}
			});
		} catch (InterruptedException | InvocationTargetException e) {
			log.error(e.getMessage(), e);
		}
		// Started only after the GUI exists, since its handler reads configTable, treePanel and
		// statusBar.
		refreshTimer.start();
		log.info("Gui.Initialized: " + ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.guistarted"));
		if (!RevisionStorageTables.isImproved201101ConfigRevisionSetsStorage()) log.info("Started with option -migrate_configrevisions");
	}

	private void initDebugPopUpMenu() {
		debugPopupMenu.setInvoker(getContentPane());
		debugPopupMenu.registerAsDebugMenu();
		// The checkbox starts out checked only when the root level is already DEBUG.
		debugLoggingMenuItem = debugPopupMenu.add("debug logging enabled", LogUtils.getRootLevel() == Level.DEBUG, this::toggleDebugLogging);
		debugPopupMenu.add("open region home", e -> ExceptionUtils.logOnError(() -> SwingUtils.openFolder(FewsInstance.getRegionDir())));
	}

	private void toggleDebugLogging(ActionEvent e) {
		// Any level other than DEBUG, for example WARN, switches to DEBUG; DEBUG switches to INFO.
		LogUtils.setRootLevel(LogUtils.getRootLevel() == Level.DEBUG?
				Level.INFO:
				Level.DEBUG);
		// The checkbox is reset from the resulting level rather than toggled, so it always matches
		// the logger.
		debugLoggingMenuItem.setSelected(LogUtils.getRootLevel() == Level.DEBUG);
	}

	/**
	 * FewsEnvironment members this window does not support either throw
	 * UnsupportedOperationException or return null, false or fixed values.
	 */
	@Override
	public HostCredentials getHostCredentials(String keyPath) {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public List<Component> getAllDisplays() {
		return null;
	}

	@Override
	public Displays getDockingDisplays() {
		return null;
	}

	/**
	 * Needs revisionManagerPanel, which initGui creates, so it is only valid after the GUI is
	 * built; handleConfigRevision also calls it from the commit thread.
	 */
	public void resetRevisionData() {
		revisionManagerPanel.resetRevisionData();
	}

	/**
	 * Hides, rather than disables, the delete items of the menu bar and tree popup and the toolbar
	 * delete button.
	 */
	public void setPreventDeletion() {
		popupDeleteInactiveMenuItem.setVisible(false);
		popupDeleteMenuItem.setVisible(false);
		deleteMenuItem.setVisible(false);
		deleteInactiveMenuItem.setVisible(false);
		deleteButton.setVisible(false);
	}

	private void initData() throws DataStoreException, SQLException, IOException {
		if (dataSource == null) throw new IllegalArgumentException("dataSource == null");
		// SA clients get a local session; OC clients need a non-embedded database, and only with
		// full permissions do they register a session there; any other combination throws with a
		// localized message.
		if (clientType == ClientType.SA) createLocalSession();
		else if (clientType == ClientType.OC && !dataSource.isEmbedded()) {
			if (allPermissions) createDDASessionInDatabase();
			mcId = FewsSqlUtils.getMcId(dataSource);
		} else throw new IllegalArgumentException(language.getString("ConfigurationManagementGui.unknowClient") + clientType
				+ "\nFrom 2017.02 onwards Config Manager only works via DDA or SA");
		initDataModels();
		// On a writable server database, configuration rows carrying the uncommitted version id
		// are removed before the revision manager is built.
		if (!dataSource.isEmbedded() && allPermissions)
			dataAccess.removeConfigWithUncommittedVersionId(dataSource);
		revisionManager = new DatabaseRevisionManager(dataStore);
		// Refreshed again so the data store reflects the removal above.
		refresh();
	}

	private void compareSelectedFiles() throws Exception {
		// Acts only when a leaf node is selected and exactly two table rows are chosen; otherwise
		// it just hides the context menu.
		contextPopupMenu.setVisible(false);
		int[] selectedRows = configTable.getSelectedRows();
		if (treePanel.getSelectionPath() != null && selectedRows.length == 2
				&& ((ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent()).getChildCount() == 0) {
			// Table row indices are passed as strings because getVersionFromCounter looks versions
			// up by that key.
			String index1 = Integer.toString(selectedRows[0]);
			String index2 = Integer.toString(selectedRows[1]);
			ConfigurationNode configNode = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
			ConfigVersionData configVersionData = configNode.getConfigVersionData();
			String version1 = (String) configVersionData.getVersionFromCounter(index1);
			String version2 = (String) configVersionData.getVersionFromCounter(index2);
			String label1 = configNode.getActiveDescription() + ", " + version1;
			String label2 = configNode.getActiveDescription() + ", " + version2;
			String configType = configNode.toString();
			String tableName = configNode.getTableName();
			String fileColumn = configNode.getColumnName();
			// The diff check comes after the labels are built but before any content is read from
			// the database.
			if(!configNode.isDiffComparable()){
				JOptionPane.showMessageDialog(this, "Compare is only available for xml, html, properties, csv, asc, prj, cs, js files");
				return;
			}
			String[] lines1 = ConfigDataAccess.getLines(tableName, fileColumn, configType, version1);
			String[] lines2 = ConfigDataAccess.getLines(tableName, fileColumn, configType, version2);
			// The dialog is sized from this window; a 1000 x 800 window gives 1100 x 720.
			DiffDialog diffDialog = new DiffDialog(this, "File Comparison", new String[] {label1, label2}, lines1, lines2, new Dimension(getWidth() * 11 / 10, getHeight() * 9 / 10));
			SwingUtilities.invokeLater(() -> diffDialog.setVisible(true));
		}
	}
	private void viewSelectedFile() {
		// Needs exactly one selected row on a leaf node; the selected version is written to a
		// temporary file and opened with the system's associated application.
		contextPopupMenu.setVisible(false);
		int[] selectedRows = configTable.getSelectedRows();
		if (treePanel.getSelectionPath() != null && selectedRows.length == 1
				&& ((ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent()).getChildCount() == 0) {
			try {
				String index1 = Integer.toString(selectedRows[0]);
				ConfigurationNode configNode = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
				String version1 = (String) configNode.getConfigVersionData().getVersionFromCounter(index1);
				String configType = configNode.toString();
				String tableName = configNode.getTableName();
				String fileColumn = configNode.getColumnName();
				String suffixLabel = configNode.getActiveDescription();
				// Prefix and suffix come from the active description even when another version is
				// selected; File.createTempFile needs a prefix of at least three characters, and
				// its exception is caught and logged below.
				String extension = "." + FileUtils.getFileExt(suffixLabel);
				File file = File.createTempFile(FileUtils.getNameWithoutExt(suffixLabel), extension);
				if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
				// Text types are written as text; other types are streamed from the database blob
				// into the file through a 1 KB buffer.
				if (configNode.isTextConfigFileType()) {
					FileUtils.writeText(file, ConfigDataAccess.retrieveContentFromDB(tableName, fileColumn, configType, version1));
				} else {
					ConfigDataAccess.retrieveBlobFromDB(tableName, fileColumn, configType, version1,
						(stream) -> {
							try (OutputStream outputStream = FileUtils.newOutputStream(file)) {
								IOUtils.copy(stream, outputStream, new byte[1024]);
							}
						});
				}
				openConfigFile(file.getCanonicalPath());
			} catch (Exception e) {
				log.error("Could not view selected config file", e);
			}
		}
	}

	private void initTreeAndTableGui() throws ClassNotFoundException {
		// The tree must be populated before its root can be selected, and treePanel must already
		// exist, which initGui ensures by creating it first.
		populateTree(true);
		treePanel.selectRoot();
		treePanel.updateUI();
		configTable = new JTable(tableModel);
		ActiveVersionTableCellRenderer tableCellRenderer = new ActiveVersionTableCellRenderer(treePanel);
		// The same renderer is registered for Object, Integer and String columns; Class.forName
		// here is the only source of the ClassNotFoundException this method declares.
		configTable.setDefaultRenderer(Class.forName("java.lang.Object"), tableCellRenderer);
		configTable.setDefaultRenderer(Class.forName("java.lang.Integer"), tableCellRenderer);
		configTable.setDefaultRenderer(Class.forName("java.lang.String"), tableCellRenderer);
		configTable.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Each selection change stores the row in the selected tree node, where export, delete and
		// the refresh timer read it back.
		configTable.getSelectionModel().addListSelectionListener(event -> selectTable(configTable.getSelectedRow()));

		// context popup menu for the configTable component
		JMenuItem inactiveContextPopupMenuItem = new JMenuItem();
		inactiveContextPopupMenuItem.addActionListener(this::setInactiveMenuItem_actionPerformed);
		inactiveContextPopupMenuItem.setText(language.getString("ConfigurationManagementGui.Inactive"));
		contextPopupMenu.add(inactiveContextPopupMenuItem);
		JMenuItem activeContextPopupMenuItem = new JMenuItem();
		activeContextPopupMenuItem.addActionListener(this::setActiveMenuItem_actionPerformed);
		activeContextPopupMenuItem.setText(language.getString("ConfigurationManagementGui.Active"));
		contextPopupMenu.add(activeContextPopupMenuItem);
		JMenuItem deleteContextPopupMenuItem = new JMenuItem();
		deleteContextPopupMenuItem.addActionListener(this::deleteMenuItem_actionPerformed);
		deleteContextPopupMenuItem.setText(language.getString("ConfigurationManagementGui.Delete"));
		contextPopupMenu.add(deleteContextPopupMenuItem);
		JMenuItem viewMenuItem = new JMenuItem();
		viewMenuItem.addActionListener(e -> viewSelectedFile());
		viewMenuItem.setText(language.getString("ConfigurationManagementGui.View"));
		contextPopupMenu.add(viewMenuItem);
		JMenuItem diffMenuItem = new JMenuItem();
		diffMenuItem.addActionListener(e -> {
			try {
				compareSelectedFiles();
			} catch (Exception e1) {
				log.error("Could not compare selected config files", e1);
			}
		});
		diffMenuItem.setText(language.getString("ConfigurationManagementGui.Compare"));
		contextPopupMenu.add(diffMenuItem);
		configTable.addMouseListener(new MouseAdapter() {
			private void handlePopup(MouseEvent event) {
				// isMetaDown is true for the right mouse button, and the menu is shown only when a
				// leaf node is selected in the tree.
				if (event.isMetaDown() && treePanel.getSelectionPath()!= null && ((ConfigurationNode)treePanel.getSelectionPath().getLastPathComponent()).getChildCount()== 0) {
					Point pt = event.getLocationOnScreen();
					// Converted to frame coordinates because the menu is shown relative to this
					// frame rather than to the table.
					SwingUtilities.convertPointFromScreen(pt, ConfigurationManagementGui.this);
					// View needs exactly one row and Compare exactly two, matching the checks
					// inside viewSelectedFile and compareSelectedFiles.
					viewMenuItem.setEnabled(configTable.getSelectedRows().length == 1);
					diffMenuItem.setEnabled(configTable.getSelectedRows().length ==2);
					contextPopupMenu.show(ConfigurationManagementGui.this, pt.x, pt.y);
				} else {
					contextPopupMenu.setVisible(false);
				}
			}
			@Override
			public void mousePressed(MouseEvent e) {handlePopup(e);	}
			@Override
			public void mouseClicked(MouseEvent e) {handlePopup(e);}
		});
		JScrollPane tableScrollPane = new JScrollPane(configTable);
		rightSplitPane.add(tableScrollPane, JSplitPane.TOP);

		splitPane.add(treePanel, JSplitPane.LEFT);
		splitPane.setDividerLocation(200);
		splitPane.setLastDividerLocation(200);
		rightSplitPane.setDividerLocation(400);
		rightSplitPane.setLastDividerLocation(400);
	}

	private void initDataModels() throws SQLException, IOException {
		// The static connection is set before the access objects are created; the objects chain as
		// data access, then validation using it, then tree population using both.
		ConfigConnection.setDataSource(dataStore);
		tableModel = new ConfigTableModel(dateFormat);

		dataAccess = new ConfigDataAccess(ConfigManagementApplication.getConfigGroupList(), ConfigManagementApplication.getValidationRefsMap());
		validate = new ConfigValidate(dataAccess, ConfigManagementApplication.directValidate, this);
		populateTree = new ConfigPopulateTree(dataAccess, validate);
	}

	private void initGui() throws ClassNotFoundException {
		setTitle(App.getProduct());
		setIconImages(FewsIcons.FEWS_ICONS);
		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setLayout(new BorderLayout());
		setSize(new Dimension(942, 776));
		// Closing the window goes through exit(), which can cancel the close when revisionManager
		// reports config changes to keep.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});

		mainTabPane.addChangeListener(e-> processTabChange());
		JPanel managementPanel = new JPanel();
		managementPanel.setLayout(new BorderLayout());
		rightSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		rightSplitPane.setDividerLocation(400);
		rightSplitPane.setLastDividerLocation(400);
		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		tablePanel.setMinimumSize(new Dimension(100, 34));
		tablePanel.setPreferredSize(new Dimension(140000, 15000));
		splitPane.setDividerLocation(200);
		splitPane.setLastDividerLocation(200);
		splitPane.setDividerSize(5);
		splitPane.setOneTouchExpandable(false);
		JToolBarPlus toolBar = new JToolBarPlus();
		toolBar.setLayout(new WrappingLayout(0, 1, 1));
		setupManagementToolbar(toolBar);
		setupMenu();
		// Created here, after the menus and toolbar, and before initTreeAndTableGui, which
		// populates and selects it; it needs revisionManager, which initData created earlier.
		treePanel = new ThreadSafeDynamicConfigTree(this, FewsInstance.getName(), revisionManager);
		JTree treeComponent = treePanel.getTreeComponent();
		treeComponent.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				treePanel_mouseClicked(event);
			}
		});

		// export Config tree pop menu
		JMenuItem exportPopupMenuItem = new JMenuItem();
		JMenuItem importPopupMenuItem = new JMenuItem();
		exportPopupMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Export"));
		exportPopupMenuItem.setText(language.getString("ConfigurationManagementGui.Export"));
		exportPopupMenuItem.addActionListener(this::exportMenuItem_actionPerformed);

		// Without full permissions the tree's import, export and delete items stay visible but
		// disabled.
		if (!allPermissions) exportPopupMenuItem.setEnabled(false);
		importPopupMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Import"));
		importPopupMenuItem.setText(language.getString("ConfigurationManagementGui.Import"));
		importPopupMenuItem.addActionListener(this::importMenuItem_actionPerformed);

		if (!allPermissions) importPopupMenuItem.setEnabled(false);
		popupDeleteMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Delete"));
		popupDeleteMenuItem.setText(language.getString("ConfigurationManagementGui.Delete"));
		popupDeleteMenuItem.addActionListener(this::deleteMenuItem_actionPerformed);

		if (!allPermissions) popupDeleteMenuItem.setEnabled(false);
		popupDeleteInactiveMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.DeleteInactive"));
		popupDeleteInactiveMenuItem.setText(language.getString("ConfigurationManagementGui.DeleteInactive"));
		popupDeleteInactiveMenuItem.addActionListener(e->deleteSelectedInactiveNode());

		if (!allPermissions) popupDeleteInactiveMenuItem.setEnabled(false);
		popupMenu.add(exportPopupMenuItem);
		popupMenu.add(importPopupMenuItem);
		popupMenu.add(popupDeleteInactiveMenuItem);
		popupMenu.add(popupDeleteMenuItem);
		treeComponent.add(popupMenu);
		initTreeAndTableGui();
		contentPane.add(mainTabPane, BorderLayout.CENTER);
		contentPane.add(statusBar, BorderLayout.SOUTH);
		mainTabPane.add(language.getString("ConfigurationManagementGui.Management"), managementPanel);
		revisionManagerPanel = new RevisionManagerPanel(this,dataStore, commandLineOptions.isRevisionFullResetEnabled(), revisionManager);
		mainTabPane.add(language.getString("ConfigurationManagementGui.VersionManagement"), revisionManagerPanel);

		managementPanel.add(toolBar, BorderLayout.NORTH);
		managementPanel.add(splitPane, BorderLayout.CENTER);
		splitPane.add(tablePanel, JSplitPane.RIGHT);
		tablePanel.add(rightSplitPane, BorderLayout.CENTER);
		rightSplitPane.add(loggingPanel, JSplitPane.BOTTOM);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Overrides the 942 x 776 size set above: a 1920 x 1080 screen gives a 1920 x 980 window
		// placed at the top-left corner.
		setSize((int) screenSize.getWidth(), (int) screenSize.getHeight() - 100);
		setLocation(0, 0);
		currentTimeTimer = new Timer(1000, this::currentTimeTimer_actionPerformed);
		currentTimeTimer.start();
		statusBar.setText("Group By Type Off", String.valueOf(4));
		toolBar.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Configured last because it stops and restarts currentTimeTimer, which is created just
		// above.
		configureStatusBar();
	}

	private void treePanel_mouseClicked(MouseEvent event) {
		if (event.getModifiers() == 4 || event.getModifiers() == 500) {
			// Event coordinates are relative to the tree component, so the component's Y offset is
			// added before the menu is shown relative to treePanel.
			event.translatePoint(0, ((JComponent) event.getSource()).getY());
			popupMenu.show(treePanel, event.getX(), event.getY());
		}
	}

	private void processTabChange() {
		int index = mainTabPane.getSelectedIndex();
		// Only two tabs exist: index 0 is management and index 1 is version management; any other
		// index throws.
		if (index == 0) {
			managementMenu.setEnabled(true);
		} else if (index == 1) {
			managementMenu.setEnabled(false);
		} else throw new IllegalArgumentException("Unknown Tab index: " + index);
	}

	private void configureStatusBar() {
		statusBar.removeFields();
		// The clock timer is stopped while the fields are rebuilt and restarted afterwards; field
		// ids are "1" user, "2" clock, "3" system status, "4" memory and "5" acknowledgement icon.
		currentTimeTimer.stop();
		Date today = new Date();
		statusBar.removeFields();
		statusBar.addField(SystemUtils.getUserDisplayName(), "1");
		statusBar.addField(dateFormat.format(today), "2");
		statusBar.addField(getCurrentSystemStatusDescription(), "3");
		statusBar.setBackground(getSystemStatusColor(), "3");
		statusBar.addField(ByteSize.toString(MemoryManager.getUsedMemoryAfterLastGC()), "4");
		statusBar.addField("     ", "5");
		statusBar.setIcon(getAcknowledgementIcon(unacknLogLevel, false), "5");
		currentTimeTimer.start();
	}

	private static Icon getAcknowledgementIcon(Level unacknLogLevel, boolean showIconForUnacknowledgedWarnings) {
		// A null level, and WARN while the flag is false, both fall through to the acknowledged
		// icon.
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

	private String getCurrentSystemStatusDescription() {
		// Checked in order: an SA client shows its client type; a full-permission session shows
		// its MC id; while reconnecting it shows "Reconnecting"; otherwise the MC id is queried
		// and "unknown" is shown on a SQL error.
		if (clientType == ClientType.SA)
			return clientType.toString();
		if (allPermissions && session != null)
			return session.getMcId();
		if (dataSource.isReconnecting())
			return "Reconnecting";
		try {
			return FewsSqlUtils.getMcId(dataSource);
		} catch (SQLException e) {
			return "unknown";
		}
	}

	public void selectTree(TreePath path) {
		// A null path is ignored rather than treated as a request to select the root.
		if (path != null) selectTree((ConfigurationNode) path.getLastPathComponent());
	}

	private void selectTree(ConfigurationNode configNode) {
		if (configNode != null) {
			// The table is hidden while it is repopulated; title nodes keep their version data,
			// while leaf nodes reload it first.
			configTable.setVisible(false);
			if (!configNode.isTitleNode()) {
				configNode.getRefreshedConfigVersionData();
			}
			tableModel.populateAndDisplayTable(configNode, configTable);
			configTable.setVisible(true);
		} else {
			// A null node selects the tree root and leaves the table hidden.
			treePanel.selectRoot();
			configTable.setVisible(false);
		}
	}

	private Color getSystemStatusColor() {
		// Orange while the data source reconnects, light green otherwise.
		if (dataSource.isReconnecting()) return Color.ORANGE;
		return STATUS_BAR_LOGGED_ON;
	}

	private void exportAllMenuItem_actionPerformed(ActionEvent event) {
		// Always exports from the tree root using active versions, regardless of the current
		// selection.
		lockGui_ForThread(() -> {
			try {
				statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
				ConfigThreadTask.setMessage(ConfigurationManagementGui.this.language.getString("ConfigurationManagementGui.ExportConfig"));
				ConfigurationNode configNode = treePanel.getRootNode();
				log.info("Export.Started: " + language.getString("ConfigManagerEventType.exportStarted") + " - " + configNode.getUserObject());
				File dir = askExportDir(); // open FileChooser dialog
				if (dir == null) {
					log.info("Export.Canceled: " + language.getString("ConfigManagerEventType.exportWarning") + " no valid directory specified");
				} else {
					if (configNode.isTitleNode()) {
						// The progress length is the node's file count for a title node, or 1 for
						// a single node.
						ConfigThreadTask.setLengthOfTask(configNode.getFileCounter());
						exportTitleNode(dir, configNode, true); // use active version
					} else {
						ConfigThreadTask.setLengthOfTask(1);
						exportNode(dir, configNode, true); // use active version
						ConfigThreadTask.incrementCurrent();
					}
					log.info("Export.Finished: " + language.getString("ConfigManagerEventType.exportFinished") + " - " + dir + " - "
						+ configNode.getUserObject());
				}
				statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
			} finally {
				// In finally, so the progress dialog is released even when the user cancels the
				// directory choice or the export throws.
				ConfigThreadTask.setDone(true);
			}
		}, language.getString("ConfigurationManagementGui.Export"));
	}

	/**
	 * Export a file from the database to a newly created file.
	 * Returns null when the active version is to be exported but none exists.
	 */
	private static String exportNode(File dir, ConfigurationNode configNode, boolean explicitActiveVersion) {
		String id = configNode.toString();
		String tableName = configNode.getTableName();
		String column = configNode.getColumnName();
		String version;
		String description;
		long fileCreationTime;
		// With the flag set only the active version counts; without it the selected table row is
		// used, falling back to the active version when no row is selected.
		if (explicitActiveVersion) {
			version = configNode.getActiveVersion();
			if (version == null) return null; // no active version
			description = configNode.getActiveDescription();
			fileCreationTime = configNode.getActiveFileCreationTime();
		}
		else {
			ConfigVersionData configVersionData = configNode.getConfigVersionData();
			int selectedRow = configNode.getSelectedRow();
			if (selectedRow == -1) {
				version = configNode.getActiveVersion();
				if (version == null) return null; // no active version
				description = configNode.getActiveDescription();
				fileCreationTime = configNode.getActiveFileCreationTime();
			}
			else {
				version = (String) configVersionData.getVersionFromCounter(String.valueOf(selectedRow));
				description = configNode.getDescription();
				fileCreationTime = configNode.getFileCreationTime();
			}
		}

		// An empty description is replaced by a file name built from the node and version.
		if (description.isEmpty())
			description = ConfigManFileOperations.getConfigFileName(configNode, version);

		// Files go into the node's subdirectory below the chosen export folder, created on demand
		// below.
		dir = new File(dir, configNode.getSubdirectory());
		try {
			boolean isTextFile = configNode.isTextConfigFileType();
			File file = new File(dir, description);

			if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
			if (isTextFile) FileUtils.writeText(file, ConfigDataAccess.retrieveContentFromDB(tableName, column, id, version));
			else {
				ConfigDataAccess.retrieveBlobFromDB(tableName, column, id, version,
						(stream) -> {
							try (OutputStream outputStream = FileUtils.newOutputStream(file)) {
								IOUtils.copy(stream, outputStream, new byte[1024]);
							}
						});
			}
			// A failure to copy the creation time onto the file is logged as a warning on its own
			// and does not undo the written file.
			try {
				FileUtils.setLastModified(file, fileCreationTime);
			}
			catch (IOException e) {
				log.warn(TextUtils.format(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.exportModifiedDateWarning"), description)
						+ " " + e.getMessage());
			}
			if (log.isDebugEnabled())
				log.debug("ConfigExport.Debug" + ": " + TextUtils.format(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.exportInfo"), id, version));
		} catch (Exception e) {
			log.warn("ConfigExport.Warn" + ": " + TextUtils.format(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.exportWarning"), id, version, ExceptionUtils.getMessage(e)), e);
		}
		return dir + description;
	}

	/**
	 * Recursive method to export all files in a title node.
	 */
	private static void exportTitleNode(File dir, ConfigurationNode titleNode, boolean explicitActiveVersion) {
		// The id joins the parent name when the parent is not the root, for example
		// "Parent/Child"; it is only used for the progress message.
		ConfigurationNode parentNode = (ConfigurationNode) titleNode.getParent();
		String id;
		if (parentNode != null && !parentNode.isRoot())
			id = parentNode.toString() + '/' + titleNode.toString();
		else
			id = titleNode.toString();
		ConfigThreadTask.setMessage("Exporting nodes: " + id);
		Enumeration enumeration = titleNode.children();
		while (enumeration.hasMoreElements()) {
			// Progress advances once per child visited, title nodes included, before the child is
			// processed.
			ConfigThreadTask.incrementCurrent();
			ConfigurationNode configNode = (ConfigurationNode) enumeration.nextElement();
			if (configNode.isTitleNode())
				exportTitleNode(dir, configNode,explicitActiveVersion);
			else {
				exportNode(dir, configNode, explicitActiveVersion);
			}
		}
	}

	/**
	 * Ask the user for a directory for export.
	 *
	 * @return the export directory, or <tt>null</tt>
	 * if the user cancels
	 */
	public File askExportDir() {
		// Loops until the user picks a directory that exists or cancels.
		while(true) {
			File defaultDir = exportConfigDir;
			// When the remembered folder is gone, Yes creates export_config under the region
			// directory, No falls back to the region directory itself, and Cancel stops; OK_OPTION
			// and YES_OPTION share the same value in JOptionPane.
			if (!defaultDir.exists()){
				defaultDir = new File(FewsInstance.getRegionDir().getAbsolutePath() + File.separatorChar + "export_config");
				int yesNo = JOptionPane.showConfirmDialog(this,
					"The default export directory \n" + defaultDir + "\n does not yet exist. " +
						"\n\nPlease confirm if you would like to create it, select No for specifying a different directory.");
				if (yesNo == JOptionPane.CANCEL_OPTION) return null;
				else if (yesNo == JOptionPane.OK_OPTION) {
					try {
						defaultDir.mkdir();
					} catch (Exception e) {
						log.error("Error during exportConfigDir "+e.getMessage(),e);
						return null;
					}
				}
				else
					defaultDir = FewsInstance.getRegionDir();
			}
			JFileChooser fc = new JFileChooser(defaultDir);
			// Preselecting "." inside the default folder makes the chooser open inside that folder
			// rather than at its parent.
			fc.setSelectedFile(new File(defaultDir, "."));
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

			if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			{
				return null;
			}
			File saveDir = fc.getSelectedFile();
			if (saveDir == null) return null;
			if (!saveDir.exists()){
				int yesNo = JOptionPane.showConfirmDialog(this,
					"The default export directory \n" + saveDir + "\n does not yet exist. " +
						"\n\nPlease confirm if you would like to create it, select No for specifying a different directory.");
				// For a chosen folder that does not exist, No shows the chooser again, Yes creates
				// it, and any other answer, including closing the dialog, cancels.
				if (yesNo == JOptionPane.NO_OPTION) { continue;}
				if (yesNo != JOptionPane.YES_OPTION) return null;
				else{
					try {
						saveDir.mkdir();
					} catch (Exception e) {
						log.error("Error during exportConfigDir "+e.getMessage(),e);
						return null;
					}
				}
			}
			// If mkdir failed without throwing, the folder still does not exist, so the loop asks
			// again instead of returning it.
			if (saveDir.isDirectory()) {
				exportConfigDir = saveDir;
				UserSettings.setString("ConfigManagement", "ExportConfigPath", exportConfigDir.getAbsolutePath());
				return saveDir;
			}
		}
	}

	private void exportButton_actionPerformed(ActionEvent event) {
		lockGui_ForThread(() -> {
			try {
				TreePath path = treePanel.getSelectionPath();
				// An early return still reaches the finally block, so the progress dialog is
				// always marked done.
				if (path == null) return;
				statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
				File dir = askExportDir(); // open FileChooser dialog
				if (dir == null) return;
				ConfigThreadTask.setMessage(ConfigurationManagementGui.this.language.getString("ConfigurationManagementGui.ExportConfig"));
				ConfigurationNode configNode = (ConfigurationNode) path.getLastPathComponent();
				log.info("Export.Started: " + ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.exportStarted")
					+ " - " + configNode.getUserObject());
				if (configNode.isTitleNode()) {
					ConfigThreadTask.setLengthOfTask(configNode.getFileCounter());
					exportTitleNode(dir, configNode, true); // use active version
				} else {
					ConfigThreadTask.setLengthOfTask(1);
					// A single node exports the selected table row, or the active version when no
					// row is selected.
					exportNode(dir, configNode, false);
				}
				log.info("Export.Finished: " + ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.exportFinished")
					+ " - " + dir + " - " + configNode.getUserObject());
				statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
			} finally {
				ConfigThreadTask.setDone(true);
			}
		}, language.getString("ConfigurationManagementGui.Export"));
	}

	/**
	 * Open the given filePathName in the associated application
	 */
	private static void openConfigFile(String filePathName) {
		String cmd;
		try {
			// On Windows the file is first handed to rundll32; when the helper is still running
			// after 100 ms, that counts as success.
			if (SystemUtils.IS_MS_WINDOWS) {
				try {
					cmd = "rundll32 url.dll,FileProtocolHandler " + filePathName;
					Process process = Runtime.getRuntime().exec(cmd);
					try {
						Thread.sleep(100);
						process.exitValue();
					} catch (IllegalThreadStateException e) {
						return; // process still running, treated as success
					}
				} catch (Exception e) {
				}
			}
			Desktop.getDesktop().open(new File(filePathName));
		} catch (Exception exc) {
			log.error(String.format("Could not open file %s.", filePathName), exc);
		}
	}

	public void refresh() throws DataStoreException {
		// Reloads the configuration held by the data store; called around data initialisation and
		// after deletes and imports so later reads see the changes.
		dataStore.getConfig().refresh();
	}

	private void deleteSelectedInactiveNode(){
		// Asks for confirmation on the event dispatch thread, then marks only inactive versions of
		// the selected node and its descendants in the background.
		if (treePanel.getSelectionPath() == null) return;
		int choice = JOptionPane.showConfirmDialog(this, language.getString("ConfigurationManagementGui.DeleteInactiveConfigMessage"), language.getString("ConfigurationManagementGui.Delete"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (choice != JOptionPane.OK_OPTION) return;
		ConfigurationNode configNode = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
		lockGui_ForThread( () -> {
			ConfigThreadTask.setLengthOfTask(countNodesForDeletion(configNode, true));
			ConfigThreadTask.setMessage(language.getString("ConfigurationManagementGui.DeleteInactive"));
			statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
			try {
				dataStore.getConfig().refresh();
			} catch (DataStoreException e) {
				log.warn("Failed to refresh datastore", e);
			}
			ConfigThreadTask.setMessage("Deleting inactive files...");
			// -1 makes markNodesForDeletion walk every version of a leaf node instead of only the
			// selected row.
			configNode.setSelectedRow(-1);
			// The tree and table are only refreshed when at least one version was marked.
			if (markNodesForDeletion(configNode, true)) {
				ConfigThreadTask.setMessage("Purging records marked for deletion...");
				try {
					refresh();
				} catch (Exception e) {
					log.error("Failed to refresh datastore", e);
				}
				ConfigThreadTask.setMessage("Updating UI...");
				configNode.getRefreshedConfigVersionData();
				selectedNode = configNode;
				// Hands the redraw to the refresh timer, since this code runs on a background
				// thread.
				tableDirty = true;
			}
			statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
			ConfigThreadTask.setDone(true);
		}, language.getString("ConfigurationManagementGui.DeleteInactive"));
	}

	private void deleteButton_actionPerformed(ActionEvent event) {
		deleteSelectedNode();
	}

	private void deleteSelectedNode() {
		if (treePanel.getSelectionPath() == null) return;
		// Exactly one table row must be selected, also when a title node is selected in the tree.
		boolean multiRow = configTable.getSelectedRowCount() != 1;
		if (multiRow) {
			JOptionPane.showMessageDialog(this, language.getString("ConfigurationManagementGui.selectExactlyOneFile"), language.getString("ConfigurationManagementGui.multipleFilesSelected"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		final ConfigurationNode configNode = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
		if (configNode.isTitleNode()) {
			int choice = JOptionPane.showConfirmDialog(this, language.getString("ConfigurationManagementGui.deleteTitle"), language.getString("ConfigurationManagementGui.Delete"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (choice != JOptionPane.OK_OPTION) return;
		}
		else {
			int choice = JOptionPane.showConfirmDialog(this, language.getString("ConfigurationManagementGui.deleteConfirm"), language.getString("ConfigurationManagementGui.Delete"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (choice != JOptionPane.OK_OPTION) return;
			// For a leaf node the selected row identifies the version to delete; a row without a
			// version ends the action.
			String index = Integer.toString(configNode.getSelectedRow());
			String version = (String) configNode.getConfigVersionData().getVersionFromCounter(index);
			if (version == null) return;
			boolean active = version.equals(configNode.getActiveVersion());
			if (active) {
				// An active version can only be deleted when it is the node's only version;
				// otherwise the user is told to activate another one first.
				if (configNode.getConfigVersionData().getRowCount() > 1) {
					JOptionPane.showMessageDialog(this, language.getString("ConfigurationManagementGui.selectOtherActive"), language.getString("ConfigurationManagementGui.Delete"), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				choice = JOptionPane.showConfirmDialog(this, language.getString("ConfigurationManagementGui.deleteActive"), language.getString("ConfigurationManagementGui.Delete"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (choice != JOptionPane.OK_OPTION)
					return;
			}
		}
		lockGui_ForThread(() -> {
			ConfigThreadTask.setLengthOfTask(countNodesForDeletion(configNode, false));
			ConfigThreadTask.setMessage(language.getString("ConfigurationManagementGui.Delete"));
			statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
			try {
				dataStore.getConfig().refresh();
			} catch (DataStoreException e) {
				log.warn("Failed to refresh datastore", e);
			}
			ConfigThreadTask.setMessage("Deleting files...");
			if (markNodesForDeletion(configNode, false)) {
				boolean repopulatePending = false;
				// If the node is its parent's only child and the grandparent is not the root, the
				// whole tree is rebuilt once the node loses its last version; for root > A > B >
				// leaf, A is the grandparent and triggers the rebuild.
				ConfigurationNode parent = (ConfigurationNode) configNode.getParent();
				if (configNode.getParent() != null && parent.getChildCount() == 1) {
					parent = (ConfigurationNode) parent.getParent();
					if (parent != null && !parent.isRoot())
						repopulatePending = true;
				}
				try {
					refresh();
				} catch (Exception e) {
					log.error("Failed to refresh datastore", e);
				}

				ConfigThreadTask.setMessage("Updating UI...");
				// Deleting a title node always rebuilds the tree and selects the root; a leaf is
				// removed from the tree only when no versions remain.
				if (configNode.isTitleNode()) {
					populateTree(true);
					treePanel.selectRoot();
				} else {
					configNode.getRefreshedConfigVersionData();
					if (configNode.getConfigVersionData().getRowCount() ==0) {
						treePanel.removeNode(configNode);
						if (repopulatePending) {
							populateTree(true);
							treePanel.selectRoot();
						}
					}
					selectedNode = configNode;
					tableDirty = true;
				}
			}
			statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
			ConfigThreadTask.setDone(true);
		}, language.getString("ConfigurationManagementGui.Delete"));
	}

	private static int countNodesForDeletion(ConfigurationNode configNode, boolean inactiveOnly) {
		// Only sets the progress length, and selects rows on the visited nodes as a side effect,
		// leaving the last one selected.
		int nodeCount = 0;
		if (configNode.isTitleNode()) {
			int childCount = configNode.getChildCount();
			for (int i = 0; i < childCount; i++) {
				ConfigurationNode childNode = (ConfigurationNode) configNode.getChildAt(i);
				if (childNode.isTitleNode())
					nodeCount += countNodesForDeletion(childNode,inactiveOnly);
				else {
					int versionCount = childNode.getConfigVersionData().getRowCount();
					for (int j = 0; j < versionCount; j++) {
						childNode.setSelectedRow(j);
						nodeCount += countNodesForDeletion(childNode,inactiveOnly);
					}
				}
			}
		}
		else if (configNode.getSelectedRow() == -1) {
			// With no selected row each version is selected in turn; a leaf with 3 versions, none
			// active, counts 3 x 3 = 9, since each selected row counts the full row count.
			int versionCount = configNode.getConfigVersionData().getRowCount();
			for (int i = 0; i < versionCount; i++) {
				configNode.setSelectedRow(i);
				nodeCount += countNodesForDeletion(configNode,inactiveOnly);
			}
			return nodeCount;
		}
		else {
			String config = String.valueOf(configNode.getSelectedRow());
			ConfigVersionData configVersionData = configNode.getConfigVersionData();
			String version = (String) configVersionData.getVersionFromCounter(config);
			if (version == null) return 0;
			boolean active = version.equals(configNode.getActiveVersion());
			// With inactiveOnly set, the active version's row counts 0.
			if (active && inactiveOnly) return 0;
			nodeCount = configVersionData.getRowCount();
		}
		return nodeCount;
	}

	private boolean markNodesForDeletion(ConfigurationNode configNode, boolean inactiveOnly) {
		// Returns true when at least one version was recorded for deletion anywhere in the
		// subtree; loop bounds are re-read on each pass.
		boolean updated = false;
		if (configNode.isTitleNode()) {
			for (int i = 0; i < configNode.getChildCount(); i++) {
				ConfigurationNode childNode = (ConfigurationNode) configNode.getChildAt(i);
				if (childNode.isTitleNode()) {
					if (markNodesForDeletion(childNode,inactiveOnly)) updated = true;
				} else {
					for (int j = 0; j < childNode.getConfigVersionData().getRowCount(); j++) {
						childNode.setSelectedRow(j);
						if (markNodesForDeletion(childNode,inactiveOnly)) updated = true;
					}
				}
			}
		}
		else if (configNode.getSelectedRow() == -1) {
			for (int i = 0; i < configNode.getConfigVersionData().getRowCount(); i++) {
				configNode.setSelectedRow(i);
				if (markNodesForDeletion(configNode,inactiveOnly)) updated = true;
			}
		}
		else {
			String tableName = configNode.getTableName();
			String config =  String.valueOf(configNode.getSelectedRow());
			String version = (String) configNode.getConfigVersionData().getVersionFromCounter(config);
			if (version == null) return false;
			String tableNameSuffix = ConfigFileDetails.getDirectoryName(tableName);
			String correctedConfigType = configNode.toString();
			// The key is the table's directory name plus the node name, the same form used by
			// activation and import.
			CompoundKey correctedKey = new CompoundKey(tableNameSuffix,correctedConfigType);
			// Deleting the active version also drops it from the current revision and clears it on
			// the node; with inactiveOnly the active version is skipped.
			if (version.equals(configNode.getActiveVersion())) {
				if (inactiveOnly) return false;
				String previous = revisionManager.removeFromCurrentRevision(correctedKey);
				log.info("Removing active version " + previous +" == " +version);
				configNode.setActiveVersion(null);
			}
			// Only records the version as deleted with the revision manager; this method does not
			// itself remove rows from the configuration tables.
			revisionManager.addToDeletedFiles(correctedKey,version);
			updated = true;
		}
		return updated;
	}

	private void importButton_actionPerformed(ActionEvent event) {
		TreePath path = treePanel.getSelectionPath();
		ConfigInsert configInsert = new ConfigInsert();
		// Without a tree selection the import targets the root node.
		ConfigurationNode configNode = path != null? (ConfigurationNode) path.getLastPathComponent(): treePanel.getRootNode();
		// A node with the ROOTNODE relation imports a whole directory tree; any other node imports
		// chosen files.
		if (configNode.getDataRelation()== DataRelationSimpleType.ROOTNODE) importRootConfig(configNode, configInsert);
		else importProcess(configNode, configInsert);
	}

	private void importRootConfig(final ConfigurationNode configNode, ConfigInsert configInsert) {
		SelectConfigRootDialog selectConfigRoot = new SelectConfigRootDialog(this, true, importConfigDir);
		selectConfigRoot.setVisible(true);
		// The dialog is shown modally; anything but OK ends the import.
		if (selectConfigRoot.getValue() != JOptionPane.OK_OPTION) return;
		File rootDir = new File(selectConfigRoot.getSelectedDirectory());
		if (!rootDir.exists()) {
			log.warn("Import.Warn: " + TextUtils.format(ConfigManagementApplication.getLanguage().getString("ConfigurationManagementGui.invalidDirectory"), selectConfigRoot.getSelectedDirectory()));
			return;
		}
		File configDir = new File(rootDir, "Config");
		String rootDirStr;
		// Since && binds tighter than ||, the chosen folder is used as is when it contains a
		// Config folder or is not itself named Config; choosing /region/Config thus imports from
		// /region, and choosing /region also uses /region.
		if (configDir.exists() && configDir.isDirectory() || !rootDir.getName().equals("Config"))
			rootDirStr = selectConfigRoot.getSelectedDirectory();
		else
			rootDirStr = rootDir.getParent();
		File importDir = new File(rootDirStr);
		UserSettings.setString("ConfigManagement", "ImportConfigPath", importDir.getAbsolutePath());
		importConfigDir = importDir;
		ConfigThreadTask.startTimer();
		final boolean modifiedOnly = selectConfigRoot.isModifiedOnly();
		lockGui_ForThread( () ->
		{
			ConfigThreadTask.setLengthOfTask(configNode.getFileCounter());
			ConfigThreadTask.setMessage(language.getString("ConfigurationManagementGui.CheckDiffs"));
			ConfigThreadTask.setDone(false);
			// The diff against the database runs in the background; review of the candidates is
			// then handed back to the event dispatch thread.
			ConfigImportInfo configImportInfo = ConfigFileImportUtils.getModifiedImportCandidates(configNode, rootDirStr, modifiedOnly);
			ConfigThreadTask.setDone(true);
			SwingUtilities.invokeLater(() -> processImportCandidates(configInsert, configImportInfo.getCandidates(), configImportInfo.getMissingConfigData()));
		}
		,language.getString("ConfigurationManagementGui.CheckDiffs"));
	}

	public void processImportCandidates(ConfigInsert configInsert, ConfigFileImportCandidate[] candidates) {
		// Used by file import and the config editor, where no list of missing configuration
		// exists.
		processImportCandidates(configInsert, candidates, null);
	}

	private void processImportCandidates(final ConfigInsert configInsert, final ConfigFileImportCandidate[] candidates, final ConfigurationNode[] missingConfigData) {
		// The modal monitor opens on the calling thread; the checks and the review dialog then run
		// on a worker thread, and the monitor is closed on the event dispatch thread before the
		// dialog opens.
		final ProgressMonitorPlus progressMonitor = getProgressMonitor("ConfigurationManagementGui.CheckConfig");
		final List<Object[]> missingConfigRows = new ArrayList<>();
		Thread thread = new Thread(() -> {
			try {
				configInsert.checkImportCandidates(candidates, progressMonitor);
				checkLargeFile(configInsert);
				getMissingConfigData(missingConfigData, missingConfigRows);
			} finally {
				EventQueue.invokeLater(progressMonitor::close);
			}
			// An empty list of missing rows is passed as null; the modal dialog blocks the worker
			// until the user answers.
			ImportReviewDialog importReviewDialog = new ImportReviewDialog(this, dateFormat, true, candidates, missingConfigRows.isEmpty() ? null : missingConfigRows, true);
			importReviewDialog.setVisible(true);
			if (importReviewDialog.getValue() != JOptionPane.OK_OPTION) return;
			insertCandidatesIntoDatabase(candidates, missingConfigData, importReviewDialog.isDeactivationSelected());

		}, "_checkImportCandidates");
		thread.start();
	}

	private void insertCandidatesIntoDatabase(ConfigFileImportCandidate[] candidates, ConfigurationNode[] missingConfigData, boolean inactivation) {
		// Runs on the caller's thread, which here is the review worker, behind a fresh progress
		// monitor.
		insertIntoConfigTables(candidates, getProgressMonitor(this.language.getString("ConfigurationManagementGui.ImportConfig")), missingConfigData, inactivation);
	}

	public void refreshAfterConfigUpdate() {
		try {
			// Shows a wait cursor over the window's glass pane while the data store is refreshed
			// and the tree rebuilt; populateTree sets tableDirty and, with selectedNode cleared,
			// the timer then selects the root.
			startWaitCursor(mainTabPane);
			try {
				refresh();
			} catch (Exception e) {
				log.error("Cannot refresh Config DataStore after import:" + e.getMessage(), e);
			}
			selectedNode = null;
			populateTree(true);
		} finally {
			stopWaitCursor(mainTabPane);
		}
	}

	private void insertIntoConfigTables(ConfigFileImportCandidate[] candidates, ProgressMonitorPlus progressMonitor, ConfigurationNode[] missingConfigData, boolean inactivation) {
		try {
			statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
			log.info("Import.Started: " + ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.importStarted"));
			for (int i = 0; i < candidates.length; i++) {
				ConfigFileImportCandidate candidate = candidates[i];
				if (candidate.isSelected()) {
					progressMonitor.setNote("Importing file: " + candidate.getNode());
					// Progress is the candidate's index as a whole percentage; the fourth of eight
					// candidates (i = 3) gives 3 * 100 / 8 = 37.
					progressMonitor.setProgress(i * 100 / candidates.length);
					try {
						// Each inserted file becomes UNCOMMITTED in the current revision under the
						// same directory-name key used by activation; any previous version is
						// logged as overwritten.
						if (ConfigInsert.doInsertCandidate(candidate)){
							String tableNameSuffix = ConfigFileDetails.getDirectoryName(candidate.getTableName());
							String correctedConfigType = candidate.getConfigType();
							CompoundKey correctedKey = new CompoundKey(tableNameSuffix,correctedConfigType);
							String replaced = revisionManager.addToCurrentRevision(correctedKey, UNCOMMITTED);
							if (replaced!= null) log.info("Overwriting version " + replaced + " with " + UNCOMMITTED);
							this.selectedNode = candidate.getNode();
							log.info("Import of " + candidate.getImportFile().getName() + " completed successfully.");
						}
					} catch (Exception e) {
						log.warn("Invalid operation during auto file import for file " + candidate.getImportFile(), e);
					}
				}
			}
			// Only when the user chose deactivation are configurations missing from the import
			// source dropped from the current revision and cleared on their nodes.
			if (missingConfigData != null && inactivation) {
				for (ConfigurationNode configurationNode : missingConfigData) {
					String configType = (String) configurationNode.getUserObject();
					String tableNameSuffix = ConfigFileDetails.getDirectoryName(configurationNode.getTableName());
					CompoundKey correctedKey = new CompoundKey(tableNameSuffix,configType);
					String replaced = revisionManager.removeFromCurrentRevision(correctedKey);
					if (replaced != null) log.info("Removing version " + replaced + " for " + configType);
					configurationNode.setActiveVersion(null);
					configurationNode.setConfigVersionData(null);
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} finally {
			// The monitor is closed on the event dispatch thread whatever happened, and the tree
			// is refreshed afterwards.
			EventQueue.invokeLater(progressMonitor::close);
		}
		refreshAfterConfigUpdate();
	}

	public static ProgressMonitorPlus getProgressMonitor(String msg) {
		// Parented to the top window, modal, not cancelable and shown at once with zero delays; no
		// maximum is set here, and each caller closes it later through EventQueue.invokeLater.
		final ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), msg);
		progressMonitor.setModal(true);

		progressMonitor.setNote(msg);
		progressMonitor.setMinimum(0);
		progressMonitor.setOkButtonVisible(false);
		progressMonitor.setCancelable(false);
		progressMonitor.setFocusable(false);
		progressMonitor.setMillisToPopup(0);
		progressMonitor.setMillisToDecideToPopup(0);
		progressMonitor.show();
		return progressMonitor;
	}

	private static void getMissingConfigData(ConfigurationNode[] missingConfigData, List<Object[]> missingConfigList) {
		// For each node with version data, the row of its active version is copied and column 0
		// replaced by the node's name; the clone keeps the node's own row unchanged.
		if (missingConfigData == null) return;
		for (ConfigurationNode uncheckedConfigNode : missingConfigData) {
			ConfigVersionData configVersionData = uncheckedConfigNode.getConfigVersionData();
			if (configVersionData != null) {
				Object[] tableRow = configVersionData.getConfigDataForVersion(uncheckedConfigNode.getActiveVersion());
				if (tableRow != null) {
					Object[] missingConfigRow = tableRow.clone();
					missingConfigRow[0] = uncheckedConfigNode.getUserObject();
					missingConfigList.add(missingConfigRow);
				}
			}
		}
	}

	private void checkLargeFile(ConfigInsert importFiles) {
		// Shown only when the insert check met a large file; the text area is passed as an option
		// so the explanatory text appears next to the OK button, which is the default.
		if (!importFiles.isLargeFileEncountered()) return;
		JTextArea textArea = new JTextArea(TextUtils.format(ConfigurationManagementGui.this.language.getString("ConfigurationManagementGui.LinkLargeFileInfo"), "http://docs.example/display/FEWSDOC/12+Configuration+management+Tool"));
		textArea.setEditable(false);
		textArea.setBackground(new JOptionPane().getBackground());
		Object[] options = {textArea, "OK"};
		JOptionPane.showOptionDialog(this,
				ConfigurationManagementGui.this.language.getString("ConfigurationManagementGui.LargeFile"),
				App.getProduct(),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
				null, options, options[1]);
	}

	public static File[] getDeepFiles(File[] files) {
		// dirs stops the same folder being walked twice, and the LinkedHashSet drops duplicate
		// files while keeping first-seen order.
		final Set<File> dirs = new  HashSet<>(files.length);
		final LinkedHashSet<File> res = new LinkedHashSet<>(files.length);
		for (File file : files) {
			// Plain files are kept as given, folders contribute every file found by a recursive
			// walk, and entries that are neither are dropped.
			if (file.isFile() && !file.isDirectory())res.add(file);
			else if(file.isDirectory() && !dirs.contains(file)){
				dirs.add(file);
				Path dir = file.toPath();
				try {
					Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
						@Override
						public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
							res.add(file.toFile());
							return FileVisitResult.CONTINUE;
						}
					});
				} catch (IOException e) {
					// A walk failure aborts the whole collection as an unchecked exception.
					throw new RuntimeException("Could not find deep files "+e.getMessage(),e);
				}
			}
		}
		return res.toArray(new File[res.size()]);
	}

	private void importProcess(final ConfigurationNode configNode, ConfigInsert configInsert) {
		final JFileChooser fc = new JFileChooser(lastImportDir);
		fc.setSelectedFile(lastImportDir);
		// Only the filter matching the node's file type is offered, and no all-files fallback is
		// added.
		fc.setAcceptAllFileFilterUsed(false);
		fc.setMultiSelectionEnabled(true);
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		if (configNode.getFileType() == ConfigFileTypeSimpleType.HTML) {
			fc.addChoosableFileFilter(HTML_FILE_FILTER);
		} else if (configNode.getFileType() == ConfigFileTypeSimpleType.XML) {
			fc.addChoosableFileFilter(XML_FILE_FILTER);
		} else if (configNode.getFileType() == ConfigFileTypeSimpleType.ZIP) {
			fc.addChoosableFileFilter(ZIP_FILE_FILTER);
		} else if (configNode.getFileType() == ConfigFileTypeSimpleType.IMAGES) {
			fc.addChoosableFileFilter(IMAGE_FILE_FILTER);
		} else if (configNode.getFileType() == ConfigFileTypeSimpleType.MAPS) {
			fc.addChoosableFileFilter(MAP_FILE_FILTER);
		} else if (configNode.getFileType() == ConfigFileTypeSimpleType.TXT ||
			configNode.getFileType() == ConfigFileTypeSimpleType.NONE) {
			fc.addChoosableFileFilter(ALL_FILE_FILTER);
		}
		int returnVal = fc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			lastImportDir = fc.getCurrentDirectory();
			File[] importFiles = getDeepFiles(fc.getSelectedFiles());
			List<ConfigFileImportCandidate> importCandidates = new ArrayList<>(importFiles.length);
			// Versions to diff against are looked up among the active sub-nodes of the node's
			// title node.
			final Map activeConfigurationSubNodes = configNode.findTitleNode().getActiveConfigurationSubNodes();
			for (File importFile : importFiles) {
				try {
					String configType; // the configType
					configType = ConfigManFileOperations.getConfigType(importFile, configNode);
					ConfigFileImportCandidate candidate = new ConfigFileImportCandidate(importFile, configNode);
					ConfigurationNode selectedConfigNode = (ConfigurationNode) activeConfigurationSubNodes.get(configType);
					// When the full config type has no match, the lookup is retried without
					// extension; if the type were "Grid.xml", the retry would use "Grid".
					if (selectedConfigNode == null) {
						configType = FileUtils.getNameWithoutExt(configType);
						selectedConfigNode = (ConfigurationNode) activeConfigurationSubNodes.get(configType);
					}
					// An empty previous version is used when no active node matches, so the diff
					// runs against nothing.
					String previousVersion = selectedConfigNode == null ? "" : selectedConfigNode.getActiveVersion();
					candidate.setConfigType(configType);
					candidate.doDiff(previousVersion);
					importCandidates.add(candidate);
				} catch (DataStoreException e) {
					log.error(ConfigFileImportCandidateStatus.STATUS_INCONSISTENT_FILENAME + ". Cannot retrieve config type from filename " + importFile + ", " + e.getMessage(), e);
				}
			}
			processImportCandidates(configInsert, importCandidates.toArray(new ConfigFileImportCandidate[importCandidates.size()]));
		} else {
			// Only an error result from the chooser is logged; a cancel ends silently.
			if (returnVal != JFileChooser.CANCEL_OPTION)
				log.warn("Inappropriate file selected for import.");
		}
	}

	private void systemMonitorButton_actionPerformed(ActionEvent event) {
		SystemMonitorDialog systemMonitorDialog = new SystemMonitorDialog();
		JDialog systemMonitorContentPane = new JDialog(this);
		systemMonitorContentPane.add(systemMonitorDialog);
		try {
			// The monitor content is filled before the dialog is shown; a failure is rethrown
			// unchecked on the event dispatch thread.
			systemMonitorDialog.run(this, "configmanager");
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		systemMonitorContentPane.pack();
		WindowUtils.centerToOwner(systemMonitorContentPane);
		systemMonitorContentPane.setVisible(true);
	}

	private void currentTimeTimer_actionPerformed(ActionEvent e) {
		// Stopping and restarting makes the next tick come a full second after this update.
		currentTimeTimer.stop();
		Date today = new Date();
		statusBar.setText(dateFormat.format(today), String.valueOf(2));
		statusBar.setIcon(getAcknowledgementIcon(unacknLogLevel, showIconForUnacknowledgedWarnings), "5");
		statusBar.setToolTip(mcName, String.valueOf(3));
		currentTimeTimer.start();
	}

	private void exitMenuItem_actionPerformed(ActionEvent e) {
		exit();
	}

	private void editConfigMenuItem_actionPerformed(ActionEvent e) {
		// Refuses a second start while an editor is alive or still starting.
		if ((configEditor != null && configEditor.isAlive()) || configEditorStarting) {
			JOptionPane.showMessageDialog(this, "The Config Editor is already running...", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		log.info("Starting Config Editor...");
		configEditorStarting = true;
		new Thread(() -> {
			try {
				ConfigInsert configInsert = new ConfigInsert();
				configEditor = new ConfigEditorController(dataStore, new ConfigFileImportHandler(configInsert, this,treePanel))
				{
					// The anonymous subclass makes the editor's exit() call close().
					public void exit() {
						close();
					}
				};
				configEditor.initConfigEditor();
			} catch (Exception ex) {
				log.warn("Could not start Config Editor: "
						+ ExceptionUtils.getMessage(ex), ex);
				// On failure the log hints at loading configuration first when the store holds no
				// region config files.
				if (dataStore.getConfig().getRegionConfigFiles().isEmpty()){
					log.warn("Try loading the configuration into the datastore first.");
				}
				configEditor = null;
			}finally {
				// Cleared in finally so a failed start still allows another attempt.
				configEditorStarting = false;
			}
		}, "_Config Editor launcher").start();
	}

	/**
	 * Menu and popup handlers delegate to the toolbar handlers, so both paths share one
	 * implementation.
	 */
	private void exportMenuItem_actionPerformed(ActionEvent event) {
		exportButton_actionPerformed(event);
	}

	private void importMenuItem_actionPerformed(ActionEvent event) {
		importButton_actionPerformed(event);
	}

	private void deleteMenuItem_actionPerformed(ActionEvent event) {
		deleteSelectedNode();
	}

	private void setActiveMenuItem_actionPerformed(ActionEvent event) {
		setActiveButton_actionPerformed(event);
	}

	private void setInactiveMenuItem_actionPerformed(ActionEvent event) {
		setInactiveButton_actionPerformed(event);
	}

	private void validateMenuItem_actionPerformed(ActionEvent event) {
		validateButton_actionPerformed(event);
	}

	private void toggleButtons_actionPerformed(ActionEvent event) {
		// Rebuilds the tree nodes in the background according to the toggle state without a
		// complete repopulation, then updates status field "4".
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

	private void selectTable(int configIndex) {
		// Stores the table row, -1 when nothing is selected, in the selected tree node.
		TreePath path = treePanel.getSelectionPath();
		if (path != null) {
			((ConfigurationNode) path.getLastPathComponent()).setSelectedRow(configIndex);
		}
	}

	private void validateButton_actionPerformed(ActionEvent event) {
		if (treePanel.getSelectionPath() == null) return;
		final ConfigurationNode configNode = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
		if (configNode == null) return;
		// A leaf validates synchronously on the event dispatch thread; other nodes validate in the
		// background behind a monitor sized to their file count.
		if (configNode.isLeaf()) {
			validate.validate(configNode, treePanel, null);
			treePanel.refresh();
		} else {
			final ProgressMonitorPlus progressMonitor = getProgressMonitor(language.getString("ConfigurationManagementGui.Validate"));
			progressMonitor.setMaximum(configNode.getFileCounter());
			new Thread(() -> {
				try {
					statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
					log.info(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.validationStart"));
					validate.validate(configNode, treePanel, progressMonitor);
					treePanel.refresh();
					log.info(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.validationFinished"));
					statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
				} finally {
					EventQueue.invokeLater(progressMonitor::close);
				}
			}).start();
		}
	}

	private void setActiveButton_actionPerformed(ActionEvent event) {
		if (treePanel.getSelectionPath() == null) return;
		int rowIndex = configTable.getSelectedRow();
		// A selected table row is required.
		if (rowIndex <= -1) return;
		ConfigurationNode configNode = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
		if (configNode.getChildCount() == 0) // don't allow to set active if node has children
		{
			String config =  String.valueOf(rowIndex);
			String version = (String) configNode.getConfigVersionData().getVersionFromCounter(config);
			String tableNameSuffix = ConfigFileDetails.getDirectoryName(configNode.getTableName());
			String correctedConfigType = configNode.toString();
			// The key is the table's directory name plus the node name, matching the keys used by
			// import and delete.
			CompoundKey correctedKey = new CompoundKey(tableNameSuffix,correctedConfigType);
			// Only a different version is written; addToCurrentRevision returns the version it
			// replaced, which is logged.
			if (!TextUtils.equals(revisionManager.getCurrentActiveVersion(correctedKey),version)){
				String old = revisionManager.addToCurrentRevision(correctedKey, version);
				log.info("Overwriting default version "+ old + " with " + correctedConfigType +":" + version);
				try {
					configNode.setActiveVersion(version);
					tableModel.populateAndDisplayTable(configNode, configTable);
					log.info("Version " + version + " of configuration " + configNode + " set as active version.");
				} catch (Exception e) {
					log.error("Failure setting active version "+version+" of configuration " + configNode, e);
				}
			} else log.info("Selected config file already active, no action taken");
		}
	}

	private void setInactiveButton_actionPerformed(ActionEvent event) {
		int rowIndex = configTable.getSelectedRow();
		if (treePanel.getSelectionPath() == null) return;
		if (rowIndex <= -1) return;
		ConfigurationNode configNode = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
		if (configNode.getChildCount() == 0) // don't allow to reset active if node has children
		{
			String tableName = configNode.getTableName();
			// The version is read from the table's first column rather than through the version
			// counter.
			String version = (String) configTable.getValueAt(rowIndex, 0);
			String tableNameSuffix = ConfigFileDetails.getDirectoryName(tableName);
			String correctedConfigType = configNode.toString();
			CompoundKey correctedKey = new CompoundKey(tableNameSuffix,correctedConfigType);
			// Acts only when the row is the current active version.
			if (TextUtils.equals(revisionManager.getCurrentActiveVersion(correctedKey),version)){
				// Deactivating an UNCOMMITTED version restores the previous active version when
				// there is one; otherwise, and for any other version, the entry is removed from
				// the current revision.
				if (TextUtils.equals(UNCOMMITTED, version)) {
					String previous = revisionManager.getPreviousActiveVersion(correctedKey);
					if (previous != null) {
						revisionManager.replaceCurrentActiveVersion(correctedKey, previous);
						if (log.isInfoEnabled())
							log.info("Setting version " + previous + " inactive of " + correctedConfigType + ":" + version);
					} else {
						String previously = revisionManager.removeFromCurrentRevision(correctedKey);
						if (log.isInfoEnabled())
							log.info("Setting version " + previously + " inactive of " + correctedConfigType + ":" + version);
					}
				} else {
					String previously = revisionManager.removeFromCurrentRevision(correctedKey);
					if (log.isInfoEnabled())
						log.info("Setting version " + previously + " inactive of " + correctedConfigType + ":" + version);
				}
				try {
					// The node's active version is cleared in both cases before the table is
					// redrawn.
					configNode.setActiveVersion(null);
					tableModel.populateAndDisplayTable(configNode, configTable);
					log.info("Configuration " + configNode + " set as inactive.");
				} catch (Exception e) {
					log.error("Failure unsetting active version of configuration " + configNode, e);
				}
			}else log.info("Selected config file already inactive, no action taken");
		}
	}

	public void lockGui_ForThread(Runnable backGroundTask, String message) {
		// Each task passed in from this class reports through ConfigThreadTask's static state and
		// calls setDone(true) when it ends; the monitor object is not kept.
		new ConfigProgressMonitor(this, message, "", backGroundTask);
	}

	/**
	 * A null comment (dialog cancelled) stops the commit. An empty comment is accepted and stored
	 * as "None". Removal of deleted uncommitted files runs first on the commit thread, before the
	 * commit itself.
	 */
	private void saveActionPerformed(ActionEvent event) {
		final String comment = JOptionPane.showInputDialog(this, 
			language.getString("ConfigurationManagementGui.revisionCommentQuestion") + "\n" +
				language.getString("ConfigurationManagementGui.revisionComment"), 
			language.getString("ConfigurationManagementGui.revisionCommentTitle"), JOptionPane.QUESTION_MESSAGE);
		// The input dialog runs on the event dispatch thread before any work starts.
		if (comment == null) return;
		final ProgressMonitorPlus progressMonitor = getProgressMonitor("Committing all uncommitted config");
		new Thread(() -> {
			try {
				if (revisionManager.getDeletedUncommittedCount() > 0) revisionManager.removeDeletedUncommittedConfigFiles();
				final String newConfigVersion = revisionManager.getNewConfigVersion(mcId);
				// A null version from the revision manager ends the commit without further steps.
				if (newConfigVersion == null) return;
				// Captured before the commit so the number of deleted files it removed can be
				// reported.
				final int previousDeletedCount = revisionManager.getDeletedConfigFilesSize();
				if (!revisionManager.commitAllUncommitted(progressMonitor, newConfigVersion)) return;
				String logMessage = ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.lookingForConfigChanges");
				log.info(logMessage);
				int newCommits = revisionManager.getChangedRevisionFilesCount();
				if (newCommits == 0) {
					log.info(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.noConfigurationChangeDetected"));
					// With no changed files, a drop in deleted files is still reported and
					// refreshes the tree; 5 before and 2 after logs 3.
					int diff = previousDeletedCount - revisionManager.getDeletedConfigFilesSize();
					if (diff > 0) {
						log.info(MessageFormat.format(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.deletedInactiveConfig"), diff));
						refreshAfterConfigUpdate();
					}
					return;
				}
				log.info(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.configurationChangeDetected"));
				// The previous revision is replaced only when creating the revision succeeded;
				// synch levels are repaired either way, though not after the early returns above.
				if (handleConfigRevision(comment, newConfigVersion, newCommits, progressMonitor))
					revisionManager.replacePreviousRevisionWithCurrent();
				revisionManager.repairSynchLevels(progressMonitor);
			} finally {
				if (log.isDebugEnabled()) log.debug("Closing progress monitor");
				EventQueue.invokeLater(progressMonitor::close);
				if (log.isDebugEnabled()) log.debug("Progress monitor closed");
			}
		}, "_commitAllUncommittedConfig").start();
	}

	private void removeDeletedUncommittedFiles() {
		// Runs the removal on a background thread behind a modal monitor that is closed on the
		// event dispatch thread whatever happens.
		final ProgressMonitorPlus progressMonitor = getProgressMonitor("Removing all deleted uncommitted config");
		new Thread(() -> {
			try {
				revisionManager.removeDeletedUncommittedConfigFiles();
			} finally {
				if (log.isDebugEnabled()) log.debug("Closing progress monitor");
				EventQueue.invokeLater(progressMonitor::close);
				if (log.isDebugEnabled()) log.debug("Progress monitor closed");
			}
		}, "_removeAllDeletedUncommittedConfig").start();
	}


	private void setupMenu() {
		JMenuItem importMenuItem;
		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu();
		fileMenu.setMnemonic(language.getMnemonic("ConfigurationManagementGui.File"));
		fileMenu.setText(language.getString("ConfigurationManagementGui.File"));
		JMenuItem commitMenuItem = new JMenuItem();
		commitMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Commit"));
		commitMenuItem.setText(language.getString("ConfigurationManagementGui.Commit"));
		commitMenuItem.addActionListener(this::saveActionPerformed);

		// Without full permissions commit, edit config, import, delete, delete-inactive, active
		// and inactive are disabled; export, export-all, validate and the system monitor stay
		// usable.
		if (!allPermissions) commitMenuItem.setEnabled(false);

		JMenuItem exitMenuItem = new JMenuItem();
		exitMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Exit"));
		exitMenuItem.setText(language.getString("ConfigurationManagementGui.Exit"));
		exitMenuItem.addActionListener(this::exitMenuItem_actionPerformed);
		fileMenu.add(commitMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(exitMenuItem);
		menuBar.add(fileMenu);
		editMenu.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Edit"));
		editMenu.setText(language.getString("ConfigurationManagementGui.Edit"));
		JMenuItem editConfigMenuItem = new JMenuItem();
		editConfigMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.EditConfig"));
		editConfigMenuItem.setText(language.getString("ConfigurationManagementGui.EditConfig"));
		editConfigMenuItem.addActionListener(this::editConfigMenuItem_actionPerformed);
		if (!allPermissions) editConfigMenuItem.setEnabled(false);
		editMenu.add(editConfigMenuItem);
		menuBar.add(editMenu);

		managementMenu.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Management"));
		managementMenu.setText(language.getString("ConfigurationManagementGui.Management"));

		JMenuItem exportMenuItem = new JMenuItem();
		exportMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Export"));
		exportMenuItem.setText(language.getString("ConfigurationManagementGui.Export"));
		exportMenuItem.addActionListener(this::exportMenuItem_actionPerformed);

		JMenuItem exportAllMenuItem = new JMenuItem();
		exportAllMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.ExportAll"));
		exportAllMenuItem.setText(language.getString("ConfigurationManagementGui.ExportAll"));
		exportAllMenuItem.addActionListener(this::exportAllMenuItem_actionPerformed);

		importMenuItem = new JMenuItem();
		importMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Import"));
		importMenuItem.setText(language.getString("ConfigurationManagementGui.Import"));
		importMenuItem.addActionListener(this::importMenuItem_actionPerformed);

		if (!allPermissions) importMenuItem.setEnabled(false);
		deleteMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Delete"));
		deleteMenuItem.setText(language.getString("ConfigurationManagementGui.Delete"));
		deleteMenuItem.addActionListener(this::deleteMenuItem_actionPerformed);

		if (!allPermissions) deleteMenuItem.setEnabled(false);
		deleteInactiveMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.DeleteInactive"));
		deleteInactiveMenuItem.setText(language.getString("ConfigurationManagementGui.DeleteInactive"));
		deleteInactiveMenuItem.addActionListener(e->deleteSelectedInactiveNode());

		if (!allPermissions) deleteInactiveMenuItem.setEnabled(false);
		JMenuItem setActiveMenuItem = new JMenuItem();
		setActiveMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Active"));
		setActiveMenuItem.setText(language.getString("ConfigurationManagementGui.Active"));
		setActiveMenuItem.addActionListener(this::setActiveMenuItem_actionPerformed);

		if (!allPermissions) setActiveMenuItem.setEnabled(false);
		JMenuItem setInactiveMenuItem = new JMenuItem();
		setInactiveMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Inactive"));
		setInactiveMenuItem.setText(language.getString("ConfigurationManagementGui.Inactive"));
		setInactiveMenuItem.addActionListener(this::setInactiveMenuItem_actionPerformed);

		if (!allPermissions) setInactiveMenuItem.setEnabled(false);

		JMenuItem validateMenuItem = new JMenuItem();
		validateMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Validate"));
		validateMenuItem.setText(language.getString("ConfigurationManagementGui.Validate"));
		validateMenuItem.addActionListener(this::validateMenuItem_actionPerformed);

		JMenuItem systemMonitorMenuItem = new JMenuItem();
		systemMonitorMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.SystemMonitor"));
		systemMonitorMenuItem.setText(language.getString("ConfigurationManagementGui.SystemMonitor"));
		systemMonitorMenuItem.addActionListener(this::systemMonitorButton_actionPerformed);
		managementMenu.add(exportMenuItem);
		managementMenu.add(exportAllMenuItem);
		managementMenu.add(importMenuItem);
		managementMenu.add(deleteMenuItem);
		managementMenu.add(deleteInactiveMenuItem);
		managementMenu.addSeparator();
		managementMenu.add(setActiveMenuItem);
		managementMenu.add(setInactiveMenuItem);
		managementMenu.add(validateMenuItem);
		managementMenu.addSeparator();
		managementMenu.add(systemMonitorMenuItem);
		menuBar.add(managementMenu);

		JMenu helpMenu = new JMenu();
		helpMenu.setMnemonic(language.getMnemonic("Global.Help"));
		helpMenu.setText(language.getString("Global.Help"));
		JMenuItem contentsItem = new JMenuItem();
		contentsItem.setMnemonic(language.getMnemonic("Global.Help"));
		contentsItem.setText(language.getString("Global.Help"));
		contentsItem.setEnabled(true);
		ActionListener al = FewsGuiUtil.createHelpTopicListener(this, 16, "Configuration Manager");
		contentsItem.addActionListener(al);
		// F1 anywhere in the focused window opens the same help topic as the menu item.
		getRootPane().registerKeyboardAction(al, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		JMenuItem aboutItem = new JMenuItem();
		aboutItem.setMnemonic(language.getMnemonic("Global.About"));
		aboutItem.setText(language.getString("Global.About"));
		aboutItem.addActionListener(this::aboutMenuItem_actionPerformed);
		helpMenu.add(contentsItem);
		helpMenu.add(aboutItem);
		menuBar.add(helpMenu);
		setJMenuBar(menuBar);
	}

	private void setupManagementToolbar(JToolBar toolBar) {
		JButton exportButton = new JButton();
		// Every toolbar button except the system monitor button gets a fixed 90 x 27 size so the
		// wrapping layout keeps them uniform.
		exportButton.setMaximumSize(new Dimension(90, 27));
		exportButton.setMinimumSize(new Dimension(90, 27));
		exportButton.setPreferredSize(new Dimension(90, 27));
		exportButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Export"));
		exportButton.setText(language.getString("ConfigurationManagementGui.Export"));
		exportButton.setToolTipText(language.getString("ConfigurationManagementGui.ExportToolTip"));
		exportButton.addActionListener(this::exportButton_actionPerformed);

		JButton importButton = new JButton();
		importButton.setMaximumSize(new Dimension(90, 27));
		importButton.setMinimumSize(new Dimension(90, 27));
		importButton.setPreferredSize(new Dimension(90, 27));
		importButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Import"));
		importButton.setText(language.getString("ConfigurationManagementGui.Import"));
		importButton.setToolTipText(language.getString("ConfigurationManagementGui.ImportToolTip"));
		importButton.addActionListener(this::importButton_actionPerformed);

		if (!allPermissions) importButton.setEnabled(false);
		deleteButton.setMaximumSize(new Dimension(90, 27));
		deleteButton.setMinimumSize(new Dimension(90, 27));
		deleteButton.setPreferredSize(new Dimension(90, 27));
		deleteButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Delete"));
		deleteButton.setText(language.getString("ConfigurationManagementGui.Delete"));
		deleteButton.setToolTipText(language.getString("ConfigurationManagementGui.DeleteToolTip"));
		deleteButton.addActionListener(this::deleteButton_actionPerformed);

		if (!allPermissions) deleteButton.setEnabled(false);
		JButton setActiveButton = new JButton();
		setActiveButton.setMaximumSize(new Dimension(90, 27));
		setActiveButton.setMinimumSize(new Dimension(90, 27));
		setActiveButton.setPreferredSize(new Dimension(90, 27));
		setActiveButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Active"));
		setActiveButton.setText(language.getString("ConfigurationManagementGui.Active"));
		setActiveButton.setToolTipText(language.getString("ConfigurationManagementGui.ActiveToolTip"));
		setActiveButton.addActionListener(this::setActiveButton_actionPerformed);

		if (!allPermissions) setActiveButton.setEnabled(false);
		JButton setInactiveButton = new JButton();
		setInactiveButton.setMaximumSize(new Dimension(90, 27));
		setInactiveButton.setMinimumSize(new Dimension(90, 27));
		setInactiveButton.setPreferredSize(new Dimension(90, 27));
		setInactiveButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Inactive"));
		setInactiveButton.setText(language.getString("ConfigurationManagementGui.Inactive"));
		setInactiveButton.setToolTipText(language.getString("ConfigurationManagementGui.InactiveToolTip"));
		setInactiveButton.addActionListener(this::setInactiveButton_actionPerformed);

		if (!allPermissions) setInactiveButton.setEnabled(false);
		JButton validateButton = new JButton();
		validateButton.setMaximumSize(new Dimension(90, 27));
		validateButton.setMinimumSize(new Dimension(90, 27));
		validateButton.setPreferredSize(new Dimension(90, 27));
		validateButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Validate"));
		validateButton.setText(language.getString("ConfigurationManagementGui.Validate"));
		validateButton.setToolTipText(language.getString("ConfigurationManagementGui.ValidateToolTip"));
		validateButton.addActionListener(this::validateButton_actionPerformed);

		saveButton.setMaximumSize(new Dimension(90, 27));
		saveButton.setMinimumSize(new Dimension(90, 27));
		saveButton.setPreferredSize(new Dimension(90, 27));
		saveButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Commit"));
		saveButton.setText(language.getString("ConfigurationManagementGui.Commit"));
		saveButton.setToolTipText(language.getString("ConfigurationManagementGui.CommitToolTip"));
		saveButton.addActionListener(this::saveActionPerformed);

		if (!allPermissions) saveButton.setEnabled(false);
		groupByTypeButton.setMaximumSize(new Dimension(90, 27));
		groupByTypeButton.setMinimumSize(new Dimension(90, 27));
		groupByTypeButton.setPreferredSize(new Dimension(90, 27));
		groupByTypeButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.GroupBy"));
		groupByTypeButton.setText(language.getString("ConfigurationManagementGui.GroupBy"));
		groupByTypeButton.setToolTipText(language.getString("ConfigurationManagementGui.GroupByToolTip"));
		groupByTypeButton.addActionListener(this::toggleButtons_actionPerformed);

		JButton systemMonitorButton = new JButton();
		systemMonitorButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.SystemMonitor"));
		systemMonitorButton.setText(language.getString("ConfigurationManagementGui.SystemMonitor"));
		systemMonitorButton.setToolTipText(language.getString("ConfigurationManagementGui.SystemMonitor"));
		systemMonitorButton.addActionListener(this::systemMonitorButton_actionPerformed);
		toolBar.setFloatable(false);
		toolBar.add(importButton);
		toolBar.add(validateButton);
		toolBar.add(saveButton);
		Dimension separatorSize = new Dimension(1, 27);
		toolBar.addSeparator(separatorSize);
		toolBar.add(setActiveButton);
		toolBar.add(setInactiveButton);
		toolBar.add(deleteButton);
		toolBar.addSeparator(separatorSize);
		toolBar.add(exportButton);
		toolBar.add(groupByTypeButton);
		toolBar.addSeparator(separatorSize);
		toolBar.add(systemMonitorButton);
	}

	private static void startWaitCursor(JComponent component) {
		// The cursor is set on the glass pane of the component's top-level window, which must be a
		// RootPaneContainer such as this frame; a visible glass pane shows it across the window.
		RootPaneContainer rpc = (RootPaneContainer) component.getTopLevelAncestor();
		rpc.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		rpc.getGlassPane().setVisible(true);
	}

	private static void stopWaitCursor(JComponent component) {
		RootPaneContainer rpc = (RootPaneContainer) component.getTopLevelAncestor();
		rpc.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		rpc.getGlassPane().setVisible(false);
	}

	@Override
	public ClientType getClientType() {
		return clientType;
	}

	@Override
	public boolean isAdjustSystemTimeAutomatically() {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public ExtendedDataSource getDataSource() {
		return dataSource;
	}

	@Override
	public TaskDispatcher getTaskDispatcher() {
		return null;
	}

	@Override
	public LocalTaskDispatcher getLocalTaskDispatcher() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isLocalTaskRunning() {
		return false;
	}

	@Override
	public boolean isNotificationEnabled() {
		return false;
	}

	@Override
	public DataStore getDataStore() {
		return dataStore;
	}

	@Override
	public LabelGenerator getQualifierLabelGenerator() {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public String getIdNameDescription(String idType, String id, String name) {
		// Returns the id unchanged; name lookups are not supported here.
		return id;
	}

	/**
	 * Exits the program. Does nothing if user cancels new exit process
	 */
	@Override
	public void exit() {
		// A true result from checkForConfigChanges cancels the exit and keeps the window usable.
		if (revisionManager.checkForConfigChanges(this)) return;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setEnabled(false);
		// The shutdown runs on its own thread, so the session close, which may wait up to five
		// seconds, does not run on the event dispatch thread; the listener is unregistered first
		// and then called directly.
		Runnable exitor = () -> {
			FewsInstance.setShutdownListener(null);
			shutdownListener.performed(null);
			System.exit(0);
		};
		new Thread(exitor, "_" + Messages.getGlobal().getString("FewsExplorer.31")).start();
	}

	private void closeSessionInDatabase() {
		try {
			// Bounded to 5000 ms and only run when a database session exists; a failure or timeout
			// is logged as a warning.
			ThreadUtils.runWithinTime("Close session", 5000L, () -> {
				if (session != null && fewsSessionsTable != null) fewsSessionsTable.closeCMSession(session.getId());
				return null;
			});
		} catch (Exception e) {
			log.warn("Unable to close session in database\n" + e.getMessage(), e);
		}
	}

	@Override
	public FewsExplorerSelection getSelection() {
		return null;
	}

	@Override
	public void showExplorerLocationDisplay(String clientUri) {
	}

	@Override
	public SimpleEquidistantTimeStep getSimpleEquidistantTimeStep() {
		return null;
	}

	@Override
	public SystemActivityDescriptor getSession() {
		return session;
	}

	@Override
	public Frame getExplorerFrame() {
		return this;
	}

	@Override
	public BufferedMapBeanx getMapBean() {
		return null;
	}

	@Override
	public FastDateFormat getDateFormat() {
		return dateFormat;
	}

	@Override
	public FastDateFormat getStatusBarGmtDateFormat() {
		return dateFormat;
	}

	@Override
	public FastDateFormat getStatusBarLocalDateFormat() {
		return dateFormat;
	}

	@Override
	public FastDateFormat getStatusBarSystemTimeDateFormat() {
		return dateFormat;
	}

	@Override
	public String getGlobalDatum() {
		return "";
	}

	@Override
	public String getSystemUnitsLabel() {
		return "System Units";
	}

	@Override
	public String getDisplayUnitsLabel() {
		return "Display Units";
	}

	@Override
	public boolean isDisplayUnitsUsed() {
		return true;
	}

	@Override
	public void openTaskRuns(TaskRunDescriptorSelection selection) {
	}

	@Override
	public void clearOpenedTaskRuns() {
	}

	@Override
	public boolean isSomeSeriesCompletelyMissingIconVisible() {
		return false;
	}

	@Override
	public void refreshUnacknowledgedLogLevel() {
		// Run off the event dispatch thread because it flushes the log appender and queries the
		// database.
		Runnable runnable = this::searchUnacknLogLevelID;
		new Thread(runnable, "_setUnacknLogLevelID").start();
	}

	@Override
	public long getSystemTime() {
		return currentSystemTime;
	}

	@Override
	public void setSystemTime(long systemTime) {
		this.currentSystemTime = systemTime;
	}

	@Override
	public boolean isRepairAndDefragRunning() {
		return false;
	}

	@Override
	public boolean isInitialSynchCompleted() {
		return true;
	}

	public void populateTree(boolean completePopulate){
		// Uses the current group-by state and revision map, then lets the refresh timer redraw the
		// table.
		populateTree.populateTree(treePanel, groupByTypeButton.isSelected(), this.revisionManager.getCurrentRevisionConfigFilesVersionMap(), completePopulate);
		tableDirty = true;
	}

	private void createLocalSession() throws DataStoreException {
		session = dataStore.getRuns().getSystemActivityDescriptors().addSASession();
	}

	private void createDDASessionInDatabase() {
		// The MC version is checked before anything is written; when checkForOtherActiveUser
		// returns true, no session is created and no update thread starts.
		FewsGuiUtil.checkMcVersionMatch(ConfigDataAccess.getMcVersion(dataSource));
		if (FewsSessionsTableOC.checkForOtherActiveUser(dataSource, this)) return;
		fewsSessionsTable = new FewsSessionsTableOC(dataSource);
		createNewSessionInDatabase();
		updateSessionThread.start();
	}

	private void createNewSessionInDatabase() {
		try {
			Runs runs = dataStore.getRuns();
			// The session end time is the server's time plus the longest possible year.
			long endTime = dataSource.getCurrentServerTime() + TimeUnit.YEAR.getMaximumMillis();
			session = runs.getSystemActivityDescriptors().addOCSession(endTime);
			String description = "ConfigManager - " + AboutUtils.getClientInfo(this, 0L, applicationStartTime);
			fewsSessionsTable.insertIntoFewsSessions(session.getId(), description, 4, "Config Manager", endTime);
			statusDirty = true;
		} catch (Exception e) {
			log.error("Unable to create new session in database", e);
			// On failure the session becomes NONE, which the update thread checks once before its
			// loop starts.
			session = SystemActivityDescriptor.NONE;
		}
	}

	private void updateSessionRunnable() {
		if (session == SystemActivityDescriptor.NONE) return;
		// Every 60 s the session is refreshed; a false result creates a new session, and
		// exceptions are logged and retried on the next pass.
		while (true) {
			ThreadUtils.sleep(60000L);
			boolean sessionUpdated;
			try {
				sessionUpdated = fewsSessionsTable.updateSession(session.getId());
				statusDirty = true;
			} catch (Exception e) {
				log.warn("Unable to update session in database", e);
				continue;
			}
			try {
				if (!sessionUpdated) createNewSessionInDatabase();
			} catch (Exception e) {
				statusDirty = true;
				log.warn("Unable to create new session in database", e);
			}
		}
	}

	public void showEditMenu(boolean b) {
		editMenu.setVisible(b);
	}

	private void aboutMenuItem_actionPerformed(ActionEvent event) {
		try {
			// Flush errors are ignored; the shape cache is cleared and garbage collection
			// requested before the version and system information are gathered.
			dataStore.flush();
		} catch (DataStoreException e) { /* ignore */ }
		CachedShapesResourceFactory cachedShapesResourceFactory = FewsInstance.getCachedShapesResourceFactory();
		if (cachedShapesResourceFactory != null) cachedShapesResourceFactory.clearSoftMemoryCache();
		System.gc();
	    String versionInfo = AboutUtils.getVersionInfo(dataStore);
	    String systemInfo = AboutUtils.getSystemInfo(dataStore, 0L, dateFormat, applicationStartTime);
		new AboutDialog(App.getMainWindow(), Messages.getGlobal().getString("Global.About") + " " + Messages.getGlobal().getString("Global.ProductName"), versionInfo, systemInfo);
	}

	@Override
	public FewsExplorerClipBoard getFewsExplorerClipBoard() {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public SegmentSelection getSegmentSelection() {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public void setWaterCoachMode(boolean on) {
		// Do nothing
	}
	@Override public int getVJDBCPort(boolean secure) { return 0; }

	private void searchUnacknLogLevelID() {
		Level unacknLogLevel = null;
		try {
			LogEntriesTableLogAppender table = LogUtils.getAppender(LogEntriesTableLogAppender.class);
			// The assert only runs with assertions enabled; otherwise a missing appender throws
			// when flush is called.
			assert table != null;
			// Flushed first so entries still buffered are in the log table before it is queried.
			table.flush();
			// look back two days
			unacknLogLevel = table.getLogTable().getLastUnacknLogLevel(172800000L, System.currentTimeMillis());
		} catch (SQLException e) {
			if (log.isDebugEnabled()) log.debug("SQL error during unack log message search", e);
		}
		// A SQL error leaves the local level null, which resets the field to null and shows the
		// acknowledged icon.
		if (unacknLogLevel != null) {
			this.unacknLogLevel = unacknLogLevel;
		} else {
			this.unacknLogLevel = null;
		}
	}

	@Override
	public boolean stopEditingInAllPanels() {
		throw new UnsupportedOperationException("Not implemented");
	}

	public String getMcId() {
		return mcId;
	}

	public boolean handleConfigRevision(final String comment, final String newConfigVersion, final int newCommits, final ProgressMonitorPlus progressMonitor) {
		// Must run off the event dispatch thread, as the commit thread does; the assert enforces
		// this only with assertions enabled.
		assert !ThreadUtils.isEventDispatchThread();
		try {
			String correctComment = comment.isEmpty() ? "None" : comment;
			log.info(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.createRevisionStarted"));
			// Revision data is reset after both success and failure; the result is true only when
			// createRevision did not throw.
			revisionManager.createRevision(null, newConfigVersion, correctComment, newCommits);
			resetRevisionData();
			String message = ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.createRevisionFinished");
			progressMonitor.setNote(message);
			log.info(message);
			return true;
		} catch (Exception e) {
			log.error("Could not create new config revision due to " + e.getMessage(), e);
			resetRevisionData();
			return false;
		} finally {
			// The monitor is closed and the tree refreshed whatever the outcome.
			EventQueue.invokeLater(progressMonitor::close);
			refreshAfterConfigUpdate();
		}
	}
	public boolean hasAllPermissions() {
		return allPermissions;
	}
}
