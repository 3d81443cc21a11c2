/*
 * Main window of the configuration manager: a JFrame that shows the configuration tree, the
 * version table of the selected node and a log panel, and runs export, import, delete, activation,
 * validation and master-controller download and upload of configuration files held in a DataStore.
 * Construction builds the data layer first (data store, session, data models, record remover) and
 * then the Swing components on the event thread. Long actions are Runnables handed to
 * lockGui_ForThread; they report progress through the static ConfigThreadTask and count themselves
 * in runningSyncs, which decides the colour of the status field. Task runnables hand table
 * refreshes back to the event thread by setting selectedNode and tableDirty, which the 100 ms
 * refreshTimer then acts on. The class also serves other components as their FewsEnvironment, and
 * as the SynchListener that purges, refreshes and repopulates the tree after a synchronisation.
 */
package nl.ixvodex.fews.configmanagement;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;
import nl.ixvodex.fews.configeditor.main.ConfigEditorController;
import nl.ixvodex.fews.configmanagement.fileimport.ConfigFileImportCandidate;
import nl.ixvodex.fews.configmanagement.fileimport.ConfigImportInfo;
import nl.ixvodex.fews.configmanagement.fileimport.ImportReviewDialog;
import nl.ixvodex.fews.configmanagement.fileimport.SelectConfigRootDialog;
import nl.ixvodex.fews.configmanagement.revisionmanagement.DatabaseRevisionManager;
import nl.ixvodex.fews.configmanagement.revisionmanagement.RevisionManager;
import nl.ixvodex.fews.configmanagement.revisionmanagement.RevisionManagerPanel;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.gui.explorer.ExplorerLoggingPanel;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsEnvironmentListener;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsStatusBar;
import nl.ixvodex.fews.gui.plugin.selection.SegmentSelection;
import nl.ixvodex.fews.gui.plugin.synch.LoginDialog;
import nl.ixvodex.fews.gui.plugin.systemmonitor.SystemMonitorDialog;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.schema.ConfigFileDetails;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.tables.DefaultConfigFilesTable;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.remote.RemoteTaskDispatcher;
import nl.ixvodex.fews.system.purge.RecordRemover;
import nl.ixvodex.fews.system.purge.RecordRemoverException;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.fews.system.session.OCSession;
import nl.ixvodex.fews.system.session.SessionException;
import nl.ixvodex.fews.system.session.SessionManager;
import nl.ixvodex.fews.system.synch.MasterControllerSynchroniser;
import nl.ixvodex.fews.system.synch.SynchActivity;
import nl.ixvodex.fews.system.synch.SynchEvent;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.system.synch.SynchListener;
import nl.ixvodex.fews.system.synch.SynchManager;
import nl.ixvodex.fews.system.synch.SynchManagerFactory;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.CachedShapesResourceFactory;
import nl.ixvodex.libx.openmap.ShapeFileResourceFactory;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.log4j.Logger;

/**
 * Implements FewsEnvironment so that dialogs and panels can reach the data store, session and task
 * dispatcher through this window, and SynchListener so the synch manager can report progress to
 * it. Many environment methods near the end are stubs: they return null, a constant or name, do
 * nothing, or throw UnsupportedOperationException.
 */
public class ConfigurationManagementGui extends JFrame implements FewsEnvironment, SynchListener
{
	private static final Logger log = Logger.getLogger(ConfigurationManagementGui.class);
//*****************Start of GUI variables ***************************************************
    private BorderLayout borderLayout  = new BorderLayout();
    private BorderLayout borderLayout2 = new BorderLayout();
    private BorderLayout borderLayout3 = new BorderLayout();
    /**
     * Tab 0 holds the management panel and tab 1 holds the revision manager panel. They are added
     * in that order in initGui, and processTabChange relies on these two indexes.
     */
    private JTabbedPane mainTabPane = new JTabbedPane();
    private JPanel mainManagementPanel = new JPanel();
    private JPanel rightPanel = new JPanel();
    private JSplitPane splitPane = new JSplitPane();
    private JSplitPane rightSplitPane = new JSplitPane();
    /**
     * Built in initGui. initData may already have called setSynchEnabled through
     * createLocalSession or createOCSession before that, so setSynchEnabled checks this field for
     * null before using it.
     */
    private RevisionManagerPanel revisionManagerPanel;

    private JMenu fileMenu = new JMenu();
    private JMenuItem loginMenuItem = new JMenuItem();
    private JMenuItem logoutMenuItem = new JMenuItem();
    private JMenuItem exitMenuItem = new JMenuItem();

    private JMenu editMenu = new JMenu();
    private JMenuItem editConfigMenuItem = new JMenuItem();
    
    private JMenu managementMenu = new JMenu();
    private JMenuItem exportMenuItem = new JMenuItem();
    private JMenuItem exportAllMenuItem = new JMenuItem();
    private JMenuItem importMenuItem = new JMenuItem();
    private JMenuItem deleteMenuItem = new JMenuItem();
    private JMenuItem deleteInactiveMenuItem = new JMenuItem();
    private JMenuItem setActiveMenuItem = new JMenuItem();
    private JMenuItem setInactiveMenuItem = new JMenuItem();
    private JMenuItem validateMenuItem = new JMenuItem();
    private JMenuItem downloadMenuItem = new JMenuItem();
    private JMenuItem uploadMenuItem = new JMenuItem();
    private JMenuItem systemMonitorMenuItem = new JMenuItem();

    private JMenu helpMenu = new JMenu();
    private JMenuItem helpMenuItem = new JMenuItem();
    private JMenuItem aboutMenuItem = new JMenuItem();
    private JMenuBar configMenuBar = new JMenuBar();

    /**
     * Context menu of the tree, shown by treePanel_mouseClicked on a right click. Its download
     * item is only enabled while logged in and when the synch profile offers module dataset
     * synchronisation.
     */
    private JPopupMenu popupMenu = new JPopupMenu();
    private JMenuItem popupExportMenuItem = new JMenuItem();
    private JMenuItem popupImportMenuItem = new JMenuItem();
    private JMenuItem popupDeleteMenuItem = new JMenuItem();
    private JMenuItem popupDeleteInactiveMenuItem = new JMenuItem();
    private JMenuItem popupDownloadMenuItem = new JMenuItem();

    private JToolBar toolBar = new JToolBar();
    private JToggleButton groupByTypeButton = new JToggleButton();
    private JButton exportButton = new JButton();
    private JButton importButton = new JButton();
    private JButton deleteButton = new JButton();
    private JButton setActiveButton = new JButton();
    private JButton setInactiveButton = new JButton();
    private JButton validateButton = new JButton();
    private JButton downloadButton = new JButton();
    private JButton uploadButton = new JButton();
    private JButton systemMonitorButton = new JButton();

    /**
     * Created in initTreeandTableGui over tableModel. Each row is one version of the selected tree
     * node, and selectTable copies the selected row index into that node.
     */
    private JTable configTable;
    /**
     * Status bar fields are keyed "1" to "5": the user id, the clock, the system status (its
     * background carries the state colour), the group-by state and a spare field.
     * configureStatusBar creates them, and other methods update them by key.
     */
    private FewsStatusBar statusBar = new FewsStatusBar();
    /**
     * Ticks once a second on the event thread and rewrites field 2 of the status bar with the
     * current time.
     */
    private Timer currentTimeTimer;
    
//*****************Start of other class objects ***************************************************
    private ConfigTableModel tableModel;
    /**
     * Shared by the validator, the tree populator and every ConfigInsert this class creates; built
     * in initDataModels.
     */
    private ConfigDataAccess dataAccess;
    private ConfigPopulateTree populateTree;
    private ConfigValidate validate;
    /**
     * Tree of configuration nodes. Every action in this class reads its current selection path,
     * and a null path makes most actions return without doing anything.
     */
    private ThreadSafeDynamicConfigTree treePanel;
    private ExplorerLoggingPanel loggingPanel = new ExplorerLoggingPanel(null);
    /**
     * One static formatter shared by the clock, the about dialog and all four date format getters.
     * The static block below sets its time zone to the application's initial default zone, so
     * times are not shown in whatever zone is current later.
     */
    private static SimpleDateFormat dateFormatStatusBar = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
    static { dateFormatStatusBar.setTimeZone( App.getInitialDefaultTimeZone() );}
    /**
     * Computed once when the window is built, by snapping the current clock time to an hour
     * boundary with the HOUR time step. getTimeZero returns it, and no code in this class updates
     * it afterwards.
     */
    private long currentSystemTime = SimpleEquidistantTimeStep.HOUR.previousTime(System.currentTimeMillis());
    /**
     * Holds at most 30 characters, because the constructor cuts longer ids before storing them.
     */
    private String userId;
    private String clientTypeId;
    /**
     * Set by login from the login dialog; getCurrentSystemStatusDescription shows it in the status
     * bar while the session is logged in.
     */
    private String mcId;
    private ExtendedDataSource dataSource;
	private SessionManager sessionManager;
	private FewsSession session;
	private SynchManager synchManager;
	private TaskDispatcher taskDispatcher;
    /**
     * Set by createLocalSession to a newly added SO activity, or by createOCSession from the
     * session task run id, falling back to SystemActivityDescriptor.NONE.
     */
    private SystemActivityDescriptor sessionSystemActivityDescriptor;
    /**
     * Name of the table the last synchProgressed event reported on. synchStarted resets it to
     * null, so the first progress event always resets the progress length.
     */
    private String lastSynchTable;

    // File filters
    String[] mXmlFileExt = {"xml"};
    /**
     * Each filter pairs an extension list with a description. importProcess offers exactly one of
     * them, matching the file type of the selected node.
     */
    SimpleFileFilter mXmlFilter = new SimpleFileFilter(mXmlFileExt, "XML Files (*.xml)");
    String[] mHtmlFileExt = {"html"};
    SimpleFileFilter mHtmlFilter = new SimpleFileFilter(mHtmlFileExt, "HTML Files (*.html)");
    String[] mZipFileExt = {"zip"};
    SimpleFileFilter mZipFilter = new SimpleFileFilter(mZipFileExt, "ZIP Files (*.zip)");
    String[] mMapFileExt = ConfigManFileOperations.getValidFileExtensions(ConfigFileTypeSimpleType.MAPS);
    /**
     * The description lists every map extension, joined with "; *.". For extensions {"a","b"} the
     * description becomes "Map Files (*.a; *.b)"; the image filter below is built the same way.
     */
    SimpleFileFilter mMapFilter =
        new SimpleFileFilter(mMapFileExt, "Map Files (*." + TextUtils.join(mMapFileExt, "; *.") + ")");
    String[] mImageFileExt = ConfigManFileOperations.getValidFileExtensions(ConfigFileTypeSimpleType.IMAGES);
    SimpleFileFilter mImageFilter =
        new SimpleFileFilter(mImageFileExt, "Image Files (*." + TextUtils.join(mImageFileExt, "; *.") + ")");
    /**
     * Accepts every file and directory. importProcess turns off the chooser's own accept-all
     * filter, so this one is added only for nodes of file type NONE.
     */
    FileFilter mAllFilter = new FileFilter()
    {
        public boolean accept(File f) { return true; };
        public String getDescription() { return "All Files (*.*)"; }
    };

    private DataStore dataStore = null;
	/**
	 * Built lazily on the first getConfigFiles call and kept for the life of the window.
	 */
	private Map<String, ConfigFiles<? extends Identifiable>> tableNameConfigFilesMap = null;
	/**
	 * Deletion happens in two steps: markNodesForDeletion marks records through it, and
	 * purgeRecordsMarkedForDeletion removes them afterwards. updateGui also purges after a
	 * finished synchronisation.
	 */
	private RecordRemover recordRemover;
    private LocalIntIdManager localIntIdManager;
    private RegionConfig activeRegionConfig;
    private Messages language;
    /**
     * Once set by disableUpload, it stays true. setUpload ignores requests to enable upload, and
     * setSynchEnabled no longer touches the upload controls or the revision reset.
     */
    private boolean disableUpload;
    /**
     * Number of actions and synchronisations in progress; a value above zero turns the status
     * field magenta while logged in. It is volatile so getSystemStatusColor can read it from any
     * thread, and every change goes through the synchronized addRunningSyncs.
     */
    private volatile int runningSyncs = 0;
	private int syncCounter;
    /**
     * The running config editor, or null when it has not been started or failed to start. Together
     * with configEditorStarting it stops a second editor from being launched.
     */
    private ConfigEditorController configEditor;
    private boolean configEditorStarting = false;

    /**
     * Set by login when the synch profile has the module dataset activity. setSynchEnabled uses it
     * to enable the popup download item.
     */
    private boolean canSyncDataSets = false;
    /**
     * Raised by task runnables and populateTree to ask refreshTimer to redraw the table on the
     * event thread. It is cleared by the timer, and by updateGui before that method repopulates
     * the tree.
     */
    private boolean tableDirty;
    /**
     * Makes showMessage appear once per period of invalid data. updateGui clears it again when the
     * data becomes valid.
     */
    private boolean messageShown;

    /**
     * Every 100 ms on the event thread, this applies a refresh requested by other code. It
     * reselects selectedNode in the table, restores that node's selected row and then forgets the
     * node.
     */
    private Timer refreshTimer = new Timer( 100, new ActionListener()
    {
        public void actionPerformed( ActionEvent e )
        {
            if (!tableDirty) return;
            tableDirty = false;
            // If no node was handed over, selectTree(null) selects the tree root and hides the
            // table instead.
            selectTree( selectedNode );
            if (selectedNode != null) selectTable( selectedNode.getSelectedRow() );
            selectedNode = null;
        }
    } );
    /**
     * Node whose table should be redrawn on the next refreshTimer tick. Task runnables set it
     * together with tableDirty.
     */
    private ConfigurationNode selectedNode;
    /**
     * Starts at the Config folder under the region directory and is replaced by the chooser's
     * directory after each approved import. The next chooser therefore opens where the user last
     * was.
     */
    private File lastImportDir;

    /**
     * Checks the arguments, builds the data layer with initData, then builds the GUI on the event
     * thread with invokeAndWait. It starts refreshTimer only after that, because the timer's
     * handler uses configTable and treePanel. A null data source or id manager, or an empty user
     * or client type id, throws IllegalArgumentException.
     */
    public ConfigurationManagementGui( String userId, String clientTypeId,
                                       ExtendedDataSource dataSource, LocalIntIdManager localIntIdManager )
        throws SessionException, SynchException, DataStoreException, SQLException, IOException, MCException,
        RecordRemoverException, ClassNotFoundException
    {
        if (dataSource == null)
            throw new IllegalArgumentException( "connection == null" );
        if (localIntIdManager == null)
            throw new IllegalArgumentException( "Illegal localIntIdManager" );
        if ((userId == null) || (userId.length() == 0))
            throw new IllegalArgumentException( "Illegal user ID." );
        if ((clientTypeId == null) || (clientTypeId.length() == 0))
            throw new IllegalArgumentException( "Illegal profile ID." );
        // Truncate the user ID to at most 30 characters.
        if (userId.length() > 30)
            userId = userId.substring(0, 30);
        this.userId = userId;
        this.clientTypeId = clientTypeId;
        this.dataSource = dataSource;
        // Read before initData, whose error message for an unknown client type uses it.
        language = ConfigManagementApplication.getLanguage();
        this.localIntIdManager = localIntIdManager;
        lastImportDir = new File( FewsInstance.getRegionDir() + "//Config//");
        this.setExtendedState(MAXIMIZED_BOTH);

        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        // Must run before initGui: the GUI needs dataStore, the icons initialised from its region
        // config, the language, tableModel, populateTree and the session.
        initData();

        try
        {
            // Blocks until initGui and the first revision data load have run on the event thread.
            // This means refreshTimer never fires against components that do not exist yet.
            SwingUtilities.invokeAndWait( new Runnable()
            {
                public void run()
                {
                    try
                    {
                        initGui();
                        resetRevisionData();
                    }
                    catch (ClassNotFoundException e)
                    {
                        // Class.forName in initTreeandTableGui is the source of this exception; it
                        // is only logged and the constructor carries on.
                        log.error(e.getMessage(), e);
                    }
                }
            } );
        }
        catch (InterruptedException e)
        {
            // Interruption or an exception thrown inside the GUI runnable is only logged, so the
            // constructor still returns and starts the refresh timer.
            log.error(e.getMessage(), e);
        }
        catch (InvocationTargetException e)
        {
            log.error(e.getMessage(), e);
        }
        refreshTimer.start();        
        log.info("Gui.Initialized: " + ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.guistarted"));
    }

    /**
     * Synchronized so that increments and decrements coming from task runnables and synch
     * callbacks at the same time are not lost.
     */
    private synchronized void addRunningSyncs(int delta)
    {
        runningSyncs += delta;
    }

    /**
     * Needs revisionManagerPanel, so it is only valid after initGui has run.
     */
    private void resetRevisionData()
    {
        revisionManagerPanel.resetRevisionData();
    }

    /**
     * Sets up the local data store and icons, opens a session by client type, builds the data
     * models and the record remover, loads the configuration and reads the global properties. The
     * order matters: the record remover reads the data source that initDataModels stores in
     * ConfigConnection.
     */
    private void initData() throws DataStoreException, SessionException, SynchException, SQLException, IOException,
                                    MCException, RecordRemoverException
    {
        File cacheDir = FewsInstance.getLocalDataStoreDir();
        if(localIntIdManager == null)
            throw new DataStoreException("localIntIdManager missing");
        if( dataSource == null )
			throw new IllegalArgumentException("dataSource == null");
        dataStore = new DataStore( null, null, dataSource, cacheDir, localIntIdManager );

        // Needs the default region config of the new data store, which is why it comes right after
        // the DataStore is built.
        FewsIcons.init(dataStore.getConfig().getDefaultRegionConfig().getThresholdWarningLevels());

		// The client type is matched without regard to case. "Stand alone" gets a local session,
		// "Operator Client" an operator client session, and any other value throws
		// IllegalArgumentException.
		if(clientTypeId.equalsIgnoreCase("Stand alone")) 
            createLocalSession();
        else if(clientTypeId.equalsIgnoreCase("Operator Client"))
                createOCSession();
        else throw new IllegalArgumentException(language.getString("ConfigurationManagementGui.unknowClient") + clientTypeId);

        initDataModels();

        // Initialize the RecordRemover
		recordRemover = new RecordRemover(ConfigConnection.getDataSource(), TaskRunDescriptor.NONE);

		// Load configs from DB into DataStore
        dataStore.refresh();

        try
        {
            // These defaults provide REGION_HOME, FEWSDIR, APP_HOME, BIN_DIR and USER_HOME to
            // GlobalProperties.init. Any failure is logged and construction goes on without global
            // properties, so later GlobalProperties.get calls such as the browser lookup may
            // return null.
            File configFile = FewsInstance.getGlobalPropertiesFile();
            Map<String, String> defaults = new HashMap<String, String>();
            defaults.put( "REGION_HOME", FewsInstance.getRegionDir().getAbsolutePath() );
            defaults.put( "FEWSDIR", FewsInstance.getRegionDir().getAbsolutePath() );
            defaults.put( "APP_HOME", App.getDir().getAbsolutePath() );
            defaults.put( "BIN_DIR", App.getBinDir().getAbsolutePath() );
            defaults.put( "USER_HOME", System.getProperty( "user.home" ) );
            GlobalProperties.init( configFile, defaults );
        }
        catch (Exception e)
        {
            log.error( "Error in reading global.properties file", e );
        }
    }

    /**
     * Fills the already created treePanel, selects its root, builds the version table and adds
     * both to the split panes. initGui must have created treePanel before this is called.
     */
    private void initTreeandTableGui() throws ClassNotFoundException{
    	populateTree();

		treePanel.selectRoot();
		treePanel.updateUI();

		configTable = new JTable(tableModel);
        TableCellRenderer renderer = new ActiveVersionTableCellRenderer(treePanel);
        // Registered for Object, so every column of the table that has no more specific renderer
        // is drawn by ActiveVersionTableCellRenderer with access to the tree panel.
        configTable.setDefaultRenderer(Class.forName("java.lang.Object"), renderer);
        configTable.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        configTable.getSelectionModel().addListSelectionListener
        (
            new ListSelectionListener()
            {
                public void valueChanged( ListSelectionEvent e)
                {
                    // Each selection change in the table is written into the selected tree node,
                    // which export, delete and set-active then read as the node's selected row.
                    selectTable(configTable.getSelectedRow());
                }
            }
        );

        JScrollPane tableScrollPane = new JScrollPane(configTable);
    	
		// The table takes the top half of the right split pane; initGui places the logging panel
		// in the bottom half.
		rightSplitPane.add(tableScrollPane, JSplitPane.TOP);
		splitPane.add(treePanel, JSplitPane.LEFT);

		splitPane.setDividerLocation(200);
		splitPane.setLastDividerLocation(200);
		rightSplitPane.setDividerLocation(400);
		rightSplitPane.setLastDividerLocation(400);
		
    }

	/**
	 * ConfigConnection receives the data store first, because the data access, validator and tree
	 * populator built next work through it.
	 */
	private void initDataModels() throws SQLException, IOException, MCException {
    	ConfigConnection.setDataSource(dataStore);
        tableModel = new ConfigTableModel();
        dataAccess = new ConfigDataAccess(ConfigManagementApplication.configGroupList, ConfigManagementApplication.validationRefsMap);
        validate = new ConfigValidate(dataAccess, ConfigManagementApplication.directValidate, this);
        populateTree = new ConfigPopulateTree(dataAccess, validate);
    }

    /**
     * Builds the frame on the event thread: menus and toolbar, the tree and its popup, the table,
     * both tabs, the status bar and the clock timer. It must run after initData, since it reads
     * dataStore, language and the session state.
     */
    private void initGui() throws ClassNotFoundException{
        this.setTitle(App.getProduct());
        ImageIcon wlIcon = (ImageIcon) FewsIcons.getIcon(39);
        this.setIconImage(wlIcon.getImage());

    	JPanel contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(borderLayout);
        this.setSize(new Dimension(942, 776));
        // Closing the window does nothing by itself; the listener below routes it to exit(), which
        // closes the session before the VM ends.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
                          {
                              public void windowClosing(WindowEvent e)
                              {
                                  exit();
                              }
                          });

        mainTabPane.addChangeListener(
            new ChangeListener()
            {
                public void stateChanged(ChangeEvent ce)
                {
                    processTabChange();
                }
            });

        mainManagementPanel.setLayout(borderLayout3);
        rightSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        rightSplitPane.setDividerLocation(400);
        rightSplitPane.setLastDividerLocation(400);
        rightPanel.setLayout(borderLayout2);
        rightPanel.setMinimumSize(new Dimension(100, 34));
        rightPanel.setPreferredSize(new Dimension(140000, 15000));
        splitPane.setDividerLocation(200);
        splitPane.setLastDividerLocation(200);
        splitPane.setDividerSize(5);
        splitPane.setOneTouchExpandable(false);

        // Buttons and menu items are configured before the tree and table exist; their handlers
        // only look up treePanel and configTable when they are invoked.
        setupManagementToolbar();
        setupMenu();

		// Must exist before initTreeandTableGui, which fills it and places it in the split pane.
		treePanel = new ThreadSafeDynamicConfigTree(this, FewsInstance.getName());

        JTree treeComponent = treePanel.getTreeComponent();
        treeComponent.addMouseListener(
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                	treePanel_mouseClicked(e);
                }
        	});

		popupExportMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Export"));
		popupExportMenuItem.setText(language.getString("ConfigurationManagementGui.Export"));
		popupExportMenuItem.addActionListener(
			new ActionListener()
        	{
  				public void actionPerformed(ActionEvent e)
  				{
					exportMenuItem_actionPerformed(e);
  				}
		});

		popupImportMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Import"));
		popupImportMenuItem.setText(language.getString("ConfigurationManagementGui.Import"));
		popupImportMenuItem.addActionListener(
			new ActionListener()
        	{
			public void actionPerformed(ActionEvent e)
  				{
					importMenuItem_actionPerformed(e);
  				}
		});

		popupDeleteMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Delete"));
		popupDeleteMenuItem.setText(language.getString("ConfigurationManagementGui.Delete"));

		popupDeleteMenuItem.addActionListener(
			new ActionListener()
        	{
  				public void actionPerformed(ActionEvent e)
  				{
					deleteMenuItem_actionPerformed(e);
  				}
		});

		popupDeleteInactiveMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.DeleteInactive"));
		popupDeleteInactiveMenuItem.setText(language.getString("ConfigurationManagementGui.DeleteInactive"));
		popupDeleteInactiveMenuItem.addActionListener(
			new ActionListener()
	        {
				public void actionPerformed(ActionEvent e)
				{
					deleteSelectedInactiveNode();
				}
			});	

		popupDownloadMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Download"));
		popupDownloadMenuItem.setText(language.getString("ConfigurationManagementGui.Download"));
		popupDownloadMenuItem.addActionListener(
			new ActionListener()
	        {
				public void actionPerformed (ActionEvent e)
				{
					popupDownload_actionPerformed (e);
				}
			});

	    popupMenu.add(popupExportMenuItem);
        popupMenu.add(popupImportMenuItem);
        popupMenu.add(popupDeleteInactiveMenuItem);
        popupMenu.add(popupDeleteMenuItem);
        popupMenu.add(popupDownloadMenuItem);

        treeComponent.add(popupMenu);

		// Runs after treePanel and the popup are set up, and fills the tree for the first time.
		initTreeandTableGui();

        contentPane.add(mainTabPane, BorderLayout.CENTER);
        
        contentPane.add(statusBar, BorderLayout.SOUTH);

        // The add order fixes the tab indexes: management first (0), version management second
        // (1).
        mainTabPane.add(language.getString("ConfigurationManagementGui.Management"), mainManagementPanel);

        revisionManagerPanel = new RevisionManagerPanel(this, dataStore);
        mainTabPane.add("Version Management", revisionManagerPanel);
        // Add tool bar panel
        mainManagementPanel.add(toolBar, java.awt.BorderLayout.NORTH);
        mainManagementPanel.add(splitPane, java.awt.BorderLayout.CENTER);
        splitPane.add(rightPanel, JSplitPane.RIGHT);
        rightPanel.add(rightSplitPane, BorderLayout.CENTER);
        rightSplitPane.add(loggingPanel, JSplitPane.BOTTOM);

        // Full screen size
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Overrides the earlier 942x776 size. For a 1920x1080 screen the frame becomes 1920x980 at
        // the top left corner.
        setSize((int) screenSize.getWidth(), (int) screenSize.getHeight() - 100);
        setLocation(0, 0);
        currentTimeTimer = new Timer(1000, new ActionListener()
                                     {
                                         public void actionPerformed(ActionEvent e)
                                         {
                                             currentTimeTimer_actionPerformed(e);
                                         }
                                     });
        currentTimeTimer.start();
        statusBar.setText("Group By Type Off",Integer.toString(4));
        toolBar.setAlignmentX((float)0.0);
        toolBar.setBorder(BorderFactory.createEtchedBorder());
        contentPane.add(toolBar, BorderLayout.NORTH);
        // Builds the five status bar fields and restarts the clock timer.
        configureStatusBar();

    }

	/**
	 * Right-click download: a ZIP (module dataset) node schedules the module dataset download, and
	 * any other node schedules a configuration download. Both go through scheduleSynchronization.
	 */
	private void popupDownload_actionPerformed(ActionEvent e) {
        if (treePanel.getSelectionPath() == null) return;
        
        ConfigurationNode node = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
		
        // ZIP (module dataset) nodes download the module datasets, all others the configuration.
		if (node.getFileType().equals(ConfigFileTypeSimpleType.ZIP))
			downloadModuleDataSets();
		else
			downloadConfiguration();
	}

	/**
	 * A SynchException is wrapped in a RuntimeException so that the catch in
	 * scheduleSynchronization handles it, logs it and refreshes the data store.
	 */
	private void downloadModuleDataSets() {
        Runnable synchScheduler = new Runnable() {
            public void run() {
	            try {
					synchManager.scheduleModuleDataSetDownload();
				} catch (SynchException e) {
					// wrap it into a RuntimeException
					throw new RuntimeException(e);
				}
			}};
        scheduleSynchronization(new Runnable[] {synchScheduler});
    }

	/** Open the popup menu at the place of the optional event 'e'. */
    private void treePanel_mouseClicked(MouseEvent e)
    {
    	// The click point is in the tree's coordinates, and the popup is shown relative to
    	// treePanel. Shifting it by the tree's y offset inside its parent puts the menu under the
    	// pointer.
    	if (SwingUtilities.isRightMouseButton(e)) {
            JComponent clickComp = (JComponent) e.getSource();
    	    e.translatePoint(0, clickComp.getY());
        	popupMenu.show(treePanel, e.getX(), e.getY());
        }
    }

    // Tab panel in main JPanel contentPane has been changed
    // Changes are: De/activate desired menu items and toolbar buttons

    private void processTabChange()
    {
        int index = mainTabPane.getSelectedIndex();
        // Index 0 (management) enables the Management menu and index 1 (version management)
        // disables it. Any other index throws, so adding a third tab needs a new branch here.
        if (index == 0)
        {
            managementMenu.setEnabled(true);
        }
        else if (index == 1)
        {
            managementMenu.setEnabled(false);
        }
        else throw new IllegalArgumentException("Unknown Tab index: " + index);
    }

    /**
     * Set most of the GUI controls enabled or disabled
     * @param enabledState true to enable controls
     */
    public void setCommonControlsEnable(boolean enabledState)
    {
        // Only the file, help and management menus, the toolbar component and the tab pane are
        // switched. JComponent.setEnabled does not reach child components, so the toolbar buttons
        // themselves keep their state.
        fileMenu.setEnabled(enabledState);
        helpMenu.setEnabled(enabledState);
        managementMenu.setEnabled(enabledState);
        toolBar.setEnabled(enabledState);
        mainTabPane.setEnabled(enabledState);
        mainTabPane.setEnabled(enabledState);
    }
    /**
     * Set the manage menu enabled or disabled
     * @param enabledState set to true to enable the menu
     */
    public void setManageMenuEnable(boolean enabledState)
    {
        managementMenu.setEnabled(enabledState);
    }

    /**
     * Removes all fields and recreates fields 1 to 5 in order with the user id, the current time,
     * the status text and colour, and blank placeholders for 4 and 5. The clock is stopped
     * meanwhile and restarted at the end.
     */
    private void configureStatusBar()
    {
        statusBar.removeFields();
        currentTimeTimer.stop();
        java.util.Date date = new java.util.Date();
        statusBar.removeFields();
        statusBar.addField(userId, String.valueOf(1));
        statusBar.addField(dateFormatStatusBar.format(date), String.valueOf(2));
        statusBar.addField(getCurrentSystemStatusDescription(), String.valueOf(3));
        statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
        statusBar.addField("                        ", String.valueOf(4));
        statusBar.addField("     ", String.valueOf(5));
        currentTimeTimer.start();
    }

    /**
     * A stand-alone client always shows its client type id. An operator client shows mcId while
     * its session is logged in, and the localised "logged off" text otherwise.
     */
    private String getCurrentSystemStatusDescription()
    {
        String statusDesc;

        if(clientTypeId.equalsIgnoreCase("Stand alone"))
            statusDesc = clientTypeId;
        else
        {
			FewsSession session = this.session;
			if(session.isLoggedIn())
				statusDesc = mcId;
			else
                statusDesc = language.getString("ConfigurationManagementGui.LoggedOff");
		}
        return statusDesc;
    }

    /**
     * Does nothing for a null path; otherwise it shows the version table of the path's last node.
     */
    public void selectTree(TreePath path) {
        if (path != null) {
            selectTree( (ConfigurationNode)path.getLastPathComponent() );
    	}
    }    

    /**
     * Hides the table while the model is rebuilt. Version data is reloaded only for non-title
     * nodes, since title nodes group other nodes. A null node selects the tree root and leaves the
     * table hidden.
     */
    public void selectTree(ConfigurationNode node) {
        if (node != null) {
        	configTable.setVisible(false);
        	if( !node.isTitle() ) {
        		node.getRefreshedConfigVersionData();
        	}
            tableModel.populateAndDisplayTable(node, configTable);
    		configTable.setVisible(true);
    	}
    	else {
    		treePanel.selectRoot();
            configTable.setVisible(false);
    	}
    }
    
    /**
     * Only acts when the session is not logged in yet. login's result switches the sync controls:
     * false when the dialog was cancelled, true after a successful login. On any exception the
     * user is warned and the operator client session is logged out again.
     */
    private void loginMenuItem_actionPerformed(ActionEvent e)
    {
        FewsSession session = getSessionManager().getSession();
		if(!session.isLoggedIn()) {
		    try {
                setSynchEnabled(login());
                statusBar.setText(getCurrentSystemStatusDescription(), String.valueOf(3));
                statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
		    }
		    catch(Exception ex) {
                JOptionPane.showMessageDialog(App.getMainWindow(),
                    language.getString("ConfigurationManagementGui.couldNotLogIn")
                        +"\n<html><i>"+ex.getMessage()+"</i></html>",
                    language.getString("Global.LoginWarning"),
                    JOptionPane.WARNING_MESSAGE);

                // The cast assumes an operator client session; a stand-alone client never reaches
                // this because createLocalSession disables the login item.
                OCSession s = (OCSession) this.session;
                if(s != null)
				    s.logout();
		    }
		}
    }

    /**
     * Login and logout items are kept opposite to each other. Download follows the login state,
     * upload and revision reset only do so while upload has not been disabled, and the popup
     * download also needs canSyncDataSets.
     */
    private void setSynchEnabled(boolean enable) {
        loginMenuItem.setEnabled(!enable);
        logoutMenuItem.setEnabled(enable);
        if (!disableUpload) {
            uploadButton.setEnabled(enable);
            uploadMenuItem.setEnabled(enable);

            if (revisionManagerPanel != null)
            {
                revisionManagerPanel.setResetEnabled(enable);
            }
        }
        downloadButton.setEnabled(enable);
        downloadMenuItem.setEnabled(enable);
        
        // only enable the popup download menu item if the given preconditions are met
        popupDownloadMenuItem.setEnabled(enable && canSyncDataSets);
    }

	/**
	 * Errors during logout are only logged. The status field and the sync controls are reset to
	 * logged off either way.
	 */
	private void logoutMenuItem_actionPerformed(ActionEvent action)
	{
		FewsSession session = getSessionManager().getSession();
        if (session.isLoggedIn()) {
            try {
                logout();
            } catch (Exception e) {
                log.warn("Logout.Warn: " + ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.logoutWarn"),e);
            }
        }
        statusBar.setText(getCurrentSystemStatusDescription(), String.valueOf(3));
        statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
        setSynchEnabled(false);
    }

    /**
     * Any running synchronisation is stopped and the synch manager factory closed before the
     * operator client session logs out with 10000L as the argument. The cast means only operator
     * client sessions can be logged out here.
     */
    public void logout() throws SynchException, SessionException
	{
        if(synchManager.isStarted()) {
        	stopSynchronization();
        }
		OCSession session = (OCSession) this.session;
        session.logout (10000L);
	}

    /** Returns the current state of the system status field in the statusbar. GREEN when logged in to a Master Controller
     * and no synchronisations are running, MAGENTA when logged in and synchronisations are running and RED when not
     * logged in. Returns null when this is a stand-alone Configuration
     *
     * @return     Color GREEN, MAGENTA or RED depending on the state of the session
     */
    private Color getSystemStatusColor()
    {
    	if(session instanceof OCSession) {
            if(((OCSession)session).isLoggedIn()) {
    			return runningSyncs>0 ? Color.MAGENTA : Color.GREEN;
    		} else
                return Color.RED;
        } else
            return null;
    }

	/**
	 * Exports the whole tree from the root node, writing only the active versions. A title root
	 * sets the progress length to its file count and is walked recursively.
	 */
	private void exportAllMenuItem_actionPerformed(ActionEvent e)
	{
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                try
                {
                    addRunningSyncs(1);
                    statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
                    ConfigThreadTask.setMessage(language.getString("ConfigurationManagementGui.ExportConfig"));

                    ConfigurationNode rootNode = treePanel.getRootNode();
                    log.info("Export.Started: " +ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.exportStarted") + " - " + rootNode.getUserObject());

                    if(rootNode.isTitle()) {
                        ConfigThreadTask.setLengthOfTask(rootNode.getFileCounter());
                        exportTitleNode(rootNode, true);
                    }
                    else exportNode(rootNode, true);

                    log.info("Export.Finished: " +ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.exportFinished") + " - " + rootNode.getUserObject());
                    addRunningSyncs(-1);
                    statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
                }
                finally
                {
                    ConfigThreadTask.setDone( true );
                }
            }
        };
        lockGui_ForThread(runnable, language.getString("ConfigurationManagementGui.Export"));
	}

    /**
     * Writes one version of a leaf node to EXPORT_CONFIG_PATH plus the node's sub directory and
     * returns that file path. With onlyActive the active version is used, and a node without one
     * returns null without writing anything; otherwise the version of the node's selected table
     * row is used. Errors are logged and the path is still returned.
     */
    private String exportNode(ConfigurationNode node, boolean onlyActive) {
    	String columnValue = node.toString();
		String tableName, columnName;
		tableName = node.getTableName();
		columnName = node.getColumnName();
		String selVersion;
        long creationTime;
        String fileName;
        if(onlyActive) {
			selVersion = node.getActiveVersion();
			if (selVersion == null) return null;

			fileName = node.getActiveDescription();
            creationTime = node.getActiveFileCreationTime();
        }
		else {
	    	ConfigVersionData configVersionData = node.getConfigVersionData();
	    	// The table row index is turned into the counter string used by ConfigVersionData:
	    	// selected row 2 looks up counter "2".
	    	selVersion = (String)configVersionData.getVersionFromCounter(Integer.toString(node.getSelectedRow()));
            fileName = node.getDescription();
            creationTime = node.getFileCreationTime();
        }
        // When the stored description is empty, ConfigManFileOperations builds a file name from
        // the node and version.
        if( fileName.equals( "" ) )
        {
            fileName = ConfigManFileOperations.getConfigFileName(node, selVersion);
        }
        String filePath = ConfigManagementApplication.EXPORT_CONFIG_PATH + node.getSubDir() + "/";
		try {
    		// XML and HTML content is read as text and written with FileUtils. Every other type is
    		// read as a blob and copied in 1024-byte chunks, and the output stream is closed even
    		// when the copy fails.
    		boolean text = node.getFileType() == ConfigFileTypeSimpleType.XML
                       		 ||	node.getFileType() == ConfigFileTypeSimpleType.HTML;
    		File exportFile = new File(filePath + fileName);
            // Creates missing parent folders, so a sub directory that has never been exported
            // before still works.
            if(!exportFile.getParentFile().exists())
                exportFile.getParentFile().mkdirs();
    		if (text) {
				String content = ConfigDataAccess.retrieveContentFromDB(tableName,columnName,columnValue,selVersion);
				FileUtils.writeText(exportFile,  content);
			} else {
                ByteArrayInputStream stream = ConfigDataAccess.retrieveBlobFromDB(tableName, columnName, columnValue, selVersion);
                FileOutputStream fileOutputStream = new FileOutputStream(exportFile);
                try
                {
                    IOUtils.copy(stream, fileOutputStream, new byte[1024]);
                }
                finally
                {
                    fileOutputStream.close();
                }
            }
            // The file's modification time is set to the version's creation time; if the file
            // system refuses, only a warning is logged.
            if ( !exportFile.setLastModified( creationTime ) )
            {
                log.warn(TextUtils.format(ConfigManagementApplication.getLanguage().
                    getString("ConfigManagerEventType.exportModifiedDateWarning"),
                    new Object[]{fileName}));
            }
   			log.debug("Export.Info: " + TextUtils.format(ConfigManagementApplication.getLanguage().
                getString("ConfigManagerEventType.exportInfo"),
                new Object[]{columnValue, selVersion}));
		} catch (Exception ee) {
			log.warn("Export.Warn: " + TextUtils.format(ConfigManagementApplication.getLanguage().
                getString("ConfigManagerEventType.exportWarning"),
                    new Object[]{columnValue, selVersion, ExceptionUtils.getMessage(ee)}),ee);
		}
        return filePath + fileName;
	}

	/**
	 * Recursively exports the children of a title node: title children recurse, and leaves go
	 * through exportNode. Before that it deletes the node's folder under DEFAULT_TEMP_SAVE_PATH if
	 * it exists.
	 */
	private void exportTitleNode(ConfigurationNode rootNode, boolean onlyActive) {
        String filePath = ConfigManagementApplication.DEFAULT_TEMP_SAVE_PATH + rootNode.getSubDir() + "/";
        File file = new File(filePath);
        if (file.exists()) {
            // A folder that can not be removed is logged; the export then writes over it.
            try {
                FileUtils.delete(file);
            } catch (IOException e) {
                log.error("Can not delete " + file + ": " + ExceptionUtils.getMessage(e), e);
            }
        }
        // Create parent path to display in message
        ConfigurationNode parentNode = (ConfigurationNode) rootNode.getParent();
        String path;
        // Builds the text shown in the progress message: just the node name under the tree root,
        // and "parent/node" deeper in the tree.
        if (parentNode == null || parentNode.isRoot())
            path = rootNode.toString();
        else path = parentNode + "/" + rootNode.toString();

        ConfigThreadTask.setMessage( "Exporting nodes: " + path );
        Enumeration nodeEnum = rootNode.children();
        while (nodeEnum.hasMoreElements())
        {
            // Advances the progress once for each direct child, before that child is exported,
            // including title children that then advance further for their own children.
            ConfigThreadTask.incrementCurrent();
            ConfigurationNode node = (ConfigurationNode)nodeEnum.nextElement();
            if(node.isTitle())
                exportTitleNode(node, onlyActive);
            else exportNode(node, onlyActive);
        }
    }
    /**
     * Export of the selected node. A title node exports the active versions of everything below
     * it; a leaf exports the version of its selected row and then opens the file. The finally
     * block marks the task done even when nothing is selected.
     */
    private void exportButton_actionPerformed(ActionEvent e)
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                try
                {
                    TreePath selPath;
                    selPath = treePanel.getSelectionPath();
                    if (selPath == null) 
                    	return;

                    addRunningSyncs(1);
                    statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
                    ConfigThreadTask.setMessage(language.getString("ConfigurationManagementGui.ExportConfig"));

                    ConfigurationNode node = (ConfigurationNode) selPath.getLastPathComponent();
                    log.info("Export.Started: " +ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.exportStarted") + " - " + node.getUserObject());

                    if(node.isTitle()) {
                        ConfigThreadTask.setLengthOfTask(node.getFileCounter());
                        exportTitleNode(node, true);
                    }
                    else {
                        // Leaves use onlyActive false, so the version picked in the table is
                        // exported, active or not.
                        String exportFile = exportNode(node, false);
                        openConfigFile(exportFile);
                    }
                    log.info("Export.Finished: " +ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.exportFinished") + " - " + node.getUserObject());
                    addRunningSyncs(-1);
                    statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
                }
                finally
                {
                    ConfigThreadTask.setDone( true );
                }
            }
        };
        lockGui_ForThread(runnable, language.getString("ConfigurationManagementGui.Export"));

    }

    /**
     * Opens the exported file with the desktop's default application. Any failure, such as a
     * platform without Desktop support or no registered application, is logged and the file stays
     * in the export directory.
     */
    private void openConfigFile( String fileName )
    {
        try
        {
            Desktop.getDesktop().open( new File( fileName ) );
        }
        catch (Exception e)
        {
            log.warn( String.format( "Could not open file %s. File written to export directory. ", fileName), e );
        }
    }

    /**
     * After confirmation, marks and purges every version that is not active below the selected
     * node, then refreshes the data store and asks refreshTimer to redraw the node's table.
     */
    private void deleteSelectedInactiveNode()
    {
        if (treePanel.getSelectionPath() == null)
            return;
        int userOption = JOptionPane.showConfirmDialog(this,
                                                       language.getString("ConfigurationManagementGui.DeleteInactiveConfigMessage"),
                                                       language.getString("ConfigurationManagementGui.Delete"),
                                                       JOptionPane.YES_NO_OPTION,
                                                       JOptionPane.WARNING_MESSAGE);
        if (userOption != JOptionPane.YES_OPTION) return;
        final ConfigurationNode node = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
        // The progress length is the child count of the selected node; each marked record adds one
        // to the progress in markNodesForDeletion.
        ConfigThreadTask.setLengthOfTask(node.getChildCount());
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                ConfigThreadTask.setMessage(language.getString("ConfigurationManagementGui.DeleteInactive"));
                addRunningSyncs(1);
                statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
            	
            	// refresh the config files before deletion
                try
                {
                    dataStore.getConfig().refresh(ConfigFileDetails.getConfigFileTypes());
                }
                catch (DataStoreException e)
                {
                    // if this fails we just continue anyway.
                    log.warn("Failed to refresh datastore", e);
                }

                // delete the unwanted files from the config files
                ConfigThreadTask.setMessage("Deleting inactive files...");
                // A selected row of -1 makes markNodesForDeletion walk every version row of a leaf
                // instead of only the selected one.
                node.setSelectedRow(-1);
                boolean nodesDeleted = markNodesForDeletion(node, true);

                if (nodesDeleted)
                {
	                // now ask the recordremover to do its stuff
                	ConfigThreadTask.setMessage("Purging records marked for deletion...");
	                // Purging happens only when at least one record was marked, so a node with
	                // only active versions causes no purge or data store refresh.
	                recordRemover.purgeRecordsMarkedForDeletion();

	                // refresh the data store 
	                try
	                {
	                    dataStore.refresh();
	                }
	                catch (DataStoreException e)
	                {
	                    // if this fails we just continue anyway.
	                    log.error("Failed to refresh datastore", e);
	                }

	                // if an inactive node has been deleted update the gui
	                ConfigThreadTask.setMessage("Updating UI...");
	                if(nodesDeleted) {
	                    node.getRefreshedConfigVersionData();
	                	// The node's table is not redrawn here; selectedNode and tableDirty pass
	                	// that work to refreshTimer on the event thread.
	                	selectedNode = node;
	                    tableDirty = true;
	                }
                }

                addRunningSyncs(-1);
                statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
                ConfigThreadTask.setDone(true);
            }
        };
        lockGui_ForThread(runnable, language.getString("ConfigurationManagementGui.DeleteInactive"));
    }
	
    private void deleteButton_actionPerformed(ActionEvent actionEvent)
	{
		deleteSelectedNode();
	}
	
	/**
	 * Deletes the selected node after confirmation. A title node loses all versions of everything
	 * below it; a leaf loses only the version of its selected row. The active version may only be
	 * deleted when it is the node's last version, and that needs a second confirmation.
	 */
	private void deleteSelectedNode()
	{
        if (treePanel.getSelectionPath() == null)
        {
            return;
        }
        final ConfigurationNode node = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
        if (node.isTitle())
        {
            int userOption = JOptionPane.showConfirmDialog(this,
                                                           language.getString("ConfigurationManagementGui.deleteTitle"),
                                                           language.getString("ConfigurationManagementGui.Delete"),
                                                           JOptionPane.YES_NO_OPTION,
                                                           JOptionPane.WARNING_MESSAGE);
            if (userOption != JOptionPane.YES_OPTION)
                return; // User does not want to delete
        }
        else
        {
            int userOption = JOptionPane.showConfirmDialog(this,
                                                           language.getString("ConfigurationManagementGui.deleteConfirm"),
                                                           language.getString("ConfigurationManagementGui.Delete"),
                                                           JOptionPane.YES_NO_OPTION,
                                                           JOptionPane.WARNING_MESSAGE);
            if (userOption != JOptionPane.YES_OPTION)
                return; // User does not want to delete

            String selectedRow = Integer.toString(node.getSelectedRow());
            ConfigVersionData configVersionData = node.getConfigVersionData();
            String version = (String) configVersionData.getVersionFromCounter(selectedRow);
            if (version == null)
                return; // Could be because of update
            // With 3 versions and the active one selected, the user is told to activate another
            // version first and nothing is deleted. With a single, active version the user is
            // asked again.
            if (version.equals(node.getActiveVersion()))
            {
                if (node.getConfigVersionData().getRowCount() > 1)
                {
                    JOptionPane.showMessageDialog(this,
                                                  language.getString("ConfigurationManagementGui.selectOtherActive"),
                                                  language.getString("ConfigurationManagementGui.Delete"),
                                                  JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                userOption = JOptionPane.showConfirmDialog(this,
                                                           language.getString("ConfigurationManagementGui.deleteActive"),
                                                           language.getString("ConfigurationManagementGui.Delete"),
                                                           JOptionPane.YES_NO_OPTION,
                                                           JOptionPane.WARNING_MESSAGE);
                if (userOption != JOptionPane.YES_OPTION)
                    return; // User does not want to delete
            }
        }
        // Progress length is the selected node's child count, which is 0 for a leaf.
        ConfigThreadTask.setLengthOfTask(node.getChildCount());
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                ConfigThreadTask.setMessage(language.getString("ConfigurationManagementGui.Delete"));
                addRunningSyncs(1);
                statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));

            	// refresh the config files before deletion
                try
                {
                    dataStore.getConfig().refresh(ConfigFileDetails.getConfigFileTypes());
                }
                catch (DataStoreException e)
                {
                    // if this fails we just continue anyway.
                    log.warn("Failed to refresh datastore", e);
                }

                // delete the unwanted files from the config files
                ConfigThreadTask.setMessage("Deleting files...");
                // For a leaf the selected row is still set, so only that one version is marked;
                // for a title node every version of every leaf below it is marked.
                boolean nodesDeleted = markNodesForDeletion( node, false );

                if( nodesDeleted )
                {
	                // Computed before the purge: if the node is its parent's only child and the
	                // grandparent exists and is not the tree root, removing the node leaves an
	                // empty folder. The tree is then rebuilt instead of just losing one node.
	                boolean emptyFolderCreated = false;
                	ConfigurationNode parentNode = (ConfigurationNode)node.getParent();
	                if( node.getParent() != null && parentNode.getChildCount() == 1 ) {
	                	ConfigurationNode grandParentNode = (ConfigurationNode)parentNode.getParent();
	                	emptyFolderCreated = grandParentNode != null && !grandParentNode.isRoot();
	                }
	                // now ask the recordremover to do its stuff
	                recordRemover.purgeRecordsMarkedForDeletion();

	                // refresh the data store 
	                try {
	                    dataStore.refresh();
	                }
	                catch (DataStoreException e)
	                {
	                    // if this fails we just continue anyway.
	                    log.error("Failed to refresh datastore", e);
	                }

	                // if a node has been deleted update the gui
	                ConfigThreadTask.setMessage("Updating UI...");
	            	// Deleting a title node changes the tree structure, so the whole tree is
	            	// rebuilt and the root selected.
	            	if( node.isTitle() ) {
	            		populateTree();
	            		treePanel.selectRoot();
	                }
	            	else {
	            		node.getRefreshedConfigVersionData();
	            		// A leaf is removed from the tree only when it has no versions left after
	            		// the refresh; otherwise it stays with its remaining versions.
	            		if( node.getConfigVersionData().getRowCount() == 0 ) {
	            			treePanel.removeNode(node);
	            			if( emptyFolderCreated )
	                        {
	                            populateTree();
	                            treePanel.selectRoot();
	                        }
	                    }
	                	// Hands the table redraw to refreshTimer, even when the node was just
	                	// removed from the tree.
	                	selectedNode = node;
	                    tableDirty = true;
	                }
                }

                addRunningSyncs(-1);
                statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
                ConfigThreadTask.setDone(true);
            }

        };
        lockGui_ForThread(runnable, language.getString("ConfigurationManagementGui.Delete"));
    }

	/** Recursively marks the versions of the node and its children for deletion, optionally only the inactive ones. */
    private boolean markNodesForDeletion( ConfigurationNode node, boolean onlyInactive )
    {
        // Marks records and returns true if any mark was attempted. A title node recurses into its
        // children; a leaf with selected row -1 is walked row by row; a leaf with a selected row
        // marks that version. With onlyInactive the active version is skipped; without it, the
        // active version is cleared first.
        boolean nodesMarked = false;
        if (node.isTitle())
        {
            // For a leaf child, each row is selected in turn and this method recurses into the row
            // case, so the child is left with its last row selected.
            for (int i = 0; i < node.getChildCount(); i++)
            {
                ConfigurationNode childNode = (ConfigurationNode) node.getChildAt(i);
                if (childNode.isTitle())
                {
                    if( markNodesForDeletion(childNode, onlyInactive) )
                        nodesMarked = true;
                }
                else
                {
                    for (int j = 0; j < childNode.getConfigVersionData().getRowCount(); j++)
                    {
                        childNode.setSelectedRow(j);
                        if( markNodesForDeletion( childNode, onlyInactive ) )
                            nodesMarked = true;
                    }
                }
            }
        }
        else if (node.getSelectedRow() == -1)
        {
            // Same row walk as for children of a title node, used when deleteSelectedInactiveNode
            // passes a leaf with selected row -1.
            for (int j = 0; j < node.getConfigVersionData().getRowCount(); j++)
            {
                node.setSelectedRow(j);
                if( markNodesForDeletion( node, onlyInactive ) )
                    nodesMarked = true;
            }
        } else {
            String tableName = node.getTableName();
            String columnValue = node.toString();
            String columnName = node.getColumnName();
            String selectedRow = Integer.toString(node.getSelectedRow());
            ConfigVersionData configVersionData = node.getConfigVersionData();
            String version = (String) configVersionData.getVersionFromCounter(selectedRow);
            if (version == null)
            {
                return false; // Could be because of update
            }
            // Check the active version and reset to none
            if (version.equals(node.getActiveVersion()))
            {
                // Example: with versions 1 and 2 and version 2 active, the inactive-only walk
                // marks version 1 and returns false for version 2.
                if ( onlyInactive ) {
                    return false;
                } else {
                    try
                    {
                        // The default (active) version in the database is set to null before the
                        // record is marked, and the node is updated to match. A database failure
                        // is logged and the mark still goes ahead.
                        ConfigDataAccess.updateDefaultVersion(tableName, columnName, columnValue, null);
                    }
                    catch (Exception e)
                    {
                        log.error(
                            "Could not delete active version: defaultTableName - " + columnValue + ":" + version, e);
                    }
                    node.setActiveVersion(null);
                    log.info("Configuration " + node + " set as inactive.");
                }
            }
            // Records are identified by the node's key column value plus its version; the record
            // remover uses this map as the key of the table's row.
            HashMap<String, String> keyMap = new HashMap<String, String>();
            keyMap.put(columnName, columnValue);
            keyMap.put("version", version);
            try
            {
                // The flag is raised before the call, so a mark that fails and is logged below
                // still returns true, and the caller still purges and refreshes.
                nodesMarked = true;
                recordRemover.markRecordsForDeletion(new Map[]{keyMap}, tableName);
                ConfigThreadTask.setCurrent(ConfigThreadTask.getCurrent() + 1);
            }                                                  
            catch (Exception e)
            {
                log.error("Could not mark record for deletion: defaultTableName - " + columnValue + ":" + version, e);
            }
        }
        return nodesMarked;
    }

    /**
     * Import into the selected node. The root node imports a whole configuration directory; any
     * other node imports files picked in a file chooser. Without a selection only a warning is
     * logged.
     */
    private void importButton_actionPerformed(ActionEvent event)
	{
        if (treePanel.getSelectionPath() != null)
        {
            ConfigInsert configInsert = new ConfigInsert(dataAccess, validate);
            ConfigurationNode node = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
            if (node.getDataRelation() == DataRelationSimpleType.ROOTNODE)
            {
                importRootConfig(node, configInsert);
            }
            else
            {
                importProcess(node, configInsert);
            }
        }
        else
        {
            log.warn("Can not import without a configuration selection.");        
        }
    }

    /**
     * Asks for a configuration root directory, diffs its files against the active versions, then
     * continues on the event thread with processImportCandidates. A cancelled dialog (value other
     * than 0) or a directory that does not exist stops the import.
     */
    private void importRootConfig(ConfigurationNode node, ConfigInsert configInsert)
    {
        SelectConfigRootDialog selectConfigRootDialog = new SelectConfigRootDialog(this, true, FewsInstance.getRegionDir());
        selectConfigRootDialog.setVisible(true);
        if (selectConfigRootDialog.getValue() != 0)
            return;
        final File dir = new File( selectConfigRootDialog.getSelectedDirectory() );
        if( !dir.exists() ) {
            log.warn("Import.Warn: " + TextUtils.format(ConfigManagementApplication.getLanguage().
                getString("ConfigurationManagementGui.invalidDirectory"),
                new Object[]{selectConfigRootDialog.getSelectedDirectory()}));
            return;
        }
        File configSubDir = new File(dir,"Config");
        final String selectedDirectory;
        // When the chosen directory has no Config sub directory but is itself named Config, its
        // parent is used instead. Picking /x/Config without /x/Config/Config imports from /x, and
        // any other choice is used as it is.
        if( !configSubDir.exists() || !configSubDir.isDirectory() ) {
            if( dir.getName().equals("Config") )
                selectedDirectory = dir.getParent();
            else
                selectedDirectory = selectConfigRootDialog.getSelectedDirectory();
        } else selectedDirectory = selectConfigRootDialog.getSelectedDirectory();
        // Progress length starts at the root's file count; getModifiedImportCandidates adds one
        // for each NEW file it finds.
        ConfigThreadTask.setLengthOfTask(node.getFileCounter());
        ConfigThreadTask.startTimer();
        final boolean showModifiedOnly = selectConfigRootDialog.isModifiedOnly();
        // The diff step runs as a task; its result goes to processImportCandidates through
        // invokeLater, so the next dialog is opened on the event thread.
        Runnable diffRun = new Runnable()
        {
            public void run()
            {
                ConfigThreadTask.setMessage(language.getString("ConfigurationManagementGui.CheckDiffs"));
                ConfigThreadTask.setDone( false );

                ConfigImportInfo importInfo = getModifiedImportCandidates(node, selectedDirectory, showModifiedOnly );

                ConfigThreadTask.setDone(true);
                Runnable processRun = new Runnable()
                {
                    public void run()
                    {
                        processImportCandidates(configInsert, importInfo.getCandidates(), importInfo.getMissingConfigData());
                    }
                };
                SwingUtilities.invokeLater(processRun);

            }
        };
        lockGui_ForThread(diffRun, language.getString("ConfigurationManagementGui.CheckDiffs"));
    }

    /**
     * Import without a list of missing configurations; the review dialog then gets no rows to
     * deactivate.
     */
    public void processImportCandidates( ConfigInsert configInsert, final ConfigFileImportCandidate[] importCandidates )
    {
        processImportCandidates( configInsert, importCandidates, null );
    }

    /**
     * Second stage of an import: a task runs configInsert.checkImportCandidates over all
     * candidates, then processImportCandidatesStep2 continues on the event thread. The candidates
     * array is shared by these stages and the insert loop, and each stage reads the flags the
     * previous one set.
     */
    public void processImportCandidates( ConfigInsert configInsert, final ConfigFileImportCandidate[] importCandidates,
                                          final ArrayList<ConfigurationNode> missingConfigs )
    {
        ConfigThreadTask.setLengthOfTask(importCandidates.length);
        Runnable checkRun = new Runnable()
        {
            public void run()
            {
                ConfigThreadTask.setMessage(language.getString("ConfigurationManagementGui.CheckConfig"));
                ConfigThreadTask.setDone(false);
                configInsert.checkImportCandidates(importCandidates);
                ConfigThreadTask.setDone(true);
                Runnable processRun = new Runnable()
                {
                    public void run()
                    {
                        processImportCandidatesStep2(configInsert, importCandidates, missingConfigs);
                    }
                };
                SwingUtilities.invokeLater(processRun);

            }
        };
        lockGui_ForThread(checkRun, language.getString("ConfigurationManagementGui.CheckConfig"));
    }

    /**
     * Warns about large files, shows the review dialog with the candidates and missing
     * configurations, optionally chooses which candidates to activate, then inserts the selected
     * candidates as a task. It must run on the event thread, since it opens modal dialogs.
     */
    public void processImportCandidatesStep2( ConfigInsert configInsert, final ConfigFileImportCandidate[] importCandidates,
                                       final ArrayList<ConfigurationNode> missingConfigs )
    {
        // The large-file flag is set by checkImportCandidates in the previous stage.
        if (configInsert.isLargeFileEncountered()) {
            String evalFileViewer = "EXPLORER_HTML_VIEWER";
            String link = "http://docs.example/configuration-management-tool";
            String browser = GlobalProperties.get(evalFileViewer);
            // With the EXPLORER_HTML_VIEWER global property set, the user may open the
            // documentation link in that viewer; without it, the link is shown in a read-only text
            // area inside the dialog.
            if (browser != null)
            {
                Object[] options = {language.getString("ConfigurationManagementGui.MoreInfo"), language.getString("Global.OK")};
                int choice = JOptionPane.showOptionDialog(this,
                                language.getString("ConfigurationManagementGui.LargeFile"),
                                App.getProduct(),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE,
                                null,
                                options,
                                options[1]);
                if (choice==0)
                {                    
                    try
                    {
                        // Runs the viewer command with the link appended after a space. A failure
                        // to start it is logged, and the import goes on.
                        Runtime.getRuntime().exec(browser + " " + link );
                    }
                    catch (IOException e1)
                    {
                        log.error("Error starting browser to show FEWS documentation " + link, e1);
                    }
                }
            } else {
                // The text area gets the default JOptionPane background so it reads as part of the
                // message rather than as an input field.
                JTextArea textArea = new JTextArea(TextUtils.format(language.getString(
                    "ConfigurationManagementGui.LinkLargeFileInfo"), new Object[]{link}));
                textArea.setEditable( false );
                textArea.setBackground( new JOptionPane().getBackground() );

                Object[] options = {textArea,"OK"};
                JOptionPane.showOptionDialog(this,
                    language.getString("ConfigurationManagementGui.LargeFile"),
                    App.getProduct(),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    options,
                    options[1]);
            }                    
        }
        // Each missing configuration becomes one row for the review dialog: a copy of the row data
        // of its active version with the first element replaced by the node's name. The array is
        // cloned so the node's own version data is not changed.
        Vector missingConfigData = null;
        if( missingConfigs != null ) {
            missingConfigData = new Vector();
            // convert it to an object array
            for( ConfigurationNode node : missingConfigs ) {
                Object [] versionData = node.getConfigVersionData().getConfigDataForVersion(node.getActiveVersion()).clone();
                versionData[0] = node.getUserObject();
                missingConfigData.add( versionData );
            }
        }
        final ImportReviewDialog importReviewDialog = new ImportReviewDialog(this, true, importCandidates, missingConfigData, true);
        importReviewDialog.setVisible(true);
        // Any result other than 0 cancels the import and stops the progress timer that
        // importRootConfig started.
        if (importReviewDialog.getValue() != 0) {
            ConfigThreadTask.stopTimer();
            return;
        }
        // Activation marks one candidate per table and configuration type; doInsertCandidate then
        // reads that mark.
        if (importReviewDialog.isActivationSelected())
            activateImportCandidates(importCandidates);
        // A one-element array, because the anonymous Runnable below can only change the contents
        // of an outer local, not reassign it.
        final boolean[] doPopulate = {false};
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                try
                {
                    ConfigThreadTask.setMessage(language.getString("ConfigurationManagementGui.ImportConfig"));
                    addRunningSyncs(1);
                    statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
                    log.info("Import.Started: " +ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.importStarted"));
                    // Progress length counts only the selected candidates, and the loop below
                    // advances it once per selected candidate.
                    ConfigThreadTask.setLengthOfTask(getNumberOfSelections(importCandidates));
                    int j = 0;

                    for (int i1 = 0; i1 < importCandidates.length; i1++)
                    {
                        ConfigFileImportCandidate aCandidate = importCandidates[i1];
                        if (aCandidate.isSelected())
                        {
                            ConfigThreadTask.setMessage("Importing files: " + aCandidate.getNode());
                            ConfigThreadTask.setCurrent(j++);
                            try
                            {
                                // A candidate that inserts successfully becomes selectedNode, so
                                // the last successful one is redrawn afterwards. Exceptions are
                                // logged per file and the loop goes on with the next candidate.
                                boolean result = configInsert.doInsertCandidate(aCandidate);
                                if (result)
                                {
                                    selectedNode = aCandidate.getNode();
                                    if (checkTreeDirty(aCandidate))
                                        doPopulate[0] = true;
                                    log.info("Import of " + aCandidate.getImportFile().getName() + " completed sucessfully.");
                                }
                            }
                            catch (Exception e)
                            {
                                log.warn(
                                    "Invalid operation during auto file import for file" + aCandidate.getImportFile());
                            }
                        }
                    }
                    // Only when the user asked for it, missing configurations lose their active
                    // version: the row in their Default table is deactivated and the node's active
                    // version and cached version data are cleared.
                    if( missingConfigs != null && importReviewDialog.isDeactivationSelected() ) {
                        for( ConfigurationNode node :missingConfigs ) {
                            // The default-version table name is "Default" plus the node's table
                            // name, keyed on the node's column name.
                            DefaultConfigFilesTable table =
                                new DefaultConfigFilesTable( dataSource, "Default" + node.getTableName(), node.getColumnName() );
                            table.deactivateDefaultConfig( (String)node.getUserObject() );
                            node.setActiveVersion( null );
                            node.setConfigVersionData( null );
                        }
                    }
                    ConfigThreadTask.setMessage("Refreshing datastore");
                    // The config part of the data store is refreshed before the GUI update, so the
                    // tree and table show the imported versions.
                    dataStore.getConfig().refresh(ConfigFileDetails.getConfigFileTypes());
                    ConfigThreadTask.setMessage("Updating GUI");
                    if(doPopulate[0]) {
                        populateTree();
                        treePanel.selectRoot();
                    }
                    log.info("Import.Finished: " +ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.importFinished"));
                    addRunningSyncs(-1);
                    // Asks refreshTimer to redraw the table only when at least one candidate was
                    // inserted.
                    tableDirty = selectedNode != null;
                    statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
                }
                catch (DataStoreException e)
                {
                    log.error("Cannot refresh Config DataStore after import");
                }
                finally
                {
                    ConfigThreadTask.setDone( true );
                    ConfigThreadTask.stopTimer();
                }
            }
        };
        lockGui_ForThread(runnable, language.getString("ConfigurationManagementGui.Import") );
    }

    /**
     * Tells whether an insert needs the whole tree rebuilt: true for a title node without
     * children, or one without a child named after the candidate's configuration type. Leaf nodes
     * never need the rebuild.
     */
    private boolean checkTreeDirty( ConfigFileImportCandidate aCandidate )
    {
        // only a title node can make the tree dirty
        ConfigurationNode node = aCandidate.getNode();
        if( !node.isTitle() )
            return false;
        // a title node without children is dirty
        if( node.getChildCount() == 0 )
            return true;
        // not dirty if one of the child nodes matches the config type of the newly added candidate
        for( int i = 0; i < node.getChildCount(); i++ )
        {
            ConfigurationNode child = (ConfigurationNode) node.getChildAt(i);
            if( child.getUserObject().equals( aCandidate.getConfigType() ) )
                return false;
        }
        return true;
    }

    /**
     * Among selected candidates with status "Ready", marks one per table and configuration type
     * for activation. A candidate with the default tag in its file name beats one without;
     * otherwise the higher version tag wins. For two untagged candidates of one type with version
     * tags "1.00" and "2.00", the "2.00" one ends up marked and the other unmarked.
     */
    private void activateImportCandidates( ConfigFileImportCandidate[] theImportCandidates )
    {
        Map<String, Map<String, ConfigFileImportCandidate>>
            tableMap = new HashMap<String, Map<String, ConfigFileImportCandidate>>();
        for (ConfigFileImportCandidate aCandidate : theImportCandidates)
        {
            // The first candidate of a table and type is marked straight away; later candidates of
            // the same table and type are compared against it below.
            if (aCandidate.isSelected() && aCandidate.getStatus().equals("Ready"))
            {
                if (!tableMap.containsKey(aCandidate.getTableName()))
                {
                    aCandidate.setMarkedForActivation(true);
                    Map<String, ConfigFileImportCandidate> configMap = new HashMap<String, ConfigFileImportCandidate>();
                    configMap.put(aCandidate.getConfigType(), aCandidate);
                    tableMap.put(aCandidate.getTableName(), configMap);
                }
                else
                {
                    Map<String, ConfigFileImportCandidate> configMap = tableMap.get(aCandidate.getTableName());
                    if (!configMap.containsKey(aCandidate.getConfigType()))
                    {
                        aCandidate.setMarkedForActivation(true);
                        configMap.put(aCandidate.getConfigType(), aCandidate);
                    }
                    else
                    {
                        ConfigFileImportCandidate anotherCandidate = configMap.get(aCandidate.getConfigType());
                        // If the other is default, but this one is not default, do nothing.
                        if (anotherCandidate.hasFileNameDefaultTag() && !aCandidate.hasFileNameDefaultTag())
                        {
                            ;
                        }
                        else if (!anotherCandidate.hasFileNameDefaultTag() && aCandidate.hasFileNameDefaultTag())
                        {
                            anotherCandidate.setMarkedForActivation(false);
                            aCandidate.setMarkedForActivation(true);
                            configMap.put(aCandidate.getConfigType(), aCandidate);
                        }
                        else
                        {
                            // Compare version timestamps
                            if (compareVersionTags(anotherCandidate.getFileNameVersionTag(), aCandidate.getFileNameVersionTag()) < 0)
                            {
                                // On equal tags compareVersionTags returns 0, so the candidate
                                // seen first stays marked.
                                anotherCandidate.setMarkedForActivation(false);
                                aCandidate.setMarkedForActivation(true);
                                configMap.put(aCandidate.getConfigType(), aCandidate);
                            }
                        }
                    }
                }
            }
        }
	}

    /**
     * Numeric version tags compare as numbers, so "10.00" is above "9.00"; other tags as strings.
     */
    private static int compareVersionTags(String tag1, String tag2) {
        // "10.00" against "9.00" gives 1 here, while a plain string comparison would rank "10.00"
        // lower. A tag that is not a number, such as "v2", makes both tags compare as strings.
        try {
            return new BigDecimal(tag1).compareTo(new BigDecimal(tag2));
        } catch (NumberFormatException e) {
            return tag1.compareTo(tag2);
        }
    }

    /**
     * Counts the candidates the user kept selected in the review dialog; this is the progress
     * length of the insert loop.
     */
    private int getNumberOfSelections(ConfigFileImportCandidate[] theImportCandidates) {
		int n = 0;
		for(ConfigFileImportCandidate theImportCandidate : theImportCandidates)
			if(theImportCandidate.isSelected()) n++;
		return n;
	}

	/**
	 * For each direct child of the root node, lists the files of that child's file type in the
	 * matching sub directory of the import root and diffs each against the active version of its
	 * configuration type. It also collects the active configurations for which no CHANGED or
	 * UNCHANGED file was found.
	 */
	private ConfigImportInfo getModifiedImportCandidates(ConfigurationNode theRootNode, String theRootImportDir,
                                                     boolean showModifiedOnly)
	{
        List<ConfigFileImportCandidate> aList = new ArrayList<ConfigFileImportCandidate>();
        ConfigImportInfo info = new ConfigImportInfo();
		Enumeration nodeEnum = theRootNode.children();
        int j = 0;
		while (nodeEnum.hasMoreElements())
		{
            ConfigurationNode curNode = (ConfigurationNode) nodeEnum.nextElement();
            // The child's sub directory is resolved against the chosen import root, for example
            // root/RegionConfigFiles for a child whose sub directory has that name.
            String directoryString = theRootImportDir + File.separator + curNode.getSubDir();
            File sourceDir = new File(directoryString);
            File[] files = ConfigManFileOperations.getFilesOfType(sourceDir, curNode.getFileType());
            String sourceDirName = sourceDir.getName() + " : ";
            // Maps configuration type to the node that holds its active version. The clone below
            // starts out as the list of missing configurations, and files found in the directory
            // remove entries from it.
            HashMap<String, ConfigurationNode> activeConfigNodes = curNode.getActiveConfigurationSubNodes();

            // missing config subnodes
            HashMap<String, ConfigurationNode> missingConfigNodes = (HashMap<String, ConfigurationNode>)activeConfigNodes.clone();

			// A sub directory that does not exist produces no files, so all of that child's active
			// configurations are reported as missing.
			if( files != null ) {
                for (int i = 0; i < files.length; i++)
				{
					try
					{
						ConfigThreadTask.setMessage(sourceDirName + files[i].getName());
						String configType = null;
						configType = ConfigManFileOperations.getConfigType(files[i], curNode);
						ConfigFileImportCandidate candidate = new ConfigFileImportCandidate( files[i], curNode );
						candidate.setConfigType(configType);
						// A configuration type without an active node is diffed against an empty
						// version string.
						String activeVersion = "";
						ConfigurationNode configNode = activeConfigNodes.get(configType);
						if (configNode != null)
							activeVersion = configNode.getActiveVersion();
						candidate.doDiff(activeVersion);
						// With showModifiedOnly, UNCHANGED candidates are left out of the review
						// list, but they still remove their type from the missing list below.
						if (showModifiedOnly)
						{
							if (candidate.getDiffStatus() != ConfigFileImportCandidate.DiffStatus.UNCHANGED)
								aList.add(candidate);
						}
						else
							aList.add(candidate);
                        // we have a definitive config and also a candidate
                        // remove the config from the missing list
                        if( candidate.getDiffStatus() == ConfigFileImportCandidate.DiffStatus.CHANGED ||
                            candidate.getDiffStatus() == ConfigFileImportCandidate.DiffStatus.UNCHANGED )
                            missingConfigNodes.remove(configType);
                        else
                        if( candidate.getDiffStatus() == ConfigFileImportCandidate.DiffStatus.NEW )
                            ConfigThreadTask.setLengthOfTask(ConfigThreadTask.getLengthOfTask()+1);

                        // j counts every file examined and every missing configuration reported,
                        // and drives the progress bar.
                        ConfigThreadTask.setCurrent(j++);
					}
					catch (DataStoreException e)
					{
						log.error("Inconsistent filenameCannot retrieve config type from filename");
					}
				}
			}
            // Whatever was not matched by a CHANGED or UNCHANGED file is reported as missing, so
            // the review dialog can offer to deactivate it.
            for (ConfigurationNode node : missingConfigNodes.values())
            {
                info.addMissingConfig(node);
                ConfigThreadTask.setCurrent(j++);
            }
        }
        info.setCandidates(aList.toArray(new ConfigFileImportCandidate[aList.size()]));
        return info;
	}

	/**
	 * Lets the user pick one or more files of the node's file type, diffs each against the active
	 * version of its configuration type under the node's title node, and passes them to
	 * processImportCandidates. Cancel does nothing; any other non-approve result is logged.
	 */
	private void importProcess( ConfigurationNode node, ConfigInsert configInsert ) {
        JFileChooser fcImport = new JFileChooser(lastImportDir);
        // The chooser's own accept-all filter is switched off, so only the filter matching the
        // node's file type is offered; for type NONE that is mAllFilter.
        fcImport.setAcceptAllFileFilterUsed(false);
        fcImport.setMultiSelectionEnabled(true);
        if (node.getFileType() == ConfigFileTypeSimpleType.HTML)
            fcImport.addChoosableFileFilter(mHtmlFilter);
        else if (node.getFileType() == ConfigFileTypeSimpleType.XML)
            fcImport.addChoosableFileFilter(mXmlFilter);
        else if (node.getFileType() == ConfigFileTypeSimpleType.ZIP)
            fcImport.addChoosableFileFilter(mZipFilter);
        else if (node.getFileType() == ConfigFileTypeSimpleType.IMAGES)
            fcImport.addChoosableFileFilter(mImageFilter);
        else if (node.getFileType() == ConfigFileTypeSimpleType.MAPS)
            fcImport.addChoosableFileFilter(mMapFilter);
        else if (node.getFileType() == ConfigFileTypeSimpleType.NONE)
            fcImport.addChoosableFileFilter(mAllFilter);
        int returnVal = fcImport.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            lastImportDir = fcImport.getCurrentDirectory();
            File[] files = fcImport.getSelectedFiles();
            List<ConfigFileImportCandidate> importCandidates = new ArrayList<ConfigFileImportCandidate>();
            // Active versions are looked up under the title node above the selected node, so
            // picking a single leaf still diffs against its siblings' configuration types.
            HashMap<String , ConfigurationNode> activeConfigNodes = node.findTitleNode().getActiveConfigurationSubNodes();
            for (int i = 0; i < files.length; i++) {
                try {
                    String configType = null;
                    configType = ConfigManFileOperations.getConfigType(files[i], node);
                    ConfigFileImportCandidate candidate = new ConfigFileImportCandidate( files[i], node );
                    candidate.setConfigType(configType);
                    String activeVersion = "";
                    ConfigurationNode configNode = activeConfigNodes.get(configType);
                    if (configNode != null)
                        activeVersion = configNode.getActiveVersion();
                    candidate.doDiff(activeVersion);
                    importCandidates.add(candidate);
                }
                catch (DataStoreException e) {
                    log.error("Inconsistent filenameCannot retrieve config type from filename");
                }
            }
            processImportCandidates(configInsert, importCandidates.toArray(new ConfigFileImportCandidate[importCandidates.size()]));
        }
        else if (returnVal != JFileChooser.CANCEL_OPTION)
            log.warn("Inappropriate file selected for import.");
    }

    /**
     * The system monitor is a window of its own (a FewsDialog frame): run() fills it in, packs it,
     * centres it on this owner and shows it.
     */
    private void systemMonitorButton_actionPerformed(ActionEvent e)
    {
        // The dialog is created modal, with an empty title, and run under the id "configmanager".
        SystemMonitorDialog systemMonitorDialog = new SystemMonitorDialog(this, "", true);
        systemMonitorDialog.run(this, "configmanager");
    }

	/**
	 * Stopping and starting the timer restarts its one-second delay from the moment of this
	 * update.
	 */
	private void currentTimeTimer_actionPerformed(ActionEvent e) {
        // Update the status bar time
        currentTimeTimer.stop();
        java.util.Date date = new java.util.Date();
        statusBar.setText(dateFormatStatusBar.format(date), String.valueOf(2));
        currentTimeTimer.start();
    }
    private void exitMenuItem_actionPerformed(ActionEvent e) {
        exit();
    }

    /**
     * Starts the config editor in its own thread unless one is alive or still starting.
     * configEditorStarting is raised before the thread starts and lowered in its finally block, so
     * repeated clicks during start-up only show a warning.
     */
    private void editConfigMenuItem_actionPerformed( ActionEvent evt )
    {
        if ( ( configEditor != null && configEditor.isAlive() ) || configEditorStarting )
        {
            JOptionPane.showMessageDialog( this,
                "The Config Editor is already running...",
                getTitle(), JOptionPane.WARNING_MESSAGE );
        }
        else
        {
            log.info( "Starting Config Editor..." );
            // put the starting call in a flag so that we can prevent the
            // start command
            // firing when its not really ready yet.
            configEditorStarting = true;
            Thread thread = new Thread( new Runnable()
            {
                public void run()
                {
                    try
                    {
                        ConfigInsert configInsert = new ConfigInsert( dataAccess, validate );
                        // The editor's exit is redirected to close(), so leaving the editor does
                        // not end the whole application.
                        configEditor = new ConfigEditorController(dataStore, new ConfigFileImportHandler( configInsert, ConfigurationManagementGui.this, treePanel ) )
                        {
                            public void exit()
                            {
                                close();
                            }
                        };
                        configEditor.initConfigEditor();
                    }
                    catch ( Exception e )
                    {
                        log.warn( "Could not start Config Editor: " + ExceptionUtils.getMessage(e), e );
                        // An empty set of region config files suggests the data store was never
                        // loaded, and a hint is logged.
                        if( dataStore.getConfig().getRegionConfigFiles().size() == 0 ) {
                            log.warn( "Try loading the configuration into the datastore first." );
                        }
                        configEditor = null;
                    }
                    finally
                    {
                        configEditorStarting = false;
                    }
                }
            }, "Config Editor launcher" );
            thread.start();
        }
    }

    /**
     * The menu items from here down delegate to the same handlers as the toolbar buttons, so menu
     * and toolbar behave the same.
     */
    private void exportMenuItem_actionPerformed(ActionEvent e)
	{
        exportButton_actionPerformed(e);
    }

    private void importMenuItem_actionPerformed(ActionEvent e)
	{
        importButton_actionPerformed(e);
    }

    private void deleteMenuItem_actionPerformed(ActionEvent e)
	{
		deleteSelectedNode();
    }

    private void setActiveMenuItem_actionPerformed(ActionEvent e)
	{
        setActiveButton_actionPerformed(e);
    }

    private void setInactiveMenuItem_actionPerformed(ActionEvent e)
	{
        setInactiveButton_actionPerformed(e);
    }
	
    private void validateMenuItem_actionPerformed(ActionEvent e)
	{
        validateButton_actionPerformed(e);
    }

    private void uploadMenuItem_actionPerformed(ActionEvent e)
	{
        synchronizeUploadButton_actionPerformed(e);
    }

    /**
     * Rebuilds the tree grouped or ungrouped, following the toggle button's state, reselects the
     * current path and writes the new state into status field 4.
     */
    private void toggleButtons_actionPerformed(ActionEvent e)
	{
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                addRunningSyncs(1);
                statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
                log.info(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.groupByStart"));
                ConfigThreadTask.setMessage("Started Group By");
                populateTree.populateManyToManyTreeNodes(treePanel, groupByTypeButton.isSelected());
                selectTree(treePanel.getSelectionPath());
                if(groupByTypeButton.isSelected())
                    statusBar.setText("Group By Type On",Integer.toString(4));
                else
                    statusBar.setText("Group By Type Off",Integer.toString(4));
                ConfigThreadTask.setMessage("Finished Group By");
                log.info(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.groupByFinished"));
                ConfigThreadTask.setDone( true );
                addRunningSyncs(-1);
                statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
            }
        };
        lockGui_ForThread(runnable, language.getString("ConfigurationManagementGui.GroupBy"));
    }

    /**
     * Stores the table row in the selected tree node; a row of -1 (no selection) leaves the node's
     * previous row in place.
     */
    private void selectTable( int selectedRow )
    {
        TreePath selPath = treePanel.getSelectionPath();
        if (selPath != null)
        {
            if (selectedRow > -1)
            {
                ConfigurationNode node = (ConfigurationNode) selPath.getLastPathComponent();
                node.setSelectedRow(selectedRow);
            }
        }
    }

    /**
     * Validates the selected node. A leaf is validated at once on the event thread; other nodes
     * are validated as a task with progress length equal to their file count. The tree is redrawn
     * afterwards to show the results.
     */
    private void validateButton_actionPerformed(ActionEvent e)
	{
        if (treePanel.getSelectionPath() == null) return;
        
        ConfigurationNode node = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
        if( node == null)
            return;

        getState();
        final ConfigurationManagementGui gui = this;
        if (node.isLeaf())
        {
            validate.validate(node, treePanel);
            treePanel.RenderNodes();
        }
        else
        {
            ConfigThreadTask.setLengthOfTask( node.getFileCounter() );

            Runnable runnable = new Runnable()
            {
                public void run()
                {
                    addRunningSyncs(1);
                    statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
                    log.info(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.validationStart"));
                    validate.validate(node, treePanel);
                    treePanel.RenderNodes();
                    log.info(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.validationFinished"));
                    ConfigThreadTask.setDone( true );
                    addRunningSyncs(-1);
                    statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
                }
            };
            lockGui_ForThread(runnable, language.getString("ConfigurationManagementGui.Validate"));
        }
    }

    /**
     * Makes the version in the selected table row the active (default) version of the selected
     * leaf, in the database and in the node, then redraws the table. It needs a tree selection, a
     * selected row and a node without children.
     */
    private void setActiveButton_actionPerformed(ActionEvent e)
	{
		if( treePanel.getSelectionPath() != null && configTable.getSelectedRow() > -1 ) {
    		ConfigurationNode node=(ConfigurationNode)treePanel.getSelectionPath().getLastPathComponent();
    		if (node.getChildCount() == 0)
    		{
    			// The table row index doubles as the version counter, so row 0 looks up counter
    			// "0".
    			String counter = Integer.toString(configTable.getSelectedRow());
		    	ConfigurationNode configNode = (ConfigurationNode)treePanel.getSelectionPath().getLastPathComponent();
    	    	ConfigVersionData configVersionData = configNode.getConfigVersionData();
		    	String version = (String)configVersionData.getVersionFromCounter(counter);
		        String tableName = configNode.getTableName();
    	        String columnName = configNode.getColumnName();
				String columnValue = configNode.toString();
				try {
					ConfigDataAccess.updateDefaultVersion(tableName, columnName, columnValue, version);
                    configNode.setActiveVersion(version);
                    tableModel.populateAndDisplayTable(configNode, configTable);
                    log.info("Version " + version + " of configuration " + configNode + " set as active version.");
				} catch (Exception ee) {
					log.error("Failure setting active version " + version + " of configuration " + configNode,ee);
				}
    		}
    	}
    }

    /**
     * Clears the active (default) version of the selected leaf in the database and in the node,
     * then redraws the table. It needs both a tree selection and a selected table row.
     */
    private void setInactiveButton_actionPerformed(ActionEvent e)
	{
		if( treePanel.getSelectionPath() != null && configTable.getSelectedRow() > -1 ) {
    		ConfigurationNode node=(ConfigurationNode)treePanel.getSelectionPath().getLastPathComponent();
    		if (node.getChildCount() == 0)
    		{
		    	ConfigurationNode configNode = (ConfigurationNode)treePanel.getSelectionPath().getLastPathComponent();
		        String tableName = configNode.getTableName();
    	        String columnName = configNode.getColumnName();
				String columnValue = configNode.toString();
				try {
					ConfigDataAccess.updateDefaultVersion(tableName, columnName, columnValue, null);
                    configNode.setActiveVersion(null);
                    tableModel.populateAndDisplayTable(configNode, configTable);
                    log.info("Configuration " + configNode + " set as inactive.");
				} catch (Exception ee) {
					log.error("Failure unsetting active version of configuration " + configNode,ee);
				}
    		}
    	}
    }

    /**
     * Schedules a configuration download through the synch manager; the data itself arrives
     * through the SynchListener callbacks.
     */
    private void downloadConfiguration()
    {
        Runnable synchScheduler = new Runnable() {
            public void run() {
	            try {
                    synchManager.scheduleConfigurationDownload();
				} catch (SynchException e) {
					// wrap it into a RuntimeException
					throw new RuntimeException(e);
				}
			}};
        scheduleSynchronization( new Runnable[] {synchScheduler} );
    }

    /**
     * Every long action in this class goes through here: the runnable is handed to a
     * ConfigProgressMonitor owned by this frame, with the given title and an empty message.
     */
    public void lockGui_ForThread( final Runnable runnable, final String title )
    {
        new ConfigProgressMonitor( this, title, "", runnable );
    }

    /**
     * Runs the scheduler runnables in order as one task. On any exception it logs, refreshes the
     * whole data store, repopulates the tree, resets revision data and marks the task done. On
     * success it leaves setDone to synchFinished or synchFailed.
     */
    private void scheduleSynchronization(final Runnable[] schedulerList)
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
				try {
					for (Runnable runnable : schedulerList)
						runnable.run();
				} catch (Exception e) {
                    log.warn(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.synchWarn") + e.getMessage(), e);
                    log.info(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.sessionExpired"));
                    try {
						dataStore.refresh(null);
					} catch (DataStoreException e1) {
                        log.error("Cannot refresh Config DataStore after import");
                    }
                    populateTree();
                    resetRevisionData();
                    ConfigThreadTask.setDone(true);
                }
            }
        };
        lockGui_ForThread(runnable, language.getString("ConfigurationManagementGui.Download" ) );
	}
	/**
	 * Uploads the local configuration to the master controller. The user is warned first when the
	 * root is not fully validated. The task then refreshes and checks the data, gives versions
	 * unique numbers on the master controller, asks for a comment and creates a revision if
	 * anything changed, and finally schedules and starts the upload.
	 */
	private void synchronizeUploadButton_actionPerformed(ActionEvent e)
	{
		ConfigurationNode rootNode = treePanel.getRootNode();

		// Any validation state other than SUCCESS asks for confirmation; FAILURE uses the stronger
		// message. Answering no cancels before any task starts.
		if(rootNode.getValidationState() != ValidationEnum.SUCCESS) {
			// If we not fully validated, then warn user
			String text = language.getString("ConfigurationManagementGui.uploadValidation");

			if(rootNode.getValidationState() == ValidationEnum.FAILURE)
				text = language.getString("ConfigurationManagementGui.uploadFailedValidation");

			int option = JOptionPane.showConfirmDialog(this, text,
					ConfigManagementApplication.getLanguage().getString("ConfigurationManagementGui.Upload"),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			if (option != JOptionPane.YES_OPTION)
				return;
		}

        Runnable runnable = new Runnable()
        {
            public void run()
            {
                try
                {
                    // The config is refreshed before the validity check so the check sees the
                    // current database contents; invalid data disables upload and ends the task.
                    dataStore.getConfig().refresh(ConfigFileDetails.getConfigFileTypes());
                    //If the data is not valid, then stop, do not upload.
                    if (!dataStore.getConfig().isDataValid())
                    {
                        setUpload(false);
                        ConfigThreadTask.setDone(true);
                        return;
                    }
                    log.info(language.getString("ConfigManagerEventType.updateStarted"));
                    ConfigThreadTask.setMessage(language.getString("ConfigManagerEventType.updateStarted"));
                    // setMCUniqueVersions gives the versions numbers from the master controller
                    // through the operator client session, which is why upload needs a logged-in
                    // session.
                    VersionManager versionManager = new VersionManager(dataAccess);
                    versionManager.setMCUniqueVersions((OCSession) session);
                    ConfigThreadTask.setMessage(language.getString("ConfigManagerEventType.updateFinished"));
                    log.info(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.updateFinished"));


                    // check for differences with latest revision
                    RevisionManager revisionManager = new DatabaseRevisionManager(dataStore);
                    String lookingForChanges = language.getString(
                            "ConfigManagerEventType.lookingForConfigChanges");
                    ConfigThreadTask.setMessage(lookingForChanges);

                    log.info(lookingForChanges);
                    // A revision is created only when the configuration differs from the latest
                    // revision; otherwise the upload goes ahead without one.
                    if (revisionManager.hasConfigurationChanged())
                    {
                        log.info(ConfigManagementApplication.getLanguage().getString(
                                "ConfigManagerEventType.configurationChangeDetected"));
                        String aComment = JOptionPane.showInputDialog(ConfigurationManagementGui.this,
                                language.getString("ConfigurationManagementGui.revisionComment"),
                                language.getString("ConfigurationManagementGui.revisionCommentTitle"),
                                JOptionPane.QUESTION_MESSAGE);

                        // A cancelled comment dialog (null) aborts the upload. The version numbers
                        // just assigned are cleared, and a selected leaf is handed to refreshTimer
                        // for a redraw.
                        if (aComment == null)
                        {
                            log.warn(ConfigManagementApplication.getLanguage().getString(
                                    "ConfigurationManagementGui.revisionCancelled"));
                            ConfigThreadTask.setDone(true);
                            // Remove the config versions that may have been set.
                            versionManager.clearAllConfigVersions(treePanel);

                            if (treePanel.getSelectionPath() != null) {
                                ConfigurationNode node = (ConfigurationNode) treePanel.getSelectionPath().getLastPathComponent();
                                if (!node.isTitle())
                                {
                                    // until the table is not populated there is a chance of an exception on the selection node
                                    // do not populate the table from here
                                    tableDirty = true;
                                    selectedNode = node;
                                }
                            }
                            return;
                        }
                        // An empty comment is stored as "None".
                        if (aComment.length() == 0)
                        {
                            aComment = "None";
                        }
                        String createRevisionStarted = language.getString(
                                "ConfigManagerEventType.createRevisionStarted");
                        ConfigThreadTask.setMessage(createRevisionStarted);
                        log.info(createRevisionStarted);
                        // The revision id also comes from the master controller through the
                        // session.
                        String newRevisionId = versionManager.getNewRevisionId((OCSession) session);
                        revisionManager.createRevision(newRevisionId, aComment);
                        resetRevisionData();
                        String createRevisionFinshed = language.getString(
                                "ConfigManagerEventType.createRevisionFinished");
                        ConfigThreadTask.setMessage(createRevisionFinshed);
                        log.info(createRevisionFinshed);
                    }
                    else
                    {
                        log.info(ConfigManagementApplication.getLanguage().getString(
                                "ConfigManagerEventType.noConfigurationChangeDetected"));
                    }

                    // Scheduling and starting the synch manager begins the upload; its progress
                    // and completion arrive through the SynchListener methods.
                    synchManager.scheduleConfigurationUpload();
                    synchManager.start();

                }
                catch (Exception e1)
                {
                    log.warn(ConfigManagementApplication.getLanguage().getString(
                            "ConfigManagerEventType.synchWarn") + e1.getMessage(), e1);
                    log.info(ConfigManagementApplication.getLanguage().getString(
                            "ConfigManagerEventType.sessionExpired"));
                    try
                    {
                        dataStore.refresh(null);
                    }
                    catch (DataStoreException e)
                    {
                        log.error("Cannot refresh Config DataStore after import");
                    }
                    populateTree();
                    resetRevisionData();
                    ConfigThreadTask.setDone(true);
                }
            }
        };
        lockGui_ForThread(runnable, language.getString("ConfigurationManagementGui.Upload"));
        // Checked on this thread right after handing over the task, using whatever validity the
        // data store holds at that moment.
        if (!dataStore.getConfig().isDataValid())
        {
            showMessage();
        }
    }

    /**
     * Warns about an invalid configuration and sets messageShown, so updateGui does not warn again
     * until the data has become valid once more.
     */
    private void showMessage()
    {
        String message = language.getString("ConfigManagerEventType.invalidConfiguration");
        String warning = language.getString("Global.Warning");

        JOptionPane.showMessageDialog(this, message, warning, JOptionPane.WARNING_MESSAGE);
        log.warn(message);
        messageShown = true;
    }


    /**
     * Builds the File, Edit, Management and Help menus and attaches them to the frame. Logout and
     * upload start disabled, and setSynchEnabled and setUpload enable them later.
     */
    private void setupMenu()
	{
        fileMenu.setMnemonic(language.getMnemonic("ConfigurationManagementGui.File"));
        fileMenu.setText(language.getString("ConfigurationManagementGui.File"));
		loginMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Login"));
        loginMenuItem.setText(language.getString("ConfigurationManagementGui.Login"));
        loginMenuItem.addActionListener(
			new ActionListener()
        	{
		  		public void actionPerformed(ActionEvent e)
				{
					loginMenuItem_actionPerformed(e);
		  		}
			});

		logoutMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Logout"));
        logoutMenuItem.setText(language.getString("ConfigurationManagementGui.Logout"));
        logoutMenuItem.setEnabled(false);
        logoutMenuItem.addActionListener(
			new ActionListener()
        	{
  				public void actionPerformed(ActionEvent e)
  				{
                    logoutMenuItem_actionPerformed(e);
        		}
			});

        exitMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Exit"));
        exitMenuItem.setText(language.getString("ConfigurationManagementGui.Exit"));
        exitMenuItem.addActionListener(
			new ActionListener()
            {
				public void actionPerformed(ActionEvent e)
				{
					exitMenuItem_actionPerformed(e);
        		}
			});

        fileMenu.add(loginMenuItem);
        fileMenu.add(logoutMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(exitMenuItem);
        configMenuBar.add(fileMenu);

        editMenu.setMnemonic( language.getMnemonic( "ConfigurationManagementGui.Edit" ) );
        editMenu.setText( language.getString( "ConfigurationManagementGui.Edit" ) );

        editConfigMenuItem.setMnemonic( language.getMnemonic( "ConfigurationManagementGui.EditConfig" ) );
        editConfigMenuItem.setText( language.getString( "ConfigurationManagementGui.EditConfig" ) );
        editConfigMenuItem.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                editConfigMenuItem_actionPerformed( e );
            }
        } );

        editMenu.add( editConfigMenuItem );
        configMenuBar.add( editMenu );

        managementMenu.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Management"));
        managementMenu.setText(language.getString("ConfigurationManagementGui.Management"));

        exportMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Export"));
        exportMenuItem.setText(language.getString("ConfigurationManagementGui.Export"));
        exportMenuItem.addActionListener(
			new ActionListener()
	        {
				public void actionPerformed(ActionEvent e)
				{
					exportMenuItem_actionPerformed(e);
        		}
		});

        exportAllMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.ExportAll"));
        exportAllMenuItem.setText(language.getString("ConfigurationManagementGui.ExportAll"));
        exportAllMenuItem.addActionListener(
			new ActionListener()
	        {
				public void actionPerformed(ActionEvent e)
				{
					exportAllMenuItem_actionPerformed(e);
        		}
		});

        importMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Import"));
        importMenuItem.setText(language.getString("ConfigurationManagementGui.Import"));
        importMenuItem.addActionListener(
			new ActionListener()
	        {
				public void actionPerformed(ActionEvent e)
				{
					importMenuItem_actionPerformed(e);
        		}
			});

        deleteMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Delete"));
        deleteMenuItem.setText(language.getString("ConfigurationManagementGui.Delete"));
        deleteMenuItem.addActionListener(
			new ActionListener()
	        {
				public void actionPerformed(ActionEvent e)
				{
					deleteMenuItem_actionPerformed(e);
        		}
			});

		deleteInactiveMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.DeleteInactive"));
		deleteInactiveMenuItem.setText(language.getString("ConfigurationManagementGui.DeleteInactive"));
		deleteInactiveMenuItem.addActionListener(
			new ActionListener()
	        {
				public void actionPerformed(ActionEvent e)
				{
					deleteSelectedInactiveNode();
				}
			});	

        setActiveMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Active"));
        setActiveMenuItem.setText(language.getString("ConfigurationManagementGui.Active"));
        setActiveMenuItem.addActionListener(
			new ActionListener()
	        {
				public void actionPerformed(ActionEvent e)
				{
					setActiveMenuItem_actionPerformed(e);
        		}
			});

        setInactiveMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Inactive"));
        setInactiveMenuItem.setText(language.getString("ConfigurationManagementGui.Inactive"));
        setInactiveMenuItem.addActionListener(
			new ActionListener()
	        {
				public void actionPerformed(ActionEvent e)
				{
					setInactiveMenuItem_actionPerformed(e);
        		}
			});

        validateMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Validate"));
        validateMenuItem.setText(language.getString("ConfigurationManagementGui.Validate"));
        validateMenuItem.addActionListener(
			new ActionListener()
	        {
				public void actionPerformed(ActionEvent e)
				{
					validateMenuItem_actionPerformed(e);
        		}
			});

        downloadMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Download"));
        downloadMenuItem.setText(language.getString("ConfigurationManagementGui.Download"));
        downloadMenuItem.addActionListener(
			new ActionListener()
	        {
				public void actionPerformed(ActionEvent e)
				{
					downloadConfiguration();
        		}
			});

        uploadMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Upload"));
        uploadMenuItem.setText(language.getString("ConfigurationManagementGui.Upload"));
        uploadMenuItem.setEnabled(false);
        uploadMenuItem.addActionListener(
			new ActionListener()
	        {
				public void actionPerformed(ActionEvent e)
				{
					uploadMenuItem_actionPerformed(e);
        		}
			});

        systemMonitorMenuItem.setMnemonic(language.getMnemonic("ConfigurationManagementGui.SystemMonitor"));
        systemMonitorMenuItem.setText(language.getString("ConfigurationManagementGui.SystemMonitor"));
        systemMonitorMenuItem.addActionListener(
			new ActionListener()
            {
				public void actionPerformed(ActionEvent e)
				{
					systemMonitorButton_actionPerformed(e);
				}
			});

        managementMenu.add(exportMenuItem);
        managementMenu.add(exportAllMenuItem);
        managementMenu.add(importMenuItem);
        managementMenu.add(deleteMenuItem);
        managementMenu.add(deleteInactiveMenuItem);
        managementMenu.addSeparator();
        managementMenu.add(setActiveMenuItem);
        managementMenu.add(setInactiveMenuItem);
        managementMenu.add(validateMenuItem);
        managementMenu.add(downloadMenuItem);
		managementMenu.add(uploadMenuItem);
		managementMenu.addSeparator();
		managementMenu.add(systemMonitorMenuItem);
        configMenuBar.add(managementMenu);

        helpMenu.setMnemonic(language.getMnemonic("Global.Help"));
        helpMenu.setText(language.getString("Global.Help"));
        helpMenuItem.setMnemonic(language.getMnemonic("Global.Help"));
        helpMenuItem.setText(language.getString("Global.Help"));
        helpMenuItem.setEnabled(true);
        // The same help listener serves the menu item and F1 anywhere in the focused window.
        ActionListener helpTopicListener =
            FewsGuiUtil.createHelpTopicListener(this, 16, "Configuration Manager");
        helpMenuItem.addActionListener(helpTopicListener);
        this.getRootPane().registerKeyboardAction(helpTopicListener,
            KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        aboutMenuItem.setMnemonic(language.getMnemonic("Global.About"));
        aboutMenuItem.setText(language.getString("Global.About"));
        aboutMenuItem.addActionListener(
			new ActionListener()
	        {
				public void actionPerformed(ActionEvent e)
				{
					aboutMenuItem_actionPerformed(e);
        		}
			});
        helpMenu.add(helpMenuItem);
        helpMenu.add(aboutMenuItem);
        configMenuBar.add(helpMenu);
        setJMenuBar(configMenuBar);
    }

    /**
     * Every button gets the same fixed 90x27 size and is wired to the same handler as its menu
     * item. Download always fetches the configuration; only the tree popup can fetch module
     * datasets.
     */
    private void setupManagementToolbar()
    {
        exportButton.setMaximumSize(new Dimension(90, 27));
        exportButton.setMinimumSize(new Dimension(90, 27));
        exportButton.setPreferredSize(new Dimension(90, 27));
        exportButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Export"));
        exportButton.setText(language.getString("ConfigurationManagementGui.Export"));
        exportButton.setToolTipText(language.getString("ConfigurationManagementGui.ExportToolTip"));
        exportButton.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                exportButton_actionPerformed(e);
            }
        });
        importButton.setMaximumSize(new Dimension(90, 27));
        importButton.setMinimumSize(new Dimension(90, 27));
        importButton.setPreferredSize(new Dimension(90, 27));
        importButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Import"));
        importButton.setText(language.getString("ConfigurationManagementGui.Import"));
        importButton.setToolTipText(language.getString("ConfigurationManagementGui.ImportToolTip"));
        importButton.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                importButton_actionPerformed(e);
            }
        });
        deleteButton.setMaximumSize(new Dimension(90, 27));
        deleteButton.setMinimumSize(new Dimension(90, 27));
        deleteButton.setPreferredSize(new Dimension(90, 27));
        deleteButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Delete"));
        deleteButton.setText(language.getString("ConfigurationManagementGui.Delete"));
        deleteButton.setToolTipText(language.getString("ConfigurationManagementGui.DeleteToolTip"));
        deleteButton.addActionListener(
			new ActionListener()
	        {
				public void actionPerformed(ActionEvent e)
				{
					deleteButton_actionPerformed(e);
        		}
			});
        setActiveButton.setMaximumSize(new Dimension(90, 27));
        setActiveButton.setMinimumSize(new Dimension(90, 27));
        setActiveButton.setPreferredSize(new Dimension(90, 27));
        setActiveButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Active"));
        setActiveButton.setText(language.getString("ConfigurationManagementGui.Active"));
        setActiveButton.setToolTipText(language.getString("ConfigurationManagementGui.ActiveToolTip"));
        setActiveButton.addActionListener(
			new ActionListener()
	        {
				public void actionPerformed(ActionEvent e)
				{
					setActiveButton_actionPerformed(e);
        		}
			});
        setInactiveButton.setMaximumSize(new Dimension(90, 27));
        setInactiveButton.setMinimumSize(new Dimension(90, 27));
        setInactiveButton.setPreferredSize(new Dimension(90, 27));
        setInactiveButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Inactive"));
        setInactiveButton.setText(language.getString("ConfigurationManagementGui.Inactive"));
        setInactiveButton.setToolTipText(language.getString("ConfigurationManagementGui.InactiveToolTip"));
        setInactiveButton.addActionListener(
			new ActionListener()
	        {
				public void actionPerformed(ActionEvent e)
				{
					setInactiveButton_actionPerformed(e);
        		}
			});
        validateButton.setMaximumSize(new Dimension(90, 27));
        validateButton.setMinimumSize(new Dimension(90, 27));
        validateButton.setPreferredSize(new Dimension(90, 27));
        validateButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Validate"));
        validateButton.setText(language.getString("ConfigurationManagementGui.Validate"));
        validateButton.setToolTipText(language.getString("ConfigurationManagementGui.ValidateToolTip"));
        validateButton.addActionListener(
			new ActionListener()
	        {
				public void actionPerformed(ActionEvent e)
				{
					validateButton_actionPerformed(e);
				}
			});
        downloadButton.setMaximumSize(new Dimension(90, 27));
        downloadButton.setMinimumSize(new Dimension(90, 27));
        downloadButton.setPreferredSize(new Dimension(90, 27));
        downloadButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Download"));
        downloadButton.setText(language.getString("ConfigurationManagementGui.Download"));
        downloadButton.setToolTipText(language.getString("ConfigurationManagementGui.DownloadToolTip"));
        downloadButton.addActionListener(
			new ActionListener()
	        {
				public void actionPerformed(ActionEvent e)
				{
					downloadConfiguration();
				}
			});
        uploadButton.setMaximumSize(new Dimension(90, 27));
        uploadButton.setMinimumSize(new Dimension(90, 27));
        uploadButton.setPreferredSize(new Dimension(90, 27));
        uploadButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.Upload"));
        uploadButton.setText(language.getString("ConfigurationManagementGui.Upload"));
        uploadButton.setToolTipText(language.getString("ConfigurationManagementGui.UploadToolTip"));
        uploadButton.addActionListener(
			new ActionListener()
	        {
				public void actionPerformed(ActionEvent e)
				{
					synchronizeUploadButton_actionPerformed(e);
				}
			});

        groupByTypeButton.setMaximumSize(new Dimension(90, 27));
        groupByTypeButton.setMinimumSize(new Dimension(90, 27));
        groupByTypeButton.setPreferredSize(new Dimension(90, 27));
        groupByTypeButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.GroupBy"));
        groupByTypeButton.setText(language.getString("ConfigurationManagementGui.GroupBy"));
        groupByTypeButton.setToolTipText(language.getString("ConfigurationManagementGui.GroupByToolTip"));
        groupByTypeButton.addActionListener(
			new ActionListener()
	        {
				public void actionPerformed(ActionEvent e)
				{
					toggleButtons_actionPerformed(e);
				}
			});
        systemMonitorButton.setMaximumSize(new Dimension(90, 27));
        systemMonitorButton.setMinimumSize(new Dimension(90, 27));
        systemMonitorButton.setPreferredSize(new Dimension(90, 27));
        systemMonitorButton.setMnemonic(language.getMnemonic("ConfigurationManagementGui.SystemMonitor"));
        systemMonitorButton.setText(language.getString("ConfigurationManagementGui.SystemMonitor"));
        systemMonitorButton.setToolTipText(language.getString("ConfigurationManagementGui.SystemMonitor"));
		systemMonitorButton.addActionListener(
			new ActionListener()
	        {
				public void actionPerformed(ActionEvent e)
				{
					systemMonitorButton_actionPerformed(e);
				}
			});

        // The toolbar cannot be dragged away from the frame. The order below groups the buttons
        // into grouping, transfer, activation/deletion, validation, synchronisation and monitor.
        toolBar.setFloatable(false);
        toolBar.add(groupByTypeButton);
        toolBar.addSeparator();
        toolBar.add(exportButton);
        toolBar.add(importButton);
        toolBar.addSeparator();
        toolBar.add(setActiveButton);
        toolBar.add(setInactiveButton);
        toolBar.add(deleteButton);
        toolBar.addSeparator();
        toolBar.add(validateButton);
        toolBar.addSeparator();
        toolBar.add(downloadButton);
        toolBar.add(uploadButton);
        toolBar.addSeparator();
		toolBar.add(systemMonitorButton);
	}

    /**
     * Shows a wait cursor over the whole window through its glass pane. The component must sit in
     * a top-level container that implements RootPaneContainer, or the cast fails.
     */
    public static void startWaitCursor(JComponent component)
    {
        RootPaneContainer root = (RootPaneContainer) component.getTopLevelAncestor();
        root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        root.getGlassPane().setVisible(true);
    }

    /**
     * Counterpart of startWaitCursor: restores the default cursor and hides the glass pane again.
     */
    public static void stopWaitCursor(JComponent component)
    {
        RootPaneContainer root = (RootPaneContainer) component.getTopLevelAncestor();
        root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        root.getGlassPane().setVisible(false);
    }

    //#####################For Environment and Synch implementation

    public String getUserId() {
        return userId;
    }

    public String getClientTypeId() {
        return clientTypeId;
    }

    /**
     * The methods below that throw UnsupportedOperationException, return null or do nothing are
     * FewsEnvironment members that this window does not support.
     */
    public boolean isAdjustSystemTimeAutomatically() {
        throw new UnsupportedOperationException("Not implemented");
    }

    public ExtendedDataSource getDataSource() {
        return dataSource;
    }
	
    public SessionManager getSessionManager() {
        return sessionManager;
    }

	public SynchManager getSynchManager()
	{
		return synchManager;
	}
    public TaskDispatcher getTaskDispatcher() {
		return taskDispatcher;
	}

	public LocalTaskDispatcher getLocalTaskDispatcher() {
        throw new UnsupportedOperationException();
	}
	/** @return  true if a local task is running */
	public boolean isLocalTaskRunning() {
		// Always false, since this window never runs local tasks.
		return false;
	}

	public DataStore getDataStore() {
        return dataStore;
	}

	public void addChangeListener(FewsEnvironmentListener listener) {
        throw new UnsupportedOperationException("Not implemented");
	}

	public void removeChangeListener(FewsEnvironmentListener listener) {
        throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * Only the name is returned; id and description are ignored.
	 */
	public String getIdNameDescription(String id, String name, String description) {
        return name;
	}

	public void exportTimeSeries() {
        throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * Disables the window and shows a wait cursor, then closes down on a separate thread. A
	 * session of type 0 with a running synch manager stops synchronisation first, then the session
	 * is closed. After a logged SynchException or SessionException the VM still exits with code 0.
	 */
	public void exit() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setEnabled(false);
		Runnable target = new Runnable() {
			public void run() {
				try {
                    if (session.getSessionTypeId() == 0 && synchManager != null && synchManager.isStarted())
						stopSynchronization();
                    session.close();
                }
                catch (SynchException e)
                {
                    log.error("SynchManagerImpl.Failed: closing of SynchManagerImpl failed.",e);
				}
                catch (SessionException e) {
                    log.error("Logout.Failed: Logout from Master Controller failed.",e);
                }
                systemExit(0);
            }
		};
        // The thread's name is read from the application's language resources.
        Thread thread = new Thread(target, Application.getLanguage().getString("FewsExplorer.31"));
        thread.start();

	}

	public FewsExplorerSelection getSelection() {
        return null;
	}

	public void showExplorerLocationDisplay(String explorerLocationId) {}

	public SimpleEquidistantTimeStep getSimpleEquidistantTimeStep() {
        return null;
	}

	public SystemActivityDescriptor getSystemActivityDescriptor() {
        return sessionSystemActivityDescriptor;
	}

	public Frame getExplorerFrame() {
        return this;
	}

	public BufferedMapBeanx getMapBean() {
        return null;
	}

	/**
	 * All four date format getters return the same status bar formatter, so they share one pattern
	 * and one time zone.
	 */
	public DateFormat getDateFormat() {
        return dateFormatStatusBar;
	}

	public DateFormat getStatusBarGmtDateFormat() {
        return dateFormatStatusBar;
	}

	public DateFormat getStatusBarLocalDateFormat() {
        return dateFormatStatusBar;
	}

    public DateFormat getStatusBarSystemTimeDateFormat() {
        return dateFormatStatusBar;
	}

	public String getGlobalDatum() {
        return "";
	}

	public void openTaskRuns(TaskRunDescriptors taskRunDescriptors) {}

	public void clearOpenedTaskRuns() {}

	public void setUnacknLogLevel(int unacknLogLevelID) {}

	/**
	 * Returns the hour boundary stored when the window was built; it does not advance while the
	 * application runs.
	 */
	public long getTimeZero() {
        return currentSystemTime;
	}

	public boolean isCompacting() {
        return false;
    }

	/**
	 * Counts the synchronisation as running, which turns the status field magenta, and resets
	 * progress and lastSynchTable for the new activity.
	 */
	public void synchStarted(SynchEvent synchEvent) {
        syncCounter = 0;
        addRunningSyncs(1);
        statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
        ConfigThreadTask.setCurrent(0);
        ConfigThreadTask.setMessage(
            language.getString("ConfigurationManagementGui.synchStarted") + synchEvent.getActivityId() );
        log.info(TextUtils.format(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.synchStarted"),
            new Object[]{synchEvent.getActivityId()} ) );
        lastSynchTable = null;
    }

	public void synchProgressed(SynchEvent synchEvent)
	{
        // When progress moves to a different table, the progress length becomes that table's
        // target and the counter starts again from 0.
        if( !synchEvent.getTableName().equals( lastSynchTable ) )
        {
            ConfigThreadTask.setLengthOfTask( synchEvent.getTarget() );
            ConfigThreadTask.setCurrent(0);
            lastSynchTable = synchEvent.getTableName();
        }
        ConfigThreadTask.setCurrent(synchEvent.getProgress());
        ConfigThreadTask.setMessage( "Synchronizing table: " + synchEvent.getTableName() );
        log.info(
            TextUtils.format(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.synchInfo"),
            new Object[]{synchEvent.getTableName()} ) );
	}

	/**
	 * Stops the master-controller reconnector. Failures of the live system status or sessions
	 * activities only end the running count, without a dialog. For any other activity the user is
	 * warned, synchronisation is stopped, and the tree and data are refreshed through updateGui.
	 */
	public void synchFailed(SynchEvent synchEvent) {
        MasterControllerSynchroniser.getReconnector().stop();

        //if this was a live system status or sessions synchronization, it might be activity that is not meant for the configuration manager, therefore do not show popup
        if ("Activity.In.LiveSystemStatus".equals(synchEvent.getActivityId()) || "Activity.In.FewsSessions".equals(synchEvent.getActivityId()))
        {
            addRunningSyncs(-1);
            statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
            return;
        }

		// stop the master controller synchronizations immediately.
		JOptionPane.showMessageDialog(this, "<html>The Configuration Manager was unable to synchronize with the Master Controller</html>",
        	"Synchronization failure", JOptionPane.WARNING_MESSAGE);

		log.warn("Synchronization failed, cancelling further synchronisation tasks");

        try {
            synchManager.stop();
        }
        catch( SynchException e ) {
            log.error("Unable to stop synchronising",e);
        }

        updateGui();

        ConfigThreadTask.setDone( true );

        addRunningSyncs(-1);
        statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
	}

	/**
	 * Each finished activity shows the progress at 9 of 10. Only the last activity of the config
	 * manager's profile goes on to purge, refresh and repopulate through updateGui and mark the
	 * task done; earlier activities only end their running count.
	 */
	public void synchFinished(SynchEvent synchEvent)
    {
        String activityId = synchEvent.getActivityId();

        ConfigThreadTask.setMessage(language.getString("ConfigurationManagementGui.synchFinished") + activityId);
        ConfigThreadTask.setCurrent(0);
        ConfigThreadTask.setLengthOfTask(10);
        ConfigThreadTask.setCurrent(9);
		log.info(TextUtils.format(ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.synchFinished"),
            new Object[]{activityId}));

		if(synchManager == null || !SynchManagerFactory.getInstance().isLastSynchActivityForConfigManager(activityId)) {
        	addRunningSyncs(-1);
            statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
			return;
        }

        ConfigThreadTask.setMessage(language.getString("ConfigurationManagementGui.Purging"));

		updateGui();
        ConfigThreadTask.setDone( true );
        
        addRunningSyncs(-1);
        statusBar.setBackground(getSystemStatusColor(), String.valueOf(3));
    }

    /**
     * After a synchronisation: purges records marked for deletion, refreshes the whole data store,
     * sets the upload controls from data validity (warning once while invalid), then repopulates
     * the tree and reloads the revision data.
     */
    private void updateGui() {
    	tableDirty = false;
        // now ask the recordremover to do its stuff
        recordRemover.purgeRecordsMarkedForDeletion();
		log.info(
			ConfigManagementApplication.getLanguage().getString("ConfigManagerEventType.purgeFinished"));
		ConfigThreadTask.setMessage(language.getString("ConfigurationManagementGui.RePopulate"));

        try
        {
            dataStore.refresh(null);
        }
        catch (DataStoreException e)
        {
            log.error("Cannot refresh Config DataStore after import");
        }
        boolean dataValid = dataStore.getConfig().isDataValid();
        setUpload(dataValid);

        if(!dataValid && !messageShown) showMessage();
        if(dataValid) messageShown = false;
        populateTree();
        resetRevisionData();
	}

	/**
	 * Rebuilds the tree, grouped or not following the toggle button, and raises tableDirty. With
	 * no selectedNode set, the next refreshTimer tick then selects the root and hides the table.
	 */
	public void populateTree() {
		populateTree.populateTree(treePanel, groupByTypeButton.isSelected());
        tableDirty = true;
	}

    /**
     * Stops the table refresh timer before ending the VM with the given code.
     */
    public void systemExit(int returnCode) {
        refreshTimer.stop();
        System.exit(returnCode);
    }

    /**
     * Stand-alone mode: registers a new SO system activity, creates a local session for it with a
     * local task dispatcher, and turns off login and all sync controls, because there is no master
     * controller to talk to.
     */
    private void createLocalSession() throws DataStoreException, SessionException {
		sessionSystemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().add(SystemActivityType.SO);
		sessionManager = SessionManager.getInstance();
		session = sessionManager.createLocalSession(sessionSystemActivityDescriptor.getId());
		taskDispatcher = new LocalTaskDispatcher(session, dataStore);
        setSynchEnabled(false);
        loginMenuItem.setEnabled(false);
	}

	/**
	 * Operator client mode: creates the session and a remote task dispatcher, and looks up the
	 * session's activity by its task run id, falling back to NONE. Sync controls are enabled at
	 * once only if the session is already logged in.
	 */
	public void createOCSession() throws DataStoreException, IllegalStateException, SessionException, SynchException {
		sessionManager = SessionManager.getInstance();
		session = sessionManager.createOCSession();
		taskDispatcher = new RemoteTaskDispatcher((OCSession)session, dataStore);
        String sessionTaskRunId = session.getSessionTaskRunId();
		if (sessionTaskRunId != null)
			sessionSystemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().get(sessionTaskRunId);
		if (sessionSystemActivityDescriptor == null)
			sessionSystemActivityDescriptor = SystemActivityDescriptor.NONE;
        if( session.isLoggedIn() ) setSynchEnabled(true);
        else setSynchEnabled(false);
	}

	/**
	 * Shows the login dialog and, unless it is cancelled, logs the session into the chosen master
	 * controller, creates and starts the profile's synch manager with this window as listener, and
	 * schedules a sessions download. It returns true on success and false on cancel.
	 */
	public boolean login() throws IllegalStateException, SynchException, SessionException, DataStoreException
	{
        Map masterControllers = SessionManager.getMasterControllers();
		// With no master controllers registered, the user is warned, but the login dialog is still
		// shown.
		if(masterControllers == null || masterControllers.size() == 0) {
    		// No Master controllers registered
			App.toFront();
            JOptionPane.showMessageDialog(App.getMainWindow(),
                    ConfigManagementApplication.getLanguage().getString("ConfigurationManagementGui.noMCs"),
                    ConfigManagementApplication.getLanguage().getString("Global.LoginWarning"),
                    JOptionPane.WARNING_MESSAGE);
    	}

		SynchManagerFactory.setDefaultProfile("ConfigManager");

		LoginDialog loginDialog = new LoginDialog(this, true, App.getMainWindow());
		loginDialog.setVisible(true);
		if(loginDialog.isCanceled())
			return false;

        mcId = loginDialog.getMcId();
		String profileId = loginDialog.getProfileId();
		OCSession session;
		session = (OCSession)this.session;
		session.login(mcId, userId);

		// This profile's synch manager replaces any earlier one, and this window is registered so
		// it receives every synch event.
		synchManager = SynchManagerFactory.getInstance(profileId, this.session);
		synchManager.addSynchListener(this);
		synchManager.start();
        // make sure the sessions are always synchronized when logging in
        Runnable synchScheduler = new Runnable() {
            public void run() {
	            try {
					synchManager.scheduleFewsSessionsDownload();
				} catch (SynchException e) {
					// wrap it into a RuntimeException
					throw new RuntimeException(e);
				}
			}};
        // The sessions download runs under scheduleSynchronization, so a failure is logged and
        // followed by a data store refresh rather than thrown from login.
        scheduleSynchronization(new Runnable[] {synchScheduler});
        
        // see whether we can download the modules
        for( SynchActivity synchActivity : synchManager.getSynchActivities() )
        {
            // Set before login returns, so setSynchEnabled(login()) already sees it when enabling
            // the popup download item.
            if( synchActivity.getActivityId().equals( "Activity.In.ModuleDataSets" ) ) {
                canSyncDataSets = true;
                break;
            }
        }
        
        loginDialog.dispose();
        return true;
    }

	/**
	 * Stops the synch manager and then closes the factory; logout and exit both go through here.
	 */
	private void stopSynchronization() throws SynchException {
		synchManager.stop();
		SynchManagerFactory.close();
	}


	/**
	 * The default region config is read from the data store on the first call and cached after
	 * that.
	 */
	public RegionConfig getActiveRegionConfig() {
        if(activeRegionConfig != null)
            return activeRegionConfig;
        activeRegionConfig = dataStore.getConfig().getDefaultRegionConfig();
		return activeRegionConfig;
	}

    /**
     * Turns upload off for good: the disableUpload flag blocks later attempts to enable it.
     */
    public void disableUpload() {
        disableUpload = true;
        setUpload(false);
    }

    /**
     * Enabling is ignored once disableUpload is set; disabling always applies.
     */
    private void setUpload(boolean upload) {
        if(upload && disableUpload) return;
        uploadMenuItem.setEnabled(upload);
        uploadButton.setEnabled(upload);
    }

    /**
     * Returns the config file collection for a database table name. The map of 20 table names is
     * filled from the data store's config on the first call and reused after that.
     */
    public ConfigFiles<? extends Identifiable> getConfigFiles(final String theTableName)
    {
		if(tableNameConfigFilesMap == null) {
			Config config = dataStore.getConfig();
			tableNameConfigFilesMap = new HashMap<String, ConfigFiles<? extends Identifiable>>(17);
			tableNameConfigFilesMap.put("SystemConfigurations", config.getSystemConfigFiles());
			tableNameConfigFilesMap.put("RegionConfigurations", config.getRegionConfigFiles());
			tableNameConfigFilesMap.put("MapLayers", config.getMapLayerFiles());
			tableNameConfigFilesMap.put("WorkflowFiles", config.getWorkflowFiles());
			tableNameConfigFilesMap.put("ModuleInstanceConfigs", config.getModuleConfigFiles());
			tableNameConfigFilesMap.put("ModuleParameters", config.getModuleParFiles());
			tableNameConfigFilesMap.put("ModuleInstanceDatasets", config.getModuleDataSetFiles());
			tableNameConfigFilesMap.put("DisplayConfigurations", config.getDisplayConfigFiles());
			tableNameConfigFilesMap.put("IdMaps", config.getIdMapFiles());
			tableNameConfigFilesMap.put("UnitConversions", config.getUnitConversionsFiles());
			tableNameConfigFilesMap.put("FlagConversions", config.getFlagConversionsFiles());
			tableNameConfigFilesMap.put("CorrelationTravelTimes", config.getTravelTimesFiles());
			tableNameConfigFilesMap.put("ReportTemplates", config.getReportTemplateFiles());
            tableNameConfigFilesMap.put("ReportImages", config.getReportImageFiles());
            tableNameConfigFilesMap.put("Icons", config.getIconFiles());
			tableNameConfigFilesMap.put("RootConfigFiles", config.getRootConfigFiles());
			tableNameConfigFilesMap.put("CorrelationEventSets", config.getCorrelationEventSetsFiles());
			tableNameConfigFilesMap.put("PiServiceConfigurations", config.getPiServiceConfigFiles());
			tableNameConfigFilesMap.put("PiClientConfigurations", config.getPiClientConfigFiles());
			tableNameConfigFilesMap.put("CoefficientSets", config.getCoefficientSetsFiles());
		}
		ConfigFiles<? extends Identifiable> res = tableNameConfigFilesMap.get(theTableName);
		// An unknown table name throws IllegalArgumentException instead of returning null.
		if (res == null)
			throw new IllegalArgumentException("Unkown config file storage type: " + theTableName);
		return res;
    }

    /**
     * Shows or hides the whole Edit menu, and with it the config editor entry.
     */
    public void showEditMenu( boolean showEditMenu )
    {
        if( editMenu != null )
            editMenu.setVisible( showEditMenu );
    }

/** About menu item: */
    private void aboutMenuItem_actionPerformed(ActionEvent e)
    {
        // Flushes the data store, clears the soft shape cache and asks for garbage collection
        // first, so the memory figures shown reflect what is still in use. A flush failure is
        // ignored.
        try { getDataStore().flush(); }	catch (DataStoreException e1) {}
        CachedShapesResourceFactory cachedShapesResourceFactory = FewsInstance.getCachedShapesResourceFactory();
        if( cachedShapesResourceFactory != null )
        cachedShapesResourceFactory.clearSoftMemoryCache();
        System.gc();
        DateFormat f = getDateFormat();
        String datastoreCreateTime = f.format(new java.util.Date(getDataStore().getCreateTime()));
        XManifest manifest = App.getManifest();
        String programBuildTime = f.format( manifest.getBuildTime() );
        StringBuffer versionInfo = new StringBuffer();
        String text = Application.getString("FewsMenuBar.ProductVersion") +" "+ manifest.getImplementationVersion() +
            ", build number " + manifest.getSourcesVersion();
        // When a patch is loaded, the build number of the unpatched jar in the bin directory is
        // read from its manifest and added to the version line.
        if( Patch.isLoaded() )
        {
            XManifest originalManifest = SystemUtils.getManifest( new File( App.getBinDir(), "Delft_FEWS.jar" ) );
            text += " (patched from " + originalManifest.getSourcesVersion() + ')';
        }
        versionInfo.append(text + "\n");
        String copyRight = Application.getString("FewsMenuBar.Copyright") + "\n";
        versionInfo.append(copyRight);
        String productInfo = Application.getString("FewsMenuBar.ProductInfo") + "\n";
        versionInfo.append(productInfo);
        StringBuffer systemInfo = new StringBuffer();
        systemInfo.append(Application.getString("FewsMenuBar.ProgramBuildType") + manifest.getBuildType() + "\n");
        systemInfo.append(Application.getString("FewsMenuBar.ProgramBuildTime") + programBuildTime + "\n");
        systemInfo.append(Application.getString("FewsMenuBar.DatastoreCreateTime") + datastoreCreateTime + "\n");
        String usedMemory = getUsedMemoryText() + "\n";
        systemInfo.append(usedMemory);
        systemInfo.append("Local datastore: " + FewsInstance.getLocalDataStoreDir() + '\n');
        systemInfo.append("Time series segments in database: " + getDataStore().getRuns().getTimeSeriesBlobs().getTimeSeriesArrayCount() + "\n");
        systemInfo.append("Time series rows in database: " + getDataStore().getRuns().getTimeSeriesBlobs().size() + "\n");
        systemInfo.append("Time series rows in memory: " + getDataStore().getRuns().getTimeSeriesBlobs().getReferencedBlobsCount() + "\n");
        // Sizes are shown as whole megabytes plus one: 0 bytes shows 1 MB, and 3,145,728 bytes (3
        // MB) shows 4 MB.
        systemInfo.append("Time series bytes in memory: " + (getDataStore().getRuns().getTimeSeriesBlobs().getCacheMemUsage() / (1024 * 1024) + 1) + " MB\n");
        long memorySize = dataStore.getConfig().getMapLayerResources().getMemorySize() +
                ShapeFileResourceFactory.getMemorySize();
        if( cachedShapesResourceFactory != null )
            memorySize += cachedShapesResourceFactory.getMemorySize();
        systemInfo.append("Shape files in memory: " + (memorySize / (1024 * 1024) + 1) + " MB\n");
        new nl.ixvodex.fews.gui.explorer.AboutDialog(App.getMainWindow(), Application.getLanguage().getString("Global.About") + " "
            + Application.getLanguage().getString("Global.ProductName"), versionInfo.toString(), systemInfo.toString());
    }

    /**
     * Used heap is total minus free memory, divided down to whole megabytes in long arithmetic
     * before the float conversion. For example, 157,286,400 bytes used gives 150 MB.
     */
    private String getUsedMemoryText() {
        Runtime runtime = Runtime.getRuntime();
        float usedMem = (runtime.totalMemory()-runtime.freeMemory())/1024L/1024L;
        return language.getString("ConfigurationManagementGui.memuse") + Math.round(usedMem) + " MB";
    }

    /**
     * One clipboard per window, handed out by getFewsExplorerClipBoard.
     */
    private final nl.ixvodex.fews.gui.explorer.FewsExplorerClipBoard fewsExplorerClipBoard = new nl.ixvodex.fews.gui.explorer.FewsExplorerClipBoard();

    public nl.ixvodex.fews.gui.explorer.FewsExplorerClipBoard getFewsExplorerClipBoard()
    {
        return fewsExplorerClipBoard;
    }

    /**
     * Segment selection is not supported by this window; both accessors throw
     * UnsupportedOperationException.
     */
    public SegmentSelection getSegmentSelection()
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public void setSegmentSelection( SegmentSelection segmentSelection )
    {
        throw new UnsupportedOperationException("Not implemented");
    }

    public RecordRemover getRecordRemover()
    {
        return recordRemover;
    }

    public ConfigDataAccess getDataAccess()
    {
        return dataAccess;
    }

	public void setWaterCoachMode(final boolean waterCoachMode) {
		// not implemented
	}

	/**
	 * Always returns 0, whatever autoDetect is.
	 */
	public int getVJDBCPort(final boolean autoDetect) {
		return 0;
	}
}
