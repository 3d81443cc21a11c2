/*
 * Provides the main window of a configuration manager. The left side is a tree of configuration
 * items and the right side is a table of the stored versions of the selected item, with a logging
 * panel below it. A second tab handles revision management, and a status bar runs along the
 * bottom. Users import files, set versions active or inactive, mark versions for deletion and
 * export them to disk; a DatabaseRevisionManager collects these edits, and they only become a new
 * revision when the commit action succeeds. The constructor runs initData before initGui, because
 * the tree, the revision panel and the status bar need the revision manager, data access objects
 * and session that initData creates. Slow work runs on background threads behind a modal progress
 * monitor or through lockGui_ForThread, and passes results back by setting selectedNode and the
 * tableDirty or statusDirty flags, which refreshTimer polls on the event dispatch thread.
 */
package nl.ixvodex.fews.configmanagement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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
import javax.swing.JFrame;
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
import javax.swing.table.TableModel;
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
import nl.ixvodex.fews.util.language.Messages;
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
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Without full permissions the data source is switched to read-only, and the import, commit,
 * delete and activation controls are also disabled, so a new editing action has to respect both.
 */
public class ConfigurationManagementGui extends JDisposableFrame {
    private static final Logger log = LogManager.getLogger();
    /**
     * Only read in initGui, where isRevisionFullResetEnabled is passed on to the revision manager
     * panel.
     */
    private final ConfigManagerCommandLineOptions commandLineOptions;
    /**
     * Popup menu used for debug purposes.
     */
    private final JPopupMenuPlus debugPopupMenu = new JPopupMenuPlus();
    /**
     * Tab 0 holds the tree and table and tab 1 the RevisionManagerPanel; processTabChange relies
     * on exactly these two indices.
     */
    private final JTabbedPane mainTabPane = new JTabbedPane();
    /**
     * Divides the tree on the left from the table and log area on the right; its divider is placed
     * at 200 pixels in both initGui and initTreeAndTableGui.
     */
    private final JSplitPane splitPane = new JSplitPane();
    /**
     * Vertical split inside the right side, with the version table on top and the logging panel at
     * the bottom and the divider at 400 pixels.
     */
    private final JSplitPane rightSplitPane = new JSplitPane();
    /**
     * Enabled only while the first tab is selected; processTabChange toggles it.
     */
    private final JMenuPlus managementMenu = new JMenuPlus("management", this, getClass(), "icons");
    /**
     * Kept as a field, like the other delete items below and deleteButton, so setPreventDeletion
     * can hide them after construction.
     */
    private final JMenuItem deleteMenuItem = new JMenuItem();
    private final JMenuItem deleteInactiveMenuItem = new JMenuItem();
    /**
     * Right-click menu of the version table; its View and Compare items are enabled on each click
     * from the number of selected rows.
     */
    private final JPopupMenu contextPopupMenu = new JPopupMenu();
    /**
     * Right-click menu of the tree, holding export, import and both delete actions.
     */
    private final JPopupMenu popupMenu = new JPopupMenu();
    private final JMenuItem popupDeleteMenuItem = new JMenuItem();
    private final JMenuItem popupDeleteInactiveMenuItem = new JMenuItem();
    /**
     * Its selection state decides whether populateTree and toggleButtons_actionPerformed group the
     * tree by type.
     */
    private final JToggleButton groupByTypeButton = new JToggleButton();
    private final JButton deleteButton = new JButton();
    private final FewsStatusBar statusBar = new FewsStatusBar();
    private final JButton saveButton = new JButton();
    /**
     * Supplies the data source, the config refresh, the runs and the sessions; the constructor
     * requires it to be non-null.
     */
    private final DataStore dataStore;
    private static final String mcName = null;
    /**
     * Highest unacknowledged log level, found once by searchUnacknLogLevelID during construction.
     * The one-second clock timer reads it to pick the status bar icon, so it is volatile.
     */
    private volatile Level unacknLogLevel = null;
    /**
     * With this false, a WARN level gets the default circle icon, so only FATAL and ERROR show a
     * message icon.
     */
    private static final boolean showIconForUnacknowledgedWarnings = false;
    /**
     * Created in initGui; resetRevisionData dereferences it, so calling that method before the GUI
     * exists fails with a NullPointerException.
     */
    private RevisionManagerPanel revisionManagerPanel = null;
    /**
     * Created once in initTreeAndTableGui. Most table actions read its selection, and each
     * selection change copies the row index into the tree node through selectTable.
     */
    private JTable configTable = null;
    /**
     * JVM start time in epoch milliseconds, passed to AboutUtils for the system info stored with
     * the session and shown in the About dialog.
     */
    private final long applicationStartTime = ManagementFactory.getRuntimeMXBean().getStartTime();
    /**
     * One-second tick that redraws the clock, the acknowledgement icon and the tooltip in the
     * status bar.
     */
    private Timer currentTimeTimer = null;
    /**
     * Table model filled by selectTree and by the activation actions through
     * populateAndDisplayTable.
     */
    private ConfigTableModel tableModel;
    private ConfigDataAccess dataAccess;
    private ConfigPopulateTree populateTree;
    private ThreadSafeDynamicConfigTree treePanel = null;
    private final ExplorerLoggingPanel loggingPanel;
    /**
     * Shared formatter for the clock, the table, the import dialog and the logging panel. The
     * constructor limits its calendar to the dispatch thread, which is why
     * createNewSessionInDatabase formats with a duplicate.
     */
    private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss z", TimeZone.getDefault(), Locale.getDefault(), null);
    /**
     * Decides in initData whether a local stand-alone session or a database session is created,
     * and in getCurrentSystemStatusDescription what the status text shows.
     */
    private final ClientType clientType;
    private final ExtendedDataSource dataSource;
    /**
     * Written by initData and by the session update thread and read on the dispatch thread for the
     * status text, so it is volatile. SystemActivityDescriptor.NONE marks a failed database
     * session.
     */
    private volatile SystemActivityDescriptor session = null;
    private static final String[] XML_FILE_EXTENSIONS = {"xml"};
    private static final String[] ZIP_FILE_EXTENSIONS = {"zip"};
    private static final String[] HTML_FILE_EXTENSIONS = {"html", "js", "css"};
    /**
     * The MAP and IMAGE extensions come from ConfigManFileOperations, so the import filters accept
     * the same types the file operations do.
     */
    private static final String[] MAP_FILE_EXTENSIONS = ConfigManFileOperations.getValidFileExtensions(ConfigFileTypeSimpleType.MAPS);
    private static final String[] IMAGE_FILE_EXTENSIONS = ConfigManFileOperations.getValidFileExtensions(ConfigFileTypeSimpleType.IMAGES);
    private static final SimpleFileFilter XML_FILE_FILTER = new SimpleFileFilter(XML_FILE_EXTENSIONS, "XML files (*.xml)", true);
    private static final SimpleFileFilter HTML_FILE_FILTER = new SimpleFileFilter(HTML_FILE_EXTENSIONS, null, true);
    private static final SimpleFileFilter ZIP_FILE_FILTER = new SimpleFileFilter(ZIP_FILE_EXTENSIONS, "ZIP files (*.zip)", true);
    /**
     * The description lists every extension. Two extensions a and b give "Map files (*.a; *.b)",
     * because the first "*." is literal and join inserts "; *." between items.
     */
    private static final SimpleFileFilter MAP_FILE_FILTER = new SimpleFileFilter(MAP_FILE_EXTENSIONS, "Map files (*." + TextUtils.join(MAP_FILE_EXTENSIONS, "; *.") + ")", true);
    private static final SimpleFileFilter IMAGE_FILE_FILTER = new SimpleFileFilter(IMAGE_FILE_EXTENSIONS, "Image files (*." + TextUtils.join(IMAGE_FILE_EXTENSIONS, "; *.") + ")", true);
    /**
     * Used for TXT and NONE nodes. The pattern is a literal "*.*" and the last flag is false,
     * unlike the other filters.
     */
    private static final SimpleFileFilter ALL_FILE_FILTER = new SimpleFileFilter(new String[]{"*.*"}, "All files (*.*)", false);
    private final Messages language;
    /**
     * Worker threads set this to ask refreshTimer to rebuild the table for selectedNode on the
     * dispatch thread.
     */
    private boolean tableDirty = false;
    /**
     * Set after a session is created or updated, so that refreshTimer recolors and rewrites status
     * field 3.
     */
    private boolean statusDirty = false;
    /**
     * Background of status field 3 while the data source is not reconnecting.
     */
    private static final Color STATUS_BAR_LOGGED_ON = new Color(0xd0f5a9);

    /**
     * A Swing timer, so this runs on the dispatch thread every 100 ms. It is the only code that
     * reads tableDirty and statusDirty, which lets background threads request table and status
     * updates without touching Swing components themselves.
     */
    private final Timer refreshTimer = new Timer(100, new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent e) {
            if (tableDirty) {
                // Cleared first, so the rebuild below runs once per batch of requests however many
                // times workers set the flag within 100 ms.
                tableDirty = false;

                // rebuild the ConfigurationNode
                selectTree(selectedNode);

                // restore the selected row of the node
                if (selectedNode != null) {
                    // selectTable only writes the index back into the node currently selected in
                    // the tree; it does not change which row the JTable shows as selected.
                    selectTable(selectedNode.getSelectedRow());
                }
                // Cleared so that a later dirty flag without a new node does not rebuild a stale
                // one.
                selectedNode = null;
            }

            if (statusDirty) {
                statusDirty = false;
                statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
                statusBar.setText(getCurrentSystemStatusDescription(), String.valueOf(3));
            }

            // Runs on every tick, whatever the dirty flags say.
            updateMemoryStatus();
        }

        // Cached so the fraction is only recomputed when the post-GC figure changes.
        private long lastMemoryUsage = 0;
        private double lastMemoryUsageFraction = 0;

        private void updateMemoryStatus() {
            final long memoryUsage = MemoryManager.getUsedMemoryAfterLastGC();
            if (lastMemoryUsage != memoryUsage) {
                lastMemoryUsage = memoryUsage;
                // Example: 950 MB used of a 1000 MB heap gives 0.95, which is above 0.9, so the
                // warning color is used; exactly 0.9 still gets the normal color.
                lastMemoryUsageFraction = (double) memoryUsage / MemoryManager.HEAP_SIZE;
            }
            final Color color = lastMemoryUsageFraction > 0.9 ? PredefinedColor.STATUS_BAR_CAPACITY_WARNING.getColor() :
                    PredefinedColor.STATUS_BAR_CAPACITY.getColor();
            // Field 4 is rewritten on every tick, so any other text put into field 4 lasts at most
            // one 100 ms period.
            statusBar.setText(ByteSize.toString(memoryUsage), String.valueOf(4));
            statusBar.setProgress(lastMemoryUsageFraction, color, String.valueOf(4));
        }
    });

    /**
     * Handoff from worker threads: the node whose table refreshTimer rebuilds when tableDirty is
     * set.
     */
    private ConfigurationNode selectedNode = null;

    /**
     * lastImportDir seeds the sub-node file chooser. exportConfigDir and importConfigDir start
     * from user settings and are written back when the user picks a new directory.
     */
    private File lastImportDir, exportConfigDir, importConfigDir;
    /**
     * Started only by createDDASessionInDatabase; it rewrites the database session record every
     * minute until interrupted.
     */
    private final Thread updateSessionThread = new Thread(this::updateSessionRunnable, "_UpdateSession");
    /**
     * Stays null unless a database session is created, which only happens for OC clients with all
     * permissions.
     */
    private FewsSessionsTableOC fewsSessionsTable = null;
    /**
     * Stays "unknown" in stand-alone mode. For OC clients initData reads it from the database; it
     * is then used to request new config version ids and for zip uploads.
     */
    private String mcId = "unknown";
    /**
     * Holds the pending state: the versions of the current revision, the files marked for
     * deletion, and the counts used by commit and by the exit check. Created in initData.
     */
    private DatabaseRevisionManager revisionManager;
    private final boolean allPermissions;
    private JMenuItem debugLoggingMenuItem;
    /**
     * Shared by both import paths. It checks candidates, inserts them and records whether a large
     * file was met, which checkLargeFile reports.
     */
    private ConfigInsert configInsert;

    /**
     * The order of the calls below matters. initData needs the data source and creates the
     * revision manager, initCurrentRevisionBuffer uses that manager, and initGui needs both.
     * Throws IllegalArgumentException for a null argument or an unsupported client type.
     */
    public ConfigurationManagementGui(ClientType clientType, DataStore dataStore, boolean allPermissions,
                                      ConfigManagerCommandLineOptions configManagerCommandLineOptions) throws Exception {
        if (dataStore == null) throw new IllegalArgumentException("dataStore == null");
        if (clientType == null) throw new IllegalArgumentException("clientType == null");
        if (configManagerCommandLineOptions == null) {
            throw new IllegalArgumentException("configManagerCommandLineOptions == null");
        }

        commandLineOptions = configManagerCommandLineOptions;

        // Defaults to an export_config folder under the region directory when no user setting
        // exists.
        exportConfigDir = new File(UserSettings.getString("ConfigManagement", "ExportConfigPath",
                FewsInstance.getRegionDir().getAbsolutePath() + File.separatorChar + "export_config"));

        importConfigDir = new File(UserSettings.getString("ConfigManagement", "ImportConfigPath",
                FewsInstance.getRegionDir().getAbsolutePath()));

        dateFormat.setTimeZone(FewsInstance.INITIAL_TIME_ZONE);

        dateFormat.getCalendar().setOnlyAllowCallsFromDispatchThread(true);
        this.clientType = clientType;
        this.dataStore = dataStore;
        dataSource = dataStore.getDataSource();
        configInsert = new ConfigInsert(dataSource);
        this.allPermissions = allPermissions;
        // Requires the data source to be a DefaultExtendedDataSource; any other implementation
        // causes a ClassCastException here.
        if (!allPermissions) {
            ((DefaultExtendedDataSource) dataSource).setReadOnly(true);
        }
        language = ConfigManagementApplication.getLanguage();
        // Starting folder of the sub-node import chooser; after each import it becomes the folder
        // last browsed.
        lastImportDir = new File(FewsInstance.getRegionDir() + "//Config//");

        loggingPanel = new ExplorerLoggingPanel(dateFormat);
        // The window starts maximized; initGui later also sizes it to the screen.
        setExtendedState(JFrame.MAXIMIZED_BOTH);
        // Enables window events so that the closing handler registered in initGui receives them.
        enableEvents(WindowEvent.WINDOW_EVENT_MASK);
        // The listener closes the database session when the instance shuts down; exit() removes it
        // and calls it once itself.
        FewsInstance.setShutdownListener(shutdownListener);
        // Refreshes the config data store before initData reads from it; initData refreshes again
        // at its end.
        refresh();
        initData();
        // Runs before initGui, because configureStatusBar reads unacknLogLevel for the icon of
        // field 5.
        searchUnacknLogLevelID();
        initDebugPopUpMenu();
        // Uses the revision manager created by initData and runs before initGui, whose tree
        // population reads the current revision version map from the same manager.
        revisionManager.initCurrentRevisionBuffer();

        try {
            // invokeAndWait builds the GUI on the dispatch thread and blocks until it is done. A
            // ClassNotFoundException from the renderer setup is only logged, as is an exception
            // wrapped in InvocationTargetException.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    initGui();
                    resetRevisionData();
                } catch (ClassNotFoundException cfe) {
                    log.error(cfe);
                }
            });
        } catch (InvocationTargetException ite) {
            log.error(ite);
        }

        // Started only after the GUI exists; from here on it polls the dirty flags and the memory
        // every 100 ms.
        refreshTimer.start();
        log.info("Gui.Initialized: " + ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.guistarted"));
    }

    /**
     * Hidden debugging menu that toggles the root log level, opens the region folder, and uploads
     * a config zip as a whole new revision.
     */
    private void initDebugPopUpMenu() {
        debugPopupMenu.setInvoker(getContentPane());
        debugPopupMenu.registerAsDebugMenu();
        // The check item starts checked when the root level is already DEBUG.
        debugLoggingMenuItem = debugPopupMenu.add("debug logging enabled", LogUtils.getRootLevel() == Level.DEBUG,
                this::toggleDebugLogging);
        debugPopupMenu.add("open region home", e -> ExceptionUtils.logOnError(
                () -> FewsGuiUtil.openFolder(FewsInstance.getRegionDir())));
        debugPopupMenu.add("import config.zip as root", this::importConfigZipActionListener);
    }

    private void toggleDebugLogging(ActionEvent actionEvent) {
        // Switches only between INFO and DEBUG, so any other level, for example WARN, becomes
        // DEBUG on the first toggle.
        LogUtils.setRootLevel(LogUtils.getRootLevel() == Level.DEBUG ? Level.INFO : Level.DEBUG);
        // The checkbox is set from the resulting level rather than flipped, so it always shows the
        // actual root level.
        debugLoggingMenuItem.setSelected(LogUtils.getRootLevel() == Level.DEBUG);
    }

    /**
     * just for debugging, allows to upload a zip file directly as the root node
     * creates a new revision out of the uploaded file
     */
    private void importConfigZipActionListener(ActionEvent e) {
        // The chooser opens at the region directory and accepts files only. The upload runs on its
        // own thread while the modal progress monitor is shown, and that thread closes the
        // monitor.
        File repositoryRoot = FewsInstance.getRegionDir();

        JFileChooser fileChooser = new FastFileChooser(repositoryRoot);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            ProgressMonitorPlus progressMonitor = getProgressMonitor("Creating new config revision from zip");
            Thread thread = new Thread(() -> uploadConfigFromZip(fileChooser, progressMonitor),
                    "_uploadConfigFromZip");
            thread.start();
        }
    }

    /**
     * uploads a config.zip file as a new revision
     */
    private void uploadConfigFromZip(JFileChooser fileChooser, ProgressMonitorPlus progressMonitorPlus) {
        File zipFile = fileChooser.getSelectedFile();
        try {
            // Unzips into a Config folder under the system temp directory. Any old copy is deleted
            // first, so files from an earlier upload are not mixed into the new revision.
            File tempDir = SystemUtils.getTempDir();
            File configDir = new File(tempDir, "Config");
            try {
                // A validation or unzip failure is logged and ends the upload; the finally block
                // still refreshes the views and closes the progress monitor.
                ZipUtils.validateZipFile(zipFile);

                FileUtils.deleteIfExists(configDir);
                if (configDir.exists()) {
                    configDir.delete();
                }
                if (!configDir.mkdirs()) {
                    log.info("Unable to make dir " + configDir);
                }
                File[] unzippedFiles = ZipUtils.unzipFiles(zipFile, configDir);
                ObjectArrayUtils.forEach(unzippedFiles, file -> log.info("Unzipped: " + file));
            } catch (java.io.IOException ex) {
                log.error("Unable to unzip file " + zipFile + " due to " + ex.getMessage(), ex);
                return;
            }
            // Builds a revision from the unzipped folder without further dialogs, passing the zip
            // file name, mcId, the data source and the user's display name.
            ConfigRevisionFromZipUploader.processImportFilesNoGUI(configDir,
                    zipFile.getName(),
                    revisionManager,
                    mcId,
                    dataSource,
                    SystemUtils.getUserDisplayName());
        } catch (Exception exc) {
            // Any other failure is shown to the user in a dialog as well as logged.
            String errorMsg = "Failed to upload config zip from " + zipFile + " due to " + exc.getMessage();
            log.error(errorMsg, exc);
            JOptionPane.showMessageDialog(this, errorMsg);
        } finally {
            // Runs after success and failure alike, so the revision table and the tree are
            // reloaded from the database either way.
            resetRevisionData();
            refreshAfterConfigUpdate();
            progressMonitorPlus.close();
        }
    }

    /**
     * Reset revision data in all tables.
     */
    public void resetRevisionData() {
        // Requires initGui to have created the panel.
        revisionManagerPanel.resetRevisionData();
    }

    public void setPreventDeletion() {
        // Only hides the delete controls; it does not change allPermissions or the data source.
        popupDeleteInactiveMenuItem.setVisible(false);
        popupDeleteMenuItem.setVisible(false);
        deleteMenuItem.setVisible(false);
        deleteInactiveMenuItem.setVisible(false);
        deleteButton.setVisible(false);
    }

    /**
     * Chooses the session type from the client. Stand-alone gets a local session. OC with a
     * non-embedded database gets a database session when allPermissions is true, and reads mcId in
     * either case. Any other combination is rejected with an IllegalArgumentException.
     */
    private void initData() throws Exception {
        if (dataSource == null) {
            throw new IllegalArgumentException("dataSource == null");
        } else if (clientType.isStandAlone()) {
            createLocalSession();
        } else if (clientType == ClientType.OC && !dataSource.isEmbedded()) {
            if (allPermissions) {
                // Without full permissions no session row is written, because the data source was
                // made read-only and createDDASessionInDatabase depends on inserts.
                createDDASessionInDatabase();
            }
            // McID
            mcId = FewsSqlUtils.getMcId(dataSource);
        } else {
            throw new IllegalArgumentException(
                    language.getString("ConfigurationManagementGui.unknowClient") + clientType
                            + "\nFrom 2017.02 onwards Config Manager only works via DDA or SA");
        }

        // The data models must exist before the cleanup below uses dataAccess and before
        // populateTree is used.
        initDataModels();
        if (!dataSource.isEmbedded() && allPermissions) {
            // Remove leftover config with the 'uncommitted' version id
            dataAccess.removeConfigWithUncommittedVersionId(dataSource);
        }
        revisionManager = new DatabaseRevisionManager(dataStore.getDataSource());

        refresh();
    }

    /*
     * Compare two selected versions of a file in a diff dialog.
     */
    private void compareSelectedFiles() throws Exception {
        // Needs a selected leaf node in the tree and exactly two selected table rows; otherwise
        // nothing happens. Column 0 of each row holds the version id, and both versions are read
        // as lines through dataAccess.
        contextPopupMenu.setVisible(false);
        final int[] selRows = configTable.getSelectedRows();

        if (treePanel.getSelectionPath() != null && selRows.length == 2) {
            final ConfigurationNode node = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
            if (node.getChildCount() == 0) {
                String version1 = (String) tableModel.getValueAt(selRows[0], 0);
                String version2 = (String) tableModel.getValueAt(selRows[1], 0);

                final String title1 = node.getActiveDescription() + ", " + version1;
                final String title2 = node.getActiveDescription() + ", " + version2;
                final String nodeString = node.toString();
                final String tableName = node.getTableName();
                final String columnName = node.getColumnName();

                if (node.isDiffComparable()) {
                    String[] file1 = dataAccess.getLines(tableName, columnName, nodeString, version1);
                    String[] file2 = dataAccess.getLines(tableName, columnName, nodeString, version2);
                    String[] titles = {title1, title2};

                    // The dialog is sized relative to this window: a 1000 by 800 window gives a
                    // 1100 by 720 dialog, with integer division truncating.
                    final DiffDialog diffDialog = new DiffDialog(this, "File Comparison", titles, file1, file2,
                            new Dimension(getWidth() * 11 / 10, getHeight() * 9 / 10));

                    // Shown later on the dispatch thread, after the popup menu has been hidden.
                    SwingUtilities.invokeLater(() -> diffDialog.setVisible(true));
                } else {
                    // Reached for leaf nodes whose file type is not diff comparable.
                    JOptionPane.showMessageDialog(this, "Compare is only available for xml, html, properties, csv, asc, prj, cs, js files");
                }
            }
        }
    }

    /*
     * View a single selected version by writing it to a temporary file and opening it.
     */
    private void viewSelectedFile() {
        // Needs exactly one selected row on a leaf node. The chosen version is written to a temp
        // file named after the node's active description and opened with the system viewer; text
        // types are written as text, and other types are copied as a binary stream.
        contextPopupMenu.setVisible(false);
        final int[] selRows = configTable.getSelectedRows();

        if (treePanel.getSelectionPath() != null && selRows.length == 1) {
            final ConfigurationNode node = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
            if (node.getChildCount() == 0) {
                try {
                    final String version = (String) tableModel.getValueAt(selRows[0], 0);
                    final String nodeString = node.toString();
                    final String tableName = node.getTableName();
                    final String columnName = node.getColumnName();
                    final String fileName = node.getActiveDescription();
                    // The temp file keeps the original extension so the operating system picks a
                    // matching viewer: rules.xml gives a file named rules followed by random
                    // digits and .xml.
                    final String ext = "." + FileUtils.getFileExt(fileName);
                    final String baseName = FileUtils.getNameWithoutExt(fileName);
                    // File.createTempFile needs a prefix of at least three characters, so a base
                    // name like "ab" throws IllegalArgumentException, which the catch below logs.
                    final File file = File.createTempFile(baseName, ext);
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    if (node.isTextConfigFileType()) {
                        final String fileContent = dataAccess.retrieveContentFromDB(tableName, columnName, nodeString,
                                version);
                        FileUtils.writeText(file, fileContent);
                    } else {
                        // The callback receives the content as an InputStream and copies it with a
                        // 1024-byte buffer; try-with-resources closes the output file.
                        dataAccess.retrieveBlobFromDB(tableName, columnName, nodeString, version, content -> {
                            try (OutputStream out = FileUtils.newOutputStream(file)) {
                                IOUtils.copy((InputStream)
                                        content, out, new byte[1024]);
                            }
                        });
                    }
                    openConfigFile(file.getCanonicalPath());
                } catch (Exception ex) {
                    log.error("Could not view selected config file %s", ex);
                }
            }
        }
    }

    /**
     * Fills the tree and builds the version table with its popup menu, then places them in the
     * split panes that initGui prepared. treePanel must exist before this runs.
     */
    private void initTreeAndTableGui() throws ClassNotFoundException {
        // Populates the tree from the current revision map; this also sets tableDirty.
        populateTree(true);
        treePanel.selectRoot();
        treePanel.updateUI();
        configTable = new JTable(tableModel);
        final ActiveVersionTableCellRenderer cellRenderer = new ActiveVersionTableCellRenderer(treePanel);
        // One renderer for Object, Integer and String columns, so every column class the model
        // reports is drawn by ActiveVersionTableCellRenderer; the ClassNotFoundException in the
        // signature comes from these Class.forName calls.
        configTable.setDefaultRenderer(Class.forName("java.lang.Object"), cellRenderer);
        configTable.setDefaultRenderer(Class.forName("java.lang.Integer"), cellRenderer);
        configTable.setDefaultRenderer(Class.forName("java.lang.String"), cellRenderer);
        configTable.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Each selection change stores the table's lead row in the node selected in the tree;
        // exports and deletions later read that stored row.
        configTable.getSelectionModel().addListSelectionListener(e -> selectTable(configTable.getSelectedRow()));

        // add popup menu
        JMenuItem contextInactiveMenuItem = new JMenuItem();
        contextInactiveMenuItem.addActionListener(this::setInactiveMenuItem_actionPerformed);
        contextInactiveMenuItem.setText(language.getString("ConfigurationManagementGui.Inactive"));
        // The activation and delete items stay visible but are disabled without full permissions;
        // View and Compare are always available.
        if (!allPermissions) {
            contextInactiveMenuItem.setEnabled(false);
        }
        contextPopupMenu.add(contextInactiveMenuItem);
        JMenuItem contextActiveMenuItem = new JMenuItem();
        contextActiveMenuItem.addActionListener(this::setActiveMenuItem_actionPerformed);
        contextActiveMenuItem.setText(language.getString("ConfigurationManagementGui.Active"));
        if (!allPermissions) {
            contextActiveMenuItem.setEnabled(false);
        }
        contextPopupMenu.add(contextActiveMenuItem);
        JMenuItem contextDeleteMenuItem = new JMenuItem();
        contextDeleteMenuItem.addActionListener(this::deleteMenuItem_actionPerformed);
        contextDeleteMenuItem.setText(language.getString("ConfigurationManagementGui.Delete"));
        if (!allPermissions) {
            contextDeleteMenuItem.setEnabled(false);
        }
        contextPopupMenu.add(contextDeleteMenuItem);
        final JMenuItem viewMenuItem = new JMenuItem();
        viewMenuItem.addActionListener(e -> viewSelectedFile());
        viewMenuItem.setText(language.getString("ConfigurationManagementGui.View"));
        contextPopupMenu.add(viewMenuItem);
        final JMenuItem diffMenuItem = new JMenuItem();
        diffMenuItem.addActionListener(e -> {
            try {
                compareSelectedFiles();
            } catch (Exception ex) {
                log.error("Could not compare selected config files %s", ex);
            }
        });
        diffMenuItem.setText(language.getString("ConfigurationManagementGui.Compare"));
        contextPopupMenu.add(diffMenuItem);
        // Both press and click go through handlePopup. A press or click without the meta button
        // hides any open popup.
        configTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent e) {
                handlePopup(e);
            }

            @Override
            public void mouseClicked(final MouseEvent e) {
                handlePopup(e);
            }

            private void handlePopup(final MouseEvent e) {
                // isMetaDown is true for the right mouse button; the popup only appears when a
                // leaf node is selected in the tree.
                if (e.isMetaDown()) {
                    final TreePath treePth = treePanel.getSelectionPath();
                    if (treePth != null) {
                        final ConfigurationNode node = (ConfigurationNode) treePth.getLastPathComponent();
                        if (node.getChildCount() == 0) {
                            final Point loc = e.getLocationOnScreen();
                            // View needs exactly one selected version and Compare exactly two.
                            viewMenuItem.setEnabled(configTable.getSelectedRows().length == 1);
                            diffMenuItem.setEnabled(configTable.getSelectedRows().length == 2);
                            contextPopupMenu.show(ConfigurationManagementGui.this, loc.x, loc.y);
                            // Returns early so the hide call below does not close the popup that
                            // was just shown.
                            return;
                        }
                    }
                }
                contextPopupMenu.setVisible(false);
            }
        });

        // Split panes accept "top" and "left" string constraints; initGui adds the right and
        // bottom components.
        final JScrollPane tableScroller = new JScrollPane(configTable);
        rightSplitPane.add(tableScroller, "top");
        splitPane.add(treePanel, "left");
        splitPane.setDividerLocation(200);
        splitPane.setLastDividerLocation(200);
        rightSplitPane.setDividerLocation(400);
        rightSplitPane.setLastDividerLocation(400);
    }

    /**
     * Creates the table model, the data access with the configured group list and the tree
     * populator, and registers the data store with ConfigConnection. Must run before the tree and
     * table are built.
     */
    private void initDataModels() {
        ConfigConnection.setDataSource(dataStore);
        tableModel = new ConfigTableModel(dateFormat);
        dataAccess = new ConfigDataAccess(dataSource, ConfigManagementApplication.getConfigGroupList());
        populateTree = new ConfigPopulateTree(dataAccess);
    } // initDataModels

    /**
     * Lays out the window: menu bar, toolbar, tree with its popup menu, tabs, status bar and
     * timers. Runs on the dispatch thread from the constructor and needs revisionManager and the
     * data models.
     */
    private void initGui() throws ClassNotFoundException {
        setTitle(App.getProduct());
        setIconImages(FewsIcons.getFewsIcons());

        final JPanel mainPanel = (JPanel) getContentPane();
        mainPanel.setLayout(new BorderLayout());
        // The screen-sized setSize further down overrides this size.
        setSize(new Dimension(942, 776));
        // Closing is routed through exit(), which can cancel when uncommitted changes exist.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
        // Keeps the management menu in step with the selected tab.
        mainTabPane.addChangeListener(e -> processTabChange());

        final JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        rightSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        rightSplitPane.setDividerLocation(400);
        rightSplitPane.setLastDividerLocation(400);
        final JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new BorderLayout());
        rightPanel.setMinimumSize(new Dimension(100, 34));
        rightPanel.setPreferredSize(new Dimension(140000, 15000));
        splitPane.setDividerLocation(200);
        splitPane.setLastDividerLocation(200);
        splitPane.setDividerSize(5);
        splitPane.setOneTouchExpandable(false);
        final JToolBarPlus toolBar = new JToolBarPlus();
        setupManagementToolbar(toolBar);
        // setupMenu fills managementMenu, so the menu exists before any tab change enables or
        // disables it.
        setupMenu();
        // The tree panel receives the revision manager, so it can only be created after initData.
        treePanel = new ThreadSafeDynamicConfigTree(this, FewsInstance.getName(), revisionManager);
        final JTree treeComponent = treePanel.getTreeComponent();
        treeComponent.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                treePanel_mouseClicked(e);
            }
        });
        final JMenuItem exportMenuItem = new JMenuItem();
        final JMenuItem importMenuItem = new JMenuItem();

        exportMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Export"));
        exportMenuItem.setText(language.getString("ConfigurationManagementGui.Export"));
        exportMenuItem.addActionListener(this::exportMenuItem_actionPerformed);
        exportMenuItem.setEnabled(true);
        importMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Import"));
        importMenuItem.setText(language.getString("ConfigurationManagementGui.Import"));
        importMenuItem.addActionListener(this::importMenuItem_actionPerformed);
        if (!allPermissions) {
            importMenuItem.setEnabled(false);
        }
        popupDeleteMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Delete"));
        popupDeleteMenuItem.setText(language.getString("ConfigurationManagementGui.Delete"));
        popupDeleteMenuItem.addActionListener(this::deleteMenuItem_actionPerformed);
        if (!allPermissions) {
            popupDeleteMenuItem.setEnabled(false);
        }
        popupDeleteInactiveMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.DeleteInactive"));
        popupDeleteInactiveMenuItem.setText(language.getString("ConfigurationManagementGui.DeleteInactive"));
        popupDeleteInactiveMenuItem.addActionListener(e -> deleteSelectedInactiveNode());
        if (!allPermissions) {
            popupDeleteInactiveMenuItem.setEnabled(false);
        }
        popupMenu.add(exportMenuItem);
        popupMenu.add(importMenuItem);
        popupMenu.add(popupDeleteInactiveMenuItem);
        popupMenu.add(popupDeleteMenuItem);
        // The popup is attached to the tree component; treePanel_mouseClicked shows it.
        treeComponent.add(popupMenu);

        // Called after treePanel exists and after the split panes are oriented.
        initTreeAndTableGui();
        mainPanel.add(mainTabPane, BorderLayout.CENTER);
        mainPanel.add(statusBar, BorderLayout.SOUTH);
        mainTabPane.add(language.getString("ConfigurationManagementGui.Management"), topPanel);

        // Created after the tree, so the resetRevisionData call made right after initGui finds it.
        revisionManagerPanel = new RevisionManagerPanel(this, dataStore,
                commandLineOptions.isRevisionFullResetEnabled(), revisionManager);
        mainTabPane.add(language.getString("ConfigurationManagementGui.VersionManagement"), revisionManagerPanel);

        topPanel.add(toolBar, BorderLayout.NORTH);
        topPanel.add(splitPane, BorderLayout.CENTER);
        // The right panel holds the vertical split with the table above and the log panel below.
        splitPane.add(rightPanel, "right");
        rightPanel.add(rightSplitPane, BorderLayout.CENTER);
        rightSplitPane.add(loggingPanel, "bottom");

        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Leaves 100 pixels of the screen height free: a 1920 by 1080 screen gives a 1920 by 980
        // window at location 0,0.
        setSize((int) screenSize.getWidth(), (int) screenSize.getHeight() - 100);
        setLocation(0, 0);

        // Started here and restarted by configureStatusBar after it rebuilds the fields.
        currentTimeTimer = new Timer(1000, this::currentTimeTimer_actionPerformed);
        currentTimeTimer.start();
        // Written before configureStatusBar removes all fields and adds field 4 again with the
        // memory figure.
        statusBar.setText("Group By Type Off", String.valueOf(4));

        toolBar.setAlignmentX(LEFT_ALIGNMENT);

        // Last step, because it uses the clock timer and the session state set up earlier.
        configureStatusBar();
    } // initGui

    /**
     * Shows the tree popup when the modifier mask equals META_MASK or the MOUSE_CLICKED id. The
     * point is first shifted by the source component's y offset, because the popup is placed
     * relative to treePanel.
     */
    private void treePanel_mouseClicked(MouseEvent e) {
        if (e.getModifiers() == MouseEvent.META_MASK || e.getModifiers() == MouseEvent.MOUSE_CLICKED) {
            e.translatePoint(0, ((JComponent) e.getSource()).getY());
            popupMenu.show(treePanel, e.getX(), e.getY());
        }
    }

    /**
     * Index 0 is the management tab and index 1 the revision tab; selecting any other index
     * throws, so a new tab needs its own case here.
     */
    private void processTabChange() {
        final int selectedIndex = mainTabPane.getSelectedIndex();
        switch (selectedIndex) {
            case 0:
                managementMenu.setEnabled(true);
                break;
            case 1:
                managementMenu.setEnabled(false);
                break;
            default:
                throw new IllegalArgumentException("Unknown Tab index: " + selectedIndex);
        }
    } //processTabChange

    /**
     * Configures fields for status bar.
     */
    private void configureStatusBar() {
        // Rebuilds fields 1 to 5: user name, clock, system status with its color, memory, and the
        // acknowledgement icon. The clock timer is stopped while the fields are rebuilt and
        // restarted at the end.
        statusBar.removeFields();
        currentTimeTimer.stop();
        statusBar.removeFields();
        statusBar.addField(SystemUtils.getUserDisplayName(), String.valueOf(1));
        statusBar.addField(dateFormat.format(System.currentTimeMillis()), String.valueOf(2));
        statusBar.addField(getCurrentSystemStatusDescription(), String.valueOf(3));
        statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
        statusBar.addField(ByteSize.toString(MemoryManager.getUsedMemoryAfterLastGC()), String.valueOf(4));
        statusBar.addField("     ", String.valueOf(5));
        statusBar.setIcon(getAcknowledgementIcon(unacknLogLevel, showIconForUnacknowledgedWarnings), String.valueOf(5));
        currentTimeTimer.start();
    } //configureStatusBar

    /**
     * FATAL and ERROR always get their icons, and WARN only when showWarnings is true. Any other
     * level, including null, gets a small circle icon scaled to 16 pixels.
     */
    private static Icon getAcknowledgementIcon(final Level logLevel, final boolean showWarnings) {
        if (logLevel == Level.FATAL)
            return FewsIcons.getIcon("log/message_unackn_fatal.gif");
        else if (logLevel == Level.ERROR)
            return FewsIcons.getIcon("log/message_unackn_error.gif");
        else if (logLevel == Level.WARN && showWarnings)
            return FewsIcons.getIcon("log/message_unackn_warning.gif");
        return IconUtils.createCircleIcon(new Color(0x0fd0f5a9), Color.LIGHT_GRAY, SwingUtils.scale(16));
    }

    /**
     * Stand-alone clients show the client type and a database session shows its mcId. A
     * reconnecting data source shows "Reconnecting"; otherwise the mcId is read from the database,
     * and "unknown" is shown on an SQL error.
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
     * Select the node at 'treePath' and populate table.
     */
    public void selectTree(TreePath treePath) {
        // A null path is ignored; otherwise the last path element must be a ConfigurationNode.
        if (treePath != null) {
            selectTree((ConfigurationNode) treePath.getLastPathComponent());
        }
    }

    /**
     * Select the 'node' in tree and populate table.
     */
    private void selectTree(ConfigurationNode node) {
        // The table is hidden while it is repopulated. Title nodes are shown without refreshing
        // their version data. A null node selects the tree root and leaves the table hidden.
        if (node != null) {
            configTable.setVisible(false);
            if (!node.isTitleNode()) {
                node.getRefreshedConfigVersionData();
            }
            tableModel.populateAndDisplayTable(node, configTable);
            configTable.setVisible(true);
        } else {
            treePanel.selectRoot();
            configTable.setVisible(false);
        }
    } // selectTree

    /**
     * Orange while the data source reconnects, otherwise the logged-on color.
     */
    private Color getSystemStatusColor() {
        if (dataSource.isReconnecting()) {
            return Color.ORANGE;
        }

        return STATUS_BAR_LOGGED_ON;
    } // getSystemStatusColor

    /**
     * Export ALL configuration files to a local drive.
     */
    private void exportAllMenuItem_actionPerformed(ActionEvent e) {
        // On the locked-GUI thread, exports the active version of every node below the tree root;
        // exportNode skips nodes without an active version. The task length is the root's file
        // counter, or 1 when the root is a single leaf.
        lockGui_ForThread(() -> {
            try {
                statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
                ConfigThreadTask.setMessage(language.getString("ConfigurationManagementGui.ExportConfig"));

                ConfigurationNode rootNode = treePanel.getRootNode();
                log.info("Export.Started: " + language.getString("ConfigManagerEventType.exportStarted") + " - " + rootNode.getUserObject());
                final File exportDir = askExportDir();
                if (exportDir == null) {
                    log.info("Export.Canceled: " + language.getString("ConfigManagerEventType.exportWarning")
                            + " no valid directory specified");
                } else {
                    if (rootNode.isTitleNode()) {
                        ConfigThreadTask.setLengthOfTask(rootNode.getFileCounter());
                        exportTitleNode(exportDir, rootNode, true);
                    } else {
                        ConfigThreadTask.setLengthOfTask(1);
                        exportNode(exportDir, rootNode, true);
                        ConfigThreadTask.incrementCurrent();
                    }
                    log.info("Export.Finished: " + language.getString("ConfigManagerEventType.exportFinished") + " - " + exportDir + " - "
                            + rootNode.getUserObject());
                }
                statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
            } finally {
                // setDone(true) runs even when the export throws.
                ConfigThreadTask.setDone(true);
            }
        }, language.getString("ConfigurationManagementGui.Export"));
    } // exportAllMenuItem_actionPerformed

    /**
     * Export a "sub item" of all configuration files to a local drive
     * Leaf node: "content version" or "active node" Branch: "title node"
     */
    private String exportNode(File exportDir, ConfigurationNode node, boolean autoExport) {
        // Writes one version of a leaf node into exportDir plus the node's subdirectory and
        // returns the path string. With autoExport, or when no row is selected, the active version
        // is used, and a node without one is skipped with null. Otherwise the version is taken
        // from column 0 of the node's selected row. The file's modification time is set to the
        // stored creation time, and write failures are logged rather than thrown.
        final String nodeString = node.toString();
        final String tableName = node.getTableName();
        final String columnName = node.getColumnName();
        final String version;
        final String outputFileName;
        final long lastModified;
        if (autoExport) {
            version = node.getActiveVersion();
            if (version == null) {
                return null;
            }
            outputFileName = node.getActiveDescription();
            lastModified = node.getActiveFileCreationTime();
        } else {
            final int selectedConfigRow = node.getSelectedRow();
            if (selectedConfigRow == -1) {
                version = node.getActiveVersion();
                if (version == null) {
                    return null;
                }
                outputFileName = node.getActiveDescription();
                lastModified = node.getActiveFileCreationTime();
            } else {
                // Reads from configTable, so the table is expected to show this node's versions.
                version = (String) configTable.getValueAt(selectedConfigRow, 0);
                outputFileName = node.getDescription();
                lastModified = node.getFileCreationTime();
            }
        }
        // If file description is empty, use old style nodenName_version.xml as filename
        final String outFileName = outputFileName.isEmpty() ? ConfigManFileOperations.getConfigFileName(node, version) :
                outputFileName;

        final File exportSubDir = new File(exportDir, node.getSubdirectory());

        try {
            final boolean textBased = node.isTextConfigFileType();
            final File outputFile = new File(exportSubDir, outFileName);
            // Creates any missing parent directories of the export target before writing.
            if (!outputFile.getParentFile().exists()) {
                outputFile.getParentFile().mkdirs();
            }

            if (textBased) {
                final String fileContent = dataAccess.retrieveContentFromDB(tableName, columnName, nodeString, version);

                FileUtils.writeText(outputFile, fileContent);
            } else {
                dataAccess.retrieveBlobFromDB(tableName, columnName, nodeString, version, content -> {
                    try (OutputStream out = FileUtils.newOutputStream(outputFile)) {
                        IOUtils.copy((InputStream) content, out, new byte[1024]);
                    }
                });
            }
            try {
                // A failure to set the modification time only logs a warning; the written file
                // stays.
                FileUtils.setLastModified(outputFile, lastModified);
            } catch (IOException ex) {
                log.warn(TextUtils.format(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.exportModifiedDateWarning"), outFileName)
                        + " " + ex.getMessage());
            }
            if (log.isDebugEnabled()) {
                log.debug("ConfigExport.Debug: " + TextUtils.format(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.exportInfo"), nodeString, version));
            }
        } catch (Exception ex) {
            log.warn("ConfigExport.Warn: " + TextUtils.format(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.exportWarning"),
                    nodeString, version, ExceptionUtils.getMessage(ex)), ex);
        }
        return exportSubDir + outFileName;
    }

    /**
     * Walks a title node depth first and exports every leaf under it. The progress message names
     * the node together with its parent unless the parent is the root.
     */
    private void exportTitleNode(File exportDir, ConfigurationNode titleNode, boolean autoExport) {
        final ConfigurationNode parentNode = (ConfigurationNode) titleNode.getParent();
        final String name;
        if (parentNode == null || parentNode.isRoot()) {
            name = titleNode.toString();
        } else {
            name = parentNode + "/" + titleNode;
        }
        ConfigThreadTask.setMessage("Exporting nodes: " + name);

        // The progress counter advances once for each child visited, title children included,
        // before that child is exported.
        for (Enumeration enu = titleNode.children(); enu.hasMoreElements(); ) {
            ConfigThreadTask.incrementCurrent();
            final ConfigurationNode node = (ConfigurationNode) enu.nextElement();
            if (node.isTitleNode()) {
                exportTitleNode(exportDir, node, autoExport);
            } else {
                exportNode(exportDir, node, autoExport);
            }
        }
    }

    /**
     * Open modal chooser dialog, to retrieve user input for local drive
     * destination, returns null if none valid is specified.
     *
     * @return Exportable Directory
     */
    public File askExportDir() {
        // Loops until the user picks an existing or newly created directory, or cancels. If the
        // remembered export directory no longer exists, the user can create the default
        // export_config folder (Yes), browse from the region directory (No) or stop (Cancel). A
        // chosen directory is kept in exportConfigDir and in user settings.
        while (true) {
            File exportDirToBeUsed = exportConfigDir;
            if (!exportDirToBeUsed.exists()) {
                exportDirToBeUsed = new File(FewsInstance.getRegionDir().getAbsolutePath() + File.separatorChar + "export_config");
                int response = JOptionPane.showConfirmDialog(this, "The default export directory \n" + exportDirToBeUsed
                        + "\n does not yet exist. \n\nPlease confirm if you would like to create it, select No for specifying a different directory.");
                if (response == JOptionPane.CANCEL_OPTION) {
                    return null;
                }
                if (response == JOptionPane.YES_OPTION) {
                    try { //create default exportconfig dir
                        exportDirToBeUsed.mkdir();
                    } catch (Exception ex) {
                        log.error("Error during exportConfigDir %s", ex);
                        return null;
                    }
                } else {
                    exportDirToBeUsed = FewsInstance.getRegionDir();
                }
            }

            final JFileChooser chooser = new FastFileChooser(exportDirToBeUsed);
            chooser.setSelectedFile(new File(exportDirToBeUsed, "."));
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                return null;
            }

            final File exportDir = chooser.getSelectedFile();
            if (exportDir == null) {
                return null;
            }

            if (!exportDir.exists()) {
                int response = JOptionPane.showConfirmDialog(this, "The default export directory \n" + exportDir
                        + "\n does not yet exist. \n\nPlease confirm if you would like to create it, select No for specifying a different directory.");
                // No shows the chooser again, while Cancel or closing the dialog returns null.
                if (response == JOptionPane.NO_OPTION) {
                    continue;
                }
                if (response != JOptionPane.YES_OPTION) {
                    return null;
                }
                try {
                    // mkdir creates only the last level, so with a missing parent it returns
                    // false, the isDirectory check below fails and the chooser is shown again.
                    exportDir.mkdir();
                } catch (Exception ex) {
                    log.error("Error during exportConfigDir %s", ex);
                    return null;
                }
            }
            // A path that exists but is not a directory also sends the user back to the chooser.
            if (exportDir.isDirectory()) {
                exportConfigDir = exportDir;
                UserSettings.setString("ConfigManagement", "ExportConfigPath", exportDir.getAbsolutePath());
                return exportDir;
            }
        } //while
    } // askExportDir

    /**
     * Exports the node selected in the tree. A title node exports the active versions below it; a
     * leaf exports the version selected in the table, or the active one when no row is stored.
     */
    private void exportButton_actionPerformed(ActionEvent ae) {
        lockGui_ForThread(() -> {
            try {
                final TreePath treePath = treePanel.getSelectionPath();
                if (treePath == null) {
                    return;
                }

                statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));

                final File exportDir = askExportDir();
                if (exportDir == null) {
                    return;
                }
                ConfigThreadTask.setMessage(language.getString("ConfigurationManagementGui.ExportConfig"));
                ConfigurationNode node = (ConfigurationNode) treePath.getLastPathComponent();
                log.info("Export.Started: " + ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.exportStarted") + " - "
                        + node.getUserObject());

                if (node.isTitleNode()) {
                    ConfigThreadTask.setLengthOfTask(node.getFileCounter());
                    exportTitleNode(exportDir, node, true);
                } else {
                    ConfigThreadTask.setLengthOfTask(1);
                    // autoExport false lets exportNode use the node's stored table row.
                    exportNode(exportDir, node, false);
                }
                log.info("Export.Finished: " + ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.exportFinished") + " - "
                        + exportDir + " - " + node.getUserObject());
                statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
            } finally {
                ConfigThreadTask.setDone(true);
            }

        }, language.getString("ConfigurationManagementGui.Export"));

    } // exportButton_actionPerformed

    /**
     * On Windows the file is first handed to rundll32. If that process has not exited after 100
     * ms, it is taken to be opening the file and the method returns. Otherwise, and on other
     * systems, java.awt.Desktop opens it. Errors are only logged.
     */
    private static void openConfigFile(String fullFileName) {
        try {
            if (SystemUtils.IS_MS_WINDOWS) {
                try {
                    final Process p = Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + fullFileName);
                    try {
                        ThreadUtils.sleep(100);
                        // the process already exited, so fall back to Desktop open
                        p.exitValue();
                    } catch (IllegalThreadStateException e) {
                        // process has not exited yet, the file is probably being opened
                        return;
                    }

                } catch (Exception e) {
                }
            }

            // Also reached when the rundll32 process exits within 100 ms or cannot be started.
            Desktop.getDesktop().open(new File(fullFileName));
        } catch (Exception ex) {
            log.error("Could not open file %s. %s", fullFileName, ex);
        }
    } // openConfigFile

    /**
     * Reloads the config part of the data store so that later reads see database changes.
     */
    public void refresh() throws DataStoreException {
        dataStore.getConfig().refresh();
    }

    /**
     * Delete the selected inactive nodes.
     */
    private void deleteSelectedInactiveNode() {
        // Asks for confirmation and then, on a worker thread, marks inactive versions under the
        // selected tree node for deletion. Nothing is removed from the database here; the marks
        // wait for a commit.
        if (treePanel.getSelectionPath() == null) {
            return;
        }

        final int selection = JOptionPane.showConfirmDialog(this, language.getString("ConfigurationManagementGui.DeleteInactiveConfigMessage"),
                language.getString("ConfigurationManagementGui.Delete"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (selection != JOptionPane.YES_OPTION) {
            return;
        }

        final TreePath[] tp = {treePanel.getSelectionPath()};
        final ConfigurationNode selectedNode = (ConfigurationNode) tp[0].getLastPathComponent();
        ProgressMonitorPlus progressMonitor = getProgressMonitor(
                language.getString("ConfigurationManagementGui.CheckConfig"));

        // Perform the inactive node deletions on a different thread
        Thread thread = new Thread(() -> deleteInactives(selectedNode, progressMonitor), "_checkImportCandidates");
        thread.start();
    }

    /**
     * Deletes the inactive of the selected nodes. If no node selected, all inactives
     * are deleted.
     */
    private void deleteInactives(ConfigurationNode selectedNode, ProgressMonitorPlus progressMonitor) {
        try {
            // Counting walks the same nodes as the marking step below, so the progress maximum
            // equals the number of inactive versions to mark.
            final int numFiles = countNodesForDeletion(selectedNode, true);
            progressMonitor.setMaximum(numFiles);
            progressMonitor.setNote(language.getString("ConfigurationManagementGui.DeleteInactive"));

            // Set the Status Bar Color
            statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));

            // Refresh the data store
            try {
                dataStore.getConfig().refresh();
            } catch (DataStoreException e) {
                log.warn("Failed to refresh datastore %s", e);
            }

            progressMonitor.setNote("Deleting inactive files...");

            // Reset to -1 so the marking pass walks every version row of a leaf instead of only
            // the row selected in the table.
            selectedNode.setSelectedRow(-1);
            boolean updatedInactiveNodes = markInactiveNodesForDeletion(selectedNode, true);
            // The figure is the revision manager's total, so it includes files marked earlier in
            // the same session.
            log.info("Found " + revisionManager.getDeletedConfigFilesSize() + " files for deletion. Press Save All to process them.");

            if (updatedInactiveNodes) {
                progressMonitor.setNote("Purging records marked for deletion...");
                final ConfigurationNode parentNode = (ConfigurationNode) selectedNode.getParent();

                // Refresh the data store
                try {
                    refresh();
                } catch (Exception e) {
                    log.error("Failed to refresh datastore %s", e);
                }

                progressMonitor.setNote("Updating UI...");
                selectedNode.getRefreshedConfigVersionData();
                // Refreshes the tree from the selected node downwards and queues a table rebuild
                // through tableDirty.
                refreshTitleNodes(selectedNode, selectedNode.getChildCount(), 0);
            }
            statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
        } finally {
            progressMonitor.close();
        }
    }

    /**
     * Refreshes the selected node and, if it is a title node, its children; a leaf
     * node without remaining versions is removed from the tree.
     */
    private void refreshTitleNodes(ConfigurationNode selectedNode, final int childCount, int deletedCount) {
        // Title nodes refresh themselves and each child recursively, visiting children from last
        // to first so that removing a leaf does not shift the indices still to be visited. A leaf
        // is refreshed and removed from the tree when no version rows remain. In every case the
        // node is handed to refreshTimer through selectedNode and tableDirty.
        if (selectedNode.isTitleNode()) {
            selectedNode.getRefreshedConfigVersionData();
            if (childCount != 0) {
                // Example: childCount 3 and deletedCount 0 visit children 2, 1 and 0.
                for (int loc = childCount - deletedCount - 1; loc >= 0; loc--) {
                    ConfigurationNode node = (ConfigurationNode) selectedNode.getChildAt(loc);
                    node.getRefreshedConfigVersionData();
                    refreshTitleNodes(node, node.getChildCount(), deletedCount);
                }
            }
            this.selectedNode = selectedNode;
            tableDirty = true;
        } else {
            selectedNode.getRefreshedConfigVersionData();
            // Zero rows after the refresh means every stored version of this leaf is gone.
            if (selectedNode.getConfigVersionData().getRowCount() == 0) {
                treePanel.removeNode(selectedNode);
                deletedCount++;
            }
            this.selectedNode = selectedNode;
            tableDirty = true;
        }
    }

    /**
     * Add the inactive nodes recursively to the deletion list
     *
     * @param node Configuration node
     * @param ignoreActives True if ignore active node
     * @return True if deletion list has changed
     */
    private boolean markInactiveNodesForDeletion(ConfigurationNode node, boolean ignoreActives) {
        // Recursive. Title nodes descend into their children. Leaf children, and leaves with no
        // selected row, are tried once for every version row. A leaf with a selected row marks
        // that single version. Returns true when at least one version was added to the deleted
        // files.
        boolean returnValue = false;

        if (node.isTitleNode()) {
            for (int loc = 0; loc < node.getChildCount(); loc++) {
                ConfigurationNode child = (ConfigurationNode) node.getChildAt(loc);
                if (child.isTitleNode()) {
                    if (markInactiveNodesForDeletion(child, ignoreActives)) {
                        returnValue = true;
                    }
                } else {
                    for (int i = 0; i < child.getConfigVersionData().getRowCount(); i++) {
                        // setSelectedRow changes the child's stored row, so after the loop each
                        // visited leaf points at its last row.
                        child.setSelectedRow(i);
                        if (markInactiveNodesForDeletion(child, ignoreActives)) {
                            returnValue = true;
                        }
                    }
                }
            }
        } else if (node.getSelectedRow() == -1) {
            for (int i = 0; i < node.getConfigVersionData().getRowCount(); i++) {
                node.setSelectedRow(i);
                if (markInactiveNodesForDeletion(node, ignoreActives)) {
                    returnValue = true;
                }
            }
        } else {
            String tableName = node.getTableName();
            // The row index is looked up as a string key through getVersionFromCounter; a missing
            // entry gives null and nothing is marked.
            String row = Integer.toString(node.getSelectedRow());
            String version = (String) node.getConfigVersionData().getVersionFromCounter(row);
            if (version == null) {
                return false;
            }

            String directoryName = ConfigFileDetails.getDirectoryName(tableName);
            String configItemId = node.toString();
            CompoundKey cfk = new CompoundKey(directoryName, configItemId);
            // The active version is skipped when ignoreActives is true. Otherwise it is first
            // taken out of the current revision, and the node loses its active version.
            if (version.equals(node.getActiveVersion())) {
                if (ignoreActives) {
                    return false;
                }
                String active = revisionManager.removeFromCurrentRevision(cfk);
                log.info("Removing active version " + active + " == " + version);
                node.setActiveVersion(null);
            }
            // The key is the directory of the node's table plus the node name, the same key that
            // activation and import use.
            revisionManager.addToDeletedFiles(cfk, version);
            returnValue = true;
        }
        return returnValue;
    }

    /**
     * Uses the same checks as deleteMenuItem_actionPerformed: a tree selection and at least one
     * selected table row; otherwise nothing happens or an information message is shown.
     */
    private void deleteButton_actionPerformed(ActionEvent actionEvent) {
        if (treePanel.getSelectionPath() == null) {
            return;
        }

        if (configTable.getSelectedRowCount() < 1) {
            JOptionPane.showMessageDialog(this, language.getString("ConfigurationManagementGui.selectAtLeastOneFile"),
                    language.getString("ConfigurationManagementGui.noFilesSelected"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        deleteSelectedNodes();
    }

    private void deleteMenuItem_actionPerformed(ActionEvent actionEvent) {
        if (treePanel.getSelectionPath() == null) {
            return;
        }

        if (configTable.getSelectedRowCount() < 1) {
            JOptionPane.showMessageDialog(this, language.getString("ConfigurationManagementGui.selectAtLeastOneFile"),
                    language.getString("ConfigurationManagementGui.noFilesSelected"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        deleteSelectedNodes();
    }

    /**
     * Returns false if the node is a title node and the user does not confirm its deletion.
     */
    private boolean checkTitleNode(ConfigurationNode confNode) {
        // A leaf node always passes; a title node needs an explicit Yes.
        if (confNode.isTitleNode()) {
            int selection = JOptionPane.showConfirmDialog(this, language.getString("ConfigurationManagementGui.deleteTitle"),
                    language.getString("ConfigurationManagementGui.Delete"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            return selection == JOptionPane.YES_OPTION;
        }
        return true;
    }

    private void checkActiveNode(ConfigurationNode confNode) {
        // Only informs the user, and only when the node has more than one version; it changes
        // nothing.
        if (confNode.getConfigVersionData().getRowCount() > 1) {
            JOptionPane.showMessageDialog(this, language.getString("ConfigurationManagementGui.selectOtherActive"),
                    language.getString("ConfigurationManagementGui.Delete"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
    }

    private int confirmDeletingActiveNode(ConfigurationNode confNode) {
        // Returns the JOptionPane answer; callers go on only for YES_OPTION.
        return JOptionPane.showConfirmDialog(this, language.getString("ConfigurationManagementGui.deleteActive"),
                language.getString("ConfigurationManagementGui.Delete"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Delete the selected nodes. If no node selected, all nodes are deleted.
     */
    private void deleteSelectedNodes() {
        // Checks each selected table row before starting. A null version stops silently. The
        // active version of a node with only that one version needs an extra confirmation. The
        // active version of a node that has other versions shows a message and stops. Only when
        // every row passes does the marking run on a worker thread.
        final ConfigurationNode selectedNode = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
        if (!checkTitleNode(selectedNode)) {
            return;
        }
        final int[] selectedLocations = configTable.getSelectedRows();

        final TableModel configTableModel = configTable.getModel();
        for (int selectedLoc : selectedLocations) {
            final String selectedVersion = (String) configTableModel.getValueAt(selectedLoc, 0);
            if (selectedVersion == null) {
                return;
            }

            // Example: for a leaf with versions v1 (active) and v2, selecting v1 shows the message
            // and nothing is deleted, while selecting v2 passes. If v1 is the only version,
            // selecting it asks for confirmation.
            if (selectedNode.getConfigVersionData().getRowCount() == 1 && selectedVersion.equals(selectedNode.getActiveVersion())) {
                final int selection = confirmDeletingActiveNode(selectedNode);
                if (selection != JOptionPane.YES_OPTION) {
                    return;
                }
            } else if (selectedVersion.equals(selectedNode.getActiveVersion())) {
                checkActiveNode(selectedNode);
                return;
            }
        }

        ProgressMonitorPlus progressMonitor = getProgressMonitor(
                language.getString("ConfigurationManagementGui.CheckConfig"));

        // Perform the node deletions on a different thread
        Thread thread = new Thread(() -> deleteActives(selectedNode, progressMonitor), "_checkImportCandidates");
        thread.start();
    }

    /**
     * Deletes the active of the selected nodes. If no node selected, all actives are
     * deleted.
     */
    private void deleteActives(ConfigurationNode selectedNode, ProgressMonitorPlus progressMonitor) {
        // Counts the versions, marks the selected ones for deletion, refreshes the data store and
        // then updates the tree. For a title node the whole tree is rebuilt. A leaf left without
        // versions is removed, and the whole tree is rebuilt when that leaf was its parent's only
        // child below a non-root grandparent.
        try {
            final int numFiles = countNodesForDeletion(selectedNode, false);
            progressMonitor.setMaximum(numFiles);
            progressMonitor.setNote(language.getString("ConfigurationManagementGui.Delete"));

            // Set the Status Bar Color
            statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));

            // Refresh the data store
            try {
                dataStore.getConfig().refresh();
            } catch (DataStoreException e) {
                log.warn("Failed to refresh datastore %s", e);
            }

            progressMonitor.setNote("Deleting files...");

            // ignoreActives false, so an active version in the selection is taken out of the
            // current revision as well.
            final boolean addedActiveNodes = markNodesForDeletionMultipleSelect(selectedNode, false);

            if (addedActiveNodes) {
                boolean resetTree = false;
                final ConfigurationNode parentNode = (ConfigurationNode) selectedNode.getParent();

                // Evaluated before the refresh, while the leaf is still a child of its parent.
                if (selectedNode.getParent() != null && parentNode.getChildCount() == 1) {
                    ConfigurationNode grandParentNode = (ConfigurationNode) parentNode.getParent();
                    if (grandParentNode != null && !grandParentNode.isRoot()) {
                        resetTree = true;
                    }
                }

                // Refresh the data store
                try {
                    refresh();
                } catch (Exception e) {
                    log.error("Failed to refresh datastore %s", e);
                }

                progressMonitor.setNote("Updating UI...");
                // A title node may lose whole branches, so the tree is rebuilt and the root
                // selected instead of patching single nodes.
                if (selectedNode.isTitleNode()) {
                    populateTree(true);
                    treePanel.selectRoot();
                } else {
                    selectedNode.getRefreshedConfigVersionData();
                    if (selectedNode.getConfigVersionData().getRowCount() == 0) {
                        treePanel.removeNode(selectedNode);
                        if (resetTree) {
                            populateTree(true);
                            treePanel.selectRoot();
                        }
                    }
                    this.selectedNode = selectedNode;
                    tableDirty = true;
                }
            }
            statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
        } finally {
            progressMonitor.close();
        }
    }

    /**
     * Counts the versions to delete with the same walk as the marking methods. Title nodes sum
     * their children, a leaf without a selected row counts every version row, and a single row
     * counts 1 unless it is the active version and ignoreActives is true. Example: a leaf with
     * three versions, one of them active, gives 2 with ignoreActives and 3 without.
     */
    private static int countNodesForDeletion(ConfigurationNode node, boolean ignoreActives) {
        int counter = 0;

        if (node.isTitleNode()) {
            int numChildren = node.getChildCount();
            for (int loc = 0; loc < numChildren; loc++) {
                final ConfigurationNode child = (ConfigurationNode) node.getChildAt(loc);
                if (child.isTitleNode()) {
                    counter += countNodesForDeletion(child, ignoreActives);
                } else {
                    int numTableRows = child.getConfigVersionData().getRowCount();
                    for (int i = 0; i < numTableRows; i++) {
                        // This changes the child's stored row, so after counting, each visited
                        // leaf points at its last row.
                        child.setSelectedRow(i);
                        counter += countNodesForDeletion(child, ignoreActives);
                    }
                }
            }
        } else if (node.getSelectedRow() == -1) {
            int numTableRows = node.getConfigVersionData().getRowCount();
            for (int i = 0; i < numTableRows; i++) {
                node.setSelectedRow(i);
                counter += countNodesForDeletion(node, ignoreActives);
            }
        } else {
            final String row = Integer.toString(node.getSelectedRow());
            ConfigVersionData configVersionData = node.getConfigVersionData();
            String version = (String) configVersionData.getVersionFromCounter(row);
            if (version == null) {
                return 0;
            }
            if (!version.equals(node.getActiveVersion()) || !ignoreActives) {
                counter = 1;
            }
        }

        return counter;
    }

    /**
     * Works like markInactiveNodesForDeletion, except that a leaf with a selected row marks the
     * versions in every row currently selected in configTable rather than its own stored row. An
     * active version is removed from the current revision unless ignoreActives is true, in which
     * case the method returns false at that row.
     */
    private boolean markNodesForDeletionMultipleSelect(ConfigurationNode node, boolean ignoreActives) {
        boolean returnValue = false;

        if (node.isTitleNode()) {
            for (int loc = 0; loc < node.getChildCount(); loc++) {
                ConfigurationNode child = (ConfigurationNode) node.getChildAt(loc);
                if (child.isTitleNode()) {
                    if (markNodesForDeletionMultipleSelect(child, ignoreActives)) {
                        returnValue = true;
                    }
                } else {
                    for (int i = 0; i < child.getConfigVersionData().getRowCount(); i++) {
                        child.setSelectedRow(i);
                        if (markNodesForDeletionMultipleSelect(child, ignoreActives)) {
                            returnValue = true;
                        }
                    }
                }
            }
        } else if (node.getSelectedRow() == -1) {
            for (int i = 0; i < node.getConfigVersionData().getRowCount(); i++) {
                node.setSelectedRow(i);
                if (markNodesForDeletionMultipleSelect(node, ignoreActives)) {
                    returnValue = true;
                }
            }
        } else {

            String tableName = node.getTableName();
            int[] locations = configTable.getSelectedRows();
            final TableModel configTableModel = configTable.getModel();
            for (int loc : locations) {
                String version = (String) configTableModel.getValueAt(loc, 0);
                // A null version in any selected row ends the method with false, whatever earlier
                // rows have already been marked.
                if (version == null) {
                    return false;
                }

                String directoryName = ConfigFileDetails.getDirectoryName(tableName);
                String configItemId = node.toString();
                CompoundKey cfk = new CompoundKey(directoryName, configItemId);

                if (version.equals(node.getActiveVersion())) {
                    if (ignoreActives) {
                        return false;
                    }
                    String active = revisionManager.removeFromCurrentRevision(cfk);
                    log.info("Removing active version " + active + " == " + version);
                    node.setActiveVersion(null);
                }
                revisionManager.addToDeletedFiles(cfk, version);
                returnValue = true;
            }
        }

        return returnValue;
    }

    /**
     * Import a configuration file from a local drive, all versions are checked
     * for duplicates
     */
    private void importButton_actionPerformed(ActionEvent Ae) {
        // Without a tree selection the root node is used. The root node starts the folder-based
        // import of a whole configuration; any other node imports chosen files below that node.
        final TreePath selectedNode = treePanel.getSelectionPath();
        final ConfigurationNode confNode = selectedNode != null ? (ConfigurationNode) selectedNode.getLastPathComponent() :
                treePanel.getRootNode();

        if (DataRelationSimpleType.ROOTNODE == confNode.getDataRelation()) {
            importRootConfig(confNode, configInsert);
        } else {
            importProcess(confNode, configInsert);
        }
    } // importButton_actionPerformed

    private void importRootConfig(ConfigurationNode node, ConfigInsert configInsert) {
        // The dialog starts at the last root import directory and reports the chosen directory and
        // whether only modified files are wanted.
        final SelectConfigRootDialog selectConfigRootDialog = new SelectConfigRootDialog(this, true, importConfigDir);

        selectConfigRootDialog.setVisible(true);

        // Any answer other than OK ends the import without changes.
        if (selectConfigRootDialog.getValue() != JOptionPane.OK_OPTION) {
            return;
        }

        File dirToBeImported = new File(selectConfigRootDialog.getSelectedDirectory());
        if (!dirToBeImported.exists()) {
            log.warn("Import.Warn: " + TextUtils.format(ConfigManagementApplication.getLanguage().getString("ConfigurationManagementGui.invalidDirectory"),
                    selectConfigRootDialog.getSelectedDirectory()));
            return;
        }

        final File subDir = new File(dirToBeImported, "Config");
        final String filePathToImport;
        // Example: choosing /work/region, or a folder named Config that holds its own Config
        // subfolder, imports the chosen path. Choosing /work/region/Config without a nested Config
        // imports /work/region, so a selected Config folder is replaced by its parent.
        if (subDir.exists() && subDir.isDirectory() || !dirToBeImported.getName().equals("Config")) {
            filePathToImport = selectConfigRootDialog.getSelectedDirectory();
        } else {
            filePathToImport = dirToBeImported.getParent();
        }

        //Persist the last known import path
        final File selectedFile = new File(filePathToImport);
        // The resolved path, not the one picked in the dialog, is remembered for next time.
        UserSettings.setString("ConfigManagement", "ImportConfigPath", selectedFile.getAbsolutePath());
        importConfigDir = selectedFile;

        ConfigThreadTask.startTimer();

        final boolean modifiedOnly = selectConfigRootDialog.isModifiedOnly();
        ProgressMonitorPlus progressMonitor = getProgressMonitor(language.getString("ConfigurationManagementGui.CheckConfig"));

        // Perform the import on a different thread
        Thread thread = new Thread(() -> processRootNodeImportCandidates(node,
                configInsert, filePathToImport, modifiedOnly, progressMonitor), "_checkImportCandidates");
        thread.start();
    }

    /**
     * Runs on the worker thread. It collects the candidates and the nodes that exist in the
     * database but are missing from the folder, checks them and closes the monitor. It then shows
     * ImportReviewDialog and inserts the accepted candidates; any answer other than OK ends
     * without changes.
     */
    private void processRootNodeImportCandidates(ConfigurationNode node,
                                                 ConfigInsert configInsert,
                                                 String filePathToImport,
                                                 boolean modifiedOnly,
                                                 ProgressMonitorPlus progressMonitor) {
        progressMonitor.setNote(language.getString("ConfigurationManagementGui.SearchingForConfig"));
        final ConfigImportInfo configImportInfo = ConfigFileImportUtils.getModifiedImportCandidates(node, filePathToImport,
                modifiedOnly, progressMonitor, dataSource);
        final ConfigFileImportCandidate[] configCandidates = configImportInfo.getCandidates();
        final ConfigurationNode[] deleteNodes = configImportInfo.getMissingConfigDataGuiNodes();

        final List<Object[]> configDataForMissingData = new ArrayList<>();
        try {
            // The monitor is closed in finally, so the modal progress dialog goes away before
            // ImportReviewDialog opens, even when checking throws.
            configInsert.checkImportCandidates(configCandidates, progressMonitor);

            checkLargeFile(configInsert);
            getMissingConfigData(deleteNodes, configDataForMissingData);
        } finally {
            progressMonitor.close();
        }
        final ImportReviewDialog importReviewDialog = getImportReviewDialog(configCandidates, configDataForMissingData);
        if (importReviewDialog.getValue() != JOptionPane.OK_OPTION) {
            return;
        }
        // The missing nodes are passed on so that they are deactivated if the user chose
        // deactivation in ImportReviewDialog.
        insertCandidatesIntoDatabase(configCandidates, deleteNodes, importReviewDialog.isDeactivationSelected());
    }

    private void insertCandidatesIntoDatabase(ConfigFileImportCandidate[] configCandidates,
                                              ConfigurationNode[] deleteNodes,
                                              boolean deactivationSelected) {
        ProgressMonitorPlus progressMonitor = getProgressMonitor(language.getString("ConfigurationManagementGui.ImportConfig"));
        // insertIntoConfigTables closes this monitor and rebuilds the tree when it is done.
        insertIntoConfigTables(configCandidates, progressMonitor, deleteNodes, deactivationSelected);
    }

    private ImportReviewDialog getImportReviewDialog(ConfigFileImportCandidate[] configCandidates,
                                                     List<Object[]> configDataForMissingData) {
        final ImportReviewDialog importReviewDialog = new ImportReviewDialog(
                this, dateFormat, true, configCandidates, configDataForMissingData, true);
        final Dimension rDim = Toolkit.getDefaultToolkit().getScreenSize();
        // Sized to two thirds of the screen height while keeping the packed width: a 1080-pixel
        // screen gives 720 pixels.
        importReviewDialog.setPreferredSize(new Dimension(importReviewDialog.getPreferredSize().width, (int) (rDim.height / 1.5)));
        importReviewDialog.pack();
        importReviewDialog.setVisible(true);
        return importReviewDialog;
    }

    /**
     * Reset the tree data and refresh the control data
     */
    public void refreshAfterConfigUpdate() {
        // Reloads the config data store, forgets selectedNode and repopulates the tree, which sets
        // tableDirty so that refreshTimer then resets the table. A refresh failure is logged and
        // the tree is still rebuilt. The wait cursor is shown on the glass pane in between.
        try {
            startWaitCursor(mainTabPane);
            try {
                refresh();
            } catch (Exception e) {
                log.error("Cannot refresh Config DataStore after import: %s", e);
            }

            // Cleared so refreshTimer selects the root instead of a node that may not be part of
            // the rebuilt tree.
            selectedNode = null;

            populateTree(true);
        } finally {
            stopWaitCursor(mainTabPane);
        }
    }

    /**
     * Perform the actual import
     */
    private void insertIntoConfigTables(ConfigFileImportCandidate[] configCandidates,
                                        ProgressMonitorPlus progressMonitor,
                                        ConfigurationNode[] deleteNodes, boolean deactivationSelected) {
        // Inserts each candidate the user left selected and records it as version "uncommitted" in
        // the current revision, then removes the missing nodes from the current revision if
        // deactivation was chosen. A failing candidate is logged and the loop continues. The
        // monitor is closed and the tree rebuilt in every case.
        try {
            log.info(
                    "Import.Started: " + ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.importStarted"));
            for (int i = 0; i < configCandidates.length; i++) {
                ConfigFileImportCandidate candidate = configCandidates[i];
                if (!candidate.isSelected()) {
                    continue;
                }

                progressMonitor.setNote("Importing file: " + candidate.getNode());
                // Reports i*100 divided by the number of candidates, counting skipped ones: with 4
                // candidates, index 2 reports 50.
                progressMonitor.setProgress(i * 100 / configCandidates.length);

                try {
                    if (configInsert.doInsertCandidate(candidate)) {
                        String directoryName = ConfigFileDetails.getDirectoryName(candidate.getTableName());
                        String configItemId = candidate.getConfigType();
                        CompoundKey cfk = new CompoundKey(directoryName, configItemId);
                        // "uncommitted" is the same placeholder version id that
                        // setInactiveButton_actionPerformed and the cleanup in initData treat
                        // specially.
                        String previousVersion = revisionManager.addToCurrentRevision(cfk, "uncommitted");
                        if (previousVersion != null && log.isDebugEnabled()) {
                            log.debug("Overwriting version " + previousVersion + " with uncommitted");
                        }
                        selectedNode = candidate.getNode();
                        log.info("Import of " + candidate.getImportFile().getName() + " completed successfully.");
                    }
                } catch (Exception ex) {
                    log.warn("Invalid operation during auto file import for file %s %s", candidate.getImportFile(), ex);
                }
            }

            // Deactivate the configuration that is missing from the import
            if (deleteNodes != null && deactivationSelected) {
                for (ConfigurationNode node : deleteNodes) {
                    String configItemId = (String) node.getUserObject();
                    String directoryName = ConfigFileDetails.getDirectoryName(node.getTableName());
                    CompoundKey key = new CompoundKey(directoryName, configItemId);
                    String previousVersion = revisionManager.removeFromCurrentRevision(key);
                    if (previousVersion != null && log.isDebugEnabled()) {
                        log.debug("Removing version " + previousVersion + " for " + configItemId);
                    }
                    // The node loses its active version and cached version data until the finally
                    // block rebuilds the tree.
                    node.setActiveVersion(null);
                    node.setConfigVersionData(null);
                }
            }
        } catch (Exception ex) {
            log.error(ex);
        } finally {
            progressMonitor.close();
            refreshAfterConfigUpdate();
        }
    }

    /**
     * Opens a modal, non-cancelable progress dialog on the top window and returns it already
     * shown. Callers must close it, usually from the worker thread in a finally block. The minimum
     * is 0, and no maximum is set here.
     */
    public static ProgressMonitorPlus getProgressMonitor(String key) {
        final ProgressMonitorPlus pm = new ProgressMonitorPlus(WindowUtils.findTopWindow(), key);
        pm.setModal(true);
        pm.setMinimum(0);
        pm.setOkButtonVisible(false);
        pm.setCancelable(false);
        pm.setFocusable(false);
        pm.setMillisToPopup(0);
        pm.setMillisToDecideToPopup(0);
        pm.show();

        return pm;
    }

    /**
     * Get configuration nodes active state.
     */
    private static void getMissingConfigData(ConfigurationNode[] deleteNodes, List<Object[]> configDataForMissingData) {
        // Builds one row per missing node from the config data of its active version, replacing
        // column 0 with the node's user object so ImportReviewDialog lists it. Nodes without
        // version data, or without data for the active version, are left out; a null array adds
        // nothing.
        if (deleteNodes == null) {
            return;
        }
        for (ConfigurationNode node : deleteNodes) {
            ConfigVersionData configVersionData = node.getConfigVersionData();
            if (configVersionData != null) {
                final String activeVersion = node.getActiveVersion();
                final Object[] configData = configVersionData.getConfigDataForVersion(activeVersion);
                if (configData != null) {
                    // The array is copied before column 0 is changed, so the version data held by
                    // the node is not altered.
                    final Object[] configDataWithFullPath = configData.clone();
                    configDataWithFullPath[0] = node.getUserObject();
                    configDataForMissingData.add(configDataWithFullPath);
                }
            }
        }
    }

    /**
     * Does something only when configInsert met a large file. The dialog shows a read-only text
     * built from the LinkLargeFileInfo message together with an OK button.
     */
    private void checkLargeFile(ConfigInsert configInsert) {
        if (!configInsert.isLargeFileEncountered()) {
            return;
        }
        final JTextArea arCsMessage = new JTextArea(TextUtils.format(
                language.getString("ConfigurationManagementGui.LinkLargeFileInfo"), "http://docs.example/display/config-management-tool"));
        arCsMessage.setEditable(false);
        arCsMessage.setBackground(new JOptionPane().getBackground());
        final Object[] options = {arCsMessage, "OK"};
        JOptionPane.showOptionDialog(
                this, language.getString("ConfigurationManagementGui.LargeFile"), App.getProduct(),
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                null, options, options[1]);
    }

    /**
     * Takes an array of File directories and recursively processes deep files technically it resolves files within
     * directories throughout the tree and then removes the directories from the resulting array
     *
     * @param startingFiles input files that may contain directories, these will be emptied into the flat list of files
     *                      that is returned
     * @return all files found within any directories throughout the deep tree as a flat list of files
     */
    public static File[] getDeepFiles(File[] startingFiles) {
        // Keeps files in input order, walks each directory recursively and adds every visited
        // entry that is not a directory. Example: {a.xml, dir}, where dir holds b.xml and
        // sub/c.xml, gives a.xml followed by dir's files in walk order. A directory listed twice
        // is walked once, duplicate files collapse in the LinkedHashSet, and paths that are
        // neither file nor directory are dropped. An I/O error becomes a RuntimeException.
        Set<File> selectedDirs = new HashSet<File>(startingFiles.length);
        LinkedHashSet<File> res = new LinkedHashSet<File>(startingFiles.length);
        for (final File srcFile : startingFiles) {
            if (srcFile.isFile() && !srcFile.isDirectory()) res.add(srcFile);
            else if (srcFile.isDirectory() && !selectedDirs.contains(srcFile)) {
                selectedDirs.add(srcFile);
                final Path srcFilePath = srcFile.toPath();
                try {
                    Files.walkFileTree(srcFilePath,
                            new SimpleFileVisitor<Path>() {
                                @Override
                                public FileVisitResult visitFile(Path file,
                                                                 BasicFileAttributes attrs) {
                                    res.add(file.toFile());
                                    return FileVisitResult.CONTINUE;
                                }
                            });
                } catch (IOException ioe) {
                    throw new RuntimeException("Could not find deep files " + ioe.getMessage(), ioe);
                }
            }
        }
        return res.toArray(Clasz.get(File.class).emptyArray());
    }

    /**
     * Lets the user select the files to import below the given node.
     */
    private void importProcess(final ConfigurationNode confNode, ConfigInsert configInsert) {
        // Lets the user select several files and folders, filtered by the node's file type; only
        // TXT and NONE nodes get the all-files filter. Approving starts the candidate check on a
        // worker thread, and any result other than approve or cancel, such as an error, is logged.
        final JFileChooser ch = new FastFileChooser(lastImportDir);
        ch.setSelectedFile(lastImportDir);
        ch.setAcceptAllFileFilterUsed(false);
        ch.setMultiSelectionEnabled(true);
        ch.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        if (confNode.getFileType() == ConfigFileTypeSimpleType.HTML) {
            ch.addChoosableFileFilter(HTML_FILE_FILTER);
        } else if (confNode.getFileType() == ConfigFileTypeSimpleType.XML) {
            ch.addChoosableFileFilter(XML_FILE_FILTER);
        } else if (confNode.getFileType() == ConfigFileTypeSimpleType.ZIP) {
            ch.addChoosableFileFilter(ZIP_FILE_FILTER);
        } else if (confNode.getFileType() == ConfigFileTypeSimpleType.IMAGES) {
            ch.addChoosableFileFilter(IMAGE_FILE_FILTER);
        } else if (confNode.getFileType() == ConfigFileTypeSimpleType.MAPS) {
            ch.addChoosableFileFilter(MAP_FILE_FILTER);
        } else if (confNode.getFileType() == ConfigFileTypeSimpleType.TXT ||
                confNode.getFileType() == ConfigFileTypeSimpleType.NONE) {
            ch.addChoosableFileFilter(ALL_FILE_FILTER);
        }

        final int result = ch.showOpenDialog(this);

        if (result == JFileChooser.APPROVE_OPTION) {
            final ProgressMonitorPlus progressMonitor = getProgressMonitor(
                    language.getString("ConfigurationManagementGui.CheckConfig"));

            // Perform the import on a different thread
            final Thread thread = new Thread(
                    () -> processSubNodeImportCandidates(confNode, configInsert, ch, progressMonitor),
                    "_checkImportCandidates");
            thread.start();
        } else if (result != JFileChooser.CANCEL_OPTION) {
            log.warn("Inappropriate file selected for import.");
        }
    }

    /**
     * Same flow as the root import but without missing-node data, so nothing can be deactivated.
     */
    private void processSubNodeImportCandidates(ConfigurationNode confNode,
                                                 ConfigInsert configInsert,
                                                 final JFileChooser ch,
                                                 ProgressMonitorPlus progressMonitor) {
        progressMonitor.setNote(language.getString("ConfigurationManagementGui.SearchingForConfig"));
        final ConfigFileImportCandidate[] configCandidates = getConfigFileImportCandidatesFromSubNode(confNode, ch);
        try {
            configInsert.checkImportCandidates(configCandidates, progressMonitor);
            checkLargeFile(configInsert);
        } finally {
            progressMonitor.close();
        }
        final ImportReviewDialog importReviewDialog = getImportReviewDialog(configCandidates, null);
        if (importReviewDialog.getValue() != JOptionPane.OK_OPTION) {
            return;
        }
        insertCandidatesIntoDatabase(configCandidates, null, importReviewDialog.isDeactivationSelected());
    }

    private ConfigFileImportCandidate[] getConfigFileImportCandidatesFromSubNode(final ConfigurationNode confNode,
                                                                                 final JFileChooser ch) {
        // Remembers the browsed folder for the next import.
        lastImportDir = ch.getCurrentDirectory();
        final File[] selectedFiles = ch.getSelectedFiles();

        final File[] importCount = getDeepFiles(selectedFiles);
        final List<ConfigFileImportCandidate> configCandidates = new ArrayList<>(importCount.length);

        // get all active version IDs from baseNode
        final ConfigurationNode baseNode = confNode.findTitleNode();
        // Active nodes under the enclosing title node, keyed by config type, used to diff each
        // file against its current active version.
        final Map<String, ConfigurationNode> activeVersionsMap = baseNode.getActiveConfigurationSubNodes();
        for (File importFile : importCount) {
            try {
                // Example: for rules.xml the map is tried with the full type first and then
                // without the extension ("rules"). The type that matched, or the extensionless one
                // when neither matched, becomes the candidate's config type.
                final String configFileAbsolutePathChild = ConfigManFileOperations.getConfigType(importFile, confNode);
                final ConfigFileImportCandidate candidate = new ConfigFileImportCandidate(importFile, confNode, dataSource);
                ConfigurationNode node = activeVersionsMap.get(configFileAbsolutePathChild);
                String configType = configFileAbsolutePathChild;
                if (node == null) { // try without file extension
                    configType = FileUtils.getNameWithoutExt(configFileAbsolutePathChild);
                    node = activeVersionsMap.get(configType);
                }
                // The empty string is passed to doDiff when no active node matched.
                final String activeVersionId = node == null ? "" : node.getActiveVersion();
                candidate.setConfigType(configType);
                candidate.doDiff(activeVersionId);
                configCandidates.add(candidate);
            } catch (Exception exc) {
                // A file whose type cannot be derived is logged and left out, so
                // ImportReviewDialog lists only the remaining files.
                log.error("%s. Cannot retrieve config type from filename %s, %s", ConfigFileImportCandidateStatus.STATUS_INCONSISTENT_FILENAME, importFile, exc);
            }
        }
        return configCandidates.toArray((ConfigFileImportCandidate[]) ConfigFileImportCandidate.clasz.emptyArray());
    }

    /**
     * Runs once a second and updates the clock in field 2, the acknowledgement icon in field 5 and
     * the tooltip of field 3.
     */
    private void currentTimeTimer_actionPerformed(ActionEvent actionEvent) {
        currentTimeTimer.stop();
        statusBar.setText(dateFormat.format(System.currentTimeMillis()), String.valueOf(2));
        statusBar.setIcon(getAcknowledgementIcon(unacknLogLevel, showIconForUnacknowledgedWarnings), String.valueOf(5));
        statusBar.setToolTip(mcName, String.valueOf(3));
        currentTimeTimer.start();
    }

    private void exitMenuItem_actionPerformed(ActionEvent actionEvent) {
        exit();
    }

    private void exportMenuItem_actionPerformed(final ActionEvent ae) {
        exportButton_actionPerformed(ae);
    } // exportMenuItem_actionPerformed

    private void importMenuItem_actionPerformed(ActionEvent actionEvent) {
        importButton_actionPerformed(actionEvent);
    }

    private void setActiveMenuItem_actionPerformed(final ActionEvent e) {
        setActiveButton_actionPerformed(e);
    } // setActiveMenuItem_actionPerformed

    private void setInactiveMenuItem_actionPerformed(final ActionEvent e) {
        setInactiveButton_actionPerformed(e);
    } // setInactiveMenuItem_actionPerformed

    /**
     * Rebuilds the tree on the locked-GUI thread, grouped or ungrouped by type according to the
     * button state after the click.
     */
    private void toggleButtons_actionPerformed(ActionEvent actionEvent) {
        lockGui_ForThread(() -> {
            statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
            log.info(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.groupByStart"));
            ConfigThreadTask.setMessage("Started Group By");
            populateTree.populateManyToManyTreeNodes(treePanel, groupByTypeButton.isSelected(),
                    revisionManager.getCurrentRevisionConfigFilesVersionMap(), false);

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
    } // toggleButtons_actionPerformed

    /*
     * Stores the selected table row in the node selected in the tree.
     */
    private void selectTable(final int selectedRow) {
        // Stores the row only in the node selected in the tree, and -1 clears it; the table's own
        // selection is not changed.
        final TreePath treePath = treePanel.getSelectionPath();
        if (treePath != null) {
            final ConfigurationNode configurationNode = (ConfigurationNode) treePath.getLastPathComponent();
            configurationNode.setSelectedRow(selectedRow);
        }
    }

    /**
     * Makes the version in the selected table row the active one for the selected leaf by putting
     * it into the current revision; the change stays pending until a commit. A version that is
     * already active is left alone.
     */
    private void setActiveButton_actionPerformed(final ActionEvent actionEvent) {
        if (configTable.getSelectedRow() > -1) {
            int row = configTable.getSelectedRow();
            if (treePanel.getSelectionPath() != null) {
                final ConfigurationNode node = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
                if (node.getChildCount() == 0) {
                    String version = (String) configTable.getValueAt(row, 0);
                    String directoryName = ConfigFileDetails.getDirectoryName(node.getTableName());
                    String configItemId = node.toString();
                    CompoundKey cfk = new CompoundKey(directoryName, configItemId);
                    // The check asks the revision manager, not the node, so it takes pending
                    // changes into account.
                    if (TextUtils.equals(revisionManager.getCurrentActiveVersion(cfk), version)) {
                        log.info("Selected config file already active, no action taken");
                        return;
                    } else {
                        String previousVersion = revisionManager.addToCurrentRevision(cfk, version);
                        log.info("Overwriting default version " + previousVersion + " with " + configItemId + ":" + version);
                    }

                    try {
                        node.setActiveVersion(version);
                        tableModel.populateAndDisplayTable(node, configTable);
                        log.info("Version " + version + " of configuration " + node + " set as active version.");
                    } catch (Exception e) {
                        log.error("Failure setting active version %s of configuration %s %s", version, node, e);
                    }
                }
            }
        }
    }

    /**
     * Takes the selected version out of the current revision when it is the active one. For an
     * "uncommitted" version the previous active version is restored when there is one; otherwise
     * the entry is removed.
     */
    private void setInactiveButton_actionPerformed(final ActionEvent actionEvent) {
        if (configTable.getSelectedRow() > -1) {
            int row = configTable.getSelectedRow();
            if (treePanel.getSelectionPath() != null) {
                final ConfigurationNode node = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
                if (node.getChildCount() == 0) {
                    final String tableName = node.getTableName();
                    final String version = (String) configTable.getValueAt(row, 0);
                    String directoryName = ConfigFileDetails.getDirectoryName(tableName);
                    String configItemId = node.toString();
                    CompoundKey cfk = new CompoundKey(directoryName, configItemId);
                    if (!TextUtils.equals(revisionManager.getCurrentActiveVersion(cfk), version)) {
                        log.info("Selected config file already inactive, no action taken");
                        return;
                    } else {
                        if (TextUtils.equals("uncommitted", version)) {
                            String previous = revisionManager.getPreviousActiveVersion(cfk);
                            if (previous != null) {
                                revisionManager.replaceCurrentActiveVersion(cfk, previous);
                            } else {
                                revisionManager.removeFromCurrentRevision(cfk);
                            }
                        } else {
                            String previousVersion = revisionManager.removeFromCurrentRevision(cfk);
                            if (log.isDebugEnabled()) {
                                log.debug("Setting version " + previousVersion + " inactive of " + configItemId + ":" + version);
                            }
                        }
                    }
                    try {
                        node.setActiveVersion(null);
                        tableModel.populateAndDisplayTable(node, configTable);
                        log.info("Configuration " + node + " set as inactive.");
                    } catch (Exception e) {
                        log.error("Failure unsetting active version of configuration %s %s", node, e);
                    }
                }
            }
        }
    }

    /**
     * ConfigProgressMonitor runs the runnable with a progress display titled with the description;
     * the runnables in this class report through ConfigThreadTask.
     */
    public void lockGui_ForThread(Runnable runnable, final String description) {
        new ConfigProgressMonitor(this, description, "", runnable);
    }

    /**
     * Asks for a revision comment: Cancel, which returns null, aborts, and more than 256
     * characters is rejected. Then a worker thread runs the cleanup and commitConfig; a
     * RuntimeException from the cleanup is logged and the commit still goes ahead.
     */
    private void saveActionPerformed(final ActionEvent actionEvent) {
        final String msgQuestion = language.getString("ConfigurationManagementGui.revisionCreationWarning") + "\n\n"
                + language.getString("ConfigurationManagementGui.revisionCommentQuestion") + "\n"
                + language.getString("ConfigurationManagementGui.revisionComment");
        final String title = language.getString("ConfigurationManagementGui.revisionCommentTitle");
        final String comment = JOptionPane.showInputDialog(this, msgQuestion, title, JOptionPane.WARNING_MESSAGE);
        if (comment == null) {
            return;
        }

        if (comment.length() > 256) {
            JOptionPane.showMessageDialog(this, "Revision comment has length " + comment.length()
                    + ", which is more than 256 characters, please make it shorter");
            return;
        }

        // Deleted files that were never committed are removed on the commit worker before the
        // commit starts.
        ProgressMonitorPlus progressMonitor = getProgressMonitor("Committing all uncommitted config");

        // Perform the commit on a separate thread
        Thread thread = new Thread(() -> {
            try {
                if (revisionManager.getDeletedUncommittedCount() > 0) {
                    revisionManager.removeDeletedUncommittedConfigFiles();
                }
            } catch (RuntimeException e) {
                log.error("Failed to remove deleted uncommitted config %s", e);
            }
            commitConfig(comment, progressMonitor);
        }, "_commitAllUncommittedConfig");
        thread.start();
    }

    /**
     * Gets a new version id for mcId, commits the pending files under it, and creates a revision
     * only when files changed. Without changes it reports how many deleted files were dropped and
     * rebuilds the tree when there were any. A null id or a failed commit ends early, and the
     * finally block logs the attempt and closes the monitor either way.
     */
    private void commitConfig(String comment, ProgressMonitorPlus progressMonitor) {
        String newVersionId = null;
        try {
            newVersionId = revisionManager.getNewConfigVersion(mcId);
            if (newVersionId == null) return;

            int previousDeletedCount = revisionManager.getDeletedConfigFilesSize();
            if (!revisionManager.commitAllUncommitted(newVersionId)) return;
            String logMessage = ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.lookingForConfigChanges");
            log.info(logMessage);

            int count = revisionManager.getChangedRevisionFilesCount();
            if (count == 0) {
                log.info(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.noConfigurationChangeDetected"));
                // Example: 5 files marked before the commit and 2 still marked afterwards means 3
                // were deleted.
                int numDeleted = previousDeletedCount - revisionManager.getDeletedConfigFilesSize();
                if (numDeleted > 0) {
                    log.info(MessageFormat.format(
                            ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.deletedInactiveConfig"), numDeleted));
                    refreshAfterConfigUpdate();
                }
                return;
            }
            log.info(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.configurationChangeDetected"));

            // The previous revision is replaced with the current one only when the revision was
            // created.
            if (handleConfigRevision(comment, newVersionId, count, progressMonitor)) {
                revisionManager.replacePreviousRevisionWithCurrent();
            }

            // Ensure that revision number bookkeeping is correct
            revisionManager.repairSynchLevels();
        } finally {
            if (log.isDebugEnabled()) {
                log.debug("Closing progress monitor");
            }
            // Runs even when the commit ended early, so newVersionId can be null in this log line.
            log.info("CM.SaveAll: User " + SystemUtils.getUserDisplayName() + " created a new revision with id " + newVersionId
                    + " with comment: " + comment);
            progressMonitor.close();
            if (log.isDebugEnabled()) {
                log.debug("Progress monitor closed");
            }
        }
    }

    /**
     * Runs only the removal of deleted uncommitted files, with its own progress monitor closed in
     * finally.
     */
    private void removeDeletedUncommittedFiles() {
        ProgressMonitorPlus progressMonitor = getProgressMonitor("Removing all deleted uncommitted config");

        // Perform the removal on a separate thread
        Thread thread = new Thread(() -> {
            try {
                revisionManager.removeDeletedUncommittedConfigFiles();
            } finally {
                if (log.isDebugEnabled()) {
                    log.debug("Closing progress monitor");
                }
                progressMonitor.close();
                if (log.isDebugEnabled()) {
                    log.debug("Progress monitor closed");
                }
            }
        }, "_removeAllDeletedUncommittedConfig");
        thread.start();
    }

    /**
     * managementMenu is a field that initManagementMenu fills, so the menu exists before
     * processTabChange toggles it.
     */
    private void setupMenu() {
        final JMenuBar menuBar = new JMenuBar();
        menuBar.add(initFileMenu());
        initManagementMenu();
        menuBar.add(managementMenu);
        menuBar.add(initHelpMenu());
        setJMenuBar(menuBar);
    }

    private JMenuPlus initFileMenu() {
        final JMenuPlus fileMenu = new JMenuPlus("file", this, getClass(), "icons");
        fileMenu.setMnemonic(language.getMnemonic("ConfigurationManagementGui.File"));
        fileMenu.setText(language.getString("ConfigurationManagementGui.File"));
        // The File menu's commit item shares saveActionPerformed with the toolbar button.
        final JMenuItem saveItem = fileMenu.add(language.getString("ConfigurationManagementGui.Commit"), this::saveActionPerformed);
        saveItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Commit"));

        if (!allPermissions) {
            saveItem.setEnabled(false);
        }
        fileMenu.addSeparator();

        JMenuItem item = fileMenu.add(language.getString("ConfigurationManagementGui.Exit"), this::exitMenuItem_actionPerformed);
        item.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Exit"));
        return fileMenu;
    } // initFileMenu

    private void initManagementMenu() {
        managementMenu.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Management"));
        managementMenu.setText(language.getString("ConfigurationManagementGui.Management"));

        // Export here exports the tree selection, while Export All always starts at the root.
        final JMenuItem exportMenuItem = managementMenu.add(language.getString("ConfigurationManagementGui.Export"),
                this::exportMenuItem_actionPerformed);
        exportMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Export"));
        final JMenuItem exportAllMenuItem = managementMenu.add(language.getString("ConfigurationManagementGui.ExportAll"),
                this::exportAllMenuItem_actionPerformed);
        exportAllMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.ExportAll"));

        final JMenuItem importMenuItem = managementMenu.add(language.getString("ConfigurationManagementGui.Import"),
                this::importMenuItem_actionPerformed);
        importMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Import"));
        if (!allPermissions) {
            importMenuItem.setEnabled(false);
        }
        deleteMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Delete"));
        deleteMenuItem.setText(language.getString("ConfigurationManagementGui.Delete"));
        deleteMenuItem.addActionListener(this::deleteMenuItem_actionPerformed);
        if (!allPermissions) {
            deleteMenuItem.setEnabled(false);
        }
        managementMenu.add(deleteMenuItem);
        deleteInactiveMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.DeleteInactive"));
        deleteInactiveMenuItem.setText(language.getString("ConfigurationManagementGui.DeleteInactive"));
        deleteInactiveMenuItem.addActionListener(e -> deleteSelectedInactiveNode());
        if (!allPermissions) {
            deleteInactiveMenuItem.setEnabled(false);
        }
        managementMenu.add(deleteInactiveMenuItem);
        managementMenu.addSeparator();
        JMenuItem activeMenuItem = managementMenu.add(language.getString("ConfigurationManagementGui.Active"),
                this::setActiveMenuItem_actionPerformed);
        activeMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Active"));
        if (!allPermissions) {
            activeMenuItem.setEnabled(false);
        }
        JMenuItem inactiveMenuItem = managementMenu.add(language.getString("ConfigurationManagementGui.Inactive"),
                this::setInactiveMenuItem_actionPerformed);
        inactiveMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Inactive"));
        if (!allPermissions) {
            inactiveMenuItem.setEnabled(false);
        }
    }

    private JMenuPlus initHelpMenu() {
        final JMenuPlus helpMenu = new JMenuPlus("help", this, getClass(), "icons");
        helpMenu.setMnemonic(language.getMnemonic("Global.Help"));
        helpMenu.setText(language.getString("Global.Help"));

        JMenuItem aboutMenuItem = helpMenu.add(language.getString("Global.About"), this::aboutMenuItem_actionPerformed);
        aboutMenuItem.setMnemonic(language.getMnemonic("Global.About"));
        return helpMenu;
    }

    /**
     * Every button gets a fixed 90 by 27 size. The editing buttons are disabled without full
     * permissions, while Export and Group By stay enabled. deleteButton and saveButton are fields,
     * so setPreventDeletion can hide the delete button.
     */
    private void setupManagementToolbar(JToolBar toolBar) {
        final JButton exportButton = new JButton();
        exportButton.setMaximumSize(new Dimension(90, 27));
        exportButton.setMinimumSize(new Dimension(90, 27));
        exportButton.setPreferredSize(new Dimension(90, 27));
        exportButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Export"));
        exportButton.setText(language.getString("ConfigurationManagementGui.Export"));
        exportButton.setToolTipText(language.getString("ConfigurationManagementGui.ExportToolTip"));
        exportButton.addActionListener(this::exportButton_actionPerformed);
        final JButton importButton = new JButton();
        importButton.setMaximumSize(new Dimension(90, 27));
        importButton.setMinimumSize(new Dimension(90, 27));
        importButton.setPreferredSize(new Dimension(90, 27));
        importButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Import"));
        importButton.setText(language.getString("ConfigurationManagementGui.Import"));
        importButton.setToolTipText(language.getString("ConfigurationManagementGui.ImportToolTip"));
        importButton.addActionListener(this::importButton_actionPerformed);
        if (!allPermissions) {
            importButton.setEnabled(false);
        }
        deleteButton.setMaximumSize(new Dimension(90, 27));
        deleteButton.setMinimumSize(new Dimension(90, 27));
        deleteButton.setPreferredSize(new Dimension(90, 27));
        deleteButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Delete"));
        deleteButton.setText(language.getString("ConfigurationManagementGui.Delete"));
        deleteButton.setToolTipText(language.getString("ConfigurationManagementGui.DeleteToolTip"));
        deleteButton.addActionListener(this::deleteButton_actionPerformed);
        if (!allPermissions) {
            deleteButton.setEnabled(false);
        }

        JButton activeButton = new JButton();
        activeButton.setMaximumSize(new Dimension(90, 27));
        activeButton.setMinimumSize(new Dimension(90, 27));
        activeButton.setPreferredSize(new Dimension(90, 27));
        activeButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Active"));
        activeButton.setText(language.getString("ConfigurationManagementGui.Active"));
        activeButton.setToolTipText(language.getString("ConfigurationManagementGui.ActiveToolTip"));
        activeButton.addActionListener(this::setActiveButton_actionPerformed);
        if (!allPermissions) {
            activeButton.setEnabled(false);
        }

        JButton inactiveButton = new JButton();
        inactiveButton.setMaximumSize(new Dimension(90, 27));
        inactiveButton.setMinimumSize(new Dimension(90, 27));
        inactiveButton.setPreferredSize(new Dimension(90, 27));
        inactiveButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Inactive"));
        inactiveButton.setText(language.getString("ConfigurationManagementGui.Inactive"));
        inactiveButton.setToolTipText(language.getString("ConfigurationManagementGui.InactiveToolTip"));
        inactiveButton.addActionListener(this::setInactiveButton_actionPerformed);
        if (!allPermissions) {
            inactiveButton.setEnabled(false);
        }
        saveButton.setMaximumSize(new Dimension(90, 27));
        saveButton.setMinimumSize(new Dimension(90, 27));
        saveButton.setPreferredSize(new Dimension(90, 27));
        saveButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Commit"));
        saveButton.setText(language.getString("ConfigurationManagementGui.Commit"));
        saveButton.setToolTipText(language.getString("ConfigurationManagementGui.CommitToolTip"));
        saveButton.addActionListener(this::saveActionPerformed);
        if (!allPermissions) {
            saveButton.setEnabled(false);
        }
        groupByTypeButton.setMaximumSize(new Dimension(90, 27));
        groupByTypeButton.setMinimumSize(new Dimension(90, 27));
        groupByTypeButton.setPreferredSize(new Dimension(90, 27));
        groupByTypeButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.GroupBy"));
        groupByTypeButton.setText(language.getString("ConfigurationManagementGui.GroupBy"));
        groupByTypeButton.setToolTipText(language.getString("ConfigurationManagementGui.GroupByToolTip"));
        groupByTypeButton.addActionListener(this::toggleButtons_actionPerformed);
        toolBar.setFloatable(false);
        toolBar.add(importButton);
        toolBar.add(saveButton);

        Dimension separatorDimension = new Dimension(1, 27);
        toolBar.addSeparator(separatorDimension);

        toolBar.add(activeButton);
        toolBar.add(inactiveButton);
        toolBar.add(deleteButton);
        toolBar.addSeparator(separatorDimension);

        toolBar.add(exportButton);
        toolBar.add(groupByTypeButton);
    } // setupManagementToolbar

    /**
     * Uses the glass pane of the component's top-level window, so the component must already sit
     * in a RootPaneContainer or the cast fails.
     */
    private static void startWaitCursor(JComponent component) {
        final RootPaneContainer rootPaneContainer = (RootPaneContainer) component.getTopLevelAncestor();
        rootPaneContainer.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        rootPaneContainer.getGlassPane().setVisible(true);
    }

    /**
     * Counterpart of startWaitCursor; it hides the glass pane again.
     */
    private static void stopWaitCursor(JComponent component) {
        final RootPaneContainer rootPaneContainer = (RootPaneContainer) component.getTopLevelAncestor();
        rootPaneContainer.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        rootPaneContainer.getGlassPane().setVisible(false);
    }

    /**
     * Returns when the user keeps the window because of unsaved changes. Otherwise the window is
     * disabled, and a separate thread removes the shutdown listener, calls it once to close the
     * session, and ends the JVM.
     */
    public void exit() {
        if (checkForConfigChanges()) {
            return;
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setEnabled(false);

        Runnable exit = () -> {
            FewsInstance.setShutdownListener(null);
            shutdownListener.performed(null);
            System.exit(0);
        };
        Thread exitThread = new Thread(exit, "_" + Messages.getGlobal().getString("FewsExplorer.31"));
        exitThread.start();
    } // exit

    /**
     * Returns true if there are changes, and user selects not to exit.
     */
    public boolean checkForConfigChanges() {
        // Adds the changed revision files to the files marked for deletion; zero means no dialog
        // is shown. OK_OPTION and YES_OPTION share the value 0, so Yes lets the exit continue,
        // while No or closing the dialog keeps the window open.
        int modifiedFiles = revisionManager.getChangedRevisionFilesCount() + revisionManager.getDeletedConfigFilesSize();
        if (modifiedFiles == 0) {
            return false;
        }
        final int response = JOptionPane.showOptionDialog(this, modifiedFiles
                        + " config changes detected that will be lost when exiting. Are you sure you want to close FEWS without saving all?",
                App.getProduct(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
        return response != JOptionPane.OK_OPTION;
    }

    private void closeSessionInDatabase() {
        try {
            // Limited to 5000 ms so a database that does not answer cannot hold up the exit;
            // failures are only logged.
            ThreadUtils.runWithinTime("Close session", Timeout.start(5000), () -> {
                if (session != null) {
                    fewsSessionsTable.closeSession(session.getId());
                }
                return null;
            });
        } catch (Exception e) {
            log.warn("Unable to close session in database\n%s", e);
        }
    }

    private final Listener<FewsInstance> shutdownListener = new Listener<FewsInstance>() {
        // Synchronized, so concurrent calls close the session one after the other; nothing is done
        // while the data source reconnects.
        public synchronized void performed(FewsInstance event) {
            if (dataSource.isReconnecting()) {
                return;
            }
            closeSessionInDatabase();
        }
    };

    /**
     * refreshTree is passed through to the populator, and tableDirty makes refreshTimer rebuild
     * the table on its next tick.
     */
    public void populateTree(boolean refreshTree) {
        populateTree.populateTree(treePanel, groupByTypeButton.isSelected(), revisionManager.getCurrentRevisionConfigFilesVersionMap(),
                refreshTree);
        tableDirty = true;
    }

    /**
     * Stand-alone mode records the session in the local runs store; no session table or update
     * thread is used.
     */
    private void createLocalSession() throws DataStoreException {
        final Runs runs = dataStore.getRuns();
        session = runs.getSystemActivityDescriptors().addSASession();
    }

    /**
     * Should only be called when allPermissions is true, otherwise errors will
     * occur on insert into fews sessions
     */
    private void createDDASessionInDatabase() throws Exception {

        // Reads the mc version first, then returns without a session when
        // checkForOtherActiveCMUser reports another active user. Otherwise it creates the session
        // row and starts the update thread.
        ConfigDataAccess.getMcVersion(dataSource);
        if (FewsSessionsTableOC.checkForOtherActiveCMUser(dataSource, this)) {
            return;
        }

        fewsSessionsTable = new FewsSessionsTableOC(dataSource);
        createNewSessionInDatabase();
        updateSessionThread.start();
    }

    private void createNewSessionInDatabase() {
        try {
            final Runs runs = dataStore.getRuns();
            // The expiry lies the maximum length of a year ahead of the server clock, and the
            // update thread rewrites the session every minute.
            long expiryTime = dataSource.getCurrentServerTime() + TimeUnit.YEAR.getMaximumMillis();
            session = runs.getSystemActivityDescriptors().addOCSession(expiryTime);
            // Tags the root task run with this session id.
            FewsInstance.setRootDecoratedTaskRunId(session.getId());
            final String version = AboutUtils.getVersionInfo(dataStore);
            final String sysInfo = AboutUtils.getSystemInfo(dataStore, 0, dateFormat.duplicate(), applicationStartTime);
            fewsSessionsTable.insertIntoFewsSessions(session.getId(), "ConfigManager - " + version + '\n' + sysInfo, 4, "Config Manager",
                    expiryTime);
            statusDirty = true;
        } catch (Exception ex) {
            log.error("Unable to create new session in database %s", ex);
            // NONE marks the failure, and updateSessionRunnable returns at once when it starts
            // with NONE.
            session = SystemActivityDescriptor.NONE;
        }
    }

    /**
     * Updates the session row every 60 seconds and creates a new session when the row is gone. An
     * update error is logged and tried again a minute later. Runs until the thread is interrupted.
     */
    private void updateSessionRunnable() {
        if (session == SystemActivityDescriptor.NONE) {
            return;
        }
        while (!Thread.currentThread().isInterrupted()) {
            ThreadUtils.sleep(60000);
            final boolean sessionExists;
            try {
                sessionExists = fewsSessionsTable.updateSession(session.getId());
                statusDirty = true;
            } catch (Exception e) {
                log.warn("Unable to update session in database %s", e);
                continue;
            }
            try {
                if (!sessionExists) {
                    createNewSessionInDatabase();
                }
            } catch (Exception e) {
                statusDirty = true;
                log.warn("Unable to create new session in database %s", e);
            }
        }
    }

    /**
     * Flushes the data store, clears the shapes cache and requests garbage collection before
     * collecting the version and system info for the About dialog.
     */
    private void aboutMenuItem_actionPerformed(ActionEvent actionEvent) {
        try {
            dataStore.flush();
        } catch (DataStoreException e1) {
            log.error(e1);
        }
        CachedShapesResourceFactory shapesFactory = FewsInstance
                .getCachedShapesResourceFactory();
        if (shapesFactory != null) {
            shapesFactory.clearSoftMemoryCache();
        }
        System.gc();
        String versionInfo = AboutUtils.getVersionInfo(dataStore);
        String systemInfo = AboutUtils.getSystemInfo(dataStore, 0, dateFormat, applicationStartTime);
        new AboutDialog(App.getMainWindow(), Messages.getGlobal().getString("Global.About") + " "
                + Messages.getGlobal().getString("Global.ProductName"), versionInfo, systemInfo);
    } // aboutMenuItem_actionPerformed

    /**
     * Flushes the log appender so that recent entries reach its table, then reads the last
     * unacknowledged level up to now. An SQL error leaves the level null, which gives the default
     * icon.
     */
    private void searchUnacknLogLevelID() {
        Level logLevel = null;
        try {
            final LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
            assert appender != null;
            appender.flush();
            logLevel = appender.getLogTable().getLastUnacknLogLevel(172800000L, System.currentTimeMillis());
        } catch (SQLException exc) {
            if (log.isDebugEnabled()) log.debug("SQL error during unack log message search %s", exc);
        }
        unacknLogLevel = logLevel;
    }

    public String getMcId() {
        return mcId;
    }

    /**
     * Must not run on the dispatch thread. It creates the revision, refreshes the revision table
     * and returns true; on an error it logs, refreshes and returns false. Either way it closes the
     * monitor and rebuilds the tree, and an empty comment is stored as "None".
     */
    public boolean handleConfigRevision(String comment, String newVersionId, int configChangesCount,
                                        ProgressMonitorPlus progressMonitor) {
        assert !ThreadUtils.isEventDispatchThread();
        try {
            String revisionComment = comment.isEmpty() ? "None" : comment;
            log.info(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.createRevisionStarted"));
            revisionManager.createRevision(null, newVersionId, revisionComment, configChangesCount);
            //to update the table
            resetRevisionData();
            String finishLog = ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.createRevisionFinished");
            progressMonitor.setNote(finishLog);
            log.info(finishLog);
            return true;
        } catch (Exception ex) {
            log.error("Could not create new config revision due to %s", ex);
            resetRevisionData();
            return false;
        } finally {
            progressMonitor.close();
            refreshAfterConfigUpdate();
        }
    }

    public boolean hasAllPermissions() {
        return allPermissions;
    }

}
