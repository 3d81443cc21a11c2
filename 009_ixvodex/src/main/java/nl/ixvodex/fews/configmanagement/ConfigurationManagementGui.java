/*
 * Runs the Swing main window of a configuration manager that keeps configuration files as
 * versioned rows in a database. The left tree holds configuration nodes and the right table lists
 * the versions of the selected node. Import, set active, set inactive and delete only change a
 * DatabaseRevisionManager in memory; the commit action later turns those changes into a new
 * revision. Long tasks run on worker threads from ThreadUtils behind a modal ProgressMonitorPlus,
 * and report back by setting selectedNode, tableDirty and statusDirty, which refreshTimer applies
 * every 100 ms. The constructor must run in this order: refresh the config store, open a session
 * and build the data models and revision manager in initData, build the GUI on the event dispatch
 * thread, then start refreshTimer.
 */
package nl.ixvodex.fews.configmanagement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import java.util.Objects;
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
import nl.ixvodex.fews.common.configupload.ConfigDataAccess;
import nl.ixvodex.fews.common.configupload.ConfigFileDetails;
import nl.ixvodex.fews.common.configupload.ConfigFileImportCandidateStatus;
import nl.ixvodex.fews.common.configupload.ConfigManFileOperationsNoGUI;
import nl.ixvodex.fews.common.configupload.ConfigRevisionFromZipLoader;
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
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.swing.ActionListenerDecorator;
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
import org.jetbrains.annotations.NotNull;

/**
 * Several fields are written on worker threads and read on the event dispatch thread; of these,
 * only unacknLogLevel, session and exporting are declared volatile.
 */
public final class ConfigurationManagementGui extends JDisposableFrame {

    private static final Logger log = LogManager.getLogger();
    /**
     * Only read in initGui, where isRevisionFullResetEnabled is passed on to the
     * RevisionManagerPanel of the second tab.
     */
    private final ConfigManagerCommandLineOptions commandLineOptions;
    /**
     * Bound to the content pane and registered as a debug menu in initDebugPopUpMenu; its items
     * toggle debug logging, open the region folder, load or save a config zip and set the SQL
     * logging threshold.
     */
    private final JPopupMenuPlus debugPopupMenu = new JPopupMenuPlus();
    private final JTabbedPane mainTabPane = new JTabbedPane();
    private final JSplitPane splitPane = new JSplitPane();
    private final JSplitPane rightSplitPane = new JSplitPane();
    /**
     * Enabled only while the first tab is selected; processTabChange switches it off for the
     * revision tab.
     */
    private final JMenuPlus managementMenu = new JMenuPlus("management", this, ConfigurationManagementGui.class, "icons");
    /**
     * Not final because initManagementMenu replaces it with the item returned by
     * managementMenu.add, and that replacement is the one setPreventDeletion hides.
     */
    private JMenuItem deleteMenuItem = new JMenuItem();
    private final JMenuItem deleteInactiveMenuItem = new JMenuItem();
    /**
     * Right-click menu of the version table, filled in initTreeAndTableGui; popupMenu below is the
     * tree's menu, filled in initGui.
     */
    private final JPopupMenu contextPopupMenu = new JPopupMenu();
    private final JPopupMenu popupMenu = new JPopupMenu();
    private final JMenuItem popupDeleteMenuItem = new JMenuItem();
    private final JMenuItem popupDeleteInactiveMenuItem = new JMenuItem();
    /**
     * Its selected state picks the tree grouping passed to populateTree and groupNodesBy, and its
     * rollover state holds back table refreshes in refreshTimer.
     */
    private final JToggleButton groupByTypeButton = new JToggleButton();
    private final JButton deleteButton = new JButton();
    private final FewsStatusBar statusBar = new FewsStatusBar();
    private final JButton saveButton = new JButton();
    private final DataStore dataStore;
    private static final String mcName = null;
    /**
     * Written once by searchUnacknLogLevelID during construction and read by every status bar
     * rebuild and every clock tick to choose the icon in field 5.
     */
    private volatile Level unacknLogLevel = null;
    private static final boolean showIconForUnacknowledgedWarnings = false;
    /**
     * Stays null until initGui creates it, so resetRevisionData may only be called after the GUI
     * has been built.
     */
    private RevisionManagerPanel revisionManagerPanel = null;
    private JTable configTable = null;
    /**
     * JVM start time from the runtime management bean, passed to AboutUtils for the session
     * description and the about dialog.
     */
    private final long applicationStartTime = ManagementFactory.getRuntimeMXBean().getStartTime();
    /**
     * Created and started in initGui with a one second period; configureStatusBar stops it while
     * rebuilding the fields and starts it again.
     */
    private Timer currentTimeTimer = null;
    private ConfigTableModel tableModel;
    private ConfigDataAccess dataAccess;
    private ConfigPopulateTree populateTree;
    private ThreadSafeDynamicConfigTree treePanel = null;
    private final ExplorerLoggingPanel loggingPanel;
    /**
     * Formats the clock and table dates as date, time and zone; the constructor switches it to
     * FewsInstance.INITIAL_TIME_ZONE and restricts its calendar to the event dispatch thread, so
     * worker threads use dateFormat.duplicate() as createNewSessionInDatabase does.
     */
    private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss z", TimeZone.getDefault(), Locale.getDefault(), null);
    private final ClientType clientType;
    private final ExtendedDataSource dataSource;
    /**
     * Holds the stand-alone session, the database session, SystemActivityDescriptor.NONE after a
     * failed database insert, or null when no session was opened (read-only client or another
     * active user found).
     */
    private volatile SystemActivityDescriptor session = null;
    private static final String[] XML_FILE_EXTENSIONS = new String[]{"xml"};
    private static final String[] ZIP_FILE_EXTENSIONS = new String[]{"zip"};
    private static final String[] HTML_FILE_EXTENSIONS = new String[]{"html", "js", "css"};
    /**
     * Valid map and image extensions come from ConfigManFileOperationsNoGUI so the import filters
     * accept the same files the upload code accepts.
     */
    private static final String[] MAP_FILE_EXTENSIONS = ConfigManFileOperationsNoGUI.getValidFileExtensions(ConfigFileTypeSimpleType.MAPS);
    private static final String[] IMAGE_FILE_EXTENSIONS = ConfigManFileOperationsNoGUI.getValidFileExtensions(ConfigFileTypeSimpleType.IMAGES);
    private static final SimpleFileFilter XML_FILE_FILTER = new SimpleFileFilter(XML_FILE_EXTENSIONS, "XML files (*.xml)", true);
    private static final SimpleFileFilter HTML_FILE_FILTER = new SimpleFileFilter(HTML_FILE_EXTENSIONS, null, true);
    private static final SimpleFileFilter ZIP_FILE_FILTER = new SimpleFileFilter(ZIP_FILE_EXTENSIONS, "ZIP files (*.zip)", true);
    /**
     * The description joins the extensions with "; *." so, for extensions x and y, it reads "Map
     * files (*.x; *.y)".
     */
    private static final SimpleFileFilter MAP_FILE_FILTER = new SimpleFileFilter(MAP_FILE_EXTENSIONS, "Map files (*." + TextUtils.join(MAP_FILE_EXTENSIONS, "; *.") + ")", true);
    private static final SimpleFileFilter IMAGE_FILE_FILTER = new SimpleFileFilter(IMAGE_FILE_EXTENSIONS, "Image files (*." + TextUtils.join(IMAGE_FILE_EXTENSIONS, "; *.") + ")", true);
    /**
     * Offered for TXT and NONE nodes in importProcess; unlike the other filters it is built with
     * false as the third argument.
     */
    private static final SimpleFileFilter ALL_FILE_FILTER = new SimpleFileFilter(new String[]{"*.*"}, "All files (*.*)", false);
    /**
     * Set by worker threads and by populateTree; refreshTimer clears it and redraws the table for
     * selectedNode on its next tick.
     */
    private boolean tableDirty = false;
    /**
     * Set by the session threads after a session insert or update; refreshTimer clears it and
     * rebuilds the status bar.
     */
    private boolean statusDirty = false;
    /**
     * Background of status field 3 while the data source is connected; getSystemStatusColor
     * switches to orange while it reconnects.
     */
    private static final Color STATUS_BAR_LOGGED_ON = new Color(13694377);
    // Applies pending table and status bar updates on the event dispatch thread
    private final Timer refreshTimer = new Timer(100, new ActionListener() {
        // Fires every 100 ms once the constructor starts the timer, so a worker thread's change
        // shows after at most about one tick.
        public void actionPerformed(ActionEvent e) {
            // treePanel is created in initGui, so ticks before the GUI exists do nothing.
            if (treePanel != null) {
                // While the pointer hovers over the group-by button the table redraw waits;
                // tableDirty stays set and a later tick applies it.
                if (tableDirty && !groupByTypeButton.getModel().isRollover()) {
                    treePanel.setSelectedTitleNode(selectedNode);
                    tableDirty = false;
                    // The flag is cleared before the redraw, so a worker that sets it again during
                    // populateAndDisplayTable causes one more redraw on the next tick.
                    tableModel.populateAndDisplayTable(selectedNode, configTable);
                }

                // Cleared before configureStatusBar for the same reason: a session update arriving
                // during the rebuild is not lost.
                if (statusDirty) {
                    statusDirty = false;
                    configureStatusBar();
                }

            }
        }
    });
    /**
     * Node the next refreshTimer redraw shows; deletion, import and refreshTitleNodes set it from
     * worker threads, and refreshAfterConfigUpdate resets it to null.
     */
    private ConfigurationNode selectedNode = null;
    /**
     * Start folder for the file chooser in importProcess, updated to the chooser's last folder on
     * each import.
     */
    private File lastImportDir;
    /**
     * Remembered export folder, read from and written back to UserSettings key
     * ConfigManagement/ExportConfigPath by askExportDir.
     */
    private File exportConfigDir;
    /**
     * Remembered root import folder, stored under ConfigManagement/ImportConfigPath by
     * importRootConfig.
     */
    private File importConfigDir;
    /**
     * Created in the constructor but started only by createDDASessionInDatabase, so stand-alone
     * and read-only clients never run the heartbeat.
     */
    private final ExtendedThread updateSessionThread;
    /**
     * Stays null unless createDDASessionInDatabase gets past the other-user check;
     * closeSessionInDatabase only touches it when a session exists.
     */
    private FewsSessionsTableOC fewsSessionsTable;
    /**
     * Stays "unknown" for stand-alone clients; for database clients initData reads it, and it
     * feeds new revision numbers and zip uploads.
     */
    private String mcId;
    private DatabaseRevisionManager revisionManager;
    /**
     * When false the constructor makes the data source read-only and the menus, toolbar and
     * context items that change configuration are disabled.
     */
    private final boolean allPermissions;
    private JMenuItem debugLoggingMenuItem;
    /**
     * One instance is shared by both import flows; checkLargeFile reads its large-file flag after
     * checkImportCandidates, and insertIntoConfigTables inserts through it.
     */
    private ConfigInsert configInsert;
    /**
     * Progress text written by the export thread and read once per second by the monitor thread;
     * neither is reset when an export ends.
     */
    private String currentExportingNode;
    private String currentExportingFileName;
    /**
     * Set true before the export threads start and false when the export ends;
     * setExportMessageInProgressMonitor polls it to decide when to close the monitor.
     */
    private volatile boolean exporting;
    /**
     * Closes the database session; registered with FewsInstance in the constructor, then
     * unregistered and called directly by exit().
     */
    private final Listener<FewsInstance> shutdownListener;

    /**
     * Throws IllegalArgumentException for a null data store, client type or options, or for a
     * client that initData does not accept; it also blocks on SwingUtilities.invokeAndWait, so it
     * must not be called on the event dispatch thread.
     */
    public ConfigurationManagementGui(ClientType clientType, DataStore dataStore, boolean allPermissions, ConfigManagerCommandLineOptions commandLineOptions) throws Exception {
        // Only created here; the heartbeat loop starts later, and only for database clients with
        // full permissions.
        this.updateSessionThread = ThreadUtils.newThread(this::updateSessionRunnable, "_UpdateSession");
        this.fewsSessionsTable = null;
        this.mcId = "unknown";
        this.currentExportingNode = "";
        this.currentExportingFileName = "";
        this.exporting = false;
        this.shutdownListener = (submitter) -> {
            closeSessionInDatabase();
        };

        // The checks run after the fields above are set, but before anything touches the data
        // store, the settings or the GUI.
        if (dataStore == null) {
            throw new IllegalArgumentException("dataStore == null");
        } else if (clientType == null) {
            throw new IllegalArgumentException("clientType == null");
        } else if (commandLineOptions == null) {
            throw new IllegalArgumentException("configManagerCommandLineOptions == null");
        } else {
            this.commandLineOptions = commandLineOptions;
            // Defaults to the region folder plus "export_config", so a region at /r gives
            // /r/export_config unless a path was saved earlier.
            this.exportConfigDir = new File(UserSettings.getString("ConfigManagement", "ExportConfigPath", FewsInstance.getRegionDir().getAbsolutePath() + File.separatorChar + "export_config"));
            this.importConfigDir = new File(UserSettings.getString("ConfigManagement", "ImportConfigPath", FewsInstance.getRegionDir().getAbsolutePath()));
            // The chooser history is rebuilt from scratch: the user home first, then the folders
            // saved under FileChooser/history plus the OS name.
            FastFileChooser.clearHistory();
            FastFileChooser.addToHistory(new File(System.getProperty("user.home")));
            // The saved history is one string split on the platform path separator, ';' on Windows
            // and ':' elsewhere; an empty setting adds nothing.
            Object[] obj = TextUtils.split(UserSettings.getString("FileChooser", "history" + SystemUtils.OS_NAME, ""), (char)File.pathSeparatorChar);
            ObjectArrayUtils.forEach(obj, (x) -> {
                FastFileChooser.addToHistory(new File((String)x));
            });
            // The time zone is switched before the logging panel and table model receive the
            // formatter, so every date they show uses FewsInstance.INITIAL_TIME_ZONE.
            this.dateFormat.setTimeZone(FewsInstance.INITIAL_TIME_ZONE);
            this.dateFormat.getCalendar().setOnlyAllowCallsFromDispatchThread(true);
            this.clientType = clientType;
            this.dataStore = dataStore;
            this.dataSource = dataStore.getDataSource();
            this.configInsert = new ConfigInsert(this.dataSource);
            this.allPermissions = allPermissions;
            // The cast assumes the data store hands out a DefaultExtendedDataSource; any other
            // implementation fails here with ClassCastException.
            if (!allPermissions) {
                ((DefaultExtendedDataSource)this.dataSource).setReadOnly(true);
            }

            // Built by string concatenation, so a region at /r gives the start path /r//Config//.
            this.lastImportDir = new File(FewsInstance.getRegionDir() + "//Config//");
            this.loggingPanel = new ExplorerLoggingPanel(this.dateFormat);
            // 6 is JFrame.MAXIMIZED_BOTH, and 64 on the next line is AWTEvent.WINDOW_EVENT_MASK.
            this.setExtendedState(6);
            this.enableEvents(64L);
            // From here on a FewsInstance shutdown also closes this window's database session.
            FewsInstance.setShutdownListener(this.shutdownListener);

            // Order matters: initData builds revisionManager and dataAccess,
            // initCurrentRevisionBuffer needs revisionManager, and initGui needs both to build the
            // tree.
            this.refresh();
            this.initData();
            this.searchUnacknLogLevelID();
            this.initDebugPopUpMenu();
            this.revisionManager.initCurrentRevisionBuffer();

            try {
                // The GUI is built on the event dispatch thread while this thread waits; calling
                // the constructor from that thread makes invokeAndWait throw an Error.
                SwingUtilities.invokeAndWait(() -> {
                    try {
                        this.initGui();
                        // Runs after initGui because RevisionManagerPanel only exists once initGui
                        // has created it.
                        this.resetRevisionData();
                    } catch (ClassNotFoundException ex) {
                        log.error(ex);
                    }

                });
            } catch (InvocationTargetException e) {
                // Runtime failures inside initGui arrive here wrapped and are only logged, so
                // construction still finishes with a partly built window.
                log.error(e);
            }

            // Started last so that its ticks find treePanel, tableModel and configTable already
            // built.
            this.refreshTimer.start();
            log.info("Gui.Initialized: %s", Messages.get("ConfigManagerEventType.guistarted"));
        }
    }

    /**
     * All items act immediately when chosen; the zip items start their own worker threads.
     */
    private void initDebugPopUpMenu() {
        this.debugPopupMenu.setInvoker(this.getContentPane());
        this.debugPopupMenu.registerAsDebugMenu();
        // The check mark shows the root log level when the menu is built; toggleDebugLogging keeps
        // it in step afterwards.
        this.debugLoggingMenuItem = this.debugPopupMenu.add("debug logging enabled", LogUtils.getRootLevel() == Level.DEBUG, this::toggleDebugLogging);
        this.debugPopupMenu.add("open region home", (e) -> {
            ExceptionUtils.logOnError(() -> {
                FewsGuiUtil.openFolder(FewsInstance.getRegionDir());
            });
        });
        this.debugPopupMenu.add("import config.zip as root", this::importConfigZipActionListener);
        this.debugPopupMenu.add("Download current config as zip", this::downloadConfigZipActionListener);
        this.debugPopupMenu.add("set minimal execution time before logging sql statements", this::setLogQueryMinimalExecutionMillisActionListener);
    }

    /**
     * Flips between DEBUG and INFO: any level other than DEBUG, for example WARN, becomes DEBUG,
     * and DEBUG becomes INFO.
     */
    private void toggleDebugLogging(ActionEvent e) {
        LogUtils.setRootLevel(LogUtils.getRootLevel() == Level.DEBUG ? Level.INFO : Level.DEBUG);
        this.debugLoggingMenuItem.setSelected(LogUtils.getRootLevel() == Level.DEBUG);
    }

    /**
     * Uses FILES_ONLY (0) and goes on only when the dialog returns APPROVE_OPTION (0); the
     * progress monitor opened here is closed by uploadConfigFromZip's finally block.
     */
    private void importConfigZipActionListener(ActionEvent actionEvent) {
        File regionDir = FewsInstance.getRegionDir();
        JFileChooser fileChooser = new FastFileChooser(regionDir);
        fileChooser.setFileSelectionMode(0);
        if (fileChooser.showOpenDialog(this) == 0) {
            ProgressMonitorPlus progressMonitor = getProgressMonitor("Creating new config revision from zip");
            ThreadUtils.newThread(() -> {
                this.uploadConfigFromZip(fileChooser, progressMonitor);
            }, "_uploadConfigFromZip").start();
        }
    }

    /**
     * Writes every file of the current revision's version map into one zip on a worker thread; an
     * I/O failure is only logged.
     */
    private void downloadConfigZipActionListener(ActionEvent actionEvent) {
        File regionDir = FewsInstance.getRegionDir();
        JFileChooser fileChooser = new FastFileChooser(regionDir);
        fileChooser.setFileSelectionMode(0);
        fileChooser.setFileFilter(new SimpleFileFilter("zip"));
        fileChooser.setSelectedFile(new File(regionDir, "config.zip"));
        // Any answer other than APPROVE_OPTION, including closing the dialog, cancels the
        // download.
        if (fileChooser.showSaveDialog(this) != 0) {
            return;
        }

        final File selectedFile = fileChooser.getSelectedFile();
        ThreadUtils.newThread(() -> {
            try {
                ConfigRevisionFromZipLoader.downloadZippedConfig(revisionManager.getCurrentRevisionConfigFilesVersionMap(), dataSource,
                        FileUtils.newBufferedOutputStream(selectedFile));
            } catch (IOException e) {
                log.error("Failed to export default config zip, due to %s", e);
            }
        }, "_uploadConfigFromZip").start();
    }

    /**
     * The input box is pre-filled with the current threshold; cancel returns null and ends without
     * change, and text that is not a number is caught below and only logged.
     */
    private void setLogQueryMinimalExecutionMillisActionListener(ActionEvent actionEvent) {
        try {
            String s = JOptionPane.showInputDialog(this, "Set minimal execution time in milliseconds before logging sql statements", dataSource.getLogQueryMinimalExecutionMillis());
            if (s == null) {
                return;
            }
            // The value is set both on the data source and on its local source, so queries through
            // either one use the same threshold.
            dataSource.setLogQueryMinimalExecutionMillis(Long.parseLong(s));
            dataSource.getLocal().setLogQueryMinimalExecutionMillis(Long.parseLong(s));
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    /**
     * Runs on a worker thread. The zip is unpacked into the temp folder's Config subfolder, then
     * turned into a new revision by processImportFilesNoGUI, which returns the error messages. The
     * finally block resets the revision panel, rebuilds the tree and closes the monitor on every
     * path, including the early returns.
     */
    private void uploadConfigFromZip(JFileChooser fileChooser, ProgressMonitorPlus progressMonitor) {
        File selectedFile = fileChooser.getSelectedFile();
        try {
            File tempDir = SystemUtils.getTempDir();
            File unzippedSubfolder = new File(tempDir, "Config");
            try {
                ZipUtils.validateZipFile(selectedFile);

                // Old contents are cleared first so files left by an earlier upload do not enter
                // the new revision.
                FileUtils.deleteIfExists(unzippedSubfolder);
                if (unzippedSubfolder.exists()) {
                    if (!unzippedSubfolder.delete()) {
                        log.error("Unable to delete the temporary directory: " + unzippedSubfolder);
                    }

                }

                // A false result is only logged, because mkdirs also returns false when the folder
                // already exists.
                if (!unzippedSubfolder.mkdirs()) {
                    log.info("Unable to make dir " + unzippedSubfolder);
                }

                File[] unzippedFiles ;
                unzippedFiles = ZipUtils.unzipFiles(selectedFile, unzippedSubfolder);

                ObjectArrayUtils.forEach(unzippedFiles, (x) -> {
                    log.info("Unzipped: " + x);
                });
            } catch (IOException e) {
                log.error("Unable to unzip file " + selectedFile + " due to " + e.getMessage(), e);
                return;
            }

            // The upload is named after the zip and credited to the current user's display name
            // and mcId.
            String[] errors = ConfigRevisionFromZipLoader.processImportFilesNoGUI(unzippedSubfolder,
                    selectedFile.getName(), revisionManager, mcId, dataSource, SystemUtils.getUserDisplayName());

            // No errors means success; the finally block still refreshes the views.
            if (errors.length == 0)
                return;

            // One error is shown in full, while two or more are reported as a count and then
            // logged one by one.
            if (errors.length == 1) {
                String s = String.format("Failed to upload config zip from %s due to %s", selectedFile, errors[0]);
                log.error(s);
                JOptionPane.showMessageDialog(this, s);
                return;
            }

            JOptionPane.showMessageDialog(this, String.format("Failed to upload config zip from %s due to %d errors. See log for all errors.", selectedFile, errors.length));
            Logger log = ConfigurationManagementGui.log;
            Objects.requireNonNull(log);
            ObjectArrayUtils.forEach(errors, log::error);
        } catch (Exception e) {
            String s = "Failed to upload config zip from " + selectedFile + " due to " + e.getMessage();
            log.error(s, e);
            JOptionPane.showMessageDialog(this, s);
            return;
        } finally {
            resetRevisionData();
            refreshAfterConfigUpdate();
            progressMonitor.close();
        }
    }

    /**
     * Requires initGui to have run, because revisionManagerPanel is null before then.
     */
    public void resetRevisionData() {
        this.revisionManagerPanel.resetRevisionData();
    }

    /**
     * Hides the delete items of the tree popup and the management menu, and the toolbar delete
     * button; the delete item in the table's context menu is a local object of initTreeAndTableGui
     * and is not touched here.
     */
    public void setPreventDeletion() {
        this.popupDeleteInactiveMenuItem.setVisible(false);
        this.popupDeleteMenuItem.setVisible(false);
        this.deleteMenuItem.setVisible(false);
        this.deleteInactiveMenuItem.setVisible(false);
        this.deleteButton.setVisible(false);
    }

    /**
     * Opens a session for the client, builds the data models and the revision manager, then
     * refreshes the config store again. Any client that is neither stand-alone nor an OC client on
     * a non-embedded data source is rejected with IllegalArgumentException.
     */
    private void initData() throws Exception {
        if (this.dataSource == null) {
            throw new IllegalArgumentException("dataSource == null");
        } else {
            // Stand-alone clients get a local session and keep mcId "unknown".
            if (this.clientType.isStandAlone()) {
                this.createLocalSession();
            } else {
                if (this.clientType != ClientType.OC || this.dataSource.isEmbedded()) {
                    throw new IllegalArgumentException(Messages.get("ConfigurationManagementGui.unknowClient") + this.clientType + "\nFrom 2017.02 onwards Config Manager only works via DDA or SA");
                }

                // Only clients with full permissions open a database session and start the
                // heartbeat thread; read-only clients leave session null.
                if (this.allPermissions) {
                    this.createDDASessionInDatabase();
                }

                this.mcId = FewsSqlUtils.getMcId(this.dataSource);
            }

            // Must come before the cleanup below, because removeConfigWithUncommittedVersionId
            // uses the dataAccess created in initDataModels.
            this.initDataModels();
            // On a server database with full permissions, rows left with the uncommitted version
            // id are removed at start-up.
            if (!this.dataSource.isEmbedded() && this.allPermissions) {
                this.dataAccess.removeConfigWithUncommittedVersionId(this.dataSource);
            }

            // Built after the cleanup, so the uncommitted rows removed above are not part of the
            // revision it loads.
            this.revisionManager = new DatabaseRevisionManager(this.dataStore.getDataSource());
            this.refresh();
        }
    }

    /**
     * Needs a selected leaf node and exactly two selected table rows; any other selection returns
     * silently. Both versions are read as lines from the database and shown side by side in a
     * DiffDialog.
     */
    private void compareSelectedFiles() throws Exception {
        this.contextPopupMenu.setVisible(false);
        // Selected rows are view indices of the sorted table, so each one is converted to a model
        // index before the version in column 0 is read.
        int[] rows = this.configTable.getSelectedRows();
        if (this.treePanel.getSelectionPath() != null && rows.length == 2 && ((ConfigurationNode)this.treePanel.getSelectionPath().getLastPathComponent()).getChildCount() == 0) {
            ConfigurationNode configNode = (ConfigurationNode)this.treePanel.getSelectionPath().getLastPathComponent();
            String version1 = (String)this.tableModel.getValueAt(this.configTable.convertRowIndexToModel(rows[0]), 0);
            String version2 = (String)this.tableModel.getValueAt(this.configTable.convertRowIndexToModel(rows[1]), 0);
            String version1Title = configNode.getActiveDescription() + ", " + version1;
            String version2Title = configNode.getActiveDescription() + ", " + version2;
            String configKey = configNode.getConfigKey();
            String tableName = configNode.getTableName();
            String columnName = configNode.getColumnName();
            // File types that cannot be compared get a message before any content is read from the
            // database.
            if (!configNode.isDiffComparable()) {
                JOptionPane.showMessageDialog(this, "Compare is only available for xml, html, properties, csv, asc, prj, cs, js files");
                return;
            }

            String[] firstLines = this.dataAccess.getLines(tableName, columnName, configKey, version1);
            String[] secondLines = this.dataAccess.getLines(tableName, columnName, configKey, version2);
            String[] titles = new String[]{version1Title, version2Title};
            // The dialog is 11/10 of the window's width and 9/10 of its height; a 1000 by 800
            // window gives 1100 by 720.
            DiffDialog diffDialog = new DiffDialog(this, "File Comparison", titles, firstLines, secondLines,
                    new Dimension(getWidth() * 11/10, getHeight() * 9/10));
            // The dialog is shown in a later event so the current action listener finishes first.
            SwingUtilities.invokeLater(() -> {
                diffDialog.setVisible(true);
            });
        }
    }

    /**
     * Copies one selected version into a temp file and opens it with the system's default program.
     * Any failure is logged and the table stays as it is.
     */
    private void viewSelectedFile(ActionEvent e) {
        this.contextPopupMenu.setVisible(false);
        int[] rows = this.configTable.getSelectedRows();
        if (this.treePanel.getSelectionPath() != null && rows.length == 1 && ((ConfigurationNode)this.treePanel.getSelectionPath().getLastPathComponent()).getChildCount() == 0) {
            try {
                ConfigurationNode configNode = (ConfigurationNode)this.treePanel.getSelectionPath().getLastPathComponent();
                String version = (String)this.tableModel.getValueAt(this.configTable.convertRowIndexToModel(rows[0]), 0);
                String configKey = configNode.getConfigKey();
                String tableName = configNode.getTableName();
                String columnName = configNode.getColumnName();
                // Column 3 of the model holds the file name; its base name and extension become
                // the temp file name, so "a.xml" gives prefix "a" and suffix ".xml".
                String fileName = (String)this.tableModel.getValueAt(this.configTable.convertRowIndexToModel(rows[0]), 3);
                String ext = "." + FileUtils.getFileExt(fileName);
                // File.createTempFile rejects prefixes shorter than three characters with
                // IllegalArgumentException, so a name like "a.xml" ends in the catch below and is
                // only logged.
                File tempFile = File.createTempFile(FileUtils.getNameWithoutExt(fileName), ext);
                if (!tempFile.getParentFile().exists()) {
                    tempFile.getParentFile().mkdirs();
                }

                // Text types are written as strings; other types are streamed from the blob
                // straight into the file.
                if (configNode.isTextConfigFileType()) {
                    FileUtils.writeText(tempFile, this.dataAccess.retrieveContentFromDB(tableName, columnName, configKey, version));
                } else {
                    this.dataAccess.retrieveBlobFromDB(tableName, columnName, configKey, version, (inputStream) -> {
                        try (OutputStream outputStream = FileUtils.newOutputStream(tempFile)) {
                            inputStream.transferTo(outputStream);
                        }

                    });
                }

                // The canonical path is passed so the Windows handler and Desktop.open both get an
                // absolute path.
                openConfigFile(tempFile.getCanonicalPath());
            } catch (Exception ex) {
                log.error("Could not view selected config file %s", ex);
            }

        }
    }

    /**
     * Builds the tree and the version table, then puts them into the split panes set up in
     * initGui. Each context menu item is wrapped in an ActionListenerDecorator, and the items that
     * change data are disabled for read-only clients.
     */
    private void initTreeAndTableGui() throws ClassNotFoundException {
        // The tree is filled with a progress monitor before the table exists; its own tableDirty
        // is picked up only after refreshTimer starts.
        this.populateTree(true);
        this.treePanel.selectRoot();
        this.treePanel.updateUI();
        this.configTable = new JTable(this.tableModel);
        ActiveVersionTableCellRenderer tableRenderer = new ActiveVersionTableCellRenderer(this.treePanel);
        // The same renderer draws Object, Integer and String columns and is given the tree panel,
        // so rows can be drawn against the selected node's active version.
        this.configTable.setDefaultRenderer(Class.forName("java.lang.Object"), tableRenderer);
        this.configTable.setDefaultRenderer(Class.forName("java.lang.Integer"), tableRenderer);
        this.configTable.setDefaultRenderer(Class.forName("java.lang.String"), tableRenderer);
        this.configTable.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.configTable.getTableHeader().setReorderingAllowed(false);
        // Every change of table selection stores the row on the selected tree node; exportNode and
        // the deletion code read it back.
        this.configTable.getSelectionModel().addListSelectionListener((e) -> {
            this.selectTable(this.configTable.getSelectedRow());
        });
        SortButtonRenderer renderer = new SortButtonRenderer();
        TableColumnModel model = this.configTable.getColumnModel();

        for(int i = 0; i < model.getColumnCount(); ++i) {
            model.getColumn(i).setHeaderRenderer(renderer);
        }

        // With a row sorter, view and model row indices can differ; compareSelectedFiles,
        // viewSelectedFile and deleteSelectedNodes convert them before reading the model.
        TableRowSorter sorter = new TableRowSorter(this.tableModel);
        this.configTable.setRowSorter(sorter);
        JMenuItem inactiveMenuItem = new JMenuItem();
        inactiveMenuItem.addActionListener(new ActionListenerDecorator(this::setInactiveMenuItem_actionPerformed));
        MnemonicUtils.setTextAndMnemonic(inactiveMenuItem, Messages.get("ConfigurationManagementGui.Inactive"));
        if (!this.allPermissions) {
            inactiveMenuItem.setEnabled(false);
        }

        this.contextPopupMenu.add(inactiveMenuItem);
        JMenuItem activeMenuItem = new JMenuItem();
        activeMenuItem.addActionListener(new ActionListenerDecorator(this::setActiveMenuItem_actionPerformed));
        MnemonicUtils.setTextAndMnemonic(activeMenuItem, Messages.get("ConfigurationManagementGui.Active"));
        if (!this.allPermissions) {
            activeMenuItem.setEnabled(false);
        }

        this.contextPopupMenu.add(activeMenuItem);
        JMenuItem deleteMenuItem = new JMenuItem();
        deleteMenuItem.addActionListener(new ActionListenerDecorator(this::deleteMenuItem_actionPerformed));
        MnemonicUtils.setTextAndMnemonic(deleteMenuItem, Messages.get("ConfigurationManagementGui.Delete"));
        if (!this.allPermissions) {
            deleteMenuItem.setEnabled(false);
        }

        this.contextPopupMenu.add(deleteMenuItem);
        JMenuItem viewMenuItem = new JMenuItem();
        viewMenuItem.addActionListener(new ActionListenerDecorator(this::viewSelectedFile));
        MnemonicUtils.setTextAndMnemonic(viewMenuItem, Messages.get("ConfigurationManagementGui.View"));
        this.contextPopupMenu.add(viewMenuItem);
        JMenuItem compareMenuItem = new JMenuItem();
        compareMenuItem.addActionListener(new ActionListenerDecorator((e) -> {
            try {
                this.compareSelectedFiles();
            } catch (Exception ex) {
                log.error("Could not compare selected config files %s", ex);
            }

        }));
        MnemonicUtils.setTextAndMnemonic(compareMenuItem, Messages.get("ConfigurationManagementGui.Compare"));
        this.contextPopupMenu.add(compareMenuItem);
        // Only mousePressed is checked for the popup trigger.
        this.configTable.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    // View needs exactly one selected row and Compare exactly two, matching the
                    // checks inside viewSelectedFile and compareSelectedFiles.
                    viewMenuItem.setEnabled(configTable.getSelectedRowCount() == 1);
                    compareMenuItem.setEnabled(configTable.getSelectedRowCount() == 2);
                    int r = configTable.rowAtPoint(e.getPoint());
                    // Right-clicking a row that is not selected selects only that row; clicking
                    // below the rows with nothing selected shows no menu.
                    if (r >= 0 && r < configTable.getRowCount() && !configTable.isRowSelected(r)) {
                        configTable.setRowSelectionInterval(r, r);
                    } else if (configTable.getSelectedRowCount() == 0) {
                        return;
                    }

                    contextPopupMenu.show(e.getComponent(), e.getX(), e.getY());
                }

            }
        });
        // The table goes above the logging panel, which initGui adds to the bottom of
        // rightSplitPane.
        JScrollPane tableScrollPane = new JScrollPane(this.configTable);
        this.rightSplitPane.add(tableScrollPane, "top");
        this.splitPane.add(this.treePanel, "left");
        this.splitPane.setDividerLocation(SwingUtils.scale(200));
        this.splitPane.setLastDividerLocation(SwingUtils.scale(200));
        this.rightSplitPane.setDividerLocation(SwingUtils.scale(400));
        this.rightSplitPane.setLastDividerLocation(SwingUtils.scale(400));
    }

    /**
     * ConfigConnection receives the data store as static state, and the table model shares the
     * frame's date format.
     */
    private void initDataModels() {
        ConfigConnection.setDataSource(this.dataStore);
        this.tableModel = new ConfigTableModel(this.dateFormat);
        this.dataAccess = new ConfigDataAccess(this.dataSource, ConfigManagementApplication.getConfigGroupList());
        this.populateTree = new ConfigPopulateTree(this.dataAccess);
    }

    /**
     * Runs on the event dispatch thread from the constructor. The toolbar and menus are built
     * first, then the tree panel with its popup; initTreeAndTableGui needs that tree panel and the
     * RevisionManagerPanel needs dataAccess and revisionManager. Last it sizes the window to the
     * screen, starts the clock timer and fills the status bar.
     */
    private void initGui() throws ClassNotFoundException {
        this.setTitle(App.getProduct());
        this.setIconImages(FewsIcons.getFewsIcons());
        JPanel contentPanel = (JPanel)this.getContentPane();
        contentPanel.setLayout(new BorderLayout());
        this.setSize(new Dimension(SwingUtils.scale(942), SwingUtils.scale(776)));
        // Closing does nothing by itself; windowClosing calls exit(), which may keep the window
        // open when there are unsaved changes.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
        // Switching tabs enables or disables the management menu through processTabChange.
        this.mainTabPane.addChangeListener((e) -> {
            this.processTabChange();
        });
        JPanel managementTabPanel = new JPanel();
        managementTabPanel.setLayout(new BorderLayout());
        // 0 is JSplitPane.VERTICAL_SPLIT, so the table sits above the logging panel.
        this.rightSplitPane.setOrientation(0);
        this.rightSplitPane.setDividerLocation(SwingUtils.scale(400));
        this.rightSplitPane.setLastDividerLocation(SwingUtils.scale(400));
        JPanel tablepane = new JPanel();
        tablepane.setLayout(new BorderLayout());
        tablepane.setMinimumSize(new Dimension(SwingUtils.scale(100), SwingUtils.scale(34)));
        tablepane.setPreferredSize(new Dimension(SwingUtils.scale(140000), SwingUtils.scale(15000)));
        this.splitPane.setDividerLocation(SwingUtils.scale(200));
        this.splitPane.setLastDividerLocation(SwingUtils.scale(200));
        this.splitPane.setOneTouchExpandable(false);
        JToolBarPlus managementToolBar = new JToolBarPlus();
        this.setupManagementToolbar(managementToolBar);
        this.setupMenu();
        // The tree panel receives the revision manager so it can reflect the current revision's
        // active versions.
        this.treePanel = new ThreadSafeDynamicConfigTree(this,FewsInstance.getName(), revisionManager);
        JTree tree = this.treePanel.getTreeComponent();
        tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                treePanel_mouseClicked(evt);
            }
        });
        JMenuItem exportMenuItem = new JMenuItem();
        JMenuItem importMenuItem = new JMenuItem();
        MnemonicUtils.setTextAndMnemonic(exportMenuItem, Messages.get("ConfigurationManagementGui.Export"));
        exportMenuItem.addActionListener(new ActionListenerDecorator(this::exportMenuItem_actionPerformed));
        exportMenuItem.setEnabled(true);
        MnemonicUtils.setTextAndMnemonic(importMenuItem, Messages.get("ConfigurationManagementGui.Import"));
        importMenuItem.addActionListener(new ActionListenerDecorator(this::importMenuItem_actionPerformed));
        if (!this.allPermissions) {
            importMenuItem.setEnabled(false);
        }

        MnemonicUtils.setTextAndMnemonic(this.popupDeleteMenuItem, Messages.get("ConfigurationManagementGui.Delete"));
        this.popupDeleteMenuItem.addActionListener(new ActionListenerDecorator(this::deleteMenuItem_actionPerformed));
        if (!this.allPermissions) {
            this.popupDeleteMenuItem.setEnabled(false);
        }

        MnemonicUtils.setTextAndMnemonic(this.popupDeleteInactiveMenuItem, Messages.get("ConfigurationManagementGui.DeleteInactive"));
        this.popupDeleteInactiveMenuItem.addActionListener((e) -> {
            this.deleteSelectedInactiveNode();
        });
        if (!this.allPermissions) {
            this.popupDeleteInactiveMenuItem.setEnabled(false);
        }

        this.popupMenu.add(exportMenuItem);
        this.popupMenu.add(importMenuItem);
        this.popupMenu.add(this.popupDeleteInactiveMenuItem);
        this.popupMenu.add(this.popupDeleteMenuItem);
        // The popup is only added to the tree as a child component; treePanel_mouseClicked shows
        // it.
        tree.add(this.popupMenu);
        // Must follow the treePanel creation above, since it fills that panel and places it in
        // splitPane.
        this.initTreeAndTableGui();
        contentPanel.add(this.mainTabPane, "Center");
        contentPanel.add(this.statusBar, "South");
        MnemonicUtils.addTab(this.mainTabPane, Messages.get("ConfigurationManagementGui.Management"), managementTabPanel);

        // Built after revisionManager exists; the full-reset option from the command line is
        // passed in here.
        revisionManagerPanel = new RevisionManagerPanel(this, this.dataStore, this.commandLineOptions.isRevisionFullResetEnabled(), revisionManager, dataAccess);

        MnemonicUtils.addTab(this.mainTabPane, Messages.get("ConfigurationManagementGui.VersionManagement"), revisionManagerPanel);
        managementTabPanel.add(managementToolBar, "North");
        managementTabPanel.add(this.splitPane, "Center");
        this.splitPane.add(tablepane, "right");
        tablepane.add(this.rightSplitPane, "Center");
        this.rightSplitPane.add(this.loggingPanel, "bottom");
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Overrides the earlier fixed size: the window takes the screen width and the screen
        // height minus a scaled 100, so a 1920 by 1080 screen at scale 1 gives 1920 by 980.
        this.setSize((int)screenSize.getWidth(), (int)screenSize.getHeight() - SwingUtils.scale(100));
        this.setLocation(0, 0);
        // Starts the one second clock updates; configureStatusBar, called just below, stops and
        // restarts this timer.
        this.currentTimeTimer = new Timer(1000, this::currentTimeTimer_actionPerformed);
        this.currentTimeTimer.start();
        this.statusBar.setText("Group By Type Off", String.valueOf(4));
        managementToolBar.setAlignmentX(0.0F);
        this.configureStatusBar();
    }

    /**
     * Opens the tree popup only for the two exact modifier values tested; 4 is
     * InputEvent.BUTTON3_MASK.
     */
    private void treePanel_mouseClicked(MouseEvent evt) {
        if (evt.getModifiers() == 4 || evt.getModifiers() == 500) {
            MouseEvent translatedEvt = evt;
            // translatePoint changes the event object itself, shifting the point by the tree
            // component's y offset so the menu lines up inside treePanel.
            translatedEvt.translatePoint(0, ((JComponent)evt.getSource()).getY());
            this.popupMenu.show(this.treePanel, translatedEvt.getX(), translatedEvt.getY());
        }

    }

    /**
     * Maps tab 0 (management) to an enabled management menu and tab 1 (revisions) to a disabled
     * one.
     */
    private void processTabChange() {
        switch(this.mainTabPane.getSelectedIndex()) {
            case 0:
                this.managementMenu.setEnabled(true);
                break;
            case 1:
                this.managementMenu.setEnabled(false);
                break;
            // Any other index throws, so adding a third tab also needs a case here.
            default:
                throw new IllegalArgumentException("Unknown Tab index: " + this.mainTabPane.getSelectedIndex());
        }

    }

    /**
     * Rebuilds the status bar fields 1 to 5: user name, clock, connection or mcId text with its
     * background colour, memory used after the last garbage collection, and the log icon.
     */
    private void configureStatusBar() {
        this.statusBar.removeFields();
        // The clock timer is stopped while the fields are rebuilt and restarted at the end, which
        // also restarts its one second delay.
        this.currentTimeTimer.stop();
        this.statusBar.removeFields();
        this.statusBar.addField(SystemUtils.getUserDisplayName(), "1");
        this.statusBar.addField(this.dateFormat.format(System.currentTimeMillis()), "2");
        this.statusBar.addField(this.getCurrentSystemStatusDescription(), "3");
        this.statusBar.setBackground(this.getSystemStatusColor(), "3");
        this.statusBar.addField(ByteSize.toString(MemoryManager.getUsedMemoryAfterLastGC()), "4");
        this.statusBar.addField("     ", "5");
        this.statusBar.setIcon(getAcknowledgementIcon(this.unacknLogLevel, false), "5");
        this.currentTimeTimer.start();
    }

    /**
     * FATAL and ERROR get their own icons; WARN gets one only when the flag is true, and both
     * calls in this class pass false, so a pending warning shows the green icon.
     */
    private static Icon getAcknowledgementIcon(Level unacknowledgedLogLevel, boolean showIconForUnacknWarning) {
        if (unacknowledgedLogLevel == Level.FATAL) {
            return FewsIcons.getIcon("log/message_unackn_fatal.svg");
        } else if (unacknowledgedLogLevel == Level.ERROR) {
            return FewsIcons.getIcon("log/message_unackn_error.svg");
        } else {
            if (unacknowledgedLogLevel == Level.WARN && showIconForUnacknWarning) {
                return FewsIcons.getIcon("log/message_unackn_warning.svg");
            }

            return FewsIcons.getIcon("log/green_circle.svg");
        }
    }

    /**
     * Checked in order: stand-alone client name, the session's mcId for full-permission clients
     * with a session, "Reconnecting" while the data source reconnects, otherwise mcId queried from
     * the database, or "unknown" if that query fails.
     */
    private String getCurrentSystemStatusDescription() {
        if (this.clientType.isStandAlone()) {
            return this.clientType.toString();
        } else if (this.allPermissions && this.session != null) {
            return this.session.getMcId();
        } else if (this.dataSource.isReconnecting()) {
            return "Reconnecting";
        } else {
            try {
                // This database query runs on the event dispatch thread every time the status bar
                // is rebuilt for a client without a session.
                return FewsSqlUtils.getMcId(this.dataSource);
            } catch (SQLException e) {
                return "unknown";
            }
        }
    }

    /**
     * A null path is ignored; otherwise the path's last component must be a ConfigurationNode.
     */
    public void selectTree(TreePath treePath) {
        if (treePath != null) {
            this.selectTree((ConfigurationNode)treePath.getLastPathComponent());
        }

    }

    /**
     * A real node's version data is reloaded, except for title nodes, and the table is hidden
     * while it is refilled; null selects the tree root and leaves the table hidden.
     */
    private void selectTree(ConfigurationNode configGuiNode) {
        if (configGuiNode != null) {
            this.configTable.setVisible(false);
            if (!configGuiNode.isTitleNode()) {
                configGuiNode.getRefreshedConfigVersionData();
            }

            this.tableModel.populateAndDisplayTable(configGuiNode, this.configTable);
            this.configTable.setVisible(true);
        } else {
            this.treePanel.selectRoot();
            this.configTable.setVisible(false);
        }

    }

    private Color getSystemStatusColor() {
        return this.dataSource.isReconnecting() ? Color.ORANGE : STATUS_BAR_LOGGED_ON;
    }

    /**
     * Exports the active version of every file in the tree. One registered thread does the export
     * while a second refreshes the monitor text once per second until exporting turns false.
     */
    private void exportAllMenuItem_actionPerformed(ActionEvent evt) {
        ProgressMonitorPlus plus = getProgressMonitor(Messages.get("ConfigurationManagementGui.ExportConfig"));
        // Set before either thread starts, so the monitor loop cannot see false and close before
        // the export begins.
        this.exporting = true;
        ExtendedThread exportThread = ThreadUtils.newThread(this::exportActiveConfigForRootNode, "_ConfigurationManagementGui.export");
        exportThread.register();
        exportThread.start();
        ExtendedThread exportMonitorThread = ThreadUtils.newThread(() -> this.setExportMessageInProgressMonitor(plus), "_ConfigurationManagementGui.exportProgressMonitorUpdate");
        exportMonitorThread.register();
        exportMonitorThread.start();
    }

    /**
     * Polls once per second, so the monitor closes up to a second after the export thread clears
     * exporting.
     */
    private void setExportMessageInProgressMonitor(ProgressMonitorPlus progressMonitorPlus) {
        while(this.exporting) {
            // The speed shown is the data source's average bytes per second over a 1000 ms window,
            // formatted by ByteSize.
            String currentExportStatus = this.getCurrentExportStatus(ByteSize.toString((long)this.dataSource.getAverageBytesPerSecond(1000L)));
            progressMonitorPlus.setNote(currentExportStatus);
            ThreadUtils.sleep(1000L);
        }

        progressMonitorPlus.close();
    }

    @NotNull
    private String getCurrentExportStatus(String currentSpeed) {
        // "Initializing export" shows until exportNode records the first file name.
        return this.currentExportingFileName.isBlank() ? "Initializing export" : "Export speed: " + currentSpeed + "/s, file name: " + this.currentExportingFileName + ", Exporting node: " + this.currentExportingNode;
    }

    /**
     * Writes one version of a leaf node to exportDir/subdirectory/description. With
     * activeFileOnly, or when no table row is recorded (-1), the active version is used, and a
     * node without one is skipped with null. Otherwise the version comes from the recorded table
     * row along with the node's description and time. Read and write failures are logged as
     * warnings and do not stop a tree export.
     */
    private String exportNode(File exportDir, ConfigurationNode treeNode, boolean activeFileOnly) {
        String version;
        String description;
        long fileCreationTime;
        String configKey = treeNode.getConfigKey();
        String tableName = treeNode.getTableName();
        String columnName = treeNode.getColumnName();

        if (activeFileOnly) {
            version = treeNode.getActiveVersion();

            if (version == null)
                return null;

            description = treeNode.getActiveDescription();
            fileCreationTime = treeNode.getActiveFileCreationTime();
        } else {
            int tableRow = treeNode.getSelectedRow();
            if (tableRow == -1) {
                version = treeNode.getActiveVersion();

                if (version == null)
                    return null;

                description = treeNode.getActiveDescription();
                fileCreationTime = treeNode.getActiveFileCreationTime();
            } else {
                // The recorded row is a view index and JTable.getValueAt takes view indices, so a
                // sorted table still gives the right version.
                version = (String) this.configTable.getValueAt(tableRow, 0);
                description = treeNode.getDescription();
                fileCreationTime = treeNode.getFileCreationTime();
            }
        }

        // An empty description is replaced by a generated name from getConfigFileName.
        if (description.isEmpty()) {
            description = getConfigFileName(treeNode, version);
        }

        currentExportingFileName = description;

        // Each file type's subdirectory is recreated under the chosen export folder; mkdirs below
        // creates any missing parents.
        File subDir = new File(exportDir, treeNode.getSubdirectory());

        try {
            boolean isTextFile = treeNode.isTextConfigFileType();

            File outputFile = new File(subDir, description);

            if (!outputFile.getParentFile().exists()) {
                outputFile.getParentFile().mkdirs();
            }

            if (isTextFile) {
                FileUtils.writeText(outputFile, this.dataAccess.retrieveContentFromDB(tableName, columnName,
                        configKey, version));
            } else {
                this.dataAccess.retrieveBlobFromDB(tableName, columnName, configKey, version, (inputStream) -> {
                    try (OutputStream outputStream = FileUtils.newOutputStream(outputFile)){
                        inputStream.transferTo(outputStream);
                    }
                });
            }

            // The file gets the stored creation time as its modification time; a failure here only
            // logs a warning and keeps the written file.
            try {
                FileUtils.setLastModified(outputFile, fileCreationTime);
            } catch (IOException e) {
                log.warn(TextUtils.format(Messages.get("ConfigManagerEventType.exportModifiedDateWarning"),
                        description) + " " + e.getMessage());
            }

            if (log.isDebugEnabled()) {
                log.debug("ConfigExport.Debug: " + TextUtils.format(Messages.get("ConfigManagerEventType.exportInfo"),
                        configKey, version));
            }
        } catch (Exception e) {
            log.warn("ConfigExport.Warn: " + TextUtils.format(Messages.get("ConfigManagerEventType.exportWarning"),
                    configKey, version, ExceptionUtils.getMessage(e)), e);
        }

        return subDir + description;
    }

    /**
     * Builds an export file name from the node's label and a version. Example: label "Grids.xml
     * extra", version "1.0:5" equal (ignoring case) to the active version gives "Grids 1.05
     * default", followed by a dot and the lowercased XML type name for XML nodes.
     */
    public static String getConfigFileName(ConfigurationNode treeNode, String version) {
        String description;
        String activeVersion = treeNode.getActiveVersion();
        String configKey = treeNode.toString();
        ConfigFileTypeSimpleType fileType = treeNode.getFileType();
        String postFix;

        // The " default" suffix marks the active version; a null active version never matches.
        if (activeVersion != null && activeVersion.equalsIgnoreCase(version))
            postFix = " default";
        else
            postFix = "";

        // Keeps the first space-separated token and cuts it at the first ".xml", ".XML", ".html"
        // or ".HTML"; colons are removed from the version.
        description = configKey.split(" ")[0].split("\\.xml")[0].split("\\.XML")[0].split("\\.html")[0].split("\\.HTML")[0] + " " + version.replaceAll(":", "") + postFix;
        // Only XML and HTML nodes get an extension back; other types keep the bare name and
        // version.
        if (fileType == ConfigFileTypeSimpleType.XML)
            description += "." + ConfigFileTypeSimpleType.XML.toString().toLowerCase();
        else if (fileType == ConfigFileTypeSimpleType.HTML)
            description += "." + ConfigFileTypeSimpleType.HTML.toString().toLowerCase();

        return description;
    }

    /**
     * Walks the subtree depth first: nested title nodes recurse, leaves go to exportNode with the
     * same active-only flag.
     */
    private void exportTitleNode(File exportDir, ConfigurationNode treeNode, boolean activeVersionOnly) {
        ConfigurationNode parent = (ConfigurationNode) treeNode.getParent();
        String nodeId;
        // The progress label shows "parent/node" unless the parent is the root, in which case only
        // the node's own name is shown.
        if (parent != null && !parent.isRoot())
            nodeId = parent + "/" + treeNode;
        else
            nodeId = treeNode.toString();
        currentExportingNode = nodeId;

        Enumeration enumeration = treeNode.children();
        while (enumeration.hasMoreElements()) {
            ConfigurationNode child = (ConfigurationNode) enumeration.nextElement();
            if (child.isTitleNode())
                exportTitleNode(exportDir, child, activeVersionOnly);
            else
                exportNode(exportDir, child, activeVersionOnly);
        }
    }

    /**
     * Asks for an existing export folder and loops until one is chosen or the user cancels, which
     * returns null. A chosen folder is remembered in exportConfigDir and in UserSettings.
     */
    public File askExportDir() {
        File exportDir;
        while (true) {
            exportDir = this.exportConfigDir;

            // When the remembered folder is gone, the default region/export_config is offered:
            // Cancel returns null, Yes creates it, No starts the chooser at the region folder.
            if (!exportDir.exists()) {
                exportDir = new File(FewsInstance.getRegionDir().getAbsolutePath() + File.separatorChar + "export_config");
                int result = JOptionPane.showConfirmDialog(this, "The default export directory \n" + exportDir + "\n does not yet exist. \n\nPlease confirm if you would like to create it, select No for specifying a different directory.");
                if (result == JOptionPane.CANCEL_OPTION) {
                    return null;
                }

                if (result == JOptionPane.YES_OPTION) {
                    try {
                        ObjectUtils.ignoreResult(exportDir.mkdir());
                    } catch (Exception ex) {
                        log.error("Error during exportConfigDir %s", ex);
                        return null;
                    }
                } else
                    exportDir = FewsInstance.getRegionDir();
            }

            // Pre-selecting "." inside the folder makes the chooser open in that folder itself.
            JFileChooser fileChooser = new FastFileChooser(exportDir);
            fileChooser.setSelectedFile(new File(exportDir, "."));
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
                return null;

            exportDir = fileChooser.getSelectedFile();

            if (exportDir == null)
                return null;

            // For a missing chosen folder: No asks again, Yes creates it, and any other answer,
            // such as closing the dialog, returns null.
            if (!exportDir.exists()) {
                int result = JOptionPane.showConfirmDialog(this, "The default export directory \n" + exportDir + "\n does not yet exist. \n\nPlease confirm if you would like to create it, select No for specifying a different directory.");
                if (result == JOptionPane.NO_OPTION)
                    continue;

                if (result != JOptionPane.YES_OPTION)
                    return null;

                try {
                    // mkdir creates one level only, so when parents are missing it fails,
                    // isDirectory below is false and the loop asks again.
                    exportDir.mkdir();
                } catch (Exception e) {
                    log.error("Error during exportConfigDir %s", e);
                    return null;
                }
            }

            // Only an existing directory ends the loop; otherwise the dialog sequence starts over
            // from the remembered folder.
            if (exportDir.isDirectory()) {
                exportConfigDir = exportDir;
                UserSettings.setString("ConfigManagement", "ExportConfigPath", exportDir.getAbsolutePath());
                return exportDir;
            }
        }
    }

    /**
     * Same two-thread setup as exportAllMenuItem_actionPerformed, but only the selected node is
     * exported.
     */
    private void exportButton_actionPerformed(ActionEvent evt) {
        ProgressMonitorPlus plus = getProgressMonitor(Messages.get("ConfigurationManagementGui.ExportConfig"));
        this.exporting = true;
        ExtendedThread exportThread = ThreadUtils.newThread(this::exportAllConfigForSelectedNode, "_ConfigurationManagementGui.export");
        exportThread.register();
        exportThread.start();
        ExtendedThread exportMonitorThread = ThreadUtils.newThread(() -> this.setExportMessageInProgressMonitor(plus), "_ConfigurationManagementGui.exportProgressMonitorUpdate");
        exportMonitorThread.register();
        exportMonitorThread.start();
    }

    /**
     * Without a selection it returns at once; the finally block still clears exporting so the
     * monitor thread closes its dialog.
     */
    private void exportAllConfigForSelectedNode() {
        try {
            this.exporting = true;
            TreePath selectionPath = treePanel.getSelectionPath();
            if (selectionPath == null) {
                return;
            }

            ConfigurationNode treeNode = (ConfigurationNode) selectionPath.getLastPathComponent();
            exportConfigForNode(treeNode, true, false);
        } finally {
            this.exporting = false;
        }
    }

    /**
     * Exports only active versions from the root, because both flags passed are true.
     */
    private void exportActiveConfigForRootNode() {
        try {
            this.exporting = true;
            exportConfigForNode(treePanel.getRootNode(), true, true);
        } finally {
            this.exporting = false;
        }
    }

    /**
     * The two flags pick the version rule apart: useActiveVersionTitle applies when the node is a
     * title node, useActiveVersionNode when it is a leaf.
     */
    private void exportConfigForNode(ConfigurationNode treeNode, boolean useActiveVersionTitle, boolean useActiveVersionNode) {
        this.statusBar.setBackground(this.getSystemStatusColor(), String.valueOf(3));
        log.info("Export.Started: " + Messages.get("ConfigManagerEventType.exportStarted") + " - " + treeNode.getUserObject());
        File exportDir = this.askExportDir();
        // A cancelled folder choice clears exporting right away, so the monitor closes without
        // anything written.
        if (exportDir == null) {
            this.exporting = false;
            log.info("Export.Canceled: " + Messages.get("ConfigManagerEventType.exportWarning") + " no valid directory specified");
        } else {
            if (treeNode.isTitleNode())
                exportTitleNode(exportDir, treeNode, useActiveVersionTitle);
            else
                exportNode(exportDir, treeNode, useActiveVersionNode);
            log.info("Export.Finished: " + Messages.get("ConfigManagerEventType.exportFinished") + " - " + exportDir + " - " + treeNode.getUserObject());
            this.statusBar.setBackground(this.getSystemStatusColor(), String.valueOf(3));
        }
    }

    /**
     * On Windows, rundll32 with url.dll's FileProtocolHandler is tried first; if that process is
     * still running after 100 ms, exitValue throws IllegalThreadStateException and the file counts
     * as opened.
     */
    private static void openConfigFile(String fileName) {
        try {
            if (SystemUtils.IS_MS_WINDOWS) {
                try {
                    Process process = Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + fileName);

                    try {
                        // If the process has already ended, or exec failed, control goes on to
                        // Desktop.open below.
                        ThreadUtils.sleep(100L);
                        process.exitValue();
                    } catch (IllegalThreadStateException e){
                        return;
                    }
                } catch (Exception ignored) {
                }
            }

            // Desktop.open uses the platform's default program; any failure, including no desktop
            // support, is only logged.
            Desktop.getDesktop().open(new File(fileName));
        } catch (Exception e) {
            log.error("Could not open file %s. %s", fileName, e);
        }

    }

    /**
     * Reloads the data store's configuration cache from the database; deletion, import and commit
     * call it after changing rows.
     */
    public void refresh() throws DataStoreException {
        this.dataStore.getConfig().refresh();
    }

    private void deleteSelectedInactiveNode() {
        if (this.treePanel.getSelectionPath() == null) {
            return;
        }

        String buttons = Messages.get("ConfigurationManagementGui.DeleteInactiveConfigMessage");
        // YES_NO_OPTION with a warning icon; only YES (0) continues.
        int n = JOptionPane.showConfirmDialog(this, buttons, Messages.get("ConfigurationManagementGui.deleteTitle"), 0, 2);
        if (n != 0) {
            return;
        }

        ConfigurationNode treeNode = (ConfigurationNode)this.treePanel.getSelectionPath().getLastPathComponent();
        ProgressMonitorPlus progressMonitor = getProgressMonitor(Messages.get("ConfigurationManagementGui.CheckConfig"));
        // The selected node is read on the event dispatch thread before the worker starts, so
        // later tree clicks do not change what is processed.
        ThreadUtils.newThread(() -> {
            this.deleteInactives(treeNode, progressMonitor);
        }, "_checkImportCandidates").start();
    }

    /**
     * Runs on a worker thread and only queues the non-active versions under the node for deletion
     * in the revision manager; nothing is removed from the database until the next commit. The
     * monitor is closed in the finally block.
     */
    private void deleteInactives(ConfigurationNode selectedNode, ProgressMonitorPlus progressMonitor) {
        try {
            // countNodesForDeletion also changes the selected row of every leaf it visits, leaving
            // each at its last version.
            progressMonitor.setMaximum(countNodesForDeletion(selectedNode, true));
            progressMonitor.setNote(Messages.get("ConfigurationManagementGui.DeleteInactive"));

            this.statusBar.setBackground(this.getSystemStatusColor(), String.valueOf(3));

            try {
                this.dataStore.getConfig().refresh();
            } catch (DataStoreException e) {
                log.warn("Failed to refresh datastore %s", e);
            }

            progressMonitor.setNote("Deleting inactive files...");

            // The row is reset to -1 so that a leaf node has every version visited rather than
            // just the one last recorded.
            selectedNode.setSelectedRow(-1);
            // The true flag makes every active version be skipped, so only inactive ones are
            // queued.
            boolean activeRemoved = markInactiveNodesForDeletion(selectedNode, true);
            log.info("Found " + this.revisionManager.getDeletedConfigFilesSize() + " files for deletion. Press Save All to process them.");
            ConfigurationNode titleNode = (ConfigurationNode) selectedNode.getParent();

            // The tree is rebuilt only when at least one version was queued.
            if (activeRemoved) {
                progressMonitor.setNote("Purging records marked for deletion...");
                try {
                    this.refresh();
                } catch (Exception e) {
                    log.error("Failed to refresh datastore %s", e);
                }
                progressMonitor.setNote("Updating UI...");
                selectedNode.getRefreshedConfigVersionData();
                // Called with removedNodes 0, so the loop in refreshTitleNodes starts at the last
                // child.
                this.refreshTitleNodes(selectedNode, (selectedNode.getChildCount()), 0);
            }

            this.statusBar.setBackground(this.getSystemStatusColor(), String.valueOf(3));

        } finally {
            progressMonitor.close();
        }
    }

    /**
     * Reloads version data below a node and removes leaves left without versions. Children are
     * visited from the highest index down, so removing child i does not shift the indices still to
     * visit. removedNodes is an int parameter, so the increment in the leaf branch does not reach
     * the caller's loop.
     */
    private void refreshTitleNodes(ConfigurationNode treeNode,  int childCount, int removedNodes) {
        ConfigurationNode node;

        if (treeNode.isTitleNode()) {
            treeNode.getRefreshedConfigVersionData();
            if (childCount != 0) {
                // With removedNodes 0 and four children the loop visits indices 3, 2, 1 and 0.
                for (int i = childCount - removedNodes - 1; i >= 0; --i) {
                    node = (ConfigurationNode) treeNode.getChildAt(i);
                    node.getRefreshedConfigVersionData();
                    refreshTitleNodes(node, node.getChildCount(), removedNodes);
                }
            }

            // Each visit overwrites selectedNode, and a title node sets it after its children, so
            // the outermost node of the call ends up displayed.
            this.selectedNode = treeNode;
            this.tableDirty = true;
        } else {
            treeNode.getRefreshedConfigVersionData();
            // A leaf whose table is now empty leaves the tree.
            if (treeNode.getConfigVersionData().getRowCount() == 0) {
                this.treePanel.removeNode(treeNode);
                ++removedNodes;
            }

            this.selectedNode = treeNode;
            this.tableDirty = true;
        }

    }

    /**
     * Queues deletions in the revision manager and returns true when at least one version was
     * queued. A title node recurses into its children; a leaf with no row recorded tries each row;
     * a leaf with a row queues that row's version. With isInactive true the active version is
     * skipped; with false it is first taken out of the current revision.
     */
    private boolean markInactiveNodesForDeletion(ConfigurationNode selectedNode, boolean isInactive) {
        boolean activeRemoved = false;

        if (selectedNode.isTitleNode()) {
            for (int i1 = 0; i1 < selectedNode.getChildCount(); ++i1) {
                ConfigurationNode childTreeNode = (ConfigurationNode) selectedNode.getChildAt(i1);
                if (childTreeNode.isTitleNode()) {
                    if (markInactiveNodesForDeletion(childTreeNode, isInactive)) {
                        activeRemoved = true;
                    }
                } else {
                    // Each row is set as the child's selected row before recursing, and the call
                    // ends in the last branch; the child keeps the last row afterwards.
                    for (int i = 0; i < childTreeNode.getConfigVersionData().getRowCount(); ++i) {
                        childTreeNode.setSelectedRow(i);
                        if (markInactiveNodesForDeletion(childTreeNode, isInactive))
                            activeRemoved = true;
                    }
                }
            }
        } else if (selectedNode.getSelectedRow() == -1) {
            for (int i = 0; i < selectedNode.getConfigVersionData().getRowCount(); ++i) {
                selectedNode.setSelectedRow(i);
                if (markInactiveNodesForDeletion(selectedNode, isInactive))
                    activeRemoved = true;
            }
        } else {
            String tableName = selectedNode.getTableName();
            String tableRow = Integer.toString(selectedNode.getSelectedRow());
            // Versions are looked up by the row number as a string, so row 2 looks up the counter
            // "2".
            String selectedVersion = (String) selectedNode.getConfigVersionData().getVersionFromCounter(tableRow);

            if (selectedVersion == null)
                return false;

            CompoundKey configKey = new CompoundKey(ConfigFileDetails.getDirectoryName(tableName), selectedNode.getConfigKey());
            // An active version is either skipped (inactive-only mode) or taken out of the current
            // revision and cleared on the node before it is queued.
            if (selectedVersion.equals(selectedNode.getActiveVersion())) {
                if (isInactive)
                    return false;

                String removedVersion = this.revisionManager.removeFromCurrentRevision(configKey);
                log.info("Removing active version " + removedVersion + " == " + selectedVersion);
                selectedNode.setActiveVersion(null);
            }

            // The deletion is keyed by the table's directory name plus the config key, the same
            // CompoundKey used for revision entries.
            this.revisionManager.addToDeletedFiles(configKey, selectedVersion);
            activeRemoved = true;
        }

        return activeRemoved;
    }

    /**
     * Shares its checks with deleteMenuItem_actionPerformed: a leaf needs at least one selected
     * table row, while a title node goes on without one.
     */
    private void deleteButton_actionPerformed(ActionEvent evt) {
        if (this.treePanel.getSelectionPath() == null) {
            return;
        }

        ConfigurationNode title = (ConfigurationNode)this.treePanel.getSelectionPath().getLastPathComponent();
        int nbrOfSelectedRows = this.configTable.getSelectedRowCount();
        // The information dialog asks the user to select a file; nothing is deleted.
        if (!title.isTitleNode() && nbrOfSelectedRows < 1) {
            JOptionPane.showMessageDialog(this, Messages.get("ConfigurationManagementGui.selectAtLeastOneFile"), Messages.get("ConfigurationManagementGui.noFilesSelected"), 1);
        } else {
            this.deleteSelectedNodes();
        }
    }

    /**
     * The same path as deleteButton_actionPerformed, used by the tree popup and the management
     * menu.
     */
    private void deleteMenuItem_actionPerformed(ActionEvent evt) {
        if (this.treePanel.getSelectionPath() == null) {
            return;
        }

        ConfigurationNode treeNode = (ConfigurationNode)this.treePanel.getSelectionPath().getLastPathComponent();
        int nbrOfSelectedRows = this.configTable.getSelectedRowCount();
        if (!treeNode.isTitleNode() && nbrOfSelectedRows < 1) {
            JOptionPane.showMessageDialog(this, Messages.get("ConfigurationManagementGui.selectAtLeastOneFile"), Messages.get("ConfigurationManagementGui.noFilesSelected"), 1);
        } else {
            this.deleteSelectedNodes();
        }
    }

    /**
     * Only title nodes need a confirmation, since a title node covers all files below it; YES (0)
     * returns true and any other answer returns false.
     */
    private boolean checkTitleNode(ConfigurationNode treeNode) {
        if (treeNode.isTitleNode()) {
            String buttons = Messages.get("ConfigurationManagementGui.deleteMessage");
            int n = JOptionPane.showConfirmDialog(this, buttons, Messages.get("ConfigurationManagementGui.deleteTitle"), 0, 2);
            if (n != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reached when the active version was selected and the node has other versions; the message is
     * shown and the caller stops the deletion.
     */
    private void checkActiveNode(ConfigurationNode treeNode) {
        if (treeNode.getConfigVersionData().getRowCount() > 1) {
            JOptionPane.showMessageDialog(this, Messages.get("ConfigurationManagementGui.selectOtherActive"), Messages.get("ConfigurationManagementGui.deleteTitle"), 1);
        }

    }

    /**
     * Returns the raw JOptionPane answer; the caller treats 0 (YES) as consent.
     */
    private int confirmDeletingActiveNode(ConfigurationNode treeNode) {
        String buttons = Messages.get("ConfigurationManagementGui.deleteActive");
        int n = JOptionPane.showConfirmDialog(this, buttons, Messages.get("ConfigurationManagementGui.deleteTitle"), 0, 2);
        return n;
    }

    /**
     * Checks each selected table row before the worker thread starts, so any refusal leaves the
     * revision unchanged. The caller must have a tree selection.
     */
    private void deleteSelectedNodes() {
        ConfigurationNode selectedNode = (ConfigurationNode)this.treePanel.getSelectionPath().getLastPathComponent();
        if (!this.checkTitleNode(selectedNode)) {
            return;
        }
        int[] selectedRows = this.configTable.getSelectedRows();
        TableModel tblModel = this.configTable.getModel();

        // Rows are view indices and are converted to model rows before column 0 is read.
        for (int r : selectedRows) {
            String version = (String) tblModel.getValueAt(this.configTable.convertRowIndexToModel(r), 0);

            if (version == null) {
                return;
            }

            // Deleting the only version while it is active needs an extra confirmation; refusing
            // ends the whole deletion.
            if (selectedNode.getConfigVersionData().getRowCount() == 1 && version.equals(selectedNode.getActiveVersion())) {
                int result = this.confirmDeletingActiveNode(selectedNode);
                if (result != 0) {
                    return;
                }
            } else if (version.equals(selectedNode.getActiveVersion())) {
                // An active version among others stops the deletion here, after checkActiveNode
                // tells the user to activate another version first.
                this.checkActiveNode(selectedNode);
                return;
            }
        }

        // The worker thread queues the deletions and updates the tree; it closes this monitor in
        // its finally block.
        ProgressMonitorPlus progressMonitor = getProgressMonitor(Messages.get("ConfigurationManagementGui.CheckConfig"));
        ThreadUtils.newThread(() -> {
            this.deleteActives(selectedNode, progressMonitor);
        }, "_checkImportCandidates").start();
    }

    /**
     * Runs on a worker thread. markNodesForDeletionMultipleSelect queues the deletions; then the
     * tree is rebuilt entirely for a title node, or the leaf is reloaded and removed once it has
     * no versions left. The monitor is closed on every path.
     */
    private void deleteActives(ConfigurationNode selectedNode, ProgressMonitorPlus progressMonitor) {
        try {
            // The false flag counts active versions as well.
            progressMonitor.setMaximum(countNodesForDeletion(selectedNode, false));
            progressMonitor.setNote(Messages.get("ConfigurationManagementGui.deleteTitle"));
            this.statusBar.setBackground(this.getSystemStatusColor(), String.valueOf(3));
            try {
                this.dataStore.getConfig().refresh();
            } catch (DataStoreException e) {
                log.warn( "Failed to refresh datastore %s", e);
            }
            progressMonitor.setNote("Deleting files...");

            // Nothing in the tree changes when no version was queued.
            if (this.markNodesForDeletionMultipleSelect(selectedNode, false)) {
                boolean readAllFiles = false;
                ConfigurationNode titleNode = (ConfigurationNode) selectedNode.getParent();
                // Removing the last leaf of a title node that is nested below another title node
                // sets readAllFiles, so the whole tree is rebuilt rather than leaving an empty
                // title node.
                if (selectedNode.getParent() != null && titleNode.getChildCount() == 1) {
                    ConfigurationNode titletitleNode = (ConfigurationNode) titleNode.getParent();
                    if (titletitleNode != null && !titletitleNode.isRoot()) {
                        readAllFiles = true;
                    }
                }

                try {
                    this.refresh();
                } catch (Exception e) {
                    log.error("Failed to refresh datastore %s", e);
                }
                progressMonitor.setNote("Updating UI...");
                // A title node deletion can touch any part of the tree, so the tree is rebuilt and
                // the root selected.
                if (selectedNode.isTitleNode()) {
                    this.populateTree(true);
                    this.treePanel.selectRoot();
                } else {
                    selectedNode.getRefreshedConfigVersionData();
                    // An empty version table means every version of the file was queued, so the
                    // leaf is removed.
                    if (selectedNode.getConfigVersionData().getRowCount() == 0) {
                        this.treePanel.removeNode(selectedNode);
                        if (readAllFiles) {
                            this.populateTree(true);
                            this.treePanel.selectRoot();
                        }
                    }

                    // refreshTimer redraws this node's table on its next tick.
                    this.selectedNode = selectedNode;
                    this.tableDirty = true;
                }
            }

            this.statusBar.setBackground(this.getSystemStatusColor(), String.valueOf(3));
        } finally {
            progressMonitor.close();
        }
    }

    /**
     * Sizes the deletion progress monitor by walking the subtree like the mark methods, setting
     * each visited leaf's selected row along the way. A single version counts as 0 when its
     * version is missing or when it is active in inactive-only mode; otherwise it counts as 1 when
     * the node has one version, or as the node's version count.
     */
    private static int countNodesForDeletion(ConfigurationNode treeNode, boolean deleteInactive) {
        int totalNodesForDeletion;
        int nbrOfRows;
        if (treeNode.isTitleNode()) {
            totalNodesForDeletion = 0;
            int childCount = treeNode.getChildCount();

            for (int i = 0; i < childCount; ++i) {
                ConfigurationNode childNode = (ConfigurationNode) treeNode.getChildAt(i);
                if (childNode.isTitleNode()) {
                    totalNodesForDeletion += countNodesForDeletion(childNode, deleteInactive);
                } else {
                    nbrOfRows = childNode.getConfigVersionData().getRowCount();

                    for (int j = 0; j < nbrOfRows; ++j) {
                        // The recursive call uses row j through the last branch; the child keeps
                        // the last row once the loop ends.
                        childNode.setSelectedRow(j);
                        totalNodesForDeletion += countNodesForDeletion(childNode, deleteInactive);
                    }
                }
            }

            return totalNodesForDeletion;
        } else if (treeNode.getSelectedRow() == -1) {
            // A leaf with no row recorded adds up the count for each of its rows in turn.
            totalNodesForDeletion = 0;
            nbrOfRows = treeNode.getConfigVersionData().getRowCount();

            for (int row = 0; row < nbrOfRows; ++row) {
                treeNode.setSelectedRow(row);
                totalNodesForDeletion += countNodesForDeletion(treeNode, deleteInactive);
            }

            return totalNodesForDeletion;
        } else {
            String tableRow = Integer.toString(treeNode.getSelectedRow());
            ConfigVersionData dataModel = treeNode.getConfigVersionData();
            // The row number is turned into the counter key used by ConfigVersionData, so row 0
            // looks up "0".
            String version = (String) dataModel.getVersionFromCounter(tableRow);

            if (version == null) {
                return 0;
            } else if (version.equals(treeNode.getActiveVersion()) && deleteInactive) {
                return 0;
            } else {
                nbrOfRows = dataModel.getRowCount();
                if (nbrOfRows == 1) {
                    return 1;
                } else {
                    return nbrOfRows;
                }
            }
        }
    }

    /**
     * Only called with deleteInactive false. A title node recurses into its children. A leaf shown
     * in the table marks every version in the table's current selection; a leaf reached from a
     * title node marks the version of its selected row. The active one is taken out of the
     * current revision first.
     */
    private boolean markNodesForDeletionMultipleSelect(ConfigurationNode selectedNode, boolean deleteInactive) {
        boolean activeRemoved = false;
        if (selectedNode.isTitleNode()) {
            for (int i = 0; i < selectedNode.getChildCount(); ++i) {
                ConfigurationNode childNode = (ConfigurationNode) selectedNode.getChildAt(i);
                if (childNode.isTitleNode()) {
                    if (markNodesForDeletionMultipleSelect(childNode, deleteInactive)) {
                        activeRemoved = true;
                    }
                } else {
                    for (int j = 0; j < childNode.getConfigVersionData().getRowCount(); ++j) {
                        childNode.setSelectedRow(j);
                        if (this.markNodesForDeletionMultipleSelect(childNode, deleteInactive))
                            activeRemoved = true;
                    }
                }
            }
        } else if (selectedNode.getSelectedRow() == -1) {
            for (int i = 0; i < selectedNode.getConfigVersionData().getRowCount(); ++i) {
                selectedNode.setSelectedRow(i);
                if (this.markNodesForDeletionMultipleSelect(selectedNode, deleteInactive))
                    activeRemoved = true;
            }
        } else {
            String tableName = selectedNode.getTableName();
            TableModel dataModel = this.configTable.getModel();
            TreePath selectionPath = this.treePanel.getSelectionPath();
            boolean shownInTable = selectionPath != null && selectionPath.getLastPathComponent() == selectedNode;
            int[] selectedRows = shownInTable ? this.configTable.getSelectedRows() : new int[]{selectedNode.getSelectedRow()};

            // When the node is not the one shown in the table, the array holds its recorded row,
            // which is read through the version counter instead of the table.
            for (int r : selectedRows) {
                String version = shownInTable ? (String) dataModel.getValueAt(this.configTable.convertRowIndexToModel(r), 0)
                        : (String) selectedNode.getConfigVersionData().getVersionFromCounter(Integer.toString(r));
                if (version == null)
                    return false;

                CompoundKey configKey = new CompoundKey(ConfigFileDetails.getDirectoryName(tableName), selectedNode.getConfigKey());
                if (version.equals(selectedNode.getActiveVersion())) {
                    if (deleteInactive)
                        return false;

                    String removedVersion = this.revisionManager.removeFromCurrentRevision(configKey);
                    log.info("Removing active version " + removedVersion + " == " + version);
                    selectedNode.setActiveVersion(null);
                }

                this.revisionManager.addToDeletedFiles(configKey, version);
                activeRemoved = true;
            }
        }

        return activeRemoved;
    }

    /**
     * Without a tree selection the root node is used, so the root import dialog opens.
     */
    private void importButton_actionPerformed(ActionEvent evt) {
        TreePath treePath = this.treePanel.getSelectionPath();
        ConfigurationNode treeNode = treePath != null ? (ConfigurationNode)treePath.getLastPathComponent() : this.treePanel.getRootNode();
        // The root node imports a whole config folder through SelectConfigRootDialog; every other
        // node imports chosen files or folders through importProcess.
        if (treeNode.getDataRelation() == DataRelationSimpleType.ROOTNODE) {
            this.importRootConfig(treeNode, configInsert);
        } else {
            this.importProcess(treeNode, configInsert);
        }

    }

    /**
     * Takes a root folder from the dialog and looks for import candidates on a worker thread. A
     * dialog value other than 0 cancels, and a folder that does not exist is only logged.
     */
    private void importRootConfig(ConfigurationNode selectedNode, ConfigInsert ci) {
        String selectedDirectory = "";
        SelectConfigRootDialog scrDialog = new SelectConfigRootDialog(this, true, this.importConfigDir);
        scrDialog.setVisible(true);
        if (scrDialog.getValue() != 0) {
            return;
        }

        File importConfigDir = new File(scrDialog.getSelectedDirectory());
        if (!importConfigDir.exists()) {
            log.warn("Import.Warn: " + TextUtils.format(Messages.get("ConfigurationManagementGui.invalidDirectory"), scrDialog.getSelectedDirectory()));
            return;
        }

        File configFolder = new File(importConfigDir, "Config");
        // Folder choice example: picking /r/Config with no nested Config folder makes
        // existConfigFolder false, so /r is used; picking /r, or /r/Config with a Config folder
        // inside it, keeps the pick.
        boolean existConfigFolder = (configFolder.exists() && configFolder.isDirectory()) || !importConfigDir.getName().equals("Config");
        selectedDirectory = existConfigFolder ? scrDialog.getSelectedDirectory() : importConfigDir.getParent();
        importConfigDir = new File(selectedDirectory);

        // The folder as resolved above, not the dialog's raw pick, is saved as the next start
        // folder.
        UserSettings.setString("ConfigManagement", "ImportConfigPath", importConfigDir.getAbsolutePath());
        this.importConfigDir = importConfigDir;

        // Passed on so that getModifiedImportCandidates can limit the search to changed files.
        boolean isOnlyLookForModifiedFiles = scrDialog.isModifiedOnly();

        final String finalSelectedDirectory = selectedDirectory;

        ProgressMonitorPlus progressMonitor = getProgressMonitor(Messages.get("ConfigurationManagementGui.CheckConfig"));
        // The monitor opened above is closed by processRootNodeImportCandidates before the review
        // dialog appears.
        ThreadUtils.newThread(() -> {
            processRootNodeImportCandidates(selectedNode, ci, finalSelectedDirectory, isOnlyLookForModifiedFiles, progressMonitor);
        }, "_checkImportCandidates").start();
    }

    /**
     * Runs on a worker thread. Candidates and the nodes with no file in the folder are collected,
     * checked by ci and shown in a review dialog. Only a dialog value of 0 leads to
     * insertCandidatesIntoDatabase.
     */
    private void processRootNodeImportCandidates(ConfigurationNode selectedNode, ConfigInsert ci, String selectedDirectory, boolean isOnlyLookForModifiedFiles, ProgressMonitorPlus progressMonitor) {
        progressMonitor.setNote(Messages.get("ConfigurationManagementGui.SearchingForConfig"));

        // Returns both the files to import and the existing nodes without a matching file; the
        // latter can be deactivated later.
        ConfigImportInfo configImportInfo = ConfigFileImportUtils.getModifiedImportCandidates(selectedNode, selectedDirectory, isOnlyLookForModifiedFiles, progressMonitor, this.dataSource);

        ConfigFileImportCandidate[] confFileCandidates = configImportInfo.getCandidates();
        ConfigurationNode[] missingConfigDataNodes = configImportInfo.getMissingConfigDataGuiNodes();
        List<Object[]> missingConfigData = new ArrayList<>();
        try {
            // checkImportCandidates must run before checkLargeFile, because it sets the large-file
            // flag that checkLargeFile reads.
            ci.checkImportCandidates(confFileCandidates, progressMonitor);
            this.checkLargeFile(ci);
            getMissingConfigData(missingConfigDataNodes, missingConfigData);
        } finally {
            // The monitor is closed before the review dialog opens, even when checking throws.
            progressMonitor.close();
        }

        ImportReviewDialog dialog = this.getImportReviewDialog(confFileCandidates, missingConfigData);
        if (dialog.getValue() != 0) {
            return;
        }

        // The deactivation choice decides whether the missing nodes' files leave the current
        // revision.
        boolean deactivationMapping = dialog.isDeactivationSelected();
        this.insertCandidatesIntoDatabase(confFileCandidates, missingConfigDataNodes, deactivationMapping);
    }

    /**
     * Opens a fresh monitor for the insert; insertIntoConfigTables closes it.
     */
    private void insertCandidatesIntoDatabase(ConfigFileImportCandidate[] confFileCandidates, ConfigurationNode[] missingConfigData, boolean deactivationMapping) {
        this.insertIntoConfigTables(confFileCandidates, getProgressMonitor(Messages.get("ConfigurationManagementGui.ImportConfig")), missingConfigData, deactivationMapping);
    }

    /**
     * The callers read getValue() right after this returns, so they rely on setVisible not
     * returning until the dialog is closed.
     */
    private ImportReviewDialog getImportReviewDialog(ConfigFileImportCandidate[] configFileImportCandidates, List<Object[]> missingConfig) {
        ImportReviewDialog reviewDialog = new ImportReviewDialog(this, this.dateFormat, true, configFileImportCandidates, missingConfig, true);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The height is two thirds of the screen height, so a 1080 pixel screen gives 720; the
        // width keeps the packed preferred width.
        reviewDialog.setPreferredSize(new Dimension(reviewDialog.getPreferredSize().width, (int)(screenSize.height / 1.5D)));
        reviewDialog.pack();
        reviewDialog.setVisible(true);
        return reviewDialog;
    }

    /**
     * Shows a wait cursor over the window, reloads the config store and rebuilds the tree without
     * a progress monitor; selectedNode is cleared so the next timer tick shows no particular node.
     */
    public void refreshAfterConfigUpdate() {
        try {
            // The cursor is reset in the finally block even when the rebuild throws.
            startWaitCursor(this.mainTabPane);

            try {
                this.refresh();
            } catch (Exception e) {
                log.error("Cannot refresh Config DataStore after import: %s", e);
            }

            this.selectedNode = null;
            this.populateTree(false);
        } finally {
            stopWaitCursor(this.mainTabPane);
        }

    }

    /**
     * Inserts each selected candidate and records its file in the current revision with the
     * version "uncommitted"; a failing file is logged and the loop goes on. With deactivation on,
     * the files of the missing nodes leave the current revision. The monitor is always closed and
     * the tree rebuilt afterwards.
     */
    private void insertIntoConfigTables(ConfigFileImportCandidate[] confFileCandidates, ProgressMonitorPlus progressMonitor, ConfigurationNode[] missingConfigData, boolean deactivationMapping) {
        try {
            log.info("Import.Started: " + Messages.get("ConfigManagerEventType.importStarted"));

            for (int i = 0; i < confFileCandidates.length; ++i) {
                ConfigFileImportCandidate currentCandidate = confFileCandidates[i];
                // Candidates the user unticked in the review dialog are skipped.
                if (currentCandidate.isSelected()) {
                    progressMonitor.setNote("Importing file: " + currentCandidate.getNode());
                    // The percentage is set before the insert, so with 10 candidates the fifth (i
                    // = 4) shows 40 and the bar never reaches 100.
                    int progressMeter = (i * 100) / confFileCandidates.length;
                    progressMonitor.setProgress(progressMeter);

                    try {
                        // Only a true result from doInsertCandidate changes the revision.
                        if (configInsert.doInsertCandidate(currentCandidate)) {
                            String directoryName = ConfigFileDetails.getDirectoryName(currentCandidate.getTableName());
                            String configKey = currentCandidate.getConfigType();
                            CompoundKey fileKey = new CompoundKey(directoryName, configKey);
                            // The key is the directory name plus config type; a version already in
                            // the revision under that key is replaced and returned.
                            String previousVersion = this.revisionManager.addToCurrentRevision(fileKey, "uncommitted");

                            if (previousVersion != null && log.isDebugEnabled()) {
                                log.debug("Overwriting version " + previousVersion + " with uncommitted");
                            }

                            // The last inserted candidate's node becomes selectedNode, but
                            // refreshAfterConfigUpdate in the finally block clears it again.
                            this.selectedNode = currentCandidate.getNode();
                            log.info("Import of " + currentCandidate.getImportFile().getName() + " completed successfully.");
                        }
                    } catch (Exception e) {
                        log.warn("Invalid operation during auto file import for file %s %s", currentCandidate.getImportFile(), e);
                    }
                }
            }

            // Deactivation applies only to root imports, since the sub-node flow passes null for
            // missingConfigData.
            if (missingConfigData != null && deactivationMapping) {
                for (ConfigurationNode node : missingConfigData) {
                    String configKey = node.getConfigKey();
                    String directoryName = ConfigFileDetails.getDirectoryName(node.getTableName());
                    CompoundKey key = new CompoundKey(directoryName, configKey);
                    String removedVersion = this.revisionManager.removeFromCurrentRevision(key);
                    if (removedVersion != null && log.isDebugEnabled()) {
                        log.debug("Removing version " + removedVersion + " for " + configKey);
                    }

                    node.setActiveVersion(null);
                    // The node's version data is cleared as well as its active version.
                    node.setConfigVersionData(null);
                }
            }

        } catch (Exception e) {
            log.error(e);
        } finally {
            progressMonitor.close();
            // Runs after the monitor closes, whether or not the loop threw.
            this.refreshAfterConfigUpdate();
        }

    }

    /**
     * Opens a modal, non-cancelable monitor without an OK button over the top window, shown at
     * once (both delays are 0 ms). Every caller must close it; each use in this class closes it in
     * a finally block or through the export monitor thread.
     */
    public static ProgressMonitorPlus getProgressMonitor(String note) {
        ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), note);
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
     * Builds one review row per missing node from its active version's data; nodes without version
     * data or without an active row are skipped, and null input adds nothing.
     */
    private static void getMissingConfigData(ConfigurationNode[] missingConfigNodes, List<Object[]> missingConfigData) {
        if (missingConfigNodes == null) {
            return;
        }

        for (ConfigurationNode missingNode : missingConfigNodes) {
            ConfigVersionData missingVersions = missingNode.getConfigVersionData();
            if (missingVersions != null) {
                Object[] activeConfig = missingVersions.getConfigDataForVersion(missingNode.getActiveVersion());
                if (activeConfig != null) {
                    // The array is cloned before column 0 is replaced with the config key, so the
                    // node's own version data stays as it was.
                    Object[] cloneActiveConfig = activeConfig.clone();
                    cloneActiveConfig[0] = missingNode.getConfigKey();
                    missingConfigData.add(cloneActiveConfig);
                }
            }
        }

    }

    /**
     * Shown only after checkImportCandidates has met a large file; the message text gets a
     * documentation address through TextUtils.format.
     */
    private void checkLargeFile(ConfigInsert ci) {
        if (!ci.isLargeFileEncountered()) {
            return;
        }
        String url = "http://docs.example/config-management-tool";

        String htmlMessage = Messages.get("ConfigurationManagementGui.LinkLargeFileInfo");

        // A read-only text area is used so the address can be selected and copied; its background
        // is copied from a JOptionPane to match the dialog.
        JTextArea textArea = new JTextArea(TextUtils.format(htmlMessage, url));
        textArea.setEditable(false);
        textArea.setBackground((new JOptionPane()).getBackground());

        Object[] options = {textArea, "OK"};

        JOptionPane.showOptionDialog(this, Messages.get("ConfigurationManagementGui.LargeFile"), App.getProduct(), 0, 2, (Icon)null, options, options[1]);
    }

    /**
     * Expands the chosen files and folders into a flat list of files. Files keep the order in
     * which they are first met, duplicates are dropped by the LinkedHashSet, each input folder is
     * walked once, and inputs that are neither file nor folder are ignored.
     */
    public static File[] getDeepFiles(File[] inputFiles) {
        Set<File> exploredDirs = new HashSet(inputFiles.length);
        LinkedHashSet<File> deepFiles = new LinkedHashSet(inputFiles.length);

        for (final File inputFile : inputFiles) {
            // A file chosen directly is kept even when it is hidden; only files found while
            // walking are filtered for hidden ones.
            if (inputFile.isFile() && !inputFile.isDirectory()) {
                deepFiles.add(inputFile);
            } else if (inputFile.isDirectory() && !exploredDirs.contains(inputFile)) {
                // Marking the folder as explored means the same folder chosen twice is walked only
                // once.
                exploredDirs.add(inputFile);
                Path inputDir = inputFile.toPath();

                try {
                    Files.walkFileTree(inputDir, new SimpleFileVisitor<Path>() {
                        public FileVisitResult preVisitDirectory(Path path, BasicFileAttributes attrs) throws IOException {
                            File dir = path.toFile();
                            // Skips only direct subfolders of the chosen folder that are hidden or
                            // carry one of three names (one non-ASCII name, "_upgrade",
                            // "_HTMLExported"); deeper folders with those names are walked.
                            if (dir.equals(inputFile) || !inputFile.equals(dir.getParentFile()) || !dir.isHidden() && !dir.getName().equals("备份") && !dir.getName().equals("_upgrade") && !dir.getName().equals("_HTMLExported")) {
                                return FileVisitResult.CONTINUE;
                            } else {
                                return FileVisitResult.SKIP_SUBTREE;
                            }
                        }

                        public FileVisitResult visitFile(Path filePath, BasicFileAttributes attrs) {
                            File deepFile = filePath.toFile();
                            if (!deepFile.isDirectory() && !deepFile.isHidden()) {
                                deepFiles.add(deepFile);
                            }

                            return FileVisitResult.CONTINUE;
                        }
                    });
                } catch (IOException e) {
                    // An I/O error while walking aborts the whole expansion with an unchecked
                    // exception instead of skipping the folder.
                    throw new RuntimeException("Could not find deep files " + e.getMessage(), e);
                }
            }
        }

        // Selecting folder A together with A/x.xml, where A holds only x.xml, returns x.xml once.
        return Clasz.files.newArrayFrom(deepFiles);
    }

    /**
     * Lets the user pick files or folders for a sub-node and checks them on a worker thread. The
     * chooser offers only the filter for the node's file type; types not listed get no filter.
     */
    private void importProcess(ConfigurationNode selectedNode, ConfigInsert ci) {
        JFileChooser fileChooser = new FastFileChooser(this.lastImportDir);
        fileChooser.setSelectedFile(this.lastImportDir);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setMultiSelectionEnabled(true);
        // 2 is FILES_AND_DIRECTORIES; chosen folders are expanded later by getDeepFiles.
        fileChooser.setFileSelectionMode(2);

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
        } else if (selectedNode.getFileType() == ConfigFileTypeSimpleType.TXT || selectedNode.getFileType() == ConfigFileTypeSimpleType.NONE) {
            fileChooser.addChoosableFileFilter(ALL_FILE_FILTER);
        }

        int result = fileChooser.showOpenDialog(this);
        if (result == 0) {
            ProgressMonitorPlus progressMonitor = getProgressMonitor(Messages.get("ConfigurationManagementGui.CheckConfig"));
            ThreadUtils.newThread(() -> {
                this.processSubNodeImportCandidates(selectedNode, ci, fileChooser, progressMonitor);
            }, "_checkImportCandidates").start();
        } else if (result != 1) {
            // Any result other than approve (0) or cancel (1), such as a dialog error, is logged
            // as a warning.
            log.warn("Inappropriate file selected for import.");
        }
    }

    /**
     * Runs on a worker thread like processRootNodeImportCandidates, but passes no missing nodes,
     * so nothing can be deactivated.
     */
    private void processSubNodeImportCandidates(ConfigurationNode selectedNode, ConfigInsert ci, JFileChooser fileChooser, ProgressMonitorPlus progressMonitor) {
        progressMonitor.setNote(Messages.get("ConfigurationManagementGui.SearchingForConfig"));

        ConfigFileImportCandidate[] configCandidates = getConfigFileImportCandidatesFromSubNode(selectedNode, fileChooser);
        try {
            ci.checkImportCandidates(configCandidates, progressMonitor);
            this.checkLargeFile(ci);
        } finally {
            progressMonitor.close();
        }

        // Null for the missing rows, since sub-node imports do not look for files absent from the
        // selection.
        ImportReviewDialog dialog = this.getImportReviewDialog(configCandidates, null);

        if (dialog.getValue() != 0) {
            return;
        }

        boolean deactivationMapping = dialog.isDeactivationSelected();
        this.insertCandidatesIntoDatabase(configCandidates, null, deactivationMapping);
    }

    /**
     * Turns the chosen files into import candidates, each with its config type, diff status and
     * the active version it would replace. If the database names cannot be read, an empty array is
     * returned; a file whose config type cannot be found is logged and left out.
     */
    private ConfigFileImportCandidate[] getConfigFileImportCandidatesFromSubNode(ConfigurationNode selectedNode, JFileChooser fileChooser) {
        // Done first, so the next import opens in the folder of this one even when no candidate
        // results.
        this.lastImportDir = fileChooser.getCurrentDirectory();

        File[] selectedFiles = fileChooser.getSelectedFiles();
        // selected directories are expanded to the files they contain
        final File[] deepFiles = getDeepFiles(selectedFiles);

        List<ConfigFileImportCandidate> configCandidates = new ArrayList(deepFiles.length);
        ConfigurationNode titleNode = selectedNode.findTitleNode();
        // Active sub-nodes of the enclosing title node, keyed by config key, give the version each
        // candidate would replace.
        Map<String, ConfigurationNode> activeVersions = titleNode.getActiveConfigurationSubNodes();
        List<String> dbConfigNames = this.getConfigNamesForNode(selectedNode);

        if (dbConfigNames == null) {
            return (ConfigFileImportCandidate[])configCandidates.toArray(ConfigFileImportCandidate.clasz.emptyArray());
        }

        // Lowercased copies of the database names allow the case-only check below.
        String[] candidateNames = Clasz.strings.newArrayFromMapped(dbConfigNames, (x) -> x.toLowerCase());

        ConfigDataAccess dataAccess = new ConfigDataAccess(this.dataSource, ConfigManagementApplication.getConfigGroupList());
        // A new ConfigDataAccess loads every stored hash of the node's table and column once;
        // doDiff compares each candidate against this map.
        Map hashesMap = dataAccess.retrieveAllHashFromDBTable(selectedNode.getTableName(), selectedNode.getColumnName());

        for (File candidate : deepFiles) {
            try {
                String configKey = ConfigFileMetaData.getConfigType(candidate, selectedNode);
                ConfigFileImportCandidate confFileCandidate = new ConfigFileImportCandidate(candidate, selectedNode, this.dataSource);
                ConfigurationNode activeConfig = activeVersions.get(configKey);

                // When the full key has no active node, the key without extension is tried, so
                // "Grid.xml" falls back to "Grid".
                if (activeConfig == null) {
                    String configKeyWithoutExtension = FileUtils.getNameWithoutExt(configKey);
                    ConfigurationNode activeConfigWithoutExtension = activeVersions.get(configKeyWithoutExtension);

                    if (activeConfigWithoutExtension != null){
                        configKey = configKeyWithoutExtension;
                        activeConfig = activeConfigWithoutExtension;
                    }
                }

                if (activeConfig == null) {
                    if (!dbConfigNames.contains(configKey)) {
                        // Example: the database holds "Grid" and the file gives "grid"; the exact
                        // name is missing but the lowercase form matches, so the candidate is
                        // flagged as a case-only duplicate.
                        if (StringArrayUtils.contains(candidateNames, configKey.toLowerCase())) {
                            confFileCandidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_CASE_INSENSITIVE_DUPLICATE,
                                    "Other config file found that only differs by case. If this is undesirable please make sure the newly imported file has the same case in the file name. If this is on purpose please select the checkbox for import.");
                        }
                    }
                }

                // An empty version is shown when no active node matched.
                String displayConfigVersion = activeConfig == null ? "" : activeConfig.getActiveVersion();

                confFileCandidate.setConfigType(configKey);
                confFileCandidate.doDiff(hashesMap, displayConfigVersion);
                configCandidates.add(confFileCandidate);
            } catch (Exception e) {
                log.error("%s. Cannot retrieve config type from filename %s, %s", ConfigFileImportCandidateStatus.STATUS_INCONSISTENT_FILENAME, candidate, e);
            }
        }

        return configCandidates.toArray(ConfigFileImportCandidate.clasz.emptyArray());
    }

    /**
     * Returns null on any database error; the caller takes that as no candidates at all, and the
     * exception itself is not logged.
     */
    private List<String> getConfigNamesForNode(ConfigurationNode configNode) {
        try {
            return this.dataAccess.getSystemConfigNames(configNode.getTableName(), configNode.getColumnName());
        } catch (Exception e) {
            log.error("Failed to get other config file names from database");
            return null;
        }
    }

    /**
     * Each tick updates only the clock text, the log icon and the field 3 tooltip, without
     * rebuilding the fields.
     */
    private void currentTimeTimer_actionPerformed(ActionEvent evt) {
        this.currentTimeTimer.stop();
        this.statusBar.setText(this.dateFormat.format(System.currentTimeMillis()), String.valueOf(2));
        this.statusBar.setIcon(getAcknowledgementIcon(this.unacknLogLevel, false), "5");
        this.statusBar.setToolTip(mcName, "3");
        this.currentTimeTimer.start();
    }

    private void exitMenuItem_actionPerformed(ActionEvent evt) {
        this.exit();
    }

    /**
     * Menu and toolbar share one code path for export, import and the active and inactive actions
     * through these delegates.
     */
    private void exportMenuItem_actionPerformed(ActionEvent evt) {
        this.exportButton_actionPerformed(evt);
    }

    private void importMenuItem_actionPerformed(ActionEvent evt) {
        this.importButton_actionPerformed(evt);
    }

    private void setActiveMenuItem_actionPerformed(ActionEvent evt) {
        this.setActiveButton_actionPerformed(evt);
    }

    private void setInactiveMenuItem_actionPerformed(ActionEvent evt) {
        this.setInactiveButton_actionPerformed(evt);
    }

    /**
     * The toggle button has already changed its selected state when this runs, so groupNodesBy
     * reads the new grouping.
     */
    private void toggleButtons_actionPerformed(ActionEvent evt) {
        ProgressMonitorPlus progressMonitor = getProgressMonitor(MnemonicUtils.removeMnemonic(Messages.get("ConfigurationManagementGui.GroupBy")));
        ExtendedThread exportThread = ThreadUtils.newThread(() -> this.groupNodesBy(progressMonitor), "_ConfigurationManagementGui.groupNodesBy");
        exportThread.register();
        exportThread.start();
    }

    private void groupNodesBy(ProgressMonitorPlus progressMonitor) {
        try {
            this.statusBar.setBackground(this.getSystemStatusColor(), String.valueOf(3));
            log.info(Messages.get("ConfigManagerEventType.groupByStart"));
            progressMonitor.setNote("Started Group By");
            // Rebuilds the grouped nodes from the current revision's version map, using the
            // button's state to decide the grouping.
            this.populateTree.populateManyToManyTreeNodes(this.treePanel, this.groupByTypeButton.isSelected(), this.revisionManager.getCurrentRevisionConfigFilesVersionMap(), progressMonitor);
            if (this.groupByTypeButton.isSelected()) {
                this.statusBar.setText("Group By Type On", String.valueOf(4));
            } else {
                this.statusBar.setText("Group By Type Off", String.valueOf(4));
            }
            progressMonitor.setNote("Finished Group By");
            log.info(Messages.get("ConfigManagerEventType.groupByFinished"));
            this.statusBar.setBackground(this.getSystemStatusColor(), String.valueOf(3));
        } finally {
            progressMonitor.close();
        }
    }

    /**
     * Stores the table's selected row, a view index or -1, on the selected tree node; exportNode
     * and the deletion code read it back.
     */
    private void selectTable(int selectedRow) {
        TreePath treePath = this.treePanel.getSelectionPath();
        if (treePath != null) {
            ConfigurationNode selectedNode = (ConfigurationNode)treePath.getLastPathComponent();
            selectedNode.setSelectedRow(selectedRow);
        }

    }

    /**
     * Makes the selected row's version the active one in the current revision in memory; the next
     * commit writes it. Needs a selected leaf node and a selected row; a version that is already
     * active only logs a message.
     */
    private void setActiveButton_actionPerformed(ActionEvent evt) {
        int selectedRow = this.configTable.getSelectedRow();
        if (this.treePanel.getSelectionPath() != null && selectedRow > -1 && ((ConfigurationNode)this.treePanel.getSelectionPath().getLastPathComponent()).getChildCount() == 0) {
            ConfigurationNode configNode = (ConfigurationNode)this.treePanel.getSelectionPath().getLastPathComponent();
            // JTable.getValueAt takes view indices, so sorting does not change which version is
            // read.
            String version = (String)this.configTable.getValueAt(selectedRow, 0);
            String directoryName = ConfigFileDetails.getDirectoryName(configNode.getTableName());
            String configKey = configNode.getConfigKey();
            CompoundKey fileKey = new CompoundKey(directoryName, configKey);
            // Compared with the revision manager, not with the node, so a version active only in
            // the displayed data still counts as a change.
            String activeVersionInRevision = this.revisionManager.getCurrentActiveVersion(fileKey);
            if (TextUtils.equals(activeVersionInRevision, version)) {
                log.info("Selected config file already active, no action taken");
            } else {
                // addToCurrentRevision returns the version it replaced, which is logged.
                String previousVersion = this.revisionManager.addToCurrentRevision(fileKey, version);
                log.info("Overwriting default version " + previousVersion + " with " + configKey + ":" + version);

                try {
                    configNode.setActiveVersion(version);
                    this.tableModel.populateAndDisplayTable(configNode, this.configTable);
                    log.info("Version " + version + " of configuration " + configNode + " set as active version.");
                } catch (Exception e) {
                    log.error("Failure setting active version %s of configuration %s %s", version, configNode, e);
                }
            }
        }

    }

    /**
     * Takes the selected version out of the current revision, and only when that version is the
     * active one; for any other version it only logs a message.
     */
    private void setInactiveButton_actionPerformed(ActionEvent evt) {
        int selectedRow = this.configTable.getSelectedRow();
        if (this.treePanel.getSelectionPath() != null && selectedRow > -1 && ((ConfigurationNode)this.treePanel.getSelectionPath().getLastPathComponent()).getChildCount() == 0) {
            ConfigurationNode configNode = (ConfigurationNode)this.treePanel.getSelectionPath().getLastPathComponent();
            String tableName = configNode.getTableName();
            String version = (String)this.configTable.getValueAt(selectedRow, 0);
            String directoryName = ConfigFileDetails.getDirectoryName(tableName);
            String configKey = configNode.getConfigKey();
            CompoundKey fileKey = new CompoundKey(directoryName, configKey);
            String activeVersionInRevision = this.revisionManager.getCurrentActiveVersion(fileKey);
            if (!TextUtils.equals(activeVersionInRevision, version)) {
                log.info("Selected config file already inactive, no action taken");
            } else {
                // For a version still marked "uncommitted", the previously active version comes
                // back when there is one; otherwise the file leaves the revision.
                if (TextUtils.equals("uncommitted", version)) {
                    String previousVersion = this.revisionManager.getPreviousActiveVersion(fileKey);
                    if (previousVersion != null) {
                        // Example: a file active at version 3 and then imported as "uncommitted"
                        // returns to version 3 in the revision.
                        this.revisionManager.replaceCurrentActiveVersion(fileKey, previousVersion);
                    } else {
                        this.revisionManager.removeFromCurrentRevision(fileKey);
                    }
                } else {
                    String removedVersion = this.revisionManager.removeFromCurrentRevision(fileKey);
                    if (log.isDebugEnabled()) {
                        log.debug("Setting version " + removedVersion + " inactive of " + configKey + ":" + version);
                    }
                }

                try {
                    configNode.setActiveVersion((String)null);
                    this.tableModel.populateAndDisplayTable(configNode, this.configTable);
                    log.info("Configuration " + configNode + " set as inactive.");
                } catch (Exception e) {
                    log.error("Failure unsetting active version of configuration %s %s", configNode, e);
                }
            }
        }

    }

    /**
     * Asks for a revision comment, then commits on a worker thread behind a monitor; cancelling
     * the input dialog ends without a commit.
     */
    private void saveActionPerformed(ActionEvent e) {
        String description = JOptionPane.showInputDialog(this, Messages.get("ConfigurationManagementGui.revisionCreationWarning") + "\n\n" + Messages.get("ConfigurationManagementGui.revisionCommentQuestion") + "\n" +  Messages.get("ConfigurationManagementGui.revisionComment"),  Messages.get("ConfigurationManagementGui.revisionCommentTitle"), JOptionPane.WARNING_MESSAGE);
        if (description == null) {
            return;
        }

        // The limit is on the length returned by TextUtils.getUtfLen, and a longer comment is
        // refused before any work starts.
        if(TextUtils.getUtfLen(description) > 255) {
            JOptionPane.showMessageDialog(this, "Revision comment has length "  + TextUtils.getUtfLen(description) +", which is more than 255, please make it shorter");
            return;
        }

        ProgressMonitorPlus progressMonitor = getProgressMonitor("Committing all uncommitted config");
        // The commit in the finally block runs even when removing the deleted files throws; that
        // exception then ends this worker thread after the commit.
        ThreadUtils.newThread(() -> {
            // Deleted files that were never committed are removed on this thread before the
            // commit starts.
            try {
                if (this.revisionManager.getDeletedUncommittedCount() > 0) {
                    this.revisionManager.removeDeletedUncommittedConfigFiles();
                }
            } finally {
                this.commitConfig(description, progressMonitor);
            }
        }, "_commitAllUncommittedConfig").start();
    }

    /**
     * Commits the queued revision changes under a new revision number. A null number or a failed
     * commitAllUncommitted stops early. With no changed files only deletions are reported and no
     * revision is created; otherwise handleConfigRevision creates one. The finally block logs the
     * attempt and closes the monitor on every path.
     */
    private void commitConfig(String description, ProgressMonitorPlus progressMonitor) {
        String newVersionRevision = null;

        try {
            // The new revision number comes from the revision manager for this mcId.
            newVersionRevision = this.revisionManager.getNewConfigVersion(this.mcId);
            if (newVersionRevision == null) {
                return;
            }

            int initialDeletedSize = this.revisionManager.getDeletedConfigFilesSize();
            // The deletion count is taken before the commit, so the difference afterwards shows
            // how many queued deletions it processed.
            if (!this.revisionManager.commitAllUncommitted(newVersionRevision)) {
                return;
            }

            String lookingMessage = Messages.get("ConfigManagerEventType.lookingForConfigChanges");
            log.info(lookingMessage);
            // Despite its name, this variable first holds the number of changed revision files.
            int deletedConfigFilesSize = this.revisionManager.getChangedRevisionFilesCount();
            if (deletedConfigFilesSize == 0) {
                log.info(Messages.get("ConfigManagerEventType.noConfigurationChangeDetected"));
                // Example: 5 queued deletions before the commit and 2 after gives 3 deleted files
                // reported, and the tree is rebuilt.
                deletedConfigFilesSize = initialDeletedSize - this.revisionManager.getDeletedConfigFilesSize();
                if (deletedConfigFilesSize > 0) {
                    log.info(MessageFormat.format(Messages.get("ConfigManagerEventType.deletedInactiveConfig"), deletedConfigFilesSize));
                    this.refreshAfterConfigUpdate();
                }

                return;
            }

            log.info(Messages.get("ConfigManagerEventType.configurationChangeDetected"));
            int totalNumberOfChangedFiles = deletedConfigFilesSize;
            // The previous revision is replaced by the current one only after a successful
            // createRevision.
            if (this.handleConfigRevision(description, newVersionRevision, totalNumberOfChangedFiles, progressMonitor)) {
                this.revisionManager.replacePreviousRevisionWithCurrent();
            }

            // Runs after every revision attempt that gets this far, whether it worked or not.
            this.revisionManager.repairSynchLevels();
        } finally {
            if (log.isDebugEnabled()) {
                log.debug("Closing progress monitor");
            }

            // Logged on every path, including early returns, when the revision id may still be
            // null.
            log.info("CM.SaveAll: User " + SystemUtils.getUserDisplayName() + " created a new revision with id " + newVersionRevision + " with comment: " + description);
            progressMonitor.close();
            if (log.isDebugEnabled()) {
                log.debug("Progress monitor closed");
            }
        }

    }

    /**
     * initManagementMenu fills the managementMenu field before it is added; the file and help
     * menus are built new each time.
     */
    private void setupMenu() {
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(this.initFileMenu());
        // processTabChange enables and disables this menu as tabs change.
        this.initManagementMenu();
        menuBar.add(this.managementMenu);
        menuBar.add(this.initHelpMenu());
        this.setJMenuBar(menuBar);
    }

    /**
     * Commit is disabled for read-only clients; Exit goes through exit() and may ask about unsaved
     * changes.
     */
    private JMenuPlus initFileMenu() {
        JMenuPlus fileMenu = new JMenuPlus("file", this, ConfigurationManagementGui.class, "icons");
        MnemonicUtils.setTextAndMnemonic(fileMenu, Messages.get("ConfigurationManagementGui.File"));
        JMenuItem saveAllMenuItem = fileMenu.add(Messages.get("ConfigurationManagementGui.Commit"), this::saveActionPerformed);
        if (!this.allPermissions) {
            saveAllMenuItem.setEnabled(false);
        }

        fileMenu.addSeparator();
        fileMenu.add(Messages.get("ConfigurationManagementGui.Exit"), this::exitMenuItem_actionPerformed);
        return fileMenu;
    }

    /**
     * Fills the management menu; only the export items stay enabled for read-only clients.
     */
    private void initManagementMenu() {
        MnemonicUtils.setTextAndMnemonic(this.managementMenu, Messages.get("ConfigurationManagementGui.Management"));
        this.managementMenu.add(Messages.get("ConfigurationManagementGui.Export"), this::exportMenuItem_actionPerformed);
        this.managementMenu.add(Messages.get("ConfigurationManagementGui.ExportAll"), this::exportAllMenuItem_actionPerformed);
        JMenuItem importMenuItem = this.managementMenu.add(Messages.get("ConfigurationManagementGui.Import"), this::importMenuItem_actionPerformed);
        if (!this.allPermissions) {
            importMenuItem.setEnabled(false);
        }

        // The returned item replaces the field's first JMenuItem, so setPreventDeletion hides the
        // item that is really in the menu.
        this.deleteMenuItem = this.managementMenu.add(Messages.get("ConfigurationManagementGui.Delete"), this::deleteMenuItem_actionPerformed);
        if (!this.allPermissions) {
            this.deleteMenuItem.setEnabled(false);
        }

        this.managementMenu.add(this.deleteMenuItem);
        MnemonicUtils.setTextAndMnemonic(this.deleteInactiveMenuItem, Messages.get("ConfigurationManagementGui.DeleteInactive"));
        this.deleteInactiveMenuItem.addActionListener(new ActionListenerDecorator((e) -> {
            this.deleteSelectedInactiveNode();
        }));
        if (!this.allPermissions) {
            this.deleteInactiveMenuItem.setEnabled(false);
        }

        this.managementMenu.add(this.deleteInactiveMenuItem);
        this.managementMenu.addSeparator();
        JMenuItem activeMenuItem = this.managementMenu.add(Messages.get("ConfigurationManagementGui.Active"), this::setActiveMenuItem_actionPerformed);
        if (!this.allPermissions) {
            activeMenuItem.setEnabled(false);
        }

        JMenuItem inactiveMenuItem = this.managementMenu.add(Messages.get("ConfigurationManagementGui.Inactive"), this::setInactiveMenuItem_actionPerformed);
        if (!this.allPermissions) {
            inactiveMenuItem.setEnabled(false);
        }

    }

    private JMenuPlus initHelpMenu() {
        JMenuPlus helpMenu = new JMenuPlus("help", this, ConfigurationManagementGui.class, "icons");
        MnemonicUtils.setTextAndMnemonic(helpMenu, Messages.get("Global.Help"));
        helpMenu.add(Messages.get("Global.About"), this::aboutMenuItem_actionPerformed);
        return helpMenu;
    }

    /**
     * Every button gets the same scaled 90 by 27 size. They are laid out as import and commit,
     * then active, inactive and delete, then export and group-by, with separators between the
     * groups.
     */
    private void setupManagementToolbar(JToolBar jToolBar) {
        JButton exportButton = new JButton();
        exportButton.setMaximumSize(new Dimension(SwingUtils.scale(90), SwingUtils.scale(27)));
        exportButton.setMinimumSize(new Dimension(SwingUtils.scale(90), SwingUtils.scale(27)));
        exportButton.setPreferredSize(new Dimension(SwingUtils.scale(90), SwingUtils.scale(27)));
        MnemonicUtils.setTextAndMnemonic(exportButton, Messages.get("ConfigurationManagementGui.Export"));
        exportButton.setToolTipText(Messages.get("ConfigurationManagementGui.ExportToolTip"));
        exportButton.addActionListener(new ActionListenerDecorator(this::exportButton_actionPerformed));
        JButton importButton = new JButton();
        importButton.setMaximumSize(new Dimension(SwingUtils.scale(90), SwingUtils.scale(27)));
        importButton.setMinimumSize(new Dimension(SwingUtils.scale(90), SwingUtils.scale(27)));
        importButton.setPreferredSize(new Dimension(SwingUtils.scale(90), SwingUtils.scale(27)));
        MnemonicUtils.setTextAndMnemonic(importButton, Messages.get("ConfigurationManagementGui.Import"));
        importButton.setToolTipText(Messages.get("ConfigurationManagementGui.ImportToolTip"));
        importButton.addActionListener(new ActionListenerDecorator(this::importButton_actionPerformed));
        // Export and group-by stay enabled for read-only clients, since they do not change stored
        // configuration.
        if (!this.allPermissions) {
            importButton.setEnabled(false);
        }

        this.deleteButton.setMaximumSize(new Dimension(SwingUtils.scale(90), SwingUtils.scale(27)));
        this.deleteButton.setMinimumSize(new Dimension(SwingUtils.scale(90), SwingUtils.scale(27)));
        this.deleteButton.setPreferredSize(new Dimension(SwingUtils.scale(90), SwingUtils.scale(27)));
        MnemonicUtils.setTextAndMnemonic(this.deleteButton, Messages.get("ConfigurationManagementGui.Delete"));
        this.deleteButton.setToolTipText(Messages.get("ConfigurationManagementGui.DeleteToolTip"));
        this.deleteButton.addActionListener(new ActionListenerDecorator(this::deleteButton_actionPerformed));
        if (!this.allPermissions) {
            this.deleteButton.setEnabled(false);
        }

        JButton setActiveButton = new JButton();
        setActiveButton.setMaximumSize(new Dimension(SwingUtils.scale(90), SwingUtils.scale(27)));
        setActiveButton.setMinimumSize(new Dimension(SwingUtils.scale(90), SwingUtils.scale(27)));
        setActiveButton.setPreferredSize(new Dimension(SwingUtils.scale(90), SwingUtils.scale(27)));
        MnemonicUtils.setTextAndMnemonic(setActiveButton, Messages.get("ConfigurationManagementGui.Active"));
        setActiveButton.setToolTipText(Messages.get("ConfigurationManagementGui.ActiveToolTip"));
        setActiveButton.addActionListener(new ActionListenerDecorator(this::setActiveButton_actionPerformed));
        if (!this.allPermissions) {
            setActiveButton.setEnabled(false);
        }

        JButton setInactiveButton = new JButton();
        setInactiveButton.setMaximumSize(new Dimension(SwingUtils.scale(90), SwingUtils.scale(27)));
        setInactiveButton.setMinimumSize(new Dimension(SwingUtils.scale(90), SwingUtils.scale(27)));
        setInactiveButton.setPreferredSize(new Dimension(SwingUtils.scale(90), SwingUtils.scale(27)));
        MnemonicUtils.setTextAndMnemonic(setInactiveButton, Messages.get("ConfigurationManagementGui.Inactive"));
        setInactiveButton.setToolTipText(Messages.get("ConfigurationManagementGui.InactiveToolTip"));
        setInactiveButton.addActionListener(new ActionListenerDecorator(this::setInactiveButton_actionPerformed));
        if (!this.allPermissions) {
            setInactiveButton.setEnabled(false);
        }

        this.saveButton.setMaximumSize(new Dimension(SwingUtils.scale(90), SwingUtils.scale(27)));
        this.saveButton.setMinimumSize(new Dimension(SwingUtils.scale(90), SwingUtils.scale(27)));
        this.saveButton.setPreferredSize(new Dimension(SwingUtils.scale(90), SwingUtils.scale(27)));
        MnemonicUtils.setTextAndMnemonic(this.saveButton, Messages.get("ConfigurationManagementGui.Commit"));
        this.saveButton.setToolTipText(Messages.get("ConfigurationManagementGui.CommitToolTip"));
        this.saveButton.addActionListener(new ActionListenerDecorator(this::saveActionPerformed));
        if (!this.allPermissions) {
            this.saveButton.setEnabled(false);
        }

        // The group-by toggle keeps its pressed state, which populateTree and groupNodesBy read.
        this.groupByTypeButton.setMaximumSize(new Dimension(SwingUtils.scale(90), SwingUtils.scale(27)));
        this.groupByTypeButton.setMinimumSize(new Dimension(SwingUtils.scale(90), SwingUtils.scale(27)));
        this.groupByTypeButton.setPreferredSize(new Dimension(SwingUtils.scale(90), SwingUtils.scale(27)));
        MnemonicUtils.setTextAndMnemonic(this.groupByTypeButton, Messages.get("ConfigurationManagementGui.GroupBy"));
        this.groupByTypeButton.setToolTipText(Messages.get("ConfigurationManagementGui.GroupByToolTip"));
        this.groupByTypeButton.addActionListener(new ActionListenerDecorator(this::toggleButtons_actionPerformed));
        // A fixed toolbar keeps the buttons at the top of the management tab.
        jToolBar.setFloatable(false);
        jToolBar.add(importButton);
        jToolBar.add(this.saveButton);
        Dimension separatorSize = new Dimension(1, 27);
        jToolBar.addSeparator(separatorSize);
        jToolBar.add(setActiveButton);
        jToolBar.add(setInactiveButton);
        jToolBar.add(this.deleteButton);
        jToolBar.addSeparator(separatorSize);
        jToolBar.add(exportButton);
        jToolBar.add(this.groupByTypeButton);
    }

    /**
     * Shows a visible glass pane with WAIT_CURSOR (3) over the window; the component must sit
     * inside a RootPaneContainer or the cast fails.
     */
    private static void startWaitCursor(JComponent component) {
        RootPaneContainer rootPaneContainer = (RootPaneContainer)component.getTopLevelAncestor();
        rootPaneContainer.getGlassPane().setCursor(Cursor.getPredefinedCursor(3));
        rootPaneContainer.getGlassPane().setVisible(true);
    }

    /**
     * Hides the glass pane again and resets it to DEFAULT_CURSOR (0).
     */
    private static void stopWaitCursor(JComponent component) {
        RootPaneContainer rootPaneContainer = (RootPaneContainer)component.getTopLevelAncestor();
        rootPaneContainer.getGlassPane().setCursor(Cursor.getPredefinedCursor(0));
        rootPaneContainer.getGlassPane().setVisible(false);
    }

    /**
     * Leaves the window open when checkForConfigChanges returns true; otherwise it disables the
     * window and, on a new thread, closes the database session and ends the JVM with status 0.
     */
    public void exit() {
        if (this.checkForConfigChanges()) {
            return;
        }

        this.setCursor(Cursor.getPredefinedCursor(3));
        this.setEnabled(false);
        // The listener is unregistered and then called directly, so the session is closed by this
        // path before System.exit.
        Runnable onExit = () -> {
            FewsInstance.setShutdownListener(null);
            this.shutdownListener.performed((FewsInstance)null);
            System.exit(0);
        };
        ThreadUtils.newThread(onExit::run, "_" + nl.ixvodex.fews.gui.Messages.get("FewsExplorer.31")).start();
    }

    /**
     * Returns true, keeping the application open, when there are unsaved changes and the user does
     * not answer YES; with none it returns false without asking.
     */
    public boolean checkForConfigChanges() {
        int totalChanges = this.revisionManager.getChangedRevisionFilesCount() + this.revisionManager.getDeletedConfigFilesSize();
        if (totalChanges == 0) {
            return false;
        } else {
            String buttons = totalChanges + " config changes detected that will be lost when exiting. Are you sure you want to close FEWS without saving all?";
            // YES_NO_OPTION with a question icon; closing the dialog returns -1, which also keeps
            // the application open. Example: 2 changed and 1 deleted file gives the message "3
            // config changes detected...".
            int n = JOptionPane.showOptionDialog(this, buttons, App.getProduct(), 0, 3, null, null, null);
            return n != 0;
        }
    }

    /**
     * Closes the session row within 5 seconds; a timeout or a database error is only logged, so
     * exit still goes on.
     */
    private void closeSessionInDatabase() {
        try {
            // A null session, as for read-only clients, makes the task do nothing.
            ThreadUtils.runWithinTime("Close session", Timeout.start(5000L), () -> {
                if (this.session != null) {
                    this.fewsSessionsTable.closeSession(this.session.getId());
                }

                return null;
            });
        } catch (Exception e) {
            log.warn("Unable to close session in database\n%s", e);
        }
    }

    /**
     * Rebuilds the tree from the current revision's version map, grouped according to the group-by
     * toggle, and marks the table for redraw on the next timer tick.
     */
    public void populateTree(boolean showProgressMonitor) {
        ProgressMonitorPlus progressMonitor = null;
        try {
            // refreshAfterConfigUpdate passes false, so the rebuild after an update shows only the
            // wait cursor and no monitor.
            progressMonitor = showProgressMonitor ? ConfigurationManagementGui.getProgressMonitor("Populating tree") : null;
            this.populateTree.populateTree(this.treePanel, this.groupByTypeButton.isSelected(), this.revisionManager.getCurrentRevisionConfigFilesVersionMap(), progressMonitor);
        } finally {
            if (progressMonitor != null) {
                progressMonitor.close();
            }
        }

        // Set after the monitor closes, even when the rebuild returned early inside populateTree.
        this.tableDirty = true;
    }

    /**
     * Stand-alone sessions live in the data store's own run table; no heartbeat is started for
     * them.
     */
    private void createLocalSession() throws DataStoreException {
        this.session = this.dataStore.getRuns().getSystemActivityDescriptors().addSASession();
    }

    /**
     * Called only for full-permission clients. When another active user is found, no session,
     * sessions table or heartbeat is created, and session stays null.
     */
    private void createDDASessionInDatabase() throws Exception {
        // The McVersion lookup runs first, so a database that cannot answer it aborts construction
        // with that exception.
        ConfigDataAccess.getMcVersion(this.dataSource);
        if (FewsSessionsTableOC.checkForOtherActiveCMUser(this.dataSource, this)) {
            return;
        }

        this.fewsSessionsTable = new FewsSessionsTableOC(this.dataSource);
        this.createNewSessionInDatabase();
        // The heartbeat starts only after the first session row exists.
        this.updateSessionThread.start();
    }

    /**
     * Creates a session run and its row in the sessions table; on failure the session becomes
     * SystemActivityDescriptor.NONE and the error is logged. The heartbeat thread also calls it
     * when the row has disappeared.
     */
    private void createNewSessionInDatabase() {
        try {
            Runs runs = this.dataStore.getRuns();
            // The expiry is the server's current time plus TimeUnit.YEAR's maximum millis, so the
            // row does not expire while the application runs.
            long expires = this.dataSource.getCurrentServerTime() + TimeUnit.YEAR.getMaximumMillis();
            this.session = runs.getSystemActivityDescriptors().addOCSession(expires);
            FewsInstance.setRootDecoratedTaskRunId(this.session.getId());
            String versionInfo = AboutUtils.getVersionInfo(this.dataStore);
            String systemInfo = "ConfigManager - " + versionInfo + "\n" + AboutUtils.getSystemInfo(this.dataStore, 0L, this.dateFormat.duplicate(), this.applicationStartTime);
            // The row stores the version and system text, the numeric value 4 and the label
            // "Config Manager".
            this.fewsSessionsTable.insertIntoFewsSessions(this.session.getId(), systemInfo, 4, "Config Manager", expires);
            this.statusDirty = true;
        } catch (Exception e) {
            log.error("Unable to create new session in database %s", e);
            // NONE, not null, marks a failed insert; the heartbeat loop checks for it when it
            // starts.
            this.session = SystemActivityDescriptor.NONE;
        }

    }

    /**
     * Heartbeat loop: every 60 seconds it updates the session row and recreates it when
     * updateSession reports it missing; the loop ends only when this thread is interrupted.
     */
    private void updateSessionRunnable() {
        // After a failed first insert there is no session to keep alive, so the thread ends at
        // once.
        if (this.session == SystemActivityDescriptor.NONE) {
            return;
        }

        while(!Thread.currentThread().isInterrupted()) {
            // The sleep comes before the first update, so the first heartbeat is a minute after
            // the session was created.
            ThreadUtils.sleep(60000L);

            boolean sessionExists;
            try {
                // A failed update skips the re-creation check and waits for the next minute.
                sessionExists = this.fewsSessionsTable.updateSession(this.session.getId());
                this.statusDirty = true;
            } catch (Exception e) {
                log.warn("Unable to update session in database %s", e);
                continue;
            }

            try {
                // A false result means the row is gone, so a new session and row are created.
                if (!sessionExists) {
                    this.createNewSessionInDatabase();
                }
            } catch (Exception e) {
                this.statusDirty = true;
                log.warn("Unable to create new session in database %s", e);
            }
        }

    }

    /**
     * Flushes the data store, clears the shape cache and runs System.gc before reading the system
     * info shown in the about dialog.
     */
    private void aboutMenuItem_actionPerformed(ActionEvent evt) {
        try {
            this.dataStore.flush();
        } catch (DataStoreException e) {
            log.error(e);
        }

        CachedShapesResourceFactory factory = FewsInstance.getCachedShapesResourceFactory();
        if (factory != null) {
            factory.clearSoftMemoryCache();
        }

        System.gc();
        String versionInfo = AboutUtils.getVersionInfo(this.dataStore);
        String systemInfo = AboutUtils.getSystemInfo(this.dataStore, 0L, this.dateFormat, this.applicationStartTime);
        new AboutDialog(App.getMainWindow(), MnemonicUtils.removeMnemonic(nl.ixvodex.fews.gui.Messages.get("Global.About")) + " " + nl.ixvodex.fews.gui.Messages.get("Global.ProductName"), versionInfo, systemInfo);
    }

    /**
     * Reads the most recent unacknowledged log level once, during construction; the status bar
     * icons use the stored value afterwards.
     */
    private void searchUnacknLogLevelID() {
        Level newUnacknLogLevel = null;

        try {
            LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
            // The assert only works with assertions enabled; without them a missing appender makes
            // flush throw NullPointerException, which the SQLException catch does not handle.
            assert appender != null;

            appender.flush();
            // Searches the log table over a window of 172800000 ms ending now.
            newUnacknLogLevel = appender.getLogTable().getLastUnacknLogLevel(172800000L, System.currentTimeMillis());
        } catch (SQLException e) {
            if (log.isDebugEnabled()) {
                log.debug("SQL error during unack log message search %s", e);
            }
        }

        // A failed query leaves null, which getAcknowledgementIcon shows as the green icon.
        this.unacknLogLevel = newUnacknLogLevel;
    }

    /**
     * "unknown" for stand-alone clients, otherwise the id read from the database in initData.
     */
    public String getMcId() {
        return this.mcId;
    }

    /**
     * Creates the revision record and reloads the revision tab. It returns true on success; a
     * failure is logged, the tab reloaded and false returned. In every case it closes the monitor
     * and rebuilds the tree, so the caller's own close follows an earlier close.
     */
    public boolean handleConfigRevision(String description, String newRevisionNumber, int numberOfchanges, ProgressMonitorPlus progressMonitor) {
        // Checked only when assertions are enabled; callers run it on a worker thread because
        // createRevision works on the database.
        assert !ThreadUtils.isEventDispatchThread();
        try {
            // An empty comment is stored as "None".
            if (description.isEmpty()) {
                description = "None";
            }

            String message = Messages.get("ConfigManagerEventType.createRevisionStarted");
            log.info(message);
            this.revisionManager.createRevision(null, newRevisionNumber, description, numberOfchanges);
            this.resetRevisionData();
            message = Messages.get("ConfigManagerEventType.createRevisionFinished");
            progressMonitor.setNote(message);
            log.info(message);
            return true;
        } catch (Exception e) {
            log.error("Could not create new config revision due to %s", e);
            this.resetRevisionData();
            return false;
        } finally {
            // The tree rebuild here also follows failed attempts, so the tree matches what is now
            // in the database.
            progressMonitor.close();
            this.refreshAfterConfigUpdate();
        }
    }

    /**
     * Reports the permission flag given to the constructor; it is fixed for the life of the
     * window.
     */
    public boolean hasAllPermissions() {
        return this.allPermissions;
    }
}
