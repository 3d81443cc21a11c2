/*
 * Builds the main window of a configuration manager: a tree of configuration nodes backed by
 * database tables, a table listing each node's stored versions, a logging panel and a second tab
 * for revision management. The constructor checks its arguments, opens a session, builds the data
 * access and revision manager, and then builds the GUI on the event dispatch thread. Long
 * operations such as import, export, deletion and commit run on named worker threads behind modal
 * progress monitors. They report back through selectedNode and the tableDirty and statusDirty
 * flags, which the 100 ms refreshTimer applies on the event dispatch thread. Activation changes
 * and deletion marks sit in the revision manager's current revision until the user commits them.
 */
package nl.ixvodex.fews.configmanagement;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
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
import javax.swing.JFileChooser;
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
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.configupload.ConfigDataAccess;
import nl.ixvodex.fews.common.configupload.ConfigFileDetails;
import nl.ixvodex.fews.common.configupload.ConfigFileImportCandidateStatus;
import nl.ixvodex.fews.common.configupload.ConfigRevisionFromZipUploader;
import nl.ixvodex.fews.common.configupload.DatabaseRevisionManager;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.FewsSessionsTableOC;
import nl.ixvodex.fews.configmanagement.fileimport.ConfigFileImportCandidate;
import nl.ixvodex.fews.configmanagement.fileimport.ConfigFileImportUtils;
import nl.ixvodex.fews.configmanagement.fileimport.ConfigImportInfo;
import nl.ixvodex.fews.configmanagement.fileimport.ImportReviewDialog;
import nl.ixvodex.fews.configmanagement.fileimport.SelectConfigRootDialog;
import nl.ixvodex.fews.configmanagement.revisionmanagement.RevisionManagerPanel;
import nl.ixvodex.fews.configmanagement.view.ActiveVersionTableCellRenderer;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.AboutDialog;
import nl.ixvodex.fews.gui.explorer.AboutUtils;
import nl.ixvodex.fews.gui.explorer.ExplorerLoggingPanel;
import nl.ixvodex.fews.gui.explorer.FewsStatusBar;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.shapes.CachedShapesResourceFactory;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.DiffDialog;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.JMenuPlus;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.swing.SortButtonRenderer;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigurationManagementGui extends JDisposableFrame {
    private static final Logger log = LogManager.getLogger();

    /**
     * Checked for null in the constructor; in this class only isRevisionFullResetEnabled is read,
     * and its value is passed on to the RevisionManagerPanel.
     */
    private final ConfigManagerCommandLineOptions commandLineOptions;
    /**
     * Hidden debug menu, attached to the content pane in initDebugPopUpMenu; it toggles root debug
     * logging, opens the region folder and imports a config zip.
     */
    private final JPopupMenuPlus debugPopupMenu = new JPopupMenuPlus();

    private final JTabbedPane mainTabPane = new JTabbedPane();
    private final JSplitPane splitPane = new JSplitPane();
    private final JSplitPane rightSplitPane = new JSplitPane();
    /**
     * Menu bar entry holding export, import, delete and activation items; processTabChange enables
     * it only while the first tab is shown.
     */
    private final JMenuPlus managementMenu = new JMenuPlus("management", this, getClass(), "icons");
    /**
     * The four delete menu items and deleteButton are fields, not locals, so that
     * setPreventDeletion can hide them after the GUI is built.
     */
    private final JMenuItem deleteMenuItem = new JMenuItem();
    private final JMenuItem deleteInactiveMenuItem = new JMenuItem();
    /**
     * Right-click menu for the version table. It is shown only when the tree selection is a leaf
     * node, and its View and Compare items are enabled by how many table rows are selected.
     */
    private final JPopupMenu contextPopupMenu = new JPopupMenu();
    /**
     * Right-click menu for the tree with export, import, delete-inactive and delete items;
     * treePanel_mouseClicked shows it.
     */
    private final JPopupMenu popupMenu = new JPopupMenu();
    private final JMenuItem popupDeleteMenuItem = new JMenuItem();
    private final JMenuItem popupDeleteInactiveMenuItem = new JMenuItem();
    /**
     * Its selected state decides whether populateTree and toggleButtons_actionPerformed group the
     * tree by type.
     */
    private final JToggleButton groupByTypeButton = new JToggleButton();
    private final JButton deleteButton = new JButton();
    /**
     * configureStatusBar creates fields keyed "1" to "5": user name, clock, system status, memory
     * use and the acknowledgement icon. The timers update them later by those keys.
     */
    private final FewsStatusBar statusBar = new FewsStatusBar();
    private final JButton saveButton = new JButton();

    private final DataStore dataStore;
    private static final String mcName = null;

    /**
     * Set once during construction by searchUnacknLogLevelID and read on every clock tick to pick
     * the status bar icon; a null value gives the default circle icon.
     */
    private volatile Level unacknLogLevel = null;
    /**
     * Because this is false, an unacknowledged WARN level shows the default circle rather than the
     * warning icon.
     */
    private static final boolean showIconForUnacknowledgedWarnings = false;

    private RevisionManagerPanel revisionManagerPanel = null;
    private JTable configTable = null;

    /**
     * The JVM start time, passed into the system info text for both the session record and the
     * About dialog.
     */
    private final long applicationStartTime = ManagementFactory.getRuntimeMXBean().getStartTime();
    /**
     * One-second clock for status bar field "2"; it is created in initGui and stopped and
     * restarted by configureStatusBar.
     */
    private Timer currentTimeTimer = null;

    /**
     * The next three fields are created together in initDataModels; populateTree and dataAccess
     * must exist before initGui runs.
     */
    private ConfigTableModel tableModel;
    private ConfigDataAccess dataAccess;
    private ConfigPopulateTree populateTree;

    /**
     * Null until initGui creates it. Almost every handler casts its selection path's last
     * component to ConfigurationNode, so the tree must hold only such nodes.
     */
    private ThreadSafeDynamicConfigTree treePanel = null;
    private final ExplorerLoggingPanel loggingPanel;

    /**
     * The constructor switches this to FewsInstance.INITIAL_TIME_ZONE and restricts its calendar
     * to the event dispatch thread, so background code needs a copy (see dateFormat.duplicate() in
     * createNewSessionInDatabase).
     */
    private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss z",
            TimeZone.getDefault(), Locale.getDefault(), null);

    private final ClientType clientType;
    private final ExtendedDataSource dataSource;
    /**
     * Written by the constructor and by the session update thread and read on the event dispatch
     * thread; SystemActivityDescriptor.NONE marks a failed creation.
     */
    private volatile SystemActivityDescriptor session = null;

    private static final String[] XML_FILE_EXTENSIONS = {"xml"};
    private static final String[] ZIP_FILE_EXTENSIONS = {"zip"};
    private static final String[] HTML_FILE_EXTENSIONS = {"html", "js", "css"};
    /**
     * The map and image extension lists come from ConfigManFileOperations for their file types and
     * also appear in the filter descriptions, e.g. "Map files (*.a; *.b)" for two extensions a and
     * b.
     */
    private static final String[] MAP_FILE_EXTENSIONS = ConfigManFileOperations
            .getValidFileExtensions(ConfigFileTypeSimpleType.MAPS);
    private static final String[] IMAGE_FILE_EXTENSIONS = ConfigManFileOperations
            .getValidFileExtensions(ConfigFileTypeSimpleType.IMAGES);
    private static final SimpleFileFilter XML_FILE_FILTER = new SimpleFileFilter(XML_FILE_EXTENSIONS,
            "XML files (*.xml)", true);
    private static final SimpleFileFilter HTML_FILE_FILTER = new SimpleFileFilter(HTML_FILE_EXTENSIONS, null, true);
    private static final SimpleFileFilter ZIP_FILE_FILTER = new SimpleFileFilter(ZIP_FILE_EXTENSIONS,
            "ZIP files (*.zip)", true);
    private static final SimpleFileFilter MAP_FILE_FILTER = new SimpleFileFilter(MAP_FILE_EXTENSIONS,
            "Map files (*." + TextUtils.join(MAP_FILE_EXTENSIONS, "; *.") + ")", true);
    private static final SimpleFileFilter IMAGE_FILE_FILTER = new SimpleFileFilter(IMAGE_FILE_EXTENSIONS,
            "Image files (*." + TextUtils.join(IMAGE_FILE_EXTENSIONS, "; *.") + ")", true);
    /**
     * Used for TXT and NONE nodes in importProcess; unlike the other filters it is built with
     * false as its last argument.
     */
    private static final SimpleFileFilter ALL_FILE_FILTER = new SimpleFileFilter(new String[]{"*.*"},
            "All files (*.*)", false);

    /**
     * Both flags are set by worker threads and by populateTree and cleared by refreshTimer, so
     * tree and table repaints happen on the event dispatch thread.
     */
    private boolean tableDirty = false;
    private boolean statusDirty = false;

    private static final Color STATUS_BAR_LOGGED_ON = new Color(0xD0F5A9);
    /**
     * Every 100 ms on the event dispatch thread this applies pending table and status changes and
     * refreshes the memory field.
     */
    private final Timer refreshTimer = new Timer(100, new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent e) {
            // Rebuilds the table for the node that a worker left in selectedNode and restores that
            // node's row selection. If selectedNode is null, selectTree selects the root and hides
            // the table. selectedNode is then cleared so the same node is not redrawn on the next
            // tick.
            if (tableDirty) {
                tableDirty = false;
                selectTree(selectedNode);
                if (selectedNode != null) {
                    selectTable(selectedNode.getSelectedRow());
                }
                selectedNode = null;
            }
            if (statusDirty) {
                statusDirty = false;
                statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
                statusBar.setText(getCurrentSystemStatusDescription(), "3");
            }
            updateMemoryStatus();
        }

        // Caches the last measured heap use so the fraction is recomputed only when the post-GC
        // figure changes.
        private long lastMemoryUsage = 0;
        private double lastMemoryUsageFraction = 0;

        private void updateMemoryStatus() {
            long usedMemory = MemoryManager.getUsedMemoryAfterLastGC();
            if (lastMemoryUsage != usedMemory) {
                lastMemoryUsage = usedMemory;
                lastMemoryUsageFraction = (double) usedMemory / MemoryManager.HEAP_SIZE;
            }
            // Example: with 1000 MB heap and 950 MB used, the fraction 0.95 is above 0.9 and the
            // capacity warning color is used; exactly 900 MB (0.9) still gets the normal color.
            Color memoryColor = lastMemoryUsageFraction > 0.9
                    ? PredefinedColor.STATUS_BAR_CAPACITY_WARNING.getColor()
                    : PredefinedColor.STATUS_BAR_CAPACITY.getColor();
            statusBar.setText(ByteSize.toString(usedMemory), "4");
            statusBar.setProgress(lastMemoryUsageFraction, memoryColor, "4");
        }
    });

    /**
     * Node that the next refreshTimer tick redisplays. Workers set it together with tableDirty,
     * and refreshAfterConfigUpdate clears it so the root is shown.
     */
    private ConfigurationNode selectedNode = null;
    private File lastImportDir;
    /**
     * Both directories are read from and written back to UserSettings under "ConfigManagement", so
     * they persist between runs.
     */
    private File exportConfigDir;
    private File importConfigDir;
    /**
     * Keeps the database session alive; only createDDASessionInDatabase starts it, and only after
     * a session row has been inserted.
     */
    private final Thread updateSessionThread = new Thread(this::updateSessionRunnable, "_UpdateSession");
    /**
     * Stays null unless a DDA session is created in createDDASessionInDatabase.
     */
    private FewsSessionsTableOC fewsSessionsTable = null;
    /**
     * Stays "unknown" unless initData reads it from the database for an OC client; commitConfig
     * passes it to getNewConfigVersion.
     */
    private String mcId = "unknown";
    /**
     * Created in initData. It holds the current revision (the active version of each config key),
     * the files marked for deletion and the counts that commit and exit read.
     */
    private DatabaseRevisionManager revisionManager;
    /**
     * When false, the constructor makes the data source read-only and every editing control is
     * disabled, while view, compare and export stay available.
     */
    private final boolean allPermissions;
    private JMenuItem debugLoggingMenuItem;
    /**
     * Shared by root and sub-node imports; checkImportCandidates and doInsertCandidate both go
     * through it, and checkLargeFile asks it whether a large file was seen.
     */
    private ConfigInsert configInsert;

    /**
     * The order of steps matters: initData opens the session and creates dataAccess and
     * revisionManager, and initCurrentRevisionBuffer runs before initGui because building the tree
     * reads revisionManager's current revision map. initGui and resetRevisionData then run on the
     * event dispatch thread, and invokeAndWait blocks until both finish. refreshTimer starts last
     * because its handler uses configTable and statusBar.
     */
    public ConfigurationManagementGui(final ClientType clientType, final DataStore dataStore,
                                      boolean allPermissions,
                                      final ConfigManagerCommandLineOptions commandLineOptions) throws Exception {
        if (dataStore == null) {
            throw new IllegalArgumentException("dataStore == null");
        }
        if (clientType == null) {
            throw new IllegalArgumentException("clientType == null");
        }
        if (commandLineOptions == null) {
            throw new IllegalArgumentException("configManagerCommandLineOptions == null");
        }
        this.commandLineOptions = commandLineOptions;

        // Without saved settings, export defaults to region/export_config and import to the region
        // directory itself.
        this.exportConfigDir = new File(UserSettings.getString("ConfigManagement", "ExportConfigPath",
                FewsInstance.getRegionDir().getAbsolutePath() + File.separatorChar + "export_config"));
        this.importConfigDir = new File(UserSettings.getString("ConfigManagement", "ImportConfigPath",
                FewsInstance.getRegionDir().getAbsolutePath()));
        dateFormat.setTimeZone(FewsInstance.INITIAL_TIME_ZONE);
        dateFormat.getCalendar().setOnlyAllowCallsFromDispatchThread(true);
        this.clientType = clientType;
        this.dataStore = dataStore;
        this.dataSource = dataStore.getDataSource();
        this.configInsert = new ConfigInsert(dataSource);
        this.allPermissions = allPermissions;
        // A read-only user gets a read-only data source as well as disabled controls; the cast
        // assumes the store's data source is a DefaultExtendedDataSource.
        if (!allPermissions) {
            ((DefaultExtendedDataSource) dataSource).setReadOnly(true);
        }
        this.lastImportDir = new File(FewsInstance.getRegionDir() + "//Config//");
        this.loggingPanel = new ExplorerLoggingPanel(dateFormat);
        this.setExtendedState(Frame.MAXIMIZED_BOTH);
        this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        // Registered before any session is created so that a process shutdown still runs
        // closeSessionInDatabase.
        FewsInstance.setShutdownListener(shutdownListener);
        refresh();
        initData();
        searchUnacknLogLevelID();
        initDebugPopUpMenu();
        revisionManager.initCurrentRevisionBuffer();
        try {
            // ClassNotFoundException can only come from the Class.forName calls in
            // initTreeAndTableGui and is logged. A runtime exception in the lambda reaches the
            // outer catch wrapped in InvocationTargetException and is also only logged, so the
            // frame may be left partly built.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    initGui();
                    resetRevisionData();
                } catch (ClassNotFoundException e1) {
                    log.error(e1);
                }
            });
        } catch (InvocationTargetException e) {
            log.error(e);
        }
        refreshTimer.start();
        log.info("Gui.Initialized: %s", Messages.get("ConfigManagerEventType.guistarted"));
    }

    /**
     * Adds three debug entries. The logging entry is created checked when the root level is
     * already DEBUG, so it matches the logger state at startup.
     */
    private void initDebugPopUpMenu() {
        debugPopupMenu.setInvoker(getContentPane());
        debugPopupMenu.registerAsDebugMenu();
        debugLoggingMenuItem = debugPopupMenu.add("debug logging enabled",
                LogUtils.getRootLevel() == Level.DEBUG, this::toggleDebugLogging);
        debugPopupMenu.add("open region home",
                e -> ExceptionUtils.logOnError(() -> FewsGuiUtil.openFolder(FewsInstance.getRegionDir())));
        debugPopupMenu.add("import config.zip as root", this::importConfigZipActionListener);
    }

    /**
     * Switches between DEBUG and INFO only; any other root level becomes DEBUG on the first
     * toggle. The checkbox is then set from the level actually in effect.
     */
    private void toggleDebugLogging(ActionEvent e) {
        LogUtils.setRootLevel(LogUtils.getRootLevel() == Level.DEBUG ? Level.INFO : Level.DEBUG);
        debugLoggingMenuItem.setSelected((LogUtils.getRootLevel() == Level.DEBUG));
    }

    /**
     * Shows a file chooser at the region directory. A cancelled dialog returns without creating a
     * monitor; otherwise the modal monitor appears first and the upload runs on its own thread,
     * which closes it.
     */
    private void importConfigZipActionListener(final ActionEvent ignore) {
        File bootDir = FewsInstance.getRegionDir();
        JFileChooser fc = new FastFileChooser(bootDir);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int returnVal = fc.showOpenDialog(ConfigurationManagementGui.this);
        if (returnVal != JFileChooser.APPROVE_OPTION)
            return;

        ProgressMonitorPlus progressMonitor = getProgressMonitor("Creating new config revision from zip");
        new Thread(() -> uploadConfigFromZip(fc, progressMonitor), "_uploadConfigFromZip").start();
    }

    /**
     * Unpacks the zip into a fixed "Config" folder in the temp directory and then builds a
     * revision from it without the review dialog. The finally block always resets the revision
     * panel, repopulates the tree and closes the monitor, even after an early return or a failed
     * upload.
     */
    private void uploadConfigFromZip(JFileChooser fc, ProgressMonitorPlus progressMonitor) {
        File zipFile = fc.getSelectedFile();
        try {
            File tempDirectory = SystemUtils.getTempDir();
            File unzipDir = new File(tempDirectory, "Config");
            try {
                ZipUtils.validateZipFile(zipFile);
                // Any earlier unpack left in the shared temp folder is removed first so that stale
                // files don't get into the new revision; the second check logs when the folder is
                // still there afterwards.
                FileUtils.deleteIfExists(unzipDir);
                if (unzipDir.exists() && !unzipDir.delete()) {
                    log.error("Unable to delete the temporary directory: " + unzipDir);
                }
                // A failed mkdirs is only logged; the unzip that follows then reports its own
                // IOException if the folder is really missing.
                if (!unzipDir.mkdirs()) {
                    log.info("Unable to make dir " + unzipDir);
                }
                ObjectArrayUtils.forEach(ZipUtils.unzipFiles(zipFile, unzipDir),
                        file -> log.info("Unzipped: " + file));
            } catch (final IOException ex) {
                // On a bad or unreadable zip the upload is skipped, but the finally block still
                // refreshes and closes the monitor.
                log.error("Unable to unzip file " + zipFile + " due to " + ex.getMessage(), ex);
                return;
            }
            ConfigRevisionFromZipUploader.processImportFilesNoGUI(unzipDir, zipFile.getName(), revisionManager, mcId,
                    dataSource, SystemUtils.getUserDisplayName());
        } catch (Exception ex) {
            String errorMsg = "Failed to upload config zip from " + zipFile + " due to " + ex.getMessage();
            log.error(errorMsg, ex);
            JOptionPane.showMessageDialog(ConfigurationManagementGui.this, errorMsg);
        } finally {
            resetRevisionData();
            refreshAfterConfigUpdate();
            progressMonitor.close();
        }
    }

    /**
     * Requires initGui to have run, because revisionManagerPanel is null until then; the
     * constructor therefore calls it inside the invokeAndWait block.
     */
    public void resetRevisionData() {
        this.revisionManagerPanel.resetRevisionData();
    }

    /**
     * Hides all five delete controls instead of disabling them.
     */
    public void setPreventDeletion() {
        popupDeleteInactiveMenuItem.setVisible(false);
        popupDeleteMenuItem.setVisible(false);
        deleteMenuItem.setVisible(false);
        deleteInactiveMenuItem.setVisible(false);
        deleteButton.setVisible(false);
    }

    /**
     * A stand-alone client gets a local session. An OC client on a non-embedded database gets a
     * DDA session only with full permissions, and reads mcId in either case. Any other combination
     * throws, which aborts the constructor. Uncommitted config rows are removed only by
     * full-permission clients on non-embedded databases, and the revision manager is created after
     * that cleanup.
     */
    private void initData() throws Exception {
        if (this.dataSource == null) {
            throw new IllegalArgumentException("dataSource == null");
        }
        if (this.clientType.isStandAlone()) {
            createLocalSession();
        } else if (clientType == ClientType.OC && !this.dataSource.isEmbedded()) {
            if (allPermissions) {
                createDDASessionInDatabase();
            }
            this.mcId = FewsSqlUtils.getMcId(this.dataSource);
        } else {
            throw new IllegalArgumentException(Messages.get("ConfigurationManagementGui.unknowClient") + clientType +
                    "\nFrom 2017.02 onwards Config Manager only works via DDA or SA");
        }
        initDataModels();
        if (!this.dataSource.isEmbedded() && this.allPermissions) {
            this.dataAccess.removeConfigWithUncommittedVersionId(this.dataSource);
        }
        revisionManager = new DatabaseRevisionManager(dataStore.getDataSource());
        refresh();
    }

    /**
     * Works only when a leaf node is selected and exactly two table rows are chosen; otherwise it
     * does nothing. Rows are converted from view to model order because the table has a row
     * sorter, and column 0 holds the version string. The dialog is sized from the frame, e.g. a
     * 1000 x 800 frame gives 1100 x 720.
     */
    private void compareSelectedFiles() throws Exception {
        contextPopupMenu.setVisible(false);
        final int[] selectedRows = configTable.getSelectedRows();
        if (treePanel.getSelectionPath() != null && selectedRows.length == 2 && ((ConfigurationNode) treePanel
                .getSelectionPath().getLastPathComponent()).getChildCount() == 0) {
            ConfigurationNode node = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
            String version1 = (String) tableModel.getValueAt(configTable.convertRowIndexToModel(selectedRows[0]), 0);
            String version2 = (String) tableModel.getValueAt(configTable.convertRowIndexToModel(selectedRows[1]), 0);

            String title1 = node.getActiveDescription() + ", " + version1;
            String title2 = node.getActiveDescription() + ", " + version2;

            final String selectedName = node.toString();
            final String selectedTable = node.getTableName();
            final String selectedColumn = node.getColumnName();

            // Checked after the versions and names are read but before any content is fetched, so
            // unsupported types cost no database reads.
            if (!node.isDiffComparable()) {
                JOptionPane.showMessageDialog(this,
                        "Compare is only available for xml, html, properties, csv, asc, prj, cs, js files");
                return;
            }
            String[] lines1 = dataAccess.getLines(selectedTable, selectedColumn, selectedName, version1);
            String[] lines2 = dataAccess.getLines(selectedTable, selectedColumn, selectedName, version2);
            String[] titles = {title1, title2};
            final DiffDialog diffDialog = new DiffDialog(this, "File Comparison", titles, lines1, lines2,
                    new Dimension(getWidth() * 11 / 10, getHeight() * 9 / 10));
            SwingUtilities.invokeLater(() -> diffDialog.setVisible(true));
        }
    }

    /**
     * Works only when a leaf node is selected and exactly one row is chosen. The chosen version is
     * written to a temp file named after the node's active description, so the operating system
     * picks a viewer by its extension. Text types are written as text, others are streamed from
     * the blob. Any failure, including a prefix shorter than three characters that
     * File.createTempFile rejects, is only logged.
     */
    private void viewSelectedFile() {
        contextPopupMenu.setVisible(false);
        final int[] selectedRows = configTable.getSelectedRows();
        if (treePanel.getSelectionPath() != null && selectedRows.length == 1 && ((ConfigurationNode) treePanel
                .getSelectionPath().getLastPathComponent()).getChildCount() == 0) {
            try {
                ConfigurationNode node = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
                String version = (String) tableModel.getValueAt(configTable.convertRowIndexToModel(selectedRows[0]), 0);

                final String selectedName = node.toString();
                final String selectedTable = node.getTableName();
                final String selectedColumn = node.getColumnName();
                String name = node.getActiveDescription();
                String extension = "." + FileUtils.getFileExt(name);
                File temp = File.createTempFile(FileUtils.getNameWithoutExt(name), extension);
                if (!temp.getParentFile().exists()) {
                    temp.getParentFile().mkdirs();
                }

                if (node.isTextConfigFileType()) {
                    FileUtils.writeText(temp, dataAccess.retrieveContentFromDB(selectedTable, selectedColumn,
                            selectedName, version));
                } else {
                    dataAccess.retrieveBlobFromDB(selectedTable, selectedColumn,
                            selectedName, version,
                            in -> {
                                try (OutputStream os = FileUtils.newOutputStream(temp)) {
                                    IOUtils.copy(in, os, new byte[1024]);
                                }
                            });
                }

                openConfigFile(temp.getCanonicalPath());
            } catch (final Exception e) {
                log.error("Could not view selected config file %s", e);
            }
        }
    }

    /**
     * Must run after treePanel exists. It fills and selects the tree, then builds the version
     * table with the renderer that marks the active version. Table selection is pushed into the
     * tree node through selectTable, so node.getSelectedRow later holds a view row index.
     */
    private void initTreeAndTableGui() throws ClassNotFoundException {
        populateTree(true);
        this.treePanel.selectRoot();
        this.treePanel.updateUI();
        this.configTable = new JTable(tableModel);
        ActiveVersionTableCellRenderer activeVersionTableCellRenderer = new ActiveVersionTableCellRenderer(treePanel);
        this.configTable.setDefaultRenderer(Class.forName("java.lang.Object"), activeVersionTableCellRenderer);
        this.configTable.setDefaultRenderer(Class.forName("java.lang.Integer"), activeVersionTableCellRenderer);
        this.configTable.setDefaultRenderer(Class.forName("java.lang.String"), activeVersionTableCellRenderer);
        this.configTable.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.configTable.getSelectionModel().addListSelectionListener(event -> selectTable(configTable.getSelectedRow()));

        {
            // One shared header renderer for every column; the loop runs once, when the table is
            // built, and the column count comes from tableModel at that moment.
            SortButtonRenderer renderer = new SortButtonRenderer();
            TableColumnModel model = configTable.getColumnModel();
            for (int i = 0; i < model.getColumnCount(); i++) {
                model.getColumn(i).setHeaderRenderer(renderer);
            }
        }

        // With sorting, view rows and model rows can differ, which is why compare, view and delete
        // call convertRowIndexToModel before reading the model.
        TableRowSorter<ConfigTableModel> sorter = new TableRowSorter<>(tableModel);
        this.configTable.setRowSorter(sorter);

        JMenuItem inactiveMenuItem = new JMenuItem();
        inactiveMenuItem.addActionListener(this::setInactiveMenuItem_actionPerformed);
        MnemonicUtils.setTextAndMnemonic(inactiveMenuItem, Messages.get("ConfigurationManagementGui.Inactive"));
        // The three editing items are added even for read-only users but stay disabled; View and
        // Compare remain usable.
        if (!allPermissions) {
            inactiveMenuItem.setEnabled(false);
        }
        contextPopupMenu.add(inactiveMenuItem);
        JMenuItem activeMenuItem = new JMenuItem();
        activeMenuItem.addActionListener(this::setActiveMenuItem_actionPerformed);
        MnemonicUtils.setTextAndMnemonic(activeMenuItem, Messages.get("ConfigurationManagementGui.Active"));
        if (!allPermissions) {
            activeMenuItem.setEnabled(false);
        }
        contextPopupMenu.add(activeMenuItem);
        JMenuItem deleteSelectedMenuItem = new JMenuItem();
        deleteSelectedMenuItem.addActionListener(this::deleteMenuItem_actionPerformed);
        MnemonicUtils.setTextAndMnemonic(deleteSelectedMenuItem, Messages.get("ConfigurationManagementGui.Delete"));
        if (!allPermissions) {
            deleteSelectedMenuItem.setEnabled(false);
        }
        contextPopupMenu.add(deleteSelectedMenuItem);
        final JMenuItem viewMenuItem = new JMenuItem();
        viewMenuItem.addActionListener((ActionEvent e) -> viewSelectedFile());
        MnemonicUtils.setTextAndMnemonic(viewMenuItem, Messages.get("ConfigurationManagementGui.View"));
        contextPopupMenu.add(viewMenuItem);
        final JMenuItem diffMenuItem = new JMenuItem();
        diffMenuItem.addActionListener((ActionEvent e) -> {
            try {
                compareSelectedFiles();
            } catch (Exception e1) {
                log.error("Could not compare selected config files %s", e1);
            }
        });
        MnemonicUtils.setTextAndMnemonic(diffMenuItem, Messages.get("ConfigurationManagementGui.Compare"));
        contextPopupMenu.add(diffMenuItem);
        // isMetaDown is true for the right mouse button. The handler is hooked on both press and
        // click so the popup appears on platforms that report the popup trigger at either point.
        // Any other click, or a right-click while a title node is selected, hides the menu.
        this.configTable.addMouseListener(new MouseAdapter() {
            private void handlePopup(final MouseEvent e) {
                if (e.isMetaDown() && treePanel.getSelectionPath() != null &&
                        ((ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent()).getChildCount() == 0) {
                    Point point = e.getLocationOnScreen();
                    viewMenuItem.setEnabled(configTable.getSelectedRows().length == 1);
                    diffMenuItem.setEnabled(configTable.getSelectedRows().length == 2);
                    // The screen location is passed to show with the frame as invoker, so the
                    // popup is placed by screen coordinates relative to the frame's origin; with
                    // the frame at 0,0 as initGui sets it, the two agree.
                    contextPopupMenu.show(ConfigurationManagementGui.this, point.x, point.y);
                } else {
                    contextPopupMenu.setVisible(false);
                }
            }

            public void mousePressed(final MouseEvent e) {
                handlePopup(e);
            }

            public void mouseClicked(final MouseEvent e) {
                handlePopup(e);
            }
        });

        // The table goes into the top of the right split pane and the tree into the left of the
        // main split pane; initGui adds the logging panel and the right panel afterwards.
        JScrollPane tableScrollPane = new JScrollPane(this.configTable);
        this.rightSplitPane.add(tableScrollPane, "top");
        this.splitPane.add(treePanel, "left");
        this.splitPane.setDividerLocation(200);
        this.splitPane.setLastDividerLocation(200);
        this.rightSplitPane.setDividerLocation(400);
        this.rightSplitPane.setLastDividerLocation(400);
    }

    /**
     * ConfigConnection gets the store first, since the models created next may reach the database
     * through it. dataAccess is given the configured group list, and populateTree reads through
     * dataAccess.
     */
    private void initDataModels() {
        ConfigConnection.setDataSource(dataStore);
        this.tableModel = new ConfigTableModel(dateFormat);
        this.dataAccess = new ConfigDataAccess(dataSource,
                ConfigManagementApplication.getConfigGroupList());
        this.populateTree = new ConfigPopulateTree(dataAccess);
    }

    /**
     * Builds the whole window and must run on the event dispatch thread. Closing is routed through
     * exit() instead of the default close, so the user can be warned about uncommitted changes.
     * The initial 942 x 776 size is later replaced by screen size minus 100 px in height, e.g.
     * 1920 x 1080 becomes 1920 x 980.
     */
    private void initGui() throws ClassNotFoundException {
        this.setTitle(App.getProduct());
        this.setIconImages(FewsIcons.getFewsIcons());
        JPanel contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(new BorderLayout());
        this.setSize(new Dimension(942, 776));
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                exit();
            }
        });
        // Registered before any tab is added, so processTabChange also runs when the first tab is
        // added and enables the management menu.
        this.mainTabPane.addChangeListener(event -> processTabChange());
        final JPanel managementPanel = new JPanel();
        managementPanel.setLayout(new BorderLayout());
        this.rightSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        this.rightSplitPane.setDividerLocation(400);
        this.rightSplitPane.setLastDividerLocation(400);
        final JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new BorderLayout());
        rightPanel.setMinimumSize(new Dimension(100, 34));
        rightPanel.setPreferredSize(new Dimension(140000, 15000));
        this.splitPane.setDividerLocation(200);
        this.splitPane.setLastDividerLocation(200);
        this.splitPane.setDividerSize(5);
        this.splitPane.setOneTouchExpandable(false);
        final JToolBarPlus toolBar = new JToolBarPlus();
        // Toolbar and menus are built before treePanel exists; their handlers only read treePanel
        // when clicked.
        setupManagementToolbar(toolBar);

        setupMenu();

        // Created before initTreeAndTableGui, which fills and selects it; the revision manager is
        // passed in so the tree can show which files belong to the current revision.
        treePanel = new ThreadSafeDynamicConfigTree(this, FewsInstance.getName(), revisionManager);
        JTree tree = treePanel.getTreeComponent();
        tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(final MouseEvent event) {
                treePanel_mouseClicked(event);
            }
        });
        final JMenuItem exportMenuItem_tree = new JMenuItem();
        final JMenuItem importMenuItem_tree = new JMenuItem();
        MnemonicUtils.setTextAndMnemonic(exportMenuItem_tree, Messages.get("ConfigurationManagementGui.Export"));
        exportMenuItem_tree.addActionListener(this::exportMenuItem_actionPerformed);
        exportMenuItem_tree.setEnabled(true);
        MnemonicUtils.setTextAndMnemonic(importMenuItem_tree, Messages.get("ConfigurationManagementGui.Import"));
        importMenuItem_tree.addActionListener(this::importMenuItem_actionPerformed);
        if (!allPermissions) {
            importMenuItem_tree.setEnabled(false);
        }
        MnemonicUtils.setTextAndMnemonic(popupDeleteMenuItem, Messages.get("ConfigurationManagementGui.Delete"));
        popupDeleteMenuItem.addActionListener(this::deleteMenuItem_actionPerformed);
        if (!allPermissions) {
            popupDeleteMenuItem.setEnabled(false);
        }
        MnemonicUtils.setTextAndMnemonic(popupDeleteInactiveMenuItem, Messages.get("ConfigurationManagementGui.DeleteInactive"));
        popupDeleteInactiveMenuItem.addActionListener(event -> deleteSelectedInactiveNode());
        if (!allPermissions) {
            popupDeleteInactiveMenuItem.setEnabled(false);
        }
        this.popupMenu.add(exportMenuItem_tree);
        this.popupMenu.add(importMenuItem_tree);
        this.popupMenu.add(popupDeleteInactiveMenuItem);
        this.popupMenu.add(popupDeleteMenuItem);
        // The popup is added to the tree as a child component and shown by treePanel_mouseClicked
        // rather than by a popup trigger.
        tree.add(this.popupMenu);
        initTreeAndTableGui();
        contentPane.add(this.mainTabPane, "Center");
        contentPane.add(this.statusBar, "South");
        MnemonicUtils.addTab(this.mainTabPane, Messages
                .get("ConfigurationManagementGui.Management"), managementPanel);
        // The version management panel becomes tab index 1, which matches the hard-coded indexes
        // in processTabChange.
        revisionManagerPanel = new RevisionManagerPanel(this, dataStore, commandLineOptions.isRevisionFullResetEnabled(), revisionManager, this.dataAccess);
        MnemonicUtils.addTab(this.mainTabPane, Messages
                .get("ConfigurationManagementGui.VersionManagement"), revisionManagerPanel);
        managementPanel.add(toolBar, "North");
        managementPanel.add(this.splitPane, "Center");
        this.splitPane.add(rightPanel, "right");
        rightPanel.add(this.rightSplitPane, "Center");
        this.rightSplitPane.add(loggingPanel, "bottom");
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        this.setSize((int) screenSize.getWidth(), (int) screenSize.getHeight() - 100);
        this.setLocation(0, 0);
        // Created here because configureStatusBar stops and restarts this timer and would fail on
        // a null field.
        currentTimeTimer = new Timer(1000, this::currentTimeTimer_actionPerformed);
        currentTimeTimer.start();
        this.statusBar.setText("Group By Type Off", String.valueOf(4));
        toolBar.setAlignmentX(0.0F);
        configureStatusBar();
    }

    /**
     * Only a plain right-click (no modifier keys) or the other listed modifier value opens the
     * popup. The point is shifted down by the tree component's y offset so the popup, shown
     * relative to treePanel, lands where the click happened inside the tree.
     */
    private void treePanel_mouseClicked(final MouseEvent e) {
        if (e.getModifiers() == InputEvent.BUTTON3_MASK || e.getModifiers() == 500) {
            e.translatePoint(0, ((JComponent) e.getSource()).getY());
            this.popupMenu.show(this.treePanel, e.getX(), e.getY());
        }
    }

    /**
     * Only two tabs exist. Adding a third tab without extending this method makes every switch to
     * it throw.
     */
    private void processTabChange() {
        int i = this.mainTabPane.getSelectedIndex();
        if (i == 0) {
            managementMenu.setEnabled(true);
        } else if (i == 1) {
            managementMenu.setEnabled(false);
        } else {
            throw new IllegalArgumentException("Unknown Tab index: " + i);
        }
    }

    /**
     * Rebuilds the five status fields from scratch. The clock timer is stopped while the fields
     * are removed and re-added so a tick never updates a missing field.
     */
    private void configureStatusBar() {
        statusBar.removeFields();
        this.currentTimeTimer.stop();

        statusBar.removeFields();
        statusBar.addField(SystemUtils.getUserDisplayName(), "1");
        statusBar.addField(dateFormat.format(System.currentTimeMillis()), "2");
        statusBar.addField(getCurrentSystemStatusDescription(), "3");
        statusBar.setBackground(getSystemStatusColor(), "3");
        statusBar.addField(ByteSize.toString(MemoryManager.getUsedMemoryAfterLastGC()), "4");

        statusBar.addField("     ", "5");
        statusBar.setIcon(getAcknowledgementIcon(unacknLogLevel, showIconForUnacknowledgedWarnings), "5");
        this.currentTimeTimer.start();
    }

    /**
     * FATAL and ERROR always get their own icons; WARN gets one only when the flag is set. Every
     * other case, including null, gets a 16 px circle scaled for the display.
     */
    private static Icon getAcknowledgementIcon(final Level logLevel, boolean showIconForUnackWarnings) {
        if (logLevel == Level.FATAL) {
            return FewsIcons.getIcon("log/message_unackn_fatal.gif");
        } else if (logLevel == Level.ERROR) {
            return FewsIcons.getIcon("log/message_unackn_error.gif");
        } else if (logLevel == Level.WARN && showIconForUnackWarnings) {
            return FewsIcons.getIcon("log/message_unackn_warning.gif");
        }
        return IconUtils.createCircleIcon(new Color(0xFD0F5A9), Color.LIGHT_GRAY, SwingUtils.scale(16));
    }

    /**
     * Checked in order: a stand-alone client shows its type; a full-permission client with a
     * session shows the session's mcId; a reconnecting source shows "Reconnecting"; otherwise mcId
     * is read from the database, and "unknown" is shown if that query fails. This runs on every
     * status refresh, so the last case can query the database each time.
     */
    private String getCurrentSystemStatusDescription() {
        if (clientType.isStandAlone()) {
            return clientType.toString();
        }
        if (allPermissions && session != null) {
            return session.getMcId();
        }
        if (dataSource.isReconnecting()) {
            return "Reconnecting";
        }
        try {
            return FewsSqlUtils.getMcId(dataSource);
        } catch (SQLException e) {
            return "unknown";
        }
    }

    /**
     * Public entry for callers that hold a tree path; a null path is ignored and leaves the table
     * unchanged.
     */
    public void selectTree(final TreePath path) {
        if (path != null) {
            selectTree((ConfigurationNode) path
                    .getLastPathComponent());
        }
    }

    /**
     * The table is hidden while it is refilled to avoid drawing a half-filled table. Version data
     * is reloaded from the database for leaf nodes only. A null node selects the tree root and
     * leaves the table hidden.
     */
    private void selectTree(final ConfigurationNode node) {
        if (node != null) {
            this.configTable.setVisible(false);
            if (!node.isTitleNode()) {
                node.getRefreshedConfigVersionData();
            }
            this.tableModel.populateAndDisplayTable(node, this.configTable);
            this.configTable.setVisible(true);
        } else {
            this.treePanel.selectRoot();
            this.configTable.setVisible(false);
        }
    }

    /**
     * Orange while the data source reconnects, otherwise the fixed logged-on green.
     */
    private Color getSystemStatusColor() {
        if (dataSource.isReconnecting()) {
            return Color.ORANGE;
        }
        return STATUS_BAR_LOGGED_ON;
    }

    /**
     * Exports the active version of every file under the root into a directory the user picks. It
     * runs inside lockGui_ForThread; the progress length is the root's file count for a title
     * root, or 1 otherwise. setDone in finally ends the progress display even when the user
     * cancels the directory prompt.
     */
    private void exportAllMenuItem_actionPerformed(final ActionEvent event) {
        this.lockGui_ForThread(() -> {
            try {
                this.statusBar.setBackground(this.getSystemStatusColor(), String.valueOf(3));
                ConfigThreadTask.setMessage(Messages
                        .get("ConfigurationManagementGui.ExportConfig"));
                ConfigurationNode rootNode = treePanel.getRootNode();
                log.info("Export.Started: " + Messages.get("ConfigManagerEventType.exportStarted") + " - "
                        + rootNode.getUserObject());
                File dir = askExportDir();
                if (dir == null) {
                    log.info("Export.Canceled: " + Messages.get("ConfigManagerEventType.exportWarning") +
                            " no valid directory specified");
                } else {
                    if (rootNode.isTitleNode()) {
                        ConfigThreadTask.setLengthOfTask(rootNode.getFileCounter());
                        exportTitleNode(dir, rootNode, true);
                    } else {
                        ConfigThreadTask.setLengthOfTask(1);
                        exportNode(dir, rootNode, true);
                        ConfigThreadTask.incrementCurrent();
                    }
                    log.info("Export.Finished: " + Messages.get("ConfigManagerEventType.exportFinished") + " - " + dir
                            + " - " + rootNode.getUserObject());
                }
                this.statusBar.setBackground(this.getSystemStatusColor(), String.valueOf(3));
            } finally {
                ConfigThreadTask.setDone(true);
            }
        }, MnemonicUtils.removeMnemonic(Messages.get("ConfigurationManagementGui.Export")));
    }

    /**
     * Writes one version of a leaf node into its subdirectory of parentDir. With exportAllActive
     * it always takes the active version; otherwise it takes the row stored in the node, falling
     * back to the active version when no row is selected (-1). It returns null when no version
     * applies, and otherwise the built path string, even if writing failed, because write errors
     * are only logged.
     */
    private String exportNode(final File parentDir, final ConfigurationNode node, final boolean exportAllActive) {
        final String selectedName = node.toString();
        final String selectedTable = node.getTableName();
        final String selectedColumn = node.getColumnName();
        final String selectedVersion;
        String selectedDescription;
        long fileCreationTime;
        if (exportAllActive) {
            selectedVersion = node.getActiveVersion();
            if (selectedVersion == null) {
                return null;
            }
            selectedDescription = node.getActiveDescription();
            fileCreationTime = node.getActiveFileCreationTime();
        } else {
            int row = node.getSelectedRow();
            if (row == -1) {
                selectedVersion = node.getActiveVersion();
                if (selectedVersion == null) {
                    return null;
                }
                selectedDescription = node.getActiveDescription();
                fileCreationTime = node.getActiveFileCreationTime();
            } else {
                // The node's row is a view index from the table selection listener, and
                // JTable.getValueAt also takes view indexes, so no model conversion is needed
                // here.
                selectedVersion = (String) configTable.getValueAt(row, 0);
                selectedDescription = node.getDescription();
                fileCreationTime = node.getFileCreationTime();
            }
        }

        // An empty description means no file name was stored, so one is derived from the node and
        // version.
        if (selectedDescription.isEmpty()) {
            selectedDescription = ConfigManFileOperations.getConfigFileName(node, selectedVersion);
        }
        File selectedDir = new File(parentDir, node.getSubdirectory());
        try {
            boolean isText = node.isTextConfigFileType();
            File file = new File(selectedDir, selectedDescription);
            // Creates missing subdirectories so nested config folders can be exported into a fresh
            // directory.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (isText) {
                FileUtils.writeText(file, dataAccess.retrieveContentFromDB(selectedTable, selectedColumn,
                        selectedName, selectedVersion));
            } else {
                dataAccess.retrieveBlobFromDB(selectedTable, selectedColumn,
                        selectedName, selectedVersion,
                        in -> {
                            try (OutputStream os = FileUtils.newOutputStream(file)) {
                                IOUtils.copy(in, os, new byte[1024]);
                            }
                        });
            }
            // The file's modification time is set to the stored creation time so exported files
            // keep their original timestamps; failing to set it only logs a warning and still
            // counts as exported.
            try {
                FileUtils.setLastModified(file, fileCreationTime);
            } catch (IOException e) {
                String s = TextUtils.format(Messages.get("ConfigManagerEventType.exportModifiedDateWarning"),
                        selectedDescription);
                log.warn(s + " " + e.getMessage());
            }
            if (log.isDebugEnabled()) {
                log.debug("ConfigExport.Debug: " + TextUtils.format(Messages.get("ConfigManagerEventType.exportInfo"),
                        selectedName, selectedVersion));
            }
        } catch (Exception e) {
            log.warn("ConfigExport.Warn: " + TextUtils.format(Messages.get("ConfigManagerEventType.exportWarning"),
                    selectedName, selectedVersion, ExceptionUtils.getMessage(e)), e);
        }
        return selectedDir + selectedDescription;
    }

    /**
     * Walks a title node depth first and exports every leaf child with exportNode. Progress is
     * incremented once per child, title children included. The message shows at most two levels,
     * e.g. "Regions/Maps" for a node Maps under Regions, and just the node name directly under the
     * root.
     */
    private void exportTitleNode(final File file, final ConfigurationNode titleNode, final boolean exportAllActive) {
        String title;
        final ConfigurationNode parent = (ConfigurationNode) titleNode.getParent();
        if (parent == null || parent.isRoot()) {
            title = titleNode.toString();
        } else {
            title = parent + "/" + titleNode;
        }
        ConfigThreadTask.setMessage("Exporting nodes: " + title);

        final Enumeration children = titleNode.children();
        while (children.hasMoreElements()) {
            ConfigThreadTask.incrementCurrent();
            final ConfigurationNode node = (ConfigurationNode) children.nextElement();
            if (node.isTitleNode()) {
                exportTitleNode(file, node, exportAllActive);
            } else {
                exportNode(file, node, exportAllActive);
            }
        }
    }

    /**
     * Loops until the user picks an existing directory or gives up (null). If the saved directory
     * is gone, the user is asked about creating region/export_config: Cancel returns null, Yes
     * creates it, and No or closing the dialog falls back to the region directory. A chosen but
     * missing directory gets the same question, where No asks again; a chosen path that is not a
     * directory also asks again. Only a successful choice is saved to UserSettings.
     */
    public File askExportDir() {
        while (true) {
            File exportDir = this.exportConfigDir;
            if (!exportDir.exists()) {
                exportDir = new File(FewsInstance.getRegionDir().getAbsolutePath()
                        + File.separatorChar + "export_config");
                int userSelection = JOptionPane.showConfirmDialog(this,
                        "The default export directory \n" + exportDir + "\n does not " +
                                "yet exist. \n\nPlease confirm if you would like to create it, select No for " +
                                "specifying a different directory.");
                if (userSelection == JOptionPane.CANCEL_OPTION) {
                    return null;
                }
                if (userSelection == JOptionPane.YES_OPTION) {
                    try {
                        exportDir.mkdir();
                    } catch (Exception ex) {
                        log.error("Error during exportConfigDir %s", ex);
                        return null;
                    }
                } else {
                    exportDir = FewsInstance.getRegionDir();
                }
            }
            final JFileChooser fc = new FastFileChooser(exportDir);
            fc.setSelectedFile(new File(exportDir, "."));
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int returnVal = fc.showSaveDialog(this);
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return null;
            }

            File dir = fc.getSelectedFile();
            if (dir == null) {
                return null;
            }
            if (!dir.exists()) {
                int answer = JOptionPane.showConfirmDialog(this, "The default export directory \n"
                        + dir + "\n does not " +
                        "yet exist. \n\nPlease confirm if you would like to create it, select No for " +
                        "specifying a different directory.");
                if (answer == JOptionPane.NO_OPTION) {
                    continue;
                }
                if (answer == JOptionPane.YES_OPTION) {
                    try {
                        dir.mkdir();
                    } catch (final Exception ex) {
                        log.error("Error during exportConfigDir %s", ex);
                        return null;
                    }
                } else {
                    // should be cancel
                    return null;
                }
            }
            if (!dir.isDirectory()) {
                continue;
            }
            this.exportConfigDir = dir;
            UserSettings.setString("ConfigManagement", "ExportConfigPath",
                    exportConfigDir.getAbsolutePath());
            return dir;
        }
    }

    /**
     * Exports the tree selection through lockGui_ForThread. A title node exports the active
     * version of every file below it; a leaf exports its selected table row, or its active version
     * when no row is selected. The early returns sit inside try, so setDone still runs and the
     * progress display closes.
     */
    private void exportButton_actionPerformed(final ActionEvent event) {
        this.lockGui_ForThread(() -> {
            try {
                TreePath selextionPath = treePanel.getSelectionPath();
                if (selextionPath == null) {
                    return;
                }
                this.statusBar.setBackground(this.getSystemStatusColor(), String.valueOf(3));
                File selectedDir = askExportDir();
                if (selectedDir == null) {
                    return;
                }
                ConfigThreadTask.setMessage(Messages
                        .get("ConfigurationManagementGui.ExportConfig"));
                final ConfigurationNode selectedNode = (ConfigurationNode) selextionPath.getLastPathComponent();
                log.info("Export.Started: " + Messages.get("ConfigManagerEventType.exportStarted") + " - "
                        + selectedNode.getUserObject());
                if (selectedNode.isTitleNode()) {
                    ConfigThreadTask.setLengthOfTask(selectedNode.getFileCounter());
                    exportTitleNode(selectedDir, selectedNode, true);
                } else {
                    ConfigThreadTask.setLengthOfTask(1);
                    exportNode(selectedDir, selectedNode, false);
                }
                log.info("Export.Finished: " + Messages.get("ConfigManagerEventType.exportFinished") + " - "
                        + selectedDir + " - " + selectedNode.getUserObject());
                this.statusBar.setBackground(this.getSystemStatusColor(), String.valueOf(3));
            } finally {
                ConfigThreadTask.setDone(true);
            }
        }, MnemonicUtils.removeMnemonic(Messages
                .get("ConfigurationManagementGui.Export")));
    }

    /**
     * On Windows the file is first handed to rundll32. If that process is still running after 100
     * ms, exitValue throws and the file is taken as opened. If it has already ended, or starting
     * it failed, Desktop.open is tried as well, so a fast-exiting handler leads to a second open
     * attempt. Errors are only logged.
     */
    private static void openConfigFile(final String filepath) {
        try {
            if (SystemUtils.IS_MS_WINDOWS) {
                try {
                    Process p = Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + filepath);
                    try {
                        // if the handler is still running after a short wait, the file is assumed to be opened
                        ThreadUtils.sleep(100L);
                        p.exitValue();
                    } catch (IllegalThreadStateException e) {
                        return;
                    }
                } catch (final Exception e) {
                    // fall back to the desktop open below
                }
            }
            Desktop.getDesktop().open(new File(filepath));
        } catch (final Exception e) {
            log.error("Could not open file %s. %s", filepath, e);
        }
    }

    /**
     * Reloads the store's cached configuration so later reads see rows changed by import, delete
     * or commit.
     */
    public void refresh() throws DataStoreException {
        dataStore.getConfig().refresh();
    }

    /**
     * Asks for confirmation on the event dispatch thread and only then starts a worker; a missing
     * tree selection or any answer other than Yes does nothing.
     */
    private void deleteSelectedInactiveNode() {
        if (treePanel.getSelectionPath() == null) {
            return;
        }
        int selectedOption = JOptionPane.showConfirmDialog(this,
                Messages.get("ConfigurationManagementGui.DeleteInactiveConfigMessage"),
                Messages.get("ConfigurationManagementGui.Delete"),
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (selectedOption != JOptionPane.YES_OPTION) {
            return;
        }

        ConfigurationNode selectedNode =
                (ConfigurationNode) treePanel.getSelectionPath()
                        .getLastPathComponent();

        final ProgressMonitorPlus progressMonitor = getProgressMonitor(
                Messages.get("ConfigurationManagementGui.CheckConfig")
        );
        new Thread(() -> deleteInactives(selectedNode, progressMonitor), "_checkImportCandidates").start();
    }

    /**
     * Runs on a worker thread. The node's row is reset to -1 so a leaf is handled as "all
     * versions". With avoidActiveNodesForDeletion true, only non-active versions are marked.
     * Marking only records keys in the revision manager; nothing is removed until Save All
     * (commit). The UI is then refreshed through refreshTitleNodes and the dirty flag, and the
     * monitor is always closed.
     */
    private void deleteInactives(ConfigurationNode selectedNode, ProgressMonitorPlus progressMonitor) {
        try {
            // The count walks the same nodes as the marking step and sets each leaf's selected row
            // while doing so, which is why the row is reset to -1 afterwards.
            progressMonitor.setMaximum(countNodesForDeletion(selectedNode, true));
            progressMonitor.setNote(Messages.get("ConfigurationManagementGui.DeleteInactive"));

            this.statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));

            try {
                dataStore.getConfig().refresh();
            } catch (DataStoreException e) {
                log.warn("Failed to refresh datastore %s", e);
            }

            progressMonitor.setNote("Deleting inactive files...");

            selectedNode.setSelectedRow(-1);

            boolean selectedNodesToBeRefreshed = markInactiveNodesForDeletion(selectedNode, true);

            log.info("Found " + revisionManager.getDeletedConfigFilesSize() +
                    " files for deletion. Press Save All to process them.");

            if (selectedNodesToBeRefreshed) {
                progressMonitor.setNote("Purging records marked for deletion...");
                ConfigurationNode parent = (ConfigurationNode) selectedNode.getParent();
                try {
                    refresh();
                } catch (final Exception e) {
                    log.error("Failed to refresh datastore %s", e);
                }

                progressMonitor.setNote("Updating UI...");

                selectedNode.getRefreshedConfigVersionData();
                refreshTitleNodes(selectedNode, selectedNode.getChildCount(), 0);
            }
            this.statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
        } finally {
            progressMonitor.close();
        }
    }

    /**
     * Reloads version data for a node and, for a title node, for all of its children, removing
     * leaves that have no versions left. Children are visited from the last index down, so
     * removing one does not shift the indexes still to be visited; callers pass recursionCount 0,
     * so the first index is count - 1. Each level sets selectedNode, and the outermost call sets
     * it last, so the originally selected node is what the timer redisplays.
     */
    private void refreshTitleNodes(ConfigurationNode selectedNode, int count, int recursionCount) {
        ConfigurationNode node;
        if (selectedNode.isTitleNode()) {
            selectedNode.getRefreshedConfigVersionData();
            if (count != 0) {
                for (int ii = count - recursionCount - 1; ii >= 0; ii--) {
                    node = (ConfigurationNode) selectedNode.getChildAt(ii);
                    node.getRefreshedConfigVersionData();
                    refreshTitleNodes(node, node.getChildCount(), recursionCount);
                }
            }
            this.selectedNode = selectedNode;
            tableDirty = true;
        } else {
            selectedNode.getRefreshedConfigVersionData();
            if (selectedNode.getConfigVersionData().getRowCount() == 0) {
                treePanel.removeNode(selectedNode);
                ++recursionCount;
            }
            this.selectedNode = selectedNode;
            tableDirty = true;
        }
    }

    /**
     * Three cases. A title node recurses into title children and visits every row of leaf
     * children. A leaf with no selected row (-1) visits each of its rows. A leaf with a row marks
     * that one version. The row index is the lookup key, e.g. row 2 gives key "2". When active
     * versions are allowed to go, the active one is first removed from the current revision and
     * cleared on the node. It returns whether anything was marked; a side effect is that each
     * visited leaf ends with its last row selected.
     */
    private boolean markInactiveNodesForDeletion(ConfigurationNode node,
                                                 boolean avoidActiveNodesForDeletion) {
        boolean somethingMarkedForRemoval = false;
        if (node.isTitleNode()) {
            ConfigurationNode selectedNode;
            for (int i = 0; i < node.getChildCount(); i++) {
                selectedNode = (ConfigurationNode) node.getChildAt(i);
                if (selectedNode.isTitleNode()) {
                    if (markInactiveNodesForDeletion(selectedNode, avoidActiveNodesForDeletion)) {
                        somethingMarkedForRemoval = true;
                    }
                } else {
                    for (int row = 0; row < selectedNode.getConfigVersionData().getRowCount(); row++) {
                        selectedNode.setSelectedRow(row);
                        if (markInactiveNodesForDeletion(selectedNode, avoidActiveNodesForDeletion)) {
                            somethingMarkedForRemoval = true;
                        }
                    }
                }
            }
        } else if (node.getSelectedRow() == -1) {
            for (int row = 0; row < node.getConfigVersionData().getRowCount(); row++) {
                node.setSelectedRow(row);
                if (markInactiveNodesForDeletion(node, avoidActiveNodesForDeletion)) {
                    somethingMarkedForRemoval = true;
                }
            }
        } else {
            final String table = node.getTableName();
            final String selectedKey = Integer.toString(node.getSelectedRow());
            final ConfigVersionData configVersionData = node.getConfigVersionData();
            final String selectedVersion = (String) configVersionData.getVersionFromCounter(selectedKey);
            if (selectedVersion == null) {
                return false;
            }

            String type = ConfigFileDetails.getDirectoryName(table);
            String name = node.toString();
            CompoundKey configKey = new CompoundKey(type, name);
            if (selectedVersion.equals(node.getActiveVersion())) {
                // With avoidance on, the active version is left alone and this row reports nothing
                // marked.
                if (avoidActiveNodesForDeletion) {
                    return false;
                }
                final String removed = revisionManager.removeFromCurrentRevision(configKey);
                log.info("Removing active version " + removed + " == " + selectedVersion);
                node.setActiveVersion(null);
            }

            // Keyed by directory name and node name, so a later commit can find the stored row.
            revisionManager.addToDeletedFiles(configKey, selectedVersion);
            somethingMarkedForRemoval = true;
        }
        return somethingMarkedForRemoval;
    }

    /**
     * A leaf node needs at least one selected table row; a title node is deleted as a whole after
     * confirmation in deleteSelectedNodes.
     */
    private void deleteButton_actionPerformed(final ActionEvent event) {
        if (treePanel.getSelectionPath() == null) {
            return;
        }

        final ConfigurationNode selectedNode =
                (ConfigurationNode) treePanel.getSelectionPath()
                        .getLastPathComponent();


        final int selectedRowCount = configTable.getSelectedRowCount();
        if (!selectedNode.isTitleNode() && selectedRowCount < 1) {
            JOptionPane.showMessageDialog(this,
                    Messages.get("ConfigurationManagementGui.selectAtLeastOneFile"),
                    Messages.get("ConfigurationManagementGui.noFilesSelected"),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        deleteSelectedNodes();
    }

    /**
     * Same check as the delete button; the menu bar and tree popup items use this handler.
     */
    private void deleteMenuItem_actionPerformed(final ActionEvent event) {
        if (treePanel.getSelectionPath() == null) {
            return;
        }

        final ConfigurationNode selectedNode =
                (ConfigurationNode) treePanel.getSelectionPath()
                        .getLastPathComponent();

        final int selectedRowCount = configTable.getSelectedRowCount();
        if (!selectedNode.isTitleNode() && selectedRowCount < 1) {
            JOptionPane.showMessageDialog(this,
                    Messages.get("ConfigurationManagementGui.selectAtLeastOneFile"),
                    Messages.get("ConfigurationManagementGui.noFilesSelected"),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        deleteSelectedNodes();
    }

    /**
     * Returns true straight away for a leaf; for a title node only an explicit Yes lets deletion
     * go on.
     */
    private boolean checkTitleNode(final ConfigurationNode selectedNode) {
        if (selectedNode.isTitleNode()) {
            int selectedOption = JOptionPane.showConfirmDialog(this,
                    Messages.get("ConfigurationManagementGui.deleteTitle"),
                    Messages.get("ConfigurationManagementGui.Delete"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            return selectedOption == JOptionPane.YES_OPTION;
        }
        return true;
    }

    /**
     * Shown when the active version is selected while other versions exist, telling the user to
     * activate another version first; the caller stops the deletion afterwards.
     */
    private void checkActiveNode(final ConfigurationNode selectedNode) {
        if (selectedNode.getConfigVersionData().getRowCount() > 1) {
            JOptionPane.showMessageDialog(this,
                    Messages.get("ConfigurationManagementGui.selectOtherActive"),
                    Messages.get("ConfigurationManagementGui.Delete"),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
    }

    /**
     * Returns the raw option, so callers must compare it with YES_OPTION; closing the dialog
     * counts as no.
     */
    private int confirmDeletingActiveNode(final ConfigurationNode selectedNode) {
        return JOptionPane.showConfirmDialog(this,
                Messages.get("ConfigurationManagementGui.deleteActive"),
                Messages.get("ConfigurationManagementGui.Delete"), JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Checks every selected row before deleting anything. A null version stops silently. Deleting
     * the only version while it is active needs an extra Yes. Selecting the active version while
     * others exist shows a message and stops. Only when every row passes does a worker mark the
     * versions, with active ones allowed.
     */
    private void deleteSelectedNodes() {
        final ConfigurationNode selectedNode =
                (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();

        if (!checkTitleNode(selectedNode)) {
            return;
        }

        final TableModel tableModel = configTable.getModel();
        for (int row : configTable.getSelectedRows()) {
            final String selectedVersion = (String) tableModel.getValueAt(configTable.convertRowIndexToModel(row), 0);
            if (selectedVersion == null) {
                return;
            }
            if (selectedNode.getConfigVersionData().getRowCount() == 1
                    && selectedVersion.equals(selectedNode.getActiveVersion())) {
                int selectedOption = confirmDeletingActiveNode(selectedNode);
                if (selectedOption != JOptionPane.YES_OPTION) {
                    return;
                }
            } else if (selectedVersion.equals(selectedNode.getActiveVersion())) {
                checkActiveNode(selectedNode);
                return;
            }
        }

        final ProgressMonitorPlus progressMonitor = getProgressMonitor(
                Messages.get("ConfigurationManagementGui.CheckConfig")
        );
        new Thread(() -> deleteActives(selectedNode, progressMonitor), "_checkImportCandidates").start();
    }

    /**
     * Runs on a worker thread and marks the selected versions, active ones included. Before the
     * refresh it notes whether the node is the only child of a title node that is not directly
     * under the root. If this deletion then empties the leaf, that title would be left empty, so
     * the whole tree is rebuilt instead of removing one node. Deleting a title node always
     * rebuilds the tree and selects the root.
     */
    private void deleteActives(ConfigurationNode selectedNode, ProgressMonitorPlus progressMonitor) {
        try {
            progressMonitor.setMaximum(countNodesForDeletion(selectedNode, false));
            progressMonitor.setNote(Messages.get("ConfigurationManagementGui.Delete"));

            this.statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));

            try {
                dataStore.getConfig().refresh();
            } catch (DataStoreException e) {
                log.warn("Failed to refresh datastore %s", e);
            }

            progressMonitor.setNote("Deleting files...");
            boolean selectedNodesToBeRefreshed = markNodesForDeletionMultipleSelect(selectedNode, false);

            if (selectedNodesToBeRefreshed) {
                int selectedNodeParentTitleChildCount = 0;
                final ConfigurationNode parentNode = (ConfigurationNode) selectedNode.getParent();
                // Example: root > A > B > leaf, where B has only this leaf; B's parent A is not
                // root, so the flag is set and the tree is rebuilt once the leaf is gone.
                if (selectedNode.getParent() != null && parentNode.getChildCount() == 1) {
                    final ConfigurationNode grandParentNode = (ConfigurationNode) parentNode.getParent();
                    if (grandParentNode != null && !grandParentNode.isRoot()) {
                        selectedNodeParentTitleChildCount = 1;
                    }
                }
                try {
                    refresh();
                } catch (final Exception e) {
                    log.error("Failed to refresh datastore %s", e);
                }

                progressMonitor.setNote("Updating UI...");

                if (selectedNode.isTitleNode()) {
                    populateTree(true);
                    treePanel.selectRoot();
                } else {
                    selectedNode.getRefreshedConfigVersionData();
                    if (selectedNode.getConfigVersionData().getRowCount() == 0) {
                        treePanel.removeNode(selectedNode);
                        if (selectedNodeParentTitleChildCount != 0) {
                            populateTree(true);
                            treePanel.selectRoot();
                        }
                    }
                    this.selectedNode = selectedNode;
                    tableDirty = true;
                }
            }
            this.statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
        } finally {
            progressMonitor.close();
        }
    }

    /**
     * Computes the progress maximum using the same walk as the marking methods and sets leaf rows
     * as it goes. Each counted row adds its leaf's full row count, so a leaf with 3 versions and
     * nothing to avoid counts 3 x 3 = 9; with one active version avoided it counts 2 x 3 = 6. The
     * value only scales the progress bar.
     */
    private static int countNodesForDeletion(ConfigurationNode node, boolean avoidActiveNodesForDeletion) {
        int affectedNodes = 0;
        if (node.isTitleNode()) {
            ConfigurationNode selectedNode;
            final int childCount = node.getChildCount();
            for (int i = 0; i < childCount; i++) {
                selectedNode = (ConfigurationNode) node.getChildAt(i);
                if (selectedNode.isTitleNode()) {
                    affectedNodes += countNodesForDeletion(selectedNode, avoidActiveNodesForDeletion);
                } else {
                    final int rowCount = selectedNode.getConfigVersionData().getRowCount();
                    for (int row = 0; row < rowCount; row++) {
                        selectedNode.setSelectedRow(row);
                        affectedNodes += countNodesForDeletion(selectedNode, avoidActiveNodesForDeletion);
                    }
                }
            }

        } else if (node.getSelectedRow() == -1) {
            int rowCount = node.getConfigVersionData().getRowCount();
            for (int row = 0; row < rowCount; row++) {
                node.setSelectedRow(row);
                affectedNodes += countNodesForDeletion(node, avoidActiveNodesForDeletion);
            }
        } else {
            final String selectedKey = Integer.toString(node.getSelectedRow());
            ConfigVersionData configVersionData = node.getConfigVersionData();
            final String selectedVersion = (String) configVersionData.getVersionFromCounter(selectedKey);
            if (selectedVersion == null) {
                return affectedNodes;
            }
            if (selectedVersion.equals(node.getActiveVersion()) && avoidActiveNodesForDeletion) {
                return affectedNodes;
            }
            affectedNodes += configVersionData.getRowCount();
        }
        return affectedNodes;
    }

    /**
     * Same walk as markInactiveNodesForDeletion, except that a leaf with a row marks every version
     * currently selected in configTable instead of the node's own row. So the table selection made
     * by the user decides what is deleted. It returns false as soon as a row has a null version,
     * or an active version while avoidance is on, leaving the remaining rows unmarked.
     */
    private boolean markNodesForDeletionMultipleSelect(ConfigurationNode node,
                                                       boolean avoidActiveNodesForDeletion) {

        boolean somethingMarkedForRemoval = false;
        if (node.isTitleNode()) {
            ConfigurationNode selectedNode;
            for (int i = 0; i < node.getChildCount(); i++) {
                selectedNode = (ConfigurationNode) node.getChildAt(i);
                if (selectedNode.isTitleNode()) {
                    if (markNodesForDeletionMultipleSelect(selectedNode, avoidActiveNodesForDeletion)) {
                        somethingMarkedForRemoval = true;
                    }
                } else {
                    for (int row = 0; row < selectedNode.getConfigVersionData().getRowCount(); row++) {
                        selectedNode.setSelectedRow(row);
                        if (markNodesForDeletionMultipleSelect(selectedNode, avoidActiveNodesForDeletion)) {
                            somethingMarkedForRemoval = true;
                        }
                    }
                }
            }
        } else if (node.getSelectedRow() == -1) {
            for (int row = 0; row < node.getConfigVersionData().getRowCount(); row++) {
                node.setSelectedRow(row);
                if (markNodesForDeletionMultipleSelect(node, avoidActiveNodesForDeletion)) {
                    somethingMarkedForRemoval = true;
                }
            }
        } else {
            final String table = node.getTableName();
            final TableModel tableModel = configTable.getModel();
            for (int row : configTable.getSelectedRows()) {
                final String selectedVersion = (String) tableModel.getValueAt(configTable.convertRowIndexToModel(row), 0);
                if (selectedVersion == null) {
                    return false;
                }

                String type = ConfigFileDetails.getDirectoryName(table);
                String name = node.toString();
                CompoundKey configKey = new CompoundKey(type, name);
                if (selectedVersion.equals(node.getActiveVersion())) {
                    if (avoidActiveNodesForDeletion) {
                        return false;
                    }
                    final String removed = revisionManager.removeFromCurrentRevision(configKey);
                    log.info("Removing active version " + removed + " == " + selectedVersion);
                    node.setActiveVersion(null);
                }

                revisionManager.addToDeletedFiles(configKey, selectedVersion);
                somethingMarkedForRemoval = true;
            }

        }
        return somethingMarkedForRemoval;
    }

    /**
     * With no tree selection the root is used. A node whose data relation is ROOTNODE imports a
     * whole config directory; any other node imports chosen files into that node.
     */
    private void importButton_actionPerformed(final ActionEvent event) {
        TreePath selectionPath = treePanel.getSelectionPath();
        ConfigurationNode selectedNode = selectionPath != null ?
                (ConfigurationNode) selectionPath.getLastPathComponent() :
                treePanel.getRootNode();
        if (selectedNode.getDataRelation() == DataRelationSimpleType.ROOTNODE) {
            importRootConfig(selectedNode, configInsert);
        } else {
            importProcess(selectedNode, configInsert);
        }
    }

    /**
     * The chosen directory is used as is when it contains a Config folder or is not itself named
     * Config. A folder named Config with no nested Config is replaced by its parent, e.g. picking
     * /region/Config gives /region. The result is saved to UserSettings, and the scan and review
     * then run on a worker behind a modal monitor.
     */
    private void importRootConfig(ConfigurationNode selectedNode, ConfigInsert configInsert) {
        SelectConfigRootDialog dialog = new SelectConfigRootDialog(this, true, this.importConfigDir);
        dialog.setVisible(true);
        if (dialog.getValue() != JOptionPane.OK_OPTION) {
            return;
        }
        File importFile = new File(dialog.getSelectedDirectory());
        if (!importFile.exists()) {
            log.warn("Import.Warn: " + TextUtils.format(
                    Messages.get("ConfigurationManagementGui.invalidDirectory"),
                    dialog.getSelectedDirectory()));
            return;
        }
        String selectedDir;
        File configDir = new File(importFile, "Config");
        if (configDir.exists() && configDir.isDirectory() || !importFile.getName().equals("Config")) {
            selectedDir = dialog.getSelectedDirectory();
        } else {
            selectedDir = importFile.getParent();
        }
        File newdir = new File(selectedDir);
        UserSettings.setString("ConfigManagement", "ImportConfigPath",
                newdir.getAbsolutePath());
        this.importConfigDir = newdir;
        ConfigThreadTask.startTimer();
        boolean showNewFilesOnly = dialog.isModifiedOnly();

        final ProgressMonitorPlus progressMonitor = getProgressMonitor(
                Messages.get("ConfigurationManagementGui.CheckConfig")
        );
        new Thread(() -> processRootNodeImportCandidates(selectedNode, configInsert, selectedDir, showNewFilesOnly, progressMonitor), "_checkImportCandidates").start();

    }

    /**
     * Runs on a worker. It finds changed files under the directory and the tree nodes that have no
     * file there, checks the candidates, and closes the scan monitor before any dialog so it
     * cannot hide them. The review dialog lists the candidates and the missing entries. Only OK
     * imports, and the dialog's deactivation choice decides whether the missing nodes are taken
     * out of the revision.
     */
    private void processRootNodeImportCandidates(ConfigurationNode selectedNode, ConfigInsert configInsert, String selectedDir, boolean showNewFilesOnly, ProgressMonitorPlus progressMonitor) {
        progressMonitor.setNote(Messages.get("ConfigurationManagementGui.SearchingForConfig"));
        ConfigImportInfo importInfo = ConfigFileImportUtils.getModifiedImportCandidates(selectedNode, selectedDir, showNewFilesOnly,
                progressMonitor, dataSource);
        ConfigFileImportCandidate[] candidates = importInfo.getCandidates();
        ConfigurationNode[] notExportedGuiNodes = importInfo.getMissingConfigDataGuiNodes();
        List<Object[]> missingConfigDataFromDatabase = new ArrayList<>();

        try {
            configInsert.checkImportCandidates(candidates, progressMonitor);
            checkLargeFile(configInsert);
            getMissingConfigData(notExportedGuiNodes, missingConfigDataFromDatabase);
        } finally {
            progressMonitor.close();
        }
        ImportReviewDialog importReviewDialog = getImportReviewDialog(candidates, missingConfigDataFromDatabase);
        if (importReviewDialog.getValue() != JOptionPane.OK_OPTION) {
            return;
        }
        insertCandidatesIntoDatabase(candidates, notExportedGuiNodes, importReviewDialog.isDeactivationSelected());
    }

    /**
     * Opens a new monitor for the insert phase; the insert runs on the calling worker thread, and
     * insertIntoConfigTables closes the monitor.
     */
    private void insertCandidatesIntoDatabase(ConfigFileImportCandidate[] candidates, ConfigurationNode[] notExportedGuiNodes, boolean deleteMissingNodes) {
        ProgressMonitorPlus progressMonitor = getProgressMonitor(Messages.get("ConfigurationManagementGui.ImportConfig"));
        insertIntoConfigTables(candidates, progressMonitor, notExportedGuiNodes, deleteMissingNodes);
    }

    /**
     * Only the height is fixed, at the screen height divided by 1.5, e.g. 1080 px gives 720 px;
     * the width stays the dialog's own preferred width.
     */
    private ImportReviewDialog getImportReviewDialog(ConfigFileImportCandidate[] candidates, List<Object[]> missingConfigDataFromDatabase) {
        ImportReviewDialog importReviewDialog = new ImportReviewDialog(this, dateFormat,
                true, candidates, missingConfigDataFromDatabase, true);
        final Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        importReviewDialog.setPreferredSize(new Dimension(importReviewDialog.getPreferredSize().width,
                (int) (size.height / 1.5)));
        importReviewDialog.pack();
        importReviewDialog.setVisible(true);
        return importReviewDialog;
    }

    /**
     * Shows a wait cursor on the glass pane, reloads the store and rebuilds the tree. selectedNode
     * is cleared before populateTree sets tableDirty, so the next timer tick selects the root and
     * hides the table. The cursor is restored in finally even if populating fails.
     */
    public void refreshAfterConfigUpdate() {
        try {
            startWaitCursor(mainTabPane);
            try {
                refresh();
            } catch (Exception e) {
                log.error("Cannot refresh Config DataStore after import: %s", e);
            }

            selectedNode = null;
            populateTree(true);
        } finally {
            stopWaitCursor(mainTabPane);
        }
    }

    /**
     * Inserts each selected candidate and progresses by position, e.g. the third of eight (i = 2)
     * shows 25. A successful insert makes "uncommitted" the key's current version and becomes the
     * node to show. A failing file is logged and the loop goes on. When deletion of missing nodes
     * was chosen, each such node's key is removed from the current revision and the node is
     * cleared. The monitor is closed and the tree rebuilt in finally.
     */
    private void insertIntoConfigTables(final ConfigFileImportCandidate[] candidates, final ProgressMonitorPlus progressMonitor,
                                        ConfigurationNode[] mibGuiNodes, boolean deleteMissingNodes) {
        try {
            log.info("Import.Started: " + Messages.get("ConfigManagerEventType.importStarted"));
            for (int i = 0; i < candidates.length; i++) {
                ConfigFileImportCandidate candidate = candidates[i];
                if (candidate.isSelected()) {
                    progressMonitor.setNote("Importing file: " + candidate.getNode());
                    progressMonitor.setProgress(i * 100 / candidates.length);

                    try {
                        if (configInsert.doInsertCandidate(candidate)) {
                            String type = ConfigFileDetails.getDirectoryName(candidate.getTableName());
                            String name = candidate.getConfigType();
                            CompoundKey key = new CompoundKey(type, name);
                            final String previous = revisionManager.addToCurrentRevision(key, "uncommitted");
                            if (previous != null && log.isDebugEnabled()) {
                                log.debug("Overwriting version " + previous + " with uncommitted");
                            }

                            selectedNode = candidate.getNode();
                            log.info("Import of " + candidate.getImportFile().getName() + " completed successfully.");
                        }
                    } catch (final Exception e) {
                        log.warn("Invalid operation during auto file import for file %s %s",
                                candidate.getImportFile(), e);
                    }
                }

            }

            if (mibGuiNodes != null && deleteMissingNodes) {
                for (ConfigurationNode configNode : mibGuiNodes) {
                    String configType = (String) configNode.getUserObject();
                    String type = ConfigFileDetails.getDirectoryName(configNode.getTableName());
                    CompoundKey key = new CompoundKey(type, configType);
                    String removed = revisionManager.removeFromCurrentRevision(key);
                    if (removed != null && log.isDebugEnabled()) {
                        log.debug("Removing version " + removed + " for " + configType);
                    }
                    configNode.setActiveVersion(null);
                    configNode.setConfigVersionData(null);
                }
            }
        } catch (Exception e) {
            log.error(e);
        } finally {
            progressMonitor.close();

            refreshAfterConfigUpdate();
        }
    }

    /**
     * Builds a modal, non-cancelable monitor on the top window that pops up at once, and shows it
     * before returning. Every caller is responsible for closing it, which the callers here do in
     * finally blocks.
     */
    public static ProgressMonitorPlus getProgressMonitor(final String note) {
        final ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(
                WindowUtils.findTopWindow(),
                note
        );
        progressMonitor.setModal(true);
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
     * Adds one row per missing node that has data for its active version. The row is a clone whose
     * first element is replaced by the node's user object, so the stored version data stays
     * unchanged. A null array or nodes without version data add nothing.
     */
    private static void getMissingConfigData(final ConfigurationNode[] mibGuiNodes,
                                             final List<Object[]> missingConfigDataFromDatabase) {
        if (mibGuiNodes == null) {
            return;
        }
        for (ConfigurationNode node : mibGuiNodes) {
            ConfigVersionData configVersionData = node.getConfigVersionData();
            if (configVersionData != null) {
                Object[] configData = configVersionData.getConfigDataForVersion(node.getActiveVersion());
                if (configData != null) {
                    Object[] clone = configData.clone();
                    clone[0] = node.getUserObject();
                    missingConfigDataFromDatabase.add(clone);
                }
            }
        }
    }


    /**
     * Shows nothing unless the last check found a large file. The message goes in a read-only text
     * area coloured like an option pane, and the single "OK" option is the default.
     */
    private void checkLargeFile(ConfigInsert configInsert) {
        if (!configInsert.isLargeFileEncountered()) {
            return;
        }
        JTextArea area = new JTextArea(
                TextUtils.format(Messages.get("ConfigurationManagementGui.LinkLargeFileInfo"),
                        "http://docs.example/display/DOC/12+Configuration+management+Tool"));
        area.setEditable(false);
        area.setBackground(new JOptionPane().getBackground());
        Object[] array = {area, "OK"};
        JOptionPane.showOptionDialog(this, Messages.get("ConfigurationManagementGui.LargeFile"),
                App.getProduct(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                null, array, array[1]);
    }

    /**
     * Expands files and directories into a flat list of regular files. Directories are walked
     * recursively through visitFile, so directory entries themselves never appear. A LinkedHashSet
     * keeps the first-seen order and drops files listed twice, and visited skips a directory given
     * twice. Paths that are neither file nor directory are dropped. A walk failure becomes a
     * RuntimeException, and an empty input gives an empty array.
     */
    public static File[] getDeepFiles(File[] rootFiles) {
        final Set<File> visited = new HashSet<File>(rootFiles.length);
        final LinkedHashSet<File> res = new LinkedHashSet<File>(rootFiles.length);
        for (File file : rootFiles) {
            if (file.isFile() && !file.isDirectory()) {
                res.add(file);
            } else if (file.isDirectory() && !visited.contains(file)) {
                visited.add(file);
                Path root = file.toPath();
                try {
                    Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
                        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                            res.add(file.toFile());
                            return FileVisitResult.CONTINUE;
                        }
                    });
                } catch (IOException e) {
                    throw new RuntimeException("Could not find deep files " + e.getMessage(), e);
                }
            }
        }
        final File[] deepFiles = res.toArray(Clasz.get(File.class).emptyArray());
        return deepFiles;
    }

    /**
     * The chooser starts in the last import directory, allows several files and folders, and
     * offers only the filter for the node's file type because accept-all is disabled. Types not
     * listed here get no filter. An approved choice is processed on a worker; cancelling does
     * nothing, and any other result is logged as a warning.
     */
    private void importProcess(final ConfigurationNode selectedNode, final ConfigInsert configInsert) {
        final JFileChooser fc = new FastFileChooser(lastImportDir);
        fc.setSelectedFile(lastImportDir);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setMultiSelectionEnabled(true);
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        if (selectedNode.getFileType() == ConfigFileTypeSimpleType.HTML) {
            fc.addChoosableFileFilter(HTML_FILE_FILTER);
        } else if (selectedNode.getFileType() == ConfigFileTypeSimpleType.XML) {
            fc.addChoosableFileFilter(XML_FILE_FILTER);
        } else if (selectedNode.getFileType() == ConfigFileTypeSimpleType.ZIP) {
            fc.addChoosableFileFilter(ZIP_FILE_FILTER);
        } else if (selectedNode.getFileType() == ConfigFileTypeSimpleType.IMAGES) {
            fc.addChoosableFileFilter(IMAGE_FILE_FILTER);
        } else if (selectedNode.getFileType() == ConfigFileTypeSimpleType.MAPS) {
            fc.addChoosableFileFilter(MAP_FILE_FILTER);
        } else if (selectedNode.getFileType() == ConfigFileTypeSimpleType.TXT ||
                selectedNode.getFileType() == ConfigFileTypeSimpleType.NONE) {
            fc.addChoosableFileFilter(ALL_FILE_FILTER);
        }

        int returnVal = fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            ProgressMonitorPlus progressMonitor = getProgressMonitor(Messages.get("ConfigurationManagementGui.CheckConfig"));
            new Thread(() -> processSubNodeImportCandidates(selectedNode, configInsert, fc, progressMonitor), "_checkImportCandidates").start();

        } else if (returnVal != JFileChooser.CANCEL_OPTION) {
            log.warn("Inappropriate file selected for import.");
        }
    }

    /**
     * Same flow as the root import but without missing-node detection, so the review gets null and
     * deactivation has no nodes to act on.
     */
    private void processSubNodeImportCandidates(ConfigurationNode selectedNode, ConfigInsert configInsert, JFileChooser fc, ProgressMonitorPlus progressMonitor) {
        progressMonitor.setNote(Messages.get("ConfigurationManagementGui.SearchingForConfig"));
        ConfigFileImportCandidate[] candidates = getConfigFileImportCandidatesFromSubNode(selectedNode, fc);
        try {
            configInsert.checkImportCandidates(candidates, progressMonitor);
            checkLargeFile(configInsert);
        } finally {
            progressMonitor.close();
        }
        ImportReviewDialog importReviewDialog = getImportReviewDialog(candidates, null);
        if (importReviewDialog.getValue() != JOptionPane.OK_OPTION) {
            return;
        }
        insertCandidatesIntoDatabase(candidates, null, importReviewDialog.isDeactivationSelected());
    }

    /**
     * Remembers the folder for the next import and expands folders into files. Each file's config
     * name is matched against the active nodes under the title node, first as is and then without
     * its extension, e.g. "Foo.xml" falls back to "Foo". A name that matches no active node and no
     * stored name exactly, but matches one ignoring case, is flagged as a case duplicate. The diff
     * runs against the active version, or "" when none exists. A file whose name cannot be mapped
     * is logged and left out.
     */
    private ConfigFileImportCandidate[] getConfigFileImportCandidatesFromSubNode(ConfigurationNode selectedNode, JFileChooser fc) {
        ConfigFileImportCandidate[] candidates;
        lastImportDir = fc.getCurrentDirectory();
        final File[] candidateFiles = getDeepFiles(fc.getSelectedFiles());
        List<ConfigFileImportCandidate> inconsistentCandiates = new ArrayList<ConfigFileImportCandidate>(
                candidateFiles.length);
        ConfigurationNode parentNode = selectedNode.findTitleNode();
        Map<String, ConfigurationNode> activeConfigNodeMap = parentNode.getActiveConfigurationSubNodes();
        List<String> configFileNames = getConfigNamesForNode(selectedNode);
        final String[] lowerCaseConfigFileNames = Clasz.strings.newArrayFromMapped(configFileNames,
                value -> value.toLowerCase());
        ConfigFileImportCandidate candidate;

        for (File file : candidateFiles) {
            try {
                String importNodeName = ConfigManFileOperations.getConfigType(file, selectedNode);
                candidate = new ConfigFileImportCandidate(file, selectedNode, dataSource);
                ConfigurationNode activeConfigNode = activeConfigNodeMap.get(importNodeName);
                if (activeConfigNode == null) {
                    String name = FileUtils.getNameWithoutExt(importNodeName);
                    ConfigurationNode nodeWithoutExt = activeConfigNodeMap.get(name);
                    if (nodeWithoutExt != null) {
                        importNodeName = name;
                        activeConfigNode = nodeWithoutExt;
                    }
                }

                // Example: importing "foo" when the database holds only "Foo" sets the status, so
                // the user must tick the file explicitly in the review.
                if (activeConfigNode == null && !configFileNames.contains(importNodeName) &&
                        StringArrayUtils.contains(lowerCaseConfigFileNames, importNodeName.toLowerCase())) {
                    candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_CASE_INSENSITIVE_DUPLICATE,
                            "Other config file found that only differs by case. If this is undesirable please make " +
                                    "sure the newly imported file has the same case in the file name. If this is " +
                                    "on purpose please select the checkbox for import.");
                }

                String version = activeConfigNode == null ? "" : activeConfigNode.getActiveVersion();

                candidate.setConfigType(importNodeName);
                candidate.doDiff(version);
                inconsistentCandiates.add(candidate);
            } catch (Exception e) {
                log.error("%s. Cannot retrieve config type from filename %s, %s",
                        ConfigFileImportCandidateStatus.STATUS_INCONSISTENT_FILENAME, file, e);
            }
        }
        candidates = inconsistentCandiates
                .toArray(ConfigFileImportCandidate.clasz.emptyArray());
        return candidates;
    }

    /**
     * On a database failure the list is empty, so no case-duplicate warnings can be raised for
     * that import.
     */
    private List<String> getConfigNamesForNode(ConfigurationNode parentNode) {
        List<String> configFileNames;
        try {
            configFileNames =
                    dataAccess.getSystemConfigNames(parentNode.getTableName(),
                            parentNode.getColumnName());
        } catch (Exception e) {
            log.error("Failed to get other config file names from database");
            configFileNames = new ArrayList<>();
        }
        return configFileNames;
    }

    /**
     * The timer is stopped while the fields are updated and then restarted, so slow repaints
     * cannot pile up queued ticks. The icon is recomputed each second from unacknLogLevel.
     */
    private void currentTimeTimer_actionPerformed(final ActionEvent ev) {
        currentTimeTimer.stop();
        this.statusBar.setText(dateFormat.format(System.currentTimeMillis()),
                String.valueOf(2));
        this.statusBar.setIcon(getAcknowledgementIcon(unacknLogLevel, showIconForUnacknowledgedWarnings), "5");
        this.statusBar.setToolTip(mcName, "3");

        currentTimeTimer.start();
    }

    private void exitMenuItem_actionPerformed(final ActionEvent e) {
        this.exit();
    }

    /**
     * Menu items and toolbar buttons share one implementation; the four delegates below only
     * forward the event.
     */
    private void exportMenuItem_actionPerformed(final ActionEvent e) {
        this.exportButton_actionPerformed(e);
    }

    private void importMenuItem_actionPerformed(final ActionEvent e) {
        this.importButton_actionPerformed(e);
    }

    private void setActiveMenuItem_actionPerformed(final ActionEvent e) {
        this.setActiveButton_actionPerformed(e);
    }

    private void setInactiveMenuItem_actionPerformed(final ActionEvent e) {
        this.setInactiveButton_actionPerformed(e);
    }

    /**
     * Rebuilds the tree grouped or ungrouped according to the toggle button, using the current
     * revision map, inside lockGui_ForThread; the setDone call ends the progress display. The
     * status text for field "4" follows the new state.
     */
    private void toggleButtons_actionPerformed(final ActionEvent e) {
        this.lockGui_ForThread(() -> {
            this.statusBar.setBackground(this.getSystemStatusColor(), String.valueOf(3));
            log.info(Messages.get("ConfigManagerEventType.groupByStart"));
            ConfigThreadTask.setMessage("Started Group By");
            this.populateTree.populateManyToManyTreeNodes(this.treePanel, this.groupByTypeButton.isSelected(),
                    revisionManager.getCurrentRevisionConfigFilesVersionMap(), false);
            if (this.groupByTypeButton.isSelected()) {
                this.statusBar.setText("Group By Type On", String.valueOf(4));
            } else {
                this.statusBar.setText("Group By Type Off", String.valueOf(4));
            }
            ConfigThreadTask.setMessage("Finished Group By");
            log.info(Messages.get("ConfigManagerEventType.groupByFinished"));
            ConfigThreadTask.setDone(true);
            this.statusBar.setBackground(this.getSystemStatusColor(), String.valueOf(3));
        }, MnemonicUtils.removeMnemonic(Messages.get("ConfigurationManagementGui.GroupBy")));
    }

    /**
     * Keeps the node's selected row in step with the table; the value is a view index, or -1 when
     * the selection is cleared.
     */
    private void selectTable(final int row) {
        final TreePath selectionPath = treePanel.getSelectionPath();
        if (selectionPath != null) {
            ((ConfigurationNode) selectionPath.getLastPathComponent()).setSelectedRow(row);
        }
    }

    /**
     * Works only for a leaf with a selected row. It compares the row's version with the revision
     * manager's active version for the directory and name key. An equal value is a no-op.
     * Otherwise the version is made current in the revision, which is held until commit, and the
     * node and table are updated to show it.
     */
    private void setActiveButton_actionPerformed(final ActionEvent event) {
        int row = this.configTable.getSelectedRow();
        if (treePanel.getSelectionPath() != null && row > -1 &&
                ((ConfigurationNode) treePanel.getSelectionPath()
                        .getLastPathComponent()).getChildCount() == 0) {
            final ConfigurationNode selectedNode = (ConfigurationNode) treePanel.getSelectionPath()
                    .getLastPathComponent();
            final String selectedVersion = (String) this.configTable.getValueAt(row, 0);

            String type = ConfigFileDetails.getDirectoryName(selectedNode.getTableName());
            String name = selectedNode.toString();
            CompoundKey configKey = new CompoundKey(type, name);

            final String activeVersion = revisionManager.getCurrentActiveVersion(configKey);
            if (TextUtils.equals(activeVersion, selectedVersion)) {
                log.info("Selected config file already active, no action taken");
                return;
            }

            final String old = revisionManager.addToCurrentRevision(configKey, selectedVersion);
            log.info("Overwriting default version " + old + " with " + name + ":" + selectedVersion);

            try {
                selectedNode.setActiveVersion(selectedVersion);
                this.tableModel.populateAndDisplayTable(selectedNode, this.configTable);
                log.info("Version " + selectedVersion + " of configuration " + selectedNode
                        + " set as active version.");

            } catch (Exception e) {
                log.error("Failure setting active version %s of configuration %s %s",
                        selectedVersion, selectedNode, e);
            }
        }
    }

    /**
     * Works only when the selected row is the active version. An "uncommitted" version restores
     * the previous active version when there is one, or otherwise drops the key. Any other version
     * simply drops the key. The node then has no active version and the table is redrawn.
     */
    private void setInactiveButton_actionPerformed(final ActionEvent event) {
        int row = this.configTable.getSelectedRow();
        if (treePanel.getSelectionPath() != null && row > -1 &&
                ((ConfigurationNode) treePanel.getSelectionPath()
                .getLastPathComponent()).getChildCount() == 0) {
            final ConfigurationNode selectedNode = (ConfigurationNode) treePanel.getSelectionPath()
                    .getLastPathComponent();

            final String table = selectedNode.getTableName();
            final String selectedVersion = (String) this.configTable.getValueAt(row, 0);

            String type = ConfigFileDetails.getDirectoryName(table);
            String name = selectedNode.toString();
            CompoundKey key = new CompoundKey(type, name);
            final String activeVersion = revisionManager.getCurrentActiveVersion(key);

            if (!TextUtils.equals(activeVersion, selectedVersion)) {
                log.info("Selected config file already inactive, no action taken");
                return;
            }

            if (TextUtils.equals("uncommitted", selectedVersion)) {
                String oldVersion = revisionManager.getPreviousActiveVersion(key);
                if (oldVersion != null) {
                    // the previous active version becomes active again
                    revisionManager.replaceCurrentActiveVersion(key, oldVersion);
                } else {
                    revisionManager.removeFromCurrentRevision(key);
                }
            } else {
                String removedVersion = revisionManager.removeFromCurrentRevision(key);
                if (log.isDebugEnabled()) {
                    log.debug("Setting version " + removedVersion + " inactive of " + name + ":" + selectedVersion);
                }
            }

            try {
                selectedNode.setActiveVersion(null);
                this.tableModel.populateAndDisplayTable(selectedNode, this.configTable);
                log.info("Configuration " + selectedNode + " set as inactive.");
            } catch (Exception e) {
                log.error("Failure unsetting active version of configuration %s %s",
                        selectedNode, e);
            }
        }
    }

    /**
     * Hands the runnable and description to ConfigProgressMonitor, which runs it while the GUI
     * shows progress; each runnable in this class signals completion with
     * ConfigThreadTask.setDone(true).
     */
    public void lockGui_ForThread(final Runnable runnable, final String description) {
        new ConfigProgressMonitor(this, description, "", runnable);
    }

    /**
     * A cancelled prompt (null) aborts. Comments over 256 characters are refused, e.g. a
     * 300-character comment shows a message and nothing is committed. Empty comments are allowed
     * and become "None" later in handleConfigRevision.
     */
    private void saveActionPerformed(ActionEvent event) {
        String revisionComment = JOptionPane.showInputDialog(this,
                Messages.get("ConfigurationManagementGui.revisionCreationWarning") + "\n\n"
                        + Messages.get("ConfigurationManagementGui.revisionCommentQuestion") + "\n"
                        + Messages.get("ConfigurationManagementGui.revisionComment"),
                Messages.get("ConfigurationManagementGui.revisionCommentTitle"),
                JOptionPane.WARNING_MESSAGE);
        if (revisionComment == null) {
            return;
        }
        if (revisionComment.length() > 256) {
            JOptionPane.showMessageDialog(this,
                    "Revision comment has length " + revisionComment.length() + ", " +
                            "which is more than 256 characters, please make it shorter");
            return;
        }
        // Deleted files that were never committed are handled first, on the commit thread before
        // the commit itself.
        final ProgressMonitorPlus progressMonitor = getProgressMonitor(
                "Committing all uncommitted config"
        );
        // The removal and the commit share one thread, so the removal is finished before the
        // commit reads the counts.
        new Thread(() -> {
            if (this.revisionManager.getDeletedUncommittedCount() > 0) {
                this.revisionManager.removeDeletedUncommittedConfigFiles();
            }
            commitConfig(revisionComment, progressMonitor);
        }, "_commitAllUncommittedConfig").start();
    }

    /**
     * Aborts when no new version number is issued or when committing uncommitted files fails. With
     * no changed files it reports how many deletions were handled, as the size before minus after
     * (e.g. 5 - 2 = 3), refreshes only if that is positive, and creates no revision. Otherwise it
     * creates the revision, promotes the current revision to previous on success, and always
     * repairs sync levels. The finally block logs the save line, with a version that may be null,
     * and closes the monitor.
     */
    private void commitConfig(String revisionComment, ProgressMonitorPlus progressMonitor) {
        String version = null;
        try {
            version = this.revisionManager.getNewConfigVersion(mcId);
            if (version == null) {
                return;
            }

            int deletedCount = revisionManager.getDeletedConfigFilesSize();
            if (!this.revisionManager.commitAllUncommitted(version)) {
                return;
            }

            String message = Messages.get(
                    "ConfigManagerEventType.lookingForConfigChanges");
            log.info(message);
            int changesCount = this.revisionManager.getChangedRevisionFilesCount();

            if (changesCount == 0) {
                log.info(Messages.get("ConfigManagerEventType.noConfigurationChangeDetected"));
                deletedCount -= revisionManager.getDeletedConfigFilesSize();
                if (deletedCount > 0) {
                    message = MessageFormat.format(
                            Messages.get("ConfigManagerEventType.deletedInactiveConfig"),
                            deletedCount);
                    log.info(message);
                    refreshAfterConfigUpdate();
                }
                return;
            }
            log.info(Messages.get("ConfigManagerEventType.configurationChangeDetected"));

            if (handleConfigRevision(revisionComment, version, changesCount, progressMonitor)) {
                this.revisionManager.replacePreviousRevisionWithCurrent();
            }
            this.revisionManager.repairSynchLevels();

        } finally {
            if (log.isDebugEnabled()) {
                log.debug("Closing progress monitor");
            }
            log.info("CM.SaveAll: User " + SystemUtils.getUserDisplayName()
                    + " created a new revision with id " + version + " with comment: " + revisionComment);
            progressMonitor.close();
            if (log.isDebugEnabled()) {
                log.debug("Progress monitor closed");
            }
        }
    }

    /**
     * Removes the deleted uncommitted files on a worker thread behind its own monitor, which is
     * closed in finally even if the removal throws.
     */
    private void removeDeletedUncommittedFiles() {
        final ProgressMonitorPlus progressMonitor = getProgressMonitor(
                "Removing all deleted uncommitted config"
        );
        new Thread(() -> {
            try {
                this.revisionManager.removeDeletedUncommittedConfigFiles();
            } finally {
                if (log.isDebugEnabled()) {
                    log.debug("Closing progress monitor");
                }
                progressMonitor.close();
                if (log.isDebugEnabled()) {
                    log.debug("Progress monitor closed");
                }
            }
        }, "_removeAllDeletedUncommittedConfig").start();
    }

    /**
     * Menus appear in order file, management, help; the management menu is a field because
     * processTabChange enables and disables it.
     */
    private void setupMenu() {
        JMenuBar menu = new JMenuBar();
        JMenuPlus fileMenu = initFileMenu();
        menu.add(fileMenu);
        initManagementMenu();
        menu.add(managementMenu);
        JMenuPlus helpMenu = initHelpMenu();
        menu.add(helpMenu);
        this.setJMenuBar(menu);
    }

    /**
     * Commit is disabled for read-only users; Exit always goes through exit() so the
     * unsaved-change warning applies.
     */
    private JMenuPlus initFileMenu() {
        JMenuPlus fileMenu = new JMenuPlus("file", this, getClass(), "icons");
        MnemonicUtils.setTextAndMnemonic(fileMenu, Messages.get("ConfigurationManagementGui.File"));
        JMenuItem commitItem =
                fileMenu.add(Messages.get("ConfigurationManagementGui.Commit"), this::saveActionPerformed);
        if (!allPermissions) {
            commitItem.setEnabled(false);
        }
        fileMenu.addSeparator();
        fileMenu.add(Messages.get("ConfigurationManagementGui.Exit"), this::exitMenuItem_actionPerformed);
        return fileMenu;
    }

    /**
     * Export and Export All stay enabled for read-only users; import, delete, delete inactive,
     * active and inactive are disabled for them.
     */
    private void initManagementMenu() {
        MnemonicUtils.setTextAndMnemonic(this.managementMenu, Messages
                .get("ConfigurationManagementGui.Management"));
        this.managementMenu.add(Messages
                .get("ConfigurationManagementGui.Export"), this::exportMenuItem_actionPerformed);
        this.managementMenu.add(Messages.get("ConfigurationManagementGui.ExportAll"), this::exportAllMenuItem_actionPerformed);
        JMenuItem importMenuItem = this.managementMenu.add(Messages
                .get("ConfigurationManagementGui.Import"), this::importMenuItem_actionPerformed);
        if (!allPermissions) {
            importMenuItem.setEnabled(false);
        }
        MnemonicUtils.setTextAndMnemonic(this.deleteMenuItem, Messages
                .get("ConfigurationManagementGui.Delete"));
        this.deleteMenuItem.addActionListener(this::deleteMenuItem_actionPerformed);
        if (!allPermissions) {
            this.deleteMenuItem.setEnabled(false);
        }
        this.managementMenu.add(this.deleteMenuItem);

        MnemonicUtils.setTextAndMnemonic(deleteInactiveMenuItem, Messages
                .get("ConfigurationManagementGui.DeleteInactive"));
        deleteInactiveMenuItem.addActionListener(event -> deleteSelectedInactiveNode());
        if (!allPermissions) {
            deleteInactiveMenuItem.setEnabled(false);
        }
        this.managementMenu.add(deleteInactiveMenuItem);

        this.managementMenu.addSeparator();
        JMenuItem activeMenuItem = this.managementMenu.add(Messages
                .get("ConfigurationManagementGui.Active"), this::setActiveMenuItem_actionPerformed);
        if (!allPermissions) {
            activeMenuItem.setEnabled(false);
        }
        JMenuItem inactiveMenuItem = this.managementMenu.add(Messages
                .get("ConfigurationManagementGui.Inactive"), this::setInactiveMenuItem_actionPerformed);
        if (!allPermissions) {
            inactiveMenuItem.setEnabled(false);
        }
    }

    /**
     * Holds only the About entry.
     */
    private JMenuPlus initHelpMenu() {
        JMenuPlus helpMenu = new JMenuPlus("help", this, getClass(), "icons");
        MnemonicUtils.setTextAndMnemonic(helpMenu, Messages.get("Global.Help"));
        helpMenu.add(Messages.get("Global.About"), this::aboutMenuItem_actionPerformed);
        return helpMenu;
    }

    /**
     * Every button is fixed at 90 x 27 px so the toolbar keeps its layout when labels are
     * translated. Order: import, commit | active, inactive, delete | export, group by. Export and
     * group by stay enabled for read-only users.
     */
    private void setupManagementToolbar(final JToolBar toolbar) {
        final JButton exportButton = new JButton();
        exportButton.setMaximumSize(new Dimension(90, 27));
        exportButton.setMinimumSize(new Dimension(90, 27));
        exportButton.setPreferredSize(new Dimension(90, 27));
        MnemonicUtils.setTextAndMnemonic(exportButton, Messages
                .get("ConfigurationManagementGui.Export"));
        exportButton.setToolTipText(Messages
                .get("ConfigurationManagementGui.ExportToolTip"));
        exportButton.addActionListener(this::exportButton_actionPerformed);
        final JButton importButton = new JButton();
        importButton.setMaximumSize(new Dimension(90, 27));
        importButton.setMinimumSize(new Dimension(90, 27));
        importButton.setPreferredSize(new Dimension(90, 27));
        MnemonicUtils.setTextAndMnemonic(importButton, Messages
                .get("ConfigurationManagementGui.Import"));
        importButton.setToolTipText(Messages
                .get("ConfigurationManagementGui.ImportToolTip"));
        importButton.addActionListener(this::importButton_actionPerformed);
        if (!allPermissions) {
            importButton.setEnabled(false);
        }
        deleteButton.setMaximumSize(new Dimension(90, 27));
        deleteButton.setMinimumSize(new Dimension(90, 27));
        deleteButton.setPreferredSize(new Dimension(90, 27));
        MnemonicUtils.setTextAndMnemonic(deleteButton, Messages
                .get("ConfigurationManagementGui.Delete"));
        deleteButton.setToolTipText(Messages
                .get("ConfigurationManagementGui.DeleteToolTip"));
        deleteButton.addActionListener(this::deleteButton_actionPerformed);
        if (!allPermissions) {
            deleteButton.setEnabled(false);
        }
        final JButton activeButton = new JButton();
        activeButton.setMaximumSize(new Dimension(90, 27));
        activeButton.setMinimumSize(new Dimension(90, 27));
        activeButton.setPreferredSize(new Dimension(90, 27));
        MnemonicUtils.setTextAndMnemonic(activeButton, Messages
                .get("ConfigurationManagementGui.Active"));
        activeButton.setToolTipText(Messages
                .get("ConfigurationManagementGui.ActiveToolTip"));
        activeButton.addActionListener(this::setActiveButton_actionPerformed);
        if (!allPermissions) {
            activeButton.setEnabled(false);
        }
        final JButton inactiveButton = new JButton();
        inactiveButton.setMaximumSize(new Dimension(90, 27));
        inactiveButton.setMinimumSize(new Dimension(90, 27));
        inactiveButton.setPreferredSize(new Dimension(90, 27));
        MnemonicUtils.setTextAndMnemonic(inactiveButton, Messages
                .get("ConfigurationManagementGui.Inactive"));
        inactiveButton.setToolTipText(Messages
                .get("ConfigurationManagementGui.InactiveToolTip"));
        inactiveButton.addActionListener(this::setInactiveButton_actionPerformed);
        if (!allPermissions) {
            inactiveButton.setEnabled(false);
        }
        saveButton.setMaximumSize(new Dimension(90, 27));
        saveButton.setMinimumSize(new Dimension(90, 27));
        saveButton.setPreferredSize(new Dimension(90, 27));
        MnemonicUtils.setTextAndMnemonic(saveButton, Messages
                .get("ConfigurationManagementGui.Commit"));
        saveButton.setToolTipText(Messages
                .get("ConfigurationManagementGui.CommitToolTip"));
        saveButton.addActionListener(this::saveActionPerformed);
        if (!allPermissions) {
            saveButton.setEnabled(false);
        }
        this.groupByTypeButton.setMaximumSize(new Dimension(90, 27));
        this.groupByTypeButton.setMinimumSize(new Dimension(90, 27));
        this.groupByTypeButton.setPreferredSize(new Dimension(90, 27));
        MnemonicUtils.setTextAndMnemonic(this.groupByTypeButton, Messages
                .get("ConfigurationManagementGui.GroupBy"));
        this.groupByTypeButton.setToolTipText(Messages
                .get("ConfigurationManagementGui.GroupByToolTip"));
        this.groupByTypeButton.addActionListener(this::toggleButtons_actionPerformed);
        toolbar.setFloatable(false);
        toolbar.add(importButton);
        toolbar.add(saveButton);
        final Dimension separatorDimension = new Dimension(1, 27);
        toolbar.addSeparator(separatorDimension);
        toolbar.add(activeButton);
        toolbar.add(inactiveButton);
        toolbar.add(deleteButton);
        toolbar.addSeparator(separatorDimension);
        toolbar.add(exportButton);
        toolbar.add(groupByTypeButton);
    }


    /**
     * Shows a wait cursor by making the glass pane visible with that cursor. The component must
     * sit inside a displayed top-level RootPaneContainer, since a null ancestor or another
     * container type throws.
     */
    private static void startWaitCursor(final JComponent c) {
        final RootPaneContainer rp = (RootPaneContainer) c.getTopLevelAncestor();
        rp.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        rp.getGlassPane().setVisible(true);
    }

    /**
     * Undoes startWaitCursor on the same glass pane; it has the same top-level requirement.
     */
    private static void stopWaitCursor(final JComponent c) {
        final RootPaneContainer rp = (RootPaneContainer) c.getTopLevelAncestor();
        rp.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        rp.getGlassPane().setVisible(false);
    }

    /**
     * Stops if the user declined to lose pending changes. Otherwise the window is disabled and a
     * separate thread clears the registered shutdown listener, runs it once directly to close the
     * session, and ends the JVM, so the event dispatch thread is not blocked by the session close.
     */
    public void exit() {
        boolean warned = checkForConfigChanges();
        if (warned) {
            return;
        }

        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.setEnabled(false);
        Runnable runnable = () -> {
            FewsInstance.setShutdownListener(null);
            shutdownListener.performed(null);
            System.exit(0);
        };
        new Thread(runnable, "_" + nl.ixvodex.fews.gui.Messages.get("FewsExplorer.31")).start();

    }

    /**
     * Counts changed files plus files marked for deletion, e.g. 3 + 2 = 5 in the message. With
     * none it returns false without asking. Any answer other than Yes, including closing the
     * dialog, returns true, which means the user chose to stay.
     */
    public boolean checkForConfigChanges() {
        int addedTotal = this.revisionManager.getChangedRevisionFilesCount();
        int removedTotal = this.revisionManager.getDeletedConfigFilesSize();
        int changedTotal = addedTotal + removedTotal;
        if (changedTotal == 0) {
            return false;
        }
        int answer = JOptionPane.showOptionDialog(this, changedTotal +
                " config changes detected that will be lost when exiting. Are you sure you want to close FEWS without saving all?",
                App.getProduct(),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null, null, null);

        return answer != JOptionPane.YES_OPTION;
    }

    /**
     * Synchronized so overlapping shutdown calls don't close the session twice at the same time;
     * while the source reconnects, the close is skipped.
     */
    private final Listener<FewsInstance> shutdownListener = new Listener<FewsInstance>() {
        public synchronized void performed(final FewsInstance fewsInstance) {
            if (dataSource.isReconnecting()) {
                return;
            }
            closeSessionInDatabase();
        }
    };

    /**
     * The close gets at most 5 seconds, so a hung database cannot hold up exit. A null session
     * does nothing, and any failure or timeout is only logged.
     */
    private void closeSessionInDatabase() {
        try {
            ThreadUtils.runWithinTime("Close session", Timeout.start(5000L),
                    () -> {
                        if (session != null) {
                            fewsSessionsTable.closeSession(session.getId());
                        }
                        return null;
                    });
        } catch (Exception e) {
            log.warn("Unable to close session in database\n%s", e);
        }
    }

    /**
     * Rebuilds the tree from the current revision map with the group-by state, and marks the table
     * dirty so the next tick redraws it.
     */
    public void populateTree(boolean collapseNontitleNodes) {
        this.populateTree.populateTree(this.treePanel, this.groupByTypeButton.isSelected(),
                revisionManager.getCurrentRevisionConfigFilesVersionMap(), collapseNontitleNodes);
        tableDirty = true;
    }

    /**
     * A stand-alone client records its session in the local store; no update thread is started for
     * it.
     */
    private void createLocalSession() throws DataStoreException {
        session = dataStore.getRuns().getSystemActivityDescriptors().addSASession();
    }

    /**
     * If another config manager user is active, it returns without creating a session, so session
     * stays null and the update thread is not started. Otherwise the table helper is created, a
     * session row is inserted, and the keep-alive thread begins.
     */
    private void createDDASessionInDatabase() throws Exception {
        ConfigDataAccess.getMcVersion(dataSource);
        if (FewsSessionsTableOC.checkForOtherActiveCMUser(dataSource, this)) {
            return;
        }
        fewsSessionsTable = new FewsSessionsTableOC(dataSource);
        createNewSessionInDatabase();
        updateSessionThread.start();
    }

    /**
     * The session is given an expiry one year ahead of the database server's clock, and its id
     * becomes the root task run id. It is stored together with version and system info. dateFormat
     * is duplicated because the shared one is restricted to the event dispatch thread. On failure
     * session becomes NONE, and statusDirty is set only on success.
     */
    private void createNewSessionInDatabase() {
        try {
            Runs runs = dataStore.getRuns();
            long expiredTime = dataSource.getCurrentServerTime() + TimeUnit.YEAR.getMaximumMillis();
            session = runs.getSystemActivityDescriptors().addOCSession(expiredTime);
            FewsInstance.setRootDecoratedTaskRunId(session.getId());
            String systemInfo =
                    "ConfigManager - " + AboutUtils.getVersionInfo(dataStore) + "\n" +
                            AboutUtils.getSystemInfo(dataStore, 0L, dateFormat.duplicate(), applicationStartTime);
            fewsSessionsTable.insertIntoFewsSessions(session.getId(), systemInfo, 4, "Config Manager", expiredTime);
            statusDirty = true;
        } catch (final Exception e) {
            log.error("Unable to create new session in database %s", e);
            session = SystemActivityDescriptor.NONE;
        }
    }

    /**
     * Returns at once if the first session could not be created. Otherwise, every 60 seconds it
     * updates the session row; when the update reports false, a new session is created. Failures
     * are logged and the loop goes on until the thread is interrupted. Every update attempt that
     * does not throw sets statusDirty so the status field is redrawn.
     */
    private void updateSessionRunnable() {
        if (session == SystemActivityDescriptor.NONE) {
            return;
        }

        while (!Thread.currentThread().isInterrupted()) {
            ThreadUtils.sleep(60000L);
            boolean sessionUpdated;
            try {
                sessionUpdated = fewsSessionsTable.updateSession(session.getId());
                statusDirty = true;
            } catch (Exception e) {
                log.warn("Unable to update session in database %s", e);
                continue;
            }

            try {
                if (!sessionUpdated) {
                    createNewSessionInDatabase();
                }
            } catch (final Exception e) {
                statusDirty = true;
                log.warn("Unable to create new session in database %s", e);
            }
        }
    }

    /**
     * Flushes the store, clears the shape cache and runs garbage collection before collecting
     * version and system info, and then shows the About dialog on the main window.
     */
    private void aboutMenuItem_actionPerformed(final ActionEvent e) {
        try {
            dataStore.flush();
        } catch (final DataStoreException ex) {
            log.error(ex);
        }

        CachedShapesResourceFactory cachedShapesFactory = FewsInstance.getCachedShapesResourceFactory();
        if (cachedShapesFactory != null) {
            cachedShapesFactory.clearSoftMemoryCache();
        }
        System.gc();

        String versionInfo = AboutUtils.getVersionInfo(dataStore);
        String systemInfo = AboutUtils.getSystemInfo(dataStore, 0L, dateFormat, applicationStartTime);

        new AboutDialog(App.getMainWindow(),
                MnemonicUtils.removeMnemonic(nl.ixvodex.fews.gui.Messages.get("Global.About")) + " " +
                        nl.ixvodex.fews.gui.Messages.get("Global.ProductName"),
                versionInfo,
                systemInfo);
    }

    /**
     * Flushes the appender so recent entries are in its table, then takes the highest
     * unacknowledged level in the look-back window. A SQL failure is logged only at debug level
     * and leaves the level null, which shows the default icon.
     */
    private void searchUnacknLogLevelID() {
        Level logLevel = null;
        try {
            final LogEntriesTableLogAppender appender =
                    LogUtils.getAppender(LogEntriesTableLogAppender.class);
            assert appender != null;
            appender.flush();
            // look back 48 hours for unacknowledged log messages
            logLevel = appender.getLogTable().getLastUnacknLogLevel(
                    172800000L, System.currentTimeMillis());
        } catch (final SQLException e) {
            if (log.isDebugEnabled()) {
                log.debug("SQL error during unack log message search %s", e);
            }
        }
        unacknLogLevel = logLevel;
    }

    /**
     * Stays "unknown" unless initData read it for an OC client.
     */
    public String getMcId() {
        return mcId;
    }

    /**
     * Must be called off the event dispatch thread, which the assertion checks when assertions are
     * enabled. It creates the revision with the given number and change count, replacing an empty
     * comment with "None". It returns true on success and false after a logged failure. Either way
     * the revision panel is reset, and the finally block closes the monitor and rebuilds the tree.
     */
    public boolean handleConfigRevision(String revisionComment, String version, int changesCount,
                                        ProgressMonitorPlus progressMonitor) {
        assert !ThreadUtils.isEventDispatchThread();
        try {
            if (revisionComment.isEmpty()) {
                revisionComment = "None";
            }
            log.info(Messages.get("ConfigManagerEventType.createRevisionStarted"));

            this.revisionManager.createRevision(null, version, revisionComment, changesCount);
            resetRevisionData();

            String message = Messages.get("ConfigManagerEventType.createRevisionFinished");
            progressMonitor.setNote(message);
            log.info(message);
            return true;
        } catch (Exception e) {
            log.error("Could not create new config revision due to %s", e);
            resetRevisionData();
        } finally {
            progressMonitor.close();
            refreshAfterConfigUpdate();
        }
        return false;
    }

    /**
     * Lets other panels, such as RevisionManagerPanel, which receives this frame, follow the same
     * read-only rule.
     */
    public boolean hasAllPermissions() {
        return allPermissions;
    }
}
