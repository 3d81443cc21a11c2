/*
 * Builds a permission-gated popup debug menu for the explorer window and implements each of its
 * items as a private listener on this class. The constructor resolves the permission of the
 * "debug" explorer task, and init fills the menu only when the user holds it. Some items are added
 * only for an embedded local store, an external historical time series table, a particular client
 * type or a run outside a jar. Long jobs run on threads kept in currentTaskThread, replicateThread
 * and searchForDuplicateGlobalRowIdsThread; the first two are checked so a second job cannot start
 * while one is alive, and dispose stops all three. Checkbox items set the display flags that
 * getIdNameDescription combines, and the chooser helpers at the end supply every export, import
 * and replica path.
 */
package nl.ixvodex.fews.gui.explorer;

import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.Proj;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicFileChooserUI;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import nl.ixvodex.fews.castor.DisplayComplexType;
import nl.ixvodex.fews.castor.DisplayComplexTypeChoice6;
import nl.ixvodex.fews.castor.DisplayComplexTypeChoice6Sequence;
import nl.ixvodex.fews.castor.SubPlotComplexType;
import nl.ixvodex.fews.castor.SubPlotComplexTypeSequence;
import nl.ixvodex.fews.castor.SubPlotComplexTypeSequenceItem;
import nl.ixvodex.fews.castor.SynchProfileComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;
import nl.ixvodex.fews.castor.types.TimeSeriesStatusEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.mc.User;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsTable;
import nl.ixvodex.fews.common.rollingbarrel.ProcessedDeletedRowsTable;
import nl.ixvodex.fews.common.sql.DatabaseReplicator;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.SynchProfile;
import nl.ixvodex.fews.common.sql.SynchProfileCastorUtils;
import nl.ixvodex.fews.common.tables.ConstraintValidator;
import nl.ixvodex.fews.common.tables.UserSettingsTable;
import nl.ixvodex.fews.common.tables.UsersTable;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.gui.login.ProfileDialog;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.attribute.AttributePanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.sharedmodifiers.SharedModifiersConversionTool;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay.TabularConfigFilesDisplay;
import nl.ixvodex.fews.gui.plugin.timeseries.DateTimeSelectDialog;
import nl.ixvodex.fews.gui.plugin.timeseriestableviewer.TimeSeriesTableViewer;
import nl.ixvodex.fews.gui.plugin.workflownavigator.WorkflowNavigator;
import nl.ixvodex.fews.jdbc.FewsDatabaseDriver;
import nl.ixvodex.fews.pi.PiRatingCurveSerializer;
import nl.ixvodex.fews.pi.PiTableSerializer;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.config.region.AttributeUtils;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Grids;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.geodatum.CorruptOsgb1936SllPoint;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.fews.system.data.config.region.geodatum.WktGeoToolsGeoDatums;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesStatistics;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.ExternalTablesToAndFromBlobsUtils;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContent;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.pi.FewsPiService;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.modifiers.ModifiersWriter;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.modifiers.ImportModifiers;
import nl.ixvodex.fews.system.timeseriesstatussnapshot.TimeSeriesStatusSnapshotUtils;
import nl.ixvodex.fews.system.workflow.WorkflowFactory;
import nl.ixvodex.fews.system.workflowtestrun.WorkflowTestRun;
import nl.ixvodex.fews.system.workflowtestrun.WorkflowTestRunException;
import nl.ixvodex.fews.util.CorruptTimeSeriesBlobAnalyser;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.lib.avimoviemaker.AviRecorder;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.CoverageTiler;
import nl.ixvodex.netcdf.NetcdfGridDatasetTimeSeriesParser;
import nl.ixvodex.netcdf.NetcdfGridXmlTool;
import nl.ixvodex.netcdf.NetcdfToCsvUtils;
import nl.ixvodex.netcdf.UnstructuredGridGeometryUtils;
import nl.ixvodex.sql.DatabaseTableSpaceAnalyser;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.ExtendedStatement;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.sql.hsqldb.HyperExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BinDirClassLoader;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileStorageType;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileWriter;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.io.IniFile;
import nl.ixvodex.util.io.ShapeFileReader;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.io.ShapeFileWriter;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.JMenuPlus;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.exolab.castor.xml.Unmarshaller;
import org.jvnet.fastinfoset.FastInfosetSource;

/**
 * Lives as long as its owner window; dispose empties and detaches the menu, removes the key hook
 * and stops the background threads.
 */
public class ExplorerDebugMenu implements Disposable {
    private static final Logger log = LogManager.getLogger();
    /**
     * The single popup that every item is added to; init gives it the parent's content pane as
     * invoker and dispose clears that invoker again.
     */
    private final JPopupMenuPlus popupMenu = new JPopupMenuPlus();
    private final JFrame parent;
    private final FewsExplorerEnvironment environment;
    private final FewsExplorerGuiEnvironment guiEnvironment;
    /**
     * Permission copied from the first task descriptor whose text is "debug"; null when there is
     * none, which userHasPermission treats as open to every user.
     */
    private final String requiredPermission;
    /**
     * Display flags toggled by the checkbox items; the starting values equal the initial check
     * states passed in init (names on, the rest off), so menu and fields agree from the start.
     */
    private boolean namesVisible = true;
    private boolean idsVisible = false;
    private boolean descriptionsVisible = false;
    private boolean verboseLocationToolTipsVisible = false;

    /**
     * Starting folder for the ascii grid and FI/BIN converters; each accepted chooser stores its
     * directory here so the next one reopens there.
     */
    private File currentConvertDir = FewsInstance.getRegionDir();
    private final FewsExplorerPluginFrame workflowNavigator = null;
    /**
     * Background job slot shared by several actions; it starts as ThreadUtils.DEAD_THREAD rather
     * than null so isAlive can be called at any time.
     */
    private Thread currentTaskThread = ThreadUtils.DEAD_THREAD;
    /**
     * Scan thread for duplicate global row ids; a new scan stops the previous one before replacing
     * it, so at most one scan runs from this menu.
     */
    private Thread searchForDuplicateGlobalRowIdsThread = ThreadUtils.DEAD_THREAD;
    /**
     * Only assigned when the PAUSE key hook is installed, so a null value tells dispose there is
     * nothing to remove.
     */
    private KeyEventDispatcher keyEventDispatcher;
    /**
     * Kept so toggleDebugLogging can reset the check mark after changing the root log level.
     */
    private JMenuItem debugLoggingMenuItem;
    /**
     * Thread of the replication job; replicate refuses to start another while it is alive and
     * cancelReplicate interrupts it.
     */
    private Thread replicateThread = ThreadUtils.DEAD_THREAD;
    /**
     * Null until the first start; a non-null recorder means start/resume reuses it, and stop
     * closes it and sets this back to null.
     */
    private AviRecorder aviRecorder = null;

    /**
     * Public read access to the display flags for other explorer classes.
     */
    public boolean isNamesVisible() {
        return namesVisible;
    }

    public boolean isIdsVisible() {
        return idsVisible;
    }

    /**
     * Unlike the other three flags, changing this one triggers no updateUI in its listener.
     */
    public boolean isVerboseLocationToolTipsVisible() {
        return verboseLocationToolTipsVisible;
    }

    /**
     * Expects to be called on the event dispatch thread, because init asserts it; the permission
     * must be resolved before init, which bails out without it.
     */
    public ExplorerDebugMenu(ExplorerTaskDescriptors taskDescriptors,
                             JFrame parent,
                             final FewsExplorerEnvironment environment,
                             final FewsExplorerGuiEnvironment guiEnvironment) {
        this.parent = parent;
        this.environment = environment;
        this.guiEnvironment = guiEnvironment;
        this.requiredPermission = getRequiredPermission(taskDescriptors);
        init();
    }

    /**
     * Linear scan over the configured explorer tasks; the first match wins, comparing the task
     * text to "debug" without regard to case.
     */
    private static String getRequiredPermission(ExplorerTaskDescriptors taskDescriptors) {
        for (ExplorerTaskDescriptor taskDescriptor : taskDescriptors.getExplorerTaskDescriptors()) {
            if ("debug".equalsIgnoreCase(taskDescriptor.getText())) {
                return taskDescriptor.getPermission();
            }
        }
        return null;
    }

    /**
     * Populates the menu in display order: loose top-level items, then the database, screen
     * recording, convert, clipboard, export and user settings submenus, an optional time series
     * status submenu, and a few trailing items.
     */
    private void init() {
        assert EventQueue.isDispatchThread();
        // Users without the permission get an empty menu with no invoker; nothing else in init
        // runs.
        if (!userHasPermission()) {
            return;
        }
        // Anchors the popup to the content pane; registerAsDebugMenu pairs with
        // unregisterAsDebugMenu in dispose.
        popupMenu.setInvoker(parent.getContentPane());
        popupMenu.registerAsDebugMenu();
        // Items taking a method reference of guiEnvironment hand the event straight to the GUI
        // environment; the rest are handled in this class.
        popupMenu.add("open most recent current forecast and adjust system time", guiEnvironment::openMostRecentCurrentForecastMenuItemListener);
        popupMenu.add("open most recent forecast and adjust system time", guiEnvironment::openMostRecentForecastMenuItemListener);
        popupMenu.add("run last created task", this::runLastCreatedTaskActionListener);
        popupMenu.add("open last forecast for selection", guiEnvironment::openLastForecastForSelectionMenuItemListener);
        popupMenu.add("set system time to last available for selection", guiEnvironment::setSystemTimeToLastAvailableForSelectionMenuItemListener);
        // The boolean argument creates a checkbox item with that initial state; its listener later
        // casts the event source to JCheckBoxMenuItem to read the new state.
        popupMenu.add("save temporary time series", false, this::saveTemporaryTimeSeriesActionListeners);
        popupMenu.add("ids visible", false, this::idsVisibleActionListener);
        popupMenu.add("names visible", true, this::namesVisibleActionListener);
        popupMenu.add("descriptions visible", false, this::descriptionsVisibleActionListener);
        popupMenu.add("verbose location tool tips", false, this::verboseLocationToolTipsVisibleActionListener);
        popupMenu.add("clear time series memory caches", this::clearTimeSeriesMemoryCachesActionListener);
        popupMenu.add("run workflow test", this::runWorkflowTestRunActionListener);
        popupMenu.add("restart", this::restartActionListener);
        // Closes every plugin bin dir class loader through BinDirClassLoader.closeAll.
        popupMenu.add("release plugin bin dirs", e -> BinDirClassLoader.closeAll());
        popupMenu.add("set water coach wall clock time", this::setWaterCoachWallClockTimeActionListener);
        popupMenu.add("select by attributes", this::selectByAttributesActionListener);
        // The delete item is always created but is only visible when the local data source is
        // embedded.
        JMenuItem deleteLocalDataStoreItem = popupMenu.add("delete local data store", guiEnvironment::deleteLocalDataStoreMenuItemListener);
        ExtendedDataSource dataSource = environment.getDataSource();
        deleteLocalDataStoreItem.setVisible(dataSource.getLocal().isEmbedded());
        popupMenu.add("acknowledge all", this::acknowledgeAllActionListener);
        popupMenu.add("open database viewer", ExplorerDebugMenu::openTimeSeriesTableViewerActionListenerActionListener);
        popupMenu.add("open workflow navigator", ExplorerDebugMenu::openWorkflowNavigatorActionListener);
        popupMenu.add("open tabular config files display", ExplorerDebugMenu::openTabularConfigFilesDisplayActionListener);
        popupMenu.add("start embedded vjdbc server", this::startVJdbcServerActionListener);
        // The middle string is the accelerator, so shift F5 reaches this action without opening
        // the menu.
        popupMenu.add("terminate local runs", "shift F5", this::terminateLocalTaskRunsActionListener);
        popupMenu.add("rollback modifier changes", e -> environment.askToKeepUncommittedModifierChanges(false));

        // Database submenu; several labels and entries below depend on whether the main or the
        // local source is embedded.
        JMenuPlus databaseMenu = popupMenu.addMenu("database");
        databaseMenu.add("log database table spaces", this::logDatabaseTableSpacesActionListener);
        // Same replicate action either way; only the label tells an embedded store from a central
        // one.
        databaseMenu.add(dataSource.isEmbedded() ? "replicate database" : "replicate central database", this::replicate);
        databaseMenu.add("cancel replicate action", this::cancelReplicate);
        databaseMenu.add("show time series disk space statistics",this::showTimeSeriesStatistics );
        databaseMenu.add("show connections", this::logConnections);
        databaseMenu.add("show open files and sockets", ExplorerDebugMenu::logOpenFilesAndSockets);
        databaseMenu.add("log database info", this::logDatabaseInfo);
        databaseMenu.add("log time series blob id sequences", this::logTimeSeriesBlobIdSequences);
        databaseMenu.add("set minimal execution time before logging sql statements", this::setLogQueryMinimalExecutionMillisActionListener);
        databaseMenu.add("test all time series blobs for corruptions", this::testAllBlobsForCorruptionsActionListener);
        databaseMenu.add(dataSource.getLocal().isEmbedded() ?
                "validate, compact and repair datastore index files" :
                "validate index files", e -> this.environment.validateAndCompactIndices());
        // Both labels lead to an exit with REBUILD_INDICES_AND_CACHES; the wording only reflects
        // whether the local store is embedded.
        databaseMenu.add(dataSource.getLocal().isEmbedded() ?
                "rebuild datastore indices and cache files" :
                "redownload indices and delete cache files", e -> this.environment.exit(RestartChoice.REBUILD_INDICES_AND_CACHES));
        databaseMenu.add("search for duplicate global row ids", e -> searchForDuplicateGlobalRowIds());
        databaseMenu.add("show sessions", this::logSessions);
        // Repair, rolling barrel and manual log cleanup are offered for an embedded local store;
        // otherwise the central database constraint check takes their place.
        if (dataSource.getLocal().isEmbedded()) {
            databaseMenu.add("repair and defrag local datastore", this::repairAndDefragLocalDataStoreActionListener);
            databaseMenu.add("rolling barrel local data store", e -> this.environment.runRollingBarrelSoon());
            databaseMenu.add("delete all local manual log entries", this::deleteAllManualLocalMessages);
        } else {
            databaseMenu.add("validate constraints central database", this::validateConstraintsCentralDatabase);
        }

        // Added only when the data store uses an external historical time series table, which
        // these four actions read or write.
        if (this.environment.getDataStore().isUsingExternalHistoricalTimeSeriesTable()) {
            databaseMenu.add("mirror (unblob) from fews to external database", this::unBlobExternalTimeSeriesActionListener);
            databaseMenu.add("mirror (blob) from external database to fews", this::blobExternalTimeSeriesActionListener);
            databaseMenu.add("update config in external database", this::updateConfigInExternalDatabase);
            databaseMenu.add("cascades delete config no longer in fews", this::cascadeDeleteConfigInExternalDatabase);
        }
        // Only OC clients get the scheduled task update; the logging item below is added for every
        // client type.
        if (environment.getClientType() == ClientType.OC) {
            databaseMenu.add("update encoded partition sequences for scheduled tasks", this::updateEncodedPartitionSequencesScheduledTasks);
        }
        databaseMenu.add("log encoded partition sequences for visible workflows", this::logEncodedPartitionSequencesVisibleWorkflows);
        databaseMenu.add("delete all location attribute modifiers", this::deleteLocationAttributeModifiers);
        databaseMenu.add("delete all modifiers", this::deleteAllModifiers);
        databaseMenu.add("commit all temporary modifiers", this::commitTemporaryModifiers);
        databaseMenu.add("import modifiers from another oc or sa", this::importModifiers);
        // Validation is added only when a synchronizer exists; the lambda fetches it again at
        // click time.
        if (environment.getSynchronizer() != null) {
            databaseMenu.add("validate synchronization", e -> environment.getSynchronizer().startValidation());
        }

        JMenuPlus recordingMenu = popupMenu.addMenu("screen recording");
        recordingMenu.add("start/resume recording", this::startResumeRecordingActionListener);
        recordingMenu.add("pause recording", this::pauseRecordingActionListener);
        recordingMenu.add("stop recording", this::stopRecordingActionListener);

        JMenuPlus convertMenu = popupMenu.addMenu("convert");
        // ctrl shift c is the accelerator for the FI and BIN conversion.
        convertMenu.add("*.FI and *.BIN to xml", "ctrl shift c", this::convertFiAndBinToXml);
        convertMenu.add("netcdf file curvilinear grid cell center coordinates to csv file", this::convertNetcdfCurvilinearGridCellCentersToCsvFile);
        convertMenu.add("netcdf file unstructured grid node coordinates to csv file", this::convertNetcdfUnstructuredGridNodesToCsvFile);
        convertMenu.add("netcdf file unstructured grid flow link coordinates to csv file", this::convertNetcdfUnstructuredGridFlowLinksToCsvFile);
        convertMenu.add("netcdf file unstructured grid cell contours to shape file", this::convertNetcdfUnstructuredGridCellContoursToShapeFile);
        convertMenu.add("netcdf file quadtree grid flow link coordinates to csv file", this::convertNetcdfQuadTreeGridFlowLinksToCsvFile);
        convertMenu.add("netcdf file quadtree grid cell contours to shape file", this::convertNetcdfQuadTreeGridCellContoursToShapeFile);
        convertMenu.add("netcdf file 3Di stations to csv file", this::convert3DiStationsToCsvFile);
        convertMenu.add("pack dbf files (remove white space)", this::packDbfFiles);
        convertMenu.add("convert ascii grid file(s) (*.asc) to coverage tile archive (*.cta)", this::convertAsciiGridFilesToCoverageTileArchive);
        convertMenu.add("convert sll to shp", this::convertSllToShp);
        convertMenu.add("convert dbf/dbz to csv", this::convertDbfDbzToCsv);
        // Certificate and shared modifier conversion are only offered to SA clients.
        if(environment.getClientType()== ClientType.SA){
            convertMenu.add("convert certificate file to clientConfig.keystore", this::convertCertificateToKeystoreFile);
            convertMenu.add("convert shared modifiers", this::convertSharedModifiers);
        }

        JMenuPlus clipboardMenu = popupMenu.addMenu("clipboard");
        // Puts the scale on the clipboard as a ratio, e.g. a scale of 25000.0 becomes "1:25000.0".
        clipboardMenu.add("copy current map scale", e -> ClipboardUtils.setText("1:" + guiEnvironment.getExplorerMapBean().getScale()));
        clipboardMenu.add("copy current map extent", this::copyCurrentMapExtentToClipboardActionListener);
        clipboardMenu.add("copy selected time series sets", this::copySelectedTimeSeriesSetsToClipboard);
        clipboardMenu.add("copy selected time series sets as display group", this::copySelectedTimeSeriesSetsAsDisplayGroupToClipboard);
        clipboardMenu.add("paste selected time series sets as filter", this::pasteSelectedTimeSeriesSetsFromClipboardAsFilter);
        clipboardMenu.add("copy grib geometry from file", this::copyGribGeometryToClipboard);
        clipboardMenu.add("encrypt password", this::encryptPasswordActionListener);
        clipboardMenu.add("thread dumps to clipboard", this::threadDumpsToClipBoardActionListener);

        JMenuPlus exportMenu = popupMenu.addMenu("export");
        exportMenu.add("default config", this::exportDefaultConfigActionListener);
        exportMenu.add("default config as zip file", this::exportDefaultConfigAsZipActionListener);
        exportMenu.add("default dbf/dbz as csv files", this::exportDbfAsCsvActionListener);
        exportMenu.add("location sets as csv files", this::exportLocationSetsAsCsvFilesConfigActionListener);
        exportMenu.add("parameters as csv file", this::exportParametersAsCsvFilesConfigActionListener);
        exportMenu.add("qualifiers as csv file", this::exportQualifiersAsCsvFilesConfigActionListener);
        exportMenu.add("export all modifiers", this::exportAllModifiersActionListener);
        exportMenu.add("export all location attribute modifiers", this::exportAllLocationAttributeModifiersActionListener);
        exportMenu.add("current warm states", this::exportCurrentWarmStatesActionListener);
        exportMenu.add("all warm states", this::exportAllWarmStatesActionListener);
        exportMenu.add("irregular grids to esri shape files", this::exportIrregularGridsToEsriShapeFilesConfigActionListener);
        exportMenu.add("rating curves", this::exportRatingCurvesActionListener);
        exportMenu.add("lookup tables", this::exportLookUpTablesActionListener);
        exportMenu.add("save current visible map as png file", this::createPngFileFromCurrentMapActionListener);
        exportMenu.add("save threshold events as csv file", this::saveThresholdsCsvActionListener);
        exportMenu.add("Riemann boundary calculation constants", this::exportRiemannBoundaryConstantsActionListener);
        exportMenu.add("save deleted rows as zip file", this::exportDeletedRowsAsZipActionListener);

        JMenuPlus userSettingsMenu = popupMenu.addMenu("user settings");
        userSettingsMenu.add("reset user settings", this::resetUserSettingsActionListener);
        userSettingsMenu.add("import user settings from file", this::importUserSettingsActionListener);
        userSettingsMenu.add("export user settings to file", this::exportUserSettingsActionListener);
        // The time series status submenu appears only for one configured status value; its
        // checkbox, when toggled, negates the environment's snapshot flag rather than reading its
        // own check state.
        TimeSeriesStatusEnumStringType timeSeriesStatus = environment.getActiveExplorerConfig().getTimeSeriesStatus();
        if (timeSeriesStatus == TimeSeriesStatusEnumStringType.VALUE_1) {
            JMenuPlus timeSeriesStatusMenu = popupMenu.addMenu("time series status");
            debugLoggingMenuItem = timeSeriesStatusMenu.add("use database snapshot", environment.isDatabaseTimeSeriesSnapshotUsed(),
                    event -> environment.setDatabaseTimeSeriesSnapshotUsed(!environment.isDatabaseTimeSeriesSnapshotUsed()));
            timeSeriesStatusMenu.add("load database snapshot", event -> environment.markTimeSeriesInfosDirty());
            timeSeriesStatusMenu.add("update database snapshot", this::updateDatabaseSnapshotActionListener);
        }

        popupMenu.add("open most recent running forecast and adjust system time", guiEnvironment::openMostRecentRunningForecastMenuItemListener);
        // The check mark starts from the root level at build time, so it is on only when the root
        // logger is at DEBUG.
        debugLoggingMenuItem = popupMenu.add("debug logging enabled", LogUtils.getRootLevel() == Level.DEBUG, this::toggleDebugLogging);
        popupMenu.add("open region home", e -> ExceptionUtils.logOnError(() -> SwingUtils.openFolder(FewsInstance.getRegionDir())));

        // Called before the border loop so that its item, when added, also loses its border.
        initShowComponentUnderMouseMenuItem();

        // Strips the border from the popup's direct children that are menu items; items inside the
        // submenus are not visited.
        Border border = BorderFactory.createEmptyBorder(0, 0, 0, 0);
        for (int i = 0; i < popupMenu.getComponentCount(); i++) {
            Component item = popupMenu.getComponent(i);
            if (item instanceof JMenuItem) {
                ((JMenuItem) item).setBorder(border);
            }
        }
    }

    /**
     * Any level other than DEBUG flips to DEBUG, and DEBUG flips to INFO, e.g. WARN becomes DEBUG
     * and a second toggle gives INFO; the check mark is then set from the level actually in
     * effect.
     */
    private void toggleDebugLogging(final ActionEvent e) {
        LogUtils.setRootLevel(LogUtils.getRootLevel() == Level.DEBUG ? Level.INFO : Level.DEBUG);
        debugLoggingMenuItem.setSelected(LogUtils.getRootLevel() == Level.DEBUG);
    }

    /**
     * SystemUtils.getJarFile returns non-null when FewsInstance comes from a jar, so the component
     * inspector and its PAUSE hook are only installed when running outside a jar.
     */
    private void initShowComponentUnderMouseMenuItem() {
        boolean releaseVersion = SystemUtils.getJarFile(FewsInstance.class) != null;
        if (releaseVersion) return;
        popupMenu.add("show component under mouse", "PAUSE", this::showComponentUnderMouse);
        // Consumes only PAUSE key presses; returning false for every other event leaves normal key
        // handling untouched.
        keyEventDispatcher = event -> {
            if (event.getID() != KeyEvent.KEY_PRESSED || event.getKeyCode() != KeyEvent.VK_PAUSE) return false;
            showComponentUnderMouse(null);
            return true;
        };
        // Global registration with the current focus manager; dispose removes it, otherwise the
        // manager would keep holding the dispatcher and with it this menu.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyEventDispatcher);
    }

    /**
     * Waits for environment initialization behind a progress bar and gives up if that wait fails,
     * then refuses to run beside another background job.
     */
    private void updateDatabaseSnapshotActionListener(final ActionEvent e) {
        if(!FewsUtils.waitForInitializationWithProgressBar(environment, parent, true, true))
            return;
        if (!ensureCurrentTaskFinished()) return;
        // The snapshot update runs off the event thread; only after it succeeds are the time
        // series infos marked dirty, and a failure is just logged.
        currentTaskThread = new Thread(() -> {
            try {
                TimeSeriesStatusSnapshotUtils.updateSnapShot(environment.getDataStore(),
                        environment.getRegionConfig(), environment.getSystemTime(), environment.getSession().getMcId());
                environment.markTimeSeriesInfosDirty();
            } catch (Exception ex) {
                log.error(ex.getMessage(), ex);
            }
        }, "_Update database time series snapshot");
        currentTaskThread.start();
    }

    /**
     * Re-dispatches the newest task descriptor's properties. It returns without notice while a
     * local task runs, when there is no task or no properties, or when the user lacks the run
     * permission of the task's workflow.
     */
    private void runLastCreatedTaskActionListener(final ActionEvent event) {
        if (environment.isLocalTaskRunning()) return;
        TaskDescriptor taskDescriptor = environment.getDataStore().getRuns().getTaskDescriptors().getLatest();
        if (taskDescriptor == null) return;
        TaskProperties taskProperties = taskDescriptor.getTaskProperties();
        if (taskProperties == null) return;
        if (!userHasRunWorkflowPermission(taskProperties.getWorkflowId())) return;
        // Temporary tasks go to the local dispatcher and all others to the regular one; a copy of
        // the properties is dispatched with the current region config, and dispatch errors are
        // only logged.
        try {
            (taskDescriptor.isTemporary() ? environment.getLocalTaskDispatcher() : environment.getTaskDispatcher())
                    .dispatch(taskProperties.copy(), null, environment.getRegionConfig());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * A missing debug task permission means no restriction; otherwise the global Permissions
     * instance decides.
     */
    private boolean userHasPermission() {
        if (requiredPermission == null) {
            return true;
        }
        return Permissions.getInstance().hasPermission(requiredPermission);
    }

    /**
     * Two successive choosers ask for the modifier xml and then the mapping xml, both starting in
     * the region dir with only .xml shown; cancelling either ends the action. The conversion
     * result decides between a success and an error dialog.
     */
    private void convertSharedModifiers(final ActionEvent event) {
        JFileChooser jFileChooser = new JFileChooser();
        jFileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
        jFileChooser.setDialogTitle("Choose a modifier file");
        jFileChooser.setAcceptAllFileFilterUsed(false);
        SimpleFileFilter xmlFileFilter = new SimpleFileFilter(new String[] {"xml"}, ".xml (xml files)");
        jFileChooser.setFileFilter(xmlFileFilter);
        int choice = jFileChooser.showOpenDialog(parent);
        if (choice == JFileChooser.APPROVE_OPTION) {
            File file = jFileChooser.getSelectedFile();
            JFileChooser jFileChooser2 = new JFileChooser();
            jFileChooser2.setCurrentDirectory(FewsInstance.getRegionDir());
            jFileChooser2.setDialogTitle("Choose a migration mapping file");
            jFileChooser2.setAcceptAllFileFilterUsed(false);
            jFileChooser2.setFileFilter(xmlFileFilter);
            choice = jFileChooser2.showOpenDialog(parent);
            if (choice == JFileChooser.APPROVE_OPTION) {
                File mappingFile = jFileChooser2.getSelectedFile();
                try {
                    boolean success = SharedModifiersConversionTool.convert(file, mappingFile, environment.getRegionConfig());
                    if (success) {
                        File output = new File(file.getParentFile(), FileUtils.getNameWithoutExt(file.getName() + "_migrated.xml"));
                        JOptionPane.showMessageDialog(WindowUtils.getParentFrame(popupMenu), "The conversion has run without any errors, the migrated modifiers are written to " + output.getAbsolutePath());
                    }
                    else {
                        JOptionPane.showMessageDialog(WindowUtils.getParentFrame(popupMenu), "The conversion failed, please check the log panel  for error messages", "error", JOptionPane.ERROR_MESSAGE);
                    }
                }
                catch(Exception e) {
                    // Any checked failure of the conversion is rethrown unchecked on the event
                    // thread rather than shown in a dialog.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Only an approved, non-null choice starts the run, and it runs on its own untracked thread so
     * the event thread stays free.
     */
    private void runWorkflowTestRunActionListener(final ActionEvent event) {
        JFileChooser jFileChooser = new JFileChooser();
        jFileChooser.setCurrentDirectory(FewsInstance.getRegionDir());
        jFileChooser.setDialogTitle("Choose a workflow test run");
        jFileChooser.setAcceptAllFileFilterUsed(false);
        SimpleFileFilter xmlFileFilter = new SimpleFileFilter(new String[]{"xml"}, ".xml (xml files)");
        jFileChooser.setFileFilter(xmlFileFilter);
        int choice = jFileChooser.showOpenDialog(parent);
        if (choice == JFileChooser.APPROVE_OPTION) {
            File file = jFileChooser.getSelectedFile();
            if (file != null) {
                new Thread(() -> runWorkflowTestRun(file), "_Workflow test run").start();
            }
        }
    }

    /**
     * WorkflowTestRunException is logged with the test file name; any other runtime exception ends
     * the thread uncaught.
     */
    private void runWorkflowTestRun(File workflowTestRun) {
        try {
            WorkflowTestRun wfTestRun = new WorkflowTestRun(environment);
            wfTestRun.run(workflowTestRun);
        } catch (final WorkflowTestRunException e) {
            String exceptionMessage = ExceptionUtils.getMessage(e);
            log.error("Error while running workflow test for: " + workflowTestRun.getName() + ". Message: " + exceptionMessage, e);
        }
    }

    /**
     * Existing temporary and temporary external forecasting blobs are deleted on every toggle, on
     * or off, before saving is set to the new check state; a failed delete is logged and the flag
     * is still set.
     */
    private void saveTemporaryTimeSeriesActionListeners(ActionEvent event) {
        JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) event.getSource();
        TimeSeriesBlobs timeSeriesBlobs = environment.getDataStore().getRuns().getTimeSeriesBlobs();
        try {
            timeSeriesBlobs.deleteTimeSeriesType(TimeSeriesType.TEMPORARY);
            timeSeriesBlobs.deleteTimeSeriesType(TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING);
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
        timeSeriesBlobs.setSavingTemporaryBlobs(menuItem.isSelected());
        guiEnvironment.updateUI();
    }

    /**
     * Stores the check state and redraws the UI so labels built by getIdNameDescription change at
     * once; the names and descriptions listeners work the same way.
     */
    private void idsVisibleActionListener(ActionEvent list) {
        idsVisible = ((JCheckBoxMenuItem) list.getSource()).isSelected();
        guiEnvironment.updateUI();
    }

    private void namesVisibleActionListener(ActionEvent list) {
        namesVisible = ((JCheckBoxMenuItem) list.getSource()).isSelected();
        guiEnvironment.updateUI();
    }

    private void descriptionsVisibleActionListener(ActionEvent list) {
        descriptionsVisible = ((JCheckBoxMenuItem) list.getSource()).isSelected();
        guiEnvironment.updateUI();
    }

    private void verboseLocationToolTipsVisibleActionListener(ActionEvent list) {
        verboseLocationToolTipsVisible = ((JCheckBoxMenuItem) list.getSource()).isSelected();
    }

    /**
     * Static launchers that open a plugin through FewsInstance's launcher; they use no state of
     * this menu.
     */
    private static void openTimeSeriesTableViewerActionListenerActionListener(final ActionEvent e) {
        TimeSeriesTableViewer timeSeriesTableViewer = new TimeSeriesTableViewer();
        FewsInstance.getLauncher().launchFewsExplorerPlugin(timeSeriesTableViewer, null, timeSeriesTableViewer.getTitle(), timeSeriesTableViewer.getIcon(), false);
    }

    private static void openWorkflowNavigatorActionListener(final ActionEvent e) {
        WorkflowNavigator workflowNavigator = new WorkflowNavigator();
        // Marks the navigator as opened from the debug menu before it is launched.
        workflowNavigator.setRunFromDebugMenu(true);
        FewsInstance.getLauncher().launchFewsExplorerPlugin(workflowNavigator, null, "Workflow Navigator", workflowNavigator.getImageIcon(), false);
    }

    private static void openTabularConfigFilesDisplayActionListener(final ActionEvent e) {
        final TabularConfigFilesDisplay tabularConfigFilesDisplay = new TabularConfigFilesDisplay();
        FewsInstance.getLauncher().launchFewsExplorerPlugin(tabularConfigFilesDisplay, null, tabularConfigFilesDisplay.getTitle(), null, false);
    }

    /**
     * Runs the table space analysis of the local source on its own untracked thread, so it can
     * overlap other jobs.
     */
    private void logDatabaseTableSpacesActionListener(final ActionEvent event) {
        new Thread(() -> DatabaseTableSpaceAnalyser.run(environment.getDataSource().getLocal()), "_logDatabaseTableSpaces").start();
    }

    /**
     * Copies the whole database, under the given sync profile, into a file of the given format.
     * The blob store's rolling barrel flag is raised for the duration and lowered in finally. The
     * data store is flushed, a fresh replica is built in a temporary directory, its schema is
     * updated, data is replicated, the replica is closed and only then moved to the target.
     * Replication errors are logged; flush and temp dir failures are rethrown unchecked.
     */
    private static void replicateDatabase(final FewsExplorerEnvironment environment, final SynchProfile syncProfile,
                                          final File file, final Format format) {
        DataStore dataStore = environment.getDataStore();
        TimeSeriesBlobs timeSeriesBlobs = dataStore.getRuns().getTimeSeriesBlobs();
        timeSeriesBlobs.setRollingBarrelRunning(true);
        File tempDir = null;
        try {
            dataStore.flush();
            // On Linux, or when the target's parent is on fixed storage, the temp dir is created
            // next to the target; otherwise it goes to the default temporary location.
            tempDir = SystemUtils.IS_LINUX || FileUtils.getStorageType(file.getParentFile()) == FileStorageType.FIXED
                    ? FileUtils.createTempDirectory(file.getParentFile(), "replicator")
                    : FileUtils.createTempDirectory("replicator");
            try {
                File tempFile = new File(tempDir, "replicate." + format.getFileExtension());
                // The replica is closed at the end of this block, before the move below, so no
                // connection still holds its files while they are moved.
                try (ExtendedDataSource replica = createDataSource(tempFile, format)) {
                    FewsInstance.updateDatabaseSchema(replica, false);
                    DatabaseReplicator.replicate(environment.getDataSource(), replica, syncProfile);
                }
                // Overwrites whatever is at the target; the chooser in getFileOrDirectoryToSave
                // only warns about an existing file.
                FileUtils.move(tempFile, file, StandardCopyOption.REPLACE_EXISTING);
            }
            catch (Exception e) {
                // A replication failure skips the move, so the target is left as it was; the temp
                // dir is still deleted in finally.
                log.error("Could not replicate " + environment.getDataSource() + " to " + file + "\n" + e.getMessage(), e);
            }
        }
        catch (DataStoreException | IOException e) {
            throw new RuntimeException(e);
        }
        finally {
            // Runs after success or failure, so the rolling barrel flag is always lowered and the
            // temp dir removed when one was created.
            timeSeriesBlobs.setRollingBarrelRunning(false);
            if (tempDir != null) {
                try {
                    FileUtils.deleteIfExists(tempDir);
                } catch (IOException e) {
                    log.error(e.getMessage());
                }
            }
        }
    }

    /**
     * Each supported format gets a builder that creates the database when absent, applies the SQL
     * preprocessor and uses 10 connections; Firebird takes the file itself, Derby and HSQLDB take
     * it as a directory.
     */
    private static ExtendedDataSource createDataSource(File file, Format format) throws SQLException {
        switch (format) {
            case FIREBIRD:
                return new FirebirdExtendedDataSource.Builder()
                        .setFdb(file)
                        .setSqlPreprocessor(new FewsSqlPreprocessor())
                        .setCreateIfNotExist(true)
                        .setConnectionCount(10)
                        .create();
            case DERBY:
                return new DerbyExtendedDataSource.Builder()
                        .setDir(file)
                        .setSqlPreprocessor(new FewsSqlPreprocessor())
                        .setCreateIfNotExist(true)
                        .setConnectionCount(10)
                        .create();
            case HSQLDB:
                return new HyperExtendedDataSource.Builder()
                        .setSqlPreprocessor(new FewsSqlPreprocessor())
                        .setDir(file)
                        .setCreateIfNotExist(true)
                        .setConnectionCount(10)
                        .create();
            // MSACCESS has no case here, so it ends up in this exception.
            default:
                throw new IllegalArgumentException("Unknown format " + format);
        }
    }

    /**
     * Returns the first format whose extension or enum name equals the string, ignoring case, e.g.
     * "fdb" and "Firebird" both give FIREBIRD; anything else, null included, gives the default.
     */
    private static Format getFormatForString(final String s, Format defaultFormat) {
        for (Format format : Format.values()) {
            if (format.getFileExtension().equalsIgnoreCase(s)) {
                return format;
            }
            if (format.name().equalsIgnoreCase(s)) {
                return format;
            }
        }
        return defaultFormat;
    }

    /**
     * Replica formats paired with file extensions; toString returns the extension, which is the
     * value stored as the remembered replica format.
     */
    public enum Format {
        DERBY("derby"),
        FIREBIRD("fdb"),
        HSQLDB("hsqldb"),
        MSACCESS("mdb");

        private final String fileExtension;

        Format(String fileExtension) {
            this.fileExtension = fileExtension;
        }

        public String getFileExtension() {
            return fileExtension;
        }

        @Override
        public String toString() {
            return fileExtension;
        }
    }

    /**
     * Refuses to start while a replication thread is alive or when the TimeSeries table has no
     * globalRowId column, then shows a modal, indeterminate, non-cancelable monitor while a
     * background thread collects the sync levels.
     */
    private void replicate(final ActionEvent event) {
        if (replicateThread.isAlive()) {
            JOptionPane.showMessageDialog(parent,"Cannot replicate, another replication thread is already active");
            return;
        }
        // uncheck turns a metadata failure into an unchecked exception; a missing globalRowId
        // column means the database has not been upgraded.
        boolean externalDataStore = ExceptionUtils.uncheck(() -> !environment.getDataSource().getTableMetaData("TimeSeries").containsColumn("globalRowId"));
        if (externalDataStore) {
            JOptionPane.showMessageDialog(parent,"Database is not upgraded to 2017.02");
            return;
        }
        ProgressMonitorPlus monitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "FEWS");
        monitor.setModal(true);
        monitor.setIndeterminate(true);
        monitor.setNote("Collect synch levels...");
        monitor.setOkButtonVisible(false);
        monitor.setCancelable(false);
        monitor.setFocusable(false);
        monitor.show();
        // On this thread: build the sync profile, let the user edit it in ProfileDialog, choose a
        // file, map its extension to a Format, remember that format and replicate. Each cancel or
        // unmatched step returns without replicating.
        replicateThread = new Thread(() -> {
            SynchProfileComplexType syncProfileCastorObject;
            try {
                syncProfileCastorObject = SynchProfileCastorUtils.createReplicateSyncProfile(environment.getDataSource());
            }
            catch (SQLException e) {
                // The monitor is closed on both paths before any dialog appears, so it does not
                // cover the error message or the profile dialog.
                monitor.close();
                log.error(e.getMessage(), e);
                JOptionPane.showMessageDialog(parent, e.getMessage());
                return;
            }
            monitor.close();
            ProfileDialog dialog = new ProfileDialog(parent, syncProfileCastorObject);
            dialog.pack();
            WindowUtils.centerToScreen(dialog);
            // Widens the centred dialog by 50 pixels and clips it to the screen's work area, e.g.
            // 600×400 becomes 650×400 unless that would leave the work area.
            Rectangle bounds = dialog.getBounds();
            bounds.setSize(bounds.width + 50, bounds.height);
            dialog.setBounds(WindowUtils.getWorkArea(dialog).intersection(bounds));
            dialog.setVisible(true);
            if (dialog.isCanceled()) {
                return;
            }
            SynchProfile syncProfile = SynchProfileCastorUtils.createFromCastor(syncProfileCastorObject, true);
            File file = selectReplicaFile();
            if (file == null) {
                return;
            }
            String extension = FileUtils.getFileExt(file);
            // Matches the chosen file's extension against each Format's extension, ignoring case;
            // no match ends the action silently.
            Format format = ObjectArrayUtils.getFirst(Format.values(), x -> x.getFileExtension().equalsIgnoreCase(extension));
            if (format == null) {
                return;
            }
            // Stores the extension, since Format.toString returns it; selectReplicaFile reads it
            // back and resolves it with getFormatForString.
            UserSettings.setString("replicator", "replicatorDataStoreFormat", format.toString());
            log.info("Writing replica to " + file + ". Use F12->database->cancel replicate action to stop the replication");
            replicateDatabase(environment, syncProfile, file, format);
        }, "_replicateDatabase");
        replicateThread.start();
    }

    /**
     * Proposes a file name in the region dir for the remembered format, Derby by default, and
     * opens a save chooser with filters for Derby, Firebird and HSQLDB.
     */
    private File selectReplicaFile() {
        final String extension = UserSettings.getString("replicator", "replicatorDataStoreFormat", Format.DERBY.toString());
        Format format = getFormatForString(extension, Format.DERBY);
        File folder = FewsInstance.getRegionDir();
        File defaultFile = new File(folder, "local." + format.getFileExtension());
        // Counts up until a free name appears, e.g. with local.derby and local0.derby present the
        // proposal becomes local1.derby.
        for (int i = 0; defaultFile.exists(); i++) {
            defaultFile = new File(folder, "local" + i + "." + format.getFileExtension());
        }

        ArrayBuilder<SimpleFileFilter> builder = SimpleFileFilter.clasz.newArrayBuilder();
        builder.add(new SimpleFileFilter(new String[]{"derby"}, "derby (*.derby)", true));
        builder.add(new SimpleFileFilter(new String[]{"fdb"}, "firebird (*.fdb)", true));
        builder.add(new SimpleFileFilter(new String[]{"hsqldb"}, "hyper sql (*.hsqldb)", true));

        // The name goes in without its extension; getFileOrDirectoryToSave appends the extension
        // itself.
        return getFileOrDirectoryToSave(parent, "Save database replica as", FileUtils.getNameWithoutExt(defaultFile), format.getFileExtension(),
                builder.build());
    }

    /**
     * Only sends an interrupt to a live replication thread and logs that it did; an idle thread is
     * left alone.
     */
    private void cancelReplicate(final ActionEvent event) {
        if (!replicateThread.isAlive()) return;
        log.info("Interrupting replication");
        replicateThread.interrupt();
    }

    /**
     * The item is only added for an embedded local store, and the assert states that precondition.
     */
    private void repairAndDefragLocalDataStoreActionListener(final ActionEvent event) {
        assert environment.getDataSource().getLocal().isEmbedded();
        environment.repairAndDefragLocalDataStore();
    }

    /**
     * Acknowledgement runs as the tracked background job, so it is refused while another job is
     * alive.
     */
    private void acknowledgeAllActionListener(final ActionEvent event) {
        if (!ensureCurrentTaskFinished()) return;
        currentTaskThread = new Thread(environment::acknowledgeAll, "_acknowledgeAll");
        currentTaskThread.start();
    }

    /**
     * A recorder already in hand is resumed; otherwise a new one is created with the window as
     * parent and started only if the user picks a file.
     */
    private void startResumeRecordingActionListener(final ActionEvent event) {
        if (aviRecorder != null) {
            aviRecorder.start();
            return;
        }
        aviRecorder = new AviRecorder();
        aviRecorder.setParentWindow(parent);
        boolean fileChosen = aviRecorder.chooseFile();
        if (fileChosen) {
            aviRecorder.start();
        }
    }

    /**
     * Pausing stops capture but keeps the recorder, so start/resume continues with the same
     * recorder.
     */
    private void pauseRecordingActionListener(final ActionEvent event) {
        if (aviRecorder == null) return;
        aviRecorder.stop();
    }

    /**
     * Stop closes the recorder and forgets it, so the next start asks for a new file.
     */
    private void stopRecordingActionListener(final ActionEvent event) {
        if (aviRecorder == null) return;
        aviRecorder.stop();
        aviRecorder.close();
        aviRecorder = null;
    }

    /**
     * Copies the extent twice: first the geo datum and the left, right, top and bottom as XML
     * elements in that datum, then the raw west, east, south and north lat/long values, one per
     * line.
     */
    private void copyCurrentMapExtentToClipboardActionListener(final ActionEvent event) {
        List<Object> list = new ArrayList<>();
        OMRect extent = guiEnvironment.getExplorerMapBean().getExtent();
        GeoDatum geoDatum = guiEnvironment.getExplorerMapBean().getGeoDatum();
        // Top-left comes from the north-west corner and bottom-right from the south-east corner,
        // both converted with a height of 0.
        GeoPoint topLeft = geoDatum.createLatLongZ(extent.getNorthLat(), extent.getWestLon(), 0.0);
        GeoPoint bottomRight = geoDatum.createLatLongZ(extent.getSouthLat(), extent.getEastLon(), 0.0);
        list.add(geoDatum);
        list.add("<left>" + topLeft.getX() + "</left>");
        list.add("<right>" + bottomRight.getX() + "</right>");
        list.add("<top>" + topLeft.getY() + "</top>");
        list.add("<bottom>" + bottomRight.getY() + "</bottom>");
        list.add("");
        list.add("west long, east long, south lat, north lat");
        list.add(extent.getWestLon());
        list.add(extent.getEastLon());
        list.add(extent.getSouthLat());
        list.add(extent.getNorthLat());

        ClipboardUtils.setText(TextUtils.join(list, '\n'));
    }

    /**
     * Converts every selected time series set to its Castor form, collects them in one
     * timeSeriesSets element and copies the XML; any failure is only logged.
     */
    private void copySelectedTimeSeriesSetsToClipboard(final ActionEvent event) {
        try {
            TimeSeriesSets timeSeriesSets = environment.getSelection().getTimeSeriesSets(true);
            TimeSeriesSetsComplexType timeSeriesSetsComplexType = new TimeSeriesSetsComplexType();
            int timeSeriesSetCount = timeSeriesSets.size();
            for (int timeSeriesSetIndex = 0; timeSeriesSetIndex < timeSeriesSetCount; timeSeriesSetIndex++) {
                TimeSeriesSet timeSeriesSet = timeSeriesSets.get(timeSeriesSetIndex);
                TimeSeriesSetComplexType timeSeriesSetComplexType = TimeSeriesSet.getCastorObject(timeSeriesSet);
                timeSeriesSetsComplexType.addTimeSeriesSet(timeSeriesSetComplexType);
            }
            ClipboardUtils.setText(CastorUtils.getXmlText(timeSeriesSetsComplexType, "timeSeriesSets", "timeSeriesSets.xsd"));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Groups the selected sets by parameter group and turns each group into one subplot of a
     * display element, copied as displayGroups XML. Subplots follow HashMap iteration order, not
     * selection order.
     */
    private void copySelectedTimeSeriesSetsAsDisplayGroupToClipboard(final ActionEvent event) {
        try {
            HashMap<ParameterGroup, ArrayList<TimeSeriesSetComplexType>> timeSeriesSetsPerParameterGroup = getTimeSeriesSetsPerParameterGroup();
            DisplayComplexType displayComplexType = new DisplayComplexType();
            DisplayComplexTypeChoice6 displayComplexTypeChoice6 = new DisplayComplexTypeChoice6();
            displayComplexType.setDisplayComplexTypeChoice6(displayComplexTypeChoice6);
            DisplayComplexTypeChoice6Sequence displayComplexTypeChoice6Sequence = new DisplayComplexTypeChoice6Sequence();
            displayComplexTypeChoice6.setDisplayComplexTypeChoice6Sequence(displayComplexTypeChoice6Sequence);
            // The array has one slot per parameter group and is filled as the entries are visited.
            SubPlotComplexType[] subPlotComplexType = new SubPlotComplexType[timeSeriesSetsPerParameterGroup.keySet().size()];
            int i = 0;
            for (Map.Entry<ParameterGroup, ArrayList<TimeSeriesSetComplexType>> parameterGroupArrayListEntry : timeSeriesSetsPerParameterGroup.entrySet()) {
                subPlotComplexType[i] = getSubPlotComplexType(parameterGroupArrayListEntry.getValue());
                i++;
            }
            displayComplexTypeChoice6Sequence.setSubplot(subPlotComplexType);
            ClipboardUtils.setText(CastorUtils.getXmlText(displayComplexType, "display", "displayGroups.xsd"));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Each set gets its own sequence holding one item, so a group of three sets gives a subplot
     * with three sequences; threshold axis scaling and direction are set to null explicitly.
     */
    private static SubPlotComplexType getSubPlotComplexType(ArrayList<TimeSeriesSetComplexType> timeSeriesSetsComplexTypes) {
        SubPlotComplexType subPlotComplexType = new SubPlotComplexType();
        subPlotComplexType.setThresholdAxisScaling(null);
        subPlotComplexType.setDirection(null);
        SubPlotComplexTypeSequence[] subPlotComplexTypeSequencesOfPlot = new SubPlotComplexTypeSequence[timeSeriesSetsComplexTypes.size()];
        int l = 0;

        for(TimeSeriesSetComplexType timeSeriesSetComplexTypeInGroup: timeSeriesSetsComplexTypes) {
            SubPlotComplexTypeSequence subPlotComplexTypeSequence = new SubPlotComplexTypeSequence();
            subPlotComplexTypeSequencesOfPlot[l] = subPlotComplexTypeSequence;
            l += 1;

            SubPlotComplexTypeSequenceItem subPlotComplexTypeSequenceItem = new SubPlotComplexTypeSequenceItem();
            subPlotComplexTypeSequence.setSubPlotComplexTypeSequenceItem(subPlotComplexTypeSequenceItem);
            subPlotComplexTypeSequenceItem.setTimeSeriesSet(timeSeriesSetComplexTypeInGroup);

        }
        subPlotComplexType.setSubPlotComplexTypeSequence(subPlotComplexTypeSequencesOfPlot);
        return subPlotComplexType;
    }


    /**
     * Sets with the same parameter group land in one list, created on first use, and keep their
     * selection order within it.
     */
    private HashMap<ParameterGroup, ArrayList<TimeSeriesSetComplexType>> getTimeSeriesSetsPerParameterGroup() {
        HashMap<ParameterGroup, ArrayList<TimeSeriesSetComplexType>> timeSeriesSetsPerParameterGroupMap = new HashMap<>();

        TimeSeriesSets timeSeriesSets = environment.getSelection().getTimeSeriesSets(true);
        int timeSeriesSetCount = timeSeriesSets.size();
        for (int index = 0; index < timeSeriesSetCount; index++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(index);
            ParameterGroup parameterGroup = timeSeriesSet.getParameter().getGroup();
            ArrayList<TimeSeriesSetComplexType> timeSeriesSetsComplexTypes = timeSeriesSetsPerParameterGroupMap.computeIfAbsent(parameterGroup, k -> new ArrayList<>());
            timeSeriesSetsComplexTypes.add(TimeSeriesSet.getCastorObject(timeSeriesSet));
        }
        return timeSeriesSetsPerParameterGroupMap;
    }

    /**
     * Turns a timeSeriesSet element on the clipboard into a temporary filter and selects it. The
     * set is parsed in GMT with its read/write mode forced to ADD_ORIGINALS; a relative view
     * period without a start is replaced by NEVER. Cancelling the name prompt ends without a
     * filter.
     */
    private void pasteSelectedTimeSeriesSetsFromClipboardAsFilter(final ActionEvent event) {
        try {
            String xml = ClipboardUtils.getText();
            TimeSeriesSetComplexType castorTimeSeriesSet =
                    (TimeSeriesSetComplexType) Unmarshaller.unmarshal(TimeSeriesSetComplexType.class, new StringReader(xml));
            castorTimeSeriesSet.setReadWriteMode(TimeSeriesReadWriteMode.ADD_ORIGINALS.toString());
            RegionConfig regionConfig = environment.getRegionConfig();
            TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(castorTimeSeriesSet, regionConfig, TimeZoneUtils.GMT, ConfigFile.NONE);
            final RelativePeriod relativeViewPeriod = timeSeriesSet.getRelativeViewPeriod();
            if (relativeViewPeriod != RelativePeriod.NEVER && !relativeViewPeriod.hasStart()) {
                timeSeriesSet = timeSeriesSet.createForRelativeViewPeriod(RelativePeriod.NEVER);
            }
            String filterName = JOptionPane.showInputDialog(parent, "Give filter name");
            if (filterName == null) return;
            // add filter
            final Filters filters = regionConfig.getFilters();
            TimeSeriesSets timeSeriesSets = new TimeSeriesSets(timeSeriesSet);
            // The id is "temporary" plus the current filter count, e.g. with 12 filters it becomes
            // "temporary12"; locations come from the set at the current system time.
            Filter filter = new Filter("temporary" + filters.size(), filterName, "temporary filter", null, null, RelativePeriod.ANY_TIME,
                    false, null, timeSeriesSets, TimeSeriesFilters.NONE,RelativePeriod.NEVER, false,
                    LocationRelation.clasz.emptyArray(), FlagSourceColumn.NONE, timeSeriesSets.getLocations(environment.getSystemTime()), timeSeriesSets.getParameters(),
                    Qualifier.NONE,null,TimeSeriesSets.NONE);
            // The filter gets no sub filters and no parent before being added, then the filter
            // tree is reloaded.
            filter.initSubFilters(Filters.NONE);
            filter.initFirstParentFilter(Filter.NONE);
            filters.addTemporaryFilter(filter);
            guiEnvironment.reloadFilters();

            // select the new filter
            Filters activeFilters = new Filters(new Filter[]{filter});
            environment.getSelection().setSelection(activeFilters, null, null, null);
        } catch (Exception e) {
            // A wrong root element surfaces as a missing FieldDescriptor in the Castor messages;
            // that case gets an explanatory dialog, every other error is logged.
            String messages = ExceptionUtils.getAllMessages(e);
            if (messages.contains("unable to find FieldDescriptor")) {
                JOptionPane.showMessageDialog(popupMenu, "Invalid time series set xml, copy and paste complete <timeSeriesSet> element only.\nRemove surrounding elements like <timeSeriesSets> if any.", "Copy / paste error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Logs the data store's own report followed by the memory use of display groups, time series
     * infos and explorer trees.
     */
    private void logDatabaseInfo(final ActionEvent event) {
        try {
            environment.getDataStore().logInfoReport();
            log.info("display groups: " + ByteSize.toString(DisplayGroups.getLastMemoryUsage()));
            log.info("time series info (icons): count " + guiEnvironment.getTimeSeriesInfos().size() + " / memory " + ByteSize.toString(guiEnvironment.getTimeSeriesInfos().getMemorySize()));
            log.info("explorer trees: " + ByteSize.toString(guiEnvironment.getExplorerTreesMemorySize()));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * getVJDBCPort is called with false here, while the start server item passes true; a result of
     * 0 skips the client connection count.
     */
    private void logConnections(ActionEvent event) {
        environment.getDataSource().logInfo();
        final int vjdbcPort = environment.getVJDBCPort(false);
        if (vjdbcPort != 0) {
            log.info("Number of vjdbc client connections : " + FewsDatabaseDriver.getClientConnectionCount());
        }
    }

    /**
     * Lists every auto-closeable that SystemUtils reports as open, one per line.
     */
    private static void logOpenFilesAndSockets(ActionEvent event) {
        log.info("Open files and resources : \n" + TextUtils.join(SystemUtils.getOpenAutoCloseables(), '\n'));
    }

    /**
     * Logs sessions from FewsSessions modified in the last 31 days, one line per row, then totals
     * per mcId. Rows whose client info mentions an initial refresh or a DataAccessComponent are
     * skipped entirely. Any failure is logged with the client info of the row being handled.
     */
    private void logSessions() {
        log.info("Logging sessions from last 31 days");
        String clientSystemInfo = "";
        try (ExtendedConnection connection = environment.getDataSource().getConnection()) {
            String statement = "SELECT ocAddress, sessionMcId, userId, pid, modificationTime, loginTime, clientSystemInfo FROM FewsSessions WHERE modificationTime >= ?";
            try (ExtendedPreparedStatement preparedStatement = connection.prepareStatement(statement)) {
                // 31 days in millis is 31 × 24 × 3,600,000 = 2,678,400,000, beyond the int range;
                // the L suffix makes the product long.
                preparedStatement.setTimestamp("modificationTime", System.currentTimeMillis() - 31 * 24 * 3600000L);
                Map<String, SessionStatistics> sessions = new HashMap<>();
                try (ExtendedResultSet results = preparedStatement.executeQuery()) {
                    while (results.next()) {
                        // Held outside the try so the catch message can show the row that failed.
                        clientSystemInfo = results.getString("clientSystemInfo");
                        if (clientSystemInfo.contains("initial refresh") || clientSystemInfo.contains("DataAccessComponent")) {
                            continue;
                        }
                        String ocAddress = results.getString("ocAddress");
                        String sessionMcId = results.getString("sessionMcId");
                        String userId = results.getString("userId");
                        String pid = results.getString("pid");
                        long modificationTime = results.getTimeStampAsMillis("modificationTime");
                        long logInTime = results.getTimeStampAsMillis("loginTime");
                        boolean reconnection = clientSystemInfo.startsWith("ReconnectionStrategy - attempt");
                        // One statistics entry per sessionMcId, created the first time that id is
                        // seen.
                        SessionStatistics sessionStatistics = sessions.computeIfAbsent(sessionMcId,
                                (String m) -> new SessionStatistics());
                        // A row modified less than an hour ago counts as an active session.
                        if (System.currentTimeMillis() - modificationTime < 3600 * 1000L) {
                            sessionStatistics.activeSessions++;
                        }
                        sessionStatistics.sessions++;
                        long duration = modificationTime - logInTime;
                        sessionStatistics.sessionDuration += duration;
                        String description;
                        if (reconnection) {
                            // The attempt count follows the 30-character prefix and one separator,
                            // e.g. "ReconnectionStrategy - attempt 4" gives 4.
                            int attempt = Integer.parseInt(clientSystemInfo.substring(31));
                            sessionStatistics.reconnectionAttempts += attempt;
                            description = "Reconnected after " + attempt + " attempt(s)";
                            sessionStatistics.disconnections++;
                            // At the 5 s per attempt used in the summary, fewer than 3 attempts
                            // stays under 15 s, matching the field comments.
                            if (attempt < 3) {
                                sessionStatistics.smallReconnections++;
                            }
                            else {
                                sessionStatistics.longerReconnections++;
                            }
                        }
                        else {
                            // Rows without "build number" are left out of the per-row log line but
                            // were already counted above.
                            int fi = clientSystemInfo.indexOf("build number");
                            if (fi == -1) {
                                continue;
                            }
                            // The datastore name runs from after "Datastore: " up to the next
                            // newline.
                            int i = clientSystemInfo.indexOf("Datastore:");
                            String datastore =
                                    clientSystemInfo.substring(i + "Datastore: ".length(),
                                            i + clientSystemInfo.substring(i).indexOf('\n'));
                            // The build is the five characters after "build number" and one
                            // separator, e.g. "build number 12345" gives "12345".
                            description = "Build " +clientSystemInfo.substring(13 + fi, 18 + fi) + " from " + datastore;
                        }
                        String lastActivity = description +
                                " last activity at " + DateUtils.toString(modificationTime);
                        log.info(sessionMcId + "_" + userId + "_" + ocAddress + "_" + pid + " " +
                                lastActivity + " " + DateUtils.formatTimeSpanMillis(duration));
                    }
                }
                for (Map.Entry<String, SessionStatistics> entry : sessions.entrySet()) {
                    String mcId = entry.getKey();
                    SessionStatistics ss = entry.getValue();
                    // Disconnect duration is estimated at 5 s per reconnection attempt, e.g. 7
                    // attempts show as 35 s.
                    log.info("mcId: " + mcId
                            + ", active sessions: " + ss.activeSessions
                            + ", total registered sessions last month: " + ss.sessions
                            + ", duration: " + DateUtils.formatTimeSpanMillis(ss.sessionDuration)
                            + ", disconnections: " + ss.disconnections
                            + ", disconnect duration: " + DateUtils.formatTimeSpanMillis(ss.reconnectionAttempts * 5000L)
                            + ", reconnection attempts: " + ss.reconnectionAttempts
                            + ", <15s disconnections: " + ss.smallReconnections
                            + ", >=15s disconnections: " + ss.longerReconnections);
                }
            }
        }
        catch (Exception e) {
            log.error("Could not log session " + clientSystemInfo + ", " + e.getMessage(), e);
        }
    }

    /**
     * Counters per mcId; sessionDuration sums modification minus login time in millis over the
     * counted rows.
     */
    private static class SessionStatistics {
        int sessions = 0;
        int activeSessions = 0;
        long sessionDuration = 0;
        int disconnections = 0;
        int reconnectionAttempts = 0;
        int smallReconnections = 0; // reconnect duration < 15s
        int longerReconnections = 0; // reconnect duration >= 15s
    }

    /**
     * Event-taking entry point for the menu; the query runs on a separate untracked thread.
     */
    private void logSessions(ActionEvent event) {
        new Thread(this::logSessions, "_logSessions").start();
    }

    /**
     * Applies one threshold to the main source, its local source and, when external tables exist,
     * their source. The text is parsed before the first setter, so non-numeric input throws, is
     * logged and changes nothing; cancel returns early.
     */
    private void setLogQueryMinimalExecutionMillisActionListener(final ActionEvent event) {
        try {
            ExtendedDataSource dataSource = environment.getDataSource();
            String millisString = JOptionPane.showInputDialog(parent,
                    "Set minimal execution time in milliseconds before logging sql statements",
                    dataSource.getLogQueryMinimalExecutionMillis());
            if (millisString == null) return;
            dataSource.setLogQueryMinimalExecutionMillis(Long.parseLong(millisString));
            dataSource.getLocal().setLogQueryMinimalExecutionMillis(Long.parseLong(millisString));
            ExternalTables externalTables = environment.getDataStore().getExternalTables();
            if (externalTables != ExternalTables.NONE) {
                externalTables.getDataSource().setLogQueryMinimalExecutionMillis(Long.parseLong(millisString));
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Logs the id sequences of time series groups and then of ensembles; failures are logged.
     */
    private void logTimeSeriesBlobIdSequences(final ActionEvent event) {
        try {
            TimeSeriesBlobs timeSeriesBlobs = environment.getDataStore().getRuns().getTimeSeriesBlobs();
            timeSeriesBlobs.getTimeSeriesGroups().logIdSequences();
            timeSeriesBlobs.getEnsembles().logIdSequences();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Runs the corruption test as the tracked background job, refused while another job is alive.
     */
    private void testAllBlobsForCorruptionsActionListener(final ActionEvent event) {
        if(!ensureCurrentTaskFinished()) return;
        currentTaskThread = new Thread(this::testAllBlobsForCorruptionsRunnable, "_TestAllBlobsForCorruptions");
        currentTaskThread.start();
    }

    private void testAllBlobsForCorruptionsRunnable() {
        try {
            CorruptTimeSeriesBlobAnalyser.testAllBlobs(environment.getDataStore());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * True when no tracked job is alive; otherwise shows which thread is running and returns
     * false. Callers check it before replacing currentTaskThread.
     */
    private boolean ensureCurrentTaskFinished() {
        if (!currentTaskThread.isAlive()) return true;
        JOptionPane.showMessageDialog(parent, currentTaskThread + " is still running");
        return false;
    }

    /**
     * Fetches modifiers from another OC or SA over its PI web service at the URL given in the
     * dialog and imports them on a new thread, one modifier type at a time. Empty or null replies
     * are skipped, and a failure for one type is logged before the next type is tried.
     */
    private void importModifiers(final ActionEvent event) {
        ModifiersImportDialog modifiersImportDialog = new ModifiersImportDialog(WindowUtils.findTopWindow());
        if (modifiersImportDialog.getOption() != JOptionPane.OK_OPTION) return;
        Service service = new ObjectServiceFactory().create(FewsPiService.class);
        XFireProxyFactory proxyFactory = new XFireProxyFactory();
        log.info("Start importing modifiers");
        new Thread(() -> {
            FewsPiService fewsPiService;
            try {
                // A malformed URL ends the import thread with an unchecked exception before any
                // type is fetched.
                fewsPiService = (FewsPiService) proxyFactory.create(service, modifiersImportDialog.getConnectionUrl());
            } catch (MalformedURLException e) {
                throw new RuntimeException(e);
            }
            RegionConfig regionConfig = environment.getRegionConfig();
            for (ModifierType modifierType : regionConfig.getModifierTypes().getAllModifiers()) {
                try {
                    final String result = fewsPiService.getModifiers(modifierType.getId());
                    if (result != null && !result.isEmpty()) {
                        // serverOnly is true when the current session type is SO and is passed on
                        // to the import.
                        final boolean serverOnly = environment.getSession().getType() == SystemActivityType.SO;
                        new ImportModifiers(environment.getDataStore(), regionConfig, environment.getSystemTime(), environment.getSession()).importFromXml(result, serverOnly);
                    }
                } catch (Exception e) {
                    log.error("Error when trying to import modifiers from type:" + modifierType.getId(), e);
                }
            }
            log.info("Import finished");
        }).start();
    }

    /**
     * Exports after the dialog is accepted and an empty export dir is chosen; the export itself
     * runs on an unnamed, untracked thread.
     */
    private void exportRiemannBoundaryConstantsActionListener(final ActionEvent event) {
        RegionConfig regionConfig = environment.getRegionConfig();
        RegionLocations locations = regionConfig.getLocations();
        LocationSets locationSets = regionConfig.getLocationSets();
        RiemannBoundaryConstantsExportDialog dialog = new RiemannBoundaryConstantsExportDialog(WindowUtils.findTopWindow(), locations, locationSets);
        if (dialog.getOption() != JOptionPane.OK_OPTION) {
            return;
        }
        File file = askExportDir();
        if (file == null) {
            return;
        }
        new Thread(() -> dialog.exportConstants(file)).start();
    }

    /**
     * Runs on the event thread: reads the processed global row ids, then hands them and the chosen
     * zip file to the export of the deleted rows table opened with "OC". Success logs the
     * duration; failure logs it with the error.
     */
    private void exportDeletedRowsAsZipActionListener(final ActionEvent event) {
        File file = askExportFile("zip");
        if (file == null) {
            return;
        }
        long start = System.nanoTime();
        boolean success = false;
        try {
            RowIdSet rowIdSet = new ProcessedDeletedRowsTable(environment.getDataSource()).readProcessedGlobalRowIds();
            new DeletedRowsTable(environment.getDataSource(), "OC").exportDeletedRows(rowIdSet, file);
            success = true;
        }
        catch (Exception e) {
            log.error("Failed to export deleted rows to {} in {}, {}", file, DateUtils.formatDurationNanos(start), e.getMessage(), e);
        }
        finally {
            if (success) {
                log.info("Completed export deleted rows in " +  DateUtils.formatDurationNanos(start));
            }
        }
    }

    /**
     * After a yes/no confirmation, every modifier descriptor in the store, without filtering, is
     * collected and committed, and a dialog reports completion.
     */
    private void commitTemporaryModifiers(final ActionEvent event) {
        if (JOptionPane.showConfirmDialog(parent, "All temporary modifiers will be committed! Continue?", "", JOptionPane.YES_NO_OPTION)
                != JOptionPane.YES_OPTION) return;
        ArrayBuilder<ModifierDescriptor> modifierDescriptors = ModifierDescriptor.clasz.newArrayBuilder();
        for (ModifierDescriptor modifierDescriptor : environment.getDataStore().getRuns().getModifierDescriptors()) {
            modifierDescriptors.add(modifierDescriptor);
        }
        ModifiersUtil.commitModifiers(modifierDescriptors.build(), environment.getDataStore(), environment.getRegionConfig(), false);
        JOptionPane.showMessageDialog(parent, "All modifiers are committed");
    }

    private void deleteAllModifiers(final ActionEvent event) {
        if (JOptionPane.showConfirmDialog(parent, "All existing modifiers will be deleted! Continue?", "", JOptionPane.YES_NO_OPTION)
                != JOptionPane.YES_OPTION) return;
        // Only a yes answer reaches the delete of all modifiers through ModifiersUtil.
        ModifiersUtil.deleteAllModifiers(environment.getDataStore(), 100);
    }

    /**
     * Collects the descriptors that have at least one attribute modifier, deletes them and then
     * commits them, in that order, after a yes/no confirmation.
     */
    private void deleteLocationAttributeModifiers(final ActionEvent event) {
        if (JOptionPane.showConfirmDialog(parent, "All existing location attribute modifiers will be deleted! Continue?", "", JOptionPane.YES_NO_OPTION)
                != JOptionPane.YES_OPTION) return;
        ArrayBuilder<ModifierDescriptor> modifierDescriptors = ModifierDescriptor.clasz.newArrayBuilder();
        for (ModifierDescriptor modifierDescriptor : environment.getDataStore().getRuns().getModifierDescriptors()) {
            if (environment.getDataStore().getRuns().getAttributeModifiers().get(modifierDescriptor).length == 0) continue;
            modifierDescriptors.add(modifierDescriptor);
        }
        ModifierDescriptor[] modifierDescriptorList = modifierDescriptors.build();
        ModifiersUtil.deleteModifiers(modifierDescriptorList, environment.getDataStore(), environment.getRegionConfig(), false);
        ModifiersUtil.commitModifiers(modifierDescriptorList, environment.getDataStore(), environment.getRegionConfig(), false);
        JOptionPane.showMessageDialog(parent, "All location attribute modifiers are deleted from the local datastore!");
    }

    /**
     * Deletes manual log entries through the log entries appender's table and reports how many
     * went; errors are logged.
     */
    private void deleteAllManualLocalMessages(final ActionEvent event) {
        try {
            LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
            assert appender != null;
            int count = appender.getLogTable().deleteAllManualLocalMessages();
            JOptionPane.showMessageDialog(parent, count + "  manual log entries deleted from local data store");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Checks the run and config storages' keys and indices, then validates constraints, all as the
     * tracked background job; its own alive check shows a generic message instead of
     * ensureCurrentTaskFinished's.
     */
    private void validateConstraintsCentralDatabase(final ActionEvent event) {
        if (currentTaskThread.isAlive()) {
            JOptionPane.showMessageDialog(parent, "Background task already running");
            return;
        }
        currentTaskThread = new Thread(() -> {
            try {
                log.info("Start validating constraints central database");
                environment.getDataStore().getRunsStorage().checkKeysAndIndices();
                environment.getDataStore().getConfigStorage().checkKeysAndIndices();
                new ConstraintValidator(environment.getDataSource()).validate();
                log.info("Validating constraints central database finished");
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }, "_Validate Constraints Central Database");
        currentTaskThread.start();
    }

    /**
     * Renders the map bean as it is now into a PNG file of the same pixel size.
     */
    private void createPngFileFromCurrentMapActionListener(final ActionEvent event) {
        File exportFile = askExportFile("png");
        if (exportFile == null) return;
        BufferedMapBeanx mapBean = guiEnvironment.getExplorerMapBean();
        int height = mapBean.getHeight();
        int width = mapBean.getWidth();
        // An opaque background (alpha 255) gives an RGB image; any other alpha keeps an alpha
        // channel so transparency reaches the PNG.
        int imageType = ((Proj) mapBean.getProjection()).getBackgroundColor().getAlpha() == 255 ?
                BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        BufferedImage image = new BufferedImage(width, height, imageType);
        try {
            // Graphics are disposed and the image flushed in finally blocks, so a failing write
            // releases both; the IOException is rethrown unchecked.
            Graphics graphics = image.createGraphics();
            try {
                mapBean.paint(graphics);
            } finally {
                graphics.dispose();
            }
            try {
                ImageIO.write(image, "png", exportFile);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } finally {
            image.flush();
        }
    }

    /**
     * Encrypts the entered text with a fixed key from this class and puts the result on the
     * clipboard; cancelling the prompt changes nothing.
     */
    private void encryptPasswordActionListener(final ActionEvent event) {
        try {
            String passwordToEncrypt = JOptionPane.showInputDialog(parent, "Give password to encrypt");
            if (passwordToEncrypt == null) return;
            ClipboardUtils.setText(EncryptionUtils.encrypt(passwordToEncrypt, "ENCRYPTION_KEY_PLACEHOLDER"));
            JOptionPane.showMessageDialog(parent, "Encrypted password is copied to the clipboard");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Numbers every live thread from 1 in the map's iteration order and writes its toString, its
     * frames joined with "\n  at " and a dashed separator line.
     */
    private void threadDumpsToClipBoardActionListener(final ActionEvent e) {
        try (StringWriter writer = new StringWriter()) {
            Map<Thread, StackTraceElement[]> threadMap = Thread.getAllStackTraces();
            int thread = 1;
            for (Map.Entry<Thread, StackTraceElement[]> entry : threadMap.entrySet()) {
                writer.write(Integer.toString(thread++));
                writer.write(':');
                writer.write(entry.getKey().toString());
                writer.write('\n');
                writer.write(TextUtils.join(entry.getValue(), "\n  at "));
                writer.write('\n');
                writer.write("------------------------------------------------------------------------------------------------------------");
                writer.write('\n');
            }
            ClipboardUtils.setText(writer.toString());
            JOptionPane.showMessageDialog(parent, "Thread dumps copied to the clipboard");
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Flushes first so pending blob data is written before the caches are dropped, then trims
     * indices; any blobs still referenced are counted in the log.
     */
    private void clearTimeSeriesMemoryCachesActionListener(final ActionEvent event) {
        TimeSeriesBlobs timeSeriesBlobs = environment.getDataStore().getRuns().getTimeSeriesBlobs();
        try {
            timeSeriesBlobs.flush();
            timeSeriesBlobs.clearCaches();
            timeSeriesBlobs.trimIndicesToSize();
            if (timeSeriesBlobs.getReferencedBlobsCount() > 0) {
                log.info(timeSeriesBlobs.getReferencedBlobsCount() + " blobs still referenced after clearing time series memory cache");
            }
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Clears any water coach time, as set by the wall clock item, before exiting with RESTART.
     */
    private void restartActionListener(final ActionEvent event) {
        VirtualTime.clearWaterCoachTime();
        environment.exit(RestartChoice.RESTART);
    }
    /**
     * Writes the default config into an empty directory; the zip variant below passes a file to
     * the same exportDefaults call.
     */
    private void exportDefaultConfigActionListener(final ActionEvent e) {
        File exportDir = askExportDir();
        if (exportDir == null) return;
        try {
            environment.getDataStore().getConfig().exportDefaults(exportDir);
        } catch (DataStoreException exception) {
            log.error(exception.getMessage(), exception);
        }
    }

    private void exportDefaultConfigAsZipActionListener(final ActionEvent e) {
        File exportFile = askExportFile("zip");
        if (exportFile == null) return;
        try {
            environment.getDataStore().getConfig().exportDefaults(exportFile);
        } catch (DataStoreException exception) {
            log.error(exception.getMessage(), exception);
        }
    }

    /**
     * Exports current warm states with the cold state config files, the default cold state group
     * and the module instance descriptors; errors are logged.
     */
    private void exportCurrentWarmStatesActionListener(final ActionEvent e) {
        File exportDir = askExportDir();
        if (exportDir == null) return;
        try {
            DataStore dataStore = environment.getDataStore();
            RegionConfig regionConfig = environment.getRegionConfig();
            dataStore.getRuns().getWarmStates().exportCurrents(exportDir, dataStore.getConfig().getColdStatesConfigFiles(),
                    regionConfig.getColdStateGroups().getDefaultGroup(), regionConfig.getModuleInstanceDescriptors());
        } catch (Exception exception) {
            log.error(exception.getMessage(), exception);
        }
    }

    /**
     * Same as the current warm states export but for all states and without module instance
     * descriptors.
     */
    private void exportAllWarmStatesActionListener(final ActionEvent e) {
        File exportDir = askExportDir();
        if (exportDir == null) return;
        try {
            DataStore dataStore = environment.getDataStore();
            dataStore.getRuns().getWarmStates().exportAllStates(exportDir, dataStore.getConfig().getColdStatesConfigFiles(),
                    environment.getRegionConfig().getColdStateGroups().getDefaultGroup());
        } catch (Exception exception) {
            log.error(exception.getMessage(), exception);
        }
    }

    /**
     * Offers every charset the JVM provides with ISO-8859-1 preselected; cancelling the choice
     * ends without exporting.
     */
    private void exportLocationSetsAsCsvFilesConfigActionListener(final ActionEvent e) {
        File exportDir = askExportDir();
        if (exportDir == null) return;
        Object[] charsetObjects = Charset.availableCharsets().values().toArray();
        Charset charset = Charset.forName("ISO-8859-1");
        Charset csvCharset = (Charset) JOptionPane.showInputDialog(parent, "Choose Charset", "Export Location Sets to Csv Files",
                JOptionPane.QUESTION_MESSAGE, null, charsetObjects, charset);
        if (csvCharset==null) return;
        environment.getDataStore().getConfig().exportLocationSetsAsCsvFiles(exportDir, csvCharset, environment.getSystemTime());
    }

    /**
     * Prepares the csv export columns from the attribute definitions before collecting the
     * attributes that exportAttributes writes.
     */
    private void exportParametersAsCsvFilesConfigActionListener(final ActionEvent event) {
        RegionConfig regionConfig = environment.getRegionConfig();
        RegionParameters parameters = regionConfig.getParameters();
        ParameterUtils.createCsvExportColumns(regionConfig.getAttributeDefs(), parameters);
        Attributes[] attributes = ParameterUtils.getAttributes(parameters);
        exportAttributes(attributes, "parameters");
    }

    /**
     * Dumps the whole ThresholdEvents table as CSV. Each row opens with a quote, fields are joined
     * with "," and the row closes with a quote, e.g. columns A and B give the header "A","B". SQL
     * NULLs leave an empty field; errors are logged and shown, and the end is logged either way.
     */
    private void saveThresholdsCsvActionListener(final ActionEvent event) {
        File exportFile = askExportFile("thresholdEvents", "csv");
        if (exportFile == null) return;
        ExtendedDataSource dataSource = environment.getDataStore().getDataSource();
        try (
                ExtendedConnection connection = dataSource.getConnection();
                ExtendedStatement statement = connection.createStatement();
                ExtendedResultSet results = statement.executeQuery("SELECT * FROM ThresholdEvents");
                OutputStream os = FileUtils.newBufferedOutputStream(exportFile);
                PrintWriter csvFile = new PrintWriter(os, true)){
            // Result set columns are numbered from 1, hence the + 1 offsets below.
            int columnCount = results.getMetaData().getColumnCount();
            for (int c = 0; c < columnCount; c++) {
                if (c > 0) {
                    csvFile.print("\",\"");
                } else {
                    csvFile.print("\"");
                }
                csvFile.print(results.getMetaData().getColumnLabel(c + 1));
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
            csvFile.println("\"");

            while (results.next()) {
                for (int i = 0; i < columnCount; i++) {
                    if (i > 0) {
                        csvFile.print("\",\"");
                    } else {
                        csvFile.print("\"");
                    }
                    // Timestamps are read as millis and formatted as yyyy-MMM-dd HH:mm:ss in the
                    // JVM default time zone; wasNull tells a NULL from a real value.
                    if (results.getMetaData().getColumnType(i + 1) == Types.TIMESTAMP) {
                        long value = results.getTimeStampAsMillis(i + 1);
                        if (!results.wasNull()) {
                            csvFile.print(dateFormat.format(value));
                        }
                    } else {
                        Object value = results.getObject(i + 1);
                        if (value != null) {
                            csvFile.print(value);
                        }
                    }
                }
                csvFile.println("\"");
            }
        }
        catch (Exception e) {
            log.error("Failed ", e);
            JOptionPane.showMessageDialog(WindowUtils.getParentFrame(popupMenu), "Failed, check log file for complete message: " + e.getMessage(),
                    "error", JOptionPane.ERROR_MESSAGE);
        }
        finally {
            log.info("Saving thresholds ended");
        }
    }

    /**
     * Exports only visible modifiers that have at least one attribute modifier; write errors are
     * rethrown unchecked.
     */
    private void exportAllLocationAttributeModifiersActionListener(final ActionEvent event) {
        File exportFile = askExportFile("locationAttributeModifiers", "xml");
        if (exportFile == null) return;
        ArrayBuilder<ModifierDescriptor> modifierDescriptors = ModifierDescriptor.clasz.newArrayBuilder();
        for (ModifierDescriptor modifierDescriptor : environment.getDataStore().getRuns().getModifierDescriptors()) {
            if (!modifierDescriptor.isVisible()) continue;
            if (environment.getDataStore().getRuns().getAttributeModifiers().get(modifierDescriptor).length == 0) continue;
            modifierDescriptors.add(modifierDescriptor);
        }
        try {
            ModifiersWriter writer = new ModifiersWriter(modifierDescriptors.build(), environment.getDataStore(), environment.getRegionConfig());
            writer.write(exportFile);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Exports every visible modifier; hidden ones are skipped.
     */
    private void exportAllModifiersActionListener(final ActionEvent event) {
        File exportFile = askExportFile("modifiers", "xml");
        if (exportFile == null) return;
        ArrayBuilder<ModifierDescriptor> modifierDescriptors = ModifierDescriptor.clasz.newArrayBuilder();
        for (ModifierDescriptor modifierDescriptor : environment.getDataStore().getRuns().getModifierDescriptors()) {
            if (!modifierDescriptor.isVisible()) continue;
            modifierDescriptors.add(modifierDescriptor);
        }
        try {
            ModifiersWriter writer = new ModifiersWriter(modifierDescriptors.build(), environment.getDataStore(), environment.getRegionConfig());
            writer.write(exportFile);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same steps as the parameter export, applied to the region's qualifiers.
     */
    private void exportQualifiersAsCsvFilesConfigActionListener(final ActionEvent event) {
        RegionConfig regionConfig = environment.getRegionConfig();
        RegionQualifiers regionQualifiers = regionConfig.getQualifiers();
        QualifierUtils.createCsvExportColumns(regionConfig.getAttributeDefs(), regionQualifiers);
        Attributes[] attributes = QualifierUtils.getAttributes(regionQualifiers);
        exportAttributes(attributes, "qualifiers");
    }

    /**
     * Asks for a csv file named after the given name, then a charset with ISO-8859-1 preselected;
     * either cancel ends silently.
     */
    private void exportAttributes(Attributes[] attributes, String fileName) {
        File exportFile = askExportFile(fileName, "csv");
        if (exportFile == null) return;
        Object[] charsetObjects = Charset.availableCharsets().values().toArray();
        Charset charset = Charset.forName("ISO-8859-1");
        Charset csvCharset = (Charset) JOptionPane.showInputDialog(parent, "Choose Charset", "Export to csv files", JOptionPane.QUESTION_MESSAGE, null, charsetObjects, charset);
        if (csvCharset==null) return;
        try {
            AttributeUtils.exportAsCsvFile(exportFile, csvCharset, environment.getRegionConfig().getAttributeDefs(), attributes);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the region's irregular grids as shape files in ISO-8859-1 at the current system time.
     */
    private void exportIrregularGridsToEsriShapeFilesConfigActionListener(final ActionEvent event) {
        File exportDir = askExportDir();
        if (exportDir == null) return;
        Grids.exportToShapeFiles(environment.getRegionConfig().getLocations(), exportDir, Charset.forName("ISO-8859-1"), environment.getSystemTime());
    }

    /**
     * Writes the headers of all available rating curves from a fresh time series view to
     * RatingCurves.xml in an empty dir, in GMT, with NaN as the missing value and with the config
     * unit conversions and a one-to-one id map.
     */
    private void exportRatingCurvesActionListener(final ActionEvent event) {
        File exportDir = askExportDir();
        if (exportDir == null) return;
        try {
            TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
            FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createAvailableRatingCurveHeaders();
            RegionConfig regionConfig = environment.getRegionConfig();
            UnitConversions unitConversions = regionConfig.getParameters().getConfigUnitConversions();
            OneToOneIdMap idMap = new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig
                    .getQualifiers(), false);

            TimeSeriesExportContent timeSeriesExportContent = new TimeSeriesExportContent(timeSeriesView, timeSeriesHeaders,
                    TimeZoneUtils.GMT, null, unitConversions, idMap, Float.NaN, "NaN", false,true,Collections.emptyMap(),FlagSourceColumn.NONE,false);
            FileUtils.write(new File(exportDir,"RatingCurves.xml"), timeSeriesExportContent, new PiRatingCurveSerializer(PiVersion.VERSION_1_12));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same export path as the rating curves, but for lookup table headers, written with the table
     * serializer to LookupTables.xml.
     */
    private void exportLookUpTablesActionListener(final ActionEvent event) {
        File exportDir = askExportDir();
        if (exportDir == null) return;
        try {
            TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
            FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createAvailableLookupTableHeaders();
            RegionConfig regionConfig = environment.getRegionConfig();
            UnitConversions unitConversions = regionConfig.getParameters().getConfigUnitConversions();
            OneToOneIdMap idMap = new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig
                    .getQualifiers(), false);

            TimeSeriesExportContent timeSeriesExportContent = new TimeSeriesExportContent(timeSeriesView, timeSeriesHeaders,
                    TimeZoneUtils.GMT, null, unitConversions, idMap, Float.NaN, "NaN", false,true,Collections.emptyMap(),FlagSourceColumn.NONE,false);
            FileUtils.write(new File(exportDir,"LookupTables.xml"), timeSeriesExportContent, new PiTableSerializer(PiVersion.VERSION_1_23));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Flags the user settings to be cleared on the next start and restarts at once.
     */
    private void resetUserSettingsActionListener(final ActionEvent event) {
        UserSettings.setClearUserSettingsOnRestart(true);
        environment.exit(RestartChoice.RESTART);
    }

    private void exportUserSettingsActionListener(final ActionEvent event) {
        File exportFile = askExportFile("user_settings", "ini");
        if (exportFile == null) return;
        UserSettings.save(exportFile);
    }

    /**
     * Loads the ini and rejects it when it fails to parse. The current OS user is added to the
     * users table if absent, the file's General/user key is set to that user name and saved, and
     * the file is uploaded when changed. Database errors are logged and abort before the restart.
     */
    private void importUserSettingsActionListener(final ActionEvent event) {
        File file = askImportFile("Choose user settings ini file", "ini");
        if (file == null) return;
        IniFile iniFile = new IniFile(file);
        if (iniFile.isErrorOnLoad()) {
            JOptionPane.showMessageDialog(parent, "Not a valid ini file");
            return;
        }
        UsersTable usersTable = new UsersTable(environment.getDataSource());
        UserSettingsTable userSettingsTable = new UserSettingsTable(environment.getDataSource());
        try {
            User user = usersTable.addIfAbsent(SystemUtils.USER_NAME, SystemUtils.getUserDisplayName());
            // Overwrites the user field in the selected file on disk.
            iniFile.setValue("General", "user", user.getUserName());
            iniFile.saveFile();
            userSettingsTable.uploadUserSettingsWhenChanged(user, file);
        } catch (Exception e) {
            log.error("Unable to store new user settings in the database.", e);
            return;
        }
        // Saving is switched off before the restart so the running settings are not written back
        // over the uploaded file.
        UserSettings.setSaveAllowed(false);
        restartActionListener(event);
    }

    /**
     * A plain confirm dialog offers yes, no and cancel; only yes, which equals OK_OPTION,
     * continues.
     */
    private void unBlobExternalTimeSeriesActionListener(final ActionEvent event) {
        if(JOptionPane.showConfirmDialog(parent,"All existing time series in the external database will be deleted!. Continue?") != JOptionPane.OK_OPTION){
            return;
        }
        new Thread(this::unBlobExternalTimeSeriesRunnable, "_un-blobExternalTimeSeries").start();
    }

    /**
     * Failures are rethrown and end the untracked worker thread.
     */
    private void unBlobExternalTimeSeriesRunnable() {
        try {
            ExternalTablesToAndFromBlobsUtils.unblob(environment.getDataStore(), environment.getRegionConfig(), environment.getSession());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Manual edits are blobbed before the remaining external time series, both without a task run
     * or module instance.
     */
    private void blobExternalTimeSeriesActionListener(final ActionEvent event) {
        if (JOptionPane.showConfirmDialog(parent,
                "All existing observations in the FEWS database will be deleted!. Continue?") != JOptionPane.OK_OPTION) {
            return;
        }
        new Thread(this::blobExternalTimeSeriesRunnable, "_blobExternalTimeSeries").start();
    }

    private void blobExternalTimeSeriesRunnable() {
        try {
            ExternalTablesToAndFromBlobsUtils.blobManualEdits(environment.getDataStore(), environment.getSession(),
                    TaskRunDescriptor.NONE, ModuleInstanceDescriptor.NONE);
            ExternalTablesToAndFromBlobsUtils.blob(environment.getDataStore(), environment.getSession(),
                    TaskRunDescriptor.NONE, ModuleInstanceDescriptor.NONE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void updateConfigInExternalDatabase(final ActionEvent event) {
        new Thread(this::updateConfigInExternalDatabaseRunnable, "_updateConfigInExternalDatabase").start();
    }

    /**
     * Pushes the region config, a new time series view and the time series groups to the external
     * tables.
     */
    private void updateConfigInExternalDatabaseRunnable() {
        try {
            DataStore dataStore = environment.getDataStore();
            ExternalTables externalTables = dataStore.getExternalTables();
            RegionConfig regionConfig = environment.getRegionConfig();
            TimeSeriesGroups timeSeriesGroups = dataStore.getRuns().getTimeSeriesBlobs().getTimeSeriesGroups();
            externalTables.updateConfig(regionConfig, environment.createTimeSeriesView(), timeSeriesGroups);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs on the event thread and recomputes the encoded partition sequence of each scheduled
     * task from its workflow id with the default config files; the callback gets the id untyped,
     * hence the cast.
     */
    private void updateEncodedPartitionSequencesScheduledTasks(final ActionEvent event) {
        try {
            RegionConfig regionConfig = environment.getRegionConfig();
            ActiveConfigFiles activeConfigFiles = environment.getDataStore().getConfig().getDefaultConfigFiles();
            environment.getDataStore().getRuns().getTaskDescriptors().updateEncodedPartitionSequences(workflowId ->
                    WorkflowFactory.getEncodedPartitionSequence(regionConfig, activeConfigFiles, (String) workflowId, Properties.NONE));
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Logs the encoded partition sequence of each visible workflow, computed the same way as for
     * scheduled tasks.
     */
    private void logEncodedPartitionSequencesVisibleWorkflows(final ActionEvent event) {
        RegionConfig regionConfig = environment.getRegionConfig();
        ActiveConfigFiles activeConfigFiles = environment.getDataStore().getConfig().getDefaultConfigFiles();
        regionConfig.getWorkflowDescriptors().forEachWhere(workflowDescriptor -> ((WorkflowDescriptor) workflowDescriptor).isVisible(),
                workflowDescriptor -> {
                    WorkflowDescriptor workflow = (WorkflowDescriptor) workflowDescriptor;
                    log.info(workflow.getId() + " encodedPartitionSequence:" + WorkflowFactory.getEncodedPartitionSequence(
                            regionConfig, activeConfigFiles, workflow.getId(), Properties.NONE));
                });
    }

    private void cascadeDeleteConfigInExternalDatabase(final ActionEvent event) {
        new Thread(this::cascadeDeleteConfigInExternalDatabaseRunnable, "_CascadeDeleteConfigInExternalDatabase").start();
    }

    /**
     * Finds orphaned locations, parameters and module instances, then asks for confirmation once
     * per non-empty kind; any refusal ends the job before deletion.
     */
    private void cascadeDeleteConfigInExternalDatabaseRunnable() {
        try {
            ExternalTables externalTables = environment.getDataStore().getExternalTables();
            RegionConfig regionConfig = environment.getRegionConfig();
            HashSet<String> orphanLocationIds = new HashSet<>();
            HashSet<String> orphanParameterIds = new HashSet<>();
            HashSet<String> orphanModuleInstanceIds = new HashSet<>();
            int timeSeriesToBeDeleted = externalTables.findOrphanTimeSeries(regionConfig, orphanLocationIds, orphanParameterIds,
                    orphanModuleInstanceIds);
            if (!showWarningTimeSeriesDeletion(orphanLocationIds, "locations", timeSeriesToBeDeleted)) return;
            if (!showWarningTimeSeriesDeletion(orphanParameterIds, "parameters", timeSeriesToBeDeleted)) return;
            if (!showWarningTimeSeriesDeletion(orphanModuleInstanceIds, "moduleInstances",
                    timeSeriesToBeDeleted)) return;
            externalTables.cascadeDeleteOrphans(regionConfig);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * An unknown workflow id gives false; otherwise the descriptor's run permission decides, and a
     * refusal is logged at debug level.
     */
    private boolean userHasRunWorkflowPermission(String workflowId) {
        boolean userHasPermission = false;
        WorkflowDescriptor workflowDescriptor = environment.getRegionConfig().getWorkflowDescriptors().get(workflowId);
        if (workflowDescriptor != null) {
            String permission = workflowDescriptor.getRunPermission();
            userHasPermission = Permissions.getInstance().hasPermission(permission);
            if (!userHasPermission && log.isDebugEnabled()) {
                log.debug("User does not have permission " + permission + " for workflowId " + workflowId);
            }
        }
        return userHasPermission;
    }

    /**
     * An empty set passes without a dialog. Otherwise at most the first 20 ids are listed, e.g. 35
     * orphan ids show 20, and the same time series total is shown in each of the three dialogs.
     */
    private boolean showWarningTimeSeriesDeletion(HashSet<String> orphanIds, String type, int timeSeriesToBeDeleted) {
        if (orphanIds.isEmpty()) return true;
        final String[] allOrphans = Clasz.strings.newArrayFrom(orphanIds);
        String firstOrphans = TextUtils.join(
                Clasz.strings.copyOfArrayRange(allOrphans, 0, Math.min(20, orphanIds.size())),
                '\n'
        );
        String title = "CONTINUE WILL DESTROY ATTACHED TIME SERIES";
        String description = "ARE YOU SURE?\n";
        description += timeSeriesToBeDeleted + " time series attached to " + orphanIds.size() + " deleted " + type + "\n" + firstOrphans;
        return JOptionPane.showConfirmDialog(parent, description, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION;
    }

    /**
     * Calls getVJDBCPort with true and ignores the port it returns.
     */
    private void startVJdbcServerActionListener(final ActionEvent event) {
        environment.getVJDBCPort(true);
    }

    /**
     * Runs the statistics on the event thread.
     */
    private void showTimeSeriesStatistics(final ActionEvent event) {
        new TimeSeriesStatistics(environment.getDataStore(), environment.getRegionConfig()).run();
    }

    /**
     * Parses the chosen file with the netcdf grid parser into coverage time series with an unknown
     * geo datum, turns their grids into XML, copies it and shows it.
     */
    private void copyGribGeometryToClipboard(final ActionEvent event) {
        File file = askImportFile("Choose grib file");
        if (file == null) return;
        SimpleTimeSeriesContentHandler handler = new SimpleTimeSeriesContentHandler();
        handler.setTimeSeriesType(TimeSeriesArray.Type.COVERAGE);
        handler.setDefaultGeoDatum(GeoDatum.UNKNOWN);
        try {
            FileUtils.parse(file, new NetcdfGridDatasetTimeSeriesParser(), handler);
            final String grids = Grids.getGridsXmlFromTimeSeries(handler.getTimeSeriesArrays());
            ClipboardUtils.setText(grids);
            JOptionPane.showMessageDialog(parent, grids, "Copied to clipboard", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes cell centers to a csv beside the input with the same base name, copies the grid
     * geometry XML and shows both; IOExceptions are rethrown unchecked.
     */
    private void convertNetcdfCurvilinearGridCellCentersToCsvFile(ActionEvent event) {
        File input = askImportFile("Choose a netcdf file", "nc");
        if (input == null) return;
        File pointsGeometry = FileUtils.getFileWithOtherExtension(input, "csv");
        try {
            Geometry geometry = NetcdfGridXmlTool.getQuadrilateralGridGeometry(input);
            GeometryUtils.writeCellCentersToCsvFile(geometry, pointsGeometry);
            final String grids = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
            ClipboardUtils.setText(grids);
            JOptionPane.showMessageDialog(parent, "File written to " + pointsGeometry + "\nxml is copied to clipboard\n" + grids,
                    "Convert", JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Reads the geometry with the same quadrilateral grid reader as the curvilinear converter and
     * writes it to a -nodes.csv file, e.g. model.nc gives model-nodes.csv.
     */
    private void convertNetcdfUnstructuredGridNodesToCsvFile(ActionEvent event) {
        File input = askImportFile("Choose a netcdf file", "nc");
        if (input == null) return;
        File pointsGeometry = new File(FileUtils.getPathWithoutExt(input.getPath()) + "-nodes.csv");
        try {
            Geometry geometry = NetcdfGridXmlTool.getQuadrilateralGridGeometry(input);
            Grids.exportToCsvFile(pointsGeometry, geometry);
            final String grids = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
            ClipboardUtils.setText(grids);
            JOptionPane.showMessageDialog(parent, "File written to " + pointsGeometry + "\nxml is copied to clipboard\n" + grids,
                    "Convert", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Builds cell contours in an unknown geo datum; a null geometry ends silently, otherwise
     * model.nc gives model-contours.shp plus copied XML.
     */
    private void convertNetcdfUnstructuredGridCellContoursToShapeFile(ActionEvent event) {
        File input = askImportFile("Choose a netcdf file", "nc");
        if (input == null) return;
        File shapeFile = new File(FileUtils.getPathWithoutExt(input.getPath()) + "-contours.shp");
        try {
            Geometry geometry = UnstructuredGridGeometryUtils.toContourGeometry(input, GeoDatum.UNKNOWN);
            if (geometry == null) return;
            Grids.exportToShapeFile(shapeFile, geometry, DBaseUtils.DEFAULT_CHARSET);
            final String grids = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
            ClipboardUtils.setText(grids);
            JOptionPane.showMessageDialog(parent, "File written to " + shapeFile + "\nxml is copied to clipboard\n" + grids,
                    "Convert", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Flow link points are taken in WGS 1984 and written to a -flow-links.csv beside the input.
     */
    private void convertNetcdfUnstructuredGridFlowLinksToCsvFile(ActionEvent event) {
        File input = askImportFile("Choose a netcdf file", "nc");
        if (input == null) return;
        File pointsGeometry = new File(FileUtils.getPathWithoutExt(input.getPath()) + "-flow-links.csv");
        try {
            PointsGeometry geometry = UnstructuredGridGeometryUtils.toFlowLinkPointsGeometry(input, GeoDatum.WGS_1984);
            Grids.exportToCsvFile(pointsGeometry, geometry);
            final String grids = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
            ClipboardUtils.setText(grids);
            JOptionPane.showMessageDialog(parent, "File written to " + pointsGeometry + "\nxml is copied to clipboard\n" + grids,
                    "Convert", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Same as the unstructured contour conversion but with the RIJKS_DRIEHOEKSTELSEL datum; it
     * writes to the same -contours.shp name.
     */
    private void convertNetcdfQuadTreeGridCellContoursToShapeFile(ActionEvent event) {
        File input = askImportFile("Choose a netcdf file", "nc");
        if (input == null) return;
        File shapeFile = new File(FileUtils.getPathWithoutExt(input.getPath()) + "-contours.shp");
        try {
            Geometry geometry = UnstructuredGridGeometryUtils.toContourGeometry(input, GeoDatum.RIJKS_DRIEHOEKSTELSEL);
            if (geometry == null) return;
            Grids.exportToShapeFile(shapeFile, geometry, DBaseUtils.DEFAULT_CHARSET);
            final String grids = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
            ClipboardUtils.setText(grids);
            JOptionPane.showMessageDialog(parent, "File written to " + shapeFile + "\nxml is copied to clipboard\n" + grids,
                    "Convert", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Same as the unstructured flow link conversion but in RIJKS_DRIEHOEKSTELSEL, and to the same
     * -flow-links.csv name.
     */
    private void convertNetcdfQuadTreeGridFlowLinksToCsvFile(ActionEvent event) {
        File input = askImportFile("Choose a netcdf file", "nc");
        if (input == null) return;
        File pointsGeometry = new File(FileUtils.getPathWithoutExt(input.getPath()) + "-flow-links.csv");
        try {
            PointsGeometry geometry = UnstructuredGridGeometryUtils.toFlowLinkPointsGeometry(input, GeoDatum.RIJKS_DRIEHOEKSTELSEL);
            Grids.exportToCsvFile(pointsGeometry, geometry);
            final String grids = Grids.getGridGeometryXml(Collections.singletonList(geometry), "unknown");
            ClipboardUtils.setText(grids);
            JOptionPane.showMessageDialog(parent, "File written to " + pointsGeometry + "\nxml is copied to clipboard\n" + grids,
                    "Convert", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Exports the station name and x/y coordinate variables of the netcdf file to a -stations.csv
     * beside it.
     */
    private void convert3DiStationsToCsvFile(ActionEvent event) {
        File input = askImportFile("Choose a 3Di netcdf his file", "nc");
        if (input == null) return;
        File station = new File(FileUtils.getPathWithoutExt(input.getPath()) + "-stations.csv");
        try {
            final String[] variableNames = {"station_name", "station_x_coordinate", "station_y_coordinate"};
            NetcdfToCsvUtils.exportToCsv(input, station, variableNames);
            JOptionPane.showMessageDialog(parent, "File written to " + station,
                    "Convert", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Packs the config dbf files on an untracked thread.
     */
    private void packDbfFiles(ActionEvent event) {
        new Thread(environment.getDataStore().getConfig()::packDbfFiles, "_Pack dbf files").start();
    }

    /**
     * Exports config dbf files as csv into an empty directory on an untracked thread.
     */
    private void exportDbfAsCsvActionListener(final ActionEvent event) {
        File exportDir = askExportDir();
        if (exportDir == null) return;
        new Thread(() -> environment.getDataStore().getConfig().exportDbfAsCsv(exportDir), "_Export dbf as csv").start();
    }

    /**
     * Gathers inputs and parameters on the event thread, then tiles on a background thread; any
     * cancel ends the action. The geo datum comes from a .prj beside the first input when present,
     * otherwise from a sorted list of datum names and EPSG codes.
     */
    private void convertAsciiGridFilesToCoverageTileArchive(ActionEvent event) {
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(currentConvertDir);
        chooser.setDialogTitle("Select one or more ascii grid files");
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(true);
        chooser.setAcceptAllFileFilterUsed(false);
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return;
        currentConvertDir = chooser.getCurrentDirectory();
        File[] inputFiles = chooser.getSelectedFiles();
        if (inputFiles.length == 0) return;

        File geoFile = FileUtils.getFileWithOtherExtension(inputFiles[0], "prj");
        GeoDatum geoDatum;
        if (geoFile.exists()) {
            try {
                geoDatum = WktGeoToolsGeoDatums.get(FileUtils.readText(geoFile), null);
            } catch (IOException e) {
                log.error(e.getMessage());
                return;
            }
        }
        else {
            String[] strings = Clasz.strings.join(
                    Clasz.strings.newArrayFromMapped(GeoDatum.getAll(), GeoDatum::getName),
                    EpsgGeoToolsGeoDatums.getAllEpsgCodes());
            Arrays.sort(strings);
            String geoDatumName = (String) JOptionPane.showInputDialog(
                    parent, "Select geo datum", "Select", JOptionPane.QUESTION_MESSAGE,
                    null, strings, GeoDatum.RIJKS_DRIEHOEKSTELSEL);
            if (geoDatumName == null) return;
            geoDatum = GeoDatum.get(geoDatumName);
        }

        // Scale factor defaults to 1.0 and value resolution to 0.01; both must be positive, and
        // NaN means the prompt was cancelled.
        float scaleFactor = (float) askPositiveNumber("Specify 0.01 to convert from cm to m", "Scale factor", 1.0);
        if (Float.isNaN(scaleFactor)) return;
        float resolution = (float) askPositiveNumber("Specify 0.02 to use an accuracy of 2 cm for the elevation", "Value resolution", 0.01);
        if (Double.isNaN(resolution)) return;
        File outputFile = askExportFile(FileUtils.getNameWithoutExt(inputFiles[0]), "cta");
        if (outputFile == null) return;
        // Megabytes become bytes with 2^20, e.g. the default 2000 MB gives 2,097,152,000 bytes;
        // NaN from a cancel survives the multiplication and is caught below.
        double outputFileSize = askPositiveNumber("Maximum size per output file (MB)", "Split output cta files", 2000) * (1 << 20);
        if (Double.isNaN(outputFileSize)) return;
        new Thread(() -> convertAsciiGridFilesToCoverageTileArchiveRunnable(resolution, geoDatum, scaleFactor, inputFiles,
                outputFile, (long) outputFileSize), "_Convert asc to cta").start();
    }

    /**
     * The first parameter carries the value resolution; the tiler is closed in finally and
     * failures are logged.
     */
    private static void convertAsciiGridFilesToCoverageTileArchiveRunnable(
            float order, GeoDatum geoDatum, float scaleFactor, File[] inputFiles, File outputFile, long outputFileSize) {
        try {
            CoverageTiler tiler = new CoverageTiler();
            try {
                tiler.setValueResolution(order);
                tiler.createTiles(geoDatum, scaleFactor, inputFiles);
                tiler.writeToFiles(outputFile, outputFileSize);
            } finally {
                tiler.close();
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Rewrites an sll file as shp, shx and, if missing, dbf beside it, refusing when the shp
     * already exists. A warning dialog then tells the user the shapes are now lat/long and not
     * identical to the source; IO errors are logged and shown.
     */
    private void convertSllToShp(ActionEvent event) {
        boolean osgb1936;
        File inputSll = askImportFile("Select a sll file", "sll");
        if (inputSll == null) return;
        try {
            GeoMultiPoints geoMultiPoints;
            ShapeFileType type;
            try (ShapeFileReader sllReader = new ShapeFileReader(inputSll, GeoDatum.WGS_1984, true)) {
                // Decodes the extra header bytes with the platform default charset and compares
                // them to the Ordnance Survey 1936 name.
                String srs = new String(sllReader.getAdditionalHeaderBytes());
                osgb1936 = srs.equals("Ordnance Survey Great Britain 1936");
                geoMultiPoints = sllReader.readAll();
                type = sllReader.getType();
            }
            // For that datum the file is read again with CorruptOsgb1936SllPoint.GEO_DATUM and
            // converted to WGS 1984, replacing the first read.
            if (osgb1936) {
                try (ShapeFileReader sllReader = new ShapeFileReader(inputSll, CorruptOsgb1936SllPoint.GEO_DATUM, true)) {
                    geoMultiPoints = sllReader.readAll();
                }
                geoMultiPoints = geoMultiPoints.convert(GeoDatum.WGS_1984);
            }
            File shp = FileUtils.getFileWithOtherExtension(inputSll, "shp");
            File shx = FileUtils.getFileWithOtherExtension(inputSll, "shx");
            if (shp.exists()) {
                JOptionPane.showMessageDialog(parent, "Shape file already exists", "INFO", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // The same points go to the shp and, with the index flag set, to the shx.
            try (ShapeFileWriter shapeFileWriter = new ShapeFileWriter(shp, type, false, false, Clasz.bytes.emptyArray())) {
                shapeFileWriter.write(geoMultiPoints);
            }
            try (ShapeFileWriter shxWriter = new ShapeFileWriter(shx, type, true, false, Clasz.bytes.emptyArray())) {
                shxWriter.write(geoMultiPoints);
            }
            // An existing dbf is kept; a new one gets a single INDEX column and one row per shape.
            File dbf = FileUtils.getFileWithOtherExtension(inputSll, "dbf");
            if (!dbf.exists()) {
                try (DBaseFileWriter dbfWriter = new DBaseFileWriter(dbf, DBaseUtils.DEFAULT_CHARSET, TimeZoneUtils.GMT)) {
                    dbfWriter.setRows(geoMultiPoints.size());
                    DBaseColumn index = dbfWriter.addNumericColumn("INDEX", 10, 0);
                    dbfWriter.writeHeader();
                    int size = geoMultiPoints.size();
                    for (int i = 0; i < size; i++) {
                        dbfWriter.setInteger(index, i, Integer.MIN_VALUE);
                        dbfWriter.writeRow();
                    }
                    dbfWriter.writeEndOfFileMark();
                }
            }
            JOptionPane.showMessageDialog(parent, "The created shp file not equals the original shp file" +
                    "\nThe generated shp is converted to lat/long and details < 5 meter are lost", "WARNING",
                    JOptionPane.WARNING_MESSAGE);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            JOptionPane.showMessageDialog(parent, e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Converts to a csv beside the source; IO errors are logged and shown.
     */
    private void convertDbfDbzToCsv(ActionEvent event) {
        File dbfFile = askImportFile("Select a dbf/dbz file", "dbf", "dbz");
        if (dbfFile == null) return;
        try {
            File csvFile = FileUtils.getFileWithOtherExtension(dbfFile, "csv");
            DBaseUtils.convertDBaseToCsv(dbfFile, csvFile);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            JOptionPane.showMessageDialog(parent, e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Adds the chosen certificate, under its file name as alias, to the trust store found in the
     * root config, or to a new empty client.truststore in the region dir when none is found, and
     * writes the store back with a fixed password. Failures, including a certificate outside its
     * validity period, are logged by message only.
     */
    private void convertCertificateToKeystoreFile(ActionEvent event) {
        File certificateFile = askImportFile("Select a sll certificate file","cer","cert");
        if(certificateFile == null){
            return;
        }
        try {
            File regionHome = FewsInstance.getRootConfigFile(".truststore");
            KeyStore trustStore;
            if(regionHome == null){
                regionHome = new File(FewsInstance.getRegionDir(), "client.truststore");
                trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null,null);
            }
            else{
                char[] trustStorePass = "TRUSTSTORE_PASSWORD_PLACEHOLDER".toCharArray();
                // KeyStore.getInstance with a file detects the store type from the file's content.
                trustStore = KeyStore.getInstance(regionHome,trustStorePass);
            }
            File finalCertificateFile;
            finalCertificateFile = certificateFile;
            trustStore.setCertificateEntry(certificateFile.getName(),loadCertificate(finalCertificateFile));
            try(OutputStream writeStream = FileUtils.newOutputStream(regionHome)){
                trustStore.store(writeStream,"TRUSTSTORE_PASSWORD_PLACEHOLDER".toCharArray());
            }
            log.info("{} added to {}",certificateFile.getName(),regionHome);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }

    /**
     * Parses one X.509 certificate and rejects it unless it is valid at the current time.
     */
    private static X509Certificate loadCertificate(File certe) throws CertificateException, IOException {
        CertificateFactory factory = CertificateFactory.getInstance("X509");
        try (FileInputStream in = new FileInputStream(certe)) {
            X509Certificate cert = (X509Certificate) factory.generateCertificate(in);
            cert.checkValidity();
            return cert;
        }
    }

    /**
     * Repeats the prompt until a positive number is given and returns NaN on cancel. Input is
     * parsed with the locale decimal separator and unparseable text yields -1, so "abc" or "0"
     * asks again; with a comma separator "0,5" returns 0.5.
     */
    private double askPositiveNumber(String message, String title, double defaultValue) {
        String input;
        double number;
        do {
            input = (String) JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE,
                    null, null, TextUtils.format(defaultValue, TextUtils.getDecimalSeparator(), 0, 10, new char[20]));
            if (input == null) return Double.NaN;
            number = TextUtils.tryParseDouble(input, TextUtils.getDecimalSeparator(), -1);
            if (number <= 0) continue;
            return number;
        } while (true);
    }

    /**
     * Terminates running and pending local task runs; does nothing when there is no local
     * dispatcher.
     */
    private void terminateLocalTaskRunsActionListener(ActionEvent e) {
        LocalTaskDispatcher ltd = environment.getLocalTaskDispatcher();
        if (ltd == null) return;
        ltd.terminateRunningAndPending();
    }

    /**
     * Opens a minute-step dialog at the current virtual time in the environment's date format and
     * time zone. Apply switches water coach mode on and sets both the water coach time and the
     * system time to the chosen time.
     */
    private void setWaterCoachWallClockTimeActionListener(ActionEvent e) {
        DateTimeSelectDialog timeSelectDialog = new DateTimeSelectDialog(parent, SimpleEquidistantTimeStep.MINUTE, environment.getDateFormat(), environment.getDateFormat().getTimeZone());
        timeSelectDialog.setApplyListener(e12 -> {
            environment.setWaterCoachMode(true);
            VirtualTime.setWaterCoachTime(timeSelectDialog.getTime());
            environment.setSystemTime(timeSelectDialog.getTime());
        });
        timeSelectDialog.setTime(VirtualTime.currentTimeMillis());
        timeSelectDialog.setTitle("Water coach wall clock time");
        timeSelectDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        timeSelectDialog.setVisible(true);
    }

    /**
     * Opens at most one attribute panel and connects it to the current explorer selection after
     * launch.
     */
    private void selectByAttributesActionListener(ActionEvent e) {
        if (FewsInstance.getLauncher().getRunningPlugin(AttributePanel.class) != null) return;
        AttributePanel attributePanel = new AttributePanel();
        FewsInstance.getLauncher().launchFewsExplorerPlugin(attributePanel, null, "Attributes", attributePanel.getIcon(), true);
        attributePanel.setFewsExplorerSelection(environment.getSelection());
    }

    /**
     * Converts every .fi file below the chosen directory to a .xml beside it, then for each .bin
     * with a same-named .xml writes that xml as PI time series to a .bin.xml file.
     */
    private void convertFiAndBinToXml(ActionEvent event) {
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(currentConvertDir);
        chooser.setDialogTitle("Choose directory with FI and BIN files");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return;
        currentConvertDir = chooser.getCurrentDirectory();
        File stateDir = chooser.getSelectedFile();
        File[] files;

        files = FileUtils.searchDirectoryStructure(stateDir, FileUtils.getExtFilter("fi"));
        for (File file : files) {
            File xmlFile = FileUtils.getFileWithOtherExtension(file, "xml");
            convertFiToXml(file, xmlFile);
        }

        // This pass comes second because it only handles bins whose .xml sibling exists, which the
        // fi pass may just have written.
        files = FileUtils.searchDirectoryStructure(stateDir, FileUtils.getExtFilter("bin"));
        for (File file : files) {
            File xmlFile = FileUtils.getFileWithOtherExtension(file, "xml");
            if (!xmlFile.exists()) continue;
            convertBinToXml(file);
        }
    }

    /**
     * Decodes a Fast Infoset file through an identity transformer into indented XML with 4-space
     * indentation; the transaction is committed only after the transform, and errors are logged.
     */
    private static void convertFiToXml(File fiFile, File xmlFile) {
        log.info("Convert " + fiFile);
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            try (Transaction transaction = new Transaction();
                 InputStream fi = FileUtils.newBufferedInputStream(fiFile);
                 OutputStream xml = FileUtils.newBufferedOutputStream(xmlFile, transaction)) {
                transformer.setOutputProperty("indent", "yes");
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
                transformer.transform(new FastInfosetSource(fi), new StreamResult(xml));
                transaction.commit();
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Reads the .xml sibling as PI time series and writes it with the PI serializer and the
     * parser's time zone, e.g. state.bin gives state.bin.xml.
     */
    private static void convertBinToXml(File binFile) {
        log.info("Convert " +  binFile);
        File backupXmlFile = FileUtils.getFileWithOtherExtension(binFile, "xml");
        File newBinXmlFile = FileUtils.getFileWithOtherExtension(binFile, "bin.xml");
        try {
            PiTimeSeriesParser parser = new PiTimeSeriesParser();
            TimeSeriesUtils.read(backupXmlFile, parser).write(newBinXmlFile, new PiTimeSeriesSerializer(PiVersion.VERSION_1_14),
                    parser.getTimeZone());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Keeps asking until an empty directory is chosen or the dialog is cancelled; a path that
     * cannot be created, a plain file or a non-empty directory shows a message and reopens the
     * chooser.
     */
    private File askExportDir() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setCurrentDirectory(FewsInstance.getRegionDir());
        chooser.setDialogTitle("Choose an export dir");
        chooser.setAcceptAllFileFilterUsed(false);
        while (chooser.showSaveDialog(parent) != JFileChooser.CANCEL_OPTION) {
            File exportDir = chooser.getSelectedFile();
            if (exportDir == null) return null;
            // mkdir creates only the last path element, so a path with a missing parent fails
            // here.
            if (!exportDir.exists() && !exportDir.mkdir()) {
                JOptionPane.showMessageDialog(parent, "Can not create dir " + exportDir);
                continue;
            }
            if (!exportDir.isDirectory()) {
                JOptionPane.showMessageDialog(parent, "Selected file is not a directory " + exportDir);
                continue;
            }
            File[] children = exportDir.listFiles();
            assert children != null;
            if (children.length != 0) {
                JOptionPane.showMessageDialog(parent, "Selected dir is not empty " + exportDir);
                continue;
            }
            return exportDir;
        }
        return null;
    }

    private File askExportFile(String extension) {
        return askExportFile(null, extension);
    }

    /**
     * Both overloads share getFileToSave; a null name leaves the chooser without a proposed file.
     */
    private File askExportFile(String name, String extension) {
        return getFileToSave(parent, "Choose an export file", name, extension);
    }

    /**
     * Re-prompts until the chosen path is not a directory and, after its extension is set to the
     * given one, does not exist yet; cancel returns null.
     */
    private static File getFileToSave(Component parent, String dialogTitle, String name, String extension) {
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(FewsInstance.getRegionDir());
        chooser.setDialogTitle(dialogTitle);
        chooser.setFileFilter(new SimpleFileFilter(extension));
        if (name != null) {
            chooser.setSelectedFile(new File(FewsInstance.getRegionDir(), name + '.' + extension));
        }
        while (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            if (file == null) return null;
            if (file.isDirectory()) {
                JOptionPane.showMessageDialog(parent, "Selected file is a directory " + file);
                continue;
            }
            file = FileUtils.getFileWithOtherExtension(file, extension);
            if (!file.exists()) return file;
            JOptionPane.showMessageDialog(parent, "File already exists " + file);
        }
        return null;
    }

    /**
     * Opens a save chooser with the given filters, preselecting the one whose first extension
     * matches and proposing name.extension. A progress note is shown while the chooser is built
     * and closed before it opens. Changing the filter rewrites the typed name to the new
     * extension.
     */
    private static File getFileOrDirectoryToSave(Component parent, String dialogTitle, String name, String extension, SimpleFileFilter[] simpleFileFilters) {
        ProgressMonitorPlus monitor = new ProgressMonitorPlus(parent, "FEWS");
        monitor.setIndeterminate(true);
        monitor.setNote("Load File Dialog");
        monitor.setOkButtonVisible(false);
        monitor.setCancelable(false);
        monitor.setFocusable(false);
        monitor.show();
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(FewsInstance.getRegionDir());
        chooser.setDialogTitle(dialogTitle);
        chooser.setFileFilter(simpleFileFilters[0]);
        for (SimpleFileFilter simpleFileFilter : simpleFileFilters) {
            chooser.addChoosableFileFilter(simpleFileFilter);
            if (simpleFileFilter.getExtension(0).equals(extension)) {
                chooser.setFileFilter(simpleFileFilter);
            }
        }
        // On a filter change, drops the old filter's extension and appends the new one, counting
        // up while the name exists: local.derby switched to fdb becomes local.fdb, or local0.fdb
        // when that exists.
        chooser.addPropertyChangeListener(
            e -> {
                if (!JFileChooser.FILE_FILTER_CHANGED_PROPERTY.equals(e.getPropertyName())) return;
                JFileChooser fileChooser = (JFileChooser) e.getSource();
                SimpleFileFilter oldFilter = (SimpleFileFilter) e.getOldValue();
                SimpleFileFilter newFilter = (SimpleFileFilter) e.getNewValue();
                File selectedFile = chooser.getSelectedFile();
                // Nothing is selected yet, so the name typed in the field is read from the basic
                // UI; other UIs leave the name untouched.
                if (selectedFile == null) {
                    if (!(chooser.getUI() instanceof BasicFileChooserUI)) return;
                    BasicFileChooserUI ui = (BasicFileChooserUI) chooser.getUI();
                    selectedFile = new File(chooser.getCurrentDirectory(), ui.getFileName());
                }
                File file = selectedFile;
                if (oldFilter != null && oldFilter.getExtension(0).equals(FileUtils.getFileExt(file))) {
                    file = new File(FileUtils.getPathWithoutExt(file.getPath()));
                }
                if (newFilter != null) {
                    String pathWithoutExt = file.getPath();
                    String ext = '.' + newFilter.getExtension(0);
                    file = new File(pathWithoutExt + ext);
                    for (int i = 0; file.exists(); i++) {
                        file = new File(pathWithoutExt + i + ext);
                    }
                }
                if (!file.equals(selectedFile)) {
                    fileChooser.setSelectedFile(file);
                }
            }
        );
        if (name != null) {
            chooser.setSelectedFile(new File(FewsInstance.getRegionDir(), name + '.' + extension));
        }
        monitor.close();
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) return null;
        File file = chooser.getSelectedFile();
        if (file == null) return null;
        // A file accepted by a filter gets that filter's extension; an existing file only produces
        // a message and is still returned, so the caller overwrites it.
        for (SimpleFileFilter simpleFileFilter : simpleFileFilters) {
            if (simpleFileFilter.accept(file)) {
                file = FileUtils.getFileWithOtherExtension(file, simpleFileFilter.getExtension(0));
                if (file.exists()) {
                    JOptionPane.showMessageDialog(parent, "File already exists " + file);
                }
            }
        }
        return file;
    }

    /**
     * Starts in the region dir. With extensions, a filter for them is preselected and an all-files
     * filter added; returns null on cancel.
     */
    private File askImportFile(String title, String... extensions) {
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(FewsInstance.getRegionDir());
        chooser.setDialogTitle(title);
        chooser.setAcceptAllFileFilterUsed(false);
        if (extensions != null && extensions.length > 0) {
            chooser.setFileFilter(new SimpleFileFilter(extensions, null));
            chooser.addChoosableFileFilter(new SimpleFileFilter(new String[] {"*"}, "All files (*.*)"));
        }
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            if (file != null) return file;
        }
        return null;
    }

    /**
     * Stops the three job threads first, then detaches the menu and removes the key hook.
     */
    @Override
    public void dispose() {
        ThreadUtils.stop(currentTaskThread, replicateThread, searchForDuplicateGlobalRowIdsThread);
        popupMenu.unregisterAsDebugMenu();
        popupMenu.removeAll();
        popupMenu.setInvoker(null);
        if (keyEventDispatcher != null) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyEventDispatcher);
        }
        if (workflowNavigator != null) {
            workflowNavigator.dispose();
        }
    }

    /**
     * With all three flags off the bare name is returned. Otherwise parts are joined with ';' in
     * id, name, description order, skipping a null id or description, dropping the name when ids
     * are on and it equals the id, and the description when names are on and it equals the name.
     * E.g. with ids and names on, id A1 and name Alpha give "A1;Alpha", while name A1 gives "A1".
     */
    public String getIdNameDescription(final String id, final String name, final String description) {
        if (!idsVisible && !namesVisible && !descriptionsVisible) {
            return name;
        }
        ArrayList<String> texts = new ArrayList<>(3);
        if (idsVisible && id != null) {
            texts.add(id);
        }
        boolean nameL1EqualsId = idsVisible && namesVisible && name != null && name.equals(id);
        if (namesVisible && !nameL1EqualsId) {
            texts.add(name);
        }
        boolean descriptionL1EqualsName = descriptionsVisible & namesVisible && description != null && description.equals(name);
        if (descriptionsVisible && description != null && !descriptionL1EqualsName) {
            texts.add(description);
        }
        return TextUtils.join(texts.toArray(), ';');
    }

    /**
     * Repeats until the mouse is over no component or the dialog is not answered Yes: prints the
     * first action listener of the deepest component under the mouse and shows its field paths.
     */
    private void showComponentUnderMouse(ActionEvent e) {
        while (true) {
            Component component = findComponentUnderMouse();
            if (component == null) return;
            printListener(component);
            int answer = JOptionPane.showConfirmDialog(parent, getHierarchy(component), "Press OK for next mouse click", JOptionPane.YES_NO_OPTION);
            if (answer != 0) return;
        }
    }

    /**
     * Walks up from the component, crossing popup menus via their invoker, and at each container
     * records which of its fields hold the component or any container passed so far, giving field
     * paths from inner to outer.
     */
    private static String getHierarchy(Component component) {
        List<String> paths = new ArrayList<>();
        List<Object> chain = new ArrayList<>();
        chain.add(component);
        Container parent = component.getParent();
        while (parent != null) {
            findFields(parent, chain, paths);
            chain.add(parent);
            if (parent instanceof JPopupMenu) {
                parent = (Container) ((JPopupMenu) parent).getInvoker();
            } else {
                parent = parent.getParent();
            }
        }
        return TextUtils.join(paths, '\n');
    }

    /**
     * For each searched object, scans the non-static fields declared on topObject's class and
     * superclasses and records declaringClass.field for every field holding that exact object,
     * compared by identity. The first path ever added to paths is also copied to the clipboard.
     */
    public static void findFields(Object topObject, List<Object> searchObjects, List<String> paths) {
        for (Object searchObject : searchObjects) {
            Class<?> clazz;
            clazz = topObject.getClass();
            do {
                // Only classes from the nl.ixvodex packages are scanned. Superclasses are still
                // walked, so nl.ixvodex fields inherited from them are found too.
                if (!clazz.getName().startsWith("nl.ixvodex")) {
                    clazz = clazz.getSuperclass();
                    continue;
                }
                for (Field field : clazz.getDeclaredFields()) {
                    if ((field.getModifiers() & Modifier.STATIC) != 0) continue;
                    field.setAccessible(true);
                    try {
                        if (field.get(topObject) == searchObject) {
                            paths.add(field.getDeclaringClass().getName() + '.' + field.getName());
                            if (paths.size() == 1) {
                                ClipboardUtils.setText(field.getDeclaringClass().getName() + '.' + field.getName());
                            }
                        }
                    } catch (IllegalAccessException ignore) {
                    }
                }
                clazz = clazz.getSuperclass();
            } while (clazz != null);
        }
    }

    /**
     * Handles buttons only and only their first listener. A decorated listener prints its recorded
     * stack trace filtered to the application's frames; any other listener prints its toString,
     * both to standard out.
     */
    public static void printListener(Object component) {
        if (!(component instanceof AbstractButton)) return;
        ActionListener[] listeners = ((AbstractButton) component).getActionListeners();
        if (listeners.length == 0) return;
        ActionListener listener = listeners[0];
        if (!(listener instanceof ActionListenerDecorator)) {
            System.out.println("ACTION LISTENER");
            System.out.println(listener);
            return;
        }
        StackTraceElement[] stackTrace = ((ActionListenerDecorator) listener).getStackTrace();
        if (stackTrace == null) {
            return;
        }
        System.out.println("ACTION LISTENER");
        System.out.println(TextUtils.join(filterStackTrace(stackTrace), "\n "));
    }

    /**
     * Keeps the frames in their original order.
     */
    private static StackTraceElement[] filterStackTrace(final StackTraceElement[] stackTrace) {
        ArrayBuilder<StackTraceElement> stackTraceBuilder = Clasz.stackTraceElements.newArrayBuilder();
        for (StackTraceElement element : stackTrace) {
            // Keeps frames from nl.ixvodex classes but drops the nl.ixvodex.util.swing package, so
            // the trace starts at the code that registered the listener.
            if (element.getClassName().startsWith("nl.ixvodex") &&
                    !element.getClassName().startsWith("nl.ixvodex.util.swing")) {
                stackTraceBuilder.add(element);
            }
        }
        return stackTraceBuilder.build();
    }

    /**
     * Converts the pointer's screen location into the coordinates of the window under the mouse
     * and returns the deepest component there, or null when no window reports the mouse.
     */
    private static Component findComponentUnderMouse() {
        Window window = findWindow();
        if (window == null) return null;
        Point screenLocation = MouseInfo.getPointerInfo().getLocation();
        SwingUtilities.convertPointFromScreen(screenLocation, window);
        return SwingUtilities.getDeepestComponentAt(window, screenLocation.x, screenLocation.y);
    }

    /**
     * getMousePosition(true) also counts the mouse over child components; the first window in
     * getWindows order that reports a position wins.
     */
    private static Window findWindow() {
        for (Window window : Window.getWindows()) {
            Point mousePosition = window.getMousePosition(true);
            if (mousePosition == null) continue;
            return window;
        }
        return null;
    }

    /**
     * Stops any earlier scan, then on a new thread reads globalRowId from every table in
     * FewsSqlUtils.ALL_TABLES in order. Duplicates within one table are logged by the per-table
     * overload; ids from each table are then added to one global set, and an id seen before is
     * logged against each earlier table holding it.
     */
    private void searchForDuplicateGlobalRowIds() {
        ThreadUtils.stop(searchForDuplicateGlobalRowIdsThread);
        RowIdSet rowIds = new RowIdSet();
        // Entries stay null until their table has been scanned, so only finished tables are
        // compared.
        RowIdSet[] rowIdSets = new RowIdSet[FewsSqlUtils.ALL_TABLES.size()];
        searchForDuplicateGlobalRowIdsThread = new Thread(() -> {
            try {
                for (int i = 0; i < rowIdSets.length; i++) {
                    String table = FewsSqlUtils.ALL_TABLES.get(i);
                    rowIdSets[i] = searchForDuplicateGlobalRowIds(table);
                    rowIdSets[i].forEach((LongConsumer) value -> {
                        try {
                            rowIds.extend(value);
                        }
                        catch (DuplicateException e) {
                            // E.g. id 42 in table A and then in table B: adding it for B fails,
                            // A's set contains it, so the log reads "42 exist in table B and A".
                            for (int j = 0; j < rowIdSets.length; j++) {
                                if (rowIdSets[j] != null) {
                                    String otherTable = FewsSqlUtils.ALL_TABLES.get(j);
                                    if (otherTable != table && rowIdSets[j].contains(value)) {
                                        log.error(value + " exist in table " + table + " and " + otherTable);
                                    }
                                }
                            }
                        }
                    });
                }
            }
            catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }, "_searchForDuplicateGlobalRowIdsThread");
        searchForDuplicateGlobalRowIdsThread.start();
    }

    /**
     * A table missing from the local store yields an empty set. An id already added within the
     * table raises DuplicateException, which is logged while the scan continues.
     */
    private RowIdSet searchForDuplicateGlobalRowIds(String table) throws Exception {
        ExtendedDataSource source = environment.getDataSource();
        RowIdSet rowIds = new RowIdSet();
        if (source.getLocal().tableExists(table)) {
            log.info("Start searching for duplicate global row ids for " + table);
            source.getLocal().executeQuery("SELECT globalRowId FROM " + table, (ExtendedResultSet results) -> {
                results.forEach(() -> {
                    long rowId = results.getLong("globalRowId");
                    try {
                        rowIds.extend(rowId);
                    }
                    catch (DuplicateException e) {
                        log.error("Duplicate global row id " + rowId + " in " + table + " table");
                    }
                });
            });
        }
        return rowIds;
    }
}
